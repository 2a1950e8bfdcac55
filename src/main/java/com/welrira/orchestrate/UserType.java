/*
 * Shows the rows of tblUserType as a one-column editable Swing table, fifty rows at a time, and
 * writes name edits, new rows and deletions back through the shared JDBC statement in Params. The
 * inner table model holds parallel vectors of names and primary keys, plus a list of row indexes
 * with unsaved edits. The outer panel's find, add, save and delete methods pass user actions to
 * the model and then reapply column widths, renderers and editors. Paging reruns the full ordered
 * query each time and skips the rows already passed. A header click flips the sort direction and
 * runs a fresh find.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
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
 * Panel that owns the table, its scroll pane and the paging controls. navigateLabel, sortColumn
 * and sortDirection are read or written by the inner model as well as by the panel.
 */
class UserType extends JPanel {

    /**
     * The model is created before the table and scroll pane because the next two initialisers use
     * it.
     */
    private UserTypeModel userTypeModel = new UserTypeModel();
    private JTable userTypeTable = new JTable(userTypeModel);
    private JScrollPane userTypeTableScrollPane = new JScrollPane(userTypeTable);
    /**
     * Created in setupNavigationPanel, so they stay null until the constructor has run that
     * method.
     */
    private JButton navigateBack,
            navigateForward;
    /**
     * The inner model rewrites this label's text after every page load; find and clear show or
     * hide it.
     */
    private JLabel navigateLabel = new JLabel();
    /**
     * Model column index used for ordering; only column 0 exists, and executeQuery adds an
     * order-by clause only for 0.
     */
    private int sortColumn = 0;
    /**
     * Appended as-is to the SQL order-by clause, so it must stay "asc" or "desc"; the header click
     * handler only ever sets those two values.
     */
    private String sortDirection = "asc";

    /**
     * Table model backed by two vectors kept index-aligned: rows holds a one-element vector with
     * the name, and keys holds a one-element vector with the Long ID, or null for a row that has
     * not been inserted yet. Every insert and removal must touch both vectors at the same index.
     */
    class UserTypeModel extends AbstractTableModel {

        String query,
                countQuery;
        /**
         * Shared by the query, count and existence-check methods, so each one must close it before
         * the next one reuses the field.
         */
        ResultSet resultSet;
        String[] columnNames = {"Name"};
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        /**
         * Model row indexes whose names need saving; addRow and deleteRow shift these values so
         * they keep pointing at the same rows.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();
        boolean endOfRecords = false;
        /**
         * Paging counters: firstRecordSetRow is the 1-based number of the first shown record,
         * lastRecordSetRow is the number of the last record loaded, numCurrentSetRows is the size
         * of the shown page, and numRecordSetRows is the page size of 50.
         */
        int firstRecordSetRow = 1,
                lastRecordSetRow = 0,
                numRecords = 0,
                numCurrentSetRows = 0,
                numRecordSetRows = 50;

        public UserTypeModel() {
        }

        /**
         * Rebuilds both SQL strings from the current sort settings, refreshes the total count,
         * resets the paging counters to the start and loads the first page. For example, with
         * sortDirection "desc" the query ends with "order by Name desc".
         */
        public void executeQuery() throws Exception {

            String whereClause = null;

            query = " select ID, " +
                    "       Name " +
                    "from   tblUserType";
            countQuery = " select count(*) " +
                    "from   tblUserType";

            if (sortColumn == 0) {
                query = query + " order by Name " + sortDirection;
            }

            // A failed count is only reported in a dialog, so the first page still loads, but the
            // label may show a stale total.
            try {
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }

            // The reset must come before nextRecordSet: lastRecordSetRow 0 means no rows are
            // skipped, and a cleared endOfRecords lets the load proceed.
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;
            try {
                nextRecordSet();
            } catch (Exception e) {
                throw e;
            }

        }

