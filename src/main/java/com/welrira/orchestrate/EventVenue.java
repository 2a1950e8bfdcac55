/*
 * A Swing panel that shows the venue chosen for an event. It shows the venue's read-only name and
 * address, and a tabbed pane with the selected venue contact's details, the function rooms and the
 * contact history. Buttons let the user pick, create or view a venue, and email, write to or label
 * the contact. The find methods query the database through the shared Params statement, then
 * rebuild the contact list and load the address, rooms and history. Venue and contact changes,
 * sent emails and created letters are reported to the owning parent object by reflection. init
 * must run before use, and each venue load sets venueID, venueContactID and eventID before find.
 */
package com.welrira.orchestrate;

import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.TextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

class EventVenue extends JPanel {
	
	/**
	 * Receives the reflective callbacks. Its class must declare public methods with the exact
	 * boxed parameter types used below, such as setVenueID(Long), or the matching action fails
	 * with a "No ... method found" exception.
	 */
	private Object parent;
	
	/**
	 * Passed to the function rooms, the contact history, and the email and letter dialogs. clear
	 * resets it to 0.
	 */
	private long eventID;
		
	/**
	 * Inserted directly into the venue and contact queries. 0 after clear means no venue is
	 * loaded.
	 */
	private long venueID;
	/**
	 * 0 means no contact is selected. It is set by the combo listener, by the three-argument find
	 * and by clearVenueContact.
	 */
	private long venueContactID;
	
	private FormattedTextField name;
	
	/**
	 * Once getVenueContacts has run, index 0 is always a blank placeholder. The listener treats
	 * any index at or below 0 as "no contact".
	 */
	private JComboBox 			venueContact 		= new JComboBox();
	private TextField 			jobTitle;
	private TextField 			emailAddress1;
	private TextField 			emailAddress2;
	private TextField 			phoneNumber1;
	private TextField 			phoneNumber2;
	private TextField 			mobilePhone;
	private TextField 			faxNumber;

	private JButton 			getVenue 			= new JButton("Choose");    
	private JButton 			addVenue 			= new JButton("New");    
	private JButton 			viewVenue 			= new JButton("Details");    

	private JButton    			emailContact		= new JButton("Email");
	private JButton    			contactLetter		= new JButton("Letter");
	private JButton    			addressLabel		= new JButton("Label");

	/**
	 * Read from tblVenue.AddressID in find and then passed to the address component's find.
	 */
	private long				venueAddressID;
	private AddressDetails		venueAddress;

	private EventVenueFunctionRooms  functionRooms;

	private ContactHistory  contactHistory;

	private JTabbedPane	venuePane = new JTabbedPane();     

	/**
	 * True only after find has read a tblVenue row for the current venueID.
	 */
	private boolean				foundVenue 		= false;
	
	/**
	 * The last chooser opened. clear and find close it so it cannot outlive a change of venue.
	 */
	private ChooseVenue	chooseVenue;
	
	/**
	 * Parallel to venueContactNames and to the combo's items: index i in all three refers to the
	 * same contact. For example, ids [0, 17, 42] pair with names ["", nameA, nameB], and index 0
	 * is the placeholder with id 0.
	 */
	private Vector<Long>		venueContactIDs 	= new Vector<Long>();
	private Vector<String>		venueContactNames 	= new Vector<String>();
	
	/**
	 * functionRooms and contactHistory are built before setupPanel because setupPanel adds both as
	 * tabs. The byte 2 given to ContactHistory is also the Byte passed to the parent in
	 * contactEmailSent and contactLetterCreated.
	 */
	EventVenue(Object parent) {
		this.parent = parent;
		functionRooms = new EventVenueFunctionRooms(this);
		contactHistory = new ContactHistory((byte) 2);
		setupPanel();
	}
	
