package com.welrira.orchestrate;

import com.welrira.orchestrate.dataxfer.DataTable;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.StringManager;
import com.welrira.utils.StripControl;
import com.welrira.utils.Zip;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/**
 * ******************************************************************************
 * An object to export all database tables retrieving table rows and columns in
 * meta data format for easy importation into a database. The output file is in
 * XML format.
 *
 *****************************************************************************
 */
class ExportDatabase extends Thread
{

	/**
	 * Callbacks to parent are made by method name through reflection and run on the export thread.
	 */
	private Object					parent;

	private File					exportFile;

	private File					compressedExportFile;

	/**
	 * When false, the stripped XML stays at exportFile and no zip is made.
	 */
	private boolean					compressExportFile	= false;

	private boolean					keepRunning			= true;

	/**
	 * Passed as the nanosecond argument of sleep(0, sleepTime) after each exported row, so the
	 * export thread pauses briefly once per record.
	 */
	private int						sleepTime			= 1;

	private long					numberOfRecords		= 0;

	private long					recordCount			= 0;

	private long					fileRecordCount		= 0;

	/**
	 * Row counts run on readStatement while rows stream from readStatement2. Re-executing a JDBC
	 * Statement closes its current ResultSet, so one statement cannot serve both without ending
	 * the row loop early.
	 */
	private Connection				dbRead				= null;

	private Connection				dbRead2				= null;

	private Statement				readStatement		= null;

	private Statement				readStatement2		= null;

	PrintWriter					fileWriter			= null;

	/**
	 * Set by processAborted so run() does not also report completion.
	 */
	private boolean					abort				= false;

	private LightDateField			columnValueDate		= new LightDateField();

	private LightDateTimeField		columnValueDateTime	= new LightDateTimeField();



	/**
	 * ************************************************************************
	 * ExportDatabase Constructor .
	 *
	 * @param parent
	 *            The object notified of progress, completion and errors -
	 *            passed as an argument
	 * @param exportFile
	 *            A File object representing the data file - passed as an argument
	 **************************************************************************
	 */
	ExportDatabase(Object parent, File exportFile)
	{
		this.parent = parent;
		this.exportFile = exportFile;
		compressExportFile = false;
		// Both constructors must set the same display formats. Date and timestamp values are
		// exported as these fields' text, and the same two field objects are reused for every row.
		columnValueDate.setDisplayFormat((byte) 5);
		columnValueDateTime.setDisplayFormat((byte) 11);
	}



	/**
	 * ************************************************************************
	 * ExportDatabase Constructor .
	 *
	 * @param parent
	 *            The object notified of progress, completion and errors -
	 *            passed as an argument
	 * @param exportFile
	 *            A File object representing the data file - passed as an argument
	 * @param compressedExportFile
	 *            A File object representing the compressed file to create -
	 *            passed as an argument
	 **************************************************************************
	 */
	ExportDatabase(Object parent, File exportFile, File compressedExportFile)
	{
		this.parent = parent;
		this.exportFile = exportFile;
		this.compressedExportFile = compressedExportFile;
		compressExportFile = true;
		columnValueDate.setDisplayFormat((byte) 5);
		columnValueDateTime.setDisplayFormat((byte) 11);
	}



	/**
	 * ************************************************************************
	 * The method which starts the thread and begins exporting the database
	 * contents .
	 **************************************************************************
	 */
	public void run()
	{

		// Order matters: connections are opened, then the file is written, then completion is
		// reported. A failure in either step goes to exportDatabaseException, which releases
		// resources and notifies the parent, and the return skips completion. A cancelled run
		// reaches processAborted instead and sets abort.
		try
		{
			init();
		}
		catch (Exception e)
		{
			exportDatabaseException(e.getMessage(), "Orchestrate - Export Database");
			return;
		}
		try
		{
			createExportFile();
		}
		catch (Exception e)
		{
			exportDatabaseException(e.getMessage(), "Orchestrate - Export Database");
			return;
		}
		if (!abort)
		{
			processCompleted();
		}
	}



