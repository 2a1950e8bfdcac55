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

/**
 * This action instance will place the text in the clipboard
 * into the currently-focused document. The use of the
 * Global Clipboard instance means that this class is probably
 * most useful in text components that share a common document.
 *
 * In general you will create a single instance of this Action
 * and add it to the menu, a mouse listener and key listener
 * for several different components.
 *
 * However, JButtons that use this action can have "separate"
 * button-specific instances if so desired and these act like
 * they do regular textfield buttons by pasting into the last
 * focused component.
 *
 */
public class PasteAction extends AbstractAction
{
	/**
	 * The last text component that lost permanent focus. Clicking the action button takes focus
	 * away from the field, so this is the paste target for button clicks.
	 */
	private JTextComponent previousComponent;
	private JButton actionButton;

	public PasteAction()
	{
		super("Paste");
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));

		// Stays disabled until focus lands on a text component.
		setEnabled(false);

		KeyboardFocusManager man = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		man.addPropertyChangeListener("permanentFocusOwner", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// Focus moving to the action button is ignored. Without this, pressing the button
				// would disable the action.
				if (getFocusedComponent() != null && getFocusedComponent() != actionButton) {
					setEnabled(getFocusedComponent() instanceof JTextComponent);
				}

				// The old value is the component that just lost focus.
				Object oldComp = evt.getOldValue();
				if (oldComp instanceof JTextComponent) {
					previousComponent = (JTextComponent) oldComp;
				}
			}
		});
	}

	public PasteAction(ImageIcon icon)
	{
		super("Paste");
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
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

	/**
	 * Must be set for button clicks to paste into previousComponent rather than into the current
	 * focus owner.
	 */
	public void setActionButton(JButton button)
	{
		actionButton = button;
	}

	public void actionPerformed(ActionEvent e)
	{
		// When the button fires, the focus owner is the button itself, so the remembered field is
		// used instead.
		if (e.getSource() == actionButton) {
			if (previousComponent != null) {
				previousComponent.paste();
				previousComponent.requestFocus();
			}
		} else {
			Component comp = getFocusedComponent();
			if (comp instanceof JTextComponent) {
				((JTextComponent) comp).paste();
				((JTextComponent) comp).requestFocus();
			}
		}
	}

	/**
	 * The permanent focus owner is unchanged by temporary focus changes such as opening a menu.
	 */
	public static Component getFocusedComponent()
	{
		KeyboardFocusManager man = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		return man.getPermanentFocusOwner();
	}
}
