package com.welrira.orchestrate;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper: drives the program's windows from the test thread as a user would
 * (menus, buttons, fields, dialogs), and reads the database on a connection of its own.
 */
public class UI
{
	private static Connection connection;
	private static String connectionUrl;

	public static void sleep(long ms)
	{
		try { Thread.sleep(ms); } catch (InterruptedException e) {}
	}

	/**
	 * The cast is unchecked: the caller's T must match what the callable returns, or the
	 * ClassCastException surfaces where the result is used.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T onEdt(Callable<T> c)
	{
		// A one-element array carries the result out of the lambda, which cannot assign a local
		// variable.
		Object[] result = new Object[1];
		Runnable r = () -> { try { result[0] = c.call(); } catch (Exception e) { throw new RuntimeException(e); } };
		// invokeAndWait throws an Error when called on the event thread itself, so there the
		// callable runs directly.
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			try { SwingUtilities.invokeAndWait(r); } catch (Exception e) { throw new RuntimeException(e.getCause()); }
		return (T) result[0];
	}

	public static void onEdt(Runnable r)
	{
		onEdt(() -> { r.run(); return null; });
	}

	/** Runs a user action later on the event thread, so that the test can answer the dialogs it opens */
	public static void later(Runnable r)
	{
		// invokeLater does not wait, so a modal dialog the action opens does not block the test
		// thread; the 300 ms let it appear.
		SwingUtilities.invokeLater(r);
		sleep(300);
	}

	static List<Component> all(Container c)
	{
		List<Component> list = new ArrayList<>();
		walk(c, list);
		return list;
	}

	/** Every component of this class in the container, in their order */
	public static <T extends Component> List<T> every(Container root, Class<T> cls)
	{
		return onEdt(() ->
		{
			List<T> list = new ArrayList<>();
			for (Component c : all(root))
				if (cls.isInstance(c))
					list.add(cls.cast(c));
			return list;
		});
	}

	private static void walk(Component c, List<Component> list)
	{
		list.add(c);
		// A menu's items live in its popup, not among its children, so they are walked separately.
		if (c instanceof JMenu)
			for (Component m : ((JMenu) c).getMenuComponents())
				walk(m, list);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				walk(child, list);
	}

	static String title(Window w)
	{
		return w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : "";
	}

	/** The showing window whose title contains the text (a dialog first) */
	public static Window window(String titlePart)
	{
		// Retries about 10 s (100 × 100 ms) before failing.
		for (int i = 0; i < 100; i++)
		{
			Window w = onEdt(() ->
			{
				Window found = null;
				for (Window x : Window.getWindows())
					if (x.isShowing() && title(x) != null && title(x).contains(titlePart) && (found == null || x instanceof Dialog))
						found = x;
				return found;
			});
			if (w != null)
				return w;
			sleep(100);
		}
		throw new AssertionError("No window " + titlePart);
	}

	public static <T extends Component> T find(Container root, Class<T> cls, Predicate<T> p)
	{
		// Retries about 5 s (50 × 100 ms); only showing components count, the first in walk order
		// wins.
		for (int i = 0; i < 50; i++)
		{
			T found = onEdt(() ->
			{
				for (Component c : all(root))
					if (cls.isInstance(c) && c.isShowing() && p.test(cls.cast(c)))
						return cls.cast(c);
				return null;
			});
			if (found != null)
				return found;
			sleep(100);
		}
		throw new AssertionError("No " + cls.getSimpleName() + " found");
	}

	public static JTable table(Container root, String firstColumn)
	{
		return find(root, JTable.class, t -> t.getColumnCount() > 0 && t.getColumnName(0).equals(firstColumn));
	}

	public static void click(Container root, String textOrToolTip)
	{
		AbstractButton b = find(root, AbstractButton.class, x -> textOrToolTip.equals(x.getText()) || textOrToolTip.equals(x.getToolTipText()));
		// Clicked later, so a modal dialog opened by the button leaves the test free to answer it.
		later(b::doClick);
	}

