/*
 * Stand-in for the Moyosoft Java Outlook Connector (not served by any registry reached
 * here): the default folders of the stand-in's mail store and their directory names.
 */
package com.moyosoft.connector.ms.outlook.folder;

public enum FolderType {
    INBOX("Inbox"), OUTBOX("Outbox"), SENT_ITEMS("Sent Items"), CONTACTS("Contacts");

    private final String folderName;

    FolderType(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }
}
