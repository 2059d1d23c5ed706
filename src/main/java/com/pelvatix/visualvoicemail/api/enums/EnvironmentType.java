/*
 * Names the environment a client was initialised with, as reported by getEnvironmentType, with a
 * string form for parsing and display.
 */
package com.pelvatix.visualvoicemail.api.enums;

/**
 * Enum EnvironmentType
 */
public enum EnvironmentType
{
    PRODUCTION("Production"),
    TEST("Test");

    //
    // ctor
    //
    private EnvironmentType(String value)
    {
        this.value = value;
    }

    //
    // public class methods
    //
    static public EnvironmentType create(String val)
    {
        // Only an exact "Production" or "Test" matches; anything else, or null, returns null.
        // EnvironmentType.TEST and ClientType.TEST share the string "Test" but are unrelated
        // constants.
        EnvironmentType ret = null;
        if (val != null)
        {
            if (val.equals(EnvironmentType.PRODUCTION.value))
            {
                ret = EnvironmentType.PRODUCTION;
            }
            else if (val.equals(EnvironmentType.TEST.value))
            {
                ret = EnvironmentType.TEST;
            }
        }
        return ret;
    }

    public String getValue()
    {
        return value;
    }

    public String toString()
    {
        return value;
    }

    //
    // private instance variables
    //
    private String value = "";
}
