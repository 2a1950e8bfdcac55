package com.welrira.orchestrate;

import java.awt.BorderLayout;
import java.io.File;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.derby.drda.NetworkServerControl;

/**
 * Test helper: a new Derby database made from the project's schema as the setup wizard makes
 * it, and the program started behind the licence check as Application's constructor does.
 */
public class AppFixture
{
	static final int PORT = 15270;

	/** Creates target/<name>: a definition file and a new database; opens the connections. */
	public static File createDatabase(String name) throws Exception
	{
		File dir = emptyFolder(name);
		Params.definitionFile = new File(dir, "default.def").getPath();
		try (PrintWriter definition = new PrintWriter(Params.definitionFile))
		{
			definition.println("Database=DERBY");
			definition.println("DBServer=localhost");
			definition.println("DBPort=" + PORT);
			definition.println("DBName=" + new File(dir, "Database").getPath());
			definition.println("Environment=TEST");
			definition.println("RelatedFiles=" + dir.getPath());
		}
		Params.OpenDefinitionFile();
		NetworkServerControl server = new NetworkServerControl(InetAddress.getByName("localhost"), PORT);
		try
		{
			server.ping();
		}
		catch (Exception notRunning)
		{
			server.start(null);
			for (int attempt = 1; ; attempt++)
				try { server.ping(); break; } catch (Exception e) { if (attempt == 50) throw e; Thread.sleep(100); }
		}
		Params.CloseDBConnections();
		Params.OpenDBConnections(true);
		CreateDatabaseParent parent = new CreateDatabaseParent();
		new CreateDatabase(parent, Params.databaseSchemaFile).run();
		if (parent.failure != null)
			throw new Exception(parent.failure);
		return dir;
	}

	/** target/<name>, made empty */
	public static File emptyFolder(String name) throws Exception
	{
		File dir = new File("target", name).getAbsoluteFile();
		if (dir.exists())
			try (java.util.stream.Stream<Path> files = Files.walk(dir.toPath()))
			{
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		dir.mkdirs();
		return dir;
	}

	/** Starts the program on the database, behind the licence check, as Application does */
	public static JFrame start() throws Exception
	{
		final JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() ->
		{
			frame[0] = new JFrame();
			Params.frame = frame[0];
			try
			{
				DatabaseVersion.checkVersion();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
			Params.readParameterDetails();
			Params.userID = "SYSTEM";
			Params.navigation = new Navigation();
			frame[0].setTitle(Params.licensedApplicationTitle);
			frame[0].getContentPane().add(Params.navigation.getToolBar(), BorderLayout.NORTH);
			frame[0].getContentPane().add(Params.navigation.getNavigationPanel(), BorderLayout.CENTER);
			frame[0].getContentPane().add(Params.navigation.getStatusBar(), BorderLayout.SOUTH);
			Params.navigation.createMenuBar();
			frame[0].setJMenuBar(Params.navigation.getMenuBar());
			frame[0].pack();
			frame[0].setVisible(true);
			Params.navigation.showScreen("Title", false);
		});
		return frame[0];
	}

	/** The callbacks CreateDatabase makes on its parent */
	public static class CreateDatabaseParent
	{
		String failure;

		public void setInformationLabel(String text) {}
		public void setProgressLabel(String text) {}
		public void setProgress(Integer count, Integer numberOf) {}
		public void processCompleted() {}
		public void createDatabaseException(String message, String title) { failure = message; }
		public void createDatabaseMessage(String message, String title) {}
	}
}
