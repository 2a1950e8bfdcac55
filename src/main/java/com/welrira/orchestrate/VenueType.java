/*
 * Shows the venue type names stored in tblVenueType as one editable table column, loads them 50
 * records per page, and writes additions, edits and deletions back with SQL run through the shared
 * Params.db_statement. The outer panel owns the table, header-click sorting and the back/forward
 * buttons. The inner table model holds the current page's names, a parallel list of database IDs,
 * and the indexes of rows changed since the last load, clear or save. find runs the model's query
 * and then reinstalls column widths, renderers and editors, because every full table refresh
 * rebuilds the columns. Before a page change, the model asks Params.navigation to save pending
 * changes, and it stays on the current page if that call returns false.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Callers drive the panel through init, find, add, save, delete, clear and modified; the
 * navigation buttons exist only after the constructor has run.
 */
class VenueType extends JPanel
{
    /**
     * The model is created before the table because the table, the header listener and the buttons
     * all read its paging state.
     */
    private VenueTypeModel venueTypeModel = new VenueTypeModel();
    private JTable venueTypeTable = new JTable(venueTypeModel);
    private JScrollPane venueTypeTableScrollPane = new JScrollPane(venueTypeTable);
    private JButton navigateBack, navigateForward;
    private JLabel navigateLabel = new JLabel();
    /**
     * The model reads these when it builds its query: column 0 adds an order by on Name, and the
     * direction text is appended to the SQL as it stands, so only "asc" or "desc" are stored here.
     */
    private int sortColumn = 0;
    private String sortDirection = "asc";

    VenueType()
    {
	super();
	resultsTable();
	JPanel navigationPanel = setupNavigationPanel();
	Box workBox = Box.createVerticalBox();
	Box detailBox = Box.createHorizontalBox();
	Box navigationBox = Box.createHorizontalBox();
	detailBox.add(venueTypeTableScrollPane);
	navigationBox.add(navigationPanel);
	// Leaves a 30 pixel gap above the table and a 5 pixel gap between the table and the navigation
	// row.
	workBox.add(Box.createVerticalStrut(30));
	workBox.add(detailBox);
	workBox.add(Box.createVerticalStrut(5));
	workBox.add(navigationBox);
	add(workBox);
    }

    private void resultsTable()
    {
	// The 250 pixel viewport width matches the preferred width that setColumnSizes gives the
	// single column.
	venueTypeTable.setPreferredScrollableViewportSize(new Dimension(250, 370));
	setColumnSizes();
	setColumnCells();
	venueTypeTable.setShowHorizontalLines(false);
	JTableHeader tableHeader = venueTypeTable.getTableHeader();
	tableHeader.addMouseListener(new MouseAdapter()
	{
	    public void mouseClicked(MouseEvent e)
	    {
		TableColumnModel columnModel = venueTypeTable.getColumnModel();
		// getColumnIndexAtX gives -1 when the click falls right of the last column, and converting
		// to the model index keeps the sort tied to the model column even if columns were dragged.
		int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		int column = venueTypeTable.convertColumnIndexToModel(viewColumn);
		if (e.getClickCount() == 1 && column != -1)
		{
		    // Clicking the current sort column flips asc to desc or back, and clicking another
		    // column starts at asc; with a single column, each click simply toggles the direction.
		    if (column == sortColumn)
		    {
			if (sortDirection.equals("asc"))
			    sortDirection = "desc";
			else
			    sortDirection = "asc";
		    } else
			sortDirection = "asc";
		    sortColumn = column;
		    // Re-runs the query from record 1 in the new order, so the user returns to the first
		    // page.
		    find();
		}
	    }
	});
    }

