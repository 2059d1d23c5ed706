/*
 * Names the mailboxes by the string sent to the server, and pairs each with a storage label. ALL's
 * value is the two-character string made of a pair of double quotes. toString and create both use
 * the server string, so create("INBOX") returns INBOX, while the storage label "Voicemails", the
 * lower-case "inbox" and null all return null.
 */
package com.pelvatix.visualvoicemail.internal.enums;

/**
 * @exclude
 * All - Voicemails + greetings
 * Inbox - stored as Voicemails
 * Greetings - Greetings
 */
public enum MailboxType {
    ALL("\"\"", "All"),
    INBOX("INBOX", "Voicemails"),
    GREETINGS("GREETINGS", "Greetings");
    
    private String value;
    private String storageValue;
    
    private MailboxType(String value, String storageValue) {
        this.value = value;
        this.storageValue = storageValue;
    }

    /**
     * This label differs from the server string for two of the three entries; create does not
     * recognise it.
     */
    public String getStorageValue() {
        return storageValue;
    }
    
    public String getValue() {
        return value;
    }
    
    public String toString() {
        return value;
    }
    
    public static MailboxType create(String value) {
        MailboxType mailboxType = null;
        if (null != value) {
            if (value.equals(ALL.value)) {
                mailboxType = ALL;
            }
            else if (value.equals(INBOX.value)) {
                mailboxType = INBOX;
            }
            else if (value.equals(GREETINGS.value)) {
                mailboxType = GREETINGS;
            }
        }
        return mailboxType;
    }
}
