/*
 * Swing panel that lists the tblMenuAccess rows for one user type chosen in a combo box, pages
 * through them 50 at a time and lets the user add, delete and save rows. init fills the combo box
 * and a parallel vector of type IDs; choosing a type or clicking the column header runs find,
 * which has the inner model build its queries, count the matches and load the first page, while
 * the back and forward buttons reload the query and skip rows to reach another page. New rows come
 * from a MenuAccessAssignment window through accessAssigned, and save writes every row whose index
 * is in the model's modified list. The model keeps display rows and key rows in two vectors that
 * share indexes, and database access, the frame and menu actions all go through the shared Params
 * fields.
 */
package com.welrira.orchestrate;

import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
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
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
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
 * Panel stacking the user type selector, the paged single-column table and the paging controls
 * vertically, centred in its parent.
 */
class MenuAccess extends JPanel
{
	/**
	 * Holds the current page, its keys and pending changes; the table reads everything from here.
	 */
	private MenuAccessModel	menuAccessModel = new MenuAccessModel();
	private JTable				menuAccessTable = new JTable(menuAccessModel);
	private JScrollPane		menuAccessTableScrollPane = new JScrollPane(menuAccessTable);
	private JButton			navigateBack, navigateForward;
	private JLabel				navigateLabel = new JLabel();
	/**
	 * Model column the user last sorted on and its direction word, which executeQuery appends
	 * straight into the order by clause.
	 */
	private int					sortColumn = 0;
	private String				sortDirection = "asc";
	/**
	 * Its item at index i is the trimmed name of the type whose ID is element i of userTypeIDs;
	 * the model reads the selected index to fetch the ID.
	 */
	private JComboBox			userType = new JComboBox();
	private Vector				userTypeIDs = new Vector();
	/**
	 * Window created by add; null until then, and each of find, add, clear and delete closes it
	 * first.
	 */
	private MenuAccessAssignment	menuAccessAssignment;

	/**
	 * Builds only the layout; no data is loaded until init is called.
	 */
	MenuAccess()
	{
		JPanel userTypesPanel = setupUserTypesPanel();

		resultsTable();

		JPanel navigationPanel = setupNavigationPanel();

		Box workBox				= Box.createVerticalBox();

		Box userTypesBox		= Box.createHorizontalBox();
		Box detailBox			= Box.createHorizontalBox();
		Box navigationBox		= Box.createHorizontalBox();

		userTypesBox.add(userTypesPanel);
		detailBox.add(menuAccessTableScrollPane);
		navigationBox.add(navigationPanel);

		workBox.add(Box.createVerticalStrut(30));
		workBox.add(userTypesBox);
		workBox.add(Box.createVerticalStrut(10));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		// FlowLayout keeps the work box at its preferred size and centres it instead of stretching
		// it across the panel.
		setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		add(workBox);
	}

