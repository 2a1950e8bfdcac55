/*
 * Lets the user compose a letter in an HTML editor, optionally filled from a standard letter
 * merged with the event, client, supplier and venue contact set through the ID setters, and saves
 * it as a Word file. The caller sets the IDs and, through setMessage, the heading; createLetter
 * then shows the window and does not wait for it to close. Create asks for the file through
 * getWordFile and converts the editor text into it. It then calls the parent's public
 * letterCreated by reflection, as getWordFile does setRelatedFilesDirectory when a folder is
 * chosen, so the parent must declare both with the exact parameter types used.
 */
package com.welrira.orchestrate;

import com.welrira.utils.StringManager;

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
import java.io.File;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
 * The letter composer: a letter, from a standard letter merged with the event, client,
 * supplier and venue contact details, is written to a Word file, then the parent records it
 * through its letterCreated method.
 */
class LetterDialog implements KeyListener {

	/**
	 * Any object that declares the public methods called by reflection; its type is not otherwise
	 * constrained.
	 */
	private Object parent ;
	/**
	 * When false, the contract type box is left out of the window, yet letterCreated still
	 * receives whatever index the hidden box holds.
	 */
	private boolean showContractType = false ;

	/**
	 * Zero means not set; getWordFile looks up an event folder only when eventID is positive.
	 */
	private long eventID = 0 ;
	private long clientID = 0 ;
	private long supplierID = 0 ;
	private long venueContactID = 0 ;

	private JFrame dialog ;
	/**
	 * Kept apart from the editor text so that each standard letter chosen replaces the body but
	 * keeps the heading.
	 */
	private String letterHeading = "" ;
	private JComboBox standardLetter = new JComboBox() ;
	private JComboBox contractType = new JComboBox(EventContracts.contractTypes) ;
	private HTMLEditor message ;
	private JButton okay = new JButton("Create") ;
	private JButton cancel = new JButton("Cancel") ;

	/**
	 * standardLetterIDs runs parallel to the combo items, with ID 0 for the blank first entry, so
	 * the selected index picks the ID directly.
	 */
	private Vector<Integer> standardLetterIDs = new Vector<Integer>() ;
	private Vector<String> standardLetterNames = new Vector<String>() ;

