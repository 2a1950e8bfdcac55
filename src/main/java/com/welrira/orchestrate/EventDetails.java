/*
 * Shows, edits, saves and deletes one tblEvent row with its client link, venue, suppliers,
 * contracts and related-files folder, and records emails and letters sent to the event's contacts.
 * init fills the look-up combos and initialises the sub-panels, then clear resets the screen;
 * showEvent loads an event through find, and save inserts or updates the row before the client,
 * venue, supplier and contract panels save under its ID. Changes are detected by comparing a
 * pipe-joined snapshot of the fields with savedDetails and by asking each sub-panel. eventID,
 * foundEvent, venueID, venueContactID and clientID carry the state these steps share, and all
 * database work goes through the statement and connection in Params.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.DateField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * The "Event Details" screen: the event's own details, its client, venue, suppliers,
 * contracts and related files
 */
public class EventDetails extends JPanel
{
	// The times of day an event's times may be set to
	public static final String[] eventTimes = createEventTimes();

	// The look-up tables of the event's combo boxes
	private static final String[] lookupTables = { "tblEventManager", "tblEventStatus", "tblOccasion", "tblStyle",
		"tblDressCode", "tblBudget", "tblCommissionEntity" };
	/**
	 * lookupTables, lookupColumns and lookupLabels are parallel: index i describes one combo box,
	 * and their order fixes result columns 11 to 17 in find and the parameter order in save.
	 */
	private static final String[] lookupColumns = { "EventManagerID", "EventStatusID", "OccasionID", "StyleID",
		"DressCodeID", "BudgetID", "CommissionEntityID" };
	private static final String[] lookupLabels = { "Manager: ", "Status: ", "Occasion: ", "Style: ",
		"Dress code: ", "Budget: ", "Commission: " };

	/**
	 * Time columns come after the seven look-up columns, at result columns 18 to 21 in find.
	 */
	private static final String[] timeColumns = { "AccessTime", "SetByTime", "StartTime", "FinishTime" };
	private static final String[] timeLabels = { "Access: ", "  Set by: ", "  Start: ", "  Finish: " };

	/**
	 * Zero while the screen holds no stored event; set by showEvent, or by save when it inserts.
	 */
	private long eventID;
	/**
	 * True once the event's tblEvent row exists; save inserts when this is false and updates
	 * otherwise.
	 */
	private boolean foundEvent = false;
	private long venueID;
	private long venueContactID;
	/**
	 * Linked client from tblEventClient; zero means none, and save compares it with the ID
	 * client.save returns.
	 */
	private long clientID;
	/**
	 * IDs inserted since getAddedEvents last ran, minus any deleted since.
	 */
	private Vector<Long> addedEvents = new Vector<Long>();
	/**
	 * Snapshot from getDetails taken after each clear, add, load and save; modified compares the
	 * current fields with it.
	 */
	private String savedDetails = "";

	// Event details
	private TextField referenceNumber = new TextField(15);
	private DateField eventDate = new DateField(10);
	private DateField dateOfEnquiry = new DateField(10);
	private JComboBox[] lookups = new JComboBox[lookupTables.length];
	/**
	 * For each look-up combo, the table row IDs in the same order as its items, where index 0 is
	 * the blank item with ID 0.
	 */
	private Vector<Vector<Integer>> lookupIDs = new Vector<Vector<Integer>>();
	private AmountField commissionRate = new AmountField(6);
	private NumberField numberOfGuests = new NumberField(5);
	private JComboBox[] times = new JComboBox[timeColumns.length];
	private TextField relatedDocumentDirectory = new TextField(40);
	private JButton chooseRelatedDocumentDirectory = new JButton(Images.moreIcon);
	private TextArea notes = new TextArea(5, 5);
	private TextArea brief = new TextArea(5, 5);

	// Panels
	private Contact client = new Contact(Contact.contactType_CLIENT, this);
	private EventVenue venue = new EventVenue(this);
	private EventSuppliers suppliers = new EventSuppliers(this);
	private EventContracts contracts = new EventContracts(this);
	private DirectoryFiles relatedFiles = new DirectoryFiles();

	// Supplier and contract controls
	private JComboBox supplierQuoteStatusFilter = new JComboBox();
	/**
	 * Row IDs parallel to the filter combo's items, index 0 being the blank item with ID 0.
	 */
	private Vector<Integer> supplierQuoteStatusFilterIDs = new Vector<Integer>();
	private JScrollPane eventScrollPane;

	/**
	 * Constructor
	 */
	public EventDetails()
	{
		setupPanel();
	}

	/**
	 * Builds 97 entries: a blank at index 0, then 96 quarter hours; for i = 37, 37 / 4 = 9 and (37
	 * % 4) * 15 = 15 give "09:15" at index 38, and i = 95 gives "23:45".
	 */
	private static String[] createEventTimes()
	{
		String[] times = new String[97];
		times[0] = "";
		for (int i = 0; i < 96; i++)
		{
			times[i + 1] = StringManager.padStringLeft("" + i / 4, 2, '0') + ":" + StringManager.padStringLeft("" + (i % 4) * 15, 2, '0');
		}
		return times;
	}

