/*
 * Walks the user through four card pages (welcome, database, folders, create) with Back, Next and
 * Cancel buttons. It keeps the current index in page, and showPage sets the buttons from that
 * index and the create flags. On the last page Next writes the definition file from the fields and
 * reads it back into Params. It then starts the internal database's server when that type is
 * chosen, reopens the connections and starts CreateDatabase. The public set, create and
 * processCompleted methods queue their Swing work with invokeLater. Once processCompleted reports
 * success, Next becomes Finish, which makes the shortcuts and launches the application.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.TextField;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintWriter;
import java.net.InetAddress;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import org.apache.derby.drda.NetworkServerControl;

/**
 * The setup wizard: it asks for the database and the folders the program uses, writes the
 * definition file, creates the database and starts Orchestrate.
 */
public class SetupWizard extends JPanel
{
	// The database types, in the order of their names (Params.supportedDatabaseNames)
	private static final String[] databaseTypes = Params.supportedDatabases.clone();

	/**
	 * Card names in the order Next visits them; page holds an index into this array, and the last
	 * index is the create page.
	 */
	private static final String[] pageNames = { "Welcome", "Database", "Folders", "Create" };

	/**
	 * The owning window: the parent of every dialog, the holder of the title that showPage sets,
	 * and disposed by finish.
	 */
	private Setup setup;

	private CardLayout pageLayout = new CardLayout();
	private JPanel pages = new JPanel(pageLayout);
	/**
	 * Index of the shown page, from 0 to pageNames.length - 1.
	 */
	private int page = 0;

	private JButton back = new JButton("< Back");
	private JButton next = new JButton("Next >");
	private JButton cancel = new JButton("Cancel");

	/**
	 * Its selected index picks the type out of databaseTypes, so the names and the types must stay
	 * in the same order.
	 */
	private JComboBox database = new JComboBox(Params.supportedDatabaseNames);
	private TextField server = new TextField(20);
	private TextField port = new TextField(6);
	private TextField name = new TextField(20);
	private TextField username = new TextField(20);
	private JPasswordField password = new JPasswordField(20);

	// Definition file keys of the folders and files, their labels and default values
	private static final String[] folderKeys = { "Environment", "Help", "Reports", "RelatedFiles", "Repertoires",
		"Biographies", "Riders", "FunctionRoomPhotos", "WordHeaderFilename", "WordFooterFilename" };
	/**
	 * Labels of the folder fields, paired with folderKeys and folders by index.
	 */
	private static final String[] folderLabels = { "Environment: ", "Help folder: ", "Reports folder: ",
		"Related files folder: ", "Repertoires folder: ", "Biographies folder: ", "Riders folder: ",
		"Function room photos folder: ", "Word letter header image: ", "Word letter footer image: " };
	/**
	 * Filled in the constructor with one field per folderKeys entry.
	 */
	private TextField[] folders = new TextField[folderKeys.length];

	/**
	 * Reports the current create step, then the result.
	 */
	private JLabel informationLabel = new JLabel(" ");
	private JLabel progressLabel = new JLabel(" ");
	private JProgressBar progressBar = new JProgressBar(0, 100);

	/**
	 * Stays null until Create is first pressed; once it is set, showPage keeps Next disabled until
	 * databaseCreated or createFailed is true.
	 */
	private CreateDatabase createDatabase = null;
	private boolean databaseCreated = false;
	/**
	 * Reset on each Create press and set by createDatabaseException; processCompleted derives
	 * databaseCreated from it.
	 */
	private boolean createFailed = false;

