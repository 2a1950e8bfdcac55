/*
 * Bundles the values for one outgoing email into one mutable object: sender name and list, To, CC
 * and BCC lists, subject, message, attachments, an importance code, a standard letter name and an
 * Outlook account Dispatch. Either full constructor fills it in one step, or the empty constructor
 * and the setters fill it piecewise. The getters return each field as stored, without copying or
 * validation. The attachment Vector, int importance code and Dispatch account have the same types
 * that SendEmail.send takes.
 */
package com.welrira.orchestrate;

import com.moyosoft.connector.com.Dispatch;

import java.util.Vector;

class SendEmailParameters
{
  private String fromName = null;
  private String fromList = null;
  private String toList = null;
  private String ccList = null;
  private String bccList = null;
  private String subject = null;
  private String message = null;
  /**
   * Stays null unless set. If passed to SendEmail.send, null means no attachments, and each
   * element is read either as a File or as a String path.
   */
  private Vector attachments = null;
  /**
   * Starts at 0. In SendEmail.send, 1 sets high importance and 2 sets low; any other value, 0
   * included, leaves importance unset.
   */
  private int importanceType = 0;
  private String standardLetterName = null;
  /**
   * If passed to SendEmail.send, null skips the SendUsingAccount call, so no account is chosen for
   * the message.
   */
  private Dispatch outlookAccount = null;


  public SendEmailParameters()
  {
  }


  /**
   * Same as the eleven-argument form without attachments, which therefore stay null.
   */
  public SendEmailParameters
  (String fromName,
    String fromList,
    String toList,
    String ccList,
    String bccList,
    String subject,
    String message,
    int importanceType,
    String standardLetterName,
    Dispatch outlookAccount)
  {
    this.fromName = fromName;
    this.fromList = fromList;
    this.toList = toList;
    this.ccList = ccList;
    this.bccList = bccList;
    this.subject = subject;
    this.message = message;
    this.importanceType = importanceType;
    this.standardLetterName = standardLetterName;
    this.outlookAccount = outlookAccount;
  }


  public SendEmailParameters
  (String fromName,
    String fromList,
    String toList,
    String ccList,
    String bccList,
    String subject,
    String message,
    Vector attachments,
    int importanceType,
    String standardLetterName,
    Dispatch outlookAccount)
  {
    this.fromName = fromName;
    this.fromList = fromList;
    this.toList = toList;
    this.ccList = ccList;
    this.bccList = bccList;
    this.subject = subject;
    this.message = message;
    this.attachments = attachments;
    this.importanceType = importanceType;
    this.standardLetterName = standardLetterName;
    this.outlookAccount = outlookAccount;
  }


  public void setFromName(String fromName)
  {
    this.fromName = fromName;
  }


  public void setFromList(String fromList)
  {
    this.fromList = fromList;
  }


  public void setToList(String toList)
  {
    this.toList = toList;
  }


  public void setCCList(String ccList)
  {
    this.ccList = ccList;
  }


  public void setBCCList(String bccList)
  {
    this.bccList = bccList;
  }


  public void setSubject(String subject)
  {
    this.subject = subject;
  }


  public void setMessage(String message)
  {
    this.message = message;
  }

  
  /**
   * Keeps the caller's Vector reference rather than a copy, so later changes to that Vector show
   * through getAttachments.
   */
  public void setAttachments(Vector attachments)
  {
    this.attachments= attachments;
  }


  public void setImportanceType(int importanceType)
  {
    this.importanceType = importanceType;
  }


  public void setStandardLetterName(String standardLetterName)
  {
    this.standardLetterName = standardLetterName;
  }


  public void setOutlookAccount(Dispatch outlookAccount)
  {
    this.outlookAccount = outlookAccount;
  }


  public String getFromName()
  {
    return this.fromName;
  }


  public String getFromList()
  {
    return this.fromList;
  }


  public String getToList()
  {
    return this.toList;
  }


  public String getCCList()
  {
    return this.ccList;
  }


  public String getBCCList()
  {
    return this.bccList;
  }


  public String getSubject()
  {
    return this.subject;
  }


  public String getMessage()
  {
    return this.message;
  }


  public Vector getAttachments()
  {
    return this.attachments;
  }


  public int getImportanceType()
  {
    return this.importanceType;
  }


  public String getStandardLetterName()
  {
    return this.standardLetterName;
  }


  public Dispatch getOutlookAccount()
  {
    return this.outlookAccount;
  }
}
