package com.welrira.textfields;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.Date;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * <p>Title: LightField </p>
 * <p>Description: Compact field component for date</p>
 */
public class LightDateField extends JTextField {

    /** Date value */
    private Calendar dateValue = null; //default date value
    /**
     * Zero is DMY_FORMAT. setDate(String) treats every other value as month first.
     */
    private byte dateInputFormat = 0; //indicate day/month order of input
    private byte dateFormat = MDY_FORMAT; //default date format pattern
    private byte dateDBFormat = 0; //specifies default database format pattern
    /**
     * Used only when displaying. Input accepts any of the characters in validDelimiters.
     */
    private char dateDelimiter = '-'; //default delimiters

    /** Controls for date validation */
    private boolean validateDate = true; //specify wheter to validate date on exit of field
    /**
     * Starts false, so the first focus loss always parses the text.
     */
    private boolean validFormat = false; //if the entered date is of valid format
    private boolean validValue = true; //to specify whether to detect a date as a valid value
    private boolean showDateDelimiter = true; //choose whether to display a date in delimited format (with delimiters)

    /** Control whether to validate field or not on exit of focus pass to this field */
    private boolean validateField = true;

    /**
     * Null until the first focus gain, so valueChanged reports a change before that.
     */
    private String previousValue; //used to hold previous value in situations like change in field

