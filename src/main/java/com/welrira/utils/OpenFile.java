package com.welrira.utils;

import java.io.File;
import java.io.IOException;

import org.jdesktop.jdic.filetypes.Action;
import org.jdesktop.jdic.filetypes.Association;
import org.jdesktop.jdic.filetypes.AssociationService;

/**
 * OpenFile
 * This class can open excel files that are saved in 
 * file.xls format.
 */
public class OpenFile
{
	// The version of the Java VM
	private static final int MRJ_2_0 = 0;
	private static final int MRJ_2_1 = 1;
	private static final int WINDOWS_NT = 2;
	private static final int WINDOWS_9x = 3;
	private static final int WINDOWS_ME = 4;
	private static final int WINDOWS_XP = 5;
	private static final int OTHER = -1;

	// The JVM that we are using
	private static int jvm;

	private static String application;
	private static String launcher;

	// Parameters for the Windows Platform
	private static final String FIRST_WINDOWS_PARAMETER = "/c";
	private static final String SECOND_WINDOWS_PARAMETER = "start";

	/**
	 * Opens a file in the required viewer
	 * @param file
	 * @throws IOException
	 */
	public static void open(File file) throws IOException, InterruptedException
	{
		// Get the OS information
		getOS();

		// Set the application that should be used
		getApplication(file);
		
		// Only the extension fallback sets the plain value "browser". Values taken from a file
		// association are always wrapped in quotes, so they never match here.
		if (application.equalsIgnoreCase("browser")) {
			BrowserLauncher.openURL(file.getPath());
		} else {
			getLauncher();

			// Based on the JVM open the file
			switch (jvm) {

				case OpenFile.MRJ_2_0:
				case OpenFile.MRJ_2_1:
					break;
				case OpenFile.WINDOWS_NT:
				case OpenFile.WINDOWS_9x:
				case OpenFile.WINDOWS_ME:
				case OpenFile.WINDOWS_XP:
					String path = file.getPath();
					// The path is passed wrapped in double quotes. A quote inside it would end
					// that argument early, so such names are rejected.
					if (path.indexOf('"') != -1) {
						throw new IOException("Invalid file name: " + path);
					}
					// Runs, for example, cmd.exe /c start "C:\Prog\excel.exe" "C:\a.xls". With the
					// fallback table it becomes cmd.exe /c start excel "C:\a.xls".
					Runtime.getRuntime().exec(new String[] {
							launcher,
							FIRST_WINDOWS_PARAMETER,
							SECOND_WINDOWS_PARAMETER,
							application,
							"\"" + path + "\""});
			}
		}
	}

	/**
	 * Retrieves the operating system that the VM is running on
	 */
	private static void getOS()
	{
		double version;
		String osName = System.getProperty("os.name");

		// First check if we are running under a Mac
		if ("Mac OS".equals(osName)) {

			// Set the MRJ version
			String mrjVersion = System.getProperty("mrj.version");
			// Takes the first three characters, e.g. "2.1" from "2.1.4". mrj.version must be at
			// least three characters long.
			String majorMRJVersion = mrjVersion.substring(0, 3);

			try {

				// Get the version number of the VM
				version = java.lang.Double.valueOf(majorMRJVersion).doubleValue();
				// A parsed value below 2.0, or between 2.0 and 2.1, leaves jvm as it was.
				if (version == 2.0) {
					OpenFile.jvm = OpenFile.MRJ_2_0;
				} else if (version >= 2.1) {
					OpenFile.jvm = OpenFile.MRJ_2_1;
				}

				// It could not be parsed
			} catch (NumberFormatException nfe) {
				OpenFile.jvm = OpenFile.OTHER;
			}

			// Determine the version of Windows
		} else if (osName.startsWith("Windows")) {
			// Windows 9x
			if (osName.indexOf("9") != -1) {
				OpenFile.jvm = OpenFile.WINDOWS_9x;
			} else if (osName.indexOf("Me") != -1) {
				OpenFile.jvm = OpenFile.WINDOWS_ME;
			} else if (osName.indexOf("XP") != -1) {
				OpenFile.jvm = OpenFile.WINDOWS_XP;
			} else {
				OpenFile.jvm = OpenFile.WINDOWS_NT;
			}
		} else {
			OpenFile.jvm = OpenFile.OTHER;
		}
	}

