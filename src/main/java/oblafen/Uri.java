package oblafen;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.utils.Log;

import java.io.Serializable;

/**
 * A simple container class for internal use that can be used to pass around the parts of a SIP URI (username, domain)
 */
public class Uri implements Serializable, Parcelable
{
    private static final String TAG = "Uri";

    public static final String SCHEME_SIP  = "sip:";
    public static final String SCHEME_SIPS = "sips:";
    public static final String SCHEME_TEL  = "tel:";
    public static final String BOT = "bot";

    public static final String DIALING_STRING_WAIT = ";";
    public static final String DIALING_STRING_PAUSE = ",";

    private static final long serialVersionUID = 1L;

    // Define some binary digits for the types of a contact.
    public static final int TYPE_WORK     = 0x01;
    public static final int TYPE_HOME     = 0x02;
    public static final int TYPE_CELL     = 0x04;
    public static final int TYPE_PREF     = 0x08;
    public static final int TYPE_INTERNET = 0x10;
    public static final int TYPE_VOICE    = 0x20;
    public static final int TYPE_OTHER    = 0x40;

    protected Uri()
    {
    }

    /**
     * Angle brackets are removed from the stored value, and the display name comes from the raw
     * text before '<'. For "\"Bob\" <sip:bob@host>" the value is "sip:bob@host" and the name is
     * "Bob". A null input leaves both fields null.
     */
    public Uri(String uri)
    {
        if (uri != null)
        {
            this.uri = stripUri(uri);
            this.displayName = extractDisplayName(uri);
        }
    }

    /**
     * Both values are stored exactly as given, with no bracket stripping and no display name
     * extraction.
     */
    public Uri(String uri, String displayName)
    {
        this.uri = uri;
        this.displayName = displayName;
    }

    ////////////////////////// Accessors
    /**
     * Retrieves the display name for this uri. The name is extracted
     * from the string if possible. If no name is present, null is returned.
     *
     * @return displayName or null
     */
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Get a deep copy of this object.
     * @return A deep copy.
     */
    @Override
    public Uri clone()
    {
        // The constructor re-extracts the display name from the plain value, so the line below
        // copies the original name over it. The cached username is not copied and is derived again
        // on first use.
        Uri theClone = new Uri(uri);
        theClone.displayName = displayName;

        return theClone;
    }

    /////////////////// Common
    /** {@inheritDoc} */
    @Override
    public int hashCode()
    {
        // Any value built from a null string leaves uri null, so hashCode, equals, toString-based
        // comparisons and the scheme checks throw or misbehave on such an instance.
        return uri.hashCode();
    }

    /**
     * {@inheritDoc}
     *
     * While this function will work properly if obj is non-null and is not a Uri, the safer way is to use the
     * equalsUsername() function.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof Uri)
        {
            // Comparison is exact and case-sensitive on the stored value. A String argument is
            // compared as-is, so it must already have its brackets stripped to match.
            return uri.equals( ((Uri)obj).getValue() );
        }
        else if (obj instanceof String)
        {
            return uri.equals(obj);
        }

        return false;
    }

    /**
     * Compares just the usernames of two URIs, ignoring case.
     */
    public boolean equalsUsername(Object otherParam)
    {
        if (otherParam instanceof Uri)
        {
            String otherUsername = ((Uri)otherParam).getUsername();
            // A null username here, from a null uri, throws. Two null usernames are therefore
            // never treated as equal.
            return getUsername().equalsIgnoreCase(otherUsername);
        }
        else if (otherParam instanceof String)
        {
            Uri other = new Uri((String) otherParam);
            String otherUsername = other.getUsername();
            return getUsername().equalsIgnoreCase(otherUsername);
        }

        return false;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return uri;
    }

