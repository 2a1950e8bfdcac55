/*
 * Shows the standard letters as a one-column table, fifty at a time, read from tblStandardLetter,
 * filtered by a name fragment and sorted by name. showRecordSet drives the inner model's query and
 * then sets the back and forward buttons and the "Records x to y" label from the model's counters.
 * The model keeps two parallel vectors, rows and keys, where index i of each belongs to the same
 * letter. A double click or Enter opens StandardLetterDetails for the selected row, which reports
 * back through standardLetterSaved or standardLetterAdded so the model can be updated without a
 * new query.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.TextField;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * The "Standard Letters" screen: the list of standard letters, which are added and edited
 * through StandardLetterDetails
 */
class StandardLetter extends JPanel
{
    private TextField standardLetterName = new TextField(25);
    private StandardLetterModel standardLetterModel = new StandardLetterModel();
    private JTable standardLetterTable = new JTable(standardLetterModel);
    private JScrollPane standardLetterTableScrollPane = new JScrollPane(standardLetterTable);
    private JButton navigateBack, navigateForward;
    private JLabel navigateLabel = new JLabel();
    /**
     * Either "asc" or "desc", appended as-is to the ORDER BY of the select.
     */
    private String sortDirection = "asc";

    StandardLetter()
    {
	super();
	resultsTable();
	JPanel filterPanel = new JPanel();
	filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	filterPanel.add(new JLabel("Name: "));
	filterPanel.add(standardLetterName);
	Box workBox = Box.createVerticalBox();
	Box filterBox = Box.createHorizontalBox();
	Box detailBox = Box.createHorizontalBox();
	Box navigationBox = Box.createHorizontalBox();
	filterBox.add(filterPanel);
	detailBox.add(standardLetterTableScrollPane);
	navigationBox.add(setupNavigationPanel());
	workBox.add(Box.createVerticalStrut(30));
	workBox.add(filterBox);
	workBox.add(Box.createVerticalStrut(10));
	workBox.add(detailBox);
	workBox.add(Box.createVerticalStrut(5));
	workBox.add(navigationBox);
	add(workBox);
    }

