/*
 * Shows a small non-modal progress window. When Start is pressed, a background thread reads
 * supplier contacts (contact type 3) with their categories, writes them to a temporary .xls
 * workbook and asks the desktop to open it. The thread shares the record counters, the export file
 * and the buttons with the window, and calls setProgress after each row. Cancel, or closing the
 * window, only clears a flag that the row loop checks, so the workbook is still written but not
 * opened. Errors raised in the thread are shown through threadException, which posts the message
 * dialog to the event queue.
 */
package com.welrira.orchestrate;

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
import java.util.GregorianCalendar;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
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
 * Exports supplier directory data into an Excel spreadsheet. That spreadsheet
 * is launched by the OS.<br>
 * <br>
 * Requires Apache's POI API jars
 * 
 * @see EscapeDialog
 */
public class ExportSupplierDirectoryToExcel
{
	/**
	 * Shown as the dialog title and written in the merged first row of the sheet.
	 */
	private String reportTitle = "Supplier Directory";
	/**
	 * Total row count from the count query, set before any data row is written; it is the divisor
	 * in setProgress.
	 */
	private int numberOfRecords = 0;
	/**
	 * Rows written so far, raised by one after each row unless cancel stopped the loop.
	 */
	private int recordCount = 0;
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");
	/**
	 * Set by createFile to a new temp file and read by exportComplete when it opens the viewer.
	 */
	private File exportFile = null;
	/**
	 * Created anew on each Start press and null until the first press, which is why the window
	 * listeners test it before cancelling.
	 */
	private WriteFileThread writeFileThread = null;

	/**
	 * Creates and shows the export window.
	 */
	public ExportSupplierDirectoryToExcel()
	{
		// The dialog is shown before the constructor returns, and because it is non-modal the
		// caller continues at once.
		createDialog();
	}

