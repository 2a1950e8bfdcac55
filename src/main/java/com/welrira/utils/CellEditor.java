package com.welrira.utils;

import java.awt.event.KeyListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * A table cell editor that edits the cell in one of the text fields
 * (TextField, DateField, AmountField, NumberField, ...).
 */
public class CellEditor extends DefaultCellEditor
{
	public CellEditor(JTextField textField)
	{
		super(textField);
	}

	public void addKeyListener(KeyListener listener)
	{
		getComponent().addKeyListener(listener);
	}
}
