/*
 * Checks the text fields' own rules on their own, with no window. The number fields take whole
 * numbers, with or without surrounding spaces or a sign, refuse other text, and read an empty text
 * as 0. The text field and text area undo and redo their edits.
 */
package com.welrira.textfields;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class NumberFieldsTest
{
	@Test
	void numberFieldTakesWholeNumbersAndRefusesOtherText() throws Exception
	{
		NumberField field = new NumberField(4);
		// Surrounding spaces are dropped: both the number and the shown text become 120.
		field.setNumber(" 120 ");
		assertEquals(120, field.getNumber());
		assertEquals("120", field.getText());

		// Letters and a decimal point are both refused with an exception.
		assertThrows(Exception.class, () -> field.setNumber("12a"));
		assertThrows(Exception.class, () -> field.setNumber("1.5"));

		// Empty text reads back as 0 but stays empty on screen.
		field.setNumber("");
		assertEquals(0, field.getNumber());
		assertEquals("", field.getText());
	}

	@Test
	void lightNumberFieldTakesWholeNumbersAndRefusesOtherText() throws Exception
	{
		LightNumberField field = new LightNumberField(5);
		// A leading minus sign is accepted.
		field.setNumber("-7");
		assertEquals(-7, field.getNumber());

		assertThrows(Exception.class, () -> field.setNumber("seven"));

		field.setNumber("");
		assertEquals(0, field.getNumber());
		assertEquals("", field.getText());
	}

	@Test
	void textFieldsUndoAndRedoTheirChanges() throws Exception
	{
		TextField field = new TextField(10);
		field.setText("first");
		field.getDocument().insertString(5, " second", null);
		// Undo reverts only the last insertion, leaving the earlier setText value.
		field.undo();
		assertEquals("first", field.getText());
		field.redo();
		assertEquals("first second", field.getText());

		TextArea area = new TextArea(3, 10);
		area.append("notes");
		area.undo();
		assertEquals("", area.getText());
		area.redo();
		assertEquals("notes", area.getText());
	}
}
