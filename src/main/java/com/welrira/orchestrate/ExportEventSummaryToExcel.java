/*
 * Builds a modal "Event Summary" dialog that exports the events in a date range and selected
 * statuses to an Excel workbook, then opens that workbook. The constructor loads the status list
 * from the database before building the dialog, so the list can be filled and pre-selected.
 * Pressing Start runs a WriteFileThread: it checks both dates, counts the matching events, then
 * writes one block of rows per event. Each event's rows draw on several nested queries for rooms,
 * clients, venue contact and confirmed suppliers. The worker shares the outer fields (dates, list,
 * progress widgets, counters, exportFile) with the dialog, and Cancel or closing the window clears
 * its keepRunning flag.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.DateField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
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
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFFooter;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;
import org.jdesktop.jdic.desktop.Desktop;

/**
 * Holds the dialog, its widgets and the counters the worker thread updates; building an instance
 * both loads the status names and shows the dialog.
 */
public class ExportEventSummaryToExcel {
	private String reportTitle = "Event Summary";
	/**
	 * Total events matching the filter, taken from the count query before the main export loop;
	 * setProgress divides by it.
	 */
	private int numberOfRecords = 0;
	/**
	 * Events written so far, raised by one after each event row block is finished.
	 */
	private int recordCount = 0;

	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	private DateField fromDate = new DateField(8);
	private DateField toDate = new DateField(8);
	private JList eventStatus = new JList();
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");
	/**
	 * Temp workbook written by the worker and later opened by exportComplete; null until
	 * createFile runs.
	 */
	private File exportFile = null;

	/**
	 * Null until Start is pressed, so the window listeners check it before cancelling.
	 */
	private WriteFileThread writeFileThread = null;

	/**
	 * Parallel to eventStatusNames: the ID at index i belongs to the name at the same index, and
	 * index 0 is the blank entry with ID 0.
	 */
	private Vector<Integer> eventStatusIDs = new Vector<Integer>();	
	private Vector<String> eventStatusNames = new Vector<String>();	
	
	/**
	 * Statuses are loaded first because createDialog fills nothing itself and pre-selects
	 * "Confirmed" from the list that getEventStatus sets.
	 */
	public ExportEventSummaryToExcel() {
		try{
			getEventStatus();
		}catch(Exception ex){
			// On a database error the message is shown and the dialog is still built; the list
			// then stays empty because setListData is never reached.
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		// Builds, lays out and shows the dialog.
		createDialog();
	}

	/**
	 * Sets up the window listeners, date fields, status list, progress widgets and buttons, lays
	 * them out in boxes, centres the dialog on screen and shows it.
	 */
	private void createDialog() {
		dialog = new EscapeDialog(Params.frame, reportTitle, true);
		dialog.addWindowListener(	new WindowAdapter() {
			// Puts the cursor in the from-date field as soon as the dialog appears.
			public void windowOpened(WindowEvent e) {
				fromDate.requestFocus();
			}
			
			// Closing the window stops a running export by clearing the worker's keepRunning flag;
			// the worker only checks it between events.
			public void windowClosing(WindowEvent e) {
				if(writeFileThread != null){
					writeFileThread.cancel();
				}
			}

			public void windowClosed(WindowEvent e) {
				if(writeFileThread != null){
					writeFileThread.cancel();
				}
			}
		});
		
		// Both date fields use the shared display format, delimiter and database format, so
		// getDBQueryDate later gives text fit for the SQL where clause.
		fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
				Params.dateDBFormat);
		
		toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
				Params.dateDBFormat);
		
		eventStatus.setVisibleRowCount(5);
		JScrollPane eventStatusPane = new JScrollPane(eventStatus);		
		eventStatusPane.setPreferredSize(new Dimension(180, 80));
		// Selects the "Confirmed" status by default when that name is in the list; the list was
		// filled by getEventStatus in the constructor.
		eventStatus.setSelectedValue("Confirmed", true);
		
