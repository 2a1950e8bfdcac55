/*
 * A Swing panel for viewing and editing one venue row in tblVenue, with name, type, address and
 * contact fields at the top and tabs below for contacts, function rooms, outdoor spaces,
 * directions and notes. init() loads the venue-type list into the combo and into two parallel ID
 * and name vectors, then clears the form. find() fills the fields from the row for venueID and
 * asks the address and the three child panels to load their data. save() validates the name, saves
 * the address, inserts or updates the venue row depending on whether it already exists, and then
 * saves the child panels under the same venueID. venueID and foundVenue are the shared state:
 * find() and save() set them, clear() resets them, and modified() reads foundVenue to choose
 * between comparing against the stored row or against blanks. The static deleteVenue() removes a
 * venue and its dependent rows, and refuses if any event refers to it.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

import org.jdesktop.jdic.desktop.Desktop;

/**
 * Class to provide a Venue panel
 */
class Venue extends JPanel
{	
	private Object parent;

    /**
     * Key of the tblVenue row on screen. It is 0 after clear(), set by find(long), and newly
     * assigned by save() on insert. It is also the key the child panels use when they find or
     * save.
     */
    private long venueID;

	// Text fields for venue details
	private TextField venueName;
	/**
	 * Non-editable list of type names, filled by getVenueTypes() in the same order as venueTypeIDs
	 * and venueTypeNames, so a selected name maps back to its ID by index.
	 */
	private JComboBox venueType = new JComboBox();

	private TextField emailAddress1;
	private TextField emailAddress2;
	private TextField phoneNumber1;
	private TextField phoneNumber2;
	private TextField faxNumber;
	private TextField websiteURL;
	private JButton viewWebsiteURL = new JButton(Images.webIcon);

	private NumberField numberOfBedrooms;
	private TextArea directions;
	private TextArea notes;

	// Address details
	private long venueAddressID;
	/**
	 * Address sub-panel. save() writes it before the venue row so that the ID it returns can be
	 * stored in tblVenue.AddressID.
	 */
	private AddressDetails venueAddress;

	// Contact details
	private VenueContacts contacts = new VenueContacts(this);

	// Function Rooms
	private VenueFunctionRooms functionRooms = new VenueFunctionRooms(this);

	// Outdoor Spaces
	private VenueOutdoorSpaces outdoorSpaces = new VenueOutdoorSpaces();

	/**
	 * True only while the fields mirror a tblVenue row, after a successful find() or save(). When
	 * set, modified() compares against the database; otherwise it compares against blanks and
	 * zero.
	 */
	private boolean foundVenue = false;

	/**
	 * Parallel to venueTypeNames: entry i of each list describes combo entry i, and index 0 holds
	 * the blank choice with ID 0.
	 */
	private Vector<Integer> venueTypeIDs = new Vector<Integer>();
	private Vector<String> venueTypeNames = new Vector<String>();

	/**
	 * Constructor
     * @param parent
	 */
	Venue(Object parent)
	{
		this.parent = parent;

		// All child components are created and laid out here. The type list and sub-panels stay
		// empty until init() runs.
		setupPanel();
	}

