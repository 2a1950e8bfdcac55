/*
 * Clears every row from each configured data table on a background thread and reports to a parent
 * object through reflection. run calls init to open a connection and statement, then
 * deleteDatabase. deleteDatabase loops over Params.getDataTables(), skips tblDatabaseVersion, and
 * issues and commits one delete per remaining table while pushing label and progress updates. The
 * parent must expose public setProgressLabel, setProgress, processAborted, processCompleted and
 * deleteDatabaseException methods. Exactly one of the last three is invoked, each after closing
 * the statement and connection. cancel only sets a flag, which the loop reads after each table.
 */
package com.welrira.orchestrate;

import com.welrira.orchestrate.dataxfer.DataTable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Worker thread whose parent is reached only by reflective lookup, so the parent's callback
 * methods must be public and take exactly the parameter types used here.
 */
class DeleteDatabase extends Thread {
    private Object parent;
    /**
     * Cleared by cancel from another thread and read only between tables, so a delete already
     * issued always runs through to its commit.
     */
    private boolean keepRunning = true;
    /**
     * Nanoseconds passed to sleep(0, sleepTime) after each table.
     */
    private int sleepTime = 1;
    /**
     * Total tables returned by Params; together with tableCount it forms the fraction sent to the
     * parent as progress.
     */
    private long numberOfTables = 0;
    private long tableCount = 0;
    private Connection dbDelete = null;
    private Statement deleteStatement = null;
    /**
     * Set by processAborted so that run does not also report completion.
     */
    private boolean abort = false;

    DeleteDatabase(Object parent) {
        this.parent = parent;
    }

    public void run() {
        try {
            init();
        } catch (Exception e) {
            // A failed connection is reported to the parent and no delete is attempted.
            deleteDatabaseException(e.getMessage(), "Orchestrate - Clear Down Database");
            return;
        }

        try {
            deleteDatabase();
        } catch (Exception e) {
            deleteDatabaseException(e.getMessage(), "Orchestrate - Clear Down Database");
            return;
        }

        // A cancelled run has already reported through processAborted, so skipping here keeps the
        // parent from getting two end notices.
        if (!abort) {
            processCompleted();
        }
    }

    public void cancel() {
        keepRunning = false;
    }

    private void init() throws Exception {
        setProgressLabel("Preparing ...");

        try {
            dbDelete = Params.getDBConnection();
            deleteStatement = Params.getDBStatement(dbDelete);
        } catch (SQLException ex) {
            // Folds the SQL state and vendor error code into the message text later shown to the
            // user.
            throw new Exception(
                    "Error creating database connection - " + ex.getMessage() + " [" + ex.getSQLState() +
                            "] Database error code:" + ex.getErrorCode());
        }

    }

    private void setProgressLabel(String text) {
        try {
            Class[] parameterTypes = new Class[]{
                    String.class};
            Object[] arguments = new Object[]{
                    text};
            // getMethod finds only public methods with exactly matching parameter types; a missing
            // method is printed and ignored, leaving the label unchanged.
            Method setProgressLabelMethod = parent.getClass().getMethod("setProgressLabel", parameterTypes);
            setProgressLabelMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private void setProgress(long itemCountParam, long numberOfItemsParam) {
        // Boxed because the reflective lookup below asks for a setProgress(Long, Long) signature.
        Long itemCount = new Long(itemCountParam);
        Long numberOfItems = new Long(numberOfItemsParam);

        try {
            Class[] parameterTypes = new Class[]{
                    Long.class, Long.class};
            Object[] arguments = new Object[]{
                    itemCount, numberOfItems};
            Method setProgressMethod = parent.getClass().getMethod("setProgress", parameterTypes);
            setProgressMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private void processAborted() {
        try {
            // Cleanup errors are swallowed so the parent is still told of the abort. Each table's
            // delete was already committed, so rollback cannot restore tables that were cleared.
            if (deleteStatement != null) deleteStatement.close();
            if (dbDelete != null) {
                dbDelete.rollback();
                dbDelete.close();
            }
        } catch (SQLException e) {
        }

        abort = true;
        try {
            // Null parameter types and arguments select and call the no-argument processAborted.
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method processAbortedMethod = parent.getClass().getMethod("processAborted", parameterTypes);
            processAbortedMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private void processCompleted() {
        try {
            if (deleteStatement != null) deleteStatement.close();
            if (dbDelete != null) {
                // After a full run, each delete has already committed, so rollback finds no
                // pending work.
                dbDelete.rollback();
                dbDelete.close();
            }
        } catch (SQLException e) {
        }
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method processCompletedMethod = parent.getClass().getMethod("processCompleted", parameterTypes);
            processCompletedMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private void deleteDatabaseException(String exceptionMessage, String exceptionTitle) {
        try {
            // Also runs when init failed part way; the null checks cover a connection or statement
            // that was never created.
            if (deleteStatement != null) deleteStatement.close();
            if (dbDelete != null) {
                dbDelete.rollback();
                dbDelete.close();
            }
        } catch (SQLException e) {
        }

        try {
            Class[] parameterTypes = new Class[]{
                    String.class, String.class};
            Object[] arguments = new Object[]{
                    exceptionMessage, exceptionTitle};
            Method deleteDatabaseExceptionMethod = parent.getClass()
                                                         .getMethod("deleteDatabaseException", parameterTypes);
            deleteDatabaseExceptionMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private void deleteDatabase() throws Exception {
        setProgressLabel("Deleting database tables");
        Vector<DataTable> deleteTables = Params.getDataTables();

        // Counts every table in the list, including any skipped below.
        numberOfTables = deleteTables.size();

        String delete = null;

        for (int table = 0; table < deleteTables.size(); table++) {
            DataTable deleteTable = deleteTables.elementAt(table);
            String tableName = deleteTable.getTableName();
            String tableDescription = deleteTable.getTableDescription();

            // tblDatabaseVersion keeps its rows; every other table is emptied.
            if (!tableName.equals("tblDatabaseVersion")) {
                setProgressLabel("Deleting " + tableDescription);

                try {
                    delete = " delete from " + tableName;
                    deleteStatement.executeUpdate(delete);
                    // Committing per table means a later failure or cancel leaves the earlier
                    // tables empty.
                    dbDelete.commit();
                } catch (SQLException ex) {
                    // Any SQL failure ends the loop; run then reports it and closes the connection
                    // after a rollback.
                    throw new Exception(
                            ex.getMessage() + " [" + ex.getSQLState() +
                                    "] Database error code:" + ex.getErrorCode());
                }

                tableCount++;

                setProgress(tableCount, numberOfTables);

                // Cancel is checked only after this table's delete is committed and its progress
                // is sent.
                if (!keepRunning) {
                    processAborted();
                    return;
                }

                try {
                    // Sleeps 0 ms plus sleepTime nanoseconds, a brief pause between tables; an
                    // interruption propagates to run and is reported as an error.
                    sleep(0, sleepTime);
                } catch (Exception e) {
                    throw e;
                }
            }
        }
    }
}
