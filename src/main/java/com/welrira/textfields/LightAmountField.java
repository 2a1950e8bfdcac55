package com.welrira.textfields;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * <p>Title: LightField </p>
 * <p>Description: Light weight field for amount</p>
 */
public class LightAmountField extends JTextField {

    /**
     * Holds the last value parsed or set. Typed text reaches it only when setAmount runs, either
     * directly or through validation on focus loss, so getAmount can lag behind getText while the
     * user is typing.
     */
    private double amountValue; //amount value

    /** Amount values specification */
    private double minAmountValue; //minimum allowed amount value
    private double maxAmountValue; //maximum allowed value

    /** Validation for amount values specification */
    private boolean checkMinAmount = false; //specify whether to check for minimum amount
    private boolean checkMaxAmount = false; //specify whether to check for maximum amount

    /**
     * Each field starts with its own format object. setAmountFormat stores the reference it is
     * given, and the field then reads all symbols and the pattern from that object.
     */
    private AmountFieldFormat amountFormat = new AmountFieldFormat(); //amount format object

    /** Specify whether to validate amount on exit of field */
    private boolean validateAmount = true;

    /** Private fieds used internally in this class or object */
    private boolean validFormat = false; //field for valid format
    private boolean validValue = true; //specfify a valid value
    private boolean validateField = true; //specify whether to validate a field
    /**
     * Captured when the focus listener is added. displayAmount falls back to this color for zero
     * and positive amounts.
     */
    private Color defForeground; //default color foreground for display
    /**
     * Null until the field first gains focus, so valueChanged reports a change for any text before
     * that.
     */
    private String previousValue; //used to hold previous value in situations like change in format

    /** Class Constructors */
    /**
     * First constructor, accepts no parameters
     */
    public LightAmountField() {
        setHorizontalAlignment(RIGHT);
        validateListener();
    }

    /**
     * Second constructor for of LightField, accepts an
     * integer value (column width)
     * @param columnWidth
     */
    public LightAmountField(int columnWidth) {
        super(columnWidth);
        setHorizontalAlignment(RIGHT);
        validateListener();
    }

    /**
     * Third construct of LightField, accepts an
     * string value
     * @param amountString the string value to be displayed
     * @throws Exception
     */
    public LightAmountField(String amountString) throws Exception {
        super(amountString);
        setHorizontalAlignment(RIGHT);
        //make sure the value is in valid format
        try {
            // A string that fails the format scan or the parse aborts construction with that
            // exception. On success the text passed to super is replaced by the formatted amount.
            setAmount(amountString);
            validateListener();
        } catch (Exception error) {
            throw error;
        }
    }

    /**
     * Fourth constructor of LightField, accepts an
     * string value (amount value) and column width
     * @param amountString the string value to be displayed
     * @param columnWidth column width
     * @throws Exception
     */
    public LightAmountField(String amountString, int columnWidth) throws Exception {
        super(amountString, columnWidth);
        setHorizontalAlignment(RIGHT);
        // make sure the value is in valid format
        try {
            setAmount(amountString);
            validateListener();
        } catch (Exception error) {
            throw error;
        }
    }

    /**
     * Returns the amount entered
     * @return amount value
     */
    public double getAmount() {
        return amountValue;
    }

    /**
     * Sets an amount value to this field
     * @param amountValue the amount value
     */
    public void setAmount(double amountValue) {
        // No minimum or maximum check is made here; the limits are applied only on focus loss.
        this.amountValue = amountValue;
        displayAmount(); //display amount in required format
        validFormat = true; //this is valid field
    }

