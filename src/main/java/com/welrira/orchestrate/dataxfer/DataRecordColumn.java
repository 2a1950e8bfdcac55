/*
 * Holds one column of a DataRecord as three strings: its name, data type name and value. The name
 * serves as the key a DataRecord stores the column under. toString writes a labelled block ending
 * in a blank line, which keeps the columns apart when DataRecord joins their text.
 */
package com.welrira.orchestrate.dataxfer;

public class DataRecordColumn
{
  private String columnName;
  private String columnDataType;
  private String columnValue;

  public DataRecordColumn(String columnName,
                          String columnDataType,
                          String columnValue)
  {
      this.columnName=columnName;
      this.columnDataType=columnDataType;
      this.columnValue=columnValue;
  }

  /**
   * Leaves all three fields null until the setters are called; toString then prints them as
   * "null".
   */
  public DataRecordColumn()
  {
  }

  public void setColumnName(String columnName)
  {
    this.columnName=columnName;
  }

  public void setColumnDataType(String columnDataType)
  {
    this.columnDataType=columnDataType;
  }

  public void setColumnValue(String columnValue)
  {
    this.columnValue=columnValue;
  }

  public String getColumnName()
  {
    return this.columnName;
  }

  public String getColumnDataType()
  {
    return this.columnDataType;
  }

  public String getColumnValue()
  {
    return this.columnValue;
  }

  @Override
  public String toString()
  {
    String retstr=
        "DataRecordColumn\n"+
        "columnname: "+columnName+"\n"+
        "columntype: "+columnDataType+"\n"+
        "columnvalue: "+columnValue+"\n\n";
    return retstr;
  }
}
