/*
 * Holds one visual voicemail message through plain getters and setters: caller and callee
 * endpoints, times, duration, state, unseen flag, transcription details, priority, sensitivity and
 * a matched contact. It can be passed between Android components as a Parcelable, so writeToParcel
 * and the Parcel constructor must handle the same fields in the same order. getDisplayNameToShow
 * picks a caller label from the contact or the caller endpoint. setSearch stores where a search
 * string matched in the public startIndexInName and endIndexInName fields.
 */
package oblafen.voicemail;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meldevo.utils.NumberUtils;
import com.pelvatix.visualvoicemail.api.enums.VoicemailSensitivity;

import java.io.Serializable;

import oblafen.Uri;
import oblafen.contacts.ContactPhoneEntry;

/**
 * Visual voicemail entry
 */
public class VoicemailEntry implements Parcelable, Serializable
{
    public String getFromEndpoint()
    {
        return m_fromEndpoint;
    }
    public void setFromEndpoint(String fromEndpoint)
    {
        m_fromEndpoint = fromEndpoint;
    }
    //SIP URI of the caller
    private String m_fromEndpoint;
    
    public int getDurationSecs()
    {
        return m_durationSecs;
    }
    public void setDurationSecs(int durationSecs)
    {
        m_durationSecs = durationSecs;
    }
    private int m_durationSecs;
    
    
    public boolean isUnseenFlag()
    {
        return m_unseenFlag;
    }
    public void setUnseenFlag(boolean unseenFlag)
    {
        m_unseenFlag = unseenFlag;
    }
    /**
     * Sent through the parcel as a single byte, 1 for true and 0 for false.
     */
    private boolean m_unseenFlag;
    
    public String getTranscriptionText()
    {
        return m_transcriptionText;
    }
    public void setTranscriptionText(String transcriptionText)
    {
        m_transcriptionText = transcriptionText;
    }
    private String m_transcriptionText;

    public TranscriptionState getTranscriptionState()
    {
        return m_transcriptionState;
    }
    public void setTranscriptionState(TranscriptionState transcriptionState)
    {
        m_transcriptionState = transcriptionState;
    }
    private TranscriptionState m_transcriptionState;

    public TranscriptionResult getTranscriptionResult()
    {
        return m_transcriptionResult;
    }
    public void setTranscriptionResult(TranscriptionResult m_transcriptionResult)
    {
        this.m_transcriptionResult = m_transcriptionResult;
    }
    private TranscriptionResult m_transcriptionResult;

    public long getUpdateTimeMillis()
    {
        return m_updateTimeMillis;
    }
    public void setUpdateTimeMillis(long updateTimeMillis)
    {
        m_updateTimeMillis = updateTimeMillis;
    }
    private long m_updateTimeMillis;

    public long getInitialTimeMillis()
    {
        return m_initialTimeMillis;
    }
    public void setInitialTimeMillis(long notifyTimeMillis)
    {
        m_initialTimeMillis = notifyTimeMillis;
    }
    private long m_initialTimeMillis;

    public String getState()
    {
        return m_state;
    }
    public void setState(String state)
    {
        m_state = state;
    }
    private String m_state;
    
    public String getId()
    {
        return m_id;
    }
    public void setId(String id)
    {
        m_id = id;
    }
    private String m_id;
    
    public ContactPhoneEntry getContactPhoneEntry()
    {
        return m_contactPhoneEntry;
    }
    public void setContactPhoneEntry(ContactPhoneEntry contactPhoneEntry)
    {
        m_contactPhoneEntry = contactPhoneEntry;
    }
    private ContactPhoneEntry m_contactPhoneEntry;
    
    /**
     * Both indexes are -1 until setSearch sets them. They are also written to and read from the
     * parcel, so a search result is kept when the entry is passed along.
     */
    public int startIndexInName = -1;
    public int endIndexInName = -1;

    public String getToEndpoint()
    {
        return m_toEndpoint;
    }

    public void setToEndpoint(String toEndpoint)
    {
        this.m_toEndpoint = toEndpoint;
    }
    private String m_toEndpoint;
    
    public String getAttachmentId()
    {
        return m_attachmentId;
    }
    public void setAttachmentId(String attachmentId)
    {
        m_attachmentId = attachmentId;
    }
    private String m_attachmentId;

    public VoicemailPriority getPriority()
    {
        return m_priority;
    }
    public void setPriority(VoicemailPriority m_priority)
    {
        this.m_priority = m_priority;
    }
    private VoicemailPriority m_priority;

    public VoicemailSensitivity getSensitivity()
    {
        return m_sensitivity;
    }
    public void setSensitivity(VoicemailSensitivity m_sensitivity)
    {
        this.m_sensitivity = m_sensitivity;
    }
    private VoicemailSensitivity m_sensitivity;

