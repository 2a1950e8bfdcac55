package com.welrira.textfields;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Text field that keeps its parsed value as a Calendar, re-parses the typed text when focus
 * leaves, and rewrites the text in the chosen display format. The text and the Calendar agree only
 * after a successful setDateTime call.
 */
public class LightDateTimeField extends JTextField
{

	/**
	 * Stores the date-time value.
	 */
	private Calendar dateTimeValue			= null;
	/**
	 * DMY_FORMAT; any other value is read as month-first by setDateTime.
	 */
	private byte dateInputFormat			= 0;
	/**
	 * Defaults to DDMMYYYYHHNN_FORMAT, so a new field shows e.g. "05-03-2007 09:04".
	 */
	private byte dateTimeFormat				= 1;
	private byte dateTimeDBFormat			= 0;	// Default to standard DD/MMM/YYYY HH:nn:ss
	private char dateDelimiter				= '-';
	private char timeDelimiter				= ':';
	/**
	 * Cleared while the error dialog is open, so validDateTime skips parsing during that time and
	 * the same error is not reported again.
	 */
	private boolean validateDateTime		= true;
	/**
	 * Starts false, so the first focus loss after construction always parses the text.
	 */
	private boolean validFormat				= false;
	/**
	 * Only changed through setValid; parsing never touches it.
	 */
	private boolean validValue				= true;
	private boolean showDateDelimiter		= true;
	private boolean showTimeDelimiter		= true;
	private boolean showDatePart			= true;
	private boolean showTimePart			= true;
	private boolean validateField			= true;
	private String previousValue;
	
	private final static String [] fullMonths	= {"January", "February", "March",
													"April", "May", "June",
 													"July", "August", "September",
 													"October", "November", "December"};
	private final static String [] abrvMonths	= {"Jan", "Feb", "Mar",
													"Apr", "May", "Jun",
 													"Jul", "Aug", "Sep",
 													"Oct", "Nov", "Dec"};
	/**
	 * Any run of these characters splits tokens, and date and time share one tokenizer. "5 Mar
	 * 2007 9:04" and "5/3/2007-9.04" both give five tokens. Because '-' is a delimiter, a sign
	 * never reaches parseInt.
	 */
	private final static String validDelimiters = "-/.: ";
	/**
	 * Two-digit years below this go to the 2000s, the rest to the 1900s: "49" becomes 2049 and
	 * "50" becomes 1950.
	 */
	private final static byte centuryBreak      = 50;
	
	/**
	 * Constant values that represent the input formats of the date-time.
	 */
	public final static byte DMY_FORMAT		= 0;
	public final static byte MDY_FORMAT		= 1;
	
	/**
	 * Number of display formats supported.
	 */
	public final static byte numberOfFormats			=24;
	
	/**
	 * Constant values that represent the display formats of the date-time.
	 */	
	// integer number representing the format for a DD-MM-YY HH24:MI Date-Time
	public final static byte DDMMYYHHNN_FORMAT			= 0;
	
	// integer number representing the format for a DD-MM-YYYY HH24:MI Date-Time
	public final static byte DDMMYYYYHHNN_FORMAT		= 1;
	
	// integer number representing the format for a DD-MMM-YY HH24:MI Date-Time
	public final static byte DDMMMYYHHNN_FORMAT			= 2;
	
	// integer number representing the format for a DD-MMM-YYYY HH24:MI Date-Time
	public final static byte DDMMMYYYYHHNN_FORMAT		= 3;
	
	// integer number representing the format for a DD-XXX-YY HH24:MI Date-Time
	public final static byte DDXXXYYHHNN_FORMAT			= 4;
	
	// integer number representing the format for a DD-XXX-YYYY HH24:MI Date-Time
	public final static byte DDXXXYYYYHHNN_FORMAT		= 5;
	
	// integer number representing the format for a DD-MM-YY HH24:MI:SS Date-Time
	public final static byte DDMMYYHHNNSS_FORMAT		= 6;
	
	// integer number representing the format for a DD-MM-YYYY HH24:MI:SS Date-Time
	public final static byte DDMMYYYYHHNNSS_FORMAT		= 7;
	
	// integer number representing the format for a DD-MMM-YY HH24:MI:SS Date-Time
	public final static byte DDMMMYYHHNNSS_FORMAT		= 8;
	
	// integer number representing the format for a DD-MMM-YYYY HH24:MI:SS Date-Time
	public final static byte DDMMMYYYYHHNNSS_FORMAT		= 9;
	
	// integer number representing the format for a DD-XXX-YY HH24:MI:SS Date-Time
	public final static byte DDXXXYYHHNNSS_FORMAT		= 10;
	
	// integer number representing the format for a DD-XXX-YYYY HH24:MI:SS Date-Time
	public final static byte DDXXXYYYYHHNNSS_FORMAT	= 11;
	
	// integer number representing the format for a MM-DD-YY HH24:MI Date-Time
	public final static byte MMDDYYHHNN_FORMAT			= 12;
	
	// integer number representing the format for a MM-DD-YYYY HH24:MI Date-Time	
	public final static byte MMDDYYYYHHNN_FORMAT		= 13;
	
	// integer number representing the format for a MMM-DD-YY HH24:MI Date-Time
	public final static byte MMMDDYYHHNN_FORMAT			= 14;
	
