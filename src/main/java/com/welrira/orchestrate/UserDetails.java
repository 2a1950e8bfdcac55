/*
 * Shows users from tblUser, joined to tblUserType for the type name, in pages of up to 50 rows.
 * The user can filter by an exact user ID, sort by clicking a column header, edit names and types
 * in place, add, delete and save rows, and reset a user's password. The outer panel owns the
 * widgets and the sort state. The inner table model reads the filter field and the sort fields to
 * build its SQL, runs it through the shared Params.db_statement, and records the indexes of edited
 * rows in modifiedRows so that save writes only those rows. init loads the user types and then
 * calls find. The paging buttons re-run the whole query and skip rows to reach the wanted page.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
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
 * Panel that holds the filter field, the user table, the paging controls and the reset-password
 * button; the table model is an inner class so it can read userID, sortColumn and sortDirection
 * directly.
 */
class UserDetails extends JPanel {

/**
 * The model, the table and the scroll pane are built in field initializers, so they already exist
 * when the constructor calls resultsTable.
 */
private UserDetailsModel  userDetailsModel = new UserDetailsModel();
private JTable            userDetailsTable = new JTable(userDetailsModel);
private JScrollPane       userDetailsTableScrollPane = new JScrollPane(userDetailsTable);
private JButton           navigateBack;
private JButton           navigateForward;
private JLabel            navigateLabel = new JLabel();
/**
 * Model column index (0 to 2) used by UserDetailsModel.executeQuery to pick the ORDER BY column;
 * header clicks change it.
 */
private int               sortColumn = 0;
/**
 * Appended as written to the ORDER BY clause, so it must stay exactly "asc" or "desc".
 */
private String            sortDirection = "asc";
private JButton           resetPassword;

/**
 * Filter input; when its text is empty, executeQuery adds no where clause and lists every user.
 */
private FormattedTextField userID = new FormattedTextField(10);

/**
 * Parallel to userTypes: index i in both vectors describes the same type, and getUserTypeID relies
 * on that pairing.
 */
private Vector<Integer> userTypeIDs = new Vector<Integer>();
private Vector<String> userTypes = new Vector<String>();

/**
 * Last key event seen by any of the Tab listeners; it is set back to null once a Tab has been
 * handled.
 */
private KeyEvent lastKeyEvent;

    /**
     * Stacks the filter row, the table and the paging row vertically and places the reset button
     * beside them. The column 2 dropdown built here uses the userTypes vector as it is at
     * construction, which is empty; init later installs a new one.
     */
    UserDetails() {

// Create search filter panel
        JPanel filterPanel = setupFilterPanel();

// Create user details table
        resultsTable();
        
// Create navigation step panel
        JPanel navigationPanel = setupNavigationPanel();     

// Create work panel
        Box workBox              = Box.createVerticalBox();
        Box filterBox            = Box.createHorizontalBox();
        Box detailBox            = Box.createHorizontalBox();
        Box navigationBox        = Box.createHorizontalBox();

        filterBox.add(filterPanel);
        detailBox.add(userDetailsTableScrollPane);
        navigationBox.add(navigationPanel);

        // Struts add fixed vertical gaps of 5 and 10 pixels between the stacked rows.
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(filterBox);
        workBox.add(Box.createVerticalStrut(10));
        workBox.add(detailBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);

// Reset password button
        resetPassword = new JButton("Password");
        // Stays disabled until find has loaded at least one row and selected row 0, because
        // resetPassword acts on the selected row.
        resetPassword.setEnabled(false);
        resetPassword.setMnemonic('A');
        resetPassword.setToolTipText("Reset the user's password");
        resetPassword.addActionListener (
                        new ActionListener () {
                            // Errors from the reset are shown in a dialog instead of leaving the
                            // listener.
                            public void actionPerformed(ActionEvent e) { try { resetPassword(); } catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); } };
                        }
        );