    /**
     * Sets an string representation of an amount, this method is used to set amount which has
     * currency symbols or minus sign formatted as -1,500.00 or Tsh.99,000.00 the forms depend
     * on how the field is formatted
     * @param amountString the string representation of an Amount
     * @throws Exception
     */
    public void setAmount(String amountString) throws Exception {
        //if string is empty, consider it as 0 (drop focus)
        if (amountString.equals("")) {
            // Empty text means zero, but the field stays blank rather than showing a formatted 0.
            amountValue = 0d;
            setText(""); //empty text
            validFormat = true; //this is valid field
            return;
        }
        int parsePosIndex = 0; //the default start parsing position

        //adjust the start position to avoid currency symbol
        if (amountFormat.getShowCurrencySymbol()) {
            // The symbol is skipped only when the format shows it and the text starts with it. For
            // example, with symbol "Tsh." the text "Tsh.99,000.00" is parsed from index 4.
            if (amountString.startsWith(amountFormat.getCurrencySymbol())) {
                parsePosIndex = amountFormat.getCurrencySymbol().length();
            }
        }
        //check if the string is not in numberical format
        for (int i = parsePosIndex; i < amountString.length(); i ++) {
            // Rejects any character other than digits and the format's decimal, grouping and minus
            // characters. Spaces, a plus sign, or a currency symbol in any other place fail here
            // before DecimalFormat sees them.
            if (!Character.isDigit(amountString.charAt(i)) &&
                amountString.charAt(i) != amountFormat.getDecimalSeparator() &&
                amountString.charAt(i) != amountFormat.getGroupingSeparator() &&
                amountString.charAt(i) != amountFormat.getMinusSign()) {

                validFormat = false;
                throw new Exception("Invalid Format For An Amount");
            }
        }
        DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();

        formatSymbols.setCurrencySymbol(amountFormat.getCurrencySymbol()); //set currency symbol
        formatSymbols.setDecimalSeparator(amountFormat.getDecimalSeparator()); //set decimal symbol
        formatSymbols.setGroupingSeparator(amountFormat.getGroupingSeparator()); //set grouping symbol

        DecimalFormat decFormat = new DecimalFormat(amountFormat.getFormatPattern(), formatSymbols);
        ParsePosition parsePosition = new ParsePosition(parsePosIndex);
        // The parser may stop early and leave text unread. With '.' as decimal separator, "12.3.4"
        // stops at index 4, which is less than 6, so it is refused.
        Number numberValue = decFormat.parse(amountString, parsePosition);

        // One catch covers both the unread-text case and a null parse result, whose doubleValue
        // throws. Both give the same message.
        try {
            if (parsePosition.getIndex() != amountString.length()) {
                throw new Exception("Invalid Value For An Amount");
            }
            amountValue = numberValue.doubleValue();
        } catch (Exception error) {
            validFormat = false;
            throw new Exception("Invalid Value For An Amount");
        }
        // Rewrites the field in canonical form. With pattern "###,##0.00", "1500" becomes
        // "1,500.00".
        displayAmount(); //display number in formatted form
        validFormat = true; //this is a valid format
    }

    /**
     * Sets the format object used for this field and redisplays the amount
     * @param amountFormat the amount format
     */
    public void setAmountFormat(AmountFieldFormat amountFormat) {
        // The text is not parsed again; the stored amount is redrawn with the new symbols and
        // pattern.
        this.amountFormat = amountFormat;
        displayAmount();
    }

    /**
     * Returns the format object used for this field
     * @return the amount format
     */
    public AmountFieldFormat getAmountFormat() {
        return amountFormat;
    }

     /**
      * Sets the number of decimal digits of the format pattern, this might change the displayed value
      * @param decimalDigits the number of decimal digits required to display
      */
    public void setDecimalPlaces(int decimalDigits) {
        // Two places give "###,##0.00". Zero or a negative count gives "###,##0" with no decimal
        // point. This changes the shared format object, not a copy.
        String formatPattern = "###,##0"; //minimum or default pattern

        if (decimalDigits > 0) {
            formatPattern += ".";
            for (int index = 0; index < decimalDigits; index++) {
                formatPattern += "0"; //append 0's
            }
        }
        amountFormat.setFormatPattern(formatPattern); //set the default pattern
        displayAmount(); //format number with the new format
    }

    /**
     * Set minimum amount
     * @param minAmountValue minimum allowed amount
     */
    public void setMinAmount(double minAmountValue) {
        // Limits are inclusive: only values strictly below the minimum fail. No method turns the
        // check off again.
        this.minAmountValue = minAmountValue;
        checkMinAmount = true;
    }

    /**
     * Set maximun amount
     * @param maxAmountValue maximum allowed amount
     */
    public void setMaxAmount(double maxAmountValue) {
        this.maxAmountValue = maxAmountValue;
        checkMaxAmount = true;
    }

