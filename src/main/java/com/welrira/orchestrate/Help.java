/*
 * Shows a non-modal help dialog, centred over the main frame, with a topic tree on the left and an
 * HTML pane on the right, and keeps a back and forward history of the pages shown. Pages arrive
 * three ways: selecting a tree topic calls setHelpURL back through HelpTopics, clicking a file
 * link calls loadURL directly, and the Back and Forward buttons replay history entries.
 * addToHistory is false only while back or forward run, so the tree selection they cause neither
 * reloads the page nor adds a history entry. Web links open in the system browser instead.
 */
package com.welrira.orchestrate;

import com.welrira.utils.BrowserLauncher;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class Help implements HyperlinkListener {

	private HelpTopics helpTopics;
	
	private JFrame parentFrame;
	private EscapeDialog parentDialog;
	private String url;
	private EscapeDialog dialog;
	private JEditorPane helpEditor = new JEditorPane();
	
	private JButton back;
	private JButton forward;

	private Vector<URL> URLHistory = new Vector<URL>();
	/**
	 * Index of the history entry now shown; it is 0 both for an empty history and for a single
	 * entry.
	 */
	private int URLHistoryPointer = 0;
	
	private URL currentURL = null;
	private boolean addToHistory = true;

	Help(JFrame parentFrame, String url) {
		this.parentFrame = parentFrame;
		this.url  = url;
		
		helpTopics = new HelpTopics(this);
		
		createDialog();
	}
	
	Help(EscapeDialog parentDialog, String url) {
		this.parentDialog = parentDialog;
		this.url  = url;
		
		helpTopics = new HelpTopics(this);
		
		createDialog();
	}

	private void createDialog() {
		if (parentFrame != null) {
			dialog = new EscapeDialog(parentFrame, "Help", false);
		} else {
			dialog = new EscapeDialog(parentDialog, "Help", false);
		}
		JToolBar helpToolBar = helpToolBar();

		helpEditor.setEditable(false);
		helpEditor.addHyperlinkListener(this);
		JScrollPane helpPane = new JScrollPane(helpEditor);

		JSplitPane helpSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, helpTopics, helpPane);
		helpSplit.setOneTouchExpandable(true);
		helpSplit.setDividerSize(10);
		helpSplit.setDividerLocation(335);

		helpSplit.setPreferredSize(new Dimension(850, 450));

		dialog.getContentPane().add(helpToolBar, BorderLayout.NORTH);
		dialog.getContentPane().add(helpSplit, BorderLayout.CENTER);
		
		// The first page is loaded by selecting its topic in the tree, through the tree's listener
		// and setHelpURL; with no url the index page is used.
		if (url!=null) {
			helpTopics.showHelpTopic(url);
		} else {
			helpTopics.showHelpTopic("index.html");
		}

		dialog.pack();

		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		
		// Centres the dialog on Params.frame: for example a 1000 by 600 frame and an 850 by 500
		// dialog give offsets of 75 and 50 from the frame's top-left corner.
		int translateX = (frameWidth/2) - (dialogWidth/2);
		int translateY = (frameHeight/2) - (dialogHeight/2);

		point.translate(translateX, translateY);
		dialog.setLocation(point);
		dialog.setVisible(true);
	}

	private JToolBar helpToolBar() {
		JToolBar helpToolBar = new JToolBar();
		helpToolBar.setFloatable(false);

		// Buttons...
		back = new JButton(Images.backIcon);
		forward = new JButton(Images.forwardIcon);

		back.setToolTipText("Back Alt-B");
		forward.setToolTipText("Forward Alt-F");

		back.setMnemonic('B');
		forward.setMnemonic('F');

		back.setMaximumSize(new Dimension(22, 22));
		forward.setMaximumSize(new Dimension(22, 22));

		back.setEnabled(false);
		forward.setEnabled(false);

		back.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				Help.this.back();
			}
		});

		forward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				Help.this.forward();
			}
		});

		helpToolBar.add(back);
		helpToolBar.add(forward);

		return helpToolBar;
	}
	
	private void loadURL(String urlPath) {
		try {
			// Names are resolved against Params.helpDirectory, so "index.html" becomes a file URL
			// of that directory plus "/index.html".
			URL url = new URL("file:" + Params.helpDirectory + "/" + urlPath);
			loadURL(url);
		} catch (MalformedURLException e) {
			JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	private void loadURL(URL url) {
		// Skips a reload of the page already shown, and any load while back or forward is
		// replaying history.
		if (url==null || url.equals(currentURL) || !addToHistory) return;

		try {
			helpEditor.setPage(url);
			
			// Update history...
			if (URLHistory.isEmpty()) {
				URLHistory.addElement(url);
				URLHistoryPointer = 0;
			} else {
				// The new page is inserted just after the current position, so Back returns to the
				// page it was reached from.
				URLHistoryPointer++;
				URLHistory.insertElementAt(url, URLHistoryPointer);
				back.setEnabled(true);
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		currentURL = url;
	}

	private void back() {
		addToHistory = false;
		{
			if (URLHistoryPointer > 0) {
				URLHistoryPointer--;

				URL url = URLHistory.elementAt(URLHistoryPointer);
				try {
					helpEditor.setPage(url);
					currentURL = url;
					File helpFile = new File(url.getFile());
					// Syncs the tree highlight by file name; the selection this causes reaches
					// loadURL but returns at once because addToHistory is false.
					helpTopics.showHelpTopic(helpFile.getName());
				} catch (IOException e) {
					JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}

				forward.setEnabled(true);

				// Back is disabled once the first history entry is reached.
				if (URLHistoryPointer == 0) {
					back.setEnabled(false);
				}
			}
		}
		addToHistory = true;
	}

	private void forward() {
		addToHistory = false;
		{
			if (URLHistoryPointer < URLHistory.size()) {
				URLHistoryPointer++;

				URL url = URLHistory.elementAt(URLHistoryPointer);
				try {
					helpEditor.setPage(url);
					currentURL = url;
					File helpFile = new File(url.getFile());
					helpTopics.showHelpTopic(helpFile.getName());
				} catch (IOException e) {
					JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}

				back.setEnabled(true);

				// Forward is disabled once the pointer reaches the last history entry.
				if (URLHistoryPointer == (URLHistory.size()) - 1) {
					forward.setEnabled(false);
				}
			}
		}
		addToHistory = true;
	}

	public void hyperlinkUpdate(HyperlinkEvent le) {
		URL linkURL = le.getURL();
		// Only activation (a click) is handled; hover enter and exit events are ignored.
		if (le.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			// Local file links open in this pane and highlight the tree topic matching the file
			// name alone, with any directory part dropped.
			if (linkURL.getProtocol().equalsIgnoreCase("file")) {
				loadURL(linkURL);

				File helpFile = new File(linkURL.getFile());
				helpTopics.highlightHelpTopic(helpFile.getName());
			} else if (linkURL.getProtocol().equalsIgnoreCase("http") || linkURL.getProtocol().equalsIgnoreCase("https")) {
				try {
					BrowserLauncher.openURL(linkURL.toString());
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	/**
	 * Public because HelpTopics finds and calls it by reflection, using the name setHelpURL and
	 * one String parameter. Renaming it or changing its signature breaks tree navigation with no
	 * compile error. A null URL, sent for tree nodes with no page such as folders, blanks the
	 * pane.
	 */
	public void setHelpURL(String helpURL) {
		if (helpURL != null) {
			loadURL(helpURL);
		} else {
			helpEditor.setText("");
		}
	}

}
