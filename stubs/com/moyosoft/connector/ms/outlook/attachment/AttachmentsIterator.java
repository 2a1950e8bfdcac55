/*
 * Stand-in for the Moyosoft Java Outlook Connector (not served by any registry reached
 * here): walks the attachments of a mail.
 */
package com.moyosoft.connector.ms.outlook.attachment;

import java.io.File;
import java.util.Iterator;

public class AttachmentsIterator {

    private final Iterator<File> files;

    AttachmentsIterator(Iterator<File> files) {
        this.files = files;
    }

    public boolean hasNext() {
        return files.hasNext();
    }

    public OutlookAttachment nextItem() {
        return new OutlookAttachment(files.next());
    }
}