	// integer number representing the format for a MMM-DD-YYYY HH24:MI Date-Time
	public final static byte MMMDDYYYYHHNN_FORMAT		= 15;
	
	// integer number representing the format for a XXX-DD-YY HH24:MI Date-Time
	public final static byte XXXDDYYHHNN_FORMAT			= 16;
	
	// integer number representing the format for a XXX-DD-YYYY HH24:MI Date-Time
	public final static byte XXXDDYYYYHHNN_FORMAT		= 17;
	
	// integer number representing the format for a MM-DD-YY HH24:MI:SS Date-Time
	public final static byte MMDDYYHHNNSS_FORMAT		= 18;
	
	// integer number representing the format for a MM-DD-YYYY HH24:MI:SS Date-Time	
	public final static byte MMDDYYYYHHNNSS_FORMAT		= 19;
	
	// integer number representing the format for a MMM-DD-YY HH24:MI:SS Date-Time
	public final static byte MMMDDYYHHNNSS_FORMAT		= 20;
	
	// integer number representing the format for a MMM-DD-YYYY HH24:MI:SS Date-Time
	public final static byte MMMDDYYYYHHNNSS_FORMAT		= 21;
	
	// integer number representing the format for a XXX-DD-YY HH24:MI:SS Date-Time
	public final static byte XXXDDYYHHNNSS_FORMAT		= 22;
	
	// integer number representing the format for a XXX-DD-YYYY HH24:MI:SS Date-Time
	public final static byte XXXDDYYYYHHNNSS_FORMAT	= 23;
	
	// Integer numbers representing values for the most common database formats used in queries
	public final static byte DEFAULT_FORMAT			= 0;	// default object/SQL representation DD/MMM/YYYY HH:nn:ss
	public final static byte MSACCESS_FORMAT		= 1;	// MS Access representation #MMM-DD-YYYY HH:nn:ss#
	public final static byte INFORMIX_FORMAT		= 2;	// Informix representation 'YYYY-MM-DD HH:nn:ss'
	public final static byte SQLSERVER_FORMAT		= 3; 	// MS SQL Server representation DD/MMM/YYYY HH:nn:ss
	public final static byte MYSQL_FORMAT			= 4;	// MySQL representation 'YYYY-MM-DD HH:nn:ss'
	public final static byte DERBY_FORMAT			= 5;	// Derby representation 'YYYY-MM-DD HH:nn:ss'
	public final static byte POSTGRESQL_FORMAT		= 6;	// PostgreSQL representation 'YYYY-MM-DD HH:nn:ss'
	

	
	/**
	 * Constructs a Date-Time Field.  No initial input value will be displayed.
	 */
	public LightDateTimeField()
	{
		super();

		this.validateListener();  // Initialize the validity checker listener
	}
	
	/**
	 * Constructs a Date-Time Field with the number of columns specified.
	 * No initial input value will be displayed.
	 * @param columns	the number of columns to use to calculate
	 * 					the preferred width; if columns is set to zero, the
	 * 					preferred width will be whatever naturally results from
	 * 					the component implementation
	 */
	public LightDateTimeField( int columns )
	{
		super( columns );

		this.validateListener();  // Initialize the validity checker listener
	}

	/**
	 * Constructs a Date-Time Field.  The input date-time value is set
	 * according to the routine.
	 */
	public LightDateTimeField( String value ) throws Exception
	{
		// The raw text is set first and then replaced by the formatted rendering. If parsing
		// throws, construction fails and no listener is added.
		super( value );
		
		try
		{
			// Set the input date-time value to the DateTimeField
			//
			setDateTime( value );
			
			this.validateListener();  // Initialize the validity checker listener
		}
		catch( Exception e )
		{
			throw e;
		}		
	}
	
	/**
	 * Constructs a Date-Time Field with the number of columns specified.
	 * The input date-time value is set according to the routine.
	 */
	public LightDateTimeField( String value, int columns ) throws Exception
	{
		super( value, columns );
		
		try
		{
			// Set the input date-time value to the DateTimeField
			//
			setDateTime( value );
			
			this.validateListener();  // Initialize the validity checker listener			
		}
		catch( Exception e )
		{
			throw e;
		}
	}
	
	/**
	 * Returns the value of the date-time value stored as a calendar object.
	 * @return Returns the input date-time value.
	 */
	public Calendar getDateTime()
	{
		return dateTimeValue;
	}

