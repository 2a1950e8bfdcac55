package com.welrira.orchestrate;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.util.Vector;

/**
 * Prints one label for each address, starting at the given row and column of the
 * first sheet and going on across the columns, down the rows and onto new sheets.
 */
class MultiAddressLabelReport extends Report {
	private AddressLabelSheet sheet;

	private int firstLabel; // position of the first label on the first sheet, from 0

	private Font labelFont;

	private Vector<Vector> addresses; // the TextLayout lines of each address

	MultiAddressLabelReport(AddressLabelSheet sheet, int offsetRow,
			int offsetColumn, Font labelFont, Vector<Vector> addresses) {
		this.sheet = sheet;
		this.firstLabel = (offsetRow - 1) * sheet.getNumberOfColumns() + (offsetColumn - 1);
		this.labelFont = labelFont;
		this.addresses = addresses;
		// .. -- Set the spacing between the lines.
		lineSpacing = this.labelFont.getSize();
	}

	private int getLabelsPerSheet() {
		return Math.max(1, sheet.getNumberOfRows() * sheet.getNumberOfColumns());
	}

	public int getNumberOfPages() {
		int lastLabel = firstLabel + addresses.size() - 1;
		return lastLabel / getLabelsPerSheet() + 1;
	}

	protected void drawReport(Graphics2D g2, int pageNumber) {
		g2.setFont(labelFont);
		int labelsPerSheet = getLabelsPerSheet();
		int numberOfColumns = Math.max(1, sheet.getNumberOfColumns());
		for (int i = 0; i < addresses.size(); i++) {
			int label = firstLabel + i;
			if (label / labelsPerSheet + 1 != pageNumber) {
				continue;
			}
			int row = (label % labelsPerSheet) / numberOfColumns + 1;
			int column = label % numberOfColumns + 1;
			Xorigin = sheet.getLabelXOrigin(row, column) + 10;
			Yorigin = sheet.getLabelYOrigin(row, column) + 20;
			int currLine = Yorigin;
			Vector addressLines = addresses.elementAt(i);
			for (int line = 0; line < addressLines.size(); line++) {
				TextLayout addressLine = (TextLayout) addressLines.elementAt(line);
				if (addressLine != null) {
					addressLine.draw(g2, Xorigin, currLine);
					currLine += lineSpacing;
				}
			}
		}
	}
}
