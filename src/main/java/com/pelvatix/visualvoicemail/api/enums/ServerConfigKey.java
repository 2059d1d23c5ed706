package com.pelvatix.visualvoicemail.api.enums;

/**
 * Enum ServerConfigKey
 * This class keys are used to access attributes in the Map of data returned from a
 * call to the getVoicemailServerConfigAsync() method of the client
 */
public enum ServerConfigKey
{
    // - Values are as bools(string)/exact 32/64 bit values(string)/XML serialized list data
    GREETING_TYPES_ALLOWED("GreetingTypesAllowed"),                 // Server greeting types allowed "<ServerGreetingTypesAllowed>TEXT</ServerGreetingTypesAllowed>"
    /**
     * Limits arrive as decimal strings in the config map, for example "60" for sixty seconds, and
     * must be parsed by the caller.
     */
    MAX_GREETING_RECORD_CUSTOM_SECS("MaxGreetingRecordCustomSecs"),          // Maximum # of seconds allowed for a recorded Custom greeting
    MAX_GREETING_RECORD_NAME_SECS("MaxGreetingRecordNameSecs"),            // Maximum # of seconds allowed for a recorded Name greeting
    /**
     * Storage is in kilobytes, so a value of "10240" allows 10240 KB, about 10 MB, of messages.
     */
    MAX_INBOX_STORAGE_TOTAL_KB("MaxInboxStorageTotalKb"),                // Maximum total KB allowed for storing voicemail messages in inbox
    MAX_INBOX_MESSAGE_TOTAL_NUM("MaxInboxMessageTotalNum"),               // Maximum total number of messages allowed to be stored in inbox
    MAX_GREETINGS_MESSAGE_TOTAL_NUM("MaxGreetingsMessageTotalNum");        // Maximum total number of greeting messages allowed to be stored in the greetings system

    //
    // ctor
    //
    private ServerConfigKey(String value)
    {
        this.value = value;
    }

    //
    // public class methods
    //
    static public ServerConfigKey create(String val)
    {
        ServerConfigKey ret = null;
        if (val != null)
        {
            // Case-sensitive exact match; null or unrecognised text returns null, so a key
            // reported by the server that is not listed here cannot be represented in the map.
            if (val.equals(ServerConfigKey.GREETING_TYPES_ALLOWED.value))
            {
                ret = ServerConfigKey.GREETING_TYPES_ALLOWED;
            }
            else if (val.equals(ServerConfigKey.MAX_GREETING_RECORD_CUSTOM_SECS.value))
            {
                ret = ServerConfigKey.MAX_GREETING_RECORD_CUSTOM_SECS;
            }
            else if (val.equals(ServerConfigKey.MAX_GREETING_RECORD_NAME_SECS.value))
            {
                ret = ServerConfigKey.MAX_GREETING_RECORD_NAME_SECS;
            }
            else if (val.equals(ServerConfigKey.MAX_INBOX_STORAGE_TOTAL_KB.value))
            {
                ret = ServerConfigKey.MAX_INBOX_STORAGE_TOTAL_KB;
            }
            else if (val.equals(ServerConfigKey.MAX_INBOX_MESSAGE_TOTAL_NUM.value))
            {
                ret = ServerConfigKey.MAX_INBOX_MESSAGE_TOTAL_NUM;
            }
            else if (val.equals(ServerConfigKey.MAX_GREETINGS_MESSAGE_TOTAL_NUM.value))
            {
                ret = ServerConfigKey.MAX_GREETINGS_MESSAGE_TOTAL_NUM;
            }
        }
        return ret;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Returns the serialized value so it round-trips through create().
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
