/*
 * Extends JTextField with an UndoManager that records every document edit, and with a mouse
 * listener that builds an edit menu on the platform's popup trigger. The menu's items are enabled
 * from the field's state at that moment and act on the field and its UndoManager.
 * popupMenuListener and showPopupMenu are static and take the component, so TextArea passes them
 * its own UndoManager and an empty vector.
 */
package com.welrira.textfields;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

/* TextField
 * a text field component with an edit popup menu and undo/redo of its changes
 */

public class TextField extends JTextField
{
	/**
	 * One per field, fed by the document's undoable edits; undo and redo check it before acting.
	 */
	private UndoManager undoManager = new UndoManager();
	/**
	 * The mouse listener holds this vector itself, so setCustomPopupMenus refills it rather than
	 * replacing it.
	 */
	private Vector<JMenuItem> customPopupMenus = new Vector<JMenuItem>();

	/**
	 * Every constructor calls editListener after super, once the document exists, so edits are
	 * recorded from then on.
	 */
	public TextField()
	{
		super();
		editListener();
	}

	public TextField(int columnWidth)
	{
		super(columnWidth);
		editListener();
	}

	public TextField(String text)
	{
		super(text);
		editListener();
	}

	public TextField(String text, int columnWidth)
	{
		super(text, columnWidth);
		editListener();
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

	/*
	*  Sets the menu items added to the end of the popup menu
	*
	*  @param customPopupMenus the menu items
	*/
	public void setCustomPopupMenus(Vector<JMenuItem> customPopupMenus)
	{
		// Clearing and adding keeps the vector the listener holds; assigning a new vector would
		// leave the menu showing the old items.
		this.customPopupMenus.clear();
		this.customPopupMenus.addAll(customPopupMenus);
	}

	/*
	*  Records the changes for undo/redo and shows the popup menu
	*/
	private void editListener()
	{
		getDocument().addUndoableEditListener(undoManager);
		addMouseListener(popupMenuListener(this, undoManager, customPopupMenus));
	}

	/*
	*  Listener showing the edit popup menu of a text component on the popup trigger
	*/
	static MouseAdapter popupMenuListener(final JTextComponent textComponent, final UndoManager undoManager, final Vector<JMenuItem> customPopupMenus)
	{
		return new MouseAdapter()
		{
			public void mousePressed(MouseEvent me)
			{
				// Both press and release are checked because platforms raise the popup trigger on
				// different events.
				if (me.isPopupTrigger())
				{
					showPopupMenu(textComponent, undoManager, customPopupMenus, me);
				}
			}

			public void mouseReleased(MouseEvent me)
			{
				if (me.isPopupTrigger())
				{
					showPopupMenu(textComponent, undoManager, customPopupMenus, me);
				}
			}
		};
	}

	/*
	*  Shows the edit popup menu of a text component: undo, redo, cut, copy,
	*  paste, delete, select all and any custom menu items
	*/
	private static void showPopupMenu(final JTextComponent textComponent, final UndoManager undoManager, Vector<JMenuItem> customPopupMenus, MouseEvent me)
	{
		// A new menu is built each time, so its states follow the field now; a disabled or
		// read-only field offers only Copy and Select all.
		boolean editable = textComponent.isEditable() && textComponent.isEnabled();
		// Equal start and end mean nothing is selected.
		boolean selected = textComponent.getSelectionStart() != textComponent.getSelectionEnd();
		JPopupMenu popupMenu = new JPopupMenu();

		JMenuItem undoItem = new JMenuItem("Undo");
		undoItem.setMnemonic('U');
		undoItem.setEnabled(editable && undoManager.canUndo());
		undoItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				undoManager.undo();
			}
		});
		popupMenu.add(undoItem);

		JMenuItem redoItem = new JMenuItem("Redo");
		redoItem.setMnemonic('R');
		redoItem.setEnabled(editable && undoManager.canRedo());
		redoItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				undoManager.redo();
			}
		});
		popupMenu.add(redoItem);
		popupMenu.addSeparator();

		JMenuItem cutItem = new JMenuItem("Cut");
		cutItem.setMnemonic('T');
		cutItem.setEnabled(editable && selected);
		cutItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				textComponent.cut();
			}
		});
		popupMenu.add(cutItem);

		JMenuItem copyItem = new JMenuItem("Copy");
		copyItem.setMnemonic('C');
		// Copy needs only a selection, not an editable field.
		copyItem.setEnabled(selected);
		copyItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				textComponent.copy();
			}
		});
		popupMenu.add(copyItem);

		JMenuItem pasteItem = new JMenuItem("Paste");
		pasteItem.setMnemonic('P');
		pasteItem.setEnabled(editable);
		pasteItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				textComponent.paste();
			}
		});
		popupMenu.add(pasteItem);

		JMenuItem deleteItem = new JMenuItem("Delete");
		deleteItem.setMnemonic('D');
		deleteItem.setEnabled(editable && selected);
		deleteItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				textComponent.replaceSelection("");
			}
		});
		popupMenu.add(deleteItem);
		popupMenu.addSeparator();

		JMenuItem selectAllItem = new JMenuItem("Select all");
		selectAllItem.setMnemonic('A');
		// An empty field leaves Select all disabled.
		selectAllItem.setEnabled(textComponent.getText().length() > 0);
		selectAllItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				textComponent.requestFocus();
				textComponent.selectAll();
			}
		});
		popupMenu.add(selectAllItem);

		// Custom items get a separator of their own and are enabled only when the field is
		// editable; the same item objects go into each new menu.
		if (customPopupMenus.size() > 0)
		{
			popupMenu.addSeparator();
			for (JMenuItem menuItem : customPopupMenus)
			{
				menuItem.setEnabled(editable);
				popupMenu.add(menuItem);
			}
		}

		popupMenu.show(textComponent, me.getX(), me.getY());
	}
}
