/*
 * Swing panel that lists the contacts linked to one venue in a four-column table and keeps the
 * venue-contact link records in the database in step with it. find(long) loads rows through the
 * inner table model's query. The buttons, double-click and Enter open ContactDetails, and
 * contactAdded and contactSaved put contact data into the table. The model holds parallel row and
 * key vectors plus a list of row indices changed since the last load or save, and save(long)
 * writes only those rows, as inserts or updates of the link table. Deletes reach the database at
 * once, while Active flags are written only on save, and header sorting is refused while unsaved
 * changes exist.
 */
package com.welrira.orchestrate;

import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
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

class VenueContacts extends JPanel
{
   private VenueContactsModel venueContactsModel = new VenueContactsModel();
   private JTable venueContactsTable = new JTable(venueContactsModel);
   private JScrollPane venueContactsTablePane = new JScrollPane(venueContactsTable);

   /**
    * Owner told of a closed dialog through reflection in dialogClosed; typed Object so any class
    * with a public no-argument dialogClosed method works.
    */
   private Object parent;
   /**
    * Model column index that picks the query's order by column; 0 sorts by surname, and a header
    * click on the same column flips sortDirection.
    */
   private int sortColumn = 0;
   /**
    * Either "asc" or "desc", appended as it stands after the order by column.
    */
   private String sortDirection = "asc";
   /**
    * Venue whose link records are read, inserted, updated and deleted; find(long) and save(long)
    * set it before they run, and the inner model reads it directly.
    */
   private long venueID;
   /**
    * Set by the selection listener: selectedRow is the lowest selected index, or -1 when nothing
    * is selected, and previousSelectedRow is the value it held before the latest change.
    */
   private int selectedRow = 0;
   private int previousSelectedRow = 0;
   /**
    * Counted by modified() alongside the model's changed rows; clear() and save() reset it to
    * false.
    */
   private boolean deletedRows = false;

   VenueContacts(Object parent)
   {
      this.parent = parent;

      resultsTable();

      setLayout(new BorderLayout(0, 5));

      add(setupControlPanel(), BorderLayout.NORTH);
      add(venueContactsTablePane, BorderLayout.CENTER);
   }

   /**
    * Builds the toolbar row of two 22-pixel icon buttons; delete errors, including the "No Row
    * Selected" case, are shown in an error dialog instead of reaching the event thread.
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
            add();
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
            try
            {
               delete();
            }
            catch (Exception ex)
            {
               JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
         }
      });

      JPanel controlPanel = new JPanel();
      controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));

      controlPanel.add(addButton);
      controlPanel.add(deleteButton);

      return controlPanel;
   }

   private void resultsTable()
   {
      venueContactsTable.setPreferredScrollableViewportSize(new Dimension(380, 100));
      venueContactsTablePane.setPreferredSize(new Dimension(390, 135));

      setColumnSizes();
      setColumnCells();

      venueContactsTable.setShowHorizontalLines(false);
      // Triple height gives room for the up to three lines (email, phone, mobile) that the Contact
      // Details column can hold.
      venueContactsTable.setRowHeight(venueContactsTable.getRowHeight() * 3);

      JTableHeader th = venueContactsTable.getTableHeader();

      th.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent e)
         {
            TableColumnModel columnModel = venueContactsTable.getColumnModel();
            // getColumnIndexAtX returns -1 past the last column, and converting -1 keeps it -1,
            // which the check below rejects.
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            int column = venueContactsTable.convertColumnIndexToModel(viewColumn);

            // Sorting re-runs the query, which replaces rows, keys and the changed-row list, so it
            // is blocked while modified() is true. Example: on the initial view a click on Name
            // flips to descending surname order, and a following click on Job Title restarts at
            // ascending job title order.
            if (e.getClickCount() == 1 && column != -1 && ! venueContactsModel.modified())
            {
                    if (column == sortColumn)
                    {
                       if (sortDirection.equals("asc")) sortDirection = "desc";
                          else sortDirection = "asc";
                    }
                    else sortDirection = "asc";

                    sortColumn = column;

                    find();
            }
         }
      });

      venueContactsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent e)
         {
            // Keeping the previous index lets the Enter handler reach the row the user was on,
            // since the table's default Enter action has already moved the selection down a row
            // when keyTyped arrives.
            previousSelectedRow = selectedRow;
            selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
         }
      });

      venueContactsTable.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent e)
         {
            if (e.getClickCount() == 2)
            {
               try
               {
                  // The first click of the pair has already selected the row under the pointer;
                  // failures, such as an empty table, are shown as an error dialog.
                  contactDetails(selectedRow);
               }
               catch (Exception ex)
               {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      });

      venueContactsTable.addKeyListener(new KeyAdapter()
      {
         public void keyTyped(KeyEvent ke)
         {
             if (ke.getKeyChar() == '\n')
             {
                try
                {
                   // Uses the row held before Enter moved the selection; see the selection
                   // listener above.
                   contactDetails(previousSelectedRow);
                }
                catch (Exception ex)
                {
                   JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
             }
          }
      });
   }

   /**
    * Preferred pixel widths for the four model columns, 80 + 100 + 150 + 50 = 380, matching the
    * 380-pixel viewport width. A fireTableChanged(null) makes JTable treat the change as a
    * structure change and rebuild its columns, losing these widths and the renderers from
    * setColumnCells, so both are reapplied after every such event.
    */
   private void setColumnSizes()
   {
      TableColumn column = null;

      column = venueContactsTable.getColumnModel().getColumn(0);
      column.setPreferredWidth(80);
      column = venueContactsTable.getColumnModel().getColumn(1);
      column.setPreferredWidth(100);
      column = venueContactsTable.getColumnModel().getColumn(2);
      column.setPreferredWidth(150);
      column = venueContactsTable.getColumnModel().getColumn(3);
      column.setPreferredWidth(50);
   }

