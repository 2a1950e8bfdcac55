/*
 * Shows a contact search window for clients, venue contacts or suppliers, depending on
 * contactType, and passes the chosen contact to its parent object. The filter fields feed the
 * inner table model, which builds SQL against tblContact, counts the matches and loads them into
 * the table 50 rows at a time. Back and forward buttons page through the results by rerunning the
 * query and skipping rows. The contact is chosen with the Ok button, a double-click or Enter. Each
 * of these reads the model row from selectedRow, calls the parent's public showContact(Long,
 * String) by reflection and disposes the dialog.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

//
// ChooseContact - select a contact
//
class ChooseContact implements KeyListener {

    private byte contactType; // 1=client, 2=venue contact, 3=supplier

    /**
     * Receives the chosen contact: its class must declare a public showContact(Long, String),
     * looked up by reflection in showContact.
     */
    private Object parent;

    /**
     * Created in createDialog. find, keyTyped and the selection handlers all use it later, so it
     * must exist before init runs.
     */
    private EscapeDialog dialog;

    /**
     * Owns the rows, the parallel contact IDs and the paging state. The table, the navigation
     * buttons and the selection handlers all read from it.
     */
    private ChooseContactModel chooseContactModel;

// Table
    private JTable chooseContactTable;

// Navigation buttons
    private JButton navigateBack;

    /**
     * Both navigation buttons start disabled. find and the button handlers enable them from the
     * model's paging state after each load.
     */
    private JButton navigateForward;

    /**
     * Text is set by the model after each page loads, in the form "Records first to last [of
     * total]".
     */
    private JLabel navigateLabel = new JLabel();

// Which column we are sorting by & in which direction
    private int sortColumn = 0;

    /**
     * sortColumn is a model column index and the direction is spliced into the SQL order by
     * clause. Only columns 0 and 1 produce an order by clause in executeQuery.
     */
    private String sortDirection = "asc";

// Text Fields
    private FormattedTextField forenames = new FormattedTextField(10);

    /**
     * Each filter field is matched as a substring, with LIKE '%text%', against its own column.
     * Empty fields add no condition.
     */
    private FormattedTextField surname = new FormattedTextField(10);

    private FormattedTextField postcode = new FormattedTextField(6);

    private TextField emailAddress = new TextField(15);

// For clients and suppliers only
    private TextField companyOrganisationName = new TextField(25);

    /**
     * Holds the category names loaded by getSupplierCategories. Its selected names are mapped back
     * to IDs for the category subquery. It is shown only for suppliers.
     */
    private JList supplierCategory = new JList();

// Okay button
    private JButton okay;

// Id & Name of the contact chosen
    private long contactID;

    /**
     * Filled from the model's column 0 cell, so it carries the whole name and address text, not
     * just the name.
     */
    private String contactName;

// Keyboard listening
    private int selectedRow = 0;

    /**
     * Holds the row that was selected before the latest selection change. keyTyped uses it when
     * Enter is pressed in the table.
     */
    private int previousSelectedRow = 0;

// Vectors to store details of the supplier categories
    private Vector<Integer> supplierCategoryIDs = new Vector<Integer>();

    /**
     * Parallel to supplierCategoryIDs: the name at index i belongs to the ID at index i. Index 0
     * is a blank entry with ID 0.
     */
    private Vector<String> supplierCategoryNames = new Vector<String>();

    /**
     * Constructing the object builds and shows the dialog and runs an initial unfiltered search,
     * so no further call is needed after construction.
     */
    ChooseContact(byte contactType, Object parent) {

        this.contactType = contactType;

        this.parent = parent;

        // The model and table must exist before createDialog, because the panel builders and init
        // configure and fill them.
        chooseContactModel = new ChooseContactModel();

        chooseContactTable = new JTable(chooseContactModel);

        createDialog();

    }

    private void createDialog() {

        // contactType chooses the window title, the same way it chooses tooltips and extra columns
        // elsewhere.
        if (contactType == 1) {

            dialog = new EscapeDialog(Params.frame, "Clients", false);

        } else if (contactType == 2) {

            dialog = new EscapeDialog(Params.frame, "Venue Contacts", false);

        } else if (contactType == 3) {

            dialog = new EscapeDialog(Params.frame, "Suppliers", false);

        }

        // Focus is requested again once the window is really open, because a requestFocus made
        // before it is visible may not take effect.
        dialog.addWindowListener(new WindowAdapter() {

            public void windowOpened(WindowEvent e) {

                forenames.requestFocus();

            }

        });

// Setup the toolbar, filterpanel (containing the search criteria) and resultsTable. The filterpanel includes 
// an okay button and the toolbar includes clear and find buttons
        JToolBar toolBar = createToolBar();

        JPanel filterPanel = setupFilterPanel();

        JScrollPane resultsPane = resultsTable();

        // init is called after all four builders because its find call uses okay, the navigation
        // buttons, the label and the dialog cursor. It also runs before pack, so the window is
        // sized with the first page of data.
        JPanel navigationPanel = setupNavigationPanel();

// Initialise the window
        init();

// Lay out the panels in boxes
        Box workBox = Box.createVerticalBox();

        Box filterBox = Box.createHorizontalBox();

        Box resultsBox = Box.createHorizontalBox();

        Box navigationBox = Box.createHorizontalBox();

        filterBox.add(filterPanel);

        resultsBox.add(resultsPane);

        navigationBox.add(navigationPanel);

        workBox.add(filterBox);

        workBox.add(Box.createVerticalStrut(10));

        workBox.add(resultsBox);

        workBox.add(Box.createVerticalStrut(5));

        workBox.add(navigationBox);

// Put the three panels into their own panel for a border
        JPanel workPanel = new JPanel();

        workPanel.add(workBox);

        workPanel.setBorder(new EmptyBorder(0, 10, 0, 10));

// Set the layout for the window
        dialog.getContentPane().add(toolBar, BorderLayout.NORTH);

        dialog.getContentPane().add(workPanel, BorderLayout.CENTER);

        // pack must run before the size is read, so that dialog.getWidth and getHeight return the
        // laid-out size used for centring.
        dialog.pack();

        Point point = Params.frame.getLocation();

        int frameHeight = Params.frame.getHeight();

        int frameWidth = Params.frame.getWidth();

        int dialogHeight = dialog.getHeight();

        int dialogWidth = dialog.getWidth();

        // Centres the dialog over the main frame. For example, a 1000x800 frame and a 600x500
        // dialog give an offset of 200 across and 150 down from the frame's top-left corner.
        int translateX = (frameWidth / 2) - (dialogWidth / 2);

        int translateY = (frameHeight / 2) - (dialogHeight / 2);

        point.translate(translateX, translateY);

        dialog.setLocation(point);

        // Becomes visible only after everything is built, laid out and loaded with the first
        // search.
        dialog.setVisible(true);

    }

    /**
     * Builds the Clear, Find and Clear filter buttons. Clear empties both filter and table, while
     * Clear filter only blanks the fields and leaves the results as they are.
     */
    private JToolBar createToolBar() {

// Tool bar buttons
        JButton clearButton = new JButton(Images.clearIcon);

        clearButton.setPreferredSize(new Dimension(22, 22));

        clearButton.setToolTipText("Clear");

        // Each toolbar button also gets this key listener, so Ctrl+F, Ctrl+L, Ctrl+G, Alt+F1,
        // Enter and Escape still work when a button has focus.
        clearButton.addKeyListener(this);

        clearButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                clear();

            }

        });

        JButton clearFilterButton = new JButton(Images.clearFilterIcon);

        clearFilterButton.setPreferredSize(new Dimension(22, 22));

        clearFilterButton.setToolTipText("Clear filter");

        clearFilterButton.addKeyListener(this);

        clearFilterButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                clearFilter();

            }

        });

        JButton findButton = new JButton(Images.findIcon);

        findButton.setPreferredSize(new Dimension(22, 22));

        findButton.setToolTipText("Find");

        findButton.addKeyListener(this);

        findButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                find();

            }

        });

