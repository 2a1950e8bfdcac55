package com.welrira.textfields;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * Text field that rewrites its text to upper case, lower case or initial capitals each time it
 * loses focus.
 */
public class LightFormattedTextField extends JTextField
{
	/**
	 * Store the text format of the input value.
	 */
	private byte formatStyle;
	private String previousValue;
	/**
	 * Changed only through setValid; formatting never sets it.
	 */
	private boolean validValue = true;	// Checks initial value to be valid

	/**
	 * Constant values that represent the possible text format styles.
	 */
	public final static byte UPPERCASE_FORMAT		= 0;
	public final static byte LOWERCASE_FORMAT		= 1;
	public final static byte INITCAP_FORMAT			= 2;

	/**
	 * Construct a FormattedTextField.
	 */
	public LightFormattedTextField ()
	{
		super();

		this.formatListener();  // Initialize the format listener
	}

	/**
	 * Construct a FormattedTextField with the column size specified.
	 */
	public LightFormattedTextField (int cols)
	{
		super( cols );

		this.formatListener();  // Initialize the format listener
	}

	/**
	 * Construct a FormattedTextField and assign a text to the field.
	 */
	public LightFormattedTextField (String text)
	{
		super( text );

		this.formatListener();  // Initialize the format listener
	}
	
	/**
	 * Construct a FormattedTextField and assign a text to the field.
	 * Also, the column size is specified.
	 */
	public LightFormattedTextField (String text, int cols)
	{
		super( text, cols );

		this.formatListener();  // Initialize the format listener
	}	

	/**
	 * Pass the text format parameter for input text.
	 */
	public void setFormatStyle( byte format )
	{
		// Until set, the style is 0, UPPERCASE_FORMAT. Codes other than the three constants leave
		// the text as typed.
		this.formatStyle = format;
	}

    /**
     * Test to see whether the input value has been changed.
     */
    public boolean valueChanged()
    {
        // Before the first focus gain previousValue is null, so this reports a change.
        if( this.getText().equals( previousValue ) )
        	return false;
        else
        	return true;
    }

    /**
     * Set the field to be an invalid value so that the validity can be checked with
     * isValid() method.
     */
    public void setValid( boolean validValue )
    {
    	this.validValue = validValue;
    }

    /**
     * Check to see if the field is an invalid value.
     */
    public boolean isValid()
    {
    	return this.validValue;
    }

    /**
     * Add the focus listener to set the previous value upon focus gained
     * and to format the input value upon focus lost.
     */
    private void formatListener()
    {
        this.addFocusListener( new FocusAdapter() {

            public void focusGained( FocusEvent fe )
            {
                setPreviousValue();
            }

            public void focusLost( FocusEvent fe )
            {
            	// Runs on every focus loss, even when the text is unchanged.
            	formatText();
            }
        });

    }  // end of method formatListener()

    /**
     * Save the previous value upon focus gain.
     */
    private void setPreviousValue()
    {
        this.previousValue = this.getText();
    }	// end of setPreviousValue() method

    /**
     * Capitalize the first characters of a string. (e.g. John Doe)
     */
    private String initCap( String text )
    {
    	// Starting as a space capitalizes the first character. Only a space starts a new word:
    	// "JOHN o'neil-smith" becomes "John O'neil-smith".
    	char prevCar = ' ';
    	String initCapText = new String();
    	for (int i=0; i<text.length(); i++)
    	{
    		if (prevCar == ' ')
    		{
    			initCapText += Character.toUpperCase( text.charAt(i) );
    		}
    		else
    		{
    			initCapText += Character.toLowerCase( text.charAt(i) );
    		}

    		prevCar = text.charAt(i);
   		}

    	return initCapText;
    }	// end of initCap() method

    /**
     * Capitalize the current text attribute value according to the format set.
     */
    private void formatText()
    {
    	switch( this.formatStyle )
    	{
    		case UPPERCASE_FORMAT:
    			// Uses the default locale's case rules.
    			setText( this.getText().toUpperCase());
    			break;

    		case LOWERCASE_FORMAT:
    			setText( this.getText().toLowerCase());
    			break;

    		case INITCAP_FORMAT:
    			setText( this.initCap( this.getText() ));
    			break;
    	}
    }	// end of formatText() method

}	// End of LightFormattedTextField class
