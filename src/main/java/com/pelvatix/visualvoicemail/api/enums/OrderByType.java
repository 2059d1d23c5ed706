/*
 * Sort direction for voicemail queries made through getVoicemailMessagesAsync, with a string form
 * used for parsing and printing.
 */
package com.pelvatix.visualvoicemail.api.enums;

/**
 * Enum OrderByType
 */
public enum OrderByType
{
    DESCENDING("Descending"),
    ASCENDING("Ascending");

    //
    // ctor
    //
    private OrderByType(String value)
    {
        this.value = value;
    }

    //
    // public class methods
    //
    static public OrderByType create(String val)
    {
        // An unmatched or null string yields null, and getVoicemailMessagesAsync is documented to
        // throw when orderByType is null, so a failed parse passed straight through runs into that
        // documented exception.
        OrderByType ret = null;
        if (val != null)
        {
            if (val.equals(OrderByType.DESCENDING.value))
            {
                ret = OrderByType.DESCENDING;
            }
            else if (val.equals(OrderByType.ASCENDING.value))
            {
                ret = OrderByType.ASCENDING;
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
