/*
 * Greeting kinds, each carrying a server value and a separate label for display. create and
 * createFromDisplayValue resolve one of those strings back to a constant by exact, case-sensitive
 * comparison, and return null on null or no match. So "PhoneNumber" and "Phone Number" both reach
 * PHONENUMBER, but only through their own method. toServerGreetingType maps CUSTOM and NAME onto
 * ServerGreetingType constants.
 */
package oblafen.voicemail;

public enum GreetingType
{
      UNKNOWN("Unknown","Unknown")
    , PHONENUMBER("PhoneNumber","Phone Number")
    , NAME("Name","Recorded Name")
    , CUSTOM("Custom","Custom")
    ;
    

    
    private String m_value; //Must match the server value case-sensitively
    /**
     * Label shown to users; it differs from m_value for PHONENUMBER ("Phone Number") and NAME
     * ("Recorded Name").
     */
    private String m_displayValue;
    
    private GreetingType(String value,String displayValue)
    {
        m_value = value;
        m_displayValue = displayValue;
    }
    
    /**
     * Create from {ContentType} value
     * Note for created displayvalue, us createFromDisplayValue
     * @param value
     * @return null if error
     */
    public static GreetingType  create(String value)
    {
        // Values are checked in declaration order and the first match breaks out; anything else,
        // such as "custom" in lower case, leaves null.
        GreetingType retVal = null;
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
            
            if (value.equals(PHONENUMBER.m_value))
            {
                retVal = PHONENUMBER;
                break;
            }
            
            if (value.equals(NAME.m_value))
            {
                retVal = NAME;
                break;
            }
            
            if (value.equals(CUSTOM.m_value))
            {
                retVal = CUSTOM;
                break;
            }
            
            
        } while (false);
        return retVal;
    }
    
    /**
     * Create from the display value, not the {ContentType} typed value
     * @param value
     * @return null if error
     */
    public static GreetingType  createFromDisplayValue(String value)
    {
        // Same lookup as create but against the display labels, so "Recorded Name" gives NAME
        // while "Name" gives null here.
        GreetingType retVal = null;
        do
        {
            if (null == value)
            {
                break;
            }
            
            if (value.equals(UNKNOWN.m_displayValue))
            {
                retVal = UNKNOWN;
                break;
            }
            
            if (value.equals(PHONENUMBER.m_displayValue))
            {
                retVal = PHONENUMBER;
                break;
            }
            
            if (value.equals(NAME.m_displayValue))
            {
                retVal = NAME;
                break;
            }
            
            if (value.equals(CUSTOM.m_displayValue))
            {
                retVal = CUSTOM;
                break;
            }
            
            
        } while (false);
        return retVal;
    }
    
    /**
     * For UX display
     * @return
     */
    public String getDisplayValue()
    {
        return m_displayValue;
    }
    
    public String getValue()
    {
        return m_value;
    }
    
    /**
     * Convert to {ServerGreetingType}
     * If the value cannot be converted then null is returned
     */
    public ServerGreetingType toServerGreetingType()
    {
        // Only CUSTOM maps to PERSONAL and NAME to VOICE_SIGNATURE; UNKNOWN and PHONENUMBER fall
        // through and return null, so callers must check the result before using it.
        ServerGreetingType result = null;
        do
        {
            if (m_value == null)
            {
                break;
            }
            
            if (m_value.equals(CUSTOM.m_value))
            {
                result = ServerGreetingType.PERSONAL;
                break;
            }
            
            if (m_value.equals(NAME.m_value))
            {
                result = ServerGreetingType.VOICE_SIGNATURE;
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
        // Returns the server value, not the label; use getDisplayValue for the text shown to
        // users.
        return m_value;
    }
}
