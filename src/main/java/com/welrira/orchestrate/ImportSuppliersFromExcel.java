/*
 * Imports supplier contacts from the first sheet of an .xls workbook into the database, on its own
 * thread. run opens two connections through init, then walks the chosen row range. For each row,
 * loadSupplierDetails picks cells by 1-based column number, and loadSupplier normalises the values
 * and inserts an optional address row and then a contact row. All writes share one open
 * transaction on dbWrite, committed every 100 rows and once more at the end; a failure rolls back
 * the uncommitted batch and is reported. Progress, log lines, errors and completion reach the
 * parent only through reflective calls to public methods of fixed names and parameter types.
 */
package com.welrira.orchestrate;

import com.welrira.utils.StringManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Extends Thread, so calling start() runs run on a separate thread; cancel may then be called from
 * another thread while run is in progress.
 */
class ImportSuppliersFromExcel extends Thread{
	
	/** Constants ----------------------------------------------------------------------------------------------------------------------- */        
	
	public static final String[] columns = { "", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};	
	/** Variables ----------------------------------------------------------------------------------------------------------------------- */         

	private Object parent;
	
	private File dataFile = null;
	/**
	 * firstRowNumber and lastRowNumber arrive as 1-based sheet row numbers, where 0 means the
	 * sheet's own first or last row; run rewrites firstRowNumber to a 0-based index and uses
	 * lastRowNumber as an exclusive bound.
	 */
	private int firstRowNumber;
	private int lastRowNumber;
	/**
	 * Each column field is a 1-based column number (A=1). loadSupplierDetails compares it minus
	 * one with the cell index, so a 0 becomes -1, matches no cell, and leaves that field null.
	 */
	private int companyOrganisationNameColumn;
	private int jobTitleColumn;
	private int salutationColumn;
	private int forenamesColumn;
	private int surnameColumn;  
	private int addressLine1Column;
	private int addressLine2Column;
	private int addressLine3Column;
	private int addressTownColumn;
	private int addressCountyColumn;
	private int addressPostcodeColumn;
	private int addressCountryColumn;
	private int phoneNumber1Column;
	private int phoneNumber2Column;
	private int mobileNumberColumn;
	private int emailAddress1Column;
	private int emailAddress2Column;
	private int websiteURLColumn;
	private int notesColumn;
	
	/**
	 * Cleared by cancel; run checks it only after a row has been loaded.
	 */
	private boolean keepRunning = true;
	/**
	 * Used as the nanosecond argument of the pause between rows; the millisecond argument is zero.
	 */
	private int sleepTime = 1; // in nanoseconds
	
	/**
	 * commitCount counts rows processed since the last commit, blank rows included. It is reset to
	 * 0 each time it reaches commitRate.
	 */
	private static final int commitRate = 100;
	private int commitCount = 0;
	
	/**
	 * numberOfRecords is the size of the row range and recordCount the rows processed so far, so
	 * blank or missing rows count toward progress; createdCount counts only inserted contacts and
	 * goes to the parent on completion.
	 */
	private long numberOfRecords = 0;
	private long recordCount = 0;
	private long createdCount = 0;

	/**
	 * Separate read and write connections. Both have auto-commit turned off in init, and both are
	 * rolled back and closed in loadCompleted.
	 */
	private Connection dbRead = null;
	private Connection dbWrite = null;
	private Statement statementRead = null;
	private Statement statementWrite = null;

	/**
	 * The whole workbook is read into memory in run; only sheet 0 is used.
	 */
	private HSSFWorkbook workBook = null;
	private HSSFSheet workSheet = null;
	
	/** Constructor --------------------------------------------------------------------------------------------------------------------- */

