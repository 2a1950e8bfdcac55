/*
 * Shows a Contact editing panel in a non-modal dialog for adding or viewing one client, contact or
 * supplier, and reports the outcome to a parent object by calling its public methods through
 * reflection. add() or find() sets the mode and ids, builds a new dialog, initialises the panel
 * and shows it; Ok or a confirmed close then saves through the panel and calls the parent's
 * contactAdded or contactSaved as the mode decides. contactEmailSent and contactLetterCreated
 * write an email or letter record plus a contact history row through the shared
 * Params.db_statement, commit, and roll back on any failure. All database work shares the global
 * Params.db connection, so commit and rollback cover every statement issued since the last one.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.FileManager;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ContactDetails
{
	/**
	 * okayAction uses these to pick the parent callback: ADD calls contactAdded, VIEW calls
	 * contactSaved.
	 */
	private static final byte mode_ADD					= 0;
	private static final byte mode_VIEW					= 1;
	
	/**
	 * createDialog maps 1, 2 and 3 to the client, contact and supplier titles, and any other value
	 * gives an empty title; the email and letter methods also use it to choose a fallback name.
	 */
	private byte contactType;

	/**
	 * Receives callbacks through getMethod, so it must declare public methods with exactly the
	 * wrapper parameter types built below; a parameter declared as int or long would not match.
	 */
	private Object parent;

	/**
	 * Owner of the dialog, owner of the error messages, and the frame the dialog is centred over.
	 */
	private JFrame parentFrame;

	private EscapeDialog dialog;

	private JButton okay = new JButton("Ok");

	private JButton cancel = new JButton("Cancel");

	/**
	 * The one panel built in the constructor and placed into every dialog that createDialog builds
	 * later.
	 */
	private Contact contactDetails;

	/**
	 * Zero in add mode until save() stores the id returned by the panel; this value is what the
	 * callbacks receive.
	 */
	private long contactID = 0;
	
	/**
	 * Passed only to contactSaved, so the parent can locate the row it is displaying; add() resets
	 * it to 0.
	 */
	private int rowID = 0;

	private byte mode;

	/**
	 * Uses the global Params.frame as owner; the constructor below takes an explicit frame
	 * instead.
	 */
	public ContactDetails(byte contactType, Object parent)
	{
		this.contactType = contactType;
		this.parent = parent;
		
		this.parentFrame = Params.frame;

		contactDetails = new Contact(this.contactType, this);
		contactDetails.enableGetContact(false);
	}

	public ContactDetails(byte contactType, Object parent, JFrame parentFrame)
	{
		this.contactType = contactType;
		this.parent = parent;
		
		this.parentFrame = parentFrame;

		contactDetails = new Contact(this.contactType, this);
		contactDetails.enableGetContact(false);
	}

	/**
	 * The dialog is non-modal, so setVisible returns at once and saving happens later from Ok or
	 * from closing the window.
	 */
	public void add()
	{
		rowID = 0;
		contactID = 0;
		mode = mode_ADD;

		createDialog();
		init();

		contactDetails.clear();

		dialog.setVisible(true);
	}

	/**
	 * If the panel's find throws, the exception reaches the caller after the dialog is built but
	 * before it is shown.
	 */
	public void find(int rowID, long contactID) throws Exception
	{
		this.rowID = rowID;
		this.contactID = contactID;
		mode = mode_VIEW;

		createDialog();
		init();

		contactDetails.find(this.contactID);

		dialog.setVisible(true);
	}

	private void createDialog()
	{
		String title = "";

		// With any contactType other than 1, 2 or 3 the title stays the empty string.
		if (contactType == 1)
		{
			title = "Client Details";
		}
		else if (contactType == 2)
		{
			title = "Contact Details";
		}
		else if (contactType == 3)
		{
			title = "Supplier Details";
		}

		// The false argument makes the dialog non-modal, which leaves the parent frame usable
		// while it is open.
		dialog = new EscapeDialog(parentFrame, title, false);
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				contactDetails.requestFocus();
			}

			// Offers to save unsaved edits when the user closes the window from its title bar.
			public void windowClosing(WindowEvent e)
			{
				if (modified())
				{
					int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

					if (option == JOptionPane.YES_OPTION)
					{
						okayAction();
					}
				}
			}

			// Cancel only disposes, so an edited form that reaches this point still gets the save
			// prompt; after that dialogClosed notifies the parent whether or not anything was
			// saved.
			public void windowClosed(WindowEvent e)
			{
				if (modified())
				{
					int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

					if (option == JOptionPane.YES_OPTION)
					{
						okayAction();
					}
				}

				dialogClosed();
			}
		});

		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				okayAction();
			}
		});

		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				dialog.dispose();
			}
		});

		JPanel buttonPanel = new JPanel();
		// Two rows with a computed column count and a 5 pixel vertical gap, so Ok sits above
		// Cancel.
		buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5, 5));
		// NORTH keeps the buttons at their preferred height at the top instead of stretching them
		// over the panel's height.
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		dialog.getContentPane().add(contactDetails, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		//Size the dialog and centre it over the parent frame.
		dialog.pack();

		// getLocation returns a new Point, so translating it below does not move the frame.
		Point point = parentFrame.getLocation();

		int frameHeight = parentFrame.getHeight();
		int frameWidth = parentFrame.getWidth();

		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();

		// For example, an 800x600 frame and a 400x300 dialog give offsets of 200 and 150, measured
		// from the frame's top-left corner.
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);

		point.translate(translateX, translateY);

		dialog.setLocation(point);
	}

	private void init()
	{
		contactDetails.init();
	}

	/**
	 * Only the panel's own flag decides whether the user is asked to save.
	 */
	private boolean modified()
	{
		boolean modifiedFlag = false;

		if (contactDetails.modified())
		{
			modifiedFlag = true;
		}

		return modifiedFlag;
	}

	/**
	 * If save or the callback throws, the message is shown and dispose is skipped, so the dialog
	 * stays open with the user's edits.
	 */
	private void okayAction()
	{
		//Save the details and let the parent know of the saved or added contact.

		try
		{
			save();

			// The mode is read after save, so it still reflects whether add() or find() opened the
			// dialog.
			if (mode == mode_VIEW)
			{
				contactSaved();
			}

			if (mode == mode_ADD)
			{
				contactAdded();
			}
			
			dialog.dispose();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Every failure from the panel's save rolls back the shared connection and is then rethrown to
	 * okayAction.
	 */
	private void save() throws Exception
	{
		try
		{
			// In add mode this replaces the 0 set by add() with the id the panel returns.
			contactID = contactDetails.save();
		}
		//When an exception is caught the transaction is rolled back.
		catch (SQLException ex)
		{
			try
			{
				Params.db.rollback();
			}
			catch (SQLException re)
			{
				// A failed rollback is ignored so that the original error is the one reported.
				;
			}

			// The Exception thrown here is not caught by the catch clause below, because sibling
			// catch clauses guard only the try block.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
		}

		catch (Exception ex)
		{
			try
			{
				Params.db.rollback();
			}
			catch (SQLException re)
			{
				;
			}

			throw ex;
		}
	}

	/**
	 * Passes ten values in a fixed order that must match the parent's parameter list; the parent's
	 * own exceptions are unwrapped from InvocationTargetException and rethrown unchanged.
	 */
	public void contactSaved() throws Exception
	{
		try
		{
			//Invoke the parent's contactSaved method by reflection.
			//The reflected method takes wrapper classes (Integer, Long etc.) rather than primitives.
			Class[] parameterTypes =
			{
					Integer.class, Long.class, Byte.class, String.class, String.class, String.class, Address.class, String.class, String.class, String.class
			};

			Object[] arguments =
			{
					new Integer(rowID), new Long(contactID), new Byte(contactDetails.getContactType()), contactDetails.getName(), contactDetails.getCompanyOrganisationName(), contactDetails.getJobTitle(), contactDetails.getAddress(), contactDetails.getEmailAddress1(),
					contactDetails.getPhoneNumber1(), contactDetails.getMobilePhone()
			};

			Method contactSavedMethod = parent.getClass().getMethod("contactSaved", parameterTypes);

			contactSavedMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw new Exception("No contactSaved method found");
		}
		catch (IllegalAccessException e)
		{
			throw new Exception("The contactSaved method could not be accessed");
		}
		catch (InvocationTargetException e)
		{
			throw (Exception) e.getCause();
		}
	}

	/**
	 * Same as contactSaved but with nine values and no row id, because an added contact has no
	 * existing row.
	 */
	public void contactAdded() throws Exception
	{
		try
		{
			//Invoke the parent's contactAdded method by reflection.
			//The reflected method takes wrapper classes (Long, Byte etc.) rather than primitives.
			Class[] parameterTypes =
			{
					Long.class, Byte.class, String.class, String.class, String.class, Address.class, String.class, String.class, String.class
			};

			Object[] arguments =
			{
					new Long(contactID), new Byte(contactDetails.getContactType()), contactDetails.getName(), contactDetails.getCompanyOrganisationName(), contactDetails.getJobTitle(), contactDetails.getAddress(), contactDetails.getEmailAddress1(), contactDetails.getPhoneNumber1(),
					contactDetails.getMobilePhone()
			};

			Method contactAddedMethod = parent.getClass().getMethod("contactAdded", parameterTypes);

			contactAddedMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw new Exception("No contactAdded method found");
		}
		catch (IllegalAccessException e)
		{
			throw new Exception("The contactAdded method could not be accessed");
		}
		catch (InvocationTargetException e)
		{
			throw (Exception) e.getCause();
		}
	}

	/**
	 * Builds literal SQL text; the contact name fallback reads this object's contactType field,
	 * not the contactType argument.
	 */
	public void contactEmailSent(Long contactID, Byte contactType, String emailToList, String emailCCList, String emailBCCList, String emailFromList, String emailSubject, String emailMessage, Vector<File> emailAttachments, Integer importanceType,
			String standardLetterName, Integer contractType) throws Exception
	{
		String saveStatement = null;

		//format strings for the db.
		if (emailFromList != null)
		{
			emailFromList = "'" + StringManager.SQLStringFormat(emailFromList) + "'";
		}

		if (emailToList != null)
		{
			emailToList = "'" + StringManager.SQLStringFormat(emailToList) + "'";
		}

		if (emailCCList != null)
		{
			emailCCList = "'" + StringManager.SQLStringFormat(emailCCList) + "'";
		}

		if (emailBCCList != null)
		{
			emailBCCList = "'" + StringManager.SQLStringFormat(emailBCCList) + "'";
		}

		if (emailSubject != null)
		{
			emailSubject = "'" + StringManager.SQLStringFormat(emailSubject) + "'";
		}

		if (emailMessage != null)
		{
			emailMessage = "'" + StringManager.SQLStringFormat(emailMessage) + "'";
		}

		// Unboxing a null importanceType throws NullPointerException here, before any statement
		// runs and outside the rollback handling.
		int emailImportance = importanceType;

		// Becomes 'T' only when there is at least one attachment; a null or empty vector keeps
		// 'F'.
		String attachments = "'F'";

		if (emailAttachments != null)
		{
			if (!emailAttachments.isEmpty())
			{
				attachments = "'T'";
			}
		}

		//The sent date is the current time.
		LightDateTimeField emailSentDate = new LightDateTimeField();
		emailSentDate.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		emailSentDate.setDateTime(Params.getCurrentTime());

		try
		{
			//Save the email.
			long emailID = IDGenerator.getID("tblEmail", "ID");

			// The sent date is inserted as the literal that getDBDateTime produces, without extra
			// quoting here.
			saveStatement = " insert into tblEmail" + "\t(ID," + "\t FromList," + "\t ToList," + "\t CCList," + "\t BCCList," + "\t Subject," + "\t SentReceivedDate," + "\t MessageContentType," + "\t Attachments,"
					+ "\t Importance," + "\t MessageText) values (" + emailID + "," + emailFromList + "," + emailToList + "," + emailCCList + "," + emailBCCList + "," + emailSubject + "," + emailSentDate.getDBDateTime() + "," + "'text/html',"
					+ attachments + "," + emailImportance + "," + emailMessage + ")";

			Params.db_statement.executeUpdate(saveStatement);

			//Save attachments in the database.
			if (emailAttachments != null && !emailAttachments.isEmpty())
			{
				//Create the directory to save the attachments into.
				File directory = new File(Params.attachmentDirectory, emailID + "");
				// Each email gets its own folder named after its id under
				// Params.attachmentDirectory, so files with the same name in different emails do
				// not collide.
				FileManager.createDirectory(directory);

				for (int i = 0; i < emailAttachments.size(); i++)
				{
					//Where the attachment is to be saved to.
					File emailAttachment = emailAttachments.elementAt(i);
					File attachmentFile = new File(directory, emailAttachment.getName());
					
					//Copy the attachment so that a reference to the original attachment is not stored.
					//The copy runs in a background thread as the file may be large.
					CopyFileThread copyFileThread = new CopyFileThread(emailAttachment, attachmentFile);
					// The copy runs in the background, so the row below is inserted and committed
					// whether or not the copy succeeds; CopyFileThread reports a copy failure in
					// its own dialog and nothing is rolled back.
					copyFileThread.start();

					// Attachment ids start at 1 within each email: the first file is 1, the second
					// is 2.
					int attachmentID = i + 1;

					// The stored filename is the destination copy's path, not the source path.
					saveStatement = " insert into tblEmailAttachment" + "\t(EmailID," + "\t AttachmentID," + "\t Filename) values (" + emailID + "," + attachmentID + "," + "'" + StringManager.SQLStringFormat(StringManager.slashStringFormat(attachmentFile.getPath()))
							+ "')";

					//Save the email attachment.
					Params.db_statement.executeUpdate(saveStatement);
				}
			}

			// Worked example: existing history ids 1 to 4 give 5; a contact with no history gets
			// max(ID) as NULL, which getInt reads as 0, giving 1.
			int ID = getContactHistoryID(contactID.longValue());

			//Other contact details.
			String contactName = "";

			//Get the name of the contact.
			String query = " select Salutation," + "\t     Forenames," + "\t     Surname " + "from   tblContact " + "where  ID = " + contactID.longValue();

			//Execute the query.
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			//If there is a result then format the contact's name.
			if (resultSet.next())
			{
				// Any of the three columns may be null; the null checks below trim only the values
				// that are present.
				String salutation = resultSet.getString(1);
				String forenames = resultSet.getString(2);
				String surname = resultSet.getString(3);

				//Trim the contact details as they may have whitespace padding them.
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

				//Format the salutation/forenames/surname into a full name.
				contactName = Params.formatName(salutation, forenames, surname);
			}

			//close the result set as it is not need.
			resultSet.close();

			// The fallback applies when no tblContact row matches or when formatName returns an
			// empty string.
			if (this.contactType == 1 && contactName.equals(""))
			{
				contactName = "the client";
			}

			if (this.contactType == 2 && contactName.equals(""))
			{
				contactName = "the contact";
			}

			if (this.contactType == 3 && contactName.equals(""))
			{
				contactName = "the supplier";
			}

			//Now write a message to the contact history screen detailing what email has been sent to the client.
			String notes = "";

			// A standard letter named Welcome produces the note "Welcome email sent to " followed
			// by the name, escaped and quoted for SQL.
			if (standardLetterName != null && !standardLetterName.equals(""))
			{
				notes = "'" + StringManager.SQLStringFormat(standardLetterName + " email sent to " + contactName) + "'";
			}
			else
			{
				notes = "'" + StringManager.SQLStringFormat("Email sent to " + contactName) + "'";
			}

			// This method writes 1 as ContactHistoryType and links the email by EmailID, where
			// contactLetterCreated writes 2 and links a LetterID.
			saveStatement = " insert into tblContactHistory" + "\t(ContactID," + "\t ID," + "\t EventID," + "\t ContactDateTime," + "\t ContactHistoryType," + "\t MadeOrReceived," + "\t UserID," + "\t ContactNotes," + "\t EmailID) values ("
			+ contactID.longValue() + "," + ID + "," + 0 + "," + emailSentDate.getDBDateTime() + "," + 1 + "," + 1 + "," + "'" + Params.userID + "'," + notes + "," + emailID + ")";

			Params.db_statement.executeUpdate(saveStatement);

			//Commit the changes and refresh the contact history.
			Params.db.commit();

			// Refreshing only after the commit lets the panel reload the saved history row.
			contactDetails.refreshContactHistory();
		}
		//When an exception is caught the transaction is rolled back.
		catch (SQLException ex)
		{
			try
			{
				Params.db.rollback();
			}
			catch (SQLException re)
			{
				;
			}

			// Rewraps the SQL error with its state and vendor code so the caller can show one
			// message.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
			try
			{
				Params.db.rollback();
			}
			catch (SQLException re)
			{
				;
			}

			throw ex;
		}
	}

	/**
	 * Follows the same steps as contactEmailSent: insert the record, compute the next history id,
	 * look up the name, insert the history row, then commit.
	 */
	public void contactLetterCreated(Long contactID, Byte contactType, String standardLetterName, String letterText, Integer contractType, File wordFile) throws Exception
	{
		String saveStatement = null;

		//Now format the letter text so that it can be saved within the database.
		if (letterText != null)
		{
			// A null letterText stays null and is inserted as SQL NULL.
			letterText = "'" + StringManager.SQLStringFormat(letterText) + "'";
		}

		LightDateTimeField contactDateTime = new LightDateTimeField();
		contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		contactDateTime.setDateTime(Params.getCurrentTime());

		//Now format the pathname.
		String filename = null;

		if (wordFile != null)
		{
			// Unlike the attachment paths, this path is not passed through slashStringFormat
			// before escaping.
			filename = "'" + StringManager.SQLStringFormat(wordFile.getPath()) + "'";
		}

		try
		{
			//Save the letter text on the database.
			long letterID = IDGenerator.getID("tblLetter", "ID");

			// The letter row is inserted before the history row, and both are committed together
			// below.
			saveStatement = " insert into tblLetter" + "\t(ID," + "\t LetterText) values (" + letterID + "," + letterText + ")";

			Params.db_statement.executeUpdate(saveStatement);

			int ID = getContactHistoryID(contactID.longValue());

			//Other contact details.
			String contactName = "";

			//Get the name of the contact.
			String query = " select Salutation," + "\t     Forenames," + "\t     Surname " + "from   tblContact " + "where  ID = " + contactID.longValue();

			//Execute the query.
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			//If there is a result then format the contact's name.
			if (resultSet.next())
			{
				String salutation = resultSet.getString(1);
				String forenames = resultSet.getString(2);
				String surname = resultSet.getString(3);

				//Trim the contact details as they may have whitespace padding them.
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

				//Format the salutation/forenames/surname into a full name.
				contactName = Params.formatName(salutation, forenames, surname);
			}

			//close the result set as it is not need.
			resultSet.close();

			// Same fallback rules as in contactEmailSent, again chosen by the contactType field.
			if (this.contactType == 1 && contactName.equals(""))
			{
				contactName = "the client";
			}

			if (this.contactType == 2 && contactName.equals(""))
			{
				contactName = "the contact";
			}

			if (this.contactType == 3 && contactName.equals(""))
			{
				contactName = "the supplier";
			}

			//Now write a message to the contact history screen detailing what letter has been sent to the client.
			String notes = "";

			if (standardLetterName != null && !standardLetterName.equals(""))
			{
				notes = "'" + StringManager.SQLStringFormat(standardLetterName + " letter sent to " + contactName) + "'";
			}
			else
			{
				notes = "'" + StringManager.SQLStringFormat("Letter sent to " + contactName) + "'";
			}

			// Filename is SQL NULL when no Word file was given.
			saveStatement = " insert into tblContactHistory" + "\t(ContactID," + "\t ID," + "\t EventID," + "\t ContactDateTime," + "\t ContactHistoryType," + "\t MadeOrReceived," + "\t UserID," + "\t ContactNotes," + "\t LetterID,"
					+ "\t Filename) values (" + contactID.longValue() + "," + ID + "," + 0 + "," + contactDateTime.getDBDateTime() + "," + 2 + "," + 1 + "," + "'" + Params.userID + "'," + notes + ","
					+ letterID + "," + filename + ")";

			Params.db_statement.executeUpdate(saveStatement);

			//Commit the changes and refresh the contact history.
			Params.db.commit();

			contactDetails.refreshContactHistory();
		}
		//When an exception is caught the transaction is rolled back.
		catch (SQLException ex)
		{
			try
			{
				Params.db.rollback();
			}
			catch (SQLException re)
			{
				;
			}

			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
			try
			{
				Params.db.rollback();
			}
			catch (SQLException re)
			{
				;
			}

			throw ex;
		}
	}

	/**
	 * Returns one more than the highest history id stored for this contact; it neither commits nor
	 * locks, and it runs inside the caller's transaction.
	 */
	private int getContactHistoryID(long contactID) throws Exception
	{
		int contactHistoryID = 0;

		String query = " select max(ID) from" + "\t tblContactHistory " + "where" + "\t ContactID = " + contactID;

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			if (resultSet.next())
			{
				// SQL max over no rows yields NULL, which getInt reads as 0.
				contactHistoryID = resultSet.getInt(1);
			}

			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
		}

		contactHistoryID++;

		return contactHistoryID;
	}

	/**
	 * Any reflection failure is only printed, so closing the dialog never raises an error to the
	 * window listener.
	 */
	private void dialogClosed()
	{
		try
		{
			//Invoke the parent's dialogClosed method by reflection.
			Class[] parameterTypes =
			{};
			Object[] arguments =
			{};

			Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);

			dialogClosedMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the directory to the parent's public setRelatedFilesDirectory(File), unwrapping any
	 * exception the parent throws.
	 */
	public void setRelatedFilesDirectory(File relatedFilesDirectory) throws Exception
	{
		try
		{
			Class[] parameterTypes =
			{
				File.class
			};

			Object[] arguments =
			{
				relatedFilesDirectory
			};

			Method setRelatedFilesDirectoryMethod = parent.getClass().getMethod("setRelatedFilesDirectory", parameterTypes);

			setRelatedFilesDirectoryMethod.invoke(parent, arguments);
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
			throw (Exception) e.getCause();
		}
	}
}
