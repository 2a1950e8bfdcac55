/*
 * Holds the display and parsing settings for an amount field as plain mutable values, with no
 * checks between them. AmountField reads these getters each time it formats or parses, building a
 * DecimalFormat from the pattern and separators. Changing a setter on a shared instance therefore
 * affects the next format or parse of any field holding it.
 */
package com.welrira.textfields;

/* AmountFieldFormat
 * format for number fields containing amounts
 *
 * Usage:
 *  Set formatAmountField component to a new AmountFieldFormat.
 *
 */

public class AmountFieldFormat	
{	
	private String formatPattern;
	private char decimalSeparator; 
	private char groupingSeparator;
	private char minusSign;
	private boolean showMinusSign;	
	private String currencySymbol;
	private boolean showCurrencySymbol;
	private boolean showNegativeInRed;

	public AmountFieldFormat()
	{
		// Groups every three digits and forces at least one integer digit and exactly two
		// decimals, so 1234.5 formats as "1,234.50" and 0.5 as "0.50".
		formatPattern = "###,##0.00";
		decimalSeparator = '.'; 
		groupingSeparator = ',';
		minusSign = '-';
		// When false, AmountField drops the first character of a negative formatted amount, so
		// -12.00 shows as "12.00".
		showMinusSign = true;
		currencySymbol = "\243"; // pound symbol character
		// When true, AmountField prefixes the symbol on output and skips a first input character
		// equal to the symbol's first character.
		showCurrencySymbol = false;
		showNegativeInRed = false;
	}

        /**
         * Stores arguments unchecked; a pattern that DecimalFormat rejects only fails later, when
         * AmountField builds its formatter.
         */
        public AmountFieldFormat(String formatPattern, char decimalSeparator, char groupingSeparator,
                                 char minusSign, boolean showMinusSign, String currencySymbol,
                                 boolean showCurrencySymbol, boolean showNegativeInRed)
	{
		this.formatPattern = formatPattern;
		this.decimalSeparator = decimalSeparator; 
		this.groupingSeparator = groupingSeparator;
		this.minusSign = minusSign;
		this.showMinusSign = showMinusSign;
		this.currencySymbol = currencySymbol;
		this.showCurrencySymbol = showCurrencySymbol;
		this.showNegativeInRed = showNegativeInRed;
	}

	public void setFormatPattern(String formatPattern)
	{
		this.formatPattern = formatPattern;
	}

	public String getFormatPattern()
	{
		return formatPattern;
	}

	public void setDecimalSeparator(char decimalSeparator)
	{
		this.decimalSeparator = decimalSeparator;
	}

	public char getDecimalSeparator()
	{
		return decimalSeparator;
	}

	public void setGroupingSeparator(char groupingSeparator)
	{
		this.groupingSeparator = groupingSeparator;
	}

	public char getGroupingSeparator()
	{
		return groupingSeparator;
	}

	public void setMinusSign(char minusSign)
	{
		this.minusSign = minusSign;
	}

	public char getMinusSign()
	{
		return minusSign;
	}

	public void setShowMinusSign(boolean showMinusSign)
	{
		this.showMinusSign = showMinusSign;
	}

	public boolean getShowMinusSign()
	{
		return showMinusSign;
	}

	public void setCurrencySymbol(String currencySymbol)
	{
		this.currencySymbol = currencySymbol;
	}

	public String getCurrencySymbol()
	{
		return currencySymbol;
	}

	public void setShowCurrencySymbol(boolean showCurrencySymbol)
	{
		this.showCurrencySymbol = showCurrencySymbol;
	}

	public boolean getShowCurrencySymbol()
	{
		return showCurrencySymbol;
	}

	public void setShowNegativeInRed(boolean showNegativeInRed)
	{
		this.showNegativeInRed = showNegativeInRed;
	}

	public boolean getShowNegativeInRed()
	{
		return showNegativeInRed;
	}
}