// Tool bar
        JToolBar toolBar = new JToolBar();

        toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        toolBar.add(clearButton);

        toolBar.add(findButton);

        toolBar.addSeparator(new Dimension(10, 0));

        toolBar.add(clearFilterButton);

        toolBar.setFloatable(false);

        toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));

        return toolBar;

    }

    /**
     * Lays out the filter rows and the Ok button. The rows that appear depend on contactType: the
     * company row is shown for clients and suppliers, and the category list only for suppliers.
     */
    private JPanel setupFilterPanel() {

// Supplier category
        supplierCategory.setVisibleRowCount(5);

        // The list is wrapped in a fixed-size scroll pane so that long category lists scroll
        // rather than grow the dialog.
        JScrollPane supplierCategoriesPane = new JScrollPane(supplierCategory);

        supplierCategoriesPane.setPreferredSize(new Dimension(180, 80));

// Okay button
        okay = new JButton("Ok");

        okay.setMnemonic('O');

        // Stays disabled until find returns at least one row, and is disabled again by clear or by
        // an empty search.
        okay.setEnabled(false);

        if (contactType == 1) {

            okay.setToolTipText("Accept the currently selected client");

        } else if (contactType == 2) {

            okay.setToolTipText("Accept the currently selected contact");

        } else if (contactType == 3) {

            okay.setToolTipText("Accept the currently selected supplier");

        }

        okay.setPreferredSize(new Dimension(65, 25));

        okay.addKeyListener(this);

        okay.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // With no rows there is nothing to pick, so the dialog just closes without calling
                // the parent.
                if (chooseContactModel.getRowCount() > 0) {

                    // Uses selectedRow, which the selection listener keeps at the last
                    // non-negative selected index.
                    contactID = chooseContactModel.getKeyValueAt(selectedRow);

                    contactName = (String) chooseContactModel.getValueAt(selectedRow, 0);

                    showContact();

                }

                // Disposed in both cases, so pressing Ok with an empty table acts as a cancel.
                dialog.dispose();

            }

        });

        // The filter fields and the list share this key listener, so Enter in any of them chooses
        // the selected row and the Ctrl shortcuts work while typing.
        forenames.addKeyListener(this);

        surname.addKeyListener(this);

        postcode.addKeyListener(this);

        emailAddress.addKeyListener(this);

        companyOrganisationName.addKeyListener(this);

        supplierCategory.addKeyListener(this);

        JPanel filterPanel1 = new JPanel();

        filterPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        filterPanel1.add(new JLabel("Forenames: "));

        filterPanel1.add(forenames);

        filterPanel1.add(new JLabel("     Surname: "));

        filterPanel1.add(surname);

        // Blank labels are used as spacers to push the Ok button to the right. Suppliers get extra
        // padding because their table and dialog are wider.
        filterPanel1.add(new JLabel("               "));

        if (contactType == 3) {

            filterPanel1.add(new JLabel("                                        "));

        }

        filterPanel1.add(okay);

        JPanel filterPanel2 = new JPanel();

        filterPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        filterPanel2.add(new JLabel("Postcode:     "));

        filterPanel2.add(postcode);

        filterPanel2.add(new JLabel("        Email: "));

        filterPanel2.add(emailAddress);

        JPanel filterPanel3 = new JPanel();

        filterPanel3.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        filterPanel3.add(new JLabel("Company:     "));

        filterPanel3.add(companyOrganisationName);

        JPanel topPanel = new JPanel();

        // GridLayout with zero columns lays the panels out in the given number of rows: three when
        // the company row is shown, otherwise two.
        if (contactType == 1 || contactType == 3) {

            topPanel.setLayout(new GridLayout(3, 0, 0, 0));

        } else {

            topPanel.setLayout(new GridLayout(2, 0, 0, 0));

        }

        topPanel.add(filterPanel1);

        topPanel.add(filterPanel2);

        if (contactType == 1 || contactType == 3) {

            topPanel.add(filterPanel3);

        }

        JPanel bottomPanel = new JPanel();

        bottomPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        bottomPanel.add(new JLabel("Categories:  "));

        bottomPanel.add(supplierCategoriesPane);

        JPanel filterPanel = new JPanel();

        filterPanel.setLayout(new BorderLayout());

        filterPanel.add(topPanel, BorderLayout.NORTH);

        // The category list sits below the text filters, and only for suppliers, matching the
        // model's third column.
        if (contactType == 3) {

            filterPanel.add(bottomPanel, BorderLayout.CENTER);

        }

        return filterPanel;

    }

    /**
     * Wraps the table in a scroll pane and installs the header-sort, selection, double-click and
     * key listeners that drive choosing and re-querying.
     */
    private JScrollPane resultsTable() {

// Setup the results table
        JScrollPane scrollpane = new JScrollPane(chooseContactTable);

        // Suppliers get a wider viewport to fit the extra Categories column of 140 pixels.
        if (contactType == 3) {

            chooseContactTable.setPreferredScrollableViewportSize(new Dimension(640, 350));

        } else {

            chooseContactTable.setPreferredScrollableViewportSize(new Dimension(500, 350));

        }

        setColumnSizes();

        setColumnCells();

        chooseContactTable.setShowHorizontalLines(false);

        // Rows are four times the default height so that multi-line name, address and contact
        // cells show several lines.
        chooseContactTable.setRowHeight(chooseContactTable.getRowHeight() * 4);

// Column selected for sorting
        JTableHeader th = chooseContactTable.getTableHeader();

        th.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {

                TableColumnModel columnModel = chooseContactTable.getColumnModel();

                // getColumnIndexAtX gives -1 for a click past the last column.
                // convertColumnIndexToModel passes a negative index through unchanged, which the
                // check below relies on.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());

                int column = chooseContactTable.convertColumnIndexToModel(viewColumn);

                if (e.getClickCount() == 1 && column != -1) {

                    // Clicking the current sort column flips between asc and desc. Clicking
                    // another column starts it at asc. For example, with sortColumn 0 asc,
                    // clicking column 0 gives desc, and clicking column 1 gives asc.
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

                    // The sort is done in SQL, so a header click reruns the whole search with the
                    // current filters and returns to the first page.
                    find();

                }

            }

        });

