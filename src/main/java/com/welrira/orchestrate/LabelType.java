/*
 * Edits the address label sheet types held in tblAddressLabel through a grid whose inner model
 * keeps each row as strings, parallel to its database ID. init loads the rows through
 * executeQuery, and add inserts a blank row and starts editing its name. delete removes saved rows
 * from the database at once, while save validates each changed row and writes it as an insert or
 * an update. Every public action first calls stopEditing, so a cell still being edited reaches the
 * model before it is read.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

/**
 * The address label sheet types (tblAddressLabel): a grid of their names, numbers of rows
 * and columns and measurements in centimetres.
 */
class LabelType extends JPanel
{
    /**
     * columnNames and columnFields are parallel: index cc gives a column's heading and its
     * database field. The model, the checks in save and the SQL all depend on that order, with
     * index 0 the name, 1 and 2 whole counts, and 3 onwards measurements.
     */
    private static final String[] columnNames =
	{ "Name", "Rows", "Columns", "Top margin", "Bottom margin", "Left margin", "Right margin",
	  "Label height", "Label width", "Horizontal pitch", "Vertical pitch" };
    private static final String[] columnFields =
	{ "Name", "NumberOfRows", "NumberOfColumns", "TopMargin", "BottomMargin", "LeftMargin", "RightMargin",
	  "LabelHeight", "LabelWidth", "LabelHorizontalSpacing", "LabelVerticalSpacing" };

    private LabelTypeModel labelTypeModel = new LabelTypeModel();
    private JTable labelTypeTable = new JTable(labelTypeModel);