    private JPanel setupNavigationPanel()
    {
	// Both buttons start disabled; find and the paging listeners enable them once they know where
	// the page sits.
	navigateBack = new JButton(Images.backIcon);
	navigateForward = new JButton(Images.forwardIcon);
	navigateBack.setToolTipText("Previous group of records");
	navigateForward.setToolTipText("Next group of records");
	navigateBack.setPreferredSize(new Dimension(22, 22));
	navigateForward.setPreferredSize(new Dimension(22, 22));
	navigateBack.setEnabled(false);
	navigateForward.setEnabled(false);
	navigateLabel.setFont(navigateLabel.getFont().deriveFont(java.awt.Font.PLAIN));
	navigateLabel.setForeground(Color.black);

	navigateBack.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent ae)
	    {
		try
		{
		    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		    // Does nothing when the page already starts at record 1 or when the save prompt
		    // declines; the button states below are recomputed in either case.
		    venueTypeModel.previousRecordSet();
		    navigateBack.setCursor(Cursor.getDefaultCursor());
		    setColumnSizes();
		    setColumnCells();
		    // Runs after setColumnCells because the full table refresh clears the selection; any
		    // exception from here or from the model is shown in an error dialog.
		    venueTypeTable.addRowSelectionInterval(0, 0);
		    venueTypeTable.requestFocus();
		    // Back is disabled only when the page starts at record 1, and forward is disabled once
		    // the model finds no record after this page.
		    if (venueTypeModel.getFirstRecordSetRow() == 1)
		    {
			navigateBack.setEnabled(false);
		    } else
		    {
			navigateBack.setEnabled(true);
		    }
		    if (venueTypeModel.getEndOfRecords())
		    {
			navigateForward.setEnabled(false);
		    } else
		    {
			navigateForward.setEnabled(true);
		    }
		} catch (Exception e)
		{
		    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	    }
	});

	navigateForward.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent ae)
	    {
		try
		{
		    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		    // Moves to the records that follow lastRecordSetRow; it is a no-op at the end of the
		    // records or when saving pending edits is declined.
		    venueTypeModel.nextRecordSet();
		    navigateForward.setCursor(Cursor.getDefaultCursor());
		    setColumnSizes();
		    setColumnCells();
		    venueTypeTable.addRowSelectionInterval(0, 0);
		    venueTypeTable.requestFocus();
		    if (venueTypeModel.getFirstRecordSetRow() == 1)
		    {
			navigateBack.setEnabled(false);
		    } else
		    {
			navigateBack.setEnabled(true);
		    }
		    if (venueTypeModel.getEndOfRecords())
		    {
			navigateForward.setEnabled(false);
		    } else
		    {
			navigateForward.setEnabled(true);
		    }
		} catch (Exception e)
		{
		    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	    }
	});

	JPanel navLabelPanel = new JPanel();
	navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	navLabelPanel.add(navigateLabel);

	JPanel navButtonPanel = new JPanel();
	navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
	navButtonPanel.add(navigateBack);
	navButtonPanel.add(navigateForward);

	javax.swing.JPanel navPanel = new JPanel();
	// Two equal grid cells put the record count on the left and the buttons against the right edge
	// beneath the table.
	navPanel.setLayout(new GridLayout(0, 2, 0, 0));
	navPanel.add(navLabelPanel);
	navPanel.add(navButtonPanel);

	return navPanel;
    }

    /**
     * Runs after each model reload, because fireTableChanged(null) makes JTable recreate its
     * columns from the model and discard earlier widths.
     */
    private void setColumnSizes()
    {
	TableColumn column = null;
	int cc = 0;
	column = venueTypeTable.getColumnModel().getColumn(cc++);
	column.setPreferredWidth(250);
    }

    /**
     * Reinstalls the header tooltip, the centred header text, and column 0's renderer and editor,
     * all of which are lost when the columns are recreated.
     */
    private void setColumnCells()
    {
	int cc = 0;

	// Venue type name column
	TableCellRenderer headerRenderer = venueTypeTable.getTableHeader().getDefaultRenderer();
	// The header's default renderer is shared by all header cells, so its tooltip and centring
	// apply to the whole header.
	if (headerRenderer instanceof DefaultTableCellRenderer)
	{
	    ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Venue Types");
	    ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
	}
	MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Venue type name");
	renderer.setHorizontalAlignment(SwingConstants.LEFT);
	venueTypeTable.getColumnModel().getColumn(cc).setCellRenderer(renderer);
	TextField venueType = new TextField();
	venueType.setFont(venueType.getFont().deriveFont(11.0F));
	CellEditor editor = new CellEditor(venueType);
	// Editing starts on a single click instead of JTable's usual double click.
	editor.setClickCountToStart(1);
	venueTypeTable.getColumnModel().getColumn(cc++).setCellEditor(editor);

    }

    /**
     * Scrolls so the row's top-left corner becomes the viewport origin, which puts the row at the
     * top of the visible area.
     */
    private void scrollRowToVisible(int row)
    {
	JViewport viewport = (JViewport) venueTypeTableScrollPane.getViewport();
	Rectangle rect = venueTypeTable.getCellRect(row, 0, true);
	Point pt = rect.getLocation();
	viewport.setViewPosition(pt);
	Params.frame.repaint();
    }

    /**
     * Deferred with invokeLater so editing starts after the current event, such as add's table
     * refresh, has finished; the cast expects the column's editor to be a DefaultCellEditor.
     */
    private void editCell(final int row, final int column)
    {
	EventQueue.invokeLater(new Runnable()
	{
	    public void run()
	    {
		venueTypeTable.editCellAt(row, column);
		venueTypeTable.requestFocus();
		Component editor = ((DefaultCellEditor) venueTypeTable.getCellEditor(row, column)).getComponent();
		editor.requestFocus();
	    }
	});
    }

    public void init()
    {
	find();
    }

    /**
     * Empties the model and hides the navigation row; the column set-up is reapplied because the
     * model's refresh rebuilt the columns.
     */
    public void clear()
    {
	venueTypeModel.clear();
	setColumnSizes();
	setColumnCells();
	navigateBack.setVisible(false);
	navigateForward.setVisible(false);
	navigateLabel.setVisible(false);
    }

    /**
     * A query failure is shown in a dialog, and the panel is then set up from whatever rows the
     * model still holds.
     */
    public void find()
    {
	Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	venueTypeTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	try
	{
	    venueTypeModel.executeQuery();
	} catch (Exception e)
	{
	    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}

	setColumnSizes();
	setColumnCells();

	// With no rows, the navigation row is hidden and the status bar reports that nothing matched.
	if (venueTypeModel.getRowCount() < 1)
	{
	    venueTypeModel.clear();
	    venueTypeModel.clear();
	    setColumnSizes();
	    setColumnCells();
	    navigateBack.setVisible(false);
	    navigateForward.setVisible(false);
	    navigateLabel.setVisible(false);
	    Params.navigation.setStatus("No matching entries found");
	} else
	{
	    venueTypeTable.addRowSelectionInterval(0, 0);
	    venueTypeTable.requestFocus();
	    navigateBack.setVisible(true);
	    navigateForward.setVisible(true);
	    navigateLabel.setVisible(true);
	    // Back starts disabled because executeQuery always restarts at record 1.
	    navigateBack.setEnabled(false);
	    if (!venueTypeModel.getEndOfRecords())
		navigateForward.setEnabled(true);
	}
	Params.frame.setCursor(Cursor.getDefaultCursor());
	setCursor(Cursor.getDefaultCursor());
	venueTypeTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    public void add()
    {
	// Commits the text being edited, through setValueAt, before the row indexes shift.
	if (venueTypeTable.isEditing())
	    ((DefaultCellEditor) venueTypeTable.getCellEditor()).stopCellEditing();
	// The new blank row goes just below the selection, or at the top when nothing is selected; for
	// example, selected row 3 gives a new row at 4.
	int rowId = 0;
	if (venueTypeTable.getSelectedRowCount() > 0)
	{
	    rowId = venueTypeTable.getSelectedRow();
	    rowId++;
	}
	venueTypeModel.addRow(rowId);
	setColumnSizes();
	setColumnCells();
	// The selection is set after setColumnCells because the model's full refresh cleared it.
	venueTypeTable.addRowSelectionInterval(rowId, rowId);
	scrollRowToVisible(rowId);
	editCell(rowId, 0);
    }

    public void save() throws Exception
    {
	// Stops editing first, so a value still in the editor is stored and recorded as modified
	// before the model writes it.
	if (venueTypeTable.isEditing())
	    ((DefaultCellEditor) venueTypeTable.getCellEditor()).stopCellEditing();
	try
	{
	    venueTypeModel.save();
	} catch (Exception e)
	{
	    throw e;
	}
	setColumnSizes();
	setColumnCells();
    }

    public void delete() throws Exception
    {
	if (venueTypeTable.isEditing())
	    ((DefaultCellEditor) venueTypeTable.getCellEditor()).stopCellEditing();
	int rowId = 0;
	if (venueTypeTable.getSelectedRowCount() > 0)
	{
	    rowId = venueTypeTable.getSelectedRow();
	    int[] selectRows = venueTypeTable.getSelectedRows();
	    // Walks the selection from the highest index down, so removing one row never shifts a row
	    // that is still to be deleted; for example, selected rows 2 and 5 delete 5 first, then 2.
	    for (int i = venueTypeTable.getSelectedRowCount() - 1; i >= 0; i--)
	    {
		rowId = selectRows[i];
		try
		{
		    // If this throws, for example because the venue type is in use, rows already removed
		    // stay removed and the lower ones are left untouched.
		    venueTypeModel.deleteRow(rowId);
		} catch (Exception e)
		{
		    throw e;
		}

		if (venueTypeModel.getRowCount() > 0)
		{
		    venueTypeTable.clearSelection();
		    // Selects the row above the deleted one, or row 0 when the top row was removed.
		    if (rowId == 0)
		    {
			venueTypeTable.addRowSelectionInterval(0, 0);
		    } else
		    {
			venueTypeTable.addRowSelectionInterval(rowId - 1, rowId - 1);
		    }
		}
	    } // for
	} else
	{
	    throw new Exception("No Row Selected");
	}
    }

    public boolean modified()
    {
	return venueTypeModel.modified();
    }

    /**
     * rows and keys are parallel, with one single-element vector per table row; a key holds the
     * Long ID, or null for a row not yet inserted.
     */
    class VenueTypeModel extends AbstractTableModel
    {

	String query, countQuery;
	ResultSet resultSet;
	String[] columnNames =
	{ "Venue Type" };
	Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
	Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
	Vector<Integer> modifiedRows = new Vector<Integer>();
	boolean endOfRecords = false;
	/**
	 * firstRecordSetRow is the 1-based record number of the page's first row, lastRecordSetRow is
	 * the record number of its last row, numRecords comes from the count query, and
	 * numRecordSetRows is the page size.
	 */
	int firstRecordSetRow = 1;
	int lastRecordSetRow = 0;
	int numRecords = 0;
	int numCurrentSetRows = 0;
	int numRecordSetRows = 50;

	public VenueTypeModel()
	{
	    super();
	}

	// Execute the venue type query.
	public void executeQuery() throws Exception
	{
	    String whereClause = null;
	    query =
		" select ID,        " + "Name" + " from   tblVenueType";
	    countQuery = " select count(*) from   tblVenueType";

	    if (sortColumn == 0)
		query += " order by Name " + sortDirection;
	    try
	    {
		// A count failure is only reported, so the page still loads and the label shows the
		// previous total.
		getNumRecords();
	    } catch (Exception ex)
	    {
		JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	    }
	    // Resets paging so nextRecordSet skips nothing and loads records from the first one
	    // onward.
	    firstRecordSetRow = 1;
	    lastRecordSetRow = 0;
	    endOfRecords = false;
	    try
	    {
		nextRecordSet();
	    } catch (Exception e)
	    {
		throw e;
	    }
	}

	// Count the number of venue type records
	public void getNumRecords() throws Exception
	{
	    try
	    {
		resultSet = Params.db_statement.executeQuery(countQuery);
		if (resultSet.next())
		    numRecords = resultSet.getInt(1);
		resultSet.close();
	    } catch (SQLException ex)
	    {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
		    + ex.getErrorCode());
	    }
	}

	// Get a set of records from the list. Default 50 see numRecordSetRows
	public void nextRecordSet() throws Exception
	{
	    // Re-runs the whole query and steps forward with next() past the records already shown.
	    // Example: after a first page of 50, lastRecordSetRow is 50, the loop advances 50 rows and
	    // leaves firstRecordSetRow at 51, and loading raises lastRecordSetRow to 100.
	    if (endOfRecords)
		return;
	    if (!Params.navigation.saveModifications())
	    {
		return;
	    }
	    // Fresh buffers drop the old page and its modified list once saveModifications has agreed.
	    rows = new Vector<Vector<Object>>();
	    keys = new Vector<Vector<Object>>();

	    modifiedRows = new Vector<Integer>();
	    try
	    {
		resultSet = Params.db_statement.executeQuery(query);
	    } catch (SQLException ex)
	    {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
		    + ex.getErrorCode());
	    }

	    if (lastRecordSetRow > 0)
	    {
		// skip to next record set
		firstRecordSetRow = 1;
		while (firstRecordSetRow <= lastRecordSetRow)
		{
		    resultSet.next();
		    firstRecordSetRow++;
		}
	    }
	    try
	    {
		loadRecordSet();
	    } catch (Exception e)
	    {
		throw e;
	    }

	    resultSet.close();
	}

	// Get the previous set of records from the list of records. Default 50 see numRecordSetRows
	public void previousRecordSet() throws Exception
	{
	    // Example: on a third page of 30 rows, lastRecordSetRow is 130, so the skip target is 130
	    // - (30 + 50) = 50; firstRecordSetRow ends at 51, lastRecordSetRow becomes 50, and loading
	    // reads records 51 to 100.
	    if (firstRecordSetRow == 1)
		return;
	    if (!Params.navigation.saveModifications())
	    {
		return;
	    }
	    rows = new Vector<Vector<Object>>();
	    keys = new Vector<Vector<Object>>();
	    modifiedRows = new Vector<Integer>();
	    try
	    {
		resultSet = Params.db_statement.executeQuery(query);
	    } catch (SQLException ex)
	    {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
		    + ex.getErrorCode());
	    }

	    if (firstRecordSetRow > 1)
	    {
		// Moving back means a later page exists, so the end flag is cleared.
		endOfRecords = false;
		firstRecordSetRow = 1;
		while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)))
		{
		    resultSet.next();
		    firstRecordSetRow++;
		}
		lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
	    }
	    try
	    {
		loadRecordSet();
	    } catch (Exception e)
	    {
		throw e;
	    }
	    resultSet.close();
	}

	private void loadRecordSet() throws Exception
	{
	    long ID = 0;
	    String name = null;
	    numCurrentSetRows = 0;
	    // Reads at most numRecordSetRows rows from the result set's current position, and counts
	    // each row into both the page size and lastRecordSetRow.
	    for (int row = 0; row < numRecordSetRows; row++)
	    {
		if (!resultSet.next())
		{
		    endOfRecords = true;
		    break;
		}
		ID = resultSet.getLong(1);
		name = resultSet.getString(2);
		if (name != null)
		    name = name.trim();
		Vector<Object> newRow = new Vector<Object>();
		newRow.addElement(name);
		rows.addElement(newRow);
		Vector<Object> newKey = new Vector<Object>();
		newKey.addElement(new Long(ID));
		keys.addElement(newKey);
		numCurrentSetRows++;
		lastRecordSetRow++;
	    }
	    // A full page may still be the last one, so one extra next() is tried; the result set is
	    // closed and re-queried for each page, so the row it consumes is not lost.
	    if (!endOfRecords && !resultSet.next())
		endOfRecords = true;
	    try
	    {
		// A null event makes JTable treat the whole model as changed, recreating its columns and
		// clearing the selection.
		fireTableChanged(null);
	    } catch (Exception tce)
	    {
	    }
	    // For example, a second page reads "Records 51 to 100 [of 230]", where the bracketed
	    // figure is the total from the count query.
	    navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of "
		+ getNumRecordSetRows() + "]");
	}

	public void clear()
	{
	    rows = new Vector<Vector<Object>>();
	    keys = new Vector<Vector<Object>>();
	    modifiedRows = new Vector<Integer>();
	    try
	    {
		fireTableChanged(null);
	    } catch (Exception tce)
	    {
	    }

	}

	/**
	 * Shifts the stored modified indexes at or after rowId up by one before inserting. Example:
	 * modified {2, 5} with an insert at 3 becomes {2, 6, 3}.
	 */
	public void addRow(int rowId)
	{
	    int row;
	    for (int i = 0; i < modifiedRows.size(); i++)
	    {
		row = modifiedRows.elementAt(i).intValue();
		if (row >= rowId)
		    modifiedRows.setElementAt(new Integer(row + 1), i);
	    }

	    Vector<Object> newRow = new Vector<Object>();
	    // The blank name and the null key mark an unsaved row, so save inserts it instead of
	    // updating.
	    newRow.addElement(null);
	    rows.insertElementAt(newRow, rowId);
	    Vector<Object> newKey = new Vector<Object>();
	    newKey.addElement(null);
	    keys.insertElementAt(newKey, rowId);

	    if (modifiedRows.indexOf(new Integer(rowId)) < 0)
		modifiedRows.addElement(new Integer(rowId));
	    try
	    {
		fireTableChanged(null);
	    } catch (Exception tce)
	    {
	    }
	}

	public void deleteRow(int rowId) throws Exception
	{
	    try
	    {
		// A row with no key or no matching database record is removed from the page only, and no
		// SQL is run.
		if (checkDBRow(rowId) == true)
		{
		    long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
		    String name = (String) getValueAt(rowId, 0);
		    if (name != null)
			name = name.trim();

		    // Check whether venue type assigned to a venue
		    boolean assigned = false;
		    String query = " select 0 from   tblVenue where  VenueTypeID = " + ID;
		    try
		    {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next())
			    assigned = true;
			resultSet.close();
		    } catch (SQLException ex)
		    {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
			    + "] Database error code:" + ex.getErrorCode());
		    }
		    // A venue type still referenced by any tblVenue row is refused, and its row stays in
		    // the table.
		    if (assigned == true)
			throw new Exception("Venue type '" + name + "' has been assigned to one or more venue");
		    else
		    // Delete venue type
		    {
			String delete = " delete from tblVenueType where  ID = " + ID;
			try
			{
			    Params.db_statement.executeUpdate(delete);
			    // Keeps the page counters in step with the record that has gone from the database.
			    lastRecordSetRow--;
			    numCurrentSetRows--;
			} catch (SQLException ex)
			{
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
				+ "] Database error code:" + ex.getErrorCode());
			}
		    }
		}
	    } catch (Exception e)
	    {
		throw e;
	    }
	    int row;
	    // Drops the deleted index and shifts higher ones down by one. Example: modified {1, 4, 6}
	    // with row 4 deleted becomes {1, 5}.
	    if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
		modifiedRows.remove(new Integer(rowId));
	    for (int i = 0; i < modifiedRows.size(); i++)
	    {
		row = modifiedRows.elementAt(i).intValue();
		if (row > rowId)
		    modifiedRows.setElementAt(new Integer(row - 1), i);
	    }
	    rows.removeElementAt(rowId);
	    keys.removeElementAt(rowId);
	    fireTableRowsDeleted(rowId, rowId);
	}

	public void save() throws Exception
	{
	    String saveStatement = new String();
	    int rowId;
	    long id;
	    String name;
	    // Rows are written in order; an empty name or an SQL error stops the loop, and rows
	    // already written stay written.
	    for (int i = 0; i < modifiedRows.size(); i++)
	    {
		rowId = modifiedRows.elementAt(i).intValue();
		name = null;
		if ((String) getValueAt(rowId, 0) == null || ((String) getValueAt(rowId, 0)).equals(""))
		{
		    throw new Exception("Enter a venue type name");
		}
		name = (String) getValueAt(rowId, 0);
		if (name != null)
		    name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";
		id = 0;
		try
		{
		    if (checkDBRow(rowId) == true)
		    {
			id = ((Long) getKeyValueAt(rowId, 0)).longValue();
			saveStatement = " update tblVenueType set    Name = " + name + " where\t ID = " + id;

			try
			{
			    Params.db_statement.executeUpdate(saveStatement);
			} catch (SQLException ex)
			{
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
				+ "] Database error code:" + ex.getErrorCode());
			}
		    } else
		    {
			try
			{
			    // The new ID is stored in the row's key before the insert, so a later save of the
			    // same row updates it instead of inserting it again.
			    id = IDGenerator.getID("tblVenueType", "ID");
			    setKeyValueAt(new Long(id), rowId, 0);
			} catch (Exception e)
			{
			    throw e;
			}
			saveStatement = " insert into tblVenueType   (ID,    Name) values (" + id + "," + name + ")";
			try
			{
			    Params.db_statement.executeUpdate(saveStatement);
			} catch (SQLException ex)
			{
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
				+ "] Database error code:" + ex.getErrorCode());
			}
		    }
		} catch (Exception e)
		{
		    throw e;
		}
	    }
	    // The modified list is cleared only after every row has been written.
	    modifiedRows = new Vector<Integer>();
	}

	/**
	 * Returns true only when the row has a key and tblVenueType still holds that ID; it reuses the
	 * model's resultSet field.
	 */
	private boolean checkDBRow(int rowId) throws Exception
	{
	    boolean DBrecord = false;
	    if (getKeyValueAt(rowId, 0) != null)
	    {
		long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
		try
		{
		    String query = " select 0 from   tblVenueType where  ID = " + ID;
		    resultSet = Params.db_statement.executeQuery(query);
		    if (resultSet.next())
			DBrecord = true;
		    resultSet.close();
		} catch (SQLException ex)
		{
		    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
			+ ex.getErrorCode());
		}
	    }
	    return DBrecord;
	}

	public int getFirstRecordSetRow()
	{
	    return firstRecordSetRow;
	}

	public int getLastRecordSetRow()
	{
	    return lastRecordSetRow;
	}

	public int getNumCurrentSetRows()
	{
	    return numCurrentSetRows;
	}

	/**
	 * Returns the total from the count query, which the label shows in brackets.
	 */
	public int getNumRecordSetRows()
	{
	    return numRecords;
	}

	public boolean getEndOfRecords()
	{
	    return endOfRecords;
	}

	public int getColumnCount()
	{
	    return columnNames.length;
	}

	public int getRowCount()
	{
	    return rows.size();
	}

	public String getColumnName(int column)
	{
	    if (columnNames[column] != null)
	    {
		return columnNames[column];
	    } else
	    {
		return "";
	    }
	}

	public Class getColumnClass(int column)
	{
	    if (column == 0)
	    {
		return String.class;
	    }
	    return Object.class;
	}

	public boolean isCellEditable(int row, int column)
	{
	    return true;
	}

	public Object getValueAt(int aRow, int aColumn)
	{
	    Vector<Object> row = rows.elementAt(aRow);
	    return row.elementAt(aColumn);
	}

	public Object getKeyValueAt(int aRow, int aColumn)
	{
	    Vector<Object> key = keys.elementAt(aRow);
	    return key.elementAt(aColumn);
	}

	/**
	 * Each edited row is recorded once, and this list is what save walks and what modified
	 * reports.
	 */
	public void setValueAt(Object value, int row, int column)
	{
	    if (modifiedRows.indexOf(new Integer(row)) < 0)
	    {
		modifiedRows.addElement(new Integer(row));
	    }
	    Vector<Object> dataRow = rows.elementAt(row);
	    dataRow.setElementAt(value, column);
	    fireTableCellUpdated(row, column);
	}

	/**
	 * No table event is fired because keys are never displayed.
	 */
	public void setKeyValueAt(Object value, int row, int column)
	{
	    Vector<Object> keyRow = keys.elementAt(row);
	    keyRow.setElementAt(value, column);
	}

	// If data in table model has been modified, return true else, return false
	public boolean modified()
	{
	    if (modifiedRows.isEmpty())
		return false;
	    else
		return true;
	}
    }
}
