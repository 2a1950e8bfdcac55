/*
 * Tests the standard letter screen and the merge that replaces a letter's @ fields with event,
 * client, venue and supplier values. The tests run in @Order 1 then 2 on one database. The first
 * builds a letter through the details dialog, inserting merge fields from its Client and Event
 * tabs, then renames, copies, filters and deletes. The second skips the screens entirely: it
 * inserts linked rows through Params.db_statement, commits on Params.db, then calls
 * StandardLetterDetails.getStandardLetterText directly and compares whole merged strings.
 */
package com.welrira.orchestrate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.time.Duration;

import javax.swing.JEditorPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** E13, E14: the standard letters, their merge fields and the merge */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StandardLettersTest
{
	@BeforeAll
	static void start() throws Exception
	{
		AppFixture.createDatabase("standardLettersTest");
		AppFixture.start();
	}

	@AfterAll
	static void closeWindows()
	{
		UI.closeWindows();
	}

	@Test
	@Order(1)
	void lettersAreAddedWithMergeFieldsEditedCopiedFoundAndDeleted() throws Exception
	{
		UI.menu("Setup", "Standard letters");
		JTable letters = UI.table(Params.frame, "Standard Letter");
		// The new database holds no letters, so the later counts of 1 and 2 are rows this test
		// made.
		assertEquals(0, (int) UI.onEdt(() -> letters.getRowCount()));

		UI.menu("Edit", "Add record");
		Window details = UI.window("Standard Letter");
		// Ok with no name must be refused with a message before anything is stored.
		UI.click(details, "Ok");
		assertEquals("Enter a standard letter name", UI.answer("OK"));
		UI.type(details, "Standard letter name: ", "Quotation");
		JEditorPane text = UI.find(details, JEditorPane.class, p -> p.isEditable());
		UI.onEdt(() -> text.setText("<html><body><p>Dear</p></body></html>"));
		// Putting the caret one short of the document's length gives the merge field buttons an
		// insertion point inside the body text.
		UI.onEdt(() -> text.setCaretPosition(text.getDocument().getLength() - 1));
		UI.tab(details, "Client");
		UI.click(details, "Salutation");
		UI.tab(details, "Event");
		UI.click(details, "Ref No");
		UI.click(details, "Ok");
		String stored = UI.query("select LetterText from tblStandardLetter where Name = 'Quotation'");
		// The two fields were inserted one after the other, so they are stored back to back; the
		// stored text doubles as the failure message.
		assertTrue(stored.contains("@ClientSalutation@ReferenceNumber"), stored);
		assertEquals("Quotation", UI.onEdt(() -> letters.getValueAt(0, 0)));

		UI.mouseClick(letters);
		UI.onEdt(() -> letters.setRowSelectionInterval(0, 0));
		// A click count of 2 makes this a double-click on the selected row, which opens the letter
		// again for editing.
		UI.onEdt(() -> letters.dispatchEvent(new java.awt.event.MouseEvent(letters, java.awt.event.MouseEvent.MOUSE_CLICKED,
			System.currentTimeMillis(), 0, 5, 5, 2, false)));
		Window edit = UI.window("Standard Letter");
		UI.type(edit, "Standard letter name: ", "Quotation 2027");
		UI.click(edit, "Copy");
		UI.click(edit, "Ok");
		// Copy stored a copy named after the edited name and Ok stored the rename, so ordered by
		// name the copy comes first.
		assertEquals("Copy of Quotation 2027;Quotation 2027", UI.rows("select Name from tblStandardLetter order by Name"));
		assertEquals(2, (int) UI.onEdt(() -> letters.getRowCount()));

		// The filter text "copy" matches only the copy, so Delete leaves just the renamed letter.
		UI.type(Params.frame, "Name: ", "copy");
		UI.menu("File", "Find");
		assertEquals(1, (int) UI.onEdt(() -> letters.getRowCount()));
		UI.onEdt(() -> letters.setRowSelectionInterval(0, 0));
		UI.menu("Edit", "Delete record");
		UI.answer("Yes");
		assertEquals("Quotation 2027", UI.rows("select Name from tblStandardLetter"));
	}

	@Test
	@Order(2)
	void mergeReplacesTheFieldsWithTheEventClientVenueAndSupplier() throws Exception
	{
		// The rows link one event to a client, an event manager, a venue with directions and an
		// active venue contact, plus a supplier contact; fixed IDs let the merge calls below name
		// them.
		String[] setup = {
			"insert into tblAddress (ID, Line1, Town, Postcode) values (1, '1 High Street', 'Bath', 'BA1 1AA')",
			"insert into tblContact (ID, ContactType, Salutation, Forenames, Surname, AddressID, PhoneNumber1) values (1, 1, 'Mrs', 'Ann', 'Client', 1, '01225 111111')",
			"insert into tblContact (ID, ContactType, Salutation, Forenames, Surname, CompanyOrganisationName) values (2, 3, 'Mr', 'Sam', 'Player', 'Strings Ltd')",
			"insert into tblContact (ID, ContactType, Salutation, Forenames, Surname, JobTitle) values (3, 2, 'Ms', 'Vera', 'Manager', 'Events Manager')",
			"insert into tblVenue (ID, Name, AddressID, Directions) values (1, 'Assembly Rooms', 1, 'Turn left')",
			"insert into tblVenueContact (VenueID, ContactID, Active) values (1, 3, 'T')",
			"insert into tblEventManager (ID, Name) values (1, 'Jane Smith')",
			"insert into tblEvent (ID, ReferenceNumber, EventManagerID, EventDate, NumberOfGuests, VenueID, VenueContactID) values (1, 'EV-0001', 1, '2027-05-21', 120, 1, 3)",
			"insert into tblEventClient (EventID, ClientID) values (1, 1)",
			"insert into tblStandardLetter (ID, Name, LetterText) values (9, 'Merge', '@ReferenceNumber|@EventManager|@EventDate|@NumGuests|@ClientName|@ClientTelephone|@VenueName|@VenueDirections|@ContactForename|@ContactJobTitle|@SupplierCompanyName|@SupplierName')" };
		for (String sql : setup)
			Params.db_statement.executeUpdate(sql);
		Params.db.commit();

		// The letter is 9, followed by IDs of the rows above; in the second call every ID but the
		// supplier's 2 is zero, and only the two supplier fields come out filled, with the other
		// ten left empty between the bars.
		assertEquals("EV-0001|Jane Smith|Friday, 21 May 2027|120|Mrs Ann Client|01225 111111|Assembly Rooms|Turn left|Vera|Events Manager|Strings Ltd|Mr Sam Player",
			StandardLetterDetails.getStandardLetterText(9, 1, 1, 2, 3, 1));
		assertEquals("||||||||||Strings Ltd|Mr Sam Player", StandardLetterDetails.getStandardLetterText(9, 0, 0, 2, 0, 0));

		// a value holding its own field is merged once
		Params.db_statement.executeUpdate("update tblVenue set Directions = 'Follow the @VenueDirections signs'");
		Params.db_statement.executeUpdate("update tblStandardLetter set LetterText = '@VenueDirections' where ID = 9");
		Params.db.commit();
		// The directions text contains its own field name, so replacing it repeatedly would never
		// end; the preemptive timeout ends the test after 10 seconds instead of letting it hang.
		assertEquals("Follow the @VenueDirections signs",
			assertTimeoutPreemptively(Duration.ofSeconds(10), () -> StandardLetterDetails.getStandardLetterText(9, 1, 1, 2, 3, 1)));
	}
}
