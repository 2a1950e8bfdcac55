/*
 * Presents a searchable, paged grid of events. Filter widgets feed two SQL builders: the nested
 * table model's executeQuery, which loads matches fifty at a time into six display columns, and
 * getSelectedContacts, which rebuilds the same filter over every match for the Email, Letter and
 * Labels buttons. init loads the manager and status lookup lists, clears the filters and runs
 * find; those lists must be loaded before clearFilter or either builder runs. Header clicks set
 * the sort and rerun find, while paging buttons, double-click and Enter move through rows or open
 * an event. The showEvent and addEvent flags record a trip to the detail or add screen.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.DateField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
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
 * Plays one screen of the application through ApplicationScreenInterface; the public methods below
 * the divider are the entry points the rest of the application calls, and the filter widgets
 * themselves serve as the state both query builders read.
 */
class Events extends JPanel implements ApplicationScreenInterface
{

	/*
	**	Class attributes
	*/

	private	EventsModel	eventsModel = new EventsModel();
	/**
	 * Shows eventsModel. Each model reload fires a change event with a null argument, which JTable
	 * treats as a full structure change: it rebuilds the columns from the model and clears the
	 * selection, so after every reload the code reapplies setColumnSizes and setColumnCells and
	 * selects a row again.
	 */
	private	JTable		eventsTable = new JTable(eventsModel);
	private	JScrollPane	eventsTablePane = new JScrollPane(eventsTable);
	/**
	 * Created in setupNavigationPanel rather than here, so they are null until the constructor
	 * reaches that call; clear, find and the header click handler use them and so depend on
	 * construction having finished.
	 */
	private	JButton		navigateBack;
	private	JButton		navigateForward;
	/**
	 * Filled by loadRecordSet after each page load with the current range and the total count, for
	 * example "Records 51 to 100 [of 120]".
	 */
	private	JLabel		navigateLabel = new JLabel();

	/**
	 * Model index of the last header clicked. Both query builders turn 0, 1, 2, 3 and 5 into an
	 * ORDER BY on reference number, manager name, event date, venue name and status name; column
	 * 4, the clients, has no matching clause, so choosing it leaves the order to the database.
	 */
	private	int		sortColumn = 0;
	/**
	 * Appended verbatim after the ORDER BY column; the header handler only ever sets "asc" or
	 * "desc".
	 */
	private	String		sortDirection = "asc";

	/**
	 * Set by the selection listener to the lowest selected index, which is -1 while nothing is
	 * selected, for example right after a reload clears the selection.
	 */
	private	int		selectedRow = 0;
	/**
	 * The value selectedRow held before the latest selection change; the Enter handlers use it to
	 * open the row the user was on.
	 */
	private	int		previousSelectedRow = 0;
	/**
	 * Row to refresh and reselect when returning from the detail screen, recorded by eventDetail
	 * and add.
	 */
	private int		eventDetailRow = 0;
	/**
	 * Set once eventDetail or add hands control to another screen and cleared by menuInit and
	 * clear; addEvent is also cleared by init and eventsAdded. Together they tell init whether to
	 * rebuild the whole screen or only patch rows.
	 */
	private	boolean		showEvent = false;
	private	boolean		addEvent = false;

	private	TextField	referenceNumber = new TextField(5);
	private	JComboBox<String>	eventManager = new JComboBox<String>();
	private	TextField	clientName = new TextField(15);
	/**
	 * Zero means no client filter. A positive value makes both builders keep only events that have
	 * a tblEventClient row for that client; showContact sets it together with clientName and
	 * clearFilter resets both.
	 */
	private long		clientID = 0;
	private JButton		getClient = new JButton("Client");
	private	DateField	eventDateFrom = new DateField(8);
	private	DateField	eventDateTo = new DateField(8);
	private	TextField	venueName = new TextField(15);
	/**
	 * Venue filter on the same terms: zero means any venue, otherwise tblEvent.VenueID must match.
	 * Set with venueName by showVenue and reset by clearFilter.
	 */
	private long		venueID = 0;
	private JButton		getVenue = new JButton("Venue");
	private	DateField	dateOfEnquiryFrom = new DateField(8);
	private	DateField	dateOfEnquiryTo = new DateField(8);
	private	JComboBox<String>	eventStatus = new JComboBox<String>();
	private	JCheckBox	overdueFollowUp = new JCheckBox(" Over due follow up",false);

	/**
	 * Parallel to each other and to the eventManager combo items: position i holds the ID and name
	 * of combo item i. Position 0 is the blank entry with ID 0 that stands for any manager, which
	 * is why the filters test getSelectedIndex() > 0.
	 */
	private	Vector<Integer>	eventManagerIDs = new Vector<Integer>();
	private	Vector<String>	eventManagerNames = new Vector<String>();

	/**
	 * Same layout for the status combo, filled by getEventStatus.
	 */
	private	Vector<Integer>	eventStatusIDs = new Vector<Integer>();
	private	Vector<String>	eventStatusNames = new Vector<String>();

	private	JButton		emailContact = new JButton("Email");
	private	JButton		contactLetter = new JButton("Letter");
	private	JButton		addressLabel = new JButton("Labels");

	/**
	 * Hold the picker dialogs opened by the Client and Venue buttons; showContact and showVenue
	 * are the public methods that apply a chosen client or venue to the filter.
	 */
	private ChooseContact	chooseContact;
	private ChooseVenue	chooseVenue;

/**
*	Class constructor
*/

	Events()
	{
	// Builds the four filter rows first, each wiring its own listeners, then the grid and the
	// navigation bar. The header handler from resultsTable calls find, which uses the navigation
	// buttons, but only on a click, by which time setupNavigationPanel has created them.
	JPanel		filterPanel1 = setupFilterPanel1();
	JPanel		filterPanel2 = setupFilterPanel2();
	JPanel		filterPanel3 = setupFilterPanel3();
	JPanel		filterPanel4 = setupFilterPanel4();
	Box		filterBox = Box.createVerticalBox();
	JPanel		navigationPanel;

		filterBox.add(filterPanel1);
		filterBox.add(Box.createVerticalStrut(3));
		filterBox.add(filterPanel2);
		filterBox.add(Box.createVerticalStrut(3));
		filterBox.add(filterPanel3);
		// The larger gap sets the row of action buttons apart from the three filter rows.
		filterBox.add(Box.createVerticalStrut(10));
		filterBox.add(filterPanel4);

		resultsTable();
		navigationPanel = setupNavigationPanel();

		// BorderLayout gives the table all the height left over after the filters on top and the
		// navigation bar below.
		setLayout(new BorderLayout(0,10));
		add(filterBox,BorderLayout.NORTH);
		add(eventsTablePane,BorderLayout.CENTER);
		add(navigationPanel,BorderLayout.SOUTH);

		setBorder(new EmptyBorder(10,5,5,5));
	}

/**
*	Set up the first filter panel
*/

	private JPanel setupFilterPanel1()
	{
	JPanel	filterPanel;

		// Not editable, so the selection is always one of the names getEventManagers loaded, which
		// getEventManagerID must find to produce an ID.
		eventManager.setEditable(false);
		eventManager.setBackground(Color.white);
		eventManager.setFont(eventManager.getFont().deriveFont(Font.PLAIN));
		eventManager.setPreferredSize(new Dimension(160,21));

		// Read-only so the shown name cannot drift from clientID; only showContact and clearFilter
		// change it.
		clientName.setEditable(false);
		getClient.setPreferredSize(new Dimension(80,22));
		getClient.setToolTipText("Select a client");
		getClient.addActionListener(new ActionListener()
					    {
						public void actionPerformed(ActionEvent e) { chooseAClient(); }
					    });

		filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));

		filterPanel.add(new JLabel("Reference number:   "));
		filterPanel.add(referenceNumber);
		filterPanel.add(new JLabel("  Event manager:"));
		filterPanel.add(eventManager);
		filterPanel.add(new JLabel("  Client:"));
		filterPanel.add(clientName);
		filterPanel.add(getClient);

		return(filterPanel);
	}

/**
*	Set up the second filter panel
*/

	private JPanel setupFilterPanel2()
	{
	JPanel	filterPanel;

		// Read-only for the same reason as clientName: only showVenue and clearFilter set it,
		// keeping it matched to venueID.
		venueName.setEditable(false);
		getVenue.setPreferredSize(new Dimension(80,22));
		getVenue.setToolTipText("Select a venue");
		getVenue.addActionListener(new ActionListener()
					    {
						public void actionPerformed(ActionEvent e) { chooseAVenue(); }
					    });

		filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));

		filterPanel.add(new JLabel("Date of event from:    "));
		filterPanel.add(eventDateFrom);
		filterPanel.add(new JLabel("  to:"));
		filterPanel.add(eventDateTo);
		filterPanel.add(new JLabel("  Venue:"));
		filterPanel.add(venueName);
		filterPanel.add(getVenue);

		return(filterPanel);
	}

/**
*	Set up the third filter panel
*/

	private JPanel setupFilterPanel3()
	{
	JPanel	filterPanel;

		// Not editable so getEventStatusID can map the chosen name back to an ID.
		eventStatus.setEditable(false);
		eventStatus.setBackground(Color.white);
		eventStatus.setFont(eventStatus.getFont().deriveFont(Font.PLAIN));
		eventStatus.setPreferredSize(new Dimension(164,21));

		filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));

		filterPanel.add(new JLabel("Date of enquiry from: "));
		filterPanel.add(dateOfEnquiryFrom);
		filterPanel.add(new JLabel("  to:"));
		filterPanel.add(dateOfEnquiryTo);
		filterPanel.add(new JLabel("  Status:"));
		filterPanel.add(eventStatus);
		filterPanel.add(new JLabel("  "));
		filterPanel.add(overdueFollowUp);

		return(filterPanel);
	}