// Listener for changing selection of rows (used for keyboard navigation)
        chooseContactTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {

                // Saves the old selection before it changes. keyTyped needs the row that was
                // selected before the table's own Enter handling moved it.
                if (selectedRow < 0) {

                    previousSelectedRow = 0;

                } else {

                    previousSelectedRow = selectedRow;

                }

                // getMinSelectionIndex returns -1 when the selection is empty, as during a model
                // reload. In that case selectedRow keeps its last value instead of going negative.
                int row = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();

                if (row >= 0) {

                    selectedRow = row;

                }

            }

        });

// Listener for mouse click (chosen contact on double-click)
        chooseContactTable.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {

                // A double-click on a row not being edited chooses that contact. Double-clicks
                // inside a cell editor are handled by the listeners added in setColumnCells.
                if (e.getClickCount() == 2) {

                    contactID = chooseContactModel.getKeyValueAt(selectedRow);

                    contactName = (String) chooseContactModel.getValueAt(selectedRow, 0);

                    showContact();

                    dialog.dispose();

                }

            }

        });

// Listener for keyboard events 
        chooseContactTable.addKeyListener(this);

        // The table itself is returned inside its scroll pane, so callers add the pane rather than
        // the table.
        return scrollpane;

    }

    /**
     * Builds the paging buttons and the record-range label, and wires each button to load the
     * adjacent page and refresh the button states.
     */
    private JPanel setupNavigationPanel() {

// Create the navigation buttons 
        navigateBack = new JButton(Images.backIcon);

        navigateForward = new JButton(Images.forwardIcon);

	navigateBack.setToolTipText("Previous group of records");

	navigateForward.setToolTipText("Next group of records");

        navigateBack.setPreferredSize(new Dimension(22, 22));

	navigateForward.setPreferredSize(new Dimension(22, 22));

        navigateBack.setEnabled(false);

	navigateForward.setEnabled(false);

// Add a title for the current range of records that are displayed in the table
        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));

        navigateLabel.setForeground(Color.black);

        navigateBack.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {

                try {

		    // The wait cursor is set only on the button, because the page load runs on the event
		    // thread and blocks the window until it finishes.
		    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    chooseContactModel.previousRecordSet();

		    navigateBack.setCursor(Cursor.getDefaultCursor());

                    // Reloading the model fires a structure change that rebuilds the table
                    // columns, so widths, renderers and editors must be applied again.
                    setColumnSizes();

                    setColumnCells();

                    // The reload clears the selection, so the first row of the new page is
                    // selected to keep keyboard choosing and Ok working.
                    chooseContactTable.addRowSelectionInterval(0, 0);

                    chooseContactTable.requestFocus();

                    // Back is enabled unless the page starts at record 1. Forward is enabled
                    // unless the model found no row beyond this page.
                    if (chooseContactModel.getFirstRecordSetRow() == 1) {

                        navigateBack.setEnabled(false);

                    } else {

                        navigateBack.setEnabled(true);

                    }

                    if (chooseContactModel.getEndOfRecords() == true) {

                        navigateForward.setEnabled(false);

                    } else {

                        navigateForward.setEnabled(true);

                    }

                } catch (Exception e) {

                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

                }

            }

        });

        // Loads the next page. The buttons are enabled on the same rules as the back handler,
        // using the paging state nextRecordSet leaves.
        navigateForward.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {

                try {

		    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    chooseContactModel.nextRecordSet();

		    navigateForward.setCursor(Cursor.getDefaultCursor());

                    setColumnSizes();

                    setColumnCells();

                    chooseContactTable.addRowSelectionInterval(0, 0);

                    chooseContactTable.requestFocus();

                    if (chooseContactModel.getFirstRecordSetRow() == 1) {

                        navigateBack.setEnabled(false);

                    } else {

                        navigateBack.setEnabled(true);

                    }

                    if (chooseContactModel.getEndOfRecords() == true) {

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

        // Two equal columns: the record-range label on the left and the buttons aligned to the
        // right.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));

        navPanel.add(navLabelPanel);

        navPanel.add(navButtonPanel);

        return navPanel;

    }

    /**
     * Sets preferred widths by view column index. Column 2 exists only for suppliers, because only
     * then does the model report three columns.
     */
    private void setColumnSizes() {

// Setup column sizes
        TableColumn column = null;

        column = chooseContactTable.getColumnModel().getColumn(0);

        column.setPreferredWidth(250); // Name & address

        column = chooseContactTable.getColumnModel().getColumn(1);

        column.setPreferredWidth(250); // Contact details

        if (contactType == 3) { // Category

            column = chooseContactTable.getColumnModel().getColumn(2);

            column.setPreferredWidth(140);

        }

    }

    /**
     * Installs header tooltips, multi-line renderers and editors on every column. It must be
     * called again after each model reload, because the table discards per-column settings when it
     * rebuilds its columns.
     */
    private void setColumnCells() {

//  Set up tool tips for the column header
        TableCellRenderer headerRenderer = chooseContactTable.getTableHeader().getDefaultRenderer();

        // The default header renderer is shared by all headers, so the tooltip and centring are
        // set once and apply to every column.
        if (headerRenderer instanceof DefaultTableCellRenderer) {

            if (contactType == 1) {

                ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Clients");

            } else if (contactType == 2) {

                ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Venue Contacts");

            } else if (contactType == 3) {

                ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Suppliers");

            }

            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);

        }

// Column cell properties
// - specifies a cell renderer, editor, or tool tip
        MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();

        MultiLineCellEditor editor = null;

// Name & address 
        multiLineRenderer = new MultiLineCellRenderer(false);

        if (contactType == 1) {

            multiLineRenderer.setToolTipText("Client name & address");

        } else if (contactType == 2) {

            multiLineRenderer.setToolTipText("Contact name & address");

        } else if (contactType == 3) {

            multiLineRenderer.setToolTipText("Supplier name & address");

        }

        // The renderer is created with false, and each column gets its own instance so that each
        // can carry a different tooltip.
        chooseContactTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);

        if (contactType == 1) {

            editor = new MultiLineCellEditor(Params.frame, "Client Name & Address", false, false);

        } else if (contactType == 2) {

            editor = new MultiLineCellEditor(Params.frame, "Contact Name & Address", false, false);

        } else if (contactType == 3) {

            editor = new MultiLineCellEditor(Params.frame, "Supplier Name & Address", false, false);

        }

        // Cells are editable, so a click can open the editor over the cell. This listener lets a
        // double-click inside the editor still choose the contact.
        editor.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {

                if (e.getClickCount() == 2) {

                    contactID = chooseContactModel.getKeyValueAt(selectedRow);

                    contactName = (String) chooseContactModel.getValueAt(selectedRow, 0);

                    showContact();

                    dialog.dispose();

                }

            }

        });

        // The editor also forwards keys here, so Enter and Escape behave the same while a cell is
        // being edited.
        editor.addKeyListener(this);

        chooseContactTable.getColumnModel().getColumn(0).setCellEditor(editor);

