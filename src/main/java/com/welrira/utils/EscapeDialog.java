package com.welrira.utils;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * A dialog that is closed by the Escape key. The Escape key calls cancel(),
 * which disposes of the dialog unless a sub-class does something else.
 */
public class EscapeDialog extends JDialog
{
	public EscapeDialog(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);
		escapeListener();
	}

	public EscapeDialog(Dialog owner, String title, boolean modal)
	{
		super(owner, title, modal);
		escapeListener();
	}

	public void cancel()
	{
		dispose();
	}

	private void escapeListener()
	{
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		getRootPane().getActionMap().put("cancel", new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});
	}
}
