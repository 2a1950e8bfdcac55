/*
 * Tree cell editor that edits a node's String user object in one reusable TextField and returns
 * the typed text as the editor value. Listener registration does nothing and stopping or
 * cancelling simply succeeds, so the only way offered to observe the edit is addKeyListener on the
 * field.
 */
package com.welrira.utils;

import com.welrira.textfields.TextField;

import java.awt.Component;
import java.awt.event.KeyListener;
import java.util.EventObject;

import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;

public class TreeCellTextEditor implements TreeCellEditor{

	private TextField editor;

	public TreeCellTextEditor(){
		editor = new TextField();

	}

	public Component getTreeCellEditorComponent(JTree tree,
												 Object value,
												 boolean isSelected,
												 boolean expanded,
												 boolean leaf,
												 int row
												 ){

		// The tree's values must be DefaultMutableTreeNode objects whose user object is a String,
		// or these casts throw ClassCastException.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;

		editor.setText((String)node.getUserObject());
		return editor;

	}

	public void removeCellEditorListener(CellEditorListener l){}
	public void addCellEditorListener(CellEditorListener l){}
	public boolean shouldSelectCell(EventObject e){ return true; }
	public boolean isCellEditable(EventObject e){ return true; }
	public Object getCellEditorValue(){ return editor.getText(); }
	public boolean stopCellEditing(){ return true; }
	public void cancelCellEditing(){}

	public void addKeyListener(KeyListener l){
		editor.addKeyListener(l);
	}

}
