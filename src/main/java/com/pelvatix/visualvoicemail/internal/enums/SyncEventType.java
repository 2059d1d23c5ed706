/*
 * Maps short sync-event codes such as "NM" to constants with display names; create parses a code
 * and toString returns it.
 */
package com.pelvatix.visualvoicemail.internal.enums;

public enum SyncEventType
{
    /**
     * Codes are two or three upper-case letters, so callers cannot rely on a fixed length.
     */
    GREETINGS_UPDATE("GU", "GreetingsUpdate"), MAILBOX_UPDATE("MBU", "MailboxUpdate"), NEW_MESSAGE("NM",
            "NewMessage"), MAILING_LIST_UPDATE("MLU", "MailingListUpdate");
    
    private String value;
    private String displayValue;
    
    SyncEventType(String value, String displayValue)
    {
        this.value = value;
        this.displayValue = displayValue;
    }
    
    /**
     * Case-sensitive: "MBU" gives MAILBOX_UPDATE, while "mbu", any unknown code or null gives
     * null.
     */
    public static SyncEventType create(final String value)
    {
        if (value != null)
        {
            if (value.equals(GREETINGS_UPDATE.value))
            {
                return GREETINGS_UPDATE;
            }
            else if (value.equals(MAILBOX_UPDATE.value))
            {
                return MAILBOX_UPDATE;
            }
            else if (value.equals(NEW_MESSAGE.value))
            {
                return NEW_MESSAGE;
            }
            else if (value.equals(MAILING_LIST_UPDATE.value))
            {
                return MAILING_LIST_UPDATE;
            }
        }
        return null;
    }
    
    /**
     * Gives the spelled-out name, e.g. "NewMessage" for NEW_MESSAGE.
     */
    public String getDisplayValue()
    {
        return displayValue;
    }
    
    public String getValue()
    {
        return value;
    }
    
    @Override
    public String toString()
    {
        return value;
    }
    
}
