/*
 * Stand-in for the Moyosoft Java Outlook Connector (not served by any registry reached
 * here): the items (mail and contact files) of a folder of the mail store.
 */
package com.moyosoft.connector.ms.outlook.item;

import com.moyosoft.connector.ms.outlook.Outlook;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ItemsCollection {

    private final List<File> files = new ArrayList<File>();
    private final Outlook outlook;

    public ItemsCollection(File directory, Outlook outlook) {
        this.outlook = outlook;
        File[] all = directory.listFiles();
        if (all != null) {
            Arrays.sort(all);
            for (File file : all) {
                if (file.isFile() && OutlookItem.typeOf(file) != null) {
                    files.add(file);
                }
            }
        }
    }

    public ItemsIterator iterator() {
        return new ItemsIterator(files.iterator(), outlook);
    }
}
