package com.welrira.orchestrate;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * The licence check. The licence file (Params.licenseFile, read from the class path) holds
 * LicensedTo=, Expires= (dd-MM-yyyy, none for a licence that does not expire) and Options=
 * ("evaluation=true" for an evaluation licence).
 */
class License
{
  private static final SimpleDateFormat expiryDateFormat = new SimpleDateFormat("dd-MM-yyyy");

  /**
    * Reads the licence file into Params; a missing, unreadable or expired licence
    * is told to the user and gives false
    */
  public static boolean validLicense()
  {
    Properties license = new Properties();
    InputStream in = License.class.getClassLoader().getResourceAsStream(Params.licenseFile);
    if (in == null)
    {
      return refuse("No licence was found for " + Params.productName + ".\n" +
                    "Please contact " + Params.companyName + " for a licence.");
    }

    try
    {
      license.load(in);
      in.close();
    }
    catch (IOException ex)
    {
      return refuse("The licence could not be read: " + ex.getMessage());
    }

    String licensedTo = license.getProperty("LicensedTo");
    if (licensedTo == null || licensedTo.trim().equals(""))
      return refuse("The licence does not name its licensee.");

    Date expiryDate = null;
    String expires = license.getProperty("Expires");
    if (expires != null && !expires.trim().equals(""))
    {
      try
      {
        expiryDateFormat.setLenient(false);
        expiryDate = expiryDateFormat.parse(expires.trim());
      }
      catch (ParseException ex)
      {
        return refuse("The licence expiry date " + expires + " could not be read.");
      }
      if (!expiryDate.after(new Date()))
        return refuse("The licence for " + Params.productName + " expired on " + expires.trim() + ".");
    }

    Params.licensedToName = licensedTo.trim();
    Params.licenseExpiryDate = expiryDate;
    Params.licenseOptions = license.getProperty("Options", "");
    return true;
  }

  /**
    * Shows the details of the licence
    */
  public static void showLicense()
  {
    String details = Params.productName + " " + Params.codeVersion + "\n\n" +
                     "Licensed to: " + Params.licensedToName + "\n";
    if (Params.licenseOptions != null && Params.licenseOptions.contains("evaluation=true"))
      details += "Evaluation licence\n";
    if (Params.licenseExpiryDate != null)
      details += "Expires: " + expiryDateFormat.format(Params.licenseExpiryDate) + "\n";
    else
      details += "Expires: never\n";

    JOptionPane.showMessageDialog(Params.frame, details, "License", JOptionPane.INFORMATION_MESSAGE);
  }

  private static boolean refuse(String message)
  {
    JOptionPane.showMessageDialog(null, message, "License", JOptionPane.ERROR_MESSAGE);
    return false;
  }
}
