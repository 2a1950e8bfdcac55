package com.welrira.orchestrate;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

// A menu shortcut the user has assigned (a row of tblMenuShortcuts); the key numbers are those of
// MenuAccelerators: 0-11 F1-F12, 12-23 Ctrl-F1-F12, 24-35 Shift-F1-F12, 36-47 Alt-F1-F12
class MenuItemAccelerator
{
  private static final int[] modifiers = { 0, InputEvent.CTRL_DOWN_MASK, InputEvent.SHIFT_DOWN_MASK, InputEvent.ALT_DOWN_MASK };

  private String menuItemPath;
  private String menuName;
  private String menuItemName;
  private int acceleratorKey;


  MenuItemAccelerator(String menuItemPath, String menuName, String menuItemName, int acceleratorKey)
  {
    this.menuItemPath   = menuItemPath;
    this.menuName       = menuName;
    this.menuItemName   = menuItemName;
    this.acceleratorKey = acceleratorKey;
  }


  public String getMenuName()
  {
    return menuName;
  }


  public String getMenuItemName()
  {
    return menuItemName;
  }


  public KeyStroke getKeyStroke()
  {
    if (acceleratorKey < 0 || acceleratorKey >= 48)
      return null;

    return KeyStroke.getKeyStroke(KeyEvent.VK_F1 + acceleratorKey % 12, modifiers[acceleratorKey / 12]);
  }

}
