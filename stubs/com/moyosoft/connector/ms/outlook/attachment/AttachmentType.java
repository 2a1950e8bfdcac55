/*
 * Stand-in for the Moyosoft Java Outlook Connector (not served by any registry reached
 * here): how a file is attached; the store keeps a copy of it (by value).
 */
package com.moyosoft.connector.ms.outlook.attachment;

public enum AttachmentType {
    BY_VALUE
}