	/**
	 * Builds every component, all of them read-only apart from the contact combo. It also wires
	 * each button to a private action whose exceptions are shown in an error dialog rather than
	 * propagated.
	 */
	private void setupPanel() {
		venueAddress = new AddressDetails();
		venueAddress.setEditable(false);
		
		name = new FormattedTextField(25);
		name.setEditable(false);
		name.setBackground(Params.noEditColour);
		
		getVenue.setPreferredSize(new Dimension(80,22));    
		getVenue.setToolTipText("Select an existing venue");
		getVenue.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chooseAVenue();
			}
		});
		addVenue.setPreferredSize(new Dimension(80,22));    
		addVenue.setToolTipText("Add a new venue");
		addVenue.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				newVenue();
			}
		});
		viewVenue.setPreferredSize(new Dimension(80,22));    
		viewVenue.setToolTipText("View the full venue details");
		// Stays disabled until find or showVenue has a venue to show.
		viewVenue.setEnabled(false);
		viewVenue.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				viewVenue();
			}
		});
		
		venueContact.setEditable(false);
		venueContact.setPreferredSize(new Dimension(250,21));
		venueContact.setBackground(Color.white);
		venueContact.setFont(venueContact.getFont().deriveFont(Font.PLAIN));
		// The listener also fires when the selection changes through code, including while
		// getVenueContacts rebuilds the list, so it can reset venueContactID to 0 at those
		// moments.
		venueContact.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Index 0 is the blank placeholder and -1 is an empty list; both clear the
				// contact. Any other index maps the displayed name back to its id through the
				// parallel vectors, loads the contact row, then tells the parent.
				if(venueContact.getSelectedIndex() > 0) {   
					venueContactID = getVenueContactID((String) venueContact.getSelectedItem());  
					try {	
						findVenueContact();
						setVenueContactID();					
					}
					catch(Exception ex) {
						JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					}
				}
				else {
					clearVenueContact();
				}	
			}
		});

		jobTitle  		= new TextField(25);
		jobTitle.setEditable(false);
		jobTitle.setBackground(Params.noEditColour);

		emailAddress1  = new TextField(20);
		emailAddress1.setEditable(false);
		emailAddress1.setBackground(Params.noEditColour);

		emailAddress2  = new TextField(20);
		emailAddress2.setEditable(false);
		emailAddress2.setBackground(Params.noEditColour);

		phoneNumber1  = new TextField(10);
		phoneNumber1.setEditable(false);
		phoneNumber1.setBackground(Params.noEditColour);

		phoneNumber2  = new TextField(10);
		phoneNumber2.setEditable(false);
		phoneNumber2.setBackground(Params.noEditColour);

		mobilePhone  = new TextField(10);
		mobilePhone.setEditable(false);
		mobilePhone.setBackground(Params.noEditColour);

		faxNumber  = new TextField(10);
		faxNumber.setEditable(false);
		faxNumber.setBackground(Params.noEditColour);

		emailContact.setPreferredSize(new Dimension(70,21));    
		emailContact.setToolTipText("Email the contact");
		emailContact.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try {
					emailContact();
				}
				catch(Exception ex) {
					JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}	
			}
		});
		contactLetter.setPreferredSize(new Dimension(70,21));    
		contactLetter.setToolTipText("Write a letter to the contact");
		contactLetter.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try {
					contactLetter();
				}
				catch(Exception ex) {
					JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}	
			}
		});
		addressLabel.setPreferredSize(new Dimension(70,21));    
		addressLabel.setToolTipText("Create an address label for the contact");
		addressLabel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try {
					addressLabel();
				}
				catch(Exception ex) {
					JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}	
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		buttonPanel.add(getVenue);	
		buttonPanel.add(addVenue);	
		buttonPanel.add(viewVenue);	

		JPanel namePanel = new JPanel();
		namePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		namePanel.add(name);		

		JPanel venueContactPanel = new JPanel();
		venueContactPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		venueContactPanel.add(venueContact);		

		JPanel jobTitlePanel = new JPanel();
		jobTitlePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		jobTitlePanel.add(jobTitle);		

		JPanel emailAddress1Panel = new JPanel();
		emailAddress1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		emailAddress1Panel.add(emailAddress1);		

		JPanel emailAddress2Panel = new JPanel();
		emailAddress2Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		emailAddress2Panel.add(emailAddress2);		

		JPanel phonePanel = new JPanel();
		phonePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		phonePanel.add(phoneNumber1);		

		JPanel phonePanel2 = new JPanel();
		phonePanel2.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		phonePanel2.add(phoneNumber2);		

		JPanel mobilePhonePanel = new JPanel();
		mobilePhonePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		mobilePhonePanel.add(mobilePhone);	
		mobilePhonePanel.add(new JLabel("    Fax: "));	
		mobilePhonePanel.add(faxNumber);	

		JPanel makeContactPanel = new JPanel();
		makeContactPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		makeContactPanel.add(emailContact);		
		makeContactPanel.add(new JLabel("  "));		
		makeContactPanel.add(contactLetter);		
		makeContactPanel.add(new JLabel("  "));		
		makeContactPanel.add(addressLabel);		
		
		JPanel contactLabelsPanel = new JPanel();
		// The eight labels pair row by row with the eight field rows in contactFieldsPanel. Adding
		// a row means adding to both panels and raising both row counts.
		contactLabelsPanel.setLayout(new GridLayout(8,0,0,7));
		contactLabelsPanel.add(new JLabel("Name: "));		
		contactLabelsPanel.add(new JLabel("Job title: "));		
		contactLabelsPanel.add(new JLabel("Telephone: "));		
		contactLabelsPanel.add(new JLabel("Telephone2: "));		
		contactLabelsPanel.add(new JLabel("Mobile: "));
		contactLabelsPanel.add(new JLabel("Email: "));
		contactLabelsPanel.add(new JLabel("Email2: "));
		contactLabelsPanel.add(new JLabel("Contact: "));

		JPanel contactFieldsPanel = new JPanel();
		contactFieldsPanel.setLayout(new GridLayout(8,0,0,3));
		contactFieldsPanel.add(venueContactPanel);		
		contactFieldsPanel.add(jobTitlePanel);		
		contactFieldsPanel.add(phonePanel);		
		contactFieldsPanel.add(phonePanel2);	
		contactFieldsPanel.add(mobilePhonePanel);
		contactFieldsPanel.add(emailAddress1Panel);	
		contactFieldsPanel.add(emailAddress2Panel);
		contactFieldsPanel.add(makeContactPanel);

		JPanel contactPanel = new JPanel();
		contactPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		contactPanel.add(contactLabelsPanel);		
		contactPanel.add(contactFieldsPanel);		
		contactPanel.setBorder(new javax.swing.border.EmptyBorder(5,5,5,5));

		venuePane.add("Contact", contactPanel);
		venuePane.add("Rooms", functionRooms);
		venuePane.add("History", contactHistory);
		/*
		Since we will be initialising these components within the construction of this
		container it is correct to call the JPanel's add method directly
		*/
		Box venueDetailsBox = Box.createVerticalBox();

		Box buttonBox = Box.createHorizontalBox();		// buttons
		Box nameBox = Box.createHorizontalBox();		// venue name
		Box addressBox = Box.createHorizontalBox();		// venue address
		Box paneBox = Box.createHorizontalBox();		// tabbed pane

		buttonBox.add(buttonPanel);
		
		nameBox.add(new JLabel("Name:"));
		nameBox.add(Box.createHorizontalStrut(32));
		nameBox.add(namePanel);

		addressBox.add(venueAddress);
		
		paneBox.add(venuePane);
		
		venueDetailsBox.add(buttonBox);
		venueDetailsBox.add(Box.createVerticalStrut(3));
		venueDetailsBox.add(nameBox);
		venueDetailsBox.add(Box.createVerticalStrut(3));
		venueDetailsBox.add(addressBox);
		venueDetailsBox.add(Box.createVerticalStrut(3));
		venueDetailsBox.add(paneBox);
		
		setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		add(venueDetailsBox);
	}	
	
	/**
	 * ChooseVenue receives this panel; the reference is kept only so that clear and find can close
	 * it.
	 */
	private void chooseAVenue() {
		chooseVenue = new ChooseVenue(this);
	}		

	/**
	 * Looks up the id in the parallel vectors and returns the name at the same index, or null when
	 * the id is not listed. With ids [0, 17, 42], the id 42 gives index 2 and the third name; the
	 * id 99 gives null.
	 */
	private String getVenueContactName(Long venueContactID) {
		String venueContactName = null;
		
		int i = venueContactIDs.indexOf(venueContactID);
		if(i >= 0)
			venueContactName = venueContactNames.elementAt(i);
		return venueContactName;
	}
	
	/**
	 * Reverse lookup by formatted name. If two contacts format to the same name, indexOf returns
	 * the first, so both resolve to the first contact's id. Callers pass names taken from the
	 * combo.
	 */
	private long getVenueContactID(String venueContactName) {
		Long venueContactID = null;
		
		int i = venueContactNames.indexOf(venueContactName);
		if(i >= 0)
			venueContactID = venueContactIDs.elementAt(i);
		return venueContactID.longValue();
	}
	
	/**
	 * Rebuilds the combo and both vectors from the venue's rows in tblVenueContact joined to
	 * tblContact. A blank entry always comes first, and an inactive contact is listed only if it
	 * is the one currently selected.
	 */
	private void getVenueContacts() throws Exception {
		 // Captured before the rebuild, because emptying and refilling the combo fires its
		 // listener, which can zero venueContactID.
		 long currContactID = venueContactID;		
		
		 venueContact.removeAllItems();
		 venueContactIDs.removeAllElements();
		 venueContactNames.removeAllElements();
		
		 // The placeholder keeps index 0 meaning "no contact" and keeps the three lists aligned
		 // from the first entry.
		 venueContact.addItem("");
		 venueContactIDs.addElement(new Long(0));
		 venueContactNames.addElement("");
		 
		 String query =
		 " select tblContact.ID," +
		 "\t tblContact.Salutation," +
		 "\t tblContact.Forenames," +
		 "\t tblContact.Surname," +
		 "\t tblVenueContact.Active" +
		 " from " +
		 "  tblVenueContact," +
		 "\t tblContact" +
		 " where " +
		 " tblVenueContact.ContactID = tblContact.ID and " +
		 "   tblVenueContact.VenueID = " + venueID;
		 
		 try {
		 	ResultSet resultSet = Params.db_statement.executeQuery(query);
			while(resultSet.next()) {
				long 	contactID 		= resultSet.getLong(1);
				String	salutation 		= resultSet.getString(2);
				String	forenames 		= resultSet.getString(3);
				String	surname 		= resultSet.getString(4);
				String	activeStr 		= resultSet.getString(5);

				if(salutation != null)
					salutation = salutation.trim();

				if(forenames != null)
					forenames = forenames.trim();
		 
				if(surname != null)
					surname = surname.trim();
		 
				String venueContact = Params.formatName(salutation,forenames,surname);
				boolean active = false;
				// Only the exact string "T" counts as active; null or any other value leaves the
				// contact inactive.
				if(activeStr != null && activeStr.equals("T")) 
					active = true;
				
				// inactive contacts are only listed if currently selected
				if(active || contactID == currContactID) {
					this.venueContact.addItem(venueContact);
					venueContactIDs.addElement(new Long(contactID));
					venueContactNames.addElement(venueContact);
				}
			}
			resultSet.close();
		}
		catch(SQLException ex) {
			// Rethrown as a plain Exception whose message carries the SQL state and vendor error
			// code, because callers show only getMessage in their error dialogs.
			throw new Exception(ex.getMessage() + " ["+ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}
		
	/**
	 * Opens the details dialog for the current venue. venueSaved below reloads this panel from the
	 * database.
	 */
	private void viewVenue() {
		try {
			VenueDetails venueDetails = new VenueDetails(this);
			venueDetails.find(0,venueID);
		}
		catch(Exception ex) {
			JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
	}		
	
	/**
	 * Opens the details dialog in add mode; venueAdded then loads the new venue through showVenue.
	 */
	private void newVenue() {
		VenueDetails venueDetails = new VenueDetails(this);
		venueDetails.add();
	}		

	public void venueAdded(Long venueID, Integer venueTypeID, String venueName, Address venueAddress, String venueEmailAddress, String venuePhoneNumber, String venueFaxNumber) throws Exception {
		showVenue(Long.valueOf(venueID));
	}	
	
	/**
	 * Saves pending work first, then prepares the email dialog with the contact's first email
	 * address as the recipient and a greeting built from the database.
	 */
	private void emailContact() throws Exception {
		// save what the user has done
		Params.navigation.actionSave();
		
		String emailName = "";
		String emailAddress1 = "";
		String emailMessage = "";
		
		// The COM application object is created once and kept in Params, so later emails reuse it.
		// COM failures are rewrapped with their HResult in the message.
		if(Params.outlookApplication == null) {
			try {
				Params.outlookApplication = new Outlook();
			}
			catch(ComponentObjectModelException ex) {
				throw new Exception	(ex.getMessage() + " HResult: " + ex.getHResult());
			}
			catch(Exception ex) {
				throw (ex);
			}
		} 
		emailName = Params.outlookApplication.getCurrentUser().getName();
		emailAddress1 = Params.outlookApplication.getCurrentUser().getName();
		
		String query = 		
		 " select " +
		 "Salutation," +
		 "\t Forenames," +
		 "\t Surname" +
		 " from " +
		 "  tblContact" +
		 " where " +
		 " ID = " + venueContactID;
		 
		try {
		 	ResultSet resultSet = Params.db_statement.executeQuery(query);
			while(resultSet.next()) {
				String	salutation 		= resultSet.getString(1);
				String	forenames 		= resultSet.getString(2);
				String	surname 		= resultSet.getString(3);

				if(salutation != null)
					salutation = salutation.trim();
				else
					salutation = "";
		 
				if(forenames != null)
					forenames = forenames.trim();
				else
					forenames = "";
		 
				if(surname != null)
					surname = surname.trim();
				else
					surname = "";
				
				// The greeting needs both salutation and surname after trimming; forenames are
				// read but not used. A salutation of "Mr " with a surname of " " trims the surname
				// to "", so the message stays empty. If several rows matched, the last one with
				// both fields would win.
				if(!salutation.equals("") && !surname.equals(""))
					emailMessage = "Dear " + salutation + " " + surname;
			}
			resultSet.close();
		}
		catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " ["+ex.getSQLState()
							    + "] Database error code:" + ex.getErrorCode());
		}
		
		EmailParameterDialog emailParameterDialog = new EmailParameterDialog(this, true);
		emailParameterDialog.setEventID(eventID);
		emailParameterDialog.setFromName(emailName);
		emailParameterDialog.setFromList(emailAddress1);
		// The qualifier this. selects the contact's email text field, not the local string of the
		// same name declared above.
		emailParameterDialog.setToList(this.emailAddress1.getText());
		emailParameterDialog.setMessage(emailMessage);

		emailParameterDialog.getParameters();
	}
	
	/**
	 * Builds an HTML letter opening: the contact and venue names, the venue address, today's date
	 * and an optional greeting, followed by an empty paragraph for the body. It then hands the
	 * opening to the letter dialog.
	 */
	private void contactLetter() throws Exception {
		// save what the user has done.
		Params.navigation.actionSave();

		String line1 = venueAddress.getAddress().getLine1();
		String line2 = venueAddress.getAddress().getLine2();
		String line3 = venueAddress.getAddress().getLine3();
		String town = venueAddress.getAddress().getTown();
		String county = venueAddress.getAddress().getCounty();
		String postcode = venueAddress.getAddress().getPostcode();
		String country = venueAddress.getAddress().getCountry();
		// Every address part after line1 that is not null gets a leading <br>, so the pieces join
		// into separate HTML lines. Null parts stay null when passed to formatAddress.
		if(line1 != null)
			line1 = line1.trim();
		if(line2 != null)
			line2 = "<br>" + line2.trim();
		if(line3 != null)
			line3 = "<br>" + line3.trim();
		if(town != null)
			town = "<br>" + town.trim();
		if(county != null)
			county = "<br>" + county.trim();
		if(postcode != null)
			postcode = "<br>" + postcode.trim();
		if(country != null)
			country = "<br>" + country.trim();

		String contactName = (String) venueContact.getSelectedItem();
		String contactAddress = Params.formatAddress(line1,line2,line3,town,county,postcode,country);
		// The venue name goes under the contact name, with a break only when a contact name is
		// present. With no contact selected and venue name "Hall", the result is just "Hall".
		if(!name.getText().equals("")) {
			if(!contactName.equals(""))
				contactName += "<br>";
			contactName += name.getText();
		}

		String today = "";
		// The pattern gives a two-digit day, the full month name and a four-digit year, using the
		// default locale's month names.
		SimpleDateFormat todayFormat = new SimpleDateFormat("dd MMMM yyyy");
		today = todayFormat.format(Params.getCurrentDate().getTime());
		
		String salutation = "";
		String query = 		
		 " select " +
		 "Salutation," +
		 "\t Forenames," +
		 "\t Surname" +
		 " from " +
		 "  tblContact" +
		 " where " +
		 " ID = " + venueContactID;
		 
		try {
		 	ResultSet resultSet = Params.db_statement.executeQuery(query);
			while(resultSet.next()) {
				String	sal 		= resultSet.getString(1);
				String	forenames 	= resultSet.getString(2);
				String	surname 	= resultSet.getString(3);

				if(sal != null)
					sal = sal.trim();
		 
				if(forenames != null)
					forenames = forenames.trim();
		 
				if(surname != null)
					surname = surname.trim();
				
				// Same greeting rule as emailContact: both trimmed salutation and surname must be
				// non-empty, or the letter has no greeting paragraph.
				if(sal != null && !sal.equals("") && surname != null && !surname.equals(""))
					salutation = "Dear " + sal + " " + surname;
			}
			resultSet.close();
		}
		catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " ["+ex.getSQLState()
							    + "] Database error code:" + ex.getErrorCode());
		}

		// The paragraphs are contact and address, then the date, then the optional greeting, then
		// an empty paragraph where the body starts.
		String letterText = "<p>" + contactName + "<br>" + contactAddress + "</p>";
		letterText = letterText + "<p>" + today + "</p>";
		if(!salutation.equals(""))
			letterText = letterText + "<p>" + salutation + "</p>";	
		letterText = letterText + "<p>" + "</p>";
		
		LetterDialog letter = new LetterDialog(this, true);
		letter.setEventID(eventID);
		letter.setMessage(letterText);
		letter.createLetter();
	}

	/**
	 * Builds the same name-and-address block as contactLetter, but joined with newlines as plain
	 * text, and passes it to a new AddressLabel.
	 */
	private void addressLabel() throws Exception {
		// save what the user has done.
		Params.navigation.actionSave();

		String line1 = venueAddress.getAddress().getLine1();
		String line2 = venueAddress.getAddress().getLine2();
		String line3 = venueAddress.getAddress().getLine3();
		String town = venueAddress.getAddress().getTown();
		String county = venueAddress.getAddress().getCounty();
		String postcode = venueAddress.getAddress().getPostcode();
		String country = venueAddress.getAddress().getCountry();

		// Line1 is only trimmed; every later non-null part gets a leading newline, so the parts
		// stack one per line.
		if(line1 != null)
			line1 = line1.trim();
		if(line2 != null)
			line2 = "\n" + line2.trim();
		if(line3 != null)
			line3 = "\n" + line3.trim();
		if(town != null)
			town = "\n" + town.trim();
		if(county != null)
			county = "\n" + county.trim();
		if(postcode != null)
			postcode = "\n" + postcode.trim();
		if(country != null)
			country = "\n" + country.trim();

		String contactName = (String) venueContact.getSelectedItem();
		String contactAddress = Params.formatAddress(line1,line2,line3,town,county,postcode,country);
		if(!name.getText().equals("")) {
			if(!contactName.equals(""))
				contactName += "\n";
			contactName += name.getText();
		}
	
		try {
			new AddressLabel(contactName+"\n"+contactAddress, this);
		}
		catch(Exception ex) {
			throw (ex);
		}
	}
	
	/**
	 * A null parameters object returns silently with nothing sent or recorded. Every null string
	 * becomes "" before sending.
	 */
	public void sendEmail(SendEmailParameters parameters,Integer contractType) throws Exception {
		if(parameters == null)
			return;
			
		String 			emailFromName = null;
		String 			emailFromList = null;
		String 			emailToList = null;
		String 			emailCCList = null;
		String 			emailBCCList = null;
		String 			emailSubject = null;
		String 			emailMessage = null;
		Vector 			emailAttachments = null;
		int				importanceType = 0;		
		String			standardLetterName = "";
		Dispatch 		outlookAccount = null;
		
		emailFromName = parameters.getFromName();
		emailFromList = parameters.getFromList();
		emailToList = parameters.getToList();
		emailCCList = parameters.getCCList();
		emailBCCList = parameters.getBCCList();
		emailSubject = parameters.getSubject();
		emailMessage = parameters.getMessage();
		emailAttachments = parameters.getAttachments();
		importanceType = parameters.getImportanceType();
		standardLetterName = parameters.getStandardLetterName();
		outlookAccount = parameters.getOutlookAccount();
				
		if(emailFromName == null)
			emailFromName = "";
		if(emailFromList == null)
			emailFromList = "";
		if(emailToList == null)
			emailToList = "";
		if(emailCCList == null)
			emailCCList = "";
		if(emailBCCList == null)
			emailBCCList = "";
		if(emailSubject == null)
			emailSubject = "";
		if(emailMessage == null)
			emailMessage = "";
			
		// The attachment overload is used only when the vector has at least one element.
		if(emailAttachments == null || emailAttachments.isEmpty())
			SendEmail.sendOutlookMsg(emailToList,emailCCList,emailBCCList,emailSubject,emailMessage,importanceType,outlookAccount);
		else
			SendEmail.sendOutlookMsg(emailToList,emailCCList,emailBCCList,emailSubject,emailMessage,emailAttachments,importanceType,outlookAccount);
		
		// Runs only after sendOutlookMsg returns without throwing, so a failed send is never
		// recorded in the parent or confirmed to the user.
		contactEmailSent(emailToList,emailCCList,emailBCCList,emailFromList,emailSubject,emailMessage,emailAttachments,importanceType,standardLetterName,contractType);			
		JOptionPane.showMessageDialog(Params.frame,"The email has been sent","Email",JOptionPane.INFORMATION_MESSAGE);	
	}
	
	/**
	 * Forwards the sent email to the parent's public contactEmailSent method, which must take
	 * exactly these twelve boxed types in this order. importanceType is boxed to Integer, so a
	 * parent method declared with int would not be found.
	 */
	public void contactEmailSent(String emailToList,String emailCCList,String emailBCCList,String emailFromList,String emailSubject,String emailMessage,Vector emailAttachments,int importanceType,String standardLetterName,Integer contractType) throws Exception {
		try {
			Class[] parameterTypes = new Class[] {Long.class,Byte.class,String.class,String.class,String.class,String.class,String.class,String.class,Vector.class,Integer.class,String.class,Integer.class};
			Object[] arguments = new Object[] {new Long(venueContactID),new Byte((byte) 2),emailToList,emailCCList,emailBCCList,emailFromList,emailSubject,emailMessage,emailAttachments,new Integer(importanceType),standardLetterName,contractType};	
			java.lang.reflect.Method contactEmailSentMethod = parent.getClass().getMethod("contactEmailSent", parameterTypes);
			contactEmailSentMethod.invoke(parent,arguments);
		} 
		catch (NoSuchMethodException e) {
			throw new Exception("No contactEmailSent method found");
		}
		catch (IllegalAccessException e) {
			throw new Exception("The contactEmailSent method could not be accessed");
		}
		catch (InvocationTargetException e) {
			// Unwraps the reflective wrapper so callers see the parent's own exception and
			// message.
			throw (Exception) (e.getCause());
		}
	}	
	
	/**
	 * Public entry point, by its signature the hook for a created letter; it only delegates.
	 */
	public void letterCreated(String standardLetterName,String letterText,Integer contractType,File wordFile) throws Exception {
		contactLetterCreated(standardLetterName,letterText,contractType,wordFile);				
	}
	
	/**
	 * Reports a created letter to the parent with the current contact id and the byte 2. The
	 * reflective pattern and error messages are the same as contactEmailSent.
	 */
	private void contactLetterCreated(String standardLetterName,String letterText,Integer contractType,File wordFile) throws Exception {		
		try {
			Class[] parameterTypes = new Class[] {Long.class,Byte.class,String.class,String.class,Integer.class,File.class};
			Object[] arguments = new Object[] {new Long(venueContactID),new Byte((byte) 2),standardLetterName,letterText,contractType,wordFile};	
			java.lang.reflect.Method contactLetterCreatedMethod = parent.getClass().getMethod("contactLetterCreated", parameterTypes);
			contactLetterCreatedMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e) {
			throw new Exception("No contactLetterCreated method found");
		}
		catch (IllegalAccessException e) {
			throw new Exception("The contactLetterCreated method could not be accessed");
		}
		catch (InvocationTargetException e) {
			throw (Exception) (e.getCause());
		}
	}
	
	/**
	 * Tells the parent the current venueID by reflection. A parent without a public
	 * setVenueID(Long) makes showVenue report an error dialog after the venue has loaded.
	 */
	private void setVenueID() throws Exception {
		try
		{
			Class[] parameterTypes = new Class[] {Long.class};
			Object[] arguments = new Object[] {new Long(venueID)};	
			java.lang.reflect.Method setVenueIDMethod = parent.getClass().getMethod("setVenueID", parameterTypes);
			setVenueIDMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e) {
			throw new Exception("No setVenueID method found");
		}
		catch (IllegalAccessException e) {
			throw new Exception("The setVenueID method could not be accessed");
		}
		catch (InvocationTargetException e) {
			throw (Exception) (e.getCause());
		}
	}	

	/**
	 * Tells the parent the selected contact id. It is called only from the combo listener;
	 * clearVenueContact does not notify the parent.
	 */
	private void setVenueContactID() throws Exception {
		try
		{
			Class[] parameterTypes = new Class[] {Long.class};
			Object[] arguments = new Object[] {new Long(venueContactID)};	
			java.lang.reflect.Method setVenueContactIDMethod = parent.getClass().getMethod("setVenueContactID", parameterTypes);
			setVenueContactIDMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e) {
			throw new Exception("No setVenueContactID method found");
		}
		catch (IllegalAccessException e) {
			throw new Exception("The setVenueContactID method could not be accessed");
		}
		catch (InvocationTargetException e) {
			throw (Exception) (e.getCause());
		}
	}	
	
	/**
	 * Passes a directory straight through to the parent; nothing in this panel uses it.
	 */
	public void setRelatedFilesDirectory(File relatedFilesDirectory) throws Exception {
		try
		{
			Class[] parameterTypes = new Class[] {File.class};
			Object[] arguments = new Object[] {relatedFilesDirectory};	
			java.lang.reflect.Method setRelatedFilesDirectoryMethod = parent.getClass().getMethod("setRelatedFilesDirectory", parameterTypes);
			setRelatedFilesDirectoryMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e) {
			throw new Exception("No setRelatedFilesDirectory method found");
		}
		catch (IllegalAccessException e) {
			throw new Exception("The setRelatedFilesDirectory method could not be accessed");
		}
		catch (InvocationTargetException e) {
			throw (Exception) (e.getCause());
		}
	}
		
	/**
	 * find() reloads with the current venueID, venueContactID and eventID.
	 */
	public void venueSaved(Integer rowId, Long venueID, Integer venueTypeID, String venueName, Address venueAddress, String venueEmailAddress, String venuePhoneNumber, String venueFaxNumber) throws Exception {
		// the parameters are ignored; the current venue is reloaded
		this.find();
	}
	
	/**
	 * Resets the child components and selects the Contact tab, then clear zeroes all state. The
	 * address, rooms and history components are initialised before clear calls their clear
	 * methods.
	 */
	public void init() {
		name.setFormatStyle((byte) 2);

		venueAddress.init();

		functionRooms.init();

		contactHistory.init();
		
		venuePane.setSelectedIndex(0);
		
		clear();
		name.requestFocus();
	}

	/**
	 * Returns the panel to "no venue". The combo is emptied without the blank placeholder, which
	 * getVenueContacts adds again on the next load.
	 */
	public void clear() {
		if(chooseVenue != null)
			chooseVenue.close();
		
		eventID = 0;
		venueID = 0;
		venueContactID = 0;
		
		// New vectors are assigned rather than emptied. The combo is emptied next, and its
		// listener only clears the contact on an empty list, so the vectors are not read in
		// between.
		venueContactIDs 	= new Vector<Long>();
		venueContactNames 	= new Vector<String>();		
		venueContact.removeAllItems();

		name.setText("");

		jobTitle.setText("");
		emailAddress1.setText("");
		emailAddress2.setText("");
		phoneNumber1.setText("");
		phoneNumber2.setText("");
		mobilePhone.setText("");
		faxNumber.setText("");

		emailContact.setEnabled(false);
		contactLetter.setEnabled(false);
		addressLabel.setEnabled(false);
		
		venueAddressID = 0;
		venueAddress.clear();

		functionRooms.clear();

		contactHistory.clear();

		foundVenue = false;
		name.requestFocus();
	}

	/**
	 * The name argument is ignored; the venue name is read again from the database.
	 */
	public void showVenue(Long venueID, String venueName) {
		showVenue(venueID);
	}
	
	/**
	 * Loads a venue chosen in this panel while keeping the current eventID. The steps stop at the
	 * first exception, which is shown in a dialog, so the parent is told the venue id only when
	 * every earlier step succeeded.
	 */
	public void showVenue(Long venueID) {
		this.venueID = venueID.longValue();
		
		try {
			find();
			viewVenue.setEnabled(true);
			getVenueContacts();
			functionRooms.setVenue(venueID.longValue());
			setVenueID();	
		}
		catch(Exception ex) {
			JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * The rooms component gets the venue before find, because find asks it to load the rooms for
	 * eventID.
	 */
	public void find(long venueID,long venueContactID, long eventID) throws Exception {
		this.venueID = venueID;
		this.venueContactID = venueContactID;
		this.eventID = eventID;
		
		functionRooms.setVenue(venueID);
		find();
	}
	
	/**
	 * When no tblVenue row matches, only foundVenue changes, and the fields from the previous
	 * venue stay on screen.
	 */
	public void find() throws Exception {
		if(chooseVenue != null)
			chooseVenue.close();
		
		foundVenue = false;
		 String query =
		 " select " +
		 "Name," +
		 "\t AddressID" +
		 " from" +
		 "\t tblVenue" +
		 " where" +
		 "\t ID = " + venueID;

		try {
		 	ResultSet resultSet = Params.db_statement.executeQuery(query);
			if(resultSet.next()) {
				name.setText(resultSet.getString(1));
				venueAddressID = resultSet.getLong(2);

				// getString may return padded text, so a non-empty name is trimmed before display.
				if(!name.getText().equals(""))
					name.setText(name.getText().trim());
		 
				foundVenue = true;
			}
			resultSet.close();
		}
		catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " ["+ex.getSQLState()
							    + "] Database error code:" + ex.getErrorCode());
		}

		if(foundVenue) {
			viewVenue.setEnabled(true);

			// getVenueContacts fires the combo listener, which can zero venueContactID, so the id
			// passed to find is saved and restored around the rebuild.
			long contactID = venueContactID;
			getVenueContacts();
			venueContactID = contactID;
			
			try {
				venueAddress.find(venueAddressID);
				functionRooms.find(eventID);
			}
			catch(Exception ex) {
				throw (ex);
			}
			
			// Selecting by name fires the combo listener, which loads the contact's details and
			// reports the id to the parent. The history is loaded here directly.
			if(venueContactID > 0) {
				venueContact.setSelectedItem(getVenueContactName(venueContactID));
				contactHistory.find(venueContactID,eventID);
			}
			else {
				clearVenueContact();
			}		
		}
		
		name.requestFocus();
	}

	/**
	 * Only the function rooms are saved; the venue and contact ids reach the parent through the
	 * reflective setters.
	 */
	public void save(long eventID) throws Exception {
		this.eventID = eventID;

		functionRooms.save(eventID);
	}

	/**
	 * Fills the contact fields from the tblContact row for venueContactID and enables the email,
	 * letter and label buttons. When no row matches, the fields and buttons keep their previous
	 * state.
	 */
	private void findVenueContact() throws Exception {		
		String query =
				" select " +
				"Salutation," +
				"\t Forenames," +
				"\t Surname," +
				"\t JobTitle," +
				"\t EmailAddress1,"+
				"\t EmailAddress2,"+
				"\t PhoneNumber1," +
				"\t PhoneNumber2," +
				"\t MobilePhone," +
				"\t FaxNumber" +
				" from" +
				"\t tblContact" +
				" where" +
				"\t ID = " + venueContactID;
		 
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if(resultSet.next()) {
				String	salutation 		= resultSet.getString(1);
				String	forenames 		= resultSet.getString(2);
				String	surname 		= resultSet.getString(3);

				jobTitle.setText(resultSet.getString(4));
				emailAddress1.setText(resultSet.getString(5));
				emailAddress2.setText(resultSet.getString(6));
				phoneNumber1.setText(resultSet.getString(7));
				phoneNumber2.setText(resultSet.getString(8));
				mobilePhone.setText(resultSet.getString(9));
				faxNumber.setText(resultSet.getString(10));

				if(salutation != null)
					salutation = salutation.trim();

				if(forenames != null)
					forenames = forenames.trim();
		 
				if(surname != null)
					surname = surname.trim();
				
				String venueContact = Params.formatName(salutation,forenames,surname);
				// The name is formatted the same way as in getVenueContacts, so it matches the
				// combo entry built for this contact.
				this.venueContact.setSelectedItem(venueContact);
				
				if(!jobTitle.getText().equals(""))
					jobTitle.setText(jobTitle.getText().trim());
				if(!emailAddress1.getText().equals(""))
					emailAddress1.setText(emailAddress1.getText().trim());
				if(!emailAddress2.getText().equals(""))
					emailAddress2.setText(emailAddress2.getText().trim());
				if(!phoneNumber1.getText().equals(""))
					phoneNumber1.setText(phoneNumber1.getText().trim());
				if(!phoneNumber2.getText().equals(""))
					phoneNumber2.setText(phoneNumber2.getText().trim());
				if(!mobilePhone.getText().equals(""))
					mobilePhone.setText(mobilePhone.getText().trim());
				if(!faxNumber.getText().equals(""))
					faxNumber.setText(faxNumber.getText().trim());
				
				emailContact.setEnabled(true);
				contactLetter.setEnabled(true);
				addressLabel.setEnabled(true);
			}
			resultSet.close();
		}
		catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " ["+ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}
	
	/**
	 * Leaves the combo selection and the parent untouched; only the local id, the fields and the
	 * buttons are reset.
	 */
	private void clearVenueContact() {
		venueContactID = 0;
		
		jobTitle.setText("");
		emailAddress1.setText("");
		emailAddress2.setText("");
		phoneNumber1.setText("");
		phoneNumber2.setText("");
		mobilePhone.setText("");
		faxNumber.setText("");

		emailContact.setEnabled(false);
		contactLetter.setEnabled(false);
		addressLabel.setEnabled(false);
	}	

	/**
	 * Overrides Component.addKeyListener without calling super: the listener goes on the editable
	 * child fields and not on the panel itself.
	 */
	public void addKeyListener(KeyListener l) {
		name.addKeyListener(l);
		venueContact.addKeyListener(l);
		venueAddress.addKeyListener(l);
		
		jobTitle.addKeyListener(l);
		emailAddress1.addKeyListener(l);
		emailAddress2.addKeyListener(l);
		phoneNumber1.addKeyListener(l);
		phoneNumber2.addKeyListener(l);
		mobilePhone.addKeyListener(l);
		faxNumber.addKeyListener(l);
	}
	
	/**
	 * Only the function rooms can mark this panel as modified; the venue and contact are chosen
	 * through dialogs and callbacks.
	 */
	public boolean modified() {
		return(functionRooms.modified());
	}

	public void dialogClosed() {
	}
	
	public long getVenueID() {
		return venueID;
	}
	
	public long getVenueContactID() {
		return venueContactID;
	}
	
	/**
	 * Overrides Component.getName, so it returns the venue name text rather than the Swing
	 * component name.
	 */
	public String getName() {
		return name.getText();
	}

	public Address getAddress() {
		return(venueAddress.getAddress());
	}
	
	public void setEventID(long eventID) {
		this.eventID = eventID;
	}
	
	/**
	 * Reloads the history for the current contact and event, for example after an email or letter
	 * has been recorded.
	 */
	public void refreshContactHistory() throws Exception {
		try {
			contactHistory.find(venueContactID,eventID);
		}
		catch(Exception ex) {
			throw (ex);	
		}
	}
}
