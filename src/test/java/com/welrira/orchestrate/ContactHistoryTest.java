/*
 * A GUI test of a supplier's contact history, checked through the database and files: sending an
 * email and a letter, adding, emailing and deleting entries, importing an email and recording a
 * contract letter. start builds and seeds the database and writes an Outlook account list and one
 * inbox message with an attachment as plain files, in a folder named by a system property. It also
 * adds a standard letter, an event and its link to supplier 2, then starts the program and opens
 * Supplier Details. The tests run in @Order sequence and share the static windows, the history
 * table and the database rows, so each relies on what the earlier ones leave.
 */
package com.welrira.orchestrate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.welrira.textfields.DateTimeField;

/** J1, J2, J6–J12: an email and a letter to a supplier, and the supplier's contact history */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ContactHistoryTest
{
	static File dir;
	/**
	 * Reassigned each time a test opens Supplier Details again.
	 */
	static Window details;
	/**
	 * Set by test 2 and found again after each reopening; addEntry and row both need it set.
	 */
	static JTable history;

	@BeforeAll
	static void start() throws Exception
	{
		dir = AppFixture.createDatabase("contactHistoryTest");
		File outlook = new File(dir, "Outlook");
		System.setProperty("orchestrate.outlook.store", outlook.getPath());
		Params.outlookApplication = null;
		Params.attachmentDirectory = "target/contactHistoryTest/Email Attachments"; // relative to the working folder, as the program keeps it
		// mkdirs also creates Inbox, which the m1.mail write below needs.
		new File(outlook, "Inbox/m1.attachments").mkdirs();
		Files.write(new File(outlook, "accounts.txt").toPath(),
			"CurrentUser=Organiser Jane\nAccount.1.DisplayName=Jane Work\nAccount.1.SmtpAddress=jane@orch.example\nAccount.1.UserName=jane\n".getBytes());
		Files.write(new File(outlook, "Inbox/m1.mail").toPath(), ("SenderName=Sam Player\nSenderEmailAddress=sam@strings.example\nTo=jane@orch.example\n"
			+ "Subject=Our set list\nHTMLBody=<html><body><p>Set list attached.</p></body></html>\nReceivedTime=2026-12-09 10:15:00\n").getBytes());
		Files.write(new File(outlook, "Inbox/m1.attachments/setlist.txt").toPath(), "Opening: Spring".getBytes());
		AppFixture.seed();
		// @SupplierName is the merge field that test 1 expects to be replaced by the supplier's
		// salutation, forenames and surname.
		Params.db_statement.executeUpdate("insert into tblStandardLetter (ID, Name, LetterText) values (1, 'Booking', 'Dear @SupplierName, we confirm.')");
		Params.db_statement.executeUpdate("insert into tblEvent (ID, ReferenceNumber, EventDate, EventStatusID, VenueID) values (1, 'EV-1', DATE('2027-05-21'), 1, 1)");
		// Links supplier contact 2 to event 1 with quote status 2. This is the one row test 5
		// opens from the event's Suppliers tab.
		Params.db_statement.executeUpdate("insert into tblEventSupplier (EventID, ID, SupplierID, SupplierQuoteStatusID) values (1, 1, 2, 2)");
		Params.db.commit();
		AppFixture.start();
		UI.menu("Venues & Suppliers", "Suppliers");
		UI.menu("File", "Find");
		UI.doubleClick(UI.find(Params.frame, JTable.class, t -> t.getRowCount() > 0), 1);
		details = UI.window("Supplier Details");
	}

	@AfterAll
	static void closeWindows()
	{
		UI.closeWindows();
	}

	static Window addEntry(String type, String direction)
	{
		// Needs history to have been found first, so it can only be used from test 3 on.
		UI.click(history.getParent().getParent().getParent(), "Add record");
		Window entry = UI.window("Contact History Details");
		UI.type(entry, "Type:", type);
		UI.type(entry, "Contact:", direction);
		return entry;
	}

	/** The history row whose column starts with the text */
	static int row(int column, String text)
	{
		// Cells are compared through String.valueOf, so a null cell reads as "null". The result is
		// -1 when no row of that column starts with the text.
		return UI.onEdt(() ->
		{
			for (int row = 0; row < history.getRowCount(); row++)
				if (String.valueOf(history.getValueAt(row, column)).startsWith(text))
					return row;
			return -1;
		});
	}

	@Test
	@Order(1)
	void anEmailGoesWithCopiesImportanceAccountMergedLetterAndAttachments() throws Exception
	{
		File[] files = { new File(dir, "running order.txt"), new File(dir, "rider.txt") };
		for (File file : files)
			Files.write(file.toPath(), file.getName().getBytes());
		UI.click(details, "Email the supplier");
		Window email = UI.window("Send An Email");
		UI.type(email, "CC:", "cc@orch.example");
		UI.type(email, "BCC:", "bcc@orch.example");
		UI.type(email, "Subject:", "Your booking");
		UI.type(email, "Importance:", "High");
		UI.type(email, "Outlook account:", "Jane Work");
		UI.type(email, "Standard letter:", "Booking");
		UI.click(email, "Add attachment(s)");
		UI.onEdt(() ->
		{
			javax.swing.JFileChooser chooser = UI.find(UI.window("Choose Attachment"), javax.swing.JFileChooser.class, c -> true);
			chooser.setSelectedFiles(files);
			chooser.approveSelection();
		});
		UI.click(email, "Send");
		assertEquals("The email has been sent", UI.answer("OK"));
		// sent[0] is taken as the message just sent: this is the first test to send, and the
		// folder was emptied by createDatabase.
		File[] sent = new File(dir, "Outlook/Sent Items").listFiles((d, name) -> name.endsWith(".mail"));
		String mail = new String(Files.readAllBytes(sent[0].toPath()));
		assertTrue(mail.contains("CC=cc@orch.example") && mail.contains("BCC=bcc@orch.example") && mail.contains("Importance=HIGH")
			&& mail.contains("jane@orch.example") && mail.contains("Dear Mr Sam Player, we confirm."), mail);
		// The attachments are expected in a folder beside the .mail file with the same base name.
		assertEquals(2, new File(sent[0].getPath().replace(".mail", ".attachments")).list().length);
		String emailID = UI.query("select ID from tblEmail");
		// Expected columns are the To, CC and BCC lists, the subject, importance stored as 1 for
		// High, and T for attachments present.
		assertEquals("sam@strings.example,cc@orch.example,bcc@orch.example,Your booking,1,T",
			UI.rows("select ToList, CCList, BCCList, Subject, Importance, Attachments from tblEmail"));
		// The two attachments are also copied to a folder under Params.attachmentDirectory named
		// after the email's ID.
		assertEquals(2, new File(Params.attachmentDirectory, emailID).list().length);
		assertEquals("2", UI.query("select count(*) from tblEmailAttachment where EmailID = " + emailID));
		// Contact 2, history type 1 and MadeOrReceived 1. In these tests type 1 is email, 2 is
		// letter and 3 is telephone; MadeOrReceived 1 is sent or made and 2 is received.
		assertEquals("2,1,1,Booking email sent to Mr Sam Player", UI.rows("select ContactID, ContactHistoryType, MadeOrReceived, ContactNotes from tblContactHistory"));
	}

	@Test
	@Order(2)
	void aLetterIsRecordedWithItsContractAndViewedAndPrinted() throws Exception
	{
		Contact contact = UI.find(details, Contact.class, c -> true);
		// The third argument is 0 here; test 5 passes 3 and expects it stored as ContractType in
		// tblEventContract.
		UI.onEdt(() -> { contact.letterCreated("Thanks", "<html><body><p>Dear Mr Player, thank you.</p></body></html>", 0, new File(dir, "thanks.doc")); return null; });
		assertEquals("Thanks letter sent to Mr Sam Player," + new File(dir, "thanks.doc") + ",<html><body><p>Dear Mr Player, thank you.</p></body></html>",
			UI.rows("select h.ContactNotes, h.Filename, l.LetterText from tblContactHistory h, tblLetter l where l.ID = h.LetterID"));

		UI.tab(details, "History");
		history = UI.find(details, JTable.class, t -> t.isShowing());
		// Opens the history entry whose notes column, column 2, starts with the letter's notes.
		UI.doubleClick(history, row(2, "Thanks letter"));
		Window entry = UI.window("Contact History Details");
		Set<String> before = UI.pdfs();
		UI.click(entry, "Print");
		assertTrue(UI.printed(before, 1).contains("Dear Mr Player, thank you."));
		UI.click(entry, "Cancel");

	}

	@Test
	@Order(3)
	void entriesAreAddedWithAFileThatIsEmailedAndDeleted() throws Exception
	{
		File file = new File(dir, "quote.txt");
		Files.write(file.toPath(), "Quote: 450".getBytes());
		String entries = "select ContactHistoryType, MadeOrReceived, ContactNotes, Filename, EmailID, LetterID from tblContactHistory";
		// IDs up to last belong to earlier entries. The checks after Ok expect those rows
		// unchanged and the new entries above last.
		String last = UI.query("select max(ID) from tblContactHistory");
		String earlier = UI.rows(entries + " order by ID");
		UI.onEdt(() -> history.setRowSelectionInterval(0, 0)); // the new entry goes after the first, before the letter
		Window letter = addEntry("Letter", "Sent/Made by");
		UI.onEdt(() -> UI.find(letter, DateTimeField.class, f -> true).setDateTime(new java.util.Date()));
		UI.onEdt(() -> UI.find(letter, JTextArea.class, a -> a.isShowing()).setText("Quote posted"));
		UI.click(letter, "Select a file");
		UI.chooseFile("Choose A File", file);
		UI.click(letter, "Email the file");
		Window email = UI.window("Send An Email");
		UI.type(email, "Subject:", "The quote");
		// Blanking To first checks that sending without a recipient is refused; the window stays
		// open for the retry.
		UI.type(email, "To:", "");
		UI.click(email, "Send");
		assertEquals("Please enter a recipient", UI.answer("OK"));
		UI.type(email, "To:", "sam@strings.example");
		UI.click(email, "Send");
		assertEquals("The email has been sent", UI.answer("OK"));
		assertEquals("Email sent to Mr Sam Player,quote.txt", UI.rows("select h.ContactNotes, a.Filename from tblContactHistory h, tblEmail e, tblEmailAttachment a"
			+ " where e.ID = h.EmailID and a.EmailID = e.ID and e.Subject = 'The quote'").replace(Params.attachmentDirectory, "").replaceAll(",.*[/\\\\]", ","));
		UI.click(letter, "Ok");
		// (emailing the file saves and reloads the history, so this one comes after it)
		Window telephone = addEntry("Telephone", "Received by");
		UI.click(telephone, "Ok");
		// Ok without a date/time is refused with this message, leaving the entry open to complete.
		assertEquals("Enter a date/time for the contact", UI.answer("OK"));
		UI.onEdt(() -> UI.find(telephone, DateTimeField.class, f -> true).setDateTime(new java.util.Date()));
		UI.onEdt(() -> UI.find(telephone, JTextArea.class, a -> a.isShowing()).setText("Called about May"));
		UI.click(telephone, "Ok");

		UI.click(details, "Ok");
		UI.sleep(500);
		assertEquals(earlier, UI.rows(entries + " where ID <= " + last + " order by ID"));
		// New rows in ID order are the letter entry (type 2, made, with Filename the chosen file's
		// path), the email entry (type 1) with no Filename, and the telephone call (type 3,
		// received).
		assertEquals("2,1,Quote posted," + file + ";1,1,Email sent to Mr Sam Player,;3,2,Called about May,", UI.rows("select ContactHistoryType, MadeOrReceived, ContactNotes, Filename"
			+ " from tblContactHistory where ID > " + last + " order by ID"));

		UI.doubleClick(UI.find(Params.frame, JTable.class, t -> t.getRowCount() > 0), 1);
		details = UI.window("Supplier Details");
		UI.tab(details, "History");
		history = UI.find(details, JTable.class, t -> t.isShowing());
		int called = row(2, "Called about May");
		UI.onEdt(() -> history.setRowSelectionInterval(called, called));
		UI.click(history.getParent().getParent().getParent(), "Delete record");
		assertEquals("Delete the selected record(s)", UI.answer("Yes"));
		UI.click(details, "Ok");
		UI.sleep(500);
		assertEquals("0", UI.query("select count(*) from tblContactHistory where cast(ContactNotes as varchar(100)) = 'Called about May'"));
	}

	@Test
	@Order(4)
	void anEmailIsImportedFromOutlookAndReadWithItsAttachment() throws Exception
	{
		UI.doubleClick(UI.find(Params.frame, JTable.class, t -> t.getRowCount() > 0), 1);
		details = UI.window("Supplier Details");
		UI.tab(details, "History");
		history = UI.find(details, JTable.class, t -> t.isShowing());
		Window entry = addEntry("Email", "Received by");
		UI.click(entry, "Import email details");
		Window importEmail = UI.window("Import Email");
		UI.click(importEmail, "Choose an Outlook folder");
		Window chooser = UI.window("Choose An Outlook Folder");
		JTree tree = UI.find(chooser, JTree.class, t -> true);
		UI.onEdt(() ->
		{
			for (int row = 0; row < tree.getRowCount(); row++)
				if (String.valueOf(tree.getPathForRow(row).getLastPathComponent()).equals("Inbox"))
					tree.setSelectionRow(row);
		});
		UI.click(chooser, "Ok");
		UI.click(importEmail, "Find");
		// The one message written to the inbox folder in start is expected as the only row.
		JTable mails = UI.find(importEmail, JTable.class, t -> t.getRowCount() == 1);
		UI.onEdt(() -> mails.setRowSelectionInterval(0, 0));
		UI.click(importEmail, "Ok");
		UI.sleep(1500);
		UI.click(entry, "Ok");
		UI.click(details, "Ok");
		UI.sleep(500);
		String emailID = UI.query("select ID from tblEmail where Subject = 'Our set list'");
		// FromList holds the sender's display name, and MadeOrReceived 2 marks the email as
		// received.
		assertEquals("Sam Player,2", UI.rows("select e.FromList, h.MadeOrReceived from tblEmail e, tblContactHistory h where h.EmailID = e.ID and e.ID = " + emailID));
		// The attachment is expected under attachmentDirectory/<email ID>/ with its content
		// unchanged.
		assertEquals("Opening: Spring", new String(Files.readAllBytes(new File(Params.attachmentDirectory, emailID + "/setlist.txt").toPath())));

		UI.doubleClick(UI.find(Params.frame, JTable.class, t -> t.getRowCount() > 0), 1);
		details = UI.window("Supplier Details");
		UI.tab(details, "History");
		history = UI.find(details, JTable.class, t -> t.isShowing());
		UI.doubleClick(history, row(1, "Email received"));
		Window read = UI.window("Contact History Details");
		JEditorPane header = UI.find(read, JEditorPane.class, p -> p.getText().contains("Our set list"));
		// (?s) lets . cross line breaks, and the greedy .* before href picks the last href in the
		// header text. Without a match the whole text comes back and the endsWith check fails.
		String href = UI.onEdt(() -> header.getText().replaceAll("(?s).*href=\"([^\"]*)\".*", "$1"));
		assertTrue(href.endsWith("setlist.txt"), href);
		// The event carries a null URL and the href only as its description, so the listener has
		// only the description to go on.
		UI.later(() ->
		{
			for (HyperlinkListener listener : header.getHyperlinkListeners())
				listener.hyperlinkUpdate(new HyperlinkEvent(header, HyperlinkEvent.EventType.ACTIVATED, null, href));
		});
		UI.sleep(1500);
		String refused = UI.messageShowing();
		// the attachment is handed to the desktop (which may have no program for it), not a file that is not there
		assertFalse(refused != null && refused.contains("does not exist"), refused);
		UI.click(read, "Cancel");
	}

	@Test
	@Order(5)
	void anEventSuppliersLetterWithAContractTypeIsAlsoAContract() throws Exception
	{
		UI.menu("Events", "Events");
		UI.menu("File", "Find");
		UI.doubleClick(UI.table(Params.frame, "Ref No."), 0);
		UI.tab(Params.frame, "Suppliers");
		// The event's single supplier row, in the Suppliers tab that is showing.
		UI.doubleClick(UI.find(Params.frame, JTable.class, t -> t.getRowCount() == 1 && t.isShowing()), 0);
		Window eventSupplier = UI.window("Event Supplier Details");
		Contact supplier = UI.find(eventSupplier, Contact.class, c -> true);
		UI.onEdt(() -> { supplier.letterCreated("Contract", "<html><body>Contract</body></html>", 3, new File(dir, "contract.doc")); return null; });
		// Expected: event 1, the letter's notes, supplier contact 2 and contract type 3, joined on
		// the history ID and the contact.
		assertEquals("1,Contract letter sent to Mr Sam Player,2,3", UI.rows("select h.EventID, h.ContactNotes, c.ContactID, c.ContractType"
			+ " from tblContactHistory h, tblEventContract c where c.ContactHistoryID = h.ID and c.ContactID = h.ContactID"));
		UI.click(eventSupplier, "Cancel");
	}
}
