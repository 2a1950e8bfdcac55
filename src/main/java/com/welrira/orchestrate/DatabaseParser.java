/*
 * Builds a tree of GenericObject values describing a database schema from an XML document, driven
 * by the node callbacks that GenericParser invokes. A database element creates the root object.
 * Each table element gathers its attributes and child elements, then is added under "tables".
 * Field elements are added to the current table under "fields", and a primarykey element becomes
 * the table's "primarykey" parameter. Three flags tell attributeNode which object receives each
 * attribute, so a table must open before its fields or primary key.
 */
package com.welrira.orchestrate;

import com.welrira.extranet.dataxfer.GenericParser;

import java.io.IOException;
import java.io.PrintWriter;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DatabaseParser extends GenericParser {
  private static PrintWriter out = new PrintWriter(System.out);
  private GenericObject
    database,
    table, 
    primarykey,
    field;
  private Node
    documentNode;
  private boolean
    processingtable = false, 
    processingprimarykey = false, 
    processingfield = false;

  public DatabaseParser(String xmlDocument) throws IOException,SAXException {
    super(xmlDocument);
  }                                     

  public DatabaseParser(String xmlDocument, int XORVAL) 
    throws IOException,SAXException { 
    super(xmlDocument, XORVAL);
  }                                     

  public void documentNode(Node node) throws IOException {
    processChildren(node);
  } 

  public void elementNode(Node node) throws IOException {
    String 
      nodeName = node.getNodeName(),
      nodeValue = "";
    
    // nodeValue stays empty when the element has no child; otherwise it takes the first child's
    // value, which for database is the text before any nested element.
    if( node.getFirstChild() != null )
      nodeValue = node.getFirstChild().getNodeValue();

    if( nodeName.equalsIgnoreCase("database") ) {
      database = new GenericObject(nodeValue);
      processChildren(node);
    }

    if( nodeName.equalsIgnoreCase("table") ) {
      processingtable = true;
      table = new GenericObject();
      processAttributes(node);
      processChildren(node);
      // The name is read only after processAttributes, since it comes from the table's name
      // attribute.
      String name =  table.getString("name");
      table.setObjectName(name);
      // Requires an enclosing database element, because database is only set there.
      database.addDuplicateObject("tables", table);
      processingtable = false;
    }

    if( nodeName.equalsIgnoreCase("field") ) {
      processingfield = true;
      field = new GenericObject();
      processAttributes(node);
      String name =  field.getString("name");
      field.setObjectName(name);
      table.addDuplicateObject("fields", field);
      processingfield = false;
    }

    if( nodeName.equalsIgnoreCase("primarykey") ) {
      processingprimarykey = true;
      primarykey = new GenericObject();
      processAttributes(node);
      table.setParameter("primarykey", primarykey);
      processingprimarykey = false;
    }
  } 

  public void textNode(Node node) {
  } 

  public void cdatasectionNode(Node node) {
  } 

  public void commentNode(Node node) {
  } 

  public void processinstructionNode(Node node) {
  } 

  public void entityreferenceNode(Node node) {
  } 

  public void documenttypeNode(Node node) {
  } 

  public void attributeNode(Node entityNode, Node node) {
    String 
      nodeName = node.getNodeName(),
      nodeValue = node.getNodeValue();

    // The field and primarykey flags are tested before the table flag, which stays true while a
    // table's children are processed.
    if( processingfield )
      field.setParameter(nodeName, nodeValue);
    else if( processingprimarykey  )
      primarykey.setParameter(nodeName, nodeValue);
    else if( processingtable )
      table.setParameter(nodeName, nodeValue);
  }

  public Node getDocumentNode() {
    return documentNode;
  }

  public GenericObject getDatabase() {
    return database;
  }
}