/**
*	Set up the fourth filter panel
*/

	private JPanel setupFilterPanel4()
	{
	JPanel	filterPanel;

		// Each action button's handler runs its work inside a try and shows any exception message
		// in an error dialog over Params.frame, so a database failure while gathering contacts
		// ends there instead of leaving the event handler. The mnemonics give Alt key shortcuts.
		emailContact.setPreferredSize(new Dimension(70,21));
		emailContact.setMnemonic('M');
		emailContact.setToolTipText("Email the clients/contacts");
		emailContact.addActionListener(new ActionListener()
					       {
						  public void actionPerformed(ActionEvent e)
						  {
						  try { emailContact(); } catch (Exception ex) { JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE); }
						  }
					       });

		contactLetter.setPreferredSize(new Dimension(70,21));
		contactLetter.setMnemonic('T');
		contactLetter.setToolTipText("Write a letter to the clients/contacts");
		contactLetter.addActionListener(new ActionListener()
					       {
						  public void actionPerformed(ActionEvent e)
						  {
						  try { contactLetter(); } catch (Exception ex) { JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE); }
						  }
					       });

		addressLabel.setPreferredSize(new Dimension(80,22));
		addressLabel.setMnemonic('L');
		addressLabel.setToolTipText("Print address labels for all selected clients/contacts");
		addressLabel.addActionListener(new ActionListener()
					       {
						  public void actionPerformed(ActionEvent ae)
						  {
						  try { addressLabels(); } catch (Exception ex) { JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE); }
						  }
					       });

		filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));

		filterPanel.add(emailContact);
		filterPanel.add(contactLetter);
		filterPanel.add(addressLabel);

		return(filterPanel);
	}

/**
*	Set up the query results table
*/

	private void resultsTable()
	{
	JTableHeader th;

		eventsTable.setPreferredScrollableViewportSize(new Dimension(800,305));

		eventsTablePane.setPreferredSize(new Dimension(810,360));

		// Applied once here for the initial empty model; every later reload repeats these two
		// calls because the rebuilt columns lose the settings.
		setColumnSizes();
		setColumnCells();

		eventsTable.setShowHorizontalLines(false);
		// Four times the default height leaves room for the several lines the venue and client
		// cells render.
		eventsTable.setRowHeight(eventsTable.getRowHeight() * 4);

		th = eventsTable.getTableHeader();
		// Sorts on a single header click. The view index under the pointer is converted to a model
		// index, so dragging columns around does not change which field is sorted. Clicking the
		// current sort column flips the direction; any other column starts ascending. For example,
		// clicking Event Date twice gives sortColumn 2 with "desc". find then reruns the query
		// from the first page.
		th.addMouseListener(new MouseAdapter()
				    {
					public void mouseClicked(MouseEvent e)
					{
					TableColumnModel columnModel = eventsTable.getColumnModel();
					int viewColumn = columnModel.getColumnIndexAtX(e.getX());
					int column = eventsTable.convertColumnIndexToModel(viewColumn);

						// getColumnIndexAtX returns -1 when the click lands past the last column,
						// and that case is ignored.
						if (e.getClickCount() == 1 && column != -1)
						{
						if (column == sortColumn)
						{
							if (sortDirection.equals("asc")) sortDirection = "desc"; else sortDirection = "asc";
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

		eventsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Kept before overwriting so the Enter handlers can still reach the row that was
				// selected before the latest move.
				previousSelectedRow = selectedRow;
				selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
			}
		});

		// A double-click opens the event in the row the selection listener last recorded.
		eventsTable.addMouseListener(new MouseAdapter()
		{
		    public void mouseClicked(MouseEvent e)
		    {
			if (e.getClickCount() == 2)
			{
			try { eventDetail(selectedRow); } catch (Exception ex) { JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE); }
			}
		    }
		});

		eventsTable.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				// Uses previousSelectedRow because the table's own Enter binding moves the
				// selection down on key press, before keyTyped fires; the row the user pressed
				// Enter on is then the previous one.
				if (ke.getKeyChar() == '\n')
				{
				try { eventDetail(previousSelectedRow); } catch (Exception ex) { JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE); }
				}
			}
		});
	}

/**
*	Setup the navigation panel
*/

	private JPanel setupNavigationPanel()
	{
	JPanel	navPanel;
	JPanel	navButtonPanel;
	JPanel	navLabelPanel;

		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);

		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");

		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));

		// Disabled until a search has rows; find and the handlers below enable them from the
		// model's paging state.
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
					        	// Shows a wait cursor on the button itself while previousRecordSet
					        	// reruns the query and reloads the page.
					        	navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							eventsModel.previousRecordSet();
				        		navigateBack.setCursor(Cursor.getDefaultCursor());
							// The reload replaced the table's columns and cleared its selection,
							// so the column settings are reapplied and the first row of the new
							// page is selected.
							setColumnSizes();
							setColumnCells();
							eventsTable.addRowSelectionInterval(0,0);
							eventsTable.requestFocus();

							// Back stays enabled only while the page starts after record 1;
							// Forward follows the model's end flag. For example, on records 51 to
							// 100 of 120 both are enabled, and on records 101 to 120 only Back is.
							if (eventsModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false); else navigateBack.setEnabled(true);
							if (eventsModel.getEndOfRecords()) navigateForward.setEnabled(false); else navigateForward.setEnabled(true);
						}
						catch (Exception e)
						{
							JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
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
							// Mirrors the Back handler, loading the following page instead.
							eventsModel.nextRecordSet();
				        		navigateForward.setCursor(Cursor.getDefaultCursor());
							setColumnSizes();
							setColumnCells();
							eventsTable.addRowSelectionInterval(0,0);
							eventsTable.requestFocus();

							if (eventsModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false); else navigateBack.setEnabled(true);
							if (eventsModel.getEndOfRecords()) navigateForward.setEnabled(false); else navigateForward.setEnabled(true);
						}
						catch (Exception e)
						{
							JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
						}
						}
					       });

		navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		navLabelPanel.add(navigateLabel);

		navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		navPanel = new JPanel();
		// Two equal-width columns: the record range label on the left, the paging buttons
		// right-aligned on the right.
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return(navPanel);
	}

/**
*	Set the event grid column sizes
*/

	private void setColumnSizes()
	{
	TableColumn		column = null;

		// Indices here are view positions; right after a reload the rebuilt columns follow model
		// order, so positions 0 to 5 are reference number, manager, date, venue, clients and
		// status.
		column = eventsTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(70);
		column = eventsTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(110);
		column = eventsTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(100);
		column = eventsTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(250);
		column = eventsTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(250);
		column = eventsTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(150);
	}

/**
*	Set the event grid column cell renderers and editors
*/

	private void setColumnCells()
	{
	// The header's default renderer is one instance shared by every header cell, so this tooltip
	// and centring apply to all six headers.
	TableCellRenderer	headerRenderer = eventsTable.getTableHeader().getDefaultRenderer();

		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Events");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

	MyDefaultCellRenderer	renderer = new MyDefaultCellRenderer();
	MultiLineCellRenderer	multiLineRenderer = new MultiLineCellRenderer();
	MultiLineCellEditor	editor = null;

		/*
		**	Column 0 - Reference number
		*/

		renderer = new MyDefaultCellRenderer();
		// Each column gets a fresh renderer instance; sharing one would make the last tooltip and
		// alignment set apply to every column using it.
		renderer.setToolTipText("Event reference number");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		eventsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		/*
		**	Column 1 - Event manager
		*/

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Event manager");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		eventsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		/*
		**	Column 2 - Date of event
		*/

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Date of the event");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		eventsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

		/*
		**	Column 3 - Venue
		*/

		multiLineRenderer = new MultiLineCellRenderer(false);
		// Venue cells hold the venue name and address joined by newlines, so they use the
		// multi-line renderer.
		multiLineRenderer.setToolTipText("Venue address");
		eventsTable.getColumnModel().getColumn(3).setCellRenderer(multiLineRenderer);

		// isCellEditable allows editing only in columns 3 and 4, where clicks and key presses can
		// go to this editor's component instead of the table. It therefore repeats the table's
		// double-click and Enter handlers, so the event detail opens from these columns too.
		editor = new MultiLineCellEditor(Params.frame,"Venue Address",false,false);
		editor.setFont(editor.getFont().deriveFont(11f));
		editor.addMouseListener(new MouseAdapter()
		{
		    public void mouseClicked(MouseEvent e)
		    {
			if (e.getClickCount() == 2)
			{
			try { eventDetail(selectedRow); } catch (Exception ex) { JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE); }
			}
		    }
		});
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				if (ke.getKeyChar() == '\n')
				{
				try { eventDetail(previousSelectedRow); } catch (Exception ex) { JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE); }
				}
			}
		});
		eventsTable.getColumnModel().getColumn(3).setCellEditor(editor);

		/*
		**	Column 4 - Client(s)
		*/

		multiLineRenderer = new MultiLineCellRenderer(false);
		// Client cells hold each client's name and address, with blank lines between clients, as
		// built by loadRecordSet or refreshRow.
		multiLineRenderer.setToolTipText("Client(s)");
		eventsTable.getColumnModel().getColumn(4).setCellRenderer(multiLineRenderer);

		// Same editor arrangement as the venue column, with its own title.
		editor = new MultiLineCellEditor(Params.frame,"Client",false,false);
		editor.setFont(editor.getFont().deriveFont(11f));
		editor.addMouseListener(new MouseAdapter()
		{
		    public void mouseClicked(MouseEvent e)
		    {
			if (e.getClickCount() == 2)
			{
			try { eventDetail(selectedRow); } catch (Exception ex) { JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE); }
			}
		    }
		});
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				if (ke.getKeyChar() == '\n')
				{
				try { eventDetail(previousSelectedRow); } catch (Exception ex) { JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE); }
				}
			}
		});
		eventsTable.getColumnModel().getColumn(4).setCellEditor(editor);

		/*
		**	Column 5 - Status
		*/

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Event status");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		eventsTable.getColumnModel().getColumn(5).setCellRenderer(renderer);
	}

