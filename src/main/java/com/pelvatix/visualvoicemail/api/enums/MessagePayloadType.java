/*
 * Names the kinds of message payload, with a string form that create parses and that getValue and
 * toString return.
 */
package com.pelvatix.visualvoicemail.api.enums;

/**
 * Enum MessagePayloadType
 */
public enum MessagePayloadType
{
    /**
     * UNKNOWN is a real constant, reached by the string "Unknown", and is distinct from the null
     * that create returns for text it does not recognise.
     */
    UNKNOWN("Unknown"),
    STATUS("Status"),
    SYNCH("Synch");

    //
    // ctor
    //
    private MessagePayloadType(String value)
    {
        this.value = value;
    }

    //
    // public class methods
    //
    static public MessagePayloadType create(String val)
    {
        // Comparison is exact, so "status" or "SYNCH" gives null.
        MessagePayloadType ret = null;
        if (val != null)
        {
            if (val.equals(MessagePayloadType.UNKNOWN.value))
            {
                ret = MessagePayloadType.UNKNOWN;
            }
            else if (val.equals(MessagePayloadType.STATUS.value))
            {
                ret = MessagePayloadType.STATUS;
            }
            else if (val.equals(MessagePayloadType.SYNCH.value))
            {
                ret = MessagePayloadType.SYNCH;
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
