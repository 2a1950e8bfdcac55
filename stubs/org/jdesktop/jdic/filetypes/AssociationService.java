/*
 * Stand-in for JDIC's org.jdesktop.jdic.filetypes.AssociationService (JDIC is not served
 * by any registry reached here). It answers from what this machine knows: on Windows the
 * "assoc" and "ftype" commands; elsewhere the freedesktop.org default application of the
 * extension's MIME type ("xdg-mime" and the application's .desktop file). Where the machine
 * knows none, it answers null.
 */
package org.jdesktop.jdic.filetypes;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Collections;

public class AssociationService {

    public Association getFileExtensionAssociation(String fileExt) {
        if (fileExt == null || fileExt.isEmpty()) {
            return null;
        }
        String extension = fileExt.startsWith(".") ? fileExt.substring(1) : fileExt;
        String command;
        if (System.getProperty("os.name").startsWith("Windows")) {
            String type = after(run("cmd", "/c", "assoc", "." + extension), '=');
            command = type == null ? null : after(run("cmd", "/c", "ftype", type), '=');
        } else {
            command = desktopCommand(extension);
        }
        if (command == null || command.isEmpty()) {
            return null;
        }
        // Only an "open" action is made, so getActionByVerb gives null for any other verb, where
        // JDIC lists every verb the system registers for the type.
        return new Association(Collections.singletonList(new Action("open", command)));
    }

    // The Exec line of the default application for the extension's MIME type, with its
    // file field code written as "%1"
    private static String desktopCommand(String extension) {
        String mimeType = URLConnection.guessContentTypeFromName("file." + extension);
        if (mimeType == null) {
            return null;
        }
        String desktopFile = run("xdg-mime", "query", "default", mimeType);
        if (desktopFile == null || desktopFile.isEmpty()) {
            return null;
        }
        for (String dir : new String[] { System.getProperty("user.home") + "/.local/share/applications",
                "/usr/local/share/applications", "/usr/share/applications" }) {
            File file = new File(dir, desktopFile);
            if (file.isFile()) {
                try {
                    for (String line : Files.readAllLines(file.toPath())) {
                        if (line.startsWith("Exec=")) {
                            return line.substring(5).replaceAll("%[fFuU]", "%1").replaceAll("%[a-zA-Z]", "").trim();
                        }
                    }
                } catch (IOException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static String after(String line, char separator) {
        return line == null || line.indexOf(separator) < 0 ? null : line.substring(line.indexOf(separator) + 1).trim();
    }

    // The first line a command prints, or null where it can't be run
    private static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            return process.waitFor() == 0 && line != null ? line.trim() : null;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }
}
