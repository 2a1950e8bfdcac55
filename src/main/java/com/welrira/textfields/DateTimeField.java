package com.welrira.textfields;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/*

A Text Field Field Which Allows The Format To Be Set For Date & Time Data Types.

This Files Contains The Following Classes

DateTimeField

DateTime Text Field With Custom Pop-Up Menu:

2 Date Input Formats:

DMY_FORMAT : Day Month Year (Default)
MDY_FORMAT : Month Day Year

24 Valid Format Options:

->DDMMYYHHNN_FORMAT
->DDMMYYYYHHNN_FORMAT (Default)
->DDMMMYYHHNN_FORMAT
->DDMMMYYYYHHNN_FORMAT
->DDXXXYYHHNN_FORMAT
->DDXXXYYYYHHNN_FORMAT
->DDMMYYHHNNSS_FORMAT
->DDMMYYYYHHNNSS_FORMAT
->DDMMMYYHHNNSS_FORMAT
->DDMMMYYYYHHNNSS_FORMAT
->DDXXXYYHHNNSS_FORMAT
->DDXXXYYYYHHNNSS_FORMAT
->MMDDYYHHNN_FORMAT
->MMDDYYYYHHNN_FORMAT
->MMMDDYYHHNN_FORMAT
->MMMDDYYYYHHNN_FORMAT
->XXXDDYYHHNN_FORMAT
->XXXDDYYYYHHNN_FORMAT
->MMDDYYHHNNSS_FORMAT
->MMDDYYYYHHNNSS_FORMAT
->MMMDDYYHHNNSS_FORMAT
->MMMDDYYYYHHNNSS_FORMAT
->XXXDDYYHHNNSS_FORMAT
->XXXDDYYYYHHNNSS_FORMAT

Input Date Time Check Takes Place When User Moves
To Another Control Which Will Correct The Value Such That
This Class Will Know About The Change.

Optional Setting To Prevent Incorrect Dates And Times Being Entered
I.e. Will Not Allow 01/02/2005 25:00 As Incorrect Hour Value

*/
public class DateTimeField extends TextField
{
    // The date time value
    private Calendar dateTimeValue = null;
    // Input date format (DMY_FORMAT or MDY_FORMAT)
    private byte dateInputFormat = DMY_FORMAT;
    // Display date time format (using 24 valid format constants)
    private byte dateTimeFormat = MDY_FORMAT;
    // Database date time format (DEFAULT_FORMAT=0 to POSTGRESQL_FORMAT=6)
    private byte dateTimeDBFormat = DEFAULT_FORMAT;
    // Default date and time delimiters
    private char dateDelimiter = '-', timeDelimiter = ':';
    // Should we validate the date time, if an incorrect value entered?
    private boolean validateDateTime = true;
    // Is the current date time string in correct format? If so date time object has a value
    private boolean validFormat = false;
    // Is the date time field valid e.g. not required field and empty
    private boolean validValue = true;
    // Show date delimiter
    private boolean showDateDelimiter = true;
    // Show time delimiter
    private boolean showTimeDelimiter = true;
    // Show date part of date time
    private boolean showDatePart = true;
    // Show time part of date time
    private boolean showTimePart = true;
    // Allow control to be validated?
    private boolean validateField = true;
    // Previous value entered into field
    private String previousValue;
    /**
     * Index 0 is January, matching Calendar.MONTH numbering, so a month number from 1 to 12 must
     * have 1 taken off before it indexes this array. Parsing matches these names
     * case-insensitively, and the full-name display formats write them out.
     */
    private static final String[] fullMonths ={"January","February","March","April","May","June",
                                                "July","August","September","October","November",
                                                "December"}; // Months of Year
    /**
     * Same indexing as fullMonths. These English abbreviations are accepted when parsing and are
     * written in the MMM display formats and in the default, MS Access and SQL Server database
     * strings, whatever the locale.
     */
    private static final String[] abrvMonths ={"Jan","Feb","Mar","Apr","May","Jun",
                                                "Jul","Aug","Sep","Oct","Nov",
                                                "Dec"}; // Abbreviated Months of Year
    /**
     * Any run of these characters separates parts when parsing, so 17/08/07 14:30, 17-08-07 14.30
     * and 17 08 07 14 30 all split into the same five parts. Because the dash is a delimiter, a
     * minus sign never reaches the number parsing.
     */
    private static final String validDelimiters = "-/.: "; // Valid delimiters
    /**
     * Two-digit years below this value land in the 2000s and the rest in the 1900s: 07 becomes
     * 2007, 49 becomes 2049, 50 becomes 1950. Years above 99 are kept as written.
     */
    private static final byte centuryBreak = 50; // Century For Year Between 1950-2049;

    // INPUT Formats
    public final static byte DMY_FORMAT = 0, // Default
                                MDY_FORMAT = 1,
                                numberOfFormats = 24;
    // DISPLAY Formats
    public final static byte DDMMYYHHNN_FORMAT = DMY_FORMAT,
                                DDMMYYYYHHNN_FORMAT = 1, // Default
                                DDMMMYYHHNN_FORMAT = 2,
                                DDMMMYYYYHHNN_FORMAT = 3,
                                DDXXXYYHHNN_FORMAT = 4,
                                DDXXXYYYYHHNN_FORMAT = 5,
                                DDMMYYHHNNSS_FORMAT = 6,
                                DDMMYYYYHHNNSS_FORMAT = 7,
                                DDMMMYYHHNNSS_FORMAT = 8,
                                DDMMMYYYYHHNNSS_FORMAT = 9,
                                DDXXXYYHHNNSS_FORMAT = 10,
                                DDXXXYYYYHHNNSS_FORMAT = 11,
                                MMDDYYHHNN_FORMAT = 12,
                                MMDDYYYYHHNN_FORMAT = 13,
                                MMMDDYYHHNN_FORMAT = 14,
                                MMMDDYYYYHHNN_FORMAT = 15,
                                XXXDDYYHHNN_FORMAT = 16,
                                XXXDDYYYYHHNN_FORMAT = 17,
                                MMDDYYHHNNSS_FORMAT = 18,
                                MMDDYYYYHHNNSS_FORMAT = 19,
                                MMMDDYYHHNNSS_FORMAT = 20,
                                MMMDDYYYYHHNNSS_FORMAT = 21,
                                XXXDDYYHHNNSS_FORMAT = 22,
                                XXXDDYYYYHHNNSS_FORMAT = 23;

