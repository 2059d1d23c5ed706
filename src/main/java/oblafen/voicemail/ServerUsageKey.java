/*
 * Keys of the values returned by the usage request: inbox storage in kilobytes and message counts
 * for inbox and greetings. create resolves a received key to its constant by exact, case-sensitive
 * comparison and gives null for null or unknown input.
 */
package oblafen.voicemail;

/**
 * Headers requested in the GET usage request
 */
public enum ServerUsageKey 
{
      INBOX_STORAGE_USED_KB("InboxStorageUsedKb")
    , INBOX_MESSAGE_USED_NUM("InboxMessageUsedNum")
    , GREETINGS_MESSAGE_USED_NUM("GreetingsMessageUsedNum")
    ;

    /**
     * Key text as sent by the server, compared with equals in create.
     */
    private String m_value;

    private ServerUsageKey(String value)
    {
        m_value = value;
    }
    
    /**
     * Create from string
     * @param value
     * @return null if error
     */
    public static ServerUsageKey  create(String value)
    {
        // Stays null unless one of the three keys matches exactly, e.g. "InboxMessageUsedNum"
        // gives INBOX_MESSAGE_USED_NUM.
        ServerUsageKey retVal = null;
        do
        {
            if (null == value)
            {
                break;
            }
            
            if (value.equals(INBOX_STORAGE_USED_KB.m_value))
            {
                retVal = INBOX_STORAGE_USED_KB;
                break;
            }
            
            if (value.equals(INBOX_MESSAGE_USED_NUM.m_value))
            {
                retVal = INBOX_MESSAGE_USED_NUM;
                break;
            }
            
            if (value.equals(GREETINGS_MESSAGE_USED_NUM.m_value))
            {
                retVal = GREETINGS_MESSAGE_USED_NUM;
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
        return m_value;
    }
}
