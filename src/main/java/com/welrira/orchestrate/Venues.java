/*
 * Shows venues from the database in a paged, four-column Swing table and lets the user narrow them
 * by venue type, outdoor space, one chosen venue and from/to ranges on six function-room
 * capacities. The panel owns the filter widgets and the sort state. The inner VenuesModel reads
 * them to build a SQL select and a matching count query, then loads fifty rows at a time; the back
 * and forward buttons step between sets by re-running the query and skipping past rows already
 * shown. getSelectedVenues builds the same filter without paging to feed the email, letter and
 * address-label actions. venueAdded and venueSaved rebuild a single row in place after a venue
 * changes, re-reading its active contacts, and init must run first because it fills the type and
 * outdoor-space lookups that filtering and clearFilter depend on.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.NumberField;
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
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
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
 * Panel holding the filter area, the results table and the paging controls. Every search goes
 * through find, which reads the filter and sort fields at the moment it is called, so those fields
 * must be set before find runs.
 */
class Venues extends JPanel 
{ 
	/* View by Venues
	 * 
	 */
	private VenuesModel venuesModel = new VenuesModel();
	/**
	 * The table's columns are created from venuesModel. Any fireTableChanged(null) from the model
	 * makes JTable rebuild them, which is why setColumnSizes and setColumnCells are called again
	 * after each reload.
	 */
	private JTable venuesTable = new JTable(venuesModel);
	private JScrollPane venuesTableScrollPane = new JScrollPane(venuesTable);

	private JButton navigateBack, navigateForward;
	/**
	 * Its text is written by loadRecordSet after every page load, for example "Records 51 to 100
	 * [of 130]".
	 */
	private JLabel navigateLabel = new JLabel();

	/**
	 * Model column index of the sort key. 0 orders by type name, 1 by venue name and 2 by the
	 * first email address, while 3 adds no order by clause at all. The header listener changes it
	 * and then calls find to re-query.
	 */
	private int sortColumn = 0;  
	/**
	 * Appended directly after the order by column, so it must stay "asc" or "desc". The header
	 * listener is the only code that changes it.
	 */
	private String sortDirection = "asc";

	private KeyEvent lastKeyEvent;
	/**
	 * Kept up to date by the selection listener, and selectedRow is the lowest selected index, or
	 * -1 when nothing is selected. The Enter handlers use previousSelectedRow because JTable's own
	 * Enter binding moves the selection down a row before keyTyped is delivered, so
	 * previousSelectedRow still names the row the user was on.
	 */
	private int selectedRow = 0, previousSelectedRow = 0;

	// Filter
	private JComboBox venueType = new JComboBox();
	/**
	 * Read-only display of the venue chosen through Browse. showVenue writes it and clearFilter
	 * blanks it; the filtering itself uses venueID.
	 */
	private TextField venueName = new TextField(15);
	/**
	 * Single-venue filter, where 0 means none. Only a value above 0 adds a "tblVenue.ID = n"
	 * condition. showVenue sets it and clearFilter resets it.
	 */
	private long venueID = 0;
	private JButton getVenue = new JButton("Browse");

	/**
	 * Filled by getOutdoorSpaces with a blank first entry, and index 0 adds no outdoor-space
	 * condition.
	 */
	private JComboBox outdoorSpace = new JComboBox();

	/**
	 * Six from/to pairs, one per seating layout. An empty field adds no bound, so a range can be
	 * open at either end. The text is tested for emptiness, while getNumber supplies the value
	 * written into the SQL.
	 */
	private NumberField capacityForDinnerFrom = new NumberField(4),  
	                    capacityForDinnerTo = new NumberField(4),
	                    capacityForDinnerDanceFrom = new NumberField(4),  
	                    capacityForDinnerDanceTo = new NumberField(4),
	                    capacityForCocktailFrom = new NumberField(4),  
	                    capacityForCocktailTo = new NumberField(4),
	                    capacityForTheatreFrom = new NumberField(4),  
	                    capacityForTheatreTo = new NumberField(4),
	                    capacityForClassroomFrom = new NumberField(4),  
	                    capacityForClassroomTo = new NumberField(4),
	                    capacityForBoardroomFrom = new NumberField(4),  
	                    capacityForBoardroomTo = new NumberField(4);
	
	/**
	 * Parallel lookup lists loaded alongside the combo boxes. Position i in an ID vector and
	 * position i in the matching name vector describe the same database row, and position 0 holds
	 * ID 0 with an empty name to match the blank combo entry.
	 */
	private Vector venueTypeIDs  = new Vector(); 
	private Vector venueTypeNames = new Vector();
	private Vector outdoorSpaceIDs  = new Vector(); 
	private Vector outdoorSpaceNames = new Vector();

	/**
	 * Replaced by a new ChooseVenue each time Browse is pressed.
	 */
	private ChooseVenue chooseVenue;

	/**
	 * Each of these acts on every venue matching the current filter, gathered by
	 * getSelectedVenues, not on the rows selected in the table.
	 */
	private JButton emailVenue = new JButton("Email"),
	                venueLetter = new JButton("Letter"),
	                addressLabel = new JButton("Labels");




   /**
    * Builds the three parts of the screen without touching the database; the lookups and the first
    * search happen later in init. setupNavigationPanel has to run before any call to find, because
    * find shows, hides and enables the navigation buttons that it creates.
    */
   Venues() 
   { 
	   
	   	// setup filter panels
		JPanel filterPanel1 = setupFilterPanel1();
		JPanel filterPanel2 = setupFilterPanel2();
		JPanel filterPanel3 = setupFilterPanel3();

		// filter box
		Box filterBox = Box.createVerticalBox();
		// The struts put 5 pixels between the first two filter rows and 10 pixels above the row of
		// action buttons.
		filterBox.add(filterPanel1);
		filterBox.add(Box.createVerticalStrut(5));
		filterBox.add(filterPanel2);
		filterBox.add(Box.createVerticalStrut(10));
		filterBox.add(filterPanel3);

		// filter panel
		JPanel filterPanel = new JPanel();
		// Wrapping the box in a left-aligned FlowLayout keeps it at its preferred width, so
		// BorderLayout.NORTH stretches the wrapper rather than the filter rows.
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterPanel.add(filterBox);

		// results table
		resultsTable();

		// navigation buttons
		JPanel navigationPanel = setupNavigationPanel();

		// main panel
		setLayout(new BorderLayout(0, 10));
		add(filterPanel, BorderLayout.NORTH);
		add(venuesTableScrollPane, BorderLayout.CENTER);  
		add(navigationPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(10, 5, 5, 5));

   }




	/*
	 *     Filter panels
	 */
	private JPanel setupFilterPanel1()
	{
		// The type combo is filled later by getVenueTypes. Making it non-editable limits the
		// selection to the loaded names that getVenueTypeID looks up.
		venueType.setEditable(false);
		venueType.setBackground(Color.white);
		venueType.setFont(venueType.getFont().deriveFont(Font.PLAIN));
		venueType.setPreferredSize(new Dimension(180, 21));

		// venue
		venueName.setEditable(false);

		// get venue
		getVenue.setPreferredSize(new Dimension(80, 22));
		getVenue.setMnemonic('R');
		getVenue.setToolTipText("Select a venue");
		// Browse opens a ChooseVenue dialog and hands it this panel. showVenue is the public entry
		// that puts one venue into the filter and searches.
		getVenue.addActionListener(new ActionListener() 
		{ 
			public void actionPerformed(ActionEvent e) 
			{ 
				chooseAVenue();
			} 
		});

		outdoorSpace.setEditable(false);
		outdoorSpace.setPreferredSize(new Dimension(180, 21));
		outdoorSpace.setBackground(Color.white);
		outdoorSpace.setFont(outdoorSpace.getFont().deriveFont(Font.PLAIN));
		outdoorSpace.setPreferredSize(new Dimension(180, 21));

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel.add(new JLabel("Type:"));
		filterPanel.add(venueType);
		filterPanel.add(new JLabel("    Outdoor space:"));
		filterPanel.add(outdoorSpace);
		filterPanel.add(new JLabel("    Venue:"));
		filterPanel.add(venueName);
		filterPanel.add(getVenue);

		return filterPanel;
	}

	
	/**
	 * Lays the six capacity ranges out as two rows of three: dinner, dinner dance and cocktail on
	 * top, with theatre, classroom and boardroom below. Each label column and each field column is
	 * its own two-row grid, and all of them share the same 3-pixel vertical gap so labels stay
	 * level with their fields.
	 */
	private JPanel setupFilterPanel2()
	{
		// capacity for dinner ...
		JPanel capacityForDinnerPanel = new JPanel();
		// Each range is a "from  to: to" strip, and zero gaps keep its two number fields close
		// together.
		capacityForDinnerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		capacityForDinnerPanel.add(capacityForDinnerFrom);
		capacityForDinnerPanel.add(new JLabel("  to: "));
		capacityForDinnerPanel.add(capacityForDinnerTo);

		// capacity for dinner dance ...
		JPanel capacityForDinnerDancePanel = new JPanel();
		capacityForDinnerDancePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		capacityForDinnerDancePanel.add(capacityForDinnerDanceFrom);
		capacityForDinnerDancePanel.add(new JLabel("  to: "));
		capacityForDinnerDancePanel.add(capacityForDinnerDanceTo);

		// capacity for cocktail ...
		JPanel capacityForCocktailPanel = new JPanel();
		capacityForCocktailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		capacityForCocktailPanel.add(capacityForCocktailFrom);
		capacityForCocktailPanel.add(new JLabel("  to: "));
		capacityForCocktailPanel.add(capacityForCocktailTo);

		// capacity for theatre ...
		JPanel capacityForTheatrePanel = new JPanel();
		capacityForTheatrePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		capacityForTheatrePanel.add(capacityForTheatreFrom);
		capacityForTheatrePanel.add(new JLabel("  to: "));
		capacityForTheatrePanel.add(capacityForTheatreTo);

		// capacity for classroom ...
		JPanel capacityForClassroomPanel = new JPanel();
		capacityForClassroomPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		capacityForClassroomPanel.add(capacityForClassroomFrom);
		capacityForClassroomPanel.add(new JLabel("  to: "));
		capacityForClassroomPanel.add(capacityForClassroomTo);

		// capacity for boardroom ...
		JPanel capacityForBoardroomPanel = new JPanel();
		capacityForBoardroomPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		capacityForBoardroomPanel.add(capacityForBoardroomFrom);
		capacityForBoardroomPanel.add(new JLabel("  to: "));
		capacityForBoardroomPanel.add(capacityForBoardroomTo);


		// capacity labels
		JPanel capacityFilterPanel1 = new JPanel();
		// GridLayout(2, 0, ...) fixes two rows and lets the column count follow the number of
		// components, which here gives one column.
		capacityFilterPanel1.setLayout(new GridLayout(2, 0, 0, 3));
		capacityFilterPanel1.add(new JLabel("Dinner:  "));
		capacityFilterPanel1.add(new JLabel("Theatre: "));

		// capacities
		JPanel capacityFilterPanel2 = new JPanel();
		capacityFilterPanel2.setLayout(new GridLayout(2, 0, 0, 3));
		capacityFilterPanel2.add(capacityForDinnerPanel);
		capacityFilterPanel2.add(capacityForTheatrePanel);

		// capacity labels
		JPanel capacityFilterPanel3 = new JPanel();
		capacityFilterPanel3.setLayout(new GridLayout(2, 0, 0, 3));
		capacityFilterPanel3.add(new JLabel("  Dinner dance:  "));
		capacityFilterPanel3.add(new JLabel("  Classroom: "));

		// capacities
		JPanel capacityFilterPanel4 = new JPanel();
		capacityFilterPanel4.setLayout(new GridLayout(2, 0, 0, 3));
		capacityFilterPanel4.add(capacityForDinnerDancePanel);
		capacityFilterPanel4.add(capacityForClassroomPanel);

		// capacity labels
		JPanel capacityFilterPanel5 = new JPanel();
		capacityFilterPanel5.setLayout(new GridLayout(2, 0, 0, 3));
		capacityFilterPanel5.add(new JLabel("  Cocktail:  "));
		capacityFilterPanel5.add(new JLabel("  Boardroom: "));

		// capacities
		JPanel capacityFilterPanel6 = new JPanel();
		capacityFilterPanel6.setLayout(new GridLayout(2, 0, 0, 3));
		capacityFilterPanel6.add(capacityForCocktailPanel);
		capacityFilterPanel6.add(capacityForBoardroomPanel);

		// capacity panel
		JPanel capacityFilterPanel = new JPanel();
		capacityFilterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		capacityFilterPanel.add(capacityFilterPanel1);
		capacityFilterPanel.add(capacityFilterPanel2);
		capacityFilterPanel.add(capacityFilterPanel3);
		capacityFilterPanel.add(capacityFilterPanel4);
		capacityFilterPanel.add(capacityFilterPanel5);
		capacityFilterPanel.add(capacityFilterPanel6);
		capacityFilterPanel.setBorder(new TitledBorder("Capacity for:"));

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel.add(capacityFilterPanel);

		return filterPanel;
	}