    // DB Formats
    public final static byte DEFAULT_FORMAT = 0,       // Default format
                                MSACCESS_FORMAT = 1,    // MS Access
                                INFORMIX_FORMAT = 2,    // Informix
                                SQLSERVER_FORMAT = 3,   // SQL Server
                                MYSQL_FORMAT = 4,      // MySQL
                                DERBY_FORMAT = 5,  // Derby
                                POSTGRESQL_FORMAT = 6; // PostgreSQL

    // DateTimeField
    public DateTimeField()
    {
        // Every constructor adds the menu and the focus listener. Typed text is only parsed later,
        // when focus leaves the field.
        super();
        addCustomPopupMenu(); // Add the custom pop-up menu
        validateListener(); // Add any validation checking
    }

    public DateTimeField(int columnWidth)
    {
        super(columnWidth);
        addCustomPopupMenu(); // Add the custom pop-up menu
        validateListener(); // Add any validation checking
    }

    public DateTimeField(String dateTime)
            throws Exception
    {
        // The base class gets the raw text first, and setDateTime below replaces it with the
        // display-format text once it parses.
        super(dateTime);
        addCustomPopupMenu(); // Add the custom pop-up menu
        // Check valid date time value
        try
        {
            // A value that fails to parse makes construction fail with the parse message, so no
            // field is returned holding an unparsed initial value.
            setDateTime(dateTime);
            // Added only after the initial value has parsed.
            validateListener(); // Add any validation checking
        }
        catch (Exception exp)
        {
            throw exp;
        }
    }

    public DateTimeField(String dateTime, int columnWidth)
            throws Exception
    {
        super(dateTime, columnWidth);
        addCustomPopupMenu(); // Add the custom pop-up menu
        // Check valid date time value
        try
        {
            // Same order as the single-argument form: parse first, then attach the listener.
            setDateTime(dateTime);
            validateListener(); // Add any validation checking
        }
        catch (Exception exp)
        {
            throw exp;
        }
    }