		// Progress runs from 0 to 100 and shows its value as text such as "31%".
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(560, 25));
		progressBar.setStringPainted(true);
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		start.setMnemonic('S');
		start.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// Start is disabled and Cancel enabled before the thread starts, so a second
					// click cannot launch a second export while one runs.
					start.setEnabled(false);
					cancel.setEnabled(true);

					// A fresh worker is made on each press; if it fails, its run method re-enables
					// Start and disables Cancel again.
					writeFileThread = new WriteFileThread();
					writeFileThread.start();
				} catch (Exception ex) {
					// Restores the buttons if creating or starting the thread throws.
					start.setEnabled(true);
					cancel.setEnabled(false);
					JOptionPane.showMessageDialog(dialog, ex.getMessage(),
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		cancel.setMnemonic('C');
		// Cancel stays disabled until Start is pressed, since there is no worker to cancel before
		// then.
		cancel.setEnabled(false);
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				writeFileThread.cancel();
			}
		});
		
		// Top row of the form: from date, to date and the scrolling status list, packed left with
		// no gaps.
		JPanel paramPanel = new JPanel();
		paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		paramPanel.add(new JLabel("Date from: "));
		paramPanel.add(fromDate);
		paramPanel.add(new JLabel("  to: "));
		paramPanel.add(toDate);
		paramPanel.add(new JLabel("  Status: "));
		paramPanel.add(eventStatusPane);

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);
		
		// Stacks the parameter row, progress bar and progress text vertically with 10-pixel gaps
		// between them.
		Box detailBox = Box.createVerticalBox();
		Box paramBox = Box.createHorizontalBox();		
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();
		
		paramBox.add(paramPanel);
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);
		
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(paramBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);
		detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

		JPanel controlPanel = new JPanel();
		// Start and Cancel sit in two rows on the right, with a 15-pixel gap between them.
		controlPanel.setLayout(new GridLayout(2, 0, 0, 15));
		controlPanel.add(start);
		controlPanel.add(cancel);
		controlPanel.setBorder(new EmptyBorder(70, 0, 40, 5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		// Sizes the dialog to its contents before the size is read for centring.
		dialog.pack();
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();

		// A dialog taller than the screen is given half the screen height and one wider is clamped
		// to the screen width, then it is centred; for a 1280 x 1024 screen and a 700 x 200 dialog
		// the corner lands at 290, 412.
		if (dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height / 2;
		}
		if (dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}
		dialog.setLocation((screenSize.width - dialogSize.width) / 2,
				(screenSize.height - dialogSize.height) / 2);

		// Shows the dialog once it is laid out and placed.
		dialog.setVisible(true);
	}
	
	/**
	 * Finds the index of the ID in eventStatusIDs and returns the name at that same index, relying
	 * on the two vectors staying in step.
	 */
	private String getEventStatusName(Integer eventStatusID) {
		String eventStatusName = null;
		
		//  Get the index of the element from the vector
		int i = eventStatusIDs.indexOf(eventStatusID);
		
		//  Get the name at that index
		eventStatusName = eventStatusNames.elementAt(i);
		
		// Returns the name stored at the index found in eventStatusIDs.
		return eventStatusName;
	}
	
	/**
	 * Reverse lookup of getEventStatusName: finds the name's index in eventStatusNames and returns
	 * the ID stored at the same index; the blank entry gives 0.
	 */
	private int getEventStatusID(String eventStatusName) {
		Integer eventStatusID = null;
		
		//  Get the index of the element from the vector
		int i = eventStatusNames.indexOf(eventStatusName);
		
		//  If we have a valid index then get the id
		if (i >= 0) {
			// Reads the ID at the same index as the name, since both vectors are filled together.
			eventStatusID = eventStatusIDs.elementAt(i);
		}
		
		// Returns the ID found in eventStatusIDs for the given name.
		return eventStatusID;
	}
	
	/**
	 * Rebuilds both vectors from tblEventStatus ordered by name and hands the names to the list.
	 * Any SQLException is rethrown as a plain Exception whose message carries the SQL state and
	 * vendor error code.
	 */
	private void getEventStatus() throws Exception{
		//  Remove all current elements from the vector
		eventStatusIDs.removeAllElements();
		// Both vectors are cleared together so their indexes keep matching.
		eventStatusNames.removeAllElements();
		
		//  Add a blank event status record to the vectors
		eventStatusIDs.addElement(new Integer(0));
		// The blank entry at index 0 pairs with ID 0, keeping the name and ID vectors the same
		// length.
		eventStatusNames.addElement("");
		
		// Column 1 is the ID and column 2 the name, read by position below.
		String query = 	" select ID," +
		"\t Name from" +
		"\t tblEventStatus order by Name";		
		
		try {	
			// Uses the shared Params.db_statement, so this result set must be closed before that
			// statement runs another query.
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while(resultSet.next()) {				
				int eventStatusID = resultSet.getInt(1);
				String eventStatusName = resultSet.getString(2);
				
				//  Tidy up the event status name by trimming it
				if (eventStatusName != null) {
					eventStatusName = eventStatusName.trim();
				}
				
				//  Add the event status to the vector
				eventStatusIDs.addElement(new Integer(eventStatusID));
				eventStatusNames.addElement(eventStatusName);
			}
	
			resultSet.close();
		}catch (SQLException ex){
			// Keeps the database message and adds the SQL state and vendor code, giving one line
			// the caller shows in a message box.
			throw new Exception((String) ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		//  Now set the event status list with this data
		eventStatus.setListData(eventStatusNames);
		eventStatus.setVisibleRowCount(4);
	}	

	/**
	 * Turns recordCount out of numberOfRecords into a rounded percent for the bar and writes a
	 * "records exported" line; for 37 of 120 it computes 30.83, rounds to 31, and shows "31%" with
	 * "37 records exported [out of 120]".
	 */
	private void setProgress(){
		Double progressPct = new Double(Math.round((double)recordCount / (double)numberOfRecords * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");

		// Uses the default locale's number format, so large counts get grouping separators.
		NumberFormat numberFormat = NumberFormat.getInstance();

		progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
	}	

	/**
	 * Opens the finished workbook with the desktop's associated program through JDIC; any failure
	 * is shown as an error in the dialog.
	 */
	private void exportComplete(){
		try{
			Desktop.open(exportFile);
		}catch(Exception ex){
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Shows an error box on the Swing event thread, so the worker thread can report failures
	 * without touching Swing directly.
	 */
	public void threadException(final String exceptionMessage, final String exceptionTitle){    	
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(dialog, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/**
	 * Background worker that checks the dates, builds the workbook and writes it to the temp file,
	 * leaving the dialog responsive. Its fonts and styles are created per workbook in createFile
	 * and setCellStyles, and row holds the sheet row being filled.
	 */
	class WriteFileThread extends Thread{
		/**
		 * Set false by cancel from the event thread; the export loop reads it once per finished
		 * event and stops at the next check.
		 */
		private boolean keepRunning = true;

		private HSSFWorkbook workBook = null;
		private HSSFSheet workSheet = null;
		private HSSFRow row = null;

		private HSSFFont titleFont = null;
		private HSSFFont normalFont = null;
		private HSSFFont boldFont = null;

		private HSSFCellStyle titleStyle = null;
		private HSSFCellStyle titleCenterStyle = null;
		private HSSFCellStyle normalStyle = null;
		private HSSFCellStyle normalCenterStyle = null;
		private HSSFCellStyle wrapStyle = null;

		/**
		 * Runs init then createFile and disposes the dialog when both return, including after a
		 * cancel. On failure the buttons are reset so the user can fix the input and press Start
		 * again.
		 */
		public void run(){
			try {
				init();
				createFile();

				dialog.dispose();
			} catch (Exception e) {
				start.setEnabled(true);
				cancel.setEnabled(false);
				
				// Error reports go through threadException, which posts the message box to the
				// event thread.
				threadException(e.getMessage(), "Error");	   				
			}
		}

		/**
		 * Only clears the flag; the event in progress is finished and the workbook written before
		 * the thread ends.
		 */
		public void cancel() {
			keepRunning = false;
		}

		/**
		 * Creates a new cell in the given column of the row, stores the text as a rich text string
		 * and applies the style; the double and boolean overloads below do the same for their
		 * value types.
		 */
		private HSSFCell setCell(HSSFRow row, short column, HSSFCellStyle style, String value){
			HSSFCell cell = row.createCell(column);
			cell.setCellValue(new HSSFRichTextString(value));
			cell.setCellStyle(style);

			return cell;
		}

		private HSSFCell setCell(HSSFRow row, short column, HSSFCellStyle style, double value){
			HSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);

			return cell;
		}

		private HSSFCell setCell(HSSFRow row, short column, HSSFCellStyle style, boolean value){
			HSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);

			return cell;
		}

		/**
		 * Like setCell but stores a formula in the cell instead of a value.
		 */
		private HSSFCell setCellFormula(HSSFRow row, short column, HSSFCellStyle style, String formula){
			HSSFCell cell = row.createCell(column);
			cell.setCellFormula(formula);
			cell.setCellStyle(style);

			return cell;
		}

		/**
		 * Recolours two palette slots and builds the five cell styles used by the sheet. Must run
		 * after the workbook and its fonts exist in createFile, because every style here takes one
		 * of those fonts.
		 */
		private void setCellStyles(){
			//  Adjust the colours of the workbook palette
			// Set the colour for the header cells
			HSSFPalette palette = workBook.getCustomPalette();
			// Replaces the colour at the MAROON index with the configured title colour, so every
			// style filled with MAROON shows that colour; the byte casts keep the low eight bits
			// of each 0 to 255 channel.
			palette.setColorAtIndex(HSSFColor.MAROON.index,
					(byte) Params.reportTitleColor.getRed(),
					(byte) Params.reportTitleColor.getGreen(),
					(byte) Params.reportTitleColor.getBlue()
			);

			// Set the colour for the detail cells
			palette.setColorAtIndex(HSSFColor.PINK.index,
					(byte) Params.reportDataColor.getRed(),
					(byte) Params.reportDataColor.getGreen(),
					(byte) Params.reportDataColor.getBlue()
			);

			// Title style: bold font, wrapping text, thin border on all sides and a solid fill in
			// the recoloured title slot.
			titleStyle = workBook.createCellStyle();
			titleStyle.setFont(titleFont);
			titleStyle.setWrapText(true);
			titleStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);

			titleStyle.setVerticalAlignment(HSSFCellStyle.ALIGN_GENERAL);
			titleStyle.setFillForegroundColor(new HSSFColor.MAROON().getIndex());
			titleStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

			// Same as titleStyle but centred horizontally; used for the column headings.
			titleCenterStyle = workBook.createCellStyle();
			titleCenterStyle.setFont(titleFont);
			titleCenterStyle.setWrapText(true);
			titleCenterStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);

			titleCenterStyle.setVerticalAlignment(HSSFCellStyle.ALIGN_GENERAL);
			titleCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			titleCenterStyle.setFillForegroundColor(new HSSFColor.MAROON().getIndex());
			titleCenterStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

			// Plain data style for short single-line values such as date and reference.
			normalStyle = workBook.createCellStyle();
			normalStyle.setFont(normalFont);
			normalStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);

			normalStyle.setVerticalAlignment(HSSFCellStyle.ALIGN_GENERAL);
			normalStyle.setFillForegroundColor(new HSSFColor.PINK().getIndex());
			normalStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

			// Centred form of normalStyle.
			normalCenterStyle = workBook.createCellStyle();
			normalCenterStyle.setFont(normalFont);
			normalCenterStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);

			normalCenterStyle.setVerticalAlignment(HSSFCellStyle.ALIGN_GENERAL);
			normalCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			normalCenterStyle.setFillForegroundColor(new HSSFColor.PINK().getIndex());
			normalCenterStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

			// Data style with wrapping on, used for the cells whose text is joined with line
			// breaks.
			wrapStyle = workBook.createCellStyle();
			wrapStyle.setFont(normalFont);
			wrapStyle.setWrapText(true);
			wrapStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);

			wrapStyle.setVerticalAlignment(HSSFCellStyle.ALIGN_GENERAL);
			wrapStyle.setFillForegroundColor(new HSSFColor.PINK().getIndex());
			wrapStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		}

		/**
		 * Checks that both dates are entered and parse; on the first failure it focuses the bad
		 * field and throws, so createFile never runs with a missing date.
		 */
		private void init() throws Exception{
			if (fromDate.getText().equals("")) {
				fromDate.requestFocus();
				throw new Exception("Enter a from date");
			}

			try {
				// Setting the date from its own text parses it; a bad value throws and the focus
				// goes back to this field.
				fromDate.setDate(fromDate.getText());
			} catch (Exception ex) {
				fromDate.requestFocus();
				throw ex;
			}

			if (toDate.getText().equals("")) {
				toDate.requestFocus();
				throw new Exception("Enter a to date");
			}

			try {
				// Same parse check for the end date.
				toDate.setDate(toDate.getText());
			} catch (Exception ex) {
				toDate.requestFocus();
				throw ex;
			}
		}

		/**
		 * Writes the whole workbook. Layout: row 0 holds the merged title, row 1 stays empty, row
		 * 2 holds column headings and events start at row 3. Each event fills at least one row,
		 * one more per extra confirmed supplier, and rowId always points at the next free row.
		 */
		private void createFile() throws Exception{
			int rowId = 0;
			int firstRow = 0;
			
			String query = "";		
			String query2 = "";
			String whereClause = "";		
			
			//  Create a temporary file for the export
			exportFile = java.io.File.createTempFile("Orchestrate", ".xls");
			// The temp file is added to the shared Params.tempFiles list as well as kept in
			// exportFile.
			Params.tempFiles.addElement(exportFile);

			// A new workbook with a single sheet is made for each run.
			workBook = new HSSFWorkbook();
			workSheet = workBook.createSheet();

			// All three fonts are 8-point Tahoma; title and bold fonts add bold weight.
			titleFont = workBook.createFont();
			titleFont.setFontName("Tahoma");
			titleFont.setFontHeightInPoints((short)8);
			titleFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

			normalFont = workBook.createFont();
			normalFont.setFontName("Tahoma");
			normalFont.setFontHeightInPoints((short)8);

			boldFont = workBook.createFont();
			boldFont.setFontName("Tahoma");
			boldFont.setFontHeightInPoints((short)8);
			boldFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

			// Styles need the fonts above, so this call must follow their creation.
			setCellStyles();

			//  Write the headings
			row = workSheet.createRow(rowId);
			// Merges columns 0 to 7 of the title row so the heading spans the full table width.
			workSheet.addMergedRegion(new Region(rowId, (short)0, rowId, (short)7));
			setCell(row, (short)0, titleStyle, reportTitle + " from " + fromDate.getText() + " to " + toDate.getText());
			// Columns 1 to 7 get empty cells in the title style so the merged area shows the title
			// fill and borders across its whole width.
			setCell(row, (short)1, titleStyle, "");
			setCell(row, (short)2, titleStyle, "");
			setCell(row, (short)3, titleStyle, "");
			setCell(row, (short)4, titleStyle, "");
			setCell(row, (short)5, titleStyle, "");
			setCell(row, (short)6, titleStyle, "");
			setCell(row, (short)7, titleStyle, "");
			// Advances twice, leaving row 1 empty between the title and the headings.
			rowId++;
			rowId++;

			row = workSheet.createRow(rowId);
			setCell(row, (short)0, titleCenterStyle, "Date");
			setCell(row, (short)1, titleCenterStyle, "Reference");
			setCell(row, (short)2, titleCenterStyle, "Venue");
			setCell(row, (short)3, titleCenterStyle, "Room(s)");
			setCell(row, (short)4, titleCenterStyle, "Times");
			setCell(row, (short)5, titleCenterStyle, "Client(s)");
			setCell(row, (short)6, titleCenterStyle, "Venue Contact");
			setCell(row, (short)7, titleCenterStyle, "Supplier(s)");
			rowId++;

			// Joins the IDs of the selected names with commas; choosing names whose IDs are 2 and
			// 5 gives "2,5", and choosing the blank entry adds ID 0.
			String selectedEventStatus = "";
			for (int i = 0; i < eventStatus.getSelectedValues().length; i++) {
				if (i > 0) {
					selectedEventStatus = selectedEventStatus + ",";
				}
				selectedEventStatus = selectedEventStatus + 
				getEventStatusID((String)eventStatus.getSelectedValues()[i]);
			}	
			
			// Filters events on EventDate between the two dates in the database text produced by
			// getDBQueryDate.
			whereClause = 	" where  tblEvent.EventDate between " + fromDate.getDBQueryDate() +
			"\t\t\t        and " + toDate.getDBQueryDate();
			
			// A status filter is added only when at least one name is selected; with none, events
			// of every status in the range are exported.
			if(!selectedEventStatus.equals("")) {
				if(whereClause == null) {
					whereClause = " where\t tblEvent.EventStatusID in (" + selectedEventStatus + ")";
				} else {
					whereClause += " and    tblEvent.EventStatusID in (" + selectedEventStatus + ")";
				}
			}			
			
			//  Work out how many records we need to export
			query = 	" select count(*)" + 
			" from   (tblEvent left join tblVenue" +
			" on     tblVenue.ID = tblEvent.VenueID)" +  
			" left join tblAddress" +
			" on     tblAddress.ID = tblVenue.AddressID";

			// The count uses the same joins and where clause as the main query, so numberOfRecords
			// matches the events the loop will process.
			if (whereClause != null) {
				query += whereClause;
			}
			
			try{
				// Count stays at its previous value if the query returns no row.
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next()) {
					numberOfRecords = resultSet.getInt(1);
				}

				resultSet.close();
			}catch (SQLException ex){
				throw new Exception((String) ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());	
			}

			//  Process the data
			
			
			//  Miscellaneous
			LightDateField eventDate = new LightDateField();
			// These field objects are reused for each event to parse and format its dates and
			// times.
			eventDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
					Params.dateDBFormat);
			LightDateTimeField accessTime = new LightDateTimeField();
			LightDateTimeField setByTime = new LightDateTimeField();
			LightDateTimeField startTime = new LightDateTimeField();
			LightDateTimeField finishTime = new LightDateTimeField();
			// Formats times as hour, minutes and marker, lower-cased below; 14:30 becomes "2:30
			// pm".
			SimpleDateFormat timeOfEventFormat = new SimpleDateFormat("h:mm a");

			// Main query: one row per event with venue name, venue address, venue contact ID and
			// the four event times, ordered by date then reference.
			query = 	" select tblEvent.ID," +
			"\t     tblEvent.EventDate," +
			"\t     tblEvent.ReferenceNumber," +
			"\t     tblVenue.Name," +                                            
            "        tblAddress.Line1," +                                  
            "        tblAddress.Line2," +                                  
            "        tblAddress.Line3," +                                  
            "        tblAddress.Town," +                                   
            "        tblAddress.County," +                                 
            "        tblAddress.Postcode," +                               
            "        tblAddress.Country," +  
			"\t     tblEvent.VenueContactID," +
			"\t     tblEvent.AccessTime," +
			"\t     tblEvent.SetByTime," +
			"\t     tblEvent.StartTime," +
			"\t     tblEvent.FinishTime" +
			" from   (tblEvent left join tblVenue" +                                                   
			" on     tblVenue.ID = tblEvent.VenueID)" +  
			" left join tblAddress" +                                                                             
			" on     tblAddress.ID = tblVenue.AddressID";
			
			if (whereClause != null) {
				query += whereClause;
			}

			// Ordering by date then reference fixes the row order in the sheet.
			query += " order by tblEvent.EventDate," +
			"\t        tblEvent.ReferenceNumber";
			
			try	{
				// The outer result set stays open on db_statement for the whole loop, so the
				// per-event queries below run on db_statement2 and db_statement3; running another
				// query on the same statement would close this one.
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				while(resultSet.next()){
					// Columns are read by position and must match the select list order above.
					long eventID = resultSet.getLong(1);
					// Fills eventDate from the event's date so its text can be written in the
					// display format.
					eventDate.setDate(resultSet.getDate(2));
					String referenceNumber = resultSet.getString(3);
					String venue = resultSet.getString(4);
		            String line1 = resultSet.getString(5);                    
		            String line2 = resultSet.getString(6);                    
		            String line3 = resultSet.getString(7);                    
		            String town = resultSet.getString(8);                     
		            String county = resultSet.getString(9);                   
		            String postcode = resultSet.getString(10);                  
		            String country = resultSet.getString(11);
					long venueContactID = resultSet.getLong(12);
					// Each time field takes the row's timestamp; a blank field text later means
					// that time is left out.
					accessTime.setDateTime(resultSet.getTimestamp(13));
					setByTime.setDateTime(resultSet.getTimestamp(14));
					startTime.setDateTime(resultSet.getTimestamp(15));
					finishTime.setDateTime(resultSet.getTimestamp(16));

					//  Tidy up all the strings to make neater on screen		
					if (referenceNumber != null) {
						// Reference is trimmed but may stay null; venue is set to "" when null so
						// the venue cell text can be built from it.
						referenceNumber = referenceNumber.trim();
					}

					// A null venue becomes "" so the venue cell is never "null" followed by the
					// address.
					if (venue != null) {
						venue = venue.trim();
					} else {
						venue = "";
					}

					// Each address part is trimmed only when non-null and non-empty; nulls are
					// passed on to Params.formatAddress as they are.
					if (line1 != null && !line1.equals("")) {
						line1 = line1.trim();
					}
					if (line2 != null && !line2.equals("")) {
						line2 = line2.trim();
					}
					if (line3 != null && !line3.equals("")) {
						line3 = line3.trim();
					}
					if (town != null && !town.equals("")) {
						town = town.trim();
					}
					if (county != null && !county.equals("")) {
						county = county.trim();
					}
					if (postcode != null && !postcode.equals("")) {
						postcode = postcode.trim();
					}
					if (country != null && !country.equals("")) {
						country = country.trim();
					}

					// Builds the venue address text from the trimmed parts; it goes under the
					// venue name in column 2.
					String venueAddress = Params.formatAddress(line1, line2,
							line3, town, county, postcode, country);

					// Per-event text for the rooms, times, clients and venue contact cells, each
					// starting empty and built with line breaks.
					String venueRooms = "";
					String times = "";
					String clients = "";
					String venueContact = "";

					//  Access, set, start and finish times
					if (!accessTime.getText().equals("")) {
						// Each time line is preceded by a line break only when earlier lines
						// exist, giving for example "Access: 8:00 am\nStart: 9:00 am" with no
						// leading blank line.
						if (!times.equals("")) {
							times = times + "\n";
						}
						times = times + "Access: "
						+ timeOfEventFormat.format(
								accessTime.getDateTime().getTime()).toLowerCase();
					}

					if (!setByTime.getText().equals("")) {
						if (!times.equals("")) {
							times = times + "\n";
						}
						times = times + "Set by: "
						+ timeOfEventFormat.format(setByTime.getDateTime().getTime())
						.toLowerCase();
					}

					if (!startTime.getText().equals("")) {
						if (!times.equals("")) {
							times = times + "\n";
						}
						times = times + "Start: "
						+ timeOfEventFormat.format(startTime.getDateTime().getTime())
						.toLowerCase();
					}

					if (!finishTime.getText().equals("")) {
						if (!times.equals("")) {
							times = times + "\n";
						}
						times = times + "Finish: "
						+ timeOfEventFormat.format(finishTime.getDateTime().getTime())
						.toLowerCase();
					}                    

					//  Venue rooms
					query2 = " select tblFunctionRoom.Name," +
					"\t tblRoomUsage.Name" +
					" from   (tblEventVenueFunctionRoom left join tblFunctionRoom on" +
					"\t tblEventVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID) left join tblRoomUsage on" +
					"\t tblEventVenueFunctionRoom.RoomUsageID = tblRoomUsage.ID" +
					" where  tblEventVenueFunctionRoom.EventID = " + eventID;

					// Room query: one row per function room booked for this event, with its usage
					// name from a left join.
					ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

					// Each room goes on its own line, with " for " and the usage added only when a
					// usage name is present; for example "Main Hall for Dinner".
					while (resultSet2.next()) {
						String functionRoomName = resultSet2.getString(1);
						String roomUsage = resultSet2.getString(2);

						//  Tidy up all the strings to make neater on screen		
						if (functionRoomName != null) {
							functionRoomName = functionRoomName.trim();
						}

						if (roomUsage != null) {
							roomUsage = roomUsage.trim();
						}                      

						if (!venueRooms.equals("")) {
							venueRooms = venueRooms + "\n";
						}
						venueRooms = venueRooms + functionRoomName;

						//  Only add the "for" if there is room usage
						if (roomUsage != null && !roomUsage.equals("")) {
							venueRooms = venueRooms + " for " + roomUsage;
						}                        
					}

					// Closes the room results before db_statement2 runs the client query.
					resultSet2.close();

					//  Event clients
					query2 = " select tblContact.ID," +
					"\t tblContact.Salutation," +
					"\t tblContact.Forenames," +
					"\t tblContact.Surname," +
					"\t tblContact.CompanyOrganisationName," + 
		            "        tblAddress.Line1," +                                  
		            "        tblAddress.Line2," +                                  
		            "        tblAddress.Line3," +                                  
		            "        tblAddress.Town," +                                   
		            "        tblAddress.County," +                                 
		            "        tblAddress.Postcode," +   
		            "        tblAddress.Country," +  
					"\t tblContact.PhoneNumber1," +
					"\t tblContact.MobilePhone" +
					" from   (tblEventClient left join tblContact" + 
					" on     tblContact.ID = tblEventClient.ClientID)" +
					" left join tblAddress" +                                                                             
					" on     tblAddress.ID = tblContact.AddressID" +
					" where  tblEventClient.EventID = " + eventID;

					// Client query: one row per client of the event with name, company, address
					// and phone numbers.
					resultSet2 = Params.db_statement2.executeQuery(query2);

					// Each client becomes a block of name, optional company line, address, then
					// optional Tel and Mob lines; blocks are split by a blank line.
					while (resultSet2.next()) {
						long clientID = resultSet2.getLong(1);
						String salutation = resultSet2.getString(2);
						String forenames = resultSet2.getString(3);
						String surname = resultSet2.getString(4);
						String companyOrganisationName = resultSet2.getString(5);
						String contactLine1 = resultSet2.getString(6);                    
						String contactLine2 = resultSet2.getString(7);                    
						String contactLine3 = resultSet2.getString(8);                    
						String contactTown = resultSet2.getString(9);                     
						String contactCounty = resultSet2.getString(10);                   
						String contactPostcode = resultSet2.getString(11);                  
						String contactCountry = resultSet2.getString(12);
						String telephone = resultSet2.getString(13);
						String mobile = resultSet2.getString(14);

						//  Tidy up all the strings to make neater on screen		
						if (salutation != null) {
							salutation = salutation.trim();
						}

						if (forenames != null) {
							forenames = forenames.trim();
						}

						if (surname != null) {
							surname = surname.trim();
						}

						if (companyOrganisationName != null) {
							companyOrganisationName = companyOrganisationName.trim();
						}

						if (contactLine1 != null && !contactLine1.equals("")) {
							contactLine1 = contactLine1.trim();
						}
						if (contactLine2 != null && !contactLine2.equals("")) {
							contactLine2 = contactLine2.trim();
						}
						if (contactLine3 != null && !contactLine3.equals("")) {
							contactLine3 = contactLine3.trim();
						}
						if (contactTown != null && !contactTown.equals("")) {
							contactTown = contactTown.trim();
						}
						if (contactCounty != null && !contactCounty.equals("")) {
							contactCounty = contactCounty.trim();
						}
						if (contactPostcode != null && !contactPostcode.equals("")) {
							contactPostcode = contactPostcode.trim();
						}
						if (contactCountry != null && !contactCountry.equals("")) {
							contactCountry = contactCountry.trim();
						}

						if (telephone != null) {
							telephone = telephone.trim();
						} else {
							telephone = "";
						}

						if (mobile != null) {
							mobile = mobile.trim();
						} else {
							mobile = "";
						}

						String contactName = "";
						String contactAddress = "";

						//  Build the name of the contact from what is available
						contactName = Params.formatName(salutation, forenames,
								surname);

						//  Now build the address
						contactAddress = Params.formatAddress(contactLine1, contactLine2,
								contactLine3, contactTown, contactCounty,
								contactPostcode, contactCountry);

						// The company name goes on its own line under the personal name, or stands
						// alone when the name is empty.
						if (companyOrganisationName != null && !companyOrganisationName.equals("")) {
							if (!contactName.equals("")) {
								contactName = contactName + "\n";
							}
							contactName = contactName + companyOrganisationName;
						}

						//  Add the details to the appropriate string variable
						if (clients.equals("")) {
							// The first client starts the text directly; later clients are joined
							// with a blank line between blocks.
							clients = contactName + "\n" + contactAddress;
						} else {
							clients = clients + "\n\n"
							+ contactName + "\n"
							+ contactAddress;
						}

						// Phone lines follow the client's address, so they belong to the block
						// just added.
						if (telephone != null && !telephone.equals("")) {
							clients = clients + "\nTel: " + telephone;
						}

						if (mobile != null && !mobile.equals("")) {
							clients = clients + "\nMob: " + mobile;
						}
					}

					resultSet2.close();

					//  Venue contact
					query2 = " select tblContact.Salutation," +
					"\t tblContact.Forenames," +
					"\t tblContact.Surname," +
					"\t tblContact.PhoneNumber1," +
					"\t tblContact.MobilePhone" +
					" from   tblVenueContact left join tblContact on" +
					"\t tblContact.ID = tblVenueContact.ContactID" +
					" where  tblContact.ID = " + venueContactID;

					// Looks up the event's venue contact by ID; only the first matching row is
					// used.
					resultSet2 = Params.db_statement2.executeQuery(query2);

					// With no match the venue contact cell stays empty.
					if (resultSet2.next()) {
						String salutation = resultSet2.getString(1);
						String forenames = resultSet2.getString(2);
						String surname = resultSet2.getString(3);
						String telephone = resultSet2.getString(4);
						String mobile = resultSet2.getString(5);

						//  Tidy up all the strings to make neater on screen		
						if (salutation != null) {
							salutation = salutation.trim();
						} else {
							salutation = "";
						}

						if (forenames != null) {
							forenames = forenames.trim();
						} else {
							forenames = "";
						}

						if (surname != null) {
							surname = surname.trim();
						} else {
							surname = "";
						}    

						if (telephone != null) {
							telephone = telephone.trim();
						} else {
							telephone = "";
						}

						if (mobile != null) {
							mobile = mobile.trim();
						} else {
							mobile = "";
						}                    

						// Contact text is the formatted name followed by optional Tel and Mob
						// lines.
						venueContact = Params.formatName(salutation, forenames, surname);

						if (telephone != null && !telephone.equals("")) {
							venueContact = venueContact + "\nTel: " + telephone;
						}

						if (mobile != null && !mobile.equals("")) {
							venueContact = venueContact + "\nMob: " + mobile;
						}
					}

					resultSet2.close();

					//  Event suppliers and the event supplier itinerary
					LightDateTimeField supplierAccessTime = new LightDateTimeField();
					// Fresh time fields hold each supplier's own access, set-by, start and finish
					// times.
					LightDateTimeField supplierSetByTime = new LightDateTimeField();
					LightDateTimeField supplierStartTime = new LightDateTimeField();
					LightDateTimeField supplierFinishTime = new LightDateTimeField();

					// Writes the event's first row for columns 0 to 6; column 7 is filled by the
					// supplier loop below.
					row = workSheet.createRow(rowId);
					setCell(row, (short)0, normalStyle, eventDate.getText());
					setCell(row, (short)1, normalStyle, referenceNumber);	
					// Venue cell puts the name on the first line and the formatted address below
					// it.
					setCell(row, (short)2, wrapStyle, venue + "\n" + venueAddress);
					setCell(row, (short)3, wrapStyle, venueRooms);
					setCell(row, (short)4, wrapStyle, times);
					setCell(row, (short)5, wrapStyle, clients);
					setCell(row, (short)6, wrapStyle, venueContact);

					// Counts confirmed suppliers for this event; it decides whether extra rows and
					// merges are needed.
					int numSuppliers = 0;

					// Supplier query keeps only this event's suppliers whose quote status is named
					// 'Confirmed'.
					query2 = " select tblEventSupplier.ID," +
					"\t tblContact.Salutation," +
					"\t tblContact.Forenames," +
					"\t tblContact.Surname," +
					"\t tblContact.CompanyOrganisationName," +
					"\t tblContact.PhoneNumber1," +
					"\t tblContact.MobilePhone," +
					"\t tblEventSupplier.AccessTime," +
					"\t tblEventSupplier.SetByTime," +
					"\t tblEventSupplier.StartTime," +
					"\t tblEventSupplier.FinishTime" +
					" from   (tblEventSupplier left join tblContact" +
					" on     tblContact.ID = tblEventSupplier.SupplierID)" +                                                 
					" left join tblSupplierQuoteStatus on" +                               
					"\t tblSupplierQuoteStatus.ID = tblEventSupplier.SupplierQuoteStatusID" +
					" where  tblEventSupplier.EventID = " + eventID +
					" and    tblSupplierQuoteStatus.Name = 'Confirmed'";

					// Runs on db_statement2 while the outer event result set stays open on
					// db_statement.
					resultSet2 = Params.db_statement2.executeQuery(query2);

					// Each confirmed supplier fills column 7 of one row: its included item
					// descriptions, then company, name, phones and its own times.
					while (resultSet2.next()) {
						int eventSupplierID = resultSet2.getInt(1);
						String salutation = resultSet2.getString(2);
						String forenames = resultSet2.getString(3);
						String surname = resultSet2.getString(4);
						String companyName = resultSet2.getString(5);
						String telephone = resultSet2.getString(6);
						String mobile = resultSet2.getString(7);
						supplierAccessTime.setDateTime(resultSet2.getTimestamp(8));
						supplierSetByTime.setDateTime(resultSet2.getTimestamp(9));
						supplierStartTime.setDateTime(resultSet2.getTimestamp(10));
						supplierFinishTime.setDateTime(resultSet2.getTimestamp(11));

						//  Tidy up all the strings to make neater on screen		
						if (salutation != null) {
							salutation = salutation.trim();
						} else {
							salutation = "";
						}

						if (forenames != null) {
							forenames = forenames.trim();
						} else {
							forenames = "";
						}

						if (surname != null) {
							surname = surname.trim();
						} else {
							surname = "";
						}   

						if (companyName != null) {
							companyName = companyName.trim();
						} else {
							companyName = "";
						}

						if (telephone != null) {
							telephone = telephone.trim();
						} else {
							telephone = "";
						}

						if (mobile != null) {
							mobile = mobile.trim();
						} else {
							mobile = "";
						}

						String description = "";

						// Item query collects the descriptions of this supplier's items flagged
						// Include = 'T'.
						String query3 = " select Description from\t tblEventSupplierItem" +
						" where  EventID = " + eventID +
						" and\t EventSupplierID = " + eventSupplierID +
						" and\t Include = 'T'";

						// Uses db_statement3 because db_statement2 still holds the open supplier
						// result set.
						ResultSet resultSet3 = Params.db_statement3.executeQuery(query3);

						// Non-null descriptions are trimmed and joined one per line; null ones are
						// skipped.
						while (resultSet3.next()) {
							String desc = resultSet3.getString(1);

							if (desc != null) {
								if (!description.equals("")) {
									description = description + "\n";
								}
								description = description + desc.trim();
							}
						}
						resultSet3.close();

						String supplier = "";

						// A company name, when present, is the first line, with the person's
						// formatted name below.
						if (companyName != null && !companyName.equals("")) {
							supplier = companyName + "\n" + Params.formatName(salutation, forenames, surname);
						} else {
							supplier = Params.formatName(salutation, forenames, surname);
						}

						if (telephone != null && !telephone.equals("")) {
							supplier = supplier + "\nTel: " + telephone;
						}

						if (mobile != null && !mobile.equals("")) {
							supplier = supplier + "\nMob: " + mobile;
						}

						// Supplier time lines are appended only for times that are set, each on
						// its own line.
						if (!supplierAccessTime.getText().equals("")) {
							supplier = supplier + "\nAccess: "
							+ timeOfEventFormat.format(
									supplierAccessTime.getDateTime().getTime()).toLowerCase();
						}

						if (!supplierSetByTime.getText().equals("")) {
							supplier = supplier + "\nSet by: "
							+ timeOfEventFormat.format(
									supplierSetByTime.getDateTime().getTime())
									.toLowerCase();
						}

						if (!supplierStartTime.getText().equals("")) {
							supplier = supplier + "\nStart: "
							+ timeOfEventFormat.format(
									supplierStartTime.getDateTime().getTime())
									.toLowerCase();
						}

						if (!supplierFinishTime.getText().equals("")) {
							supplier = supplier + "\nFinish: "
							+ timeOfEventFormat.format(
									supplierFinishTime.getDateTime().getTime())
									.toLowerCase();
						}

						numSuppliers++;

						// The first supplier writes into the event row already created; each later
						// one gets a new row with empty styled cells in columns 0 to 6 so the
						// later merge keeps borders and fills.
						if (numSuppliers > 1) {
							row = workSheet.createRow(rowId);
							setCell(row, (short)0, normalStyle, "");
							setCell(row, (short)1, normalStyle, "");	
							setCell(row, (short)2, wrapStyle, "");
							setCell(row, (short)3, wrapStyle, "");
							setCell(row, (short)4, wrapStyle, "");
							setCell(row, (short)5, wrapStyle, "");
							setCell(row, (short)6, wrapStyle, "");
						}

						// Column 7 puts the item descriptions above the supplier details, split by
						// a line break.
						setCell(row, (short)7, wrapStyle, description + "\n" + supplier);

						// One row is used per supplier, so after the loop rowId is one past the
						// event's last row.
						rowId++;
					}
					resultSet2.close();

					//  If there were no suppliers then advance a row
					if (numSuppliers == 0) {
						// With no confirmed supplier the loop never advanced rowId, so the single
						// event row is stepped over here.
						rowId++;
					}

					//  If there were multiple suppliers then merge some cells vertically
					if (numSuppliers > 1) {
						// Merges columns 0 to 6 down the event's rows; an event starting at row 3
						// with three suppliers ends with rowId 6, so rows 6 - 3 = 3 through 5 are
						// merged in each column.
						workSheet.addMergedRegion(new Region(rowId - numSuppliers, (short)0, rowId - 1, (short)0));
						workSheet.addMergedRegion(new Region(rowId - numSuppliers, (short)1, rowId - 1, (short)1));
						workSheet.addMergedRegion(new Region(rowId - numSuppliers, (short)2, rowId - 1, (short)2));
						workSheet.addMergedRegion(new Region(rowId - numSuppliers, (short)3, rowId - 1, (short)3));
						workSheet.addMergedRegion(new Region(rowId - numSuppliers, (short)4, rowId - 1, (short)4));
						workSheet.addMergedRegion(new Region(rowId - numSuppliers, (short)5, rowId - 1, (short)5));
						workSheet.addMergedRegion(new Region(rowId - numSuppliers, (short)6, rowId - 1, (short)6));
					}                    

					// Cancel is checked once the event is fully written, so the sheet never holds
					// a half-written event; the workbook is still saved after a break.
					if(!keepRunning){
						break;
					}
					
					// The counter and display are updated once per event, matching the count taken
					// by the count query.
					recordCount ++;
					setProgress();
					
					// Pauses the worker very briefly after each event, giving other threads a
					// chance to run.
					sleep(0, 1);
				}

				resultSet.close();
				
			}catch (SQLException ex){								
				throw new Exception((String) ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());	
			}

			// Widths are in 1/256ths of a character width: 2560 is 10 characters, 3840 is 15, 5120
			// is 20 and 7680 is 30.
			workSheet.setColumnWidth((short)0, (short)2560);
			workSheet.setColumnWidth((short)1, (short)2560);
			workSheet.setColumnWidth((short)2, (short)7680);
			workSheet.setColumnWidth((short)3, (short)5120);
			workSheet.setColumnWidth((short)4, (short)3840);
			workSheet.setColumnWidth((short)5, (short)7680);
			workSheet.setColumnWidth((short)6, (short)5120);
			workSheet.setColumnWidth((short)7, (short)7680);

			//  Work out the current year for the footer
			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);

			//  Add the footer
			HSSFFooter.font(Params.defaultFontFace, "Bold");
			// Footer text uses the current year from Params.getCurrentDate.
			HSSFFooter.fontSize((short) 10);
			workSheet.getFooter().setLeft("Copyright Acme Software Company " + currentYear);
			// The right footer uses the page codes from HSSFFooter, so each printed page shows
			// "Page n of m".
			workSheet.getFooter().setRight("Page " + HSSFFooter.page() + " of " + HSSFFooter.numPages());
			// Gridlines are hidden; the thin borders set on every style outline the cells instead.
			workSheet.setDisplayGridlines(false);

			//  Set page breaks
			workSheet.setAutobreaks(true);

			//  Page fit and print settings
			workSheet.setFitToPage(false);
			// Print setup asks for one page wide and up to 200 pages tall, landscape on A4 paper.
			workSheet.getPrintSetup().setFitWidth((short) 1);
			workSheet.getPrintSetup().setFitHeight((short) 200);
			workSheet.getPrintSetup().setLandscape(true);
			workSheet.getPrintSetup().setPaperSize(HSSFPrintSetup.A4_PAPERSIZE);

			//  Write the file to disk and open it
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			// Writes the workbook to the temp file; this happens after a cancel too, holding the
			// events written so far.
			workBook.write(fileOut);
			fileOut.close();

			// The file is opened only when the export ran to the end; after a cancel it is written
			// but not opened.
			if(keepRunning){
				exportComplete();
			}
		}
	}
}
