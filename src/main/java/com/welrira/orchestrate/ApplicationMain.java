/*
 * Entry point. It parses command-line switches, optionally sends output to a log file, records an
 * operating-system code in Params.opSystem, sets a 12-point Dialog font and mnemonics for Swing
 * components, and picks a look and feel. It then starts either the setup program or the main
 * application. Switch prefixes are matched case-insensitively, and a later switch overwrites an
 * earlier one of the same kind. The look-and-feel code passed on is 0 for the Java look and 1 for
 * the Windows look.
 */
package com.welrira.orchestrate;

import com.welrira.utils.SaveOutput;

import java.awt.Font;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

class ApplicationMain {
	private static String definitionFile = null;

	private static String logFile = null;

	private static boolean lookAndFeelSpecified = false;

	private static byte applicationLF = 0;

	private static boolean setup = false;

	/**
	 * These UIManager defaults take effect only for components created afterwards, which is why
	 * main calls this before constructing Setup or Application.
	 */
	private static void setFonts() {
		// font properties setting
		try {
			FontUIResource systemFont = new javax.swing.plaf.FontUIResource(
					"Dialog", Font.PLAIN, 12);

			UIManager.put("Label.font", systemFont);
			UIManager.put("RadioButton.font", systemFont);
			UIManager.put("ToggleButton.font", systemFont);
			UIManager.put("TitledBorder.font", systemFont);
			UIManager.put("ComboBox.font", systemFont);
			UIManager.put("CheckBox.font", systemFont);
			UIManager.put("List.font", systemFont);
			UIManager.put("ToolBar.font", systemFont);
			UIManager.put("TabbedPane.font", systemFont);

			UIManager.put("Button.font", systemFont);
			UIManager.put("TextField.font", systemFont);
			UIManager.put("TextArea.font", systemFont);
			UIManager.put("EditorPane.font", systemFont);

			UIManager.put("MenuBar.font", systemFont);
			UIManager.put("Menu.font", systemFont);
			UIManager.put("MenuItem.font", systemFont);
			UIManager.put("RadioButtonMenuItem.font", systemFont);
			UIManager.put("CheckBoxMenuItem.font", systemFont);

			// -- We want mnemonics.
			UIManager.put("Button.showMnemonics", Boolean.TRUE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the os.name property to a code. For Mac OS, an MRJ version of 2.0 gives 0, 2.1 or later
	 * gives 1, and anything else gives -1. Windows names are tested in order: containing 9 gives
	 * 3, Me gives 4, XP gives 5, Vista gives 6, 7 gives 7, otherwise 2. Every other system gives
	 * -1. So Windows 98 gives 3 and Windows 2000 gives 2.
	 */
	private static byte getOpSystem() {
		byte opSystem;
		String osName = System.getProperty("os.name");
		if ("Mac OS".equals(osName)) {
			String mrjVersion = System.getProperty("mrj.version");
			String majorMRJVersion = mrjVersion.substring(0, 3);
			try {
				double version = (Double.valueOf(majorMRJVersion)).doubleValue();
				if (version == 2.0) {
					opSystem = 0;
				} else if (version >= 2.1) {
					opSystem = 1;
				} else {
					opSystem = -1;
				}
			} catch (NumberFormatException nfe) {
				opSystem = -1;
			}
		} else if (osName.startsWith("Windows")) {
			if (osName.indexOf("9") != -1) {
				opSystem = 3;
			} else if (osName.indexOf("Me") != -1) {
				opSystem = 4;
			} else if (osName.indexOf("XP") != -1) {
				opSystem = 5;
			} else if (osName.indexOf("Vista") != -1) {
				opSystem = 6;
			} else if (osName.indexOf("7") != -1) {
				opSystem = 7;
			} else {
				opSystem = 2;
			}
		} else {
			opSystem = -1;
		}
		return opSystem;
	}

	private static void setLookAndFeel() {
		// Only code 1 changes the look and feel; code 0 keeps the Swing default. If setting it
		// fails, a message is shown and the default stays in use.
		if (applicationLF == 1) {
			try {
				UIManager
						.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null,
						"Could Not Set Look & Feel\n" + e.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	public static void main(String[] args) {

		// -- Process command line parameters.
		if (args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				// Example: /def=orders.def sets the definition file to orders.def. /lf=Motif
				// matches the prefix but neither value, so it is dropped without the
				// invalid-argument message. A switch with nothing after the = is ignored.
				if (args[i].length() >= 4
						&& args[i].substring(0, 4).equalsIgnoreCase("/lf=")) {
					if (args[i].length() > 4) {
						String lf = args[i].substring(4);
						if (lf.equalsIgnoreCase("Java")) {
							applicationLF = 0;
							lookAndFeelSpecified = true;
						} else if (lf.equalsIgnoreCase("Windows")) {
							applicationLF = 1;
							lookAndFeelSpecified = true;
						}
					}
				} else if (args[i].length() >= 5
						&& args[i].substring(0, 5).equalsIgnoreCase("/def=")) {
					if (args[i].length() > 5) {
						definitionFile = args[i].substring(5);
					}
				} else if (args[i].length() >= 5
						&& args[i].substring(0, 5).equalsIgnoreCase("/log=")) {
					if (args[i].length() > 5) {
						logFile = args[i].substring(5);
					}
				} else if (args[i].length() >= 7
						&& args[i].substring(0, 7).equalsIgnoreCase("/group=")) {
					if (args[i].length() > 7) {
						Params.applicationShortcutGroupName = args[i]
								.substring(7);
					}
				} else if (args[i].equalsIgnoreCase("/setup")) {
					setup = true;
				} else {
					System.out.println("Invalid argument: " + args[i]);
				}
			}
		}

		// -- Direct output to the log file.
		if (logFile != null) {
			try {
				// Params.logFile is set only when redirection succeeds; on failure the stack trace
				// is printed and startup continues.
				SaveOutput.start(logFile);
				Params.logFile = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// -- Check what operating system we are running on and configure the
		// application
		// with the platform specific settings.
		Params.opSystem = getOpSystem();

		// -- Configure the application to use different fonts.
		setFonts();

		// -- Configure the application to use different look and feel.
		if (!lookAndFeelSpecified) {
			// Without /lf=, only code 5 (an os.name containing XP) gets the Windows look.
			if (Params.opSystem == 5) {
				applicationLF = 1;
			} else {
				applicationLF = 0;
			}
		}
		setLookAndFeel();

		if (setup) {
			// /setup starts Setup in place of Application, with the same look-and-feel code and
			// definition file.
			new Setup(applicationLF, definitionFile);
		} else {
			new Application(applicationLF, definitionFile);
		}
	}
}
