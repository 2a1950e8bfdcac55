/*
 * Lists, edits and saves the function rooms booked at one venue for one event, with a usage for
 * each room, in a Swing panel. The outer panel owns the JTable, the sort state, the event and
 * venue IDs and the dropdown lists loaded from the database. The inner table model keeps the
 * visible rows, a parallel list of function room IDs and the indices of rows still to be written.
 * Callers set the venue and call init to load the lists, call find with an event ID to load rows,
 * and call save with an event ID to insert or update pending rows; deletions reach the database at
 * once. Each full model reset makes JTable rebuild its columns, so sizes, renderers and editors
 * are applied again after it.
 */
package com.welrira.orchestrate;

import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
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

/**
 * Panel with a two-column table (function room, usage) and add/delete buttons above it; the parent
 * object is told of dialog closure through reflection.
 */
class EventVenueFunctionRooms extends JPanel {

   /**
    * Created at field initialisation so that it exists before the constructor builds the JTable on
    * it.
    */
   private EventVenueFunctionRoomsModel eventVenueFunctionRoomsModel = new EventVenueFunctionRoomsModel();
   private JTable eventVenueFunctionRoomsTable;
   private JScrollPane eventVenueFunctionRoomsTablePane;

   /**
    * Receives dialogClosed through reflection, so any object with a public no-argument
    * dialogClosed method works here.
    */
   private Object parent;
   /**
    * Model column index used to build the order by clause: 0 sorts by room name, 1 by usage name.
    */
   private int sortColumn;
   /**
    * Holds "asc" or "desc" and is appended directly to the SQL order by clause.
    */
   private String sortDirection;
   /**
    * Both IDs go into the where clause of every insert, update, delete and existence query the
    * model runs.
    */
   private long eventID;
   private long venueID;
	/**
	 * Lowest selected index after the latest selection change, or -1 when nothing is selected.
	 */
	private int selectedRow;
	/**
	 * The value selectedRow held before the most recent selection change; the Enter key handler
	 * reads it.
	 */
	private int previousSelectedRow;
   /**
    * Makes modified() report true even with no pending rows; clear and save reset it.
    */
   private boolean deletedRows;
   /**
    * Key press currently being handled by a dropdown editor; reset to null once a Tab has been
    * processed.
    */
   private KeyEvent lastKeyEvent;
   /**
    * Parallel lists where roomUsageIDs at index i is the database ID of the usage named at index i
    * of roomUsages; getRoomUsages fills them and the usage dropdown shows the names.
    */
   private Vector<Integer> roomUsageIDs = new Vector<Integer>();
   private Vector<String> roomUsages = new Vector<String>();
   /**
    * Same index pairing for the current venue's function rooms, filled by getFunctionRooms.
    */
   private Vector<Integer> functionRoomIDs = new Vector<Integer>();
   private Vector<String> functionRooms = new Vector<String>();

	//-------------------------------------------------------------------------------------------

	EventVenueFunctionRooms(Object parent) {

      // Default order is room name ascending.
      sortColumn = 0;
      sortDirection = "asc";
		selectedRow = 0;
		previousSelectedRow = 0;
	   deletedRows = false;

      // set up layout
      this.parent = parent;
      eventVenueFunctionRoomsTable = new JTable(eventVenueFunctionRoomsModel);
      eventVenueFunctionRoomsTablePane = new JScrollPane(eventVenueFunctionRoomsTable);

      // results table
      resultsTable();

      // main panel
      setLayout(new BorderLayout(0,5));
      // "North" and "Center" are the string values of BorderLayout.NORTH and BorderLayout.CENTER.
      add(setupControlPanel(),"North");
      add(eventVenueFunctionRoomsTablePane,"Center");

   }

	//-------------------------------------------------------------------------------------------
   // control panel
	//-------------------------------------------------------------------------------------------

   private JPanel setupControlPanel() {

      // field buttons
      JButton addButton = new JButton(Images.addIcon);
      addButton.setMaximumSize(new Dimension(22,22));
      addButton.setPreferredSize(new Dimension(22,22));
      addButton.setToolTipText("Add record");
		// Inserts an empty row below the selection and opens its room cell for editing.
		addButton.addActionListener(new ActionListener(){
			public void actionPerformed (ActionEvent e){
				add();
			}
		});
      JButton deleteButton = new JButton(Images.deleteIcon);
      deleteButton.setMaximumSize(new Dimension(22,22));
      deleteButton.setPreferredSize(new Dimension(22,22));
	   deleteButton.setToolTipText("Delete record");
		// Errors such as no selection or a database failure are shown in a dialog instead of being
		// passed on.
		deleteButton.addActionListener(new ActionListener(){
			public void actionPerformed (ActionEvent e){
            try {
				   delete();
            }
            catch (Exception ex) {
	   			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                                       "Error", JOptionPane.ERROR_MESSAGE);
            }
			}
		});

