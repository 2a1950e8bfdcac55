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

class CommissionEntity extends JPanel {
	// Components
    private CommissionEntityModel commissionEntityModel = new CommissionEntityModel();
    private JTable commissionEntityTable = new JTable(commissionEntityModel);
    private JScrollPane commissionEntityTableScrollPane = new JScrollPane(commissionEntityTable);
	private JButton navigateBack, navigateForward;
	private JLabel navigateLabel = new JLabel();

	// Table column used to sort data
	private int sortColumn = 0;

	// Direction of last sort
	private String sortDirection = "asc";

	CommissionEntity() {

        // Table of search results
        resultsTable();

        // Navigation buttons
        JPanel navigationPanel = setupNavigationPanel();

        // Arrange screen components
        Box workBox = Box.createVerticalBox();


      	Box detailBox = Box.createHorizontalBox();
      	Box navigationBox = Box.createHorizontalBox();

		detailBox.add(commissionEntityTableScrollPane);
		navigationBox.add(navigationPanel);

		// Layout the panel
		workBox.add(Box.createVerticalStrut(30));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		add(workBox);

	}

	private void resultsTable(){

        // Preferred height and columns sizes
        commissionEntityTable.setPreferredScrollableViewportSize(new Dimension(250, 370));

		// Column sizes
		setColumnSizes();
        
		// Column cells
		setColumnCells();

        commissionEntityTable.setShowHorizontalLines(false);

        // Capture mouse click on table header (used to sort columns)
		JTableHeader th=commissionEntityTable.getTableHeader();

        // Event handler for mouse clicks
        th.addMouseListener(new MouseAdapter(){

        public void mouseClicked(MouseEvent e){

            TableColumnModel columnModel=commissionEntityTable.getColumnModel();
            int viewColumn=columnModel.getColumnIndexAtX(e.getX());
            // columnIndexAtX gives -1 when the click is past the last column, and converting -1
            // still gives -1, which the test below ignores.
            int column=commissionEntityTable.convertColumnIndexToModel(viewColumn);

            // Sort direction
            if(e.getClickCount()==1 && column!=-1){

                // Clicking the column that is already sorted toggles the direction. Clicking any
                // other column starts ascending.
                if (column==sortColumn) {
                    if (sortDirection.equals("asc")) {
                        sortDirection="desc";
                    } else {
                        sortDirection="asc";
                    }
                } else {
                    sortDirection="asc";
                }

                sortColumn=column ;

                find(); // reload the results in the new order; users are warned that they may lose modified data

            }

        }

        });

	}