	/**
	 * Return the date in the requested database conventional representation.
	 * Using the setDBFormat() method, the DateTimeField can be set to format
	 * the date-time value in a particular database format.
	 * @return Returns the input date-time in the designated field format.
	 */
	public String getDBDateTime()
	{
		// Returns the unquoted SQL literal NULL for an empty field, so the result can be placed
		// straight into a statement.
		if (dateTimeValue == null) return "NULL";
		
		String day   = "";	// Day of the month; numeric.
		String month = "";	// Month of the year; alphanumeric.
		String year  = "";	// Year
		String hour  = "";	// Hour of the day; numeric.
		String minute= "";	// Minute within the hour; numeric.
		String second= "";	// Second within the minute; numeric.
	
		int dayNumber    = dateTimeValue.get( Calendar.DAY_OF_MONTH );
		// Calendar.MONTH is zero-based, hence the +1 here and the -1 when indexing abrvMonths.
		int monthNumber  = dateTimeValue.get( Calendar.MONTH ) + 1;
		int yearNumber   = dateTimeValue.get( Calendar.YEAR );
		int hourNumber   = dateTimeValue.get( Calendar.HOUR_OF_DAY );
		int minuteNumber = dateTimeValue.get( Calendar.MINUTE );
		int secondNumber = dateTimeValue.get( Calendar.SECOND );
		
		if( dayNumber < 10 )
			day = "0"+dayNumber;
		else
			day = Integer.toString( dayNumber );
			
		// Precondition: monthNumber is an integer value from 1-12
		// Postcondition: month is a three-character string from Jan-Dec
		month = abrvMonths[monthNumber-1];

		year = Integer.toString( yearNumber );	
			
		if( hourNumber < 10 )
			hour = "0"+hourNumber;
		else
			hour = Integer.toString( hourNumber );
		
		if( minuteNumber < 10 )
			minute = "0"+minuteNumber;
		else
			minute = Integer.toString( minuteNumber );
		
		if( secondNumber < 10 )
			second = "0"+secondNumber;
		else
			second = Integer.toString( secondNumber );
		
		String DBDateTime = null;
		
		// Unlike getDBQueryDateTime, every day-first code here is quoted. For 5 March 2007
		// 09:04:07 the default gives '05/Mar/2007 09:04:07'. The year-first branch writes the
		// month as a plain number.
		switch (this.dateTimeDBFormat)
		{
			case DEFAULT_FORMAT:
			case SQLSERVER_FORMAT:
				
				DBDateTime = "'" + day + "/" + month + "/" + year + " " +
										hour + ":" + minute + ":" + second + "'";
				break;
			case INFORMIX_FORMAT:
			case MYSQL_FORMAT:
			case DERBY_FORMAT:
			case POSTGRESQL_FORMAT:
				
				DBDateTime = "'" + year + "-" + monthNumber + "-" + day + " " +
										hour + ":" + minute + ":" + second + "'";
				break;
			// MS Access and unknown codes share the default text here; only getDBQueryDateTime
			// uses the '#' form.
			case MSACCESS_FORMAT:
			default:
					
				DBDateTime = "'" + day + "/" + month + "/" + year + " " +
										hour + ":" + minute + ":" + second + "'";	
		}		
		return DBDateTime;
	}
	
	/**
	 * Return the date in the requested database conventional representation.
	 * Using the setDBFormat() method, the DateTimeField can be set to format
	 * the date-time value in a particular database format.
	 * @return Returns the input date-time in the designated field format.
	 */
	public String getDBQueryDateTime()
	{
		// Same field extraction as getDBDateTime, but DEFAULT_FORMAT and unknown codes give
		// unquoted text, and each database code has its own case.
		if (dateTimeValue == null) return "NULL";
		
		String day   = "";	// Day of the month; numeric.
		String month = "";	// Month of the year; alphanumeric.
		String year  = "";	// Year
		String hour  = "";	// Hour of the day; numeric.
		String minute= "";	// Minute within the hour; numeric.
		String second= "";	// Second within the minute; numeric.
	
		int dayNumber    = dateTimeValue.get( Calendar.DAY_OF_MONTH );
		int monthNumber  = dateTimeValue.get( Calendar.MONTH ) + 1;
		int yearNumber   = dateTimeValue.get( Calendar.YEAR );
		int hourNumber   = dateTimeValue.get( Calendar.HOUR_OF_DAY );
		int minuteNumber = dateTimeValue.get( Calendar.MINUTE );
		int secondNumber = dateTimeValue.get( Calendar.SECOND );
		
		if( dayNumber < 10 )
			day = "0"+dayNumber;
		else
			day = Integer.toString( dayNumber );
			
		// Precondition: monthNumber is an integer value from 1-12
		// Postcondition: month is a three-character string from Jan-Dec
		month = abrvMonths[monthNumber-1];

		year = Integer.toString( yearNumber );	
			
		if( hourNumber < 10 )
			hour = "0"+hourNumber;
		else
			hour = Integer.toString( hourNumber );
		
		if( minuteNumber < 10 )
			minute = "0"+minuteNumber;
		else
			minute = Integer.toString( minuteNumber );
		
		if( secondNumber < 10 )
			second = "0"+secondNumber;
		else
			second = Integer.toString( secondNumber );
		
		String DBQueryDateTime = null;
		
		switch (this.dateTimeDBFormat)
		{
			case DEFAULT_FORMAT:
			
				DBQueryDateTime = day + "/" + month + "/" + year + " " +
										hour + ":" + minute + ":" + second;
				break;
			case INFORMIX_FORMAT:
			
				DBQueryDateTime = "'" + year + "-" + monthNumber + "-" + day + " " +
										hour + ":" + minute + ":" + second + "'";
				break;
			case MSACCESS_FORMAT:
			
				// 5 March 2007 09:04:07 becomes #Mar-05-2007 09:04:07#.
				DBQueryDateTime = "#" + month + "-" + day + "-" + year + " " +
										hour + ":" + minute + ":" + second + "#";	
				break;
			case SQLSERVER_FORMAT:
			
				DBQueryDateTime = "'" + day + "/" + month + "/" + year + " " +
										hour + ":" + minute + ":" + second + "'";	
				break;
			case MYSQL_FORMAT:
			
				DBQueryDateTime = "'" + year + "-" + monthNumber + "-" + day + " " +
										hour + ":" + minute + ":" + second + "'";
				break;
			case DERBY_FORMAT:
			
				DBQueryDateTime = "'" + year + "-" + monthNumber + "-" + day + " " +
										hour + ":" + minute + ":" + second + "'";
				break;
			case POSTGRESQL_FORMAT:
			
				DBQueryDateTime = "'" + year + "-" + monthNumber + "-" + day + " " +
										hour + ":" + minute + ":" + second + "'";
				break;
			default:
			
				DBQueryDateTime = day + "/" + month + "/" + year + " " +
										hour + ":" + minute + ":" + second;				
		}		
		return DBQueryDateTime;
	}	
	
