/*
 * Runs a modeless Swing dialog for creating, editing and copying standard letter templates stored
 * in tblStandardLetter, and fills those templates with event, client, venue and supplier data. add
 * and find each build a fresh dialog with createDialog; find then loads the row. The Ok, Copy and
 * window-close paths all pass through checkMand, then save, then a reflective callback on the
 * parent object. The placeholder buttons insert @-tokens into the editor, and the static six-ID
 * getStandardLetterText later replaces those same tokens with values read through
 * Params.db_statement and Params.db_statement2. The letter ID, the mode, the saved baseline used
 * by modified() and the list of inserted letters are instance state shared by these steps.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * One instance serves one parent object and can show several dialogs in turn. Each createDialog
 * call builds new editor, name field and dialog objects. The button fields below are created only
 * once per instance.
 */
public class StandardLetterDetails {

	// Modes
	private static final byte mode_ADD = 0;
	/**
	 * The mode decides which parent callback okayAction calls after a save: standardLetterAdded in
	 * mode_ADD, standardLetterSaved in mode_VIEW. copy() switches the mode from VIEW to ADD once
	 * the current letter has been saved.
	 */
	private static final byte mode_VIEW = 1;

	// Components
	private Object parent;
	/**
	 * Replaced on every createDialog call, so it always refers to the dialog most recently built
	 * by add or find.
	 */
	private EscapeDialog dialog;
	/**
	 * Its listener calls okayAction, which validates, saves, notifies the parent and disposes the
	 * dialog only when all of those steps succeed.
	 */
	private JButton okay = new JButton("Ok");
	/**
	 * Its listener disposes the dialog without saving. Any unsaved edits are then caught by the
	 * windowClosed handler, which asks whether to save them.
	 */
	private JButton cancel = new JButton("Cancel");
	/**
	 * Holds the letter's name. checkMand requires it to be non-empty, and save stores it in the
	 * Name column, or SQL NULL when it is empty.
	 */
	private TextField standardLetterName;
	/**
	 * The letter body. Placeholder buttons insert tokens into it, and its text is what save stores
	 * in LetterText.
	 */
	private HTMLEditor standardLetterText;
	/**
	 * Saves the current letter, then turns the dialog into an unsaved "Copy of" letter that the
	 * next save will insert as a new row.
	 */
	private JButton copy = new JButton("Copy");
	/**
	 * The event placeholder buttons start here. Each one inserts a fixed @-token, wired in
	 * variablePanel, that the six-ID getStandardLetterText replaces.
	 */
	private JButton referenceNumber = new JButton("Ref No");
	private JButton todaysDate = new JButton("Today's Date");
	private JButton eventManager = new JButton("Manager");
	private JButton dateOfEvent = new JButton("Date of event");
	private JButton occasion = new JButton("Occasion");
	private JButton dressCode = new JButton("Dress Code");
	private JButton eventAccessTime = new JButton("Access Time");
	private JButton eventSetByTime = new JButton("Set By Time");
	private JButton eventStartTime = new JButton("Start Time");
	private JButton eventFinishTime = new JButton("Finish Time");
	private JButton numberOfGuests = new JButton("No. of guests");
	private JButton toProvide = new JButton("To Provide");
	private JButton suppliers = new JButton("Suppliers");
	private JButton totalFee = new JButton("Fee");
	private JButton eventNotes = new JButton("Event Notes");
	/**
	 * The client, venue and supplier groups reuse captions such as "Name" and "Address"; only the
	 * tab each button sits on tells them apart.
	 */
	private JButton clientName = new JButton("Name");
	private JButton clientCompanyName = new JButton("Company Name");
	private JButton clientSalutation = new JButton("Salutation");
	private JButton clientForename = new JButton("Forename");
	private JButton clientAddress = new JButton("Address");
	private JButton clientTelephone = new JButton("Telephone");
	private JButton clientMobile = new JButton("Mobile");
	private JButton venueName = new JButton("Name");
	private JButton venueAddress = new JButton("Address");
	private JButton venueContact = new JButton("Contact");
	private JButton venueContactSalutation = new JButton("Contact Salutation");
	private JButton venueContactForename = new JButton("Contact Forename");
	private JButton venueContactTelephone = new JButton("Contact Telephone");
	private JButton venueContactMobile = new JButton("Contact Mobile");
	private JButton venueContactJobTitle = new JButton("Contact Job Title");
	private JButton venueRooms = new JButton("Rooms");
	private JButton venueDirections = new JButton("Directions");
	/**
	 * Supplier buttons. Their tokens are only filled in getStandardLetterText when a supplier ID
	 * greater than zero is passed in.
	 */
	private JButton supplierName = new JButton("Name");
	private JButton supplierCompanyName = new JButton("Company Name");
	private JButton supplierSalutation = new JButton("Salutation");
	private JButton supplierForename = new JButton("Forename");
	private JButton supplierAddress = new JButton("Address");
	private JButton supplierTelephone = new JButton("Telephone");
	private JButton supplierMobile = new JButton("Mobile");
	private JButton supplierFee = new JButton("Fee");

	// Data
	private long standardLetterID = 0;
	/**
	 * Row index of the letter in the parent's view, passed straight back in standardLetterSaved.
	 * It stays 0 for letters opened through add.
	 */
	private int rowID = 0;
	/**
	 * Set by add, find and copy, and read only in okayAction and copy.
	 */
	private byte mode;
	/**
	 * Baseline for modified(): the name as it was last loaded or saved. copy() clears it so that
	 * the copied letter counts as changed.
	 */
	private String origName = "";
	/**
	 * Baseline for the body text, updated by find and after every successful save.
	 */
	private String origLetterText = "";
	/**
	 * Every letter inserted by this instance, each stored as a two-element Vector of the Long ID
	 * and the name at save time. It is never cleared, so a later standardLetterAdded call passes
	 * all letters inserted so far, for example both the original and its copy.
	 */
	private Vector<Vector<Object>> standardLettersAdded = new Vector<>();

	// Constructor
	public StandardLetterDetails(Object parent) {
		// The parent receives the standardLetterSaved and standardLetterAdded callbacks by
		// reflection, so it must declare them as public methods with the exact boxed parameter
		// types used there.
		this.parent = parent;
	}

	// Add a standard letter
	public void add() {
		// Resets the row and ID so that save takes the insert path. The dialog is modeless, so add
		// returns as soon as the dialog is shown. init is currently empty.
		rowID = 0;
		standardLetterID = 0;
		mode = mode_ADD;
		// Create the dialog
		createDialog();
		// Initialise the dialog
		init();
		// Display the dialog
		dialog.setVisible(true);
	}