// Lay out work area and reset password button

        GridBagLayout layout = new GridBagLayout();
        // With the default RELATIVE gridx, the second component goes to the right of the first.
        // GridBagLayout.setConstraints stores a copy, so the 40-pixel top inset set afterwards
        // applies only to the button.
        GridBagConstraints constraints = new GridBagConstraints();

        setLayout(layout);

        // NORTH keeps both components at the top of their cells when the panel is taller than they
        // need.
        constraints.anchor = GridBagConstraints.NORTH;
        layout.setConstraints(workBox, constraints);
        add(workBox);
        constraints.insets = new Insets(40, 10, 0, 0);
 layout.setConstraints(resetPassword, constraints);
 add(resetPassword);

    }

    private JPanel setupFilterPanel() {
// Add filter panel

        JPanel filterPanel = new JPanel();
        // Zero gaps keep the label flush against the field.
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        filterPanel.add(new JLabel("User ID: "));
        filterPanel.add(userID);

        return filterPanel;

    }

    /**
     * Sets up the table size, column widths, renderers and editors, and installs header clicks as
     * the sort control.
     */
    private void resultsTable() {

// Create user details table

        userDetailsTable.setPreferredScrollableViewportSize(new Dimension(400, 350));
        setColumnSizes();
        setColumnCells();
        userDetailsTable.setShowHorizontalLines(false);

// Add column moused clicked listener to sort columns
        JTableHeader th = userDetailsTable.getTableHeader();
        // A single click on the header column that is already the sort column flips asc and desc;
        // a click on any other column sorts it asc. Then find re-runs the query from the first
        // page. Example: clicking User Name twice gives order by UserName asc, then desc.
        th.addMouseListener(
                         new MouseAdapter() {
                         public void mouseClicked(MouseEvent e) {
                            TableColumnModel columnModel = userDetailsTable.getColumnModel();
                            // The x position is turned into a view column and then into a model
                            // column, so a column dragged to a new place still sorts by its own
                            // SQL column; a click outside every column gives -1 and is ignored.
                            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                            int column = userDetailsTable.convertColumnIndexToModel(viewColumn);
                            if (e.getClickCount() == 1 && column != -1) {
                                if (column == sortColumn) {
                                    if (sortDirection.equals("asc")) {
                                        sortDirection = "desc";
                                    } else {
                                        sortDirection = "asc";
                                    }
                                } else {
                                    sortDirection = "asc";
                                }
                                sortColumn = column;
                                find();
                            }
                         }
                         }
        );

    }

    /**
     * Builds the paging row: the "Records x to y [of n]" label on the left and the back and
     * forward buttons on the right.
     */
    private JPanel setupNavigationPanel() { 

// Create navigation step panel

        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));

        // Both buttons start disabled; find and the two handlers below set them from the model's
        // paging state.
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);
        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);

