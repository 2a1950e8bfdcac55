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

// Event Status
class EventStatus
    extends JPanel
{
    private EventStatusModel eventStatusModel = new EventStatusModel();
    private JTable eventStatusTable = new JTable(eventStatusModel);
    private JScrollPane eventStatusTableScrollPane = new JScrollPane(eventStatusTable);
    private JButton navigateBack;   // needed for enabling/disabling
    private JButton navigateForward;  // needed for enabling/disabling
    private JLabel navigateLabel = new JLabel();  // shows the record numbers of the current set
    private int sortColumn = 0;
    private String sortDirection = "asc";  // default direction

    EventStatus()
    {
        super();
        resultsTable();  // need to set up column sizes, binding, and editors when data updated, plus other options
        JPanel navigationPanel = setupNavigationPanel();

        // layout the form
        Box workBox = Box.createVerticalBox();
        Box detailBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();  // needed to right align navigation

        detailBox.add(eventStatusTableScrollPane);
        navigationBox.add(navigationPanel);

        workBox.add(Box.createVerticalStrut(30));
        workBox.add(detailBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);

        add(workBox);

    }

    private void resultsTable()
    {
        // columns set up in model
        eventStatusTable.setPreferredScrollableViewportSize(new Dimension(250, 370));

        setColumnSizes();  // needed for larger column headers
        setColumnCells();  // set up renderers and editors

        eventStatusTable.setShowHorizontalLines(false);

        JTableHeader th = eventStatusTable.getTableHeader();
        th.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // column select events
                TableColumnModel columnModel = eventStatusTable.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = eventStatusTable.convertColumnIndexToModel(viewColumn);
                // getColumnIndexAtX returns -1 past the last column, and convertColumnIndexToModel
                // passes a negative index through, so such clicks are ignored.
                if (e.getClickCount() == 1 && column != -1)
                {
                    // The model has only one column, so column is always 0 here and each click
                    // swaps the direction of the name order.
                    if (column == sortColumn)  // column has already been selected
                    {
                        if (sortDirection.equals("asc"))
                            sortDirection = "desc";
                        else
                            sortDirection = "asc";
                    }
                    else  // new column
                    {
                        sortDirection = "asc";
                    }
                    sortColumn = column;
                    // find() runs the query again, so the new order always starts from the first
                    // record.
                    find();  // resort records starting from first
                }
            }
        });
    }

    private JPanel setupNavigationPanel()
    {
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");

        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);

        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);

        navigateBack.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // show that a request is being processed
                    navigateBack.setCursor(Cursor.getPredefinedCursor(
                        Cursor.WAIT_CURSOR));
                    eventStatusModel.previousRecordSet();
                    // return to default cursor
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    // The load fired a null table event, which rebuilt the columns, so the widths
                    // and editors set earlier are gone.
                    setColumnSizes();
                    // set cell editors after each record set is loaded, just in case the size changes
                    setColumnCells();
                    // The null table event cleared the selection, so the first row is selected
                    // again.
                    eventStatusTable.addRowSelectionInterval(0, 0);
                    eventStatusTable.requestFocus();
                    // Back is enabled on every set after the first. Forward is enabled only while
                    // rows remain past this set.
                    if (eventStatusModel.getFirstRecordSetRow() == 1)  // first row
                    {
                        navigateBack.setEnabled(false);
                    }
                    else
                    {
                        navigateBack.setEnabled(true);
                    }
                    if (eventStatusModel.getEndOfRecords())  // last row
                    {
                        navigateForward.setEnabled(false);
                    }
                    else
                    {
                        navigateForward.setEnabled(true);
                    }
                }
                catch(Exception e)
                {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
                        "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        navigateForward.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // show that a request is being processed
                    navigateForward.setCursor(Cursor.getPredefinedCursor(
                        Cursor.WAIT_CURSOR));
                    eventStatusModel.nextRecordSet();
                    // return to default cursor
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    eventStatusTable.addRowSelectionInterval(0, 0);
                    eventStatusTable.requestFocus();
                    if (eventStatusModel.getFirstRecordSetRow() == 1)
                    {
                        navigateBack.setEnabled(false);
                    }
                    else
                    {
                        navigateBack.setEnabled(true);
                    }
                    if (eventStatusModel.getEndOfRecords())
                    {
                        navigateForward.setEnabled(false);
                    }
                    else
                    {
                        navigateForward.setEnabled(true);
                    }
                }
                catch(Exception e)
                {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
                        "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // layout the navigation panel - label on the left, buttons on right
        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navLabelPanel.add(navigateLabel);

        JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);

        JPanel navPanel = new JPanel();
        // Zero rows means as many rows as needed. With two columns, the label and the buttons each
        // take half the width.
        navPanel.setLayout(new GridLayout(0, 2, 0 ,0));  // two columns inside panel
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    private void setColumnSizes()
    {
        TableColumn column = null;

        column = eventStatusTable.getColumnModel().getColumn(0);  // event status
        column.setPreferredWidth(250);
    }

    private void setColumnCells()
    {
        // renderers
        // header
        TableCellRenderer headerRenderer = eventStatusTable.
            getTableHeader().getDefaultRenderer();
        // The header renderer is shared by every column header, so this tooltip and centring apply
        // to all of them.
        if (headerRenderer instanceof DefaultTableCellRenderer)
        {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Event Status");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }

        // Event Status
        MyDefaultCellRenderer renderer
            = new MyDefaultCellRenderer();
        renderer.setToolTipText("Event status");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        eventStatusTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        // editors
        // Event Status
        TextField eventStatus = new TextField();
        eventStatus.setFont(eventStatus.getFont().deriveFont(11.0F));
        CellEditor editor = new CellEditor(eventStatus);
        // A single click starts editing.
        editor.setClickCountToStart(1);
        eventStatusTable.getColumnModel().getColumn(0).setCellEditor(editor);

    }

    private void scrollRowToVisible(int row)
    {
        JViewport viewport = eventStatusTableScrollPane.getViewport();
        Rectangle rect = eventStatusTable.getCellRect(row, 0, true);
        // Puts the row's top edge at the top of the view.
        viewport.setViewPosition(rect.getLocation());
        // repaint so the scroll pane refreshes itself
        Params.frame.repaint();
    }

    // start editing the given cell and give its editor the focus
    private void editCell(final int row, final int column)
    {
        // run after pending events have been processed
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                // Runs later so editing starts after the table has handled the events fired by the
                // insert.
                eventStatusTable.editCellAt(row, column);
                eventStatusTable.requestFocus();
                ((DefaultCellEditor) eventStatusTable.
                        getCellEditor(row, column)).getComponent().requestFocus();
            }
        });
    }

    // starts a new query
    public void init()
    {
        find();
    }

    // clears any records on the form
    public void clear()
    {
        eventStatusModel.clear();  // model responsible for refreshing table
        setColumnSizes();
        setColumnCells();

        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    // run the query and show the first set of records
    public void find()
    {
        // Wait cursor on the frame, this panel and the header. Query errors are caught below, so
        // the reset at the end always runs.
        Params.frame.setCursor(Cursor.getPredefinedCursor(
        Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(
            Cursor.WAIT_CURSOR));
        eventStatusTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(
            Cursor.WAIT_CURSOR));

        // do the query
        try
        {
            eventStatusModel.executeQuery();
        }
        catch(Exception e)
        {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
                "Error", JOptionPane.ERROR_MESSAGE);
        }
        setColumnSizes();  // adjust column widths
        setColumnCells();  // set cell rendering/editing

        // check if any records were returned
        if (eventStatusModel.getRowCount() < 1)
        {
            // return to original state, without records
            eventStatusModel.clear();
            eventStatusModel.clear();
            setColumnSizes();  // adjust column widths
            setColumnCells();  // set cell rendering/editing

            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            Params.navigation.setStatus("No matching entries found");
        }
        else
        {
            // highlight the first record
            eventStatusTable.addRowSelectionInterval(0, 0);
            eventStatusTable.requestFocus();

            // display the first batch of records
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            navigateBack.setEnabled(false);
            // Back is disabled because a new query always starts at the first set.
            if (!eventStatusModel.getEndOfRecords())
                navigateForward.setEnabled(true);
        }

        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        eventStatusTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    // insert a row and set the focus
    public void add()
    {
        // stop any editing in the cell
        if (eventStatusTable.isEditing())
            ((DefaultCellEditor)eventStatusTable.getCellEditor()).stopCellEditing();

        // add a new row
        int rowId = 0;
        // With no selection the new row goes in at the top. Otherwise it goes beneath the selected
        // row.
        if (eventStatusTable.getSelectedRowCount() > 0)
        {
            rowId = eventStatusTable.getSelectedRow();
            rowId = rowId + 1;  // insert underneath selected record
        }
        // Editing was stopped above, so a typed value lands in its own row before the indexes
        // shift.
        eventStatusModel.addRow(rowId);

        setColumnSizes();  // adjust column widths
        setColumnCells();  // set cell rendering/editing

        // highlight the new row
        eventStatusTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);

        // give the new row focus
        editCell(rowId, 0);
    }

    // save modified rows
    public void save() throws Exception
    {
        // stop any editing in the cell
        if (eventStatusTable.isEditing())
            ((DefaultCellEditor)eventStatusTable.getCellEditor()).stopCellEditing();

        // save model
        try
        {
            eventStatusModel.save();
        }
        catch(Exception e)
        {
            throw e;
        }

        setColumnSizes();  // adjust column widths
        setColumnCells();  // set cell rendering/editing
    }

    // delete currently selected row
    public void delete() throws Exception
    {
        // stop any editing in the cell
        if (eventStatusTable.isEditing())
            ((DefaultCellEditor)eventStatusTable.getCellEditor()).stopCellEditing();

        // check if a row is selected
        int rowId = 0;
        if (eventStatusTable.getSelectedRowCount() > 0)
        {
            rowId = eventStatusTable.getSelectedRow();

            // delete all selected rows
            int[] selectRows = eventStatusTable.getSelectedRows();
            // Works from the highest selected index down, so removing a row never shifts the
            // indexes still waiting to be deleted. getSelectedRows returns them in ascending
            // order. If a deletion throws, the rows already handled stay deleted.
            for (int i = eventStatusTable.getSelectedRowCount() -1 ; i >= 0; i--)
            {
                rowId = selectRows[i];
                // get model to delete row
                try
                {
                    eventStatusModel.deleteRow(rowId);
                }
                catch(Exception e)
                {
                    throw e;
                }

                // only update if not the last row deleted
                if (eventStatusModel.getRowCount() > 0)
                {
                    // The selection is reset after each deletion, but the loop reads only the
                    // indexes copied into selectRows, so this does not change which rows are
                    // deleted next.
                    eventStatusTable.clearSelection();
                    if (rowId == 0)
                    {
                        // select the top row
                        eventStatusTable.addRowSelectionInterval(0, 0);
                    }
                    else
                    {
                        // select the row above
                        eventStatusTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                    }
                }
            }
        }
        else
        {
            throw new Exception("No Row Selected");
        }
    }

    // has the card been modified?
    public boolean modified()
    {
        return eventStatusModel.modified();
    }

    /**
     * Table model for one set of tblEventStatus records. rows, keys and modifiedRows are replaced
     * together on each load or clear.
     */
    class EventStatusModel
        extends AbstractTableModel
    {
        String query, countQuery;
        ResultSet resultSet;
        String columnNames[] = {"Event Status"};
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();  // vector of vector<object>
        /**
         * Parallel to rows: the same index holds the record's database ID as a Long, or null for a
         * row not yet saved.
         */
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();  // vector of vector<object>
        /**
         * Indexes into rows of records to write on save. The checks before each add keep any index
         * from appearing twice.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();
        boolean endOfRecords = false;
        /**
         * 1-based position of the first row of the current set in the query order.
         * lastRecordSetRow is the position of its last row, or 0 before any load.
         */
        int firstRecordSetRow = 1;
        int lastRecordSetRow = 0;
        int numRecords = 0;
        int numCurrentSetRows = 0;
        /**
         * Rows in each set. The arithmetic in previousRecordSet assumes every set before the last
         * holds this many.
         */
        int numRecordSetRows = 50;  

        public EventStatusModel()
        {

        }

        // builds the query statement for the current set of records
        public void executeQuery() throws Exception
        {
            String whereClause = null;

            query = " select ID,        Name" +
                    " from   tblEventStatus";

            countQuery = " select count(*)" +
                         " from   tblEventStatus";

            // set default sort by column
            if (sortColumn == 0)
                query = query + " order by Name " + sortDirection;

            // get number of records
            try
            {
                // A failed count is shown but does not stop the load. numRecords then keeps its
                // earlier value.
                getNumRecords();
            }
            catch(Exception ex)
            {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
            }

            // initialise and start
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;
            try
            {
                nextRecordSet();
            }
            catch(Exception e)
            {
                throw e;
            }
        }

        public void getNumRecords() throws Exception
        {
            try
            {
                resultSet = Params.db_statement.executeQuery(countQuery);
                // If the count returns no row, numRecords is left unchanged.
                if (resultSet.next())
                {
                    // no null values
                    numRecords = resultSet.getInt(1);
                }
                resultSet.close();
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
            }
        }

        public void nextRecordSet() throws Exception
        {
            // Also keeps the forward button from running the query past the last set.
            if (endOfRecords) return;  // make sure no more records

            // check if records have been saved
            if (!Params.navigation.saveModifications()) return;

            rows = new Vector<Vector<Object>>();  // the array of record objects
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();  // list of changed rows

            try
            {
                resultSet = Params.db_statement.executeQuery(query);
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
            }

            // move through all previous records
            if (lastRecordSetRow > 0)
            {
                firstRecordSetRow = 1;
                // The query is run again for every set and walked forward from its start, so the
                // rows of earlier sets are read and passed over. After this loop firstRecordSetRow
                // is lastRecordSetRow + 1: with 50 rows already shown it becomes 51.
                while (firstRecordSetRow <= lastRecordSetRow)
                {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }

            try
            {
                // load then next batch of records
                loadRecordSet();
            }
            catch(Exception e)
            {
                throw e;
            }

            resultSet.close();
        }

        public void previousRecordSet() throws Exception
        {
            // make sure not at first record
            if (firstRecordSetRow == 1) return;

            // check if records have been saved
            if (!Params.navigation.saveModifications()) return;

            rows = new Vector<Vector<Object>>();  // the array of record objects
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();  // list of changed rows

            try
            {
                resultSet = Params.db_statement.executeQuery(query);
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
            }

            // move through required previous records
            if (firstRecordSetRow > 1)
            {
                endOfRecords = false;
                firstRecordSetRow = 1;
                // Skips the rows before the previous set. The number skipped is the current last
                // row, minus the rows now shown, minus one full set. Showing 101 to 120 gives 120
                // - (20 + 50) = 50 rows skipped, so firstRecordSetRow ends at 51 and rows 51 to
                // 100 load. Showing 51 to 100 gives 100 - (50 + 50) = 0, so nothing is skipped and
                // the set starts at 1.
                while (firstRecordSetRow <=
                    lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
                {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                // lastRecordSetRow must equal the rows already passed before loadRecordSet runs,
                // because loadRecordSet adds one for each row it loads. Here 50 becomes 100 after
                // a full set.
                lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
            }

            try
            {
                // load then next batch of records
                loadRecordSet();
            }
            catch(Exception e)
            {
                throw e;
            }

            resultSet.close();
        }

        // scroll through the result set to find specified rows
        private void loadRecordSet() throws Exception
        {
            // Counts only the rows of this set. lastRecordSetRow keeps running across sets and is
            // not reset here.
            numCurrentSetRows = 0;

             // scroll through the result set by appropriate number of records
            for (int row = 0; row < numRecordSetRows; row++)
            {
                if (!resultSet.next())  // safety check
                {
                    // no more records
                    endOfRecords = true;
                    break;
                }

                // retrieve field data
                long ID = resultSet.getLong(1);
                String name = resultSet.getString(2);
                if (name != null)
                    name = name.trim();

                // add to Vector
                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement( name );
                rows.addElement( newRow );
                // add to Vector
                Vector<Object> newKey = new Vector<Object>();
                newKey.addElement(new Long(ID));
                keys.addElement(newKey);
                numCurrentSetRows = numCurrentSetRows + 1;
                lastRecordSetRow = lastRecordSetRow + 1;
            }
            // a full set was loaded, check whether any records follow it
            if (!endOfRecords && !resultSet.next())
                endOfRecords = true;
            try
            {
                // JTable treats a null event as a structure change. It rebuilds its columns from
                // the model and clears the selection. That is why callers set column sizes,
                // renderers and editors again, and reselect a row, after every load or clear.
                this.fireTableChanged(null);  // the table cells have changed
            }
            catch(Exception tce)
            {
                // ignore
            }
            // display current records
            navigateLabel.setText(
                "Records " + this.getFirstRecordSetRow() +
                " to " + this.getLastRecordSetRow() +
                " [of " + this.getNumRecordSetRows() + "]");
        }

        public void clear()
        {
            rows = new Vector<Vector<Object>>();  // the array of record objects
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();  // list of changed rows
            try
            {
                this.fireTableChanged(null);  // the table cells have changed
            }
            catch(Exception tce)
            {
                // ignore
            }
        }

        // add a blank row to model at specified spot
        public void addRow(int rowId)
        {
            // increment modified records row id's
            for (int i = 0; i < modifiedRows.size(); i++)
            {
                int row = modifiedRows.elementAt(i).intValue();
                // Rows at or below the insert point move down by one. With [2, 5] in the list,
                // adding at row 2 gives [3, 6], and then the new row 2 is added.
                if (row >= rowId)
                {
                    modifiedRows.setElementAt(new Integer(row + 1), i);
                }
            }

            // insert values into model
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement( null );
            rows.insertElementAt(newRow, rowId);
            // insert values into model
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);

            // add to modified rows
            if (modifiedRows.indexOf(new Integer(rowId)) < 0)
                modifiedRows.addElement(new Integer(rowId));

            try
            {
                this.fireTableChanged(null);
            }
            catch(Exception tce)
            {
                // ignore
            }
        }

        // to delete a record from the file
        public void deleteRow(int rowId) throws Exception
        {
            // try and delete row from database - only if in the database
            try
            {
                if (checkDBRow(rowId))
                {
                    String SQLStatement = new String();
                    long ID = ((Long)(this.getKeyValueAt(rowId, 0))).longValue();
                    String name = (String) this.getValueAt(rowId, 0);
                    if (name != null)
                        name = name.trim();

                    // check that not referenced in tblEvent
                    boolean assigned = false;
                    // The status cannot be deleted while any event row points at its ID.
                    String query = " select 0 from   tblEvent" +
                        " where  EventStatusID = " + ID;
                    try
                    {
                        ResultSet resultSet = Params.db_statement.executeQuery(query);
                        if (resultSet.next())
                        {
                            assigned = true;
                        }
                        resultSet.close();
                    }
                    catch (SQLException ex)
                    {
                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                            "] Database error code:" + ex.getErrorCode());
                    }

                    // Nothing has been removed yet when this throws, so the cached row, the
                    // counters and the modified list stay as they were.
                    if (assigned)
                    {
                        throw new Exception("Event status '" + name + "' has been assigned to one or more event");
                    }

                    SQLStatement = " delete" +
                                   " from tblEventStatus" +
                                   " where  ID = " + ID;
                    try
                    {
                        Params.db_statement.executeUpdate(SQLStatement);
                        // A row removed from the database drops out of the query, so both counters
                        // go down by one. This keeps the skip count of the next set in line with
                        // the rows still there. Rows never saved are not in the database and leave
                        // the counters alone.
                        lastRecordSetRow = lastRecordSetRow - 1;
                        numCurrentSetRows = numCurrentSetRows - 1;
                    }
                    catch (SQLException ex)
                    {
                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                            "] Database error code:" + ex.getErrorCode());
                    }
                }
            }
            catch(Exception e)
            {
                throw e;
            }

            // change modified row record id's, if necessary
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0)  // in modified list
            {
                // remove row being deleted
                modifiedRows.remove(new Integer(rowId));
            }
            // fix up any changed flags after row being deleted
            for (int i = 0; i < modifiedRows.size(); i++)
            {
                int row = modifiedRows.elementAt(i).intValue();
                // Rows below the deleted one move up by one, so their entries move too. With [2,
                // 5] in the list, deleting row 3 leaves [2, 4].
                if (row > rowId)
                {
                    modifiedRows.setElementAt(new Integer(row - 1), i);
                }
            }

            // delete from the cached data
            rows.removeElementAt(rowId);
            // delete from the cached data
            keys.removeElementAt(rowId);
            // updates only the row being deleted
            this.fireTableRowsDeleted(rowId, rowId);
        }

        // save modified rows to database
        // update the model as appropriate as well
        public void save() throws Exception
        {
            String saveStatement = new String();

            for (int row = 0; row < modifiedRows.size(); row++)
            {
                int rowId = modifiedRows.elementAt(row).intValue();

                // check for mandatory data
                if ((String) this.getValueAt(rowId, 0) == null ||
                    ((String) this.getValueAt(rowId, 0)).equals(""))
                {
                    // A null or empty name stops the save at this row. Rows earlier in the list
                    // have already been written.
                    throw new Exception("Enter an event status");
                }

                // string fields
                String name = (String) this.getValueAt(rowId, 0);
                // Never null here, since the check above throws on null.
                if (name != null)
                    name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";

                long ID = 0;
                try
                {
                    if (checkDBRow(rowId))  // read from database
                    {
                        // update entry - use the key value from table
                        ID = ((Long)(this.getKeyValueAt(rowId, 0))).longValue();
                        saveStatement = " update tblEventStatus" +
                                        " set    Name = " + name +
                                        " where	 ID = " + ID;
                        // do the SQL
                        try
                        {
                            Params.db_statement.executeUpdate(saveStatement);
                        }
                        catch (SQLException ex)
                        {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                "] Database error code:" + ex.getErrorCode());
                        }
                    }
                    else
                    {
                        // new entry - get new key value first
                        try
                        {
                            ID = IDGenerator.getID("tblEventStatus", "ID");  // the column to be updated with the new value
                            // The key is set before the insert runs. If the insert then fails, the
                            // key is not null but checkDBRow finds no row, so a later save tries
                            // the insert again with the same ID.
                            this.setKeyValueAt(new Long(ID), rowId, 0);
                        }
                        catch(Exception e)
                        {
                            throw e;
                        }
                        // do the insert
                        saveStatement = " insert into tblEventStatus " +
                                        "  (ID,    Name)" +
                                        " values " +
                                        "(" + ID +   "," +
                                              name +
                                        ")";
                        // do the SQL
                        try
                        {
                            Params.db_statement.executeUpdate(saveStatement);
                        }
                        catch (SQLException ex)
                        {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                "] Database error code:" + ex.getErrorCode());
                        }
                    }
                }
                catch(Exception e)
                {
                    throw e;
                }
            }
            // The list is emptied only once every row has been written. If a row throws, the rows
            // before it were already written and stay in the list, so the next save writes them
            // again. Rows that now exist in the database take the update path.
            modifiedRows = new Vector<Integer>();
        }

        // checks if a given row exists on the database
        // returns true if database entry exists
        private boolean checkDBRow(int rowId) throws Exception
        {
            // read from database
            boolean DBrecord = false;
            // A null key marks a row added by addRow and not saved yet. A key with no matching
            // database row also returns false, so that row is treated as new.
            if (this.getKeyValueAt(rowId, 0) != null)
            {
                // try and read row from database
                long ID = ((Long)(this.getKeyValueAt(rowId, 0))).longValue();
                try
                {
                    String query = " select 0" +
                                   " from   tblEventStatus" +
                                   " where  ID = " + ID;
                    resultSet = Params.db_statement.executeQuery(query);
                    // database record exists
                    if (resultSet.next())
                        DBrecord = true;
                    resultSet.close();
                }
                catch (SQLException ex)
                {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                        "] Database error code:" + ex.getErrorCode());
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
         * Returns numRecords, the total from countQuery, not the set size numRecordSetRows. The
         * record label shows it after "of".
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
            if (columnNames[column]!=null)
            {
                return columnNames[column];
            }
            else
            {
                return "";
            }
        }

        public Class getColumnClass(int column)
        {
            if (column == 0) return String.class;
            else
            {
                return Object.class;  // default
            }
        }

        public boolean isCellEditable(int row, int column)
        {
            return true;
        }

        public Object getValueAt(int aRow, int aColumn)
        {
            Vector<Object> row = (Vector<Object>)rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        public Object getKeyValueAt(int aRow, int aColumn)
        {
            Vector<Object> key = (Vector<Object>)keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        public void setValueAt(Object value, int row, int column)
        {
            // add changed rows to the list of modified data rows
            if (modifiedRows.indexOf(new Integer(row)) < 0)  // not in array already
            {
                modifiedRows.addElement(new Integer(row));
            }

            // update model
            Vector<Object> dataRow = (Vector<Object>)rows.elementAt(row);
            dataRow.setElementAt(value, column);

            // update cells
            this.fireTableCellUpdated(row, column);
        }

        public void setKeyValueAt(Object value, int row, int column)
        {
            // update model
            Vector<Object> keyRow = (Vector<Object>)keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        // has the card been modified?
        public boolean modified()
        {
            if (modifiedRows.isEmpty())
                return false;
            else
                return true;
        }
    }
}
