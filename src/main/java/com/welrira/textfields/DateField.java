package com.welrira.textfields;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.Date;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/* DateField
 * a text field component for inputting date values
 *
 * Usage:
 *  The default input format is D/M/Y. To change the display format, call setDisplayFormat.
 *
 */

public class DateField extends TextField
{
    private Calendar dateValue = null;
	private byte dateInputFormat = 0;
	/**
	 * 1 is DDMMYYYY_FORMAT, and 0 for dateDBFormat is DEFAULT_FORMAT.
	 */
	private byte dateFormat = 1;
	private byte dateDBFormat = 0;
	private char dateDelimiter = '-';
	private boolean validateDate = true;
    private boolean validFormat = false;
    private boolean validValue = true;
	private boolean showDateDelimiter = true;
	private boolean validateField = true;
	private String previousValue;

	private static final String fullMonths[] = 		{"January", "February", "March", "April", "May", "June", "July",
													 "August", "September", "October", "November", "December"};
	private static final String abrvMonths[] = 		{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
													 "Aug", "Sep", "Oct", "Nov", "Dec"};
	private static final String validDelimiters = 	"-/. ";

	private static final byte centuryBreak = 50; // Up to 49 becomes 20xx, 50 and over becomes 19xx
	public static final byte DMY_FORMAT = 0;
	public static final byte MDY_FORMAT = 1;

	/**
	 * This equals the number of display format constants, 0 to 11.
	 */
	public static final byte numberOfFormats = 12;

	public static final byte DDMMYY_FORMAT = 0;
	public static final byte DDMMYYYY_FORMAT = 1;
	public static final byte DDMMMYY_FORMAT = 2;
	public static final byte DDMMMYYYY_FORMAT = 3;
	public static final byte DDXXXYY_FORMAT = 4;
	public static final byte DDXXXYYYY_FORMAT = 5;
	public static final byte MMDDYY_FORMAT = 6;
	public static final byte MMDDYYYY_FORMAT = 7;
	public static final byte MMMDDYY_FORMAT = 8;
	public static final byte MMMDDYYYY_FORMAT = 9;
	public static final byte XXXDDYY_FORMAT = 10;
	public static final byte XXXDDYYYY_FORMAT = 11;

	/**
	 * These values choose the literal layout in getDBDate and getDBQueryDate. Unknown values use
	 * the default branch.
	 */
	public static final byte DEFAULT_FORMAT 	= 0;
	public static final byte MSACCESS_FORMAT 	= 1;
	public static final byte INFORMIX_FORMAT 	= 2;
	public static final byte SQLSERVER_FORMAT 	= 3;
	public static final byte MYSQL_FORMAT	 	= 4;
	public static final byte DERBY_FORMAT   	= 5;
	public static final byte POSTGRESQL_FORMAT 	= 6;


	/**
	 * Create a DateField with a default size.
	 */
	public DateField()
	{
		super();
		addCustomPopupMenu();
		validateListener();
	}

	/**
	 * Create a DateField with a particular number of characters.
	 *
	 * @param	numberOfCharacters	the number of characters to set the size of the field to
	 */
	public DateField(int numberOfCharacters)
	{
		super(numberOfCharacters);
		addCustomPopupMenu();
		validateListener();
	}

