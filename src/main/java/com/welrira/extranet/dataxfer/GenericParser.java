/*
 * Loads XML bytes from a file path, or from the class path when no such file exists, reverses an
 * optional XOR encoding, parses them into a DOM and hands the document to documentNode, all inside
 * the constructor. Subclasses drive the walk from their callbacks by calling processChildren and
 * processAttributes, which pass each direct child or attribute to the matching abstract method;
 * node types with no case are skipped. The parsed document stays available through getDocument.
 */
package com.welrira.extranet.dataxfer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads an XML file, from the file system or else from the class path, into a DOM
 * (XOR-decoding it first when given an XORVAL), then walks the document, handing
 * each node to the callback for its node type.
 */
public abstract class GenericParser
{
  private Document document;

  public GenericParser(String xmlFile) throws IOException, SAXException
  {
    this(xmlFile, 0);
  }

  public GenericParser(String xmlFile, int XORVAL) throws IOException, SAXException
  {
    // Only the low eight bits of XORVAL change a byte, so it must match the value
    // GenericNodeWriter used.
    byte[] xml = readFile(xmlFile);
    if (XORVAL != 0)
    {
      for (int i = 0; i < xml.length; i++)
        xml[i] = (byte) (xml[i] ^ XORVAL);
    }

    try
    {
      // A default factory is used, so the parse is neither validating nor namespace aware.
      document = DocumentBuilderFactory.newInstance().newDocumentBuilder().
        parse(new ByteArrayInputStream(xml));
    }
    catch (ParserConfigurationException e)
    {
      throw new SAXException(e.getMessage());
    }

    // This runs in the superclass constructor, before any subclass field initializers, so
    // callbacks see those fields still at their defaults.
    documentNode(document);
  }

  private static byte[] readFile(String xmlFile) throws IOException
  {
    File file = new File(xmlFile);
    // An existing regular file wins; otherwise the same string is tried as a class-path resource
    // name.
    if (file.isFile())
      return Files.readAllBytes(file.toPath());

    InputStream in = GenericParser.class.getClassLoader().getResourceAsStream(xmlFile);
    if (in == null)
      throw new FileNotFoundException("XML file " + xmlFile + " could not be found");
    try
    {
      return in.readAllBytes();
    }
    finally
    {
      in.close();
    }
  }

  public Document getDocument()
  {
    return document;
  }

  public void processChildren(Node node) throws IOException
  {
    NodeList children = node.getChildNodes();
    // Only direct children are visited; descending further is up to the callbacks.
    for (int i = 0; i < children.getLength(); i++)
    {
      Node child = children.item(i);
      switch (child.getNodeType())
      {
        case Node.DOCUMENT_NODE:
          documentNode(child);
          break;
        case Node.ELEMENT_NODE:
          elementNode(child);
          break;
        case Node.TEXT_NODE:
          textNode(child);
          break;
        case Node.CDATA_SECTION_NODE:
          cdatasectionNode(child);
          break;
        case Node.COMMENT_NODE:
          commentNode(child);
          break;
        case Node.PROCESSING_INSTRUCTION_NODE:
          processinstructionNode(child);
          break;
        case Node.ENTITY_REFERENCE_NODE:
          entityreferenceNode(child);
          break;
        case Node.DOCUMENT_TYPE_NODE:
          documenttypeNode(child);
          break;
      }
    }
  }

  public void processAttributes(Node node) throws IOException
  {
    NamedNodeMap attributes = node.getAttributes();
    // Non-element nodes return null attributes and produce no calls.
    if (attributes == null)
      return;
    for (int i = 0; i < attributes.getLength(); i++)
      attributeNode(node, attributes.item(i));
  }

  public abstract void documentNode(Node node) throws IOException;

  public abstract void elementNode(Node node) throws IOException;

  public abstract void textNode(Node node);

  public abstract void cdatasectionNode(Node node);

  public abstract void commentNode(Node node);

  public abstract void processinstructionNode(Node node);

  public abstract void entityreferenceNode(Node node);

  public abstract void documenttypeNode(Node node);

  public abstract void attributeNode(Node elementNode, Node node);
}
