/*
 * Lets a user bind menu items to the 48 combinations of F1–F12 alone or with Ctrl, Shift or Alt,
 * shown as four tabs that each list a key button beside a read-only field holding the bound menu
 * path. Each key is an inner AcceleratorKeyAssignment with a fixed number from 0 to 47, its
 * current menu name, item and "|" separated path, and assigned and modified flags. find() clears
 * every key and loads the current user's rows from tblMenuShortcuts onto the keys with matching
 * numbers. Pressing a key button creates a MenuAcceleratorAssignment, and keyAssigned() copies its
 * outcome into the key and marks it modified. save() writes only modified keys by update, insert
 * or delete, then rebuilds the frame's menu bar.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.TextField;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

//**********************************************************************************************************************************//
// Assignment of menu items to function key shortcuts                                                                              //
//**********************************************************************************************************************************//
class MenuAccelerators extends JPanel
{
        /**
         * Plain F1–F12 carry numbers 0–11, and the number is what is stored as AcceleratorKey.
         * Numbers must not repeat across the four arrays: find() stops at the first group that
         * holds a number, so a duplicate in a later group would never receive a stored row.
         */
        private AcceleratorKeyAssignment[] functionKeyAssignments =
        {
                new AcceleratorKeyAssignment(0, "F1"),
                new AcceleratorKeyAssignment(1, "F2"),
                new AcceleratorKeyAssignment(2, "F3"),
                new AcceleratorKeyAssignment(3, "F4"),
                new AcceleratorKeyAssignment(4, "F5"),
                new AcceleratorKeyAssignment(5, "F6"),
                new AcceleratorKeyAssignment(6, "F7"),
                new AcceleratorKeyAssignment(7, "F8"),
                new AcceleratorKeyAssignment(8, "F9"),
                new AcceleratorKeyAssignment(9, "F10"),
                new AcceleratorKeyAssignment(10, "F11"),
                new AcceleratorKeyAssignment(11, "F12")
        };

        /**
         * Ctrl keys continue the numbering at 12–23, so array index equals number minus 12; for
         * example Ctrl-F5 sits at index 4 with number 16.
         */
        private AcceleratorKeyAssignment[] controlKeyAssignments =
        {
                new AcceleratorKeyAssignment(12, "Ctrl-F1"),
                new AcceleratorKeyAssignment(13, "Ctrl-F2"),
                new AcceleratorKeyAssignment(14, "Ctrl-F3"),
                new AcceleratorKeyAssignment(15, "Ctrl-F4"),
                new AcceleratorKeyAssignment(16, "Ctrl-F5"),
                new AcceleratorKeyAssignment(17, "Ctrl-F6"),
                new AcceleratorKeyAssignment(18, "Ctrl-F7"),
                new AcceleratorKeyAssignment(19, "Ctrl-F8"),
                new AcceleratorKeyAssignment(20, "Ctrl-F9"),
                new AcceleratorKeyAssignment(21, "Ctrl-F10"),
                new AcceleratorKeyAssignment(22, "Ctrl-F11"),
                new AcceleratorKeyAssignment(23, "Ctrl-F12")
        };

        /**
         * Shift keys take 24–35 and form the only group with no fixed, disabled entries.
         */
        private AcceleratorKeyAssignment[] shiftKeyAssignments =
        {
                new AcceleratorKeyAssignment(24, "Shift-F1"),
                new AcceleratorKeyAssignment(25, "Shift-F2"),
                new AcceleratorKeyAssignment(26, "Shift-F3"),
                new AcceleratorKeyAssignment(27, "Shift-F4"),
                new AcceleratorKeyAssignment(28, "Shift-F5"),
                new AcceleratorKeyAssignment(29, "Shift-F6"),
                new AcceleratorKeyAssignment(30, "Shift-F7"),
                new AcceleratorKeyAssignment(31, "Shift-F8"),
                new AcceleratorKeyAssignment(32, "Shift-F9"),
                new AcceleratorKeyAssignment(33, "Shift-F10"),
                new AcceleratorKeyAssignment(34, "Shift-F11"),
                new AcceleratorKeyAssignment(35, "Shift-F12")
        };

