/*
 * Shows one contact's history entries in a three-column Swing table and keeps them in step with
 * tblContactHistory. find loads rows through the inner table model, which holds visible values and
 * hidden key values in two parallel vectors and remembers which row indexes have unsaved changes.
 * The add button, a double-click or Enter open a ContactHistoryDetails dialog, which calls back
 * saveDetails to write into the model. save then inserts or updates the marked rows, while delete
 * removes stored rows and their linked email, attachment or letter records at once.
 * contactEmailSent records a sent email and a matching history entry in one committed transaction
 * and reloads the table. contactID, eventID, sortColumn and sortDirection are set by find, save
 * and the header clicks, and every query reads them.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.DateTimeField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.FileManager;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Holds the history table and its add and delete buttons; the constructor's contactType only picks
 * fallback wording in email notes, while VIEW_CONTACT and CREATE_CONTACT are dialog modes, a
 * separate set of values.
 */
class ContactHistory extends JPanel
{
	/**
	 * Compared against 1, 2 and 3 in contactEmailSent to choose "the client", "the contact" or
	 * "the supplier" when no name is stored; it is not one of the mode constants below.
	 */
	private byte contactType;

	/**
	 * Modes passed to ContactHistoryDetails and back into saveDetails: VIEW fills the dialog from
	 * an existing row, CREATE opens it empty and makes saveDetails insert a new row.
	 */
	public static final byte VIEW_CONTACT = 0;
	public static final byte CREATE_CONTACT = 1;

	/**
	 * The model owns all row data and no row sorter is installed, so table row indexes equal model
	 * indexes; sorting is done by the database query instead.
	 */
	private ContactHistoryModel contactHistoryModel = new ContactHistoryModel();
	private JTable contactHistoryTable = new JTable(contactHistoryModel);
	private JScrollPane contactHistoryTableScrollPane = new JScrollPane(contactHistoryTable);

	/**
	 * Model column used by executeQuery's order by clause (0 date/time, 1 type, 2 notes); the
	 * table starts sorted newest first by date.
	 */
	private int sortColumn = 0;
	private String sortDirection = "desc";

	/**
	 * selectedRow tracks the lowest selected index; previousSelectedRow keeps the value before the
	 * last selection change so the Enter handler can open the row that was selected before Enter
	 * moved the selection.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;
	private int contactRow = 0;

	/**
	 * contactID scopes every query, insert and delete; eventID is written into inserted rows and
	 * filters loading only when it is above zero.
	 */
	private long contactID = 0;
	private long eventID = 0;

	/**
	 * The currently open details dialog, or null; it is closed before another one opens and
	 * cleared by dialogClosed.
	 */
	private ContactHistoryDetails details;

	/**
	 * Set when deleteRow removes a row that existed in the database; makes modified() report true
	 * even with no pending edits, and is reset by clear and save.
	 */
	private boolean deletedRows = false;

