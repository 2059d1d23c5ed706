/*
 * Names the states a client reports through getClientState; each constant carries a string form
 * that create parses and that getValue and toString return.
 */
package com.pelvatix.visualvoicemail.api.enums;

/**
 * Enum ClientState
 */
public enum ClientState
{
    UNKNOWN("Unknown"),
    OK("Ok"),
    DB_ENCRYPTION_ERROR("DbEncryptionError");

    //
    // ctor
    //
    private ClientState(String value)
    {
        this.value = value;
    }

    //
    // public class methods
    //
    static public ClientState create(String val)
    {
        // Starts as null, so a null argument, or any string other than "Unknown", "Ok" or
        // "DbEncryptionError" compared case-sensitively, yields null rather than UNKNOWN.
        ClientState ret = null;
        if (val != null)
        {
            if (val.equals(ClientState.UNKNOWN.value))
            {
                ret = ClientState.UNKNOWN;
            }
            else if (val.equals(ClientState.OK.value))
            {
                ret = ClientState.OK;
            }
            else if (val.equals(ClientState.DB_ENCRYPTION_ERROR.value))
            {
                ret = ClientState.DB_ENCRYPTION_ERROR;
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
