/*
 * Names of the greeting headers the voicemail server sends, each constant holding its exact header
 * string. create turns a received header name back into a constant by comparing it
 * case-sensitively against each constant in turn. It returns null for null or unmatched input.
 * getValue and toString both return the header string.
 */
package oblafen.voicemail;

/**
 * Greeting headers sent from voicemail server
 */
public enum GreetingKey 
{
      CONTENT_TYPE("ContentType")
    , DATA_PATH("DataPath")
    , DATA_FILE("DataFile")
    , CONTENT_DURATION("ContentDuration")
    ;

    /**
     * Content types accepted for greeting attachments
     */
    public static final String [] ValidContentTypes = new String [] {"audio/amr"};

    /**
     * Exact header text, such as "DataPath"; create relies on it matching the server spelling,
     * including case.
     */
    private String m_value;

    private GreetingKey(String value)
    {
        m_value = value;
    }
    
    /**
     * Create from string
     * @param value
     * @return null if error
     */
    public static GreetingKey  create(String value)
    {
        // The do/while(false) block lets each match break straight to the single return; falling
        // out of the loop leaves null.
        GreetingKey retVal = null;
        do
        {
            if (null == value)
            {
                break;
            }
            
            if (value.equals(CONTENT_TYPE.m_value))
            {
                retVal = CONTENT_TYPE;
                break;
            }
            
            if (value.equals(DATA_PATH.m_value))
            {
                retVal = DATA_PATH;
                break;
            }
            
            if (value.equals(DATA_FILE.m_value))
            {
                retVal = DATA_FILE;
                break;
            }
            
            if (value.equals(CONTENT_DURATION.m_value))
            {
                retVal = CONTENT_DURATION;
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
