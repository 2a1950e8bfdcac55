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
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel listing supplier categories one page at a time, with header-click sorting and back/forward
 * paging. Edits stay in the model until save() writes them.
 */
class ContactCategory
        extends JPanel {
    /**
     * Holds only the current page of rows, plus their keys and the indexes of edited rows.
     */
    private ContactCategoryModel contactCategoryModel = new ContactCategoryModel();
    private JTable contactCategoryTable = new JTable(contactCategoryModel);
    private JScrollPane contactCategoryTableScrollPane =
            new JScrollPane(contactCategoryTable);
    private JButton navigateBack;
    private JButton navigateForward;
    private JLabel navigateLabel = new JLabel();

    /**
     * sortColumn is a model column index. sortDirection is appended verbatim to the SQL order by,
     * so it must stay "asc" or "desc".
     */
    private int sortColumn = 0;
    private String sortDirection = "asc";

    //***********************************************************************
    ContactCategory() {
        super();

        resultsTable();

        // Create Base Panel, containing the Table and Navigation Panel

        JPanel navigationPanel = setupNavigationPanel();

        // lay out the main components
        // create the main vertical box
        Box workBox = Box.createVerticalBox();

        // create the horizontal boxes
        Box detailBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();

        // populate the horizontal boxes
        detailBox.add(contactCategoryTableScrollPane);

        navigationBox.add(navigationPanel);

        workBox.add(Box.createVerticalStrut(30));
        workBox.add(detailBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);

        add(workBox);
    }

    //***********************************************************************
    // Results Table

    private void resultsTable() {
        // display the table

        contactCategoryTable.setPreferredScrollableViewportSize(new Dimension(250, 370));

        setColumnSizes();
        setColumnCells();

        contactCategoryTable.setShowHorizontalLines(false);

        // Get a TableHeader object from the JTable.
        JTableHeader th = contactCategoryTable.getTableHeader();

        // Create a new Listener object.
        th.addMouseListener(new MouseAdapter() {

            // A click outside any column gives -1, and convertColumnIndexToModel passes it
            // through, so the -1 check skips it. Clicking the sorted column again flips asc/desc.
            // Another column starts ascending.
            public void mouseClicked(MouseEvent e) {
                // Fetch the ColumnModel object of the table.
                TableColumnModel columnModel = contactCategoryTable.getColumnModel();

                // The ColumnModel object holds information about columns shown in that
                // JTable object.
                // Find the column number where the mouse is placed.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());

                // Find the column number in the actual table model
                int column = contactCategoryTable.convertColumnIndexToModel(viewColumn);

                // Handle single clicks only
                if (e.getClickCount() == 1 && column != -1) {
                    // Toggle the sort direction on the same column, otherwise
                    // sort the new column ascending, then reload.
                    if (column == ContactCategory.this.sortColumn) {
                        if (ContactCategory.this.sortDirection.equals("asc")) {
                            ContactCategory.this.sortDirection = "desc";
                        } else {
                            ContactCategory.this.sortDirection = "asc";
                        }
                    } else {
                        ContactCategory.this.sortDirection = "asc";
                    }
                    ContactCategory.this.sortColumn = column;
                    // Re-runs the query from page one in the new order.
                    ContactCategory.this.find();
                }
            }
        });
    }

    //**********************************************************************
    // creating a Navigation Panel
    private JPanel setupNavigationPanel() {
        // Create Navigation Panel

        // Create Navigate Buttons
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);

        // Set up Navigate label

        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);

        // Add Action Listener to Buttons

        navigateBack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Returns without changing anything when already on page one or when the user
                    // keeps unsaved edits. The controls below are still refreshed.
                    contactCategoryModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    // The reload rebuilt the table columns, so width, renderer and editor are
                    // applied again and a row is reselected.
                    setColumnSizes();
                    setColumnCells();
                    contactCategoryTable.addRowSelectionInterval(0, 0);
                    contactCategoryTable.requestFocus();
                    // Back is enabled only when the page does not start at record 1. Forward is
                    // enabled only while more records follow.
                    if (contactCategoryModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (contactCategoryModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        navigateForward.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Returns without changing anything when the end was already reached or when
                    // the user keeps unsaved edits.
                    contactCategoryModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    contactCategoryTable.addRowSelectionInterval(0, 0);
                    contactCategoryTable.requestFocus();
                    if (contactCategoryModel.getFirstRecordSetRow() == 1) {
                        navigateBack.setEnabled(false);
                    } else {
                        navigateBack.setEnabled(true);
                    }
                    if (contactCategoryModel.getEndOfRecords()) {
                        navigateForward.setEnabled(false);
                    } else {
                        navigateForward.setEnabled(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error",
                            JOptionPane.ERROR_MESSAGE);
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
        // Two equal cells: record label on the left, buttons on the right.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    // Column Model Attributes follow

    private void setColumnSizes() {
        TableColumn column = null;
        column = contactCategoryTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(250);
    }

    private void setColumnCells() {
        // Set up various column features

        // The following shows another way to setup the column renderer
        // for headers. The renderer is retrieved from the table header
        // and the preferred text alignment and tool tips is set

        TableCellRenderer headerRenderer =
                contactCategoryTable.getTableHeader().getDefaultRenderer();

        // This is the table header's shared renderer, so the tooltip and centring apply to every
        // header cell.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Supplier Categories");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }

        // Set the preferred text alignment for the first column cells
        // The renderer used is an MyDefaultCellRenderer object,
        // a subclass of DefaultTableCellRenderer

        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Supplier category");
        renderer.setHorizontalAlignment(JLabel.LEFT);

        contactCategoryTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        // Set an editor for the first column cells, using a TextField.
        // Editing starts on a single click.

        TextField contactCategory = new TextField();
        contactCategory.setFont(contactCategory.getFont().deriveFont(11f));

        CellEditor editor = new CellEditor(contactCategory);
        // Editing starts on the first click instead of the default double click.
        editor.setClickCountToStart(1);

        contactCategoryTable.getColumnModel().getColumn(0).setCellEditor(editor);
    }

    private void scrollRowToVisible(int row) {
        JViewport viewport = contactCategoryTableScrollPane.getViewport();
        Rectangle rect = contactCategoryTable.getCellRect(row, 0, true);

        // Moves the cell's top-left corner to the viewport origin, so the row becomes the top
        // visible row as far as the scroll range allows.
        viewport.setViewPosition(rect.getLocation());

        Params.frame.repaint();
    }

    private void editCell(int row, int column) {
        final int ROW = row;
        final int COLUMN = column;

        // Start editing the cell and focus its editor component
        // once pending events have been processed.
        EventQueue.invokeLater(new Runnable() {
            // Runs after the selection and scroll made by the caller have been handled, so the
            // editor opens on the new row.
            public void run() {
                contactCategoryTable.editCellAt(ROW, COLUMN);
                contactCategoryTable.requestFocus();
                // The cast requires this column's editor to be a DefaultCellEditor, as set up in
                // setColumnCells.
                DefaultCellEditor tce = (DefaultCellEditor) contactCategoryTable.
                        getCellEditor(ROW, COLUMN);
                tce.getComponent().requestFocus();
            }
        });
    }

    public void init() {
        find();
    }

    /**
     * Empties the grid and hides the paging controls. Nothing is written to the database.
     */
    public void clear() {
        contactCategoryModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    /**
     * Runs the query from page one and shows wait cursors until done. Also called after every
     * header sort click.
     */
    public void find() {
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        contactCategoryTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // A query failure is reported but not rethrown. The view is still refreshed from whatever
        // the model holds.
        try {
            contactCategoryModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error",
                    JOptionPane.ERROR_MESSAGE);
        }

        setColumnSizes();
        setColumnCells();

        // check if a row has been found
        if (contactCategoryModel.getRowCount() < 1) {
            // Nothing found: the paging controls are hidden and the status line says so.
            contactCategoryModel.clear();
            contactCategoryModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            Params.navigation.setStatus("No matching entries found");
        } else {
            // Rows exist: select the first one. Back is disabled because a fresh query always
            // starts at record 1.
            contactCategoryTable.addRowSelectionInterval(0, 0);
            contactCategoryTable.requestFocus();
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            navigateBack.setEnabled(false);
            if (!contactCategoryModel.getEndOfRecords()) {
                navigateForward.setEnabled(true);
            }
        }
        Params.frame.setCursor(Cursor.getDefaultCursor());
        this.setCursor(Cursor.getDefaultCursor());
        contactCategoryTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Inserts an empty row below the selected row, or at the top when nothing is selected, then
     * opens it for editing.
     */
    public void add() {
        // Stop editing mode of any cell editor
        if (contactCategoryTable.isEditing()) {
            ((DefaultCellEditor) contactCategoryTable.getCellEditor()).stopCellEditing();
        }

        int rowId = 0;

        // check if a row is selected
        if (contactCategoryTable.getSelectedRowCount() > 0) {
            rowId = contactCategoryTable.getSelectedRow();
            rowId++;
        }

        // The model shifts the edited-row indexes at or below rowId before inserting.
        contactCategoryModel.addRow(rowId);

        setColumnSizes();
        setColumnCells();

        // Select the row, scroll to it and start editing it
        contactCategoryTable.addRowSelectionInterval(rowId, rowId);

        scrollRowToVisible(rowId);
        editCell(rowId, 0);
    }

    /**
     * Stopping the editor first commits the text being typed into the model, so it is included in
     * the save.
     */
    public void save()
            throws Exception {
        // Stop editing mode of any cell editor

        if (contactCategoryTable.isEditing()) {
            ((DefaultCellEditor) contactCategoryTable.getCellEditor()).stopCellEditing();
        }

        try {
            contactCategoryModel.save();
        } catch (Exception e) {
            throw e;
        }

        setColumnSizes();
        setColumnCells();
    }

    /**
     * Deletes every selected row. Throws when nothing is selected.
     */
    public void delete()
            throws Exception {
        int rowId = 0;

        // Stop editing mode of any cell editor
        if (contactCategoryTable.isEditing()) {
            ((DefaultCellEditor) contactCategoryTable.getCellEditor()).stopCellEditing();
        }

        // check if any rows are selected
        if (contactCategoryTable.getSelectedRowCount() > 0) {
            rowId = contactCategoryTable.getSelectedRow();
        } else {
            throw new Exception("No Row Selected");
        }

        int[] selectRows = contactCategoryTable.getSelectedRows();

        // Goes from the highest selected index down. Removing a lower row first would shift the
        // rows above it. Example: with {1,3} selected, row 3 goes before row 1. If one delete
        // throws, rows already deleted stay deleted.
        for (int i = contactCategoryTable.getSelectedRowCount() - 1; i >= 0; i--) {
            rowId = selectRows[i];

            // Remove the row from the table
            // An event will be sent to notify the listening table.
            try {
                contactCategoryModel.deleteRow(rowId);
            } catch (Exception e) {
                throw e;
            }

            // Reselects the row above the deleted one, or row 0, so a row stays selected while any
            // remain.
            if (contactCategoryModel.getRowCount() > 0) {
                contactCategoryTable.clearSelection();

                if (rowId == 0) {
                    contactCategoryTable.addRowSelectionInterval(0, 0);
                } else {
                    contactCategoryTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                }
            }
        }
    }

    public boolean modified() {
        return contactCategoryModel.modified();
    }

    //***********************************************************************
    //  Inner Class
    //***********************************************************************
    // Methods of ContactCategoryModel
    //
    // executeQuery()      Execute a DB query
    // getNumRecords()     Get the total number of records returned by the query
    // nextRecordSet()     Get the next set of rows from the query
    // previousRecordSet() Get the previous set of rows from the query
    // loadRecordSet()     Load the next set of rows from the query
    // clear()             Remove all data rows
    // addRow()
    // deleteRow()         Delete the row at specified row (index of row vector)
    // save()
    // checkDBRow
    class ContactCategoryModel
            extends AbstractTableModel {
        /**
         * query and countQuery are rebuilt on each executeQuery. resultSet is a shared field, so
         * only one query result can be read through it at a time.
         */
        String query;
        String countQuery;

        ResultSet resultSet;

        String[] columnNames = {"Supplier Category"};

        /**
         * rows and keys are parallel: index i of each describes the same grid row. A null key
         * marks a row not yet inserted into the database.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>(); // Key values (IDs)

        /**
         * Grid row indexes (within the current page) that save() must write. Each index appears at
         * most once.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();

        /**
         * Paging state, 1-based over the full query result. The page shows records
         * firstRecordSetRow to lastRecordSetRow. numCurrentSetRows is the number loaded on this
         * page. numRecords is the total from the count query.
         */
        boolean endOfRecords = false;
        int firstRecordSetRow = 1;
        int lastRecordSetRow = 0;
        int numRecords = 0;
        int numCurrentSetRows = 0;
        /**
         * Page size.
         */
        int numRecordSetRows = 50;

        //*********************************************************************
        //
        // Constructor
        //
        //*********************************************************************

        public ContactCategoryModel() {
            super();
        }

        //*********************************************************************
        //
        // Execute Query processing method
        //
        //*********************************************************************

        public void executeQuery()
                throws Exception {
            String whereClause = null;

            query =
                    " select ID," +
                            "        Name" +

                            " from   tblContactCategory";

            countQuery =
                    " select count(*)" +
                            " from   tblContactCategory";

            // Only column 0 exists, so every header click sorts by Name.
            if (ContactCategory.this.sortColumn == 0) {
                query += " order by Name " + ContactCategory.this.sortDirection;
            }

            // Count the total number of records that the query generates
            try {
                // A failed count is shown but loading continues. numRecords keeps its previous
                // value.
                getNumRecords();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",
                        JOptionPane.ERROR_MESSAGE);
            }

            // Resetting to before record 1 makes nextRecordSet load the first page without
            // skipping.
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;
            try {
                nextRecordSet();
            } catch (Exception e) {
                throw e;
            }
        }

        //*********************************************************************
        //
        //  Get Number of Records that the Query would generate
        //
        //*********************************************************************
        public void getNumRecords()
                throws Exception {
            try {
                resultSet = Params.db_statement.executeQuery(countQuery);

                // numRecords is left unchanged if the count query returns no row.
                if (resultSet.next()) {
                    numRecords = resultSet.getInt(1);
                }

                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                        "] Database error code:" + ex.getErrorCode());
            }
        }

        //*********************************************************************
        //
        // get next group of records
        //
        //*********************************************************************

        public void nextRecordSet()
                throws Exception {
            // Have we reached the end
            if (endOfRecords) {
                // Already past the last record: the current page stays as it is.
                return;
            }

            // Lose entered changes ?
            if (!Params.navigation.saveModifications()) {
                // The user chose not to lose unsaved edits: the current page stays as it is.
                return;
            }

            // Clear existing rows
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try {
                // Each page re-runs the full query and steps past the earlier rows. The result set
                // is not kept open between pages.
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                        "] Database error code:" + ex.getErrorCode());
            }

            if (lastRecordSetRow > 0) {

                // skip to start of next record set
                firstRecordSetRow = 1;
                // Skips lastRecordSetRow rows and reuses firstRecordSetRow as the counter.
                // Example: after a first page of 50, lastRecordSetRow is 50, so 50 rows are
                // skipped and firstRecordSetRow ends at 51.
                while (firstRecordSetRow <= lastRecordSetRow) {
                    resultSet.next();
                    firstRecordSetRow = firstRecordSetRow + 1;
                }
            }

            // Process rows
            try {
                loadRecordSet();    // load next group of rows to the model
            } catch (Exception e) {
                throw e;
            }

            resultSet.close();
        }

        //*********************************************************************
        //
        // get previous group of records
        //
        //*********************************************************************

        public void previousRecordSet()
                throws Exception {
            // Have we reached the beginning
            if (firstRecordSetRow == 1) {
                // On the first page there is nothing before it.
                return;
            }

            // Lose entered changes ?
            if (!Params.navigation.saveModifications()) {
                return;
            }

            // Clear existing rows
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try {
                resultSet = Params.db_statement.executeQuery(query);
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                        "] Database error code:" + ex.getErrorCode());
            }

            // Skip to start of previous record set

            if (firstRecordSetRow > 1) {
                endOfRecords = false;
                firstRecordSetRow = 1;
                // Skips to the start of the page before the current one. Example: showing 101 to
                // 150 gives 150 - (50 + 50) = 50 rows skipped, so the new page starts at 51. A
                // short last page, 101 to 120, gives 120 - (20 + 50) = 50 as well.
                while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
                    resultSet.next();
                    firstRecordSetRow = firstRecordSetRow + 1;
                }

                // Set to the row before the new page, because loadRecordSet adds one for each row
                // it loads. Example: 50, then 100 after a full page.
                lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);

            }

            // Process rows
            try {
                loadRecordSet();    // load previous group of rows into the model
            } catch (Exception e) {
                throw e;
            }

            resultSet.close();
        }

        //*********************************************************************
        //
        //  Helper Method
        //
        //***********************************************************************
        private void loadRecordSet()
                throws Exception {
            long ID = 0L;
            String name = null;

            // Counts only this page. lastRecordSetRow keeps growing from its current value.
            numCurrentSetRows = 0;

            for (int row = 0; row < numRecordSetRows; row++) {
                // Fewer rows than a full page means the result is used up.
                if (!resultSet.next()) {
                    endOfRecords = true;
                    break;
                }

                ID = resultSet.getLong(1);
                name = resultSet.getString(2);
                if (name != null) {
                    name = (name).trim();
                }

                // create a new Vector for the data row
                // with one element for the single column;
                // new row is added to end of matrix.

                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(name);

                rows.addElement(newRow);

                Vector<Object> newKey = new Vector<Object>();
                newKey.addElement(Long.valueOf(ID));

                keys.addElement(newKey);

                numCurrentSetRows = numCurrentSetRows + 1;
                lastRecordSetRow = lastRecordSetRow + 1;
            }
            // A full page may end exactly at the last record. This extra read finds that, so the
            // forward button disables. Any row it consumes is discarded, because the next page
            // re-runs the query.
            if (!endOfRecords && !resultSet.next()) {
                endOfRecords = true;
            }

            try {
                // A null event makes JTable treat this as a structure change. It rebuilds the
                // columns from the model and clears the selection, which is why callers re-apply
                // column settings and reselect a row afterwards.
                fireTableChanged(null);     // notify table of data changed
            } catch (Exception tce) {
            }

            // Example: "Records 51 to 100 [of 230]". The last number is the total record count,
            // not the page size.
            ContactCategory.this.navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " +
                            getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
        }

        //*********************************************************************
        //
        //  Useful Methods
        //
        //*********************************************************************
        /**
         * Clear Grid
         */
        public void clear() {
            // Clear existing rows
            rows = new Vector<Vector<Object>>();
            // Paging counters are left as they are. Only the grid and pending edits are dropped.
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            try {
                fireTableChanged(null);     // notify table of data changed
            } catch (Exception tce) {
            }
        }

        //*********************************************************************

        /**
         * Add empty row at specified position
         */
        public void addRow(int rowId) {
            // Increase row id of modified rows >= rowId of the inserted row
            for (int i = 0; i < modifiedRows.size(); i++) {
                // Edited-row indexes at or after the insertion point move down by one. Example:
                // {2,5} with an insert at 3 becomes {2,6,3}.
                int row = modifiedRows.elementAt(i).intValue();
                if (row >= rowId) {
                    modifiedRows.setElementAt(new Integer(row + 1), i);
                }
            }

            // create a new Vector for the data row
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);    // Insert row

            // create a new Vector for the key row, with no key yet
            Vector<Object> newKey = new Vector<Object>();
            // A null key makes checkDBRow return false, so save() inserts this row.
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);    // Insert key

            // Add row to the modified rows
            if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
                // A new row is always pending, so an empty row added and left blank fails save().
                modifiedRows.addElement(new Integer(rowId));
            }

            try {
                fireTableChanged(null);     // notify table of data changed
            } catch (Exception tce) {
            }
        }

        //*********************************************************************

        /**
         * Delete Row
         */
        public void deleteRow(int rowId)
                throws Exception {
            long ID = 0L;
            String name = null;
            String query;
            String delete;

            // Delete row from Database

            try {
                // Rows never saved are only removed from the grid. Only rows with a database
                // record go through the checks below.
                if (checkDBRow(rowId)) {
                    ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
                    name = (String) getValueAt(rowId, 0);
                    if (name != null) {
                        name = (name).trim();
                    }

                    // Check if the supplier category is still assigned to a supplier
                    boolean assigned = false;

                    // A category still referenced in tblContactCategories is refused before
                    // anything is deleted.
                    query =
                            " select 0" +
                                    " from   tblContactCategories" +
                                    " where  ContactCategoryID = " + ID;

                    try {
                        ResultSet resultSet = Params.db_statement.executeQuery(query);

                        if (resultSet.next()) {
                            assigned = true;
                        }

                        resultSet.close();
                    } catch (SQLException ex) {
                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                "] Database error code:" + ex.getErrorCode());
                    }

                    if (assigned) {
                        throw new Exception("Supplier category '" + name +
                                "' has been assigned to one or more supplier");
                    }

                    delete =
                            " delete from tblContactCategory" +
                                    " where  ID = " + ID;

                    try {
                        Params.db_statement.executeUpdate(delete);
                        // The deleted record no longer appears when the query is re-run, so the
                        // page bounds shrink by one to keep the next skip aligned. Example: on
                        // page 51 to 100 after one delete, the next page skips 99 rows and starts
                        // at what was record 101.
                        lastRecordSetRow = lastRecordSetRow - 1;
                        numCurrentSetRows = numCurrentSetRows - 1;
                    } catch (SQLException ex) {
                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                "] Database error code:" + ex.getErrorCode());
                    }

                }
            } catch (Exception e) {
                throw e;
            }

            // Remove any modifications saved
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
                // Edited indexes above the removed row move up by one. Example: {2,3,6} with row 3
                // deleted becomes {2,5}.
                modifiedRows.remove(new Integer(rowId));
            }

            // Lower any modified rows > rowid.
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i).intValue();
                if (row > rowId) {
                    modifiedRows.setElementAt(new Integer(row - 1), i);
                }
            }

            rows.removeElementAt(rowId);    // Remove row from grid
            keys.removeElementAt(rowId);    // Remove key from grid

            // A row-level event, unlike fireTableChanged(null), keeps the table columns, so
            // delete() only needs to reselect.
            fireTableRowsDeleted(rowId, rowId);
        }

        //*********************************************************************

        /**
         * Save Rows
         */
        public void save()
                throws Exception {
            long ID = 0L;
            int rowId;
            String name = null;
            String saveStatement = new String();

            //  Save any added/modified rows
            for (int row = 0; row < modifiedRows.size(); row++) {
                // Writes each pending row in the order it was recorded. If one fails, the rows
                // before it are already written but stay pending. The next save then sends them
                // again as updates, because their keys are now set.
                rowId = ((Integer) (modifiedRows.elementAt(row))).intValue();

                // Only a null or empty name is rejected here. The trim comes after this check.
                if ((String) getValueAt(rowId, 0) == null ||
                        ((String) getValueAt(rowId, 0)).equals("")) {
                    throw new Exception("Enter an supplier category");
                }

                name = (String) getValueAt(rowId, 0);
                if (name != null) {
                    // The trimmed name is wrapped in single quotes as an SQL string literal.
                    name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";
                }

                // update db table if the db table contains the key

                try {
                    // Update when the key matches an existing record, otherwise insert.
                    if (checkDBRow(rowId)) {
                        ID = ((Long) getKeyValueAt(rowId, 0)).longValue();

                        saveStatement =
                                " update tblContactCategory" +
                                        " set    Name = " + name +
                                        " where" + "\t ID = " + ID;
                        try {
                            Params.db_statement.executeUpdate(saveStatement);
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" +
                                    ex.getSQLState() + "] Database error code:" +
                                    ex.getErrorCode());
                        }

                    } else    // insert new row
                    {
                        // The generated ID is stored as the row key before the insert runs. A
                        // failed insert leaves it set, but checkDBRow finds no record, so the next
                        // save inserts again with a new ID.
                        try {
                            // Generate unique id for item
                            ID = IDGenerator.getID("tblContactCategory",
                                    "ID");

                            // Store the id in the item hidden field
                            setKeyValueAt(new Long(ID), rowId, 0);
                        } catch (Exception e) {
                            throw e;
                        }

                        saveStatement =
                                " insert into tblContactCategory" +
                                        "   (ID," +
                                        "    Name)" +
                                        " values " + "(" + ID + "," + name + ")";

                        try {
                            Params.db_statement.executeUpdate(saveStatement);
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" +
                                    ex.getSQLState() + "] Database error code:" +
                                    ex.getErrorCode());
                        }
                    }

                } catch (Exception e) {
                    throw e;
                }

            }

            // Cleared only after every pending row has been written.
            modifiedRows = new Vector<Integer>();   // Reset modifiedRows vector
        }

        //*********************************************************************

        /**
         * Check if a db table row exists for a row specified by RowId
         */
        private boolean checkDBRow(int rowId)
                throws Exception {

            // A null key (a new row) returns false without querying. This method overwrites the
            // shared resultSet field.
            boolean DBrecord = false;

            // identifier, key and values for row

            if (getKeyValueAt(rowId, 0) != null) {
                long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();

                try {
                    String query =
                            " select 0" +
                                    " from   tblContactCategory" +
                                    " where  ID = " + ID;

                    resultSet = Params.db_statement.executeQuery(query);

                    if (resultSet.next()) {
                        DBrecord = true;
                    }

                    resultSet.close();

                } catch (SQLException ex) {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                            "] Database error code:" + ex.getErrorCode());
                }
            }

            return DBrecord;
        }

        //*********************************************************************

        public int getFirstRecordSetRow() {
            return firstRecordSetRow;
        }

        public int getLastRecordSetRow() {
            return lastRecordSetRow;
        }

        public int getNumCurrentSetRows() {
            return numCurrentSetRows;
        }

        public int getNumRecordSetRows() {
            // Returns the total record count, not the page size.
            return numRecords;
        }

        public boolean getEndOfRecords() {
            return endOfRecords;
        }

        //*********************************************************************
        //
        // Methods required by the TableModel interface.
        //
        //*********************************************************************

        /**
         * Get number of Columns
         */
        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * Get number of rows
         */
        public int getRowCount() {
            return rows.size();
        }

        /**
         * Get name of table column
         */
        public String getColumnName(int column) {
            if (columnNames[column] != null) {
                return columnNames[column];
            } else {
                return "";
            }
        }

        /**
         * Get the class of the specified column
         */
        public Class<? extends Object> getColumnClass(int column) {
            if (column == 0) {
                return String.class;
            }

            return Object.class;
        }

        /**
         * Indicates whether a particular cell can be edited or not.
         */
        public boolean isCellEditable(int row, int column)
        {
            // Every cell is editable. Typing into a row marks it for save through setValueAt.
            return true;          // all cells are editable
        }

        /**
         * Get value in specified table cell
         */
        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = (Vector<Object>) rows.elementAt(aRow);

            return row.elementAt(aColumn);
        }

        /**
         * Get key in specified table cell
         */
        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = (Vector<Object>) keys.elementAt(aRow);

            return key.elementAt(aColumn);
        }

        /**
         * Set value in specified table cell
         */
        public void setValueAt(Object value, int row, int column) {

            // Add row to the modified rows
            if (modifiedRows.indexOf(new Integer(row)) < 0) {
                // The grid row index is recorded once, however many times the cell is edited.
                modifiedRows.addElement(new Integer(row));
            }

            // set the specified cell
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }

        /**
         * Set key value in specified table cell
         */
        public void setKeyValueAt(Object value, int row, int column) {
            // Changes only the hidden key. No table event is fired because keys are not displayed.
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        /**
         * Check if any modifications have been made.
         */
        public boolean modified() {
            // True while any added or edited row has not been saved.
            if (modifiedRows.isEmpty()) {
                return false;
            } else {
                return true;
            }
        }
    }
}