/**
*	Scroll the grid to make the specified row visible
*
*	@param	row		The row number
*/

	private void scrollRowToVisible(int row)
	{
	// Moves the viewport so the top-left corner of the row's first cell sits at the top of the
	// visible area, then repaints the frame.
	JViewport	viewport = eventsTablePane.getViewport();
	Rectangle	rect = eventsTable.getCellRect(row, 0, true);

		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

/**
*	Get the event manager name given the ID
*
*	@param	eventManagerID	The event manager ID
*/

	private String getEventManagerName(Integer eventManagerID)
	{
	String	eventManagerName = null;
	int	i;

		// indexOf compares Integer values with equals. The ID must be one getEventManagers loaded:
		// an ID not present gives -1 and elementAt throws.
		i = eventManagerIDs.indexOf(eventManagerID);
		eventManagerName = eventManagerNames.elementAt(i);

		return(eventManagerName);
	}

/**
*	Get the event manager ID for the given name
*/

	private int getEventManagerID(String eventManagerName)
	{
	Integer	eventManagerID = null;
	int	i;

		// The name must be in the list: when indexOf returns -1 the Integer stays null and
		// unboxing it to the int return type throws NullPointerException. The callers only pass
		// the combo's selected item at an index above 0, which came from the same load.
		i = eventManagerNames.indexOf(eventManagerName);
		if (i >= 0)	eventManagerID = eventManagerIDs.elementAt(i);

		return(eventManagerID);
	}

/**
*	Build the event managers
*/

	private void getEventManagers() throws Exception
	{
	int		eventManagerID;
	String		eventManagerName;
	String		query;
	ResultSet	resultSet;

		// Empties the combo and both vectors together so their positions stay aligned before
		// refilling.
		eventManager.removeAllItems();
		eventManagerIDs.removeAllElements();
		eventManagerNames.removeAllElements();

		// The blank first entry with ID 0 lets index 0 mean any manager.
		eventManager.addItem("");
		eventManagerIDs.addElement(new Integer(0));
		eventManagerNames.addElement("");

		query =	" select ID," +
			"\t Name from" +
			"\t tblEventManager order by Name";

		try
		{
			resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				eventManagerID = resultSet.getInt(1);
				eventManagerName = resultSet.getString(2);
				// Names are trimmed before going into both the combo and the name vector, so
				// lookups by the combo's item match exactly.
				if (eventManagerName != null) eventManagerName = eventManagerName.trim();

				eventManager.addItem(eventManagerName);
				eventManagerIDs.addElement(new Integer(eventManagerID));
				eventManagerNames.addElement(eventManagerName);
			}

			resultSet.close();
		}
		catch (SQLException ex)
		{
			// SQL failures are rethrown as a plain Exception whose message carries the SQL state
			// and vendor error code; init shows that message in a dialog.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
		}

		// Keeps the height at 21 pixels while letting the width follow the newly loaded items.
		eventManager.setPreferredSize(new Dimension((int)eventManager.getPreferredSize().getWidth(),21));
	}

/**
*	Get the event status name given the ID
*
*	@param	eventStatusID	The event status ID
*/

	private String getEventStatusName(Integer eventStatusID)
	{
	String	eventStatusName = null;
	int	i;

		// Same contract as getEventManagerName, against the status vectors.
		i = eventStatusIDs.indexOf(eventStatusID);
		eventStatusName = eventStatusNames.elementAt(i);

		return(eventStatusName);
	}

/**
*	Get the event status ID for the given name
*/

	private int getEventStatusID(String eventStatusName)
	{
	Integer	eventStatusID = null;
	int	i;

		// Same contract as getEventManagerID: the name must have come from the status combo.
		i = eventStatusNames.indexOf(eventStatusName);
		if (i >= 0)	eventStatusID = eventStatusIDs.elementAt(i);

		return(eventStatusID);
	}

/**
*	Build the event status
*/

	private void getEventStatus() throws Exception
	{
	int		eventStatusID;
	String		eventStatusName;
	String		query;
	ResultSet	resultSet;

		// Mirrors getEventManagers for tblEventStatus, with the blank entry at index 0 meaning any
		// status.
		eventStatus.removeAllItems();
		eventStatusIDs.removeAllElements();
		eventStatusNames.removeAllElements();

		eventStatus.addItem("");
		eventStatusIDs.addElement(new Integer(0));
		eventStatusNames.addElement("");

		query =	" select ID," +
			"\t Name from" +
			"\t tblEventStatus order by Name";

		try
		{
			resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				eventStatusID = resultSet.getInt(1);
				eventStatusName = resultSet.getString(2);
				if (eventStatusName != null) eventStatusName = eventStatusName.trim();

				eventStatus.addItem(eventStatusName);
				eventStatusIDs.addElement(new Integer(eventStatusID));
				eventStatusNames.addElement(eventStatusName);
			}

			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
		}

		eventStatus.setPreferredSize(new Dimension((int)eventStatus.getPreferredSize().getWidth(),21));
	}

/**
*	Choose a client
*/

	private void chooseAClient()
	{
		// Opens the contact picker with this screen as its owner and keeps a reference to it.
		chooseContact = new ChooseContact((byte)1,this);
	}

/**
*	Choose a venue
*/

	private void chooseAVenue()
	{
		// Opens the venue picker the same way.
		chooseVenue = new ChooseVenue(this);
	}

/**
*	Event detail
*
*	@param	rowID	The selected row
*/

	private void eventDetail(int rowID) throws Exception
	{
	long	eventID;

		// An empty selection reports -1, which is treated as the first row; that row must still
		// exist, so an empty model makes getKeyValueAt throw.
		if (rowID < 0) rowID = 0;

		// Column 0 of the key vector holds the event ID as a Long.
		eventID = ((Long)eventsModel.getKeyValueAt(rowID,0)).longValue();

		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			Params.navigation.showEvent(eventID);
		}
		catch (Exception e)
		{
			// Restores the cursor before rethrowing so a failure does not leave the frame showing
			// the wait cursor.
			Params.frame.setCursor(Cursor.getDefaultCursor());
			throw e;
		}
		// The row and showEvent are recorded only after the detail screen opens, so a failed open
		// leaves the earlier return state as it was.
		eventDetailRow = rowID;
		showEvent = true;
		Params.frame.setCursor(Cursor.getDefaultCursor());
	}

