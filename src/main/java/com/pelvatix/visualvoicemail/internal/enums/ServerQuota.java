/*
 * Names six quota readings, an occupied and a total figure for storage, voice and greetings,
 * parsed from their server strings by create. Totals translate to public ServerConfigKey limits
 * and occupied figures to ServerUsageKey usage, so every constant maps to exactly one of the two
 * and gets null from the other.
 */
package com.pelvatix.visualvoicemail.internal.enums;

import com.pelvatix.visualvoicemail.api.enums.ServerConfigKey;
import com.pelvatix.visualvoicemail.api.enums.ServerUsageKey;

/**
 * Enum representing the message quota details
 *  
 */
public enum ServerQuota
{
    
    STORAGE_OCCUPIED("storageOccupied"), STORAGE_TOTAL("storageTotal"), VOICE_OCCUPIED("voiceOccupied"),
    VOICE_TOTAL("voiceTotal"), GREETING_OCCUPIED("greetingOccupied"), GREETING_TOTAL("greetingTotal");
    
    private String value;
    
    ServerQuota(String value)
    {
        this.value = value;
    }
    
    /**
     * Exact, case-sensitive match; "storageTotal" gives STORAGE_TOTAL, while null or an unknown
     * name gives null.
     */
    public static ServerQuota create(final String value)
    {
        if (value != null)
        {
            if (value.equals(STORAGE_OCCUPIED.value))
            {
                return STORAGE_OCCUPIED;
            }
            else if (value.equals(STORAGE_TOTAL.value))
            {
                return STORAGE_TOTAL;
            }
            else if (value.equals(VOICE_OCCUPIED.value))
            {
                return VOICE_OCCUPIED;
            }
            else if (value.equals(VOICE_TOTAL.value))
            {
                return VOICE_TOTAL;
            }
            else if (value.equals(GREETING_OCCUPIED.value))
            {
                return GREETING_OCCUPIED;
            }
            else if (value.equals(GREETING_TOTAL.value))
            {
                return GREETING_TOTAL;
            }
        }
        return null;
    }
    
    public String getValue()
    {
        return value;
    }
    
    /**
     * To ServerConfigKey
     */
    public ServerConfigKey toServerConfigKey()
    {
        // Checks STORAGE_TOTAL, VOICE_TOTAL, then GREETING_TOTAL; e.g. VOICE_TOTAL gives
        // MAX_INBOX_MESSAGE_TOTAL_NUM, and any occupied constant falls through to null.
        return value.equals(STORAGE_TOTAL.value)
                ? ServerConfigKey.MAX_INBOX_STORAGE_TOTAL_KB
                : value.equals(VOICE_TOTAL.value)
                        ? ServerConfigKey.MAX_INBOX_MESSAGE_TOTAL_NUM
                        : value.equals(GREETING_TOTAL.value) ? ServerConfigKey.MAX_GREETINGS_MESSAGE_TOTAL_NUM : null;
    }
    
    /**
     * To ServerUsageKey
     */
    public ServerUsageKey toServerUsageKey()
    {
        // The occupied counterpart of toServerConfigKey: GREETING_OCCUPIED gives
        // GREETINGS_MESSAGE_USED_NUM, and any total constant gives null.
        return value.equals(STORAGE_OCCUPIED.value)
                ? ServerUsageKey.INBOX_STORAGE_USED_KB
                : value.equals(VOICE_OCCUPIED.value)
                        ? ServerUsageKey.INBOX_MESSAGE_USED_NUM
                        : value.equals(GREETING_OCCUPIED.value) ? ServerUsageKey.GREETINGS_MESSAGE_USED_NUM : null;
    }
    
    /**
     * Gives the server name, e.g. "voiceOccupied", not the constant name.
     */
    @Override
    public String toString()
    {
        return value;
    }
}
