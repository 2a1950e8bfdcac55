/*
 * Stand-in for jshortcut's net.jimmc.jshortcut.JShellLink (not served by any registry
 * reached here). Windows shell links are not here, so save() writes the link's fields to a
 * text file <name>.lnk in the link's folder, and getDirectory names a folder under the
 * user's home folder. Orchestrate's Shortcut calls it on Windows only.
 */
package net.jimmc.jshortcut;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class JShellLink {

    private String folder;
    private String name;
    private String path;
    private String arguments;
    private String workingDirectory;
    private String iconLocation;

    public static String getDirectory(String name) {
        return new File(System.getProperty("user.home"), name).getPath();
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setArguments(String arguments) {
        this.arguments = arguments;
    }

    public void setWorkingDirectory(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    public void setIconLocation(String iconLocation) {
        this.iconLocation = iconLocation;
    }

    public void save() throws IOException {
        // Windows paths are written with backslashes
        File directory = new File(folder.replace('\\', File.separatorChar));
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Unable to create the folder " + folder);
        }
        try (PrintWriter writer = new PrintWriter(new File(directory, name + ".lnk"), "UTF-8")) {
            writer.println("Path=" + path);
            writer.println("Arguments=" + arguments);
            writer.println("WorkingDirectory=" + workingDirectory);
            writer.println("IconLocation=" + iconLocation);
        }
    }
}
