package com.welrira.orchestrate;

// A menu item that the logged on user's type may use (a row of tblMenuAccess)
class MenuItemAccess
{
  private String menuItemPath;
  private String menuName;
  private String menuItemName;


  MenuItemAccess(String menuItemPath, String menuName, String menuItemName)
  {
    this.menuItemPath = menuItemPath;
    this.menuName     = menuName;
    this.menuItemName = menuItemName;
  }


  public String getMenuName()
  {
    return menuName;
  }


  public String getMenuItemName()
  {
    return menuItemName;
  }

}
