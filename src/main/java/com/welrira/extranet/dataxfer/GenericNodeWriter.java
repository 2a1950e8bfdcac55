/*
 * Serializes a DOM document to UTF-8 XML in memory, optionally XORs each byte with the low eight
 * bits of XORVAL, then writes the bytes to the named file, creating or replacing it; GenericParser
 * reverses this with the same XORVAL.
 */
package com.welrira.extranet.dataxfer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes a DOM document to an XML file, XOR-encoding it when given an XORVAL
 * (GenericParser reads it back with the same XORVAL).
 */
public class GenericNodeWriter
{
  public static void createXMLFile(Document document, String xmlFile) throws IOException
  {
    // An XORVAL of zero writes the XML unencoded.
    createXMLFile(document, xmlFile, 0);
  }

  public static void createXMLFile(Document document, String xmlFile, int XORVAL) throws IOException
  {
    // Buffering the whole output first means a transform failure leaves the target file untouched.
    ByteArrayOutputStream xml = new ByteArrayOutputStream();
    try
    {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.transform(new DOMSource(document), new StreamResult(xml));
    }
    catch (TransformerException e)
    {
      throw new IOException(e.getMessage());
    }

    byte[] bytes = xml.toByteArray();
    if (XORVAL != 0)
    {
      // XOR undoes itself: byte 0x3C with XORVAL 0x55 becomes 0x69, and 0x69 ^ 0x55 gives 0x3C
      // again.
      for (int i = 0; i < bytes.length; i++)
        bytes[i] = (byte) (bytes[i] ^ XORVAL);
    }

    OutputStream out = new FileOutputStream(xmlFile);
    try
    {
      out.write(bytes);
    }
    finally
    {
      out.close();
    }
  }
}
