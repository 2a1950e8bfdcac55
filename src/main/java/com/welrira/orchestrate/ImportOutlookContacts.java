/*
 * Shows a small dialog for picking an Outlook folder, then copies each contact item in that folder
 * into the database as an optional tblAddress row plus one tblContact row. The constructor builds
 * the dialog and preselects the default contacts folder through the Outlook instance kept in
 * Params; the Choose button can replace that folder. Pressing Ok runs okayAction, which reads each
 * contact's fields and passes them to loadContact. loadContact tidies titles, countries, US state
 * codes and capitalisation, turns each value into a quoted SQL literal or the text null, and
 * issues the inserts. okayAction commits all rows once after the last contact; on any failure it
 * rolls back and reports the error in a message box.
 */
package com.welrira.orchestrate;

import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.contact.OutlookContact;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.item.ItemsIterator;
import com.moyosoft.connector.ms.outlook.item.OutlookItem;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Each instance is one dialog session; the Outlook instance, frame, formats and database handles
 * it uses all come from Params.
 */
public class ImportOutlookContacts {

    /**
     * Created in createDialog; okayAction sets its cursor and disposes it, so createDialog must
     * have run before Ok can be pressed.
     */
    private EscapeDialog dialog;

    private JButton okay = new JButton("Ok");

    /**
     * Folder whose items okayAction imports. It stays null if neither init nor the chooser obtains
     * one, and a chooser call that returns null leaves the earlier folder in place.
     */
    private OutlookFolder outlookFolder = null;
    /**
     * Shows only the name of outlookFolder and is made read-only in createDialog, so the chooser
     * button is the only way to change the folder.
     */
    private JTextField outlookFolderName = new JTextField(15);
    private JButton chooseFolder = new JButton("Choose");

    private LightDateField today = new LightDateField();
    
    /**
     * Order matters: createDialog creates the dialog that setVisible shows, and init fills in the
     * default folder name before the dialog appears.
     */
    public ImportOutlookContacts() {
        createDialog();
        init();
        dialog.setVisible(true);
    }
    
    private void createDialog() {
            // create dialog
         dialog = new EscapeDialog(Params.frame, Params.licensedApplicationTitle + " - Import Suppliers From Outlook", true);

            // create buttons
        okay.setMnemonic('O');
        // Any exception from okayAction ends here as an error box, including the database errors
        // it rethrows after rolling back. The dialog is not disposed in that case, so the user can
        // pick another folder and press Ok again.
        okay.addActionListener
            (new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        okayAction();
                    }
                    catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
            );
        outlookFolderName.setEditable(false);
        
