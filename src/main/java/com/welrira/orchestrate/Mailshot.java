/*
 * Shows a dialog that sends either Outlook emails or printed letters to a chosen set of clients,
 * venues or suppliers, using either free text or a stored standard letter. The constructor loads
 * the standard letter list and, in email mode, the Outlook accounts, then builds and shows a
 * non-modal dialog. Pressing Ok checks the input, saves the editor text and opens a modal progress
 * dialog; opening that dialog starts a MailshotThread. The thread walks the selected contacts,
 * looks up each email address, resolves the text, then sends or prints it and writes history rows.
 * It ends through threadCompleted or threadException, which restore the editor, and the parent
 * object is called back reflectively through its public no-argument dialogClosed and refreshRows
 * methods.
 */
package com.welrira.orchestrate;

import com.moyosoft.connector.com.ComUtil;
import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.com.Variant;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.FileManager;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

/**
 * Keeps the widgets, the lookup vectors and the progress controls in fields so the Swing callbacks
 * and the inner MailshotThread can share them directly; the thread reads the subject, importance,
 * account and editor, and writes the editor and the progress widgets.
 */
class Mailshot
{
	/**
	 * The mode decides the dialog title, which input rows are built, the editor height, whether
	 * each contact is emailed or printed, and the completion message.
	 */
	public static final byte mode_EMAIL						= 0;
	public static final byte mode_LETTER					= 1;
	
	/**
	 * The type decides the dialog title and which table and ID supply each email address. In the
	 * shown code only clients and suppliers get email, letter and contact-history rows, written
	 * with contact types 1 and 3; venues are sent to but not recorded.
	 */
	public static final byte type_CLIENTS					= 0;
	public static final byte type_VENUES					= 1;
	public static final byte type_SUPPLIERS					= 2;
	
	/**
	 * Used only through reflection, so its class must have public no-argument dialogClosed and
	 * refreshRows methods; if either is missing, the lookup fails and only a stack trace is
	 * printed.
	 */
	private Object					parent;
	private byte					mode;
	private byte					type;
	/**
	 * Handed to MailshotContacts.find in the constructor to fill the contact panel; the rows
	 * actually mailed come later from contacts.getContacts().
	 */
	private Vector<Vector<Object>> 	contactDetails;
	
	private EscapeDialog     		dialog;
	private MailshotContacts 		contacts;
	/**
	 * Entry 0 is always a blank item meaning no standard letter, so the editor text is sent as
	 * typed.
	 */
	private JComboBox<String>     	standardLetter						= new JComboBox<String>();
	private TextField        		emailSubject						= new TextField(30);
	/**
	 * The selected index, not the text, is passed to SendEmail as the importance and stored in
	 * tblEmail.Importance.
	 */
	private JComboBox<String>		importanceType						= new JComboBox<String>(Params.emailImportanceTypes);
	/**
	 * This label and the account combo are hidden together when the Outlook accounts collection
	 * cannot be read.
	 */
	private JLabel 					outlookAccountLabel					= new JLabel("    Outlook account: ");
	private JComboBox<String> 		outlookAccount						= new JComboBox<String>();
	private EmailMessageAttachments messageAttachments					= new EmailMessageAttachments();
	private JButton					addAttachment						= new JButton(Images.addIcon);
	private JButton					deleteAttachment					= new JButton(Images.deleteIcon);
	private HTMLEditor				mailshotText;
	private JButton				    okay;
	private JButton					cancel;
	
	/**
	 * Parallel to the standardLetter combo: index n in the combo, in standardLetterIDs and in
	 * standardLetterNames refers to the same letter, with index 0 holding ID 0 and an empty name.
	 * All three must be cleared and appended together or lookups return the wrong letter.
	 */
	private Vector<Integer>  		standardLetterIDs					= new Vector<Integer>();
	private Vector<String>    		standardLetterNames					= new Vector<String>();

	/**
	 * Parallel to the outlookAccount combo, with index 0 holding a null Dispatch and an empty
	 * name, so choosing the blank entry passes a null account to SendEmail.
	 */
	private Vector<Dispatch>		outlookAccounts						= new Vector<Dispatch>();
	private Vector<String>			outlookAccountNames					= new Vector<String>();

	/**
	 * Holds the editor contents from just before sending, because the thread overwrites the editor
	 * with each contact's text; both completion paths put this text back.
	 */
	private String           		origText							= "";
	
	/**
	 * Created in okayAction but only started when the progress dialog opens, so the progress
	 * widgets exist before the thread touches them.
	 */
	private MailshotThread   		mailshotThread;
	private EscapeDialog     		progressDialog;
	private JProgressBar     		progressBar;
	private JLabel           		progressLabel;

