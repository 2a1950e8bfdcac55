/*
 * Shows a dialog that lists the mail items in one Outlook folder and lets the user pick one,
 * optionally narrowed to a single sender. The constructor builds the Swing dialog first and then
 * connects to Outlook and selects the Inbox. selectEmail(String) sets the sender filter, fills the
 * table through find() and ImportEmailModel.executeQuery(), then shows the dialog. Afterwards the
 * caller reads the chosen OutlookMail from getSelectedEmail(). Ok, Enter and a double-click each
 * store the item for the current row and close the dialog. Cancel and the window's close button
 * close it with nothing picked.
 */
package com.welrira.orchestrate;

import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.item.ItemsIterator;
import com.moyosoft.connector.ms.outlook.item.OutlookItem;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;
import com.welrira.textfields.DateTimeField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class ImportEmail implements KeyListener
{
	/**
	 * Created once in createDialog; every way of closing the dialog calls dispose() on it.
	 */
	private EscapeDialog dialog = null;
	
	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");
	
	/**
	 * Inner-class model, so executeQuery reads this object's outlookFolder and contactEmailAddress
	 * directly.
	 */
	private ImportEmailModel importEmailModel = new ImportEmailModel();
	private JTable importEmailTable = new JTable(importEmailModel);
	private JScrollPane importEmailTableScrollPane = new JScrollPane(importEmailTable);
	/**
	 * Minimum selection index, -1 when the selection is empty; updated by the list selection
	 * listener in resultsTable.
	 */
	private int selectedRow = 0;
	/**
	 * The selectedRow value from before the latest selection change; the Enter handlers use it
	 * because Enter moves the table selection down before keyTyped runs.
	 */
	private int previousSelectedRow = 0;
	/**
	 * Return value of selectEmail(String); set true by every pick path and false by cancelAction.
	 */
	private boolean emailSelected = false;
	/**
	 * Holds the OutlookMail stored in column 0 of the model's key row, typed as Object.
	 */
	private Object selectedEmailMessage = null;
	
	//outlook
	private OutlookFolder outlookFolder = null;

	private JLabel outlookFolderLabel = new JLabel("    Folder: ");
	private JTextField outlookFolderName = new JTextField(15);
	private JButton chooseFolder = new JButton("Choose");
	/**
	 * Sender filter: left empty, every mail item in the folder is listed.
	 */
	private JTextField contactEmailAddress = new JTextField(15);

  /**
   * createDialog builds all components; init then needs only the folder-name field, and any
   * Outlook failure is reported in a message box, leaving outlookFolder unchanged.
   */
  ImportEmail()
  {
    createDialog();
    init();
  }
  
  /**
   * find() runs before setVisible so the table is already filled when the dialog appears;
   * emailSelected is read after setVisible returns, which relies on the dialog being modal (the
   * constructor passes true).
   */
  public boolean selectEmail(String contactEmailAddress)
  {
    this.contactEmailAddress.setText(contactEmailAddress);
    find();
    dialog.setVisible(true);
    return emailSelected;
  }
	
	/**
	 * Meaningful only after selectEmail(String) has returned true.
	 */
	public Object getSelectedEmail()
	{
	  return selectedEmailMessage;
	}
	
	private void createDialog()
	{
		dialog = new EscapeDialog(Params.frame, Params.licensedApplicationTitle + " - Import Email", true);
    // Closing the window counts as Cancel, so emailSelected ends up false.
    dialog.addWindowListener(new WindowAdapter()
		{
      public void windowClosing(@SuppressWarnings("unused") WindowEvent e)
      {
        cancelAction();
      }
    });
    
    okay.setMnemonic('O');
    okay.addActionListener(new ActionListener()
    {
			public void actionPerformed(@SuppressWarnings("unused") ActionEvent e)
			{
        okayAction();
			}
		});
    cancel.setMnemonic('C');
    cancel.addActionListener(new ActionListener()
    {
			public void actionPerformed(@SuppressWarnings("unused") ActionEvent e)
			{
        cancelAction();
			}
		});
    resultsTable();
    // This object is added as key listener to each input component, so Enter and Alt+F1 reach
    // keyTyped and keyPressed whichever of them has focus.
    dialog.addKeyListener(this);
		okay.addKeyListener(this);
		cancel.addKeyListener(this);
		importEmailTable.addKeyListener(this);
		
		outlookFolderName.addKeyListener(this);
		chooseFolder.addKeyListener(this);
		contactEmailAddress.addKeyListener(this);
		
		JPanel emailDetails = new JPanel();
    emailDetails.setLayout(new BorderLayout());
		
    emailDetails.add(setupToolBar(), BorderLayout.NORTH);
		emailDetails.add(importEmailTableScrollPane, BorderLayout.CENTER);
		 
		JPanel buttonPanel = new JPanel();
	  // Two rows and any number of columns, which stacks Ok above Cancel with a 3-pixel gap.
	  buttonPanel.setLayout(new GridLayout(2, 0, 0, 3));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);
		
		JPanel dialogPanel = new JPanel();
		
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints(); 
		dialogPanel.setLayout(layout);
		
		// Anchoring NORTH keeps the button column level with the top of the table panel instead of
		// centred beside it.
		gbc.anchor = GridBagConstraints.NORTH;
		layout.setConstraints(emailDetails, gbc);
		dialogPanel.add(emailDetails);
		
		gbc.insets = new Insets(5, 10, 0, 0);
		layout.setConstraints(buttonPanel, gbc);
		dialogPanel.add(buttonPanel);
		
		dialogPanel.setBorder(new EmptyBorder(0, 0, 0, 5));
		
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);
		 
		dialog.pack();
    
    // The size is clamped only to compute the position; the dialog is not resized. Example: a
    // packed height of 1000 on a 768-pixel screen becomes 384, giving y = (768 - 384) / 2 + 30 =
    // 222.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = dialog.getSize();
    if(dialogSize.height > screenSize.height)
      dialogSize.height= screenSize.height / 2;
    if(dialogSize.width > screenSize.width)
      dialogSize.width= screenSize.width;
    
    dialog.setLocation((screenSize.width - dialogSize.width) / 2, ((screenSize.height - dialogSize.height) / 2) + 30);
	}

