/*
 * Stand-in for the Moyosoft Java Outlook Connector (not served by any registry reached
 * here): a contact of the mail store, a *.contact file of the fields its getters name;
 * a field the file does not hold is null.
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

    public String getTitle() { return fields.getProperty("Title"); }
    public String getFirstName() { return fields.getProperty("FirstName"); }
    public String getLastName() { return fields.getProperty("LastName"); }
    public String getCompanyName() { return fields.getProperty("CompanyName"); }
    public String getDepartment() { return fields.getProperty("Department"); }
    public String getJobTitle() { return fields.getProperty("JobTitle"); }
    public String getBusinessAddressStreet() { return fields.getProperty("BusinessAddressStreet"); }
    public String getBusinessAddressCity() { return fields.getProperty("BusinessAddressCity"); }
    public String getBusinessAddressState() { return fields.getProperty("BusinessAddressState"); }
    public String getBusinessAddressPostalCode() { return fields.getProperty("BusinessAddressPostalCode"); }
    public String getBusinessAddressCountry() { return fields.getProperty("BusinessAddressCountry"); }
    public String getHomeAddressStreet() { return fields.getProperty("HomeAddressStreet"); }
    public String getHomeAddressCity() { return fields.getProperty("HomeAddressCity"); }
    public String getHomeAddressState() { return fields.getProperty("HomeAddressState"); }
    public String getHomeAddressPostalCode() { return fields.getProperty("HomeAddressPostalCode"); }
    public String getHomeAddressCountry() { return fields.getProperty("HomeAddressCountry"); }
    public String getBusinessTelephoneNumber() { return fields.getProperty("BusinessTelephoneNumber"); }
    public String getBusiness2TelephoneNumber() { return fields.getProperty("Business2TelephoneNumber"); }
    public String getBusinessFaxNumber() { return fields.getProperty("BusinessFaxNumber"); }
    public String getHomeTelephoneNumber() { return fields.getProperty("HomeTelephoneNumber"); }
    public String getMobileTelephoneNumber() { return fields.getProperty("MobileTelephoneNumber"); }
    public String getEmail1Address() { return fields.getProperty("Email1Address"); }
    public String getEmail2Address() { return fields.getProperty("Email2Address"); }
    public String getEmail3Address() { return fields.getProperty("Email3Address"); }
    public String getWebPage() { return fields.getProperty("WebPage"); }
    public String getBody() { return fields.getProperty("Body"); }
}
