/*
 * Stand-in for the Moyosoft Java Outlook Connector (not served by any registry reached
 * here): the importance of a mail, kept by name in its file.
 */
package com.moyosoft.connector.ms.outlook.item;

public enum ImportanceType {
    LOW, NORMAL, HIGH
}
