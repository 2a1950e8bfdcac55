package com.welrira.orchestrate;

import com.welrira.utils.BrowserLauncher;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class About implements HyperlinkListener {
	/**
	 * Owner frame: the dialog is modal to it and is centred on it.
	 */
	private JFrame frame;

	private EscapeDialog dialog;

	private JButton ok;

	/**
	 * Both panes are created when the object is created, so createDialog can attach listeners
	 * before their content is set.
	 */
	private JEditorPane aboutDetails = new JEditorPane();

	private JEditorPane copyrightDetails = new JEditorPane();

	/**
	 * Builds and shows the dialog in one step. Any exception raised while doing so is caught and
	 * ignored, so the constructor never throws, and it returns once the modal dialog has closed.
	 */
	About(JFrame frame) {
		this.frame = frame;
		try {
			createDialog();
		} catch (Exception ex) {
		}
	}

	private void createDialog() throws Exception {
		// The true argument makes the dialog modal, which is why the setVisible call at the end
		// blocks until the dialog is disposed.
		dialog = new EscapeDialog(frame, "Orchestrate", true);

		// Both panes send link events to this object's hyperlinkUpdate.
		aboutDetails.addHyperlinkListener(this);
		copyrightDetails.addHyperlinkListener(this);

		ok = new JButton("Ok");
		ok.setMnemonic('O');
		ok.setPreferredSize(new Dimension(100, 25));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		// Typing Enter while the button or either pane has focus closes the dialog, the same as
		// clicking Ok. keyTyped compares the typed character, so only the newline character
		// triggers it.
		ok.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == '\n') {
					dialog.dispose();
				}
			}
		});
		aboutDetails.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == '\n') {
					dialog.dispose();
				}
			}
		});
		copyrightDetails.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == '\n') {
					dialog.dispose();
				}
			}
		});

		// -- Set up Image.
		JPanel splashPanel = new JPanel();
		splashPanel.setBackground(Color.white);
		Box splashBox = Box.createVerticalBox();
		Box imageBox = Box.createHorizontalBox();
		Box okBox = Box.createHorizontalBox();
		imageBox.add(new JLabel(Images.helpAboutIcon));
		okBox.add(ok);
		splashBox.add(imageBox);
		splashBox.add(Box.createVerticalStrut(30));
		splashBox.add(okBox);
		splashPanel.add(splashBox);

		// -- Set up Details.
		String aboutDetailsText = "<html>"
				+ "<p><font face=\"tahoma\" size=4>" + "Version: 1.01.000"
				+ "</font></p>"
				+ "<p><font face=\"tahoma\" size=3><a href=\"file:" + Params.helpDirectory + "/" + Params.versionHistoryURL + "\">Version history</a></font></p>"
				+ "<p><font face=\"tahoma\" size=3>" + "<br>Licensed to: "
				+ Params.licensedToName;
		// An evaluation licence is recognised only by the substring evaluation=true in the option
		// string; it adds the expiry date as day, abbreviated month and year. Both branches close
		// the font and paragraph tags opened above, so the HTML stays balanced either way.
		if (Params.licenseOptions != null
				&& Params.licenseOptions.contains("evaluation=true")) {
			aboutDetailsText += "<br>" + "Evaluation copy, expires "
					+ new SimpleDateFormat("dd-MMM-yyyy")
							.format(Params.licenseExpiryDate) + "</font></p>";
		} else {
			aboutDetailsText += "</font></p>";
		}
		aboutDetailsText += "<p>"
				+ "  <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">"
				+ "    <tr>"
				+ "      <td><font face=\"tahoma\" size=3>Written by:</font></td>"
				+ "      <td><font face=\"tahoma\" size=3>&nbsp;Sam Porter</font></td>"
				+ "    </tr>"
				+ "    <tr>"
				+ "      <td></td>"
				+ "      <td><font face=\"tahoma\" size=3>&nbsp;Example Software Ltd</font></td>"
				+ "    </tr>"
				+ "    <tr>"
				+ "      <td></td>"
				+ "      <td><font face=\"tahoma\" size=3>&nbsp;<a href=\"http://www.examplesoftware.example\">www.examplesoftware.example</a></font></td>"
				+ "    </tr>" + "  </table>" + "</p>" + "</html>";
		aboutDetails.setEditable(false);
		aboutDetails.setContentType("text/html");
		// The text is set after setContentType so it is parsed as HTML. The version-history link
		// is a file: link; hyperlinkUpdate sends it to the version viewer only if its text
		// contains VersionHistory.html.
		aboutDetails.setText(aboutDetailsText);

		copyrightDetails.setEditable(false);
		copyrightDetails.setContentType("text/html");
		copyrightDetails.setText("<html>"
				+ "<hr><div align=\"center\">"
				+ "<font face=\"tahoma\" size=2>"
				+ "Copyright &copy; Example Software Ltd "
				+ Params.getCurrentDate().get(Calendar.YEAR)
				+ "<br>"
				+ "All Rights Reserved</font></div>" + "</html>");

		JPanel detailPanel = new JPanel();
		detailPanel.setBackground(Color.white);
		Box detailBox = Box.createVerticalBox();
		Box aboutBox = Box.createHorizontalBox();
		aboutBox.add(aboutDetails);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(aboutBox);
		detailPanel.add(detailBox);

		JPanel copyrightPanel = new JPanel();
		copyrightPanel.setBackground(Color.white);
		copyrightPanel.add(copyrightDetails);

		// Create panels and box to display Image, Details, Buttons, Copyright.
		Box workBox = Box.createVerticalBox();
		Box topBox = Box.createHorizontalBox();
		Box bottomBox = Box.createHorizontalBox();
		Box topLeftBox = Box.createVerticalBox();
		Box topRightBox = Box.createVerticalBox();
		topLeftBox.add(detailPanel);
		topRightBox.add(splashPanel);
		topBox.add(topLeftBox);
		topBox.add(topRightBox);
		bottomBox.add(copyrightPanel);

		workBox.add(topBox);
		workBox.add(bottomBox);
		dialog.getContentPane().add(workBox, BorderLayout.CENTER);

		// pack fixes the dialog's size from the preferred sizes of its contents; it must run
		// before the centring below reads the dialog's width and height.
		dialog.pack();

		Point point = frame.getLocation();
		int frameHeight = frame.getHeight();
		int frameWidth = frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		// Example: a frame at 100,50 of size 800x600 and a dialog of 400x300 give a shift of
		// 200,150, so the dialog is placed at 300,200.
		int translateX = frameWidth / 2 - dialogWidth / 2;
		int translateY = frameHeight / 2 - dialogHeight / 2;
		point.translate(translateX, translateY); // As we want to do a screen
													// relative translate, not a
													// component relative
													// translate.
		dialog.setLocation(point);
		// For this modal dialog the call does not return until the dialog is disposed.
		dialog.setVisible(true);
	}

	public void hyperlinkUpdate(HyperlinkEvent le) {
		// Only ACTIVATED events, meaning clicks, do anything; hover enter and exit events are
		// ignored.
		if (le.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			// Routing is decided by the link text, in this order: text containing
			// VersionHistory.html opens the version viewer, text containing http: anywhere goes to
			// the external browser, and any other link opens in DisplayHTMLPage.
			if (le.getDescription().indexOf("VersionHistory.html") != -1) {
				@SuppressWarnings("unused")
				VersionHistory versionHistory = new VersionHistory(dialog, le
						.getDescription());
			} else if (le.getDescription().indexOf("http:") != -1) {
				try {
					BrowserLauncher.openURL(le.getDescription());
				} catch (Exception ex) {
					// A browser failure is reported in an error dialog over the main frame instead
					// of the about box.
					JOptionPane.showMessageDialog(Params.frame, ex
							.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			} else {
				@SuppressWarnings("unused")
				DisplayHTMLPage displayfile = new DisplayHTMLPage(dialog, le
						.getDescription());
			}
		}
	}
}
