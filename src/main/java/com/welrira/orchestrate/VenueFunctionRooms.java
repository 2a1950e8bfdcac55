/*
 * Shows the function rooms linked to one venue in a one-column Swing table, backed by an inner
 * table model that reads and writes the database through Params.db_statement. The owner calls
 * find(venueID) to load rows, which the model keeps as two parallel vectors: visible names and
 * hidden room keys. Adding or editing opens a FunctionRoomDetails dialog, and functionRoomAdded
 * and functionRoomSaved are the entry points for putting a new or renamed room into the table,
 * where the model records its row in modifiedRows. save(venueID) then writes link records for
 * those rows, while delete removes selected rooms from the database at once.
 */
package com.welrira.orchestrate;

import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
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
 * Panel for the function rooms of one venue; the venue is set by find(long) or save(long) before
 * any query runs.
 */
class VenueFunctionRooms extends JPanel {
    private VenueFunctionRoomsModel      venueFunctionRoomsModel       = new VenueFunctionRoomsModel();
    private JTable                       venueFunctionRoomsTable       = new JTable(venueFunctionRoomsModel);
    private JScrollPane                  venueFunctionRoomsTablePane   = new JScrollPane(venueFunctionRoomsTable);
    /**
     * Any object; used only by dialogClosed, which looks up a dialogClosed method on it by
     * reflection.
     */
    private Object                       parent;
    /**
     * Model column index of the current sort; executeQuery adds an order by only when this is 0.
     */
    private int                          sortColumn = 0;
    // "asc" for ascending, "desc" for descending
    private String                       sortDirection = "asc";
    /**
     * Spliced into every venue query, so it must be set before the model queries or saves.
     */
    private long                         venueID;
    /**
     * Both are kept up to date by the selection listener. The ENTER handler uses
     * previousSelectedRow because JTable's default ENTER binding moves the selection to the next
     * row before keyTyped arrives.
     */
    private int                          selectedRow = 0;
    private int                          previousSelectedRow = 0;
    /**
     * Read by the model's modified() along with modifiedRows; clear and save reset it to false.
     */
    private boolean                      deletedRows = false;
    
    /**
     * Table behaviour is wired first, then the buttons go above the scrolling table with a 5 pixel
     * vertical gap.
     */
    VenueFunctionRooms(Object parent) {
        this.parent = parent;
        resultsTable();
        this.setLayout(new BorderLayout(0, 5));
        this.add(setupControlPanel(), BorderLayout.NORTH);
        this.add(venueFunctionRoomsTablePane, BorderLayout.CENTER);
    }
    