        /**
         * Alt keys take 36–47; entries 0 and 3 (Alt-F1 and Alt-F4) are fixed by
         * setupAltAcceleratorPanel.
         */
        private AcceleratorKeyAssignment[] altKeyAssignments =
        {
                new AcceleratorKeyAssignment(36, "Alt-F1"),
                new AcceleratorKeyAssignment(37, "Alt-F2"),
                new AcceleratorKeyAssignment(38, "Alt-F3"),
                new AcceleratorKeyAssignment(39, "Alt-F4"),
                new AcceleratorKeyAssignment(40, "Alt-F5"),
                new AcceleratorKeyAssignment(41, "Alt-F6"),
                new AcceleratorKeyAssignment(42, "Alt-F7"),
                new AcceleratorKeyAssignment(43, "Alt-F8"),
                new AcceleratorKeyAssignment(44, "Alt-F9"),
                new AcceleratorKeyAssignment(45, "Alt-F10"),
                new AcceleratorKeyAssignment(46, "Alt-F11"),
                new AcceleratorKeyAssignment(47, "Alt-F12")
        };

	/**
	 * Holds the four group panels as tabs in the order F, Ctrl, Shift, Alt; init() selects index
	 * 0, the plain function keys.
	 */
	private JTabbedPane           acceleratorPane                   = new JTabbedPane();
        /**
         * Most recent MenuAcceleratorAssignment created by any key's button; the inner class
         * writes this outer field, and clear() calls close() on it when it is not null.
         */
        private MenuAcceleratorAssignment currentMenuAcceleratorAssignment = null;

  /**
   * Each setup method also disables and labels its group's fixed keys, so those buttons are
   * already disabled when the panel is first shown.
   */
  MenuAccelerators()
    {
      JPanel functionAcceleratorPanel = setupFunctionAcceleratorPanel();
      functionAcceleratorPanel.setBorder(new EmptyBorder(10,5,5,5));

      JPanel controlAcceleratorPanel = setupControlAcceleratorPanel();
      controlAcceleratorPanel.setBorder(new EmptyBorder(10,5,5,5));

      JPanel shiftAcceleratorPanel = setupShiftAcceleratorPanel();
      shiftAcceleratorPanel.setBorder(new EmptyBorder(10,5,5,5));

      JPanel altAcceleratorPanel = setupAltAcceleratorPanel();
      altAcceleratorPanel.setBorder(new EmptyBorder(10,5,5,5));

      // All four tabs share Images.tabIcon; the tooltip text names the modifier group.
      acceleratorPane.addTab("F1..12",Images.tabIcon,functionAcceleratorPanel,"Function key assignments");
      acceleratorPane.addTab("Ctrl-F1..12",Images.tabIcon,controlAcceleratorPanel,"Ctrl-Function key assignments");
      acceleratorPane.addTab("Shift-F1..12",Images.tabIcon,shiftAcceleratorPanel,"Shift-Function key assignments");
      acceleratorPane.addTab("Alt-F1..12",Images.tabIcon,altAcceleratorPanel,"Alt-Function key assignments");

      setBorder(new EmptyBorder(40,0,0,0));
      add(acceleratorPane);
    }