	ImportSuppliersFromExcel(Object parent, File dataFile, int firstRowNumber, int lastRowNumber, int companyOrganisationNameColumn, int jobTitleColumn,  int salutationColumn, int forenamesColumn, int surnameColumn, int addressLine1Column, int addressLine2Column, int addressLine3Column, int addressTownColumn, int addressCountyColumn, int addressPostcodeColumn, int addressCountryColumn, int phoneNumber1Column, int phoneNumber2Column, int mobileNumberColumn, int emailAddress1Column, int emailAddress2Column, int websiteURLColumn, int notesColumn) {
		// Stores the arguments without checking them: an out-of-range column number simply matches
		// no cell, and row numbers are adjusted later in run.
		this.parent = parent;
		this.dataFile = dataFile;
		this.firstRowNumber = firstRowNumber;
		this.lastRowNumber = lastRowNumber;
		this.companyOrganisationNameColumn = companyOrganisationNameColumn;
		this.jobTitleColumn = jobTitleColumn;
		this.salutationColumn = salutationColumn;
		this.forenamesColumn = forenamesColumn;
		this.surnameColumn = surnameColumn;
		this.addressLine1Column = addressLine1Column;
		this.addressLine2Column = addressLine2Column;
		this.addressLine3Column = addressLine3Column;
		this.addressTownColumn = addressTownColumn;
		this.addressCountyColumn = addressCountyColumn;
		this.addressPostcodeColumn = addressPostcodeColumn;
		this.addressCountryColumn = addressCountryColumn;
		this.phoneNumber1Column = phoneNumber1Column;
		this.phoneNumber2Column = phoneNumber2Column;
		this.mobileNumberColumn = mobileNumberColumn;
		this.emailAddress1Column = emailAddress1Column;
		this.emailAddress2Column = emailAddress2Column;
		this.websiteURLColumn = websiteURLColumn;		
		this.notesColumn = notesColumn;		
	}

	/** Run ----------------------------------------------------------------------------------------------------------------------------- */

