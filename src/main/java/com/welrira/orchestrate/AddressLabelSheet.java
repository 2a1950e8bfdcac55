/*
 * Holds the layout of a printable label sheet and turns it into page coordinates. The constructor
 * and setters store values as given, in inches, while each float getter multiplies by dpi. A value
 * read back is therefore in points at 72 per inch, not the number that was set. The two origin
 * methods combine a margin with the label spacing to give the top-left corner of a label, which
 * AddressLabelReport draws from.
 */
package com.welrira.orchestrate;

/**
 * Defines the properties of an address label sheet. All values in inches.
 */
class AddressLabelSheet {

	private int numberOfRows;

	private int numberOfColumns;

	private float topMargin;

	private float bottomMargin;

	private float leftMargin;

	private float rightMargin;

	private float labelHeight;

	private float labelWidth;

	/**
	 * Used as the full step from one column's left edge to the next, because getLabelXOrigin adds
	 * no label width.
	 */
	private float labelHorizontalSpacing;

	/**
	 * Used as the full step from one row's top edge to the next, because getLabelYOrigin adds no
	 * label height.
	 */
	private float labelVerticalSpacing;

	/**
	 * Converts inches to points; Java2D's default unit is 1/72 inch.
	 */
	private float dpi = 72; // Dots per inch.

	/**
	 * Leaves every value at zero, so until the setters are called every label origin is 0,0.
	 */
	AddressLabelSheet() {
	}

	AddressLabelSheet(int numberOfRows, int numberOfColumns, float topMargin,
			float bottomMargin, float leftMargin, float rightMargin,
			float labelHeight, float labelWidth, float labelHorizontalSpacing,
			float labelVerticalSpacing) {
		this.numberOfRows = numberOfRows;
		this.numberOfColumns = numberOfColumns;
		this.topMargin = topMargin;
		this.bottomMargin = bottomMargin;
		this.leftMargin = leftMargin;
		this.rightMargin = rightMargin;
		this.labelHeight = labelHeight;
		this.labelWidth = labelWidth;
		this.labelHorizontalSpacing = labelHorizontalSpacing;
		this.labelVerticalSpacing = labelVerticalSpacing;
	}

	public void setNumberOfRows(int numberOfRows) {
		this.numberOfRows = numberOfRows;
	}

	public int getNumberOfRows() {
		return numberOfRows;
	}

	public void setNumberOfColumns(int numberOfColumns) {
		this.numberOfColumns = numberOfColumns;
	}

	public int getNumberOfColumns() {
		return numberOfColumns;
	}

	public void setTopMargin(float topMargin) {
		this.topMargin = topMargin;
	}

	public float getTopMargin() {
		return topMargin * dpi;
	}

	public void setBottomMargin(float bottomMargin) {
		this.bottomMargin = bottomMargin;
	}

	public float getBottomMargin() {
		return bottomMargin * dpi;
	}

	public void setLeftMargin(float leftMargin) {
		this.leftMargin = leftMargin;
	}

	public float getLeftMargin() {
		return leftMargin * dpi;
	}

	public void setRightMargin(float rightMargin) {
		this.rightMargin = rightMargin;
	}

	public float getRightMargin() {
		return rightMargin * dpi;
	}

	public void setLabelHeight(float labelHeight) {
		this.labelHeight = labelHeight;
	}

	public float getLabelHeight() {
		return labelHeight * dpi;
	}

	public void setLabelWidth(float labelWidth) {
		this.labelWidth = labelWidth;
	}

	public float getLabelWidth() {
		return labelWidth * dpi;
	}

	public void setLabelHorizontalSpacing(float labelHorizontalSpacing) {
		this.labelHorizontalSpacing = labelHorizontalSpacing;
	}

	public float getLabelHorizontalSpacing() {
		return labelHorizontalSpacing * dpi;
	}

	public void setLabelVerticalSpacing(float labelVerticalSpacing) {
		this.labelVerticalSpacing = labelVerticalSpacing;
	}

	public float getLabelVerticalSpacing() {
		return labelVerticalSpacing * dpi;
	}

	/**
	 * The row argument does not affect x, and column is 1-based. Each += narrows back to int,
	 * truncating fractions step by step. Example: left margin 0.5 and spacing 2.75 give 36 for
	 * column 1 and 36 + 198*2 = 432 for column 3.
	 */
	public int getLabelXOrigin(int row, int column) {
		column--; // Reduce column by 1. -- To enable simple total
		int xOrigin = 0;
		xOrigin += getLeftMargin();
		xOrigin += getLabelHorizontalSpacing() * column;
		return xOrigin;
	}

	/**
	 * Works like getLabelXOrigin for rows, using the top margin and vertical spacing; column is
	 * ignored. With a top margin of 0.5, row 1 starts at 36.
	 */
	public int getLabelYOrigin(int row, int column) {
		row--; // Reduce row by 1. --To enable simple total
		int yOrigin = 0;
		yOrigin += getTopMargin();
		yOrigin += getLabelVerticalSpacing() * row;
		return yOrigin;
	}
}