	/**
	 * Retrieve the month of the date-time as a three-character string value from "Jan" - "Dec".
	 */
	public String getShortMonthName()
	{
		// Requires a stored value; for an empty field dateTimeValue is null and this throws
		// NullPointerException.
		int monthNumber = dateTimeValue.get( Calendar.MONTH );
		
		return abrvMonths[monthNumber];
	}
	/**
	 * Sets the input date-time value to the date-time field according the date-time
	 * object parameter provided.  The field is then displayed according to its setting.
	 */
	public void setDateTime( Calendar dateTimeValue)
	{
		// Stores the caller's object itself, so later changes to it change this field's value
		// without redisplay. A null argument fails in displayDateTime; use the Date or String
		// overload to clear.
		this.dateTimeValue = dateTimeValue;
		
		displayDateTime();
		
		this.validFormat = true;
	}
	
	/**
	 * Sets the input date-time value to the date-time field according the date parameter
	 * provided.  The field is then displayed according to its format setting.
	 */
	public void setDateTime( Date dateTimeValue)
	{
		if (dateTimeValue == null)
		{
			this.dateTimeValue = null;
			this.setText( "" );
			this.validFormat = true;
		}
		else
		{
			// A fresh Calendar in the default time zone and locale; the Date's instant is kept,
			// milliseconds included.
			this.dateTimeValue = Calendar.getInstance();
			this.dateTimeValue.setTime( dateTimeValue );
			
			displayDateTime();
			
			this.validFormat = true;
		}
	}
	
