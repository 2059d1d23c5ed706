package oblafen.voicemail;

/**
 * Headers required for HTTP PUT/GET greetings  translated to a greeting type
 */
public enum ServerGreetingType 
{
      /**
       * Each constant holds three spellings: the internal value, the greeting header value and the
       * subject header value. Each spelling has its own create method.
       */
      PERSONAL("personal","normal-greeting","append normal greeting")  //Maps to GreetingType.CUSTOM
    , VOICE_SIGNATURE("voiceSignature","voice-signature","append voice signature") //Maps to GreetingType.NAME
    ;


    private String m_value;
    private String m_headerValue;
    private String m_subjectHeaderValue;

    private ServerGreetingType(String value,String headerValue,String subjectHeaderValue)
    {
        m_value = value;
        m_headerValue = headerValue;
        m_subjectHeaderValue = subjectHeaderValue;
    }
    
    /**
     * Create from string value
     * @param value
     * @return null if error
     */
    public static ServerGreetingType  create(String value)
    {
        ServerGreetingType retVal = null;
        do
        {
            if (null == value)
            {
                break;
            }
            
            // The internal value is matched case-sensitively, unlike the two header lookups below.
            if (value.equals(PERSONAL.m_value))
            {
                retVal = PERSONAL;
                break;
            }
            
            if (value.equals(VOICE_SIGNATURE.m_value))
            {
                retVal = VOICE_SIGNATURE;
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
    public static ServerGreetingType  createFromHeaderValue(String headerValue)
    {
        ServerGreetingType retVal = null;
        do
        {
            if (null == headerValue)
            {
                break;
            }
            
            // Header values are compared ignoring case, so "Normal-Greeting" also gives PERSONAL.
            if (headerValue.equalsIgnoreCase(PERSONAL.m_headerValue))
            {
                retVal = PERSONAL;
                break;
            }
            
            if (headerValue.equalsIgnoreCase(VOICE_SIGNATURE.m_headerValue))
            {
                retVal = VOICE_SIGNATURE;
                break;
            }
            
        } while (false);
        return retVal;
    }
    
    /**
     * Alternative create based on subject header value
     * @param subjectHeaderValue
     * @return null if error
     */
    public static ServerGreetingType  createFromSubjectHeaderValue(String subjectHeaderValue)
    {
        ServerGreetingType retVal = null;
        do
        {
            if (null == subjectHeaderValue)
            {
                break;
            }
            
            // Subject values must match the whole string ignoring case; a subject with extra text
            // around "append normal greeting" returns null.
            if (subjectHeaderValue.equalsIgnoreCase(PERSONAL.m_subjectHeaderValue))
            {
                retVal = PERSONAL;
                break;
            }
            
            if (subjectHeaderValue.equalsIgnoreCase(VOICE_SIGNATURE.m_subjectHeaderValue))
            {
                retVal = VOICE_SIGNATURE;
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
    
    /**
     * Get associated HTTP subject header value
     * @return
     */
    public String getSubjectHeaderValue()
    {
        return m_subjectHeaderValue;
    }
    
    public String getValue()
    {
        return m_value;
    }

    /**
     * Convert to GreetingType
     * If the value cannot be converted then null is returned
     */
    public GreetingType toGreetingType()
    {
        // The inverse of GreetingType.toServerGreetingType: PERSONAL maps to CUSTOM and
        // VOICE_SIGNATURE maps to NAME.
        GreetingType result = null;
        do
        {
            if (m_value == null)
            {
                break;
            }
            
            if (m_value.equals(PERSONAL.m_value))
            {
                result = GreetingType.CUSTOM;
                break;
            }
            
            if (m_value.equals(VOICE_SIGNATURE.m_value))
            {
                result = GreetingType.NAME;
                break;
            }
        }
        while (false);
        
        return result;
        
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
