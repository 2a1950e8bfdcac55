/*
 * Stand-in for the Moyosoft Java Outlook Connector (not served by any registry reached
 * here): a folder of the mail store, a directory of item files and sub-folders.
 */
package com.moyosoft.connector.ms.outlook.folder;

import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.moyosoft.connector.ms.outlook.item.ItemsCollection;
import com.moyosoft.connector.ms.outlook.item.OutlookItem;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;

import java.io.File;

public class OutlookFolder {

    private final File directory;
    private final Outlook outlook;

    public OutlookFolder(File directory, Outlook outlook) {
        this.directory = directory;
        this.outlook = outlook;
    }

    public String getName() {
        return directory.getName();
    }

    public FoldersCollection getFolders() {
        return new FoldersCollection(directory, outlook);
    }

    public ItemsCollection getItems() {
        return new ItemsCollection(directory, outlook);
    }

    // A new, unsaved item in this folder
    public OutlookItem createItem(ItemType type) {
        if (type != ItemType.MAIL) {
            throw new ComponentObjectModelException("Only mail items can be created");
        }
        return new OutlookMail(outlook);
    }
}