	// View a standard letter
	public void find(int rowID, long standardLetterID) throws Exception {
		// The dialog is built before the query, because the loaded values go into the fields that
		// createDialog creates.
		ResultSet resultSet;
		String query;
		// Store the details
		this.rowID = rowID;
		// An ID of zero here would make a later save insert a new row instead of updating this
		// one.
		this.standardLetterID = standardLetterID;
		// mode_VIEW makes okayAction notify the parent through standardLetterSaved with this
		// rowID.
		mode = mode_VIEW;
		// Create the dialog
		createDialog();
		// Initialise the dialog
		init();
		// Get the standard letter details
		query = " select Name,        LetterText" + " from   tblStandardLetter" + " where  ID = "
				+ this.standardLetterID;
		// The ID is a long concatenated straight into the query text. Only the first matching row
		// is read.
		try {
			// Uses the shared Params.db_statement. Running another query on that statement would
			// close this result set, which is why nothing else uses it until close.
			resultSet = Params.db_statement.executeQuery(query);
			// When no row matches, both fields stay empty and origName and origLetterText keep
			// whatever values this instance already held.
			if (resultSet.next()) {
				// A NULL Name column is passed to setText as null. The trimming below then reads
				// the field's text back from the field.
				standardLetterName.setText(resultSet.getString(1));
				standardLetterText.setText(resultSet.getString(2));
				// Trim the data
				if (!standardLetterName.getText().equals("")) {
					standardLetterName.setText(standardLetterName.getText().trim());
				}
				if (!standardLetterText.getText().equals("")) {
					standardLetterText.setText(standardLetterText.getText().trim());
				}
				// Store the original details
				origName = standardLetterName.getText();
				// Copies the trimmed values into the baseline, so an unchanged letter can be
				// closed without a save prompt.
				origLetterText = standardLetterText.getText();
			}
			// Close
			resultSet.close();
		} catch (SQLException ex) {
			// Rewraps the SQLException as a plain Exception whose message carries the SQL state
			// and vendor error code. The same format is used throughout this class.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		// Reset the caret
		standardLetterText.setCaretPosition(0);
		// Display the dialog
		dialog.setVisible(true);
	}

	// Create the dialog
	private void createDialog() {
		// Fields
		standardLetterName = new TextField(30);
		// New field and editor objects are made on every call, which replaces the components held
		// from any earlier dialog.
		standardLetterText = new HTMLEditor(Params.frame);
		// An 800 by 550 preferred size for the editor. dialog.pack uses it, together with the
		// control panel, to size the dialog.
		standardLetterText.setPreferredSize(new Dimension(800, 550));
		// Dialog
		dialog = new EscapeDialog(Params.frame, "Standard Letter", false);
		// Add a windows listener
		dialog.addWindowListener(new WindowAdapter() {
			// Window open
			public void windowOpened(WindowEvent e) {
				// Puts the caret in the name field when the window first opens.
				standardLetterName.requestFocus();
			}

			// Window closing
			public void windowClosing(WindowEvent e) {
				// Closing the window with edits pending offers to save. YES runs the full
				// okayAction; NO or dismissing the prompt saves nothing.
				if (modified()) {
					// The prompt is parented to this dialog, so it is centred over it.
					int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made",
							"Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (option == JOptionPane.YES_OPTION) {
						// If checkMand fails here, an error is shown but no save happens.
						okayAction();
					}
				}
			}

			// Window closed
			public void windowClosed(WindowEvent e) {
				// windowClosed runs after dispose, for example from Cancel. After a successful
				// save the baseline matches the fields and modified() is false, so this prompt
				// only appears when edits are still unsaved.
				if (modified()) {
					int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made",
							"Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (option == JOptionPane.YES_OPTION) {
						// Saving from here goes through the same validation, save and parent
						// callback as the Ok button, even though the window has already been
						// disposed.
						okayAction();
					}
				}
			}
		});
		// Copy button
		copy.setMnemonic('Y');
		// 80 by 25 matches the Ok and Cancel buttons.
		copy.setPreferredSize(new Dimension(80, 25));
		// This listener is registered each time createDialog runs on the same button object.
		copy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				copy();
			}
		});
		// Okay button
		okay.setPreferredSize(new Dimension(80, 25));
		// Ok goes through validation, save and the parent callback before it closes.
		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				okayAction();
			}
		});
		// Cancel button
		cancel.setPreferredSize(new Dimension(80, 25));
		// Cancel only disposes. The check for unsaved changes happens in windowClosed.
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Disposing fires windowClosed, which may still offer to save.
				dialog.dispose();
			}
		});
		// Create a panel for the buttons
		JPanel buttonDetailPanel = new JPanel();
		// Two rows with the column count worked out by the layout and a 3-pixel vertical gap, so
		// Ok sits above Cancel.
		buttonDetailPanel.setLayout(new GridLayout(2, 0, 0, 3));
		buttonDetailPanel.add(okay);
		buttonDetailPanel.add(cancel);
		// Create a panel so the buttons don't stretch
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		// Placing the grid at EAST of a BorderLayout keeps the buttons at their preferred width
		// instead of stretching them across the control column.
		buttonPanel.add(buttonDetailPanel, BorderLayout.EAST);
		// variable panel
		Box controlBox = Box.createVerticalBox();
		// The control column stacks the Ok/Cancel pair, a 10-pixel gap and the tabbed placeholder
		// panel from top to bottom.
		controlBox.add(buttonPanel);
		controlBox.add(Box.createVerticalStrut(10));
		// variablePanel also attaches the insert listeners, so it must run before the dialog is
		// shown.
		controlBox.add(variablePanel());
		// Create a panel for the details
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5, 5));
		// NORTH keeps the control column at its preferred height instead of stretching it to the
		// editor's height.
		controlPanel.add(controlBox, BorderLayout.NORTH);
		// 5-pixel empty margin on every side.
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		// Create the details panel
		JPanel namePanel = new JPanel();
		// Left-aligned flow with no gaps keeps the label, name field and Copy button together on
		// one line.
		namePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		namePanel.add(new JLabel("Standard letter name: "));
		namePanel.add(standardLetterName);
		// A two-space label used as a small gap before the Copy button.
		namePanel.add(new JLabel("  "));
		namePanel.add(copy);
		// Create the details panel
		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new BorderLayout(5, 5));
		detailPanel.add(namePanel, BorderLayout.NORTH);
		// The editor sits in a scroll pane in the CENTER, so it takes up whatever space the name
		// line does not use.
		detailPanel.add(new JScrollPane(standardLetterText), BorderLayout.CENTER);
		detailPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		// Add the panels
		dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
		// Controls go on the east side, beside the editor.
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		// Centre the dialog
		dialog.pack();
		// Centres the packed dialog over Params.frame. For a frame at (100, 50) sized 1200 by 900
		// and a dialog sized 1000 by 700, the offsets are 600 - 500 = 100 and 450 - 350 = 100, so
		// the dialog lands at (200, 150).
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		// Integer division; a dialog wider than the frame gives a negative offset and moves left
		// of the frame's edge.
		int translateX = frameWidth / 2 - dialogWidth / 2;
		int translateY = frameHeight / 2 - dialogHeight / 2;
		// getLocation returns a new Point, so translating it does not move the frame itself.
		point.translate(translateX, translateY);
		dialog.setLocation(point);
	}

	/**
	 * Wires every placeholder button to insert its token into the editor and then give focus back
	 * to the editor. It groups the buttons into four tabs, each with 15 grid rows. The token
	 * strings must match those replaced in the six-ID getStandardLetterText, or the inserted text
	 * stays unreplaced. Any exception from insertString is caught and ignored, so a failed insert
	 * does nothing visible.
	 */
	private JTabbedPane variablePanel() {
		// Buttons
		referenceNumber.setToolTipText("Add the event reference number");
		// Inserts @ReferenceNumber, which is replaced by the event's trimmed reference number.
		referenceNumber.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Focus goes back to the editor so typing can continue straight after the
					// token.
					standardLetterText.insertString("@ReferenceNumber");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		// @Today is replaced by the current date in "dd MMMM yyyy" form.
		todaysDate.setToolTipText("Add the current date");
		todaysDate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@Today");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		// @EventManager is replaced by the name joined in from tblEventManager.
		eventManager.setToolTipText("Add the event manager");
		eventManager.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@EventManager");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		// @EventDate is replaced in "EEEE, dd MMMM yyyy" form, with the weekday first.
		dateOfEvent.setToolTipText("Add the date of event");
		dateOfEvent.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@EventDate");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		// @Occasion is replaced by the occasion name joined in from tblOccasion.
		occasion.setToolTipText("Add the event occasion");
		occasion.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@Occasion");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		// @DressCode is replaced by the dress code name joined in from tblDressCode.
		dressCode.setToolTipText("Add the event dress code");
		dressCode.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@DressCode");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		// The four time tokens are formatted as "h:mm a" and lower-cased, giving text like "7:30
		// pm".
		eventAccessTime.setToolTipText("Add the access time of event");
		eventAccessTime.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@AccessTime");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		eventSetByTime.setToolTipText("Add the set by time of event");
		eventSetByTime.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@SetByTime");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		eventStartTime.setToolTipText("Add the start time of event");
		eventStartTime.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@StartTime");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		eventFinishTime.setToolTipText("Add the finish time of event");
		eventFinishTime.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@FinishTime");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		// @NumGuests is replaced by the NumberOfGuests column read as a string.
		numberOfGuests.setToolTipText("Add the number of guests");
		numberOfGuests.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@NumGuests");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		// @ToProvide is replaced by the included item descriptions joined with <br>, taken from
		// one supplier or from all confirmed suppliers.
		toProvide.setToolTipText("Add the to provide details");
		toProvide.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@ToProvide");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		// @Suppliers lists each confirmed supplier's display name, separated by <br>, but only
		// when no supplier ID is passed in.
		suppliers.setToolTipText("Add the supplier details");
		suppliers.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@Suppliers");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		// @TotalFee is the sum of TotalPriceOut over included items from all confirmed suppliers;
		// it is filled only when no supplier ID is passed in.
		totalFee.setToolTipText("Add the total fee");
		totalFee.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@TotalFee");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		// @ClientName comes from Params.formatName applied to the client's salutation, forenames
		// and surname.
		clientName.setToolTipText("Add the client name");
		clientName.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@ClientName");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		clientCompanyName.setToolTipText("Add the company name");
		clientCompanyName.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@ClientCompanyName");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		// @ClientSalutation is the salutation and surname joined by one space.
		clientSalutation.setToolTipText("Add the client salutation");
		clientSalutation.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@ClientSalutation");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		clientForename.setToolTipText("Add the client forename");
		clientForename.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@ClientForename");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		// @ClientAddress is built by Params.formatAddress from address lines, where every line
		// after the first carries a leading <br>.
		clientAddress.setToolTipText("Add the client address");
		clientAddress.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@ClientAddress");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		clientTelephone.setToolTipText("Add the client telephone number");
		clientTelephone.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@ClientTelephone");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		clientMobile.setToolTipText("Add the client mobile number");
		clientMobile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@ClientMobile");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		// @VenueName comes from the event's venue, or from the venue ID or venue contact when no
		// event is given.
		venueName.setToolTipText("Add the venue name");
		venueName.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@VenueName");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		venueAddress.setToolTipText("Add the venue address");
		venueAddress.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@VenueAddress");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		venueContact.setToolTipText("Add the venue contact");
		venueContact.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@VenueContact");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		// The token here is @ContactSalutation, not a @Venue-prefixed name.
		venueContactSalutation.setToolTipText("Add the venue contact salutation");
		venueContactSalutation.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@ContactSalutation");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		venueContactForename.setToolTipText("Add the venue contact forename");
		venueContactForename.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@ContactForename");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		venueContactTelephone.setToolTipText("Add the venue contact telephone number");
		venueContactTelephone.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@ContactTelephone");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		venueContactMobile.setToolTipText("Add the venue contact mobile number");
		venueContactMobile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@ContactMobile");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		venueContactJobTitle.setToolTipText("Add the venue contact job title");
		venueContactJobTitle.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@ContactJobTitle");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		// @VenueRooms is a comma-separated list of the function room names booked for the event.
		venueRooms.setToolTipText("Add the venue room(s)");
		venueRooms.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@VenueRooms");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		venueDirections.setToolTipText("Add the venue directions");
		venueDirections.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@VenueDirections");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		// @EventNotes is the trimmed Notes column of the event.
		eventNotes.setToolTipText("Add the event notes");
		eventNotes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@EventNotes");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		// Supplier tokens are filled from tblContact using the supplier ID as the contact ID.
		supplierName.setToolTipText("Add the supplier name");
		supplierName.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@SupplierName");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		supplierCompanyName.setToolTipText("Add the company name");
		supplierCompanyName.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@SupplierCompanyName");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		supplierSalutation.setToolTipText("Add the supplier salutation");
		supplierSalutation.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@SupplierSalutation");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		supplierForename.setToolTipText("Add the supplier forename");
		supplierForename.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@SupplierForename");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		supplierAddress.setToolTipText("Add the supplier address");
		supplierAddress.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@SupplierAddress");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		supplierTelephone.setToolTipText("Add the supplier telephone number");
		supplierTelephone.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@SupplierTelephone");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		supplierMobile.setToolTipText("Add the supplier mobile number");
		supplierMobile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@SupplierMobile");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		// @SupplierFee is the sum of TotalPriceIn over the chosen supplier's included items on its
		// confirmed quote.
		supplierFee.setToolTipText("Add the supplier fee");
		supplierFee.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					standardLetterText.insertString("@SupplierFee");
					standardLetterText.requestFocus();
				} catch (Exception ex) {
				}
			}
		});
		JPanel eventPanel = new JPanel();
		// Fifteen rows fit exactly the fifteen event buttons. The other tabs pad to the same count
		// with empty labels so that buttons on every tab have the same height.
		eventPanel.setLayout(new GridLayout(15, 0, 0, 2));
		eventPanel.add(referenceNumber);
		eventPanel.add(todaysDate);
		eventPanel.add(eventManager);
		eventPanel.add(dateOfEvent);
		eventPanel.add(occasion);
		eventPanel.add(dressCode);
		eventPanel.add(eventAccessTime);
		eventPanel.add(eventSetByTime);
		eventPanel.add(eventStartTime);
		eventPanel.add(eventFinishTime);
		eventPanel.add(numberOfGuests);
		eventPanel.add(toProvide);
		eventPanel.add(suppliers);
		eventPanel.add(totalFee);
		eventPanel.add(eventNotes);
		JPanel clientPanel = new JPanel();
		// Seven buttons plus eight filler labels make up the 15 rows.
		clientPanel.setLayout(new GridLayout(15, 0, 0, 2));
		clientPanel.add(clientName);
		clientPanel.add(clientCompanyName);
		clientPanel.add(clientSalutation);
		clientPanel.add(clientForename);
		clientPanel.add(clientAddress);
		clientPanel.add(clientTelephone);
		clientPanel.add(clientMobile);
		clientPanel.add(new JLabel());
		clientPanel.add(new JLabel());
		clientPanel.add(new JLabel());
		clientPanel.add(new JLabel());
		clientPanel.add(new JLabel());
		clientPanel.add(new JLabel());
		clientPanel.add(new JLabel());
		clientPanel.add(new JLabel());
		JPanel venuePanel = new JPanel();
		// Ten buttons plus five filler labels. The adding order here sets the top-to-bottom order
		// on the tab, which differs from the field order.
		venuePanel.setLayout(new GridLayout(15, 0, 0, 2));
		venuePanel.add(venueName);
		venuePanel.add(venueAddress);
		venuePanel.add(venueContact);
		venuePanel.add(venueContactJobTitle);
		venuePanel.add(venueContactSalutation);
		venuePanel.add(venueContactForename);
		venuePanel.add(venueRooms);
		venuePanel.add(venueContactTelephone);
		venuePanel.add(venueContactMobile);
		venuePanel.add(venueDirections);
		venuePanel.add(new JLabel());
		venuePanel.add(new JLabel());
		venuePanel.add(new JLabel());
		venuePanel.add(new JLabel());
		venuePanel.add(new JLabel());
		JPanel supplierPanel = new JPanel();
		// Eight buttons plus seven filler labels.
		supplierPanel.setLayout(new GridLayout(15, 0, 0, 2));
		supplierPanel.add(supplierName);
		supplierPanel.add(supplierCompanyName);
		supplierPanel.add(supplierSalutation);
		supplierPanel.add(supplierForename);
		supplierPanel.add(supplierAddress);
		supplierPanel.add(supplierTelephone);
		supplierPanel.add(supplierMobile);
		supplierPanel.add(supplierFee);
		supplierPanel.add(new JLabel());
		supplierPanel.add(new JLabel());
		supplierPanel.add(new JLabel());
		supplierPanel.add(new JLabel());
		supplierPanel.add(new JLabel());
		supplierPanel.add(new JLabel());
		supplierPanel.add(new JLabel());
		// Variable pane
		JTabbedPane variablePanel = new JTabbedPane();
		// Tabs on the right keep the narrow control column from being widened by four tab captions
		// side by side.
		variablePanel.setTabPlacement(JTabbedPane.RIGHT);
		variablePanel.add("Event", eventPanel);
		variablePanel.add("Client", clientPanel);
		variablePanel.add("Venue", venuePanel);
		variablePanel.add("Supplier", supplierPanel);
		return variablePanel;
	}

	// Initialise
	private void init() {
		// Do nothing
	}

	// Check mandatories
	private boolean checkMand() {
		// An exact empty-string test, so a name of only spaces passes. The name is checked before
		// the text, and only the first failure is reported.
		if (standardLetterName.getText().equals("")) {
			// Focus moves to the field at fault before the message appears.
			standardLetterName.requestFocus();
			JOptionPane.showMessageDialog(Params.frame, "Enter a standard letter name", "Error",
					JOptionPane.ERROR_MESSAGE);
			// Returning false stops okayAction and copy before anything is saved.
			return false;
		} else if (standardLetterText.getText().equals("")) {
			// This test depends on whatever getText returns for the editor's content.
			standardLetterText.requestFocus();
			JOptionPane.showMessageDialog(Params.frame, "Enter a standard letter text", "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Return
		return true;
	}

	// Check the data has been modified
	private boolean modified() {
		// Compares both fields with the baseline from find or the last save. In add mode the
		// baseline is empty, so typing in either field counts as a change.
		boolean modifiedFlag = false;
		// Check
		if (!standardLetterName.getText().equals(origName)) {
			modifiedFlag = true;
		}
		if (!standardLetterText.getText().equals(origLetterText)) {
			modifiedFlag = true;
		}
		// windowClosing and windowClosed use this to decide whether to offer a save.
		return modifiedFlag;
	}

	// Okay
	private void okayAction() {
		// Nothing is saved or closed unless both mandatory fields are filled.
		if (checkMand()) {
			// The save is committed before the parent is notified. If the callback throws, the row
			// stays saved, the error is shown and the dialog remains open.
			try {
				// Save
				save();
				// Update the parent
				if (mode == mode_VIEW) {
					// In view mode the parent gets the row, the ID and the current name so it can
					// update that one entry.
					standardLetterSaved();
				}
				// save() does not change mode, so exactly one of these two callbacks runs.
				if (mode == mode_ADD) {
					// In add mode the parent receives the whole accumulated list, which may
					// already hold letters inserted earlier by copy().
					standardLetterAdded();
				}
				// Close
				dialog.dispose();
			} catch (Exception ex) {
				// Errors from save or the callback are shown, and the dialog stays open for
				// another try.
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	// Copy
	private void copy() {
		// Change the cursor
		copy.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The wait cursor is set only on the Copy button and is reset on both paths below.
		if (checkMand()) {
			// If the letter is still in add mode, this save inserts it and records it in
			// standardLettersAdded without notifying the parent. That happens only at a later Ok
			// in add mode.
			try {
				// Save
				save();
				// Update the parent
				if (mode == mode_VIEW) {
					// Only a letter opened through find is reported as saved at this point.
					standardLetterSaved();
				}
				// An ID of zero makes the next save take the insert path and generate a new ID.
				standardLetterID = 0;
				// Set the name
				standardLetterName.setText("Copy of " + standardLetterName.getText());
				// Set the original details
				origName = "";
				// With both baselines empty, modified() is true, so closing without saving offers
				// to save the copy.
				origLetterText = "";
				// Set the mode
				mode = mode_ADD;
			} catch (Exception ex) {
				// Change the cursor
				copy.setCursor(Cursor.getDefaultCursor());
				// The cursor is reset before the message dialog, since the dialog blocks until
				// dismissed. On failure the mode and ID are left as they were.
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		// Change the cursor
		copy.setCursor(Cursor.getDefaultCursor());
	}

	// Save
	private void save() throws Exception {
		// Builds either an insert or an update statement, runs it on Params.db_statement and
		// commits on Params.db. Any failure rolls back and rethrows.
		String saveStatement = "";
		// These locals shadow the fields; the fields are reached through this. A local left null
		// becomes the text null in the SQL, so an empty field is stored as SQL NULL.
		String standardLetterName = null, standardLetterText = null;
		// Store
		if (!this.standardLetterName.getText().equals("")) {
			// Each value is passed through StringManager.SQLStringFormat and then wrapped in
			// single quotes, because it is concatenated into the statement text.
			standardLetterName = "'" + StringManager.SQLStringFormat(this.standardLetterName.getText()) + "'";
		}
		// Store
		if (!this.standardLetterText.getText().equals("")) {
			standardLetterText = "'" + StringManager.SQLStringFormat(this.standardLetterText.getText()) + "'";
		}
		// Captured before an ID is generated, so the catch blocks can tell a failed insert from a
		// failed update and reset the ID only for the insert.
		boolean newLetter = standardLetterID == 0;
		// Both catch blocks roll back and rethrow, so the dialog's state stays as it was except
		// for the ID reset.
		try {
			// A zero ID means no row exists yet for this dialog, either after add or after copy().
			if (standardLetterID == 0) {
				// Generate the standard letter ID
				standardLetterID = IDGenerator.getID("tblStandardLetter", "ID");
				// Generate the statement
				saveStatement = " insert into tblStandardLetter" + "   (ID," + "    Name," + "    LetterText)"
						+ " values (" + standardLetterID + "," + standardLetterName + "," + standardLetterText + ")";
			} else {
				// Generate the statement
				saveStatement = " update tblStandardLetter" + " set    Name = " + standardLetterName + ","
						+ "\t LetterText = " + standardLetterText + " where  ID = " + standardLetterID;
			}
			// Save
			Params.db_statement.executeUpdate(saveStatement);
			// Commit
			Params.db.commit();
			// Only inserted letters are recorded, after the commit succeeds. Updates never add to
			// the list.
			if (newLetter) {
				// Store the letter added
				Vector<Object> addedLetter = new Vector<>();
				// The ID is stored boxed as a Long, followed by the name, so the parent can read
				// each element by position.
				addedLetter.addElement(new Long(standardLetterID));
				addedLetter.addElement(this.standardLetterName.getText());
				// Repeated copies each add one more entry.
				standardLettersAdded.addElement(addedLetter);
			}
			// Set the original details
			origName = this.standardLetterName.getText();
			// Refreshing the baseline after a commit is what stops the close handlers from
			// prompting again for data that has already been saved.
			origLetterText = this.standardLetterText.getText();
		} catch (SQLException ex) {
			// A failure of the rollback itself is ignored, so the original SQLException is the one
			// reported.
			try {
				// Undoes any uncommitted change on the shared connection.
				Params.db.rollback();
			} catch (SQLException re) {
			}
			// Resetting to zero means a retry inserts again with a fresh generated ID, instead of
			// updating a row that was never committed.
			if (newLetter) {
				standardLetterID = 0;
			}
			// The same message format as in find, giving the text, the SQL state and the vendor
			// code.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		} catch (Exception ex) {
			// This branch also covers failures from IDGenerator.getID and from building the
			// statement.
			try {
				Params.db.rollback();
			} catch (SQLException re) {
			}
			// Here, too, a failed insert clears the ID so that a retry inserts again.
			if (newLetter) {
				standardLetterID = 0;
			}
			// Throw the exception
			throw ex;
		}
	}

	// Standard letter saved
	public void standardLetterSaved() throws Exception {
		// Calls the parent's public standardLetterSaved(Integer, Long, String). getMethod matches
		// only public methods with exactly these boxed types, so a parent method taking int and
		// long is not found.
		try {
			// The boxed types must match the parent's declared parameter types exactly.
			Class[] parameterTypes = new Class[] { Integer.class, Long.class, String.class };
			Object[] arguments = new Object[] { new Integer(rowID), new Long(standardLetterID),
					standardLetterName.getText() };
			// A missing or non-public method is reported as a plain Exception with a readable
			// message.
			Method standardLetterSavedMethod = parent.getClass().getMethod("standardLetterSaved", parameterTypes);
			// Runs on the parent object given to the constructor.
			standardLetterSavedMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw new Exception("No standardLetterSaved method found");
		} catch (IllegalAccessException e) {
			throw new Exception("The standardLetterSaved method could not be accessed");
		} catch (InvocationTargetException e) {
			// Rethrows the exception thrown inside the parent's method, so the caller sees the
			// parent's own error message.
			throw (Exception) e.getCause();
		}
	}

	// Standard letter add
	public void standardLetterAdded() throws Exception {
		// Notify the parent class that standard letters have been added
		try {
			// Calls the parent's public standardLetterAdded(Vector) with the full list of letters
			// this instance has inserted.
			Class[] parameterTypes = new Class[] { Vector.class };
			// The list itself is passed, not a copy, and it keeps growing with later inserts.
			Object[] arguments = new Object[] { standardLettersAdded };
			Method standardLetterAddedMethod = parent.getClass().getMethod("standardLetterAdded", parameterTypes);
			// The same reflective lookup rules apply as in standardLetterSaved.
			standardLetterAddedMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw new Exception("No standardLetterAdded method found");
		} catch (IllegalAccessException e) {
			throw new Exception("The standardLetterAdded method could not be accessed");
		} catch (InvocationTargetException e) {
			// Passes on the cause thrown by the parent's method.
			throw (Exception) e.getCause();
		}
	}

	// Get the text for a standard letter
	public static String getStandardLetterText(long standardLetterID) throws Exception {
		// Returns the stored template text with its tokens unreplaced, or an empty string when no
		// row has that ID.
		String query;
		ResultSet resultSet;
		String standardLetterText = "";
		// Get the details for the standard letter
		try {
			// Only the LetterText column of the first matching row is read.
			query = " select LetterText" + " from   tblStandardLetter" + " where  ID = " + standardLetterID;
			resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next()) {
				// A NULL LetterText comes back from getString as null. It skips the trim and is
				// returned as null, not as an empty string.
				standardLetterText = resultSet.getString(1);
				if (standardLetterText != null) {
					standardLetterText = standardLetterText.trim();
				}
			}
			// The shared statement's result set is closed before returning.
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		// Return
		return standardLetterText;
	}

	// Get the text for a standard letter where only some of the details are
	// known
	public static String getStandardLetterText(long standardLetterID, long eventID, long clientID, long supplierID,
			long venueContactID, long venueID) throws Exception {
		// Reads the template and replaces every @-token with data looked up from the IDs; each ID
		// of zero or less is skipped, so its tokens become empty text. With an event ID, venue,
		// rooms, client and supplier details come through the event, and a supplier ID narrows the
		// supplier data to that one supplier's confirmed quote. Without an event, the venue
		// contact and venue IDs are used instead.
		String query;
		ResultSet resultSet;
		ResultSet resultSet2;
		String standardLetterText = "";
		// Declare the variable fields
		String referenceNumber = "";
		String today = "";
		String eventManager = "";
		String occasion = "";
		String dressCode = "";
		LightDateField eventDate = new LightDateField();
		LightDateTimeField eventAccessTime = new LightDateTimeField();
		LightDateTimeField eventSetByTime = new LightDateTimeField();
		LightDateTimeField eventStartTime = new LightDateTimeField();
		LightDateTimeField eventFinishTime = new LightDateTimeField();
		String dateOfEvent = "";
		String eventAccessTimeOfEvent = "";
		String eventSetByTimeOfEvent = "";
		String eventStartTimeOfEvent = "";
		String eventFinishTimeOfEvent = "";
		String numberOfGuests = "";
		String toProvide = "";
		String suppliers = "";
		LightAmountField totalFee = new LightAmountField();
		String eventNotes = "";
		String clientName = "";
		String clientCompanyName = "";
		String clientSalutation = "";
		String clientForename = "";
		String clientAddress = "";
		String clientTelephone = "";
		String clientMobile = "";
		String venueName = "";
		String venueAddress = "";
		String venueContact = "";
		String venueContactSalutation = "";
		String venueContactForename = "";
		String venueContactTelephone = "";
		String venueContactMobile = "";
		String venueContactJobTitle = "";
		String venueRooms = "";
		String venueDirections = "";
		String supplierName = "";
		String supplierCompanyName = "";
		String supplierSalutation = "";
		String supplierForename = "";
		String supplierAddress = "";
		String supplierTelephone = "";
		String supplierMobile = "";
		LightAmountField supplierFee = new LightAmountField();
		// Date formats come from the JVM's default locale, so month and weekday names follow that
		// locale.
		SimpleDateFormat todayFormat = new SimpleDateFormat("dd MMMM yyyy");
		// Produces the weekday name, the day, the full month name and the four-digit year for
		// @EventDate.
		SimpleDateFormat dateOfEventFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy");
		// A 12-hour clock with an AM/PM marker; the result is lower-cased later, turning "7:30 PM"
		// into "7:30 pm".
		SimpleDateFormat timeOfEventFormat = new SimpleDateFormat("h:mm a");
		// Both fee fields take Params.amountFormat, and their getText output is what @TotalFee and
		// @SupplierFee are replaced with.
		totalFee.setAmountFormat(Params.amountFormat);
		supplierFee.setAmountFormat(Params.amountFormat);
		// Get the variable information. If any of it is not known the field is
		// left empty.
		try {
			// Get the system date
			today = todayFormat.format(Params.getCurrentDate().getTime());
			// Get the details for the standard letter
			query = " select LetterText" + " from   tblStandardLetter" + " where  ID = " + standardLetterID;
			// The template is read first. The event and contact queries only fill local strings,
			// and all replacement happens after the try block.
			resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next()) {
				standardLetterText = resultSet.getString(1);
				if (standardLetterText != null) {
					standardLetterText = standardLetterText.trim();
				}
			}
			// Closed before the next query reuses Params.db_statement.
			resultSet.close();
			// Check for the event
			if (eventID > 0) {
				// Get the event details
				query = " select tblEvent.ReferenceNumber," + "\t tblEventManager.Name," + "\t tblEvent.EventDate,"
						+ "\t tblEvent.AccessTime," + "\t tblEvent.SetByTime," + "\t tblEvent.StartTime,"
						+ "\t tblEvent.FinishTime," + "\t tblEvent.NumberOfGuests," + "\t tblVenue.Name,"
						+ "        tblAddress.Line1," + "        tblAddress.Line2," + "        tblAddress.Line3,"
						+ "        tblAddress.Town," + "        tblAddress.County," + "        tblAddress.Postcode,"
						+ "        tblAddress.Country," + "\t tblContact.Salutation,"
						+ "\t tblContact.Forenames," + "\t tblContact.Surname," + "\t tblContact.PhoneNumber1,"
						+ "\t tblContact.MobilePhone," + "\t tblContact.JobTitle," + "\t tblOccasion.Name,"
						+ "\t tblDressCode.Name," + "\t tblVenue.Directions," + "\t tblEvent.Notes" + " from   "
						+ "(((((tblEvent" + " left join tblEventManager on"
						+ "     tblEventManager.ID = tblEvent.EventManagerID)" + " left join tblVenue on"
						+ "     tblVenue.ID = tblEvent.VenueID)" + " left join tblAddress on"
						+ "     tblAddress.ID = tblVenue.AddressID)" + " left join tblContact on"
						+ "     tblContact.ID =tblEvent.VenueContactID)" + " left join tblOccasion on"
						+ "     tblOccasion.ID = tblEvent.OccasionID)"
						+ " left join tblDressCode on     tblDressCode.ID = tblEvent.DressCodeID" + " where  tblEvent.ID = " + eventID;
				// Left joins keep the event row even when its manager, venue, address, contact,
				// occasion or dress code is missing; those columns then come back as null.
				resultSet = Params.db_statement.executeQuery(query);
				// Only the first row is used. When no event matches, every event field stays
				// empty.
				if (resultSet.next()) {
					referenceNumber = resultSet.getString(1);
					eventManager = resultSet.getString(2);
					// The date and timestamp values go into the Light fields, whose getText is
					// later checked to skip formatting when no value is present.
					eventDate.setDate(resultSet.getDate(3));
					eventAccessTime.setDateTime(resultSet.getTimestamp(4));
					eventSetByTime.setDateTime(resultSet.getTimestamp(5));
					eventStartTime.setDateTime(resultSet.getTimestamp(6));
					eventFinishTime.setDateTime(resultSet.getTimestamp(7));
					numberOfGuests = resultSet.getString(8);
					venueName = resultSet.getString(9);
					// Address lines are handled separately: line1 is only trimmed, and each later
					// non-null line gets a leading <br>. Null lines stay null for
					// Params.formatAddress.
					String line1 = resultSet.getString(10);
					String line2 = resultSet.getString(11);
					String line3 = resultSet.getString(12);
					String town = resultSet.getString(13);
					String county = resultSet.getString(14);
					String postcode = resultSet.getString(15);
					String country = resultSet.getString(16);
					String salutation = resultSet.getString(17);
					venueContactForename = resultSet.getString(18);
					String surname = resultSet.getString(19);
					venueContactTelephone = resultSet.getString(20);
					venueContactMobile = resultSet.getString(21);
					venueContactJobTitle = resultSet.getString(22);
					occasion = resultSet.getString(23);
					dressCode = resultSet.getString(24);
					venueDirections = resultSet.getString(25);
					eventNotes = resultSet.getString(26);
					// Trim the data
					if (referenceNumber != null) {
						// Each nullable text column is trimmed, or replaced by an empty string, so
						// that tokens never receive null.
						referenceNumber = referenceNumber.trim();
					} else {
						referenceNumber = "";
					}
					if (eventManager != null) {
						eventManager = eventManager.trim();
					} else {
						eventManager = "";
					}
					if (numberOfGuests != null) {
						numberOfGuests = numberOfGuests.trim();
					} else {
						numberOfGuests = "";
					}
					if (venueName != null) {
						venueName = venueName.trim();
					} else {
						venueName = "";
					}
					// No <br> before line1, since it starts the address.
					if (line1 != null) {
						line1 = line1.trim();
					}
					if (line2 != null) {
						// A prefixed line2 such as "<br>High Street" puts each part of the address
						// on its own line in the HTML letter.
						line2 = "<br>" + line2.trim();
					}
					if (line3 != null) {
						line3 = "<br>" + line3.trim();
					}
					if (town != null) {
						town = "<br>" + town.trim();
					}
					if (county != null) {
						county = "<br>" + county.trim();
					}
					if (postcode != null) {
						postcode = "<br>" + postcode.trim();
					}
					if (country != null) {
						country = "<br>" + country.trim();
					}
					if (salutation != null) {
						salutation = salutation.trim();
					} else {
						salutation = "";
					}
					if (venueContactForename != null) {
						venueContactForename = venueContactForename.trim();
					} else {
						venueContactForename = "";
					}
					if (surname != null) {
						surname = surname.trim();
					} else {
						surname = "";
					}
					if (venueContactTelephone != null) {
						venueContactTelephone = venueContactTelephone.trim();
					} else {
						venueContactTelephone = "";
					}
					if (venueContactMobile != null) {
						venueContactMobile = venueContactMobile.trim();
					} else {
						venueContactMobile = "";
					}
					if (venueContactJobTitle != null) {
						venueContactJobTitle = venueContactJobTitle.trim();
					} else {
						venueContactJobTitle = "";
					}
					if (occasion != null) {
						occasion = occasion.trim();
					} else {
						occasion = "";
					}
					if (dressCode != null) {
						dressCode = dressCode.trim();
					} else {
						dressCode = "";
					}
					if (venueDirections != null) {
						venueDirections = venueDirections.trim();
					} else {
						venueDirections = "";
					}
					if (eventNotes != null) {
						eventNotes = eventNotes.trim();
					} else {
						eventNotes = "";
					}
					// Format the venue and venue contact
					venueAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
					// The venue contact's display name is built by Params.formatName from the
					// salutation, forename and surname.
					venueContact = Params.formatName(salutation, venueContactForename, surname);
					// Salutation and surname joined by one space. An empty salutation leaves a
					// leading space, and both empty give a single space.
					venueContactSalutation = salutation + " " + surname;
					// Get the formatted date and times
					if (!eventDate.getText().equals("")) {
						// Formatting is skipped when the field's text is empty, so a NULL event
						// date leaves @EventDate blank.
						dateOfEvent = dateOfEventFormat.format(eventDate.getDate().getTime());
					}
					if (!eventAccessTime.getText().equals("")) {
						// The event's own times set here may be overwritten below by the chosen
						// supplier's times.
						eventAccessTimeOfEvent = timeOfEventFormat.format(eventAccessTime.getDateTime().getTime()).toLowerCase();
					}
					if (!eventSetByTime.getText().equals("")) {
						eventSetByTimeOfEvent = timeOfEventFormat.format(eventSetByTime.getDateTime().getTime()).toLowerCase();
					}
					if (!eventStartTime.getText().equals("")) {
						eventStartTimeOfEvent = timeOfEventFormat.format(eventStartTime.getDateTime().getTime()).toLowerCase();
					}
					if (!eventFinishTime.getText().equals("")) {
						eventFinishTimeOfEvent = timeOfEventFormat.format(eventFinishTime.getDateTime().getTime()).toLowerCase();
					}
				}
				// Closed before the client lookup reuses the same statement.
				resultSet.close();
				// Check to see if the client ID has been specified. If not get the ID for the event
				if (clientID == 0) {
					// Only when no client ID was passed in is the event's client looked up, and
					// the first tblEventClient row wins. The clientID parameter is reassigned so
					// that the client block below uses it.
					query = " select ClientID" + " from   tblEventClient" + " where  EventID = " + eventID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						clientID = resultSet.getLong(1);
					}
					resultSet.close();
				}
				// Get the function room details
				query = " select tblFunctionRoom.Name," + "\t tblRoomUsage.Name" + " from   "
						+ "(tblEventVenueFunctionRoom" + " left join tblFunctionRoom on"
						+ "\t tblEventVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID)"
						+ " left join tblRoomUsage on" + "\t tblEventVenueFunctionRoom.RoomUsageID = tblRoomUsage.ID"
						+ " where  tblEventVenueFunctionRoom.EventID = " + eventID;
				// Lists every function room booked for the event.
				resultSet = Params.db_statement.executeQuery(query);
				// Rooms are appended in the order the database returns them.
				while (resultSet.next()) {
					// Get the function room details
					String functionRoomName = resultSet.getString(1);
					// The room usage is read and trimmed but is not added to the rooms string.
					String roomUsage = resultSet.getString(2);
					// Trim the data
					if (functionRoomName != null) {
						functionRoomName = functionRoomName.trim();
					}
					if (roomUsage != null) {
						roomUsage = roomUsage.trim();
					}
					// Append the room to the rooms string
					if (!venueRooms.equals("")) {
						// A separator goes in only after the first room, giving "Room A, Room B".
						venueRooms = venueRooms + ", ";
					}
					// Only the room name is appended.
					venueRooms = venueRooms + functionRoomName;
				}
				resultSet.close();
				// Check to see if the supplier ID has been specified. If not get the suppliers for the event and 
				// append the confirmed quotes items
				if (supplierID > 0) {
					// With a supplier ID, only that supplier's quote with the status named
					// 'Confirmed' is read, together with its own access, set-by, start and finish
					// times.
					query = " select tblEventSupplier.ID," + "\t     tblEventSupplier.AccessTime,"
							+ "\t     tblEventSupplier.SetByTime," + "\t     tblEventSupplier.StartTime,"
							+ "\t     tblEventSupplier.FinishTime" + " from   tblEventSupplier,"
							+ "\t     tblSupplierQuoteStatus" + " where  tblSupplierQuoteStatus.ID = tblEventSupplier.SupplierQuoteStatusID and"
							+ "    tblEventSupplier.EventID = " + eventID 
							+ " and    tblEventSupplier.SupplierID = " + supplierID 
							+ " and    tblSupplierQuoteStatus.Name = 'Confirmed'";
					// Only the first confirmed quote is used when there are several.
					resultSet = Params.db_statement.executeQuery(query);
					// Without a confirmed quote, the event times, @ToProvide and @SupplierFee keep
					// the values set from the event or stay empty.
					if (resultSet.next()) {
						// Get the supplier event ID
						int eventSupplierID = resultSet.getInt(1);
						// Get the supplier times
						eventAccessTime.setDateTime(resultSet.getTimestamp(2));
						// The supplier's timestamps replace those in the Light fields loaded from
						// the event.
						eventSetByTime.setDateTime(resultSet.getTimestamp(3));
						eventStartTime.setDateTime(resultSet.getTimestamp(4));
						eventFinishTime.setDateTime(resultSet.getTimestamp(5));
						// Get the formatted date and times
						if (!eventAccessTime.getText().equals("")) {
							// Only times that the fields report as non-empty replace the strings
							// already formatted from the event.
							eventAccessTimeOfEvent = timeOfEventFormat.format(eventAccessTime.getDateTime().getTime()).toLowerCase();
						}
						if (!eventSetByTime.getText().equals("")) {
							eventSetByTimeOfEvent = timeOfEventFormat.format(eventSetByTime.getDateTime().getTime()).toLowerCase();
						}
						if (!eventStartTime.getText().equals("")) {
							eventStartTimeOfEvent = timeOfEventFormat.format(eventStartTime.getDateTime().getTime()).toLowerCase();
						}
						if (!eventFinishTime.getText().equals("")) {
							eventFinishTimeOfEvent = timeOfEventFormat.format(eventFinishTime.getDateTime().getTime()).toLowerCase();
						}
						// Get the included items for this quote
						String query2 = " select Description,"
								+ "\t TotalPriceIn" + " from\t tblEventSupplierItem" + " where  EventID = " + eventID 
								+ " and\t EventSupplierID = " + eventSupplierID 
								+ " and\t Include = 'T'";
						// The second statement is needed because the first one's result set is
						// still open; running another query on the same JDBC Statement closes its
						// current result set.
						resultSet2 = Params.db_statement2.executeQuery(query2);
						// Only items marked Include = 'T' for this event and quote are listed.
						while (resultSet2.next()) {
							// Get the event supplier item details
							String description = resultSet2.getString(1);
							// getFloat returns 0 for a NULL price, so such an item adds its
							// description but no fee.
							float fee = resultSet2.getFloat(2);
							// Append the details
							if (!toProvide.equals("")) {
								// Item descriptions are joined with <br> so that each appears on
								// its own line.
								toProvide = toProvide + "<br>";
							}
							toProvide = toProvide + description;
							// Adds TotalPriceIn into supplierFee; for example, items at 120.50 and
							// 79.50 give 200.00 before formatting. totalFee is left at its
							// starting value on this path.
							supplierFee.setAmount(supplierFee.getAmount() + fee);
						}
						resultSet2.close();
					}
					resultSet.close();
				} else {
					// Without a supplier ID, every confirmed supplier on the event is read, with
					// its contact joined in for the display name.
					query = " select tblEventSupplier.ID," + "\t     tblContact.Salutation," + "\t     tblContact.Forenames,"
							+ "\t     tblContact.Surname," + "\t     tblContact.CompanyOrganisationName" + " from   (tblEventSupplier" + " left join tblContact on"
							+ "     tblContact.ID = tblEventSupplier.SupplierID)"
							+ " left join tblSupplierQuoteStatus on"
							+ "     tblSupplierQuoteStatus.ID = tblEventSupplier.SupplierQuoteStatusID"
							+ " where  tblEventSupplier.EventID = " + eventID + " and    tblSupplierQuoteStatus.Name = 'Confirmed'";
					// The outer loop stays on Params.db_statement while the items for each
					// supplier are read through Params.db_statement2.
					resultSet = Params.db_statement.executeQuery(query);
					// Suppliers are listed in the order the query returns them.
					while (resultSet.next()) {
						// Get the supplier event ID
						int eventSupplierID = resultSet.getInt(1);
						// Get the supplier details
						String salutation = resultSet.getString(2);
						// Each name part becomes an empty string when NULL, so formatName never
						// receives null.
						String forenames = resultSet.getString(3);
						String surname = resultSet.getString(4);
						String companyName = resultSet.getString(5);
						// Trim the data
						if (salutation != null) {
							salutation = salutation.trim();
						} else {
							salutation = "";
						}
						if (forenames != null) {
							forenames = forenames.trim();
						} else {
							forenames = "";
						}
						if (surname != null) {
							surname = surname.trim();
						} else {
							surname = "";
						}
						if (companyName != null) {
							companyName = companyName.trim();
						} else {
							companyName = "";
						}
						// Get the supplier name
						String supplier = "";
						// A non-empty company name is preferred over the person's formatted name.
						if (companyName != null && !companyName.equals("")) {
							supplier = companyName;
						} else {
							// Falls back to the contact's salutation, forenames and surname when
							// there is no company name.
							supplier = Params.formatName(salutation, forenames, surname);
						}
						// Get the included items for this supplier
						String query2 = " select Description," + "\t TotalPriceOut" + " from\t tblEventSupplierItem" + " where  EventID = " 
								+ eventID + " and\t EventSupplierID = " + eventSupplierID + " and\t Include = 'T'";
						// This query reads TotalPriceOut, not the TotalPriceIn used for a single
						// supplier.
						resultSet2 = Params.db_statement2.executeQuery(query2);
						while (resultSet2.next()) {
							// Get the event supplier item details
							String description = resultSet2.getString(1);
							float fee = resultSet2.getFloat(2);
							// Append the details
							if (!toProvide.equals("")) {
								toProvide = toProvide + "<br>";
							}
							toProvide = toProvide + description;
							// Sums the included items from all confirmed suppliers into totalFee.
							// supplierFee is left at its starting value on this path.
							totalFee.setAmount(totalFee.getAmount() + fee);
						}
						resultSet2.close();
						// Append the supplier name
						if (!suppliers.equals("")) {
							// Supplier names are joined with <br>, one per line.
							suppliers = suppliers + "<br>";
						}
						// A supplier is listed even when it has no included items.
						suppliers = suppliers + supplier;
					}
					resultSet.close();
				}
			}
			// Check for the client
			if (clientID > 0) {
				// Get the client details
				query = " select tblContact.Salutation," + "\t tblContact.Forenames," + "\t tblContact.Surname,"
						+ "\t tblContact.CompanyOrganisationName," + "        tblAddress.Line1," + "        tblAddress.Line2,"
						+ "        tblAddress.Line3," + "        tblAddress.Town," + "        tblAddress.County,"
						+ "        tblAddress.Postcode," + "        tblAddress.Country," + "\t tblContact.PhoneNumber1,"
						+ "\t tblContact.MobilePhone" + " from   tblContact" + " left join tblAddress on"
						+ "     tblContact.AddressID = tblAddress.ID" + " where  tblContact.ID = " + clientID;
				// The client's contact row, with its address left-joined so that a contact without
				// an address still returns a row.
				resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next()) {
					String salutation = resultSet.getString(1);
					clientForename = resultSet.getString(2);
					String surname = resultSet.getString(3);
					clientCompanyName = resultSet.getString(4);
					String line1 = resultSet.getString(5);
					String line2 = resultSet.getString(6);
					String line3 = resultSet.getString(7);
					String town = resultSet.getString(8);
					String county = resultSet.getString(9);
					String postcode = resultSet.getString(10);
					String country = resultSet.getString(11);
					clientTelephone = resultSet.getString(12);
					clientMobile = resultSet.getString(13);
					// Trim the data
					if (salutation != null) {
						salutation = salutation.trim();
					} else {
						salutation = "";
					}
					if (clientForename != null) {
						clientForename = clientForename.trim();
					} else {
						clientForename = "";
					}
					if (surname != null) {
						surname = surname.trim();
					} else {
						surname = "";
					}
					if (clientCompanyName != null) {
						clientCompanyName = clientCompanyName.trim();
					} else {
						clientCompanyName = "";
					}
					if (line1 != null) {
						line1 = line1.trim();
					}
					if (line2 != null) {
						line2 = "<br>" + line2.trim();
					}
					if (line3 != null) {
						line3 = "<br>" + line3.trim();
					}
					if (town != null) {
						town = "<br>" + town.trim();
					}
					if (county != null) {
						county = "<br>" + county.trim();
					}
					if (postcode != null) {
						postcode = "<br>" + postcode.trim();
					}
					if (country != null) {
						country = "<br>" + country.trim();
					}
					if (clientTelephone != null) {
						clientTelephone = clientTelephone.trim();
					} else {
						clientTelephone = "";
					}
					if (clientMobile != null) {
						clientMobile = clientMobile.trim();
					} else {
						clientMobile = "";
					}
					// Format the client and client address
					clientName = Params.formatName(salutation, clientForename, surname);
					// Salutation and surname joined by one space, with the same edge cases as the
					// venue contact.
					clientSalutation = salutation + " " + surname;
					// The address lines arrive already prefixed with <br> where they are non-null.
					clientAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
				}
				resultSet.close();
			}
			// Check for the supplier
			if (supplierID > 0) {
				// Get the supplier details
				query = " select tblContact.Salutation," + "\t tblContact.Forenames," + "\t tblContact.Surname,"
						+ "\t tblContact.CompanyOrganisationName," + "        tblAddress.Line1," + "        tblAddress.Line2,"
						+ "        tblAddress.Line3," + "        tblAddress.Town," + "        tblAddress.County,"
						+ "        tblAddress.Postcode," + "        tblAddress.Country," + "\t tblContact.PhoneNumber1,"
						+ "\t tblContact.MobilePhone" + " from   tblContact" + " left join tblAddress on"
						+ "     tblContact.AddressID = tblAddress.ID" + " where  tblContact.ID = " + supplierID;
				// The supplier's contact row is looked up by the supplier ID as a contact ID,
				// whether or not an event was given.
				resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next()) {
					String salutation = resultSet.getString(1);
					supplierForename = resultSet.getString(2);
					String surname = resultSet.getString(3);
					supplierCompanyName = resultSet.getString(4);
					String line1 = resultSet.getString(5);
					String line2 = resultSet.getString(6);
					String line3 = resultSet.getString(7);
					String town = resultSet.getString(8);
					String county = resultSet.getString(9);
					String postcode = resultSet.getString(10);
					String country = resultSet.getString(11);
					supplierTelephone = resultSet.getString(12);
					supplierMobile = resultSet.getString(13);
					// Trim the data
					if (salutation != null) {
						salutation = salutation.trim();
					} else {
						salutation = "";
					}
					if (supplierForename != null) {
						supplierForename = supplierForename.trim();
					} else {
						supplierForename = "";
					}
					if (surname != null) {
						surname = surname.trim();
					} else {
						surname = "";
					}
					if (supplierCompanyName != null) {
						supplierCompanyName = supplierCompanyName.trim();
					} else {
						supplierCompanyName = "";
					}
					if (line1 != null) {
						line1 = line1.trim();
					}
					if (line2 != null) {
						line2 = "<br>" + line2.trim();
					}
					if (line3 != null) {
						line3 = "<br>" + line3.trim();
					}
					if (town != null) {
						town = "<br>" + town.trim();
					}
					if (county != null) {
						county = "<br>" + county.trim();
					}
					if (postcode != null) {
						postcode = "<br>" + postcode.trim();
					}
					if (country != null) {
						country = "<br>" + country.trim();
					}
					if (supplierTelephone != null) {
						supplierTelephone = supplierTelephone.trim();
					} else {
						supplierTelephone = "";
					}
					if (supplierMobile != null) {
						supplierMobile = supplierMobile.trim();
					} else {
						supplierMobile = "";
					}
					// Format the supplier and supplier address
					supplierName = Params.formatName(salutation, supplierForename, surname);
					// Salutation and surname joined by one space.
					supplierSalutation = salutation + " " + surname;
					// The supplier address is built the same way as the client address.
					supplierAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
				}
				resultSet.close();
			}
			// Check for the venue contact when there is no event
			if (eventID == 0 && venueContactID != 0) {
				// Get the venue contact details
				query = " select tblContact.Salutation," + "\t tblContact.Forenames," + "\t tblContact.Surname,"
						+ "\t tblVenue.Name," + "        tblAddress.Line1," + "        tblAddress.Line2," + "        tblAddress.Line3,"
						+ "        tblAddress.Town," + "        tblAddress.County," + "        tblAddress.Postcode,"
						+ "        tblAddress.Country," + "\t tblContact.PhoneNumber1," + "\t tblContact.MobilePhone,"
						+ "\t tblContact.JobTitle," + "\t tblVenue.Directions" + " from   ((tblVenueContact"
						+ " left join tblContact on"
						+ "\t tblContact.ID = tblVenueContact.ContactID)"
						+ " left join tblVenue on"
						+ "\t tblVenue.ID = tblVenueContact.VenueID)"
						+ " left join tblAddress on"
						+ "     tblVenue.AddressID = tblAddress.ID" 
						+ " where  tblContact.ID = " + venueContactID;
				// Used only without an event, since the event query already fills the venue
				// contact. The contact is matched on tblContact.ID, and the first row is used when
				// the contact belongs to several venues.
				resultSet = Params.db_statement.executeQuery(query);
				// The venue name, address and directions come from the venue linked to this
				// contact.
				if (resultSet.next()) {
					String salutation = resultSet.getString(1);
					venueContactForename = resultSet.getString(2);
					String surname = resultSet.getString(3);
					venueName = resultSet.getString(4);
					String line1 = resultSet.getString(5);
					String line2 = resultSet.getString(6);
					String line3 = resultSet.getString(7);
					String town = resultSet.getString(8);
					String county = resultSet.getString(9);
					String postcode = resultSet.getString(10);
					String country = resultSet.getString(11);
					venueContactTelephone = resultSet.getString(12);
					venueContactMobile = resultSet.getString(13);
					venueContactJobTitle = resultSet.getString(14);
					venueDirections = resultSet.getString(15);
					// Trim the data
					if (salutation != null) {
						salutation = salutation.trim();
					} else {
						salutation = "";
					}
					if (venueContactForename != null) {
						venueContactForename = venueContactForename.trim();
					} else {
						venueContactForename = "";
					}
					if (surname != null) {
						surname = surname.trim();
					} else {
						surname = "";
					}
					if (venueName != null) {
						venueName = venueName.trim();
					} else {
						venueName = "";
					}
					if (line1 != null) {
						line1 = line1.trim();
					}
					if (line2 != null) {
						line2 = "<br>" + line2.trim();
					}
					if (line3 != null) {
						line3 = "<br>" + line3.trim();
					}
					if (town != null) {
						town = "<br>" + town.trim();
					}
					if (county != null) {
						county = "<br>" + county.trim();
					}
					if (postcode != null) {
						postcode = "<br>" + postcode.trim();
					}
					if (country != null) {
						country = "<br>" + country.trim();
					}
					if (venueContactTelephone != null) {
						venueContactTelephone = venueContactTelephone.trim();
					} else {
						venueContactTelephone = "";
					}
					if (venueContactMobile != null) {
						venueContactMobile = venueContactMobile.trim();
					} else {
						venueContactMobile = "";
					}
					if (venueContactJobTitle != null) {
						venueContactJobTitle = venueContactJobTitle.trim();
					} else {
						venueContactJobTitle = "";
					}
					if (venueDirections != null) {
						venueDirections = venueDirections.trim();
					} else {
						venueDirections = "";
					}
					// Format the venue and venue contact
					venueAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
					// The same name formatting as the event path, so @VenueContact reads the same
					// whichever path filled it.
					venueContact = Params.formatName(salutation, venueContactForename, surname);
					venueContactSalutation = salutation + " " + surname;
				}
				resultSet.close();
			}
			// Check for the venue
			if (eventID == 0 && venueID != 0) {
				// Get the venue details
				query = " select tblVenue.Name," + "        tblAddress.Line1," + "        tblAddress.Line2,"
						+ "        tblAddress.Line3," + "        tblAddress.Town," + "        tblAddress.County,"
						+ "        tblAddress.Postcode," + "        tblAddress.Country," + "\t tblVenue.Directions"
						+ " from   tblVenue" + " left join tblAddress on" + "     tblVenue.AddressID = tblAddress.ID" 
						+ " where  tblVenue.ID = " + venueID;
				// Runs after the venue contact block, so a given venue ID overwrites the name,
				// address and directions taken from the contact's venue.
				resultSet = Params.db_statement.executeQuery(query);
				// Only the venue fields are filled here; the contact tokens keep the values from
				// the block above.
				if (resultSet.next()) {
					venueName = resultSet.getString(1);
					String line1 = resultSet.getString(2);
					String line2 = resultSet.getString(3);
					String line3 = resultSet.getString(4);
					String town = resultSet.getString(5);
					String county = resultSet.getString(6);
					String postcode = resultSet.getString(7);
					String country = resultSet.getString(8);
					venueDirections = resultSet.getString(9);
					// Trim the data
					if (venueName != null) {
						venueName = venueName.trim();
					} else {
						venueName = "";
					}
					if (line1 != null) {
						line1 = line1.trim();
					}
					if (line2 != null) {
						line2 = "<br>" + line2.trim();
					}
					if (line3 != null) {
						line3 = "<br>" + line3.trim();
					}
					if (town != null) {
						town = "<br>" + town.trim();
					}
					if (county != null) {
						county = "<br>" + county.trim();
					}
					if (postcode != null) {
						postcode = "<br>" + postcode.trim();
					}
					if (country != null) {
						country = "<br>" + country.trim();
					}
					if (venueDirections != null) {
						venueDirections = venueDirections.trim();
					} else {
						venueDirections = "";
					}
					// Format the venue address
					venueAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
				}
				// Closed before the replacements start; the replacement calls use no database
				// access.
				resultSet.close();
			}
		} catch (SQLException ex) {
			// Wraps any SQL failure from the lookups in the same message format as the rest of
			// this class, and no replacement is done.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		// Replace the variables within the text with the data
		standardLetterText = StringManager.replaceString(standardLetterText, "@ReferenceNumber", referenceNumber);
		// Each call works on the output of the previous one, so a value inserted early, such as
		// event notes that contain a later token, is itself scanned by the later replacements.
		standardLetterText = StringManager.replaceString(standardLetterText, "@Today", today);
		standardLetterText = StringManager.replaceString(standardLetterText, "@EventManager", eventManager);
		standardLetterText = StringManager.replaceString(standardLetterText, "@EventDate", dateOfEvent);
		standardLetterText = StringManager.replaceString(standardLetterText, "@AccessTime", eventAccessTimeOfEvent);
		standardLetterText = StringManager.replaceString(standardLetterText, "@SetByTime", eventSetByTimeOfEvent);
		standardLetterText = StringManager.replaceString(standardLetterText, "@StartTime", eventStartTimeOfEvent);
		standardLetterText = StringManager.replaceString(standardLetterText, "@FinishTime", eventFinishTimeOfEvent);
		// None of these tokens begins with another token in exact case, so no token is matched
		// inside a longer one.
		standardLetterText = StringManager.replaceString(standardLetterText, "@NumGuests", "" + numberOfGuests);
		standardLetterText = StringManager.replaceString(standardLetterText, "@EventNotes", eventNotes);
		standardLetterText = StringManager.replaceString(standardLetterText, "@Occasion", occasion);
		standardLetterText = StringManager.replaceString(standardLetterText, "@DressCode", dressCode);
		standardLetterText = StringManager.replaceString(standardLetterText, "@ToProvide", toProvide);
		standardLetterText = StringManager.replaceString(standardLetterText, "@Suppliers", suppliers);
		// The formatted text of the amount field is used, not the raw float.
		standardLetterText = StringManager.replaceString(standardLetterText, "@TotalFee", totalFee.getText());
		standardLetterText = StringManager.replaceString(standardLetterText, "@ClientName", clientName);
		standardLetterText = StringManager.replaceString(standardLetterText, "@ClientCompanyName", clientCompanyName);
		standardLetterText = StringManager.replaceString(standardLetterText, "@ClientSalutation", clientSalutation);
		standardLetterText = StringManager.replaceString(standardLetterText, "@ClientForename", clientForename);
		standardLetterText = StringManager.replaceString(standardLetterText, "@ClientAddress", clientAddress);
		standardLetterText = StringManager.replaceString(standardLetterText, "@ClientTelephone", clientTelephone);
		standardLetterText = StringManager.replaceString(standardLetterText, "@ClientMobile", clientMobile);
		standardLetterText = StringManager.replaceString(standardLetterText, "@VenueName", venueName);
		standardLetterText = StringManager.replaceString(standardLetterText, "@VenueAddress", venueAddress);
		standardLetterText = StringManager.replaceString(standardLetterText, "@VenueContact", venueContact);
		standardLetterText = StringManager.replaceString(standardLetterText, "@ContactSalutation", venueContactSalutation);
		standardLetterText = StringManager.replaceString(standardLetterText, "@ContactForename", venueContactForename);
		standardLetterText = StringManager.replaceString(standardLetterText, "@ContactTelephone", venueContactTelephone);
		standardLetterText = StringManager.replaceString(standardLetterText, "@ContactMobile", venueContactMobile);
		standardLetterText = StringManager.replaceString(standardLetterText, "@ContactJobTitle", venueContactJobTitle);
		standardLetterText = StringManager.replaceString(standardLetterText, "@VenueRooms", venueRooms);
		standardLetterText = StringManager.replaceString(standardLetterText, "@VenueDirections", venueDirections);
		standardLetterText = StringManager.replaceString(standardLetterText, "@SupplierName", supplierName);
		standardLetterText = StringManager.replaceString(standardLetterText, "@SupplierCompanyName", supplierCompanyName);
		standardLetterText = StringManager.replaceString(standardLetterText, "@SupplierSalutation", supplierSalutation);
		standardLetterText = StringManager.replaceString(standardLetterText, "@SupplierForename", supplierForename);
		standardLetterText = StringManager.replaceString(standardLetterText, "@SupplierAddress", supplierAddress);
		standardLetterText = StringManager.replaceString(standardLetterText, "@SupplierTelephone", supplierTelephone);
		standardLetterText = StringManager.replaceString(standardLetterText, "@SupplierMobile", supplierMobile);
		// The last replacement; the fully substituted text is returned.
		standardLetterText = StringManager.replaceString(standardLetterText, "@SupplierFee", supplierFee.getText());
		// Return
		return standardLetterText;
	}
}
