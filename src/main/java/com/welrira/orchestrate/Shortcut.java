package com.welrira.orchestrate;

import java.io.File;

import net.jimmc.jshortcut.JShellLink;

/**
  * Manages shortcut operations for the Setup program.
  */
class Shortcut
{
  // Shortcut locations.
  public static final byte LOCATION_WORKING_DIR = 0;
  /**
   * Location codes read by getPath. Any other value leaves path unchanged.
   */
  public static final byte LOCATION_DESKTOP = 1;
  public static final byte LOCATION_STARTMENU = 2;
  public static final byte LOCATION_STARTMENU_PROGRAMS = 3;
  public static final byte LOCATION_STARTMENU_GROUP = 4;

  /**
   * All state is static and overwritten by each create call. path is never reset, so an unknown
   * location or a non-Windows system reuses the previous path, or null on first use.
   */
  private static byte shortcutLocation;
  private static String target = null;
  private static String path = null;
  private static String desc = null;
  private static String args = null;
  private static String cwd = null;
  private static String iconfile = null;
  private static int iconnr = 0;
  private static String osName = null;
  private static String osUserName = null;



  /**
    * Creates the application shortcut in a specified location.
    * @param location - the destination folder for the shortcut.
    * @throws Exception  */
  public static void createShortcut(byte location) throws Exception 
  {
    // Set the default shortcut creation location.
    shortcutLocation = location;

    // Determine the operating system and user.
    osName = System.getProperty("os.name");
    osUserName = System.getProperty("user.name");

    // Get the current working directory.
    cwd = System.getProperty("user.dir");
    // Paths are joined with backslashes, so they only make sense on Windows.
    iconfile = cwd + "\\" + Params.iconFile;
    target = cwd + "\\jre\\bin\\javaw.exe";

    // Runs the jar with javaw from the jre under the working directory, logging to
    // OrchestrateLog.txt.
    args = "-jar " + Params.jarFile + " /log=" + "OrchestrateLog.txt";
    getPath();

    // No folder resolved means no shortcut, and no error.
    if(path==null)
      return;

    // On other systems nothing is created and nothing is thrown.
    if (osName.startsWith("Windows"))
    {
      try
      {
        createWindowsShortcut("Orchestrate");
      }
      catch(Exception ex)
      {
        throw ex;
      }
    }
  }


  /**
    * Creates startDerbyServer shortcut in a specified location.
    * @param location - the destination folder for the shortcut.
    * @throws Exception  */
  public static void createStartDerbyServerShortcut(byte location) throws Exception 
  {
    // Set the default shortcut creation location.
    shortcutLocation = location;

    // Determine the operating system and user.
    osName = System.getProperty("os.name");
    osUserName = System.getProperty("user.name");

    // Get the current working directory.
    cwd = System.getProperty("user.dir");
    iconfile = cwd + "\\" + Params.iconFile;
    target = cwd + "\\startNetworkServer.bat";
    // The batch file receives the database server and port as its two arguments.
    args = Params.db_server+" "+Params.db_port;
    getPath();

    if(path==null)
      return;

    if (osName.startsWith("Windows"))
    {
      try
      {
        createWindowsShortcut("Start database server");
      }
      catch(Exception ex)
      {
        throw ex;
      }
    }
  }


  /**
    * Creates stopDerbyServer shortcut in a specified location.
    * @param location - the destination folder for the shortcut.
    * @throws Exception  */
  public static void createStopDerbyServerShortcut(byte location) throws Exception 
  {
    // Set the default shortcut creation location.
    shortcutLocation = location;

    // Determine the operating system and user.
    osName = System.getProperty("os.name");
    osUserName = System.getProperty("user.name");

    // Get the current working directory.
    cwd = System.getProperty("user.dir");
    iconfile = cwd + "\\" + Params.iconFile;
    target = cwd + "\\stopNetworkServer.bat";
    args = Params.db_server+" "+Params.db_port;
    getPath();

    if(path==null)
      return;

    if (osName.startsWith("Windows"))
    {
      try
      {
        createWindowsShortcut("Stop database server");
      }
      catch(Exception ex)
      {
        throw ex;
      }
    }
  }


  /** 
   * getPath() 
   * - Sets the path of the folder according to the 
   * - shortcutLocation type
   */
  private static void getPath()
  {
    if (osName.startsWith("Windows"))
    {
      // For the current working directory
      if (shortcutLocation == LOCATION_WORKING_DIR)
        path = cwd;

      // For the common desktop folder
      else if (shortcutLocation == LOCATION_DESKTOP)
        path = JShellLink.getDirectory ("common_desktopdirectory");

      // For the parent of the common Programs folder
      else if (shortcutLocation == LOCATION_STARTMENU)
        path = new File (JShellLink.getDirectory ("common_programs")).getParent();

      // For the common Programs folder
      else if (shortcutLocation == LOCATION_STARTMENU_PROGRAMS)
        path = JShellLink.getDirectory ("common_programs");

      // For the program group folder inside Programs
      else if (shortcutLocation == LOCATION_STARTMENU_GROUP)
      {
        // The group folder path ends with a separator.
        path = JShellLink.getDirectory ("common_programs") + "\\" + Params.applicationShortcutGroupName + "\\";
      }
    }
  }


  /** 
   * createWindowsShortcut() 
   * - Creates a shortcut for Windows operating systems. 
   * @param name - name of shortcut.
   */
  private static void createWindowsShortcut (String name) throws Exception
  {
    try
    {  
      JShellLink lnk = new JShellLink();
      lnk.setFolder (path);
      lnk.setName (name); // Title of shortcut.
      lnk.setPath (target); // Source file that shortcut refers to.
      lnk.setArguments (args);
      lnk.setWorkingDirectory (cwd);
      lnk.setIconLocation (iconfile); // Set an icon.
      lnk.save (); // Save the shortcut.
    }
    catch(Exception ex)
    {
      // The path goes to stdout. Only the original message is kept in the new exception, not its
      // stack trace.
      System.out.println("Path:"+path);
      throw new Exception("Failed to create shortcut:"+ex.getMessage());
    }
  }
}
