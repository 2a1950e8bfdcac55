/*
 * Holds a table name, description and keys array, fixed by the constructor; getKeys returns that
 * same array, so changes through either reference show in both.
 */
package com.welrira.orchestrate.dataxfer;

public class DataTable
{
  private String tableName;
  private String tableDescription;
  private String[] keys;

  public DataTable(String tableName,
                   String tableDescription,
                   String[] keys)
  {
    this.tableName=tableName;
    this.tableDescription=tableDescription;
    this.keys=keys;
  }

  public String getTableName()
  {
    return this.tableName;
  }

  public String getTableDescription()
  {
    return this.tableDescription;
  }

  public String[] getKeys()
  {
    return this.keys;
  }
}
