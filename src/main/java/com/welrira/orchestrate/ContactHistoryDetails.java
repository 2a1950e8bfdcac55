/*
 * Shows a non-modal dialog for viewing, adding or editing one contact-history entry: date/time,
 * type, direction, user, notes and an attached file. It can also import a chosen email into
 * tblEmail, show a stored email or letter, and send the attached file through Outlook. The owning
 * object is held as an untyped parent and is reached only by reflection: a save calls its public
 * saveDetails(Byte, Integer), disposal calls dialogClosed(), and a sent email calls
 * contactEmailSent, after which the parent reads the values back through the getters here. The
 * constructor builds the widgets and loads users, and a caller then opens the dialog with
 * viewDetails, which records the starting values, or with addDetails, which resets them.
 * modified() compares against those recorded values, so Cancel asks about saving only when
 * something differs. Card and field visibility follow the type and direction combo boxes, and each
 * such change re-packs the dialog and re-centres it over Params.frame.
 */
package com.welrira.orchestrate;

import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.attachment.AttachmentsIterator;
import com.moyosoft.connector.ms.outlook.attachment.OutlookAttachment;
import com.moyosoft.connector.ms.outlook.item.ImportanceType;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;
import com.welrira.textfields.DateTimeField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.EmailMessage;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.FileManager;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.jdesktop.jdic.desktop.Desktop;

/**
 * The window the user sees is the MyEscapeDialog built in createDialog. This object is the
 * KeyListener attached to most inputs, and its cursor is switched during an email import.
 */
class ContactHistoryDetails extends JPanel implements KeyListener {
	
	// Properties of the object
	private Object parent; // Object notified of saves and closing
	/**
	 * A contactID of zero together with a positive eventID selects event mode, which adds the
	 * contract-type and event-contact rows, their validation and their initial focus.
	 */
	private long contactID; // Contact ID of the contact being viewed
	private long eventID; // Event ID of the event being viewed
	/**
	 * Not read by any logic here; it is only boxed as a Byte and handed to the parent's
	 * saveDetails.
	 */
	private byte mode; // Defines mode of operation
	/**
	 * Like mode, this is only passed on, boxed as an Integer, to the parent's saveDetails, so the
	 * parent knows which row to update.
	 */
	private int rowId; // Row ID of the row for editing
	/**
	 * Filters the messages offered by the email import and prefills the To list when the attached
	 * file is emailed.
	 */
	private String contactEmailAddresses; // Email addresses of the contact
	
	private MyEscapeDialog dialog;
	private JButton okay;
	private JButton cancel;
	private JButton print;
	private JComboBox contractType;
	private JComboBox eventContact;
	private DateTimeField contactDateTime;
	private JComboBox contactHistoryType;
	private JComboBox contactDirection;
	private JComboBox user;
	private TextArea contactNotes;
	private JLabel correspondenceFilenameLabel;
	private TextField correspondenceFilename;
	private JButton getFilename;
	private JButton viewFile;
	private JButton emailFile;
	private JButton importEmail;
	/**
	 * Switches the lower card panel between the cards "", "Email" and "Letter" registered in
	 * createDialog. The blank card takes no content space.
	 */
	private CardLayout contactDetailsLayout;
	private JPanel contactDetailsPanel;
	/**
	 * Zero means no stored email is linked. A positive value, set by importEmail or viewDetails,
	 * locks the header fields and loads the email into the reading pane.
	 */
	private long emailID; // Email ID of the email contact 
	private EmailReadingPane emailMessageDetails;
	private JScrollPane emailMessageDetailsPane;
	/**
	 * Set only by viewDetails. A positive value loads the letter text from tblLetter into the HTML
	 * viewer and locks the header fields.
	 */
	private long letterID; // Letter ID of the letter contact 
	private HTMLViewer letter;
	private JScrollPane letterDetailsPane;
	private JPanel letterPanel;
	
	// Properties for detecting changes
	private String originalContactDateTime;
	/**
	 * The two indexes are positions in their combo boxes, so they are compared with
	 * getSelectedIndex rather than with the displayed text.
	 */
	private int originalContactHistoryType;
	private int originalContactDirection;
	private String originalUserID;
	private String originalContactNotes;
	private String originalCorrespondenceFilename;
	private long originalEmailID;

	// Arrays to hold lists of users and event contacts
	private Vector<String> userIDs;
	/**
	 * userIDs and userNames run parallel to the items of the user combo box. Index 0 of each holds
	 * a blank entry that stands for no user.
	 */
	private Vector<String> userNames;
	/**
	 * These three vectors run parallel to the items of the eventContact combo box. Index 0 holds a
	 * blank name with ID 0 and a blank company.
	 */
	private Vector<Long> eventContactIDs;
	private Vector<String> eventContactNames;
	private Vector<String> eventContactCompanyNames;
	
	/**
	 * Builds the whole dialog and loads the user list, but shows nothing; the window appears only
	 * when viewDetails or addDetails is called.
	 */
	ContactHistoryDetails(Object parent, long contactID, long eventID, byte mode, int rowId, String contactEmailAddresses) {
		// Initialise the variables and set the arguments
		this.okay = new JButton("Ok");
		this.cancel = new JButton("Cancel");
		this.print = new JButton("Print");
		this.contractType = new JComboBox(EventContracts.contractTypes);
		this.eventContact = new JComboBox();
		this.contactDateTime = new DateTimeField(10);
		this.contactHistoryType = new JComboBox(Params.contactHistoryTypes);
		this.contactDirection = new JComboBox(Params.contactDirections);
		this.user = new JComboBox();
		this.contactNotes = new TextArea(6, 40);
		this.correspondenceFilenameLabel = new JLabel("File: ");
		this.correspondenceFilename = new TextField(33);
		this.getFilename = new JButton(Images.moreIcon);
		this.viewFile = new JButton(Images.openIcon);
		this.emailFile = new JButton(Images.emailIcon);
		this.importEmail = new JButton("Import ...");
		this.contactDetailsLayout = new CardLayout();
		this.contactDetailsPanel = new JPanel();
		this.emailID = 0;
		this.emailMessageDetails = new EmailReadingPane();
		this.emailMessageDetailsPane = new JScrollPane(this.emailMessageDetails);
		this.letterID = 0;
		this.originalContactDateTime = "";
		this.originalContactHistoryType = 0;
		this.originalContactDirection = 0;
		this.originalUserID = "";
		this.originalContactNotes = "";
		this.originalCorrespondenceFilename = "";
		this.originalEmailID = 0;

		// Initialise the arrays
		this.userIDs = new Vector<String>();
		this.userNames = new Vector<String>();
		this.eventContactIDs = new Vector<Long>();
		this.eventContactNames = new Vector<String>();
		this.eventContactCompanyNames = new Vector<String>();

		// These fields are assigned before createDialog runs, because it reads contactID and
		// eventID to decide whether the event rows exist at all.
		this.parent = parent;
		this.contactID = contactID;
		this.eventID = eventID;
		this.mode = mode;
		this.rowId = rowId;
		this.contactEmailAddresses = contactEmailAddresses;
		
		this.createDialog();
		this.init();
	}
	
