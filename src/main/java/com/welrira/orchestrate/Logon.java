/*
 * Shows modal dialogs for logging on and for changing a password, checks passwords against salted
 * PBKDF2 values stored in tblUser (or against the configured system administrator ID and
 * password), and records each logon as a tblUserActivity row keyed by user ID and logon time. The
 * Ok handler of logonUser calls checkPassword and then startSession, which reads the user's name
 * and type, inserts the activity row and publishes the user's details to Params and the navigation
 * labels. logoutUser later deletes that row using the same logonTime, so it relies on startSession
 * having run on the same instance. Both dialogs are held in the one dialog field, and each call
 * replaces it. All SQL goes through Params.db_statement, followed by a commit or rollback on
 * Params.db.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.DateTimeField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HexFormat;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

/**
 * Logs a user on (against tblUser, or the system administrator), records the session in
 * tblUserActivity until the user logs out, and changes a user's password
 */
class Logon
{
  /**
   * Owner of every dialog this class opens, and the window that createDialog centres them on.
   */
  private JFrame frame;
  /**
   * The dialog currently open; the button listeners read this field, so each logonUser or
   * changePassword call replaces what the previous call left here.
   */
  private EscapeDialog dialog;

  /**
   * Stays empty until startSession succeeds.
   */
  private String userID = "";
  /**
   * Set by startSession and read again by logoutUser, so the delete matches the row that this
   * instance inserted.
   */
  private DateTimeField logonTime = new DateTimeField();
  /**
   * Written by the Ok handler while the modal dialog is open, and read by logonUser once
   * setVisible returns.
   */
  private int logonResult = 0;

  Logon(JFrame frame)
  {
    this.frame = frame;
    // Set once here so that the database forms used by startSession and logoutUser come from the
    // same configured formats.
    logonTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
  }

