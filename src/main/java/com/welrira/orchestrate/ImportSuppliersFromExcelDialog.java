/*
 * Builds and runs a dialog that lets the user pick an Excel file, give a first and last data row,
 * and map each supplier field to a spreadsheet column. It then hands those settings to an
 * ImportSuppliersFromExcel instance and reports on that instance's progress. The constructor
 * builds the window, resets the progress bar and log, and shows the window. Clicking Import
 * validates the filename, swaps which of the Import and Cancel buttons is enabled, and creates and
 * starts a new importer that receives this dialog as its first argument. The public methods give
 * the importer a way back into the window, and the importer reference is shared by the Cancel
 * button and the window-closing handler, which both call cancel on it.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.LightNumberField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.ExcelFileFilter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.jdesktop.jdic.desktop.Desktop;

/* ***********************************************************************************************************
   ***********************************************************************************************************
   **                                                                                                       **
   **                               I M P O R T   S U P P L I E R S   F R O M   E X C E L                   **
   **                                                                                                       **
   ***********************************************************************************************************
   ***********************************************************************************************************/

class ImportSuppliersFromExcelDialog {
	/**
	 * The window that holds the panel built by setupPanel; it exists only after createDialog has
	 * run, which is why the constructor calls createDialog first.
	 */
	private EscapeDialog importDialog;

	/**
	 * Holds the path of the file to import, typed by the user or filled in by chooseFilename;
	 * checkMand, startImport and the view button each build a File from its trimmed text.
	 */
	private JTextField filename = new JTextField(22);
	/**
	 * The button has only an icon from Images and no text, so the tooltip set in setupPanel is its
	 * only description; clicking it runs chooseFilename.
	 */
	private JButton getFilename = new JButton(Images.moreIcon);
	/**
	 * Opens the named file with the application the desktop associates with it, through
	 * Desktop.open.
	 */
	private JButton viewFile = new JButton(Images.openIcon);

	/**
	 * The row range goes to the importer through getNumber as it stands; this dialog applies no
	 * range or ordering check to either value.
	 */
	private LightNumberField firstRow = new LightNumberField(5);
	/**
	 * Shares a layout row with firstRow instead of having its own label, because its caption is an
	 * inline label inside dataRowPanel.
	 */
	private LightNumberField lastRow = new LightNumberField(5);

	/**
	 * Every column picker is built from the same ImportSuppliersFromExcel.columns array, and
	 * startImport passes only the selected position in that array (getSelectedIndex), not the text
	 * shown. A JComboBox built from a non-empty array starts with its first item selected, so an
	 * untouched picker sends 0.
	 */
	private JComboBox salutationColumn = new JComboBox(ImportSuppliersFromExcel.columns);
	private JComboBox forenamesColumn = new JComboBox(ImportSuppliersFromExcel.columns);
	private JComboBox surnameColumn = new JComboBox(ImportSuppliersFromExcel.columns);
	private JComboBox companyOrganisationNameColumn = new JComboBox(ImportSuppliersFromExcel.columns);
	private JComboBox jobTitleColumn = new JComboBox(ImportSuppliersFromExcel.columns);
	private JComboBox addressLine1Column = new JComboBox(ImportSuppliersFromExcel.columns);
	private JComboBox addressLine2Column = new JComboBox(ImportSuppliersFromExcel.columns);
	private JComboBox addressLine3Column = new JComboBox(ImportSuppliersFromExcel.columns);
	private JComboBox addressTownColumn = new JComboBox(ImportSuppliersFromExcel.columns);
	private JComboBox addressCountyColumn = new JComboBox(ImportSuppliersFromExcel.columns);
	private JComboBox addressPostcodeColumn = new JComboBox(ImportSuppliersFromExcel.columns);
	private JComboBox addressCountryColumn = new JComboBox(ImportSuppliersFromExcel.columns);
	private JComboBox phoneNumber1Column = new JComboBox(ImportSuppliersFromExcel.columns);
	private JComboBox phoneNumber2Column = new JComboBox(ImportSuppliersFromExcel.columns);
	private JComboBox mobileNumberColumn = new JComboBox(ImportSuppliersFromExcel.columns);
	private JComboBox emailAddress1Column = new JComboBox(ImportSuppliersFromExcel.columns);
	private JComboBox emailAddress2Column = new JComboBox(ImportSuppliersFromExcel.columns);
	private JComboBox websiteURLColumn = new JComboBox(ImportSuppliersFromExcel.columns);
	private JComboBox notesColumn = new JComboBox(ImportSuppliersFromExcel.columns);

