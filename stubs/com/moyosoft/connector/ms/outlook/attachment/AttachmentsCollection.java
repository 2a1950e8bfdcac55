/*
 * Stand-in for the Moyosoft Java Outlook Connector (not served by any registry reached
 * here): the attachments of a mail.
 */
package com.moyosoft.connector.ms.outlook.attachment;

import java.io.File;
import java.util.List;

public class AttachmentsCollection {

    private final List<File> files;

    public AttachmentsCollection(List<File> files) {
        this.files = files;
    }

    public AttachmentsIterator iterator() {
        return new AttachmentsIterator(files.iterator());
    }
}
