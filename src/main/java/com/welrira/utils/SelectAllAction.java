/*
 * Provides a Ctrl+A action that selects all the text of the focused text component, or of the last
 * one focused when fired from its assigned button. Each constructor registers a permanent-focus
 * listener that enables the action only while a text component holds focus, and that remembers the
 * text component focus just left.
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
import javax.swing.JButton;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public class SelectAllAction extends AbstractAction
{
	private JTextComponent previousComponent;
	private JButton actionButton;

	public SelectAllAction()
	{
		super("Select all");
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK));
		setEnabled(false);

		KeyboardFocusManager man = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		man.addPropertyChangeListener("permanentFocusOwner", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// Focus on the action button, or on nothing, leaves the enabled state unchanged,
				// so clicking the button does not disable it.
				if (getFocusedComponent() != null && getFocusedComponent() != actionButton) {
					setEnabled(getFocusedComponent() instanceof JTextComponent);
				}

				Object oldComp = evt.getOldValue();
				if (oldComp instanceof JTextComponent) {
					previousComponent = (JTextComponent) oldComp;
				}
			}
		});
	}

	public SelectAllAction(ImageIcon icon)
	{
		super("Select all");
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK));
		putValue(Action.SMALL_ICON, icon);

		setEnabled(false);

		KeyboardFocusManager man = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		man.addPropertyChangeListener("permanentFocusOwner", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (getFocusedComponent() != null && getFocusedComponent() != actionButton) {
					setEnabled(getFocusedComponent() instanceof JTextComponent);
				}

				Object oldComp = evt.getOldValue();
				if (oldComp instanceof JTextComponent) {
					previousComponent = (JTextComponent) oldComp;
				}
			}
		});
	}

	public void setActionButton(JButton button)
	{
		actionButton = button;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Clicking the button moves focus to it, so the recorded previous component is the target.
		// Nothing happens if none has been recorded yet.
		if (e.getSource() == actionButton) {
			if (previousComponent != null) {
				previousComponent.setSelectionStart(0);
				// The range runs from 0 to the text length, for example 0 to 5 for hello.
				// selectAll then sets the same full range, and focus returns to the field.
				previousComponent.setSelectionEnd(previousComponent.getText().length());
				previousComponent.selectAll();
				previousComponent.requestFocus();
			}
		} else {
			// Keyboard or menu use acts on the current focus owner and skips anything that is not
			// a text component.
			Component comp = getFocusedComponent();
			if (comp instanceof JTextComponent) {
				((JTextComponent) comp).setSelectionStart(0);
				((JTextComponent) comp).setSelectionEnd(((JTextComponent) comp).getText().length());
				((JTextComponent) comp).selectAll();
				((JTextComponent) comp).requestFocus();
			}
		}
	}

	public static Component getFocusedComponent()
	{
		KeyboardFocusManager man = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		return man.getPermanentFocusOwner();
	}
}
