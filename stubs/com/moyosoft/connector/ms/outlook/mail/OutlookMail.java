/*
 * Stand-in for the Moyosoft Java Outlook Connector (not served by any registry reached
 * here): a mail of the mail store, a *.mail file of its fields (SenderName,
 * SenderEmailAddress, To, CC, BCC, Subject, Body, HTMLBody, Importance, ReceivedTime as
 * yyyy-MM-dd HH:mm:ss, SendUsingAccount), its attachments in the directory beside it.
 * send() files the mail in Sent Items.
 */
package com.moyosoft.connector.ms.outlook.mail;

import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.com.Variant;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.attachment.AttachmentType;
import com.moyosoft.connector.ms.outlook.attachment.AttachmentsCollection;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.item.ImportanceType;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.moyosoft.connector.ms.outlook.item.OutlookItem;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

public class OutlookMail extends OutlookItem {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final List<File> newAttachments = new ArrayList<File>();

    // A new mail, not yet in the store
    public OutlookMail(Outlook outlook) {
        super(ItemType.MAIL, null, outlook);
        setField("Importance", ImportanceType.NORMAL.name());
    }

    // A mail read from its file
    public OutlookMail(File file, Outlook outlook) {
        super(ItemType.MAIL, file, outlook);
    }

    public String getSenderName() { return field("SenderName"); }
    public String getSenderEmailAddress() { return field("SenderEmailAddress"); }
    public String getTo() { return field("To"); }
    public String getCC() { return field("CC"); }
    public String getBCC() { return field("BCC"); }
    public String getSubject() { return field("Subject"); }

    public void setTo(String to) { setField("To", to); }
    public void setCC(String cc) { setField("CC", cc); }
    public void setBCC(String bcc) { setField("BCC", bcc); }
    public void setSubject(String subject) { setField("Subject", subject); }
    public void setHTMLBody(String body) { setField("HTMLBody", body); }

    // The plain text of the mail: its Body, or else the text of its HTMLBody
    public String getBody() {
        if (!field("Body").isEmpty() || field("HTMLBody").isEmpty()) {
            return field("Body");
        }
        try {
            HTMLEditorKit kit = new HTMLEditorKit();
            Document document = kit.createDefaultDocument();
            document.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
            kit.read(new StringReader(field("HTMLBody")), document, 0);
            return document.getText(0, document.getLength()).trim();
        } catch (Exception e) {
            return field("HTMLBody");
        }
    }

    public ImportanceType getImportance() {
        return field("Importance").isEmpty() ? ImportanceType.NORMAL : ImportanceType.valueOf(field("Importance"));
    }

    public void setImportance(ImportanceType importance) {
        setField("Importance", importance.name());
    }

    public Date getReceivedTime() {
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(field("ReceivedTime"));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The type argument is not read, and the file is only remembered here until send() copies it
     * into the store. Outlook instead takes the file's contents as soon as the attachment is
     * added, so in this stub a file that is changed or removed before sending is copied as
     * changed, or makes send() fail.
     */
    public void createAttachment(File file, AttachmentType type) {
        if (!file.isFile()) {
            throw new ComponentObjectModelException("Cannot find the attachment " + file.getPath());
        }
        newAttachments.add(file);
    }

    public AttachmentsCollection getAttachments() {
        return new AttachmentsCollection(attachmentFiles());
    }

    public int getAttachmentsCount() {
        return attachmentFiles().size();
    }

    private List<File> attachmentFiles() {
        List<File> files = new ArrayList<File>(newAttachments);
        File[] saved = file == null ? null : attachmentsDirectory().listFiles();
        if (saved != null) {
            Arrays.sort(saved);
            files.addAll(Arrays.asList(saved));
        }
        return files;
    }

    private File attachmentsDirectory() {
        String name = file.getName();
        return new File(file.getParentFile(), name.substring(0, name.lastIndexOf('.')) + ".attachments");
    }

    // Answers SendUsingAccount(account)
    public Dispatch getDispatch() {
        return new Dispatch() {
            public Variant invokeMethod(String name, Variant[] parameters) {
                if (name.equals("SendUsingAccount") && parameters.length == 1 && parameters[0].getDispatch() != null) {
                    Dispatch account = parameters[0].getDispatch();
                    setField("SendUsingAccount", account.invokeGetter("DisplayName").getString());
                    setField("SenderEmailAddress", account.invokeGetter("SmtpAddress").getString());
                    return new Variant(null);
                }
                return super.invokeMethod(name, parameters);
            }
        };
    }

    // Sends the mail: it is filed, with its attachments, in Sent Items
    public void send() {
        if (getTo().trim().isEmpty() && getCC().trim().isEmpty() && getBCC().trim().isEmpty()) {
            throw new ComponentObjectModelException("There must be at least one name in the To, Cc, or Bcc box");
        }
        String sender = outlook.getCurrentUser().getName();
        setField("SenderName", sender);
        if (getSenderEmailAddress().isEmpty()) {
            setField("SenderEmailAddress", sender);
        }
        setField("ReceivedTime", new SimpleDateFormat(DATE_FORMAT).format(new Date()));
        // Nothing is delivered to any recipient here; the mail only becomes a file in Sent Items.
        // Outlook's send instead hands the mail to an account for delivery.
        saveIn(outlook.getDefaultFolderDirectory(FolderType.SENT_ITEMS));
        if (!newAttachments.isEmpty()) {
            File directory = attachmentsDirectory();
            directory.mkdirs();
            try {
                for (File attachment : newAttachments) {
                    Files.copy(attachment.toPath(), new File(directory, attachment.getName()).toPath());
                }
            } catch (IOException e) {
                throw new ComponentObjectModelException("Unable to save the attachments: " + e.getMessage());
            }
            newAttachments.clear();
        }
    }
}
