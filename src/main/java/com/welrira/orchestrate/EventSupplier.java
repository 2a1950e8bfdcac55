/*
 * Provides a Swing panel that edits one supplier booking for an event: a quote status, the
 * supplier's contact details, a list of items and four times of day. Each booking is stored as a
 * row of tblEventSupplier, keyed by the event ID and a per-event ID. Callers run init to load the
 * status list, then clear or find to fill the form, and save to write it back; modified compares
 * what is on screen with a fresh read of the row. The status combo and two parallel vectors share
 * positions, so names and IDs can be translated in both directions. Email and letter records,
 * contact history and contract rows are each written in one database transaction, and the parent
 * is called back by reflection on its public methods.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.FileManager;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

//========================================================================
// EventSupplier
//========================================================================
public class EventSupplier
extends JPanel
{
	/**
	 * Owner of this panel, held as a plain Object. okayAction, refreshContracts,
	 * refreshRelatedFiles and setRelatedFilesDirectory are looked up on its runtime class by name,
	 * so any object with public methods of those names and parameter types can act as the parent.
	 */
	private Object parent;
	/**
	 * Event whose supplier rows this panel reads and writes; every tblEventSupplier query filters
	 * on it, and it is also written into contact history and contract rows.
	 */
	private long eventID;
	/**
	 * Per-event ID of the booking row. It is 0 after clear, set by find(int), and assigned by save
	 * on insert as one more than the event's highest ID.
	 */
	private int eventSupplierID;
	/**
	 * Contact ID of the supplier. It is loaded by find and then replaced by the value that the
	 * contact panel's save returns.
	 */
	private long supplierID;
	// Contact type 3 is a supplier
	private Contact supplierDetails = new Contact((byte)3,this);
	/**
	 * Read-only list of quote status names. Index 0 is the blank entry that getSupplierQuoteStatus
	 * adds before the database rows.
	 */
	private JComboBox supplierQuoteStatus = new JComboBox();
	/**
	 * The four time combos share the EventDetails.eventTimes list but are made editable in
	 * setupPanel, so a typed value that is not in the list can also be selected and saved.
	 */
	private JComboBox accessTime = new JComboBox(EventDetails.eventTimes);
	private JComboBox setByTime = new JComboBox(EventDetails.eventTimes);
	private JComboBox startTime = new JComboBox(EventDetails.eventTimes);
	private JComboBox finishTime = new JComboBox(EventDetails.eventTimes);
	/**
	 * Items grid, given this panel so it can call back into it; its rows are saved under the event
	 * ID and eventSupplierID.
	 */
	private EventSupplierItems supplierItems = new EventSupplierItems(this);
	/**
	 * True once find has located the row or save has written it. modified re-reads the database
	 * only when this is set, and otherwise compares against empty defaults.
	 */
	private boolean foundEventSupplier = false;
	/**
	 * Parallel to supplierQuoteStatusNames and to the combo entries: position i in each list
	 * refers to the same status. Both lookup methods depend on this alignment, which
	 * getSupplierQuoteStatus keeps by always appending to all three together.
	 */
	private Vector<Integer> supplierQuoteStatusIDs = new Vector<Integer>();
	private Vector<String> supplierQuoteStatusNames = new Vector<String>();

	//------------------------------------------------------------------------
	// EventSupplier
	//------------------------------------------------------------------------
	public EventSupplier(Object parent,long eventID)
	{
		// Set details
		this.parent = parent;
		// No database access happens during construction; the status list stays empty until init
		// runs, so init must come before clear.
		this.eventID = eventID;
		
		// Setup the panel
		setupPanel();
	}

	//------------------------------------------------------------------------
	// setupPanel
	//------------------------------------------------------------------------
	private void setupPanel()
	{
		// Supplier quote status
		supplierQuoteStatus.setEditable(false);
		supplierQuoteStatus.setBackground(Color.white);
		supplierQuoteStatus.setFont(supplierQuoteStatus.getFont().deriveFont(Font.PLAIN));
		// Height 21 matches the time combos. getSupplierQuoteStatus later reapplies a height of 21
		// and keeps the current preferred width, which after this call is 250.
		supplierQuoteStatus.setPreferredSize(new Dimension(250,21));
		
		// Supplier details
		supplierDetails.enableGetContact(true);
		
		// Access time
		accessTime.setEditable(true);
		// Editable so a time not in the preset list can be typed. find fills these combos with
		// HH:MM text, and save appends ":00" to whatever text is selected.
		accessTime.setPreferredSize(new Dimension(60,21));
		accessTime.setBackground(Color.white);
    	accessTime.setFont(accessTime.getFont().deriveFont(Font.PLAIN));
		
		// Set by time
		setByTime.setEditable(true);
		setByTime.setPreferredSize(new Dimension(60,21));
		setByTime.setBackground(Color.white);
    	setByTime.setFont(setByTime.getFont().deriveFont(Font.PLAIN));
		
		// Start time
		startTime.setEditable(true);
		startTime.setPreferredSize(new Dimension(60,21));
		startTime.setBackground(Color.white);
    	startTime.setFont(startTime.getFont().deriveFont(Font.PLAIN));
		
		// Finish time
		finishTime.setEditable(true);
		finishTime.setPreferredSize(new Dimension(60,21));
		finishTime.setBackground(Color.white);
    	finishTime.setFont(finishTime.getFont().deriveFont(Font.PLAIN));
		
		// Panel to hold the supplier quote status
		JPanel supplierQuoteStatusPanel = new JPanel();
		// A 5 pixel gap separates the label from the combo; the trailing spaces in the label text
		// widen it.
		supplierQuoteStatusPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		supplierQuoteStatusPanel.add(new JLabel("Status:        "));
		supplierQuoteStatusPanel.add(supplierQuoteStatus);
		
		// Panel to hold the access time
		JPanel accessTimePanel = new JPanel();
		// Each time combo sits in its own left-aligned FlowLayout panel, because GridLayout would
		// otherwise stretch the combo to fill the whole cell.
		accessTimePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		accessTimePanel.add(accessTime);
		
		// Panel to hold the set by time
		JPanel setByTimePanel = new JPanel();
		setByTimePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		setByTimePanel.add(setByTime);
		
		// Panel to hold the start time
		JPanel startTimePanel = new JPanel();
		startTimePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		startTimePanel.add(startTime);
		
		// Panel to hold the finish time
		JPanel finishTimePanel = new JPanel();
		finishTimePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		finishTimePanel.add(finishTime);
		
		// Panel to hold the time labels
		JPanel timeLabelsPanel = new JPanel();
		// Four rows with 0 columns lets GridLayout derive the column count from the number of
		// components, which gives a single column of labels.
		timeLabelsPanel.setLayout(new GridLayout(4,0,0,7));
		timeLabelsPanel.add(new JLabel("Access:"));
		timeLabelsPanel.add(new JLabel("Set by:"));
		timeLabelsPanel.add(new JLabel("Start:"));
		timeLabelsPanel.add(new JLabel("Finish:"));
		
		// Panel to hold the time fields
		JPanel timeFieldsPanel = new JPanel();
		// Rows are added in the same order as the labels (access, set by, start, finish), so row i
		// of each grid belongs together.
		timeFieldsPanel.setLayout(new GridLayout(4,0,0,2));
		timeFieldsPanel.add(accessTimePanel);
		timeFieldsPanel.add(setByTimePanel);
		timeFieldsPanel.add(startTimePanel);
		timeFieldsPanel.add(finishTimePanel);
		
		// Panel to hold the time details
		JPanel timePanel = new JPanel();
		// Labels and fields are two separate grids placed side by side, 10 pixels apart, with a 5
		// pixel margin above and below.
		timePanel.setLayout(new FlowLayout(FlowLayout.LEFT,10,0));
		timePanel.add(timeLabelsPanel);
		timePanel.add(timeFieldsPanel);
		timePanel.setBorder(new EmptyBorder(5,0,5,0));
		
		// Tabs for the supplier, items and times
		JTabbedPane detailsPane = new JTabbedPane();
		// The Supplier tab shows the Contact panel directly, while the Items tab gets the wrapper
		// built by supplierItemsPanel with its add and delete buttons.
		detailsPane.add("Supplier",supplierDetails);
		detailsPane.add("Items",supplierItemsPanel());
		detailsPane.add("Times",timePanel);
		
		// Vertical stack: the status row, then a 10 pixel strut, then the tabbed details.
		Box eventSupplierBox = Box.createVerticalBox();
		Box supplierQuoteStatusBox = Box.createHorizontalBox();
		Box detailsBox = Box.createHorizontalBox();
		
		supplierQuoteStatusBox.add(supplierQuoteStatusPanel);
		detailsBox.add(detailsPane);
		
		eventSupplierBox.add(supplierQuoteStatusBox);
		eventSupplierBox.add(Box.createVerticalStrut(10));
		eventSupplierBox.add(detailsBox);
		
		// Add the box to the panel
		setLayout(new BorderLayout(0,0));
		// BorderLayout CENTER lets the stacked box take all the space the parent gives this panel.
		add(eventSupplierBox,BorderLayout.CENTER);
		
		// Set the border
		setBorder(new EmptyBorder(5,5,5,5));
	} // setupPanel

	//------------------------------------------------------------------------
	// supplierItemsPanel
	//------------------------------------------------------------------------
	private JPanel supplierItemsPanel()
	{
		// Modify the panel
		supplierItems.setBorder(new EmptyBorder(0,5,5,5));
		
		// Create the add button
		JButton add = new JButton(Images.addIcon);
		// Square 22 pixel icon buttons. The add action needs no error handling, while delete may
		// throw and is caught below.
		add.setPreferredSize(new Dimension(22,22));
		add.setToolTipText("Add item");
		
		// Add action
		add.addActionListener(new ActionListener()
		{
			// Delegates to the items grid, which owns the rows.
			public void actionPerformed(ActionEvent ae)
			{
				// Add an item
				supplierItems.add();
			}
		});
		
		// Create the delete button
		JButton delete = new JButton(Images.deleteIcon);
		delete.setPreferredSize(new Dimension(22,22));
		delete.setToolTipText("Delete item");
		
		// Add action
		delete.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// Any exception from the items grid is shown as an error dialog over
					// Params.frame rather than being propagated out of the event handler.
					supplierItems.delete();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		// Panel to hold buttons
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		controlPanel.add(add);
		controlPanel.add(delete);
		controlPanel.setBorder(new EmptyBorder(5,5,0,0));
		
		// Main panel
		JPanel supplierItemsPanel = new JPanel();
		// Buttons along the top, with the items grid filling the rest.
		supplierItemsPanel.setLayout(new BorderLayout());
		supplierItemsPanel.add(controlPanel,BorderLayout.NORTH);
		supplierItemsPanel.add(supplierItems,BorderLayout.CENTER);
		
		return supplierItemsPanel;
	} // supplierItemsPanel

	//------------------------------------------------------------------------
	// getSupplierQuoteStatusName
	//------------------------------------------------------------------------
	private String getSupplierQuoteStatusName(Integer supplierQuoteStatusID)
	{
		// Translates an ID into its display name: it finds the ID's position in
		// supplierQuoteStatusIDs and reads the same position in the names vector. For example, ID
		// 0 sits at position 0 and maps to the blank name.
		String supplierQuoteStatusName = null;
		
		// Get the position of the supplier quote status ID in the vector
		int i = supplierQuoteStatusIDs.indexOf(supplierQuoteStatusID);
		
		// Get the supplier quote status
		supplierQuoteStatusName = supplierQuoteStatusNames.elementAt(i);
		
		return supplierQuoteStatusName;
	} // getSupplierQuoteStatusName

	//------------------------------------------------------------------------
	// getSupplierQuoteStatusID
	//------------------------------------------------------------------------
	private int getSupplierQuoteStatusID(String supplierQuoteStatusName)
	{
		// Reverse lookup: the name's position in supplierQuoteStatusNames gives the ID at the same
		// position, so the blank entry yields 0. indexOf compares with equals, so if two statuses
		// share a name, the first one in name order wins.
		Integer supplierQuoteStatusID = null;
		
		// Get the position of the supplier quote status in the vector
		int i = supplierQuoteStatusNames.indexOf(supplierQuoteStatusName);
		if (i >= 0)
		{
			supplierQuoteStatusID = supplierQuoteStatusIDs.elementAt(i);
		}
		
		return supplierQuoteStatusID;
	} // getSupplierQuoteStatusID

	//------------------------------------------------------------------------
	// getSupplierQuoteStatus
	//------------------------------------------------------------------------
	private void getSupplierQuoteStatus()
	throws Exception
	{
		// Empty the supplier quote status
		supplierQuoteStatus.removeAllItems();
		
		// Empty the supplier quote status IDs and names
		supplierQuoteStatusIDs.removeAllElements();
		// The combo and both vectors are emptied together so that their positions stay aligned for
		// the lookups.
		supplierQuoteStatusNames.removeAllElements();
		
		// Blank supplier quote status
		supplierQuoteStatus.addItem("");
		// Position 0 is always a blank status with ID 0. clear selects it, and it is what gets
		// saved as SupplierQuoteStatusID 0 when no status is chosen.
		supplierQuoteStatusIDs.addElement(new Integer(0));
		supplierQuoteStatusNames.addElement("");
		
		// Ordered by name, so the drop-down is alphabetical after the blank entry.
		String query = " select ID, " +
			" Name from " +
			" tblSupplierQuoteStatus " +
			"order by Name";
		
		// Execute the statement
		try
		{
			// Every query in this class runs on the shared Params.db_statement. JDBC closes a
			// statement's open result set when the next query runs on it, so each result set here
			// is read fully before any other call is made.
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			
			// Go through the results extracting the data
			while (resultSet.next())
			{
				int supplierQuoteStatusID = resultSet.getInt(1);
				String supplierQuoteStatusName = resultSet.getString(2);
				
				// Names are trimmed so that padded database values match the strings that
				// getSupplierQuoteStatusID later compares. A null name is appended as null.
				if (supplierQuoteStatusName != null)
				{
					supplierQuoteStatusName = supplierQuoteStatusName.trim();
				}
			
				// Each row is appended to all three lists at once, keeping position i consistent
				// across them.
				supplierQuoteStatus.addItem(supplierQuoteStatusName);
				supplierQuoteStatusIDs.addElement(new Integer(supplierQuoteStatusID));
				supplierQuoteStatusNames.addElement(supplierQuoteStatusName);
			}
		
			resultSet.close();
		}
		catch (SQLException ex)
		{
			// SQL errors are rewrapped as a plain Exception whose message carries the SQL state
			// and the vendor error code; every query method in this class follows the same
			// pattern.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
		}
		
		// Set the size of the supplier quote status
		supplierQuoteStatus.setPreferredSize(new Dimension((int)supplierQuoteStatus.getPreferredSize().getWidth(),21));
	} // getSupplierQuoteStatus

	//------------------------------------------------------------------------
	// getID
	//------------------------------------------------------------------------
	private int getID()
	throws Exception
	{
		// Returns one more than the highest ID among this event's supplier rows. With no rows, MAX
		// gives SQL NULL, getInt reads that as 0, and the result is 1; with existing IDs 1, 2 and
		// 5, the next ID is 6.
		int ID = 0;
		
		// Get the maximum ID from the database
		String select = 
			" select MAX(ID) from\t tblEventSupplier " +
			"where\t EventID = " + eventID;
		
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(select);
			
			if (resultSet.next())
			{
				ID = resultSet.getInt(1);
			}
			
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
		}

		// Increment the ID
		ID++;
		
		return ID;
	} // getID

	//------------------------------------------------------------------------
	// setSupplierID
	//------------------------------------------------------------------------
	public void setSupplierID(Long supplierID)
	{
		// A null argument throws NullPointerException when it is unboxed.
		this.supplierID = supplierID.longValue();
	} // setSupplierID

	//------------------------------------------------------------------------
	// init
	//------------------------------------------------------------------------
	public void init()
	{
		// The contact and items panels are initialised first, then the status list is loaded. This
		// must happen before clear, which selects index 0 of the status combo.
		supplierDetails.init();
		supplierItems.init();
		
		try
		{
			getSupplierQuoteStatus();
		}
		catch (Exception ex)
		{
			// A failed status load is reported in a dialog and not rethrown, so init returns
			// normally; the combo keeps the blank entry plus any rows read before the failure.
			JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
	} // init

	//------------------------------------------------------------------------
	// clear
	//------------------------------------------------------------------------
	public void clear()
	{
		// Clear the fields
		eventSupplierID = 0;
		// Both IDs are reset to 0. IDs from getID start at 1, so the existence check in the next
		// save finds no row with ID 0 and save inserts a new row.
		supplierID = 0;
		supplierDetails.clear();
		supplierItems.clear();
		// Index 0 is the blank status added by getSupplierQuoteStatus.
		supplierQuoteStatus.setSelectedIndex(0);
		accessTime.setSelectedIndex(0);
		setByTime.setSelectedIndex(0);
		startTime.setSelectedIndex(0);
		finishTime.setSelectedIndex(0);
		
		// Reset flag
		foundEventSupplier = false;
		
		supplierQuoteStatus.requestFocus();
	} // clear

	//------------------------------------------------------------------------
	// find
	//------------------------------------------------------------------------
	public void find(int eventSupplierID)
	throws Exception
	{
		// The ID is stored first because the no-argument find reads it from the field.
		this.eventSupplierID = eventSupplierID;
		find();
	} // find

	//------------------------------------------------------------------------
	// find
	//------------------------------------------------------------------------
	public void find()
	throws Exception
	{
		int supplierQuoteStatusID = 0;
		// These four locals only parse the database timestamps. They shadow the combo fields of
		// the same names, which are reached through this.
		LightDateTimeField accessTime = new LightDateTimeField();
		LightDateTimeField setByTime = new LightDateTimeField();
		LightDateTimeField startTime = new LightDateTimeField();
		LightDateTimeField finishTime = new LightDateTimeField();
		
		// Set flag
		foundEventSupplier = false;
		
		// Selects the one row for this event and ID. If there is no such row, the combos keep
		// their current values and foundEventSupplier stays false.
		String query =
			" select SupplierID, " +
			"\t SupplierQuoteStatusID, " + 
			"\t AccessTime, " +
			"\t SetByTime, " +
			"\t StartTime, " +
			"\t FinishTime from " +
			"\t tblEventSupplier " +
			"where\t EventID = " + eventID + " and " +
			"\t ID = " + eventSupplierID;
		
		// Execute the select
		try
		{
			// A query failure leaves foundEventSupplier false, because it was reset before the
			// query.
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			
			// Go through the results
			if (resultSet.next())
			{
				// The field is set directly, so the contact lookup after the query uses the loaded
				// supplier ID.
				supplierID = resultSet.getLong(1);
				supplierQuoteStatusID = resultSet.getInt(2);
				accessTime.setDateTime(resultSet.getTimestamp(3));
				setByTime.setDateTime(resultSet.getTimestamp(4));
				startTime.setDateTime(resultSet.getTimestamp(5));
				finishTime.setDateTime(resultSet.getTimestamp(6));
				
				// Empty text is taken to mean no time is stored, and the combo is left as it is.
				// Otherwise the hour and minute are left-padded to two digits with '0', so 9:05
				// becomes 09:05.
				if (!accessTime.getText().equals(""))
				{
					// On an editable combo, selecting the built string shows it even when it is
					// not one of the preset times.
					this.accessTime.setSelectedItem(StringManager.padStringLeft("" + accessTime.getDateTime().get(Calendar.HOUR_OF_DAY),2,'0') +
						":" + StringManager.padStringLeft("" + accessTime.getDateTime().get(Calendar.MINUTE),2,'0'));
				}
				if (!setByTime.getText().equals(""))
				{
					this.setByTime.setSelectedItem(StringManager.padStringLeft("" + setByTime.getDateTime().get(Calendar.HOUR_OF_DAY),2,'0') +
						":" + StringManager.padStringLeft("" + setByTime.getDateTime().get(Calendar.MINUTE),2,'0'));
				}
				if (!startTime.getText().equals(""))
				{
					this.startTime.setSelectedItem(StringManager.padStringLeft("" + startTime.getDateTime().get(Calendar.HOUR_OF_DAY),2,'0') +
						":" + StringManager.padStringLeft("" + startTime.getDateTime().get(Calendar.MINUTE),2,'0'));
				}
				if (!finishTime.getText().equals(""))
				{
					this.finishTime.setSelectedItem(StringManager.padStringLeft("" + finishTime.getDateTime().get(Calendar.HOUR_OF_DAY),2,'0') +
						":" + StringManager.padStringLeft("" + finishTime.getDateTime().get(Calendar.MINUTE),2,'0'));
				}
				
				foundEventSupplier = true;
			}
		
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
		}
		
		// The follow-on loads run only when the row was found; a missing row leaves the contact
		// and item panels untouched.
		if (foundEventSupplier)
		{
			// Set the supplier quote status
			supplierQuoteStatus.setSelectedItem(getSupplierQuoteStatusName(new Integer(supplierQuoteStatusID)));
			
			// Find the supplier details
			supplierDetails.find(supplierID,eventID);
			
			// Find the items
			supplierItems.find(eventID,eventSupplierID);
		}
		
		supplierQuoteStatus.requestFocus();
	} // find

	//------------------------------------------------------------------------
	// checkMand
	//------------------------------------------------------------------------
	public void checkMand()
	throws Exception
	{
	} // checkMand

	//------------------------------------------------------------------------
	// saveContact
	//------------------------------------------------------------------------
	public void saveContact()
	throws Exception
	{
		try
		{
			// Asks the parent to run its okayAction with false. The method is found by reflection
			// as a public method that takes a single Boolean.
			Class[] parameterTypes = {Boolean.class};
			Object[] arguments = {new Boolean(false)};
			Method okayActionMethod = parent.getClass().getMethod("okayAction",parameterTypes);
			okayActionMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e) 
		{
			// Reflection failures become plain Exceptions with a readable message.
			throw new Exception("No okayAction method found");
		}
		catch (IllegalAccessException e) 
		{
			throw new Exception("The okayAction method could not be accessed");
		}
		catch (InvocationTargetException e) 
		{
			// Unwraps the exception thrown inside okayAction, so the caller sees the parent's own
			// error rather than the reflection wrapper.
			throw (Exception)e.getCause();
		}
	} // saveContact

	//------------------------------------------------------------------------
	// save
	//------------------------------------------------------------------------
	public int save()
	throws Exception
	{
		// Defaults to insert; the existence check below switches to update when the row is already
		// there.
		boolean insert = true;
		
		// Check mandatory fields have been completed
		try
		{
			checkMand();
		}
		catch (Exception me)
		{
			throw me;
		}
		
		// Store whether we are inserting or updating a record by selecting
		// the details for the specified event supplier
		String select = 
			" select 0 from\t tblEventSupplier " + 
			"where\t EventID = " + eventID + " and " +
			"\t ID = " + eventSupplierID;
		
		// Execute the select
		try
		{
			// Insert or update is decided by looking the row up again rather than by
			// foundEventSupplier, so a row written by an earlier save of this panel gets updated.
			ResultSet resultSet = Params.db_statement.executeQuery(select);
			
			// Go through the results
			if (resultSet.next())
			{			
				// Set that we are updating
				insert = false;
			}
		
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
		}
		
		// Get the event date
		LightDateField dateOfEvent = new LightDateField();
		// The event's date supplies the day part for all four times. If tblEvent returns no row,
		// this field stays empty and each block below uses the current date instead.
		dateOfEvent.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		
		select = " select EventDate from\t tblEvent where\t ID = " + eventID;
		
		// Execute the select
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(select);
			
			// Go through the results
			if (resultSet.next())
			{
				dateOfEvent.setDate(resultSet.getDate(1));
			}
		
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
		}

		// Get the access time
		LightDateTimeField accessTime = new LightDateTimeField();
		accessTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
		// A blank selection skips this block and leaves the field unset. With an event date and a
		// selection of 14:30, the text passed on is the formatted date, a space, then 14:30:00.
		if (!((String)this.accessTime.getSelectedItem()).equals(""))
		{
			// Any failure inside this block is reported as an invalid access time, and the
			// underlying message is not kept.
			try
			{
				// Format the date - no event date means the current date
				LightDateField date = new LightDateField();
				date.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
				// The event has no date, so today's date is used for the day part.
				if (dateOfEvent.getText().equals(""))
				{
					date.setDate(Params.getCurrentDate());
				}
				else
				{
					date.setDate(dateOfEvent.getText());
				}
				
				// Format the access time
				accessTime.setDateTime(date.getText() + " " + (String)this.accessTime.getSelectedItem() + ":00");
			}
			catch (Exception ex) { throw new Exception("The access time is not a valid time"); }
		}
		
		// Get the set by time
		LightDateTimeField setByTime = new LightDateTimeField();
		setByTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
		// Same steps as the access time, with the set by time's own error message.
		if (!((String)this.setByTime.getSelectedItem()).equals(""))
		{
			try
			{
				// Format the date - no event date means the current date
				LightDateField date = new LightDateField();
				date.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
				if (dateOfEvent.getText().equals(""))
				{
					date.setDate(Params.getCurrentDate());
				}
				else
				{
					date.setDate(dateOfEvent.getText());
				}
				
				// Format the set by time
				setByTime.setDateTime(date.getText() + " " + (String)this.setByTime.getSelectedItem() + ":00");
			}
			catch (Exception ex) { throw new Exception("The set by time is not a valid time"); }
		}
		
		// Get the start time
		LightDateTimeField startTime = new LightDateTimeField();
		startTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
		// Same steps again for the start time.
		if (!((String)this.startTime.getSelectedItem()).equals(""))
		{
			try
			{
				// Format the date - no event date means the current date
				LightDateField date = new LightDateField();
				date.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
				if (dateOfEvent.getText().equals(""))
				{
					date.setDate(Params.getCurrentDate());
				}
				else
				{
					date.setDate(dateOfEvent.getText());
				}
				
				// Format the start time
				startTime.setDateTime(date.getText() + " " + (String)this.startTime.getSelectedItem() + ":00");
			}
			catch (Exception ex) { throw new Exception("The start time is not a valid time"); }
		}
		
		// Get the finish time
		LightDateTimeField finishTime = new LightDateTimeField();
		finishTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
		// Same steps again for the finish time. All four times must parse before anything is
		// written to the database.
		if (!((String)this.finishTime.getSelectedItem()).equals(""))
		{
			try
			{
				// Format the date - no event date means the current date
				LightDateField date = new LightDateField();
				date.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
				if (dateOfEvent.getText().equals(""))
				{
					date.setDate(Params.getCurrentDate());
				}
				else
				{
					date.setDate(dateOfEvent.getText());
				}
				
				// Format the finish time
				finishTime.setDateTime(date.getText() + " " + (String)this.finishTime.getSelectedItem() + ":00");
			}
			catch (Exception ex) { throw new Exception("The finish time is not a valid time"); }
		}
		
		String saveStatement = "";
		
		// Save the supplier details
		try
		{
			// The supplier contact is saved before the booking row, because the row stores the
			// contact ID that this call returns. A failure here stops save before any
			// tblEventSupplier row is written.
			supplierID = supplierDetails.save();
		}
		catch (Exception ex)
		{
			throw ex;
		}
		
		if (insert)
		{
			// Get the ID
			try
			{
				// A new per-event ID is assigned only on insert. eventSupplierID then keeps it, so
				// a later save from the same panel updates that row.
				eventSupplierID = getID();
			}
			catch (Exception ex)
			{
				throw ex;
			}
			
			// Column order must match the value order: event, ID, supplier, status, then the four
			// times. The selected status name is translated back to its ID.
			saveStatement =
				" insert into tblEventSupplier\t" + 
				"(EventID,\t ID,\t SupplierID,\t SupplierQuoteStatusID,\t AccessTime,\t SetByTime,\t StartTime,\t FinishTime) values " +
				"(" + eventID + "," +
				eventSupplierID + "," +
				supplierID + "," +
				getSupplierQuoteStatusID((String)supplierQuoteStatus.getSelectedItem()) + "," +
				accessTime.getDBDateTime() + "," +
				setByTime.getDBDateTime() + "," +
				startTime.getDBDateTime() + "," +
				finishTime.getDBDateTime() + ")";
		}
		else
		{
			// The update leaves EventID and ID unchanged and uses them only to locate the row.
			saveStatement =
				" update tblEventSupplier set " +
				"   SupplierID = " + supplierID + "," +
				"\t     SupplierQuoteStatusID = " + getSupplierQuoteStatusID((String)supplierQuoteStatus.getSelectedItem()) + "," +
				"\t     AccessTime = " + accessTime.getDBDateTime() + "," +
				"\t     SetByTime = " + setByTime.getDBDateTime() + "," +
				"\t     StartTime = " + startTime.getDBDateTime() + "," +
				"\t     FinishTime = " + finishTime.getDBDateTime() + " " +
				"where  EventID = " + eventID + " and " +
				"   ID = " + eventSupplierID;
		}
		
		// Execute the statement
		try
		{
			// Items are saved after the booking row, under the event ID and the eventSupplierID
			// that was just written.
			Params.db_statement.executeUpdate(saveStatement);
			
			// Save the items
			supplierItems.save(eventID,eventSupplierID);
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
			throw ex;
		}
		
		// Set flag
		foundEventSupplier = true;
		
		// Returns the booking's ID, which is the new one after an insert, so the caller can keep
		// track of the row.
		return eventSupplierID;
	} // save

	//------------------------------------------------------------------------
	// modified
	//------------------------------------------------------------------------
	public boolean modified()
	{
		// Compares the current screen values with a fresh read of the row. When nothing has been
		// found or saved, the baseline is supplier 0, status 0 and blank times, so any filled
		// field counts as a change.
		boolean modifiedFlag = false;
		// These locals shadow the fields; the comparisons below use this. to reach the on-screen
		// values.
		long supplierID = 0;
		int supplierQuoteStatusID = 0;
		LightDateTimeField accessTime = new LightDateTimeField();
		LightDateTimeField setByTime = new LightDateTimeField();
		LightDateTimeField startTime = new LightDateTimeField();
		LightDateTimeField finishTime = new LightDateTimeField();
		String accessTim = "";
		String setByTim = "";
		String startTim = "";
		String finishTim = "";
		
		if (foundEventSupplier)
		{
			String query =
				" select SupplierID, " +
				"\t     SupplierQuoteStatusID, " + 
				"\t     AccessTime, " +
				"\t     SetByTime, " +
				"\t     StartTime, " +
				"\t     FinishTime from " +
				"   tblEventSupplier " +
				"where  EventID = " + eventID + " and " +
				"    ID = " + eventSupplierID;
			
			try
			{
				// The query reuses the same filter as find, so the baseline matches what find
				// would load.
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				
				if (resultSet.next())
				{
					supplierID = resultSet.getLong(1);
					supplierQuoteStatusID = resultSet.getInt(2);
					accessTime.setDateTime(resultSet.getTimestamp(3));
					setByTime.setDateTime(resultSet.getTimestamp(4));
					startTime.setDateTime(resultSet.getTimestamp(5));
					finishTime.setDateTime(resultSet.getTimestamp(6));
					
					// Stored times are turned into the same HH:MM text that find puts into the
					// combos, so a combo that has not been touched compares equal; a stored 18:00
					// gives 18:00.
					if (!accessTime.getText().equals(""))
					{
						accessTim = StringManager.padStringLeft("" + accessTime.getDateTime().get(Calendar.HOUR_OF_DAY),2,'0') +
						":" + StringManager.padStringLeft("" + accessTime.getDateTime().get(Calendar.MINUTE),2,'0');
					}
					if (!setByTime.getText().equals(""))
					{
						setByTim = StringManager.padStringLeft("" + setByTime.getDateTime().get(Calendar.HOUR_OF_DAY),2,'0') +
						":" + StringManager.padStringLeft("" + setByTime.getDateTime().get(Calendar.MINUTE),2,'0');
					}
					if (!startTime.getText().equals(""))
					{
						startTim = StringManager.padStringLeft("" + startTime.getDateTime().get(Calendar.HOUR_OF_DAY),2,'0') +
						":" + StringManager.padStringLeft("" + startTime.getDateTime().get(Calendar.MINUTE),2,'0');
					}
					if (!finishTime.getText().equals(""))
					{
						finishTim = StringManager.padStringLeft("" + finishTime.getDateTime().get(Calendar.HOUR_OF_DAY),2,'0') +
						":" + StringManager.padStringLeft("" + finishTime.getDateTime().get(Calendar.MINUTE),2,'0');
					}
				}
			
				resultSet.close();
			}
			catch (Exception ex)
			{
				// Any read error reports the panel as unmodified instead of throwing.
				return false;
			}
		}
		
		// Each differing field sets the flag, and the checks continue, so the contact and item
		// panels are still asked as well.
		if (supplierID != this.supplierID) modifiedFlag = true;
		if (supplierQuoteStatusID != getSupplierQuoteStatusID((String)supplierQuoteStatus.getSelectedItem())) modifiedFlag = true;
		// The comparison is on exact text, so a typed 9:05 does not equal a stored 09:05 and
		// counts as a change.
		if (!accessTim.equals((String)this.accessTime.getSelectedItem())) modifiedFlag = true;
		if (!setByTim.equals((String)this.setByTime.getSelectedItem())) modifiedFlag = true;
		if (!startTim.equals((String)this.startTime.getSelectedItem())) modifiedFlag = true;
		if (!finishTim.equals((String)this.finishTime.getSelectedItem())) modifiedFlag = true;
		
		// Check if supplier details have been modified
		if (supplierDetails.modified()) modifiedFlag = true;
		
		// Check if supplier items have been modified
		if (supplierItems.modified()) modifiedFlag = true;
		
		return modifiedFlag;
	} // modified

	//------------------------------------------------------------------------
	// contactEmailSent
	//------------------------------------------------------------------------
	public void contactEmailSent(Long contactID, Byte contactType,
		String emailToList, String emailCCList, String emailBCCList, String emailFromList,
		String emailSubject, String emailMessage, Vector<File> emailAttachments, Integer importanceType,
		String standardLetterName, Integer contractType)
	throws Exception
	{
		// Records an email sent to a contact. It writes the email row, its attachment rows and
		// file copies, a contact history entry and, when contractType is positive, an event
		// contract row, then commits them together.
		String saveStatement = null;
		
		// Format the values
		if (emailFromList != null) emailFromList = "'" + StringManager.SQLStringFormat(emailFromList) + "'";
		// Each non-null text is escaped with SQLStringFormat and wrapped in quotes. A null stays
		// null, and string concatenation writes it as the word null, which the database reads as
		// SQL NULL.
		if (emailToList != null) emailToList = "'" + StringManager.SQLStringFormat(emailToList) + "'";
		if (emailCCList != null) emailCCList = "'" + StringManager.SQLStringFormat(emailCCList) + "'";
		if (emailBCCList != null) emailBCCList = "'" + StringManager.SQLStringFormat(emailBCCList) + "'";
		if (emailSubject != null) emailSubject = "'" + StringManager.SQLStringFormat(emailSubject) + "'";
		if (emailMessage != null) emailMessage = "'" + StringManager.SQLStringFormat(emailMessage) + "'";
		// importanceType is unboxed here, so it must not be null.
		int emailImportance = importanceType.intValue();
		// The Attachments flag is 'T' only when at least one file is passed; a null or empty
		// vector gives 'F'.
		String attachments = "'F'";
		if (emailAttachments != null && !emailAttachments.isEmpty())
		{
			attachments = "'T'";
		}
		
		// Get the current date time
		LightDateTimeField emailSentDate = new LightDateTimeField();
		emailSentDate.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
		// The same timestamp is used for the email's sent date and for the contact history entry.
		emailSentDate.setDateTime(Params.getCurrentTime());
		
		// Get the current date
		LightDateField sentDate = new LightDateField();
		sentDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		sentDate.setDate(Params.getCurrentDate());
		
		// Calculate the follow up date
		LightDateField followUpDate = new LightDateField();
		followUpDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		followUpDate.setDate(Params.getCurrentDate());
		// Seven days are added to the Calendar that getDate returns on the follow-up field, which
		// was set to today.
		followUpDate.getDate().add(Calendar.DATE,7);
		
		try
		{
			// Get the email ID
			long emailID = IDGenerator.getID("tblEmail","ID");
			
			// Save the email details
			saveStatement =
				" insert into tblEmail\t" +
				"(ID,\t FromList,\t ToList,\t CCList,\t BCCList,\t Subject,\t SentReceivedDate,\t MessageContentType,\t Attachments,\t Importance,\t MessageText) values (" + 
				emailID + "," +
				emailFromList + "," +
				emailToList + "," +
				emailCCList + "," +
				emailBCCList + "," +
				emailSubject + "," +
				emailSentDate.getDBDateTime() + "," +
				"'text/html'," +
				attachments + "," +
				emailImportance + "," +
				emailMessage + ")";
			
			// Nothing is committed until every insert below has succeeded.
			Params.db_statement.executeUpdate(saveStatement);
			
			// Save the attachments
			if (emailAttachments != null && !emailAttachments.isEmpty())
			{
				// Create the attachment folder
				File directory = new File(Params.attachmentDirectory,"" + emailID);
				// Attachments go into a folder named after the email ID under
				// Params.attachmentDirectory, so the files of different emails are kept apart.
				FileManager.createDirectory(directory);
				
				// Save all the attachments
				for (int i = 0; i < emailAttachments.size(); i++)
				{
					// Attachment IDs run 1, 2, 3 in list order, and each destination keeps the
					// source file's name.
					File emailAttachment = emailAttachments.elementAt(i);
					
					// Create the destination attachment filename
					File attachmentFile = new File(directory,emailAttachment.getName());
					
					// Copy the file
					new CopyFileThread(emailAttachment,attachmentFile).start();
					
					// Set the attachment ID
					int attachmentID = i + 1;
					
					// The row records the destination path after slash formatting and SQL
					// escaping. The copy runs on its own thread, started just above, so this
					// insert does not wait for the copy to finish.
					saveStatement =
						" insert into tblEmailAttachment\t" +
						"(EmailID,\t AttachmentID,\t Filename) values (" +
						emailID + "," +
						attachmentID + "," +
						"'" + StringManager.SQLStringFormat(StringManager.slashStringFormat(attachmentFile.getPath())) + "')";
					
					Params.db_statement.executeUpdate(saveStatement);
				}
			}
			
			// Get the next contact history ID
			int contactHistoryID = getContactHistoryID(contactID.longValue());
			
			// Get the contact name
			String contactName = "";
			// The contact's name is looked up for the history note; the trimmed salutation,
			// forenames and surname are combined by Params.formatName.
			String query =
				" select Salutation, " +
				"\t     Forenames, " +
				"\t     Surname from " +
				"   tblContact " +
				"where  ID = " + contactID.longValue();
			
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			
			if (resultSet.next())
			{
				String salutation = resultSet.getString(1);
				String forenames = resultSet.getString(2);
				String surname = resultSet.getString(3);
				
				if (salutation != null)
				{
					salutation = salutation.trim();
				}
				if (forenames != null)
				{
					forenames = forenames.trim();
				}
				if (surname != null)
				{
					surname = surname.trim();
				}
				
				contactName = Params.formatName(salutation,forenames,surname);
			}
			
			resultSet.close();

			// Contact types: 1 client, 2 additional contact, 3 supplier
			if (contactType.byteValue() == 1 && contactName.equals("")) contactName = "the client";
			// If the contact has no name, a placeholder chosen by contact type is used; any other
			// type value leaves the name empty.
			if (contactType.byteValue() == 2 && contactName.equals("")) contactName = "the contact";
			if (contactType.byteValue() == 3 && contactName.equals("")) contactName = "the supplier";
			
			// Add an entry to the contact history
			String notes = "";
			// With a standard letter name of Quote and a supplier with no name, the note reads
			// "Quote email sent to the supplier".
			if (standardLetterName != null && !standardLetterName.equals(""))
			{
				notes = "'" + StringManager.SQLStringFormat(standardLetterName + " email sent to " + contactName) + "'";
			}
			else
			{
				notes = "'" + StringManager.SQLStringFormat("Email sent to " + contactName) + "'";
			}
			
			// The email path writes ContactHistoryType 1 and MadeOrReceived 1, records the current
			// user, and links the entry to the email through EmailID. The history ID is one more
			// than this contact's highest.
			saveStatement =
				" insert into tblContactHistory\t" +
				"(ContactID,\t ID,\t EventID,\t ContactDateTime,\t ContactHistoryType,\t MadeOrReceived,\t UserID,\t ContactNotes,\t EmailID) values (" +
				contactID.longValue() + "," +
				contactHistoryID + "," +
				eventID + "," +
				emailSentDate.getDBDateTime() + "," +
				"1," +
				"1," +
				"'" + Params.userID + "'," +
				notes + "," +
				emailID + ")";
			
			// The history row must exist before the contract row, which refers to it by
			// contactHistoryID.
			Params.db_statement.executeUpdate(saveStatement);
			
			// Enter into the contracts if necessary
			if (contractType.intValue() > 0)
			{
				// Get the next event contract ID
				int eventContractID = getEventContractID();
				
				// A contractType of 0 or less skips this row. The contract links back to the
				// history entry, its ID is one more than the event's highest contract ID, and its
				// dates are today and the follow-up date.
				saveStatement =
					" insert into tblEventContract " +
					"  (EventID, " +
					"   ID, " +
					"   ContactID, " +
					"   ContactHistoryID, " +
					"   ContractType, " +
					"   SentDate, " +
					"   FollowUpDate) values (" +
					eventID + "," +
					eventContractID + "," +
					contactID.longValue() + "," +
					contactHistoryID + "," +
					contractType.intValue() + "," +
					sentDate.getDBDate() + "," +
					followUpDate.getDBDate() + ")";
				
				// This is the last write before the commit.
				Params.db_statement.executeUpdate(saveStatement);
			}
			
			// Commit the changes
			Params.db.commit();
			
			// Views are refreshed only after the commit. An exception from a refresh still reaches
			// the rollback below, but the committed rows stay.
			supplierDetails.refreshContactHistory();
			refreshContracts();
		}
		catch (SQLException ex)
		{
			try
			{
				// A failure before the commit undoes every insert made above. A rollback error is
				// ignored, so the original error is the one thrown.
				Params.db.rollback();
			}
			catch (SQLException re) {}
			
			// The SQL error is rethrown with its state and code after the rollback.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
			try
			{
				Params.db.rollback();
			}
			catch (SQLException re) {}
			
			throw ex;
		}
	} // contactEmailSent

	//------------------------------------------------------------------------
	// contactLetterCreated
	//------------------------------------------------------------------------
	public void contactLetterCreated(Long contactID, Byte contactType, String standardLetterName,
		String letterText, Integer contractType, File wordFile)
	throws Exception
	{
		// Follows the same flow as contactEmailSent for a letter: a tblLetter row, a history entry
		// pointing to it and to the Word file path, and an optional contract row, all committed
		// together.
		String saveStatement = null;
		
		// Format the values
		if (letterText != null) letterText = "'" + StringManager.SQLStringFormat(letterText) + "'";
		
		// Get the current date time
		LightDateTimeField contactDateTime = new LightDateTimeField();
		contactDateTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
		// One timestamp serves as the history entry's contact time.
		contactDateTime.setDateTime(Params.getCurrentTime());
		
		// Get the current date
		LightDateField sentDate = new LightDateField();
		sentDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		sentDate.setDate(Params.getCurrentDate());
		
		// Calculate the follow up date
		LightDateField followUpDate = new LightDateField();
		followUpDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		followUpDate.setDate(Params.getCurrentDate());
		followUpDate.getDate().add(Calendar.DATE,7);
		
		// Format the values
		String filename = null;
		if (wordFile != null)
		{
			// The Word file path is stored escaped and quoted. With no file, the value stays null
			// and is written as SQL NULL.
			filename = "'" + StringManager.SQLStringFormat(wordFile.getPath()) + "'";
		}
		
		try
		{
			// Get the letter ID
			long letterID = IDGenerator.getID("tblLetter","ID");
			
			// Save the letter
			saveStatement =
				" insert into tblLetter\t" +
				"(ID,\t LetterText) values (" +
				letterID + "," +
				letterText + ")";
			
			// The letter ID comes from IDGenerator, while the history and contract IDs below are
			// counted per contact and per event.
			Params.db_statement.executeUpdate(saveStatement);
			
			// Get the next contact history ID
			int contactHistoryID = getContactHistoryID(contactID.longValue());
			
			// Get the contact name
			String contactName = "";
			String query =
				" select Salutation, " +
				"\t     Forenames, " +
				"\t     Surname from " +
				"   tblContact " +
				"where  ID = " + contactID.longValue();
			
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			
			if (resultSet.next())
			{
				String salutation = resultSet.getString(1);
				String forenames = resultSet.getString(2);
				String surname = resultSet.getString(3);
				
				if (salutation != null)
				{
					salutation = salutation.trim();
				}
				if (forenames != null)
				{
					forenames = forenames.trim();
				}
				if (surname != null)
				{
					surname = surname.trim();
				}
				
				contactName = Params.formatName(salutation,forenames,surname);
			}
			
			resultSet.close();

			// Contact types: 1 client, 2 additional contact, 3 supplier
			if (contactType.byteValue() == 1 && contactName.equals("")) contactName = "the client";
			if (contactType.byteValue() == 2 && contactName.equals("")) contactName = "the contact";
			if (contactType.byteValue() == 3 && contactName.equals("")) contactName = "the supplier";
			
			// Add an entry to the contact history
			String notes = "";
			if (standardLetterName != null && !standardLetterName.equals(""))
			{
				// For example, a standard letter named Booking sent to a client with no name gives
				// "Booking letter sent to the client".
				notes = "'" + StringManager.SQLStringFormat(standardLetterName + " letter sent to " + contactName) + "'";
			}
			else
			{
				notes = "'" + StringManager.SQLStringFormat("Letter sent to " + contactName) + "'";
			}
			
			// Letter entries use ContactHistoryType 2 and carry both the LetterID and the file
			// name.
			saveStatement =
				" insert into tblContactHistory\t" +
				"(ContactID,\t ID,\t EventID,\t ContactDateTime,\t ContactHistoryType,\t MadeOrReceived,\t UserID,\t ContactNotes,\t LetterID,\t Filename) values (" +
				contactID.longValue() + "," +
				contactHistoryID + "," +
				eventID + "," +
				contactDateTime.getDBDateTime() + "," +
				"2," +
				"1," +
				"'" + Params.userID + "'," +
				notes + "," +
				letterID + "," +
				filename + ")";
			
			Params.db_statement.executeUpdate(saveStatement);
			
			// Enter into the contracts if necessary
			if (contractType.intValue() > 0)
			{
				// Get the next event contract ID
				int eventContractID = getEventContractID();
				
				saveStatement =
					" insert into tblEventContract " +
					"  (EventID, " +
					"   ID, " +
					"   ContactID, " +
					"   ContactHistoryID, " +
					"   ContractType, " +
					"   SentDate, " +
					"   FollowUpDate) values (" +
					eventID + "," +
					eventContractID + "," +
					contactID.longValue() + "," +
					contactHistoryID + "," +
					contractType.intValue() + "," +
					sentDate.getDBDate() + "," +
					followUpDate.getDBDate() + ")";
				
				Params.db_statement.executeUpdate(saveStatement);
			}
			
			// Commit the changes
			Params.db.commit();
			
			supplierDetails.refreshContactHistory();
			refreshContracts();
			// Unlike the email path, the letter path also asks the parent to refresh its related
			// files.
			refreshRelatedFiles();
		}
		catch (SQLException ex)
		{
			try
			{
				Params.db.rollback();
			}
			catch (SQLException re) {}
			
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
			try
			{
				Params.db.rollback();
			}
			catch (SQLException re) {}
			
			throw ex;
		}
	} // contactLetterCreated

	//------------------------------------------------------------------------
	// getContactHistoryID
	//------------------------------------------------------------------------
	private int getContactHistoryID(long contactID)
	throws Exception
	{
		// History IDs are numbered per contact: one more than the contact's highest, or 1 when the
		// contact has no history, since MAX gives NULL and that is read as 0.
		int contactHistoryID = 0;
		
		// Get the contact history ID from the database
		String query = " select max(ID) from\t tblContactHistory where\t ContactID = " + contactID;
		
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			
			// Go through the results
			if (resultSet.next())
			{
				contactHistoryID = resultSet.getInt(1);
			}
		
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
		}
		
		// Increment the contact history ID
		contactHistoryID++;
		
		return contactHistoryID;
	} // getContactHistoryID

	//------------------------------------------------------------------------
	// getEventContractID
	//------------------------------------------------------------------------
	private int getEventContractID()
	throws Exception
	{
		// Contract IDs are numbered per event in the same way; an event with contracts 1 and 2
		// gets 3.
		int eventContractID = 0;
		
		// Get the event contracts ID from the database
		String query = " select max(ID) from\t tblEventContract where\t EventID = " + eventID;
		
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			
			// Go through the results
			if (resultSet.next())
			{
				eventContractID = resultSet.getInt(1);
			}
		
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
		}
		
		// Increment the event contract ID
		eventContractID++;
		
		return eventContractID;
	} // getEventContractID

	//------------------------------------------------------------------------
	// refreshContracts
	//------------------------------------------------------------------------
	public void refreshContracts()
	throws Exception
	{
		try
		{
			// A null parameter type array asks getMethod for a method with no arguments, and a
			// null argument array invokes it with none.
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method refreshContractsMethod = parent.getClass().getMethod("refreshContracts",parameterTypes);
			refreshContractsMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e) 
		{
			throw new Exception("No refreshContracts method found");
		}
		catch (IllegalAccessException e) 
		{
			throw new Exception("The refreshContracts method could not be accessed");
		}
		catch (InvocationTargetException e) 
		{
			// The parent's own exception is rethrown unwrapped.
			throw (Exception)e.getCause();
		}
	} // refreshContracts

	//------------------------------------------------------------------------
	// refreshRelatedFiles
	//------------------------------------------------------------------------
	public void refreshRelatedFiles()
	throws Exception
	{
		try
		{
			// Same reflective call as refreshContracts, made for the parent's refreshRelatedFiles.
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method refreshRelatedFilesMethod = parent.getClass().getMethod("refreshRelatedFiles",parameterTypes);
			refreshRelatedFilesMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e) 
		{
			throw new Exception("No refreshRelatedFiles method found");
		}
		catch (IllegalAccessException e) 
		{
			throw new Exception("The refreshRelatedFiles method could not be accessed");
		}
		catch (InvocationTargetException e) 
		{
			throw (Exception)e.getCause();
		}
	} // refreshRelatedFiles

	//------------------------------------------------------------------------
	// setRelatedFilesDirectory
	//------------------------------------------------------------------------
	public void setRelatedFilesDirectory(File relatedFilesDirectory)
	throws Exception
	{
		try
		{
			// The parent method must be public and declared with exactly one File parameter, since
			// getMethod matches parameter types.
			Class[] parameterTypes = {File.class};
			Object[] arguments = {relatedFilesDirectory};
			Method setRelatedFilesDirectoryMethod = parent.getClass().getMethod("setRelatedFilesDirectory",parameterTypes);
			setRelatedFilesDirectoryMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e) 
		{
			throw new Exception("No setRelatedFilesDirectory method found");
		}
		catch (IllegalAccessException e) 
		{
			throw new Exception("The setRelatedFilesDirectory method could not be accessed");
		}
		catch (InvocationTargetException e) 
		{
			throw (Exception)e.getCause();
		}
	} // setRelatedFilesDirectory

	//------------------------------------------------------------------------
	// requestFocus
	//------------------------------------------------------------------------
	@Override
	public void requestFocus()
	{
		// Focus goes to the status combo, the first field on the form, instead of to the panel
		// itself.
		supplierQuoteStatus.requestFocus();
	} // requestFocus

	//------------------------------------------------------------------------
	// setAccessTime
	//------------------------------------------------------------------------
	public void setAccessTime(String accessTime)
	{
		// Accepts any text; because the combo is editable, a value outside the preset list is
		// still shown and later saved.
		this.accessTime.setSelectedItem(accessTime);
	} // setAccessTime

	//------------------------------------------------------------------------
	// setSetByTime
	//------------------------------------------------------------------------
	public void setSetByTime(String setByTime)
	{
		this.setByTime.setSelectedItem(setByTime);
	} // setSetByTime

	//------------------------------------------------------------------------
	// setStartTime
	//------------------------------------------------------------------------
	public void setStartTime(String startTime)
	{
		this.startTime.setSelectedItem(startTime);
	} // setStartTime

	//------------------------------------------------------------------------
	// setFinishTime
	//------------------------------------------------------------------------
	public void setFinishTime(String finishTime)
	{
		this.finishTime.setSelectedItem(finishTime);
	} // setFinishTime

	//------------------------------------------------------------------------
	// setCommissionRate
	//------------------------------------------------------------------------
	public void setCommissionRate(float commissionRate)
	{
		// The commission rate is held by the items grid, not by this panel.
		supplierItems.setCommissionRate(commissionRate);
	} // setCommissionRate

	//------------------------------------------------------------------------
	// getSupplier
	//------------------------------------------------------------------------
	public Contact getSupplier()
	{
		return supplierDetails;
	} // getSupplier

	//------------------------------------------------------------------------
	// getDescription
	//------------------------------------------------------------------------
	public String getDescription()
	{
		// The description text is built by the items grid from its rows.
		return supplierItems.getDescriptions();
	} // getDescription

	//------------------------------------------------------------------------
	// getSupplierQuoteStatusID
	//------------------------------------------------------------------------
	public int getSupplierQuoteStatusID()
	{
		// Translates the selected status name into its ID through the parallel vectors.
		return getSupplierQuoteStatusID((String)supplierQuoteStatus.getSelectedItem());
	} // getSupplierQuoteStatusID

	//------------------------------------------------------------------------
	// getSupplierQuoteStatusName
	//------------------------------------------------------------------------
	public String getSupplierQuoteStatusName()
	{
		// Returns the displayed name; the blank entry gives an empty string.
		return (String)supplierQuoteStatus.getSelectedItem();
	} // getSupplierQuoteStatusName

	//------------------------------------------------------------------------
	// setEventID
	//------------------------------------------------------------------------
	public void setEventID(long eventID)
	{
		// Set the event ID
		this.eventID = eventID;
		
		// Set the event ID in the supplier details
		supplierDetails.setEventID(this.eventID);
	} // setEventID

} // EventSupplier
