/*
 * Prints one address onto a label sheet, either on every label of the page or on a single chosen
 * label. The constructor takes the sheet geometry, the font and the text lines already laid out,
 * and sets the inherited line spacing to the font's point size. drawReport sets the font, asks the
 * sheet for each label's top-left corner, and writes the lines downward from there, using the
 * origin and spacing fields inherited from Report.
 */
package com.welrira.orchestrate;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.util.Vector;

class AddressLabelReport extends Report {
	private AddressLabelSheet sheet;

	private boolean fullPage;

	/**
	 * The selected row and column are 1-based, like the sheet's origin methods, and are used only
	 * when fullPage is false.
	 */
	private int selectedRow;

	private int selectedColumn;

	private Font labelFont;

	/**
	 * Entries may be null; a null entry is skipped and does not advance the line, so a missing
	 * address line leaves no blank gap.
	 */
	private Vector addressLines; // contains TextLayout details.

	AddressLabelReport(AddressLabelSheet sheet, boolean fullPage,
			int selectedRow, int selectedColumn, Font labelFont,
			Vector addressLines) {
		this.sheet = sheet;
		this.fullPage = fullPage;
		this.selectedRow = selectedRow;
		this.selectedColumn = selectedColumn;
		this.labelFont = labelFont;
		this.addressLines = addressLines;
		// .. -- Set the spacing between the lines.
		lineSpacing = this.labelFont.getSize();
	}

	protected void drawReport(Graphics2D g2, int pageNumber) {
		g2.setFont(labelFont);
		if (fullPage) {
			// .. -- Print the page.
			int numberOfRows = sheet.getNumberOfRows();
			int numberOfColumns = sheet.getNumberOfColumns();
			for (int row = 1; row <= numberOfRows; row++) {
				for (int column = 1; column <= numberOfColumns; column++) {
					// Text starts 10 points right of and 20 points below the label's corner.
					// Example: with a corner at 36,72 and a 10-point font, the lines are drawn
					// from x 46 at baselines 92, 102 and 112.
					Xorigin = sheet.getLabelXOrigin(row, column) + 10;
					Yorigin = sheet.getLabelYOrigin(row, column) + 20;
					int currLine = Yorigin;
					for (int i = 0; i < addressLines.size(); i++) {
						TextLayout addressLine = (TextLayout) addressLines
								.elementAt(i);
						if (addressLine != null) {
							addressLine.draw(g2, Xorigin, currLine);
							currLine += lineSpacing;
						}
					}
				}
			}
		} else {
			// .. -- Print the row and column.
			Xorigin = sheet.getLabelXOrigin(selectedRow, selectedColumn) + 10;
			Yorigin = sheet.getLabelYOrigin(selectedRow, selectedColumn) + 20;
			int currLine = Yorigin;
			for (int i = 0; i < addressLines.size(); i++) {
				TextLayout addressLine = (TextLayout) addressLines.elementAt(i);
				if (addressLine != null) {
					addressLine.draw(g2, Xorigin, currLine);
					currLine += lineSpacing;
				}
			}
		}
	}
}
