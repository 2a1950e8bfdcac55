/*
 * Shows the outdoor spaces linked to one venue in a single-column table, and lets the user link
 * more spaces or unlink selected ones. The outer panel handles the buttons, header-click sorting
 * and the pick dialog. The inner table model holds parallel vectors of names and IDs, plus the row
 * indices not yet saved, and reads and writes tblVenueOutdoorSpace through Params.db_statement.
 * Callers set the venue with find(long), and save(long) inserts the pending links, while deletions
 * reach the database at once. Sorting is refused while modified() reports unsaved additions or
 * deletions.
 */
package com.welrira.orchestrate;

import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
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

/**
 *   Form to display venue outdoor spaces details
 */
class VenueOutdoorSpaces extends JPanel {
    /**
     * The model is an inner class so it can read venueID, sortColumn and sortDirection and set
     * deletedRows on this panel.
     */
    private VenueOutdoorSpacesModel venueOutdoorSpacesModel = new VenueOutdoorSpacesModel();
    private JTable venueOutdoorSpacesTable = new JTable(venueOutdoorSpacesModel);
    private JScrollPane venueOutdoorSpacesTablePane = new JScrollPane(venueOutdoorSpacesTable);
    /**
     * Index of the model column used for ordering; executeQuery adds an order by clause only when
     * this is 0, the only column.
     */
    private int sortColumn = 0;
    /**
     * Appended verbatim to the SQL order by clause, so it must stay "asc" or "desc".
     */
    private String sortDirection = "asc";
    /**
     * Venue whose links are read, inserted and deleted; set by find(long) and save(long) before
     * the model builds any SQL from it.
     */
    private long venueID;
    /**
     * Set by the model when a stored link is deleted, so modified() stays true even with no
     * pending additions; reset by clear and save.
     */
    private boolean deletedRows = false;

    /** Creates new form VenueOutdoorSpaces */
    VenueOutdoorSpaces() {
        /* Setup table */
        resultsTable();

        /* Setup panel */
        setLayout(new BorderLayout(0,5));
        // Buttons sit above the table, with a 5 pixel vertical gap between them.
        add(setupControlPanel(), BorderLayout.NORTH);
        add(venueOutdoorSpacesTablePane, BorderLayout.CENTER);
    }

