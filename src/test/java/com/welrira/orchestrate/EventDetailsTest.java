/*
 * Walks one new event, EV-100, through the Event Details screen, with tests run in a fixed order
 * because each builds on the rows and the open screen left by the one before. The event is created
 * and reloaded, then given a client, venue, contact and function rooms. Next come emails, a letter
 * and labels for the venue contact, and suppliers whose items are priced and filtered by quote
 * status. The test also covers a supplier email with an attachment and a contract, and the Excel
 * export into a related files folder. After that it adds and emails a contract, lists the related
 * files after a restart, and finally deletes the event. Emails and attachments are written under
 * the test folder, which the assertions then read back.
 */
package com.welrira.orchestrate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.DateField;
import com.welrira.textfields.DateTimeField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.MultiLineCellEditor;

/** G1–G14: the Event Details screen, from the Events screen */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EventDetailsTest
{
	/**
	 * Test folder holding the database, the mail store, the attachments and the files the tests
	 * create.
	 */
	static File dir;

	@BeforeAll
	static void start() throws Exception
	{
		dir = AppFixture.createDatabase("eventDetailsTest");
		// Sent mails are written under dir/Outlook; the email tests read them from its Sent Items
		// folder.
		System.setProperty("orchestrate.outlook.store", new File(dir, "Outlook").getPath());
		Params.outlookApplication = null;
		// Test 5 reads an attachment back from here, under a subfolder named by the email's ID.
		Params.attachmentDirectory = new File(dir, "Email Attachments").getPath();
		AppFixture.seed();
		AppFixture.start();
		// Every test starts from the Events screen opened here once.
		UI.menu("Events", "Events");
	}

	@AfterAll
	static void closeWindows()
	{
		UI.closeWindows();
	}

	/**
	 * Reads a labelled field's text on the event thread; the field must be a text component, so
	 * combo boxes are read by the loop in test 1 instead.
	 */
	static String text(Container root, String label)
	{
		return UI.onEdt(() -> ((JTextComponent) UI.field(root, label)).getText());
	}

	/**
	 * Find lists the events and the first row is opened, which is EV-100 while it is the only
	 * event.
	 */
	static void openEvent()
	{
		UI.menu("File", "Find");
		UI.doubleClick(UI.table(Params.frame, "Ref No."), 0);
	}

	/** The message showing, answered, once the program shows it */
	static String message()
	{
		return UI.answer("OK");
	}

	@Test
	@Order(1)
	void everyFieldOfTheEventIsSavedAndShownAgain() throws Exception
	{
		// Saving a new event with no reference is refused with a message, so the reference is
		// required.
		UI.menu("Edit", "Add record");
		UI.menu("File", "Save");
		assertEquals("Enter a reference number", message());
		UI.type(Params.frame, "Reference:", "EV-100");
		// setDate throws a checked exception, which the lambda rethrows unchecked.
		UI.onEdt(() -> { try { ((DateField) UI.field(Params.frame, "Event date:")).setDate("21-May-2027"); } catch (Exception e) { throw new RuntimeException(e); } });
		// Label and value pairs that are typed now and read back after the event is reopened.
		String[][] lookups = { { "Manager:", "Jane Smith" }, { "Status:", "Enquiry" }, { "Occasion:", "Wedding" }, { "Style:", "Formal" },
			{ "Dress code:", "Black tie" }, { "Budget:", "Over 10000" }, { "Commission:", "Agency" }, { "Access:", "14:00" }, { "Set by:", "17:30" }, { "Start:", "19:00" }, { "Finish:", "23:45" } };
		for (String[] lookup : lookups)
			UI.type(Params.frame, lookup[0], lookup[1]);
		// the amount and number fields take what is typed as the user leaves them
		UI.onEdt(() -> ((AmountField) UI.field(Params.frame, "Rate %:")).setAmount(12.5));
		// The value is set directly rather than typed, since these fields take typed text only
		// when the user leaves them.
		UI.onEdt(() -> ((NumberField) UI.field(Params.frame, "Guests:")).setNumber(120));
		UI.tab(Params.frame, "Notes");
		// A tab switch comes before each search for a text area, and the saved row shows No
		// balloons in Notes and the brief in Brief.
		UI.onEdt(() -> UI.find(Params.frame, JTextArea.class, a -> true).setText("No balloons"));
		UI.tab(Params.frame, "Brief");
		UI.onEdt(() -> UI.find(Params.frame, JTextArea.class, a -> true).setText("Reception for 120"));
		UI.menu("File", "Save");
		// Each lookup is stored as ID 1, and the Access 14:00 and Finish 23:45 times are stored as
		// date-times on the event date, e.g. 2027-05-21 14:00:00.0.
		assertEquals("EV-100,2027-05-21,1,1,1,1,1,1,1,12.5,120,2027-05-21 14:00:00.0,2027-05-21 23:45:00.0,No balloons,Reception for 120",
			UI.rows("select ReferenceNumber, EventDate, EventManagerID, EventStatusID, OccasionID, StyleID, DressCodeID, BudgetID, CommissionEntityID,"
				+ " CommissionRate, NumberOfGuests, AccessTime, FinishTime, Notes, Brief from tblEvent"));

		UI.menu("File", "Close");
		assertEquals("EV-100", UI.column(UI.table(Params.frame, "Ref No."), 0));
		openEvent();
		assertEquals("21-May-2027", text(Params.frame, "Event date:"));
		// The rate is shown with two decimals, 12.5 as 12.50.
		assertEquals("12.50", text(Params.frame, "Rate %:"));
		assertEquals("120", text(Params.frame, "Guests:"));
		for (String[] lookup : lookups)
			assertEquals(lookup[1], UI.onEdt(() ->
			{
				Object field = UI.field(Params.frame, lookup[0]);
				// Lookups are shown either as combo boxes, read by selected item, or as text
				// fields.
				return field instanceof JComboBox ? ((JComboBox) field).getSelectedItem() : ((JTextComponent) field).getText();
			}), lookup[0]);
	}

	@Test
	@Order(2)
	void theClientVenueContactAndFunctionRoomsAreBooked() throws Exception
	{
		UI.tab(Params.frame, "Client");
		UI.click(Params.frame, "Select an existing client");
		UI.choose(UI.window("Clients"), "Ann");
		UI.tab(Params.frame, "Venue");
		UI.click(Params.frame, "Select an existing venue");
		UI.choose(UI.window("Venues"), "Royal Crescent");
		// The contact combo is picked out by having exactly two items with the venue's contact
		// second; choosing it fills in the contact's Email field.
		JComboBox contact = UI.find(Params.frame, JComboBox.class, c -> c.getItemCount() == 2 && "Ms Vera Manager".equals(c.getItemAt(1)));
		UI.onEdt(() -> contact.setSelectedIndex(1));
		assertEquals("vera@crescent.example", text(Params.frame, "Email:"));
		UI.tab(Params.frame, "Rooms");
		JTable rooms = UI.table(Params.frame, "Function Room");
		// The table's parents are its viewport, then its scroll pane, then the panel, so the Add
		// record click is limited to the rooms' own controls.
		Container roomsPanel = rooms.getParent().getParent().getParent();
		String[][] bookings = { { "Ballroom", "Dinner" }, { "Library", "Reception" } };
		for (String[] booking : bookings)
		{
			UI.click(roomsPanel, "Add record");
			UI.sleep(500);
			UI.onEdt(() ->
			{
				// The editor opened on the new row is cancelled first so that the values set next
				// are not replaced by an open editor.
				rooms.getCellEditor().cancelCellEditing();
				rooms.setValueAt(booking[0], rooms.getSelectedRow(), 0);
				rooms.setValueAt(booking[1], rooms.getSelectedRow(), 1);
			});
		}
		UI.menu("File", "Save");
		// rows() joins the columns with commas and the rows with semicolons, so "1,1;2,2" below
		// means room 1 used for usage 1 and room 2 for usage 2.
		assertEquals("1,4", UI.rows("select EventID, ClientID from tblEventClient"));
		assertEquals("1,1", UI.rows("select VenueID, VenueContactID from tblEvent"));
		assertEquals("1,1;2,2", UI.rows("select FunctionRoomID, RoomUsageID from tblEventVenueFunctionRoom order by 1"));

		// Renaming the booked room in its details dialog updates the grid at once and
		// tblFunctionRoom on save.
		UI.doubleClick(rooms, 0);
		Window room = UI.window("Function Room Details");
		UI.type(room, "Name:", "Grand Ballroom");
		UI.click(room, "Ok");
		UI.sleep(500);
		assertEquals("Grand Ballroom", UI.onEdt(() -> rooms.getValueAt(0, 0)));
		UI.menu("File", "Save");
		assertEquals("Grand Ballroom", UI.query("select Name from tblFunctionRoom where ID = 1"));
	}

	@Test
	@Order(3)
	void theVenueContactIsEmailedWrittenToAndLabelled() throws Exception
	{
		UI.tab(Params.frame, "Venue");
		UI.tab(Params.frame, "Contact");
		UI.click(Params.frame, "Email the contact");
		Window email = UI.window("Send An Email");
		UI.type(email, "Subject:", "Menu tasting");
		UI.click(email, "Send");
		assertEquals("The email has been sent", message());
		// This is the first email the class sends, so the single file in Sent Items is this one.
		String mail = new String(Files.readAllBytes(new File(dir, "Outlook/Sent Items").listFiles()[0].toPath()));
		assertTrue(mail.contains("To=vera@crescent.example") && mail.contains("Subject=Menu tasting") && mail.contains("Dear Ms Manager"), mail);
		assertEquals("1,1,Email sent to Ms Vera Manager", UI.rows("select ContactID, EventID, ContactNotes from tblContactHistory where EmailID > 0"));

		UI.click(Params.frame, "Write a letter to the contact");
		UI.click(UI.window("Write A Letter"), "Create");
		// Declining the related-folder question leads straight to the save dialog for the letter.
		assertEquals("Do you want to specify a related files folder for the event", UI.answer("No"));
		UI.chooseFile("Save The Letter As", new File(dir, "letter.doc"));
		assertTrue(message().contains("Aspose.Words licence"));
		UI.click(UI.window("Write A Letter"), "Cancel");

		// The PDFs present before printing are recorded, so printed() can pick out the one new
		// file.
		Set<String> before = UI.pdfs();
		UI.click(Params.frame, "Create an address label for the contact");
		Window label = UI.window("Address Label");
		JComboBox type = UI.find(label, JComboBox.class, c -> c.getItemCount() > 0 && "L7160".equals(c.getItemAt(0)));
		UI.onEdt(() -> type.setSelectedIndex(0));
		UI.click(label, "Print");
		assertEquals("Labels have been printed", message());
		String printed = UI.printed(before, 1);
		// Splitting on the name gives one more part than its occurrences, so 21 labels give 22
		// parts.
		assertEquals(21, printed.split("Ms Vera Manager").length - 1, printed);
	}

	/**
	 * Adds a supplier to the open event, with one item row per array: element 0 is the description
	 * and the rest go to grid columns through {0, 2, 3, 5, 7}. For example, {"Travel", "2", "50",
	 * "60"} puts 2 in column 2, 50 in column 3 and 60 in column 5, and an optional fifth value
	 * goes to column 7.
	 */
	static void addSupplier(String supplier, String status, String[]... items)
	{
		UI.click(Params.frame, "Add a supplier");
		Window details = UI.window("Event Supplier Details");
		UI.click(details, "Select an existing supplier");
		UI.choose(UI.window("Suppliers"), supplier);
		UI.type(details, "Status:", status);
		UI.tab(details, "Items");
		// The item grid is the only table in the dialog with more than nine columns.
		JTable table = UI.find(details, JTable.class, t -> t.getColumnCount() > 9);
		for (String[] item : items)
		{
			UI.click(details, "Add item");
			UI.sleep(500);
			UI.onEdt(() ->
			{
				// The description goes through the multi-line editor's text area and is committed
				// by stopping the edit before the other cells are set.
				int row = table.getSelectedRow();
				((JTextArea) ((MultiLineCellEditor) table.getCellEditor()).getComponent()).setText(item[0]);
				table.getCellEditor().stopCellEditing();
				for (int column = 1; column < item.length; column++)
					table.setValueAt(item[column], row, new int[] { 0, 2, 3, 5, 7 }[column]);
			});
		}
		UI.tab(details, "Times");
		// The supplier's start time defaults to the event's 19:00 start set in test 1.
		assertEquals("19:00", UI.onEdt(() -> ((JComboBox) UI.field(details, "Start:")).getSelectedItem()));
		UI.click(details, "Ok");
		UI.sleep(500);
	}

	@Test
	@Order(4)
	void suppliersArePricedWithCommissionAndMarginAndFilteredByQuoteStatus() throws Exception
	{
		UI.tab(Params.frame, "Suppliers");
		// Items without a rate take the event's 12.5%. Travel: 2×50=100 in, 2×60=120 out, 12.5% of
		// 120=15 commission, margin 120−100−15=5. For the quartet, the rate of 10 gives 100
		// commission and 1000−800−100=100 margin.
		addSupplier("Player", "Accepted", new String[] { "String quartet", "1", "800", "1000", "10" }, new String[] { "Travel", "2", "50", "60" });
		addSupplier("Bloom", "Requested", new String[] { "Table flowers", "12", "30", "45" });
		UI.menu("File", "Save");
		// Accepted is stored as status 2 and Requested as 1; the suppliers are 2 for Player and 3
		// for Bloom.
		assertEquals("1,2,2;2,3,1", UI.rows("select ID, SupplierID, SupplierQuoteStatusID from tblEventSupplier order by ID"));
		assertEquals("String quartet,1,800.0,800.0,1000.0,1000.0,10.0,100.0,100.0;Travel,2,50.0,100.0,60.0,120.0,12.5,15.0,5.0;"
			+ "Table flowers,12,30.0,360.0,45.0,540.0,12.5,67.5,112.5",
			UI.rows("select Description, Quantity, UnitPriceIn, TotalPriceIn, UnitPriceOut, TotalPriceOut, CommissionRate, CommissionAmount, Margin"
				+ " from tblEventSupplierItem order by EventSupplierID, ID"));

		// The event's suppliers grid is the only table with the two suppliers' rows.
		JTable suppliers = UI.find(Params.frame, JTable.class, t -> t.getRowCount() == 2);
		UI.type(Params.frame, "Quote status:", "Requested");
		UI.sleep(500);
		assertEquals(1, (int) UI.onEdt(() -> suppliers.getRowCount()));
		UI.type(Params.frame, "Quote status:", "");
		UI.sleep(500);
		assertEquals(2, (int) UI.onEdt(() -> suppliers.getRowCount()));

		// the delete question closed unanswered deletes nothing
		UI.onEdt(() -> suppliers.setRowSelectionInterval(1, 1));
		// messageShowing reads the question without answering it, so the supplier count stays at
		// two.
		UI.click(Params.frame, "Delete the selected supplier(s)");
		UI.sleep(500);
		assertEquals("Delete the selected record(s)", UI.messageShowing());
		UI.sleep(500);
		assertEquals(2, (int) UI.onEdt(() -> suppliers.getRowCount()));
	}

	@Test
	@Order(5)
	void aSupplierIsEmailedWithAnAttachmentAndAContract() throws Exception
	{
		// Also used as the contract file in test 7 and as a related file in test 8.
		File runningOrder = new File(dir, "running order.txt");
		Files.write(runningOrder.toPath(), "19:00 Quartet".getBytes());
		JTable suppliers = UI.find(Params.frame, JTable.class, t -> t.getRowCount() == 2);
		UI.doubleClick(suppliers, 0);
		Window details = UI.window("Event Supplier Details");
		UI.click(details, "Email the supplier");
		Window email = UI.window("Send An Email");
		UI.type(email, "CC:", "cc@orch.example");
		UI.type(email, "Subject:", "Quartet booking");
		UI.type(email, "Contract type:", "Supplier");
		UI.click(email, "Add attachment(s)");
		UI.chooseFile("Choose Attachment", runningOrder);
		UI.click(email, "Send");
		assertEquals("The email has been sent", message());
		UI.sleep(1000);
		// The highest email ID belongs to the email just sent.
		long emailID = Long.parseLong(UI.query("select max(ID) from tblEmail"));
		assertEquals("sam@strings.example,cc@orch.example,Quartet booking,T", UI.rows("select ToList, CCList, Subject, Attachments from tblEmail where ID = " + emailID));
		// The attachment is copied to a subfolder of the attachment directory named by the email's
		// ID.
		assertEquals("19:00 Quartet", new String(Files.readAllBytes(new File(Params.attachmentDirectory, emailID + "/running order.txt").toPath())));
		// The Supplier contract type is stored as 3, against Sam Player, contact 2.
		assertEquals("2,3", UI.rows("select ContactID, ContractType from tblEventContract"));
		assertEquals("Email sent to Mr Sam Player", UI.query("select ContactNotes from tblContactHistory where ContactID = 2"));
		UI.click(details, "Cancel");
	}

	@Test
	@Order(6)
	void theSuppliersAreExportedToExcelWithTheirItems() throws Exception
	{
		// The folder named after the reference is made first so it can be chosen as the related
		// files folder.
		File folder = new File(dir, "EV-100");
		folder.mkdirs();
		UI.click(Params.frame, "Export to Excel");
		assertEquals("Do you want to specify a related files folder for the event", UI.answer("Yes"));
		UI.chooseFile("Choose A Directory", folder);
		UI.chooseFile("Save As", new File(folder, "Enquiry_EV-100.xls"));
		File xls = new File(folder, "Enquiry_EV-100.xls");
		// Waits up to 100 × 100 ms for the file to appear, then a further two seconds.
		for (int i = 0; i < 100 && !xls.exists(); i++)
			UI.sleep(100);
		UI.sleep(2000);
		// then it is opened, which a machine with no spreadsheet program refuses
		UI.onEdt(() ->
		{
			// Any Error window is closed so that it does not block the later steps.
			for (Window w : Window.getWindows())
				if (w.isShowing() && UI.title(w).equals("Error"))
					w.dispose();
		});
		HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(xls)).getSheetAt(0);
		String cells = "";
		// Each non-null cell among the first six of a row is followed by "|"; empty cells add
		// nothing.
		for (int row = 0; row <= sheet.getLastRowNum(); row++)
			if (sheet.getRow(row) != null)
				for (int column = 0; column < 6; column++)
					cells += sheet.getRow(row).getCell(column) == null ? "" : sheet.getRow(row).getCell(column) + "|";
		// The totals are 800 + 100 + 360 = 1,260 in and 1,000 + 120 + 540 = 1,660 out across the
		// three items.
		assertTrue(cells.contains("String quartet|800.00|1,000.00|Mr Sam Player") && cells.contains("Travel|100.00|120.00|")
			&& cells.contains("Table flowers|360.00|540.00|Mrs Flo Bloom") && cells.contains("Total:|1,260.00|1,660.00|"), cells);
		assertEquals(folder.getPath(), UI.query("select RelatedDocumentDirectory from tblEvent"));
	}

	@Test
	@Order(7)
	void contractsAreAddedTrackedAndTheirFileEmailed() throws Exception
	{
		UI.tab(Params.frame, "Contracts");
		UI.click(Params.frame, "Add a contract");
		Window details = UI.window("Contact History Details");
		UI.type(details, "Contact type:", "Venue");
		UI.type(details, "Contact:", "Ms Vera Manager");
		UI.type(details, "Type:", "Letter");
		// The contact date-time is set to the current time.
		UI.onEdt(() -> UI.find(details, DateTimeField.class, f -> true).setDateTime(new java.util.Date()));
		UI.onEdt(() -> UI.find(details, JTextArea.class, a -> true).setText("Venue contract"));
		UI.click(details, "Select a file");
		UI.chooseFile("Choose A File", new File(dir, "running order.txt"));
		UI.click(details, "Ok");
		UI.sleep(500);
		JTable contracts = UI.table(Params.frame, "Action");
		// The new contract's row index is found by its description in column 0.
		int contract = UI.onEdt(() -> java.util.Arrays.asList(UI.column(contracts, 0).split(";")).indexOf("Venue contract"));
		UI.onEdt(() ->
		{
			// Columns 3 to 6 hold the returned date, invoice number, deposit paid and purchase
			// order number, saved as in the row checked below.
			contracts.setValueAt("20-Dec-2026", contract, 3);
			contracts.setValueAt("INV-77", contract, 4);
			contracts.setValueAt("250", contract, 5);
			contracts.setValueAt("PO-9", contract, 6);
		});
		UI.menu("File", "Save");
		// The Venue contract type is stored as 2, against Ms Vera Manager, contact 1.
		assertEquals("1,2,2026-12-20,INV-77,250.0,PO-9", UI.rows("select ContactID, ContractType, ReturnedDate, InvoiceNumber, DepositPaid, PurchaseOrderNumber"
			+ " from tblEventContract where ContractType = 2"));

		UI.doubleClick(contracts, contract);
		UI.click(UI.window("Contact History Details"), "Email the file");
		Window email = UI.window("Send An Email");
		UI.type(email, "Subject:", "Your contract");
		UI.click(email, "Send");
		assertEquals("The email has been sent", message());
		assertEquals("Email sent to Ms Vera Manager,Your contract", UI.rows("select h.ContactNotes, e.Subject from tblContactHistory h, tblEmail e"
			+ " where e.ID = h.EmailID and h.ContactID = 1 and e.Subject = 'Your contract'"));
	}

	@Test
	@Order(8)
	void theRelatedFilesFolderIsListed() throws Exception
	{
		// The program is restarted so that the folder is read back from the database rather than
		// from screen state.
		UI.closeWindows();
		AppFixture.start();
		UI.menu("Events", "Events");
		openEvent();
		UI.tab(Params.frame, "Related Files");
		assertEquals(new File(dir, "EV-100").getPath(), text(Params.frame, "Folder:"));
		// The EV-100 folder holds only the spreadsheet exported in test 6.
		assertEquals("Enquiry_EV-100.xls", UI.column(UI.find(Params.frame, JTable.class, t -> true), 0));
		UI.click(Params.frame, "Choose the related files folder");
		// The test folder holds running order.txt, so the listing changes with the chosen folder.
		UI.chooseFile("Choose A Directory", dir);
		assertTrue(UI.column(UI.find(Params.frame, JTable.class, t -> true), 0).contains("running order.txt"));
		UI.menu("File", "Save");
		assertEquals(dir.getPath(), UI.query("select RelatedDocumentDirectory from tblEvent"));
	}

	@Test
	@Order(9)
	void theOpenEventIsDeletedWithItsRows() throws Exception
	{
		// Deletes the event left open by the earlier tests.
		UI.menu("Edit", "Delete record");
		assertEquals("Delete the selected record(s)", UI.answer("Yes"));
		UI.sleep(500);
		assertEquals("", UI.column(UI.table(Params.frame, "Ref No."), 0));
		// The event's client, supplier, supplier item and function room rows go with it.
		assertEquals("0;0;0;0;0", UI.rows("select count(*) from tblEvent union all select count(*) from tblEventClient union all select count(*) from tblEventSupplier"
			+ " union all select count(*) from tblEventSupplierItem union all select count(*) from tblEventVenueFunctionRoom"));
	}
}