// Contact details
        multiLineRenderer = new MultiLineCellRenderer(false);

        if (contactType == 1) {

            multiLineRenderer.setToolTipText("Client contact details");

        } else if (contactType == 2) {

            multiLineRenderer.setToolTipText("Contact details");

        } else if (contactType == 3) {

            multiLineRenderer.setToolTipText("Supplier contact details");

        }

        // The contact details column repeats the column 0 setup with its own tooltip, editor title
        // and choosing listeners.
        chooseContactTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);

        if (contactType == 1) {

            editor = new MultiLineCellEditor(Params.frame, "Client Contact Details", false, false);

        } else if (contactType == 2) {

            editor = new MultiLineCellEditor(Params.frame, "Contact Details", false, false);

        } else if (contactType == 3) {

            editor = new MultiLineCellEditor(Params.frame, "Supplier Contact Details", false, false);

        }

        editor.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {

                if (e.getClickCount() == 2) {

                    contactID = chooseContactModel.getKeyValueAt(selectedRow);

                    contactName = (String) chooseContactModel.getValueAt(selectedRow, 0);

                    showContact();

                    dialog.dispose();

                }

            }

        });

        editor.addKeyListener(this);

        chooseContactTable.getColumnModel().getColumn(1).setCellEditor(editor);

// Category (suppliers only)
        if (contactType == 3) {

            // The third column, categories, is set up only for suppliers, with the same renderer,
            // editor and double-click handling.
            multiLineRenderer = new MultiLineCellRenderer(false);

            multiLineRenderer.setToolTipText("Supplier categories");

            chooseContactTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);

            editor = new MultiLineCellEditor(Params.frame, "Supplier Categories", false, false);

            editor.addMouseListener(new MouseAdapter() {

                public void mouseClicked(MouseEvent e) {

                    if (e.getClickCount() == 2) {

                        contactID = chooseContactModel.getKeyValueAt(selectedRow);

                        contactName = (String) chooseContactModel.getValueAt(selectedRow, 0);

                        showContact();

                        dialog.dispose();

                    }

                }

            });

            editor.addKeyListener(this);

            chooseContactTable.getColumnModel().getColumn(2).setCellEditor(editor);

        }

    }

    /**
     * Passes the chosen ID and name to the parent through reflection, so any class with a matching
     * public method can be the parent. Errors are only printed, and callers close the dialog
     * regardless.
     */
    private void showContact() {

// The "Method" mechanism is used to call the showContact() method in the parent object 

        try {

            // getMethod matches parameter types exactly and finds only public methods, so the
            // parent must declare showContact(Long, String), with the wrapper type Long rather
            // than the primitive long.
            Class[] parameterTypes = new Class[2];

            parameterTypes[0] = Long.class;

            parameterTypes[1] = String.class;

            Object[] arguments = new Object[2];

            arguments[0] = new Long(contactID);

            arguments[1] = contactName;

            Method showContactMethod = parent.getClass().getMethod("showContact", parameterTypes);

            // InvocationTargetException wraps any exception thrown inside the parent's
            // showContact. That exception is printed by the handler below.
            showContactMethod.invoke(parent, arguments);

        } catch (NoSuchMethodException e) {

            e.printStackTrace();

        } catch (IllegalAccessException e) {

            e.printStackTrace();

        } catch (InvocationTargetException e) {

            e.printStackTrace();

        }

    }

    /**
     * Looks up the position of the ID in supplierCategoryIDs and returns the name at the same
     * position in the parallel names vector.
     */
    private String getSupplierCategoryName(Integer supplierCategoryID) {

// Return the name of a supplier category

        String supplierCategoryName = null;

        int i = supplierCategoryIDs.indexOf(supplierCategoryID);

        supplierCategoryName = (String) supplierCategoryNames.elementAt(i);

        return supplierCategoryName;

    }

    private int getSupplierCategoryID(String supplierCategoryName) {

// Return the id of a supplier category
        Integer supplierCategoryID = null;

        // indexOf returns the first match, so if two categories share a name after trimming, both
        // map to the ID of the first one in name order.
        int i = supplierCategoryNames.indexOf(supplierCategoryName);

        if (i >= 0) {

            supplierCategoryID = (Integer) supplierCategoryIDs.elementAt(i);

        }

        // The names come from the list's own data, set from supplierCategoryNames, so each
        // selected value is found in the vector.
        return supplierCategoryID.intValue();

    }

    /**
     * Reloads both parallel vectors from tblContactCategory in name order and sets them as the
     * category list's data.
     */
    private void getSupplierCategories() throws Exception {

// Clear the vectors
        supplierCategoryIDs.removeAllElements();

        supplierCategoryNames.removeAllElements();

        // The blank first entry keeps the IDs and names aligned at index 0, and gives the list an
        // empty choice at the top.
        supplierCategoryIDs.addElement(new Integer(0));

        supplierCategoryNames.addElement("");

        String query = new String(" select ID,	 Name" + " from	 tblContactCategory" + " order by Name");

        try {

            ResultSet resultSet = Params.db_statement.executeQuery(query);

            while (resultSet.next()) {

                int supplierCategoryID = resultSet.getInt(1);

                String supplierCategoryName = resultSet.getString(2);

                // Names are trimmed before storing, so the list shows and matches the trimmed
                // text. Null names are stored as null.
                if (supplierCategoryName != null) {

                    supplierCategoryName = supplierCategoryName.trim();

                }

                supplierCategoryIDs.addElement(new Integer(supplierCategoryID));

                supplierCategoryNames.addElement(supplierCategoryName);

            }

            resultSet.close();

        } catch (SQLException ex) {

            // SQL failures are rethrown as a plain Exception that carries the message, SQL state
            // and vendor code. init shows this text in an error dialog.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:"
                    + ex.getErrorCode());

        }

        // Replaces the list contents with the refreshed names. Any previous selection indices then
        // refer to the new entries.
        supplierCategory.setListData(supplierCategoryNames);

        supplierCategory.setVisibleRowCount(4);

    }

