/*
 * Starts the main window and everything it depends on, in a fixed order. The order is licence
 * check, definition file, an optional start of the Derby network server, database connections,
 * database version check, parameters, and finally the navigation object that supplies the menus,
 * tool bar, panel and status bar. Most results are stored in static fields on Params that later
 * steps read, so the steps cannot be reordered. A failure in the licence, definition, server,
 * connection or version step shows an error dialog and ends the process with System.exit. With
 * security enabled, the user logs on after the window appears, and the menu bar is rebuilt before
 * the Title screen is shown.
 */
package com.welrira.orchestrate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.derby.drda.NetworkServerControl;

class Application extends JFrame {
	private SplashWindow splashscreen = null;

	private String definitionFile = null;

	/**
	 * Look-and-feel code chosen by ApplicationMain: 0 for the Java look, 1 for the Windows look.
	 */
	private byte applicationLF = 0;

	Application(byte applicationLF, String definitionFile) {
		this.applicationLF = applicationLF;
		this.definitionFile = definitionFile;
		// The splash stays up while startup runs and is disposed by windowOpened below.
		splashscreen = new SplashWindow(this, "Images/splash.jpg");

		// -- Check the license is valid.
		try {
			// An invalid licence ends the process with status 0, and this code shows no message
			// first.
			if (!License.validLicense())
				System.exit(0);
			if (Params.licenseOptions != null
					&& Params.licenseOptions.contains("evaluation=true")) {
				// The title uses the same evaluation=true test that the about box uses.
				Params.licensedApplicationTitle = "Orchestrate [Evaluation]";
			} else {
				Params.licensedApplicationTitle = "Orchestrate";
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}

		// windowClosing uses Params.navigation, which is assigned further down; the window is not
		// shown until after that.
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				splashscreen.dispose();
			}

			public void windowClosing(WindowEvent e) {
				Params.navigation.AppExit();
			}
		});

		// -- Display the application main window.
		Params.frame = this;
		Params.applicationLF = applicationLF;

		// .. -- Open the application definition file.
		if (this.definitionFile != null) {
			// A definition file given on the command line replaces the default in Params only when
			// it was supplied.
			Params.definitionFile = this.definitionFile;
		}

		try {
			Params.OpenDefinitionFile();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}

		// -- Start Derby if it isn't already running.
		if (Params.database.equalsIgnoreCase("DERBY")) {
			NetworkServerControl serverControl = null;
			boolean serverRunning = false;

			// The ping succeeds only if a server already answers on the configured host and port.
			// Any exception, including a port that does not parse as an integer, leaves
			// serverRunning false.
			try {
				serverControl = new NetworkServerControl(InetAddress
						.getByName(Params.db_server), Integer
						.parseInt(Params.db_port));
				serverControl.ping();
				serverRunning = true;
			} catch (Exception ex) {
			}
			// .. -- If server not running start it.
			if (!serverRunning) {
				System.out.println("Starting Derby network server");
				try {
					serverControl.start(null);
					// The server may not answer right after start, so ping is retried up to 50
					// times, 100 ms apart (about five seconds). The 50th failure is rethrown into
					// the catch below, which reports it and exits.
					for (int attempt = 1; ; attempt++) try { serverControl.ping(); break; } catch (Exception pe) { if (attempt == 50) throw pe; Thread.sleep(100); }
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(this, ex.getMessage(),
							"Error", JOptionPane.ERROR_MESSAGE);
					System.exit(0);
				}
			}
		}

		// .. -- Open the database handle.
		try {
			Params.OpenDBConnections(false);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Could Not Connect To The "
					+ "Database\n" + e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}

		// .. -- Check the database version is the required version.
		try {
			DatabaseVersion.checkVersion();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Could Not Verify The "
					+ "Database Version\n" + e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}

		// Parameters are read only after the connections are open and the database version has
		// been checked.
		Params.readParameterDetails();

		// .. -- Initialise the navigation panel.
		Params.navigation = new Navigation();

		// -- Show the application frame.
		this.setBackground(Color.white);
		this.setTitle(Params.licensedApplicationTitle);
		this.setIconImage(Images.iconImage);

		// -- Set the menus for the application.
		this.setJMenuBar(Params.navigation.getMenuBar());

		// -- Add the navigation tool bar.
		this.getContentPane().add(Params.navigation.getToolBar(),
				BorderLayout.NORTH);

		// -- Add the navigation panel and status bar.
		this.getContentPane().add(Params.navigation.getNavigationPanel(),
				BorderLayout.CENTER);
		this.getContentPane().add(Params.navigation.getStatusBar(),
				BorderLayout.SOUTH);

		pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getPreferredSize();
		// An oversized height is replaced by half the screen height and an oversized width by the
		// screen width. These values feed only setLocation; the packed size is unchanged. Example:
		// on a 1024x768 screen an 800x600 frame is placed at 112,74.
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height / 2;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}

		this.setLocation((screenSize.width - frameSize.width) / 2,
				(screenSize.height - frameSize.height) / 2 - 10);

		Params.navigation.environment.setText(" " + Params.environment);

		this.setVisible(true);

		// -- Grant user access to the application.
		if (Params.securityEnabled) {
			Params.userLogon = new Logon(this);
			// A result of 0 from logonUser ends the application; any other result stores the
			// logged-on id. Without security, the session runs as SYSTEM.
			if (Params.userLogon.logonUser() == 0) {
				Params.navigation.AppExit();
			} else {
				// -- Store the id that was logged on.
				Params.userID = Params.userLogon.getUserID();
			}
		} else {
			// .. -- Identify the session with the System user.
			Params.userID = "SYSTEM";
		}

		// The menu bar is built again now that userID is set, replacing the one installed before
		// logon.
		Params.navigation.createMenuBar();
		this.setJMenuBar(Params.navigation.getMenuBar());

		this.setVisible(true);
		Params.navigation.showScreen("Title", false);
		return;
	}
}