      // control panel
      JPanel controlPanel = new JPanel();
      controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,0));
      controlPanel.add(addButton);
      controlPanel.add(deleteButton);

      return controlPanel;

   }

	//-------------------------------------------------------------------------------------------
   // results table
	//-------------------------------------------------------------------------------------------

   private void resultsTable() {

      // table
      eventVenueFunctionRoomsTable.setPreferredScrollableViewportSize(new Dimension(200, 100));
      eventVenueFunctionRoomsTablePane.setPreferredSize(new Dimension(210, 135));
      // Widths, renderers and editors belong to the current column objects, so they have to be set
      // again whenever a full model change makes JTable create new columns.
      setColumnSizes();
      setColumnCells();

      eventVenueFunctionRoomsTable.setShowHorizontalLines(false);

      // mouse listener
      JTableHeader th = eventVenueFunctionRoomsTable.getTableHeader();
      // A header click re-sorts by running a fresh query. Sorting is refused while the model has
      // unsaved changes, because executeQuery replaces the rows and the list of modified indices.
      th.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            TableColumnModel columnModel = eventVenueFunctionRoomsTable.getColumnModel();
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            // Converting the view index to the model index keeps sorting tied to the right data if
            // columns are dragged; a click past the last column gives -1 and is ignored.
            int column = eventVenueFunctionRoomsTable.convertColumnIndexToModel(viewColumn);
            if (e.getClickCount() == 1 && column != -1 && ! eventVenueFunctionRoomsModel.modified()) {
               // Example: if the table is sorted by column 0 ascending, a click on column 0 gives
               // descending, and a click on column 1 gives column 1 ascending.
               if (column == sortColumn) {
                  if (sortDirection.equals("asc")) {
                     sortDirection = "desc";
                  } else {
                     sortDirection = "asc";
                  }
               } else {
                  sortDirection = "asc";
               }
					sortColumn = column;
               find();
            }
         }
      });

      // selection listener
      eventVenueFunctionRoomsTable.getSelectionModel().addListSelectionListener(
         new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
				previousSelectedRow = selectedRow;
            // The lowest selected index is taken, so with several rows selected the topmost
            // counts.
            selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
         }
      });

      // table listener
      eventVenueFunctionRoomsTable.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            // A double click opens the detail dialog for the selected row; -1 becomes row 0 in
            // functionRoomDetails.
            if (e.getClickCount() == 2) {
               try {
                  functionRoomDetails(selectedRow);
               }
               catch (Exception ex) {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                                                "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      });

      // table press return key listener
      eventVenueFunctionRoomsTable.addKeyListener(new KeyAdapter() {
         public void keyTyped(KeyEvent ke) {
            // previousSelectedRow is used because JTable's default Enter action moves the
            // selection down one row before keyTyped arrives, so the previous value is the row the
            // user was on.
            if (ke.getKeyChar()==KeyEvent.VK_ENTER) {
               try {
                  functionRoomDetails(previousSelectedRow);
               }
               catch (Exception ex) {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                                                "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      });

   }

   //......................................................................................

   private void setColumnSizes() {
      TableColumn column = null;

      column = eventVenueFunctionRoomsTable.getColumnModel().getColumn(0);
      // Column 0 is the room name and column 1 the usage; both start at 100 pixels wide.
      column.setPreferredWidth(100);

      column = eventVenueFunctionRoomsTable.getColumnModel().getColumn(1);
      column.setPreferredWidth(100);

   }

   //......................................................................................

   private void setColumnCells() {

		// column titles
		TableCellRenderer headerRenderer =
				eventVenueFunctionRoomsTable.getTableHeader().getDefaultRenderer();
		// The header renderer is only adjusted when it is a DefaultTableCellRenderer, since a look
		// and feel may supply another type.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
         ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Venue Function Rooms");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

      // column cell renderers
      MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

      // function room
      renderer.setToolTipText("Function room name");
      renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);
      eventVenueFunctionRoomsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
      // The room dropdown is built from whatever vector functionRooms holds at this call, so
      // before setVenue has run it gets the empty initial list.
      DropdownCellEditor dropdownCellEditor = new DropdownCellEditor(functionRooms);
      dropdownCellEditor.getComponent().setFont(dropdownCellEditor.getComponent().getFont().
                                                deriveFont(11f));
      // Tab inside the room dropdown is consumed so the table's own Tab traversal does not run;
      // editing then moves to the usage cell of the selected row.
      dropdownCellEditor.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent ke) {
            lastKeyEvent = ke;
            if (ke!=null && ke.getKeyChar()==KeyEvent.VK_TAB) {
               ke.consume();
               if (lastKeyEvent.isShiftDown()) {
                  editCell(eventVenueFunctionRoomsTable.getSelectedRow(),1);
               }
               else {
                  editCell(eventVenueFunctionRoomsTable.getSelectedRow(),1);
               }
               lastKeyEvent = null;
            }
         }
      });
      eventVenueFunctionRoomsTable.getColumnModel().getColumn(0).
                                   setCellEditor(dropdownCellEditor);

      // function room usage
      renderer.setToolTipText("Function room usage");
      renderer.setHorizontalAlignment(MyDefaultCellRenderer.LEFT);
      eventVenueFunctionRoomsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
      // The usage dropdown takes roomUsages as it stands now, which stays empty until init has
      // loaded the usages and this method runs again.
      dropdownCellEditor = new DropdownCellEditor(roomUsages);
      dropdownCellEditor.getComponent().setFont(dropdownCellEditor.getComponent().getFont().
                                                deriveFont(11f));
      // Tab in the usage dropdown is consumed and editing moves back to the room cell of the same
      // row.
      dropdownCellEditor.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent ke) {
            lastKeyEvent = ke;
            if (ke!=null && ke.getKeyChar()==KeyEvent.VK_TAB) {
               ke.consume();
               if (lastKeyEvent.isShiftDown()) {
                  editCell(eventVenueFunctionRoomsTable.getSelectedRow(),0);
               }
               else {
                  editCell(eventVenueFunctionRoomsTable.getSelectedRow(),0);
               }
               lastKeyEvent = null;
            }
         }
      });
      eventVenueFunctionRoomsTable.getColumnModel().getColumn(1).
                                   setCellEditor(dropdownCellEditor);

   }

   //......................................................................................

   private void scrollRowToVisible(int row) {
      JViewport viewport = eventVenueFunctionRoomsTablePane.getViewport();
      // Moving the viewport's top-left corner to the row's first cell puts that row at the top of
      // the visible area; for example, with 16-pixel rows, row 5 puts y=80 at the top.
      Rectangle rect = eventVenueFunctionRoomsTable.getCellRect(row, 0, true);
      viewport.setViewPosition(rect.getLocation());
      Params.frame.repaint();
   }

   //......................................................................................

   private void editCell(int row, int column) {
      // Deferred through the event queue so the switch to the new cell happens after the current
      // key event, and any edit it stops, have been processed.
      EventQueue.invokeLater(new Runnable() {
         public void run() {
            eventVenueFunctionRoomsTable.clearSelection();
            // The selection is narrowed to this row so that getSelectedRow in the Tab handlers
            // refers to the row being edited.
            eventVenueFunctionRoomsTable.addRowSelectionInterval(row, row);
            eventVenueFunctionRoomsTable.editCellAt(row,column);
            // Focus goes first to the table and then to the dropdown component inside the editor,
            // so the next keys reach the dropdown.
            eventVenueFunctionRoomsTable.requestFocus();
            ((DropdownCellEditor) eventVenueFunctionRoomsTable.getCellEditor(row,column)).
                                   getComponent().requestFocus();
         }
      });
   }

	//-------------------------------------------------------------------------------------------
   // methods
	//-------------------------------------------------------------------------------------------

   private void getFunctionRooms() throws Exception {

      // New vectors are assigned rather than the old ones cleared; setVenue then builds a fresh
      // room editor from them.
      functionRoomIDs = new Vector<Integer>();
      functionRooms = new Vector<String>();

      // Only rooms linked to the current venueID through tblVenueFunctionRoom are listed.
      String query =
             " select tblFunctionRoom.ID, "+
             "        tblFunctionRoom.Name"+
             " from "+
             "        tblFunctionRoom, "+
             "        tblVenueFunctionRoom"+
             " where "+
             "        tblVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID and "+
             "        tblVenueFunctionRoom.VenueID = "+venueID;
      try {
         ResultSet resultSet = Params.db_statement.executeQuery(query);
         int functionRoomID;
         String functionRoomName;
         while (resultSet.next()) {
            functionRoomID = resultSet.getInt(1);
            functionRoomName = resultSet.getString(2);
            // Names are trimmed so that lookups by the displayed text match; a null name stays
            // null.
            if (functionRoomName != null) {
               functionRoomName = functionRoomName.trim();
            }
            // The ID and the name are added in the same step, which keeps the two vectors aligned
            // by index.
            functionRoomIDs.addElement(new Integer(functionRoomID));
            functionRooms.addElement(functionRoomName);
         }
         resultSet.close();
      }
      catch (SQLException ex) {
         // The SQLException becomes a plain Exception whose message carries the SQL state and the
         // vendor error code; callers show it in a dialog.
         throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+
                             "] Database error code:"+ex.getErrorCode());
      }

   }

   /**
    * Linear search that returns the ID of the first room with this name, or 0 when none matches.
    * For example, rooms ["Hall","Suite"] with IDs [7,9] give 9 for "Suite" and 0 for "Annex". save
    * checks for a null name before calling.
    */
   private int getFunctionRoomID(String functionRoomName) {

      int functionRoomID = 0;

		// get id
      for (int i=0;i<functionRooms.size();i++) {
         if (functionRoomName.equals(functionRooms.elementAt(i))) {
            functionRoomID = ((Integer) functionRoomIDs.elementAt(i)).intValue();
            break;
         }
      }

		return functionRoomID;

   }

   /**
    * Loads every usage in tblRoomUsage, with no filter by venue or event.
    */
   private void getRoomUsages() throws Exception {

      roomUsageIDs = new Vector<Integer>();
      roomUsages = new Vector<String>();

      String query =
             " select ID, "+
             "        Name"+
             " from "+
             "        tblRoomUsage";
      try {
         ResultSet resultSet = Params.db_statement.executeQuery(query);
         int roomUsageID;
         String roomUsageName;
         while (resultSet.next()) {
            roomUsageID = resultSet.getInt(1);
            roomUsageName = resultSet.getString(2);
            if (roomUsageName != null) {
               roomUsageName = roomUsageName.trim();
            }
            roomUsageIDs.addElement(new Integer(roomUsageID));
            roomUsages.addElement(roomUsageName);
         }
         resultSet.close();
      }
      catch (SQLException ex) {
         throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+
                             "] Database error code:"+ex.getErrorCode());
      }

   }

   /**
    * Returns 0 for a null usage (a row with no usage chosen) and for a name not in the list, so 0
    * is what gets written to RoomUsageID in those cases.
    */
   private int getRoomUsageID(String roomUsageName) {

      int roomUsageID = 0;

		if (roomUsageName == null) return roomUsageID;

		// get id
      for (int i=0;i<roomUsages.size();i++) {
         if (roomUsageName.equals(roomUsages.elementAt(i))) {
            roomUsageID = ((Integer) roomUsageIDs.elementAt(i)).intValue();
            break;
         }
      }

		return roomUsageID;

   }

	//-------------------------------------------------------------------------------------------

   private void functionRoomDetails(int rowID) throws Exception {

      // With no selection (-1) the first row is used.
      if (rowID < 0) rowID = 0;

      // The key vector holds the function room ID as a Long in its only column.
      long functionRoomID = ((Long) eventVenueFunctionRoomsModel.getKeyValueAt(rowID,0)).longValue();
      try {
         // The dialog is given this panel so it can call functionRoomSaved with the same row
         // index.
         FunctionRoomDetails functionRoomDetails = new FunctionRoomDetails(this);
      	functionRoomDetails.find(rowID,functionRoomID);
      }
      catch (Exception e) {
         throw e;
      }

   }

	//-------------------------------------------------------------------------------------------
   // call back methods
	//-------------------------------------------------------------------------------------------

   // function room saved (FunctionRoomDetails)
   //------------------------------------------------------
   public void functionRoomSaved(Integer rowId, Long functionRoomID, String functionRoomName) throws Exception {
      // Reloads the venue's room list first so that a new or renamed room is found when column 0
      // is set. setValueAt then marks the row as modified and resolves its room ID again from the
      // refreshed list.
      setVenue(venueID);
      eventVenueFunctionRoomsModel.setValueAt(functionRoomName,rowId.intValue(),0);
   }

   // set venue
   //------------------------------------------------------
   public void setVenue(long venueID) throws Exception {

		// venueID has to be set before getFunctionRooms, whose query filters by it; save and
		// delete use it in their where clauses as well.
		this.venueID = venueID;

	   // functions rooms
	   try {
			getFunctionRooms();
	   }
	   catch (Exception ex) {
	   	throw ex;
	   }
	   // A new editor over the freshly loaded room vector replaces the one set by setColumnCells,
	   // with the same Tab handling.
	   DropdownCellEditor dropdownCellEditor = new DropdownCellEditor(functionRooms);
      dropdownCellEditor.getComponent().setFont(dropdownCellEditor.getComponent().getFont().
                                                deriveFont(11f));
      dropdownCellEditor.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent ke) {
            lastKeyEvent = ke;
            if (ke!=null && ke.getKeyChar()==KeyEvent.VK_TAB) {
               ke.consume();
               if (lastKeyEvent.isShiftDown()) {
                  editCell(eventVenueFunctionRoomsTable.getSelectedRow(),1);
               }
               else {
                  editCell(eventVenueFunctionRoomsTable.getSelectedRow(),1);
               }
               lastKeyEvent = null;
            }
         }
      });
      eventVenueFunctionRoomsTable.getColumnModel().getColumn(0).
                                   setCellEditor(dropdownCellEditor);

   }

	//-------------------------------------------------------------------------------------------
   // methods

   // initialise
   //------------------------------------------------------
   public void init() {

	   // room usages
	   try {
			// Loads the usages only; the usage dropdown shows them after setColumnCells next runs,
			// which happens in find, add, clear and save.
			getRoomUsages();
	   }
	   catch (Exception ex) {
	   	JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                                       "Error", JOptionPane.ERROR_MESSAGE);
      }

   }

   // clear
   //------------------------------------------------------
   public void clear() {

      // The model reset fires a full table change, so the columns are configured again right after
      // it.
      eventVenueFunctionRoomsModel.clear();
      setColumnSizes();
      setColumnCells();
		deletedRows = false;

   }

   // find
   //------------------------------------------------------
   public void find(long eventID) {

		// eventID is stored first because executeQuery builds its where clause from it.
		this.eventID = eventID;

      // find and list records
      find();

   }

   private void find() {

      // find and list records
      try {
         eventVenueFunctionRoomsModel.executeQuery();
         // After executeQuery's fireTableChanged(null), JTable has rebuilt its columns with
         // default widths, renderers and editors; these two calls restore them.
         setColumnSizes();
         setColumnCells();
      }
      catch (Exception e) {
         JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
                                       "Error", JOptionPane.ERROR_MESSAGE);
      }

      // select the first row
      if (eventVenueFunctionRoomsModel.getRowCount() < 1) {
         eventVenueFunctionRoomsModel.clear();
         eventVenueFunctionRoomsModel.clear();
         setColumnSizes();
         setColumnCells();
	   }
      else {
         eventVenueFunctionRoomsTable.addRowSelectionInterval(0, 0);
         eventVenueFunctionRoomsTable.requestFocus();
      }

   }

   // add record
   //------------------------------------------------------
   public void add() {

	   // Stops an active edit so its value reaches the model before row indices shift.
	   if (eventVenueFunctionRoomsTable.isEditing()) {
			((DropdownCellEditor) eventVenueFunctionRoomsTable.getCellEditor()).stopCellEditing();
		}

      // get current row
      int rowID = 0;
      // The new row goes just below the selected row, or at the top when nothing is selected; for
      // example, with row 2 selected the new row becomes row 3.
      if (eventVenueFunctionRoomsTable.getSelectedRowCount() > 0) {
         rowID = eventVenueFunctionRoomsTable.getSelectedRow();
         rowID++;
      }

      // new row
      eventVenueFunctionRoomsModel.addRow(rowID);
      // addRow fires a full table change, which clears the selection and rebuilds the columns, so
      // both are set up again afterwards.
      setColumnSizes();
      setColumnCells();

      // edit row
      eventVenueFunctionRoomsTable.addRowSelectionInterval(rowID, rowID);
		scrollRowToVisible(rowID);
      // Editing starts in the room cell, since a row needs a room before it can be saved.
      editCell(rowID,0);

   }

   // save
   //------------------------------------------------------
   public void save(long eventID) throws Exception {

		// eventID is stored before the write because insert and update statements use it.
		this.eventID = eventID;

		// save record
		try {
			save();
		}
		catch (Exception e) {
			throw e;
		}

   }

   private void save() throws Exception {

	   // An active edit is committed first so that its row is in the list of rows to write.
	   if (eventVenueFunctionRoomsTable.isEditing()) {
			((DropdownCellEditor) eventVenueFunctionRoomsTable.getCellEditor()).stopCellEditing();
		}

      // save modified records
      try {
         eventVenueFunctionRoomsModel.save();
      }
      catch (Exception e) {
		   throw e;
      }
		setColumnSizes();
         setColumnCells();

      // The pending changes have been written, so the deletion flag is cleared along with them.
      deletedRows = false;

   }

   // delete record
   //-------------------------------------------------------------------------------------------
   private void delete() throws Exception {

      // get current row
      int rowID = 0;
      if (eventVenueFunctionRoomsTable.getSelectedRowCount() > 0) {
         rowID = eventVenueFunctionRoomsTable.getSelectedRow();
      }
      else {
         // The message becomes the text of the error dialog shown by the delete button's listener.
         throw new Exception("No Row Selected");
      }

      // confirm
      int option = JOptionPane.showConfirmDialog(Params.frame, "Delete the selected record(s)",
                                                 "Delete", JOptionPane.YES_NO_OPTION,
                                                 JOptionPane.QUESTION_MESSAGE);
      // 0 is JOptionPane.YES_OPTION; choosing No or closing the dialog leaves every row untouched.
      if (option != 0) {
         return;
      }

      // delete record
      int [] selectRows = eventVenueFunctionRoomsTable.getSelectedRows();
      // Walks the selected indices from highest to lowest so that removing a row does not shift
      // indices still waiting to be deleted; for example, a selection of [1,3] deletes row 3 and
      // then row 1.
      for (int i=eventVenueFunctionRoomsTable.getSelectedRowCount()-1; i>=0; i--) {

         rowID = selectRows[i];
         try {
            // Rows already stored are removed from the database straight away, not at save.
            eventVenueFunctionRoomsModel.deleteRow(rowID);
         }
         catch (Exception e) {
            throw e;
         }

         // After each removal the row above the deleted one, or row 0, is selected, so a row stays
         // selected for the next action.
         if (eventVenueFunctionRoomsModel.getRowCount() > 0) {
            eventVenueFunctionRoomsTable.clearSelection();
            if (rowID == 0) {
               eventVenueFunctionRoomsTable.addRowSelectionInterval(0, 0);
            }
            else {
               eventVenueFunctionRoomsTable.addRowSelectionInterval(rowID-1,rowID-1);
            }
         }

      }

   }

   // modified
   //------------------------------------------------------
   public boolean modified() {

	   // An edit in progress is committed first so that it counts as a modification.
	   if (eventVenueFunctionRoomsTable.isEditing()) {
			((DropdownCellEditor) eventVenueFunctionRoomsTable.getCellEditor()).stopCellEditing();
		}

   	if (eventVenueFunctionRoomsModel.modified() ) return true;

      return false;

   }

	//-------------------------------------------------------------------------------------------
   // dialogClosed
   //------------------------------------------------------
   public void dialogClosed() {

      // Null arrays mean no parameter types and no arguments, which matches a public method that
      // takes no arguments.
      Class parameterTypes[] = null;
		Object arguments[] = null;

      try {
			// getMethod finds only public methods, inherited ones included; every failure is
			// printed and not passed on.
			Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed",parameterTypes);
         dialogClosedMethod.invoke(parent,arguments);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
         e.printStackTrace();
		} catch (InvocationTargetException e) {
         e.printStackTrace();
      }

   }

	//-------------------------------------------------------------------------------------------
	//  event venue function rooms model
	//-------------------------------------------------------------------------------------------

   class EventVenueFunctionRoomsModel extends AbstractTableModel {

		/**
		 * resultSet is shared by executeQuery and checkDBRow.
		 */
		String query;
      ResultSet resultSet;

		String columnNames[] = {"Function Room",
										"Usage"};

      /**
       * rows and keys are aligned by index: rows at i holds [room name, usage name] and keys at i
       * holds [function room ID as a Long, or null for a new row with no room chosen].
       */
      Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
      Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		/**
		 * Table row indices that need an insert or update on save; addRow and deleteRow keep them
		 * in step with row shifts.
		 */
		Vector<Integer> modifiedRows = new Vector<Integer>();

		//-------------------------------------------------------------------------------------------
		// constructor

      public EventVenueFunctionRoomsModel() {
      }

		//-------------------------------------------------------------------------------------------
		// executeQuery

      public void executeQuery() throws Exception {

         // find records
         rows = new Vector<Vector<Object>>();
         // All three collections are replaced together, so no modified index can point into the
         // new rows.
         keys = new Vector<Vector<Object>>();
         modifiedRows = new Vector<Integer>();

         // The left joins keep booking rows even when the room or usage record is missing; such
         // rows show null names, and getLong reads a null room ID as 0.
         query =
             " select tblFunctionRoom.ID, "+
             "        tblFunctionRoom.Name,"+
             "        tblRoomUsage.Name"+
             " from "+
             "       (tblEventVenueFunctionRoom left join tblFunctionRoom on "+
             "        tblEventVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID) "+
             "             left join tblRoomUsage on "+
             "        tblEventVenueFunctionRoom.RoomUsageID = tblRoomUsage.ID "+
             " where "+
             "  tblEventVenueFunctionRoom.EventID = "+eventID;

         	// Only columns 0 and 1 add an order by; any other value leaves the order to the
         	// database.
         	if (sortColumn == 0) {
             	query = query+" order by tblFunctionRoom.Name "+sortDirection;
         	}
         	if (sortColumn == 1) {
             	query = query+" order by tblRoomUsage.Name "+sortDirection;
         	}
         try {
            resultSet = Params.db_statement.executeQuery(query);
            long functionRoomID;
            String functionRoomName;
            String roomUsage;
            while (resultSet.next()) {
               functionRoomID = resultSet.getLong(1);
               functionRoomName = resultSet.getString(2);
               roomUsage = resultSet.getString(3);
               if (functionRoomName != null) {
                  functionRoomName = functionRoomName.trim();
               }
               if (roomUsage != null) {
                  roomUsage = roomUsage.trim();
               }
               Vector<Object> newRow = new Vector<Object>();
               newRow.addElement(functionRoomName);
               newRow.addElement(roomUsage);
               rows.addElement(newRow);
               Vector<Object> newKey = new Vector<Object>();
               // Stored as a Long because callers of getKeyValueAt cast the key to Long.
               newKey.addElement(new Long(functionRoomID));
               keys.addElement(newKey);
            }
            resultSet.close();
         }
         catch (SQLException ex) {
         	throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+
                                  "] Database error code:"+ex.getErrorCode());
         }
         try {
            // JTable treats a null event as a structure change: it clears the selection and
            // recreates the columns from the model.
            fireTableChanged(null); // notify everyone that we have a new table.
         }
         catch (Exception tce) {}

      }

		//-------------------------------------------------------------------------------------------
		// clear

      public void clear() {

         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
         try {
            // Same full change notice as executeQuery, so the outer panel has to reapply sizes and
            // cells after clear.
            fireTableChanged(null); // notify everyone that we have a new table.
         }
         catch (Exception tce) {}

      }

	   //-------------------------------------------------------------------------------------------
		// addRow

		public void addRow(int rowID) {

         // update modified rows (if row at or below inserted row)
         for (int i=0; i<modifiedRows.size(); i++) {
				// Indices at or after the insertion point move down one. For example, modified
				// [2,5] with addRow(3) becomes [2,6], and then 3 is added, giving [2,6,3].
				int row = ((Integer) modifiedRows.elementAt(i)).intValue();
            if (row >= rowID) modifiedRows.setElementAt(new Integer(row+1),i);
			}

			Vector<Object> newRow = new Vector<Object>();
         // A new row starts with null name and usage; its null key makes checkDBRow treat it as
         // not yet stored.
         newRow.addElement(null);               // function room

			newRow.addElement(null);               // usage
			rows.insertElementAt(newRow,rowID);
         Vector<Object> newKey = new Vector<Object>();
         newKey.addElement(null);               // function room id
         keys.insertElementAt(newKey,rowID);
			// The row is marked as modified so that save inserts it.
			if (modifiedRows.indexOf(new Integer(rowID)) < 0) {
				modifiedRows.addElement(new Integer(rowID));
			}

			try {
				fireTableChanged(null);  // notify everyone that we have a new table.
			}
			catch (Exception tce) {}

		}

      //-------------------------------------------------------------------------------------------
		// deleteRow

		public void deleteRow(int rowID) throws Exception {

			// delete record
         try {

				// Only rows already stored need a database delete; new rows just leave the model.
				if (checkDBRow(rowID)) {
					long functionRoomID = ((Long) getKeyValueAt(rowID,0)).longValue();
               // A stored row is identified by event, venue and function room together.
               String delete =
                  " delete from tblEventVenueFunctionRoom "+
						" where "+
                  "    EventID = "+EventVenueFunctionRooms.this.eventID+" and "+
                  "    VenueID = "+EventVenueFunctionRooms.this.venueID+" and "+
                  "    FunctionRoomID = "+functionRoomID;
					try {
                  Params.db_statement.executeUpdate(delete);
					}
					catch (SQLException ex) {
               	throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+
                                       "] Database error code:"+ex.getErrorCode());
					}
				}
         }
         catch (Exception e) {
            throw e;
			}

			// update modified rows
			if (modifiedRows.indexOf(new Integer(rowID)) >= 0) {
				modifiedRows.remove(new Integer(rowID));
			}
         for (int i=0; i<modifiedRows.size(); i++) {
				int row = ((Integer) modifiedRows.elementAt(i)).intValue();
            if (row > rowID) modifiedRows.setElementAt(new Integer(row-1),i);
			}

         rows.removeElementAt(rowID);
         keys.removeElementAt(rowID);
         // Only the deleted row is reported, so JTable keeps its column setup, unlike after
         // fireTableChanged(null).
         fireTableRowsDeleted(rowID,rowID);

		}

      //-------------------------------------------------------------------------------------------
		// save

		public void save() throws Exception {

		   String saveStatement = "";
			int rowID = 0;
			// rowID counts through modifiedRows, not table rows, and moves on only after a
			// successful write. On an error the list stays whole, and on a retry rows written
			// earlier now exist in the database, so they get updates instead of a second insert.
			while (rowID < modifiedRows.size()) {

            int row = ((Integer) modifiedRows.elementAt(rowID)).intValue();

				// validation
				if (((String) getValueAt(row,0)) == null ||
					 ((String) getValueAt(row,0)).equals("")) {
                  // A blank room stops the whole save with this message; rows earlier in the list
                  // have already been written.
                  throw new Exception("Enter function room");
               }

				// record details
				long functionRoomID = getFunctionRoomID((String) getValueAt(row,0));
				int roomUsageID = getRoomUsageID((String) getValueAt(row,1));

				try {
					// Whether the row is in the database, not whether it is new in the model,
					// chooses insert or update. An update changes only the usage, because the room
					// ID is part of the where clause.
					if (!checkDBRow(row)) {
                  // insert record
                  saveStatement =
                    " insert into tblEventVenueFunctionRoom "+
                    "   (EventID,"+
                    "    VenueID,"+
                    "    FunctionRoomID,"+
                    "    RoomUsageID) values ("+
                     EventVenueFunctionRooms.this.eventID+","+
                     EventVenueFunctionRooms.this.venueID+","+
                     functionRoomID+","+
                     roomUsageID+")";
					}
					else {
                  // update record
                  saveStatement =
                  " update tblEventVenueFunctionRoom"+
                  " set"+
                  "	 RoomUsageID = "+roomUsageID+""+
						" where"+
                  "	 EventID = "+EventVenueFunctionRooms.this.eventID+" and"+
                  "	 VenueID = "+EventVenueFunctionRooms.this.venueID+" and"+
                  "	 FunctionRoomID = "+functionRoomID;
					}
					try {
               	Params.db_statement.executeUpdate(saveStatement);
						rowID++;
					}
					catch (SQLException ex) {
               	throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+
                                       "] Database error code:"+ex.getErrorCode());
					}
				}
            catch (Exception e) {
					throw e;
				}

         }

         // Every pending row has been written, so the list starts empty again.
         modifiedRows = new Vector<Integer>();

      }

		//-------------------------------------------------------------------------------------------
		// checkDBRow

		private boolean checkDBRow(int rowID) throws Exception {

			boolean DBrecord = false;
			// A new row with no room chosen has a null key and counts as not stored, with no query
			// run.
			if (getKeyValueAt(rowID,0) != null) {
				long functionRoomID = ((Long) getKeyValueAt(rowID,0)).longValue();
				String query =
                  " select 0 "+
						" from "+
                  "   tblEventVenueFunctionRoom "+
						" where "+
                  "    EventID = "+EventVenueFunctionRooms.this.eventID+" and "+
                  "    VenueID = "+EventVenueFunctionRooms.this.venueID+" and "+
                  "    FunctionRoomID = "+functionRoomID;
				try {
               // Running this query on the shared statement closes any result set still open on
               // it, as JDBC statements allow only one open result set at a time.
               resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
				}
				catch (SQLException ex) {
                  throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+
                                       "] Database error code:"+ex.getErrorCode());
				}
			}
			return DBrecord;

      }

		//-------------------------------------------------------------------------------------------
		// inherited abstract methods
		//-------------------------------------------------------------------------------------------

		//-------------------------------------------------------------------------------------------
		// get column count

		public int getColumnCount() {
			return columnNames.length;
		}
		//-------------------------------------------------------------------------------------------
		// get row count

		public int getRowCount() {
			return rows.size();
		}
		//-------------------------------------------------------------------------------------------
		// get column name

		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			}
			else { return ""; }
		}
		//-------------------------------------------------------------------------------------------
		// get class

		public Class getColumnClass(int column) {
			if (column == 0) return String.class;
			else if (column == 1) return String.class;
			else return Object.class;
		}
		//-------------------------------------------------------------------------------------------
		// is cell editable

		public boolean isCellEditable(int row, int column) {

         try {
				// Unsaved rows can be edited in both columns; stored rows only in the usage
				// column, since changing the room would change the key that save uses. A query
				// failure makes the cell read-only. Each call runs a database query.
				if (!checkDBRow(row)) return true;
         	if (column == 0) return false;
				else return true;
			}
			catch (Exception e) {
				return false;
			}

		}
		//-------------------------------------------------------------------------------------------
		// get value at

		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}
		//-------------------------------------------------------------------------------------------
		// set value at

		public void setValueAt(Object value, int row, int column) {

			// With no rows the value is ignored.
			if (rows.isEmpty()) return;

			// save modified row
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}

      	// get row and set value
      	Vector<Object> dataRow = rows.elementAt(row);
      	dataRow.setElementAt(value,column);
			// Only this cell is reported, so the column setup survives.
			fireTableCellUpdated(row,column);

			//	get function room id
			if (column == 0) {
            // A room change also looks up the room's ID, so checkDBRow and save use the chosen
            // room. For example, choosing "Hall" with ID 7 stores key 7, and an unknown name
            // stores 0.
            long functionRoomID = getFunctionRoomID((String) getValueAt(row,0));
				setKeyValueAt(new Long(functionRoomID),row,0);
			}

   	}

      /**
       * No change event is fired because keys are never displayed.
       */
      public void setKeyValueAt(Object value, int row, int column) {
      	Vector<Object> keyRow = keys.elementAt(row);
      	keyRow.setElementAt(value,column);
   	}

		//-------------------------------------------------------------------------------------------
		// modified
		//------------------------------------------------------
		public boolean modified() {

			// Reports a change when any row is pending or the outer panel's deletedRows flag is
			// set.
			if (modifiedRows.isEmpty() && !deletedRows) return false;
	   	return true;

		}

	}

}
