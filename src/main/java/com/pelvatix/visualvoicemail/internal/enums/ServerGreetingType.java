/*
 * Names two greeting kinds, each in three spellings: an internal value, a header value and a
 * subject text. Each spelling has its own parser, so a greeting can be recognised from whichever
 * field a message carries, and toGreetingType translates it to the public GreetingType.
 */
package com.pelvatix.visualvoicemail.internal.enums;

import com.pelvatix.visualvoicemail.api.enums.GreetingType;

/**
 * Enum representing the type of greeting
 *  
 */
public enum ServerGreetingType
{
    PERSONAL("personal", "normal-greeting", "append normal greeting"),
    VOICE_SIGNATURE("voiceSignature", "voice-signature", "append voice signature");
    
    private String value;
    private String headerValue;
    private String subjectHeaderValue;
    
    ServerGreetingType(String value, String headerValue, String subjectHeaderValue)
    {
        this.value = value;
        this.headerValue = headerValue;
        this.subjectHeaderValue = subjectHeaderValue;
    }
    
    /**
     * Exact, case-sensitive match on the internal value, e.g. "voiceSignature" gives
     * VOICE_SIGNATURE but "voicesignature" gives null.
     */
    public static ServerGreetingType create(final String value)
    {
        if (value != null)
        {
            if (value.equals(PERSONAL.value))
            {
                return PERSONAL;
            }
            else if (value.equals(VOICE_SIGNATURE.value))
            {
                return VOICE_SIGNATURE;
            }
        }
        return null;
    }
    
    /**
     * Unlike create, this ignores case, so "Normal-Greeting" gives PERSONAL; null or unmatched
     * text gives null.
     */
    public static ServerGreetingType createFromHeaderValue(final String value)
    {
        if (value != null)
        {
            if (value.equalsIgnoreCase(PERSONAL.headerValue))
            {
                return PERSONAL;
            }
            else if (value.equalsIgnoreCase(VOICE_SIGNATURE.headerValue))
            {
                return VOICE_SIGNATURE;
            }
        }
        return null;
    }
    
    /**
     * Also ignores case but must match the whole subject, so "Append Voice Signature" gives
     * VOICE_SIGNATURE, while any extra words around it give null.
     */
    public static ServerGreetingType createFromSubjectHeaderValue(final String value)
    {
        if (value != null)
        {
            if (value.equalsIgnoreCase(PERSONAL.subjectHeaderValue))
            {
                return PERSONAL;
            }
            else if (value.equalsIgnoreCase(VOICE_SIGNATURE.subjectHeaderValue))
            {
                return VOICE_SIGNATURE;
            }
        }
        return null;
    }
    
    public String getHeaderValue()
    {
        return headerValue;
    }
    
    public String getSubjectHeaderValue()
    {
        return subjectHeaderValue;
    }
    
    public String getValue()
    {
        return value;
    }
    
    /**
     * To GreetingType
     */
    public GreetingType toGreetingType()
    {
        // Compares this constant's value with each known value: PERSONAL becomes CUSTOM and
        // VOICE_SIGNATURE becomes NAME; null comes back only when neither matches.
        if (value != null)
        {
            if (value.equals(PERSONAL.value))
            {
                return GreetingType.CUSTOM;
            }
            if (value.equals(VOICE_SIGNATURE.value))
            {
                return GreetingType.NAME;
            }
        }
        return null;
    }
    
    @Override
    public String toString()
    {
        return value;
    }
}
