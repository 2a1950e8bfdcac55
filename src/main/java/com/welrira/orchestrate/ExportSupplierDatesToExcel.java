/*
 * Lets the user pick a supplier and a month range in a non-modal dialog, then writes that
 * supplier's events in the range to a temporary Excel workbook and opens it. Start launches a
 * WriteFileThread. It checks the selections in init, turns them into the shared fromDate and
 * toDate through setDateRange, counts the matching rows for the progress total, and then writes
 * one sheet row per event. Each row holds the supplier's item descriptions, which a second query
 * gathers. Cancel and closing the window only clear the thread's keepRunning flag, which the row
 * loop checks after each row. The supplier arrives through showContact, and errors raised on the
 * worker thread reach the user through threadException.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;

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
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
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

public class ExportSupplierDatesToExcel {

  private String reportTitle = "Supplier Dates";
  /**
   * Total row count from the count query; setProgress divides by it to get the percentage.
   */
  private int numberOfRecords = 0;
  /**
   * Number of rows written so far; it goes up by one per exported row, after the cancel check.
   */
  private int recordCount = 0;

  private EscapeDialog dialog;
  private JProgressBar progressBar;
  private JLabel progressLabel;

  /**
   * Index 0 is blank, so a combo index equals the month number from 1 to 12, and index 0 means no
   * month is chosen, which init and setDateRange both reject.
   */
  private final static String[] months = {"",      "January", "February",
                                          "March", "April",
                                          "May",
                                          "June",  "July",
                                          "August", "September",
                                          "October", "November", "December"};

  private final static String[] shortMonths = {"",      "Jan", "Feb",
                                          "Mar", "Apr",
                                          "May",
                                          "Jun",  "Jul",
                                          "Aug", "Sep",
                                          "Oct", "Nov", "Dec"};

  /**
   * Static and rebuilt by every createDialog call; slot 0 is left null, so it acts as the blank
   * "not chosen" entry in the same way as the months array.
   */
  private static String[] years;

  private TextField supplierName = new TextField(25);
  /**
   * Zero means no supplier has been chosen yet; init refuses to run while it is still zero.
   */
  private long supplierID = 0;

  private JButton getSupplier = new JButton("Browse");

  private JComboBox monthFrom;
  private JComboBox yearFrom;

  private JComboBox monthTo;
  private JComboBox yearTo;

  private JButton start = new JButton("Start");
  private JButton cancel = new JButton("Cancel");

  /**
   * Set by createFile to a new temporary file and then opened by exportComplete.
   */
  private File exportFile = null;

  /**
   * Null until Start is first pressed, which is why both window listeners test it before calling
   * cancel.
   */
  private WriteFileThread writeFileThread = null;

  /**
   * Filled by setDateRange and read by createFile to bound the query; fromDate is the first day of
   * the start month and toDate the last day of the end month.
   */
  private Calendar fromDate;
  private Calendar toDate;

  private ChooseContact chooseContact;

  public ExportSupplierDatesToExcel() {
    createDialog();
  }

  /**
   * Builds and shows the export dialog
   */
  private void createDialog() {
    // The false flag makes the dialog non-modal, so setVisible at the end returns at once and the
    // constructor finishes while the dialog stays open.
    dialog = new EscapeDialog(Params.frame, reportTitle, false);

    dialog.addWindowListener(new WindowAdapter() {
        public void windowOpened(WindowEvent e) {
          try {
            Calendar cal = Calendar.getInstance();
            // Defaults the range to the whole current year, from January to December; the year
            // combos are matched by their string text, so the year is turned into a String first.
            monthFrom.setSelectedIndex(1);
            yearFrom.setSelectedItem("" + cal.get(Calendar.YEAR));
            monthTo.setSelectedIndex(12);
            yearTo.setSelectedItem("" + cal.get(Calendar.YEAR));
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error",
                JOptionPane.ERROR_MESSAGE);
          }

        }
        // Closing the window only asks a running export to stop; the thread finishes its current
        // row and then leaves the loop.
        public void windowClosing(WindowEvent e) {
          if (writeFileThread != null) {
            writeFileThread.cancel();
          }
        }
        // Also clears the flag when the dialog is disposed, which covers the dispose call at the
        // end of a successful run.
        public void windowClosed(WindowEvent e) {
          if (writeFileThread != null) {
            writeFileThread.cancel();
          }
        }
      });

    //set up the years
    int firstYear = 2007;

    Calendar today = Calendar.getInstance();
    int lastYear = today.get(Calendar.YEAR) + 2;

    int numYears = lastYear - firstYear + 1;

    // Adds one slot more than the year count, so slot 0 stays null and the real years fill slots 1
    // to numYears through the counter i.
    years = new String[numYears + 1];

    int i = 1;
    for (int year = firstYear; year <= lastYear; year++) {
      years[i] = year + "";
      i++;
    }

    //setup the components

    supplierName.setEditable(false);

    getSupplier.setPreferredSize(new Dimension(80, 22));
    getSupplier.setMnemonic('R');
    getSupplier.setToolTipText("Select a supplier");
    getSupplier.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          chooseAContact();
        }
      });

    // The combo is built from the months array, so its selected index equals the month number,
    // which setDateRange depends on.
    monthFrom = new JComboBox(months);
    monthFrom.setEditable(false);
    monthFrom.setBackground(Color.white);
    monthFrom.setFont(monthFrom.getFont().deriveFont(Font.PLAIN));
    monthFrom.setPreferredSize(new Dimension((int) monthFrom.
        getPreferredSize().getWidth(), 20));

    monthTo = new JComboBox(months);
    monthTo.setEditable(false);
    monthTo.setBackground(Color.white);
    monthTo.setFont(monthTo.getFont().deriveFont(Font.PLAIN));
    monthTo.setPreferredSize(new Dimension((int) monthTo.
        getPreferredSize().getWidth(), 20));

    yearFrom = new JComboBox(years);
    yearFrom.setEditable(false);
    yearFrom.setBackground(Color.white);
    yearFrom.setFont(yearFrom.getFont().deriveFont(Font.PLAIN));
    yearFrom.setPreferredSize(new Dimension((int) yearFrom.
        getPreferredSize().getWidth(), 20));

    yearTo = new JComboBox(years);
    yearTo.setEditable(false);
    yearTo.setBackground(Color.white);
    yearTo.setFont(yearTo.getFont().deriveFont(Font.PLAIN));
    yearTo.setPreferredSize(new Dimension((int) yearTo.
        getPreferredSize().getWidth(), 20));

    // The range is 0 to 100 because setProgress sets a rounded percentage, not a row count.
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
            // The buttons are switched before the thread starts; if init or createFile fails, the
            // thread's run method switches them back.
            start.setEnabled(false);
            cancel.setEnabled(true);

            writeFileThread = new WriteFileThread();
            writeFileThread.start();

          } catch (Exception ex) {
            start.setEnabled(true);
            cancel.setEnabled(false);
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error",
                JOptionPane.ERROR_MESSAGE);
          }
        }
      });

    cancel.setMnemonic('C');
    cancel.setEnabled(false);
    cancel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          // Cancel is only enabled after Start has created the thread, so the field is set by the
          // time this runs.
          writeFileThread.cancel();
        }
      });

    //set up the dialog
    JPanel paramLabelPanel = new JPanel();
    // Two rows that line up with the two rows of paramFieldPanel, so each label sits beside its
    // field.
    paramLabelPanel.setLayout(new GridLayout(2, 0, 0, 7));
    paramLabelPanel.add(new JLabel("Supplier: "));
    paramLabelPanel.add(new JLabel("Month from: "));

    JPanel paramFieldPanel = new JPanel();
    paramFieldPanel.setLayout(new GridLayout(2, 0, 0, 3));

    JPanel supplierPanel = new JPanel();
    supplierPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    supplierPanel.add(supplierName);
    supplierPanel.add(new JLabel("  "));
    supplierPanel.add(getSupplier);
    paramFieldPanel.add(supplierPanel);

    JPanel fromToPanel = new JPanel();
    fromToPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    fromToPanel.add(monthFrom);
    fromToPanel.add(new JLabel("    Year from: "));
    fromToPanel.add(yearFrom);
    fromToPanel.add(new JLabel("    Month to: "));
    fromToPanel.add(monthTo);
    fromToPanel.add(new JLabel("    Year to: "));
    fromToPanel.add(yearTo);
    paramFieldPanel.add(fromToPanel);

    JPanel paramPanel = new JPanel();
    paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    paramPanel.add(paramLabelPanel);
    paramPanel.add(paramFieldPanel);

    JPanel progressPanel = new JPanel();
    progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
    progressPanel.add(progressBar);

    JPanel labelPanel = new JPanel();
    labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    labelPanel.add(progressLabel);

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
    controlPanel.setLayout(new GridLayout(2, 0, 0, 15));
    controlPanel.add(start);
    controlPanel.add(cancel);
    controlPanel.setBorder(new EmptyBorder(35, 0, 40, 5));

    dialog.getContentPane().add(detailBox, "Center");
    dialog.getContentPane().add(controlPanel, "East");

    // Packing first gives the dialog its real size, and the centering below depends on that size.
    dialog.pack();

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = dialog.getSize();

    // The limited size is only used to work out a centred position; the dialog itself is not
    // resized here.
    if (dialogSize.height > screenSize.height) {
      dialogSize.height = screenSize.height / 2;
    }

    if (dialogSize.width > screenSize.width) {
      dialogSize.width = screenSize.width;
    }

    dialog.setLocation((screenSize.width - dialogSize.width) / 2,
        (screenSize.height - dialogSize.height) / 2);

    dialog.setVisible(true);
  }

  private void chooseAContact() {
    // Passes a byte code and this object to ChooseContact as they stand; showContact is the public
    // method that sets the supplier.
    chooseContact = new ChooseContact( (byte) 3, this);
  }

  /**
   * The Long argument is unboxed into the long field, so a null id would throw a
   * NullPointerException; a non-zero id is what lets init pass its supplier check.
   */
  public void showContact(Long supplierID, String supplierName) {
    this.supplierName.setText(supplierName);
    this.supplierID = supplierID;

    dialog.requestFocus();
  }

  /**
   * Sets the dateRange attribute of the ExportSupplierDatesToExcel object
   */
  private void setDateRange() {

    // Returns without changing the dates if any combo is still on its blank entry; init has
    // already rejected that case before calling here.
    if(monthFrom.getSelectedIndex() < 1
        || yearFrom.getSelectedIndex() < 1
        || monthTo.getSelectedIndex() < 1
        || yearTo.getSelectedIndex() < 1) {

      return;
    }

    // Calendar months run from 0, so the month number from the combo is reduced by one; for
    // example March, at index 3, becomes month 2.
    fromDate = Calendar.getInstance();
    fromDate.set(Calendar.DATE, 1);
    fromDate.set(Calendar.MONTH, monthFrom.getSelectedIndex() - 1);
    fromDate.set(Calendar.YEAR, Integer.parseInt((String) yearFrom.getSelectedItem()));
    fromDate.set(Calendar.HOUR, 0);
    fromDate.set(Calendar.MINUTE, 0);
    fromDate.set(Calendar.SECOND, 0);
    fromDate.set(Calendar.MILLISECOND, 0);

    toDate = Calendar.getInstance();
    toDate.set(Calendar.DATE, 1);
    // Uses the month number itself, not minus one, so it points at the first day of the following
    // month, and the day subtracted below gives the last day of the chosen month; February gives
    // month 2 (March) day 1, then 28 or 29 February, and December (12) rolls into January of the
    // next year and back to 31 December.
    toDate.set(Calendar.MONTH, monthTo.getSelectedIndex());
    toDate.set(Calendar.YEAR, Integer.parseInt((String) yearTo.getSelectedItem()));
    toDate.set(Calendar.HOUR, 0);
    toDate.set(Calendar.MINUTE, 0);
    toDate.set(Calendar.SECOND, 0);
    toDate.set(Calendar.MILLISECOND, 0);
    toDate.add(Calendar.DATE, -1);

    int col = 1;
    for(Calendar dt = (Calendar) fromDate.clone(); dt.before(toDate);) {
      col++;
      dt.add(Calendar.MONTH, 1);
    }
  }

  /**
   * Sets the progress attribute of the ExportSupplierDatesToExcel class
   */
  private void setProgress() {

    // Rounds the percentage to a whole number; for example 3 of 8 records gives 37.5, which rounds
    // to 38.
    Double progressPct = new Double(Math.round(
        (double) recordCount / (double) numberOfRecords * 100));

    int progress = progressPct.intValue();

    progressBar.setValue(progress);
    progressBar.setString(progress + "%");

    // The default-locale NumberFormat adds grouping to the counts, so 12345 appears as 12,345 in
    // an English locale.
    NumberFormat numberFormat = NumberFormat.getInstance();
    progressLabel.setText("    " + numberFormat.format(recordCount)
        + " records exported [out of "
        + numberFormat.format(numberOfRecords) + "]");
  }

  /**
   * Opens the exported file
   */
  private void exportComplete() {
     try {
        // Hands the finished file to the desktop's associated application; any failure is shown as
        // a message box instead of being thrown.
        Desktop.open(exportFile);

      } catch (Exception ex) {
        JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error",
            JOptionPane.ERROR_MESSAGE);
      }
  }

  /**
   * Called from the worker thread, so the message box is queued onto the Swing event thread
   * through invokeLater and not shown directly.
   */
  public void threadException(final String exceptionMessage,
                              final String exceptionTitle) {

    EventQueue.invokeLater(new Runnable() {
      public void run() {
        JOptionPane.showMessageDialog(dialog,
                                      exceptionMessage,
                                      exceptionTitle,
                                      JOptionPane.ERROR_MESSAGE);
      }
    });
  }

  /**
   * Background thread that writes the supplier dates workbook
   */
  class WriteFileThread extends Thread {

    /**
     * Cleared by cancel from the event thread and read by the row loop and by the final open check
     * in createFile.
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
     * init must run before createFile because it fills fromDate and toDate; the dialog is disposed
     * only if both steps finish without throwing, and any exception message goes to
     * threadException.
     */
    public void run() {

      try {
        init();
        createFile();

        dialog.dispose();

      } catch (Exception e) {
        start.setEnabled(true);
        cancel.setEnabled(false);
        threadException(e.getMessage(), "Error");
      }
    }

    /**
     * Only sets the flag and does not interrupt the thread; the workbook is still written with the
     * rows done so far, but it is not opened.
     */
    public void cancel() {
      this.keepRunning = false;
    }

    /**
     * Creates the cell at the given column of the row, stores the text as a rich text string and
     * applies the style; the double and boolean overloads below do the same for their value types.
     */
    private HSSFCell setCell(HSSFRow row, short column,
                             HSSFCellStyle style,
                             String value) {
      HSSFCell cell = row.createCell(column);

      cell.setCellValue(new HSSFRichTextString(value));
      cell.setCellStyle(style);

      return cell;
    }

    private HSSFCell setCell(HSSFRow row, short column,
                             HSSFCellStyle style, double value) {

      HSSFCell cell = row.createCell(column);
      cell.setCellValue(value);
      cell.setCellStyle(style);

      return cell;
    }

    private HSSFCell setCell(HSSFRow row, short column,
                             HSSFCellStyle style, boolean value) {

      HSSFCell cell = row.createCell(column);
      cell.setCellValue(value);
      cell.setCellStyle(style);

      return cell;
    }

    /**
     * Same pattern as setCell, but stores a formula string in place of a value.
     */
    private HSSFCell setCellFormula(HSSFRow row, short column,
                                    HSSFCellStyle style,
                                    String formula) {
      HSSFCell cell = row.createCell(column);

      cell.setCellFormula(formula);
      cell.setCellStyle(style);

      return cell;
    }

    /**
     * Must run after the fonts exist, because each style takes one of the font fields; createFile
     * calls it straight after creating them.
     */
    private void setCellStyles() {

      // Replaces the colours in the workbook's built-in MAROON and PINK palette slots with the
      // configured title and data colours, so styles that refer to those slots show the configured
      // colours.
      HSSFPalette palette = workBook.getCustomPalette();
      palette.setColorAtIndex(HSSFColor.MAROON.index,
          (byte) Params.reportTitleColor.getRed(),
          (byte) Params.reportTitleColor.getGreen(),
          (byte) Params.reportTitleColor.getBlue());

      palette.setColorAtIndex(HSSFColor.PINK.index,
          (byte) Params.reportDataColor.getRed(),
          (byte) Params.reportDataColor.getGreen(),
          (byte) Params.reportDataColor.getBlue());

      // Title styles use the bold font with the title colour, and normal styles use the plain font
      // with the data colour; the centred variants are for the column headings, and wrapStyle is
      // for cells with embedded newlines.
      titleStyle = workBook.createCellStyle();
      titleStyle.setFont(titleFont);
      titleStyle.setWrapText(true);
      titleStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
      titleStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      titleStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      titleStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
      titleStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
      titleStyle.setFillForegroundColor((new HSSFColor.MAROON()).getIndex());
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
      titleCenterStyle.setFillForegroundColor((new HSSFColor.MAROON()).getIndex());
      titleCenterStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

      normalStyle = workBook.createCellStyle();
      normalStyle.setFont(normalFont);
      normalStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
      normalStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      normalStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      normalStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
      normalStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
      normalStyle.setFillForegroundColor((new HSSFColor.PINK()).getIndex());
      normalStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

      normalCenterStyle = workBook.createCellStyle();
      normalCenterStyle.setFont(normalFont);
      normalCenterStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
      normalCenterStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
      normalCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
      normalCenterStyle.setFillForegroundColor((new HSSFColor.PINK()).getIndex());
      normalCenterStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

      wrapStyle = workBook.createCellStyle();
      wrapStyle.setFont(normalFont);
      wrapStyle.setWrapText(true);
      wrapStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
      wrapStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
      wrapStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
      wrapStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
      wrapStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
      wrapStyle.setFillForegroundColor((new HSSFColor.PINK()).getIndex());
      wrapStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
    }

    /**
     * Checks the selections and sets the date range
     */
    private void init() throws Exception {

      // Each check puts focus on the field at fault and throws, and run shows the message; the
      // supplier is checked first, then the from month and year, then the to month and year.
      if(supplierID == 0) {
        dialog.requestFocus();
        supplierName.requestFocus();
        throw new Exception("Select a supplier");
      }

      if(monthFrom.getSelectedIndex() < 1) {
        dialog.requestFocus();
        monthFrom.requestFocus();
        throw new Exception("Select a month from");
      }

      if(yearFrom.getSelectedIndex() < 1) {
        dialog.requestFocus();
        yearFrom.requestFocus();
        throw new Exception("Select a year from");
      }

      if(monthTo.getSelectedIndex() < 1) {
        dialog.requestFocus();
        monthTo.requestFocus();
        throw new Exception("Select a month to");
      }

      if(yearTo.getSelectedIndex() < 1) {
        dialog.requestFocus();
        yearTo.requestFocus();
        throw new Exception("Select a year to");
      }

      setDateRange();
    }

    /**
     * Writes the supplier dates to a temporary workbook and opens it
     */
    private void createFile() throws Exception {

      // These fields are used only to turn the two range Calendars into database literals through
      // getDBQueryDate for the SQL text below.
      LightDateField monthFromDate = new LightDateField();
      LightDateField monthToDate = new LightDateField();

      monthFromDate.setDisplayFormat(Params.dateFormat,
                                     Params.dateDelimiter,
                                     Params.dateDBFormat) ;

      monthToDate.setDisplayFormat(Params.dateFormat,
                                   Params.dateDelimiter,
                                   Params.dateDBFormat);

      monthFromDate.setDate(fromDate);
      monthToDate.setDate(toDate);

      String query = "";

      int rowId = 0;
      int firstRow = 0;

      //create temporary file
      exportFile = File.createTempFile("Orchestrate", ".xls");

      //record the file activity
      Params.tempFiles.addElement(exportFile);

      // The workbook has one sheet; the fonts and styles below belong to this workbook and are
      // stored in the thread's fields for setCell to use.
      workBook = new HSSFWorkbook();
      workSheet = workBook.createSheet();

      //define fonts and cell styles
      titleFont = workBook.createFont();
      titleFont.setFontName("Tahoma");
      titleFont.setFontHeightInPoints((short) 8);
      titleFont.setBoldweight((short) 700);

      normalFont = workBook.createFont();
      normalFont.setFontName("Tahoma");
      normalFont.setFontHeightInPoints((short) 8);

      boldFont = workBook.createFont();
      boldFont.setFontName("Tahoma");
      boldFont.setFontHeightInPoints((short) 8);
      boldFont.setBoldweight((short) 700);

      setCellStyles();

      //title - first row
      row = workSheet.createRow(rowId);
      // The title spans the five data columns, from 0 to 4, of row 0.
      workSheet.addMergedRegion(new Region(rowId, (short) 0, rowId, (short) 4));

      setCell(row, (short) 0, titleStyle, reportTitle + " from "
              + monthFrom.getSelectedItem() + " "
              + yearFrom.getSelectedItem() + " to "
              + monthTo.getSelectedItem() + " "
              + yearTo.getSelectedItem());
      // Blank cells with the same style are added across the merged area, so the border and fill
      // cover all five columns and not only the first.
      setCell(row, (short) 1, titleStyle, "");
      setCell(row, (short) 2, titleStyle, "");
      setCell(row, (short) 3, titleStyle, "");
      setCell(row, (short) 4, titleStyle, "");

      // Incrementing twice leaves row 1 empty between the report title and the supplier line.
      rowId++;
      rowId++;

      //title - next row
      row = workSheet.createRow(rowId);
      workSheet.addMergedRegion(new Region(rowId, (short) 0, rowId, (short) 4));

      setCell(row, (short) 0, titleStyle, "Supplier: "
              + supplierName.getText());
      setCell(row, (short) 1, titleStyle, "");
      setCell(row, (short) 2, titleStyle, "");
      setCell(row, (short) 3, titleStyle, "");
      setCell(row, (short) 4, titleStyle, "");

      rowId++;

      //column titles
      row = workSheet.createRow(rowId);

      setCell(row, (short) 0, titleCenterStyle, "Date");
      setCell(row, (short) 1, titleCenterStyle, "Reference");
      setCell(row, (short) 2, titleCenterStyle, "Venue");
      setCell(row, (short) 3, titleCenterStyle, "To Supply");
      setCell(row, (short) 4, titleCenterStyle, "Status");

      rowId++;

      //get the number of records
      query = " select count(*) "
        + "from   ((((tblEventSupplier "
        + "left join tblEvent on "
        + "    tblEvent.ID = tblEventSupplier.EventID) "
        + "left join tblVenue on "
        + "    tblVenue.ID = tblEvent.VenueID) "
        + "left join tblAddress on "
        + "    tblAddress.ID = tblVenue.AddressID) "
        + "left join tblEventStatus on "
        + "    tblEventStatus.ID = tblEvent.EventStatusID) "
        + "left join tblSupplierQuoteStatus on "
        + "    tblSupplierQuoteStatus.ID = tblEventSupplier.SupplierQuoteStatusID "
        + "where  tblEventSupplier.SupplierID = " + supplierID + " "
        + "and    tblEvent.EventDate between " + monthFromDate.getDBQueryDate()
        + "\t\t\t        and " + monthToDate.getDBQueryDate();

      try {

        ResultSet resultSet = Params.db_statement.executeQuery(query);
        if (resultSet.next()) {
          // If the count query returns no row, numberOfRecords keeps its earlier value.
          numberOfRecords = resultSet.getInt(1);
        }

        resultSet.close();
      } catch (SQLException ex) {
        // Rethrows as a plain Exception whose message carries the SQL state and the vendor error
        // code, which run then shows to the user.
        throw new Exception(ex.getMessage() + " ["
                            + ex.getSQLState()
                            + "] Database error code:"
                            + ex.getErrorCode());
      }

      //get the records
      LightDateField eventDate = new LightDateField();
      eventDate.setDisplayFormat(Params.dateFormat,
                                 Params.dateDelimiter,
                                 Params.dateDBFormat) ;

      // Sorted by event date and then reference number, so rows appear in date order within the
      // sheet.
      query = " select tblEvent.ID,"
        + "\t     tblEvent.EventDate,"
        + "\t     tblEvent.ReferenceNumber,"
        + "\t     tblVenue.Name,"
        + "        tblAddress.Line1,"
        + "        tblAddress.Line2,"
        + "        tblAddress.Line3,"
        + "        tblAddress.Town,"
        + "        tblAddress.County,"
        + "        tblAddress.Postcode,"
        + "        tblAddress.Country,"
        + "\t     tblEventStatus.Name,"
        + "\t     tblEventSupplier.ID,"
        + "\t     tblSupplierQuoteStatus.Name "
        + "from   ((((tblEventSupplier "
        + "left join tblEvent on "
        + "    tblEvent.ID = tblEventSupplier.EventID) "
        + "left join tblVenue on "
        + "    tblVenue.ID = tblEvent.VenueID) "
        + "left join tblAddress on "
        + "    tblAddress.ID = tblVenue.AddressID) "
        + "left join tblEventStatus on "
        + "    tblEventStatus.ID = tblEvent.EventStatusID) "
        + "left join tblSupplierQuoteStatus on "
        + "    tblSupplierQuoteStatus.ID = tblEventSupplier.SupplierQuoteStatusID "
        + "where  tblEventSupplier.SupplierID = " + supplierID + " "
        + "and    tblEvent.EventDate between " + monthFromDate.getDBQueryDate()
        + "\t\t\t        and " + monthToDate.getDBQueryDate()
        + " order by tblEvent.EventDate,"
        + "\t       tblEvent.ReferenceNumber";

      try {

        ResultSet resultSet = Params.db_statement.executeQuery(query);

        while (resultSet.next()) {

          // Columns are read by position, so these indexes must stay in step with the order of the
          // select list.
          long eventID = resultSet.getLong(1);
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

          String eventStatus = resultSet.getString(12);

          long eventSupplierID = resultSet.getLong(13);
          String supplierQuoteStatus = resultSet.getString(14);

          // A null reference number stays null and is passed to setCell as it is.
          if (referenceNumber != null)
            referenceNumber = referenceNumber.trim();

          // A null venue becomes an empty string; otherwise the venue and address cell would start
          // with the text null, because Java string concatenation prints null that way.
          if (venue != null)
            venue = venue.trim();
          else
            venue = "";

          // The address parts are trimmed only when present; nulls are passed to
          // Params.formatAddress unchanged.
          if (line1 != null && !line1.equals(""))
            line1 = line1.trim();

          if (line2 != null && !line2.equals(""))
            line2 = line2.trim();

          if (line3 != null && !line3.equals(""))
            line3 = line3.trim();

          if (town != null && !town.equals(""))
            town = town.trim();

          if (county != null && !county.equals(""))
            county = county.trim();

          if (postcode != null && !postcode.equals(""))
            postcode = postcode.trim();

          if (country != null && !country.equals(""))
            country = country.trim();

          if (eventStatus != null && !eventStatus.equals(""))
            eventStatus = eventStatus.trim();

          if (supplierQuoteStatus != null && !supplierQuoteStatus.equals(""))
            supplierQuoteStatus = supplierQuoteStatus.trim();

          String venueAddress = Params.formatAddress(line1, line2, line3,
              town, county, postcode, country);

          String supplierItems = "";

          String query2 = " select Description "
            + "from   tblEventSupplierItem "
            + "where  EventID = " + eventID + " "
            + "and    EventSupplierID = " + eventSupplierID;

          // For confirmed events, only items flagged Include = 'T' are listed; for any other
          // status, or a null status, every item of this event supplier is listed.
          if (eventStatus != null
              && eventStatus.equalsIgnoreCase("Confirmed"))
            query2 += " and    Include = 'T'";

          // Uses the second statement because running a new query on db_statement would close the
          // outer resultSet that the loop is still reading.
          ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

          while (resultSet2.next()) {

            String description = resultSet2.getString(1);

            if (description != null
                && !description.trim().equals("")) {

              // Puts a blank line between descriptions and skips blank ones; for example "A", " "
              // and "B" give "A\n\nB".
              if (!(supplierItems.equals("")))
                supplierItems += "\n\n";

              supplierItems += description.trim();
            }
          }

          resultSet2.close();

          //create the row
          row = workSheet.createRow(rowId);

          setCell(row, (short) 0, normalStyle, eventDate.getText());
          setCell(row, (short) 1, normalStyle, referenceNumber);
          // The venue name sits above its formatted address in one cell, and wrapStyle makes the
          // newline show as a line break.
          setCell(row, (short) 2, wrapStyle, venue + "\n" + venueAddress);
          setCell(row, (short) 3, wrapStyle, supplierItems);
          setCell(row, (short) 4, normalStyle, supplierQuoteStatus);

          rowId++;

          // The row has already been written when cancel is seen, so it stays in the file but is
          // not counted in recordCount or shown in the progress.
          if (!keepRunning)
            break;

          recordCount++;
          setProgress();

          //pause briefly between records
          sleep(0, 1);
        }

        resultSet.close();
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " ["
                            + ex.getSQLState()
                            + "] Database error code:"
                            + ex.getErrorCode());
      }

      // POI widths are in 1/256 of a character, so 2560 is about 10 characters, 5120 about 20 and
      // 10240 about 40.
      workSheet.setColumnWidth( (short) 0, (short) 2560);
      workSheet.setColumnWidth( (short) 1, (short) 2560);
      workSheet.setColumnWidth( (short) 2, (short) 10240);
      workSheet.setColumnWidth( (short) 3, (short) 10240);
      workSheet.setColumnWidth( (short) 4, (short) 5120);

      // The footer notice carries the current year taken from Params at export time.
      int currentYear = Params.getCurrentDate().get(Calendar.YEAR);

      workSheet.getFooter().font(Params.defaultFontFace, "Bold");
      workSheet.getFooter().fontSize((short) 10);
      workSheet.getFooter().setLeft("Copyright Acme Widgets Inc " + currentYear);
      // HSSFFooter.page and numPages insert field codes, so Excel fills in the page number and
      // page count when it prints.
      workSheet.getFooter().setRight("Page "
                                     + HSSFFooter.page() + " of "
                                     + HSSFFooter.numPages());

      // Gridlines are hidden, so the only lines shown are the thin borders set on each cell style.
      workSheet.setDisplayGridlines(false);

      workSheet.setAutobreaks(true);
      workSheet.setFitToPage(false);

      // Page fit values, landscape orientation and A4 paper are set for printing the wide venue
      // and item columns.
      workSheet.getPrintSetup().setFitWidth( (short) 1);
      workSheet.getPrintSetup().setFitHeight( (short) 200);
      workSheet.getPrintSetup().setLandscape(true);
      workSheet.getPrintSetup().setPaperSize(HSSFPrintSetup.A4_PAPERSIZE);

      // The workbook is written even after a cancel, holding the rows finished before the loop
      // stopped.
      FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
      workBook.write(fileOut);
      fileOut.close();

      // Opens the file only if the export was not cancelled; a cancelled export leaves the
      // temporary file unopened.
      if(keepRunning) {
        exportComplete();
      }
    }
  }
}
