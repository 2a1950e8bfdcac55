/*
 * Acts as both renderer and editor for a JTable column of multi-line text. One word-wrapping text
 * area sits in a scroll pane inside a one-cell panel; it is filled with the cell value and
 * returned for both drawing and editing, and its text is the value read back when editing stops.
 * Editing ends, and registered CellEditorListeners are told, when the area loses focus or when a
 * read-only cell is clicked once. When popups are enabled, a double click opens a larger dialog
 * whose Okay button copies its text back and ends editing. The popup flag is raised around that
 * dialog so the focus it takes does not end editing.
 */
package com.welrira.utils;

import com.welrira.textfields.TextArea;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class MultiLineCellEditor implements TableCellRenderer,TableCellEditor
{
    /**
     * Owner of the dialog opened by showComments; columnName becomes that dialog's title.
     */
    protected JFrame parentFrame;

    protected String columnName;
    /**
     * Decides whether both text areas accept typing and, when false, gives drawn cells the table's
     * selection colours.
     */
    protected boolean isValueEditable;
    protected boolean enablePopup;
    /**
     * One row and one column, so the scroll pane fills the panel.
     */
    protected JPanel panel = new JPanel( new GridLayout(1,1, 2,1));
    protected EventListenerList listenerList=new EventListenerList();
    /**
     * A single event object with this editor as its source is reused for every notification.
     */
    protected ChangeEvent event=new ChangeEvent(this);
    /**
     * Shared by drawing and editing, so each getTableCellRendererComponent call overwrites its
     * text.
     */
    protected JTextArea ta = new JTextArea();
    protected JScrollPane scrollPane;

    /**
     * True only while showComments runs; the focus listener checks it before ending editing.
     */
    protected boolean popup = false;
    /**
     * Larger area used only inside the popup dialog; it is reused each time and first takes its
     * text from ta.
     */
    protected JTextArea textArea = new JTextArea(15, 50);

    public MultiLineCellEditor(JFrame parentFrame, String columnName, boolean isEditable)
    {
        this.parentFrame = parentFrame;
        this.columnName = columnName;
        this.isValueEditable = isEditable;
        enablePopup = true;
        setupEditor();
    }

    public MultiLineCellEditor(JFrame parentFrame, String columnName, boolean isEditable, boolean enablePopup)
    {
        this.parentFrame = parentFrame;
        this.columnName = columnName;
        this.isValueEditable = isEditable;
        this.enablePopup = enablePopup;
        setupEditor();
    }

    /**
     * Lets the caller supply the in-cell text area; the popup area then becomes a
     * com.welrira.textfields TextArea.
     */
    public MultiLineCellEditor(JFrame parentFrame, String columnName, boolean isEditable, boolean enablePopup, JTextArea ta)
    {
        this.parentFrame = parentFrame;
        this.columnName = columnName;
        this.isValueEditable = isEditable;
        this.enablePopup = enablePopup;
        this.ta = ta;
        this.textArea = new TextArea(15, 50);
        setupEditor();
    }

    public void requestFocus()
    {
        ta.requestFocus();
    }

    public Component getComponent()
    {
        return ta;
    }

    private void setupEditor()
    {
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setOpaque(true);
        ta.setEditable(isValueEditable);
        // Ends editing whenever the cell text area loses focus, unless the popup dialog is being
        // shown.
        ta.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent fe)
            {
                if(!popup)
                {
                    stopCellEditing();
                }
            }
        });

        if(enablePopup)
        {
            ta.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    // popup is raised for the whole of showComments, so focus moving to the dialog
                    // does not end editing.
                    if(e.getClickCount() == 2)
                    {
                        popup = true;
                        showComments();
                        popup = false;
                    } else
                    {
                        // A single click on a read-only value ends editing
                        if(!isValueEditable)
                        {
                            stopCellEditing();
                        }
                    }
                }
            });
        }

        scrollPane = new JScrollPane(ta);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		// With the vertical bar always shown, the text's wrapping width does not change when the
		// text grows past the row height.
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        panel.add(scrollPane);
        // A small preferred size; the table's row height and column width decide the space the
        // panel actually gets.
        panel.setPreferredSize(new Dimension(80, 15));
    }

    // This method is called each time a cell in a column
    // using this renderer needs to be rendered.
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The value is cast to String; a null value leaves the area empty.
        String s = (String)value;
        ta.setText(s);
        // Only read-only cells are recoloured, and always to the selection colours, whether or not
        // the cell is selected. Editable cells keep whatever colours the area already has.
        if(!isValueEditable)
        {
            ta.setForeground(table.getSelectionForeground());
            ta.setBackground(table.getSelectionBackground());
        }
        return panel;
    }

    // This method is called when a cell value is edited by the user.
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // Editing uses the same panel and text area as drawing, with hasFocus passed as true.
        return getTableCellRendererComponent(table, value, isSelected, true, row, column);
    }

    /**
     * Any event starts editing, including a single click.
     */
    public boolean isCellEditable(EventObject anEvent)
    {
        return true;
    }

    public boolean shouldSelectCell(EventObject anEvent)
    {
        return true;
    }

	public void cancelCellEditing()
    {
    }

    /**
     * Always succeeds with no check of the text: listeners are told, and they read the new value
     * through getCellEditorValue.
     */
    public boolean stopCellEditing()
    {
        fireEditingStopped();
        return true;
    }

    // Returns the new value to be stored in the cell.
    public Object getCellEditorValue()
    {
        return ta.getText();
    }

    // These methods register the Editor to handle events from editors.
    public void addCellEditorListener(CellEditorListener l)
    {
        listenerList.add(CellEditorListener.class, l);
    }

    public void removeCellEditorListener(CellEditorListener l)
    {
        listenerList.remove(CellEditorListener.class, l);
    }

    // Notify the registered listeners, last added first.
    protected void fireEditingStopped()
    {
        Object[] listeners= listenerList.getListenerList();
        // The listener list holds class and listener pairs, so the step is two and each listener
        // sits at the odd index. For example, two listeners give length 4: i takes 2 and then 0,
        // reading entries 3 and then 1.
        for(int i= listeners.length-2; i >= 0; i -= 2)
        {
            ((CellEditorListener)listeners[i+1]).editingStopped(event);
        }
    }

    protected void fireEditingCanceled()
    {
        Object[] listeners= listenerList.getListenerList();
        for(int i= listeners.length-2; i >= 0; i -= 2)
        {
            ((CellEditorListener)listeners[i+1]).editingCanceled(event);
        }
    }

    void p(String s)
    {
        System.out.println(s);
    }

    public void addMouseListener(MouseListener l)
    {
        ta.addMouseListener(l);
    }

    public void addKeyListener(KeyListener l)
    {
        ta.addKeyListener(l);
    }

    public Font getFont()
    {
        return ta.getFont();
    }

    public void setFont(Font font)
    {
        ta.setFont(font);
    }

    /**
     * Opens a dialog titled with the column name that holds a 15-row by 50-column copy of the cell
     * text. Okay copies the text back to the cell area, closes the dialog and ends editing;
     * closing the dialog any other way leaves the cell text unchanged.
     */
    protected void showComments()
	{
	    final EscapeDialog textDialog;
        textDialog = new EscapeDialog(parentFrame, columnName, true);

        JScrollPane textPane = new JScrollPane(textArea);

        JButton okay = new JButton("Okay");

        textArea.setText(ta.getText());
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(isValueEditable);
        // Putting the caret at 0 opens long text scrolled to its top.
        textArea.setCaretPosition(0);

        okay.setToolTipText("Save the changes made");
        okay.setMnemonic('O');
        okay.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ta.setText(textArea.getText());
                textDialog.dispose();
                stopCellEditing();
            }
        });

        textDialog.addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent e)
            {
                textArea.requestFocus();
            }
        });

        JPanel dialogPanel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();

        dialogPanel.setLayout(layout);

        constraints.anchor = GridBagConstraints.NORTH;

        layout.setConstraints(textPane, constraints);
        dialogPanel.add(textPane);

        // The constraints object is reused, so only the button gets the 10-pixel top and left
        // insets; both parts are anchored to the top.
        constraints.insets = new Insets(10, 10, 0, 0);
        layout.setConstraints(okay, constraints);
        dialogPanel.add(okay);
        dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 10));

        textDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0 , 0));
        textDialog.getContentPane().add(dialogPanel);

        textDialog.pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = textDialog.getSize();

        // Only the position uses the clamped size; the dialog keeps its packed size.
        if (dialogSize.height > screenSize.height)
        {
            dialogSize.height = screenSize.height / 2;
        }

        if (dialogSize.width > screenSize.width)
        {
            dialogSize.width = screenSize.width;
        }

        textDialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

        textDialog.setVisible(true);
    }
}
