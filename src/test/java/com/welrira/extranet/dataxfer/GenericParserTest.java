/*
 * Checks that GenericParser walks an XML file written by GenericNodeWriter back to the same
 * elements, attributes and text, both with and without an XOR value, and that it reports a missing
 * file. RecordingParser logs the walk in document order as element names, element@attribute=value
 * entries and text: entries. The tests read seen right after construction, so the walk runs within
 * the parser's constructor.
 */
package com.welrira.extranet.dataxfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

class GenericParserTest
{
  @TempDir
  Path dir;

  // Records the elements and attributes the parser walks through
  static class RecordingParser extends GenericParser
  {
    List<String> seen;

    RecordingParser(String xmlFile, int XORVAL) throws IOException, SAXException
    {
      super(xmlFile, XORVAL);
    }

    public void documentNode(Node node) throws IOException
    {
      // The list is made here and not in the field declaration. Field initializers run after
      // super() returns, so they would replace a list the walk had already filled.
      seen = new ArrayList<String>();
      processChildren(node);
    }

    public void elementNode(Node node) throws IOException
    {
      seen.add(node.getNodeName());
      processAttributes(node);
      processChildren(node);
    }

    public void textNode(Node node)
    {
      // Whitespace-only text nodes are not recorded.
      if (!node.getNodeValue().trim().isEmpty())
        seen.add("text:" + node.getNodeValue());
    }

    public void cdatasectionNode(Node node) {}
    public void commentNode(Node node) {}
    public void processinstructionNode(Node node) {}
    public void entityreferenceNode(Node node) {}
    public void documenttypeNode(Node node) {}

    public void attributeNode(Node elementNode, Node node)
    {
      seen.add(elementNode.getNodeName() + "@" + node.getNodeName() + "=" + node.getNodeValue());
    }
  }

  private Document document() throws Exception
  {
    Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element database = document.createElement("database");
    Element table = document.createElement("table");
    table.setAttribute("name", "tblVenue");
    // A non-ASCII character checks that the text survives the round trip through the encoding.
    table.appendChild(document.createTextNode("Caf\u00e9"));
    database.appendChild(table);
    document.appendChild(database);
    return document;
  }

  @Test
  void writtenFileIsWalkedBackWithAndWithoutXor() throws Exception
  {
    List<String> expected = List.of("database", "table", "table@name=tblVenue", "text:Caf\u00e9");

    String plain = dir.resolve("plain.xml").toString();
    GenericNodeWriter.createXMLFile(document(), plain);
    assertEquals(expected, new RecordingParser(plain, 0).seen);

    String encoded = dir.resolve("encoded.xml").toString();
    GenericNodeWriter.createXMLFile(document(), encoded, 255);
    // ISO-8859-1 maps each byte to one char, so this checks that the encoded bytes do not contain
    // the element name in plain form.
    assertFalse(new String(Files.readAllBytes(new File(encoded).toPath()), "ISO-8859-1").contains("database"));
    assertEquals(expected, new RecordingParser(encoded, 255).seen);
    // Reading the encoded file with XOR value 0 must fail to parse.
    assertThrows(SAXException.class, () -> new RecordingParser(encoded, 0));
  }

  @Test
  void missingFileIsReported()
  {
    assertThrows(IOException.class, () -> new RecordingParser(dir.resolve("none.xml").toString(), 0));
  }
}