	/**
	 * Sets the input date-time value contained in the string provided.  The string
	 * is expected to be in the day-month-year format using a two or four digit year value
	 * and three character alpha-value for the month with delimiters being a space,
	 * slash or dash.  Time may also be provided in addition to the date.
	 */
	public void setDateTime( String stringValue ) throws Exception
	{
		/**
		 * If the string is empty, the calendar object is set to null.
		 */
		if( stringValue.equals( "" ) )
		{
			// An empty string clears the value and counts as a valid format. A null argument
			// throws NullPointerException at the equals call above.
			dateTimeValue = null;
			this.setText( "" );
			this.validFormat = true;
			return;
		}

		String dateTimePartDay = null;
		String dateTimePartMonth = null;
		String dateTimePartYear = null;
		
		// Construct a calendar object used to check the validity of the date
		//
		Calendar dateTimeVal = Calendar.getInstance();
		
		// Scan the string for date and time components
		//
		StringTokenizer dateTimeString = new StringTokenizer(stringValue, validDelimiters);
		// Slots 0-2 hold the date tokens in input-format order, and 3-5 hold hour, minute and
		// second. Slots for missing tokens stay null.
		String [] dateTimeParts = new String[6];

		int dateTimePart = 0;
		int day    		 = 0;
		int month  		 = 0;
		int year   		 = 0;
		int hour		 = 0;
		int minute		 = 0;
		int second		 = 0;
		
		// A seventh token makes the whole input invalid: "5 Mar 2007 9 04 07 PM" throws.
		while( dateTimeString.hasMoreTokens())
		{
			switch( dateTimePart )
			{
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					dateTimeParts[dateTimePart] = dateTimeString.nextToken();
					dateTimePart++;
					break;
				default:
					this.validFormat = false;
					throw new Exception("Invalid Format For A Date-Time");					
			}
		}
		
		/**
		 * Assign the day, month, and year tokens according to the input format
		 */
		if( this.dateInputFormat == DMY_FORMAT )
		{
			dateTimePartDay = dateTimeParts[0];
			dateTimePartMonth = dateTimeParts[1];
			dateTimePartYear = dateTimeParts[2];			
		}
		else
		{
			dateTimePartDay = dateTimeParts[1];
			dateTimePartMonth = dateTimeParts[0];
			dateTimePartYear = dateTimeParts[2];			
		}		
		
		// Day is effectively required. If it is missing, day stays 0, the lenient Calendar rolls
		// back to the previous month, and the final check rejects it. With month-first input, a
		// lone "3" fails this way.
		if( dateTimePartDay != null )
		{
			try		// To parse the date for legal numberical value
			{
				day = Integer.parseInt( dateTimePartDay );
				
				if( day < 1 || day > 31 )
				{
					this.validFormat = false;
					throw new Exception("Invalid Value For A Day In Date-Time");					
				}
			}
			catch ( NumberFormatException e )
			{
				this.validFormat = false;
				throw new Exception("Invalid Value For A Day In Date-Time");							
			}
		}  // if (dateTimePartDay != null)
		
		if( dateTimePartMonth != null )
		{
			// First look for alpha-value for the month
			//
			for( int i=0; i<12; i++ )
			{
				// Full or three-letter names are accepted in any case, in whichever position the
				// input format puts the month.
				if( dateTimePartMonth.equalsIgnoreCase(fullMonths[i])
					|| dateTimePartMonth.equalsIgnoreCase(abrvMonths[i]))
				{
					month = i+1;
					break;
				}
			}
			
			// month is still 0 only when no name matched. A numeric "0" parses to 0 and fails the
			// range check.
			if( month == 0 )		// Is not an alpha value
			{

					try		// To parse the date for legal numberical value
					{
						month = Integer.parseInt( dateTimePartMonth );
						if( month < 1 || month > 12 )
						{
							this.validFormat = false;
							throw new Exception("Invalid Value For A Month In Date-Time");					
						}							
					}
					catch ( NumberFormatException e )
					{
						this.validFormat = false;
						throw new Exception("Invalid Value For A Month In Date-Time");										
					}
			}
		}  // if( dateTimePartMonth != null )
		
		if( dateTimePartYear != null )
		{
			try		// To parse the date for legal numberical value
			{
				year = Integer.parseInt( dateTimePartYear );
				// Values above 99 are taken literally, so "2007" stays 2007. "0" and "00" become
				// 2000, so year stays 0 below only when the token is absent.
				if( year > 99 )
					; // Do nothing.  Year already is a four digit number;
				else
				{
					if( year < centuryBreak )
						year += 2000;
					else
						year += 1900;
				}
			}
			catch ( NumberFormatException e )
			{
				this.validFormat = false;
				throw new Exception("Invalid Value For A Year In Date-Time");																
			}
		}  // if( dateTimePartYear != null )
		
		if( dateTimeParts[3] != null )
		{
			try		// To parse the date for legal numberical value
			{
				hour = Integer.parseInt( dateTimeParts[3] );
				if( hour >= 0 && hour <= 23 )
					; // Do nothing.  Hour value verified.
				else
				{
					this.validFormat = false;
					throw new Exception("Invalid Value For An Hour In Date-Time");																					
				}
			}
			catch ( NumberFormatException e )
			{
				this.validFormat = false;
				throw new Exception("Invalid Value For An Hour In Date-Time");																
			}
		}  // if( dateTimePart[3] != null )
		
		if( dateTimeParts[4] != null )
		{
			try		// To parse the date for legal numberical value
			{
				minute = Integer.parseInt( dateTimeParts[4] );
				if( minute >= 0 && minute <= 59 )
					; // Do nothing.  Minute value verified.
				else
				{
					this.validFormat = false;
					throw new Exception("Invalid Value For Minutes In Date-Time");																					
				}
			}
			catch ( NumberFormatException e )
			{
				this.validFormat = false;
				throw new Exception("Invalid Value For Minutes In Date-Time");																				
			}
		}  // if( dateTimePart[4] != null )
		
		if( dateTimeParts[5] != null )
		{
			try		// To parse the date for legal numberical value
			{
				second = Integer.parseInt( dateTimeParts[5] );
				if( second >= 0 && second <= 59 )
					; // Do nothing.  Second value verified.
				else
				{
					this.validFormat = false;
					throw new Exception("Invalid Value For Seconds In Date-Time");																					
				}
			}
			catch ( NumberFormatException e )
			{
				this.validFormat = false;
				throw new Exception("Invalid Value For Seconds In Date-Time");																				
			}
		}  // if( dateTimePart[5] != null )		
		
		// Set the values to a calendar object for validity check
		//
		dateTimeVal.set( Calendar.DAY_OF_MONTH, day );
		// A missing month or year takes the current one from the Calendar, so "15" alone means the
		// 15th of this month.
		if( month > 0 )
			dateTimeVal.set( Calendar.MONTH, month - 1 );
		else
			month = dateTimeVal.get(Calendar.MONTH) + 1;
		
		if( year > 0 )
			dateTimeVal.set( Calendar.YEAR, year );
		else
			year = dateTimeVal.get( Calendar.YEAR );
		
		// Hour, minute and second default to 0 when absent. The milliseconds left from getInstance
		// are never reset.
		dateTimeVal.set( Calendar.HOUR_OF_DAY, hour );
		dateTimeVal.set( Calendar.MINUTE, minute );
		dateTimeVal.set( Calendar.SECOND, second );
		
		// The Calendar is lenient, so an overflowing day rolls into the next month, e.g.
		// 29/02/2001 reads back as 1 March. Comparing the fields read back against those entered
		// detects this.
		if( dateTimeVal.get( Calendar.DAY_OF_MONTH ) == day
				&& dateTimeVal.get( Calendar.MONTH ) == (month-1)
				&& dateTimeVal.get( Calendar.YEAR ) == year )
		{
			// The date format is verified.  The date will now be stored.
			//
			this.dateTimeValue = dateTimeVal;
			
			// Rewrites the typed text in the display format, e.g. "5 mar 07 9:4" becomes
			// "05-03-2007 09:04".
			displayDateTime();
			
			this.validFormat = true;			
		}
		else	// The date is an erroneous date (e.g. Sep 31, 2000)
		{
			this.validFormat = false;
			throw new Exception("Invalid Day Value For The Month In Date-Time");										
		}
	}	// end of method setDateTime()
	
