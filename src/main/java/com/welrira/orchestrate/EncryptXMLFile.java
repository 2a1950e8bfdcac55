/*
 * Loads an XML file through GenericParser, with an optional XOR value, and writes the parsed
 * document back out through GenericNodeWriter. The node callbacks only walk the tree: the document
 * and element handlers recurse into attributes and children, and the document handler also keeps
 * the root node. The other callbacks do nothing. main reads the file named by its first argument
 * with XOR value 255, then overwrites the same path using the writer overload that takes no XOR
 * value.
 */
package com.welrira.orchestrate;

import com.welrira.extranet.dataxfer.GenericNodeWriter;
import com.welrira.extranet.dataxfer.GenericParser;

import java.io.IOException;

import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class EncryptXMLFile extends GenericParser 
{
	private Node documentNode;

	public EncryptXMLFile(String xmlFile) throws IOException, SAXException
	{
		super(xmlFile);
	}

	public EncryptXMLFile(String xmlFile, int XORVAL)	throws IOException, SAXException
	{
		super(xmlFile, XORVAL);
	}

	public void documentNode(Node node) throws IOException 
	{
		// The node is stored before its children are walked, so getDocumentNode returns it as soon
		// as parsing reaches this callback.
		this.documentNode = node;
		processChildren(node);
	}
	
	public void elementNode(Node node) throws IOException 
	{
		processAttributes(node);
		processChildren(node);
	}

	public void textNode(Node node)
	{

	}

	public void cdatasectionNode(Node node)
	{

	}

	public void commentNode(Node node)
	{

	}

	public void processinstructionNode(Node node)
	{

	}

	public void entityreferenceNode(Node node)
	{

	}

	public void documenttypeNode(Node node)
	{
		DocumentType docType = (DocumentType)node;
		if (docType.getPublicId() != null)
		{
		}
	}
	
	public void attributeNode(Node elementNode, Node node)
	{
		
	}

	public Node getDocumentNode()
	{
		return this.documentNode;
	}

	public void writeXMLFile(String xmlfile, int XORVAL) throws IOException
	{
		GenericNodeWriter.createXMLFile(this.getDocument(), xmlfile, XORVAL);
	}

	public void writeXMLFile(String xmlfile) throws IOException
	{
		GenericNodeWriter.createXMLFile(this.getDocument(), xmlfile);
	}

	public static void main(String[] args)
	{
		String xmlfile=args[0];
		try
		{	
			EncryptXMLFile exXML = new EncryptXMLFile(xmlfile,255);
    		exXML.writeXMLFile(xmlfile);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
