/*
 * Copies a text file character by character, passing each through xmlchar so characters with a
 * code above 128 are written as hexadecimal character references and all others unchanged; main
 * takes the source and destination paths. On an IOException both streams are closed quietly and
 * the original exception is rethrown.
 */
package com.welrira.utils;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class StripControl{

  // Copy a file, writing characters above 0x80 as XML character references

  public static void file(String source, String dest) throws IOException{

     int content;
     boolean retval = true;
     FileReader reader = null;
     Writer writer = null;

     try{
    	 reader = new FileReader(source);
    	 writer = new FileWriter(dest);

         while((content = reader.read()) != -1){
        	 String cstr = xmlchar((char)content);
             for(int i = 0; i < cstr.length(); i++)
            	 writer.write(cstr.charAt(i));
         }
         writer.flush();
         writer.close();
         reader.close();
     }
     catch(IOException e){
    	 try{
    		 if(writer != null)
    			 writer.close();
    		 if(reader != null)
    			 reader.close();
    	 }
    	 catch(IOException err){}

    	 throw e;
     }
  }
  
  public static String xmlchar(char c){
	  // For example 'é' (code 233) becomes "&#xe9;".
	  if(c > 128)
		  return "&#x" + Integer.toHexString(c) + ";";
	  
	  return String.valueOf(c);
		  
  }

  public static void main(String[] args) throws Exception{
    StripControl.file(args[0], args[1]);
  }
}