  /**
   * Builds the F1–F12 tab as two side-by-side single-column grids, buttons on the left and fields
   * on the right, with row i of both belonging to key i. F1 and F10 are disabled and get fixed
   * labels; clear() rewrites those labels because clearing empties every field.
   */
  private JPanel setupFunctionAcceleratorPanel()
    {
      functionKeyAssignments[0].getAcceleratorKeyButton().setEnabled(false);
      functionKeyAssignments[0].getAcceleratorKeyField().setText("Help");
      functionKeyAssignments[9].getAcceleratorKeyButton().setEnabled(false);
      functionKeyAssignments[9].getAcceleratorKeyField().setText("Activate Menu Bar");

      JPanel functionAcceleratorPanel = new JPanel();
      functionAcceleratorPanel.setLayout(new FlowLayout(FlowLayout.LEFT,10,0));

      JPanel functionAcceleratorButtons = new JPanel();
      // A GridLayout with zero columns and rows equal to the array length places one component per
      // row, giving 12 rows with a vertical gap of 4 between buttons.
      functionAcceleratorButtons.setLayout(new GridLayout(functionKeyAssignments.length,0,0,4));

      JPanel functionAcceleratorAssignments = new JPanel();
      // The field grid's vertical gap is 6 when Params.applicationLF is 1 and Params.opSystem is
      // 5, 5 when applicationLF is 1 otherwise, and 7 for any other applicationLF; the same choice
      // is repeated in every group.
      if (Params.applicationLF == 1)
        {
          if (Params.opSystem == 5)
             functionAcceleratorAssignments.setLayout(new GridLayout(functionKeyAssignments.length,0,0,6));
          else functionAcceleratorAssignments.setLayout(new GridLayout(functionKeyAssignments.length,0,0,5));
        }
      else functionAcceleratorAssignments.setLayout(new GridLayout(functionKeyAssignments.length,0,0,7));

      // Buttons and fields are added in the same index order, which is what keeps each field level
      // with its own key's button.
      for (int i = 0;i<functionKeyAssignments.length;i++)
        {
          functionAcceleratorButtons.add(functionKeyAssignments[i].getAcceleratorKeyButton());
          functionAcceleratorAssignments.add(functionKeyAssignments[i].getAcceleratorKeyField());
        }

      functionAcceleratorPanel.add(functionAcceleratorButtons);
      functionAcceleratorPanel.add(functionAcceleratorAssignments);

      return functionAcceleratorPanel;
    }

  /**
   * Same two-grid layout as the function key tab; only Ctrl-F1 is disabled and labelled.
   */
  private JPanel setupControlAcceleratorPanel()
    {
      controlKeyAssignments[0].getAcceleratorKeyButton().setEnabled(false);
      controlKeyAssignments[0].getAcceleratorKeyField().setText("Reserved");

      JPanel controlAcceleratorPanel = new JPanel();
      controlAcceleratorPanel.setLayout(new FlowLayout(FlowLayout.LEFT,10,0));

      JPanel controlAcceleratorButtons = new JPanel();
      controlAcceleratorButtons.setLayout(new GridLayout(controlKeyAssignments.length,0,0,4));

      JPanel controlAcceleratorAssignments = new JPanel();
      if (Params.applicationLF == 1)
        {
          if (Params.opSystem == 5)
             controlAcceleratorAssignments.setLayout(new GridLayout(controlKeyAssignments.length,0,0,6));
          else controlAcceleratorAssignments.setLayout(new GridLayout(controlKeyAssignments.length,0,0,5));
        }
      else controlAcceleratorAssignments.setLayout(new GridLayout(controlKeyAssignments.length,0,0,7));

      for (int i = 0;i<controlKeyAssignments.length;i++)
        {
          controlAcceleratorButtons.add(controlKeyAssignments[i].getAcceleratorKeyButton());
          controlAcceleratorAssignments.add(controlKeyAssignments[i].getAcceleratorKeyField());
        }

      controlAcceleratorPanel.add(controlAcceleratorButtons);
      controlAcceleratorPanel.add(controlAcceleratorAssignments);

      return controlAcceleratorPanel;
    }

  /**
   * No key is disabled here, so all twelve Shift keys can be bound.
   */
  private JPanel setupShiftAcceleratorPanel()
    {
      JPanel shiftAcceleratorPanel = new JPanel();
      shiftAcceleratorPanel.setLayout(new FlowLayout(FlowLayout.LEFT,10,0));

      JPanel shiftAcceleratorButtons = new JPanel();
      shiftAcceleratorButtons.setLayout(new GridLayout(shiftKeyAssignments.length,0,0,4));

      JPanel shiftAcceleratorAssignments = new JPanel();
      if (Params.applicationLF == 1)
        {
          if (Params.opSystem == 5)
             shiftAcceleratorAssignments.setLayout(new GridLayout(shiftKeyAssignments.length,0,0,6));
          else shiftAcceleratorAssignments.setLayout(new GridLayout(shiftKeyAssignments.length,0,0,5));
        }
      else shiftAcceleratorAssignments.setLayout(new GridLayout(shiftKeyAssignments.length,0,0,7));

      for (int i = 0;i<shiftKeyAssignments.length;i++)
        {
          shiftAcceleratorButtons.add(shiftKeyAssignments[i].getAcceleratorKeyButton());
          shiftAcceleratorAssignments.add(shiftKeyAssignments[i].getAcceleratorKeyField());
        }

      shiftAcceleratorPanel.add(shiftAcceleratorButtons);
      shiftAcceleratorPanel.add(shiftAcceleratorAssignments);

      return shiftAcceleratorPanel;
    }