   private void setColumnCells()
   {
      // Column headers
      TableCellRenderer headerRenderer = venueContactsTable.getTableHeader().getDefaultRenderer();

      // Only a DefaultTableCellRenderer header gets the tooltip and centring; a header renderer of
      // another type is left as it is.
      if (headerRenderer instanceof DefaultTableCellRenderer)
      {
         ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Contacts");
         ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
      }

      // Column 0 - Contact Name
      MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
      MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
      MultiLineCellEditor editor = null;

      renderer.setToolTipText("Contact name");
      renderer.setHorizontalAlignment(JLabel.LEFT);

      venueContactsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

      // Column 1 - Job Title
      renderer.setToolTipText("Contact job title");
      renderer.setHorizontalAlignment(JLabel.LEFT);

      venueContactsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

      // Column 2 - Contact Details
      multiLineRenderer = new MultiLineCellRenderer(false);
      // Column 2 shows the newline-separated details text built in executeQuery, contactAdded and
      // contactSaved.
      multiLineRenderer.setToolTipText("Contact details");

      venueContactsTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);

      // The editor's double-click and Enter handlers mirror the table's own, so the same gestures
      // open the contact details from inside the editor.
      editor = new MultiLineCellEditor(Params.frame, "Contact Details", false, false);

      editor.setFont(editor.getFont().deriveFont((float)11.0));