    @Override
    public String toString()
    {
        // Each field appears as name=value, joined by colons. Null fields print as "null", and the
        // transcription result is shown in both its header and its value form.
        return "id="+m_id
            + ":fromEndpoint="+m_fromEndpoint
            + ":toEndpoint="+m_toEndpoint
            + ":initialTimeMillis="+m_initialTimeMillis
            + ":updateTimeMillis="+m_updateTimeMillis
            + ":durationSecs="+m_durationSecs
            + ":state="+m_state
            + ":priority="+(m_priority==null?null:m_priority)
            + ":sensitivity="+(m_sensitivity==null?null:m_sensitivity)
            + ":unseenFlag="+m_unseenFlag
            + ":attachmentId="+m_attachmentId
            + ":transcriptionState="+(m_transcriptionState == null ?null:m_transcriptionState)
            + ":transcriptionResult.getHeaderValue()="+(m_transcriptionResult == null?null:m_transcriptionResult.getHeaderValue())
            + ":transcriptionResult.getValue()="+(m_transcriptionResult == null?null:m_transcriptionResult.getValue())
            + ":transcriptionText="+m_transcriptionText
        ;
    }

    /**
     * Leaves every field at its default: the times and duration start at 0 and the search indexes
     * at -1.
     */
    public VoicemailEntry()
    {
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field. Priority, sensitivity and the transcription state and result
     * are not in the parcel, so they stay null in the copy.
     */
    protected VoicemailEntry(Parcel in)
    {
        m_id = in.readString();
        m_fromEndpoint = in.readString();
        m_toEndpoint = in.readString();
        m_initialTimeMillis = in.readLong();
        m_updateTimeMillis = in.readLong();
        m_durationSecs = in.readInt();
        m_state = in.readString();
        m_unseenFlag = in.readByte() != 0;
        m_attachmentId = in.readString();
        m_transcriptionText = in.readString();
        // The contact is read with its own class's loader so the nested Parcelable can be rebuilt.
        m_contactPhoneEntry = in.readParcelable(ContactPhoneEntry.class.getClassLoader());
        startIndexInName = in.readInt();
        endIndexInName = in.readInt();
    }
    
    public static final Creator<VoicemailEntry> CREATOR = new Creator<VoicemailEntry>()
    {
        @Override
        public VoicemailEntry createFromParcel(Parcel in)
        {
            return new VoicemailEntry(in);
        }
        
        @Override
        public VoicemailEntry[] newArray(int size)
        {
            return new VoicemailEntry[size];
        }
    };
    
    @Override
    public int describeContents()
    {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(m_id);
        dest.writeString(m_fromEndpoint);
        dest.writeString(m_toEndpoint);
        dest.writeLong(m_initialTimeMillis);
        dest.writeLong(m_updateTimeMillis);
        dest.writeInt(m_durationSecs);
        dest.writeString(m_state);
        // The flag is written as a byte and read back as true when nonzero.
        dest.writeByte((byte) (m_unseenFlag ? 1 : 0));
        dest.writeString(m_attachmentId);
        dest.writeString(m_transcriptionText);
        dest.writeParcelable(m_contactPhoneEntry, 0);
        dest.writeInt(startIndexInName);
        dest.writeInt(endIndexInName);
    }
    
    public String getDisplayNameToShow()
    {
        String retVal = null;
        do
        {
            // Prefers the contact's display name when a contact is attached and that name is
            // non-empty. Otherwise it falls back to getUsername of a Uri built from the caller
            // endpoint.
            if (m_contactPhoneEntry != null)
            {
                if(!TextUtils.isEmpty(m_contactPhoneEntry.getDisplayNameToShow()))
                {
                    retVal = m_contactPhoneEntry.getDisplayNameToShow();
                    break;
                }
            }
            
            // Reached when there is no contact or its name is empty; the break above skips this
            // line in the other case.
            retVal = new Uri(getFromEndpoint()).getUsername();
            
        }while (false);

        return retVal;
    }
    
    public enum VVM_STATE
    {
        STATE_INBOX,
        STATE_SAVED,
        STATE_DELETED
    }
    
    public void setSearch(String searchString)
    {
        // An empty or null search string changes nothing, so indexes from an earlier search
        // remain.
        if(!TextUtils.isEmpty(searchString))
        {
            if(m_contactPhoneEntry != null)
            {
                // Check for the search text on the name
                if(TextUtils.equals(m_contactPhoneEntry.getDisplayNameToShow() ,m_contactPhoneEntry.displayName)) {
                    // Runs only when the shown name is the displayName field. Both sides are
                    // lower-cased, so "lop" in "Ana Lopez" gives start 4 and end 7. With no match,
                    // indexOf gives -1 and end becomes -1 plus the search length.
                    startIndexInName =
                    m_contactPhoneEntry.displayName.toLowerCase().indexOf(searchString.toLowerCase());
                    endIndexInName = startIndexInName + searchString.toLowerCase().length();
                }
                // Check for the search text on the number
                else if(!TextUtils.isEmpty(m_contactPhoneEntry.normalizedNumber))
                {
                    // numberFormatted is filled in only when it is empty, from the normalized
                    // number; the search itself then runs on normalizedNumber.
                    if (TextUtils.isEmpty(m_contactPhoneEntry.numberFormatted))
                    {
                        // Format the phone number for UX
                        m_contactPhoneEntry.numberFormatted = NumberUtils.getFormattedPhoneNumberForUx(m_contactPhoneEntry.normalizedNumber);
                    }
                    // Elements 0 and 1 of the returned array become the start and end indexes.
                    int [] startEndIndexes = NumberUtils.findSearchIndexesInNumber(searchString, m_contactPhoneEntry.normalizedNumber);
                    startIndexInName = startEndIndexes[0];
                    endIndexInName = startEndIndexes[1];
                }
           
            }
        }
    }
}
