/*
 * Runs on its own thread to build a database schema from an XML table description. createDatabase
 * parses the file with DatabaseParser and turns every table and field into CREATE TABLE, index and
 * primary-key statements for the target named in Params.database. It runs them in order through
 * the shared Params.db_statement, committing after each one. When that succeeds,
 * setDatabaseVersion inserts the version row that DatabaseVersion reads later. Status text,
 * progress, errors and completion go back to the parent object by calling its public methods by
 * name through reflection, so the parent must declare those methods with matching parameter types.
 */
package com.welrira.orchestrate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

public class CreateDatabase extends Thread {
  /**
   * Receives every status callback; each helper looks up a public method by name on this object's
   * runtime class, and a lookup that fails only prints a stack trace.
   */
  private Object 
    parent = null;
  private String 
    xmlfile = null;
  private boolean 
    keepRunning = true;
  private int 
    sleepTime = 1;
  /**
   * When true, each table's DROP TABLE statement is queued just before its CREATE TABLE; it starts
   * false and no method here changes it.
   */
  private boolean 
    drop = false;

  /**
   * Only stores its arguments; the work starts when the thread is started and run() executes.
   */
  CreateDatabase(Object parentObject, String xml) {
    parent = parentObject;
    xmlfile = xml;
  }

  /**
   * The version row is written only after every schema statement has succeeded. An exception from
   * either step is reported once through the parent's createDatabaseException, and
   * processCompleted is then called on both the success and the failure path.
   */
  public void run() {
    try { 
      createDatabase(xmlfile);
      setDatabaseVersion();
    }
    catch(Exception ex) { 
      createDatabaseException(ex.getMessage(), "Create Database");
    }
    processCompleted();
  }

  public void cancel() {
    keepRunning = false;
  }