      editor.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent e)
         {
            if (e.getClickCount() == 2)
            {
               try
               {
                  contactDetails(selectedRow);
               }
               catch (Exception ex)
               {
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
                try
                {
                   contactDetails(previousSelectedRow);
                }
                catch (Exception ex)
                {
                   JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
             }
         }
      });

      venueContactsTable.getColumnModel().getColumn(2).setCellEditor(editor);

      // Column 3 - Active
      CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
      // Column 3 holds Boolean values and is the only editable column, so toggling it goes through
      // setValueAt and lists the row for saving.
      checkBoxRenderer.setToolTipText("Include client");
      venueContactsTable.getColumnModel().getColumn(3).setCellRenderer(checkBoxRenderer);
   }

   /**
    * Moves the viewport so the row's top-left corner sits at the viewport origin, bringing the row
    * to the top of the visible area where the view size allows.
    */
   private void scrollRowToVisible(int row)
   {
      JViewport viewport = venueContactsTablePane.getViewport();
      Rectangle rect = venueContactsTable.getCellRect(row, 0, true);
      viewport.setViewPosition(rect.getLocation());
      Params.frame.repaint();
   }

   /**
    * Reads the row's contact ID and type keys and passes them, with the row index, to a new
    * ContactDetails owned by this panel. A negative index, as selectedRow is when nothing is
    * selected, is raised to 0; on an empty model the key lookup throws and the callers show the
    * message.
    */
   private void  contactDetails(int rowID) throws Exception
   {
      if (rowID < 0) rowID = 0;

      long contactID = (Long)venueContactsModel.getKeyValueAt(rowID, 0);
      byte contactType = (Byte)venueContactsModel.getKeyValueAt(rowID, 1);

      try
      {
         ContactDetails contactDetails = new ContactDetails(contactType, this);

         contactDetails.find(rowID, contactID);
      }
      catch (Exception e)
      {
         throw e;
      }
   }

   public void init()
   {
   }

   /**
    * Empties the table and drops the unsaved-change state, so modified() reports false afterwards.
    */
   public void clear()
   {
      venueContactsModel.clear();
      setColumnSizes();
      setColumnCells();

      deletedRows = false;
   }

   /**
    * Stores the venue first because the model's query reads venueID for its where clause.
    */
   public void find(long venueID)
   {
      this.venueID = venueID;

      find();
   }

   /**
    * Query errors are reported in a dialog rather than thrown, and the row count check below still
    * runs.
    */
   private void find()
   {
      try
      {
         venueContactsModel.executeQuery();
         setColumnSizes();
         setColumnCells();
      }
      catch (Exception e)
      {
         // Report error
         JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }

      // With no rows the model is reset and the columns reapplied; otherwise the first row is
      // selected, because the null table event cleared the selection, and the table takes focus so
      // Enter works at once.
      if (venueContactsModel.getRowCount() < 1)
      {
         venueContactsModel.clear();
         venueContactsModel.clear();
         setColumnSizes();
         setColumnCells();
      }
      else
      {
         venueContactsTable.addRowSelectionInterval(0, 0);
         venueContactsTable.requestFocus();
      }
   }

   /**
    * Opens ContactDetails in add mode with contact type 2 and this panel as its owner.
    */
   public void add()
   {
      ContactDetails contactDetails = new ContactDetails((byte) 2, this);

      contactDetails.add();
   }

   /**
    * Inserts a row for the given contact below the selected row, or at the top with no selection,
    * fills its keys and display columns, then selects it and scrolls it into view. The details
    * text lists the non-empty email, phone and mobile values, one labelled line each in that
    * order; with only a phone and a mobile it is two lines, the Phone line then the Mobile line.
    */
   public void contactAdded(Long contactID, Byte contactType, String contactName, String companyOrganisationName,
      String jobTitle, Address contactAddress, String contactEmailAddress, String contactPhoneNumber,
      String contactMobilePhone) throws Exception
   {
      String contactDets = "";

      // A newline is added only when the string already holds a line, so there is no leading or
      // doubled separator.
      if (contactEmailAddress != null && ! contactEmailAddress.equals(""))
      {
         if (! contactDets.equals("")) contactDets = contactDets + "\n";
         contactDets = contactDets + "Email:   " + contactEmailAddress;
      }

      if (contactPhoneNumber != null && ! contactPhoneNumber.equals(""))
      {
         if (! contactDets.equals("")) contactDets = contactDets + "\n";
         contactDets = contactDets + "Phone: " + contactPhoneNumber;
      }

      if (contactMobilePhone != null && ! contactMobilePhone.equals(""))
      {
         if (! contactDets.equals("")) contactDets = contactDets + "\n";
         contactDets = contactDets + "Mobile: " + contactMobilePhone;
      }

      // Example: with row 2 selected the new row goes to index 3; with no selection it goes to 0.
      int rowId = 0;

      if (venueContactsTable.getSelectedRowCount() > 0)
      {
         rowId = venueContactsTable.getSelectedRow();
         rowId++;
      }

      // addRow fires a null table event that clears the selection and rebuilds the columns, hence
      // the column setup and the explicit reselection below; rowId was read before that.
      venueContactsModel.addRow(rowId);
      setColumnSizes();
      setColumnCells();

      // Key writes do not mark the row, but addRow has already listed it as changed, so the next
      // save inserts its link record.
      venueContactsModel.setKeyValueAt(contactID, rowId, 0);
      venueContactsModel.setKeyValueAt(contactType, rowId, 1);

      venueContactsModel.setValueAt(contactName, rowId, 0);
      venueContactsModel.setValueAt(jobTitle, rowId, 1);
      venueContactsModel.setValueAt(contactDets, rowId, 2);

      venueContactsTable.addRowSelectionInterval(rowId, rowId);
      scrollRowToVisible(rowId);
   }

   /**
    * Refreshes the three display columns of an existing row after its contact was edited, leaving
    * the keys as they are. setValueAt lists the row as changed, so the next save writes its Active
    * flag with an update, or an insert if no link record exists yet.
    */
   public void contactSaved(Integer rowId, Long contactID, Byte contactType, String contactName,
      String companyOrganisationName, String jobTitle, Address contactAddress, String contactEmailAddress,
      String contactPhoneNumber, String contactMobilePhone) throws Exception
   {
      String contactDets = "";

      if (contactEmailAddress != null && ! contactEmailAddress.equals(""))
      {
         if (! contactDets.equals("")) contactDets = contactDets + "\n";
         contactDets = contactDets + "Email:   " + contactEmailAddress;
      }

      if (contactPhoneNumber != null && ! contactPhoneNumber.equals(""))
      {
         if (! contactDets.equals("")) contactDets = contactDets + "\n";
         contactDets = contactDets + "Phone: " + contactPhoneNumber;
      }

      if (contactMobilePhone != null && ! contactMobilePhone.equals(""))
      {
         if (! contactDets.equals("")) contactDets = contactDets + "\n";
         contactDets = contactDets + "Mobile: " + contactMobilePhone;
      }

      venueContactsModel.setValueAt(contactName, rowId, 0);
      venueContactsModel.setValueAt(jobTitle, rowId, 1);
      venueContactsModel.setValueAt(contactDets, rowId, 2);
   }

   /**
    * Stores the venue before saving because the insert and update statements take venueID from
    * this panel.
    */
   public void save(long venueID) throws Exception
   {
      this.venueID = venueID;

      save();
   }

   /**
    * Model save errors propagate unchanged; the column setup and the deletedRows reset are then
    * skipped, and the failed row stays listed, so modified() still reports true.
    */
   private void save() throws Exception
   {
      try
      {
         venueContactsModel.save();
      }
      catch (Exception e)
      {
         throw e;
      }

      setColumnSizes();
      setColumnCells();

      deletedRows = false;
   }

   /**
    * Confirms and then deletes every selected row; with no selection it throws, which the button
    * handler shows as a dialog.
    */
   private void delete() throws Exception
   {
      int rowId = 0;

      if (venueContactsTable.getSelectedRowCount() > 0)
      {
         rowId = venueContactsTable.getSelectedRow();
      }
      else throw new Exception("No Row Selected");

      int option = JOptionPane.showConfirmDialog(Params.frame, "Delete the selected record(s)", "Delete",
         JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

      if (option != JOptionPane.YES_OPTION) return;

      // The selected indices are captured once, before any delete changes the table, and walked
      // from last to first so removing a row never shifts the index of one still waiting. Example:
      // with {1, 4} selected, row 4 goes first and row 1 is still row 1.
      int[] selectRows = venueContactsTable.getSelectedRows();

      for (int i=venueContactsTable.getSelectedRowCount()-1; i>=0; i--)
      {
         rowId = selectRows[i];

         try
         {
            // A failure, such as a contact assigned to an event, stops the loop; rows deleted
            // before it stay deleted in the table and in the database.
            venueContactsModel.deleteRow(rowId);
         }
         catch (Exception e)
         {
            throw e;
         }

         // While rows remain, the selection moves to the row above the deleted one, or to row 0
         // when the first row was deleted.
         if (venueContactsModel.getRowCount() > 0)
         {
            venueContactsTable.clearSelection();

            if (rowId == 0) venueContactsTable.addRowSelectionInterval(0, 0);
            else venueContactsTable.addRowSelectionInterval(rowId-1, rowId-1);
         }
      }
   }

   /**
    * True while any row is listed as changed or deletedRows is set.
    */
   public boolean modified()
   {
      return venueContactsModel.modified();
   }

   /**
    * Calls a public no-argument dialogClosed on the parent through reflection; getMethod treats
    * the null parameter-type array as empty. Lookup or invocation failures are only printed to
    * standard error.
    */
   public void dialogClosed()
   {
      try
      {
         Class[] parameterTypes = null;
         Object[] arguments = null;

         Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);

         dialogClosedMethod.invoke(parent, arguments);
      }
      catch (java.lang.NoSuchMethodException e) {e.printStackTrace();}
      catch (java.lang.IllegalAccessException e) {e.printStackTrace();}
      catch (java.lang.reflect.InvocationTargetException e) {e.printStackTrace();}
   }

   // Table model holding the venue's contacts
   class VenueContactsModel extends AbstractTableModel
   {
      /**
       * The model keeps one Vector per row for the four display columns and, at the same index in
       * keys, the contact ID (Long) and contact type (Byte). The two vectors must stay aligned, so
       * addRow and deleteRow change both at one index. query holds the SQL last built here.
       */
      String query;
      ResultSet resultSet;

      String[] columnNames =
         {"Name",                                      // Display: Full name
          "Job Title",                                 // Display: Job title
          "Contact Details",                           // Display: Contact details
          "Active"};                                   // Display: Include client

      Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
      Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
      /**
       * Indices into rows, each listed at most once, naming the rows whose link record save must
       * write; shifted whenever rows are inserted or removed.
       */
      Vector<Integer> modifiedRows = new Vector<Integer>();

      public VenueContactsModel()
      {
      }

      /**
       * Reloads all rows for the current venueID from the join of the link and contact tables,
       * ordered by the panel's sort column. Fields are trimmed, the name is built by
       * Params.formatName and the details text as in contactAdded. The changed-row list is
       * emptied, so a reload discards unsaved additions and Active edits.
       */
      public void executeQuery() throws Exception
      {
         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
         modifiedRows = new Vector<Integer>();

         query = " select tblContact.ID,"                                                  +
                 "\t     tblContact.ContactType,"                                          +
                 "\t     tblContact.Salutation,"                                           +
                 "\t     tblContact.Forenames,"                                            +
                 "\t     tblContact.Surname,"                                              +
                 "\t     tblContact.JobTitle,"                                             +
                 "\t     tblContact.EmailAddress1,"                                        +
                 "\t     tblContact.PhoneNumber1,"                                         +
                 "\t     tblContact.MobilePhone,"                                          +
                 "\t     tblVenueContact.Active"                                           +
                 " from   tblVenueContact,"                                                  +
                 "\t     tblContact"                                                       +
                 " where  tblVenueContact.ContactID = tblContact.ID"                        +
                 " and    tblVenueContact.VenueID = " + venueID;

         // Only model columns 0 to 3 add an order by clause; column 0 sorts on surname.
         if (sortColumn == 0) query = query + " order by tblContact.Surname " + sortDirection;
         if (sortColumn == 1) query = query + " order by tblContact.JobTitle " + sortDirection;
         if (sortColumn == 2) query = query + " order by tblContact.EmailAddress1 " + sortDirection;
         if (sortColumn == 3) query = query + " order by tblVenueContact.Active " + sortDirection;

         try
         {
            resultSet = Params.db_statement.executeQuery(query);

            while (resultSet.next())
            {
               long ID = resultSet.getLong(1);
               byte contactType = resultSet.getByte(2);
               String salutation = resultSet.getString(3);
               String forenames = resultSet.getString(4);
               String surname = resultSet.getString(5);
               String jobTitle = resultSet.getString(6);
               String emailAddress = resultSet.getString(7);
               String phoneNumber = resultSet.getString(8);
               String mobilePhone = resultSet.getString(9);
               String activeStr = resultSet.getString(10);

               if (salutation != null) salutation = salutation.trim();
               if (forenames != null) forenames = forenames.trim();
               if (surname != null) surname = surname.trim();
               if (jobTitle != null) jobTitle = jobTitle.trim();
               if (emailAddress != null) emailAddress = emailAddress.trim();
               if (phoneNumber != null) phoneNumber = phoneNumber.trim();
               if (mobilePhone != null) mobilePhone = mobilePhone.trim();

               String contactName = Params.formatName(salutation, forenames, surname);
               String contactDets = "";

               if (emailAddress != null && ! emailAddress.equals(""))
               {
                  if (! contactDets.equals("")) contactDets = contactDets + "\n";
                  contactDets = contactDets + "Email:   " + emailAddress;
               }

               if (phoneNumber != null && ! phoneNumber.equals(""))
               {
                  if (! contactDets.equals("")) contactDets = contactDets + "\n";
                  contactDets = contactDets + "Phone: " + phoneNumber;
               }

               if (mobilePhone != null && ! mobilePhone.equals(""))
               {
                  if (! contactDets.equals("")) contactDets = contactDets + "\n";
                  contactDets = contactDets + "Mobile: " + mobilePhone;
               }

               boolean active = false;
               // Only the exact string "T" counts as active; null, "F" or any other value gives
               // false.
               if (activeStr != null && activeStr.equals("T")) active = true;

               Vector<Object> newRow = new Vector<Object>();

               newRow.addElement(contactName);
               newRow.addElement(jobTitle);
               newRow.addElement(contactDets);
               newRow.addElement(new Boolean(active));

               rows.addElement(newRow);

               Vector<Object> newKey = new Vector<Object>();

               newKey.addElement(new Long(ID));
               newKey.addElement(new Byte(contactType));

               keys.addElement(newKey);
            }

            resultSet.close();

            try
            {
               // A null event makes JTable rebuild its columns and drop its selection, which is
               // why the panel reapplies its column settings after each load.
               fireTableChanged(null);
            }
            catch (Exception tce) {}
         }
         catch (SQLException ex)
         {
            // SQL errors are rethrown as plain exceptions whose message joins the driver text, the
            // SQL state and the vendor error code.
            throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
      }

      /**
       * Empties all three vectors and notifies the table with a null event.
       */
      public void clear()
      {
         rows = new Vector<Vector<Object>>();
         keys = new Vector<Vector<Object>>();
         modifiedRows = new Vector<Integer>();

         try
         {
            fireTableChanged(null);
         }
         catch (Exception tce) {}
      }

      /**
       * Inserts a blank row at rowId with Active true and null keys, and lists it as changed.
       * Changed indices at or after rowId first move up one so they keep naming the same rows.
       * Example: changed {1, 3} with an insert at 2 becomes {1, 4}, then 2 is added.
       */
      public void addRow(int rowId)
      {
         for (int i=0; i<modifiedRows.size(); i++)
         {
            int row = modifiedRows.elementAt(i).intValue();
            if (row >= rowId) modifiedRows.setElementAt(new Integer(row+1), i);
         }

         Vector<Object> newRow = new Vector<Object>();

         newRow.addElement(null);
         newRow.addElement(null);
         newRow.addElement(null);
         newRow.addElement(new Boolean(true));

         rows.insertElementAt(newRow, rowId);

         Vector<Object> newKey = new Vector<Object>();

         newKey.addElement(null);
         newKey.addElement(null);

         keys.insertElementAt(newKey, rowId);

         if (modifiedRows.indexOf(new Integer(rowId)) < 0)
            modifiedRows.addElement(new Integer(rowId));

         try
         {
            fireTableChanged(null);
         }
         catch (Exception tce) {}
      }

      /**
       * Removes the row at rowId; if checkDBRow finds its link record for this venue, the database
       * side goes first. A contact that any event references through VenueContactID is refused
       * with an exception, and nothing is removed.
       */
      public void deleteRow(int rowId) throws Exception
      {
         try
         {
            if (checkDBRow(rowId))
            {
               long contactID = (Long)getKeyValueAt(rowId, 0);
               byte contactType = (Byte)getKeyValueAt(rowId, 1);

               String contactName = (String)getValueAt(rowId, 0);

               // Check the contact is not assigned to an event
               boolean assigned = false;

               query = " select 0 from   tblEvent where  VenueContactID = " + contactID;

               ResultSet resultSet = Params.db_statement.executeQuery(query);

               if (resultSet.next()) assigned = true;

               resultSet.close();

               // Throwing here leaves the table row, its keys and the changed list untouched.
               if (assigned) throw new Exception("Contact '" + contactName + "' has been assigned to one or more event");

               // Delete the contact record
               Contact.deleteContact(contactID);
               // Runs after Contact.deleteContact has removed the contact record; both deletes
               // reach the database at once rather than waiting for save.
               String delete = " delete from tblVenueContact"                       +
                               " where  VenueID = " + venueID +
                               " and    ContactID = " + contactID;

               // Execute the statement
               Params.db_statement.executeUpdate(delete);
            }
         }
         catch (SQLException ex)
         {
            throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
         catch (Exception e)
         {
            throw e;
         }

         // Changed indices are renumbered to match the shorter vectors: the deleted index is
         // dropped and higher ones move down one. Example: {1, 3, 5} with row 3 deleted becomes
         // {1, 4}.
         if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
            modifiedRows.remove(new Integer(rowId));

         for (int i=0; i<modifiedRows.size(); i++)
         {
            int row = modifiedRows.elementAt(i).intValue();
            if (row > rowId) modifiedRows.setElementAt(new Integer(row-1), i);
         }

         rows.removeElementAt(rowId);
         keys.removeElementAt(rowId);

         // A row-deleted event, unlike the null events elsewhere, keeps the columns and the
         // remaining selection.
         fireTableRowsDeleted(rowId, rowId);
      }

      /**
       * For each changed row, writes the Active flag as 'T' or 'F': an insert of venue, contact
       * and flag when checkDBRow finds no link record, otherwise an update of that record. The
       * changed list is emptied only after every row is written; after a failure it is kept, so
       * rows already inserted take the update path on the next attempt.
       */
      public void save() throws Exception
      {
         String saveStatement = "";
         int row;

         for (row=0; row<modifiedRows.size(); row++)
         {
            int rowId = modifiedRows.elementAt(row).intValue();

            long contactID = (Long)getKeyValueAt(rowId, 0);
   
            boolean active = (Boolean)getValueAt(rowId, 3);
            String activeStr = "'F'";
            if (active) activeStr = "'T'";

            try
            {
               if (!checkDBRow(rowId))
               {
                  saveStatement = " insert into tblVenueContact"      +
                                  "   (VenueID,"                      +
                                  "    ContactID,"                    +
                                  "    Active)"                       +
                                  " values ("                         +
                                     venueID + ","                    +
                                     contactID + ","                  +
                                     activeStr + ")";

                  // Do the insert
                  try
                  {
                     Params.db_statement.executeUpdate(saveStatement);
                  }
                  catch (SQLException ex)
                  {
                     throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                  }
               }
               else
               {
                  saveStatement = " update tblVenueContact set" +
                                  "\t Active = " + activeStr +
                                  " where" +
                                  "\t VenueID = " + venueID +
                                  " and" +
                                  "\t ContactID = " + contactID;

                  // Do the update
                  try
                  {
                     Params.db_statement.executeUpdate(saveStatement);
                  }
                  catch (SQLException ex)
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

         modifiedRows = new Vector<Integer>();
      }

      /**
       * True when the row has a contact ID and a tblVenueContact record exists for it and the
       * current venueID; a null ID returns false without querying.
       */
      private boolean checkDBRow(int rowId) throws Exception
      {
         boolean DBrecord = false;

         if (getKeyValueAt(rowId, 0) != null)
         {
            long contactID = (Long)getKeyValueAt(rowId, 0);

            try
            {
               String query = " select 0 from   tblVenueContact"   +
                              " where  VenueID = " + venueID +
                              " and    ContactID = " + contactID;

               resultSet = Params.db_statement.executeQuery(query);

               if (resultSet.next()) DBrecord = true;

               resultSet.close();
            }
            catch (SQLException ex)
            {
               throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
         }

         return DBrecord;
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
         // A null entry in columnNames yields an empty header.
         if (columnNames[column] != null)
         {
            return columnNames[column];
         }
         else return "";
      }

      /**
       * Reporting Boolean for column 3 makes JTable use its check box editor there; the other
       * shown columns report String.
       */
      public Class getColumnClass(int column)
      {
         if (column == 0) return String.class;
         if (column == 1) return String.class;
         if (column == 2) return String.class;
         if (column == 3) return Boolean.class;

         return Object.class;
      }

      /**
       * Only the Active column is edited in place; names and details change through contactAdded
       * and contactSaved.
       */
      public boolean isCellEditable(int row, int column)
      {
         if (column == 3) return true;
            else return false;
      }

       public Object getValueAt(int aRow, int aColumn)
      {
         Vector<Object> row = rows.elementAt(aRow);
         return row.elementAt(aColumn);
      }

      public Object getKeyValueAt(int aRow, int aColumn)
      {
         Vector<Object> key = keys.elementAt(aRow);
         return key.elementAt(aColumn);
      }

      /**
       * Any write lists the row as changed once, whatever the column, and fires a single-cell
       * update, which keeps the table's columns and selection.
       */
      public void setValueAt(Object value, int row, int column)
      {
         if (modifiedRows.indexOf(new Integer(row)) < 0)
            modifiedRows.addElement(new Integer(row));

         Vector<Object> dataRow = rows.elementAt(row);
         dataRow.setElementAt(value,column);

         fireTableCellUpdated(row, column);
      }

      /**
       * Key writes neither list the row as changed nor notify the table, since keys are not
       * displayed.
       */
      public void setKeyValueAt(Object value, int row, int column)
      {
         Vector<Object> keyRow = keys.elementAt(row);
         keyRow.setElementAt(value, column);
      }

      public boolean modified()
      {
         if (modifiedRows.isEmpty() && ! deletedRows) return false;
         else return true;
      }
   }
}
