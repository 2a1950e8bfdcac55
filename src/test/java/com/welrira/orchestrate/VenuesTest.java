/*
 * Drives the running application through its Venues screen and Venue Details dialog against a
 * database seeded for this class, then checks results in the table, in dialogs and in the database
 * rows. The tests run in their declared order and share state: the venue added by the second is
 * edited around by the third, and the venues left after the third's delete are the ones the fourth
 * emails, writes to and labels. The static table and folder set up once in start() are reused by
 * every test. Each test begins with a cleared filter.
 */
package com.welrira.orchestrate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.welrira.textfields.NumberField;

/** H1–H12: the Venues screen and the Venue Details dialog */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VenuesTest
{
	/**
	 * Per-class database folder; test 4 also reads the Outlook store written under it.
	 */
	static File dir;
	/**
	 * The Venues screen's result table, looked up once by its "Type" header and reused by found()
	 * and row().
	 */
	static JTable venues;

	@BeforeAll
	static void start() throws Exception
	{
		dir = AppFixture.createDatabase("venuesTest");
		// Points the Outlook store inside the test folder, which is where test 4 looks for "Sent
		// Items".
		System.setProperty("orchestrate.outlook.store", new File(dir, "Outlook").getPath());
		Params.outlookApplication = null;
		AppFixture.seed();
		// Adds a second venue (ID 2, 'Pump Room') beside the seeded one, with function room 3
		// (dinner 100, cocktail 150, theatre 120, boardroom 20) and the 'Terrace' outdoor space.
		// It also adds an event on venue 1, which keeps venue 1 from being deleted in test 3.
		String[] setup = {
			"insert into tblVenueType values (2, 'Hall')", "insert into tblOutdoorSpace values (1, 'Garden')", "insert into tblOutdoorSpace values (2, 'Terrace')",
			"insert into tblVenue (ID, Name, VenueTypeID, EmailAddress1) values (2, 'Pump Room', 2, 'info@pump.example')",
			"insert into tblFunctionRoom (ID, Name, CapacityForDinner, CapacityForCocktail, CapacityForTheatre, CapacityForBoardroom) values (3, 'Great Room', 100, 150, 120, 20)",
			"insert into tblVenueFunctionRoom values (2, 3, 1)", "insert into tblVenueOutdoorSpace values (2, 2)",
			"insert into tblEvent (ID, ReferenceNumber, VenueID) values (1, 'EV-1', 1)" };
		for (String sql : setup)
			Params.db_statement.executeUpdate(sql);
		// Commits before the application starts, so the screens see these rows.
		Params.db.commit();
		AppFixture.start();
		UI.menu("Venues & Suppliers", "Venues");
		venues = UI.table(Params.frame, "Type");
	}

	@AfterAll
	static void closeWindows()
	{
		UI.closeWindows();
	}

	@BeforeEach
	void clearFilter()
	{
		// Filters left by one test would otherwise narrow the next test's finds.
		UI.menu("File", "Clear filter");
	}

	/**
	 * Runs Find with the current filter and returns the first column's lines, which the tests
	 * compare as semicolon-joined venue names.
	 */
	static String found()
	{
		UI.menu("File", "Find");
		return UI.firstLines(venues, 1);
	}

	/** Sets the capacity range: 0 dinner, 1 theatre, 2 dinner dance, 3 classroom, 4 cocktail, 5 boardroom */
	static void capacity(int which, String from, String to)
	{
		// The NumberFields are collected on the event thread in the order UI.all yields them, and
		// only showing ones are kept. That is why the index maps to the pairs listed above, for
		// example which 4 sets fields 8 and 9. An empty string leaves that end of the range open.
		UI.onEdt(() ->
		{
			List<NumberField> fields = new ArrayList<>();
			for (Component c : UI.all(Params.frame))
				if (c instanceof NumberField && c.isShowing())
					fields.add((NumberField) c);
			fields.get(2 * which).setText(from);
			fields.get(2 * which + 1).setText(to);
		});
	}

	/**
	 * Refreshes the table with found() first so the index matches the current rows. It then
	 * returns the first row whose column 1 starts with the given prefix, or -1 when none does.
	 */
	static int row(String name)
	{
		found();
		return UI.onEdt(() ->
		{
			for (int row = 0; row < venues.getRowCount(); row++)
				if (String.valueOf(venues.getValueAt(row, 1)).startsWith(name))
					return row;
			return -1;
		});
	}

	@Test
	@Order(1)
	void venuesAreFoundByTypeOutdoorSpaceVenueAndCapacities() throws Exception
	{
		// With no filter both venues are found. Each later check narrows by one criterion and
		// clears the filter before the next.
		assertEquals("Pump Room;Royal Crescent Hotel", found());
		UI.type(Params.frame, "Type:", "Hall");
		assertEquals("Pump Room", found());
		UI.menu("File", "Clear filter");
		UI.type(Params.frame, "Outdoor space:", "Terrace");
		assertEquals("Pump Room", found());
		UI.menu("File", "Clear filter");
		UI.click(Params.frame, "Select a venue");
		UI.choose(UI.window("Venues"), "Royal Crescent");
		assertEquals("Royal Crescent Hotel", found());
		UI.menu("File", "Clear filter");
		// Pump Room's only room seats 100 for dinner, below 150, so only the seeded venue remains.
		capacity(0, "150", "300");
		assertEquals("Royal Crescent Hotel", found());
		UI.menu("File", "Clear filter");
		// An open lower bound with a top of 120 keeps Pump Room (100) as well as the seeded venue.
		capacity(0, "", "120");
		assertEquals("Pump Room;Royal Crescent Hotel", found());
		UI.menu("File", "Clear filter");
		// Cocktail of at least 100 and boardroom of at most 30 keep Pump Room (150 and 20) and
		// exclude the seeded venue.
		capacity(4, "100", "");
		capacity(5, "", "30");
		assertEquals("Pump Room", found());
	}

	@Test
	@Order(2)
	void aVenueIsAddedWithItsAddressContactRoomPhotosAndOutdoorSpaces() throws Exception
	{
		File photo1 = new File(dir, "room1.png");
		File photo2 = new File(dir, "room2.png");
		ImageIO.write(new java.awt.image.BufferedImage(320, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo1);
		ImageIO.write(new java.awt.image.BufferedImage(200, 300, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo2);

		UI.menu("Edit", "Add record");
		Window details = UI.window("Venue Details");
		// Pressing Ok with no name must be refused with a message before anything is saved.
		UI.click(details, "Ok");
		assertEquals("Enter a venue name", UI.answer("OK"));
		String[][] fields = { { "Name:", "Assembly Rooms" }, { "Type:", "Hotel" }, { "Address:", "Bennett Street" }, { "Town:", "Bath" },
			{ "Postcode:", "BA1 2QH" }, { "Country:", "United Kingdom" }, { "Telephone:", "01225 477789" }, { "Email:", "events@assembly.example" },
			{ "Website:", "http://www.assembly.example" } };
		for (String[] field : fields)
			UI.type(details, field[0], field[1]);
		UI.click(details, "View the web site");
		UI.sleep(1000);
		// handed to the desktop's browser as a whole address, unless this machine's desktop has none
		String browsed = UI.messageShowing();
		assertTrue(browsed == null || browsed.contains("BROWSE") || browsed.contains("http://www.assembly.example"), browsed);

		UI.tab(details, "Contacts");
		JTable contacts = UI.find(details, JTable.class, t -> true);
		// The table's third parent holds the scroll pane, so the click is scoped to the "Add
		// record" button beside this table and not one on another tab.
		UI.click(contacts.getParent().getParent().getParent(), "Add record");
		Window contact = UI.window("Contact Details");
		UI.type(contact, "Salutation:", "Mr");
		UI.type(contact, "Forenames:", "Tom");
		UI.type(contact, "Surname:", "Banqueting");
		UI.type(contact, "Email:", "tom@assembly.example");
		UI.click(contact, "Ok");
		UI.sleep(500);
		assertEquals("Mr Tom Banqueting", UI.column(contacts, 0));

		UI.tab(details, "Function Rooms");
		JTable rooms = UI.find(details, JTable.class, t -> true);
		UI.click(rooms.getParent().getParent().getParent(), "Add record");
		Window room = UI.window("Function Room Details");
		UI.type(room, "Name:", "Ballroom East");
		UI.onEdt(() -> ((NumberField) UI.field(room, "Capacity for dinner:")).setNumber(250));
		UI.tab(room, "Photos");
		UI.click(room, "Add photo(s)");
		Window chooser = UI.window("Choose A Photograph");
		javax.swing.JFileChooser files = UI.find(chooser, javax.swing.JFileChooser.class, c -> true);
		// Both photos are chosen at once, and the label then shows the last one as "Photo 2 of 2".
		UI.onEdt(() -> files.setSelectedFiles(new File[] { photo1, photo2 }));
		UI.click(chooser, "Ok");
		JLabel photos = UI.find(room, JLabel.class, l -> l.getText() != null && l.getText().startsWith("Photo "));
		UI.sleep(500);
		assertEquals("Photo 2 of 2", UI.onEdt(() -> photos.getText()));
		UI.click(room, "Previous photo");
		UI.sleep(300);
		assertEquals("Photo 1 of 2", UI.onEdt(() -> photos.getText()));
		JSlider size = UI.find(room, JSlider.class, s -> true);
		// Halving the slider and rotating the first photo exercise those controls; only the photo
		// count is asserted afterwards.
		UI.onEdt(() -> size.setValue(size.getValue() / 2));
		UI.click(room, "Rotate clockwise");
		// Next moves back to the second photo, so Delete removes room2 and leaves photo1 as the
		// one stored.
		UI.click(room, "Next photo");
		UI.click(room, "Delete photo");
		UI.sleep(300);
		assertEquals("Photo 1 of 1", UI.onEdt(() -> photos.getText()));
		UI.click(room, "Ok");
		UI.sleep(500);

		UI.tab(details, "Outdoor Spaces");
		JTable spaces = UI.find(details, JTable.class, t -> true);
		UI.click(spaces.getParent().getParent().getParent(), "Add record");
		Window picker = UI.window("Outdoor Spaces");
		JList list = UI.find(picker, JList.class, l -> true);
		// Indices 0 and 1 select both outdoor spaces, saved as IDs 1 and 2 below.
		UI.onEdt(() -> list.setSelectedIndices(new int[] { 0, 1 }));
		UI.click(picker, "Ok");
		UI.click(details, "Ok");
		UI.sleep(500);

		// Type "Hotel" is expected to be saved as VenueTypeID 1, and the address fields go to
		// tblAddress through AddressID.
		assertEquals("Assembly Rooms,1,Bennett Street,Bath,BA1 2QH,United Kingdom,01225 477789,events@assembly.example,http://www.assembly.example",
			UI.rows("select v.Name, v.VenueTypeID, a.Line1, a.Town, a.Postcode, a.Country, v.PhoneNumber1, v.EmailAddress1, v.WebsiteURL"
				+ " from tblVenue v, tblAddress a where a.ID = v.AddressID and v.Name = 'Assembly Rooms'"));
		String venueID = UI.query("select ID from tblVenue where Name = 'Assembly Rooms'");
		assertEquals("Banqueting", UI.rows("select c.Surname from tblVenueContact vc, tblContact c where c.ID = vc.ContactID and vc.VenueID = " + venueID));
		assertEquals("Ballroom East,250," + photo1.getPath(), UI.rows("select f.Name, f.CapacityForDinner, p.Photograph from tblVenueFunctionRoom vf, tblFunctionRoom f,"
			+ " tblFunctionRoomPhoto p where f.ID = vf.FunctionRoomID and p.FunctionRoomID = f.ID and vf.VenueID = " + venueID));
		assertEquals("1;2", UI.rows("select OutdoorSpaceID from tblVenueOutdoorSpace where VenueID = " + venueID + " order by 1"));
		assertTrue(found().contains("Assembly Rooms"));
	}

	@Test
	@Order(3)
	void aVenueIsEditedAndOnlyOneOnNoEventDeleted() throws Exception
	{
		// The phone number is edited by opening the row with a double-click and checked in the
		// database row with ID 2.
		UI.doubleClick(venues, row("Pump Room"));
		Window details = UI.window("Venue Details");
		UI.type(details, "Telephone:", "01225 444477");
		UI.click(details, "Ok");
		UI.sleep(500);
		assertEquals("01225 444477", UI.query("select PhoneNumber1 from tblVenue where ID = 2"));

		int royal = row("Royal Crescent");
		UI.onEdt(() -> venues.setRowSelectionInterval(royal, royal));
		UI.menu("Edit", "Delete record");
		UI.answer("Yes");
		// The seeded venue has event EV-1, so the delete is refused after confirmation and its row
		// stays.
		assertEquals("Venue 'Royal Crescent Hotel' has been assigned to one or more event", UI.answer("OK"));
		assertEquals("1", UI.query("select count(*) from tblVenue where ID = 1"));
		int pump = row("Pump Room");
		UI.onEdt(() -> venues.setRowSelectionInterval(pump, pump));
		UI.menu("Edit", "Delete record");
		UI.answer("Yes");
		UI.sleep(500);
		// Deleting Pump Room must also remove its function-room and outdoor-space links; all three
		// counts must be zero.
		assertEquals("0;0;0", UI.rows("select count(*) from tblVenue where ID = 2 union all select count(*) from tblVenueFunctionRoom where VenueID = 2"
			+ " union all select count(*) from tblVenueOutdoorSpace where VenueID = 2"));
	}

	@Test
	@Order(4)
	void theSelectedVenuesAreEmailedWrittenToAndLabelled() throws Exception
	{
		// After test 3 the table holds the seeded venue and Assembly Rooms, and all its rows are
		// selected.
		found();
		UI.onEdt(() -> venues.setRowSelectionInterval(0, venues.getRowCount() - 1));
		UI.click(Params.frame, "Email the selected venues");
		Window mailshot = UI.window("Send An Email To The Venues");
		UI.type(mailshot, "Email subject:", "Wedding fair");
		UI.onEdt(() -> UI.find(mailshot, JEditorPane.class, p -> true).setText("<html><body>Please send your 2027 rates.</body></html>"));
		UI.click(mailshot, "Ok");
		assertEquals("The emails have been sent", UI.answer("OK"));
		String mails = "";
		// Every file in the Outlook "Sent Items" folder is joined into one string so both
		// recipients and the body can be found.
		for (File mail : new File(dir, "Outlook/Sent Items").listFiles())
			mails += new String(Files.readAllBytes(mail.toPath()));
		assertTrue(mails.contains("To=info@crescent.example") && mails.contains("To=events@assembly.example") && mails.contains("2027 rates"), mails);
		UI.click(mailshot, "Cancel");

		// The set of PDFs is taken before each print, so UI.printed is given what existed
		// beforehand.
		Set<String> before = UI.pdfs();
		UI.click(Params.frame, "Write a letter to the selected venues");
		Window letters = UI.window("Send A Letter To The Venues");
		UI.onEdt(() -> UI.find(letters, JEditorPane.class, p -> true).setText("<html><body>Dear colleague</body></html>"));
		UI.click(letters, "Ok");
		assertEquals("The letters have been sent to the printer", UI.answer("OK"));
		// Splitting on the greeting yields one more piece than there are occurrences, so 3 pieces
		// means 2 letters, one per selected venue.
		assertEquals(2, UI.printed(before, 2).split("Dear colleague").length - 1);
		UI.click(letters, "Cancel");

		before = UI.pdfs();
		UI.click(Params.frame, "Print address labels for the selected venues");
		Window labels = UI.window("Address Labels");
		// The label-type combo is the one whose first item matches this string; its first item is
		// then selected.
		JComboBox type = UI.find(labels, JComboBox.class, c -> c.getItemCount() > 0 && "L7160".equals(c.getItemAt(0)));
		UI.onEdt(() -> type.setSelectedIndex(0));
		UI.click(labels, "Print");
		assertEquals("Labels have been printed", UI.answer("OK"));
		String printed = UI.printed(before, 1);
		assertTrue(printed.contains("Assembly Rooms") && printed.contains("Royal Crescent Hotel") && printed.contains("BA1 2QH"), printed);
	}
}
