/*
 * Progress of a voicemail transcription as reported by the server. create matches the server text
 * exactly, including case, and returns null for null or unknown text such as "inprocess".
 */
package oblafen.voicemail;

public enum TranscriptionState
{
      UNKNOWN("Unknown")
    , IN_PROCESS("InProcess")
    , READY("Ready")
    ;
    

    
    private String m_value;//Must match the server value case-sensitively
    
    private TranscriptionState(String value)
    {
        m_value = value;
    }
    
    /**
     * Create from string
     * @param value
     * @return null if error
     */
    public static TranscriptionState  create(String value)
    {
        // Checks run in declaration order; the first equal value breaks out, otherwise null is
        // returned.
        TranscriptionState retVal = null;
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
            
            if (value.equals(IN_PROCESS.m_value))
            {
                retVal = IN_PROCESS;
                break;
            }
            
            if (value.equals(READY.m_value))
            {
                retVal = READY;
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
        // Returns the server text, so it can be passed back to create unchanged.
        return m_value;
    }
}
