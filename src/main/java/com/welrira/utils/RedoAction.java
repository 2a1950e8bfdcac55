/*
 * Provides a Ctrl+Y redo action for the text component that has permanent focus, or that last had
 * it when the action is fired from its assigned button. Each constructor registers a listener with
 * the current KeyboardFocusManager that records the text component focus just left. update sets
 * the enabled state and menu label from outside.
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

public class RedoAction extends AbstractAction
{
	private JTextComponent previousComponent;
	private JButton actionButton;

	public RedoAction()
	{
		super("Redo");
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK));
		setEnabled(false);

		KeyboardFocusManager man = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// This listener only records the previous component and never touches the enabled state,
		// so with this constructor enabling comes only from update.
		man.addPropertyChangeListener("permanentFocusOwner", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				Object oldComp = evt.getOldValue();
				if (oldComp instanceof JTextComponent) {
					previousComponent = (JTextComponent) oldComp;
				}
			}
		});
	}

	public RedoAction(ImageIcon icon)
	{
		super("Redo");
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK));
		putValue(Action.SMALL_ICON, icon);

		setEnabled(false);

		KeyboardFocusManager man = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		man.addPropertyChangeListener("permanentFocusOwner", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// When focus moves to the action button, or to nothing, the enabled state is left
				// alone so the button stays clickable. Any other focus owner enables the action
				// only if it is a text component.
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
		// Clicking the assigned button has taken focus, so the recorded previous component is the
		// target. Redo runs only for com.welrira.textfields TextField or TextArea instances, and
		// other components are ignored.
		if (e.getSource() == actionButton) {

			if (previousComponent != null) {
				if ((Object) previousComponent instanceof com.welrira.textfields.TextField) {
					((com.welrira.textfields.TextField) (Object) previousComponent).redo();
					((com.welrira.textfields.TextField) (Object) previousComponent).requestFocus();
				} else if (previousComponent instanceof com.welrira.textfields.TextArea) {
					((com.welrira.textfields.TextArea) previousComponent).redo();
					((com.welrira.textfields.TextArea) previousComponent).requestFocus();
				}
			}

		} else {

			Component comp = getFocusedComponent();
			if (comp instanceof com.welrira.textfields.TextField) {
				((com.welrira.textfields.TextField) comp).redo();
				((com.welrira.textfields.TextField) comp).requestFocus();
			} else if (comp instanceof com.welrira.textfields.TextArea) {
				((com.welrira.textfields.TextArea) comp).redo();
				((com.welrira.textfields.TextArea) comp).requestFocus();
			}

		}
	}

	public static Component getFocusedComponent()
	{
		KeyboardFocusManager man = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		return man.getPermanentFocusOwner();
	}

	/**
	 * When canRedo is true, the action is enabled and labelled with the given presentation name.
	 * Otherwise it is disabled and the label goes back to Redo.
	 */
	public void update(boolean canRedo, String redoPresentationName)
	{
		if (canRedo) {
			setEnabled(true);
			putValue(Action.NAME, redoPresentationName);
		} else {
			setEnabled(false);
			putValue(Action.NAME, "Redo");
		}
	}
}
