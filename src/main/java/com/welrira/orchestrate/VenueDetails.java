package com.welrira.orchestrate;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/** <p>Title: Venue Details </p>
*/
public class VenueDetails
{
	/**
	 * Selects which parent callback okayAction makes after a save: venueAdded for mode_ADD,
	 * venueSaved for mode_VIEW.
	 */
	private static final byte mode_ADD = 0;
	private static final byte mode_VIEW = 1;

	/** Parent Object from which this was called */
	private Object parent;
	/** Dialog box for the VenueDetails */
	private EscapeDialog dialog;
	/** Button to indicate that the entered details are okay */
	private JButton okay = new JButton("Ok");
	/** Button cancelling the dialog box */
	private JButton cancel = new JButton("Cancel");
	/** Class holding the Venue details */
	private Venue venueDetails;

	/** Venue ID */
	private long venueID = 0;
	/** Row ID in the parents table */
	private int rowID = 0;
	/** Mode for this screen */
	private byte mode;



	/** Constructor for the VenueDetails - requires the parent
	* from which we were called.
	* @param parent Parent Object
	*/
	public VenueDetails(Object parent)
	{
		this.parent = parent;
		// One Venue panel is created here and reused by every dialog this object opens, so add()
		// must clear it and find() must reload it.
		venueDetails = new Venue(this);
	}



	/** Add mode to find details of a new venue
	*/
	public void add()
	{
		// Zero ids mark a new record; venueID is only replaced by the value save() returns.
		rowID = 0;
		venueID = 0;
		mode = mode_ADD;

		createDialog();
		init();

		// Clearing comes after init() so a reused panel shows no values left from an earlier
		// venue.
		venueDetails.clear();
		dialog.setVisible(true);
	}



	/** View mode to find the details of an existing venue record
	* @param rowID Row ID in the parents table
	* @param venueID Venue ID for the record
	*/
	public void find(int rowID, long venueID) throws Exception
	{
		this.rowID = rowID;
		this.venueID = venueID;
		mode = mode_VIEW;

		createDialog();
		init();

		// Loads the stored record into the panel before the dialog is shown.
		venueDetails.find(this.venueID);
		dialog.setVisible(true);
	}