	/**
	 * Builds the fields and pages, wires the buttons and shows the first page; setup must not be
	 * null, since showPage sets its title.
	 */
	public SetupWizard(Setup setup)
	{
		this.setup = setup;

		String cwd = System.getProperty("user.dir");
		// Defaults by folderKeys index: the relative folders sit under the working directory, and
		// the two Word images start empty.
		String[] folderDefaults = { Params.internalDBEnvironment, Params.helpDirectory, Params.reportDirectory,
			new File(cwd, "Related Files").getPath(), new File(cwd, "Repertoires").getPath(),
			new File(cwd, "Biographies").getPath(), new File(cwd, "Riders").getPath(),
			new File(cwd, "Function Room Photos").getPath(), "", "" };
		for (int i = 0; i < folderKeys.length; i++)
		{
			folders[i] = new TextField(30);
			folders[i].setText(folderDefaults[i]);
		}

		database.setBackground(Color.white);
		database.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setDatabaseDefaults();
			}
		});
		// Fills the server, port and name for the initially selected database before any selection
		// event has fired.
		setDatabaseDefaults();

		// Each page is added under its pageNames entry, the key that showPage later passes to the
		// CardLayout.
		pages.add(createWelcomePage(), pageNames[0]);
		pages.add(createFieldsPage("Choose the database Orchestrate keeps its details in. The internal database is "
			+ "created for you; for MySQL and PostgreSQL the database must exist and the user must be able to "
			+ "create tables in it.",
			new String[] { "Database: ", "Server: ", "Port: ", "Database name: ", "User: ", "Password: " },
			new java.awt.Component[] { database, server, port, name, username, password }), pageNames[1]);
		pages.add(createFieldsPage("Choose the folders Orchestrate keeps its files in.", folderLabels, folders),
			pageNames[2]);
		pages.add(createCreatePage(), pageNames[3]);

		back.setMnemonic('B');
		next.setMnemonic('N');
		cancel.setMnemonic('C');
		back.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showPage(page - 1);
			}
		});
		next.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				nextAction();
			}
		});
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel(true);
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		buttonPanel.add(back);
		buttonPanel.add(next);
		buttonPanel.add(cancel);

		setLayout(new BorderLayout());
		add(pages, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(10, 10, 5, 10));
		// Shows the welcome page and sets the buttons and window title for it.
		showPage(0);
	}

	private JPanel createWelcomePage()
	{
		JPanel welcomePanel = new JPanel(new BorderLayout());
		JLabel welcome = new JLabel("<html><h2>Welcome to the " + Params.productName + " setup</h2>"
			+ "<p>This wizard sets up " + Params.productName + " " + Params.codeVersion + ": it asks for the "
			+ "database and the folders to use, writes the definition file " + Params.definitionFile
			+ " and creates the database.</p><p>Press Next to continue.</p></html>");
		welcome.setPreferredSize(new Dimension(480, 300));
		welcome.setVerticalAlignment(JLabel.TOP);
		welcomePanel.add(welcome, BorderLayout.CENTER);
		return welcomePanel;
	}

	private JPanel createFieldsPage(String text, String[] labels, java.awt.Component[] fields)
	{
		// One grid row per label; labels and fields pair by index, so both arrays need the same
		// length.
		JPanel detailPanel = new JPanel(new GridLayout(labels.length, 0, 0, 3));
		for (int i = 0; i < labels.length; i++)
		{
			JLabel label = new JLabel(labels[i]);
			label.setPreferredSize(new Dimension(170, 21));
			JPanel field = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			field.add(label);
			field.add(fields[i]);
			detailPanel.add(field);
		}
		JLabel textLabel = new JLabel("<html>" + text + "</html>");
		textLabel.setPreferredSize(new Dimension(480, 50));
		JPanel page = new JPanel(new BorderLayout(0, 10));
		page.add(textLabel, BorderLayout.NORTH);
		page.add(detailPanel, BorderLayout.CENTER);
		return page;
	}

	private JPanel createCreatePage()
	{
		progressBar.setStringPainted(true);
		progressBar.setPreferredSize(new Dimension(420, 25));
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));

		JPanel progressPanel = new JPanel(new GridLayout(4, 0, 0, 10));
		progressPanel.add(new JLabel("<html>Press Create to write the definition file and create the database.</html>"));
		progressPanel.add(informationLabel);
		progressPanel.add(progressBar);
		progressPanel.add(progressLabel);
		JPanel page = new JPanel(new BorderLayout());
		page.add(progressPanel, BorderLayout.NORTH);
		return page;
	}

	// Default server, port and database name of the chosen database
	private void setDatabaseDefaults()
	{
		// Examples: DERBY gives localhost, port 1527 and the internal database name, and disables
		// user and password. POSTGRESQL gives localhost, 5432 and orchestrate. MSACCESS leaves
		// server and port empty. Any other type gets localhost and an empty port.
		String type = databaseTypes[database.getSelectedIndex()];
		boolean internal = type.equals("DERBY");
		server.setText(type.equals("MSACCESS") ? "" : "localhost");
		port.setText(internal ? "1527" : type.equals("POSTGRESQL") ? "5432" : "");
		name.setText(internal ? Params.internalDBName : "orchestrate");
		username.setEnabled(!internal);
		password.setEnabled(!internal);
	}

	/**
	 * Also called by processCompleted with the same page, only to refresh the buttons after a
	 * create ends.
	 */
	private void showPage(int page)
	{
		this.page = page;
		pageLayout.show(pages, pageNames[page]);
		// Back stays off on the first page and after a successful create.
		back.setEnabled(page > 0 && !databaseCreated);
		// Finish once created, Create on the last page, Next elsewhere.
		next.setText(databaseCreated ? "Finish" : page == pageNames.length - 1 ? "Create" : "Next >");
		// Example: after Create starts, createDatabase is set and both flags are false, so Next is
		// off; a failure sets createFailed and lets Create be pressed again.
		next.setEnabled(createDatabase == null || databaseCreated || createFailed);
		setup.setTitle(Params.productName + " Setup - " + pageNames[page]);
	}

	/**
	 * Moves forward one page. On the last page it runs the create steps in order, and after a
	 * successful create it finishes instead.
	 */
	private void nextAction()
	{
		if (databaseCreated)
		{
			finish();
			return;
		}
		// Only the Database page is checked: a blank database name keeps the wizard on it.
		if (page == 1 && name.getText().trim().equals(""))
		{
			JOptionPane.showMessageDialog(setup, "Enter a database name", "Error", JOptionPane.ERROR_MESSAGE);
			name.requestFocus();
			return;
		}
		if (page < pageNames.length - 1)
		{
			showPage(page + 1);
			return;
		}
		try
		{
			// Clears a failure from an earlier attempt, so that processCompleted can report
			// success this time.
			createFailed = false;
			next.setEnabled(false);
			back.setEnabled(false);
			// The file is written first and then read back, so the Params values used below (type,
			// server, port) come from what was just entered.
			writeDefinitionFile();
			Params.OpenDefinitionFile();
			// The internal server has to answer before the connections are opened.
			if (Params.database.equalsIgnoreCase("DERBY"))
				startDerbyServer();
			setInformationLabel("Connecting to the database ...");
			// Old connections are closed before new ones are opened with the new settings.
			Params.CloseDBConnections();
			Params.OpenDBConnections(true);
			createDatabase = new CreateDatabase(this, Params.databaseSchemaFile);
			createDatabase.start();
		}
		catch (Exception ex)
		{
			// A failure in any step marks the create as failed and refreshes the buttons, which
			// enables Back and Create again.
			createDatabaseException(ex.getMessage(), "Setup");
			processCompleted();
		}
	}

	// Write the definition file read by Params.OpenDefinitionFile
	private void writeDefinitionFile() throws Exception
	{
		// Overwrites the definition file in UTF-8, one key=value line per setting.
		PrintWriter definition = new PrintWriter(Params.definitionFile, "UTF-8");
		definition.println("Database=" + databaseTypes[database.getSelectedIndex()]);
		definition.println("DBServer=" + server.getText().trim());
		definition.println("DBPort=" + port.getText().trim());
		definition.println("DBName=" + name.getText().trim());
		definition.println("DBUsername=" + username.getText().trim());
		definition.println("DBPassword=" + new String(password.getPassword()));
		for (int i = 0; i < folderKeys.length; i++)
		{
			definition.println(folderKeys[i] + "=" + folders[i].getText().trim());
			File folder = new File(folders[i].getText().trim());
			// Only indexes 1 to 7 (the Help to Function room photos folders) are created, when
			// missing and not blank; the Environment and the two Word image paths are only
			// written.
			if (i > 0 && i < 8 && !folders[i].getText().trim().equals("") && !folder.exists())
				folder.mkdirs();
		}
		definition.close();
	}

	// Start the internal database's network server, and wait until it answers
	private void startDerbyServer() throws Exception
	{
		setInformationLabel("Starting the database server ...");
		NetworkServerControl serverControl = new NetworkServerControl(InetAddress.getByName(Params.db_server),
			Integer.parseInt(Params.db_port));
		try
		{
			// A server already answering on that host and port is used as it is.
			serverControl.ping();
			return;
		}
		catch (Exception ex)
		{
			// The loop below polls until the started server answers.
			serverControl.start(null);
		}
		// Up to 50 pings with 100 ms sleeps between them, about 4.9 seconds of waiting; the
		// fiftieth failure is thrown on to nextAction.
		for (int attempt = 1; ; attempt++)
		{
			try
			{
				serverControl.ping();
				return;
			}
			catch (Exception ex)
			{
				if (attempt == 50)
					throw ex;
				Thread.sleep(100);
			}
		}
	}

	/**
	 * Runs when Next shows Finish. A shortcut failure is shown, but the connections are still
	 * closed and the application still launches.
	 */
	private void finish()
	{
		// Shortcuts to the program and the database server (made on Windows only)
		try
		{
			Shortcut.createShortcut(Shortcut.LOCATION_DESKTOP);
			Shortcut.createShortcut(Shortcut.LOCATION_STARTMENU_GROUP);
			if (Params.database.equalsIgnoreCase("DERBY"))
			{
				Shortcut.createStartDerbyServerShortcut(Shortcut.LOCATION_STARTMENU_GROUP);
				Shortcut.createStopDerbyServerShortcut(Shortcut.LOCATION_STARTMENU_GROUP);
			}
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(setup, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		Params.CloseDBConnections();
		setup.dispose();
		setup.launchApplication();
	}

	/**
	 * Cancels the setup, and ends the program
	 * @param confirm whether to ask the user first
	 */
	public void cancel(boolean confirm)
	{
		// Any answer but Yes, including closing the dialog, keeps the wizard open.
		if (confirm && JOptionPane.showConfirmDialog(setup, "Do you want to cancel the setup", "Cancel Setup",
			JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
			return;
		// A create that was started is cancelled before the connections close and the JVM exits.
		if (createDatabase != null)
			createDatabase.cancel();
		Params.CloseDBConnections();
		System.exit(0);
	}

	/**
	 * Queues the text for the event thread, so callers on other threads still update Swing on it.
	 */
	public void setInformationLabel(final String text)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				informationLabel.setText(text);
			}
		});
	}

	public void setProgressLabel(final String text)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				progressLabel.setText(text);
			}
		});
	}

	public void setProgress(Integer count, Integer numberOf)
	{
		// Percent rounded to a whole number, with numberOf taken as at least 1: 3 of 7 gives
		// 42.86, shown as 43%.
		final int progress = (int) Math.round((double) count.intValue() / Math.max(1, numberOf.intValue()) * 100);
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				progressBar.setValue(progress);
				progressBar.setString(progress + "%");
			}
		});
	}

	public void processCompleted()
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				// Reads createFailed on the event thread; on success showPage turns Next into
				// Finish and disables Back.
				databaseCreated = !createFailed;
				if (databaseCreated)
				{
					informationLabel.setText("The database has been created. Press Finish to start "
						+ Params.productName + ".");
				}
				showPage(page);
			}
		});
	}

	public void createDatabaseException(final String exceptionMessage, final String exceptionTitle)
	{
		// Set at once, before the dialog is queued, so a processCompleted queued after this call
		// sees the failure.
		createFailed = true;
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				informationLabel.setText("The database could not be created.");
				JOptionPane.showMessageDialog(setup, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/**
	 * Shows an information dialog on the event thread.
	 */
	public void createDatabaseMessage(final String messageText, final String messageTitle)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(setup, messageText, messageTitle, JOptionPane.INFORMATION_MESSAGE);
			}
		});
	}
}
