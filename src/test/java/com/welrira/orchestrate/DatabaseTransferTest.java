/*
 * Checks that exporting the database to a zip, clearing it down and importing that zip gives back
 * exactly the rows that were there before. The test inserts a few rows and snapshots every table
 * with contents(). It then drives the Export, Clear down and Import menu items in turn, comparing
 * snapshots after each step. Last, it changes one row and imports again to show that rows with the
 * same keys are replaced.
 */
package com.welrira.orchestrate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrira.orchestrate.dataxfer.DataTable;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** C1 - C3: export the database, clear it down and import the export back */
class DatabaseTransferTest
{
	/**
	 * Folder returned by createDatabase; the export file name and the zip the export produces both
	 * live in it.
	 */
	private static File dir;

	@BeforeAll
	static void start() throws Exception
	{
		dir = AppFixture.createDatabase("databaseTransferTest");
		AppFixture.start();
	}

	@AfterAll
	static void closeWindows()
	{
		UI.closeWindows();
	}

	// Every row of every table but the version, in key order
	private static String contents() throws Exception
	{
		// Builds one line per table: the table name, a colon, then every column value of every
		// row, separated by spaces, so two snapshots are equal only if no value changed.
		StringBuilder contents = new StringBuilder();
		// A separate connection, so it sees only committed rows; the caller commits before taking
		// a snapshot.
		Connection connection = Params.getDBConnection();
		// The version table is left out, so clear-down and import are judged only on the data
		// tables; ordering by each table's keys makes the snapshot independent of the order in
		// which the import writes rows.
		for (DataTable table : Params.getDataTables())
			if (!table.getTableName().equals("tblDatabaseVersion"))
				try (Statement statement = connection.createStatement();
					ResultSet rows = statement.executeQuery("select * from " + table.getTableName() + " order by " + String.join(", ", table.getKeys())))
				{
					contents.append(table.getTableName()).append(':');
					while (rows.next())
						for (int i = 1; i <= rows.getMetaData().getColumnCount(); i++)
							contents.append(' ').append(rows.getString(i));
					contents.append('\n');
				}
		// Nothing is written here, so the rollback only ends the read transaction before the
		// connection is closed.
		connection.rollback();
		connection.close();
		return contents.toString();
	}

	@Test
	void exportClearDownAndImportGiveBackEveryRow() throws Exception
	{
		// The six inserts cover a doubled quote, a non-ASCII letter, XML markup characters and a
		// newline, decimals, dates and times, and a text key; the import later is expected to
		// report one record for each of them.
		String[] rows = {
			"insert into tblAddress (ID, Line1, Town, Country) values (1, 'O''Neill''s Yard', 'Caf\u00e9 Town', 'United Kingdom')",
			"insert into tblContact (ID, ContactType, Forenames, Surname, AddressID, StandardPrice, ContactNotes) values (1, 3, 'Sam', 'Player', 1, 250.5, 'Plays <jazz> & swing\nweekends only')",
			"insert into tblEvent (ID, ReferenceNumber, EventDate, StartTime, CommissionRate, NumberOfGuests) values (1, 'EV-1', '2027-05-21', '2027-05-21 19:30:00', 12.5, 80)",
			"insert into tblEventClient (EventID, ClientID) values (1, 1)",
			"insert into tblUserActivity (UserID, Logon) values ('JANE', '2026-12-01 09:15:00')",
			"insert into tblNextID (TableName, FieldName, NextID) values ('tblEvent', 'ID', 2)" };
		for (String sql : rows)
			Params.db_statement.executeUpdate(sql);
		// Committed so that contents(), on its own connection, can see the rows.
		Params.db.commit();
		String before = contents();

		// The XML path is typed into the dialog, but the export produces DatabaseExport.zip in the
		// same folder, holding an entry with the XML file's name.
		File export = new File(dir, "DatabaseExport.xml");
		UI.menu("File", "Database", "Export database");
		Window exportDialog = UI.window("Export Database");
		UI.type(exportDialog, "Filename: ", export.getPath());
		UI.click(exportDialog, "Start");
		Window exported = UI.window("Exported Files");
		UI.onEdt(() -> exported.dispose());
		File zip = new File(dir, "DatabaseExport.zip");
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip)))
		{
			assertEquals("DatabaseExport.xml", in.getNextEntry().getName());
			String xml = new String(in.readAllBytes(), "UTF-8");
			assertTrue(xml.contains("<rec tbl=\"tblEvent\">"));
			// The é of the inserted town is expected as a numeric character reference in the XML.
			assertTrue(xml.contains("Caf&#xe9; Town"));
		}

		UI.menu("File", "Database", "Clear down database");
		Window clearDialog = UI.window("Clear Down Database");
		UI.click(clearDialog, "Start");
		assertEquals("The database has been cleared down", UI.answer("OK"));
		assertEquals("0", UI.query("select count(*) from tblEvent"));
		assertEquals("0", UI.query("select count(*) from tblContact"));
		assertEquals("1", UI.query("select Version from tblDatabaseVersion"));
		// Shows that clear-down removed data while the version row stayed at 1.
		assertNotEquals(before, contents());

		UI.menu("File", "Database", "Import database");
		Window importDialog = UI.window("Import Database");
		// A file that does not exist gives a message and leaves the dialog open, so the same
		// dialog is reused below with the real zip.
		UI.type(importDialog, "Filename: ", new File(dir, "nothing.zip").getPath());
		UI.click(importDialog, "Start");
		assertEquals("Enter the name of an export file", UI.answer("OK"));
		UI.type(importDialog, "Filename: ", zip.getPath());
		UI.click(importDialog, "Start");
		assertEquals("6 records have been imported", UI.answer("OK"));
		assertEquals(before, contents());

		// importing again replaces the rows that have the same keys
		Params.db_statement.executeUpdate("update tblEvent set ReferenceNumber = 'EV-CHANGED' where ID = 1");
		Params.db.commit();
		UI.menu("File", "Database", "Import database");
		Window again = UI.window("Import Database");
		// Turning the export's .xml path into .zip gives the same zip file that was imported
		// above.
		UI.type(again, "Filename: ", export.getPath().replace(".xml", ".zip"));
		UI.click(again, "Start");
		UI.answer("OK");
		assertEquals(before, contents());
	}
}
