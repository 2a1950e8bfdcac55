package com.welrira.utils;

import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * A table cell editor that offers a list of values in a combo box.
 */
public class DropdownCellEditor extends DefaultCellEditor
{
	public DropdownCellEditor(Vector<String> items)
	{
		super(new JComboBox(items));
	}

	public void addKeyListener(KeyListener listener)
	{
		getComponent().addKeyListener(listener);
	}
}
