/*
 * Shows a non-modal dialog for adding or viewing one supplier entry of an event, placing an
 * EventSupplier panel beside Ok and Cancel buttons. add() fills the panel's times and commission
 * rate from the event's tblEvent row, while find() loads only the commission rate and then asks
 * the panel to load the chosen entry. Both paths build the dialog, call init on the panel and then
 * show the dialog. Saving goes through okayAction, which has the panel save and then reports the
 * result to the parent object by calling a public method looked up by name through reflection. The
 * mode field, set by add or find, decides which parent method receives the report.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.EscapeDialog;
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
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class EventSupplierDetails {

	/**
	 * In ADD mode a save is reported through eventSupplierAdded, in VIEW mode through
	 * eventSupplierSaved.
	 */
	private static final byte mode_ADD = 0;
	private static final byte mode_VIEW = 1;

	/**
	 * Reached only through reflection, so it must declare public methods with the exact names and
	 * boxed parameter types used below.
	 */
	private Object parent;
	private JFrame parentFrame;
	private long eventID;
	private EscapeDialog dialog;
	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");
	/**
	 * One panel is built per wrapper and reused, since each createDialog call adds this same panel
	 * to a new dialog.
	 */
	private EventSupplier eventSupplierDetails; 
	/**
	 * Replaced by the value the panel's save returns.
	 */
	private int eventSupplierID = 0;
	/**
	 * Passed to the parent on update; in ADD mode it is replaced by the row number the parent's
	 * eventSupplierAdded returns.
	 */
	private int rowID = 0;
	private byte mode;

	public EventSupplierDetails(Object parent, long eventID) {
		this.parent = parent;
		// The shared Params.frame becomes the owner used for centring and for error messages.
		parentFrame = Params.frame;
		this.eventID = eventID;
		eventSupplierDetails = new EventSupplier(this, this.eventID);
	}

	public EventSupplierDetails(Object parent, JFrame parentFrame, long eventID) {
		this.parent = parent;
		this.parentFrame = parentFrame;
		this.eventID = eventID;
		eventSupplierDetails = new EventSupplier(this, this.eventID);
	}

	public void add() throws Exception {
		// Zero IDs and ADD mode mark a new entry; clear runs after init so values from an earlier
		// entry are wiped before the prefill.
		rowID = 0;
		eventSupplierID = 0;
		mode = mode_ADD;
		createDialog();
		init();
		eventSupplierDetails.clear();
		// These fields only turn timestamps into calendars; the panel receives each time as
		// "HH:mm" text.
		LightDateTimeField accessTime = new LightDateTimeField();
		LightDateTimeField setByTime = new LightDateTimeField();
		LightDateTimeField startTime = new LightDateTimeField();
		LightDateTimeField finishTime = new LightDateTimeField();
		String query = " select "
				+ "AccessTime,"
				+ "\t SetByTime,"
				+ "\t StartTime,"
				+ "\t FinishTime,"
				+ "\t CommissionRate "
				+ "from"
				+ "\t tblEvent "
				+ "where"
				+ "\t ID = " + eventID;
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			// If no event row matches, the panel keeps its cleared values and the dialog still
			// opens.
			if (resultSet.next()) {
				accessTime.setDateTime(resultSet.getTimestamp(1));
				setByTime.setDateTime(resultSet.getTimestamp(2));
				startTime.setDateTime(resultSet.getTimestamp(3));
				finishTime.setDateTime(resultSet.getTimestamp(4));
				float commissionRate = resultSet.getFloat(5);
				// A field with empty text skips its setter, so the panel keeps its cleared value;
				// otherwise hour 9 and minute 5 are padded to "09:05".
				if(!accessTime.getText().equals("")){
					eventSupplierDetails.setAccessTime(StringManager.padStringLeft(""+accessTime.getDateTime().get(GregorianCalendar.HOUR_OF_DAY), 2, '0') + ":" + StringManager.padStringLeft(""+accessTime.getDateTime().get(GregorianCalendar.MINUTE), 2, '0'));
				}
				if(!setByTime.getText().equals("")){
					eventSupplierDetails.setSetByTime(StringManager.padStringLeft(""+setByTime.getDateTime().get(GregorianCalendar.HOUR_OF_DAY), 2, '0') + ":" + StringManager.padStringLeft(""+setByTime.getDateTime().get(GregorianCalendar.MINUTE), 2, '0'));
				}
				if(!startTime.getText().equals("")){
					eventSupplierDetails.setStartTime(StringManager.padStringLeft(""+startTime.getDateTime().get(GregorianCalendar.HOUR_OF_DAY), 2, '0') + ":" + StringManager.padStringLeft(""+startTime.getDateTime().get(GregorianCalendar.MINUTE), 2, '0'));
				}
				if(!finishTime.getText().equals("")){
					eventSupplierDetails.setFinishTime(StringManager.padStringLeft(""+finishTime.getDateTime().get(GregorianCalendar.HOUR_OF_DAY), 2, '0') + ":" + StringManager.padStringLeft(""+finishTime.getDateTime().get(GregorianCalendar.MINUTE), 2, '0'));
				}
				eventSupplierDetails.setCommissionRate(commissionRate);
			}
			resultSet.close();
		} catch (SQLException ex) {
			// The SQLException becomes a plain Exception whose message carries the SQL state and
			// vendor error code, and the dialog is not shown.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		// The dialog is non-modal, so this returns at once; saving happens later when okayAction
		// runs.
		dialog.setVisible(true);
	}


	public void find(int rowID, int eventSupplierID) throws Exception {
		this.rowID = rowID;
		this.eventSupplierID = eventSupplierID;
		mode = mode_VIEW;
		// The rate is read before createDialog, so a database error here leaves no dialog built or
		// shown.
		String query = " select "
				+ "CommissionRate "
				+ "from"
				+ "\t tblEvent "
				+ "where"
				+ "\t ID = " + eventID;
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next()) {
				float commissionRate = resultSet.getFloat(1);
				eventSupplierDetails.setCommissionRate(commissionRate);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		createDialog();
		init();
		// The entry is loaded after init, in the same order add uses for clear and the prefill.
		eventSupplierDetails.find(eventSupplierID);
		dialog.setVisible(true);
	}

	private void createDialog() {
		dialog = new EscapeDialog(parentFrame, "Event Supplier Details", false);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				eventSupplierDetails.requestFocus();
			}
			// If the panel reports changes, the user is asked to save; Yes runs okayAction(true),
			// which disposes the dialog when the save succeeds.
			public void windowClosing(WindowEvent e) {
				if (modified()) {
					int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (option == JOptionPane.YES_OPTION) {
						okayAction(true);
					}
				}
			}
			// Runs after dispose, whether it comes from Ok, Cancel or the close path; it asks
			// again if the panel still reports changes, then always notifies the parent through
			// dialogClosed.
			public void windowClosed(WindowEvent e) {
				if (modified()){
					int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (option == JOptionPane.YES_OPTION) {
						okayAction(true);
					}
				}
				dialogClosed();
			}
		});
		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				okayAction(true);
			}
		});
		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				dialog.dispose();
			}
		});
		JPanel buttonPanel = new JPanel();
		// Two rows and zero columns stack Ok above Cancel in one column with a 5 pixel gap.
		buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5, 5));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		dialog.getContentPane().add(eventSupplierDetails, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		dialog.pack();
		// Centres the dialog over the parent frame: a frame at (100,50) sized 800x600 with a
		// 400x300 dialog gives a shift of (200,150), so the dialog sits at (300,200).
		Point point = parentFrame.getLocation();
		int frameHeight = parentFrame.getHeight();
		int frameWidth = parentFrame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);
		point.translate(translateX, translateY);
		dialog.setLocation(point);
	}

	private void init() {
		eventSupplierDetails.init();
	}

	/**
	 * Only the panel's own change tracking is consulted.
	 */
	private boolean modified() {
		boolean modifiedFlag = false;
		if(eventSupplierDetails.modified()){
			modifiedFlag = true;
		}
		return modifiedFlag;
	}

	public void okayAction(Boolean dispose){
		// The unboxed argument selects the private primitive overload; the event ID is then set on
		// the panel whether or not the save succeeded.
		okayAction(dispose.booleanValue());
		eventSupplierDetails.setEventID(eventID);
	}

	/**
	 * Any exception from the save or a parent callback shows an error box and leaves the dialog
	 * open with its mode unchanged.
	 */
	private void okayAction(boolean dispose){
		try {
			save();
			if(mode == mode_VIEW){
				eventSupplierSaved();
			}
			if(mode == mode_ADD){
				// The parent's returned row number is kept so later saves report against that row.
				rowID = eventSupplierAdded();
			}
			if(dispose){
				dialog.dispose();
			}else{
				// Switching to VIEW makes the next save of this entry report as an update rather
				// than another addition.
				mode = mode_VIEW;
			}
		} catch (Exception ex){
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * On any failure Params.db is rolled back; a failed rollback is ignored so the original error
	 * is what propagates.
	 */
	private void save() throws Exception {
		try {
			eventSupplierID = eventSupplierDetails.save();
		} catch (SQLException ex) {
			try {
				Params.db.rollback();
			} catch (SQLException re) {
			}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		} catch (Exception ex) {
			try {
				Params.db.rollback();
			} catch (SQLException re) {
			}
			throw ex;
		}
	}

	/**
	 * The parent needs public eventSupplierSaved(Integer, Integer, String, String, String,
	 * Integer, String), which receives the row, entry ID, description, supplier name, company
	 * name, quote status ID and status name. An exception thrown inside it is rethrown unwrapped.
	 */
	public void eventSupplierSaved() throws Exception {
		try {
			Class[] parameterTypes = {java.lang.Integer.class, java.lang.Integer.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.Integer.class, java.lang.String.class};
			Object[] arguments = {new Integer(rowID), new Integer(eventSupplierID), eventSupplierDetails.getDescription(), eventSupplierDetails.getSupplier().getName(), eventSupplierDetails.getSupplier().getCompanyOrganisationName(), new Integer(eventSupplierDetails.getSupplierQuoteStatusID()), eventSupplierDetails.getSupplierQuoteStatusName()};
			Method eventSupplierSavedMethod = parent.getClass().getMethod("eventSupplierSaved", parameterTypes);
			eventSupplierSavedMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw new Exception("No eventSupplierSaved method found");
		} catch (IllegalAccessException e) {
			throw new Exception("The eventSupplierSaved method could not be accessed");
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}
	
	/**
	 * Same as eventSupplierSaved without the row number; the parent's Integer result is unboxed
	 * and becomes the new row number.
	 */
	public int eventSupplierAdded() throws Exception {
		try {
			Class[] parameterTypes = {java.lang.Integer.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.Integer.class, java.lang.String.class};
			Object[] arguments = {new Integer(eventSupplierID), eventSupplierDetails.getDescription(), eventSupplierDetails.getSupplier().getName(), eventSupplierDetails.getSupplier().getCompanyOrganisationName(), new Integer(eventSupplierDetails.getSupplierQuoteStatusID()), eventSupplierDetails.getSupplierQuoteStatusName()};
			Method eventSupplierAddedMethod = parent.getClass().getMethod("eventSupplierAdded", parameterTypes);
			return ((Integer) eventSupplierAddedMethod.invoke(parent, arguments)).intValue();
		} catch (NoSuchMethodException e) {
			throw new Exception("No eventSupplierAdded method found");
		} catch (IllegalAccessException e) {
			throw new Exception("The eventSupplierAdded method could not be accessed");
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}
	

	/**
	 * Null parameter types and arguments make getMethod and invoke target a no-argument public
	 * method on the parent.
	 */
	public void refreshContracts() throws Exception {
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method refreshContractsMethod = parent.getClass().getMethod("refreshContracts", parameterTypes);
			refreshContractsMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw new Exception("No refreshContracts method found");
		} catch (IllegalAccessException e) {
			throw new Exception("The refreshContracts method could not be accessed");
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	public void refreshRelatedFiles() throws Exception {
	    try {
	      Class[] parameterTypes = null;
	      Object[] arguments = null;
	      Method refreshRelatedFilesMethod = parent.getClass().getMethod("refreshRelatedFiles", parameterTypes);
	      refreshRelatedFilesMethod.invoke(parent, arguments);
	    } catch (NoSuchMethodException e) {
	      throw new Exception("No refreshRelatedFiles method found");
	    } catch (IllegalAccessException e) {
	      throw new Exception("The refreshRelatedFiles method could not be accessed");
	    } catch (InvocationTargetException e) {
	      throw (Exception) e.getCause();
	    }
	  }

	/**
	 * Passes the directory through to the parent's public setRelatedFilesDirectory(File).
	 */
	public void setRelatedFilesDirectory(File relatedFilesDirectory) throws Exception {
	    try {
	      Class[] parameterTypes = {File.class};
	      Object[] arguments = {relatedFilesDirectory};
	      Method setRelatedFilesDirectoryMethod = parent.getClass().getMethod("setRelatedFilesDirectory", parameterTypes);
	      setRelatedFilesDirectoryMethod.invoke(parent, arguments);
	    } catch (NoSuchMethodException e) {
	      throw new Exception("No setRelatedFilesDirectory method found");
	    } catch (IllegalAccessException e) {
	      throw new Exception("The setRelatedFilesDirectory method could not be accessed");
	    } catch (InvocationTargetException e) {
	      throw (Exception) e.getCause();
	    }
	  }

	/**
	 * Unlike the other forwarders, failures here are only printed, so a parent without
	 * dialogClosed does not stop the dialog from closing.
	 */
	private void dialogClosed() {
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
			dialogClosedMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
}
