/*
 * Static helpers that each return a new string: character and substring replacement, escaping for
 * SQL, backslashes, XML and HTML line breaks, removal of spaces, leading zeros or control
 * characters, fixed-width padding and fixed-size splitting. They share no state and never call one
 * another. Only the pad methods and splitString accept null, treating it as empty; the others
 * dereference s at once.
 */
package com.welrira.utils;

import java.util.Vector;

// String manipulation class

public class StringManager{

  /**
   * Same-length swap, e.g. ("a-b-c", '-', '/') gives "a/b/c".
   */
  public static String parseString(String source, char fromChar, char toChar){

    StringBuffer buf = new StringBuffer(source);
    for(int i = 0; i < buf.length(); i++){
      if(buf.charAt(i) == fromChar)
        buf.setCharAt(i, toChar);
    }

    return buf.toString();
  }

  /**
   * Doubles each single quote so the text can sit inside a SQL literal, e.g. O'Neil becomes
   * O''Neil.
   */
  public static String SQLStringFormat(String s){

    String retvalue = s;

    // only do the processing if there are chars to process!
    if(s.indexOf("'") != -1){

      StringBuffer hold = new StringBuffer();
      for(int i = 0; i < s.length(); i++){
         char c;
         if((c = s.charAt(i)) == '\'')
        hold.append("''");
         else
        hold.append(c);
      }

      retvalue = hold.toString();
    }

    return retvalue;

  }
  
  /**
   * Doubles each backslash, e.g. a\b becomes a\\b.
   */
  public static String slashStringFormat(String s){

    String retvalue = s;

    if(s.indexOf("\\") != -1){
      StringBuffer hold = new StringBuffer();
      for (int i = 0; i < s.length(); i++){
           char c;
           if((c = s.charAt(i)) == '\\')
          hold.append("\\\\");
           else
              hold.append(c);
       }
      retvalue = hold.toString();
    }
    return retvalue;
  }

  /**
   * Escapes the five XML special characters; an existing entity is escaped again, so &lt; becomes
   * &amp;lt;.
   */
  public static String XMLStringFormat(String s){

    String retvalue = s;
    StringBuffer hold = new StringBuffer();
    for(int i = 0; i < s.length(); i++){
      char c;
      if((c = s.charAt(i)) == '&')
        hold.append("&amp;");
      else if((c = s.charAt(i)) == '<')
        hold.append("&lt;");
      else if((c = s.charAt(i)) == '>')
        hold.append("&gt;");
      else if((c = s.charAt(i)) == '"')
        hold.append("&quot;");
      else if((c = s.charAt(i)) == '\'')
        hold.append("&apos;");
      else
        hold.append(c);
    }

    retvalue = hold.toString();

    return retvalue;

  }
  
  /**
   * An empty replaceWith deletes every occurrence of replace.
   */
  public static String replaceChar(String s, char replace, String replaceWith){

    String retvalue = s;
    StringBuffer hold = new StringBuffer();
    for(int i = 0; i < s.length(); i++){
      char c;
      if((c = s.charAt(i)) == replace)
        hold.append(replaceWith);
      else
        hold.append(c);
    }

    retvalue = hold.toString();

    return retvalue;

  }

   public static String replaceString(String s,
				      String replace,
				      String replaceWith){

      String retvalue = s;

      StringBuffer buf = new StringBuffer(s);
      int fromIndex = 0;
      // An empty replace ends the loop at once, returning the input unchanged.
      while (true) {

         //find the starting index of the string to replace (replace)
         int startIndex = buf.indexOf(replace, fromIndex);

         //if it doesn't exist anymore, then we're done, exit out of loop
         if (startIndex < 0 || replace.length() == 0)
          break;

         //the end index is calculated by adding the lenth of the string to find
	 // (replace)
         //to the starting index.
         int endIndex = startIndex + replace.length();

         //replace the old value with the new value
         buf = buf.replace(startIndex, endIndex, replaceWith);
         // Resuming after the inserted text stops matches inside replaceWith from being replaced
         // again, so "a" to "aa" in "aa" gives "aaaa" and terminates.
         fromIndex = startIndex + replaceWith.length();
      }

      //convert to string
      retvalue = buf.toString();

      return retvalue;
   }

