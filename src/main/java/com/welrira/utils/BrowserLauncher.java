package com.welrira.utils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a web address, or a file, in the user's default browser.
 */
public class BrowserLauncher
{
	public static void openURL(String url) throws IOException
	{
		URI uri;
		try
		{
			// a file path is opened as a file: address
			uri = url.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? new URI(url) : new File(url).toURI();
		}
		catch (URISyntaxException e)
		{
			throw new IOException("Invalid address " + url + ": " + e.getMessage());
		}

		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
		{
			Desktop.getDesktop().browse(uri);
		}
		else if (System.getProperty("os.name").startsWith("Windows"))
		{
			Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", uri.toString() });
		}
		else if (System.getProperty("os.name").startsWith("Mac"))
		{
			Runtime.getRuntime().exec(new String[] { "open", uri.toString() });
		}
		else
		{
			Runtime.getRuntime().exec(new String[] { "xdg-open", uri.toString() });
		}
	}
}
