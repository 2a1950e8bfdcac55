/*
 * Stand-in for the Moyosoft Java Outlook Connector (not served by any registry reached
 * here): an item of the mail store, one plain text file of its fields (java.util.Properties
 * format, UTF-8), named by the getters (Subject=..., FirstName=...).
 */
package com.moyosoft.connector.ms.outlook.item;

import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.contact.OutlookContact;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class OutlookItem {

    private final ItemType type;
    protected final Outlook outlook;
    protected final Properties fields = new Properties();
    protected File file;

    protected OutlookItem(ItemType type, File file, Outlook outlook) {
        this.type = type;
        this.file = file;
        this.outlook = outlook;
        if (file != null && file.isFile()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                fields.load(reader);
            } catch (IOException e) {
                throw new ComponentObjectModelException("Unable to read " + file.getPath() + ": " + e.getMessage());
            }
        }
    }

    public ItemType getType() {
        return type;
    }

    protected String field(String name) {
        return fields.getProperty(name, "");
    }

    protected void setField(String name, String value) {
        fields.setProperty(name, value == null ? "" : value);
    }

    // Writes the item as a new file in the directory
    protected void saveIn(File directory) {
        String name = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
        int n = 1;
        while (new File(directory, name + "-" + n + type.getFileEnding()).exists()) {
            n++;
        }
        file = new File(directory, name + "-" + n + type.getFileEnding());
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            fields.store(writer, type.name());
        } catch (IOException e) {
            throw new ComponentObjectModelException("Unable to write " + file.getPath() + ": " + e.getMessage());
        }
    }

    static ItemType typeOf(File file) {
        for (ItemType type : ItemType.values()) {
            if (file.getName().endsWith(type.getFileEnding())) {
                return type;
            }
        }
        return null;
    }

    static OutlookItem load(File file, Outlook outlook) {
        return typeOf(file) == ItemType.MAIL ? new OutlookMail(file, outlook) : new OutlookContact(file, outlook);
    }
}