	/**
	 * Read-only log of 4 rows by 52 columns; addLogEntry appends to it and init clears it before
	 * each import, so it shows only the latest run.
	 */
	private JTextArea importLog = new JTextArea(4, 52);

	/**
	 * Created in setupPanel rather than at its declaration, so it is null until createDialog has
	 * run; startImport and loadCompleted keep Import and Cancel in opposite enabled states.
	 */
	private JButton startImport;
	/**
	 * Starts disabled and is enabled only by startImport after an importer has been created, which
	 * is what lets stopLoad call cancel on the importer without a null check.
	 */
	private JButton cancelImport;
	/**
	 * Given a range of 0 to 100 so setProgress can store a whole percentage straight into it.
	 */
	private JProgressBar progressBar;
	/**
	 * Shows either the record counts written by setProgress or free text given to
	 * setProgressLabel; whichever call comes later wins.
	 */
	private JLabel progressLabel;

	/**
	 * @uml.property  name="importSuppliersFromExcel"
	 * @uml.associationEnd
	 */
	private ImportSuppliersFromExcel importSuppliersFromExcel = null;

/* ***********************************************************************************************************
   ***********************************************************************************************************
   **                                                                                                       **
   **                               I M P O R T   S U P P L I E R S   F R O M   E X C E L                   **
   **                                            C O N S T R U C T O R                                      **
   **                                                                                                       **
   ***********************************************************************************************************
   ***********************************************************************************************************/

	ImportSuppliersFromExcelDialog() {
	// *************************************
	// Constructor for the import dialog
	// *************************************
		createDialog();
		// init must follow createDialog because it writes to progressBar and importLog, and
		// progressBar is only created inside setupPanel; reversing the two calls would throw a
		// NullPointerException.
		init();
		// Showing the window comes last so that the layout, the position and the initial values
		// are all in place before it appears.
		importDialog.setVisible(true);
	}

/* ***********************************************************************************************************
   ***********************************************************************************************************
   **                                                                                                       **
   **                                   C R E A T E   D I A L O G                                           **
   **                                                                                                       **
   ***********************************************************************************************************
   ***********************************************************************************************************/

	private void createDialog() {
	// *********************
	// Create the dialog
	// *********************
	    // Modal dialog
		importDialog = new EscapeDialog(Params.frame, "Orchestrate - Import Supplier Details From Excel", true);
		// One listener covers both ends of the window's life: focus goes to the filename field
		// once the window is open, and closing the window cancels an import.
		importDialog.addWindowListener(new WindowAdapter() {
		    public void windowOpened(WindowEvent e) {
		        // Focus is requested once the window is open, since a component must be
		        // displayable and visible before it can take focus.
		        filename.requestFocus();
		    }
			public void windowClosing(WindowEvent e) {
			    // The reference is null until Import has been clicked for the first time, so
			    // closing a window that never started an import skips the cancel. The reference is
			    // kept after a load completes, so cancel can also reach an importer that has
			    // already finished.
			    if (importSuppliersFromExcel != null) {
			        importSuppliersFromExcel.cancel();
			    }
			}
		});
		// Centre the text fields within the dialog
		importDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		// The content is the single panel from setupPanel; pack then sizes the window to that
		// panel's preferred size, so pack has to come after the add.
		importDialog.getContentPane().add(setupPanel());
		importDialog.pack();

		// Centre the dialog on the screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// dialogSize feeds only the centring arithmetic below and is never passed back to the
		// dialog, so the clamps change where the window is placed, not how big it is.
		Dimension dialogSize = importDialog.getSize();
		// A window taller than the screen is positioned as if it were half the screen's height: on
		// a 1080-pixel screen a 1200-pixel dialog gives y = (1080 - 540) / 2 = 270.
		if (dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height/2;
		}
		if (dialogSize.width > screenSize.width) {
			// A window wider than the screen is treated as exactly screen width, which gives x =
			// 0.
			dialogSize.width = screenSize.width;
		}
		// Integer division centres the window: a 600 by 800 dialog on a 1920 by 1080 screen lands
		// at x = (1920 - 600) / 2 = 660 and y = (1080 - 800) / 2 = 140.
		importDialog.setLocation ((screenSize.width - dialogSize.width)/2, (screenSize.height - dialogSize.height)/2);
	}

/* ***********************************************************************************************************
   ***********************************************************************************************************
   **                                                                                                       **
   **                                           S E T   U P   P A N E L                                     **
   **                                                                                                       **
   ***********************************************************************************************************
   ***********************************************************************************************************/

