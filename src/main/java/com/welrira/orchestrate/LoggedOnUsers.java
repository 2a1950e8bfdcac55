/*
 * Shows user logon activity rows joined to user records, 50 at a time, sorted by a clickable
 * column, and lets the caller delete the selected rows. The panel owns sortColumn and
 * sortDirection, which the inner table model reads when it builds its SQL. find() reruns the query
 * and restarts paging. The back and forward buttons ask the model for another page, then set their
 * enabled state from firstRecordSetRow and endOfRecords. The model reruns the whole query for
 * every page, steps past earlier rows, and loads one page of display rows plus a matching vector
 * of logon Calendars that deleteRow uses to build its delete statement. Nothing is loaded until
 * init() or find() is called.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.DateTimeField;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

//---- Logged On Users
class LoggedOnUsers extends JPanel {

  /**
   * The model holds only the current page and reads this panel's sort fields and navigation label,
   * so it is an inner class instance tied to this panel.
   */
  private LoggedOnUsersModel loggedOnUsersModel = new LoggedOnUsersModel();
  private JTable loggedOnUsersTable = new JTable(loggedOnUsersModel);
  private JButton navigateBack, navigateForward;
  private JLabel navigateLabel = new JLabel();

  /**
   * Model index of the sort column and the SQL direction keyword, appended as given to the order
   * by clause; they start as UserID ascending and change only through header clicks.
   */
  private int sortColumn = 0;
  private String sortDirection = "asc";

  LoggedOnUsers() {

    JScrollPane resultsPane   = resultsTable();
    JPanel navigationPanel = setupNavigationPanel();

    //--- Panel
    Box workBox = Box.createVerticalBox();

    //--- Panel elements
    Box resultsBox = Box.createHorizontalBox();
    Box navigationBox = Box.createHorizontalBox();

    //--- Add elements to panel
    resultsBox.add(resultsPane);
    navigationBox.add(navigationPanel);

    // The 50-pixel strut offsets the table from the top of the panel, and the 5-pixel strut
    // separates it from the navigation row.
    workBox.add(Box.createVerticalStrut(50));
    workBox.add(resultsBox);
    workBox.add(Box.createVerticalStrut(5));
    workBox.add(navigationBox);

    //--- Place panel on screen
    this.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
    // Under the centered FlowLayout set above, the box keeps its preferred size instead of
    // stretching to the panel.
    this.add(workBox);
  }

  //--------------------------------------------------------------------
  private JScrollPane resultsTable() {
    //--- Set up a GUI for viewing
    JScrollPane scrollpane = new JScrollPane(loggedOnUsersTable);
    // Fixes the visible table area at 400 by 350 pixels; the preferred column widths 80, 200 and
    // 120 add up to the same 400.
    loggedOnUsersTable.setPreferredScrollableViewportSize(new Dimension(400,350));
    setColumnSizes();
    setColumnCells();
    loggedOnUsersTable.setShowHorizontalLines(false);

    //--- Add a mouse listener for column clicking (for sorting)
    JTableHeader th = loggedOnUsersTable.getTableHeader();
    th.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {

        TableColumnModel columnModel = loggedOnUsersTable.getColumnModel();
        // getColumnIndexAtX gives -1 for a click past the last column, and
        // convertColumnIndexToModel passes -1 through, so the check below ignores such clicks; the
        // model index keeps sorting tied to the data column even if columns are dragged.
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = loggedOnUsersTable.convertColumnIndexToModel(viewColumn);
        if(e.getClickCount() == 1 && column != -1) {
          // Clicking the current sort column flips its direction, and clicking another column
          // starts it ascending; clicking User Name twice sorts asc, then desc. find() then reruns
          // the query from the first page.
          if(column == sortColumn) {
            if(sortDirection.equals("asc")) sortDirection = "desc";
            else                            sortDirection = "asc";
          } else {
            sortDirection = "asc";
          }
          sortColumn = column;
          find();
        }
      }
    });
    return scrollpane;
  }

  //--------------------------------------------------------------------
  private JPanel setupNavigationPanel() {

      //---- Create the record navigation buttons.
      navigateBack = new JButton(Images.backIcon);
      navigateForward = new JButton(Images.forwardIcon);
        
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");

      navigateBack.setPreferredSize(new Dimension(22,22));
      navigateForward.setPreferredSize(new Dimension(22,22));

        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);

      navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
      navigateLabel.setForeground(Color.black);

        //---- Register a listener for the back navigation buttons.
        navigateBack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    //---- Request the previous group of rows
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    loggedOnUsersModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    // After a page loads, the first row is selected and the buttons are
                    // recomputed: back is off only on the page starting at row 1, and forward is
                    // off once the model has seen the last row. Any failure, including a wrapped
                    // database error, is shown in a dialog.
                    loggedOnUsersTable.addRowSelectionInterval(0,0);
                    loggedOnUsersTable.requestFocus();
                        if (loggedOnUsersModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
                        else                                                navigateBack.setEnabled(true);
                        if (loggedOnUsersModel.getEndOfRecords())           navigateForward.setEnabled(false);
                        else                                                navigateForward.setEnabled(true);
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        //---- Register a listener for the forward navigation buttons.
        navigateForward.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    //---- Request the next group of rows.
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Mirrors the back handler; nextRecordSet does nothing once endOfRecords is
                    // set, so the page stays as it is.
                    loggedOnUsersModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    loggedOnUsersTable.addRowSelectionInterval(0,0);
                    loggedOnUsersTable.requestFocus();
                        if (loggedOnUsersModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
                        else                                                navigateBack.setEnabled(true);
                        if (loggedOnUsersModel.getEndOfRecords())           navigateForward.setEnabled(false);
                        else                                                navigateForward.setEnabled(true);
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        //--- Panel to hold navigation label
        JPanel navLabelPanel = new JPanel();
      navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        navLabelPanel.add(navigateLabel);

        //--- Panel to hold navigation buttons
        JPanel navButtonPanel = new JPanel();
      navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);

        //---- Return a panel with the navigation label on the left and the navigation buttons on the right.
      JPanel navPanel = new JPanel();
        // Two grid columns give the label and the button panel equal halves of the row.
        navPanel.setLayout(new GridLayout(0,2,0,0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);
    return navPanel;
  }

  //--------------------------------------------------------------------
  private void setColumnSizes() {

    // Must be reapplied after every load, because the model's fireTableChanged(null) makes JTable
    // rebuild its columns from the model and drop the widths and renderers set earlier.
    TableColumn column = null;
    column = loggedOnUsersTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(80);
    column = loggedOnUsersTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(200);
    column = loggedOnUsersTable.getColumnModel().getColumn(2);
    column.setPreferredWidth(120);
  }

  //--------------------------------------------------------------------
  private void setColumnCells() {

    //--- Header renderer (tool-tip)
    //    Alignment override for text display in cells
    TableCellRenderer headerRenderer = loggedOnUsersTable.getTableHeader().getDefaultRenderer();
    // The header's default renderer is shared by every header cell, so the tool tip and centering
    // apply to all three headers; the instanceof check skips a renderer of another type.
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Logged-on Users");
      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
    }
    //--- Cell renderer (tool-tips)
    //    Alignment override for text display in cells
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    // Each column needs its own renderer instance because each carries its own tool tip and
    // alignment.
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("User ID");
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    loggedOnUsersTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("User name");
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    loggedOnUsersTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Date-time of logon");
    renderer.setHorizontalAlignment(SwingConstants.CENTER);
    loggedOnUsersTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

  }

  //--------------------------------------------------------------------
  public void init() {

    //--- Load the list
    find ();
  }

  //--------------------------------------------------------------------
  public void clear () {

    // An empty table has nothing to page through, so the navigation controls are hidden along with
    // the rows.
    loggedOnUsersModel.clear ();
    setColumnSizes();
    setColumnCells();
    navigateBack.setVisible(false);
    navigateForward.setVisible(false);
    navigateLabel.setVisible(false);
  }

  //--------------------------------------------------------------------
  public void find () {

    // The wait cursors on frame, panel and header are restored at the end, and because query
    // errors are caught below, the restore always runs.
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    loggedOnUsersTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    //--- Load List
    try             {
      // executeQuery rebuilds the SQL from the current sort and reloads from row 1.
      loggedOnUsersModel.executeQuery();
      setColumnSizes();
      setColumnCells();
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
    }

    //--- De-activate table if no list entries
    if(loggedOnUsersModel.getRowCount()<1) {

      // With no rows, the navigation controls are hidden rather than just disabled.
      loggedOnUsersModel.clear ();
      loggedOnUsersModel.clear ();
      setColumnSizes();
      setColumnCells();
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);

    } else {
      //--- Select first record
      loggedOnUsersTable.addRowSelectionInterval(0,0);
      loggedOnUsersTable.requestFocus();
      navigateBack.setVisible(true);
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);
      //--- Allow moving forward only if more records remain
      navigateBack.setEnabled(false);
      // Back starts disabled because the first page begins at row 1; forward is enabled only when
      // rows remain beyond this page.
      if(!loggedOnUsersModel.getEndOfRecords()) navigateForward.setEnabled(true);
    }
    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
    loggedOnUsersTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
  }

  //--------------------------------------------------------------------
  public void delete () throws Exception {

    int rowId = 0;
    if(loggedOnUsersTable.getSelectedRowCount()>0) {

      rowId = loggedOnUsersTable.getSelectedRow();

      //--- Set up control to delete multiple rows at once
      int[] selectRows = loggedOnUsersTable.getSelectedRows();
      // Deleting from the highest selected index down keeps the lower indexes in selectRows valid,
      // since removing a row shifts only the rows after it; with rows 2 and 5 selected, row 5 goes
      // first and row 2 is still row 2.
      for(int i=loggedOnUsersTable.getSelectedRowCount()-1; i>=0; i--) {
        rowId = selectRows[i];
        //---- Delete the row on the server and remove it locally.
        try             {
          // A failure stops the loop and is passed on; rows already deleted stay deleted on the
          // server and in the table.
          loggedOnUsersModel.deleteRow(rowId);
        }
        catch (Exception e) {
          throw e;
        }

        //--- If more records to display
        if(loggedOnUsersModel.getRowCount()>0) {
          loggedOnUsersTable.clearSelection();
          // After each delete, the row just above the removed one is selected, or row 0 when the
          // first row was removed.
          if(rowId == 0) loggedOnUsersTable.addRowSelectionInterval(0,0);
          else           loggedOnUsersTable.addRowSelectionInterval(rowId-1,rowId-1);
        }
      }

    } else throw new Exception("No Row Selected");
  }

  /**
   * Table model for one page of the logon query, with paging counters that the panel reads to set
   * its buttons and label.
   */
  class LoggedOnUsersModel extends AbstractTableModel {
    //---- Query and the result set it is read from
    String query;
    ResultSet resultSet;

    //---- Array of jtable column names.
    String columnNames[] = {
      "User ID",
      "User Name",
      "Logged On"
    };

    //---- Values of the jtable model
    Vector<Vector<Object>> rows   = new Vector<Vector<Object>> ();
    /**
     * keys runs parallel to rows: element i is the logon Calendar of row i, which deleteRow needs
     * for its where clause. loadRecordSet and deleteRow keep both vectors the same length.
     */
    Vector<Object>         keys   = new Vector<Object> (); // Used to hold logon date-times

    //---- For navigation
    boolean endOfRecords = false;
    /**
     * firstRecordSetRow and lastRecordSetRow are 1-based positions, in the full result, of the
     * first and last rows shown; numCurrentSetRows is the size of this page and numRecordSetRows
     * the page size.
     */
    int firstRecordSetRow = 1;     //---- first rows
    int lastRecordSetRow = 0;      //---- last rows
    int numRecords = 0;            //---- qty of rows matching query
    int numCurrentSetRows = 0;     //---- qty of rows retrieved
    int numRecordSetRows = 50;     //---- qty of rows to get

    public LoggedOnUsersModel() {
      super();
    }

    public void executeQuery() throws Exception {

      //---- Build the query with the requested sort order.
        query   = " select tblUser.UserID,        " +
                  "tblUser.UserName," +
                  "\t tblUserActivity.Logon " +
                  "from   tblUserActivity left join tblUser on" +
                  "\t tblUser.UserID = tblUserActivity.UserID";

        // Only model indexes 0 to 2 add an order by clause; any other value leaves the result
        // unordered.
        if(sortColumn == 0) query = query + " order by tblUser.UserID "   +sortDirection;
        if(sortColumn == 1) query = query + " order by tblUser.UserName " +sortDirection;
        if(sortColumn == 2) query = query + " order by tblUserActivity.Logon "+sortDirection;

        //---- Get the number of records which match the selection criteria.
        try {
            // The count feeds only the bracketed total in the navigation label.
            getNumRecords();
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }

        //---- Initialize record set parameters and retrieve the first record set (or first set of rows).
        firstRecordSetRow = 1;
        lastRecordSetRow = 0;
        endOfRecords = false;
        try                {
            nextRecordSet();
        } catch (Exception e) {
            throw e;
        }
    }

    //---- Retrieve the number of records which match the selection criteria.
    public void getNumRecords() throws Exception {
        try {
            resultSet = Params.db_statement.executeQuery(query);
            numRecords = 0;
            while (resultSet.next()) numRecords++;
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" +
                                ex.getSQLState() + "] " +
                                "Database error code:" + ex.getErrorCode());
        }
    }

    //---- Retrieve the next record set (or next set of rows).
    public void nextRecordSet() throws Exception {

      //---- If the end of the query has been reached, just return.
      if (endOfRecords) return;

      // Returning above leaves the current page untouched; the vectors are only replaced once a
      // new page is actually read.
      rows  = new Vector<Vector<Object>> ();
      keys  = new Vector<Object> ();

      //---- Do the query (again) for our next set of records.
      try {
          // Each page reruns the complete query and steps past earlier rows, rather than holding a
          // cursor open between pages.
          resultSet = Params.db_statement.executeQuery(query);
      } catch (SQLException ex) {
          throw new Exception(ex.getMessage() + " [" +
                              ex.getSQLState() + "] " +
                              "Database error code:" + ex.getErrorCode());
      }

      //---- Not starting at row 1?
      if (lastRecordSetRow > 0) {
          //---- Scroll through to the next starting row.
          firstRecordSetRow = 1;
          // After page one, lastRecordSetRow is 50, so this loop calls next() 50 times and leaves
          // firstRecordSetRow at 51; loadRecordSet then reads from row 51 and counts
          // lastRecordSetRow on to 100.
          while (firstRecordSetRow <= lastRecordSetRow) {
              resultSet.next();
              firstRecordSetRow++;
          }
      }
      try              {
          loadRecordSet();
      } catch (Exception e) {
          throw e;
      }

      //---- Close the recordset
      resultSet.close();
    }

    //---- Retrieve the previous record set (or previous set of rows).
    public void previousRecordSet() throws Exception {

      //---- Top of record set reached?
      if (firstRecordSetRow == 1) return;
      rows  = new Vector<Vector<Object>> ();
      keys  = new Vector<Object> ();

      //---- Do the query (again) for our previous set of records.
      try {
          resultSet = Params.db_statement.executeQuery(query);
      } catch (SQLException ex) {
          throw new Exception(ex.getMessage() + " [" +
                              ex.getSQLState() + "] " +
                              "Database error code:" + ex.getErrorCode());
      }

      //---- Not starting at row 1?
      if (firstRecordSetRow > 1) {

      //---- Reset the end of record set flag
      endOfRecords = false;

        //---- Scroll through to the previous starting row.
        firstRecordSetRow = 1;
        // With a page size of 50, on rows 51 to 100 the loop skips 100 - (50 + 50) = 0 rows and
        // rows 1 to 50 reload. With 120 rows, on the page 101 to 120 it skips 120 - (20 + 50) = 50
        // rows and rows 51 to 100 reload. endOfRecords is cleared above because rows now follow
        // the page.
        while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
            resultSet.next();
            firstRecordSetRow++;
        }

        // lastRecordSetRow is rewound to the row before the new page, so loadRecordSet's
        // increments end on the page's last row.
        lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
      }
      try              {
          loadRecordSet();
      } catch (Exception e) {
          throw e;
      }

      //---- Close the recordset
      resultSet.close();
    }

    //---- Populate display table with record set (or set of rows).
    private void loadRecordSet() throws Exception {

		// One DateTimeField is reused to format every logon timestamp of the page with the
		// configured display and database formats.
		DateTimeField logon = new DateTimeField ();

        logon.setDisplayFormat (Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);

        // Reading stops after numRecordSetRows rows, or sets endOfRecords when the result runs
        // out. After a full page, one more row is peeked, so with exactly 50 rows forward is
        // disabled on the first page. An empty result gives zero rows and the label "Records 1 to
        // 0".
        numCurrentSetRows = 0;
        int row = 0;
        while (row < numRecordSetRows)     {

            //---- Check if past last record
            if (!resultSet.next()) {
                endOfRecords = true;
                break;
            }
            String userID = resultSet.getString(1);
            String userName = resultSet.getString(2);

			logon.setDateTime (resultSet.getTimestamp(3));
			// The clone gives each key its own Calendar object, independent of the field reused
			// for every row.
			Calendar copyCalendar = (Calendar) logon.getDateTime ().clone ();

            if (userID   != null) userID   = userID.trim ();
            if (userName != null) userName = userName.trim ();

            //---- Create a Vector for the new row that we're adding.
            Vector<Object> newRow = new Vector<Object> ();
            newRow.addElement (userID);
            newRow.addElement (userName);
            newRow.addElement (logon.getText ());
            rows.addElement (newRow);
            keys.addElement (copyCalendar);

            row++;
            numCurrentSetRows++;
            // lastRecordSetRow counts on from the rows skipped before loading, so it ends as the
            // position of the last row shown.
            lastRecordSetRow++;
        }

        //---- A full set was read; flag the end if no further row follows
        if (!endOfRecords && !resultSet.next()) endOfRecords = true;

        try {
            // A null event makes JTable treat the change as a new structure and rebuild its
            // columns, which is why callers reapply column sizes and renderers; any exception here
            // is ignored.
            fireTableChanged (null);
        } catch (Exception tce) {
        }

        //---- Show which records are displayed.
        navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " +
                              getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
    }

    //---- Clear table
    public void clear () {
        rows  = new Vector<Vector<Object>> ();
        keys  = new Vector<Object> ();
        try {
            fireTableChanged (null);
        } catch (Exception tce) {
        }
    }

    //---- Delete selected row
    public void deleteRow(int rowId) throws Exception {

      // The server row is matched by user ID together with the logon Calendar, formatted into the
      // where clause by getDBQueryDateTime.
      DateTimeField logon = new DateTimeField ();
      logon.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);

      //--- Get the table key value.
      String userID = (String) getValueAt (rowId,0);
      logon.setDateTime ((Calendar)getKeyValueAt(rowId));

          // Doubling single quotes keeps an ID that contains ' inside the quoted SQL literal.
          if (userID   != null) userID   = userID.trim ();
          //--- Escape quotes for the SQL literal
          if (userID   != null) userID   = userID.replace ("'", "''");

        //---- Delete the row on the server and remove it locally.
        String delete = " delete from tblUserActivity "  +
                        "where  UserID = '"     + userID + "'" +
                        " and\t Logon = "        + logon.getDBQueryDateTime ();

        try {
            Params.db_statement.executeUpdate(delete);
            // Decrementing both counters keeps the paging arithmetic aligned with the shrunken
            // server result. On rows 51 to 100, one delete leaves last 99 and current 49, so
            // previous skips 99 - (49 + 50) = 0 rows, and next skips 99 rows and lands on the row
            // that followed the old page.
            lastRecordSetRow--;
            numCurrentSetRows--;
        } catch (SQLException ex) {
          throw new Exception(ex.getMessage() + " [" +
                              ex.getSQLState() + "] " +
                              "Database error code:" + ex.getErrorCode());
        }

        // Reached only when the server delete succeeded; both parallel vectors drop the row, and
        // fireTableRowsDeleted, being a row event, keeps the column renderers.
        rows.removeElementAt (rowId);
        keys.removeElementAt (rowId);
        fireTableRowsDeleted(rowId,rowId);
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
     * Returns numRecords, the total match count from getNumRecords, not the page size; it feeds
     * the label's bracketed total.
     */
    public int getNumRecordSetRows() {
        return numRecords;
    }

    public boolean getEndOfRecords() {
        return endOfRecords;
    }

    //---- Model methods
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

    public Class getColumnClass(int column) {
          if (column == 0) return String.class;
      else if (column == 1) return String.class;
      else if (column == 2) return String.class;
      else                  return Object.class;
    }

    /**
     * No cell is editable, so setValueAt is reached only through direct calls.
     */
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * The index is a row of the current page, valid from 0 to getRowCount() - 1.
     */
    public Object getKeyValueAt(int aRow) {
      return keys.elementAt (aRow);
    }

    public Object getValueAt(int aRow, int aColumn) {
        Vector row = (Vector) rows.elementAt(aRow);
        return row.elementAt(aColumn);
    }

    public void setValueAt(Object value, int row, int column) {
        Vector dataRow  = (Vector) rows.elementAt(row);
        dataRow.setElementAt(value,column);
    }
  }
}
