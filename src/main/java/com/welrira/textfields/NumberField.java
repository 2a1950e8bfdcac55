/*
 * A right-aligned text field for whole numbers that keeps the parsed value beside its text. When
 * focus leaves with changed text, the listener reparses it through setNumber(String). A failure
 * shows an error dialog and takes focus back. invalidValue stops focusGained from taking the
 * rejected text as the new baseline, so it is checked again on the next focus loss.
 */
package com.welrira.textfields;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JOptionPane;

/* NumberField
 * a text field component for inputting whole number values
 */

public class NumberField extends TextField
{
	private int numberValue;
	private String previousValue;
	private boolean invalidValue;

	public NumberField()
	{
		super();
		setHorizontalAlignment(RIGHT);
		validateListener();
	}

	public NumberField(int size)
	{
		super(size);
		setHorizontalAlignment(RIGHT);
		validateListener();
	}

	public int getNumber()
	{
		return numberValue;
	}

	public void setNumber(int numberValue)
	{
		this.numberValue = numberValue;
		setText(String.valueOf(numberValue));
	}

	/**
	 * Blank text stores 0 and clears the field, and " 42 " stores 42 and shows "42". A bad format
	 * throws before the assignment, so numberValue and the typed text stay as they were.
	 */
	public void setNumber(String stringValue) throws Exception
	{
		if (stringValue.trim().equals(""))
		{
			numberValue = 0;
			setText("");
			return;
		}

		try
		{
			numberValue = Integer.parseInt(stringValue.trim());
		}
		catch (NumberFormatException e)
		{
			throw new Exception("Invalid Format For A Number");
		}

		setText(String.valueOf(numberValue));
	}

	private void validateListener()
	{
		addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent fe)
			{
				if (!invalidValue)
					previousValue = getText();
			}

			public void focusLost(FocusEvent fe)
			{
				if (!getText().equals(previousValue))
				{
					try
					{
						setNumber(getText());
						invalidValue = false;
					}
					catch (Exception e)
					{
						invalidValue = true;
						JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						requestFocus();
					}
				}
			}
		});
	}
}
