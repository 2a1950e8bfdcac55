package com.welrira.orchestrate;

import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.ImageTableHeaderRenderer;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class MailshotContacts extends JPanel
{
  private byte mode;
  private byte type;

  private MailshotContactsModel mailshotContactsModel;
  private JTable mailshotContactsTable;
  private JScrollPane mailshotContactsTablePane;

  private boolean constructed = false;

  private Font labelFont = new Font(Params.defaultFontFace, Font.PLAIN, Params.defaultLabelDetailFontSize);	// default point size

  private boolean selectAll = true;					// Select all checkbox selection

  /**
   * Constructor for the class.
   */
  MailshotContacts(byte mode, byte type)
  {
    // mode 0 lists email addresses, mode 1 lists postal addresses

    this.mode = mode;
    this.type = type;

    // build model

    mailshotContactsModel = new MailshotContactsModel();

    // build table

    mailshotContactsTable = new JTable(mailshotContactsModel);
    mailshotContactsTablePane = new JScrollPane(mailshotContactsTable);

    resultsTable();

    // create panel

    setLayout(new BorderLayout(0, 0));
    add(mailshotContactsTablePane, BorderLayout.CENTER);

    constructed = true;
  }

  /**
   *  Setup the table of mailshot contacts details.
   */
  private void resultsTable()
  {
    // set table font

    mailshotContactsTable.setFont(labelFont);

    // set size of viewport

    Dimension viewport = new Dimension(250, 400);

    mailshotContactsTable.setPreferredScrollableViewportSize(viewport);

    // define column sizes

    setColumnSizes();

    // define column cell renderers

    setColumnCells();

    // set height of rows if the table has multiline cells

    if (mode == 1) mailshotContactsTable.setRowHeight(mailshotContactsTable.getRowHeight() * 4);
    if (mode == 0) mailshotContactsTable.setRowHeight(mailshotContactsTable.getRowHeight() * 3);

    // define column header menu

    JTableHeader th = mailshotContactsTable.getTableHeader();

    th.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent e)
         {
           TableColumnModel columnModel = mailshotContactsTable.getColumnModel();

           int viewColumn = columnModel.getColumnIndexAtX(e.getX());
           int column     = mailshotContactsTable.convertColumnIndexToModel(viewColumn);

           if (e.getClickCount() == 1 && column == 0)
           {
             selectAll = !selectAll;   // toggle current state

             // set all contact selection checkboxes to the new state

             for (int row = 0; row < mailshotContactsModel.getRowCount(); row ++)
             {
               mailshotContactsModel.setValueAt(new Boolean(selectAll), row, 0);
             }

             // set header column appearance

             if (selectAll)
             {
               ImageTableHeaderRenderer col0Renderer = (ImageTableHeaderRenderer)mailshotContactsTable.getColumnModel().getColumn(0).getHeaderRenderer();
               col0Renderer.setImage(Images.uncheckedIcon);
               col0Renderer.setToolTipText("De-select all");
             }
             else
             {
               ImageTableHeaderRenderer col0Renderer = (ImageTableHeaderRenderer)mailshotContactsTable.getColumnModel().getColumn(0).getHeaderRenderer();
               col0Renderer.setImage(Images.checkedIcon);
               col0Renderer.setToolTipText("Select all");
             }
           }
         }
      }
    );
  }

  /**
   *  Set the sizes of the mailshot contacts columns
   */
  private void setColumnSizes()
  {
    TableColumn column = null;

    // selection checkboxes
    column = mailshotContactsTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(30);

    // contact details
    column = mailshotContactsTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(220);

    // header size
    JTableHeader header = mailshotContactsTable.getTableHeader();
    header.setPreferredSize(new Dimension(header.getWidth(), 20));
  }

  /**
   *  Define renderers for the mailshot contacts table cells
   */
  private void setColumnCells()
  {
    if (selectAll)
    {
      ImageTableHeaderRenderer col0Renderer = new ImageTableHeaderRenderer(Images.uncheckedIcon);
      col0Renderer.setToolTipText("De-select all");
      mailshotContactsTable.getColumnModel().getColumn(0).setHeaderRenderer(col0Renderer);
    }
    else
    {
      ImageTableHeaderRenderer col0Renderer = new ImageTableHeaderRenderer(Images.checkedIcon);
      col0Renderer.setToolTipText("Select all");
      mailshotContactsTable.getColumnModel().getColumn(0).setHeaderRenderer(col0Renderer);
    }

    // set header tooltip text

    TableCellRenderer headerRenderer = mailshotContactsTable.getTableHeader().getDefaultRenderer();
    if (headerRenderer instanceof DefaultTableCellRenderer)
    {
      if (type == 0) ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Clients");
      if (type == 2) ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Suppliers");
      if (type == 1) ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Venues");

      ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
    }

    // selection checkboxes

    CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
    if (type == 0) checkBoxRenderer.setToolTipText("Include client");
    if (type == 2) checkBoxRenderer.setToolTipText("Include supplier");
    if (type == 1) checkBoxRenderer.setToolTipText("Include venue");

    mailshotContactsTable.getColumnModel().getColumn(0).setCellRenderer(checkBoxRenderer);

    // default renderer for Strings

    MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false);

    if (mode == 1)
    {
      if (type == 0) multiLineRenderer.setToolTipText("Client address");
      if (type == 2) multiLineRenderer.setToolTipText("Supplier address");
      if (type == 1) multiLineRenderer.setToolTipText("Venue address");
    }

    if (mode == 0)
    {
      if (type == 0) multiLineRenderer.setToolTipText("Client email address");
      if (type == 2) multiLineRenderer.setToolTipText("Supplier email address");
      if (type == 1) multiLineRenderer.setToolTipText("Venue email address");
    }

    mailshotContactsTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);

    MultiLineCellEditor editor = new MultiLineCellEditor(Params.frame, "Address Details", false, false);
    editor.setFont(labelFont);

    mailshotContactsTable.getColumnModel().getColumn(1).setCellEditor(editor);
  }

  /**
   * Method to set the contact details into the mailshot contact table.
   */
  public void find(Vector<Vector<Object>> contactDetails)
  {
    // sets contact details into the model for table display

    mailshotContactsModel.find(contactDetails);

    // define column cell renderers

    setColumnSizes();
    setColumnCells();
  }

  /**
   * Method to return the list of selected contacts. Each contact holds the business keys
   * followed by the address.
   */
  public Vector<Vector<Object>> getContacts()
  {
    Vector<Vector<Object>> contacts = new Vector<Vector<Object>>();

    for (int row = 0; row < mailshotContactsModel.getRowCount(); row ++)
    {
      boolean selected = ((Boolean)mailshotContactsModel.getValueAt(row, 0)).booleanValue();
      Long eventID = (Long)mailshotContactsModel.getKeyValueAt(row, 0);
      Long clientID = (Long)mailshotContactsModel.getKeyValueAt(row, 1);
      Long supplierID = (Long)mailshotContactsModel.getKeyValueAt(row, 2);
      Long venueContactID = (Long)mailshotContactsModel.getKeyValueAt(row, 3);
      Long venueID = (Long)mailshotContactsModel.getKeyValueAt(row, 4);
      String address = (String)mailshotContactsModel.getValueAt(row, 1);

      if (selected)
      {
        Vector<Object> contact = new Vector<Object>();

        contact.add(eventID);
        contact.add(clientID);
        contact.add(supplierID);
        contact.add(venueContactID);
        contact.add(venueID);

        contact.add(address);

        contacts.addElement(contact);
      }
    }

    return contacts;
  }

  /**
   * Class definition for the model for a table of mailshot contacts.
   */
  class MailshotContactsModel extends AbstractTableModel
  {
    public String[] columnNames = {" ", "Address"};	// column headers

    private Vector<Vector<Object>> rows = new Vector<Vector<Object>>();			// contact details
    private Vector<Vector<Object>> keys = new Vector<Vector<Object>>();			// business keys (eventID, clientID, supplierID, venueContactID, venueID) for each contact

    /**
     * Constructs the data model and sets the address column header for the mode.
     */
    public MailshotContactsModel()
    {
      if (mode == 1) columnNames[1] = "Address";
      if (mode == 0) columnNames[1] = "Email Address";
    }

    /**
     * Method to set the contact details for a table model.
     * @param contactDetails	- the find details
     */
    public void find(Vector<Vector<Object>> contactDetails)
    {
      for (int i = 0; i < contactDetails.size(); i ++)
      {
        Vector<Object> contactDetail = (Vector<Object>)contactDetails.elementAt(i);

        Long eventID = (Long)contactDetail.elementAt(0);
        Long clientID = (Long)contactDetail.elementAt(1);
        Long supplierID = (Long)contactDetail.elementAt(2);
        Long venueContactID = (Long)contactDetail.elementAt(3);
        Long venueID = (Long)contactDetail.elementAt(4);
        String address = (String)contactDetail.elementAt(5);

        // build the new row

        Vector<Object> newRow = new Vector<Object>();

        newRow.addElement(new Boolean(true));                    // select
        newRow.addElement(address);              			     // address

        rows.addElement(newRow);

        // build the new key
  
        Vector<Object> newKey = new Vector<Object>();

        newKey.addElement(eventID);
        newKey.addElement(clientID);
        newKey.addElement(supplierID);
        newKey.addElement(venueContactID);
        newKey.addElement(venueID);

        keys.addElement(newKey);
      }

      try
      {
        fireTableChanged(null);
      }

      catch (Exception tce) {}
    }

    /**
     * method to reset the table model.
     */
    public void clear()
    {
      // clear the vectors

      rows = new Vector<Vector<Object>>();
      keys = new Vector<Vector<Object>>();

      try
      {
        fireTableChanged(null);
      }
      catch (Exception tce) {}
    }

    /**
     * method to delete a row from the table model.
     *
     * @param rowId id of row to delete
     */
    public void deleteRow(int rowId) throws Exception
    {
      // delete the row

      rows.removeElementAt(rowId);
      keys.removeElementAt(rowId);

      // signal to the model that the row has been deleted

      fireTableRowsDeleted(rowId, rowId);
    }

    /**
     * Returns the number of columns in the model. A JTable uses this method
     * to determine how many columns it should create and display by default.
     */
    public int getColumnCount()
    {
      return(columnNames.length);
    }

    /**
     * Returns the number of rows in the model. A JTable uses this method
     * to determine how many rows it should display.  This method should be
     * quick, as it is called frequently during rendering.
     */
    public int getRowCount()
    {
      return(rows.size());
    }

    /**
     * Returns the column name.
     * @return name of each column, or an empty String for columns without
     * a declared column name.
     */
    public String getColumnName(int column)
    {
      if (columnNames[column] != null)
      {
        return(columnNames[column]);
      }
      else
      {
        return("");
      }
    }

    /**
     * Returns the most specific superclass for all the cell values in the column.
     *
     * @param column  column index. The first column is 0.
     * @return        Most specific class for this column. Returns the
     *                common ancestor class for any other column.
     */
    public Class getColumnClass(int column)
    {
      if (column == 0)
      {
        return Boolean.class;
      }

      if (column == 1)
      {
        return String.class;
      }

      return Object.class;
    }

    /**
     * Returns true if the specified cell is editable. All cells are editable.
     */
    public boolean isCellEditable(int row, int column)
    {
      return(true);
    }

    /**
     * Returns the business key value in the specified cell.
     *
     * @param aRow    Row index. The first row is 0.
     * @param aColumn Column index. The first column is 0.
     * @return        An object giving the key value in the specified cell.
     */
    public Object getKeyValueAt(int aRow, int aColumn)
    {
      Vector<Object> key = (Vector<Object>)keys.elementAt(aRow);

      return key.elementAt(aColumn);
    }

    /**
     * Returns the value in the specified cell.
     *
     * @param aRow    Row index. The first row is 0.
     * @param aColumn Column index. The first column is 0.
     * @return        An object giving the value in the specified cell.
     */
    public Object getValueAt(int aRow, int aColumn)
    {
      Vector<Object> row = (Vector<Object>)rows.elementAt(aRow);

      return row.elementAt(aColumn);
    }

    /**
     * Sets the value in the specified cell.
     *
     * @param value   The object to be placed in the specified cell.
     * @param row     Row index. The first row is 0.
     * @param column  Column index. The first column is 0.
     */
    public void setValueAt(Object value, int row, int column)
    {
      Vector<Object> dataRow = (Vector<Object>)rows.elementAt(row);
      dataRow.setElementAt(value, column);
      fireTableCellUpdated(row, column);
    }
  }
}
