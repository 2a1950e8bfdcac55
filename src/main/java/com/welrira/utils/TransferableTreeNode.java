/*
 * Packages a DefaultMutableTreeNode for drag and drop or clipboard transfer, offered either as the
 * node object or as its user object as text. getTransferDataFlavors, isDataFlavorSupported and
 * getTransferData all work from the same two static flavors.
 */
package com.welrira.utils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

// Transferable wrapper for a tree node.

public class TransferableTreeNode implements Transferable{

	public static DataFlavor nodeFlavor = new DataFlavor(DefaultMutableTreeNode.class,
																  "Tree Row Object");

	public static DataFlavor[] supportedFlavors = {nodeFlavor, DataFlavor.stringFlavor};

	private DefaultMutableTreeNode node;

    public TransferableTreeNode(DefaultMutableTreeNode node){
		this.node = node;
	}
   public DataFlavor[] getTransferDataFlavors(){
		return supportedFlavors;
	}

	// Returns true if flavor is supported
	public boolean isDataFlavorSupported(DataFlavor flavor){
		if(!flavor.equals(nodeFlavor) && !flavor.equals(DataFlavor.stringFlavor))
			return false;

		return true;
	}

	// Returns node, or its String representation, depending on flavor
	public Object getTransferData(DataFlavor flavor)
		throws UnsupportedFlavorException, IOException{

		// For the string flavor the user object is cast to String, so a node holding any other
		// kind of object throws ClassCastException here.
		if(flavor.equals(nodeFlavor))
			return node;
		else if(flavor.equals(DataFlavor.stringFlavor))
			return (String)node.getUserObject();

		else throw new UnsupportedFlavorException(flavor);
	}
}