// Implement KeyListener methods

    public void keyPressed(KeyEvent ke) {

        // Builds a KeyStroke from the event so it can be compared with each shortcut.
        // ActionEvent.CTRL_MASK and ALT_MASK have the same values as the InputEvent modifier
        // masks.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());

        KeyStroke ctrlF = KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK);

        KeyStroke ctrlL = KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK);

        KeyStroke ctrlG = KeyStroke.getKeyStroke(KeyEvent.VK_G, ActionEvent.CTRL_MASK);

        KeyStroke altF1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, ActionEvent.ALT_MASK);

        // Ctrl+F finds, Ctrl+L clears the filter and the table, Ctrl+G clears only the filter, and
        // Alt+F1 opens the contact help page.
        if (keyStroke.equals(ctrlF)) {

            find();

        }

        if (keyStroke.equals(ctrlL)) {

            clear();

        }

        if (keyStroke.equals(ctrlG)) {

            clearFilter();

        }

        if (keyStroke.equals(altF1)) {

            Params.navigation.showHelpPage(dialog, "Contact.html");

        }

    }

    /**
     * Not needed: shortcuts are handled on press, and Enter and Escape on typed characters.
     */
    public void keyReleased(KeyEvent ke) {
    }

    /**
     * Handles Enter, which chooses a contact, and Escape, which closes the dialog, from any
     * component this listener is attached to.
     */
    public void keyTyped(KeyEvent ke) {

// Use the enter key to choose the contact (enter can be pressed on a row in the table or one of the fields)
        if (chooseContactModel.getRowCount() > 0) {

            int rowID = selectedRow;

            // The table's own Enter binding moves the selection down before this runs, so from the
            // table the row selected before that move is used.
            if (ke.getSource() instanceof JTable) {

                rowID = previousSelectedRow;

            }

            // Clamps the row into 0..rowCount-1. For example, with 10 rows a stored row of 12
            // becomes 9.
            if (rowID < 0) {

                rowID = 0;

            }

            if (rowID >= chooseContactModel.getRowCount()) {

                rowID = chooseContactModel.getRowCount() - 1;

            }

            // Enter with an empty table falls through to the Escape check and does nothing.
            if (ke.getKeyChar() == '\n') {

                contactID = chooseContactModel.getKeyValueAt(rowID);

                contactName = (String) chooseContactModel.getValueAt(rowID, 0);

                showContact();

                dialog.dispose();

            }

        }

// Use the escape key to close the dialog
        if (ke.getKeyChar() == '\u001B') {

            // Escape closes the dialog whether or not any rows exist, without calling the parent.
            dialog.dispose();

        }

    }

//
// End of keyboard event handling
//

    public void init() {

// Set formatting for text fields 
        forenames.setFormatStyle((byte) 2);

        // Style 2 is applied to the name fields and style 0 to the postcode. The effect of each
        // style depends on FormattedTextField.
        surname.setFormatStyle((byte) 2);

        postcode.setFormatStyle((byte) 0);

        // A failure to load categories is shown but not fatal: the search still runs with an empty
        // category list.
        try {

            getSupplierCategories();

        } catch (Exception ex) {

            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

        }

        // With every filter empty, only the contactType condition applies, so the first page of
        // every contact of this type is shown.
        find(); // Execute the query & show all records

        forenames.requestFocus();

    }

    /**
     * Blanks every filter field and the category selection without rerunning the query, so the
     * current results stay until the next find.
     */
    public void clearFilter() {

        forenames.setText("");

        surname.setText("");

        postcode.setText("");

        emailAddress.setText("");

        companyOrganisationName.setText("");

        supplierCategory.clearSelection();

    }

    /**
     * Empties the table and hides the paging controls. Ok stays disabled until a later find
     * returns rows.
     */
    public void clear() {

// Clear search parameters and table
        okay.setEnabled(false);

        clearFilter();

// Clear the table, setup the new column cells and sizes
        chooseContactModel.clear();

        // The model's clear fires a structure change, so column sizes and cells are applied again
        // afterwards.
        setColumnSizes();

        setColumnCells();

// Navigation buttons and label
        navigateBack.setVisible(false);

        // The paging controls are hidden, not just disabled, until a search returns rows.
        navigateForward.setVisible(false);

        navigateLabel.setVisible(false);

    }

    // Find contacts

    public void find() {

// Change the cursor to "wait cursor"
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // The wait cursor is set on the frame, the dialog and the table header because the query
        // runs on the event thread.
        dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        chooseContactTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

// Clear the table & execute the new query. This will get the number of records to be displayed
        try {

            // Builds the SQL from the current filters and sort, counts the matches and loads the
            // first page. An error is shown and the method goes on with whatever rows the model
            // holds.
            chooseContactModel.executeQuery();

        } catch (Exception e) {

            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

        }

// Setup the new column cells and sizes
        setColumnSizes();

        // Settings are reapplied because the reload rebuilt the table's columns.
        setColumnCells();

// Set the focus on the first row of the table and hide the navigation buttons if no records are returned
        if (chooseContactModel.getRowCount() < 1) {

            // No matches: the table is emptied, the paging controls are hidden, Ok is disabled and
            // the status line reports it.
            chooseContactModel.clear();

            chooseContactModel.clear();

            setColumnSizes();

            setColumnCells();

            navigateBack.setVisible(false);

            navigateForward.setVisible(false);

            navigateLabel.setVisible(false);

            okay.setEnabled(false);

            Params.navigation.setStatus("No matching entries found");

        } else {

// Select the first row
            chooseContactTable.addRowSelectionInterval(0, 0);

            // The first row is selected and focused, so Enter or Ok chooses it straight away.
            chooseContactTable.requestFocus();

// Show navigation buttons
            navigateBack.setVisible(true);

            navigateForward.setVisible(true);

            navigateLabel.setVisible(true);

// Enable or disable the navigation buttons
            navigateBack.setEnabled(false);

            // A fresh search always starts on page one, so Back stays disabled. Forward is enabled
            // only when the model saw a row past the first 50.
            if (!chooseContactModel.getEndOfRecords()) {

                navigateForward.setEnabled(true);

            }

            okay.setEnabled(true);

        }

// Change the cursor back to normal
        Params.frame.setCursor(Cursor.getDefaultCursor());

        dialog.setCursor(Cursor.getDefaultCursor());

        chooseContactTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

        // pack re-sizes the dialog after the controls are shown or hidden.
        dialog.pack();

    }

    /**
     * Lets the owner close the dialog. The null check covers calls made before createDialog has
     * built it.
     */
    public void close() {

        if (dialog != null) {

            dialog.dispose();

        }

    }

