/*
 * Drives the running application through its menus and dialogs to cover security setup, password
 * reset, menu access by user type, logon, password change, the logged-on users screen and exit,
 * checking each result by querying the database. start creates one database and starts the
 * application once, and the tests run in @Order sequence because each uses what earlier ones left:
 * the users from 1, the menu access from 3, the session from 4 and the changed password from 5.
 * Params.userLogon and Params.userID are set by the tests themselves to stand for a logged-on
 * user.
 */
package com.welrira.orchestrate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** A7, A8, D1 - D7: users, their types and menu access, security, logon, passwords and exit */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SecurityTest
{
	/** The stored form of the password, made with the salt the stored value begins with */
	private static String stored(String password, String stored)
	{
		// The first 32 hex characters of a stored value are its salt, so deriving the candidate
		// password with that salt gives the stored value back exactly when the password matches;
		// this checks a stored value without knowing its random salt.
		return new String(Logon.encryptPassword(password, java.util.HexFormat.of().parseHex(stored, 0, 32)));
	}

	@BeforeAll
	static void start() throws Exception
	{
		AppFixture.createDatabase("securityTest");
		AppFixture.start();
	}

	@AfterAll
	static void closeWindows()
	{
		UI.closeWindows();
	}

	/**
	 * Any edit in progress is stopped first so that a pending editor value is not written over the
	 * value set here; everything runs on the event thread.
	 */
	private static void edit(JTable table, int row, int column, Object value)
	{
		UI.onEdt(() ->
		{
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			table.setValueAt(value, row, column);
		});
	}

	/**
	 * The field is found by its label text, which has to match the dialog's label exactly,
	 * trailing space included.
	 */
	private static void password(Window dialog, String label, String password)
	{
		UI.onEdt(() -> ((JPasswordField) UI.field(dialog, label)).setText(password));
	}

	@Test
	@Order(1)
	void securityIsRefusedUntilThereAreUsersThenUserTypesAndUsersAreKept() throws Exception
	{
		// The first attempt comes before any users exist and must be refused.
		UI.menu("Setup", "Security", "Enable security");
		assertEquals("No users have been setup", UI.answer("OK"));
		// null means no row has security enabled.
		assertNull(UI.query("select EnableSecurity from tblSecurityParameters where EnableSecurity = 'T'"));

		UI.menu("Setup", "Security", "User types");
		JTable types = UI.table(Params.frame, "Name");
		UI.menu("Edit", "Add record");
		edit(types, 0, 0, "Organiser");
		UI.menu("Edit", "Add record");
		edit(types, 1, 0, "Assistant");
		UI.menu("File", "Save");
		// UI.rows joins rows with ';' and columns with ','.
		assertEquals("Assistant;Organiser", UI.rows("select Name from tblUserType order by Name"));

		UI.menu("Setup", "Security", "System users");
		JTable users = UI.table(Params.frame, "User ID");
		UI.menu("Edit", "Add record");
		edit(users, 0, 0, "JANE");
		edit(users, 0, 1, "Jane Smith");
		edit(users, 0, 2, "Organiser");
		UI.menu("Edit", "Add record");
		edit(users, 1, 0, "BOB");
		edit(users, 1, 1, "Bob Jones");
		edit(users, 1, 2, "Assistant");
		UI.menu("File", "Save");
		assertEquals("BOB,Bob Jones,Assistant;JANE,Jane Smith,Organiser",
			UI.rows("select UserID, UserName, tblUserType.Name from tblUser, tblUserType where tblUserType.ID = UserTypeID order by UserID"));
		// the same password is stored salted, so differently for each user
		String bob = UI.query("select Password from tblUser where UserID = 'BOB'");
		String jane = UI.query("select Password from tblUser where UserID = 'JANE'");
		// New users are given the stored form of PASSWORD.
		assertEquals(stored("PASSWORD", bob), bob);
		assertEquals(stored("PASSWORD", jane), jane);
		assertNotEquals(bob, jane);

		// a user type in use is not deleted
		UI.menu("Setup", "Security", "User types");
		JTable typesAgain = UI.table(Params.frame, "Name");
		// Row 1 holds the type assigned to a user, as the expected message below shows.
		UI.onEdt(() -> typesAgain.setRowSelectionInterval(1, 1));
		UI.menu("Edit", "Delete record");
		UI.answer("Yes");
		assertEquals("User type 'Organiser' has been assigned to one or more users", UI.answer("OK"));
		assertEquals("2", UI.query("select count(*) from tblUserType"));

		// Now accepted, because users exist.
		UI.menu("Setup", "Security", "Enable security");
		assertEquals("T", UI.query("select EnableSecurity from tblSecurityParameters"));
	}

	@Test
	@Order(2)
	void passwordIsResetToPassword() throws Exception
	{
		// A value that is not a stored password form, so the check below shows the reset rewrote
		// it.
		Params.db_statement.executeUpdate("update tblUser set Password = 'forgotten' where UserID = 'BOB'");
		Params.db.commit();
		UI.menu("Setup", "Security", "System users");
		UI.menu("File", "Find");
		JTable users = UI.table(Params.frame, "User ID");
		// Row 0 is the user whose password was overwritten, as the reset message shows.
		UI.onEdt(() -> users.setRowSelectionInterval(0, 0));
		UI.click(Params.frame, "Password");
		assertEquals("The password for Bob Jones has been reset to PASSWORD", UI.answer("OK"));
		String bob = UI.query("select Password from tblUser where UserID = 'BOB'");
		assertEquals(stored("PASSWORD", bob), bob);
	}

	@Test
	@Order(3)
	void menuAccessOfAUserTypeEnablesOnlyItsMenuItems() throws Exception
	{
		UI.menu("Setup", "Security", "Menu access");
		UI.type(Params.frame, "User type: ", "Organiser");
		UI.menu("Edit", "Add record");
		Window assignment = UI.window("Menu Access Assignment");
		JTree tree = UI.find(assignment, JTree.class, t -> true);
		UI.onEdt(() ->
		{
			for (int i = 0; i < tree.getRowCount(); i++)
				tree.expandRow(i);
			List<TreePath> selected = new ArrayList<>();
			for (int i = 0; i < tree.getRowCount(); i++)
			{
				String path = tree.getPathForRow(i).toString();
				// TreePath.toString gives the node names in brackets separated by ", ", and only
				// the Events menu and the Setup item Venue types are chosen.
				if (path.equals("[Orchestrate, Events]") || path.equals("[Orchestrate, Setup, Venue types]"))
					selected.add(tree.getPathForRow(i));
			}
			tree.setSelectionPaths(selected.toArray(new TreePath[0]));
		});
		UI.click(assignment, "Ok");
		UI.menu("File", "Save");
		// Each row gives MenuName, MenuItemName and MenuItemPath, with the path's parts joined by
		// '|'.
		assertEquals("Events,Events,Events|Events;Setup,Venue types,Setup|Venue types",
			UI.rows("select MenuName, MenuItemName, MenuItemPath from tblMenuAccess order by MenuName"));
	}

	@Test
	@Order(4)
	void logonRefusesAWrongPasswordRecordsTheSessionAndGivesTheTypesMenus() throws Exception
	{
		// Stored in Params.userLogon so that the Change password menu in test 5 and the exit in
		// test 7 act for this logon.
		Logon logon = UI.onEdt(() -> new Logon(Params.frame));
		Params.userLogon = logon;
		// An array so that the lambdas can write the result; -1 shows that logonUser has not
		// returned yet.
		int[] result = { -1 };
		// Run later because logonUser blocks on its modal dialog, while this thread goes on to
		// fill it in.
		UI.later(() -> result[0] = logon.logonUser());
		Window dialog = UI.window("Logon");
		UI.type(dialog, "User ID: ", "JANE");
		password(dialog, "Password: ", "wrong");
		UI.click(dialog, "Ok");
		assertEquals("The user ID or password is not valid", UI.answer("OK"));
		password(dialog, "Password: ", "PASSWORD");
		UI.click(dialog, "Ok");
		// Gives the event thread time to dispose the dialog and return from logonUser.
		UI.sleep(500);
		assertEquals(1, result[0]);
		assertEquals("JANE", logon.getUserID());
		assertEquals("JANE", UI.query("select UserID from tblUserActivity"));

		// as the program does after the logon (with security read as a new start reads it)
		Params.readParameterDetails();
		Params.userID = logon.getUserID();
		UI.onEdt(() -> { Params.navigation.createMenuBar(); Params.frame.setJMenuBar(Params.navigation.getMenuBar()); });
		assertTrue(UI.menuItem("Events", "Events").isEnabled());
		assertTrue(UI.menuItem("Setup", "Venue types").isEnabled());
		// Items not granted to the user's type are disabled.
		assertFalse(UI.menuItem("Setup", "Occasions").isEnabled());
		assertFalse(UI.menuItem("Venues & Suppliers", "Venues").isEnabled());

		// giving up the logon
		Logon giveUp = UI.onEdt(() -> new Logon(Params.frame));
		UI.later(() -> result[0] = giveUp.logonUser());
		UI.click(UI.window("Logon"), "Cancel");
		assertEquals(0, result[0]);
	}

	@Test
	@Order(5)
	void passwordIsChangedOnlyWithTheCurrentOne() throws Exception
	{
		UI.menu("Edit", "Change password");
		Window dialog = UI.window("Change Password");
		password(dialog, "Current password: ", "wrong");
		UI.click(dialog, "Ok");
		assertEquals("The current password is not valid", UI.answer("OK"));
		password(dialog, "Current password: ", "PASSWORD");
		password(dialog, "New password: ", "secret");
		password(dialog, "Confirm password: ", "other");
		UI.click(dialog, "Ok");
		assertEquals("The new password and its confirmation differ", UI.answer("OK"));
		password(dialog, "Confirm password: ", "secret");
		UI.click(dialog, "Ok");
		assertEquals("The password has been changed", UI.answer("OK"));
		String jane = UI.query("select Password from tblUser where UserID = 'JANE'");
		assertEquals(stored("secret", jane), jane);
	}

	@Test
	@Order(6)
	void loggedOnUsersListsAndDeletesSessions() throws Exception
	{
		// A second session row, so the list holds two sessions.
		Params.db_statement.executeUpdate("insert into tblUserActivity (UserID, Logon) values ('BOB', '2026-12-01 09:30:00')");
		Params.db.commit();
		Params.userID = "SYSTEM";
		UI.onEdt(() -> { Params.navigation.createMenuBar(); Params.frame.setJMenuBar(Params.navigation.getMenuBar()); });
		UI.menu("Setup", "Security", "Logged on users");
		JTable sessions = UI.table(Params.frame, "User ID");
		// The session recorded in test 4 and the one inserted above.
		assertEquals(2, (int) UI.onEdt(() -> sessions.getRowCount()));
		UI.onEdt(() ->
		{
			// The row is chosen by its user ID because the display order is not asserted.
			for (int row = 0; row < sessions.getRowCount(); row++)
				if ("BOB".equals(sessions.getValueAt(row, 0)))
					sessions.setRowSelectionInterval(row, row);
		});
		UI.menu("Edit", "Delete record");
		UI.answer("Yes");
		assertEquals("JANE", UI.rows("select UserID from tblUserActivity"));
	}

	@Test
	@Order(7)
	void exitLogsOutClosesTheConnectionsAndDeletesTheTemporaryFiles() throws Exception
	{
		File temporary = File.createTempFile("Orchestrate", ".xls");
		Params.tempFiles.add(temporary);
		Params.userID = "JANE";
		SecurityManager manager = System.getSecurityManager();
		// Allows every permission but turns System.exit into a SecurityException carrying the
		// status, so the test JVM keeps running.
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(Permission permission) {}

			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
		try
		{
			// The test expects UI.onEdt to surface the exit as a RuntimeException whose message
			// contains the status.
			UI.onEdt(() -> Params.navigation.AppExit());
		}
		catch (RuntimeException exit)
		{
			assertTrue(exit.getMessage().contains("exit 0"));
		}
		finally
		{
			// Restored in finally so that later tests run under the previous manager.
			System.setSecurityManager(manager);
		}
		assertTrue(Params.db.isClosed());
		assertFalse(temporary.exists());
		// The exit's logout removed the remaining session row.
		assertNull(UI.query("select UserID from tblUserActivity"));
	}
}