/**
*	Get contact details
*/

	private Vector<SelectedContact> getSelectedContacts() throws Exception
	{
	// Gathers the clients of every event matching the current filter, not only the page on screen.
	// It rebuilds the filter clauses the way executeQuery does, so the two must be changed
	// together.
	Vector<SelectedContact>	selectedContacts = new Vector<SelectedContact>();
	long		eventID,contactID;
	String		contactName = "";
	String		contactAddress = "";
	String		contactEmailAddress = "";
	String		query;
	String		query2;
	ResultSet	resultSet;
	ResultSet	resultSet2;
	String		whereClause = null;
	String		salutation,forenames,surname,companyOrganisationName;
	String		contactLine1,contactLine2,contactLine3;
	String		contactTown,contactCounty,contactPostcode,contactCountry;
	LightDateField	today = new LightDateField();

		today.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		today.setDate(Params.getCurrentDate());

		// Selects only the event ID but keeps the grid's joins, because the ORDER BY below can
		// name the manager, venue or status table and so gives the same order as the grid.
		query =	" select tblEvent.ID" +
			" from   (((tblEvent" +
			" left join tblEventManager on\t tblEventManager.ID = tblEvent.EventManagerID)" +
			" left join tblVenue on\t tblVenue.ID = tblEvent.VenueID)" +
			" left join tblAddress on\t tblAddress.ID = tblVenue.AddressID)" +
			" left join tblEventStatus on\t tblEventStatus.ID = tblEvent.EventStatusID";

		whereClause = null;

		// Matches the reference number anywhere inside the stored value; each single quote is
		// doubled so the text stays within the SQL string literal. For example, typing 12 matches
		// A12B.
		if (!referenceNumber.getText().equals(""))
		{
			if (whereClause == null)
				whereClause = " where\t tblEvent.ReferenceNumber like '%" + referenceNumber.getText().replace("'", "''") + "%'";
			else
				whereClause += " and    tblEvent.ReferenceNumber like '%" + referenceNumber.getText().replace("'", "''") + "%'";
		}
		// Index 0 is the blank any entry, so a clause is added only for a real choice.
		if (eventManager.getSelectedIndex() > 0)
		{
			if (whereClause == null)
				whereClause = " where\t tblEvent.EventManagerID = " + getEventManagerID((String)eventManager.getSelectedItem());
			else
				whereClause += " and    tblEvent.EventManagerID = " + getEventManagerID((String)eventManager.getSelectedItem());
		}
		if (eventStatus.getSelectedIndex() > 0)
		{
			if (whereClause == null)
				whereClause = " where\t tblEvent.EventStatusID = " + getEventStatusID((String)eventStatus.getSelectedItem());
			else
				whereClause += " and    tblEvent.EventStatusID = " + getEventStatusID((String)eventStatus.getSelectedItem());
		}

		// A positive clientID keeps only events the client is linked to through tblEventClient.
		if (clientID > 0)
		{
			if (whereClause == null)
				whereClause = " where\t tblEvent.ID in (select EventID from tblEventClient where ClientID = " + clientID + ")";
			else
				whereClause += " and    tblEvent.ID in (select EventID from tblEventClient where ClientID = " + clientID + ")";
		}

		// Both dates give an inclusive BETWEEN, only a from date gives >=, only a to date gives
		// <=, and neither adds no clause. The literals come from each field's getDBQueryDate. The
		// enquiry dates below follow the same pattern.
		if (!eventDateFrom.getText().equals(""))
		{
			if (!eventDateTo.getText().equals(""))
			{
				if (whereClause == null)
					whereClause = " where\t tblEvent.EventDate between " + eventDateFrom.getDBQueryDate() + "\t\t\t    and " + eventDateTo.getDBQueryDate();
				else
					whereClause += " and    tblEvent.EventDate between " + eventDateFrom.getDBQueryDate() + "\t\t\t        and " + eventDateTo.getDBQueryDate();
			}
			else
			{
				if (whereClause == null)
					whereClause = " where\t tblEvent.EventDate >= " + eventDateFrom.getDBQueryDate();
				else
					whereClause += " and    tblEvent.EventDate >= " + eventDateFrom.getDBQueryDate();
			}
		}
		else if (!eventDateTo.getText().equals(""))
		{
			if (whereClause == null)
				whereClause = " where\t tblEvent.EventDate <= " + eventDateTo.getDBQueryDate();
			else
				whereClause += " and    tblEvent.EventDate <= " + eventDateTo.getDBQueryDate();
		}

		if (venueID > 0)
		{
			if (whereClause == null)
				whereClause = " where\t tblEvent.VenueID  = " + venueID;
			else
				whereClause += " and    tblEvent.VenueID  = " + venueID;
		}

		if (!dateOfEnquiryFrom.getText().equals(""))
		{
			if (!dateOfEnquiryTo.getText().equals(""))
			{
				if (whereClause == null)
					whereClause = " where\t tblEvent.DateOfEnquiry between " + dateOfEnquiryFrom.getDBQueryDate() + "\t\t\t\t      and " + dateOfEnquiryTo.getDBQueryDate();
				else
					whereClause += " and    tblEvent.DateOfEnquiry between " + dateOfEnquiryFrom.getDBQueryDate() + "\t\t\t\t\t  and " + dateOfEnquiryTo.getDBQueryDate();
			}
			else
			{
				if (whereClause == null)
					whereClause = " where\t tblEvent.DateOfEnquiry >= " + dateOfEnquiryFrom.getDBQueryDate();
				else
					whereClause += " and    tblEvent.DateOfEnquiry >= " + dateOfEnquiryFrom.getDBQueryDate();
			}
		}
		else if (!dateOfEnquiryTo.getText().equals(""))
		{
			if (whereClause == null)
				whereClause = " where\t tblEvent.DateOfEnquiry <= " + dateOfEnquiryTo.getDBQueryDate();
			else
				whereClause += " and    tblEvent.DateOfEnquiry <= " + dateOfEnquiryTo.getDBQueryDate();
		}

		// Keeps events with at least one contract row whose ReturnedDate is null and whose
		// FollowUpDate is before today's date.
		if (overdueFollowUp.isSelected())
		{
			if (whereClause == null)
				whereClause = " where\t tblEvent.ID in (select EventID from tblEventContract where ReturnedDate is null and FollowUpDate < " + today.getDBQueryDate() + ")";
			else
				whereClause += " and    tblEvent.ID in (select EventID from tblEventContract where ReturnedDate is null and FollowUpDate < " + today.getDBQueryDate() + ")";
		}

		if (whereClause != null)	query += whereClause;

		// Same ORDER BY choices as executeQuery; sortColumn 4 adds none.
		if (sortColumn == 0) query += " order by tblEvent.ReferenceNumber " + sortDirection;
		if (sortColumn == 1) query += " order by tblEventManager.Name " + sortDirection;
		if (sortColumn == 2) query += " order by tblEvent.EventDate " + sortDirection;
		if (sortColumn == 3) query += " order by tblVenue.Name " + sortDirection;
		if (sortColumn == 5) query += " order by tblEventStatus.Name " + sortDirection;

		try
		{
			resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
		   		eventID = resultSet.getLong(1);

				String clients = null;

				query2 =" select tblContact.ID,\t tblContact.Salutation,\t tblContact.Forenames,\t tblContact.Surname,\t tblContact.CompanyOrganisationName," +
					"        tblAddress.Line1," +
					"        tblAddress.Line2," +
					"        tblAddress.Line3," +
					"        tblAddress.Town," +
					"        tblAddress.County," +
					"        tblAddress.Postcode," +
					"        tblAddress.Country," +
					"\t tblContact.EmailAddress1" +
					" from   (tblEventClient left join tblContact on     tblContact.ID = tblEventClient.ClientID)" +
					" left join tblAddress on     tblAddress.ID = tblContact.AddressID" +
					" where  tblEventClient.EventID = " + eventID;

				// Uses db_statement2 because running another query on db_statement would close
				// resultSet, which the outer loop is still reading; a JDBC statement closes its
				// open result set when it executes again.
				resultSet2 = Params.db_statement2.executeQuery(query2);
				while (resultSet2.next())
				{
					contactID = resultSet2.getLong(1);
					salutation = resultSet2.getString(2);
					forenames = resultSet2.getString(3);
					surname = resultSet2.getString(4);
					companyOrganisationName = resultSet2.getString(5);
		      			contactLine1 = resultSet2.getString(6);
		       			contactLine2 = resultSet2.getString(7);
		       			contactLine3 = resultSet2.getString(8);
		       			contactTown = resultSet2.getString(9);
		       			contactCounty = resultSet2.getString(10);
		       			contactPostcode = resultSet2.getString(11);
		       			contactCountry = resultSet2.getString(12);
					contactEmailAddress = resultSet2.getString(13);

					if (salutation != null) salutation = salutation.trim();
					if (forenames != null) forenames = forenames.trim();
					if (surname != null) surname = surname.trim();
					if (companyOrganisationName != null) companyOrganisationName = companyOrganisationName.trim();
					if (contactLine1 != null && !contactLine1.equals("")) contactLine1 = contactLine1.trim();
					if (contactLine2 != null && !contactLine2.equals("")) contactLine2 = "\n" + contactLine2.trim();
					if (contactLine3 != null && !contactLine3.equals("")) contactLine3 = "\n" + contactLine3.trim();
					if (contactTown != null && !contactTown.equals("")) contactTown = "\n" + contactTown.trim();
					if (contactCounty != null && !contactCounty.equals("")) contactCounty = "\n" + contactCounty.trim();
					if (contactPostcode != null && !contactPostcode.equals("")) contactPostcode = "\n" + contactPostcode.trim();
					if (contactCountry != null && !contactCountry.equals("")) contactCountry = "\n" + contactCountry.trim();

					// The name comes from Params.formatName; a company name is appended on its own
					// line, or stands alone when the formatted name is empty. For example a name N
					// with company C gives N, a newline, then C.
					contactName = Params.formatName(salutation,forenames,surname);
					contactAddress = Params.formatAddress(contactLine1,contactLine2,contactLine3,contactTown,contactCounty,contactPostcode,contactCountry);
					if (companyOrganisationName != null && !companyOrganisationName.equals(""))
					{
						if (!contactName.equals("")) contactName += "\n";

						contactName += companyOrganisationName;
					}

					// One entry per event-client link: a client linked to three matching events
					// appears three times, and an event with no clients adds none.
					selectedContacts.addElement(new SelectedContact(eventID,contactID,contactName,contactAddress,contactEmailAddress));
				}
				resultSet2.close();
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
		}

		return(selectedContacts);
	}

/**
*	Email the client(s)
*/

	private void emailContact() throws Exception
	{
	Vector<Vector<Object>>	contactDetails = new Vector<Vector<Object>>();
	long			eventID,contactID,supplierID,venueContactID,venueID;
	String			contactName;
	String			contactEmailAddress;
	SelectedContact		contact;

		// Builds one detail vector per contact that has an email address and opens a Mailshot over
		// them.
		Vector<SelectedContact> selectedContacts = getSelectedContacts();

		for (int i = 0; i < selectedContacts.size(); i++)
		{
			contact = (SelectedContact)selectedContacts.elementAt(i);
			eventID = contact.getEventID();
			contactID = contact.getContactID();
			contactName = contact.getContactName();
			contactEmailAddress = contact.getContactEmailAddress();
			// Only the event and contact IDs are known here; the supplier, venue contact and venue
			// slots are filled with 0.
			supplierID = 0;
			venueContactID = 0;
			venueID = 0;

			// Contacts whose email is null or empty are left out, so the Mailshot may receive
			// fewer entries than getSelectedContacts returned, or none.
			if (contactEmailAddress != null && !contactEmailAddress.equals(""))
			{
				Vector<Object>	contactDetail = new Vector<Object>();

				// Element order: event ID, contact ID, supplier ID, venue contact ID, venue ID,
				// then the contact name and email joined by a newline.
				contactDetail.addElement(eventID);
				contactDetail.addElement(contactID);
				contactDetail.addElement(supplierID);
				contactDetail.addElement(venueContactID);
				contactDetail.addElement(venueID);
				contactDetail.addElement(contactName + "\n" + contactEmailAddress);

				contactDetails.addElement(contactDetail);
			}
		}

		new Mailshot(this,(byte)0,(byte)0,contactDetails);
	}

/**
*	Write a letter to the client(s)
*/

	private void contactLetter() throws Exception
	{
	Vector<Vector<Object>>	contactDetails = new Vector<Vector<Object>>();
	long			eventID,contactID,supplierID,venueContactID,venueID;
	String			contactName;
	String			contactAddress;
	SelectedContact		contact;

		// Same vector layout as emailContact, but every contact is kept and the last element is
		// the name and postal address.
		Vector<SelectedContact>	selectedContacts = getSelectedContacts();
		
		for (int i = 0; i < selectedContacts.size(); i++)
		{
			contact = (SelectedContact)selectedContacts.elementAt(i);
			eventID = contact.getEventID();
			contactID = contact.getContactID();
			contactName = contact.getContactName();
			contactAddress = contact.getContactAddress();
			supplierID = 0;
			venueContactID = 0;
			venueID = 0;

			Vector<Object>	contactDetail = new Vector<Object>();

			contactDetail.addElement(eventID);
			contactDetail.addElement(contactID);
			contactDetail.addElement(supplierID);
			contactDetail.addElement(venueContactID);
			contactDetail.addElement(venueID);
			contactDetail.addElement(contactName + "\n" + contactAddress);

			contactDetails.addElement(contactDetail);
		}

		// Differs from the emailContact call only in its second argument and in the contact text.
		new Mailshot(this,(byte)1,(byte)0,contactDetails);
	}

/**
*	Print address labels
*/

	private void addressLabels() throws Exception
	{
	Vector<String>		labelDetails = new Vector<String>();
	String			contactName;
	String			contactAddress;
	SelectedContact		contact;

		// One label string per contact entry, name then address on following lines; contacts
		// repeated across events give repeated labels.
		Vector<SelectedContact>	selectedContacts = getSelectedContacts();

		for (int i = 0; i < selectedContacts.size(); i++)
		{
			contact = (SelectedContact)selectedContacts.elementAt(i);
			contactName = contact.getContactName();
			contactAddress = contact.getContactAddress();

			labelDetails.addElement(contactName + "\n" + contactAddress);
		}

		new AddressLabel(labelDetails,this);
	}