	private JPanel setupPanel() {
	// **************************
	// Set up the panel
	// ***********************************

		getFilename.setPreferredSize(new Dimension(25, 22));
		getFilename.setToolTipText("Select a file to import");
		getFilename.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// chooseFilename only sets the filename text; whether the file exists and can be
				// read is checked later, when checkMand runs on Import.
				chooseFilename();
			}
		});

		viewFile.setPreferredSize(new Dimension(25, 22));
		viewFile.setToolTipText("Open the file");
		viewFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// An empty field makes the button do nothing; otherwise the named file is handed
				// to the desktop.
				if (!filename.getText().equals("")) {
					try {
						// Trimming here matches checkMand and startImport, so spaces typed around
						// the name do not change which file is opened.
						File dataFile = new File(filename.getText().trim());
						Desktop.open(dataFile);
					}
					catch (Exception ex) {
						// Any exception from building the File or from Desktop.open is caught and
						// its message shown as an error pop-up; no import state is touched.
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		// Import and Cancel share a 75 by 25 size so they stack evenly in buttonBox.
		startImport = new JButton("Import");
		startImport.setPreferredSize(new Dimension(75, 25));
		startImport.setToolTipText("Import the selected file");
		// The mnemonic lets the keyboard trigger Import, as 'C' does for Cancel.
		startImport.setMnemonic('I');
		startImport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Runs validation and, only if it passes, creates and starts a new importer.
				startImport();
			}
		});

		cancelImport = new JButton("Cancel");
		cancelImport.setPreferredSize(new Dimension(75, 25));
		cancelImport.setToolTipText("Cancel the import of the selected file");
		cancelImport.setMnemonic('C');
		// Disabled here so the window opens in the same idle state that loadCompleted later
		// restores.
		cancelImport.setEnabled(false);
		cancelImport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopLoad();
			}
		});

		// A non-editable picker allows only entries from the columns array, so the user cannot
		// type a value that has no position in it (which would make getSelectedIndex return -1).
		salutationColumn.setEditable(false);
		// Every picker gets the same 40 by 22 size, white background and plain font so they line
		// up in the field column; a new picker should repeat these four calls.
		salutationColumn.setPreferredSize(new Dimension(40, 22));
		salutationColumn.setBackground(Color.white);
		salutationColumn.setFont(salutationColumn.getFont().deriveFont(Font.PLAIN));

		forenamesColumn.setEditable(false);
		forenamesColumn.setPreferredSize(new Dimension(40, 22));
		forenamesColumn.setBackground(Color.white);
		forenamesColumn.setFont(forenamesColumn.getFont().deriveFont(Font.PLAIN));

		surnameColumn.setEditable(false);
		surnameColumn.setPreferredSize(new Dimension(40, 22));
		surnameColumn.setBackground(Color.white);
		surnameColumn.setFont(surnameColumn.getFont().deriveFont(Font.PLAIN));

		companyOrganisationNameColumn.setEditable(false);
		companyOrganisationNameColumn.setPreferredSize(new Dimension(40, 22));
		companyOrganisationNameColumn.setBackground(Color.white);
		companyOrganisationNameColumn.setFont(companyOrganisationNameColumn.getFont().deriveFont(Font.PLAIN));

		jobTitleColumn.setEditable(false);
		jobTitleColumn.setPreferredSize(new Dimension(40, 22));
		jobTitleColumn.setBackground(Color.white);
		jobTitleColumn.setFont(jobTitleColumn.getFont().deriveFont(Font.PLAIN));

		addressLine1Column.setEditable(false);
		addressLine1Column.setPreferredSize(new Dimension(40, 22));
		addressLine1Column.setBackground(Color.white);
		addressLine1Column.setFont(addressLine1Column.getFont().deriveFont(Font.PLAIN));

		addressLine2Column.setEditable(false);
		addressLine2Column.setPreferredSize(new Dimension(40, 22));
		addressLine2Column.setBackground(Color.white);
		addressLine2Column.setFont(addressLine2Column.getFont().deriveFont(Font.PLAIN));

		addressLine3Column.setEditable(false);
		addressLine3Column.setPreferredSize(new Dimension(40, 22));
		addressLine3Column.setBackground(Color.white);
		addressLine3Column.setFont(addressLine3Column.getFont().deriveFont(Font.PLAIN));

		addressTownColumn.setEditable(false);
		addressTownColumn.setPreferredSize(new Dimension(40, 22));
		addressTownColumn.setBackground(Color.white);
		addressTownColumn.setFont(addressTownColumn.getFont().deriveFont(Font.PLAIN));

		addressCountyColumn.setEditable(false);
		addressCountyColumn.setPreferredSize(new Dimension(40, 22));
		addressCountyColumn.setBackground(Color.white);
		addressCountyColumn.setFont(addressCountyColumn.getFont().deriveFont(Font.PLAIN));

		addressPostcodeColumn.setEditable(false);
		addressPostcodeColumn.setPreferredSize(new Dimension(40, 22));
		addressPostcodeColumn.setBackground(Color.white);
		addressPostcodeColumn.setFont(addressPostcodeColumn.getFont().deriveFont(Font.PLAIN));

		addressCountryColumn.setEditable(false);
		addressCountryColumn.setPreferredSize(new Dimension(40, 22));
		addressCountryColumn.setBackground(Color.white);
		addressCountryColumn.setFont(addressCountryColumn.getFont().deriveFont(Font.PLAIN));

		phoneNumber1Column.setEditable(false);
		phoneNumber1Column.setPreferredSize(new Dimension(40, 22));
		phoneNumber1Column.setBackground(Color.white);
		phoneNumber1Column.setFont(phoneNumber1Column.getFont().deriveFont(Font.PLAIN));

		phoneNumber2Column.setEditable(false);
		phoneNumber2Column.setPreferredSize(new Dimension(40, 22));
		phoneNumber2Column.setBackground(Color.white);
		phoneNumber2Column.setFont(phoneNumber2Column.getFont().deriveFont(Font.PLAIN));

		mobileNumberColumn.setEditable(false);
		mobileNumberColumn.setPreferredSize(new Dimension(40, 22));
		mobileNumberColumn.setBackground(Color.white);
		mobileNumberColumn.setFont(mobileNumberColumn.getFont().deriveFont(Font.PLAIN));

		emailAddress1Column.setEditable(false);
		emailAddress1Column.setPreferredSize(new Dimension(40, 22));
		emailAddress1Column.setBackground(Color.white);
		emailAddress1Column.setFont(emailAddress1Column.getFont().deriveFont(Font.PLAIN));

		emailAddress2Column.setEditable(false);
		emailAddress2Column.setPreferredSize(new Dimension(40, 22));
		emailAddress2Column.setBackground(Color.white);
		emailAddress2Column.setFont(emailAddress2Column.getFont().deriveFont(Font.PLAIN));

		websiteURLColumn.setEditable(false);
		websiteURLColumn.setPreferredSize(new Dimension(40, 22));
		websiteURLColumn.setBackground(Color.white);
		websiteURLColumn.setFont(websiteURLColumn.getFont().deriveFont(Font.PLAIN));

		notesColumn.setEditable(false);
		notesColumn.setPreferredSize(new Dimension(40, 22));
		notesColumn.setBackground(Color.white);
		notesColumn.setFont(notesColumn.getFont().deriveFont(Font.PLAIN));

		// The constructor arguments are orientation, minimum and maximum: 0 is
		// SwingConstants.HORIZONTAL, with a range of 0 to 100.
		progressBar = new JProgressBar(0, 0, 100);
		progressBar.setPreferredSize(new Dimension(500, 25));
		// String painting makes the bar show the text setProgress sets, such as "31%".
		progressBar.setStringPainted(true);

		// A single space rather than an empty string gives the label its full text height, so its
		// row is reserved in the layout before any progress text arrives.
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		// The log is read-only; text reaches it only through addLogEntry and wraps at word
		// boundaries within its 52 columns.
		importLog.setEditable(false);
		importLog.setBackground(Params.noEditColour);
		importLog.setLineWrap(true);
		importLog.setWrapStyleWord(true);

		JPanel labelPanel = new JPanel();
		// With 21 rows and 0 columns, GridLayout fixes the row count and derives the column count
		// from the number of components. A 22nd label would spill into a second column (22 / 21
		// rounded up gives 2). Labels pair with fieldPanel's rows only by position, so both panels
		// must list the same entries in the same order, and a new field needs a label here, a row
		// there and a new row count in both layouts.
		labelPanel.setLayout(new GridLayout(21, 0, 0, 9));
		labelPanel.add(new JLabel("Filename: "));
		labelPanel.add(new JLabel("First data row: "));
		labelPanel.add(new JLabel("Salutation column: "));
		labelPanel.add(new JLabel("Forename(s) column: "));
		labelPanel.add(new JLabel("Surname column: "));
		labelPanel.add(new JLabel("Company/organisation column: "));
		labelPanel.add(new JLabel("Job title column: "));
		labelPanel.add(new JLabel("Addr line1 column: "));
		labelPanel.add(new JLabel("Addr line2 column: "));
		labelPanel.add(new JLabel("Addr line3 column: "));
		labelPanel.add(new JLabel("Addr town column: "));
		labelPanel.add(new JLabel("Addr county/state column: "));
		labelPanel.add(new JLabel("Addr postcode column: "));
		labelPanel.add(new JLabel("Addr country column: "));
		labelPanel.add(new JLabel("Phone number 1 column: "));
		labelPanel.add(new JLabel("Phone number 2 column: "));
		labelPanel.add(new JLabel("Mobile number column: "));
		labelPanel.add(new JLabel("Email address 1 column: "));
		labelPanel.add(new JLabel("Email address 2 column: "));
		labelPanel.add(new JLabel("Website URL column: "));
		labelPanel.add(new JLabel("Supplier notes column: "));

		JPanel fieldPanel = new JPanel();
		// Rows pair by position with labelPanel. GridLayout makes every row as tall as its tallest
		// cell, so changing a field's height or either panel's gap moves labels out of line with
		// their fields.
		fieldPanel.setLayout(new GridLayout(21, 0, 0, 3));

		JPanel filenamePanel = new JPanel();
		// Each field row sits in its own left-aligned FlowLayout panel because GridLayout
		// stretches a component to fill its cell; the wrapper takes the stretch and the field
		// keeps its preferred size.
		filenamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filenamePanel.add(filename);
		// Two-space labels act as fixed gaps between the text field and the two buttons.
		filenamePanel.add(new JLabel("  "));
		filenamePanel.add(getFilename);
		filenamePanel.add(new JLabel("  "));
		filenamePanel.add(viewFile);
		fieldPanel.add(filenamePanel);

		JPanel dataRowPanel = new JPanel();
		dataRowPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		dataRowPanel.add(firstRow);
		// The "Last data row" caption lives inside this row, so labelPanel has a single label,
		// "First data row", for both number fields.
		dataRowPanel.add(new JLabel("      Last data row: "));
		dataRowPanel.add(lastRow);
		fieldPanel.add(dataRowPanel);

		JPanel salutationColumnPanel = new JPanel();
		salutationColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		salutationColumnPanel.add(salutationColumn);
		fieldPanel.add(salutationColumnPanel);

		JPanel forenamesColumnPanel = new JPanel();
		forenamesColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		forenamesColumnPanel.add(forenamesColumn);
		fieldPanel.add(forenamesColumnPanel);

		JPanel surnameColumnPanel = new JPanel();
		surnameColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		surnameColumnPanel.add(surnameColumn);
		fieldPanel.add(surnameColumnPanel);

		JPanel companyOrganisationNameColumnPanel = new JPanel();
		companyOrganisationNameColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		companyOrganisationNameColumnPanel.add(companyOrganisationNameColumn);
		fieldPanel.add(companyOrganisationNameColumnPanel);

		JPanel jobTitleColumnPanel = new JPanel();
		jobTitleColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		jobTitleColumnPanel.add(jobTitleColumn);
		fieldPanel.add(jobTitleColumnPanel);

		JPanel addressLine1ColumnPanel = new JPanel();
		addressLine1ColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		addressLine1ColumnPanel.add(addressLine1Column);
		fieldPanel.add(addressLine1ColumnPanel);

		JPanel addressLine2ColumnPanel = new JPanel();
		addressLine2ColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		addressLine2ColumnPanel.add(addressLine2Column);
		fieldPanel.add(addressLine2ColumnPanel);

		JPanel addressLine3ColumnPanel = new JPanel();
		addressLine3ColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		addressLine3ColumnPanel.add(addressLine3Column);
		fieldPanel.add(addressLine3ColumnPanel);

		JPanel addressTownColumnPanel = new JPanel();
		addressTownColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		addressTownColumnPanel.add(addressTownColumn);
		fieldPanel.add(addressTownColumnPanel);

		JPanel addressCountyColumnPanel = new JPanel();
		addressCountyColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		addressCountyColumnPanel.add(addressCountyColumn);
		fieldPanel.add(addressCountyColumnPanel);

		JPanel addressPostcodeColumnPanel = new JPanel();
		addressPostcodeColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		addressPostcodeColumnPanel.add(addressPostcodeColumn);
		fieldPanel.add(addressPostcodeColumnPanel);

		JPanel addressCountryColumnPanel = new JPanel();
		addressCountryColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		addressCountryColumnPanel.add(addressCountryColumn);
		fieldPanel.add(addressCountryColumnPanel);

		JPanel phoneNumber1ColumnPanel = new JPanel();
		phoneNumber1ColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		phoneNumber1ColumnPanel.add(phoneNumber1Column);
		fieldPanel.add(phoneNumber1ColumnPanel);

		JPanel phoneNumber2ColumnPanel = new JPanel();
		phoneNumber2ColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		phoneNumber2ColumnPanel.add(phoneNumber2Column);
		fieldPanel.add(phoneNumber2ColumnPanel);

		JPanel mobileNumberColumnPanel = new JPanel();
		mobileNumberColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		mobileNumberColumnPanel.add(mobileNumberColumn);
		fieldPanel.add(mobileNumberColumnPanel);

		JPanel emailAddress1ColumnPanel = new JPanel();
		emailAddress1ColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		emailAddress1ColumnPanel.add(emailAddress1Column);
		fieldPanel.add(emailAddress1ColumnPanel);

		JPanel emailAddress2ColumnPanel = new JPanel();
		emailAddress2ColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		emailAddress2ColumnPanel.add(emailAddress2Column);
		fieldPanel.add(emailAddress2ColumnPanel);

		JPanel websiteURLColumnPanel = new JPanel();
		websiteURLColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		websiteURLColumnPanel.add(websiteURLColumn);
		fieldPanel.add(websiteURLColumnPanel);

		JPanel notesColumnPanel = new JPanel();
		notesColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		notesColumnPanel.add(notesColumn);
		fieldPanel.add(notesColumnPanel);

		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.add(labelPanel);
		panel.add(fieldPanel);
		// Padding is on the top and left edges only.
		panel.setBorder(new EmptyBorder(5, 5, 0, 0));

		JScrollPane logPane = new JScrollPane(importLog);
		// Always showing the vertical bar keeps the log's width the same whether or not its text
		// overflows the 4 visible rows.
		logPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
		progressPanel.add(progressBar);

		JPanel progressLabelPanel = new JPanel();
		progressLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
		progressLabelPanel.add(progressLabel);

		// detailBox stacks the field grid, the progress bar and the progress label with 5- and
		// 3-pixel gaps; buttonBox sits to its right and the log goes below both.
		Box detailBox = Box.createVerticalBox();

		Box panelBox = Box.createHorizontalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();

		panelBox.add(panel);
		progressBox.add(progressPanel);
		labelBox.add(progressLabelPanel);

		detailBox.add(panelBox);
		detailBox.add(Box.createVerticalStrut(5));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(3));
		detailBox.add(labelBox);

		Box buttonBox = Box.createVerticalBox();
		// The 390-pixel strut is a fixed offset from the top of the button column; it does not
		// follow the height of the field grid, so adding or removing rows there leaves the buttons
		// where they are.
		buttonBox.add(Box.createVerticalStrut(390));
		buttonBox.add(startImport);
		buttonBox.add(Box.createVerticalStrut(20));
		buttonBox.add(cancelImport);
		buttonBox.setBorder(new EmptyBorder(0, 10, 0, 0));

		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailPanel.add(detailBox);
		detailPanel.add(buttonBox);

		JPanel logPanel = new JPanel();
		logPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		logPanel.add(logPane);
		logPanel.setBorder(new TitledBorder("Import Log"));

		JPanel dialogPanel = new JPanel();
		dialogPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		// dialogBox puts detailPanel above the log, and dialogPanel's FlowLayout keeps the box at
		// its preferred size inside the content pane.
		Box dialogBox = Box.createVerticalBox();
		dialogBox.add(detailPanel);
		dialogBox.add(logPanel);
		dialogPanel.add(dialogBox);

		return dialogPanel;
    }

