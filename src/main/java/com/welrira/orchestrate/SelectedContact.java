/*
 * Holds one contact tied to an event as a plain mutable record: two long IDs plus name, address
 * and email address strings. The five-argument constructor fills every field at once, or the empty
 * constructor plus the setters fill them one at a time. The getters return each field as stored,
 * with no checks or conversion.
 */
package com.welrira.orchestrate;

class SelectedContact
{
  /**
   * Both IDs start at 0L and the three strings at null, so a record built with the empty
   * constructor reports those values until a setter runs.
   */
  private long eventID = 0L;
  private long contactID = 0L;
  private String contactName;
  private String contactAddress;
  private String contactEmailAddress;


  SelectedContact(){}


  SelectedContact(long eventID, long contactID, String contactName, String contactAddress, String contactEmailAddress)
  {
    this.eventID             = eventID;
    this.contactID           = contactID;
    this.contactName         = contactName;
    this.contactAddress      = contactAddress;
    this.contactEmailAddress = contactEmailAddress;
  }

  
  public void setEventID(long eventID)
  {
    this.eventID = eventID;
  }


  public void setContactID(long contactID)
  {
    this.contactID = contactID;
  }


  public void setContactName(String contactName)
  {
    this.contactName = contactName;
  }


  public void setContactAddress(String contactAddress)
  {
    this.contactAddress = contactAddress;
  }


  public void setContactEmailAddress(String contactEmailAddress)
  {
    this.contactEmailAddress = contactEmailAddress;
  }


  public long getEventID()
  {
    return eventID;
  }


  public long getContactID()
  {
    return contactID;
  }


  public String getContactName()
  {
    return contactName;
  }


  public String getContactAddress()
  {
    return contactAddress;
  }


  public String getContactEmailAddress()
  {
    return contactEmailAddress;
  }

}
