/*
 * Stand-in for the Moyosoft Java Outlook Connector (not served by any registry reached
 * here): an attached file of a mail.
 */
package com.moyosoft.connector.ms.outlook.attachment;

import com.moyosoft.connector.com.ComponentObjectModelException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class OutlookAttachment {

    private final File file;

    OutlookAttachment(File file) {
        this.file = file;
    }

    public String getFileName() {
        return file.getName();
    }

    public void saveAsFile(File destination) {
        try {
            Files.copy(file.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new ComponentObjectModelException("Unable to save the attachment as " + destination.getPath() + ": " + e.getMessage());
        }
    }
}