	/** Method to create the dialog box to get the details */
	private void createDialog()
	{
		// The dialog is not modal, so add() and find() return while it is still open.
		dialog = new EscapeDialog(Params.frame, "Venue Details", false);
		dialog.addWindowListener(new WindowAdapter()
			{
				public void windowOpened(WindowEvent e)
				{
					venueDetails.requestFocus();
				}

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
		// Two rows with a 5 pixel vertical gap stack Ok above Cancel.
		buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);

		JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout(5, 5));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        dialog.getContentPane().add(venueDetails, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		dialog.pack();
        // getLocation returns a new Point, so translating it does not move the frame.
        final Point point = Params.frame.getLocation();
		final int frameHeight = Params.frame.getHeight();
		final int frameWidth = Params.frame.getWidth();
		final int dialogHeight = dialog.getHeight();
		final int dialogWidth = dialog.getWidth();
		// Centres the dialog on the frame, e.g. frame 800x600 at (100,50) with dialog 400x300
		// gives a shift of (200,150) and a location of (300,200).
		final int translateX = frameWidth/2 - dialogWidth/2;
		final int translateY = frameHeight/2 - dialogHeight/2;
		point.translate(translateX, translateY);
		dialog.setLocation(point);
	}



	/** Method to initialise all the components */
	private void init()
	{
		venueDetails.init();
	}



	/** Method to test if the value have changed in the dialog or not.
	* @return True if changed else false
	*/
	private boolean modified()
	{
		boolean modifiedFlag = false;

		if (venueDetails.modified())
		{
			modifiedFlag = true;
		}

		return modifiedFlag;
	}



	/** Method called when the okay button is pressed */
	private void okayAction()
	{
		try
		{
			// The dialog is disposed only when the save and the parent callback both succeed.
			// Otherwise the error is shown and the dialog stays open.
			save();

			if (mode==mode_VIEW)
			{
				venueSaved();
			}
			if (mode==mode_ADD)
			{
				venueAdded();
			}

			dialog.dispose();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}



	/**	Method to update the Venue details */
	private void save() throws Exception
	{
		try
		{
			// The id returned by the save replaces venueID, so venueAdded receives the id of the
			// new record.
			venueID = venueDetails.save();
			Params.db.commit();
		}
		catch (SQLException ex)
		{
			try
			{
				// A failure while rolling back is ignored, so the caller sees the original error.
				Params.db.rollback();
			}
			catch (SQLException re)
			{}

			// Adds the SQL state and vendor error code to the message shown to the user.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
			try
			{
				Params.db.rollback();
			}
			catch (SQLException re)
			{}

			throw ex;
		}
	}



	/** Method to call the venueSaved method of the parent to indicate that
	* the details have changed.
	* The parent object must contain a method with the following parameters
	* to accept the value when it wants to.<br>
	* 1. an Integer - indicating the row id in the table <br>
	* 2. a Long - indicating the VenueID <br>
	* 3. an Integer - indicating the VenueType <br>
	* 4. a String - indicating the Name of the Venue <br>
	* 5. an Address - indicating the address of the Venue <br>
	* 6. a String - indicating the email address of the Venue <br>
	* 7. a String - indicating the phone number of the Venue <br>
	* 8. a String - indicating the fax number of the Venue <br>
	*/
	public void venueSaved() throws Exception
	{
		try
		{
			final Class[] parameterTypes = new Class[] {	Integer.class,
														Long.class,
														Integer.class,
														String.class,
														Address.class,
														String.class,
														String.class,
														String.class };

			final Object[] arguments = new Object[] {	new Integer(rowID),
													new Long(venueID),
													new Integer(venueDetails.getVenueType()),
													venueDetails.getName(),
													venueDetails.getAddress(),
													venueDetails.getEmailAddress1(),
													venueDetails.getPhoneNumber1(),
													venueDetails.getFaxNumber() };

			// getMethod finds only public methods whose parameter types match exactly, so the
			// parent must declare boxed types in this order, not primitives.
			final Method venueSavedMethod = parent.getClass().getMethod("venueSaved", parameterTypes);
			venueSavedMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw new Exception("No venueSaved method found");
		}
		catch (IllegalAccessException e)
		{
			throw new Exception("The venueSaved method could not be accessed");
		}
		catch (InvocationTargetException e)
		{
			// Rethrows the exception raised by the parent's method, not the reflection wrapper.
			throw (Exception)e.getCause();
		}
	}



	/** Method to call the venueAdded method of the parent to indicate that
	* a venue has been added.
	* The parent object must contain a method with the following parameters
	* to accept the value when it wants to.<br>
	* 1. a Long - indicating the VenueID <br>
	* 2. an Integer - indicating the VenueType <br>
	* 3. a String - indicating the Name of the Venue <br>
	* 4. an Address - indicating the address of the Venue <br>
	* 5. a String - indicating the email address of the Venue <br>
	* 6. a String - indicating the phone number of the Venue <br>
	* 7. a String - indicating the fax number of the Venue <br>
	*/
	public void venueAdded() throws Exception
	{
		try
		{
			final Class[] parameterTypes = new Class[] {	Long.class,
														Integer.class,
														String.class,
														Address.class,
														String.class,
														String.class,
														String.class };

			// venueID already holds the id from save(), which has been committed before this call.
			final Object[] arguments = new Object[] {	new Long(venueID),
													new Integer(venueDetails.getVenueType()),
													venueDetails.getName(),
													venueDetails.getAddress(),
													venueDetails.getEmailAddress1(),
													venueDetails.getPhoneNumber1(),
													venueDetails.getFaxNumber() };

			final Method venueAddedMethod = parent.getClass().getMethod("venueAdded", parameterTypes);
			venueAddedMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw new Exception("No venueAdded method found");
		}
		catch (IllegalAccessException e)
		{
			throw new Exception("The venueAdded method could not be accessed");
		}
		catch (InvocationTargetException e)
		{
			throw (Exception)e.getCause();
		}
	}
}
