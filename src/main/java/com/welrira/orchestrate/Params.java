package com.welrira.orchestrate;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.orchestrate.dataxfer.DataTable;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.StringBreaker;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Defines constants and parameters used by all objects
 */
public class Params
{
	// Company and product information
	public static final String companyName = "Sample Software Company";
	public static final String productName = "Orchestrate";
	public static String licensedToName = "";
	public static Date licenseExpiryDate;
	public static String licenseOptions;
	public static String licensedApplicationTitle = "Orchestrate";
	
	// Main application title
	public static final String applicationTitle = "Orchestrate";
	public static final String reportApplicationTitle = "Orchestrate";
	
	// Internal DB attributes	
	public static final String internalDBName = "Database";	
	public static final String internalDBEnvironment = "ORCHESTRATE";
    
    // Application desktop shortcut attributes
    public static final String applicationShortcut = "Orchestrate.lnk";
    public static final String applicationShortcutLog = "OrchestrateLog.txt";
    public static String applicationShortcutGroupName = "Orchestrate";
    
	// Code Version
	public static final String codeVersion = "1.01.000";
	
	// Database Version
	public static final int databaseVersion = 1;
	
	// Location of version history file
	public static final String versionHistoryURL = "VersionHistory.html";
	
	public static final String bugListURL = "BugList.html";
	
	// Names of files used by the system
	public static String definitionFile = "default.def";
	public static String helpDirectory = "Help";
	public static String reportDirectory = "Reports";
	public static String attachmentDirectory = "Email Attachments";
	public static String biographyDirectory = "";
	public static String riderDirectory = "";
	public static String repertoireDirectory = "";
	public static String functionRoomPhotoDirectory = "";
	public static String relatedFilesDirectory = "";
	public static String iconFile = "orchestrate.ico";
    public static String jarFile = "orchestrate.jar";
	public static String licenseFile = "com/welrira/orchestrate/files/license.txt";
	public static String databaseSchemaFile = "com/welrira/orchestrate/files/database.xml";
	public static boolean logFile = false;
	
	// Default number of clicks to make a table cell editable
	public static final int editTableCellClickCount = 1;
	
	// Outlook data
	public static Outlook outlookApplication = null;
	
	// Word file names
	public static String wordFileHeaderFilename = null;
	public static String wordFileFooterFilename = null;
	
	// Report colours
	public static Color reportTitleColor = Color.white;
	public static Color reportDataColor = Color.white;
	
	// The default font family
	public static String defaultFontFace = "Tahoma";
	public static int defaultReportHeadingFontSize = 10;
	public static int defaultReportDetailFontSize = 8;
	public static int defaultReportHeadingFontSizeSmall = 8;
	public static int defaultReportDetailFontSizeSmall = 6;
	public static int defaultLabelDetailFontSize = 12;
	
	// The letter font
	public static String letterFontFace = "Tahoma";
	public static int letterFontSize = 10;
	/**
	 * Built once when the class loads. Changing letterFontFace or letterFontSize later does not
	 * rebuild letterFont.
	 */
	public static Font letterFont = new Font(letterFontFace, Font.PLAIN, letterFontSize);
	
	// The email font
	public static String emailFontFace = "Tahoma";
	public static int emailFontSize = 12;
	/**
	 * As with letterFont, later changes to emailFontFace or emailFontSize are not picked up.
	 */
	public static Font emailFont = new Font(emailFontFace, Font.PLAIN, emailFontSize);
	
	// Array of supported font face families.
	public static String[] fontFaces = new String [ ] { "Arial", "Arial Narrow", "Arial Black", "Comic Sans MS", "Courier New", "Garamond", "Georgia", "Helvetica", "Impact", "Lucida Console", "Lucida Sans Unicode", "Platino Linotype", "Tahoma", "Times New Roman", "Trebuchet MS", "Verdana" };
	
	// Font size array for word processing
	public static String[] fontSizes = new String [ ] { "8", "9", "10", "11", "12", "14", "16", "18" };
	
	// Application operating system constants
    public static final byte OS_UNKNOWN     = (byte)-1;
    public static final byte OS_MRJ_2_0     = (byte)0;
    public static final byte OS_MRJ_2_1     = (byte)1;
    public static final byte OS_WINDOWS_NT  = (byte)2;
    public static final byte OS_WINDOWS_9x  = (byte)3;
    public static final byte OS_WINDOWS_ME  = (byte)4;
    public static final byte OS_WINDOWS_XP  = (byte)5;
    public static final byte OS_WINDOWS_VISTA  = (byte)6;
    public static final byte OS_WINDOWS_7  = (byte)7;
    
    // Application operating system
    public static byte opSystem = OS_UNKNOWN;
    
    // Main Orchestrate application frame
	public static JFrame frame = new JFrame();
	
	// XML file header
	public static final String xmlFileHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	
	// Encryption options
	public static boolean encryptFiles = false;
	public static final boolean zipFtpImageFiles = true;
	
	// Constant colour settings
	public static final Color labelColour = new JLabel().getForeground();
	public static final Color panelColour = new JPanel().getBackground();
	public static final Color noEditColour = Color.lightGray;
	
	// System date and time settings variables:	
	public static byte dateInputFormat = 0; 
	public static byte dateFormat = 3;
	public static byte dateTimeFormat = 3;
	public static char dateDelimiter = '-';
	public static char timeDelimiter = ':';
	
