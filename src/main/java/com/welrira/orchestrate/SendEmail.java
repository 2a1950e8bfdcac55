package com.welrira.orchestrate;

import com.moyosoft.connector.com.ComUtil;
import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.com.Variant;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.attachment.AttachmentType;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.item.ImportanceType;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;
import com.welrira.utils.FileManager;
import com.welrira.utils.StringManager;

import java.io.File;
import java.util.Vector;

/**
 * Static helpers that build one Outlook mail through COM and send it from the default outbox.
 */
public class SendEmail
{
  /**
   * Constructors.
   */
  public SendEmail()
  {
  }


  /**
    * Send the Outlook message.
    * @param to - the "To" semi-colon-deliminated list. 
    * @param cc - the "CC" semi-colon-deliminated list. 
    * @param bcc - the "BCC" semi-colon-deliminated list. 
    * @param subject - the message subject.
    * @param body - the message body.
    * @param importanceType - the message importance.
    * @param outlookAccount - the message outlookAccount.
    */
  public static void sendOutlookMsg(String to, String cc, String bcc, String subject, String body, int importanceType, Dispatch outlookAccount) throws Exception
  {
    try
    {
      send(to,cc,bcc,subject,body,(Vector)null,importanceType,outlookAccount);  
    }
    catch(Exception ex)
    {
      throw ex;
    }
  }


  /**
   * Send the Outlook message.
   * @param to - the "To" semi-colon-deliminated list. 
   * @param cc - the "CC" semi-colon-deliminated list. 
   * @param bcc - the "BCC" semi-colon-deliminated list. 
   * @param subject - the message subject.
   * @param body - the message body.
   * @param attachment - the message attachment (path of the file to attach).
   * @param importanceType - the message importance.
   * @param outlookAccount - the message outlookAccount.
   */
  public static void sendOutlookMsg(String to, String cc, String bcc, String subject, String body,  String attachment, int importanceType, Dispatch outlookAccount) throws Exception
  {
    // A single path becomes a one-element vector. It must not be null, because send casts each
    // element to String and makes a File from it.
    Vector<String> attachments = new Vector<String>();
    attachments.addElement(attachment);

    try
    {
      send(to,cc,bcc,subject,body,attachments,importanceType,outlookAccount);  
    }
    catch(Exception ex)
    {
      throw ex;
    }
  }


  /**
   * Send the Outlook message.
   * @param to - the "To" semi-colon-deliminated list. 
   * @param cc - the "CC" semi-colon-deliminated list. 
   * @param bcc - the "BCC" semi-colon-deliminated list. 
   * @param subject - the message subject.
   * @param body - the message body.
   * @param attachments - the message attachments (Vector of Files or file paths to be attached).
   * @param importanceType - the message importance.
   * @param outlookAccount - the message outlookAccount.
   */
  public static void sendOutlookMsg(String to, String cc, String bcc, String subject, String body,  Vector attachments, int importanceType, Dispatch outlookAccount) throws Exception
  {
    try
    {
      send(to,cc,bcc,subject,body,attachments,importanceType,outlookAccount);
    }
    catch(Exception ex)
    {
      throw ex;
    }
  }


