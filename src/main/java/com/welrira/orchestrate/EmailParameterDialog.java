/*
 * Builds and shows a Swing window for composing an email: recipients, subject, importance, an
 * optional standard letter merged into an HTML body, attachments, an optional contract type and an
 * optional Outlook account. The constructor first loads standard letters from the database and
 * accounts from the COM session into parallel vectors that back two combo boxes, then lays out the
 * window. Callers preset fields through the setters and then call getParameters to show it. Send
 * validates the fields, packs them into a SendEmailParameters and calls sendEmail on the parent
 * object by reflection, passing the contract type index, and the window closes only if that call
 * succeeds.
 */
package com.welrira.orchestrate;

import com.moyosoft.connector.com.ComUtil;
import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.com.Variant;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.TextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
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
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

/**
 * Implements KeyListener so that one instance handles the Escape and Alt+F1 shortcuts for every
 * control it is registered on in createDialog.
 */
class EmailParameterDialog implements KeyListener {
	
	
	/**
	 * Static and not changed here, so while false the From row is left out of the layout and
	 * okayEvent does not focus it. fromList is still sent and must be non-empty, so callers have
	 * to fill it through setFromList.
	 */
	private static boolean editableFromList = false ;

	/**
	 * Receives the finished email; its class must declare a public method
	 * sendEmail(SendEmailParameters, Integer), which send looks up by reflection.
	 */
	private Object parent ;
	/**
	 * Only controls whether the contract type row is shown; the selected contract index is passed
	 * to sendEmail either way.
	 */
	private boolean showContractType = false ;
	
	/**
	 * Used only when a standard letter is merged, so they must be set before the user picks a
	 * letter; 0 when never set.
	 */
	private long eventID = 0 ;
	private long clientID = 0 ;
	private long supplierID = 0 ;
	private long venueContactID = 0 ;
	
	/**
	 * Built by okayEvent just before sending and set to null by cancelEvent.
	 */
	private SendEmailParameters parameters = null ;	
	private JFrame dialog ;	

	/**
	 * Passed unchanged into SendEmailParameters; no control displays it.
	 */
	private String fromName = "" ;
	private TextField fromList = new TextField(38) ;
	private TextField toList = new TextField(38) ;
	private TextField ccList = new TextField(38) ;
	private TextField bccList = new TextField(38) ;
	private TextField subject = new TextField(38) ;
	private JComboBox importanceType = new JComboBox(Params.emailImportanceTypes) ;
	/**
	 * Hidden together with outlookAccount when the accounts cannot be read.
	 */
	private JLabel outlookAccountLabel = new JLabel("    Outlook account: ") ;
	private JComboBox outlookAccount = new JComboBox() ;
	private JComboBox standardLetter = new JComboBox() ;
	private JComboBox contractType = new JComboBox(EventContracts.contractTypes) ;
	private HTMLEditor message ;
	private EmailMessageAttachments messageAttachments = new EmailMessageAttachments() ;
	private JButton addAttachment = new JButton(Images.addIcon) ;
	private JButton deleteAttachment = new JButton(Images.deleteIcon) ;
	private JButton okay = new JButton("Send") ;
	private JButton cancel = new JButton("Cancel") ;
	
	/**
	 * Parallel to the standardLetter items. Index 0 is the blank entry with ID 0 and name "",
	 * followed by one entry per database row in name order, so an index in one list refers to the
	 * same letter in the others.
	 */
	private Vector<Integer> standardLetterIDs = new Vector<Integer>() ;
	private Vector<String> standardLetterNames = new Vector<String>() ;
	
	/**
	 * Parallel to the outlookAccount items; index 0 holds null for the blank entry, so choosing it
	 * yields no account.
	 */
	private Vector<Dispatch> outlookAccounts = new Vector<Dispatch>() ;
	private Vector<String> outlookAccountNames = new Vector<String>() ;

	
    
