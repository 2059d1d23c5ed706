/*
 * Keys of the values the server returns for its configuration request: allowed greeting types and
 * limits on greeting recording seconds, inbox storage and message counts. create maps a received
 * key back to its constant by exact, case-sensitive comparison. It returns null for null or
 * unknown keys.
 */
package oblafen.voicemail;

/**
 * Headers requested in GET server configuration request
 */
public enum ServerConfigKey 
{
      GREETING_TYPES_ALLOWED("GreetingTypesAllowed")
    , MAX_GREETING_RECORD_CUSTOM_SECS("MaxGreetingRecordCustomSecs")
    , MAX_GREETING_RECORD_NAME_SECS("MaxGreetingRecordNameSecs")
    , MAX_INBOX_STORAGE_TOTAL_KB("MaxInboxStorageTotalKb")
    , MAX_INBOX_MESSAGE_TOTAL_NUM("MaxInboxMessageTotalNum")
    , MAX_GREETINGS_MESSAGE_TOTAL_NUM("MaxGreetingsMessageTotalNum")
    ;

    
    /**
     * Key text exactly as the server spells it; create depends on it.
     */
    private String m_value;

    private ServerConfigKey(String value)
    {
        m_value = value;
    }
    
    /**
     * Create from string
     * @param value
     * @return null if error
     */
    public static ServerConfigKey  create(String value)
    {
        // Each comparison breaks out on a hit; for example "maxInboxStorageTotalKb" with a
        // lower-case m matches nothing and null is returned.
        ServerConfigKey retVal = null;
        do
        {
            if (null == value)
            {
                break;
            }
            
            if (value.equals(GREETING_TYPES_ALLOWED.m_value))
            {
                retVal = GREETING_TYPES_ALLOWED;
                break;
            }
            
            if (value.equals(MAX_GREETING_RECORD_CUSTOM_SECS.m_value))
            {
                retVal = MAX_GREETING_RECORD_CUSTOM_SECS;
                break;
            }
            
            if (value.equals(MAX_GREETING_RECORD_NAME_SECS.m_value))
            {
                retVal = MAX_GREETING_RECORD_NAME_SECS;
                break;
            }
            
            if (value.equals(MAX_INBOX_STORAGE_TOTAL_KB.m_value))
            {
                retVal = MAX_INBOX_STORAGE_TOTAL_KB;
                break;
            }
            
            if (value.equals(MAX_INBOX_MESSAGE_TOTAL_NUM.m_value))
            {
                retVal = MAX_INBOX_MESSAGE_TOTAL_NUM;
                break;
            }
            
            if (value.equals(MAX_GREETINGS_MESSAGE_TOTAL_NUM.m_value))
            {
                retVal = MAX_GREETINGS_MESSAGE_TOTAL_NUM;
                break;
            }
            
        } while (false);
        return retVal;
    }
    public String getValue()
    {
        return m_value;
    }

    /**
     * For UX display
     */
    @Override
    public String toString()
    {
        // Gives the server key text, the same as getValue.
        return m_value;
    }
}