  /**
   * Only the ASCII space is removed; tabs are kept.
   */
  public static String removeSpaces(String s){

    String retvalue = s;
    if(s.indexOf(" ") != -1){
      StringBuffer hold = new StringBuffer();
      for(int i = 0; i < s.length(); i++){
        char c;
        if((c = s.charAt(i)) != ' ')
          hold.append(c);
      }

      retvalue = hold.toString();
    }

    return retvalue;
  }

  /**
   * "00120" gives "120"; an all-zero string gives the empty string.
   */
  public static String removeLeadingZeros(String s){

    String retvalue = s;
    boolean leading = true;
    StringBuffer hold = new StringBuffer();
    for(int i = 0; i < s.length(); i++){
      char c = s.charAt(i);
      if(leading){
        if(c != '0'){
          leading = false;
          hold.append(c);
        }
      }
      else hold.append(c);
    }

    retvalue = hold.toString();
    return retvalue;
  }

  /**
   * Tab, newline, carriage return and every other ISO control character are dropped.
   */
  public static String removeControl(String s){
    String retvalue = s;
    StringBuffer hold = new StringBuffer();
    for(int i = 0; i < s.length(); i++){
      char c = s.charAt(i);
      if(!Character.isISOControl(c) && c != '\n' && c != '\r')
        hold.append(c);
    }

    retvalue = hold.toString();

    return retvalue;
  }

  /**
   * For requiredLength of zero or more the result has exactly that many characters: ("ab", 4, '*')
   * gives "ab**" and ("abcdef", 4, '*') gives "abcd".
   */
  public static String padStringRight(String s, int requiredLength, char padChar){

    if(s == null)
      s = "";

    String retvalue = s;

    if(s.length() < requiredLength){
      StringBuffer hold = new StringBuffer(s);
      for(int i = s.length(); i < requiredLength; i++)
        hold.append(padChar);

      retvalue = hold.toString();
    }
    else if(s.length() > requiredLength){
      StringBuffer hold = new StringBuffer(s);
      hold.setLength(requiredLength);
      retvalue = hold.toString();

    }

    return retvalue;
  }

  /**
   * Pads on the left but still truncates on the right: ("7", 3, '0') gives "007" and ("12345", 3,
   * '0') gives "123".
   */
  public static String padStringLeft(String s, int requiredLength, char padChar){

    if(s == null)
      s = "";

    String retvalue = s;

    if(s.length() < requiredLength){
      StringBuffer hold = new StringBuffer();
      for(int i = s.length(); i < requiredLength; i++)
        hold.append(padChar);

      hold.append(s);
      retvalue = hold.toString();
    }
    else if(s.length() > requiredLength){
      StringBuffer hold = new StringBuffer(s);
      hold.setLength(requiredLength);
      retvalue = hold.toString();

    }

    return retvalue;

  }
  /**
   * "abcdefg" with chunkSize 3 gives [abc, def, g]; a chunkSize below 1 never matches the counter,
   * so the whole string becomes one element.
   */
  public static Vector splitString(String str, int chunkSize){

	Vector stringChunks = new Vector();
	int strPointer = 0;
	StringBuffer chunk = new StringBuffer();

	if(str == null)
          str = "";

	for(int i = 0; i < str.length(); i++){

          chunk.append(str.charAt(i));

          strPointer++;
          if(strPointer == chunkSize){
            stringChunks.addElement(chunk.toString());
            strPointer = 0;
            chunk = new StringBuffer();
          }
	}

	if(chunk.length() > 0)
          stringChunks.addElement(chunk.toString());

	return stringChunks;
  }

  /**
   * Each \n becomes <br/> while \r is left in place; cdata true wraps the result in a CDATA
   * section.
   */
  public static String brStringFormat(String s, boolean cdata){

    String retvalue = s;
    StringBuffer hold = new StringBuffer();

    for(int i = 0; i < s.length(); i++){
      char c;

      if((c = s.charAt(i)) == '\n')
        hold.append("<br/>");
      else
        hold.append(c);
    }

    retvalue = hold.toString();

    if(cdata){
      retvalue = "<![CDATA[" + retvalue + "]]>";
    }
    return retvalue;

  }

}
