/*
 * Draws a table cell's text as HTML in an editor pane inside a scroll pane, turning newlines into
 * line breaks so multi-line values show on several lines. Colours and border follow the table's
 * selection and focus state. The editable flag decides whether a focused, editable cell takes the
 * look and feel's focus-cell colours. One pane is reused for every cell, so each call sets its
 * colours, font, text and caret again before returning.
 */
package com.welrira.utils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class MultiLineHTMLCellRenderer implements TableCellRenderer
{
    private JEditorPane ta;
    private JScrollPane scrollPane;
    /**
     * Affects only colouring: when false, a focused cell keeps its selection or normal colours
     * even if the table reports it editable.
     */
    private boolean editable = true;

    public MultiLineHTMLCellRenderer()
    {
        editable = true;

        ta = new JEditorPane();
        ta.setContentType("text/html");

        ta.setOpaque(true);
		scrollPane = new JScrollPane(ta);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    }

    public MultiLineHTMLCellRenderer(boolean editable)
    {
        this.editable = editable;

        ta = new JEditorPane();
        ta.setContentType("text/html");

        ta.setOpaque(true);
		scrollPane = new JScrollPane(ta);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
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
            if (isSelected)
			{
				ta.setBorder(BorderFactory.createLineBorder(Color.blue));
			}
            // These focus-cell colours replace the selection or normal colours set above.
            if (table.isCellEditable(row, column) && editable)
            {
				ta.setForeground(UIManager.getColor("Table.focusCellForeground"));
				ta.setBackground(UIManager.getColor("Table.focusCellBackground"));
            }
        }
        else
        {
			ta.setBorder(new EmptyBorder(1, 2, 1, 2));
        }

        String val = "";
        if (value != null)
        {
            // Other characters such as < and & are passed through as they are, so they are read as
            // HTML markup; a null value gives an empty body.
            val = brStringFormat((String)value, false);
        }

        // A dialog face at HTML size 3 is set inside the markup, in addition to the table font set
        // on the pane.
        ta.setText("<html><body><font face=dialog size=3>" + val + "</font></body></html>");

        // Putting the caret at 0 keeps the view scrolled to the start of the text.
        ta.setCaretPosition(0);

        return scrollPane;
    }

    public void setToolTipText(String text)
    {
        ta.setToolTipText(text);
		scrollPane.setToolTipText(text);
    }

    /**
     * Replaces each newline with <br>, so "a\nb" becomes "a<br>b". With cdata true the result is
     * wrapped in a CDATA section, and a null input returns null.
     */
    private String brStringFormat(String s, boolean cdata)
    {
        if (s == null)
        {
            return s;
        }

        String retvalue = s;

        char c;
        int i;
        StringBuffer hold = new StringBuffer();
        for (i = 0; i < s.length(); i++)
        {
            if((c = s.charAt(i)) == '\n')
            {
                hold.append("<br>");
            }
            else
            {
                hold.append(c);
            }
        }
        retvalue = hold.toString();

        if (cdata)
        {
            retvalue = "<![CDATA[" + retvalue + "]]>";
        }

        return retvalue;
    }
}