    /**
     * Check if a value entered by user has been changed
     * @return
     */
    public boolean valueChanged() {
        if (getText().equals(previousValue)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * set to a valid value (Only used by a user for flagging in validator)
     * @param validValue <code>true</code> - to set a valid <code>false</code> to not valid
     */
    public void setValid(boolean validValue) {
        this.validValue = validValue;
    }

    /**
     * Check if a is valid
     * @return <code>true</code> if value is valid <code>false</code> if value is not valid
     */
     @Override
     public boolean isValid() {
        return validValue;
    }

    /**
     * Check if a field has a valid format for an amount value
     * @return
     */
    public boolean isValidFormat() {
        return validFormat;
    }

    /**
     * Sets the field to be validated on exit of the field
     * This method is used to prevent validation on 'drop focus' on the field
     * when creating a new instance, this field will always set back to 'true'
     * @param validateField <code>true</code>to set the field to be validated, otherwise <code>false</code>
     */
    public void setValidateField(boolean validateField) {
        this.validateField = validateField;
    }

    /**
     * Listener to validate amount field
     */
    private void validateListener() {
        addFocusListener(new FocusAdapter() {

            //Get the the previous value
            @Override
            public void focusGained(FocusEvent fe) {
                setPreviousValue();
            }

            //Update amount value, or correction of empty amount field
            @Override
            public void focusLost(FocusEvent fe) {
                if (validateField) {
                    try {
                        validAmount();
                    } catch (Exception error) {
                        // Showing the modal dialog takes focus from the field. Clearing the flag
                        // keeps focus-lost events delivered during the dialog from parsing again
                        // and raising a second dialog.
                        validateAmount = false;
                        JOptionPane.showMessageDialog(null, error.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        validateAmount = true;
                    }
                }
            }
        });
        //Set default foreground
        defForeground = getForeground();
    }

    /**
     * Set the previous value of an entered amount
     */
    private void setPreviousValue() {
        previousValue = getText();
    }

    /**
     * Validate amount for an entered value
     * @throws Exception
     */
    private void validAmount() throws Exception {
        // Skips the check when the last parse succeeded, no one flagged the value invalid, and the
        // text is the same as on focus gain.
        if (isValidFormat() && isValid() && ! valueChanged()) {
            return; //no need to validate, on valid format and previous entered value
        }
        if (validateAmount) {
            try {
                // Parses the current text first so the limits compare the new value. A parse
                // failure has already cleared validFormat.
                setAmount(getText()); //force to update the amount value
                if (checkMinAmount && amountValue < minAmountValue) {
                    validFormat = false;
                    throw new Exception("The Amount Must Not Be Less Than " + formatAmount(minAmountValue));
                }
                if (checkMaxAmount && amountValue > maxAmountValue) {
                    validFormat = false;
                    throw new Exception("The Amount Must Not Be Greater Than " + formatAmount(maxAmountValue));
                }
            } catch (Exception error) {
                // Focus is pulled back so the user must correct the entry. The listener shows the
                // message.
                requestFocus(); //set focus on the cuurent field
                throw error; //throw the error to upper level
            }
        }
        validFormat = true; //This is a valid amount
    }

    /**
     * Displays the amount in formatted form
     */
    private void displayAmount() {
        //check if negative amounts needs to be in red text
        if (amountFormat.getShowNegativeInRed()) {
            // Zero is not negative, so it keeps the default color.
            if (amountValue < 0d) {
                setForeground(Color.red); //show in red text
            } else { //These are cases when format in red has been changed on the fly/re initialize
                setForeground(defForeground); //Change to default foreground
            }
        } else {
            setForeground(defForeground); //change to default foreground color
        }
        setText(formatAmount(amountValue));
    }

     /**
      * This method return the formatted amount value for an input amount
      * @param amountValue amount to be fomatted
      * @return
      */
    private String formatAmount(double amountValue) {
        // Must build the same symbols and pattern as setAmount(String) so that displayed text
        // parses back.
        DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();

        formatSymbols.setCurrencySymbol(amountFormat.getCurrencySymbol()); //set currency symbol
        formatSymbols.setDecimalSeparator(amountFormat.getDecimalSeparator()); //set decimal symbol
        formatSymbols.setGroupingSeparator(amountFormat.getGroupingSeparator()); //set grouping symbol

        DecimalFormat decFormat = new DecimalFormat(amountFormat.getFormatPattern(), formatSymbols);
        String formattedAmount = decFormat.format(amountValue); //format the value

        //if minus sign is not required remove it
        if (amountValue < 0d && (! amountFormat.getShowMinusSign())) {
            // Drops the first character, which is the leading minus. For example, -1500 with
            // pattern "###,##0.00" gives "1,500.00".
            formattedAmount = formattedAmount.substring(1);
        }
        //add currency symbol if required
        if (amountFormat.getShowCurrencySymbol()) {
            // The symbol goes in front of any minus sign, as in "Tsh.-1,500.00", which
            // setAmount(String) strips again before parsing.
            formattedAmount = amountFormat.getCurrencySymbol() + formattedAmount;
        }
        return formattedAmount;
    }
}
