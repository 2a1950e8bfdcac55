/*
 * Draws cell values as plain text in a label placed in a flow-layout panel with a 2-pixel
 * horizontal gap. The panel's layout, not the label, places the text within the cell. Colours
 * switch between the table's normal and selection colours, and one label and one panel are reused
 * for every cell.
 */
package com.welrira.utils;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class MyDefaultCellRenderer implements TableCellRenderer, SwingConstants
{
	protected JPanel labelPanel = new JPanel();
	protected JLabel label = new JLabel();

	public MyDefaultCellRenderer()
	{
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
		labelPanel.add(label);
	}

    // This method is called each time a cell in a column
    // using this renderer needs to be rendered.
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
		label.setFont(table.getFont());

        // A cell that has focus but is not selected also gets the selection colours.
        if (!isSelected && !hasFocus)
        {
			label.setForeground(table.getForeground());
			label.setBackground(table.getBackground());

			labelPanel.setForeground(table.getForeground());
			labelPanel.setBackground(table.getBackground());
        }
        else
        {
            label.setForeground(table.getSelectionForeground());
			label.setBackground(table.getSelectionBackground());

			labelPanel.setForeground(table.getSelectionForeground());
			labelPanel.setBackground(table.getSelectionBackground());
        }

		// A null value shows as empty text; any other value is shown through its toString.
		label.setText((value == null) ? "" : value.toString());

		return labelPanel;
    }

    public void setToolTipText(String text)
    {
		labelPanel.setToolTipText(text);
    }

	/**
	 * Only LEFT, RIGHT and CENTER replace the panel's layout, each keeping the 2-pixel gap. Any
	 * other value changes only the label's own alignment and leaves the panel as it was.
	 */
	public void setHorizontalAlignment(int alignment)
	{
		label.setHorizontalAlignment(alignment);
		if(alignment == JLabel.LEFT)
		{
			labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
		}else if(alignment == JLabel.RIGHT)
		{
			labelPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 0));
		}else if(alignment == JLabel.CENTER)
		{
			labelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));
		}
	}

	public void setVerticalAlignment(int alignment)
	{
		label.setVerticalAlignment(alignment);
	}
}
