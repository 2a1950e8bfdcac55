/*
 * Stand-in for the Moyosoft Java Outlook Connector (not served by any registry reached
 * here): the folders (directories) inside a folder of the mail store, by name.
 */
package com.moyosoft.connector.ms.outlook.folder;

import com.moyosoft.connector.ms.outlook.Outlook;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class FoldersCollection implements Iterable<OutlookFolder> {

    private final List<OutlookFolder> folders = new ArrayList<OutlookFolder>();

    public FoldersCollection(File directory, Outlook outlook) {
        File[] files = directory.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory() && !file.getName().endsWith(".attachments")) {
                    folders.add(new OutlookFolder(file, outlook));
                }
            }
        }
    }

    public int size() {
        return folders.size();
    }

    public Iterator<OutlookFolder> iterator() {
        return folders.iterator();
    }
}
