/*
 * Outcomes of transcribing a voicemail, each with a value and a hyphenated header form. create
 * resolves the value case-sensitively, while createFromHeaderValue resolves the header form
 * ignoring case, but only for three of the five constants. Both return null for null or unmatched
 * text. VoicemailEntry prints both forms in its toString.
 */
package oblafen.voicemail;

public enum TranscriptionResult
{
      UNKNOWN("Unknown","Unknown")
    , SUCCESSFUL("Successful","Successful")
    , PARTIAL("Partial","Partial")
    , ERROR_INTRANSCRIPTABLE("ErrorIntranscriptable","Error-Intranscriptable")
    , ERROR_SYSTEM("ErrorSystem","Error-System")
    ;
    

    
    private String m_value;
    /**
     * Header spelling, which differs from m_value by a hyphen for the two error results, e.g.
     * "Error-System" versus "ErrorSystem".
     */
    private String m_headerValue;
    
    private TranscriptionResult(String value,String headerValue)
    {
        m_value = value;
        m_headerValue = headerValue;
    }
    
    /**
     * Create from string
     * @param value
     * @return null if error
     */
    public static TranscriptionResult  create(String value)
    {
        // Case-sensitive: "Partial" gives PARTIAL, but "partial" or the header form "Error-System"
        // gives null.
        TranscriptionResult retVal = null;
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
            
            if (value.equals(SUCCESSFUL.m_value))
            {
                retVal = SUCCESSFUL;
                break;
            }
            
            if (value.equals(PARTIAL.m_value))
            {
                retVal = PARTIAL;
                break;
            }
            
            if (value.equals(ERROR_INTRANSCRIPTABLE.m_value))
            {
                retVal = ERROR_INTRANSCRIPTABLE;
                break;
            }
            
            if (value.equals(ERROR_SYSTEM.m_value))
            {
                retVal = ERROR_SYSTEM;
                break;
            }
            
        } while (false);
        return retVal;
    }
    
    /**
     * Alternative create based on header value
     * @param headerValue
     * @return null if error
     */
    public static TranscriptionResult createFromHeaderValue(String headerValue)
    {
        // Only SUCCESSFUL, ERROR_INTRANSCRIPTABLE and ERROR_SYSTEM are checked, so "Unknown" and
        // "Partial" return null here. Case is ignored, so "error-system" gives ERROR_SYSTEM, while
        // "ErrorSystem" without the hyphen gives null.
        TranscriptionResult retVal = null;
        do
        {
            if (null == headerValue)
            {
                break;
            }
            
            if (headerValue.equalsIgnoreCase(SUCCESSFUL.m_headerValue))
            {
                retVal = SUCCESSFUL;
                break;
            }
            
            if (headerValue.equalsIgnoreCase(ERROR_INTRANSCRIPTABLE.m_headerValue))
            {
                retVal = ERROR_INTRANSCRIPTABLE;
                break;
            }
            
            if (headerValue.equalsIgnoreCase(ERROR_SYSTEM.m_headerValue))
            {
                retVal = ERROR_SYSTEM;
                break;
            }
            
            
        } while (false);
        return retVal;
    }
    
    /**
     * Get associated header value
     * @return
     */
    public String getHeaderValue()
    {
        return m_headerValue;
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
        // Returns the value form, not the header form.
        return m_value;
    }
}