/**
*	Check the filter values
*/

	private void checkFilter() throws Exception
	{
		// Re-parses each non-empty date field from its own text, so a date that setDate rejects
		// throws here and find reports it before any SQL is built. Empty fields are skipped and
		// add no clause.
		if (!eventDateFrom.getText().equals(""))
		{
			try
			{
				eventDateFrom.setDate(eventDateFrom.getText());
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}
		if (!eventDateTo.getText().equals(""))
		{
			try
			{
				eventDateTo.setDate(eventDateTo.getText());
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}
		if (!dateOfEnquiryFrom.getText().equals(""))
		{
			try
			{
				dateOfEnquiryFrom.setDate(dateOfEnquiryFrom.getText());
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}
		if (!dateOfEnquiryTo.getText().equals(""))
		{
			try
			{
				dateOfEnquiryTo.setDate(dateOfEnquiryTo.getText());
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}
	}

/**
*	Show contact
*/

	public void showContact(Long contactID, String contactName)
	{
		// Applies the chosen client as a filter and reruns the search; the Long is unboxed into
		// clientID, so a null ID throws.
		clientName.setText(contactName);
		clientID = contactID;
		find();
	}

/**
*	Show venue
*/

	public void showVenue(Long venueID, String venueName)
	{
		// Applies the chosen venue as a filter and reruns the search, unboxing the ID the same
		// way.
		this.venueName.setText(venueName);
		this.venueID = venueID;
		find();
	}

/************************************************************************************************/

	/*	Methods required by the application

		public void init();
		public void clear()
		public void find();
		public void add();
		public void save();
		public void delete();
		public boolean modified();

	*/

/**
*	Tab selected
*/

	public void menuInit()
	{
		// Does nothing when no detail or add trip is pending, so returning to the tab keeps the
		// current results. Otherwise both flags are cleared first, so the init call takes its full
		// reset branch.
		if (showEvent || addEvent)
		{
			showEvent = false;
			addEvent = false;
			init();
		}
	}

/**
*	Initialise the Events screen
*/

	public void init()
	{

		// Three branches: after eventDetail, refresh and reselect only the row that was opened;
		// after add, just clear the flag; otherwise set up the screen from scratch.
		if (showEvent)
		{
			if (eventsModel.getRowCount() > 0)
			{
				// A refresh failure is ignored and the row keeps its old values.
				try {eventsModel.refreshRow(eventDetailRow); } catch (Exception ex) {};

				setColumnSizes();
				setColumnCells();
				eventsTable.clearSelection();
				// eventDetailRow must still be a row of the model; the selection was cleared by
				// the refresh's reload event.
				eventsTable.addRowSelectionInterval(eventDetailRow,eventDetailRow);
				eventsTable.requestFocus();

				emailContact.setEnabled(true);
				contactLetter.setEnabled(true);
				addressLabel.setEnabled(true);
			}
			else
			{
				emailContact.setEnabled(false);
				contactLetter.setEnabled(false);
				addressLabel.setEnabled(false);
			}
		}
		else if (addEvent)
		{
			addEvent = false;
		}
		else
		{
			// The date fields need their display and database formats before any text is parsed or
			// turned into a query literal.
			eventDateFrom.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
			eventDateTo.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
			dateOfEnquiryFrom.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
			dateOfEnquiryTo.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);

			try
			{
				// A failure is shown in a dialog and the reset carries on with clear and find.
				getEventManagers();
				getEventStatus();
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			}

			clear();
			find();
		}
	}

/**
*	Clear the query criteria
*/

	public void clearFilter()
	{
		// Resets every filter to its any state. setSelectedIndex(0) selects the blank entry, so
		// the lookup lists must be loaded first. Each setDate call is wrapped because it can
		// throw, and any exception is ignored.
		referenceNumber.setText("");
		eventManager.setSelectedIndex(0);
		clientName.setText("");
		clientID = 0;
		try { eventDateFrom.setDate(""); } catch (Exception ex) { };
		try { eventDateTo.setDate(""); } catch (Exception ex) { };
		venueName.setText("");
		venueID = 0;
		try { dateOfEnquiryFrom.setDate(""); } catch (Exception ex) { };
		try { dateOfEnquiryTo.setDate(""); } catch (Exception ex) { };
		eventStatus.setSelectedIndex(0);
		overdueFollowUp.setSelected(false);
	}

/**
*	Clear the Events screen
*/

	public void clear()
	{
		// Resets filters, return flags, the grid and the navigation bar, and disables the action
		// buttons because there are no results to act on.
		clearFilter();
		showEvent = false;
		addEvent = false;
		eventsModel.clear();
		eventsModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
		emailContact.setEnabled(false);
		contactLetter.setEnabled(false);
		addressLabel.setEnabled(false);
	}

/**
*	Find events to match criteria
*/

	public void find()
	{
		// Sets the wait cursor on the frame, this panel and the table header, and restores all
		// three at the end or on error.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		eventsTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			try
			{
				// checkFilter runs first so a bad date stops the search before the model builds
				// SQL. On an error the dialog is shown and the method continues with the row-count
				// check below.
				checkFilter();
				eventsModel.executeQuery();
				setColumnSizes();
				setColumnCells();
			}
			catch (Exception e)
			{
				Params.frame.setCursor(Cursor.getDefaultCursor());
				setCursor(Cursor.getDefaultCursor());
				eventsTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			}

		// No rows: empty the model, hide the navigation bar, post the message through
		// Params.navigation and disable the action buttons.
		if (eventsModel.getRowCount() < 1)
		{
			eventsModel.clear();
			eventsModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
			emailContact.setEnabled(false);
			contactLetter.setEnabled(false);
			addressLabel.setEnabled(false);
		}
		else
		{
			// A successful search starts at record 1, so Back starts disabled and Forward is
			// enabled only when more records remain. For example 120 matches show records 1 to 50
			// with Forward enabled; 30 matches set the end flag and leave Forward disabled.
			eventsTable.addRowSelectionInterval(0,0);
			eventsTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			navigateForward.setEnabled(!eventsModel.getEndOfRecords());
			emailContact.setEnabled(true);
			contactLetter.setEnabled(true);
			addressLabel.setEnabled(true);
		}


		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		eventsTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

/**
*	Add a new event
*/

	public void add()
	{
		// Asks Params.navigation to open the add screen under a wait cursor.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			Params.navigation.addEvent();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
		// The current row and addEvent are recorded even if opening the add screen failed.
		eventDetailRow = selectedRow;
		addEvent = true;
		Params.frame.setCursor(Cursor.getDefaultCursor());
	}

/**
*	Event(s) added
*/

	public void eventsAdded(Vector<Long> addedEvents) throws Exception
	{
	Long	eventID;
	int	i,rowId;

		// Inserts a grid row for each added event ID, starting just below the selected row, or at
		// the top when nothing is selected, then selects and scrolls to the last one. For example
		// with row 4 selected and two IDs, the rows go in at 5 and 6 and row 6 ends selected. An
		// empty vector changes nothing but the flag.
		if (!addedEvents.isEmpty())
		{
			rowId = 0;
			if (eventsTable.getSelectedRowCount() > 0)
			{
				rowId = eventsTable.getSelectedRow();
				rowId++;
			}

			for (i = 0; i < addedEvents.size(); i++)
			{
				eventID = (Long)addedEvents.elementAt(i);

				if (i > 0) rowId++;

				// addRow inserts a blank row and key; the key must be set before refreshRow, which
				// reads the event ID from it to query the display values.
				eventsModel.addRow(rowId);
				eventsModel.setKeyValueAt(eventID,rowId,0);
				try
				{
					eventsModel.refreshRow(rowId);
				}
				catch (Exception e)
				{
					throw e;
				}
			}

			// refreshRow's reload event rebuilt the columns and cleared the selection, so settings
			// and selection are restored here.
			setColumnSizes();
			setColumnCells();
			eventsTable.clearSelection();
			eventsTable.addRowSelectionInterval(rowId,rowId);
			scrollRowToVisible(rowId);
			eventsTable.requestFocus();

			emailContact.setEnabled(true);
			contactLetter.setEnabled(true);
			addressLabel.setEnabled(true);
		}
		addEvent = false;
	}

/**
*	Save the details
*/

	public void save() throws Exception
	{
	}

/**
*	Delete an event(s)
*/

	public void delete() throws Exception
	{
	int	rowId;

		// Deletes every selected event, walking the selected indices from last to first so each
		// removal leaves the indices still to delete unchanged. getSelectedRows returns them in
		// ascending order; for rows 2, 5 and 7 the order is 7, 5, then 2. With nothing selected it
		// throws No Row Selected.
		rowId = 0;
		if (eventsTable.getSelectedRowCount() > 0)
		{
			rowId = eventsTable.getSelectedRow();
			int[] selectRows = eventsTable.getSelectedRows();

			for (int i = eventsTable.getSelectedRowCount() - 1; i >= 0; i--)
			{
				rowId = selectRows[i];
				try
				{
					// deleteRow removes the event through EventDetails before dropping the row; a
					// failure stops the loop with earlier deletions already done.
					eventsModel.deleteRow(rowId);
				}
				catch (Exception e)
				{
					throw e;
				}
				// After each removal the row above the deleted one is selected, or row 0 when the
				// top row went.
				if (eventsModel.getRowCount() > 0)
				{
				eventsTable.clearSelection();
				if (rowId == 0)
					eventsTable.addRowSelectionInterval(0,0);
				else
					eventsTable.addRowSelectionInterval(rowId-1,rowId-1);
				}
			}
		}
		else throw new Exception("No Row Selected");
	}

/**
*	Event deleted
*/

	public void eventDeleted() throws Exception
	{
	// Removes the grid row at the current selection without any database call and selects the row
	// above it, or row 0. selectedRow must be a valid row; -1 makes removeElementAt throw.
	int	rowId = selectedRow;

		eventsModel.eventDeleted(rowId);
		if (eventsModel.getRowCount() > 0)
		{
			eventsTable.clearSelection();
			if (rowId == 0)
				eventsTable.addRowSelectionInterval(0,0);
			else
				eventsTable.addRowSelectionInterval(rowId-1,rowId-1);
		}
	}

/**
*	Has any data been modified?
*/

	public boolean modified()
	{
		// Nothing on this screen is edited and saved, so it reports no unsaved data.
		return(false);
	}

/**
*	Called when a dialog is closed
*/

	public void dialogClosed()
	{
		// Returns keyboard focus to this panel after a dialog closes.
		requestFocus();
	}

/**
*	Refresh the rows
*/

	public void refreshRows() throws Exception
	{
	// Copies selectedRow first because each refreshRow fires a reload event that clears the
	// selection, and the listener would then set the field to -1.
	int	selectedRow = this.selectedRow;

		try
		{
			// Rereads every row on the current page from the database, one event at a time.
			for (int i = 0; i < eventsModel.getRowCount(); i++)
			{
				eventsModel.refreshRow(i);
			}
		}
		catch (Exception ex)
		{
			throw ex;
		}

		setColumnSizes();
		setColumnCells();
		eventsTable.addRowSelectionInterval(selectedRow,selectedRow);
	}

/************************************************************************************************/

	class EventsModel extends AbstractTableModel

	{

		/**
		 * The last built page query and count query, kept so paging can rerun them, and the open
		 * result set that nextRecordSet and previousRecordSet position before loadRecordSet reads
		 * from it.
		 */
		String		query;
		String		countQuery;
		ResultSet	resultSet;

		/**
		 * Six display columns; their order is the model index used by sorting, renderers and
		 * isCellEditable.
		 */
		public String[] columnNames = {"Ref No.", "Manager", "Event Date", "Venue", "Client(s)", "Status"};

		/**
		 * Parallel lists: rows holds each row's display values and keys holds a one-element vector
		 * with the event ID as a Long, at the same index. Every insert and removal touches both.
		 */
		Vector<Vector<Object>>	rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>>	keys = new Vector<Vector<Object>>();

		/**
		 * Paging state. firstRecordSetRow and lastRecordSetRow are the 1-based positions of the
		 * first and last records shown, numRecords is the count-query total, numCurrentSetRows the
		 * size of the current page and numRecordSetRows the page size, 50. endOfRecords turns true
		 * once the last record has been loaded.
		 */
		boolean		endOfRecords = false;

		int		firstRecordSetRow = 1;
		int		lastRecordSetRow = 0;
		int		numRecords = 0;

		int		numCurrentSetRows = 0;
		int		numRecordSetRows = 50;


/**
*	Constructor
*/

		public EventsModel()
		{
		}

		/**
		 * Builds the page query and a matching count query from the filter widgets, counts the
		 * matches, resets paging to the start and loads the first page. The same filter logic
		 * lives in getSelectedContacts.
		 */
		public void executeQuery() throws Exception
		{
		String	whereClause;

			LightDateField	today = new LightDateField();
			today.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
			today.setDate(Params.getCurrentDate());

			query =	" select tblEvent.ID," +
				"\t tblEvent.ReferenceNumber," +
				"\t tblEventManager.Name," +
				"\t tblEvent.EventDate," +
				"\t tblVenue.Name," +
				"        tblAddress.Line1," +
				"        tblAddress.Line2," +
				"        tblAddress.Line3," +
				"        tblAddress.Town," +
				"        tblAddress.County," +
				"        tblAddress.Postcode," +
				"        tblAddress.Country," +
				"\t tblEventStatus.Name" +
				" from   (((tblEvent" +
				" left join tblEventManager on\t tblEventManager.ID = tblEvent.EventManagerID)" +
				" left join tblVenue on\t tblVenue.ID = tblEvent.VenueID)" +
				" left join tblAddress on\t tblAddress.ID = tblVenue.AddressID)" +
				" left join tblEventStatus on\t tblEventStatus.ID = tblEvent.EventStatusID";

			// Same joins as the page query so the shared WHERE clause can use the same columns; it
			// has no ORDER BY since only the count is read.
			countQuery =" select count(*)" +
				" from   (((tblEvent" +
				" left join tblEventManager on     tblEventManager.ID = tblEvent.EventManagerID)" +
				" left join tblVenue on     tblVenue.ID = tblEvent.VenueID)" +
				" left join tblAddress on     tblAddress.ID = tblVenue.AddressID)" +
				" left join tblEventStatus on     tblEventStatus.ID = tblEvent.EventStatusID";

			whereClause = null;

			if (!referenceNumber.getText().equals(""))
			{
				if (whereClause == null)
					whereClause = " where\t tblEvent.ReferenceNumber like '%" + referenceNumber.getText().replace("'", "''") + "%'";
				else
					whereClause += " and    tblEvent.ReferenceNumber like '%" + referenceNumber.getText().replace("'", "''") + "%'";
			}
			if (eventManager.getSelectedIndex() > 0)
			{
				if (whereClause == null)
					whereClause = " where\t tblEvent.EventManagerID = " + getEventManagerID((String)eventManager.getSelectedItem());
				else
					whereClause += " and    tblEvent.EventManagerID = " + getEventManagerID((String)eventManager.getSelectedItem());
			}
			if (eventStatus.getSelectedIndex() > 0)
			{
				if (whereClause == null)
					whereClause = " where\t tblEvent.EventStatusID = " + getEventStatusID((String)eventStatus.getSelectedItem());
				else
					whereClause += " and    tblEvent.EventStatusID = " + getEventStatusID((String)eventStatus.getSelectedItem());
			}

			if (clientID > 0)
			{
				if (whereClause == null)
					whereClause = " where\t tblEvent.ID in (select EventID from tblEventClient where ClientID = " + clientID + ")";
				else
					whereClause += " and    tblEvent.ID in (select EventID from tblEventClient where ClientID = " + clientID + ")";
			}

			if (!eventDateFrom.getText().equals(""))
			{
				if (!eventDateTo.getText().equals(""))
				{
					if (whereClause == null)
						whereClause = " where\t tblEvent.EventDate between " + eventDateFrom.getDBQueryDate() + "\t\t\t\t    and " + eventDateTo.getDBQueryDate();
					else
						whereClause += " and    tblEvent.EventDate between " + eventDateFrom.getDBQueryDate() + "\t\t\t    and " + eventDateTo.getDBQueryDate();
				}
				else
				{
					if (whereClause == null)
						whereClause = " where\t tblEvent.EventDate >= " + eventDateFrom.getDBQueryDate();
					else
						whereClause += " and    tblEvent.EventDate >= " + eventDateFrom.getDBQueryDate();
				}
			}
			else if (!eventDateTo.getText().equals(""))
			{
				if (whereClause == null)
					whereClause = " where\t tblEvent.EventDate <= " + eventDateTo.getDBQueryDate();
				else
					whereClause += " and    tblEvent.EventDate <= " + eventDateTo.getDBQueryDate();
			}

			if (venueID > 0)
			{
				if (whereClause == null)
					whereClause = " where\t tblEvent.VenueID  = " + venueID;
				else
					whereClause += " and    tblEvent.VenueID  = " + venueID;
			}

			if (!dateOfEnquiryFrom.getText().equals(""))
			{
				if (!dateOfEnquiryTo.getText().equals(""))
				{
					if (whereClause == null)
						whereClause = " where\t tblEvent.DateOfEnquiry between " + dateOfEnquiryFrom.getDBQueryDate() + "\t\t\t\t\t  and " + dateOfEnquiryTo.getDBQueryDate();
					else
						whereClause += " and    tblEvent.DateOfEnquiry between " + dateOfEnquiryFrom.getDBQueryDate() + "\t\t\t\t  and " + dateOfEnquiryTo.getDBQueryDate();
				}
				else
				{
					if (whereClause == null)
						whereClause = " where\t tblEvent.DateOfEnquiry >= " + dateOfEnquiryFrom.getDBQueryDate();
					else
						whereClause += " and    tblEvent.DateOfEnquiry >= " + dateOfEnquiryFrom.getDBQueryDate();
				}
			}
			else if (!dateOfEnquiryTo.getText().equals(""))
			{
				if (whereClause == null)
					whereClause = " where\t tblEvent.DateOfEnquiry <= " + dateOfEnquiryTo.getDBQueryDate();
				else
					whereClause += " and    tblEvent.DateOfEnquiry <= " + dateOfEnquiryTo.getDBQueryDate();
			}

			if (overdueFollowUp.isSelected())
			{
				if (whereClause == null)
					whereClause = " where\t tblEvent.ID in (select EventID from tblEventContract where ReturnedDate is null and FollowUpDate < " + today.getDBQueryDate() + ")";
				else
					whereClause += " and    tblEvent.ID in (select EventID from tblEventContract where ReturnedDate is null and FollowUpDate < " + today.getDBQueryDate() + ")";
			}

			if (whereClause != null)
			{
				// The same WHERE text goes on both queries so the total matches the rows the page
				// query returns.
				query += whereClause;
				countQuery += whereClause;
			}

			if (sortColumn == 0) query += " order by tblEvent.ReferenceNumber " + sortDirection;
			if (sortColumn == 1) query += " order by tblEventManager.Name " + sortDirection;
			if (sortColumn == 2) query += " order by tblEvent.EventDate " + sortDirection;
			if (sortColumn == 3) query += " order by tblVenue.Name " + sortDirection;
			if (sortColumn == 5) query += " order by tblEventStatus.Name " + sortDirection;

			try
			{
				// The total lets loadRecordSet set the end flag and the label show it.
				getNumRecords();
			}
			catch (SQLException ex)
			{
				JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			}

			// lastRecordSetRow 0 tells nextRecordSet to skip nothing, and clearing endOfRecords
			// lets it load.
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

		public void getNumRecords() throws Exception
		{
			// Zero when the query returns no row; SQL failures are rethrown with state and error
			// code in the message.
			numRecords = 0;

			try
			{
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next())	numRecords = resultSet.getInt(1);
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
			}

		}

		public void nextRecordSet() throws Exception
		{
			// Loads the page after the current one by rerunning the whole query and skipping the
			// records already shown. For example after records 1 to 50, lastRecordSetRow is 50:
			// the loop calls next 50 times, leaving firstRecordSetRow at 51, and loadRecordSet
			// then reads records 51 to 100. Once the end flag is set it returns with nothing
			// changed.
			if (endOfRecords) return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
			}

			if (lastRecordSetRow > 0)
			{
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			try
			{
				loadRecordSet();
			}
			catch (Exception e)
			{
				throw e;
			}

			resultSet.close();
		}

		/**
		 * Reruns the query, skips to the start of the page before the current one and loads it; on
		 * the first page it does nothing.
		 */
		public void previousRecordSet() throws Exception
		{
			if (firstRecordSetRow == 1) return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
			}

			if (firstRecordSetRow > 1)
			{
				// Stepping back leaves records after the new page, so the end flag is cleared.
				endOfRecords = false;

				firstRecordSetRow = 1;
				// Skips lastRecordSetRow minus the current page size minus the full page size. For
				// records 101 to 120 of 120 that is 120 - (20 + 50) = 50 skipped, so the load
				// covers 51 to 100; for 51 to 100 it is 0, giving 1 to 50. Using the current page
				// size lets a short last page step back correctly.
				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)))
				{
					resultSet.next();
					firstRecordSetRow++;
				}

				// lastRecordSetRow moves to the record before the new page, which loadRecordSet
				// then counts up from.
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}

			try
			{
				loadRecordSet();
			}
			catch (Exception e)
			{
				throw e;
			}

			resultSet.close();
		}

	 	/**
	 	 * Reads up to numRecordSetRows rows from the already positioned resultSet into the rows
	 	 * and keys vectors the caller has just emptied, building display text for each, then fires
	 	 * a reload and updates the range label.
	 	 */
	 	private void loadRecordSet() throws Exception
	 	{
		long		eventID,contactID;
		String		referenceNumber;
		String		eventManager;
		LightDateField	eventDate = new LightDateField();
		String		venue;
		String		venueAddress;
		String		clients;
		String		status;
		String		salutation,forenames,surname,companyOrganisationName;
		String		contactLine1,contactLine2,contactLine3;
		String		contactTown,contactCounty,contactPostcode,contactCountry;
		String		contactName,contactAddress;
		String		query2;
		ResultSet	resultSet2;

			// One date field is reused for every row to format each EventDate into display text.
			eventDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);

			numCurrentSetRows = 0;
			while (numCurrentSetRows < numRecordSetRows)
			{
				if (resultSet.next())
				{
					String line1,line2,line3,town,county,postcode,country;

					eventID = resultSet.getLong(1);
					referenceNumber = resultSet.getString(2);
					eventManager = resultSet.getString(3);

					eventDate.setDate(resultSet.getDate(4));

					venue = resultSet.getString(5);
					line1 = resultSet.getString(6);
		      			line2 = resultSet.getString(7);
		       			line3 = resultSet.getString(8);
		       			town = resultSet.getString(9);
		       			county = resultSet.getString(10);
		       			postcode = resultSet.getString(11);
		       			country = resultSet.getString(12);

					status = resultSet.getString(13);

					if (referenceNumber != null) referenceNumber = referenceNumber.trim();
					if (eventManager != null) eventManager = eventManager.trim();
					// A null venue becomes empty so the venue cell does not start with the word
					// null.
					if (venue != null)
						venue = venue.trim();
					else
						venue = "";
					if (line1 != null && !line1.equals("")) line1 = line1.trim();
					if (line2 != null && !line2.equals("")) line2 = line2.trim();
					if (line3 != null && !line3.equals("")) line3 = line3.trim();
					if (town != null && !town.equals("")) town = town.trim();
					if (county != null && !county.equals("")) county = county.trim();
					if (postcode != null && !postcode.equals("")) postcode = postcode.trim();
					if (country != null && !country.equals("")) country = country.trim();
					if (status != null && !status.equals("")) status = status.trim();

					// Params.formatAddress combines the trimmed venue address parts into the text
					// shown under the venue name.
					venueAddress = Params.formatAddress(line1,line2,line3,town,county,postcode,country);

					clients = null;

					query2 =" select tblContact.ID," +
						"\t     tblContact.Salutation," +
						"\t     tblContact.Forenames," +
						"\t     tblContact.Surname," +
						"\t     tblContact.CompanyOrganisationName," +
						"        tblAddress.Line1," +
						"        tblAddress.Line2," +
						"        tblAddress.Line3," +
						"        tblAddress.Town," +
						"        tblAddress.County," +
						"        tblAddress.Postcode," +
						"        tblAddress.Country" +
						" from   (tblEventClient left join tblContact on     tblContact.ID = tblEventClient.ClientID)" +
						" left join tblAddress on     tblAddress.ID = tblContact.AddressID" +
						" where  tblEventClient.EventID = " + eventID;

					// Runs the client query on db_statement2 since resultSet is still open on
					// db_statement.
					resultSet2 = Params.db_statement2.executeQuery(query2);
					while (resultSet2.next())
					{
						contactID = resultSet2.getLong(1);
						salutation = resultSet2.getString(2);
						forenames = resultSet2.getString(3);
						surname = resultSet2.getString(4);
						companyOrganisationName = resultSet2.getString(5);
		      				contactLine1 = resultSet2.getString(6);
		       				contactLine2 = resultSet2.getString(7);
		       				contactLine3 = resultSet2.getString(8);
		       				contactTown = resultSet2.getString(9);
		       				contactCounty = resultSet2.getString(10);
		       				contactPostcode = resultSet2.getString(11);
		       				contactCountry = resultSet2.getString(12);

						if (salutation != null) salutation = salutation.trim();
						if (forenames != null) forenames = forenames.trim();
						if (surname != null) surname = surname.trim();
						if (companyOrganisationName != null) companyOrganisationName = companyOrganisationName.trim();
						if (contactLine1 != null && !contactLine1.equals("")) contactLine1 = contactLine1.trim();
						if (contactLine2 != null && !contactLine2.equals("")) contactLine2 = contactLine2.trim();
						if (contactLine3 != null && !contactLine3.equals("")) contactLine3 = contactLine3.trim();
						if (contactTown != null && !contactTown.equals("")) contactTown = contactTown.trim();
						if (contactCounty != null && !contactCounty.equals("")) contactCounty = contactCounty.trim();
						if (contactPostcode != null && !contactPostcode.equals("")) contactPostcode = contactPostcode.trim();
						if (contactCountry != null && !contactCountry.equals("")) contactCountry = contactCountry.trim();

						contactName = Params.formatName(salutation,forenames,surname);
						contactAddress = Params.formatAddress(contactLine1,contactLine2,contactLine3,contactTown,contactCounty,contactPostcode,contactCountry);
						// A company name goes on its own line under the formatted personal name,
						// or stands alone when that name is empty.
						if (companyOrganisationName != null && !companyOrganisationName.equals(""))
						{
							if (!contactName.equals("")) contactName += "\n";

							contactName += companyOrganisationName;
						}

						// Clients are joined with a blank line between them; an event with no
						// clients keeps a null cell. For two clients the cell reads name 1,
						// address 1, a blank line, name 2, address 2.
						if (clients == null)
							clients = contactName + "\n" + contactAddress;
						else
							clients += "\n\n" + contactName + "\n" + contactAddress;
					}
					resultSet2.close();

					// Element order must match columnNames: reference, manager, date text, venue
					// name and address, clients, status.
					Vector<Object>	newRow = new Vector<Object>();
					newRow.addElement(referenceNumber);
					newRow.addElement(eventManager);
					newRow.addElement(eventDate.getText());
					newRow.addElement(venue + "\n" + venueAddress);
					newRow.addElement(clients);
					newRow.addElement(status);

					rows.addElement(newRow);

					Vector<Object>	newKey = new Vector<Object>();
					newKey.addElement(new Long(eventID));

					keys.addElement(newKey);

					numCurrentSetRows++;
					// lastRecordSetRow counts records read from the start of the result, so
					// reaching the count-query total ends paging without an extra empty page. With
					// exactly 50 matches, the 50th row sets the flag and Forward stays disabled;
					// if the result ends sooner, a failed next sets it and stops the loop.
					lastRecordSetRow++;

					if (lastRecordSetRow == numRecords) endOfRecords = true;
				}
				else
				{
					endOfRecords = true;
					break;
				}
			}

			try
			{
				// A null event makes the JTable rebuild its columns and clear its selection; any
				// exception from listeners is ignored.
				fireTableChanged(null);
			}
			catch (Exception tce) {}

			// getNumRecordSetRows returns the total, so the label reads, for example, Records 51
			// to 100 [of 120].
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
	 	}

		public void clear()
		{
			// Empties the grid but leaves the paging counters as they are; executeQuery resets
			// them on the next search.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			try
			{
				fireTableChanged(null);
			}
			catch (Exception tce) {}
		}

		/**
		 * Inserts a placeholder row and a null key at rowId, shifting later rows down; rowId may
		 * equal the row count to append. The caller must set the key and call refreshRow to fill
		 * the cells.
		 */
		public void addRow(int rowId)
		{
			Vector<Object>	newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);

			rows.insertElementAt(newRow,rowId);

			Vector<Object>	newKey = new Vector<Object>();
			newKey.addElement(null);

			keys.insertElementAt(newKey,rowId);


			try
			{
				fireTableChanged(null);
			}
			catch (Exception tce) {}
		}

	 	/**
	 	 * Rereads one event by the ID in its key and rewrites all six display cells of that row,
	 	 * then fires a reload. If the event no longer exists, reference, manager, clients and
	 	 * status become null and the venue cell holds only a newline.
	 	 */
	 	public void refreshRow(int row) throws Exception
	 	{
		long	eventID;
		String	query2;
		ResultSet	resultSet2;
		String	referenceNumber = null;
		String	eventManager = null;
		LightDateField eventDate = new LightDateField();
		eventDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		String	venue = "";
		String 	venueAddress = "";
		String	clients = null;
		String	status = null;

			eventID = ((Long)getKeyValueAt(row,0)).longValue();

			query2 =" select tblEvent.ReferenceNumber," +
				"\t     tblEventManager.Name," +
				"\t     tblEvent.EventDate," +
				"\t     tblVenue.Name," +
				"        tblAddress.Line1," +
				"        tblAddress.Line2," +
				"        tblAddress.Line3," +
				"        tblAddress.Town," +
				"        tblAddress.County," +
				"        tblAddress.Postcode," +
				"        tblAddress.Country," +
				"\t     tblEventStatus.Name" +
				" from   (((tblEvent" +
				" left join tblEventManager on     tblEventManager.ID = tblEvent.EventManagerID)" +
				" left join tblVenue on     tblVenue.ID = tblEvent.VenueID)" +
				" left join tblAddress on     tblAddress.ID = tblVenue.AddressID)" +
				" left join tblEventStatus on     tblEventStatus.ID = tblEvent.EventStatusID" +
				" where  tblEvent.ID = " + eventID;

			try
			{
				resultSet2 = Params.db_statement2.executeQuery(query2);
				if (resultSet2.next())
				{
				String	line1,line2,line3,town,county,postcode,country;
				String	query3,salutation,forenames,surname,companyOrganisationName;
				String	contactLine1,contactLine2,contactLine3;
				String	contactTown,contactCounty,contactPostcode,contactCountry;
				String	contactName,contactAddress;
				ResultSet resultSet3;

					referenceNumber = resultSet2.getString(1);
					eventManager = resultSet2.getString(2);

					eventDate.setDate(resultSet2.getDate(3));

					venue = resultSet2.getString(4);
					line1 = resultSet2.getString(5);
		      			line2 = resultSet2.getString(6);
		       			line3 = resultSet2.getString(7);
		       			town = resultSet2.getString(8);
		       			county = resultSet2.getString(9);
		       			postcode = resultSet2.getString(10);
		       			country = resultSet2.getString(11);
					status = resultSet2.getString(12);

					if (referenceNumber != null) referenceNumber = referenceNumber.trim();
					if (eventManager != null) eventManager = eventManager.trim();
					if (venue != null)
						venue = venue.trim();
					else
						venue = "";
					if (line1 != null && !line1.equals("")) line1 = line1.trim();
					if (line2 != null && !line2.equals("")) line2 = line2.trim();
					if (line3 != null && !line3.equals("")) line3 = line3.trim();
					if (town != null && !town.equals("")) town = town.trim();
					if (county != null && !county.equals("")) county = county.trim();
					if (postcode != null && !postcode.equals("")) postcode = postcode.trim();
					if (country != null && !country.equals("")) country = country.trim();
					if (status != null && !status.equals("")) status = status.trim();

					venueAddress = Params.formatAddress(line1,line2,line3,town,county,postcode,country);

					query3 =" select tblContact.Salutation," +
						"\t     tblContact.Forenames," +
						"\t     tblContact.Surname," +
						"\t     tblContact.CompanyOrganisationName," +
						"        tblAddress.Line1," +
						"        tblAddress.Line2," +
						"        tblAddress.Line3," +
						"        tblAddress.Town," +
						"        tblAddress.County," +
						"        tblAddress.Postcode," +
						"        tblAddress.Country" +
						" from   (tblEventClient left join tblContact on     tblContact.ID = tblEventClient.ClientID)" +
						" left join tblAddress on     tblAddress.ID = tblContact.AddressID" +
						" where  tblEventClient.EventID = " + eventID;

					// The clients query needs a third statement because resultSet2 is still open
					// on db_statement2 at this point.
					resultSet3 = Params.db_statement3.executeQuery(query3);
					while (resultSet3.next())
					{
						salutation = resultSet3.getString(1);
						forenames = resultSet3.getString(2);
						surname = resultSet3.getString(3);
						companyOrganisationName = resultSet3.getString(4);
		      				contactLine1 = resultSet3.getString(5);
		       				contactLine2 = resultSet3.getString(6);
		       				contactLine3 = resultSet3.getString(7);
		       				contactTown = resultSet3.getString(8);
		       				contactCounty = resultSet3.getString(9);
		       				contactPostcode = resultSet3.getString(10);
		       				contactCountry = resultSet3.getString(11);

						if (salutation != null) salutation = salutation.trim();
						if (forenames != null) forenames = forenames.trim();
						if (surname != null) surname = surname.trim();
						if (companyOrganisationName != null) companyOrganisationName = companyOrganisationName.trim();
						if (contactLine1 != null && !contactLine1.equals("")) contactLine1 = contactLine1.trim();
						if (contactLine2 != null && !contactLine2.equals("")) contactLine2 = contactLine2.trim();
						if (contactLine3 != null && !contactLine3.equals("")) contactLine3 = contactLine3.trim();
						if (contactTown != null && !contactTown.equals("")) contactTown = contactTown.trim();
						if (contactCounty != null && !contactCounty.equals("")) contactCounty = contactCounty.trim();
						if (contactPostcode != null && !contactPostcode.equals("")) contactPostcode = contactPostcode.trim();
						if (contactCountry != null && !contactCountry.equals("")) contactCountry = contactCountry.trim();

						contactName = Params.formatName(salutation,forenames,surname);
						contactAddress = Params.formatAddress(contactLine1,contactLine2,contactLine3,contactTown,contactCounty,contactPostcode,contactCountry);
						if (companyOrganisationName != null && !companyOrganisationName.equals(""))
						{
							if (!contactName.equals("")) contactName += "\n";

							contactName += companyOrganisationName;
						}

						if (clients == null)
							clients = contactName + "\n" + contactAddress;
						else
							clients += "\n\n" + contactName + "\n" + contactAddress;
					}
					resultSet3.close();
				}
				resultSet2.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
			}

			// setValueAt fires nothing itself, so one fireTableChanged after the six writes
			// updates the table.
			setValueAt(referenceNumber,row,0);
			setValueAt(eventManager,row,1);
			setValueAt(eventDate.getText(),row,2);
			setValueAt(venue + "\n" + venueAddress,row,3);
			setValueAt(clients,row,4);
			setValueAt(status,row,5);

			try
			{
				fireTableChanged(null);
			}
			catch (Exception tce) {}

	 	}

	 	public void deleteRow(int rowId) throws Exception
	 	{
			try
			{
				// The event is deleted through EventDetails first; only on success are the page
				// counters reduced and the row removed, so a failure leaves the grid unchanged.
				long eventID = ((Long)getKeyValueAt(rowId,0)).longValue();
				EventDetails.deleteEvent(eventID);
				lastRecordSetRow--;
				numCurrentSetRows--;
			}
			catch (Exception e)
			{
				throw e;
			}
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// A row-deleted event, unlike a null change, keeps the table's columns and remaining
			// selection, so callers need not reapply column settings.
			fireTableRowsDeleted(rowId,rowId);
		}

	 	public void eventDeleted(int rowId)
	 	{
			// Drops a row locally, with no database call and no change to the page counters.
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId,rowId);
		}

		public int getFirstRecordSetRow()
		{
			return(firstRecordSetRow);
		}

		public int getLastRecordSetRow()
		{
			return(lastRecordSetRow);
		}

		public int getNumCurrentSetRows()
		{
			return(numCurrentSetRows);
		}

		public int getNumRecordSetRows()
		{
			// Returns numRecords, the total count, not the page size.
			return(numRecords);
		}

		public boolean getEndOfRecords()
		{
			return(endOfRecords);
		}