//
// Model for the contacts table
//
    class ChooseContactModel extends AbstractTableModel {

        /**
         * The data query and count query are rebuilt by each executeQuery. nextRecordSet and
         * previousRecordSet rerun query to fetch a page.
         */
        String query;

        String countQuery;

        /**
         * Shared between nextRecordSet or previousRecordSet and loadRecordSet: the first positions
         * the cursor and the second reads from it.
         */
        ResultSet resultSet;

        /**
         * The column count follows this array, and the table's columns are built from it.
         * Suppliers get a third name in the constructor.
         */
        String[] columnNames = { "Name & Address", "Contact Details" };

        /**
         * Parallel to keys: rows.get(i) holds the cell values and keys.get(i) holds the
         * tblContact.ID of the same row.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();

        Vector<Long> keys = new Vector<Long>();

        /**
         * Set when a page load finds no row after the ones it read. It disables Forward and makes
         * nextRecordSet a no-op.
         */
        boolean endOfRecords = false;

        /**
         * The 1-based position, within the full ordered result, of the first row on the current
         * page.
         */
        int firstRecordSetRow = 1;

        /**
         * The position of the last row on the current page. It is 0 before any page is loaded.
         */
        int lastRecordSetRow = 0;

        /**
         * The total match count from countQuery, shown as the "of" figure in the navigation label.
         */
        int numRecords = 0;

        /**
         * The number of rows on the current page. It can be below numRecordSetRows on the last
         * page, and previousRecordSet needs it to step back correctly.
         */
        int numCurrentSetRows = 0;

        /**
         * The page size: each load reads at most this many rows.
         */
        int numRecordSetRows = 50;

        /**
         * Runs while the outer class is being constructed. It reads the contactType field, which
         * is set before the model is created.
         */
        public ChooseContactModel() {

            if (contactType == 3) {

                columnNames = new String[] { "Name & Address", "Contact Details", "Categories" };

            }

        }

        /**
         * Builds the WHERE clause from the filters and the ORDER BY clause from the sort, runs the
         * count, resets paging to the start and loads the first page.
         */
        public void executeQuery() throws Exception {

            // The left join keeps contacts with no address. Their address columns come back null
            // and are handled in loadRecordSet.
            query = new String(" select tblContact.ID," + "	     tblContact.Salutation,"
                    + "	     tblContact.Forenames," + "	     tblContact.Surname,"
                    + "	     tblContact.CompanyOrganisationName," + "        tblAddress.Line1,"
                    + "        tblAddress.Line2," + "        tblAddress.Line3," + "        tblAddress.Town,"
                    + "        tblAddress.County," + "        tblAddress.Postcode," + "        tblAddress.Country,"
                    + "	     tblContact.EmailAddress1," + "	     tblContact.PhoneNumber1,"
                    + "	     tblContact.MobilePhone" + " from   tblContact" + " left join"
                    + " tblAddress on     tblContact.AddressID = tblAddress.ID");

            countQuery = new String(" select count(*) " + "from   tblContact" + " left join"
                    + " tblAddress on     tblContact.AddressID = tblAddress.ID");

            // Each condition appends " and ..." when a clause already exists, or starts one with "
            // where ...". This lets any subset of filters combine.
            String whereClause = null;

// Only include clients, venue contacts, or suppliers depending on contactType
            if (whereClause == null) {

                // whereClause is always null at this point, so the contactType test always opens
                // the clause. The byte value is concatenated as a number, for example "= 3".
                whereClause = " where tblContact.ContactType = " + contactType;

            } else {

                whereClause = whereClause + " and tblContact.ContactType = " + contactType;

            }

            // Text filters use LIKE '%...%' around the text after StringManager.SQLStringFormat,
            // so they match anywhere in the column.
            if (!forenames.getText().equals("")) {

                if (whereClause == null) {

                    whereClause = " where tblContact.Forenames" + " like '%" + StringManager.SQLStringFormat(forenames.getText()) + "%'";

                } else {

                    whereClause = whereClause + " and tblContact.Forenames"
                            + " like '%" + StringManager.SQLStringFormat(forenames.getText()) + "%'";

                }

            }

            if (!surname.getText().equals("")) {

                if (whereClause == null) {

                    whereClause = " where tblContact.Surname"
                            + " like '%" + StringManager.SQLStringFormat(surname.getText()) + "%'";

                } else {

                    whereClause = whereClause + " and tblContact.Surname"
                            + " like '%" + StringManager.SQLStringFormat(surname.getText()) + "%'";

                }

            }

            if (!postcode.getText().equals("")) {

                if (whereClause == null) {

                    whereClause = " where tblAddress.Postcode" + " like '%" + StringManager.SQLStringFormat(postcode.getText()) + "%'";

                } else {

                    whereClause = whereClause + " and tblAddress.Postcode" + " like '%" + StringManager.SQLStringFormat(postcode.getText()) + "%'";

                }

            }

            if (!emailAddress.getText().equals("")) {

                if (whereClause == null) {

                    whereClause = " where tblContact.EmailAddress1" + " like '%" + StringManager.SQLStringFormat(emailAddress.getText()) + "%'";

                } else {

                    whereClause = whereClause + " and tblContact.EmailAddress1" + " like '%" + StringManager.SQLStringFormat(emailAddress.getText()) + "%'";

                }

            }

            if (!companyOrganisationName.getText().equals("")) {

                if (whereClause == null) {

                    whereClause = " where tblContact.CompanyOrganisationName" + " like '%"
                            + StringManager.SQLStringFormat(companyOrganisationName.getText()) + "%'";

                } else {

                    whereClause = whereClause + " and tblContact.CompanyOrganisationName" + " like '%"
                            + StringManager.SQLStringFormat(companyOrganisationName.getText()) + "%'";

                }

            }

            // Joins the IDs of the selected category names with commas. For example, selecting
            // categories with IDs 4 and 9 gives "4,9".
            String selectedSupplierCategories = new String("");

            for (int i = 0; i < supplierCategory.getSelectedValues().length; i++) {

                if (i > 0) {

                    selectedSupplierCategories = selectedSupplierCategories + ",";

                }

                selectedSupplierCategories = selectedSupplierCategories
                        + getSupplierCategoryID((String) supplierCategory.getSelectedValues()[i]);

            }

            // The subquery keeps contacts linked to any one of the selected categories. The blank
            // entry adds ID 0 to the list.
            if (!selectedSupplierCategories.equals("")) {

                if (whereClause == null) {

                    whereClause = " where	 tblContact.ID in" + " (select ContactID from tblContactCategories where" + " ContactCategoryID in ("
                            + selectedSupplierCategories + "))";

                } else {

                    whereClause = whereClause + " and    tblContact.ID in" + " (select ContactID from tblContactCategories where"
                            + " ContactCategoryID in (" + selectedSupplierCategories + "))";

                }

            }

            // The same WHERE clause goes into both queries, so the count matches the rows that can
            // be paged through.
            if (whereClause != null) {

                query = query + whereClause;

                countQuery = countQuery + whereClause;

            }

            // Column 0 sorts by surname then forenames, and column 1 by email. Other columns leave
            // the database's default order.
            if (sortColumn == 0) {

                query = query + " order by tblContact.Surname " + sortDirection + ", tblContact.Forenames " + sortDirection;

            }

            if (sortColumn == 1) {

                query = query + " order by tblContact.EmailAddress1 " + sortDirection;

            }

// Get the total number of records that will be returned
            try {

                // A failed count is shown but not thrown, so the rows can still load. numRecords
                // then keeps its previous value.
                getNumRecords();

            } catch (Exception ex) {

                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

            }

// Get the first set of records to display
            firstRecordSetRow = 1;

            // Resets paging so nextRecordSet loads rows 1 to 50 without skipping.
            lastRecordSetRow = 0;

            endOfRecords = false;

            try {

                // Errors from loading the first page reach find, which shows them.
                nextRecordSet();

            } catch (Exception e) {

                throw e;

            }

        }

        /**
         * Runs countQuery and stores the single count value. If the query returns no row,
         * numRecords is left unchanged.
         */
        public void getNumRecords() throws Exception {

            try {

                resultSet = Params.db_statement.executeQuery(countQuery);

                if (resultSet.next()) {

                    numRecords = resultSet.getInt(1);

                }

                resultSet.close();

            } catch (SQLException ex) {

                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:"
                        + ex.getErrorCode());

            }

        }

        /**
         * Reruns the full query and skips past every row already shown, then loads the next page.
         * Each page therefore costs one full query execution.
         */
        public void nextRecordSet() throws Exception {

            // Returns without touching rows, keys or the label when the last page is already
            // shown.
            if (endOfRecords == true) {

                return;

            }

            // Fresh vectors are assigned so the loaded page replaces the old one, not appends to
            // it.
            rows = new Vector<Vector<Object>>();

            keys = new Vector<Long>();

            try {

                resultSet = Params.db_statement.executeQuery(query);

            } catch (SQLException ex) {

                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:"
                        + ex.getErrorCode());

            }