	/**
	 * Create a DateField with initial text content.
	 *
	 * @param	stringValue	the string value to set the field to
	 * @throws	Exception	thrown when the string is not a valid date
	 */
	public DateField(String stringValue) throws Exception
	{
		super(stringValue);
		addCustomPopupMenu();
		try
		{
			setDate(stringValue);
			validateListener();
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Create a DateField with initial text content and a particular number of characters.
	 *
	 * @param	stringValue			the string value to set the field to.
	 * @param	numberOfCharacters	the number of characters to set the size of the field to
	 * @throws	Exception			thrown when the string is not a valid date
	 */
	public DateField(String stringValue, int numberOfCharacters) throws Exception
	{
		super(stringValue, numberOfCharacters);
		addCustomPopupMenu();
		try
		{
			setDate(stringValue);
			validateListener();
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Add a custom menu to the control popup menu to enter the current date value.
	 */
	private void addCustomPopupMenu()
	{
		JMenuItem menuItem = new JMenuItem("Current date");
		menuItem.setMnemonic('U');
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// This sets the current moment, including the time of day.
				setDate(Calendar.getInstance());
			}
		});
		// The enabled state is read once, when the item is built.
		if (!this.isEditable() || !this.isEnabled())
		{
			menuItem.setEnabled(false);
		}
		
		Vector <JMenuItem>customPopupMenus = new Vector<JMenuItem>();
		customPopupMenus.addElement(menuItem);
		setCustomPopupMenus(customPopupMenus);
	}

	/**
	 * Get the date value as a Calendar
	 *
	 * @return	the date value as a Calendar
	 */
	public Calendar getDate()
	{
	  return dateValue;
	}

    /**
     * Get the date value as an SQL date
     *
     * @return  the date value as an SQL date
     */
    public Date getSQLDate()
    {
		// The SQL date is built from the Calendar's milliseconds, so it carries whatever time of
		// day the Calendar holds.
		return (dateValue == null) ? null : new Date(dateValue.getTime().getTime());
	}

	/**
	 * Get the date value in the format required for an access or SQL insert statement
	 *
	 * @return	the date value in insert format
	 */
	public String getDBDate()
	{
		// With no date this returns the bare word NULL, without quotes, for direct use in
		// statement text.
		String DBDate = "NULL";
		if (dateValue != null)
		{
			String day;		
			String month; 	
			String year;	
			
			int dayNumber = dateValue.get(Calendar.DATE);
			day = (dayNumber<10) ? ("0" + dayNumber) : (Integer.toString(dayNumber));
			
			// note that month numbers on Calendar's are zero based
			int monthNumber = dateValue.get(Calendar.MONTH) + 1;
			month = abrvMonths[monthNumber-1];
			
			int yearNumber = dateValue.get(Calendar.YEAR);
			year = Integer.toString(yearNumber);

			switch (dateDBFormat)
			{
				case MSACCESS_FORMAT:
				case INFORMIX_FORMAT:
				case SQLSERVER_FORMAT:
					// For example, 5 March 2024 gives '05/Mar/2024'.
					DBDate = "'" + day + "/" + month + "/" + year + "'";
					break;

				case MYSQL_FORMAT:
				case DERBY_FORMAT :
				case POSTGRESQL_FORMAT:
					if (dateInputFormat == DMY_FORMAT)
					{
						// The month number is not zero-padded, so 5 March 2024 gives '2024-3-05'.
						DBDate = "'" + year + "-" + monthNumber + "-" + day + "'";
					}
					else
					{
						DBDate = "'" + year + "-" + monthNumber + "-" + day + "'";
					}
					break;
				default:
					DBDate = "'" + day + "/" + month + "/" + year + "'";
					break;
								
			}
		}
		return DBDate;
	}
	
	/**
	 * Get the date value in the format required for an access or SQL query
	 *
	 * @return	the date value in query format
	 */
	public String getDBQueryDate()
	{
		String DBQueryDate = "NULL";
		String day;		
		String month; 	
		String year;	
		
		if (dateValue != null)
		{
			int dayNumber = dateValue.get(Calendar.DATE);
			day = (dayNumber<10) ? ("0" + dayNumber) : (Integer.toString(dayNumber));
			
			// note that month numbers on Calendar's are zero based
			int monthNumber = dateValue.get(Calendar.MONTH) + 1;
			month = abrvMonths[monthNumber-1];
			
			int yearNumber = dateValue.get(Calendar.YEAR);
			year = Integer.toString(yearNumber);
			
			switch (dateDBFormat)
			{
				case MSACCESS_FORMAT:
					// For example, 5 March 2024 gives #Mar-05-2024#.
					DBQueryDate = "#" + month + "-" + day + "-" + year + "#";
					break;
				case INFORMIX_FORMAT:
					DBQueryDate = "'" + day + "-" + month + "-" + year + "'";
					break;
				case SQLSERVER_FORMAT:
					DBQueryDate = "'" + day + "/" + month + "/" + year + "'";
					break;
				case MYSQL_FORMAT:
					if (dateInputFormat == DMY_FORMAT)
					{
						DBQueryDate = "'" + year + "-" + monthNumber + "-" + day + "'";
					}
					else
					{
						DBQueryDate = "'" + year + "-" + monthNumber + "-" + day + "'";
					}
					break;
				case DERBY_FORMAT:
					if (dateInputFormat == DMY_FORMAT)
					{
						DBQueryDate = "'" + year + "-" + monthNumber + "-" + day + "'";
					}
					else
					{
						DBQueryDate = "'" + year + "-" + monthNumber + "-" + day + "'";
					}
					break;
				case POSTGRESQL_FORMAT:
					if (dateInputFormat == DMY_FORMAT)
					{
						DBQueryDate = "'" + year + "-" + monthNumber + "-" + day + "'";
					}
					else
					{
						DBQueryDate = "'" + year + "-" + monthNumber + "-" + day + "'";
					}
					break;
				default:
					// Unlike the other cases, this result has no quotes.
					DBQueryDate = day + "/" + month + "/" + year;
					break;
				
			}
		}
		return DBQueryDate;
	}

	/**
	 * Get the short visual name for the month component of the date.
	 *
	 * @return	the short month name 
	 */
	public String getShortMonthName() 
	{
		// note that month numbers on Calendar's are zero based
		int monthNumber = dateValue.get(Calendar.MONTH);
		// This needs a date to be set. dateValue is null after empty input, and then this throws
		// NullPointerException.
		return abrvMonths[monthNumber];
	}
	
	/**
	 * Get the long visual name for the month component of the date.
	 *
	 * @return	the long month name 
	 */
	public String getLongMonthName()
	{
		// note that month numbers on Calendar's are zero based
		int monthNumber = dateValue.get(Calendar.MONTH);
		return fullMonths[monthNumber];
	}

	
	/**
	 *Set the date value for the DateField using a Calendar object. The value is displayed according
	 * to the current display format.
	 *
	 * @param	dateValue	the date value to set the field to
	 */
	public void setDate(Calendar dateValue)
	{
		// The Calendar is stored as given. Later changes made through the caller's reference alter
		// this field's value without updating the text.
		this.dateValue = dateValue;
		displayDate();
        this.validFormat = true;
	}

	/**
	 *Set the date value for the DateField using a Date object. The value is displayed according
	 * to the current display format.
	 *
	 * @param	dateValue	the date value to set the field to
	 */
	public void setDate(java.util.Date dateValue)
	{
		if (dateValue == null)
		{
			this.dateValue = null;
			this.setText("");
            this.validFormat = true;
		}
		else
		{
			this.dateValue = Calendar.getInstance();
			this.dateValue.setTime(dateValue);
			displayDate();
            this.validFormat = true;
		}
	}

	/**
	 * Set the date value for the DateField using a String. The value is displayed according
	 * to the current display format.
	 *
	 * @param	stringValue		the date value to set the field to
	 * @throws	Exception		thrown when the string is not a valid date
	 */
    public void setDate(String stringValue) throws Exception
	{
		if (stringValue.equals(""))
		{
			this.dateValue = null;
			this.setText("");
            this.validFormat = true;
			return;
		}

		// The Calendar starts at the current moment, so any field not set below keeps today's
		// value.
		Calendar dateVal = Calendar.getInstance();
        StringTokenizer dateString = new StringTokenizer(stringValue, validDelimiters, false);
        
        String[] dateParts = new String[3];
		String datePartDay = null, datePartMonth = null, datePartYear = null;
		int datePart = 0, day = 0, month = 0, year = 0;

		// More than three tokens are rejected. Fewer leave the later parts null. Delimiters can be
		// mixed, as in "1.2-2024".
		while (dateString.hasMoreTokens())
		{
			switch (datePart)
			{
				case 0 :      // could be the day in the String or the month if M/D/Y format
				case 1 :      // could be the month in the String or the day if M/D/Y format
				case 2 :     // definitely the year as there are only 3 components in the date
					dateParts[datePart] = (String)dateString.nextToken();
					datePart++;
					break;
				default :
                    this.validFormat = false;
					throw new Exception("Invalid Format For A Date");
			}
		}

		// Any input format other than DMY_FORMAT is read month first.
		if (this.dateInputFormat == DMY_FORMAT)
		{
			datePartDay = dateParts[0];             // the day
			datePartMonth = dateParts[1];           // the month
			datePartYear = dateParts[2];            // the year
		}
		else
		{
            datePartDay = dateParts[1];             // the day
			datePartMonth = dateParts[0];           // the month
			datePartYear = dateParts[2];            // the year
		}

		if (datePartDay != null)
		{
			try
			{
				// Only the range 1 to 31 is checked here. The fit with the month is checked after
				// the Calendar is built.
				day = Integer.parseInt(datePartDay);
				if (day < 1 || day > 31)
				{
                    this.validFormat = false;
					throw new Exception("Invalid Value For A Day In Date");
				}
			}
			catch (NumberFormatException e)
			{
                this.validFormat = false;
				throw new Exception("Invalid Value For A Day In Date");
			}
		}

		if (datePartMonth != null)
		{
	        for (int i=0; i<fullMonths.length; i++)
	        {
		        // Names are matched in any case, in full or in three-letter form, before a number
		        // is tried. For example, "mar" and "March" both give 3.
		        if (datePartMonth.equalsIgnoreCase(fullMonths[i]) || datePartMonth.equalsIgnoreCase(abrvMonths[i]))
		        {
			        month = i + 1;
			        break;
		        }
	        }

	        if (month == 0)
	        {
		        try
		        {
			        month = Integer.parseInt(datePartMonth);
			        if (month < 1 || month > 12)
			        {
                        this.validFormat = false;
				        throw new Exception("Invalid Value For A Month In Date");
			        }
		        }
		        catch (NumberFormatException e)
		        {
                    this.validFormat = false;
			        throw new Exception("Invalid Value For A Month In Date");
		        }
	        }
		}

		if (datePartYear != null)
		{
			try
			{
				year = Integer.parseInt(datePartYear);
				// Two-digit years pivot on centuryBreak: "49" becomes 2049, "50" becomes 1950 and
				// "0" becomes 2000. Years from 100 up are kept literally.
				if (year <= 99)
				{
					if (year < centuryBreak)
						year += 2000;
					else
						year += 1900;
				}
			}
			catch (NumberFormatException e)
			{
                this.validFormat = false;
                throw new Exception("Invalid Value For A Year In Date");
			}
		}

        dateVal.set(Calendar.DATE, day);       // must set the day first as using methods automatically adjust other fields
		// A missing month or year takes the current one. For example, "15" alone in D/M/Y order
		// gives the 15th of this month. A missing day leaves day 0, which rolls back a month and
		// fails the check below.
		if (month > 0)
			dateVal.set(Calendar.MONTH, month-1);    // months must be entered in the range 1-12
		else
			month = dateVal.get(Calendar.MONTH)+1;
		if (year > 0)
			dateVal.set(Calendar.YEAR, year);
		else
			year = dateVal.get(Calendar.YEAR);
        // The time of day is cleared for text input. Dates set through a Calendar or the menu item
        // keep their time.
        dateVal.set(Calendar.SECOND, 0);
		dateVal.set(Calendar.MINUTE, 0);
		dateVal.set(Calendar.HOUR_OF_DAY, 0);

		// a day that does not exist in the month rolls the calendar over, so the fields no longer match
		if (dateVal.get(Calendar.DATE) == day && dateVal.get(Calendar.MONTH) == month-1 && dateVal.get(Calendar.YEAR) == year)
		{
			dateValue = dateVal;
			displayDate();
            this.validFormat = true;
		}
		else
		{
            // For example, 31/2/2023 rolls over to 3 March 2023, so the fields differ and the date
            // is rejected.
            this.validFormat = false;
			throw new Exception("Invalid Day Value For The Month In Date");
		}
	}

	/**
	 * Set the display format and use the default date delimiter
	 * using one of the predefined formats
	 *
	 * @param	dateFormat	the display format to set
	 */
	public void setDisplayFormat(byte dateFormat)
	{
		// The text is not redisplayed, so the new format shows only after the next setDate.
		this.dateFormat = dateFormat;
	}

	/**
	 * Set the display format and use a specific date delimiter
	 * using one of the predefined formats
	 *
	 * @param	dateFormat		the display format to set
	 * @param	dateDelimiter	the character to use as the date delimiter
	 */
	public void setDisplayFormat(byte dateFormat, char dateDelimiter)
	{
		this.dateFormat = dateFormat;
		this.dateDelimiter = dateDelimiter;
	}

	/**
	 * Set the display format and use a specific date delimiter and a specific
	 * data date display format
	 * using one of the predefined formats
	 *
	 * @param	dateFormat		the display format to set
	 * @param	dateDelimiter	the character to use as the date delimiter
	 * @param	dateDBFormat	the format to use when inputting data to a database
	 */
	public void setDisplayFormat(byte dateFormat, char dateDelimiter, byte dateDBFormat)
	{
		this.dateFormat = dateFormat;
		this.dateDelimiter = dateDelimiter;
		this.dateDBFormat = dateDBFormat;
	}
	
	/**
	 * @return the current date format
	 */
	public byte getDateFormat()
	{
		return this.dateFormat;
	}

	/**
	 * Set the date format of dates input to the field
	 *
	 * @param	dateInputFormat	the format of dates input to the field
	 */
	public void setDateInputFormat(byte dateInputFormat)
	{
		this.dateInputFormat = dateInputFormat;
	}

	/**
	 * Set the date format for inserting the date value into a database
	 *
	 * @param	dateDBFormat	the date format for inserting into a database
	 */
	public void setDBFormat(byte dateDBFormat)
	{
		this.dateDBFormat = dateDBFormat;
	}

	/**
	 * Set whether or not the date delimiter should be displayed
	 *
	 * @param showDateDelimiter	whether or the date delimeter should be displayed
	 */
	public void setShowDateDelimiter(boolean showDateDelimiter)
	{
		this.showDateDelimiter = showDateDelimiter;
	}

	/**
	 * Determine if the date in the field has changed since the last time the
	 * focus was gained.  This allows us to determine if the field needs validation.
	 *
	 * @return		whether or not the value in the field has changed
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

	/**
	 * Set the valid flag for the date value in the field
	 *
	 * @param validValue	the valid value
	 */
	public void setValid(boolean validValue)
	{
		this.validValue = validValue;
	}

	/**
	 * Determine if the valid flag has been set for the date in the field
	 *
	 * @return		whether or not the date in the field is marked as valid
	 */
	@Override
	public boolean isValid()
	{
		return validValue;
	}

	/**
	 * Determine if the date in the field is in a valid format according to the rules
	 * defined in DateField
	 *
	 * @return		whether or not the date in the field is in a valid format
	 */
	public boolean isValidFormat()
	{
		return validFormat;
	}

	/**
	 * Set whether or not the date in the field should be checked for correct
	 * format when focus is lost.
	 *
	 * Note: this defaults to true so a DateField can be used without calling
	 * this method. It is here in case there is a situation where more control is
	 * needed over whether to validate the data entered in the field. When this
	 * method is used, it should be called prior to actually using the field.
	 *
	 * @param validateField   whether or not the date field should be validated when focus is lost
	 */
	public void setValidateField(boolean validateField)
	{
		this.validateField = validateField;
	}

	/**
	 * Add listeners to the field to check for the focus gained and focus lost events.
	 * When focus is gained we set the previous value of the field. When focus is lost
	 * we validate the date value in the field.
	 */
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
						validDate();
					}
					catch (Exception e)
					{
						// Validation is suppressed while the modal dialog is open, so focus
						// changes it causes do not raise a second error.
						validateDate = false;
						JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						validateDate = true;
					}
				}
			}
		});
	}

	/**
	 * Set the previous value of the date in the field to the current value - used
	 * for determining if the date has been modified.
	 */
	private void setPreviousValue()
	{
		previousValue = getText();
	}

	/**
	 * Validate the date in the field.
	 *
	 * @throws	Exception		thrown when the date is not valid
	 */
	private void validDate() throws Exception
	{
		// don't need to validate the date if it is already in a valid format and the valid
		// flag has been set and the value in the field has not been changed
		if (isValidFormat() && isValid() && !valueChanged())
		{
			return;
		}

		// validate the date if allowed
		if (validateDate)
		{
			try
			{
				// On success, setDate rewrites the text in the display format.
				setDate(this.getText());					
			}
			catch (Exception e)
			{
				this.requestFocus();
				throw e;
			}
		}                    
	}

	/**
	 * Display the date in a suitable format according to the current setting of dateFormat.
	 */
	private void displayDate()
	{
		String day;		
		String month; 	
		String year;	
	
		// dateValue must be non-null here, so setDate(Calendar) with null throws
		// NullPointerException.
		int dayNumber = dateValue.get(Calendar.DATE);
		day = (dayNumber<10) ? ("0" + dayNumber) : (Integer.toString(dayNumber));
		
		// note that month numbers on Calendar's are zero based
		int monthNumber = dateValue.get(Calendar.MONTH) + 1;
		month = (monthNumber<10) ? ("0" + monthNumber) : (Integer.toString(monthNumber));
	
		int yearNumber = dateValue.get(Calendar.YEAR);
		year = Integer.toString(yearNumber);

		// DDMMYYYY_FORMAT, MMDDYYYY_FORMAT and unknown values match no case. They keep the
		// two-digit numeric month and the full year.
		switch (dateFormat)
		{
			case DDMMYY_FORMAT :
			case MMDDYY_FORMAT :
                // This needs a four-digit year, so 2024 becomes "24". A three-digit year such as
                // 150 makes substring throw.
                year = year.substring(2, 4);
				break;
			case DDMMMYY_FORMAT :
			case MMMDDYY_FORMAT :
				month = abrvMonths[monthNumber-1];
                year = year.substring(2, 4);
				break;
			case DDMMMYYYY_FORMAT :
			case MMMDDYYYY_FORMAT :
				month = abrvMonths[monthNumber-1];
				break;
			case DDXXXYY_FORMAT :
			case XXXDDYY_FORMAT :
                month = fullMonths[monthNumber-1];
                year = year.substring(2, 4);
                break;
			case DDXXXYYYY_FORMAT :
			case XXXDDYYYY_FORMAT :
                month = fullMonths[monthNumber-1];
                break;
		}

		// Formats 6 to 11 put the month first. Every other value, including unknown ones, is shown
		// day first.
		if (dateFormat == MMDDYY_FORMAT || dateFormat == MMDDYYYY_FORMAT || dateFormat == MMMDDYY_FORMAT || dateFormat == MMMDDYYYY_FORMAT || dateFormat == XXXDDYY_FORMAT || dateFormat == XXXDDYYYY_FORMAT)
		{
			if (showDateDelimiter)
				setText(month + dateDelimiter + day + dateDelimiter + year);
			else
				setText(month + day + year);
		}
		else
		{
			if (showDateDelimiter)
				setText(day + dateDelimiter + month + dateDelimiter + year);
			else
				setText(day + month + year);
		}
	}
}
