/*
 * Wraps an HTML editor component in a scroll pane as a read-only viewer with its menus, toolbars,
 * source view and status bar hidden. Focus, sizing, visibility, key listening, caret, content and
 * printing calls go to that inner component rather than to the panel itself.
 */
package com.welrira.orchestrate;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

import sferyx.administration.editors.HTMLEditor;

@SuppressWarnings("unused")
class HTMLViewer extends JPanel {
	
	private JFrame dialog;
	
	private JScrollPane viewPanelScrollPane;
	
	private HTMLEditor viewPanel = new HTMLEditor();

	HTMLViewer(JFrame dialog) {
		
		viewPanelScrollPane = new JScrollPane(viewPanel);
		
		viewPanel.setBrowsingInPreviewEnabled(true);
		viewPanel.setSourceEditorVisible(false);
		
		// Sets read-only mode on the internal editor pane, so the viewer starts read-only; callers
		// can turn editing back on.
		setEditable(false);
		
		viewPanel.setMainMenuVisible(false);
		viewPanel.setToolBarVisible(false);
		viewPanel.setFormattingToolbarVisible(false);
		viewPanel.setStatusBarVisible(false);
		
		setLayout(new BorderLayout());
		add(viewPanelScrollPane, BorderLayout.CENTER);
		
		
	}

	public void requestFocus() {
		viewPanel.getInternalJEditorPane().requestFocus();
	}
	
	public void setPreferredSize(Dimension d) {
		viewPanel.setPreferredSize(d);
	}
	
	public void setEditable(boolean editable) {
		viewPanel.getInternalJEditorPane().setEditable(editable);
	}
	
	/**
	 * Only the inner editor is shown or hidden; the panel and its scroll pane keep their own
	 * visibility.
	 */
	public void setVisible(boolean visible) {
		viewPanel.setVisible(visible);
	}

	public void addKeyListener(KeyListener l) {
		viewPanel.addKeyListener(l);
	}

	public void setScrollPaneBorder(Border b) {
		// A null border is ignored, and the scroll pane keeps its current border.
		if (b!=null) {
			viewPanelScrollPane.setBorder(b);
		}
	}
	
	public void setVerticalScrollBarPolicy(int policy) {
		viewPanelScrollPane.setVerticalScrollBarPolicy(policy);
	}

	public int getCaretPosition() {
		return viewPanel.getInternalJEditorPane().getCaretPosition();
	}

	public void setCaretPosition(int pos) {
		viewPanel.getInternalJEditorPane().setCaretPosition(pos);
		
	}

	public void setText(String text) {
		viewPanel.setContent(text);
	}
	
	public String getText() {
		return viewPanel.getContent();
	}

	public void print() {
		viewPanel.printFile();
		
	}
	
}