    /** Set up the control panel */
    private JPanel setupControlPanel() {
        // ADD Button
        JButton addButton = new JButton(Images.addIcon);
        addButton.setMaximumSize(new Dimension(22, 22));
        addButton.setPreferredSize(new Dimension(22, 22));
        addButton.setToolTipText("Add record");
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                add();
            }
        });

        // DELETE Button
        JButton deleteButton = new JButton(Images.deleteIcon);
        deleteButton.setMaximumSize(new Dimension(22, 22));
        deleteButton.setPreferredSize(new Dimension(22, 22));
        deleteButton.setToolTipText("Delete record");
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                try {
                    delete();
                }
                catch (Exception e) {
                    // Delete failures, including the "No Row Selected" thrown when nothing is
                    // selected, are shown as an error message instead of propagating.
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // Buttons Panel
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        controlPanel.add(addButton);
        controlPanel.add(deleteButton);

        return controlPanel;
    }

    /** Set up the resuts table */
    private void resultsTable() {
        // Small preferred sizes; the BorderLayout center lets the pane grow to fill the panel.
        venueOutdoorSpacesTable.setPreferredScrollableViewportSize(new Dimension(100, 20));

        venueOutdoorSpacesTablePane.setPreferredSize(new Dimension(110, 55));

        // A null change event makes JTable rebuild its columns from the model, dropping width and
        // renderer, so these two calls are repeated after every full refresh.
        setColumnSizes();
        setColumnCells();

        venueOutdoorSpacesTable.setShowHorizontalLines(false);

        // Column header listeners
        JTableHeader th = venueOutdoorSpacesTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // getColumnIndexAtX gives -1 for a click past the last column, and
                // convertColumnIndexToModel passes -1 through, which the test below rejects.
                TableColumnModel columnModel = venueOutdoorSpacesTable.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = venueOutdoorSpacesTable.convertColumnIndexToModel(viewColumn);
                // A re-sort reloads from the database and would discard unsaved additions, so
                // clicks are ignored while the model reports changes.
                if (e.getClickCount() == 1 && column != -1 && ! venueOutdoorSpacesModel.modified()) {
                    // Clicking the current sort column toggles asc and desc; any other column
                    // starts at asc.
                    if (column == sortColumn) {
                        if (sortDirection.equals("asc")) {
                            sortDirection = "desc";
                        }
                        else {
                            sortDirection = "asc";
                        }
                    }
                    else {
                        sortDirection = "asc";
                    }
                    sortColumn = column;
                    // Sorting is done by the database, so the rows are reloaded in the new order.
                    find();
                }
            }
        });
    }

    /** Set column sizes */
    private void setColumnSizes() {
        TableColumn column = null;

        // Column 0 is the only column; the width is a preference the table adjusts to fit the
        // viewport.
        column = venueOutdoorSpacesTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(200);
    }

    /** Set column cell renderer */
    private void setColumnCells() {        
        // Header alignment
        TableCellRenderer headerRenderer = venueOutdoorSpacesTable.getTableHeader().getDefaultRenderer();
        // The header renderer's class depends on the look and feel, so it is only adjusted when it
        // is a DefaultTableCellRenderer; it serves every header cell.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Outdoor Spaces");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }

        // Column cell alignment
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Outdoor space");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        // The renderer belongs to the TableColumn, so it is lost and must be set again whenever
        // the columns are recreated.
        venueOutdoorSpacesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
    }

    /** Scroll row into view */
    private void scrollRowToVisible(int row) {
        JViewport viewport = (JViewport)venueOutdoorSpacesTablePane.getViewport();

        // The cell rectangle in table coordinates; moving the view position to its corner brings
        // the row to the top of the viewport when there is room to scroll.
        Rectangle rect = venueOutdoorSpacesTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());

        Params.frame.repaint();
    }

    /** Initialise form values */
    public void init() {
    }

    /** Clear form values */
    public void clear() {
        // Empties the model and fires a full change, so the column settings below must be
        // reapplied.
        venueOutdoorSpacesModel.clear();
        setColumnSizes();
        setColumnCells();
        // Deleted links were already removed from the database, so only the flag needs resetting.
        deletedRows = false;
    }

    /** Find records for specified venue */
    public void find(long venueID) {
        // Stored first because executeQuery builds its SQL from this field.
        this.venueID = venueID;
        find();
    }

    /** Find and display all records for the current venue */
    private void find() {
        try {
            // The model replaces its vectors before running the query, so a failure leaves only
            // the rows read before the error.
            venueOutdoorSpacesModel.executeQuery();
            setColumnSizes();
            setColumnCells();
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        // An empty result resets the table; otherwise the first row is selected, because the full
        // refresh cleared any earlier selection.
        if (venueOutdoorSpacesModel.getRowCount() < 1) {
            venueOutdoorSpacesModel.clear();
            venueOutdoorSpacesModel.clear();
            setColumnSizes();
            setColumnCells();
        }
        else {
            venueOutdoorSpacesTable.addRowSelectionInterval(0, 0);
            venueOutdoorSpacesTable.requestFocus();
        }
    }

    /** Add a record to display */
    private void add() {
        // List of outdoor spaces
        Vector<Long> outdoorSpaceIDs = new Vector<Long>();
        // Parallel to outdoorSpaceIDs: index i of each vector describes the same space, which lets
        // a list selection index map back to an ID.
        Vector<String> outdoorSpaceNames = new Vector<String>();

        // Find all outdoor space details
        String query = " select ID," +
                       "        Name" +
                       " from" +
                       "        tblOutdoorSpace" +
                       " order by" +
                       "        Name";


        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                long outdoorSpaceID = resultSet.getLong(1);
                String outdoorSpaceName = resultSet.getString(2);
                // Null names are kept as null so both vectors stay the same length.
                if (outdoorSpaceName != null) {
                    outdoorSpaceName = outdoorSpaceName.trim();
                }
                outdoorSpaceIDs.addElement(new Long(outdoorSpaceID));
                outdoorSpaceNames.addElement(outdoorSpaceName);
            }
            resultSet.close();
        }
        catch (SQLException ex) {
            // On a database error the message carries the SQL state and vendor code, and no dialog
            // opens.
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Dialog
        final EscapeDialog dialog = new EscapeDialog(Params.frame, "Outdoor Spaces", true);

        // List of outdoor space details
        final JList outdoorSpaces = new JList(outdoorSpaceNames);
        JScrollPane outdoorSpacesPane = new JScrollPane(outdoorSpaces);
        JButton okay = new JButton("Ok"); 

        int height = (int)outdoorSpacesPane.getPreferredSize().getHeight();
        int width = (int)outdoorSpacesPane.getPreferredSize().getWidth();
        // Enforces a 100 by 100 minimum, e.g. a preferred 80 by 150 becomes 100 by 150.
        if (height < 100) {
            height = 100;
        }
        if (width < 100) {
            width = 100;
        }
        outdoorSpacesPane.setPreferredSize(new Dimension(width, height)); 

        okay.setMnemonic('O');
        okay.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Only closes the dialog; the picks are read from the list after setVisible
                // returns.
                dialog.dispose();
            }
        }); 


        JPanel dialogPanel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        dialogPanel.setLayout(layout);

        constraints.anchor = GridBagConstraints.NORTH;
        // setConstraints copies the constraints, so the same object can be changed and reused for
        // the button. With default grid positions both parts share one row, the button on the
        // right.
        layout.setConstraints(outdoorSpacesPane, constraints);
        dialogPanel.add(outdoorSpacesPane);

        // Offsets the Ok button 5 pixels down and 10 to the right of the list.
        constraints.insets = new Insets(5, 10, 0, 0);
        layout.setConstraints(okay, constraints);
        dialogPanel.add(okay);

        dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 10));

        dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER,0,0)); 
        dialog.getContentPane().add(dialogPanel);
        dialog.pack(); 

        // Center dialog
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();
        // An oversized dimension is clamped before centring, e.g. a 1200 pixel tall dialog on a
        // 1000 pixel screen is treated as 500 tall, giving y = 250; the dialog's real size is
        // unchanged.
        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height / 2;
        }
        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }
        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

        // Blocks here until the dialog closes, by any route; the list keeps whatever selection the
        // user left.
        dialog.setVisible(true);


        if (outdoorSpaces.getSelectedIndices().length == 0) {
            return;
        }
        // getSelectedIndices returns indices in ascending order, so picks are handled in list
        // order.
        for (int i=0; i<outdoorSpaces.getSelectedIndices().length; i++) {
            int row = outdoorSpaces.getSelectedIndices()[i];

            Long outdoorSpaceID = (Long)outdoorSpaceIDs.elementAt(row);
            String outdoorSpaceName = (String)outdoorSpaceNames.elementAt(row);

            // Check item not already on display
            if (venueOutdoorSpacesModel.getKeys().indexOf(outdoorSpaceID) < 0) {
                // The first pick goes below the lowest selected row, or at the top if none is
                // selected. addRow's full refresh clears the selection and the new row is then
                // selected, so later picks follow it, e.g. row 2 selected with picks A and B puts
                // A at 3 and B at 4.
                int rowId = 0;
                if (venueOutdoorSpacesTable.getSelectedRowCount() > 0) {
                    rowId = venueOutdoorSpacesTable.getSelectedRow();
                    rowId++;
                }

                // addRow inserts a null name and key and marks the index pending; the key must be
                // set before save, which unboxes it.
                venueOutdoorSpacesModel.addRow(rowId);
                venueOutdoorSpacesModel.setKeyValueAt(outdoorSpaceID, rowId);
                venueOutdoorSpacesModel.setValueAt(outdoorSpaceName, rowId, 0);

                setColumnSizes();
                setColumnCells();
                venueOutdoorSpacesTable.addRowSelectionInterval(rowId, rowId);
                scrollRowToVisible(rowId);
            }
        }

     }

    /** Save records for specified venue */
    public void save(long venueID) throws Exception {
        // Stored first because the insert statements are built from this field.
        this.venueID = venueID;
        save();
    }

    /** Save all records displayed for the current venue */
    private void save() throws Exception {
        // The error goes to the caller; columns and the deletion flag are reset only after a
        // successful save.
        try {
            venueOutdoorSpacesModel.save();
        }
        catch (Exception e) {
            throw e;
        }

        setColumnSizes();
        setColumnCells();
        deletedRows = false;
    }

    /** Delete selected row record(s) */
    private void delete() throws Exception {
        int rowId = 0;
        if (venueOutdoorSpacesTable.getSelectedRowCount() > 0) {
            // getSelectedRow returns the lowest selected index; it is replaced inside the loop
            // below.
            rowId = venueOutdoorSpacesTable.getSelectedRow();
            int option = JOptionPane.showConfirmDialog(Params.frame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option != JOptionPane.YES_OPTION) {
                return;
            }

            // Indices are captured before the loop because each deletion changes the selection.
            int[] selectRows = venueOutdoorSpacesTable.getSelectedRows();
            // Deletes from the highest index down, so removing a row never shifts rows still to
            // delete, e.g. selected {1, 3} deletes 3 and then 1.
            for (int i=venueOutdoorSpacesTable.getSelectedRowCount()-1; i>=0; i--) {
                rowId = selectRows[i];
                try {
                    // Removes the database link at once when it is stored, then the row in memory.
                    venueOutdoorSpacesModel.deleteRow(rowId);
                }
                catch (Exception e) {
                    throw e;
                }
                // After each removal the row above, or row 0, becomes the only selection, so
                // something stays selected while rows remain.
                if (venueOutdoorSpacesModel.getRowCount() > 0) {
                    venueOutdoorSpacesTable.clearSelection();
                    if (rowId == 0) {
                        venueOutdoorSpacesTable.addRowSelectionInterval(0, 0);
                    }
                    else {
                        venueOutdoorSpacesTable.addRowSelectionInterval(rowId-1, rowId-1);
                    }
                }
            }

        }
        else {
            throw new Exception("No Row Selected");
        }
    }

    /** Check if details modified */
    public boolean modified() {
        // True when there are pending additions or deletions since the last clear or save.
        return (venueOutdoorSpacesModel.modified());
    }

    /** Outdoor spaces assigned to current venue */
    class VenueOutdoorSpacesModel extends AbstractTableModel {
        String query;
        /**
         * Shared by executeQuery and checkDBRow, which each close it before returning normally.
         */
        ResultSet resultSet;
        String[] columnNames = {"Outdoor Spaces"};

        /**
         * One inner vector per row holding its column values; only index 0, the name, is used.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();

        /**
         * Parallel to rows, holding the outdoor space ID of each row; null for a new row until
         * setKeyValueAt runs.
         */
        Vector<Long> keys = new Vector<Long>();

        /**
         * Indices of rows added since the last load or save; they must be shifted on every insert
         * and delete to keep pointing at the same rows.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();


        /** Creates new VenueOutdoorSpacesModel */
        public VenueOutdoorSpacesModel() {
        }

        /** Executes query for the table */
        public void executeQuery() throws Exception {
            // Fresh vectors before the query mean a reload drops any unsaved additions.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Long>();
            modifiedRows = new Vector<Integer>();

            // Joins each link for the venue to its outdoor space to get ID and name; the venue ID
            // and sort direction are concatenated into the SQL.
            query = " select tblOutdoorSpace.ID," +
                    "        tblOutdoorSpace.Name" +
                    " from" +
                    "        tblVenueOutdoorSpace," +
                    "        tblOutdoorSpace" +
                    " where" +
                    "        tblOutdoorSpace.ID = tblVenueOutdoorSpace.OutdoorSpaceID and" +
                    "        tblVenueOutdoorSpace.VenueID = " + venueID;

            if (sortColumn == 0) {
                query = query + " order by tblOutdoorSpace.Name " + sortDirection;
            }

            try {
                resultSet = Params.db_statement.executeQuery(query);
                while (resultSet.next()) {
                   long outdoorSpaceID = resultSet.getLong(1);
                   String outdoorSpaceName = resultSet.getString(2);
                   if (outdoorSpaceName != null) {
                       outdoorSpaceName = outdoorSpaceName.trim();
                   }

                   Vector<Object> newRow = new Vector<Object>();
                   newRow.addElement(outdoorSpaceName);
                   rows.addElement(newRow);

                   keys.addElement(new Long(outdoorSpaceID));
                }
                resultSet.close();

                try {
                    // A null event tells listeners the whole table changed; listener exceptions
                    // are ignored.
                    fireTableChanged(null);
                }
                catch (Exception tce) {
                }
            }
            catch (SQLException ex) {
                // Wraps the SQLException in a plain Exception carrying its SQL state and vendor
                // code.
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }

        /** Clear all rows in table */
        public void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Long>();
            modifiedRows = new Vector<Integer>();

            try {
                fireTableChanged(null);
            }
            catch (Exception tce) {
            }
        }

        /** Add a row to the table */
        public void addRow(int rowId) {
            // Update modifiedRows array
            for (int i=0; i<modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i).intValue();
                if (row >= rowId) {
                    modifiedRows.setElementAt(new Integer(row + 1), i);
                }
            }

            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);

            // A null key makes checkDBRow report the row as not stored.
            keys.insertElementAt(null, rowId);

            if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
                modifiedRows.addElement(new Integer(rowId));
            }

            try {
                fireTableChanged(null);
            }
            catch (Exception tce) {
            }
        }

        /** Delete a row from the table */
        public void deleteRow(int rowId) throws Exception {
            // Update database
            try {
                // Only rows whose link is already stored run the delete; unsaved rows are dropped
                // from memory alone.
                if (checkDBRow(rowId)) {
                    long outdoorSpaceID = getKeyValueAt(rowId);

                    String delete = " delete from" +
                                    "        tblVenueOutdoorSpace" +
                                    " where" +
                                    "        VenueID = " + venueID + " and" +
                                    "        OutdoorSpaceID = " + outdoorSpaceID;

                    Params.db_statement.executeUpdate(delete);
                    // Sets the outer panel's flag so modified() reports the change.
                    deletedRows = true;
                }
            }
            catch (SQLException ex) {
                throw new Exception(ex.getMessage() +  " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            catch (Exception e) {
                throw e;
            }

            if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
                // Passing an Integer object selects Vector.remove(Object), which removes that
                // value, not the element at that position.
                modifiedRows.remove(new Integer(rowId));
            }

            // Update modifiedRows array
            for (int i=0; i<modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i).intValue();
                if (row > rowId) {
                    modifiedRows.setElementAt(new Integer(row - 1), i);
                }
            }

            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            
            // Removal is signalled for one row only, so the column settings survive.
            fireTableRowsDeleted(rowId, rowId);
        }

        /** Save modified rows to database */
        public void save() throws Exception {
            // Update database
            String saveStatement = "";

            for (int row=0; row<modifiedRows.size(); row++) {
                int rowId = modifiedRows.elementAt(row).intValue();

                // Unboxing would throw NullPointerException for a row whose key was never set.
                long outdoorSpaceID = getKeyValueAt(rowId);

                // Add new record if not already in the database
                try {
                    // An existing link is skipped, so rows already stored are not inserted twice.
                    if (checkDBRow(rowId)) {
                    }
                    else {
                        saveStatement= " insert into tblVenueOutdoorSpace (VenueID, " +
                                       "   OutdoorSpaceID) values (" + 
                                       venueID + "," +
                                       outdoorSpaceID + ")";

                        try {
                             Params.db_statement.executeUpdate(saveStatement);
                        }
                        catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        }
                    }
                }
                catch (Exception e) {
                    throw e;
                }
            }

            // Cleared only after every insert succeeds; after a failure all indices stay pending,
            // and a later save skips the rows already inserted through the check above.
            modifiedRows = new Vector<Integer>();
        }

        /** Checks whether a row already exists in the database */
        private boolean checkDBRow(int rowId) throws Exception {
            boolean DBrecord = false;

            // Rows without a key count as not stored, so no query runs.
            if (getKeyValueAt(rowId) != null) {
                long outdoorSpaceID = getKeyValueAt(rowId);

                try {
                    // Existence check: any returned row means the venue and outdoor space are
                    // already linked.
                    String query = " select 0" +
                                   " from" +
                                   "        tblVenueOutdoorSpace" +
                                   " where" +
                                   "        VenueID = " + venueID + " and" +
                                   "        OutdoorSpaceID = " + outdoorSpaceID;

                    resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        DBrecord = true;
                    }
                    resultSet.close();
                }
                catch (SQLException ex) {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
            }

            return DBrecord;
        }



        /** Gets number of columns in table */
        public int getColumnCount() {
            return columnNames.length;
        }

        /** Gets number of rows in table */
        public int getRowCount() {
            return rows.size();
        }

        /** Gets column name */
        public String getColumnName(int column) { 
            // Null names show as an empty header instead of null.
            if (columnNames[column] != null) {
                return columnNames[column];
            }
            else {
                return "";
            }
        }

        /** Get column class */
        public Class getColumnClass(int column) {
            if (column == 0) {
                // Declaring String makes JTable use its String handling for column 0.
                return String.class;
            }
            else {
                return Object.class;
            }
        }

        /** Determines if a cell is editable */
        public boolean isCellEditable(int row, int column) {
            // Read-only; names change only by adding spaces through the dialog.
            return false;
        }

        /** Gets value at grid */
        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        /** Gets key value at row */
        public Long getKeyValueAt(int aRow) {
            return keys.elementAt(aRow);
        }

        /** Sets value at row/column */
        public void setValueAt(Object value, int row, int column) {
            // Any edit marks the row pending, and indexOf keeps an index from being listed twice.
            if (modifiedRows.indexOf(new Integer(row)) < 0) {
                modifiedRows.addElement(new Integer(row));
            }

            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            
            fireTableCellUpdated(row, column);
        }

        /** Sets key value at grid */
        public void setKeyValueAt(Long value, int row) {
            // Fires no event and marks nothing pending, since the key is not displayed; addRow has
            // already marked the row.
            keys.setElementAt(value, row);
        }

        /** Checks if any rows in table have been modified */
        public boolean modified() {
            if (modifiedRows.isEmpty() && ! deletedRows) {
                return false;
            }
            else {
                return true;
            }
        }
        
        /** Get keys vector */
        public Vector<Long> getKeys() {
            // Returns the live vector; add only uses it for lookups.
            return keys;
        }
    }
}