  /**
   * Send the Outlook message.
   * @param to - the "To" semi-colon-deliminated list. 
   * @param cc - the "CC" semi-colon-deliminated list. 
   * @param bcc - the "BCC" semi-colon-deliminated list. 
   * @param subject - the message subject.
   * @param body - the message body.
   * @param attachments - the message attachments (Vector of Files or file paths to be attached).
   * @param importanceType - the message importance.
   * @param outlookAccount - the message outlookAccount.
   */
  public static void send(String to, String cc, String bcc, String subject, String body,  Vector attachments, int importanceType, Dispatch outlookAccount) throws Exception
  {
    // body must not be null, because the image scan below calls indexOf on it.
    try
    {
      // One Outlook instance is created on first use and kept in Params, so later sends reuse it.
      if(Params.outlookApplication==null)
        Params.outlookApplication = new Outlook();

      // Get the Outlook outbox.
      OutlookFolder outbox = Params.outlookApplication.getDefaultFolder(FolderType.OUTBOX);

      // Create a new message in Outlook.   
      OutlookMail mail = (OutlookMail)outbox.createItem(ItemType.MAIL);
     
      // Set the message's outlookAccount.
      if(outlookAccount!=null)
      {
        // The account is set through the raw dispatch, wrapped as the single argument.
        Variant[] params = new Variant[1];   
        params[0] = ComUtil.createVariant(outlookAccount);
        mail.getDispatch().invokeMethod("SendUsingAccount", params);
      }

      // If there is any inline attachment, save as attachment.
      int index = 0;
      int ind = 0;
      // Lowercase "<img" is searched first. Uppercase is tried only when no lowercase tag remains
      // after index. index only moves forward, so the scan ends.
      while(true)
      {
        ind = body.indexOf("<img",index);
        if(ind<0)
        {
          ind = body.indexOf("<IMG",index);
          if(ind<0)
            break;
          index = ind;
        }
        else
          index = ind;

        // Takes the first "src" after the tag. The value must be in double quotes, or scanning
        // stops.
        ind = body.indexOf("src",index);
        if(ind<0)
        {
          ind = body.indexOf("SRC",index);
          if(ind<0)
            break;
          index = ind;
        }
        else
          index = ind;
        
        index = body.indexOf("\"",index);
        if(index<0)
          break;
        index++;
        int end = body.indexOf("\"",index);
        if(end<0)
          break;

        String imageFilename = body.substring(index,end);

        if(imageFilename.startsWith("file:////"))
          imageFilename = imageFilename.substring(9);
        else if(imageFilename.startsWith("file:///"))
          imageFilename = imageFilename.substring(8);
        else if(imageFilename.startsWith("file://"))
          imageFilename = imageFilename.substring(7);
        else if(imageFilename.startsWith("file:"))
          imageFilename = imageFilename.substring(5);

        // Only %20 is decoded. Other percent escapes stay as they are.
        imageFilename = StringManager.replaceString(imageFilename,"%20"," ");

        File imageFile = new File(imageFilename);
        // A path not found as given is retried with four leading backslashes.
        if(!imageFile.exists())
          imageFile = new File("\\\\\\\\"+imageFilename);

        if(imageFile.exists())
        {
          // The copy goes into the working directory under the image's own name and is deleted
          // when the JVM exits. Images with the same name share one copy.
          File img = new File(System.getProperty("user.dir"),imageFile.getName());
          img.deleteOnExit();
          FileManager.copyFile(imageFile,img);
          // The quoted value becomes "cid:" plus the file name. The quotes are kept, and index
          // stays at the value start.
          body = body.substring(0,index) + "cid:" + img.getName() + body.substring(end);
          boolean attach = true;

          // Check if this image is not already among the attachments.
          if(attachments!=null)
          {
            if(attachments.size()>0)
            {
              // Only File entries are compared, by name. String paths never stop the inline copy
              // from being attached.
              for(int i=0; i<attachments.size(); i++)
              {
                String attachment = "";
                if(attachments.elementAt(i) instanceof File)
                {
                  File file = (File)attachments.elementAt(i);
                  if(file.getName().equals(img.getName()))
                  {
                    attach = false;
                    break;
                  }
                }
              }
            }
          }

          // When skipped, the matching File in attachments is attached by the loop below.
          if(attach)
            mail.createAttachment(img,AttachmentType.BY_VALUE);
        }
      }

      // Set the to, cc, bcc, subject and body fields.
      mail.setTo(to);
      mail.setCC(cc);
      mail.setBCC(bcc);
      mail.setSubject(subject);
      // Set after the scan so the HTML carries the cid references.
      mail.setHTMLBody(body);

      // Set the message's importance. Default is normal.
      if(importanceType==1)
        mail.setImportance(ImportanceType.HIGH);
      // 1 is high and 2 is low. Any other value keeps Outlook's default.
      if(importanceType==2)
        mail.setImportance(ImportanceType.LOW);

      // Set the message's attachments.
      if(attachments!=null)
      {
        if(attachments.size()>0)
        {
          for(int i=0; i<attachments.size(); i++)
          {
            String attachment = "";
            // Each entry must be a File or a String. Anything else fails the cast.
            if(attachments.elementAt(i) instanceof File)
            {
              File file = (File)attachments.elementAt(i);
              attachment = file.getPath();
            }
            else
              attachment = (String)attachments.elementAt(i);

            mail.createAttachment(new File(attachment),AttachmentType.BY_VALUE);
          }
        }
      }

      // Send the message.
      mail.send();
    }    

    catch(ComponentObjectModelException ex)
    {
      // COM errors are rethrown as plain Exceptions with the HResult appended. The original
      // exception is not attached as the cause.
      throw new Exception(ex.getMessage() + " HResult: "+ex.getHResult());
    }

    catch(Exception ex)
    {
      throw ex;
    }
  }
}
