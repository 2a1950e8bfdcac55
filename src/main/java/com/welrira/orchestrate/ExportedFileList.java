/*
 * Shows a list of exported files in a dialog and lets the user open any of them. Each constructor
 * stores the file list and calls createDialog, which builds a toolbar and a table, fills the table
 * through init and find, then centres and shows the dialog. The inner table model keeps two
 * parallel vectors: rows with the displayed name and formatted size, and keys with the File at the
 * same index. Opening, from the toolbar button or a double-click, reads the selected row's File
 * from keys and hands it to OpenFile.
 */
package com.welrira.orchestrate;

import com.welrira.utils.EscapeDialog;
import com.welrira.utils.OpenFile;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * This class provides the name of the exported files and allows viewing
 * of these files
 */
class ExportedFileList {
	/**
	 * Assigned in createDialog before init runs, because find calls pack on it.
	 */
	private EscapeDialog					dialog;
	private ExportedFileListModel	    exportedFileListModel = new ExportedFileListModel();
	/**
	 * Bound to the model when the fields are initialised, so the model exists before any column
	 * setup, and its columns come from the model's two column names.
	 */
	private JTable						exportedFileListTable = new JTable(exportedFileListModel);
	/**
	 * Read by the inner model's listFiles; the first constructor stores the caller's vector
	 * itself, not a copy.
	 */
	private Vector<File> 			    fileList;
	
	ExportedFileList(Vector<File> fileList) {
		this.fileList = fileList;
	    createDialog();
	}

	/**
	 * Wraps a single file in a one-element list so the same dialog code serves both cases.
	 */
	ExportedFileList(File file) {
		this.fileList = new Vector<File>();
		fileList.addElement(file);
	    createDialog();
	}
	