// Add previous and next results listeners

        navigateBack.addActionListener(
                              new ActionListener() { public void actionPerformed(ActionEvent ae) {
                                 // Loads the previous page, then reapplies widths and cell setup.
                                 // The model signals changes with fireTableChanged(null), which
                                 // JTable treats as a structure change and answers by rebuilding
                                 // its columns, so their custom settings are lost.
                                 try {
                                     navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                                     userDetailsModel.previousRecordSet();
                                     navigateBack.setCursor(Cursor.getDefaultCursor()); 
                                     setColumnSizes(); 
                                     setColumnCells();
                                     userDetailsTable.addRowSelectionInterval(0, 0); 
                                     userDetailsTable.requestFocus();
                                     // Back is enabled only when the page does not start at row 1,
                                     // and forward only while the model has not hit the end of the
                                     // results.
                                     if (userDetailsModel.getFirstRecordSetRow() == 1) {
                                         navigateBack.setEnabled(false);
                                     } else { 
                                         navigateBack.setEnabled(true);
                                     }
                                     if (userDetailsModel.getEndOfRecords()) {
                                        navigateForward.setEnabled(false);
                                     } else {
                                        navigateForward.setEnabled(true);  
                                     }
                                 } catch(Exception e) { JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
                              } } );

        navigateForward.addActionListener(
                              new ActionListener() { public void actionPerformed(ActionEvent ae) {
                                 try {
                                     // Same steps as the back button, but advancing one page.
                                     navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                                     userDetailsModel.nextRecordSet();
                                     navigateForward.setCursor(Cursor.getDefaultCursor()); 
                                     setColumnSizes(); 
                                     setColumnCells();
                                     userDetailsTable.addRowSelectionInterval(0, 0); 
                                     userDetailsTable.requestFocus();
                                     if (userDetailsModel.getFirstRecordSetRow() == 1) {
                                         navigateBack.setEnabled(false);
                                     } else { 
                                         navigateBack.setEnabled(true);
                                     }
                                     if (userDetailsModel.getEndOfRecords()) {
                                        navigateForward.setEnabled(false);
                                     } else {
                                        navigateForward.setEnabled(true);  
                                     }
                                 } catch(Exception e) { JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
                              } } );

        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navLabelPanel.add(navigateLabel);
        
        JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);

        JPanel navPanel = new JPanel();
        // Zero rows and two columns give two equal cells side by side: the label on the left and
        // the buttons on the right.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);
        
        return navPanel;

    }

    /**
     * Sets preferred widths of 80, 220 and 100 pixels on view columns 0 to 2. It must run again
     * after every column rebuild caused by fireTableChanged(null).
     */
    private void setColumnSizes() {

        TableColumn column = null; 

        column = userDetailsTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(80);

        column = userDetailsTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(220);

        column = userDetailsTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(100);

    }

    /**
     * Installs the header renderer settings and a renderer and editor for each of the three
     * columns. The Tab listeners form a cycle: from column 0 Tab goes to 1 and Shift-Tab to 2,
     * from 1 Tab goes to 2 and Shift-Tab to 0, and from 2 Tab goes to 0 and Shift-Tab to 1, all on
     * the selected row.
     */
    private void setColumnCells() {

        TableCellRenderer headerRenderer = userDetailsTable.getTableHeader().getDefaultRenderer();
        // The header renderer is the table's shared default, so the instanceof check guards the
        // casts when the look and feel supplies another type.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("User Details");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }

        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        // Column 0 shows the user ID and is edited with a plain text field.
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("User ID");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        userDetailsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        TextField userID = new TextField(); 
        userID.setFont(userID.getFont().deriveFont(11.0f));
        CellEditor editor = new CellEditor(userID);
        // A click count of 1 starts editing on a single click instead of a double click.
        editor.setClickCountToStart(1);
        editor.addKeyListener(
                               new KeyAdapter() {
                                public void keyPressed(KeyEvent ke) { 
                                    lastKeyEvent = ke;
                                    // Consuming the Tab keeps JTable's own Tab handling from
                                    // moving the selection as well.
                                    if (ke != null && ke.getKeyChar() == '\t') {
                                        ke.consume();
                                        if (lastKeyEvent.isShiftDown()) {
                                            editCell(userDetailsTable.getSelectedRow(), 2);
                                        } else {
                                            editCell(userDetailsTable.getSelectedRow(), 1);
                                        }
                                        lastKeyEvent = null;
                                    }
                                  }
                               }
        );
        userDetailsTable.getColumnModel().getColumn(0).setCellEditor(editor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("User name");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        userDetailsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

        // Column 1 shows the user name, with the same single-click text editing.
        TextField userName = new TextField(); 
        userName.setFont(userName.getFont().deriveFont(11.0f));
        editor = new CellEditor(userName);
        editor.setClickCountToStart(1);
        editor.addKeyListener(
                               new KeyAdapter() {
                                public void keyPressed(KeyEvent ke) { 
                                    lastKeyEvent = ke;
                                    if (ke != null && ke.getKeyChar() == '\t') {
                                        ke.consume();
                                        if (lastKeyEvent.isShiftDown()) {
                                            editCell(userDetailsTable.getSelectedRow(), 0);
                                        } else {
                                            editCell(userDetailsTable.getSelectedRow(), 2);
                                        }
                                        lastKeyEvent = null;
                                    }
                                  }
                               }
        );
        userDetailsTable.getColumnModel().getColumn(1).setCellEditor(editor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("User type");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        userDetailsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

        // The dropdown is built from whatever vector userTypes refers to at this moment.
        // getUserTypes assigns new vectors, so the type choices appear only in editors built after
        // init has loaded them.
        DropdownCellEditor dropdownCellEditor = new DropdownCellEditor(userTypes);
        dropdownCellEditor.getComponent().setFont(dropdownCellEditor.getComponent().getFont().deriveFont(11.0f));
        dropdownCellEditor.addKeyListener(
                               new KeyAdapter() {
                                public void keyPressed(KeyEvent ke) { 
                                    lastKeyEvent = ke;
                                    if (ke != null && ke.getKeyChar() == '\t') {
                                        ke.consume();
                                        if (lastKeyEvent.isShiftDown()) {
                                            editCell(userDetailsTable.getSelectedRow(), 1);
                                        } else {
                                            editCell(userDetailsTable.getSelectedRow(), 0);
                                        }
                                        lastKeyEvent = null;
                                    }
                                  }
                               }
        );
        userDetailsTable.getColumnModel().getColumn(2).setCellEditor(dropdownCellEditor);

    }

    /**
     * Moves the viewport so the top-left corner of the row's first cell is at the top of the
     * visible area, then repaints the frame.
     */
    private void scrollRowToVisible(int row) {

        JViewport viewport = userDetailsTableScrollPane.getViewport();
        Rectangle rect = userDetailsTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
        
    }

// Add editor panel listener to open default editor in column

    private void editCell(final int row, final int column) {

       EventQueue.invokeLater(new Runnable() {
            public void run() {
               userDetailsTable.clearSelection();
               userDetailsTable.addRowSelectionInterval(row, row);
               userDetailsTable.editCellAt(row, column);
               userDetailsTable.requestFocus(); 
               if (column == 2) {
                   ((DropdownCellEditor)userDetailsTable.getCellEditor(row, column)).getComponent().requestFocus(); 
               } else {
                   ((DefaultCellEditor)userDetailsTable.getCellEditor(row, column)).getComponent().requestFocus(); 
               }
            }
          });

    }

    /**
     * Encrypts a fixed default password through Logon.encryptPassword, writes it to tblUser for
     * the user on the selected row, and commits. On an SQL error it rolls back and rethrows a
     * message with the SQL state and error code.
     */
    private void resetPassword() throws Exception {

char [] encryptedPassword = Logon.encryptPassword("PASSWORD");
// Quotes are added here because the value is concatenated straight into the statement as an SQL
// string literal.
String password = "'" + new String(encryptedPassword, 0, encryptedPassword.length) + "'";
String userID = (String)userDetailsModel.getValueAt(userDetailsTable.getSelectedRow(), 0);
String userName = (String)userDetailsModel.getValueAt(userDetailsTable.getSelectedRow(), 1);

String update = " update tblUser"
              + " set    Password = " + password
              + " where\t UserID = '" + (userID == null ? null : StringManager.SQLStringFormat(userID)) + "'";

        try {
            Params.db_statement.executeUpdate(update);
                Params.db.commit();
        } 
        catch(SQLException ex) {
            // Any failure of the rollback itself is ignored so that the first SQL error is the one
            // reported.
            try { Params.db.rollback(); } catch (SQLException re) { }
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        JOptionPane.showMessageDialog(Params.frame, "The password for " + userName + " has been reset to " + "PASSWORD", "Reset Password", JOptionPane.INFORMATION_MESSAGE);

    }
     
    /**
     * Replaces both type vectors with new ones and fills them in result order with each ID and its
     * trimmed name, keeping matching indexes.
     */
    private void getUserTypes() throws Exception {

userTypeIDs = new Vector<Integer>();
userTypes = new Vector<String>();

String query = " select ID,"
             + "\t Name"
             + " from\t tblUserType";
    
ResultSet resultSet;

        try {
            resultSet = Params.db_statement.executeQuery(query);
            while(resultSet.next()) {
                int userTypeID = resultSet.getInt(1);
                String userTypeName = resultSet.getString(2);
                if (userTypeName != null) userTypeName = userTypeName.trim();
                userTypeIDs.addElement(new Integer(userTypeID)); 
                userTypes.addElement(userTypeName); 
            }
            resultSet.close();
        } 
        catch(SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

    }

    /**
     * Looks for the name by linear search and returns the ID at the same index, or 0 when no name
     * matches. Example: with IDs [3, 5] and names ["Admin", "Clerk"], "Clerk" matches at i = 1 and
     * gives 5.
     */
    private int getUserTypeID(String userTypeName) {

int userTypeID = 0;         

        for (int i = 0; i < userTypes.size(); i++) {
            if (userTypeName.equals(userTypes.elementAt(i))) {
                userTypeID = userTypeIDs.elementAt(i).intValue();
                break;
            }
        }

        return userTypeID;

    }       

    /**
     * Loads the user types and installs a dropdown for column 2 built from them, then runs find.
     * If loading the types fails, the error is shown and find still runs.
     */
    public void init() {

        userID.setFormatStyle((byte)0);
        
        try {
            getUserTypes();

DropdownCellEditor dropdownCellEditor = new DropdownCellEditor(userTypes);
dropdownCellEditor.getComponent().setFont(dropdownCellEditor.getComponent().getFont().deriveFont(11.0f));
dropdownCellEditor.addKeyListener(
                               new KeyAdapter() {
                                public void keyPressed(KeyEvent ke) { 
                                    lastKeyEvent = ke;
                                    if (ke != null && ke.getKeyChar() == '\t') {
                                        ke.consume();
                                        if (lastKeyEvent.isShiftDown()) {
                                          editCell(userDetailsTable.getSelectedRow(), 1);
                                        } else {
                                          editCell(userDetailsTable.getSelectedRow(), 0);
                                        }
                                        lastKeyEvent = null;
                                    }
                                  }
                               }
        );
// This editor also uses the Tab cycle for column 2: Tab goes to column 0 and Shift-Tab to column
// 1.
userDetailsTable.getColumnModel().getColumn(2).setCellEditor(dropdownCellEditor);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        find();

    }

    public void clearFilter() {

        userID.setText(""); 

    }

    /**
     * Empties the filter and the table, disables the reset button and hides the paging controls;
     * the model's page counters keep their values.
     */
    public void clear() {

        clearFilter();
        resetPassword.setEnabled(false);
        userDetailsModel.clear();
        setColumnSizes(); 
        setColumnCells(); 
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);

    }
    
    /**
     * Runs the query for the current filter and sort from the first page, showing a wait cursor on
     * the frame, the panel and the header meanwhile. It then sets the paging and reset controls
     * from the result.
     */
    public void find() {

        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        userDetailsTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            userDetailsModel.executeQuery();
        } catch (Exception e) { 
            // When the query fails, the reset button is disabled and the error shown; the
            // row-count check below then decides what is displayed.
            resetPassword.setEnabled(false);
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        setColumnSizes();
        setColumnCells();

        // No rows: the model is emptied, every paging control is hidden, and the status line
        // reports that nothing matched.
        if (userDetailsModel.getRowCount() < 1) {
            userDetailsModel.clear();
            userDetailsModel.clear();
            setColumnSizes(); 
            setColumnCells(); 
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            resetPassword.setEnabled(false);
            Params.navigation.setStatus("No matching entries found");
        } else {
            // Rows found: the first row is selected so the reset button has a target. Back is
            // disabled because this is always the first page, and forward is enabled only if more
            // records remain.
            userDetailsTable.addRowSelectionInterval(0, 0);
            userDetailsTable.requestFocus(); 
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            navigateBack.setEnabled(false);
            if (!userDetailsModel.getEndOfRecords()) {
                navigateForward.setEnabled(true);
            }
            resetPassword.setEnabled(true);
        }

        // The default cursors are restored on all three components whether or not the query
        // succeeded.
        Params.frame.setCursor(Cursor.getDefaultCursor()); 
        this.setCursor(Cursor.getDefaultCursor());
        userDetailsTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

    }

    /**
     * Adds a blank row just below the selected row, or at the top when nothing is selected, then
     * selects it, scrolls to it and opens its user ID cell. Example: with row 4 selected, the new
     * row goes in at index 5.
     */
    public void add() { 

// If editing then stop current cell editor generate exit event and save modifications

        if (userDetailsTable.isEditing()) {
            // Stopping the open editor first passes its pending value through setValueAt before
            // row indexes shift.
            if (userDetailsTable.getCellEditor() instanceof DefaultCellEditor) ((DefaultCellEditor)userDetailsTable.getCellEditor()).stopCellEditing();
            if (userDetailsTable.getCellEditor() instanceof DropdownCellEditor) ((DropdownCellEditor)userDetailsTable.getCellEditor()).stopCellEditing();
        } 

        int rowId = 0;

// If row(s) selected add row after currently selected row (else add at top)

        if (userDetailsTable.getSelectedRowCount() > 0) {
            rowId = userDetailsTable.getSelectedRow();
            rowId++;
        }
        userDetailsModel.addRow(rowId); 
        setColumnSizes(); 
        setColumnCells(); 
        userDetailsTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
        editCell(rowId, 0);

    }

    /**
     * Ends any open edit so its value reaches the model, then writes every pending row. The reset
     * button is enabled only when the model's save returns without an error.
     */
    public void save() throws Exception {

// If editing then stop current cell editor generate exit event and save modifications

        if (userDetailsTable.isEditing()) {
            if (userDetailsTable.getCellEditor() instanceof DefaultCellEditor) ((DefaultCellEditor)userDetailsTable.getCellEditor()).stopCellEditing();
            if (userDetailsTable.getCellEditor() instanceof DropdownCellEditor) ((DropdownCellEditor)userDetailsTable.getCellEditor()).stopCellEditing();
        } 

        try {
            userDetailsModel.save();
            resetPassword.setEnabled(true);
        } catch (Exception e) { throw e; }

        setColumnSizes(); 
        setColumnCells(); 

    }

    /**
     * Deletes every selected row, removing from the last index to the first so the indexes not yet
     * handled still point at the right rows. Example: with rows [2, 5] selected, row 5 goes first,
     * then row 2. After each removal the row above is selected, or row 0 if the removed row was
     * first.
     */
    public void delete() throws Exception {

// If editing then stop current cell editor generate exit event and save modifications

        if (userDetailsTable.isEditing()) {
            if (userDetailsTable.getCellEditor() instanceof DefaultCellEditor) ((DefaultCellEditor)userDetailsTable.getCellEditor()).stopCellEditing();
            if (userDetailsTable.getCellEditor() instanceof DropdownCellEditor) ((DropdownCellEditor)userDetailsTable.getCellEditor()).stopCellEditing();
        } 

        int rowId = 0;

// If rows selected then delete rows else report no rows selected

        if (userDetailsTable.getSelectedRowCount() > 0) {
            rowId = userDetailsTable.getSelectedRow();
            // The selected indexes are copied before the loop because the loop clears and changes
            // the selection.
            int[] selectRows = userDetailsTable.getSelectedRows();
            for (int i = userDetailsTable.getSelectedRowCount()-1; i >= 0; i--) {
                rowId = selectRows[i];
                try {
                    userDetailsModel.deleteRow(rowId); 
                } catch (Exception e) { throw e; }

                if (userDetailsModel.getRowCount() > 0) {
                    userDetailsTable.clearSelection();
                    if (rowId == 0) {
                        userDetailsTable.addRowSelectionInterval(0, 0); 
                    } else {
                        userDetailsTable.addRowSelectionInterval(rowId-1, rowId-1); 
                    }
                }
            }    
        } else { throw new Exception("No Row Selected"); }

    }

    /**
     * True while any row has edits that have not been saved.
     */
    public boolean modified() {
        return userDetailsModel.modified();
    }

    /**
     * Table model that keeps the current page as a vector of three-value row vectors and tracks
     * paging by counting rows read through the result set. firstRecordSetRow is the 1-based
     * position of the page's first row, and lastRecordSetRow counts the rows read up to the end of
     * the page.
     */
    class UserDetailsModel extends AbstractTableModel {

String               query;
String               countQuery;
ResultSet            resultSet;
String []            columnNames = { "User ID", "User Name", "Type" };
/**
 * Each inner vector holds the user ID, the user name and the type name, in the order of
 * columnNames.
 */
Vector<Vector<Object>>     rows = new Vector<Vector<Object>>();
/**
 * Indexes into rows of rows that were added or edited since the last load or save; addRow and
 * deleteRow shift these indexes when rows move.
 */
Vector<Integer>  modifiedRows = new Vector<Integer>(); 
boolean              endOfRecords = false;
int                  firstRecordSetRow = 1;
int                  lastRecordSetRow = 0;
int                  numRecords = 0;
int                  numCurrentSetRows = 0;
/**
 * Page size: loadRecordSet reads at most this many rows at a time.
 */
int                  numRecordSetRows = 50;

public UserDetailsModel() { }

/**
 * Builds the page query and a count query with the same join and filter; only the page query gets
 * ORDER BY. It then resets the paging state and loads the first page through nextRecordSet.
 */
public void executeQuery() throws Exception {

String whereClause = null;

query = " select tblUser.UserID,        "
      + "tblUser.UserName,\t"
      + " tblUserType.Name"
      + " from   tblUser left join tblUserType on\t"
      + " tblUserType.ID = tblUser.UserTypeID";

countQuery = " select count(*)"
           + " from   tblUser left join tblUserType on"
           + "     tblUserType.ID = tblUser.UserTypeID";

    // An exact-match filter on UserID; the text is passed through StringManager.SQLStringFormat
    // and quoted.
    if (!UserDetails.this.userID.getText().equals("")) {
        if (whereClause == null) {
            whereClause = " where tblUser.UserID = '" + StringManager.SQLStringFormat(UserDetails.this.userID.getText()) + "'";
        } else {
            whereClause += " and tblUser.UserID = '" + StringManager.SQLStringFormat(UserDetails.this.userID.getText()) + "'";
        }
    }

    if (whereClause != null) {
        query += whereClause;
        countQuery += whereClause;
    }

//  Sort order of the selected column
    if (UserDetails.this.sortColumn == 0) query += " order by tblUser.UserID " + UserDetails.this.sortDirection;
    if (UserDetails.this.sortColumn == 1) query += " order by tblUser.UserName " + UserDetails.this.sortDirection;
    if (UserDetails.this.sortColumn == 2) query += " order by tblUserType.Name " + UserDetails.this.sortDirection;

    // A failed count is shown to the user but the page is still loaded; numRecords then keeps its
    // earlier value.
    try { 
        getNumRecords(); 
        } catch(Exception ex) { 
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); 
    }
    // Setting lastRecordSetRow to 0 makes nextRecordSet skip nothing, so the first 50 rows are
    // loaded.
    firstRecordSetRow = 1;
    lastRecordSetRow = 0;
    endOfRecords = false;
    try {
        nextRecordSet();
    } catch (Exception e) { throw e; }

}

/**
 * Stores the count from the first result row in numRecords; if no row comes back, the value is
 * left unchanged.
 */
public void getNumRecords() throws Exception {

    try {
        resultSet = Params.db_statement.executeQuery(countQuery);
        if (resultSet.next()) {
            numRecords = resultSet.getInt(1);
        }
        resultSet.close();
    } 
    catch(SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    }

    /**
     * Returns at once at the end of the results, or when Params.navigation.saveModifications()
     * returns false. Otherwise it re-runs the query and skips the lastRecordSetRow rows already
     * shown. Example: after the first page, lastRecordSetRow is 50, the loop moves
     * firstRecordSetRow to 51, and loading raises lastRecordSetRow to 100.
     */
    public void nextRecordSet() throws Exception {

        if (endOfRecords) return;
        if (!Params.navigation.saveModifications()) return;

// The page buffers are replaced before the query runs, so edits still pending are dropped from the
// model at this point.
rows = new Vector<Vector<Object>>();
modifiedRows = new Vector<Integer>();

        try {
            resultSet = Params.db_statement.executeQuery(query);
        } 
        catch(SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        if (lastRecordSetRow > 0) {
            firstRecordSetRow = 1;
            while (firstRecordSetRow <= lastRecordSetRow) {
                resultSet.next();
                ++firstRecordSetRow;
            }
        }
        try {
        loadRecordSet();
        } catch (Exception e) { throw e; }

        resultSet.close();

}

/**
 * Goes back one page by skipping lastRecordSetRow - (numCurrentSetRows + numRecordSetRows) rows.
 * Example: for a 20-row page at 101 to 120, 120 - 70 = 50 rows are skipped, lastRecordSetRow
 * becomes 50, and rows 51 to 100 are loaded.
 */
public void previousRecordSet() throws Exception {

        if (firstRecordSetRow == 1) return;
        if (!Params.navigation.saveModifications()) return;

rows = new Vector<Vector<Object>>();
modifiedRows = new Vector<Integer>();

        try {
            resultSet = Params.db_statement.executeQuery(query);
        } 
        catch(SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        if (firstRecordSetRow > 1) {
            endOfRecords = false;
            firstRecordSetRow = 1;
            // For the second page (last 100, current 50), the bound is 0, so nothing is skipped
            // and the load starts again at row 1.
            while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
                resultSet.next();
                ++firstRecordSetRow;
            }
            lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
        }
        try {
        loadRecordSet();
        } catch (Exception e) { throw e; }

        resultSet.close();

}

/**
 * Reads up to numRecordSetRows rows from the open result set, trims the strings and advances
 * numCurrentSetRows and lastRecordSetRow for each row. It sets endOfRecords when the rows run out.
 */
private void loadRecordSet() throws Exception {

        numCurrentSetRows = 0;

        for (int row = 0; row < numRecordSetRows; row++) { 

            if (resultSet.next()) {

                String userID = resultSet.getString(1);
                String userName = resultSet.getString(2);
                String userTypeName = resultSet.getString(3);

                if (userID != null) userID = userID.trim();
                if (userName != null) userName = userName.trim();
                if (userTypeName != null) userTypeName = userTypeName.trim();

                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(userID);
                newRow.addElement(userName);
                newRow.addElement(userTypeName);

                rows.addElement(newRow);

                ++numCurrentSetRows;
                ++lastRecordSetRow;

            } else {
                endOfRecords = true;
                break;
            }
    
        }

        // After a full page, one extra next() checks whether more rows exist. The row it consumes
        // is not lost, because the next page runs the query again.
        if (!endOfRecords && !resultSet.next()) endOfRecords = true;

        // Exceptions thrown by table listeners are ignored; a null event makes JTable rebuild its
        // columns.
        try { fireTableChanged(null); } catch (Exception tce) { }
        // The "[of n]" value is numRecords from the count query, not the page size.
        navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");

    }

    /**
     * Empties the page and its pending edits; the paging counters are left unchanged.
     */
    public void clear() {

        rows = new Vector<Vector<Object>>();
        modifiedRows = new Vector<Integer>(); 
        try { fireTableChanged(null); } catch (Exception tce) { }

    }
    
    /**
     * Inserts a row of three nulls at rowId and marks it pending. Pending indexes at or after
     * rowId move up by one to follow their rows. Example: pending [2, 5] with an insert at 3
     * becomes [2, 6, 3].
     */
    public void addRow(int rowId) {

int row;

        for (int i = 0; i < modifiedRows.size(); i++) {
            row = modifiedRows.elementAt(i).intValue();
            if (row >= rowId) {
                modifiedRows.setElementAt(new Integer(row+1), i);
            }
        }

        Vector<Object> newRow = new Vector<Object>();
        newRow.addElement(null);
        newRow.addElement(null);
        newRow.addElement(null);
        rows.insertElementAt(newRow, rowId);
        // The indexOf check keeps each row index in the pending list only once.
        if (modifiedRows.indexOf(new Integer(rowId)) < 0)  modifiedRows.addElement(new Integer(rowId));

        try { fireTableChanged(null); } catch (Exception tce) { }

    }

    /**
     * If the row's user ID exists in tblUser, it is deleted there and the page counters drop by
     * one; a row that was never saved is only removed from the model. Its pending index is then
     * dropped and larger indexes shift down. Example: pending [1, 4, 7] after deleting row 4
     * becomes [1, 6].
     */
    public void deleteRow(int rowId) throws Exception {

int row;

        try {
        if (checkDBRow(rowId)) {                             
            String userID = (String)getValueAt(rowId, 0);
            String delete = " delete"
                          + " from tblUser"
                          + " where  UserID = '" + StringManager.SQLStringFormat(userID) + "'";
            try {
                Params.db_statement.executeUpdate(delete);
                --lastRecordSetRow;
                --numCurrentSetRows;
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
         }
         } catch (Exception e) { throw e; }
    
         if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
             // An Integer object is passed, so Vector.remove(Object) removes that value rather
             // than the element at that position.
             modifiedRows.remove(new Integer(rowId));
         }

         for (int i = 0; i < modifiedRows.size(); i++) {
            row = modifiedRows.elementAt(i).intValue();
            if (row > rowId) {
                modifiedRows.setElementAt(new Integer(row-1), i);
            }
         }

         rows.removeElementAt(rowId);   

         // A row-deletion event leaves the columns as they are, so the renderers and editors do
         // not need to be installed again.
         fireTableRowsDeleted(rowId, rowId);

    }

    /**
     * Writes each pending row in list order. A row with an empty ID, name or type throws with a
     * message and stops the loop; rows handled before it have already been written and the pending
     * list is kept. An ID already in tblUser is updated; any other row is inserted with the
     * encrypted default password.
     */
    public void save() throws Exception {

int    rowId;
String saveStatement = new String();

        for (int row = 0; row < modifiedRows.size(); row++) {
            rowId = modifiedRows.elementAt(row).intValue();
            if ((String)getValueAt(rowId, 0) == null || ((String)getValueAt(rowId, 0)).equals("")) { 
                throw new Exception("Enter a user id"); 
            }
            if ((String)getValueAt(rowId, 1) == null || ((String)getValueAt(rowId, 1)).equals("")) {
                throw new Exception("Enter a user name"); 
            }
            if ((String)getValueAt(rowId, 2) == null || ((String)getValueAt(rowId, 2)).equals("")) {                       
                throw new Exception("Select a user type"); 
            }
            String userID = (String)getValueAt(rowId, 0);
            String userName = (String)getValueAt(rowId, 1);
            // The type name becomes its ID through the outer getUserTypeID, which gives 0 for a
            // name that is not in the loaded list.
            int userTypeID = getUserTypeID((String)getValueAt(rowId, 2));
            // Values are trimmed, formatted and quoted here because they are concatenated into the
            // SQL text.
            if (userID != null) userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
            if (userName != null) userName = "'" + StringManager.SQLStringFormat(userName.trim()) + "'";
          try {
            if (checkDBRow(rowId)) {
                saveStatement = " update tblUser"
                              + " set    UserName = " + userName + ","
                              + "\t UserTypeID = " + userTypeID
                              + " where\t UserID = " + userID;
                try {
                    Params.db_statement.executeUpdate(saveStatement);
                } catch (SQLException ex) {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
            } else {
char [] encryptedPassword = Logon.encryptPassword("PASSWORD");
String password = "'" + new String(encryptedPassword, 0, encryptedPassword.length) + "'";
                saveStatement = " insert into tblUser"
                              + "\t(UserID,"
                              + "\t UserName,"
                              + "\t Password,"
                              + "\t UserTypeID)"
                              + " values ("
                              + userID + "," 
                              + userName + "," 
                              + password + "," 
                              + userTypeID + ")";
                try {
                    Params.db_statement.executeUpdate(saveStatement);
                } catch (SQLException ex) {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
            }
          } catch (Exception e) { throw e; }
       }     
         // The pending list is cleared only after every row has been written without an error.
         modifiedRows = new Vector<Integer>(); 

    }

    /**
     * Returns true when a tblUser row has the same user ID as this model row, and false for a null
     * ID. It runs a query every time it is called, including from isCellEditable.
     */
    private boolean checkDBRow(int rowId) throws Exception {

String query;
boolean DBrecord = false;

        if (getValueAt(rowId, 0) != null) {
            String userID = (String)getValueAt(rowId, 0);
            try {
            query = " select 0"
                  + " from   tblUser"
                  + " where  UserID = '" + StringManager.SQLStringFormat(userID) + "'";
            resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                DBrecord = true;
            }
            resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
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
     * Returns numRecords, the total from the count query.
     */
    public int getNumRecordSetRows() {
        return numRecords;
    }

    public boolean getEndOfRecords() {
        return endOfRecords;
    }
    
    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return (rows.size());
    }

    public String getColumnName(int column) {
        if (columnNames[column] != null) { 
            return columnNames[column];      
        } else {
            return "";
        }
    }

    /**
     * All three columns report String, so JTable's default handling treats them as text.
     */
    @SuppressWarnings("rawtypes")
	public Class getColumnClass(int column) {
        if (column == 0) return String.class;
        if (column == 1) return String.class;
        if (column == 2) return String.class;
        return Object.class;
    }

    /**
     * The user ID column becomes read-only once that ID exists in the database; a failed check
     * makes the cell read-only.
     */
    public boolean isCellEditable(int row, int column) {
        try {
            if (checkDBRow(row) && column == 0) { 
                return false;
            } else {
                return true;
            }
        } catch (Exception e) { 
            return false;       
        }
    }
    
    public Object getValueAt(int aRow,int aColumn) {
        Vector<?> row = rows.elementAt(aRow); 
        return row.elementAt(aColumn);
    }

	/**
	 * Marks the row as pending once, then stores the value; a column 0 value is upper-cased first,
	 * so user IDs are saved in upper case. Column 0 values must be Strings for that cast.
	 */
	public void setValueAt(Object value, int row, int column) {
        if (modifiedRows.indexOf(new Integer(row)) < 0) modifiedRows.addElement(new Integer(row));
        
        if (column == 0) value = ((String)value).toUpperCase();
        Vector<Object> dataRow = rows.elementAt(row);
        dataRow.setElementAt(value, column);
        fireTableCellUpdated(row, column);
    }

    public boolean modified() {
        if (modifiedRows.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

   }

}
