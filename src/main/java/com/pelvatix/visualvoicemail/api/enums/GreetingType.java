/*
 * Greeting kinds carry two strings: a value used by create, getValue and toString, and a display
 * label used by createFromDisplayValue and getDisplayValue. toServerGreetingType maps a greeting
 * kind onto the internal server greeting type, and only two kinds have a mapping.
 */
package com.pelvatix.visualvoicemail.api.enums;

import com.pelvatix.visualvoicemail.internal.enums.ServerGreetingType;

/**
 * Enum GreetingType
 */
public enum GreetingType
{
    /**
     * UNKNOWN uses the same text for both strings, so either parser accepts "Unknown".
     */
    UNKNOWN("Unknown", "Unknown"),
    PHONENUMBER("PhoneNumber", "Phone Number"),
    NAME("Name", "Recorded Name"),
    CUSTOM("Custom", "Custom");

    //
    // ctor
    //
    private GreetingType(String value, String displayValue)
    {
        this.value = value;
        this.displayValue = displayValue;
    }

    //
    // public class methods
    //
    static public GreetingType create(String val)
    {
        GreetingType ret = null;
        if (val != null)
        {
            if (val.equals(GreetingType.UNKNOWN.value))
            {
                ret = GreetingType.UNKNOWN;
            }
            else if (val.equals(GreetingType.PHONENUMBER.value))
            {
                ret = GreetingType.PHONENUMBER;
            }
            else if (val.equals(GreetingType.NAME.value))
            {
                ret = GreetingType.NAME;
            }
            else if (val.equals(GreetingType.CUSTOM.value))
            {
                ret = GreetingType.CUSTOM;
            }
        }
        return ret;
    }

    static public GreetingType createFromDisplayValue(String val)
    {
        // Matches labels, not values: "Recorded Name" yields NAME here, while create("Recorded
        // Name") returns null and create("Name") returns NAME; "Phone Number" with the space
        // matches only here.
        GreetingType ret = null;
        if (val != null)
        {
            if (val.equals(GreetingType.UNKNOWN.displayValue))
            {
                ret = GreetingType.UNKNOWN;
            }
            else if (val.equals(GreetingType.PHONENUMBER.displayValue))
            {
                ret = GreetingType.PHONENUMBER;
            }
            else if (val.equals(GreetingType.NAME.displayValue))
            {
                ret = GreetingType.NAME;
            }
            else if (val.equals(GreetingType.CUSTOM.displayValue))
            {
                ret = GreetingType.CUSTOM;
            }
        }
        return ret;
    }

    public String getDisplayValue()
    {
        return displayValue;
    }

    public String getValue()
    {
        return value;
    }

    public ServerGreetingType toServerGreetingType()
    {
        // CUSTOM maps to PERSONAL and NAME to VOICE_SIGNATURE; UNKNOWN and PHONENUMBER fall
        // through, so a caller gets null for those two.
        ServerGreetingType ret = null;
        if (value != null)
        {
            if (value.equals(GreetingType.CUSTOM.value))
            {
                ret = ServerGreetingType.PERSONAL;
            }
            else if (value.equals(GreetingType.NAME.value))
            {
                ret = ServerGreetingType.VOICE_SIGNATURE;
            }
        }
        return ret;
    }

    /**
     * Prints the value, not the display label, so PHONENUMBER prints as "PhoneNumber".
     */
    public String toString()
    {
        return value;
    }

    //
    // private instance variables
    //
    private String value = "";
    private String displayValue = "";
}
