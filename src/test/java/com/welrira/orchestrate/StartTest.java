/*
 * Covers application start-up: refusal when there is no licence, the main window and its menus
 * after a normal start, the switches read by the setup wizard and the definition file, database
 * and folders it creates, parsing of a nested primary key in a schema file, and the /group switch
 * naming the shortcut folder. No order is imposed on the tests.
 */
package com.welrira.orchestrate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrira.utils.SaveOutput;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** A1 - A6: the start, its switches and the setup wizard */
class StartTest
{
	@AfterAll
	static void closeWindows()
	{
		UI.closeWindows();
	}

	@Test
	void startStopsAtTheLicenceCheckWhenThereIsNoLicence()
	{
		// Run later because validLicense shows a modal message and blocks until the OK below is
		// pressed.
		UI.later(() -> assertFalse(License.validLicense()));
		assertTrue(UI.answer("OK").startsWith("No licence was found"));
	}

	@Test
	void startBehindTheLicenceShowsTheMainWindowWithItsMenus() throws Exception
	{
		AppFixture.createDatabase("startTest");
		JFrame frame = AppFixture.start();
		assertEquals("Orchestrate", frame.getTitle());
		// The main menu bar has 8 top-level menus.
		assertEquals(8, UI.onEdt(() -> frame.getJMenuBar().getMenuCount()));
		UI.menu("Setup", "Venue types");
		assertEquals("Orchestrate - Venue Types", frame.getTitle());
		// A new database holds version 1.
		assertEquals("1", UI.query("select Version from tblDatabaseVersion"));
	}

	@Test
	void setupWizardReadsTheSwitchesAndCreatesTheDefinitionFileAndDatabase() throws Exception
	{
		File dir = AppFixture.emptyFolder("setupTest");
		File definition = new File(dir, "setup.def");
		File log = new File(dir, "log.txt");
		// Files left by an earlier run are removed, and the connections are closed, so the wizard
		// starts with nothing in place.
		definition.delete();
		log.delete();
		Params.CloseDBConnections();

		// /setup starts the wizard, /def names the definition file, /log sends output to a file,
		// /lf=Java selects the Metal look and feel, and /group names the shortcut group.
		ApplicationMain.main(new String[] { "/setup", "/def=" + definition.getPath(), "/log=" + log.getPath(), "/lf=Java", "/group=Events Team" });
		Window wizard = UI.window("Welcome");
		assertEquals(definition.getPath(), Params.definitionFile);
		assertEquals("Events Team", Params.applicationShortcutGroupName);
		assertEquals("Metal", UIManager.getLookAndFeel().getName());
		// Printed after /log took effect, so it must reach the log file once SaveOutput.stop has
		// finished writing.
		System.out.println("Setup started");
		SaveOutput.stop();
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("Setup started"));

		fillAndCreate(wizard, dir);
		// Polls up to 60 times at 500 ms, about 30 seconds, for the wizard's Finish button to
		// appear.
		for (int i = 0; i < 60 && UI.onEdt(() -> UI.all(wizard).stream().noneMatch(c -> c instanceof javax.swing.JButton && "Finish".equals(((javax.swing.JButton) c).getText()))); i++)
			UI.sleep(500);

		Properties written = new Properties();
		written.load(new java.io.FileReader(definition));
		assertEquals("DERBY", written.getProperty("Database"));
		assertEquals(String.valueOf(AppFixture.PORT), written.getProperty("DBPort"));
		// One user table (type 'T' in the system catalogue) for each data table the application
		// defines.
		assertEquals(Params.getDataTables().size(), Integer.parseInt(UI.query(
			"select count(*) from sys.systables where tabletype = 'T'")));
		// fillAndCreate names each folder after the first word of its label, so Riders is one of
		// them.
		assertTrue(new File(dir, "Riders").isDirectory());
		UI.onEdt(() -> wizard.dispose());

		// a second run over the database refuses to create it again
		Setup again = UI.onEdt(() -> new Setup((byte) 0, definition.getPath()));
		fillAndCreate(again, dir);
		assertTrue(UI.answer("OK").contains("already exists"));
		UI.onEdt(() -> again.dispose());
	}

	@Test
	void aPrimaryKeyInsideItsTableOfTheSchemaKeepsItsOwnAttributes() throws Exception
	{
		File schema = new File(AppFixture.emptyFolder("schemaTest"), "schema.xml");
		Files.writeString(schema.toPath(), "<database><table name=\"tblA\" keyfields=\"ID\"><primarykey name=\"PK_A\"/>"
			+ "<field name=\"ID\" type=\"longinteger\" allownull=\"false\"/></table></database>");
		GenericObject table = (GenericObject) ((java.util.Vector<?>) new DatabaseParser(schema.getPath()).getDatabase().getObject("tables")).get(0);
		assertEquals("tblA", table.getString("name"));
		// The primarykey element keeps its own name instead of taking the table's.
		assertEquals("PK_A", ((GenericObject) table.getObject("primarykey")).getString("name"));
	}

	// The internal database on the tests' server and the folders under target, then Create
	private static void fillAndCreate(Window wizard, File dir)
	{
		UI.click(wizard, "Next >");
		UI.type(wizard, "Port: ", String.valueOf(AppFixture.PORT));
		UI.type(wizard, "Database name: ", new File(dir, "Database").getPath());
		UI.click(wizard, "Next >");
		for (String folder : new String[] { "Related files folder: ", "Repertoires folder: ", "Biographies folder: ",
			"Riders folder: ", "Function room photos folder: ", "Reports folder: " })
			UI.type(wizard, folder, new File(dir, folder.split(" ")[0]).getPath());
		UI.click(wizard, "Next >");
		UI.click(wizard, "Create");
	}

	@Test
	void groupSwitchNamesTheStartMenuFolderOfTheShortcut() throws Exception
	{
		String osName = System.getProperty("os.name");
		String home = System.getProperty("user.home");
		File dir = new File("target/shortcutTest").getAbsoluteFile();
		try
		{
			// Set to Windows with user.home under target so the shortcut is written into the test
			// folder; both properties are restored in finally.
			System.setProperty("os.name", "Windows 10");
			System.setProperty("user.home", dir.getPath());
			Params.applicationShortcutGroupName = "Events Team";
			Shortcut.createShortcut(Shortcut.LOCATION_STARTMENU_GROUP);
		}
		finally
		{
			System.setProperty("os.name", osName);
			System.setProperty("user.home", home);
		}
		File link = new File(dir, "common_programs/Events Team/Orchestrate.lnk");
		assertTrue(link.isFile());
		// The shortcut carries the /log switch.
		assertTrue(new String(Files.readAllBytes(link.toPath())).contains("/log=OrchestrateLog.txt"));
	}
}