  /**
   * Inserts row ID 1 with Version 1, which DatabaseVersion.checkVersion reads back; the insert
   * fails unless tblDatabaseVersion is among the tables defined in the XML.
   */
  private void setDatabaseVersion() throws Exception {
    String
      setVersion = " insert into tblDatabaseVersion" + 
                   "\t(ID,\t Version)" + 
                   " values (1,1)";

    try {
      Params.db_statement.executeUpdate(setVersion);
      Params.db.commit();
    }
    catch(SQLException ex) {
      // A failure while rolling back is ignored, so the original SQL error is the one passed on.
      try {
        Params.db.rollback();
      }
      catch(SQLException re) {}

      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
                          "Database error code:" + ex.getErrorCode());
    }
  }

  /**
   * Works in two phases: first every statement for every table is built as text, then all of them
   * are executed. A bad definition, such as a non-numeric size, therefore fails before any SQL
   * runs. A statement that fails during execution leaves the earlier statements committed.
   */
  private void createDatabase(String xmlfile) throws Exception {
    setInformationLabel("Reading table definitions ...");

    DatabaseParser
      parser = new DatabaseParser(xmlfile);

    parser.getDatabase();

    boolean
      firstfield = true;

    Vector<String> sqlStrings = new Vector<String>();

    String
      createString = "",
      dropString = "",
      sqlString = null,
      keyString = ""; 
    boolean
      allownull = false;
    int
      tableCount = 0;
    
    Vector
      tables = 
         (Vector) parser.getDatabase().getObject("tables");

    setInformationLabel("Building SQL statements ...");

    try {
 // Definition of table
      Enumeration
        e = tables.elements();
      GenericObject
        table;
      Vector
        fields;
      String
        primarykey;
      while( e.hasMoreElements() ) {
        table = (GenericObject)e.nextElement();        
        fields = (Vector) table.getObject("fields");
        // The key is the table's "keyfields" attribute, inserted verbatim into PRIMARY KEY (...),
        // so "ID,Code" yields PRIMARY KEY (ID,Code); an absent or empty value means no key is
        // created.
        primarykey = (String)table.getObject("keyfields");
        // Numbers this table's indexes from 1 and advances for every field that has any index
        // attribute, recognised or not. If fields 1 and 3 are indexed and field 2 has an unknown
        // index value, the names are Tidx1 and Tidx3.
        int tableIndexID = 1;

        dropString += "DROP TABLE " + 
          table.getString("name") + ";\n";

        createString += "CREATE TABLE " + 
          table.getString("name") + "\n(\n";

// Definition of fields in a table
        firstfield = true;
        // Collects this table's index and primary-key statements so they run after its CREATE
        // TABLE.
        Vector<String> keyStrings = new Vector<String>();
        boolean
          tableindexed = false;
        Enumeration
          f = fields.elements();
        GenericObject
          field = null;
        while( f.hasMoreElements() ) {
          field = (GenericObject)f.nextElement();
          String 
            name = field.getString("name"),
            index = field.getString("index"),
            size = field.getString("size"),
            type = field.getString("type");

          // Boolean(String) is true only for "true" in any letter case; a missing or other value
          // gives false and makes the column NOT NULL.
          allownull = 
            (new Boolean(field.getString("allownull")).booleanValue()); 

          // Puts a comma and a newline before every field except the first.
          if( !firstfield )
            createString += ",\n";
          else
            firstfield = false;

  // Modify data types depending upon database target
          if( type.equalsIgnoreCase("string") ) {
            // String widths depend on the target. On MSACCESS, size 300 becomes MEMO and 50
            // becomes TEXT(50); on MYSQL, 300 becomes TEXT and 50 becomes VARCHAR(50). For these
            // two targets a missing or non-numeric size throws NumberFormatException from
            // parseInt.
            if( Params.database.equalsIgnoreCase("DERBY") )
              type = "VARCHAR(" + size + ")";
            else if( Params.database.equalsIgnoreCase("MSACCESS") ) {
              if( Integer.parseInt(size) > 255 )
                type = "MEMO";
              else
                type = "TEXT(" + size + ")";
            }
            else if( Params.database.equalsIgnoreCase("SQLSERVER") )
              type = "NVARCHAR(" + size + ")";
            else if( Params.database.equalsIgnoreCase("MYSQL") ) {
              if( Integer.parseInt(size) > 255 )
                type = "TEXT";
              else
                type = "VARCHAR(" + size + ")";
            }
            else if( Params.database.equalsIgnoreCase("POSTGRESQL") )
              type = "VARCHAR(" + size + ")";
          }

          // Each check tests the value the earlier checks produced, so a mapped name can match
          // again. A string over 255 on MSACCESS becomes MEMO and the memo check keeps MEMO; money
          // on DERBY becomes FLOAT and the float check keeps FLOAT.
          if( type.equalsIgnoreCase("memo") ) {
            if( Params.database.equalsIgnoreCase("DERBY") )
              type = "LONG VARCHAR";
            else if( Params.database.equalsIgnoreCase("MSACCESS") )
              type = "MEMO";
            else if( Params.database.equalsIgnoreCase("SQLSERVER") )
              type = "NTEXT";
            else if( Params.database.equalsIgnoreCase("MYSQL") )
              type = "MEDIUMTEXT";
            else if( Params.database.equalsIgnoreCase("POSTGRESQL") )
              type = "TEXT";
          }

          if( type.equalsIgnoreCase("date") ) {
            if( Params.database.equalsIgnoreCase("DERBY") )
              type = "DATE";
            else if( Params.database.equalsIgnoreCase("MSACCESS") )
              type = "DATE";
            else if( Params.database.equalsIgnoreCase("SQLSERVER") )
              type = "SMALLDATETIME";
            else if( Params.database.equalsIgnoreCase("MYSQL") )
              type = "DATE";
            else if( Params.database.equalsIgnoreCase("POSTGRESQL") )
              type = "DATE";
          }          

          if( type.equalsIgnoreCase("time") ) {
            if( Params.database.equalsIgnoreCase("DERBY") )
              type = "TIME";
            else if( Params.database.equalsIgnoreCase("MSACCESS") )
              type = "TIME";
            else if( Params.database.equalsIgnoreCase("SQLSERVER") )
              type = "DATETIME";
            else if( Params.database.equalsIgnoreCase("MYSQL") )
              type = "DATETIME";
            else if( Params.database.equalsIgnoreCase("POSTGRESQL") )
              type = "TIME";
          }          

          // Only DERBY and POSTGRESQL rewrite datetime; the other targets get the type text
          // exactly as it appears in the XML. Likewise, any type or target not matched by these
          // checks passes through unchanged.
          if( type.equalsIgnoreCase("datetime") ) {
            if( Params.database.equalsIgnoreCase("DERBY") )
              type = "TIMESTAMP";
            else if( Params.database.equalsIgnoreCase("POSTGRESQL") )
              type = "TIMESTAMP";
          }          

          if( type.equalsIgnoreCase("money") ) {
            if( Params.database.equalsIgnoreCase("DERBY") )
              type = "FLOAT";
            else if( Params.database.equalsIgnoreCase("MSACCESS") )
              type = "CURRENCY";
            else if( Params.database.equalsIgnoreCase("SQLSERVER") )
              type = "MONEY";
            else if( Params.database.equalsIgnoreCase("MYSQL") )
              type = "FLOAT";
            else if( Params.database.equalsIgnoreCase("POSTGRESQL") )
              type = "REAL";
          }          

          if( type.equalsIgnoreCase("float") ) {
            if( Params.database.equalsIgnoreCase("DERBY") )
              type = "FLOAT";
            else if( Params.database.equalsIgnoreCase("MSACCESS") )
              type = "SINGLE";
            else if( Params.database.equalsIgnoreCase("SQLSERVER") )
              type = "FLOAT";
            else if( Params.database.equalsIgnoreCase("MYSQL") )
              type = "FLOAT";
            else if( Params.database.equalsIgnoreCase("POSTGRESQL") )
              type = "FLOAT8";
          }          

          if( type.equalsIgnoreCase("double") ) {
            if( Params.database.equalsIgnoreCase("DERBY") )
              type = "DOUBLE";
            else if( Params.database.equalsIgnoreCase("MSACCESS") )
              type = "DOUBLE";
            else if( Params.database.equalsIgnoreCase("SQLSERVER") )
              type = "DOUBLE";
            else if( Params.database.equalsIgnoreCase("MYSQL") )
              type = "DOUBLE";
            else if( Params.database.equalsIgnoreCase("POSTGRESQL") )
              type = "DOUBLE PRECISION";
          }          

          if( type.equalsIgnoreCase("longinteger") ) {
            if( Params.database.equalsIgnoreCase("DERBY") )
              type = "INTEGER";
            else if( Params.database.equalsIgnoreCase("MSACCESS") )
              type = "LONG";
            else if( Params.database.equalsIgnoreCase("SQLSERVER") )
              type = "INT";
            else if( Params.database.equalsIgnoreCase("MYSQL") )
              type = "INT";
            else if( Params.database.equalsIgnoreCase("POSTGRESQL") )
              type = "BIGINT";
          }          

          if( type.equalsIgnoreCase("shortinteger") ) {
            if( Params.database.equalsIgnoreCase("DERBY") )
              type = "SMALLINT";
            else if( Params.database.equalsIgnoreCase("MSACCESS") )
              type = "SHORT";
            else if( Params.database.equalsIgnoreCase("SQLSERVER") )
              type = "SMALLINT";
            else if( Params.database.equalsIgnoreCase("MYSQL") )
              type = "SMALLINT";
            else if( Params.database.equalsIgnoreCase("POSTGRESQL") )
              type = "INTEGER";
          }          

          if( type.equalsIgnoreCase("tinyinteger") ) {
            if( Params.database.equalsIgnoreCase("DERBY") )
              type = "SMALLINT";
            else if( Params.database.equalsIgnoreCase("MSACCESS") )
              type = "SHORT";
            else if( Params.database.equalsIgnoreCase("SQLSERVER") )
              type = "TINYINT";
            else if( Params.database.equalsIgnoreCase("MYSQL") )
              type = "TINYINT";
            else if( Params.database.equalsIgnoreCase("POSTGRESQL") )
              type = "SMALLINT";
          }          

          if( type.equalsIgnoreCase("byte") ) {
            if( Params.database.equalsIgnoreCase("DERBY") )
              type = "SMALLINT";
            else if( Params.database.equalsIgnoreCase("MSACCESS") )
              type = "BYTE";
            else if( Params.database.equalsIgnoreCase("SQLSERVER") )
              type = "TINYINT";
            else if( Params.database.equalsIgnoreCase("MYSQL") )
              type = "TINYINT";
            else if( Params.database.equalsIgnoreCase("POSTGRESQL") )
              type = "SMALLINT";
          }          

          // Derby gets the whole type in upper case, so an unmapped "varchar(20)" from the XML
          // becomes VARCHAR(20).
          if( Params.database.equalsIgnoreCase("DERBY") )
            type = type.toUpperCase();

          createString += "\t";

          createString += name + " ";

          createString += type;
                 
          // Nullable columns get an explicit NULL on every target except Derby; non-nullable
          // columns get NOT NULL on every target.
          if( allownull ) {
            if( !Params.database.equalsIgnoreCase("DERBY") )
              createString += "\t NULL";
          }
          else
            createString += "\t NOT NULL";

    // Set indexes
          if( index != null ) {
            // The values "unique" and "duplicates" are compared case-sensitively. Each one builds
            // a single-column index named table name + "idx" + counter, such as Orderidx2. The
            // Derby form leaves off the trailing semicolon, as the Derby CREATE TABLE text does.
            if( index.equals("unique") ) {
              if( Params.database.equalsIgnoreCase("DERBY") )
                keyString = "CREATE UNIQUE INDEX "  + table.getString("name") +
                  "idx" + tableIndexID + " ON " + table.getString("name") +
                  " (" + name + ")";
              else
                keyString = "CREATE UNIQUE INDEX "  + table.getString("name") +
                  "idx" + tableIndexID + " ON " + table.getString("name") +
                  " (" + name + ");";
              keyStrings.add(keyString);
              tableindexed = true;
            }
            else if( index.equals("duplicates") ) {
              if( Params.database.equalsIgnoreCase("DERBY") )
                keyString = "CREATE INDEX "  + table.getString("name") +
                  "idx" + tableIndexID + " ON " + table.getString("name") +
                  " (" + name + ")";
              else
                keyString = "CREATE INDEX "  + table.getString("name") +
                  "idx" + tableIndexID + " ON " + table.getString("name") +
                  " (" + name + ");";
              keyStrings.add(keyString);
              tableindexed = true;
            }
            tableIndexID++;
            keyString = "";
          }
        }

// Table primary key
        if( Params.database.equalsIgnoreCase("DERBY") ) {
          // Derby and PostgreSQL declare the key inline and close the table without a semicolon.
          // Other targets close with ");" and add the key through a separate ALTER TABLE, with a
          // constraint named PK_ plus the table name, queued after that table's indexes.
          if( primarykey != null && !primarykey.equals("") ) {
            createString += ", PRIMARY KEY (" + primarykey + ")";
          }
          createString += "\n)\n\n";
        }
        else if( Params.database.equalsIgnoreCase("POSTGRESQL") ) {
          if( primarykey != null && !primarykey.equals("") ) {
            createString += ", PRIMARY KEY (" + primarykey + ")";
          }
          createString += "\n)\n\n";
        }
        else {
          createString += "\n);\n\n";
          if( primarykey != null && !primarykey.equals("") ) {
            keyString = "ALTER TABLE " + table.getString("name") +
              " ADD CONSTRAINT PK_" + table.getString("name") +
              " PRIMARY KEY (" + primarykey + ")";
            keyStrings.add(keyString);
            tableindexed = true;
          }
        }
        if( drop )
          sqlStrings.add(dropString);
        
        // Per table, the queue order is the optional DROP, then the CREATE, then the indexes and
        // the key, so each table's statements all come before the next table's.
        sqlStrings.add(createString);
        sqlStrings.addAll(keyStrings);
        tableCount++;
        // During building, progress counts tables. Execution resets it and counts statements, so
        // the parent sees two runs from zero, with different totals.
        setProgress(tableCount, tables.size());
        // Both strings grow with += inside the loop, so they must be emptied before the next
        // table.
        createString = "";
        dropString = "";
      }

// execute SQL
      setInformationLabel("Creating tables ...");
      tableCount = 0;
      setProgress(tableCount, sqlStrings.size());
      Enumeration
        e1 = sqlStrings.elements();
      while( e1.hasMoreElements() ) {
        sqlString = (String)e1.nextElement();
        // Each statement is executed and committed on its own. Nothing here rolls back the tables
        // already created when a later statement fails.
        Params.db_statement.executeUpdate(sqlString);
        Params.db.commit();
        tableCount++;
        setProgress(tableCount, sqlStrings.size());
      }
    }
    catch(SQLException ex) {
      // SQL errors become a plain Exception carrying the message, the SQLState in brackets and the
      // vendor code. Other exceptions, such as NumberFormatException from a size, are rethrown
      // unchanged.
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
                          "Database error code:" + ex.getErrorCode());
    }
    catch(Exception ex) {
      throw ex;
    }
  }

  /**
   * Looks up the method on each call. getMethod finds only public methods, so the parent's method
   * must be public and take a String. Failures, including exceptions thrown inside the parent's
   * method, are only printed, so reporting problems never stop the build.
   */
  private void setInformationLabel(String text) {
      try {
        Class[] parameterTypes = {String.class };
        Object[] arguments = { text };
        Method setInformationLabelMethod = parent.getClass().
          getMethod("setInformationLabel", parameterTypes);
        setInformationLabelMethod.invoke(parent, arguments);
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

  /**
   * Uses the same lookup pattern as setInformationLabel, for a public setProgressLabel(String) on
   * the parent.
   */
  private void setProgressLabel(String text) {
      try {
        Class[] parameterTypes = {String.class };
        Object[] arguments = { text };
        Method setProgressLabelMethod = parent.getClass().
          getMethod("setProgressLabel", parameterTypes);
        setProgressLabelMethod.invoke(parent, arguments);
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

  /**
   * Boxes both counts because the lookup asks for Integer parameters. The parent's setProgress
   * must therefore declare Integer, not int, or getMethod throws NoSuchMethodException.
   */
  private void setProgress(int tableCount, int numberOfTables) {
      Integer
        count = new Integer(tableCount),
        numberOf = new Integer(numberOfTables);
      try {
        Class[] parameterTypes = {Integer.class, Integer.class };
        Object[] arguments = { 
          count,
          numberOf};
        Method setProgressMethod = parent.getClass().
          getMethod("setProgress", parameterTypes);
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

  /**
   * A null parameter-type array and a null argument array select and call the parent's no-argument
   * processCompleted.
   */
  private void processCompleted() {
      try {
        Class[] parameterTypes = null;
        Object[] arguments = null ;
        Method processCompletedMethod = parent.getClass().
          getMethod("processCompleted", parameterTypes);
        processCompletedMethod.invoke(parent, arguments);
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

  /**
   * Hands the message and title, which is "Create Database" when called from run, to the parent's
   * public createDatabaseException(String, String).
   */
  private void createDatabaseException(String exceptionMessage, 
                                  String exceptionTitle) {
      try {
        Class[] parameterTypes = {String.class, String.class };
        Object[] arguments = { 
          exceptionMessage,
          exceptionTitle };
        Method createDatabaseExceptionMethod = parent.getClass().
          getMethod("createDatabaseException", parameterTypes);
        createDatabaseExceptionMethod.invoke(parent, arguments);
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

  /**
   * Uses the same lookup pattern for a public createDatabaseMessage(String, String) on the parent.
   */
  private void createDatabaseMessage(String messageText, 
                                  String messageTitle) {
      try {
        Class[] parameterTypes = {String.class, String.class };
        Object[] arguments = { 
          messageText,
          messageTitle };
        Method createDatabaseMessageMethod = parent.getClass().
          getMethod("createDatabaseMessage", parameterTypes);
        createDatabaseMessageMethod.invoke(parent, arguments);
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
}
