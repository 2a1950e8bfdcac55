/*
 * Shows supplier contacts (ContactType 3) in a paged, sortable three-column table with filters,
 * and lets the user open, delete, email, write to or label them. SuppliersModel.executeQuery turns
 * the filter fields and the selected categories into a data query plus a matching count query,
 * then loads pages of up to 50 rows; find() drives it and then resets column setup and the
 * navigation buttons. getSelectedSuppliers repeats the same filter without paging for the mailing
 * actions. init() must fill the category lists first, since both filters map selected names to IDs
 * through them, and contactAdded and contactSaved update the table with a contact's details.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.TextField;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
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
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * All state is shared on the Swing event thread: listeners, the inner model and both SQL builders
 * read the same filter and sort fields directly.
 */
class Suppliers extends JPanel {
    /**
     * Inner, non-static model, so it can read the outer filter fields, sort settings and
     * navigateLabel when it builds queries and the record label.
     */
    private SuppliersModel suppliersModel = new SuppliersModel();
    private JTable suppliersTable = new JTable(suppliersModel);
    private JScrollPane suppliersTableScrollPane = new JScrollPane(suppliersTable);
    private JButton navigateBack,navigateForward;
    private JLabel navigateLabel = new JLabel();
    /**
     * Model column index used for ORDER BY: 0 sorts by surname, 1 by first email address, and any
     * other value adds no ORDER BY; header clicks change it.
     */
    private int sortColumn = 0;
    /**
     * Appended as-is after the ORDER BY column, so it must stay exactly "asc" or "desc".
     */
    private String sortDirection = "asc";
    private KeyEvent lastKeyEvent;
    /**
     * Both hold view row indexes kept by the selection listener; previousSelectedRow keeps the row
     * selected before the latest change, which the Enter handlers use.
     */
    private int selectedRow = 0;
    private int previousSelectedRow = 0;
    private TextField supplierName = new TextField(25);
    /**
     * ID of the supplier chosen through Browse; 0 means no single-supplier filter, and any
     * positive value adds an ID condition in both query builders.
     */
    private long supplierID = 0;
    private JButton getSupplier = new JButton("Browse");
    private TextField companyOrganisationName = new TextField(25);
    private JList supplierCategory = new JList();
    /**
     * Parallel vectors filled by getSupplierCategories: index i of one matches index i of the
     * other, and index 0 holds the blank entry with ID 0.
     */
    private Vector<Integer> supplierCategoryIDs = new Vector<Integer>();
    private Vector<String> supplierCategoryNames = new Vector<String>();
    private ChooseContact chooseContact;
    private JButton emailSupplier = new JButton("Email");
    private JButton supplierLetter = new JButton("Letter");
    private JButton addressLabel = new JButton("Labels");
    
    
    /**
     * Only builds the layout; no rows or categories are loaded until init() or find() is called.
     */
    Suppliers() {
        supplierCategory.setVisibleRowCount(5);
        JScrollPane supplierCategoriesPane = new JScrollPane(supplierCategory);
        supplierCategoriesPane.setPreferredSize(new Dimension(180,80));
        
        // The three filter rows stack vertically in a Box, and the category list sits to their
        // right in a left-aligned flow.
        JPanel filterPanel1 = setupFilterPanel1();
        JPanel filterPanel2 = setupFilterPanel2();
        JPanel filterPanel3 = setupFilterPanel3();

        Box filterBox = Box.createVerticalBox();
        filterBox.add(filterPanel1);
        filterBox.add(Box.createVerticalStrut(5));
        filterBox.add(filterPanel2);
        filterBox.add(Box.createVerticalStrut(10));
        filterBox.add(filterPanel3);
        
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        filterPanel.add(filterBox);
        filterPanel.add(new JLabel("    Category: "));
        filterPanel.add(supplierCategoriesPane);
        
        resultsTable();
        
        JPanel navigationPanel = setupNavigationPanel();
        
        setLayout(new BorderLayout(0,10));
        add(filterPanel,BorderLayout.NORTH);
        add(suppliersTableScrollPane,BorderLayout.CENTER);
        add(navigationPanel,BorderLayout.SOUTH);
	setBorder(new EmptyBorder(10,5,5,5));
    }
    