    LabelType()
    {
	super();
	labelTypeTable.setPreferredScrollableViewportSize(new Dimension(800, 200));
	labelTypeTable.setShowHorizontalLines(false);
	for (int cc = 0; cc < columnNames.length; cc++)
	{
	    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
	    // Only columns from index 3 on are measurements, so their tooltips get the centimetre
	    // unit, such as "Top margin (cm)", while Name, Rows and Columns do not.
	    renderer.setToolTipText(cc < 3 ? columnNames[cc] : columnNames[cc] + " (cm)");
	    renderer.setHorizontalAlignment(cc == 0 ? SwingConstants.LEFT : SwingConstants.RIGHT);
	    labelTypeTable.getColumnModel().getColumn(cc).setCellRenderer(renderer);
	    labelTypeTable.getColumnModel().getColumn(cc).setPreferredWidth(cc == 0 ? 160 : 64);
	    TextField field = new TextField();
	    field.setFont(field.getFont().deriveFont(11.0F));
	    CellEditor editor = new CellEditor(field);
	    // A single click starts editing any cell, since every column of the model is editable.
	    editor.setClickCountToStart(1);
	    labelTypeTable.getColumnModel().getColumn(cc).setCellEditor(editor);
	}
	setLayout(new BorderLayout());
	add(new JScrollPane(labelTypeTable), BorderLayout.CENTER);
	setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    private void stopEditing()
    {
	// Commits a value still in the editor into the model; without this, a save or modified check
	// would miss the cell being typed in.
	if (labelTypeTable.isEditing())
	    ((DefaultCellEditor) labelTypeTable.getCellEditor()).stopCellEditing();
    }

    public void init()
    {
	try
	{
	    labelTypeModel.executeQuery();
	} catch (Exception e)
	{
	    javax.swing.JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
	}
	// Selecting the first row gives add a row to insert below; with no rows, add inserts at the
	// top.
	if (labelTypeModel.getRowCount() > 0)
	    labelTypeTable.addRowSelectionInterval(0, 0);
    }

    public void add()
    {
	stopEditing();
	int rowId = 0;
	// getSelectedRow is the lowest selected index, so the new row goes just below it: with row 2
	// selected it is inserted at 3, and with nothing selected at 0.
	if (labelTypeTable.getSelectedRowCount() > 0)
	    rowId = labelTypeTable.getSelectedRow() + 1;
	labelTypeModel.addRow(rowId);
	labelTypeTable.clearSelection();
	labelTypeTable.addRowSelectionInterval(rowId, rowId);
	final int row = rowId;
	// Editing is started later on the event queue, after the table has handled the inserted row
	// and the new selection, and focus then moves into the name editor so typing goes straight in.
	EventQueue.invokeLater(new Runnable()
	{
	    public void run()
	    {
		labelTypeTable.editCellAt(row, 0);
		Component editor = ((DefaultCellEditor) labelTypeTable.getCellEditor(row, 0)).getComponent();
		editor.requestFocus();
	    }
	});
    }

    public void save() throws Exception
    {
	stopEditing();
	labelTypeModel.save();
    }

    public void delete() throws Exception
    {
	stopEditing();
	int[] selectRows = labelTypeTable.getSelectedRows();
	if (selectRows.length == 0)
	    throw new Exception("No Row Selected");
	// Rows are removed from the highest index down so that each removal leaves the indices still
	// to be deleted unchanged; a selection of [1, 3] deletes 3 and then 1.
	for (int i = selectRows.length - 1; i >= 0; i--)
	    labelTypeModel.deleteRow(selectRows[i]);
	if (labelTypeModel.getRowCount() > 0)
	    labelTypeTable.addRowSelectionInterval(0, 0);
    }

    public boolean modified()
    {
	stopEditing();
	return labelTypeModel.modified();
    }

    class LabelTypeModel extends AbstractTableModel
    {
	/**
	 * rows and keys are parallel, and keys holds each row's tblAddressLabel ID, or null for a row
	 * added but not yet saved. modifiedRows refers to the same row vectors as rows, not copies.
	 * rowsDeleted records that a saved row was deleted since the last load or save.
	 */
	Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
	Vector<Long> keys = new Vector<Long>();
	Vector<Vector<Object>> modifiedRows = new Vector<Vector<Object>>();
	boolean rowsDeleted = false;

	// Read the label types
	public void executeQuery() throws Exception
	{
	    // ID comes first, so result column cc + 2 holds columnFields[cc]; NumberOfRows, at index
	    // 1, for example, is read from column 3.
	    String query = " select ID, " + String.join(", ", columnFields) + " from   tblAddressLabel order by Name";

	    rows = new Vector<Vector<Object>>();
	    keys = new Vector<Long>();
	    modifiedRows = new Vector<Vector<Object>>();
	    rowsDeleted = false;
	    try
	    {
		ResultSet resultSet = Params.db_statement.executeQuery(query);
		while (resultSet.next())
		{
		    Vector<Object> newRow = new Vector<Object>();
		    String name = resultSet.getString(2);
		    newRow.addElement(name == null ? null : name.trim());
		    newRow.addElement(String.valueOf(resultSet.getInt(3)));
		    newRow.addElement(String.valueOf(resultSet.getInt(4)));
		    // Measurements are read as floats and kept as text, so a stored 1 appears as "1.0",
		    // and a SQL NULL reads as 0.
		    for (int cc = 3; cc < columnFields.length; cc++)
			newRow.addElement(String.valueOf(resultSet.getFloat(cc + 2)));
		    rows.addElement(newRow);
		    keys.addElement(new Long(resultSet.getLong(1)));
		}
		resultSet.close();
	    } catch (SQLException ex)
	    {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
		    + ex.getErrorCode());
	    }
	    fireTableChanged(null);
	}

	public void addRow(int rowId)
	{
	    Vector<Object> newRow = new Vector<Object>();
	    for (int cc = 0; cc < columnNames.length; cc++)
		newRow.addElement(null);
	    rows.insertElementAt(newRow, rowId);
	    keys.insertElementAt(null, rowId);
	    modifiedRows.addElement(newRow);
	    fireTableChanged(null);
	}

	public void deleteRow(int rowId) throws Exception
	{
	    // Only a row with an ID exists in the table, so for such a row the delete statement runs
	    // at once, not at the next save; an unsaved row is only dropped from memory.
	    if (keys.elementAt(rowId) != null)
	    {
		String delete = " delete from tblAddressLabel where  ID = " + keys.elementAt(rowId);
		try
		{
		    Params.db_statement.executeUpdate(delete);
		} catch (SQLException ex)
		{
		    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
			+ ex.getErrorCode());
		}
		rowsDeleted = true;
	    }
	    modifiedRows.remove(rows.elementAt(rowId));
	    rows.removeElementAt(rowId);
	    keys.removeElementAt(rowId);
	    fireTableRowsDeleted(rowId, rowId);
	}

