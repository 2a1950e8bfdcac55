/*
 * Runs each Setup reference list through one parameterized case: rows are added, saved, reopened,
 * renamed and deleted, and deleting a row another table refers to must be refused. Cases run in
 * CSV order against one database. The Order 2 paging test relies on the Alpha and Bravo Two rows
 * left by the Styles case.
 */
package com.welrira.orchestrate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** E1 - E12: the reference lists of the Setup menu */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ReferenceListsTest
{
	@BeforeAll
	static void start() throws Exception
	{
		AppFixture.createDatabase("referenceListsTest");
		AppFixture.start();
	}

	@AfterAll
	static void closeWindows()
	{
		UI.closeWindows();
	}

	private static void edit(JTable table, int row, String value)
	{
		UI.onEdt(() ->
		{
			// An open cell editor is stopped first, because stopping it later would write its own
			// value over the one set here.
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			table.setValueAt(value, row, 0);
		});
	}

	/**
	 * The columns are the menu item, the list's column header, the table, SQL that makes a row
	 * refer to the ID put in place of '?', and the word that ends the refusal message. The
	 * referencing IDs 901 to 912 differ, so the cases cannot clash.
	 */
	@ParameterizedTest(name = "{0}")
	@Order(1)
	@CsvSource(delimiter = '|', value = {
		"Event managers|Event Manager|tblEventManager|insert into tblEvent (ID, ReferenceNumber, EventManagerID) values (901, 'E1', ?)|event",
		"Event status|Event Status|tblEventStatus|insert into tblEvent (ID, ReferenceNumber, EventStatusID) values (902, 'E2', ?)|event",
		"Occasions|Occasion|tblOccasion|insert into tblEvent (ID, ReferenceNumber, OccasionID) values (903, 'E3', ?)|event",
		"Styles|Style|tblStyle|insert into tblEvent (ID, ReferenceNumber, StyleID) values (904, 'E4', ?)|event",
		"Dress codes|Dress Code|tblDressCode|insert into tblEvent (ID, ReferenceNumber, DressCodeID) values (905, 'E5', ?)|event",
		"Budgets|Budget|tblBudget|insert into tblEvent (ID, ReferenceNumber, BudgetID) values (906, 'E6', ?)|event",
		"Commission entities|Commission Entity|tblCommissionEntity|insert into tblEvent (ID, ReferenceNumber, CommissionEntityID) values (907, 'E7', ?)|event",
		"Venue types|Venue Type|tblVenueType|insert into tblVenue (ID, Name, VenueTypeID) values (908, 'Hall', ?)|venue",
		"Room usages|Room Usage|tblRoomUsage|insert into tblVenueFunctionRoom (VenueID, FunctionRoomID, RoomUsageID) values (909, 1, ?)|venue function room",
		"Outdoor spaces|Outdoor Space|tblOutdoorSpace|insert into tblVenueOutdoorSpace (VenueID, OutdoorSpaceID) values (910, ?)|venues",
		"Supplier categories|Supplier Category|tblContactCategory|insert into tblContactCategories (ContactID, ContactCategoryID) values (911, ?)|supplier",
		"Supplier quote status|Supplier Quote Status|tblSupplierQuoteStatus|insert into tblEventSupplier (EventID, ID, SupplierQuoteStatusID) values (912, 1, ?)|event supplier" })
	void rowsAreAddedEditedFoundAgainAndDeletedUnlessInUse(String menuItem, String column, String table, String useSql, String user) throws Exception
	{
		UI.menu("Setup", menuItem);
		JTable list = UI.table(Params.frame, column);
		for (String name : new String[] { "Alpha", "Bravo", "Charlie" })
		{
			// The added row ends up selected, so the selected row is the one given the name.
			UI.onEdt(() -> Params.navigation.actionAdd());
			edit(list, UI.onEdt(() -> list.getSelectedRow()), name);
		}
		UI.menu("File", "Save");

		// Closing and reopening reads the rows back from the database rather than from the screen.
		UI.menu("File", "Close");
		UI.menu("Setup", menuItem);
		assertEquals("Alpha;Bravo;Charlie", UI.onEdt(() -> list.getValueAt(0, 0) + ";" + list.getValueAt(1, 0) + ";" + list.getValueAt(2, 0)));
		edit(list, 1, "Bravo Two");
		UI.menu("File", "Save");
		assertEquals("Alpha;Bravo Two;Charlie", UI.rows("select Name from " + table + " order by Name"));

		String alpha = UI.query("select ID from " + table + " where Name = 'Alpha'");
		// A row now refers to Alpha, so deleting it is confirmed with Yes and then refused, naming
		// the kind of record using it.
		Params.db_statement.executeUpdate(useSql.replace("?", alpha));
		Params.db.commit();
		UI.onEdt(() -> list.setRowSelectionInterval(0, 0));
		UI.menu("Edit", "Delete record");
		UI.answer("Yes");
		String refusal = UI.answer("OK");
		assertTrue(refusal.endsWith("'Alpha' has been assigned to one or more " + user), refusal);

		// Charlie, row 2, is used by nothing, so it is deleted once confirmed.
		UI.onEdt(() -> list.setRowSelectionInterval(2, 2));
		UI.menu("Edit", "Delete record");
		UI.answer("Yes");
		assertEquals("Alpha;Bravo Two", UI.rows("select Name from " + table + " order by Name"));
	}

	/** after the Styles case above: Alpha and Bravo Two stand first */
	@Test
	@Order(2)
	void pagingSkipsNoRowAfterADeleteAndEndsOnAFullLastPage() throws Exception
	{
		// Style names are zero-padded so they sort in number order: Alpha, Bravo Two, then Style
		// 01 to Style 60, with IDs 1001 to 1060.
		for (int i = 1; i <= 60; i++)
			Params.db_statement.executeUpdate("insert into tblStyle values (" + (1000 + i) + ", 'Style " + (i < 10 ? "0" : "") + i + "')");
		Params.db.commit();
		UI.menu("Setup", "Styles");
		JTable list = UI.table(Params.frame, "Style");
		// Row 2 is Style 01. The first group of 50 rows ended at Style 48, so after this delete
		// the next group must start at Style 49, skipping none.
		UI.onEdt(() -> list.setRowSelectionInterval(2, 2));
		UI.menu("Edit", "Delete record");
		UI.answer("Yes");
		UI.menu("File", "Save");
		UI.click(Params.frame, "Next group of records");
		assertEquals("Style 49", UI.onEdt(() -> list.getValueAt(0, 0)));

		// Keeping Style 02 to Style 49 leaves 48 styles plus Alpha and Bravo Two, exactly 50 rows.
		// Reopening therefore shows one full group, and the next-group button must be disabled.
		Params.db_statement.executeUpdate("delete from tblStyle where ID > 1049");
		Params.db.commit();
		UI.menu("File", "Close");
		UI.menu("Setup", "Styles");
		assertFalse(UI.onEdt(() -> UI.find(Params.frame, javax.swing.JButton.class, b -> "Next group of records".equals(b.getToolTipText())).isEnabled()));
		UI.menu("File", "Close");
	}
}
