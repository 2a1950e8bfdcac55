/*
 * Shows the names in tblDressCode as a one-column editable Swing table, loaded 50 rows per page,
 * and writes added, edited and deleted rows back through the shared Params.db_statement
 * connection. The inner table model holds the current page, a parallel list of database IDs, and
 * the indices of rows edited or inserted since the last save. The panel's methods call the model
 * and then reapply column width, renderer and editor, because each full model refresh makes the
 * JTable rebuild its columns. Paging reruns the whole sorted query and skips the rows before the
 * wanted page. Clicking the header changes the sort direction and reloads from the first page
 * through find.
 */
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
import java.sql.PreparedStatement;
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

class DressCode extends JPanel
{
	private DressCodeModel dressCodeModel = new DressCodeModel();
	private JTable dressCodeTable = new JTable(dressCodeModel);
	private JScrollPane dressCodeTableScrollPane = new JScrollPane(dressCodeTable);

	private JButton navigateBack, navigateForward;
	private JLabel navigateLabel = new JLabel();

	/**
	 * Model index of the column last clicked in the header; executeQuery adds an order by clause
	 * only when this is 0.
	 */
	private int sortColumn = 0;
	/**
	 * Only ever assigned "asc" or "desc" (see the header listener), and executeQuery appends it as
	 * written to the order by clause.
	 */
	private String sortDirection = "asc";

	DressCode()
	{		
		resultsTable();

		JPanel navigationPanel = setupNavigationPanel();

		Box workBox = Box.createVerticalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();

		detailBox.add(dressCodeTableScrollPane);
		navigationBox.add(navigationPanel);
		workBox.add(Box.createVerticalStrut(30));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		add(workBox);
	}