	/**
	 * The three action buttons share one pattern. Any exception from their handler, including a
	 * wrapped database error, is shown in an error dialog on the main frame instead of escaping
	 * into the event thread.
	 */
	private JPanel setupFilterPanel3()
	{
		// email button
		emailVenue.setPreferredSize(new Dimension(70, 21));
		emailVenue.setMnemonic('M');
		emailVenue.setToolTipText("Email the selected venues");
		emailVenue.addActionListener(new ActionListener() 
		{ 
			public void actionPerformed(ActionEvent e) 
			{ 
				try
				{
					emailVenue();
				}
				catch(Exception ex)                  
				{
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			} 
		});


		// letter writer button
		venueLetter.setPreferredSize(new Dimension(70, 21));
		venueLetter.setMnemonic('T');
		venueLetter.setToolTipText("Write a letter to the selected venues");
		venueLetter.addActionListener(new ActionListener() 
		{ 
			public void actionPerformed(ActionEvent e) 
			{ 
				try
				{
					venueLetter();
				}
				catch(Exception ex)                  
				{
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			} 
		});


		// label button
		addressLabel.setPreferredSize(new Dimension(80, 22));
		addressLabel.setMnemonic('L');
		addressLabel.setToolTipText("Print address labels for the selected venues");
		addressLabel.addActionListener(new ActionListener() 
		{ 
			public void actionPerformed(ActionEvent ae) 
			{ 
				try
				{
					addressLabels(); 
				}
				catch(Exception ex)                  
				{
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			} 
		});

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel.add(emailVenue);
		filterPanel.add(venueLetter);
		filterPanel.add(addressLabel);

		return filterPanel;
	}



	/*     venues table
	 * 
	 */
	private void resultsTable()
	{
		// The preferred viewport width of 710 equals the sum of the column widths set in
		// setColumnSizes (50 + 200 + 240 + 220).
		venuesTable.setPreferredScrollableViewportSize(new Dimension(710, 225));
		venuesTableScrollPane.setPreferredSize(new Dimension(720, 280));

		// Column sizes and cell renderers are applied here and again after every model reload,
		// because those reloads rebuild the table's columns.
		setColumnSizes();
		setColumnCells();
		venuesTable.setShowHorizontalLines(false);
		// Four times the starting row height leaves room for multi-line cells, such as a venue
		// name followed by several address lines.
		venuesTable.setRowHeight(venuesTable.getRowHeight() * 4);

		// allow sort on each column
		JTableHeader th = venuesTable.getTableHeader();
		// A single click on a header sorts by that column. A new column starts ascending, and the
		// same column flips between ascending and descending; find then re-runs the search from
		// the first set of records.
		th.addMouseListener(new MouseAdapter() 
		{
			public void mouseClicked(MouseEvent e) 
			{
				TableColumnModel columnModel = venuesTable.getColumnModel();
				// getColumnIndexAtX returns -1 when the click lies past the last column, and
				// convertColumnIndexToModel passes -1 through, so the check below ignores it.
				// Converting to the model index keeps the sort on the right field after the user
				// drags columns into a new order.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = venuesTable.convertColumnIndexToModel(viewColumn);

				if(e.getClickCount() == 1 && column != -1) 
				{
					if(column == sortColumn) 
					{
						if(sortDirection.equals("asc")) {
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
					find();
				}
			}
		});

		// list selection model
		venuesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() 
		{
			public void valueChanged(ListSelectionEvent e) 
			{
				// The old value is shifted before the new one is read; the Enter handlers depend
				// on this order.
				previousSelectedRow = selectedRow;
				selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
			}
		});
		
		// listen for mouse clicks
		venuesTable.addMouseListener(new MouseAdapter() 
		{
			// A double-click opens the details dialog for the row the selection listener recorded.
			public void mouseClicked(MouseEvent e) 
			{
				// double-click to view details
				if(e.getClickCount() == 2)
				{
					try
					{
						venueDetails(selectedRow);
					}
					catch(Exception ex)                  
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		// listen for keystrokes
		venuesTable.addKeyListener(new KeyAdapter() 
		{
			// keyTyped reports Enter as the character '\n', which has the same value as
			// KeyEvent.VK_ENTER, so the comparison matches.
			public void keyTyped(KeyEvent ke) 
			{
				// enter key to view details
				if(ke.getKeyChar() == KeyEvent.VK_ENTER)
				{
					try
					{
						venueDetails(previousSelectedRow);
					}
					catch(Exception ex)                  
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	}




	/*     navigation panel
	 * 
	 */
	private JPanel setupNavigationPanel()
	{
		// navigation buttons
		navigateBack = new JButton(Images.backIcon);
		// Both paging buttons start disabled. find makes them visible and sets their enabled state
		// from the loaded set, and each button's handler does the same after moving.
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));

		// disable buttons
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		// event listeners
		navigateBack.addActionListener(new ActionListener() 
		{ 
			public void actionPerformed(ActionEvent ae) 
			{ 
				try
				{
					// The wait cursor covers only the pressed button while the set loads.
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Loads the previous fifty rows. It returns without change when already on the
					// first set, or when pending modifications are not saved.
					venuesModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());

					// The model fired a whole-table change, which rebuilt the columns and cleared
					// the selection, so the widths, renderers and the first-row selection are put
					// back.
					setColumnSizes();
					setColumnCells();
					venuesTable.addRowSelectionInterval(0, 0);
					venuesTable.requestFocus();

					// Back is enabled unless the shown set starts at record 1. Forward is disabled
					// once the model reports the end of the records.
					if(venuesModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					}
					else {
						navigateBack.setEnabled(true);
					}

					if(venuesModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					}
					else {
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
					// nextRecordSet returns early at the end of the records or when
					// Params.navigation.saveModifications refuses. The refresh below runs either
					// way.
					venuesModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();
					venuesTable.addRowSelectionInterval(0, 0);
					venuesTable.requestFocus();

					if(venuesModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					}
					else {
						navigateBack.setEnabled(true);
					}

					if(venuesModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					}
					else {
						navigateForward.setEnabled(true);
					}
				}
				catch(Exception e)                  
				{
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			} 
		});

		// The label sits in the left half and the buttons are right-aligned in the right half,
		// because GridLayout(0, 2) gives each cell an equal width.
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




	// this method sets each column to a specified preferred width
	private void setColumnSizes() 
	{  
		// The widths 50, 200, 240 and 220 add up to the 710-pixel viewport width. getColumn takes
		// a view index, and after each reload the rebuilt columns are back in model order.
		TableColumn column = null;

		column = venuesTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(50);
		column = venuesTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(200);
		column = venuesTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(240);
		column = venuesTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(220);
	}




	// this method sets special properties for each column
	private void setColumnCells() 
	{
		// header
		TableCellRenderer headerRenderer = venuesTable.getTableHeader().getDefaultRenderer();
		// The header's default renderer is shared by every column, so it gets one tooltip and
		// centred text for all headers.
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Venues");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		MyDefaultCellRenderer defaultRenderer = new MyDefaultCellRenderer();
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(); 
		MultiLineCellEditor editor = null;

		// (venue type)
		multiLineRenderer = new MultiLineCellRenderer(false);
		multiLineRenderer.setToolTipText("Venue type");
		// Column indexes here refer to the freshly rebuilt columns: 0 is type, 1 is name and
		// address, 2 is contact details and 3 is contacts.
		venuesTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);
		editor = new MultiLineCellEditor(Params.frame, "Venue Type", false, false);
		// deriveFont(11f) keeps the editor font's family and style at 11 points.
		editor.setFont(editor.getFont().deriveFont(11f));
		editor.addMouseListener(new MouseAdapter() 
		{ 
			public void mouseClicked(MouseEvent e) 
			{ 
				// view details
				if(e.getClickCount() == 2)
				{
					try
					{
						venueDetails(selectedRow);
					}
					catch(Exception ex)                  
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			} 
		});
		// listen for keystrokes
		editor.addKeyListener(new KeyAdapter() 
		{
			public void keyTyped(KeyEvent ke) 
			{
				// enter key to view details
				if(ke.getKeyChar() == KeyEvent.VK_ENTER)
				{
					try
					{
						// As in the table's own Enter handler, the row recorded before the
						// selection moved is used.
						venueDetails(previousSelectedRow);
					}
					catch(Exception ex)                  
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		venuesTable.getColumnModel().getColumn(0).setCellEditor(editor);

		// (venue name and address)
		multiLineRenderer = new MultiLineCellRenderer(false);
		multiLineRenderer.setToolTipText("Venue name and address");
		venuesTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
		editor = new MultiLineCellEditor(Params.frame, "Venue Name & Address", false, false);
		editor.setFont(editor.getFont().deriveFont(11f));
		editor.addMouseListener(new MouseAdapter() 
		{ 
			public void mouseClicked(MouseEvent e) 
			{ 
				// view details
				if(e.getClickCount() == 2)
				{
					try
					{
						venueDetails(selectedRow);
					}
					catch(Exception ex)                  
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			} 
		});
		// listen for keystrokes
		editor.addKeyListener(new KeyAdapter() 
		{
			public void keyTyped(KeyEvent ke) 
			{
				// enter key to view details
				if(ke.getKeyChar() == KeyEvent.VK_ENTER)
				{
					try
					{
						venueDetails(previousSelectedRow);
					}
					catch(Exception ex)                  
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		venuesTable.getColumnModel().getColumn(1).setCellEditor(editor);

		// contact details
		multiLineRenderer = new MultiLineCellRenderer(false);
		multiLineRenderer.setToolTipText("Venue contact details");
		venuesTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
		editor = new MultiLineCellEditor(Params.frame, "Venue Contact Details", false, false);
		editor.setFont(editor.getFont().deriveFont(11f));
		editor.addMouseListener(new MouseAdapter() 
		{ 
			public void mouseClicked(MouseEvent e) 
			{ 
				// view details
				if(e.getClickCount() == 2)
				{
					try
					{
						venueDetails(selectedRow);
					}
					catch(Exception ex)                  
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			} 
		});
		// listen for keystrokes
		editor.addKeyListener(new KeyAdapter() 
		{
			public void keyTyped(KeyEvent ke) 
			{
				// enter key to view details
				if(ke.getKeyChar() == KeyEvent.VK_ENTER)
				{
					try
					{
						venueDetails(previousSelectedRow);
					}
					catch(Exception ex)                  
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		venuesTable.getColumnModel().getColumn(2).setCellEditor(editor);

		// venue contacts
		multiLineRenderer = new MultiLineCellRenderer(false);
		multiLineRenderer.setToolTipText("Venue contacts");
		venuesTable.getColumnModel().getColumn(3).setCellRenderer(multiLineRenderer);
		editor = new MultiLineCellEditor(Params.frame, "Venue Contacts", false, false);
		editor.setFont(editor.getFont().deriveFont(11f));
		editor.addMouseListener(new MouseAdapter() 
		{ 
			public void mouseClicked(MouseEvent e) 
			{ 
				// view details
				if(e.getClickCount() == 2)
				{
					try
					{
						venueDetails(selectedRow);
					}
					catch(Exception ex)                  
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			} 
		});
		// listen for keystrokes
		editor.addKeyListener(new KeyAdapter() 
		{
			public void keyTyped(KeyEvent ke) 
			{
				// enter key to view details
				if(ke.getKeyChar() == KeyEvent.VK_ENTER)
				{
					try
					{
						venueDetails(previousSelectedRow);
					}
					catch(Exception ex)                  
					{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		venuesTable.getColumnModel().getColumn(3).setCellEditor(editor);
	}




	// Scrolls the new row into view
	private void scrollRowToVisible(int row)
	{
		// Moves the viewport so the top of the given row sits at the top of the view. For example,
		// with a row height of 64, row 3 starts at y = 192. The frame is repainted after the move.
		JViewport viewport = venuesTableScrollPane.getViewport();
		Rectangle rect = venuesTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}


	// get venue type name
	private String getVenueTypeName(Integer venueTypeID)
	{
		// Reverse lookup from type ID to name through the parallel vectors. indexOf uses
		// Integer.equals, so the boxed value matches by number. An ID not in the list gives index
		// -1, and elementAt then throws.
		String venueTypeName = null;
		int i = venueTypeIDs.indexOf(venueTypeID);
		venueTypeName = (String)venueTypeNames.elementAt(i);
		return venueTypeName;
	}


	// get venue type id
	private int getVenueTypeID(String venueTypeName)
	{
		// Returns the ID at the first position holding this name, so when two types share a name
		// the earlier one in name order wins. The Integer result is unboxed to int on return,
		// which requires the name to be present. Callers pass only the selected combo item, which
		// was loaded from the same rows.
		Integer venueTypeID = null;
		int i = venueTypeNames.indexOf(venueTypeName);
		if(i >= 0)
			venueTypeID = (Integer)venueTypeIDs.elementAt(i);
		return venueTypeID;
	}


	// load venue types
	private void getVenueTypes() throws Exception
	{
		// Rebuilds the combo and both lookup vectors together so their positions stay aligned. The
		// blank entry goes first with ID 0, and the database rows follow in name order.
		venueType.removeAllItems();
		venueTypeIDs.removeAllElements();
		venueTypeNames.removeAllElements();

		// Index 0 is the no-filter choice. getSelectedVenues and executeQuery add a type condition
		// only when the selected index is above 0.
		venueType.addItem("");
		venueTypeIDs.addElement(new Integer(0));
		venueTypeNames.addElement("");

		String query = " select ID,"+
						"\t Name"+
						" from"+
						"\t tblVenueType"+
						" order by Name";
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while(resultSet.next())
			{
				int venueTypeID = resultSet.getInt(1);
				String venueTypeName = resultSet.getString(2);
				// Names are trimmed so the combo item and the lookup name are identical strings. A
				// null name is stored as null in both places.
				if(venueTypeName != null)
					venueTypeName = venueTypeName.trim();
				venueType.addItem(venueTypeName);
				venueTypeIDs.addElement(new Integer(venueTypeID));
				venueTypeNames.addElement(venueTypeName);
			}

			// close
			resultSet.close();
		}
		catch (SQLException ex)
		{
			// SQL errors are rethrown as plain Exceptions whose message carries the driver
			// message, the SQLState in brackets and the vendor error code, for display in an error
			// dialog.
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
	}


	// get outdoor space name
	private String getOutdoorSpaceName(Integer outdoorSpaceID)
	{
		// Same reverse lookup as getVenueTypeName, over the outdoor-space vectors.
		String outdoorSpaceName = null;
		int i = outdoorSpaceIDs.indexOf(outdoorSpaceID);
		outdoorSpaceName = (String)outdoorSpaceNames.elementAt(i);
		return outdoorSpaceName;
	}


	// get outdoor space id
	private int getOutdoorSpaceID(String outdoorSpaceName)
	{
		// Same first-match rule and unboxing precondition as getVenueTypeID.
		Integer outdoorSpaceID = null;
		int i = outdoorSpaceNames.indexOf(outdoorSpaceName);
		if(i >= 0)
			outdoorSpaceID = (Integer)outdoorSpaceIDs.elementAt(i);
		return outdoorSpaceID;
	}


	// load outdoor spaces
	private void getOutdoorSpaces() throws Exception
	{
		// Mirrors getVenueTypes for tblOutdoorSpace, with the same blank entry and ID 0 at
		// position 0.
		outdoorSpace.removeAllItems();
		outdoorSpaceIDs.removeAllElements();
		outdoorSpaceNames.removeAllElements();

		outdoorSpace.addItem("");
		outdoorSpaceIDs.addElement(new Integer(0));
		outdoorSpaceNames.addElement("");

		String query = " select ID,"+
						"\t Name"+
						" from"+
						"\t tblOutdoorSpace"+
						" order by Name";
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while(resultSet.next())
			{
				int outdoorSpaceID = resultSet.getInt(1);
				String outdoorSpaceName = resultSet.getString(2);
				if(outdoorSpaceName != null)
					outdoorSpaceName = outdoorSpaceName.trim();
				outdoorSpace.addItem(outdoorSpaceName);
				outdoorSpaceIDs.addElement(new Integer(outdoorSpaceID));
				outdoorSpaceNames.addElement(outdoorSpaceName);
			}

			// close
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
	}




	/*    choose a venue
	 * 
	 */
	private void chooseAVenue()
	{
		// A new ChooseVenue is built on each call and given this panel.
		chooseVenue = new ChooseVenue(this);
	}




	/**
	 * Opens the details dialog for a table row. A negative row, which selectedRow holds when
	 * nothing is selected, is treated as row 0. The venue ID comes from the row's key vector, and
	 * both the row index and the ID are handed to VenueDetails.find. On an empty table the key
	 * lookup throws, and the calling handlers show its message.
	 */
	private void venueDetails(int rowID) throws Exception  
	{ 
		if(rowID < 0)
			rowID = 0;

		long venueID = ((Long)venuesModel.getKeyValueAt(rowID, 0)).longValue();
		
		// show details
		try 
		{ 
			VenueDetails venueDetails = new VenueDetails(this);
			venueDetails.find(rowID, venueID);
		} 
		catch (Exception e) 
		{ 
			throw e; 
		} 
	} 




	/*    get the venues matching the filter
	 * 
	 */
	private Vector getSelectedVenues() throws Exception
	{
		// Builds an unpaged list of SelectedVenue objects for the email, letter and label actions.
		// Its filter conditions and sort order repeat those in VenuesModel.executeQuery one for
		// one, so a filter change made in one place must be made in the other for the outputs to
		// match the table.
		Vector selectedVenues = new Vector();

		String venueName = "";
		String venueTypeName = "";
		String venueAddress = "";
		String venueEmailAddress = "";

		// Left joins keep venues that have no address or no type, and those columns then come back
		// null.
		String query = " select tblVenue.ID,"+
						"\t tblVenueType.Name,"+
						"\t tblVenue.Name,"+
						"        tblAddress.Line1,"+
						"        tblAddress.Line2,"+
						"        tblAddress.Line3,"+
						"        tblAddress.Town,"+
						"        tblAddress.County,"+
						"        tblAddress.Postcode,"+
						"        tblAddress.Country,"+
						"\t tblVenue.EmailAddress1"+
						
						" from"+
						"   (tblVenue left join tblAddress on"+
						"     tblAddress.ID = tblVenue.AddressID) left join tblVenueType on"+
						"\t tblVenueType.ID = tblVenue.VenueTypeID";

		// Stays null until the first condition is added. Each condition then either opens with "
		// where" or is appended with " and", so the clause holds one where keyword however many
		// filters are set. For example, a chosen type and a dinner minimum of 100 give " where
		// tblVenue.VenueTypeID = 3 and tblVenue.ID in (select ... CapacityForDinner >= 100)".
		String whereClause = null;

		// venue ID
		if(venueID > 0)
		{
			if(whereClause == null) {
				whereClause =
						" where"+
						"\t tblVenue.ID = " + venueID;
			}
			else {
				whereClause = whereClause + " and"+
						"    tblVenue.ID = " + venueID;
			}
		}

		// venue type
		if(venueType.getSelectedIndex() > 0)
		{
			// The selected name is mapped back to its ID, so the SQL compares IDs rather than
			// names.
			if(whereClause == null) {
				whereClause =
						" where"+
						"\t tblVenue.VenueTypeID = " + getVenueTypeID((String)venueType.getSelectedItem());
			}
			else {
				whereClause = whereClause + " and"+
						"    tblVenue.VenueTypeID = " + getVenueTypeID((String)venueType.getSelectedItem());
			}
		}

		// outdoor space
		if(outdoorSpace.getSelectedIndex() > 0)
		{
			// A venue matches when tblVenueOutdoorSpace links it to the chosen space. A venue
			// linked to several spaces matches on any one of them.
			if(whereClause == null) {
				whereClause =
						" where tblVenue.ID in"+ 
						" (select VenueID from tblVenueOutdoorSpace where OutdoorSpaceID = "+ getOutdoorSpaceID((String)outdoorSpace.getSelectedItem()) +")";
			}
			else {
				whereClause = whereClause +
						" and tblVenue.ID in"+ 
						" (select VenueID from tblVenueOutdoorSpace where OutdoorSpaceID = "+ getOutdoorSpaceID((String)outdoorSpace.getSelectedItem()) +")";
			}
		}
			
		// capacity for dinner
		if(!capacityForDinnerFrom.getText().equals(""))
		{
			// With both bounds filled the condition is "between from and to", which includes both
			// ends. Only a from value gives ">=", only a to value gives "<=", and two empty fields
			// add nothing. For example, from 100 and to 200 keep a venue that has a room seating
			// 150 for dinner.
			if(!capacityForDinnerTo.getText().equals(""))
			{
				if(whereClause == null) {
					// A venue qualifies when any of its function rooms falls in the range. Each
					// capacity type gets its own subquery, so a dinner range and a theatre range
					// can be met by two different rooms of the same venue.
					whereClause =
							" where tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForDinner between "+capacityForDinnerFrom.getNumber()+" and "+capacityForDinnerTo.getNumber()+")";
				}
				else {
					whereClause = whereClause + " and"+
							" tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForDinner between "+capacityForDinnerFrom.getNumber()+" and "+capacityForDinnerTo.getNumber()+")";
				}
			}
			else
			{
				if(whereClause == null) {
					whereClause =
							" where tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForDinner >= "+capacityForDinnerFrom.getNumber()+")";
				}
				else {
					whereClause = whereClause + " and"+
							" tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForDinner >= "+capacityForDinnerFrom.getNumber()+")";
				}
			}
		}
		else
		{
			if(!capacityForDinnerTo.getText().equals(""))
			{
				if(whereClause == null) {
					whereClause =
							" where tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForDinner <= "+capacityForDinnerTo.getNumber()+")";
				}
				else {
					whereClause = whereClause + " and"+
							" tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForDinner <= "+capacityForDinnerTo.getNumber()+")";
				}
			}
		}



		// capacity for dinner dance
		if(!capacityForDinnerDanceFrom.getText().equals(""))
		{
			// Dinner dance, cocktail, theatre, classroom and boardroom repeat the dinner pattern
			// exactly, changing only the tblFunctionRoom column that is compared.
			if(!capacityForDinnerDanceTo.getText().equals(""))
			{
				if(whereClause == null) {
					whereClause =
							" where tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForDinnerDance between "+capacityForDinnerDanceFrom.getNumber()+" and "+capacityForDinnerDanceTo.getNumber()+")";
				}
				else {
					whereClause = whereClause + " and"+
							" tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForDinnerDance between "+capacityForDinnerDanceFrom.getNumber()+" and "+capacityForDinnerDanceTo.getNumber()+")";
				}
			}
			else
			{
				if(whereClause == null) {
					whereClause =
							" where tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForDinnerDance >= "+capacityForDinnerDanceFrom.getNumber()+")";
				}
				else {
					whereClause = whereClause + " and"+
							" tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForDinnerDance >= "+capacityForDinnerDanceFrom.getNumber()+")";
				}
			}
		}
		else
		{
			if(!capacityForDinnerDanceTo.getText().equals(""))
			{
				if(whereClause == null) {
					whereClause =
							" where tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForDinnerDance <= "+capacityForDinnerDanceTo.getNumber()+")";
				}
				else {
					whereClause = whereClause + " and"+
							" tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForDinnerDance <= "+capacityForDinnerDanceTo.getNumber()+")";
				}
			}
		}
		


		// capacity for cocktail
		if(!capacityForCocktailFrom.getText().equals(""))
		{
			if(!capacityForCocktailTo.getText().equals(""))
			{
				if(whereClause == null) {
					whereClause =
							" where tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForCocktail between "+capacityForCocktailFrom.getNumber()+" and "+capacityForCocktailTo.getNumber()+")";
				}
				else {
					whereClause = whereClause + " and"+
							" tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForCocktail between "+capacityForCocktailFrom.getNumber()+" and "+capacityForCocktailTo.getNumber()+")";
				}
			}
			else
			{
				if(whereClause == null) {
					whereClause =
							" where tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForCocktail >= "+capacityForCocktailFrom.getNumber()+")";
				}
				else {
					whereClause = whereClause + " and"+
							" tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForCocktail >= "+capacityForCocktailFrom.getNumber()+")";
				}
			}
		}
		else
		{
			if(!capacityForCocktailTo.getText().equals(""))
			{
				if(whereClause == null) {
					whereClause =
							" where tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForCocktail <= "+capacityForCocktailTo.getNumber()+")";
				}
				else {
					whereClause = whereClause + " and"+
							" tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForCocktail <= "+capacityForCocktailTo.getNumber()+")";
				}
			}
		}



		// capacity for theatre
		if(!capacityForTheatreFrom.getText().equals(""))
		{
			if(!capacityForTheatreTo.getText().equals(""))
			{
				if(whereClause == null) {
					whereClause =
							" where tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForTheatre between "+capacityForTheatreFrom.getNumber()+" and "+capacityForTheatreTo.getNumber()+")";
				}
				else {
					whereClause = whereClause + " and"+
							" tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForTheatre between "+capacityForTheatreFrom.getNumber()+" and "+capacityForTheatreTo.getNumber()+")";
				}
			}
			else
			{
				if(whereClause == null) {
					whereClause =
							" where tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForTheatre >= "+capacityForTheatreFrom.getNumber()+")";
				}
				else {
					whereClause = whereClause + " and"+
							" tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForTheatre >= "+capacityForTheatreFrom.getNumber()+")";
				}
			}
		}
		else
		{
			if(!capacityForTheatreTo.getText().equals(""))
			{
				if(whereClause == null) {
					whereClause =
							" where tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForTheatre <= "+capacityForTheatreTo.getNumber()+")";
				}
				else {
					whereClause = whereClause + " and"+
							" tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForTheatre <= "+capacityForTheatreTo.getNumber()+")";
				}
			}
		}



		// capacity for classroom
		if(!capacityForClassroomFrom.getText().equals(""))
		{
			if(!capacityForClassroomTo.getText().equals(""))
			{
				if(whereClause == null) {
					whereClause =
							" where tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForClassroom between "+capacityForClassroomFrom.getNumber()+" and "+capacityForClassroomTo.getNumber()+")";
				}
				else {
					whereClause = whereClause + " and"+
							" tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForClassroom between "+capacityForClassroomFrom.getNumber()+" and "+capacityForClassroomTo.getNumber()+")";
				}
			}
			else
			{
				if(whereClause == null) {
					whereClause =
							" where tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForClassroom >= "+capacityForClassroomFrom.getNumber()+")";
				}
				else {
					whereClause = whereClause + " and"+
							" tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForClassroom >= "+capacityForClassroomFrom.getNumber()+")";
				}
			}
		}
		else
		{
			if(!capacityForClassroomTo.getText().equals(""))
			{
				if(whereClause == null) {
					whereClause =
							" where tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForClassroom <= "+capacityForClassroomTo.getNumber()+")";
				}
				else {
					whereClause = whereClause + " and"+
							" tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForClassroom <= "+capacityForClassroomTo.getNumber()+")";
				}
			}
		}



		// capacity for boardroom
		if(!capacityForBoardroomFrom.getText().equals(""))
		{
			if(!capacityForBoardroomTo.getText().equals(""))
			{
				if(whereClause == null) {
					whereClause =
							" where tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForBoardroom between "+capacityForBoardroomFrom.getNumber()+" and "+capacityForBoardroomTo.getNumber()+")";
				}
				else {
					whereClause = whereClause + " and"+
							" tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForBoardroom between "+capacityForBoardroomFrom.getNumber()+" and "+capacityForBoardroomTo.getNumber()+")";
				}
			}
			else
			{
				if(whereClause == null) {
					whereClause =
							" where tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForBoardroom >= "+capacityForBoardroomFrom.getNumber()+")";
				}
				else {
					whereClause = whereClause + " and"+
							" tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForBoardroom >= "+capacityForBoardroomFrom.getNumber()+")";
				}
			}
		}
		else
		{
			if(!capacityForBoardroomTo.getText().equals(""))
			{
				if(whereClause == null) {
					whereClause =
							" where tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForBoardroom <= "+capacityForBoardroomTo.getNumber()+")";
				}
				else {
					whereClause = whereClause + " and"+
							" tblVenue.ID in"+
							" (select tblVenueFunctionRoom.VenueID from"+
							" tblVenueFunctionRoom, tblFunctionRoom"+
							" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
							" tblFunctionRoom.CapacityForBoardroom <= "+capacityForBoardroomTo.getNumber()+")";
				}
			}
		}



		// include the where clause
		if(whereClause != null)
			query = query + whereClause;

		// sort by
		if(sortColumn == 0)
			query = query + " order by tblVenueType.Name " + sortDirection;
		// Column 0 was handled just above. Sort column 3 matches none of these tests, so the rows
		// come back in no specified order.
		if(sortColumn == 1)
			query = query + " order by tblVenue.Name " + sortDirection;
		if(sortColumn == 2)
			query = query + " order by tblVenue.EmailAddress1 " + sortDirection;

		// execute the query
		try
		{
			// Executing on the shared Params.db_statement closes any result set it had open
			// before.
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while(resultSet.next())
			{
				long venueID = resultSet.getLong(1);
				venueTypeName = resultSet.getString(2);
				venueName = resultSet.getString(3);
				String line1 = resultSet.getString(4);
				String line2 = resultSet.getString(5);
				String line3 = resultSet.getString(6);
				String town = resultSet.getString(7);
				String county = resultSet.getString(8);
				String postcode = resultSet.getString(9);
				String country = resultSet.getString(10);
				venueEmailAddress = (resultSet.getString(11));

				if(venueName != null)
					venueName = venueName.trim();
				if(venueTypeName != null)
					venueTypeName = venueTypeName.trim();
				if(line1 != null && !line1.equals(""))
					line1 = line1.trim();
				if(line2 != null && !line2.equals(""))
					line2 = "\n"+ line2.trim();
				if(line3 != null && !line3.equals(""))
					line3 = "\n"+ line3.trim();
				if(town != null && !town.equals(""))
					town = "\n"+ town.trim();
				if(county != null && !county.equals(""))
					county = "\n"+ county.trim();
				if(postcode != null && !postcode.equals(""))
					postcode = "\n"+ postcode.trim();
				if(country != null && !country.equals(""))
					country = "\n"+ country.trim();
				if(venueEmailAddress != null && !venueEmailAddress.equals(""))
					venueEmailAddress = venueEmailAddress.trim();

				venueAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
				
				// Each result row becomes one SelectedVenue carrying the ID, the trimmed name, the
				// formatted address and the email address, in query order.
				selectedVenues.addElement(new SelectedVenue(venueID, venueName, venueAddress, venueEmailAddress));
			}

			// close
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		// An empty vector is returned when nothing matches, and the callers pass that empty list
		// on.
		return selectedVenues;
	}




	/*    email selected venues
	 * 
	 */
	private void emailVenue() throws Exception
	{
		// Builds one six-element entry per venue that has an email address. Each entry holds four
		// zero IDs for event, client, supplier and venue contact, then the venue ID, then the name
		// and email address joined by a newline. Venues with a null or empty address are left out.
		Vector venueDetails = new Vector();
		Vector selectedVenues = getSelectedVenues();

		for(int i=0; i < selectedVenues.size(); i++)
		{
			SelectedVenue venue = (SelectedVenue)selectedVenues.elementAt(i);

			long venueID = venue.getVenueID();
			String venueName = venue.getVenueName();
			String venueEmailAddress = venue.getVenueEmailAddress();
			long eventID = 0; 
			long clientID = 0;
			long supplierID = 0;
			long venueContactID = 0; 

			// don't include venues without an email address
			if(venueEmailAddress != null && !venueEmailAddress.equals(""))
			{
				Vector venueDetail = new Vector();
				// The long values are autoboxed to Long as they are added.
				venueDetail.addElement(eventID);
				venueDetail.addElement(clientID);
				venueDetail.addElement(supplierID);
				venueDetail.addElement(venueContactID);
				venueDetail.addElement(venueID);
				venueDetail.addElement(venueName +"\n"+ venueEmailAddress);
				venueDetails.addElement(venueDetail);
			}	
		}

		// write the text
		Mailshot mailshot = new Mailshot(this, (byte) 0, (byte) 1, venueDetails);
	}




	/*    send a letter to the selected venues
	 * 
	 */
	private void venueLetter() throws Exception
	{
		// Uses the same entry layout as emailVenue, but the last element joins the name and the
		// formatted postal address. A venue is kept when either its name or its address is
		// non-empty.
		Vector venueDetails = new Vector();
		Vector selectedVenues = getSelectedVenues();

		for(int i=0; i < selectedVenues.size(); i++)
		{
			SelectedVenue venue = (SelectedVenue)selectedVenues.elementAt(i);

			long venueID = venue.getVenueID();
			String venueName = venue.getVenueName();
			String venueAddress = venue.getVenueAddress();
			long eventID = 0; 
			long clientID = 0;
			long supplierID = 0;
			long venueContactID = 0; 


			if((venueName != null && !venueName.equals("")) || (venueAddress != null && !venueAddress.equals("")))
			{
				Vector venueDetail = new Vector();
				venueDetail.addElement(eventID);
				venueDetail.addElement(clientID);
				venueDetail.addElement(supplierID);
				venueDetail.addElement(venueContactID);
				venueDetail.addElement(venueID);
				venueDetail.addElement(venueName +"\n"+ venueAddress);
				venueDetails.addElement(venueDetail);
			}

		}

		// write the text
		Mailshot mailshot = new Mailshot(this, (byte) 1, (byte) 1, venueDetails);
	}




	/*    print address labels
	 *
	 */
	private void addressLabels() throws Exception
	{
		// Collects one string per venue, the name and formatted address joined by a newline, for
		// the label printer. Venues with neither a name nor an address are skipped.
		Vector labelDetails = new Vector();
		Vector selectedVenues = getSelectedVenues();

		for(int i=0; i < selectedVenues.size(); i++)
		{
			SelectedVenue venue = (SelectedVenue)selectedVenues.elementAt(i);

			String venueName = venue.getVenueName();
			String venueAddress = venue.getVenueAddress();

			// has venue name or address?
			if((venueName != null && !venueName.equals("")) || (venueAddress != null && !venueAddress.equals("")))
			{ 
				labelDetails.addElement(venueName +"\n"+ venueAddress);
			}
		}

		// produce the labels
		AddressLabel addressLabel = new AddressLabel(labelDetails, this);
	} 




	/*    make sure any entered values are valid
	 * 
	 */
	private void checkFilter() throws Exception
	{
		// Passes each of the twelve capacity fields' text back through setNumber before a search.
		// Each call has its own try, so an exception from one field is swallowed and the remaining
		// fields are still processed. find calls this just before the model builds its query.
		try {
			capacityForDinnerFrom.setNumber(capacityForDinnerFrom.getText());
		}
		catch(Exception ex) {
		}

		try {
			capacityForDinnerTo.setNumber(capacityForDinnerTo.getText());
		}
		catch(Exception ex) {
		}

		try {
			capacityForDinnerDanceFrom.setNumber(capacityForDinnerDanceFrom.getText());
		}
		catch(Exception ex) {
		}

		try {
			capacityForDinnerDanceTo.setNumber(capacityForDinnerDanceTo.getText());
		}
		catch(Exception ex) {
		}

		try {
			capacityForCocktailFrom.setNumber(capacityForCocktailFrom.getText());
		}
		catch(Exception ex) {
		}

		try {
			capacityForCocktailTo.setNumber(capacityForCocktailTo.getText());
		}
		catch(Exception ex) {
		}

		try {
			capacityForTheatreFrom.setNumber(capacityForTheatreFrom.getText());
		}
		catch(Exception ex) {
		}

		try {
			capacityForTheatreTo.setNumber(capacityForTheatreTo.getText());
		}
		catch(Exception ex) {
		}

		try {
			capacityForClassroomFrom.setNumber(capacityForClassroomFrom.getText());
		}
		catch(Exception ex) {
		}

		try {
			capacityForClassroomTo.setNumber(capacityForClassroomTo.getText());
		}
		catch(Exception ex) {
		}

		try {
			capacityForBoardroomFrom.setNumber(capacityForBoardroomFrom.getText());
		}
		catch(Exception ex) {
		}

		try {
			capacityForBoardroomTo.setNumber(capacityForBoardroomTo.getText());
		}
		catch(Exception ex) {
		}
	}




	/*    a new venue has been added
	 * 
	 */
	public void venueAdded(Long venueID, Integer venueTypeID, String venueName, 
							Address venueAddress, String venueEmailAddress, String venuePhoneNumber, String venueFaxNumber) throws Exception
	{ 
		// Adds a row for a venue created elsewhere, building the same four cell values that
		// loadRecordSet builds: the type name, the name with its formatted address, labelled
		// email/phone/fax lines, and the venue's active contacts read from the database. The row
		// is inserted just below the current selection, or at the top when nothing is selected,
		// then selected and scrolled into view.
		int rowId;
		
		// process the address
		String address = Params.formatAddress(
							venueAddress.getLine1(), venueAddress.getLine2(), venueAddress.getLine3(), 
							venueAddress.getTown(), venueAddress.getCounty(), venueAddress.getPostcode(), venueAddress.getCountry()
							);

		// contact details
		String contactDets = "";
		// Each present item starts a new line only when something is already there, so any
		// combination of email, phone and fax has no leading or trailing newline. For example,
		// phone and fax alone give "Phone: 123\nFax:     456".
		if(venueEmailAddress != null && !venueEmailAddress.equals(""))
		{
			if(!contactDets.equals("")) 
				contactDets = contactDets +"\n";

			contactDets = contactDets +"Email:   "+ venueEmailAddress;
		}

		if(venuePhoneNumber != null && !venuePhoneNumber.equals(""))
		{
			if(!contactDets.equals("")) 
				contactDets = contactDets +"\n";

			contactDets = contactDets +"Phone: "+ venuePhoneNumber;
		}

		if(venueFaxNumber != null && !venueFaxNumber.equals(""))
		{
			if(!contactDets.equals("")) 
				contactDets = contactDets +"\n";

			contactDets = contactDets +"Fax:     "+ venueFaxNumber;
		}

		// get contacts
		String contacts = "";
		// Only contacts whose tblVenueContact.Active is 'T' are listed, the same rule that
		// loadRecordSet uses.
		String query = " select tblContact.Salutation,"+ 
						"\t tblContact.Forenames,"+ 
						"\t tblContact.Surname,"+ 
						"\t tblContact.JobTitle"+
						
						" from"+ 
						"   tblVenueContact,"+ 
						"\t tblContact"+ 
						" where "+ 
						" tblVenueContact.ContactID = tblContact.ID and"+ 
						"    tblVenueContact.VenueID = "+ venueID.longValue() +" and"+
						"\t tblVenueContact.Active = 'T'";

		try 
		{ 
			ResultSet resultSet = Params.db_statement.executeQuery(query); 

			while (resultSet.next()) 
			{ 
				String salutation = resultSet.getString(1);
				String forenames = resultSet.getString(2);
				String surname = resultSet.getString(3);
				String jobTitle = resultSet.getString(4);

				if(salutation != null)
					salutation = salutation.trim();
				if(forenames != null)
					forenames = forenames.trim();
				if(surname != null)
					surname = surname.trim();
				if(jobTitle != null)
					jobTitle = jobTitle.trim();

				// formatName builds the display name from the trimmed parts. Each contact goes on
				// its own line, with ", job title" appended only when a title exists.
				String contactName = Params.formatName(salutation, forenames, surname);
				
				if(!contacts.equals("")) 
					contacts = contacts +"\n";
				contacts = contacts + contactName;

				if(jobTitle != null && !jobTitle.equals("")) 
					contacts = contacts +", "+ jobTitle;
			} 

			// close
			resultSet.close(); 
		} 
		catch (SQLException ex) 
		{ 
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode()); 
		} 

		
		// process the venue
		rowId = 0;
		// getSelectedRow gives the lowest selected index, and the new row goes just below it. For
		// example, with row 4 selected the row is inserted at 5, and with no selection it goes in
		// at 0.
		if(venuesTable.getSelectedRowCount() > 0)
		{
			rowId = venuesTable.getSelectedRow();
			rowId++;
		}

		// addRow fires a whole-table change, which rebuilds the columns and clears the selection,
		// so the column setup is reapplied before the cells are filled.
		venuesModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();

		// add to table
		venuesModel.setKeyValueAt(venueID, rowId, 0);
		// The key is stored first so the row can later be opened and deleted by ID.
		// getVenueTypeName needs the type ID to be in the loaded lookup list.
		venuesModel.setValueAt(getVenueTypeName(venueTypeID.intValue()), rowId, 0);
		venuesModel.setValueAt(venueName +"\n"+ address, rowId, 1);
		venuesModel.setValueAt(contactDets, rowId, 2);
		venuesModel.setValueAt(contacts, rowId, 3);
		
		// scroll to new row
		venuesTable.addRowSelectionInterval(rowId, rowId);
		// The new row is selected first; the viewport then moves to show it.
		scrollRowToVisible(rowId);

		// save table
		save();
	} 




	/*    changes to a venue have been saved
	 * 
	 */
	public void venueSaved(Integer rowId, Long venueID, Integer venueTypeID, String venueName, 
							Address venueAddress, String venueEmailAddress, String venuePhoneNumber, String venueFaxNumber) throws Exception
	{ 
		// process the address
		String address = Params.formatAddress(
							venueAddress.getLine1(), venueAddress.getLine2(), venueAddress.getLine3(), 
							venueAddress.getTown(), venueAddress.getCounty(), venueAddress.getPostcode(), venueAddress.getCountry()
							);

		// contact details
		String contactDets = "";
		// venueSaved overwrites the four cells of an existing row with values rebuilt the same way
		// as in venueAdded, and leaves the row's key as it was, so rowId must still point at the
		// same venue. The contact lines follow the same newline rule as in venueAdded.
		if(venueEmailAddress != null && !venueEmailAddress.equals(""))
		{
			if(!contactDets.equals("")) 
				contactDets = contactDets +"\n";

			contactDets = contactDets +"Email:   "+ venueEmailAddress;
		}

		if(venuePhoneNumber != null && !venuePhoneNumber.equals(""))
		{
			if(!contactDets.equals("")) 
				contactDets = contactDets +"\n";

			contactDets = contactDets +"Phone: "+ venuePhoneNumber;
		}

		if(venueFaxNumber != null && !venueFaxNumber.equals(""))
		{
			if(!contactDets.equals("")) 
				contactDets = contactDets +"\n";

			contactDets = contactDets +"Fax:     "+ venueFaxNumber;
		}

		// get contacts
		String contacts = "";
		String query = " select tblContact.Salutation,"+ 
						"\t tblContact.Forenames,"+ 
						"\t tblContact.Surname,"+ 
						"\t tblContact.JobTitle"+
						
						" from"+ 
						"   tblVenueContact,"+ 
						"\t tblContact"+ 
						" where "+ 
						" tblVenueContact.ContactID = tblContact.ID and"+ 
						"    tblVenueContact.VenueID = "+ venueID.longValue() +" and"+
						"\t tblVenueContact.Active = 'T'";

		try 
		{ 
			ResultSet resultSet = Params.db_statement.executeQuery(query); 

			while (resultSet.next()) 
			{ 
				String salutation = resultSet.getString(1);
				String forenames = resultSet.getString(2);
				String surname = resultSet.getString(3);
				String jobTitle = resultSet.getString(4);

				if(salutation != null)
					salutation = salutation.trim();
				if(forenames != null)
					forenames = forenames.trim();
				if(surname != null)
					surname = surname.trim();
				if(jobTitle != null)
					jobTitle = jobTitle.trim();

				String contactName = Params.formatName(salutation, forenames, surname);
				
				if(!contacts.equals("")) 
					contacts = contacts +"\n";
				contacts = contacts + contactName;

				if(jobTitle != null && !jobTitle.equals("")) 
					contacts = contacts +", "+ jobTitle;
			} 

			// close
			resultSet.close(); 
		} 
		catch (SQLException ex) 
		{ 
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode()); 
		} 
		

		// Each setValueAt fires a single-cell update, which repaints the cell without rebuilding
		// columns, so no column setup is needed here.
		venuesModel.setValueAt(getVenueTypeName(venueTypeID.intValue()), rowId, 0);
		venuesModel.setValueAt(venueName +"\n"+ address, rowId, 1);
		venuesModel.setValueAt(contactDets, rowId, 2);
		venuesModel.setValueAt(contacts, rowId, 3);

		// save table
		save();
	} 




	/*     show a venue
	 * 
	 */
	public void showVenue(Long venueID, String venueName)
	{
		// show the venue in the filter panel
		this.venueName.setText(venueName);
		// Puts one venue into the filter by showing its name and storing its ID, then searches.
		// Any other filter values still apply alongside it.
		this.venueID = venueID.longValue();

		// find the venue
		find();
	}




	/**
	 * Loads the type and outdoor-space lookups, then runs the first search. If the lookups fail,
	 * the error is shown and the search still runs with whatever the combos hold.
	 */
	public void init()
	{
		// load venue types and outdoor spaces
		try {
			getVenueTypes();
			getOutdoorSpaces();
		}
		catch(Exception ex)                  
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// find all venues
		find();
	}


	// clear filter
	public void clearFilter()
	{
		// Resets every filter input without searching again. setSelectedIndex(0) requires the type
		// combo to hold at least its blank entry, which getVenueTypes adds. The outdoor-space
		// combo is reset by selecting the blank item by value.
		venueType.setSelectedIndex(0);
		venueName.setText("");
		venueID = 0;
		outdoorSpace.setSelectedItem("");

		try {
			// Each field is cleared in its own try, so a failure in one does not stop the others.
			capacityForDinnerFrom.setNumber("");
		}
		catch(Exception ex) {
		}
		try {
			capacityForDinnerTo.setNumber("");
		}
		catch(Exception ex) {
		}
		try {
			capacityForDinnerDanceFrom.setNumber("");
		}
		catch(Exception ex) {
		}
		try {
			capacityForDinnerDanceTo.setNumber("");
		}
		catch(Exception ex) {
		}
		try {
			capacityForCocktailFrom.setNumber("");
		}
		catch(Exception ex) {
		}
		try {
			capacityForCocktailTo.setNumber("");
		}
		catch(Exception ex) {
		}
		try {
			capacityForTheatreFrom.setNumber("");
		}
		catch(Exception ex) {
		}
		try {
			capacityForTheatreTo.setNumber("");
		}
		catch(Exception ex) {
		}
		try {
			capacityForClassroomFrom.setNumber("");
		}
		catch(Exception ex) {
		}
		try {
			capacityForClassroomTo.setNumber("");
		}
		catch(Exception ex) {
		}
		try {
			capacityForBoardroomFrom.setNumber("");
		}
		catch(Exception ex) {
		}
		try {
			capacityForBoardroomTo.setNumber("");
		}
		catch(Exception ex) {
		}

		return;
	}


	// clear
	public void clear()
	{
		// Empties the filter and the table and hides the paging controls, without reading from the
		// database.
		clearFilter();

		venuesModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);

		return;
	}


	// find
	public void find()
	{
		// Shows a wait cursor on the frame, this panel and the table header while the search runs,
		// and restores all three at the end.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		venuesTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try
		{
			// Any error from checkFilter or the query is shown in a dialog. The method then
			// carries on and lays out whatever rows the model now holds.
			checkFilter();
			venuesModel.executeQuery();
		}
		catch(Exception e)                  
		{
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		// no entries?
		if(venuesModel.getRowCount() < 1) 
		{ 
			// With no rows, the paging controls are hidden and the status bar reports that nothing
			// matched.
			venuesModel.clear(); 
			venuesModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		}

		// entries found
		else 
		{
			// Row 0 is selected so that Enter and double-click have a row to open. A new search
			// starts at record 1, so back is disabled, and forward depends on whether the first
			// set already reached the end.
			venuesTable.addRowSelectionInterval(0, 0);
			venuesTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			// disable buttons
			navigateBack.setEnabled(false);

			if(venuesModel.getEndOfRecords()) {
				navigateForward.setEnabled(false);
			}
			else {
				navigateForward.setEnabled(true);
			}
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		venuesTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}


	// add
	public void add() 
	{ 
		// make sure editing is stopped first
		if(venuesTable.isEditing())
		{
			// Stops any cell edit first so the editor's value is committed to the model before the
			// details dialog opens; the two instanceof checks cover both editor classes.
			// VenueDetails.add then opens the dialog for a new venue.
			if(venuesTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)venuesTable.getCellEditor()).stopCellEditing();
			if(venuesTable.getCellEditor() instanceof MultiLineCellEditor)
				((MultiLineCellEditor)venuesTable.getCellEditor()).stopCellEditing();
		}
		
		VenueDetails venueDetails = new VenueDetails(this);
		venueDetails.add(); 
	}


	/*
	 *     edit a venue's details
	 */
	private void editCell(final int row, final int column)
	{
		// Queued with invokeLater so the selection and the edit start after the events currently
		// being handled have finished. The cast assumes the cell's editor is a DefaultCellEditor.
		EventQueue.invokeLater(new Runnable() 
		{
			public void run() 
			{
				venuesTable.clearSelection();
				venuesTable.addRowSelectionInterval(row, row);
				venuesTable.editCellAt(row, column);

				venuesTable.requestFocus();
				((DefaultCellEditor)venuesTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}

	
	// save
	public void save() throws Exception
	{ 
	} 


	// delete
	public void delete() throws Exception
	{ 
		// make sure editing is stopped first
		if(venuesTable.isEditing())
		{
			// Stops any active edit, as add does, before rows are removed.
			if(venuesTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)venuesTable.getCellEditor()).stopCellEditing();
			if(venuesTable.getCellEditor() instanceof MultiLineCellEditor)
				((MultiLineCellEditor)venuesTable.getCellEditor()).stopCellEditing();
		}
		
		// anything to delete?
		int rowId = 0;
		if(venuesTable.getSelectedRowCount() > 0)
		{
			rowId = venuesTable.getSelectedRow();
			
			// The selected indexes are copied first, because clearSelection inside the loop
			// changes the live selection.
			int selectRows[] = venuesTable.getSelectedRows();
			// Deletes from the last selected row back to the first, so removing a row never shifts
			// an index still waiting in the array. For example, with rows 2 and 5 selected, row 5
			// goes first and row 2 is still row 2 afterwards.
			for(int i=venuesTable.getSelectedRowCount()-1; i >= 0; i--) 
			{
				rowId = selectRows[i];
				
				try 
				{ 
					// A database failure ends the loop and propagates, and rows already deleted
					// stay deleted.
					venuesModel.deleteRow(rowId);
				}
				catch (Exception e) 
				{ 
					throw e; 
				}

				// highlight selected row
				if(venuesModel.getRowCount() > 0) 
				{
					venuesTable.clearSelection();
					// After each deletion the row above the deleted one is selected, or row 0 when
					// the first row was removed.
					if(rowId == 0) {
						venuesTable.addRowSelectionInterval(0, 0);
					}
					else {
						venuesTable.addRowSelectionInterval(rowId-1, rowId-1);
					}
				}

			}
		}
		else {
			// Reached only when no row is selected.
			throw new Exception("No Row Selected");
		}			 
	}


	// has anything been modified and not saved?
	public boolean modified()
	{
		// Always reports no unsaved changes.
		return false;
	}


	// dialog closed
	public void dialogClosed()
	{
		// Gives focus back to this panel after a dialog closes.
		requestFocus();
	}


	// refresh rows
	public void refreshRows() throws Exception
	{
	} 




	/*
	 *                                **  venues model  **
	 */
	class VenuesModel extends AbstractTableModel
	{
		/**
		 * The model holds one page of results. query and countQuery are kept from executeQuery so
		 * that the paging methods can re-run them without rebuilding the filter.
		 */
		String query, countQuery;
		/**
		 * Shared by getNumRecords, the paging methods and checkDBRow. Each executes a query into
		 * it and closes it before returning normally.
		 */
		ResultSet resultSet;

		// table rows
		String[] columnNames = {"Type", "Name & Address", "Contact Details", "Contacts"};
		/**
		 * Row i of rows holds the four display strings, and key i of keys holds a one-element
		 * vector with that venue's ID as a Long. addRow, deleteRow and the loaders always change
		 * both vectors together.
		 */
		Vector rows = new Vector();
		Vector keys = new Vector();

		/**
		 * Set when the result set runs out or when the loaded count reaches numRecords.
		 * nextRecordSet does nothing while it is true.
		 */
		boolean endOfRecords = false;
		/**
		 * Paging state, as 1-based record numbers. firstRecordSetRow is the first record shown,
		 * and lastRecordSetRow is the last record loaded so far. numRecords is the count-query
		 * total, less any blank rows skipped. numCurrentSetRows is the number of rows on the
		 * current page, and numRecordSetRows is the page size of 50. For example, the second page
		 * of 130 records has first 51, last 100 and current 50.
		 */
		int firstRecordSetRow = 1, lastRecordSetRow = 0;
		int numRecords = 0, numCurrentSetRows = 0;  
		int numRecordSetRows = 50; 


		public VenuesModel() 
		{
		} 


		/**
		 * Rebuilds both queries from the outer panel's current filter and sort state, fetches the
		 * total count, resets paging to the start and loads the first set. The count query shares
		 * the from and where parts but has no order by.
		 */
		public void executeQuery() throws Exception 
		{ 
			// execute the query
			query = " select tblVenue.ID,"+
					"\t     tblVenue.VenueTypeID,"+
					"\t     tblVenueType.Name,"+
					"\t     tblVenue.Name,"+
					"        tblAddress.Line1,"+
					"        tblAddress.Line2,"+
					"        tblAddress.Line3,"+
					"        tblAddress.Town,"+
					"        tblAddress.County,"+
					"        tblAddress.Postcode,"+
					"        tblAddress.Country,"+
					"\t     tblVenue.EmailAddress1,"+
					"\t     tblVenue.PhoneNumber1,"+
					"\t     tblVenue.FaxNumber"+
					
					" from"+
					"   (tblVenue left join tblAddress on"+
					"     tblAddress.ID = tblVenue.AddressID) left join tblVenueType on"+
					"\t tblVenueType.ID = tblVenue.VenueTypeID";
			
			// count query
			countQuery = " select count(*) from"+
						"   (tblVenue left join tblAddress on"+
						"     tblAddress.ID = tblVenue.AddressID) left join tblVenueType on"+
						"     tblVenueType.ID = tblVenue.VenueTypeID";
			
			String whereClause = null;

			// venue ID
			if(venueID > 0)
			{
				// The conditions are built exactly as in getSelectedVenues; see there for the
				// where/and joining and the capacity ranges.
				if(whereClause == null) {
					whereClause =
							" where"+
							"\t tblVenue.ID = " + venueID;
				}
				else {
					whereClause = whereClause + " and"+
							"    tblVenue.ID = " + venueID;
				}
			}

			// venue type
			if(venueType.getSelectedIndex() > 0)
			{
				if(whereClause == null) {
					whereClause =
							" where"+
							"\t tblVenue.VenueTypeID = " + getVenueTypeID((String)venueType.getSelectedItem());
				}
				else {
					whereClause = whereClause + " and"+
							"    tblVenue.VenueTypeID = " + getVenueTypeID((String)venueType.getSelectedItem());
				}
			}

			// outdoor space
			if(outdoorSpace.getSelectedIndex() > 0)
			{
				if(whereClause == null) {
					whereClause =
							" where tblVenue.ID in"+ 
							" (select VenueID from tblVenueOutdoorSpace where OutdoorSpaceID = "+ getOutdoorSpaceID((String)outdoorSpace.getSelectedItem()) +")";
				}
				else {
					whereClause = whereClause +
							" and tblVenue.ID in"+ 
							" (select VenueID from tblVenueOutdoorSpace where OutdoorSpaceID = "+ getOutdoorSpaceID((String)outdoorSpace.getSelectedItem()) +")";
				}
			}
				
			// capacity for dinner
			if(!capacityForDinnerFrom.getText().equals(""))
			{
				if(!capacityForDinnerTo.getText().equals(""))
				{
					if(whereClause == null) {
						whereClause =
								" where tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForDinner between "+capacityForDinnerFrom.getNumber()+" and "+capacityForDinnerTo.getNumber()+")";
					}
					else {
						whereClause = whereClause + " and"+
								" tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForDinner between "+capacityForDinnerFrom.getNumber()+" and "+capacityForDinnerTo.getNumber()+")";
					}
				}
				else
				{
					if(whereClause == null) {
						whereClause =
								" where tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForDinner >= "+capacityForDinnerFrom.getNumber()+")";
					}
					else {
						whereClause = whereClause + " and"+
								" tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForDinner >= "+capacityForDinnerFrom.getNumber()+")";
					}
				}
			}
			else
			{
				if(!capacityForDinnerTo.getText().equals(""))
				{
					if(whereClause == null) {
						whereClause =
								" where tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForDinner <= "+capacityForDinnerTo.getNumber()+")";
					}
					else {
						whereClause = whereClause + " and"+
								" tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForDinner <= "+capacityForDinnerTo.getNumber()+")";
					}
				}
			}



			// capacity for dinner dance
			if(!capacityForDinnerDanceFrom.getText().equals(""))
			{
				if(!capacityForDinnerDanceTo.getText().equals(""))
				{
					if(whereClause == null) {
						whereClause =
								" where tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForDinnerDance between "+capacityForDinnerDanceFrom.getNumber()+" and "+capacityForDinnerDanceTo.getNumber()+")";
					}
					else {
						whereClause = whereClause + " and"+
								" tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForDinnerDance between "+capacityForDinnerDanceFrom.getNumber()+" and "+capacityForDinnerDanceTo.getNumber()+")";
					}
				}
				else
				{
					if(whereClause == null) {
						whereClause =
								" where tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForDinnerDance >= "+capacityForDinnerDanceFrom.getNumber()+")";
					}
					else {
						whereClause = whereClause + " and"+
								" tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForDinnerDance >= "+capacityForDinnerDanceFrom.getNumber()+")";
					}
				}
			}
			else
			{
				if(!capacityForDinnerDanceTo.getText().equals(""))
				{
					if(whereClause == null) {
						whereClause =
								" where tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForDinnerDance <= "+capacityForDinnerDanceTo.getNumber()+")";
					}
					else {
						whereClause = whereClause + " and"+
								" tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForDinnerDance <= "+capacityForDinnerDanceTo.getNumber()+")";
					}
				}
			}
			


			// capacity for cocktail
			if(!capacityForCocktailFrom.getText().equals(""))
			{
				if(!capacityForCocktailTo.getText().equals(""))
				{
					if(whereClause == null) {
						whereClause =
								" where tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForCocktail between "+capacityForCocktailFrom.getNumber()+" and "+capacityForCocktailTo.getNumber()+")";
					}
					else {
						whereClause = whereClause + " and"+
								" tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForCocktail between "+capacityForCocktailFrom.getNumber()+" and "+capacityForCocktailTo.getNumber()+")";
					}
				}
				else
				{
					if(whereClause == null) {
						whereClause =
								" where tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForCocktail >= "+capacityForCocktailFrom.getNumber()+")";
					}
					else {
						whereClause = whereClause + " and"+
								" tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForCocktail >= "+capacityForCocktailFrom.getNumber()+")";
					}
				}
			}
			else
			{
				if(!capacityForCocktailTo.getText().equals(""))
				{
					if(whereClause == null) {
						whereClause =
								" where tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForCocktail <= "+capacityForCocktailTo.getNumber()+")";
					}
					else {
						whereClause = whereClause + " and"+
								" tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForCocktail <= "+capacityForCocktailTo.getNumber()+")";
					}
				}
			}



			// capacity for theatre
			if(!capacityForTheatreFrom.getText().equals(""))
			{
				if(!capacityForTheatreTo.getText().equals(""))
				{
					if(whereClause == null) {
						whereClause =
								" where tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForTheatre between "+capacityForTheatreFrom.getNumber()+" and "+capacityForTheatreTo.getNumber()+")";
					}
					else {
						whereClause = whereClause + " and"+
								" tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForTheatre between "+capacityForTheatreFrom.getNumber()+" and "+capacityForTheatreTo.getNumber()+")";
					}
				}
				else
				{
					if(whereClause == null) {
						whereClause =
								" where tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForTheatre >= "+capacityForTheatreFrom.getNumber()+")";
					}
					else {
						whereClause = whereClause + " and"+
								" tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForTheatre >= "+capacityForTheatreFrom.getNumber()+")";
					}
				}
			}
			else
			{
				if(!capacityForTheatreTo.getText().equals(""))
				{
					if(whereClause == null) {
						whereClause =
								" where tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForTheatre <= "+capacityForTheatreTo.getNumber()+")";
					}
					else {
						whereClause = whereClause + " and"+
								" tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForTheatre <= "+capacityForTheatreTo.getNumber()+")";
					}
				}
			}



			// capacity for classroom
			if(!capacityForClassroomFrom.getText().equals(""))
			{
				if(!capacityForClassroomTo.getText().equals(""))
				{
					if(whereClause == null) {
						whereClause =
								" where tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForClassroom between "+capacityForClassroomFrom.getNumber()+" and "+capacityForClassroomTo.getNumber()+")";
					}
					else {
						whereClause = whereClause + " and"+
								" tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForClassroom between "+capacityForClassroomFrom.getNumber()+" and "+capacityForClassroomTo.getNumber()+")";
					}
				}
				else
				{
					if(whereClause == null) {
						whereClause =
								" where tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForClassroom >= "+capacityForClassroomFrom.getNumber()+")";
					}
					else {
						whereClause = whereClause + " and"+
								" tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForClassroom >= "+capacityForClassroomFrom.getNumber()+")";
					}
				}
			}
			else
			{
				if(!capacityForClassroomTo.getText().equals(""))
				{
					if(whereClause == null) {
						whereClause =
								" where tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForClassroom <= "+capacityForClassroomTo.getNumber()+")";
					}
					else {
						whereClause = whereClause + " and"+
								" tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForClassroom <= "+capacityForClassroomTo.getNumber()+")";
					}
				}
			}



			// capacity for boardroom
			if(!capacityForBoardroomFrom.getText().equals(""))
			{
				if(!capacityForBoardroomTo.getText().equals(""))
				{
					if(whereClause == null) {
						whereClause =
								" where tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForBoardroom between "+capacityForBoardroomFrom.getNumber()+" and "+capacityForBoardroomTo.getNumber()+")";
					}
					else {
						whereClause = whereClause + " and"+
								" tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForBoardroom between "+capacityForBoardroomFrom.getNumber()+" and "+capacityForBoardroomTo.getNumber()+")";
					}
				}
				else
				{
					if(whereClause == null) {
						whereClause =
								" where tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForBoardroom >= "+capacityForBoardroomFrom.getNumber()+")";
					}
					else {
						whereClause = whereClause + " and"+
								" tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForBoardroom >= "+capacityForBoardroomFrom.getNumber()+")";
					}
				}
			}
			else
			{
				if(!capacityForBoardroomTo.getText().equals(""))
				{
					if(whereClause == null) {
						whereClause =
								" where tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForBoardroom <= "+capacityForBoardroomTo.getNumber()+")";
					}
					else {
						whereClause = whereClause + " and"+
								" tblVenue.ID in"+
								" (select tblVenueFunctionRoom.VenueID from"+
								" tblVenueFunctionRoom, tblFunctionRoom"+
								" where tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and"+
								" tblFunctionRoom.CapacityForBoardroom <= "+capacityForBoardroomTo.getNumber()+")";
					}
				}
			}



			// include the where clause
			if(whereClause != null)
			{
				// The same where clause goes into both queries, so the count matches the rows the
				// select returns before any blank rows are dropped.
				query = query + whereClause;
				countQuery = countQuery + whereClause;
			}

			// sort by
			if(sortColumn == 0)
				query = query + " order by tblVenueType.Name " + sortDirection;
			if(sortColumn == 1)
				query = query + " order by tblVenue.Name " + sortDirection;
			if(sortColumn == 2)
				query = query + " order by tblVenue.EmailAddress1 " + sortDirection;

			// get the number of records
			try
			{
				// If counting fails, the message is shown and numRecords keeps its previous value
				// while the page still loads.
				getNumRecords();
			}
			catch(Exception ex)                  
			{
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// get the first record set
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			try 
			{
				nextRecordSet();
			} 
			catch (Exception e) 
			{ 
				throw e; 
			}
		} 


		/**
		 * Reads the single count(*) value into numRecords. An empty result leaves numRecords
		 * unchanged.
		 */
		public void getNumRecords() throws Exception
		{
			// execute this query
			try
			{
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}

				// close
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}
		}
		
		
		/**
		 * Loads the next page by re-running the whole query and stepping the cursor past every
		 * record already loaded. It returns without change at the end of the records, or when
		 * Params.navigation.saveModifications returns false.
		 */
		public void nextRecordSet() throws Exception
		{
			if(endOfRecords) {
				return;
			}

			// save any modified rows
			if(!Params.navigation.saveModifications()) {
				return;
			}

			// compute this record set
			rows = new Vector();
			// Both page vectors are replaced before loading, so the page holds only the rows read
			// below.
			keys = new Vector();

			// execute this query
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}

			// get the first row of this record set
			if(lastRecordSetRow > 0)
			{
				// For example, after the first page lastRecordSetRow is 50, so the loop calls next
				// 50 times and ends with firstRecordSetRow at 51. The cursor is left on record 50,
				// so loadRecordSet starts reading at record 51.
				firstRecordSetRow = 1;

				while(firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			// load the record set
			try
			{
				loadRecordSet();
			}
			catch(Exception e) 
			{ 
				throw e; 
			}

			// close
			resultSet.close();
		}


		/**
		 * Moves back one page, again by re-running the query and skipping from the start. The
		 * number of records skipped is lastRecordSetRow, minus the rows on the current page, minus
		 * one page size.
		 */
		public void previousRecordSet() throws Exception
		{
			if(firstRecordSetRow == 1) {
				return;
			}

			// save any modified rows
			if(!Params.navigation.saveModifications()) {
				return;
			}

			// compute this record set
			rows = new Vector();
			keys = new Vector();

			// execute this query
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}

			// get the first row of this record set
			if(firstRecordSetRow > 1)
			{
				// Going back means a later page exists, so the end flag is cleared.
				endOfRecords = false;
				firstRecordSetRow = 1;

				// number of rows to first row of record set
				while(firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)))
				{
					// For example, when records 101 to 120 are shown (20 rows), 120 − (20 + 50) =
					// 50 records are skipped, so firstRecordSetRow ends at 51 and records 51 to
					// 100 load next. From records 51 to 100 the skip is 100 − 100 = 0, which
					// returns to the first page.
					resultSet.next();
					firstRecordSetRow++;
				}

				// rows before this record set
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}

			// load the record set
			try
			{
				loadRecordSet();
			}
			catch(Exception e) 
			{ 
				throw e; 
			}

			// close
			resultSet.close();
		}


		/**
		 * Reads up to numRecordSetRows rows from the current cursor position into rows and keys,
		 * advancing lastRecordSetRow and numCurrentSetRows for each row kept. It then notifies the
		 * table and updates the navigation label. The contacts for each venue are fetched with a
		 * second query per row.
		 */
		private void loadRecordSet() throws Exception
		{
			LightDateField dateAdded = new LightDateField();
			dateAdded.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			// Reset here so it counts only this page's rows; previousRecordSet relies on it to
			// know how far to step back.
			numCurrentSetRows = 0;

			while(numCurrentSetRows < numRecordSetRows) 
			{
				// Running out of rows marks the end, even when fewer than a full page were read.
				if(resultSet.next() == false) {
					endOfRecords = true;
					break;
				}

				long ID = resultSet.getLong(1);
				int venueTypeID = resultSet.getInt(2);
				String venueType = resultSet.getString(3);
				String venueName = resultSet.getString(4);
				String line1 = resultSet.getString(5);
				String line2 = resultSet.getString(6);
				String line3 = resultSet.getString(7);
				String town = resultSet.getString(8);
				String county = resultSet.getString(9);
				String postcode = resultSet.getString(10);
				String country = resultSet.getString(11);
				String emailAddress = resultSet.getString(12);
				String phoneNumber = resultSet.getString(13);
				String faxNumber = resultSet.getString(14);

				if(venueName != null)
					venueName = venueName.trim();
				// A null type becomes an empty string, so neither the blank-row test nor the cell
				// holds null.
				if(venueType != null) {
					venueType = venueType.trim();
				}
				else {
					venueType = "";
				}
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
				if(faxNumber != null)
					faxNumber = faxNumber.trim();

				// Unlike in getSelectedVenues, the address parts are only trimmed before
				// formatAddress.
				String venueAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);

				// contact details
				String contactDets = "";
				// Same one-item-per-line rule as in venueAdded: the Email, Phone and Fax lines
				// each start on a new line only after a previous item.
				if(emailAddress != null && !emailAddress.equals(""))
				{
					if(!contactDets.equals("")) 
						contactDets = contactDets +"\n";

					contactDets = contactDets +"Email:   "+ emailAddress;
				}

				if(phoneNumber != null && !phoneNumber.equals(""))
				{
					if(!contactDets.equals("")) 
						contactDets = contactDets +"\n";

					contactDets = contactDets +"Phone: "+ phoneNumber;
				}

				if(faxNumber != null && !faxNumber.equals(""))
				{
					if(!contactDets.equals("")) 
						contactDets = contactDets +"\n";

					contactDets = contactDets +"Fax:     "+ faxNumber;
				}

				// get contacts
				String contacts = "";
				String query = " select tblContact.Salutation,"+ 
								"\t     tblContact.Forenames,"+ 
								"\t     tblContact.Surname,"+ 
								"\t     tblContact.JobTitle"+
								
								" from"+ 
								"   tblVenueContact,"+ 
								"\t     tblContact"+ 
								" where "+ 
								" tblVenueContact.ContactID = tblContact.ID and"+ 
								"    tblVenueContact.VenueID = "+ ID +" and"+
								"    tblVenueContact.Active = 'T'";

				// The contacts query uses Params.db_statement2, because re-executing db_statement
				// would close resultSet, which is still being walked.
				ResultSet resultSet2 = Params.db_statement2.executeQuery(query);

				while (resultSet2.next()) 
				{ 
					String salutation = resultSet2.getString(1);
					String forenames = resultSet2.getString(2);
					String surname = resultSet2.getString(3);
					String jobTitle = resultSet2.getString(4);

					if(salutation != null)
						salutation = salutation.trim();
					if(forenames != null)
						forenames = forenames.trim();
					if(surname != null)
						surname = surname.trim();
					if(jobTitle != null)
						jobTitle = jobTitle.trim();

					String contactName = Params.formatName(salutation, forenames, surname);
					
					if(!contacts.equals("")) 
						contacts = contacts +"\n";
					contacts = contacts + contactName;

					if(jobTitle != null && !jobTitle.equals("")) 
						contacts = contacts +", "+ jobTitle;
				} 
	
				// close
				resultSet2.close(); 


				// don't include venues with no values in the fields
				if(venueType.trim().equals("") && (venueName == null || venueName.trim().equals("")) && venueAddress.trim().equals("") && contactDets.trim().equals("") && contacts.trim().equals("")) 
				{
					// A venue whose display fields are all blank is dropped and the total is
					// reduced by one, so the "[of N]" count and the end test ignore it. It also
					// does not count toward the page size.
					numRecords--;
					continue;
				}
				else
				{
					Vector newRow = new Vector();
					newRow.addElement(venueType);
					newRow.addElement(venueName +"\n"+ venueAddress);
					newRow.addElement(contactDets);
					newRow.addElement(contacts);
					rows.addElement(newRow);

					Vector newKey = new Vector();
					newKey.addElement(new Long(ID));
					keys.addElement(newKey);

					numCurrentSetRows++;
					// lastRecordSetRow counts only kept records. When it reaches numRecords, every
					// record has been read, so an exactly full final page is already marked as the
					// end and forward is disabled without an extra empty load; for example, with
					// 100 records the second page ends at 100.
					lastRecordSetRow++;

					if(lastRecordSetRow == numRecords) {
						endOfRecords = true;
					}
				}
			}

			try
			{
				// A null event makes JTable treat the whole model as changed, which rebuilds its
				// columns and clears the selection. Any exception from listeners is ignored.
				fireTableChanged(null);  // notify everyone that we have a new table.
			}
			catch (Exception tce) 
			{ 
			}

			// getNumRecordSetRows returns numRecords, so the label reads, for example, "Records 51
			// to 100 [of 130]".
			Venues.this.navigateLabel.setText("Records "+ getFirstRecordSetRow() +" to "+ getLastRecordSetRow() +" [of "+ getNumRecordSetRows() +"]");
		}


		/**
		 * Empties both vectors and fires a whole-table change, leaving the paging counters as they
		 * are.
		 */
		public void clear()
		{
			rows = new Vector();
			keys = new Vector();

			try
			{
				fireTableChanged(null);  // notify everyone that we have a new table.
			}
			catch (Exception tce) 
			{ 
			}
		}


		/**
		 * Inserts a blank row and a null key at rowId, which may equal the row count to append at
		 * the end; venueAdded fills them in afterwards. The whole-table event rebuilds the
		 * columns, so callers reapply the column setup.
		 */
		public void addRow(int rowId)
		{
			Vector newRow = new Vector();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			Vector newKey = new Vector();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			try
			{
				fireTableChanged(null);  // notify everyone that we have a new table.
			}
			catch (Exception tce) 
			{ 
			}
		}


		/**
		 * Deletes the venue from the database only when the row has a key that still exists in
		 * tblVenue, and adjusts the page counters when it does. The table row is removed either
		 * way, so a row with a null key simply disappears. fireTableRowsDeleted is a row event, so
		 * the columns are kept.
		 */
		public void deleteRow(int rowId) throws Exception 
		{ 
			// delete db row
			try 
			{ 
				if(checkDBRow(rowId)) 
				{
					long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
					try 
					{ 
						Venue.deleteVenue(ID);
						lastRecordSetRow--;
						numCurrentSetRows--;
					} 
					catch (Exception ex) 
					{ 
						throw ex; 
					} 
				}
			} 
			catch (Exception e) 
			{ 
				throw e; 
			} 

			// delete table row
			rows.removeElementAt(rowId); 
			keys.removeElementAt(rowId); 
			fireTableRowsDeleted(rowId, rowId); 
		} 
 

		/**
		 * Checks with "select 0 ... where ID = n" whether a keyed row's venue still exists. A null
		 * key or no matching row returns false.
		 */
		private boolean checkDBRow(int rowId) throws Exception
		{ 
			boolean DBrecord = false; 

			// check the DB for this row 
			if(getKeyValueAt(rowId, 0) != null) 
			{ 
				long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
				try 
				{ 
					String query = " select 0"+
									" from"+
									"   tblVenue"+
									" where "+
									" ID = "+ ID;

					// find row in db 
					resultSet = Params.db_statement.executeQuery(query); 
					if (resultSet.next()) 
						 DBrecord = true; 

					// close 
					resultSet.close(); 
				} 
				catch (SQLException ex) 
				{ 
					throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode()); 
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
		 * Returns the total count numRecords, not the page size.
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
			if (columnNames[column] != null) {
				return columnNames[column];
			} 
			else {
				return "";
			}
		} 


		/**
		 * All four columns hold strings; any other index reports Object.
		 */
		public Class getColumnClass(int column) 
		{ 
			if (column == 0) return String.class; 	// Type
			if (column == 1) return String.class;	// Name & Address
			if (column == 2) return String.class;	// Contact Details
			if (column == 3) return String.class;	// Contacts
			return Object.class;
		} 


		/**
		 * Returning true lets JTable start the multi-line editors on columns 1 to 3, and
		 * setValueAt then changes only the in-memory row.
		 */
		public boolean isCellEditable(int row, int column) 
		{ 
			// all columns except the type column are editable
			if(column == 1 || column == 2 || column == 3) {
				return true;
			}
			else {
				return false;
			}
		} 


		/**
		 * Each key vector holds one element, and every call shown passes column 0.
		 */
		public Object getKeyValueAt(int aRow, int aColumn) 
		{ 
			Vector key = (Vector) keys.elementAt(aRow); 
			return key.elementAt(aColumn); 
		} 


		public Object getValueAt(int aRow, int aColumn) 
		{ 
			Vector row = (Vector)rows.elementAt(aRow); 
			return row.elementAt(aColumn); 
		} 


		/**
		 * Unlike setValueAt, it fires no event, because keys are not displayed.
		 */
		public void setKeyValueAt(Object value, int row, int column) 
		{ 
			Vector keyRow = (Vector)keys.elementAt(row); 
	        keyRow.setElementAt(value, column); 
		} 


		/**
		 * Replaces one cell and fires a single-cell update, which repaints the cell without
		 * rebuilding the columns.
		 */
		public void setValueAt(Object value, int row, int column) 
		{ 
			Vector dataRow = (Vector)rows.elementAt(row); 
	        dataRow.setElementAt(value, column); 
			fireTableCellUpdated(row, column); 
		} 
	}

}