    /*
    *   Adds a custom pop-up menu
    */
    private void addCustomPopupMenu()
    {
        // Current time menu item
        JMenuItem menuItem = new JMenuItem("Current time");
        menuItem.setMnemonic('U');
        menuItem.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent ae)
            {
                // Replaces the held value with the present moment and marks the format valid.
                // Seconds are kept even when the display format hides them.
                setDateTime(Calendar.getInstance());
            }
        });

        // Checked once, when the menu is built. A field that starts read-only or disabled gets the
        // item greyed out so it cannot overwrite the value.
        if (!isEditable() || !isEnabled())
            menuItem.setEnabled(false);

        // Store custom menu in vector
        Vector<JMenuItem> customPopupMenus = new Vector<JMenuItem>();
        customPopupMenus.addElement(menuItem);
        setCustomPopupMenus(customPopupMenus);
    }

    /*
    *  Get Date Time object value from the Date Time field
    */
    public Calendar getDateTime()
    {
        // Returns the held Calendar itself, not a copy, so changes the caller makes alter this
        // field's value without redrawing the text. Null when the field is empty. After a failed
        // parse it still holds the last value that parsed.
        return (dateTimeValue);
    }

    /*
    *  Returns a string in the required format (DBDateTimeFormat) for reading the current date time value
    *   from the database.
    */
    public String getDBDateTime()
    {
        // An empty field becomes the bare SQL keyword NULL, unquoted, while every real value comes
        // back quoted.
        if (dateTimeValue == null)
        {
            return ("NULL");
        }

        // Get the date and time parts
        int dayNumber = dateTimeValue.get(Calendar.DAY_OF_MONTH), monthNumber = dateTimeValue.get(Calendar.MONTH) + 1,
                yearNumber = dateTimeValue.get(Calendar.YEAR), hourNumber = dateTimeValue.get(Calendar.HOUR_OF_DAY),
                minuteNumber = dateTimeValue.get(Calendar.MINUTE), secondNumber = dateTimeValue.get(Calendar.SECOND);
        String day, month, year, hour, minute, second, DBDateTime;

        // Day, hour, minute and second are padded to two digits, but the numeric month is not. For
        // example, 21 May 2007 9:05:03 gives day 21, month number 5 and hour 09.
        if (dayNumber < 10)
            day = "0" + dayNumber;
        else
            day = Integer.toString(dayNumber);

        // monthNumber is 1 to 12 here because Calendar.MONTH runs 0 to 11.
        month = abrvMonths[monthNumber - 1];
        year = Integer.toString(yearNumber);

        if (hourNumber < 10)
            hour = "0" + hourNumber;
        else
            hour = Integer.toString(hourNumber);

        if (minuteNumber < 10)
            minute = "0" + minuteNumber;
        else
            minute = Integer.toString(minuteNumber);

        if (secondNumber < 10)
            second = "0" + secondNumber;
        else
            second = Integer.toString(secondNumber);

        // Obtain correct format date time
        switch (dateTimeDBFormat)
        {
            // '20/Dec/2006 10:45:22'
            case DEFAULT_FORMAT:
            // MS Access and SQL Server share the default form here: '20/Dec/2006 10:45:22', day
            // first with the English month abbreviation.
            case MSACCESS_FORMAT:
            case SQLSERVER_FORMAT:
            {
                DBDateTime = "'" + day + "/" + month + "/" + year + " " + hour + ":" + minute + ":" + second + "'";
            }
            break;
            // '2007-5-21 10:45:22'
            case INFORMIX_FORMAT:
                case MYSQL_FORMAT:
                case DERBY_FORMAT:
                case POSTGRESQL_FORMAT:
                {
                    // Both branches build the same year-month-day text, so the input order never
                    // changes the output. For example, 21 May 2007 10:45:22 gives '2007-5-21
                    // 10:45:22'.
                    if (dateInputFormat == DMY_FORMAT) // DMY format
                    {
                        DBDateTime = "'" + year + "-" + monthNumber + "-" + day + " " + hour + ":" +
                                minute + ":" + second + "'";
                    }
                    else // MDY format
                    {
                    DBDateTime = "'" + year + "-" + monthNumber + "-" + day + " " + hour + ":" +
                                    minute + ":" + second + "'";
                    }
                }
                break;
            // Any unrecognised DB format code falls back to the quoted day/month-name/year form.
            default:
                {
                    DBDateTime = "'" + day + "/" + month + "/" + year + " " + hour + ":" + minute + ":" + second + "'";
                }
        }

        return (DBDateTime);
    }

    /*
    *  Returns a string in the required format (DBDateTimeFormat) for viewing the current date time value
    *   from the database.
    */
    public String getDBQueryDateTime()
    {
        // Same NULL rule as getDBDateTime. This variant differs only for DEFAULT_FORMAT and
        // unknown codes, which come back unquoted, and for MS Access, which uses # delimiters with
        // the month first.
        if (dateTimeValue == null)
        {
            return ("NULL");
        }

        // Get the date and time parts
        int dayNumber = dateTimeValue.get(Calendar.DAY_OF_MONTH), monthNumber = dateTimeValue.get(Calendar.MONTH) + 1,
                yearNumber = dateTimeValue.get(Calendar.YEAR), hourNumber = dateTimeValue.get(Calendar.HOUR_OF_DAY),
                minuteNumber = dateTimeValue.get(Calendar.MINUTE), secondNumber = dateTimeValue.get(Calendar.SECOND);
        String day, month, year, hour, minute, second, DBQueryDateTime;

        if (dayNumber < 10)
            day = "0" + dayNumber;
        else
            day = Integer.toString(dayNumber);

        month = abrvMonths[monthNumber - 1];
        year = Integer.toString(yearNumber);

        if (hourNumber < 10)
            hour = "0" + hourNumber;
        else
            hour = Integer.toString(hourNumber);

        if (minuteNumber < 10)
            minute = "0" + minuteNumber;
        else
            minute = Integer.toString(minuteNumber);

        if (secondNumber < 10)
            second = "0" + secondNumber;
        else
            second = Integer.toString(secondNumber);

        // Obtain correct format date time
        switch (dateTimeDBFormat)
        {
            // 20/Dec/2006 10:45:22
            case DEFAULT_FORMAT:
                {
                    // Unquoted, unlike the default form of getDBDateTime.
                    DBQueryDateTime = day + "/" + month + "/" + year + " " + hour + ":" + minute + ":" + second;
                }
                break;
            // #Jan-05-2007 10:45:22#
            case MSACCESS_FORMAT:
            {
                // The month abbreviation comes first, then the padded day: 5 Jan 2007 10:45:22
                // gives #Jan-05-2007 10:45:22#.
                DBQueryDateTime = "#" + month + "-" + day + "-" + year + " " + hour + ":" + minute + ":" + second + "#";
            }
            break;
            // '2007-5-21 10:45:22'
            case INFORMIX_FORMAT:
            {
                if (dateInputFormat == DMY_FORMAT) // DMY format
                {
                    DBQueryDateTime = "'" + year + "-" + monthNumber + "-" + day + " " + hour + ":" +
                                        minute + ":" + second + "'";
                }
                else // MDY format
                {
                DBQueryDateTime = "'" + year + "-" + monthNumber + "-" + day + " " + hour + ":" +
                                    minute + ":" + second + "'";
                }
            }
            break;
            // '20/Dec/2006 10:45:22'
        case SQLSERVER_FORMAT:
            {
                DBQueryDateTime = "'" + day + "/" + month + "/" + year + " " + hour + ":" + minute + ":" + second + "'";
            }
            break;
            // '2007-5-21 10:45:22'
        case MYSQL_FORMAT:
            {
                if (dateInputFormat == DMY_FORMAT) // DMY format
                {
                    DBQueryDateTime = "'" + year + "-" + monthNumber + "-" + day + " " + hour + ":" +
                                        minute + ":" + second + "'";
                }
                else // MDY format
                {
                DBQueryDateTime = "'" + year + "-" + monthNumber + "-" + day + " " + hour + ":" +
                                    minute + ":" + second + "'";
                }
            }
            break;
            // '2007-5-21 10:45:22'
        case DERBY_FORMAT:
            {
                if (dateInputFormat == DMY_FORMAT) // DMY format
                {
                    DBQueryDateTime = "'" + year + "-" + monthNumber + "-" + day + " " + hour + ":" +
                                        minute + ":" + second + "'";
                }
                else // MDY format
                {
                DBQueryDateTime = "'" + year + "-" + monthNumber + "-" + day + " " + hour + ":" +
                                    minute + ":" + second + "'";
                }
            }
            break;
            // '2007-5-21 10:45:22'
        case POSTGRESQL_FORMAT:
            {
                if (dateInputFormat == DMY_FORMAT) // DMY format
                {
                    DBQueryDateTime = "'" + year + "-" + monthNumber + "-" + day + " " + hour + ":" +
                                        minute + ":" + second + "'";
                }
                else // MDY format
                {
                DBQueryDateTime = "'" + year + "-" + monthNumber + "-" + day + " " + hour + ":" +
                                    minute + ":" + second + "'";
                }
            }
            break;
            // Unknown codes give the unquoted default form.
            default:
                {
                    DBQueryDateTime = day + "/" + month + "/" + year + " " + hour + ":" + minute + ":" + second;
                }
        }

        return (DBQueryDateTime);
    }

    /*
    *  Returns a string with a month's abbreviated reference.
    */
    public String getShortMonthName()
    {
        // Get the month name
        int monthNumber = dateTimeValue.get(Calendar.MONTH);
        // Call only when the field holds a value, since dateTimeValue is null when the field is
        // empty. Calendar.MONTH is already 0-based, so it indexes the array directly.
        return (abrvMonths[monthNumber]);
    }

    /*
    *  Sets a date time object value into the Date Time text field
    */
    public void setDateTime(Calendar dateTimeValue)
    {
        // Expects a non-null Calendar, because displayDateTime reads its fields; clearing goes
        // through the Date or String overload. The caller's object is kept by reference, not
        // copied.
        this.dateTimeValue = dateTimeValue;
        displayDateTime();
        // Marks the text as matching the held value. Focus loss then skips re-parsing while the
        // text is unchanged and setValid has not set the field to false.
        validFormat = true;
    }

    /*
     *  Sets a Date object value into the Date Time text field
     */
    public void setDateTime(Date dateTime)
    {
        // Null clears both the value and the text, and counts as a valid format.
        if (dateTime == null)
        {
            dateTimeValue = null;
            setText("");
            validFormat = true;
        }
        else
        {
            // A fresh Calendar in the default time zone and locale, so the Date argument itself is
            // not retained.
            dateTimeValue = Calendar.getInstance();
            dateTimeValue.setTime(dateTime);
            displayDateTime();
            validFormat = true;
        }
    }

    /*
    *  Verifies date time String value is in correct format before setting into the date time variable
    */
    public void setDateTime(String dateTime)
            throws Exception
    {
        // Empty string?
        if (dateTime.equals(""))
        {
            // An empty string clears the value and is accepted as a valid format. Whether an empty
            // field is acceptable is left to setValid. The argument must not be null, since equals
            // is called on it.
            dateTimeValue = null;
            setText("");
            validFormat = true;
            return;
        }

        // Default day, month, year value
        Calendar dateTimeVal = Calendar.getInstance();

        // Get day, month, year values, remove any delimiters
        StringTokenizer dateTimeString = new StringTokenizer(dateTime, validDelimiters);
        // Holds up to six parts in token order. Unused slots stay null and their fields fall back
        // to the defaults below.
        String[] dateTimeParts = new String[6]; // Day, month, year, hour, minute, second
        String dateTimePartDay = null, dateTimePartMonth = null, dateTimePartYear = null;
        int dateTimePart = 0, day = 0, month = 0, year = 0, hour = 0, minute = 0, second = 0,
               i = 0;

        // Split date time into day, month, year, hour, minute and second
        while (dateTimeString.hasMoreTokens())
        {
            // A seventh token throws before anything is stored, e.g. 17/08/2007 14:30:00 00.
            switch (dateTimePart)
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                {
                    dateTimeParts[dateTimePart] = dateTimeString.nextToken();
                    ++dateTimePart;
                }
                break;
                default:
                {
                    validFormat = false;
                    throw new Exception("Invalid Format For A Date-Time");
                }
            }
        }

        // Only DMY_FORMAT reads the day first; any other input format is read month first. Parts 3
        // to 5 are always hour, minute and second in either order.
        if (dateInputFormat == DMY_FORMAT)
        {
            dateTimePartDay = dateTimeParts[0];
            dateTimePartMonth = dateTimeParts[1];
            dateTimePartYear = dateTimeParts[2];
        }
        else
        {
            // 17/08/07 under DMY and 08/17/07 under MDY both give day 17, month 8, year 2007.
            dateTimePartDay = dateTimeParts[1];
            dateTimePartMonth = dateTimeParts[0];
            dateTimePartYear = dateTimeParts[2];
        }

        // Check the day
        if (dateTimePartDay != null)
        {
            try
            {
                // A missing day part leaves day at 0, which fails the day-of-month check at the
                // end, so a day is always required. Under DMY a lone 15 means the 15th of the
                // current month and year at midnight. Under MDY a lone token is the month, so it
                // fails.
                day = Integer.parseInt(dateTimePartDay);

                // Valid day value?
                if (day < 1 || day > 31)
                {
                    // Only the coarse 1 to 31 range is checked here. Days past the end of the
                    // month are caught after the Calendar is built.
                    validFormat = false;
                    throw new Exception("Invalid Value For A Day In Date-Time");
                }
            }
            catch (NumberFormatException nfe)
            {
                validFormat = false;
                throw new Exception("Invalid Value For A Day In Date-Time");
            }
        }

        // Check the month
        if (dateTimePartMonth != null)
        {
            // Check for abbreviated and full month names
            for (i = 0; i < 12; ++i)
            {
                // Full or abbreviated month name
                if (dateTimePartMonth.equalsIgnoreCase(fullMonths[i]) ||
                        dateTimePartMonth.equalsIgnoreCase(abrvMonths[i]))
                {
                    // Names are tried before numbers, so Aug, august and 8 all give month 8.
                    month = i + 1;
                    break;
                }
            }

            // Didn't match month name?
            if (month == 0)
            {
                try
                {
                    // Reached only when no name matched. A number outside 1 to 12, or any other
                    // text, is rejected.
                    month = Integer.parseInt(dateTimePartMonth);

                    // Valid month value?
                    if (month < 1 || month > 12)
                    {
                        validFormat = false;
                        throw new Exception("Invalid Value For A Month In Date-Time");
                    }

                }
                catch (NumberFormatException nfe)
                {
                    validFormat = false;
                    throw new Exception("Invalid Value For A Month In Date-Time");
                }
            }
        }

        // Check the year
        if (dateTimePartYear != null)
        {
            try
            {
                // A missing year part leaves year at 0, and the current year is used below.
                year = Integer.parseInt(dateTimePartYear);

                // Change to correct century, i.e. 2000 rather than 00
                if (year <= 99)
                {
                    // 00 becomes 2000, so after this step a year of 0 can only mean the part was
                    // absent.
                    if (year < centuryBreak)
                    {
                        year += 2000;
                    }
                    else
                    {
                        year += 1900;
                    }
                }
            }
            catch (NumberFormatException nfe)
            {
                validFormat = false;
                throw new Exception("Invalid Value For A Year In Date-Time");
            }
        }

        // Check the hour
        if (dateTimeParts[3] != null)
        {
            try
            {
                // Hours are 24-hour. 25:00 is rejected here rather than rolled into the next day
                // by the Calendar. Missing time parts stay 0, so 17/08/07 alone means midnight.
                hour = Integer.parseInt(dateTimeParts[3]);

                // Valid hour value?
                if (hour < 0 || hour > 23)
                {
                    validFormat = false;
                    throw new Exception("Invalid Value For An Hour In Date-Time");
                }
            }
            catch (NumberFormatException nfe)
            {
                validFormat = false;
                throw new Exception("Invalid Value For An Hour In Date-Time");
            }
        }

        // Check minutes
        if (dateTimeParts[4] != null)
        {
            try
            {
                // A missing minute part stays 0, so 17/08/07 14 means 14:00.
                minute = Integer.parseInt(dateTimeParts[4]);

                // Valid minute value?
                if (minute < 0 || minute > 59)
                {
                    validFormat = false;
                    throw new Exception("Invalid Value For Minutes In Date-Time");
                }
            }
            catch (NumberFormatException nfe)
            {
                validFormat = false;
                throw new Exception("Invalid Value For Minutes In Date-Time");
            }
        }

        // Check seconds
        if (dateTimeParts[5] != null)
        {
            try
            {
                // Seconds may be typed even when the display format hides them; they are still
                // kept in the value.
                second = Integer.parseInt(dateTimeParts[5]);

                // Valid second value?
                if (second < 0 || second > 59)
                {
                    validFormat = false;
                    throw new Exception("Invalid Value For Seconds In Date-Time");
                }
            }
            catch (NumberFormatException nfe)
            {
                validFormat = false;
                throw new Exception("Invalid Value For Seconds In Date-Time");
            }
        }

        // Check if valid day date time
        dateTimeVal.set(Calendar.DAY_OF_MONTH, day);

        // Month 0 means no month part was given, so the current month is kept. The else branch
        // fills month in so the read-back check below compares against it.
        if (month > 0)
        {
            dateTimeVal.set(Calendar.MONTH, month - 1);
            // Subtract 1 from month because they are numbered
            // at zero index
        }
        else
        {
            month = dateTimeVal.get(Calendar.MONTH) + 1;
            // Add 1 back to month because used in check below
        }
        // Year 0 likewise means the part was absent, so the current year is kept.
        if (year > 0)
        {
            dateTimeVal.set(Calendar.YEAR, year);
        }
        else
        {
            year = dateTimeVal.get(Calendar.YEAR);
        }

        // Add the hour, minutes and seconds
        dateTimeVal.set(Calendar.HOUR_OF_DAY, hour);
        dateTimeVal.set(Calendar.MINUTE, minute);
        dateTimeVal.set(Calendar.SECOND, second);

        // If these differ then invalid day for month
        if (dateTimeVal.get(Calendar.DAY_OF_MONTH) == day && dateTimeVal.get(Calendar.MONTH) == month - 1 &&
                dateTimeVal.get(Calendar.YEAR) == year)
        {
            // Only a value that reads back unchanged replaces the held one. On every throw in this
            // method the previous value stays while validFormat goes false, and the text is left
            // as typed.
            this.dateTimeValue = dateTimeVal;
            displayDateTime();
            validFormat = true;
        }
        else
        {
            // Calendar.getInstance() is lenient, so an impossible date rolls over instead of
            // failing: 31/04/2007 becomes 1 May, and the day no longer reads back as 31. Fields
            // set above are resolved only at the first get, so setting the day before the month
            // and year does not roll it over early.
            validFormat = false;
            throw new Exception("Invalid Day Value For The Month In Date-Time");
        }
    }

    /*
    *  Set the date time display format
    *
    *  Use any of the valid format options:
    *
    *  DDMMYYHHNN_FORMAT = 0;
    *
    *  DDMMYYYYHHNN_FORMAT = 1; // Default
    *
    *  DDMMMYYHHNN_FORMAT = 2;
    *
    *  DDMMMYYYYHHNN_FORMAT = 3;
    *
    *  DDXXXYYHHNN_FORMAT = 4;
    *
    *  DDXXXYYYYHHNN_FORMAT = 5;
    *
    *  DDMMYYHHNNSS_FORMAT = 6;
    *
    *  DDMMYYYYHHNNSS_FORMAT = 7;
    *
    *  DDMMMYYHHNNSS_FORMAT = 8;
    *
    *  DDMMMYYYYHHNNSS_FORMAT = 9;
    *
    *  DDXXXYYHHNNSS_FORMAT = 10;
    *
    *  DDXXXYYYYHHNNSS_FORMAT = 11;
    *
    *  MMDDYYHHNN_FORMAT = 12;
    *
    *  MMDDYYYYHHNN_FORMAT = 13;
    *
    *  MMMDDYYHHNN_FORMAT = 14;
    *
    *  MMMDDYYYYHHNN_FORMAT = 15;
    *
    *  XXXDDYYHHNN_FORMAT = 16;
    *
    *  XXXDDYYYYHHNN_FORMAT = 17;
    *
    *  MMDDYYHHNNSS_FORMAT = 18;
    *
    *  MMDDYYYYHHNNSS_FORMAT = 19;
    *
    *  MMMDDYYHHNNSS_FORMAT = 20;
    *
    *  MMMDDYYYYHHNNSS_FORMAT = 21;
    *
    *  XXXDDYYHHNNSS_FORMAT = 22;
    *
    *  XXXDDYYYYHHNNSS_FORMAT = 23;
    *
    *  @param dateTimeFormat  The date time display format you want to use
    */
    public void setDisplayFormat(byte dateTimeFormat)
    {
        // Stored only; the shown text is not reformatted until the next value is set. DMY_FORMAT
        // and MDY_FORMAT share the values 0 and 1 with DDMMYYHHNN_FORMAT and DDMMYYYYHHNN_FORMAT,
        // so passing an input constant here selects those display formats. Codes outside 0 to 23
        // display as day, numeric month, four-digit year, hours and minutes.
        this.dateTimeFormat = dateTimeFormat;
    }

    /*
    *  Set the date time display format
    *
    *  Use any of the valid format options:
    *
    *  DDMMYYHHNN_FORMAT = 0;
    *
    *  DDMMYYYYHHNN_FORMAT = 1;    // Default
    *
    *  DDMMMYYHHNN_FORMAT = 2;
    *
    *  DDMMMYYYYHHNN_FORMAT = 3;
    *
    *  DDXXXYYHHNN_FORMAT = 4;
    *
    *  DDXXXYYYYHHNN_FORMAT = 5;
    *
    *  DDMMYYHHNNSS_FORMAT = 6;
    *
    *  DDMMYYYYHHNNSS_FORMAT = 7;
    *
    *  DDMMMYYHHNNSS_FORMAT = 8;
    *
    *  DDMMMYYYYHHNNSS_FORMAT = 9;
    *
    *  DDXXXYYHHNNSS_FORMAT = 10;
    *
    *  DDXXXYYYYHHNNSS_FORMAT = 11;
    *
    *  MMDDYYHHNN_FORMAT = 12;
    *
    *  MMDDYYYYHHNN_FORMAT = 13;
    *
    *  MMMDDYYHHNN_FORMAT = 14;
    *
    *  MMMDDYYYYHHNN_FORMAT = 15;
    *
    *  XXXDDYYHHNN_FORMAT = 16;
    *
    *  XXXDDYYYYHHNN_FORMAT = 17;
    *
    *  MMDDYYHHNNSS_FORMAT = 18;
    *
    *  MMDDYYYYHHNNSS_FORMAT = 19;
    *
    *  MMMDDYYHHNNSS_FORMAT = 20;
    *
    *  MMMDDYYYYHHNNSS_FORMAT = 21;
    *
    *  XXXDDYYHHNNSS_FORMAT = 22;
    *
    *  XXXDDYYYYHHNNSS_FORMAT = 23;
    *
    *  @param dateTimeFormat	  The date time display format you want to use
    *
    *  @param dateDelimiter	  The date delimiter character between the day, month and year adjoining parts.
    *							  Value can be any of	-	(dash character)
    *													/	(forward slash character)
    *													.	(full stop character)
    *													: (colon character)
    *													(space character)
    *
    *  @param timeDelimiter	  The time delimiter character between the hour and minute adjoining part.
    *							  Value can be any of	-	(dash character)
    *													/	(forward slash character)
    *													.	(full stop character)
    *													: (colon character)
    *													(space character)
    */
    public void setDisplayFormat(byte dateTimeFormat, char dateDelimiter, char timeDelimiter)
    {
        // Delimiters are appended as text, so any character works for display. Only characters in
        // validDelimiters let the shown text be parsed back when it is edited and focus is lost.
        this.dateTimeFormat = dateTimeFormat;
        this.dateDelimiter = dateDelimiter;         // Set the date delimiter
        this.timeDelimiter = timeDelimiter;       // Set the time delimiter
    }

    /*
    *  Set the date time display format for the component and optionally the DB date time format to use
    *  against the database for reading and writing date times
    *
    *  Use any of the valid format options:
    *
    *  DDMMYYHHNN_FORMAT = 0;
    *
    *  DDMMYYYYHHNN_FORMAT = 1;  // Default
    *
    *  DDMMMYYHHNN_FORMAT = 2;
    *
    *  DDMMMYYYYHHNN_FORMAT = 3;
    *
    *  DDXXXYYHHNN_FORMAT = 4;
    *
    *  DDXXXYYYYHHNN_FORMAT = 5;
    *
    *  DDMMYYHHNNSS_FORMAT = 6;
    *
    *  DDMMYYYYHHNNSS_FORMAT = 7;
    *
    *  DDMMMYYHHNNSS_FORMAT = 8;
    *
    *  DDMMMYYYYHHNNSS_FORMAT = 9;
    *
    *  DDXXXYYHHNNSS_FORMAT = 10;
    *
    *  DDXXXYYYYHHNNSS_FORMAT = 11;
    *
    *  MMDDYYHHNN_FORMAT = 12;
    *
    *  MMDDYYYYHHNN_FORMAT = 13;
    *
    *  MMMDDYYHHNN_FORMAT = 14;
    *
    *  MMMDDYYYYHHNN_FORMAT = 15;
    *
    *  XXXDDYYHHNN_FORMAT = 16;
    *
    *  XXXDDYYYYHHNN_FORMAT = 17;
    *
    *  MMDDYYHHNNSS_FORMAT = 18;
    *
    *  MMDDYYYYHHNNSS_FORMAT = 19;
    *
    *  MMMDDYYHHNNSS_FORMAT = 20;
    *
    *  MMMDDYYYYHHNNSS_FORMAT = 21;
    *
    *  XXXDDYYHHNNSS_FORMAT = 22;
    *
    *  XXXDDYYYYHHNNSS_FORMAT = 23;
    *
    *  @param dateTimeFormat	  The date time display format you want to use
    *  @param dateDelimiter	The character to delimit date part day month year values e.g. 07-12-06 (December 7, 2006)
    *							  dash character, - = default, forward slash character, / etc.
    *  @param timeDelimiter	The character to delimit the time part hour and minutes values e.g. 07:12 (12 minutes past 7)
    *                         colon character, : = default, dot character, . etc
    *  @param dateTimeDBFormat  The date time format to use for reading and writing date to the database
    */
    public void setDisplayFormat(byte dateTimeFormat, char dateDelimiter, char timeDelimiter,
                                 byte dateTimeDBFormat)
    {
        // Same as the three-argument form, plus the code read by getDBDateTime and
        // getDBQueryDateTime.
        this.dateTimeFormat = dateTimeFormat;
        this.dateDelimiter = dateDelimiter;         // Set the date delimiter
        this.timeDelimiter = timeDelimiter;       // Set the time delimiter
        this.dateTimeDBFormat = dateTimeDBFormat;
    }

    /*
    *  Set the date input format to use when entering a date time
    *  @param dateInputFormat  e.g. 0 = DMY format (17/08/07) (default) or 1 = MDY format (08/17/07)
    */
    public void setDateInputFormat(byte dateInputFormat)
    {
        // Affects parsing only. Display order comes from the display format.
        this.dateInputFormat = dateInputFormat;
    }

    /*
    *  @param dateTimeDBFormat The database format to use (see DEFAULT_FORMAT to POSTGRESQL_FORMAT constants)
    */
    public void setDBFormat(byte dateTimeDBFormat)
    {
        // Unknown codes fall back to the default day/month-name/year forms.
        this.dateTimeDBFormat = dateTimeDBFormat;
    }

    /*
    *  @param showDateDelimiter Should the date delimiter be show or not
    */
    public void setShowDateDelimiter(boolean showDateDelimiter)
    {
        // Takes effect at the next display. Text shown without delimiters cannot be parsed back
        // once edited: 17082007 is one token and fails as a day.
        this.showDateDelimiter = showDateDelimiter;
    }

    /*
    *  @param showTimeDelimiter Should the time delimiter be show or not
    */
    public void setShowTimeDelimiter(boolean showTimeDelimiter)
    {
        // Same rule for the time: 1430 would be read as one part and fail.
        this.showTimeDelimiter = showTimeDelimiter;
    }

    /*
    *  @param showDatePart Should the date part be shown or not
    */
    public void setShowDatePart(boolean showDatePart)
    {
        // Hiding the date part means edited time-only text fails to parse, since 14:30 is read as
        // day 14 and month 30.
        this.showDatePart = showDatePart;
    }

    /*
    *  @param showTimePart Should the time part be shown or not
    */
    public void setShowTimePart(boolean showTimePart)
    {
        // If both parts are turned off, the time part is still shown.
        this.showTimePart = showTimePart;
    }

    /*
    *  Has the value changed?
    *  @return true if the value has changed, false otherwise
    */
    public boolean valueChanged()
    {
        // previousValue is null until the field first gains focus, and equals(null) is false, so
        // until then any text counts as changed.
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
        // Kept separately from validFormat. A false value forces a re-parse on every focus loss.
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
    *  Returns the valid format status of the control,
    *  if false correct date time format value is not held
    *
    *  @return True if in valid date time format
    */
    public boolean isValidFormat()
    {
        // Reflects the last parse or set: false after any rejected input, true after an accepted
        // or empty one.
        return validFormat;
    }

    /*
    *  Should the field be validated?
    *
    *  @param validateField True or false, yes = true, no = false
    */
    public void setValidateField(boolean validateField)
    {
        // When false, focus loss neither parses nor reports errors, so the typed text can differ
        // from the held value.
        this.validateField = validateField;
    }

    /*
    *  Adds a focus gained and lost listener to the control
    */
    private void validateListener()
    {
        // Add a focus gain and lost listener to the field
        addFocusListener(new FocusAdapter()
        {

            public void focusGained(FocusEvent fe)
            {
                // This snapshot is what valueChanged compares against on the following focus loss.
                setPreviousValue();
            }

            public void focusLost(FocusEvent fe)
            {
                try
                {
                    // Allow the control to be validated?
                    if (validateField)
                    {
                        validDateTime(); // Validate the date and time
                    }
                }
                catch (Exception exp)
                {
                    // Indicate that we failed the validation step
                    validateDateTime = false;
                    // While this modal dialog is open, validateDateTime is false, so any
                    // focus-lost pass it triggers skips parsing instead of stacking a second error
                    // dialog. It is reset afterwards so the next exit is checked again.
                    JOptionPane.showMessageDialog(null, exp.getMessage(), "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                    // Reset to attempt validation each time
                    validateDateTime = true;
                }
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
    *  Validate the date and time to ensure it is in correct form
    */
    private void validDateTime()
            throws Exception
    {
        // Skips re-parsing when the last parse succeeded, setValid has not marked the field
        // invalid, and the text matches what it held on focus gain.
        if (isValidFormat() && isValid() && !valueChanged())
        {
            return;
        }
        else if (validateDateTime) // Validate now the format
        {
            // Check Valid Date Time, if not, correct
            try
            {
                // A successful parse rewrites the text in the display format. With the defaults,
                // 1/8/7 9:5 becomes 01-08-2007 09:05.
                setDateTime(getText());
            }
            catch (Exception exp)
            {
                // Re-set the focus of the textfield whilst popping up the message
                requestFocus();
                // Focus was asked back just before this rethrow, so the field is where the user
                // returns after the error dialog.
                throw exp;
            }
        }
    }

    /*
    *  Displays the date time in the required format on the screen
    */
    private void displayDateTime()
    {
        // Get the date and time parts
        int dayNumber = dateTimeValue.get(Calendar.DAY_OF_MONTH), monthNumber = dateTimeValue.get(Calendar.MONTH) + 1,
                yearNumber = dateTimeValue.get(Calendar.YEAR), hourNumber = dateTimeValue.get(Calendar.HOUR_OF_DAY),
                minuteNumber = dateTimeValue.get(Calendar.MINUTE), secondNumber = dateTimeValue.get(Calendar.SECOND);
        String day, month, year, hour, minute, second;

        if (dayNumber < 10)
            day = "0" + dayNumber;
        else
            day = Integer.toString(dayNumber);

        if (monthNumber < 10)
            month = "0" + monthNumber;
        else
            month = Integer.toString(monthNumber);

        year = Integer.toString(yearNumber);

        if (hourNumber < 10)
            hour = "0" + hourNumber;
        else
            hour = Integer.toString(hourNumber);

        if (minuteNumber < 10)
            minute = "0" + minuteNumber;
        else
            minute = Integer.toString(minuteNumber);

        if (secondNumber < 10)
            second = "0" + secondNumber;
        else
            second = Integer.toString(secondNumber);

        // Only the month and year texts change per format. Numeric-month, four-digit-year formats
        // keep the padded values and need no case. Short years take characters 2 and 3 of a
        // four-digit year, so 2007 shows as 07.
        switch (dateTimeFormat)
        {
            case DDMMYYHHNN_FORMAT:
                case DDMMYYHHNNSS_FORMAT:
                    case MMDDYYHHNN_FORMAT:
                case MMDDYYHHNNSS_FORMAT:
                {
                    // Obtain the short year
                    year = year.substring(2, 4);
                }
                break;
            case DDMMMYYHHNN_FORMAT:
                case DDMMMYYHHNNSS_FORMAT:
                case MMMDDYYHHNN_FORMAT:
                case MMMDDYYHHNNSS_FORMAT:
                {
                    // Obtain the short month
                    month = abrvMonths[monthNumber - 1];
                    // Obtain the short year
                    year = year.substring(2, 4);
                }
                break;
            case DDMMMYYYYHHNN_FORMAT:
                case DDMMMYYYYHHNNSS_FORMAT:
                case MMMDDYYYYHHNN_FORMAT:
                case MMMDDYYYYHHNNSS_FORMAT:
                {
                    // Obtain the short month
                    month = abrvMonths[monthNumber - 1];
                }
                break;
            case DDXXXYYHHNN_FORMAT:
                case DDXXXYYHHNNSS_FORMAT:
                case XXXDDYYHHNN_FORMAT:
                case XXXDDYYHHNNSS_FORMAT:
                {
                    // Obtaining the full month
                    month = fullMonths[monthNumber - 1];
                    // Obtain the short year
                    year = year.substring(2, 4);
                }
                break;
            case DDXXXYYYYHHNN_FORMAT:
                case DDXXXYYYYHHNNSS_FORMAT:
                case XXXDDYYYYHHNN_FORMAT:
                case XXXDDYYYYHHNNSS_FORMAT:
                {
                    // Obtaining the full month
                    month = fullMonths[monthNumber - 1];
                }
                break;
        }

        // Setup the date part
        String datePart = null;
        String timePart = null;

        // If month day year format then change the format to US date input style
        if (dateTimeFormat == MMDDYYHHNN_FORMAT || dateTimeFormat == MMDDYYYYHHNN_FORMAT ||
                dateTimeFormat == MMMDDYYHHNN_FORMAT || dateTimeFormat == MMMDDYYYYHHNN_FORMAT ||
                dateTimeFormat == XXXDDYYHHNN_FORMAT || dateTimeFormat == XXXDDYYYYHHNN_FORMAT ||
                dateTimeFormat == MMDDYYHHNNSS_FORMAT || dateTimeFormat == MMDDYYYYHHNNSS_FORMAT ||
                dateTimeFormat == MMMDDYYHHNNSS_FORMAT || dateTimeFormat == MMMDDYYYYHHNNSS_FORMAT    ||
                dateTimeFormat == XXXDDYYHHNNSS_FORMAT || dateTimeFormat == XXXDDYYYYHHNNSS_FORMAT)
        {
            // The twelve month-first codes (12 to 23) put the month before the day. All others,
            // including unknown codes, are day first. For example, MMMDDYYYYHHNN_FORMAT gives
            // Aug-17-2007 14:30.
            if (showDateDelimiter)
            {
                datePart = month + dateDelimiter + day + dateDelimiter + year;
            }
            else
            {
                datePart = month + day + year;
            }
        }
        else // Output day month year format
        {
            if (showDateDelimiter)
            {
                datePart = day + dateDelimiter + month + dateDelimiter + year;
            }
            else
            {
                // Without a delimiter the parts run together, e.g. 17082007 or 17Aug2007.
                datePart = day + month + year;
            }
        }

        // Check if we are displaying seconds or not
        if (dateTimeFormat == DDMMYYHHNNSS_FORMAT || dateTimeFormat == DDMMYYYYHHNNSS_FORMAT ||
                dateTimeFormat == DDMMMYYHHNNSS_FORMAT || dateTimeFormat == DDMMMYYYYHHNNSS_FORMAT ||
                dateTimeFormat == DDXXXYYHHNNSS_FORMAT || dateTimeFormat == DDXXXYYYYHHNNSS_FORMAT    ||
                dateTimeFormat == MMDDYYHHNNSS_FORMAT || dateTimeFormat == MMDDYYYYHHNNSS_FORMAT ||
                dateTimeFormat == MMMDDYYHHNNSS_FORMAT || dateTimeFormat == MMMDDYYYYHHNNSS_FORMAT ||
                dateTimeFormat == XXXDDYYHHNNSS_FORMAT || dateTimeFormat == XXXDDYYYYHHNNSS_FORMAT)
        {
            // Seconds are shown only for the twelve HHNNSS codes. Other codes show hours and
            // minutes, though the held value still keeps seconds.
            if (showTimeDelimiter)
            {
                timePart = hour + timeDelimiter + minute + timeDelimiter + second;
            }
            else
            {
                timePart = hour + minute + second;
            }
        }
        else // Display just hours and minutes (default)
        {
            if (showTimeDelimiter)
            {
                timePart = hour + timeDelimiter + minute;
            }
            else
            {
                timePart = hour + minute;
            }
        }

        // Should we display date and time?
        if (showDatePart && showTimePart)
        {
            // A single space always separates date and time, whatever the chosen delimiters; space
            // is also a parsing delimiter.
            setText(datePart + " " + timePart);
        }
        else if (showDatePart) // Just the date part
        {
            setText(datePart);
        }
        else // Just the time part
        {
            // Also reached when both parts are hidden.
            setText(timePart);
        }
    }
}
