package com.welrira.orchestrate;

import com.welrira.textfields.TextArea;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.FontComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

/** 
    Address labels class. contains methods to print address labels
*/

class AddressLabel {
	
	
	
	/** indicates a single address label mode */
	private final static byte SINGLE_ADDRESS_MODE = 0;
	/** indicates a multiple address label mode */
	private final static byte MULTI_ADDRESS_MODE = 1;
	/** the object that created this object */
	private Object parent;
	/** indicates whether in multiple or single address mode */
	private byte mode;
	/** address details */
	private String addressDetails;
	/** vector containing multiple address details */
	private Vector multipleAddressDetails;
	/** the dialog within which all address label components will be placed */
	private EscapeDialog dialog;
	/** the dialog for setting up label types */
	private EscapeDialog labelTypeDialog;
	/** facility to list and select the available font faces */
	private FontComboBox fontFace;
	/** facility to list and select the available font sizes */
	private JComboBox fontSize;
	/** facility to enter address label details */
	private TextArea labelDetails = new TextArea(10,30);
	/** facility to view address label details */
	private LabelAddresses labelAddresses = new LabelAddresses();
	/** set up address label types */
	private JButton labelSetup;
	/** button to print address label */
	private JButton print;
	/** button to export label to word */
	private JButton exportToWord;
	/** button to close dialog */
	private JButton cancel;
	/** label label type */
	private JLabel labelTypeLabel = new JLabel("Label type: ");
	/** list labels stored in database */
	private JComboBox labelType = new JComboBox();
	/** group of print options: full page or single label */
	private ButtonGroup printGroup = new ButtonGroup();
	/** print full page */
	private JRadioButton fullPage = new JRadioButton(" Full page of the same label",true);
	/** print single label */
	private JRadioButton singleLabel = new JRadioButton(" Single label",false);
	/** dummy row and column spinner value */
	private Integer value = new Integer(1);
	/** dummy minimum row and column spinner value */
	private Integer min = new Integer(1);
	/** dummy maximum row and column spinner value */
	private Integer max = new Integer(10);
	/** dummy row and column spinner step value */
	private Integer step = new Integer(1);
	/** spinner model for the selected row requested by the user */
	private SpinnerNumberModel labelRowModel = new SpinnerNumberModel(value, min, max, step);
	/** spinner for the selected row requested by the user */
	private JSpinner labelRow = new JSpinner(labelRowModel);
	/** label as "row" */
	private JLabel labelRowLabel = new JLabel("Row: ");
	/** spinner model for the selected column requested by the user */
	private SpinnerNumberModel labelColumnModel = new SpinnerNumberModel(value, min, max, step);
	/** spinner for the selected column requested by the user */
	private JSpinner labelColumn = new JSpinner(labelColumnModel);
	/** label as "column" */
	private JLabel labelColumnLabel = new JLabel("Column: ");
	/** address label setup */
	private LabelType labelTypes = new LabelType();
	/** address label ID's */
	private Vector<Long> labelTypeIDs = new Vector<Long>();
	/** address label names */
	private Vector<String> labelTypeNames = new Vector<String>();
	/** the selected label font face */
	private String labelFontFace = Params.defaultFontFace;
	/** the selected label font size */
	private int labelFontSize = Params.defaultLabelDetailFontSize;
	/** label font */
	private Font labelFont = new Font(Params.defaultFontFace,Font.PLAIN,Params.defaultLabelDetailFontSize);
	
	
	
	
	/** constructor for processing a single address label 
	    @param addressDetails address details
		@param parent the object that created this object
	*/	
	AddressLabel(String addressDetails, Object parent) {
		this.addressDetails = addressDetails;
		this.parent = parent;
		
		// The mode must be set before createDialog, which reads it to choose the title, layout and
		// controls.
		mode = SINGLE_ADDRESS_MODE;
		
		// If loading fails, the error is shown and the dialog still opens with an empty type list.
		// Printing is then refused because no type is selected.
		try {setupLabelTypes();}
		catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);}
		
		createDialog();
	}
	
	
	
	
	/** constructor for processing multiple address labels 
	    @param multipleAddressDetails a vector containing multiple address label details
		@param parent the object that created this object
	*/	
	AddressLabel(Vector<String> multipleAddressDetails, Object parent) {
		this.multipleAddressDetails = multipleAddressDetails;
		this.parent = parent;
		
		// The mode must be set before createDialog, as in the single address constructor.
		mode = MULTI_ADDRESS_MODE;
		
		try {setupLabelTypes();}
		catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);}
		
		// The addresses are handed to the list view before the dialog lays it out.
		labelAddresses.find(multipleAddressDetails);
		
		createDialog();
	}
	
	
	
	
	/** Sets up address label dialog. */
	
	private void createDialog() {
		
		String dialogTitle = "Address Label";
		if (mode == MULTI_ADDRESS_MODE) dialogTitle = "Address Labels";
		dialog = new EscapeDialog(Params.frame,dialogTitle,false);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				// Selecting the first type fires the combo listener, which loads that type's row
				// and column limits into the spinners. Single mode starts on full page, so the row
				// and column controls start disabled.
				if (!labelTypeIDs.isEmpty()) labelType.setSelectedIndex(0);
				if (mode == SINGLE_ADDRESS_MODE) {
					fullPage.setSelected(true);
					labelRowLabel.setEnabled(false);
					labelRow.setEnabled(false);
					labelColumnLabel.setEnabled(false);
					labelColumn.setEnabled(false);
					labelDetails.requestFocus();
				}
			}
			// This runs after dispose, for example from the Cancel button, and passes the notice
			// on to the creating object.
			public void windowClosed(WindowEvent e) {
				// inform object that created dialog that it has been closed
				dialogClosed();
			}
		});
		
		Vector<String> fonts = new Vector<String>();
		for (int i=0;i<Params.fontFaces.length;i++) fonts.addElement(Params.fontFaces[i]);
		fontFace = new FontComboBox(fonts);
		fontFace.setEditable(false);
		fontFace.setPreferredSize(new Dimension(140,20));
		fontFace.setBackground(Color.white);
		fontFace.setSelectedItem(Params.defaultFontFace);
		// The initial face and size are selected before listeners are attached. This listener
		// reads fontSize, which is still null until it is created below.
		fontFace.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				labelFontFace = (String)fontFace.getSelectedItem();
				// Params.fontSizes holds strings, hence the cast before parsing.
				labelFontSize = Integer.parseInt((String)fontSize.getSelectedItem());
				labelFont = new Font(labelFontFace,Font.PLAIN,labelFontSize);
				labelDetails.setFont(labelFont);
				labelAddresses.setFont(labelFont);
			}
		});
		
		fontSize = new JComboBox(Params.fontSizes);
		fontSize.setEditable(false);
		fontSize.setPreferredSize(new Dimension(45,20));
		fontSize.setBackground(Color.white);
		fontSize.setSelectedItem(""+Params.defaultLabelDetailFontSize);
		fontSize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				labelFontFace = (String)fontFace.getSelectedItem();
				labelFontSize = Integer.parseInt((String)fontSize.getSelectedItem());
				labelFont = new Font(labelFontFace,Font.PLAIN,labelFontSize);
				labelDetails.setFont(labelFont);
				labelAddresses.setFont(labelFont);
			}
		});
		
		labelDetails.setLineWrap(true);
		labelDetails.setWrapStyleWord(true);
		labelDetails.setFont(labelFont);
		labelDetails.setText(addressDetails);
		
		JPanel fontPanel = new JPanel();
		fontPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		fontPanel.add(new JLabel("Font face: "));
		fontPanel.add(fontFace);
		fontPanel.add(new JLabel("  Size: "));
		fontPanel.add(fontSize);
		
		JPanel dialogPanel = new JPanel();
		dialogPanel.setLayout(new BorderLayout(0,5));
		dialogPanel.add(fontPanel,BorderLayout.NORTH);
		// Single mode edits one address as free text. Multi mode shows the list of supplied
		// addresses instead.
		if (mode == SINGLE_ADDRESS_MODE) dialogPanel.add(new JScrollPane(labelDetails),BorderLayout.CENTER);
		else dialogPanel.add(labelAddresses,BorderLayout.CENTER);
		dialogPanel.setBorder(new EmptyBorder(5,5,5,5));
		
		dialog.getContentPane().add(setupControlPanel(),BorderLayout.EAST);
		dialog.getContentPane().add(dialogPanel,BorderLayout.CENTER);
		dialog.pack();
		Dimension screenSize =  Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		// getSize returns a copy, so these caps only affect the centring below, not the dialog's
		// size. For example, on a 1080-pixel-high screen a 1200-pixel-high dialog is centred as if
		// it were 540 high, so y = 270.
		if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height/2;
		if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width - dialogSize.width)/2 , (screenSize.height - dialogSize.height)/2 );
		dialog.setVisible(true);
	}
	
	
	
	
	/** Creates control panel. 
	    @return JPanel
	*/
	
	private JPanel setupControlPanel() {
		
		cancel = new JButton("Cancel");
		cancel.setPreferredSize(new Dimension(80,25));
		cancel.setMaximumSize(new Dimension(80,25));
		cancel.setMnemonic('C');
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				dialog.dispose();
			}
		});
		
		print = new JButton("Print");
		print.setPreferredSize(new Dimension(80,25));
		print.setMaximumSize(new Dimension(80,25));
		print.setMnemonic('P');
		print.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					print();
					dialog.requestFocus();
				}
				catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);}
			}
		});
		
		labelSetup = new JButton("Types");
        labelSetup.setPreferredSize(new Dimension(80,25));
		labelSetup.setMaximumSize(new Dimension(80,25));
		labelSetup.setMnemonic('Y');
		labelSetup.setToolTipText("Label types");
		labelSetup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// -1 means no label type was selected. This assumes stored IDs are never
					// negative.
					Long currentLabelTypeID = new Long(-1);
					if (!labelTypeIDs.isEmpty()) currentLabelTypeID = (Long)labelTypeIDs.elementAt(labelType.getSelectedIndex());
					// The label types dialog is not modal, so this returns at once and the reload
					// below runs before any edits are saved. The Ok handler reloads again after
					// saving.
					labelSetup(); // set up dialog
					setupLabelTypes(); // get label types stored in db
					// The previous choice is restored by ID, not by index, because the list is
					// ordered by Name and its positions can shift after a reload.
					if (currentLabelTypeID > -1) {
						for (int i=0;i<labelTypeIDs.size();i++) {
							Long labelTypeID = (Long)labelTypeIDs.elementAt(i);
							if (labelTypeID.equals(currentLabelTypeID)) {
								labelType.setSelectedIndex(i);
								break;
							}	
						}
					}
					dialog.requestFocus();
				}
				catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);}
			}
		});
		
		exportToWord = new JButton(Images.wordLogoIcon);
		exportToWord.setPreferredSize(new Dimension(22,25));
		exportToWord.setMaximumSize(new Dimension(22,25));
		exportToWord.setToolTipText("Export to Word");
		exportToWord.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {exportToWord();}
				catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);}
			}
		});
		
		labelType.setEditable(false);
		labelType.setPreferredSize(new Dimension(130,20));
		labelType.setBackground(Color.white);
		labelType.setFont(labelType.getFont().deriveFont(Font.PLAIN));
		labelType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {setRowsAndColumns();}
				catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);}
			}
		});
		
		printGroup.add(fullPage);
		printGroup.add(singleLabel);
		// setup full page listeners
		fullPage.setMnemonic('F');
		// Both radio listeners apply the same rule. Row and column are enabled only while single
		// label is selected.
		fullPage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (fullPage.isSelected()) {
					labelRowLabel.setEnabled(false);
					labelRow.setEnabled(false);
					labelColumnLabel.setEnabled(false);
					labelColumn.setEnabled(false);
				}
				else {
					labelRowLabel.setEnabled(true);
					labelRow.setEnabled(true);
					labelColumnLabel.setEnabled(true);
					labelColumn.setEnabled(true);
				}	
			}
		});
		// setup single page listeners
		singleLabel.setMnemonic('N');
		// This is the same logic as the full page listener, so either button leaves the spinners
		// consistent with the group state.
		singleLabel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (fullPage.isSelected()) {
					labelRowLabel.setEnabled(false);
					labelRow.setEnabled(false);
					labelColumnLabel.setEnabled(false);
					labelColumn.setEnabled(false);
				}
				else {
					labelRowLabel.setEnabled(true);
					labelRow.setEnabled(true);
					labelColumnLabel.setEnabled(true);
					labelColumn.setEnabled(true);
				}	
			}
		});
		
		// set up labels
		labelTypeLabel.setLabelFor(labelType);
		labelTypeLabel.setDisplayedMnemonic('T');
		labelRowLabel.setLabelFor(labelRow);
		labelRowLabel.setDisplayedMnemonic('R');
		labelRow.setPreferredSize(new Dimension(40,20));
		labelColumnLabel.setLabelFor(labelColumn);
		labelColumnLabel.setDisplayedMnemonic('O');
		labelColumn.setPreferredSize(new Dimension(40,20));
		
		// sort out label type panel
		JPanel labelTypePanel = new JPanel();
		labelTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		labelTypePanel.add(labelTypeLabel);
		labelTypePanel.add(labelType);
		
		// sort out full page panel
		JPanel fullPagePanel = new JPanel();
		fullPagePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		fullPagePanel.add(fullPage);
		
		// sort out single label panel
		JPanel singleLabelPanel = new JPanel();
		singleLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		singleLabelPanel.add(singleLabel);
		
		// sort out offset label panel
		JPanel offsetLabelPanel = new JPanel();
		offsetLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		offsetLabelPanel.add(new JLabel("Start printing at label:"));
		
		// put row and column together
		JPanel selectedLabelPanel = new JPanel();
		selectedLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		selectedLabelPanel.add(labelRowLabel);
		selectedLabelPanel.add(labelRow);
		selectedLabelPanel.add(new JLabel("  "));
		selectedLabelPanel.add(labelColumnLabel);
		selectedLabelPanel.add(labelColumn);
		
		// sort out control buttons
		JPanel buttonPanel = new JPanel();
		// The empty label fills the fourth cell so the three buttons keep equal sizes in the 2x2
		// grid.
		buttonPanel.setLayout(new GridLayout(2,2,5,5));
		buttonPanel.add(print);
		buttonPanel.add(cancel);
		buttonPanel.add(labelSetup);
		buttonPanel.add(new JLabel());
		
		Box controlBox = Box.createVerticalBox();
		Box buttonBox = Box.createHorizontalBox();
		Box labelTypeBox = Box.createHorizontalBox();
		Box fullPageBox = Box.createHorizontalBox();
		Box singleLabelBox = Box.createHorizontalBox();
		Box offsetLabelBox = Box.createHorizontalBox();
		Box selectedLabelBox = Box.createHorizontalBox();
		buttonBox.add(buttonPanel);
		labelTypeBox.add(labelTypePanel);
		fullPageBox.add(fullPagePanel);
		singleLabelBox.add(singleLabelPanel);
		offsetLabelBox.add(offsetLabelPanel);
		selectedLabelBox.add(Box.createHorizontalStrut(25));
		selectedLabelBox.add(selectedLabelPanel);
		
		controlBox.add(buttonBox);
		controlBox.add(Box.createVerticalStrut(10));
		controlBox.add(labelTypeBox);
		controlBox.add(Box.createVerticalStrut(10));
		// Single mode offers full page or single label. Multi mode only asks where to start, using
		// the same row and column spinners.
		if (mode == SINGLE_ADDRESS_MODE) {
		    controlBox.add(fullPageBox);
		    controlBox.add(singleLabelBox);
    	}
	    else {
	    	controlBox.add(offsetLabelBox);
	    }	
		controlBox.add(selectedLabelBox);
		
		JPanel controlPanel = new JPanel();
		controlPanel.add(controlBox);
		
		return controlPanel;
	}
	
	
	
	
	/** sets up the label types dialog */
	
	private void labelSetup() throws Exception {
	
		JButton okay = new JButton("Ok");
		// This local button hides the cancel field of the main dialog.
		JButton cancel = new JButton("Cancel");
		
		labelTypeDialog = new EscapeDialog(Params.frame,"Address Label Types",false);
		
		labelTypeDialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
				// The table is loaded from the database each time the dialog opens.
				labelTypes.init(); // initialise table with data from database
				okay.requestFocus();
			}
			public void windowClosing(WindowEvent e) {
				labelSetup.requestFocus();
			}
			public void windowClosed(WindowEvent e) {
				labelSetup.requestFocus();
			}
		});
		
		okay.setMnemonic('O');
		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					labelTypes.save();
					// Saving and commit happen as one unit. On any failure the transaction is
					// rolled back, and rollback errors are ignored so the original message is the
					// one shown. The dialog stays open so the edits are not lost.
					Params.db.commit();
					labelTypeDialog.dispose();
					setupLabelTypes(); // get label types stored in db
				}
				catch (SQLException ex) {
					try {Params.db.rollback();}
					catch (Exception re) {}
					JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
				catch (Exception ex) {
					try {Params.db.rollback();}
					catch (Exception re) {}
					JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		cancel.setMnemonic('C');
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (labelTypes.modified()) {
					// YES saves as Ok does, and NO closes without saving. CANCEL or closing the
					// prompt leaves the types dialog open.
					int option = JOptionPane.showConfirmDialog(Params.frame,"Do you want to save the changes made","Save Changes",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
					if (option == JOptionPane.YES_OPTION) {
						try {
							labelTypes.save();
							Params.db.commit();
							labelTypeDialog.dispose();
							setupLabelTypes(); // get label types stored in db
						}
						catch (SQLException ex) {
							try {Params.db.rollback();}
							catch (Exception re) {}
							JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
						}
						catch (Exception ex) {
							try {Params.db.rollback();}
							catch (Exception re) {}
							JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
						}
					}
					else if (option == JOptionPane.NO_OPTION) {
						labelTypeDialog.dispose();
					}
				}
				else {
					labelTypeDialog.dispose();
				}
			}
		});
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(2,0,0,5));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);
		
		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BorderLayout());
		rightPanel.add(buttonPanel,BorderLayout.NORTH);
		rightPanel.setBorder(new EmptyBorder(5,0,0,5));
		
		labelTypeDialog.getContentPane().add(labelSetupToolBar(),BorderLayout.NORTH);
		labelTypeDialog.getContentPane().add(labelTypes, BorderLayout.CENTER);
		labelTypeDialog.getContentPane().add(rightPanel, BorderLayout.EAST);
		labelTypeDialog.pack();
		Dimension screenSize =  Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = labelTypeDialog.getSize();
		// The same copy-only capping is used for centring, as in the main dialog.
		if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height/2;
		if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
		labelTypeDialog.setLocation((screenSize.width - dialogSize.width)/2 , (screenSize.height - dialogSize.height)/2 );
		labelTypeDialog.setVisible(true);
	}
	
	
	
	
	/** Sets up the label setup toolbar. 
	    @return JToolBar
	*/
	
	private JToolBar labelSetupToolBar() {
	
		JButton add = new JButton(Images.addIcon);
		add.setPreferredSize(new Dimension(22,22));
		add.setMaximumSize(new Dimension(22,22));
		add.setToolTipText("Add record");
		add.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) {labelTypes.add();}});
		
		JButton delete = new JButton(Images.deleteIcon);
		delete.setPreferredSize(new Dimension(22,22));
		delete.setMaximumSize(new Dimension(22,22));
		delete.setToolTipText("Delete record");
		delete.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent ae) {
				try {labelTypes.delete();}
				catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);}
			}
		});
		
		JToolBar toolBar = new JToolBar();
		toolBar.add(add);
		toolBar.add(delete);
		toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));
		toolBar.setFloatable(false);
		
		return toolBar;
	}
	
	
	
	
	/** get the label types stored in the database */
	
	private void setupLabelTypes() throws Exception {
		// The ID and name vectors and the combo items are rebuilt together so that combo index i
		// always matches element i of both vectors. removeAllItems fires the listener with index
		// -1, which setRowsAndColumns ignores.
		labelTypeIDs = new Vector<Long>();
		labelTypeNames = new Vector<String>();
		labelType.removeAllItems();
		
		// Ordering by Name fixes the combo order, and the parallel ID vector follows the same
		// order.
		String query = " select ID,"+
			"\t Name from"+
			"\t tblAddressLabel order by Name";
		
		try {
			String name;
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				long ID = resultSet.getLong(1);
				name = resultSet.getString(2);
				// A null name is kept as null and still added, so the vectors stay aligned with
				// the combo.
				if (name != null) name = name.trim();
				// The ID must be added before the name is added to the combo box. The first
				// addItem on an empty combo selects that item and fires its action listener, which
				// runs setRowsAndColumns. That method looks up labelTypeIDs by the selected index,
				// so the ID has to be there already.
				labelTypeIDs.addElement(new Long(ID));
				labelTypeNames.addElement(name);
				labelType.addItem(name);
			}
			resultSet.close();
		}
		catch (SQLException ex) {throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}
	}
	

	
	
	/** set up row and column spinners according to respective information from database */
	
	private void setRowsAndColumns() throws Exception {
		// There is no selection while the combo is being cleared or is empty.
		if (labelType.getSelectedIndex() < 0) return;
		long addressLabelID = ((Long)labelTypeIDs.elementAt(labelType.getSelectedIndex())).longValue();
		
		String query = " select NumberOfRows,"+
			"\t NumberOfColumns from"+
			"\t tblAddressLabel where"+
			"\t ID = "+addressLabelID;
	
		try {
			// This uses a second statement because setRowsAndColumns can run from within the loop
			// in setupLabelTypes. Running a new query on db_statement would close the result set
			// that loop is still reading.
			ResultSet resultSet = Params.db_statement2.executeQuery(query);
			if (resultSet.next()) {
				int numberOfRows = resultSet.getInt(1);
				int numberOfColumns = resultSet.getInt(2);
				
				// Both spinners restart at 1, with the maximum taken from the label type. For
				// example, 7 rows and 3 columns give ranges of 1..7 and 1..3. A stored count below
				// 1 makes the SpinnerNumberModel constructor throw IllegalArgumentException,
				// because the value 1 would exceed the maximum.
				Integer value = new Integer(1);
				Integer min = new Integer(1);
				Integer step = new Integer(1);
				Integer max = new Integer(numberOfRows);
				labelRowModel = new SpinnerNumberModel(value, min, max, step);
				labelRow.setModel(labelRowModel);
				max = new Integer(numberOfColumns);
				labelColumnModel = new SpinnerNumberModel(value, min, max, step);
				labelColumn.setModel(labelColumnModel);
			}
			resultSet.close();
		}
		catch (SQLException ex) {throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}
	}
	
	
	
	
	/** gets address label sheet details 
		@return the correct address label sheet according to recorded details
	*/
	
	private AddressLabelSheet getAddressLabelSheet() throws Exception {
		
		// If no row matches the ID, the sheet built by the no-argument constructor is returned
		// unchanged.
		AddressLabelSheet sheet = new AddressLabelSheet();
		
		long addressLabelID= ((Long)labelTypeIDs.elementAt(labelType.getSelectedIndex())).longValue();
		
		String query = " select NumberOfRows,"+
			"\t NumberOfColumns,"+
			"\t TopMargin,"+
			"\t BottomMargin,"+
			"\t LeftMargin,"+
			"\t RightMargin,"+
			"\t LabelHeight,"+
			"\t LabelWidth,"+
			"\t LabelHorizontalSpacing,"+
			"\t LabelVerticalSpacing from"+
			"\t tblAddressLabel where"+
			"\t ID = "+addressLabelID;
			
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next()) {
				int numberOfRows = resultSet.getInt(1);
				int numberOfColumns = resultSet.getInt(2);
				float topMargin = resultSet.getFloat(3);
				float bottomMargin = resultSet.getFloat(4);
				float leftMargin = resultSet.getFloat(5);
				float rightMargin = resultSet.getFloat(6);
				float labelHeight = resultSet.getFloat(7);
				float labelWidth = resultSet.getFloat(8);
				float labelHorizontalSpacing = resultSet.getFloat(9);
				float labelVerticalSpacing = resultSet.getFloat(10);
				
				// get measurements, measurements are stored in centimetres must be passed on as inches so divide by 2.54
				topMargin = (float)(topMargin/2.54);
				bottomMargin = (float)(bottomMargin/2.54);
				leftMargin = (float)(leftMargin/2.54);
				rightMargin = (float)(rightMargin/2.54);
				labelWidth = (float)(labelWidth/2.54);
				labelHeight = (float)(labelHeight/2.54);
				labelHorizontalSpacing = (float)(labelHorizontalSpacing/2.54);
				labelVerticalSpacing = (float)(labelVerticalSpacing/2.54);
				
				sheet = new AddressLabelSheet(numberOfRows, numberOfColumns,
					topMargin, bottomMargin, leftMargin, rightMargin,
					labelHeight, labelWidth, labelHorizontalSpacing, labelVerticalSpacing);
			}
			resultSet.close();
		}	
		catch (SQLException ex) {throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}
		
		return sheet;
	}

	
	
	
    /** Prints address. 
		@return true if address printed
	*/
	
	public boolean print() throws Exception {
		// The exception is rethrown unchanged.
		try {return print(Params.frame);}
		catch (Exception ex) {throw ex;}
	}
	
	
	
	
	/** Prints address.
		@param parent the parent frame
		@return true if address printed
	*/
	
	public boolean print(JFrame parent) throws Exception {
		
		// make sure a label type is selected
	    if (labelType.getSelectedItem() == null) {
			// Focus moves to the combo so the user can pick a type. The caller's handler shows the
			// message.
			labelType.requestFocus();
	    	throw new Exception("Please select a label type");
		}
		
		boolean printed = false;
        // The wait cursor is reset on every path: after success, after a cancelled print, and in
        // the catch below before rethrowing.
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		try {	
			// get address label details
			AddressLabelSheet sheet = getAddressLabelSheet();
			
			if (mode == SINGLE_ADDRESS_MODE) { // process single address
				// determine whether a full page or single label is required
				boolean fullPage = false;
				// The local boolean hides the field. this.fullPage is the radio button.
				if (this.fullPage.isSelected()) fullPage = true;
				
				// determine selected row and column (applicable to single label only)
				int selectedRow = ((Integer)labelRow.getValue()).intValue();
				int selectedColumn = ((Integer)labelColumn.getValue()).intValue();
				
				// create proper length address groups
				Vector addressLabelLines = Params.getSplitLines(labelDetails.getText(),labelFont,sheet.getLabelWidth()-20.0f);
				
				// setup address label report
				AddressLabelReport report = new AddressLabelReport(sheet, fullPage, selectedRow, selectedColumn, labelFont, addressLabelLines);
				
				if (report.printReport(false)) { // print report
					printed = true;
					Params.frame.setCursor(Cursor.getDefaultCursor());
				}
				else {
					Params.frame.setCursor(Cursor.getDefaultCursor());
				}
			}
			else { // process multiple addresses
				// In multi mode the spinners give the position where printing starts, not a single
				// label to print.
				int offsetRow = ((Integer)labelRow.getValue()).intValue();
				int offsetColumn = ((Integer)labelColumn.getValue()).intValue();
				
				// create proper length address groups
				Vector<String> selectedAddressLabels = labelAddresses.getAddressLabels();
				Vector<Vector> addresses = new Vector<Vector>();
		
				for (int i=0;i<selectedAddressLabels.size();i++) {
					String labelDetails = (String)selectedAddressLabels.elementAt(i);
					// Each address is split with the same font and width reserve as in single
					// mode.
					Vector addressLabelLines = Params.getSplitLines(labelDetails,labelFont,sheet.getLabelWidth()-20.0f);
					addresses.addElement(addressLabelLines);
				}
				
				// setup address label report
				MultiAddressLabelReport report = new MultiAddressLabelReport(sheet, offsetRow, offsetColumn, labelFont, addresses);
				
				if (report.printReport(false)) { // print report
					printed = true;
					Params.frame.setCursor(Cursor.getDefaultCursor());
				}
				else {
					Params.frame.setCursor(Cursor.getDefaultCursor());
				}
			}
			
			// bring parent frame into focus
			parent.requestFocus();
		}
		catch (Exception ex) {
			Params.frame.setCursor(Cursor.getDefaultCursor());
			throw ex;
		}
		
		if (printed) {
			// In multi mode the radio buttons are never shown, so fullPage keeps its initial
			// selected state and the plural message is used.
			if (fullPage.isSelected()) {
				JOptionPane.showMessageDialog(parent,"Labels have been printed","Print",JOptionPane.INFORMATION_MESSAGE);
			}
			else {
				JOptionPane.showMessageDialog(parent,"Label has been printed","Print",JOptionPane.INFORMATION_MESSAGE);
			}	
		}
		
		return printed;
	}
	
	
	
	
	/** Export to word; currently does nothing. */
	
	private void exportToWord() throws Exception {
	}
	
	
	
	
	/** invokes the method to inform peer object that this object has been closed */
	
	private void dialogClosed() {
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			// Looks up a public no-argument method named dialogClosed on the creating object,
			// including inherited ones. A null parameter-type array counts as an empty one, and
			// invoking with null arguments is the same as passing none. If the method is absent or
			// throws, only a stack trace is printed and closing goes on.
			Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed",parameterTypes);
			dialogClosedMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e) {e.printStackTrace();}
		catch (IllegalAccessException e) {e.printStackTrace();}
		catch (InvocationTargetException e) {e.printStackTrace();}
	}
}
