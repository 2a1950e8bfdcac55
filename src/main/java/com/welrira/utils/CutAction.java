/*
 * Cuts the selection of the focused text component to the clipboard, as a "Cut" action bound to
 * Ctrl+X with the given icon. The action is disabled until the permanent focus owner first
 * changes. From then on it is enabled whenever PasteAction.getFocusedComponent() returns a text
 * component, and actionPerformed cuts from that same component.
 */
package com.welrira.utils;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * This action instance will cut the selected text of the currently-focused text component to the clipboard.
 */
public class CutAction extends AbstractAction
{
	public CutAction(ImageIcon icon)
	{
		super("Cut");
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK));
		putValue(Action.SMALL_ICON, icon);

		setEnabled(false);

		KeyboardFocusManager man = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		man.addPropertyChangeListener("permanentFocusOwner", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// When getFocusedComponent() gives null, the action keeps its previous enabled
				// state.
				if (PasteAction.getFocusedComponent() != null) {
					setEnabled(PasteAction.getFocusedComponent() instanceof JTextComponent);
				}
			}
		});
	}

	public void actionPerformed(ActionEvent e)
	{
		Component comp = PasteAction.getFocusedComponent();
		// Editability is not checked here because JTextComponent.cut() does nothing on a component
		// that is not editable or not enabled. requestFocus puts keyboard focus back on the
		// component after the action runs.
		if (comp instanceof JTextComponent) {
			((JTextComponent) comp).cut();
			((JTextComponent) comp).requestFocus();
		}
	}
}
