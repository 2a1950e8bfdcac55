/*
 * Checks the Events list screen against sixty generated events, using their arithmetic pattern to
 * predict exactly which references each filter returns. The tests run in order against shared
 * state: the events table field, the rows deleted in test 3, and mails written under the test
 * folder. The filter is cleared before each test, and found() runs Find and counts the rows. Later
 * tests cover opening and adding an event, deleting several events with their clients and
 * contracts, emailing a merged standard letter to the listed events' clients, and printing letters
 * and address labels.
 */
package com.welrira.orchestrate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.welrira.textfields.DateField;

/** F1–F7: the Events screen: its filters and paging, open, add and delete, and the clients' mailshots and labels */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EventsTest
{
	static File dir;
	/**
	 * The event list grid, looked up again after Close in test 2 for the tests that follow.
	 */
	static JTable events;

	@BeforeAll
	static void start() throws Exception
	{
		dir = AppFixture.createDatabase("eventsTest");
		System.setProperty("orchestrate.outlook.store", new File(dir, "Outlook").getPath());
		Params.outlookApplication = null;
		String[] setup = {
			"insert into tblEventManager (ID, Name) values (1, 'Jane Smith')",
			"insert into tblEventManager (ID, Name) values (2, 'Bob Jones')",
			"insert into tblEventStatus (ID, Name) values (1, 'Enquiry')",
			"insert into tblEventStatus (ID, Name) values (2, 'Confirmed')",
			"insert into tblAddress (ID, Line1, Town, Postcode) values (1, '9 Rose Street', 'Wells', 'BA5 1AA')",
			"insert into tblContact (ID, ContactType, Salutation, Forenames, Surname, AddressID, EmailAddress1) values (1, 1, 'Mrs', 'Ann', 'Client', 1, 'ann@client.example')",
			"insert into tblContact (ID, ContactType, Salutation, Forenames, Surname, EmailAddress1) values (2, 1, 'Mr', 'Dan', 'Other', 'dan@other.example')",
			"insert into tblVenue (ID, Name) values (1, 'Royal Crescent Hotel')",
			"insert into tblStandardLetter (ID, Name, LetterText) values (1, 'Booking', '<html><body><p>Dear @ClientSalutation, your event @ReferenceNumber is booked.</p></body></html>')",
			"insert into tblAddressLabel (ID, Name, NumberOfRows, NumberOfColumns, TopMargin, BottomMargin, LeftMargin, RightMargin, LabelHeight, LabelWidth, LabelHorizontalSpacing, LabelVerticalSpacing) values (1, 'L7160', 7, 3, 1.5, 1.5, 0.7, 0.7, 3.81, 6.35, 6.6, 3.81)" };
		for (String sql : setup)
			Params.db_statement.executeUpdate(sql);
		// 60 events: every other one Bob's, every third confirmed and at the hotel, every fifth Ann's, every seventh with a contract overdue
		for (int i = 0; i < 60; i++)
		{
			// Event i gets ID 100+i and reference EV-(200+i). Its manager is Bob for odd i, and it
			// is confirmed and at the hotel when i%3 is 0. For example, i=12 gives ID 112 and
			// EV-212, dated 2027-01-13 with an enquiry on 2026-03-15, for Jane, confirmed and at
			// the hotel.
			Params.db_statement.executeUpdate("insert into tblEvent (ID, ReferenceNumber, EventDate, DateOfEnquiry, EventManagerID, EventStatusID, VenueID) values ("
				+ (100 + i) + ", 'EV-" + (200 + i) + "', '2027-" + String.format("%02d-%02d", 1 + i % 12, 1 + i % 28) + "', '2026-"
				+ String.format("%02d", 1 + i % 10) + "-15', " + (1 + i % 2) + ", " + (i % 3 == 0 ? 2 : 1) + ", " + (i % 3 == 0 ? 1 : 0) + ")");
			// Ann is a client of i = 0, 5, …, 55, twelve events.
			if (i % 5 == 0)
				Params.db_statement.executeUpdate("insert into tblEventClient (EventID, ClientID) values (" + (100 + i) + ", 1)");
			// Contracts go on i = 0, 7, …, 56, nine events, each with follow-up date 2026-11-08.
			if (i % 7 == 0)
				Params.db_statement.executeUpdate("insert into tblEventContract (EventID, ID, ContactID, ContactHistoryID, ContractType, SentDate, FollowUpDate) values ("
					+ (100 + i) + ", 1, 1, 0, 1, '2026-11-01', '2026-11-08')");
		}
		// EV-201 also gets Dan, the only client of an odd event.
		Params.db_statement.executeUpdate("insert into tblEventClient (EventID, ClientID) values (101, 2)");
		Params.db.commit();
		AppFixture.start();
		UI.menu("Events", "Events");
		events = UI.table(Params.frame, "Ref No.");
	}

	@AfterAll
	static void closeWindows()
	{
		UI.closeWindows();
	}

	@BeforeEach
	void clearFilter()
	{
		UI.menu("File", "Clear filter");
	}

	/**
	 * Runs Find with the current filter and returns the number of rows listed.
	 */
	int found()
	{
		UI.menu("File", "Find");
		return UI.onEdt(() -> events.getRowCount());
	}

	/**
	 * Sets the first four date fields in component order, taken as event from and to, then enquiry
	 * from and to; an empty string is passed as is.
	 */
	void dates(String eventFrom, String eventTo, String enquiryFrom, String enquiryTo)
	{
		UI.onEdt(() ->
		{
			List<DateField> fields = new java.util.ArrayList<>();
			for (java.awt.Component c : UI.all(Params.frame))
				if (c instanceof DateField)
					fields.add((DateField) c);
			String[] values = { eventFrom, eventTo, enquiryFrom, enquiryTo };
			for (int i = 0; i < 4; i++)
				try { fields.get(i).setDate(values[i]); } catch (Exception e) { throw new RuntimeException(e); }
		});
	}

	@Test
	@Order(1)
	void eventsAreFoundByEachFilterAndPagedPastFifty() throws Exception
	{
		// Only 50 of the 60 events are listed at once; the next group holds the remaining ten,
		// EV-250 to EV-259.
		assertEquals(50, found());
		UI.click(Params.frame, "Next group of records");
		UI.sleep(500);
		assertEquals("EV-250;EV-251;EV-252;EV-253;EV-254;EV-255;EV-256;EV-257;EV-258;EV-259", UI.column(events, 0));
		UI.click(Params.frame, "Previous group of records");
		UI.sleep(500);
		assertEquals(50, (int) UI.onEdt(() -> events.getRowCount()));

		UI.type(Params.frame, "Reference number:", "EV-21");
		// The prefix EV-21 matches EV-210 to EV-219.
		assertEquals(10, found());
		UI.menu("File", "Clear filter");
		UI.type(Params.frame, "Event manager:", "Bob Jones");
		UI.type(Params.frame, "Status:", "Confirmed");
		found();
		// Bob needs odd i and confirmed needs i%3 = 0, so i%6 = 3: i = 3, 9, …, 57.
		assertEquals("EV-203;EV-209;EV-215;EV-221;EV-227;EV-233;EV-239;EV-245;EV-251;EV-257", UI.column(events, 0));
		UI.menu("File", "Clear filter");
		UI.click(Params.frame, "Select a client");
		UI.choose(UI.window("Clients"), "Ann");
		assertEquals(12, found());
		UI.menu("File", "Clear filter");
		UI.click(Params.frame, "Select a venue");
		UI.choose(UI.window("Venues"), "Royal Crescent");
		dates("01-Jan-2027", "31-Jan-2027", "", "");
		found();
		// The hotel with January needs i%3 = 0 and i%12 = 0: i = 0, 12, 24, 36, 48.
		assertEquals("EV-200;EV-212;EV-224;EV-236;EV-248", UI.column(events, 0));
		UI.menu("File", "Clear filter");
		dates("", "", "01-Mar-2026", "31-Mar-2026");
		found();
		// A March enquiry needs 1+i%10 = 3, so i%10 = 2: i = 2, 12, …, 52.
		assertEquals("EV-202;EV-212;EV-222;EV-232;EV-242;EV-252", UI.column(events, 0));
		UI.menu("File", "Clear filter");
		JCheckBox overdue = UI.find(Params.frame, JCheckBox.class, c -> c.getText().contains("follow up"));
		UI.onEdt(() -> overdue.setSelected(true));
		found();
		// Every event with a contract is listed, since all share the follow-up date 2026-11-08.
		assertEquals("EV-200;EV-207;EV-214;EV-221;EV-228;EV-235;EV-242;EV-249;EV-256", UI.column(events, 0));
	}

	@Test
	@Order(2)
	void eventsAreOpenedAndTheAddedOnesListedAfterClose() throws Exception
	{
		UI.type(Params.frame, "Reference number:", "EV-205");
		found();
		UI.doubleClick(events, 0);
		assertEquals("EV-205", UI.onEdt(() -> ((javax.swing.text.JTextComponent) UI.field(Params.frame, "Reference:")).getText()));
		UI.menu("Edit", "Add record");
		UI.type(Params.frame, "Reference:", "EV-NEW");
		UI.type(Params.frame, "Manager:", "Jane Smith");
		UI.type(Params.frame, "Status:", "Enquiry");
		UI.menu("File", "Save");
		UI.menu("File", "Close");
		// The list is looked up again after Close, and the later tests use this new reference.
		events = UI.table(Params.frame, "Ref No.");
		assertTrue(UI.column(events, 0).contains("EV-NEW"), UI.column(events, 0));
		assertEquals("1", UI.query("select count(*) from tblEvent where ReferenceNumber = 'EV-NEW'"));
	}

	@Test
	@Order(3)
	void deletedEventsTakeTheirClientsAndContractsWithThem() throws Exception
	{
		UI.type(Params.frame, "Reference number:", "EV-23");
		found();
		// Rows 0 to 5 are EV-230 to EV-235, IDs 130 to 135; answering No leaves all ten EV-23
		// events.
		UI.onEdt(() -> events.setRowSelectionInterval(0, 5));
		UI.menu("Edit", "Delete record");
		assertEquals("Delete the selected record(s)", UI.answer("No"));
		assertEquals("10", UI.query("select count(*) from tblEvent where ReferenceNumber like 'EV-23%'"));
		UI.onEdt(() -> events.setRowSelectionInterval(0, 5));
		UI.menu("Edit", "Delete record");
		UI.answer("Yes");
		UI.sleep(500);
		assertEquals("EV-236;EV-237;EV-238;EV-239", UI.column(events, 0));
		assertEquals("EV-236;EV-237;EV-238;EV-239", UI.rows("select ReferenceNumber from tblEvent where ReferenceNumber like 'EV-23%' order by 1"));
		// Those IDs included Ann's rows for i = 30 and 35 and the contract for i = 35, and all are
		// gone.
		assertEquals("0;0", UI.rows("select count(*) from tblEventClient where EventID between 130 and 135 union all select count(*) from tblEventContract where EventID between 130 and 135"));
	}

	@Test
	@Order(4)
	void theListedEventsClientsAreEmailedWithTheMergedLetterEvenWhenSortedByDate() throws Exception
	{
		// EV-20 lists EV-200 to EV-209, whose clients are Ann for EV-200 and EV-205 and Dan for
		// EV-201, giving three emails.
		UI.type(Params.frame, "Reference number:", "EV-20");
		found();
		// A click at column 2's header sorts the list by date before the mailshot, which must
		// still merge each client with their own event.
		UI.onEdt(() -> events.getTableHeader().dispatchEvent(new java.awt.event.MouseEvent(events.getTableHeader(),
			java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, events.getTableHeader().getHeaderRect(2).x + 5, 5, 1, false)));
		UI.sleep(500);
		UI.click(Params.frame, "Email the clients/contacts");
		java.awt.Window mailshot = UI.window("Send An Email To The Clients");
		UI.type(mailshot, "Standard letter:", "Booking");
		UI.type(mailshot, "Email subject:", "Your booking");
		UI.click(mailshot, "Ok");
		assertEquals("The emails have been sent", UI.answer("OK"));
		// Only .mail files in Sent Items are counted.
		File[] sent = new File(dir, "Outlook/Sent Items").listFiles((d, name) -> name.endsWith(".mail"));
		assertEquals(3, sent.length);
		String mails = "";
		for (File mail : sent)
			mails += new String(Files.readAllBytes(mail.toPath()));
		assertTrue(mails.contains("To=dan@other.example") && mails.contains("Dear Mr Other, your event EV-201 is booked.")
			&& mails.contains("Dear Mrs Client, your event EV-205 is booked.") && mails.contains("Subject=Your booking"), mails);
		assertEquals("1,100,Booking email sent to Mrs Ann Client;1,105,Booking email sent to Mrs Ann Client;2,101,Booking email sent to Mr Dan Other",
			UI.rows("select ContactID, EventID, ContactNotes from tblContactHistory order by ContactID, EventID"));
	}

	@Test
	@Order(5)
	void lettersArePrintedToTheIncludedClientsAndLabelsToAll() throws Exception
	{
		// EV-21 lists Ann's events EV-210 and EV-215, so the contact grid has two rows; unticking
		// the second leaves a single letter.
		UI.type(Params.frame, "Reference number:", "EV-21");
		found();
		Set<String> before = UI.pdfs();
		UI.click(Params.frame, "Write a letter to the clients/contacts");
		java.awt.Window mailshot = UI.window("Send A Letter To The Clients");
		JTable contacts = UI.find(mailshot, JTable.class, t -> t.getRowCount() == 2);
		UI.onEdt(() -> contacts.setValueAt(Boolean.FALSE, 1, 0));
		UI.type(mailshot, "Standard letter:", "Booking");
		UI.click(mailshot, "Ok");
		assertEquals("The letters have been sent to the printer", UI.answer("OK"));
		String letter = UI.printed(before, 1);
		assertTrue(letter.contains("Dear Mrs Client, your event EV") && letter.contains(" is booked."), letter);
		// Only the one letter sent gets a history row with a letter ID.
		assertEquals("Booking letter sent to Mrs Ann Client", UI.rows("select ContactNotes from tblContactHistory where LetterID > 0"));

		before = UI.pdfs();
		UI.click(Params.frame, "Print address labels for all selected clients/contacts");
		java.awt.Window labels = UI.window("Address Labels");
		JComboBox type = UI.find(labels, JComboBox.class, c -> c.getItemCount() > 0 && "L7160".equals(c.getItemAt(0)));
		UI.onEdt(() -> type.setSelectedIndex(0));
		UI.click(labels, "Print");
		assertEquals("Labels have been printed", UI.answer("OK"));
		String printed = UI.printed(before, 1);
		// The labels are for all listed clients, ticked or not, so Ann's name appears more than
		// once.
		assertTrue(printed.indexOf("Mrs Ann Client") != printed.lastIndexOf("Mrs Ann Client") && printed.contains("9 Rose Street"), printed);
	}
}
