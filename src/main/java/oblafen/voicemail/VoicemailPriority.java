/*
 * Priority of a voicemail message as the server reports it. create matches the exact server text,
 * including case, and returns null for null or unknown values such as "high".
 */
package oblafen.voicemail;

public enum VoicemailPriority
{
      UNKNOWN("Unknown")
    , NORMAL("Normal")
    , HIGH("High")
    ;
    

    
    private String m_value; //Must match the server value case-sensitively
    
    private VoicemailPriority(String value)
    {
        m_value = value;
    }
    
    /**
     * Create from string
     * @param value
     * @return null if error
     */
    public static VoicemailPriority  create(String value)
    {
        // Each check breaks out on a match; falling through the loop leaves null.
        VoicemailPriority retVal = null;
        do
        {
            if (null == value)
            {
                break;
            }
            
            if (value.equals(UNKNOWN.m_value))
            {
                retVal = UNKNOWN;
                break;
            }
            
            if (value.equals(NORMAL.m_value))
            {
                retVal = NORMAL;
                break;
            }
            
            if (value.equals(HIGH.m_value))
            {
                retVal = HIGH;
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
        // Returns the server text, so create(toString()) gives the same constant back.
        return m_value;
    }
}