  /**
   * Alt-F1 and Alt-F4 are disabled with fixed labels before the grids are filled, in the same
   * layout as the other tabs.
   */
  private JPanel setupAltAcceleratorPanel()
    {
      altKeyAssignments[0].getAcceleratorKeyButton().setEnabled(false);
      altKeyAssignments[0].getAcceleratorKeyField().setText("Help using the current screen");
      altKeyAssignments[3].getAcceleratorKeyButton().setEnabled(false);
      altKeyAssignments[3].getAcceleratorKeyField().setText("Exit");

      JPanel altAcceleratorPanel = new JPanel();
      altAcceleratorPanel.setLayout(new FlowLayout(FlowLayout.LEFT,10,0));

      JPanel altAcceleratorButtons = new JPanel();
      altAcceleratorButtons.setLayout(new GridLayout(altKeyAssignments.length,0,0,4));

      JPanel altAcceleratorAssignments = new JPanel();
      if (Params.applicationLF == 1)
        {
          if (Params.opSystem == 5)
             altAcceleratorAssignments.setLayout(new GridLayout(altKeyAssignments.length,0,0,6));
          else altAcceleratorAssignments.setLayout(new GridLayout(altKeyAssignments.length,0,0,5));
        }
      else altAcceleratorAssignments.setLayout(new GridLayout(altKeyAssignments.length,0,0,7));

      for (int i = 0;i<altKeyAssignments.length;i++)
        {
          altAcceleratorButtons.add(altKeyAssignments[i].getAcceleratorKeyButton());
          altAcceleratorAssignments.add(altKeyAssignments[i].getAcceleratorKeyField());
        }

      altAcceleratorPanel.add(altAcceleratorButtons);
      altAcceleratorPanel.add(altAcceleratorAssignments);

      return altAcceleratorPanel;
    }