/* ***********************************************************************************************************
   ***********************************************************************************************************
   **                                                                                                       **
   **                                               I N I T                                                 **
   **                                                                                                       **
   ***********************************************************************************************************
   ***********************************************************************************************************/

	private void init() {
	// *********************************
	// Initialise screen fields
	// *********************************
		progressBar.setValue(0);
		// Called by the constructor and again by startImport, so each import starts at 0 with an
		// empty log; progressLabel and the bar's painted string are not touched here.
		importLog.setText("");
	}

/* ***********************************************************************************************************
   ***********************************************************************************************************
   **                                                                                                       **
   **                                      C H O O S E   F I L E N A M E                                    **
   **                                                                                                       **
   ***********************************************************************************************************
   ***********************************************************************************************************/

	private void chooseFilename() {
	// ***********************************************
	// Choose a filename
	// ***********************************************
		JFileChooser fc = new JFileChooser();
		// The chooser starts in the process's working directory (the user.dir property), lists
		// what ExcelFileFilter accepts, and allows a single plain file.
		fc.setDialogTitle("Choose An Excel File");
		fc.setApproveButtonMnemonic('O');
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		fc.setFileFilter(new ExcelFileFilter());
		fc.setCurrentDirectory(new File(System.getProperty("user.dir")));

		// showDialog returns APPROVE_OPTION only when the "Ok" button is used; cancelling or
		// closing the chooser leaves the filename field unchanged.
		if (fc.showDialog(importDialog, "Ok") == JFileChooser.APPROVE_OPTION) {
			// The chosen file's path replaces whatever text the field held.
			filename.setText(fc.getSelectedFile().getPath());
		}
	}

