/*
 * Converts between server flag strings and constants, each with a separate output name; create
 * parses a flag string and toString gives the same string back.
 */
package com.pelvatix.visualvoicemail.internal.enums;

/**
 * Enum representing the server flag
 *  
 */
public enum ServerFlag
{
    /**
     * The Java literal "\\Seen" is a backslash followed by Seen, so create expects the flag text
     * with its leading backslash; "Seen" alone gives null.
     */
    SEEN("\\Seen", "Seen"),
    DELETED("\\Deleted", "Deleted"),
    GREETING_ACTIVE("$CNS-Greeting-On", "GreetingActive"),
    GREETING_ACTIVE_APPLE("$AppleVM-ActiveGreeting", "GreetingActiveApple");
    
    private String value;
    private String outputValue;
    
    ServerFlag(String value, String outputValue)
    {
        this.value = value;
        this.outputValue = outputValue;
    }
    
    /**
     * Matching is exact and case-sensitive; null or an unknown flag returns null.
     */
    public static ServerFlag create(final String value)
    {
        if (value != null)
        {
            if (value.equals(SEEN.value))
            {
                return SEEN;
            }
            else if (value.equals(DELETED.value))
            {
                return DELETED;
            }
            else if (value.equals(GREETING_ACTIVE.value))
            {
                return GREETING_ACTIVE;
            }
            else if (value.equals(GREETING_ACTIVE_APPLE.value))
            {
                return GREETING_ACTIVE_APPLE;
            }
        }
        return null;
    }
    
    public String getOutputValue()
    {
        return outputValue;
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