	public void run() {
		
		// If init fails, the error callback also runs loadCompleted. Its cleanup may hit null
		// connections or statements; that NullPointerException is caught and ignored there.
		try {
			init();
		}
		catch(Exception e) {
			importSuppliersFromExcelException(e.getMessage(), "Orchestrate - Import Supplier Details");
			return;			
		}

		try {
			// HSSFWorkbook reads the older binary .xls format only; the whole file is parsed here
			// before any row is processed.
			workBook = new HSSFWorkbook(new FileInputStream(dataFile));
			workSheet = workBook.getSheetAt(0);  
		} catch (FileNotFoundException fe) {
			importSuppliersFromExcelException(fe.getMessage(), "Orchestrate - Import Supplier Details");
			return;
		} catch (IOException ioe) {
			importSuppliersFromExcelException(ioe.getMessage(), "Orchestrate - Import Supplier Details");
			return;
		}
		
		// Converts to a 0-based index: a given 2 (data after a header row) becomes 1, and 0 means
		// the sheet's first row with content.
		if(firstRowNumber == 0) {
			firstRowNumber = workSheet.getFirstRowNum();
		}
		else {
			firstRowNumber --;
		}
		// Kept 1-based because the loop uses it as an exclusive bound: 10 stops after 0-based row
		// 9, which is sheet row 10. For 0, getLastRowNum() + 1 includes the last 0-based row.
		if(lastRowNumber == 0) {
			lastRowNumber = workSheet.getLastRowNum() + 1;
		}

		// Example: first 2 and last 10 give 10 - 1 = 9 rows. The value is the progress total and
		// also tells the loop when the last row is reached.
		numberOfRecords = (lastRowNumber - firstRowNumber);

		for(int row = firstRowNumber; row < lastRowNumber ; row ++) {
			// getRow returns null for a row with no cells; loadSupplierDetails then does nothing,
			// but the row is still counted below.
			HSSFRow supplierDetails = workSheet.getRow(row);
			
			try {
				loadSupplierDetails(supplierDetails);
			}
			catch(Exception e) {
				// rollback the entire transaction
				try {
					// Rolls back only the rows since the last commit; earlier batches of 100 are
					// already committed and stay in the database.
					dbWrite.rollback();
				}
				catch(Exception re) { }
				importSuppliersFromExcelException("Error on line " + recordCount + " - " + e.getMessage(), "Orchestrate - Import Supplier Details");
				return;
			}
			
			// A cancel takes effect only after the current row has been inserted, and that row is
			// not counted. The break leads to the final commit, so every row loaded before the
			// cancel is kept.
			if(!keepRunning) {
				break;
			}
			recordCount ++;
			// Called after the increment, so the first row reports (1, numberOfRecords) and the
			// last row reports (numberOfRecords, numberOfRecords).
			setProgress();
			commitCount ++;
			
			// Commits after every 100 processed rows, including blank rows that inserted nothing.
			if(commitCount == commitRate) {
				try	{
					dbWrite.commit();
				}
				catch(SQLException ex) {
					// rollback the entire transaction
					try {
						dbWrite.rollback();
					}
					catch(Exception re) { }
					importSuppliersFromExcelException("Could not commit\n" + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Orchestrate - Import Supplier Details");
					return;
				}
				commitCount = 0;
			}
			
			// sleep
			if(recordCount < numberOfRecords) {
				try {
					// sleep is static and always pauses the calling thread. An interrupt during
					// the pause is handled like a failure: the batch is rolled back and the import
					// ends.
					Thread.currentThread().sleep(0, sleepTime);
				}
				catch(Exception e) {
					// rollback the entire transaction
					try {
						dbWrite.rollback();
					}
					catch(Exception re) { }
					importSuppliersFromExcelException("Thread Exception\n" + e.getMessage(), "Orchestrate - Import Supplier Details");
					return;
				}
			}
		}
		
		try	{
			// Commits the remaining rows of a partial batch, or everything loaded before a cancel.
			// If this fails, the error callback runs loadCompleted, and run then reaches
			// loadCompleted again, so on this path the parent gets the completion callback twice.
			dbWrite.commit();
		}
		catch(SQLException ex) {
			// rollback the entire transaction
			try {
				dbWrite.rollback();
			}
			catch(Exception re) { }
			importSuppliersFromExcelException("Could not commit\n" + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Orchestrate - Import Supplier Details");
		}
		
		// Runs after the final commit, so the rollback inside loadCompleted has no uncommitted
		// work left to undo.
		loadCompleted();
	}

	/** Cancel Import ------------------------------------------------------------------------------------------------------------------- */

	public void cancel() {
		// Only sets the flag; run finishes the row in progress, commits, and reports completion as
		// usual.
		keepRunning = false;
	}
	
	/** Initialise database --------------------------------------------------------------------------------------------------- */

	private void init() throws Exception
	{
		// The label callback runs on the import thread, before any connection exists.
		setProgressLabel("Preparing to load ...");

		// get a connection to the database
		try
		{
			// Both connections use the same Params credentials; the write connection holds all
			// inserts so that one commit or rollback covers a whole batch.
			dbRead = DriverManager.getConnection(Params.db_url, Params.db_username, Params.db_password);
			dbWrite = DriverManager.getConnection(Params.db_url, Params.db_username, Params.db_password);
		}
		catch(SQLException ex)
		{
			// Each SQLException is wrapped with its SQL state and vendor code, so run can pass a
			// single message string to the parent.
			throw new Exception("Error creating database connection - " + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// set the auto-commit to false in order to use transactions
		try
		{
			// Auto-commit is off so that run decides when a batch becomes permanent.
			dbRead.setAutoCommit(false);
			dbWrite.setAutoCommit(false);
		}
		catch(SQLException ex)
		{
			throw new Exception("Error creating database connection - " + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// create the statements
		try
		{
			statementRead = dbRead.createStatement();
			statementWrite = dbWrite.createStatement();
		}
		catch(Exception e)
		{
			throw new Exception("Error creating database statements - " + e.getMessage());
		}
		
		// Set database lock timeout to 10 secs
		if (Params.database.equalsIgnoreCase("SQLSERVER")) {
			try	{
				statementRead.execute("SET LOCK_TIMEOUT 10000");
				statementWrite.execute("SET LOCK_TIMEOUT 10000");	
			}
			catch(SQLException ex)	{
				throw new Exception(ex.getMessage()+ " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		if (Params.database.equalsIgnoreCase("SQLSERVER")) {
			try	{
				// Session settings apply per connection, so each statement sets the isolation
				// level on its own connection.
				statementRead.execute("SET TRANSACTION ISOLATION LEVEL READ UNCOMMITTED");
				statementWrite.execute("SET TRANSACTION ISOLATION LEVEL READ UNCOMMITTED");
			}
			catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}
	}
	
	/** Callbacks to the parent (via reflection) --------------------------------------------------------------------------------------------- */

	public void setProgressLabel(String text) {
		// The parent's method is looked up by name on every call. getMethod finds only public
		// methods, so the parent must declare a public setProgressLabel(String).
		try {
			Class[] parameterTypes = new Class[1];
			parameterTypes[0] = String.class;

			Object[] arguments = new Object[1];
			arguments[0] = text;

			Method setProgressLabelMethod = parent.getClass().getMethod("setProgressLabel", parameterTypes);
			setProgressLabelMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e) {
			// Reflection failures, and exceptions thrown inside the parent's method (delivered as
			// InvocationTargetException), are printed and ignored so the import continues. A null
			// parent would throw a NullPointerException, which these catches do not handle.
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	private void setProgress() {
		// Boxed because getMethod matches exact parameter types: the parent needs
		// setProgress(Long, Long), and a setProgress(long, long) would not be found.
		Long recordCount = new Long(this.recordCount);
		Long numberOfRecords = new Long(this.numberOfRecords);
		try {
			Class[] parameterTypes = new Class[2];
			parameterTypes[0] = Long.class;
			parameterTypes[1] = Long.class;

			Object[] arguments = new Object[2];
			arguments[0] = recordCount;
			arguments[1] = numberOfRecords;
			
			Method setProgressMethod = parent.getClass().getMethod("setProgress", parameterTypes);
			setProgressMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}		
	}

	private void loadCompleted() {
		// The count is taken before cleanup so it can be passed as the parent's
		// loadCompleted(Long) argument.
		Long createdCount = new Long(this.createdCount);
		
		// close all database resources
		try {
			// Closes the statements, discards any uncommitted work, then closes the connections.
			// The first exception skips the remaining steps and is ignored; for example, a null
			// statementRead after a failed init leaves both connections open.
			statementRead.close();
			statementWrite.close();
			dbRead.rollback();
			dbWrite.rollback();
			dbRead.close();
			dbWrite.close();
		}
		catch(Exception e) { }

		try {
			Class[] parameterTypes = new Class[1];
			parameterTypes[0] = Long.class;

			Object[] arguments = new Object[1];
			arguments[0] = createdCount;
			
			// Sent even when the cleanup above failed, so the parent always receives this call
			// after an import ends.
			Method loadCompletedMethod = parent.getClass().getMethod("loadCompleted", parameterTypes);
			loadCompletedMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}		
	}

	private void importSuppliersFromExcelException(String exceptionMessage, String exceptionTitle) {
		// close all database resources
		try {
			// Cleans up first, so the batch is already rolled back before the parent sees the
			// error.
			statementRead.close();
			statementWrite.close();
			dbRead.rollback();
			dbWrite.rollback();
			dbRead.close();
			dbWrite.close();
		}
		catch(Exception e) { }

		try {
			Class[] parameterTypes = new Class[2];
			parameterTypes[0] = String.class;
			parameterTypes[1] = String.class;

			Object[] arguments = new Object[2];
			arguments[0] = exceptionMessage;
			arguments[1] = exceptionTitle;
			
			// The parent must declare a public importSuppliersFromExcelException(String, String)
			// that takes the message and then the title.
			Method importSuppliersFromExcelExceptionMethod = parent.getClass().getMethod("importSuppliersFromExcelException", parameterTypes);
			importSuppliersFromExcelExceptionMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}		
		// Ends every error path with the completion callback; its cleanup meets connections
		// already closed above, fails, and is ignored.
		loadCompleted();
	}

	private void addLogEntry(String text) {
		// The parent's public addLogEntry(String) is called once for each contact inserted.
		try {
			Class[] parameterTypes = new Class[1];
			parameterTypes[0] = String.class;

			Object[] arguments = new Object[1];
			arguments[0] = text;
			
			Method addLogEntryMethod = parent.getClass().getMethod("addLogEntry", parameterTypes);
			addLogEntryMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	private void loadSupplierDetails(HSSFRow supplierDetails) throws Exception {
		// A row with no cells reaches here as null and adds nothing.
		if(supplierDetails == null) {
			return;
		}
		HSSFCell cell = null;

		String companyOrganisationName = null;
		String jobTitle = null;
		String salutation = null;
		String forenames = null;
		String surname = null;
		String addressLine1 = null;
		String addressLine2 = null;
		String addressLine3 = null;
		String addressTown = null;
		String addressCounty = null;
		String addressPostcode = null;
		String addressCountry = null;
		String phoneNumber1 = null;
		String phoneNumber2 = null;
		String mobileNumber = null;
		String emailAddress1 = null;
		String emailAddress2 = null;
		String websiteURL = null;
		String notes = null;

		// getLastCellNum is one past the last cell index, hence the strict comparison. Every cell
		// is tested against every field, so two fields given the same column both receive its
		// value.
		for(short column = supplierDetails.getFirstCellNum(); column < supplierDetails.getLastCellNum(); column ++) {
			cell = supplierDetails.getCell(column);
			
			if(cell != null) {

				// The cast binds before the subtraction, giving an int comparison: column A (1)
				// matches cell index 0.
				if(column == (short)companyOrganisationNameColumn - 1) {
					companyOrganisationName = getCellContents(cell);
					// getCellContents never returns null; turning an empty string into null makes
					// blank, unsupported and absent cells look the same to the blank-row check and
					// to setNullableString.
					if(companyOrganisationName.equals("")) {
						companyOrganisationName = null;
					}
				}
				
				if(column == (short)jobTitleColumn - 1) {
					jobTitle = getCellContents(cell);
					if(jobTitle.equals("")) {
						jobTitle = null;
					}
				}

				if(column == (short)salutationColumn - 1) {
					salutation = getCellContents(cell);
					if(salutation.equals("")) {
						salutation = null;
					}
				}

				if(column == (short)forenamesColumn - 1) {
					forenames = getCellContents(cell);
					if(forenames.equals("")) {
						forenames = null;
					}
				}

				if(column == (short)surnameColumn - 1) {
					surname = getCellContents(cell);
					if(surname.equals("")) {
						surname = null;
					}
				}
				
				if(column == (short)addressLine1Column - 1) {
					addressLine1 = getCellContents(cell);
					if(addressLine1.equals("")) {
						addressLine1 = null;
					}
				}

				if(column == (short)addressLine2Column - 1) {
					addressLine2 = getCellContents(cell);
					if(addressLine2.equals("")) {
						addressLine2 = null;
					}
				}
				
				if(column == (short)addressLine3Column - 1) {
					addressLine3 = getCellContents(cell);
					if(addressLine3.equals("")) {
						addressLine3 = null;
					}
				}

				if(column == (short)addressTownColumn - 1) {
					addressTown = getCellContents(cell);
					if(addressTown.equals("")) {
						addressTown = null;
					}
				}

				if(column == (short)addressCountyColumn - 1) {
					addressCounty = getCellContents(cell);
					if(addressCounty.equals("")) {
						addressCounty = null;
					}
				}
				
				if(column == (short)addressPostcodeColumn - 1) {
					addressPostcode = getCellContents(cell);
					if(addressPostcode.equals("")) {
						addressPostcode = null;
					}
				}
				
				if(column == (short)addressCountryColumn - 1) {
					addressCountry = getCellContents(cell);
					if(addressCountry.equals("")) {
						addressCountry = null;
					}
				}
				
				if(column == (short)phoneNumber1Column - 1) {
					phoneNumber1 = getCellContents(cell);
					if(phoneNumber1.equals("")) {
						phoneNumber1 = null;
					}
				}
				
				if(column == (short)phoneNumber2Column - 1) {
					phoneNumber2 = getCellContents(cell);
					if(phoneNumber2.equals("")) {
						phoneNumber2 = null;
					}
				}
				
				if(column == (short)mobileNumberColumn - 1) {
					mobileNumber = getCellContents(cell);
					if(mobileNumber.equals("")) {
						mobileNumber = null;
					}
				}
				
				if(column == (short)emailAddress1Column - 1) {
					emailAddress1 = getCellContents(cell);
					if(emailAddress1.equals("")) {
						emailAddress1 = null;
					}
				}
				
				if(column == (short)emailAddress2Column - 1) {
					emailAddress2 = getCellContents(cell);
					if(emailAddress2.equals("")) {
						emailAddress2 = null;
					}
				}
				
				if(column == (short)websiteURLColumn - 1) {
					websiteURL = getCellContents(cell);
					if(websiteURL.equals("")) {
						websiteURL = null;
					}
				}
				
				if(column == (short)notesColumn - 1) {
					notes = getCellContents(cell);
					if(notes.equals("")) {
						notes = null;
					}
				}
			}
		}
		
		// A row whose mapped cells are all empty is skipped without an insert, yet run still
		// counts it as processed.
		if(companyOrganisationName==null && jobTitle==null  && salutation==null && forenames==null && surname==null && addressLine1==null && addressLine2==null && addressLine3==null && addressTown==null && addressCounty==null && addressPostcode==null && addressCountry==null && phoneNumber1==null && phoneNumber2==null && mobileNumber==null && emailAddress1==null && emailAddress2==null && websiteURL==null && notes==null) {
			return;
		}
		try {
			// getRowNum is 0-based; adding 1 gives the sheet row number used in the log line.
			loadSupplier(supplierDetails.getRowNum() + 1, companyOrganisationName, jobTitle, salutation, forenames, surname, addressLine1, addressLine2, addressLine3, addressTown, addressCounty, addressPostcode, addressCountry, phoneNumber1, phoneNumber2, mobileNumber, emailAddress1, emailAddress2, websiteURL, notes);
		}
		catch(Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * The caller has already turned empty values into null, so every null test below means "no
	 * data in the sheet".
	 */
	private void loadSupplier(int rowNumber, String companyOrganisationName, String jobTitle, String salutation, String forenames, String surname, String addressLine1, String addressLine2, String addressLine3, String addressTown, String addressCounty, String addressPostcode, String addressCountry, String phoneNumber1, String phoneNumber2, String mobileNumber, String emailAddress1, String emailAddress2, String websiteURL, String notes) throws Exception {

		String query = "";
		String saveStatement = "";
		
		long addressID = 0;
		long supplierID = 0;	

		// if no first address line, use the second or third
		if(addressLine1 == null) {
			if(addressLine2 != null) {
				addressLine1 = addressLine2;
				addressLine2 = null;
				if(addressLine3 != null) {
					addressLine2 = addressLine3;
					addressLine3 = null;
				}
			}
			else {
				if(addressLine3 != null) {
					addressLine1 = addressLine3;
					addressLine3 = null;
				}
			}
		}
		
		// check the salutation matches exactly
		if(salutation != null) {
			// Each test runs in turn on the updated value. Abbreviations with or without a
			// trailing dot are first rewritten to one spelling, for example "mrs." to "Mrs".
			if(salutation.equalsIgnoreCase("MR")) {
				salutation = "Mr";
			}
			if(salutation.equalsIgnoreCase("MR.")) {
				salutation = "Mr";
			}
			if(salutation.equalsIgnoreCase("MRS")) {
				salutation = "Mrs";
			}
			if(salutation.equalsIgnoreCase("MRS.")) {
				salutation = "Mrs";
			}
			if(salutation.equalsIgnoreCase("MISS")) {
				salutation = "Miss";
			}
			if(salutation.equalsIgnoreCase("MISS.")) {
				salutation = "Miss";
			}
			if(salutation.equalsIgnoreCase("MS")) {
				salutation = "Ms";
			}
			if(salutation.equalsIgnoreCase("MS.")) {
				salutation = "Ms";
			}
			if(salutation.equalsIgnoreCase("DR")) {
				salutation = "Dr";
			}
			if(salutation.equalsIgnoreCase("DR.")) {
				salutation = "Dr";
			}
			if(salutation.equalsIgnoreCase("SIR")) {
				salutation = "Sir";
			}
			if(salutation.equalsIgnoreCase("SIR.")) {
				salutation = "Sir";
			}
			if(salutation.equalsIgnoreCase("PROFESSOR")) {
				salutation = "Prof.";
			}
			if(salutation.equalsIgnoreCase("PROF")) {
				salutation = "Prof.";
			}
			if(salutation.equalsIgnoreCase("PROF.")) {
				salutation = "Prof.";
			}
			// don't include unrecognised salutations
			boolean salutationMatched = false;
			for(int i=0; i < Contact.salutations.length; i++) {
				if(salutation.equalsIgnoreCase(Contact.salutations[i])) {
					salutation = Contact.salutations[i];
					salutationMatched = true;
					break;
				}
			}
			if(!salutationMatched) {
				salutation = null;
			}
		}
		
		// check the country matches exactly
		if(addressCountry != null) {
			// Common short forms of two countries are rewritten to the full name that the match
			// below looks for, for example "U.S.A." to "United States of America".
			if(addressCountry.equalsIgnoreCase("USA")) {
				addressCountry = "United States of America";
			}
			if(addressCountry.equalsIgnoreCase("U.S.A.")) {
				addressCountry = "United States of America";
			}
			if(addressCountry.equalsIgnoreCase("US")) {
				addressCountry = "United States of America";
			}
			if(addressCountry.equalsIgnoreCase("U.S.")) {
				addressCountry = "United States of America";
			}
			if(addressCountry.equalsIgnoreCase("United States")) {
				addressCountry = "United States of America";
			}
			if(addressCountry.equalsIgnoreCase("United States Of America")) {
				addressCountry = "United States of America";
			}
			if(addressCountry.equalsIgnoreCase("UK")) {
				addressCountry = "United Kingdom";
			}
			if(addressCountry.equalsIgnoreCase("U.K.")) {
				addressCountry = "United Kingdom";
			}
			// don't include unrecognised countries
			boolean countryMatched = false;
			for(int i=0; i < AddressDetails.countries.length; i++) {
				if(addressCountry.equalsIgnoreCase(AddressDetails.countries[i])) {
					addressCountry = AddressDetails.countries[i];
					countryMatched = true;
					break;
				}
			}
			if(!countryMatched) {
				addressCountry = null;
			}
		}
		
		// if address is in the USA and the address contains a state in the postcode, extract that state and set the address county
		if(addressCounty == null && addressCountry != null && addressCountry.equals("United States of America") && addressPostcode != null) {
			// The first listed code that prefixes the postcode wins, and the comparison is
			// case-sensitive. The postcode is only upper-cased later, so "ca 94105" is left alone.
			// Example: "CA 94105", if "CA" is listed, gives county "CA" and postcode "94105".
			for(int i = 0; i < AddressDetails.USStateCodes.length; i ++) {
				if(addressPostcode.startsWith(AddressDetails.USStateCodes[i])) {
					addressCounty = AddressDetails.USStateCodes[i];
					addressPostcode = addressPostcode.substring(addressCounty.length());
					addressPostcode = addressPostcode.trim();
					break;
				}
			}
		}

		// apply initial capitals on relevant text fields
		if(companyOrganisationName != null) {
			// initCap runs only after the address-line shift and the country and state matching.
			companyOrganisationName = initCap(companyOrganisationName);
		}
		if(jobTitle != null) {
			jobTitle = initCap(jobTitle);
		}
		if(forenames != null) {
			forenames = initCap(forenames);
		}
		if(surname != null) {
			surname = initCap(surname);
		}
		if(addressLine1 != null) {
			addressLine1 = initCap(addressLine1);
		}
		if(addressLine2 != null) {
			addressLine2 = initCap(addressLine2);
		}
		if(addressLine3 != null) {
			addressLine3 = initCap(addressLine3);
		}
		if(addressTown != null) {
			addressTown = initCap(addressTown);
		}
		if(addressCounty != null) {
			// US states are kept as they are, the rest get initial capitals
			if(!(addressCountry != null && addressCountry.equals("United States of America"))) {
				addressCounty = initCap(addressCounty);
			}
		}
		if(addressPostcode != null) {
			// Upper-cased only after the state has been taken out, so the state prefix has to be
			// in upper case already in the sheet.
			addressPostcode = addressPostcode.toUpperCase();	
		}

		// Save the address
		if(
			addressLine1 != null || 
			addressLine2 != null || 
			addressLine3 != null || 
			addressTown != null || 
			addressCounty != null || 
			addressPostcode != null || 
			addressCountry != null
		) {
			// Runs only when at least one address field is set. Otherwise addressID stays 0, and
			// the contact below stores 0 in AddressID rather than NULL.
			addressID = IDGenerator.getID("tblAddress", "ID");

			saveStatement = 
			" insert into tblAddress " +
			"  (ID, " +
	    	"   Line1, " +
			"   Line2, " +
			"   Line3, " +
			"   Town, " +
			"   County, " +
			"   Postcode, " +
			"   Country) " +
			" values (?,?,?,?,?,?,?,?)";

			PreparedStatement addressStatement = null;
			try	{
				// Values are bound as parameters, so quotes or other characters in cell text do
				// not alter the SQL.
				addressStatement = dbWrite.prepareStatement(saveStatement);
				addressStatement.setLong(1, addressID);
				setNullableString(addressStatement, 2, addressLine1);
				setNullableString(addressStatement, 3, addressLine2);
				setNullableString(addressStatement, 4, addressLine3);
				setNullableString(addressStatement, 5, addressTown);
				setNullableString(addressStatement, 6, addressCounty);
				setNullableString(addressStatement, 7, addressPostcode);
				setNullableString(addressStatement, 8, addressCountry);
				addressStatement.executeUpdate();
			}
			catch(SQLException ex) {
				// On failure the SQL text is printed to standard output, and the error is rethrown
				// with its SQL state and code so that run rolls back the batch.
				System.out.println(saveStatement);
				throw new Exception(ex.getMessage()+ " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			finally {
				// The statement is closed whether or not the insert succeeds; a failure to close
				// is ignored so it cannot hide the real result.
				if(addressStatement != null) {
					try {
						addressStatement.close();
					}
					catch(Exception ce) { }
				}
			}
		}

		// Save the supplier
		supplierID = IDGenerator.getID("tblContact", "ID");

		// A contact row is inserted for every non-blank row, even one with no name or company,
		// because only the all-empty check above can skip it.
		saveStatement = 
		" insert into tblContact " +
		"  (ID, " +
		"   ContactType, " +
		"   Salutation, " +
		"   Forenames, " +
		"   Surname, " +
		"   CompanyOrganisationName, " +
		"   JobTitle, " +
		"   AddressID, " +
		"   EmailAddress1, " +
		"   EmailAddress2, " +
		"   PhoneNumber1, " +
		"   PhoneNumber2, " +
		"   MobilePhone, " +
		"   WebsiteURL, " +
		"   ContactNotes) " +
		" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		PreparedStatement contactStatement = null;
		try	{
			contactStatement = dbWrite.prepareStatement(saveStatement);
			contactStatement.setLong(1, supplierID);
			// ContactType is fixed at 3 for every row this importer writes.
			contactStatement.setInt(2, 3);
			setNullableString(contactStatement, 3, salutation);
			setNullableString(contactStatement, 4, forenames);
			setNullableString(contactStatement, 5, surname);
			setNullableString(contactStatement, 6, companyOrganisationName);
			setNullableString(contactStatement, 7, jobTitle);
			// Links to the address inserted above, or 0 when no address was saved.
			contactStatement.setLong(8, addressID);
			setNullableString(contactStatement, 9, emailAddress1);
			setNullableString(contactStatement, 10, emailAddress2);
			setNullableString(contactStatement, 11, phoneNumber1);
			setNullableString(contactStatement, 12, phoneNumber2);
			setNullableString(contactStatement, 13, mobileNumber);
			setNullableString(contactStatement, 14, websiteURL);
			setNullableString(contactStatement, 15, notes);
			contactStatement.executeUpdate();
			// Counted and logged only after executeUpdate returns, so createdCount includes only
			// rows actually inserted, committed or not.
			createdCount++;
			addLogEntry("Row " + rowNumber + " imported as supplier " + supplierID + "\n");
		}
		catch(SQLException ex) {
			System.out.println(saveStatement);
			throw new Exception(ex.getMessage()+ " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		finally {
			if(contactStatement != null) {
				try {
					contactStatement.close();
				}
				catch(Exception ce) { }
			}
		}
   	}	

	private void setNullableString(PreparedStatement ps, int index, String value) throws SQLException {
		if(value == null) {
			// Binds a typed NULL for missing values, so the driver is given the column type even
			// when there is no value.
			ps.setNull(index, Types.VARCHAR);
		}
		else {
			ps.setString(index, value);
		}
	}

	/** Various Cell Contents ------------------------------------------------------------------------------------------------------------- */

	private String getCellContents(HSSFCell cell) {
		String cellContents = "";

		// Only string and numeric cells yield text; formula, boolean, blank and error cells return
		// "" and so count as empty.
		if(cell.getCellType() == HSSFCell.CELL_TYPE_STRING) {
			cellContents = cell.getRichStringCellValue().getString();
		}
		
		if(cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
			// Numbers are cut to whole values: 12.75 becomes "12". Excel stores dates as numbers,
			// so a date cell gives its day serial rather than a formatted date.
			Double val = new Double(cell.getNumericCellValue());
			cellContents = "" + val.longValue();
		}
		
		return cellContents;
	}
	
	/** Intial capitals ---------------------------------------- */

	private String initCap(String text) {

		// Starting from a space makes the first character upper case.
		char prevChar = ' ';

		String initCapText = new String();

		for(int i = 0; i < text.length(); i ++) {
			// Only a space starts a new word: "ACME widgets ltd" becomes "Acme Widgets Ltd",
			// "o'brien" becomes "O'brien" and "smith-jones" becomes "Smith-jones"; text after a
			// tab or a hyphen stays lower case.
			if(prevChar == ' ') {
				initCapText = initCapText + Character.toUpperCase(text.charAt(i));
			}
			else {
				initCapText = initCapText + Character.toLowerCase(text.charAt(i));
			}

			prevChar = text.charAt(i);
		}
		return initCapText;
	}

}
