/*
 * Names the two default implementation kinds, Java and Android, each parsed from and printed as
 * its string form.
 */
package com.pelvatix.visualvoicemail.api.enums;

/**
 * Enum DefaultImplType
 */
public enum DefaultImplType
{
    JAVA("Java"),
    ANDROID("Android");

    //
    // ctor
    //
    private DefaultImplType(String value)
    {
        this.value = value;
    }

    //
    // public class methods
    //
    static public DefaultImplType create(String val)
    {
        // Only "Java" and "Android" match, compared case-sensitively; "Memory", which
        // DefaultDbImplType accepts, returns null here, as does null.
        DefaultImplType ret = null;
        if (val != null)
        {
            if (val.equals(DefaultImplType.JAVA.value))
            {
                ret = DefaultImplType.JAVA;
            }
            else if (val.equals(DefaultImplType.ANDROID.value))
            {
                ret = DefaultImplType.ANDROID;
            }
        }
        return ret;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Gives "Java" or "Android" rather than the constant name.
     */
    public String toString()
    {
        return value;
    }

    //
    // private instance variables
    //
    private String value = "";
}
