/*
 * Builds an Excel (.xls) report for one event: the event's purchase orders and deposit invoices,
 * its details, and a table of its suppliers with their line items and price totals. The
 * constructor first runs getExportFile, which reads the event's reference number and related-files
 * folder, can ask for and save a folder, and then asks for a save path. After that, createDialog
 * shows a progress dialog, and its windowOpened handler starts WriteFileThread. That thread builds
 * the workbook with Apache POI's HSSF classes, writes it to exportFile and opens it with the
 * desktop handler. The worker and the dialog share the progress counters and the keepRunning flag,
 * which the dialog's close events clear to stop the supplier loop. Nested queries run on
 * Params.db_statement2 while the outer result set from Params.db_statement is still being read.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import org.apache.poi.hssf.model.Workbook;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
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
 * Does all of its work from the constructor, so creating an instance is enough to run the export.
 */
public class ExportEventSuppliersToExcel {

    /**
     * Used as the progress dialog's title.
     */
    private String reportTitle = "Event Suppliers";

    /**
     * Any object with a public setRelatedFilesDirectory(File) method. It is called by reflection
     * when the user chooses a new related-files folder here.
     */
    private Object parent;
    /**
     * Event whose data is exported. A value of zero or below skips the event lookup in
     * getExportFile, but createFile still queries with it.
     */
    private long eventID;
    /**
     * When above zero, limits the supplier count and the supplier rows to this quote status. Zero
     * or below exports every supplier.
     */
    private int supplierQuoteStatusFilterID;
    /**
     * Compared case-insensitively with "Confirmed" to decide whether only items flagged Include =
     * 'T' are exported.
     */
    private String supplierQuoteStatusFilterName;

    /**
     * Set from the count query before the supplier loop, and used as the denominator in
     * setProgress.
     */
    private int numberOfRecords = 0;
    /**
     * Goes up by one after each supplier block is written, so the progress bar moves per supplier,
     * not per item row.
     */
    private int recordCount = 0;

    /**
     * Still null while getExportFile runs, so the message boxes shown there are parented to
     * Swing's default frame.
     */
    private EscapeDialog dialog;
    private JProgressBar progressBar;
    private JLabel progressLabel;

    /**
     * Target chosen in getExportFile. createFile writes to it and exportComplete opens it.
     */
    private File exportFile = null;

    /**
     * Created in windowOpened. The close handlers check it for null because it does not exist
     * until the dialog has opened.
     */
    private WriteFileThread writeFileThread = null;