	/**
	 * Runs once and builds the whole window: it wires every listener, fills a label column and a
	 * field column as two separate vertical boxes, puts the card panel beneath them and centres
	 * the result. Because labels and fields sit in different boxes, an optional row must be added
	 * to both boxes in the same order, or the labels drift away from their fields.
	 */
	private void createDialog() {
		final Box labelBox;
		Box fieldBox;
		Box contractTypeBox;
		Box eventContactBox;
		Box contactHistoryTypeBox;
		Box contactDirectionBox;
		Box contactDateTimeBox;
		Box contactNotesBox;
		Box correspondenceFilenameBox;
		JPanel contractTypePanel;
		JPanel eventContactPanel;
		JPanel contactHistoryTypePanel;
		JPanel contactDirectionPanel;
		JPanel contactDateTimePanel;
		JPanel contactNotesPanel;
		JPanel correspondenceFilenamePanel;
		JPanel contactDetailsPanel;
		JPanel buttonsPanel;
		JPanel buttonPanel;
		JPanel topPanel;
		JPanel contactPanel;
		Point point;
		int frameHeight;
		int frameWidth;
		int dialogHeight;
		int dialogWidth;
		int translateX;
		int translateY;

		// Create the dialog
		dialog = new MyEscapeDialog(Params.frame, Params.licensedApplicationTitle + " - Contact History Details", false);
		// Closing from the title bar runs the same confirm-and-save path as the Cancel button.
		dialog.addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					cancelAction();
				} 
			}
		);
		
		// Need to allow line wrapping
		contactNotes.setLineWrap(true);
		contactNotes.setWrapStyleWord(true);

		// Define the buttons
		okay.setMnemonic('O');
		// Validation messages and save failures from okayAction land here as a message box. The
		// dialog stays open in that case, because okayAction reaches dispose only after
		// saveDetails returns.
		okay.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						okayAction();
					} catch(Exception ex) {
						JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);
		cancel.setMnemonic('C');
		cancel.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancelAction();
				}
			}
		);
		// Print starts hidden; the type listener shows it only while type index 2 is selected.
		print.setVisible(false);
		print.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					print();
				}
			}
		);
		// Import starts hidden; it appears only while type index 1 is selected with direction
		// index 2.
		importEmail.setVisible(false);

		// Create the letter viewer
		letter = new HTMLViewer(Params.frame);
		letterDetailsPane = new JScrollPane(letter);
		letter.setPreferredSize(new Dimension(750, 400));
		letter.setScrollPaneBorder(new LineBorder(Color.white, 5));
		
		letterPanel = new JPanel();
		letterPanel.setBackground(new Color(163, 162, 187));
		letterPanel.setLayout(new BorderLayout());
		letterPanel.add(letterDetailsPane, "Center");
		letterPanel.setBorder(new CompoundBorder(new EmptyBorder(6, 6, 6, 6), new LineBorder(Color.black)));

		// Set the combo boxes
		contactHistoryType.setPreferredSize(new Dimension(100, 20));
		contactHistoryType.setEditable(false);
		contactHistoryType.setBackground(Color.white);
		contactHistoryType.setFont(contactHistoryType.getFont().deriveFont(Font.PLAIN));
		// Index 1 shows the Email card and hides the file row; if no email is linked yet, it
		// forces direction 2, which reveals Import. Index 2 forces direction 2 for an unlinked
		// letter, shows the Letter card only at direction 1, keeps the file row and shows Print.
		// Other indexes reset the direction to 0 and hide Import and Print; index 3 also hides the
		// file row. Each setSelectedIndex on contactDirection fires the direction listener below
		// before this code continues.
		contactHistoryType.addActionListener(
			new ActionListener() {
		    	public void actionPerformed(ActionEvent ae) {
		    		if (contactHistoryType.getSelectedIndex() == 1) {
		    			contactDetailsLayout.show(ContactHistoryDetails.this.contactDetailsPanel, "Email");
		    			correspondenceFilenameLabel.setVisible(false);
		    			correspondenceFilename.setVisible(false);
		    			getFilename.setVisible(false);
		    			viewFile.setVisible(false);
		    			emailFile.setVisible(false);
		    			// For example, choosing type 1 on a new entry sets the direction to 2. The
		    			// direction listener then shows Import, and the following lines show it
		    			// again and repack the dialog.
		    			if (emailID == 0) {
		    				contactDirection.setSelectedIndex(2);
		    			}
		    			if (contactDirection.getSelectedIndex() == 2) {
		    				importEmail.setVisible(true);
		    			} else {
		    				importEmail.setVisible(false);
		    			}
			    		print.setVisible(false);
		    			reDraw();
					} else if (contactHistoryType.getSelectedIndex() == 2) {
			    			if (letterID == 0) {
			    				contactDirection.setSelectedIndex(2);
			    			}
			    			importEmail.setVisible(false);
			    			if (contactDirection.getSelectedIndex() == 1) {
			    				contactDetailsLayout.show(ContactHistoryDetails.this.contactDetailsPanel, "Letter");
			    				correspondenceFilenameLabel.setVisible(true);
			    				correspondenceFilename.setVisible(true);
			    				getFilename.setVisible(true);
			    				viewFile.setVisible(true);
			    				emailFile.setVisible(true);
			    			} else {
			    				contactDetailsLayout.show(ContactHistoryDetails.this.contactDetailsPanel, "");
			    				correspondenceFilenameLabel.setVisible(true);
			    				correspondenceFilename.setVisible(true);
			    				getFilename.setVisible(true);
			    				viewFile.setVisible(true);
			    				emailFile.setVisible(true);
			    			}
				    		print.setVisible(true);
							reDraw();
					} else {
		    			// The blank card collapses the lower area, so the repack shrinks the
		    			// dialog to the fields alone.
		    			contactDetailsLayout.show(ContactHistoryDetails.this.contactDetailsPanel, "");
		    			contactDirection.setSelectedIndex(0);
		    			contactDirection.setEnabled(true);
		    			importEmail.setVisible(false);
		    			if (contactHistoryType.getSelectedIndex() == 3) {
		    				correspondenceFilenameLabel.setVisible(false);
		    				correspondenceFilename.setVisible(false);
		    				getFilename.setVisible(false);
		    				viewFile.setVisible(false);
		    				emailFile.setVisible(false);
		    			} else {
		    				correspondenceFilenameLabel.setVisible(true);
		    				correspondenceFilename.setVisible(true);
		    				getFilename.setVisible(true);
		    				viewFile.setVisible(true);
		    				emailFile.setVisible(true);
		    			}
			    		print.setVisible(false);
		    			reDraw();
					}
		    	}
			}
		);
		contactDirection.setPreferredSize(new Dimension(100, 20));
		contactDirection.setEditable(false);
		contactDirection.setBackground(Color.white);
		contactDirection.setFont(contactDirection.getFont().deriveFont(Font.PLAIN));
		// Acts only while type index 1 or 2 is selected. For other types a change of direction
		// leaves the layout as it is.
		contactDirection.addActionListener(
			new ActionListener() {
		    	public void actionPerformed(ActionEvent ae) {
		    		if (contactHistoryType.getSelectedIndex() == 1) {
		    			if (contactDirection.getSelectedIndex() == 2) {
		    				importEmail.setVisible(true);
		    			} else {
		    				importEmail.setVisible(false);
		    			}
						reDraw();
					} else if (contactHistoryType.getSelectedIndex() == 2) {
		    			// For type 2, direction 1 swaps in the Letter card; any other direction
		    			// shows the blank card, and the file row stays visible either way.
		    			if (contactDirection.getSelectedIndex() == 1) {
		    				contactDetailsLayout.show(ContactHistoryDetails.this.contactDetailsPanel, "Letter");
		    				correspondenceFilenameLabel.setVisible(true);
		    				correspondenceFilename.setVisible(true);
		    				getFilename.setVisible(true);
		    				viewFile.setVisible(true);
		    				emailFile.setVisible(true);
		    			} else {
		    				contactDetailsLayout.show(ContactHistoryDetails.this.contactDetailsPanel, "");
		    				correspondenceFilenameLabel.setVisible(true);
		    				correspondenceFilename.setVisible(true);
		    				getFilename.setVisible(true);
		    				viewFile.setVisible(true);
		    				emailFile.setVisible(true);
		    			}
						reDraw();
					}
		    	}
			}
		);
		user.setPreferredSize(new Dimension(200, 20));
		user.setEditable(false);
		user.setBackground(Color.white);
		user.setFont(user.getFont().deriveFont(Font.PLAIN));
		contractType.setEditable(false);
		contractType.setBackground(Color.white);
		contractType.setFont(contractType.getFont().deriveFont(Font.PLAIN));
		// Keeps the width the combo box computes from its longest item but fixes the height at 20,
		// to match the other rows.
		contractType.setPreferredSize(new Dimension((int)contractType.getPreferredSize().getWidth(), 20));
		// Picking a contract type reloads the event-contact list for this event. A database error
		// leaves the list holding only its blank first entry.
		contractType.addActionListener(
			new ActionListener() {
		    	public void actionPerformed(ActionEvent ae) {
		    		try {
		    			getEventContacts();
		    		} catch(Exception ex) {
		    			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Orchestrate - Contact Details", JOptionPane.ERROR_MESSAGE);
		    		}
		    	}
			}
		);
		eventContact.setEditable(false);
		eventContact.setBackground(Color.white);
		eventContact.setFont(eventContact.getFont().deriveFont(Font.PLAIN));
		eventContact.setPreferredSize(new Dimension(250, 20));

		// Attach key event handlers
		contactDateTime.addKeyListener(this);
		contactHistoryType.addKeyListener(this);
		contactDirection.addKeyListener(this);
		user.addKeyListener(this);
		contactNotes.addKeyListener(this);
		correspondenceFilename.addKeyListener(this);
		getFilename.addKeyListener(this);
		viewFile.addKeyListener(this);
		emailFile.addKeyListener(this);
		okay.addKeyListener(this);
		cancel.addKeyListener(this);
		contractType.addKeyListener(this);
		eventContact.addKeyListener(this);


		// Define the buttons
		getFilename.setPreferredSize(new Dimension(25, 22));
		getFilename.setMinimumSize(new Dimension(25, 22));
		getFilename.setMaximumSize(new Dimension(25, 22));
		getFilename.setToolTipText("Select a file");
		getFilename.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					chooseFilename();
				}
			}
		);
		viewFile.setPreferredSize(new Dimension(22, 22));
		viewFile.setToolTipText("Open the file");
		viewFile.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// An empty path is ignored. Otherwise JDIC opens the file with the desktop's
					// default application, and a missing file or failed launch appears as an error
					// message.
					if (!correspondenceFilename.getText().equals("")) {
						try {
							Desktop.open(new File(correspondenceFilename.getText()));
						} catch(Exception ex) {
			    			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Orchestrate - Contact Details", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}
		);
		emailFile.setPreferredSize(new Dimension(22, 22));
		emailFile.setToolTipText("Email the file");
		emailFile.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only a non-empty path is emailed. Errors from creating the Outlook session
					// or opening the parameter dialog are shown in a message box.
					if (!correspondenceFilename.getText().equals("")) {
						try {
							emailFile();
						} catch(Exception ex) {
			    			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Orchestrate - Contact Details", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}
		);
		importEmail.setPreferredSize(new Dimension(80, 22));
		importEmail.setToolTipText("Import email details");
		importEmail.setMnemonic('I');
		importEmail.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						importEmail();
					} catch(Exception ex) {
		    			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Orchestrate - Contact Details", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);

		dialog.addWindowListener(
			new WindowAdapter() {
				// A linked email or letter puts focus in the notes, since the other fields are
				// locked. Event mode starts at the contract type, and a plain entry starts at the
				// type.
				public void windowOpened(WindowEvent e) {
					if (emailID > 0 || letterID > 0) {
						contactNotes.requestFocus();
					} else if (contactID == 0 && eventID > 0) {
						contractType.requestFocus();
					} else {
						contactHistoryType.requestFocus();
					}
				}
				// windowClosed fires after dispose, so the parent's dialogClosed runs on every
				// path that disposes: OK, a No answer, Cancel with no changes, and close().
				public void windowClosed(WindowEvent e) {
					dialogClosed();  
				}
			}
		);

		// Build the view
				
		// Set up the label horizontal box
		labelBox = Box.createVerticalBox();
		// Event mode adds two extra labels at the top; the matching rows are added under the same
		// condition further down.
		if (contactID == 0 && eventID > 0) {
			labelBox.add(new JLabel("Contact type: "));
			labelBox.add(Box.createVerticalStrut(5));
			labelBox.add(new JLabel("Contact: "));
			labelBox.add(Box.createVerticalStrut(5));
		}
		labelBox.add(new JLabel("Type: "));
		labelBox.add(Box.createVerticalStrut(5));
		labelBox.add(new JLabel("Contact: "));
		labelBox.add(Box.createVerticalStrut(5));
		labelBox.add(new JLabel("Date/time: "));
		labelBox.add(Box.createVerticalStrut(5));
		labelBox.add(new JLabel("Notes: "));
		// The tall strut stands beside the notes area, so the File label sits level with the
		// filename row beneath it.
		labelBox.add(Box.createVerticalStrut(88));
		labelBox.add(correspondenceFilenameLabel);

		// Set up the panels to hold values with no spaces
		contractTypePanel = new JPanel();
		contractTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		contractTypePanel.add(contractType);
		eventContactPanel = new JPanel();
		eventContactPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		eventContactPanel.add(eventContact);
		contactHistoryTypePanel = new JPanel();
		contactHistoryTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		contactHistoryTypePanel.add(contactHistoryType);
		contactDirectionPanel = new JPanel();
		contactDirectionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		contactDirectionPanel.add(contactDirection);
		// The user combo box and the Import button share the direction row, so this single row
		// holds direction, user and import.
		contactDirectionPanel.add(new JLabel("    "+"User: "));
		contactDirectionPanel.add(user);
		contactDirectionPanel.add(new JLabel("    "));
		contactDirectionPanel.add(importEmail);
		
		contactDateTimePanel = new JPanel();
		contactDateTimePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		contactDateTimePanel.add(contactDateTime);
		contactNotesPanel = new JPanel();
		contactNotesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		contactNotesPanel.add(new JScrollPane(contactNotes));
		
		correspondenceFilenamePanel = new JPanel();
		correspondenceFilenamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		correspondenceFilenamePanel.add(correspondenceFilename);
		correspondenceFilenamePanel.add(new JLabel("  "));
		correspondenceFilenamePanel.add(getFilename);
		correspondenceFilenamePanel.add(new JLabel("  "));
		correspondenceFilenamePanel.add(viewFile);
		correspondenceFilenamePanel.add(new JLabel("  "));
		correspondenceFilenamePanel.add(emailFile);
		
		// Set up the field vertical box
		fieldBox = Box.createVerticalBox();

		// Set up the fields horizontal boxes
		contractTypeBox = Box.createHorizontalBox();
		eventContactBox = Box.createHorizontalBox();
		contactHistoryTypeBox = Box.createHorizontalBox();
		contactDirectionBox = Box.createHorizontalBox();
		contactDateTimeBox = Box.createHorizontalBox();
		contactNotesBox = Box.createHorizontalBox();
		correspondenceFilenameBox = Box.createHorizontalBox();
		contractTypeBox.add(contractTypePanel);
		eventContactBox.add(eventContactPanel);
		contactHistoryTypeBox.add(contactHistoryTypePanel);
		contactDirectionBox.add(contactDirectionPanel);
		contactDateTimeBox.add(contactDateTimePanel);
		contactNotesBox.add(contactNotesPanel);
		correspondenceFilenameBox.add(correspondenceFilenamePanel);
		
		// Set up the fields vertical box
		if (contactID == 0 && eventID > 0) {
			fieldBox.add(contractTypeBox);
			fieldBox.add(Box.createVerticalStrut(2));
			fieldBox.add(eventContactBox);
			fieldBox.add(Box.createVerticalStrut(2));
		}
		fieldBox.add(contactHistoryTypeBox);
		fieldBox.add(Box.createVerticalStrut(2));
		fieldBox.add(contactDirectionBox);
		fieldBox.add(Box.createVerticalStrut(2));
		fieldBox.add(contactDateTimeBox);
		fieldBox.add(Box.createVerticalStrut(2));
		fieldBox.add(contactNotesBox);
		fieldBox.add(Box.createVerticalStrut(2));
		fieldBox.add(correspondenceFilenameBox);

		// Put together contact details panel
		contactDetailsPanel = new JPanel();
		contactDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		contactDetailsPanel.add(labelBox);
		contactDetailsPanel.add(fieldBox);

		// Put the buttons on the far right of the panel stacked vertically
		buttonsPanel = new JPanel();
		// Four grid rows for three buttons keep every button the same height. Placing the grid at
		// North stops the BorderLayout from stretching it.
		buttonsPanel.setLayout(new GridLayout(4, 0, 0, 3));
		buttonsPanel.add(okay);
		buttonsPanel.add(cancel);
		buttonsPanel.add(print);
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(buttonsPanel, "North");
		buttonPanel.setBorder(new EmptyBorder(0, 0, 10, 0));
		
		// Put the contact details panel and the buttons panel into the top panel
		topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(contactDetailsPanel, "Center");
		topPanel.add(buttonPanel, "East");
		
		// Add the email and letter card panel
		this.contactDetailsPanel.setLayout(contactDetailsLayout);
		this.contactDetailsPanel.add("", new JPanel());
		this.contactDetailsPanel.add("Email", emailMessageDetailsPane);
		this.contactDetailsPanel.add("Letter", letterPanel);
		
		// Define the whole panel to hold the field definition panel
		contactPanel = new JPanel();
		contactPanel.setLayout(new BorderLayout());
		contactPanel.add(topPanel, "North");
		contactPanel.add(this.contactDetailsPanel, "Center");
		contactPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		// Add the panel to the dialog
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(contactPanel, "Center");

		// The pack must come before the size is read, because the dialog has no real size until it
		// has been packed.
		dialog.pack();
		
		// Centre the dialog on the main frame
		point = Params.frame.getLocation();
		frameHeight = Params.frame.getHeight();
		frameWidth = Params.frame.getWidth();
		dialogHeight = dialog.getHeight();
		dialogWidth = dialog.getWidth();
		// For example, a 1000x800 frame at (100,50) and a 600x400 dialog give a shift of
		// (200,200), so the dialog lands at (300,250). A dialog larger than the frame gets a
		// negative shift.
		translateX = (frameWidth / 2) - (dialogWidth / 2);
		translateY = (frameHeight / 2) - (dialogHeight / 2);
		point.translate(translateX, translateY);
		dialog.setLocation(point);
	}
	
	/**
	 * Repacks the dialog after a visibility change, because hidden components take no space, then
	 * re-centres it the same way createDialog does.
	 */
	private void reDraw() {
		Point point;
		int frameHeight;
		int frameWidth;
		int dialogHeight;
		int dialogWidth;
		int translateX;
		int translateY;
		
		dialog.pack();
		
		// Centre the dialog on the main frame
		point = Params.frame.getLocation();
		frameHeight = Params.frame.getHeight();
		frameWidth = Params.frame.getWidth();
		dialogHeight = dialog.getHeight();
		dialogWidth = dialog.getWidth();
		translateX = (frameWidth / 2) - (dialogWidth / 2);
		translateY = (frameHeight / 2) - (dialogHeight / 2);
		point.translate(translateX, translateY);
		dialog.setLocation(point);
		this.repaint();
	}
	
	/**
	 * Maps a user ID to its display name through the parallel vectors. A null ID becomes "" and so
	 * matches the blank entry at index 0; an unknown ID also yields "".
	 */
	private String getUserName(String userID) {
		int i;
		String userName = "";
		
		if (userID == null) {
			userID = "";
		}

		i = userIDs.indexOf(userID);
		if (i >= 0) {
			userName = userNames.elementAt(i);
		}
		
		return userName;
	}

	/**
	 * The reverse lookup, from name to ID. If two users share a display name, indexOf resolves
	 * both to the first ID.
	 */
	private String getUserID(String userName) {
		int i;
		String userID = "";
		
		if (userName == null) {
			userName = "";
		}
		i = userNames.indexOf(userName);
		if (i >= 0) {
			userID = userIDs.elementAt(i);
		}
		
		return userID;
	}

	/**
	 * Rebuilds the combo box and both vectors in step, always starting with the blank entry. A
	 * SQLException is rethrown as a plain Exception that carries the SQL state and the vendor
	 * error code.
	 */
	private void getUsers() throws Exception {
		ResultSet resultSet;
		String query;
		String userID;
		String userName;
		
		user.removeAllItems();
		userIDs.removeAllElements();
		userNames.removeAllElements();
		user.addItem("");
		userIDs.addElement("");
		userNames.addElement("");
		query = " select UserID,"+
				"\t UserName"+
				" from"+
				"\t tblUser"+
				" order by UserName";
		try {
			resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				userID = resultSet.getString(1);
				userName = resultSet.getString(2);
				// Values are trimmed but nulls are stored as they are, so the combo box and the
				// vectors keep the same length.
				if (userID != null) {
					userID = userID.trim();
				}
				if (userName != null) {
					userName = userName.trim();
				}
				user.addItem(userName);
				userIDs.addElement(userID);
				userNames.addElement(userName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
	}
	
	/**
	 * Finds the company by display name, so when contacts share a formatted name, the first one's
	 * company is returned.
	 */
	private String getEventContactCompanyName(String eventContactName) {
		int i;
		String eventContactCompanyName=null;
		
		i = eventContactNames.indexOf(eventContactName);
		eventContactCompanyName = eventContactCompanyNames.elementAt(i);
		
		return eventContactCompanyName;
	}
	
	/**
	 * Resolves the ID from the displayed name. The blank entry gives 0, and duplicate names
	 * resolve to the first ID.
	 */
	private long getEventContactID(String eventContactName) {
		int i;
		Long eventContactID=null;
		
		i = eventContactNames.indexOf(eventContactName);
		if (i >= 0) {
			eventContactID = (Long)eventContactIDs.elementAt(i);
		}
		return eventContactID.longValue();
	}
	
	/**
	 * Rebuilds the event-contact list for eventID from the contract type. Index 1 lists the
	 * event's clients, index 3 its suppliers and index 2 the event's venue contact, each sorted by
	 * surname. Only indexes 1 to 3 build a query.
	 */
	private void getEventContacts() throws Exception {
		ResultSet resultSet;
		String query = "";
		long ID;
		String salutation;
		String forenames;
		String surname;
		String companyName;
		String contactName;
		
		eventContact.removeAllItems();
		eventContactIDs.removeAllElements();
		eventContactNames.removeAllElements();
		eventContactCompanyNames.removeAllElements();
		eventContact.addItem("");
		eventContactIDs.addElement(new Long(0));
		eventContactNames.addElement("");
		eventContactCompanyNames.addElement("");
		if (contractType.getSelectedIndex() == 1) {
			query = " select tblContact.ID,"+
					"\t     tblContact.Salutation,"+
					"\t     tblContact.Forenames,"+
					"\t     tblContact.Surname,"+
					"\t     tblContact.CompanyOrganisationName";
			query+= " from   tblEventClient,"+
					"\t     tblContact";
			query+= " where  tblEventClient.ClientID = tblContact.ID and"+
					"    tblEventClient.EventID = "+eventID;
			query+= " order by tblContact.Surname";
		}
		if (contractType.getSelectedIndex() == 3) {
			query = " select tblContact.ID,"+
					"\t     tblContact.Salutation,"+
					"\t     tblContact.Forenames,"+
					"\t     tblContact.Surname,"+
					"\t     tblContact.CompanyOrganisationName";
			query+= " from   tblEventSupplier,"+
					"\t     tblContact";
			query+= " where  tblEventSupplier.SupplierID = tblContact.ID and"+
					"    tblEventSupplier.EventID = "+eventID;
			query+= " order by tblContact.Surname";
		}
		if (contractType.getSelectedIndex() == 2) {
			query = " select tblContact.ID,"+
					"\t     tblContact.Salutation,"+
					"\t     tblContact.Forenames,"+
					"\t     tblContact.Surname,"+
					"\t     tblContact.CompanyOrganisationName";
			query+= " from   tblEvent,"+
					"\t     tblContact";
			query+= " where  tblEvent.VenueContactID = tblContact.ID and"+
					"    tblEvent.ID = "+eventID;
			query+= " order by tblContact.Surname";
		}
		try {
			resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				ID = resultSet.getLong(1);
				salutation = resultSet.getString(2);
				forenames = resultSet.getString(3);
				surname = resultSet.getString(4);
				companyName = resultSet.getString(5);
				if (salutation != null) {
					salutation = salutation.trim();
				}
				if (forenames != null) {
					forenames = forenames.trim();
				}
				if (surname != null) {
					surname = surname.trim();
				}
				if (companyName != null) {
					companyName = companyName.trim();
				}
				// Params.formatName builds the display name, and that name is later the only key
				// used to look up the ID and company.
				contactName = Params.formatName(salutation, forenames, surname);
				eventContact.addItem(contactName);
				eventContactIDs.addElement(new Long(ID));
				eventContactNames.addElement(contactName);
				eventContactCompanyNames.addElement(companyName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
	}
	
	/**
	 * Opens the chooser in the working directory and accepts a single file only. Cancelling leaves
	 * the current path unchanged.
	 */
	private void chooseFilename() {
		JFileChooser fc;
		
		fc = new JFileChooser();
		fc.setDialogTitle("Choose A File");
		fc.setApproveButtonMnemonic('O');
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
		if (fc.showDialog(dialog, "Ok") == JFileChooser.APPROVE_OPTION)
			{
			correspondenceFilename.setText(fc.getSelectedFile().getPath());
			}
	}

	/**
	 * Lets the user pick a message from the contact's addresses and reads its fields from either
	 * an EmailMessage or an OutlookMail. It shortens and quotes the fields, inserts one tblEmail
	 * row plus one tblEmailAttachment row per file and commits. It then shows the email and copies
	 * its sent date into the date/time field. Setting emailID here makes modified() report a
	 * change until the entry is saved.
	 */
	private void importEmail() throws Exception {
		ImportEmail importEmail;
		Object message;
		DateTimeField sentDate;
		String fromList;
		String toList;
		String ccList;
		String bccList;
		String subject;
		String messageText;
		StringBuffer hold;
		boolean attachment;
		Vector<File> attachmentFiles;
		int importanceType;
		
		String saveStatement;
		
		// The wait cursor is set on the main frame, this panel and the button; the three resets at
		// the end undo it.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.importEmail.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		importEmail = new ImportEmail();
		// If no message is chosen, the method skips straight to restoring the cursors.
		if (importEmail.selectEmail(contactEmailAddresses)) {
			message = importEmail.getSelectedEmail();
			sentDate = new DateTimeField();
			sentDate.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			fromList = "";
			toList = "";
			ccList = "";
			bccList = "";
			subject = "";
			messageText = "";
			attachment = false;
			attachmentFiles = new Vector<File>();
			importanceType = 0;
			if (message instanceof EmailMessage) {
				fromList = ((EmailMessage)message).getFromListString();
				toList = ((EmailMessage)message).getToListString();
				ccList = ((EmailMessage)message).getCCListString();
				bccList = ((EmailMessage)message).getBCCListString();
				subject = ((EmailMessage)message).getSubject();
				messageText = ((EmailMessage)message).getMessageText();
				attachment = ((EmailMessage)message).getAttachments();
				sentDate.setDateTime(((EmailMessage)message).getSentDate());
				attachmentFiles = ((EmailMessage)message).getAttachmentFiles();
				importanceType = ((EmailMessage)message).getImportanceType();
			}
			if (message instanceof OutlookMail) {
				fromList = ((OutlookMail)message).getSenderName();
				toList = ((OutlookMail)message).getTo();
				ccList = ((OutlookMail)message).getCC();
				bccList = ((OutlookMail)message).getBCC();
				subject = ((OutlookMail)message).getSubject();
				messageText = ((OutlookMail)message).getBody();
				// For Outlook mail, attachments are recorded only as a yes/no flag here; the files
				// themselves are collected below.
				if (((OutlookMail)message).getAttachmentsCount() > 0) {
					attachment = true;
				}
				sentDate.setDateTime(((OutlookMail)message).getReceivedTime());
				// Maps Outlook importance to the stored code: HIGH is 1, LOW is 2 and NORMAL is 0.
				// Any other value stays 0.
				if (((OutlookMail)message).getImportance() == ImportanceType.HIGH) {
					importanceType = 1;
				}
				if (((OutlookMail)message).getImportance() == ImportanceType.LOW) {
					importanceType = 2;
				}
				if (((OutlookMail)message).getImportance() == ImportanceType.NORMAL) {
					importanceType = 0;
				}
				{
					// Save the Outlook attachments to the temporary directory
					String tempDir = File.createTempFile("tmp", "tmp").getParentFile().getPath();
					AttachmentsIterator attachments = ((OutlookMail)message).getAttachments().iterator();
					while (attachments.hasNext()) {
						OutlookAttachment attachFile = attachments.nextItem();
						File attachmentFile = new File(tempDir, attachmentFileName(attachFile.getFileName()));
						attachFile.saveAsFile(attachmentFile);
						attachmentFiles.addElement(attachmentFile);
					}
				}
			}
			// If string fields too large, trim
			if (fromList != null) {
				if (fromList.length() > 200) {
					hold = new StringBuffer(fromList);
					hold.setLength(200);
					fromList = hold.toString();
				}
			}
			if (toList != null) {
				if (toList.length() > 200) {
					hold = new StringBuffer(toList);
					hold.setLength(200);
					toList = hold.toString();
				}
			}
			if (ccList != null) {
				if (ccList.length() > 200) {
					hold = new StringBuffer(ccList);
					hold.setLength(200);
					ccList = hold.toString();
				}
			}
			if (bccList != null) {
				if (bccList.length() > 200) {
					hold = new StringBuffer(bccList);
					hold.setLength(200);
					bccList = hold.toString();
				}
			}
			if (subject != null) {
				if (subject.length() > 200) {
					hold = new StringBuffer(subject);
					hold.setLength(200);
					subject = hold.toString();
				}
			}
			// Quote the field values for the insert statement
			if (fromList != null) {
				fromList = "'"+StringManager.SQLStringFormat(fromList)+"'";
			}
			if (toList != null) {
				toList = "'"+StringManager.SQLStringFormat(toList)+"'";
			}
			if (ccList != null) {
				ccList = "'"+StringManager.SQLStringFormat(ccList)+"'";
			}
			if (bccList != null) {
				bccList = "'"+StringManager.SQLStringFormat(bccList)+"'";
			}
			if (subject != null) {
				subject = "'"+StringManager.SQLStringFormat(subject)+"'";
			}
			if (messageText != null) {
				// Newlines become <br> because the row records its content type as text/html.
				messageText = "'"+StringManager.SQLStringFormat(StringManager.replaceChar(messageText, '\n', "<br>"))+"'";
			}
			// The attachment flag is stored as 'T' or 'F'.
			String attachments = "'F'";
			if (attachment) {
				attachments = "'T'";
			}
			// Insert the email to the database
			saveStatement = null;
			try {
				{
					emailID = IDGenerator.getID("tblEmail", "ID");
					saveStatement = " insert into tblEmail"+
						"\t(ID,"+
						"\t FromList,"+
						"\t ToList,"+
						"\t CCList,"+
						"\t BCCList,"+
						"\t Subject,"+
						"\t SentReceivedDate,"+
						"\t MessageContentType,"+
						"\t Attachments,"+
						"\t Importance,"+
						"\t MessageText"+
						") values ("+
						emailID+","+
						fromList+","+
						toList+","+
						ccList+","+
						bccList+","+
						subject+","+
						sentDate.getDBDateTime()+","+
						"'text/html',"+
						attachments+","+
						importanceType+","+
						messageText+
						")";
					Params.db_statement.executeUpdate(saveStatement);
	
					// Save any attachments to the folder
					if (attachmentFiles != null) {
						if (!attachmentFiles.isEmpty()) {
							// Attachments go into a folder named after the new emailID under
							// Params.attachmentDirectory.
							File directory = new File(Params.attachmentDirectory, "" + emailID);
							FileManager.createDirectory(directory);

							for (int i = 0; i < attachmentFiles.size(); i++) {
								File emailAttachment = attachmentFiles.elementAt(i);
								File attachmentFile = new File(directory, attachmentFileName(emailAttachment.getName()));
								// Each copy runs on its own thread, so the row is inserted without
								// waiting for the file. AttachmentID counts from 1 in list order.
								new CopyFileThread(emailAttachment, attachmentFile).start();
								int attachmentID = i + 1;
								saveStatement = " insert into tblEmailAttachment"+
									"\t(EmailID,"+
									"\t AttachmentID,"+
									"\t Filename"+
									") values ("+
									emailID+","+
									attachmentID+","+
									"'"+StringManager.SQLStringFormat(StringManager.slashStringFormat(attachmentFile.getPath()))+"'"+
									")";
								Params.db_statement.executeUpdate(saveStatement);
							}
						}
					}

					// One commit follows the email insert and all attachment inserts. If any step
					// throws, both catch blocks attempt a rollback first.
					Params.db.commit();

					// Duplicate these details on the screen
					emailMessageDetails.readEmail(emailID);
					// The entry's date/time is taken from the imported message's date, which keeps
					// the history row in line with the email.
					contactDateTime.setDateTime(sentDate.getDateTime());
				}
			} catch (SQLException ex) {
				try {
					// Attempt to rollback if possible
					Params.db.rollback();
				} catch(SQLException re) {
				}
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			} catch (Exception ex) {
				try {
					// Attempt to rollback if possible
					Params.db.rollback();
				} catch(SQLException re) {
				}
				throw ex;
			}
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		this.importEmail.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Keeps only the part after the last / or \. For example, "C:\docs\a.pdf" gives "a.pdf", while
	 * null, "dir/", "." and ".." all give "attachment".
	 */
	private static String attachmentFileName(String fileName) {
		String name = (fileName == null) ? "" : fileName;
		name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		if (name.length() == 0 || name.equals(".") || name.equals("..")) {
			name = "attachment";
		}
		return name;
	}

	/**
	 * Loads the letter text for letterID through the second statement and hands it to the HTML
	 * viewer. If no row matches, the viewer keeps its current content. Errors attempt a rollback
	 * and are then rethrown.
	 */
	private void setLetterDetails() throws Exception {
		String query;
		ResultSet resultSet;
		String letterText;
		
		query = " select LetterText"+
				" from"+
				"\t tblLetter"+
				" where"+
				"\t ID = "+letterID;
		try {
			resultSet = Params.db_statement2.executeQuery(query);
			if (resultSet.next()) {
				letterText = resultSet.getString(1);
				if (letterText != null) {
					letterText = letterText.trim();
				}
				letter.setText(letterText);
			}
			resultSet.close();
		} catch (SQLException ex) {
			try {
				// Attempt to rollback if possible
				Params.db.rollback();
			} catch(SQLException re) {
			}
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		} catch (Exception ex) {
			try {
				// Attempt to rollback if possible
				Params.db.rollback();
			} catch(SQLException re) {
			}
			throw ex;
		}
	}
	
	/**
	 * Validates in screen order: in event mode the contract type and contact, then the date/time,
	 * type and direction. The first field that fails takes focus, and its message becomes the
	 * exception text.
	 */
	private void okayAction() throws Exception {
		// Check to see that the fields are filled in etc.
		// If they are not, then throw an exception
		if (contactID == 0 && eventID > 0) {
			if (contractType.getSelectedIndex() == 0) {
				contractType.requestFocus();
				throw new Exception("Select a contract type");
			}
			if (eventContact.getSelectedIndex() == 0) {
				eventContact.requestFocus();
				throw new Exception("Select an event contact");
			}
		}
		if (contactDateTime.getText().equals("")) {
			contactDateTime.requestFocus();
			throw new Exception("Enter a date/time for the contact");
		}
		if (contactHistoryType.getSelectedIndex() == 0) {
			contactHistoryType.requestFocus();
			throw new Exception("Select a contact type");
		}
		if (contactDirection.getSelectedIndex() == 0) {
			contactDirection.requestFocus();
			throw new Exception("Select a contact direction");
		}

		// The save comes before dispose, so the parent receives saveDetails before the
		// dialogClosed that dispose triggers.
		try
			{
			// Save the details to the database
			saveDetails();
			
			// Hide the dialog
			dialog.dispose();
			}
		catch (Exception ex) 
			{
			// Throw the exception
			throw ex;
			}
	}
	
	/**
	 * With changes present, Yes runs okayAction, which shows a message and keeps the dialog open
	 * if validation fails. No discards the changes and closes. Cancel returns to the dialog, and
	 * dismissing the question matches none of the branches, so the dialog also stays open.
	 */
	private void cancelAction() {
		int option;
		
		// Question the user only if changes have been made
		if (modified()) {
			// Show a dialog here to ask them if they want okay or cancel
			// the changes
			option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (option == JOptionPane.CANCEL_OPTION) {
				return;
			}
			if (option == JOptionPane.NO_OPTION) {
				// Hide the dialog
				dialog.dispose();
			}
			if (option == JOptionPane.YES_OPTION) {
				// Perform the okay action
				try {
					okayAction();
				} catch(Exception ex) {
					JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		} else {
			// Hide the dialog
			dialog.dispose();
		}
	}
	
	/**
	 * Prints whatever the letter viewer holds; the button is visible only for type index 2.
	 */
	private void print() {
		try {
			letter.print();
		} catch(Exception ex) {
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The date format is set before any date is written to the field. A failed user load is
	 * reported, but the dialog still works with only the blank user.
	 */
	private void init() {
		contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		try {
			getUsers();
		} catch(Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		emailMessageDetails.init();
	}
	
	/**
	 * Resets the entry fields and the email link. letterID and the event-mode selections keep
	 * their current values.
	 */
	private void clear() {
		try {
			// Clearing the date may throw; the error is ignored and the field keeps its text.
			contactDateTime.setDateTime("");
		} catch(Exception ex) {
		}
		contactHistoryType.setSelectedIndex(0);
		contactDirection.setSelectedIndex(0);
		user.setSelectedIndex(0);
		contactNotes.setText("");
		correspondenceFilename.setText("");
		emailID = 0;
		emailMessageDetails.clear();
	}
	
	/**
	 * Null originals are turned into "" first so the equals calls below work, and the method
	 * returns true at the first field that differs.
	 */
	private boolean modified() {
		if (originalContactDateTime == null) {
			originalContactDateTime = "";
		}
		if (originalUserID == null) {
			originalUserID = "";
		}
		if (originalContactNotes == null) {
			originalContactNotes = "";
		}
		if (originalCorrespondenceFilename == null) {
			originalCorrespondenceFilename = "";
		}
		if (!contactDateTime.getText().equals(originalContactDateTime)) {
			return true;
		}
		if (contactHistoryType.getSelectedIndex() != originalContactHistoryType) {
			return true;
		}
		if (contactDirection.getSelectedIndex() != originalContactDirection) {
			return true;
		}
		// For example, an original user of SYSTEM that is not in the user list shows as blank,
		// getUserID returns "", and the exception below keeps that from counting as a change.
		if (!getUserID((String)user.getSelectedItem()).equals(originalUserID)) {
			// An original SYSTEM user with no user selected does not count
			// as a change
			if (!(originalUserID.equals("SYSTEM") && getUserID((String)user.getSelectedItem()).equals(""))) {
				return true;
			}
		}
		if (!contactNotes.getText().equals(originalContactNotes)) {
			return true;
		}
		if (!correspondenceFilename.getText().equals(originalCorrespondenceFilename)) {
			return true;
		}
		if (emailID != originalEmailID) {
			return true;
		}

		return false;
	}
	
	/**
	 * getMethod matches the declared parameter types exactly, so the parent must take Byte and
	 * Integer; a method taking byte and int would not be found. Reflection failures are printed
	 * rather than thrown, and okayAction then goes on to dispose.
	 */
	private void saveDetails() {
		Class[] parameterTypes;
		Object[] arguments;
		Method saveDetailsMethod;

		try {
			parameterTypes = new Class[2];
			parameterTypes[0] = Byte.class;
			parameterTypes[1] = Integer.class;
			arguments = new Object[2];
			arguments[0] = new Byte(mode);
			arguments[1] = new Integer(rowId);
			saveDetailsMethod = parent.getClass().getMethod("saveDetails", parameterTypes);
			saveDetailsMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException ex) {
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (InvocationTargetException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Null parameter types and arguments select the parent's no-argument dialogClosed.
	 */
	private void dialogClosed() {
		Class[] parameterTypes;
		Object[] arguments;
		Method dialogClosedMethod;

		try {
			parameterTypes = null;
			arguments = null;
			dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
			dialogClosedMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException ex) {
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (InvocationTargetException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Calls saveDetails first, so the parent stores the current values before mailing. The Outlook
	 * session is created once and shared through Params. The current user's name fills both the
	 * from name and the from list, and the chosen file is the only attachment. This object is
	 * passed to EmailParameterDialog as its owner.
	 */
	private void emailFile() throws Exception {
		String emailName="";
		String emailAddress1 = "";
		String emailMessage;
		boolean showContractType;
		Vector<File> attachments;
		EmailParameterDialog emailParameterDialog;
		
		saveDetails();
		try {
			if (Params.outlookApplication == null) {
				Params.outlookApplication = new Outlook();
			}
		} catch (ComponentObjectModelException ex) {
			// COM failures are rethrown with their HResult added to the message.
			throw new Exception(ex.getMessage() + " HResult: " + ex.getHResult());
		} catch (Exception exc) {
			throw exc;
		}
        
		emailName = Params.outlookApplication.getCurrentUser().getName();
		emailAddress1 = Params.outlookApplication.getCurrentUser().getName();
		emailMessage = "";

		showContractType = false;
		// The contract-type choice is offered only when the entry belongs to an event.
		if (eventID > 0) {
			showContractType = true;
		}
		attachments = new Vector<File>();
		attachments.addElement(new File(correspondenceFilename.getText()));

		// Open a new email form dialog, using this dialog as the parent		
		emailParameterDialog = new EmailParameterDialog(this, showContractType);
		emailParameterDialog.setEventID(eventID);
		emailParameterDialog.setFromName(emailName);
		emailParameterDialog.setFromList(emailAddress1);
		emailParameterDialog.setToList(contactEmailAddresses);
		emailParameterDialog.setMessage(emailMessage);
		emailParameterDialog.setAttachments(attachments);
		emailParameterDialog.getParameters();
	}
	
	/**
	 * A null parameters object returns without sending. Null text fields become "", the attachment
	 * overload of sendOutlookMsg is used only when there are files, and after sending, the parent
	 * is told through contactEmailSent before the confirmation appears.
	 */
	public void sendEmail(SendEmailParameters parameters, Integer contractType) throws Exception {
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
		
		if (parameters == null) {
			return;
		}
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

		// Get the email details and send it
		if (emailFromName == null) {
			emailFromName = "";
		}
		if (emailFromList == null) {
			emailFromList = "";
		}
		if (emailToList == null) {
			emailToList = "";
		}
		if (emailCCList == null) {
			emailCCList = "";
		}
		if (emailBCCList == null) {
			emailBCCList = "";
		}
		if (emailSubject == null) {
			emailSubject = "";
		}
		if (emailMessage == null) {
			emailMessage = "";
		}
		
		if (emailAttachments != null && !emailAttachments.isEmpty()) {
			SendEmail.sendOutlookMsg(
						emailToList, 
						emailCCList, 
						emailBCCList, 
						emailSubject, 
						emailMessage, 
						emailAttachments,
						importanceType,
						outlookAccount);
		} else {
			SendEmail.sendOutlookMsg(
					emailToList, 
					emailCCList, 
					emailBCCList, 
					emailSubject, 
					emailMessage, 
					importanceType, 
					outlookAccount);
		}
		
		// Update the contact history with the email sent
		contactEmailSent(
				emailToList, 
				emailCCList, 
				emailBCCList, 
				emailFromList, 
				emailSubject, 
				emailMessage, 
				emailAttachments,
				importanceType, 
				standardLetterName,
				contractType);
		JOptionPane.showMessageDialog(Params.frame, "The email has been sent", "Email", JOptionPane.INFORMATION_MESSAGE);
	}
	/**
	 * Forwards the sent email to the parent's public contactEmailSent. The ten parameter types
	 * must match its signature exactly, with the importance boxed as an Integer. An exception
	 * thrown inside the parent is unwrapped and rethrown as itself.
	 */
	public void contactEmailSent(
				String emailToList, 
				String emailCCList, 
				String emailBCCList, 
				String emailFromList, 
				String emailSubject, 
				String emailMessage, 
				Vector emailAttachments,
				int importanceType,
				String standardLetterName,
				Integer contractType) throws Exception {
		Class[] parameterTypes;
		Object[] arguments;
		Method contactEmailSentMethod;

		try {
			parameterTypes = new Class[10];
			parameterTypes[0] = String.class;
			parameterTypes[1] = String.class;
			parameterTypes[2] = String.class;
			parameterTypes[3] = String.class;
			parameterTypes[4] = String.class;
			parameterTypes[5] = String.class;
			parameterTypes[6] = Vector.class;
			parameterTypes[7] = Integer.class;
			parameterTypes[8] = String.class;
			parameterTypes[9] = Integer.class;
			arguments = new Object[10];
			arguments[0] = emailToList;
			arguments[1] = emailCCList;
			arguments[2] = emailBCCList;
			arguments[3] = emailFromList;
			arguments[4] = emailSubject;
			arguments[5] = emailMessage;
			arguments[6] = emailAttachments;
			arguments[7] = new Integer(importanceType);
			arguments[8] = standardLetterName;
			arguments[9] = contractType;
			contactEmailSentMethod = parent.getClass().getMethod("contactEmailSent", parameterTypes);
			contactEmailSentMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException ex) {
			throw new Exception("No contactEmailSent method found");
		} catch (IllegalAccessException ex) {
			throw new Exception("The contactEmailSent method could not be accessed");
		} catch (InvocationTargetException ex) {
			throw (Exception)ex.getCause();
		}
	}

	/**
	 * Builds a KeyStroke from the key code and modifiers so that it can be compared with Alt+F1 in
	 * a single equals call.
	 */
	public void keyPressed(KeyEvent ke) {
		KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
		KeyStroke altF1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.ALT_MASK);

		if (keyStroke.equals(altF1)) {
			help();
		}
	}

	public void keyReleased(KeyEvent ke) {
	}

	public void keyTyped(KeyEvent ke) {
	}
	
	public void help() {
	}
	
	/**
	 * Fills the fields from a stored entry, records them as the originals, and locks the date,
	 * type, direction and user when an email or letter is linked. It then loads that content and
	 * shows the dialog; load errors are reported, and the dialog still opens.
	 */
	public void viewDetails(Calendar contactDateTime, int contactHistoryType, int contactDirection, String userID, String contactNotes, String correspondenceFilename, long emailID, long letterID) {
		this.contactDateTime.setDateTime(contactDateTime);
		// The type is selected before the direction, because the type listener may force the
		// direction; the stored direction set next then overwrites whatever was forced.
		this.contactHistoryType.setSelectedIndex(contactHistoryType);
		this.contactDirection.setSelectedIndex(contactDirection);
		user.setSelectedItem(getUserName(userID));
		this.contactNotes.setText(contactNotes);
		this.correspondenceFilename.setText(correspondenceFilename);
		this.emailID = emailID;
		this.letterID = letterID;
		this.contactNotes.setCaretPosition(0);
		
		// Set details for later comparison
		originalContactDateTime = this.contactDateTime.getText();
		originalContactHistoryType = contactHistoryType;
		originalContactDirection = contactDirection;
		originalUserID = userID;
		originalContactNotes = contactNotes;
		originalCorrespondenceFilename = correspondenceFilename;
		originalEmailID = emailID;
		
		try {
			// Both blocks can run when both IDs are positive; each one locks the same fields.
			if (this.emailID > 0) {
				this.contactHistoryType.setEnabled(false);
				this.contactDirection.setEnabled(false);
				user.setEnabled(false);
				this.contactDateTime.setEnabled(false);
				emailMessageDetails.readEmail(this.emailID);
				this.contactNotes.requestFocus();
			}
			if (this.letterID > 0) {
				this.contactHistoryType.setEnabled(false);
				this.contactDirection.setEnabled(false);
				user.setEnabled(false);
				this.contactDateTime.setEnabled(false);
				setLetterDetails();
				this.contactNotes.requestFocus();
			}
		} catch(Exception ex) {
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		dialog.setVisible(true);
	}
	
	/**
	 * Clears the form and the originals, then preselects the logged-in user and records that user
	 * as the original, so the default choice does not count as a change.
	 */
	public void addDetails() {
		clear();
		originalContactDateTime = "";
		originalContactHistoryType = 0;
		originalContactDirection = 0;
		originalUserID = "";
		originalContactNotes = "";
		originalCorrespondenceFilename = "";
		originalEmailID = 0;
		user.setSelectedItem(getUserName(Params.userID));
		originalUserID = Params.userID;
		dialog.setVisible(true);
	}
	
	public void close() {
		if (dialog != null) {
			dialog.dispose();
		}
	}
	
	public Calendar getContactDateTime() {
		return contactDateTime.getDateTime();
	}
	
	public int getContactHistoryType() {
		return contactHistoryType.getSelectedIndex();
	}
	
	/**
	 * Returns the direction combo box index, the same value that okayAction requires to be
	 * non-zero.
	 */
	public int getMadeOrReceived() {
		return contactDirection.getSelectedIndex();
	}
	
	/**
	 * Resolves the chosen user name back to its ID; the blank entry gives "".
	 */
	public String getUserID() {
		return getUserID((String)user.getSelectedItem());
	}
	
	public String getContactNotes() {
		return contactNotes.getText();
	}
	
	public String getCorrespondenceFilename() {
		return correspondenceFilename.getText();
	}
	
	public long getEmailID() {
		return this.emailID;
	}
	
	public long getLetterID() {
		return this.letterID;
	}
	
	public int getContractType() {
		return contractType.getSelectedIndex();
	}
	
	/**
	 * These event-contact getters look up by the selected display name through the parallel
	 * vectors.
	 */
	public long getContactID() {
		return getEventContactID((String)eventContact.getSelectedItem());
	}
	
	public String getContactName() {
		return (String)eventContact.getSelectedItem();
	}
	
	public String getContactCompanyName() {
		return getEventContactCompanyName((String)eventContact.getSelectedItem());
	}

	/**
	 * Together with setRow, this lets the same dialog be pointed at another row before the next
	 * save.
	 */
	public void setMode(byte mode) {
		this.mode = mode;
	}

	public void setRow(int rowId) {
		this.rowId = rowId;
	}

	/**
	 * Gives focus back to this dialog after a child window closes.
	 */
	public void popupClosed() {
		dialog.requestFocus();
	}

	/**
	 * Overrides EscapeDialog's cancel so that it runs cancelAction, the same confirm-and-save path
	 * as the Cancel button and the window-close handler.
	 */
	class MyEscapeDialog extends EscapeDialog {
		public MyEscapeDialog(Frame owner, String title, boolean modal) {
			super(owner, title, modal);
		}
		
		public void cancel() {
			cancelAction();
		}
	}
}
