/*
 * Shows the suppliers attached to one event as an editable three-column Swing table (description,
 * supplier name, quote status), backed by an inner table model that reads from and writes to the
 * database. find(eventID) and setSupplierQuoteStatusFilter reload the model through executeQuery,
 * which applies the current status filter and the sort chosen by clicking a header. Each reload
 * makes the table recreate its columns, so column sizes and cell renderers and editors are applied
 * again afterwards. Double-click or Enter on a row opens a details object for that supplier, and
 * the public eventSupplierAdded and eventSupplierSaved insert or update a row from given values.
 * Edits are tracked as modified row indexes, which save writes back and which row inserts and
 * deletes keep aligned; init must run first to load the status names that the dropdown and save
 * rely on.
 */
package com.welrira.orchestrate;

import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class EventSuppliers extends JPanel
{
	private EventSuppliersModel eventSuppliersModel = new EventSuppliersModel();
	private JTable eventSuppliersTable = new JTable(eventSuppliersModel);
	private JScrollPane eventSuppliersTableScrollPane = new JScrollPane(eventSuppliersTable);

	// The object that created our panel, called back by reflection
	private Object parent;
	
	/**
	 * Event whose suppliers are listed. It is concatenated into every query and delete, so
	 * find(long) or save(long) must set it before those run.
	 */
	private long eventID;
	
	/**
	 * A filter ID above zero restricts the query to that status. The filter name is compared with
	 * "Confirmed" to decide whether descriptions include only flagged items.
	 */
	private int supplierQuoteStatusFilterID;
	private String supplierQuoteStatusFilterName;
	
	/**
	 * Model column index of the sort. 0 adds no order by clause, 1 orders by contact surname and 2
	 * by status name.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";
	
	private KeyEvent lastKeyEvent;
	
	/**
	 * Kept by the selection listener. selectedRow is the lowest selected index, or -1 when nothing
	 * is selected, and previousSelectedRow is the value it held before the latest selection
	 * change.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;
	
	/**
	 * Parallel vectors filled by getSupplierQuoteStatus: the ID at index i belongs to the name at
	 * index i. The names vector is what the status dropdown editor is given.
	 */
	private Vector<Integer> supplierQuoteStatusIDs = new Vector<Integer>();
	private Vector<String> supplierQuoteStatuss = new Vector<String>();

	/**
	 * The table is built and wired before it is added to the panel. The status list is still empty
	 * at this point, until init loads it.
	 */
	EventSuppliers(Object parent)
	{
		this.parent = parent;
		resultsTable();

		setLayout(new BorderLayout(0,10));
		add(eventSuppliersTableScrollPane, "Center");
	}

	private void resultsTable()
	{
		eventSuppliersTable.setPreferredScrollableViewportSize(new Dimension(200,287+8));
		eventSuppliersTableScrollPane.setPreferredSize(new Dimension(210,350));

		setColumnSizes();
		setColumnCells();
		
		// Remove the horizontal grid lines
		eventSuppliersTable.setShowHorizontalLines(false);
		// Set the row height
		eventSuppliersTable.setRowHeight(eventSuppliersTable.getRowHeight()*4);
		
		// The table header listener
		JTableHeader th = eventSuppliersTable.getTableHeader();
		// A single header click chooses the sort: clicking the current sort column flips asc and
		// desc, and any other column starts at asc. For example, with sortColumn 0, clicking
		// Status sets column 2 asc and clicking it again sets desc. Clicks are ignored while the
		// model has unsaved changes, because find reloads the rows from the database and would
		// discard them.
		th.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = eventSuppliersTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				// The click position gives a view index, which is converted to the model index
				// that executeQuery tests. -1 means the click hit no column.
				int column = eventSuppliersTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1 && ! eventSuppliersModel.modified()) {
					if (column == sortColumn)
					{
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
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

		// Respond to selection changes on the result table
		eventSuppliersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// getMinSelectionIndex returns -1 when the selection is empty;
				// eventSupplierDetails treats that as row 0.
				previousSelectedRow = selectedRow;
				selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
			}
		});

		// A double-click opens the details of the row that the selection listener last recorded.
		eventSuppliersTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
				{
					try {
						eventSupplierDetails(selectedRow);
					}			
					catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		
		eventSuppliersTable.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				// Enter in a JTable normally moves the selection to the next row before keyTyped
				// arrives. The row that was selected when Enter was pressed is therefore
				// previousSelectedRow.
				if (ke.getKeyChar() == '\n')
				{
					try {
						eventSupplierDetails(previousSelectedRow);
					}			
					catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});		
	}

	/**
	 * Preferred widths are set by view column index. They must be applied again after every
	 * whole-table change, because the columns are then recreated.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;
		
		column = eventSuppliersTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(70);

		column = eventSuppliersTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(70);

		column = eventSuppliersTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(60);
	}
	
	/**
	 * Installs the header tooltip and the renderers and editors for each column, and like
	 * setColumnSizes it is rerun after every whole-table change. Columns 0 and 1 use multi-line
	 * renderers and editors that also open the details on double-click or Enter, so those gestures
	 * still work while a cell is being edited. Column 2 is edited through a dropdown of status
	 * names.
	 */
	private void setColumnCells()
	{
		MultiLineCellRenderer multiLineRenderer;
		MultiLineCellEditor editor = null;
		
		TableCellRenderer headerRenderer =  eventSuppliersTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Event Suppliers");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		multiLineRenderer = new MultiLineCellRenderer();
		
		multiLineRenderer = new MultiLineCellRenderer(false);
		multiLineRenderer.setToolTipText("Description");
		eventSuppliersTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);
		editor = new MultiLineCellEditor(Params.frame, "Description", false, false);
		editor.setFont(editor.getFont().deriveFont((float)11));
		editor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
				{
					try {
						eventSupplierDetails(selectedRow);
					}			
					catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				if (ke.getKeyChar() == '\n')
				{
					try {
						eventSupplierDetails(previousSelectedRow);
					}			
					catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		eventSuppliersTable.getColumnModel().getColumn(0).setCellEditor(editor);

		multiLineRenderer = new MultiLineCellRenderer(false);
		multiLineRenderer.setToolTipText("Supplier name");
		eventSuppliersTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
		editor = new MultiLineCellEditor(Params.frame, "Supplier Name", false, false);
		editor.setFont(editor.getFont().deriveFont((float)11));
		editor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
				{
					try {
						eventSupplierDetails(selectedRow);
					}			
					catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		editor.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				if (ke.getKeyChar() == '\n')
				{
					try {
						eventSupplierDetails(previousSelectedRow);
					}			
					catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		eventSuppliersTable.getColumnModel().getColumn(1).setCellEditor(editor);

		renderer.setToolTipText("Supplier quote status");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		eventSuppliersTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		// The dropdown receives the names vector the field holds at this moment.
		// getSupplierQuoteStatus assigns new vectors, so only editors built after init receive the
		// loaded list, and rerunning this method after each reload hands them the current one.
		DropdownCellEditor dropdownCellEditor = new DropdownCellEditor(supplierQuoteStatuss);
		dropdownCellEditor.getComponent().setFont(dropdownCellEditor.getComponent().getFont().deriveFont((float)11));
		eventSuppliersTable.getColumnModel().getColumn(2).setCellEditor(dropdownCellEditor);
	}

	/**
	 * Puts the row's top-left corner at the viewport origin, so the row becomes the first visible
	 * row as far as the scroll range allows.
	 */
	private void scrollRowToVisible(int row)
	{
		JViewport viewport = eventSuppliersTableScrollPane.getViewport();
		java.awt.Rectangle rect = eventSuppliersTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	
	/**
	 * Reloads the status list into fresh parallel vectors and trims each name. An SQL error is
	 * rethrown as a plain exception that carries the message, the SQL state and the vendor error
	 * code.
	 */
	private void getSupplierQuoteStatus() throws Exception
	{
		int supplierQuoteStatusID = 0;
		String supplierQuoteStatusName;
		
		supplierQuoteStatusIDs = new Vector<Integer>();
		supplierQuoteStatuss = new Vector<String>();
		ResultSet resultSet;
		String query = " select ID,"
			       + "	Name"
				   + " from"
			       + "	tblSupplierQuoteStatus";

		try
		{
			resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next())
			{
				supplierQuoteStatusID = resultSet.getInt(1);
				supplierQuoteStatusName = resultSet.getString(2);
				// A null name is stored as null, and getSupplierQuoteStatusID never matches it.
				if (supplierQuoteStatusName != null)
					supplierQuoteStatusName = supplierQuoteStatusName.trim();
				
				supplierQuoteStatusIDs.addElement(new Integer(supplierQuoteStatusID));
				supplierQuoteStatuss.addElement(supplierQuoteStatusName);
			}

			resultSet.close();
		}

		catch (SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
	}
	
	/**
	 * Looks up a status name linearly and returns 0 when the name is null or not in the list. For
	 * example, with names [Open, Confirmed] and IDs [1, 3], "Confirmed" gives 3 and "Pending"
	 * gives 0.
	 */
	private int getSupplierQuoteStatusID(String supplierQuoteStatusName)
	{
		int supplierQuoteStatusID = 0;
		
		for (int i=0; i<supplierQuoteStatuss.size(); i++)
		{
			if (supplierQuoteStatusName != null && supplierQuoteStatusName.equals(supplierQuoteStatuss.elementAt(i)) == true)
			{
				supplierQuoteStatusID = supplierQuoteStatusIDs.elementAt(i).intValue();
				break;
			}
		}
		
		return supplierQuoteStatusID;
	}

	/**
	 * Opens the details for one row, identified by the event supplier ID in key column 0. A
	 * negative row, meaning an empty selection, is treated as row 0. Exceptions propagate to the
	 * calling listener, which shows them in a dialog.
	 */
	private void eventSupplierDetails(int rowID) throws Exception
	{
		try
		{
			if (rowID < 0)
				rowID = 0;

			int eventSupplierID = ((Integer)eventSuppliersModel.getKeyValueAt(rowID, 0)).intValue();

			Params.navigation.actionSave();
			EventSupplierDetails eventSupplierDetails = new EventSupplierDetails(this, eventID);
			eventSupplierDetails.find(rowID, eventSupplierID);
		}
			
		catch (Exception e)
		{
			throw e;
		}
	}
	
	/**
	 * Inserts a row just below the current selection, or at the top when nothing is selected,
	 * fills its keys and values, selects it and returns the model index used. Example: with row 4
	 * selected, the new row goes in at 5 and the former rows from 5 onward move down by one.
	 */
	public Integer eventSupplierAdded(Integer eventSupplierID, String description, String supplierName, String companyOrganisationName, Integer supplierQuoteStatusID, String supplierQuoteStatus) throws Exception
	{
		int rowId;
		
		// Append the company/organisation name to the end of any supplier name(s)
		if (companyOrganisationName != null && companyOrganisationName.equals("") == false)
		{
			// supplierName must not be null when a company name is given. The newline is added
			// only when both parts are non-empty: name N with company C gives "N\nC", and an empty
			// name gives "C".
			if (supplierName.equals("") == false)
				supplierName = supplierName+"\n";
			
			supplierName = supplierName+companyOrganisationName;
		}

		// Insert the row in the table and select it
		rowId = 0;
		
		if (eventSuppliersTable.getSelectedRowCount() > 0)
		{
			rowId = eventSuppliersTable.getSelectedRow();
			rowId++;
		}

		// addRow fires a whole-table change that recreates the columns and clears the selection.
		// For that reason sizes and cells are set again here, and the row is selected only
		// afterwards.
		eventSuppliersModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		
		eventSuppliersModel.setKeyValueAt(eventSupplierID, rowId, 0);
		eventSuppliersModel.setKeyValueAt(supplierQuoteStatusID, rowId, 1);
		
		// These setValueAt calls mark the row modified, but addRow has already put it on the
		// modified list, so no duplicate is added.
		eventSuppliersModel.setValueAt(description, rowId, 0);
		eventSuppliersModel.setValueAt(supplierName, rowId, 1);
		eventSuppliersModel.setValueAt(supplierQuoteStatus, rowId, 2);

		eventSuppliersTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		
		return new Integer(rowId);	
	}

	/**
	 * Updates an existing row in place: the status key and all three displayed values are set, and
	 * the event supplier ID key is left unchanged.
	 */
	public void eventSupplierSaved(Integer rowId, Integer eventSupplierID, String description, String supplierName, String companyOrganisationName, Integer supplierQuoteStatusID, String supplierQuoteStatus) throws Exception
	{
		if (companyOrganisationName != null && companyOrganisationName.equals("") == false)
		{
			if (supplierName.equals("") == false)
				supplierName = supplierName+"\n";
			
			supplierName = supplierName+companyOrganisationName;
		}

		eventSuppliersModel.setKeyValueAt(supplierQuoteStatusID, rowId, 1);
		
		eventSuppliersModel.setValueAt(description, rowId, 0);
		eventSuppliersModel.setValueAt(supplierName, rowId, 1);
		eventSuppliersModel.setValueAt(supplierQuoteStatus, rowId, 2);
	}
	
	/**
	 * Forwards the call to the parent's no-argument refreshContracts method through reflection.
	 * getMethod finds only public methods, and null parameter and argument arrays mean no
	 * parameters.
	 */
	public void refreshContracts() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method refreshContractsMethod = parent.getClass().getMethod("refreshContracts", parameterTypes);
			refreshContractsMethod.invoke(parent, arguments);
		}
		
		catch (NoSuchMethodException e)
		{
			throw new Exception("No refreshContractsSent method found");
		}
		catch (IllegalAccessException e)
		{
			throw new Exception("The refreshContracts method could not be accessed");
		}
		catch (InvocationTargetException e)
		{
			// Unwraps the exception thrown inside the parent's method, so callers see that
			// exception rather than the reflection wrapper.
			throw (Exception)(e.getCause());
		}
	}
	
	/**
	 * Forwards the call to the parent's public no-argument refreshRelatedFiles method through
	 * reflection, with the same error mapping as refreshContracts.
	 */
	public void refreshRelatedFiles() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method refreshRelatedFilesMethod = parent.getClass().getMethod("refreshRelatedFiles", parameterTypes);
			refreshRelatedFilesMethod.invoke(parent, arguments);
		}
		
		catch (NoSuchMethodException e)
		{
			throw new Exception("No refreshRelatedFiles method found");
		}
		catch (IllegalAccessException e)
		{
			throw new Exception("The refreshRelatedFiles method could not be accessed");
		}
		catch (InvocationTargetException e)
		{
			throw (Exception)(e.getCause());
		}
	}
	
	public void setRelatedFilesDirectory(File relatedFilesDirectory) throws Exception
	{
		try
		{
			// Looks up the parent's public overload that takes a single File and passes the
			// directory to it.
			Class[] parameterTypes = { File.class };
			Object[] arguments = { relatedFilesDirectory };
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
			throw (Exception)(e.getCause());
		}
	}

	/**
	 * Fills the status lists used by the dropdown and by save. Errors are shown in a dialog rather
	 * than thrown.
	 */
	public void init()
	{
		try
		{
			getSupplierQuoteStatus();
		}

		catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Resets the status filter and empties the model. The columns are set up again because the
	 * model's clear fires a whole-table change.
	 */
	public void clear()
	{
		supplierQuoteStatusFilterID = 0;
		supplierQuoteStatusFilterName = "";

		eventSuppliersModel.clear();
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Changing the filter reloads the rows at once for the current event.
	 */
	public void setSupplierQuoteStatusFilter(int supplierQuoteStatusFilterID, String supplierQuoteStatusFilterName)
	{
		this.supplierQuoteStatusFilterID = supplierQuoteStatusFilterID;
		this.supplierQuoteStatusFilterName = supplierQuoteStatusFilterName;

		find();
	}

	public void find(long eventID)
	{
		this.eventID = eventID;

		find();
	}

	/**
	 * Reloads the rows. A query error is shown, but the column setup still runs. An empty result
	 * clears the model again; otherwise row 0 is selected, which sets selectedRow to 0 through the
	 * selection listener, and the table takes focus.
	 */
	private void find()
	{
		try {
			eventSuppliersModel.executeQuery();
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		
		// If there are no entries clear the table
		if (eventSuppliersModel.getRowCount() < 1)
		{
			eventSuppliersModel.clear();

			eventSuppliersModel.clear();
			setColumnSizes();
			setColumnCells();
		}
		// Otherwise select the first row
		else
		{
			eventSuppliersTable.addRowSelectionInterval(0,0);
			eventSuppliersTable.requestFocus();
		}
	}

	/**
	 * Commits any cell edit in progress before opening the details object in add mode.
	 * stopCellEditing makes JTable push the edited value into the model through setValueAt.
	 */
	public void add()
	{
		// Stop any editing that's in progress
		if (eventSuppliersTable.isEditing())
		{
			if (eventSuppliersTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)(eventSuppliersTable.getCellEditor())).stopCellEditing();
			if (eventSuppliersTable.getCellEditor() instanceof DropdownCellEditor)
				((DropdownCellEditor)(eventSuppliersTable.getCellEditor())).stopCellEditing();
		}
		
		try {
			EventSupplierDetails eventSupplierDetails = new EventSupplierDetails(this, eventID);
			eventSupplierDetails.add();
		}

		catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	
	private void editCell(int row, int column)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				eventSuppliersTable.clearSelection();
				eventSuppliersTable.addRowSelectionInterval(row, row);
				eventSuppliersTable.editCellAt(row, column);
				eventSuppliersTable.requestFocus();
				
				if (column == 2)
					((DropdownCellEditor)(eventSuppliersTable.getCellEditor(row, column))).getComponent().requestFocus();
				else
					((DefaultCellEditor)(eventSuppliersTable.getCellEditor(row, column))).getComponent().requestFocus();
			}
		});
	}
	
	/**
	 * The event is set first because the model's save and checkDBRow build their statements from
	 * eventID.
	 */
	public void save(long eventID) throws Exception
	{
		this.eventID = eventID;
		
		save();
	}
	
	/**
	 * An edit that is still open is committed first, so its value is part of the modified rows
	 * being saved. Errors from the model propagate, and the columns are reset only after a
	 * successful save.
	 */
	private void save() throws Exception
	{
		// Stop any editing that's in progress
		if (eventSuppliersTable.isEditing())
		{
			if (eventSuppliersTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)(eventSuppliersTable.getCellEditor())).stopCellEditing();
			if (eventSuppliersTable.getCellEditor() instanceof DropdownCellEditor)
				((DropdownCellEditor)(eventSuppliersTable.getCellEditor())).stopCellEditing();
		}
		
		try {
			eventSuppliersModel.save();
		}
		
		catch (Exception e) {
			throw e;
		}

		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Deletes every selected row after a yes/no confirmation. It throws when nothing is selected
	 * and does nothing when the answer is not yes.
	 */
	public void delete() throws Exception
	{
		// Stop any editing that's in progress
		if (eventSuppliersTable.isEditing())
		{
			if (eventSuppliersTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)(eventSuppliersTable.getCellEditor())).stopCellEditing();
			if (eventSuppliersTable.getCellEditor() instanceof DropdownCellEditor)
				((DropdownCellEditor)(eventSuppliersTable.getCellEditor())).stopCellEditing();
		}
		
		int rowId = 0;

		// Check that a row was selected
		if (eventSuppliersTable.getSelectedRowCount() > 0)
		{ 
			rowId = eventSuppliersTable.getSelectedRow();
			
			int option = JOptionPane.showConfirmDialog(Params.frame,
													   "Delete the selected record(s)",
													   "Delete",
													   JOptionPane.YES_NO_OPTION,
													   JOptionPane.QUESTION_MESSAGE
													  );
			if (option != JOptionPane.YES_OPTION)
				return;
				
			// Build an array of the selected rows
			int[] selectRows = eventSuppliersTable.getSelectedRows();

			// Work from the bottom up so that when rows are removed from the table they
			// don't affect rows above them (so that the correct row gets removed in the
			// database and the model)
			for (int i=eventSuppliersTable.getSelectedRowCount()-1; i>=0; i--)
			{
				// Indexes come from the array captured before the loop, so clearing and
				// reselecting inside the loop does not change which rows are removed. Example: a
				// selection of [1, 3] removes row 3 first and then row 1.
				rowId = selectRows[i];

				// The deleteRow method will throw an exception if there was a database error
				try {
					// A database failure ends the loop, and rows already removed stay removed.
					eventSuppliersModel.deleteRow(rowId);
				}
		
				catch (Exception e) {
					throw e;
				}
				
				// Select the previous row
				if (eventSuppliersModel.getRowCount() > 0)
				{
					eventSuppliersTable.clearSelection();
					// After each removal, the row above the deleted index is selected, or row 0
					// when the top row was deleted.
					if (rowId == 0)
					{
						eventSuppliersTable.addRowSelectionInterval(0,0);
					}
					else
					{
						eventSuppliersTable.addRowSelectionInterval(rowId-1, rowId-1);
					}
				}
			}
		}
		else
			throw new Exception("No Row Selected");

	}
	
	/**
	 * True while any row index is on the model's modified list.
	 */
	public boolean modified()
	{
		return (eventSuppliersModel.modified());
	}
	
	/**
	 * Returns keyboard focus to this panel.
	 */
	public void dialogClosed()
	{
		// Request keyboard focus
		requestFocus();
	}
	
	public void refreshRows() throws Exception
	{
	}
	
	// ---
	// Table model for the event suppliers
	// ---
	class EventSuppliersModel extends AbstractTableModel
	{
		String query;
		ResultSet resultSet;

		String[] columnNames = { 
								 "Description",
								 "Supplier",
								 "Status"
							};

		/**
		 * rows holds the displayed values of each row as [description, supplier name, status], and
		 * keys holds the hidden values [event supplier ID, status ID] at the same index.
		 * modifiedRows lists model row indexes with unsaved changes, without duplicates, and must
		 * be shifted whenever rows are inserted or removed.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();
		
		public EventSuppliersModel()
		{
		}
		
		/**
		 * Replaces all rows with the suppliers of eventID, discarding any unsaved changes, and
		 * then fires a whole-table change.
		 */
		public void executeQuery() throws Exception
		{
			String salutation;
			String forenames;
			String surname;
			String companyOrganisationName;
			int eventSupplierID;
			int supplierQuoteStatusID;
			String supplierQuoteStatus;

			// Clear the entry vectors
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			query = " select tblEventSupplier.ID,"
				  + "	     tblContact.Salutation,"
				  + "	     tblContact.Forenames,"
				  + "	     tblContact.Surname,"
				  + "	     tblContact.CompanyOrganisationName,"
				  + "	     tblEventSupplier.SupplierQuoteStatusID,"
				  + "	     tblSupplierQuoteStatus.Name"
				  + " from   (tblEventSupplier left join tblContact on"
				  + "     tblContact.ID = tblEventSupplier.SupplierID) left join tblSupplierQuoteStatus on"
				  + "     tblSupplierQuoteStatus.ID = tblEventSupplier.SupplierQuoteStatusID"
				  + " where  tblEventSupplier.EventID = "+eventID;
			
			// The status filter is applied only for an ID above zero; with 0 every supplier of the
			// event is listed.
			if (supplierQuoteStatusFilterID > 0)
				query = query + " and	 tblEventSupplier.SupplierQuoteStatusID = "+supplierQuoteStatusFilterID;

			// Sort column 0 adds no order by clause, so the rows come in whatever order the
			// database returns.
			if (sortColumn == 1)
				query = query + " order by tblContact.Surname "+sortDirection;

			if (sortColumn == 2)
				query = query + " order by tblSupplierQuoteStatus.Name "+sortDirection;
			
			try {
				resultSet = Params.db_statement.executeQuery(query);

				while (resultSet.next())
				{
					// getInt returns 0 for SQL NULL, so a supplier without a status gets key 0,
					// and the left join then gives a null status name.
					eventSupplierID = resultSet.getInt(1);
					salutation = resultSet.getString(2);
					forenames = resultSet.getString(3);
					surname = resultSet.getString(4);
					companyOrganisationName = resultSet.getString(5);
					supplierQuoteStatusID = resultSet.getInt(6);
					supplierQuoteStatus = resultSet.getString(7);
					
					if (salutation != null) salutation = salutation.trim();
					if (forenames != null) forenames = forenames.trim();
					if (surname != null) surname = surname.trim();
					if (companyOrganisationName != null) companyOrganisationName = companyOrganisationName.trim();
					if (supplierQuoteStatus != null) supplierQuoteStatus = supplierQuoteStatus.trim();
					
					// The supplier name is the formatted contact name, with any company name added
					// on its own line.
					String supplierName = Params.formatName(salutation, forenames, surname);
					if (companyOrganisationName != null && companyOrganisationName.equals("") == false)
					{
						if (supplierName.equals("") == false)
							supplierName = supplierName+"\n";
						
						supplierName = supplierName+companyOrganisationName;
					}

					// Get the event supplier description
					String description = "";
					
					// The description is built from a second query for each supplier, joining
					// every non-null item description on its own line.
					String query2 = " select Description"
							      + " from   tblEventSupplierItem"
							      + " where  EventID = "+eventID
							      + " and    EventSupplierID = "+eventSupplierID;
					
					// When the filter is set to a status named Confirmed, in any case, only items
					// flagged Include = 'T' contribute to the description.
					if (supplierQuoteStatusFilterID > 0 && supplierQuoteStatusFilterName.equalsIgnoreCase("Confirmed") == true)
						query2 = query2 + " and	 Include = 'T'";
					
					// A second statement is used because the outer result set from db_statement is
					// still being read. Under JDBC, running another query on the same Statement
					// closes its open ResultSet.
					ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
					
					while (resultSet2.next())
					{
						String desc = resultSet2.getString(1);
						
						if (desc != null)
						{
							if (description.equals("") == false)
								description = description+"\n";
								
							description = description+desc.trim();
						}
					}
					resultSet2.close();

					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(description);
					newRow.addElement(supplierName);
					newRow.addElement(supplierQuoteStatus);
					rows.addElement(newRow);
					
					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(new Integer(eventSupplierID));
					newKey.addElement(new Integer(supplierQuoteStatusID));
					keys.addElement(newKey);
				}
				resultSet.close();

				// Force the table to update
				try {
					// A null event makes JTable treat the whole model as changed. It clears the
					// selection and, with auto-created columns, rebuilds the columns, which drops
					// their widths, renderers and editors.
					fireTableChanged(null);
				}
				catch (Exception tce) {}
			}

			catch (SQLException ex) {
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}
		}

		/**
		 * Empties all three vectors together, so rows, keys and modified indexes stay consistent,
		 * and then notifies the table.
		 */
		public void clear()
		{
			// Clear the vectors
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// Force the table to update
			try {
				fireTableChanged(null);
			}
			catch (Exception tce) {}
		}

		/**
		 * Inserts an empty row with null keys at rowId and marks it modified, after shifting the
		 * stored indexes at or after rowId. Example: modifiedRows [2, 5] with an insert at 3
		 * becomes [2, 6], and then 3 is added, giving [2, 6, 3].
		 */
		public void addRow(int rowId)
		{
			int row;
			
			// We need to increment the rowid values >= this value in the modifiedRows vector
			for (int i=0; i<modifiedRows.size(); i++)
			{
				row = (modifiedRows.elementAt(i)).intValue();
				if (row >= rowId)
					modifiedRows.setElementAt(new Integer(row+1), i);
			}
			
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			// Add the new row to the modified list
			if (modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));

			// Force the table to update
			try {
				fireTableChanged(null);
			}
			catch (Exception tce) {}
		}

		/**
		 * Deletes the row's items and then its supplier record from the database when the row is
		 * stored there, and then drops the row from memory. Example: modifiedRows [1, 4, 6] with
		 * row 4 deleted becomes [1, 6] and then [1, 5].
		 */
		public void deleteRow(int rowId) throws Exception
		{
			try {
				// Check if the row is stored in the database
				if (checkDBRow(rowId) == true)
				{
					int eventSupplierID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
					
					try {
						String delete = " delete from tblEventSupplierItem"
									  + " where  EventID = "+eventID
								      + " and    EventSupplierID = "+eventSupplierID;
						// Items are removed first, so none remain for the supplier record deleted
						// next.
						Params.db_statement.executeUpdate(delete);

						delete = " delete from tblEventSupplier"
							   + " where  EventID = "+eventID
						       + " and    ID = "+eventSupplierID;
						Params.db_statement.executeUpdate(delete);
					}
					
					catch (Exception ex)
					{
						// Bubble the exception up
						throw ex;
					}
				}
			}

			catch (Exception e) {
				throw e;
			}
			
			// Delete the row from the modified list
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
				modifiedRows.remove(new Integer(rowId));

			// If any of the rowid values in the modifiedRows vector are greater than this value
			// we have to decrement them
			for (int i=0; i<modifiedRows.size(); i++)
			{
				int row = (modifiedRows.elementAt(i)).intValue();
				if (row > rowId)
					modifiedRows.setElementAt(new Integer(row-1), i);
			}

			// Both vectors are shortened together to keep rows and keys aligned by index.
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);

			// Force the table to update
			fireTableRowsDeleted(rowId, rowId);
		}
		
		/**
		 * Writes each modified row that already exists in the database. Only the status column is
		 * saved, as an ID looked up from the status name.
		 */
		public void save() throws Exception
		{
			String saveStatement = "";
			int rowId;
			int eventSupplierID;
			int supplierQuoteStatusID;

			for (int row=0; row<modifiedRows.size(); row++)
			{
				rowId = (modifiedRows.elementAt(row)).intValue();
				
				eventSupplierID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
				
				// A status name with no match in the loaded list maps to 0.
				supplierQuoteStatusID = getSupplierQuoteStatusID((String)getValueAt(rowId, 2));

				try
				{
					// Check if the row is stored in the database
					if (checkDBRow(rowId) == true)
					{
						saveStatement = " update tblEventSupplier set"
									  + "	 SupplierQuoteStatusID = "+supplierQuoteStatusID
									  + " where	 EventID = "+eventID
									  + " and	 ID = "+eventSupplierID;
						
						try {
							Params.db_statement.executeUpdate(saveStatement);
						}

						catch (SQLException ex) {
							throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
						}
					}
				}
		
				catch (Exception e) {
					throw e;
				}
			}

			// The list is cleared only after every row has been written. An exception leaves it
			// intact, so modified() stays true.
			modifiedRows = new Vector<Integer>();
		}
		
		/**
		 * A row whose key column 0 is null counts as not stored, and no query is run. Otherwise
		 * existence is tested by selecting a constant for the event and the ID.
		 */
		private boolean checkDBRow(int rowId) throws Exception
		{
			boolean DBrecord = false;

			if (getKeyValueAt(rowId, 0) != null)
			{
				int eventSupplierID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

				try
				{
					String query = " select 0"
								 + " from   tblEventSupplier"
								 + " where  EventID = "+eventID
							     + " and    ID = "+eventSupplierID;
					resultSet = Params.db_statement.executeQuery(query);

					if (resultSet.next())
						DBrecord = true;

					resultSet.close();
		
				}
		
				catch (SQLException ex) {
					throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
				}
			}
			
			return DBrecord;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return rows.size();
		}

		/**
		 * A null column name is shown as an empty header.
		 */
		public String getColumnName(int column) {
			if (columnNames[column] != null)
				return columnNames[column];

			return "";
		}

		/**
		 * Every model column holds text, so each column reports String.
		 */
		public Class getColumnClass(int column) {
			if (column == 0)
				return String.class;
			else if (column == 1)
				return String.class;
			else if (column == 2)
				return String.class;
			else
				return Object.class;
		}

		/**
		 * Every cell accepts edits, and each edit goes through setValueAt and is recorded in
		 * modifiedRows.
		 */
		public boolean isCellEditable(int row, int column) {
			return true;
		}

		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}
		
		public Object getValueAt(int aRow, int aColumn)
		{
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector<Object> keyRow = keys.elementAt(row);					
			keyRow.setElementAt(value, column);
		}		

		/**
		 * For description and status, setting a value equal to the current non-null value returns
		 * early, so the row is not marked modified. Column 1 is marked every time. Example: a
		 * status of Open set to Open leaves modifiedRows unchanged, while setting it to Confirmed
		 * adds the row and fires a cell update.
		 */
		public void setValueAt(Object value, int row, int column)
		{
			// If the column that we're setting is the description or the status, we need to
			// check whether the new value is the same as the old value
			if (column == 0 || column == 2)
			{
				String currValue = (String)getValueAt(row, column);
				if (currValue != null && value != null)
				{
					if (value.equals(currValue) == true)
						return;
				}
			}

			// Add the row to the list of modified rows if it hasn't been added already
			if (modifiedRows.indexOf(new Integer(row)) < 0)
				modifiedRows.addElement(new Integer(row));

			Vector<Object> dataRow = rows.elementAt(row);					
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}
		
		public boolean modified()
		{
			if (modifiedRows.isEmpty() == false)
				return true;

			return false;
		}
	}
}
