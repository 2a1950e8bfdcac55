/*
 * Stand-in for the Moyosoft Java Outlook Connector (not served by any registry reached
 * here): walks the items of a folder, reading each file as it is reached.
 */
package com.moyosoft.connector.ms.outlook.item;

import com.moyosoft.connector.ms.outlook.Outlook;

import java.io.File;
import java.util.Iterator;

public class ItemsIterator {

    private final Iterator<File> files;
    private final Outlook outlook;

    ItemsIterator(Iterator<File> files, Outlook outlook) {
        this.files = files;
        this.outlook = outlook;
    }

    public boolean hasNext() {
        return files.hasNext();
    }

    public OutlookItem nextItem() {
        return OutlookItem.load(files.next(), outlook);
    }
}
