/*
 * Holds one email message exactly as given to the constructor. Every address list is one unsplit
 * string, and importance is a plain int. The getters return the stored values unchanged, and no
 * setters exist, so the fields only change through the objects they refer to.
 */
package com.welrira.utils;

import java.io.File;
import java.util.Date;
import java.util.Vector;

/**
 * An email message: its senders, recipients, subject, text, date sent,
 * importance (Params.emailImportanceType_*) and attached files.
 */
public class EmailMessage
{
	private String fromList;
	private String toList;
	private String ccList;
	private String bccList;
	private String subject;
	private String messageText;
	private Date sentDate;
	private int importanceType;
	/**
	 * May be null. getAttachments() treats null and an empty vector alike.
	 */
	private Vector<File> attachmentFiles;

	public EmailMessage(String fromList, String toList, String ccList, String bccList, String subject, String messageText, Date sentDate, int importanceType, Vector<File> attachmentFiles)
	{
		this.fromList = fromList;
		this.toList = toList;
		this.ccList = ccList;
		this.bccList = bccList;
		this.subject = subject;
		this.messageText = messageText;
		this.sentDate = sentDate;
		this.importanceType = importanceType;
		this.attachmentFiles = attachmentFiles;
	}

	public String getFromListString()
	{
		return fromList;
	}

	public String getToListString()
	{
		return toList;
	}

	public String getCCListString()
	{
		return ccList;
	}

	public String getBCCListString()
	{
		return bccList;
	}

	public String getSubject()
	{
		return subject;
	}

	public String getMessageText()
	{
		return messageText;
	}

	public Date getSentDate()
	{
		return sentDate;
	}

	public int getImportanceType()
	{
		return importanceType;
	}

	// Whether the message has attached files
	public boolean getAttachments()
	{
		// For example, null or an empty vector both give false, while a vector holding one file
		// gives true.
		return attachmentFiles != null && attachmentFiles.size() > 0;
	}

	public Vector<File> getAttachmentFiles()
	{
		// Returns the caller's own vector rather than a copy, so changes made through it show in
		// this message.
		return attachmentFiles;
	}
}
