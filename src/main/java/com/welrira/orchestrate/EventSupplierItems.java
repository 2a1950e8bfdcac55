/*
 * Shows, edits and stores the line items of one supplier on one event as a ten-column Swing table,
 * with a strip of read-only totals under it. The panel owns the table, its editors and the totals
 * fields. The inner table model holds three things: the rows as formatted strings, a parallel list
 * of database keys, and the indices of rows changed since the last load or save. It reads and
 * writes tblEventSupplierItem through Params.db_statement, filtered by the event and supplier that
 * find or save set. Editing a numeric cell makes the model recompute that row's derived amounts
 * and then the totals, and any reload through executeQuery replaces every row, unsaved ones
 * included.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.CheckBoxCellEditor;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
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

/**
 * Panel with the item table in the centre and the totals strip below. Its public methods pass
 * loading, adding, saving and deleting on to the inner model, and restore the table's column setup
 * after each full model refresh.
 */
class EventSupplierItems
	extends JPanel
{
	/**
	 * The model, table and scroll pane are chained when the fields are initialised, so the table
	 * already exists when the constructor configures its columns.
	 */
	private EventSupplierItemsModel eventSupplierItemsModel = new EventSupplierItemsModel();
	private JTable             eventSupplierItemsTable = new JTable(eventSupplierItemsModel);
	private JScrollPane        eventSupplierItemsTableScrollPane = new JScrollPane(eventSupplierItemsTable);

	private Object parent;
	/**
	 * Keys of the event and supplier whose items are shown. Every query and update in the model
	 * filters on both, so they must be set through find or save before the model touches the
	 * database.
	 */
	private long   eventID;
	private int    eventSupplierID;

	/**
	 * Model column index, 0 to 9, and direction that executeQuery appends as an ORDER BY clause.
	 * Sorting starts ascending on the Inc column.
	 */
	private int     sortColumn = 0;
	private String  sortDirection = "asc";

	/**
	 * Holds the key event being handled by whichever cell editor's Tab listener is running. It is
	 * set on every key press and cleared after a Tab is handled.
	 */
	private KeyEvent lastKeyEvent;

	// Default commission rate for new rows
	private float   defaultCommissionRate = (float)0.0;

	/**
	 * Read-only totals shown under the table, rewritten by the model's setTotals. They receive
	 * Params.amountFormat only when init is called.
	 */
	private AmountField totalPriceIn = new AmountField(5);
	private AmountField totalTotalIn = new AmountField(5);
	private AmountField totalPriceOut = new AmountField(5);
	private AmountField totalTotalOut = new AmountField(5);
	private AmountField totalCommission = new AmountField(5);
	private AmountField totalMargin = new AmountField(5);

	/**
	 * Builds the table first, then places it in the centre with the totals strip below, with a
	 * 10-pixel vertical gap between them.
	 */
	EventSupplierItems(Object parent)
	{

		this.parent = parent;

		// Create Table
		resultsTable();

		// Overall layout
		setLayout(new BorderLayout(0,10));
		add(eventSupplierItemsTableScrollPane, BorderLayout.CENTER);
		add(totalsPanel(), BorderLayout.SOUTH);

	}

	/**
	 * Sizes the table and scroll pane, installs column widths, renderers and editors, and wires
	 * header clicks to re-sorting. The doubled row height gives the multi-line description
	 * renderer room for about two lines of text.
	 */
	private void resultsTable()
	{

		// Results table
		eventSupplierItemsTable.setPreferredScrollableViewportSize(new Dimension(758,100));
		eventSupplierItemsTableScrollPane.setPreferredSize(new Dimension(768,100));

		// Set column sizes
		setColumnSizes();

		// Set column cells etc.
		setColumnCells();

		eventSupplierItemsTable.setShowHorizontalLines(false);

		// Double row height
		eventSupplierItemsTable.setRowHeight(eventSupplierItemsTable.getRowHeight()*2);

		// Sort on column header click
		JTableHeader th = eventSupplierItemsTable.getTableHeader();

		// A single click on a header re-sorts by that column, but only when the model has no
		// unsaved rows, because find reloads every row and would drop pending edits. Clicking the
		// current sort column flips the direction, and clicking another column resets to
		// ascending. Example: sorted by Qty ascending, a click on Qty gives descending, then a
		// click on Price In gives Price In ascending.
		th.addMouseListener(
			new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					TableColumnModel columnModel = eventSupplierItemsTable.getColumnModel();
					int viewColumn = columnModel.getColumnIndexAtX(e.getX());
					// Converts the clicked view column to a model index, so a user who has dragged
					// columns still sorts on the right field. A click past the last column gives
					// -1, which the check below ignores.
					int column = eventSupplierItemsTable.convertColumnIndexToModel(viewColumn);

					if (e.getClickCount() == 1 && column != -1 && ! eventSupplierItemsModel.modified())
					{
						if (column == sortColumn)
						{
							// if same column then toggle direction
							if (sortDirection.equals("asc"))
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
							// new column start with ascending order
							sortDirection = "asc";
						}
						sortColumn = column;

						find();
					}
				}
			}
		);
	}

	/**
	 * Preferred widths per model column. They add up to 758 pixels (40 + 220 + 50 + 7 × 64),
	 * matching the viewport width set in resultsTable. This runs again after every full model
	 * refresh, because the table then rebuilds its columns with default widths.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;

		column = eventSupplierItemsTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(40);

		column = eventSupplierItemsTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(220);

		column = eventSupplierItemsTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(50);

		column = eventSupplierItemsTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(64);

		column = eventSupplierItemsTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(64);

		column = eventSupplierItemsTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(64);

		column = eventSupplierItemsTable.getColumnModel().getColumn(6);
		column.setPreferredWidth(64);

		column = eventSupplierItemsTable.getColumnModel().getColumn(7);
		column.setPreferredWidth(64);

		column = eventSupplierItemsTable.getColumnModel().getColumn(8);
		column.setPreferredWidth(64);

		column = eventSupplierItemsTable.getColumnModel().getColumn(9);
		column.setPreferredWidth(64);

	}

	/**
	 * Installs per-column renderers, editors and Tab navigation. A fireTableChanged(null) from the
	 * model makes JTable recreate its columns from the model and lose these settings, so callers
	 * re-run this after every such refresh. Each editor's key listener sends Tab to the next
	 * column and Shift+Tab to the previous one, wrapping round: 0, 1, ..., 9, then 0 again.
	 */
	private void setColumnCells()
	{
		// Column header tooltip and format
		TableCellRenderer headerRenderer = eventSupplierItemsTable.getTableHeader().getDefaultRenderer();
		// The header renderer is shared by every header cell, so the tooltip and centring apply to
		// all column headings.
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Event Supplier Items");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

		CellEditor    editor         = null;

		// Include Item
		CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
		checkBoxRenderer.setToolTipText("Include item");
		// Include column: a check-box renderer and editor over the Boolean values that the model
		// stores in column 0.
		eventSupplierItemsTable.getColumnModel().getColumn(0).setCellRenderer(checkBoxRenderer);
		JCheckBox includeItem = new JCheckBox();
		includeItem.setHorizontalAlignment(SwingConstants.CENTER);
		CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor(includeItem);
		checkBoxEditor.addKeyListener
		(
			new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					// Tab key pressed
					lastKeyEvent = ke;

					// Only Tab is handled. The event is consumed so it goes no further, and
					// editCell opens the target cell later on the event queue. Shift+Tab from
					// column 0 wraps to column 9.
					if
					(
						ke != null
						&& ke.getKeyChar() == '\t'
					)
					{
						ke.consume();

						if (lastKeyEvent.isShiftDown())
						{
							// Edit margin column--column 9
							editCell(eventSupplierItemsTable.getSelectedRow(), 9);
						}
						else
						{
							// Edit description column--column 1
							editCell(eventSupplierItemsTable.getSelectedRow(), 1);
						}

						lastKeyEvent = null;
					}
				}
			}
		);
		eventSupplierItemsTable.getColumnModel().getColumn(0).setCellEditor(checkBoxEditor);

		// Description
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false);
		multiLineRenderer.setToolTipText("Description");
		eventSupplierItemsTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
		// The description uses a multi-line editor, which is why editCell and the stop-editing
		// code in add, save and delete test for MultiLineCellEditor separately.
		MultiLineCellEditor multiLineEditor = new MultiLineCellEditor
		(
			Params.frame, "Description", true, false
		);
		multiLineEditor.setFont(multiLineEditor.getFont().deriveFont((float) 11.0));
		multiLineEditor.addKeyListener
		(
			new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					// Tab key pressed
					lastKeyEvent = ke;

					if
					(
						ke != null
						&& ke.getKeyChar() == '\t'
					)
					{
						ke.consume();

						if (lastKeyEvent.isShiftDown())
						{
							// Edit include item column--column 0
							editCell(eventSupplierItemsTable.getSelectedRow(), 0);
						}
						else
						{
							// Edit quantity column--column 2
							editCell(eventSupplierItemsTable.getSelectedRow(), 2);
						}

						lastKeyEvent = null;
					}
				}
			}
		);
		eventSupplierItemsTable.getColumnModel().getColumn(1).setCellEditor(multiLineEditor);

		// Quantity
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Quantity");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		eventSupplierItemsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		// Quantity is edited in a NumberField. The model's setValueAt checks the resulting text
		// again and rejects anything LightNumberField cannot parse.
		NumberField quantity = new NumberField();
		quantity.setFont(quantity.getFont().deriveFont((float) 11.0));
		quantity.addFocusListener
		(
			new FocusAdapter()
			{
				public void focusGained(FocusEvent e)
				{
					// Selecting the whole text on focus lets typing replace the old value instead
					// of appending to it.
					quantity.selectAll();
				}
			}
		);
		editor = new CellEditor(quantity);
		// Editing starts after a single click.
		editor.setClickCountToStart(1);
		editor.addKeyListener
		(
			new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					// Tab key pressed
					lastKeyEvent = ke;

					if
					(
						ke != null
						&& ke.getKeyChar() == '\t'
					)
					{
						ke.consume();

						if (lastKeyEvent.isShiftDown())
						{
							// Edit description column--column 1
							editCell(eventSupplierItemsTable.getSelectedRow(), 1);
						}
						else
						{
							// Edit price in column--column 3
							editCell(eventSupplierItemsTable.getSelectedRow(), 3);
						}

						lastKeyEvent = null;
					}
				}
			}
		);
		eventSupplierItemsTable.getColumnModel().getColumn(2).setCellEditor(editor);

		// Price In
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Price in");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		eventSupplierItemsTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
		AmountField priceIn = new AmountField();
		// Amount editors use Params.amountFormat, and only the commission-rate editor uses
		// Params.rateFormat. This matches the formats the model applies when it stores each
		// column.
		priceIn.setAmountFormat(Params.amountFormat);
		priceIn.setFont(priceIn.getFont().deriveFont((float) 11.0));
		priceIn.addFocusListener
		(
			new FocusAdapter()
			{
				public void focusGained(FocusEvent e)
				{
					priceIn.selectAll();
				}
			}
		);
		editor = new CellEditor(priceIn);
		editor.setClickCountToStart(1);
		editor.addKeyListener
		(
			new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					// Tab key pressed
					lastKeyEvent = ke;

					if
					(
						ke != null
						&& ke.getKeyChar() == '\t'
					)
					{
						ke.consume();

						if (lastKeyEvent.isShiftDown())
						{
							// Edit quantity column--column 2
							editCell(eventSupplierItemsTable.getSelectedRow(), 2);
						}
						else
						{
							// Edit total price in column--column 4
							editCell(eventSupplierItemsTable.getSelectedRow(), 4);
						}

						lastKeyEvent = null;
					}
				}
			}
		);
		eventSupplierItemsTable.getColumnModel().getColumn(3).setCellEditor(editor);

		// Total Price In
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Total price in");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		eventSupplierItemsTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
		// This local shadows the panel's totalPriceIn total, so the editor gets its own
		// AmountField and the totals field is not touched here. The local totalPriceOut below
		// works the same way.
		AmountField totalPriceIn = new AmountField();
		totalPriceIn.setAmountFormat(Params.amountFormat);
		totalPriceIn.setFont(totalPriceIn.getFont().deriveFont((float) 11.0));
		totalPriceIn.addFocusListener
		(
			new FocusAdapter()
			{
				public void focusGained(FocusEvent e)
				{
					totalPriceIn.selectAll();
				}
			}
		);
		editor = new CellEditor(totalPriceIn);
		editor.setClickCountToStart(1);
		editor.addKeyListener
		(
			new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					// Tab key pressed
					lastKeyEvent = ke;

					if
					(
						ke != null
						&& ke.getKeyChar() == '\t'
					)
					{
						ke.consume();

						if (lastKeyEvent.isShiftDown())
						{
							// Edit price in column--column 3
							editCell(eventSupplierItemsTable.getSelectedRow(), 3);
						}
						else
						{
							// Edit price out column--column 5
							editCell(eventSupplierItemsTable.getSelectedRow(), 5);
						}

						lastKeyEvent = null;
					}
				}
			}
		);
		eventSupplierItemsTable.getColumnModel().getColumn(4).setCellEditor(editor);

		// Price Out
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Price out");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		eventSupplierItemsTable.getColumnModel().getColumn(5).setCellRenderer(renderer);
		AmountField priceOut = new AmountField();
		priceOut.setAmountFormat(Params.amountFormat);
		priceOut.setFont(priceOut.getFont().deriveFont((float) 11.0));
		priceOut.addFocusListener
		(
			new FocusAdapter()
			{
				public void focusGained(FocusEvent e)
				{
					priceOut.selectAll();
				}
			}
		);
		editor = new CellEditor(priceOut);
		editor.setClickCountToStart(1);
		editor.addKeyListener
		(
			new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					// Tab key pressed
					lastKeyEvent = ke;

					if
					(
						ke != null
						&& ke.getKeyChar() == '\t'
					)
					{
						ke.consume();

						if (lastKeyEvent.isShiftDown())
						{
							// Edit total price in column--column 4
							editCell(eventSupplierItemsTable.getSelectedRow(), 4);
						}
						else
						{
							// Edit total price out column--column 6
							editCell(eventSupplierItemsTable.getSelectedRow(), 6);
						}

						lastKeyEvent = null;
					}
				}
			}
		);
		eventSupplierItemsTable.getColumnModel().getColumn(5).setCellEditor(editor);

		// Total Price Out
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Total price out");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		eventSupplierItemsTable.getColumnModel().getColumn(6).setCellRenderer(renderer);
		AmountField totalPriceOut = new AmountField();
		totalPriceOut.setAmountFormat(Params.amountFormat);
		totalPriceOut.setFont(totalPriceOut.getFont().deriveFont((float) 11.0));
		totalPriceOut.addFocusListener
		(
			new FocusAdapter()
			{
				public void focusGained(FocusEvent e)
				{
					totalPriceOut.selectAll();
				}
			}
		);
		editor = new CellEditor(totalPriceOut);
		editor.setClickCountToStart(1);
		editor.addKeyListener
		(
			new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					// Tab key pressed
					lastKeyEvent = ke;

					if
					(
						ke != null
						&& ke.getKeyChar() == '\t'
					)
					{
						ke.consume();

						if (lastKeyEvent.isShiftDown())
						{
							// Edit price out column--column 5
							editCell(eventSupplierItemsTable.getSelectedRow(), 5);
						}
						else
						{
							// Edit commission rate column--column 7
							editCell(eventSupplierItemsTable.getSelectedRow(), 7);
						}

						lastKeyEvent = null;
					}
				}
			}
		);
		eventSupplierItemsTable.getColumnModel().getColumn(6).setCellEditor(editor);

		// Commission Rate
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Commission rate");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		eventSupplierItemsTable.getColumnModel().getColumn(7).setCellRenderer(renderer);
		AmountField commissionRate = new AmountField();
		// Column 7 is a percentage, so its editor takes Params.rateFormat, like the model's
		// handling of column 7.
		commissionRate.setAmountFormat(Params.rateFormat);
		commissionRate.setFont(commissionRate.getFont().deriveFont((float) 11.0));
		commissionRate.addFocusListener
		(
			new FocusAdapter()
			{
				public void focusGained(FocusEvent e)
				{
					commissionRate.selectAll();
				}
			}
		);
		editor = new CellEditor(commissionRate);
		editor.setClickCountToStart(1);
		editor.addKeyListener
		(
			new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					// Tab key pressed
					lastKeyEvent = ke;

					if
					(
						ke != null
						&& ke.getKeyChar() == '\t'
					)
					{
						ke.consume();

						if (lastKeyEvent.isShiftDown())
						{
							// Edit total price out column--column 6
							editCell(eventSupplierItemsTable.getSelectedRow(), 6);
						}
						else
						{
							// Edit commission amount column--column 8
							editCell(eventSupplierItemsTable.getSelectedRow(), 8);
						}

						lastKeyEvent = null;
					}
				}
			}
		);
		eventSupplierItemsTable.getColumnModel().getColumn(7).setCellEditor(editor);

		// Commission Amount
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Commission amount");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		eventSupplierItemsTable.getColumnModel().getColumn(8).setCellRenderer(renderer);
		AmountField commissionAmount = new AmountField();
		commissionAmount.setAmountFormat(Params.amountFormat);
		commissionAmount.setFont(commissionAmount.getFont().deriveFont((float) 11.0));
		commissionAmount.addFocusListener
		(
			new FocusAdapter()
			{
				public void focusGained(FocusEvent e)
				{
					commissionAmount.selectAll();
				}
			}
		);
		editor = new CellEditor(commissionAmount);
		editor.setClickCountToStart(1);
		editor.addKeyListener
		(
			new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					// Tab key pressed
					lastKeyEvent = ke;

					if
					(
						ke != null
						&& ke.getKeyChar() == '\t'
					)
					{
						ke.consume();

						if (lastKeyEvent.isShiftDown())
						{
							// Edit commission rate column--column 7
							editCell(eventSupplierItemsTable.getSelectedRow(), 7);
						}
						else
						{
							// Edit margin column--column 9
							editCell(eventSupplierItemsTable.getSelectedRow(), 9);
						}

						lastKeyEvent = null;
					}
				}
			}
		);
		eventSupplierItemsTable.getColumnModel().getColumn(8).setCellEditor(editor);

		// Margin
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Margin");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		eventSupplierItemsTable.getColumnModel().getColumn(9).setCellRenderer(renderer);
		AmountField margin = new AmountField();
		margin.setAmountFormat(Params.amountFormat);
		margin.setFont(margin.getFont().deriveFont((float) 11.0));
		margin.addFocusListener
		(
			new FocusAdapter()
			{
				public void focusGained(FocusEvent e)
				{
					margin.selectAll();
				}
			}
		);
		editor = new CellEditor(margin);
		editor.setClickCountToStart(1);
		editor.addKeyListener
		(
			new KeyAdapter()
			{
				public void keyPressed(KeyEvent ke)
				{
					// Tab key pressed
					lastKeyEvent = ke;

					if
					(
						ke != null
						&& ke.getKeyChar() == '\t'
					)
					{
						ke.consume();

						// Shift+Tab goes back to the commission amount, and plain Tab wraps to the
						// Include cell of the same row.
						if (lastKeyEvent.isShiftDown())
						{
							// Edit commission amount column--column 8
							editCell(eventSupplierItemsTable.getSelectedRow(), 8);
						}
						else
						{
							// Edit include item column--column 0
							editCell(eventSupplierItemsTable.getSelectedRow(), 0);
						}

						lastKeyEvent = null;
					}
				}
			}
		);
		eventSupplierItemsTable.getColumnModel().getColumn(9).setCellEditor(editor);

	}

	/**
	 * Builds the read-only totals strip. Its seven grid cells line up under table columns 3 to 9,
	 * with an empty label under Comm %, since rates are not summed.
	 */
	private JPanel totalsPanel()
	{
		// Create totals panel
		totalPriceIn.setEditable(false);
		totalTotalIn.setEditable(false);
		totalPriceOut.setEditable(false);
		totalTotalOut.setEditable(false);
		totalCommission.setEditable(false);
		totalMargin.setEditable(false);
		totalPriceIn.setBackground(Params.noEditColour);
		totalTotalIn.setBackground(Params.noEditColour);
		totalPriceOut.setBackground(Params.noEditColour);
		totalTotalOut.setBackground(Params.noEditColour);
		totalCommission.setBackground(Params.noEditColour);
		totalMargin.setBackground(Params.noEditColour);

		JPanel totalsPanel = new JPanel();
		// Zero rows with seven columns lets GridLayout add rows as needed; seven components fill
		// exactly one row.
		totalsPanel.setLayout(new GridLayout(0,7,0,0));
		totalsPanel.add(totalPriceIn);	
		totalsPanel.add(totalTotalIn);	
		totalsPanel.add(totalPriceOut);	
		totalsPanel.add(totalTotalOut);	
		totalsPanel.add(new JLabel(""));	
		totalsPanel.add(totalCommission);	
		totalsPanel.add(totalMargin);	

		JPanel panel = new JPanel();
		// A right-aligned flow layout keeps the strip at its preferred width against the right
		// edge, under the amount columns.
		panel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0,0));
		panel.add(totalsPanel);

		return panel;
	}

	/**
	   *	Make sure row is visible
	*/
	private void scrollRowToVisible(int row) 
	{
		// Puts the row at the top of the visible area by moving the view position to the top-left
		// corner of the row's first cell.
		JViewport viewport = eventSupplierItemsTableScrollPane.getViewport();

		// This rectangle is relative to the table where the
		// northwest corner of cell (0,0) is always (0,0).
		Rectangle rect = eventSupplierItemsTable.getCellRect(row, 0, true);

		viewport.setViewPosition(rect.getLocation());

		Params.frame.repaint();
	}

	/**
	 * Applies Params.amountFormat to the six totals fields, which are created at construction
	 * without a format.
	 */
	public void init()
	{
		// Set the amount formats
		totalPriceIn.setAmountFormat(Params.amountFormat);
		totalTotalIn.setAmountFormat(Params.amountFormat);
		totalPriceOut.setAmountFormat(Params.amountFormat);
		totalTotalOut.setAmountFormat(Params.amountFormat);
		totalCommission.setAmountFormat(Params.amountFormat);
		totalMargin.setAmountFormat(Params.amountFormat);
	}

	/**
	 * Empties the model and then reinstalls column widths and editors, since the model's clear
	 * fires a full table change that rebuilds the columns.
	 */
	public void clear()
	{
		eventSupplierItemsModel.clear();

		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Sets the event and supplier that the model's query filters on, then reloads.
	 */
	public void find(long eventID, int eventSupplierID)
	{
		this.eventID = eventID;
		this.eventSupplierID = eventSupplierID;

		find();
	}

	/**
	 * Reloads all rows for the current event and supplier in the current sort order. A database
	 * failure is shown in a dialog rather than thrown, and the column setup is restored in every
	 * case. When rows come back, the first one is selected and the table takes focus; an empty
	 * result leaves an empty model.
	 */
	private void find()
	{
		try
		{
			eventSupplierItemsModel.executeQuery();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog
				(
					Params.frame, e.getMessage(), 	"Error", JOptionPane.ERROR_MESSAGE
				);
		}

		// Needed because executeQuery ends with fireTableChanged(null), which makes JTable rebuild
		// its columns and drop the custom widths, renderers and editors.
		setColumnSizes();
		setColumnCells();

		if (eventSupplierItemsModel.getRowCount() < 1)
		{
			eventSupplierItemsModel.clear();
			eventSupplierItemsModel.clear();

			setColumnSizes();
			setColumnCells();
		}
		else
		{
			eventSupplierItemsTable.addRowSelectionInterval(0, 0);
			eventSupplierItemsTable.requestFocus();
		}
	}

	/**
	  * Add a row after the selected row
	*/
	public void add()
	{
		// Stop cell editing
		if (eventSupplierItemsTable.isEditing())
		{
			// Ends any edit in progress so its value passes through setValueAt before the row
			// indices shift. Once stopCellEditing has run the table has no editor, so at most one
			// of these two branches acts.
			if (eventSupplierItemsTable.getCellEditor() instanceof DefaultCellEditor)
			{
				((DefaultCellEditor)eventSupplierItemsTable.getCellEditor()).stopCellEditing();
			}

			if (eventSupplierItemsTable.getCellEditor() instanceof MultiLineCellEditor)
			{
				((MultiLineCellEditor)eventSupplierItemsTable.getCellEditor()).stopCellEditing();
			}
		}

		// The new row goes just after the selected row, or at the top when nothing is selected.
		// Example: with row 2 selected, the new row is inserted at index 3.
		int rowId = 0;

		// See if there is a selected row to put added row after
		if (eventSupplierItemsTable.getSelectedRowCount() > 0)
		{
			rowId = eventSupplierItemsTable.getSelectedRow();
			rowId++;
		}

		eventSupplierItemsModel.addRow(rowId);

		// addRow fires a full table change, so the columns are set up again. The selection, which
		// that change clears, is then restored on the new row.
		setColumnSizes();
		setColumnCells();

		eventSupplierItemsTable.addRowSelectionInterval(rowId, rowId);

		scrollRowToVisible(rowId);
		// Opens the description cell of the new row for typing once the scroll has been done.
		editCell(rowId, 1);
	}

	/**
	 * Starts editing a cell later on the event queue, so the current event finishes first, such as
	 * a key press inside another editor or a value rejected by setValueAt. When it runs, it
	 * selects only that row, opens the editor and gives focus to the editor's component. Column 1
	 * must hold a MultiLineCellEditor and every other column a DefaultCellEditor, or the cast
	 * throws ClassCastException.
	 */
	private void editCell(int row, int column)
	{
		EventQueue.invokeLater
		(
			new Runnable()
			{
				public void run()
				{
					eventSupplierItemsTable.clearSelection();
					eventSupplierItemsTable.addRowSelectionInterval(row,row);
					eventSupplierItemsTable.editCellAt(row, column);
					eventSupplierItemsTable.requestFocus();

					if (column == 1)
					{
						((MultiLineCellEditor)eventSupplierItemsTable.getCellEditor(row, column)).getComponent().requestFocus();
					}
					else
					{
						((DefaultCellEditor)eventSupplierItemsTable.getCellEditor(row, column)).getComponent().requestFocus();
					}
				}
			}
		);
	}

	/**
	   Save with validation, etc.
	*/
	public void save(long eventID, int eventSupplierID)
		throws Exception
	{
		// Set event and supplier IDs
		this.eventID = eventID;
		// Records the event and supplier before saving, so the inserts and updates write them.
		this.eventSupplierID = eventSupplierID;

		save();
	}

	/**
	 * Commits any open cell edit, then writes the modified rows through the model. Any model
	 * failure, a validation message included, reaches the caller. The column setup is restored
	 * only when the save succeeds.
	 */
	private void save()
		throws Exception
	{

		if (eventSupplierItemsTable.isEditing())
		{
			// Stop editing any cells
			if (eventSupplierItemsTable.getCellEditor() instanceof DefaultCellEditor)
			{
				((DefaultCellEditor)eventSupplierItemsTable.getCellEditor()).stopCellEditing();
			}

			if (eventSupplierItemsTable.getCellEditor() instanceof MultiLineCellEditor)
			{
				((MultiLineCellEditor)eventSupplierItemsTable.getCellEditor()).stopCellEditing();
			}
		}

		try
		{
			// Save details
			eventSupplierItemsModel.save();
		}
		catch (Exception e)
		{
			throw e;
		}

		setColumnSizes();
		setColumnCells();
	}


	/**
	  * Delete supplier items
	*/
	public void delete()
		throws Exception
	{
		// Stop editing any cells
		if (eventSupplierItemsTable.isEditing())
		{
			// Commits any open edit first, so no editor is left writing into a row that is about
			// to be removed.
			if (eventSupplierItemsTable.getCellEditor() instanceof DefaultCellEditor)
			{
				((DefaultCellEditor)eventSupplierItemsTable.getCellEditor()).stopCellEditing();
			}

			if (eventSupplierItemsTable.getCellEditor() instanceof MultiLineCellEditor)
			{
				((MultiLineCellEditor)eventSupplierItemsTable.getCellEditor()).stopCellEditing();
			}
		}

		int rowId = 0;

		// See if there is a selected row to delete
		if (eventSupplierItemsTable.getSelectedRowCount() > 0)
		{
			rowId = eventSupplierItemsTable.getSelectedRow();

			// Confirm delete
			int option = JOptionPane.showConfirmDialog
							(
								Params.frame, 
								"Delete the selected record(s)", "Delete", 
								JOptionPane.YES_NO_OPTION, 
								JOptionPane.QUESTION_MESSAGE
							);
			// Declining the confirmation leaves every row as it is.
			if (option != JOptionPane.YES_OPTION)
			{
				return;
			}
		}
		else
		{
			// When nothing is selected, the caller gets an exception rather than a dialog.
			throw new Exception("No Row Selected");
		}
		
		// The indices are taken from the selection before anything is deleted. They are processed
		// from the highest down, so removing one row does not shift the indices still waiting.
		// Example: with rows 1 and 3 selected, row 3 is deleted first, then row 1.
		int[] selectRows = eventSupplierItemsTable.getSelectedRows();

		for
		(
			int i = eventSupplierItemsTable.getSelectedRowCount()-1;
			i >= 0;
			i--
		)
		{
			rowId = selectRows[i];

			try
			{
				// Delete in db
				eventSupplierItemsModel.deleteRow(rowId);
			}
			catch (Exception e)
			{
				throw e;
			}

			// After each removal the selection moves to the row above the deleted one, or to row
			// 0. The loop carries on with the index list it captured earlier, not the new
			// selection. When no rows remain, nothing is reselected.
			if (eventSupplierItemsModel.getRowCount() > 0)
			{
				eventSupplierItemsTable.clearSelection();

				if (rowId == 0)
				{
					eventSupplierItemsTable.addRowSelectionInterval(0,0);
				}
				else
				{
					eventSupplierItemsTable.addRowSelectionInterval(rowId-1, rowId-1);
				}
			}
		}
	}

	public boolean modified()
	{
		return eventSupplierItemsModel.modified();
	}

	/**
	 * Sets the rate that addRow copies into the Comm % column of rows added afterwards; rows
	 * already present keep their own.
	 */
	public void setCommissionRate(float commissionRate)
	{
		defaultCommissionRate = commissionRate;
	}

	/**
	 * Returns the non-empty descriptions of all rows, whether included or not, one per line.
	 */
	public String getDescriptions()
	{
		return eventSupplierItemsModel.getDescriptions();
	}

	/**
	 * Table model that holds each row as ten display values: a Boolean in column 0 and formatted
	 * strings or null in columns 1 to 9. The keys list runs parallel to rows, with a one-element
	 * vector per row holding the database ID, or null for a row not yet inserted. modifiedRows
	 * lists the row indices to write on save, so every row insert or removal must shift these
	 * indices to keep them aligned.
	 */
	class EventSupplierItemsModel extends AbstractTableModel
	{
		String query;
		/**
		 * Shared by executeQuery and checkDBRow; each query overwrites it.
		 */
		ResultSet resultSet;

	    String[] columnNames = {	"Inc",
									"Description",
									"Qty",
									"Price In",
									"Total In",
									"Price Out",
									"Total Out",
									"Comm %",
									"Comm",
									"Margin"};

	    Vector<Vector<Object>>  rows = new Vector<Vector<Object>>();  
	    Vector<Vector<Object>>  keys = new Vector<Vector<Object>>();  
	    /**
	     * Each index appears at most once, because every addition checks indexOf first. The list
	     * is emptied by executeQuery, by clear, and at the end of a save that succeeds.
	     */
	    Vector<Integer>         modifiedRows = new Vector<Integer>();

		/**
		 * True while calculateAmounts writes derived values back through setValueAt. It stops
		 * those writes from starting another calculation and from marking the row modified again.
		 */
		private boolean calcAmounts = false;

		public EventSupplierItemsModel()
		{
		}

		/**
		 * Replaces all rows with the current supplier's items in the current sort order. Each
		 * numeric value passes through a Light field, so the row holds the same formatted text the
		 * editors produce. Totals are then recalculated and a full table change is fired, which in
		 * the table rebuilds the columns. SQL errors are rethrown as a plain Exception carrying
		 * the message, SQL state and vendor code.
		 */
		public void executeQuery()
			throws Exception
		{
	    	rows = new Vector<Vector<Object>>();
	    	keys = new Vector<Vector<Object>>();
	    	modifiedRows = new Vector<Integer>();

			// One converter per column is reused for every result row; each value is set and its
			// text read back before the next row.
			LightNumberField  quantity			= new LightNumberField();
			LightAmountField  unitPriceIn		= new LightAmountField();
			LightAmountField  totalPriceIn		= new LightAmountField();
			LightAmountField  unitPriceOut		= new LightAmountField();
			LightAmountField  totalPriceOut		= new LightAmountField();
			LightAmountField  commissionRate	= new LightAmountField();
			LightAmountField  commissionAmount	= new LightAmountField();
			LightAmountField  margin			= new LightAmountField();

			// Set the amount formats
			unitPriceIn.setAmountFormat(Params.amountFormat);
			totalPriceIn.setAmountFormat(Params.amountFormat);
			unitPriceOut.setAmountFormat(Params.amountFormat);
			totalPriceOut.setAmountFormat(Params.amountFormat);
			commissionRate.setAmountFormat(Params.rateFormat);
			commissionAmount.setAmountFormat(Params.amountFormat);
			margin.setAmountFormat(Params.amountFormat);

			// The ten columns selected after ID map in order onto model columns 0 to 9, so result
			// index n + 2 fills model column n.
			query = " select ID," +
					"\t     Include," +
					"\t     Description," +
					"\t     Quantity," +
					"\t     UnitPriceIn," +
					"\t     TotalPriceIn," +
					"\t     UnitPriceOut," +
					"\t     TotalPriceOut," +
					"\t     CommissionRate," +
					"\t     CommissionAmount," +
					"\t     Margin" +
					" from   tblEventSupplierItem" +
					" where  EventID = " + eventID +
					" and    EventSupplierID = " + eventSupplierID;

			// Sort columns
			if (sortColumn == 0)
			{
				// sortColumn holds either the initial 0 or a model index from a header click, so
				// exactly one of these clauses is appended.
				query = query	+ " order by Include " + sortDirection;
			}
			if (sortColumn == 1)
			{
				query = query	+ " order by Description " + sortDirection;
			}
			if (sortColumn == 2)
			{
				query = query	+ " order by Quantity " + sortDirection;
			}
			if (sortColumn == 3)
			{
				query = query	+ " order by UnitPriceIn " + sortDirection;
			}
			if (sortColumn == 4)
			{
				query = query	+ " order by TotalPriceIn " + sortDirection;
			}
			if (sortColumn == 5)
			{
				query = query	+ " order by UnitPriceOut " + sortDirection;
			}
			if (sortColumn == 6)
			{
				query = query	+ " order by TotalPriceOut " + sortDirection;
			}
			if (sortColumn == 7)
			{
				query = query	+ " order by CommissionRate " + sortDirection;
			}
			if (sortColumn == 8)
			{
				query = query	+ " order by CommissionAmount " + sortDirection;
			}
			if (sortColumn == 9)
			{
				query = query	+ " order by Margin " + sortDirection;
			}
			try
			{
				resultSet = Params.db_statement.executeQuery(query);

				while (resultSet.next())
				{
					int     eventSupplierItemID = resultSet.getInt(1);
					String  inclItem = resultSet.getString(2);
					String  description = resultSet.getString(3);
					quantity.setNumber(resultSet.getInt(4));
					unitPriceIn.setAmount(resultSet.getDouble(5));
					totalPriceIn.setAmount(resultSet.getDouble(6));
					unitPriceOut.setAmount(resultSet.getDouble(7));
					totalPriceOut.setAmount(resultSet.getDouble(8));
					commissionRate.setAmount(resultSet.getDouble(9));
					commissionAmount.setAmount(resultSet.getDouble(10));
					margin.setAmount(resultSet.getDouble(11));

					// Only the exact string T counts as included; F, any other text and SQL NULL
					// all become false.
					boolean includeItem = false;
					if
					(
						inclItem != null
						&& inclItem.equals("T")
					)
					{
						includeItem = true;
					}

					// Leading and trailing spaces are trimmed; a null description stays null.
					if (description != null)
					{
						description = description.trim();
					}

					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(new Boolean(includeItem));
					newRow.addElement(description);
					newRow.addElement(quantity.getText());
					newRow.addElement(unitPriceIn.getText());
					newRow.addElement(totalPriceIn.getText());
					newRow.addElement(unitPriceOut.getText());
					newRow.addElement(totalPriceOut.getText());
					newRow.addElement(commissionRate.getText());
					newRow.addElement(commissionAmount.getText());
					newRow.addElement(margin.getText());
					rows.addElement(newRow);

					// The key vector is added in the same iteration, so keys and rows share each
					// index.
					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(new Integer(eventSupplierItemID));
					keys.addElement(newKey);
				}

				resultSet.close();

				// Calculate totals
				setTotals();

				try
				{
					// A null event tells JTable the whole structure changed, so the table
					// recreates its columns from the model. That is why the panel re-runs
					// setColumnSizes and setColumnCells afterwards. Any exception from listeners
					// is swallowed.
					fireTableChanged(null);  
				}
				catch (Exception tce)
				{
				}
			}
			catch(SQLException ex)
			{
				// Wraps the driver error so the caller's dialog shows the message together with
				// its SQL state and vendor error code.
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]"
										+ " Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Empties rows, keys and pending changes and fires a full table change, with no database
		 * work. The totals fields keep their last values.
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
			catch (Exception tce)
			{
			}
		}

		/**
		 * Inserts a blank row at rowId, which may equal the row count to append at the end.
		 * Pending indices at or after rowId first move up by one, and then the new row itself is
		 * marked modified so that save inserts it. Example: modifiedRows [2, 5] with rowId 3
		 * becomes [2, 6], then [2, 6, 3].
		 */
		public void addRow(int rowId)
		{
			// Adjust modified rows index
			for (int i=0; i < modifiedRows.size(); i++)
			{
				int row = modifiedRows.elementAt(i).intValue();

				if (row >= rowId)
				{
					modifiedRows.setElementAt(new Integer((int)row+1),i);
				}
			}

			// Get default commission rate as string
			LightAmountField commissionRate = new LightAmountField();
			// The default rate goes through the rate format, so the new row holds the same text
			// the rate editor would leave.
			commissionRate.setAmountFormat(Params.rateFormat);
			commissionRate.setAmount(defaultCommissionRate);
			
			Vector<Object> newRow = new Vector<Object>();
			// A new row starts included, with the rate filled in and every other cell null, so
			// save rejects it until the description and every amount are entered.
			newRow.addElement(new Boolean(true));
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(commissionRate.getText());
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			Vector<Object> newKey = new Vector<Object>();
			// A null key marks the row as not yet in the database, so checkDBRow returns false and
			// save inserts it.
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			if (modifiedRows.indexOf(new Integer(rowId)) < 0)
			{
				modifiedRows.addElement(new Integer(rowId));
			}

			try
			{
				fireTableChanged(null);  
			}
			catch (Exception tce)
			{
			}
		}

		/**
		 * Delete the given row
		*/
		public void deleteRow(int rowId)
			throws Exception
		{
			// Removes a row from the model and, when it exists in the database, deletes it there
			// first. A database failure is rethrown before anything is removed from the model.
			try
			{
				// Only process if row exists in database
				if (checkDBRow(rowId))
				{
					int eventSupplierItemID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

					try
					{
						// Delete DB details
						String delete = 
								" delete from tblEventSupplierItem" +
								" where  EventID = " + eventID +
								" and    EventSupplierID = " + eventSupplierID +
								" and	 ID = " + eventSupplierItemID;

						// The delete is limited to this event and supplier as well as the item ID,
						// the same three-part key the update uses.
						Params.db_statement.executeUpdate(delete);
					}
					catch (Exception ex)
					{
						throw ex;
					}
				}
			}
			catch (Exception e)
			{
				throw e;
			}

			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
			{
				// Passing an Integer object selects Vector.remove(Object), which removes the
				// matching value rather than the element at that position.
				modifiedRows.remove(new Integer(rowId));
			}

			// Adjust modified rows index
			for (int i=0; i < modifiedRows.size(); i++)
			{
				 int row = modifiedRows.elementAt(i).intValue();

				// Indices after the removed row shift down by one. Example: modifiedRows [1, 4, 6]
				// with rowId 4 becomes [1, 6], then [1, 5].
				if (row > rowId)
				{
					modifiedRows.setElementAt(new Integer((int)row-1),i);
				}
			}
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// Unlike the full refresh used elsewhere, this fires a row-deletion event, so the
			// table keeps its columns and editors.
			fireTableRowsDeleted(rowId, rowId);  
		}

		/**
		 * Writes every row listed in modifiedRows: it updates rows whose key is found in the
		 * database and inserts the rest with the next free ID. Rows are processed in the order
		 * they were first modified, and the first row missing a required value throws its message.
		 * Statements already executed for earlier rows are not undone here, and modifiedRows is
		 * cleared only after the loop completes.
		 */
		public void save()
			throws Exception
		{
			String          saveStatement = "";
			LightNumberField  quantity			= new LightNumberField();
			LightAmountField  unitPriceIn		= new LightAmountField();
			LightAmountField  totalPriceIn		= new LightAmountField();
			LightAmountField  unitPriceOut		= new LightAmountField();
			LightAmountField  totalPriceOut		= new LightAmountField();
			LightAmountField  commissionRate	= new LightAmountField();
			LightAmountField  commissionAmount	= new LightAmountField();
			LightAmountField  margin			= new LightAmountField();

			// Set the amount formats
			unitPriceIn.setAmountFormat(Params.amountFormat);
			totalPriceIn.setAmountFormat(Params.amountFormat);
			unitPriceOut.setAmountFormat(Params.amountFormat);
			totalPriceOut.setAmountFormat(Params.amountFormat);
			commissionRate.setAmountFormat(Params.rateFormat);
			commissionAmount.setAmountFormat(Params.amountFormat);
			margin.setAmountFormat(Params.amountFormat);

			for (int row = 0; row < modifiedRows.size(); row++)
			{
				int rowId = modifiedRows.elementAt(row).intValue();

				// Validate entries
				if
				(
					getValueAt(rowId, 1) == null
					|| ((String)getValueAt(rowId, 1)).equals("")
				)
				{
					// Columns 1 to 9 must each hold non-empty text. The Include column always
					// holds a Boolean, so it needs no check.
					throw new Exception("Enter a description");
				}
				if
				(
					getValueAt(rowId, 2) == null
					|| ((String)getValueAt(rowId, 2)).equals("")
				)
				{
					throw new Exception("Enter a quantity");
				}
				if
				(
					getValueAt(rowId, 3) == null
					|| ((String)getValueAt(rowId, 3)).equals("")
				)
				{
					throw new Exception("Enter a price in");
				}
				if
				(
					getValueAt(rowId, 4) == null
					|| ((String)getValueAt(rowId, 4)).equals("")
				)
				{
					throw new Exception("Enter a total price in");
				}
				if
				(
					getValueAt(rowId, 5) == null
					|| ((String)getValueAt(rowId, 5)).equals("")
				)
				{
					throw new Exception("Enter a price out");
				}
				if
				(
					getValueAt(rowId, 6) == null
					|| ((String)getValueAt(rowId, 6)).equals("")
				)
				{
					throw new Exception("Enter a total price out");
				}
				if
				(
					getValueAt(rowId, 7) == null
					|| ((String)getValueAt(rowId, 7)).equals("")
				)
				{
					throw new Exception("Enter a commission rate");
				}
				if
				(
					getValueAt(rowId, 8) == null
					|| ((String)getValueAt(rowId, 8)).equals("")
				)
				{
					throw new Exception("Enter a commission amount");
				}
				if
				(
					getValueAt(rowId, 9) == null
					|| ((String)getValueAt(rowId, 9)).equals("")
				)
				{
					throw new Exception("Enter a margin");
				}
				else
				{
					// Set details
					boolean inclItem = ((Boolean)getValueAt(rowId, 0)).booleanValue();
					String description = (String)getValueAt(rowId, 1);
					// Each cell is converted back to a number through the matching format; a
					// conversion that throws is skipped.
					try
					{
						quantity.setNumber((String)getValueAt(rowId, 2));
					}
					catch (Exception ignore)
					{
					}
					try
					{
						unitPriceIn.setAmount((String)getValueAt(rowId, 3));
					}
					catch (Exception ignore)
					{
					}
					try
					{
						totalPriceIn.setAmount((String)getValueAt(rowId, 4));
					}
					catch (Exception ignore)
					{
					}
					try
					{
						unitPriceOut.setAmount((String)getValueAt(rowId, 5));
					}
					catch (Exception ignore)
					{
					}
					try
					{
						totalPriceOut.setAmount((String)getValueAt(rowId, 6));
					}
					catch (Exception ignore)
					{
					}
					try
					{
						commissionRate.setAmount((String)getValueAt(rowId, 7));
					}
					catch (Exception ignore)
					{
					}
					try
					{
						commissionAmount.setAmount((String)getValueAt(rowId, 8));
					}
					catch (Exception ignore)
					{
					}
					try
					{
						margin.setAmount((String)getValueAt(rowId, 9));
					}
					catch (Exception ignore)
					{
					}


					// Include is stored as the quoted literal 'T' or 'F', the same codes
					// executeQuery reads back.
					String includeItem = "'F'";
					if (inclItem)
					{
						includeItem = "'T'";
					}

					// Format the strings for database
					if (description != null)
					{
						// The description is passed through StringManager.SQLStringFormat and
						// wrapped in single quotes to form an SQL string literal.
						description = "'" +
									   StringManager.SQLStringFormat(description) +
									   "'";
					}

					int eventSupplierItemID = 0;

					try
					{
						// See if the record is new or existing
						if (checkDBRow(rowId))
						{
							// Existing supplier item
							eventSupplierItemID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

							// Save DB details
							saveStatement = 
									" update tblEventSupplierItem set" +
									"\t Include = " + includeItem + "," +
									"\t Description = " + description + "," +
									"\t Quantity = " + quantity.getNumber() + "," +
									"\t UnitPriceIn = " + unitPriceIn.getAmount() + "," +
									"\t TotalPriceIn = " + totalPriceIn.getAmount() + "," +
									"\t UnitPriceOut = " + unitPriceOut.getAmount() + "," +
									"\t TotalPriceOut = " + totalPriceOut.getAmount() + "," +
									"\t CommissionRate = " + commissionRate.getAmount() + "," +
									"\t CommissionAmount = " + commissionAmount.getAmount() + "," +
									"\t Margin = " + margin.getAmount() + 
									" where	 EventID = " + eventID +
									" and	 EventSupplierID = " + eventSupplierID +
									" and	 ID = " + eventSupplierItemID;

							// An existing row is rewritten in full, matched on event, supplier and
							// its own ID. The amounts go in as the raw numbers from getAmount and
							// getNumber, not the display text.
							try
							{
								Params.db_statement.executeUpdate(saveStatement);
							}
							catch(SQLException ex)
							{
								throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]"
														+ " Database error code:" + ex.getErrorCode());
							}
						}
						else
						{
							// New supplier item
							eventSupplierItemID = getEventSupplierItemID();

							// Save DB details
							saveStatement = 
									" insert into tblEventSupplierItem " +
									" (" +
									"EventID," +
									"EventSupplierID," +
									"ID," +
									"Include," +
									"Description," +
									"Quantity," +
									"UnitPriceIn," +
									"TotalPriceIn," +
									"UnitPriceOut," +
									"TotalPriceOut," +
									"CommissionRate," +
									"CommissionAmount," +
									"Margin" +
									") values (" + 

									eventID + "," +
									eventSupplierID + "," +
									eventSupplierItemID + "," +
									includeItem + "," + 
									description + "," + 
									quantity.getNumber() + "," +
									unitPriceIn.getAmount() + "," +
									totalPriceIn.getAmount() + "," +
									unitPriceOut.getAmount() + "," +
									totalPriceOut.getAmount() + "," +
									commissionRate.getAmount() + "," +
									commissionAmount.getAmount() + "," +
									margin.getAmount() +

									")";

							try
							{
								// The new row's ID comes from getEventSupplierItemID just before
								// the insert, so each insert in the loop sees the rows inserted
								// before it, and the IDs keep rising.
								Params.db_statement.executeUpdate(saveStatement);
							}
							catch(SQLException ex)
							{
								throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]"
														+ " Database error code:" + ex.getErrorCode());
							}
						}
					}
					catch (Exception e)
					{
						throw e;
					}
				}
			}

			// Reset modified rows
			modifiedRows = new Vector<Integer>();
		}

		/**
	  	 * Return the next item ID for the event supplier
		*/
		private int getEventSupplierItemID()
			throws Exception
		{
			// Returns one more than the highest ID stored for this event and supplier. With IDs 1,
			// 2 and 5 stored, the next is 6. With none stored, max(ID) is SQL NULL, getInt reads
			// it as 0, and the result is 1.
			int eventSupplierItemID = 0;

			String query = " select max(ID)" +
					" from   tblEventSupplierItem" +
					" where  EventID = " + eventID +
					" and    EventSupplierID = " + eventSupplierID;

			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				// An aggregate without GROUP BY always returns one row, so this branch runs even
				// when the supplier has no items.
				if (resultSet.next())
				{
					eventSupplierItemID = resultSet.getInt(1);
				}

				resultSet.close();
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]"
										+ " Database error code:" + ex.getErrorCode());
			}

			eventSupplierItemID++;

			return eventSupplierItemID;
		}


		/**
		 * A row counts as stored only when it has a key and a row with that ID still exists for
		 * this event and supplier. A null key returns false without running a query.
		 */
		private boolean checkDBRow(int rowId)
			throws Exception
		{
			boolean DBrecord = false;

			if (getKeyValueAt(rowId, 0) != null)
			{
				int eventSupplierItemID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

				// Check if supplier items there yet
				try
				{
					String query = 
							" select 0" +
							" from   tblEventSupplierItem" +
							" where  EventID = " + eventID +
							" and    EventSupplierID = " + eventSupplierID +
							" and    ID = " + eventSupplierItemID;

					// Reuses the model's resultSet field, replacing whatever it held.
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
					{
						DBrecord = true;
					}
					resultSet.close();
				}
				catch(SQLException ex)
				{
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]"
											+ " Database error code:" + ex.getErrorCode());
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

		/**
		 * A null entry in columnNames is shown as an empty header.
		 */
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

		/**
		 * Column 0 reports Boolean and columns 1 to 9 String, matching what executeQuery and
		 * addRow store; any other index gives Object.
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
		    if (column == 2)
			{
				return String.class;
		    }
		    if (column == 3)
			{
				return String.class;
		    }
		    if (column == 4)
			{
				return String.class;
		    }
		    if (column == 5)
			{
				return String.class;
		    }
		    if (column == 6)
			{
				return String.class;
		    }
		    if (column == 7)
			{
				return String.class;
		    }
		    if (column == 8)
			{
				return String.class;
		    }
		    if (column == 9)
			{
				return String.class;
		    }
			else
			{
				return Object.class;
			}
		}

		/**
		 * Every cell is editable, including totals, commission and margin. A value typed into any
		 * of columns 2 to 9 goes through calculateAmounts like any other edit.
		 */
		public boolean isCellEditable(int row, int column)
		{
		    return true;
		}

		// Return values appropriate for the key column in the data model
		public Object getKeyValueAt(int aRow, int aColumn)
		{
		    // Both accessors throw ArrayIndexOutOfBoundsException for an index outside the stored
		    // rows or columns; a key vector has only column 0.
		    Vector<Object> key = keys.elementAt(aRow);

		    return key.elementAt(aColumn);
		}

		// Return values appropriate for the visible table
		public Object getValueAt(int aRow, int aColumn)
		{
		    Vector<Object> row = rows.elementAt(aRow);
		    return row.elementAt(aColumn);
		}

		/**
		 * Stores a value into a row's key vector, where column 0 is the only key column.
		 */
		public void setKeyValueAt(Object value, int row, int column) 
		{
		    Vector<Object> keyRow = keys.elementAt(row);
		    keyRow.setElementAt(value, column);
		}

		/**
		 * Stores an edited cell after normalising it. Quantity text must parse as a number, and
		 * columns 3 to 9 must parse as amounts. On failure an error dialog is shown, the cell is
		 * reopened for editing and nothing is stored. A user edit marks the row modified, a change
		 * to Include recomputes the totals, and a change to any numeric column recomputes the
		 * row's derived amounts.
		 */
		public void setValueAt(Object value, int row, int column) 
		{
		    // Validate quantity value
			if (column == 2)
			{
				LightNumberField num = new LightNumberField();

				try
				{
					num.setNumber((String)value);
					// Storing the field's own text normalises the entry, so every quantity in the
					// model is in the LightNumberField format.
					value = num.getText();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog
									(
										Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE
									);
					// editCell defers reopening to the event queue, so the editor that delivered
					// the bad value closes first and is then opened again on the same cell.
					editCell(row, column);
					return;
				}
			}

		    // Validate amount value
			if
			(
				column == 3
				|| column == 4
				|| column == 5
				|| column == 6
				|| column == 7
				|| column == 8
				|| column == 9
			)
			{
				LightAmountField amnt = new LightAmountField();
				
				// Get correct format if commission rate or other amount
				if (column == 7)
				{
					// Column 7 holds a percentage and uses the rate format; the other amount
					// columns use the amount format.
					amnt.setAmountFormat(Params.rateFormat);
				}
				else
				{
					amnt.setAmountFormat(Params.amountFormat);
				}

				try
				{
					amnt.setAmount((String)value);
					value = amnt.getText();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog
									(
										Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE
									);
					editCell(row, column);
					return;
				}
			}

			// Writes made by calculateAmounts skip this, since the user edit that started the
			// calculation has already marked the row.
			if (! calcAmounts)
			{
				// Add row to update vector if not already there
				if (modifiedRows.indexOf(new Integer(row)) < 0)
				{
					modifiedRows.addElement(new Integer(row));
				}
			}

		    Vector<Object> dataRow = rows.elementAt(row);
		    dataRow.setElementAt(value, column);
		    fireTableCellUpdated(row, column);

			// Toggling Include changes only which rows count toward the totals, so no row amounts
			// are recalculated.
			if
			(
				column == 0
			)
			{
				// Calculate totals
				setTotals();
			}

			if
			(
				column == 2
				|| column == 3
				|| column == 4
				|| column == 5
				|| column == 6
				|| column == 7
				|| column == 8
				|| column == 9
			)
			{
				// The flag is set around the calculation because calculateAmounts writes back
				// through this method for columns 2 to 9. Without it, each write-back would start
				// another calculation.
				if (! calcAmounts)
				{
					calcAmounts = true;

					calculateAmounts(row, column);

					calcAmounts = false;
				}
			}
		}

		/**
		 * Automatically calculate item amounts
		 */
		private void calculateAmounts(int rowId, int column)
		{
			// Recomputes the derived amounts of one row after a change in the given column, writes
			// all eight numeric cells back, then refreshes the totals. Each total is quantity
			// times unit price, commission is total price out times the rate over 100, and margin
			// is total price out less total price in less commission. Example: quantity 3, price
			// in 10, price out 15 and rate 10 give total in 30, total out 45, commission 4.5 and
			// margin 10.5.
			LightNumberField  quantity			= new LightNumberField();
			LightAmountField  unitPriceIn		= new LightAmountField();
			LightAmountField  totalPriceIn		= new LightAmountField();
			LightAmountField  unitPriceOut		= new LightAmountField();
			LightAmountField  totalPriceOut		= new LightAmountField();
			LightAmountField  commissionRate	= new LightAmountField();
			LightAmountField  commissionAmount	= new LightAmountField();
			LightAmountField  margin			= new LightAmountField();

			// Set the amount formats
			unitPriceIn.setAmountFormat(Params.amountFormat);
			totalPriceIn.setAmountFormat(Params.amountFormat);
			unitPriceOut.setAmountFormat(Params.amountFormat);
			totalPriceOut.setAmountFormat(Params.amountFormat);
			commissionRate.setAmountFormat(Params.rateFormat);
			commissionAmount.setAmountFormat(Params.amountFormat);
			margin.setAmountFormat(Params.amountFormat);

			// A cell that fails to parse is skipped, and its converter keeps its initial state for
			// the formulas below.
			try
			{
				quantity.setNumber((String)getValueAt(rowId,2));
			}
			catch (Exception ignore)
			{
			}
			try
			{
				unitPriceIn.setAmount((String)getValueAt(rowId,3));
			}
			catch (Exception ignore)
			{
			}
			try
			{
				totalPriceIn.setAmount((String)getValueAt(rowId,4));
			}
			catch (Exception ignore)
			{
			}
			try
			{
				unitPriceOut.setAmount((String)getValueAt(rowId,5));
			}
			catch (Exception ignore)
			{
			}
			try
			{
				totalPriceOut.setAmount((String)getValueAt(rowId,6));
			}
			catch (Exception ignore)
			{
			}
			try
			{
				commissionRate.setAmount((String)getValueAt(rowId,7));
			}
			catch (Exception ignore)
			{
			}
			try
			{
				commissionAmount.setAmount((String)getValueAt(rowId,8));
			}
			catch (Exception ignore)
			{
			}
			try
			{
				margin.setAmount((String)getValueAt(rowId,9));
			}
			catch (Exception ignore)
			{
			}

			// A quantity change recomputes both totals, the commission and the margin.
			if (column == 2)
			{
				// Calculate total price in
				totalPriceIn.setAmount(quantity.getNumber() * unitPriceIn.getAmount());
				// Calculate total price out
				totalPriceOut.setAmount(quantity.getNumber() * unitPriceOut.getAmount());

				// Calculate commission amount
				commissionAmount.setAmount(totalPriceOut.getAmount() * commissionRate.getAmount() / 100.0);
				// Calculate margin
				margin.setAmount(totalPriceOut.getAmount()
									- totalPriceIn.getAmount()
									- commissionAmount.getAmount());
			}
			// Price in affects only total price in and the margin; the commission depends only on
			// the out side.
			if (column == 3)
			{
				// Calculate total price in
				totalPriceIn.setAmount(quantity.getNumber() * unitPriceIn.getAmount());
				// Calculate margin
				margin.setAmount(totalPriceOut.getAmount()
									- totalPriceIn.getAmount()
									- commissionAmount.getAmount());
			}
			// A typed total price in is kept as entered and only the margin follows it, so the
			// total can differ from quantity times unit price.
			if (column == 4)
			{
				// Calculate margin
				margin.setAmount(totalPriceOut.getAmount()
									- totalPriceIn.getAmount()
									- commissionAmount.getAmount());
			}
			// Price out drives total price out, which then feeds the commission and the margin.
			if (column == 5)
			{
				// Calculate total price out
				totalPriceOut.setAmount(quantity.getNumber() * unitPriceOut.getAmount());

				// Calculate commission amount
				commissionAmount.setAmount(totalPriceOut.getAmount() * commissionRate.getAmount() / 100.0);
				// Calculate margin
				margin.setAmount(totalPriceOut.getAmount()
									- totalPriceIn.getAmount()
									- commissionAmount.getAmount());
			}
			// A typed total price out is kept and used directly for the commission and the margin.
			if (column == 6)
			{
				// Calculate commission amount
				commissionAmount.setAmount(totalPriceOut.getAmount() * commissionRate.getAmount() / 100.0);
				// Calculate margin
				margin.setAmount(totalPriceOut.getAmount()
									- totalPriceIn.getAmount()
									- commissionAmount.getAmount());
			}
			// A new rate recomputes the commission from the existing total price out. Example:
			// total out 45 at a rate of 10 gives 4.5.
			if (column == 7)
			{
				// Calculate commission amount
				commissionAmount.setAmount(totalPriceOut.getAmount() * commissionRate.getAmount() / 100.0);
				// Calculate margin
				margin.setAmount(totalPriceOut.getAmount()
									- totalPriceIn.getAmount()
									- commissionAmount.getAmount());
			}
			// A typed commission is kept and only the margin follows it. A change to column 9
			// matches no branch, so a typed margin is kept as entered.
			if (column == 8)
			{
				// Calculate margin
				margin.setAmount(totalPriceOut.getAmount()
									- totalPriceIn.getAmount()
									- commissionAmount.getAmount());
			}

			// Update amounts
			setValueAt(quantity.getText(), rowId,2);
			// Writing all eight numeric cells back, the edited one included, reformats them and
			// updates the display. Because calcAmounts is set, these calls neither re-enter this
			// method nor touch modifiedRows.
			setValueAt(unitPriceIn.getText(),rowId,3);
			setValueAt(totalPriceIn.getText(),rowId,4);
			setValueAt(unitPriceOut.getText(),rowId,5);
			setValueAt(totalPriceOut.getText(),rowId,6);
			setValueAt(commissionRate.getText(),rowId,7);
			setValueAt(commissionAmount.getText(),rowId,8);
			setValueAt(margin.getText(),rowId,9);

			// Calculate totals
			setTotals();
		}

		/**
		 * Computes the totals of the item amounts
		 */
		private void setTotals()
		{
			// Rebuilds the panel's six totals from zero over every row whose Include cell is true.
			// Price in and price out are sums of the unit prices, alongside the sums of the two
			// totals; the commission rate is not summed.
			totalPriceIn.setAmount(0.0);
			totalTotalIn.setAmount(0.0);
			totalPriceOut.setAmount(0.0);
			totalTotalOut.setAmount(0.0);
			totalCommission.setAmount(0.0);
			totalMargin.setAmount(0.0);
			// totalPriceIn and the other total names here resolve to the panel's fields, since
			// this method declares no locals with those names. The locals below only parse each
			// row's cells.
			LightAmountField   unitPriceIn = new LightAmountField();
			LightAmountField   totalIn = new LightAmountField();
			LightAmountField   unitPriceOut = new LightAmountField();
			LightAmountField   totalOut = new LightAmountField();
			LightAmountField   commissionAmount = new LightAmountField();
			LightAmountField   margin = new LightAmountField();
			unitPriceIn.setAmountFormat(Params.amountFormat);
			totalIn.setAmountFormat(Params.amountFormat);
			unitPriceOut.setAmountFormat(Params.amountFormat);
			totalOut.setAmountFormat(Params.amountFormat);
			commissionAmount.setAmountFormat(Params.amountFormat);
			margin.setAmountFormat(Params.amountFormat);

			for (int row = 0; row < rows.size(); row++)
			{
				// All reads come before the additions within one try, so a row whose cells cannot
				// be read or parsed adds nothing at all rather than part of its values.
				try
				{
					boolean inclItem = ((Boolean)getValueAt(row,0)).booleanValue();
					unitPriceIn.setAmount((String)getValueAt(row,3));
					totalIn.setAmount((String)getValueAt(row, 4));
					unitPriceOut.setAmount((String)getValueAt(row,5));
					totalOut.setAmount((String)getValueAt(row,6));
					commissionAmount.setAmount((String)getValueAt(row, 8));
					margin.setAmount((String)getValueAt(row, 9));

					if (inclItem)
					{
						totalPriceIn.setAmount
						(
							totalPriceIn.getAmount()
								+ unitPriceIn.getAmount()
						);

						totalTotalIn.setAmount
						(
							totalTotalIn.getAmount()
								+ totalIn.getAmount()
						);

						totalPriceOut.setAmount
						(
							totalPriceOut.getAmount()
								+ unitPriceOut.getAmount()
						);

						totalTotalOut.setAmount
						(
							totalTotalOut.getAmount()
								+ totalOut.getAmount()
						);

						totalCommission.setAmount
						(
							totalCommission.getAmount()
								+ commissionAmount.getAmount()
						);

						totalMargin.setAmount
						(
							totalMargin.getAmount()
								+ margin.getAmount()
						);
					}
				}
				catch (Exception ignore)
				{
				}
			}
		}

		/**
		 * True while any row has an edit or insert not yet saved. Deletions are written at once
		 * and do not count.
		 */
		public boolean modified()
		{
			if (modifiedRows.isEmpty())
			{
				return false;
			}
			return true;
		}

		/**
		 * Joins the descriptions in row order with a newline between them, skipping null and empty
		 * ones. Example: rows holding A, null and B give A, a newline, then B.
		 */
		public String getDescriptions()
		{
			String descriptions = "";
			for (int i = 0; i < rows.size(); i++)
			{
				String description = (String)getValueAt(i,1);
				if
				(
					description != null
					&& !description.equals("")
				)
				{
					// The separator goes only between entries, so the result has no leading or
					// trailing newline.
					if (! descriptions.equals(""))
					{
						descriptions += "\n";
					}

					descriptions += description;
				}
			}

			return descriptions;
		}

	}

}
