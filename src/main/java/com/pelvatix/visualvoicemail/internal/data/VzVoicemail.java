/*
 * A mutable voicemail record: sender and recipient endpoints, creation and update times in
 * milliseconds, duration in seconds, priority, sensitivity, unseen flag, attachment id,
 * transcription state, result and text, plus the server uid and original uid. The defaults make a
 * new object unseen with an unknown transcription, so isValid still needs the id, both endpoints,
 * priority and sensitivity to be set. toDebugString prints all fields but the uids, and
 * toDebugStringInternal appends them.
 */
package com.pelvatix.visualvoicemail.internal.data;

import com.pelvatix.visualvoicemail.api.data.IVzVoicemail;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionResult;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionState;
import com.pelvatix.visualvoicemail.api.enums.VoicemailPriority;
import com.pelvatix.visualvoicemail.api.enums.VoicemailSensitivity;

/**
 * A voicemail message as stored in the VzVoicemail table. The uid and original uid are the
 * server's IMAP uids and stay inside the library: the application sees IVzVoicemail only.
 */
public class VzVoicemail implements IVzVoicemail
{
    private String id = null;
    private String fromEndpoint = null;
    private String toEndpoint = null;
    /**
     * 0 until set; this class never fills in the times or the duration itself.
     */
    private long initialTimeMillis = 0L;
    private long updateTimeMillis = 0L;
    private int durationSecs = 0;
    /**
     * No default here, so priority and sensitivity stay null until set, and isValid fails on
     * either.
     */
    private VoicemailPriority priority = null;
    private VoicemailSensitivity sensitivity = null;
    /**
     * Defaults to true, so a record counts as unseen until setUnseenFlag(false) is called.
     */
    private boolean unseenFlag = true;
    /**
     * The attachment and transcription fields start non-null so they already pass isValid; setting
     * any of them to null makes the record invalid.
     */
    private String attachmentId = "";
    private TranscriptionState transcriptionState = TranscriptionState.UNKNOWN;
    private TranscriptionResult transcriptionResult = TranscriptionResult.UNKNOWN;
    /**
     * toDebugString prints the full text, so long transcriptions make long debug lines.
     */
    private String transcriptionText = "";
    private long uid = 0L;
    /**
     * Kept apart from uid and copied along with it; nothing in this class compares the two.
     */
    private long originalUid = 0L;

    public VzVoicemail()
    {
    }

    /**
     * Copies every field, so the copy can be handed out while the original stays in a list.
     */
    public VzVoicemail(VzVoicemail other)
    {
        // Strings and enums are copied by reference; the copy is independent because those types
        // are immutable and each field is reassigned only through setters.
        this.id = other.id;
        this.fromEndpoint = other.fromEndpoint;
        this.toEndpoint = other.toEndpoint;
        this.initialTimeMillis = other.initialTimeMillis;
        this.updateTimeMillis = other.updateTimeMillis;
        this.durationSecs = other.durationSecs;
        this.priority = other.priority;
        this.sensitivity = other.sensitivity;
        this.unseenFlag = other.unseenFlag;
        this.attachmentId = other.attachmentId;
        this.transcriptionState = other.transcriptionState;
        this.transcriptionResult = other.transcriptionResult;
        this.transcriptionText = other.transcriptionText;
        this.uid = other.uid;
        this.originalUid = other.originalUid;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getFromEndpoint()
    {
        return fromEndpoint;
    }

    public void setFromEndpoint(String fromEndpoint)
    {
        this.fromEndpoint = fromEndpoint;
    }

    public String getToEndpoint()
    {
        return toEndpoint;
    }

    public void setToEndpoint(String toEndpoint)
    {
        this.toEndpoint = toEndpoint;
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

    public VoicemailPriority getPriority()
    {
        return priority;
    }

    public void setPriority(VoicemailPriority priority)
    {
        this.priority = priority;
    }

    public VoicemailSensitivity getSensitivity()
    {
        return sensitivity;
    }

    public void setSensitivity(VoicemailSensitivity sensitivity)
    {
        this.sensitivity = sensitivity;
    }

    public boolean getUnseenFlag()
    {
        return unseenFlag;
    }

    public void setUnseenFlag(boolean unseenFlag)
    {
        this.unseenFlag = unseenFlag;
    }

    public String getAttachmentId()
    {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId)
    {
        this.attachmentId = attachmentId;
    }

    public TranscriptionState getTranscriptionState()
    {
        return transcriptionState;
    }

    public void setTranscriptionState(TranscriptionState transcriptionState)
    {
        this.transcriptionState = transcriptionState;
    }

    public TranscriptionResult getTranscriptionResult()
    {
        return transcriptionResult;
    }

    public void setTranscriptionResult(TranscriptionResult transcriptionResult)
    {
        this.transcriptionResult = transcriptionResult;
    }

    public String getTranscriptionText()
    {
        return transcriptionText;
    }

    public void setTranscriptionText(String transcriptionText)
    {
        this.transcriptionText = transcriptionText;
    }

    public long getUid()
    {
        return uid;
    }

    public void setUid(long uid)
    {
        this.uid = uid;
    }

    public long getOriginalUid()
    {
        return originalUid;
    }

    public void setOriginalUid(long originalUid)
    {
        this.originalUid = originalUid;
    }

    /**
     * Valid when every column that the VzVoicemail table declares NOT NULL has a value.
     */
    public boolean isValid()
    {
        // Worked case: new VzVoicemail() with id "v1", both endpoints, a priority and a
        // sensitivity set returns true. Leave priority null and it returns false. An id of ""
        // fails even with all else set. Times, duration and both uids are never checked.
        return (id != null) && !id.equals("") &&
                (fromEndpoint != null) &&
                (toEndpoint != null) &&
                (priority != null) &&
                (sensitivity != null) &&
                (attachmentId != null) &&
                (transcriptionState != null) &&
                (transcriptionResult != null) &&
                (transcriptionText != null);
    }

    @Override
    public String toDebugString()
    {
        return "[id=" + id +
                "][fromEndpoint=" + fromEndpoint +
                "][toEndpoint=" + toEndpoint +
                "][initialTimeMillis=" + initialTimeMillis +
                "][updateTimeMillis=" + updateTimeMillis +
                "][durationSecs=" + durationSecs +
                "][priority=" + priority +
                "][sensitivity=" + sensitivity +
                "][unseenFlag=" + unseenFlag +
                "][attachmentId=" + attachmentId +
                "][transcriptionState=" + transcriptionState +
                "][transcriptionResult=" + transcriptionResult +
                "][transcriptionText=" + transcriptionText + "]";
    }

    /**
     * The debug string with the server uids, for the library's own logs.
     */
    public String toDebugStringInternal()
    {
        // Example tail for a record with uid 7 and no original uid set:
        // ...[transcriptionText=][uid=7][originalUid=0].
        return toDebugString() + "[uid=" + uid + "][originalUid=" + originalUid + "]";
    }
}