	private JPanel setupNavigationPanel(){

		// Button to show the previous recordset
		navigateBack = new JButton(Images.backIcon);

		// Button to show the next recordset
		navigateForward = new JButton(Images.forwardIcon);

        // Set tool tips
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");

        navigateBack.setPreferredSize(new Dimension(22,22));
        navigateForward.setPreferredSize(new Dimension(22,22));

        // Initially display as disabled
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		// Initial navigation label
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		navigateBack.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				try {

					// Set the cursor to an hour glass
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					commissionEntityModel.previousRecordSet();

				    // Reset the cursor
					navigateBack.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();

					// Repaint the cells using this renderer
					setColumnCells();

					// Select the first row
				    commissionEntityTable.addRowSelectionInterval(0,0);

					// Give the table focus
				    commissionEntityTable.requestFocus();

					// Enable and disable navigation buttons
					if (commissionEntityModel.getFirstRecordSetRow() == 1){
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (commissionEntityModel.getEndOfRecords()){
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}

				} catch (Exception e) {
					// Errors from paging, including a failed query, are shown in a dialog and the
					// button states are left as they were.
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		navigateForward.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				try {

					// Set the cursor to an hour glass
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					commissionEntityModel.nextRecordSet();

				    // Reset the cursor
					navigateForward.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();

					// Repaint the cells using this renderer
					setColumnCells();

					// Select the first row
				    commissionEntityTable.addRowSelectionInterval(0,0);

					// Give the table focus
				    commissionEntityTable.requestFocus();

					// Enable and disable navigation buttons
					if (commissionEntityModel.getFirstRecordSetRow() == 1){
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (commissionEntityModel.getEndOfRecords()){
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}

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
		// Zero rows with two columns: the label takes the left half and the buttons the right
		// half.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;

	}

	private void setColumnSizes(){

	    // Set column size
	    TableColumn column = null;
		column = commissionEntityTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(250);

	}

	private void setColumnCells() {

	    // Set the column headers (header cell renderer)
	    TableCellRenderer headerRenderer = commissionEntityTable.getTableHeader().getDefaultRenderer();
	    if (headerRenderer instanceof DefaultTableCellRenderer) {
	    	((DefaultTableCellRenderer)headerRenderer).setToolTipText("Commission Entities");
	    	((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
	    }

		// Set the cell renderer for the editable commission entity column
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Commission entity name");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		commissionEntityTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		// Set the cell text fields
		TextField commissionEntity = new TextField();
		commissionEntity.setFont(commissionEntity.getFont().deriveFont(11f));
		CellEditor editor = new CellEditor(commissionEntity);
	    editor.setClickCountToStart(1);
	    commissionEntityTable.getColumnModel().getColumn(0).setCellEditor(editor);

    }

	private void scrollRowToVisible(int row) {
	    JViewport viewport = commissionEntityTableScrollPane.getViewport();
	    Rectangle rect = commissionEntityTable.getCellRect(row, 0, true);
	    // Puts the top of the row's cell at the top of the viewport, rather than just scrolling
	    // until it is visible.
	    viewport.setViewPosition(rect.getLocation());
	    Params.frame.repaint();
	}

	private void editCell(int row, int column){
	    // Deferred so editing starts after the queued events from the row insert and selection
	    // have been handled. The cast assumes the column editor is a DefaultCellEditor, as set up
	    // in setColumnCells.
	    EventQueue.invokeLater(new Runnable() {
            public void run() {

            	// Start cell editing
			    commissionEntityTable.editCellAt(row, column);

			    // Give focus to new cell
			    commissionEntityTable.requestFocus();
			    ((DefaultCellEditor)commissionEntityTable.getCellEditor(row,column)).getComponent().requestFocus();

            }
        });
	}

	public void init(){
		find();
	}

	public void clear(){

		commissionEntityModel.clear();

		setColumnSizes();

		// Repaint the cells using this renderer
		setColumnCells();

	    navigateBack.setVisible(false);
	    navigateForward.setVisible(false);
		navigateLabel.setVisible(false);

	}

	public void find(){

		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		commissionEntityTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			commissionEntityModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();

		// Repaint the cells using this renderer
		setColumnCells();

		// clear() hides the navigation controls. They are shown again only when a search returns
		// rows.
		if (commissionEntityModel.getRowCount() < 1){ // no matching records

			commissionEntityModel.clear();

			commissionEntityModel.clear();

			setColumnSizes();

			// Repaint the cells using this renderer
			setColumnCells();

		    navigateBack.setVisible(false);
		    navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");

		} else {

			// Select the first row
		    commissionEntityTable.addRowSelectionInterval(0,0);

			// Give the table focus
		    commissionEntityTable.requestFocus();

			// Enable and disable navigation buttons
		    navigateBack.setVisible(true);
		    navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			if (!commissionEntityModel.getEndOfRecords()){
				navigateForward.setEnabled(true);
			}

		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		commissionEntityTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

	}

	public void add(){

		// Stop the editing of any cell that might be underway
	    if (commissionEntityTable.isEditing()){
	        ((DefaultCellEditor)commissionEntityTable.getCellEditor()).stopCellEditing();
	    }

		// Target row for insert
		int rowId = 0;
		// The new row goes just below the selected row, or at the top when nothing is selected.
		if (commissionEntityTable.getSelectedRowCount() > 0){
			rowId = commissionEntityTable.getSelectedRow();
			rowId++;
		}

		// Add a row
		commissionEntityModel.addRow(rowId);

		setColumnSizes();

		// Repaint the cells using this renderer
		setColumnCells();

		// Select the new row
	    commissionEntityTable.addRowSelectionInterval(rowId, rowId);

		// Scroll to the row
		scrollRowToVisible(rowId);

        // Highlight the cell in edit mode in the new row
        editCell(rowId, 0);

	}

	public void save() throws Exception{

		// Stop the editing of any cell that might be underway
	    if (commissionEntityTable.isEditing()){
	        ((DefaultCellEditor)commissionEntityTable.getCellEditor()).stopCellEditing();
	    }

	    try {
	    	commissionEntityModel.save();
		} catch (Exception e) {
			throw e;
		}

		setColumnSizes();

		// Repaint the cells using this renderer
		setColumnCells();

	}

	public void delete() throws Exception{

		// Stop the editing of any cell that might be underway
	    if (commissionEntityTable.isEditing()){
	        ((DefaultCellEditor)commissionEntityTable.getCellEditor()).stopCellEditing();
	    }

		// Target row for delete
		int rowId = 0;
		if (commissionEntityTable.getSelectedRowCount() > 0){

			// Get the selected row/s
			rowId = commissionEntityTable.getSelectedRow();
			int[] selectRows=commissionEntityTable.getSelectedRows();

			// Rows are deleted from the highest index down, so the indices still waiting in
			// selectRows are not shifted by earlier removals. The array and the count are read
			// before the selection is changed inside the loop.
			for (int rowCount=commissionEntityTable.getSelectedRowCount()-1; rowCount>=0; rowCount--){

				// Get the selected row index
				rowId = selectRows[rowCount];

				// Delete the row
				try {
					commissionEntityModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}

				// Select the next row
				if (commissionEntityModel.getRowCount() > 0){

					// Clear the previous row selection
					commissionEntityTable.clearSelection();

					// Select the first row
					if (rowId == 0){
						commissionEntityTable.addRowSelectionInterval(0, 0);
					} else {
						commissionEntityTable.addRowSelectionInterval(rowId-1, rowId-1);
					}

				}

			}

		} else {
           	// Deleting with no selection is an error rather than a no-op.
           	throw new Exception("No Row Selected");
		}

	}

	public boolean modified(){
		return commissionEntityModel.modified();
	}

	/**
	 * MODEL
	 */

	class CommissionEntityModel extends AbstractTableModel {

		// Query definition
		String query, countQuery;
		ResultSet resultSet;

		/**
		* Define columns
		*/
	    String[] columnNames = {"Commission Entity"};

		// Data collections
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();

		// Boolean end of records
		boolean endOfRecords = false;

		// First row in recordset matching search
		int firstRecordSetRow = 1;

		// Last row in recordset
		int lastRecordSetRow = 0;

		// Number of record matching search
		int numRecords = 0;

		// Number of rows currently live in recordset
		int numCurrentSetRows = 0;

		// Max number of rows in a recordset (this is how many we send to swing table)
		int numRecordSetRows = 50;

		public CommissionEntityModel(){
			super();
		}

		public void executeQuery() throws Exception{

			String whereClause = null;

			// Query all commission entities
			query = " select ID,"
				+"        Name"
				+" from   tblCommissionEntity";

			// All database records
			countQuery = " select count(*)"
				+" from   tblCommissionEntity";

			// Order by clause
			if(sortColumn == 0){
				// Only model column 0 is sortable. sortDirection is put into the SQL as it stands
				// and is only ever set to "asc" or "desc" by the header click handler.
				query+=" order by Name "+sortDirection;
			}

	        // Get the number of records
			try {
				// A failed count is reported but does not stop the load. numRecords then keeps its
				// previous value.
				getNumRecords();
			} catch (Exception ex) {
	            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// Reset the record set starting point to the first row
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			// endOfRecords must be cleared before loading. Otherwise nextRecordSet returns early
			// and the old rows stay on screen after a re-sort.
			endOfRecords = false;

			// Load the first recordset
			try {
				nextRecordSet();
			} catch (Exception e){
				throw e;
			}

		}

		public void getNumRecords() throws Exception{

			// Run the query to get the number of records matching the search
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();

			} catch (SQLException ex) {
				throw new Exception (ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}

		}

		public void nextRecordSet() throws Exception{

			// Don't query the database if at end of records
			if (endOfRecords){
				return;
			}

			// Give warning to user of edited data in the current recordset
			if (!Params.navigation.saveModifications()){
				return;
			}

			// Erase the current data
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// Get the results of running the query and load them up in the rows and keys vectors
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception (ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}

			// Move to the next row
			if (lastRecordSetRow > 0){
				firstRecordSetRow = 1;
				// The query is re-run on every page change, so the rows already shown are skipped
				// by stepping the cursor. Afterwards firstRecordSetRow is lastRecordSetRow + 1;
				// after a first page of 50 it is 51.
				while ( firstRecordSetRow <= lastRecordSetRow ){
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			// Load the results into the recordset
		    try {
		    	loadRecordSet();
		    } catch (Exception e) {
		    	throw e;
		    }

		    resultSet.close();

		}

		public void previousRecordSet() throws Exception{

			// Ignore if at beginning
			if (firstRecordSetRow == 1){
				return;
			}

			// Give warning to user of edited data in the current recordset
			if (!Params.navigation.saveModifications()){
				return;
			}

			// Erase the current data
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// Get results set
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception (ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}

			// Move to the row before the previous recordset
			if (firstRecordSetRow > 1){

				endOfRecords = false;

				// Restart from the beginning of the results
				firstRecordSetRow = 1;

				// Skips forward to the row just before the previous page. lastRecordSetRow minus
				// the current page size gives the end of the previous page, and minus one more
				// full page gives where that page starts. For example, showing 101 to 120 gives
				// last 120 and current 20, so 120 - (20 + 50) = 50 rows are skipped and rows 51 to
				// 100 load. When the result is 0 or less, nothing is skipped and the first page
				// loads.
				while ( firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) ){
					resultSet.next();
					firstRecordSetRow++;
				}

				// Rewinds lastRecordSetRow by the same amount so loadRecordSet can count it back
				// up. With the example above it becomes 50, then 100 after the load.
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);

			}

		    // Load the results into the recordset

		    try {
		    	loadRecordSet();
		    } catch (Exception e) {
		    	throw e;
		    }

		    resultSet.close();

		}

		@SuppressWarnings("rawtypes")
		private void loadRecordSet() throws Exception{

			// Go through the record set up to the limit we have defined
			numCurrentSetRows = 0;
			for ( int row = 0; row < numRecordSetRows; row++ ){

				// Move to next row
				if ( !resultSet.next() ){
					endOfRecords = true;
					break;
				}

				// Get the Key
				long ID = resultSet.getLong(1);

					// Name
					String name;
					name = resultSet.getString(2); if (name != null){name = name.trim();}

					// Add all the columns to a vector (wrapper classes for Number types)
					@SuppressWarnings("rawtypes")
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(name);

					// Dynamically add row to the end of the table
					rows.addElement(newRow);

					@SuppressWarnings("rawtypes")
					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(new Long(ID));

					// Save key
					keys.addElement(newKey);

					// Increment counters
					numCurrentSetRows++;
					// lastRecordSetRow counts rows from the start of the whole result, not from
					// the start of this page. The paging arithmetic in nextRecordSet and
					// previousRecordSet depends on this.
					lastRecordSetRow++;

			}

			// Check whether any records remain after a full recordset
			if (!endOfRecords && !resultSet.next()){
				endOfRecords = true;
			}

			// Let the table know of the new data
			try {
				// fireTableChanged(null) makes the JTable rebuild its columns and clear its
				// selection. That is why callers re-apply column sizes and renderers and re-select
				// a row after every reload.
				fireTableChanged(null);
			} catch (Exception tce) {
				// Ignore errors raised while notifying the table
			}

			// Update the navigation label
			navigateLabel.setText("Records "+getFirstRecordSetRow()+" to "+getLastRecordSetRow()+" [of "+getNumRecordSetRows()+"]");

		}

		public void clear(){

			// Clear the rows vector
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// Update the table
			try {
				fireTableChanged(null);
			} catch (Exception tce) {
				// Ignore errors raised while notifying the table
			}

		}

		public void addRow(int rowId){

			// Increment the index of modified rows above this row
			for ( int i = 0; i < modifiedRows.size(); i++){
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId){
					modifiedRows.setElementAt(new Integer(row+1), i);
				}
			}

			@SuppressWarnings("rawtypes")
			Vector<Object> newRow = new Vector<Object>();

		    // Empty name
		    newRow.addElement(null);

			// Add row to data model
		    rows.insertElementAt(newRow, rowId);

			@SuppressWarnings("rawtypes")
			Vector<Object> newKey = new Vector<Object>();
		    // A null key marks a row not yet in the database. checkDBRow then returns false, and
		    // save inserts it with a new ID.
		    newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			// Add to modified vector
			if (modifiedRows.indexOf(new Integer(rowId)) < 0){
				modifiedRows.addElement(new Integer(rowId));
			}

			// Update the table
			try {
				fireTableChanged(null);
			} catch (Exception tce){
				// Ignore errors raised while notifying the table
			}

		}

		public void deleteRow(int rowId) throws Exception {

			try {

				// Check if record is in database
				if (checkDBRow(rowId)){

					// Get the Commission Entity ID
					long ID = ((Long)getKeyValueAt(rowId,0)).longValue();

					// Get the Commission Entity name
					String name = ((String)getValueAt(rowId,0)); if (name != null){name = name.trim();}

					// Check the commission entity has not been assigned to any event
					boolean assigned = false;
					String query = " select 0"
						+" from   tblEvent"
						+" where  CommissionEntityID = "+ID;

					try {

						ResultSet resultSet = Params.db_statement.executeQuery(query);

						// Any event that references this entity blocks the delete, and in that
						// case the row stays in the model.
						if (resultSet.next()){
							assigned = true;
						}

						resultSet.close();

					} catch (SQLException ex) {
						throw new Exception (ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
					}

					if (assigned){
						throw new Exception("Commission entity '"+name+"' has been assigned to one or more event");
					}

					String delete = " delete from tblCommissionEntity"
						+" where  ID = "+ID;

					try {
						Params.db_statement.executeUpdate(delete);
						// Keeps the page counters in line with the row removed from the database,
						// so later paging skips the right number of rows.
						lastRecordSetRow--;
						numCurrentSetRows--;
					} catch (SQLException ex) {
						throw new Exception (ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
					}
				}

			} catch (Exception e) {
				throw e;
			}
			// Remove from modified vector if present
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0){
				modifiedRows.remove(new Integer(rowId));
			}

			// Move indexes of modified rows below this row
			for ( int i = 0; i < modifiedRows.size(); i++){
				int row = modifiedRows.elementAt(i).intValue();
				if ( row > rowId){
					modifiedRows.setElementAt(new Integer(row-1), i);
				}
			}

			// Remove the row from the data model
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);

			// Update the data model
			fireTableRowsDeleted(rowId, rowId);

		}

		public void save() throws Exception{

			String saveStatement = new String();

			for (int row = 0; row < modifiedRows.size(); row++){

				int rowId = ((Integer)modifiedRows.elementAt(row)).intValue();

				// Do validation

				// Commission Entity
				if (((String)getValueAt(rowId, 0)) == null || ((String)getValueAt(rowId, 0)).equals("")){
					throw new Exception("Enter a commission entity name");
				}
				// The trimmed name is passed through StringManager.SQLStringFormat and wrapped in
				// single quotes before it goes into the SQL text.
				String name = ((String)getValueAt(rowId, 0)); if (name != null){name = "'"+StringManager.SQLStringFormat(name.trim())+"'";}


				// Save the data for this commission entity
				long ID = 0;
				try {
					if (checkDBRow(rowId)){

						// Get ID from keys collection
						ID = ((Long)getKeyValueAt(rowId,0)).longValue();

						// Update
						saveStatement = " update tblCommissionEntity"
							+" set    Name = "+name
							+" where\t ID = "+ID;

						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception (ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
						}

					} else {

						// Get the next primary id
						try {
							ID = IDGenerator.getID("tblCommissionEntity", "ID");
							// The key is stored before the insert runs. Once the insert succeeds,
							// a later save of the same row finds it with checkDBRow and issues an
							// update instead.
							setKeyValueAt(new Long(ID),rowId,0);
						} catch (Exception e) {
							throw e;
						}

						// Insert
						saveStatement = " insert into tblCommissionEntity   (ID,    Name)"
							+" values ("
							+ID
							+ ","
							+name
							+ ")";

						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception (ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
						}

					}

				} catch (Exception e) {
					// Pass the error to the calling method
					throw e;
				}

			}

			// Reset the collection for modified rows
			modifiedRows = new Vector<Integer>();

		}

		private boolean checkDBRow(int rowId) throws Exception{

			// Check if current row is in the database
			boolean DBrecord = false;
			// A null key means the row has never been saved, so no query is needed.
			if ((getKeyValueAt(rowId, 0)) != null){

				long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

				try {

					String query = " select 0"
						+" from   tblCommissionEntity"
						+" where  ID = "+ID;

					resultSet = Params.db_statement.executeQuery(query);

					if (resultSet.next()){
						DBrecord = true;
					}

					resultSet.close();

				} catch (SQLException ex) {
					throw new Exception (ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
				}

			}

			return DBrecord;

		}

		/**
		* @return the current record set position
		*/
		public int getFirstRecordSetRow(){
			return firstRecordSetRow;
		}

		/**
		* @return the last record set row
		*/
		public int getLastRecordSetRow(){
			return lastRecordSetRow;
		}

		/**
		* @return the number of rows in current recordset
		*/
		public int getNumCurrentSetRows(){
			return numCurrentSetRows;
		}

		/**
		* @return the number of records matching the search
		*/
		public int getNumRecordSetRows(){
			return numRecords;
		}

		/**
		* @return end of records
		*/
		public boolean getEndOfRecords(){
			return endOfRecords;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return rows.size();
		}

		@SuppressWarnings("rawtypes")
		@Override
		public String getColumnName(int column) {
			 if (columnNames[column] != null) {
				 return columnNames[column];
			 } else {
				 return "";
			 }
		 }

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public Class getColumnClass(int column) {
			if (column == 0){
				return String.class;
			}
			return Object.class;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Every cell is editable; the only column is the name.
			return true;
		}

		public Object getValueAt(int aRow, int aColumn) {
			 @SuppressWarnings("rawtypes")
			Vector row = (Vector) rows.elementAt(aRow);
			 return row.elementAt(aColumn);
		}

		public Object getKeyValueAt(int aRow, int aColumn) {
			 @SuppressWarnings("rawtypes")
			Vector key = (Vector) keys.elementAt(aRow);
			 return key.elementAt(aColumn);
		}

		@Override
		public void setValueAt(Object value, int row, int column) {

			// Add to modified vector
			if (modifiedRows.indexOf(new Integer(row)) < 0){
				modifiedRows.addElement(new Integer(row));
			}

			@SuppressWarnings("rawtypes")
			Vector dataRow = (Vector)rows.elementAt(row);

			// Set the column value
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);

		}

		public void setKeyValueAt(Object value, int row, int column) {
			@SuppressWarnings("rawtypes")
			Vector keyRow = (Vector)keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		public boolean modified(){
			if (modifiedRows.isEmpty()){
				return false;
			} else {
				return true;
			}
		}

	}

}
