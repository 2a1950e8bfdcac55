/*
 * Empties the text of whichever text component has focus, for a menu or toolbar button labelled
 * "Clear all". The action starts disabled. A listener on the permanentFocusOwner property then
 * enables it whenever SelectAllAction.getFocusedComponent() returns a text component.
 * actionPerformed clears that same component.
 */
package com.welrira.utils;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;

public class ClearAllAction extends AbstractAction
{
	public ClearAllAction()
	{
		super("Clear all");
		setEnabled(false);

		KeyboardFocusManager man = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		man.addPropertyChangeListener("permanentFocusOwner", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// A null result leaves the enabled state unchanged rather than disabling the
				// action.
				if (SelectAllAction.getFocusedComponent() != null) {
					setEnabled(SelectAllAction.getFocusedComponent() instanceof JTextComponent);
				}
			}
		});
	}

	public void actionPerformed(ActionEvent e)
	{
		Component comp = SelectAllAction.getFocusedComponent();
		// Read-only text components are left alone, even though the action stays enabled for them.
		if (comp instanceof JTextComponent && ((JTextComponent) comp).isEditable()) {
			((JTextComponent) comp).setText("");
			((JTextComponent) comp).requestFocus();
		}
	}
}
