/*
 * Drives the shared File, Edit and View menu commands through the real main window on a freshly
 * created database, and checks each effect both on screen and through UI.query on the test's own
 * connection. The first test keeps one Occasions screen open through a fixed sequence: add, save,
 * clear, find, page, sort, delete, then close with unsaved changes. Each step relies on the rows
 * the previous one left. The second test checks the clipboard and Clear filter commands on the
 * focused field of the Events screen.
 */
package com.welrira.orchestrate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** B1 - B10: the commands of the File, Edit and View menus on a screen that offers them */
class SharedCommandsTest
{
	@BeforeAll
	static void start() throws Exception
	{
		AppFixture.createDatabase("sharedCommandsTest");
		AppFixture.start();
	}

	@AfterAll
	static void closeWindows()
	{
		UI.closeWindows();
	}

	private static String navigation()
	{
		// The record counter is the one label whose text starts with "Records"; find keeps
		// retrying until such a label is showing.
		return UI.find(Params.frame, JLabel.class, l -> l.getText() != null && l.getText().startsWith("Records")).getText();
	}

	@Test
	void addSaveClearFindPageSortDeleteAndLeaveWithChanges() throws Exception
	{
		UI.menu("Setup", "Occasions");
		JTable occasions = UI.table(Params.frame, "Occasion");
		// Fifty-five rows is five more than the fifty Find shows per page, so paging gives a first
		// page of 1 to 50 and a second of 51 to 55.
		for (int i = 1; i <= 55; i++)
		{
			String name = String.format("Occasion %02d", i);
			UI.onEdt(() ->
			{
				Params.navigation.actionAdd();
				// Adding a row may leave a cell editor open, and stopping it first keeps it from
				// writing its own value over the name set next.
				if (occasions.isEditing())
					occasions.getCellEditor().stopCellEditing();
				occasions.setValueAt(name, occasions.getSelectedRow(), 0);
			});
		}
		UI.menu("File", "Save");
		assertEquals("55", UI.query("select count(*) from tblOccasion"));

		UI.menu("File", "Clear");
		// Clear empties the table without touching the 55 saved rows, which Find then reads back.
		assertEquals(0, (int) UI.onEdt(() -> occasions.getRowCount()));

		UI.menu("File", "Find");
		assertEquals("Records 1 to 50 [of 55]", navigation());
		UI.click(Params.frame, "Next group of records");
		assertEquals("Records 51 to 55 [of 55]", navigation());
		assertEquals("Occasion 51", UI.onEdt(() -> occasions.getValueAt(0, 0)));
		UI.click(Params.frame, "Previous group of records");
		assertEquals("Occasion 01", UI.onEdt(() -> occasions.getValueAt(0, 0)));

		UI.onEdt(() ->
		{
			// A click at x 5 lands on the first column's header; the assertion below expects this
			// first click to put Occasion 55 at the top.
			MouseEvent click = new MouseEvent(occasions.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false);
			for (MouseListener listener : occasions.getTableHeader().getMouseListeners())
				listener.mouseClicked(click);
		});
		assertEquals("Occasion 55", UI.onEdt(() -> occasions.getValueAt(0, 0)));

		UI.onEdt(() -> occasions.setRowSelectionInterval(0, 1));
		UI.menu("Edit", "Delete record");
		// Answering No must leave all 55 rows in place; answer returns the question's text so it
		// can be checked too.
		assertEquals("Delete the selected record(s)", UI.answer("No"));
		assertEquals("55", UI.query("select count(*) from tblOccasion"));
		UI.menu("Edit", "Delete record");
		UI.answer("Yes");
		// After the sort, rows 0 and 1 hold Occasion 55 and 54, so 53 rows other than those two
		// names shows that exactly these were deleted.
		assertEquals("53", UI.query("select count(*) from tblOccasion where Name not in ('Occasion 55', 'Occasion 54')"));
		assertEquals("53", UI.query("select count(*) from tblOccasion"));

		UI.onEdt(() -> occasions.setValueAt("Wedding", 0, 0));
		UI.menu("File", "Close");
		// The edited cell makes Close ask to save; Yes stores "Wedding", and the frame title drops
		// the screen's name.
		assertEquals("Do you want to save the changes made", UI.answer("Yes"));
		assertEquals("1", UI.query("select count(*) from tblOccasion where Name = 'Wedding'"));
		assertEquals("Orchestrate", UI.onEdt(() -> Params.frame.getTitle()));
	}

	@Test
	void clipboardCommandsAndClearFilterWorkOnTheFocusedField() throws Exception
	{
		UI.menu("Events", "Events");
		JTextField reference = (JTextField) UI.field(Params.frame, "Reference number:   ");
		UI.onEdt(() -> reference.setText("EV-2027-01"));
		// A real mouse click gives the field the keyboard focus that the Edit commands act on.
		UI.mouseClick(reference);

		UI.menu("Edit", "Select all");
		UI.menu("Edit", "Copy");
		UI.menu("Edit", "Clear all");
		assertEquals("", UI.onEdt(() -> reference.getText()));
		UI.menu("Edit", "Paste");
		assertEquals("EV-2027-01", UI.onEdt(() -> reference.getText()));
		UI.onEdt(() -> reference.select(0, 3));
		UI.menu("Edit", "Cut");
		// Only the first three characters are selected, so Cut leaves the rest of the reference.
		assertEquals("2027-01", UI.onEdt(() -> reference.getText()));

		UI.menu("File", "Clear filter");
		assertEquals("", UI.onEdt(() -> reference.getText()));
		UI.menu("View", "Refresh");
		// With the filter cleared and the screen refreshed, Print is expected to be disabled while
		// Find stays enabled.
		assertFalse(UI.menuItem("File", "Print").isEnabled());
		assertTrue(UI.menuItem("File", "Find").isEnabled());
	}
}
