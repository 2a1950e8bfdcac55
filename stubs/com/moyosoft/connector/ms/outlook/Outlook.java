/*
 * Stand-in for the Moyosoft Java Outlook Connector (not served by any registry reached
 * here). Outlook is a host program that isn't here, so this Outlook keeps a mail store on
 * disk: the folder named by the system property "orchestrate.outlook.store" (by default
 * "Outlook" under the working directory). Each Outlook folder is a directory; each mail
 * (*.mail) or contact (*.contact) is a plain text file of its fields, its attachments in
 * the directory beside it (*.attachments). accounts.txt holds the current user and the
 * mail accounts (CurrentUser, Account.<n>.DisplayName, .SmtpAddress, .UserName).
 */
package com.moyosoft.connector.ms.outlook;

import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.com.Variant;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.FoldersCollection;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.recipient.OutlookRecipient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class Outlook {

    private final File store;

    /**
     * Makes any missing default folder directory, and throws if it can't, where the real connector
     * opens Outlook itself.
     */
    public Outlook() {
        store = new File(System.getProperty("orchestrate.outlook.store", "Outlook"));
        for (FolderType type : FolderType.values()) {
            File folder = new File(store, type.getFolderName());
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new ComponentObjectModelException("Unable to open the Outlook mail store " + store.getAbsolutePath());
            }
        }
    }

    public OutlookFolder getDefaultFolder(FolderType type) {
        return new OutlookFolder(getDefaultFolderDirectory(type), this);
    }

    public File getDefaultFolderDirectory(FolderType type) {
        return new File(store, type.getFolderName());
    }

    public FoldersCollection getFolders() {
        return new FoldersCollection(store, this);
    }

    /**
     * Falls back to the system user name when accounts.txt has no CurrentUser, where Outlook gives
     * its session's own user.
     */
    public OutlookRecipient getCurrentUser() {
        return new OutlookRecipient(accounts().getProperty("CurrentUser", System.getProperty("user.name")));
    }

    // The application object: Session -> Accounts -> Count, Item(i) -> DisplayName, SmtpAddress, UserName
    public Dispatch getApplicationDispatch() {
        final Dispatch accounts = new Dispatch() {
            public Variant invokeGetter(String name) {
                // Counts up from 1 and stops at the first missing number, so with Account.1 and
                // Account.3 the count is 1, where Outlook counts every account.
                if (name.equals("Count")) {
                    int count = 0;
                    while (accounts().getProperty("Account." + (count + 1) + ".DisplayName") != null) {
                        count++;
                    }
                    return new Variant(count);
                }
                return super.invokeGetter(name);
            }

            public Variant invokeMethod(String name, Variant[] parameters) {
                if (name.equals("Item") && parameters.length == 1) {
                    return new Variant(getAccount(parameters[0].getInt()));
                }
                return super.invokeMethod(name, parameters);
            }
        };
        final Dispatch session = new Dispatch() {
            public Variant invokeGetter(String name) {
                return name.equals("Accounts") ? new Variant(accounts) : super.invokeGetter(name);
            }
        };
        return new Dispatch() {
            public Variant invokeGetter(String name) {
                return name.equals("Session") ? new Variant(session) : super.invokeGetter(name);
            }
        };
    }

    // The mail account numbered i (from 1) in the accounts file
    Account getAccount(int i) {
        Properties accounts = accounts();
        if (accounts.getProperty("Account." + i + ".DisplayName") == null) {
            throw new ComponentObjectModelException("No account " + i + " in " + new File(store, "accounts.txt").getPath());
        }
        return new Account(accounts.getProperty("Account." + i + ".DisplayName"),
                accounts.getProperty("Account." + i + ".SmtpAddress", ""),
                accounts.getProperty("Account." + i + ".UserName", ""));
    }

    private Properties accounts() {
        Properties accounts = new Properties();
        File file = new File(store, "accounts.txt");
        if (file.isFile()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                accounts.load(reader);
            } catch (IOException e) {
                throw new ComponentObjectModelException("Unable to read " + file.getPath() + ": " + e.getMessage());
            }
        }
        return accounts;
    }

    /** A mail account of the store, as its Dispatch shows it. */
    public static class Account extends Dispatch {
        private final String displayName;
        private final String smtpAddress;
        private final String userName;

        Account(String displayName, String smtpAddress, String userName) {
            this.displayName = displayName;
            this.smtpAddress = smtpAddress;
            this.userName = userName;
        }

        public Variant invokeGetter(String name) {
            if (name.equals("DisplayName")) {
                return new Variant(displayName);
            }
            if (name.equals("SmtpAddress")) {
                return new Variant(smtpAddress);
            }
            if (name.equals("UserName")) {
                return new Variant(userName);
            }
            return super.invokeGetter(name);
        }
    }
}