    /**
     * Builds two 22x22 icon buttons; an exception from delete is shown in an error dialog rather
     * than passed on.
     */
    private JPanel setupControlPanel() {
        JButton addButton = new JButton(Images.addIcon);
        addButton.setMaximumSize(new Dimension(22, 22));
        addButton.setPreferredSize(new Dimension(22, 22));
        addButton.setToolTipText("Add record");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                add();
            }
        });
        JButton deleteButton = new JButton(Images.deleteIcon);
        deleteButton.setMaximumSize(new Dimension(22, 22));
        deleteButton.setPreferredSize(new Dimension(22, 22));
        deleteButton.setToolTipText("Delete record");
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    delete();
                }
                catch(Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        controlPanel.add(addButton);
        controlPanel.add(deleteButton);
        return controlPanel;
    }
    
    /**
     * Sets preferred sizes and attaches the header-sort, double-click, ENTER and
     * selection-tracking listeners.
     */
    private void resultsTable() {
        venueFunctionRoomsTable.setPreferredScrollableViewportSize(new Dimension(200, 100));
        venueFunctionRoomsTablePane.setPreferredSize(new Dimension(210, 135));
        setColumnSizes();
        setColumnCells();
        venueFunctionRoomsTable.setShowHorizontalLines(false);
        // The management of clicking on the column headers to sort the table
        JTableHeader th = venueFunctionRoomsTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = venueFunctionRoomsTable.getColumnModel();
                int viewColumn               = columnModel.getColumnIndexAtX(e.getX());
                int column                   = venueFunctionRoomsTable.convertColumnIndexToModel(viewColumn);
                // Reacts only to single clicks on a real column (-1 means the click missed every
                // column). It is skipped while changes are unsaved, because find() rebuilds the
                // model and would drop them. Example: clicking Name twice in a row gives desc,
                // then asc again.
                if (e.getClickCount() == 1 && column != -1 && ! venueFunctionRoomsModel.modified()) {
                    if (column == sortColumn) {
                        if (sortDirection.equals("asc"))
                            sortDirection = "desc";
                        else
                            sortDirection = "asc";
                    }
                    else
                        sortDirection = "asc";
                    sortColumn = column;
                    find();
                }
            }
        });

        // The management of selection for double-click to edit an entry in the table
        venueFunctionRoomsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // getMinSelectionIndex returns -1 when nothing is selected; functionRoomDetails
                // turns that into row 0.
                previousSelectedRow = selectedRow;
                selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
            }
        });
        venueFunctionRoomsTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double click opens the details dialog for the row the listener last recorded.
                if (e.getClickCount() == 2) {
                    try {
                        functionRoomDetails(selectedRow);
                    }
                    catch(Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        // The management of the ENTER key to edit an entry in the table
        venueFunctionRoomsTable.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                // The ENTER key arrives in keyTyped as the character '\n'.
                if (ke.getKeyChar() == '\n') {
                    try {
                        functionRoomDetails(previousSelectedRow);
                    }
                    catch(Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
    }
    
    /**
     * The table has a single column. Its width must be set again after every
     * fireTableChanged(null), because JTable treats a null event as a structure change and
     * recreates its columns from the model.
     */
    private void setColumnSizes() {
        TableColumn column = null;
        column = venueFunctionRoomsTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(200);
    }
    
    private void setColumnCells() {
        // The default header renderer is shared by all columns, so its tooltip and centring apply
        // to the whole header.
        TableCellRenderer headerRenderer = venueFunctionRoomsTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Function Rooms");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }
        // The cell renderer sits on the column object, so it is lost whenever the columns are
        // recreated and must be set again.
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Function room name");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        venueFunctionRoomsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
    }
    
    /**
     * Moves the viewport so that the row's top-left corner sits at the top of the visible area,
     * then repaints the frame.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = venueFunctionRoomsTablePane.getViewport();
        Rectangle rect     = venueFunctionRoomsTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation() );
        Params.frame.repaint();
    }
    
    /**
     * Reads the hidden room key for the row and passes both the row index and the key to a new
     * details dialog. Example: with no selection, rowID is -1 and row 0 is opened.
     */
    private void functionRoomDetails(int rowID) throws Exception {
        if (rowID < 0)
            rowID = 0;
        long functionRoomID = (Long) venueFunctionRoomsModel.getKeyValueAt(rowID, 0);
        try {
            FunctionRoomDetails functionRoomDetails = new FunctionRoomDetails(this);
            functionRoomDetails.find(rowID, functionRoomID);
        }
        catch(Exception e) {
            // Rethrown unchanged so the calling listener shows the message.
            throw e;
        }
    }

    public void init() {}

    /**
     * Empties the model, then applies the column setup again because the model's null change event
     * rebuilt the columns.
     */
    public void clear() {
        venueFunctionRoomsModel.clear();
        setColumnSizes();
        setColumnCells();
        deletedRows = false;
    }

    public void find(long venueID) {
        this.venueID = venueID;
        find();
    }
    /**
     * Errors are shown here rather than thrown, and the empty check below still runs after a
     * failed query.
     */
    private void find() {
        try {
            venueFunctionRoomsModel.executeQuery();
            setColumnSizes();
            setColumnCells();
        }
        catch(Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        // No rows: reset the model. Otherwise select the first row, because the null change event
        // cleared any selection.
        if (venueFunctionRoomsModel.getRowCount() < 1) {
            venueFunctionRoomsModel.clear();
            venueFunctionRoomsModel.clear();
            setColumnSizes();
            setColumnCells();
        }
        else {
            venueFunctionRoomsTable.addRowSelectionInterval(0, 0);
            venueFunctionRoomsTable.requestFocus();
        }
    }
    
    /**
     * Opens the details dialog in add mode; the new room reaches the table through
     * functionRoomAdded.
     */
    public void add() {
        FunctionRoomDetails functionRoomDetails = new FunctionRoomDetails(this);
        functionRoomDetails.add();
    }
    
    public void functionRoomAdded(Long functionRoomID, String functionRoomName) throws Exception {
        // The new row goes just below the first selected row, or at the top if nothing is
        // selected. Example: row 2 selected gives insertion at 3.
        int rowId = 0;
        if (venueFunctionRoomsTable.getSelectedRowCount() > 0) {
            rowId = venueFunctionRoomsTable.getSelectedRow();
            rowId++;
        }
        // addRow marks the row modified and fires a null event, so the selection is cleared and
        // the columns must be set up again.
        venueFunctionRoomsModel.addRow(rowId);
        setColumnSizes();
        setColumnCells();
        // The key is stored before the name, since setValueAt only records the row as modified and
        // fires a cell update.
        venueFunctionRoomsModel.setKeyValueAt(functionRoomID, rowId, 0);
        venueFunctionRoomsModel.setValueAt(functionRoomName, rowId, 0);
        // The selection was cleared by addRow, so this leaves only the new row selected.
        venueFunctionRoomsTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
    }

    public void functionRoomSaved(Integer rowId, Long functionRoomID, String functionRoomName) throws Exception {
        // Only the visible name changes; setValueAt adds the row to modifiedRows, and the stored
        // key is left as it is.
        venueFunctionRoomsModel.setValueAt(functionRoomName, rowId, 0);
    }

    public void save(long venueID) throws Exception {
        this.venueID = venueID;
        save();
    }

    /**
     * Writes the modified rows, then resets deletedRows, so modified() returns false once the
     * model has emptied modifiedRows.
     */
    private void save() throws Exception {
        try {
            venueFunctionRoomsModel.save();
        }
        catch (Exception e) {
            // Rethrown unchanged, so deletedRows keeps its value and unsaved marks stay when
            // saving fails.
            throw e;
        }
        setColumnSizes();
        setColumnCells();
        deletedRows = false;
    }
    
    /**
     * Needs at least one selected row; otherwise it throws, and the button handler shows the
     * message.
     */
    private void delete() throws Exception {
        int rowId = 0;
        if (venueFunctionRoomsTable.getSelectedRowCount() > 0) {
            rowId = venueFunctionRoomsTable.getSelectedRow();
        }
        else {
            throw new Exception("No Row Selected");
        }
        
        // First let's make sure that the user really want to delete the selected record(s)!
        int option = JOptionPane.showConfirmDialog(Params.frame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // OK_OPTION and YES_OPTION share the value 0, so answering Yes goes ahead and No or
        // closing the dialog returns.
        if (option != JOptionPane.OK_OPTION)
            return;

        // The indices are captured before the loop because each deletion changes the selection.
        // They are processed from the highest down so lower indices stay valid. Example: rows 1
        // and 3 selected, row 3 goes first, then row 1.
        int[] selectRows = venueFunctionRoomsTable.getSelectedRows();
        for (int i=venueFunctionRoomsTable.getSelectedRowCount()-1; i>=0; i--) {
            rowId = selectRows[i];

            // Delete row from the database
            try {
                // A failure stops the loop; rows already deleted in earlier passes stay deleted.
                venueFunctionRoomsModel.deleteRow(rowId);
            }
            catch(Exception e) {
                throw e;
            }
            
            // Then high-light the appropriate row
            if (venueFunctionRoomsModel.getRowCount() > 0) {
                venueFunctionRoomsTable.clearSelection();
                if (rowId == 0)
                    venueFunctionRoomsTable.addRowSelectionInterval(0, 0);
                else
                    venueFunctionRoomsTable.addRowSelectionInterval(rowId -1, rowId -1);
            }
        }
    }
    
    /**
     * True when any rows are marked modified or deletedRows is set; the header sort uses this to
     * avoid reloading over unsaved changes.
     */
    public boolean modified() {
        return venueFunctionRoomsModel.modified();
    }
    
    /**
     * getMethod finds only a public no-argument dialogClosed on the parent's class, and null
     * argument arrays count as empty. Lookup, access and target failures are printed to standard
     * error and not passed on.
     */
    public void dialogClosed() {
        try {
            Class [] parameterTypes = null;
            Object [] arguments = null;
            Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
            dialogClosedMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) { e.printStackTrace(); }
        catch (IllegalAccessException e) { e.printStackTrace(); }
        catch (InvocationTargetException e) { e.printStackTrace(); }
    }
    
    /**
     * rows and keys are parallel vectors of one-element vectors, so index i in both describes
     * table row i. modifiedRows holds indices of rows added or renamed since the last load or
     * save, and must be shifted whenever rows are inserted or removed.
     */
    class VenueFunctionRoomsModel extends AbstractTableModel {
        String         query;
        ResultSet      resultSet;
        String         columnNames[]   = {"Name"};
        Vector<Vector<Object>>         rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>>         keys = new Vector<Vector<Object>>();
        Vector<Integer>                modifiedRows = new Vector<Integer>();
        
        public VenueFunctionRoomsModel() {}
        
        /** 
         * Query the FunctionRoom table to fill the vector with the function room name and the table key 
         * hence the name 'query' 
         */
        public void executeQuery() throws Exception {
            // New vectors drop any unsaved marks, so loading always discards pending changes.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            query =  " select tblFunctionRoom.ID,"
                   + "\t     tblFunctionRoom.Name"
                   + " from   tblVenueFunctionRoom,"
                   + "\t     tblFunctionRoom"
                   + " where  tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"
                   + "    tblVenueFunctionRoom.VenueID = " + venueID;
            // sortDirection holds "asc" or "desc", which are appended directly as SQL keywords.
            if (sortColumn == 0)
                query += " order by tblFunctionRoom.Name " + sortDirection;
            // Query the database
            try {
                resultSet = Params.db_statement.executeQuery(query);
                while (resultSet.next()) {
                    long ID                 = resultSet.getLong(1);
                    String functionRoomName = resultSet.getString(2);
                    // A null name is kept as null; other names are trimmed of surrounding blanks.
                    if (functionRoomName != null)
                        functionRoomName = functionRoomName.trim();
					// Add a Vector (one row) to the vector...
					Vector<Object> newRow = new Vector<Object>();
					// ...and insert the function room name to that row vector
                    newRow.addElement(functionRoomName);
					// Add this row vector to the rows vector
          			rows.addElement(newRow);

                    // Add a Vector (one row) to the vector...
              		Vector<Object> newKey = new Vector<Object>();
    				// ...and insert the function room key to that row vector
                    newKey.addElement(new Long(ID));
					// Add this row vector to the keys vector
          			keys.addElement(newKey);
                }
                resultSet.close();
                // Tell listeners that the data has changed - this will call the table to redraw with the new data
                try {
                    // A null event makes JTable do a full refresh, which also rebuilds its
                    // columns.
                    fireTableChanged(null);
                }
                catch (Exception tce) {}
            }
            catch(SQLException ex) {
                // The SQLException is wrapped with its SQL state and vendor code into a plain
                // Exception whose message callers show in a dialog.
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                
            }
        }
        
        /** 
         * Remove all rows, keys and modification marks from the model.
         */
        public void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            // Tell listeners that the data has changed - this will call the table to redraw with the new data
            try {
                fireTableChanged(null);
            }
            catch (Exception tce) {}
        }
        
        /**
         * Add a blank row at the specified location in the table.
         */
        public void addRow(int rowId) {
            // Repair the modifiedRows vector to account for the addition of a row
            for (int i=0;  i<modifiedRows.size(); i++) {
                // Marks at or after the insertion point move down one row. Example: modifiedRows
                // {1,4} with an insert at 2 becomes {1,5}, and then 2 is added.
                int row = ((Integer) modifiedRows.elementAt(i)).intValue();
                if (row >= rowId)
                    modifiedRows.setElementAt((new Integer(row+1)), i);
            }
            // Add a Vector (one row) to the vector...
            Vector<Object> newRow = new Vector<Object>();
            // ... insert null as the function room name
            newRow.addElement(null);
            // Add this row vector to the rows vector
            rows.insertElementAt(newRow, rowId);
            // We have to add a null to the keys vector as keys are not displayed
            Vector<Object> newKey = new Vector<Object>();
            // ... insert null as the function room key
            newKey.addElement(null);
            // Add this row vector to the keys vector
            keys.insertElementAt(newKey, rowId);
            // Note that this row has been modified
            if (modifiedRows.indexOf(new Integer(rowId)) < 0)
              modifiedRows.addElement(new Integer(rowId));
            
            // Tell listeners that the data has changed - this will call the table to redraw with the new data
            try {
                fireTableChanged(null);
            }
            catch (Exception tce) {}
        }
        
        /**
         * Delete an existing row at the specified position in the table.
         */
        public void deleteRow(int rowId) throws Exception {
            // Database work runs only for rows whose key is linked to this venue. A new row with a
            // null key, or one not yet saved, is only removed from the vectors.
            try {
                // Only delete row from database if it existed since the table was populated
                if (checkDBRow(rowId)) {
                    long functionRoomID     = (Long)getKeyValueAt(rowId, 0);
                    String functionRoomName = (String)getValueAt(rowId, 0);
                    
                    // The check is by room ID alone, so a room used by any event blocks the delete
                    // and the row stays in the table.
                    boolean assigned = false;
                    query =  " select 0"
                           + " from   tblEventVenueFunctionRoom"
                           + " where  FunctionRoomID = " + functionRoomID;
                    ResultSet resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next())
                        assigned = true;
                    resultSet.close();
                    if (assigned)
                        throw new Exception("Function room '" + functionRoomName + "' has been assigned to one or more event");
                        
                    // The three deletes run as separate statements in this order: photos, the room
                    // itself, then this venue's link to it.
                    String delete =  " delete from tblFunctionRoomPhoto"
                                   + " where  FunctionRoomID = " + functionRoomID;
                    Params.db_statement.executeUpdate(delete);

                    delete =  " delete from tblFunctionRoom"
                            + " where  ID = " + functionRoomID;
                    Params.db_statement.executeUpdate(delete);
                    
                    delete =  " delete from tblVenueFunctionRoom"
                            + " where  VenueID = " + venueID + " and"
                            + "    FunctionRoomID = " + functionRoomID;
                    Params.db_statement.executeUpdate(delete);
                }
            }
            catch(SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            catch(Exception e) {
                throw e;
            }
            // Ensure that the modifiedRows vector is kept up to date
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0 )
              modifiedRows.remove(new Integer(rowId));
            // Marks above the deleted row move up one. Example: {1,5,2} with row 2 deleted loses 2
            // and becomes {1,4}.
            for (int i=0; i<modifiedRows.size(); i++) {
                int row = ((Integer) modifiedRows.elementAt(i)).intValue();
                if (row > rowId)
                    modifiedRows.setElementAt((new Integer(row-1)), i);
            }
            // Remove the row from the Vectors
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            // A narrow row-deleted event keeps the JTable's columns and renderers, unlike the null
            // events used elsewhere.
            fireTableRowsDeleted(rowId, rowId);
        }
        
        /**
         * Save all changes to the database. Only rows updated are saved
         */
        public void save() throws Exception {
            // Only rows not yet linked to this venue produce an insert; a renamed row that is
            // already linked creates no statement here.
            String saveStatement = "";
            for (int row=0; row<modifiedRows.size(); row++) {
	        	int rowId = ((Integer) modifiedRows.elementAt(row)).intValue();
                // Get the data for this row
                long functionRoomID  = (Long)getKeyValueAt(rowId, 0);
                try {
                    if (!checkDBRow(rowId)) { 
                        // This row does not exist in the database
                        saveStatement =  " insert into tblVenueFunctionRoom"
                                       + "   (VenueID,"
                                       + "    FunctionRoomID)"
                                       + " values ("
                                       + venueID + ","
                                       + functionRoomID + ")";
                        try {
                            Params.db_statement.executeUpdate(saveStatement);
                        }
                        catch(SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        }
                    }
                }
                catch(Exception e) {
                    throw e;
                }
            }
            // Reset modifiedRows vector
            modifiedRows = new Vector<Integer>();
        }
        
        /**
         * Query the database to determine if a row exists on the database or not.
         */
        private boolean checkDBRow(int rowId) throws Exception {
            // A null key means the row never reached the database, so false is returned without
            // running a query.
            boolean DBrecord = false;
            if (getKeyValueAt(rowId, 0) != null) { 
		        // This row has a function room key so let's get it
                long functionRoomID  = (Long)getKeyValueAt(rowId, 0);
                try {
		            String query = " select 0"
			                     + " from   tblVenueFunctionRoom"
				                 + " where  VenueID = " + venueID + " and"
				                 + "    FunctionRoomID = " + functionRoomID;
                    resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) { // This row exists in the database
                        DBrecord = true;
                    }
                    resultSet.close(); // Release the ResultSet
                }
                catch(SQLException ex) {
		            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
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
    
        /**
         * Falls back to an empty header text when a name slot is null.
         */
        public String getColumnName(int column) {
            if (columnNames[column] != null)
                return columnNames[column];
            return "";
        }
    
        public Class getColumnClass(int column) { 
            if (column == 0)
                return String.class;
            return Object.class;
        }
    
        /**
         * Nothing is edited in place; every change goes through the details dialog.
         */
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    
        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = (Vector<Object>)rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }
        
        /**
         * Reads from keys with the same indices as getValueAt uses on rows.
         */
        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = (Vector<Object>)keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }
  
        /**
         * Marks the row modified, without duplicates, and fires a single-cell update that leaves
         * the columns as they are.
         */
        public void setValueAt(Object value, int row, int column) {
            // Note that this row has been modified
            if (modifiedRows.indexOf(new Integer(row)) < 0)
                modifiedRows.addElement(new Integer(row));            
            Vector<Object> dataRow = (Vector<Object>)rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }
        
        /**
         * Keys are never displayed, so setting one neither marks the row nor notifies the table.
         */
        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = (Vector<Object>)keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }
        
        public boolean modified() {
            if (modifiedRows.isEmpty() && deletedRows == false)
                return false;
            else
                return true;
        }
        
    } // End of class VenueFunctionRoomsModel
    
} // End of class VenueFunctionRooms
