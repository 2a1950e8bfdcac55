/*
 * Shows the categories linked to one contact in a one-column table, and lets the user link new
 * categories from a dropdown or unlink selected ones through SQL run on Params.db_statement.
 * init() loads every category into two parallel lookup vectors; find(long) stores the contact ID
 * and has the inner model load that contact's links. add() inserts a blank row and opens its
 * editor, save(long) inserts links for new rows, and delete() removes links from the database at
 * once. The inner model reads the outer contactID, sortColumn and sortDirection and resolves names
 * to IDs through the lookup vectors, so init() must run before save(long) can find any ID.
 */
package com.welrira.orchestrate;

import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class ContactCategories extends JPanel {

    // object panel is on
    private Object parent;
    /**
     * Added into every SQL statement the model builds; it stays 0 until find(long) or save(long)
     * sets it.
     */
    private long contactID = 0;

    private ContactCategoriesModel contactCategoriesModel
	= new ContactCategoriesModel();
    private JTable contactCategoriesTable
	= new JTable(contactCategoriesModel);
    private JScrollPane contactCategoriesTableScrollPane
	= new JScrollPane(contactCategoriesTable);

    // Table sort parameters
    private int sortColumn = 0;
    /**
     * Added as-is after the order-by clause and switched between "asc" and "desc" by header
     * clicks; the model sorts only when sortColumn is 0.
     */
    private String sortDirection = "asc";

    /**
     * Holds the key event only while a Tab press is handled, then is set back to null.
     */
    private KeyEvent lastKeyEvent;

    /**
     * Parallel lookup lists: the ID at index i belongs to the name at index i. Index 0 always
     * holds ID 0 with an empty name as the blank choice.
     */
    private Vector<Integer> contactCategoryIDs = new Vector<Integer>();
    private Vector<String> contactCategoryNames = new Vector<String>();

    /**
     * The table is configured before the control bar and scroll pane are added, with the buttons
     * above the table.
     */
    ContactCategories(Object parent) {

	this.parent = parent;

	resultsTable();

	setLayout(new BorderLayout(0, 5));
	add(controlPanel(), BorderLayout.NORTH);
	add(contactCategoriesTableScrollPane, BorderLayout.CENTER);

	setBorder(new EmptyBorder(5, 5, 5, 5));

    }

    private JPanel controlPanel() {
        
	JButton add = new JButton(Images.addIcon);
	add.setToolTipText("Add record");
	add.setPreferredSize(new Dimension(22, 22));
	add.setMaximumSize(new Dimension(22, 22));
	add.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    add();
		}
	    });

	JButton delete = new JButton(Images.deleteIcon);
	delete.setToolTipText("Delete record");
	delete.setPreferredSize(new Dimension(22, 22));
	delete.setMaximumSize(new Dimension(22, 22));
	delete.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    // Errors from delete(), such as "No Row Selected" or a wrapped database error, are
		    // shown in a dialog instead of being thrown to Swing.
		    try { delete(); } catch(Exception ex) {
			JOptionPane.showMessageDialog(Params.frame,
						      ex.getMessage(), "Error",
						      JOptionPane.ERROR_MESSAGE);
		    }
		}
	    });

	JPanel controlPanel = new JPanel();
	controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	controlPanel.add(add);
	controlPanel.add(delete);

	return controlPanel;
		
    }

    private void resultsTable() {

	// Results data section
	contactCategoriesTable.setPreferredScrollableViewportSize
	    (new Dimension(100, 75));
	setColumnSizes();
	setColumnCells();
	contactCategoriesTable.setShowHorizontalLines(false);

	JTableHeader th = contactCategoriesTable.getTableHeader();
	th.addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
		    TableColumnModel columnModel
			= contactCategoriesTable.getColumnModel();
		    int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		    int column =
			contactCategoriesTable.convertColumnIndexToModel(viewColumn);
		    // Reacts only to single clicks on a real column and only when nothing is unsaved,
		    // since find() reloads from the database and drops added or edited rows. Example:
		    // sorted asc on column 0, a click on it gives desc and a re-query.
		    if (e.getClickCount() == 1 && column != -1 && ! contactCategoriesModel.modified()) {
			// order results by column
			if (column == sortColumn) {
			    // same column already sorted
			    // sort in opposite order
			    if (sortDirection.equals("asc")) {
				sortDirection = "desc";
			    } else {
				sortDirection = "asc";
			    }
			} else {
			    // A different column always starts ascending.
			    sortDirection = "asc";
			}
			sortColumn = column;
			find();
		    }
		}
	    });
    }

    private void setColumnSizes() {

	TableColumn column = null;
		
	// Column widths
	column = contactCategoriesTable.getColumnModel().getColumn(0);
	column.setPreferredWidth(100);

    }

    private void setColumnCells() {

	// The header tooltip and centring apply only if the look and feel supplies a
	// DefaultTableCellRenderer.
	TableCellRenderer headerRenderer = contactCategoriesTable.getTableHeader().getDefaultRenderer();
	if (headerRenderer instanceof DefaultTableCellRenderer) {
	    ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Contact Categories");
	    ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
	}

	MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

	renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Contact category");
	renderer.setHorizontalAlignment(SwingConstants.LEFT);
	contactCategoriesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

	// The editor offers the same names vector that getContactCategories() fills, so a chosen value
	// is a name that save() maps back to an ID.
	DropdownCellEditor dropdownCellEditor = new DropdownCellEditor(contactCategoryNames);
	dropdownCellEditor.getComponent().setFont(dropdownCellEditor.getComponent().getFont().deriveFont(11.0f));
	dropdownCellEditor.addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent ke) {
		    lastKeyEvent = ke;
		    // Tab is consumed so focus stays in the table; the editor then reopens on the selected
		    // row's only column for Tab and Shift+Tab alike.
		    if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
			ke.consume();
			if (lastKeyEvent.isShiftDown()) {
			    editCell(contactCategoriesTable.getSelectedRow(), 0);
			} else {
			    editCell(contactCategoriesTable.getSelectedRow(), 0);
			}
			lastKeyEvent = null;
		    }
		}
	    });
	contactCategoriesTable.getColumnModel().getColumn(0).setCellEditor(dropdownCellEditor);
    }

    /**
     * Moves the viewport so the top-left corner of the row's first cell becomes the visible
     * origin.
     */
    private void scrollRowToVisible(int row) {

	JViewport viewport = contactCategoriesTableScrollPane.getViewport();
	Rectangle rect = contactCategoriesTable.getCellRect(row, 0, true);
	viewport.setViewPosition(rect.getLocation());
	Params.frame.repaint();

    }

    /**
     * Deferred with invokeLater so it runs after the pending model change and selection events. It
     * casts the editor to DropdownCellEditor, so the column must use that editor.
     */
    private void editCell(final int row, final int column) {

	EventQueue.invokeLater(new Runnable() {
		public void run() {
		    contactCategoriesTable.clearSelection();
		    contactCategoriesTable.addRowSelectionInterval(row, row);
		    contactCategoriesTable.editCellAt(row, column);
		    contactCategoriesTable.requestFocus();
		    ((DropdownCellEditor) contactCategoriesTable.
		     getCellEditor(row, column)).
			getComponent().requestFocus();
		}
	    });

    }

    /**
     * Finds the ID's position in the ID list and returns the name stored at the same position.
     */
    private String getContactCategoryName(Integer contactCategoryID) {

	String contactCategoryName = null;

	int i = contactCategoryIDs.indexOf(contactCategoryID);
	contactCategoryName = contactCategoryNames.elementAt(i);
	return contactCategoryName;

    }

    /**
     * Uses the first name that equals the argument and returns the ID at that index.
     */
    private int getContactCategoryID(String contactCategoryName) {

	Integer contactCategoryID = null;

	int i = contactCategoryNames.indexOf(contactCategoryName);
	if (i >= 0) {
	    contactCategoryID = contactCategoryIDs.elementAt(i);
	}
	return contactCategoryID;

    }

    /**
     * Clears and refills both lookup lists. The blank entry goes first, then the rows as the query
     * orders them by name, with names trimmed. An SQLException is rewrapped with its SQL state and
     * vendor code.
     */
    private void getContactCategories() throws Exception {

	contactCategoryIDs.removeAllElements();
	contactCategoryNames.removeAllElements();

	contactCategoryIDs.addElement(new Integer(0));
	contactCategoryNames.addElement("");

	String query
	    = " select ID,			"
	    + "	       Name			"
	    + " from	 tblContactCategory	"
	    + " order by Name			";

	try {

	    ResultSet resultSet =
		Params.db_statement.executeQuery(query);
		    
	    while (resultSet.next()) {
		int contactCategoryID = resultSet.getInt(1);
		String contactCategoryName = resultSet.getString(2);
		if (contactCategoryName != null) {
		    contactCategoryName = contactCategoryName.trim();
		}
		contactCategoryIDs.addElement(new Integer(contactCategoryID));
		contactCategoryNames.addElement(contactCategoryName);
	    }
	    resultSet.close();

	} catch (SQLException ex) {
	    throw new Exception(ex.getMessage()
				+ " [" + ex.getSQLState()
				+ "] Database error code:"
				+ ex.getErrorCode());
	}

    }

    /**
     * Shows a load failure in a dialog instead of throwing, so the panel stays usable with only
     * the blank choice.
     */
    public void init()  {

	try {
	    getContactCategories();
	} catch (Exception ex) {
	    JOptionPane.showMessageDialog(Params.frame,
					  ex.getMessage(), "Error",
					  JOptionPane.ERROR_MESSAGE);
	}

    }

    /**
     * The model fires a null table event, which JTable treats as a structure change that rebuilds
     * its columns, so widths, renderers and the editor must be applied again.
     */
    public void clear() {

	contactCategoriesModel.clear();
	setColumnSizes();
	setColumnCells();

    }

    public void find(long contactID) {

	this.contactID = contactID;
	find();

    }

    /**
     * Sets wait cursors on the frame, panel and header during the query and restores the defaults
     * afterwards, even when the query fails.
     */
    private void find() {

	// show hour glass cursors
	Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	contactCategoriesTable.getTableHeader()
	    .setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	
	// execute query
	try { contactCategoriesModel.executeQuery(); }
	catch(Exception e) {
	    JOptionPane.showMessageDialog(Params.frame,
					  e.getMessage(), "Error",
					  JOptionPane.ERROR_MESSAGE);
	}
	// The model's null change event rebuilt the columns, so their settings are restored.
	setColumnSizes();
	setColumnCells();
	// With rows, the first one is selected and focused; with none, the model is emptied and the
	// columns are set up again.
	if (contactCategoriesModel.getRowCount() < 1) {
	    // no rows returned
	    contactCategoriesModel.clear();
	    contactCategoriesModel.clear();
	    setColumnSizes();
	    setColumnCells();
	} else {
	    // select first row
	    contactCategoriesTable.addRowSelectionInterval(0, 0);
	    contactCategoriesTable.requestFocus();
	}

	// reset cursors
	Params.frame.setCursor(Cursor.getDefaultCursor());
	setCursor(Cursor.getDefaultCursor());
	contactCategoriesTable.getTableHeader()
	    .setCursor(Cursor.getDefaultCursor());
	
    }

    /**
     * Commits any open edit first so its value reaches the model before indexes shift. The new row
     * goes below the selected row, or at the top if none is selected. Example: row 2 selected
     * gives a new row at 3.
     */
    public void add() {

	// stop any cells being edited
	if (contactCategoriesTable.isEditing()) {
	    ((DropdownCellEditor) contactCategoriesTable.
	     getCellEditor()).stopCellEditing();
	}

	// determine selected row
	int rowId = 0;
	if (contactCategoriesTable.getSelectedRowCount() > 0) {
	    rowId = contactCategoriesTable.getSelectedRow();
	    rowId++;
	}

	contactCategoriesModel.addRow(rowId);
	setColumnSizes();
	setColumnCells();

	// scroll to new row
	contactCategoriesTable.addRowSelectionInterval(rowId, rowId);
	scrollRowToVisible(rowId);

	// edit first field in new row
	editCell(rowId, 0);

    }

    /**
     * Stopping the editor first pushes a chosen but uncommitted value into the model, so save()
     * sees it.
     */
    public void save(long contactID) throws Exception {

	this.contactID = contactID;

	// stop any cells being edited
	if (contactCategoriesTable.isEditing()) {
	    ((DropdownCellEditor) contactCategoriesTable.
	     getCellEditor()).stopCellEditing();
	}

	// save
	try { contactCategoriesModel.save(); }
	catch(Exception e) { throw e; }
	setColumnSizes();
	setColumnCells();

    }

    /**
     * Deletes selected rows from last to first so earlier indexes stay valid after each removal.
     * Example: rows 1 and 3 selected, row 3 goes first, then row 1. After each removal the row
     * above, or row 0, is selected.
     */
    public void delete() throws Exception {

	// stop any cells being edited
	if (contactCategoriesTable.isEditing()) {
	    ((DropdownCellEditor) contactCategoriesTable.
	     getCellEditor()).stopCellEditing();
	}
    
	// determine selected rows
	int rowId = 0;
	if (contactCategoriesTable.getSelectedRowCount() > 0) {
	    rowId = contactCategoriesTable.getSelectedRow();
	    int[] selectRows = contactCategoriesTable.getSelectedRows();
	    for (int i = contactCategoriesTable.getSelectedRowCount() - 1;
		 i >= 0; --i) {
		rowId = selectRows[i];

		// delete contact category
		try { contactCategoriesModel.deleteRow(rowId); }
		catch(Exception e) { throw e; }

		if (contactCategoriesModel.getRowCount() > 0) {
		    contactCategoriesTable.clearSelection();
		    if (rowId == 0) {
			contactCategoriesTable.addRowSelectionInterval(0, 0);
		    } else {
			contactCategoriesTable.addRowSelectionInterval(rowId - 1, rowId - 1);
		    }
		}
			
	    }
	} else {
	    throw new Exception("No Row Selected");
	}
    
    }

    public boolean modified() {

	return contactCategoriesModel.modified();

    }

    /**
     * rows holds the displayed names and keys holds the matching category IDs at the same index.
     * modifiedRows lists the indexes of rows added or edited since the last load or save.
     */
    class ContactCategoriesModel extends AbstractTableModel {

	String query;
	String[] columnNames = {
	    "Contact Category"
	};
	Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
	Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
	Vector<Integer> modifiedRows = new Vector<Integer>();

	public ContactCategoriesModel() {
	    super();
	}

	/**
	 * Replaces all three vectors, so unsaved rows are dropped. The contact's links are joined to
	 * the category table to get names, which are trimmed.
	 */
	public void executeQuery() throws Exception {

	    rows = new Vector<Vector<Object>>(); 
	    keys = new Vector<Vector<Object>>(); 
	    modifiedRows = new Vector<Integer>();
		
	    query
		= " select tblContactCategories.ContactCategoryID,	"
		+ "	       tblContactCategory.Name			"
		+ " from	 tblContactCategories,			"
		+ "	       tblContactCategory			"
		+ " where        tblContactCategory.ID           =       "
		+ "                tblContactCategories.ContactCategoryID	"
		+ " and					                        "
  	        + "        tblContactCategories.ContactID  =       "
		+ contactID
		;
	    if (sortColumn == 0) {
		query += " order by tblContactCategory.Name " + sortDirection;
	    }

	    try {

	    	ResultSet resultSet
		    = Params.db_statement.executeQuery(query);

		while (resultSet.next()) {
		
		    int contactCategoryID
			= resultSet.getInt(1);
		    String contactCategoryName
			= resultSet.getString(2);
		    if (contactCategoryName != null) {
			contactCategoryName = contactCategoryName.trim();
		    }
		    
		    Vector<Object> newRow = new Vector<Object>();
		    newRow.addElement(contactCategoryName);
		    rows.addElement(newRow);

		    Vector<Object> newKey = new Vector<Object>();
		    newKey.addElement(new Integer(contactCategoryID));
		    keys.addElement(newKey);

		}
		resultSet.close();

	    } catch (SQLException ex) {
		throw new Exception(ex.getMessage()
				    + " [" + ex.getSQLState()
				    + "] Database error code:"
				    + ex.getErrorCode());
	    }

	    // A null event makes JTable rebuild its columns and clear its selection.
	    try {
		fireTableChanged(null);
	    } catch (Exception tce) {}
	
	}
    
	public void clear() {

	    rows = new Vector<Vector<Object>>(); 
	    keys = new Vector<Vector<Object>>(); 
	    modifiedRows = new Vector<Integer>();
		
	    try {
		fireTableChanged(null);
	    } catch (Exception tce) {}

	}

	/**
	 * Modified indexes at or after the insert point move down one. Example: modified [2, 4] with
	 * an insert at 3 gives [2, 5], then 3 is added. The null key marks a row not yet stored.
	 */
	public void addRow(int rowId) {

	    for (int i = 0; i < modifiedRows.size(); ++i) {
		int row = modifiedRows.elementAt(i).intValue();
		if (row >= rowId) {
		    modifiedRows.setElementAt(new Integer(row + 1), i);
		}
	    }
	    Vector<Object> newRow = new Vector<Object>();
	    newRow.addElement(null);
	    rows.insertElementAt(newRow, rowId);
	    Vector<Object> newKey = new Vector<Object>();
	    newKey.addElement(null);
	    keys.insertElementAt(newKey, rowId);
	    if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
		modifiedRows.addElement(new Integer(rowId));
	    }
	    try {
		fireTableChanged(null);
	    } catch (Exception tce) {}

	}

	/**
	 * The database link is deleted only when checkDBRow() finds it; an unsaved row is just dropped
	 * from memory.
	 */
	public void deleteRow(int rowId) throws Exception {

	    try {

		if (checkDBRow(rowId)) {

		    int contactCategoryID
			= ((Integer) getKeyValueAt(rowId, 0)).intValue();
	    
		    String delete
			= " delete from tblContactCategories	"
			+ " where	ContactID      = " + contactID
			+ " and		ContactCategoryID = "
			+ contactCategoryID
			;
		    try {
			Params.db_statement.executeUpdate(delete);
		    } catch (SQLException ex) {
			throw new Exception(ex.getMessage()
					    + " [" + ex.getSQLState()
					    + "] Database error code:"
					    + ex.getErrorCode());
		    }

		}

	    } catch (Exception e) { throw e; }

	    if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
		// Takes an Integer, so Vector.remove(Object) drops that value rather than a position.
		modifiedRows.remove(new Integer(rowId));
	    }
	    // Indexes above the removed row move up one. Example: modified [1, 4] after deleting row 2
	    // gives [1, 3].
	    for (int i = 0; i < modifiedRows.size(); ++i) {
		int row = modifiedRows.elementAt(i).intValue();
		if (row > rowId) {
		    modifiedRows.setElementAt(new Integer(row - 1), i);
		}
	    }
	    rows.removeElementAt(rowId);
	    keys.removeElementAt(rowId);
	    fireTableRowsDeleted(rowId, rowId);
	    
	}

	/**
	 * Each modified row must have a non-empty name, or the save stops with a message. Rows not yet
	 * linked get their ID from the name lookup, which is stored in the key, and are inserted. If a
	 * later row fails, modifiedRows is kept; the earlier rows now have keys and match existing
	 * links, so a retry skips them.
	 */
	public void save() throws Exception {

	    String saveStatement = "";
		
	    // Execute insert statements for new rows
	    for (int row = 0; row < modifiedRows.size(); ++row) {
		int rowId = modifiedRows.elementAt(row).intValue();
		if (((String) getValueAt(rowId, 0) == null)
		    || ((String) getValueAt(rowId, 0)).equals("")) {
		    throw new Exception("Select a contact category");
		}
		try { if (!checkDBRow(rowId)) {
		    // new record
		    int contactCategoryID
			= getContactCategoryID((String)getValueAt(rowId, 0));
		    setKeyValueAt(new Integer(contactCategoryID), rowId, 0);
		    saveStatement
			= " insert into tblContactCategories	"
			+ "   (ContactID,			"
			+ "    ContactCategoryID)		"
			+ " values ("
			+ contactID
			+ "," + contactCategoryID
			+ ")";
		    try {
			Params.db_statement.executeUpdate(saveStatement);
		    } catch (SQLException ex) {
			throw new Exception(ex.getMessage()
					    + " [" + ex.getSQLState()
					    + "] Database error code:"
					    + ex.getErrorCode());
		    }
		} } catch(Exception e) { throw e; }
	    }
	    // Reached only after every modified row passed, which leaves modified() false.
	    modifiedRows = new Vector<Integer>();

	}
	
	/**
	 * A row with a null key is new and returns false without a query. Otherwise the row counts as
	 * stored if a link for contactID and that category ID exists.
	 */
	private boolean checkDBRow(int rowId) throws Exception {

	    boolean DBrecord = false;

	    if (getKeyValueAt(rowId, 0) != null) {

		int contactCategoryID
		    = ((Integer) getKeyValueAt(rowId, 0)).intValue();
		
		try {
					
		    String query
			= " select 0			"
			+ " from   tblContactCategories	"
			+ " where  ContactID = " + contactID
			+ " and    ContactCategoryID = " + contactCategoryID
			;
			
		    ResultSet resultSet
			= Params.db_statement.executeQuery(query);
			    
		    if (resultSet.next()) {
			DBrecord = true;
		    }
		    resultSet.close();
	
		} catch (SQLException ex) {
		    throw new Exception(ex.getMessage()
					+ " [" + ex.getSQLState()
					+ "] Database error code:"
					+ ex.getErrorCode());
		}
	    }
	    return DBrecord;
		
	}
    
	public int getColumnCount() {
	    return columnNames.length;
	}

	public int getRowCount() {
	    return rows.size();
	}

	public String getColumnName(int column) {
	    String colName = "";
	    if (columnNames[column] != null) {
		colName = columnNames[column];
	    }
	    return colName;
	}

	/**
	 * Returning String.class for the only column makes JTable use this class for values typed in
	 * or rendered.
	 */
	public Class getColumnClass(int column) {
	    if (column == 0) {
		return String.class;
	    } else {
		return Object.class;
	    }
	}

	/**
	 * Only rows not already in the database can be edited, so stored links cannot be changed in
	 * place. This runs a query on every call. A failure is shown in a dialog and the cell is
	 * treated as not editable.
	 */
	public boolean isCellEditable(int row, int column) {
	    try {
		if (!checkDBRow(row)) {
		    return true;
		} else {
		    return false;
		}
	    } catch (Exception ex) {
		JOptionPane.showMessageDialog(Params.frame,
					      ex.getMessage(), "Error",
					      JOptionPane.ERROR_MESSAGE);
	    }
	    return false;
	} 

	public Object getKeyValueAt(int aRow, int aColumn) {
	    Vector<Object> key = keys.elementAt(aRow);
	    return key.elementAt(aColumn);
	}
	public Object getValueAt(int aRow, int aColumn) {
	    Vector<Object> row = rows.elementAt(aRow);
	    return row.elementAt(aColumn);
	}

	public void setKeyValueAt(Object value, int row, int column) {
	    Vector<Object> keyRow = keys.elementAt(row);
	    keyRow.setElementAt(value, column);
	}
	/**
	 * Marks the row as modified once, whatever number of times it is edited, then refreshes only
	 * that cell.
	 */
	public void setValueAt(Object value, int row, int column) {
	    if (modifiedRows.indexOf(new Integer(row)) < 0) {
		modifiedRows.addElement(new Integer(row));
	    }
	    Vector<Object> dataRow = rows.elementAt(row);
	    dataRow.setElementAt(value, column);
	    fireTableCellUpdated(row, column);
	}

	public boolean modified() {
	    if (modifiedRows.isEmpty()) {
		return false;
	    }
	    return true;
	}

    }
    // end of table model
}
