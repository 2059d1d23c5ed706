package com.pelvatix.visualvoicemail.api.enums;

/**
 * Enum GreetingKey
 * These keys are used to access attributes in the Map passed to setVoicemailNewGreetingActiveAsync().
 */
public enum GreetingKey
{
    //
    // Enumerations
    //
    CONTENT_TYPE("ContentType"),    // String - This is the mime content type of the greeting - the only 
    // supported type is "audio/amr" represented by the constant GreetingKey.ValidContentTypes
    DATA_PATH("DataPath"),          // String - This is the full path of the greeting on disk including the file name.
    /**
     * DATA_FILE carries the same bytes as the file at DATA_PATH, Base64 encoded; every 3 bytes
     * become 4 characters, so a 3000-byte file gives 4000 characters.
     */
    DATA_FILE("DataFile"),          // String - Base64 Encoded String of every byte in data file located at path DATA_PATH.
    /**
     * Duration is a decimal string of whole or fractional seconds, not a number, so consumers must
     * parse it.
     */
    CONTENT_DURATION("ContentDuration");        // String - This is the duration of the greeting in seconds, encoded as a String.

    //
    // Public constants
    //

    // List of valid audio content types for CONTENT_TYPE (see above).
    public static final String [] ValidContentTypes = {"audio/amr"};

    //
    // ctor
    //
    private GreetingKey(String value)
    {
        this.value = value;
    }

    //
    // public class methods
    //
    static public GreetingKey create(String val)
    {
        GreetingKey ret = null;
        if (val != null)
        {
            // Case-sensitive exact match; null or unrecognised text returns null.
            if (val.equals(GreetingKey.CONTENT_TYPE.value))
            {
                ret = GreetingKey.CONTENT_TYPE;
            }
            else if (val.equals(GreetingKey.DATA_PATH.value))
            {
                ret = GreetingKey.DATA_PATH;
            }
            else if (val.equals(GreetingKey.DATA_FILE.value))
            {
                ret = GreetingKey.DATA_FILE;
            }
            else if (val.equals(GreetingKey.CONTENT_DURATION.value))
            {
                ret = GreetingKey.CONTENT_DURATION;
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
