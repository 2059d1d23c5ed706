/*
 * A mutable greeting record: its type, creation and update times in milliseconds, duration in
 * seconds, active flag, linked attachment id and server uid. The copy constructor duplicates all
 * of them, including the uid. toDebugString prints everything except the uid, and
 * toDebugStringInternal appends it.
 */
package com.pelvatix.visualvoicemail.internal.data;

import com.pelvatix.visualvoicemail.api.data.IVzGreeting;
import com.pelvatix.visualvoicemail.api.enums.GreetingType;

/**
 * A greeting as stored in the VzGreeting table. The uid is the server's IMAP uid in the
 * greetings mailbox; the application sees IVzGreeting only.
 */
public class VzGreeting implements IVzGreeting
{
    private String id = null;
    private GreetingType type = null;
    private long initialTimeMillis = 0L;
    private long updateTimeMillis = 0L;
    private int durationSecs = 0;
    /**
     * False until set, and isValid ignores it.
     */
    private boolean activeFlag = false;
    /**
     * Empty rather than null by default, so isValid passes on this field until a setter stores
     * null.
     */
    private String attachmentId = "";
    /**
     * 0 until set; left out of toDebugString.
     */
    private long uid = 0L;

    public VzGreeting()
    {
    }

    /**
     * Copies the uid too, so the copy keeps the same server uid as the original.
     */
    public VzGreeting(VzGreeting other)
    {
        this.id = other.id;
        this.type = other.type;
        this.initialTimeMillis = other.initialTimeMillis;
        this.updateTimeMillis = other.updateTimeMillis;
        this.durationSecs = other.durationSecs;
        this.activeFlag = other.activeFlag;
        this.attachmentId = other.attachmentId;
        this.uid = other.uid;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public GreetingType getType()
    {
        return type;
    }

    public void setType(GreetingType type)
    {
        this.type = type;
    }

    public long getInitialTimeMillis()
    {
        return initialTimeMillis;
    }

    public void setInitialTimeMillis(long initialTimeMillis)
    {
        this.initialTimeMillis = initialTimeMillis;
    }

    public long getUpdateTimeMillis()
    {
        return updateTimeMillis;
    }

    public void setUpdateTimeMillis(long updateTimeMillis)
    {
        this.updateTimeMillis = updateTimeMillis;
    }

    public int getDurationSecs()
    {
        return durationSecs;
    }

    public void setDurationSecs(int durationSecs)
    {
        this.durationSecs = durationSecs;
    }

    public boolean getActiveFlag()
    {
        return activeFlag;
    }

    public void setActiveFlag(boolean activeFlag)
    {
        this.activeFlag = activeFlag;
    }

    public String getAttachmentId()
    {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId)
    {
        this.attachmentId = attachmentId;
    }

    public long getUid()
    {
        return uid;
    }

    public void setUid(long uid)
    {
        this.uid = uid;
    }

    /**
     * Valid when every column that the VzGreeting table declares NOT NULL has a value.
     */
    public boolean isValid()
    {
        // Only id, type and attachmentId are checked. An empty id fails, but an empty attachmentId
        // passes, and times, duration and uid may stay 0.
        return (id != null) && !id.equals("") &&
                (type != null) &&
                (attachmentId != null);
    }

    @Override
    public String toDebugString()
    {
        return "[id=" + id +
                "][type=" + type +
                "][initialTimeMillis=" + initialTimeMillis +
                "][updateTimeMillis=" + updateTimeMillis +
                "][durationSecs=" + durationSecs +
                "][activeFlag=" + activeFlag +
                "][attachmentId=" + attachmentId + "]";
    }

    public String toDebugStringInternal()
    {
        // Example: a greeting with attachment id a1 and uid 42 ends in
        // ...[attachmentId=a1][uid=42].
        return toDebugString() + "[uid=" + uid + "]";
    }
}
