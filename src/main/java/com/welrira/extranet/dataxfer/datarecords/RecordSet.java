package com.welrira.extranet.dataxfer.datarecords;

import java.util.Hashtable;

/**
 * The columns of a data record, keyed by column name.
 */
public class RecordSet extends Hashtable<String, Object>
{
  public RecordSet()
  {
    super();
  }
}
