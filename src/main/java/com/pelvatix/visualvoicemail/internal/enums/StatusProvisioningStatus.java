/*
 * Maps one-letter provisioning status codes to constants with a readable display name; create
 * parses a code and toString returns it.
 */
package com.pelvatix.visualvoicemail.internal.enums;

public enum StatusProvisioningStatus
{
    /**
     * UNKNOWN is an ordinary code "U"; an unrecognised letter does not become UNKNOWN but makes
     * create return null.
     */
    NEW("N", "New"), READY("R", "Ready"), PROVISIONED("P", "Provisioned"), UNKNOWN("U", "Unknown"),
    BLOCKED("B", "Blocked");
    
    private String value;
    private String displayValue;
    
    StatusProvisioningStatus(String value, String displayValue)
    {
        this.value = value;
        this.displayValue = displayValue;
    }
    
    /**
     * Case-sensitive, so "p" gives null while "P" gives PROVISIONED; null input also gives null.
     */
    public static StatusProvisioningStatus create(final String value)
    {
        if (value != null)
        {
            if (value.equals(NEW.value))
            {
                return NEW;
            }
            else if (value.equals(READY.value))
            {
                return READY;
            }
            else if (value.equals(PROVISIONED.value))
            {
                return PROVISIONED;
            }
            else if (value.equals(UNKNOWN.value))
            {
                return UNKNOWN;
            }
            else if (value.equals(BLOCKED.value))
            {
                return BLOCKED;
            }
        }
        return null;
    }
    
    /**
     * Gives the readable name, e.g. "Blocked" for the code "B", while toString gives the code.
     */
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
