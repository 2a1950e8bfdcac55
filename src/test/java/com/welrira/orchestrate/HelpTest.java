/*
 * Drives the running application's Help menu, help keys and About dialog, and checks which help
 * page each path opens by reading the title of the HTML document shown. The database and
 * application start once for the class. After each test every open Dialog is disposed, so a later
 * lookup by title finds only windows that test opened. Page titles are read through pageTitle
 * because pages load in the background.
 */
package com.welrira.orchestrate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JTree;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** L1 - L4: help topics, help on a screen and on a dialog, the licence and About */
class HelpTest
{
	@BeforeAll
	static void start() throws Exception
	{
		AppFixture.createDatabase("helpTest");
		AppFixture.start();
	}

	@AfterEach
	void closeDialogs()
	{
		// Disposal runs on the event thread because Swing windows are meant to be touched only
		// there.
		UI.onEdt(() ->
		{
			for (Window w : Window.getWindows())
				if (w instanceof Dialog)
					w.dispose();
		});
	}

	@AfterAll
	static void closeWindows()
	{
		UI.closeWindows();
	}

	// The title of the page the window shows, once it has been loaded (pages load in the background)
	private static String pageTitle(Container window, String expected)
	{
		// The editor pane that already has a page set is the one showing help.
		JEditorPane page = UI.find(window, JEditorPane.class, p -> p.getPage() != null);
		String title = null;
		// Polls up to 50 times with 100 ms sleeps, about five seconds, and stops once the expected
		// title appears. If it never appears, the last title read (possibly null) is returned, so
		// the assertion shows what was loaded.
		for (int i = 0; i < 50 && !expected.equals(title); i++)
		{
			UI.sleep(100);
			title = UI.onEdt(() -> (String) page.getDocument().getProperty(Document.TitleProperty));
		}
		return title;
	}

	@Test
	void helpTopicsShowTheContentsAndTheTopicOfAMenuItem()
	{
		UI.menu("Help", "Help topics");
		Window help = UI.window("Help");
		assertEquals("Orchestrate Help", pageTitle(help, "Orchestrate Help"));
		JTree topics = UI.find(help, JTree.class, t -> true);
		// The path end includes the closing bracket of TreePath.toString, so it matches only a
		// node whose own name ends the path.
		select(topics, "Standard letters]");
		UI.sleep(500);
		assertEquals("Standard Letters", pageTitle(help, "Standard Letters"));
		select(topics, "Dress codes]");
		assertEquals("Dress Codes", pageTitle(help, "Dress Codes"));
		// back, then the topic shown before it again
		UI.click(help, "Back Alt-B");
		assertEquals("Standard Letters", pageTitle(help, "Standard Letters"));
		select(topics, "Dress codes]");
		assertEquals("Dress Codes", pageTitle(help, "Dress Codes"));
	}

	private static void select(JTree topics, String pathEnd)
	{
		UI.onEdt(() ->
		{
			// Rows are expanded first so nested topics get rows of their own. getRowCount is read
			// on every pass, so rows revealed by an expansion are expanded too. If several paths
			// end alike, the last match stays selected.
			for (int i = 0; i < topics.getRowCount(); i++)
				topics.expandRow(i);
			for (int i = 0; i < topics.getRowCount(); i++)
				if (topics.getPathForRow(i).toString().endsWith(pathEnd))
					topics.setSelectionRow(i);
		});
	}

	@Test
	void everyHelpPageTheCodeNamesIsShipped()
	{
		// Each name must exist as name.html in the help directory, and the name is the assertion
		// message.
		for (String page : new String[] { "index", "GettingHelp", "TableHelp", "EditingDataHelp", "Events", "EventDetails",
			"ImportDatabase", "SendEmail", "ChangePassword", "VersionHistory", "BugList", "ReportViewer" })
			assertTrue(new File(Params.helpDirectory, page + ".html").isFile(), page);
	}

	@Test
	void screenHelpShowsThePageOfTheScreen()
	{
		UI.menu("Setup", "Dress codes");
		UI.menu("Help", "Help using this screen");
		assertEquals("Dress Codes", pageTitle(UI.window("Help"), "Dress Codes"));
	}

	@Test
	void dialogHelpShowsThePageTheDialogNames()
	{
		UI.menu("Events", "Events");
		UI.click(Params.frame, "Select a venue");
		Window picker = UI.window("Venues");
		JButton ok = UI.find(picker, JButton.class, b -> "Ok".equals(b.getText()));
		UI.onEdt(() ->
		{
			// The Alt-F1 press goes straight to the Ok button's key listeners instead of the event
			// queue, so no focus is needed.
			for (KeyListener listener : ok.getKeyListeners())
				listener.keyPressed(new KeyEvent(ok, KeyEvent.KEY_PRESSED, 0, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED));
		});
		assertEquals("Choose A Venue", pageTitle(UI.window("Help"), "Choose A Venue"));
	}

	@Test
	void licenceAndAboutShowTheLicenceVersionHistoryAndBugList() throws Exception
	{
		// Set before the licence message opens, so its text can be checked for this name.
		Params.licensedToName = "Example Events Ltd";
		UI.menu("Help", "License");
		assertTrue(UI.answer("OK").contains("Licensed to: Example Events Ltd"));

		UI.menu("Help", "About Orchestrate...");
		Window about = UI.window("Orchestrate");
		JEditorPane details = UI.find(about, JEditorPane.class, p -> p.getText().contains("VersionHistory.html"));
		// The link is built from the help directory and the version history page name and is fired
		// as an ACTIVATED event. URL's checked exception is wrapped because the lambda cannot
		// throw it.
		String link = "file:" + Params.helpDirectory + "/" + Params.versionHistoryURL;
		UI.onEdt(() ->
		{
			try
			{
				details.fireHyperlinkUpdate(new HyperlinkEvent(details, HyperlinkEvent.EventType.ACTIVATED, new URL(link), link));
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		Window history = UI.window("Version History");
		assertEquals("Version History", pageTitle(history, "Version History"));
		UI.click(history, "Bug list");
		assertEquals("Known Bugs", pageTitle(history, "Known Bugs"));
	}
}