	/**
	 * Build the dialog showing the exported files in a table and display it
	 * centred on the main frame
	 */
	private void createDialog() {
        dialog = new EscapeDialog(Params.frame, "Exported Files", true);  
    	// Gives the table keyboard focus once the window is first shown.
    	dialog.addWindowListener(new WindowAdapter() { 
	        public void windowOpened( WindowEvent e ){ 
	        	exportedFileListTable.requestFocus();
	        } 
		} );  
		
		JToolBar toolbar = createToolBar();
	    JScrollPane resultsPane = resultsTable();
	    // Must run after dialog is assigned and the table sits in its scroll pane, since find
	    // selects the first row and calls dialog.pack.
	    init();
	
	    dialog.getContentPane().add(toolbar,"North");
	    dialog.getContentPane().add(resultsPane,"Center");
	
	    // Packing first gives the dialog its real size, which the centring below needs.
	    dialog.pack();
		// getLocation returns a copy, so translating it does not move the frame. Example: a
		// 1000x800 frame and a 500x400 dialog give an offset of (250, 200) from the frame's
		// corner, which puts the dialog's midpoint on the frame's midpoint.
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);
		point.translate(translateX, translateY);
		dialog.setLocation(point);
		dialog.setVisible(true);
	}
	
	/**
	 * Create the tool bar for the table of exported files
	 */
	private JToolBar createToolBar() {
		JButton openButton = new JButton(Images.openIcon);
		openButton.setMaximumSize(new Dimension(22, 22));
		openButton.setPreferredSize(new Dimension(22, 22));
		openButton.setToolTipText("Open");
		openButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
				// Both failure kinds from open are shown in an error box with the exception
				// message, and the dialog stays open.
				try {
					open();
				}
				catch (IOException ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), 
												  "Error", JOptionPane.ERROR_MESSAGE);
				}
				catch (InterruptedException ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), 
												  "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
	    });
	
	    JToolBar toolBar = new JToolBar();
	    toolBar.addSeparator(new Dimension(5,0));
	    toolBar.add(openButton);
	    toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));
	    toolBar.setFloatable(false);
	
	    return toolBar;
	}

	/**
	 * Create a Table with two columns - File Name, and File Size.
	 * Double-clicking on a row will open the selected file
	 */
	private JScrollPane resultsTable() {
	    JScrollPane scrollpane = new JScrollPane(exportedFileListTable);
	    // The width of 480 matches the preferred column widths of 400 and 80 set next.
	    exportedFileListTable.setPreferredScrollableViewportSize(new Dimension(480, 350));
	    setColumnSizes();
	    setColumnCells();
	    exportedFileListTable.setShowHorizontalLines(false);
	    exportedFileListTable.addMouseListener(new MouseAdapter() {
		    public void mouseClicked(MouseEvent e) {
		    	// Only a double-click opens a file; a single click just changes the selection.
		    	if (e.getClickCount() == 2) {
					try {
						open();
					}
					catch (IOException ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), 
													  "Error", JOptionPane.ERROR_MESSAGE);
					}
					catch (InterruptedException ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), 
													  "Error", JOptionPane.ERROR_MESSAGE);
					}
		    	}
		    }
		});
	    
	    return scrollpane;
	}

	/**
	 * Set the table column widths
	 */
	private void setColumnSizes() {
	    TableColumn column = null;
	
		column = exportedFileListTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(400);
	
		column = exportedFileListTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80);
	}
	
	/**
	 * Set column header and cells with tool tips and alignment
	 */
	private void setColumnCells() {
		// The header tooltip is set only when the default header renderer is a
		// DefaultTableCellRenderer; otherwise this step is skipped.
		TableCellRenderer headerRenderer = exportedFileListTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer)
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Exported Files");
		
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		
		renderer = new DefaultTableCellRenderer();
		renderer.setToolTipText("Exported file name");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		exportedFileListTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
	
		// Names are left-aligned and sizes right-aligned, so the size strings line up on the right
		// edge.
		renderer = new DefaultTableCellRenderer(); 
		renderer.setToolTipText("File size");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		exportedFileListTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
	}

	/**
	 * Open the selected file
	 */
	private void open() throws IOException, InterruptedException {
	    // Column 0 of the key row holds the File behind the selected table row; rows and keys
	    // share indexes because listFiles appends to both in the same step.
	    File exportFile = (File)exportedFileListModel.getKeyValueAt(exportedFileListTable.getSelectedRow(), 0);

	    try {
			// Exceptions from OpenFile go unchanged to the caller, which shows their message.
			OpenFile.open(exportFile);
	    }
	    catch (IOException ex) {
	    	throw ex;
	    }
	    catch (InterruptedException ex) {
	    	throw ex;
	    }
	}


	/**
	 * Initialize the file list
	 */
	public void init() {
		find();
	}
	
	/**
	 * Clear the table contents
	 */
	public void clear() {
		// The model sends a full table change, which makes the table rebuild its columns, so the
		// widths and renderers are applied again.
		exportedFileListModel.clear();
		setColumnSizes();
		setColumnCells();
	}
	
	/**
	 * Load the exported files into the table and select the first row
	 */
	public void find() {
		try {
			// listFiles appends to the model without resetting it; any exception it throws is
			// shown to the user, and the table is still set up below.
			exportedFileListModel.listFiles();
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), 
			  		"Error", JOptionPane.ERROR_MESSAGE);
		}
		
		// Reapplied because the null change event from listFiles makes JTable rebuild its columns,
		// which drops the earlier widths and renderers.
		setColumnSizes();
		setColumnCells();
		
		// With no files, the status bar reports it through Params.navigation and the table stays
		// empty.
		if (exportedFileListModel.getRowCount() < 1) {
			exportedFileListModel.clear();
			exportedFileListModel.clear();
			setColumnSizes();
			setColumnCells();
			Params.navigation.setStatus("No matching entries found");
		}
		else {
			// The rebuild also cleared the selection, so row 0 is selected here and the open
			// button acts on the first file without a click.
			exportedFileListTable.addRowSelectionInterval(0, 0);
			exportedFileListTable.requestFocus();
		}
		
		// Repacks so the dialog size fits the newly loaded content.
		dialog.pack();
	}

	/**
	 * Read-only table model: rows holds the displayed strings, and keys holds, at the same index,
	 * a one-element vector with the File.
	 */
	class ExportedFileListModel extends AbstractTableModel {
	    String[] columnNames = {"Filename", "Size"};
	    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
	    Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

		public ExportedFileListModel() {
	    }
	    
	    /**
	     * For each exported file, create an entry in the JTable to 
	     * display the file name and file size
	     */
	    public void listFiles() throws Exception {
	    	String size = null;
	    	double fsize = 0;
	    	for (int row = 0; row < fileList.size(); row++) {
	    		File exportFile = fileList.elementAt(row);
                String filename = exportFile.getName();
                long fileSize = exportFile.length();
                // Sizes under 1024 bytes show as a bare number, e.g. 512 gives "512". Larger sizes
                // are rounded up: 1500 bytes is 1.46 KB, and ceil gives "2KB"; 5,000,000 bytes is
                // 4882.8 KB, and ceil gives 4883, which is not under 1024, so the value 4.77 MB
                // rounds up to "5MB".
                if (fileSize < 1024)
                	size = fileSize + "";
                else {
                	fsize = (fileSize / 1024.0);
                	fileSize = (long)Math.ceil(fsize);
                	// The check uses the rounded-up value, so 1,048,000 bytes (1023.44 KB, ceil
                	// 1024) falls to the MB branch and shows "1MB".
                	if (fileSize < 1024)
                		size = fileSize + "KB";
                	else {
                		fsize /= 1024.0;
                		fileSize = (long)Math.ceil(fsize);
                		size = fileSize + "MB";
                	}
                }
                
                Vector<Object> newRow = new Vector<Object>();
                newRow.addElement(filename);
                newRow.addElement(size);
                rows.addElement(newRow);
                Vector<Object> newKey = new Vector<Object>();
                newKey.addElement(exportFile);
                keys.add(newKey);
	    	}
	        
		    try {
		    	// JTable takes a null event as a full structure change, rebuilding its columns and
		    	// clearing its selection.
		    	fireTableChanged(null);
		    }
		    catch (Exception tce) {}
	    }

	    public void clear() {
	    	// Fresh vectors replace the old ones, so the existing row vectors are left untouched.
	    	rows = new Vector<Vector<Object>>();
	        keys = new Vector<Vector<Object>>();

	    	try {
		    	fireTableChanged(null);
		    }
		    catch (Exception tce) {}
	    }
	    
		public int getColumnCount() {
			return columnNames.length;
		}
		
		public int getRowCount() {
			return rows.size();
		}
		
		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			}
			else {
				return "";
			}
		}
		
		/**
		 * Both columns report String because the size is stored as already-formatted text.
		 */
		public Class getColumnClass(int column) {
			if (column == 0)
				return String.class;
			else if (column == 1)
				return String.class;
			else
				return Object.class;
		}

		/**
		 * No cell is editable, so user edits never reach setValueAt.
		 */
		public boolean isCellEditable(int row, int column) {
		    return false;
		}
		
		/**
		 * Each key vector holds only the File, so only column 0 is valid here.
		 */
		public Object getKeyValueAt(int aRow, int aColumn) {
		    Vector<Object> key = keys.elementAt(aRow);
		    return key.elementAt(aColumn);
		}
		
		public Object getValueAt(int aRow, int aColumn) {
		    Vector<Object> row = rows.elementAt(aRow);
		    return row.elementAt(aColumn);
		}
		
		public void setValueAt(Object value, int row, int column) {
		    Vector<Object> dataRow = rows.elementAt(row);
		    dataRow.setElementAt(value, column);
		    fireTableCellUpdated(row, column);
		}
	}
}
