/*
 * Shows an HTML page from a URL in a non-modal dialog owned by either an EscapeDialog or a JFrame,
 * centred over that owner. All the work happens in the constructor through createDialog, which
 * builds, fills, positions and shows the dialog. The instance listens to its own editor pane and
 * loads each activated link into the same pane, so navigation stays inside the dialog.
 */
package com.welrira.orchestrate;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class DisplayHTMLPage implements HyperlinkListener { 

	private Object parent;
	private String pageURL;
	private EscapeDialog dialog;
	private JEditorPane pageEditor = new JEditorPane();

    DisplayHTMLPage(Object parent, String pageURL) {
    	this.parent = parent;
    	this.pageURL = pageURL;
    	createDialog();
    }

	// Create dialog
	private void createDialog() {
		// The owner decides which constructor is used; a parent of any other type leaves dialog
		// null, and the later getContentPane call throws NullPointerException.
		if(parent instanceof EscapeDialog) {
			dialog = new EscapeDialog((EscapeDialog)parent, Params.licensedApplicationTitle, false);
		}
		if(parent instanceof JFrame) {
			dialog = new EscapeDialog((JFrame)parent, Params.licensedApplicationTitle, false);
		}
		// EditorPane
		pageEditor.addHyperlinkListener(this);
		pageEditor.setEditable(false);
		pageEditor.setContentType("text/html"); 
		pageEditor.setBackground(Color.white);
		// Set Document
		try {
			// A page that fails to load is reported, but the dialog still opens with an empty
			// pane.
			pageEditor.setPage(pageURL);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// ScrollPane
		JScrollPane pagePane = new JScrollPane(pageEditor);
		pagePane.setBackground(Color.lightGray);
		pagePane.setPreferredSize(new Dimension(750, 400));
		// Add to Dialog
		dialog.getContentPane().add(pagePane, BorderLayout.CENTER);
		// pack sizes the dialog from the 750 by 400 scroll pane, which the centring below needs.
		dialog.pack();
		if(parent instanceof EscapeDialog) {
			Point point = ((EscapeDialog)parent).getLocation();
			int parentHeight = ((EscapeDialog)parent).getHeight();
			int parentWidth = ((EscapeDialog)parent).getWidth();
			int dialogHeight = dialog.getHeight();
			int dialogWidth = dialog.getWidth();
			// Offsets centre the dialog on the owner, e.g. owner width 1000 and dialog width 760
			// give 500 - 380 = 120; a dialog larger than its owner gets a negative offset.
			int translateX = (parentWidth/2) - (dialogWidth/2);
			int translateY = (parentHeight/2) - (dialogHeight/2);
			point.translate(translateX, translateY);
			dialog.setLocation(point);
		}
		if(parent instanceof JFrame) {
			Point point = ((JFrame)parent).getLocation();
			int parentHeight = ((JFrame)parent).getHeight();
			int parentWidth = ((JFrame)parent).getWidth();
			int dialogHeight = dialog.getHeight();
			int dialogWidth = dialog.getWidth();
			int translateX = (parentWidth/2) - (dialogWidth/2);
			int translateY = (parentHeight/2) - (dialogHeight/2);
			point.translate(translateX, translateY);
			dialog.setLocation(point);
		}
		dialog.setVisible(true);
	}

    public void hyperlinkUpdate(HyperlinkEvent le) { 
		URL linkURL = le.getURL();
		// Follow activated links
		if(le.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
               try {
                   pageEditor.setPage(linkURL);
               } catch (IOException e) {
       				JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
		}
    }
}
