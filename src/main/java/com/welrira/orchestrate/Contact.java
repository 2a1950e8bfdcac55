/*
 * Presents an editable form for one contact row of tblContact, which may be a client, a venue
 * contact or a supplier, together with child panels for its address, categories and history. The
 * constructor fixes the contact type and builds the layout, and the type decides which rows and
 * tabs appear. find loads a row by contactID into the fields and then into the children. save
 * probes for the ID to choose between insert and update, then writes the row and the children
 * back. modified compares the stored row with what is on screen. The email, letter and label
 * actions save first, then hand off to dialogs, and several callbacks reach the owning object only
 * through reflection on method names.
 */
package com.welrira.orchestrate;

import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.AmountField;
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
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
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

import org.jdesktop.jdic.desktop.Desktop;

/**
 * One instance serves one contact type for its whole life. The owner is held as a plain Object and
 * reached by reflection, so it must declare public methods whose names and boxed parameter types
 * match the calls below.
 */
class Contact extends JPanel
{
	/**
	 * The index matches the byte constants that follow: 0 is blank, 1 is client, 2 is venue
	 * contact and 3 is supplier, so contactTypes[contactType] gives the label for a type.
	 */
	public final static String[] contactTypes = new String[]{"", "Client", "Venue Contact", "Supplier"};
	public static final byte contactType_CLIENT = 1;
	public static final byte contactType_VENUE_CONTACT = 2;
	public static final byte contactType_SUPPLIER = 3;

	/**
	 * Entry 0 is the blank choice, and save writes it as SQL NULL. Values read from the database
	 * are matched against these strings, so a stored salutation must be spelled exactly as listed
	 * to be shown.
	 */
	public final static String[] salutations = new String[]{"", "Mr", "Mrs", "Miss", "Ms", "Mr & Mrs", "Mr & Miss", "Messrs", "Dr", "Prof.", "Sir"};

	/**
	 * The demo combo's selected index is stored as-is in the Demo column, and find selects by that
	 * stored integer. The order here must therefore stay in step with the constants below and with
	 * existing data, and reordering it would remap saved rows.
	 */
	public final static String[] demoTypes = new String[]{"", "CD", "Branded DVD", "Un-Branded DVD"};
	public static final byte demoType_CD = 1;
	public static final byte demoType_BRANDED_DVD = 2;
	public static final byte demoType_UNBRANDED_DVD = 3;

	/**
	 * Set once in the constructor. It drives the layout, the tooltips, which ID setter the dialogs
	 * receive, and the ContactType column written on insert.
	 */
	private byte contactType;

	/**
	 * Typed as Object so that any owner can host the panel. The actions check it against
	 * EventSupplier to choose how to save, and the reflective helpers look up its public methods
	 * by name on its runtime class.
	 */
	private Object parent;

	/**
	 * 0 after clear means no record is loaded. find and showContact set it, and save replaces it
	 * with a freshly generated ID whenever it inserts.
	 */
	private long contactID;
	/**
	 * Passed to the history child on find and save, and to the email and letter dialogs. A value
	 * above 0 makes those dialogs offer a contract type. clear leaves it untouched, so the event
	 * context survives a reset.
	 */
	private long eventID;
	private long venueID;
	private JComboBox salutation = new JComboBox(salutations);
	private TextField forenames;
	private TextField surname;
	private TextField companyOrganisationName;
	private TextField jobTitle;
	private TextField emailAddress1;
	private TextField emailAddress2;
	private TextField phoneNumber1;
	private TextField phoneNumber2;
	private TextField mobilePhone;
	private TextField faxNumber;
	private TextField websiteURL;
	private JButton viewWebsiteURL = new JButton(Images.webIcon);
	private AmountField standardPrice;
	private JComboBox demo;
	private TextField repertoireFile;
	private JButton getRepertoireFile = new JButton("Browse");
	private JButton viewRepertoireFile = new JButton(Images.openIcon);
	private TextField biographyFile;
	private JButton getBiographyFile = new JButton("Browse");
	private JButton viewBiographyFile = new JButton(Images.openIcon);
	private TextField riderFile;
	private JButton getRiderFile = new JButton("Browse");
	private JButton viewRiderFile = new JButton(Images.openIcon);
	private TextArea notes;
	private JButton getContact = new JButton(Images.findIcon);
	private JButton emailContact = new JButton("Email");
	private JButton contactLetter = new JButton("Letter");
	private JButton addressLabel = new JButton("Label");

	/**
	 * Holds the AddressID read from tblContact. For a venue contact it is replaced by the linked
	 * venue's address ID before the address child is loaded.
	 */
	private long contactAddressID;
	private AddressDetails contactAddress;
	/**
	 * Built in the field initialiser with this as owner, so it exists before the constructor body
	 * runs. It is shown only for suppliers, yet init, find, save and modified run on it for every
	 * type.
	 */
	private ContactCategories contactCategories = new ContactCategories(this);
	/**
	 * Created in the constructor rather than here because it needs contactType, which is only
	 * assigned in the constructor body after the field initialisers have run.
	 */
	private ContactHistory contactHistory;

	/**
	 * True once find has loaded a row or save has succeeded. It decides whether modified compares
	 * against the database or against empty defaults.
	 */
	private boolean foundContact = false;
	/**
	 * The last selection window opened from the find button. clear, find and save close it so that
	 * it cannot act on a form whose contents have changed.
	 */
	private ChooseContact chooseContact;

	/**
	 * The order matters here: contactType must be assigned before ContactHistory and setupPanel
	 * are called, since both read it.
	 */
	Contact(byte contactType, Object parent)
	{
		this.contactType = contactType;
		this.parent = parent;

        contactHistory = new ContactHistory(this.contactType);

        setupPanel();
	}

