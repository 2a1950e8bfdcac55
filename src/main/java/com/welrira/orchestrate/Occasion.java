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
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class implements the "occasion" page.
 * 
 * The "occasion" page displays the details of occasions on the 
 * database and enables new occasions to be 
 * created, existing occasions to be edited or deleted.
 *
 * @see com.welrira.orchestrate.Occasion.OccasionModel
 */
class Occasion extends JPanel {

	// occasion table model
	private OccasionModel 		occasionModel = new OccasionModel();

	// occasions table
	private JTable 				occasionTable = new JTable( occasionModel );
	
	// scroll panes for the occasion
	private JScrollPane 		occasionTableScrollPane = new JScrollPane( occasionTable );

	// navigation buttons and label
	private JButton 			navigateBack;
	private JButton 			navigateForward;
	private JLabel 				navigateLabel = new JLabel();	
	
	// hold the no of column currently sort on
	private int 				sortColumn = 0;		
	
	private String				sortDirection = "asc";
	/*
	 *	methods
	 */

	/**
	 * This creates the occasion details pane
	 */
 	Occasion() {
		// create the occasion tables  
		resultsTable();

		// create navigation panel
   		JPanel navigationPanel = setupNavigationPanel();
			
		// create a vertical box to hold the results tables	
		Box workBox = Box.createVerticalBox();
		
		// create horizontal box for table
		Box detailBox = Box.createHorizontalBox();

		// create a horizontal box for navigation
		Box navigationBox = Box.createHorizontalBox();

		detailBox.add( occasionTableScrollPane );

		navigationBox.add( navigationPanel );
		
		workBox.add( Box.createVerticalStrut( 30 ) );	
		workBox.add( detailBox );
		workBox.add( Box.createVerticalStrut( 5 ) );	
		workBox.add( navigationBox );
		
		add( workBox );

 	}
	/**
	 * This creates the occasion table
	 */
 	private void resultsTable() {
		// The table shows a single column, so 250 wide matches the width set in setColumnSizes.
		occasionTable.setPreferredScrollableViewportSize( new Dimension( 250, 370 ) );
		
		setColumnSizes();
		setColumnCells();
		
		occasionTable.setShowHorizontalLines( false );

		// add sort option to column headers
		JTableHeader th = occasionTable.getTableHeader();
		// Clicking the column already sorted on flips between ascending and descending. Clicking
		// another column starts at ascending. Either way the query is rerun from the first page.
		th.addMouseListener( new MouseAdapter() {
			public void mouseClicked( MouseEvent e ) {
				TableColumnModel columnModel = occasionTable.getColumnModel();
				// getColumnIndexAtX returns -1 when the click falls past the last column, and the
				// check below ignores it.
				int viewColumn = columnModel.getColumnIndexAtX( e.getX() );
				int column = occasionTable.convertColumnIndexToModel( viewColumn );
				if ( e.getClickCount() == 1 && column != -1 ) {
					if ( column == sortColumn ) {
						if ( sortDirection.equals( "asc" ) )
							sortDirection = "desc";
						else
							sortDirection = "asc";
					} else
						sortDirection = "asc";
					sortColumn = column;
					// find reloads from the first record, so any page position is lost on every
					// sort click.
					find();
				}
			}
 		} );
 	}  
	/**
	 * This creates the navigation panel
	 */
 	private JPanel setupNavigationPanel() {
		navigateBack = new JButton( Images.backIcon );
		navigateForward = new JButton( Images.forwardIcon );
		navigateBack.setToolTipText( "Previous group of records" );
		navigateForward.setToolTipText( "Next group of records" );
		navigateBack.setPreferredSize( new Dimension( 22, 22 ) );
		navigateForward.setPreferredSize( new Dimension( 22, 22 ) );
		navigateBack.setEnabled( false );
		navigateForward.setEnabled( false );
		navigateLabel.setFont( navigateLabel.getFont().deriveFont( Font.PLAIN ) );
		navigateLabel.setForeground( Color.black );

		navigateBack.addActionListener(
			new ActionListener() {
				public void actionPerformed( ActionEvent ae ) {
					try {
						navigateBack.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
						// Returns without changing anything when already on the first page or when
						// pending edits are not saved. The button states below are recomputed
						// anyway.
						occasionModel.previousRecordSet();
						navigateBack.setCursor( Cursor.getDefaultCursor() );
						// Each page load fires a structure change that rebuilds the table columns.
						// Widths, renderers and editors must be applied again after it.
						setColumnSizes();
						setColumnCells();
						occasionTable.addRowSelectionInterval( 0, 0 );
						occasionTable.requestFocus();
						// Back is only possible when the page starts past record 1. Forward is
						// only possible while the model reports more records after this page.
						if ( occasionModel.getFirstRecordSetRow() == 1 )
							navigateBack.setEnabled( false );
						else
							navigateBack.setEnabled( true );
						if ( occasionModel.getEndOfRecords() )
							navigateForward.setEnabled( false );
						else
							navigateForward.setEnabled( true );
					} catch ( Exception e ) {
						JOptionPane.showMessageDialog(	Params.frame,
														e.getMessage(),
														"Error",
														JOptionPane.ERROR_MESSAGE );
					}
				}
			}
		);
		navigateForward.addActionListener(
			new ActionListener() {
				public void actionPerformed( ActionEvent ae ) {
					try {
						navigateForward.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
						// Returns without loading when the end was already reached or when pending
						// edits are not saved.
						occasionModel.nextRecordSet();
						navigateForward.setCursor( Cursor.getDefaultCursor() );
						setColumnSizes();
						setColumnCells();
						occasionTable.addRowSelectionInterval( 0, 0 );
						occasionTable.requestFocus();
						if ( occasionModel.getFirstRecordSetRow() == 1 )
							navigateBack.setEnabled( false );
						else
							navigateBack.setEnabled( true );
						if ( occasionModel.getEndOfRecords() )
							navigateForward.setEnabled( false );
						else
							navigateForward.setEnabled( true );
					} catch ( Exception e ) {
						JOptionPane.showMessageDialog(	Params.frame,
														e.getMessage(),
														"Error",
														JOptionPane.ERROR_MESSAGE );
					}
				}
			}
		);
		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		navLabelPanel.add( navigateLabel );
		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout( new FlowLayout( FlowLayout.RIGHT, 0, 0 ) );
		navButtonPanel.add( navigateBack );
		navButtonPanel.add( navigateForward );
		JPanel navPanel = new JPanel();
		// Two equal cells: the record label on the left and the buttons on the right.
		navPanel.setLayout( new GridLayout( 0, 2, 0, 0 ) );
		navPanel.add( navLabelPanel );
		navPanel.add( navButtonPanel );
		return navPanel;
	}
	/**
	 * This sets the occasion table colum sizes
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		int columns = 0;
		
		// Column 0 is the only column the model defines.
		column = occasionTable.getColumnModel().getColumn( columns );
	 	column.setPreferredWidth( 250 );
	}
	/**
	 * This sets the occasion table column cells
	 */
	private void setColumnCells() {
		// header
		TableCellRenderer headerRenderer = occasionTable.getTableHeader().
			getDefaultRenderer();
		// The header renderer is shared by every column, so the tooltip and centring apply to the
		// whole header.
		if ( headerRenderer instanceof DefaultTableCellRenderer ) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText( "Occasions" );
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(
				DefaultTableCellRenderer.CENTER );
 		}
		// 1st column
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText( "Occasion name" );
		renderer.setHorizontalAlignment( DefaultTableCellRenderer.LEFT );
		occasionTable.getColumnModel().getColumn( 0 ).
			setCellRenderer( renderer );
		TextField occasion = new TextField();
		occasion.setFont( occasion.getFont().deriveFont( (float)11.0 ) );
		CellEditor editor = new CellEditor( occasion );
		// One click starts editing instead of the usual two.
		editor.setClickCountToStart( 1 );
		occasionTable.getColumnModel().getColumn( 0 ).
			setCellEditor( editor );
	}
	/**
	 * This scrolls the occasion table to make a particular row visible
	 *
	 * @param row		the no. of the row to be made visible
	 */
	private void scrollRowToVisible( int row ) {
		JViewport viewport = occasionTableScrollPane.getViewport();
		Rectangle rect = occasionTable.getCellRect( row, 0, true );
		// Puts the row's top edge at the top of the viewport.
		viewport.setViewPosition( rect.getLocation() );
		Params.frame.repaint();
	}
	/**
	 * This makes a cell editable in the table
	 *
	 * @param	row		The row which the cell is to be edited
	 * @param	column	The column which the cell is to be edited
	 */
	private void editCell( final int row, final int column ) {
		// Deferred so editing starts after the current event has finished. That includes the
		// selection and scroll just done in add.
		EventQueue.invokeLater( new Runnable() {
			public void run() {
				occasionTable.editCellAt( row, column );
				occasionTable.requestFocus();
				( (DefaultCellEditor)occasionTable.getCellEditor( row, column )
					).getComponent().requestFocus();
			}
		} );
	}
	/*
	 * public methods
	 */

	/**
	 * This initializes the page
	 */
	public void init() {
		// get records
		find();
	}
	/**
	 * This clears the page
	 */
	public void clear() {
		occasionModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible( false );
		navigateForward.setVisible( false );
		navigateLabel.setVisible( false );
	}
	/**
	 * This retrieves the criteria occasions
	 */
	public void find() {
		// The wait cursor is set on the frame, this panel and the header, and all three are reset
		// at the end. A failed query is caught below, so the reset is always reached.
		Params.frame.setCursor( Cursor.getPredefinedCursor(    
									Cursor.WAIT_CURSOR ) );
		setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
		occasionTable.getTableHeader().setCursor( Cursor.getPredefinedCursor(
			Cursor.WAIT_CURSOR ) );
		try {
			occasionModel.executeQuery();
		} catch ( Exception e ) {
			JOptionPane.showMessageDialog( 	Params.frame,
											e.getMessage(),
											"Error",
											JOptionPane.ERROR_MESSAGE );
		}
		// Reapplied because executeQuery fires a structure change that recreates the columns.
		setColumnSizes();
		setColumnCells();
		// An empty result hides the navigation controls rather than showing "Records 1 to 0".
		if ( occasionModel.getRowCount() < 1 ) {
			occasionModel.clear();
			occasionModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible( false );
			navigateForward.setVisible( false );
			navigateLabel.setVisible( false );
			Params.navigation.setStatus( "No matching entries found" );
		}
		else {
			occasionTable.addRowSelectionInterval( 0, 0 );
			occasionTable.requestFocus();
			navigateBack.setVisible( true );
			navigateForward.setVisible( true );
			navigateLabel.setVisible( true );
			// The first page is shown, so back always starts disabled.
			navigateBack.setEnabled( false );
			if ( !occasionModel.getEndOfRecords() )
				navigateForward.setEnabled( true );
		}
		Params.frame.setCursor( Cursor.getDefaultCursor() );
		setCursor( Cursor.getDefaultCursor() );
		occasionTable.getTableHeader().setCursor( Cursor.getDefaultCursor() );
	}
	/**
	 * This adds a new occasion to the occasion table
	 */
	public void add() {
		// stop cell editing on occasion table  
		if ( occasionTable.isEditing() )
			( (DefaultCellEditor)occasionTable.getCellEditor() ).stopCellEditing();

		// With nothing selected the new row goes at the top. Otherwise it goes directly below the
		// first selected row.
		int rowId = 0;

		// check if an occasion is selected in the table 
		if ( occasionTable.getSelectedRowCount() > 0 ) {
			// yes - get the occasion selected 
			rowId = occasionTable.getSelectedRow();
			// position on the next occasion after the current
			rowId++;
		}
		// The new row has a null key, so save inserts it rather than updating it.
		occasionModel.addRow( rowId );
		setColumnSizes();
		setColumnCells();

		// select the new occasion row
		occasionTable.addRowSelectionInterval( rowId, rowId );

		scrollRowToVisible( rowId );
		// make the occasion cell editable
		editCell( rowId, 0 );		 
	}
	/**
	 * This save the changes to the names entered
	 */
	public void save() throws Exception {
		// stop cell editing on occasion table
		if ( occasionTable.isEditing() )
			( (DefaultCellEditor)occasionTable.getCellEditor() ).stopCellEditing();

		try {
			occasionModel.save();
		} catch ( Exception e ) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}
	/**
	 * This removes the selected occasion
	 */
	public void delete() throws Exception {
		// stop cell editing on occasion table
		if ( occasionTable.isEditing() )
			( (DefaultCellEditor)occasionTable.getCellEditor() ).stopCellEditing();

		// get the occasions selected 
		int rowId = 0;
		// With several rows selected, each deletion is attempted in turn. An exception stops the
		// loop, and rows already deleted stay deleted.
		if ( occasionTable.getSelectedRowCount() > 0 ) {
			rowId = occasionTable.getSelectedRow();
			int [] selectRows = occasionTable.getSelectedRows();

			// delete each occasion selected in reverse order so the
			// remaining selected row numbers stay valid
			for ( int i = occasionTable.getSelectedRowCount() - 1; i >= 0; i-- ) {
				rowId = selectRows[i];
				try {
					// An occasion referenced by tblEvent is refused with an exception, which ends
					// the loop.
					occasionModel.deleteRow( rowId );
				} catch ( Exception e ) {
					throw e;
				}
				// select the occasion before the deleted row
				if ( occasionModel.getRowCount() > 0 ) {
					occasionTable.clearSelection();
					// After deleting the first row, the new first row is selected. Otherwise the
					// row just above the deleted one is selected.
					if ( rowId == 0 )
		 				occasionTable.addRowSelectionInterval( 0, 0 );   
					else
						occasionTable.addRowSelectionInterval( rowId - 1, rowId - 1 );
				}
			}
		}
		else {
			// no occasion selected  
			throw( new Exception( "No Row Selected" ) );
		}
	}
	/**
	 * This returns whether the occasion page has been modified.
	 *
	 * @return		indicates whether the occasion page has been modified
	 */
	public boolean modified() {
		return( occasionModel.modified() );
	}
	
	/*
	 * inner classes
	 */
	/**
	 * This implements the table model for the occasion table
	 *
	 * @see					Occasion
	 */
	class OccasionModel extends AbstractTableModel {
	
		/**
		 * Rebuilt on every executeQuery so that it reflects the current sort column and direction.
		 */
		String				    query;
		String					countQuery;
		ResultSet       		resultSet;
		String				    columnNames[] = { "Occasion" };
		Vector<Vector<Object>>              rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>>              keys = new Vector<Vector<Object>>();
		/**
		 * Model row numbers of rows edited or added since the last save. Insertions and deletions
		 * must shift these numbers to keep them pointing at the same rows.
		 */
		Vector<Integer>     modifiedRows = new Vector<Integer>();
		
		boolean				endOfRecords = false;
		/**
		 * Paging counters are 1-based database record positions. lastRecordSetRow is the position
		 * of the last row loaded, or 0 before any load.
		 */
		int 				firstRecordSetRow = 1;
		int 				lastRecordSetRow = 0;
	   	int					numRecords = 0;
	   	int					numCurrentSetRows = 0;
	   	/**
	   	 * Page size. With 230 records the pages are 1-50, 51-100 and so on, up to 201-230.
	   	 */
	   	int					numRecordSetRows = 50;

		/*
		 *	methods
		 */

		/**
		 * This constructs the occasion model
		 */
		public OccasionModel() {}
		
		/*
		 * public methods
		 */

	   	public void executeQuery() throws Exception {
			// create sql statement
			String whereClause = null;
			query = " select ID, " +
					"       Name " +
					"from   tblOccasion";
			countQuery = " select count(*) " +
					"from   tblOccasion";
			// Only column 0 exists, so every query is ordered by name.
			if ( sortColumn == 0 ) 
				query = query + " order by Name " + sortDirection;
			try {
				// A failed count is only reported. Paging goes on, and the label then shows the
				// previous total.
				getNumRecords();
			}catch ( Exception e ) {
				// record count could not be read
				JOptionPane.showMessageDialog( 	Params.frame,
										e.getMessage(),
										"Error",
										JOptionPane.ERROR_MESSAGE );
				}
			// Resetting to before the first record makes nextRecordSet load page one.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			try {
				nextRecordSet();
	 		} catch ( Exception e ) {
				throw e;
			} 
	   	}  
		/**
		 * This gets the number of occasions on the database
		 */
		public void getNumRecords() throws Exception {
			// create result set and get number of records on database
			try {
				resultSet = Params.db_statement.executeQuery( countQuery );
				if ( resultSet.next() ) {
					// numRecords keeps its old value if the count query returns no row.
					numRecords = resultSet.getInt( 1 );
	 			}
				resultSet.close();
			} catch ( SQLException ex ) {
				throw new Exception( ex.getMessage() + " [" +
										ex.getSQLState() + "] Database error code:" +
										ex.getErrorCode() );
			}	  	
	   }
	   	/**
		 * This gets the next set of rows into the occasion model
		 */
	   	public void nextRecordSet() throws Exception {
			if ( endOfRecords )
				return;
		
			// save changes to the current record set rows
			if ( !Params.navigation.saveModifications() ) 
				return;
		
			// create a new row and key vector  
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			// create result set
			try {
				// The query is rerun for every page, and rows before the page are skipped with
				// next().
				resultSet = Params.db_statement.executeQuery( query );
		 	} catch ( SQLException ex ) {
				throw new Exception( ex.getMessage() + " [" +
									ex.getSQLState() + "] Database error code:" +
									ex.getErrorCode() );
			}
			if ( lastRecordSetRow > 0 ) { 
				firstRecordSetRow = 1;
				// Skips lastRecordSetRow rows. When the loop ends, firstRecordSetRow is
				// lastRecordSetRow + 1. For example, after page one (last = 50) it skips 50 rows
				// and the new page starts at 51.
				while ( firstRecordSetRow <= lastRecordSetRow ) {
					resultSet.next();
					firstRecordSetRow += 1;
				}
			}
			// load records into row and key vector
			try {
				loadRecordSet();
				} catch ( Exception e ) {
	  				throw e;
				}
			resultSet.close();
	   	}  
	   	/**
		 * This gets the previous set of rows into the occasion model
		 */
	   	public void previousRecordSet() throws Exception {
			if ( firstRecordSetRow == 1 )
				return;
			// save changes to the current record set rows
			if ( !Params.navigation.saveModifications() ) 
				return;
			// create a new row and key vector  
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// create result set
			try {
				resultSet = Params.db_statement.executeQuery( query );
			} catch ( SQLException ex ) {
				throw new Exception( ex.getMessage() + " [" +
									ex.getSQLState() + "] Database error code:" +
									ex.getErrorCode() );
			}
			// Steps back to just before the previous page. With pages 51-100 and 101-120 loaded
			// (last 120, current 20), the loop skips 120 - (20 + 50) = 50 rows. That sets first to
			// 51 and last to 50, and loading then brings last back to 100.
			if ( firstRecordSetRow > 1 ) {
				endOfRecords = false;
				firstRecordSetRow = 1; 
				while ( firstRecordSetRow <= lastRecordSetRow -
											( numCurrentSetRows + numRecordSetRows ) ) {
					resultSet.next();
					firstRecordSetRow += 1;
	 			}
				lastRecordSetRow -= numCurrentSetRows + numRecordSetRows;
			}
			// load records into row and key vector
			try {
				loadRecordSet();
			} catch ( Exception e ) {
				throw e;
			}
			resultSet.close();
	   	}

		/**
		 * This loads the next set of records into the occasion model
		 */
	   	private void loadRecordSet() throws Exception {
			// Counts the rows on this page. previousRecordSet needs this count because the last
			// page may be short.
			numCurrentSetRows = 0;
			for ( int row = 0; row < numRecordSetRows; row++ ) {
				// Fewer than numRecordSetRows rows left means this is the last page.
				if ( !resultSet.next() ) {  
					endOfRecords = true;
					break;
				}
				// get data from row
				long ID = resultSet.getLong( 1 );
				String name = resultSet.getString( 2 );
				if ( name != null )
					name = name.trim();
		
				// add data and key to row and key vector 
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement( name );
				rows.addElement( newRow );
		
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement( (Long)ID );
				keys.addElement( newKey );
		
				 numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// A full page may still be the last one. Probing one row further catches that case, so
			// with exactly 100 records page two disables forward. The probed row is not kept,
			// because the next page reruns the query.
			if ( !endOfRecords && !resultSet.next() )
				endOfRecords = true;
			// notify table added records
			try {
				// A null event makes the JTable treat the change as a structure change and
				// recreate its columns.
				fireTableChanged( null );
			} catch ( Exception tce ) {}

			// update the navigation label
			navigateLabel.setText( "Records " +
									getFirstRecordSetRow() + " to " +
									getLastRecordSetRow() + 
				 					" [of " + getNumRecordSetRows() + "]" ); 
		}   
	   	/**
	      	 * This clears the table model
		 */
	   	public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();       
		
			// notify table added records
			try {
				fireTableChanged( null );
			} catch ( Exception tce ) { }
	   	}    
	   	/**
	      	 * This adds a new row to the occasion model
		 *
		 * @param		rowId		The model row no. for the new row.
		 */
	   	public void addRow( int rowId ) {
		          
			// increment model row ids of modified rows
			for ( int i = 0; i < modifiedRows.size(); i++ ) {
				int row = modifiedRows.elementAt( i ).intValue();
				if ( row >= rowId )
					modifiedRows.setElementAt( new Integer( row + 1 ), i ); 
			}

			// add entry to Vector of rows 
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement( null );
			rows.insertElementAt( newRow, rowId );  
		
			// add entry to Vector of keys
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement( null );
			keys.insertElementAt( newKey, rowId );
		
			// add entry to Vector of modified rows
			if ( modifiedRows.indexOf( new Integer( rowId ) ) < 0 )
				modifiedRows.addElement( new Integer( rowId ) );
		
			// notify table added records
			try {
				fireTableChanged( null ); 
			} catch ( Exception tce ) { }
	   	}   
	   	/**
	      	 * This removes a row from the occasion model
		 *
		 * @param		rowId		The model row no. for the row to be removed.
		 */
	   	public void deleteRow( int rowId ) throws Exception {
			// check if row exists on database
			try {
				// A row with a null key, or with no matching database row, is only removed from
				// the model.
				if ( checkDBRow( rowId ) ) {
					long ID = ( (Long)getKeyValueAt( rowId, 0 ) ).longValue();
		    			String name = (String)getValueAt( rowId, 0 );
					if ( name != null ) 
						name = name.trim();
				
					// check occasion not assigned to an event  
					boolean assigned = false;
					// Any tblEvent row referencing this ID blocks the delete.
					String query = " select 0 " +
									"from   tblEvent " +
									"where  OccasionID = " + ID;
					try {
						ResultSet resultSet = Params.db_statement.executeQuery( query );
						if ( resultSet.next() )
							assigned = true;
						resultSet.close();
		  			} catch ( SQLException ex ) {
						throw new Exception( ex.getMessage() + " [" +
											ex.getSQLState()+"] Database error code:" +
											ex.getErrorCode() );
			   		}
					if ( assigned ) 
						throw new Exception( "Occasion '" + name +
									"' has been assigned to one or more event" );
			
					// remove row from database
					String delete = " delete " +
							"from tblOccasion " +
							"where  ID = " + ID;
					try {
						Params.db_statement.executeUpdate( delete );
						// The paging counters drop only when a database row was actually removed,
						// so the label stays in step with the database.
						lastRecordSetRow--;
						numCurrentSetRows--;
					} catch ( SQLException ex ) {
						throw new Exception( ex.getMessage() + " [" +
											ex.getSQLState()+"] Database error code:" +
											ex.getErrorCode() );
		        		}
				} 
		 	} catch ( Exception e ) {
				throw e;
			}
		
			// remove entry from Vector of modified rows
			if ( modifiedRows.indexOf( new Integer( rowId ) ) >= 0 ) 
				modifiedRows.remove( new Integer( rowId ) );
		
			// reduce no. of models rows of rows above and notify table of change
			for ( int i = 0; i < modifiedRows.size(); i++ ) {
				int row = modifiedRows.elementAt( i ).intValue();
				if ( row > rowId )
					modifiedRows.setElementAt(  new Integer( row - 1 ), i ); 
			}
			// remove entry from Vector of rows 
			rows.removeElementAt( rowId );  
			// remove entry from Vector of keys
			keys.removeElementAt( rowId );
		
			// notify table  deleted a row
			fireTableRowsDeleted( rowId, rowId );  
		 }
	   	/**
	      	 * This saves the occasions
		 */
	   	public void save() throws Exception {
			// cycle through the modified rows vector and save entries
	   		String saveStatement = new String();
			// An exception on any row stops the loop. Rows written before it stay in modifiedRows
			// until a later save succeeds, so they are written again then.
			for ( int row = 0; row < modifiedRows.size(); row++ ) {
				int rowId = modifiedRows.elementAt( row ).intValue();

				// A blank name aborts the whole save. The check runs before trimming, so a name of
				// only spaces passes and is saved trimmed to empty.
				if ( getValueAt( rowId, 0 ) == null ||
					 ( (String)getValueAt( rowId, 0 ) ).equals( "" ) ) {
					throw new Exception( "Enter an occasion name" );	
				}

				String name = ( (String)getValueAt( rowId, 0 ) );
				if ( name != null )
					name = "'" + StringManager.SQLStringFormat( name.trim() ) + "'";

				long ID = 0;
				try {					
					if ( checkDBRow( rowId ) ) {

						// update occasion on database          
						ID = ( (Long)getKeyValueAt( rowId, 0 ) ).longValue();
						saveStatement = " update tblOccasion " +
								"set    Name = " + name +
								" where\t ID = " + ID;
						try { 
							Params.db_statement.executeUpdate( saveStatement ); 
						} catch ( SQLException ex ) {
							throw new Exception( ex.getMessage() + " [" +
										ex.getSQLState() + "] Database error code:" +
										ex.getErrorCode() );
		    				}
					} else {
						// insert new occasion into database  
						try {
							ID = IDGenerator.getID( "tblOccasion", "ID" );
							// The key is stored before the insert runs. If the insert fails,
							// checkDBRow finds no database row on the next save, so a fresh ID is
							// taken and the insert is tried again.
							setKeyValueAt( new Long( ID ), rowId, 0 );
						} catch ( Exception e ) {
							throw e;
						}
						saveStatement = " insert into tblOccasion " +
										"  (ID, " +
										"   Name) " +
										"values (" + ID + "," +   
										name + ")";
						try {
							Params.db_statement.executeUpdate( saveStatement );
						} catch ( SQLException ex ) {
							throw new Exception( ex.getMessage() + " [" +
										ex.getSQLState() + "] Database error code:" +
										ex.getErrorCode() );
					   	 }
					}	
				} catch ( Exception e ) {
					throw e;
				}
			}
			// Cleared only after every modified row was written without an exception.
			modifiedRows = new Vector<Integer>();
		}
	 	/**
	      	 * This checks if an occasion exists in the database
		 */
	 	private boolean checkDBRow( int rowId ) throws Exception {
			boolean DBrecord = false;
			// A null key marks a row never saved, so no query is needed.
			if ( getKeyValueAt( rowId, 0 ) != null ) {
				long ID = ( (Long)getKeyValueAt( rowId, 0 ) ).longValue();
				// check occasion is on database
				try {
					String query = " select 0 " +
							"from   tblOccasion " +
							"where  ID = " + ID;
					resultSet = Params.db_statement.executeQuery( query );
					if ( resultSet.next() )
						DBrecord = true;
					resultSet.close();
				} catch ( SQLException ex ) {
					throw new Exception( ex.getMessage() + " [" +
									ex.getSQLState() + "] Database error code:" +
									ex.getErrorCode() ); 
				}
			}
			return DBrecord;
	 	}

		/**
		 * This returns the first row no. of the current record set
	 	 *
		 * @return	no of first row in current record set  
		 */
		public int getFirstRecordSetRow() {
			return firstRecordSetRow;
	 	}
		/**
		 * This returns the last row no. of the current record set
	 	 *
		 * @return	no of last row in current record set  
		 */
		public int getLastRecordSetRow() {
			return lastRecordSetRow;
	 	}
		/**
		 * This returns num of occasions in the current record set
	 	 *
		 * @return	num of occasions in current record set
		 */
		public int getNumCurrentSetRows() {
			return numCurrentSetRows;
     		}
		/**
		 * This returns num of occasions in the record set
	 	 *
		 * @return	num of occasions in record set
		 */
		public int getNumRecordSetRows() {
			// Returns the total record count from the count query, not the page size.
			return numRecords;
     		}
		/**
		 * This returns if the end of the record set has been reached 
	 	 *
		 * @return	indicate if the end of the record set has been reached
		 */
		public boolean getEndOfRecords() {
			return endOfRecords;
     		}
		/**
		 * This returns the number of columns in the occasion table
	 	 *
		 * @return	the number of columns in the occasion table
		 */
		public int getColumnCount() { 
			return columnNames.length; 
     		}
		/**
		 * This returns the number of rows in the occasion table
	 	 *
		 * @return	the number of rows in the occasion table
		 */
		public int getRowCount() { 
			return rows.size(); 
     		}    
		/**
		 * This returns the column name
		 * 
		 * @param		column	the column no.
		 * @return 	the column name
		 */
		public String getColumnName( int column ) {
			// return the name of the column
	     		if ( columnNames[column] != null ) {
		    		return columnNames[column];
	     		} else {
		    		return "";
	     		}
     		}
		/**
		 * This returns the column class
		 *
		 * @param		column	the column no.
		 * @return		the class for the column
		 */
		public Class getColumnClass( int column ) {
			// return the class of the column
			if ( column == 0 ) 
				return String.class;   
			else
				return Object.class;
     		}
		/**
		 * This returns  whether the cell is editable
		 *
		 * @param		row		the row no. of the cell
		 * @param		column	the column no. of the cell
	 	 *
		 * @return		whether the cell is editable
	 	 */
		public boolean isCellEditable( int row, int column ) { 
			// Every cell is editable, so any edit is recorded in modifiedRows through setValueAt.
			return true; 
		} 
		/**
		 * This returns an occasion value from the occasion table
		 *
		 * @param		aRow		the row no. of the value
		 * @param		aColumn	the column no. of the value
		 *
		 * @return		the value from the occasion table
		 */
		public Object getValueAt( int aRow, int aColumn ) {
			// get the row from the Vector of rows
			Vector<Object> row = (Vector<Object>)rows.elementAt( aRow );  
			// return the occasion value at the column no.
			return row.elementAt( aColumn );  
     		}     
		/**
		 * This returns an occasion key from the occasion table
		 *
		 * @param		aRow			the row no. of the key
		 * @param		aColumn 		the column no. of the key
		 *
		 * @return 		the occasion key from the occasion table
		 */
		public Object getKeyValueAt( int aRow, int aColumn ) {
			// get occasion key from Vector of keys
	     		Vector<Object> key = (Vector<Object>)keys.elementAt( aRow );  
			     // return the occasion key at the column no.
			return key.elementAt( aColumn );  
		}
		/**
		 * This sets the occasion on the occasion table
		 * 
		 * @param		value		the new occasion object
		 * @param		row		the row no. to update
		 * @param		column	the column no. to update
		 */
		public void setValueAt( Object value, int row, int column ) {
			// add entry to Vector of modified rows
			if ( modifiedRows.indexOf( new Integer( row ) ) < 0 )
				modifiedRows.addElement( new Integer( row ) );
			// update entry in Vector of rows 
			Vector<Object> dataRow = (Vector<Object>)rows.elementAt( row );
			dataRow.setElementAt( value, column );
			// notify the table the occasion has changed   
			fireTableCellUpdated( row, column );
         	}
		/**
		 * This updates the occasion key on the occasion table model
		 *
	 	 * @param		value		the new key object
	 	 * @param		row		the row no. to update
	 	 * @param		column	the column no. to update
	     	 */
		public void setKeyValueAt( Object value, int row, int column ) {
			Vector<Object> keyRow = (Vector<Object>)keys.elementAt( row );
			// Key changes do not mark the row as modified or notify the table.
			keyRow.setElementAt( value, column );
		}
		/**
		 * This indicated if the occasion table has been modified
		 *
	 	 * @return		indicate if the occasion table has been modified
	     	 */
		public boolean modified() {
			// Rows added but not yet edited also count, because addRow records them.
			if ( modifiedRows.isEmpty() )
				return false;
			return true;
		}
	}
}