/* ***********************************************************************************************************
   ***********************************************************************************************************
   **                                                                                                       **
   **                                              C H E C K   M A N D                                      **
   **                                                                                                       **
   ***********************************************************************************************************
   ***********************************************************************************************************/

	private void checkMand()
        throws Exception {
	// *******************************************
	// Check the dialog's mandatory fields
	// *******************************************
		if (filename.getText().equals("")) {
			// Each failure puts focus on the filename field before throwing, so the field is ready
			// to edit once the user dismisses the error; the exception message is what startImport
			// shows.
			filename.requestFocus();
			throw new Exception("Please enter a filename");
		}
		// Trimming means " data.xlsx " names the same file as "data.xlsx"; a relative name
		// resolves against the working directory.
		File dataFile = new File(filename.getText().trim());
		// The checks run in order and stop at the first failure: a missing path or a directory
		// fails here, so "cannot be read" is reported only for an existing regular file.
		if (!(dataFile.exists() && (dataFile.isFile()))) {
			filename.requestFocus();
			throw new Exception("Please enter a valid filename");
		}
		else if (!dataFile.canRead()) {
			filename.requestFocus();
			throw new Exception("The file cannot be read");
		}
	}

/* ***********************************************************************************************************
   ***********************************************************************************************************
   **                                                                                                       **
   **                                         S T A R T   I M P O R T                                       **
   **                                                                                                       **
   ***********************************************************************************************************
   ***********************************************************************************************************/

   private void startImport() {
   // *********************************************************************
	// Start the import of the selected file
	// *********************************************************************
        try {
		    // checkMand reports problems by throwing a plain Exception; its message is shown and
		    // the method returns before any button or field changes.
		    checkMand();
	    }
	    catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Orchestrate - Import Supplier Details", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Clearing the log and the bar before the new importer starts keeps this run's entries
        // apart from the previous run's.
        init();
        // Import stays disabled until loadCompleted, so a second click cannot start another
        // importer while this one runs.
        startImport.setEnabled(false);
		// Cancel is enabled before the importer is assigned, but its click cannot be handled until
		// this event handler returns, and by then the field holds the new importer.
		cancelImport.setEnabled(true);

		// The File is rebuilt from the same trimmed text that checkMand validated.
		File dataFile = new File(filename.getText().trim());
		// The column arguments follow the importer constructor's order, not the on-screen order:
		// company and job title come before salutation, forenames and surname. Each new importer
		// replaces the previous reference, so Cancel and window closing act on the latest one.
		// Passing this gives the importer access to the public methods below.
		importSuppliersFromExcel = new ImportSuppliersFromExcel(this, dataFile,
		                                                        firstRow.getNumber(),
                                                                lastRow.getNumber(),
                                                                companyOrganisationNameColumn.getSelectedIndex(),
		                                                        jobTitleColumn.getSelectedIndex(),
		                                                        salutationColumn.getSelectedIndex(),
                                                                forenamesColumn.getSelectedIndex(),
                                                                surnameColumn.getSelectedIndex(),
		                                                        addressLine1Column.getSelectedIndex(),
                                                                addressLine2Column.getSelectedIndex(),
                                                                addressLine3Column.getSelectedIndex(),
                                                                addressTownColumn.getSelectedIndex(),
                                                                addressCountyColumn.getSelectedIndex(),
                                                                addressPostcodeColumn.getSelectedIndex(),
                                                                addressCountryColumn.getSelectedIndex(),
                                                                phoneNumber1Column.getSelectedIndex(),
                                                                phoneNumber2Column.getSelectedIndex(),
                                                                mobileNumberColumn.getSelectedIndex(),
                                                                emailAddress1Column.getSelectedIndex(),
                                                                emailAddress2Column.getSelectedIndex(),
                                                                websiteURLColumn.getSelectedIndex(),
                                                                notesColumn.getSelectedIndex());
        // Progress, log text and the end of the load come back to the window only through the
        // public methods below, which the importer can reach through the reference passed above.
        importSuppliersFromExcel.start();
	}

