/*
 * Maps the digit return codes "0" to "3" to constants with display names; create parses a code and
 * toString gives it back.
 */
package com.pelvatix.visualvoicemail.internal.enums;

public enum StatusReturnCode
{
    /**
     * Only "0" is SUCCESS; "1" and "2" are the two error kinds and "3" a special case.
     */
    SUCCESS("0", "Success"), SYSTEM_ERROR("1", "SystemError"), SUBSCRIBER_ERROR("2", "SubscriberError"),
    SPECIAL_CIRCUMSTANCE("3", "SpecialCircumstance");
    
    private String value;
    private String displayValue;
    
    StatusReturnCode(String value, String displayValue)
    {
        this.value = value;
        this.displayValue = displayValue;
    }
    
    /**
     * The match is on whole strings, so " 0" or "00" give null, as do null and any code above "3".
     */
    public static StatusReturnCode create(final String value)
    {
        if (value != null)
        {
            if (value.equals(SUCCESS.value))
            {
                return SUCCESS;
            }
            else if (value.equals(SYSTEM_ERROR.value))
            {
                return SYSTEM_ERROR;
            }
            else if (value.equals(SUBSCRIBER_ERROR.value))
            {
                return SUBSCRIBER_ERROR;
            }
            else if (value.equals(SPECIAL_CIRCUMSTANCE.value))
            {
                return SPECIAL_CIRCUMSTANCE;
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
