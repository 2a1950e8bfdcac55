package com.welrira.textfields;

import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.undo.UndoManager;

/* TextArea
 * a text area component with the edit popup menu and undo/redo of TextField
 */

public class TextArea extends JTextArea
{
	private UndoManager undoManager = new UndoManager();

	public TextArea(int rows, int columns)
	{
		super(rows, columns);
		getDocument().addUndoableEditListener(undoManager);
		addMouseListener(TextField.popupMenuListener(this, undoManager, new Vector<JMenuItem>()));
	}

	/*
	*  Undo the last change made to the text
	*/
	public void undo()
	{
		if (undoManager.canUndo())
		{
			undoManager.undo();
		}
	}

	/*
	*  Redo the last change undone
	*/
	public void redo()
	{
		if (undoManager.canRedo())
		{
			undoManager.redo();
		}
	}
}
