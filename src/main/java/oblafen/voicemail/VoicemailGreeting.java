/*
 * Holds a custom or recorded-name greeting: id, type, creation and update times, duration, active
 * flag, attachment id and a debug string. It is a Parcelable whose writeToParcel and Parcel
 * constructor use the same field order, with the type carried as its server string. Two greetings
 * are equal when their ids match, and toString returns the debug string.
 */
package oblafen.voicemail;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Custom and voice signature greetings
 */
public class VoicemailGreeting implements Parcelable
{
    private String m_id;
    /**
     * Null when unset; writeToParcel then writes null, and GreetingType.create turns it back into
     * null.
     */
    private GreetingType m_type;
    private long m_initialTimeMillis;
    private long m_updateTimeMillis;
    private int m_durationSecs;
    private boolean m_activeFlag;
    private String m_attachmentId;
    /**
     * Free text used as the toString result; it is also carried through the parcel.
     */
    private String m_debugString; 
    
    public VoicemailGreeting()
    {
    }

    protected VoicemailGreeting(Parcel in)
    {
        m_id = in.readString();
        // The type travels as GreetingType.getValue(), e.g. "Custom", and create maps it back; any
        // string that create doesn't know becomes null.
        m_type = GreetingType.create(in.readString());
        m_initialTimeMillis = in.readLong();
        m_updateTimeMillis = in.readLong();
        m_durationSecs = in.readInt();
        // The active flag is carried as a byte and read back as true when nonzero.
        m_activeFlag = in.readByte() != 0;
        m_attachmentId = in.readString();
        m_debugString = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(m_id);
        // Writes the server value rather than the enum, matching the create call in the Parcel
        // constructor.
        dest.writeString(m_type == null ? null : m_type.getValue());
        dest.writeLong(m_initialTimeMillis);
        dest.writeLong(m_updateTimeMillis);
        dest.writeInt(m_durationSecs);
        dest.writeByte((byte) (m_activeFlag ? 1 : 0));
        dest.writeString(m_attachmentId);
        dest.writeString(m_debugString);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<VoicemailGreeting> CREATOR = new Creator<VoicemailGreeting>()
    {
        @Override
        public VoicemailGreeting createFromParcel(Parcel in)
        {
            return new VoicemailGreeting(in);
        }

        @Override
        public VoicemailGreeting[] newArray(int size)
        {
            return new VoicemailGreeting[size];
        }
    };

    public GreetingType getType()
    {
        return m_type;
    }

    public void setType(GreetingType type)
    {
        this.m_type = type;
    }
    
    public String getId()
    {
        return m_id;
    }
    public void setId(String id)
    {
        m_id = id;
    }
    
    
    public long getUpdateTimeMillis()
    {
        return m_updateTimeMillis;
    }
    public void setUpdateTimeMillis(long updateTimeMillis)
    {
        m_updateTimeMillis = updateTimeMillis;
    }


    public long getInitialTimeMillis()
    {
        return m_initialTimeMillis;
    }
    public void setInitialTimeMillis(long notifyTimeMillis)
    {
        m_initialTimeMillis = notifyTimeMillis;
    }

    public boolean isActiveFlag()
    {
        return m_activeFlag;
    }
    public void setActiveFlag(boolean activeFlag)
    {
        m_activeFlag = activeFlag;
    }
    
    public int getDurationSecs()
    {
        return m_durationSecs;
    }
    public void setDurationSecs(int durationSecs)
    {
        m_durationSecs = durationSecs;
    }
    
    //Greetings are equal when their ids match
    @Override
    public boolean equals(@Nullable Object other)
    {
        // Only the ids are compared, using TextUtils.equals. So two greetings that both have a
        // null id are equal, and all other fields are ignored. A null or non-greeting argument
        // gives false.
        boolean retVal = false;
        do
        {
            if (!(other instanceof VoicemailGreeting))
            {
                break;
            }
            VoicemailGreeting otherGreeting = (VoicemailGreeting)other;
            retVal = (TextUtils.equals(otherGreeting.m_id, this.m_id));
        }while (false);
        return retVal;
    }

    public String getAttachmentId()
    {
        return m_attachmentId;
    }
    public void setAttachmentId(String attachmentId)
    {
        m_attachmentId = attachmentId;
    }
    
    public String getDebugString()
    {
        return m_debugString;
    }
    public void setDebugString(String debugString)
    {
        m_debugString = debugString;
    }

    @NonNull
    @Override
    public String toString()
    {
        // Returns the text stored by setDebugString or read from the parcel.
        return m_debugString;
    }
}
