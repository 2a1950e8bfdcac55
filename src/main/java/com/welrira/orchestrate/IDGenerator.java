/*
 * Hands out sequential numeric IDs for each table and field name pair from the tblNextID table,
 * using the Params.nextID_db connection and its statement. Each call reads the stored value,
 * returns it and stores it plus one, then commits; on failure it rolls back and throws. The method
 * is synchronized, so calls in this JVM run one at a time. The self-assigning update writes the
 * row inside the transaction before it is read, so on databases that lock written rows other
 * connections wait for the commit.
 */
package com.welrira.orchestrate;

import java.sql.ResultSet;
import java.sql.SQLException;

public class IDGenerator {

	public static synchronized long getID(String tableName, String fieldName) throws Exception {
		long ID = 0;
		boolean gotNextID = false;
	
		try {
			
			/*
			 * Lock the table first...
			 */
			
			String lock = 		" update tblNextID" +
								" set    NextID = NextID" +
								" where  TableName = '" + quote(tableName) + "'" +
								" and    FieldName = '" + quote(fieldName) + "'";
			Params.nextID_db_statement.executeUpdate(lock);
			
			
			/*
			 * Now get the next field value...
			 */
			
			String next = 		" select NextID" +
								" from   tblNextID" +
								" where  TableName = '" + quote(tableName) + "'" +
								" and    FieldName = '" + quote(fieldName) + "'";
			
			ResultSet resultSet = Params.nextID_db_statement.executeQuery(next);
			if (resultSet.next()) {
				ID = resultSet.getLong(1);
				gotNextID = true;
			}
			resultSet.close();

			// No row means the pair has never been used: a row holding 1 is inserted and 1
			// returned, and the update below stores 2. Likewise a stored 41 returns 41 and leaves
			// 42.
			if (!gotNextID) {
				ID = 1;
				String insert = 	" insert into tblNextID" +
									"\t(TableName," +
									"\t FieldName," +
									"\t NextID) values (" +
									"'" + quote(tableName) + "'," +
									"'" + quote(fieldName) + "'," +
									ID + ")";
				Params.nextID_db_statement.executeUpdate(insert);
			}

			long nextID = ID + 1;
			String update = 	" update tblNextID" +
								" set    NextID = " + nextID +
								" where  TableName = '" + quote(tableName) + "'" +
								" and    FieldName = '" + quote(fieldName) + "'";
			Params.nextID_db_statement.executeUpdate(update);

			Params.nextID_db.commit();
			return ID;
			
		} catch (SQLException ex) {
			try {
				Params.nextID_db.rollback();
			} catch (SQLException re) {
			}
			// SQL failures become a plain Exception whose message adds the SQL state and vendor
			// error code; rollback failures are ignored, so the first error is reported.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
		} catch (Exception e) {
			try {
				Params.nextID_db.rollback();
			} catch (SQLException re) {
			}
			throw e;
		}
	}

	// Doubles single quotes so a value cannot end the SQL string literal
	private static String quote(String value) {
		// String.valueOf turns a null name into the text "null", which is then stored and matched
		// as that word.
		return String.valueOf(value).replace("'", "''");
	}
}
