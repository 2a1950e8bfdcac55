/*
 * Shows the files of one directory in a read-only three-column Swing table (name, size,
 * modification time) and opens a file with the desktop's associated application on double-click or
 * Enter. find(File) stores the directory, and find() has the inner model list, sort and rebuild
 * its rows, then reapplies column widths and renderers and selects the first row. Clicking a
 * header changes the shared sortColumn and sortDirection fields, which the model reads during
 * executeQuery, and runs find() again. A selection listener keeps selectedRow and
 * previousSelectedRow up to date, and the mouse and key handlers pass them to openFile.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.FileManager;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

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

import org.jdesktop.jdic.desktop.Desktop;

class DirectoryFiles extends JPanel {

	//Declarations
	private DirectoryFilesModel directoryFilesModel = new DirectoryFilesModel();
	private JTable directoryFilesTable = new JTable(directoryFilesModel);
	private JScrollPane directoryFilesTableScrollPane = new JScrollPane(directoryFilesTable); 
	/**
	 * Start sorted on Date Modified with "asc", which for that column puts the newest file first.
	 */
	private int sortColumn = 2;
	private String sortDirection = "asc";
	/**
	 * Holds the last non-negative minimum selection index; previousSelectedRow holds the value it
	 * had before the latest selection event.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;
	private File directory;

	DirectoryFiles() {
		resultsTable();
		setLayout(new BorderLayout(0, 0));
		add(directoryFilesTableScrollPane, BorderLayout.CENTER);
	}

	private void resultsTable() {
		// 480 matches the sum of the preferred column widths, 290 + 80 + 110.
		directoryFilesTable.setPreferredScrollableViewportSize(new Dimension(480, 60));
		setColumnSizes();
		setColumnCells();
		// Hide horizontal lines
		directoryFilesTable.setShowHorizontalLines(false);
		// Headings
		JTableHeader th = directoryFilesTable.getTableHeader();
		// MouseListener
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = directoryFilesTable.getColumnModel();
				// getColumnIndexAtX gives -1 when the click is past the last column, and
				// converting -1 to a model index leaves it -1, which the test below rejects.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				// Sorting uses the model index, so it still picks the right field after the user
				// drags columns into a new order.
				int column = directoryFilesTable.convertColumnIndexToModel(viewColumn);
				// Clicking a new header always starts with "asc"; clicking the same one again
				// toggles it, e.g. Size twice gives asc then desc.
				if (e.getClickCount() == 1 && column != -1) {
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
					// Execute query
					find();
				}
			}
		});
		// ListSelectionListener
		ListSelectionListener listSelectionListener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				ListSelectionModel lsm = (ListSelectionModel) e.getSource();
				if(selectedRow < 0) {
					previousSelectedRow = 0;
				} else {
					previousSelectedRow = selectedRow;
				}
				// The minimum index is -1 when the selection is emptied (clearSelection or a model
				// rebuild), and selectedRow then keeps its last real row.
				int row = lsm.getMinSelectionIndex();
				if (row >= 0) {
					selectedRow = row;
				}
			}
		};
		// Add selection listener
		directoryFilesTable.getSelectionModel().addListSelectionListener(listSelectionListener);
		// MouseListener
		directoryFilesTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					try {
						// The first click of a double-click has already selected the row, so
						// selectedRow names the clicked file.
						openFile(selectedRow);
					}catch(Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		// KeyListener
		directoryFilesTable.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if ( ke.getKeyChar() == KeyEvent.VK_ENTER) {
					try {
						// Enter uses the row held before the latest selection change, since by the
						// time keyTyped runs the table's own Enter binding may already have moved
						// the selection down one row.
						openFile(previousSelectedRow);
					}catch(Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	}

	private void setColumnSizes() {
		TableColumn column = null;
		column = directoryFilesTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(290); 
		column = directoryFilesTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80); 
		column = directoryFilesTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(110); 
	}

	private void setColumnCells() {
		// Column headers
		TableCellRenderer headrenderer = directoryFilesTable.getTableHeader().getDefaultRenderer();
	    // The header renderer comes from the look and feel, so it is only adjusted when it is a
	    // DefaultTableCellRenderer.
	    if (headrenderer instanceof DefaultTableCellRenderer) {
	      ((DefaultTableCellRenderer)headrenderer).setToolTipText("Files");
	      ((DefaultTableCellRenderer)headrenderer).setHorizontalAlignment(JLabel.CENTER);
	    }
		// Columns
		MyDefaultCellRenderer myDefaultCellRenderer = new MyDefaultCellRenderer();
	    // Each column gets its own renderer instance because tooltip and alignment are stored on
	    // the renderer, and a shared one would give every column the last settings.
	    myDefaultCellRenderer = new MyDefaultCellRenderer();
	    myDefaultCellRenderer.setToolTipText("Filename");
	    myDefaultCellRenderer.setHorizontalAlignment(JLabel.LEFT);
		directoryFilesTable.getColumnModel().getColumn(0).setCellRenderer(myDefaultCellRenderer);
		// column 1
	    myDefaultCellRenderer = new MyDefaultCellRenderer();
	    myDefaultCellRenderer.setToolTipText("File size");
	    myDefaultCellRenderer.setHorizontalAlignment(JLabel.RIGHT);
		directoryFilesTable.getColumnModel().getColumn(1).setCellRenderer(myDefaultCellRenderer);
		// column 2
	    myDefaultCellRenderer = new MyDefaultCellRenderer();
	    myDefaultCellRenderer.setToolTipText("Date modified");
	    myDefaultCellRenderer.setHorizontalAlignment(JLabel.CENTER);
		directoryFilesTable.getColumnModel().getColumn(2).setCellRenderer(myDefaultCellRenderer);
	}

	private void scrollRowToVisible(int row) {
		JViewport viewport = (JViewport)directoryFilesTableScrollPane.getViewport();
		// Scrolls so the row's top-left corner sits at the top of the viewport, not just far
		// enough to bring it into view.
		Rectangle rect = directoryFilesTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	private void openFile(int rowId) throws Exception {
		// Clamps an index past the end to the last row, e.g. 7 with 5 rows becomes 4; with no rows
		// it becomes -1 and the key lookup below throws, which the callers show in an error
		// dialog.
		if(rowId >= directoryFilesModel.getRowCount()) {
			rowId = directoryFilesModel.getRowCount() - 1;
		}
		if(directoryFilesModel.getRowCount() > 0) {
			// Reselects the row actually opened so the highlight matches it after clamping.
			directoryFilesTable.clearSelection();
			directoryFilesTable.addRowSelectionInterval(rowId, rowId);
		}
		File attachmentFile = directoryFilesModel.getKeyValueAt(rowId);
		try {
			// Failures from the desktop launch propagate to the mouse or key handler, which
			// displays the message.
			Desktop.open((File)attachmentFile);
		}catch(Exception ex) {
			throw ex;
		}
	}

	// Main Methods
	public void init() {
	}

	public void clear() {
		directoryFilesModel.clear();
		// The model signals changes with a null event, which JTable treats as a structure change
		// and answers by rebuilding its columns, dropping widths and renderers, so both are set
		// again.
		setColumnSizes();
		setColumnCells();
	}

	public void find(File directory) {
		this.directory = directory;
		find();
	}

	public void find() {
		// A null or no longer existing directory empties the table instead of listing.
		if(directory != null) {
			if(directory.exists()) {
				try {
					directoryFilesModel.executeQuery();
					setColumnSizes();
					setColumnCells();
				} catch(Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
				// After a failed listing the model has already been cleared, so no row is
				// selected; otherwise row 0 is selected, which also resets selectedRow to 0.
				if(directoryFilesModel.getRowCount() > 0) {
					directoryFilesTable.addRowSelectionInterval(0, 0);
				}
			} else {
				clear();
			}
		} else {
			clear();
		}
	}

	public void addKeyListener(KeyListener l) {
		// Listeners go on the table rather than the panel because the table holds keyboard focus.
		directoryFilesTable.addKeyListener(l);
	}
	
	class DirectoryFilesModel extends AbstractTableModel {
		String[] columnNames = {"Filename", "Size", "Date Modified"};
		/**
		 * rows and keys are parallel: keys element i is the File shown in rows element i, and
		 * every method that changes one changes the other at the same index.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<File> keys = new Vector<File>();

		public DirectoryFilesModel() {
		}

		public void executeQuery() throws Exception {
			try {
				// listFiles returns null when the path is not a directory or cannot be read, which
				// is turned into an exception after emptying the model.
				File[] files = directory.listFiles();
				if(files == null) {
					clear();
					throw new Exception("Cannot list the files in " + directory.getPath());
				}
				// Sort
				if(sortColumn == 0) {
					if( sortDirection.equals("asc") == true) {
						Arrays.sort(files, new Comparator() {
//							ASCENDING sort
					        public int compare(Object o1, Object o2) {
				        			// String comparison is case-sensitive, so "Zeta.txt" sorts
				        			// before "alpha.txt".
				        			return ((File)o1).getName().compareTo(((File)o2).getName());
					        }
					    });
					} else {
						Arrays.sort(files, new Comparator() {
//					        DESCENDING sort
					        public int compare(Object o1, Object o2) {
				        			return -((File)o1).getName().compareTo(((File)o2).getName());
					        }
					    });
					}
				}
				if(sortColumn == 1) {
					if( sortDirection.equals("asc") == true) {
						Arrays.sort(files, new Comparator() {
//							Largest first
					        public int compare(Object o1, Object o2) {
					          if(((File)o1).length() > ((File)o2).length()) {
					            return -1;
					          } else if(((File)o1).length() < ((File)o2).length()) {
					            return 1;
					          } else {
					        	  return 0;
					          }
					        }
					    });
					} else {
						Arrays.sort(files, new Comparator() {
//					        Smallest first
					        public int compare(Object o1, Object o2) {
					          if(((File)o1).length() > ((File)o2).length()) {
					            return 1;
					          } else if(((File)o1).length() < ((File)o2).length()) {
					            return -1;
					          } else {
					        	  return 0;
					          }
					        }
					    });
					}
				}
				if(sortColumn == 2) {
					if( sortDirection.equals("asc") == true) {
						Arrays.sort(files, new Comparator() {
//							Newest first
					        public int compare(Object o1, Object o2) {
					          if(((File)o1).lastModified() > ((File)o2).lastModified()) {
					            return -1;
					          } else if(((File)o1).lastModified() < ((File)o2).lastModified()) {
					            return 1;
					          } else {
					        	  return 0;
					          }
					        }
					    });
					} else {
						Arrays.sort(files, new Comparator() {
//					        Oldest first
					        public int compare(Object o1, Object o2) {
					          if(((File)o1).lastModified() > ((File)o2).lastModified()) {
					            return 1;
					          } else if(((File)o1).lastModified() < ((File)o2).lastModified()) {
					            return -1;
					          } else {
					        	  return 0;
					          }
					        }
					    });
					}
				}
				// One formatter is reused for every row; its text is read right after each
				// setDateTime, so each row keeps its own date string.
				LightDateTimeField modifiedDate = new LightDateTimeField();
				modifiedDate.setDisplayFormat((byte) 2, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
				// Fresh vectors replace the old ones so the table sees the new listing only once
				// fireTableChanged below runs.
				rows = new Vector<Vector<Object>>();
				keys = new Vector<File>();
				//Populate Table
				for(int i=0; i < files.length; i++) {
					File file = files[i];
					String filename = file.getName();
					String size = FileManager.getSize(file);
					// Date
					modifiedDate.setDateTime(new Date(file.lastModified()));
					if (filename!=null) {
						filename = filename.trim();
					}

					// Add to Vector
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(file.getName());
					newRow.addElement(size);
					newRow.addElement(modifiedDate.getText());
					rows.addElement(newRow);
					keys.addElement(file);
				}
				try {
					// Exceptions thrown by table listeners during the notification are ignored so
					// the rebuilt data is kept.
					fireTableChanged(null);
				} catch(Exception tce) {};
			} catch(Exception ex) {
				throw ex;
			}
		}


		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<File>();
			try {
				fireTableChanged(null);
			} catch(Exception tce) {};
		}

		/**
		 * Inserts an all-null row with a null key at rowId, shifting later rows down so rows and
		 * keys stay aligned.
		 */
		public void addRow(int rowId) {
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);

			rows.insertElementAt(newRow, rowId);
			keys.insertElementAt(null, rowId);
			try {
				fireTableChanged(null);
			} catch(Exception tce) {};
		}

		public void deleteRow(int rowId) throws Exception {

			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// Fires a narrow deletion event, so unlike the null events elsewhere the columns are
			// not rebuilt.
			fireTableRowsDeleted(rowId, rowId);
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return rows.size();
		}

		public String getColumnName(int column) {
			if(columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		public Class getColumnClass(int column) {
			if(column == 0) {
				return String.class;
			} else if(column == 1) {
				return String.class;
			} else if(column == 2) {
				return String.class;
			} else {
				return Object.class;
			}
		}

		public boolean isCellEditable(int row, int column) {
			return false;
		}
		
		/**
		 * Returns the File behind a display row; an index outside 0 to size-1 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public File getKeyValueAt(int aRow) {
			return (File)keys.elementAt(aRow);
		}

		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = (Vector<Object>)rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public void setKeyValueAt(File value, int row) {
			keys.setElementAt(value, row);
		}

		/**
		 * Replaces the cell inside the stored row vector; the key and the File on disk are left
		 * unchanged, and no change event is fired.
		 */
		public void setValueAt(Object value, int row, int column) {
			Vector<Object> dataRow = (Vector<Object>) rows.elementAt(row);
			dataRow.setElementAt(value, column);
		}
	}
}