	/**
	 * ************************************************************************
	 * The method which cancels the thread .
	 **************************************************************************
	 */
	public void cancel()
	{
		// This only sets a flag. The export loops check it after each row and after each table, so
		// the export stops at the next record boundary rather than immediately.
		keepRunning = false;
	}



	/**
	 * ************************************************************************
	 * Initialises the any necessary processes necessary for the export to
	 * proceed (e.g. it opens the current configuration parameters database
	 * connection) .
	 *
	 *
	 * @throws Exception
	 **************************************************************************
	 */
	private void init() throws Exception
	{
		setProgressLabel("Preparing ...");

		// ---------------------------------------------------
		// Create another database connection for reading
		// ---------------------------------------------------
		try
		{
			dbRead = Params.getDBConnection();
			dbRead2 = Params.getDBConnection();
			readStatement = Params.getDBStatement(dbRead);
			readStatement2 = Params.getDBStatement(dbRead2);
		}
		catch (SQLException ex)
		{
			// SQL errors are rewrapped with SQL state and vendor code because only the message
			// text reaches the dialog. Other exceptions from Params propagate unchanged.
			throw new Exception("Error creating database connection - " + ex.getMessage()
							+ " [" + ex.getSQLState() + "] Database error code:"
							+ ex.getErrorCode());
		}
	}



	/**
	 * ************************************************************************
	 * Creates the data sets export file in XML format .
	 *
	 *
	 * @throws Exception
	 **************************************************************************
	 */
	private void createExportFile() throws Exception
	{
		try
		{
			if (exportFile.exists())
				exportFile.delete();

			if (compressExportFile)
			{
				if (compressedExportFile.exists())
					compressedExportFile.delete();
			}
			fileWriter = new PrintWriter(new BufferedWriter(new FileWriter(exportFile)));
		}
		catch (IOException e)
		{
			throw e;
		}

		fileWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		fileWriter.println("<database>");
		fileRecordCount++;

		try
		{
			exportTables();
		}
		catch (Exception e)
		{
			throw e;
		}
		// On cancel the closing </database> tag is never written, and stripping and zipping are
		// skipped. The partial XML file is left on disk.
		if (!keepRunning)
		{
			processAborted();
			return;
		}
		fileWriter.println("</database>");
		fileRecordCount++;
		// PrintWriter never throws on write failures; checkError flushes and reports whether any
		// earlier println failed. Without this, a full disk would still produce a "completed"
		// export.
		if (fileWriter.checkError())
			throw new Exception("Error writing export file " + exportFile.getPath());
		// The writer must be closed, and so flushed, before StripControl reads the file by path.
		// Otherwise the buffered tail of the XML would be lost.
		fileWriter.close();
		// --------------------------------------------------
		// Strip out any unsupported characters from the file
		// before creating the compressed file
		// --------------------------------------------------
		setProgressLabel("Removing any unprintable characters ...");
		try
		{
			// The temp file is created in the export file's own directory so the later rename
			// stays within one file system.
			File tempFile = File.createTempFile("tmp", ".xml", exportFile.getAbsoluteFile()
							.getParentFile());
			StripControl.file(exportFile.getPath(), tempFile.getPath());
			String fileName = exportFile.getPath();
			// The original is deleted first because File.renameTo onto an existing file fails on
			// some platforms.
			exportFile.delete();
			if (!tempFile.renameTo(new File(fileName)))
				throw new Exception("Unable to rename " + tempFile.getPath() + " to "
								+ fileName);
		}
		catch (Exception e)
		{
			throw e;
		}

		// --------------------------------------------------------------
		// Create the compressed file
		// --------------------------------------------------------------
		if (compressExportFile)
		{
			setProgressLabel("Compressing the file ...");
			try
			{
				// If zipping throws, the plain XML file is kept and the error goes to the parent.
				// Only after success is the XML deleted, leaving the zip as the sole output.
				Zip.zipFiles(compressedExportFile, new File[] { exportFile }, false);
				exportFile.delete();
			}
			catch (Exception e)
			{
				throw e;
			}
		}
	}