	private JPanel setupUserTypesPanel()
	{
		userType.setEditable(false);
		userType.setPreferredSize(new Dimension(150, 22));
		userType.setBackground(Color.white);
		userType.setFont(userType.getFont().deriveFont(Font.PLAIN));
		// Every change of the selected type reloads the table, including the selection made when
		// the combo box gets its first item.
		userType.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				find();
			}
		});

		JPanel userTypesPanel = new JPanel();
		userTypesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		userTypesPanel.add(new JLabel("User type: "));
		userTypesPanel.add(userType);

		return userTypesPanel;
	}

	private void resultsTable()
	{
		// Width 500 matches the preferred width that setColumnSizes gives the only column.
		menuAccessTable.setPreferredScrollableViewportSize(new Dimension(500, 350));
		setColumnSizes();
		setColumnCells();
		menuAccessTable.setShowHorizontalLines(false);

		// set the table header mouse listener to handle events in table column header
		JTableHeader th = menuAccessTable.getTableHeader();
		// Clicking a header cycles the sort: the same column flips between asc and desc, another
		// column starts at asc, then the first page is reloaded.
		th.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = menuAccessTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = menuAccessTable.convertColumnIndexToModel(viewColumn);
				// getColumnIndexAtX gives -1 when the click lies to the right of the last column,
				// so such clicks are ignored.
				if( e.getClickCount() == 1 && column != -1 )
				{
					if(column == sortColumn)
					{
						if(sortDirection.equals("asc"))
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
	}

	private JPanel setupNavigationPanel()
	{
		// The icons come from the Images holder; both buttons start disabled and find decides when
		// they become usable.
		navigateBack		= new JButton(Images.backIcon);
		navigateForward	= new JButton(Images.forwardIcon);

		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");

		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));

		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		// Loads the previous page, then sets Back off when that page starts at row 1 and Forward
		// off when the model has reached the last row; any failure is shown in an error dialog.
		navigateBack.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					menuAccessModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// Loading a page fires a full table change, which makes JTable rebuild its
					// columns, so width and renderers are put back after every reload.
					setColumnSizes();
					setColumnCells();
					menuAccessTable.addRowSelectionInterval(0, 0);
					menuAccessTable.requestFocus();
					if(menuAccessModel.getFirstRecordSetRow() == 1)
					{
						navigateBack.setEnabled(false);
					}
					else
					{
						navigateBack.setEnabled(true);
					}
					if(menuAccessModel.getEndOfRecords())
					{
						navigateForward.setEnabled(false);
					}
					else
					{
						navigateForward.setEnabled(true);
					}				
				}
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
				}				
			}
		});
		// Same steps as Back, but moving to the next page; firstRecordSetRow becomes greater than
		// 1, so Back is enabled.
		navigateForward.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					menuAccessModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					menuAccessTable.addRowSelectionInterval(0, 0);
					menuAccessTable.requestFocus();
					if(menuAccessModel.getFirstRecordSetRow() == 1)
					{
						navigateBack.setEnabled(false);
					}
					else
					{
						navigateBack.setEnabled(true);
					}
					if(menuAccessModel.getEndOfRecords())
					{
						navigateForward.setEnabled(false);
					}
					else
					{
						navigateForward.setEnabled(true);
					}				
				}
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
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
		// Two equal grid cells put the record count label on the left half and the buttons on the
		// right half.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Sets the only column to 500 pixels; called again after each reload because rebuilt columns
	 * lose this width.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;

		column = menuAccessTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(500);
	}
	
	/**
	 * Sets the header tooltip and centring and gives column 0 a left aligned
	 * MyDefaultCellRenderer; rebuilt columns lose their renderer, hence the repeated calls.
	 */
	private void setColumnCells()
	{
		// Configure the header's default renderer
		TableCellRenderer headerRenderer = menuAccessTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Menu Access");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		// Create table cell renderers
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Menu item path");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
		menuAccessTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
	}

	/**
	 * Puts the top left corner of the row's cell at the viewport origin, so the row appears at the
	 * top of the visible area, then repaints the frame.
	 */
	private void scrollRowToVisible(int row)
	{
		JViewport viewport = (JViewport)menuAccessTableScrollPane.getViewport();
		Rectangle rect = menuAccessTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Rebuilds the type list from tblUserType on the second shared statement; a SQL failure is
	 * turned into an Exception carrying its state and error code.
	 */
	private void getUserTypes() throws Exception
	{
		// A fresh ID vector together with removeAllItems keeps combo indexes and ID indexes in
		// step when init runs more than once.
		userTypeIDs			= new Vector();
		
		userType.removeAllItems();

		String	query	= " select ID,"		+
							"\t\t Name from"	+
							"\t tblUserType";
		try
		{
			ResultSet resultSet2	= Params.db_statement2.executeQuery(query);
			while (resultSet2.next()) 
			{
				int uTypeID		= resultSet2.getInt(1);
				String uTypeName	= resultSet2.getString(2); 
				if(uTypeName != null)
				{
					uTypeName = uTypeName.trim();
				}

				// The ID is stored before the name is added, so when adding the first item selects
				// it and fires the listener, executeQuery already finds the matching ID at the
				// same index.
				userTypeIDs.addElement(new Integer(uTypeID));
				userType.addItem(uTypeName);
			}
			resultSet2.close();
		}
		catch (SQLException ex) 
		{			
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:"  + ex.getErrorCode());
		}
	}

	/**
	 * A failure to load types is reported in a dialog and leaves an empty combo box, which then
	 * disables the add, delete and save actions.
	 */
	public void init()
	{
		try
		{
			getUserTypes();
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
				"Error", JOptionPane.ERROR_MESSAGE);
		}

		// With no user types, find, add and delete would return at once, so their menu actions are
		// switched off to match.
		if(userType.getItemCount() == 0)
		{
			Params.navigation.addAction.setEnabled(false);
			Params.navigation.deleteAction.setEnabled(false);
			Params.navigation.saveAction.setEnabled(false);			
		}
		else
		{
			Params.navigation.addAction.setEnabled(true);
			Params.navigation.deleteAction.setEnabled(true);
			Params.navigation.saveAction.setEnabled(true);			

			// Show the first page of records for the selected user type
			find();
		}
	}
	
	/**
	 * Empties the model and hides the paging controls; the user type list stays as it is.
	 */
	public void clear()
	{
		if(menuAccessAssignment != null)
		{
			menuAccessAssignment.close();			
		}

		menuAccessModel.clear();
		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}
	/**
	 * Rebuilds the table from the first page for the selected type and sort order, with wait
	 * cursors on frame, panel and header while it runs.
	 */
	public void find()
	{
		if(menuAccessAssignment != null)
		{
			menuAccessAssignment.close();			
		}

		// Without user types there is no selected index to look up an ID for.
		if(userType.getItemCount() == 0)
		{
			return;
		}

		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		menuAccessTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try
		{
			// A failure here is shown but does not stop the method: the row count check below
			// still runs and hides the controls when nothing was loaded.
			menuAccessModel.executeQuery();
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
				"Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		if(menuAccessModel.getRowCount() < 1)
		{
			menuAccessModel.clear();
			menuAccessModel.clear();
			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);

			Params.navigation.setStatus("No matching entries found");
		}
		else
		{
			// The full table change cleared the selection, so the first row is selected again to
			// give delete and accessAssigned an anchor.
			menuAccessTable.addRowSelectionInterval(0, 0);
			menuAccessTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			// A fresh query always starts at row 1, so there is no earlier page to go back to.
			navigateBack.setEnabled(false);
			if(!menuAccessModel.getEndOfRecords())
			{
				navigateForward.setEnabled(true);
			}
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		menuAccessTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Opens the assignment window for this panel; the rows it collects are inserted later through
	 * accessAssigned.
	 */
	public void add()
	{
		if(menuAccessAssignment != null)
		{
			menuAccessAssignment.close();			
		}

		if(userType.getItemCount() == 0)
		{
			return;
		}

		menuAccessAssignment = new MenuAccessAssignment(this);
	}

	/**
	 * Requires menuAccessAssignment to have been created by add; each assignment is a vector of
	 * menu name, item name and item path, inserted just below the selected row or at the top when
	 * nothing is selected.
	 */
	public void accessAssigned()
	{
		int rowId = 0;

		Vector menuAssignments = menuAccessAssignment.getMenuAssignments();

		if(menuAccessTable.getSelectedRowCount() > 0)
		{
			// Example: with row 4 selected, rowId becomes 5, and two assignments land at rows 5
			// and 6 in their given order.
			rowId = menuAccessTable.getSelectedRow() + 1;
		}
		for(int i = 0; i < menuAssignments.size(); i++)
		{
			menuAccessModel.addRow(rowId);

			Vector menuAssignment = (Vector)menuAssignments.elementAt(i);

			String menuName = (String)menuAssignment.elementAt(0);
			String menuItemName = (String)menuAssignment.elementAt(1);
			String menuItemPath = (String)menuAssignment.elementAt(2);

			// Raw values go to the key row so save can write them and checkDBRow can match them
			// later.
			menuAccessModel.setKeyValueAt(menuName, rowId, 0);
			menuAccessModel.setKeyValueAt(menuItemName, rowId, 1);
			menuAccessModel.setKeyValueAt(menuItemPath, rowId, 2);

			// Setting the shown path through setValueAt also records the row as modified and makes
			// it non-null, which checkDBRow needs before it queries the database.
			menuAccessModel.setValueAt(menuAccessModel.formatMenuPath(menuItemPath), rowId, 0);

			setColumnSizes();
			setColumnCells();

			rowId++;
		}
	}

	/**
	 * After a successful model save the navigation menu bar is rebuilt and reinstalled on the
	 * frame; any save failure is passed on to the caller and the menu bar is left as it was.
	 */
	public void save() throws Exception
	{
		try
		{
			menuAccessModel.save();
		}
		catch(Exception e)
		{
			throw e;
		}

		setColumnSizes();
		setColumnCells();

		Params.navigation.createMenuBar();
		Params.navigation.refreshEnabledActions();
		Params.frame.setJMenuBar(Params.navigation.getMenuBar());
		Params.frame.setVisible(true);
	}

	/**
	 * Deletes every selected row, reselecting the row above each one removed, then rebuilds the
	 * menu bar; throws when no row is selected.
	 */
	public void delete() throws Exception
	{
		if(menuAccessAssignment != null)
		{
			menuAccessAssignment.close();			
		}

		if(userType.getItemCount() == 0)
		{
			return;
		}

		int rowId = 0;
		if(menuAccessTable.getSelectedRowCount() > 0)
		{
			rowId = menuAccessTable.getSelectedRow();

			int[] selectRows = menuAccessTable.getSelectedRows();

			// Walking from the highest selected index down keeps the lower indexes still to delete
			// valid, since each removal shifts only the rows after it.
			for(int i = menuAccessTable.getSelectedRowCount() - 1; i >= 0; i--)
			{
				rowId = selectRows[i];

				try
				{
					menuAccessModel.deleteRow(rowId);
				}
				catch(Exception e)
				{
					throw e;
				}

				if(menuAccessModel.getRowCount() > 0)
				{
					menuAccessTable.clearSelection();
					// Removing row 0 leaves the new first row selected; otherwise the row just
					// above the removed one is selected.
					if(rowId == 0)
					{
						menuAccessTable.addRowSelectionInterval(0, 0);
					}
					else
					{
						menuAccessTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}
			Params.navigation.createMenuBar();
			Params.navigation.refreshEnabledActions();
			Params.frame.setJMenuBar(Params.navigation.getMenuBar());
			Params.frame.setVisible(true);
		}
		else
		{
			// Reached only when user types exist but nothing is selected; the caller shows the
			// message.
			throw new Exception("No Row Selected");
		}
	}

	/**
	 * True while the model holds any row index awaiting save.
	 */
	public boolean modified()
	{
		return menuAccessModel.modified();
	}

	/**
	 * Table model for one page of one user type; rows holds a one-element vector per row with the
	 * display path, and keys holds the matching menu name, item name and raw path at the same
	 * index.
	 */
	class MenuAccessModel extends AbstractTableModel
	{
		String						query;
		String						countQuery;
		/**
		 * Shared by paging, counting and checkDBRow; each of them closes the set it opened before
		 * returning.
		 */
		ResultSet					resultSet;
		String[]						columnNames	= { "Menu Item" };
		Vector<Vector<Object>>	rows			= new Vector<>();
		Vector<Vector<Object>>	keys			= new Vector<>();
		/**
		 * Indexes into rows that save must write; addRow and deleteRow shift them so they keep
		 * pointing at the same rows.
		 */
		Vector<Integer>			modifiedRows	= new Vector<>();
		boolean						endOfRecords			= false;
		/**
		 * 1-based number of the first row on the current page and running count of rows read up to
		 * the end of it; for the second full page these are 51 and 100.
		 */
		int							firstRecordSetRow		= 1;
		int							lastRecordSetRow		= 0;
		/**
		 * Total matches from countQuery, shown as the of figure in the label; numRecordSetRows is
		 * the page size.
		 */
		int							numRecords				= 0;
		int							numCurrentSetRows		= 0;
		int							numRecordSetRows		= 50;

		public MenuAccessModel()
		{
		}

		/**
		 * Builds the page and count queries for the selected type ID, adds an order by on
		 * MenuItemPath only when column 0 is the sort column, then loads the first page.
		 */
		public void executeQuery() throws Exception
		{
			query = " select MenuName,        "	+
					  "MenuItemName,\t " +
					  "MenuItemPath " +
					  "from   tblMenuAccess " +
					  "where\t UserType = " + ((Integer)userTypeIDs.elementAt(userType.getSelectedIndex())).intValue();

			countQuery = " select count(*) " +
							 "from   tblMenuAccess " +
							 "where  UserType = " + ((Integer)userTypeIDs.elementAt(userType.getSelectedIndex())).intValue();

			if(sortColumn == 0)
			{
				query += " order by MenuItemPath " + sortDirection;
			}

			// A failed count is only reported, leaving numRecords at its previous value while
			// loading goes on.
			try
			{
				getNumRecords();
			}
			catch(Exception ex)
			{
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
			}
			// Resetting these is what makes nextRecordSet load from the start: it returns early
			// when endOfRecords is set and skips rows when lastRecordSetRow is positive.
			firstRecordSetRow	= 1;
			lastRecordSetRow	= 0;
			endOfRecords			= false;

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
				if(resultSet.next())
				{
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +	" Database error code:"	+ ex.getErrorCode());
			}			
		}

		/**
		 * Reloads the query and moves past the rows already shown; nothing changes when the end
		 * was reached or when Params.navigation.saveModifications returns false.
		 */
		public void nextRecordSet() throws Exception
		{
			if(endOfRecords)
			{
				return;
			}
			if(!Params.navigation.saveModifications())
			{
				return;
			}
			rows				= new Vector<>();
			keys				= new Vector<>();
			modifiedRows	= new Vector<>();
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			// Example: after the first page lastRecordSetRow is 50, so the loop calls next 50
			// times and leaves firstRecordSetRow at 51 before rows 51 to 100 are read.
			if(lastRecordSetRow > 0)
			{
				firstRecordSetRow = 1;
				while(firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					++firstRecordSetRow;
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

		/**
		 * Reruns the query from the start and skips to the page before the current one; a page
		 * already starting at row 1 is left alone.
		 */
		public void previousRecordSet() throws Exception
		{
			if(firstRecordSetRow == 1)
			{
				return;
			}
			if(!Params.navigation.saveModifications())
			{
				return;
			}
			rows				= new Vector<>();
			keys				= new Vector<>();
			modifiedRows	= new Vector<>();
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			if(firstRecordSetRow > 1)
			{
				endOfRecords	 = false;
				firstRecordSetRow = 1;
				// The skip count is the last row read minus this page and one full page. Example:
				// on a third page holding 20 rows, last is 120, so 120 - (20 + 50) = 50 rows are
				// skipped and rows 51 to 100 load; from the second full page 100 - 100 = 0 rows
				// are skipped.
				while(firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)))
				{
					resultSet.next();
					++firstRecordSetRow;
				}
				// Moves the running count back to the end of the skipped rows; loadRecordSet then
				// adds each row it reads.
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

		/**
		 * Reads up to one page from the open result set into rows and keys, trimming all three
		 * columns and formatting the path for display, then notifies the table and updates the
		 * label.
		 */
		private void loadRecordSet() throws Exception
		{
			numCurrentSetRows = 0;
			for (int row = 0; row < numRecordSetRows; row++)
			{
				if (resultSet.next())
				{
					String menuName			= resultSet.getString(1);
					String menuItemName		= resultSet.getString(2);
					String menuItemPath		= resultSet.getString(3);

					if(menuName != null)
					{
						menuName = menuName.trim();
					}
					if(menuItemName != null)
					{
						menuItemName = menuItemName.trim();
					}
					if(menuItemPath != null)
					{
						menuItemPath = menuItemPath.trim();
					}

					Vector<Object> newRow = new Vector<>();
					newRow.addElement(formatMenuPath(menuItemPath));
					rows.addElement(newRow);

					Vector<Object> newKey = new Vector<>();
					newKey.addElement(menuName);
					newKey.addElement(menuItemName);
					newKey.addElement(menuItemPath);
					keys.addElement(newKey);

					numCurrentSetRows++;
					// lastRecordSetRow counts across pages, so after loading it equals the number
					// of the last row shown.
					lastRecordSetRow++;
				}
				else
				{
					endOfRecords = true;
					break;
				}
			}
			// A page that filled exactly is checked by reading one more row; when none is there
			// the forward button can already be disabled, without waiting for an empty page.
			if(numCurrentSetRows == numRecordSetRows && !resultSet.next())
			{
				endOfRecords = true;
			}
			try
			{
				// A null event tells JTable that everything changed, which rebuilds its columns
				// and clears the selection.
				fireTableChanged(null);
			}
			catch (Exception tce) {}
			// Example: the second full page of 120 matches shows Records 51 to 100 [of 120].
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * Joins the parts of a pipe-separated path with arrows, so A|B|C shows as A->B->C;
		 * StringTokenizer skips empty parts, so A||B gives A->B, and null gives an empty string.
		 */
		private String formatMenuPath(String menuItemPath)
		{
			String formattedPath = "";

			if(menuItemPath != null)
			{
				StringTokenizer menuItemPathTokenizer = new StringTokenizer(menuItemPath, "|");

				while(menuItemPathTokenizer.hasMoreTokens())
				{
					String menuItemPart = menuItemPathTokenizer.nextToken();

					if(!formattedPath.equals(""))
					{
						formattedPath += "->";
					}

					formattedPath += menuItemPart;
				}
			}
			return formattedPath;
		}

		/**
		 * Drops all loaded rows, keys and pending changes; the paging counters are not touched.
		 */
		public void clear()
		{
			rows				= new Vector<>();
			keys				= new Vector<>();
			modifiedRows	= new Vector<>();
			try
			{
				fireTableChanged(null);
			}
			catch (Exception tce) {}
		}

		/**
		 * Inserts an empty row and an empty key row at rowId and marks it modified; rowId may
		 * equal the row count to append.
		 */
		public void addRow(int rowId)
		{
			// Pending indexes at or after the insertion point move up one. Example: modified rows
			// 2 and 5 with an insert at 3 become 2 and 6, and 3 is then added.
			for(int i = 0; i < modifiedRows.size(); i++)
			{
				int row = ((Integer)modifiedRows.elementAt(i)).intValue();
				if(row >= rowId)
				{
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}
			Vector<Object> newRow = new Vector<>();
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			Vector<Object> newKey = new Vector<>();
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			if(modifiedRows.indexOf(new Integer(rowId)) < 0)
			{
				modifiedRows.addElement(new Integer(rowId));
			}
			try
			{
				fireTableChanged(null);
			}
			catch (Exception tce) {}
		}

		/**
		 * Removes the row from the model and, when checkDBRow finds it in the database, also
		 * deletes it there by user type, menu name and item name.
		 */
		public void deleteRow(int rowId) throws Exception
		{
			try
			{
				// Rows added but not yet saved are not in the table, so they are only removed from
				// the model.
				if(checkDBRow(rowId))
				{
					String menuName			= (String)getKeyValueAt(rowId, 0);
					String menuItemName		= (String)getKeyValueAt(rowId, 1);

					if(menuName != null)
					{
						menuName = menuName.trim();
					}
					if(menuItemName != null)
					{
						menuItemName = menuItemName.trim();
					}

					String delete = " delete from tblMenuAccess "	+
										 "where  UserType = "			+ ((Integer)userTypeIDs.elementAt(userType.getSelectedIndex())).intValue()	+
										 " and    MenuName = ?"		+
										 " and    MenuItemName = ?";
					try (PreparedStatement deleteStatement = Params.db_statement.getConnection().prepareStatement(delete))
					{
						deleteStatement.setString(1, menuName);
						deleteStatement.setString(2, menuItemName);
						deleteStatement.executeUpdate();
						// Only rows deleted in the database lower the page counters shown in the
						// label.
						lastRecordSetRow--;
						numCurrentSetRows--;
					}
					catch (SQLException ex)
					{
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}
				}
			}
			catch (Exception e)
			{
				throw e;
			}

			// The removed index leaves the pending list and higher indexes move down one. Example:
			// pending 2 and 5 with row 3 deleted become 2 and 4.
			if(modifiedRows.indexOf(new Integer(rowId)) >= 0)
			{
				modifiedRows.remove(new Integer(rowId));
			}
			for(int i = 0; i < modifiedRows.size(); i++)
			{
				int row = ((Integer)modifiedRows.elementAt(i)).intValue();
				if(row > rowId)
				{
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);

			int firstRow = rowId;
			int lastRow = rowId;
			fireTableRowsDeleted(firstRow, lastRow);
		}

		/**
		 * Writes each pending row, updating when checkDBRow finds its key in the database and
		 * inserting otherwise; the list is cleared only after all rows succeed, so an error part
		 * way leaves it whole, and a later save retries every row in it.
		 */
		public void save() throws Exception
		{
			String saveStatement = new String();
			for(int row = 0; row < modifiedRows.size(); row++)
			{
				int rowId = ((Integer)modifiedRows.elementAt(row)).intValue();

				// Rows from addRow stay null until accessAssigned sets the path, so an unfilled
				// new row stops the save here.
				if((String)getValueAt(rowId, 0) == null || ((String)getValueAt(rowId, 0)).equals(""))
				{
					throw new Exception("Select a menu item");
				}

				String menuName		= (String)getKeyValueAt(rowId, 0);
				String menuItemName	= (String)getKeyValueAt(rowId, 1);
				String menuItemPath	= (String)getKeyValueAt(rowId, 2);

				if(menuName != null)
				{
					menuName = menuName.trim();
				}
				if(menuItemName != null)
				{
					menuItemName = menuItemName.trim();
				}
				if(menuItemPath != null)
				{
					menuItemPath = menuItemPath.trim();
				}

				try
				{
					if(checkDBRow(rowId))								// Record found in database - update it
					{
						saveStatement = " update tblMenuAccess set "		+
											 "   MenuItemPath = ?"			+
											 " where  UserType = "			+ ((Integer)userTypeIDs.elementAt(userType.getSelectedIndex())).intValue()	+
											 " and\t MenuName = ?"	 		+
											 " and\t MenuItemName = ?";
						try (PreparedStatement updateStatement = Params.db_statement.getConnection().prepareStatement(saveStatement))
						{
							updateStatement.setString(1, menuItemPath);
							updateStatement.setString(2, menuName);
							updateStatement.setString(3, menuItemName);
							updateStatement.executeUpdate();
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
					else						// Record not found - create one
					{
						saveStatement = " insert into tblMenuAccess\t" +
											 "(UserType,\t" +
											 " MenuName,\t" +
											 " MenuItemName,\t" +
											 " MenuItemPath)  " +
											 "values ("  		 + ((Integer)userTypeIDs.elementAt(userType.getSelectedIndex())).intValue() + ","	+
											 "?,"	+
											 "?,"	+
											 "?)";

						try (PreparedStatement insertStatement = Params.db_statement.getConnection().prepareStatement(saveStatement))
						{
							insertStatement.setString(1, menuName);
							insertStatement.setString(2, menuItemName);
							insertStatement.setString(3, menuItemPath);
							insertStatement.executeUpdate();
						}
						catch (SQLException ex)
						{
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
				}
				catch (Exception e)
				{
					throw e;
				}
			}
			modifiedRows	= new Vector<>();
		}

		/**
		 * True when a row with this user type, menu name and item name exists in tblMenuAccess; a
		 * row whose display value is still null is reported as absent without a query.
		 */
		private boolean checkDBRow(int rowId) throws Exception
		{
			boolean DBrecord = false;

			if(getValueAt(rowId, 0) != null)
			{
				String menuName	= (String)getKeyValueAt(rowId, 0);
				String menuItemName	= (String)getKeyValueAt(rowId, 1);

				if(menuName != null)
				{
					menuName = menuName.trim();
				}
				if(menuItemName != null)
				{
					menuItemName = menuItemName.trim();
				}

				String query	= " select 0 from   tblMenuAccess "					+
									  "where  UserType = " + ((Integer)userTypeIDs.elementAt(userType.getSelectedIndex())).intValue()	+
									  " and\t MenuName = ?"				+
									  " and\t MenuItemName = ?";
				try (PreparedStatement checkStatement = Params.db_statement.getConnection().prepareStatement(query))
				{
					checkStatement.setString(1, menuName);
					checkStatement.setString(2, menuItemName);
					// Reuses the shared resultSet field, and closes it afterwards.
					resultSet = checkStatement.executeQuery();
					if(resultSet.next())
					{
						DBrecord = true;
					}
					resultSet.close();
				}
				catch(SQLException ex)
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +	" Database error code:"	+ ex.getErrorCode());
				}
			}
			return DBrecord;
		}

		public int getFirstRecordSetRow()
		{
			return firstRecordSetRow;
		}

		public int getLastRecordSetRow()
		{
			return lastRecordSetRow;
		}

		public int getNumCurrentSetRows()
		{
			return numCurrentSetRows;
		}

		/**
		 * Returns numRecords, the total count from countQuery, not the page size.
		 */
		public int getNumRecordSetRows()
		{
			return numRecords;
		}

		public boolean getEndOfRecords()
		{
			return endOfRecords;
		}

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

		public Class getColumnClass(int column)
		{
			if(column == 0)
			{
				return String.class;
			}
			else
			{
				return Object.class;
			}
		}

		/**
		 * No cell can be edited in the table; rows change only through addRow, accessAssigned and
		 * deleteRow.
		 */
		public boolean isCellEditable(int row, int column)
		{
			return false;
		}

		/**
		 * Column indexes 0, 1 and 2 are menu name, item name and raw item path.
		 */
		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector<Object> key = (Vector<Object>)keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		public void setKeyValueAt(Object value, int row, int column)
		{
			Vector<Object> keyRow = (Vector<Object>)keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		public Object getValueAt(int aRow, int aColumn)
		{
			Vector<Object> row = (Vector<Object>)rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		/**
		 * Any value set through here marks the row for the next save.
		 */
		public void setValueAt(Object value, int row, int column)
		{
			if(modifiedRows.indexOf(new Integer(row)) < 0)
			{
				modifiedRows.addElement(new Integer(row));
			}
			Vector<Object> dataRow = (Vector<Object>)rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

		public boolean modified()
		{
			if (modifiedRows.isEmpty())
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