	/**
	 * Called once, from the constructor. It creates the input components, wires the button
	 * handlers and lays out the form. A venue contact gets a job title row, no company, address or
	 * website rows, and a taller notes area. A supplier also gets the Categories and Details tabs.
	 */
	private void setupPanel()
	{
		// TextFields and TextAreas
		contactAddress = new AddressDetails();
		forenames = new TextField(11);
		surname = new TextField(22);
		companyOrganisationName = new TextField(25);
		jobTitle = new TextField(25);
		emailAddress1 = new TextField(20);
		emailAddress2 = new TextField(20);
		phoneNumber1 = new TextField(10);
		phoneNumber2 = new TextField(10);
		mobilePhone = new TextField(10);
		faxNumber = new TextField(10);
		websiteURL = new TextField(25);
		standardPrice = new AmountField(6);
		demo = new JComboBox(demoTypes);
		repertoireFile = new TextField(20);
		biographyFile = new TextField(20);
		riderFile = new TextField(20);
		// Venue contacts get 15 rows of notes against 5 for the other types, as they have fewer
		// rows above the tabs.
		if(contactType == contactType_VENUE_CONTACT)
			notes = new TextArea(15, 5);
		else
			notes = new TextArea(5, 5);
		notes.setWrapStyleWord(true);
		notes.setLineWrap(true);

		// ComboBoxes
		salutation.setEditable(false);
		// Keeps the combo's computed width but forces a height of 21 pixels, matching the 21-pixel
		// buttons placed beside the fields.
		salutation.setPreferredSize(new Dimension((int) salutation.getPreferredSize().getWidth(), 21));
		salutation.setBackground(Color.white);
		salutation.setFont(salutation.getFont().deriveFont(Font.PLAIN));

		getContact.setPreferredSize(new Dimension(22, 21));
		// Only clients and suppliers get a tooltip on the find button; for a venue contact it has
		// none.
		if(contactType == contactType_CLIENT)
			getContact.setToolTipText("Select an existing client");
		if(contactType == contactType_SUPPLIER)
			getContact.setToolTipText("Select an existing supplier");
		// The selection window is stored in chooseContact so that clear, find and save can close
		// it later.
		getContact.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						chooseAContact();
					}
				}
		);

		emailContact.setPreferredSize(new Dimension(70, 21));
		emailContact.setMnemonic('M');
		if(contactType == contactType_CLIENT)
			emailContact.setToolTipText("Email the client");
		else if(contactType == contactType_VENUE_CONTACT)
			emailContact.setToolTipText("Email the contact");
		else if(contactType == contactType_SUPPLIER)
			emailContact.setToolTipText("Email the supplier");
		// Any exception from the email flow, whether a failed save or a failure to reach the mail
		// application, is shown as an error dialog instead of escaping the event thread.
		emailContact.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						try
						{
							emailContact();
						}
						catch(Exception ex)
						{
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
		);

		contactLetter.setPreferredSize(new Dimension(70, 21));
		contactLetter.setMnemonic('T');
		if(contactType == contactType_CLIENT)
			contactLetter.setToolTipText("Write a letter to the client");
		else if(contactType == contactType_VENUE_CONTACT)
			contactLetter.setToolTipText("Write a letter to the contact");
		else if(contactType == contactType_SUPPLIER)
			contactLetter.setToolTipText("Write a letter to the supplier");
		contactLetter.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						try
						{
							contactLetter();
						}
						catch(Exception ex)
						{
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
		);

		addressLabel.setPreferredSize(new Dimension(70, 21));
		addressLabel.setMnemonic('L');
		if(contactType == contactType_CLIENT)
			addressLabel.setToolTipText("Create an address label for the client");
		else if(contactType == contactType_VENUE_CONTACT)
			addressLabel.setToolTipText("Create an address label for the contact");
		else if(contactType == contactType_SUPPLIER)
			addressLabel.setToolTipText("Create an address label for the supplier");
		addressLabel.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						try
						{
							addressLabel();
						}
						catch(Exception ex)
						{
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
		);

		viewWebsiteURL.setPreferredSize(new Dimension(22, 21));
		viewWebsiteURL.setToolTipText("View the web site");
		viewWebsiteURL.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						if(!websiteURL.getText().equals(""))
						{
							try
							{
								String url = "";
								if(websiteURL.getText().startsWith("http"))
								{
									url = websiteURL.getText();
								}
								else
								{
									url = "http://" + websiteURL.getText();
								}
								// new URL throws on malformed text, and that exception is caught
								// below and shown like any browse failure.
								Desktop.browse(new URL(url));
							}
							catch(Exception ex)
							{
								JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}
		);

		demo.setEditable(false);
		demo.setPreferredSize(new Dimension((int) demo.getPreferredSize().getWidth(), 21));
		demo.setBackground(Color.white);
		demo.setFont(demo.getFont().deriveFont(Font.PLAIN));

		getRepertoireFile.setFont(getRepertoireFile.getFont().deriveFont(11F));
		getRepertoireFile.setPreferredSize(new Dimension(74, 22));
		getRepertoireFile.setToolTipText("Choose a file");
		// The chooser starts at the most specific location available. If the field holds a path
		// that exists, that file is preselected. If the field holds a path that does not exist, it
		// starts in the working directory. If the field is empty, it uses
		// Params.repertoireDirectory when that is set and exists, and otherwise the working
		// directory.
		getRepertoireFile.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						JFileChooser fc = new JFileChooser();
						fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose A File");
						fc.setApproveButtonMnemonic('O');
						fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
						fc.setMultiSelectionEnabled(false);
						if(!repertoireFile.getText().equals(""))
						{
							File f = new File(repertoireFile.getText());
							if(f.exists())
								fc.setSelectedFile(f);
							else
								fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
						}
						else if((Params.repertoireDirectory != null) && (!Params.repertoireDirectory.equals("")))
						{
							File dir = new File(Params.repertoireDirectory);
							if(dir.exists())
								fc.setCurrentDirectory(dir);
							else
								fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
						}
						else
							fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
						// Only an approved choice writes the path back, so cancelling leaves the
						// field as it was.
						if(fc.showDialog(Params.frame, "Ok") == JFileChooser.APPROVE_OPTION)
							repertoireFile.setText(fc.getSelectedFile().getPath());
					}
				}
		);

		viewRepertoireFile.setPreferredSize(new Dimension(22, 22));
		viewRepertoireFile.setToolTipText("View the file");
		// Opens the file with the desktop's default handler. An empty field or a missing file is
		// ignored without a message; only errors from the open itself are reported.
		viewRepertoireFile.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						if(!repertoireFile.getText().equals(""))
						{
							File f = new File(repertoireFile.getText());
							if(f.exists())
							{
								try
								{
									Desktop.open(f);
								}
								catch(Exception ex)
								{
									JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
								}
							}
						}
					}
				}
		);

		getBiographyFile.setFont(getBiographyFile.getFont().deriveFont(11F));
		getBiographyFile.setPreferredSize(new Dimension(74, 22));
		getBiographyFile.setToolTipText("Choose a file");
		// Same start-location rules as the repertoire chooser, with Params.biographyDirectory as
		// the default folder.
		getBiographyFile.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						JFileChooser fc = new JFileChooser();
						fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose A File");
						fc.setApproveButtonMnemonic('O');
						fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
						fc.setMultiSelectionEnabled(false);
						if(!biographyFile.getText().equals(""))
						{
							File f = new File(biographyFile.getText());
							if(f.exists())
								fc.setSelectedFile(f);
							else
								fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
						}
						else if((Params.biographyDirectory != null) && (!Params.biographyDirectory.equals("")))
						{
							File dir = new File(Params.biographyDirectory);
							if(dir.exists())
								fc.setCurrentDirectory(dir);
							else
								fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
						}
						else
							fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
						if(fc.showDialog(Params.frame, "Ok") == JFileChooser.APPROVE_OPTION)
							biographyFile.setText(fc.getSelectedFile().getPath());
					}
				}
		);

		viewBiographyFile.setPreferredSize(new Dimension(22, 22));
		viewBiographyFile.setToolTipText("View the file");
		// Same behaviour as the repertoire view button: an empty field or a missing file is
		// silently ignored.
		viewBiographyFile.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						if(!biographyFile.getText().equals(""))
						{
							File f = new File(biographyFile.getText());
							if(f.exists())
							{
								try
								{
									Desktop.open(f);
								}
								catch(Exception ex)
								{
									JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
								}
							}
						}
					}
				}
		);

		getRiderFile.setFont(getRiderFile.getFont().deriveFont(11F));
		getRiderFile.setPreferredSize(new Dimension(74, 22));
		getRiderFile.setToolTipText("Choose a file");
		// Same start-location rules again, with Params.riderDirectory as the default folder.
		getRiderFile.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						JFileChooser fc = new JFileChooser();
						fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose A File");
						fc.setApproveButtonMnemonic('O');
						fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
						fc.setMultiSelectionEnabled(false);
						if(!riderFile.getText().equals(""))
						{
							File f = new File(riderFile.getText());
							if(f.exists())
								fc.setSelectedFile(f);
							else
								fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
						}
						else if((Params.riderDirectory != null) && (!Params.riderDirectory.equals("")))
						{
							File dir = new File(Params.riderDirectory);
							if(dir.exists())
								fc.setCurrentDirectory(dir);
							else
								fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
						}
						else
							fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
						if(fc.showDialog(Params.frame, "Ok") == JFileChooser.APPROVE_OPTION)
							riderFile.setText(fc.getSelectedFile().getPath());
					}
				}
		);

		viewRiderFile.setPreferredSize(new Dimension(22, 22));
		viewRiderFile.setToolTipText("View the file");
		// Opens the rider file, silently ignoring an empty field or a missing file, as the other
		// two view buttons do.
		viewRiderFile.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						if(!riderFile.getText().equals(""))
						{
							File f = new File(riderFile.getText());
							if(f.exists())
							{
								try
								{
									Desktop.open(f);
								}
								catch(Exception ex)
								{
									JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
								}
							}
						}
					}
				}
		);

		// Each row is a left-aligned flow panel with zero gaps. Spacing comes from the blank
		// labels added between components.
		JPanel forenamePanel = new JPanel();
		forenamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		forenamePanel.add(salutation);
		forenamePanel.add(new JLabel("  Forenames: "));
		forenamePanel.add(forenames);

		JPanel surnamePanel = new JPanel();
		surnamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		surnamePanel.add(surname);
		surnamePanel.add(new JLabel("  "));
		surnamePanel.add(getContact);

		JPanel companyOrganisationNamePanel = new JPanel();
		companyOrganisationNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		companyOrganisationNamePanel.add(companyOrganisationName);

		JPanel jobTitlePanel = new JPanel();
		jobTitlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		jobTitlePanel.add(jobTitle);

		JPanel emailAddress1Panel = new JPanel();
		emailAddress1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		emailAddress1Panel.add(emailAddress1);

		JPanel emailAddress2Panel = new JPanel();
		emailAddress2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		emailAddress2Panel.add(emailAddress2);

		JPanel phonePanel1 = new JPanel();
		phonePanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		phonePanel1.add(phoneNumber1);
		phonePanel1.add(new JLabel("    Telephone2: "));
		phonePanel1.add(phoneNumber2);

		JPanel phonePanel2 = new JPanel();
		phonePanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		phonePanel2.add(mobilePhone);
		phonePanel2.add(new JLabel("    Fax: "));
		phonePanel2.add(faxNumber);

		JPanel websiteURLPanel = new JPanel();
		websiteURLPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		websiteURLPanel.add(websiteURL);
		websiteURLPanel.add(new JLabel("  "));
		websiteURLPanel.add(viewWebsiteURL);

		JPanel standardPricePanel = new JPanel();
		standardPricePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		standardPricePanel.add(standardPrice);

		JPanel demoPanel = new JPanel();
		demoPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		demoPanel.add(demo);

		JPanel repertoireFilePanel = new JPanel();
		repertoireFilePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		repertoireFilePanel.add(repertoireFile);
		repertoireFilePanel.add(new JLabel("  "));
		repertoireFilePanel.add(getRepertoireFile);
		repertoireFilePanel.add(new JLabel("  "));
		repertoireFilePanel.add(viewRepertoireFile);

		JPanel biographyFilePanel = new JPanel();
		biographyFilePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		biographyFilePanel.add(biographyFile);
		biographyFilePanel.add(new JLabel("  "));
		biographyFilePanel.add(getBiographyFile);
		biographyFilePanel.add(new JLabel("  "));
		biographyFilePanel.add(viewBiographyFile);

		JPanel riderFilePanel = new JPanel();
		riderFilePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		riderFilePanel.add(riderFile);
		riderFilePanel.add(new JLabel("  "));
		riderFilePanel.add(getRiderFile);
		riderFilePanel.add(new JLabel("  "));
		riderFilePanel.add(viewRiderFile);

		JPanel makeContactPanel = new JPanel();
		makeContactPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		makeContactPanel.add(emailContact);
		makeContactPanel.add(new JLabel("  "));
		makeContactPanel.add(contactLetter);
		makeContactPanel.add(new JLabel("  "));
		makeContactPanel.add(addressLabel);

		JPanel contactLabelsPanel = new JPanel();
		// The literal 2 is contactType_VENUE_CONTACT. The label grid here and the field grid below
		// must have the same row count, 5 without the website row or 6 with it, and the same
		// order, or labels drift away from their fields.
		if(contactType == 2)
		{
			// The labels use a vertical gap of 7 and the fields use 3, so changing either gap
			// means checking the other so the rows still line up.
			contactLabelsPanel.setLayout(new GridLayout(5, 0, 0, 7));
			contactLabelsPanel.add(new JLabel("Telephone: "));
			contactLabelsPanel.add(new JLabel("Mobile: "));
			contactLabelsPanel.add(new JLabel("Email: "));
			contactLabelsPanel.add(new JLabel("Email2: "));
			contactLabelsPanel.add(new JLabel("Contact: "));
		}
		else
		{
			contactLabelsPanel.setLayout(new GridLayout(6, 0, 0, 7));
			contactLabelsPanel.add(new JLabel("Telephone: "));
			contactLabelsPanel.add(new JLabel("Mobile: "));
			contactLabelsPanel.add(new JLabel("Email: "));
			contactLabelsPanel.add(new JLabel("Email2: "));
			contactLabelsPanel.add(new JLabel("Website: "));
			contactLabelsPanel.add(new JLabel("Contact: "));
		}

		JPanel contactFieldsPanel = new JPanel();
		if(contactType == 2)
		{
			contactFieldsPanel.setLayout(new GridLayout(5, 0, 0, 3));
			contactFieldsPanel.add(phonePanel1);
			contactFieldsPanel.add(phonePanel2);
			contactFieldsPanel.add(emailAddress1Panel);
			contactFieldsPanel.add(emailAddress2Panel);
			contactFieldsPanel.add(makeContactPanel);
		}
		else
		{
			contactFieldsPanel.setLayout(new GridLayout(6, 0, 0, 3));
			contactFieldsPanel.add(phonePanel1);
			contactFieldsPanel.add(phonePanel2);
			contactFieldsPanel.add(emailAddress1Panel);
			contactFieldsPanel.add(emailAddress2Panel);
			contactFieldsPanel.add(websiteURLPanel);
			contactFieldsPanel.add(makeContactPanel);
		}

		// Parallel 5-row grids for the supplier-only Details tab; again the label and field orders
		// must match.
		JPanel detailLabelsPanel = new JPanel();
		detailLabelsPanel.setLayout(new GridLayout(5, 0, 0, 7));
		detailLabelsPanel.add(new JLabel("Standard price: "));
		detailLabelsPanel.add(new JLabel("Demo: "));
		detailLabelsPanel.add(new JLabel("Repertoire: "));
		detailLabelsPanel.add(new JLabel("Biography: "));
		detailLabelsPanel.add(new JLabel("Rider: "));

		JPanel detailFieldsPanel = new JPanel();
		detailFieldsPanel.setLayout(new GridLayout(5, 0, 0, 3));
		detailFieldsPanel.add(standardPricePanel);
		detailFieldsPanel.add(demoPanel);
		detailFieldsPanel.add(repertoireFilePanel);
		detailFieldsPanel.add(biographyFilePanel);
		detailFieldsPanel.add(riderFilePanel);

		JPanel contactPanel = new JPanel();
		contactPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		contactPanel.add(contactLabelsPanel);
		contactPanel.add(contactFieldsPanel);
		contactPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailPanel.add(detailLabelsPanel);
		detailPanel.add(detailFieldsPanel);
		detailPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		JPanel notesPanel = new JPanel();
		notesPanel.setLayout(new BorderLayout(0, 0));
		notesPanel.add(new JScrollPane(notes), BorderLayout.CENTER);
		notesPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		// Contact is always the first tab. Suppliers (3) add Categories and Details, then every
		// type gets Notes and History. The price, demo and file fields are therefore visible only
		// for suppliers, though find and save handle them for every type.
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add("Contact", contactPanel);
		if(contactType == 3)
		{
			tabbedPane.add("Categories", contactCategories);
			tabbedPane.add("Details", detailPanel);
		}
		tabbedPane.add("Notes", notesPanel);
		tabbedPane.add("History", contactHistory);

		// Each name row is a horizontal box holding a caption, a strut and a field panel, stacked
		// in one vertical box above the tabs.
		Box contactDetailsBox = Box.createVerticalBox();
		Box nameBox1 = Box.createHorizontalBox();
		Box nameBox2 = Box.createHorizontalBox();
		Box nameBox3 = Box.createHorizontalBox();
		Box nameBox4 = Box.createHorizontalBox();
		Box addressBox = Box.createHorizontalBox();

		nameBox1.add(new JLabel("Salutation:"));
		// The strut widths of 11, 15, 13 and 24 differ by caption so the field panels start at
		// roughly the same horizontal position.
		nameBox1.add(Box.createHorizontalStrut(11));
		nameBox1.add(forenamePanel);

		nameBox2.add(new JLabel("Surname:"));
		nameBox2.add(Box.createHorizontalStrut(15));
		nameBox2.add(surnamePanel);

		nameBox3.add(new JLabel("Company:"));
		nameBox3.add(Box.createHorizontalStrut(13));
		nameBox3.add(companyOrganisationNamePanel);

		nameBox4.add(new JLabel("Job title:"));
		nameBox4.add(Box.createHorizontalStrut(24));
		nameBox4.add(jobTitlePanel);

		addressBox.add(contactAddress);

		contactDetailsBox.add(nameBox1);
		contactDetailsBox.add(Box.createVerticalStrut(3));
		contactDetailsBox.add(nameBox2);
		// A venue contact shows job title in place of company and has no address box, because find
		// takes its company and address from the linked venue.
		if(contactType == 2)
		{
			contactDetailsBox.add(Box.createVerticalStrut(3));
			contactDetailsBox.add(nameBox4);
		}
		else
		{
			contactDetailsBox.add(Box.createVerticalStrut(3));
			contactDetailsBox.add(nameBox3);
			contactDetailsBox.add(Box.createVerticalStrut(3));
			contactDetailsBox.add(addressBox);
		}

		// The name and address block sits at the top and the tabs take the remaining space.
		setLayout(new BorderLayout(0, 0));
		add(contactDetailsBox, BorderLayout.NORTH);
		add(tabbedPane, BorderLayout.CENTER);

		setBorder(new EmptyBorder(5, 5, 0, 5));
	}

	/**
	 * Saves before emailing so the record and its ID exist when the dialog and the history logging
	 * use them. An owner that is an EventSupplier saves through its reflective saveContact;
	 * anything else saves through the global navigation.
	 */
	private void emailContact() throws Exception
	{
		if(parent instanceof EventSupplier)
		{
			// Save the supplier
			saveContact();
		}
		else
		{
			// Otherwise save via the navigation
			Params.navigation.actionSave();
		}

		String emailName = "";
		String emailAddress1 = "";

		try
		{
			// The mail application object is created lazily and cached in Params so that later
			// actions anywhere in the program reuse it. COM failures are rethrown with their
			// HResult appended to the message.
			if(Params.outlookApplication == null)
			{
				Params.outlookApplication = new Outlook();
			}
		}
		catch(ComponentObjectModelException ex)
		{
			throw new Exception(ex.getMessage() + " HResult: " + ex.getHResult());
		}
		catch(Exception ex)
		{
			throw ex;
		}
		// Both the sender name and the from list are taken from the current user's name.
		emailName = Params.outlookApplication.getCurrentUser().getName();
		emailAddress1 = Params.outlookApplication.getCurrentUser().getName();

		String emailMessage = "";
		// The greeting is built only when a non-blank salutation (index above 0) and a surname are
		// present. For example, "Mrs" and "Jones" give "Dear Mrs Jones", while a surname with no
		// salutation gives an empty message.
		if((salutation.getSelectedIndex() > 0) && (!surname.getText().equals("")))
			emailMessage = "Dear " + ((String) salutation.getSelectedItem()) + " " + surname.getText();

		// Contract type is offered only when the panel is tied to an event, that is when eventID
		// is above 0.
		boolean showContractType = false;
		if(eventID > 0)
			showContractType = true;

		EmailParameterDialog emailParameterDialog = new EmailParameterDialog(this, showContractType);
		emailParameterDialog.setEventID(eventID);
		// Exactly one of the three ID setters is called, chosen by contact type. Each type
		// constant matches at most one branch.
		if(contactType == Contact.contactType_CLIENT)
			emailParameterDialog.setClientID(contactID);
		if(contactType == Contact.contactType_SUPPLIER)
			emailParameterDialog.setSupplierID(contactID);
		if(contactType == Contact.contactType_VENUE_CONTACT)
			emailParameterDialog.setVenueContactID(contactID);
		emailParameterDialog.setFromName(emailName);
		emailParameterDialog.setFromList(emailAddress1);
		emailParameterDialog.setToList(this.emailAddress1.getText());
		emailParameterDialog.setMessage(emailMessage);
		emailParameterDialog.getParameters();
	}

	/**
	 * Saves first for the same reason as the email action, then builds an HTML letter head and
	 * passes it to the letter dialog.
	 */
	private void contactLetter() throws Exception
	{
		if(parent instanceof EventSupplier)
		{
			// Save the supplier
			saveContact();
		}
		else
		{
			// Otherwise save via the navigation
			Params.navigation.actionSave();
		}

		String line1, line2, line3, town, county, postcode, country;

		line1 = contactAddress.getAddress().getLine1();
		line2 = contactAddress.getAddress().getLine2();
		line3 = contactAddress.getAddress().getLine3();
		town     = contactAddress.getAddress().getTown();
		county   = contactAddress.getAddress().getCounty();
		postcode = contactAddress.getAddress().getPostcode();
		country  = contactAddress.getAddress().getCountry();

		// Every non-null part after the first is prefixed with "<br>" so formatAddress can simply
		// join the parts, while missing parts stay null. For example, line1 "1 High St" with town
		// "Leeds" and the rest null becomes "1 High St" and "<br>Leeds".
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

		String contactName = Params.formatName((String) salutation.getSelectedItem(), forenames.getText(), surname.getText());
		String contactAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);

		// The company name goes on its own line below the person's name. The "<br>" is added only
		// when a name exists, so a company-only contact does not begin with a blank line.
		if(!companyOrganisationName.getText().equals(""))
		{
			if(!contactName.equals(""))
				contactName += "<br>";
			contactName += companyOrganisationName.getText();
		}

		String today = "";
		// The pattern gives a two-digit day, the full month name and a four-digit year, in the
		// default locale, based on Params' notion of today.
		SimpleDateFormat todayFormat = new SimpleDateFormat("dd MMMM yyyy");
		today = todayFormat.format(Params.getCurrentDate().getTime());

		// This local variable shadows the combo field, which is why the combo is reached as
		// this.salutation here. Unlike the email action, this test checks for a non-null,
		// non-empty item rather than an index above 0.
		String salutation = "";
		if((this.salutation.getSelectedItem() != null) &&
				(!((String) this.salutation.getSelectedItem()).equals("")) &&
				(!surname.getText().equals("")))
			salutation = "Dear " + ((String) this.salutation.getSelectedItem()) + " " + surname.getText();

		// The letter is built as HTML paragraphs: name and address, then the date, then an
		// optional greeting, then an empty paragraph at the end.
		String letterText = "<p>" +
						contactName + "<br>" +
						contactAddress +
						"</p><p>" +
						today +
						"</p>";
		if(!salutation.equals(""))
			letterText += "<p>" + salutation + "</p>";

		letterText += "<p></p>";

		boolean showContractType = false;
		if(eventID > 0)
			showContractType = true;

		// Passes the same contract-type flag and ID setup as the email dialog, and createLetter
		// then takes over with the prepared text.
		LetterDialog letter = new LetterDialog(this, showContractType);
		letter.setEventID(eventID);
		if(contactType == Contact.contactType_CLIENT)
			letter.setClientID(contactID);
		if(contactType == Contact.contactType_SUPPLIER)
			letter.setSupplierID(contactID);
		if(contactType == Contact.contactType_VENUE_CONTACT)
			letter.setVenueContactID(contactID);
		letter.setMessage(letterText);
		letter.createLetter();
	}

	/**
	 * Builds the same name and address block as the letter, but as plain text with "\n" separators
	 * for a printed label.
	 */
	private void addressLabel() throws Exception
	{
		if(parent instanceof EventSupplier)
		{
			// Save the supplier
			saveContact();
		}
		else
		{
			// Otherwise save via the navigation
			Params.navigation.actionSave();
		}

		String line1, line2, line3, town, county, postcode, country;

		line1 = contactAddress.getAddress().getLine1();
		line2 = contactAddress.getAddress().getLine2();
		line3 = contactAddress.getAddress().getLine3();
		town     = contactAddress.getAddress().getTown();
		county   = contactAddress.getAddress().getCounty();
		postcode = contactAddress.getAddress().getPostcode();
		country  = contactAddress.getAddress().getCountry();

		if(line1 != null)
			line1 = line1.trim();
		// Newline prefixes mirror the "<br>" prefixes in contactLetter, and null parts stay null.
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

		String contactName = Params.formatName((String) salutation.getSelectedItem(), forenames.getText(), surname.getText());
		String contactAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);

		if(!companyOrganisationName.getText().equals(""))
		{
			if(!contactName.equals(""))
				contactName += "\n";
			contactName += companyOrganisationName.getText();
		}

		try
		{
			// The label text is the name block, a newline, then the formatted address, and this
			// panel is passed as the label's owner.
			new AddressLabel(contactName + "\n" + contactAddress, this);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}

	/**
	 * A null parameters object is ignored. Null text values are replaced by "" so the sender and
	 * the history logging never receive null strings; the attachment list may stay null.
	 */
	public void sendEmail(SendEmailParameters parameters, Integer contractType) throws Exception
	{
		if(parameters == null)
			return;

		String emailFromName = null;
		String emailFromList = null;
		String emailToList = null;
		String emailCCList = null;
		String emailBCCList = null;
		String emailSubject = null;
		String emailMessage = null;
		Vector emailAttachments = null;
		int importanceType = 0;
		String standardLetterName = "";
		Dispatch outlookAccount = null;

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

		// Attachments are passed only when the list is non-empty; otherwise the overload without
		// attachments is used.
		if((emailAttachments != null) && (!emailAttachments.isEmpty()))
			SendEmail.sendOutlookMsg(emailToList, emailCCList, emailBCCList, emailSubject, emailMessage, emailAttachments, importanceType, outlookAccount);
		else
			SendEmail.sendOutlookMsg(emailToList, emailCCList, emailBCCList, emailSubject, emailMessage, importanceType, outlookAccount);

		// History is recorded only after the send returns normally, so a send that throws leaves
		// no log entry and no confirmation message.
		contactEmailSent(emailToList, emailCCList, emailBCCList, emailFromList, emailSubject, emailMessage, emailAttachments, importanceType, standardLetterName, contractType);

		JOptionPane.showMessageDialog(Params.frame, "The email has been sent", "Email", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Forwards the sent email to the owner by reflection. The owner must declare a public
	 * contactEmailSent with exactly these twelve parameter types in this order. Boxed Long, Byte
	 * and Integer are required, because getMethod would not match primitive long, byte or int
	 * parameters.
	 */
	public void contactEmailSent(String emailToList, String emailCCList, String emailBCCList, String emailFromList, String emailSubject, String emailMessage, Vector emailAttachments, int importanceType, String standardLetterName, Integer contractType) throws Exception
	{
	    try
        {
		    Class[] parameterTypes = {Long.class, Byte.class, String.class, String.class, String.class, String.class, String.class, String.class, Vector.class, Integer.class, String.class, Integer.class};
		    Object[] arguments = {new Long(contactID), new Byte(contactType), emailToList, emailCCList, emailBCCList, emailFromList, emailSubject, emailMessage, emailAttachments, new Integer(importanceType), standardLetterName, contractType};
	        Method contactEmailSentMethod = parent.getClass().getMethod("contactEmailSent", parameterTypes);
	        contactEmailSentMethod.invoke(parent, arguments);
        }
        catch(NoSuchMethodException e)
        {
            throw new Exception("No contactEmailSent method found");
        }
        catch(IllegalAccessException e)
        {
            throw new Exception("The contactEmailSent method could not be accessed");
        }
        catch(InvocationTargetException e)
        {
            // An exception thrown inside the owner's method arrives wrapped, so its cause is
            // unwrapped and rethrown to keep the original message for the caller's error dialog.
            throw (Exception)e.getCause();
        }
	}

	/**
	 * The public entry for a finished letter; it adds this panel's contact ID and type through
	 * contactLetterCreated.
	 */
	public void letterCreated(String standardLetterName, String letterText, Integer contractType, File wordFile) throws Exception
	{
		contactLetterCreated(standardLetterName, letterText, contractType, wordFile);
	}

	/**
	 * The owner must declare a public contactLetterCreated taking (Long, Byte, String, String,
	 * Integer, File) in that order.
	 */
	private void contactLetterCreated(String standardLetterName, String letterText, Integer contractType, File wordFile) throws Exception
	{
	    try
        {
		    Class[] parameterTypes = {Long.class, Byte.class, String.class, String.class, Integer.class, File.class};
		    Object[] arguments = {new Long(contactID), new Byte(contactType), standardLetterName, letterText, contractType, wordFile};
	        Method contactLetterCreatedMethod = parent.getClass().getMethod("contactLetterCreated", parameterTypes);
	        contactLetterCreatedMethod.invoke(parent, arguments);
        }
        catch(NoSuchMethodException e)
        {
            throw new Exception("No contactLetterCreated method found");
        }
        catch(IllegalAccessException e)
        {
            throw new Exception("The contactLetterCreated method could not be accessed");
        }
        catch(InvocationTargetException e)
        {
            throw (Exception)e.getCause();
        }
	}

	/**
	 * Passes the directory straight to the owner's public setRelatedFilesDirectory(File); a
	 * missing method surfaces as an exception naming it.
	 */
	public void setRelatedFilesDirectory(File relatedFilesDirectory) throws Exception
	{
	    try
        {
		    Class[] parameterTypes = {File.class};
		    Object[] arguments = {relatedFilesDirectory};
	        Method setRelatedFilesDirectoryMethod = parent.getClass().getMethod("setRelatedFilesDirectory", parameterTypes);
	        setRelatedFilesDirectoryMethod.invoke(parent, arguments);
        }
        catch(NoSuchMethodException e)
        {
            throw new Exception("No setRelatedFilesDirectory method found");
        }
        catch(IllegalAccessException e)
        {
            throw new Exception("The setRelatedFilesDirectory method could not be accessed");
        }
        catch(InvocationTargetException e)
        {
            throw (Exception)e.getCause();
        }
	}

	/**
	 * Tells the owner the current contactID through its public setSupplierID(Long). showContact
	 * calls it only for suppliers.
	 */
	private void setSupplierID() throws Exception
	{
	    try
        {
		    Class[] parameterTypes = {Long.class};
		    Object[] arguments = {new Long(contactID)};
	        Method setSupplierIDMethod = parent.getClass().getMethod("setSupplierID", parameterTypes);
	        setSupplierIDMethod.invoke(parent, arguments);
        }
        catch(NoSuchMethodException e)
        {
            throw new Exception("No setSupplierID method found");
        }
        catch(IllegalAccessException e)
        {
            throw new Exception("The setSupplierID method could not be accessed");
        }
        catch(InvocationTargetException e)
        {
            throw (Exception)e.getCause();
        }
	}

	/**
	 * Null parameter types and a null argument array select and invoke the owner's no-argument
	 * saveContact. It is used when the owner is an EventSupplier.
	 */
	private void saveContact() throws Exception
	{
	    try
        {
		    Class[] parameterTypes = null;
		    Object[] arguments = null;
	        Method saveContactMethod = parent.getClass().getMethod("saveContact", parameterTypes);
	        saveContactMethod.invoke(parent, arguments);
        }
        catch(NoSuchMethodException e)
        {
            throw new Exception("No saveContact method found");
        }
        catch(IllegalAccessException e)
        {
            throw new Exception("The saveContact method could not be accessed");
        }
        catch(InvocationTargetException e)
        {
            throw (Exception)e.getCause();
        }
	}

	/**
	 * save calls this first, so any check that throws here stops the save before the address or
	 * contact row is written.
	 */
	public void checkMand() throws Exception
	{
	}

	private void chooseAContact()
	{
		chooseContact = new ChooseContact(contactType, this);
	}

	/**
	 * The amount format is set and the children are initialised before clear, which then resets
	 * them; the form ends empty with focus on the salutation.
	 */
	public void init()
	{
		standardPrice.setAmountFormat(Params.amountFormat);

		contactAddress.init();
		contactCategories.init();
		contactHistory.init();

		clear();
		salutation.requestFocus();
	}

	/**
	 * Returns the form to a no-record state: contactID becomes 0, every field is emptied, and the
	 * three action buttons are disabled because there is no saved contact to act on yet.
	 * Categories are reset through init rather than a clear method.
	 */
	public void clear()
	{
		if(chooseContact != null)
			chooseContact.close();

		contactID = 0;
		salutation.setSelectedItem("");
		forenames.setText("");
		surname.setText("");
		companyOrganisationName.setText("");
		jobTitle.setText("");
		emailAddress1.setText("");
		emailAddress2.setText("");
		phoneNumber1.setText("");
		phoneNumber2.setText("");
		mobilePhone.setText("");
		faxNumber.setText("");
		websiteURL.setText("");
		try
		{
			// Any exception from resetting the amount is ignored so the rest of the reset still
			// runs.
			standardPrice.setAmount("");
		}
		catch(Exception ex)
		{
		}
		demo.setSelectedIndex(0);
		repertoireFile.setText("");
		biographyFile.setText("");
		riderFile.setText("");
		notes.setText("");
		emailContact.setEnabled(false);
		contactLetter.setEnabled(false);
		addressLabel.setEnabled(false);

		contactAddressID = 0;
		contactAddress.clear();
		contactCategories.init();
		contactHistory.clear();
		foundContact = false;
		salutation.requestFocus();
	}

	/**
	 * The name argument is ignored; only the ID is used.
	 */
	public void showContact(Long contactID, String contactName)
	{
		showContact(contactID);
	}

	/**
	 * Clears first so fields from the previous contact cannot linger when the new ID finds no row.
	 * Errors are shown as a dialog instead of being thrown, which makes this suitable as a
	 * callback from a window. A null contactID fails at longValue.
	 */
	public void showContact(Long contactID)
	{
		clear();
		this.contactID = contactID.longValue();

		try
		{
			find();
			if(contactType == Contact.contactType_SUPPLIER)
				setSupplierID();
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Keeps the current eventID; only the contact changes.
	 */
	public void find(long contactID) throws Exception
	{
		this.contactID = contactID;
		find();
	}

	public void find(long contactID, long eventID) throws Exception
	{
		this.contactID = contactID;
		this.eventID = eventID;
		find();
	}

	/**
	 * Loads the contact in two phases: first the tblContact row, then, if it was found, the venue
	 * override and the three children. If no row matches, the fields are left as they were and the
	 * action buttons are disabled.
	 */
	public void find() throws Exception
	{
		if(chooseContact != null)
			chooseContact.close();

		foundContact = false;
		// The select order fixes the column indexes 1 to 19 read below; adding or moving a column
		// means renumbering every getter.
		String query =" select Salutation," +
					"\t Forenames," +
					"\t Surname," +
					"\t CompanyOrganisationName," +
					"\t JobTitle," +
					"\t AddressID," +
					"\t EmailAddress1," +
					"\t EmailAddress2," +
					"\t PhoneNumber1," +
					"\t PhoneNumber2," +
					"\t MobilePhone," +
					"\t FaxNumber," +
					"\t WebsiteURL," +
					"\t StandardPrice," +
					"\t Demo," +
					"\t Repertoire," +
					"\t Biography," +
					"\t Rider," +
					"\t ContactNotes from" +

					"\t tblContact where" +

					"\t ID = " + contactID;

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if(resultSet.next())
			{
				// The combo is not editable, so a stored value that is not in the salutations list
				// does not change the selection.
				salutation.setSelectedItem(resultSet.getString(1));
				forenames.setText(resultSet.getString(2));
				surname.setText(resultSet.getString(3));
				companyOrganisationName.setText(resultSet.getString(4));
				jobTitle.setText(resultSet.getString(5));
				contactAddressID = resultSet.getLong(6);
				emailAddress1.setText(resultSet.getString(7));
				emailAddress2.setText(resultSet.getString(8));
				phoneNumber1.setText(resultSet.getString(9));
				phoneNumber2.setText(resultSet.getString(10));
				mobilePhone.setText(resultSet.getString(11));
				faxNumber.setText(resultSet.getString(12));
				websiteURL.setText(resultSet.getString(13));
				// getDouble returns 0 for a NULL price, so an unset price shows as zero.
				standardPrice.setAmount(resultSet.getDouble(14));
				// Held in a local until after trimming. The stored value must lie in 0 to 3, the
				// demo combo's index range, because setSelectedIndex rejects anything outside it.
				int demo = resultSet.getInt(15);
				repertoireFile.setText(resultSet.getString(16));
				biographyFile.setText(resultSet.getString(17));
				riderFile.setText(resultSet.getString(18));
				notes.setText(resultSet.getString(19));

				// Each text field is trimmed so padded database values compare equal to the
				// trimmed form values in modified.
				if(!forenames.getText().equals(""))
					forenames.setText(forenames.getText().trim());
				if(!surname.getText().equals(""))
						surname.setText(surname.getText().trim());
				if(!companyOrganisationName.getText().equals(""))
						companyOrganisationName.setText(companyOrganisationName.getText().trim());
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
				if(!websiteURL.getText().equals(""))
						websiteURL.setText(websiteURL.getText().trim());
				if(!repertoireFile.getText().equals(""))
						repertoireFile.setText(repertoireFile.getText().trim());
				if(!biographyFile.getText().equals(""))
						biographyFile.setText(biographyFile.getText().trim());
				if(!riderFile.getText().equals(""))
						riderFile.setText(riderFile.getText().trim());
				if(!notes.getText().equals(""))
						notes.setText(notes.getText().trim());

				this.demo.setSelectedIndex(demo);
				foundContact = true;
			}
			resultSet.close();
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + 
						" [" + ex.getSQLState() + "] Database error code:" + 
						ex.getErrorCode());
		}

		// For a venue contact, the company name and the address ID are replaced by those of the
		// venue linked through tblVenueContact, overriding the contact's own. This must happen
		// before contactAddress.find so that the venue's address is the one loaded.
		if(foundContact)
		{
			try
			{
				if(contactType == Contact.contactType_VENUE_CONTACT)
				{
					query =" select tblVenue.Name," +
							"\t     tblVenue.AddressID" +
							" from   tblVenue," +
							"\t     tblVenueContact" +
							" where  tblVenueContact.VenueID = tblVenue.ID" +
							" and    tblVenueContact.ContactID = " + contactID;
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if(resultSet.next())
					{
						companyOrganisationName.setText(resultSet.getString(1));
						contactAddressID = resultSet.getLong(2);
						
						if(!companyOrganisationName.getText().equals(""))
								companyOrganisationName.setText(companyOrganisationName.getText().trim());
					}
					resultSet.close();
				}

				// The children are loaded only for a found contact, and history is filtered by the
				// current eventID as well as the contact ID.
				contactAddress.find(contactAddressID);
				contactCategories.find(contactID);
				contactHistory.find(contactID, eventID);
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + 
							" [" + ex.getSQLState() + "] Database error code:" + 
							ex.getErrorCode());
			}
			catch(Exception ex)
			{
				throw ex;
			}

			// The actions are enabled only once the row and every child have loaded; any exception
			// above leaves this step unreached.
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

		salutation.requestFocus();
	}

	/**
	 * Returns the contact's ID after saving. For an insert this is a newly generated ID that also
	 * replaces contactID, so callers should use the returned value.
	 */
	public long save() throws Exception
	{
		if(chooseContact != null)
			chooseContact.close();

		boolean insert = true;
		String select = "";

		try
		{
			checkMand();
		}
		catch(Exception me)
		{
			throw me;
		}

		// The existence probe decides the statement: a matching row means update, none means
		// insert. A contactID of 0 after clear, or an ID whose row has been deleted, therefore
		// leads to a fresh insert under a new ID.
		select = "select 0 from tblContact where ID = " + contactID;
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(select);
			if(resultSet.next())
			{
				insert = false;
			}
			resultSet.close();
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + 
						" [" + ex.getSQLState() + "] Database error code:" + 
						ex.getErrorCode());
		}

		String saveStatement = "";
		String salutation = null;
		String forenames = null;
		String surname = null;
		String companyOrganisationName = null;
		String jobTitle = null;
		String emailAddress1 = null;
		String emailAddress2 = null;
		String phoneNumber1 = null;
		String phoneNumber2 = null;
		String mobilePhone = null;
		String faxNumber = null;
		String websiteURL = null;
		String repertoire = null;
		String biography = null;
		String rider = null;
		String notes = null;
		long contactAddressID = 0;

		// Each text value becomes either a quoted literal passed through SQLStringFormat or Java
		// null. Concatenating null produces the word null, which the SQL reads as NULL; for
		// example, an empty fax gives "FaxNumber = null". A blank salutation (index 0) is stored
		// the same way.
		if((this.salutation.getSelectedIndex() > 0) && (!((String) this.salutation.getSelectedItem()).equals("")))
			salutation = "'" + StringManager.SQLStringFormat((String) this.salutation.getSelectedItem()) + "'";
		if(!this.forenames.getText().equals(""))
			forenames = "'" + StringManager.SQLStringFormat(this.forenames.getText()) + "'";
		if(!this.surname.getText().equals(""))
			surname = "'" + StringManager.SQLStringFormat(this.surname.getText()) + "'";
		if(!this.companyOrganisationName.getText().equals(""))
			companyOrganisationName = "'" + StringManager.SQLStringFormat(this.companyOrganisationName.getText()) + "'";
		if(!this.jobTitle.getText().equals(""))
			jobTitle = "'" + StringManager.SQLStringFormat(this.jobTitle.getText()) + "'";
		if(!this.emailAddress1.getText().equals(""))
			emailAddress1 = "'" + StringManager.SQLStringFormat(this.emailAddress1.getText()) + "'";
		if(!this.emailAddress2.getText().equals(""))
			emailAddress2 = "'" + StringManager.SQLStringFormat(this.emailAddress2.getText()) + "'";
		if(!this.phoneNumber1.getText().equals(""))
			phoneNumber1 = "'" + StringManager.SQLStringFormat(this.phoneNumber1.getText()) + "'";
		if(!this.phoneNumber2.getText().equals(""))
			phoneNumber2 = "'" + StringManager.SQLStringFormat(this.phoneNumber2.getText()) + "'";
		if(!this.mobilePhone.getText().equals(""))
			mobilePhone = "'" + StringManager.SQLStringFormat(this.mobilePhone.getText()) + "'";
		if(!this.faxNumber.getText().equals(""))
			faxNumber = "'" + StringManager.SQLStringFormat(this.faxNumber.getText()) + "'";
		if(!this.websiteURL.getText().equals(""))
			websiteURL = "'" + StringManager.SQLStringFormat(this.websiteURL.getText()) + "'";
		if(!repertoireFile.getText().equals(""))
			repertoire = "'" + StringManager.SQLStringFormat(repertoireFile.getText()) + "'";
		if(!biographyFile.getText().equals(""))
			biography = "'" + StringManager.SQLStringFormat(biographyFile.getText()) + "'";
		if(!riderFile.getText().equals(""))
			rider = "'" + StringManager.SQLStringFormat(riderFile.getText()) + "'";
		if(!this.notes.getText().equals(""))
			notes = "'" + StringManager.SQLStringFormat(this.notes.getText()) + "'";

		try
		{
			// The address is saved first because its returned ID fills the AddressID column of
			// both the insert and the update.
			contactAddressID = contactAddress.save();
		}
		catch(Exception ex)
		{
			throw ex;
		}

		if(insert)
		{
			try
			{
				// A new ID is drawn only for inserts, and only after the address has been saved.
				contactID = IDGenerator.getID("tblContact", "ID");
			}
			catch(Exception ex)
			{
				throw ex;
			}

			// The column list and the value list must stay in the same order. Price and demo index
			// are written unquoted as numbers, and contactType records which kind of contact this
			// is.
			saveStatement = " insert into tblContact" +
						"\t(ID," +
						"\t ContactType," +
						"\t Salutation," +
						"\t Forenames," +
						"\t Surname," +
						"\t CompanyOrganisationName," +
						"\t JobTitle," +
						"\t AddressID," +
						"\t EmailAddress1," +
						"\t EmailAddress2," +
						"\t PhoneNumber1," +
						"\t PhoneNumber2," +
						"\t MobilePhone," +
						"\t FaxNumber," +
						"\t WebsiteURL," +
						"\t StandardPrice," +
						"\t Demo," +
						"\t Repertoire," +
						"\t Biography," +
						"\t Rider," +
						"\t ContactNotes" +
						") values (" +
						contactID + "," +
						contactType + "," +
						salutation + "," +
						forenames + "," +
						surname + "," +
						companyOrganisationName + "," +
						jobTitle + "," +
						contactAddressID + "," +
						emailAddress1 + "," +
						emailAddress2 + "," +
						phoneNumber1 + "," +
						phoneNumber2 + "," +
						mobilePhone + "," +
						faxNumber + "," +
						websiteURL + "," +
						standardPrice.getAmount() + "," +
						demo.getSelectedIndex() + "," +
						repertoire + "," +
						biography + "," +
						rider + "," +
						notes + ")";
		}
		else
		{
			// An update rewrites every editable column but leaves ID and ContactType alone.
			saveStatement = " update tblContact" +
						" set    Salutation = " + salutation + "," +
						"\t     Forenames = " + forenames + "," +
						"\t     Surname = " + surname + "," +
						"\t     CompanyOrganisationName = " + companyOrganisationName + "," +
						"\t     JobTitle = " + jobTitle + "," +
						"\t     AddressID = " + contactAddressID + "," +
						"\t     EmailAddress1 = " + emailAddress1 + "," +
						"\t     EmailAddress2 = " + emailAddress2 + "," +
						"\t     PhoneNumber1 = " + phoneNumber1 + "," +
						"\t     PhoneNumber2 = " + phoneNumber2 + "," +
						"\t     MobilePhone = " + mobilePhone + "," +
						"\t     FaxNumber = " + faxNumber + "," +
						"\t     WebsiteURL = " + websiteURL + "," +
						"\t     StandardPrice = " + standardPrice.getAmount() + "," +
						"\t     Demo = " + demo.getSelectedIndex() + "," +
						"\t     Repertoire = " + repertoire + "," +
						"\t     Biography = " + biography + "," +
						"\t     Rider = " + rider + "," +
						"\t     ContactNotes = " + notes +
						" where  ID = " + contactID;
		}

		try
		{
			// The contact row is written first, then categories and history, all keyed by the
			// final contactID.
			Params.db_statement.executeUpdate(saveStatement);
			contactCategories.save(contactID);
			contactHistory.save(contactID, eventID);
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + 
						" [" + ex.getSQLState() + "] Database error code:" + 
						ex.getErrorCode());
		}
		catch(Exception ex)
		{
			throw ex;
		}

		// After a successful save the record counts as loaded, so modified now compares against
		// the database and the actions become available.
		foundContact = true;
		emailContact.setEnabled(true);
		contactLetter.setEnabled(true);
		addressLabel.setEnabled(true);

		return contactID;
	}

	/**
	 * Returns whether the form differs from what is stored. With no loaded contact the stored side
	 * stays at empty defaults, so any typed text or non-zero price counts as a change. A failure
	 * while reading the row returns false, which treats the form as unmodified.
	 */
	public boolean modified()
	{
		boolean modifiedFlag = false;
		String salutation = "";
		String forenames = "";
		String surname = "";
		String companyOrganisationName = "";
		String jobTitle = "";
		String emailAddress1 = "";
		String emailAddress2 = "";
		String phoneNumber1 = "";
		String phoneNumber2 = "";
		String mobilePhone = "";
		String faxNumber = "";
		String websiteURL = "";
		float  standardPrice = 0;
		int    demo = 0;
		String repertoire = "";
		String biography = "";
		String rider = "";
		String notes = "";

		if(foundContact)
		{
			// There is no AddressID column here, unlike in find, so every index after JobTitle is
			// one lower than in find.
			String query = " select Salutation," +
					"\t     Forenames," +
					"\t     Surname," +
					"\t     CompanyOrganisationName," +
					"\t     JobTitle," +
					"\t     EmailAddress1," +
					"\t     EmailAddress2," +
					"\t     PhoneNumber1," +
					"\t     PhoneNumber2," +
					"\t     MobilePhone," +
					"\t     FaxNumber," +
					"\t     WebsiteURL," +
					"\t     StandardPrice," +
					"\t     Demo," +
					"\t     Repertoire," +
					"\t     Biography," +
					"\t     Rider," +
					"\t     ContactNotes" +
					" from   tblContact" +
					" where  ID = " + contactID;

			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if(resultSet.next())
				{
					salutation = resultSet.getString(1);
					forenames = resultSet.getString(2);
					surname = resultSet.getString(3);
					companyOrganisationName = resultSet.getString(4);
					jobTitle = resultSet.getString(5);
					emailAddress1 = resultSet.getString(6);
					emailAddress2 = resultSet.getString(7);
					phoneNumber1 = resultSet.getString(8);
					phoneNumber2 = resultSet.getString(9);
					mobilePhone = resultSet.getString(10);
					faxNumber = resultSet.getString(11);
					websiteURL = resultSet.getString(12);
					standardPrice = resultSet.getFloat(13);
					demo = resultSet.getInt(14);
					repertoire = resultSet.getString(15);
					biography = resultSet.getString(16);
					rider = resultSet.getString(17);
					notes = resultSet.getString(18);

					// Database nulls become "" and the rest are trimmed, matching the empty,
					// trimmed text of the form so that NULL and an empty field compare equal.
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
					if(companyOrganisationName != null)
						companyOrganisationName = companyOrganisationName.trim();
					else
						companyOrganisationName = "";
					if(jobTitle != null)
						jobTitle = jobTitle.trim();
					else
						jobTitle = "";
					if(emailAddress1 != null)
						emailAddress1 = emailAddress1.trim();
					else
						emailAddress1 = "";
					if(emailAddress2 != null)
						emailAddress2 = emailAddress2.trim();
					else
						emailAddress2 = "";
					if(phoneNumber1 != null)
						phoneNumber1 = phoneNumber1.trim();
					else
						phoneNumber1 = "";
					if(phoneNumber2 != null)
						phoneNumber2 = phoneNumber2.trim();
					else
						phoneNumber2 = "";
					if(mobilePhone != null)
						mobilePhone = mobilePhone.trim();
					else
						mobilePhone = "";
					if(faxNumber != null)
						faxNumber = faxNumber.trim();
					else
						faxNumber = "";
					if(websiteURL != null)
						websiteURL = websiteURL.trim();
					else
						websiteURL = "";
					if(repertoire != null)
						repertoire = repertoire.trim();
					else
						repertoire = "";
					if(biography != null)
						biography = biography.trim();
					else
						biography = "";
					if(rider != null)
						rider = rider.trim();
					else
						rider = "";
					if(notes != null)
						notes = notes.trim();
					else
						notes = "";
				}
				resultSet.close();
			}
			catch(Exception ex)
			{
				return false;
			}
		}

		// A null combo selection is treated as "" so it matches a NULL salutation column.
		String sal = (String) this.salutation.getSelectedItem();
		if(sal == null)
			sal = "";

		if(!salutation.equals(sal))
			modifiedFlag = true;
		if(!forenames.equals(this.forenames.getText().trim()))
			modifiedFlag = true;
		if(!surname.equals(this.surname.getText().trim()))
			modifiedFlag = true;
		// Venue contacts skip the company comparison because find fills that field from the venue,
		// not from this row.
		if(contactType != contactType_VENUE_CONTACT &&
		   !companyOrganisationName.equals(this.companyOrganisationName.getText().trim()))
			modifiedFlag = true;
		if(!jobTitle.equals(this.jobTitle.getText().trim()))
			modifiedFlag = true;
		if(!emailAddress1.equals(this.emailAddress1.getText().trim()))
			modifiedFlag = true;
		if(!emailAddress2.equals(this.emailAddress2.getText().trim()))
			modifiedFlag = true;
		if(!phoneNumber1.equals(this.phoneNumber1.getText().trim()))
			modifiedFlag = true;
		if(!phoneNumber2.equals(this.phoneNumber2.getText().trim()))
			modifiedFlag = true;
		if(!mobilePhone.equals(this.mobilePhone.getText().trim()))
			modifiedFlag = true;
		if(!faxNumber.equals(this.faxNumber.getText().trim()))
			modifiedFlag = true;
		if(!websiteURL.equals(this.websiteURL.getText().trim()))
			modifiedFlag = true;
		if(standardPrice != this.standardPrice.getAmount())
			modifiedFlag = true;
		if(demo != this.demo.getSelectedIndex())
			modifiedFlag = true;
		if(!repertoire.equals(repertoireFile.getText().trim()))
			modifiedFlag = true;
		if(!biography.equals(biographyFile.getText().trim()))
			modifiedFlag = true;
		if(!rider.equals(riderFile.getText().trim()))
			modifiedFlag = true;
		if(!notes.equals(this.notes.getText().trim()))
			modifiedFlag = true;
		// The address comparison is skipped for venue contacts for the same reason; categories and
		// history are always checked.
		if(contactType != contactType_VENUE_CONTACT &&
		   contactAddress.modified())
			modifiedFlag = true;
		if(contactCategories.modified())
			modifiedFlag = true;
		if(contactHistory.modified())
			modifiedFlag = true;

		return modifiedFlag;
	}

	/**
	 * Overrides the panel's method so the listener is attached to every input, every file button
	 * and each child panel instead of to this panel, letting key presses anywhere in the form
	 * reach it.
	 */
	public void addKeyListener(KeyListener l)
	{
		salutation.addKeyListener(l);
		forenames.addKeyListener(l);
		surname.addKeyListener(l);
		companyOrganisationName.addKeyListener(l);
		jobTitle.addKeyListener(l);
		emailAddress1.addKeyListener(l);
		emailAddress2.addKeyListener(l);
		phoneNumber1.addKeyListener(l);
		phoneNumber2.addKeyListener(l);
		mobilePhone.addKeyListener(l);
		faxNumber.addKeyListener(l);
		websiteURL.addKeyListener(l);
		standardPrice.addKeyListener(l);
		demo.addKeyListener(l);
		repertoireFile.addKeyListener(l);
		getRepertoireFile.addKeyListener(l);
		viewRepertoireFile.addKeyListener(l);
		biographyFile.addKeyListener(l);
		getBiographyFile.addKeyListener(l);
		viewBiographyFile.addKeyListener(l);
		riderFile.addKeyListener(l);
		getRiderFile.addKeyListener(l);
		viewRiderFile.addKeyListener(l);
		notes.addKeyListener(l);
		contactAddress.addKeyListener(l);
		contactCategories.addKeyListener(l);
		contactHistory.addKeyListener(l);
	}

	//----------------------------------------------------------------------
	// Get methods
	//----------------------------------------------------------------------
	public byte getContactType()
	{
		return contactType;
	}

	/**
	 * Overrides Component.getName and returns the formatted person name built from the salutation,
	 * forenames and surname, not a component name.
	 */
	public String getName()
	{
		return Params.formatName((String) salutation.getSelectedItem(), forenames.getText(), surname.getText());
	}

	public String getCompanyOrganisationName()
	{
		return companyOrganisationName.getText();
	}

	public String getJobTitle()
	{
		return jobTitle.getText();
	}

	public Address getAddress()
	{
		return contactAddress.getAddress();
	}

	public String getPhoneNumber1()
	{
		return phoneNumber1.getText();
	}

	public String getPhoneNumber2()
	{
		return phoneNumber2.getText();
	}

	public String getMobilePhone()
	{
		return mobilePhone.getText();
	}

	public String getFaxNumber()
	{
		return faxNumber.getText();
	}

	public String getEmailAddress1()
	{
		return emailAddress1.getText();
	}

	public String getEmailAddress2()
	{
		return emailAddress2.getText();
	}

	//----------------------------------------------------------------------
	// Set methods
	//----------------------------------------------------------------------
	public void setAddress(Address address)
	{
		contactAddress.setAddress(address);
	}

	/**
	 * Reloads the history tab with the current contact and event IDs.
	 */
	public void refreshContactHistory() throws Exception
	{
		try
		{
			contactHistory.find(contactID, eventID);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}

	/**
	 * Changes visibility rather than the enabled state; a FlowLayout skips invisible components,
	 * so the button gives up its space.
	 */
	public void enableGetContact(boolean enabled)
	{
		getContact.setVisible(enabled);
	}

	/**
	 * Deletes a contact and everything hanging off it, without needing a panel instance. Three
	 * shared statements are used: db_statement3 drives the history loop, db_statement2 runs the
	 * nested selects, and db_statement runs the deletes. JDBC closes a statement's open result set
	 * when that statement runs again, so this split keeps both loops' result sets alive.
	 */
	public static void deleteContact(long contactID) throws Exception
	{
		String query = "";
		String query2 = "";
		String query3 = "";
		String delete = "";
		Vector<File> attachmentFiles = new Vector<File>();
		
		// Contact history
		try
		{
			// Get the contact history
			query3 = " select ID," +
					"\t ContactHistoryType," +
					"\t EmailID," +
					"\t LetterID" +
					" from   tblContactHistory" +
					" where  ContactID = " + contactID;
			ResultSet resultSet3 = Params.db_statement3.executeQuery(query3);
			while(resultSet3.next())
			{
				int contactHistoryID = resultSet3.getInt(1);
				int contactHistoryType = resultSet3.getInt(2);
				long emailID = resultSet3.getLong(3);
				long letterID = resultSet3.getLong(4);

				// Type 1 rows are handled as emails with attachments, and type 2 rows as letters.
				if(contactHistoryType == 1)
				{
					// Email
					attachmentFiles = new Vector<File>();

					// Delete the attachments
					query2 = " select AttachmentID," +
							"\t Filename" +
							" from   tblEmailAttachment" +
							" where  EmailID = " + emailID;
					ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
					while(resultSet2.next())
					{
						int attachmentID = resultSet2.getInt(1);
						String filename = resultSet2.getString(2);
						
						delete = " delete from tblEmailAttachment" +
								" where  EmailID = " + emailID +
								" and    AttachmentID = " + attachmentID;
						Params.db_statement.executeUpdate(delete);
						if(filename != null)
						{
							File attachmentFile = new File(filename.trim());
							attachmentFiles.addElement(attachmentFile);
						}
					}
					resultSet2.close();

					delete = " delete from tblEmail" +
							" where  ID = " + emailID;
					// Files are deleted only after their database rows are gone. The per-email
					// folder under attachmentDirectory, named by emailID, is then removed;
					// File.delete removes a directory only when it is empty, and every return
					// value here is ignored.
					Params.db_statement.executeUpdate(delete);
					for(int i = 0; i < attachmentFiles.size(); i++)
					{
						File attachmentFile = attachmentFiles.elementAt(i);
						attachmentFile.delete();
					}
					File directory = new File(Params.attachmentDirectory, "" + emailID);
					directory.delete();
				}
				if(contactHistoryType == 2)
				{
					// Letter
					delete = " delete from tblLetter" +
							" where  ID = " + letterID;
					Params.db_statement.executeUpdate(delete);
				}

				// The history row is removed whatever its type, including types other than 1 and
				// 2.
				delete = " delete from tblContactHistory" +
						" where  ContactID = " + contactID +
						" and    ID = " + contactHistoryID;
				Params.db_statement.executeUpdate(delete);
			}
			resultSet3.close();

			// Now the contact
			long addressID = 0;
			// If no contact row exists, addressID stays 0 and the address delete targets ID 0.
			query2 = " select AddressID from" +
					"\t tblContact where" +
					"\t ID = " + contactID;
			ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
			if(resultSet2.next())
				addressID = resultSet2.getLong(1);
			resultSet2.close();
			
			delete = " delete from tblAddress" +
					" where  ID = " + addressID;
			Params.db_statement.executeUpdate(delete);

			// Categories go before the contact row itself, which is deleted last.
			delete = " delete from tblContactCategories" +
					" where  ContactID = " + contactID;
			Params.db_statement.executeUpdate(delete);

			delete = " delete from tblContact" +
					" where  ID = " + contactID;
			Params.db_statement.executeUpdate(delete);
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + 
						" [" + ex.getSQLState() + "] Database error code:" + 
						ex.getErrorCode());
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	/**
	 * Used by the history child and by the dialogs; a value above 0 enables the contract-type
	 * option.
	 */
	public void setEventID(long eventID)
	{
		this.eventID = eventID;
	}

	public void setVenueID(long venueID)
	{
		this.venueID = venueID;
	}

	/**
	 * Returns focus to the form when a dialog opened from it closes.
	 */
	public void dialogClosed()
	{
		requestFocus();
	}

	/**
	 * Overrides the panel's focus request so focus always lands on the salutation combo instead of
	 * the panel itself.
	 */
	public void requestFocus()
	{
		salutation.requestFocus();
	}
}