	/**
	 * Load failures are shown in a message box but do not stop the window being built. If the
	 * standard letters fail, the account lookup is skipped and the account combo box stays empty.
	 */
	EmailParameterDialog(Object parent, boolean showContractType) {
		super() ;
		this.parent = parent ;
		this.showContractType = showContractType ;

		try {
			// Retrieve the standard letters
			getStandardLetters() ;			
			
			// Retrieve the outlook accounts
			if (Params.outlookApplication == null) {
				// Created on first use and kept in Params, so later dialogs reuse the same COM
				// application.
				Params.outlookApplication = new Outlook() ;
			}
			getOutlookAccounts(Params.outlookApplication.getApplicationDispatch()) ;
        } catch (ComponentObjectModelException e) {
            // COM failures include the HRESULT so the underlying error code is visible.
            JOptionPane.showMessageDialog(Params.frame, e.getMessage() + " HResult: " + e.getHResult(), "Error", JOptionPane.ERROR_MESSAGE) ;    
	    } catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE) ;
	    }
		
		// Runs after loading, so the account combo box's preferred width is measured from the
		// names already added to it.
		createDialog() ;
	}
	
	/**
	 * Only shows the frame. It returns at once, and the result is delivered through
	 * parent.sendEmail, not through this method.
	 */
	public void getParameters() {
		dialog.setVisible(true) ;		
	}

