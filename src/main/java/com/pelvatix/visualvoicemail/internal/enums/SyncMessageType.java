/*
 * Maps the one-letter sync message codes "v" and "f" to VOICE and FAX with display names; toString
 * returns the code.
 */
package com.pelvatix.visualvoicemail.internal.enums;

public enum SyncMessageType
{
    VOICE("v", "Voice"), FAX("f", "Fax");
    
    private String value;
    private String displayValue;
    
    SyncMessageType(String value, String displayValue)
    {
        this.value = value;
        this.displayValue = displayValue;
    }
    
    /**
     * Lower case only: "V" gives null, as do null and any other letter.
     */
    public static SyncMessageType create(final String value)
    {
        if (value != null)
        {
            if (value.equals(VOICE.value))
            {
                return VOICE;
            }
            else if (value.equals(FAX.value))
            {
                return FAX;
            }
        }
        return null;
    }
    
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