        /**
         * Runs the count query and stores the total in numRecords; the total is used only for the
         * "[of N]" part of the navigation label. SQLExceptions are rewrapped into an Exception
         * whose message adds the SQL state and vendor error code, the same format used throughout
         * the model.
         */
        public void getNumRecords() throws Exception {

            try {
                resultSet = Params.db_statement.executeQuery(countQuery);
                if (resultSet.next()) {
                    numRecords = resultSet.getInt(1);
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
                        "Database error code:" + ex.getErrorCode());
            }

        }

        /**
         * Loads the page after the current one. It reruns the whole query and advances the cursor
         * past the lastRecordSetRow records already seen. Example: after the first page,
         * lastRecordSetRow is 50, the loop calls next 50 times and leaves firstRecordSetRow at 51,
         * and loadRecordSet then reads records 51 to 100.
         */
        public void nextRecordSet() throws Exception {

            // if at end of data return
            if (endOfRecords) {
                return;
            }

            // save any modifications to current record set
            if (!Params.navigation.saveModifications()) {
                return;
            }

            // clear rows vector before loading new data
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            // clear modifiedRows vector before loading new data
            modifiedRows = new Vector<Integer>();

            // execute query
            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
                        "Database error code:" + ex.getErrorCode());
            }

            // skip to next record set
            if (lastRecordSetRow > 0) {
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }

            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }

            // The cursor may still be open after loadRecordSet's look-ahead read, so it is closed
            // here.
            resultSet.close();

        }

        /**
         * Loads the page before the current one. The last record of the previous page is
         * lastRecordSetRow minus the current page size minus one full page. Example with 120
         * records on the third page (records 101 to 120, 20 shown): 120 - (20 + 50) = 50, so 50
         * rows are skipped, firstRecordSetRow becomes 51, lastRecordSetRow becomes 50, and loading
         * brings it back up to 100.
         */
        public void previousRecordSet() throws Exception {

            // if at start of data return
            if (firstRecordSetRow == 1) {
                return;
            }

            // save any modifications to current record set
            if (!Params.navigation.saveModifications()) {
                return;
            }

            // clear rows vector before loading new data
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            // clear modifiedRows vector before loading new data
            modifiedRows = new Vector<Integer>();

            // execute query
            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
                        "Database error code:" + ex.getErrorCode());
            }

            // skip to previous record set
            if (firstRecordSetRow > 1) {
                // Moving back always leaves records after the page, so the end flag is cleared
                // before reloading.
                endOfRecords = false;
                firstRecordSetRow = 1;
                // When the result is 0, as when stepping back from records 51 to 100, no rows are
                // skipped and firstRecordSetRow stays 1, which disables the back button.
                while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
            }

            try {
                loadRecordSet();
            } catch (Exception e) {
                throw e;
            }

            resultSet.close();

        }

        /**
         * Reads up to numRecordSetRows rows from the open cursor, appends a trimmed name and a
         * Long key for each, and advances lastRecordSetRow once per row. It then fires a full
         * table change and rewrites the navigation label.
         */
        private void loadRecordSet() throws Exception {

            // load new set of table rows
            numCurrentSetRows = 0;
            for (int row = 0; row < numRecordSetRows; row++) {
                // Running out before the page is full marks the end, so the look-ahead below is
                // skipped.
                if (!resultSet.next()) {
                    endOfRecords = true;
                    break;
                }
                long ID = resultSet.getLong(1);
                String name = resultSet.getString(2);
                if (name != null) {
                    name = name.trim();
                }

                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(name);
                rows.addElement(newRow);
                Vector<Object> newKey = new Vector<Object>();
                newKey.addElement(new Long(ID));
                keys.addElement(newKey);

                numCurrentSetRows++;
                lastRecordSetRow++;
            }
            // A full page reads one row ahead to learn whether more records follow. The read row
            // is never used, and nothing is lost because the next page reruns the query from the
            // start. Example: with exactly 50 records, this call returns false and the forward
            // button is disabled.
            if (!endOfRecords && !resultSet.next()) {
                endOfRecords = true;
            }

            // notify listeners that the table data has changed
            try {
                // JTable treats a null event as a structure change. That rebuilds its columns and
                // drops the selection, so callers reapply column sizes, renderers and editors, and
                // reselect a row, after each reload.
                fireTableChanged(null);
            } catch (Exception tce) {
            };

            // update navigation label
            navigateLabel.setText("Records " + getFirstRecordSetRow() +
                    " to " + getLastRecordSetRow() +
                    " [of " + getNumRecordSetRows() + "]");

        }

        /**
         * Empties the table without touching the paging counters or the label; the panel hides the
         * navigation controls itself.
         */
        public void clear() {

            // clear rows vector
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            // clear modifiedRows vector
            modifiedRows = new Vector<Integer>();

            // notify listeners that the table data has changed
            try {
                fireTableChanged(null);
            } catch (Exception tce) {
            };

        }

        /**
         * Inserts an empty, unsaved row at rowId and marks it modified so that save will insert
         * it. Example: modifiedRows [2, 5] with an insert at 3 becomes [2, 6, 3], because index 5
         * moves down one place and 2 stays put.
         */
        public void addRow(int rowId) {

            // scan modifiedRows, if value >= rowId
            // add 1 to value
            // as new row inserted, indexes will increase by 1
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = (modifiedRows.elementAt(i)).intValue();
                if (row >= rowId) {
                    modifiedRows.setElementAt(new Integer(row + 1), i);
                }
            }

            // add a row to our data vector
            Vector<Object> newRow = new Vector<Object>();
            // Both the name and the key start as null. The null key is what makes checkDBRow
            // report the row as new, and the null name makes save reject it until a name is typed.
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);

            // add to modifiedRows, if data is modified for row
            if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
                modifiedRows.addElement(new Integer(rowId));
            }

            // notify listeners that the table data has changed
            try {
                fireTableChanged(null);
            } catch (Exception tce) {
            };

        }

        /**
         * Removes the row at rowId from the table, and also deletes it from tblUserType if it
         * exists there. Deletion is refused with a message when tblUser or tblMenuAccess still
         * reference the ID. A row that was never saved is only removed from the vectors. Any
         * exception leaves the row and modifiedRows unchanged.
         */
        public void deleteRow(int rowId) throws Exception {

            try {

                // if row exists on db
                if (checkDBRow(rowId)) {

                    // get primary key value and name
                    long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
                    String name = (String) getValueAt(rowId, 0);
                    if (name != null) {
                        name = name.trim();
                    }

                    // check if user type is assigned to a user
                    boolean assigned = false;
                    // The ID comes from a Long key, so the concatenated SQL contains only digits.
                    String query = " select 0 " +
                            "from   tblUser " +
                            "where  UserTypeID = " + ID;
                    try {
                        ResultSet resultSet = Params.db_statement.executeQuery(query);
                        if (resultSet.next()) {
                            assigned = true;
                        }
                        resultSet.close();
                    } catch (SQLException ex) {
                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
                                "Database error code:" + ex.getErrorCode());
                    }

                    if (assigned) {
                        throw new Exception("User type '" + name + "' has been assigned to one or more users");
                    }

                    // check if user type has been assigned menu access rules
                    query = " select 0 " +
                            "from\t tblMenuAccess " +
                            "where  UserType = " + ID;
                    try {
                        ResultSet resultSet = Params.db_statement.executeQuery(query);
                        if (resultSet.next()) {
                            assigned = true;
                        }
                        resultSet.close();
                    } catch (SQLException ex) {
                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
                                "Database error code:" + ex.getErrorCode());
                    }

                    if (assigned) {
                        throw new Exception("User type '" + name + "' " +
                                "has been assigned one or more menu access rules");
                    }

                    // delete row
                    String delete = " delete from tblUserType " +
                            "where  ID = " + ID;
                    try {
                        Params.db_statement.executeUpdate(delete);
                        // The paging counters shrink only after a successful database delete;
                        // removing an unsaved row does not change them, because it was never
                        // counted.
                        lastRecordSetRow--;
                        numCurrentSetRows--;
                    } catch (SQLException ex) {
                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
                                "Database error code:" + ex.getErrorCode());
                    }

                }

            } catch (Exception e) {
                throw e;
            }

            // take row out of modifedRows, if data is unsaved for row
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
                // The Integer is boxed on purpose so that Vector.remove(Object) removes that
                // value; remove(int) would remove by position instead.
                modifiedRows.remove(new Integer(rowId));
            }

            // scan modifiedRows, if value > rowId
            // subtract 1 from value
            // as row will be deleted, indexes will decrease by 1
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = (modifiedRows.elementAt(i)).intValue();
                if (row > rowId) {
                    modifiedRows.setElementAt(new Integer(row - 1), i);
                }
            }

            // remove row from our data model
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);

            // notify listeners that the row has been deleted
            fireTableRowsDeleted(rowId, rowId);

        }

        /**
         * Writes every row listed in modifiedRows: an update by ID for rows found in the table, or
         * an insert with a newly generated ID otherwise. modifiedRows is cleared only after all
         * rows succeed, so after an exception every row stays marked and a retry writes them all
         * again.
         */
        public void save() throws Exception {

            String saveStatement = new String();

            // insert or update modified rows on database
            for (int row = 0; row < modifiedRows.size(); row++) {

                int rowId = (modifiedRows.elementAt(row)).intValue();

                // validate name exists
                if (getValueAt(rowId, 0) == null ||
                        ((String) getValueAt(rowId, 0)).equals("")) {
                    // An unnamed row stops the whole save. Rows written earlier in this loop stay
                    // in the database but remain marked modified.
                    throw new Exception("Enter a name");
                }

                // format name for database
                String name = (String) getValueAt(rowId, 0);
                if (name != null) {
                    name = name.trim();
                }

                long ID = 0;

                try {

                    // if row exists on db update it; else insert new row
                    if (checkDBRow(rowId)) {
                        // get primary key value for row
                        ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
                        saveStatement = " update tblUserType " +
                                "set    Name = ? " +
                                "where\t ID = ?";
                        try {
                            PreparedStatement updateStatement = Params.db_statement.getConnection().prepareStatement(saveStatement);
                            try {
                                updateStatement.setString(1, name);
                                updateStatement.setLong(2, ID);
                                updateStatement.executeUpdate();
                            } finally {
                                updateStatement.close();
                            }
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
                                    "Database error code:" + ex.getErrorCode());
                        }
                    } else {
                        // generate primary key value for row
                        try {
                            // The generated key is stored in the model before the insert, so later
                            // deletes or saves of this row are keyed on this ID.
                            ID = IDGenerator.getID("tblUserType", "ID");
                            setKeyValueAt(new Long(ID), rowId, 0);
                        } catch (Exception e) {
                            throw e;
                        }
                        saveStatement = " insert into tblUserType " +
                                "  (ID, " +
                                "   Name) " +
                                "values (?,?)";
                        try {
                            PreparedStatement insertStatement = Params.db_statement.getConnection().prepareStatement(saveStatement);
                            try {
                                insertStatement.setLong(1, ID);
                                insertStatement.setString(2, name);
                                insertStatement.executeUpdate();
                            } finally {
                                insertStatement.close();
                            }
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
                                    "Database error code:" + ex.getErrorCode());
                        }
                    }

                } catch (Exception e) {
                    throw e;
                }

            }

            // clear modifiedRows
            modifiedRows = new Vector<Integer>();

        }

        /**
         * Returns true only when the row has a key and a matching ID exists in tblUserType. A null
         * key, meaning a row added locally, returns false without a query.
         */
        private boolean checkDBRow(int rowId) throws Exception {

            // check if row exists on db
            boolean DBrecord = false;
            if (getKeyValueAt(rowId, 0) != null) {
                long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();

                try {
                    String query = " select 0 " +
                            "from   tblUserType " +
                            "where  ID = " + ID;
                    resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        DBrecord = true;
                    }
                    resultSet.close();
                } catch (SQLException ex) {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
                            "Database error code:" + ex.getErrorCode());
                }

            }

            return DBrecord;

        }

        public int getFirstRecordSetRow() {
            return firstRecordSetRow;
        }

        public int getLastRecordSetRow() {
            return lastRecordSetRow;
        }

        public int getNumCurrentSetRows() {
            return numCurrentSetRows;
        }

        /**
         * Returns the total from the count query, not the page size held in numRecordSetRows.
         */
        public int getNumRecordSetRows() {
            return numRecords;
        }

        public boolean getEndOfRecords() {
            return endOfRecords;
        }

        // table interface implementation

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return rows.size();
        }

        public String getColumnName(int column) {
            if (columnNames[column] != null) {
                return columnNames[column];
            } else {
                return "";
            }
        }

        /**
         * Column 0 reports String so the table uses string handling for names; any other index
         * would fall back to Object.
         */
        public Class getColumnClass(int column) {
            if (column == 0) {
                return String.class;
            }
            return Object.class;
        }

        /**
         * Every cell is editable; each edit is tracked through setValueAt.
         */
        public boolean isCellEditable(int row, int column) {
            return true;
        }

        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        /**
         * Records the row as modified before storing the value, so typing into an existing row
         * turns it into an update on the next save. indexOf keeps each index listed at most once.
         */
        public void setValueAt(Object value, int row, int column) {

            // if row's data modified, then add to modifiedRows
            if (modifiedRows.indexOf(new Integer(row)) < 0) {
                modifiedRows.addElement(new Integer(row));
            }

            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);

            // notify listeners that cell from 
            // row for single column has changed
            fireTableCellUpdated(row, column);

        }

        /**
         * Changes only the key vector. It does not mark the row modified or notify listeners,
         * because keys are not shown in the table.
         */
        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        /**
         * True while any row holds unsaved changes.
         */
        public boolean modified() {
            if (modifiedRows.isEmpty()) {
                return false;
            }
            return true;
        }
    }

    /**
     * Builds the table first, then the navigation controls, and stacks them vertically with a
     * 30-pixel gap above the table and a 5-pixel gap between the table and the controls. No data
     * is loaded until init or find runs.
     */
    UserType() {

        // assemble results panel
        resultsTable();

        // setup navigation panel; returns panel with reference to
        // navigation label and buttons
        JPanel navigationPanel = setupNavigationPanel();

        // setup panel layout
        Box workBox = Box.createVerticalBox();
        Box detailBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();

        // add record set panel to layout panel
        detailBox.add(userTypeTableScrollPane);

        // add navigation panel to layout panel
        navigationBox.add(navigationPanel);

        // add layout panels to work box
        workBox.add(Box.createVerticalStrut(30));
        workBox.add(detailBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);

        // add work box to panel
        add(workBox);

    }

    /**
     * Sets the viewport to 250 by 370 pixels, applies column settings and installs a header click
     * listener for sorting. With the single column, every click flips between ascending and
     * descending.
     */
    private void resultsTable() {

        // set table preferred scrollable view port size
        userTypeTable.setPreferredScrollableViewportSize(new Dimension(250, 370));

        // set column header cell renders
        setColumnSizes();
        setColumnCells();

        // set table properties
        userTypeTable.setShowHorizontalLines(false);

        // set column header listener
        JTableHeader th = userTypeTable.getTableHeader();
        th.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = userTypeTable.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                // Converting from view to model index keeps sorting correct if columns are
                // reordered; a click outside any column gives -1 and is ignored.
                int column = userTypeTable.convertColumnIndexToModel(viewColumn);
                if (e.getClickCount() == 1 && column != -1) {

                    // set sort direction if previous sort column
                    if (column == sortColumn) {
                        if (sortDirection.equals("asc")) {
                            sortDirection = "desc";
                        } else {
                            sortDirection = "asc";
                        }
                    } else {
                        sortDirection = "asc";
                    }

                    // set sort column
                    sortColumn = column;

                    // execute find with new order by statement
                    find();
                }
            }
        });

    }

    /**
     * Builds a two-cell grid with the record label on the left and the back and forward buttons on
     * the right. Both buttons start disabled, and find enables them.
     */
    private JPanel setupNavigationPanel() {

        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);
        navigateLabel.setFont((navigateLabel.getFont()).deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);
        navigateBack.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // On success the wait cursor is reset on the next line. If the load throws,
                    // the catch only shows the message, so the wait cursor stays on the button.
                    userTypeModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    // Reapplied because the model's full table change rebuilt the table columns.
                    setColumnSizes();
                    setColumnCells();
                    // Assumes the new page has at least one row. Paging back always reloads a full
                    // earlier page.
                    userTypeTable.addRowSelectionInterval(0, 0);
                    userTypeTable.requestFocus();
                    // check navigation back button
                    if (userTypeModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    // check navigation forward button
                    if (userTypeModel.getEndOfRecords() == true) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }

        });
        navigateForward.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Returns without loading when endOfRecords is already set, but the button is
                    // disabled in that state anyway.
                    userTypeModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    userTypeTable.addRowSelectionInterval(0, 0);
                    userTypeTable.requestFocus();
                    // check navigation back button
                    if (userTypeModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    // check navigation forward button
                    if (userTypeModel.getEndOfRecords() == true) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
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
        JPanel navPanel = new JPanel();
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);
        return navPanel;

    }

    /**
     * Sets the Name column's preferred width to 250. It must run again after any full table
     * change, because JTable then creates new column objects.
     */
    private void setColumnSizes() {

        TableColumn column = null;

        // set column preferred width
        column = userTypeTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(250);

    }

    /**
     * Centres the shared header renderer and gives it a tooltip. It then installs a new
     * left-aligned body renderer and a text field editor that starts on a single click. Like
     * setColumnSizes, this must run again after each full table change.
     */
    private void setColumnCells() {

        // set column header cell renderer
        TableCellRenderer headerRenderer;
        headerRenderer = userTypeTable.getTableHeader().getDefaultRenderer();
        // The check skips the header setup when the look and feel supplies a renderer of another
        // type.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("User Types");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }

        // set column body cell renders and editors

        // column 0 - Name
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("User type name");
        renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);
        userTypeTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        TextField userType = new TextField();
        userType.setFont((userType.getFont()).deriveFont(11f));
        CellEditor editor = new CellEditor(userType);
        editor.setClickCountToStart(1);
        userTypeTable.getColumnModel().getColumn(0).setCellEditor(editor);

    }

    /**
     * Moves the viewport so the row's top-left corner is at the top of the view, which shows a
     * newly added row even when it lies below the visible area.
     */
    private void scrollRowToVisible(int row) {

        JViewport viewport = userTypeTableScrollPane.getViewport();
        Rectangle rect = userTypeTable.getCellRect(row, 0, true);
        Point pt = rect.getLocation();
        viewport.setViewPosition(pt);
        // force repaint
        Params.frame.repaint();

    }

    /**
     * Deferred with invokeLater so editing starts after the events from the insert, selection and
     * scroll have been handled. Focus then moves to the editor component so typing goes straight
     * into the cell.
     */
    private void editCell(final int row, final int column) {

        // edit cell for row at column
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                userTypeTable.editCellAt(row, column);
                // The cast below requires the column's editor to be a DefaultCellEditor.
                userTypeTable.requestFocus();
                ((DefaultCellEditor) userTypeTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
        });

    }

    public void init() {
        // The first load uses the default sort: Name, ascending.
        find();
    }

    /**
     * Empties the table and hides all paging controls until the next find.
     */
    public void clear() {

        userTypeModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);

    }

    /**
     * Reruns the query from the first page with wait cursors on the frame, the panel and the
     * header. It then either hides the paging controls and sets a status message when nothing came
     * back, or selects the first row and sets the button states. Query errors are shown in a
     * dialog instead of being thrown, and the cursors are always restored.
     */
    public void find() {

        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        userTypeTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // execute sql query
        try {
            userTypeModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        setColumnSizes();
        setColumnCells();

        // if no matching entries found clear results
        if (userTypeModel.getRowCount() < 1) {
            // The model is cleared on both of these lines.
            userTypeModel.clear();
            userTypeModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            Params.navigation.setStatus("No matching entries found");
        } else {
            userTypeTable.addRowSelectionInterval(0, 0);
            userTypeTable.requestFocus();
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            // The first page is always showing after a find, so back is disabled. Forward is
            // enabled only when the look-ahead found more records. Otherwise it keeps its previous
            // state, which starts as disabled.
            navigateBack.setEnabled(false);
            if (userTypeModel.getEndOfRecords() != true) {
                navigateForward.setEnabled(true);
            }
        }

        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        userTypeTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

    }

    /**
     * Inserts a blank row just below the selected row, or at the top when nothing is selected,
     * then selects it, scrolls to it and opens it for editing. Example: with row 3 selected, the
     * new row goes in at index 4.
     */
    public void add() {

        // stop cell editor
        if (userTypeTable.isEditing()) {
            ((DefaultCellEditor) userTypeTable.getCellEditor()).stopCellEditing();
        }

        int rowId = 0;

        if (userTypeTable.getSelectedRowCount() > 0) {
            rowId = userTypeTable.getSelectedRow();
            rowId++;
        }

        userTypeModel.addRow(rowId);
        setColumnSizes();
        setColumnCells();
        userTypeTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
        editCell(rowId, 0);

    }

    /**
     * Commits any open edit and then writes all modified rows. Errors reach the caller unchanged,
     * and the column settings are reapplied only after a successful save.
     */
    public void save() throws Exception {

        // stop cell editor
        if (userTypeTable.isEditing()) {
            ((DefaultCellEditor) userTypeTable.getCellEditor()).stopCellEditing();
        }

        // save modified rows to database
        try {
            userTypeModel.save();
        } catch (Exception e) {
            throw e;
        }
        setColumnSizes();
        setColumnCells();

    }

    /**
     * Deletes every selected row, starting with the highest index so that earlier deletions do not
     * shift the rows still waiting. Example: selection [2, 5] deletes row 5, then row 2. The first
     * failure stops the loop and is rethrown, and rows deleted before it stay deleted.
     */
    public void delete() throws Exception {

        // stop cell editor
        if (userTypeTable.isEditing()) {
            ((DefaultCellEditor) userTypeTable.getCellEditor()).stopCellEditing();
        }

        int rowId = 0;

        if (userTypeTable.getSelectedRowCount() > 0) {
            rowId = userTypeTable.getSelectedRow();
            int[] selectRows = userTypeTable.getSelectedRows();
            for (int i = userTypeTable.getSelectedRowCount() - 1; i >= 0; i--) {
                rowId = selectRows[i];
                try {
                    userTypeModel.deleteRow(rowId);
                } catch (Exception e) {
                    throw e;
                }
                // update selection
                if (userTypeModel.getRowCount() > 0) {
                    userTypeTable.clearSelection();
                    // After each deletion the row above takes the selection, or row 0 when the
                    // first row was removed. The loop uses the indexes saved before it started, so
                    // changing the selection does not affect which rows are deleted.
                    if (rowId == 0) {
                        userTypeTable.addRowSelectionInterval(0, 0);
                    } else {
                        userTypeTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                    }
                }
            }
        } else {
            // Raised to the caller, which decides how to report it.
            throw new Exception("No Row Selected");
        }

    }

    /**
     * Lets callers check for unsaved edits before leaving the panel.
     */
    public boolean modified() {
        return userTypeModel.modified();
    }

}
