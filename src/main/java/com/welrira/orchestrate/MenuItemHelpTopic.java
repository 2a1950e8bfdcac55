package com.welrira.orchestrate;

// The help page of a menu item, shown in the help topics tree
class MenuItemHelpTopic
{
  private String helpURL;
  private String menuName;
  private String menuItemName;
  private String menuItemPath;


  MenuItemHelpTopic(String helpURL, String menuName, String menuItemName, String menuItemPath)
  {
    this.helpURL      = helpURL;
    this.menuName     = menuName;
    this.menuItemName = menuItemName;
    this.menuItemPath = menuItemPath;
  }


  public String getHelpURL()
  {
    return helpURL;
  }


  public String getMenuItemPath()
  {
    return menuItemPath;
  }

}
