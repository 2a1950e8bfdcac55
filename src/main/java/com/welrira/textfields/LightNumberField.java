package com.welrira.textfields;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * <p>Title: LightNumberField </p>
 * <p>Description: Light weight field for whole numbers</p>
 */
public class LightNumberField extends JTextField {

    private int numberValue; //number value
    /**
     * Compared with the text on focus loss; an unchanged text is not validated again.
     */
    private String previousValue; //value when the focus was gained
    /**
     * Set after a failed parse and cleared by the next one that succeeds.
     */
    private boolean invalidEntry; //true while the text failed validation

    /**
     * First constructor, accepts no parameters
     */
    public LightNumberField() {
        setHorizontalAlignment(RIGHT);
        validateListener();
    }

    /**
     * Second constructor, accepts an integer value (column width)
     * @param columnWidth
     */
    public LightNumberField(int columnWidth) {
        super(columnWidth);
        setHorizontalAlignment(RIGHT);
        validateListener();
    }

    /**
     * Returns the number entered
     * @return number value
     */
    public int getNumber() {
        return numberValue;
    }

    /**
     * Sets a number value to this field
     * @param numberValue the number value
     */
    public void setNumber(int numberValue) {
        this.numberValue = numberValue;
        // The text is set directly, so no validation or message happens here.
        setText(String.valueOf(numberValue));
    }

    /**
     * Sets a string representation of a number, an empty string clears the field
     * @param numberString the string representation of a number
     * @throws Exception when the string is not a whole number
     */
    public void setNumber(String numberString) throws Exception {
        // A blank or all-space string stores 0 but shows an empty field, so getNumber cannot tell
        // a blank field from a typed 0. A null string fails on trim with a NullPointerException.
        if (numberString.trim().equals("")) {
            numberValue = 0;
            setText(""); //empty text
            return;
        }
        try {
            // Only whole numbers in int range pass. " 007 " gives 7 and is shown as "7"; "+7" and
            // "-7" are accepted; "1.5" and "3000000000" fail.
            numberValue = Integer.parseInt(numberString.trim());
        } catch (NumberFormatException error) {
            // On failure numberValue and the text are left as they were.
            throw new Exception("Invalid Format For A Number");
        }
        setText(String.valueOf(numberValue));
    }

    /**
     * Listener to validate the number on exit of the field
     */
    private void validateListener() {
        addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent fe) {
                previousValue = getText();
            }

            @Override
            public void focusLost(FocusEvent fe) {
                // requestFocus below makes focusGained store the rejected text as previousValue,
                // so invalidEntry is what gets that same text checked again on the next exit.
                if (invalidEntry || ! getText().equals(previousValue)) {
                    try {
                        setNumber(getText()); //force to update the number value
                        invalidEntry = false;
                    } catch (Exception error) {
                        invalidEntry = true;
                        JOptionPane.showMessageDialog(null, error.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        // Focus is sent back, so the field cannot be left holding text that is not
                        // a number.
                        requestFocus(); //set focus on the current field
                    }
                }
            }
        });
    }
}
