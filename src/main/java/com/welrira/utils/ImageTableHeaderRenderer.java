/*
 * Table header renderer that shows an icon instead of the column's value, centred in a label.
 */
package com.welrira.utils;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class ImageTableHeaderRenderer implements TableCellRenderer
{
	/**
	 * One label is returned for every column that uses this renderer, so setImage and
	 * setToolTipText affect all of those headers.
	 */
	protected JLabel label = new JLabel();

	public ImageTableHeaderRenderer(ImageIcon image)
	{
		label.setIcon(image);
		label.setHorizontalAlignment(JLabel.CENTER);
		// Borrows the look-and-feel border of header cells so the label matches the other headers.
		label.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
	}

    // This method is called each time the header of a column
    // using this renderer needs to be rendered.
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
		// With no table or header, the label keeps the colours and font from its previous call.
		// The cell value is never used.
		if (table != null && table.getTableHeader() != null)
		{
			label.setForeground(table.getTableHeader().getForeground());
			label.setBackground(table.getTableHeader().getBackground());
			label.setFont(table.getTableHeader().getFont());
		}

		return label;
    }

	public void setImage(ImageIcon image)
	{
		label.setIcon(image);
	}

    public void setToolTipText(String text)
    {
		label.setToolTipText(text);
    }
}
