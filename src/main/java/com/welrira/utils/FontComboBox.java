/*
 * A combo box of font names whose renderer draws each name in its own font, in plain style at the
 * size of the list's font.
 */
package com.welrira.utils;

import java.awt.Component;
import java.awt.Font;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * A combo box of font family names, each shown in its own font.
 */
public class FontComboBox extends JComboBox
{
	public FontComboBox(Vector<String> fontNames)
	{
		super(fontNames);
		setRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				// The default renderer sets the text, colours and selection look first, and only
				// the font is replaced afterwards.
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// A null value, such as an empty selection, keeps the font the default renderer
				// set.
				if (value != null)
				{
					setFont(new Font(value.toString(), Font.PLAIN, list.getFont().getSize()));
				}
				return this;
			}
		});
	}
}