    /** Valid months string arrays and delimiters */
    // Valid month string
    final private static String[] fullMonths = new String[] {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    // Abbreviated month strings
    final private static String[] abrvMonths = new String[] {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    // Valid date delimeters
    final private static String validDelimiters = "-/. ";
    // Century break year
    final private static byte centuryBreak = 50; // years 00 through 49 will be 2000 through 2049, 50 through 99 will be 1950 through 1999

    /** Indicates the day/month order of input */
    public final static byte DMY_FORMAT = 0; // day/month/year
    public final static byte MDY_FORMAT = 1; // month/day/year

    /** Number of date display formats defined below */
    public final static byte numberOfFormats = 12;

    /** Day first formats */
    public final static byte DDMMYY_FORMAT = 0; // dd/mm/yy -->short numeric date
    public final static byte DDMMYYYY_FORMAT = 1; // dd/mm/yyyy -->long numeric date
    public final static byte DDMMMYY_FORMAT = 2; // dd/abrv month/yy -->short abbreviated month date
    public final static byte DDMMMYYYY_FORMAT = 3; // dd/abrv month/yyyy -->long abbreviated month date
    public final static byte DDXXXYY_FORMAT = 4; // dd/long month/yy -->short long month date
    public final static byte DDXXXYYYY_FORMAT = 5; // dd/long month/yyyy -->long long month date

    /** Month first formats */
    public final static byte MMDDYY_FORMAT = 6; // mm/dd/yy -->short numeric date
    public final static byte MMDDYYYY_FORMAT = 7; // mm/dd/yyyy -->long numeric date
    public final static byte MMMDDYY_FORMAT = 8; // abrv month/dd/yy -->short abbreviated month date
    public final static byte MMMDDYYYY_FORMAT = 9; // abrv month/dd/yyyy -->long abbreviated month date
    public final static byte XXXDDYY_FORMAT = 10; // long month/dd/yy -->short long month date
    public final static byte XXXDDYYYY_FORMAT = 11; // long month/dd/yyyy -->long long month date

    /** Supported Database format */
    public final static  byte DEFAULT_FORMAT = 0; // the default database format Format
    public final static byte MSACCESS_FORMAT = 1; // Microsoft Access Format
    public final static byte INFORMIX_FORMAT = 2; // Informix Format
    public final static byte SQLSERVER_FORMAT = 3; // SQLServer Format
    public final static byte MYSQL_FORMAT = 4; // MySQL Format
    public final static byte DERBY_FORMAT = 5; // Derby Format
    public final static byte POSTGRESQL_FORMAT = 6; // PostgreSQL Format

    /**
     * Class Contructors
     */
    /**
     * First constructor, accepts no parameters
     */
    public LightDateField() {
        validateListener();
    }

    /**
     * Second constructor, accepts a column width
     * @param columnWidth column width
     */
    public LightDateField(int columnWidth) {
        super(columnWidth);
        validateListener();
    }

    /**
     * Third constructor
     * @param dateString string value for a date
     * @throws Exception
     */
    public LightDateField(String dateString) throws Exception {
        super(dateString);

        try {
            // A string that cannot be parsed aborts construction. On success the text is replaced
            // by the formatted date.
            setDate(dateString);
            validateListener();
        } catch (Exception error) {
            throw error;
        }
    }

    /**
     * Fourth constructor
     * @param dateString string value for a date
     * @param columnWidth column width
     * @throws Exception
     */
    public LightDateField(String dateString, int columnWidth) throws Exception {
        super(dateString, columnWidth);

        try {
            setDate(dateString);
            validateListener();
        } catch (Exception error) {
            throw error;
        }
    }

    /**
     * Returns date as a Calendar object
     * @return the date
     */
   public Calendar getDate() {
        return dateValue;
    }

    /**
     * Return sql Date by using the value of Calendar
     * @return
     */
    public Date getSQLDate()
    {
        // The Calendar's time of day carries over. setDate(String) sets hours, minutes and seconds
        // to zero, while setDate(java.util.Date) keeps the time it was given.
        if (dateValue == null) {
            return null;
        }
        return new Date(dateValue.getTime().getTime());
    }

    /**
     * This method returns date in a string format which is used to store to a database
     * of a dateValue field
     * @return date formated for database format
     */
    public String getDBDate() {
        // If the date is empty, use null database value.
        if (dateValue == null) {
            // Returned without quotes so it can be put into SQL as the null literal. Every other
            // result of this method is quoted.
            return "NULL";
        }
		// The return value
        String DBDate;  
		// String to hold a formatted day value.  Padded with '0' if needed.
        String day;     // dd
		// String to hold month in valid method.
        String month;   // mm
		// String to hold year in a valid format.
        String year;    // yyyy		
		// Get the day of month.
        int dayNumber = dateValue.get(Calendar.DAY_OF_MONTH);
		// Get the month of year.  Keep in mind that zdd January is month #0.
        int monthNumber = dateValue.get(Calendar.MONTH) + 1;
		// Get the year.
        int yearNumber = dateValue.get(Calendar.YEAR);

		// Format the day properly.  Pad 1 through 9 with a preceeding 0;
        if (dayNumber < 10) {
            // For 9 January 2005 the day is "09" and the month is "Jan".
            day = "0" + dayNumber;
        } else {
            day = Integer.toString(dayNumber);
        }
		// Get the month abbreviation.
        month = abrvMonths[monthNumber - 1];
		// Get the year.
        year = Integer.toString(yearNumber);

        // Format the date based on the DB format passed in.
        switch (dateDBFormat) {
            // '09/Jan/2005' is the database formatted date.
            case DEFAULT_FORMAT:
            case MSACCESS_FORMAT:
            case INFORMIX_FORMAT:
            case SQLSERVER_FORMAT:
                // Gives '09/Jan/2005', quotes included.
                DBDate = "'" + day + "/" + month + "/" + year + "'";
                break;
            // '2005-1-09' is the database formatted date. 
            case MYSQL_FORMAT:
            case DERBY_FORMAT:
            case POSTGRESQL_FORMAT:
                // The month number is not padded, so 9 January 2005 gives '2005-1-09'.
                DBDate = "'" + year + "-" + monthNumber + "-" + day + "'";
                break;

            default:
                // Unknown codes use the day/month/year form.
                DBDate = "'" + day + "/" + month + "/" + year + "'";
        }
        return DBDate;
    }

    /**
     * This method return a date string from a Calendar object passed to the method
     * @return
     */
    public String getDBQueryDate() {
        //If the date is empty (null), use null database value
        if (dateValue == null)
            return "NULL";
        String DBQueryDate = null; // The return value.
        String day;    // dd
        String month;  // mmm
        String year;   // yyyy


        // The day of month.
        int dayNumber = dateValue.get(Calendar.DAY_OF_MONTH);
        // The month of year.  Keep in mind that zdd January is 0.
        int monthNumber = dateValue.get(Calendar.MONTH) + 1;
        // The year.
        int yearNumber = dateValue.get(Calendar.YEAR);

        // Format the day properly.
        if (dayNumber < 10) {
            day = "0" + dayNumber;
        } else {
            day = Integer.toString(dayNumber);
        }
        // Get the month abbreviation.
        month = abrvMonths[monthNumber - 1];
        // Get the year.
        year = Integer.toString(yearNumber);

        // Format the date based on the DB format passed in.
        switch (dateDBFormat) {
            // Unlike getDBDate, the default form and unknown codes return the date without quotes.
            // Access uses # marks instead of quotes.
            case DEFAULT_FORMAT: // 09/Jan/2005 is the database formatted date.
                DBQueryDate = day + "/" + month + "/" + year;
                break;
            case MSACCESS_FORMAT: // #Jan-09-2005# is the database formatted date.
                DBQueryDate = "#" + month + "-" + day + "-" + year + "#";
                break;
            case INFORMIX_FORMAT: // '09-Jan-2005' is the database formatted date.
                DBQueryDate = "'" + day + "-" + month + "-" + year + "'";
                break;
            case SQLSERVER_FORMAT: // '09/Jan/2005' is the database formatted date.
                DBQueryDate = "'" + day + "/" + month + "/" + year + "'";
                break;
            case MYSQL_FORMAT: // '2005-1-09' is the database formatted date.
                DBQueryDate = "'" + year + "-" + monthNumber + "-" + day + "'";
                break;
            case DERBY_FORMAT: // '2005-1-09' is the database formatted date.
                DBQueryDate = "'" + year + "-" + monthNumber + "-" + day + "'";
                break;
            case POSTGRESQL_FORMAT: // '2005-1-09' is the database formatted date.
                DBQueryDate = "'" + year + "-" + monthNumber + "-" + day + "'";
                break;
            default:
                DBQueryDate = day + "/" + month + "/" + year;
        }
        return DBQueryDate;
    }

    /**
     * Get short name for month in string format only for display purpose on a text field
     * @return A string value for month eg 'Jan' 'Feb' etc
     */
    public String getShortMonthName() { //Short months name is to be used
        // Requires a date. While the field is empty dateValue is null, and this throws
        // NullPointerException. Calendar months run from 0, so they index the array directly.
        int monthNumber = dateValue.get(Calendar.MONTH);
        return abrvMonths[monthNumber];
    }

    /**
     * Get full name for month in string format only for display purpose on a text field
     * @return A string value for month eg 'January' 'February' etc A long month names are obtained
     */
    public String getLongMonthName() { //Long months name is to be used
        // Has the same precondition as getShortMonthName.
        int monthNumber = dateValue.get(Calendar.MONTH);
        return fullMonths[monthNumber];
    }

    /**
     * Set the date by using an existing instance of Calendar Object
     * @param dateValue Calendar Instance
     */
    public void setDate(Calendar dateValue) {
        // Stores the given Calendar itself. Later changes to it show in getDate, but the text
        // changes only on the next redisplay.
        this.dateValue = dateValue;
        displayDate();
        validFormat = true;
    }

    public void setDate(java.util.Date dateValue)
    {
        if (dateValue == null)
        { // Send a null value to empty this instance.
            this.dateValue = null;
            setText("");
            validFormat = true;
        }
        else
        { // Send a date value to set date to this instance.
            // Uses the default time zone and locale, and the time of day of the given Date is
            // kept.
            this.dateValue = Calendar.getInstance();
            this.dateValue.setTime(dateValue);
            displayDate();               // Display the formatted date
            validFormat = true;          // This field now has a valid date.
        }
    }

    /**
     * Set the date using the string value of type Day month order of Date
     * separated with "/" "-" "." dd/MM/yyyy
     * @param stringValue The date in a string format dd/MM/yyyy such as 01/01/2003
     * @throws Exception
     */
    public void setDate(String stringValue) throws Exception {
        //If string is empty, consider it as empty date
        if (stringValue.equals("")) {
            // Empty text clears the date, so getSQLDate returns null and the DB methods return
            // "NULL".
            dateValue = null;
            setText(""); //empty text
            validFormat = true; //this is valid date format
            return;
        }
        //Create a Calendar Instance
        Calendar dateVal = Calendar.getInstance();
        //Initialise tokenizer
        StringTokenizer dateString = new StringTokenizer(stringValue, validDelimiters);
        //Create a string array to store tokens
        String[] dateParts = new String[3];

        // A part stays null when fewer than three tokens were entered.
        String datePartDay = null, datePartMonth = null, datePartYear = null;
        // Repeated delimiters collapse, so "01--02--2003" and "01/02-2003" both give three tokens.
        int datePart = 0;

        // first initialise values to 0 to later check if they have been successfully set
        int day = 0;
        int month = 0;
        int year = 0;

        //Extract dates parts (day, month, and year)
        while (dateString.hasMoreTokens()) {
            switch (datePart) {
                case 0:
                case 1:
                case 2:
                    dateParts[datePart] = dateString.nextToken();
                    datePart ++; //next datepart
                    break;
                // A fourth token is rejected, as in "01/02/2003/4".
                default:
                 validFormat = false;
                 throw new Exception("Invalid Format For A Date");
            }
        }
        //Set part values appropriately depending on the input format order of day and month
        if (dateInputFormat == DMY_FORMAT) {
            // "03/04/2005" is 3 April in day-first order and 4 March in month-first order.
            datePartDay = dateParts[0]; //day value
            datePartMonth = dateParts[1]; //month value
            datePartYear = dateParts[2];
        } else {
            datePartDay = dateParts[1]; //day value
            datePartMonth = dateParts[0]; //month value
            datePartYear = dateParts[2];
        }
        // verify and set values for the 3 date parts
        if (datePartDay != null) {
            try {
                // Only the range 1 to 31 is checked here. Whether the day exists in that month is
                // checked after the Calendar is set.
                day = Integer.parseInt(datePartDay);
                if (day < 1 || day > 31) {
                    validFormat = false;
                    throw new Exception("Invalid Value For A Day In Date");
                }
            } catch (NumberFormatException nfe) {
                validFormat = false;
                throw new Exception("Invalid Value For A Day In Date");
            }
        }
        if (datePartMonth != null) {
            // compare case-insensitively with the full and short month names
            for (int i = 0; i < 12; i++) {
                // Month names are accepted in any case and in either input order, as in "12 jan
                // 2005".
                if (datePartMonth.equalsIgnoreCase(fullMonths[i]) || datePartMonth.equalsIgnoreCase(abrvMonths[i])) {
                    month = i + 1;
                    break;
                }
            }
            // No name matched, so the part must be a number from 1 to 12.
            if (month == 0) {
                try {
                    month = Integer.parseInt(datePartMonth);
                    if (month < 1 || month > 12) {
                        validFormat = false;
                        throw new Exception("Invalid Value For A Month In Date");
                    }
                } catch (NumberFormatException nfe) {
					validFormat = false;
					throw new Exception("Invalid Value For A Month In Date");
                }
            }
        }
        if (datePartYear != null) {
            try {
                year = Integer.parseInt(datePartYear);
                // Years up to 99 are moved by the century break: 49 gives 2049, 50 gives 1950, and
                // 5 gives 2005. Larger years are used as typed.
                if (year <= 99) {
                    // apply the century break (years 00-49 will be 2000-2049, 50-99 will be 1950-1999)
                    if (year < centuryBreak) {
                        year += 2000;
                    } else {
                        year += 1900;
                    }
                }
            } catch (NumberFormatException nfe) {
                validFormat = false;
                throw new Exception("Invalid Value For A Year In Date");
            }
        }
        //Set date, month, and year
        dateVal.set(Calendar.DAY_OF_MONTH, day);
        // A missing month or year comes from the current date. In day-first order, "15" means the
        // 15th of this month.
        if (month > 0) { // if one of the date parts isn't properly set, use what is in the dateVal object
            dateVal.set(Calendar.MONTH, month - 1);
        } else {
            month = dateVal.get(Calendar.MONTH) + 1;
        }
        if (year > 0) {
            dateVal.set(Calendar.YEAR, year);
        } else {
            year = dateVal.get(Calendar.YEAR);
        }
        // Sets hours, minutes and seconds to zero so that only the date part is meaningful.
        dateVal.set(Calendar.SECOND, 0);
        dateVal.set(Calendar.MINUTE, 0);
        dateVal.set(Calendar.HOUR_OF_DAY, 0);

        //check if a date can be set based on a provided format
        //ex. (nonLeap Year February has +  29 days) will return false
        if (dateVal.get(Calendar.DATE) == day && dateVal.get(Calendar.MONTH) == month - 1 && dateVal.get(Calendar.YEAR) == year) {
            // dateValue is replaced only here. On any failure above, the previous date stays.
            dateValue = dateVal;
            displayDate();
            validFormat = true;
        } else {
            validFormat = false;
            throw new Exception("Invalid Day Value For The Month In Date");
        }
    }

    /**
     * Sets the display format for the date which is to be dispayed
     * @param dateFormat a format to be used for displaying date :<br>
     * 00 for dd/mm/yy (short) 01 for dd/mm/yyyy (long) 02 for dd/MthName/yy (Month short NAME) 03 for
     * dd/MthName/yyyy (Month short NAME)<br>
     */
    public void setDisplayFormat(byte dateFormat) {
        // The text is not redrawn. The new format shows on the next setDate.
        this.dateFormat = dateFormat;
    }

    /**
     * Sets the display format and the delimiter to be used
     * to separate parts od data (date, month, and year)
     * @param dateFormat the date format<br>
     * 00 for dd/mm/yy (short) 01 for dd/mm/yyyy (long) 02 for dd/MthName/yy (Month short NAME) 03 for
     * dd/MthName/yyyy (Month short NAME)<br>
     * 04 for dd/XxxxName/yy (Month Long NAME) 05 for dd/XxxxName/yyyy (Month Long NAME)<br>
     * 06 for mm/dd/yy (short) 07 for mm/dd/yyyy (long) 08 for MthName/dd/yy (Month short NAME) 09 for MthName/dd/yyyy
     * (Month short NAME)<br>
     * 10 for XxxxName/dd/yy (Month Long NAME) 11 for XxxxName/dd/yyyy (Month Long NAME)
     * @param dateDelimiter the delimiters for separating date parts
     * Valid delimiters : '-', '/', '.', ' '
     * default delimiter is '-'
     */
    public void setDisplayFormat(byte dateFormat, char dateDelimiter) {
        this.dateFormat = dateFormat;
        this.dateDelimiter = dateDelimiter;
    }

    /**
     * Sets the display format the delimiters to be used and database format
     * to separate parts od data (date, month, and year)
     * @param dateFormat the date format<br>
     * 00 for dd/mm/yy (short) 01 for dd/mm/yyyy (long) 02 for dd/MthName/yy (Month short NAME) 03 for
     * dd/MthName/yyyy (Month short NAME)<br>
     * 04 for dd/XxxxName/yy (Month Long NAME) 05 for dd/XxxxName/yyyy (Month Long NAME)<br>
     * 06 for mm/dd/yy (short) 07 for mm/dd/yyyy (long) 08 for MthName/dd/yy (Month short NAME) 09 for MthName/dd/yyyy
     * (Month short NAME)<br>
     * 10 for XxxxName/dd/yy (Month Long NAME) 11 for XxxxName/dd/yyyy (Month Long NAME)
     * @param dateDelimiter the delimiters for separating date parts
     * Valid delimiters : '-', '/', '.', ' '<br>
     * default delimiter is '-'
     * @param dateDBFormat the database format<br>
     * 00 for default or standard format<br>
     * 01 for MSACCESS databases<br>
     * 02 for INFORMIX databases<br>
     * 03 for SQLSERVER databases
     * 04 for MYSQL databases
     * 05 for DERBY databases<br>
     * 06 for POSTGRESQL databases
     */
    public void setDisplayFormat(byte dateFormat, char dateDelimiter, byte dateDBFormat) {
        this.dateFormat = dateFormat;
        this.dateDelimiter = dateDelimiter;
        this.dateDBFormat = dateDBFormat;
    }

    /**
     * Returns the format used to display the date
     * @return dateFormat
     */
    public byte getDateFormat() {
        return dateFormat;
    }

    /**
     * Sets the order dd/mm/yyyy starting format for the date which is to be
     * entered on a field, before it is formated
     * @param dateInputFormat order to enter day and month:<br>
     * 0 for day first, 1 for month first
     */
    public void setDateInputFormat(byte dateInputFormat) {
        // Affects parsing only; any value other than DMY_FORMAT means month first.
        this.dateInputFormat = dateInputFormat;
    }

    /**
     * Sets date database format
     *
     * @param dateDBFormat the database format<br>
     * 00 for default database format<br>
     * 01 for Microsoft Access databases<br>
     * 02 for Informix databases<br>
     * 03 for SQLServer databases<br>
     * 04 for MySql databases<br>
     * 05 for Derby databases<br>
     * 06 for PostgreSQL databases<br>
     */
    public void setDBFormat(byte dateDBFormat) {
        // Affects only getDBDate and getDBQueryDate.
        this.dateDBFormat = dateDBFormat;
    }

    /**
     * Setting the choose to display a delimted date format (date with delimiters) or
     * undelimited format
     * @param format <code>true</code>, to display date in delimitted format otherwise
     *               <code>false</code>
     */
    public void setShowDateDelimiter(boolean format) {
        // Takes effect on the next setDate, since the text is not redrawn here.
        showDateDelimiter =  format;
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
     * Check if a field has a valid format for a date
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
     * Listener to validate date field
     */
    private void validateListener() {
        addFocusListener(new FocusAdapter()
        {
            //Get the the previous value
            @Override
            public void focusGained(FocusEvent fe) {
                setPreviousValue();
            }
           //Update date value, or correction of empty date field
            @Override
            public void focusLost(FocusEvent fe) {
                if (validateField) {
                    try {
                        validDate();
                    } catch (Exception error) {
                        // Showing the modal dialog takes focus from the field. Clearing the flag
                        // keeps focus-lost events during the dialog from parsing again and raising
                        // another dialog.
                        validateDate = false;
                        JOptionPane.showMessageDialog(null, error.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        validateDate = true;
                    }
            }
        }
        });
    }

    /**
     * Set the previous value of an entered date
     */
    private void setPreviousValue() {
        previousValue = getText();
    }

    /**
     * Validate date for an entered value
     * @throws Exception
     */
    private void validDate() throws Exception {
        if (isValidFormat() && isValid() && ! valueChanged()) {
            return; //no need to validate, on valid format and previous entered value
        }
        // When validation is suspended, nothing is parsed and validFormat keeps its last value.
        if (validateDate) {
            try {
                // On success the text is rewritten in display format. On failure validFormat is
                // already false and the old date is kept.
                setDate(getText()); //force to update the date value
            } catch (Exception error) {
                requestFocus(); //set focus on this field
                throw error; //throw the error to upper level
            }
        }
    }

    /**
     * This internal method displays the date in formatted form
     */
    private void displayDate() {
       
		//String to hold a formatted day value.  Padded with '0' if needed.
		String day;     
		// String to hold month in valid method.
        String month;   
		// String to hold year in a valid format.
        String year;    
        // Get the day of month.
        int dayNumber = dateValue.get(Calendar.DAY_OF_MONTH);
        // Get the month of year.  Keep in mind that January is month #0.
        int monthNumber = dateValue.get(Calendar.MONTH) + 1;
        // Get the year.
        int yearNumber = dateValue.get(Calendar.YEAR);

        // Format the day properly.
        if (dayNumber < 10) {
            day = "0" + dayNumber;
        } else {
            day = Integer.toString(dayNumber);
        }
        // Format the month properly.
        if (monthNumber < 10) {
            month = "0" + monthNumber;
        } else {
            month = Integer.toString(monthNumber);
        }
        // Get the year.
        year = Integer.toString(yearNumber);

		// Format the date in the proper format based on dateFormat passed in.
        switch (dateFormat) {
            case DDMMYY_FORMAT:
            case MMDDYY_FORMAT:
                // Takes the third and fourth characters, so 2005 gives "05". This needs a year of
                // at least four digits, such as the two-digit mapping always produces.
                year = year.substring(2, 4); // Shorten year.
                break;
            case DDMMMYY_FORMAT:
            case MMMDDYY_FORMAT:
                month = abrvMonths[monthNumber - 1]; // Set month to short Monthname
                year = year.substring(2, 4); // Shorten year.
                break;
            case DDMMMYYYY_FORMAT:
            case MMMDDYYYY_FORMAT:
				month = abrvMonths[monthNumber - 1]; // Set month to short Monthname
                break;
            case DDXXXYY_FORMAT:
            case XXXDDYY_FORMAT:
                month = fullMonths[monthNumber - 1]; // Set month to long Monthname
                year = year.substring(2, 4); // Shorten year.
                break;
            case DDXXXYYYY_FORMAT:
            case XXXDDYYYY_FORMAT:
				month = fullMonths[monthNumber - 1]; // Set month to long Monthname
                // Codes outside 0 to 11 match no case and show day first with padded numbers and a
                // four-digit year.
                break;
        }
        //Rearrange date to month / day order if required, and letve dd/mm/yyyy as it is
        if (dateFormat == MMDDYY_FORMAT || dateFormat == MMDDYYYY_FORMAT || dateFormat == MMMDDYY_FORMAT || 
                dateFormat == MMMDDYYYY_FORMAT || dateFormat == XXXDDYY_FORMAT || 
                dateFormat == XXXDDYYYY_FORMAT) {
            if (showDateDelimiter) {
                // For 9 January 2005 in MMMDDYYYY_FORMAT with '-', this gives "Jan-09-2005".
                setText(month + dateDelimiter + day + dateDelimiter + year);
            } else {
                // Without delimiters the parts run together, as in "01092005" for MMDDYYYY_FORMAT.
                setText(month + day + year);
            }
        } else { 
			// keep the day / month / year order.
            if (showDateDelimiter) {
                setText(day + dateDelimiter + month + dateDelimiter + year);
            } else {
                setText(day + month + year);
            }
        }
    }
}