  /**
    * Asks for a user ID and password until they are valid or the user gives up
    * @return 1 when the user is logged on, 0 when the user gave up
    */
  public int logonUser()
  {
    final TextField userIDField = new TextField(15);
    final JPasswordField passwordField = new JPasswordField(15);
    JButton okay = new JButton("Ok");
    JButton cancel = new JButton("Cancel");

    // Listeners are attached after the dialog is built but before it is shown, because setVisible
    // blocks for a modal dialog.
    dialog = createDialog("Logon", new String[] { "User ID: ", "Password: " }, 
                          new JPanel[] { fieldPanel(userIDField), fieldPanel(passwordField) }, okay, cancel);

    okay.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          // The ID is trimmed, so surrounding spaces typed by the user do not count; the password
          // is used exactly as typed.
          if (checkPassword(userIDField.getText().trim(), new String(passwordField.getPassword())))
          {
            // If startSession throws, logonResult stays 0, the dialog stays open and the catch
            // below shows the message.
            startSession(userIDField.getText().trim());
            // Set before dispose so that the value is in place when setVisible returns in
            // logonUser.
            logonResult = 1;
            dialog.dispose();
          }
          else
          {
            JOptionPane.showMessageDialog(dialog, "The user ID or password is not valid", "Logon", JOptionPane.ERROR_MESSAGE);
            // Only the password is cleared; the user ID is kept for the next try.
            passwordField.setText("");
            passwordField.requestFocus();
          }
        }
        catch (Exception ex)
        {
          // Database errors and derivation errors are shown, and the dialog stays open for another
          // try.
          JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        dialog.dispose();
      }
    });

    // Reset on every call so that a 1 left by an earlier successful logon on this instance is not
    // returned after a Cancel.
    logonResult = 0;
    // Blocks until Ok succeeds or Cancel disposes the dialog.
    dialog.setVisible(true);
    return logonResult;
  }

  public String getUserID()
  {
    return userID;
  }

  /**
    * Ends the user's session
    */
  public void logoutUser(String userID) throws Exception
  {
    // Only the row whose Logon equals this instance's logonTime is removed, so other sessions of
    // the same user ID are kept. The parameter userID is used here, not the field.
    String delete = " delete from tblUserActivity" +
                    " where  UserID = '" + StringManager.SQLStringFormat(userID) + "'" +
                    " and\t Logon = " + logonTime.getDBQueryDateTime();
    try
    {
      Params.db_statement.executeUpdate(delete);
      Params.db.commit();
    }
    catch (SQLException ex)
    {
      // Errors from the rollback are dropped so that the original SQLException is the one
      // reported.
      try {Params.db.rollback();} catch (SQLException re) {}
      // Message, SQLState and vendor error code are combined into one plain Exception; the other
      // database methods here report errors the same way.
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
  }

  /**
    * Asks the user for their current and new password, and stores the new one
    */
  public void changePassword(final String userID)
  {
    final JPasswordField oldPassword = new JPasswordField(15);
    final JPasswordField newPassword = new JPasswordField(15);
    final JPasswordField confirmPassword = new JPasswordField(15);
    JButton okay = new JButton("Ok");
    JButton cancel = new JButton("Cancel");

    dialog = createDialog("Change Password", new String[] { "Current password: ", "New password: ", "Confirm password: " },
                          new JPanel[] { fieldPanel(oldPassword), fieldPanel(newPassword), fieldPanel(confirmPassword) }, okay, cancel);

    okay.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        String message = null;
        try
        {
          // The current password is checked first, so a wrong one is reported even when the new
          // fields are empty.
          if (!checkPassword(userID, new String(oldPassword.getPassword())))
            message = "The current password is not valid";
          else if (newPassword.getPassword().length == 0)
            message = "Enter a new password";
          else if (!new String(newPassword.getPassword()).equals(new String(confirmPassword.getPassword())))
            message = "The new password and its confirmation differ";
          else
          {
            // The return skips the error message shown after the try.
            savePassword(userID, new String(newPassword.getPassword()));
            JOptionPane.showMessageDialog(dialog, "The password has been changed", "Change Password", JOptionPane.INFORMATION_MESSAGE);
            dialog.dispose();
            return;
          }
        }
        catch (Exception ex)
        {
          // Database errors from checkPassword or savePassword are shown, and the dialog stays
          // open.
          message = ex.getMessage();
        }
        // Reached for each refused attempt; the fields keep their contents.
        JOptionPane.showMessageDialog(dialog, message, "Error", JOptionPane.ERROR_MESSAGE);
      }
    });
    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        dialog.dispose();
      }
    });

    dialog.setVisible(true);
  }

  /**
    * The stored form of a password: a new random salt and the PBKDF2 (HMAC SHA-256) key of
    * the password made with it, in hexadecimal
    */
  public static char[] encryptPassword(String password)
  {
    // A fresh 16-byte salt on each call means the same password gives a different stored value for
    // each user and each save.
    byte[] salt = new byte[16];
    new SecureRandom().nextBytes(salt);
    return encryptPassword(password, salt);
  }

  // The stored form of a password made with the given salt
  static char[] encryptPassword(String password, byte[] salt)
  {
    try
    {
      // 100000 iterations producing a 128-bit (16-byte) key.
      byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(
        new PBEKeySpec(password.toCharArray(), salt, 100000, 128)).getEncoded();
      // Result is 32 hex characters of salt followed by 32 hex characters of key, 64 in all;
      // checkPassword relies on the salt being the first 32.
      return (HexFormat.of().formatHex(salt) + HexFormat.of().formatHex(key)).toCharArray();
    }
    catch (GeneralSecurityException ex)
    {
      // Wrapped as unchecked because it is raised only when the algorithm is unavailable or the
      // key spec is refused.
      throw new IllegalStateException(ex.getMessage());
    }
  }

  // Whether the password is the user's (the system administrator's, or the one stored in tblUser)
  private boolean checkPassword(String userID, String password) throws Exception
  {
    // The system administrator is matched exactly and checked without the database.
    if (userID.equals(Params.systemAdminUserID))
      return password.equals(Params.systemAdminPassword);

    boolean valid = false;
    String query = " select Password" +
                   " from   tblUser" +
                   " where  UserID = '" + StringManager.SQLStringFormat(userID) + "'";
    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      // No row, or a null Password, leaves valid false.
      if (resultSet.next() && resultSet.getString(1) != null)
      {
        // Trailing and leading spaces in the column value are dropped before comparing.
        String stored = resultSet.getString(1).trim();
        // The first 32 characters give back the 16-byte salt, and the password is derived again
        // with it; it is valid only when all 64 characters match. A stored value shorter than 32
        // characters or not in hex makes parseHex throw, and the dialogs' handlers show that as an
        // error.
        valid = stored.equals(new String(encryptPassword(password, HexFormat.of().parseHex(stored, 0, 32))));
      }
      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    return valid;
  }

  private void savePassword(String userID, String password) throws Exception
  {
    // A new salt is made on every save.
    String update = " update tblUser" +
                    " set    Password = '" + new String(encryptPassword(password)) + "'" +
                    " where  UserID = '" + StringManager.SQLStringFormat(userID) + "'";
    try
    {
      Params.db_statement.executeUpdate(update);
      Params.db.commit();
    }
    catch (SQLException ex)
    {
      try {Params.db.rollback();} catch (SQLException re) {}
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
  }

  // Records the session of the user and sets up the user's details
  private void startSession(String userID) throws Exception
  {
    // These defaults remain when the query returns no row, which is the case for a user ID with no
    // tblUser row.
    String userName = "System administrator";
    String userType = "";
    int userTypeID = 0;

    // The left join still returns the user when the type is missing, giving a null name and a type
    // ID of 0.
    String query = " select tblUser.UserName," +
                   "\t tblUserType.Name," +
                   "\t tblUserType.ID" +
                   " from   tblUser left join tblUserType on" +
                   "\t tblUserType.ID = tblUser.UserTypeID" +
                   " where  tblUser.UserID = '" + StringManager.SQLStringFormat(userID) + "'";
    // Taken before the insert is built so that the stored Logon and the value logoutUser later
    // matches come from the same logonTime.
    logonTime.setDateTime(Params.getCurrentTime());
    String insert = " insert into tblUserActivity" +
                    "\t(UserID," +
                    "\t Logon)" +
                    " values ('" + StringManager.SQLStringFormat(userID) + "'," + logonTime.getDBDateTime() + ")";
    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      // Only the first row is read.
      if (resultSet.next())
      {
        userName = resultSet.getString(1) == null ? "" : resultSet.getString(1).trim();
        userType = resultSet.getString(2) == null ? "" : resultSet.getString(2).trim();
        // getInt returns 0 for SQL NULL.
        userTypeID = resultSet.getInt(3);
      }
      resultSet.close();

      // The system administrator is not a user of tblUser and has no session row
      if (!userID.equals(Params.systemAdminUserID))
        Params.db_statement.executeUpdate(insert);
      // Committed even when only the select ran.
      Params.db.commit();
    }
    catch (SQLException ex)
    {
      try {Params.db.rollback();} catch (SQLException re) {}
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // These details are published only after the database work succeeded; on an exception the
    // earlier values are kept.
    this.userID = userID;
    Params.userName = userName;
    Params.userType = userType;
    Params.userTypeID = userTypeID;
    Params.navigation.userId.setText(" " + userID);
    Params.navigation.userType.setText(" " + userType);
  }

  /**
   * Each field sits in a left-aligned FlowLayout with no gaps, so it keeps its preferred width
   * instead of stretching to fill a grid cell.
   */
  private static JPanel fieldPanel(java.awt.Component field)
  {
    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    panel.add(field);
    return panel;
  }

  // A modal dialog of labelled fields with Ok and Cancel buttons
  private EscapeDialog createDialog(String title, String[] labels, JPanel[] fields, JButton okay, JButton cancel)
  {
    // true makes the dialog modal, which is what lets logonUser read its result after setVisible.
    EscapeDialog dialog = new EscapeDialog(frame, Params.licensedApplicationTitle + " - " + title, true);

    JPanel labelPanel = new JPanel();
    // The labels and fields grids have the same number of rows and the same 5-pixel vertical gap,
    // so each label lines up with its field; fields must have at least as many entries as labels.
    labelPanel.setLayout(new GridLayout(labels.length, 0, 0, 5));
    JPanel fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new GridLayout(labels.length, 0, 0, 5));
    for (int i = 0; i < labels.length; i++)
    {
      labelPanel.add(new JLabel(labels[i]));
      fieldsPanel.add(fields[i]);
    }

    JPanel detailPanel = new JPanel();
    detailPanel.setLayout(new BorderLayout(5, 0));
    detailPanel.add(labelPanel, BorderLayout.WEST);
    detailPanel.add(fieldsPanel, BorderLayout.CENTER);
    detailPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

    okay.setMnemonic('O');
    okay.setPreferredSize(new Dimension(80, 25));
    cancel.setMnemonic('C');
    cancel.setPreferredSize(new Dimension(80, 25));
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));
    buttonPanel.add(okay);
    buttonPanel.add(cancel);

    dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
    dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    // Enter presses Ok.
    dialog.getRootPane().setDefaultButton(okay);
    // Packed before positioning, because the centring below uses the dialog's size.
    dialog.pack();

    Point point = frame.getLocation();
    // Centres the dialog over the frame: a frame at (100,100) of 800x600 and a dialog of 300x150
    // move the point by (400-150, 300-75) to (350,325).
    point.translate(frame.getWidth() / 2 - dialog.getWidth() / 2, frame.getHeight() / 2 - dialog.getHeight() / 2);
    dialog.setLocation(point);
    return dialog;
  }
}
