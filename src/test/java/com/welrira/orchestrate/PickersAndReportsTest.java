/*
 * Drives the supplier and venue pickers and three spreadsheet reports against a database seeded
 * before the application starts. The tests run in their declared order because they share that
 * data and the application's windows. records reads the picker's 'Records' label and first row,
 * and found clicks Find, reads them and clears the filter. report starts a report and waits for
 * its dialog to close. It then reads the newest temporary file as an HSSF workbook into one string
 * per row, with the cells joined by '|'.
 */
package com.welrira.orchestrate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.welrira.textfields.DateField;
import com.welrira.textfields.NumberField;

/** J15, J16: the supplier and venue pickers; K1–K3: the supplier dates, event summary and supplier directory reports */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PickersAndReportsTest
{
	@BeforeAll
	static void start() throws Exception
	{
		AppFixture.createDatabase("pickersAndReportsTest");
		AppFixture.seed();
		// Three events are added with statuses 2, 1 and 2. Event 1's two suppliers and event 3's
		// supplier carry the new quote status 3, while event 2's supplier has status 1. Item
		// 'Dropped extra' has Include 'F', so the reports below must leave it out.
		String[] data = { "insert into tblSupplierQuoteStatus values (3, 'Confirmed')",
			"insert into tblEvent (ID, ReferenceNumber, EventDate, EventStatusID, VenueID) values (1, 'EV-1', DATE('2027-01-10'), 2, 1)",
			"insert into tblEvent (ID, ReferenceNumber, EventDate, EventStatusID, VenueID) values (2, 'EV-2', DATE('2027-03-05'), 1, 1)",
			"insert into tblEvent (ID, ReferenceNumber, EventDate, EventStatusID, VenueID) values (3, 'EV-3', DATE('2027-06-01'), 2, 1)",
			"insert into tblEventSupplier (EventID, ID, SupplierID, SupplierQuoteStatusID) values (1, 1, 2, 3), (1, 2, 3, 3), (2, 1, 2, 1), (3, 1, 2, 3)",
			"insert into tblEventSupplierItem (EventID, EventSupplierID, ID, Include, Description) values (1, 1, 1, 'T', 'Jazz trio'),"
				+ " (1, 1, 2, 'F', 'Dropped extra'), (1, 2, 1, 'T', 'Bouquets'), (2, 1, 1, 'T', 'Ceilidh band'), (3, 1, 1, 'T', 'String duo')",
			"insert into tblOutdoorSpace values (1, 'Terrace')", "insert into tblVenueOutdoorSpace values (1, 1)",
			"insert into tblVenue (ID, Name) values (2, 'Pump Room')", "insert into tblFunctionRoom (ID, Name, CapacityForDinner) values (3, 'Hall', 350)",
			"insert into tblVenueFunctionRoom values (2, 3, 3)" };
		for (String sql : data)
			Params.db_statement.executeUpdate(sql);
		// Adds 55 type-3 contacts, IDs 110 to 164 with surnames Pager10 to Pager64, so the
		// picker's records span more than one group.
		for (int i = 10; i < 65; i++)
			Params.db_statement.executeUpdate("insert into tblContact (ID, ContactType, Forenames, Surname, EmailAddress1) values (" + (100 + i) + ", 3, 'P', 'Pager" + i
				+ "', 'p" + i + "@page.example')");
		Params.db.commit();
		AppFixture.start();
	}

	@AfterAll
	static void closeWindows()
	{
		UI.closeWindows();
	}

	/** The picker's "Records ..." line and the first row it shows */
	static String records(Window picker)
	{
		JTable table = UI.find(picker, JTable.class, t -> true);
		String records = UI.onEdt(() ->
		{
			// String.valueOf keeps a label with null text from failing the contains check.
			for (Component c : UI.all(picker))
				if (c instanceof JLabel && String.valueOf(((JLabel) c).getText()).contains("Records"))
					return ((JLabel) c).getText().trim();
			return null;
		});
		// Cell text can span lines, so only its first line is kept, and an empty table gives an
		// empty string. Example: 'Records 1 to 1 [of 1]' plus 'Mrs Flo Bloom'.
		String first = UI.onEdt(() -> table.getRowCount() == 0 ? "" : String.valueOf(table.getValueAt(0, 0)).split("\n")[0]);
		return records + " " + first;
	}

	static String found(Window picker)
	{
		UI.click(picker, "Find");
		UI.sleep(700);
		String found = records(picker);
		// The filter is cleared after reading because each later check sets one condition on its
		// own. A surname left over would hide the Email match.
		UI.click(picker, "Clear filter");
		UI.sleep(300);
		return found;
	}

	/** Starts the report, waits until it is written (closing the desktop's refusal to open it, if any), and gives its cells */
	static List<String> report(String title) throws Exception
	{
		// The size before Start lets the check below require exactly one new temporary file.
		int before = Params.tempFiles.size();
		UI.click(UI.window(title), "Start");
		// Waits up to 100 times 100 ms while the report's dialog is still showing. Any showing
		// window titled 'Error' is disposed on each pass.
		for (int i = 0; i < 100 && UI.onEdt(() ->
		{
			boolean open = false;
			for (Window w : Window.getWindows())
				if (w.isShowing() && UI.title(w).equals("Error"))
					w.dispose();
				else if (w.isShowing() && UI.title(w).equals(title))
					open = true;
			return open;
		}); i++)
			UI.sleep(100);
		assertEquals(before + 1, Params.tempFiles.size());
		// The last entry of tempFiles is taken as this report's file, and only its first sheet is
		// read.
		HSSFSheet sheet = new HSSFWorkbook(new FileInputStream((File) Params.tempFiles.lastElement())).getSheetAt(0);
		List<String> rows = new ArrayList<>();
		for (int r = 0; r <= sheet.getLastRowNum(); r++)
		{
			HSSFRow row = sheet.getRow(r);
			String cells = "";
			// getLastCellNum is one past the last cell index, so the loop covers every cell. A
			// missing row gives an empty string and a missing cell an empty field.
			for (int c = 0; row != null && c < row.getLastCellNum(); c++)
				cells += (c > 0 ? "|" : "") + (row.getCell(c) == null ? "" : row.getCell(c).toString());
			rows.add(cells);
		}
		return rows;
	}

	@Test
	@Order(1)
	void theSupplierPickerFiltersAndPagesThenTheSupplierDatesReportHoldsItsEventsWithinTheMonths() throws Exception
	{
		UI.menu("Reports", "Supplier dates");
		Window dialog = UI.window("Supplier Dates");
		UI.click(dialog, "Start");
		assertEquals("Select a supplier", UI.answer("OK"));
		UI.click(dialog, "Browse");
		Window picker = UI.window("Suppliers");
		UI.click(picker, "Find");
		UI.sleep(700);
		UI.click(picker, "Next group of records");
		UI.sleep(700);
		assertEquals("Records 51 to 57 [of 57] P Pager59", records(picker));
		UI.type(picker, "Surname:", "Pager1");
		// Surname 'Pager1' matches Pager10 to Pager19, ten contacts, hence 1 to 10 of 10.
		assertEquals("Records 1 to 10 [of 10] P Pager10", found(picker));
		UI.type(picker, "Email:", "bloom");
		assertEquals("Records 1 to 1 [of 1] Mrs Flo Bloom", found(picker));
		JList categories = UI.find(picker, JList.class, l -> true);
		// Selecting the Band category alone leaves one supplier.
		UI.onEdt(() -> categories.setSelectedValue("Band", false));
		assertEquals("Records 1 to 1 [of 1] Mr Sam Player", found(picker));
		UI.type(picker, "Surname:", "Player");
		UI.choose(picker, "Player");
		assertTrue(UI.onEdt(() -> UI.find(dialog, JTextField.class, f -> true).getText()).startsWith("Mr Sam Player"));

		List<JComboBox> dates = UI.every(dialog, JComboBox.class);
		UI.onEdt(() ->
		{
			dates.get(0).setSelectedItem("January");
			dates.get(1).setSelectedItem("2027");
			dates.get(2).setSelectedItem("April");
			dates.get(3).setSelectedItem("2027");
		});
		List<String> rows = report("Supplier Dates");
		// Row 0's first cell is the title, and data rows start at index 4. EV-3 falls after the
		// chosen months and 'Dropped extra' is excluded, so two rows remain. The second row shows
		// the status-1 quote as Requested.
		assertEquals("Supplier Dates from January 2027 to April 2027", rows.get(0).split("\\|")[0]);
		assertEquals("10-Jan-2027|EV-1|Royal Crescent Hotel\n1 Royal Crescent, Bath. BA1 2LR. United Kingdom|Jazz trio|Confirmed;"
			+ "05-Mar-2027|EV-2|Royal Crescent Hotel\n1 Royal Crescent, Bath. BA1 2LR. United Kingdom|Ceilidh band|Requested", String.join(";", rows.subList(4, rows.size())));
	}

	@Test
	@Order(2)
	void theEventSummaryHoldsTheConfirmedEventsWithinTheDatesAndTheirConfirmedSuppliers() throws Exception
	{
		UI.menu("Reports", "Event summary");
		Window dialog = UI.window("Event Summary");
		UI.click(dialog, "Start");
		assertEquals("Enter a from date", UI.answer("OK"));
		List<DateField> dates = UI.every(dialog, DateField.class);
		UI.onEdt(() ->
		{
			dates.get(0).setDate("01-Jan-2027");
			dates.get(1).setDate("30-Jun-2027");
			return null;
		});
		List<String> rows = report("Event Summary");
		String data = String.join(";", rows.subList(3, rows.size()));
		// Only the status-2 events appear, EV-1 and EV-3, each item with its supplier and contact.
		// EV-2 and the excluded item must be absent.
		assertTrue(data.startsWith("10-Jan-2027|EV-1|Royal Crescent Hotel") && data.contains("Jazz trio\nStrings Ltd\nMr Sam Player")
			&& data.contains("Bouquets\nBloom Florists\nMrs Flo Bloom") && data.contains("01-Jun-2027|EV-3") && !data.contains("EV-2") && !data.contains("Dropped"), data);
	}

	@Test
	@Order(3)
	void theSupplierDirectoryListsTheSuppliersUnderTheirCategories() throws Exception
	{
		UI.menu("Reports", "Supplier directory");
		List<String> rows = report("Supplier Directory");
		// An empty row separates the category blocks, and here 'Tel:' and 'Mob:' come out blank.
		assertEquals("Band|;Strings Ltd\nMr Sam Player|Tel: \nMob: ;;Florist|;Bloom Florists\nMrs Flo Bloom|Tel: \nMob: ", String.join(";", rows.subList(4, rows.size())));
	}

	@Test
	@Order(4)
	void theVenuePickerFiltersByOutdoorSpaceAndCapacity() throws Exception
	{
		UI.menu("Events", "Events");
		UI.click(Params.frame, "Select a venue");
		Window picker = UI.window("Venues");
		assertEquals("Records 1 to 2 [of 2] Pump Room", found(picker));
		// Terrace is linked only to venue 1 in the seed above, so this filter leaves that venue.
		UI.type(picker, "Outdoor space:", "Terrace");
		assertEquals("Records 1 to 1 [of 1] Royal Crescent Hotel", found(picker));
		List<NumberField> capacities = UI.every(picker, NumberField.class);
		UI.onEdt(() ->
		{
			// A capacity from 300 is met by the Pump Room's 350-seat Hall. The 30 to 100 range
			// below excludes it, leaving the other venue.
			capacities.get(0).setNumber("300");
			return null;
		});
		assertEquals("Records 1 to 1 [of 1] Pump Room", found(picker));
		UI.onEdt(() ->
		{
			capacities.get(0).setNumber("30");
			capacities.get(1).setNumber("100");
			return null;
		});
		assertEquals("Records 1 to 1 [of 1] Royal Crescent Hotel", found(picker));
		// Choosing a venue fills the Venue field of the events screen.
		UI.choose(picker, "Pump Room");
		assertEquals("Pump Room", UI.onEdt(() -> ((JTextField) UI.field(Params.frame, "Venue:")).getText()));
	}
}
