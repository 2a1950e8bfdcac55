/*
 * Holds one row to be transferred: its record ID, table name and commit group ID, plus two
 * RecordSet collections of DataRecordColumn objects, one for key columns and one for ordinary
 * field columns. Columns are stored under their own column name, so removal goes by name. toString
 * writes the three IDs, then every key column and then every field column.
 */
package com.welrira.orchestrate.dataxfer;

import com.welrira.extranet.dataxfer.datarecords.RecordSet;

import java.util.Enumeration;

public class DataRecord
{
  private String recordID;
  private String tableName;
  private String commitGroupID;
  /**
   * Both sets are created when the record is, so the add, remove and get methods can be called
   * even on a record built with the no-argument constructor.
   */
  private RecordSet dataRecordKeyColumns= new RecordSet();
  private RecordSet dataRecordFieldColumns= new RecordSet();

  public DataRecord(String recordID,
                    String tableName,
                    String commitGroupID)
  {
    // The no-argument constructor does nothing itself; both collections come from the field
    // initialisers either way.
    this();
    this.recordID=recordID;
    this.tableName=tableName;
    this.commitGroupID=commitGroupID;
  }

  public DataRecord()
  {
  }

  public void setRecordID(String recordID)
  {
    this.recordID=recordID;
  }

  public void setTableName(String tableName)
  {
    this.tableName=tableName;
  }

  public void setCommitGroupID(String commitGroupID)
  {
    this.commitGroupID=commitGroupID;
  }

  public String getRecordID()
  {
    return this.recordID;
  }

  public String getTableName()
  {
    return this.tableName;
  }

  public String getCommitGroupID()
  {
    return this.commitGroupID;
  }

  public void addDataRecordKeyColumn(DataRecordColumn column)
  {
    // The column's current name is the key, so a column whose name is renamed later is still
    // stored under its old name.
    dataRecordKeyColumns.put(column.getColumnName(), column);
  }

  public void removeDataRecordKeyColumn(String name)
  {
    dataRecordKeyColumns.remove(name);
  }

  public RecordSet getDataRecordKeyColumns()
  {
    // Returns the record's own set, so callers that change it change this record.
    return dataRecordKeyColumns;
  }

  public void addDataRecordFieldColumn(DataRecordColumn column)
  {
    dataRecordFieldColumns.put(column.getColumnName(), column);
  }

  public void removeDataRecordFieldColumn(String name)
  {
    dataRecordFieldColumns.remove(name);
  }

  public RecordSet getDataRecordFieldColumns()
  {
    return dataRecordFieldColumns;
  }

  @Override
  public String toString()
  {
    String retstr=
        "DataRecord\n"+
        "recordid: "+recordID+"\n"+
        "tablename: "+tableName+"\n"+
        "commitgroupid: "+commitGroupID+"\n\n";
    retstr+="Keys\n";
    // Each column's text already ends with a blank line, so the columns need no extra separator
    // here.
    Enumeration e=dataRecordKeyColumns.elements();
    while(e.hasMoreElements())
    {
      DataRecordColumn column=(DataRecordColumn) e.nextElement();
      retstr+=column.toString();
    }

    retstr+="Fields\n";
    Enumeration e1=dataRecordFieldColumns.elements();
    while(e1.hasMoreElements())
    {
      DataRecordColumn column=(DataRecordColumn) e1.nextElement();
      retstr+=column.toString();
    }

    return retstr;
  }
}