    private void resultsTable()
    {
	standardLetterTable.setPreferredScrollableViewportSize(new Dimension(400, 370));
	standardLetterTable.setShowHorizontalLines(false);
	TableCellRenderer headerRenderer = standardLetterTable.getTableHeader().getDefaultRenderer();
	if (headerRenderer instanceof DefaultTableCellRenderer)
	{
	    ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Standard Letters");
	    ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
	}
	MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
	renderer.setToolTipText("Double click to view the standard letter");
	renderer.setHorizontalAlignment(SwingConstants.LEFT);
	standardLetterTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

	JTableHeader tableHeader = standardLetterTable.getTableHeader();
	tableHeader.addMouseListener(new MouseAdapter()
	{
	    public void mouseClicked(MouseEvent e)
	    {
		// A click anywhere on the header flips the direction and reloads from the first group.
		sortDirection = sortDirection.equals("asc") ? "desc" : "asc";
		find();
	    }
	});
	standardLetterTable.addMouseListener(new MouseAdapter()
	{
	    public void mouseClicked(MouseEvent e)
	    {
		if (e.getClickCount() == 2)
		    standardLetterDetails();
	    }
	});
	standardLetterTable.addKeyListener(new KeyAdapter()
	{
	    public void keyPressed(KeyEvent ke)
	    {
		if (ke.getKeyCode() == KeyEvent.VK_ENTER)
		{
		    ke.consume();
		    standardLetterDetails();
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
	navigateLabel.setFont(navigateLabel.getFont().deriveFont(java.awt.Font.PLAIN));
	navigateLabel.setForeground(Color.black);

	navigateBack.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent ae)
	    {
		// Moves back one group of 50, e.g. from row 51 to row 1; executeQuery clamps a result
		// below 1 to 1.
		showRecordSet(standardLetterModel.firstRecordSetRow - StandardLetterModel.numRecordSetRows);
	    }
	});
	navigateForward.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent ae)
	    {
		// The next group starts just after the last row shown, e.g. first row 1 with 50 rows shown
		// gives 51.
		showRecordSet(standardLetterModel.firstRecordSetRow + standardLetterModel.getRowCount());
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
	navPanel.setLayout(new GridLayout(0, 2, 0, 0));
	navPanel.add(navLabelPanel);
	navPanel.add(navButtonPanel);
	return navPanel;
    }

    // Show the group of records starting at the given row
    private void showRecordSet(int firstRow)
    {
	Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	try
	{
	    // On failure the message is shown and the controls below are still set, from whatever rows
	    // the model holds after its early clear.
	    standardLetterModel.executeQuery(firstRow);
	} catch (Exception e)
	{
	    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}
	boolean found = standardLetterModel.getRowCount() > 0;
	navigateBack.setVisible(found);
	navigateForward.setVisible(found);
	navigateLabel.setVisible(found);
	if (found)
	{
	    standardLetterTable.addRowSelectionInterval(0, 0);
	    standardLetterTable.requestFocus();
	    // Example: 120 matches with first row 101 and 20 rows shown gives last row 120, which is
	    // not below 120, so forward is disabled and the label reads "Records 101 to 120 [of 120]".
	    navigateBack.setEnabled(standardLetterModel.firstRecordSetRow > 1);
	    navigateForward.setEnabled(standardLetterModel.firstRecordSetRow + standardLetterModel.getRowCount() - 1
		< standardLetterModel.numRecords);
	    navigateLabel.setText("Records " + standardLetterModel.firstRecordSetRow + " to "
		+ (standardLetterModel.firstRecordSetRow + standardLetterModel.getRowCount() - 1) + " [of "
		+ standardLetterModel.numRecords + "]");
	} else
	{
	    Params.navigation.setStatus("No matching entries found");
	}
	Params.frame.setCursor(Cursor.getDefaultCursor());
    }

    private void standardLetterDetails()
    {
	// The view row is used directly as an index into keys; this holds because ordering is done in
	// SQL and no row sorter is set on this table.
	int rowId = standardLetterTable.getSelectedRow();
	if (rowId < 0)
	    return;
	try
	{
	    // The row index is passed on so that StandardLetterDetails can hand it back to
	    // standardLetterSaved.
	    new StandardLetterDetails(this).find(rowId, standardLetterModel.keys.elementAt(rowId).longValue());
	} catch (Exception e)
	{
	    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}
    }

    public void init()
    {
	find();
    }

    public void clear()
    {
	standardLetterName.setText("");
	standardLetterModel.clear();
	navigateBack.setVisible(false);
	navigateForward.setVisible(false);
	navigateLabel.setVisible(false);
    }

    public void find()
    {
	showRecordSet(1);
    }

    public void add()
    {
	new StandardLetterDetails(this).add();
    }

    public void delete() throws Exception
    {
	int[] selectRows = standardLetterTable.getSelectedRows();
	if (selectRows.length == 0)
	    throw new Exception("No Row Selected");
	// Deletes from the highest selected index down, so that removing a row does not shift the rows
	// still to be deleted; with rows 2 and 5, deleting 2 first would move 5 to 4. If a delete
	// fails, the exception propagates and the rows already deleted stay deleted.
	for (int i = selectRows.length - 1; i >= 0; i--)
	    standardLetterModel.deleteRow(selectRows[i]);
	if (standardLetterModel.getRowCount() > 0)
	    standardLetterTable.addRowSelectionInterval(0, 0);
    }

    public boolean modified()
    {
	return false;
    }

    // Called by StandardLetterDetails when a letter has been saved
    public void standardLetterSaved(Integer rowId, Long standardLetterID, String name)
    {
	// Only the name cell changes, so the row keeps its place even if the new name would sort
	// elsewhere.
	standardLetterModel.setValueAt(name, rowId.intValue(), 0);
    }

    // Called by StandardLetterDetails with the {ID, name} of each letter added
    public void standardLetterAdded(Vector standardLetters)
    {
	for (int i = 0; i < standardLetters.size(); i++)
	{
	    Vector standardLetter = (Vector) standardLetters.elementAt(i);
	    // Skips any letter whose ID is already listed; Vector.contains compares with equals, so an
	    // equal Long matches.
	    if (standardLetterModel.keys.contains(standardLetter.elementAt(0)))
		continue;
	    // Each new letter goes to the top, so the batch appears in reverse order. rows and keys
	    // are inserted together to stay parallel. numRecords and the label are not updated here.
	    standardLetterModel.rows.insertElementAt((String) standardLetter.elementAt(1), 0);
	    standardLetterModel.keys.insertElementAt((Long) standardLetter.elementAt(0), 0);
	}
	standardLetterModel.fireTableDataChanged();
	standardLetterTable.clearSelection();
	standardLetterTable.addRowSelectionInterval(0, 0);
	navigateBack.setVisible(true);
	navigateForward.setVisible(true);
	navigateLabel.setVisible(true);
    }

    class StandardLetterModel extends AbstractTableModel
    {
	/**
	 * Size of each group of records read and shown.
	 */
	static final int numRecordSetRows = 50;
	Vector<String> rows = new Vector<String>();
	Vector<Long> keys = new Vector<Long>();
	/**
	 * Position of the first shown row in the full result, counting from 1.
	 */
	int firstRecordSetRow = 1;
	int numRecords = 0;

	// Read the group of records starting at the given row
	public void executeQuery(int firstRow) throws Exception
	{
	    String whereClause = "";
	    // The filter is a case-insensitive substring match on Name, with the text passed through
	    // StringManager.SQLStringFormat before it is placed in the quoted literal.
	    if (!standardLetterName.getText().trim().equals(""))
		whereClause = " where  upper(Name) like '%"
		    + StringManager.SQLStringFormat(standardLetterName.getText().trim().toUpperCase()) + "%'";
	    clear();
	    firstRecordSetRow = Math.max(1, firstRow);
	    try
	    {
		// The count uses the same where clause, so numRecords is the total of all matches, not of
		// the group.
		ResultSet resultSet = Params.db_statement.executeQuery(" select count(*) from   tblStandardLetter" + whereClause);
		if (resultSet.next())
		    numRecords = resultSet.getInt(1);
		resultSet.close();

		resultSet = Params.db_statement.executeQuery(" select ID,        Name from   tblStandardLetter"
		    + whereClause + " order by Name " + sortDirection);
		int row = 0;
		// Reads the result from its start, skips rows before firstRecordSetRow and stops once 50
		// are kept; for firstRow 51, rows 1 to 50 are skipped and rows 51 to 100 are kept.
		while (resultSet.next() && rows.size() < numRecordSetRows)
		{
		    if (++row < firstRecordSetRow)
			continue;
		    String name = resultSet.getString(2);
		    // A null name is shown as an empty string; keys still gets the row's ID, so the
		    // vectors stay parallel.
		    rows.addElement(name == null ? "" : name.trim());
		    keys.addElement(new Long(resultSet.getLong(1)));
		}
		resultSet.close();
	    } catch (SQLException ex)
	    {
		// The SQLException is rethrown as a plain Exception whose message carries the SQL state
		// and the vendor error code.
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
		    + ex.getErrorCode());
	    }
	    fireTableDataChanged();
	}

	public void clear()
	{
	    rows = new Vector<String>();
	    keys = new Vector<Long>();
	    fireTableDataChanged();
	}

	public void deleteRow(int rowId) throws Exception
	{
	    // The row is identified by its ID key, not by its name.
	    String delete = " delete from tblStandardLetter where  ID = " + keys.elementAt(rowId);
	    try
	    {
		Params.db_statement.executeUpdate(delete);
	    } catch (SQLException ex)
	    {
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
		    + ex.getErrorCode());
	    }
	    // The row leaves the model only after the database delete has succeeded, so a failure
	    // leaves the table unchanged.
	    rows.removeElementAt(rowId);
	    keys.removeElementAt(rowId);
	    fireTableRowsDeleted(rowId, rowId);
	}

	public int getColumnCount()
	{
	    return 1;
	}

	public int getRowCount()
	{
	    return rows.size();
	}

	public String getColumnName(int column)
	{
	    return "Standard Letter";
	}

	public Object getValueAt(int aRow, int aColumn)
	{
	    // There is only one column, so the column index is ignored.
	    return rows.elementAt(aRow);
	}

	public void setValueAt(Object value, int row, int column)
	{
	    // Changes only the displayed name; nothing is written to the database.
	    rows.setElementAt((String) value, row);
	    fireTableCellUpdated(row, column);
	}
    }
}
