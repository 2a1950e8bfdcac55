/*
 * Holds named parameters of any type in a Hashtable under an optional object name, with typed
 * getters and a text dump. A parameter filled through addDuplicateObject holds a Vector of every
 * value added, and toString prints one line per value.
 */
package com.welrira.orchestrate;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class GenericObject
{
  private Hashtable parameters = new Hashtable();
  private String objectName;

  public GenericObject() 
  {
   
  }	
  public GenericObject(String name)
  {
    this();
    objectName = name;
  }
  public void setObjectName(String name)
  {
    objectName = name;
  }	
  /**
   * Appends value to the Vector stored under parameter, creating the Vector on first use. If the
   * parameter already holds a value that is not a Vector, the cast throws ClassCastException.
   */
  public void addDuplicateObject(String parameter, Object value)
  {
    Vector object = (Vector)parameters.get(parameter);
    if (object == null)
      object = new Vector();
    object.add(value);
    parameters.put(parameter, object);
  }
  public void setParameter( String parameter, Object value )
  {
    parameters.put( parameter, value );
  }
  /**
   * Returns "" for a missing parameter; a value that is not a String throws ClassCastException.
   */
  public String getString(String parameter)
  {
    String retval = "";
    Object retobj = parameters.get( parameter );
    if( retobj != null )
      retval = (String)retobj;
    return retval;
  }
  /**
   * Accepts an Integer directly, or any value whose toString parses as an int, such as the String
   * "42".
   */
  public int getInt(String parameter) throws NumberFormatException
  {
    int retint;
    Object retobj = parameters.get( parameter );
    if( retobj instanceof Integer )
      retint = ((Integer)retobj).intValue();
    else
      retint = Integer.parseInt( retobj.toString() );
    return retint;
  }
  public Object getObject(String parameter)
  {
    return parameters.get(parameter);
  }
  public GenericObject getGenericObject(String parameter)
  {
    return (GenericObject)parameters.get(parameter);
  }
  /**
   * Lines appear in Hashtable key order, which is not insertion order.
   */
  public String toString()
  {
    String retval = objectName + "\n";
    Enumeration e = parameters.keys();
    while( e.hasMoreElements())
    {
      String key = (String)e.nextElement();
      Object keyval = parameters.get(key);
      if (keyval instanceof Vector)
      {
        Vector keyvalV = (Vector)keyval;
        Enumeration f = keyvalV.elements();
        while( f.hasMoreElements())
        {
          Object multiobj = f.nextElement();
          retval = retval + key + ": "  + multiobj.toString() + "\n";
        }
      }
      else 
        retval = retval + key + ": "  + parameters.get(key).toString() + "\n";
    }
    return retval;
  }
  public String[] listParameters()
  {
    Object[] objarr = parameters.keySet().toArray();
    String[] paramlist = new String[objarr.length];
    for( int i = 0; i < objarr.length; i++ )
      paramlist[i] = (String)objarr[i];
      return paramlist;
  }
  public int fieldCount()
  {
    return parameters.size();
  }
}