   /**
    * Returns to the first tab and reloads from the database; any failure in find(), including the
    * wrapped database errors, is shown in an error dialog on Params.frame instead of propagating
    * to the caller.
    */
   public void init()
    {
      acceleratorPane.setSelectedIndex(0);
      try
        {
          find();
        }
      catch(Exception e)
        {
          JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
    }

   /**
    * Empties every key's menu data and field, then rewrites the fixed labels that
    * clearKeyAssignment blanked. Modified flags and the enabled state of buttons are left as they
    * are, so reserved buttons stay disabled.
    */
   public void  clear()
     {
       for (int i = 0;i<functionKeyAssignments.length;i++)
         functionKeyAssignments[i].clearKeyAssignment();

       for (int i = 0;i<controlKeyAssignments.length;i++)
         controlKeyAssignments[i].clearKeyAssignment();

       for (int i = 0;i<shiftKeyAssignments.length;i++)
         shiftKeyAssignments[i].clearKeyAssignment();

       for (int i = 0;i<altKeyAssignments.length;i++)
         altKeyAssignments[i].clearKeyAssignment();

      functionKeyAssignments[0].getAcceleratorKeyField().setText("Help");
      functionKeyAssignments[9].getAcceleratorKeyField().setText("Activate Menu Bar");
      controlKeyAssignments[0].getAcceleratorKeyField().setText("Reserved");
      altKeyAssignments[0].getAcceleratorKeyField().setText("Help using the current screen");
      altKeyAssignments[3].getAcceleratorKeyField().setText("Exit");

      // Closes the last opened MenuAcceleratorAssignment if a key button has been pressed.
      if (currentMenuAcceleratorAssignment != null)
        currentMenuAcceleratorAssignment.close();
     }

  /**
   * Always clears first so keys with no stored row show empty, then reads the rows for
   * Params.userID. Each row's key number is searched group by group in the order F, Ctrl, Shift,
   * Alt.
   */
  public void find() throws Exception
    {
      clear();

      String query = " select AcceleratorKey," +
                     "\t MenuItemPath," +
                     "\t MenuName," +
                     "\t MenuItemName" +
                     " from" +
                     "\t tblMenuShortcuts" +
                     " where" +
                     "\t UserID = ?";
      try
        {
          PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query);
          // Params.userID is bound as a string through String.valueOf, the same way every query in
          // save() binds it.
          statement.setString(1, String.valueOf(Params.userID));
          ResultSet resultSet =  statement.executeQuery();

          // Each stored shortcut is placed on the key in whichever group carries its number
          while (resultSet.next())
            {
              // The flag is reset per row, so the first group is always searched and each later
              // group only while no key has matched. Example: number 26 finds no match in 0–11 or
              // 12–23 and lands on shiftKeyAssignments[2], Shift-F3; a number outside 0–47 matches
              // nothing and the row is ignored.
              boolean keyAssigned   = false;
              int     acceleratorKey = resultSet.getInt(1);
              String  menuItemPath   = resultSet.getString(2);
              String  menuName = resultSet.getString(3);
              String  menuItemName = resultSet.getString(4);

              // Values are trimmed, but nulls stay null; a null path later shows as an empty
              // field.
              if (menuItemPath != null)
                 menuItemPath = menuItemPath.trim();

              if (menuName != null)
                menuName = menuName.trim();

              if (menuItemName != null)
                menuItemName = menuItemName.trim();

              if (!keyAssigned)
                {
                  for (int i = 0;i<functionKeyAssignments.length;i++)
                    {
                      if (functionKeyAssignments[i].getAcceleratorKey() == acceleratorKey)
                        {
                          // setKeyAssignment sets assigned but not modified, so loaded rows do not
                          // count as unsaved changes.
                          functionKeyAssignments[i].setKeyAssignment(menuItemPath,menuName,menuItemName);
                          keyAssigned = true;
                          break;
                        }
                    }
                }

              if (!keyAssigned)
                {
                  for (int i = 0;i<controlKeyAssignments.length;i++)
                    {
                      if (controlKeyAssignments[i].getAcceleratorKey() == acceleratorKey)
                        {
                          controlKeyAssignments[i].setKeyAssignment(menuItemPath,menuName,menuItemName);
                          keyAssigned = true;
                          break;
                        }
                    }
                }

             if (!keyAssigned)
                {
                  for (int i = 0;i<shiftKeyAssignments.length;i++)
                    {
                      if (shiftKeyAssignments[i].getAcceleratorKey() == acceleratorKey)
                        {
                          shiftKeyAssignments[i].setKeyAssignment(menuItemPath,menuName,menuItemName);
                          keyAssigned = true;
                          break;
                        }
                    }
                }

              if (!keyAssigned)
                {
                  for (int i = 0;i<altKeyAssignments.length;i++)
                    {
                      if (altKeyAssignments[i].getAcceleratorKey() == acceleratorKey)
                        {
                          altKeyAssignments[i].setKeyAssignment(menuItemPath,menuName,menuItemName);
                          keyAssigned = true;
                          break;
                        }
                    }
                }
            }

          resultSet.close();
          statement.close();
        }
      catch(SQLException ex)
        {
          // Wraps the SQLException into a plain Exception whose message holds the driver message,
          // the SQLState in brackets and the vendor error code; init() shows this text to the
          // user.
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
    }

  /**
   * Saves the groups in the fixed order F, Ctrl, Shift, Alt. The first exception stops the
   * remaining groups and skips the menu bar rebuild, while keys already written in earlier groups
   * stay saved with their modified flags cleared. Each catch rethrows the same exception
   * unchanged.
   */
  public void save() throws Exception
    {
      try
        {
          save(functionKeyAssignments);
        }
      catch (Exception e)
        {
          throw e;
        }

      try
        {
          save(controlKeyAssignments);
        }
      catch (Exception e)
        {
          throw e;
        }

      try
        {
          save(shiftKeyAssignments);
        }
      catch (Exception e)
        {
          throw e;
        }

      try
        {
          save(altKeyAssignments);
        }
      catch (Exception e)
        {
          throw e;
        }

      // After every group has saved, the menu bar is rebuilt through Params.navigation, enabled
      // actions are refreshed, and the new bar is set on the frame before setVisible(true) is
      // called.
      Params.navigation.createMenuBar();
      Params.navigation.refreshEnabledActions();
      Params.frame.setJMenuBar(Params.navigation.getMenuBar());
      Params.frame.setVisible(true);
    }

  /**
   * Handles only keys whose modified flag is set; unchanged keys cause no database work. The flag
   * is cleared only after that key's statements complete, so a key whose write throws stays
   * modified and modified() keeps reporting true.
   */
  private void save(AcceleratorKeyAssignment[] keyAssignments) throws Exception
    {
      String saveString = null;

      for (int i = 0;i<keyAssignments.length;i++)
        {
          if (keyAssignments[i].isModified())
            {
              int     acceleratorKey = keyAssignments[i].getAcceleratorKey();
              String  menuItemPath   = keyAssignments[i].getMenuItemPath();
              String  menuName        = keyAssignments[i].getMenuName();
              String  menuItemName    = keyAssignments[i].getMenuItemName();

              if (menuItemPath != null)
                 menuItemPath = menuItemPath.trim();

              if (menuName != null)
                menuName = menuName.trim();

              if (menuItemName != null)
                menuItemName = menuItemName.trim();

              // assigned is true after a stored row was loaded or after a chooser result of type
              // 2; in both cases the key holds menu data that must exist in the table.
              if (keyAssignments[i].isAssigned())
                {
                  boolean update = false;

                  // Checks whether a row already exists for this user and key number to choose
                  // between update and insert. Example: binding Ctrl-F5 (16) for the first time
                  // finds no row and inserts (userID, 16, path, name, item); rebinding it later
                  // finds the row and updates it.
                  String query = " select 0 from " +
                                 "  tblMenuShortcuts where " +
                                 " UserID = ?" +
                                 " and   " +
                                 " AcceleratorKey = ?";
                  try
                    {
                      PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query);
                      statement.setString(1, String.valueOf(Params.userID));
                      statement.setInt(2, acceleratorKey);
                      ResultSet resultSet =  statement.executeQuery();

                      if (resultSet.next())
                        update = true;

                      resultSet.close();
                      statement.close();
                    }
                  catch(SQLException ex)
                    {
                      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                    }

                  // The update rewrites all three menu columns in place and keeps the same user
                  // and key pair.
                  if (update)
                    {
                      saveString = " update tblMenuShortcuts set" +
                                   "\t MenuItemPath = ?," +
                                   "\t MenuName = ?," +
                                   "\t MenuItemName = ?" +
                                   " where" +
                                   "\t UserID = ?" +
                                   " and" +
                                   "\t AcceleratorKey = ?";
                      try
                        {
                          PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(saveString);
                          statement.setString(1, menuItemPath);
                          statement.setString(2, menuName);
                          statement.setString(3, menuItemName);
                          statement.setString(4, String.valueOf(Params.userID));
                          statement.setInt(5, acceleratorKey);
                          statement.executeUpdate();
                          statement.close();
                        }
                      catch(SQLException ex)
                        {
                          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        }
                    }
                  else
                    {
                      // The insert column order must match the five bind positions below: user,
                      // key, path, menu name, item name.
                      saveString = " insert into tblMenuShortcuts" +
                                   "\t (UserID," +
                                   "\t  AcceleratorKey," +
                                   "\t  MenuItemPath," +
                                   "\t  MenuName," +
                                   "\t  MenuItemName) values " +
                                   "(?,?,?,?,?)";
                      try
                        {
                          PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(saveString);
                          statement.setString(1, String.valueOf(Params.userID));
                          statement.setInt(2, acceleratorKey);
                          statement.setString(3, menuItemPath);
                          statement.setString(4, menuName);
                          statement.setString(5, menuItemName);
                          statement.executeUpdate();
                          statement.close();
                        }
                      catch(SQLException ex)
                        {
                          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        }
                    }
                }
              else
                {
                  // An unassigned key is removed from the table, but only if a row exists for it;
                  // clearing a key that was never stored writes nothing and still has its flag
                  // reset below.
                  String query = " select 0 from " +
                                 "  tblMenuShortcuts where " +
                                 " UserID = ?" +
                                 " and   " +
                                 " AcceleratorKey = ?";
                  try
                    {
                      PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query);
                      statement.setString(1, String.valueOf(Params.userID));
                      statement.setInt(2, acceleratorKey);
                      ResultSet resultSet =  statement.executeQuery();

                      if (resultSet.next())
                        {
                          String delete = " delete from" +
                                          " tblMenuShortcuts where " +
                                          " UserID = ?" +
                                          " and   " +
                                          " AcceleratorKey = ?";
                          try
                            {
                              // The delete uses its own statement while the existence query's
                              // statement stays open, and that one is closed once the delete has
                              // run.
                              PreparedStatement deleteStatement = Params.db_statement.getConnection().prepareStatement(delete);
                              deleteStatement.setString(1, String.valueOf(Params.userID));
                              deleteStatement.setInt(2, acceleratorKey);
                              deleteStatement.executeUpdate();
                              deleteStatement.close();
                            }
                          catch(SQLException ex)
                            {
                              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                            }
                        }

                      statement.close();
                    }
                  catch(SQLException ex)
                    {
                      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                    }
                }

              // Reached only once this key's database work has finished without throwing.
              keyAssignments[i].setModified(false);
            }
        }
    }

  /**
   * Returns true at the first modified key found in any group and false only when all 48 keys are
   * unmodified.
   */
  public boolean modified()
    {
      for (int i = 0;i<functionKeyAssignments.length;i++)
        if (functionKeyAssignments[i].isModified())
          return true;

      for (int i = 0;i<controlKeyAssignments.length;i++)
        if (controlKeyAssignments[i].isModified())
          return true;

      for (int i = 0;i<shiftKeyAssignments.length;i++)
        if (shiftKeyAssignments[i].isModified())
          return true;

      for (int i = 0;i<altKeyAssignments.length;i++)
        if (altKeyAssignments[i].isModified())
          return true;

      return false;
    }

  /**
   * One function key combination: it owns its button and read-only field and keeps the menu
   * binding shown in that field. Being an inner class lets its button handler record the chooser
   * in the outer currentMenuAcceleratorAssignment.
   */
  class AcceleratorKeyAssignment
    {
       /**
        * acceleratorKey is the number written to the AcceleratorKey column; acceleratorKeyName is
        * both the button caption and the title passed to MenuAcceleratorAssignment.
        */
       private int              acceleratorKey     = 0;
       private String           acceleratorKeyName = "";
       private JButton          acceleratorKeyButton;
       private TextField        acceleratorKeyField;
       /**
        * The three menu strings are null whenever the key is unbound; formatMenuPath reads only
        * menuItemPath.
        */
       private String           menuName = null;
       private String           menuItemName    = null;
       private String           menuItemPath    = null;
       /**
        * assigned tells save() whether to upsert or delete; modified marks a user change that
        * save() has not yet written.
        */
       private boolean          assigned          = false;
       private boolean          modified          = false;
       /**
        * The chooser created by the most recent button press; keyAssigned() reads its outcome.
        */
       private MenuAcceleratorAssignment menuAcceleratorAssignment;

     AcceleratorKeyAssignment(int acceleratorKey,String acceleratorKeyName)
       {
         this.acceleratorKey = acceleratorKey;
         this.acceleratorKeyName = acceleratorKeyName;

         // The button caption is the key name, with a preferred size of 85 by 23 pixels.
         acceleratorKeyButton = new JButton(acceleratorKeyName);
         acceleratorKeyField  = new TextField(40);

         acceleratorKeyButton.setPreferredSize(new Dimension(85,23));

         // Disabled buttons fire no action, so reserved keys can never open a chooser.
         acceleratorKeyButton.addActionListener(new ActionListener()
           {
            public void actionPerformed(ActionEvent e)
             {
               getKeyAssignment();
             }
           });

        // The field cannot be edited; its text changes only through setKeyAssignment,
        // clearKeyAssignment, keyAssigned and the fixed labels.
        acceleratorKeyField.setEditable(false);
        acceleratorKeyField.setBackground(Params.noEditColour);
      }

    /**
     * Each press creates a fresh MenuAcceleratorAssignment for this key, keeps it for
     * keyAssigned() and records it on the outer panel so clear() can close it.
     */
    private void getKeyAssignment()
      {
         menuAcceleratorAssignment = new MenuAcceleratorAssignment(this,acceleratorKeyName);
         currentMenuAcceleratorAssignment = menuAcceleratorAssignment;
      }

   // Turns the "|" separated menu path into "A->B->C" for display
   private String formatMenuPath()
      {
       String formattedPath = "";
       String menuItemPart;

       if (menuItemPath != null)
         {
           // StringTokenizer skips empty tokens, so "A||B" yields two parts; a null path returns
           // "".
           StringTokenizer menuItemPathTokenizer = new StringTokenizer(menuItemPath,"|");

           while (menuItemPathTokenizer.hasMoreTokens())
             {
               menuItemPart = menuItemPathTokenizer.nextToken();

               // The separator is added only once a part is already present, so "File|Open"
               // becomes "File->Open" with no leading or trailing arrow.
               if (!formattedPath.equals(""))
                 formattedPath = formattedPath + "->";

               formattedPath = formattedPath + menuItemPart;
             }
         }

       return formattedPath;
      }

    /**
     * Applies the outcome of this key's latest chooser, so getKeyAssignment must have run first.
     * Type 1 unbinds the key and type 2 copies the chooser's menu name, item and path; any other
     * type changes no data but still refreshes the field and marks the key modified.
     */
    public void keyAssigned()
      {
        if (menuAcceleratorAssignment.getAssignmentType() == 1)
          {
            // Unbinding a key that is already empty returns without marking it modified, so save()
            // has nothing to write for it.
            if (menuName == null && menuItemName == null && menuItemPath == null)
              return;

            menuName = null;
            menuItemName    = null;
            menuItemPath    = null;
            assigned        = false;
          }

        if (menuAcceleratorAssignment.getAssignmentType() == 2)
          {
            menuName = menuAcceleratorAssignment.getMenuName();
            menuItemName    = menuAcceleratorAssignment.getMenuItemName();
            menuItemPath    = menuAcceleratorAssignment.getMenuItemPath();
            assigned        = true;
          }

        // After an unbind the path is null, so the field shows an empty string.
        acceleratorKeyField.setText(formatMenuPath());
        modified = true;
      }

    /**
     * Used by find() when loading rows: it fills the menu data and field text and sets assigned
     * while leaving modified untouched. The parameter menuname goes into menuName.
     */
    public void setKeyAssignment(String menuItemPath,String menuname,String menuItemName)
      {
       this.menuItemPath = menuItemPath;
       menuName = menuname;
       this.menuItemName = menuItemName;
       acceleratorKeyField.setText(formatMenuPath());
       assigned = true;
      }

    /**
     * Used by clear(): unbinds the key and empties its field, but leaves modified and the button's
     * enabled state unchanged.
     */
    public void clearKeyAssignment()
      {
       menuItemPath    = null;
       menuName        = null;
       menuItemName    = null;
       acceleratorKeyField.setText("");
       assigned = false;
      }

   public JButton getAcceleratorKeyButton()
     {
       return acceleratorKeyButton;
     }

   public TextField getAcceleratorKeyField()
     {
      return acceleratorKeyField;
     }

   /**
    * save() calls this with false once a key's row has been written or removed.
    */
   public void setModified(boolean modified)
     {
      this.modified = modified;
     }

   public boolean isModified()
     {
      return modified;
     }

   public boolean isAssigned()
     {
      return assigned;
     }

   /**
    * This number is what save() and find() match against the AcceleratorKey column.
    */
   public int getAcceleratorKey()
     {
      return acceleratorKey;
     }

   public String getMenuName()
     {
      return menuName;
     }

   public String getMenuItemName()
     {
      return menuItemName;
     }

    public String getMenuItemPath()
     {
      return menuItemPath;
     }
  }

}
