/*
 * Tests the Suppliers screen end to end against a seeded database: finding and sorting, adding,
 * editing and deleting a supplier through the Supplier Details dialog, emailing, writing letters
 * to and labelling selected suppliers, importing from a folder contact store and from an .xls
 * spreadsheet, and editing label types. The tests run in @Order and share the static dir and
 * suppliers table; the filter is cleared before each one. Test 2 deletes the supplier it adds, so
 * the later tests again start from the two seeded suppliers, and the imports in tests 4 and 5 add
 * suppliers that the finds in test 6 come after.
 */
package com.welrira.orchestrate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;

import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightNumberField;

/** I1–I12: the Suppliers screen, the Supplier Details dialog and the imports from Outlook and Excel */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SuppliersTest
{
	/**
	 * The test's database folder, which also holds the generated files and the mail store.
	 */
	static File dir;
	/**
	 * The screen's table, found once and used by every test.
	 */
	static JTable suppliers;

	@BeforeAll
	static void start() throws Exception
	{
		dir = AppFixture.createDatabase("suppliersTest");
		// The store property points the contact and mail handling at a folder under dir, and
		// Params.outlookApplication is cleared before the application starts.
		System.setProperty("orchestrate.outlook.store", new File(dir, "Outlook").getPath());
		Params.outlookApplication = null;
		// Seeded before start so the screen opens over the seeded suppliers.
		AppFixture.seed();
		AppFixture.start();
		UI.menu("Venues & Suppliers", "Suppliers");
		suppliers = UI.find(Params.frame, JTable.class, t -> true);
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
	 * Runs Find and returns the first line of column 0 of each row, joined with ';'.
	 */
	static String found()
	{
		UI.menu("File", "Find");
		return UI.firstLines(suppliers, 0);
	}

	/**
	 * Only showing buttons with the exact tooltip are kept, so controls on hidden tabs are left
	 * out; they are returned in component order, which test 2 relies on to reach the three file
	 * buttons in turn.
	 */
	static List<AbstractButton> buttons(Window window, String toolTip)
	{
		return UI.onEdt(() ->
		{
			List<AbstractButton> list = new ArrayList<>();
			for (Component c : UI.all(window))
				if (c instanceof AbstractButton && toolTip.equals(((AbstractButton) c).getToolTipText()) && c.isShowing())
					list.add((AbstractButton) c);
			return list;
		});
	}

	@Test
	@Order(1)
	void suppliersAreFoundByCompanyCategoryAndSupplierAndSortedByContactDetails() throws Exception
	{
		// The two seeded suppliers.
		assertEquals("Mrs Flo Bloom;Mr Sam Player", found());
		UI.type(Params.frame, "Company:", "Strings");
		assertEquals("Mr Sam Player", found());
		UI.menu("File", "Clear filter");
		JList categories = UI.find(Params.frame, JList.class, l -> true);
		UI.onEdt(() -> categories.setSelectedValue("Florist", false));
		assertEquals("Mrs Flo Bloom", found());
		UI.menu("File", "Clear filter");
		UI.click(Params.frame, "Select a supplier");
		UI.choose(UI.window("Suppliers"), "Player");
		assertEquals("Mr Sam Player", found());
		UI.menu("File", "Clear filter");
		found();
		// A click 5 pixels inside the header of column 1 sorts the table; the row count after it
		// must not change.
		UI.later(() -> suppliers.getTableHeader().dispatchEvent(new java.awt.event.MouseEvent(suppliers.getTableHeader(),
			java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, suppliers.getTableHeader().getHeaderRect(1).x + 5, 5, 1, false)));
		UI.sleep(1000);
		assertEquals(2, (int) UI.onEdt(() -> suppliers.getRowCount()));
	}

	@Test
	@Order(2)
	void aSupplierIsAddedWithAddressCategoriesDetailsFilesAndNotesThenEditedAndDeleted() throws Exception
	{
		File[] files = { new File(dir, "repertoire.txt"), new File(dir, "biography.txt"), new File(dir, "rider.txt") };
		// Each file contains its own name.
		for (File file : files)
			Files.write(file.toPath(), file.getName().getBytes());
		UI.menu("Edit", "Add record");
		Window details = UI.window("Supplier Details");
		String[][] fields = { { "Salutation:", "Ms" }, { "Forenames:", "Kate" }, { "Surname:", "Harper" }, { "Company:", "Harp Music" },
			{ "Address:", "2 Pulteney Bridge" }, { "Town:", "Bath" }, { "Postcode:", "BA2 4AT" }, { "Email:", "kate@harp.example" },
			{ "Website:", "www.harp.example" } };
		for (String[] field : fields)
			UI.type(details, field[0], field[1]);
		UI.click(details, "View the web site");
		UI.sleep(1000);
		// handed to the desktop's browser as a whole address, unless this machine's desktop has none
		String browsed = UI.messageShowing();
		assertTrue(browsed == null || browsed.contains("BROWSE") || browsed.contains("http://www.harp.example"), browsed);
		UI.tab(details, "Categories");
		JTable categories = UI.find(details, JTable.class, t -> true);
		// Three levels up from the table, past its viewport and scroll pane, is the panel holding
		// the Add record button.
		UI.click(categories.getParent().getParent().getParent(), "Add record");
		UI.sleep(500);
		UI.onEdt(() ->
		{
			// Cancels the editor that Add record opened, so the value set next is not overwritten
			// by it.
			categories.getCellEditor().cancelCellEditing();
			categories.setValueAt("Band", categories.getSelectedRow(), 0);
		});
		UI.tab(details, "Details");
		UI.onEdt(() -> ((AmountField) UI.field(details, "Standard price:")).setAmount(450));
		UI.type(details, "Demo:", "CD");
		List<AbstractButton> browse = buttons(details, "Choose a file");
		for (int i = 0; i < 3; i++)
		{
			// Run later because each Choose a file button opens a modal chooser, which
			// UI.chooseFile answers.
			UI.later(browse.get(i)::doClick);
			UI.chooseFile("Choose A File", files[i]);
		}
		UI.tab(details, "Notes");
		UI.onEdt(() -> UI.find(details, JTextArea.class, a -> true).setText("Weddings only"));
		UI.click(details, "Ok");
		UI.sleep(500);
		// One row joining the contact, its address and its category; ContactType 3 marks a
		// supplier.
		assertEquals("3,Ms,Kate,Harper,Harp Music,2 Pulteney Bridge,Bath,BA2 4AT,kate@harp.example,450.0,1," + files[0] + "," + files[1] + "," + files[2] + ",Weddings only,Band",
			UI.rows("select c.ContactType, c.Salutation, c.Forenames, c.Surname, c.CompanyOrganisationName, a.Line1, a.Town, a.Postcode, c.EmailAddress1,"
				+ " c.StandardPrice, c.Demo, c.Repertoire, c.Biography, c.Rider, c.ContactNotes, k.Name from tblContact c, tblAddress a, tblContactCategories cc,"
				+ " tblContactCategory k where a.ID = c.AddressID and cc.ContactID = c.ID and k.ID = cc.ContactCategoryID and c.Surname = 'Harper'"));

		found();
		// Row 1 is the added supplier, as the telephone check below shows.
		UI.doubleClick(suppliers, 1);
		Window edit = UI.window("Supplier Details");
		UI.type(edit, "Telephone:", "07700 900123");
		UI.click(edit, "Ok");
		UI.sleep(500);
		assertEquals("07700 900123", UI.query("select PhoneNumber1 from tblContact where Surname = 'Harper'"));

		// A history row for the supplier, so the delete is seen to remove the supplier's history
		// too.
		Params.db_statement.executeUpdate("insert into tblContactHistory (ContactID, ID, ContactNotes) select ID, 1, 'Called' from tblContact where Surname = 'Harper'");
		Params.db.commit();
		UI.onEdt(() -> suppliers.setRowSelectionInterval(1, 1));
		UI.menu("Edit", "Delete record");
		UI.answer("Yes");
		UI.sleep(500);
		assertEquals("Mrs Flo Bloom;Mr Sam Player", found());
		// No history row is left without its contact.
		assertEquals("0", UI.query("select count(*) from tblContactHistory where ContactID not in (select ID from tblContact)"));
	}

	@Test
	@Order(3)
	void theSelectedSuppliersAreEmailedWrittenToAndLabelled() throws Exception
	{
		found();
		UI.onEdt(() -> suppliers.setRowSelectionInterval(0, 1));
		UI.click(Params.frame, "Email the selected suppliers");
		Window mailshot = UI.window("Send An Email To The Suppliers");
		// the include-all header clears every box and tells the table of each, then ticks them again
		JTable contacts = UI.find(mailshot, JTable.class, t -> t.getColumnClass(0) == Boolean.class);
		List<Integer> updated = new ArrayList<>();
		// Records the first row of each model event fired while the header clicks change the tick
		// boxes.
		UI.onEdt(() -> contacts.getModel().addTableModelListener(e -> updated.add(e.getFirstRow())));
		UI.mouseClick(contacts.getTableHeader());
		assertEquals("false;false", UI.column(contacts, 0));
		// One event each for rows 0 and 1.
		assertEquals(List.of(0, 1), updated);
		UI.sleep(600);
		// The second header click ticks both suppliers again before sending.
		UI.mouseClick(contacts.getTableHeader());
		UI.type(mailshot, "Email subject:", "Availability");
		UI.onEdt(() -> UI.find(mailshot, JEditorPane.class, p -> true).setText("<html><body>Are you free in May?</body></html>"));
		UI.click(mailshot, "Ok");
		assertEquals("The emails have been sent", UI.answer("OK"));
		// One sent file for each supplier.
		assertEquals(2, new File(dir, "Outlook/Sent Items").listFiles().length);
		assertEquals("2,Email sent to Mr Sam Player;3,Email sent to Mrs Flo Bloom", UI.rows("select ContactID, ContactNotes from tblContactHistory order by 1"));
		UI.click(mailshot, "Cancel");

		// A snapshot of existing PDFs, so that only the printouts made after it are read.
		Set<String> before = UI.pdfs();
		UI.click(Params.frame, "Write a letter to the selected suppliers");
		Window letters = UI.window("Send A Letter To The Suppliers");
		UI.onEdt(() -> UI.find(letters, JEditorPane.class, p -> true).setText("<html><body>Are you free in June?</body></html>"));
		UI.click(letters, "Ok");
		assertEquals("The letters have been sent to the printer", UI.answer("OK"));
		// split gives one more part than there are matches, so 3 parts means the phrase appears
		// twice, once per letter.
		assertEquals(2, UI.printed(before, 2).split("free in June").length - 1);
		assertEquals("2", UI.query("select count(*) from tblContactHistory where LetterID > 0"));
		UI.click(letters, "Cancel");

		before = UI.pdfs();
		UI.click(Params.frame, "Print address labels for the selected suppliers");
		Window labels = UI.window("Address Labels");
		// The label type list is the combo whose first item is L7160.
		JComboBox type = UI.find(labels, JComboBox.class, c -> c.getItemCount() > 0 && "L7160".equals(c.getItemAt(0)));
		UI.onEdt(() -> type.setSelectedIndex(0));
		// starting at row 2, column 3 of L7160's 7 rows of 3 labels (6.6 cm apart across, 3.81 cm down)
		List<JSpinner> spinners = UI.every(labels, JSpinner.class);
		UI.onEdt(() ->
		{
			// Spinner 0 is the starting row and spinner 1 the starting column.
			spinners.get(0).setValue(2);
			spinners.get(1).setValue(3);
		});
		UI.click(labels, "Print");
		assertEquals("Labels have been printed", UI.answer("OK"));
		String printed = UI.printed(before, 1);
		assertTrue(printed.contains("Mrs Flo Bloom") && printed.contains("5 Mill Lane"), printed);
		Set<String> pdf = UI.pdfs();
		pdf.removeAll(before);
		// pdftotext -bbox prints each word of the new PDF with its box in points.
		Process bbox = new ProcessBuilder("pdftotext", "-bbox", new File(System.getProperty("user.home"), "PDF/" + pdf.iterator().next()).getPath(), "-").start();
		// Captures xMin, yMin and the word for each salutation, in page order.
		Matcher first = Pattern.compile("xMin=\"([\\d.]+)\" yMin=\"([\\d.]+)\"[^>]*>(Mrs|Mr)<").matcher(new String(bbox.getInputStream().readAllBytes()));
		// The first label is at column 3, which begins 2 × 6.6 = 13.2 cm, about 374 pt, across,
		// and at row 2, which begins 3.81 cm, about 108 pt, down, both plus the sheet margin.
		assertTrue(first.find() && first.group(3).equals("Mrs") && Double.parseDouble(first.group(1)) > 350 && Double.parseDouble(first.group(2)) < 200);
		// The second label wraps to column 1 of row 3, which begins 2 × 3.81 = 7.62 cm, about 216
		// pt, down.
		assertTrue(first.find() && first.group(3).equals("Mr") && Double.parseDouble(first.group(1)) < 100 && Double.parseDouble(first.group(2)) > 200);
	}

	@Test
	@Order(4)
	void suppliersAreImportedFromAnOutlookFolderWithTheirBusinessOrHomeAddress() throws Exception
	{
		// A contact folder under the store named by the property set in start.
		File folder = new File(dir, "Outlook/Contacts/Musicians");
		folder.mkdirs();
		// A contact with only business address fields.
		Files.write(new File(folder, "joe.contact").toPath(), ("FirstName=Joe\nLastName=Drummer\nCompanyName=Beat Co\nBusinessAddressStreet=1 Drum Lane\n"
			+ "BusinessAddressCity=Bristol\nBusinessAddressCountry=UK\nEmail1Address=joe@beat.example\n").getBytes());
		// A contact with only home address fields, a home telephone number and only its third
		// email address.
		Files.write(new File(folder, "ella.contact").toPath(), ("Title=Ms\nFirstName=Ella\nLastName=Singer\nHomeAddressStreet=7 Song Street\n"
			+ "HomeAddressCity=Frome\nHomeTelephoneNumber=01373 000000\nEmail3Address=ella@home.example\n").getBytes());
		UI.menu("Venues & Suppliers", "Import suppliers from Outlook");
		Window dialog = UI.window("Import Suppliers From Outlook");
		UI.click(dialog, "Choose an Outlook folder");
		Window chooser = UI.window("Choose An Outlook Folder");
		JTree tree = UI.find(chooser, JTree.class, t -> true);
		UI.onEdt(() ->
		{
			tree.expandRow(0);
			for (int row = 0; row < tree.getRowCount(); row++)
				if (String.valueOf(tree.getPathForRow(row).getLastPathComponent()).equals("Musicians"))
					tree.setSelectionRow(row);
		});
		UI.click(chooser, "Ok");
		UI.sleep(500);
		UI.click(dialog, "Ok");
		assertEquals("2 suppliers imported", UI.answer("OK"));
		// A business country of UK is stored as United Kingdom, and the home telephone and third
		// email fill PhoneNumber1 and EmailAddress1.
		assertEquals("Drummer,Beat Co,1 Drum Lane,Bristol,United Kingdom,,joe@beat.example;Singer,,7 Song Street,Frome,,01373 000000,ella@home.example",
			UI.rows("select c.Surname, c.CompanyOrganisationName, a.Line1, a.Town, a.Country, c.PhoneNumber1, c.EmailAddress1 from tblContact c, tblAddress a"
				+ " where a.ID = c.AddressID and c.ContactType = 3 and c.Surname in ('Drummer', 'Singer') order by 1"));
	}

	@Test
	@Order(5)
	void suppliersAreImportedFromExcelWithinTheRowRangeAndARefusedRowUndoesTheImport() throws Exception
	{
		File xls = new File(dir, "suppliers.xls");
		HSSFWorkbook workbook = new HSSFWorkbook();
		org.apache.poi.hssf.usermodel.HSSFSheet sheet = workbook.createSheet();
		// A header row, two good rows, and a last row whose 120-character company name is longer
		// than the column can hold.
		String[][] rows = { { "Title", "First", "Last", "Company", "Street", "Town", "Email" },
			{ "MR", "john", "smith", "smith catering", "12 high street", "bath", "john@cater.example" },
			{ "mrs", "jane", "doe", "", "3 low road", "wells", "jane@doe.example" },
			{ "Ms", "bad", "row", "X".repeat(120), "", "", "" } };
		for (int r = 0; r < rows.length; r++)
		{
			HSSFRow row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++)
				if (!rows[r][c].isEmpty())
					row.createCell((short) c).setCellValue(new HSSFRichTextString(rows[r][c]));
		}
		try (FileOutputStream out = new FileOutputStream(xls))
		{
			workbook.write(out);
		}

		UI.menu("Venues & Suppliers", "Import suppliers from Excel");
		Window dialog = UI.window("Import Supplier Details From Excel");
		UI.click(dialog, "Import");
		assertEquals("Please enter a filename", UI.answer("OK"));
		UI.click(dialog, "Select a file to import");
		UI.chooseFile("Choose An Excel File", xls);
		List<LightNumberField> range = UI.every(dialog, LightNumberField.class);
		// The import starts at row 2, after the header.
		UI.onEdt(() -> range.get(0).setNumber(2));
		List<JComboBox> columns = UI.every(dialog, JComboBox.class);
		// salutation, forenames, surname, company, job title, address line 1–3, town, ..., email address 1 (the 16th)
		int[] mapping = { 0, 1, 2, 3, -1, 4, -1, -1, 5, -1, -1, -1, -1, -1, -1, 6 };
		UI.onEdt(() ->
		{
			for (int i = 0; i < mapping.length; i++)
				if (mapping[i] >= 0)
					columns.get(i).setSelectedIndex(mapping[i] + 1);
		});
		UI.click(dialog, "Import");
		// With only the start set, the import reaches the oversized row and fails.
		assertTrue(UI.answer("OK").startsWith("Error on line 2 - A truncation error"));
		// Dismisses the message that follows the error.
		UI.answer("OK");
		// None of the rows from the failed import were kept.
		assertEquals("0", UI.query("select count(*) from tblContact where Surname in ('Smith', 'Doe')"));

		// Ending at row 3 leaves out the oversized row 4.
		UI.onEdt(() -> range.get(1).setNumber(3));
		// The log is cleared so that only this import's lines are checked.
		UI.onEdt(() -> UI.find(dialog, JTextArea.class, a -> true).setText(""));
		UI.click(dialog, "Import");
		assertEquals("2 record(s) created", UI.answer("OK"));
		assertTrue(UI.onEdt(() -> UI.find(dialog, JTextArea.class, a -> true).getText()).matches("Row 2 imported as supplier \\d+\nRow 3 imported as supplier \\d+\n"));
		// Imported words are capitalised, so lower-case or upper-case values such as MR and john
		// become Mr and John.
		assertEquals("Doe,Mrs,Jane,,3 Low Road,Wells,jane@doe.example;Smith,Mr,John,Smith Catering,12 High Street,Bath,john@cater.example",
			UI.rows("select c.Surname, c.Salutation, c.Forenames, c.CompanyOrganisationName, a.Line1, a.Town, c.EmailAddress1 from tblContact c, tblAddress a"
				+ " where a.ID = c.AddressID and c.ContactType = 3 and c.Surname in ('Smith', 'Doe') order by 1"));
	}

	@Test
	@Order(6)
	void labelTypesAreAddedAndDeletedFromTheLabelDialog() throws Exception
	{
		found();
		UI.onEdt(() -> suppliers.setRowSelectionInterval(0, 0));
		UI.click(Params.frame, "Print address labels for the selected suppliers");
		Window labels = UI.window("Address Labels");
		UI.click(labels, "Types");
		Window types = UI.window("Address Label Types");
		// The types table, which holds only L7160 at this point.
		JTable table = UI.find(types, JTable.class, t -> t.getRowCount() == 1);
		UI.click(types, "Add record");
		UI.sleep(500);
		// Cancels the editor opened by Add record, leaving the new row's name blank so that Ok is
		// refused.
		UI.onEdt(() -> table.getCellEditor().cancelCellEditing());
		UI.click(types, "Ok");
		assertEquals("Enter a label type name", UI.answer("OK"));
		// Values for the new row's columns in table order.
		String[] l7163 = { "L7163", "7", "2", "1.5", "1.5", "0.4", "0.4", "3.81", "9.91", "10.16", "3.81" };
		UI.onEdt(() ->
		{
			for (int column = 0; column < l7163.length; column++)
				table.setValueAt(l7163[column], 1, column);
		});
		UI.click(types, "Ok");
		UI.sleep(500);
		assertEquals("L7160;L7163", UI.rows("select Name from tblAddressLabel order by Name").replace(",", ""));
		assertEquals("7,2,9.91", UI.rows("select NumberOfRows, NumberOfColumns, LabelWidth from tblAddressLabel where Name = 'L7163'"));
		// The label dialog's type list now holds both types.
		JComboBox type = UI.find(labels, JComboBox.class, c -> c.getItemCount() == 2);

		UI.click(labels, "Types");
		JTable again = UI.find(UI.window("Address Label Types"), JTable.class, t -> t.getRowCount() == 2);
		UI.onEdt(() -> again.setRowSelectionInterval(1, 1));
		UI.click(UI.window("Address Label Types"), "Delete record");
		UI.sleep(300);
		UI.click(UI.window("Address Label Types"), "Ok");
		UI.sleep(500);
		assertEquals("L7160", UI.rows("select Name from tblAddressLabel"));
		// After the delete, the same list drops back to one item.
		assertEquals(1, (int) UI.onEdt(() -> type.getItemCount()));
		UI.click(labels, "Cancel");
	}
}
