/*
 * Brings the schema up to the current version, which the code fixes at 1. It reads the stored
 * number from row ID 1 of tblDatabaseVersion, then applies each missing version in ascending
 * order. Each update here only records the new number.
 */
package com.welrira.orchestrate;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DatabaseVersion {
  /**
   * Static, so the last value read is kept between calls; it stays 0 when no row has been read.
   */
  private static int
    databaseVersion = 0;

  public static void checkVersion() throws Exception {
    String
      query = " select Version from" +
              "\t tblDatabaseVersion" + 
              " where" + 
              "\t ID = 1";
    try {
      ResultSet
        resultSet = Params.db_statement.executeQuery(query);
      // When the row is missing, the value stays as before. With a stored 0, the loop applies
      // version 1; with a stored 1, nothing runs.
      if(resultSet.next())
        databaseVersion = resultSet.getInt(1);
    }
    catch(SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
                          "Database error code:" + ex.getErrorCode());
    }

    if( databaseVersion < 1 ) {
// Begin a loop until the current database version is achieved.
      for(int version = (databaseVersion + 1);
          version <= 1; version++) {
        try {
          applyDatabaseUpdate(version);
        }
        catch(Exception ex) {
          throw ex;
        }
      }
    }
  }

  /**
   * Each version step is committed separately and rolled back on failure, with the SQL error
   * formatted as in CreateDatabase.
   */
  private static void applyDatabaseUpdate(int version) throws Exception {
    String
      update = "";

System.out.println("Apply database changes for database version:" + version);
    update = " update tblDatabaseVersion set" + 
             "    Version = " + version +
             " where" + 
             "  ID = 1";

    try {
      Params.db_statement.executeUpdate(update);
      Params.db.commit();
    }
    catch(SQLException ex) {
      try {
        Params.db.rollback();
      }
      catch(SQLException re) {}

      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
                              "Database error code:" + ex.getErrorCode());
    }    
  }
}