	/**
	 * Set the display format for the input date-time field.
	 */
	public void setDisplayFormat( byte dateTimeFormat )
	{
		// Does not redraw; the new format shows on the next successful setDateTime.
		this.dateTimeFormat = dateTimeFormat;
	}
	
	/**
	 * Set the display format for the input date-time field using the date and
	 * time delimiter provided.
	 */
	public void setDisplayFormat( byte dateTimeFormat, char dateDelimiter,
									char timeDelimiter )
	{
		this.dateTimeFormat = dateTimeFormat;
		this.dateDelimiter  = dateDelimiter;
		this.timeDelimiter  = timeDelimiter;
	}	
	
	/**
	 * Set the display and database format for the input date-time field using the date and
	 * time delimiter and the database format indicated.
	 */
	public void setDisplayFormat( byte dateTimeFormat, char dateDelimiter,
									char timeDelimiter, byte dateTimeDBFormat )
	{
		this.dateTimeFormat   = dateTimeFormat;
		this.dateDelimiter    = dateDelimiter;
		this.timeDelimiter    = timeDelimiter;
		this.dateTimeDBFormat = dateTimeDBFormat;
	}		
	
	/**
	 * Set the input date-time parsing format.
	 */
	public void setDateInputFormat( byte dateInputFormat )
	{
		// Any value other than DMY_FORMAT means month, day, year.
		this.dateInputFormat = dateInputFormat;
	}

	/**
	 * Set the database format for the input date-time.
	 */
	public void setDBFormat( byte dateTimeDBFormat )
	{
		this.dateTimeDBFormat = dateTimeDBFormat;
	}	
	
	/**
	 * Set whether the date delimiter character for the input date-time is displayed.
	 */
	public void setShowDateDelimiter( boolean showDateDelimiter )
	{
		this.showDateDelimiter = showDateDelimiter;
	}		
	
	/**
	 * Set whether the time delimiter character for the input date-time is displayed.
	 */
	public void setShowTimeDelimiter( boolean showTimeDelimiter )
	{
		this.showTimeDelimiter = showTimeDelimiter;
	}			
	
	/**
	 * Set the display of the date part for the input date-time.
	 */
	public void setShowDatePart( boolean showDatePart )
	{
		this.showDatePart = showDatePart;
	}		
	
