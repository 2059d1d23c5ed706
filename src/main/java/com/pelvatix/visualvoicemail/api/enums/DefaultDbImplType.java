/*
 * Names the default database implementations, with the same string-keyed create, getValue and
 * toString pattern as the other enums in this package. Its "Java" and "Android" strings match
 * those of DefaultImplType, but create here only ever returns constants of this type.
 */
package com.pelvatix.visualvoicemail.api.enums;

/**
 * Enum DefaultDbImplType
 */
public enum DefaultDbImplType
{
    JAVA("Java"),
    ANDROID("Android"),
    MEMORY("Memory");

    //
    // ctor
    //
    private DefaultDbImplType(String value)
    {
        this.value = value;
    }

    //
    // public class methods
    //
    static public DefaultDbImplType create(String val)
    {
        // A null or unknown string yields null, not a default constant.
        DefaultDbImplType ret = null;
        if (val != null)
        {
            if (val.equals(DefaultDbImplType.JAVA.value))
            {
                ret = DefaultDbImplType.JAVA;
            }
            else if (val.equals(DefaultDbImplType.ANDROID.value))
            {
                ret = DefaultDbImplType.ANDROID;
            }
            else if (val.equals(DefaultDbImplType.MEMORY.value))
            {
                ret = DefaultDbImplType.MEMORY;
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
