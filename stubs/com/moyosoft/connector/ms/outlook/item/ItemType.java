/*
 * Stand-in for the Moyosoft Java Outlook Connector (not served by any registry reached
 * here): the kinds of item in the mail store, with the ending of their files.
 */
package com.moyosoft.connector.ms.outlook.item;

public enum ItemType {
    MAIL(".mail"), CONTACT(".contact");

    private final String fileEnding;

    ItemType(String fileEnding) {
        this.fileEnding = fileEnding;
    }

    public String getFileEnding() {
        return fileEnding;
    }

    public boolean isMail() {
        return this == MAIL;
    }

    public boolean isContact() {
        return this == CONTACT;
    }
}