	public void save() throws Exception
	{
	    for (int i = 0; i < modifiedRows.size(); i++)
	    {
		Vector<Object> row = modifiedRows.elementAt(i);
		int rowId = rows.indexOf(row);
		String name = (String) row.elementAt(0);
		if (name == null || name.trim().equals(""))
		    throw new Exception("Enter a label type name");

		String[] values = new String[columnFields.length];
		values[0] = "'" + StringManager.SQLStringFormat(name.trim()) + "'";
		for (int cc = 1; cc < columnFields.length; cc++)
		{
		    String value = row.elementAt(cc) == null ? "" : ((String) row.elementAt(cc)).trim();
		    try
		    {
			double number = Double.parseDouble(value);
			// Rows and Columns must be whole numbers of at least 1, and measurements any number
			// not below 0. Rows "2.5" fails the floor test, while "3.0" is written as 3 and a
			// margin "0.5" as 0.5. Blank text fails parseDouble and ends in the same message.
			if (number < 0 || (cc < 3 && (number < 1 || number != Math.floor(number))))
			    throw new NumberFormatException();
			values[cc] = (cc < 3) ? String.valueOf((int) number) : String.valueOf(number);
		    } catch (NumberFormatException ex)
		    {
			throw new Exception("Enter a valid " + columnNames[cc].toLowerCase() + " for label type '"
			    + name.trim() + "'");
		    }
		}

		String saveStatement;
		// A row with no key gets a new ID, which is recorded in keys before the insert runs, so
		// the next save of that row becomes an update.
		if (keys.elementAt(rowId) == null)
		{
		    long id = IDGenerator.getID("tblAddressLabel", "ID");
		    keys.setElementAt(new Long(id), rowId);
		    saveStatement = " insert into tblAddressLabel (ID, " + String.join(", ", columnFields)
			+ ") values (" + id + ", " + String.join(", ", values) + ")";
		} else
		{
		    saveStatement = " update tblAddressLabel set ";
		    for (int cc = 0; cc < columnFields.length; cc++)
			saveStatement += (cc == 0 ? "" : ", ") + columnFields[cc] + " = " + values[cc];
		    saveStatement += " where  ID = " + keys.elementAt(rowId);
		}
		try
		{
		    Params.db_statement.executeUpdate(saveStatement);
		} catch (SQLException ex)
		{
		    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
			+ ex.getErrorCode());
		}
	    }
	    // The change list is cleared only after every row has been written; if one row fails, the
	    // rows written before it stay in modifiedRows and are written again, as updates, on the
	    // next save.
	    modifiedRows = new Vector<Vector<Object>>();
	    rowsDeleted = false;
	}

	public boolean modified()
	{
	    return !modifiedRows.isEmpty() || rowsDeleted;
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
	    return columnNames[column];
	}

	public boolean isCellEditable(int row, int column)
	{
	    return true;
	}

	public Object getValueAt(int aRow, int aColumn)
	{
	    return rows.elementAt(aRow).elementAt(aColumn);
	}

	public void setValueAt(Object value, int row, int column)
	{
	    Vector<Object> dataRow = rows.elementAt(row);
	    // A row is listed once however many of its cells change, and save later finds its current
	    // position with indexOf.
	    if (!modifiedRows.contains(dataRow))
		modifiedRows.addElement(dataRow);
	    dataRow.setElementAt(value, column);
	    fireTableCellUpdated(row, column);
	}
    }
}