    /**
     * Method to setup the panel
     */
	private void setupPanel()
	{
		venueAddress = new AddressDetails();

		venueName = new TextField(25);
		
		emailAddress1 = new TextField(20);
		emailAddress2 = new TextField(20);
		
		phoneNumber1 = new TextField(10);
		phoneNumber2 = new TextField(10);
				
		faxNumber = new TextField(10);
		
		websiteURL = new TextField(30);
		
		numberOfBedrooms = new NumberField(4);
		
		directions = new TextArea(5,5);
		notes = new TextArea(5,5);

		directions.setWrapStyleWord(true);
		directions.setLineWrap(true);
		
		notes.setWrapStyleWord(true);
		notes.setLineWrap(true);
						
		// Making the combo non-editable means only names loaded from tblVenueType can be chosen,
		// so getVenueTypeID() can map the selection back to an ID.
		venueType.setEditable(false);
		venueType.setPreferredSize(new Dimension(180,21));
		venueType.setBackground(Color.white);
		venueType.setFont(venueType.getFont().deriveFont(Font.PLAIN));

		viewWebsiteURL.setPreferredSize(new Dimension(22,22));
		viewWebsiteURL.setToolTipText("View the web site");
		// Opens the entered site in the desktop browser. Nothing happens when the field is empty.
		viewWebsiteURL.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if (!websiteURL.getText().equals(""))
				{
					try
					{
						String url="";
						if (websiteURL.getText().startsWith("http"))
						{
							url = websiteURL.getText();
						}
						else
						{
							url = "http://"+websiteURL.getText();
						}
						Desktop.browse(new URL(url));
					}
					catch (Exception ex)
					{
						// A malformed URL or a browser failure is reported in a dialog instead of
						// escaping the event handler.
						JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
						
		// Each field sits in its own left-aligned FlowLayout panel, so the GridLayout cell it is
		// placed in does not stretch it to the full cell width.
		JPanel venueNamePanel = new JPanel();
		venueNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		venueNamePanel.add(venueName);
		
		JPanel venueTypePanel = new JPanel();
		venueTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		venueTypePanel.add(venueType);
		
		JPanel emailAddress1Panel = new JPanel();
		emailAddress1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		emailAddress1Panel.add(emailAddress1);
				
		JPanel emailAddress2Panel = new JPanel();
		emailAddress2Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		emailAddress2Panel.add(emailAddress2);
				
		JPanel phonePanel = new JPanel();
		phonePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		phonePanel.add(phoneNumber1);
		// Both telephone numbers share one row, which is why the label and field grids below have
		// six rows for seven fields.
		phonePanel.add(new JLabel("    Telephone2: "));
		phonePanel.add(phoneNumber2);

		JPanel faxPanel = new JPanel();
		faxPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		faxPanel.add(faxNumber);

		JPanel websiteURLPanel = new JPanel();
		websiteURLPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		websiteURLPanel.add(websiteURL);
		websiteURLPanel.add(new JLabel("  "));
		websiteURLPanel.add(viewWebsiteURL);

		JPanel numberOfBedroomsPanel = new JPanel();
		numberOfBedroomsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		numberOfBedroomsPanel.add(numberOfBedrooms);
						
		JPanel venueLabelsPanel = new JPanel();
		// Labels and field rows are two separate six-row grids placed side by side. The order of
		// the adds here must match the order in venueFieldsPanel, or labels will sit beside the
		// wrong fields.
		venueLabelsPanel.setLayout(new GridLayout(6,0,0,7));
		venueLabelsPanel.add(new JLabel("Telephone: "));
		venueLabelsPanel.add(new JLabel("Fax: "));
		venueLabelsPanel.add(new JLabel("Email: "));
		venueLabelsPanel.add(new JLabel("Email2: "));
		venueLabelsPanel.add(new JLabel("Website: "));
		venueLabelsPanel.add(new JLabel("Bedrooms: "));
		
		JPanel venueFieldsPanel = new JPanel();
		venueFieldsPanel.setLayout(new GridLayout(6,0,0,3));
		venueFieldsPanel.add(phonePanel);
		venueFieldsPanel.add(faxPanel);
		venueFieldsPanel.add(emailAddress1Panel);
		venueFieldsPanel.add(emailAddress2Panel);
		venueFieldsPanel.add(websiteURLPanel);
		venueFieldsPanel.add(numberOfBedroomsPanel);

		JPanel directionsPanel = new JPanel();
		directionsPanel.setLayout(new BorderLayout(0,0));
		directionsPanel.add(new JScrollPane(directions),BorderLayout.CENTER);
		directionsPanel.setBorder(new EmptyBorder(5,5,5,5));
		
		JPanel notesPanel = new JPanel();
		notesPanel.setLayout(new BorderLayout(0,0));
		notesPanel.add(new JScrollPane(notes),BorderLayout.CENTER);
		notesPanel.setBorder(new EmptyBorder(5,5,5,5));
		
		contacts.setBorder(new EmptyBorder(5,5,5,5));
		
		functionRooms.setBorder(new EmptyBorder(5,5,5,5));
		outdoorSpaces.setBorder(new EmptyBorder(5,5,5,5));
				
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add("Contacts",contacts);
		tabbedPane.add("Function Rooms",functionRooms);
		tabbedPane.add("Outdoor Spaces",outdoorSpaces);
		tabbedPane.add("Directions",directionsPanel);
		tabbedPane.add("Notes",notesPanel);
		
		Box venueDetailsBox = Box.createVerticalBox();		
		Box nameBox = Box.createHorizontalBox();
		Box typeBox = Box.createHorizontalBox();
		Box addressBox = Box.createHorizontalBox();
		Box detailsBox = Box.createHorizontalBox();
		
		nameBox.add(new JLabel("Name:"));
		nameBox.add(Box.createHorizontalStrut(31));
		nameBox.add(venueNamePanel);
		
		typeBox.add(new JLabel("Type:"));
		typeBox.add(Box.createHorizontalStrut(40));
		typeBox.add(venueTypePanel);
		
		addressBox.add(venueAddress);

		detailsBox.add(venueLabelsPanel);
		detailsBox.add(Box.createHorizontalStrut(4));
		detailsBox.add(venueFieldsPanel);

		venueDetailsBox.add(nameBox);
		venueDetailsBox.add(Box.createVerticalStrut(3));
		venueDetailsBox.add(typeBox);
		venueDetailsBox.add(Box.createVerticalStrut(3));
		venueDetailsBox.add(addressBox);
		venueDetailsBox.add(Box.createVerticalStrut(3));
		venueDetailsBox.add(detailsBox);
		
		// The venue details go at the top, and the tabbed pane takes whatever space is left as the
		// panel grows.
		setLayout(new BorderLayout(0,0));
		add(venueDetailsBox, BorderLayout.NORTH);
		add(tabbedPane,BorderLayout.CENTER);
		
		setBorder(new EmptyBorder(5,5,0,5));
	}
	
    /**
     * Method to retrieve the venue type name
     * @param venueTypeID
     * @return venueTypeName
     */
	private String getVenueTypeName(Integer venueTypeID)
	{
		// Finds the ID in the cached list using Integer equals and returns the name at the same
		// index, so getVenueTypes() must already have loaded that ID. For example, with IDs
		// [0,1,3] and names ['','Barn','Castle'], ID 3 returns 'Castle'.
		String venueTypeName=null;

		int i = venueTypeIDs.indexOf(venueTypeID);

		venueTypeName = venueTypeNames.elementAt(i);

		return venueTypeName;
	}

    /**
     * Method to get the venueType ID from its name
     * @param venueTypeName
     * @return venueTypeID
     */
	private int getVenueTypeID(String venueTypeName)
	{
		// The reverse of getVenueTypeName(): the name's index in venueTypeNames picks the ID from
		// venueTypeIDs. The blank entry therefore gives 0, which is what save() stores when no
		// type is chosen.
		Integer venueTypeID=null;

		int i = venueTypeNames.indexOf(venueTypeName);
		if (i >= 0)
		{
			venueTypeID = venueTypeIDs.elementAt(i);
		}

		return venueTypeID;
	}

    /**
     * Method to get the venue types
     * @throws java.lang.Exception
     */
	private void getVenueTypes()
		throws Exception
	{
		// The combo and both vectors are emptied together so their indexes stay aligned on every
		// reload.
		venueType.removeAllItems();
		venueTypeIDs.removeAllElements();
		venueTypeNames.removeAllElements();
		
		// A blank first entry with ID 0 lets clear() select '' and lets a venue without a type
		// show as blank.
		venueType.addItem("");		
		venueTypeIDs.addElement(new Integer(0));
		venueTypeNames.addElement("");

		// Rows come back sorted by name. With rows (3,'Castle') and (1,'Barn'), the lists become
		// IDs [0,1,3] and names ['','Barn','Castle'].
		String query =
			" select ID, "+
			"	Name "+
			" from "+
			"	tblVenueType "+
			" order by Name";
			
		try
		{
			// Execute the SQL
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			// Construct a list of venue type names
			while (resultSet.next())
			{
				int venueTypeID = resultSet.getInt(1);
				String venueTypeName = resultSet.getString(2);
				if (venueTypeName != null)
				{
					// Names are trimmed before they are cached, so the trimmed text is what
					// getVenueTypeID() later matches.
					venueTypeName = venueTypeName.trim();
				}
			
				venueType.addItem(venueTypeName);
				venueTypeIDs.addElement(new Integer(venueTypeID));
				venueTypeNames.addElement(venueTypeName);
			}

			resultSet.close();
		}
		catch (SQLException ex)
		{
			// SQL errors are rewrapped as a plain Exception whose message includes the SQL state
			// and the vendor error code. The rest of the class uses the same pattern.
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		
		venueType.setPreferredSize(new Dimension((int)venueType.getPreferredSize().getWidth(),21));
	}

    /**
     * Method to perform a mandatory field check
     * @throws java.lang.Exception
     */
	public void checkMand()
		throws Exception
	{
		// Check the venue name has been entered
		if (venueName.getText().equals(""))
		{
			// Only an exactly empty name fails, because the text is not trimmed here. Focus moves
			// to the field so the user can correct it once the error is shown.
			venueName.requestFocus();
			throw new Exception("Enter a venue name");
		}
	}
	
    /**
     * Method to initialise the panel
     */
	public void init()
	{
		try
		{
			// Types must be loaded before clear() selects the blank entry. If loading fails, the
			// error is shown in a dialog and the rest of init() still runs.
			getVenueTypes();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
		
		// Initialise the address
		venueAddress.init();
	
		contacts.init();
		functionRooms.init();
		outdoorSpaces.init();
		
		clear();
		
		venueName.requestFocus();
	}
	
    /**
     * Method to clear the fields.
     */
	public void clear()
	{
		// Resetting the ID to 0 makes the next save() take the insert path, unless tblVenue holds
		// a row with ID 0.
		venueID = 0;

		venueName.setText("");
		venueType.setSelectedItem("");
				
		emailAddress1.setText("");
		emailAddress2.setText("");
		
		phoneNumber1.setText("");
		phoneNumber2.setText("");
		
		faxNumber.setText("");
		websiteURL.setText("");
		
		try
		{
			numberOfBedrooms.setNumber("");
		}
		catch (Exception ex)
		{
			// Ignore
		}

		directions.setText("");
		notes.setText("");
		
		venueAddressID = 0;
		venueAddress.clear();

		contacts.clear();
		functionRooms.clear();
		outdoorSpaces.clear();
		
		// Marks the panel as an unsaved venue, so modified() counts any entered value as a change.
		foundVenue = false;
		
		venueName.requestFocus();
	}

    /**
     * Method to find a venue
     * @param venueID
     * @throws java.lang.Exception
     */
	public void find(long venueID)
		throws Exception
	{
		// The ID is stored first because the no-argument find() reads it to build its query.
		this.venueID = venueID;

		find();
	}

    /**
     * Method to find the current venue
     * @throws java.lang.Exception
     */
	public void find()
		throws Exception
	{
		// Cleared first so that if no row matches, the panel is flagged as not found. In that case
		// the field values are left unchanged.
		foundVenue = false;

		int venueTypeID = 0;
		
		String query = 
			" select Name, "+
			"	VenueTypeID, "+
			"	AddressID, "+
			"	EmailAddress1, "+
			"	EmailAddress2, "+
			"	PhoneNumber1, "+
			"	PhoneNumber2, "+
			"	FaxNumber, "+
			"	WebsiteURL, "+
			"	NumberOfBedrooms, "+
			"	Directions, "+
			"	Notes "+
			" from "+
			"	tblVenue "+
			" where "+
			"	ID = "+venueID;
	
		try
		{
			// Execute the SQL
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			// ID is the key, so at most one row is read. Columns are read by position and must
			// follow the order of the select list.
			if (resultSet.next())
			{
				venueName.setText(resultSet.getString(1));
				// The type ID is held in a local and applied only after the result set is closed,
				// once the row is known to exist.
				venueTypeID = resultSet.getInt(2);				
				venueAddressID = resultSet.getLong(3);
				
				emailAddress1.setText(resultSet.getString(4));
				emailAddress2.setText(resultSet.getString(5));
				
				phoneNumber1.setText(resultSet.getString(6));
				phoneNumber2.setText(resultSet.getString(7));
				
				faxNumber.setText(resultSet.getString(8));
				websiteURL.setText(resultSet.getString(9));
				
				numberOfBedrooms.setNumber(resultSet.getInt(10));
				directions.setText(resultSet.getString(11));
				notes.setText(resultSet.getString(12));

				// Trim the retrieved strings
				if (!venueName.getText().equals(""))
				{
					// Strings are trimmed after they are placed in the fields, so the displayed
					// text matches the trimmed values modified() later reads from the database.
					venueName.setText(venueName.getText().trim());
				}
				if (!emailAddress1.getText().equals(""))
				{
					emailAddress1.setText(emailAddress1.getText().trim());
				}
				if (!emailAddress2.getText().equals(""))
				{
					emailAddress2.setText(emailAddress2.getText().trim());
				}
				if (!phoneNumber1.getText().equals(""))
				{
					phoneNumber1.setText(phoneNumber1.getText().trim());
				}
				if (!phoneNumber2.getText().equals(""))
				{
					phoneNumber2.setText(phoneNumber2.getText().trim());
				}
				if (!faxNumber.getText().equals(""))
				{
					faxNumber.setText(faxNumber.getText().trim());
				}
				if (!websiteURL.getText().equals(""))
				{
					websiteURL.setText(websiteURL.getText().trim());
				}
				if (!directions.getText().equals(""))
				{
					directions.setText(directions.getText().trim());
				}
				if (!notes.getText().equals(""))
				{
					notes.setText(notes.getText().trim());
				}

				foundVenue = true;
			}

			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		if (foundVenue)
		{
			// Maps the stored type ID back to its name through the cached lists, which init() must
			// have filled. An ID of 0 selects the blank entry.
			venueType.setSelectedItem(getVenueTypeName(venueTypeID));

			// Find the address, contacts, function rooms and outdoor spaces
			try
			{
				// Sub-panels are loaded only when the row exists: the address by its own ID, and
				// the other three by the venue ID.
				venueAddress.find(venueAddressID);
				contacts.find(venueID);
				functionRooms.find(venueID);
				outdoorSpaces.find(venueID);
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}

		venueName.requestFocus();
	}
	
    /**
     * Method to save the details to the database
     * @throws java.lang.Exception
	 * @return - the venue id
     */
	public long save()
		throws Exception
	{	
		// Starts as an insert and switches to an update only if a row with the current venueID
		// already exists.
		boolean insert = true;

		// Check mandatory fields
		try
		{
			// Validation runs before any database work, so a missing name leaves the database
			// untouched.
			checkMand();
		}
		catch (Exception me)
		{
			throw me;
		}

		// Determine if we are inserting or updating
		String select =
			"select 0 "+
			"from tblVenue "+
			"where ID = "+venueID;

		try
		{
			// The insert-or-update choice comes from querying tblVenue directly, not from
			// foundVenue, so it depends only on whether the row currently exists.
			ResultSet resultSet = Params.db_statement.executeQuery(select);

			if (resultSet.next())
			{
				insert = false;
			}
			
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
	
		// These locals shadow the fields. Each stays null when its field is empty, so setText()
		// stores SQL NULL rather than an empty string.
		String venueName=null;
		
		String emailAddress1=null;
		String emailAddress2=null;
		
		String phoneNumber1=null;
		String phoneNumber2=null;
		
		String faxNumber=null;
		String websiteURL=null;
		
		String directions=null;
		String notes=null;
	
		long venueAddressID=0;

		// Setup the variables
		if (!this.venueName.getText().equals(""))
		{
			venueName=this.venueName.getText();
		}
				
		if (!this.emailAddress1.getText().equals(""))
		{
			emailAddress1=this.emailAddress1.getText();
		}
		if (!this.emailAddress2.getText().equals(""))
		{
			emailAddress2=this.emailAddress2.getText();
		}
				
		if (!this.phoneNumber1.getText().equals(""))
		{
			phoneNumber1=this.phoneNumber1.getText();
		}
		if (!this.phoneNumber2.getText().equals(""))
		{
			phoneNumber2=this.phoneNumber2.getText();
		}
				
		if (!this.faxNumber.getText().equals(""))
		{
			faxNumber=this.faxNumber.getText();
		}
		if (!this.websiteURL.getText().equals(""))
		{
			websiteURL=this.websiteURL.getText();
		}
				
		if (!this.directions.getText().equals(""))
		{
			directions=this.directions.getText();
		}
		if (!this.notes.getText().equals(""))
		{
			notes=this.notes.getText();
		}
		
		String saveStatement ="";

		// Save the address details
		try
		{
			// The address row is written first so its ID can go into the venue's AddressID column.
			// If this throws, the venue row is not written.
			venueAddressID = venueAddress.save();
		}
		catch (Exception ex)
		{
			throw ex;
		}

		// Insert the venue
		if (insert)
		{
			// Get the venue ID
			try
			{
				// A new key is taken only on insert. An update keeps the existing venueID.
				venueID = IDGenerator.getID("tblVenue","ID");
			}
			catch (Exception ex)
			{
				throw ex;
			}

			saveStatement =
				" insert into tblVenue "+
				"	(ID, "+
				"	 Name, "+
				"	 VenueTypeID, "+
				"	 AddressID, "+
				"	 EmailAddress1, "+
				"	 EmailAddress2, "+
				"	 PhoneNumber1, "+
				"	 PhoneNumber2, "+				
				"	 FaxNumber, "+
				"	 WebsiteURL, "+
				"	 NumberOfBedrooms, "+
				"	 Directions, "+
				"	 Notes) "+
				" values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
		}
		else
		{
			// Update an existing venue
			saveStatement =
				" update tblVenue set "+
				"     Name = ?,"+
				"	 VenueTypeID = ?,"+
				"	 AddressID = ?,"+
				"	 EmailAddress1 = ?,"+
				"	 EmailAddress2 = ?,"+
				"	 PhoneNumber1 = ?,"+
				"	 PhoneNumber2 = ?,"+				
				"	 FaxNumber = ?,"+
				"	 WebsiteURL = ?,"+
				"	 NumberOfBedrooms = ?,"+
				"	 Directions = ?,"+
				"	 Notes = ?"+
				" where "+
				"	 ID = ?";
		}

		try
		{
			PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(saveStatement);
			try
			{
				// Parameters are bound with a running index because the insert has ID as parameter
				// 1, while the update has it last. The insert binds ID=1, Name=2 through Notes=13;
				// the update binds Name=1 through Notes=12 and ID=13.
				int index = 1;
				if (insert)
				{
					statement.setLong(index++, venueID);
				}
				setText(statement, index++, venueName);
				// The selected type name is mapped back to its ID, so the blank entry stores 0.
				statement.setInt(index++, getVenueTypeID((String)venueType.getSelectedItem()));
				statement.setLong(index++, venueAddressID);
				setText(statement, index++, emailAddress1);
				setText(statement, index++, emailAddress2);
				setText(statement, index++, phoneNumber1);
				setText(statement, index++, phoneNumber2);
				setText(statement, index++, faxNumber);
				setText(statement, index++, websiteURL);
				statement.setObject(index++, numberOfBedrooms.getNumber());
				setText(statement, index++, directions);
				setText(statement, index++, notes);
				if (!insert)
				{
					statement.setLong(index++, venueID);
				}

				// The venue row is written before the contacts, function rooms and outdoor spaces
				// below, which are all saved against venueID.
				statement.executeUpdate();
			}
			finally
			{
				// The prepared statement is closed even when binding or execution fails.
				statement.close();
			}

			// Save the contact details
			contacts.save(venueID);

			// Save the function room details
			functionRooms.save(venueID);
			
			// Save the outdoor spaces
			outdoorSpaces.save(venueID);
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		catch (Exception ex)
		{
			throw ex;
		}
		
		// Indicate the venue is in the database
		foundVenue = true;

		// Returns the key in use, which is the newly generated one after an insert.
		return venueID;
	}

	private static void setText(PreparedStatement statement, int index, String value)
		throws SQLException
	{
		// A null value is bound as a typed SQL NULL, so an emptied text field clears its column.
		if (value == null)
		{
			statement.setNull(index, Types.VARCHAR);
		}
		else
		{
			statement.setString(index, value);
		}
	}

    /**
     * Method to determine if the details have been changed
     * @return a boolean true or false
     */
	public boolean modified()
	{
		// Blank strings and zero are the baseline when no venue is loaded. A new panel therefore
		// reports a change as soon as any field differs from empty.
		boolean modifiedFlag = false;
		
		String venueName = "";
		int venueTypeID = 0;		
		String emailAddress1 = "";
		String emailAddress2 = "";		
		String phoneNumber1 = "";
		String phoneNumber2 = "";
		String faxNumber = "";
		String websiteURL = "";
		int numberOfBedrooms = 0;
		String directions = "";
		String notes = "";
		
		// Read the stored values if we have a venue in the database.
		if (foundVenue)
		{
			String query = 
				" select Name, "+
				"     VenueTypeID, "+
				"     EmailAddress1, "+
				"     EmailAddress2, "+
				"     PhoneNumber1, "+
				"     PhoneNumber2, "+
				"     FaxNumber, "+
				"     WebsiteURL, "+
				"     NumberOfBedrooms, "+
				"     Directions, "+
				"     Notes "+
				" from "+
				"   tblVenue "+
				" where "+
				"   ID = "+venueID;

			// Stored values are read again from the database instead of being cached. Each null
			// column becomes '' and each string is trimmed, so it compares equal to an empty,
			// trimmed field.
			try
			{
				// Execute the SQL
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				// Get the result
				if (resultSet.next())
				{
					venueName = resultSet.getString(1);
					venueTypeID = resultSet.getInt(2);
					emailAddress1 = resultSet.getString(3);
					emailAddress2 = resultSet.getString(4);
					phoneNumber1 = resultSet.getString(5);
					phoneNumber2 = resultSet.getString(6);
					faxNumber = resultSet.getString(7);
					websiteURL = resultSet.getString(8);
					numberOfBedrooms = resultSet.getInt(9);					
					directions = resultSet.getString(10);
					notes = resultSet.getString(11);

					if (venueName != null)
					{
						venueName = venueName.trim();
					}
					else
					{
						venueName = "";
					}
					if (emailAddress1 != null)
					{
						emailAddress1 = emailAddress1.trim();
					}
					else
					{
						emailAddress1 = "";
					}
					if (emailAddress2 != null)
					{
						emailAddress2 = emailAddress2.trim();
					}
					else
					{
						emailAddress2 = "";
					}
					if (phoneNumber1 != null)
					{
						phoneNumber1 = phoneNumber1.trim();
					}
					else
					{
						phoneNumber1 = "";
					}
					if (phoneNumber2 != null)
					{
						phoneNumber2 = phoneNumber2.trim();
					}
					else
					{
						phoneNumber2 = "";
					}
					if (faxNumber != null)
					{
						faxNumber = faxNumber.trim();
					}
					else
					{
						faxNumber = "";
					}
					if (websiteURL != null)
					{
						websiteURL = websiteURL.trim();
					}
					else
					{
						websiteURL = "";
					}
					if (directions != null)
					{
						directions = directions.trim();
					}
					else
					{
						directions = "";
					}
					if (notes != null)
					{
						notes = notes.trim();
					}
					else
					{
						notes = "";
					}
				}

				resultSet.close();
			}
			catch (Exception ex)
			{
				return false;
			}
		}
		
		// Every comparison uses the trimmed field text, so leading or trailing spaces typed into a
		// field do not count as a change.
		if (!venueName.equals(this.venueName.getText().trim()))
		{
			modifiedFlag = true;
		}		
		// A blank type maps to ID 0, which matches both the default and a stored type of 0.
		if (venueTypeID != getVenueTypeID((String)venueType.getSelectedItem()))
		{
			modifiedFlag = true;
		}		
		if (!emailAddress1.equals(this.emailAddress1.getText().trim()))
		{
			modifiedFlag = true;
		}
		if (!emailAddress2.equals(this.emailAddress2.getText().trim()))
		{
			modifiedFlag = true;
		}		
		if (!phoneNumber1.equals(this.phoneNumber1.getText().trim()))
		{
			modifiedFlag = true;
		}
		if (!phoneNumber2.equals(this.phoneNumber2.getText().trim()))
		{
			modifiedFlag = true;
		}		
		if (!faxNumber.equals(this.faxNumber.getText().trim()))
		{
			modifiedFlag = true;
		}
		if (!websiteURL.equals(this.websiteURL.getText().trim()))
		{
			modifiedFlag = true;
		}		
		if (numberOfBedrooms != this.numberOfBedrooms.getNumber())
		{
			modifiedFlag = true;
		}		
		if (!directions.equals(this.directions.getText().trim()))
		{
			modifiedFlag = true;
		}
		if (!notes.equals(this.notes.getText().trim()))
		{
			modifiedFlag = true;
		}

		// Check the address details
		if (venueAddress.modified())
		{
			modifiedFlag = true;
		}

		// Check the contact details
		if (contacts.modified())
		{
			modifiedFlag = true;
		}
		
		// Check the function room details
		if (functionRooms.modified())
		{
			modifiedFlag = true;
		}
		
		// Check the outdoor spaces
		if (outdoorSpaces.modified())
		{
			modifiedFlag = true;
		}
				
		// True if any of the eleven fields or any of the four sub-panels differs. Every check runs
		// even after one has already found a change.
		return modifiedFlag;
	}

    /**
     * Method to allow us to add the key listener to all components
     * @param l - the key listener
     */
	public void addKeyListener(KeyListener l)
	{
		// Add the key listener to every field
		venueName.addKeyListener(l);
		// This overrides JPanel's own addKeyListener, so the listener is attached to the input
		// components and not to the panel itself.
		venueType.addKeyListener(l);
		
		emailAddress1.addKeyListener(l);
		emailAddress2.addKeyListener(l);
		
		phoneNumber1.addKeyListener(l);
		phoneNumber2.addKeyListener(l);
		
		faxNumber.addKeyListener(l);
		websiteURL.addKeyListener(l);
		numberOfBedrooms.addKeyListener(l);
		
		directions.addKeyListener(l);
		notes.addKeyListener(l);

		// The same listener is passed to each sub-panel's addKeyListener.
		venueAddress.addKeyListener(l);
		contacts.addKeyListener(l);
		functionRooms.addKeyListener(l);
		outdoorSpaces.addKeyListener(l);
	}

    /**
     * Method to get the venue type
     * @return int - the venue type ID
     */
	public int getVenueType()
	{
		// Returns 0 when the blank entry is selected.
		return getVenueTypeID((String)venueType.getSelectedItem());
	}

    /**
     * Method to get the name
     * @return String - the name
     */
	public String getName()
	{
		// Like the getters below, returns the current untrimmed field text rather than the stored
		// value.
		return venueName.getText();
	}

    /**
     * Method to get the address
     * @return the address
     */
	public Address getAddress()
	{
		return venueAddress.getAddress();
	}

    /**
     * Method to get the first telephone number
     * @return String the telephone number
     */
	public String getPhoneNumber1()
	{
		return phoneNumber1.getText();
	}

    /**
     * Method to get the second telephone number
     * @return String the second telephone number
     */
	public String getPhoneNumber2()
	{
		return phoneNumber2.getText();
	}

    /**
     * Method to get the fax number
     * @return String the fax number
     */
	public String getFaxNumber()
	{
		return faxNumber.getText();
	}

    /**
     * Method to get the first email address
     * @return String the first email address
     */
	public String getEmailAddress1()
	{
		return emailAddress1.getText();
	}

    /**
     * Method to get the second email address
     * @return String the second email address
     */
	public String getEmailAddress2()
	{
		return emailAddress2.getText();
	}

    /**
     * Method to set the address
     * @param address - the address
     */
	public void setAddress(Address address)
	{
		venueAddress.setAddress(address);
	}
		
    /**
     * static method to delete a venue from the database
     * @param venueID
     * @throws java.lang.Exception
     */
	public static void deleteVenue(long venueID)
		throws Exception
	{
		String query = "";
		String query2 = "";
		String query3 = "";
		String delete = "";
		String venueName = "";

		// The name is read only so the refusal message can identify the venue. If no row exists,
		// the name stays ''.
		query = " select Name from "+
				"	tblVenue "+
				" where "+
				"	ID = "+venueID;
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next())
			{
				venueName = resultSet.getString(1);
				if (venueName != null)
				{
					venueName = venueName.trim();
				}
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		
		boolean assigned = false;
		
		// A venue referenced by any tblEvent row is refused before anything is deleted.
		query = " select 0 from "+
				"	tblEvent "+
				" where "+
				"	VenueID = "+venueID;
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
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		
		if (assigned)
		{
			// Throwing here ends the method, so a venue linked to an event keeps all of its rows.
			throw new Exception("Venue '"+venueName+"' has been assigned to one or more event");
		}

		// Proceed to delete the venue
		Vector<Long> venueContacts = new Vector<Long>();

		try
		{
			// Get the function rooms
			query3 = " select FunctionRoomID from "+
					"	tblVenueFunctionRoom "+
					" where "+
					"	VenueID = "+venueID;
			// Function rooms are walked on db_statement3 while the deletes run on db_statement.
			// Under JDBC, running a new statement on the Statement that produced an open ResultSet
			// closes that ResultSet.
			ResultSet resultSet3 = Params.db_statement3.executeQuery(query3);				
			while (resultSet3.next())
			{
				int functionRoomID = resultSet3.getInt(1);

				// Now delete any photos
				delete = " delete from tblFunctionRoomPhoto where "+
						"	FunctionRoomID = "+functionRoomID;
				// For each room, its photos are deleted first, then the room itself, then the link
				// row.
				Params.db_statement.executeUpdate(delete);
				
				// Delete the function room
				delete = " delete from tblFunctionRoom where "+
						"	ID = "+functionRoomID;
				Params.db_statement.executeUpdate(delete);

				delete = " delete from tblVenueFunctionRoom where "+
						"	VenueID = "+venueID+" and "+
						"	FunctionRoomID = "+functionRoomID;
				Params.db_statement.executeUpdate(delete);
			}
			resultSet3.close();
						
			// Delete the address
			long addressID=0;
			query2 = " select AddressID "+
					" from "+
					"	tblVenue "+
					" where "+
					"	ID = "+venueID;
			// AddressID must be read before the tblVenue row is deleted at the end. If no row is
			// found, the address delete targets ID 0.
			ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
			if (resultSet2.next())
			{
				addressID = resultSet2.getLong(1);
			}
			resultSet2.close();

			delete = " delete from tblAddress where "+
					"	ID = "+addressID;
			Params.db_statement.executeUpdate(delete);

			// Get the contacts
			query3 = " select ContactID from "+
					"	tblVenueContact "+
					" where "+
					"	VenueID = "+venueID;
			// Contact IDs are collected and the result set is closed before any contact is
			// deleted, so no result set is open while Contact.deleteContact() runs.
			resultSet3 = Params.db_statement3.executeQuery(query3);			
			while (resultSet3.next())
			{
				long contactID = resultSet3.getLong(1);
				venueContacts.addElement(new Long(contactID));
			}
			resultSet3.close();
			
			// Now delete the contacts
			for (int i=0;i<venueContacts.size();i++)
			{
				long contactID = ((Long)venueContacts.elementAt(i)).longValue();
				Contact.deleteContact(contactID);
			}
			
			// Delete the contact links to the venue
			delete = " delete from tblVenueContact where "+
					"	VenueID = "+venueID;
			Params.db_statement.executeUpdate(delete);
						
			// Delete the outdoor spaces linked to the venue
			delete = " delete from tblVenueOutdoorSpace where "+
					"	VenueID = "+venueID;
			Params.db_statement.executeUpdate(delete);

			// Delete the venue
			delete = " delete from tblVenue where "+
					"	ID = "+venueID;
			// The venue row is deleted last, after the rows above that refer to it.
			Params.db_statement.executeUpdate(delete);			
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		catch (Exception e)
		{
			throw e;
		}
	}
	
    /**
     * Method to perform tasks when the dialog has been closed
     */
	public void dialogClosed()
	{
		// Set focus back to name
		requestFocus();
	}
	
    /**
     * Method to request focus
     */
	public void requestFocus()
	{
		// Set focus back to name
		venueName.requestFocus();
	}
}
