package com.welrira.orchestrate;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JPanel;

/**
 * A paged report: sub-classes draw each page in page coordinates (1/72 inch from the top left
 * of the paper). The panel shows the current page at the viewer's scale, and the report prints
 * through java.awt.print.
 */
abstract class Report extends JPanel implements Printable {
	// Origin of what is being drawn, and the space between lines
	protected int Xorigin = 0;

	protected int Yorigin = 0;

	protected int lineSpacing = 12;

	protected PageFormat pageFormat = PrinterJob.getPrinterJob().defaultPage();

	protected String reportTitle = Params.reportApplicationTitle;

	private int currentPage = 1;

	private double scale = 1.0;

	Report() {
		// the whole sheet is drawn on, labels reaching to its edges
		Paper paper = pageFormat.getPaper();
		paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
		pageFormat.setPaper(paper);
		setBackground(Color.white);
		reScale(scale);
	}

	/**
	 * Draws a page of the report.
	 */
	protected abstract void drawReport(Graphics2D g2, int pageNumber);

	public int getNumberOfPages() {
		return 1;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * @return the orientation of the page (PageFormat.PORTRAIT or PageFormat.LANDSCAPE)
	 */
	public int getPageLayout() {
		return pageFormat.getOrientation();
	}

	public String getReportTitle() {
		return reportTitle;
	}

	public double getScale() {
		return scale;
	}

	public void reScale(double scale) {
		this.scale = scale;
		setPreferredSize(new Dimension((int) (pageFormat.getWidth() * scale), (int) (pageFormat.getHeight() * scale)));
		revalidate();
		repaint();
	}

	public void showPage(int pageNumber) {
		currentPage = pageNumber;
		repaint();
	}

	/**
	 * Prints the report on the default printer, or on the printer chosen in the print dialog.
	 * @param showPrintDialog whether to show the print dialog first
	 * @return true when the report was printed, false when the print dialog was cancelled
	 */
	public boolean printReport(boolean showPrintDialog) throws PrinterException {
		PrinterJob printerJob = PrinterJob.getPrinterJob();
		printerJob.setJobName(reportTitle);
		printerJob.setPrintable(this, pageFormat);
		if (showPrintDialog && !printerJob.printDialog()) {
			return false;
		}
		printerJob.print();
		return true;
	}

	public int print(Graphics g, PageFormat pf, int pageIndex) {
		if (pageIndex >= getNumberOfPages()) {
			return NO_SUCH_PAGE;
		}
		drawReport((Graphics2D) g, pageIndex + 1);
		return PAGE_EXISTS;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.scale(scale, scale);
		g2.setColor(Color.black);
		drawReport(g2, currentPage);
		g2.dispose();
	}
}
