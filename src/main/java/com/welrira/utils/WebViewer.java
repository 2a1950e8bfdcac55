/*
 * Shows an HTML page from a URL in a read-only JEditorPane inside a dialog centred over the given
 * frame, and follows links by loading them into the same pane. All building happens in the
 * constructor, which creates the dialog, loads the page and makes it visible; hyperlinkUpdate is
 * the only later entry point.
 */
package com.welrira.utils;

import java.awt.BorderLayout;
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

public class WebViewer implements HyperlinkListener{

	private JFrame frame;
	private String url;
	private EscapeDialog dialog;
	private JEditorPane pageEditor;

	WebViewer(JFrame frame, String url){
		pageEditor = new JEditorPane();
		this.frame = frame;
		this.url = url;
		createDialog();

	}

	private void createDialog(){

		dialog = new EscapeDialog(frame, "Web Viewer", false);
		
		pageEditor.setEditable(false);
		pageEditor.setContentType("text/html");
		pageEditor.addHyperlinkListener(this);
		
		JScrollPane pagePane = new JScrollPane(pageEditor);
		pagePane.setPreferredSize(new Dimension(750, 500));
		
		dialog.getContentPane().add(pagePane, BorderLayout.CENTER);
		
		// Loading happens before pack, so a load error is reported before the dialog itself is
		// shown.
		loadURL(url);

		dialog.pack();

		Point point 		= frame.getLocation();
		int frameHeight 	= frame.getHeight();
		int frameWidth 		= frame.getWidth();
		int dialogHeight	= dialog.getHeight();
		int dialogWidth 	= dialog.getWidth();
		
		// A 800x600 frame at (100,100) and a 770x530 dialog give an offset of (15,35) and a dialog
		// location of (115,135).
		int translateX 		= frameWidth / 2 - dialogWidth / 2;
		int translateY 		= frameHeight / 2 - dialogHeight / 2;

		point.translate(translateX, translateY);
		dialog.setLocation(point);
		
		dialog.setVisible(true);
		
	}

	private void loadURL(String url){
		
		try{

			pageEditor.setPage(url);

		}
		catch(IOException e){

			JOptionPane.showMessageDialog(dialog,
											e.getMessage(),
											"Error",
											JOptionPane.ERROR_MESSAGE);

		}
	}

	private void loadURL(URL url){
		
		try{

			pageEditor.setPage(url);

		}
		catch(IOException e){

			JOptionPane.showMessageDialog(dialog,
											e.getMessage(),
											"Error",
											JOptionPane.ERROR_MESSAGE);

		}
	}
	
	public void hyperlinkUpdate(HyperlinkEvent le){
		
		URL linkURL = le.getURL();

		// Hover enter and exit events are ignored; only an activated link navigates.
		if(le.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
			loadURL(linkURL);
		

	}
					
	public static void main(String[] args){

		new WebViewer(new JFrame(),  "http://webhost.example/");

	}

}