/* ***********************************************************************************************************
   ***********************************************************************************************************
   **                                                                                                       **
   **                                               S T O P   L O A D                                       **
   **                                                                                                       **
   ***********************************************************************************************************
   ***********************************************************************************************************/

	private void stopLoad() {
	// *****************************************************
	// Stop the load
	// *****************************************************
	    importSuppliersFromExcel.cancel();
    }

/* ***********************************************************************************************************
   ***********************************************************************************************************
   **                                                                                                       **
   **                                         S E T   P R O G R E S S   L A B E L                           **
   **                                                                                                       **
   ***********************************************************************************************************
   ***********************************************************************************************************/

	public void setProgressLabel(String text) {
	// ***************************************
	// Set the progress label
	// ***************************************
		progressLabel.setText(text);
	}

/* ***********************************************************************************************************
   ***********************************************************************************************************
   **                                                                                                       **
   **                                              S E T   P R O G R E S S                                  **
   **                                                                                                       **
   ***********************************************************************************************************
   ***********************************************************************************************************/

	public void setProgress(Long recordCountParam, Long numberOfRecordsParam) {
	// ************************************************************
	// Display the load progress
	// ************************************************************
	    long recordCount = recordCountParam.longValue();
	    // Unboxing both Long parameters means a null argument throws a NullPointerException here.
	    long numberOfRecords = numberOfRecordsParam.longValue();
		// The percentage is computed in double and rounded: 37 of 120 gives 37 / 120 * 100 =
		// 30.83, which rounds to 31. Zero of zero gives NaN, which Math.round turns into 0. The
		// rounded long is boxed into a Double only to be read back as an int.
		Double progressPct = new Double(Math.round((double) recordCount / (double) numberOfRecords * 100));
		int progress = progressPct.intValue();
		// The bar's model holds the stored value within 0 to 100, while the painted string below
		// shows the computed number as it is.
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");

		// getInstance formats for the default locale, so 12345 appears as "12,345" under an
		// English locale; this text replaces anything set through setProgressLabel.
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText(numberFormat.format(recordCount) + " records imported [out of " + numberFormat.format(numberOfRecords) + "]");
	}

