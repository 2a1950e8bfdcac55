/*
 * Wraps a Vector of table rows for Swing data transfer, offering it either as the Vector itself or
 * as its toString text. The two flavors are public static and shared by every instance, and
 * isDataFlavorSupported and getTransferData test against the same pair.
 */
package com.welrira.utils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

public class TransferableRows implements Transferable{

	public static DataFlavor rowsFlavor = new DataFlavor(Vector.class, "Table Row(s) Object");
	public static DataFlavor[] supportedFlavors = {rowsFlavor, DataFlavor.stringFlavor};

	Vector rowsVector;

    public TransferableRows(Vector rowsVector){
		this.rowsVector = rowsVector;
	}
   public DataFlavor[] getTransferDataFlavors(){
		return supportedFlavors;
	}

	// Returns true if flavor is supported
	public boolean isDataFlavorSupported(DataFlavor flavor){
		if(!flavor.equals(rowsFlavor) && !flavor.equals(DataFlavor.stringFlavor))
			return false;

		return true;
	}

	// Returns the rows, or their String representation, depending on flavor
	public Object getTransferData(DataFlavor flavor)
		throws UnsupportedFlavorException, IOException{

		// The rows flavor hands back the very Vector given to the constructor, so the receiver
		// shares it with the source.
		if(flavor.equals(rowsFlavor))
			return rowsVector;
		else if(flavor.equals(DataFlavor.stringFlavor))
			return rowsVector.toString();

		else throw new UnsupportedFlavorException(flavor);
	}
}