	/**
	 * Set the display of the time part for the input date-time.
	 */
	public void setShowTimePart( boolean showTimePart )
	{
		this.showTimePart = showTimePart;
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
     * Check to see if the field value was entered in a legal format
     */
    public boolean isValidFormat()
    {
    	return this.validFormat;
    }
    
	/**
	 * Determine whether the input value is verified upon leaving the field.
	 */	
	public void setValidateField( boolean validateField )
	{
		this.validateField = validateField;
	}		
	
    /**
     * Add the focus listener to set the previous value upon focus gained
     * and to check the input value upon focus lost.
     */
    private void validateListener()
    {
        this.addFocusListener( new FocusAdapter() {
        	
            public void focusGained( FocusEvent fe )
            {
                setPreviousValue();
            }
 
            public void focusLost( FocusEvent fe )
            {
            	// When false, focus loss neither parses nor reports.
            	if (validateField)
            	{
	            	try
	            	{            		
		                validDateTime();
	            	}
	            	catch( Exception e )
	            	{
	            		// Suppresses re-validation while the modal dialog holds focus; restored
	            		// once the dialog closes.
	            		validateDateTime = false;
	            		JOptionPane.showMessageDialog( null, e.getMessage(),
	                               "Error", JOptionPane.ERROR_MESSAGE );
	            		validateDateTime = true;	
	            		
	            		// Focus has been established to the formatted text field for valid value
	            	}            	
            	}
            }
        });
        
    }  // end of method validateListener()
    
    /**
     * Save the previous value upon focus gain.
     */
    private void setPreviousValue()
    {
        this.previousValue = this.getText();
    }
    
	/**
	 * Check for valid date-time value before the program control is allowed
	 * to leave the input field.
	 */
	private void validDateTime() throws Exception
	{
		// Parsing is skipped only when the last parse succeeded, the caller has not marked the
		// field invalid, and the text is unchanged since focus was gained.
		if( this.isValidFormat()
				&& this.isValid()
					&& !this.valueChanged() )
				;  // Do nothing.  the value was already entered
		else
		{
			if( validateDateTime )
			{
				try
				{
					this.setDateTime( this.getText() );
				}
				catch( Exception e )
				{
					// Puts focus back on the field so the bad text stays in front of the user; the
					// rethrow lets focusLost show the message.
					requestFocus();
					
					throw e;
				}	
			}
		}
	}	
	
	/**
	 * Display the input date-time according to the date-time format set to the field.
	 */
	private void displayDateTime()
	{
		String day   = "";	// Day of the month; numeric.
		String month = "";	// Month of the year; alphanumeric.
		String year  = "";	// Year
		String hour  = "";	// Hour of the day; numeric.
		String minute= "";	// Minute within the hour; numeric.
		String second= "";	// Second within the minute; numeric.
	
		// Requires a non-null dateTimeValue; every caller sets one first.
		int dayNumber    = dateTimeValue.get( Calendar.DAY_OF_MONTH );
		int monthNumber  = dateTimeValue.get( Calendar.MONTH ) + 1;
		int yearNumber   = dateTimeValue.get( Calendar.YEAR );
		int hourNumber   = dateTimeValue.get( Calendar.HOUR_OF_DAY );
		int minuteNumber = dateTimeValue.get( Calendar.MINUTE );
		int secondNumber = dateTimeValue.get( Calendar.SECOND );
		
		if( dayNumber < 10 )
			day = "0"+dayNumber;
		else
			day = Integer.toString( dayNumber );

		if( monthNumber < 10 )
			month = "0"+monthNumber;
		else
			month = Integer.toString( monthNumber );			
			
		year = Integer.toString( yearNumber );	
			
		if( hourNumber < 10 )
			hour = "0"+hourNumber;
		else
			hour = Integer.toString( hourNumber );
		
		if( minuteNumber < 10 )
			minute = "0"+minuteNumber;
		else
			minute = Integer.toString( minuteNumber );
		
		if( secondNumber < 10 )
			second = "0"+secondNumber;
		else
			second = Integer.toString( secondNumber );
		
		/**
		 * Set the month and year display format according to the date-time formatted
		 */
		switch( dateTimeFormat )
		{
			/**
			 * Year-related changes
			 */
			case DDMMYYHHNN_FORMAT:						// integer number representing the format for a DD-MM-YY HH24:MI Date-Time
			case DDMMYYHHNNSS_FORMAT:					// integer number representing the format for a DD-MM-YY HH24:MI:SS Date-Time	
			case MMDDYYHHNN_FORMAT:						// integer number representing the format for a MM-DD-YY HH24:MI Date-Time
			case MMDDYYHHNNSS_FORMAT:					// integer number representing the format for a MM-DD-YY HH24:MI:SS Date-Time																	

				// Keeps the last two digits of a four-digit year: "2007" becomes "07".
				year = year.substring( 2, 4 );
				break;
				
			case DDMMMYYHHNN_FORMAT:					// integer number representing the format for a DD-MMM-YY HH24:MI Date-Time
			case DDMMMYYHHNNSS_FORMAT:					// integer number representing the format for a DD-MMM-YY HH24:MI:SS Date-Time
			case MMMDDYYHHNN_FORMAT:					// integer number representing the format for a MMM-DD-YY HH24:MI Date-Time
			case MMMDDYYHHNNSS_FORMAT:					// integer number representing the format for a MMM-DD-YY HH24:MI:SS Date-Time

				// The abbreviated-month formats need no year change, so they break without
				// touching year.
				month = abrvMonths[monthNumber-1];		// Retrieve the short date format of the month. Ex: Jan for January.
				year = year.substring( 2, 4 );
				break;
				
			case DDMMMYYYYHHNN_FORMAT:					// integer number representing the format for a DD-MMM-YYYY HH24:MI Date-Time
			case DDMMMYYYYHHNNSS_FORMAT:				// integer number representing the format for a DD-MMM-YYYY HH24:MI:SS Date-Time
			case MMMDDYYYYHHNN_FORMAT:					// integer number representing the format for a MMM-DD-YYYY HH24:MI Date-Time
			case MMMDDYYYYHHNNSS_FORMAT:				// integer number representing the format for a MMM-DD-YYYY HH24:MI:SS Date-Time
				
				month = abrvMonths[monthNumber-1];		// Retrieve the short date format of the month. Ex: Jan for January.
				break;	
				
			// Full-name formats: "March" rather than "Mar".
			case DDXXXYYHHNN_FORMAT:					// integer number representing the format for a DD-XXX-YY HH24:MI Date-Time
			case DDXXXYYHHNNSS_FORMAT:					// integer number representing the format for a DD-XXX-YY HH24:MI:SS Date-Time
			case XXXDDYYHHNN_FORMAT:					// integer number representing the format for a XXX-DD-YY HH24:MI Date-Time
			case XXXDDYYHHNNSS_FORMAT:					// integer number representing the format for a XXX-DD-YY HH24:MI:SS Date-Time
				
				month = fullMonths[monthNumber-1];		// Retrieve the full date format of the month. Ex: January for JAN.
				year = year.substring( 2, 4 );
				break;
				
			case DDXXXYYYYHHNN_FORMAT:					// integer number representing the format for a DD-XXX-YYYY HH24:MI Date-Time
			case DDXXXYYYYHHNNSS_FORMAT:				// integer number representing the format for a DD-XXX-YYYY HH24:MI:SS Date-Time
			case XXXDDYYYYHHNN_FORMAT:					// integer number representing the format for a XXX-DD-YYYY HH24:MI Date-Time
			case XXXDDYYYYHHNNSS_FORMAT:				// integer number representing the format for a XXX-DD-YYYY HH24:MI:SS Date-Time				
				
				month = fullMonths[monthNumber-1];		// Retrieve the full date format of the month. Ex: January for JAN.
				break;																																
		}
		
		String datePart = null;
		String timePart = null;
		
		/**
		 * Construct the date part of the date-time
		 */
		if( dateTimeFormat == MMDDYYHHNN_FORMAT										// integer number representing the format for a MM-DD-YY HH24:MI Date-Time
				|| dateTimeFormat == MMDDYYYYHHNN_FORMAT							// integer number representing the format for a MM-DD-YYYY HH24:MI Date-Time
				|| dateTimeFormat == MMMDDYYHHNN_FORMAT								// integer number representing the format for a MMM-DD-YY HH24:MI Date-Time
				|| dateTimeFormat == MMMDDYYYYHHNN_FORMAT							// integer number representing the format for a MMM-DD-YYYY HH24:MI Date-Time
				|| dateTimeFormat == XXXDDYYHHNN_FORMAT								// integer number representing the format for a XXX-DD-YY HH24:MI Date-Time
				|| dateTimeFormat == XXXDDYYYYHHNN_FORMAT							// integer number representing the format for a XXX-DD-YYYY HH24:MI Date-Time
				|| dateTimeFormat == MMDDYYHHNNSS_FORMAT						// integer number representing the format for a MM-DD-YY HH24:MI:SS Date-Time
				|| dateTimeFormat == MMDDYYYYHHNNSS_FORMAT						// integer number representing the format for a MM-DD-YYYY HH24:MI:SS Date-Time
				|| dateTimeFormat == MMMDDYYHHNNSS_FORMAT							// integer number representing the format for a MMM-DD-YY HH24:MI:SS Date-Time
				|| dateTimeFormat == MMMDDYYYYHHNNSS_FORMAT						// integer number representing the format for a MMM-DD-YYYY HH24:MI:SS Date-Time
				|| dateTimeFormat == XXXDDYYHHNNSS_FORMAT							// integer number representing the format for a XXX-DD-YY HH24:MI:SS Date-Time
				|| dateTimeFormat == XXXDDYYYYHHNNSS_FORMAT )						// integer number representing the format for a XXX-DD-YYYY HH24:MI:SS Date-Time
		{
			// Month-first formats. Any code not listed here, including unknown ones, is laid out
			// day-first.
			if( this.showDateDelimiter )
				datePart = month + dateDelimiter + day + dateDelimiter + year;
			else
				datePart = month + day + year;
		}
		else
		{
			// Without delimiters the parts run together, e.g. "05Mar2007" or "05032007".
			if( this.showDateDelimiter )
				datePart = day + dateDelimiter + month + dateDelimiter + year;
			else
				datePart = day + month + year;			
		}
		
		/**
		 * Construct the time part of the date-time
		 */
		if( dateTimeFormat != DDMMYYHHNNSS_FORMAT						// integer number representing the format for a DD-MM-YY HH24:MI:SS Date-Time	
				&& dateTimeFormat != DDMMYYYYHHNNSS_FORMAT				// integer number representing the format for a DD-MM-YYYY HH24:MI:SS Date-Time
				&& dateTimeFormat != DDMMMYYHHNNSS_FORMAT				// integer number representing the format for a DD-MMM-YY HH24:MI:SS Date-Time
				&& dateTimeFormat != DDMMMYYYYHHNNSS_FORMAT				// integer number representing the format for a DD-MMM-YYYY HH24:MI:SS Date-Time
				&& dateTimeFormat != DDXXXYYHHNNSS_FORMAT				// integer number representing the format for a DD-XXX-YY HH24:MI:SS Date-Time
				&& dateTimeFormat != DDXXXYYYYHHNNSS_FORMAT				// integer number representing the format for a DD-XXX-YYYY HH24:MI:SS Date-Time
				&& dateTimeFormat != MMDDYYHHNNSS_FORMAT					// integer number representing the format for a MM-DD-YY HH24:MI:SS Date-Time
				&& dateTimeFormat != MMDDYYYYHHNNSS_FORMAT				// integer number representing the format for a MM-DD-YYYY HH24:MI:SS Date-Time
				&& dateTimeFormat != MMMDDYYHHNNSS_FORMAT					// integer number representing the format for a MMM-DD-YY HH24:MI:SS Date-Time
				&& dateTimeFormat != MMMDDYYYYHHNNSS_FORMAT				// integer number representing the format for a MMM-DD-YYYY HH24:MI:SS Date-Time
				&& dateTimeFormat != XXXDDYYHHNNSS_FORMAT					// integer number representing the format for a XXX-DD-YY HH24:MI:SS Date-Time
				&& dateTimeFormat != XXXDDYYYYHHNNSS_FORMAT )				// integer number representing the format for a XXX-DD-YYYY HH24:MI:SS Date-Time
		{
			// Unknown codes also land here and show hours and minutes only. Example: 09:04:07
			// shows "09:04", or "0904" without delimiters.
			if( this.showTimeDelimiter )
				timePart = hour + timeDelimiter + minute;
			else
				timePart = hour + minute;
		}
		else
		{
			if( this.showTimeDelimiter )
				timePart = hour + timeDelimiter + minute + timeDelimiter + second;
			else
				timePart = hour + minute + second;
		}
		
		// If both parts are switched off, the time part is still shown.
		if( this.showDatePart && this.showTimePart )
			setText( datePart + " " + timePart );
		else if ( this.showDatePart )
			setText( datePart );
		else
			setText( timePart );	
		
	}	// end of method displayDateTime()
	
}	// end of class LightDateTimeField