	/** Shows the tab of this title */
	public static void tab(Container root, String title)
	{
		JTabbedPane tabs = find(root, JTabbedPane.class, t -> t.indexOfTab(title) >= 0);
		onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab(title)));
	}

	/** The field to the right of the label with this text */
	public static JComponent field(Container root, String label)
	{
		return onEdt(() ->
		{
			List<Component> list = all(root);
			for (Component l : list)
				if (l instanceof JLabel && ((JLabel) l).getText() != null && label.trim().equals(((JLabel) l).getText().trim()) && l.isShowing())
				{
					Point lp = l.getLocationOnScreen();
					JComponent best = null;
					int bestDx = Integer.MAX_VALUE;
					for (Component c : list)
						if ((c instanceof JTextComponent || c instanceof JComboBox) && c.isShowing())
						{
							Point p = c.getLocationOnScreen();
							// A field matches when its vertical centre is within 8 px of the
							// label's and it starts to its right; the nearest such field wins, and
							// the first label that has one decides.
							int dy = Math.abs(p.y + c.getHeight() / 2 - (lp.y + l.getHeight() / 2));
							int dx = p.x - lp.x;
							if (dy <= 8 && dx > 0 && dx < bestDx)
							{
								bestDx = dx;
								best = (JComponent) c;
							}
						}
					if (best != null)
						return best;
				}
			throw new AssertionError("No field after " + label);
		});
	}

	public static void type(Container root, String label, String text)
	{
		JComponent f = field(root, label);
		onEdt(() ->
		{
			if (f instanceof JComboBox)
				((JComboBox) f).setSelectedItem(text);
			else
				((JTextComponent) f).setText(text);
		});
	}

	/** Double-clicks the row of the table, as a user opens what it shows */
	public static void doubleClick(JTable table, int row)
	{
		onEdt(() ->
		{
			// The row is selected first, so a listener reading the selection sees it when the
			// double click arrives.
			table.setRowSelectionInterval(row, row);
			// A two-click event dispatched straight to the table, 5 px inside the row's first
			// cell, needs neither the mouse nor window focus.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5,
				table.getCellRect(row, 0, true).y + 5, 2, false));
		});
		sleep(500);
	}

	/** The values of a column of the table, joined by semicolons */
	public static String column(JTable table, int column)
	{
		return onEdt(() ->
		{
			StringBuilder values = new StringBuilder();
			for (int row = 0; row < table.getRowCount(); row++)
				values.append(row > 0 ? ";" : "").append(table.getValueAt(row, column));
			return values.toString();
		});
	}

	/** The first line of each value of a column of the table, joined by semicolons */
	public static String firstLines(JTable table, int column)
	{
		return onEdt(() ->
		{
			String lines = "";
			for (int row = 0; row < table.getRowCount(); row++)
				lines += (row > 0 ? ";" : "") + String.valueOf(table.getValueAt(row, column)).split("\n")[0];
			return lines;
		});
	}

	/** In a picker (Clients, Suppliers, Venues): Find, select the row showing the text, Ok */
	public static void choose(Window picker, String text)
	{
		click(picker, "Find");
		// Waits until Find has filled the table with at least one row.
		JTable table = find(picker, JTable.class, t -> t.getRowCount() > 0);
		onEdt(() ->
		{
			for (int row = 0; row < table.getRowCount(); row++)
				for (int column = 0; column < table.getColumnCount(); column++)
					if (String.valueOf(table.getValueAt(row, column)).contains(text))
						table.setRowSelectionInterval(row, row);
		});
		click(picker, "Ok");
		sleep(500);
	}

	/** Chooses the file in the file chooser of the window whose title holds the text */
	public static void chooseFile(String titlePart, File file)
	{
		JFileChooser chooser = find(window(titlePart), JFileChooser.class, c -> true);
		onEdt(() ->
		{
			// With multi-selection on, the chooser reads the array of selected files, so the file
			// goes there instead.
			if (chooser.isMultiSelectionEnabled())
				chooser.setSelectedFiles(new File[] { file });
			else
				chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		sleep(500);
	}

	/** The names of the files the test printer (CUPS-PDF, see .ci/run) has written in ~/PDF */
	public static Set<String> pdfs()
	{
		String[] names = new File(System.getProperty("user.home"), "PDF").list();
		// list gives null when the folder does not exist, taken here as no files.
		return new HashSet<>(names == null ? Collections.emptyList() : Arrays.asList(names));
	}

	/** The text of the pages printed since the files named, once there are this many more */
	public static String printed(Set<String> before, int count) throws Exception
	{
		for (int i = 0; i < 300; i++)
		{
			Set<String> now = pdfs();
			now.removeAll(before);
			if (now.size() >= count)
			{
				// The extra second lets the printer finish writing the newest file before it is
				// read.
				sleep(1000);
				StringBuilder text = new StringBuilder();
				// Sorted by name, so the pages are joined in a fixed order.
				for (String name : new TreeSet<>(now))
				{
					Process p = new ProcessBuilder("pdftotext", new File(new File(System.getProperty("user.home"), "PDF"), name).getPath(), "-").start();
					text.append(new String(p.getInputStream().readAllBytes()));
				}
				return text.toString();
			}
			sleep(100);
		}
		throw new AssertionError("Nothing printed");
	}

	/** Clicks with the mouse on a component (which gives it the keyboard focus) */
	public static void mouseClick(Component c) throws Exception
	{
		Point p = onEdt(() -> c.getLocationOnScreen());
		Robot robot = new Robot();
		// Moving 5 px in from the corner lands inside the component, not on its border.
		robot.mouseMove(p.x + 5, p.y + 5);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		sleep(300);
	}

	public static JMenuItem menuItem(String... path)
	{
		return onEdt(() ->
		{
			MenuElement[] items = ((JFrame) Params.frame).getJMenuBar().getSubElements();
			JMenuItem current = null;
			for (String name : path)
			{
				current = null;
				for (MenuElement e : items)
					if (e instanceof JMenuItem && name.equals(((JMenuItem) e).getText()))
						current = (JMenuItem) e;
				if (current == null)
					throw new AssertionError("No menu item " + name);
				// An item that is not a menu has no sub-items, so any further name in the path
				// fails.
				items = current instanceof JMenu ? ((JMenu) current).getPopupMenu().getSubElements() : new MenuElement[0];
			}
			return current;
		});
	}

	public static void menu(String... path)
	{
		JMenuItem item = menuItem(path);
		later(item::doClick);
		sleep(400);
	}

	/** Presses the button of the message or question showing now, and returns its message */
	public static String answer(String button)
	{
		for (int i = 0; i < 100; i++)
		{
			JOptionPane pane = onEdt(() ->
			{
				for (Window w : Window.getWindows())
					if (w.isShowing())
						for (Component c : all(w))
							if (c instanceof JOptionPane)
								return (JOptionPane) c;
				return null;
			});
			if (pane != null)
			{
				// Read before the click, which closes the pane.
				String message = String.valueOf(pane.getMessage());
				click(SwingUtilities.getWindowAncestor(pane), button);
				return message;
			}
			sleep(100);
		}
		throw new AssertionError("No message showing");
	}

	/** The message of the option pane showing now, if any, closed */
	public static String messageShowing()
	{
		return UI.onEdt(() ->
		{
			for (Window w : Window.getWindows())
				for (Component c : UI.all(w))
					if (c instanceof JOptionPane && c.isShowing())
					{
						// Disposes the whole window holding the pane, without pressing any button.
						w.dispose();
						return String.valueOf(((JOptionPane) c).getMessage());
					}
			return null;
		});
	}

	/** The first column of the first row of a query, on the test's own connection */
	public static String query(String sql) throws Exception
	{
		try (ResultSet rs = connection().createStatement().executeQuery(sql))
		{
			// Gives null when the query returns no rows.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** All rows of a query, each as its columns joined by commas, rows joined by semicolons */
	public static String rows(String sql) throws Exception
	{
		StringBuilder rows = new StringBuilder();
		try (ResultSet rs = connection().createStatement().executeQuery(sql))
		{
			int n = rs.getMetaData().getColumnCount();
			while (rs.next())
			{
				if (rows.length() > 0)
					rows.append(';');
				for (int i = 1; i <= n; i++)
					rows.append(i > 1 ? "," : "").append(rs.getString(i) == null ? "" : rs.getString(i).trim());
			}
		}
		return rows.toString();
	}

	// A connection of the test's own to the program's database
	private static Connection connection() throws Exception
	{
		// The connection is reopened when the program's database URL has changed; the old one's
		// open transaction is rolled back first.
		if (connection == null || connection.isClosed() || !Params.db_url.equals(connectionUrl))
		{
			if (connection != null && !connection.isClosed())
			{
				connection.rollback();
				connection.close();
			}
			connection = Params.getDBConnection();
			connectionUrl = Params.db_url;
		}
		// Committing first ends this connection's last transaction, so each query starts a fresh
		// one and sees rows the program has committed since.
		connection.commit();
		return connection;
	}

	/** Closes the windows the test opened */
	public static void closeWindows()
	{
		onEdt(() ->
		{
			// Every window is disposed, the program's main frame included.
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}
}
