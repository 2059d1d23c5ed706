/*
 * Maps three server quota key strings to constants; create parses them and toString returns the
 * string.
 */
package com.pelvatix.visualvoicemail.internal.enums;

/**
 * Enum representing the server key details
 *  
 */
public enum ServerQuotaKey
{
    /**
     * Case differs between keys, "STORAGE" upper and "voice" lower, and create matches
     * case-sensitively, so "storage" gives null.
     */
    STORAGE_KEY("STORAGE"), VOICE_KEY("voice"), GREETING_KEY("x-voice-greeting");
    
    private String value;
    
    ServerQuotaKey(String value)
    {
        this.value = value;
    }
    
    /**
     * Null or an unknown key returns null.
     */
    public static ServerQuotaKey create(final String value)
    {
        if (value != null)
        {
            if (value.equals(STORAGE_KEY.value))
            {
                return STORAGE_KEY;
            }
            else if (value.equals(VOICE_KEY.value))
            {
                return VOICE_KEY;
            }
            else if (value.equals(GREETING_KEY.value))
            {
                return GREETING_KEY;
            }
        }
        return null;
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
