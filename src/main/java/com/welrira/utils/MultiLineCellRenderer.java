/*
 * Draws a cell's value as word-wrapped text in a single JTextArea that is reused for every cell.
 * Colours, font and border are set again on each call from the table, the selection and the focus.
 */
package com.welrira.utils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class MultiLineCellRenderer implements TableCellRenderer
{
    /**
     * Shared by every cell, so each property that varies between cells has to be set on every
     * call.
     */
    private JTextArea ta;
    /**
     * When false, a focused editable cell keeps the selection or table colours instead of the
     * focus colours.
     */
    private boolean editable = true;

    public MultiLineCellRenderer()
    {
        this(true);
    }

    public MultiLineCellRenderer(boolean editable)
    {
        this.editable = editable;

        ta = new JTextArea();
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        // Opaque so that the background colour chosen below is actually painted.
        ta.setOpaque(true);
    }

    // This method is called each time a cell in a column
    // using this renderer needs to be rendered.
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        if (isSelected)
        {
            //Prime colours off the table
            ta.setForeground(table.getSelectionForeground());
            ta.setBackground(table.getSelectionBackground());
        }
        else
        {
            ta.setForeground(table.getForeground());
            ta.setBackground(table.getBackground());
        }

		ta.setFont(table.getFont());

        if (hasFocus)
        {
            // A focused cell gets the blue line border only if it is also selected.
            if (isSelected)
			{
				ta.setBorder(BorderFactory.createLineBorder(Color.blue));
			}
            // The focus colours replace the colours set above, but only when the table reports the
            // cell as editable and this renderer's editable flag is true.
            if (table.isCellEditable(row, column) && editable)
            {
				ta.setForeground(UIManager.getColor("Table.focusCellForeground"));
				ta.setBackground(UIManager.getColor("Table.focusCellBackground"));
            }
        }
        else
        {
			// One pixel of padding at top and bottom and two at the sides.
			ta.setBorder(new EmptyBorder(1, 2, 1, 2));
        }

        // A null value is shown as an empty cell.
        ta.setText((value == null) ? "" : value.toString());

        return ta;
    }

    public void setToolTipText(String text)
    {
        // The tooltip is set on the shared text area, so it applies to every cell drawn with this
        // renderer.
        ta.setToolTipText(text);
    }
}