	ContactHistory(byte contactType)
	{
		this.contactType = contactType;

		JPanel controlPanel = setupControlPanel();
		resultsTable();

		setLayout(new BorderLayout(0, 5));
		add(controlPanel, BorderLayout.NORTH);
		add(contactHistoryTableScrollPane, BorderLayout.CENTER);
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	/**
	 * Both buttons first run Params.navigation.actionSave and go on only when it returns true, so
	 * pending changes elsewhere are dealt with before the history is changed.
	 */
	private JPanel setupControlPanel()
	{
		JButton addButton = new JButton(Images.addIcon);
		addButton.setMaximumSize(new Dimension(22, 22));
		addButton.setPreferredSize(new Dimension(22, 22));
		addButton.setToolTipText("Add record");
		addButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (Params.navigation.actionSave())
				{
					add();
				}
			}
		});

		JButton deleteButton = new JButton(Images.deleteIcon);
		deleteButton.setMaximumSize(new Dimension(22, 22));
		deleteButton.setPreferredSize(new Dimension(22, 22));
		deleteButton.setToolTipText("Delete record");
		deleteButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The confirmation matters because delete removes database rows, and linked email,
				// attachment and letter records, immediately rather than at the next save.
				int option = JOptionPane.showConfirmDialog(Params.frame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

				if (option == JOptionPane.YES_OPTION)
				{
					try
					{
						if (Params.navigation.actionSave())
						{
							delete();
						}
					}
					catch (Exception ex)
					{
						// Errors from delete, including "No Row Selected", surface here as a
						// message dialog instead of propagating.
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		controlPanel.add(addButton);
		controlPanel.add(deleteButton);

		return controlPanel;
	}

	private void resultsTable()
	{
		contactHistoryTable.setPreferredScrollableViewportSize(new Dimension(420, 70));
		setColumnSizes();
		setColumnCells();
		contactHistoryTable.setShowHorizontalLines(false);
		// Doubled so the multi-line notes renderer has room for two lines of text per row.
		contactHistoryTable.setRowHeight(contactHistoryTable.getRowHeight() * 2);
		JTableHeader th = contactHistoryTable.getTableHeader();
		// A header click re-sorts by reloading from the database; it is ignored while the model
		// has unsaved edits, because find replaces the row vectors and would discard them.
		th.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = contactHistoryTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				// Converted to a model index so the mapping holds even if columns are dragged; -1
				// means the click missed every column.
				int column = contactHistoryTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1 && ! contactHistoryModel.modified())
				{
					// Clicking the current sort column flips the direction and a new column always
					// starts ascending. Example: sorted by date desc, a click on date gives date
					// asc, then a click on notes gives notes asc.
					if (column == sortColumn)
					{
						if (sortDirection.equals("asc"))
						{
							sortDirection = "desc";
						}
						else
						{
							sortDirection = "asc";
						}
					}
					else
					{
						sortDirection = "asc";
					}
					sortColumn = column;
					find();
				}
			}
		});

		contactHistoryTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener()
				{
					public void valueChanged(ListSelectionEvent e)
					{
						// Order matters: previousSelectedRow must capture the old value before
						// selectedRow is overwritten. getMinSelectionIndex returns -1 when the
						// selection becomes empty.
						previousSelectedRow = selectedRow;
						selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
					}
				}
		);

		contactHistoryTable.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Double-click opens the currently selected row in view mode.
				if (e.getClickCount() == 2)
				{
					contactDetail(VIEW_CONTACT, selectedRow);
				}
			}
		});

		contactHistoryTable.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				// Enter in a JTable moves the selection down one row before keyTyped arrives, so
				// the row that was selected when Enter was pressed is found in
				// previousSelectedRow.
				if (ke.getKeyChar() == KeyEvent.VK_ENTER)
				{
					contactDetail(VIEW_CONTACT, previousSelectedRow);
				}
			}
		});
	}

	/**
	 * Must be reapplied after every fireTableChanged(null): JTable treats a null event as a
	 * structure change and rebuilds its columns, which drops widths and renderers.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;

		column = contactHistoryTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(130);
		column = contactHistoryTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(140);
		column = contactHistoryTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(170);

	}

	/**
	 * Installs renderers and the notes editor on the current column objects; like setColumnSizes
	 * it has to run again whenever the columns are rebuilt.
	 */
	private void setColumnCells()
	{
		TableCellRenderer headerRenderer = contactHistoryTable.getTableHeader().getDefaultRenderer();
		// Only the stock header renderer exposes these setters; any other header renderer is left
		// as it is.
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Contact History");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
		MultiLineCellEditor editor = null;

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Contact date/time");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		contactHistoryTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Contact type");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		contactHistoryTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		// Column 2 is the only editable column, so it also gets an editor; clicks and keys inside
		// the editor go to it rather than the table, which is why it repeats the table's
		// double-click and Enter handlers.
		multiLineRenderer = new MultiLineCellRenderer(false);
		multiLineRenderer.setToolTipText("Contact notes");
		contactHistoryTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
		editor = new MultiLineCellEditor(Params.frame, "Contact notes", false, false);
		editor.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					contactDetail(VIEW_CONTACT, selectedRow);
				}
			}
		});
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				if (ke.getKeyChar() == KeyEvent.VK_ENTER)
				{
					contactDetail(VIEW_CONTACT, previousSelectedRow);
				}
			}
		});
		contactHistoryTable.getColumnModel().getColumn(2).setCellEditor(editor);
	}

	/**
	 * Builds the "Contact type" text from the type name, a direction word and the user. Type 3
	 * adds " call" then " made" for direction 1; other types add " sent" for direction 1; any
	 * other direction appends the lower-cased Params.contactDirections entry. Example: type 3,
	 * direction 1, user ABC gives the type-3 name plus " call made by ABC"; type 1, direction 1,
	 * user SYSTEM gives the type-1 name plus " sent". Both numbers index arrays directly.
	 */
	public static String formatContactHistoryType(int type, int madeOrReceived, String userID)
	{
		String contactHistoryType;

		contactHistoryType = Params.contactHistoryTypes[type];
		if (type == 3)
		{
			contactHistoryType = contactHistoryType + " call";
			if (madeOrReceived == 1)
			{
				contactHistoryType = contactHistoryType + " made";
			}
			else
			{
				contactHistoryType = contactHistoryType + " " + Params.contactDirections[madeOrReceived].toLowerCase();
			}
		}
		else
		{
			if (madeOrReceived == 1)
			{
				contactHistoryType = contactHistoryType + " sent";
			}
			else
			{
				contactHistoryType = contactHistoryType + " " + Params.contactDirections[madeOrReceived].toLowerCase();
			}
		}
		// Null, empty and SYSTEM users add no " by" suffix.
		if (userID != null && !userID.equals("") && !userID.equals("SYSTEM"))
		{
			contactHistoryType = contactHistoryType + " by " + userID;
		}

		return contactHistoryType;
	}

	/**
	 * Opens a fresh details dialog for rowId, replacing any open one. In VIEW mode it copies that
	 * row's display and key values into the dialog; in CREATE mode the dialog starts empty and
	 * rowId only sets the highlighted row. The dialog later calls back saveDetails and
	 * dialogClosed.
	 */
	private void contactDetail(byte mode, int rowId)
	{
		DateTimeField contactDateTime = new DateTimeField();
		contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		if (details != null)
		{
			details.close();
		}

		String contactEmailAddress = "";

		// set selected row
		if (contactHistoryModel.getRowCount() > 0)
		{
			// Selection and the stored email address (key 6) are taken only when rows exist, so on
			// an empty table the dialog gets an empty address.
			contactHistoryTable.clearSelection();
			contactHistoryTable.addRowSelectionInterval(rowId, rowId);
			contactEmailAddress = (String) contactHistoryModel.getKeyValueAt(rowId, 6);
		}

		// The wait cursor covers building and filling the dialog and is reset at the end.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		contactHistoryTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The dialog receives contactID and 0L, not eventID.
		details = new ContactHistoryDetails(this, contactID, 0L, mode, rowId, contactEmailAddress);
		if (mode == VIEW_CONTACT)
		{
			try
			{
				// An empty or unparseable date string is ignored, leaving the field without that
				// value.
				contactDateTime.setDateTime((String) contactHistoryModel.getValueAt(rowId, 0));
			}
			catch (Exception ex) { }
			// Key slots: 1 type, 2 madeOrReceived, 3 userID, 4 filename, 5 emailID, 7 letterID;
			// the notes come from display column 2, which may have been edited in place.
			int contactHistoryType = ((Integer) contactHistoryModel.getKeyValueAt(rowId, 1)).intValue();
			int madeOrReceived = ((Integer) contactHistoryModel.getKeyValueAt(rowId, 2)).intValue();
			String userID = (String) contactHistoryModel.getKeyValueAt(rowId, 3);
			String contactNotes = (String) contactHistoryModel.getValueAt(rowId, 2);
			String filename = (String) contactHistoryModel.getKeyValueAt(rowId, 4);
			long emailID = ((Long) contactHistoryModel.getKeyValueAt(rowId, 5)).longValue();
			long letterID = ((Long) contactHistoryModel.getKeyValueAt(rowId, 7)).longValue();
			details.viewDetails(contactDateTime.getDateTime(), contactHistoryType, madeOrReceived, userID, contactNotes, filename, emailID, letterID);
		}
		else if (mode == CREATE_CONTACT)
		{
			details.addDetails();
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		contactHistoryTable.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Called when the dialog closes; drops the reference so add and contactDetail do not close it
	 * again, and reapplies column settings in case the table was rebuilt meanwhile.
	 */
	public void dialogClosed()
	{
		setColumnSizes();
		setColumnCells();

		details = null;

		requestFocus();
	}

	/**
	 * Boxed-argument entry point for the dialog's save; unwraps the values and shows any failure
	 * as an error dialog instead of throwing.
	 */
	public void saveDetails(Byte modeParam, Integer rowParam)
	{
		byte mode = modeParam.byteValue();
		int row = rowParam.intValue();

		// save contact details
		try
		{
			saveDetails(mode, row);
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Copies the dialog's fields into a model row, either a newly inserted one (CREATE) or the
	 * given row. Nothing reaches the database here; the row is only marked modified for the
	 * model's save.
	 */
	private void saveDetails(byte mode, int row) throws Exception
	{
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		contactHistoryTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		DateTimeField contactDateTime = new DateTimeField();
		contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		contactDateTime.setDateTime(details.getContactDateTime());
		int type = details.getContactHistoryType();
		int madeOrReceived = details.getMadeOrReceived();
		String userID = details.getUserID();
		String contactNotes = details.getContactNotes();
		String filename = details.getCorrespondenceFilename();
		long emailID = details.getEmailID();
		long letterID = details.getLetterID();

		String contactHistoryType = formatContactHistoryType(type, madeOrReceived, userID);

		// New rows go just below the selected row, or at the top when nothing is selected.
		// Example: row 4 selected gives a new row at 5; no selection gives row 0.
		int rowId = 0;
		if (mode == CREATE_CONTACT)
		{
			if (contactHistoryTable.getSelectedRowCount() > 0)
			{
				rowId = contactHistoryTable.getSelectedRow();
				rowId++;
			}
			contactHistoryModel.addRow(rowId);
		}
		else
		{
			rowId = row;
		}
		// setValueAt records rowId in modifiedRows while the key setters below do not, so writing
		// the display values is what marks the row. Key 0 (ID) stays null on new rows, which makes
		// the model's save insert them.
		contactHistoryModel.setValueAt(contactDateTime.getText(), rowId, 0);
		contactHistoryModel.setValueAt(contactHistoryType, rowId, 1);
		contactHistoryModel.setValueAt(contactNotes, rowId, 2);
		contactHistoryModel.setKeyValueAt(new Integer(type), rowId, 1);
		contactHistoryModel.setKeyValueAt(new Integer(madeOrReceived), rowId, 2);
		contactHistoryModel.setKeyValueAt(userID, rowId, 3);
		contactHistoryModel.setKeyValueAt(filename, rowId, 4);
		contactHistoryModel.setKeyValueAt(new Long(emailID), rowId, 5);
		contactHistoryModel.setKeyValueAt(new Long(letterID), rowId, 7);
		// A null event makes JTable rebuild its columns and clear the selection, hence the column
		// setup and reselection that follow.
		contactHistoryModel.fireTableChanged(null);
		setColumnSizes();
		setColumnCells();
		Params.frame.setCursor(Cursor.getDefaultCursor());
		contactHistoryTable.setCursor(Cursor.getDefaultCursor());
		contactHistoryTable.addRowSelectionInterval(rowId, rowId);
		if (mode == CREATE_CONTACT)
		{
			// Only a newly inserted row may sit outside the visible area after the rebuild.
			scrollRowToVisible(rowId);
		}
		// Switching the dialog to VIEW on this row means a second save from it updates the same
		// row instead of adding another.
		details.setMode(VIEW_CONTACT);
		details.setRow(rowId);
		Params.navigation.actionSave();
	}

	/**
	 * Moves the viewport so the row's top-left corner is at the top of the visible area.
	 */
	private void scrollRowToVisible(int row)
	{
		JViewport viewport = contactHistoryTableScrollPane.getViewport();
		Rectangle rect = contactHistoryTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	public void init()
	{
	}

	/**
	 * Empties the model and resets the deletion flag so modified() reports false; column setup is
	 * redone because the model fires a structure change.
	 */
	public void clear()
	{
		contactHistoryModel.clear();
		contactHistoryModel.clear();
		setColumnSizes();
		setColumnCells();
		deletedRows = false;
	}

	/**
	 * Public load entry: stores the scope and reloads; the private find() reuses the stored IDs
	 * for header re-sorts and the reload after emailing.
	 */
	public void find(long contactID, long eventID)
	{
		this.contactID = contactID;
		this.eventID = eventID;
		find();
	}

	/**
	 * Reloads rows with the current sort. With rows it selects the first one and focuses the
	 * table; with none it resets the model. A query error is shown in a dialog rather than thrown.
	 */
	private void find()
	{
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		contactHistoryTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			contactHistoryModel.executeQuery();
			setColumnSizes();
			setColumnCells();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		if (contactHistoryModel.getRowCount() < 1)
		{
			contactHistoryModel.clear();
			contactHistoryModel.clear();
			setColumnSizes();
			setColumnCells();
		}
		else
		{
			// The rebuild cleared the selection, so the first row is selected again.
			contactHistoryTable.addRowSelectionInterval(0, 0);
			contactHistoryTable.requestFocus();
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		contactHistoryTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Opens an empty dialog in CREATE mode; the current selectedRow only sets which row is
	 * highlighted.
	 */
	public void add()
	{
		if (details != null)
		{
			details.close();
		}

		// add contact Details
		contactDetail(CREATE_CONTACT, selectedRow);
	}

	/**
	 * Deletes each selected row from the model, and at once from the database when it was stored
	 * there. Throws when nothing is selected.
	 */
	public void delete() throws Exception
	{
		int rowId = 0;

		if (contactHistoryTable.getSelectedRowCount() > 0)
		{
			rowId = contactHistoryTable.getSelectedRow();
			// Find out which indexes are selected.
			int[] selectRows = contactHistoryTable.getSelectedRows();
			// Going from the highest selected index down keeps the lower indexes valid, since
			// removing a row shifts only the rows after it. Example: rows 1 and 3 selected; row 3
			// goes first, and row 1 is still row 1.
			for (int i = contactHistoryTable.getSelectedRowCount() - 1; i >= 0; i--)
			{ // use opposite order
				rowId = selectRows[i];
				try
				{
					contactHistoryModel.deleteRow(rowId);
				}
				catch (Exception e)
				{
					throw e;
				}
				// Selects the row above the deleted one, or row 0 when the top row was deleted;
				// with an empty table nothing is selected.
				if (contactHistoryModel.getRowCount() > 0)
				{
					contactHistoryTable.clearSelection();
					if (rowId == 0)
					{
						contactHistoryTable.addRowSelectionInterval(0, 0);
					}
					else
					{
						contactHistoryTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}
		}
		else
		{
			throw new Exception("No Row Selected");
		}
	}

	/**
	 * Persists every row marked modified under the given contact and event; rows deleted earlier
	 * are already gone from the database. On success the deletion flag resets so modified()
	 * becomes false.
	 */
	public void save(long contactID, long eventID) throws Exception
	{
		this.contactID = contactID;
		this.eventID = eventID;

		// save contact History
		try
		{
			contactHistoryModel.save();
		}
		catch (Exception e)
		{
			throw e;
		}

		setColumnSizes();
		setColumnCells();
		deletedRows = false;
	}

	public boolean modified()
	{
		return contactHistoryModel.modified();
	}

	/**
	 * Records an email that was sent: inserts the tblEmail row, copies and records attachments,
	 * saves pending history rows, adds an "email sent" history entry, commits and reloads the
	 * table. Any failure rolls back the transaction and is rethrown.
	 */
	public void contactEmailSent(String emailToList, String emailCCList, String emailBCCList, String emailFromList, String emailSubject, String emailMessage, Vector<File> emailAttachments, Integer importanceType, String standardLetterName, Integer contractType) throws Exception
	{
		String saveStatement = null;

		int emailImportance = importanceType.intValue();

		// Stored as "T" or "F"; a null list and an empty list both give "F".
		String attachments = "F";
		if (emailAttachments != null && !emailAttachments.isEmpty())
		{
			attachments = "T";
		}

		LightDateTimeField emailSentDate = new LightDateTimeField();
		emailSentDate.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		emailSentDate.setDateTime(Params.getCurrentTime());

		try
		{
			// The email ID comes from IDGenerator and also names the attachment directory and
			// links the history entry.
			long emailID = IDGenerator.getID("tblEmail", "ID");

			// The send date and content type are literals in the text, so the nine placeholders
			// map to ID, from, to, cc, bcc, subject, attachments flag, importance and message, in
			// that order.
			saveStatement = " insert into tblEmail" +
			"	(ID," +
			"	 FromList," +
			"	 ToList," +
			"	 CCList," +
			"	 BCCList," +
			"	 Subject," +
			"	 SentReceivedDate," +
			"	 MessageContentType," +
			"	 Attachments," +
			"	 Importance," +
			"	 MessageText) values (?,?,?,?,?,?," +
			emailSentDate.getDBDateTime() + "," +
			"'text/html',"	+
			"?,?,?)";
			PreparedStatement emailStatement = Params.db_statement.getConnection().prepareStatement(saveStatement);
			try
			{
				emailStatement.setLong(1, emailID);
				emailStatement.setString(2, emailFromList);
				emailStatement.setString(3, emailToList);
				emailStatement.setString(4, emailCCList);
				emailStatement.setString(5, emailBCCList);
				emailStatement.setString(6, emailSubject);
				emailStatement.setString(7, attachments);
				emailStatement.setInt(8, emailImportance);
				emailStatement.setString(9, emailMessage);
				emailStatement.executeUpdate();
			}
			finally
			{
				emailStatement.close();
			}

			if (emailAttachments != null && !emailAttachments.isEmpty())
			{
				// Attachments go in a directory named after the email ID under
				// Params.attachmentDirectory.
				File directory = new File(Params.attachmentDirectory, "" + emailID);
				FileManager.createDirectory(directory);

				for (int i = 0; i < emailAttachments.size(); i++)
				{
					// Each file is copied on its own CopyFileThread that is started and not waited
					// for, so the record below may be written before the copy finishes.
					// AttachmentID numbers the files 1, 2, 3 in list order.
					File emailAttachment = (File) emailAttachments.elementAt(i);
					File attachmentFile = new File(directory, emailAttachment.getName());
					(new CopyFileThread(emailAttachment, attachmentFile)).start();
					int attachmentID = i + 1;
					saveStatement = " insert into tblEmailAttachment" +
					"	(EmailID," +
					"	 AttachmentID," +
					"	 Filename) values (" +
					emailID + "," +
					attachmentID + ",?)";
					PreparedStatement attachmentStatement = Params.db_statement.getConnection().prepareStatement(saveStatement);
					try
					{
						// The stored filename is the copy's path as formatted by
						// StringManager.slashStringFormat; deleteRow later reads it back to delete
						// the file.
						attachmentStatement.setString(1, StringManager.slashStringFormat(attachmentFile.getPath()));
						attachmentStatement.executeUpdate();
					}
					finally
					{
						attachmentStatement.close();
					}
				}
			}

			// store the entries not saved yet, so that the reload below keeps them
			contactHistoryModel.save();

			// Runs after the model's save so that max(ID) already counts the rows that save just
			// inserted, and the new entry takes the next ID.
			int ID = getContactHistoryID();

			String salutation;
			String forenames;
			String surname;
			String contactName = "";
			String query = " select Salutation," +
			"	     Forenames," +
			"	     Surname" +
			" from   tblContact" +
			" where  ID = " + contactID;
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next())
			{
				salutation = resultSet.getString(1);
				forenames = resultSet.getString(2);
				surname = resultSet.getString(3);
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
			// When no name is stored or the contact is not found, contactType picks the fallback
			// wording; other contactType values keep the empty name.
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

			String contactNotes = "";
			// Example: letter name "Welcome" gives "Welcome email sent to" plus the name; no
			// letter name gives "Email sent to" plus the name.
			if (standardLetterName != null && !standardLetterName.equals(""))
			{
				contactNotes = standardLetterName + " email sent to " + contactName;

			}
			else
			{
				contactNotes = "Email sent to " + contactName;
			}

			// The entry is type 1, direction 1, which formatContactHistoryType shows as the type-1
			// name plus " sent", attributed to Params.userID.
			saveStatement = " insert into tblContactHistory" +
			"	(ContactID," +
			"	 ID," +
			"	 EventID," +
			"	 ContactDateTime," +
			"	 ContactHistoryType," +
			"	 MadeOrReceived," +
			"	 UserID," +
			"	 ContactNotes," +
			"	 EmailID) values (" +
			contactID + "," +
			ID + "," +
			eventID + "," +
			emailSentDate.getDBDateTime() + "," +
			1 + "," +
			1 + "," +
			"?,?," +
			emailID + ")";
			PreparedStatement historyStatement = Params.db_statement.getConnection().prepareStatement(saveStatement);
			try
			{
				historyStatement.setString(1, Params.userID);
				historyStatement.setString(2, contactNotes);
				historyStatement.executeUpdate();
			}
			finally
			{
				historyStatement.close();
			}

			// One commit covers the email, attachment, pending history and new history inserts
			// together; the catch blocks roll all of them back instead.
			Params.db.commit();

			// reload, and keep the open entry's dialog on that entry's row
			Object entryID = (selectedRow >= 0 && selectedRow < contactHistoryModel.getRowCount()) ? contactHistoryModel.getKeyValueAt(selectedRow, 0) : null;
			// Before reloading, the open dialog's row is remembered by its ID (key 0), because the
			// reload may place it at another index; the loop then points the dialog at that row's
			// new index. With no valid selection entryID is null and the dialog's row is left
			// unchanged.
			find();
			for (int row = 0; row < contactHistoryModel.getRowCount(); row++)
			{
				if (entryID != null && entryID.equals(contactHistoryModel.getKeyValueAt(row, 0)))
				{
					details.setRow(row);
				}
			}

		}
		catch (SQLException ex)
		{
			try
			{
				// Rollback failures are swallowed so the original error is the one rethrown; SQL
				// errors are rewrapped with the SQL state and vendor code.
				Params.db.rollback();
			}
			catch (SQLException re)
			{
			} // rollback
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
			try
			{
				Params.db.rollback();
			}
			catch (SQLException re)
			{
			} // rollback
			throw ex;
		}
	}

	/**
	 * Next ID for this contact: one more than its highest ID, so IDs are numbered per contact.
	 * With no rows max(ID) is SQL NULL, which getInt reads as 0, giving 1.
	 */
	private int getContactHistoryID() throws Exception
	{
		int contactHistoryID = 0;
		String query = " select max(ID) from	" +
		" tblContactHistory where	" +
		" ContactID = " + contactID;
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

		contactHistoryID = contactHistoryID + 1;

		return contactHistoryID;
	}

	/**
	 * Keeps display values in rows (date/time text, type text, notes) and hidden values in keys at
	 * the same row index: 0 ID, 1 type, 2 madeOrReceived, 3 userID, 4 filename, 5 emailID, 6
	 * contact email address, 7 letterID. modifiedRows lists row indexes with unsaved edits and
	 * must be shifted whenever rows are inserted or removed.
	 */
	class ContactHistoryModel extends AbstractTableModel
	{
		String query;
		ResultSet resultSet;
		public String[] columnNames = { "Date/Time", "Contact Type", "Notes" };
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();

		public ContactHistoryModel()
		{
		}

		public void executeQuery() throws Exception
		{
			// clear the old vectors
			rows = new Vector<Vector<Object>>();
			// Replacing the vectors drops any unsaved edits along with the modified list.
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			int ID;
			DateTimeField contactDateTime = new DateTimeField();
			contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			int type;
			int madeOrReceived;
			String userID;
			String contactNotes;
			String filename;
			long emailID;
			long letterID;
			String contactEmailAddress;

			query = " select tblContactHistory.ID," +
			"        tblContactHistory.ContactDateTime," +
			"        tblContactHistory.ContactHistoryType," +
			"        tblContactHistory.MadeOrReceived," +
			"        tblContactHistory.UserID," +
			"        tblContactHistory.ContactNotes," +
			"        tblContactHistory.Filename," +
			"        tblContactHistory.EmailID," +
			"        tblContactHistory.LetterID," +
			"	     tblContact.EmailAddress1" +
			" from   tblContactHistory" +
			" left join tblContact" +
			" on     tblContact.ID = tblContactHistory.ContactID" +
			" where  tblContactHistory.ContactID = " + contactID;
			// An eventID of 0 or below loads every entry for the contact.
			if (eventID > 0)
			{
				query = query + " and    tblContactHistory.EventID = " + eventID;
			}
			// sortColumn picks the order column and sortDirection is "asc" or "desc" as set by the
			// header click.
			if (sortColumn == 0)
				query = query + " order by tblContactHistory.ContactDateTime " + sortDirection;
			if (sortColumn == 1)
				query = query + " order by tblContactHistory.ContactHistoryType " + sortDirection;
			if (sortColumn == 2)
				query = query + " order by tblContactHistory.ContactNotes " + sortDirection;

			try
			{
				resultSet = Params.db_statement.executeQuery(query);
				while (resultSet.next())
				{
					ID = resultSet.getInt(1);
					// Each timestamp becomes display text through the shared display format; one
					// field object is reused for every row.
					contactDateTime.setDateTime(resultSet.getTimestamp(2));
					type = resultSet.getInt(3);
					madeOrReceived = resultSet.getInt(4);
					userID = resultSet.getString(5);
					contactNotes = resultSet.getString(6);
					filename = resultSet.getString(7);
					emailID = resultSet.getLong(8);
					letterID = resultSet.getLong(9);
					contactEmailAddress = resultSet.getString(10);
					if (contactNotes != null)
					{
						contactNotes = contactNotes.trim();
					}
					if (userID != null)
					{
						userID = userID.trim();
					}
					if (filename != null)
					{
						filename = filename.trim();
					}
					if (contactEmailAddress != null)
					{
						contactEmailAddress = contactEmailAddress.trim();
					}

					// Both vectors are appended together so keys stay index-aligned with rows.
					String contactHistoryType = formatContactHistoryType(type, madeOrReceived, userID);
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(contactDateTime.getText());
					newRow.addElement(contactHistoryType);
					newRow.addElement(contactNotes);
					rows.addElement(newRow);
					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(new Integer(ID));
					newKey.addElement(new Integer(type));
					newKey.addElement(new Integer(madeOrReceived));
					newKey.addElement(userID);
					newKey.addElement(filename);
					newKey.addElement(new Long(emailID));
					newKey.addElement(contactEmailAddress);
					newKey.addElement(new Long(letterID));
					keys.addElement(newKey);
				}
				resultSet.close();
				try
				{
					fireTableChanged(null);
				} // notify everyone that we have a new table.
				catch (Exception tce)
				{
				}
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		public void clear()
		{
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try
			{
				fireTableChanged(null);
			} // notify everyone that we have a new table.
			catch (Exception tce)
			{
			}
		}

		/**
		 * Inserts an empty row at rowId in both vectors and marks it modified. Modified indexes at
		 * or after rowId first move up by one. Example: modified {2, 5}, insert at 3 gives {2, 6}
		 * and then {2, 6, 3}.
		 */
		public void addRow(int rowId)
		{
			// if a row is modified update the row indexes in the modifiedRows vector
			for (int i = 0; i < modifiedRows.size(); i++)
			{
				int row = ((Integer) modifiedRows.elementAt(i)).intValue();
				if (row >= rowId)
				{
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}

			// add of the new row new row to the row data vector
			Vector<Object> newRow = new Vector<Object>();
			// Every slot starts null; a null key 0 is how checkDBRow recognises a row that was
			// never stored.
			newRow.addElement(null); // Date/Time
			newRow.addElement(null); // Contact Type
			newRow.addElement(null); // Notes
			rows.insertElementAt(newRow, rowId);
			// add of the new row new row to the key data vector
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null); // ID
			newKey.addElement(null); // type
			newKey.addElement(null); // madeOrReceived
			newKey.addElement(null); // userID
			newKey.addElement(null); // filename
			newKey.addElement(null); // emailID
			newKey.addElement(null); // contact email address
			newKey.addElement(null); // letterID
			keys.insertElementAt(newKey, rowId);

			if (modifiedRows.indexOf(new Integer(rowId)) < 0)
			{
				modifiedRows.addElement(new Integer(rowId));
			}
			try
			{
				fireTableChanged(null);
			} // notify everyone that we have a new table.
			catch (Exception tce)
			{
			}
		}

		/**
		 * Removes a row; if it exists in the database its history record is deleted immediately
		 * together with its email (type 1: attachment records, email record, files and directory)
		 * or its letter (type 2). Modified indexes above rowId then shift down. Example: modified
		 * {1, 4}, delete row 2 gives {1, 3}.
		 */
		public void deleteRow(int rowId) throws Exception
		{
			// remove the row from the database
			try
			{
				if (checkDBRow(rowId))
				{
					int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
					int contactHistoryType = ((Integer) getKeyValueAt(rowId, 1)).intValue();
					long emailID = ((Long) getKeyValueAt(rowId, 5)).longValue();
					long letterID = ((Long) getKeyValueAt(rowId, 7)).longValue();
					String delete = "";
					// Email
					if (contactHistoryType == 1)
					{
						File attachmentFile = null;
						Vector<File> attachmentFiles = new Vector<File>();
						// get email attachments
						String query = " select AttachmentID," +
						"	 Filename" +
						" from   tblEmailAttachment" +
						" where  EmailID = " + emailID;
						try
						{
							// A second statement serves this loop because running another
							// statement on db_statement would close the result set being read.
							ResultSet resultSet = Params.db_statement2.executeQuery(query);
							while (resultSet.next())
							{
								int attachmentID = resultSet.getInt(1);
								String filename = resultSet.getString(2);
								// delete the attachment record
								delete = " delete from tblEmailAttachment" +
								" where  EmailID = " + emailID +
								" and    AttachmentID = " + attachmentID;
								Params.db_statement.executeUpdate(delete);
								if (filename != null)
								{
									attachmentFile = new File(filename.trim());
									attachmentFiles.addElement(attachmentFile);
								}

							}
							resultSet.close();
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}

						delete = " delete from tblEmail" +
						" where  ID = " + emailID;
						try
						{
							Params.db_statement.executeUpdate(delete);
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}

						// delete the attachments
						for (int i = 0; i < attachmentFiles.size(); i++)
						{
							attachmentFile = (File) attachmentFiles.elementAt(i);
							// Files are removed only after their records are deleted; File.delete
							// returns false rather than throwing, so a missing file is passed
							// over.
							attachmentFile.delete();
						}
						// delete the email directory
						File directory = new File(Params.attachmentDirectory, "" + emailID);
						// File.delete on a directory succeeds only when it is empty.
						directory.delete();
					}
					// Letter
					if (contactHistoryType == 2)
					{
						delete = " delete from tblLetter" +
						" where  ID = " + letterID;
						try
						{
							Params.db_statement.executeUpdate(delete);
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
					delete = " delete from tblContactHistory" +
					" where  ContactID = " + contactID +
					" and	 ID = " + ID;
					try
					{
						Params.db_statement.executeUpdate(delete);
					}
					catch (SQLException ex)
					{
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
					// Flags the panel, since the database changed without going through save.
					deletedRows = true;
				} // end if
			}
			catch (Exception e)
			{
				throw e;
			}
			// if we have deleted a modified row remove it from the modifiedRows vector
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
			{
				// remove(Object) removes the matching Integer value, not the element at that
				// index.
				modifiedRows.remove(new Integer(rowId));
			}
			// if a row is modified update the row indexes in the modifiedRows vector
			for (int i = 0; i < modifiedRows.size(); i++)
			{
				int row = ((Integer) modifiedRows.elementAt(i)).intValue();
				if (row > rowId)
				{
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}
			// fireTableRowsDeleted is a row event, so unlike the null event it keeps the columns
			// and their settings.
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Writes each modified row: an update when its ID already exists for this contact,
		 * otherwise an insert with the next ID, which is stored back in key 0 so a later save
		 * updates it. modifiedRows is reset only after every row succeeds; on an exception it is
		 * left as it was.
		 */
		public void save() throws Exception
		{
			String saveStatement = "";
			DateTimeField contactDateTime = new DateTimeField();
			contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			int type;
			int madeOrReceived;
			String userID;
			String contactNotes;
			String filename;
			long emailID;
			long letterID;

			for (int row = 0; row < modifiedRows.size(); row++)
			{
				int rowId = ((Integer) modifiedRows.elementAt(row)).intValue();
				try
				{
					// A date that fails to parse is ignored and the field keeps its previous
					// value.
					contactDateTime.setDateTime((String) getValueAt(rowId, 0));
				}
				catch (Exception ex)
				{
				}
				type = ((Integer) getKeyValueAt(rowId, 1)).intValue();
				madeOrReceived = ((Integer) getKeyValueAt(rowId, 2)).intValue();
				userID = ((String) getKeyValueAt(rowId, 3));
				contactNotes = (String) getValueAt(rowId, 2);
				filename = (String) getKeyValueAt(rowId, 4);
				emailID = ((Long) getKeyValueAt(rowId, 5)).longValue();
				letterID = ((Long) getKeyValueAt(rowId, 7)).longValue();
				if (userID != null)
				{
					userID = userID.trim();
				}
				if (contactNotes != null)
				{
					contactNotes = contactNotes.trim();
				}
				if (filename != null)
				{
					filename = filename.trim();
				}
				int ID = 0;
				try
				{
					// check if this is an existing data base row
					if (checkDBRow(rowId))
					{
						ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
						// Text values go through placeholders bound by executeUpdate; numbers and
						// the database-formatted date are written into the statement text.
						saveStatement = " update tblContactHistory set" +
						"    ContactDateTime = " + contactDateTime.getDBDateTime() + "," +
						"	 ContactHistoryType = " + type + "," +
						"	 MadeOrReceived = " + madeOrReceived + "," +
						"	 UserID = ?," +
						"	 ContactNotes = ?," +
						"	 Filename = ?," +
						"	 EmailID = " + emailID + "," +
						"	 LetterID = " + letterID +
						" where	 ContactID = " + contactID +
						" and	 ID = " + ID;
						try
						{
							executeUpdate(saveStatement, userID, contactNotes, filename);
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
					else
					{
						// row is not yet in the database, insert it with a new ID
						try
						{
							// Each call sees rows inserted earlier on the same connection, so
							// consecutive new rows in one save get consecutive IDs.
							ID = getContactHistoryID();
							setKeyValueAt(new Integer(ID), rowId, 0);
						}
						catch (Exception e)
						{
							throw e;
						}
						saveStatement = " insert into tblContactHistory" +
						"   (ContactID," +
						"    ID," +
						"    EventID," +
						"    ContactDateTime," +
						"    ContactHistoryType," +
						"    MadeOrReceived," +
						"    UserID," +
						"    ContactNotes," +
						"    Filename," +
						"    EmailID," +
						"    LetterID)" +
						" values (" +
						contactID + "," +
						ID + "," +
						eventID + "," +
						contactDateTime.getDBDateTime() + "," +
						type + "," +
						madeOrReceived + "," +
						"?,?,?," +
						emailID + "," +
						letterID + ")";
						try
						{
							executeUpdate(saveStatement, userID, contactNotes, filename);
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					} // end if (checkDBRow(rowId))
				}
				catch (Exception e)
				{
					throw e;
				}
			} // end for
			modifiedRows = new Vector<Integer>(); // reset the modifiedRows vector
		}

		/**
		 * Binds the three placeholders as userID, notes and filename; both the update and the
		 * insert list them in that order.
		 */
		private void executeUpdate(String statementText, String userID, String contactNotes, String filename) throws SQLException
		{
			PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(statementText);
			try
			{
				statement.setString(1, userID);
				statement.setString(2, contactNotes);
				statement.setString(3, filename);
				statement.executeUpdate();
			}
			finally
			{
				statement.close();
			}
		}

		/**
		 * True only when key 0 holds an ID and a record with that ID exists for the current
		 * contact; rows with a null ID skip the query.
		 */
		private boolean checkDBRow(int rowId) throws Exception
		{
			boolean DBrecord = false;
			if (getKeyValueAt(rowId, 0) != null)
			{
				int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
				String query;
				try
				{
					query = " select 0 from   tblContactHistory" +
					" where  ContactID = " + contactID +
					" and    ID = " + ID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
					{
						DBrecord = true;
					}
					resultSet.close();
				}
				catch (SQLException ex)
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			} // end if
			return DBrecord;
		}

		private int getContactHistoryID() throws Exception
		{
			int contactHistoryID = 0;
			String query = " select max(ID) from   tblContactHistory" +
			" where  ContactID = " + contactID;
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

			contactHistoryID = contactHistoryID + 1;

			return contactHistoryID;
		}

		// Implement table header and data methods.
		public int getColumnCount()
		{
			return columnNames.length;
		}

		public int getRowCount()
		{
			return rows.size();
		}

		public String getColumnName(int column)
		{
			if (columnNames[column] != null)
			{
				return columnNames[column];
			}
			else
			{
				return "";
			}
		}

		/**
		 * Every display column reports String, so the table uses its String defaults wherever no
		 * renderer is set.
		 */
		public Class getColumnClass(int column)
		{
			if (column == 0)
			{
				return java.lang.String.class;
			}
			else if (column == 1)
			{
				return java.lang.String.class;
			}
			else if (column == 2)
			{
				return java.lang.String.class;
			}

			return java.lang.Object.class;
		}

		/**
		 * Only notes can be edited in place; such edits arrive through setValueAt and mark the row
		 * modified.
		 */
		public boolean isCellEditable(int row, int column)
		{
			if (column == 2)
			{
				return true;
			}
			return false;
		}

		/**
		 * aColumn is a key slot as listed on the class, not a display column.
		 */
		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector<Object> key = (Vector<Object>) keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector<Object> keyRow = (Vector<Object>) keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		public Object getValueAt(int aRow, int aColumn)
		{
			Vector<Object> row = (Vector<Object>) rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		/**
		 * Records the row as modified before storing the value; no change event is fired here, so
		 * callers fire their own.
		 */
		public void setValueAt(Object value, int row, int column)
		{
			if (modifiedRows.indexOf(new Integer(row)) < 0)
			{
				modifiedRows.addElement(new Integer(row));
			}
			Vector<Object> dataRow = (Vector<Object>) rows.elementAt(row);
			dataRow.setElementAt(value, column);
		}

		/**
		 * True while edits are pending or a stored row was deleted since the last clear or save.
		 */
		public boolean modified()
		{
			if (modifiedRows.isEmpty() && !deletedRows)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
	}
}