    /**
     * If getExportFile returns false (chooser cancelled or overwrite declined), no dialog is shown
     * and nothing is written. Any exception from the file choice, including wrapped database
     * errors, ends up in a single error message box.
     */
    public ExportEventSuppliersToExcel(Object parent, long eventID, int supplierQuoteStatusFilterID, String supplierQuoteStatusFilterName) {

        this.parent = parent;
        this.eventID = eventID;
        this.supplierQuoteStatusFilterID = supplierQuoteStatusFilterID;
        this.supplierQuoteStatusFilterName = supplierQuoteStatusFilterName;

        // The export only starts after a target file is confirmed, because the worker thread is
        // started by the dialog that createDialog builds.
        try {
            if (getExportFile()) {
                createDialog();
            }
        } catch (Exception ex) {
            // Exceptions from this step carry the SQL state and error code text built in
            // getExportFile, so the message box shows the database details.
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Returns true only when the user approves a save path and that path is either new or
     * confirmed for overwrite. On the way it may update tblEvent.RelatedDocumentDirectory and tell
     * the parent about the new folder. The starting directory is, in order: the event's stored
     * folder, a folder the user picks now, or the working directory.
     */
    private boolean getExportFile() throws Exception {

        // Fallback directory when the event has no stored folder and the user declines to pick
        // one.
        File exportFileDir = new File(System.getProperty("user.dir"));

        // Get directory and file name...
        String referenceNumber = "p2p";
        // Starts empty so the directory prompt below runs when the event lookup finds no row.
        String relatedDocumentDirectory = "";

        // Only positive IDs are looked up. Otherwise the default name keeps the "p2p" reference
        // and the working directory.
        if (eventID > 0) {

            // Only the first row is read. ID is expected to identify a single event.
            String query = " select ReferenceNumber,"
                    + "\t     RelatedDocumentDirectory"
                    + " from   tblEvent"
                    + " where  ID = " + eventID;

            // SQL errors are rewrapped with state and code text so the constructor's message box
            // can show them.
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                // With no matching event, referenceNumber and relatedDocumentDirectory keep their
                // starting values.
                if (resultSet.next()) {

                    referenceNumber = resultSet.getString(1);
                    relatedDocumentDirectory = resultSet.getString(2);

                    if (referenceNumber != null) {
                        referenceNumber = referenceNumber.trim();
                    }

                    if (relatedDocumentDirectory != null) {
                        relatedDocumentDirectory = relatedDocumentDirectory.trim();
                    }
                }
                resultSet.close();
            } catch (SQLException ex) {
                // The original SQLException is not kept as the cause; only its message, SQL state
                // and error code survive.
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
            }

            // A stored folder is used as is; its existence is not checked here. An empty or
            // whitespace-only value (empty after trim) counts as no folder and leads to the
            // prompt.
            if (relatedDocumentDirectory != null && !relatedDocumentDirectory.equals("")) {

                exportFileDir = new File(relatedDocumentDirectory);

            } else {

                // Answering No keeps the working directory as the starting point for the save
                // dialog and leaves tblEvent unchanged.
                int option = JOptionPane.showConfirmDialog(dialog,
                        "Do you want to specify a related files folder for the event",
                        "Related Files",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);

                // The folder picker starts in Params.relatedFilesDirectory when that path exists,
                // and in the working directory otherwise.
                if (option == JOptionPane.YES_OPTION) {

                    JFileChooser fc = new JFileChooser();
                    fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose A Directory");
                    fc.setApproveButtonMnemonic('O');
                    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    fc.setMultiSelectionEnabled(false);

                    if (Params.relatedFilesDirectory != null && !Params.relatedFilesDirectory.equals("")) {
                        File dir = new File(Params.relatedFilesDirectory);
                        if (dir.exists()) {
                            fc.setCurrentDirectory(dir);
                        } else {
                            fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
                        }
                    } else {
                        fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
                    }

                    // Cancelling the folder picker falls through to the save dialog with the
                    // working directory. No update is made.
                    if (fc.showDialog(Params.frame, "Ok") == JFileChooser.APPROVE_OPTION) {

                        File dir = fc.getSelectedFile();

                        // A typed folder name that does not exist yet is created. mkdir makes only
                        // the last path element, so a missing parent makes it fail and raise
                        // "Unable to create folder".
                        if (!dir.exists()) {
                            if (!dir.mkdir()) {
                                throw new Exception("Unable to create folder");
                            }
                        }

                        // getPath keeps the path as the chooser returned it; that string is what
                        // gets stored in the database.
                        relatedDocumentDirectory = dir.getPath();

                        // The path goes through StringManager.SQLStringFormat before it is placed
                        // inside the quoted SQL literal.
                        String update = " update tblEvent set"
                                + "    RelatedDocumentDirectory = '" + StringManager.SQLStringFormat(relatedDocumentDirectory) + "'"
                                + " where  ID = " + eventID;
                        try {
                            // The update is committed at once, so the folder stays stored even if
                            // the user later cancels the save dialog.
                            Params.db_statement.executeUpdate(update);
                            Params.db.commit();
                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
                        }

                        // The newly chosen folder becomes the save dialog's starting directory.
                        exportFileDir = new File(relatedDocumentDirectory);

                        // Runs only after the database commit, so the parent is told about a
                        // folder that is already stored. A failure in the parent's method
                        // propagates to the constructor's message box.
                        setRelatedFilesDirectory(exportFileDir);
                    }
                }
            }

        }

        // Cleared first so a cancelled save leaves no path from an earlier call.
        exportFile = null;
        // Default name is "Enquiry_" plus the event reference plus ".xls". For a non-positive
        // event ID this gives "Enquiry_p2p.xls".
        File defExportFile = new File(exportFileDir, "Enquiry_" + referenceNumber + ".xls");

        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(Params.licensedApplicationTitle + " - Save As");
        fc.setApproveButtonMnemonic('O');
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(false);
        // The directory is set before the selected file, so the dialog opens in that folder with
        // the default name filled in.
        fc.setCurrentDirectory(exportFileDir);
        fc.setSelectedFile(defExportFile);
        // Returns false when the user cancels the save dialog.
        if (fc.showDialog(Params.frame, "Ok") == JFileChooser.APPROVE_OPTION) {
            exportFile = fc.getSelectedFile();
            // An existing file is only replaced after explicit confirmation.
            if (exportFile.exists()) {
                int option = JOptionPane.showConfirmDialog(dialog,
                        "A file with this name already exists, do you want to overwrite the file",
                        "File Already Exists",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                if (option == JOptionPane.YES_OPTION) {
                    // The old file is deleted now; the new one is written later by the worker
                    // thread with a FileOutputStream on the same path.
                    exportFile.delete();
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Uses reflection so that parent can be any class. getMethod finds only public methods taking
     * exactly one File parameter.
     */
    private void setRelatedFilesDirectory(File relatedFilesDirectory) throws Exception {

        try {
            Class[] parameterTypes = {File.class};
            Object[] arguments = {relatedFilesDirectory};
            Method setRelatedFilesDirectoryMethod = parent.getClass().getMethod("setRelatedFilesDirectory", parameterTypes);
            // If the parent's method throws, InvocationTargetException wraps that exception and
            // the catch below rethrows the underlying cause.
            setRelatedFilesDirectoryMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw new Exception("No setRelatedFilesDirectory method found");
        } catch (IllegalAccessException e) {
            throw new Exception("The setRelatedFilesDirectory method could not be accessed");
        } catch (InvocationTargetException e) {
            // The parent's own exception is rethrown unchanged, so its message reaches the
            // constructor's error box.
            throw (Exception) e.getCause();
        }
    }

    /**
     * Builds a dialog holding a progress bar and a label. The listener added here ties the export
     * thread's life to the dialog: opening starts it, and closing or closed cancels it.
     */
    private void createDialog() {
        dialog = new EscapeDialog(Params.frame, reportTitle, true);
        dialog.addWindowListener(new WindowAdapter() {

            // Starting the thread on windowOpened means the progress components already exist and
            // are visible when setProgress first updates them.
            public void windowOpened(WindowEvent e) {
                writeFileThread = new WriteFileThread();
                writeFileThread.start();
            }

            // Closing the window only sets the worker's stop flag. The current supplier block
            // finishes, and the file is still written, but it is not opened.
            public void windowClosing(WindowEvent e) {
                if (writeFileThread != null) {
                    writeFileThread.cancel();
                }
            }

            // Also fires when the worker itself disposes the dialog after a successful export. By
            // then keepRunning has already been checked, so this cancel has no effect.
            public void windowClosed(WindowEvent e) {
                if (writeFileThread != null) {
                    writeFileThread.cancel();
                }
            }
        });

        // The bar runs from 0 to 100 and shows the percentage text set in setProgress.
        progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
        progressBar.setPreferredSize(new Dimension(560, 25));
        progressBar.setStringPainted(true);
        progressLabel = new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);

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

        dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
        dialog.pack();

        // Centres the packed dialog on screen. For example, a 600x100 dialog on a 1920x1080 screen
        // is placed at (660, 490).
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();

        // An over-tall dialog is treated as half the screen height and an over-wide one as the
        // full width, only for the centring sums; the dialog's real size is not changed.
        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height / 2;
        }
        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }

        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

        // Showing the dialog fires windowOpened, which starts the export thread.
        dialog.setVisible(true);
    }

    /**
     * Called from the worker thread after each supplier. It turns recordCount/numberOfRecords into
     * a rounded percentage. For example, 3 of 8 gives 0.375 * 100 = 37.5, which rounds to 38 and
     * shows "38%".
     */
    private void setProgress() {

        // Math.round on the double product rounds half up before the int conversion.
        Double progressPct = new Double(Math.round(((double) (recordCount) / (double) (numberOfRecords)) * 100));
        int progress = progressPct.intValue();

        progressBar.setValue(progress);
        progressBar.setString(progress + "%");

        // The default-locale NumberFormat adds grouping separators, so 1234 shows as "1,234" in an
        // English locale.
        NumberFormat numberFormat = NumberFormat.getInstance();
        progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
    }

    // Shows export file
    private void exportComplete() {
        // Opens the finished file in the application the desktop links to .xls files. A failure to
        // launch is shown as a message, not thrown, so the export still counts as written.
        try {
            Desktop.open(exportFile);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Called by the worker thread when the export fails. The message box is posted to the event
     * dispatch thread with invokeLater, because Swing components must be used on that thread.
     */
    public void threadException(final String exceptionMessage, final String exceptionTitle) {

        // The parameters are final so the anonymous Runnable can capture them.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                JOptionPane.showMessageDialog(dialog, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    /**
     * Worker thread that builds the whole workbook in memory, writes it to exportFile and, unless
     * cancelled, opens it. The font and style fields are filled in createFile and setCellStyles,
     * and are then shared by every cell written.
     */
    class WriteFileThread extends Thread {

        /**
         * Cleared by cancel() when the dialog closes. It is checked once per supplier and once
         * more before the file is opened.
         */
        private boolean keepRunning = true;
        /**
         * Created in createFile. Every font, style and data format below belongs to this one
         * workbook.
         */
        private HSSFWorkbook workBook = null;
        private HSSFSheet workSheet = null;
        private HSSFRow row = null;
        private HSSFFont titleFont = null;
        private HSSFFont normalFont = null;
        private HSSFFont boldFont = null;
        private HSSFFont largeFont = null;
        private HSSFCellStyle titleStyle = null;
        private HSSFCellStyle titleCenterStyle = null;
        private HSSFCellStyle normalStyle = null;
        private HSSFCellStyle rightStyle = null;
        private HSSFCellStyle numberStyle = null;
        private HSSFCellStyle amountStyle = null;
        private HSSFCellStyle wrapStyle = null;
        private HSSFCellStyle boldWrapStyle = null;
        private HSSFCellStyle largeStyle = null;

        /**
         * On success the dialog is disposed, which ends the modal progress display. On any
         * exception the message is shown through threadException instead.
         */
        public void run() {
            try {
                init();
                createFile();

                // Disposing fires windowClosed, whose cancel call comes after the export has
                // already finished.
                dialog.dispose();
            } catch (Exception e) {
                // Every failure, including wrapped SQL errors and file I/O errors, is reported
                // with the title "Error".
                threadException(e.getMessage(), "Error");
            }
        }

        /**
         * Only asks the thread to stop; the supplier loop notices the flag between suppliers.
         */
        public void cancel() {
            keepRunning = false;
        }

        /**
         * Creates the cell at the given column, stores the text as a rich-text string and applies
         * the style. Each row/column pair is written once, so every cell keeps the style given
         * here.
         */
        private HSSFCell setCell(HSSFRow row, short column, HSSFCellStyle style, String value) {

            HSSFCell cell = row.createCell(column);
            cell.setCellValue(new HSSFRichTextString(value));
            cell.setCellStyle(style);

            return cell;
        }

        /**
         * Numeric overload. The style's data format controls how the number is displayed.
         */
        private HSSFCell setCell(HSSFRow row, short column, HSSFCellStyle style, double value) {

            HSSFCell cell = row.createCell(column);
            cell.setCellValue(value);
            cell.setCellStyle(style);

            return cell;
        }

        private HSSFCell setCell(HSSFRow row, short column, HSSFCellStyle style, boolean value) {

            HSSFCell cell = row.createCell(column);
            cell.setCellValue(value);
            cell.setCellStyle(style);

            return cell;
        }

        /**
         * Stores the text as a spreadsheet formula, not as a value; Excel calculates it when the
         * file is opened.
         */
        private HSSFCell setCellFormula(HSSFRow row, short column, HSSFCellStyle style, String formula) {

            HSSFCell cell = row.createCell(column);
            cell.setCellFormula(formula);
            cell.setCellStyle(style);

            return cell;
        }

        /**
         * Must run after createFile has created the four fonts, because every style takes one of
         * those font fields. All styles share thin borders on all four sides and a solid fill:
         * heading styles use the title colour, data styles the data colour.
         */
        private void setCellStyles() {

            final short BORDER_THIN = HSSFCellStyle.BORDER_THIN;
            final short VERTICAL_TOP = HSSFCellStyle.VERTICAL_TOP;
            final short FILL_SOLID_FOREGROUND = HSSFCellStyle.SOLID_FOREGROUND;

            // Overwrites two entries of the workbook's palette, so any cell filled with the MAROON
            // or PINK index shows the configured report colours instead.
            HSSFPalette palette = workBook.getCustomPalette();
            // Colour components 0 to 255 are cast to byte. Values over 127 become negative bytes
            // with the same bit pattern; 200 becomes -56.
            palette.setColorAtIndex(HSSFColor.MAROON.index, (byte) Params.reportTitleColor.getRed(), (byte) Params.reportTitleColor.getGreen(), (byte) Params.reportTitleColor.getBlue());
            palette.setColorAtIndex(HSSFColor.PINK.index, (byte) Params.reportDataColor.getRed(), (byte) Params.reportDataColor.getGreen(), (byte) Params.reportDataColor.getBlue());

            // Bold heading style for label cells such as "Reference:". It wraps text and is filled
            // with the title colour.
            titleStyle = workBook.createCellStyle();
            titleStyle.setFont(titleFont);
            titleStyle.setWrapText(true);
            titleStyle.setBorderTop(BORDER_THIN);
            titleStyle.setBorderBottom(BORDER_THIN);
            titleStyle.setBorderLeft(BORDER_THIN);
            titleStyle.setBorderRight(BORDER_THIN);
            titleStyle.setVerticalAlignment(VERTICAL_TOP);
            // Refers to the MAROON palette slot, which now holds Params.reportTitleColor.
            titleStyle.setFillForegroundColor(new HSSFColor.MAROON().getIndex());
            titleStyle.setFillPattern(FILL_SOLID_FOREGROUND);

            titleCenterStyle = workBook.createCellStyle();
            titleCenterStyle.setFont(titleFont);
            titleCenterStyle.setWrapText(true);
            titleCenterStyle.setBorderTop(BORDER_THIN);
            titleCenterStyle.setBorderBottom(BORDER_THIN);
            titleCenterStyle.setBorderLeft(BORDER_THIN);
            titleCenterStyle.setBorderRight(BORDER_THIN);
            titleCenterStyle.setVerticalAlignment(VERTICAL_TOP);
            titleCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            titleCenterStyle.setFillForegroundColor(new HSSFColor.MAROON().getIndex());
            titleCenterStyle.setFillPattern(FILL_SOLID_FOREGROUND);

            normalStyle = workBook.createCellStyle();
            normalStyle.setFont(normalFont);
            normalStyle.setBorderTop(BORDER_THIN);
            normalStyle.setBorderBottom(BORDER_THIN);
            normalStyle.setBorderLeft(BORDER_THIN);
            normalStyle.setBorderRight(BORDER_THIN);
            normalStyle.setVerticalAlignment(VERTICAL_TOP);
            normalStyle.setFillForegroundColor(new HSSFColor.PINK().getIndex());
            normalStyle.setFillPattern(FILL_SOLID_FOREGROUND);

            rightStyle = workBook.createCellStyle();
            rightStyle.setFont(normalFont);
            rightStyle.setBorderTop(BORDER_THIN);
            rightStyle.setBorderBottom(BORDER_THIN);
            rightStyle.setBorderLeft(BORDER_THIN);
            rightStyle.setBorderRight(BORDER_THIN);
            rightStyle.setVerticalAlignment(VERTICAL_TOP);
            rightStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
            rightStyle.setFillForegroundColor(new HSSFColor.PINK().getIndex());
            rightStyle.setFillPattern(FILL_SOLID_FOREGROUND);

            numberStyle = workBook.createCellStyle();
            numberStyle.setFont(normalFont);
            // Two decimals with thousands grouping, so 1234.5 shows as "1,234.50".
            numberStyle.setDataFormat(new HSSFDataFormat(new Workbook()).getFormat("#,##0.00"));
            numberStyle.setBorderTop(BORDER_THIN);
            numberStyle.setBorderBottom(BORDER_THIN);
            numberStyle.setBorderLeft(BORDER_THIN);
            numberStyle.setBorderRight(BORDER_THIN);
            numberStyle.setFillForegroundColor(new HSSFColor.PINK().getIndex());
            numberStyle.setFillPattern(FILL_SOLID_FOREGROUND);

            amountStyle = workBook.createCellStyle();
            amountStyle.setFont(normalFont);
            // This format comes from the workbook's own data format table.
            amountStyle.setDataFormat(workBook.createDataFormat().getFormat("(#,##0.00_);[Red](#,##0.00)"));
            amountStyle.setBorderTop(BORDER_THIN);
            amountStyle.setBorderBottom(BORDER_THIN);
            amountStyle.setBorderLeft(BORDER_THIN);
            amountStyle.setBorderRight(BORDER_THIN);
            amountStyle.setFillForegroundColor(new HSSFColor.PINK().getIndex());
            amountStyle.setFillPattern(FILL_SOLID_FOREGROUND);
            amountStyle.setVerticalAlignment(VERTICAL_TOP);

            wrapStyle = workBook.createCellStyle();
            wrapStyle.setFont(normalFont);
            wrapStyle.setWrapText(true);
            wrapStyle.setBorderTop(BORDER_THIN);
            wrapStyle.setBorderBottom(BORDER_THIN);
            wrapStyle.setBorderLeft(BORDER_THIN);
            wrapStyle.setBorderRight(BORDER_THIN);
            wrapStyle.setVerticalAlignment(VERTICAL_TOP);
            wrapStyle.setFillForegroundColor(new HSSFColor.PINK().getIndex());
            wrapStyle.setFillPattern(FILL_SOLID_FOREGROUND);

            boldWrapStyle = workBook.createCellStyle();
            boldWrapStyle.setFont(boldFont);
            boldWrapStyle.setWrapText(true);
            boldWrapStyle.setBorderTop(BORDER_THIN);
            boldWrapStyle.setBorderBottom(BORDER_THIN);
            boldWrapStyle.setBorderLeft(BORDER_THIN);
            boldWrapStyle.setBorderRight(BORDER_THIN);
            boldWrapStyle.setVerticalAlignment(VERTICAL_TOP);
            boldWrapStyle.setFillForegroundColor(new HSSFColor.PINK().getIndex());
            boldWrapStyle.setFillPattern(FILL_SOLID_FOREGROUND);

            largeStyle = workBook.createCellStyle();
            largeStyle.setFont(largeFont);
            largeStyle.setBorderTop(BORDER_THIN);
            largeStyle.setBorderBottom(BORDER_THIN);
            largeStyle.setBorderLeft(BORDER_THIN);
            largeStyle.setBorderRight(BORDER_THIN);
            largeStyle.setVerticalAlignment(VERTICAL_TOP);
            largeStyle.setFillForegroundColor(new HSSFColor.PINK().getIndex());
            largeStyle.setFillPattern(FILL_SOLID_FOREGROUND);
        }

        private void init() throws Exception {
        }

        /**
         * Builds the sheet from top to bottom with a running row index: two summary rows, a blank
         * row, the event detail block, a blank row, the supplier table header, one block per
         * supplier, a blank row and a totals row. Then it sets column widths, the footer and print
         * options, and writes the file.
         */
        private void createFile() throws Exception {

            // query is reused for each top-level query on Params.db_statement; query2 holds the
            // nested queries run on Params.db_statement2.
            String query = "";
            String query2 = "";

            // Zero-based index of the next row to create. Each section increments it after writing
            // a row.
            int rowId = 0;

            int firstDataRow = 0;

            // Create a workbook with a work sheet...
            workBook = new HSSFWorkbook();
            // A single unnamed sheet holds the whole report.
            workSheet = workBook.createSheet();

            // Fonts are created before setCellStyles is called because each style refers to one of
            // them.
            titleFont = workBook.createFont();
            titleFont.setFontName("Arial");
            titleFont.setFontHeightInPoints((short) 10);
            titleFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

            normalFont = workBook.createFont();
            normalFont.setFontName("Arial");
            normalFont.setFontHeightInPoints((short) 9);

            boldFont = workBook.createFont();
            boldFont.setFontName("Arial");
            boldFont.setFontHeightInPoints((short) 9);
            boldFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

            largeFont = workBook.createFont();
            largeFont.setFontName("Arial");
            largeFont.setFontHeightInPoints((short) 28);

            // Styles exist from here on; every setCell call below depends on them.
            setCellStyles();

            // Get purchase order and deposit invoice data...
            String purchaseOrders = "";
            // Both strings collect one line per contract, separated by newlines, and each ends up
            // in a single wrapped cell.
            String depositInvoices = "";

            // Only contracts with a purchase order number are read, sorted by that number, so the
            // list is in PO order.
            query = " select PurchaseOrderNumber,"
                    + "\t     RaisedFor"
                    + " from   tblEventContract"
                    + " where  EventID = " + eventID
                    + " and    PurchaseOrderNumber is not null"
                    + " order by tblEventContract.PurchaseOrderNumber";

            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);

                // Rows whose PO number is empty after trimming are skipped. The query already
                // excludes NULL, so the value read here is not null.
                while (resultSet.next()) {

                    String purchaseOrderNumber = resultSet.getString(1);
                    String raisedFor = resultSet.getString(2);

                    if (purchaseOrderNumber != null) {
                        purchaseOrderNumber = purchaseOrderNumber.trim();
                    }

                    if (raisedFor != null) {
                        raisedFor = raisedFor.trim();
                    }

                    if (purchaseOrderNumber.equals("")) {
                        continue;
                    }

                    // The newline goes before every line except the first, so the text has no
                    // leading or trailing blank line; "A1 Hotel" then "B2 Caterer" become "A1
                    // Hotel\nB2 Caterer".
                    if (!purchaseOrders.equals("")) {
                        purchaseOrders += "\n";
                    }

                    purchaseOrders += purchaseOrderNumber;
                    purchaseOrders += " " + raisedFor;
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
            }

            // Formats each deposit amount with Params.amountFormat before it is appended as text.
            LightAmountField depositPaid = new LightAmountField();
            depositPaid.setAmountFormat(Params.amountFormat);

            // Same pattern as the PO list, but ordered by invoice number and with the formatted
            // deposit amount between the number and RaisedFor.
            query = " select InvoiceNumber,"
                    + "\t     DepositPaid,"
                    + "\t     RaisedFor"
                    + " from   tblEventContract"
                    + " where  EventID = " + eventID
                    + " and    InvoiceNumber is not null"
                    + " order by InvoiceNumber";

            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);

                while (resultSet.next()) {

                    String invoiceNumber = resultSet.getString(1);
                    // getFloat returns 0 for a NULL DepositPaid, so such invoices show a zero
                    // amount.
                    depositPaid.setAmount(resultSet.getFloat(2));
                    String raisedFor = resultSet.getString(3);

                    if (invoiceNumber != null) {
                        invoiceNumber = invoiceNumber.trim();
                    }

                    if (raisedFor != null) {
                        raisedFor = raisedFor.trim();
                    }

                    // Invoices whose number is empty after trimming are left out of the list.
                    if (invoiceNumber.equals("")) {
                        continue;
                    }

                    if (!depositInvoices.equals("")) {
                        depositInvoices += "\n";
                    }

                    depositInvoices += invoiceNumber;
                    depositInvoices += " " + depositPaid.getText();
                    depositInvoices += " " + raisedFor;
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
            }

            // Row 0 holds the purchase order list. Its height of 510 twentieths of a point is 25.5
            // points.
            row = workSheet.createRow(rowId);
            if (!"Acme Software Inc".equals("Bluebell Events")) {
                row.setHeight((short) 510);
            }

            // Columns 1 to 5 are merged so the PO text uses the full width. The cells in columns 2
            // to 5 are still created below so that borders and fill are drawn across the merged
            // area.
            workSheet.addMergedRegion(new Region(rowId, (short) 1, rowId, (short) 5));

            setCell(row, (short) 0, titleStyle, "PO number(s):");
            setCell(row, (short) 1, wrapStyle, purchaseOrders);
            setCell(row, (short) 2, normalStyle, "");
            setCell(row, (short) 3, normalStyle, "");
            setCell(row, (short) 4, normalStyle, "");
            setCell(row, (short) 5, normalStyle, "");
            rowId++;

            row = workSheet.createRow(rowId);
            if (!"Acme Software Inc".equals("Bluebell Events")) {
                row.setHeight((short) 510);
            }

            workSheet.addMergedRegion(new Region(rowId, (short) 1, rowId, (short) 5));

            setCell(row, (short) 0, titleStyle, "Deposit Invoice(s):");
            setCell(row, (short) 1, wrapStyle, depositInvoices);
            setCell(row, (short) 2, normalStyle, "");
            setCell(row, (short) 3, normalStyle, "");
            setCell(row, (short) 4, normalStyle, "");
            setCell(row, (short) 5, normalStyle, "");
            // Row 1, built the same way, holds the deposit invoices.
            rowId++;

            // The second increment leaves a blank spacer row before the event block.
            rowId++;

            // Get event data...
            LightDateField eventDate = new LightDateField();
            // The date fields turn database dates into text using the configured display format.
            // An empty getText() means there was no date.
            LightDateField enquiryDate = new LightDateField();
            eventDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            enquiryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

            // These four time fields are reused later for each supplier's times.
            LightDateTimeField accessTime = new LightDateTimeField();
            LightDateTimeField setByTime = new LightDateTimeField();
            LightDateTimeField startTime = new LightDateTimeField();
            LightDateTimeField finishTime = new LightDateTimeField();

            // Full weekday name, two-digit day, full month name and four-digit year, used for the
            // large event-date cell.
            SimpleDateFormat dateOfEventFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy");
            // Twelve-hour time with AM/PM. It is lowercased when used, so 14:30 becomes "2:30 pm".
            SimpleDateFormat timeOfEventFormat = new SimpleDateFormat("h:mm a");

            // Commission rate text uses Params.rateFormat; a "%" is appended when it is written.
            LightAmountField commissionRate = new LightAmountField();
            commissionRate.setAmountFormat(Params.rateFormat);

            String referenceNumber = "";
            String eventStatus = "";
            String eventManager = "";
            String occassion = "";
            String numberOfGuests = "";
            String venue = "";
            String venueAddress = "";
            String venueRooms = "";
            String venueContact = "";
            String clients = "";
            String times = "";
            String commissionEntity = "";
            String budget = "";
            String brief = "";
            String notes = "";

            // Left joins keep the event row even when its venue, address, status, occasion,
            // commission entity, manager or budget is missing; the missing names come back as
            // NULL. Columns are read by position 1 to 25, so the select list order must match the
            // getter indexes below.
            query = " select tblEvent.EventDate,"
                    + "\t     tblEvent.ReferenceNumber,"
                    + "\t     tblEventStatus.Name,"
                    + "\t     tblOccasion.Name,"
                    + "\t     tblEvent.DateOfEnquiry,"
                    + "\t     tblEvent.NumberOfGuests,"
                    + "\t     tblVenue.Name,"
                    + "        tblAddress.Line1,"
                    + "        tblAddress.Line2,"
                    + "        tblAddress.Line3,"
                    + "        tblAddress.Town,"
                    + "        tblAddress.County,"
                    + "        tblAddress.Postcode,"
                    + "        tblAddress.Country,"
                    + "\t     tblEvent.VenueContactID,"
                    + "\t     tblEvent.AccessTime,"
                    + "\t     tblEvent.SetByTime,"
                    + "\t     tblEvent.StartTime,"
                    + "\t     tblEvent.FinishTime,"
                    + "\t     tblEvent.CommissionRate,"
                    + "\t     tblCommissionEntity.Name,"
                    + "\t     tblEventManager.Name,"
                    + "\t     tblBudget.Name,"
                    + "\t     tblEvent.Brief,"
                    + "\t     tblEvent.Notes"
                    + " from   ((((((tblEvent"
                    + " left join tblVenue on"
                    + "     tblVenue.ID = tblEvent.VenueID)"
                    + " left join tblAddress on"
                    + "     tblAddress.ID = tblVenue.AddressID)"
                    + " left join tblEventStatus on"
                    + "     tblEventStatus.ID = tblEvent.EventStatusID)"
                    + " left join tblOccasion on"
                    + "     tblOccasion.ID = tblEvent.OccasionID)"
                    + " left join tblCommissionEntity on"
                    + "     tblCommissionEntity.ID = tblEvent.CommissionEntityID)"
                    + " left join tblEventManager on"
                    + "     tblEventManager.ID = tblEvent.EventmanagerID)"
                    + " left join tblBudget on"
                    + "     tblBudget.ID = tblEvent.BudgetID"
                    + " where  tblEvent.ID = " + eventID;

            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);

                // When no event row is found, every field keeps its empty default, so the detail
                // block is written with blank values and no rooms, contact or clients are looked
                // up.
                if (resultSet.next()) {

                    eventDate.setDate(resultSet.getDate(1));
                    referenceNumber = resultSet.getString(2);
                    eventStatus = resultSet.getString(3);
                    occassion = resultSet.getString(4);
                    enquiryDate.setDate(resultSet.getDate(5));
                    numberOfGuests = resultSet.getString(6);
                    venue = resultSet.getString(7);

                    String line1 = resultSet.getString(8);
                    String line2 = resultSet.getString(9);
                    String line3 = resultSet.getString(10);
                    String town = resultSet.getString(11);
                    String county = resultSet.getString(12);
                    String postcode = resultSet.getString(13);
                    String country = resultSet.getString(14);

                    // getLong returns 0 when VenueContactID is NULL. That value is then used in
                    // the contact query below.
                    long venueContactID = resultSet.getLong(15);

                    accessTime.setDateTime(resultSet.getTimestamp(16));
                    setByTime.setDateTime(resultSet.getTimestamp(17));
                    startTime.setDateTime(resultSet.getTimestamp(18));
                    finishTime.setDateTime(resultSet.getTimestamp(19));
                    commissionRate.setAmount(resultSet.getFloat(20));
                    commissionEntity = resultSet.getString(21);
                    eventManager = resultSet.getString(22);
                    budget = resultSet.getString(23);
                    brief = resultSet.getString(24);
                    notes = resultSet.getString(25);

                    if (referenceNumber != null) {
                        referenceNumber = referenceNumber.trim();
                    }

                    if (eventStatus != null) {
                        eventStatus = eventStatus.trim();
                    }

                    if (occassion != null) {
                        occassion = occassion.trim();
                    }

                    // Fields that go straight into cells get an empty string for NULL. Reference,
                    // status and occasion are only trimmed.
                    if (numberOfGuests != null) {
                        numberOfGuests = numberOfGuests.trim();
                    } else {
                        numberOfGuests = "";
                    }

                    if (venue != null) {
                        venue = venue.trim();
                    } else {
                        venue = "";
                    }

                    if (commissionEntity != null) {
                        commissionEntity = commissionEntity.trim();
                    } else {
                        commissionEntity = "";
                    }

                    // Address lines are trimmed only when non-empty and stay null otherwise.
                    // Params.formatAddress receives whatever nulls remain.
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

                    if (eventManager != null) {
                        eventManager = eventManager.trim();
                    } else {
                        eventManager = "";
                    }

                    if (budget != null) {
                        budget = budget.trim();
                    } else {
                        budget = "";
                    }

                    if (brief != null) {
                        brief = brief.trim();
                    } else {
                        brief = "";
                    }

                    if (notes != null) {
                        notes = notes.trim();
                    } else {
                        notes = "";
                    }

                    // Builds the venue address text from the seven parts. It is written below the
                    // venue name in the same wrapped cell.
                    venueAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);

                    // Each time is added only when the field has text, as a "Label: time" line,
                    // with newlines only between lines. Access 9:00 and Start 14:30 give "Access:
                    // 9:00 am\nStart: 2:30 pm".
                    if (!accessTime.getText().equals("")) {
                        if (!times.equals("")) {
                            times += "\n";
                        }
                        times += "Access: " + timeOfEventFormat.format(accessTime.getDateTime().getTime()).toLowerCase();
                    }

                    if (!setByTime.getText().equals("")) {
                        if (!times.equals("")) {
                            times += "\n";
                        }
                        times += "Set by: " + timeOfEventFormat.format(setByTime.getDateTime().getTime()).toLowerCase();
                    }

                    if (!startTime.getText().equals("")) {
                        if (!times.equals("")) {
                            times += "\n";
                        }
                        times += "Start: " + timeOfEventFormat.format(startTime.getDateTime().getTime()).toLowerCase();
                    }

                    if (!finishTime.getText().equals("")) {
                        if (!times.equals("")) {
                            times += "\n";
                        }
                        times += "Finish: " + timeOfEventFormat.format(finishTime.getDateTime().getTime()).toLowerCase();
                    }

                    // Lists the event's function rooms with their usage names. Both joins are left
                    // joins, so a missing room or usage gives NULL.
                    query2 = " select tblFunctionRoom.Name,"
                            + "\t tblRoomUsage.Name"
                            + " from   (tblEventVenueFunctionRoom"
                            + " left join tblFunctionRoom on"
                            + "\t tblEventVenueFunctionRoom.FunctionRoomID = tblFunctionRoom.ID)"
                            + " left join tblRoomUsage on"
                            + "\t tblEventVenueFunctionRoom.RoomUsageID = tblRoomUsage.ID"
                            + " where  tblEventVenueFunctionRoom.EventID = " + eventID;

                    // Runs on the second statement because running a new query on
                    // Params.db_statement would close the event result set that is still open.
                    ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

                    while (resultSet2.next()) {

                        String functionRoomName = resultSet2.getString(1);
                        String roomUsage = resultSet2.getString(2);

                        if (functionRoomName != null) {
                            functionRoomName = functionRoomName.trim();
                        }

                        if (roomUsage != null) {
                            roomUsage = roomUsage.trim();
                        }

                        // One line per room; " for <usage>" is added only when a usage name
                        // exists.
                        if (!venueRooms.equals("")) {
                            venueRooms += "\n";
                        }

                        venueRooms += functionRoomName;

                        // A NULL functionRoomName is appended as the text "null", because string
                        // concatenation turns null into "null".
                        if (roomUsage != null && !roomUsage.equals("")) {
                            venueRooms += " for " + roomUsage;
                        }
                    }
                    resultSet2.close();

                    // Looks up the venue contact by the ID read from the event row. If no contact
                    // has that ID, venueContact stays empty.
                    query2 = " select tblContact.Salutation,"
                            + "\t tblContact.Forenames,"
                            + "\t tblContact.Surname,"
                            + "\t tblContact.PhoneNumber1,"
                            + "\t tblContact.MobilePhone,"
                            + "\t tblContact.EmailAddress1"
                            + " from   tblVenueContact"
                            + " left join tblContact on"
                            + "\t tblContact.ID = tblVenueContact.ContactID"
                            + " where  tblContact.ID = " + venueContactID;

                    // Reuses resultSet2; the rooms result set was closed above.
                    resultSet2 = Params.db_statement2.executeQuery(query2);

                    if (resultSet2.next()) {

                        String salutation = resultSet2.getString(1);
                        String forenames = resultSet2.getString(2);
                        String surname = resultSet2.getString(3);
                        String telephone = resultSet2.getString(4);
                        String mobile = resultSet2.getString(5);
                        String email = resultSet2.getString(6);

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

                        // Name is followed by optional lines for telephone, mobile and email, each
                        // on its own line inside one wrapped cell.
                        venueContact = Params.formatName(salutation, forenames, surname);

                        if (telephone != null && !telephone.equals("")) {
                            venueContact += "\nTel: " + telephone;
                        }

                        if (mobile != null && !mobile.equals("")) {
                            venueContact += "\nMob: " + mobile;
                        }

                        if (email != null && !email.equals("")) {
                            venueContact += "\n" + email;
                        }
                    }
                    resultSet2.close();

                    // Left joins from tblEventClient give one row per linked client. The contact's
                    // address comes through the contact's AddressID.
                    query2 = " select tblContact.ID,"
                            + "\t tblContact.Salutation,"
                            + "\t tblContact.Forenames,"
                            + "\t tblContact.Surname,"
                            + "\t tblContact.CompanyOrganisationName,"
                            + "        tblAddress.Line1,"
                            + "        tblAddress.Line2,"
                            + "        tblAddress.Line3,"
                            + "        tblAddress.Town,"
                            + "        tblAddress.County,"
                            + "        tblAddress.Postcode,"
                            + "        tblAddress.Country,"
                            + "\t tblContact.PhoneNumber1,"
                            + "\t tblContact.MobilePhone,"
                            + "\t tblContact.EmailAddress1"
                            + " from   (tblEventClient"
                            + " left join tblContact on"
                            + "     tblContact.ID = tblEventClient.ClientID)"
                            + " left join tblAddress on"
                            + "     tblAddress.ID = tblContact.AddressID"
                            + " where  tblEventClient.EventID = " + eventID;

                    // The whole client list ends up in one wrapped cell on the "Client(s):" row.
                    resultSet2 = Params.db_statement2.executeQuery(query2);

                    // Each client adds name, optional company, address and optional phone, mobile
                    // and email lines. Different clients are separated by a blank line.
                    while (resultSet2.next()) {

                        resultSet2.getLong(1);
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
                        String email = resultSet2.getString(15);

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

                        String contactName = Params.formatName(salutation, forenames, surname);
                        String contactAddress = Params.formatAddress(contactLine1, contactLine2, contactLine3, contactTown, contactCounty, contactPostcode, contactCountry);

                        // The company name goes on its own line under the personal name, or stands
                        // alone when the personal name is empty.
                        if (companyOrganisationName != null && !companyOrganisationName.equals("")) {
                            if (!contactName.equals("")) {
                                contactName += "\n";
                            }
                            contactName += companyOrganisationName;
                        }

                        // The first client starts the text; later ones are preceded by "\n\n",
                        // which leaves an empty line between client entries.
                        if (clients.equals("")) {
                            clients = contactName + "\n" + contactAddress;
                        } else {
                            clients += "\n\n" + contactName + "\n" + contactAddress;
                        }

                        if (telephone != null && !telephone.equals("")) {
                            clients += "\nTel: " + telephone;
                        }

                        if (mobile != null && !mobile.equals("")) {
                            clients += "\nMob: " + mobile;
                        }

                        if (email != null && !email.equals("")) {
                            clients += "\n" + email;
                        }
                    }
                    resultSet2.close();
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
            }

            // Large date row: the label is in column 0 and the formatted event date spans columns
            // 1 to 5 in the 28-point style.
            row = workSheet.createRow(rowId);
            workSheet.addMergedRegion(new Region(rowId, (short) 1, rowId, (short) 5));

            setCell(row, (short) 0, titleStyle, "Event date:");
            // An empty date field writes an empty cell, so the date format is never applied to a
            // missing date.
            if (!eventDate.getText().equals("")) {
                setCell(row, (short) 1, largeStyle, dateOfEventFormat.format(eventDate.getDate().getTime()));
            } else {
                setCell(row, (short) 1, largeStyle, "");
            }
            setCell(row, (short) 2, largeStyle, "");
            setCell(row, (short) 3, largeStyle, "");
            setCell(row, (short) 4, largeStyle, "");
            setCell(row, (short) 5, largeStyle, "");
            rowId++;

            row = workSheet.createRow(rowId);
            // Each detail row is two label/value pairs. Values in columns 1 to 2 and 4 to 5 are
            // merged, with labels in columns 0 and 3.
            workSheet.addMergedRegion(new Region(rowId, (short) 1, rowId, (short) 2));
            workSheet.addMergedRegion(new Region(rowId, (short) 4, rowId, (short) 5));

            setCell(row, (short) 0, titleStyle, "Reference:");
            setCell(row, (short) 1, normalStyle, referenceNumber);
            setCell(row, (short) 2, normalStyle, "");
            setCell(row, (short) 3, titleStyle, "Status:");
            setCell(row, (short) 4, normalStyle, eventStatus);
            setCell(row, (short) 5, normalStyle, "");
            rowId++;

            row = workSheet.createRow(rowId);
            workSheet.addMergedRegion(new Region(rowId, (short) 1, rowId, (short) 2));
            workSheet.addMergedRegion(new Region(rowId, (short) 4, rowId, (short) 5));

            setCell(row, (short) 0, titleStyle, "Enquiry date:");
            setCell(row, (short) 1, normalStyle, enquiryDate.getText());
            setCell(row, (short) 2, normalStyle, "");
            setCell(row, (short) 3, titleStyle, "Commission:");
            // A "%" is appended even when the rate text is empty, so a missing rate shows as "%".
            setCell(row, (short) 4, normalStyle, commissionRate.getText() + "%");
            setCell(row, (short) 5, normalStyle, "");
            rowId++;

            row = workSheet.createRow(rowId);
            workSheet.addMergedRegion(new Region(rowId, (short) 1, rowId, (short) 2));
            workSheet.addMergedRegion(new Region(rowId, (short) 4, rowId, (short) 5));

            setCell(row, (short) 0, titleStyle, "Manager:");
            setCell(row, (short) 1, normalStyle, eventManager);
            setCell(row, (short) 2, normalStyle, "");
            setCell(row, (short) 3, titleStyle, "Commission to:");
            setCell(row, (short) 4, normalStyle, commissionEntity);
            setCell(row, (short) 5, normalStyle, "");
            rowId++;

            row = workSheet.createRow(rowId);
            workSheet.addMergedRegion(new Region(rowId, (short) 1, rowId, (short) 2));
            workSheet.addMergedRegion(new Region(rowId, (short) 4, rowId, (short) 5));

            setCell(row, (short) 0, titleStyle, "Venue:");
            // Venue name and address share one wrapped cell, separated by a newline.
            setCell(row, (short) 1, wrapStyle, venue + "\n" + venueAddress);
            setCell(row, (short) 2, normalStyle, "");
            setCell(row, (short) 3, titleStyle, "Occasion:");
            setCell(row, (short) 4, normalStyle, occassion);
            setCell(row, (short) 5, normalStyle, "");
            rowId++;

            row = workSheet.createRow(rowId);
            workSheet.addMergedRegion(new Region(rowId, (short) 1, rowId, (short) 2));
            workSheet.addMergedRegion(new Region(rowId, (short) 4, rowId, (short) 5));

            setCell(row, (short) 0, titleStyle, "Rooms:");
            setCell(row, (short) 1, wrapStyle, venueRooms);
            setCell(row, (short) 2, normalStyle, "");
            setCell(row, (short) 3, titleStyle, "Budget:");
            setCell(row, (short) 4, normalStyle, budget);
            setCell(row, (short) 5, normalStyle, "");
            rowId++;

            row = workSheet.createRow(rowId);
            workSheet.addMergedRegion(new Region(rowId, (short) 1, rowId, (short) 2));
            workSheet.addMergedRegion(new Region(rowId, (short) 4, rowId, (short) 5));

            setCell(row, (short) 0, titleStyle, "Contact:");
            setCell(row, (short) 1, wrapStyle, venueContact);
            setCell(row, (short) 2, normalStyle, "");
            setCell(row, (short) 3, titleStyle, "No. of Guests:");
            setCell(row, (short) 4, normalStyle, numberOfGuests);
            setCell(row, (short) 5, normalStyle, "");
            rowId++;

            row = workSheet.createRow(rowId);
            // The client/times row is fixed at 1785 twentieths of a point (89.25 points) so
            // several wrapped lines fit.
            row.setHeight((short) 1785);

            workSheet.addMergedRegion(new Region(rowId, (short) 1, rowId, (short) 2));
            workSheet.addMergedRegion(new Region(rowId, (short) 4, rowId, (short) 5));

            setCell(row, (short) 0, titleStyle, "Client(s):");
            setCell(row, (short) 1, wrapStyle, clients);
            setCell(row, (short) 2, normalStyle, "");
            setCell(row, (short) 3, titleStyle, "Times:");
            setCell(row, (short) 4, wrapStyle, times);
            setCell(row, (short) 5, normalStyle, "");
            rowId++;

            // Brief row: 2550 twentieths of a point is 127.5 points. The cell spans all six
            // columns.
            row = workSheet.createRow(rowId);
            if (!"Acme Software Inc".equals("Bluebell Events")) {
                row.setHeight((short) 2550);
            }

            // The brief text is in column 0. Columns 1 to 5 get the same bold wrap style so the
            // merged cell has borders and fill all the way across.
            workSheet.addMergedRegion(new Region(rowId, (short) 0, rowId, (short) 5));

            setCell(row, (short) 0, boldWrapStyle, "Brief/Notes: " + brief);
            setCell(row, (short) 1, boldWrapStyle, "");
            setCell(row, (short) 2, boldWrapStyle, "");
            setCell(row, (short) 3, boldWrapStyle, "");
            setCell(row, (short) 4, boldWrapStyle, "");
            setCell(row, (short) 5, boldWrapStyle, "");
            rowId++;

            // Leaves a blank row between the event block and the supplier table.
            rowId++;

            // Export supplier details...
            row = workSheet.createRow(rowId);

            // Header row of the supplier table. Items fill columns 0 to 2, and the supplier, times
            // and status cells in columns 3 to 5 are merged down each supplier block.
            setCell(row, (short) 0, titleCenterStyle, "Description");
            setCell(row, (short) 1, titleCenterStyle, "Price In");
            setCell(row, (short) 2, titleCenterStyle, "Price Out");
            setCell(row, (short) 3, titleCenterStyle, "Supplier");
            setCell(row, (short) 4, titleCenterStyle, "Times");
            setCell(row, (short) 5, titleCenterStyle, "Status");
            rowId++;

            firstDataRow = rowId;

            // Uses the same join and status filter as the main supplier query, so numberOfRecords
            // matches the number of loop passes.
            query = " select count(*)"
                    + " from   tblEventSupplier"
                    + " left join tblContact on"
                    + "     tblContact.ID = tblEventSupplier.SupplierID"
                    + " where  tblEventSupplier.EventID = " + eventID;

            // A filter ID of zero or below adds no condition, so every supplier of the event is
            // counted and exported.
            if (supplierQuoteStatusFilterID > 0) {
                query += " and\t tblEventSupplier.SupplierQuoteStatusID = " + supplierQuoteStatusFilterID;
            }

            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next()) {
                    numberOfRecords = resultSet.getInt(1);
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
            }

            // Running totals over every exported item of every supplier, shown in the final
            // "Total:" row.
            LightAmountField suppliersTotalPriceIn = new LightAmountField();
            LightAmountField suppliersTotalPriceOut = new LightAmountField();
            suppliersTotalPriceIn.setAmountFormat(Params.amountFormat);
            suppliersTotalPriceOut.setAmountFormat(Params.amountFormat);

            // One row per event supplier. Contact and status come from left joins, so a supplier
            // without a contact or status still appears, with NULL values.
            query = " select tblEventSupplier.ID,"
                    + "\t     tblContact.Salutation,"
                    + "\t     tblContact.Forenames,"
                    + "\t     tblContact.Surname,"
                    + "\t     tblContact.CompanyOrganisationName,"
                    + "\t     tblContact.PhoneNumber1,"
                    + "\t     tblContact.MobilePhone,"
                    + "\t     tblContact.EmailAddress1,"
                    + "\t     tblEventSupplier.AccessTime,"
                    + "\t     tblEventSupplier.SetByTime,"
                    + "\t     tblEventSupplier.StartTime,"
                    + "\t     tblEventSupplier.FinishTime,"
                    + "\t     tblSupplierQuoteStatus.Name"
                    + " from   (tblEventSupplier"
                    + " left join tblContact on"
                    + "     tblContact.ID = tblEventSupplier.SupplierID)"
                    + " left join tblSupplierQuoteStatus on"
                    + "     tblSupplierQuoteStatus.ID = tblEventSupplier.SupplierQuoteStatusID"
                    + " where  tblEventSupplier.EventID = " + eventID;

            if (supplierQuoteStatusFilterID > 0) {
                query += " and\t tblEventSupplier.SupplierQuoteStatusID = " + supplierQuoteStatusFilterID;
            }

            // Everything inside this try block writes the supplier blocks; a SQL error here stops
            // the export before the file is written.
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);

                // Each pass writes one supplier block: item rows, padding rows, and merged
                // supplier, times and status cells. Then it updates progress.
                while (resultSet.next()) {

                    int eventSupplierID = resultSet.getInt(1);
                    String salutation = resultSet.getString(2);
                    String forenames = resultSet.getString(3);
                    String surname = resultSet.getString(4);
                    String companyOrganisationName = resultSet.getString(5);
                    String telephone = resultSet.getString(6);
                    String mobile = resultSet.getString(7);
                    String email = resultSet.getString(8);
                    accessTime.setDateTime(resultSet.getTimestamp(9));
                    setByTime.setDateTime(resultSet.getTimestamp(10));
                    startTime.setDateTime(resultSet.getTimestamp(11));
                    finishTime.setDateTime(resultSet.getTimestamp(12));
                    String status = resultSet.getString(13);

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

                    if (status != null) {
                        status = status.trim();
                    }

                    // Supplier text is built like a client entry: name, company, phone lines and
                    // email, all in one wrapped cell.
                    String supplierName = Params.formatName(salutation, forenames, surname);

                    if (companyOrganisationName != null && !companyOrganisationName.equals("")) {
                        if (!supplierName.equals("")) {
                            supplierName += "\n";
                        }
                        supplierName += companyOrganisationName;
                    }

                    if (telephone != null && !telephone.equals("")) {
                        supplierName += "\nTel: " + telephone;
                    }

                    if (mobile != null && !mobile.equals("")) {
                        supplierName += "\nMob: " + mobile;
                    }

                    if (email != null && !email.equals("")) {
                        supplierName += "\n" + email;
                    }

                    // Reset because times still holds the event's times from the detail block, or
                    // the previous supplier's.
                    times = "";

                    if (!accessTime.getText().equals("")) {
                        if (!times.equals("")) {
                            times += "\n";
                        }
                        times += "Access: " + timeOfEventFormat.format(accessTime.getDateTime().getTime()).toLowerCase();
                    }

                    if (!setByTime.getText().equals("")) {
                        if (!times.equals("")) {
                            times += "\n";
                        }
                        times += "Set by: " + timeOfEventFormat.format(setByTime.getDateTime().getTime()).toLowerCase();
                    }

                    if (!startTime.getText().equals("")) {
                        if (!times.equals("")) {
                            times += "\n";
                        }
                        times += "Start: " + timeOfEventFormat.format(startTime.getDateTime().getTime()).toLowerCase();
                    }

                    if (!finishTime.getText().equals("")) {
                        if (!times.equals("")) {
                            times += "\n";
                        }
                        times += "Finish: " + timeOfEventFormat.format(finishTime.getDateTime().getTime()).toLowerCase();
                    }

                    // firstSupplierRow marks the top of this supplier's block; the merges and the
                    // second pass below start from it.
                    int firstSupplierRow = rowId;
                    int supplierRows = 0;

                    // New fields for each supplier. Each holds one item's prices for display
                    // before they are added to the totals.
                    LightAmountField totalPriceIn = new LightAmountField();
                    LightAmountField totalPriceOut = new LightAmountField();
                    totalPriceIn.setAmountFormat(Params.amountFormat);
                    totalPriceOut.setAmountFormat(Params.amountFormat);

                    // Items are matched on both the event and the event-supplier ID.
                    query2 = " select Description,"
                            + "\t TotalPriceIn,"
                            + "\t TotalPriceOut"
                            + " from\t tblEventSupplierItem"
                            + " where  EventID = " + eventID
                            + " and\t EventSupplierID = " + eventSupplierID;

                    // With the "Confirmed" filter, only items flagged Include = 'T' are listed and
                    // added to the totals.
                    if (supplierQuoteStatusFilterID > 0 && supplierQuoteStatusFilterName.equalsIgnoreCase("Confirmed")) {
                        query2 += " and\t Include = 'T'";
                    }

                    // Second statement again, because the supplier result set on
                    // Params.db_statement is still being read.
                    ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

                    while (resultSet2.next()) {

                        String description = resultSet2.getString(1);
                        totalPriceIn.setAmount(resultSet2.getFloat(2));
                        totalPriceOut.setAmount(resultSet2.getFloat(3));

                        if (description != null) {
                            description = description.trim();
                        }

                        // The totals add each item's amount after it has been set in the display
                        // field. NULL prices read as 0 and add nothing.
                        suppliersTotalPriceIn.setAmount(suppliersTotalPriceIn.getAmount() + totalPriceIn.getAmount());
                        suppliersTotalPriceOut.setAmount(suppliersTotalPriceOut.getAmount() + totalPriceOut.getAmount());

                        // Item rows fill only columns 0 to 2. Columns 3 to 5 are filled in the
                        // second pass below.
                        row = workSheet.createRow(rowId);

                        setCell(row, (short) 0, wrapStyle, description);
                        setCell(row, (short) 1, rightStyle, totalPriceIn.getText());
                        setCell(row, (short) 2, rightStyle, totalPriceOut.getText());

                        rowId++;
                        supplierRows++;
                    }
                    resultSet2.close();

                    // Pads each supplier block to at least five rows so the merged supplier, times
                    // and status cells have room. Two items add three blank rows; no items add
                    // five.
                    if (!"Acme Software Inc".equals("Bluebell Events")) {
                        if (supplierRows < 5) {
                            for (int i = supplierRows; i < 5; i++) {

                                row = workSheet.createRow(rowId);

                                setCell(row, (short) 0, wrapStyle, "");
                                setCell(row, (short) 1, rightStyle, "");
                                setCell(row, (short) 2, rightStyle, "");

                                rowId++;
                                supplierRows++;
                            }
                        }
                    }

                    // Merges columns 3, 4 and 5 from the block's first row to its last row (rowId
                    // - 1). Thanks to the padding above, each merge covers at least five rows.
                    workSheet.addMergedRegion(new Region(firstSupplierRow, (short) 3, rowId - 1, (short) 3));
                    workSheet.addMergedRegion(new Region(firstSupplierRow, (short) 4, rowId - 1, (short) 4));
                    workSheet.addMergedRegion(new Region(firstSupplierRow, (short) 5, rowId - 1, (short) 5));

                    // Keeps the row after the block, then rewinds rowId to walk the block again.
                    // When the loop ends, rowId equals lastSupplierRow again.
                    int lastSupplierRow = rowId;
                    rowId = firstSupplierRow;

                    for (int i = firstSupplierRow; i < lastSupplierRow; i++) {

                        // The rows were all created in the item or padding loops, so getRow finds
                        // each of them.
                        row = workSheet.getRow(rowId);

                        // The values go only in the top cell of each merged range. The cells below
                        // get empty strings so borders and fill are drawn down the merge.
                        if (i == firstSupplierRow) {
                            setCell(row, (short) 3, wrapStyle, supplierName);
                            setCell(row, (short) 4, wrapStyle, times);
                            setCell(row, (short) 5, normalStyle, status);
                        } else {
                            setCell(row, (short) 3, wrapStyle, "");
                            setCell(row, (short) 4, wrapStyle, "");
                            setCell(row, (short) 5, normalStyle, "");
                        }

                        rowId++;
                    }

                    // Checked only after a whole block is written, so a cancelled export keeps
                    // every finished supplier block. The loop exits before the progress update.
                    if (!keepRunning) {
                        break;
                    }

                    // One record per supplier, matching the count query.
                    recordCount += 1;
                    setProgress();
                    // Pauses the worker briefly after each supplier, giving other threads a chance
                    // to run.
                    sleep(0, 1);
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
            }

            // Skips a row, so a blank row separates the last supplier block from the totals.
            rowId++;
            row = workSheet.createRow(rowId);
            setCell(row, (short) 0, normalStyle, "Total:");
            setCell(row, (short) 1, rightStyle, suppliersTotalPriceIn.getText());
            setCell(row, (short) 2, rightStyle, suppliersTotalPriceOut.getText());
            rowId++;

            // Widths are in 1/256ths of a character: 4608 = 18, 2816 = 11, 3584 = 14, 6144 = 24
            // and 3840 = 15 characters.
            workSheet.setColumnWidth((short) 0, (short) 4608);
            workSheet.setColumnWidth((short) 1, (short) 2816);
            workSheet.setColumnWidth((short) 2, (short) 3584);
            workSheet.setColumnWidth((short) 3, (short) 6144);
            workSheet.setColumnWidth((short) 4, (short) 3840);
            workSheet.setColumnWidth((short) 5, (short) 3584);

            // Setup footer with page numbers...
            int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
            workSheet.getFooter().font(Params.defaultFontFace, "Bold");
            workSheet.getFooter().fontSize((short) 10);
            workSheet.getFooter().setLeft("Copyright Acme Software Inc " + currentYear);
            // HSSFFooter.page() and numPages() insert Excel field codes, so the page numbers are
            // filled in at print time.
            workSheet.getFooter().setRight("Page " + HSSFFooter.page() + " of " + HSSFFooter.numPages());

            // Gridlines are hidden because every data cell draws its own thin border. The print
            // setup asks for A4 portrait, one page wide.
            workSheet.setDisplayGridlines(false);
            workSheet.setAutobreaks(true);
            workSheet.setFitToPage(false);
            workSheet.getPrintSetup().setFitWidth((short) 1);
            workSheet.getPrintSetup().setFitHeight((short) 200);
            workSheet.getPrintSetup().setLandscape(false);
            workSheet.getPrintSetup().setPaperSize(HSSFPrintSetup.A4_PAPERSIZE);

            // Write the output to the file...
            FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
            // The file is written even when the export was cancelled, so it then holds only the
            // supplier blocks finished before the cancel.
            workBook.write(fileOut);
            fileOut.close();

            // keepRunning is false once the dialog has been closed, so a cancelled export is saved
            // but not opened.
            if (keepRunning) {
                exportComplete();
            }
        }
    }
}