	/**
	 * The contact panel is filled first because createDialog places it in the layout. A failure
	 * while loading letters or accounts is shown in a message box but does not stop the dialog
	 * from being built. The Outlook instance is created lazily and cached in
	 * Params.outlookApplication, so later mailshots reuse it. Since the dialog is non-modal, the
	 * constructor returns while the dialog is still showing.
	 */
	Mailshot(Object parent, byte mode, byte type, Vector<Vector<Object>> contactDetails)
	{	      
		this.parent         = parent;
		this.mode           = mode;
		this.type          	= type;
		this.contactDetails	= contactDetails;
		
		contacts = new MailshotContacts(this.mode, this.type);
		contacts.find(this.contactDetails);

		try
		{
			getStandardLetters();
			
			// Accounts are only read in email mode; in letter mode the account vectors stay empty
			// and the combo is never added to a panel.
			if (this.mode == mode_EMAIL)
			{
				if (Params.outlookApplication == null)
				{
					Params.outlookApplication = new Outlook();
				}
				
				// Get the available accounts
				getOutlookAccounts(Params.outlookApplication.getApplicationDispatch());				
			}
		}
		catch (ComponentObjectModelException ex)
		{
			// COM failures add the HResult to the message so the Outlook error code is visible.
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " HResult: " + ex.getHResult(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// Runs even after a load error, so the dialog opens with whatever entries were loaded
		// before the failure.
		createDialog();
	}	
	
	/**
	 * Picks a title from the mode and type pair (it stays empty for any other values), builds a
	 * non-modal dialog with the contact list on the left and the mailshot panel in the centre,
	 * then centres and shows it.
	 */
	private void createDialog()
	{
		String dialogTitle = "";
		
		if (mode == mode_EMAIL)
		{
			if (type == type_CLIENTS)
			{
				dialogTitle = "Send An Email To The Clients";
			}
			
			if (type == type_VENUES)
			{
				dialogTitle = "Send An Email To The Venues";
			}
			
			if (type == type_SUPPLIERS)
			{
				dialogTitle = "Send An Email To The Suppliers";
			}
		}
		
		if (mode == mode_LETTER)
		{
			if (type == type_CLIENTS)
			{
				dialogTitle = "Send A Letter To The Clients";
			}
			
			if (type == type_VENUES)
			{
				dialogTitle = "Send A Letter To The Venues";
			}
			
			if (type == type_SUPPLIERS)
			{
				dialogTitle = "Send A Letter To The Suppliers";
			}
		}
		
		dialog = new EscapeDialog(Params.frame, dialogTitle, false);
		
		// windowClosed fires once the dialog is disposed, for example by Cancel, and forwards to
		// the parent's dialogClosed through reflection.
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{				
				standardLetter.requestFocus();
			}

			public void windowClosed(WindowEvent e)
			{
				dialogClosed();            
			}
		});
		
		JPanel dialogPanel = new JPanel();
		dialogPanel.setLayout(new BorderLayout(10, 5));
		dialogPanel.add(contacts, BorderLayout.WEST);
		dialogPanel.add(setupMailshotPanel(), BorderLayout.CENTER);		
		dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		dialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);

		dialog.pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();

		// getSize returns a copy, so only the size used for centring is clamped and the dialog
		// keeps its packed size. For example, a 900-pixel-high dialog on a 768-pixel screen is
		// placed as if it were 384 high: y = (768 - 384) / 2 = 192.
		if (dialogSize.height > screenSize.height)
		{
			dialogSize.height = screenSize.height / 2;
		}

		if (dialogSize.width > screenSize.width)
		{
			dialogSize.width = screenSize.width;
		}

		// Set the location of this dialog in the centre of the screen
		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

		dialog.setVisible(true);