    /**
     * Extracts a user's display name from the Uri string.
     * 
     * @param uriStr The unparsed uri string.
     * @return the display name or null if not present.
     */
    public static String extractDisplayName(String uriStr)
    {
        String displayName = null;
        int ltIndex = uriStr.indexOf('<');
        int gtIndex = uriStr.indexOf('>');

        // The '<' must have at least one character before it, so "<sip:x@y>" yields no display
        // name. Only the first '<' and first '>' are considered.
        if (ltIndex > 0 && gtIndex > -1 && ltIndex < gtIndex) // displayname goes up to '<' character
        {
            // have matching display names.
            displayName = uriStr.substring(0,  ltIndex);

            if (displayName != null)
            {
                if (displayName.length() > 0)
                {
                    // Remove quotes
                    displayName = displayName.replace("\"\\\"", ""); // unusual broken case 1. quotes that start with "\" after the quote.
                    displayName = displayName.replace("\\\"", ""); // unusual broken case 2. escaped quote in first character.
                    displayName = displayName.replace("\"", ""); // standard case. just remove any quotes. Displayname shouldn't have quote anyway so this seems like a safe solution
                    displayName = displayName.trim();

                    // Trimming can leave an empty string, and empty names are reported as null
                    // rather than "".
                    if ((displayName == null) || displayName.equals("") || displayName.equals("\"") || displayName.equals("\"\""))
                    {
                        // After stripping quote characters, the value is empty now.
                        displayName = null;
                    }
                }
                else
                {
                    displayName = null;
                }
            }
        }

        return displayName;
    }

    /**
     * Prefixes "sip:" to a value that is not already a valid uri and does not start with "sip:".
     * 
     * @param sipFieldValue The value to format.
     * @return The formatted value.
     */
    static public String formatAndroidSipUriField(String sipFieldValue)
    {
        String formattedValue = sipFieldValue;

        if (sipFieldValue != null)
        {
            // A value that is already valid is returned untouched, including "sips:" and "tel:"
            // values, which do not start with "sip:". So "tel:123" stays as it is, and "alice"
            // becomes "sip:alice".
            if (isValid(sipFieldValue))
            {
                formattedValue = sipFieldValue;
            }
            else if (!sipFieldValue.startsWith("sip:"))
            {
                formattedValue = "sip:" + sipFieldValue;
            }
        }

        return formattedValue;
    }
    
