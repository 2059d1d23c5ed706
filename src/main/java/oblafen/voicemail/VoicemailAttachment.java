/*
 * Holds the stored details of one voicemail or greeting attachment as a mutable bean and lets
 * Android carry it between processes as a Parcelable. The Parcel constructor and writeToParcel
 * form a pair that moves the seven fields through the parcel in one fixed sequence, six strings
 * plus one long. CREATOR is the static entry the framework calls to rebuild an instance, or an
 * empty array of them, from a parcel.
 */
package oblafen.voicemail;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file attached to a voicemail or a greeting (the audio), as stored on the device.
 */
public class VoicemailAttachment implements Parcelable
{
    private String m_id;
    private String m_path;
    private String m_fileName;
    private String m_contentType;
    /**
     * Written as a long, not a string, and left at 0 when never set.
     */
    private long m_size;
    private String m_contentId;
    private String m_debugString;

    /**
     * Leaves every string null and the size 0; Parcel.writeString accepts null, so an unfilled
     * instance can still be written and read back.
     */
    public VoicemailAttachment()
    {
    }

    /**
     * Read order must match writeToParcel.
     */
    protected VoicemailAttachment(Parcel in)
    {
        m_id = in.readString();
        m_path = in.readString();
        m_fileName = in.readString();
        m_contentType = in.readString();
        // The long sits between the fourth and fifth strings; moving it on one side only would
        // shift every later read.
        m_size = in.readLong();
        m_contentId = in.readString();
        m_debugString = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(m_id);
        dest.writeString(m_path);
        dest.writeString(m_fileName);
        dest.writeString(m_contentType);
        dest.writeLong(m_size);
        dest.writeString(m_contentId);
        dest.writeString(m_debugString);
    }

    @Override
    public int describeContents()
    {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    public static final Creator<VoicemailAttachment> CREATOR = new Creator<VoicemailAttachment>()
    {
        @Override
        public VoicemailAttachment createFromParcel(Parcel in)
        {
            return new VoicemailAttachment(in);
        }

        @Override
        public VoicemailAttachment[] newArray(int size)
        {
            // Returns an array of nulls of the given length for Parcel to fill when unpacking an
            // array.
            return new VoicemailAttachment[size];
        }
    };

    public String getId()
    {
        return m_id;
    }

    public void setId(String id)
    {
        m_id = id;
    }

    /** Absolute path of the file on the device. */
    public String getPath()
    {
        return m_path;
    }

    public void setPath(String path)
    {
        m_path = path;
    }

    public String getFileName()
    {
        return m_fileName;
    }

    public void setFileName(String fileName)
    {
        m_fileName = fileName;
    }

    public String getContentType()
    {
        return m_contentType;
    }

    public void setContentType(String contentType)
    {
        m_contentType = contentType;
    }

    public long getSize()
    {
        return m_size;
    }

    public void setSize(long size)
    {
        m_size = size;
    }

    public String getContentId()
    {
        return m_contentId;
    }

    public void setContentId(String contentId)
    {
        m_contentId = contentId;
    }

    public String getDebugString()
    {
        return m_debugString;
    }

    public void setDebugString(String debugString)
    {
        m_debugString = debugString;
    }

    @Override
    public String toString()
    {
        // Leaves out fileName, contentId and debugString, and null fields print as "null"; id "a1"
        // with size 512 gives "VoicemailAttachment:id=a1:path=…:contentType=…:size=512".
        return "VoicemailAttachment:id=" + m_id + ":path=" + m_path + ":contentType=" + m_contentType + ":size=" + m_size;
    }
}
