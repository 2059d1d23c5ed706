/*
 * Selects which client the factory builds: createVzVisualVoicemailClient returns the real client
 * only for REAL and the test client for any other non-null type, and deleteVzVisualVoicemailClient
 * branches on the same test.
 */
package com.pelvatix.visualvoicemail.api.enums;

/**
 * Enum ClientType
 */
public enum ClientType
{
    REAL("Real"),
    TEST("Test");

    //
    // ctor
    //
    private ClientType(String value)
    {
        this.value = value;
    }

    //
    // public class methods
    //
    static public ClientType create(String val)
    {
        // Matching is exact and case-sensitive, so "real" or "REAL" gives null.
        ClientType ret = null;
        if (val != null)
        {
            if (val.equals(ClientType.REAL.value))
            {
                ret = ClientType.REAL;
            }
            else if (val.equals(ClientType.TEST.value))
            {
                ret = ClientType.TEST;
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
