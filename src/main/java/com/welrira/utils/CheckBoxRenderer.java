/*
 * Draws Boolean table cells as a centred check box, reconfiguring and returning the one JCheckBox
 * for every cell.
 */
package com.welrira.utils;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class CheckBoxRenderer implements TableCellRenderer
{
	protected JCheckBox checkBox = new JCheckBox();

	public CheckBoxRenderer()
	{
		checkBox.setHorizontalAlignment(JCheckBox.CENTER);
	}

    // This method is called each time a cell in a column
    // using this renderer needs to be rendered.
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // Selection colours are used when the cell is selected or has the focus.
        if (!isSelected && !hasFocus)
        {
			checkBox.setForeground(table.getForeground());
			checkBox.setBackground(table.getBackground());
        }
        else
        {
			checkBox.setForeground(table.getSelectionForeground());
			checkBox.setBackground(table.getSelectionBackground());
        }

		// Null shows unchecked; any other value is cast to Boolean.
		checkBox.setSelected(value != null && ((Boolean)value).booleanValue());

		return checkBox;
    }

    public void setToolTipText(String text)
    {
		// The tip goes on the shared check box, so every cell it draws shows it.
		checkBox.setToolTipText(text);
    }
}