	LetterDialog(Object parent, boolean showContractType) {
		this.parent = parent ;
		this.showContractType = showContractType ;

		try {
			// Failures are reported against Params.frame because the window is created only
			// afterwards; loading the items before createDialog registers the combo listener also
			// keeps the additions from triggering a merge.
			getStandardLetters() ;
	    } catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE) ;
	    }

		createDialog() ;
	}

	public void createLetter() {
		dialog.setVisible(true) ;
	}

	private void createDialog() {
		dialog = new JFrame("Write A Letter") ;
        dialog.setIconImage(Images.iconImage) ;

		message = new HTMLEditor(dialog) ;
		message.setPreferredSize(new Dimension(800, 450)) ;

	    standardLetter.setEditable(false) ;
		standardLetter.setBackground(Color.white) ;
		standardLetter.setFont(standardLetter.getFont().deriveFont(Font.PLAIN)) ;
		standardLetter.setPreferredSize(new Dimension(400, 20)) ;
		standardLetter.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent ae) {
        		try {
					// The letter heading followed by the selected standard letter merged with
					// the event, client, supplier and venue contact details
        			String letterText = "" ;
        			// Index 0 is the blank entry, so choosing it resets the editor to the heading
        			// alone; any choice overwrites whatever was typed.
        			if (standardLetter.getSelectedIndex() > 0) {
        				letterText = StandardLetterDetails.getStandardLetterText(
        					standardLetterIDs.elementAt(standardLetter.getSelectedIndex()).intValue(),
        					eventID, clientID, supplierID, venueContactID, 0L) ;
        			}
					showMessage(letterHeading + letterText) ;
	            } catch (Exception e) {
                    JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE) ;
        		}
        	}
        }) ;

		contractType.setEditable(false) ;
		contractType.setBackground(Color.white) ;
		contractType.setFont(contractType.getFont().deriveFont(Font.PLAIN)) ;

		okay.setMnemonic('R') ;
		okay.setPreferredSize(new Dimension(80, 25)) ;
		okay.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent ae) {
        		// The wait cursor is shown on the button only while okayEvent runs, and it is
        		// reset even after an error, because okayEvent catches its own exceptions.
        		okay.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)) ;
        		okayEvent() ;
        		okay.setCursor(Cursor.getDefaultCursor()) ;
        	}
		}) ;

		cancel.setMnemonic('C') ;
		cancel.setPreferredSize(new Dimension(80, 25)) ;
		cancel.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent ae) {
    			dialog.dispose() ;
    		}
		}) ;

		// A JFrame does not close on Escape by itself, so each focusable component gets this
		// listener to close the window on Escape.
		okay.addKeyListener(this) ;
		cancel.addKeyListener(this) ;
		standardLetter.addKeyListener(this) ;
		contractType.addKeyListener(this) ;
		message.addKeyListener(this) ;

		JPanel fieldPanel = new JPanel() ;
		fieldPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0)) ;
	    fieldPanel.add(new JLabel("Standard letter: ")) ;
	    fieldPanel.add(standardLetter) ;
	    if (showContractType) {
	    	fieldPanel.add(new JLabel("    Contract type: ")) ;
	    	fieldPanel.add(contractType) ;
	    }

		JPanel buttonPanel = new JPanel() ;
		buttonPanel.setLayout(new GridLayout(1, 0, 5, 0)) ;
	    buttonPanel.add(okay) ;
	    buttonPanel.add(cancel) ;

	    JPanel topPanel = new JPanel() ;
	    topPanel.setLayout(new BorderLayout(5, 5)) ;
	    topPanel.add(fieldPanel, BorderLayout.CENTER) ;
	    topPanel.add(buttonPanel, BorderLayout.EAST) ;

	    JPanel dialogPanel = new JPanel() ;
	    dialogPanel.setLayout(new BorderLayout(0, 5)) ;
	    dialogPanel.add(topPanel, BorderLayout.NORTH) ;
	    dialogPanel.add(message, BorderLayout.CENTER) ;
	    dialogPanel.setBorder(new EmptyBorder(10, 10, 10, 10)) ;

	    dialog.getContentPane().add(dialogPanel, BorderLayout.CENTER) ;
	    dialog.pack() ;
	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize() ;
	    Dimension dialogSize = dialog.getSize() ;
	    // Centres the window on the screen: a 1920 by 1080 screen and an 840 by 520 window give
	    // (540, 280).
	    dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2) ;
	}

	private void getStandardLetters() throws Exception {
		standardLetter.removeAllItems() ;
		standardLetterIDs.removeAllElements() ;
		standardLetterNames.removeAllElements() ;
		// The blank first item lets the user pick no standard letter.
		standardLetter.addItem("") ;
		standardLetterIDs.addElement(new Integer(0)) ;
		standardLetterNames.addElement("") ;

		String query = " select ID,\t Name from\t tblStandardLetter order by Name" ;
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query) ;
			while (resultSet.next()) {
				String standardLetterName = resultSet.getString(2) ;
				if (standardLetterName != null) {
					standardLetterName = standardLetterName.trim() ;
				}
				standardLetter.addItem(standardLetterName) ;
				standardLetterIDs.addElement(new Integer(resultSet.getInt(1))) ;
				standardLetterNames.addElement(standardLetterName) ;
			}
			resultSet.close() ;
        } catch (SQLException e) {
            throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode()) ;
        }
	}

	private void okayEvent() {
		try {
			File wordFile = getWordFile() ;
			if (wordFile == null) {
				return ;
			}
			// The file is written before the parent is called, so if letterCreated fails, the Word
			// file stays on disk and the window stays open.
			FileConverter.convertHTMLToDoc(message.getText(), wordFile, true) ;

			String standardLetterName = "" ;
			if (standardLetter.getSelectedIndex() > 0) {
				standardLetterName = (String)standardLetter.getSelectedItem() ;
			}
			Class[] parameterTypes = { String.class, String.class, Integer.class, File.class } ;
			// The selected contract index is boxed to Integer to match the Integer parameter
			// looked up below.
			Object[] arguments = { standardLetterName, message.getText(), contractType.getSelectedIndex(), wordFile } ;
			Method letterCreatedMethod = parent.getClass().getMethod("letterCreated", parameterTypes) ;
			letterCreatedMethod.invoke(parent, arguments) ;
			dialog.dispose() ;
		} catch (java.lang.reflect.InvocationTargetException e) {
            JOptionPane.showMessageDialog(dialog, e.getCause().getMessage(), "Error", JOptionPane.ERROR_MESSAGE) ;
	    } catch (Exception e) {
            JOptionPane.showMessageDialog(dialog, "The letter could not be created:\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE) ;
	    }
	}

	// Ask for the Word file of the letter, in the event's related files folder (chosen and
	// stored for the event if it has none yet) or the working folder
	private File getWordFile() throws Exception {
		// The working directory is kept when there is no event, when the event has no folder, or
		// when the user declines or cancels choosing one.
		File letterDir = new File(System.getProperty("user.dir")) ;
		if (eventID > 0) {
			String relatedDocumentDirectory = null ;
			String query = " select RelatedDocumentDirectory from\t tblEvent where  ID = " + eventID ;
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query) ;
				if (resultSet.next()) {
					relatedDocumentDirectory = resultSet.getString(1) ;
				}
				resultSet.close() ;
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()) ;
			}
			// A stored non-blank folder is used as it is, without checking that it exists.
			if (relatedDocumentDirectory != null && !relatedDocumentDirectory.trim().equals("")) {
				letterDir = new File(relatedDocumentDirectory.trim()) ;
			} else if (JOptionPane.showConfirmDialog(dialog, "Do you want to specify a related files folder for the event",
					"Related Files", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
				JFileChooser fc = new JFileChooser() ;
				fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose A Directory") ;
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY) ;
				// The folder chooser starts in Params.relatedFilesDirectory when that is an
				// existing directory, and otherwise in the working directory.
				File defaultDir = new File(Params.relatedFilesDirectory) ;
				fc.setCurrentDirectory(defaultDir.isDirectory() ? defaultDir : letterDir) ;
				if (fc.showDialog(dialog, "Ok") == JFileChooser.APPROVE_OPTION) {
					letterDir = fc.getSelectedFile() ;
					// mkdir creates only the last folder level, so a chosen path whose parent
					// folder is missing fails here.
					if (!letterDir.exists() && !letterDir.mkdir()) {
						throw new Exception("Unable to create folder") ;
					}
					// The path is stored and committed at once, whether or not the letter is later
					// saved, and the parent is then told of the new folder.
					String update = " update tblEvent set    RelatedDocumentDirectory = '"
						+ StringManager.SQLStringFormat(letterDir.getPath()) + "' where  ID = " + eventID ;
					try {
						Params.db_statement.executeUpdate(update) ;
						Params.db.commit() ;
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()) ;
					}
					parent.getClass().getMethod("setRelatedFilesDirectory", File.class).invoke(parent, letterDir) ;
				}
			}
		}

		JFileChooser fc = new JFileChooser() ;
		fc.setDialogTitle(Params.licensedApplicationTitle + " - Save The Letter As") ;
		fc.setCurrentDirectory(letterDir) ;
		// Suggests a name stamped with the current time: Letter_, then the year, month and day as
		// eight digits, an underscore, the hours, minutes and seconds as six digits, and .doc.
		fc.setSelectedFile(new File(letterDir, "Letter_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".doc")) ;
		if (fc.showSaveDialog(dialog) != JFileChooser.APPROVE_OPTION) {
			return null ;
		}
		File wordFile = fc.getSelectedFile() ;
		// The extension check ignores case: "notes.DOC" is kept, "notes" becomes "notes.doc" and
		// "notes.txt" becomes "notes.txt.doc".
		if (!wordFile.getName().toLowerCase().endsWith(".doc")) {
			wordFile = new File(wordFile.getPath() + ".doc") ;
		}
		return wordFile ;
	}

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

	// The heading of the letter (name, address, date and salutation)
	public void setMessage(String message) {
		// This should be set before a standard letter is chosen, since each choice prepends the
		// heading stored here.
		letterHeading = message ;
		showMessage(message) ;
	}

	private void showMessage(String message) {
		this.message.setText(message) ;
		this.message.setCaretPosition(0) ;
	}

    public void keyPressed(KeyEvent ke) {
        // Only a bare Escape closes the window; with Shift or another modifier held, the key
        // strokes differ.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers()) ;
		if (keyStroke.equals(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))) {
			dialog.dispose() ;
		}
    }

    public void keyReleased(KeyEvent ke) {
    }

    public void keyTyped(KeyEvent ke) {
    }
}
