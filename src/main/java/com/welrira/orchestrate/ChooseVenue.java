/*
 * Runs a non-modal venue picker: the user filters venues by name, postcode, outdoor space and
 * capacity ranges for six room layouts, browses the matches in a paged two-column table, and picks
 * one. The constructor builds the dialog and calls init, which loads the outdoor-space list and
 * runs a first find. Each find rebuilds the SQL in ChooseVenueModel.executeQuery from the current
 * filter fields and sort state, counts the matches, and loads the first page of 50. The paging
 * buttons re-run the same query and skip rows to reach a page. Choosing a venue by Ok,
 * double-click or Enter passes its ID and name to the parent's public showVenue(Long, String)
 * through reflection and then disposes the dialog.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.NumberField;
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
import java.awt.event.InputEvent;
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
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Registered as the key listener on nearly every control, so the keyboard shortcuts and
 * Enter/Escape handling work wherever focus sits in the dialog.
 */
class ChooseVenue implements KeyListener
{
	/**
	 * Receives the chosen venue. It is typed as Object because showVenue() finds the callback by
	 * reflection, so any class with a public showVenue(Long, String) method can act as the caller.
	 */
	private Object parent;
	private EscapeDialog dialog;
	private ChooseVenueModel chooseVenueModel = new ChooseVenueModel();
	private JTable chooseVenueTable = new JTable(chooseVenueModel);
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	/**
	 * Model column index the results are ordered by: 0 orders by venue name and 1 by the first
	 * address line. Any other value leaves the query with no order by clause.
	 */
	private int sortColumn = 0;
	/**
	 * Either "asc" or "desc". It is appended straight into the order by clause, so it must stay a
	 * valid SQL direction keyword.
	 */
	private String sortDirection = "asc";
	private FormattedTextField name = new FormattedTextField(10);
	private FormattedTextField postcode = new FormattedTextField(6);
	private JComboBox outdoorSpace = new JComboBox();
	private NumberField capacityForDinnerFrom = new NumberField(4);
	private NumberField capacityForDinnerTo = new NumberField(4);
	private NumberField capacityForDinnerDanceFrom = new NumberField(4);
	private NumberField capacityForDinnerDanceTo = new NumberField(4);
	private NumberField capacityForCocktailFrom = new NumberField(4);
	private NumberField capacityForCocktailTo = new NumberField(4);
	private NumberField capacityForTheatreFrom = new NumberField(4);
	private NumberField capacityForTheatreTo = new NumberField(4);
	private NumberField capacityForClassroomFrom = new NumberField(4);
	private NumberField capacityForClassroomTo = new NumberField(4);
	private NumberField capacityForBoardroomFrom = new NumberField(4);
	private NumberField capacityForBoardroomTo = new NumberField(4);
	private JButton okay;
	/**
	 * Set just before showVenue() runs, from the key vector of the row being chosen.
	 */
	private long venueID;
	private String venueName;
	/**
	 * Index within the current page of the most recently selected row. The selection listener
	 * never sets it to -1, so it keeps its last value when the selection is cleared.
	 */
	private int selectedRow = 0;
	/**
	 * The row that was selected before the latest selection change. keyTyped uses it when Enter
	 * comes from the table itself.
	 */
	private int previousSelectedRow = 0;
	/**
	 * Parallel to outdoorSpaceNames and to the combo box items. Entry i of each vector describes
	 * combo item i, with index 0 holding the blank "no filter" entry and ID 0.
	 */
	private Vector outdoorSpaceIDs = new Vector();
	private Vector outdoorSpaceNames = new Vector();
	
	
	/**
	 * Building the dialog also shows it, loads the outdoor spaces and runs the first search, so
	 * constructing this class is enough to open the picker.
	 */
	ChooseVenue(Object parent)
	{
		this.parent = parent;
		createDialog();
	}
	
	
	/**
	 * The order matters: the panels must exist before init() runs, because init fills the
	 * outdoor-space combo box and find() enables buttons and writes the navigation label. pack()
	 * must come after all components are added, so that the size used for centring is real.
	 */
	private void createDialog()
	{
		dialog = new EscapeDialog(Params.frame, "Venues", false);
	    // Gives the name field focus once the window is actually shown, because a focus request
	    // made before the window is displayable may not take effect.
	    dialog.addWindowListener(new WindowAdapter()
	    {
		    public void windowOpened(WindowEvent e)
		    {
			    name.requestFocus();
		    }
	    });
		
		JToolBar toolBar = createToolBar();
		
		JPanel filterPanel = setupFilterPanel();
		JScrollPane resultsPane = resultsTable();
		JPanel navigationPanel = setupNavigationPanel();
		
	    // Runs the first query while the dialog is still hidden, so the table already holds
	    // results when it appears.
	    init();
	    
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
		
		JPanel workPanel = new JPanel();
		workPanel.add(workBox);
		workPanel.setBorder(new EmptyBorder(0, 10, 0, 10));
		
		dialog.getContentPane().add(toolBar, BorderLayout.NORTH);
		dialog.getContentPane().add(workPanel, BorderLayout.CENTER);
		
		dialog.pack();
	    
	    // Centres the dialog over the main frame. Example: a frame at (100, 50) sized 800x600 and
	    // a packed dialog of 500x400 give translate (150, 100), so the dialog is placed at (250,
	    // 150). getLocation returns a new Point, so translating it leaves the frame where it is.
	    Point point = Params.frame.getLocation();
	    int frameHeight = Params.frame.getHeight();
	    int frameWidth = Params.frame.getWidth();
	    int dialogHeight = dialog.getHeight();
	    int dialogWidth = dialog.getWidth();
	    
	    int translateX = frameWidth / 2 - dialogWidth / 2;
	    int translateY = frameHeight / 2 - dialogHeight / 2;
	    point.translate(translateX, translateY);
	    dialog.setLocation(point);
		
	    dialog.setVisible(true);
	}
	
	
	/**
	 * Builds the flat toolbar. Each button is also given this key listener so the Ctrl shortcuts
	 * still work while a toolbar button has focus.
	 */
	private JToolBar createToolBar()
	{
		JButton clearButton = new JButton(Images.clearIcon);
		clearButton.setPreferredSize(new Dimension(22, 22));
		clearButton.setToolTipText("Clear");
		clearButton.addKeyListener(this);
		clearButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Clear empties the results and the filter fields but runs no query.
				clear();
			}
		});
		
		JButton clearFilterButton = new JButton(Images.clearFilterIcon);
		clearFilterButton.setPreferredSize(new Dimension(22, 22));
		clearFilterButton.setToolTipText("Clear filter");
			clearFilterButton.addKeyListener(this);
		clearFilterButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Clear filter resets only the inputs and leaves the current results in place.
				clearFilter();
			}
		});
		
		JButton findButton = new JButton(Images.findIcon);
		findButton.setPreferredSize(new Dimension(22, 22));
		findButton.setToolTipText("Find");
		findButton.addKeyListener(this);
		findButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				find();
			}
		});
		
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
	 * Lays out the filter inputs in three rows: name, postcode and the Ok button; the
	 * outdoor-space combo box; and a titled grid of From/To capacity pairs. The grids pair labels
	 * and field panels column by column (Dinner/Theatre, Dinner dance/Classroom,
	 * Cocktail/Boardroom).
	 */
	private JPanel setupFilterPanel()
	{
		okay = new JButton("Ok");
		okay.setMnemonic('O');
		// Starts disabled. find() enables it only after a search returns at least one row, and
		// clear() and empty searches disable it again.
		okay.setEnabled(false);
		okay.setToolTipText("Accept the currently selected venue");
		okay.setPreferredSize(new Dimension(65, 25));
		okay.addKeyListener(this);
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Guards against an empty table. With no rows the button just closes the dialog
				// and no venue is reported.
				if(chooseVenueModel.getRowCount() > 0)
				{
					venueID = ((Long) chooseVenueModel.getKeyValueAt(selectedRow)).longValue();
					venueName = (String) chooseVenueModel.getValueAt(selectedRow, 0);
					showVenue();
				}
				dialog.dispose();
			}
		});
		
		// Not editable, so only names loaded by getOutdoorSpaces can be chosen. This keeps the
		// combo index in line with the outdoorSpaceIDs vector.
		outdoorSpace.setEditable(false);
		outdoorSpace.setPreferredSize(new Dimension(180, 21));
		outdoorSpace.setBackground(Color.white);
		outdoorSpace.setFont(outdoorSpace.getFont().deriveFont(Font.PLAIN));
		
		name.addKeyListener(this);
		postcode.addKeyListener(this);
		outdoorSpace.addKeyListener(this);
		capacityForDinnerFrom.addKeyListener(this);
		capacityForDinnerTo.addKeyListener(this);
		capacityForDinnerDanceFrom.addKeyListener(this);
		capacityForDinnerDanceTo.addKeyListener(this);
		capacityForCocktailFrom.addKeyListener(this);
		capacityForCocktailTo.addKeyListener(this);
		capacityForTheatreFrom.addKeyListener(this);
		capacityForTheatreTo.addKeyListener(this);
		capacityForClassroomFrom.addKeyListener(this);
		capacityForClassroomTo.addKeyListener(this);
		capacityForBoardroomFrom.addKeyListener(this);
		capacityForBoardroomTo.addKeyListener(this);
		
		JPanel filterPanel1 = new JPanel();
		filterPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterPanel1.add(new JLabel("Name:                "));
		filterPanel1.add(name);
		filterPanel1.add(new JLabel("     Postcode:     "));
		filterPanel1.add(postcode);
		filterPanel1.add(new JLabel("          "));
		filterPanel1.add(okay);
		
		JPanel filterPanel2 = new JPanel();
		filterPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterPanel2.add(new JLabel("Outdoor space: "));
		filterPanel2.add(outdoorSpace);
		
		JPanel capacityForDinnerPanel = new JPanel();
		capacityForDinnerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		capacityForDinnerPanel.add(capacityForDinnerFrom);
		capacityForDinnerPanel.add(new JLabel("  to: "));
		capacityForDinnerPanel.add(capacityForDinnerTo);
		
		JPanel capacityForDinnerDancePanel = new JPanel();
		capacityForDinnerDancePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		capacityForDinnerDancePanel.add(capacityForDinnerDanceFrom);
		capacityForDinnerDancePanel.add(new JLabel("  to: "));
		capacityForDinnerDancePanel.add(capacityForDinnerDanceTo);
		
		JPanel capacityForCocktailPanel = new JPanel();
		capacityForCocktailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		capacityForCocktailPanel.add(capacityForCocktailFrom);
		capacityForCocktailPanel.add(new JLabel("  to: "));
		capacityForCocktailPanel.add(capacityForCocktailTo);
		
		JPanel capacityForTheatrePanel = new JPanel();
		capacityForTheatrePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		capacityForTheatrePanel.add(capacityForTheatreFrom);
		capacityForTheatrePanel.add(new JLabel("  to: "));
		capacityForTheatrePanel.add(capacityForTheatreTo);
		
		JPanel capacityForClassroomPanel = new JPanel();
		capacityForClassroomPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		capacityForClassroomPanel.add(capacityForClassroomFrom);
		capacityForClassroomPanel.add(new JLabel("  to: "));
		capacityForClassroomPanel.add(capacityForClassroomTo);
		
		JPanel capacityForBoardroomPanel = new JPanel();
		capacityForBoardroomPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		capacityForBoardroomPanel.add(capacityForBoardroomFrom);
		capacityForBoardroomPanel.add(new JLabel("  to: "));
		capacityForBoardroomPanel.add(capacityForBoardroomTo);
		
		JPanel capacityFilterPanel1 = new JPanel();
		// GridLayout(2, 0) gives two rows and as many columns as needed. Each of these six small
		// panels therefore stacks one upper-row item over one lower-row item, so labels and their
		// From/To fields line up across the panels.
		capacityFilterPanel1.setLayout(new GridLayout(2, 0, 0, 3));
		capacityFilterPanel1.add(new JLabel("Dinner:  "));
		capacityFilterPanel1.add(new JLabel("Theatre: "));
		
		JPanel capacityFilterPanel2 = new JPanel();
		capacityFilterPanel2.setLayout(new GridLayout(2, 0, 0, 3));
		capacityFilterPanel2.add(capacityForDinnerPanel);
		capacityFilterPanel2.add(capacityForTheatrePanel);
		
		JPanel capacityFilterPanel3 = new JPanel();
		capacityFilterPanel3.setLayout(new GridLayout(2, 0, 0, 3));
		capacityFilterPanel3.add(new JLabel("  Dinner dance:  "));
		capacityFilterPanel3.add(new JLabel("  Classroom: "));
		
		JPanel capacityFilterPanel4 = new JPanel();
		capacityFilterPanel4.setLayout(new GridLayout(2, 0, 0, 3));
		capacityFilterPanel4.add(capacityForDinnerDancePanel);
		capacityFilterPanel4.add(capacityForClassroomPanel);
		
		JPanel capacityFilterPanel5 = new JPanel();
		capacityFilterPanel5.setLayout(new GridLayout(2, 0, 0, 3));
		capacityFilterPanel5.add(new JLabel("  Cocktail:  "));
		capacityFilterPanel5.add(new JLabel("  Boardroom: "));
		
		JPanel capacityFilterPanel6 = new JPanel();
		capacityFilterPanel6.setLayout(new GridLayout(2, 0, 0, 3));
		capacityFilterPanel6.add(capacityForCocktailPanel);
		capacityFilterPanel6.add(capacityForBoardroomPanel);
		
		JPanel capacityFilterPanel = new JPanel();
		capacityFilterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		capacityFilterPanel.add(capacityFilterPanel1);
		capacityFilterPanel.add(capacityFilterPanel2);
		capacityFilterPanel.add(capacityFilterPanel3);
		capacityFilterPanel.add(capacityFilterPanel4);
		capacityFilterPanel.add(capacityFilterPanel5);
		capacityFilterPanel.add(capacityFilterPanel6);
		
		capacityFilterPanel.setBorder(new TitledBorder("Capacity for:"));
		
		Box filterBox = Box.createVerticalBox();
		filterBox.add(filterPanel1);
		filterBox.add(filterPanel2);
		filterBox.add(capacityFilterPanel);
		
		JPanel filterPanel = new JPanel();
		filterPanel.add(filterBox);
		
		return filterPanel;
	}
	
	
	/**
	 * Wires the results table: header clicks set the sort, the selection listener tracks the
	 * current and previous row, and double-clicks choose a venue.
	 */
	private JScrollPane resultsTable()
	{
		JScrollPane scrollpane = new JScrollPane(chooseVenueTable);
		
		chooseVenueTable.setPreferredScrollableViewportSize(new Dimension(450, 350));
		// Widths and renderers go on the JTable's column objects, so they are set again after
		// every model change that rebuilds the columns.
		setColumnSizes();
		setColumnCells();
		chooseVenueTable.setShowHorizontalLines(false);
		// Doubles the row height so the multi-line renderers can show more than one line of name
		// or address.
		chooseVenueTable.setRowHeight(chooseVenueTable.getRowHeight() * 2);
		
		JTableHeader th = chooseVenueTable.getTableHeader();
		th.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Converts the click position to a model column, so the sort follows the data
				// column even if the user has dragged the columns into another order.
				TableColumnModel columnModel = chooseVenueTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = chooseVenueTable.convertColumnIndexToModel(viewColumn);
				// getColumnIndexAtX gives -1 when the click falls right of the last column, and
				// that case is ignored.
				if(e.getClickCount() == 1 && column != -1)
				{
					// Clicking the current sort column flips the direction, while clicking another
					// column starts it ascending. Example: sorted by name ascending, a click on
					// Name gives name descending; a later click on Address gives address
					// ascending. Either way find() re-runs the query from page one.
					if(column == sortColumn)
					{
						if(sortDirection.equals("asc"))
						{
							sortDirection = "desc";
						}
						else
						{
							sortDirection = "asc";
						}
					}
					else
					{
						sortDirection = "asc";
					}
					sortColumn = column;
					find();
				}
			}
		});
		
		chooseVenueTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
	    {
	    	public void valueChanged(ListSelectionEvent e)
	    	{
	    		// Saves the old row before updating it, so keyTyped can still reach the row that
	    		// was selected before the table's own key handling moved the selection.
	    		if(selectedRow < 0)
			    {
				    previousSelectedRow = 0;
			    }
			    else
			    {
				    previousSelectedRow = selectedRow;
			    }
	    		// getMinSelectionIndex is -1 when nothing is selected. In that case selectedRow
	    		// keeps its old value instead of going negative.
	    		int row = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
	    		if(row >= 0)
		    	{
				    selectedRow = row;
			    }
	    	}
	    });
		
		chooseVenueTable.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Uses selectedRow, which the selection listener has already updated from the
				// first click of the double-click.
				if(e.getClickCount() == 2)
				{
					venueID = ((Long) chooseVenueModel.getKeyValueAt(selectedRow)).longValue();
					venueName = (String) chooseVenueModel.getValueAt(selectedRow, 0);
					showVenue();
					dialog.dispose();
				}
			}
		});							
		
		chooseVenueTable.addKeyListener(this);
		
		return scrollpane;
	}
	
	
	/**
	 * Builds the "Records x to y [of n]" label and the back/forward buttons. Both buttons start
	 * disabled; find() and the handlers below set them from the model's paging state.
	 */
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
					// Only the button shows the wait cursor while the model re-runs the query and
					// skips back to the earlier page.
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					chooseVenueModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// previousRecordSet fires a table change with a null event, which JTable
					// treats as a structure change. That rebuilds its columns and clears the
					// selection, so widths, renderers and the first-row selection are applied
					// again here.
					setColumnSizes();
					setColumnCells();
					chooseVenueTable.addRowSelectionInterval(0, 0);
					chooseVenueTable.requestFocus();
					// A first row of 1 means the page at the start of the results is showing, so
					// there is nothing earlier to go back to.
					if(chooseVenueModel.getFirstRecordSetRow() == 1)
					{
						navigateBack.setEnabled(false);
					}
					else
					{
						navigateBack.setEnabled(true);
					}
					if(chooseVenueModel.getEndOfRecords() == true)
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
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		navigateForward.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Re-runs the query and skips the rows already passed through. Nothing changes
					// if the model already reached the end of the records.
					chooseVenueModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					chooseVenueTable.addRowSelectionInterval(0, 0);
					chooseVenueTable.requestFocus();
					if(chooseVenueModel.getFirstRecordSetRow() == 1)
					{
						navigateBack.setEnabled(false);
					}
					else
					{
						navigateBack.setEnabled(true);
					}
					if(chooseVenueModel.getEndOfRecords() == true)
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
	 * Column 0 (name) gets a preferred width of 150 and column 1 (address) 300, matching the
	 * 450-pixel viewport set in resultsTable().
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;
		column = chooseVenueTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(150);
		column = chooseVenueTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(300);
	}
	
	
	/**
	 * Installs the header styling and, for each of the two columns, a non-editing multi-line
	 * renderer plus a multi-line editor. Because the model reports every cell as editable, a click
	 * can reach the editor rather than the table, so each editor carries the same double-click and
	 * key handling as the table.
	 */
	private void setColumnCells()
	{
		// The header's default renderer is shared by all header cells, so the tooltip and centring
		// apply to both column titles. The cast is made only when the look and feel supplies a
		// DefaultTableCellRenderer.
		TableCellRenderer headerRenderer = chooseVenueTable.getTableHeader().getDefaultRenderer();
		if(headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Venues");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
		MultiLineCellEditor editor = null;
		
		multiLineRenderer = new MultiLineCellRenderer(false);
		multiLineRenderer.setToolTipText("Venue name");
		chooseVenueTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);
		editor = new MultiLineCellEditor(Params.frame, "Venue Name", false, false);
		editor.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if(e.getClickCount() == 2)
				{
					venueID = ((Long) chooseVenueModel.getKeyValueAt(selectedRow)).longValue();
					venueName = (String) chooseVenueModel.getValueAt(selectedRow, 0);
					showVenue();
					dialog.dispose();
				}
			}
		});
		editor.addKeyListener(this);
		chooseVenueTable.getColumnModel().getColumn(0).setCellEditor(editor);
		
		multiLineRenderer = new MultiLineCellRenderer(false);
		multiLineRenderer.setToolTipText("Venue address");
		chooseVenueTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
		editor = new MultiLineCellEditor(Params.frame, "Venue Address", false, false);
		editor.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if(e.getClickCount() == 2)
				{
					venueID = ((Long) chooseVenueModel.getKeyValueAt(selectedRow)).longValue();
					venueName = (String) chooseVenueModel.getValueAt(selectedRow, 0);
					showVenue();
					dialog.dispose();
				}
			}
		});
		editor.addKeyListener(this);
		chooseVenueTable.getColumnModel().getColumn(1).setCellEditor(editor);
	}
	
	
	/**
	 * Looks up a public method named showVenue taking (Long, String) on the parent's runtime class
	 * and invokes it with the chosen ID and name. Reflection failures are only printed, and the
	 * callers dispose the dialog either way.
	 */
	private void showVenue()
	{
		try
		{
			Class[] parameterTypes = new Class[] {Long.class, String.class};
			Object[] arguments = new Object[] {new Long(venueID), venueName};
			// getMethod only sees public methods, including inherited ones, so the parent's
			// showVenue must be public for this lookup to succeed.
			Method showVenueMethod = parent.getClass().getMethod("showVenue", parameterTypes);
			showVenueMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch(IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch(InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Maps an ID to its display name by finding the ID's position in outdoorSpaceIDs and reading
	 * the same position in outdoorSpaceNames.
	 */
	private String getOutdoorSpaceName(Integer outdoorSpaceID)
	{
		String outdoorSpaceName = null;
		int i = outdoorSpaceIDs.indexOf(outdoorSpaceID);
		outdoorSpaceName = (String) outdoorSpaceNames.elementAt(i);
		return outdoorSpaceName;
	}
	
	
	/**
	 * Reverse lookup from a combo box name to its ID through the parallel vectors. indexOf returns
	 * the first match, so when two outdoor spaces share a trimmed name, the first one in name
	 * order wins.
	 */
	private int getOutdoorSpaceID(String outdoorSpaceName)
	{
		Integer outdoorSpaceID = null;
		int i = outdoorSpaceNames.indexOf(outdoorSpaceName);
		if(i >= 0)
		{
			outdoorSpaceID = (Integer) outdoorSpaceIDs.elementAt(i);
		}
		return outdoorSpaceID;
	}
	
	
	/**
	 * Refills the combo box and both parallel vectors from the database. All three are cleared
	 * first so that repeated calls do not leave stale or duplicated entries.
	 */
	private void getOutdoorSpaces() throws Exception
	{
		outdoorSpace.removeAllItems();
		outdoorSpaceIDs.removeAllElements();
		outdoorSpaceNames.removeAllElements();
		// Index 0 is the blank "any outdoor space" entry, with a placeholder ID of 0. executeQuery
		// only adds an outdoor-space condition when the selected index is above 0.
		outdoorSpace.addItem("");
		outdoorSpaceIDs.addElement(new Integer(0));
		outdoorSpaceNames.addElement("");
		String query = " select ID,"
					 + "\t Name"
					 + " from\t tblOutdoorSpace"
					 + " order by Name";
		ResultSet resultSet = null;
		try
		{
			resultSet = Params.db_statement.executeQuery(query);
			while(resultSet.next())
			{
				int outdoorSpaceID = resultSet.getInt(1);
				String outdoorSpaceName = resultSet.getString(2);
				if(outdoorSpaceName != null)
				{
					// Names are trimmed before they are stored, and the same trimmed text goes
					// into both the combo box and the name vector, so getOutdoorSpaceID can match
					// the selected item exactly.
					outdoorSpaceName = outdoorSpaceName.trim();
				}
				outdoorSpace.addItem(outdoorSpaceName);
				outdoorSpaceIDs.addElement(new Integer(outdoorSpaceID));
				outdoorSpaceNames.addElement(outdoorSpaceName);
			}
			resultSet.close();
		}
		catch(SQLException ex)
		{
			// Rewraps the SQL error as a plain Exception whose message carries the SQL state and
			// vendor error code, ready for the error dialog in init().
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		// Keeps the width the combo box now needs for its items but pins the height at 21 pixels,
		// the same height set when the panel was built.
		outdoorSpace.setPreferredSize(new Dimension((int) outdoorSpace.getPreferredSize().getWidth(), 21));
	}
	
	
	/**
	 * Builds a KeyStroke from the event's key code and modifiers and compares it against each
	 * shortcut: Ctrl+F runs a search, Ctrl+L clears everything, Ctrl+G clears the filter, and
	 * Alt+F1 opens the venue help page over this dialog.
	 */
	public void keyPressed(KeyEvent ke)
	{
	    KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
	    KeyStroke ctrlF = KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK);
	    KeyStroke ctrlL = KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK);
	    KeyStroke ctrlG = KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK);
	    KeyStroke altF1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.ALT_MASK);
	    if(keyStroke.equals(ctrlF))
	    {
	        find();
	    }
	    if(keyStroke.equals(ctrlL))
	    {
	        clear();
	    }
	    if(keyStroke.equals(ctrlG))
	    {
	        clearFilter();
	    }
	    if(keyStroke.equals(altF1))
	    {
		    Params.navigation.showHelpPage(dialog, "Venue.html");
	    }
	}
	

	public void keyReleased(KeyEvent ke)
	{
	}
	
	
	/**
	 * Enter chooses a venue and Escape closes the dialog. Enter only acts when the table has rows,
	 * and the row index is clamped into 0..rowCount-1 in case it points past the current page.
	 */
	public void keyTyped(KeyEvent ke)
	{
		if(chooseVenueModel.getRowCount() > 0)	// there is a table with rows
	    {
		    int rowID = selectedRow;
		    // JTable binds Enter to moving the selection to the next row on key press, so by the
		    // time the key is typed the selection has already moved. The row held before that move
		    // is used instead.
		    if(ke.getSource() instanceof JTable)
		    {
			    rowID = previousSelectedRow;
		    }
		    // Example of the clamp: with 20 rows on the page and a stored row of 25, rowID becomes
		    // 19; a negative value becomes 0.
		    if(rowID < 0)
		    {
			    rowID = 0;
		    }
		    if(rowID >= chooseVenueModel.getRowCount())
		    {
			    rowID = chooseVenueModel.getRowCount() - 1;
		    }
		    if(ke.getKeyChar() == '\n')	// enter pressed
		    {
		        venueID = ((Long) chooseVenueModel.getKeyValueAt(rowID)).longValue();
				venueName = (String) chooseVenueModel.getValueAt(rowID, 0);
				showVenue();
				dialog.dispose();
		    }
	    }
	    // Escape closes the dialog even when the table is empty.
	    if(ke.getKeyChar() == (char) KeyEvent.VK_ESCAPE)
	    {
		    dialog.dispose();
	    }
	}
	
	
	/**
	 * Sets the format styles of the two text fields, loads the outdoor spaces, then searches. A
	 * failure loading outdoor spaces is reported, but the search still runs with just the blank
	 * entry available.
	 */
	public void init()
	{
		name.setFormatStyle((byte) 2);
		postcode.setFormatStyle((byte) 0);
		try
		{
			getOutdoorSpaces();
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		find();
		name.requestFocus();
	}
	
	
	/**
	 * Resets every filter input to empty. Each setNumber call has its own try block, so an
	 * exception from one field is ignored and the other fields are still cleared.
	 */
	public void clearFilter()
	{
		name.setText("");
		postcode.setText("");
		// Selecting "" picks the blank first combo entry, which executeQuery reads as no
		// outdoor-space filter.
		outdoorSpace.setSelectedItem("");
		try{capacityForDinnerFrom.setNumber("");}catch(Exception ex){}
		try{capacityForDinnerTo.setNumber("");}catch(Exception ex){}
		try{capacityForDinnerDanceFrom.setNumber("");}catch(Exception ex){}
		try{capacityForDinnerDanceTo.setNumber("");}catch(Exception ex){}
		try{capacityForCocktailFrom.setNumber("");}catch(Exception ex){}
		try{capacityForCocktailTo.setNumber("");}catch(Exception ex){}
		try{capacityForTheatreFrom.setNumber("");}catch(Exception ex){}
		try{capacityForTheatreTo.setNumber("");}catch(Exception ex){}
		try{capacityForClassroomFrom.setNumber("");}catch(Exception ex){}
		try{capacityForClassroomTo.setNumber("");}catch(Exception ex){}
		try{capacityForBoardroomFrom.setNumber("");}catch(Exception ex){}
		try{capacityForBoardroomTo.setNumber("");}catch(Exception ex){}
	}
	
	
	/**
	 * Empties the table and hides the paging controls without querying the database. The Ok button
	 * is disabled so it cannot act on the cleared table.
	 */
	public void clear()
	{
		okay.setEnabled(false);
		clearFilter();
		chooseVenueModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}
	
	
	/**
	 * Runs a search with the current filters and sort and shows its first page. The wait cursor is
	 * set on the main frame, the dialog and the header, and restored at the end whether or not the
	 * query failed.
	 */
	public void find()
	{
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		chooseVenueTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			chooseVenueModel.executeQuery();
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// executeQuery ends with a null table-changed event, which rebuilds the table's columns,
		// so the sizes and renderers must be reapplied here before the row count is checked.
		setColumnSizes();
		setColumnCells();
		// No matches, or a failed query, hides the paging controls and disables Ok so nothing can
		// be chosen from an empty table.
		if(chooseVenueModel.getRowCount() < 1)
		{
			chooseVenueModel.clear();
			chooseVenueModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			okay.setEnabled(false);
			Params.navigation.setStatus("No matching entries found");
		}
		else
		{
			// Selects the first row so that Ok, Enter and selectedRow all refer to a real venue as
			// soon as results appear.
			chooseVenueTable.addRowSelectionInterval(0, 0);
			chooseVenueTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// A fresh search always starts on page one, so Back is disabled.
			navigateBack.setEnabled(false);
			if(chooseVenueModel.getEndOfRecords() == false)
			{
				navigateForward.setEnabled(true);
			}
			okay.setEnabled(true);
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		dialog.setCursor(Cursor.getDefaultCursor());
		chooseVenueTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
		// Repacks so the dialog resizes to fit the navigation label's new text or the hidden
		// navigation controls.
		dialog.pack();
	}
	
	
	/**
	 * Lets the owner close the picker. The null check covers a call made before createDialog has
	 * assigned the dialog.
	 */
	public void close()
	{
		if(dialog != null)
		{
			dialog.dispose();
		}
	}
	
	
	/**
	 * Table model holding one page of results: rows keeps [name, formatted address] pairs and keys
	 * keeps the matching venue IDs at the same indexes. Paging keeps no open cursor. Each page
	 * move re-runs the full query and skips rows, using the 1-based counters below to work out how
	 * many to skip.
	 */
	class ChooseVenueModel extends AbstractTableModel
	{
		/**
		 * Full select with WHERE and ORDER BY, rebuilt by each executeQuery and re-run for every
		 * page move.
		 */
		String query;
		/**
		 * Same FROM and WHERE as query but with no ordering. Its count(*) result is stored in
		 * numRecords for the navigation label.
		 */
		String countQuery;
		ResultSet resultSet;
		
		String[] columnNames = {"Name", "Address"};
		Vector rows = new Vector();
		/**
		 * Venue IDs, one per entry in rows and at the same index, read back by getKeyValueAt when
		 * a venue is chosen.
		 */
		Vector keys = new Vector();
		/**
		 * True once a read finds no row after the current page, meaning no further page exists.
		 */
		boolean endOfRecords = false;
		/**
		 * 1-based position in the full result of the first row on the current page.
		 */
		int firstRecordSetRow = 1;
		/**
		 * Running count of rows passed through, which equals the 1-based position of the last row
		 * on the current page. It is 0 before the first page loads.
		 */
		int lastRecordSetRow = 0;
		/**
		 * Total match count from countQuery, shown after "of" in the navigation label.
		 */
		int numRecords = 0;
		/**
		 * Number of rows actually on the current page. It can be under 50 on the last page, and
		 * previousRecordSet uses it to step back correctly.
		 */
		int numCurrentSetRows = 0;
		/**
		 * Page size: at most this many rows are loaded per page.
		 */
		int numRecordSetRows = 50;
		
		
		public ChooseVenueModel()
		{
		}
	
	
		/**
		 * Builds the select and count statements from the filter fields, adds the sort, stores the
		 * total count, resets the paging counters and loads the first page. A failed count is only
		 * reported in a dialog, and the page load still runs.
		 */
		public void executeQuery() throws Exception
		{
			query = " select tblVenue.ID,"
				  + "\t     tblVenue.Name,"
				  + "        tblAddress.Line1,"
				  + "        tblAddress.Line2,"
				  + "        tblAddress.Line3,"
				  + "        tblAddress.Town,"
				  + "        tblAddress.County,"
				  + "        tblAddress.Postcode,"
				  + "        tblAddress.Country"
				  + " from   tblVenue"
				  + " left join tblAddress on"
				  + "     tblVenue.AddressID = tblAddress.ID";
			countQuery = " select count(*)"
					   + " from   tblVenue"
					   + " left join tblAddress on"
					   + "     tblVenue.AddressID = tblAddress.ID";
			// Stays null until the first filter applies. The first condition therefore starts with
			// " where" and each later one is appended with " and", so all the filters combine.
			String whereClause = null;
			if(!name.getText().equals(""))
			{
				if(whereClause == null)
				{
					whereClause = " where tblVenue.Name like '%" + StringManager.SQLStringFormat(name.getText()) + "%'";
				}
				else
				{
					whereClause = whereClause + " and tblVenue.Name like '%" + StringManager.SQLStringFormat(name.getText()) + "%'";
				}
			}
			if(!postcode.getText().equals(""))
			{
				if(whereClause == null)
				{
					whereClause = " where tblAddress.Postcode like '%" + StringManager.SQLStringFormat(postcode.getText()) + "%'";
				}
				else
				{
					whereClause = whereClause + " and tblAddress.Postcode like '%" + StringManager.SQLStringFormat(postcode.getText()) + "%'";
				}
			}
			// Index 0 is the blank entry, so only a real outdoor space adds a subquery on the
			// venue/outdoor-space link table.
			if(outdoorSpace.getSelectedIndex() > 0)
			{
				if(whereClause == null)
				{
					whereClause = " where tblVenue.ID in (select VenueID from tblVenueOutdoorSpace where OutdoorSpaceID = " + getOutdoorSpaceID((String) outdoorSpace.getSelectedItem()) + ")";
				}
				else
				{
					whereClause = whereClause + " and tblVenue.ID in (select VenueID from tblVenueOutdoorSpace where OutdoorSpaceID = " + getOutdoorSpaceID((String) outdoorSpace.getSelectedItem()) + ")";
				}
			}
			// For each room layout, both bounds give an inclusive between, only From gives >=, and
			// only To gives <=. Example: Dinner From 50 and To 100 adds "CapacityForDinner between
			// 50 and 100". A venue matches when any one of its function rooms fits the range.
			if(!capacityForDinnerFrom.getText().equals(""))
			{
				if(!capacityForDinnerTo.getText().equals(""))
				{
					if(whereClause == null)
					{
						whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForDinner between " + capacityForDinnerFrom.getNumber() + " and " + capacityForDinnerTo.getNumber() + ")";
					}
					else
					{
						whereClause = whereClause + " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForDinner between " + capacityForDinnerFrom.getNumber() + " and " + capacityForDinnerTo.getNumber() + ")";
					}
				}
				else
				{
					if(whereClause == null)
					{
						whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForDinner >= " + capacityForDinnerFrom.getNumber() + ")";
					}
					else
					{
						whereClause = whereClause + " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForDinner >= " + capacityForDinnerFrom.getNumber() + ")";
					}
				}
			}
			else
			{
				if(!capacityForDinnerTo.getText().equals(""))
				{
					if(whereClause == null)
					{
						whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForDinner <= " + capacityForDinnerTo.getNumber() + ")";
					}
					else
					{
						whereClause = whereClause + " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForDinner <= " + capacityForDinnerTo.getNumber() + ")";
					}
				}
			}
			// Each capacity type is a separate subquery, so a venue passes two capacity filters
			// even when different rooms of that venue satisfy each one.
			if(!capacityForDinnerDanceFrom.getText().equals(""))
			{
				if(!capacityForDinnerDanceTo.getText().equals(""))
				{
					if(whereClause == null)
					{
						whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForDinnerDance between " + capacityForDinnerDanceFrom.getNumber() + " and " + capacityForDinnerDanceTo.getNumber() + ")";
					}
					else
					{
						whereClause = whereClause + " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForDinnerDance between " + capacityForDinnerDanceFrom.getNumber() + " and " + capacityForDinnerDanceTo.getNumber() + ")";
					}
				}
				else
				{
					if(whereClause == null)
					{
						whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForDinnerDance >= " + capacityForDinnerDanceFrom.getNumber() + ")";
					}
					else
					{
						whereClause = whereClause + " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForDinnerDance >= " + capacityForDinnerDanceFrom.getNumber() + ")";
					}
				}
			}
			else
			{
				if(!capacityForDinnerDanceTo.getText().equals(""))
				{
					if(whereClause == null)
					{
						whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForDinnerDance <= " + capacityForDinnerDanceTo.getNumber() + ")";
					}
					else
					{
						whereClause = whereClause + " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForDinnerDance <= " + capacityForDinnerDanceTo.getNumber() + ")";
					}
				}
			}
			if(!capacityForCocktailFrom.getText().equals(""))
			{
				if(!capacityForCocktailTo.getText().equals(""))
				{
					if(whereClause == null)
					{
						whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForCocktail between " + capacityForCocktailFrom.getNumber() + " and " + capacityForCocktailTo.getNumber() + ")";
					}
					else
					{
						whereClause = whereClause + " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForCocktail between " + capacityForCocktailFrom.getNumber() + " and " + capacityForCocktailTo.getNumber() + ")";
					}
				}
				else
				{
					if(whereClause == null)
					{
						whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForCocktail >= " + capacityForCocktailFrom.getNumber() + ")";
					}
					else
					{
						whereClause = whereClause + " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForCocktail >= " + capacityForCocktailFrom.getNumber() + ")";
					}
				}
			}
			else
			{
				if(!capacityForCocktailTo.getText().equals(""))
				{
					if(whereClause == null)
					{
						whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForCocktail <= " + capacityForCocktailTo.getNumber() + ")";
					}
					else
					{
						whereClause = whereClause + " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForCocktail <= " + capacityForCocktailTo.getNumber() + ")";
					}
				}
			}
			if(!capacityForTheatreFrom.getText().equals(""))
			{
				if(!capacityForTheatreTo.getText().equals(""))
				{
					if(whereClause == null)
					{
						whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForTheatre between " + capacityForTheatreFrom.getNumber() + " and " + capacityForTheatreTo.getNumber() + ")";
					}
					else
					{
						whereClause = whereClause + " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForTheatre between " + capacityForTheatreFrom.getNumber() + " and " + capacityForTheatreTo.getNumber() + ")";
					}
				}
				else
				{
					if(whereClause == null)
					{
						whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForTheatre >= " + capacityForTheatreFrom.getNumber() + ")";
					}
					else
					{
						whereClause = whereClause + " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForTheatre >= " + capacityForTheatreFrom.getNumber() + ")";
					}
				}
			}
			else
			{
				if(!capacityForTheatreTo.getText().equals(""))
				{
					if(whereClause == null)
					{
						whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForTheatre <= " + capacityForTheatreTo.getNumber() + ")";
					}
					else
					{
						whereClause = whereClause + " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForTheatre <= " + capacityForTheatreTo.getNumber() + ")";
					}
				}
			}
			if(!capacityForClassroomFrom.getText().equals(""))
			{
				if(!capacityForClassroomTo.getText().equals(""))
				{
					if(whereClause == null)
					{
						whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForClassroom between " + capacityForClassroomFrom.getNumber() + " and " + capacityForClassroomTo.getNumber() + ")";
					}
					else
					{
						whereClause = whereClause + " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForClassroom between " + capacityForClassroomFrom.getNumber() + " and " + capacityForClassroomTo.getNumber() + ")";
					}
				}
				else
				{
					if(whereClause == null)
					{
						whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForClassroom >= " + capacityForClassroomFrom.getNumber() + ")";
					}
					else
					{
						whereClause = whereClause + " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForClassroom >= " + capacityForClassroomFrom.getNumber() + ")";
					}
				}
			}
			else
			{
				if(!capacityForClassroomTo.getText().equals(""))
				{
					if(whereClause == null)
					{
						whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForClassroom <= " + capacityForClassroomTo.getNumber() + ")";
					}
					else
					{
						whereClause = whereClause + " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForClassroom <= " + capacityForClassroomTo.getNumber() + ")";
					}
				}
			}
			if(!capacityForBoardroomFrom.getText().equals(""))
			{
				if(!capacityForBoardroomTo.getText().equals(""))
				{
					if(whereClause == null)
					{
						whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForBoardroom between " + capacityForBoardroomFrom.getNumber() + " and " + capacityForBoardroomTo.getNumber() + ")";
					}
					else
					{
						whereClause = whereClause + " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForBoardroom between " + capacityForBoardroomFrom.getNumber() + " and " + capacityForBoardroomTo.getNumber() + ")";
					}
				}
				else
				{
					if(whereClause == null)
					{
						whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForBoardroom >= " + capacityForBoardroomFrom.getNumber() + ")";
					}
					else
					{
						whereClause = whereClause + " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForBoardroom >= " + capacityForBoardroomFrom.getNumber() + ")";
					}
				}
			}
			else
			{
				if(!capacityForBoardroomTo.getText().equals(""))
				{
					if(whereClause == null)
					{
						whereClause = " where tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForBoardroom <= " + capacityForBoardroomTo.getNumber() + ")";
					}
					else
					{
						whereClause = whereClause + " and tblVenue.ID in (select tblVenueFunctionRoom.VenueID from tblVenueFunctionRoom, tblFunctionRoom where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and tblFunctionRoom.CapacityForBoardroom <= " + capacityForBoardroomTo.getNumber() + ")";
					}
				}
			}
			
			// The same WHERE clause goes on both statements, so the count and the paged rows cover
			// the same set of venues.
			if(whereClause != null)
			{
				query += whereClause;
				countQuery += whereClause;
			}
			// Only the select statement is ordered; the count does not need it. Column 1 sorts by
			// the first address line, not by the whole formatted address.
			if(sortColumn == 0)
			{
				query += " order by tblVenue.Name " + sortDirection;
			}
			if(sortColumn == 1)
			{
				query += " order by tblAddress.Line1 " + sortDirection;
			}
			try
			{
				getNumRecords();
			}
			catch(Exception ex)
			{
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			// Resetting the counters before nextRecordSet makes it skip no rows, so the first page
			// always starts at row 1 of the new result.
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
		
		
		/**
		 * Runs countQuery and stores its single value in numRecords. If the statement returns no
		 * row, numRecords keeps its previous value.
		 */
		public void getNumRecords() throws Exception
		{
			try
			{
				resultSet = Params.db_statement.executeQuery(countQuery);
				if(resultSet.next())
				{
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}
	
	 
		/**
		 * Moves forward one page. It re-runs the full query, advances the cursor past the
		 * lastRecordSetRow rows already seen, then reads up to 50 more. Example: after page one,
		 * lastRecordSetRow is 50; the loop calls next() 50 times and leaves firstRecordSetRow at
		 * 51, and loadRecordSet reads rows 51 to 100, leaving lastRecordSetRow at 100.
		 */
		public void nextRecordSet() throws Exception
		{
			if(endOfRecords == true)
			{
				return;
			}
			// New vectors are created instead of clearing the old ones. rows and keys are
			// therefore empty while the query runs, and an exception there leaves the table with
			// no rows.
			rows = new Vector();
			keys = new Vector();
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			// When lastRecordSetRow is 0 (the first page) nothing is skipped and firstRecordSetRow
			// keeps the 1 set by executeQuery.
			if(lastRecordSetRow > 0)
			{
				firstRecordSetRow = 1;
				while(firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow++;
				}
			}
			try
			{
				loadRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}
			resultSet.close();
		}
		
		
		/**
		 * Moves back one page by re-running the query and skipping every row before the previous
		 * page's start, which is lastRecordSetRow minus the current page size minus one full page.
		 * Example: showing rows 101 to 120 (last 120, current 20) skips 120 - 70 = 50 rows, then
		 * loads rows 51 to 100.
		 */
		public void previousRecordSet() throws Exception
		{
			if(firstRecordSetRow == 1)
			{
				return;
			}
			rows = new Vector();
			keys = new Vector();
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			if(firstRecordSetRow > 1)
			{
				// Going back always leaves at least one page after the new one, so end-of-records
				// is cleared for the Forward button.
				endOfRecords = false;
				firstRecordSetRow = 1;
				while(firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)))
				{
					resultSet.next();
					firstRecordSetRow++;
				}
				// Winds the running count back to the row just before the new page, so
				// loadRecordSet's per-row increments bring it to the page's last row. In the
				// example above it goes from 120 to 50, then up to 100.
				lastRecordSetRow -= numCurrentSetRows + numRecordSetRows;
			}
			try
			{
				loadRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}
			resultSet.close();
		}
		
		
		/**
		 * Reads up to numRecordSetRows rows from the open cursor into rows and keys, trimming each
		 * text column and formatting the address parts into one string through
		 * Params.formatAddress. lastRecordSetRow goes up by one per row. The caller opens the
		 * result set before this call and closes it afterwards.
		 */
		private void loadRecordSet() throws Exception
		{
			numCurrentSetRows = 0;
			for(int row = 0; row < numRecordSetRows; row++)
			{
				if(resultSet.next())
				{
					// Columns follow the select list: 1 is the venue ID, 2 the name, 3 to 9 the
					// address parts. Fields from the left-joined address table can be null, hence
					// the null checks before trimming.
					long venueID = resultSet.getLong(1);
					String name = resultSet.getString(2);
					String line1 = resultSet.getString(3);
					String line2 = resultSet.getString(4);
					String line3 = resultSet.getString(5);
					String town = resultSet.getString(6);
					String county = resultSet.getString(7);
					String postcode = resultSet.getString(8);
					String country = resultSet.getString(9);
					
					if(name != null)
				    {
				        name = name.trim();
				    }
					if(line1 != null)
				    {
				        line1 = line1.trim();
				    }
					if(line2 != null)
				    {
				        line2 = line2.trim();
				    }
					if(line3 != null)
				    {
				        line3 = line3.trim();
				    }
					if(town != null)
				    {
				        town = town.trim();
				    }
					if(county != null)
				    {
				        county = county.trim();
				    }
					if(postcode != null)
				    {
				        postcode = postcode.trim();
				    }
					if(country != null)
				    {
				        country = country.trim();
				    }
				    String address = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
					
					Vector newRow = new Vector();
					newRow.addElement(name);
					newRow.addElement(address);
					rows.addElement(newRow);
					keys.addElement(new Long(venueID));
					numCurrentSetRows++;
					lastRecordSetRow++;
				}
				else
				{
					// A short page means the cursor is exhausted, so this is the last page.
					endOfRecords = true;
					break;
				}
			}
			// After a full page, one more row is read to see whether anything follows. Example:
			// exactly 50 matches fill page one, this read finds no row, and Forward is disabled.
			// The extra row read is never stored, because the next page move re-runs the query.
			if (!endOfRecords && !resultSet.next())
				endOfRecords = true;
			try
			{
				// A null event makes JTable treat the change as a structure change. Any exception
				// thrown by a listener is ignored here, so the label below is still updated.
				fireTableChanged(null);
			}
			catch(Exception tce)
			{
			}
			// Example: 120 matches on the third page give "Records 101 to 120 [of 120]", since
			// getNumRecordSetRows returns the total count.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}
		
		
		/**
		 * Empties only the rows and keys. The paging counters and endOfRecords keep their values
		 * until the next executeQuery resets them.
		 */
		public void clear()
		{
			rows = new Vector();
			keys = new Vector();
			try
			{
				fireTableChanged(null);
			}
			catch(Exception tce)
			{
			}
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
		 * Returns numRecords, the total match count, not the page size.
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
		
		
		/**
		 * Returns the fixed title for column 0 or 1, and an empty string if an entry is null.
		 */
		public String getColumnName(int column)
		{
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}
		
		
		/**
		 * Both real columns report String, so JTable looks up renderers and editors for String
		 * unless the column overrides them, as setColumnCells does.
		 */
		public Class getColumnClass(int column) 
		{
			if(column == 0)
		    {
			    return String.class;
		    }
			if(column == 1)
		    {
			    return String.class;
		    }
			return Object.class;
		}
		
		
		/**
		 * Every cell reports as editable so the multi-line cell editors can open. Edits reach
		 * setValueAt and never the database.
		 */
		public boolean isCellEditable(int row, int column)
		{
			return true;
		}
		
		
		/**
		 * Row index is a position within the current page, not in the whole result.
		 * Vector.elementAt throws if the index is outside the loaded rows.
		 */
		public Long getKeyValueAt(int aRow)
		{
			return (Long) keys.elementAt(aRow);
		}
		
		
		public void setKeyValueAt(Long value, int row)
		{
			keys.setElementAt(value, row);
		}
		
		
		public Object getValueAt(int aRow, int aColumn)
		{
			Vector row = (Vector) rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}
			
			
		/**
		 * Replaces one value in the row's vector and notifies listeners about that cell only. The
		 * matching venue ID in keys is left unchanged.
		 */
		public void setValueAt(Object value, int row, int column)
		{
	        Vector dataRow = (Vector) rows.elementAt(row);
	        dataRow.setElementAt(value, column);
	        fireTableCellUpdated(row, column);
		}
	}
}