/* ***********************************************************************************************************
   ***********************************************************************************************************
   **                                                                                                       **
   **                                              L O A D   C O M P L E T E D                              **
   **                                                                                                       **
   ***********************************************************************************************************
   ***********************************************************************************************************/

	public void loadCompleted(Long recordsCreated) {
	// ******************************************
	// Display load complete message
	// ******************************************
        startImport.setEnabled(true);
		// Restores the idle state of Import enabled and Cancel disabled. The importer reference is
		// kept, so closing the window afterwards still calls cancel on it.
		cancelImport.setEnabled(false);
		// The count is shown as an information pop-up, for example 42 gives "42 record(s)
		// created"; going through importSuppliersFromExcelMessage posts it with invokeLater rather
		// than opening it here.
		importSuppliersFromExcelMessage(recordsCreated.longValue() + " record(s) created", "Import Supplier Details");
	}

/* ***********************************************************************************************************
   ***********************************************************************************************************
   **                                                                                                       **
   **                                       I M P O R T   S U P P L I E R S   F R O M   E X C E L           **
   **                                               E X C E P T I O N                                       **
   **                                                                                                       **
   ***********************************************************************************************************
   ***********************************************************************************************************/

	public void importSuppliersFromExcelException(final String exceptionMessage, final String exceptionTitle) {
	// *******************************************************************
	// Display exception messages
	// *******************************************************************
		EventQueue.invokeLater(new Runnable() {
			// Posting with invokeLater lets any thread report an error: the modal pop-up opens on
			// the event dispatch thread, and the caller returns at once instead of waiting for the
			// user to dismiss it. The parameters are final so the anonymous Runnable can capture
			// them.
			public void run() {
				// The pop-up is parented to Params.frame, not to importDialog.
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

/* ***********************************************************************************************************
   ***********************************************************************************************************
   **                                                                                                       **
   **                                       I M P O R T   S U P P L I E R S   F R O M   E X C E L           **
   **                                               M E S S A G E                                           **
   **                                                                                                       **
   ***********************************************************************************************************
   ***********************************************************************************************************/

	public void importSuppliersFromExcelMessage(final String messageText, final String messageTitle) {
	// *********************************************************************
	// Display messages
	// *********************************************************************
		EventQueue.invokeLater(new Runnable() {
			// Follows the same pattern as the error method but with an information icon; a message
			// posted this way appears only after the events already queued have run.
			public void run() {
				JOptionPane.showMessageDialog(Params.frame, messageText, messageTitle, JOptionPane.INFORMATION_MESSAGE);
			}
		});
	}

/* ***********************************************************************************************************
   ***********************************************************************************************************
   **                                                                                                       **
   **                                              A D D   L O G   E N T R Y                                **
   **                                                                                                       **
   ***********************************************************************************************************
   ***********************************************************************************************************/

	public void addLogEntry(String text) {
	// ****************************************
	// Add a text entry to the log
	// ****************************************
		importLog.append(text);
	}
}