	/**
	 * ************************************************************************
	 * Interface method that sets the progress label on the dialog.
	 *
	 * @param text
	 *            A String object representing the text to be set in the
	 *            progress dialog label
	 **************************************************************************
	 */
	private void setProgressLabel(String text)
	{
		try
		{
			// getMethod finds only public methods and matches parameter classes exactly, so the
			// parent must declare public setProgressLabel(String). A missing or mismatched method
			// only prints a stack trace and the export carries on without progress text.
			Class[] parameterTypes = new Class[] { String.class };
			Object[] arguments = new Object[] { text };
			Method setProgressLabelMethod = parent.getClass().getMethod(
							"setProgressLabel", parameterTypes);
			setProgressLabelMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}



	/**
	 * ************************************************************************
	 * Interface method that sets the progress required .
	 *
	 * @param itemCountParam
	 *            A long value representing the number records processed so
	 *            far
	 * @param numberOfItemsParam
	 *            A long value representing the number of records to process
	 **************************************************************************
	 */
	private void setProgress(long itemCountParam, long numberOfItemsParam)
	{
		// The values are boxed because the reflective lookup uses Long.class. The parent must
		// declare setProgress(Long, Long); a (long, long) signature would not be found.
		Long itemCount = new Long(itemCountParam);
		Long numberOfItems = new Long(numberOfItemsParam);
		try
		{
			Class[] parameterTypes = new Class[] { Long.class, Long.class };
			Object[] arguments = new Object[] { itemCount, numberOfItems };
			Method setProgressMethod = parent.getClass().getMethod("setProgress",
							parameterTypes);
			setProgressMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}



	/**
	 * ************************************************************************
	 * Interface method - invoked when the export database process has been
	 * aborted calling for a rollback in processing and an update on the
	 * progress dialog .
	 **************************************************************************
	 */
	private void processAborted()
	{
		// --------------------------------------------------------
		// Close any open files, prepared statements and database
		// connections
		// --------------------------------------------------------
		if (fileWriter != null)
		{
			fileWriter.close();
		}

		try
		{
			if (readStatement != null)
			{
				readStatement.close();
			}
			if (readStatement2 != null)
			{
				readStatement2.close();
			}
			// The connections are rolled back before closing. Any SQLException ends the block and
			// is ignored, so the parent is still notified.
			if (dbRead != null)
			{
				dbRead.rollback();
				dbRead.close();
			}
			if (dbRead2 != null)
			{
				dbRead2.rollback();
				dbRead2.close();
			}
		}
		catch (SQLException e)
		{
		}
		// Setting abort makes run() skip processCompleted after createExportFile returns.
		abort = true;
		try
		{
			// A null parameter-type array looks up the no-argument processAborted().
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method processAbortedMethod = parent.getClass().getMethod("processAborted",
							parameterTypes);
			processAbortedMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}

	}



	/**
	 * ************************************************************************
	 * Interface method - invoked when the export database process has completed
	 * - rolls back and closes the database connections and updates the
	 * progress dialog .
	 **************************************************************************
	 */
	private void processCompleted()
	{
		// --------------------------------------------------
		// Close any prepared statements and database connections
		// --------------------------------------------------
		try
		{
			if (readStatement != null)
			{
				readStatement.close();
			}
			if (readStatement2 != null)
			{
				readStatement2.close();
			}
			if (dbRead != null)
			{
				dbRead.rollback();
				dbRead.close();
			}
			if (dbRead2 != null)
			{
				dbRead2.rollback();
				dbRead2.close();
			}
		}
		catch (SQLException e)
		{

		}
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method processCompletedMethod = parent.getClass().getMethod(
							"processCompleted", parameterTypes);
			processCompletedMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}

	}



	/**
	 * ************************************************************************
	 * Interface method - invoked when an exception occurs during exporting the
	 * data sets to the named export file - calls for a rollback in database
	 * processing and an display of an exception message dialog .
	 *
	 * @param exceptionMessage
	 *            A String object that describes the exception
	 * @param exceptionTitle
	 *            A String object that presents the title of the exception
	 *            message
	 **************************************************************************
	 */
	private void exportDatabaseException(String exceptionMessage, String exceptionTitle)
	{
		// --------------------------------------------------
		// Close any open output file, prepared statements and
		// database connections
		// --------------------------------------------------
		if (fileWriter != null)
		{
			fileWriter.close();
		}

		try
		{
			if (readStatement != null)
			{
				readStatement.close();
			}
			if (readStatement2 != null)
			{
				readStatement2.close();
			}
			if (dbRead != null)
			{
				dbRead.rollback();
				dbRead.close();
			}
			if (dbRead2 != null)
			{
				dbRead2.rollback();
				dbRead2.close();
			}
		}
		catch (SQLException se)
		{

		}
		try
		{
			Class[] parameterTypes = new Class[] { String.class, String.class };
			Object[] arguments = new Object[] { exceptionMessage, exceptionTitle };
			Method exportDatabaseExceptionMethod = parent.getClass().getMethod(
							"exportDatabaseException", parameterTypes);
			exportDatabaseExceptionMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}



	/**
	 * ************************************************************************
	 * Exports table contents in XML format .
	 *
	 *
	 * @throws Exception
	 **************************************************************************
	 */
	private void exportTables() throws Exception
	{
		setProgressLabel("Exporting database tables");
		String tableName;
		String tableDescription;
		String[] keys;
		Vector exportTables = Params.getDataTables();
		DataTable exportTable;
		for (int table = 0; table < exportTables.size(); table++)
		{
			exportTable = (DataTable) exportTables.elementAt(table);
			tableName = exportTable.getTableName();
			tableDescription = exportTable.getTableDescription();
			keys = exportTable.getKeys();
			// tblDatabaseVersion is never exported; the name is matched case-insensitively.
			if (!tableName.equalsIgnoreCase("tblDatabaseVersion"))
			{
				try
				{
					exportTable(tableName, tableDescription, keys);
				}
				catch (Exception ex)
				{
					throw ex;
				}
			}
			else
			{// not exported
				continue;
			}
			// A cancel during a table also ends the table loop here. createExportFile then sees
			// keepRunning false and aborts.
			if (!keepRunning)
				return;
		}
	}



	/**
	 * ************************************************************************
	 * Gets the number of records in the a table .
	 *
	 * @param tableName
	 *            A String object representing the table name whose number of
	 *            records are required - passed as an argument
	 * @return A long value representing the number of records in the table
	 *
	 * @throws Exception
	 **************************************************************************
	 */
	private long getNumberOfRecords(String tableName) throws Exception
	{
		long numberOfRecords = 0;
		// The table name comes from the Params table list and is concatenated into the SQL. A
		// count query that returns no row yields 0.
		String query = " select count(*) from\t " + tableName;
		try
		{
			ResultSet resultSet = readStatement.executeQuery(query);
			if (resultSet.next())
				numberOfRecords = resultSet.getLong(1);
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
							+ "] Database error code:" + ex.getErrorCode());
		}
		return numberOfRecords;
	}



	/**
	 * ************************************************************************
	 * Exports a table row metadata in XML format.
	 *
	 * @param tableName
	 *            A String object representing the table name to export -
	 *            passed as an argument
	 *
	 * @throws Exception
	 **************************************************************************
	 */
	private void exportTable(String tableName, String tableDescription, String[] keys)
					throws Exception
	{

		setProgressLabel("Exporting " + tableDescription);
		// Progress restarts for every table: recordCount is reset and the denominator is that
		// table's count, taken before its rows are read.
		recordCount = 0;
		numberOfRecords = getNumberOfRecords(tableName);
		ResultSet resultSet = null;
		String query = " select * from\t " + tableName;
		try
		{
			resultSet = readStatement2.executeQuery(query);
			ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
			while (resultSet.next())
			{
				// Each row becomes one <rec tbl="name"> line, one line per column, then </rec>.
				// Cancel is checked only after </rec>, so the file never ends mid-record.
				fileWriter.println("<rec tbl=\"" + tableName + "\">");
				fileRecordCount++;
				exportTableData(tableName, resultSet, resultSetMetaData, keys);
				fileWriter.println("</rec>");
				fileRecordCount++;
				if (!keepRunning)
					break;

				try
				{
					// InterruptedException from sleep propagates and fails the whole export.
					sleep(0, sleepTime);
				}
				catch (Exception e)
				{
					throw e;
				}
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
							+ "] Database error code:" + ex.getErrorCode());
		}
	}



	/**
	 * ************************************************************************
	 * Exports a table row metadata in XML format.
	 *
	 * @param tableName
	 *            A String object representing the table name to export -
	 *            passed as an argument
	 * @param resultSet
	 *            A ResultSet object representing the result set recorded from
	 *            querying the table - passed as an argument
	 * @param resultSetMetaData
	 *            A ResultSetMetaData object representing the result set meta
	 *            data from querying the table - passed as an argument
	 * @param keys
	 *            A String array object representing the key columns
	 *            identifying a record in the table - passed as an argument
	 *
	 * @throws Exception
	 **************************************************************************
	 */
	private void exportTableData(String tableName, ResultSet resultSet,
					ResultSetMetaData resultSetMetaData, String[] keys) throws Exception
	{

		int numberOfColumns = resultSetMetaData.getColumnCount();
		String columnName = null;
		int columnType = 0;
		String columnDataType = null;
		String columnValue = null;

		for (int column = 1; column <= numberOfColumns; column++)
		{

			columnName = resultSetMetaData.getColumnName(column);
			columnType = resultSetMetaData.getColumnType(column);
			try
			{
				columnDataType = getColumnDataType(resultSet, column, columnType);
				columnValue = getColumnValue(resultSet, column, columnType);
			}
			catch (Exception e)
			{
				throw new Exception("Table:" + tableName + " Column:" + columnName + "\n"
								+ e.getMessage());
			}

			boolean keyField = false;
			// Columns named in keys (case-insensitive) are written as <key>, all others as <fld>.
			// If keys lists the same column twice, its <key> line is written twice.
			for (int i = 0; i < keys.length; i++)
			{
				if (keys[i].equalsIgnoreCase(columnName))
				{
					fileWriter.println("<key" + " nam" + "=\"" + columnName
									+ "\"" + " typ" + "=\"" + columnDataType
									+ "\"" + " val" + "=\""
									+ nlStringFormat(StringManager
													.XMLStringFormat(columnValue))
									+ "\">" + "</key>");
					fileRecordCount++;
					keyField = true;
				}
			}
			if (!keyField)
			{
				fileWriter.println("<fld" + " nam" + "=\"" + columnName
								+ "\"" + " typ" + "=\"" + columnDataType + "\""
								+ " val" + "=\""
								+ nlStringFormat(StringManager
												.XMLStringFormat(columnValue)) + "\">"
								+ "</fld>");
				fileRecordCount++;
			}
		}
		recordCount++;
		// Progress is reported once per row. Example: row 3 of 8 sends (3, 8).
		setProgress(recordCount, numberOfRecords);
	}



	/**
	 * ************************************************************************
	 * Gets the data type of the contents held in a table column coded to XML
	 * metadata meaning.
	 *
	 * @param resultSet
	 *            A ResultSet object representing the result set recorded from
	 *            querying the table - passed as an argument
	 * @param column
	 *            A int value representing the column in the result set to
	 *            retrieve its data - passed as an argument
	 * @param columnType
	 *            A int value representing the database type of the data held
	 *            column being retrieved - passed as an argument
	 * @return A String object representing the metadata tag identifying the
	 *         column data type
	 *
	 * @throws Exception
	 **************************************************************************
	 */
	private String getColumnDataType(ResultSet resultSet, int column, int columnType)
					throws Exception
	{

		String columnDataType = null;
		// The typ attribute codes are 0 for integer types, 1 for NUMERIC, 2 for text, 3 for
		// decimal and floating types, 4 for DATE and 5 for TIMESTAMP. This switch and the one in
		// getColumnValue must list the same types.
		switch (columnType)
		{
			case -10: // wide long character type
			case Types.NVARCHAR:
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR:
				columnDataType = "2";
				break;
			case Types.TINYINT:
			case Types.INTEGER:
			case Types.SMALLINT:
				columnDataType = "0";
				break;
			case Types.NUMERIC:
				columnDataType = "1";
				break;
			case Types.DECIMAL:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
				columnDataType = "3";
				break;
			case Types.DATE:
				columnDataType = "4";
				break;
			case Types.TIMESTAMP:
				columnDataType = "5";
				break;
			// Any other JDBC type, such as BIGINT, BIT or TIME, stops the whole export with this
			// message.
			default:
				throw new Exception("Unrecognised column type" + " ["
								+ columnType + "]");
		}
		return columnDataType;
	}



	/**
	 * ************************************************************************
	 * Gets the data contents held in a table column formatted as a string. .
	 *
	 * @param resultSet
	 *            A ResultSet object representing the result set recorded from
	 *            querying the table - passed as an argument
	 * @param column
	 *            A int value representing the column in the result set to
	 *            retrieve its data - passed as an argument
	 * @param columnType
	 *            A int value representing the database type of the data held
	 *            column being retrieved - passed as an argument
	 * @return A String object representing the column data field value
	 *
	 * @throws Exception
	 **************************************************************************
	 */
	private String getColumnValue(ResultSet resultSet, int column, int columnType)
					throws Exception
	{

		String columnValue = null;
		switch (columnType)
		{
			case -10: // wide long character type
			case Types.NVARCHAR:
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR:
				columnValue = resultSet.getString(column);
				break;
			case Types.TINYINT:
			case Types.INTEGER:
			case Types.SMALLINT:
				// getInt returns 0 for SQL NULL, so wasNull is needed to tell NULL from a real
				// zero.
				columnValue = resultSet.getInt(column) + "";
				if (resultSet.wasNull())
					columnValue = null;
				break;
			case Types.NUMERIC:
				columnValue = resultSet.getLong(column) + "";
				if (resultSet.wasNull())
					columnValue = null;
				break;
			case Types.DECIMAL:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
				// Double concatenation uses Java's double text form. For example, 12345678.0 is
				// written as "1.2345678E7", and 3.5 as "3.5".
				columnValue = resultSet.getDouble(column) + "";
				if (resultSet.wasNull())
					columnValue = null;
				break;
			case Types.DATE:
				columnValueDate.setDate(resultSet.getDate(column));
				columnValue = columnValueDate.getText();
				break;
			case Types.TIMESTAMP:
				columnValueDateTime.setDateTime(resultSet.getTimestamp(column));
				columnValue = columnValueDateTime.getText();
				break;
			default:
				throw new Exception("Unrecognised column type" + " ["
								+ columnType + "]");
		}
		// SQL NULL is written as the literal text NULL, so a text column holding the word NULL is
		// exported identically.
		if (columnValue == null)
		{
			columnValue = "NULL";
		}
		else
		{
			// Every non-null value is trimmed, text included. For example, "  ab \n" becomes "ab".
			columnValue = columnValue.trim();
		}
		return columnValue;
	}



	/**
	 * ************************************************************************
	 * Formats a text field containing new lines. .
	 *
	 * @param s
	 *            A String object representing the string value to format -
	 *            passed as an argument
	 * @return A String object representing the formatted string value
	 **************************************************************************
	 */
	private String nlStringFormat(String s)
	{
		String retvalue = s;
		StringBuffer hold = new StringBuffer();
		char c;
		for (int i = 0; i < s.length(); i++)
		{
			// Only \n is replaced; \r passes through unchanged. For example, "a\nb" becomes
			// "a&#xa;b". The input is never null here because getColumnValue substitutes "NULL".
			if ((c = s.charAt(i)) == '\n')
			{
				hold.append("&#xa;");
			}
			else
			{
				hold.append(c);
			}
		}
		retvalue = hold.toString();
		return retvalue;
	}

}
