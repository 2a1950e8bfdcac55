/*
 * Builds a new database and starts the program for the GUI tests, which call createDatabase, then
 * seed, then start. createDatabase writes a definition file under target/<name> that points Params
 * at a Derby network server on a fixed port, and starts that server if a ping fails. It then
 * reopens the connections and runs CreateDatabase with the schema file, turning any error reported
 * to its parent into an exception. seed fills reference rows through Params.db_statement, and
 * start builds the main frame on the event thread after the database version check.
 */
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
	/**
	 * The same port goes into the definition file and into the server control, so the program
	 * connects to the server started here.
	 */
	static final int PORT = 15270;

	/** Creates target/<name>: a definition file and a new database; opens the connections. */
	public static File createDatabase(String name) throws Exception
	{
		File dir = emptyFolder(name);
		// Set first so that OpenDefinitionFile below reads this file.
		Params.definitionFile = new File(dir, "default.def").getPath();
		// Closing the writer at the end of this block flushes the lines before the file is read.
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
			// A successful ping means a server already answers on the port, and it is reused.
			server.ping();
		}
		catch (Exception notRunning)
		{
			server.start(null);
			// Polls every 100 ms until the new server answers. On the 50th failure, after about 5
			// seconds, the last ping exception is rethrown.
			for (int attempt = 1; ; attempt++)
				try { server.ping(); break; } catch (Exception e) { if (attempt == 50) throw e; Thread.sleep(100); }
		}
		Params.CloseDBConnections();
		Params.OpenDBConnections(true);
		CreateDatabaseParent parent = new CreateDatabaseParent();
		new CreateDatabase(parent, Params.databaseSchemaFile).run();
		// CreateDatabaseParent stores the message of any createDatabaseException callback in
		// failure, and it is turned into an exception here.
		if (parent.failure != null)
			throw new Exception(parent.failure);
		return dir;
	}

	/**
	 * The reference lists, a venue with its rooms and contact, two suppliers and a client, for
	 * the tests of the screens that use them
	 */
	public static void seed() throws Exception
	{
		// IDs are fixed so the tests can refer to rows. Contacts 2 and 3 are suppliers (type 3)
		// linked to categories 1 and 2, contact 1 is the venue contact (type 2) and contact 4 a
		// client (type 1). Each tblNextID row holds 10, above every ID seeded here.
		String[] setup = {
			"insert into tblEventManager values (1, 'Jane Smith')", "insert into tblEventStatus values (1, 'Enquiry')",
			"insert into tblEventStatus values (2, 'Confirmed')", "insert into tblOccasion values (1, 'Wedding')",
			"insert into tblStyle values (1, 'Formal')", "insert into tblDressCode values (1, 'Black tie')",
			"insert into tblBudget values (1, 'Over 10000')", "insert into tblCommissionEntity values (1, 'Agency')",
			"insert into tblSupplierQuoteStatus values (1, 'Requested')", "insert into tblSupplierQuoteStatus values (2, 'Accepted')",
			"insert into tblRoomUsage values (1, 'Dinner')", "insert into tblRoomUsage values (2, 'Reception')",
			"insert into tblVenueType values (1, 'Hotel')", "insert into tblContactCategory values (1, 'Band')",
			"insert into tblContactCategory values (2, 'Florist')",
			"insert into tblAddress (ID, Line1, Town, Postcode, Country) values (1, '1 Royal Crescent', 'Bath', 'BA1 2LR', 'United Kingdom')",
			"insert into tblAddress (ID, Line1, Town, Postcode, Country) values (2, '5 Mill Lane', 'Bristol', 'BS1 4AA', 'United Kingdom')",
			"insert into tblAddress (ID, Line1, Town, Postcode, Country) values (3, '9 Rose Street', 'Wells', 'BA5 1AA', 'United Kingdom')",
			"insert into tblVenue (ID, Name, VenueTypeID, AddressID, EmailAddress1) values (1, 'Royal Crescent Hotel', 1, 1, 'info@crescent.example')",
			"insert into tblFunctionRoom (ID, Name, CapacityForDinner) values (1, 'Ballroom', 200)",
			"insert into tblFunctionRoom (ID, Name, CapacityForDinner) values (2, 'Library', 40)",
			"insert into tblVenueFunctionRoom values (1, 1, 1)", "insert into tblVenueFunctionRoom values (1, 2, 2)",
			"insert into tblContact (ID, ContactType, Salutation, Forenames, Surname, EmailAddress1, AddressID) values (1, 2, 'Ms', 'Vera', 'Manager', 'vera@crescent.example', 1)",
			"insert into tblVenueContact values (1, 1, 'T')",
			"insert into tblContact (ID, ContactType, Salutation, Forenames, Surname, CompanyOrganisationName, EmailAddress1, AddressID) values (2, 3, 'Mr', 'Sam', 'Player', 'Strings Ltd', 'sam@strings.example', 2)",
			"insert into tblContact (ID, ContactType, Salutation, Forenames, Surname, CompanyOrganisationName, EmailAddress1) values (3, 3, 'Mrs', 'Flo', 'Bloom', 'Bloom Florists', 'flo@bloom.example')",
			"insert into tblContactCategories values (2, 1)", "insert into tblContactCategories values (3, 2)",
			"insert into tblContact (ID, ContactType, Salutation, Forenames, Surname, EmailAddress1, AddressID) values (4, 1, 'Mrs', 'Ann', 'Client', 'ann@client.example', 3)",
			"insert into tblAddressLabel values (1, 'L7160', 7, 3, 1.5, 1.5, 0.7, 0.7, 3.81, 6.35, 6.6, 3.81)",
			"insert into tblNextID values ('tblAddress', 'ID', 10)", "insert into tblNextID values ('tblContact', 'ID', 10)",
			"insert into tblNextID values ('tblVenue', 'ID', 10)", "insert into tblNextID values ('tblFunctionRoom', 'ID', 10)",
			"insert into tblNextID values ('tblAddressLabel', 'ID', 10)" };
		for (String sql : setup)
			Params.db_statement.executeUpdate(sql);
		// The inserts are committed together once all have run; a failing insert throws before the
		// commit.
		Params.db.commit();
	}

	/** target/<name>, made empty */
	public static File emptyFolder(String name) throws Exception
	{
		// Made absolute so the paths written into the definition file are absolute.
		File dir = new File("target", name).getAbsoluteFile();
		if (dir.exists())
			try (java.util.stream.Stream<Path> files = Files.walk(dir.toPath()))
			{
				// Reverse order visits each file before its folder, since a folder must be empty
				// to be deleted. The folder itself is removed too and made again by mkdirs.
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		dir.mkdirs();
		return dir;
	}

	/** Starts the program on the database, behind the licence check, as Application does */
	public static JFrame start() throws Exception
	{
		// A one-element array lets the lambda hand back the frame, since captured locals must be
		// effectively final.
		final JFrame[] frame = new JFrame[1];
		// invokeAndWait returns only after the setup has run on the event thread, so frame[0] is
		// set on return. A failed version check comes back wrapped in an
		// InvocationTargetException.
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
		/**
		 * Stays null unless createDatabaseException is called; a later call overwrites an earlier
		 * message.
		 */
		String failure;

		public void setInformationLabel(String text) {}
		public void setProgressLabel(String text) {}
		public void setProgress(Integer count, Integer numberOf) {}
		public void processCompleted() {}
		public void createDatabaseException(String message, String title) { failure = message; }
		public void createDatabaseMessage(String message, String title) {}
	}
}