// Skip to the next set of records
            if (lastRecordSetRow > 0) {

                // Skips lastRecordSetRow rows and leaves firstRecordSetRow one past them. For
                // example, after rows 1 to 50, it skips 50 rows and sets firstRecordSetRow to 51,
                // and loading then reaches 100.
                firstRecordSetRow = 1;

                while (firstRecordSetRow <= lastRecordSetRow) {

                    resultSet.next();

                    firstRecordSetRow++;

                }

            }

// Load the next set of records
            try {

                loadRecordSet();

            } catch (Exception e) {

                throw e;

            }

            // The result set is closed after each page. The next move reopens it with a fresh
            // query.
            resultSet.close();

        }

        /**
         * Reruns the query and skips to the start of the previous page, using the size of the
         * current page so that a short last page steps back correctly.
         */
        public void previousRecordSet() throws Exception {

            // On the first page there is nothing before it, so the current rows are kept.
            if (firstRecordSetRow == 1) {

                return;

            }

            rows = new Vector<Vector<Object>>();

            keys = new Vector<Long>();

            try {

                resultSet = Params.db_statement.executeQuery(query);

            } catch (SQLException ex) {

                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:"
                        + ex.getErrorCode());

            }

// Skip to the previous set of records
            if (firstRecordSetRow > 1) {

                // Moving back means there are rows after the new page, so Forward is enabled
                // again.
                endOfRecords = false;

                firstRecordSetRow = 1;

                // Skips lastRecordSetRow - (numCurrentSetRows + numRecordSetRows) rows. With 120
                // matches on rows 101 to 120, that is 120 - (20 + 50) = 50 skipped, so rows 51 to
                // 100 load.
                while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {

                    resultSet.next();

                    firstRecordSetRow++;

                }

                // lastRecordSetRow is reset to the row before the new page, and loadRecordSet
                // counts it back up as rows are read.
                lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);

            }