    static public String formatToAndroidField(String sipFieldValue)
    {
        String formattedValue = sipFieldValue;
        
        if (sipFieldValue != null)
        {
            // This is the inverse of formatAndroidSipUriField for the "sip:" case only. The 4 is
            // the length of "sip:", so "sip:alice" becomes "alice". Other schemes pass through.
            if (sipFieldValue.startsWith("sip:"))
            {
                formattedValue = sipFieldValue.substring(4);
            }
        }    
        
        return formattedValue;
    }    

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The field order must match readFromParcel and any subclass that appends fields after
        // these three.
        dest.writeString(uri);
        dest.writeString(username);
        dest.writeString(displayName);
    }

    public void readFromParcel(Parcel in)
    {
        uri = in.readString();
        username = in.readString();
        displayName = in.readString();
    }

    public static final Creator<Uri> CREATOR = new Creator<Uri>()
    {
        public Uri createFromParcel(Parcel in)
        {
            // This Creator only knows the three base fields, so a UriCaps needs its own CREATOR.
            return new Uri(in);
        }

        public Uri[] newArray(int size)
        {
            return new Uri[size];
        }
    };
    protected String uri;
    public String displayName;
    protected String username;

    // custom constructors
    public Uri(Parcel in)
    {
        readFromParcel(in);
    }

    // Parcelable
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * A sip or sips value needs an '@' after the first character. Any tel value counts as valid
     * even with nothing after the scheme.
     */
    public static boolean isValid(String uri)
    {
        if (uri == null)
        {
            return false;
        }
        else if (uri.startsWith(SCHEME_SIP) || uri.startsWith(SCHEME_SIPS))
        {
            if ( uri.indexOf('@') > 0 )
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else if (uri.startsWith(SCHEME_TEL))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * @return Just username@server
     */
    public String getValue()
    {
        return uri;
    }

    /**
     * @return just username
     */
    public String getUsername()
    {
        if (this.username == null)
        {
            if (this.uri == null)
            {
                return null;
            }

            // get just the username
            int start = 0;
            String schemeString = "";

            // The scheme is searched anywhere in the string, and "sip:" is checked first. Because
            // "sips:" does not contain "sip:", sips values reach the third branch.
            if ((start = this.uri.indexOf(SCHEME_SIP)) >= 0)
                schemeString = SCHEME_SIP;
            else if ((start = this.uri.indexOf(SCHEME_TEL)) >= 0)
                schemeString = SCHEME_TEL;
            else if ((start = this.uri.indexOf(SCHEME_SIPS)) >= 0)
                schemeString = SCHEME_SIPS;
            else
                start = 0;

            start += schemeString.length();

            // If '@' is present it wins even when ';' comes earlier. The ';' and ',' trimming
            // below handles dialing-string suffixes.
            int end = this.uri.indexOf("@");
            if (end < 0)
                end = this.uri.indexOf(";");

            if (end == -1)
                this.username = this.uri.substring(start);
            else
                this.username = this.uri.substring(start, end);

            // The result is cached in this.username, which stays set even if uri changes later.
            // The first letter is uppercased, so "alice" becomes "Alice".
            if (this.username.length() > 0)
            {
                // Make first character upper
                username = this.username.substring(0, 1).toUpperCase() + this.username.substring(1);

                // strip off wait and pause characters if present
                int idx;
                if ((idx = username.indexOf(";")) != -1)
                {
                    this.username = username.substring(0, idx);
                }

                if ((idx = username.indexOf(",")) != -1)
                {
                    this.username = username.substring(0, idx);
                }
            }
        }

        return this.username;
    }

    /**
     * @return just Wait and pause characters, for example ;12312\23
     */
    public String getWaitAndPauseString()
    {
        if (this.uri == null)
        {
            return null;
        }

        Log.add(TAG, ": getWaitAndPauseString: uri=", this.uri);

        // get just the username
        int start = 0;
        String schemeString = "";

        if ((start = this.uri.indexOf(SCHEME_SIP)) >= 0)
            schemeString = SCHEME_SIP;
        else if ((start = this.uri.indexOf(SCHEME_TEL)) >= 0)
            schemeString = SCHEME_TEL;
        else if ((start = this.uri.indexOf(SCHEME_SIPS)) >= 0)
            schemeString = SCHEME_SIPS;
        else
            start = 0;

        start += schemeString.length();

        int end = this.uri.indexOf("@");

        String username;
        if (end == -1)
            username = this.uri.substring(start);
        else
            username = this.uri.substring(start, end);

        Log.add(TAG, ": getWaitAndPauseString: username=", username);

        int waitIdx = username.indexOf(",");
        int pauseIdx = username.indexOf(";");

        Log.add(TAG, ": getWaitAndPauseString: waitIdx=", waitIdx, " pauseIdx=", pauseIdx);

        String waitAndPauseStr = null;

        // A separator at index 0 does not count. The returned substring begins at whichever of ','
        // or ';' appears first. For "123,45;6" the result is ",45;6".
        if ((waitIdx > 0) || (pauseIdx > 0))
        {
            //if there is a pause character, return entire string after pause character
            if ((waitIdx != -1) && (((waitIdx > 0) && (pauseIdx == -1)) || (waitIdx < pauseIdx)))
            {
                waitAndPauseStr = username.substring(waitIdx);
            }
            else
                //if there is a "wait" character, return entire string after "wait" character
                if (((pauseIdx != -1) && (pauseIdx > 0) && (waitIdx == -1)) || (pauseIdx < waitIdx))
                {
                    waitAndPauseStr = username.substring(pauseIdx);
                }

            if (waitAndPauseStr != null)
                Log.add(TAG, ": getWaitAndPauseString: waitAndPauseStr=", waitAndPauseStr);
        }

        return waitAndPauseStr;
    }



    /**
     * Returns everything after the '@', or null if there is none.
     */
    public String getDomain()
    {
        // This throws if uri is null.
        int idx = this.uri.indexOf('@');
        String result = null;
        if (idx > -1)
            result = this.uri.substring(idx + 1);

        return result;
    }

    public boolean isChatbotUri()
    {
        // The match is a plain substring search anywhere in the value, host included, and it is
        // case-sensitive.
        return uri.contains(BOT);
    }

    public boolean isTelUri()
    {
        return uri.startsWith(SCHEME_TEL);
    }

    public boolean isUsernamePhoneNumber()
    {
        boolean bRet = true;
        boolean plusAllowed = true;
        String username = getUsername();

        if (username == null)
            return false;
        
        char[] chars = username.toCharArray();
 
        // A single '+' is accepted anywhere in the username, not only at the start. An empty
        // username returns true.
        for (char c : chars)
        {
            if (Character.isDigit(c) == false)
            {
                if (!plusAllowed)
                {
                    bRet = false;
                    break; // only a single non-digit is allowed
                }
                if (c != '+')
                {
                    bRet = false;
                    break; // the only allowed non-digit is a plus
                }
                plusAllowed = false;
            }
        }
 
        return bRet;  
    }
    
    public static boolean isAnonymous(String uri)
    {
        // The comparison ignores case, but a value that still contains brackets or a display name
        // will not match.
        if ("sip:anonymous@anonymous.invalid".equalsIgnoreCase(uri))                  
        {
            return true;
        }
        
        return false;
    }
    
    public static boolean isAnonymous(Uri uri)
    {
        
        if (uri == null)
        {
            return false;
        }
        
        return Uri.isAnonymous(uri.getValue());      
    }

    /**
     * Compares two phone numbers by their last ten digits, ignoring "+1" and a leading "1" on 11 digit numbers.
     * Shorter numbers must match exactly.
     */
    public static boolean isPhoneNumberEqual(String number1, String number2)
    {
        if (number1 != null && number2 != null)
        {
            // Only inputs containing ':' are parsed as URIs. A plain number is compared as given,
            // so "tel:5551234567" and "5551234567" compare equally.
            String user1 = number1.indexOf(':') > -1 ? new Uri(number1).getUsername() : number1;
            String user2 = number2.indexOf(':') > -1 ? new Uri(number2).getUsername() : number2;

            // Every occurrence of "+1" is removed, not just a leading one, so "+15551234567"
            // becomes "5551234567".
            user1 = user1.replace("+1", "");
            user2 = user2.replace("+1", "");

            if (user1.length() == 11 && user1.startsWith("1"))
                user1 = user1.substring(1);

            if (user2.length() == 11 && user2.startsWith("1"))
                user2 = user2.substring(1);

            if (user1.length() < 10 || user2.length() < 10)
                return user1.equals(user2);

            // Beyond ten digits, the shorter number's last ten digits must end the longer one.
            // "445551234567" matches "5551234567".
            if (user1.length() < user2.length())
                return user2.endsWith(user1.substring(user1.length() - 10));

            return user1.endsWith(user2.substring(user2.length() - 10));
        }

        return false;
    }

    public static boolean isUsernameEqual(String uri1, String uri2)
    {
        return isUsernameEqual(new Uri(uri1), new Uri(uri2));
    }

    public static boolean isUsernameEqual(Uri uri1, Uri uri2)
    {
        boolean equal = false;

        if (uri1 != null && uri2 != null)
        {
            String username1 = uri1.getUsername();
            String username2 = uri2.getUsername();

            // A match is case-sensitive, unlike equalsUsername. A null username never matches.
            if (username1 != null && username1.equals(username2))
            {
                equal = true;
            }
        }

        return equal;
    }

    public static String urlDecode(String value)
    {
        String decodedValue;
        if (value != null)
        {
            // Only these six escapes are decoded, and only in uppercase hex. Something like "%2a"
            // stays as it is.
            decodedValue = value;
            decodedValue = decodedValue.replace("%23", "#");   // #
            decodedValue = decodedValue.replace("%2A", "*");   // *
            decodedValue = decodedValue.replace("%2B", "+");   // +
            decodedValue = decodedValue.replace("%40", "@");   // @
            decodedValue = decodedValue.replace("%2C", ",");   // ,
            decodedValue = decodedValue.replace("%3B", ";");   // ;
        }
        else
            decodedValue = value;

        return decodedValue;
    }

    /**
     * Keeps only the characters within the angle brackets, if brackets are present.
     *
     * @param uri The unparsed uri.
     * @return The uri within the brackets, or the input unchanged.
     */
    public static String stripUri(String uri)
    {
        int lt = uri.indexOf('<');
        int gt = uri.indexOf( '>');
        // The text between the first '<' and the first '>' is kept. Without a valid pair, the
        // input is returned unchanged. This throws on null.
        if (lt>-1 && gt>-1 && lt<gt)
        {
            // Found brackets. Just use characters within the brackets.
            uri = uri.substring(lt+1, gt);
        }

        return uri;
    }
}
