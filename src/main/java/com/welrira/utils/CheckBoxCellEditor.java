package com.welrira.utils;

import java.awt.event.KeyListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;

/**
 * A table cell editor that edits a Boolean cell with a check box.
 */
public class CheckBoxCellEditor extends DefaultCellEditor
{
	public CheckBoxCellEditor(JCheckBox checkBox)
	{
		super(checkBox);
		checkBox.setHorizontalAlignment(JCheckBox.CENTER);
	}

	public void addKeyListener(KeyListener listener)
	{
		getComponent().addKeyListener(listener);
	}
}
