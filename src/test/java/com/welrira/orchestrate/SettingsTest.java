/*
 * Checks that a menu shortcut assigned on the shortcut screen is stored, becomes the menu item's
 * accelerator and opens that screen. It also checks that system configuration settings are stored
 * and then shown by amount and date fields. Both tests share one freshly created database and the
 * running application.
 */
package com.welrira.orchestrate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welrira.textfields.DateField;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.GregorianCalendar;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** D8, D9: menu shortcuts and the system configuration */
class SettingsTest
{
	@BeforeAll
	static void start() throws Exception
	{
		AppFixture.createDatabase("settingsTest");
		AppFixture.start();
	}

	@AfterAll
	static void closeWindows()
	{
		UI.closeWindows();
	}

	@Test
	void assignedShortcutIsStoredAndOpensItsMenuItem() throws Exception
	{
		UI.menu("Edit", "Menu shortcuts");
		UI.click(Params.frame, "F5");
		Window assignment = UI.window("Menu Shortcut Assignment");
		JTree tree = UI.find(assignment, JTree.class, t -> true);
		UI.onEdt(() ->
		{
			for (int i = 0; i < tree.getRowCount(); i++)
				tree.expandRow(i);
			for (int i = 0; i < tree.getRowCount(); i++)
				if (tree.getPathForRow(i).toString().equals("[Orchestrate, Setup, Occasions]"))
					tree.setSelectionRow(i);
		});
		UI.click(assignment, "Ok");
		UI.menu("File", "Save");
		// The stored row holds the user, the key code the screen saves for F5, and the menu path.
		assertEquals("SYSTEM,4,Setup|Occasions", UI.rows("select UserID, AcceleratorKey, MenuItemPath from tblMenuShortcuts"));
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), UI.menuItem("Setup", "Occasions").getAccelerator());

		// An F5 press sent to the menu bar must open Occasions, whose screen title the frame then
		// shows.
		UI.onEdt(() -> Params.frame.getJMenuBar().dispatchEvent(new KeyEvent(Params.frame.getJMenuBar(),
			KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED)));
		UI.sleep(500);
		assertEquals("Orchestrate - Occasions", UI.onEdt(() -> Params.frame.getTitle()));
	}

	@Test
	void systemConfigurationFormatsAreStoredAndShownOnTheScreens() throws Exception
	{
		UI.menu("Setup", "System configuration");
		UI.type(Params.frame, "     Date delimiter: ", "/");
		// The date format list is told apart from other lists by its 12 entries, and index 1 is
		// stored as DateFormat 1.
		JList dateFormats = UI.find(Params.frame, JList.class, l -> l.getModel().getSize() == 12);
		UI.onEdt(() -> dateFormats.setSelectedIndex(1));
		JComboBox currency = (JComboBox) UI.field(Params.frame, "Currency symbol: ");
		UI.onEdt(() -> currency.setSelectedItem("£"));
		UI.menu("File", "Save");
		assertEquals("/,1,£", UI.rows("select DateDelimiter, DateFormat, CurrencySymbol from tblSystemParameters"));
		assertEquals('/', Params.dateDelimiter);
		// format builds a fresh AmountField with the saved amount format, so the symbol and
		// grouping come from the new settings.
		assertEquals("£1,234.50", format(1234.5));

		UI.menu("Events", "Events");
		DateField eventDateFrom = (DateField) UI.field(Params.frame, "Date of event from:    ");
		// GregorianCalendar counts months from 0, so month 4 is May, shown as day, month and year
		// joined by the new delimiter.
		UI.onEdt(() -> eventDateFrom.setDate(new GregorianCalendar(2027, 4, 21)));
		assertEquals("21/05/2027", UI.onEdt(() -> eventDateFrom.getText()));
	}

	private static String format(double amount)
	{
		com.welrira.textfields.AmountField field = new com.welrira.textfields.AmountField();
		field.setAmountFormat(Params.amountFormat);
		field.setAmount(amount);
		return field.getText();
	}
}