/**
*	The number of columns in the table
*/

		public int getColumnCount()
		{
			return columnNames.length;
		}

/**
*	The number of rows in the table
*/

		public int getRowCount()
		{
			return rows.size();
		}

/**
*	The column names for a given column
*/

		public String getColumnName(int column)
		{
			if (columnNames[column] != null)
				return (String)columnNames[column];
			else
				return "";
		}

/**
*	The column object class for a given column
*/

		public Class getColumnClass(int column)
		{
			// Every displayed column holds text, including the formatted date, so each reports
			// String.
			if		(column == 0) return String.class;
			else if		(column == 1) return String.class;
			else if		(column == 2) return String.class;
			else if		(column == 3) return String.class;
			else if		(column == 4) return String.class;
			else if		(column == 5) return String.class;
			else if		(column == 6) return String.class;
			else	 return Object.class;
		}

/**
*	The cell editable flag for a given row/column
*/

		public boolean isCellEditable(int row, int column)
		{
			// Only venue and clients are editable, which lets their multi-line editors open; edits
			// stopped there are written back through setValueAt.
			if (column == 3 || column == 4)
				return true;
			else
				return false;
		}


/**
*	Get the key value for a given row/column
*/

		public Object getKeyValueAt(int aRow, int aColumn)
		{
			// Column 0 is the only key column and holds the event ID; both indices must be in
			// range or elementAt throws.
			Vector<Object> key = (Vector<Object>)keys.elementAt(aRow);

			return key.elementAt(aColumn);
		}

/**
*	Get the value for a given row/column
*/

		public Object getValueAt(int aRow, int aColumn)
		{
			Vector<Object> row = (Vector<Object>)rows.elementAt(aRow);

			return row.elementAt(aColumn);
		}

/**
*	Set the key value for a given row/column
*/

		public void setKeyValueAt(Object value, int row, int column)
		{
			// Used by eventsAdded to put a new event's ID into the blank key that addRow created.
			Vector<Object> keyRow = (Vector<Object>)keys.elementAt(row);

			keyRow.setElementAt(value, column);
		}

/**
*	Set the value for a row/column
*/

		public void setValueAt(Object value, int row, int column)
		{
			// Writes straight into the row vector without firing an event; callers fire one after
			// their writes.
			Vector<Object> dataRow = (Vector<Object>)rows.elementAt(row);

			dataRow.setElementAt(value, column);
		}

	}

/************************************************************************************************/


}