	private void resultsTable()
	{
		dressCodeTable.setPreferredScrollableViewportSize(new Dimension(250, 370));
		setColumnSizes();
		setColumnCells();
		dressCodeTable.setShowHorizontalLines(false);

		JTableHeader th = dressCodeTable.getTableHeader();
		th.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = dressCodeTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = dressCodeTable.convertColumnIndexToModel(viewColumn);
				// getColumnIndexAtX gives -1 for a click to the right of the last column, and the
				// conversion passes a negative index through unchanged, so such clicks are
				// ignored.
				if (e.getClickCount() == 1 && column != -1)
				{
					// Clicking the sorted column again flips asc to desc or desc to asc; clicking
					// a different column always starts ascending.
					if (column == sortColumn)
					{
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					}
					else
						sortDirection = "asc";
					sortColumn = column;
					// Sorting reruns the query, so the view goes back to the first page in the new
					// order.
					find();
				}
			}
		});
	}

	private JPanel setupNavigationPanel()
	{		
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");

		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));

		// Both buttons stay disabled until find has loaded rows and checked whether more pages
		// exist.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		navigateBack.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{

				try
				{
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					// The model returns without change when already on the first page or when
					// saveModifications declines, so the button states below are recomputed in
					// every case.
					dressCodeModel.previousRecordSet();

					navigateBack.setCursor(Cursor.getDefaultCursor());

					// Loading a page fires a table change with a null event, which makes JTable
					// recreate its columns, so width, renderer and editor must be set again.
					setColumnSizes();
					setColumnCells();

					// The same null event clears the selection, so the first row is selected
					// again.
					dressCodeTable.addRowSelectionInterval(0, 0);
					dressCodeTable.requestFocus();

					// Back stays enabled only while the page starts after row 1 of the ordered
					// result.
					if (dressCodeModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if (dressCodeModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		navigateForward.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{

				try
				{
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					// Does nothing once the model has reached the end of the records, or when
					// pending edits are not saved.
					dressCodeModel.nextRecordSet();

					navigateForward.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();

					dressCodeTable.addRowSelectionInterval(0, 0);
					dressCodeTable.requestFocus();

					if (dressCodeModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if (dressCodeModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		JPanel navPanel = new JPanel();
		// Zero rows and two columns gives two equal cells: the record-range label on the left and
		// the paging buttons on the right.
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	private void setColumnSizes()
	{
		TableColumn column = null;

		column = dressCodeTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(250); // Dress Code
	}

	private void setColumnCells()
	{
		// The header default renderer is shared by all header cells, so the tooltip and centring
		// apply to the whole header.
		TableCellRenderer headerRenderer = dressCodeTable.getTableHeader().getDefaultRenderer();
		if (	headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Dress Codes");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Dress code name");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		dressCodeTable.getColumnModel().getColumn(0).setCellRenderer(renderer);	

		TextField dressCode = new TextField();
		dressCode.setFont(dressCode.getFont().deriveFont(11f));				
		CellEditor editor = new CellEditor(dressCode);
		// One click is enough to start editing a name.
		editor.setClickCountToStart(1);
		dressCodeTable.getColumnModel().getColumn(0).setCellEditor(editor);
	}

	private void scrollRowToVisible(int row)
	{
		JViewport viewport = dressCodeTableScrollPane.getViewport();
		// Moving the viewport to the top-left corner of the cell rectangle brings the row to the
		// top of the visible area, not just into view.
		Rectangle rect = dressCodeTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	private void editCell(int row, int column)
	{
		// Deferred to the event queue so editing starts after the table has handled the row insert
		// and selection from add. The cast in run requires the column's editor to be a
		// DefaultCellEditor.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				dressCodeTable.editCellAt(row, column);
				dressCodeTable.requestFocus();
				((DefaultCellEditor)dressCodeTable.getCellEditor(row, column)).getComponent().requestFocus();
			} 
		});
	}

	public void init()
	{
		find();
	}

	public void clear()
	{
		dressCodeModel.clear();

		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	public void find()
	{
		// The wait cursor is set on the frame, the panel and the header, and each is reset at the
		// end, also after a query error.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		dressCodeTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try
		{
			// A failed query is reported here and the method goes on with whatever rows the model
			// already holds.
			dressCodeModel.executeQuery();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		// With no rows the model is emptied, the paging controls are hidden and a status message
		// replaces the table content.
		if (dressCodeModel.getRowCount() < 1)
		{
			dressCodeModel.clear();
			dressCodeModel.clear();

			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);

			Params.navigation.setStatus("No matching entries found");
		}
		else
		{
			dressCodeTable.addRowSelectionInterval(0,0);
			dressCodeTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			// A fresh query always starts on the first page, so Back is disabled; Forward is
			// enabled only if more rows follow this page.
			navigateBack.setEnabled(false);
			if (!dressCodeModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		dressCodeTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	public void add()
	{
		// Stopping the edit first stores the typed text in the model, so it is not lost when rows
		// shift.
		if (dressCodeTable.isEditing())
			((DefaultCellEditor)dressCodeTable.getCellEditor()).stopCellEditing();

		// The new row goes right after the selected row, or at the top when nothing is selected;
		// with row 3 selected it is inserted at index 4.
		int rowId = 0;
		if (dressCodeTable.getSelectedRowCount() > 0)
		{
			rowId = dressCodeTable.getSelectedRow();
			rowId++;
		}
		dressCodeModel.addRow(rowId);

		setColumnSizes();
		setColumnCells();

		// The model's null change event cleared the selection, so the new row is selected,
		// scrolled to the top and put into edit mode.
		dressCodeTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		editCell(rowId, 0);
	}

	public void save() throws Exception
	{
		// Commits an open edit, so the typed text is part of what gets written.
		if (dressCodeTable.isEditing())
			((DefaultCellEditor)dressCodeTable.getCellEditor()).stopCellEditing();

		try
		{
			dressCodeModel.save();
		}
		catch (Exception e)
		{
			throw e;
		}

		// Reached only when the save succeeds, since any failure propagates to the caller.
		setColumnSizes();
		setColumnCells();
	}

	public void delete() throws Exception
	{
		if (dressCodeTable.isEditing())
			((DefaultCellEditor)dressCodeTable.getCellEditor()).stopCellEditing();

		int rowId = 0;
		// Throws "No Row Selected" when nothing is selected.
		if (dressCodeTable.getSelectedRowCount() > 0)
		{
			rowId = dressCodeTable.getSelectedRow();

			int[] selectRows = dressCodeTable.getSelectedRows();
			// Rows are removed from the highest index down, so each removal leaves the lower
			// indices still waiting in selectRows valid.
			for (int i=dressCodeTable.getSelectedRowCount()-1; i>=0; i--)
			{
				rowId = selectRows[i];

				try
				{
					dressCodeModel.deleteRow(rowId);
				}
				catch (Exception e)
				{
					throw e;
				}

				// After each removal the selection moves to the row above the deleted one, or
				// stays on row 0 when the top row was removed.
				if (dressCodeModel.getRowCount() > 0)
				{
					dressCodeTable.clearSelection();		
					if (rowId == 0)
						dressCodeTable.addRowSelectionInterval(0,0);
					else
						dressCodeTable.addRowSelectionInterval(rowId-1,rowId-1);
				}
			} 
		}
		else
			throw new Exception("No Row Selected");
	}

	public boolean modified()
	{
		return dressCodeModel.modified();
	}

	/**
	 * Table model for one page. rows and keys are parallel: index i holds the name and the
	 * database ID of the same table row.
	 */
	class DressCodeModel extends AbstractTableModel
	{
		/**
		 * Built by executeQuery and reused without change by both paging methods.
		 */
		String query, countQuery;
		/**
		 * Shared by getNumRecords, the paging methods and checkDBRow. All of them run on the
		 * single Params.db_statement, and under JDBC a new query on that statement closes its
		 * previous result set, so each result must be fully read before the next query.
		 */
		ResultSet resultSet;
		String[] columnNames = {"Dress Code"};

		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		/**
		 * Each entry holds one Long ID, or null for a row added but not yet saved.
		 */
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Row indices with unsaved edits or inserts, without duplicates; addRow and deleteRow
		 * shift them when rows move.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();
		/**
		 * Set once the query has no rows beyond the current page; it disables Forward and makes
		 * nextRecordSet return at once.
		 */
		boolean endOfRecords = false;
		/**
		 * firstRecordSetRow and lastRecordSetRow are 1-based positions in the ordered result of
		 * the first and last loaded rows, with last 0 before any load. numCurrentSetRows is the
		 * size of the current page, numRecordSetRows the page size and numRecords the total from
		 * the count query.
		 */
		int firstRecordSetRow = 1, lastRecordSetRow = 0, numRecords = 0, numCurrentSetRows = 0, numRecordSetRows = 50;

		public DressCodeModel()
		{
		}

		public void executeQuery() throws Exception
		{
			String whereClause = null;

			query = " select ID," +
					"        Name " +
					"from   tblDressCode";
			
			countQuery = " select count(*) " + 
						 "from   tblDressCode";
			

			if (sortColumn == 0)
				query += " order by Name " + sortDirection;

			try
			{
				// A failed count is reported and loading goes on, keeping the previous total for
				// the record label.
				getNumRecords();
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
			}
			// Resetting the counters makes nextRecordSet load from the start of the result instead
			// of continuing after the old page.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			try
			{
				nextRecordSet();
			}
			catch (Exception e)
			{	  
				throw e;
			}
		}

		public void getNumRecords() throws Exception
		{
			try
			{
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next())
					numRecords = resultSet.getInt(1);
				resultSet.close();
			}
			catch(SQLException ex)
			{
				throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		public void nextRecordSet() throws Exception
		{
			// Without this guard a call at the end would reload an empty page.
			if (endOfRecords)
				return;

			if (!Params.navigation.saveModifications())
				return;

			// The old page is dropped only after pending edits were handled by saveModifications.
			rows = new Vector();
			keys = new Vector();
			modifiedRows = new Vector();

			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch(SQLException ex)
			{
				throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Skips every row already shown and leaves firstRecordSetRow one past it; with 120
			// rows, moving from page 1 skips 50 rows and starts at 51.
			if (lastRecordSetRow > 0)
			{
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			try
			{
				loadRecordSet();
			}
			catch (Exception e)
			{
				throw e;
			}

			resultSet.close();
		}

		public void previousRecordSet() throws Exception
		{
			// Already on the first page, so there is nothing earlier to load.
			if (firstRecordSetRow == 1)
				return;

			if (!Params.navigation.saveModifications())
				return;

			rows = new Vector();
			keys = new Vector();
			modifiedRows = new Vector();

			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch(SQLException ex)
			{
				throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			if (firstRecordSetRow > 1)
			{
				endOfRecords = false;
				firstRecordSetRow = 1;
				// Skips to the start of the page before the current one; on rows 101 to 120 of 120
				// this is 120 - (20 + 50) = 50, so reading resumes at row 51.
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
				{
					resultSet.next();
					firstRecordSetRow++;
				}
				// Moves lastRecordSetRow back to the row before that page, 50 in the example, so
				// loadRecordSet can count it up again to 100.
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}

			try
			{
				loadRecordSet();
			}
			catch (Exception e)
			{
				throw e;
			}

			resultSet.close();
		}

		private void loadRecordSet() throws Exception
		{
			// Recounted on every load, since the last page may hold fewer than 50 rows.
			numCurrentSetRows = 0;

			for (int row=0; row<numRecordSetRows; row++)
			{
				// Running out before 50 rows means this is the last page.
				if (!resultSet.next())
				{
					endOfRecords = true;
					break;
				}

				long ID = resultSet.getLong(1);
				String name = resultSet.getString(2);
				if (name != null)
					name = name.trim();

				Vector newRow = new Vector();
				newRow.addElement(name);
				rows.addElement(newRow);
				Vector newKey = new Vector();
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);
				numCurrentSetRows++;
				// Kept as the running position in the whole result; the paging methods compute
				// their skip counts from it.
				lastRecordSetRow++;
			}
			// Reads one row past a full page to find out whether anything follows; with exactly
			// 100 rows, the second page sets endOfRecords, so Forward is disabled.
			if (!endOfRecords && !resultSet.next())
				endOfRecords = true;

			try
			{
				// With a null event JTable rebuilds its columns and clears its selection; the
				// panel reapplies both afterwards.
				fireTableChanged(null);
			}
			catch (Exception tce) {}
			// The bracketed value is the total from the count query, for example "Records 51 to
			// 100 [of 120]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		public void clear()
		{
			rows = new Vector();
			keys = new Vector();
			modifiedRows = new Vector();

			try
			{
				fireTableChanged(null);
			}
			catch (Exception tce) {}
		}

		public void addRow(int rowId)
		{
			// Indices at or after the insertion point move down by one so they keep pointing at
			// the same rows; with [2, 5] and an insert at 4 the list becomes [2, 6], then 4 is
			// added.
			for (int i=0; i<modifiedRows.size(); i++)
			{
				int row = ((Integer)modifiedRows.elementAt(i)).intValue();
				if (row >= rowId)
					modifiedRows.setElementAt(new Integer(row+1), i);
			}

			Vector newRow = new Vector();
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);
			Vector newKey = new Vector();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			// The new row counts as modified from the start, so save inserts it even if no name is
			// typed.
			if (modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));

			try
			{
				fireTableChanged(null);
			}
			catch (Exception tce) {}
		}

		public void deleteRow(int rowId) throws Exception
		{
			try
			{
				// Rows never saved, or no longer in the table, are only removed from the model.
				if (checkDBRow(rowId))
				{
					long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

					String name = (String)getValueAt(rowId, 0);
					if (name != null)
						name = name.trim();
					boolean assigned = false;
					// A dress code referenced by any tblEvent row must not be deleted; the name is
					// read first for the error message.
					String query = " select 0 " +
							"from   tblEvent " +
							"where  DressCodeID = " + ID;
					try
					{
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next())
							assigned = true;
						resultSet.close();
					}
					catch(SQLException ex)
					{
						throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
					if (assigned)
						throw new Exception("Dress code '" + name + "' has been assigned to one or more event");

					String delete = " delete from tblDressCode " +
							"where  ID = " + ID;
					try
					{
						Params.db_statement.executeUpdate(delete);
						// Keeps the paging offset in line with the database: after deleting one of
						// rows 1 to 50, the next page skips 49 rows and still starts with the row
						// that was 51st.
						lastRecordSetRow--;
						numCurrentSetRows--;
					}
					catch(SQLException ex)
					{
						throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
				}
			}
			catch (Exception e)
			{
				throw e;
			}

			// Passing an Integer object calls Vector.remove(Object), which removes the matching
			// value, not the element at that position.
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
				modifiedRows.remove(new Integer(rowId));
			// Indices after the removed row move up by one; with [1, 4] and row 2 deleted the list
			// becomes [1, 3].
			for (int i=0; i<modifiedRows.size(); i++)
			{
				int row = ((Integer)modifiedRows.elementAt(i)).intValue();
				if (row > rowId)
					modifiedRows.setElementAt(new Integer(row-1), i);
			}

			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
		}

		public void save() throws Exception
		{
			String saveStatement = new String();

			for (int row=0; row<modifiedRows.size(); row++)
			{
				int rowId = ((Integer)modifiedRows.elementAt(row)).intValue();

				// Rows before this one have already been written when the empty-name error is
				// thrown.
				if (((String)getValueAt(rowId, 0)) == null || ((String)getValueAt(rowId, 0)).equals(""))
					throw new Exception("Enter a dress code name");

				String name = (String)getValueAt(rowId, 0);
				if (name != null)
					name = name.trim();

				long ID = 0;
				try
				{
					// A row whose stored ID is found in tblDressCode is updated; any other row is
					// inserted with a new ID.
					if (checkDBRow(rowId)) // record exists in the database so update it
					{
						ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

						saveStatement = " update tblDressCode " +
								"set    Name = ? " +
								"where\t ID = ?";
						try
						{
							PreparedStatement updateStatement = Params.db_statement.getConnection().prepareStatement(saveStatement);
							try
							{
								updateStatement.setString(1, name);
								updateStatement.setLong(2, ID);
								updateStatement.executeUpdate();
							}
							finally
							{
								updateStatement.close();
							}
						}
						catch(SQLException ex)
						{
							throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
					else
					{
						try
						{
							// Storing the new ID in keys makes later saves of this row run as
							// updates instead of a second insert.
							ID = IDGenerator.getID("tblDressCode", "ID");
							setKeyValueAt(new Long(ID), rowId, 0);
						}
						catch (Exception e)
						{
							throw e;
						}

						saveStatement = " insert into tblDressCode " +
								"  (ID, " +
								"   Name) " +
								"values (?, ?)";
						try
						{
							PreparedStatement insertStatement = Params.db_statement.getConnection().prepareStatement(saveStatement);
							try
							{
								insertStatement.setLong(1, ID);
								insertStatement.setString(2, name);
								insertStatement.executeUpdate();
							}
							finally
							{
								insertStatement.close();
							}
						}
						catch(SQLException ex)
						{
							throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
				}
				catch (Exception e)
				{
					throw e;
				}
			}

			// Cleared only after every row is written; after an error all indices stay, and rows
			// already inserted are updated on the next save because they now have keys.
			modifiedRows = new Vector();
		}

		private boolean checkDBRow(int rowId) throws Exception
		{
			boolean DBrecord = false;
			// A null key marks a row added in this session and not yet saved.
			if (getKeyValueAt(rowId, 0) != null)
			{
				long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

				try
				{
					String query = " select 0 " +
							"from   tblDressCode " +
							"where  ID = " + ID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
						DBrecord = true;
					resultSet.close();
				}
				catch(SQLException ex)
				{
					throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}
			return DBrecord;
		}

		public int getFirstRecordSetRow() {return firstRecordSetRow;}
		public int getLastRecordSetRow() {return lastRecordSetRow;}
		public int getNumCurrentSetRows() {return numCurrentSetRows;}
		/**
		 * Returns the total from the count query, not the page size.
		 */
		public int getNumRecordSetRows() {return numRecords;}
		public boolean getEndOfRecords() {return endOfRecords;}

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
				return columnNames[column];
			else
				return "";
		}

		public Class getColumnClass(int column)
		{
			if (column == 0) 
				return String.class;
			else
				return Object.class;
		}

		public boolean isCellEditable(int row, int column)
		{
			return true;
		}

		public Object getValueAt(int aRow, int aColumn)
		{
			Vector row = (Vector)rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector key = (Vector)keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		public void setValueAt(Object value, int row, int column)
		{
			// Each edited row is recorded once, whatever the number of edits.
			if (modifiedRows.indexOf(new Integer(row)) < 0)
				modifiedRows.addElement(new Integer(row));

			Vector dataRow = (Vector)rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

		/**
		 * Changes only the stored ID: no event is fired and the row is not marked as modified.
		 */
		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector keyRow = (Vector)keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		public boolean modified()
		{
			if (modifiedRows.isEmpty())
				return false;
			return true;
		}
	}
}
