package com.welrira.textfields;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

public class FormattedTextField extends TextField
{
    /**
     * A byte defaults to 0, which is UPPERCASE_FORMAT, so a field with no style set is upper-cased
     * on focus loss.
     */
    private byte formatStyle; // Style for formatting (UPPERCASE_FORMAT, LOWERCASE_FORMAT,
    // or INITCAP_FORMAT)
    //Previous value entered into field
    private String previousValue;
    // Is the field valid e.g. not required field and empty
    private boolean validValue = true;
    // Formatting Options
    public static final byte UPPERCASE_FORMAT = 0, LOWERCASE_FORMAT = 1, INITCAP_FORMAT = 2;

    public FormattedTextField()
    {
        super();
        // Every constructor attaches the listener, so formatting happens only when focus is lost,
        // never while typing.
        formatListener(); // Add the formatting
    }

    public FormattedTextField(int columnWidth)
    {
        super(columnWidth);
        formatListener(); // Add the formatting
    }

    public FormattedTextField(String text)
    {
        super(text);
        formatListener(); // Add the formatting
    }

    public FormattedTextField(String text, int columnWidth)
    {
        super(text, columnWidth);
        formatListener(); // Add the formatting
    }

    /*
    *  Sets the format style UPPERCASE_FORMAT, LOWERCASE_FORMAT
    *  or INITCAP_FORMAT
    *
    *  @param formatStyle Format style, see above constants
    */
    public void setFormatStyle(byte formatStyle)
    {
        this.formatStyle = formatStyle;
    }

    /*
    *  Has the value changed?
    *  @return true if the value has changed, false otherwise
    */
    public boolean valueChanged()
    {
        if (getText().equals(previousValue))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /*
    *  Use this method to specify that the field is not valid value,
    *  e.g. if not required field and empty
    *  or if required field and contains a value
    *
    *  @param validValue The valid status of the control, true or false
    */
    public void setValid(boolean validValue)
    {
        this.validValue = validValue;
    }

    /*
    *  Returns the valid status of the control, as set by the setValid() method
    *
    *  @return True if the field is type correct, false otherwise
    */
    @Override
    public boolean isValid()
    {
        return validValue;
    }

    /*
    *  Adds a focus gained and lost listener to the control
    */
    private void formatListener()
    {
        // Add a focus gain and lost listener to the field
        addFocusListener(new FocusAdapter()
        {

            public void focusGained(FocusEvent fe)
            {
                setPreviousValue();
            }

            public void focusLost(FocusEvent fe)
            {
                // Runs on every focus loss, whether or not the text changed.
                formatText();
            }
        });
    }

    /*
    *  Sets the currently held value
    */
    private void setPreviousValue()
    {
        previousValue = getText();
    }

    /*
    *  Formats the text based on the format style specified
    */
    private void formatText()
    {
        // Check formatting options
        switch (formatStyle)
        {
            // Style codes other than these three leave the text as typed.
            case UPPERCASE_FORMAT:
                {
                    // String case mapping here uses the JVM's default locale.
                    setText(getText().toUpperCase());
                }
                break;
            case LOWERCASE_FORMAT:
                {
                    setText(getText().toLowerCase());
                }
                break;
            case INITCAP_FORMAT:
                {
                    setText(initCap(getText()));
                }
                break;
        }
    }

    /*
    *  Initial capital letters of names, streets, etc. autocaps
    */
    private String initCap(String text)
    {
        // Starting as a space makes the first character a capital.
        char prevChar = ' ';
        String initCapText = new String();

        // Loop through setting the capitals at correct positions
        for (int i = 0; i < text.length(); ++i)
        {
            // Capitalized characters
            if (prevChar == ' ' || prevChar == '\'' || prevChar == '-')
            {
                // Last character was a space, apostrophe or dash so capitalize
                initCapText += Character.toUpperCase(text.charAt(i));
            }
            else
            {
                // Everything else is lowered, so o'neil-SMITH jr becomes O'Neil-Smith Jr. Only
                // space, apostrophe and hyphen start a word; tabs and other punctuation do not.
                initCapText += Character.toLowerCase(text.charAt(i));
            }

            // The input character is kept, and since case mapping leaves space, apostrophe and
            // hyphen unchanged, the word-start test sees the same characters as the output.
            prevChar = text.charAt(i);
        }

        return initCapText;
    }
}