// Load the previous set of records
            try {

                loadRecordSet();

            } catch (Exception e) {

                throw e;

            }

            resultSet.close();

        }

        /**
         * Reads up to numRecordSetRows rows from the positioned result set into rows and keys,
         * formats the cell text, updates the paging counters and refreshes the table and the
         * label.
         */
        private void loadRecordSet() throws Exception {

            Vector<Object> newRow;

            // Reset per page and counted up in the loop, so it ends equal to the number of rows
            // loaded.
            numCurrentSetRows = 0;

            for (int row = 0; row < numRecordSetRows; row++) {

                // Running out of rows before the page is full marks the end of the records.
                if (!resultSet.next()) {

                    endOfRecords = true;

                    break;

                }

                // Column numbers follow the select list in executeQuery, so that list and these
                // reads must change together.
                long contactID = resultSet.getLong(1);

                String salutation = resultSet.getString(2);

                String forenames = resultSet.getString(3);

                String surname = resultSet.getString(4);

                String companyOrganisationName = resultSet.getString(5);

                String line1 = resultSet.getString(6);

                String line2 = resultSet.getString(7);

                String line3 = resultSet.getString(8);

                String town = resultSet.getString(9);

                String county = resultSet.getString(10);

                String postcode = resultSet.getString(11);

                String country = resultSet.getString(12);

                String emailAddress = resultSet.getString(13);

                String phoneNumber = resultSet.getString(14);

                String mobilePhone = resultSet.getString(15);

                // Each value is trimmed when not null. Null address and contact columns from the
                // left join stay null for the formatting calls below.
                if (salutation != null) {

                    salutation = salutation.trim();

                }

                if (forenames != null) {

                    forenames = forenames.trim();

                }

                if (surname != null) {

                    surname = surname.trim();

                }

                if (companyOrganisationName != null) {

                    companyOrganisationName = companyOrganisationName.trim();

                }

                if (line1 != null) {

                    line1 = line1.trim();

                }

                if (line2 != null) {

                    line2 = line2.trim();

                }

                if (line3 != null) {

                    line3 = line3.trim();

                }

                if (town != null) {

                    town = town.trim();

                }

                if (county != null) {

                    county = county.trim();

                }

                if (postcode != null) {

                    postcode = postcode.trim();

                }

                if (country != null) {

                    country = country.trim();

                }

                if (emailAddress != null) {

                    emailAddress = emailAddress.trim();

                }

                if (phoneNumber != null) {

                    phoneNumber = phoneNumber.trim();

                }

                if (mobilePhone != null) {

                    mobilePhone = mobilePhone.trim();

                }

                String name = Params.formatName(salutation, forenames, surname);

                String address = Params.formatAddress(line1, line2, line3, town, county, postcode, country);

                // A non-empty company name goes on its own line after the person's name, or stands
                // alone when the formatted name is empty.
                if (companyOrganisationName != null && !companyOrganisationName.equals("")) {

                    if (!name.equals("")) {

                        name = name + "\n";

                    }

                    name = name + companyOrganisationName;

                }

                // Builds a labelled list with one line each for email, phone and mobile. Empty or
                // null values are left out, and a newline is added only between entries.
                String contactDets = new String("");

                if (emailAddress != null && !emailAddress.equals("")) {

                    if (!contactDets.equals("")) {

                        contactDets = contactDets + "\n";

                    }

                    contactDets = contactDets + "Email:   " + emailAddress;

                }

                if (phoneNumber != null && !phoneNumber.equals("")) {

                    if (!contactDets.equals("")) {

                        contactDets = contactDets + "\n";

                    }

                    contactDets = contactDets + "Phone: " + phoneNumber;

                }

                if (mobilePhone != null && !mobilePhone.equals("")) {

                    if (!contactDets.equals("")) {

                        contactDets = contactDets + "\n";

                    }

                    contactDets = contactDets + "Mobile: " + mobilePhone;

                }

// Get the supplier categories
                String supplierCategories = new String("");

                // Suppliers need their categories per row. This uses a second statement, because
                // running a query on db_statement would close the page result set still being
                // read.
                if (contactType == 3) {

                    String query2 = new String(" select tblContactCategory.Name from  "
                            + " tblContactCategories,	 tblContactCategory where " + " tblContactCategory.ID = tblContactCategories.ContactCategoryID and   "
                            + " tblContactCategories.ContactID = " + contactID);

                    // The contact ID is a long read from the database and is concatenated directly
                    // into the query.
                    ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

                    while (resultSet2.next()) {

                        String supplierCategory = resultSet2.getString(1);

                        // Categories are joined with a comma and a newline, so each one shows on
                        // its own line in the multi-line cell.
                        if (!supplierCategories.equals("")) {

                            supplierCategories = supplierCategories + ",\n";

                        }

                        supplierCategories = supplierCategories + supplierCategory;

                    }

                    resultSet2.close();

                }

// Create a new row
                newRow = new Vector<Object>();

                // Column 0 holds the name lines followed by the address. The choosing code reads
                // this cell as contactName.
                newRow.addElement(name + "\n" + address);

                newRow.addElement(contactDets);

                if (contactType == 3) {

                    newRow.addElement(supplierCategories);

                }

                rows.addElement(newRow);

                // The key is added with the row, keeping keys index-aligned with rows for
                // getKeyValueAt.
                keys.addElement(new Long(contactID));

                numCurrentSetRows++;

                // Counts the absolute position of the last loaded row. nextRecordSet uses it to
                // know how many rows to skip.
                lastRecordSetRow++;

            }

            // Reading one row past a full page tells whether another page exists. That row is not
            // lost, because the next page reruns the query.
            if (!endOfRecords && !resultSet.next()) {

                endOfRecords = true;

            }

            try {

                // A null event is treated by JTable as a full structure change: it rebuilds the
                // columns and clears the selection.
                fireTableChanged(null);

            } catch (Exception tce) {
            }

            // getNumRecordSetRows returns the total match count, so the label reads, for example,
            // "Records 51 to 100 [of 120]".
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");

        }

        /**
         * Empties rows and keys and fires a structure change. The paging counters and the
         * navigation label are left as they are.
         */
        public void clear() {

            rows = new Vector<Vector<Object>>();

            keys = new Vector<Long>();

            try {

                fireTableChanged(null);

            } catch (Exception tce) {
            }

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
         * Returns numRecords, the total from the count query, not the page size.
         */
        public int getNumRecordSetRows() {

            return numRecords;

        }

        public boolean getEndOfRecords() {

            return endOfRecords;

        }

// Implement methods from TableModel
        public int getColumnCount() {

            // Two columns, or three for suppliers, as set by the constructor.
            return columnNames.length;

        }

        public int getRowCount() {

            return rows.size();

        }

        /**
         * Returns an empty string for a null column name. The index must be within columnNames, or
         * the array access throws.
         */
        public String getColumnName(int column) {

            if (columnNames[column] != null) {

                return columnNames[column];

            } else {

                return "";

            }

        }

        /**
         * Every defined column holds text. Any other index reports Object.
         */
        public Class getColumnClass(int column) {

            if (column == 0) {

                return String.class;

            }

            if (column == 1) {

                return String.class;

            }

            if (column == 2) {

                return String.class;

            }

            return Object.class;

        }

        /**
         * Every cell reports editable, so the table passes clicks and keys to the column editors
         * from setColumnCells, whose listeners also choose the contact.
         */
        public boolean isCellEditable(int row, int column) {

            return true;

        }

        /**
         * The index must be within 0..rowCount-1 of the current page, or Vector.elementAt throws
         * ArrayIndexOutOfBoundsException.
         */
        public Long getKeyValueAt(int aRow) {

// Return the key value (tblContact.ID) for the current row

            return (Long) keys.elementAt(aRow);

        }

        /**
         * Replaces the key at an existing index. It does not add rows or fire any table event.
         */
        public void setKeyValueAt(Long value, int row) {

            keys.setElementAt(value, row);

        }

        /**
         * Reads the cell from the current page only. Row indexes are page-relative, not absolute
         * record positions.
         */
        public Object getValueAt(int aRow, int aColumn) {

// Return the value at a specific row & column in the table

            Vector<Object> row = rows.elementAt(aRow);

            return row.elementAt(aColumn);

        }

        /**
         * Writes into the stored row vector. Row and column must already exist, because
         * setElementAt does not grow the vector.
         */
        public void setValueAt(Object value, int row, int column) {

            Vector<Object> dataRow = rows.elementAt(row);

            dataRow.setElementAt(value, column);

            // Notifies the table of just this cell, so unlike fireTableChanged(null) the column
            // setup is kept.
            fireTableCellUpdated(row, column);

        }

    }

}
