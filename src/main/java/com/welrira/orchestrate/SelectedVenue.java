/*
 * Holds a venue's ID, name, address and email address. The constructor sets them once and the
 * getters read them back; nothing in the class changes them afterwards.
 */
package com.welrira.orchestrate;

class SelectedVenue
{
  /**
   * The 0L initialiser is always replaced, because the only constructor assigns venueID.
   */
  private long venueID = 0L;
  private String venueName;
  private String venueAddress;
  private String venueEmailAddress;


  SelectedVenue(long venueID, String venueName, String venueAddress, String venueEmailAddress)
  {
    this.venueID           = venueID;
    this.venueName         = venueName;
    this.venueAddress      = venueAddress;
    this.venueEmailAddress = venueEmailAddress;
  }


  public long getVenueID()
  {
    return venueID;
  }


  public String getVenueName()
  {
    return venueName;
  }


  public String getVenueAddress()
  {
    return venueAddress;
  }


  public String getVenueEmailAddress()
  {
    return venueEmailAddress;
  }

}