//////////////////////////outlook////////////////////////////
	
	private JToolBar setupToolBar()
	{
		// Holds the sender filter field, the read-only folder name, and the Choose and Find
		// buttons, all in one left-aligned flow panel.
		JToolBar toolBar = new JToolBar();
		
		outlookFolderName.setEditable(false);
    chooseFolder.setPreferredSize(new Dimension(80, 22));
		chooseFolder.setMaximumSize(new Dimension(80, 22));
		chooseFolder.setToolTipText("Choose an Outlook folder");
    chooseFolder.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
        try
				{
	    			// The Outlook connection is created lazily and kept in Params, so this button
	    			// and init share one instance.
	    			if(Params.outlookApplication == null)
	    				Params.outlookApplication = new Outlook();
	    			
            		outlookFolder = FolderChooser.open(Params.frame, Params.outlookApplication.getFolders());
            		// When the chooser returns null, the previous folder and its displayed name
            		// are kept.
            		if (outlookFolder != null) {
            			outlookFolderName.setText(outlookFolder.getName());
            		}
        	}
        catch(ComponentObjectModelException ex)
          {
				    // COM failures also show the HResult code; any other exception shows only its
				    // message.
				    JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " HResult: " + ex.getHResult(),
		                                      "Error", JOptionPane.ERROR_MESSAGE);
					}
					catch(Exception ex)
        	{
        		JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        	}
      }
    });
		
		// Reruns the query with the current filter and folder; changing either one alone does not
		// refresh the table.
		JButton find = new JButton(Images.findIcon);
		find.setPreferredSize(new Dimension(22, 22));
		find.setMaximumSize(new Dimension(22, 22));
		find.setToolTipText("Find");
		find.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				find();
      }
    });
    
    JPanel toolBarPanel = new JPanel();
    toolBarPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    
    toolBarPanel.add(new JLabel(" Emails from: "));
    toolBarPanel.add(contactEmailAddress);
    
    toolBarPanel.add(outlookFolderLabel);
    toolBarPanel.add(outlookFolderName);
    
    toolBarPanel.add(new JLabel("  "));
    toolBarPanel.add(chooseFolder);
    
    toolBarPanel.add(new JLabel("  "));
    toolBarPanel.add(find);
    
    toolBar.add(toolBarPanel);
		
		toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));
		toolBar.setFloatable(false);
    
    return toolBar;
	}
	
