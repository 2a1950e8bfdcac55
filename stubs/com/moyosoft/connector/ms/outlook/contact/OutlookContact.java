/*
 * Stand-in for the Moyosoft Java Outlook Connector (not served by any registry reached
 * here): a contact of the mail store, a *.contact file of the fields its getters name.
 */
package com.moyosoft.connector.ms.outlook.contact;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.moyosoft.connector.ms.outlook.item.OutlookItem;

import java.io.File;

public class OutlookContact extends OutlookItem {

    public OutlookContact(File file, Outlook outlook) {
        super(ItemType.CONTACT, file, outlook);
    }

    public String getTitle() { return field("Title"); }
    public String getFirstName() { return field("FirstName"); }
    public String getLastName() { return field("LastName"); }
    public String getCompanyName() { return field("CompanyName"); }
    public String getDepartment() { return field("Department"); }
    public String getJobTitle() { return field("JobTitle"); }
    public String getBusinessAddressStreet() { return field("BusinessAddressStreet"); }
    public String getBusinessAddressCity() { return field("BusinessAddressCity"); }
    public String getBusinessAddressState() { return field("BusinessAddressState"); }
    public String getBusinessAddressPostalCode() { return field("BusinessAddressPostalCode"); }
    public String getBusinessAddressCountry() { return field("BusinessAddressCountry"); }
    public String getHomeAddressStreet() { return field("HomeAddressStreet"); }
    public String getHomeAddressCity() { return field("HomeAddressCity"); }
    public String getHomeAddressState() { return field("HomeAddressState"); }
    public String getHomeAddressPostalCode() { return field("HomeAddressPostalCode"); }
    public String getHomeAddressCountry() { return field("HomeAddressCountry"); }
    public String getBusinessTelephoneNumber() { return field("BusinessTelephoneNumber"); }
    public String getBusiness2TelephoneNumber() { return field("Business2TelephoneNumber"); }
    public String getBusinessFaxNumber() { return field("BusinessFaxNumber"); }
    public String getHomeTelephoneNumber() { return field("HomeTelephoneNumber"); }
    public String getMobileTelephoneNumber() { return field("MobileTelephoneNumber"); }
    public String getEmail1Address() { return field("Email1Address"); }
    public String getEmail2Address() { return field("Email2Address"); }
    public String getEmail3Address() { return field("Email3Address"); }
    public String getWebPage() { return field("WebPage"); }
    public String getBody() { return field("Body"); }
}
