/*
 * Command-line XSLT runner: main checks the arguments, then one of two transform methods reads the
 * stylesheet into memory with getTransform, compiles it with the JAXP TransformerFactory, applies
 * it to the XML file and buffers the whole result in memory. The buffer is then either printed to
 * standard output or written to the file named after -o. A failure in reading or transforming
 * propagates out of main as an exception.
 */
package com.welrira.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XSLTransform{
    
    private static Reader getTransform(String xslfile) throws Exception{
        
        String transform = "";
        
        // Each line is re-joined with \n, so CR LF endings become \n and a nonempty file ends in a
        // newline.
        BufferedReader br = new BufferedReader(new FileReader(xslfile));
        
        String line;
        while((line = br.readLine()) != null)
            transform += line + "\n";
        
        return new StringReader(transform);
        
    }
    
    private static void transformToSTDOUT(String xslfile, String xmlfile) throws Exception{
        
        try{
            
            Reader transform = getTransform(xslfile);
            
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            
            TransformerFactory tf = TransformerFactory.newInstance();
            
            Transformer transformer = tf.newTransformer(new StreamSource(transform));
            
            transformer.transform(new StreamSource(new File(xmlfile)), new StreamResult(result));
            
            // toString decodes the buffered bytes with the platform default charset before
            // printing.
            System.out.println(result.toString());
            
        }
        catch(Exception ex){
            
            throw ex;
            
        }
        
    }
    
    private static void transformToFile(String xslfile, String xmlfile, File out) throws Exception{
        
        try{
            
            Reader transform = getTransform(xslfile);
            
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            
            TransformerFactory tf = TransformerFactory.newInstance();
            
            Transformer transformer = tf.newTransformer(new StreamSource(transform));
            
            transformer.transform(new StreamSource(new File(xmlfile)), new StreamResult(result));
            
            // writeTo copies the whole buffer into a new FileOutputStream, replacing any existing
            // file content.
            result.writeTo(new FileOutputStream(out));
            
        }
        catch(Exception ex){
            
            throw ex;
            
        }
        
    }
    
    private static void showUsage(){

        System.out.println("Usage: XSLTransform <xml file> <xsl file> [-o <output file>]");
        // System.exit stops the JVM here, so main never continues past a usage error.
        System.exit(0);
        
    }
    
    public static void main(String[] args) throws Exception{
        
        String xmlfile = null, xslfile = null, outputfile = null;
        boolean output = false;
        
        // Accepts exactly xml and xsl, or xml, xsl, -o and an output file; three arguments print
        // the usage.
        if(args.length != 2 && args.length != 4)
            showUsage();
        else{
            
            // For {"in.xml", "style.xsl", "-O", "out.html"} index 2 sets output because the flag
            // is matched case-insensitively, so index 3 becomes outputfile and transformToFile
            // runs.
            for(int i = 0; i < args.length; i++){
                
                if(i == 0)
                    xmlfile = args[i];
                
                else if(i == 1)
                    xslfile = args[i];
                
                else if(i == 2){
                    
                    if(args[i].equalsIgnoreCase("-o"))
                        output = true;
                    else
                        showUsage();
                }
                else if(i == 3){
                    
                    if(output)
                        outputfile = args[i];
                    else
                        showUsage();
                }
            }
            // The transform methods take the stylesheet first, the reverse of the command-line
            // order.
            if(outputfile != null)
                
                transformToFile(xslfile, xmlfile, new File(outputfile));
            
            else

                transformToSTDOUT(xslfile, xmlfile);
            
        }
    }
    
    
}