		return;
	}
	
	/**
	 * Builds a label column and a field column with the same row count (three rows for email, one
	 * for letters) so each label lines up with its field. The attachment row goes underneath and
	 * the Ok/Cancel buttons to the right, and the HTML editor fills the rest.
	 */
	private JPanel setupMailshotPanel()
	{
		mailshotText = new HTMLEditor(Params.frame);
		
		if (mode == mode_EMAIL)
		{
			mailshotText.setPreferredSize(new Dimension(800, 400));
		}
		
		if (mode == mode_LETTER)
		{
			mailshotText.setPreferredSize(new Dimension(800, 500));
		}
		
		outlookAccount.setEditable(false);
		outlookAccount.setBackground(Color.white);
		outlookAccount.setFont(outlookAccount.getFont().deriveFont(Font.PLAIN));
		outlookAccount.setPreferredSize(new Dimension((int) outlookAccount.getPreferredSize().getWidth(), 20));
		
		standardLetter.setEditable(false);
		standardLetter.setBackground(Color.white);
		standardLetter.setFont(standardLetter.getFont().deriveFont(Font.PLAIN));
		standardLetter.setPreferredSize(new Dimension(400, 20));
		
		// Choosing a standard letter replaces the editor text with that letter's template text
		// through the single-argument getStandardLetterText, which discards anything typed. The
		// listener is added after the constructor has already filled the combo, so loading the
		// list does not trigger these loads.
		standardLetter.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					int standardLetterID = getStandardLetterID((String)standardLetter.getSelectedItem());					
					mailshotText.setText(StandardLetterDetails.getStandardLetterText(standardLetterID));
					mailshotText.setCaretPosition(0);					
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		// Email importance
		importanceType.setEditable(false);
		// The fixed 80-pixel width keeps the importance combo from stretching the shared row that
		// also holds the account selector.
		importanceType.setPreferredSize(new Dimension(80, 20));
		importanceType.setMaximumSize(new Dimension(80, 20));

		JPanel labelPanel = new JPanel();
		
		if (mode == mode_EMAIL)
		{
			labelPanel.setLayout(new GridLayout(3, 0, 0, 7));
			labelPanel.add(new JLabel("Standard letter: "));
			labelPanel.add(new JLabel("Email subject: "));
			labelPanel.add(new JLabel("Email importance: "));
		}
		
		if (mode == mode_LETTER)
		{
			labelPanel.setLayout(new GridLayout(1, 0, 0, 7));
			labelPanel.add(new JLabel("Standard letter: "));
		}
			
	    JPanel fieldPanel = new JPanel();
	    
	    if (mode == mode_EMAIL)
	    {
	    	fieldPanel.setLayout(new GridLayout(3, 0, 0, 3));
	    	
	    	JPanel standardLetterPanel = new JPanel();
	    	standardLetterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	    	standardLetterPanel.add(standardLetter);
	    	fieldPanel.add(standardLetterPanel);
	    	
	    	JPanel emailSubjectPanel = new JPanel();
	    	emailSubjectPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	    	emailSubjectPanel.add(emailSubject);
	    	fieldPanel.add(emailSubjectPanel);
	    	
	        JPanel emailImportancePanel = new JPanel();
	        emailImportancePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	        emailImportancePanel.add(importanceType);
	        // The account label and combo share the importance row, so hiding them after a failed
	        // account read leaves only the importance combo in that row.
	        emailImportancePanel.add(outlookAccountLabel);
	        emailImportancePanel.add(outlookAccount);
	        fieldPanel.add(emailImportancePanel);
	    }	
	    
	    if (mode == mode_LETTER)
	    {
	    	fieldPanel.setLayout(new GridLayout(1, 0, 0, 3));
	    	
	    	JPanel standardLetterPanel = new JPanel();
	    	standardLetterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	    	standardLetterPanel.add(standardLetter);
	    	fieldPanel.add(standardLetterPanel);
	    }	
	    
		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailPanel.add(labelPanel);
		detailPanel.add(fieldPanel);
		
		JPanel topDetailPanel = new JPanel();
		topDetailPanel.setLayout(new BorderLayout(0, 10));
		topDetailPanel.add(detailPanel, BorderLayout.WEST);
		
		// The attachment row only exists in email mode; in letter mode messageAttachments is never
		// shown or read.
		if (mode == mode_EMAIL)
		{			
			topDetailPanel.add(setupEmailAttachmentPanel(), BorderLayout.SOUTH);
		}
		
		topDetailPanel.add(setupControlPanel(), BorderLayout.EAST);

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout(0, 0));
		topPanel.add(topDetailPanel, BorderLayout.CENTER);		
		
		JPanel mailshotPanel = new JPanel();
		mailshotPanel.setLayout(new BorderLayout());
		mailshotPanel.add(topPanel, BorderLayout.NORTH);
		mailshotPanel.add(mailshotText, BorderLayout.CENTER);

		return mailshotPanel;
	}

	/**
	 * Builds the add and delete attachment buttons beside the attachment list. Adding opens a
	 * multi-select file chooser that starts in the working directory, and the files chosen are
	 * appended to messageAttachments.
	 */
	private JPanel setupEmailAttachmentPanel()
	{
		addAttachment.setPreferredSize(new Dimension(22, 22));
		addAttachment.setToolTipText("Add attachment(s)");
		addAttachment.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Create the File Chooser
				JFileChooser fc = new JFileChooser();
				fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose Attachment File(s)");
				fc.setApproveButtonMnemonic('O');
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fc.setMultiSelectionEnabled(true);
				fc.setCurrentDirectory(new File(System.getProperty("user.dir")));

				// Show the open File dialog
				if (fc.showDialog(dialog, "Ok") == JFileChooser.APPROVE_OPTION)
				{
					messageAttachments.addAttachments(fc.getSelectedFiles());
				}
			}
		});
		
		deleteAttachment.setPreferredSize(new Dimension(22, 22));
		deleteAttachment.setToolTipText("Delete attachment(s)");
		deleteAttachment.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// Errors from removing attachments are shown in a message box rather than
					// passed up to Swing.
					messageAttachments.delete();					
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		JPanel attachmentControlPanel = new JPanel();
		attachmentControlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0));		
		attachmentControlPanel.add(addAttachment);
		attachmentControlPanel.add(deleteAttachment);
		
		JPanel attachmentPanel = new JPanel();
		attachmentPanel.setLayout(new BorderLayout());
		attachmentPanel.add(attachmentControlPanel, BorderLayout.WEST);
		attachmentPanel.add(messageAttachments, BorderLayout.CENTER);
		
		return attachmentPanel;
	}
	
	/**
	 * Builds the Ok and Cancel buttons. Because okayAction opens a modal progress dialog, the call
	 * blocks until that dialog closes, so the wait cursor stays on for the whole run and is reset
	 * on both the normal and the error path.
	 */
	private JPanel setupControlPanel()
	{
		okay = new JButton("Ok");
		okay.setPreferredSize(new Dimension(80, 25));
		okay.setMaximumSize(new Dimension(80, 25));
		okay.setMnemonic(KeyEvent.VK_O);
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{					
					okay.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					
					okayAction();
					
					okay.setCursor(Cursor.getDefaultCursor());
					dialog.setCursor(Cursor.getDefaultCursor());
				}
				catch (Exception ex)
				{
					okay.setCursor(Cursor.getDefaultCursor());
					dialog.setCursor(Cursor.getDefaultCursor());
					JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		cancel = new JButton("Cancel");
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.setMaximumSize(new Dimension(80, 25));
		cancel.setMnemonic(KeyEvent.VK_C);
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Disposing fires windowClosed, which in turn calls the parent's dialogClosed.
				dialog.dispose();
			}
		});
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);
		buttonPanel.setBorder(new EmptyBorder(5, 5, 0, 5));
		
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout());
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		
		return controlPanel;
	}
	
	/**
	 * Maps an ID to its name through the parallel vectors; an ID not in the list gives index -1,
	 * and elementAt(-1) throws ArrayIndexOutOfBoundsException.
	 */
	private String getStandardLetterName(Integer standardLetterID)
	{
		String standardLetterName = null;
		int    i                  = standardLetterIDs.indexOf(standardLetterID);

		standardLetterName = standardLetterNames.elementAt(i);

		return standardLetterName;
	}

	/**
	 * Maps a combo name to its ID using the first matching index, so the blank entry maps to 0,
	 * and if two letters share a name, both resolve to the first one's ID.
	 */
	private int getStandardLetterID(String standardLetterName)
	{		
		Integer standardLetterID = null;
		int     i                = standardLetterNames.indexOf(standardLetterName);

		if (i >= 0)
		{
			standardLetterID = standardLetterIDs.elementAt(i);
		}

		return standardLetterID;
	}

	/**
	 * Rebuilds the combo and both parallel vectors from scratch. The blank sentinel with ID 0 goes
	 * in first, then each tblStandardLetter row in Name order, so combo index n matches vector
	 * index n. SQL errors are rethrown as a plain Exception carrying the SQL state and the vendor
	 * error code.
	 */
	private void getStandardLetters() throws Exception
	{
		standardLetter.removeAllItems();
		standardLetterIDs.removeAllElements();
		standardLetterNames.removeAllElements();
		
		standardLetter.addItem("");
		standardLetterIDs.addElement(new Integer(0));
		standardLetterNames.addElement("");

		String query = " select ID,"									+
					   "        Name"                                    +
					   " from "                                         +				   
					   "        tblStandardLetter"                       +
					   " order by"										+
					   "        Name";
	
		try
		{ 
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next())
			{
				int     standardLetterID   = resultSet.getInt(1);
				String standardLetterName = resultSet.getString(2);

				// Names are trimmed so the combo text matches the stored name that
				// getStandardLetterID later searches for.
				if (standardLetterName != null)
				{
					standardLetterName = standardLetterName.trim();	
				}
				
				standardLetter.addItem(standardLetterName);				
				standardLetterIDs.addElement(new Integer(standardLetterID));
				standardLetterNames.addElement(standardLetterName);
			}	
			
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}
	
	/**
	 * Maps an account's display name to its COM Dispatch; the blank entry and any unknown name
	 * both give null.
	 */
	private Dispatch getOutlookAccount(String outlookAccountName)
	{		
		Dispatch outlookAccount = null;
		int      i              = outlookAccountNames.indexOf(outlookAccountName);

		if (i >= 0)
		{
			outlookAccount = outlookAccounts.elementAt(i);
		}

		return outlookAccount;
	}
	
	
	/**
	 * Walks Session.Accounts on the Outlook application through COM. The collection is indexed
	 * from 1, so the loop runs from 1 to Count: a Count of 2 calls Item(1) and Item(2). If Session
	 * or Accounts is null, the method returns with only the blank entry. Any exception hides the
	 * account label and combo, but entries added before the failure stay in the vectors.
	 */
	private void getOutlookAccounts(Dispatch application)
	{	
		outlookAccount.removeAllItems();
		outlookAccounts.removeAllElements();
		outlookAccountNames.removeAllElements();
		
		outlookAccount.addItem("");
		outlookAccounts.addElement(null);
		outlookAccountNames.addElement("");
		
		try
		{			
			Dispatch namespaceDispatch = application.invokeGetter("Session").getDispatch();
			
			if (namespaceDispatch == null)
			{
				return;
			}

			Dispatch accountsDispatch = namespaceDispatch.invokeGetter("Accounts").getDispatch();
			
			if (accountsDispatch == null)
			{
				return;
			}
			else
			{
				int accountCount = accountsDispatch.invokeGetter("Count").getInt();
				
				for (int i = 1; i <= accountCount; i++)
				{
					// The index is wrapped in a Variant built for this collection, because COM
					// methods take their arguments as Variants.
					Dispatch accountDispatch = accountsDispatch.invokeMethod("Item", new Variant[] { ComUtil.createVariant(accountsDispatch, i) }).getDispatch();
					
					if (accountDispatch != null)
					{
						String displayName = accountDispatch.invokeGetter("DisplayName").getString();						
						accountDispatch.invokeGetter("SmtpAddress").getString();
						accountDispatch.invokeGetter("UserName").getString();
						
						// The combo and both vectors are appended together to keep their indexes
						// parallel.
						outlookAccount.addItem(displayName);
						outlookAccounts.addElement(accountDispatch);
						outlookAccountNames.addElement(displayName);
					}
				}
			}
		}
		catch (Exception ex) 
		{
			//
			// The accounts collection can't be read, so hide the account selection.
			//
			outlookAccountLabel.setVisible(false);
			outlookAccount.setVisible(false);
		}
	}
	
	/**
	 * Calls the parent's public no-argument dialogClosed. Null parameter types and null arguments
	 * are read by getMethod and invoke as an empty argument list. A missing method or one that
	 * throws only prints a stack trace, so closing never fails.
	 */
	private void dialogClosed()
	{
		try
		{
			Class[]  parameterTypes = null;
			Object[] arguments      = null;

			Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);

			dialogClosedMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException  e){e.printStackTrace();}
		catch (IllegalAccessException e){e.printStackTrace();}
		catch (InvocationTargetException e){e.printStackTrace();}
	}
	
	/**
	 * Calls the parent's public no-argument refreshRows in the same way, after a completed run, so
	 * the parent can reload its rows; failures are printed, not rethrown.
	 */
	private void refreshRows()
	{
		try
		{
			Class[]  parameterTypes = null;
			Object[] arguments      = null;

			Method refreshRowsMethod = parent.getClass().getMethod("refreshRows", parameterTypes);

			refreshRowsMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException  e){e.printStackTrace();}
		catch (IllegalAccessException e){e.printStackTrace();}
		catch (InvocationTargetException e){e.printStackTrace();}
	}
	
	/**
	 * Runs on the event thread when Ok is pressed. With no selected contacts it returns silently.
	 * A blank combo entry leaves ID 0 and an empty name, which makes the thread send the editor
	 * text unchanged. In email mode it offers a chance to add a missing subject and reads the
	 * sender from Outlook's current user. It then locks the editor, disables Ok and shows the
	 * modal progress dialog, which starts the thread.
	 */
	private void okayAction() throws Exception
	{			
		// Check we have contacts to mailshot to
		Vector<Vector<Object>> selectedContactDetails = contacts.getContacts();
		
		if (selectedContactDetails.isEmpty()) return;
			
		// Get the standard letter id and name
		int    standardLetterID   = 0;
		String standardLetterName = "";
			
		// Index 0 is the blank sentinel, so only a real selection gives a letter ID and name.
		if (standardLetter.getSelectedIndex() > 0)
		{
			standardLetterID   = getStandardLetterID((String)standardLetter.getSelectedItem());
			standardLetterName = (String)standardLetter.getSelectedItem();
		}
		
		String         emailFrom        = "";
		Vector<File> emailAttachments = null;
		
		if (mode == mode_EMAIL)
		{
			// Check if an email subject has been entered
			if (emailSubject.getText().equals(""))
			{
				int option = JOptionPane.showConfirmDialog(dialog, 
															"No subject has been entered, do you want to enter one before sending the email",
															"Warning",
														    JOptionPane.YES_NO_OPTION, 
														    JOptionPane.QUESTION_MESSAGE);
				
				// Yes returns to the subject field without sending; No continues and sends with an
				// empty subject.
				if (option == JOptionPane.YES_OPTION)
				{
					emailSubject.requestFocus();					
					return;
				}
			}
			
			try
			{
				if (Params.outlookApplication == null)
				{
					Params.outlookApplication = new Outlook();
				}
				
				// The current Outlook user's name is recorded as the From value in tblEmail; it is
				// not passed to SendEmail.
				emailFrom = Params.outlookApplication.getCurrentUser().getName();
			}
			catch (ComponentObjectModelException ex)
			{
				throw new Exception(ex.getMessage() + " HResult: " + ex.getHResult());
			}
			catch (Exception ex)
			{
				throw ex;
			}
			
			emailAttachments = messageAttachments.getAttachments();
		}
		
		// Saved before the thread starts overwriting the editor, so the user's text can be put
		// back afterwards.
		origText = mailshotText.getText();

		// Locking the editor and disabling Ok stops a second run or edits while the thread is
		// using the editor.
		mailshotText.setEditable(false);
		okay.setEnabled(false);
			
		mailshotThread = new MailshotThread(selectedContactDetails, standardLetterID, standardLetterName, emailFrom, emailAttachments);
		
		createProgressDialog();
	}
	
	/**
	 * Builds a modal progress dialog. Closing the window or pressing its Cancel button only sets
	 * the thread's stop flag; the dialog is disposed by threadCompleted or threadException once
	 * the thread finishes. Because setVisible(true) on a modal dialog blocks, okayAction does not
	 * return until then.
	 */
	private void createProgressDialog()
	{
		progressDialog = new EscapeDialog(Params.frame, "Orchestrate - Send Mailshot", true);
		progressDialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				// Starting the thread here, rather than in okayAction, ensures the progress bar
				// and label already exist when the thread first updates them.
				mailshotThread.start();
			}
			public void windowClosing(WindowEvent e)
			{
				if (mailshotThread != null)
				{
					mailshotThread.cancel();
				}
			}

			// Disposal by threadCompleted or threadException also lands here, but by then the send
			// loop has ended, so setting the flag changes nothing.
			public void windowClosed(WindowEvent e)
			{
				if (mailshotThread != null)
				{
					mailshotThread.cancel();
				}
			}
		});

		
		JButton cancel = new JButton("Cancel");
		cancel.setPreferredSize(new Dimension(75, 25));
		cancel.setToolTipText("Cancel the mailshot");
		cancel.setMnemonic(KeyEvent.VK_C);
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				mailshotThread.cancel();
			}
		});

		// The bar shows a percentage from 0 to 100, set by the thread after each contact.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(422, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);
		
		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);
		progressPanel.add(new JLabel("  "));
		progressPanel.add(cancel);
		
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);
		
		JPanel mailshotPanel = new JPanel();
		mailshotPanel.setLayout(new BorderLayout());
		mailshotPanel.add(progressPanel, BorderLayout.NORTH);
		mailshotPanel.add(labelPanel, BorderLayout.SOUTH);
		mailshotPanel.setBorder(new EmptyBorder(0, 0, 5, 0));

		progressDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		progressDialog.getContentPane().add(mailshotPanel);

		progressDialog.pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = progressDialog.getSize();

		if (dialogSize.height > screenSize.height)
		{
			dialogSize.height = screenSize.height / 2;
		}

		if (dialogSize.width > screenSize.width)
		{
			dialogSize.width = screenSize.width;
		}

		// Set the location of this dialog in the centre of the screen
		progressDialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		progressDialog.setVisible(true);
	}
		
	/**
	 * Called on the worker thread when sending fails. It closes the progress dialog, restores the
	 * saved editor text, unlocks the editor and re-enables Ok. The error box is queued onto the
	 * event thread. Contacts processed before the failure keep their sent mail and committed
	 * history rows.
	 */
	public void threadException(String exceptionMessage)
	{		
		progressDialog.dispose();
		
		mailshotText.setText(origText);
		mailshotText.setCaretPosition(0);
		mailshotText.setEditable(true);
		
		okay.setEnabled(true);
		
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, "Error", JOptionPane.ERROR_MESSAGE);
			}
		});
	}	
	
	/**
	 * Called on the worker thread after the loop ends, including when it ended early because of a
	 * cancel, so a cancelled run also reports that the emails were sent or the letters printed. It
	 * restores the editor as threadException does, then asks the parent to refresh its rows.
	 */
	public void threadCompleted()
	{
		progressDialog.dispose();
		
		mailshotText.setText(origText);
		mailshotText.setCaretPosition(0);
		mailshotText.setEditable(true);
		
		okay.setEnabled(true);
		
		if (mode == mode_EMAIL)
		{
			JOptionPane.showMessageDialog(dialog, "The emails have been sent", "Emails Sent", JOptionPane.INFORMATION_MESSAGE);
		}
		
		if (mode == mode_LETTER)
		{
			JOptionPane.showMessageDialog(dialog, "The letters have been sent to the printer", "Letters Sent", JOptionPane.INFORMATION_MESSAGE);
		}
	
		refreshRows();
	}
	
	/**
	 * Sends the mailshot off the event thread, one contact at a time, using the outer dialog's
	 * widgets for the subject, importance, account, editor and progress display.
	 */
	class MailshotThread extends Thread
	{
		private Vector<Vector<Object>> 	selectedContactDetails;
		private int				        standardLetterID;
		private String                  standardLetterName;
		private String					emailFrom;
		private Vector<File>  	emailAttachments;
		/**
		 * Cleared by cancel() from the event thread and checked only after each contact has been
		 * fully handled.
		 */
		private boolean          		keepRunning            = true;
		/**
		 * Passed as nanoseconds to sleep(0, sleepTime), giving a very short pause between
		 * contacts.
		 */
		private int              		sleepTime              = 1;
				
		/**
		 * numberOfRecords is fixed from the selection size when the thread is built; recordCount
		 * counts the contacts handled so far and drives the percentage.
		 */
		private long             		numberOfRecords        = 0;
		private long             		recordCount            = 0;
			
		MailshotThread(Vector<Vector<Object>> selectedContactDetails, int standardLetterID, String standardLetterName, String emailFrom, Vector<File> emailAttachments)
		{
			this.selectedContactDetails = selectedContactDetails;
			this.standardLetterID   	= standardLetterID;
			this.standardLetterName 	= standardLetterName;
			this.emailFrom          	= emailFrom;
			this.emailAttachments		= emailAttachments;
			
			numberOfRecords             = this.selectedContactDetails.size();
		}

		/**
		 * Any exception from the loop, including database and COM errors, is reported through
		 * threadException instead of threadCompleted.
		 */
		public void run()
		{
			try
			{
				sendMailshot();
				
				threadCompleted();
			}
			catch (Exception ex)
			{
				threadException(ex.getMessage());
			}			
		}

		/**
		 * Does not interrupt the thread; the contact in progress is still sent, recorded and
		 * counted before the loop stops.
		 */
		public void cancel()
		{
			//
			// Set the flag to cancel the thread
			//
			keepRunning  = false;
		}

		/**
		 * Each selected row holds Long IDs in a fixed order: event, client, supplier, venue
		 * contact, venue. For every row it looks up the email address, builds the text, sends or
		 * prints it, writes history where the type allows, then updates the progress display. SQL
		 * errors are rethrown as a plain Exception carrying the state and the vendor code.
		 */
		private void sendMailshot() throws Exception
		{
			try
			{
				for (int i = 0; i < selectedContactDetails.size(); i++)
				{
					Vector<Object> selectedContactDetail = selectedContactDetails.elementAt(i);
					long 	     eventID              = ((Long)selectedContactDetail.elementAt(0)).longValue();
					long 	     clientID             = ((Long)selectedContactDetail.elementAt(1)).longValue();
					long 	     supplierID           = ((Long)selectedContactDetail.elementAt(2)).longValue();
					long 	     venueContactID       = ((Long)selectedContactDetail.elementAt(3)).longValue();
					long 	     venueID              = ((Long)selectedContactDetail.elementAt(4)).longValue();
					
					//
					// Get the email address from the type
					//
					String emailAddress = "";
					
					// Clients and suppliers are both read from tblContact, keyed by clientID and
					// supplierID respectively; venues are read from tblVenue by venueID.
					if (type == type_CLIENTS)
					{
						String query = " select EmailAddress1"      +
				                		" from"                     +
				                		"        tblContact"        +
				                		" where"                    +
				                		"        ID = " + clientID;

						ResultSet resultSet = Params.db_statement.executeQuery(query);
				  
						if (resultSet.next())
						{
							emailAddress = resultSet.getString(1);
							
							if (emailAddress != null)
							{
								emailAddress = emailAddress.trim();
							}			
						}
						
						resultSet.close();
					}					
					
					if (type == type_VENUES)
					{
						String query = " select EmailAddress1"      +
				                		" from"                     +
				                		"        tblVenue"          +
				                		" where"                    +
				                		"        ID = " + venueID;

						ResultSet resultSet = Params.db_statement.executeQuery(query);
				  
						if (resultSet.next())
						{
							emailAddress = resultSet.getString(1);
							
							if (emailAddress != null)
							{
								emailAddress = emailAddress.trim();
							}			
						}
						
						resultSet.close();
					}					
					
					if (type == type_SUPPLIERS)
					{
						String query = " select EmailAddress1"         +
				                		" from"                        +
				                		"        tblContact"           +
				                		" where"                       +
				                		"        ID = " + supplierID;

						ResultSet resultSet = Params.db_statement.executeQuery(query);
				  
						if (resultSet.next())
						{
							emailAddress = resultSet.getString(1);
							
							if (emailAddress != null)
							{
								emailAddress = emailAddress.trim();
							}			
						}
						
						resultSet.close();
					}
					
					String mailshotTxt = "";
					
	                // With no standard letter, every contact gets the same editor text. Otherwise
	                // the letter is merged for this contact from its event, client, supplier,
	                // venue contact and venue IDs.
	                if (standardLetterID == 0)
	                {
	                	mailshotTxt = mailshotText.getText();
	                }
	                else
	                {
	                	mailshotTxt = StandardLetterDetails.getStandardLetterText(standardLetterID, eventID, clientID, supplierID, venueContactID, venueID);
	                }
	                
					if (mode == mode_EMAIL)
					{
						// The editor shows the text for the contact being emailed; origText puts
						// the user's text back afterwards.
						mailshotText.setText(mailshotTxt);
						mailshotText.setCaretPosition(0);
						
						// The attachment overload of sendOutlookMsg is used only when there is at
						// least one file; the account is looked up by the combo's current name,
						// and the blank entry gives null.
						if (emailAttachments != null && ! emailAttachments.isEmpty())
						{
							// Send the email						
							SendEmail.sendOutlookMsg(emailAddress, "", "", emailSubject.getText(), mailshotTxt, emailAttachments, importanceType.getSelectedIndex(), getOutlookAccount((String)outlookAccount.getSelectedItem()));
						}
						else
						{
							// Send the email						
							SendEmail.sendOutlookMsg(emailAddress, "", "", emailSubject.getText(), mailshotTxt, importanceType.getSelectedIndex(), getOutlookAccount((String)outlookAccount.getSelectedItem()));
						}
						
						// History is written only for clients (contact type 1) and suppliers
						// (contact type 3), each keyed by its own ID with this contact's event ID.
						if (type == type_CLIENTS)
						{
							contactEmailSent(1, clientID, eventID, emailAddress, "", "", emailFrom, emailSubject.getText(), mailshotTxt, emailAttachments, importanceType.getSelectedIndex(), standardLetterName);
						}
						
						if (type == type_SUPPLIERS)
						{
							contactEmailSent(3, supplierID, eventID, emailAddress, "", "", emailFrom, emailSubject.getText(), mailshotTxt, emailAttachments, importanceType.getSelectedIndex(), standardLetterName);
						}
					}
					
					if (mode == mode_LETTER)
					{
						// The merged text is loaded into the editor so that print() outputs this
						// contact's letter.
						mailshotText.setText(mailshotTxt);
						mailshotText.setCaretPosition(0);
						mailshotText.print();
						
						if (type == type_CLIENTS)
						{
							contactLetterCreated(1, clientID, eventID, standardLetterName, mailshotTxt);
						}
						
						if (type == type_SUPPLIERS)
						{
							contactLetterCreated(3, supplierID, eventID, standardLetterName, mailshotTxt);										
						}
					}
	                
					recordCount++;
	            
					// The percentage is rounded to a whole number. With 3 contacts, 1/3 gives
					// 33.33, shown as 33; 2/3 gives 66.67, shown as 67; and 3/3 gives 100.
					Double progressPct = new Double(Math.round(((double)recordCount / (double)numberOfRecords) * 100));
	            
					// Update the progress bar
					int progress = progressPct.intValue();
					progressBar.setValue(progress);
					progressBar.setString(progress + "%");
	            
					if (mode == mode_EMAIL)
					{
						progressLabel.setText("  " + recordCount + " emails sent out of " + numberOfRecords);
					}
					else
					{
						progressLabel.setText("  " + recordCount + " letters printed out of " + numberOfRecords);
					}

					// The stop flag is checked after the progress update, so a cancelled contact
					// still shows as counted.
					if (!keepRunning) break;

					sleep(0, sleepTime); // Sleep
				}
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{			
				throw ex;
			}
		}
		
		/**
		 * Records one sent email for one contact. It writes a tblEmail row, one tblEmailAttachment
		 * row per file (copying the file into a folder named after the email ID), and a
		 * tblContactHistory row that points at the email. The statements are then committed
		 * together; any failure rolls them back and rethrows.
		 */
		private void contactEmailSent(int contactType, long contactID, long eventID, String emailToList, String emailCCList, String emailBCCList, String emailFromList, String emailSubject, String emailMessage, Vector<File> emailAttachments, int emailImportance, String standardLetterName) throws Exception
		{
			String saveStatement = null;
			
			//
			// Fix the strings
			//
			if (emailFromList != null)
			{
				// Non-null strings are escaped and quoted. A null stays null and is concatenated
				// as the text null, which the database reads as SQL NULL.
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
			
			// The Attachments column holds 'T' when at least one file was attached, otherwise 'F'.
			String attachments = "'F'";
			
			if (emailAttachments != null && ! emailAttachments.isEmpty())
			{
				attachments = "'T'";
			}
			
			// Get the current date and time
			LightDateTimeField emailSentDate = new LightDateTimeField();
			emailSentDate.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			emailSentDate.setDateTime(Params.getCurrentTime());
			
			try
			{				
				// Store the email details
				long emailID = IDGenerator.getID("tblEmail", "ID");
				
				saveStatement = " insert into tblEmail"                 +
						" ("                                             +
						"  ID,"                                         +
						"  FromList,"                                   +
						"  ToList,"                                     +
						"  CCList,"		                                +
						"  BCCList,"		                            +
					    "  Subject,"                                    +
						"  SentReceivedDate,"                           +
					    "  MessageContentType,"                         +
						"  Attachments,"                                +
						"  Importance,"                                 +
						"  MessageText"                                 +
						") values ("                                    +
						emailID                                         +
						"," + emailFromList                             +
						"," + emailToList                               +
						"," + emailCCList                               +
						"," + emailBCCList                              +
						"," + emailSubject                              +
						"," + emailSentDate.getDBDateTime()             +
						"," + "'text/html'"                             +
					    "," + attachments                               +
					    "," + emailImportance                           +
						"," + emailMessage                              +
						")";			
				
				Params.db_statement.executeUpdate(saveStatement);
				
				if (emailAttachments != null && ! emailAttachments.isEmpty())
				{
					// Each email gets its own folder under the attachment directory, named by its
					// ID; for email ID 57, files go into a folder named 57.
					File directory  = new File(Params.attachmentDirectory, "" + emailID);
					FileManager.createDirectory(directory);
				
					for (int i = 0; i < emailAttachments.size(); i++)
					{
						File emailAttachment = emailAttachments.elementAt(i);
						File attachmentFile  = new File(directory, emailAttachment.getName());
						
						(new CopyFileThread(emailAttachment, attachmentFile)).start();
						
						// Attachment IDs count from 1 within each email, so three files get 1, 2
						// and 3.
						int attachmentID = i + 1;
						
						saveStatement = " insert into tblEmailAttachment"       +
										" ("                                    +
										"  EmailID,"                            +
										"  AttachmentID,"                       +
										"  Filename"                            +
										")"                                     +
										" values ("                             +
										emailID                                 +
										"," + attachmentID                      +
										',' + "'" + StringManager.SQLStringFormat(StringManager.slashStringFormat(attachmentFile.getPath())) + "'"       +
										")";

						Params.db_statement.executeUpdate(saveStatement);
					}
				}
				
				// Get the contact history id
				int ID = getContactHistoryID(contactID);
	
				// Get the contact name
				String contactName = "";
				
				// Get the name of the contact
				String query = " select Salutation,"                    +
						"        Forenames,"                            +
						"        Surname"                               +
						" from "                                        +
						"        tblContact"                            +
						" where"                                        +
						"        ID = " + contactID;
				
				// The name always comes from tblContact by contactID, whatever the contact type.
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
				{
					String salutation = resultSet.getString(1);
					String forenames  = resultSet.getString(2);
					String surname    = resultSet.getString(3);
					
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
					
					contactName = Params.formatName(salutation, forenames, surname);
				}
				resultSet.close();
				
				// When no row is found or the formatted name is empty, a generic wording by
				// contact type is used instead; for type 3, the note reads "Email sent to the
				// supplier".
				if (contactType == 1 && contactName.equals(""))
				{
					contactName = "the client";
				}
					
				if (contactType == 2 && contactName.equals(""))
				{
					contactName = "the contact";
				}
					
				if (contactType == 3 && contactName.equals(""))
				{
					contactName = "the supplier";
				}
				
				String notes = "";
				
				// With a standard letter, its name starts the note; a letter named Welcome for a
				// client with no name gives "Welcome email sent to the client".
				if (standardLetterName != null && ! standardLetterName.equals(""))
				{
					notes = "'" + StringManager.SQLStringFormat(standardLetterName + " email sent to " + contactName) + "'";
				}
				else
				{
					notes = "'" + StringManager.SQLStringFormat("Email sent to " + contactName) + "'";
				}
				
				// Insert the contact history record
				saveStatement = " insert into tblContactHistory"            +
								" ("                                        +
								"  ContactID,"                              +
								"  ID,"                                     +
								"  EventID,"                                +
								"  ContactDateTime,"                        +
								"  ContactHistoryType,"                     +
								"  MadeOrReceived,"                         +
								"  UserID,"                                 +
								"  ContactNotes,"                           +
								"  EmailID"                                 +
								")"                                         +
								" values ("                                 +
								contactID                                   +
								"," + ID                                    +
								"," + eventID                               +
								"," + emailSentDate.getDBDateTime()         +
								"," + 1                                     +
								"," + 1                                     +
								','  + "'" + Params.userID + "'"            +
								"," + notes                                 +
								"," + emailID                               +
								")";

				Params.db_statement.executeUpdate(saveStatement);

				// Commit and rollback on Params.db group this contact's email, attachment and
				// history rows into one unit.
				Params.db.commit();
			}		
			catch (SQLException ex)
			{
				try
				{
					// A failure during rollback is ignored so that the original error is the one
					// reported.
					Params.db.rollback();
				}
				catch ( SQLException re )
				{
				}

				throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{
				try
				{
					Params.db.rollback();
				}
				catch ( SQLException re )
				{
				}

				throw ex;
			}
		}
		
		/**
		 * Records one printed letter for one contact: it stores the letter text in tblLetter under
		 * a new ID, then writes a contact-history row of type 2 pointing at it, with the same name
		 * lookup, fallback wording and commit/rollback handling as the email path.
		 */
		private void contactLetterCreated(int contactType, long contactID, long eventID, String standardLetterName, String letterText) throws Exception
		{
			String saveStatement = null;
			
			//
			// Fix the strings
			//
			if (letterText != null)
			{			
				// Only the letter text needs quoting here; a null text stays null and is stored as
				// SQL NULL.
				letterText = "'" + StringManager.SQLStringFormat(letterText) + "'";
			}
			
			// Get the current date and time
			LightDateTimeField contactDateTime = new LightDateTimeField();
			contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			contactDateTime.setDateTime(Params.getCurrentTime());
			
			try
			{				
				// Store the letter details
				long letterID = IDGenerator.getID("tblLetter", "ID");
				
				saveStatement = " insert into tblLetter"            	+
								" ("                                	+
								"  ID,"                            	+
								"  LetterText"                       	+
								") values ("                           +
								letterID                               +
								"," + letterText                       +
								")";			
				
				Params.db_statement.executeUpdate(saveStatement);
				
				// Get the contact history id
				int ID = getContactHistoryID(contactID);
	
				// Get the contact name
				String contactName = "";
				
				// Get the name of the contact
				String query = " select Salutation,"                    +
						"        Forenames,"                            +
						"        Surname"                               +
						" from "                                        +
						"        tblContact"                            +
						" where"                                        +
						"        ID = " + contactID;
				
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
				{
					String salutation = resultSet.getString(1);
					String forenames  = resultSet.getString(2);
					String surname    = resultSet.getString(3);
					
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
					
					contactName = Params.formatName(salutation, forenames, surname);
				}
				resultSet.close();
				
				if (contactType == 1 && contactName.equals(""))
				{
					contactName = "the client";
				}
					
				if (contactType == 2 && contactName.equals(""))
				{
					contactName = "the contact";
				}
					
				if (contactType == 3 && contactName.equals(""))
				{
					contactName = "the supplier";
				}
				
				String notes = "";
				
				if (standardLetterName != null && ! standardLetterName.equals(""))
				{
					// The note's wording matches the email path, with "letter" in place of
					// "email".
					notes = "'" + StringManager.SQLStringFormat(standardLetterName + " letter sent to " + contactName) + "'";
				}
				else
				{
					notes = "'" + StringManager.SQLStringFormat("Letter sent to " + contactName) + "'";
				}
				
				// Insert the contact history record
				saveStatement = " insert into tblContactHistory"            +
								" ("                                        +
								"  ContactID,"                              +
								"  ID,"                                     +
								"  EventID,"                                +
								"  ContactDateTime,"                        +
								"  ContactHistoryType,"                     +
								"  MadeOrReceived,"                         +
								"  UserID,"                                 +
								"  ContactNotes,"                           +
								"  LetterID"                                +
								")"                                         +
								" values ("                                 +
								contactID                                   +
								"," + ID                                    +
								"," + eventID                               +
								"," + contactDateTime.getDBDateTime() 		+
								"," + 2                                     +
								"," + 1                                     +
								','  + "'" + Params.userID + "'"            +
								"," + notes                                 +
								"," + letterID                              +
								")";

				Params.db_statement.executeUpdate(saveStatement);

				Params.db.commit();
			}		
			catch (SQLException ex)
			{
				try
				{
					Params.db.rollback();
				}
				catch ( SQLException re )
				{
				}

				throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{
				try
				{
					Params.db.rollback();
				}
				catch ( SQLException re )
				{
				}

				throw ex;
			}
		}
		
		/**
		 * Returns one more than the highest history ID for this contact. With existing IDs 1, 2
		 * and 5 it returns 6. With no rows, max(ID) is NULL, which getInt reads as 0, so the first
		 * ID is 1.
		 */
		private int getContactHistoryID(long contactID) throws Exception
		{
			int contactHistoryID = 0;

			String query = " select max(ID)"                                   +
			               " from"                                             +
			               "        tblContactHistory"                         +
			               " where"                                            +
			               "        ContactID = " + contactID;

			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next())
				{
					contactHistoryID = resultSet.getInt(1);
				}

				resultSet.close();
			}		
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			contactHistoryID++;		

			return contactHistoryID;
		}		
	}
}