private void createDialog() {
		dialog = new JFrame("Send An Email") ;
        dialog.setIconImage(Images.iconImage) ;
        // Once the window opens, focus goes to To when it is empty, otherwise to Subject, so
        // callers that preset recipients land the user on the subject.
        dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
            		if (toList.getText().equals("")) {
            			toList.requestFocus() ;
            		}
            		else {
            			subject.requestFocus() ;		            		
            		}
            }
		}) ;
		
		message = new HTMLEditor(dialog) ;
		message.setPreferredSize(new Dimension(800, 370)) ;
	    
	    importanceType.setEditable(false) ;    
		importanceType.setPreferredSize(new Dimension(80, 20)) ;
		importanceType.setMaximumSize(new Dimension(80, 20)) ;
		
        outlookAccount.setEditable(false) ;    
		outlookAccount.setBackground(Color.white) ;
		outlookAccount.setFont(outlookAccount.getFont().deriveFont(Font.PLAIN)) ;
		// Keeps the width computed from the current items and fixes the height at 20.
		outlookAccount.setPreferredSize(new Dimension((int)outlookAccount.getPreferredSize().getWidth(), 20)) ;

	    standardLetter.setEditable(false) ;    
		standardLetter.setBackground(Color.white) ;
		standardLetter.setFont(standardLetter.getFont().deriveFont(Font.PLAIN)) ;
		standardLetter.setPreferredSize(new Dimension(400, 20)) ;
		// Choosing an entry replaces the whole body with the merged letter, discarding typed text
		// and any signature added by setSignature. The blank entry also fires this, looking up ID
		// 0.
		standardLetter.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent ae) {
        		try {
					// Populate the message with the selected standard letter and merge in
					// the event, client, supplier and venue contact details
        			int standardLetterID = getStandardLetterID((String)standardLetter.getSelectedItem()) ;
        			String messageText = 
        				StandardLetterDetails.getStandardLetterText(standardLetterID, eventID, clientID, supplierID, venueContactID, 0L) ;
					setMessage(messageText) ;
	            } catch (Exception e) {
                    JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE) ;
        		}
        	}	                     
        }) ;
		
		okay.setMnemonic('S') ;
		okay.setPreferredSize(new Dimension(80, 25)) ;
		okay.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent ae) {
        		// okayEvent runs synchronously on the event thread, so the wait cursor stays until
        		// sending finishes or validation stops it.
        		okay.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)) ;
        		okayEvent() ;
        		okay.setCursor(Cursor.getDefaultCursor()) ;
        	}
		}) ;

		cancel.setMnemonic('C') ;		
		cancel.setPreferredSize(new Dimension(80, 25)) ;
		cancel.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent ae) {
    			cancelEvent() ;
    		}
		}) ;		

		addAttachment.setPreferredSize(new Dimension(22, 22)) ;
		addAttachment.setToolTipText("Add attachment(s)") ;
		addAttachment.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent ae) {
    	    	// Multi-selection chooser opening in the working directory; the chosen files are
    	    	// appended to the existing attachments.
    	    	JFileChooser fc = new JFileChooser() ;
    	    	fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose Attachment File(s)") ;
    	        fc.setApproveButtonMnemonic('O') ;
    	    	fc.setFileSelectionMode(JFileChooser.FILES_ONLY) ;
    			fc.setMultiSelectionEnabled(true) ;    			
    			fc.setCurrentDirectory(new File(System.getProperty("user.dir"))) ;	    		
    			int returnValue = fc.showDialog(dialog, "Ok") ;
    			if (returnValue == JFileChooser.APPROVE_OPTION) {
    				messageAttachments.addAttachments(fc.getSelectedFiles()) ;
    			}
    		}
		}) ;

		deleteAttachment.setPreferredSize(new Dimension(22, 22)) ;
		deleteAttachment.setToolTipText("Delete attachment(s)") ;
		deleteAttachment.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent ae) {
    			try {
					messageAttachments.delete() ;
	            } catch (Exception e) {
                    JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE) ;
	            }
    		}
		}) ;

		contractType.setEditable(false) ;    
		contractType.setBackground(Color.white) ;
		contractType.setFont(contractType.getFont().deriveFont(Font.PLAIN)) ;
		contractType.setPreferredSize(new Dimension((int)contractType.getPreferredSize().getWidth(), 20)) ;

		// Each focusable control needs this listener for the shortcuts to work while it has focus,
		// so any new control must be registered here too.
		okay.addKeyListener(this) ;
		cancel.addKeyListener(this) ;
		addAttachment.addKeyListener(this) ;
		deleteAttachment.addKeyListener(this) ;
		fromList.addKeyListener(this) ;
		toList.addKeyListener(this) ;
		ccList.addKeyListener(this) ;
		bccList.addKeyListener(this) ;
		subject.addKeyListener(this) ;
		importanceType.addKeyListener(this) ;
		outlookAccount.addKeyListener(this) ;
		standardLetter.addKeyListener(this) ;
		message.addKeyListener(this) ;
		messageAttachments.addKeyListener(this) ;
		contractType.addKeyListener(this) ;
		
		JPanel labelPanel = new JPanel() ;
		// Not currently allowing from list to be edited
		if (editableFromList) {
			labelPanel.setLayout(new GridLayout(6, 0, 0, 0)) ;
		}
		else {
			labelPanel.setLayout(new GridLayout(6, 0, 0, 0)) ;
		}
		if (editableFromList == true) {
		    labelPanel.add(new JLabel("From: ")) ;	    
		}
	    labelPanel.add(new JLabel("To: ")) ;
	    labelPanel.add(new JLabel("CC: ")) ;
	    labelPanel.add(new JLabel("BCC: ")) ;
	    labelPanel.add(new JLabel("Subject: ")) ;
	    labelPanel.add(new JLabel("Importance: ")) ;
	    labelPanel.add(new JLabel("Standard letter: ")) ;
		
		// Rows are To, CC, BCC, Subject, the importance and account row, and the standard letter
		// row, which line up with the labels. A seventh row is used only when From is editable.
		JPanel fieldPanel = new JPanel() ;
		// Not currently allowing from list to be edited
		if (editableFromList) {
			fieldPanel.setLayout(new GridLayout(7, 0, 0, 3)) ;
		}
		else {
			fieldPanel.setLayout(new GridLayout(6, 0, 0, 3)) ;
		}
		if (editableFromList == true) {
		    fieldPanel.add(fromList) ;	    
		}
	    fieldPanel.add(toList) ;
	    fieldPanel.add(ccList) ;
	    fieldPanel.add(bccList) ;
	    fieldPanel.add(subject) ;
	    
	    JPanel importancePanel = new JPanel() ;
	    importancePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0)) ;
	    importancePanel.add(importanceType) ;
	    importancePanel.add(outlookAccountLabel) ;
	    importancePanel.add(outlookAccount) ;
	    fieldPanel.add(importancePanel) ;

	    JPanel standardLetterPanel = new JPanel() ;
	    standardLetterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0)) ;
	    standardLetterPanel.add(standardLetter) ;
	    fieldPanel.add(standardLetterPanel) ;
	    
	    JPanel detailPanel = new JPanel() ;
	    detailPanel.setLayout(new BorderLayout()) ;
	    detailPanel.add(labelPanel, BorderLayout.WEST) ;
	    detailPanel.add(fieldPanel, BorderLayout.CENTER) ;

	    JPanel attachmentControlPanel = new JPanel() ;
	    attachmentControlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0)) ;
	    attachmentControlPanel.add(addAttachment) ;
	    attachmentControlPanel.add(deleteAttachment) ;
	    
	    JPanel attachmentPanel = new JPanel() ;
	    attachmentPanel.setLayout(new BorderLayout()) ;
	    attachmentPanel.add(attachmentControlPanel, BorderLayout.WEST) ;
	    attachmentPanel.add(messageAttachments, BorderLayout.CENTER) ;
	    
	    JPanel contractTypePanel = new JPanel() ;
	    contractTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0)) ;
	    contractTypePanel.add(new JLabel("Contract type:     ")) ;
	    contractTypePanel.add(contractType) ;
	    
		// Send and Cancel are followed by empty labels so the grid has as many rows as the fields,
		// keeping the buttons at the top at field height.
		JPanel buttonPanel = new JPanel() ;
		// Not currently allowing from list to be edited
		if (editableFromList) {			
			buttonPanel.setLayout(new GridLayout(6, 0, 0, 5)) ;
		}
		else {
			buttonPanel.setLayout(new GridLayout(5, 0, 0, 5)) ;
		}
	    buttonPanel.add(okay) ;
	    buttonPanel.add(cancel) ;
	    buttonPanel.add(new JLabel()) ;
	    buttonPanel.add(new JLabel()) ;
	    buttonPanel.add(new JLabel()) ;
		if (editableFromList) {
		    buttonPanel.add(new JLabel()) ;	    
		}

	    JPanel topDetailPanel = new JPanel() ;
	    topDetailPanel.setLayout(new BorderLayout(5, 5)) ;
	    topDetailPanel.add(detailPanel, BorderLayout.CENTER) ;
	    topDetailPanel.add(buttonPanel, BorderLayout.EAST) ;
	    topDetailPanel.add(attachmentPanel, BorderLayout.SOUTH) ;

	    JPanel topPanel = new JPanel() ;
	    topPanel.setLayout(new BorderLayout(5, 5)) ;
	    topPanel.add(topDetailPanel, BorderLayout.CENTER) ;
	    // The contract type row sits below the details only when requested.
	    if (showContractType) {
	    	topPanel.add(contractTypePanel, BorderLayout.SOUTH) ;
	    }
	    	    
	    JPanel dialogPanel = new JPanel() ;
	    dialogPanel.setLayout(new BorderLayout(0, 5)) ;
	    dialogPanel.add(topPanel, BorderLayout.NORTH) ;	    
	    dialogPanel.add(message, BorderLayout.CENTER) ;
	    
	    dialogPanel.setBorder(new EmptyBorder(10, 10, 10, 10)) ;
	    
	    dialog.getContentPane().add(getToolbar(), BorderLayout.NORTH) ;
	    dialog.getContentPane().add(dialogPanel, BorderLayout.CENTER) ;
	    // pack sizes the frame from its contents before centring.
	    dialog.pack() ;
	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize() ;
	    // getSize returns a copy, so the adjustments below only affect the centring position and
	    // the frame keeps its packed size. For example, with a screen 1080 high and a frame 1200
	    // high, the height becomes 540 and y = (1080 − 540) / 2 = 270.
	    Dimension dialogSize = dialog.getSize() ;
	    if (dialogSize.height > screenSize.height) {
	        dialogSize.height = screenSize.height / 2 ;
	    }
	    if (dialogSize.width > screenSize.width) {
	        dialogSize.width = screenSize.width ;
	    }
	    dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2) ;
	}

	/**
	 * Builds a fixed, non-floating toolbar holding one help button that calls help.
	 */
	private JToolBar getToolbar() {
	    JButton help = new JButton(Images.screenHelpIcon) ;
		help.setPreferredSize(new Dimension(22, 22)) ;
		help.setMaximumSize(new Dimension(22, 22)) ;
	    help.setToolTipText("Help using this screen") ;
	    help.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent ae) {
        		help() ;
        	}
		}) ;
	      
		JToolBar toolBar = new JToolBar() ;
		toolBar.add(help) ;		
		toolBar.setBorder(new BevelBorder(BevelBorder.RAISED)) ;
		toolBar.setFloatable(false) ;
		
		return toolBar ;
	}
	
	/**
	 * Maps an ID to its name through the shared index of the parallel vectors; the ID must be
	 * present in standardLetterIDs.
	 */
	private String getStandardLetterName(Integer standardLetterID) {
		String standardLetterName = null ;
		int i = standardLetterIDs.indexOf(standardLetterID) ;
		standardLetterName = standardLetterNames.elementAt(i) ;
		return standardLetterName ;	
	}

	/**
	 * Maps the displayed name back to its ID through the shared index; a repeated name resolves to
	 * its first match. For example, the blank entry "" gives index 0 and ID 0.
	 */
	private int getStandardLetterID(String standardLetterName) {
		Integer standardLetterID = null ;
		int i = standardLetterNames.indexOf(standardLetterName) ;
		if (i >= 0) {
			standardLetterID = standardLetterIDs.elementAt(i) ;
		}
		return standardLetterID ;	
	}

	/**
	 * Rebuilds the combo box and both vectors together so their indexes stay aligned. SQL errors
	 * are rethrown as a plain Exception carrying the SQL state and vendor error code.
	 */
	private void getStandardLetters() throws Exception {

		// Clear the combo box and vectors
		standardLetter.removeAllItems() ;
		standardLetterIDs.removeAllElements() ;
		standardLetterNames.removeAllElements() ;
		// The blank placeholder keeps index 0 reserved for "no letter".
		standardLetter.addItem("") ;
		standardLetterIDs.addElement(new Integer(0)) ;
		standardLetterNames.addElement("") ;

		// Retrieve the standard letter detail
		String query = " select ID,\t Name from\t tblStandardLetter order by Name" ;
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query) ;
			while (resultSet.next()) {
				int standardLetterID = resultSet.getInt(1) ;
				String standardLetterName = resultSet.getString(2) ;
				// Names are trimmed so the combo text matches the stored name that
				// getStandardLetterID searches for; null names are kept as null.
				if (standardLetterName != null) {
					standardLetterName = standardLetterName.trim() ;
				}
				standardLetter.addItem(standardLetterName) ;
				standardLetterIDs.addElement(new Integer(standardLetterID)) ;
				standardLetterNames.addElement(standardLetterName) ;
			}
			resultSet.close() ;
        } catch (SQLException e) {
            throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode()) ;	            
        }
	}	    

	
	/**
	 * A blank or unknown name returns null, which SendEmailParameters receives as "no account
	 * chosen".
	 */
	private Dispatch getOutlookAccount(String outlookAccountName) {
		Dispatch outlookAccount = null ;
		int i = outlookAccountNames.indexOf(outlookAccountName) ;
		if (i >= 0) {
			outlookAccount = outlookAccounts.elementAt(i) ;
		}
		return outlookAccount ;	
	}

	/**
	 * Walks the session's Accounts collection through COM late binding. If the session or
	 * collection is null, it returns early with only the blank entry and the combo box stays
	 * visible. Any exception hides the label and combo box, while accounts added before the
	 * failure remain in the lists.
	 */
	private void getOutlookAccounts(Dispatch application) {

		// Clear the combo box and vectors
		outlookAccount.removeAllItems() ;
		outlookAccounts.removeAllElements() ;
		outlookAccountNames.removeAllElements() ;
		outlookAccount.addItem("") ;
		outlookAccounts.addElement(null) ;
		outlookAccountNames.addElement("") ;
		
		
		try {			
			
			// Retrieve the namespace dispatch
			Dispatch namespaceDispatch = application.invokeGetter("Session").getDispatch() ;
			if (namespaceDispatch == null) {
				return ;
			}			
			
			// Retrieve the accounts dispatch
			Dispatch accountsDispatch = namespaceDispatch.invokeGetter("Accounts").getDispatch() ;				
			if (accountsDispatch == null) {
				return ;
			}			
			int accountCount = accountsDispatch.invokeGetter("Count").getInt() ;
			// The COM collection is indexed from 1, so the loop runs from 1 to Count inclusive.
			for (int i = 1 ; i <= accountCount ; i++) {

				// Retrieve the account dispatch
				Dispatch accountDispatch = accountsDispatch.invokeMethod("Item", new Variant[]{ComUtil.createVariant(accountsDispatch, i)}).getDispatch() ;
				if (accountDispatch != null) {
					
					// Retrieve the account details
					String displayName = accountDispatch.invokeGetter("DisplayName").getString() ;
					accountDispatch.invokeGetter("SmtpAddress").getString() ;
					accountDispatch.invokeGetter("UserName").getString() ;

					// Display names are both the visible text and the lookup key used by
					// getOutlookAccount.
					outlookAccount.addItem(displayName) ;
					outlookAccounts.addElement(accountDispatch) ;
					outlookAccountNames.addElement(displayName) ;
				}
				
			}			
        } catch (Exception e) {
     		// Hide the account selection if the accounts cannot be read
			outlookAccountLabel.setVisible(false) ;
			outlookAccount.setVisible(false) ;
        }	    
	}
	
	
	/**
	 * Checks run in order: a from address is always required, even while the field is hidden; then
	 * a recipient is required; then an empty subject prompts for confirmation. If sending fails,
	 * the error is shown and the window stays open with its inputs intact.
	 */
	private void okayEvent() {
		if (fromList.getText().equals("")) {
			JOptionPane.showMessageDialog(dialog, "No from address has been set up", "Error", JOptionPane.ERROR_MESSAGE) ;
			if (editableFromList == true) {
				fromList.requestFocus() ;
			}
			return ;
		}
		if (toList.getText().equals("")) {
			JOptionPane.showMessageDialog(dialog, "Please enter a recipient", "Error", JOptionPane.ERROR_MESSAGE) ;
			toList.requestFocus() ;
			return ;		
		}
		if (subject.getText().equals("")) {
			// Only Yes returns to the subject field; No or closing the prompt goes on to send
			// without a subject.
			int option = JOptionPane.showConfirmDialog(dialog, "No subject has been entered, do you want to enter one before sending the email", "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) ;
			if (option == JOptionPane.YES_OPTION) {				
				subject.requestFocus() ;
				return ;						
			}
		}
		Vector<File> attachments = messageAttachments.getAttachments() ;
		String standardLetterName = "" ;
		// Index 0 is the blank entry, so only a real choice sends a letter name; otherwise "" is
		// sent.
		if (standardLetter.getSelectedIndex() > 0) {
			standardLetterName = (String)standardLetter.getSelectedItem() ;
		}
		// With no attachments, the constructor without an attachment argument is used.
		if (attachments == null || attachments.isEmpty()) {
			parameters = 
				new SendEmailParameters(
						fromName,
						fromList.getText(),
						toList.getText(),
						ccList.getText(),
						bccList.getText(),
						subject.getText(),
						message.getText(),
						importanceType.getSelectedIndex(),
						standardLetterName,
						getOutlookAccount((String)outlookAccount.getSelectedItem())) ;
		}
		else {
			parameters = 
				new SendEmailParameters(
						fromName,
						fromList.getText(),
						toList.getText(),
						ccList.getText(),
						bccList.getText(),
						subject.getText(),
						message.getText(),
						attachments,
						importanceType.getSelectedIndex(),
						standardLetterName,
						getOutlookAccount((String)outlookAccount.getSelectedItem())) ;
		}
		try {
			send() ;
			dialog.dispose() ;
	    } catch (Exception e) {
            JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE) ;
	    }	
	}

	/**
	 * Closes without calling the parent, so nothing is sent.
	 */
	private void cancelEvent() {
		parameters = null ;
		dialog.dispose() ;
	}

	/**
	 * getMethod finds only a public method with exactly these parameter types; the contract index
	 * is autoboxed to Integer to match.
	 */
	private void send() throws Exception {
		
		try {
            Class[] parameterTypes = { SendEmailParameters.class, Integer.class } ;
            Object[] arguments = { parameters, contractType.getSelectedIndex() } ;
    		Method sendEmailMethod = parent.getClass().getMethod("sendEmail", parameterTypes) ;
            sendEmailMethod.invoke(parent, arguments) ;
        } catch(java.lang.NoSuchMethodException e) {
        	throw e ;
        } catch(java.lang.IllegalAccessException e) {
        	throw e ;
        } catch(java.lang.reflect.InvocationTargetException e) {
        	// Exceptions thrown inside sendEmail arrive wrapped in InvocationTargetException and
        	// propagate to okayEvent, which keeps the window open.
        	throw e ;
        }	
	}

	/**
	 * The merge reads these IDs when a letter is chosen, so they must be set before the user picks
	 * one.
	 */
	public void setEventID(long eventID) {
		this.eventID = eventID ;
	}		
	
	public void setClientID(long clientID) {
		this.clientID = clientID ;
	}		
	
	public void setSupplierID(long supplierID) {
		this.supplierID = supplierID ;
	}		
	
	public void setVenueContactID(long venueContactID) {
		this.venueContactID = venueContactID ;
	}		
	
	public void setFromName(String fromName) {
		this.fromName = fromName ;
	}		
	
	/**
	 * Presetting To also changes where focus lands when the window opens.
	 */
	public void setFromList(String fromList) {
		this.fromList.setText(fromList) ;
	}		
	
	public void setToList(String toList) {
		this.toList.setText(toList) ;
	}

	public void setCCList(String ccList) {
		this.ccList.setText(ccList) ;
	}

	public void setBCCList(String bccList) {
		this.bccList.setText(bccList) ;
	}

	public void setSubject(String subject) {
		this.subject.setText(subject) ;
	}
	
	/**
	 * Replaces the whole body and moves the caret to the start so the top of the message is
	 * visible.
	 */
	public void setMessage(String message) {
		this.message.setText(message) ;
		this.message.setCaretPosition(0) ;
	}

	/**
	 * Takes the signature's content between its body tags, or the whole string if it has no body
	 * tag, and inserts it right after the message's opening body tag, or at position 0. For
	 * example, message "<html><body>Hi</body></html>" with signature
	 * "<html><body>Bob</body></html>" and hr true gives
	 * "<html><body><br><br>Bob<hr>Hi</body></html>". Because the signature goes before the
	 * existing text, call this after setMessage.
	 */
	public void setSignature(String signature, boolean hr) {
		int from = signature.indexOf("<body") ;
		if (from >= 0) {
			from = signature.indexOf(">", from) ;
			from++ ;
			int to = signature.indexOf("</body", from) ;
			signature = signature.substring(from, to) ;
		}
		else {
			from = 0 ;
		}
		String emailMessage = message.getText() ;
		StringBuffer buf = new StringBuffer(emailMessage) ;
		int i = buf.indexOf("<body") ;
		if (i >= 0) {
			i = buf.indexOf(">", i) ;
			i++ ;
		}
		else {
			i = 0 ;
		}
		if (hr) {
			buf.insert(i, "<br><br>" + signature + "<hr>") ;
		}
		else {
			buf.insert(i, "<br><br>" + signature) ;
		}
		emailMessage = buf.toString() ;
		message.setText(emailMessage) ;
		message.setCaretPosition(0) ;
	}

	/**
	 * A null vector leaves the attachments unchanged; otherwise the files are appended to any
	 * already listed.
	 */
	public void setAttachments(Vector<File> attachments) {
		if (attachments != null) {
			messageAttachments.addAttachments(attachments) ;
		}
	}
	
	/**
	 * The index is a position in Params.emailImportanceTypes, and okayEvent sends the same index
	 * back.
	 */
	public void setImportanceType(int importanceType) {
		this.importanceType.setSelectedIndex(importanceType) ;
	}

    public void help() {
    	Params.navigation.showHelpPage(dialog, "SendEmail.html") ;
    }
	
	
    /**
     * Builds a keystroke from the key code and modifiers so it matches only exact combinations: F1
     * without Alt does not open help. Escape disposes the window without clearing parameters,
     * unlike cancelEvent.
     */
    public void keyPressed(KeyEvent ke) {
        KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0) ;
		KeyStroke altF1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.ALT_MASK) ;

		if (keyStroke.equals(escape)) {
			dialog.dispose() ;
		}
        if (keyStroke.equals(altF1)) {
        	help() ;
        }
    }

    public void keyReleased(KeyEvent ke) {
    }

    public void keyTyped(KeyEvent ke) {
    }
	
}