	/**
	 * Gets the extension of the file that is passed in.
	 * @param file
	 * @return the file's lower-case extension ("doc") or null if the file has no
	 * extension
	 */
	private static String getExtension(File file)
	{
		String ext = null;
		String fileName = file.getName();
		int dotIndex = fileName.lastIndexOf('.');

		// A leading dot (".profile") or a trailing dot ("report.") gives no extension, so null is
		// returned.
		if ((dotIndex > 0) && (dotIndex < fileName.length() - 1)) {
			ext = fileName.substring(dotIndex + 1).toLowerCase();
		}

		return ext;
	}

	/**
	 * This method looks up which application to use to open a file
	 * based on the file's extension ("xls" or "doc").
	 * @param file the file to be opened
	 */
	private static void getApplication(File file)
	{
		String extension = getExtension(file);
		AssociationService serv = new AssociationService();

		Association assoc = serv.getFileExtensionAssociation(extension);

		if (assoc != null) {
			Action action = assoc.getActionByVerb("open");

			if (action != null) {

				String openCommand = action.getCommand();

				if ((openCommand != null) && !openCommand.equals("")) {
					// A quoted command keeps its quotes. For example, "C:\Prog\excel.exe" /e %1
					// gives "C:\Prog\excel.exe".
					int from = openCommand.indexOf('"');

					if (from >= 0) {
						int to = openCommand.indexOf('"', from + 1);
						application = openCommand.substring(from, to + 1);
					} else {
						// An unquoted command is cut before %1, trimmed and quoted. For example,
						// notepad.exe %1 gives "notepad.exe".
						int to = openCommand.indexOf("%1");
						if (to < 0) {
							to = openCommand.length();
						}
						application = '"' + openCommand.substring(0, to).trim() + '"';
					}

					if ((application != null) && !application.equals("")) {
						return;
					}
				}
			}
		}

		// Used when no association, no open verb or no command was found.
		if (extension != null) {
			if (extension.equals("xls")) {
				application = "excel";
			} else if (extension.equals("doc")) {
				application = "winword";
			} else if (extension.equals("rtf")) {
				application = "winword";
			} else if (extension.equals("zip")) {
				application = "winzip";
			} else if (extension.equals("xml")) {
				application = "browser";
			} else if (extension.equals("html")) {
				application = "browser";
			} else if (extension.equals("htm")) {
				application = "browser";
			} else if (extension.equals("jpg")) {
				application = "browser";
			} else if (extension.equals("gif")) {
				application = "browser";
			} else if (extension.equals("tif")) {
				application = "browser";
			} else if (extension.equals("pdf")) {
				application = "AcroRd32";
			} else {
				application = "notepad";
			}
		} else {
			application = "notepad";
		}
	}
	
	/**
	 * Chooses the command interpreter for the detected Windows family: command.com for 9x and Me,
	 * cmd.exe for NT and XP.
	 */
	private static void getLauncher()
	{
		switch (jvm) {
			case OpenFile.MRJ_2_0:
			case OpenFile.MRJ_2_1:
				break;
			case WINDOWS_NT:
				launcher = "cmd.exe";
				break;
			case WINDOWS_9x:
				launcher = "command.com";
				break;
			case WINDOWS_ME:
				launcher = "command.com";
				break;
			case WINDOWS_XP:
				launcher = "cmd.exe";
				break;
			default:
				launcher = null;
		}
	}

	/**
	 * Main method
	 */
	public static void main(String args[])
	{	
		try {
			OpenFile.open(new File("C:\\Backup\\PCConfig.txt"));
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}
}
