package com.welrira.orchestrate;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

// **********************************************************************************
//
// Budget
// - contains the table pane for the budgets
//
// **********************************************************************************
class Budget extends JPanel {
	private BudgetModel budgetModel = new BudgetModel();
	private JTable budgetTable = new JTable(budgetModel);
	private JScrollPane budgetTableScrollPane = new JScrollPane(budgetTable);

	// navigation
	private JButton  navigateBack;
	private JButton navigateForward;
	private JLabel  navigateLabel = new JLabel();

	// results table column sorting
	private int    sortColumn = 0;
	private String sortDirection = "asc";

	// constructor - set up the GUI
	Budget() {

		// set up results table
		resultsTable();

		// set up the navigation panel
		JPanel navigationPanel = setupNavigationPanel();

		// vertical box 
		Box workBox = Box.createVerticalBox();

		// horizontal boxes
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();

		// table panel
		detailBox.add(budgetTableScrollPane);

		// navigation panel
		navigationBox.add(navigationPanel);

		// layout work area
		workBox.add(Box.createVerticalStrut(30));	 
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5)); 
		workBox.add(navigationBox);

		add(workBox);
	}

	// Create results table data
	private void resultsTable() {

		// display size
		budgetTable.setPreferredScrollableViewportSize(new Dimension(250, 370));

		// set column width
		setColumnSizes();

		// set column cell renderers & cell editors
		setColumnCells();

		// no horizontal lines
		budgetTable.setShowHorizontalLines(false);

		// mouse listener for sorting
		JTableHeader th = budgetTable.getTableHeader();

		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = budgetTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = budgetTable.convertColumnIndexToModel(viewColumn);

				if(e.getClickCount() == 1 && column != -1) {
					// A click on the sorted column flips the direction; a click on any other
					// column starts ascending. Either way the search runs again from the first
					// page.
					if(column == sortColumn)
						if(sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					else
						sortDirection = "asc";
					sortColumn = column;

					find();
				}
			}
		});
	}

	// Create navigation panel
	private JPanel setupNavigationPanel() {
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");

		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));

		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		// listeners
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// set hourglass cursor
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));	

					// get previous set of records
					budgetModel.previousRecordSet();

					// reset cursor
					navigateBack.setCursor(Cursor.getDefaultCursor());	

					// set first row slected
					setColumnSizes();
					setColumnCells();
					budgetTable.addRowSelectionInterval(0, 0);
					budgetTable.requestFocus();

					// enable disable next/previous
					if(budgetModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if(budgetModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);

				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// set hourglass cursor
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));	

					// get next set of records
					budgetModel.nextRecordSet();

					// reset cursor
					navigateForward.setCursor(Cursor.getDefaultCursor());	

					// set first row slected
					setColumnSizes();
					setColumnCells();
					budgetTable.addRowSelectionInterval(0, 0);
					budgetTable.requestFocus();

					// enable disable next/previous
					if(budgetModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if(budgetModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);

				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		JPanel navPanel = new JPanel();
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	// Set the Column Sizes
	private void setColumnSizes() {
		TableColumn column = null;

		// Name
		column = budgetTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(250);
	}

	// Set the Column Cell Renderers
	private void setColumnCells() {

		// set header tooltip
		TableCellRenderer headerRenderer = budgetTable.getTableHeader().getDefaultRenderer();
		// Tooltip and centring are applied only if the header uses a DefaultTableCellRenderer.
		if(headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Budgets");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		// cell renderer, tooltip and alignment
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Budget name");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		budgetTable.getColumnModel().getColumn(0).setCellRenderer(renderer);	

		// cell editor
		TextField budget = new TextField();
		budget.setFont(budget.getFont().deriveFont((float)11.0));
		CellEditor editor = new CellEditor(budget);
		editor.setClickCountToStart(1);
		budgetTable.getColumnModel().getColumn(0).setCellEditor(editor);	
	}

	// Scroll to row
	private void scrollRowToVisible(int row) {
		JViewport viewport = (JViewport)budgetTableScrollPane.getViewport();
		// Moves the viewport so the top-left corner of the row is at the top of the view.
		Rectangle rect = budgetTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	// Edit cell
	private void editCell(final int row, final int column) {
		// Start editing after events already queued have run, so the new row exists in the view
		// and is selected first. The cast requires column 0's editor to be a DefaultCellEditor.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				budgetTable.editCellAt(row, column);
				budgetTable.requestFocus();

				((DefaultCellEditor)budgetTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}

	// Iniitialise data
	public void init() {
		find();
	}

	// clear table
	public void clear() {
		budgetModel.clear();

		// set column width and selection renderer
		setColumnSizes();
		setColumnCells();

		// hide navigation
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	// search
	public void find() {

		// set hourglass cursor
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));	
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));	
		budgetTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));	

		// get matching records
		try {
			// find records
			budgetModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// set column width and selection renderer
		setColumnSizes();
		setColumnCells();

		// if no records then clear fields
		if(budgetModel.getRowCount() < 1) {
			// clear fields
			budgetModel.clear();
			budgetModel.clear();

			// set column width and selection renderer
			setColumnSizes();
			setColumnCells();

			// hide navigation
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);

			// No matching entries found
			Params.navigation.setStatus("No matching entries found");
		} else {
			// first record
			budgetTable.addRowSelectionInterval(0, 0);
			budgetTable.requestFocus();

			// set initial navigation button status	
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			// Forward is enabled only when more than one page of records exists.
			if(!budgetModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}

		// reset cursor
		Params.frame.setCursor(Cursor.getDefaultCursor());	
		setCursor(Cursor.getDefaultCursor());	
		budgetTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	// add
	public void add() {
		// Finish any edit in progress so the typed value reaches setValueAt and is recorded in
		// modifiedRows before the rows change.
		if(budgetTable.isEditing())
			((DefaultCellEditor) budgetTable.getCellEditor()).stopCellEditing();

		int rowId = 0;

		// add row after selected row
		if(budgetTable.getSelectedRowCount() > 0) {
			rowId = budgetTable.getSelectedRow();
			rowId = rowId+1;  
		}

		// insert new row
		budgetModel.addRow(rowId);

		// set column width and selection renderer
		setColumnSizes();
		setColumnCells();

		// select
		budgetTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);

		// edit
		editCell(rowId, 0);
	}

	// save
	public void save() throws Exception {
		if(budgetTable.isEditing())
			((DefaultCellEditor) budgetTable.getCellEditor()).stopCellEditing();

		// save update
		try {
			budgetModel.save();
		} catch (Exception e) {
			throw e;
		} 

		// set column width and selection renderer
		setColumnSizes();
		setColumnCells();
	}

	// delete
	public void delete() throws Exception {
		if(budgetTable.isEditing())
			((DefaultCellEditor) budgetTable.getCellEditor()).stopCellEditing();

		int rowId = 0;

		if(budgetTable.getSelectedRowCount() > 0) {
			rowId = budgetTable.getSelectedRow();

			// get selected rows
			int selectRows[] = budgetTable.getSelectedRows();

			// delete record and reset display
			for(int i = budgetTable.getSelectedRowCount()-1; i>=0 ; i--) {

				// get row
				rowId = selectRows[i];

				// delete row
				try {
					budgetModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}	

				// Repaint
				if(budgetModel.getRowCount() > 0) {
					budgetTable.clearSelection();
					if(rowId == 0) {
						budgetTable.addRowSelectionInterval(0, 0);
					} else {
						budgetTable.addRowSelectionInterval(rowId-1, rowId-1);
					}
				}
			}
		} else {
			throw new Exception("No Row Selected");
		}
	}

	// check page for updates
	public boolean modified() {
		return budgetModel.modified();
	}

	// **********************************************************************************
	//
	// BudgetModel
	// - contains data for the table pane for budgets; this class loads the tableModel
	//
	// **********************************************************************************
	class BudgetModel extends AbstractTableModel {

		/**
		 * rows and keys run in parallel: index i holds the name shown and the ID, which is null
		 * until the row is saved. modifiedRows holds the row indexes that save will write.
		 */
		String  query;
		String  countQuery;
		ResultSet	resultSet;

		String columnNames[] = {"Budget"};

		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();

		// record set navigation
		boolean endOfRecords = false;
		/**
		 * firstRecordSetRow is the 1-based position of the first row shown. lastRecordSetRow is
		 * the position of the last row shown. numRecordSetRows is the page size.
		 */
		int     firstRecordSetRow = 1;
		int     lastRecordSetRow = 0;
		int     numRecords = 0;      
		int     numCurrentSetRows = 0;
		int     numRecordSetRows = 50;

		// Constructor
		public BudgetModel() {
		}

		// **********************************************************************************
		//
		// Table data
		//
		// **********************************************************************************

		// *** Populate resultSet from query ***
		public void executeQuery() throws Exception {

			String whereClause = null;

			// Build the query
			query =      " select ID,        Name from   tblBudget";

			countQuery = " select count(*) from   tblBudget";

			// sort
			if(sortColumn == 0)
				query = query + " order by Name " + sortDirection;

			// get number of records
			try {
				// A failed count is shown but does not stop the page from loading; the label then
				// shows the previous or zero total.
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// Reset navigation variables
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			// execute
			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			} 
		}

		// *** Get number of records ***
		public void getNumRecords() throws Exception {		
			try {		
				resultSet = Params.db_statement.executeQuery(countQuery);	

				// Count records
				if (resultSet.next()) {
					numRecords  = resultSet.getInt(1);
				}

				// close query
				resultSet.close();
			}
			catch (SQLException ex)	{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); 
			}
		}

		// *** get next record set ***
		public void nextRecordSet() throws Exception { 

			if(endOfRecords)
				return;

			// save changes first
			if (!Params.navigation.saveModifications()) { return; }

			// Reset data
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// execute the query
			try {
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)	{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); 
			}

			// Position the cursor
			if(lastRecordSetRow > 0) {
				// Skip every row already shown; with lastRecordSetRow at 50 the loop reads 50 rows
				// and leaves firstRecordSetRow at 51. The query runs again for each page, so the
				// offset is rebuilt by counting rows.
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();	 
					firstRecordSetRow++;
				}
			}

			// Load records
			try {
				loadRecordSet();	 
			} catch (Exception e) {
				throw e;
			} 

			// close query
			resultSet.close();
		}

		// *** get previous record set ***
		public void previousRecordSet() throws Exception { 

			if(firstRecordSetRow == 1)
				return;

			// save changes first
			if(!Params.navigation.saveModifications()) { return;	}

			// Reset data
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// execute the query
			try { 
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)	{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); 
			}

			// Position the cursor
			if(firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				// Skip to the row before the previous page. Example: showing rows 101 to 120 gives
				// lastRecordSetRow 120 and numCurrentSetRows 20, so 120 - (20 + 50) = 50 rows are
				// skipped, firstRecordSetRow ends at 51 and loading brings lastRecordSetRow back
				// up to 100.
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows+numRecordSetRows)) {
					resultSet.next();	 
					firstRecordSetRow++;
				} 
				// lastRecordSetRow now marks the row before the page, because loadRecordSet adds
				// one for each row it reads.
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows+numRecordSetRows);
			}

			// Load records
			try {
				loadRecordSet();	 
			} catch (Exception e) {
				throw e;
			} 

			// close query
			resultSet.close();
		}

		// *** Load resultSet ***
		private void loadRecordSet() throws Exception 	{ 
			numCurrentSetRows = 0; 
			for(int row=0; row < numRecordSetRows; row++) {
				if(!resultSet.next()) {
					endOfRecords = true;
					break;
				}

				// fields
				long   ID     = resultSet.getLong  (1); 
				String name   = resultSet.getString(2); 
				if ( name   != null ) { name   = name.trim();   }

				// display data
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(name);

				// Add the fields to the table
				rows.addElement(newRow);

				// key		 
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(ID));

				// Add the key to the table
				keys.addElement(newKey);

				// Bump counters
				numCurrentSetRows++;  
				lastRecordSetRow++;
			}

			// check for more records after a full set
			if(!endOfRecords && !resultSet.next())
				endOfRecords = true;

			// update resultSet
			try {
				// Passing a null event makes the JTable rebuild its columns from the model, which
				// drops the width and the renderer and editor set on column 0. That is why every
				// caller re-runs setColumnSizes and setColumnCells after loading, clearing or
				// adding rows.
				fireTableChanged(null);
			} catch (Exception tce) { }

			// Display records status
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		// *** Clear displayed records ***
		public void clear() {
			// Reset data
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				fireTableChanged(null);
			} catch (Exception tce) { }
		}

		// *** Add row ***
		public void addRow(int rowId) {

			// Refresh the modified rows
			for(int i = 0; i < modifiedRows.size(); i++) { 
				int row = modifiedRows.elementAt(i).intValue();
				if(row >= rowId) {
					modifiedRows.setElementAt(new Integer(row+1), i);
				}
			}

			// Row Data
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			// Key
			Vector<Object> newKey = new Vector<Object>();
			// A null key makes checkDBRow return false, so save inserts this row and gives it a
			// new ID.
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			// save added row
			if(modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));

			try {
				fireTableChanged(null);	
			} catch (Exception tce) { }		
		}

		// *** Delete row ***
		public void deleteRow(int rowId) throws Exception {

			try {
				// delete
				if(checkDBRow(rowId)) {
					// get budget
					long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
					String name  = (String)getValueAt(rowId, 0);
					if ( name  != null ) { name  = name.trim();  }

					// Check if budget has been assigned
					boolean assigned = false;
					// A budget that any event row refers to cannot be deleted; the exception
					// message names the budget.
					String query = " select 0 from   tblEvent where  BudgetID = " + ID;
					try {
						ResultSet resultSet = Params.db_statement.executeQuery(query);

						if (resultSet.next()) {
							assigned = true;
						}

						// Release the resources
						resultSet.close();
					}
					catch (SQLException ex)	{
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); 
					}

					if(assigned) {
						throw new Exception("Budget '" + name + "' has been assigned to one or more event");
					} else {
						// delete budget 
						String delete = " delete from tblBudget where  ID = " + ID;
						try {
							Params.db_statement.executeUpdate(delete);
							// Only deletions from the database move the page counters, so the next
							// skip count matches the rows the query will return again.
							lastRecordSetRow--;
							numCurrentSetRows--;
						}
						catch (SQLException ex)	{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); 
						}
					}
				}
			} catch (Exception e) {
				throw e;
			}

			// Refresh the modified rows
			if(modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				modifiedRows.remove(new Integer(rowId));

				for(int i = 0; i < modifiedRows.size(); i++) { 
					int row = modifiedRows.elementAt(i).intValue();
					if(row > rowId) 
						modifiedRows.setElementAt(new Integer(row-1), i);
				}
			} else { 
				for(int i = 0; i < modifiedRows.size(); i++) { 
					int row = modifiedRows.elementAt(i).intValue();
					if(row > rowId) 
						modifiedRows.setElementAt(new Integer(row-1), i);
				}
			}

			// row Data
			rows.removeElementAt(rowId);

			// Key
			keys.removeElementAt(rowId);

			fireTableRowsDeleted(rowId, rowId);
		}

		// *** Save modified records ***
		public void save() throws Exception {
			// save fields
			String saveStatement = new String();
			for(int row = 0; row < modifiedRows.size(); row++) { 

				int rowId = modifiedRows.elementAt(row).intValue();

				// check data
				if((String)getValueAt(rowId, 0) == null || ((String)getValueAt(rowId, 0)).equals("")) {
					// Stops at the first row with an empty name. Rows before it in modifiedRows
					// have already been written, and modifiedRows is left unchanged.
					throw new Exception("Enter a budget name");
				}

				// get fields
				String  name = (String)getValueAt(rowId, 0);
				if ( name != null ) { name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";   }

				// get ID
				long ID = 0;

				// update
				try {
					// A row with a key that is still found in tblBudget is updated; any other row,
					// including one that has no key, is inserted.
					if(checkDBRow(rowId)) { 
						ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

						// update budget
						saveStatement = " update tblBudget set    Name = " + name + " where\t ID = " + ID;


						try {
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex)	{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); 
						}					

					} else {
						try {
							ID = IDGenerator.getID("tblBudget", "ID");
							// The key is set before the insert runs, so this row is not given a
							// new ID later while the key stays in place.
							setKeyValueAt(new Long(ID), rowId, 0);
						} catch (Exception e) {
							throw e;
						} 

						// insert budget
						saveStatement = " insert into tblBudget   (ID,    Name) values " +
								"(" + ID + "," + name + ")"; 

						try {
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex)	{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); 
						}			
					}
				} catch (Exception e) {
					throw e;
				}
			}

			// reset modified rows
			modifiedRows = new Vector<Integer>();
		}

		// *** check if row exists in database ***
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;

			// get ID
			if(getKeyValueAt(rowId, 0) != null) {
				long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

				// get budget
				try {
					// build query
					String query = " select 0 from   tblBudget where  ID = " + ID;

					// execute query
					resultSet = Params.db_statement.executeQuery(query);

					if (resultSet.next())
						DBrecord = true;

					// Release the resources
					resultSet.close();
				}
				catch (SQLException ex)	{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); 
				}
			}

			return DBrecord;
		}

		// **********************************************************************************
		//
		// Methods
		//
		// **********************************************************************************

		// *** Get first record set row ***
		public int getFirstRecordSetRow() {
			return firstRecordSetRow;
		}

		// *** Get last record set row ***
		public int getLastRecordSetRow() {
			return lastRecordSetRow;
		}

		// *** Get number of rows in current set ***
		public int getNumCurrentSetRows() {
			return numCurrentSetRows;
		}

		// *** Get total number of records ***
		public int getNumRecordSetRows() {
			return numRecords;
		}

		// *** Get end of records indicator ***
		public boolean getEndOfRecords() {
			return endOfRecords;
		}

		// **********************************************************************************
		//
		// Table Model
		//
		// **********************************************************************************

		// *** Return the number of columns in the model ***
		public int getColumnCount() {
			return columnNames.length;
		}

		// *** Return the number of rows in the model ***
		public int getRowCount() {
			return rows.size();
		}

		// *** Return the name of the column at columnIndex ***
		@Override
		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}	

		// *** Returns the most specific superclass for all the cell values 
		// *** in the column
		@Override
		public Class getColumnClass(int column) {
			if (column == 0) {
				return String.class;
			}
			else {
				return Object.class;
			}
		}

		// *** Returns true if the cell at rowIndex and columnIndex
		// *** is editable
		@Override
		public boolean isCellEditable(int row, int column) {
			return true;
		}

		// *** Returns the value for the cell at columnIndex and rowIndex
		public Object getValueAt(int aRow, int aColumn) {	  
			Vector<Object> row = (Vector<Object>)rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		// *** Returns the key value at columnIndex and rowIndex
		public Object getKeyValueAt(int aRow, int aColumn) {	  
			Vector<Object> key = (Vector<Object>)keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		// *** Sets the value at columnIndex,rowIndex to aValue
		@Override
		public void setValueAt(Object value, int row, int column) {	

			// remember changed row
			if(modifiedRows.indexOf(new Integer(row)) < 0)
				modifiedRows.addElement(new Integer(row));

			Vector<Object> dataRow = (Vector<Object>)rows.elementAt(row);
			dataRow.setElementAt(value, column);

			// Update GUI
			fireTableCellUpdated(row, column);
		}	  

		// *** Sets the key value at columnIndex,rowIndex to aValue
		public void setKeyValueAt(Object value, int row, int column) {	
			Vector<Object> keyRow = (Vector<Object>)keys.elementAt(row);
			keyRow.setElementAt(value, column);	  
		}	

		public boolean modified() {
			// True while any added or edited row has not been saved.
			if(modifiedRows.isEmpty())
				return false;
			else 
				return true;
		}
	}
}