	private void createDialog()
	{
		// The third argument false makes the dialog non-modal.
		dialog = new EscapeDialog(Params.frame, reportTitle, false);
		dialog.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowOpened(WindowEvent e)
			{
			}

			@Override
			public void windowClosing(WindowEvent e)
			{
				// Closing the window stops the row loop at the next record; the thread still
				// writes what it has to the temp file.
				if (writeFileThread != null)
				{
					writeFileThread.cancel();
				}
			}

			@Override
			public void windowClosed(WindowEvent e)
			{
				// Also fires when run disposes the dialog after a finished export, by which time
				// the cancel has no effect.
				if (writeFileThread != null)
				{
					writeFileThread.cancel();
				}
			}
		});

		// Initialise the progress meter components
		progressBar = new JProgressBar(0, 0, 100);
		progressBar.setPreferredSize(new Dimension(560, 25));
		progressBar.setStringPainted(true);
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		// Initialise the start button
		start.setMnemonic('S');
		start.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// Buttons are swapped before the thread starts so Start cannot launch a second
					// export while one runs.
					start.setEnabled(false);
					cancel.setEnabled(true);
					// A fresh thread is needed for each run because a Thread object can be started
					// only once.
					writeFileThread = new WriteFileThread();
					writeFileThread.start();
				}
				catch (Exception ex)
				{
					// Restores the idle button state if the thread could not be created or
					// started.
					start.setEnabled(true);
					cancel.setEnabled(false);
					JOptionPane.showMessageDialog(dialog,
							ex.getMessage(), "Error",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		cancel.setMnemonic('C');
		cancel.setEnabled(false);
		cancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				// Cancel is enabled only after Start has assigned writeFileThread, so the field is
				// set whenever this runs.
				writeFileThread.cancel();
			}
		});

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

		Box detailBox = Box.createVerticalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);
		detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

		JPanel controlPanel = new JPanel();
		// Two rows with a 15 pixel gap stack Start above Cancel.
		controlPanel.setLayout(new GridLayout(2, 0, 0, 15));
		controlPanel.add(start);
		controlPanel.add(cancel);
		controlPanel.setBorder(new EmptyBorder(20, 0, 40, 5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		// pack sizes the dialog from its parts' preferred sizes, including the 560 pixel bar,
		// before it is measured below.
		dialog.pack();

		// Make sure the dialog fits on the screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		// Only the location uses dialogSize; the dialog keeps its packed size. For a dialog taller
		// than the screen, half the screen height is used when centring.
		if (dialogSize.height > screenSize.height)
		{
			dialogSize.height = screenSize.height / 2;
		}
		if (dialogSize.width > screenSize.width)
		{
			dialogSize.width = screenSize.width;
		}
		// Centres the dialog, e.g. a 700 by 200 dialog on a 1920 by 1080 screen lands at (610,
		// 440).
		dialog.setLocation((screenSize.width - dialogSize.width) / 2,
				(screenSize.height - dialogSize.height) / 2);

		dialog.setVisible(true);
	}

	/**
	 * Rounds the share of rows written to a whole percentage: 25 of 200 gives 12.5, which
	 * Math.round makes 13, shown as "13%", and the label reads "25 records exported [out of 200]"
	 * with locale digit grouping for larger counts. It is called from the export thread after each
	 * row.
	 */
	private void setProgress()
	{
		// Update the progress meter
		Double progressPct = new Double(Math.round(((double) recordCount / (double) numberOfRecords) * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(recordCount)
				+ " records exported [out of "
				+ numberFormat.format(numberOfRecords) + "]");
	}

	/**
	 * Hands the finished file to the desktop's default application for .xls files; a failure to
	 * launch is shown in a message dialog rather than thrown.
	 */
	private void exportComplete()
	{
		try
		{
			// Start a viewer
			Desktop.open(exportFile);
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Meant for the export thread: the message dialog is built and shown later on the event
	 * dispatch thread through invokeLater.
	 */
	public void threadException(final String exceptionMessage,
			final String exceptionTitle)
	{
		EventQueue.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				JOptionPane.showMessageDialog(dialog, exceptionMessage,
						exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/**
	 * Runs the export off the event thread; the workbook, fonts and styles are fields so
	 * setCellStyles and the setCell helpers can reach them.
	 */
	class WriteFileThread extends Thread
	{
		/**
		 * Cleared by cancel from the event thread and read once per row in createFile.
		 */
		private boolean keepRunning = true;
		private HSSFWorkbook workBook = null;
		private HSSFSheet workSheet = null;
		private HSSFRow row = null;
		private HSSFFont titleFont = null;
		private HSSFFont normalFont = null;
		@SuppressWarnings("unused")
		private HSSFFont boldFont = null;
		private HSSFCellStyle titleStyle = null;
		@SuppressWarnings("unused")
		private HSSFCellStyle titleCenterStyle = null;
		@SuppressWarnings("unused")
		private HSSFCellStyle normalStyle = null;
		private HSSFCellStyle normalCenterStyle = null;
		private HSSFCellStyle wrapStyle = null;

		@Override
		public void run()
		{
			try
			{
				init();
				createFile();
				// Reached whenever createFile returns normally, including after a cancelled
				// export, so the window closes in both cases.
				dialog.dispose();
			}
			catch (Exception e)
			{
				// Puts the buttons back so the user can retry, then shows the message through the
				// event queue.
				start.setEnabled(true);
				cancel.setEnabled(false);
				threadException(e.getMessage(), "Error");
			}
		}

		/**
		 * Stops writing records to the file.
		 */
		public void cancel()
		{
			keepRunning = false;
		}

		/**
		 * Each helper makes a new cell in the given column of the row and applies the style; this
		 * one stores the text as a rich text string.
		 */
		private HSSFCell setCell(HSSFRow row, short column,
				HSSFCellStyle style, String value)
		{
			HSSFCell cell = row.createCell(column);
			cell.setCellValue(new HSSFRichTextString(value));
			cell.setCellStyle(style);

			return cell;
		}

		@SuppressWarnings("unused")
		private HSSFCell setCell(HSSFRow row, short column,
				HSSFCellStyle style, double value)
		{
			HSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);

			return cell;
		}

		@SuppressWarnings("unused")
		private HSSFCell setCell(HSSFRow row, short column,
				HSSFCellStyle style, boolean value)
		{
			HSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);

			return cell;
		}

		@SuppressWarnings("unused")
		private HSSFCell setCellFormula(HSSFRow row, short column,
				HSSFCellStyle style, String formula)
		{
			HSSFCell cell = row.createCell(column);
			cell.setCellFormula(formula);
			cell.setCellStyle(style);

			return cell;
		}

		/**
		 * Must run after titleFont and normalFont exist, since each style takes one of them. All
		 * five styles share thin borders on every side, top vertical alignment and a solid fill;
		 * the Center variants add centred alignment.
		 */
		private void setCellStyles()
		{
			HSSFPalette palette = null;

			// Replace two palette entries with the report colours
			palette = workBook.getCustomPalette();
			// The colour components are ints narrowed to bytes, which keeps their low eight bits.
			palette.setColorAtIndex((short) 25,
					(byte) Params.reportTitleColor.getRed(),
					(byte) Params.reportTitleColor.getGreen(),
					(byte) Params.reportTitleColor.getBlue());
			palette.setColorAtIndex((short) 14,
					(byte) Params.reportDataColor.getRed(),
					(byte) Params.reportDataColor.getGreen(),
					(byte) Params.reportDataColor.getBlue());

			// Build the cell styles
			titleStyle = workBook.createCellStyle();
			titleStyle.setFont(titleFont);
			// Title cells wrap so long headings grow in height rather than spilling into the next
			// cell.
			titleStyle.setWrapText(true);
			titleStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			titleStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
			titleStyle.setFillForegroundColor(new HSSFColor.MAROON().getIndex());
			titleStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

			titleCenterStyle = workBook.createCellStyle();
			titleCenterStyle.setFont(titleFont);
			titleCenterStyle.setWrapText(true);
			titleCenterStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
			titleCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			titleCenterStyle.setFillForegroundColor(new HSSFColor.MAROON().getIndex());
			titleCenterStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

			normalStyle = workBook.createCellStyle();
			normalStyle.setFont(normalFont);
			normalStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			normalStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
			normalStyle.setFillForegroundColor(new HSSFColor.PINK().getIndex());
			normalStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

			normalCenterStyle = workBook.createCellStyle();
			normalCenterStyle.setFont(normalFont);
			normalCenterStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
			normalCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			normalCenterStyle.setFillForegroundColor(new HSSFColor.PINK().getIndex());
			normalCenterStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

			wrapStyle = workBook.createCellStyle();
			wrapStyle.setFont(normalFont);
			// Wrapping lets the newline-separated supplier and contact lines show as separate
			// lines inside one cell.
			wrapStyle.setWrapText(true);
			wrapStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			wrapStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
			wrapStyle.setFillForegroundColor(new HSSFColor.PINK().getIndex());
			wrapStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		}

		private void init() throws Exception
		{
		}

		/**
		 * Builds the whole sheet in memory, then writes it to the temp file in one go. Row 0 holds
		 * the merged title, row 2 the column headings, and data starts at row 4; rows 1 and 3 stay
		 * empty because of the double increments.
		 */
		private void createFile() throws Exception
		{
			ResultSet resultSet = null;
			String query = "";
			int rowId = 0;
			int firstRow = 0;

			// Registers the new file in Params.tempFiles before anything is written to it.
			exportFile = File.createTempFile("Orchestrate", ".xls");
			Params.tempFiles.addElement(exportFile);

			workBook = new HSSFWorkbook();
			workSheet = workBook.createSheet();

			// Create standard fonts
			titleFont = workBook.createFont();
			titleFont.setFontName("Tahoma");
			titleFont.setFontHeightInPoints((short) 10);
			titleFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

			normalFont = workBook.createFont();
			normalFont.setFontName("Tahoma");
			normalFont.setFontHeightInPoints((short) 10);

			boldFont = workBook.createFont();
			boldFont.setFontName("Tahoma");
			boldFont.setFontHeightInPoints((short) 10);
			boldFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

			setCellStyles();

			// Build the header block
			row = workSheet.createRow(rowId);
			// Spans the title across columns 0 and 1; the empty cell in column 1 carries the same
			// style so border and fill cover the merged area.
			workSheet.addMergedRegion(new Region(rowId, (short) 0, rowId,
					(short) 1));

			setCell(row, (short) 0, titleStyle, reportTitle);
			setCell(row, (short) 1, titleStyle, "");
			// With the next increment this leaves row 1 empty between the title and the headings.
			rowId++;

			rowId++;
			row = workSheet.createRow(rowId);
			setCell(row, (short) 0, titleStyle, "Name");
			setCell(row, (short) 1, titleStyle, "Contact Details");
			rowId++;

			// Leaves row 3 empty, so the first category heading goes in row 4.
			rowId++;

			// Uses the same joins and filter as the data query below, so the total matches the
			// number of rows the loop reads.
			query = " select count(*)"
					+ " from   (tblContactCategories left join tblContact on"
					+ "     tblContact.ID = tblContactCategories.ContactID) left join tblContactCategory on"
					+ "     tblContactCategory.ID = tblContactCategories.ContactCategoryID"
					+ " where  tblContact.ContactType = 3";

			try
			{
				resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
				{
					// If the count query returns no row, numberOfRecords stays at 0.
					numberOfRecords = resultSet.getInt(1);
				}

				resultSet.close();

				// Starts empty so the first non-empty category differs and gets a heading, with no
				// blank row added above it.
				String currentCategoryName = "";
				// Sorting by category name keeps each category's suppliers together, which the
				// heading logic in the loop relies on; within a category rows run by company name,
				// then surname.
				query = " select tblContactCategory.Name,"
						+ "\t     tblContact.Salutation,"
						+ "\t     tblContact.Forenames,"
						+ "\t     tblContact.Surname,"
						+ "\t     tblContact.CompanyOrganisationName,"
						+ "\t     tblContact.PhoneNumber1,"
						+ "\t     tblContact.MobilePhone"
						+ " from   (tblContactCategories left join tblContact on"
						+ "     tblContact.ID = tblContactCategories.ContactID) left join tblContactCategory on"
						+ "     tblContactCategory.ID = tblContactCategories.ContactCategoryID"
						+ " where  tblContact.ContactType = 3"
						+ " order by tblContactCategory.Name,"
						+ "\t       tblContact.CompanyOrganisationName,"
						+ "\t       tblContact.Surname";

				resultSet = Params.db_statement.executeQuery(query);
				while (resultSet.next())
				{
					String categoryName = resultSet.getString(1);
					String salutation = resultSet.getString(2);
					String forenames = resultSet.getString(3);
					String surname = resultSet.getString(4);
					String companyName = resultSet.getString(5);
					String telephone = resultSet.getString(6);
					String mobile = resultSet.getString(7);

					// Each column is trimmed and null becomes an empty string, so the comparisons
					// and concatenations below never see null.
					if (categoryName != null)
					{
						categoryName = categoryName.trim();
					}
					else
					{
						categoryName = "";
					}

					if (salutation != null)
					{
						salutation = salutation.trim();
					}
					else
					{
						salutation = "";
					}

					if (forenames != null)
					{
						forenames = forenames.trim();
					}
					else
					{
						forenames = "";
					}

					if (surname != null)
					{
						surname = surname.trim();
					}
					else
					{
						surname = "";
					}

					if (companyName != null)
					{
						companyName = companyName.trim();
					}
					else
					{
						companyName = "";
					}

					if (telephone != null)
					{
						telephone = telephone.trim();
					}
					else
					{
						telephone = "";
					}

					if (mobile != null)
					{
						mobile = mobile.trim();
					}
					else
					{
						mobile = "";
					}

					String supplier = "";
					// With a company, the cell shows the company on one line and the formatted
					// person name beneath it; otherwise only the name.
					if ((companyName != null) && !companyName.equals(""))
					{
						supplier = companyName
								+ "\n"
								+ Params.formatName(salutation, forenames,
										surname);
					}
					else
					{
						supplier = Params.formatName(salutation, forenames,
								surname);
					}

					String contactDetails = "";
					// Both labels are always written, so a missing number leaves "Tel: " or "Mob:
					// " with nothing after it.
					contactDetails += "Tel: " + telephone;
					contactDetails += "\nMob: " + mobile;

					// A change of category starts a new merged heading row. For category A with
					// two suppliers and B with one, starting at row 4: heading A at 4, suppliers
					// at 5 and 6, blank row 7, heading B at 8, supplier at 9.
					if (!categoryName.equals(currentCategoryName))
					{
						// Skips the blank spacer before the first heading. A leading group with an
						// empty category name gets no heading, since it equals the initial value.
						if (!currentCategoryName.equals(""))
						{
							rowId++;
						}

						row = workSheet.createRow(rowId);
						workSheet.addMergedRegion(new Region(rowId, (short) 0,
								rowId, (short) 1));

						setCell(row, (short) 0, titleStyle, categoryName);
						setCell(row, (short) 1, titleStyle, "");
						rowId++;
					}

					row = workSheet.createRow(rowId);
					setCell(row, (short) 0, wrapStyle, supplier);
					setCell(row, (short) 1, wrapStyle, contactDetails);

					rowId++;
					currentCategoryName = categoryName;
					// The check follows the row write, so a cancelled export still contains the
					// current record but does not count it.
					if (!keepRunning)
					{
						break;
					}

					recordCount++;
					setProgress();
					// Sleeps 0 milliseconds and 1 nanosecond between rows; an interruption throws,
					// and run reports it through its error handler.
					sleep(0, 1);
				}

				resultSet.close();

			}
			catch (SQLException ex)
			{
				// Folds the SQL state and vendor error code into the message that run shows in the
				// error dialog.
				throw new Exception(ex.getMessage() + " ["
						+ ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}

			// Set column widths
			workSheet.setColumnWidth((short) 0, (short) 10240);
			// Both columns are 10240 units wide; POI counts width in 1/256 of a character, so each
			// holds about 40 characters.
			workSheet.setColumnWidth((short) 1, (short) 10240);

			// Set the print footer
			int currentYear = Params.getCurrentDate().get(GregorianCalendar.YEAR);

			// The year taken from Params.getCurrentDate goes into the left footer text.
			HSSFFooter.font(Params.defaultFontFace, "Bold");
			HSSFFooter.fontSize((short) 10);
	        // The right footer uses HSSFFooter's page-number and page-count codes, filled in when
	        // the sheet is printed, e.g. "Page 2 of 5".
	        workSheet.getFooter().setLeft("Copyright Acme Software " + currentYear);
	        workSheet.getFooter().setRight("Page " + HSSFFooter.page() + " of "
								+ HSSFFooter.numPages());
			workSheet.setDisplayGridlines(false);
			workSheet.setAutobreaks(true);
			workSheet.setFitToPage(false);
			// Print scaling asks for one page across and up to 200 pages down, on portrait A4.
			workSheet.getPrintSetup().setFitWidth((short) 1);
			workSheet.getPrintSetup().setFitHeight((short) 200);
			workSheet.getPrintSetup().setLandscape(false);
			workSheet.getPrintSetup().setPaperSize(HSSFPrintSetup.A4_PAPERSIZE);

			// Written even when cancelled, so the temp file then holds the rows up to the cancel
			// point.
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			workBook.write(fileOut);
			fileOut.close();

			// A cancelled export is not opened.
			if (keepRunning)
			{
				exportComplete();
			}
		}
	}
}
