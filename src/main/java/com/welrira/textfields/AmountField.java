package com.welrira.textfields;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;

import javax.swing.JOptionPane;

/* AmountField
 * a text field component for inputting amount values
 */

public class AmountField extends TextField
{
	private double amountValue;
    private double minAmountValue;
	private double maxAmountValue;
	private AmountFieldFormat amountFormat;
    private String previousValue;
    private Color defForeground;

    private boolean checkMinAmount = false;
    private boolean checkMaxAmount = false;
	private boolean validateAmount = true;
    private boolean validFormat = false;
    private boolean validValue = true;
	private boolean validateField = true;
	private boolean showValidationErrors = true;


	public AmountField()
	{
		super();
        this.amountFormat = new AmountFieldFormat();
		setHorizontalAlignment(RIGHT);
		validateListener();
	}

	public AmountField(int size)
	{
		super(size);
		this.amountFormat = new AmountFieldFormat();
		setHorizontalAlignment(RIGHT);
		validateListener();
	}

	public AmountField(String value) throws Exception
	{
		super(value);
		this.amountFormat = new AmountFieldFormat();
		setHorizontalAlignment(RIGHT);
		try
		{
			setAmount(value);
			validateListener();
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	public AmountField(String value, int size) throws Exception
	{
		super(value, size);
		this.amountFormat = new AmountFieldFormat();
		setHorizontalAlignment(RIGHT);
		try
		{
			setAmount(value);
			validateListener();
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	public double getAmount()
	{
		return amountValue;
	}

	public void setAmount(double amountValue)
	{
        this.amountValue = amountValue;
		displayAmount();
        // The format is marked valid without checking the minimum or maximum.
        this.validFormat = true;
	}

    public void setAmount(String stringValue) throws Exception
	{
		// Empty text clears the amount to 0.0 and counts as a valid format. A null argument throws
		// NullPointerException here.
		if (stringValue.equals(""))
		{
			amountValue = 0.0;
			setText("");
			validFormat = true;
			return;
		}

		int parsePosIndex = 0;
		// A leading currency symbol is skipped only when the format shows one, and only its first
		// character is compared. Both the character check and the parse then start at index 1.
		// charAt(0) is reachable only because empty text has already returned.
		if (amountFormat.getShowCurrencySymbol() &&
			stringValue.charAt(0) == amountFormat.getCurrencySymbol().charAt(0))
		{
			parsePosIndex = 1;
		}

		// Any character other than a digit, the configured separators or the minus sign fails with
		// a format error before parsing. Bad placement of allowed characters is left to the parse
		// position check below.
		for (int i=parsePosIndex; i<stringValue.length(); i++)
		{
			if (!Character.isDigit(stringValue.charAt(i)) &&
				stringValue.charAt(i) != amountFormat.getDecimalSeparator() &&
				stringValue.charAt(i) != amountFormat.getGroupingSeparator() &&
				stringValue.charAt(i) != amountFormat.getMinusSign())
			{
                validFormat = false;
				throw new Exception("Invalid Format For An Amount");
			}
		}

		// The symbols are built from the field format, the same way as in formatAmount, so text
		// produced for display parses back with the same separators.
		DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
		formatSymbols.setCurrencySymbol(amountFormat.getCurrencySymbol());
		formatSymbols.setDecimalSeparator(amountFormat.getDecimalSeparator());
		formatSymbols.setGroupingSeparator(amountFormat.getGroupingSeparator());
		DecimalFormat decFormat = new DecimalFormat(amountFormat.getFormatPattern(), formatSymbols);

		ParsePosition parsePos = new ParsePosition(parsePosIndex);
		Number numberValue = decFormat.parse(stringValue, parsePos);
		// DecimalFormat.parse stops at the first character it cannot use, so the position must
		// reach the end of the text. For example "1.2.3" parses as 1.2 and stops at index 3, which
		// is rejected here.
		if (parsePos.getIndex() != stringValue.length())
		{
            validFormat = false;
			throw new Exception("Invalid Value For An Amount");
		}
		try
		{
			// parse returns null when nothing can be read from the start position. Text that is
			// only the currency symbol gets past the length check that way, so doubleValue throws
			// here and is reported as an invalid value.
			amountValue = numberValue.doubleValue();
		}
		catch (Exception e)
		{
            validFormat = false;
			throw new Exception("Invalid Value For An Amount");
		}

		displayAmount();
        this.validFormat = true;
	}

	public void setAmountFormat(AmountFieldFormat amountFormat)
	{
		this.amountFormat = amountFormat;
		displayAmount();
	}

	public AmountFieldFormat getAmountFormat()
	{
		return amountFormat;
	}

	public void setDecimalPlaces(int decimalPlaces)
	{
		// For example, 2 places gives "###,##0.00". Zero or a negative count gives a pattern with
		// no decimal part.
		String formatPattern = "###,##0";
		if (decimalPlaces > 0)
		{
			formatPattern = formatPattern + ".";
			for (int i=0; i<decimalPlaces; i++)
			{
				formatPattern = formatPattern + "0";
			}
		}
        // The pattern is written into the current AmountFieldFormat object. That is the same
        // object passed to setAmountFormat, so any other holder of it sees the change.
        amountFormat.setFormatPattern(formatPattern);
		displayAmount();
	}

    /**
     * Setting a limit only turns its check on for later focus-lost validation. The current value
     * is not re-checked.
     */
    public void setMinAmount(double minAmountValue)
	{
		this.minAmountValue = minAmountValue;
		checkMinAmount = true;
	}

	public void setMaxAmount(double maxAmountValue)
	{
		this.maxAmountValue = maxAmountValue;
		checkMaxAmount = true;
	}

	/**
	 * Determine if the amount in the field has changed since the last time the
	 * focus was gained.  This allows us to determine if the field needs validation.
	 *
	 * @return		whether or not the value in the field has changed
	 */
	public boolean valueChanged()
	{
		// previousValue is null before the first focus gain, so any text counts as changed until
		// then.
		if (getText().equals(previousValue))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Set the valid flag for the amount value in the field
	 *
	 * @param validValue	the valid value
	 */
	public void setValid(boolean validValue)
	{
		this.validValue = validValue;
	}

	/**
	 * Determine if the valid flag has been set for the amount in the field
	 *
	 * @return		whether or not the amount in the field is marked as valid
	 */
	@Override
	public boolean isValid()
	{
		// This replaces Component.isValid, the AWT layout-validity check, with the flag set
		// through setValid.
		return validValue;
	}

	/**
	 * Determine if the amount in the field is in a valid format according to the rules
	 * defined in AmountFieldFormat
	 *
	 * @return		whether or not the amount in the field is in a valid format
	 */
	public boolean isValidFormat()
	{
		return validFormat;
	}

	/**
	 * Set whether or not the amount in the field should be checked for correct
	 * format when focus is lost.
	 * Note: this defaults to true so an AmountField can be used without calling
	 * this method. It is here in case there is a situation where more control is
	 * needed over whether to validate the data entered in the field. When this
	 * method is used, it should be called prior to actually using the field.
	 *
	 * @param validateField   whether or not the amount field should be validated when focus is lost
	 */
	public void setValidateField(boolean validateField)
	{
		this.validateField = validateField;
	}

	private void validateListener()
	{
		addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent fe)
			{
				setPreviousValue();
			}

			public void focusLost(FocusEvent fe)
			{
				if (validateField)
				{
					try
					{
						validAmount();
					}
					catch (Exception e)
					{
						// The flag is cleared while the modal dialog is open, so focus events
						// raised by the dialog do not run validation again and open a second
						// error.
						validateAmount = false;
						JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						validateAmount = true;
					}
				}
			}
		});

		// This colour is what displayAmount restores for non-negative amounts, or whenever red is
		// off.
		defForeground = getForeground();
	}

	private void setPreviousValue()
	{
		previousValue = getText();
	}

	private void validAmount() throws Exception
	{
		// don't need to validate the amount if it is already in a valid format and the valid
		// flag has been set and the value in the field has not been changed
		if (isValidFormat() && isValid() && !valueChanged())
		{
			return;
		}

		// validate the amount if allowed, including the min/max amounts if these have been set
		if (validateAmount)
		{
			try
			{
				setAmount(this.getText());
				if (checkMinAmount && amountValue < minAmountValue)
				{
                    // Failing a limit clears validFormat, so the next focus loss validates again
                    // even if the text is unchanged.
                    validFormat = false;
					throw new Exception("The Amount Must Not Be Less Than " + formatAmount(minAmountValue));
				}
				else if (checkMaxAmount && amountValue > maxAmountValue)
				{
                    validFormat = false;
					throw new Exception("The Amount Must Not Be Greater Than " + formatAmount(maxAmountValue));
				}
			}
			catch (Exception e)
			{
				// Focus is pulled back to the field before the error is rethrown, so the user
				// returns to the bad entry when the dialog closes.
				this.requestFocus();
				throw e;
			}
		}

        // This is also reached when validateAmount is false, which marks the format valid without
        // parsing the text.
        this.validFormat = true;
	}

	private void displayAmount()
	{
		// show negative amounts in red if required, otherwise use the default foreground colour
		if (amountFormat.getShowNegativeInRed())
		{
			if (amountValue < 0)
				this.setForeground(Color.red);
			else
				this.setForeground(this.defForeground);
		}
		else
		{
			this.setForeground(this.defForeground);
		}

		this.setText(formatAmount(amountValue));
	}

	private String formatAmount(double amountValue)
	{
		DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
		formatSymbols.setCurrencySymbol(amountFormat.getCurrencySymbol());
		formatSymbols.setDecimalSeparator(amountFormat.getDecimalSeparator());
		formatSymbols.setGroupingSeparator(amountFormat.getGroupingSeparator());
		DecimalFormat decFormat = new DecimalFormat(amountFormat.getFormatPattern(), formatSymbols);

		String formattedAmount = decFormat.format(amountValue);
		// With the minus sign hidden, the first character is dropped, which relies on the pattern
		// putting the sign first. For example -1234.5 formats as "-1,234.50" and shows as
		// "1,234.50".
		if (amountValue < 0 && !amountFormat.getShowMinusSign())
			formattedAmount = formattedAmount.substring(1);
		if (amountFormat.getShowCurrencySymbol())
			formattedAmount = amountFormat.getCurrencySymbol() + formattedAmount;

		return formattedAmount;
	}
}