	/**
	 * Method to setup the panel
	 */
	private void setupPanel()
	{
		eventDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		dateOfEnquiry.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		notes.setWrapStyleWord(true);
		notes.setLineWrap(true);
		brief.setWrapStyleWord(true);
		brief.setLineWrap(true);

		// Both label and field grids have four rows: look-ups 0 to 3 fill the first pair, and
		// look-ups 4 to 6 plus the rate fill the second.
		JPanel lookupLabelsPanel = new JPanel(new GridLayout(4, 0, 0, 7));
		JPanel lookupFieldsPanel = new JPanel(new GridLayout(4, 0, 0, 3));
		JPanel lookupLabelsPanel2 = new JPanel(new GridLayout(4, 0, 0, 7));
		JPanel lookupFieldsPanel2 = new JPanel(new GridLayout(4, 0, 0, 3));
		for (int i = 0; i < lookupTables.length; i++)
		{
			lookups[i] = new JComboBox();
			lookups[i].setEditable(false);
			lookups[i].setPreferredSize(new Dimension(180, 21));
			lookups[i].setBackground(Color.white);
			lookups[i].setFont(lookups[i].getFont().deriveFont(Font.PLAIN));
			// One ID vector per combo, added in the same index order that getLookups and save rely
			// on.
			lookupIDs.addElement(new Vector<Integer>());
			(i < 4 ? lookupLabelsPanel : lookupLabelsPanel2).add(new JLabel(lookupLabels[i]));
			(i < 4 ? lookupFieldsPanel : lookupFieldsPanel2).add(flowPanel(lookups[i]));
		}
		lookupLabelsPanel2.add(new JLabel("Rate %: "));
		lookupFieldsPanel2.add(flowPanel(commissionRate));

		JPanel timesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		// Each time combo lists eventTimes, so a blank selection means no time and is saved as
		// NULL.
		for (int i = 0; i < timeColumns.length; i++)
		{
			times[i] = new JComboBox(eventTimes);
			times[i].setBackground(Color.white);
			times[i].setFont(times[i].getFont().deriveFont(Font.PLAIN));
			timesPanel.add(new JLabel(timeLabels[i]));
			timesPanel.add(times[i]);
		}

		chooseRelatedDocumentDirectory.setPreferredSize(new Dimension(25, 22));
		chooseRelatedDocumentDirectory.setToolTipText("Choose the related files folder");
		chooseRelatedDocumentDirectory.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				chooseRelatedFilesDirectory();
			}
		});

		JPanel eventLabelsPanel = new JPanel(new GridLayout(4, 0, 0, 7));
		eventLabelsPanel.add(new JLabel("Reference: "));
		eventLabelsPanel.add(new JLabel("Event date: "));
		eventLabelsPanel.add(new JLabel("Guests: "));
		eventLabelsPanel.add(new JLabel("Times: "));
		JPanel eventFieldsPanel = new JPanel(new GridLayout(4, 0, 0, 3));
		eventFieldsPanel.add(flowPanel(referenceNumber));
		eventFieldsPanel.add(flowPanel(eventDate, new JLabel("    Date of enquiry: "), dateOfEnquiry));
		eventFieldsPanel.add(flowPanel(numberOfGuests));
		eventFieldsPanel.add(timesPanel);

		Box eventBox = Box.createHorizontalBox();
		eventBox.add(eventLabelsPanel);
		eventBox.add(Box.createHorizontalStrut(4));
		eventBox.add(eventFieldsPanel);
		eventBox.add(Box.createHorizontalStrut(15));
		eventBox.add(lookupLabelsPanel);
		eventBox.add(lookupFieldsPanel);
		eventBox.add(Box.createHorizontalStrut(15));
		eventBox.add(lookupLabelsPanel2);
		eventBox.add(lookupFieldsPanel2);

		// Suppliers tab: add, delete, quote status filter and export
		supplierQuoteStatusFilter.setBackground(Color.white);
		supplierQuoteStatusFilter.setFont(supplierQuoteStatusFilter.getFont().deriveFont(Font.PLAIN));
		supplierQuoteStatusFilter.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				int i = supplierQuoteStatusFilter.getSelectedIndex();
				// The filter is passed on only when an event is loaded; the chosen index maps to
				// its row ID, 0 for the blank entry.
				if (i >= 0 && eventID > 0)
					suppliers.setSupplierQuoteStatusFilter(supplierQuoteStatusFilterIDs.elementAt(i).intValue(),
						(String)supplierQuoteStatusFilter.getSelectedItem());
			}
		});
		JButton exportSuppliers = new JButton("Export to Excel");
		exportSuppliers.setToolTipText("Export the event's suppliers to Excel");
		exportSuppliers.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Export only runs after the event is saved; no selection is treated as the blank
				// entry at index 0.
				if (saveEvent())
				{
					int i = Math.max(0, supplierQuoteStatusFilter.getSelectedIndex());
					new ExportEventSuppliersToExcel(EventDetails.this, eventID, supplierQuoteStatusFilterIDs.elementAt(i).intValue(),
						(String)supplierQuoteStatusFilter.getSelectedItem());
				}
			}
		});
		// The add and delete buttons call the suppliers panel's add or delete method by name
		// through panelButton.
		JPanel suppliersToolBar = flowPanel(panelButton(Images.addIcon, "Add a supplier", suppliers, "add"),
			panelButton(Images.deleteIcon, "Delete the selected supplier(s)", suppliers, "delete"),
			new JLabel("    Quote status: "), supplierQuoteStatusFilter, new JLabel("    "), exportSuppliers);
		JPanel suppliersPanel = new JPanel(new BorderLayout(0, 5));
		suppliersPanel.add(suppliersToolBar, BorderLayout.NORTH);
		suppliersPanel.add(suppliers, BorderLayout.CENTER);

		JPanel contractsPanel = new JPanel(new BorderLayout(0, 5));
		contractsPanel.add(flowPanel(panelButton(Images.addIcon, "Add a contract", contracts, "add"),
			panelButton(Images.deleteIcon, "Delete the selected contract(s)", contracts, "delete")), BorderLayout.NORTH);
		contractsPanel.add(contracts, BorderLayout.CENTER);

		JPanel relatedFilesPanel = new JPanel(new BorderLayout(0, 5));
		relatedFilesPanel.add(flowPanel(new JLabel("Folder: "), relatedDocumentDirectory, chooseRelatedDocumentDirectory),
			BorderLayout.NORTH);
		relatedFilesPanel.add(relatedFiles, BorderLayout.CENTER);

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add("Client", client);
		tabbedPane.add("Venue", venue);
		tabbedPane.add("Suppliers", suppliersPanel);
		tabbedPane.add("Contracts", contractsPanel);
		tabbedPane.add("Related Files", relatedFilesPanel);
		tabbedPane.add("Notes", borderPanel(new JScrollPane(notes)));
		tabbedPane.add("Brief", borderPanel(new JScrollPane(brief)));

		JPanel eventPanel = new JPanel(new BorderLayout(0, 5));
		eventPanel.add(eventBox, BorderLayout.NORTH);
		eventPanel.add(tabbedPane, BorderLayout.CENTER);
		eventPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		eventScrollPane = new JScrollPane(eventPanel);
		contracts.setParentPane(eventScrollPane);
		setLayout(new BorderLayout());
		add(eventScrollPane, BorderLayout.CENTER);
	}

	private static JPanel flowPanel(java.awt.Component... components)
	{
		// Left-aligned with no gaps, so fields sit flush inside the grid cells.
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		for (java.awt.Component component : components)
			panel.add(component);
		return panel;
	}

	private static JPanel borderPanel(java.awt.Component component)
	{
		JPanel panel = new JPanel(new BorderLayout(0, 0));
		panel.add(component, BorderLayout.CENTER);
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		return panel;
	}

	// A button that saves the event, then calls the panel's add or delete method
	private JButton panelButton(javax.swing.ImageIcon icon, String toolTip, final Object panel, final String method)
	{
		JButton button = new JButton(icon);
		button.setPreferredSize(new Dimension(22, 22));
		button.setToolTipText(toolTip);
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if (!saveEvent())
					return;
				try
				{
					// getMethod finds only public methods, here with no parameters; an exception
					// thrown inside arrives wrapped, so its cause's message is shown.
					panel.getClass().getMethod(method).invoke(panel);
				}
				catch (java.lang.reflect.InvocationTargetException ex)
				{
					JOptionPane.showMessageDialog(Params.frame, ex.getCause().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
				catch (Exception ex)
				{
					// Other failures, such as a missing method, show their own message.
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		return button;
	}

	// Save the event (through the navigation, which commits) so that its parts can be added to
	private boolean saveEvent()
	{
		// A stored event with no changes counts as saved without writing; a new event (eventID 0)
		// or a changed one goes through the navigation's save, whose result decides whether the
		// button action continues.
		return (eventID > 0 && !modified()) || Params.navigation.actionSave();
	}

	private void chooseRelatedFilesDirectory()
	{
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose A Directory");
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// A blank folder field starts at Params.relatedFilesDirectory; if that path is not a
		// directory, the working directory is used instead.
		File dir = new File(relatedDocumentDirectory.getText().equals("") ? Params.relatedFilesDirectory : relatedDocumentDirectory.getText());
		fc.setCurrentDirectory(dir.isDirectory() ? dir : new File(System.getProperty("user.dir")));
		if (fc.showDialog(Params.frame, "Ok") == JFileChooser.APPROVE_OPTION)
		{
			relatedDocumentDirectory.setText(fc.getSelectedFile().getPath());
			relatedFiles.find(fc.getSelectedFile());
		}
	}

	/**
	 * Method to read the look-up lists
	 * @throws java.lang.Exception
	 */
	private void getLookups()
		throws Exception
	{
		try
		{
			// Combo i is filled from table i together with ID vector i, keeping the three lists
			// aligned.
			for (int i = 0; i < lookupTables.length; i++)
				readLookup(lookupTables[i], lookups[i], lookupIDs.elementAt(i));
			readLookup("tblSupplierQuoteStatus", supplierQuoteStatusFilter, supplierQuoteStatusFilterIDs);
		}
		catch (SQLException ex)
		{
			// SQL errors are rethrown with their SQL state and vendor error code added to the
			// message.
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
	}

	private static void readLookup(String table, JComboBox combo, Vector<Integer> ids)
		throws SQLException
	{
		// Every look-up starts with a blank item of ID 0 so index 0 always means none; rows (5,
		// "Gold") and (2, "Silver") give items "", "Gold", "Silver" and IDs 0, 5, 2.
		combo.removeAllItems();
		ids.removeAllElements();
		combo.addItem("");
		ids.addElement(new Integer(0));

		ResultSet resultSet = Params.db_statement.executeQuery(" select ID, Name from "+table+" order by Name");
		while (resultSet.next())
		{
			String name = resultSet.getString(2);
			// A null name shows as blank, keeping items and IDs the same length.
			combo.addItem(name == null ? "" : name.trim());
			ids.addElement(new Integer(resultSet.getInt(1)));
		}
		resultSet.close();
	}

	/**
	 * Method to perform a mandatory field check
	 * @throws java.lang.Exception
	 */
	public void checkMand()
		throws Exception
	{
		// Only the reference number is mandatory; text of spaces alone counts as empty.
		if (referenceNumber.getText().trim().equals(""))
		{
			referenceNumber.requestFocus();
			throw new Exception("Enter a reference number");
		}
	}

	/**
	 * Method to initialise the screen
	 */
	public void init()
	{
		try
		{
			// A look-up failure is shown, but init goes on to set up the panels and clear the
			// screen.
			getLookups();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
		eventDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		dateOfEnquiry.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		commissionRate.setAmountFormat(Params.rateFormat);

		client.init();
		venue.init();
		suppliers.init();
		contracts.init();
		relatedFiles.init();

		// Clearing last selects the blank item of each freshly loaded combo and takes the first
		// snapshot.
		clear();
	}

	/**
	 * Method to clear the fields
	 */
	public void clear()
	{
		// Zeroing the IDs and foundEvent makes the next save insert a new event.
		eventID = 0;
		foundEvent = false;
		venueID = 0;
		venueContactID = 0;
		clientID = 0;

		referenceNumber.setText("");
		eventDate.setDate((java.util.Date)null);
		dateOfEnquiry.setDate((java.util.Date)null);
		for (int i = 0; i < lookups.length; i++)
			lookups[i].setSelectedIndex(lookups[i].getItemCount() > 0 ? 0 : -1);
		commissionRate.setAmount(0);
		numberOfGuests.setNumber(0);
		for (int i = 0; i < times.length; i++)
			times[i].setSelectedIndex(0);
		relatedDocumentDirectory.setText("");
		notes.setText("");
		brief.setText("");
		if (supplierQuoteStatusFilter.getItemCount() > 0)
			supplierQuoteStatusFilter.setSelectedIndex(0);

		client.clear();
		client.setEventID(0);
		venue.clear();
		venue.setEventID(0);
		suppliers.clear();
		contracts.clear();
		relatedFiles.clear();

		// The snapshot is taken after resetting, so an empty screen counts as unmodified.
		savedDetails = getDetails();
		referenceNumber.requestFocus();
	}

	/**
	 * Method to start a new event
	 */
	public void add()
	{
		clear();
		// Today's date of enquiry is a default, so the snapshot is retaken and it alone does not
		// count as a change.
		dateOfEnquiry.setDate(Calendar.getInstance());
		savedDetails = getDetails();
	}

	/**
	 * Method to show an event
	 * @param eventID
	 * @throws java.lang.Exception
	 */
	public void showEvent(Long eventID)
		throws Exception
	{
		// Clearing first drops IDs from the previous event; if find then throws, the screen stays
		// empty with foundEvent false.
		clear();
		this.eventID = eventID.longValue();
		find();
	}

	/**
	 * Method to find the current event
	 * @throws java.lang.Exception
	 */
	private void find()
		throws Exception
	{
		// Columns 1 to 10 are fixed, then the seven look-up IDs (11 to 17), then the four times
		// (18 to 21); the reads below index into this order.
		String query = " select ReferenceNumber, EventDate, DateOfEnquiry, CommissionRate, NumberOfGuests,"+
			" RelatedDocumentDirectory, Notes, Brief, VenueID, VenueContactID";
		for (int i = 0; i < lookupColumns.length; i++)
			query += ", "+lookupColumns[i];
		for (int i = 0; i < timeColumns.length; i++)
			query += ", "+timeColumns[i];
		query += " from tblEvent where ID = "+eventID;

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next())
			{
				referenceNumber.setText(trim(resultSet.getString(1)));
				eventDate.setDate(resultSet.getDate(2));
				dateOfEnquiry.setDate(resultSet.getDate(3));
				commissionRate.setAmount(resultSet.getDouble(4));
				numberOfGuests.setNumber(resultSet.getInt(5));
				relatedDocumentDirectory.setText(trim(resultSet.getString(6)));
				notes.setText(trim(resultSet.getString(7)));
				brief.setText(trim(resultSet.getString(8)));
				venueID = resultSet.getLong(9);
				venueContactID = resultSet.getLong(10);
				for (int i = 0; i < lookups.length; i++)
				{
					// getInt gives 0 for NULL, which matches the blank item; an ID not in the list
					// gives -1, which Math.max also turns into the blank item.
					int index = lookupIDs.elementAt(i).indexOf(new Integer(resultSet.getInt(11 + i)));
					lookups[i].setSelectedIndex(Math.max(0, index));
				}
				for (int i = 0; i < times.length; i++)
				{
					Timestamp time = resultSet.getTimestamp(11 + lookups.length + i);
					// A stored time becomes "HH:mm" to match an eventTimes entry; a time off the
					// quarter hours matches no item, and the non-editable combo then keeps its
					// blank selection.
					times[i].setSelectedItem(time == null ? "" : new java.text.SimpleDateFormat("HH:mm").format(time));
				}
				foundEvent = true;
			}
			resultSet.close();

			// The client is linked through a separate table; with no link row, clientID stays 0.
			resultSet = Params.db_statement.executeQuery(" select ClientID from tblEventClient where EventID = "+eventID);
			if (resultSet.next())
				clientID = resultSet.getLong(1);
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		if (!foundEvent)
			throw new Exception("The event could not be found");

		// The client panel loads a client only when one is linked, but it always learns the event
		// ID.
		if (clientID > 0)
			client.find(clientID, eventID);
		client.setEventID(eventID);
		venue.find(venueID, venueContactID, eventID);
		suppliers.find(eventID);
		contracts.find(eventID);
		relatedFiles.find(relatedDocumentDirectory.getText().equals("") ? null : new File(relatedDocumentDirectory.getText()));

		// Snapshot after loading, so the loaded values count as unmodified.
		savedDetails = getDetails();
		referenceNumber.requestFocus();
	}

	/**
	 * Method to save the event, its client, venue function rooms, suppliers and contracts
	 * @throws java.lang.Exception
	 */
	public void save()
		throws Exception
	{
		checkMand();

		// Insert or update follows foundEvent, not eventID, so an event whose insert failed is
		// inserted again with a new ID.
		boolean insert = !foundEvent;
		if (insert)
			eventID = IDGenerator.getID("tblEvent","ID");

		String saveStatement;
		// 21 column names: 10 fixed, 7 look-ups and 4 times, in the order find reads them.
		String columns = "ReferenceNumber, EventDate, DateOfEnquiry, CommissionRate, NumberOfGuests,"+
			" RelatedDocumentDirectory, Notes, Brief, VenueID, VenueContactID, "+
			String.join(", ", lookupColumns)+", "+String.join(", ", timeColumns);
		if (insert)
		{
			// Splitting on commas gives 21 names, so "?" for ID plus 21 ",?" make 22 placeholders
			// for ID and the 21 columns.
			saveStatement = " insert into tblEvent (ID, "+columns+") values (?"+",?".repeat(columns.split(",").length)+")";
		}
		else
		{
			// Each comma becomes " = ?," and a final " = ?" closes the last column: "A, B" turns
			// into "A = ?, B = ?", followed by the ID condition.
			saveStatement = " update tblEvent set "+columns.replace(",", " = ?,")+" = ? where ID = ?";
		}

		try
		{
			PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(saveStatement);
			// Parameters must follow the columns string: on insert ID comes first, and on update
			// it comes last for the where clause.
			int index = 1;
			if (insert)
				statement.setLong(index++, eventID);
			setText(statement, index++, referenceNumber.getText().trim());
			statement.setDate(index++, eventDate.getDate() == null ? null : new java.sql.Date(eventDate.getDate().getTimeInMillis()));
			statement.setDate(index++, dateOfEnquiry.getDate() == null ? null : new java.sql.Date(dateOfEnquiry.getDate().getTimeInMillis()));
			statement.setDouble(index++, commissionRate.getAmount());
			statement.setInt(index++, numberOfGuests.getNumber());
			setText(statement, index++, relatedDocumentDirectory.getText().trim());
			setText(statement, index++, notes.getText().trim());
			setText(statement, index++, brief.getText().trim());
			statement.setLong(index++, venueID);
			statement.setLong(index++, venueContactID);
			for (int i = 0; i < lookups.length; i++)
				statement.setInt(index++, lookupIDs.elementAt(i).elementAt(Math.max(0, lookups[i].getSelectedIndex())).intValue());
			for (int i = 0; i < times.length; i++)
				statement.setTimestamp(index++, getTime((String)times[i].getSelectedItem()));
			if (!insert)
				statement.setLong(index++, eventID);
			statement.executeUpdate();
			statement.close();
		}
		catch (SQLException ex)
		{
			// Resetting a failed insert's ID keeps saveEvent's eventID > 0 test from treating the
			// unsaved event as stored.
			if (insert)
				eventID = 0;
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		// The client, entered or chosen
		if (clientID > 0 || client.modified() || !client.getName().equals("") || !client.getCompanyOrganisationName().equals(""))
		{
			long savedClientID = client.save();
			// The link row is rewritten only when the saved client differs from the linked one;
			// deleting first keeps one link row per event.
			if (savedClientID != clientID)
			{
				try
				{
					Params.db_statement.executeUpdate(" delete from tblEventClient where EventID = "+eventID);
					Params.db_statement.executeUpdate(" insert into tblEventClient (EventID, ClientID) values ("+eventID+","+savedClientID+")");
				}
				catch (SQLException ex)
				{
					throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
				}
				clientID = savedClientID;
			}
		}
		client.setEventID(eventID);

		// The venue, suppliers and contracts are saved after the event row, so they are written
		// under its ID, including a newly generated one.
		venue.save(eventID);
		venue.setEventID(eventID);
		suppliers.save(eventID);
		contracts.save(eventID);

		// Only inserts are reported through getAddedEvents.
		if (insert)
			addedEvents.addElement(new Long(eventID));
		foundEvent = true;
		// A new snapshot makes the saved values the unmodified baseline.
		savedDetails = getDetails();
		relatedFiles.find(relatedDocumentDirectory.getText().equals("") ? null : new File(relatedDocumentDirectory.getText()));
	}

	// The time on the event date (today when it has none) of a time of day (HH:MM)
	private Timestamp getTime(String time)
	{
		// A blank time combo gives NULL.
		if (time == null || time.equals(""))
			return null;
		// The event date is cloned so setting the hour and minute does not alter the date field's
		// own calendar; with no event date, today is used.
		Calendar dateTime = eventDate.getDate() == null ? Calendar.getInstance() : (Calendar)eventDate.getDate().clone();
		// "09:15" gives hour 9 from characters 0 to 1 and minute 15 from characters 3 to 4.
		dateTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
		dateTime.set(Calendar.MINUTE, Integer.parseInt(time.substring(3, 5)));
		dateTime.set(Calendar.SECOND, 0);
		dateTime.set(Calendar.MILLISECOND, 0);
		return new Timestamp(dateTime.getTimeInMillis());
	}

	/**
	 * Method to delete the event being shown
	 * @throws java.lang.Exception
	 */
	public void delete()
		throws Exception
	{
		// Only a stored event is deleted from the database; a new unsaved one is just cleared.
		if (foundEvent)
		{
			deleteEvent(eventID);
			// Removing by value stops a deleted event from being reported as added.
			addedEvents.remove(new Long(eventID));
		}
		clear();
		Params.navigation.deleteEvent();
	}

	/**
	 * Method to delete an event and the rows that belong to it
	 * @param eventID
	 * @throws java.lang.Exception
	 */
	public static void deleteEvent(long eventID)
		throws Exception
	{
		// Rows that belong to the event are deleted before the tblEvent row itself.
		String[] tables = { "tblEventSupplierItem", "tblEventSupplier", "tblEventVenueFunctionRoom", "tblEventContract",
			"tblEventClient" };
		try
		{
			for (int i = 0; i < tables.length; i++)
				Params.db_statement.executeUpdate(" delete from "+tables[i]+" where EventID = "+eventID);
			Params.db_statement.executeUpdate(" delete from tblEvent where ID = "+eventID);
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
	}

	/**
	 * Method to determine whether the event has been changed
	 * @return true if it has been changed
	 */
	public boolean modified()
	{
		// The event counts as changed when its own fields differ from the snapshot or any
		// sub-panel reports a change.
		return !getDetails().equals(savedDetails) || client.modified() || venue.modified() ||
			suppliers.modified() || contracts.modified();
	}

	// The event's own details, to tell whether they have been changed
	private String getDetails()
	{
		// Fields are joined with "|"; look-ups add their selected index and times their selected
		// text, so a change to either changes the string.
		String details = referenceNumber.getText()+"|"+eventDate.getText()+"|"+dateOfEnquiry.getText()+"|"+
			commissionRate.getText()+"|"+numberOfGuests.getText()+"|"+relatedDocumentDirectory.getText()+"|"+
			notes.getText()+"|"+brief.getText()+"|"+venueID+"|"+venueContactID;
		for (int i = 0; i < lookups.length; i++)
			details += "|"+lookups[i].getSelectedIndex();
		for (int i = 0; i < times.length; i++)
			details += "|"+times[i].getSelectedItem();
		return details;
	}

	/**
	 * Method to get the events added since the last call
	 * @return the IDs of the events added
	 */
	public Vector<Long> getAddedEvents()
	{
		// The list is handed over and replaced, so each added ID is reported once.
		Vector<Long> events = addedEvents;
		addedEvents = new Vector<Long>();
		return events;
	}

	public void setVenueID(Long venueID)
	{
		// venueID is part of the snapshot, so a new value makes the event count as modified until
		// it is saved.
		this.venueID = venueID.longValue();
	}

	public void setVenueContactID(Long venueContactID)
	{
		this.venueContactID = venueContactID.longValue();
	}

	public void setRelatedFilesDirectory(File relatedFilesDirectory)
	{
		relatedDocumentDirectory.setText(relatedFilesDirectory.getPath());
		// The snapshot is retaken, so setting the folder this way does not count as an edit.
		savedDetails = getDetails();
		relatedFiles.find(relatedFilesDirectory);
	}

	public void refreshContracts()
	{
		contracts.find(eventID);
	}

	public void refreshRelatedFiles()
	{
		relatedFiles.find();
	}

	/**
	 * Method to record an email sent to the client or the venue contact
	 */
	public void contactEmailSent(Long contactID, Byte contactType,
		String emailToList, String emailCCList, String emailBCCList, String emailFromList,
		String emailSubject, String emailMessage, Vector<File> emailAttachments, Integer importanceType,
		String standardLetterName, Integer contractType)
		throws Exception
	{
		// The send time comes from Params.getCurrentTime, formatted for the database.
		LightDateTimeField emailSentDate = new LightDateTimeField();
		emailSentDate.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
		emailSentDate.setDateTime(Params.getCurrentTime());

		try
		{
			long emailID = IDGenerator.getID("tblEmail","ID");
			// The Attachments column holds 'T' or 'F', depending on whether any files were given.
			boolean attachments = emailAttachments != null && !emailAttachments.isEmpty();
			Params.db_statement.executeUpdate(
				" insert into tblEmail\t(ID,\t FromList,\t ToList,\t CCList,\t BCCList,\t Subject,\t SentReceivedDate,"+
				"\t MessageContentType,\t Attachments,\t Importance,\t MessageText) values ("+emailID+","+
				literal(emailFromList)+","+literal(emailToList)+","+literal(emailCCList)+","+literal(emailBCCList)+","+
				literal(emailSubject)+","+emailSentDate.getDBDateTime()+",'text/html',"+(attachments ? "'T'" : "'F'")+","+
				importanceType.intValue()+","+literal(emailMessage)+")");

			if (attachments)
			{
				// Attachments are copied into a folder named by the email ID under
				// Params.attachmentDirectory; each copy is started through CopyFileThread while
				// its row, numbered from 1, is inserted.
				File directory = new File(Params.attachmentDirectory,""+emailID);
				FileManager.createDirectory(directory);
				for (int i = 0; i < emailAttachments.size(); i++)
				{
					File attachmentFile = new File(directory,emailAttachments.elementAt(i).getName());
					new CopyFileThread(emailAttachments.elementAt(i),attachmentFile).start();
					Params.db_statement.executeUpdate(" insert into tblEmailAttachment\t(EmailID,\t AttachmentID,\t Filename) values ("+
						emailID+","+(i + 1)+","+literal(StringManager.slashStringFormat(attachmentFile.getPath()))+")");
				}
			}

			// recordContact adds the history entry and commits everything inserted here.
			recordContact(contactID.longValue(), contactType.byteValue(), Params.contactHistoryType_EMAIL, "email",
				standardLetterName, "EmailID", emailID, null, emailSentDate, contractType.intValue());
		}
		catch (SQLException ex)
		{
			// Any failure rolls back the uncommitted inserts; a rollback error is ignored so the
			// original error is reported.
			try {Params.db.rollback();} catch (SQLException re) {}
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		catch (Exception ex)
		{
			try {Params.db.rollback();} catch (SQLException re) {}
			throw ex;
		}
	}

	/**
	 * Method to record a letter written to the client or the venue contact
	 */
	public void contactLetterCreated(Long contactID, Byte contactType, String standardLetterName,
		String letterText, Integer contractType, File wordFile)
		throws Exception
	{
		LightDateTimeField contactDateTime = new LightDateTimeField();
		contactDateTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
		contactDateTime.setDateTime(Params.getCurrentTime());

		try
		{
			long letterID = IDGenerator.getID("tblLetter","ID");
			Params.db_statement.executeUpdate(" insert into tblLetter\t(ID,\t LetterText) values ("+letterID+","+literal(letterText)+")");

			recordContact(contactID.longValue(), contactType.byteValue(), Params.contactHistoryType_LETTER, "letter",
				standardLetterName, "LetterID", letterID, wordFile, contactDateTime, contractType.intValue());
			// The related files list is rescanned after the commit.
			refreshRelatedFiles();
		}
		catch (SQLException ex)
		{
			try {Params.db.rollback();} catch (SQLException re) {}
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		catch (Exception ex)
		{
			try {Params.db.rollback();} catch (SQLException re) {}
			throw ex;
		}
	}

	// Add the contact history entry (and the contract, when a contract type is chosen) of an email or
	// letter sent to a contact of the event, commit, and show them
	private void recordContact(long contactID, byte contactType, byte historyType, String what,
		String standardLetterName, String idColumn, long id, File file, LightDateTimeField contactDateTime, int contractType)
		throws Exception
	{
		// max(ID) returns one row even when there are no matches, holding NULL, which getInt reads
		// as 0: existing IDs up to 4 give 5, and none give 1.
		String contactName = "";
		int contactHistoryID = 1;
		int eventContractID = 1;
		ResultSet resultSet = Params.db_statement.executeQuery(" select Salutation, Forenames, Surname from tblContact where ID = "+contactID);
		if (resultSet.next())
			contactName = Params.formatName(trim(resultSet.getString(1)), trim(resultSet.getString(2)), trim(resultSet.getString(3)));
		resultSet.close();
		resultSet = Params.db_statement.executeQuery(" select max(ID) from\t tblContactHistory where\t ContactID = "+contactID);
		if (resultSet.next())
			contactHistoryID = resultSet.getInt(1) + 1;
		resultSet.close();
		resultSet = Params.db_statement.executeQuery(" select max(ID) from\t tblEventContract where\t EventID = "+eventID);
		if (resultSet.next())
			eventContractID = resultSet.getInt(1) + 1;
		resultSet.close();

		// Contact types: 1 client, 2 venue contact
		if (contactName.equals(""))
			contactName = contactType == Contact.contactType_CLIENT ? "the client" : "the contact";
		// With standardLetterName "Booking" and what "letter" the note reads "Booking letter sent
		// to ..."; without a letter name it is "Email sent to ..." or "Letter sent to ...".
		String notes = (standardLetterName != null && !standardLetterName.equals("")) ?
			standardLetterName+" "+what+" sent to "+contactName : Character.toUpperCase(what.charAt(0))+what.substring(1)+" sent to "+contactName;

		// idColumn names the EmailID or LetterID column, linking the entry to the email or letter
		// row with ID id.
		Params.db_statement.executeUpdate(
			" insert into tblContactHistory\t(ContactID,\t ID,\t EventID,\t ContactDateTime,\t ContactHistoryType,\t MadeOrReceived,"+
			"\t UserID,\t ContactNotes,\t "+idColumn+",\t Filename) values ("+contactID+","+contactHistoryID+","+eventID+","+
			contactDateTime.getDBDateTime()+","+historyType+","+Params.contactDirection_SENT_MADE+","+literal(Params.userID)+","+
			literal(notes)+","+id+","+(file == null ? "NULL" : literal(file.getPath()))+")");

		// A contract row is added only for a positive contract type; it takes the next contract ID
		// for this event and the new history ID.
		if (contractType > 0)
		{
			LightDateField sentDate = new LightDateField();
			sentDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
			sentDate.setDate(Params.getCurrentDate());
			LightDateField followUpDate = new LightDateField();
			followUpDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
			followUpDate.setDate(Params.getCurrentDate());
			// getDate's calendar is changed in place, setting the follow-up date seven days after
			// the sent date.
			followUpDate.getDate().add(Calendar.DATE,7);
			Params.db_statement.executeUpdate(
				" insert into tblEventContract   (EventID,    ID,    ContactID,    ContactHistoryID,    ContractType,"+
				"    SentDate,    FollowUpDate) values ("+eventID+","+eventContractID+","+contactID+","+contactHistoryID+","+
				contractType+","+sentDate.getDBDate()+","+followUpDate.getDBDate()+")");
		}

		// The commit covers every insert on the connection since the last commit, including the
		// caller's email or letter rows.
		Params.db.commit();

		// Only the panel of the contact written to reloads its history; contracts always reload.
		if (contactType == Contact.contactType_CLIENT)
			client.refreshContactHistory();
		else
			venue.refreshContactHistory();
		refreshContracts();
	}

	private static void setText(PreparedStatement statement, int index, String value)
		throws SQLException
	{
		// Empty strings are stored as NULL, not as ''.
		if (value == null || value.equals(""))
			statement.setNull(index, Types.VARCHAR);
		else
			statement.setString(index, value);
	}

	private static String literal(String value)
	{
		// null becomes the unquoted NULL; other values are quoted after
		// StringManager.SQLStringFormat.
		return value == null ? "NULL" : "'"+StringManager.SQLStringFormat(value)+"'";
	}

	private static String trim(String value)
	{
		return value == null ? "" : value.trim();
	}
}
