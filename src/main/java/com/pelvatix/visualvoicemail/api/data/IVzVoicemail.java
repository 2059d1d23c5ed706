/*
 * Every field has a getter; setters exist only for the update time, the unseen flag and the three
 * transcription fields, so those are the only parts a holder of this interface can change and the
 * rest stays as created.
 */
package com.pelvatix.visualvoicemail.api.data;

import com.pelvatix.visualvoicemail.api.enums.TranscriptionResult;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionState;
import com.pelvatix.visualvoicemail.api.enums.VoicemailPriority;
import com.pelvatix.visualvoicemail.api.enums.VoicemailSensitivity;

/**
 * A voicemail message as the client hands it to the application.
 */
public interface IVzVoicemail
{
    public String getId();

    public String getFromEndpoint();

    public String getToEndpoint();

    public long getInitialTimeMillis();

    public long getUpdateTimeMillis();

    public void setUpdateTimeMillis(long updateTimeMillis);

    public int getDurationSecs();

    public VoicemailPriority getPriority();

    public VoicemailSensitivity getSensitivity();

    /**
     * True means not yet seen, the reverse sense of a seen flag.
     */
    public boolean getUnseenFlag();

    public void setUnseenFlag(boolean unseenFlag);

    public String getAttachmentId();

    public TranscriptionState getTranscriptionState();

    public void setTranscriptionState(TranscriptionState transcriptionState);

    public TranscriptionResult getTranscriptionResult();

    public void setTranscriptionResult(TranscriptionResult transcriptionResult);

    public String getTranscriptionText();

    public void setTranscriptionText(String transcriptionText);

    public String toDebugString();
}