        chooseFolder.setPreferredSize(new Dimension(80, 22));
        chooseFolder.setMaximumSize(new Dimension(80, 22));
        chooseFolder.setToolTipText("Choose an Outlook folder");
        chooseFolder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Outlook is started only when Params holds no instance yet, so this button,
                    // init and any other code doing the same check share one instance.
                    if (Params.outlookApplication == null) {
                        Params.outlookApplication = new Outlook();
                    }
                    // When the chooser returns null the previous folder and its displayed name are
                    // kept.
                    outlookFolder = FolderChooser.open(Params.frame, Params.outlookApplication.getFolders());
                    if (outlookFolder != null) {
                        outlookFolderName.setText(outlookFolder.getName());
                    }
                }
                catch (ComponentObjectModelException ex) {
                    // COM failures are caught before the general handler so their HResult code can
                    // be added to the message.
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " HResult: " + ex.getHResult(), "Error", JOptionPane.ERROR_MESSAGE);
                }
                catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        );
        
            // labels panel
        JPanel labelsPanel = new JPanel();
        // GridLayout(1, 0, ...) means one row with as many columns as components added; the label
        // panel and the fields panel sit side by side in dialogPanel's left-aligned FlowLayout.
        labelsPanel.setLayout(new GridLayout(1, 0, 0, 7));
        labelsPanel.add(new JLabel("Folder: "));

            // fields panel
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(1, 0, 0, 3));
        JPanel folderPanel = new JPanel();
        folderPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        folderPanel.add(outlookFolderName);
        folderPanel.add(new JLabel("  "));
        folderPanel.add(chooseFolder);
        fieldsPanel.add(folderPanel);

            // button panel
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        // At NORTH of its own BorderLayout the button keeps its preferred height at the top rather
        // than stretching down the whole EAST side of the dialog.
        buttonPanel.add(okay, BorderLayout.NORTH);
        buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

            // dialog panel
        JPanel dialogPanel = new JPanel();
        dialogPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        dialogPanel.add(labelsPanel);
        dialogPanel.add(fieldsPanel);
        dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

            // set content pane
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);
        dialog.getContentPane().add(buttonPanel, BorderLayout.EAST);

            // position the window
        dialog.pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();
        // The clamped size is used only to compute the location; the dialog itself is not resized
        // here. Example: a 400 by 100 dialog on a 1920 by 1080 screen goes to x = (1920 - 400) / 2
        // = 760, y = (1080 - 100) / 2 + 30 = 520. A dialog taller than the screen is treated as
        // half the screen height, so on that screen y becomes (1080 - 540) / 2 + 30 = 300.
        if (dialogSize.height > screenSize.height)
            dialogSize.height = screenSize.height / 2;
        if (dialogSize.width > screenSize.width)
            dialogSize.width = screenSize.width;
        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2 + 30);
    }
    
    /**
     * Preselects Outlook's default contacts folder. A COM or other failure is only reported, so
     * outlookFolder stays null; pressing Ok then fails at getItems, and the Ok listener shows the
     * error, unless the chooser has supplied a folder first.
     */
    private void init() {
        try {
            if (Params.outlookApplication == null) {
                Params.outlookApplication = new Outlook();
            }
            outlookFolder = Params.outlookApplication.getDefaultFolder(FolderType.CONTACTS);
            outlookFolderName.setText(outlookFolder.getName());
        }
        catch (ComponentObjectModelException ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " HResult: " + ex.getHResult(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        // The date field takes its display and database formats from Params. A failure to read or
        // set the current date is ignored, so the dialog still opens.
        today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        try {
            today.setDate(Params.getCurrentDate());
        }
        catch (Exception ex) {
        }
    }

    /**
     * Imports all contacts of outlookFolder as one batch. Items that are null or are not contacts
     * are skipped and not counted. On both the success and the failure path the wait cursors are
     * reset before any message box appears.
     */
    private void okayAction() throws Exception {
        dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        okay.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Incremented only after loadContact returns. Any throw aborts the whole batch, so when
        // the import succeeds the count equals the number of contact items in the folder.
        int contactsCreated = 0;
        try {
            ItemsIterator itemsIterator = outlookFolder.getItems().iterator();
            while (itemsIterator.hasNext()) {
                OutlookItem oi = itemsIterator.nextItem();
                // The cast below is done only after the item's type reports it as a contact, so
                // other item types in the folder are passed over.
                if (oi != null && oi.getType().isContact()) {
                    OutlookContact contact = (OutlookContact) oi;

                    // get details
                    String companyOrganisationName = contact.getCompanyName();
                    String department = contact.getDepartment();
                    String jobTitle = contact.getJobTitle();
                    String salutation = contact.getTitle();
                    String forenames = contact.getFirstName();
                    String surname = contact.getLastName();
                    String businessAddressLine1 = contact.getBusinessAddressStreet();
                    // Outlook supplies the street as one value, so the second and third address
                    // lines are null here for both business and home addresses.
                    String businessAddressLine2 = null;
                    String businessAddressLine3 = null;
                    String businessAddressTown = contact.getBusinessAddressCity();
                    String businessAddressCounty = contact.getBusinessAddressState();
                    String businessAddressPostcode = contact.getBusinessAddressPostalCode();
                    String businessAddressCountry = contact.getBusinessAddressCountry();
                    String homeAddressLine1 = contact.getHomeAddressStreet();
                    String homeAddressLine2 = null;
                    String homeAddressLine3 = null;
                    String homeAddressTown = contact.getHomeAddressCity();
                    String homeAddressCounty = contact.getHomeAddressState();
                    String homeAddressPostcode = contact.getHomeAddressPostalCode();
                    String homeAddressCountry = contact.getHomeAddressCountry();
                    String businessPhoneNumber1 = contact.getBusinessTelephoneNumber();
                    String businessPhoneNumber2 = contact.getBusiness2TelephoneNumber();
                    String businessFaxNumber = contact.getBusinessFaxNumber();
                    String homePhoneNumber = contact.getHomeTelephoneNumber();
                    String mobileNumber = contact.getMobileTelephoneNumber();
                    String businessEmailAddress1 = contact.getEmail1Address();
                    String businessEmailAddress2 = contact.getEmail2Address();
                    // The third e-mail slot is treated as the home address; loadContact stores it
                    // only when the first business address is null or empty.
                    String homeEmailAddress = contact.getEmail3Address();
                    String businessWebsiteURL = contact.getWebPage();
                    String contactNotes = contact.getBody();

                    // create contact in database
                    loadContact(companyOrganisationName, salutation, forenames, surname, jobTitle, department, businessAddressLine1, businessAddressLine2, businessAddressLine3, businessAddressTown, businessAddressCounty, businessAddressPostcode, businessAddressCountry, businessPhoneNumber1, businessPhoneNumber2, businessFaxNumber, businessEmailAddress1, businessEmailAddress2, businessWebsiteURL, homeAddressLine1, homeAddressLine2, homeAddressLine3, homeAddressTown, homeAddressCounty, homeAddressPostcode, homeAddressCountry, homePhoneNumber, mobileNumber, homeEmailAddress, contactNotes);

                    // increment contact count
                    contactsCreated++;
                }
            }
            // A single commit after the loop, so no contact is committed until every contact has
            // been written.
            Params.db.commit();
        }
        catch (Exception ex) {
            dialog.setCursor(Cursor.getDefaultCursor());
            okay.setCursor(Cursor.getDefaultCursor());
            // A failing rollback is ignored so that the original exception is the one rethrown to
            // the Ok listener.
            try {
                Params.db.rollback();
            }
            catch (Exception re) {
            }
            throw ex;
        }
        dialog.setCursor(Cursor.getDefaultCursor());
        okay.setCursor(Cursor.getDefaultCursor());

            // let the user know how many contacts were created
        JOptionPane.showMessageDialog(dialog, contactsCreated + " suppliers imported", "Import Suppliers From Outlook", JOptionPane.INFORMATION_MESSAGE);

        dialog.dispose();
    }

    /**
     * Tidies one contact's values and writes them through Params.db_statement, with IDs from
     * IDGenerator: at most one tblAddress row, then one tblContact row. Any argument may be null.
     * It does not commit, because okayAction commits or rolls back the batch. A null value reaches
     * the SQL as the text null, because Java string concatenation renders a null reference that
     * way, and SQL reads it as NULL.
     */
    private void loadContact(String companyOrganisationName, String salutation, String forenames, String surname, String jobTitle, String department, String businessAddressLine1, String businessAddressLine2, String businessAddressLine3, String businessAddressTown, String businessAddressCounty, String businessAddressPostcode, String businessAddressCountry, String businessPhoneNumber1, String businessPhoneNumber2, String businessFaxNumber, String businessEmailAddress1, String businessEmailAddress2, String businessWebsiteURL, String homeAddressLine1, String homeAddressLine2, String homeAddressLine3, String homeAddressTown, String homeAddressCounty, String homeAddressPostcode, String homeAddressCountry, String homePhoneNumber, String mobileNumber, String homeEmailAddress, String contactNotes) throws Exception {
        String query = "";
        String saveStatement = "";

            // address
        long addressID = 0;

            // contact
        long contactID = 0;

            // shift address lines up so that line 1 is filled first
        if (businessAddressLine1 == null) {
            if (businessAddressLine2 != null) {
                businessAddressLine1 = businessAddressLine2;
                businessAddressLine2 = null;
                if (businessAddressLine3 != null) {
                    businessAddressLine2 = businessAddressLine3;
                    businessAddressLine3 = null;
                }
            }
            else if (businessAddressLine3 != null) {
                businessAddressLine1 = businessAddressLine3;
                businessAddressLine3 = null;
            }
        }
        // Same shift for the home address lines.
        if (homeAddressLine1 == null) {
            if (homeAddressLine2 != null) {
                homeAddressLine1 = homeAddressLine2;
                homeAddressLine2 = null;
                if (homeAddressLine3 != null) {
                    homeAddressLine2 = homeAddressLine3;
                    homeAddressLine3 = null;
                }
            }
            else if (homeAddressLine3 != null) {
                homeAddressLine1 = homeAddressLine3;
                homeAddressLine3 = null;
            }
        }

            // correct salutations
        if (salutation != null) {
            // Comparisons ignore case, and each test sees the result of the tests before it.
            // Examples: mR and MR. both become Mr; dr. becomes Dr; PROFESSOR and prof become Prof.
            if (salutation.equalsIgnoreCase("MR"))
                salutation = "Mr";
            if (salutation.equalsIgnoreCase("MR.")) 
                salutation = "Mr";
            if (salutation.equalsIgnoreCase("MRS")) 
                salutation = "Mrs";
            if (salutation.equalsIgnoreCase("MRS.")) 
                salutation = "Mrs";
            if (salutation.equalsIgnoreCase("MISS")) 
                salutation = "Miss";
            if (salutation.equalsIgnoreCase("MISS.")) 
                salutation = "Miss";
            if (salutation.equalsIgnoreCase("MS")) 
                salutation = "Ms";
            if (salutation.equalsIgnoreCase("MS.")) 
                salutation = "Ms";
            if (salutation.equalsIgnoreCase("DR")) 
                salutation = "Dr";
            if (salutation.equalsIgnoreCase("DR.")) 
                salutation = "Dr";
            if (salutation.equalsIgnoreCase("SIR")) 
                salutation = "Sir";
            if (salutation.equalsIgnoreCase("SIR.")) 
                salutation = "Sir";
            if (salutation.equalsIgnoreCase("PROFESSOR")) 
                salutation = "Prof.";
            if (salutation.equalsIgnoreCase("PROF")) 
                salutation = "Prof.";
            if (salutation.equalsIgnoreCase("PROF.")) 
                salutation = "Prof.";
            
                // we only accept certain salutations
            boolean salutationMatched = false;
            // The value is then looked up case-insensitively in Contact.salutations and replaced
            // by that entry's exact spelling. Anything not in that array becomes null, including a
            // mapped value the array lacks, so the contact is stored without a salutation rather
            // than failing.
            for (int i = 0; i < Contact.salutations.length; i++)
                if (salutation.equalsIgnoreCase(Contact.salutations[i])) {
                    salutation = Contact.salutations[i];
                    salutationMatched = true;
                    break;
                }
            if (!salutationMatched) {
                salutation = null;
            }
        }

            // normalise country names
        if (businessAddressCountry != null) {
            // Common short forms are mapped to full names, ignoring case. Examples: u.s.a. and
            // United States become United States of America; uk becomes United Kingdom.
            if (businessAddressCountry.equalsIgnoreCase("USA")) 
                businessAddressCountry = "United States of America";
            if (businessAddressCountry.equalsIgnoreCase("U.S.A.")) 
                businessAddressCountry = "United States of America";
            if (businessAddressCountry.equalsIgnoreCase("US")) 
                businessAddressCountry = "United States of America";
            if (businessAddressCountry.equalsIgnoreCase("U.S.")) 
                businessAddressCountry = "United States of America";
            if (businessAddressCountry.equalsIgnoreCase("United States"))
                businessAddressCountry = "United States of America";
            if (businessAddressCountry.equalsIgnoreCase("United States Of America"))
                businessAddressCountry = "United States of America";
            if (businessAddressCountry.equalsIgnoreCase("UK")) 
                businessAddressCountry = "United Kingdom";
            if (businessAddressCountry.equalsIgnoreCase("U.K.")) 
                businessAddressCountry = "United Kingdom";
                // we only accept certain countries
            boolean countryMatched = false;
            // Same rule as for salutations: the stored spelling comes from
            // AddressDetails.countries, and an unknown country becomes null. The US checks further
            // down use exact equals with United States of America, so they apply only when that
            // array holds exactly that spelling.
            for (int i = 0; i < AddressDetails.countries.length; i++)
                if (businessAddressCountry.equalsIgnoreCase(AddressDetails.countries[i])) {
                    businessAddressCountry = AddressDetails.countries[i];
                    countryMatched = true;
                    break;
                }
            if (!countryMatched) {
                businessAddressCountry = null;
            }
        }
        // The home country gets the same mapping and lookup.
        if (homeAddressCountry != null) {
            if (homeAddressCountry.equalsIgnoreCase("USA")) 
                homeAddressCountry = "United States of America";
            if (homeAddressCountry.equalsIgnoreCase("U.S.A.")) 
                homeAddressCountry = "United States of America";
            if (homeAddressCountry.equalsIgnoreCase("US")) 
                homeAddressCountry = "United States of America";
            if (homeAddressCountry.equalsIgnoreCase("U.S.")) 
                homeAddressCountry = "United States of America";
            if (homeAddressCountry.equalsIgnoreCase("United States"))
                homeAddressCountry = "United States of America";
            if (homeAddressCountry.equalsIgnoreCase("United States Of America"))
                homeAddressCountry = "United States of America";
            if (homeAddressCountry.equalsIgnoreCase("UK")) 
                homeAddressCountry = "United Kingdom";
            if (homeAddressCountry.equalsIgnoreCase("U.K.")) 
                homeAddressCountry = "United Kingdom";
                // we only accept certain countries
            boolean countryMatched = false;
            for (int i = 0; i < AddressDetails.countries.length; i++)
                if (homeAddressCountry.equalsIgnoreCase(AddressDetails.countries[i])) {
                    homeAddressCountry = AddressDetails.countries[i];
                    countryMatched = true;
                    break;
                }
            if (!countryMatched) {
                homeAddressCountry = null;
            }
        }

            // if business state is not set, US state code may be in business postcode
        if (businessAddressCounty == null && businessAddressCountry != null && businessAddressCountry.equals("United States of America") && businessAddressPostcode != null) {
            // Runs only when the state is null, the country is the US and a postcode exists. The
            // first entry of AddressDetails.USStateCodes that the postcode starts with wins.
            // Example: NY 10001 gives county NY and postcode 10001 after trim. startsWith is
            // case-sensitive, so ny 10001 is not split.
            for (int i = 0; i < AddressDetails.USStateCodes.length; i++) {
                if (businessAddressPostcode.startsWith(AddressDetails.USStateCodes[i])) {
                    businessAddressCounty = AddressDetails.USStateCodes[i];
                    businessAddressPostcode = businessAddressPostcode.substring(businessAddressCounty.length()).trim();
                    break;
                }
            }
        }

            // if home state is not set, US state code may be in home postcode
        if (homeAddressCounty == null && homeAddressCountry != null && homeAddressCountry.equals("United States of America") && homeAddressPostcode != null) {
            // Same state-code extraction for the home address.
            for (int i = 0; i < AddressDetails.USStateCodes.length; i++) {
                if (homeAddressPostcode.startsWith(AddressDetails.USStateCodes[i])) {
                    homeAddressCounty = AddressDetails.USStateCodes[i];
                    homeAddressPostcode = homeAddressPostcode.substring(homeAddressCounty.length()).trim();
                    break;
                }
            }
        }

            // set phone number 1
        String phoneNumber1 = null;
        // Empty strings count as missing here. Example: business number empty and home number set
        // gives the home number. When the business number is set, the home number is not stored in
        // either phone slot.
        if (businessPhoneNumber1 != null && !businessPhoneNumber1.equals("")) {
            phoneNumber1 = businessPhoneNumber1;
        }
        else if (homePhoneNumber != null && !homePhoneNumber.equals("")) {
            phoneNumber1 = homePhoneNumber;
        }

            // set phone number 2
        String phoneNumber2 = null;
        // Only the second business number can fill slot 2; it never falls back to a home number.
        if (businessPhoneNumber2 != null && !businessPhoneNumber2.equals("")) {
            phoneNumber2 = businessPhoneNumber2;
        }
        
            // set email address 1
        String emailAddress1 = null;
        // Same rule as phone 1: business address first, then the home address taken from the third
        // Outlook e-mail slot.
        if (businessEmailAddress1 != null && !businessEmailAddress1.equals("")) {
            emailAddress1 = businessEmailAddress1;
        }
        else if (homeEmailAddress != null && !homeEmailAddress.equals("")) {
            emailAddress1 = homeEmailAddress;
        }
        
            // set email address 2
        String emailAddress2 = null;
        if (businessEmailAddress2 != null && !businessEmailAddress2.equals("")) {
            emailAddress2 = businessEmailAddress2;
        }
            
            // format string items as SQL strings
        if (companyOrganisationName != null) {
            // initCap runs before quoting, so ACME widgets ltd is stored as Acme Widgets Ltd. The
            // result of StringManager.SQLStringFormat is then wrapped in single quotes to form the
            // literal.
            companyOrganisationName = "'" + StringManager.SQLStringFormat(initCap(companyOrganisationName)) + "'";
        }
        if (jobTitle != null) {
            jobTitle = "'" + StringManager.SQLStringFormat(initCap(jobTitle)) + "'";
        }
        if (salutation != null) {
            // The salutation is not passed through initCap because the lookup above has already
            // given it the array's spelling.
            salutation = "'" + StringManager.SQLStringFormat(salutation) + "'";
        }
        if (forenames != null) {
            forenames = "'" + StringManager.SQLStringFormat(initCap(forenames)) + "'";
        }
        if (surname != null) {
            surname = "'" + StringManager.SQLStringFormat(initCap(surname)) + "'";
        }
        // Phone numbers, e-mail addresses, the website and the notes keep their original case.
        if (phoneNumber1 != null) {
            phoneNumber1 = "'" + StringManager.SQLStringFormat(phoneNumber1) + "'";
        }
        if (phoneNumber2 != null) {
            phoneNumber2 = "'" + StringManager.SQLStringFormat(phoneNumber2) + "'";
        }
        if (emailAddress1 != null) {
            emailAddress1 = "'" + StringManager.SQLStringFormat(emailAddress1) + "'";
        }
        if (emailAddress2 != null) {
            emailAddress2 = "'" + StringManager.SQLStringFormat(emailAddress2) + "'";
        }
        if (businessWebsiteURL != null) {
            businessWebsiteURL = "'" + StringManager.SQLStringFormat(businessWebsiteURL) + "'";
        }
        if (mobileNumber != null) {
            mobileNumber = "'" + StringManager.SQLStringFormat(mobileNumber) + "'";
        }
        if (contactNotes != null) {
            contactNotes = "'" + StringManager.SQLStringFormat(contactNotes) + "'";
        }
        
            // create business address in database, or the home address if there is no business address
        if (businessAddressLine1 != null || businessAddressLine2 != null || businessAddressLine3 != null || businessAddressTown != null || businessAddressCounty != null || businessAddressPostcode != null || businessAddressCountry != null) {
            if (businessAddressLine1 != null) {
                businessAddressLine1 = "'" + StringManager.SQLStringFormat(initCap(businessAddressLine1)) + "'";
            }
            if (businessAddressLine2 != null) {
                businessAddressLine2 = "'" + StringManager.SQLStringFormat(initCap(businessAddressLine2)) + "'";
            }
            if (businessAddressLine3 != null) {
                businessAddressLine3 = "'" + StringManager.SQLStringFormat(initCap(businessAddressLine3)) + "'";
            }
            if (businessAddressTown != null) {
                businessAddressTown = "'" + StringManager.SQLStringFormat(initCap(businessAddressTown)) + "'";
            }
            if (businessAddressCounty != null) {
                // US state codes are kept as they are, so NY is not turned into Ny by initCap;
                // other counties are capitalised word by word.
                if (businessAddressCountry != null && businessAddressCountry.equals("United States of America")) {
                    businessAddressCounty = "'" + StringManager.SQLStringFormat(businessAddressCounty) + "'";
                }
                else {
                    businessAddressCounty = "'" + StringManager.SQLStringFormat(initCap(businessAddressCounty)) + "'";
                }
            }
            // Postcodes are upper-cased instead of capitalised, so ab1 2cd becomes AB1 2CD.
            if (businessAddressPostcode != null) {
                businessAddressPostcode = "'" + StringManager.SQLStringFormat(businessAddressPostcode.toUpperCase()) + "'";
            }
            // The country already has the countries array's spelling, so it is only quoted.
            if (businessAddressCountry != null) {
                businessAddressCountry = "'" + StringManager.SQLStringFormat(businessAddressCountry) + "'";
            }
            // The ID is taken before the statement is built because it is both this row's key and
            // the AddressID written into the contact row below.
            addressID = IDGenerator.getID("tblAddress", "ID");
            saveStatement = " insert into tblAddress  " +
                            " (ID, " +
                            "   Line1, " +
                            "   Line2, " +
                            "   Line3, " +
                            "   Town, " +
                            "   County, " +
                            "   Postcode, " +
                            "   Country)" +
                            " values (" +
                            addressID + "," +
                            businessAddressLine1 + "," +
                            businessAddressLine2 + "," +
                            businessAddressLine3 + "," +
                            businessAddressTown + "," +
                            businessAddressCounty + "," +
                            businessAddressPostcode + "," +
                            businessAddressCountry + ")";
            // On SQL failure the full statement is printed to standard output. The error is then
            // rethrown as a plain Exception whose message carries the SQL state and the vendor
            // error code, and okayAction passes it on after its rollback.
            try {
                Params.db_statement.executeUpdate(saveStatement);
            }
            catch(SQLException ex) {
                System.out.println(saveStatement);
                throw new Exception(
                    ex.getMessage() +
                    " [" + ex.getSQLState() + "]" +
                    " Database error code:" + ex.getErrorCode());
            }
        }
        else if (homeAddressLine1 != null || homeAddressLine2 != null || homeAddressLine3 != null || homeAddressTown != null || homeAddressCounty != null || homeAddressPostcode != null || homeAddressCountry != null) {
            // Home values get the same formatting as in the business branch, including the US rule
            // for the county.
            if (homeAddressLine1 != null) {
                homeAddressLine1 = "'" + StringManager.SQLStringFormat(initCap(homeAddressLine1)) + "'";
            }
            if (homeAddressLine2 != null) {
                homeAddressLine2 = "'" + StringManager.SQLStringFormat(initCap(homeAddressLine2)) + "'";
            }
            if (homeAddressLine3 != null) {
                homeAddressLine3= "'" + StringManager.SQLStringFormat(initCap(homeAddressLine3)) + "'";
            }
            if (homeAddressTown != null) {
                homeAddressTown = "'" + StringManager.SQLStringFormat(initCap(homeAddressTown)) + "'";
            }
            if (homeAddressCounty != null) {
                if (homeAddressCountry != null && homeAddressCountry.equals("United States of America")) {
                    homeAddressCounty = "'" + StringManager.SQLStringFormat(homeAddressCounty) + "'";
                }
                else {
                    homeAddressCounty = "'" + StringManager.SQLStringFormat(initCap(homeAddressCounty)) + "'";
                }
            }
            if (homeAddressPostcode != null) {
                homeAddressPostcode = "'" + StringManager.SQLStringFormat(homeAddressPostcode.toUpperCase()) + "'";
            }
            if (homeAddressCountry != null) {
                homeAddressCountry = "'" + StringManager.SQLStringFormat(homeAddressCountry) + "'";
            }
            // Same ID and insert steps as the business branch, using the home values.
            addressID = IDGenerator.getID("tblAddress", "ID");
            saveStatement = " insert into tblAddress  " +
                            " (ID, " +
                            "   Line1, " +
                            "   Line2, " +
                            "   Line3, " +
                            "   Town, " +
                            "   County, " +
                            "   Postcode, " +
                            "   Country)" +
                            " values (" +
                            addressID + "," +
                            homeAddressLine1 + "," +
                            homeAddressLine2 + "," +
                            homeAddressLine3 + "," +
                            homeAddressTown + "," +
                            homeAddressCounty + "," +
                            homeAddressPostcode + "," +
                            homeAddressCountry + ")";
            try {
                Params.db_statement.executeUpdate(saveStatement);
            }
            catch(SQLException ex) {
                System.out.println(saveStatement);
                throw new Exception(
                    ex.getMessage() +
                    " [" + ex.getSQLState() + "]" +
                    " Database error code:" + ex.getErrorCode());
            }
        }

            // create contact in database
        contactID = IDGenerator.getID("tblContact", "ID");
        // ContactType is always written as the constant 3. AddressID holds the new address ID, or
        // 0 when no address row was written. Null values appear in the SQL as the text null.
        saveStatement = " insert into tblContact  " +
                        " (ID, " +
                        "   ContactType, " +
                        "   Salutation, " +
                        "   Forenames, " +
                        "   Surname, " +
                        "   CompanyOrganisationName, " +
                        "   JobTitle, " +
                        "   AddressID, " +
                        "   EmailAddress1, " +
                        "   EmailAddress2, " +
                        "   PhoneNumber1, " +
                        "   PhoneNumber2, " +
                        "   MobilePhone, " +
                        "   WebsiteURL, " +
                        "   ContactNotes)" +
                        " values (" +
                        contactID + "," +
                        3 + "," +
                        salutation + "," +
                        forenames + "," +
                        surname + "," +
                        companyOrganisationName + "," +
                        jobTitle + "," +
                        addressID + "," +
                        emailAddress1 + "," +
                        emailAddress2 + "," +
                        phoneNumber1 + "," +
                        phoneNumber2 + "," +
                        mobileNumber + "," +
                        businessWebsiteURL + "," +
                        contactNotes +
                        ")";
        // Same error handling as the address inserts: the statement is printed and the failure is
        // rethrown with its SQL state and error code.
        try {
            Params.db_statement.executeUpdate(saveStatement);
        }
        catch(SQLException ex) {
            System.out.println(saveStatement);
            throw new Exception(
                ex.getMessage() +
                " [" + ex.getSQLState() + "]" +
                " Database error code:" + ex.getErrorCode());
        }
    }

    // upper-cases the first letter of each word and lower-cases the rest
    private String initCap(String text) {
        // prevChar starts as a space, so the first character is upper-cased. Only a space marks
        // the start of a word, so tabs, hyphens and apostrophes do not. Example: smith-JONES
        // becomes Smith-jones. A null text would throw on length, but every caller checks for null
        // first.
        char prevChar = ' ';
        String initCapText = new String();
        // Builds the result one character at a time, so its length always matches the input, and
        // an empty string comes back empty.
        for (int i = 0; i < text.length(); i++) {
            if (prevChar == ' ') {
                initCapText += Character.toUpperCase(text.charAt(i));
            }
            else {
                initCapText += Character.toLowerCase(text.charAt(i));
            }
            prevChar = text.charAt(i);
        }
        return initCapText;
    }

}
