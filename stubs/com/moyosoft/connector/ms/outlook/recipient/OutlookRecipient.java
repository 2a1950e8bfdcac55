/*
 * Stand-in for the Moyosoft Java Outlook Connector (not served by any registry reached
 * here): a recipient, here the store's current user.
 */
package com.moyosoft.connector.ms.outlook.recipient;

public class OutlookRecipient {

    private final String name;

    public OutlookRecipient(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