	// System amount and currency settings:
	public static String currencyCode = "";
	public static int amountDecimalPlaces = 2;
	/**
	 * Starts with these defaults until readParameterDetails applies the stored separators, pattern
	 * and currency settings.
	 */
	public static AmountFieldFormat amountFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);
	/**
	 * Fixed format with the pound sign always shown. readParameterDetails does not change it.
	 */
	public static AmountFieldFormat GBPAmountFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "£", true, false);
	public static AmountFieldFormat rateFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);
	public static String[] amountCurrencySymbols = new String[] { "", "£", "$" };
	
	// Application look and feel
	public static byte applicationLF		= 0;
	public static final byte METAL_LF			= 0;
	public static final byte WINDOWS_LF			= 1;
	
	// User and security settings
	public final static String systemAdminUserID	= "SYSTEM";
	public final static String systemAdminPassword	= "ADMIN";
	public static boolean securityEnabled = false;
	public static String userID = new String("");
	public static String userName = new String("");
	public static String userType = new String("");
	public static int userTypeID = 0;
	public static String environment = new String();
	
	// Array of files to delete on exit
    public static Vector<File> tempFiles = new Vector<File>();
    
    // Data type strings:
    public static final String DataType_INTEGER = "0";
    public static final String DataType_LONG    = "1";
    public static final String DataType_STRING  = "2";
    public static final String DataType_DOUBLE	= "3";
    public static final String DataType_DATE	= "4";
    public static final String DataType_DATETIME= "5";
	
	// Supported databases
	public static final String[] supportedDatabases = new String[] {"DERBY", "MSACCESS", "SQLSERVER", "MYSQL", "POSTGRESQL" };
	/**
	 * Display names listed in the same order as supportedDatabases is declared.
	 */
	public static final String[] supportedDatabaseNames = new String[] {"Internal", "Microsoft Access", "Microsoft SQL Server", "MySQL", "PostgreSQL" };
	
	// Database connection settings
	public static String driver		= null;
	public static String database 	= null;
	public static String db_server	= null;
	public static String db_port	= null;
	public static String db_name 	= null;
	public static String db_url		= null;
	public static String db_username= "";
	public static String db_password= "";
	public static String db_odbcdsn	= "";
	public static Connection db = null;
	public static Connection db2 = null;
	public static Connection db3 = null;
	public static Connection nextID_db = null;
	/**
	 * Used only by the synchronized methods below, so their commit and rollback cannot end work
	 * still pending on the other connections.
	 */
	private static Connection synchronizeddb = null;
	public static Statement db_statement = null;
	public static Statement db_statement2 = null;
	public static Statement db_statement3 = null;
	public static Statement nextID_db_statement = null;
	private static Statement synchronizeddb_statement = null;
	/**
	 * Passed to SQL Server's SET LOCK_TIMEOUT, which takes milliseconds, so 10000 waits at most 10
	 * seconds for a lock.
	 */
	public static final int lockTimeoutTime = 10000;
	public static byte dateDBFormat = 0;
	public static byte dateTimeDBFormat = 0;
	
	public static final int tableRecordSetSize = 50;
	
	// Menu item accelerators
	public static Vector<MenuItemAccelerator> menuItemAccelerators = null;
	
	// Menu+item user access
	public static Vector<MenuItemAccess> menuItemAccess = null;
	
	// Navigation and Logon objects
	public static Navigation navigation = null;
	public static Logon userLogon = null;
	
	// Email importance types
	public static final String[] emailImportanceTypes = new String[] { "Normal", "High", "Low" };
	/**
	 * Indexes into emailImportanceTypes.
	 */
	public static final int emailImportanceType_NORMAL = 0;
	public static final int emailImportanceType_HIGH = 1;
	public static final int emailImportanceType_LOW = 2;
	
	// Contact history types
	public static final String[] contactHistoryTypes = new String[] { "", "Email", "Letter", "Telephone", "Fax", "Other" };
	/**
	 * Indexes into contactHistoryTypes, where index 0 is the empty entry.
	 */
	public static final byte contactHistoryType_EMAIL = 1;
	public static final byte contactHistoryType_LETTER = 2;
	public static final byte contactHistoryType_PHONE = 3;
	public static final byte contactHistoryType_FAX = 4;
	public static final byte contactHistoryType_OTHER = 5;
	
	// Contact history directions
	public static final String[] contactDirections = new String[] { "", "Sent/Made by", "Received by" };
	public static final String[] contactDirectionsShort = new String[] { "", "Sent", "Recd" };
	/**
	 * Indexes into contactDirections and contactDirectionsShort, where index 0 is the empty entry.
	 */
	public static final byte contactDirection_SENT_MADE = 1;
	public static final byte contactDirection_RECEIVED = 2;
	
	/**
	  * Open the database definition file
	  *
	  */
	public static void OpenDefinitionFile() throws Exception
	{
		// Temporary definition file data
		String definitionFileLine = null;
		
		// Open the definition file
		try
		{
			// Open file
			FileReader fr = new FileReader(Params.definitionFile);
			BufferedReader br = new BufferedReader(fr);
			
			// Read data
			do
			{
				// The loop ends after readLine returns null. That last pass does nothing because
				// of the null check below.
				try
				{
					// Read a line
					definitionFileLine = br.readLine();
					
					// Is there data in the line?
					if (definitionFileLine != null)
					{
						// Find the '=' character
						int pos = definitionFileLine.indexOf('='); 
						// Lines with no '=' or starting with '=' are ignored, as are unknown keys.
						// Keys match case-insensitively and values are trimmed. If a key appears
						// twice, the later line wins.
						if (pos > 0)
						{
							// Get information
							String definitionType  = definitionFileLine.substring(0, pos).trim();
							String definitionValue = definitionFileLine.substring(pos+1).trim();
							
							// Database type
							if (definitionType.equalsIgnoreCase("Database"))
								Params.database = definitionValue;
								
							// Database server
							if (definitionType.equalsIgnoreCase("DBServer"))
								Params.db_server = definitionValue;
								
							// Database port
							if (definitionType.equalsIgnoreCase("DBPort"))
								Params.db_port = definitionValue;
								
							// Database name
							if (definitionType.equalsIgnoreCase("DBName"))
								Params.db_name = definitionValue;
							
							// ODBC database DSN
							if (definitionType.equalsIgnoreCase("ODBC_DSN"))
								Params.db_odbcdsn = definitionValue;
								  
							// Database user name
							if (definitionType.equalsIgnoreCase("DBUsername"))
								Params.db_username = definitionValue;
								  
							// Database user password 
							if (definitionType.equalsIgnoreCase("DBPassword"))
							   	Params.db_password = definitionValue;
							   	
						  	// Environment description
							if (definitionType.equalsIgnoreCase("Environment"))
							   	Params.environment = definitionValue;
							   	
							// Help directory
							if (definitionType.equalsIgnoreCase("Help"))
						   		Params.helpDirectory = definitionValue;
						   		
							// Reports directory
							if (definitionType.equalsIgnoreCase("Reports"))
						   		Params.reportDirectory = definitionValue;
						   		
							// Biographies directory
							if (definitionType.equalsIgnoreCase("Biographies"))
						   		Params.biographyDirectory = definitionValue;
						   		
							// Riders directory
							if (definitionType.equalsIgnoreCase("Riders"))
						   		Params.riderDirectory = definitionValue;
						   		
							// Repertoires directory
							if (definitionType.equalsIgnoreCase("Repertoires"))
						   		Params.repertoireDirectory = definitionValue;
						   			
							// Function room photos
							if (definitionType.equalsIgnoreCase("FunctionRoomPhotos"))
						   		Params.functionRoomPhotoDirectory = definitionValue;
						   		
							// Related file directory
							if (definitionType.equalsIgnoreCase("RelatedFiles"))
						   		Params.relatedFilesDirectory = definitionValue;
						   		
							// Word header and footer details
							if (definitionType.equalsIgnoreCase("WordHeaderFilename"))
						   		Params.wordFileHeaderFilename = definitionValue;
						   		
							if (definitionType.equalsIgnoreCase("WordFooterFilename"))
						   		Params.wordFileFooterFilename = definitionValue;
					   }
					}
				}
				catch (IOException ex)
				{
					// Generate exception
					throw new Exception("Error reading from definition file " + Params.definitionFile + "\n" + ex.getMessage());
				}
			}
			while (definitionFileLine != null);
			
			// Close file
			try
			{
				fr.close();
			}
			catch (Exception ex)
			{
				// Generate exception
				throw new Exception("Error closing definition file " + Params.definitionFile + "\n" + ex.getMessage());
			}
		}
		catch (FileNotFoundException ex)
		{
			throw new Exception("Error opening definition file " + Params.definitionFile + "\n" + ex.getMessage());
		}
		
		// If no database has been defined, stop
		if (database == null)
			return;
		
		// Set date formats
		if (database.equalsIgnoreCase("DERBY"))
		{
		  	// Each supported type gets its own pair of DB date codes. The codes stay unchanged if
		  	// no database was defined, since the method returns above.
		  	dateDBFormat = 5;
		  	dateTimeDBFormat = 5;
		}
		else if (database.equalsIgnoreCase("SQLSERVER"))
		{
		  	dateDBFormat = 3;
		  	dateTimeDBFormat = 3;
		}
		else if (database.equalsIgnoreCase("MSACCESS"))
		{
		  	dateDBFormat = 1;
		  	dateTimeDBFormat = 1;
		}
		else if (database.equalsIgnoreCase("MYSQL"))
		{
		  	dateDBFormat = 4;
		  	dateTimeDBFormat = 4;
		}
		else if (database.equalsIgnoreCase("POSTGRESQL"))
		{
		  	dateDBFormat = 6;
		  	dateTimeDBFormat = 6;
		}
		else
		{
		  	// Any type not listed above falls back to code 0.
		  	dateDBFormat = 0;
		  	dateTimeDBFormat = 0;
		}
	}	
	
	/**
	  * Open a database connection
	  *
	  */
	public static void OpenDBConnections(boolean createDB) throws Exception
	{
		if (database == null)
		{
			// No database type in definition file, stop
			throw new Exception("No database type found in the definition file");
		}
		else if (database.equalsIgnoreCase("SQLSERVER") || database.equalsIgnoreCase("POSTGRESQL"))
		{
			if (db_server == null)
			{
				// No server, stop
				throw new Exception("No server name found in the definition file");
			}
		}
		
		// Only PostgreSQL needs a port. SQL Server and PostgreSQL need a server, and every type
		// needs a database name.
		if (database.equalsIgnoreCase("POSTGRESQL"))
		{
			if (db_port == null)
			{
				// No port number, stop
				throw new Exception("No port number found in the definition file");
			}
		}
		
		if (db_name == null)
		{
			// No database name, stop
			throw new Exception("No database name found in the definition file");
		}
		
		// Check database type is supported
		Arrays.sort(supportedDatabases);
		// binarySearch only works on a sorted array, so the sort must come first. It reorders the
		// shared supportedDatabases array in place. The lookup uses the upper-cased name, so
		// "derby" in the definition file matches "DERBY".
		if (Arrays.binarySearch(supportedDatabases, database.toUpperCase()) < 0)
		{
			// Database type not supported, stop
			throw new Exception("Un-supported database type: " + database + " found in the definition file");
		}
		
		// Set up database driver and URL
		if (database.equalsIgnoreCase("DERBY"))
		{
			driver = "org.apache.derby.jdbc.ClientDriver";
			// Uses the Derby network client with a fixed user in the URL. With createDB set,
			// ";create=true" makes Derby create the database if it does not exist.
			db_url = "jdbc:derby://" + db_server + ":" + db_port + "/" + db_name + ";user=APP;password=APP";
			
			if (createDB)
				db_url += ";create=true";
		}
		else if (database.equalsIgnoreCase("SQLSERVER"))
		{
			// SQL Server and Access both go through the JDBC-ODBC bridge. For Access, db_name is
			// the database file given to DBQ.
			driver = "sun.jdbc.odbc.JdbcOdbcDriver";
			db_url = "jdbc:odbc:Driver={SQL Server};Server=" + db_server + ";Database=" + db_name;
		}
		else if (database.equalsIgnoreCase("MSACCESS"))
		{
			driver = "sun.jdbc.odbc.JdbcOdbcDriver";
			db_url = "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ=" + db_name;
		}
		else if (database.equalsIgnoreCase("MYSQL"))
		{
			driver = "com.mysql.jdbc.Driver";
			db_url = "jdbc:mysql://" + db_server + "/" + db_name;
		}
		else if (database.equalsIgnoreCase("POSTGRESQL"))
		{
			driver = "org.postgresql.Driver";
			db_url = "jdbc:postgresql://" + db_server + ":" + db_port + "/" + db_name;
		}
			
		// The driver class is loaded before any connection is opened. Five separate connections
		// are then made, each with auto-commit off and one statement of its own. Work committed on
		// one does not commit the others.
		try
		{
			// Get JDBC driver
			Class.forName(driver);
			
			// Get database connection
			db = getDBConnection();
			db2 = getDBConnection();
			db3 = getDBConnection();
			nextID_db = getDBConnection();
			synchronizeddb = getDBConnection();
			
			// Get database statement
			db_statement = getDBStatement(db);
			db_statement2 = getDBStatement(db2);
			db_statement3 = getDBStatement(db3);
			nextID_db_statement = getDBStatement(nextID_db);
			synchronizeddb_statement = getDBStatement(synchronizeddb);
		}
		catch (ClassNotFoundException ex)
		{
			// Class not found, stop
			throw ex;
		}
		catch (SQLException ex)
		{			
			// Unable to connect to database, stop
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}
	
	/**
	  * Close database connections
	  *
	  */
	public static void CloseDBConnections()
	{
		try
		{
			// Close statements
			if (db_statement != null)
				db_statement.close();
			if (db_statement2 != null)
				db_statement2.close();
			if (db_statement3 != null)
				db_statement3.close();
			if (nextID_db_statement != null)
				nextID_db_statement.close();
			if (synchronizeddb_statement != null)
				synchronizeddb_statement.close();
		
			// Close connections
			if (db != null)
			{
				db.rollback();
				db.close();
			}
			if (db2 != null)
			{
				db2.rollback();
				db2.close();
			}
			if (db3 != null)
			{
				db3.rollback();
				db3.close();
			}
			if (nextID_db != null)
			{
				nextID_db.rollback();
				nextID_db.close();
			}
			if (synchronizeddb != null)
			{
				synchronizeddb.rollback();
				synchronizeddb.close();
			}
		}
		catch (SQLException ex)
		{
		}
	}
	
	/**
	  * Get a database connection
	  *
	  */
	public static Connection getDBConnection() throws Exception
	{
		// Returns a new connection with auto-commit off. The caller must commit or roll back its
		// work. The connection type must already be set by OpenDefinitionFile.
		Connection con = null;
		
		// Create a database connection
		try
		{
			// MySQL gets the user name and password as URL query parameters. Every other type
			// passes them as separate arguments.
			if (database.equalsIgnoreCase("MYSQL"))
				con = DriverManager.getConnection(db_url + "?user=" + db_username + "&password=" + db_password);
			else
				con = DriverManager.getConnection(db_url, db_username, db_password);
			
			// Set auto-commit off to enable transaction management
			con.setAutoCommit(false);
		}
		catch (SQLException ex)
		{			
			// Unable to connect to database, stop
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Return connection
		return con;
	}
	
	/**
	  * Get a database statement
	  *
	  */
	public static Statement getDBStatement(Connection con) throws Exception
	{
		// Isolation and lock settings are applied per database type on each new statement. Every
		// statement from here reads with dirty-read or read-uncommitted isolation where the type
		// supports it.
		Statement statement = null;
		
		// Create a database statement
		try
		{
			// Create database statement
			statement = con.createStatement();
			
			// Set database specific settings
			if (database.equalsIgnoreCase("SQLSERVER"))
			{
				statement.execute("SET LOCK_TIMEOUT " + lockTimeoutTime);
				statement.execute("SET TRANSACTION ISOLATION LEVEL READ UNCOMMITTED");
			}
			if (database.equalsIgnoreCase("INFORMIX"))
			{
				statement.execute("set isolation to dirty read");
			}
			if (database.equalsIgnoreCase("DERBY"))
			{
				statement.execute("set current isolation dirty read");
			}
			if (database.equalsIgnoreCase("POSTGRESQL"))
			{
				statement.execute("SET TRANSACTION ISOLATION LEVEL READ UNCOMMITTED");
			}
		}
		catch (SQLException ex)
		{			
			// Unable to connect to database, stop
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Return statement
		return statement;
	}
	
	/**
	  * Read the system parameter details stored in the database
	  *
	  */
	public static void readParameterDetails()
	{
		// Temporary parameter variables
		byte dateInputFmt;
		String dateDelim;
		String timeDelim;
		byte dateFmt;
		byte dateTimeFmt;
		String amountCurrencySymbol;
		
		// Security enabled flag
		String enableSecurity;
	
		// Query to get parameter details
		String query = " select GroupDelimiter," +
					   "\t DecimalDelimiter," +
					   "\t ShowGroupDelimiter," +
					   "\t ShowNegativeInRed," +
					   "\t CurrencySymbol," +
					   "\t CurrencyCode," +
					   "\t DecimalPlaces," +
					   "\t DateInputFormat," +
					   "\t DateDelimiter," +
					   "\t TimeDelimiter," +
					   "\t DateFormat," +
					   "\t DateTimeFormat" +
					   " from   tblSystemParameters" +
					   " where  ID = 1";
	
		// Only row ID = 1 is read. If it is missing, or the query raises an SQLException, every
		// current format value stays as it was.
		try
		{
			// Get system parameter details
			ResultSet res = db_statement.executeQuery(query);
		
			// If the parameter details were found, 
			if (res.next())
			{
				// readin the field values
				boolean showGroupDelimiter = false;
				boolean showNegativeInRed = false;
				String amountGroupDelim = res.getString(1);
				String amountDecimalDelim = res.getString(2);
				String showGroupDelim = res.getString(3);
				String showNegInRed = res.getString(4);
				amountCurrencySymbol = res.getString(5);
				currencyCode = res.getString(6);
				amountDecimalPlaces = res.getInt(7);
				dateInputFmt = res.getByte(8);
				dateDelim = res.getString(9);
				timeDelim = res.getString(10);
				dateFmt = res.getByte(11);
				dateTimeFmt = res.getByte(12);
				
				// Set flag values depending on field values
				if (showGroupDelim != null && showGroupDelim.equals("T"))
					showGroupDelimiter = true;
				// Only an exact "T" turns a flag on. Null, "t" or anything else leaves it false.
				if (showNegInRed != null && showNegInRed.equals("T"))
					showNegativeInRed = true;
					
				// Set up the system amount format object
				amountFormat.setGroupingSeparator(amountGroupDelim.charAt(0));
				amountFormat.setDecimalSeparator(amountDecimalDelim.charAt(0));
				
				// Set up the format pattern
				String formatPattern = "";
				// Builds the pattern from the grouping flag and the decimal places. For example,
				// grouping on with 3 places gives "###,##0.000", and grouping off with 0 places
				// gives "#####0".
				if (showGroupDelimiter)
					formatPattern = "###,##0";
				else
					formatPattern = "#####0";
					
				// Zero or negative decimal places give no decimal point at all.
				if (amountDecimalPlaces > 0)
				{
					formatPattern+= ".";
					for (int i = 0; i < amountDecimalPlaces; i++)
						formatPattern+="0";
				}
				amountFormat.setFormatPattern(formatPattern);
				
				// Set up negative in red, show minus sign
				if (showNegativeInRed)
				{
					// Red negatives and the minus sign are exclusive: one is always turned on and
					// the other off.
					amountFormat.setShowNegativeInRed(true);
					amountFormat.setShowMinusSign(false);
				}
				else
				{
					amountFormat.setShowNegativeInRed(false);
					amountFormat.setShowMinusSign(true);
				}
				
				// Set up showing of currency symbol
				if (amountCurrencySymbol != null && !amountCurrencySymbol.equals(""))
				{
					// A null or empty symbol only hides the symbol; the previously set symbol text
					// is kept.
					amountFormat.setCurrencySymbol(amountCurrencySymbol);
					amountFormat.setShowCurrencySymbol(true);
				}
				else
				{
					amountFormat.setShowCurrencySymbol(false);
				}
				
				// Now set the date formats
				dateInputFormat = dateInputFmt;
				// Like the amount delimiters, these must be non-empty, and only their first
				// character is kept.
				dateDelimiter = dateDelim.charAt(0);
				timeDelimiter = timeDelim.charAt(0);
				dateFormat = dateFmt;
				dateTimeFormat = dateTimeFmt;
			}

			// Close the result set
			res.close();
		}
		catch (SQLException ex)
		{ 
		}
		
		// Query to get security parameter details
		query = " select EnableSecurity" +
				" from   tblSecurityParameters" +
				" where  ID = 1";
		
		try
		{
			// Get security parameter details
			ResultSet res = db_statement.executeQuery(query);
		
			// If the parameter details were found, 
			if (res.next())
			{
				// readin the field values
				enableSecurity = res.getString(1);
				
				// Set flag values depending on field values
				if (enableSecurity != null)
				{
					// If no row 1 exists, securityEnabled keeps its current value. A null or
					// non-"T" value turns it off.
					if (enableSecurity.equals("T"))
						securityEnabled = true;
					else
						securityEnabled = false;
				}
				else
				{
					securityEnabled = false;
				}
			}

			// Close the result set
			res.close();
		}
		catch (SQLException ex)
		{ 
		}
	}
	
	/**
	  * Update the system security parameter details stored in the database
	  *
	  */
	public static synchronized void setSecurityEnabled(boolean enabled) throws Exception
	{
		// Set enabledSecurity value for database
		String enableSecurity = "'F'";
		// These are quoted SQL literals spliced straight into the statements below.
		if (enabled)
			enableSecurity = "'T'";
		
		// Update tblSecurityParameters with new parameter details
		String saveStatement = "";		

		// Check for existence of security parameter record 1 - create if necessary
		boolean update = false;
		// Checks whether row 1 exists and then updates or inserts it. The method is synchronized
		// so two callers in this process cannot both find the row missing and both insert.
		String query = " select 0 from" +
					   "\t tblSecurityParameters" +
					   " where" +
					   "\t ID = 1";
		try
		{
			// Get system parameter details
			ResultSet res = synchronizeddb_statement.executeQuery(query);
			
			// Is there a result (i.e. the record exists)?
			if (res.next())
				update = true;

			// Close the result set
			res.close();
		}
		catch (SQLException ex)
		{ 
			// Generate exception
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		// Update or insert statement?
		if (update)
			saveStatement = " update tblSecurityParameters set" +
							"\t EnableSecurity = " + enableSecurity +
							" where" +
							"\t ID = 1";
		else
			saveStatement = " insert into tblSecurityParameters" +
							"\t(ID," +
							"\t EnableSecurity)" +
							" values" +
							" (1," + enableSecurity + ")";

		try
		{
			// Update tblSecurityParameters with new parameter details
			synchronizeddb_statement.executeUpdate(saveStatement);
			// Auto-commit is off on every connection from getDBConnection, so without this commit
			// the update or insert would be lost at close.
			synchronizeddb.commit();
		}
		catch (SQLException ex)
		{
			// Rolls back so the dedicated connection is not left holding a failed statement's
			// locks before the error is rethrown.
			try {synchronizeddb.rollback();} catch (SQLException re) {}
			
			// Generate exception
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}
	
	/**
	  * Setup the menu item accelerators for the current user
	  *
	  */
	public static void setupMenuItemAccelerators()
	{
		// Create the Vector
		menuItemAccelerators = new Vector<MenuItemAccelerator>();
		
		// If no user account has been selected, stop
		if (userID.equals(""))
			return;
			
		// Field values
		int acceleratorKey;
		String menuItemPath;
		String menuName;
		String menuItemName;
		
		// Query to get the menu item accelerators
		String query = " select AcceleratorKey," + 
					   "\t MenuItemPath," +
					   "\t MenuName," +
					   "\t MenuItemName" +
					   " from" +
				       "\t tblMenuShortcuts" +
				       " where" +
				       "\t UserID = ?";
		
		// The vector above is created before the user check, so it is never null after this
		// method, only empty. The user ID is bound as a parameter on the shared db connection.
		try 
		{
			// Get menu item details
			PreparedStatement statement = db.prepareStatement(query);
			statement.setString(1, userID);
			ResultSet res = statement.executeQuery();
		
			// readin all the menu item accelerators
			while (res.next())
			{
				// Get the field values
				acceleratorKey = res.getInt(1);
				menuItemPath   = res.getString(2);
				menuName       = res.getString(3);
				menuItemName   = res.getString(4);
				
				// Trim any spaces off string values
				if (menuItemPath != null)
					menuItemPath = menuItemPath.trim();
					
				if (menuName != null)
					menuName = menuName.trim();

				if (menuItemName != null)
					menuItemName = menuItemName.trim();
				
				// Add a new menu item accelerator
				menuItemAccelerators.addElement(new MenuItemAccelerator(menuItemPath, menuName, menuItemName, acceleratorKey));
		   	}
		   	
		   	// Close result set and statement
		  	res.close();
		  	statement.close();
		}
		catch (SQLException ex)
		{ 
		}
	}
	
	/**
	  * Setup the menu item access for the current user type
	  *
	  */
	public static void setupMenuItemAccess()
	{
		// Create the Vector
		menuItemAccess = new Vector<MenuItemAccess>();
		
		// If no user account has been selected, stop
		if (userID.equals(""))
			return;
			
		// Field values
		String menuItemPath;
		String menuName;
		String menuItemName;
		
		// Query to get the menu item access entries
		String query = " select MenuItemPath," + 
					   "\t MenuName," +
					   "\t MenuItemName" +
					   " from" +
				       "\t tblMenuAccess" +
				       " where" +
				       "\t UserType = " + userTypeID;
		
		// The gate is on userID, but rows are filtered by userTypeID, so that must be set before
		// this is called.
		try 
		{
			// Get menu item details
			ResultSet res = db_statement.executeQuery(query);
		
			// readin all the menu item access entries
			while (res.next())
			{
				// Get the field values
				menuItemPath   = res.getString(1);
				menuName       = res.getString(2);
				menuItemName   = res.getString(3);
				
				// Trim any spaces off string values
				if (menuItemPath != null)
					menuItemPath = menuItemPath.trim();
					
				if (menuName != null)
					menuName = menuName.trim();

				if (menuItemName != null)
					menuItemName = menuItemName.trim();
				
				// Add a new menu item access entry
				menuItemAccess.addElement(new MenuItemAccess(menuItemPath, menuName, menuItemName));
		   	}
		   	
		   	// Close result set
		  	res.close();
		}
		catch (SQLException ex)
		{ 
		}
	}
	
	/**
	  * Convert the input (a time interval in seconds) into a nicely formatted string for display
	  *
	  */
	public static String formatTime(long timeInSeconds)
	{
		// The formatted time
		String formattedTime = "";
		
		// Temporary time values
		int hours = 0;
		// For example, 3725 gives "1h 02m 05s", 125 gives "02m 05s" and 7 gives "07s". Lower units
		// are zero-padded, but hours are not.
		int minutes = 0;
		int seconds = 0;
		String hr;
		String min;
		String sec;
		
		// Do we need to calculate hours?
		if (timeInSeconds >= 3600)
		{
			// Calculate hours and remove these from the input
			hours = (int)Math.floor(timeInSeconds/3600);
			// Only whole hours are removed, so the remainder is always under 3600 when minutes are
			// worked out.
			timeInSeconds-=hours*3600;
		}
		
		// Do we need to calculate minutes?
		if (timeInSeconds >= 60)
		{
			// Calculate minutes and remove these from the input
			minutes = (int)Math.floor(timeInSeconds/60);
			timeInSeconds-=minutes*60;
		}
		
		// Calculate remaining seconds
		seconds = (int)timeInSeconds;
		
		// Set time value strings
		hr = "";
		min = "";
		sec = "";
		
		// Do we have hours?
		if (hours != 0)
		{
			// Pad at least minutes and seconds with a zero so they are two digits
			if (minutes < 10)
				min = "0" + minutes;
			else
				min = "" + minutes;
				
			if (seconds < 10)
				sec = "0" + seconds;
			else
				sec = "" + seconds;
			
			// Set the time string
			formattedTime = hours + "h " + min + "m " + sec + "s";
		}
		else if (minutes != 0)
		{
			// Pad at least minutes and seconds with a zero so they are two digits
			if (minutes < 10)
				min = "0" + minutes;
			else
				min = "" + minutes;
				
			if (seconds < 10)
				sec = "0" + seconds;
			else
				sec = "" + seconds;
			
			// Set the time string
			formattedTime = min + "m " + sec + "s";
		}
		else
		{
			// Pad seconds with a zero so they are two digits
			if (seconds < 10)
				sec = "0" + seconds;
			else
				sec = "" + seconds;
			
			// Set the time string
			formattedTime = sec + "s";
		}
		
		// Return the formatted time
		return formattedTime;
	}
	
	/**
	  * Given salutation, forenames and surname, return a correctly formatted name
	  *
	  */
	public static String formatName(String salutation, String forenames, String surname)
	{
		// Person's name
		String name = "";
		
		// Add salutation
		if (salutation != null && !salutation.equals(""))
		{
			// Null and empty parts are skipped, with one space between the parts that remain. For
			// example, ("Mr", null, "Smith") gives "Mr Smith", and all-empty input gives "".
			if (!name.equals(""))
				name += " ";
			name += salutation;
		}
		
		// Add forenames
		if (forenames != null && !forenames.equals(""))
		{
			if (!name.equals(""))
				name += " ";
			name += forenames;
		}
		
		// Add surname
		if (surname != null && !surname.equals(""))
		{
			if (!name.equals(""))
				name += " ";
			name += surname;
		}
		
		return name;
	}
	
	/**
	  * Given the address details, return a correctly formatted single
	  * line version of the address
	  *
	  */
	public static String formatAddress(String line1, String line2, String line3,
											  String town, String county, String postcode,
											  String country)
	{
		// Temporary address variables
		String address = "";
		
		// Add line 1
		if (line1 != null && !line1.equals(""))
		{
			// Address lines, town and county are joined with ", ".
			if (!address.equals(""))
				address += ", ";
			address += line1;
		}
		
		// Add line 2
		if (line2 != null && !line2.equals(""))
		{
			if (!address.equals(""))
				address += ", ";
			address += line2;
		}
		
		// Add line 3
		if (line3 != null && !line3.equals(""))
		{
			if (!address.equals(""))
				address += ", ";
			address += line3;
		}
		
		// Add town
		if (town != null && !town.equals(""))
		{
			if (!address.equals(""))
				address += ", ";
			address += town;
		}
		
		// Add county
		if (county != null && !county.equals(""))
		{
			if (!address.equals(""))
				address += ", ";
			address += county;
		}
		
		// Add post code
		if (postcode != null && !postcode.equals(""))
		{
			// The postcode and country are joined with ". " instead. For example, "Line1, Town.
			// PC. Country". Empty parts add no separator.
			if (!address.equals(""))
				address += ". ";
			address += postcode;
		}
	
		// Add country
		if (country != null && !country.equals(""))
		{
			if (!address.equals(""))
				address += ". ";
			address += country;
		}
		
		// Return the formatted address
		return address;
	}
	
	/**
	  * Round the value based on the decimal places in the input
	  *
	  */
	public static double round(double amount, int decimalPlaces)
	{
		// Rounds the magnitude and then restores the sign, so halves round away from zero. For
		// example, round(-1.25, 1): 1.25 becomes 12.5, rounds to 13, becomes -13 and then -1.3.
		// Zero or negative places round to a whole number.
		double multiplier = 1;
		
		// Make number positive (remember sign)
		if (amount < 0)
		{
			// Math.round alone rounds halves toward positive infinity, so without this step -12.5
			// would give -12.
			amount*=-1;
			multiplier = -1;
		}
		
		// Multiply by relevant decimal places powers of 10
		if (decimalPlaces > 0)
			for (int i = 0; i < decimalPlaces; i++)
				amount*=10;
		
		// Round the input and re-set its original sign
		amount = Math.round(amount) * multiplier;
			
		// Divide by relevant decimal places powers of 10
		if (decimalPlaces > 0)
			for (int i = 0; i < decimalPlaces; i++)
				amount/=10;
		
		return amount;
	}
	
	/**
	  * getCurrentTime - Returns the current time from the database or system
	  *
	  */
	public static synchronized Calendar getCurrentTime() throws Exception
	{
		// Temporary LightDateTimeField variable
		LightDateTimeField currentTime = new LightDateTimeField();
		
		// On SQL Server the time comes from the server clock, so all clients agree. Otherwise, or
		// with no database set, the local clock is used. The method is synchronized because it
		// shares synchronizeddb_statement.
		if (database != null && database.equalsIgnoreCase("SQLSERVER"))
		{
			// Query to read the current time
			String query = " select GETDATE()";
			
			try
			{
				// Get current time
				ResultSet res = synchronizeddb_statement.executeQuery(query);
			
				// If the current time was returned, 
				if (res.next())
				{
					// Get time value
					currentTime.setDateTime(res.getTimestamp(1));
				}
	
				// Close the result set
				res.close();
			}
			catch (SQLException ex)
			{ 
				// Generate exception
				throw new Exception("Error getting system time: " + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{ 
				// Generate exception
				throw new Exception("Error getting system time: " + ex.getMessage());
			}
		}
		else
		{
			currentTime.setDateTime(Calendar.getInstance());
		}
		
		// Return time
		return currentTime.getDateTime();
	}
	
	/**
	  * getCurrentDate - Returns the current date from the database or system
	  *
	  */
	public static synchronized Calendar getCurrentDate() throws Exception
	{
		// Temporary LightDateField variable
		LightDateField currentDate = new LightDateField();
		
		// getDate keeps only the date part of GETDATE(). Other database types and a null type use
		// the local clock.
		if (database != null && database.equalsIgnoreCase("SQLSERVER"))
		{
			// Query to read the current date
			String query = " select GETDATE()";
			
			try
			{
				// Get current date
				ResultSet res = synchronizeddb_statement.executeQuery(query);
			
				// If the current date was returned, 
				if (res.next())
				{
					// Get date value
					currentDate.setDate(res.getDate(1));
				}
	
				// Close the result set
				res.close();
			}
			catch (SQLException ex)
			{ 
				// Generate exception
				throw new Exception("Error getting system date: " + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{ 
				// Generate exception
				throw new Exception("Error getting system date: " + ex.getMessage());
			}
		}
		else
		{
			currentDate.setDate(Calendar.getInstance());
		}
		
		// Return date
		return currentDate.getDate();
	}
	
	/**
	  * getSplitLines - Split a lengthy string into multiple lines
	  *
	  */
	public static Vector<TextLayout> getSplitLines(String stringValue, Font font, float lineLength)
	{
		// Temporary line variables
		Vector<TextLayout> stringValueLines = new Vector<TextLayout>();
		// stringValue must not be null, because StringTokenizer needs a string.
		String stringValueLine;
		String previousToken = "";
		
		// Split label value string into smaller strings
		StringTokenizer stringValueTokenizer = new StringTokenizer(stringValue, "\n", true);
		// Newlines are returned as tokens. A single newline only separates lines. Each run of text
		// is then wrapped to lineLength by StringBreaker.
		while (stringValueTokenizer.hasMoreTokens()) 
		{
			// Get the next line
			stringValueLine = stringValueTokenizer.nextToken();
			
			// if new line character, skip it
			if (stringValueLine.equals("\n"))
			{
				// if we have two new line characters in a row, add a space
				if (previousToken.equals("\n"))
				{
					// A second newline in a row becomes a line holding one space, so a blank line
					// survives. For example, "a\n\nb" gives the pieces "a", " " and "b". A leading
					// single newline is skipped.
					previousToken = stringValueLine;
					stringValueLine = " ";
				}
				else
				{
					previousToken = stringValueLine;
					continue;
				}
			}
			else
			{
				previousToken = stringValueLine;
			}
			
			// Split the line
			Vector<TextLayout> splitLines = StringBreaker.breakString(stringValueLine, font, lineLength);
				
			// Add lines to the result vector
			for (int i = 0; i < splitLines.size(); i++)
				stringValueLines.addElement(splitLines.elementAt(i));
		}
		
		// Return the lines
		return stringValueLines;
	}
	
	/**
      * Log system message
      *
      */
	public static void log(String message)
	{
		try
		{
			// Current time
			LightDateTimeField time = new LightDateTimeField();
			// On SQL Server this asks the database for the time. Any exception is dropped so
			// logging never throws to its caller.
			time.setDisplayFormat((byte) 9, dateDelimiter, timeDelimiter, dateTimeDBFormat);
	        time.setDateTime(Params.getCurrentTime());
	        
            System.out.println("[" + time.getText() + "]: " + message);
		}
		catch (Exception ex) {}
	}
	
	/**
      * Return vector of the database tables with their descriptions and key fields
      *
      */
	public static Vector<DataTable> getDataTables()
	{
		// Table array
		Vector<DataTable> tables = new Vector<DataTable>();
		
		// Create table details
		tables.addElement(new DataTable("tblDatabaseVersion", 				"Database version",			  new String[] { "ID" }));
		// Each entry gives the table name, a description and its key columns. Tables with
		// composite keys list every key column.
		tables.addElement(new DataTable("tblSystemParameters", 				"System parameters",		  new String[] { "ID" }));
		tables.addElement(new DataTable("tblSecurityParameters",			"Security parameters",		  new String[] { "ID" }));
		tables.addElement(new DataTable("tblNextID", 						"System IDs",				  new String[] { "TableName", "FieldName" }));
		tables.addElement(new DataTable("tblAddressLabel", 					"Address labels",			  new String[] { "ID" }));
		tables.addElement(new DataTable("tblUserType", 						"User types", 				  new String[] { "ID" }));
		tables.addElement(new DataTable("tblUser", 							"Users", 					  new String[] { "UserID" }));
		tables.addElement(new DataTable("tblUserActivity", 					"User activity", 			  new String[] { "UserID", "Logon" }));
		tables.addElement(new DataTable("tblMenuShortcuts", 				"Menu shortcuts", 			  new String[] { "UserID", "AcceleratorKey" }));
		tables.addElement(new DataTable("tblMenuAccess", 					"Menu access", 			      new String[] { "UserType", "MenuName", "MenuItemName" }));
		tables.addElement(new DataTable("tblEventManager", 					"Event managers",			  new String[] { "ID" }));
		tables.addElement(new DataTable("tblEventStatus", 					"Event status",				  new String[] { "ID" }));
		tables.addElement(new DataTable("tblStyle", 						"Styles",					  new String[] { "ID" }));
		tables.addElement(new DataTable("tblDressCode", 					"Dress codes",				  new String[] { "ID" }));
		tables.addElement(new DataTable("tblOccasion", 						"Occasions", 				  new String[] { "ID" }));
		tables.addElement(new DataTable("tblBudget", 						"Budgets",					  new String[] { "ID" }));
		tables.addElement(new DataTable("tblCommissionEntity",				"Commission entities",		  new String[] { "ID" }));
		tables.addElement(new DataTable("tblVenueType", 					"Venue types", 				  new String[] { "ID" }));
		tables.addElement(new DataTable("tblRoomUsage", 					"Room usages", 				  new String[] { "ID" }));
		tables.addElement(new DataTable("tblOutdoorSpace", 					"Outdoor spaces", 			  new String[] { "ID" }));
		tables.addElement(new DataTable("tblContactCategory", 				"Contact categories",		  new String[] { "ID" }));
		tables.addElement(new DataTable("tblSupplierQuoteStatus",			"Supplier quote status",	  new String[] { "ID" }));
		tables.addElement(new DataTable("tblStandardLetter", 				"Standard letters",			  new String[] { "ID" }));
		tables.addElement(new DataTable("tblAddress", 						"Addresses", 				  new String[] { "ID" }));
		tables.addElement(new DataTable("tblFunctionRoom", 					"Function rooms", 			  new String[] { "ID" }));
		tables.addElement(new DataTable("tblFunctionRoomPhoto", 			"Function room photos", 	  new String[] { "FunctionRoomID", "ID" }));
		tables.addElement(new DataTable("tblVenue", 						"Venues",					  new String[] { "ID" }));
		tables.addElement(new DataTable("tblVenueContact",					"Venue contacts",			  new String[] { "VenueID", "ContactID" }));
		tables.addElement(new DataTable("tblVenueFunctionRoom", 			"Venue function rooms",		  new String[] { "VenueID", "FunctionRoomID" }));
		tables.addElement(new DataTable("tblVenueOutdoorSpace", 			"Venue outdoor spaces",		  new String[] { "VenueID", "OutdoorSpaceID" }));
		tables.addElement(new DataTable("tblContact", 						"Clients and contacts",		  new String[] { "ID" }));
		tables.addElement(new DataTable("tblContactCategories",				"Contact categories",		  new String[] { "ContactID", "ContactCategoryID" }));
		tables.addElement(new DataTable("tblContactHistory",				"Contact history",			  new String[] { "ContactID", "ID" }));
		tables.addElement(new DataTable("tblLetter", 						"Letters", 					  new String[] { "ID" }));
		tables.addElement(new DataTable("tblEmail",							"Emails",					  new String[] { "ID" }));
		tables.addElement(new DataTable("tblEmailAttachment",				"Email attachments",		  new String[] { "EmailID", "AttachmentID" }));
		tables.addElement(new DataTable("tblEvent",							"Events",					  new String[] { "ID" }));
		tables.addElement(new DataTable("tblEventClient",					"Event clients",			  new String[] { "EventID", "ClientID" }));
		tables.addElement(new DataTable("tblEventSupplier",					"Event suppliers",			  new String[] { "EventID", "ID" }));
		tables.addElement(new DataTable("tblEventSupplierItem",				"Event supplier items",		  new String[] { "EventID", "EventSupplierID", "ID" }));
		tables.addElement(new DataTable("tblEventVenueFunctionRoom",		"Event function rooms",		  new String[] { "EventID", "VenueID", "FunctionRoomID" }));
		tables.addElement(new DataTable("tblEventContract",					"Event contracts",			  new String[] { "EventID", "ID" }));
		
		// Return table array
		return tables;
	}
}