//////////////////////////import//////////////////////////////
  private void resultsTable()
  {
    importEmailTable.setPreferredScrollableViewportSize(new Dimension(750, 400));
		// Four times the default row height leaves room for several lines of the Message column;
		// for example, 16 pixels become 64.
		importEmailTable.setRowHeight((importEmailTable.getRowHeight()) * 4);
    setColumnSizes();
		setColumnCells();
		importEmailTable.setShowHorizontalLines(false);
    
		importEmailTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() 
    {
        public void valueChanged(ListSelectionEvent e)
        {
          // The old value must be saved before selectedRow is overwritten, or the Enter handlers
          // would get the row Enter moved to.
          previousSelectedRow = selectedRow;
          //Get the minimum row index
            ListSelectionModel lsm = (ListSelectionModel) e.getSource();
          selectedRow = lsm.getMinSelectionIndex();
        }}); 
        
        importEmailTable.addMouseListener(new MouseAdapter()
    { 
						public void mouseClicked(MouseEvent e)
						{
							// A double-click takes selectedRow, which the first click of the pair
							// has already set to the clicked row.
							if(e.getClickCount() == 2)
              {
                selectEmail(selectedRow);
                emailSelected = true;
                dialog.dispose();
              }
						}
          });
          
          importEmailTable.addKeyListener(new KeyAdapter()
    { 
            public void keyTyped(KeyEvent ke)
            {
              if(ke.getKeyChar() == '\n')
              {
                //Enter has already moved the selection on, so take the row selected before it
                selectEmail(previousSelectedRow);
                emailSelected = true;
                dialog.dispose();
              }
            }
          
            });
    
  }
  
  /**
   * Indexes follow columnNames; the widths 150 + 200 + 300 + 100 add up to the 750-pixel viewport
   * width set in resultsTable.
   */
  private void setColumnSizes()
	{
    TableColumn column = null;
    
      column =importEmailTable.getColumnModel().getColumn(0);
      column.setPreferredWidth(150);
      
      column = importEmailTable.getColumnModel().getColumn(1);
      column.setPreferredWidth(200);
      
      column = importEmailTable.getColumnModel().getColumn(2);
      column.setPreferredWidth(300);
    
      column = importEmailTable.getColumnModel().getColumn(3);
      column.setPreferredWidth(100);
	}
  
  /**
   * Needed again after each fireTableChanged(null), because JTable treats a null event as a
   * structure change and rebuilds its columns, dropping custom renderers and editors.
   */
  private void setColumnCells()
	{	
	
		//header
		TableCellRenderer headerRenderer = importEmailTable.getTableHeader().getDefaultRenderer();
				
		// The header renderer is shared by every column, so this tooltip and centring apply to all
		// four headers.
		if(headerRenderer instanceof DefaultTableCellRenderer == true)
		{
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Email Messages");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    MultiLineCellRenderer multiLineRenderer= new MultiLineCellRenderer();
    MultiLineCellEditor editor = null;
    
				
		// Each column gets a new renderer instance so that each keeps its own tooltip.
		renderer = new MyDefaultCellRenderer(); 
		renderer.setToolTipText("From");
		renderer.setHorizontalAlignment(JLabel.LEFT);
    
		importEmailTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Subject");
		renderer.setHorizontalAlignment(JLabel.LEFT);
    
    importEmailTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
    
    multiLineRenderer= new MultiLineCellRenderer(false);
    multiLineRenderer.setToolTipText("Message");
    importEmailTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
    
    // Column 2 is the only editable column, so clicks and keys there go to this editor; its
    // handlers repeat the table's double-click and Enter behaviour, including the use of
    // previousSelectedRow for Enter.
    editor = new MultiLineCellEditor(Params.frame, "Message", false, true);  
    editor.addMouseListener(new MouseAdapter()
    { 
						public void mouseClicked(MouseEvent e)
						{
							if(e.getClickCount() == 2)
              {
                selectEmail(selectedRow);
                emailSelected = true;
                dialog.dispose();
              }
						}
    });
          
    editor.addKeyListener(new KeyAdapter()
    { 
            public void keyTyped(KeyEvent ke)
            {
              if(ke.getKeyChar() == '\n')
              {
                selectEmail(previousSelectedRow);
                emailSelected = true;
                dialog.dispose();
              }
            }
          
    });
    importEmailTable.getColumnModel().getColumn(2).setCellEditor(editor);
    
    	renderer = new MyDefaultCellRenderer();
    	renderer.setToolTipText("Sent date");
    	renderer.setHorizontalAlignment(JLabel.CENTER);
    	importEmailTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
	}
  
  /**
   * Places the row's top-left cell at the top of the viewport and repaints the main frame.
   */
  private void scrollRowToVisible(int row)
  {
		JViewport viewport = importEmailTableScrollPane.getViewport();
		Rectangle rect = importEmailTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}
  
  private void selectEmail(int rowId)
	{
    // An empty selection (-1) is treated as the first row.
    if(rowId < 0)
      rowId = 0;
    selectedEmailMessage = importEmailModel.getKeyValueAt(rowId, 0);
	}
  private void okayAction()
  {
    // With no rows or no valid selection, Ok does nothing and the dialog stays open.
    if(selectedRow < 0 || selectedRow >= importEmailModel.getRowCount())
      return;
    selectEmail(selectedRow);
    emailSelected = true;
    dialog.dispose();
  }
  private void cancelAction()
  {
    emailSelected = false;
    dialog.dispose();
  }
  
  /**
   * Points the dialog at the default Inbox; on failure the error is shown and outlookFolder keeps
   * its earlier value.
   */
  public void init()
  {
  	try
    {
    	if(Params.outlookApplication == null)
    		Params.outlookApplication = new Outlook();
    	outlookFolder = Params.outlookApplication.getDefaultFolder(FolderType.INBOX);
    	outlookFolderName.setText(outlookFolder.getName());
    }
    catch(ComponentObjectModelException ex)
    {
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " HResult: " + ex.getHResult(),
                     "Error", JOptionPane.ERROR_MESSAGE);
		}
		catch(Exception ex)
  	{
  		JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
  	}
  }
  
  /**
   * Column setup is reapplied because clear() fires a null event that rebuilds the table columns.
   */
  public void clear()
	{
    importEmailModel.clear();
    setColumnSizes();
	setColumnCells();
	}
	
	public void find()
  	{
		// The wait cursor is set on both the frame and the table header for the duration of the
		// query, and is reset at the end of this method.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		importEmailTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			// Any exception, including one from a null folder, is reported, and the table keeps
			// whatever rows the model holds.
			importEmailModel.executeQuery();
		}
  	 	catch(Exception e)
    	{
  	 	JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", 
            JOptionPane.ERROR_MESSAGE);
    	}
		setColumnSizes();
		setColumnCells();
  		// With no matching mail, the model is emptied and the columns are set up again.
  		if(importEmailModel.getRowCount() < 1)
		{
			importEmailModel.clear();
			importEmailModel.clear();
			setColumnSizes();
			setColumnCells();
		}      			
    	else
      	{
			// Selecting row 0 fires the selection listener, so selectedRow becomes 0 and Ok or
			// Enter work at once; focus goes to the table so the keyboard acts on it.
			importEmailTable.addRowSelectionInterval(0, 0);
	        importEmailTable.requestFocus();
		}
      		
  		Params.frame.setCursor(Cursor.getDefaultCursor());
		importEmailTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Keeps two parallel vectors: rows holds the four display strings and keys holds the mail
	 * object, both at the same index, which is how a selected table row maps back to its
	 * OutlookMail.
	 */
	class ImportEmailModel extends AbstractTableModel
  {
		String[] columnNames= {"From", "Subject", "Message", "Sent"};
    
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
	  		
	  	public ImportEmailModel()
		{
	  	}
	  	
	  	public void executeQuery() throws Exception
	  	{
	    	// Used as a formatter only: setDateTime takes the item's received time and getText
	    	// returns it in the configured display format for the Sent column.
	    	DateTimeField sentDate = new DateTimeField();
	    	
	    	//set date format
	    	sentDate.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, 
	          Params.timeDelimiter, Params.dateTimeDBFormat);
	    	
	    	// New vectors replace the old ones, so rows from the previous query are dropped before
	    	// the folder is read.
	    	rows = new Vector<Vector<Object>>();
	  		keys = new Vector<Vector<Object>>();
	    	
	  		ItemsIterator iterator = outlookFolder.getItems().iterator();
	  		while (iterator.hasNext())
	      	{
	  			OutlookItem item = iterator.nextItem();
	  			// Items that are null or not mail, such as meetings or contacts, are skipped.
	  			if(item != null && item.getType().isMail())
	  			{
	  				OutlookMail email = (OutlookMail) (Object) item;
	  					
	  				// An exception while reading one item skips only that item; the loop goes on
	  				// with the next.
	  				try
	  				{
	  					String fromList = "";
	  					
	  					fromList = email.getSenderName();
	  					email.getTo();
	  					email.getCC();
	  					email.getBCC();
	  					
	  					String subject = email.getSubject();
	  					String messageText = email.getBody();
	  					sentDate.setDateTime(email.getReceivedTime());
	  					
	  					boolean attachment = false;
	  					if(email.getAttachmentsCount() > 0)
	  						attachment = true;
	  					
	  					//Keep the message when no sender filter is set, or when the name or address matches it
	  					if(contactEmailAddress.getText().equals("") ||
	  					   fromList.equalsIgnoreCase(contactEmailAddress.getText()) || 
	  					   email.getSenderEmailAddress().equalsIgnoreCase(contactEmailAddress.getText()))
	  					{
	  						// Element order must match columnNames: sender name, subject, body,
	  						// formatted time.
	  						Vector<Object> newRow = new Vector<Object>();
			  				newRow.add(fromList);
			  				newRow.add(subject);			
			  				newRow.add(messageText); 		
			  				newRow.add(sentDate.getText());//date
			  			
			  				rows.add(newRow);
			  			
			  				// Column 0 of the key row is the element selectEmail(int) reads.
			  				Vector<Object> newKey = new Vector<Object>();
			  				newKey.add(email);
			  				keys.add(newKey);
	  					}
	  				}
  	      			catch(Exception ex)
	        		{
	        		}
	      		}	
	        }
	  		
	  		try
			{
				// A null event makes the JTable reload everything and rebuild its columns; find()
				// then reapplies the widths and renderers.
				fireTableChanged(null);
			}
			catch(Exception tce)
			{
			}	
		}

	  	public void clear()
		{
	  		rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
	  		try
			{
				fireTableChanged(null);
			}
			catch(Exception tce)
			{
			}	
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
	  		// An index outside 0 to 3 throws before this check is reached.
	  		if(columnNames[column] != null)
	  			return columnNames[column];
	  		else
	  			return "";
	  	}
	
	  	public Class getColumnClass(int column)
	  	{
	  		if(column == 0)
	    		return String.class;
	  		else if(column == 1)
	    		return String.class;
	  		else if(column == 2)
	    		return String.class;
	  		else if(column == 3)
	    		return String.class;
	  		else
	    		return Object.class;
	  	}
	  	
	  	/**
	  	 * Only Message is editable, which lets the multi-line editor open on that column.
	  	 */
	  	public boolean isCellEditable(int row, int column)
	  	{
	  		if(column == 2)
	  			return true;
	  		else
	  			return false;
	  	}
	  	
	  	public Object getValueAt(int aRow, int aColumn)
	  	{
	  		Vector<Object> row = (Vector<Object>) rows.elementAt(aRow);
	    	return row.elementAt(aColumn);
	  	}
	  	
	  	public Object getKeyValueAt(int aRow, int aColumn)
	  	{
	  		Vector<Object> key = (Vector<Object>) keys.elementAt(aRow);
	    	return key.elementAt(aColumn);
	  	}
	  	
	  	
	  	/**
	  	 * Edits change only the display row; the mail object in keys is untouched.
	  	 */
	  	public void setValueAt(Object value, int row, int column)
	  	{	
	  		Vector<Object> dataRow = (Vector<Object>) rows.elementAt(row);
	  		
	  		dataRow.setElementAt(value, column); 					
	    	fireTableCellUpdated(row, column);
	  	}
	  	
	  	/**
	  	 * Fires no event, because key values are never shown in the table.
	  	 */
	  	public void setKeyValueAt(Object value, int row, int column)
	  	{
	  		Vector<Object> keyRow = (Vector<Object>) keys.elementAt(row);
	    	keyRow.setElementAt(value, column);
	  	}
	}
	
	
/////////////////////////key methods///////////////////////////
	public void keyPressed(KeyEvent ke)
	{
		//Help
		if(KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers()).equals(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 
           KeyEvent.ALT_MASK)))
			help();
	}
	/**
	 * Required by KeyListener; release events are not used.
	 */
	public void keyReleased(@SuppressWarnings("unused") KeyEvent ke)
    {
    }
    
    public void keyTyped(KeyEvent ke)
    {
    	// The table is left out because its own KeyAdapter already handles Enter using
    	// previousSelectedRow; handling it here as well would run the pick twice.
    	if(ke.getKeyChar() == '\n' && ke.getSource() != importEmailTable)
    		okayAction();
    }
	
	public void help()
	{
	
	}
}
