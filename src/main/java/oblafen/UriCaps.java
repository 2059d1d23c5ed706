package oblafen;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.ndk.rcs.Constants;

/**
 * Container for user capabilities that a contact has, along with the time the capabilities were recorded.
 */
public class UriCaps extends Uri
{
    public long serviceCaps;
    public long serviceCapsTimestamp;
    public String[] otherCaps;

    /**
     * The second argument is stored as the display name, with no bracket parsing.
     */
    public UriCaps(String value, String enumber)
    {
        super(value,enumber);
    }

    public UriCaps(String value)
    {
        super(value);
    }

    ////////////////// Constructors
    public UriCaps(Parcel in)
    {
        // The Uri(Parcel) constructor is not chained. The overriding readFromParcel reads the base
        // fields and then the fields of this class.
        readFromParcel(in);
    }

    @Override
    public UriCaps clone()
    {
        // The otherCaps array is shared, not copied, so changing an element affects both
        // instances. The cached username is not carried over.
        UriCaps caps = new UriCaps(uri);

        caps.displayName           = displayName;
        caps.serviceCaps           = serviceCaps;
        caps.serviceCapsTimestamp  = serviceCapsTimestamp;
        caps.otherCaps             = otherCaps;

        return caps;
    }

    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        return "[uri=" + uri + ", serviceCaps=" + serviceCaps + ", serviceCapsTimestamp=" + serviceCapsTimestamp + ", otherCaps=" + otherCaps + "]";
    }   
    
    /**
     * Is the service present?
     *
     * @param cap The capability bits to test.
     * @return True if the service is present.
     */
    public boolean hasService(long cap)
    {
        // This returns true if any of the given bits are set, not all of them.
        return ((serviceCaps & cap) != 0);            
    }
    
    public boolean hasService(Constants.Capability cap)
    {
        return ((serviceCaps & cap.code) != 0);            
    }    

    /**
     * Does the contact have the service capability of OnHookPresence?
     * @return True if present
     */
    public boolean isPresenceInCallState()
    {
        return hasService(Constants.Capability.CAP_ON_HOOK_PRESENCE_STATE);            
    }

    /**
     * Does the contact have the service capability of CAP_VOLTE_VIDEO_AVAILABILITY?
     * @return True if present
     */
    public boolean isVideoServiceEnabled()
    {
        return hasService(Constants.Capability.CAP_VOLTE_VIDEO_AVAILABILITY);
    }

    /**
     * Does the contact have the service capability of CAP_VOLTE_VIDEO_CAPABILITY?
     * @return True if present
     */
    public boolean isVideoServiceVisible()
    {
        return hasService(Constants.Capability.CAP_VOLTE_VIDEO_CAPABILITY);
    }

    @Override
    public void readFromParcel(Parcel in)
    {
        // The read order must mirror writeToParcel: the three base strings first, then these.
        super.readFromParcel(in);
        
        serviceCaps            = in.readLong();
        serviceCapsTimestamp   = in.readLong();
        otherCaps              = in.createStringArray();
    }

    public static final Parcelable.Creator<UriCaps> CREATOR = new Parcelable.Creator<UriCaps>()
    {
        public UriCaps createFromParcel(Parcel in)
        {
            return new UriCaps(in);
        }

        public UriCaps[] newArray(int size)
        {
            return new UriCaps[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The base fields must be written first so that readFromParcel consumes them in the same
        // order.
        super.writeToParcel(dest, flags);
        
        dest.writeLong(serviceCaps);
        dest.writeLong(serviceCapsTimestamp);
        dest.writeStringArray(otherCaps);
    }
}
