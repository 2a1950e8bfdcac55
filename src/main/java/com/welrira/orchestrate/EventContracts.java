/*
 * Shows the contracts recorded for one event in an eight-column table and keeps them in step with
 * the tblEventContract and tblContactHistory tables. find loads the event's rows through the inner
 * model's executeQuery. Cell edits pass through the model's setValueAt, which reformats dates and
 * amounts and records the row index in modifiedRows, and save later writes each listed row as an
 * update or an insert. A ContactHistoryDetails dialog, opened by double-click, Enter or add, shows
 * a row's contact-history note, and saveDetails then either updates that note or inserts a new
 * history record with a placeholder table row. Each row's display values and its hidden key values
 * (contract ID, contact ID, history ID, contract type) sit at the same index in two parallel
 * vectors, and addRow and deleteRow shift both vectors together with the modified-row indices;
 * column widths, renderers and editors are applied again after each full model refresh because
 * that refresh rebuilds the table's columns.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.DateField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A panel holding one scrollable contracts table; the host passes itself in as parent and then
 * drives loading, saving, adding and deleting through find, save, add and delete.
 */
class EventContracts extends JPanel
// ===================================
// This class implements the Contracts Panel
{
	/**
	 * Labels indexed by the contract-type number held in key index 3 of each row; index 0 is empty
	 * so that types 1 to 3 line up with the three constants below.
	 */
	public static final String[] contractTypes   = {"","Client","Venue","Supplier"};
	public static final byte     contractType_CLIENT   = 1;
	public static final byte     contractType_VENUE    = 2;
	/**
	 * Supplier is the one type that saveDetails treats differently: it appends the contact's
	 * company name when one is set.
	 */
	public static final byte     contractType_SUPPLIER = 3;

	/**
	 * Modes for the details dialog and for saveDetails: VIEW_CONTRACT shows and edits the note of
	 * an existing history record, while CREATE_CONTRACT adds a new record and a new table row.
	 */
	public static final byte VIEW_CONTRACT   = 0;
	public static final byte CREATE_CONTRACT = 1;

	/**
	 * The model must be created before the table and the scroll pane, which are built from it in
	 * field-initialiser order.
	 */
	private EventContractsModel eventContractsModel      = new EventContractsModel();
	private JTable              eventContractsTable      = new JTable(eventContractsModel);
	private JScrollPane         eventContractsTableScrollPane = new JScrollPane(eventContractsTable);

    /**
     * The object whose class is searched reflectively in contactEmailSent, so that class must
     * declare a public contactEmailSent with exactly the boxed parameter list built there.
     */
    private Object       parent;
    /**
     * The event whose contracts are shown; find(long) and save(long) set it, and it is spliced
     * into every select, insert, update and delete, so it must be set before any of them run.
     */
    private long         eventID;
    /**
     * The host's outer scroll pane, supplied through setParentPane; while it is null, the Tab
     * handlers skip their wrap-around scrolling and only move the edit.
     */
    private JScrollPane  parentPane;
    /**
     * Model column used to order the select; the default 1 is the Sent date. Column 0 appends no
     * order clause, so a click on the Action header only toggles the direction and reloads in
     * database order.
     */
    private int          sortColumn    = 1;
    private String       sortDirection = "asc";
    /**
     * Holds the key event a Tab handler is working on; it is set on entry and cleared once the
     * next cell's edit has been scheduled.
     */
    private KeyEvent     lastKeyEvent;
    /**
     * Both kept current by the selection listener: previousSelectedRow holds the value selectedRow
     * had before the latest change, so the Enter handlers can still reach the row that was
     * selected before Enter moved the selection.
     */
    private int          selectedRow   = 0;
    private int          previousSelectedRow   = 0;

    /**
     * The single details dialog open at a time; eventContractDetails closes any earlier one before
     * opening another, and dialogClosed drops the reference.
     */
    private ContactHistoryDetails details;
	// ================================================
	EventContracts(Object parent)
	{
	    // resultsTable needs the table and scroll pane built by the field initialisers, and the
	    // layout is set before the scroll pane is added to the centre.
	    this.parent = parent;

        // Create table
		resultsTable();

        // Add table to panel
		setLayout(new BorderLayout(0, 10));
		add(eventContractsTableScrollPane, BorderLayout.CENTER);
	}
	// =======================
	private void resultsTable()
	{
		// The 710-pixel viewport width equals the column widths from setColumnSizes added up: 150
		// for Action plus seven columns of 80 gives 710.
		eventContractsTable.setPreferredScrollableViewportSize(new Dimension(710, 295));
		eventContractsTableScrollPane.setPreferredSize(new Dimension(720, 350));

		setColumnSizes();
		setColumnCells();

        // Table settings
		eventContractsTable.setShowHorizontalLines(false);
        // Doubling the default row height leaves room for two lines of text, which the multi-line
        // renderer on the Action column can fill.
        eventContractsTable.setRowHeight(eventContractsTable.getRowHeight()*2);

        // Set table header listener
        JTableHeader th = eventContractsTable.getTableHeader();
        // A header click reloads the table ordered by that column: a second click on the current
        // sort column flips asc and desc, while a click on another column starts again at asc.
        th.addMouseListener(new MouseAdapter()
        {
               public void mouseClicked(MouseEvent e)
               {
                   TableColumnModel columnModel = eventContractsTable.getColumnModel();
                   int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                   int column     = eventContractsTable.convertColumnIndexToModel(viewColumn);
                   // Sorting is refused while the model holds unsaved edits, because find replaces
                   // the rows and the modified-row list and those edits would be lost. A click
                   // outside every column gives -1 from the column model,
                   // convertColumnIndexToModel passes it through unchanged, and the click is
                   // ignored.
                   if (e.getClickCount() == 1 && column != -1 && ! eventContractsModel.modified())
                   {
                       // Toggle sort direction
                       if (column == sortColumn)
                       {
                          if (sortDirection.equals("asc"))
                          {
                             sortDirection = "desc";
                          }
                          else
                          {
                             sortDirection = "asc";
                          }
                       }
                       else
                          sortDirection = "asc";

                       // Set sort column
                       sortColumn = column;

                       // Re-Query database and re-load the table
                       find();
                   }
               }
        });
        // getMinSelectionIndex returns -1 when the selection becomes empty; eventContractDetails
        // later turns a negative row into 0.
        eventContractsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
              public void valueChanged(ListSelectionEvent e)
              {
                  previousSelectedRow = selectedRow;
                  selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
              }
        });
        // Show details dialog
        eventContractsTable.addMouseListener(new MouseAdapter()
            {
               public void mouseClicked(MouseEvent e)
               {
                // A double click opens the selected row in view mode; any failure, including a
                // database error, is shown in an error dialog rather than escaping the event
                // handler.
                if (e.getClickCount() == 2)
                {
 				    try
 				    {
                        eventContractDetails(VIEW_CONTRACT, selectedRow);
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
               }
          });
        // Show details dialog
        eventContractsTable.addKeyListener(new KeyAdapter ()
            {
               public void keyTyped(KeyEvent ke)
               {
                // Enter uses previousSelectedRow because JTable's own Enter binding acts on key
                // press and moves the selection to the next row before this keyTyped handler runs,
                // so selectedRow already names the row below.
                if (ke.getKeyChar() == '\n')
                {
 				    try
 				    {
                        eventContractDetails(VIEW_CONTRACT, previousSelectedRow);
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
               }
          });
	}
	// =========================
	private void setColumnSizes()
	{
		// Widths are set by view position 0 to 7; they must be applied again after every full
		// model refresh, because JTable rebuilds its columns with default widths when the model
		// reports a null change event.
		TableColumn column = null;

        column = eventContractsTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(150);

		column = eventContractsTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80);

		column = eventContractsTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(80);

		column = eventContractsTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(80);

		column = eventContractsTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(80);

		column = eventContractsTable.getColumnModel().getColumn(5);
	    column.setPreferredWidth(80);

		column = eventContractsTable.getColumnModel().getColumn(6);
		column.setPreferredWidth(80);

		column = eventContractsTable.getColumnModel().getColumn(7);
		column.setPreferredWidth(80);
	}
	// ==========================
	private void setColumnCells()
	{
		// Builds a new renderer and editor for each of the eight columns. The Tab handlers chain
		// the editable columns 1 to 7, so Tab moves one column right and Shift+Tab one column
		// left, with Tab on column 7 wrapping to 1 and Shift+Tab on column 1 wrapping to 7.
		MyDefaultCellRenderer  renderer      = null;
		MultiLineCellRenderer  multiLineRenderer  = new MultiLineCellRenderer();
		MultiLineCellEditor    multiLineEditor  = null;
		CellEditor             editor            = null;

		// Set table header cell column headers
		TableCellRenderer headerRenderer = eventContractsTable.getTableHeader().getDefaultRenderer();
		// The tooltip and centring are applied only when the look and feel's shared header
		// renderer is a DefaultTableCellRenderer; otherwise the header keeps its own settings.
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
		    ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Event Contracts");
		    ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

        // Action
        renderer    = new MyDefaultCellRenderer();
        // The Action column shows note text over several lines. Its editor receives the same
        // double-click and Enter handlers as the table, so the details dialog also opens while
        // that cell holds focus.
        multiLineRenderer = new MultiLineCellRenderer(false);
        multiLineRenderer.setToolTipText("Action");
        eventContractsTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);
        // Every editor in this table uses an 11-point version of its component's font.
        multiLineEditor   = new MultiLineCellEditor(Params.frame, "Action", false, false);
        multiLineEditor.setFont(multiLineEditor.getFont().deriveFont(11f));

            // Show details dialog
           multiLineEditor.addMouseListener(new MouseAdapter()
           {
              public void mouseClicked(MouseEvent e)
              {
               if (e.getClickCount() == 2)
               {
				    try
				    {
                       eventContractDetails(VIEW_CONTRACT, selectedRow);
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
               }
              }
           });

        // Show details dialog
        multiLineEditor.addKeyListener(new KeyAdapter ()
            {
               public void keyTyped(KeyEvent ke)
               {
                if (ke.getKeyChar() == '\n')
                {
 				    try
 				    {
                        eventContractDetails(VIEW_CONTRACT, previousSelectedRow);
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
               }
          });
        eventContractsTable.getColumnModel().getColumn(0).setCellEditor(multiLineEditor);

        // Sent date
        renderer    = new MyDefaultCellRenderer();
        renderer.setToolTipText("Sent date");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        eventContractsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

        // Create a new editor
        DateField sentDate = new DateField();
        // Display and database formats come from Params, so the editor shows dates the same way as
        // the LightDateFields the model uses to format cell text.
        sentDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter, Params.dateDBFormat);
        sentDate.setFont(sentDate.getFont().deriveFont(11f));
        editor    = new CellEditor(sentDate);
        // One click starts editing, so a single click on a date cell opens its field straight away
        // rather than only selecting the row.
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter()
                                   {
                                       // Process TAB key
                                       public void keyPressed(KeyEvent ke)
                                       {
                                            // Tab from Sent moves to Follow Up in column 2.
                                            // Shift+Tab wraps to Raised For in column 7, first
                                            // moving the outer pane to that column's cell so the
                                            // new edit is on screen. The event is consumed so
                                            // later handling of the same key press does not also
                                            // act on it.
                                            lastKeyEvent = ke;
                                            if (ke != null)
                                            {
                                                if (ke.getKeyChar() == '\t')
                                                {
                                                    ke.consume();
                                                    if (lastKeyEvent.isShiftDown())
                                                    {
                                                        if (parentPane != null)
                                                        {
                                                            JViewport viewport = parentPane.getViewport();
		                                                    // The rectangle of the selected row's column-7 cell
		                                                    // becomes the outer viewport's view position, and
		                                                    // the frame is repainted to show the scroll.
		                                                    Rectangle rect     = eventContractsTable.getCellRect(eventContractsTable.getSelectedRow(), 7, true);
	                                                        viewport.setViewPosition(rect.getLocation());
	                                                        Params.frame.repaint();
	                                                    }
                                                        editCell(eventContractsTable.getSelectedRow(), 7);
                                                    }
                                                    else
                                                    {
                                                        editCell(eventContractsTable.getSelectedRow(), 2);
                                                    }
                                                    lastKeyEvent = null;
                                                }
                                            }
                                       }
                                   });
        eventContractsTable.getColumnModel().getColumn(1).setCellEditor(editor);

        // Follow Up date
        renderer    = new MyDefaultCellRenderer();
        renderer.setToolTipText("Follow up date");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        eventContractsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

        // Create a new editor
        DateField followUpDate = new DateField();
        followUpDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter, Params.dateDBFormat);
        followUpDate.setFont(followUpDate.getFont().deriveFont(11f));
        editor    = new CellEditor(followUpDate);
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter()
                                   {
                                       // Process TAB key
                                       public void keyPressed(KeyEvent ke)
                                       {
                                            lastKeyEvent = ke;
                                            if (ke != null)
                                            {
                                                // Follow Up sits between Sent and Returned:
                                                // Shift+Tab goes back to column 1 and Tab on to
                                                // column 3, with no scrolling because neither end of
                                                // the row is crossed.
                                                if (ke.getKeyChar() == '\t')
                                                {
                                                    ke.consume();
                                                    if (lastKeyEvent.isShiftDown())
                                                    {
                                                        editCell(eventContractsTable.getSelectedRow(), 1);
                                                    }
                                                    else
                                                    {
                                                        editCell(eventContractsTable.getSelectedRow(), 3);
                                                    }
                                                    lastKeyEvent = null;
                                                }
                                            }
                                       }
                                   });
        eventContractsTable.getColumnModel().getColumn(2).setCellEditor(editor);

        // returned date
        renderer    = new MyDefaultCellRenderer();
        renderer.setToolTipText("Returned date");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        eventContractsTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

        // Create a new editor
        DateField returnedDate = new DateField();
        returnedDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter, Params.dateDBFormat);
        returnedDate.setFont(returnedDate.getFont().deriveFont(11f));
        editor    = new CellEditor(returnedDate);
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter()
                                   {
                                       // Process TAB key
                                       public void keyPressed(KeyEvent ke)
                                       {
                                            lastKeyEvent = ke;
                                            if (ke != null)
                                            {
                                                if (ke.getKeyChar() == '\t')
                                                {
                                                    ke.consume();
                                                    // Returned is where the outer pane changes scroll
                                                    // position: Shift+Tab scrolls back to the row's
                                                    // column-0 cell before moving to column 2, and Tab
                                                    // scrolls to the column-7 cell before moving to
                                                    // Invoice No in column 4.
                                                    if (lastKeyEvent.isShiftDown())
                                                    {
                                                        if (parentPane != null)
                                                        {
                                                            JViewport viewport = parentPane.getViewport();
		                                                    Rectangle rect     = eventContractsTable.getCellRect(eventContractsTable.getSelectedRow(), 0, true);
	                                                        viewport.setViewPosition(rect.getLocation());
	                                                        Params.frame.repaint();
	                                                    }
                                                        editCell(eventContractsTable.getSelectedRow(), 2);
                                                    }
                                                    else
                                                    {
                                                        if (parentPane != null)
                                                        {
                                                            JViewport viewport = parentPane.getViewport();
		                                                    Rectangle rect     = eventContractsTable.getCellRect(eventContractsTable.getSelectedRow(), 7, true);
	                                                        viewport.setViewPosition(rect.getLocation());
	                                                        Params.frame.repaint();
	                                                    }
                                                        editCell(eventContractsTable.getSelectedRow(), 4);
                                                    }
                                                    lastKeyEvent = null;
                                                }
                                            }
                                       }
                                   });
        eventContractsTable.getColumnModel().getColumn(3).setCellEditor(editor);

        // Invoice Number
        renderer    = new MyDefaultCellRenderer();
        renderer.setToolTipText("Invoice number");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        eventContractsTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

        // Create a new editor
        TextField invoiceNumber = new TextField();
        invoiceNumber.setFont(invoiceNumber.getFont().deriveFont(11f));
        editor    = new CellEditor(invoiceNumber);
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter()
                                   {
                                       // Process TAB key
                                       public void keyPressed(KeyEvent ke)
                                       {
                                            lastKeyEvent = ke;
                                            if (ke != null)
                                            {
                                                if (ke.getKeyChar() == '\t')
                                                {
                                                    ke.consume();
                                                    // Invoice No: Shift+Tab returns to Returned in
                                                    // column 3, Tab moves on to Deposit Paid in column
                                                    // 5.
                                                    if (lastKeyEvent.isShiftDown())
                                                    {
                                                        editCell(eventContractsTable.getSelectedRow(), 3);
                                                    }
                                                    else
                                                    {
                                                        editCell(eventContractsTable.getSelectedRow(), 5);
                                                    }
                                                    lastKeyEvent = null;
                                                }
                                            }
                                       }
                                   });
        eventContractsTable.getColumnModel().getColumn(4).setCellEditor(editor);

        // Deposit Paid
        renderer    = new MyDefaultCellRenderer();
        renderer.setToolTipText("Deposit paid");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        eventContractsTable.getColumnModel().getColumn(5).setCellRenderer(renderer);

        // Create a new editor
        final AmountField depositPaid = new AmountField();
        depositPaid.setAmountFormat(Params.amountFormat);
        depositPaid.setFont(depositPaid.getFont().deriveFont(11f));
        // Selecting the whole text when the field gains focus means a typed amount replaces the
        // old one instead of being inserted into it.
        depositPaid.addFocusListener(new FocusAdapter()
                                            {
                                                 public void focusGained(FocusEvent e)
                                                 {
                                                     depositPaid.selectAll();
                                                 }
               });
        editor    = new CellEditor(depositPaid);
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter()
                                   {
                                       // Process TAB key
                                       public void keyPressed(KeyEvent ke)
                                       {
                                            lastKeyEvent = ke;
                                            if (ke != null)
                                            {
                                                if (ke.getKeyChar() == '\t')
                                                {
                                                    ke.consume();
                                                    // Deposit Paid: Shift+Tab returns to Invoice No, Tab
                                                    // moves on to PO Number.
                                                    if (lastKeyEvent.isShiftDown())
                                                    {
                                                        editCell(eventContractsTable.getSelectedRow(), 4);
                                                    }
                                                    else
                                                    {
                                                        editCell(eventContractsTable.getSelectedRow(), 6);
                                                    }
                                                    lastKeyEvent = null;
                                                }
                                            }
                                       }
                                   });
        eventContractsTable.getColumnModel().getColumn(5).setCellEditor(editor);

        // Purchase Order Number
        renderer    = new MyDefaultCellRenderer();
        renderer.setToolTipText("Purchase order number");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        eventContractsTable.getColumnModel().getColumn(6).setCellRenderer(renderer);

        // Create a new editor
        TextField purchaseOrderNumber = new TextField();
        purchaseOrderNumber.setFont(purchaseOrderNumber.getFont().deriveFont(11f));
        editor    = new CellEditor(purchaseOrderNumber);
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter()
                                   {
                                       // Process TAB key
                                       public void keyPressed(KeyEvent ke)
                                       {
                                            lastKeyEvent = ke;
                                            if (ke != null)
                                            {
                                                if (ke.getKeyChar() == '\t')
                                                {
                                                    ke.consume();
                                                    // PO Number: Shift+Tab returns to Deposit Paid, Tab
                                                    // moves on to Raised For, the last column.
                                                    if (lastKeyEvent.isShiftDown())
                                                    {
                                                        editCell(eventContractsTable.getSelectedRow(), 5);
                                                    }
                                                    else
                                                    {
                                                        editCell(eventContractsTable.getSelectedRow(), 7);
                                                    }
                                                    lastKeyEvent = null;
                                                }
                                            }
                                       }
                                   });
        eventContractsTable.getColumnModel().getColumn(6).setCellEditor(editor);

        // Raised for
        renderer    = new MyDefaultCellRenderer();
        renderer.setToolTipText("Raised for");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        eventContractsTable.getColumnModel().getColumn(7).setCellRenderer(renderer);

        // Create a new editor
        TextField raisedFor = new TextField();
        raisedFor.setFont(raisedFor.getFont().deriveFont(11f));
        editor    = new CellEditor(raisedFor);
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter()
                                   {
                                       // Process TAB key
                                       public void keyPressed(KeyEvent ke)
                                       {
                                            lastKeyEvent = ke;
                                            if (ke != null)
                                            {
                                                if (ke.getKeyChar() == '\t')
                                                {
                                                    ke.consume();
                                                    // Raised For ends the chain: Shift+Tab steps back to
                                                    // PO Number, while Tab wraps to Sent in column 1
                                                    // after scrolling the outer pane back to the row's
                                                    // column-0 cell.
                                                    if (lastKeyEvent.isShiftDown())
                                                    {
                                                        editCell(eventContractsTable.getSelectedRow(), 6);
                                                    }
                                                    else
                                                    {
                                                        if (parentPane != null)
                                                        {
                                                            JViewport viewport = parentPane.getViewport();
		                                                    Rectangle rect     = eventContractsTable.getCellRect(eventContractsTable.getSelectedRow(), 0, true);
	                                                        viewport.setViewPosition(rect.getLocation());
	                                                        Params.frame.repaint();
	                                                    }
                                                        editCell(eventContractsTable.getSelectedRow(), 1);
                                                    }
                                                    lastKeyEvent = null;
                                                }
                                            }
                                       }
                                   });
        eventContractsTable.getColumnModel().getColumn(7).setCellEditor(editor);

	}
	// ============================
    private void scrollRowToVisible(int row)
    {
	    // Places the row's first cell at the top-left corner of the table's own viewport;
	    // saveDetails calls it after a created row is inserted so the new row is visible.
	    JViewport viewport = eventContractsTableScrollPane.getViewport();
		Rectangle rect     = eventContractsTable.getCellRect(row, 0, true);
	    viewport.setViewPosition(rect.getLocation());
	    Params.frame.repaint();
    }
	// =====================================================
	private void eventContractDetails(byte mode, int rowID)
	throws Exception
	// =====================================================
	{
	    // Only one details dialog stays open: an earlier one is closed before the new one is
	    // built, whichever mode is requested.
	    if (details != null)
	    {
	        details.close();
	    }
	    // A negative row, as comes from an empty selection, is treated as row 0.
	    if (rowID < 0) rowID = 0;
	    if (mode == CREATE_CONTRACT)
	    {
	        // Create mode has no contact or history record yet, so contact ID 0 and an empty email
	        // address are passed; the row index is where saveDetails will later insert the new
	        // table row.
	        details = new ContactHistoryDetails(this, 0L, eventID, mode, rowID, "");
	        details.addDetails();
        }
        if (mode == VIEW_CONTRACT)
        {
            // Key indices 1 and 2 of the row give the contact ID and contact-history ID that
            // identify the history record; the casts require both keys to have been set.
            long   contactID        = (Long)eventContractsModel.getKeyValueAt(rowID, 1);
            int    contactHistoryID = (Integer)eventContractsModel.getKeyValueAt(rowID, 2);
            LightDateTimeField contactDateTime = new LightDateTimeField();
            contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
	        try
	        {

                // The left join keeps the history record even when no contact row matches, in
                // which case the email address reads as null.
                String query = " select tblContactHistory.ContactDateTime,"+
                       "        tblContactHistory.ContactHistoryType,"+
                       "        tblContactHistory.MadeOrReceived,"+
                       "        tblContactHistory.UserID,"+
                       "        tblContactHistory.ContactNotes,"+
                       "        tblContactHistory.Filename,"+
                       "        tblContactHistory.EmailID,"+
                       "        tblContactHistory.LetterID,"+
                       "\t tblContact.EmailAddress1"+
                       " from   tblContactHistory left join tblContact on"+
                       "     tblContact.ID = tblContactHistory.ContactID"+
                       " where  tblContactHistory.ContactID = "+contactID + " and"+
                       "    tblContactHistory.ID = "+contactHistoryID;

	            ResultSet resultSet = Params.db_statement.executeQuery(query);

	            // When no history record matches, no dialog is opened and the method returns
	            // without any message.
	            if (resultSet.next())
                {
		            contactDateTime.setDateTime(resultSet.getTimestamp(1));
		            int       type         = resultSet.getInt(2);
		            int       madeOrReceived = resultSet.getInt(3);
		            String    userID        = resultSet.getString(4);
		            String    contactNotes   = resultSet.getString(5);
		            String    filename      = resultSet.getString(6);
		            long   emailID       = resultSet.getLong(7);
		            long      letterID      = resultSet.getLong(8);
		            String    contactEmailAddress = resultSet.getString(9);

		            // Text values are trimmed when not null, so leading and trailing spaces stored
		            // in the database do not reach the dialog.
		            if (contactNotes != null) contactNotes = contactNotes.trim();
		            if (userID != null) userID = userID.trim();
		            if (filename != null) filename = filename.trim();
		            if (contactEmailAddress != null) contactEmailAddress = contactEmailAddress.trim();
                    ContactHistory.formatContactHistoryType(type, madeOrReceived, userID);


			        details = new ContactHistoryDetails(this, contactID, eventID, mode, rowID, contactEmailAddress);
			        details.viewDetails(contactDateTime.getDateTime(), type, madeOrReceived, userID, contactNotes, filename, emailID, letterID);

			    }
			}
			catch (SQLException ex)
			{
 			    // SQL failures are rethrown as a plain Exception whose message carries the SQL
 			    // state and the database error code; the event handlers show that message in an
 			    // error dialog.
 			    throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
 		    }
	        catch (Exception e)
	        {
	            throw e;
	        }
        }
	}
	// ==========================================
	public void contactEmailSent(String emailToList, String emailCCList, String emailBCCList, String emailFromList, String emailSubject, String emailMessage, Vector emailAttachments, Integer importanceType, String standardLetterName, Integer contractType)
	throws Exception
	// Records the email of the contract's file through the event (the parent)
	// ==========================================
	{
	    // the contract the details show: saveDetails has just selected its row
	    int row = eventContractsTable.getSelectionModel().getLeadSelectionIndex();
	    // getMethod only matches a public method whose parameter types are exactly these classes
	    // in this order, so the parent must declare Long and Byte, not long and byte.
	    Class[] parameterTypes = {Long.class, Byte.class, String.class, String.class, String.class, String.class, String.class, String.class, Vector.class, Integer.class, String.class, Integer.class};
	    // The first two arguments come from the row's keys: the contact ID, and the contract type
	    // narrowed from Integer to Byte; the remaining ten are passed through unchanged.
	    Object[] arguments = {(Long)eventContractsModel.getKeyValueAt(row, 1), new Byte(((Integer)eventContractsModel.getKeyValueAt(row, 3)).byteValue()), emailToList, emailCCList, emailBCCList, emailFromList, emailSubject, emailMessage, emailAttachments, importanceType, standardLetterName, contractType};
	    // An exception thrown inside the parent's method arrives wrapped in
	    // InvocationTargetException, and unwrapping it lets the caller see the parent's own
	    // exception; a failed lookup surfaces as getMethod's exception.
	    try { parent.getClass().getMethod("contactEmailSent", parameterTypes).invoke(parent, arguments); }
	    catch (java.lang.reflect.InvocationTargetException e) { throw (Exception)e.getCause(); }
	}
	// ==========================================
	public void setParentPane(JScrollPane parent)
	// ==========================================
	{
	    // Stored only for the Tab handlers, which scroll this pane when an edit wraps from one end
	    // of a row to the other.
	    parentPane = parent;
	}
	// ===========================================
	public void saveDetails(Byte modeParam, Integer rowParam)
	// Boxed-parameter entry point for saving the details
	// ===========================================
	{
        // The boxed arguments are unboxed before the call, and any failure from the real save is
        // shown in an error dialog instead of being thrown to the caller.
        byte mode = modeParam.byteValue();
        int  row  = rowParam.intValue();
        try
        {
	        saveDetails(mode, row);
	    }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
	}
	// ==========================================================
	private void saveDetails(byte mode, int row)
	throws Exception
	// ==========================================================
	{

	    // The wait cursor is shown on both the frame and the table while the database work runs,
	    // and both are reset after the table has been refreshed.
	    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      	eventContractsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        int rowId = row;
	    // View mode writes the dialog's edited notes back to the existing history record and then
	    // shows the same text in the row's Action cell.
	    if (mode == VIEW_CONTRACT)
	    {
            String action = null;
            String contactNotes = details.getContactNotes();
            // The unquoted text is kept for display, and a quoted copy passed through
            // SQLStringFormat is built for the statement; null notes stay null and are
            // concatenated as the word null, which writes SQL NULL.
            if (contactNotes != null)
            {
                action = contactNotes;
                contactNotes = "'"+StringManager.SQLStringFormat(contactNotes.trim())+"'";
            }

            long   contactID        = (Long)eventContractsModel.getKeyValueAt(rowId, 1);
            int    contactHistoryID = (Integer)eventContractsModel.getKeyValueAt(rowId, 2);

			try
			{
                // Save contact history text
                String saveStatement = " update tblContactHistory set"+
                            "    ContactNotes = "+contactNotes+
                            " where  ContactID = "+contactID+" and"+
                            "    ID = "+contactHistoryID;

                Params.db_statement.executeUpdate(saveStatement);
 				// The note update is committed at once. On failure a rollback is attempted, any
 				// error from the rollback is ignored, and the original SQL error is rethrown.
 				Params.db.commit(); // Commit transaction
             }
             catch (SQLException ex)
             {
                try
                {
                    Params.db.rollback();
                }
                catch (SQLException re)
                {
                }
 			    throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
 		    }
	        // Going through setValueAt on column 0 also lists the row in modifiedRows, so
	        // modified() turns true and the next save writes the row's contract fields as well.
	        eventContractsModel.setValueAt(action, rowId, 0);
        }
	    // Create mode inserts a new history record for the contact chosen in the dialog and a
	    // placeholder table row for it. The tblEventContract row is written later by the model's
	    // save, because the new row's contract ID key stays null and checkDBRow therefore reports
	    // it as not yet stored.
	    if (mode == CREATE_CONTRACT)
	    {
            // Dates
            LightDateField      sentDate     = new LightDateField();
            sentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            LightDateField      followUpDate = new LightDateField();
            followUpDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            LightDateTimeField contactDateTime = new LightDateTimeField();
            contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

            String action = null;

		    contactDateTime.setDateTime(details.getContactDateTime());
		    // The sent date is taken from the dialog's contact date-time, so a new contract's sent
		    // date is the day the contact was made.
		    sentDate.setDate(contactDateTime.getDateTime());
		    int       type           = details.getContactHistoryType();
		    int       madeOrReceived = details.getMadeOrReceived();
		    String    userID         = details.getUserID();
		    String    contactNotes   = details.getContactNotes();
		    String    filename       = details.getCorrespondenceFilename();
		    long      emailID        = details.getEmailID();
		    long      letterID       = details.getLetterID();
		    int       contractType   = details.getContractType();
		    long      contactID      = details.getContactID();
		    String    contactName    = details.getContactName();

            if (contractType == contractType_SUPPLIER)
            {
		        String contactCompanyName = details.getContactCompanyName();
                if (contactCompanyName != null && !contactCompanyName.equals(""))
                {
                    contactName += "\n"+ contactCompanyName;
                }
            }
            // Default follow up date
            followUpDate.setDate(sentDate.getText());
            followUpDate.getDate().add(Calendar.DAY_OF_MONTH, 7);
            followUpDate.setDate(followUpDate.getDate());

            ContactHistory.formatContactHistoryType(type, madeOrReceived, userID);

            // User ID, notes and filename are quoted and passed through SQLStringFormat for the
            // insert; any that are null are written as SQL NULL. The unquoted notes are kept in
            // action for the Action cell.
            if (userID != null)       userID       = "'"+StringManager.SQLStringFormat(userID.trim())+"'";
            if (contactNotes != null)
            {
                action = contactNotes;
                contactNotes = "'"+StringManager.SQLStringFormat(contactNotes.trim())+"'";
            }
	        if (filename != null)     filename     = "'"+StringManager.SQLStringFormat(filename.trim())+"'";

            // The new row goes directly below the selected row; with nothing selected it goes at
            // the row index the dialog was opened with. With row 2 selected, for example, it is
            // inserted at 3 and the rows below move down one.
            if (eventContractsTable.getSelectedRowCount() > 0)
            {
                rowId = eventContractsTable.getSelectedRow();
            	rowId++;
            }
	        // The placeholder row is inserted before the database insert so rowId is fixed. If the
	        // insert fails, deleteRow removes the placeholder again without touching the database,
	        // because its contract ID key is still null.
	        eventContractsModel.addRow(rowId);


            int contactHistoryID = 0;
            // Insert into database
			try
			{
                // The new history ID is one above the contact's highest existing ID, as computed
                // by getContactHistoryID.
                contactHistoryID = getContactHistoryID(contactID);

                String saveStatement = " insert into tblContactHistory "+
                                "  (ContactID, "+
                                "   ID, "+
                                "   EventID, "+
                                "   ContactDateTime, "+
                                "   ContactHistoryType, "+
                                "   MadeOrReceived, "+
                                "   UserID, "+
                                "   ContactNotes, "+
                                "   Filename, "+
                                "   EmailID, "+
                                "   LetterID)"+
                                " values ("+
                                contactID + "," +
                                contactHistoryID + "," +
                                eventID + "," +
                                contactDateTime.getDBDateTime() + "," +
                                type +","+
                                madeOrReceived+","+
                                userID+","+
                                contactNotes+","+
                                filename+","+
                                emailID+","+
                                letterID+")";
                Params.db_statement.executeUpdate(saveStatement);
            }
            catch (SQLException ex)
            {
                eventContractsModel.deleteRow(rowId);
                throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }
	        // Cell values go through setValueAt, which formats the date texts; keys 1 to 3 are
	        // filled so a later save can insert the contract, while key 0 stays null until then.
	        eventContractsModel.setValueAt(action, rowId, 0);
	        eventContractsModel.setValueAt(sentDate.getText(), rowId, 1);
	        eventContractsModel.setValueAt(followUpDate.getText(), rowId, 2);
	        eventContractsModel.setKeyValueAt(new Long(contactID), rowId, 1);
	        eventContractsModel.setKeyValueAt(new Integer(contactHistoryID), rowId, 2);
	        eventContractsModel.setKeyValueAt(new Integer(contractType), rowId, 3);
	    }


	    // A null event makes JTable treat the model as restructured: it clears the selection and
	    // rebuilds the columns, which is why widths, renderers and editors are applied again and
	    // the row is reselected below.
	    eventContractsModel.fireTableChanged(null);

        setColumnSizes();
        setColumnCells();

        // Reset cursor
	    Params.frame.setCursor(Cursor.getDefaultCursor());
        eventContractsTable.setCursor(Cursor.getDefaultCursor());

	    // Selecting rowId also makes it the lead of the selection, which contactEmailSent reads to
	    // find the contract the dialog now shows.
	    eventContractsTable.addRowSelectionInterval(rowId,rowId);

	    if (mode == CREATE_CONTRACT) scrollRowToVisible(rowId);

        // Reset mode to view
        details.setMode(VIEW_CONTRACT);
        details.setRow(rowId);
	}
	// ===========================================
	private int getContactHistoryID(long contactID)
	throws Exception
	// ===========================================
	{
	    // max(ID) over a contact with no history is SQL NULL, which getInt reads as 0, so the
	    // first record gets ID 1; with a highest ID of 4 the next one is 5.
	    int contactHistoryID = 0;
	    String query = " select max(ID) from"+
	                   "	 tblContactHistory where"+
	                   "	 ContactID = "+contactID;
		try
		{
	        ResultSet resultSet = Params.db_statement.executeQuery(query);
	        if (resultSet.next())
	        {
	            contactHistoryID = resultSet.getInt(1);
	        }
            resultSet.close();
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
	    contactHistoryID++;
	    return contactHistoryID;
	}
	// ===========
	public void init()
	{

	}

	// ============
	public void clear()
	// ============
	{
	    // Reset dataset
        eventContractsModel.clear();

        // The model's clear fires a null change event, so the columns are set up again afterwards.
        setColumnSizes();
        setColumnCells();

	}
	// =====================================
	public void find(long eventIDparam)
	// =====================================
	{
	    // The event ID is stored first because executeQuery reads it when it builds the select.
	    eventID  = eventIDparam;
	    find();
	}
	// ============
	private void find()
	// ============
	{
	    // (Re)Execute select statement to retrieve existing records
	    try
	    {
	        // A query failure is shown in a dialog, but the column set-up below still runs so the
	        // table keeps its widths, renderers and editors.
	        eventContractsModel.executeQuery();
	    }
	    catch (Exception e)
	    {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	    }
    	setColumnSizes();
	    setColumnCells();
	    // With no rows the model is cleared and the columns set up again; otherwise the first row
	    // is selected and the table takes focus so the keyboard handlers work straight away.
	    if (eventContractsModel.getRowCount() < 1)
	    {
	        eventContractsModel.clear();
    		eventContractsModel.clear();
	    	setColumnSizes();
	    	setColumnCells();
        }
        else
        {
            // Select first row
           	eventContractsTable.addRowSelectionInterval(0,0);
        	eventContractsTable.requestFocus();
        }

	}

	// ====================================================
	public void add()
	throws Exception
	// ====================================================
	{
	    // Opens the details dialog in create mode next to the selected row; the table row itself
	    // is only added later, when saveDetails runs in create mode.
	    eventContractDetails(CREATE_CONTRACT, selectedRow);

	}
	// =========================================
	private void editCell(final int row, final int column)
	// =========================================
	{
	    // Deferred through invokeLater so the editor that received the key or the rejected value
	    // finishes its own event handling before another edit starts. The row is reselected, the
	    // cell opened and focus passed to the editor's component, which requires the column's
	    // editor to be a DefaultCellEditor.
	    EventQueue.invokeLater(new Runnable()
                               {
                                   public void run()
                                   {
	                                   eventContractsTable.clearSelection();
	                                   eventContractsTable.addRowSelectionInterval(row,row);
                                       eventContractsTable.editCellAt(row, column);
                                       eventContractsTable.requestFocus();
                                       ((DefaultCellEditor)(eventContractsTable.getCellEditor(row, column))).getComponent().requestFocus();
                                   }
                               });
    }
	// ==============================
	public void save(long eventIDparam)
	throws Exception
	// ==============================
	{
 	    // The event ID is replaced before saving, so updates and inserts target the event passed
 	    // in.
 	    eventID = eventIDparam;
	    save();
	}
	// ==============
	private void save()
	throws Exception
	// ==============
	{
	    // An edit still in progress is stopped first so its value passes through setValueAt and is
	    // in the model, and listed as modified, before the rows are written.
	    if (eventContractsTable.isEditing())
	    {
	        ((DefaultCellEditor)eventContractsTable.getCellEditor()).stopCellEditing();
	    }

	    // Commit changes to database
	    try
	    {
		    // Exceptions from the model's save reach the caller unchanged, and the columns are
		    // then set up again.
		    eventContractsModel.save();
	    }
	    catch (Exception e)
	    {
	        throw e;
	    }

		setColumnSizes();
		setColumnCells();
	}
	// ==============
	public void delete()
	throws Exception
	// ==============
	{
	    // A pending edit is stopped so the deletion does not act on a cell that is still being
	    // edited.
	    if (eventContractsTable.isEditing())
	    {
	        ((DefaultCellEditor)eventContractsTable.getCellEditor()).stopCellEditing();
	    }
	    int rowId = 0;
	    if (eventContractsTable.getSelectedRowCount() > 0)
	    {
	       rowId = eventContractsTable.getSelectedRow();
		   // Nothing is deleted unless the user answers Yes; No or closing the dialog returns at
		   // once.
		   int     option            = javax.swing.JOptionPane.showConfirmDialog(Params.frame,
													                                       "Delete the selected record(s)",
													                                       "Delete",
													                                       javax.swing.JOptionPane.YES_NO_OPTION,
													                                       javax.swing.JOptionPane.QUESTION_MESSAGE);
		   if (option != javax.swing.JOptionPane.YES_OPTION)
		   {
		       return;
           }
		   // Get selected rows
		   int[] selectRows = eventContractsTable.getSelectedRows();
		   // loop through selected rows
		   for(int i = eventContractsTable.getSelectedRowCount()-1; i >= 0; i--)
		   {
		       rowId = selectRows[i];
            	// Delete row from the model
            	try
            	{
    			    // deleteRow also removes the database record when one exists; a failure ends
    			    // the loop, and rows removed before it stay removed.
    			    eventContractsModel.deleteRow(rowId);
                }
    		    catch (Exception e)
    		    {
                    throw e;
                }

            	if (eventContractsModel.getRowCount() > 0)
            	{
            		// Select the last row prior to the row deleted
            		eventContractsTable.clearSelection();
            		// After each removal the row above the deleted one is selected, or row 0 when
            		// the first row was deleted.
            		if (rowId == 0)
            		{
                   		eventContractsTable.addRowSelectionInterval(0,0);
            		}
            		else
            		{
                   		eventContractsTable.addRowSelectionInterval(rowId-1,rowId-1);
                   	}
            	}
           	}
	    }
	    else
	    {
	        // Without a selection the caller gets an exception carrying this message rather than a
	        // silent return.
	        throw new Exception("No Row Selected");
        }
	}
	// ======================
	public boolean modified()
	// ======================
	{
	    // True while any row has unsaved edits; the header sort checks the same model state before
	    // reloading.
	    return eventContractsModel.modified();
	}
	// ===================
	public void dialogClosed()
	// ===================
	{
	    // Dropping the reference keeps eventContractDetails from closing the same dialog again,
	    // and focus returns to the panel.
	    details = null;
	    requestFocus();
	}
	// ====================================================
	public void refreshRows() throws Exception
	// ====================================================
	{

	}
	// ===========================
	class EventContractsModel extends AbstractTableModel
	// ===========================
	{
	    /**
	     * query and resultSet are fields shared by executeQuery and checkDBRow, so each call
	     * replaces what the other last stored.
	     */
	    String             query;
        ResultSet          resultSet;
        /**
         * Header names in model column order; setColumnSizes, the renderers, the editors and the
         * Tab chain all address the same eight positions.
         */
        String[]   columnNames  = {"Action", "Sent", "Follow Up", "Returned", "Invoice No", "Deposit Paid", "PO Number", "Raised For"};
        /**
         * rows holds the eight display values of each row and keys the four hidden values at the
         * same index, so any insertion or removal must touch both vectors.
         */
        Vector<Vector<Object>> rows         = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys         = new Vector<Vector<Object>>();
        /**
         * Indices of rows changed since the last load or save, each listed once; addRow and
         * deleteRow shift them so they keep naming the same rows after the table grows or shrinks.
         */
        Vector<Integer>        modifiedRows = new Vector<Integer>();

        public EventContractsModel()
        {
        }
        // =================================
        public void executeQuery()
        throws Exception
        // =================================
        {

            // New vectors discard any unsaved edits and the old modified list before the reload.
            rows         = new Vector<Vector<Object>>();
            keys         = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            // Dates
            LightDateField      sentDate         = new LightDateField();
            LightDateField      followUpDate     = new LightDateField();
            LightDateField      returnedDate     = new LightDateField();
            LightAmountField    depositPaid      = new LightAmountField();

            sentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            followUpDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            returnedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            depositPaid.setAmountFormat(Params.amountFormat);

            // Left joins keep a contract even when its contact or its history record is missing;
            // columns from the missing table then read as null. At most one order clause is
            // appended below: sortColumn 1 to 7 each pick the matching contract column, and 0
            // picks none.
            query = " select tblEventContract.ID,"+
                    "	     tblEventContract.ContactID,"+
                    "	     tblEventContract.ContractType,"+
                    "	     tblContact.Salutation,"+
                    "	     tblContact.Forenames,"+
                    "	     tblContact.Surname,"+
                    "	     tblContact.CompanyOrganisationName,"+
                    "	     tblContactHistory.ContactNotes,"+
                    "	     tblEventContract.ContactHistoryID,"+
                    "	     tblEventContract.SentDate,"+
                    "	     tblEventContract.FollowUpDate,"+
                    "	     tblEventContract.ReturnedDate,"+
                    "	     tblEventContract.InvoiceNumber,"+
                    "	     tblEventContract.DepositPaid,"+
                    "	     tblEventContract.PurchaseOrderNumber,"+
                    "	     tblEventContract.RaisedFor"+
                    " from   (tblEventContract left join tblContact on"+
                    "     tblContact.ID = tblEventContract.ContactID) left join tblContactHistory on"+
                    "     tblContactHistory.ContactID = tblEventContract.ContactID and"+
                    "    tblContactHistory.ID = tblEventContract.ContactHistoryID"+
                    " where  tblEventContract.EventID = "+eventID;
		    // Set sort column and direction
		    if (sortColumn == 1) query += " order by tblEventContract.SentDate "+sortDirection;
		    if (sortColumn == 2) query += " order by tblEventContract.FollowUpDate "+sortDirection;
		    if (sortColumn == 3) query += " order by tblEventContract.ReturnedDate "+sortDirection;
		    if (sortColumn == 4) query += " order by tblEventContract.InvoiceNumber "+sortDirection;
		    if (sortColumn == 5) query += " order by tblEventContract.DepositPaid "+sortDirection;
		    if (sortColumn == 6) query += " order by tblEventContract.PurchaseOrderNumber "+sortDirection;
		    if (sortColumn == 7) query += " order by tblEventContract.RaisedFor "+sortDirection;
		    try
		    {
		        resultSet = Params.db_statement.executeQuery(query);
		        while (resultSet.next())
		        {
				    // Values are read by position, so this order must match the select list above.
				    int         eventContractID      = resultSet.getInt(1);
				    long        contactID            = resultSet.getLong(2);
				    int         contractType         = resultSet.getInt(3);
				    String      salutation           = resultSet.getString(4);
				    String      forenames            = resultSet.getString(5);
				    String      surname              = resultSet.getString(6);
				    String      companyOrganisationName = resultSet.getString(7);
				    String      action               = resultSet.getString(8);
				    int         contactHistoryID     = resultSet.getInt(9);
				    sentDate.setDate(resultSet.getDate(10));
				    followUpDate.setDate(resultSet.getDate(11));
				    returnedDate.setDate(resultSet.getDate(12));
				    String      invoiceNumber        = resultSet.getString(13);
				    // getDouble returns 0 for a NULL deposit, so such rows show a zero amount in
				    // display format.
				    depositPaid.setAmount(resultSet.getDouble(14));
				    String      purchaseOrderNumber  = resultSet.getString(15);
				    String      raisedFor            = resultSet.getString(16);

				    if (salutation  != null) salutation  = salutation.trim();
				    if (forenames   != null) forenames   = forenames.trim();
				    if (surname     != null) surname     = surname.trim();
				    if (companyOrganisationName != null) companyOrganisationName = companyOrganisationName.trim();
				    if (action != null) action = action.trim();
				    if (invoiceNumber != null) invoiceNumber  = invoiceNumber.trim();
				    if (purchaseOrderNumber != null) purchaseOrderNumber = purchaseOrderNumber.trim();
				    if (raisedFor != null) raisedFor = raisedFor.trim();


                    String contactName = Params.formatName(salutation, forenames, surname);

				    // Add company name
				    if (companyOrganisationName != null && !companyOrganisationName.equals(""))
				    {
				        if (!contactName.equals(""))
				            contactName += "\n";
				        contactName += companyOrganisationName;
				    }

				    // The display row follows columnNames; the Action cell holds the trimmed
				    // history note.
				    Vector<Object> newRow = new Vector <Object> ();
				    newRow.addElement(action);
				    newRow.addElement(sentDate.getText());
				    newRow.addElement(followUpDate.getText());
				    newRow.addElement(returnedDate.getText());
				    newRow.addElement(invoiceNumber);
				    newRow.addElement(depositPaid.getText());
				    newRow.addElement(purchaseOrderNumber);
				    newRow.addElement(raisedFor);
				    rows.addElement(newRow);

				    // Key order that getKeyValueAt callers rely on: index 0 contract ID, 1 contact
				    // ID, 2 contact-history ID, 3 contract type.
				    Vector<Object> newKey = new Vector<Object> ();
				    newKey.addElement(new Integer(eventContractID));
				    newKey.addElement(new Long(contactID));
				    newKey.addElement(new Integer(contactHistoryID));
				    newKey.addElement(new Integer(contractType));
				    keys.addElement(newKey);
		        }
		        resultSet.close();
                try
                {
    			    // The null event rebuilds the table's columns; an exception thrown by a
    			    // listener during the refresh is ignored.
    			    fireTableChanged(null);
    	        }
            	catch (Exception tce)
            	{
            	}
		    }
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}
		}
        // ============
        public void clear()
        // ============
        {
            // Empties all three vectors, dropping any unsaved edits, and tells the table to
            // rebuild.
            rows         = new Vector<Vector<Object>>();
            keys         = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            try
            {
                fireTableChanged(null);
            }
        	catch (Exception tce)
        	{
        	}

        }
        // =========================
        public void addRow(int rowId)
        // =========================
        {
            // Update and modified rowIDs held in modifiedRows vector
            for(int i=0; i < modifiedRows.size(); i++)
            {
                // Modified indices at or after the insertion point move up by one so they still
                // name the same rows: with rows 2 and 5 modified, inserting at 3 leaves 2, changes
                // 5 to 6, and then adds 3.
                int row = modifiedRows.elementAt(i).intValue();
                if (row >= rowId)
                {
                    modifiedRows.setElementAt(new Integer(row+1),i);
                }
            }
            // Insert new row into table
		    Vector<Object> newRow = new Vector<Object>();
		    // The new row starts with eight null cells and four null keys; the null contract ID
		    // makes checkDBRow report it as not stored, so save inserts it.
		    newRow.addElement(null);
		    newRow.addElement(null);
		    newRow.addElement(null);
		    newRow.addElement(null);
		    newRow.addElement(null);
		    newRow.addElement(null);
		    newRow.addElement(null);
		    newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);

		    Vector<Object> newKey = new Vector<Object>();
		    newKey.addElement(null);
		    newKey.addElement(null);
		    newKey.addElement(null);
		    newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);


            // Add new rowID to vector containing row nos that have
            // been modified
            if (modifiedRows.indexOf(new Integer(rowId)) < 0)
            {
                // The new row counts as modified, so the next save writes it.
                modifiedRows.addElement(new Integer(rowId));
            }

            try
            {
			    fireTableChanged(null);
	        }
        	catch (Exception tce)
        	{
        	}

        }
        // =================================
        public void deleteRow(int rowId)
        throws Exception
        // =================================
        {
            // The database record is deleted only when checkDBRow finds it, so a row that was
            // never saved is only dropped from the vectors.
            try
            {
	            // Delete row from database
	            if (checkDBRow(rowId))
	            {
	                int   eventContractID  = ((Integer)getKeyValueAt(rowId, 0)).intValue();
	    		    try
	    		    {
	                    String delete = " delete from tblEventContract"+
	    		                        " where  EventID = "+eventID+" and"+
	    		                        "    ID = "+eventContractID;
	                    Params.db_statement.executeUpdate(delete);
	                 }
					 catch (Exception ex)
					 {
        		         throw ex;
        		     }
                }
            }
		    catch (Exception e)
		    {
                throw e;
		    }

            // Remove row from displayed data
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
            {
                // Called with an Integer, remove deletes that value from the list, not the element
                // at that index.
                modifiedRows.remove(new Integer(rowId));
            }
            // Indices above the removed row move down by one: with rows 1, 4 and 6 modified and
            // row 4 deleted, the list becomes 1 and 5.
            for(int i=0; i < modifiedRows.size(); i++)
            {
                int row = modifiedRows.elementAt(i).intValue();
                if (row > rowId)
                {
                    modifiedRows.setElementAt(new Integer(row-1),i);
                }
            }
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            // Only a one-row deletion event is sent, so the table keeps its columns and they need
            // not be set up again.
            fireTableRowsDeleted(rowId, rowId);

        }
        // ==========
        public void save()
        throws Exception
        // ==========
        {

            String          saveStatement = "";

            // Dates
            LightDateField      sentDate     = new LightDateField();
            LightDateField      followUpDate = new LightDateField();
            LightDateField      returnedDate = new LightDateField();
            LightAmountField    depositPaid  = new LightAmountField();

            sentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            followUpDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            returnedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            depositPaid.setAmountFormat(Params.amountFormat);

            // Process modified records
            for(int row=0; row < modifiedRows.size(); row++)
            {
                // Each listed row is written in turn; its keys 1 to 3 must be set, as the casts
                // below require.
                int rowId = modifiedRows.elementAt(row).intValue();

                int    eventContractID  = 0;
                long   contactID        = ((Long)getKeyValueAt(rowId, 1)).longValue();
                int    contactHistoryID = ((Integer)getKeyValueAt(rowId, 2)).intValue();
                int    contractType     = ((Integer)getKeyValueAt(rowId, 3)).intValue();

	            // A date or amount that fails to parse is skipped without an error, and the field
	            // keeps whatever it held before.
	            try { sentDate.setDate((String)getValueAt(rowId, 1)); } catch (Exception ex) {}
	            try { followUpDate.setDate((String)getValueAt(rowId, 2)); } catch (Exception ex) {}
	            try { returnedDate.setDate((String)getValueAt(rowId, 3)); } catch (Exception ex) {}
				String     invoiceNumber        = (String)getValueAt(rowId, 4);
	            try { depositPaid.setAmount((String)getValueAt(rowId, 5)); } catch (Exception ex) {}
				String     purchaseOrderNumber  = (String)getValueAt(rowId, 6);
				String     raisedFor            = (String)getValueAt(rowId, 7);

                // Text values are quoted after SQLStringFormat; null ones are written as SQL NULL.
                if (invoiceNumber       != null) invoiceNumber = "'"+StringManager.SQLStringFormat(invoiceNumber)+"'";
                if (purchaseOrderNumber != null) purchaseOrderNumber = "'"+StringManager.SQLStringFormat(purchaseOrderNumber)+"'";
                if (raisedFor      != null) raisedFor = "'"+StringManager.SQLStringFormat(raisedFor)+"'";

                try
                {
		            // Update database
		            if (checkDBRow(rowId))
		            {
                        eventContractID  = ((Integer)getKeyValueAt(rowId, 0)).intValue();

            		    // Update eventContract
            		    saveStatement = " update tblEventContract set"+
                                "	 SentDate = "+sentDate.getDBDate()+","+
                                "	 FollowUpDate = "+followUpDate.getDBDate()+","+
                                "	 ReturnedDate = "+returnedDate.getDBDate()+","+
                                "	 DepositPaid = "+depositPaid.getAmount()+","+
                                "	 InvoiceNumber = "+invoiceNumber+","+
                                "	 PurchaseOrderNumber = "+purchaseOrderNumber+","+
                                "	 RaisedFor = "+raisedFor+
      	                        " where"+
      	                        "	 EventID = "+eventID+
      	                        " and"+
      	                        "	 ID = "+eventContractID;
                        try
                        {
                             Params.db_statement.executeUpdate(saveStatement);
                        }
                        catch(SQLException ex)
                        {
 					         throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        		        }
		            }
		            else
		            {
                        // The new ID is stored in key 0 before the insert runs, so if a later row
                        // fails and save is repeated, checkDBRow finds this row stored and updates
                        // it instead of inserting it again.
                        eventContractID = getEventContractID();

                        // Set id
			            setKeyValueAt(new Integer(eventContractID), rowId, 0);

            		    // Insert eventContract
                        saveStatement = " insert into tblEventContract "+
                        		        "  (EventID, "+
        	                            "   ID, "+
        	                            "   ContactID, "+
        	                            "   ContactHistoryID, "+
        	                            "   ContractType, "+
        	                            "   SentDate, "+
        	                            "   FollowUpDate, "+
        	                            "   ReturnedDate, "+
        	                            "   DepositPaid, "+
        	                            "   InvoiceNumber, "+
        	                            "   PurchaseOrderNumber, "+
        	                            "   RaisedFor)"+
        	                            " values ("+
                                        eventID + "," +
                                        eventContractID + "," +
                                        contactID + "," +
                                        contactHistoryID + "," +
                                        contractType+","+
                                        sentDate.getDBDate()+","+
                                        followUpDate.getDBDate()+","+
                                        returnedDate.getDBDate()+","+
                                        depositPaid.getAmount()+","+
                                        invoiceNumber+","+
                                        purchaseOrderNumber+","+
                                        raisedFor+")";

	                    try
	                    {
	                         Params.db_statement.executeUpdate(saveStatement);
	                    }
	                    catch(SQLException ex)
	                    {
  					         throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        		        }
                    }
	            }
	            catch (Exception e)
	            {
	                throw e;
	            }
            }
            // The modified list is cleared only after every row was written; an exception above
            // leaves it as it was, so a repeated save processes the same rows.
            modifiedRows = new Vector<Integer>();
        }
        // =================================
        private int getEventContractID()
        throws Exception
        // =================================
        {
            // Contract IDs are numbered per event: the highest ID among the event's contracts plus
            // one, and an event with none gives 1 because the NULL maximum reads as 0.
            int    eventContractID = 0;
		    String query = " select max(ID) from"+
		                   "	 tblEventContract where"+
		                   "	 EventID = "+eventID;
    		try
    		{
    	        ResultSet resultSet = Params.db_statement.executeQuery(query);
    	        if (resultSet.next())
    	        {
    	            eventContractID = resultSet.getInt(1);
    	        }
                resultSet.close();
    		}
    		catch(SQLException ex)
    		{
    			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
    		}
    	    eventContractID++;
    	    return eventContractID;
        }
        // ======================================
        private boolean checkDBRow(int rowId)
        throws Exception
        // Checks whether the row's key exists in the database
        // ======================================
        {
        	// A row whose contract ID key is null counts as not stored without a query; otherwise
        	// it is stored only if the select finds a contract with this event and ID.
        	boolean DBrecord = false;
         	if (getKeyValueAt(rowId, 0) != null)
	        {
                // Check database for existence of key eventContractID
                int    eventContractID  = ((Integer)getKeyValueAt(rowId, 0)).intValue();
 			    try
			    {
            		String query = " select 0 from"+
            		               "   tblEventContract where"+
            		               "  EventID = "+eventID+
            		               " and"+
            		               "    ID = "+eventContractID;
	                // Uses the model's shared resultSet field, the same one executeQuery reads
	                // rows through.
	                resultSet = Params.db_statement.executeQuery(query);
	                if (resultSet.next())
	                {
	                    // If returned then db record
	                    DBrecord = true;
	                }
                    resultSet.close();
                }
			    catch (SQLException ex)
			    {
			        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
                }
            }
            return DBrecord;
        }
        public int getColumnCount()
        {
            // Always eight, the length of columnNames.
            return columnNames.length;
        }

        public int getRowCount()
        {
            return rows.size();
        }
        public String getColumnName(int column)
        {
            // A null entry in columnNames is shown as an empty header.
            if (columnNames[column] != null)
            {
                return columnNames[column];
            }
            else
            {
                return "";
            }
        }
        /**
         * Every model column reports String; an index outside 0 to 7 gets Object.
         */
        public Class getColumnClass(int column)
        {
            if (column == 0) return String.class;
            if (column == 1) return String.class;
            if (column == 2) return String.class;
            if (column == 3) return String.class;
            if (column == 4) return String.class;
            if (column == 5) return String.class;
            if (column == 6) return String.class;
            if (column == 7) return String.class;
            return Object.class;
        }
        public boolean isCellEditable(int row, int column)
        {
        	// The Action cell is read-only in the table; its text changes only through saveDetails
        	// after the note is written to the database.
        	if (column == 0) return false; // Action
        	return true;
        }
        /**
         * Returns one hidden key value; an out-of-range row or key index throws from
         * Vector.elementAt.
         */
        public Object getKeyValueAt(int aRow, int aColumn)
        {
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        public Object getValueAt(int aRow, int aColumn)
        {
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }
        public void setKeyValueAt(Object value, int row, int column)
        {
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }
        /**
         * Date columns 1 to 3 and the amount column 5 are parsed and rewritten in display format.
         * Input that fails to parse shows the error, reopens the same cell for editing and returns
         * without storing the value or marking the row modified.
         */
        public void setValueAt(Object value, int row, int column)
        {
            // If date fields then reformat
            if (column == 1 || column == 2 || column == 3)
            {
                LightDateField dt = new LightDateField();
                dt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                try
                {
                    dt.setDate((String)value);
                    value = dt.getText();
                } catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    // editCell is the panel's deferred method, so the cell reopens only after the
                    // current edit has finished.
                    editCell(row, column);
                    return;
                }
            }
            // If amount field then reformat
            if (column == 5)
            {
                LightAmountField depositPaid = new LightAmountField();
                depositPaid.setAmountFormat(Params.amountFormat);
                try
                {
                    depositPaid.setAmount((String)value);
                    value = depositPaid.getText();
                } catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    editCell(row, column);
                    return;
                }
            }

            // Register modified row
            if (modifiedRows.indexOf(new Integer(row))<0)
           	{
           	   // Each row is listed once, however many of its cells change.
           	   modifiedRows.addElement(new Integer(row));
            }
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            // Only the changed cell is repainted; the columns are not rebuilt.
            fireTableCellUpdated(row, column);
        }
        public boolean modified()
        {
            // True when at least one row is listed as modified.
            if (modifiedRows.isEmpty())
            {
                return false;
            }
            return true;
        }
    }
}
