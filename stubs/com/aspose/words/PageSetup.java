/*
 * Stand-in for Aspose.Words (not served by any registry reached here): a small replacement
 * with only the members Orchestrate's FileConverter calls. The page size and margins of a document.
 */
package com.aspose.words;

public class PageSetup {

    private static final String[] PAPER_SIZES = { "A3", "A4", "A5" };

    private String paperSize = "A4";
    private double leftMargin = 72;
    private double rightMargin = 72;

    public void setPaperSize(int paperSize) {
        this.paperSize = paperSize >= 0 && paperSize < PAPER_SIZES.length ? PAPER_SIZES[paperSize] : "A4";
    }

    public void setLeftMargin(double leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void setRightMargin(double rightMargin) {
        this.rightMargin = rightMargin;
    }

    // This document has one header and one footer for every page
    public void setDifferentFirstPageHeaderFooter(boolean different) {
    }

    public void setOddAndEvenPagesHeaderFooter(boolean oddAndEven) {
    }

    String toCss() {
        return "@page { size: " + paperSize + "; margin-left: " + leftMargin + "pt; margin-right: " + rightMargin + "pt; }";
    }
}
