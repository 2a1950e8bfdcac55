/*
 * Stand-in for JDIC's org.jdesktop.jdic.desktop.Desktop (JDIC is not served by any
 * registry reached here). Only the members Orchestrate calls; they hand on to
 * java.awt.Desktop, which opens a file with its associated program and a web address
 * in the default browser.
 */
package org.jdesktop.jdic.desktop;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

public class Desktop {

    /**
     * Failures come as IOException here, where JDIC's open throws DesktopException.
     */
    public static void open(File file) throws IOException {
        if (!file.exists()) {
            throw new IOException("The file " + file.getPath() + " does not exist");
        }
        desktop(java.awt.Desktop.Action.OPEN).open(file);
    }

    public static void browse(URL url) throws IOException {
        try {
            desktop(java.awt.Desktop.Action.BROWSE).browse(url.toURI());
        } catch (URISyntaxException e) {
            throw new IOException("Invalid address " + url + ": " + e.getMessage());
        }
    }

    private static java.awt.Desktop desktop(java.awt.Desktop.Action action) throws IOException {
        if (!java.awt.Desktop.isDesktopSupported() || !java.awt.Desktop.getDesktop().isSupported(action)) {
            throw new IOException("This desktop does not support the action " + action);
        }
        return java.awt.Desktop.getDesktop();
    }
}