    /**
     * The name field is read-only, so the supplier filter can only be set through Browse;
     * showContact later fills in the name and the ID.
     */
    private JPanel setupFilterPanel1() {
        supplierName.setEditable(false);
        getSupplier.setPreferredSize(new Dimension(80,22));
        getSupplier.setMnemonic('R');
        getSupplier.setToolTipText("Select a supplier");
        
        getSupplier.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {chooseAContact();}});
        
	JPanel filterPanel = new JPanel();
	filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
	
	filterPanel.add(new JLabel("Supplier:   "));
        filterPanel.add(supplierName);
	filterPanel.add(getSupplier);
	
        return filterPanel;
    }
    
    private JPanel setupFilterPanel2() {
	JPanel filterPanel = new JPanel();
	filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
	
	filterPanel.add(new JLabel("Company: "));
        filterPanel.add(companyOrganisationName);
	
        return filterPanel;
    }
    
    /**
     * Each action reruns the current filter through getSelectedSuppliers, so it reaches every
     * supplier matching the filter fields, not the rows selected in the table.
     */
    private JPanel setupFilterPanel3() {
	emailSupplier.setPreferredSize(new Dimension(70,21));
	emailSupplier.setMnemonic('M');
	emailSupplier.setToolTipText("Email the selected suppliers");
	
	// Exceptions from building the list, database errors included, are shown in an error dialog
	// instead of leaving the listener.
	emailSupplier.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
            try {emailSupplier();}
            catch(Exception ex) {JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);}}});

	supplierLetter.setPreferredSize(new Dimension(70,21));
	supplierLetter.setMnemonic('T');
	supplierLetter.setToolTipText("Write a letter to the selected suppliers");
	
	supplierLetter.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
            try {supplierLetter();}
            catch(Exception ex) {JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);}}});

	addressLabel.setPreferredSize(new Dimension(80,22));
	addressLabel.setMnemonic('L');
	addressLabel.setToolTipText("Print address labels for the selected suppliers");
	
	addressLabel.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent ae) {
            try {addressLabels();}
            catch(Exception ex) {JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);}}});
        
	JPanel filterPanel = new JPanel();
	filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
	
	filterPanel.add(emailSupplier);
	filterPanel.add(supplierLetter);
	filterPanel.add(addressLabel);
	
        return filterPanel;
    }
    
    
    /**
     * Sets row height, sizes and the header, selection, mouse and key listeners; column widths and
     * cells are reapplied here and after every full reload.
     */
    private void resultsTable() {
        suppliersTable.setPreferredScrollableViewportSize(new Dimension(600,295));
        suppliersTableScrollPane.setPreferredSize(new Dimension(610,350));
	setColumnSizes();
	setColumnCells();
        suppliersTable.setShowHorizontalLines(false);
        // Rows are four default lines tall so the multi-line name, address, contact and category
        // text fits.
        suppliersTable.setRowHeight(suppliersTable.getRowHeight()*4);
        
        JTableHeader th = suppliersTable.getTableHeader();
        
        // A single click on a header sorts by that column: clicking the sorted column again flips
        // asc and desc, clicking another starts ascending. E.g. column 0 asc, click column 0 gives
        // desc, then clicking column 1 gives column 1 asc. find() then reloads from the first
        // page.
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = suppliersTable.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column      = suppliersTable.convertColumnIndexToModel(viewColumn);
                // getColumnIndexAtX gives -1 for a click right of the last column and the model
                // conversion keeps -1, so such clicks are ignored.
                if(e.getClickCount() == 1 && column != -1) {
                    if(column == sortColumn) {
                        if(sortDirection.equals("asc"))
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
        
        // getMinSelectionIndex is -1 when nothing is selected; contactDetails turns that into row
        // 0.
        suppliersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e){
                previousSelectedRow = selectedRow;
                selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
            }
        });
        
        // The first click of a double-click has already moved the selection, so selectedRow is the
        // row under the pointer.
        suppliersTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if(e.getClickCount() == 2)
                    try{contactDetails(selectedRow);}
		    catch(Exception ex) {JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);}
            }
        });

        // Uses previousSelectedRow because the table's default Enter action moves the selection to
        // the next row before keyTyped fires, so that field holds the row the user was on.
        suppliersTable.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if(ke.getKeyChar() == KeyEvent.VK_ENTER)
                    try{contactDetails(previousSelectedRow);}
		    catch(Exception ex) {JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);}
            }
        });
    }

    /**
     * Builds the record label on the left and the back and forward paging buttons on the right;
     * both buttons start disabled until find() finds rows.
     */
    private JPanel setupNavigationPanel() {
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
	
	// Loads the previous page, then reapplies column setup because the model's full-table change
	// rebuilds the columns, and reselects row 0 because that rebuild clears the selection.
	navigateBack.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
                try {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		    
                    suppliersModel.previousRecordSet();
		    
                    navigateBack.setCursor(Cursor.getDefaultCursor());
		    
                    setColumnSizes();
                    setColumnCells();
		    
                    suppliersTable.addRowSelectionInterval(0,0);
                    suppliersTable.requestFocus();
		    
		    // Back is possible only when the page does not start at record 1; forward stops once
		    // the model has reached the last record.
		    if(suppliersModel.getFirstRecordSetRow() == 1)
			navigateBack.setEnabled(false);
		    else
			navigateBack.setEnabled(true);
		    if(suppliersModel.getEndOfRecords())
			navigateForward.setEnabled(false);
		    else
			navigateForward.setEnabled(true);
                }
                catch(Exception e) {JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);}
	    }
	});
	
	// Same steps as the back button, one page forward; e.g. with 120 matches, forward from 1-50
	// shows 51-100 and stays enabled, and forward again shows 101-120 and disables itself.
	navigateForward.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
		try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		    
                    suppliersModel.nextRecordSet();
		    
                    navigateForward.setCursor(Cursor.getDefaultCursor());
		    
                    setColumnSizes();
                    setColumnCells();
		    
                    suppliersTable.addRowSelectionInterval(0,0);
                    suppliersTable.requestFocus();

		    if(suppliersModel.getFirstRecordSetRow() == 1)
			navigateBack.setEnabled(false);
		    else
			navigateBack.setEnabled(true);
		    if(suppliersModel.getEndOfRecords())
			navigateForward.setEnabled(false);
		    else
			navigateForward.setEnabled(true);
                }
                catch(Exception e) {JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);}
	    }
	});
	
        JPanel navLabelPanel = new JPanel();
	navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	navLabelPanel.add(navigateLabel);
        
	JPanel navButtonPanel = new JPanel();
	navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
	navButtonPanel.add(navigateBack);
	navButtonPanel.add(navigateForward);

	JPanel navPanel = new JPanel();
	// Two equal grid cells give the label and the buttons half of the width each.
	navPanel.setLayout(new GridLayout(0,2,0,0));
	navPanel.add(navLabelPanel);
	navPanel.add(navButtonPanel);
        
        return navPanel;
    }
    
    /**
     * Preferred widths add up to 600, the table's preferred viewport width, and must be set again
     * whenever the columns are rebuilt.
     */
    private void setColumnSizes() {
        TableColumn column = null;
	
        column = suppliersTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(200);
	
        column = suppliersTable.getColumnModel().getColumn(1);
	column.setPreferredWidth(260);
	
        column = suppliersTable.getColumnModel().getColumn(2);
	column.setPreferredWidth(140);
    }
	
    /**
     * Installs a fresh multi-line renderer and editor on each of the three columns. It must run
     * after every fireTableChanged(null), because JTable treats a null event as a structure change
     * and recreates its columns, which drops the custom renderers, editors and widths.
     */
    private void setColumnCells() {
	/* Set header renderer */
	TableCellRenderer headerRenderer = suppliersTable.getTableHeader().getDefaultRenderer();
	// The header text is centred and given a tooltip only when the look and feel's header renderer
	// is a DefaultTableCellRenderer.
	if(headerRenderer instanceof DefaultTableCellRenderer) {
	    ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Suppliers");
	    ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
	}

	new MyDefaultCellRenderer();
	MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
	MultiLineCellEditor editor = null;
	
	multiLineRenderer = new MultiLineCellRenderer(false);
	multiLineRenderer.setToolTipText("Supplier name and address");
	suppliersTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);
	
	editor = new MultiLineCellEditor(Params.frame,"Supplier Name & Address",false,false);
	editor.setFont(editor.getFont().deriveFont(11f));
        // The editor gets the same double-click and Enter handling as the table, so a cell in edit
        // mode still opens the contact details.
        editor.addMouseListener(new MouseAdapter() {
	    public void mouseClicked(MouseEvent e) {
		if(e.getClickCount() == 2)
		    try{contactDetails(selectedRow);}
		    catch(Exception ex) {JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);}
	    }
        });

        editor.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if(ke.getKeyChar() == KeyEvent.VK_ENTER)
                    try{contactDetails(previousSelectedRow);}
		    catch(Exception ex) {JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);}
            }
        });
	suppliersTable.getColumnModel().getColumn(0).setCellEditor(editor);
	
	// Column 1 gets the same setup with its own renderer and editor instances, as column 2 does
	// below.
	multiLineRenderer = new MultiLineCellRenderer(false);
	multiLineRenderer.setToolTipText("Contact details");
	suppliersTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
	
	editor = new MultiLineCellEditor(Params.frame,"Contact Details",false,false);
	editor.setFont(editor.getFont().deriveFont(11f));
        editor.addMouseListener(new MouseAdapter() {
	    public void mouseClicked(MouseEvent e) {
		if(e.getClickCount() == 2)
		    try{contactDetails(selectedRow);}
		    catch(Exception ex) {JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);}
	    }
        });

        editor.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if(ke.getKeyChar() == KeyEvent.VK_ENTER)
                    try{contactDetails(previousSelectedRow);}
		    catch(Exception ex) {JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);}
            }
        });
	suppliersTable.getColumnModel().getColumn(1).setCellEditor(editor);
	
	multiLineRenderer = new MultiLineCellRenderer(false);
	multiLineRenderer.setToolTipText("Supplier categories");
	suppliersTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
	
	editor = new MultiLineCellEditor(Params.frame,"Supplier Categories",false,false);
	editor.setFont(editor.getFont().deriveFont(11f));
        editor.addMouseListener(new MouseAdapter() {
	    public void mouseClicked(MouseEvent e) {
		if(e.getClickCount() == 2)
		    try{contactDetails(selectedRow);}
		    catch(Exception ex) {JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);}
	    }
        });

        editor.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if(ke.getKeyChar() == KeyEvent.VK_ENTER)
                    try{contactDetails(previousSelectedRow);}
		    catch(Exception ex) {JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);}
            }
        });
	suppliersTable.getColumnModel().getColumn(2).setCellEditor(editor);
    }

    /**
     * Moves the view so the row's top-left corner is at the viewport origin, which puts the row at
     * the top; e.g. with rows 64 pixels tall, row 3 starts at y = 192 and the view moves there.
     */
    private void scrollRowToVisible(int row) {
	JViewport viewport = suppliersTableScrollPane.getViewport();
        Rectangle rect = suppliersTable.getCellRect(row,0,true);
        viewport.setViewPosition(rect.getLocation());
	Params.frame.repaint();
    }
    
    /**
     * Finds the ID's index in the ID vector and returns the name at the same index of the parallel
     * name vector.
     */
    private String getSupplierCategoryName(Integer supplierCategoryID) {
        String supplierCategoryName = null;
        int i = supplierCategoryIDs.indexOf(supplierCategoryID);
        supplierCategoryName = (String) supplierCategoryNames.elementAt(i);
        return supplierCategoryName;
    }
    
    /**
     * Reverse lookup from a list entry to its ID through the parallel vectors; the blank first
     * entry maps to 0. Both query builders call it for each selected category name.
     */
    private int getSupplierCategoryID(String supplierCategoryName) {
        Integer supplierCategoryID = null;
        int i = supplierCategoryNames.indexOf(supplierCategoryName);
        if(i >= 0)
            supplierCategoryID = (Integer) supplierCategoryIDs.elementAt(i);
        return supplierCategoryID;
    }
    
    /**
     * Reloads the category list: a blank entry with ID 0 comes first, then each tblContactCategory
     * row ordered by name, with names trimmed. The list shows the names, and the ID vector turns a
     * selection back into IDs.
     */
    private void getSupplierCategories() throws Exception {
	ResultSet resultSet;
	
        supplierCategoryIDs.removeAllElements();
        supplierCategoryNames.removeAllElements();
        
	// This placeholder keeps list indexes and vector indexes the same, so index i in the list is
	// index i in both vectors.
	supplierCategoryIDs.addElement(new Integer(0));
	supplierCategoryNames.addElement("");

	String query =
            " select ID,"+
            "\t Name"+
            " from\t tblContactCategory"+
            " order by Name";
	
	try {
	    resultSet = Params.db_statement.executeQuery(query);

	    while(resultSet.next()) {
		int supplierCategoryID = resultSet.getInt(1);
		String supplierCategoryName = resultSet.getString(2);

		if(supplierCategoryName != null)
		    supplierCategoryName = supplierCategoryName.trim();
		
		supplierCategoryIDs.addElement(new Integer(supplierCategoryID));
		supplierCategoryNames.addElement(supplierCategoryName);
	    }
	
	    resultSet.close();
	}
	catch(SQLException ex) {
	    // SQL errors are rewrapped with the SQL state and vendor error code so the message dialog
	    // shows them; every query in this class does the same.
	    throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
	}
	
	supplierCategory.setListData(supplierCategoryNames);
	supplierCategory.setVisibleRowCount(4);
    }
	
    /**
     * Opens a chooser for contacts of type 3, the type both query builders filter on, passing this
     * panel to it.
     */
    private void chooseAContact() {
        chooseContact = new ChooseContact((byte)3,this);
    }

    /**
     * Reads the Long ID and the Byte contact type from the row's key vector, opens ContactDetails
     * for that type and passes the row index and ID to its find().
     */
    private void contactDetails(int rowID) throws Exception {
	// A -1 from an empty selection becomes row 0.
	if(rowID < 0) rowID = 0;
	
	long supplierID = ((Long)suppliersModel.getKeyValueAt(rowID,0)).longValue();
	byte contactType = ((Byte)suppliersModel.getKeyValueAt(rowID,1)).byteValue();
        
	try {
	    ContactDetails contactDetails = new ContactDetails(contactType,this);
	    contactDetails.find(rowID,supplierID);
	}
	catch(Exception e) {throw e;}
    }
    
    /**
     * Runs the current filter without paging and returns one SelectedContact per matching
     * supplier, carrying the name with any company on its own line, the formatted address and the
     * trimmed first email. Unlike the table query it has no count query, no phone columns and no
     * category lookup.
     */
    private Vector<SelectedContact> getSelectedSuppliers() throws Exception {
	String query;
	ResultSet resultSet;
	long supplierID;
        Vector<SelectedContact> selectedSuppliers = new Vector<SelectedContact>();
	String supplierName = "";
	String salutation;
	String forenames;
	String surname;
	String companyOrganisationName;
	String supplierAddress = "";
	String line1;
	String line2;
	String line3;
	String town;
	String county;
	String postcode;
	String country;
	String supplierEmailAddress = "";
	
	query = 
	    " select tblContact.ID,"+
	    "\t tblContact.Salutation,"+
	    "\t tblContact.Forenames,"+
	    "\t tblContact.Surname,"+
	    "\t tblContact.CompanyOrganisationName,"+
	    "        tblAddress.Line1,"+
	    "        tblAddress.Line2,"+
	    "        tblAddress.Line3,"+
	    "        tblAddress.Town,"+
	    "        tblAddress.County,"+
	    "        tblAddress.Postcode,"+
	    "        tblAddress.Country,"+
	    "\t tblContact.EmailAddress1"+
	    " from   tblContact left join tblAddress on"+
	    "     tblAddress.ID = tblContact.AddressID";

	String whereClause =
	    " where\t tblContact.ContactType = 3";
	
	// The clause already starts with the ContactType test, so each further condition takes the
	// "and" branch.
	if(this.supplierID > 0) {
	    if(whereClause == null)
		whereClause = " where\t tblContact.ID = "+this.supplierID;
	    else
		whereClause += " and    tblContact.ID = "+this.supplierID;
	}
	
	// The match is a substring LIKE; e.g. typing O'Neil gives like '%O''Neil%'.
	if(!this.companyOrganisationName.getText().equals("")) {
	    // Quotes are doubled so the text stays inside the SQL literal
	    if(whereClause == null)
		whereClause = " where\t tblContact.CompanyOrganisationName"+
		    " like '%"+this.companyOrganisationName.getText().replace("'","''")+"%'";
	    else
		whereClause += " and    tblContact.CompanyOrganisationName"+
		    " like '%"+this.companyOrganisationName.getText().replace("'","''")+"%'";
	}
	
	// Joins the IDs of the selected category names with commas; e.g. entries with IDs 4 and 9 give
	// "4,9", and a supplier matches if it has either category.
	String selectedSupplierCategories = "";
	for(int i=0;i<supplierCategory.getSelectedValues().length;i++) {
	    if(i>0) selectedSupplierCategories += ",";
	    selectedSupplierCategories += getSupplierCategoryID((String)supplierCategory.getSelectedValues()[i]);
	}
	
	if(!selectedSupplierCategories.equals("")) {
	    if(whereClause == null)
		whereClause = " where\t tblContact.ID in (select ContactID from tblContactCategories where ContactCategoryID in ("+selectedSupplierCategories+"))";
	    else
		whereClause += " and    tblContact.ID in (select ContactID from tblContactCategories where ContactCategoryID in ("+selectedSupplierCategories+"))";
	}
	
	if(whereClause != null)
	    query += whereClause;

	// Sorting on column 2, the categories, adds no ORDER BY, so rows come in the database's own
	// order.
	if(sortColumn == 0) {
	    query +=
		" order by tblContact.Surname "+sortDirection;
	}
	
	if(sortColumn == 1) {
	    query +=
		" order by tblContact.EmailAddress1 "+sortDirection;
	}
	
	try {
	    resultSet = Params.db_statement.executeQuery(query);

	    while(resultSet.next()) {
		supplierID = resultSet.getLong(1);
		salutation = resultSet.getString(2);
		forenames = resultSet.getString(3);
		surname = resultSet.getString(4);
                companyOrganisationName = resultSet.getString(5);
		line1 = resultSet.getString(6);
		line2 = resultSet.getString(7);
		line3 = resultSet.getString(8);
		town = resultSet.getString(9);
		county = resultSet.getString(10);
		postcode = resultSet.getString(11);
		country = resultSet.getString(12);
		supplierEmailAddress = resultSet.getString(13);

		if(salutation != null)
		    salutation = salutation.trim();
		if(forenames != null)
		    forenames = forenames.trim();
		if(surname != null)
		    surname = surname.trim();
                if(companyOrganisationName != null)
                    companyOrganisationName = companyOrganisationName.trim();
		// line1 gets no prefix while each later non-empty part gets a leading newline, so the
		// parts reach formatAddress already split onto lines.
		if(line1 != null && !line1.equals(""))
		    line1 = line1.trim();
		if(line2 != null && !line2.equals(""))
		    line2 = "\n"+line2.trim();
		if(line3 != null && !line3.equals(""))
		    line3 = "\n"+line3.trim();
		if(town != null && !town.equals(""))
		    town = "\n"+town.trim();
		if(county != null && !county.equals(""))
		    county = "\n"+county.trim();
		if(postcode != null && !postcode.equals(""))
		    postcode = "\n"+postcode.trim();
		if(country != null && !country.equals(""))
		    country = "\n"+country.trim();
		if(supplierEmailAddress != null && !supplierEmailAddress.equals(""))
		    supplierEmailAddress = supplierEmailAddress.trim();

                supplierName = Params.formatName(salutation,forenames,surname);
		supplierAddress = Params.formatAddress(line1,line2,line3,town,county,postcode,country);
                // The company goes on its own line after the person's name, or stands alone when
                // the formatted name is empty.
                if(companyOrganisationName != null && !companyOrganisationName.equals("")) {
                    if(!supplierName.equals(""))
                        supplierName += "\n";
                    supplierName += companyOrganisationName;
                }
		
		selectedSuppliers.addElement(
                    new SelectedContact(0,supplierID,supplierName,supplierAddress,supplierEmailAddress));
	    }
	
	    resultSet.close();

	    return selectedSuppliers;
	}
	catch(SQLException ex) {
	    throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
	}
    }
	
    /**
     * Builds one six-element row per supplier with a non-empty email: zeros for the other four
     * IDs, the supplier ID in third place, then the name and email on separate lines. Suppliers
     * without email are left out, and the list goes to Mailshot.
     */
    private void emailSupplier() throws Exception {
	long eventID;
	long clientID;
        long supplierID;
	long venueContactID;
	long venueID;

	Vector<Vector<Object>> supplierDetails = new Vector<Vector<Object>>();

	Vector<SelectedContact> selectedSuppliers = getSelectedSuppliers();

        for(int i=0;i<selectedSuppliers.size();i++) {
            SelectedContact supplier = (SelectedContact) selectedSuppliers.elementAt(i);
	    supplierID = supplier.getContactID();
	    String supplierName = supplier.getContactName();
	    String supplierEmailAddress = supplier.getContactEmailAddress();

	    eventID = 0;
	    clientID = 0;
	    venueContactID = 0;
	    venueID = 0;

	    if(supplierEmailAddress != null && !supplierEmailAddress.equals("")) {
                Vector<Object> supplierDetail = new Vector<Object>();
                supplierDetail.addElement(new Long(eventID));
                supplierDetail.addElement(new Long(clientID));
                supplierDetail.addElement(new Long(supplierID));
                supplierDetail.addElement(new Long(venueContactID));
                supplierDetail.addElement(new Long(venueID));
                supplierDetail.addElement(supplierName+"\n"+supplierEmailAddress);

                supplierDetails.addElement(supplierDetail);
	    }
	}
	
	new Mailshot(this,(byte)0,(byte)2,supplierDetails);
    }
    
    /**
     * Same row layout as emailSupplier with the address in the last element; a supplier is kept
     * when its name or its address is non-empty.
     */
    private void supplierLetter() throws Exception {
	long eventID;
	long clientID;
        long supplierID;
	long venueContactID;
	long venueID;

	Vector<Vector<Object>> supplierDetails = new Vector<Vector<Object>>();

	Vector<SelectedContact> selectedSuppliers = getSelectedSuppliers();

        for(int i=0;i<selectedSuppliers.size();i++) {
            SelectedContact supplier = (SelectedContact) selectedSuppliers.elementAt(i);
	    supplierID = supplier.getContactID();
	    String supplierName = supplier.getContactName();
	    String supplierAddress = supplier.getContactAddress();

	    eventID = 0;
	    clientID = 0;
	    venueContactID = 0;
	    venueID = 0;

	    if((supplierName != null && !supplierName.equals("")) ||
	       (supplierAddress != null && !supplierAddress.equals(""))) {
                Vector<Object> supplierDetail = new Vector<Object>();
                supplierDetail.addElement(new Long(eventID));
                supplierDetail.addElement(new Long(clientID));
                supplierDetail.addElement(new Long(supplierID));
                supplierDetail.addElement(new Long(venueContactID));
                supplierDetail.addElement(new Long(venueID));
                supplierDetail.addElement(supplierName+"\n"+supplierAddress);

                supplierDetails.addElement(supplierDetail);
	    }
	}
	
	new Mailshot(this,(byte)1,(byte)2,supplierDetails);
    }
    
    /**
     * Collects "name, newline, address" strings for each matching supplier with a name or address
     * and opens the label window with them.
     */
    private void addressLabels() throws Exception {
	Vector<String> labelDetails = new Vector<String>();

	Vector<SelectedContact> selectedSuppliers = getSelectedSuppliers();

        for(int i=0;i<selectedSuppliers.size();i++) {
            SelectedContact supplier = (SelectedContact) selectedSuppliers.elementAt(i);
	    String supplierName = supplier.getContactName();
	    String supplierAddress = supplier.getContactAddress();

	    if((supplierName != null && !supplierName.equals("")) ||
	       (supplierAddress != null && !supplierAddress.equals("")))
		labelDetails.addElement(supplierName+"\n"+supplierAddress);
	}
	
	new AddressLabel(labelDetails,this);
    }
    
    private void checkFilter() throws Exception {
    }
    
    /**
     * Takes a newly added contact's details and inserts a row just below the current selection, or
     * at the top when nothing is selected. It fills the keys and display text in the format
     * loadRecordSet uses, selects and scrolls to the row, and commits.
     */
    public void contactAdded(Long supplierID,Byte contactType,
			     String supplierName,String companyOrganisationName,String jobTitle,
			     Address supplierAddress,String supplierEmailAddress,
			     String supplierPhoneNumber,String supplierMobilePhone) throws Exception {

        if(companyOrganisationName != null && !companyOrganisationName.equals("")) {
            if(!supplierName.equals(""))
                supplierName += "\n";
            supplierName += companyOrganisationName;
        }
	String address = Params.formatAddress(supplierAddress.getLine1(),supplierAddress.getLine2(),supplierAddress.getLine3(),
			  supplierAddress.getTown(),supplierAddress.getCounty(),supplierAddress.getPostcode(),supplierAddress.getCountry());
	
	// Each present part goes on its own labelled line; e.g. email and mobile with no phone give
	// "Email:   <email>", a newline, then "Mobile: <number>".
	String contactDets = "";
	if(supplierEmailAddress != null && !supplierEmailAddress.equals("")) {
	    if(!contactDets.equals("")) contactDets += "\n";
	    contactDets += "Email:   "+supplierEmailAddress;
	}
	if(supplierPhoneNumber != null && !supplierPhoneNumber.equals("")) {
	    if(!contactDets.equals("")) contactDets += "\n";
	    contactDets += "Phone: "+supplierPhoneNumber;
	}
	if(supplierMobilePhone != null && !supplierMobilePhone.equals("")) {
	    if(!contactDets.equals("")) contactDets += "\n";
	    contactDets += "Mobile: "+supplierMobilePhone;
	}
	
        // Category names are joined with a comma and a newline, the same as in the table's
        // category column.
        String supplierCategories = "";
        String query =
	    " select tblContactCategory.Name"+
	    " from   tblContactCategories,"+
	    "\t tblContactCategory"+
	    " where\t tblContactCategory.ID = tblContactCategories.ContactCategoryID and"+
	    "\t tblContactCategories.ContactID = "+supplierID.longValue();

	try {
	    ResultSet resultSet = Params.db_statement.executeQuery(query);

	    while(resultSet.next()) {
	        String supplierCategory = resultSet.getString(1);

		if(!supplierCategories.equals(""))
		    supplierCategories += ",\n";
		supplierCategories += supplierCategory;
	    }
	
	    resultSet.close();
	}
	catch(SQLException ex) {
	    throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
	}

	// Inserts after the selection; e.g. with row 4 selected the new row goes to index 5.
	int rowId = 0;
	if(suppliersTable.getSelectedRowCount() > 0) {
	    rowId = suppliersTable.getSelectedRow();
	    rowId++;
	}
	// addRow fires a full table change that rebuilds the columns and clears the selection, so
	// column setup is reapplied here and the new row is selected below.
	suppliersModel.addRow(rowId);
	setColumnSizes();
	setColumnCells();
	// Keys are set so the new row can be opened or deleted like a loaded one.
	suppliersModel.setKeyValueAt(supplierID,rowId,0);
	suppliersModel.setKeyValueAt(contactType,rowId,1);
	suppliersModel.setValueAt(supplierName+"\n"+address,rowId,0);
	suppliersModel.setValueAt(contactDets,rowId,1);
	suppliersModel.setValueAt(supplierCategories,rowId,2);

	suppliersTable.addRowSelectionInterval(rowId,rowId);
	scrollRowToVisible(rowId);

	// Commits the connection's pending work; a failed commit is rolled back and the error
	// propagates.
	save();
    }
    
    /**
     * Rewrites the three display cells of the row at rowId with freshly formatted values and
     * commits; the row's keys and the paging counters are left as they are.
     */
    public void contactSaved(Integer rowId,Long supplierID,Byte contactType,
			     String supplierName,String companyOrganisationName,String jobTitle,
			     Address supplierAddress,String supplierEmailAddress,
			     String supplierPhoneNumber,String supplierMobilePhone) throws Exception {

        if(companyOrganisationName != null && !companyOrganisationName.equals("")) {
            if(!supplierName.equals(""))
                supplierName += "\n";
            supplierName += companyOrganisationName;
        }
	String address = Params.formatAddress(supplierAddress.getLine1(),supplierAddress.getLine2(),supplierAddress.getLine3(),
			  supplierAddress.getTown(),supplierAddress.getCounty(),supplierAddress.getPostcode(),supplierAddress.getCountry());
	
	String contactDets = "";
	if(supplierEmailAddress != null && !supplierEmailAddress.equals("")) {
	    if(!contactDets.equals("")) contactDets += "\n";
	    contactDets += "Email:   "+supplierEmailAddress;
	}
	if(supplierPhoneNumber != null && !supplierPhoneNumber.equals("")) {
	    if(!contactDets.equals("")) contactDets += "\n";
	    contactDets += "Phone: "+supplierPhoneNumber;
	}
	if(supplierMobilePhone != null && !supplierMobilePhone.equals("")) {
	    if(!contactDets.equals("")) contactDets += "\n";
	    contactDets += "Mobile: "+supplierMobilePhone;
	}
	
        String supplierCategories = "";
	String query =
	    " select tblContactCategory.Name"+
	    " from   tblContactCategories,"+
	    "\t tblContactCategory"+
	    " where\t tblContactCategory.ID = tblContactCategories.ContactCategoryID and"+
	    "\t tblContactCategories.ContactID = "+supplierID.longValue();

	try {
	    ResultSet resultSet = Params.db_statement.executeQuery(query);

	    while(resultSet.next()) {
	        String supplierCategory = resultSet.getString(1);

		if(!supplierCategories.equals(""))
		    supplierCategories += ",\n";
		supplierCategories += supplierCategory;
	    }
	
	    resultSet.close();
	}
	catch(SQLException ex) {
	    throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
	}

	// setValueAt fires per-cell updates, so the columns and selection stay intact and no column
	// setup is needed.
	suppliersModel.setValueAt(supplierName+"\n"+address,rowId.intValue(),0);
        suppliersModel.setValueAt(contactDets,rowId.intValue(),1);
        suppliersModel.setValueAt(supplierCategories,rowId.intValue(),2);

	save();
    }

    /**
     * Sets the single-supplier filter from a chosen contact and reloads from the first page; the
     * text field only shows the name, while the ID drives the queries.
     */
    public void showContact(Long supplierID,String supplierName) {
        this.supplierName.setText(supplierName);
        this.supplierID = supplierID.longValue();
	find();
    }
    
    /**
     * A category load failure is reported, but find() still runs with whatever category list is in
     * place.
     */
    public void init() {
	try {getSupplierCategories();}
	catch(Exception e)
	    {JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);}

	find();
    }
    
    /**
     * Only resets the filter inputs; the table keeps its rows until find() or clear() runs.
     */
    public void clearFilter() {
	supplierName.setText("");
        supplierID = 0;
	companyOrganisationName.setText("");
	supplierCategory.clearSelection();
    }
    
    /**
     * Hides the navigation controls since an empty table has no pages; find() shows them again
     * when rows are found.
     */
    public void clear() {
	clearFilter();
	
	suppliersModel.clear();
	setColumnSizes();
	setColumnCells();
	
	navigateBack.setVisible(false);
	navigateForward.setVisible(false);
	navigateLabel.setVisible(false);
    }
    
    /**
     * Reruns the query from the first page under wait cursors on the frame, this panel and the
     * header, then updates navigation. Query errors are shown in a dialog and the method carries
     * on with whatever rows the model holds.
     */
    public void find() {
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	suppliersTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	
	try {checkFilter();
	     suppliersModel.executeQuery();}
	catch(Exception e) {JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);}
	
	// Reapplied because the reload fired a full table change that rebuilt the columns.
	setColumnSizes();
	setColumnCells();

	// With no rows the navigation is hidden and the status bar says so; otherwise row 0 is
	// selected, back is disabled as this is the first page, and forward depends on whether more
	// records remain.
	if(suppliersModel.getRowCount() < 1) {
	    suppliersModel.clear();
	    suppliersModel.clear();
	    setColumnSizes();
	    setColumnCells();
	    
	    navigateBack.setVisible(false);
	    navigateForward.setVisible(false);
	    navigateLabel.setVisible(false);
	    
	    Params.navigation.setStatus("No matching entries found");
	}
	else {
	    suppliersTable.addRowSelectionInterval(0,0);
	    suppliersTable.requestFocus();
	    
	    navigateBack.setVisible(true);
	    navigateForward.setVisible(true);
	    navigateLabel.setVisible(true);
	
	    navigateBack.setEnabled(false);
	    navigateForward.setEnabled(!suppliersModel.getEndOfRecords());
	}
	
	Params.frame.setCursor(Cursor.getDefaultCursor());
	setCursor(Cursor.getDefaultCursor());
	suppliersTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Ends any cell edit in progress before opening the add dialog, so the table is not left in
     * edit mode behind it.
     */
    public void add() {
	if(suppliersTable.isEditing()) {
	    if(suppliersTable.getCellEditor() instanceof DefaultCellEditor)
		((DefaultCellEditor)suppliersTable.getCellEditor()).stopCellEditing();
	    if(suppliersTable.getCellEditor() instanceof MultiLineCellEditor)
		((MultiLineCellEditor)suppliersTable.getCellEditor()).stopCellEditing();
	}

	ContactDetails contactDetails = new ContactDetails((byte)3,this);
	contactDetails.add();
    }

    /**
     * Deferred with invokeLater so selection, the start of editing and focus happen after the
     * current event has been handled.
     */
    private void editCell(final int row,final int column) {
	EventQueue.invokeLater(
	    new Runnable() {public void run() {
		suppliersTable.clearSelection();
		suppliersTable.addRowSelectionInterval(row,row);
		suppliersTable.editCellAt(row,column);
		suppliersTable.requestFocus();
		((DefaultCellEditor)suppliersTable.getCellEditor(row,column)).getComponent().requestFocus();
	    }
	});
    }
    
    /**
     * Errors from the rollback are ignored so the commit error is the one reported.
     */
    public void save() throws Exception {
	try {Params.db.commit();}
	catch(SQLException ex) {
	    try{Params.db.rollback();}
	    catch(SQLException re) {}
	    throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
	}
    }
    
    /**
     * Deletes each selected row; rows whose ID is still in tblContact are deleted from the
     * database first, others only from the table.
     */
    public void delete() throws Exception {
	if (suppliersTable.isEditing()) {
	    if(suppliersTable.getCellEditor() instanceof DefaultCellEditor)
		((DefaultCellEditor)suppliersTable.getCellEditor()).stopCellEditing();
	    if(suppliersTable.getCellEditor() instanceof MultiLineCellEditor)
		((MultiLineCellEditor)suppliersTable.getCellEditor()).stopCellEditing();
	}
	
	int rowId = 0;
	if(suppliersTable.getSelectedRowCount() > 0) {
	    rowId = suppliersTable.getSelectedRow();

	    int [] selectRows = suppliersTable.getSelectedRows();
	    
	    // Works from the last selected index downward so each removal does not shift the indexes
	    // still to come; getSelectedRows is ascending, so rows 2 and 5 are removed as 5 then 2.
	    for(int i=suppliersTable.getSelectedRowCount()-1;i>=0;i--) {
		rowId = selectRows[i];

		try {suppliersModel.deleteRow(rowId);}
		catch(Exception e) {throw e;}
	    
		// After each removal the row above it, or row 0, is selected so a row stays selected.
		if(suppliersModel.getRowCount() > 0) {
		    suppliersTable.clearSelection();
		    if(rowId == 0) {
			suppliersTable.addRowSelectionInterval(0,0);
		    }
		    else {
			suppliersTable.addRowSelectionInterval(rowId-1,rowId-1);
		    }
		}
	    }
	}
	else
	    throw new Exception("No Row Selected");
    }
    
    public boolean modified() {
	return false;
    }
    
    public void dialogClosed() {
	requestFocus();
    }

    public void refreshRows() throws Exception {
    }
    
    /**
     * Holds one page of suppliers in two parallel vectors: rows has the three display strings and
     * keys has the Long ID and Byte contact type at the same index. The paging fields are 1-based
     * positions in the ordered query result.
     */
    class SuppliersModel extends AbstractTableModel {
	String query;
	String countQuery;
	ResultSet resultSet;
	String[] columnNames = {"Name & Address","Contact Details","Categories"};
	Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
	Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
	/**
	 * Set once a page reaches the final record or the result runs out; nextRecordSet does nothing
	 * while it is true.
	 */
	boolean endOfRecords = false;
	/**
	 * firstRecordSetRow and lastRecordSetRow are the positions of the first and last loaded
	 * records, numRecords is the filter's total count and numCurrentSetRows is how many rows the
	 * page holds.
	 */
	int firstRecordSetRow = 1;
	int lastRecordSetRow = 0;
	int numRecords = 0;
	int numCurrentSetRows = 0;
	/**
	 * Page size: each page holds at most 50 rows.
	 */
	int numRecordSetRows = 50;
	
	public SuppliersModel() {
	}
	
	// Execute a query and populate the vector
	public void executeQuery() throws  Exception {
	    // loadRecordSet reads these sixteen columns by position, so adding or reordering columns
	    // means changing both places.
	    query =
		" select tblContact.ID,"+
		"	     tblContact.ContactType,"+
		"	     tblContact.Salutation,"+
		"	     tblContact.Forenames,"+
		"	     tblContact.Surname,"+
		"	     tblContact.CompanyOrganisationName,"+
		"        tblAddress.Line1,"+
		"        tblAddress.Line2,"+
		"        tblAddress.Line3,"+
		"        tblAddress.Town,"+
		"        tblAddress.County,"+
		"        tblAddress.Postcode,"+
		"        tblAddress.Country,"+
		"	     tblContact.EmailAddress1," +
		"	     tblContact.PhoneNumber1," +
		"	     tblContact.MobilePhone" +
		" from   tblContact left join tblAddress on"+
		"     tblAddress.ID = tblContact.AddressID";
	    
	    // Shares the FROM and WHERE with the data query but has no ORDER BY; its single value
	    // becomes numRecords for the label and the end-of-records test.
	    countQuery =
		" select count(*)" +
		" from   tblContact left join tblAddress on" +
		"     tblAddress.ID = tblContact.AddressID";

            String whereClause =
		" where\t tblContact.ContactType = 3";
	    
            if(supplierID > 0) {
                if(whereClause == null)
                    whereClause = " where\t tblContact.ID = "+supplierID;
                else
                    whereClause += " and    tblContact.ID = "+supplierID;
            }
	    
            if(!companyOrganisationName.getText().equals("")) {
                // Quotes are doubled so the text stays inside the SQL literal
                if(whereClause == null)
                    whereClause = " where\t tblContact.CompanyOrganisationName"+
                                  " like '%"+companyOrganisationName.getText().replace("'","''")+"%'";
                else
                    whereClause += " and    tblContact.CompanyOrganisationName"+
                                   " like '%"+companyOrganisationName.getText().replace("'","''")+"%'";
            }
	    
            String selectedSupplierCategories = "";
            for(int i=0;i<supplierCategory.getSelectedValues().length;i++) {
                if(i>0) selectedSupplierCategories += ",";
                selectedSupplierCategories += getSupplierCategoryID((String)supplierCategory.getSelectedValues()[i]);
            }

            if(!selectedSupplierCategories.equals("")) {
                if(whereClause == null)
                    whereClause = " where\t tblContact.ID in (select ContactID from tblContactCategories"+
                                  " where ContactCategoryID in ("+selectedSupplierCategories+"))";
                else
                    whereClause += " and    tblContact.ID in (select ContactID from tblContactCategories"+
                                   " where ContactCategoryID in ("+selectedSupplierCategories+"))";
            }

	    if(whereClause != null) {
		query += whereClause;
		countQuery += whereClause;
	    }

	    if(sortColumn == 0) {
		query +=
		    " order by tblContact.Surname "+sortDirection;
	    }
	    
	    if(sortColumn == 1) {
		query +=
		    " order by tblContact.EmailAddress1 "+sortDirection;
	    }
	    
	    // A count failure is reported but loading goes on, with numRecords left at its previous
	    // value.
	    try {getNumRecords();}
	    catch(Exception ex) {JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);}

	    // Resetting the positions makes the following nextRecordSet load from record 1.
	    firstRecordSetRow = 1;
	    lastRecordSetRow = 0;
	    endOfRecords = false;
	    
	    try {nextRecordSet();}
	    catch(Exception e) {throw e;}
	}
    
	public void getNumRecords() throws Exception {
	    try {
		resultSet = Params.db_statement.executeQuery(countQuery);

		if(resultSet.next())
		    numRecords = resultSet.getInt(1);

		resultSet.close();
	    } catch(SQLException ex) {
		throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
	    }
	}
	
	/**
	 * Reruns the whole query and skips the records already shown, stepping the result forward
	 * only. Returns without any change when the end was reached or when saveModifications returns
	 * false.
	 */
	public void nextRecordSet() throws Exception {
	    if(endOfRecords) return;
	    if(!Params.navigation.saveModifications()) return;
	    
	    rows = new Vector<Vector<Object>>();
	    keys = new Vector<Vector<Object>>();
	    
	    try {resultSet = Params.db_statement.executeQuery(query);}
	    catch(SQLException ex)
		{throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}
		
	    // Move to the correct position, from where to start retrieving records
	    if(lastRecordSetRow > 0) {
		// The loop variable is the field itself, so it ends at lastRecordSetRow + 1; e.g. after
		// records 1-50 it skips 50 rows and leaves firstRecordSetRow at 51. When lastRecordSetRow
		// is 0 the loop is skipped and firstRecordSetRow keeps its value.
		for(firstRecordSetRow=1;firstRecordSetRow<=lastRecordSetRow;firstRecordSetRow++)
		    resultSet.next();
	    }

	    try{loadRecordSet();}
	    catch(Exception e) {throw e;}
	    
	    resultSet.close();
	}
	
	/**
	 * Steps back one page by rerunning the query and skipping every record before the previous
	 * page's first one.
	 */
	public void previousRecordSet() throws Exception {
	    if(firstRecordSetRow == 1) return;
	    if(!Params.navigation.saveModifications()) return;
	    
	    rows = new Vector<Vector<Object>>();
	    keys = new Vector<Vector<Object>>();
	    
	    try {resultSet = Params.db_statement.executeQuery(query);}
	    catch(SQLException ex)
		{throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}
		
	    if(firstRecordSetRow > 1) {
		endOfRecords = false;
			
		// Skips lastRecordSetRow minus (current page rows + page size). E.g. showing 101-120: 120
		// - (20 + 50) = 50 rows are skipped and firstRecordSetRow becomes 51; showing 51-100: 100
		// - 100 = 0, so the loop only sets firstRecordSetRow to 1.
		for(firstRecordSetRow=1;firstRecordSetRow<=(lastRecordSetRow-(numCurrentSetRows+numRecordSetRows));firstRecordSetRow++)
		    resultSet.next();

		// Drops lastRecordSetRow to the record before the new page; loadRecordSet counts it back
		// up as it reads, e.g. from 50 to 100.
		lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows+numRecordSetRows);
	    }
	    
	    try{loadRecordSet();}
	    catch(Exception e) {throw e;}

	    resultSet.close();
	}

	/**
	 * Reads up to numRecordSetRows rows from the open result into rows and keys, counting them in
	 * numCurrentSetRows and lastRecordSetRow, then fires a full table change and updates the
	 * label.
	 */
	private void loadRecordSet() throws Exception {
	    for(numCurrentSetRows=0;numCurrentSetRows<numRecordSetRows;) {
		// Running out of rows ends the page and marks the end, even when the page is short.
		if(!resultSet.next()) {
		    endOfRecords = true;
		    break;
		}
			
		long ID = resultSet.getLong(1);
		byte contactType = resultSet.getByte(2);
		String salutation = resultSet.getString(3);
		String forenames = resultSet.getString(4);
		String surname = resultSet.getString(5);
                String companyOrganisationName = resultSet.getString(6);
		String line1 = resultSet.getString(7);
		String line2 = resultSet.getString(8);
		String line3 = resultSet.getString(9);
		String town = resultSet.getString(10);
		String county = resultSet.getString(11);
		String postcode = resultSet.getString(12);
		String country = resultSet.getString(13);
		String emailAddress = resultSet.getString(14);
		String phoneNumber = resultSet.getString(15);
		String mobilePhone = resultSet.getString(16);

		if(salutation != null)
		    salutation = salutation.trim();
		if(forenames != null)
		    forenames = forenames.trim();
		if(surname != null)
		    surname = surname.trim();
                if(companyOrganisationName != null)
                    companyOrganisationName = companyOrganisationName.trim();
		// Unlike getSelectedSuppliers, the address parts are only trimmed here, with no newline
		// prefixes, before formatAddress.
		if(line1 != null && !line1.equals(""))
		    line1 = line1.trim();
		if(line2 != null && !line2.equals(""))
		    line2 = line2.trim();
		if(line3 != null && !line3.equals(""))
		    line3 = line3.trim();
		if(town != null && !town.equals(""))
		    town = town.trim();
		if(county != null && !county.equals(""))
		    county = county.trim();
		if(postcode != null && !postcode.equals(""))
		    postcode = postcode.trim();
		if(country != null && !country.equals(""))
		    country = country.trim();
		if(emailAddress != null)
		    emailAddress = emailAddress.trim();
		if(phoneNumber != null)
		    phoneNumber = phoneNumber.trim();
		if(mobilePhone != null)
		    mobilePhone = mobilePhone.trim();

                String supplierName = Params.formatName(salutation,forenames,surname);
                String supplierAddress = Params.formatAddress(line1,line2,line3,town,county,postcode,country);

                if(companyOrganisationName != null && !companyOrganisationName.equals("")) {
                    if(!supplierName.equals(""))
                        supplierName += "\n";
                    supplierName += companyOrganisationName;
                }

                String contactDets = "";
                if(emailAddress != null && !emailAddress.equals("")) {
                    if(!contactDets.equals("")) contactDets += "\n";
                        contactDets += "Email:   "+emailAddress;
                }
                
                if(phoneNumber != null && !phoneNumber.equals("")) {
                    if(!contactDets.equals("")) contactDets += "\n";
                        contactDets += "Phone: "+phoneNumber;
                }
                
                if(mobilePhone != null && !mobilePhone.equals("")) {
                    if(!contactDets.equals("")) contactDets += "\n";
                        contactDets += "Mobile: "+mobilePhone;
                }
                
                String supplierCategories = "";
                String query2 =
                    " select tblContactCategory.Name"+
                    " from   tblContactCategories,"+
                    "\t tblContactCategory"+
                    " where  tblContactCategory.ID = tblContactCategories.ContactCategoryID and"+
                    "    tblContactCategories.ContactID = "+ID;

                // Uses the second statement because running another query on db_statement would
                // close the result set this loop is still reading.
                ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

                while(resultSet2.next()) {
                    String supplierCategory = resultSet2.getString(1);

                    if(!supplierCategories.equals(""))
                        supplierCategories += ",\n";
                    supplierCategories += supplierCategory;
                }

                resultSet2.close();
		
		Vector<Object> newRow = new Vector<Object>();
		// Column 0 puts the formatted name, with any company, above the address.
		newRow.addElement(supplierName+"\n"+supplierAddress);
		newRow.addElement(contactDets);
		newRow.addElement(supplierCategories);
		rows.addElement(newRow);
			
		// The key vector at the same index lets row actions find the contact without showing its
		// ID.
		Vector<Object> newKey = new Vector<Object>();
		newKey.addElement(new Long(ID));
		newKey.addElement(new Byte(contactType));
		keys.addElement(newKey);

		numCurrentSetRows++;
		lastRecordSetRow++;
		// Also ends the page when the count says this was the last record, so forward is disabled
		// without another read; e.g. 100 matches end on the second page.
		if(lastRecordSetRow == numRecords)
		    endOfRecords = true;
	    }
			
	    try {
		fireTableChanged(null);  //notify everyone that we have a new table.
	    }
	    catch(Exception tce) {}

	    // Shows the range and total, e.g. "Records 51 to 100 [of 120]"; getNumRecordSetRows
	    // returns numRecords.
	    navigateLabel.setText("Records "+getFirstRecordSetRow()+" to "+getLastRecordSetRow()+" [of "+getNumRecordSetRows()+"]");
	}
	    
	// Clear the table
	public void clear() {
	    // Empties both vectors without touching the paging counters; the caller reapplies column
	    // setup after the full change event.
	    rows = new Vector<Vector<Object>>();
	    keys = new Vector<Vector<Object>>();
	    
	    try {fireTableChanged(null);} //notify everyone that we have a new table.
	    catch(Exception tce) {}
	}

	/**
	 * Inserts a placeholder row and key with nulls at rowId; indexes 0 to the current size are
	 * accepted by insertElementAt. The caller fills in the keys and values.
	 */
	public void addRow(int rowId) {
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
	    rows.insertElementAt(newRow,rowId);

	    Vector<Object> newKey = new Vector<Object>();
	    newKey.addElement(null);
	    newKey.addElement(null);
	    keys.insertElementAt(newKey,rowId);
	    
	    try {fireTableChanged(null);} //notify everyone that we have a new table.
	    catch(Exception tce) {}
	}

	// Delete a row
	public void deleteRow(int rowId) throws Exception {
	    try {
		// Only rows whose ID still exists in tblContact are deleted from the database and reduce
		// the page counters; the row is removed from both vectors either way.
		if(checkDBRow(rowId)) {
		    long ID = ((Long)getKeyValueAt(rowId,0)).longValue();
		    ((Byte)getKeyValueAt(rowId,1)).byteValue();
		
		    try {Contact.deleteContact(ID);}
		    catch(Exception ex) {throw ex;}
		    lastRecordSetRow--;
		    numCurrentSetRows--;
		}
	    }
	    catch(Exception e) {throw e;}

	    rows.removeElementAt(rowId);
	    keys.removeElementAt(rowId);
	    
	    // A row-deleted event keeps the columns, so no column setup is needed afterwards.
	    fireTableRowsDeleted(rowId,rowId);
	}

	/**
	 * A row counts as stored when its key has an ID and tblContact has a row with that ID;
	 * placeholder rows from addRow have a null ID and give false.
	 */
	private boolean checkDBRow(int rowId) throws Exception {
	    boolean DBrecord = false;

	    if(getKeyValueAt(rowId,0) != null) {
		long ID = ((Long)getKeyValueAt(rowId,0)).longValue();
		try {
		    String query = " select 0 from   tblContact"+
			" where  ID = "+ID;
		    resultSet = Params.db_statement.executeQuery(query);
				
		    if(resultSet.next())
			DBrecord = true;
				
		    resultSet.close();
		}
		catch(SQLException ex) {
		    throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
	    }
	    return DBrecord;
	}
		
	public int getFirstRecordSetRow() {return firstRecordSetRow;}

	public int getLastRecordSetRow() {return lastRecordSetRow;}

	public int getNumCurrentSetRows() {return numCurrentSetRows;}

	/**
	 * Returns the total matching record count, not the page size.
	 */
	public int getNumRecordSetRows() {return numRecords;}

	public boolean getEndOfRecords() {return endOfRecords;}

	public int getColumnCount() {
	    return columnNames.length;
	}

	public int getRowCount() {
	    return rows.size();
	}

	public String getColumnName(int column) {return columnNames[column] != null ? columnNames[column] : "";}

	public Class getColumnClass(int column) {
	    if(column == 0) return String.class;
	    if(column == 1) return String.class;
	    if(column == 2) return String.class;
	    return Object.class;
	}

	/**
	 * All three columns report editable so the multi-line editors can open on them.
	 */
	public boolean isCellEditable(int row,int column) {
	    if(column == 0 || column == 1 || column == 2) return true;
	    return false;
	}

	/**
	 * Reads the key vector: column 0 is the Long ID and column 1 the Byte contact type.
	 */
	public Object getKeyValueAt(int aRow,int aColumn) {
	    Vector<Object> key = keys.elementAt(aRow);
	    return key.elementAt(aColumn);
	}
    
	public Object getValueAt(int aRow,int aColumn) {
	    Vector<Object> row = rows.elementAt(aRow);
	    return row.elementAt(aColumn);
	}

	public void setKeyValueAt(Object value,int row,int column) {
	    Vector<Object> keyRow = keys.elementAt(row);
	    keyRow.setElementAt(value,column);
	}

	/**
	 * Fires a single-cell update, unlike addRow and clear, so the column setup survives.
	 */
	public void setValueAt(Object value,int row,int column) {
	    Vector<Object> dataRow = rows.elementAt(row);
	    dataRow.setElementAt(value,column);
	    
	    fireTableCellUpdated(row,column);
	}
    }
}
