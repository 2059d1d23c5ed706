/*
 * Serves an in-process MMtelSession over binder by extending IMMTelSession.Stub and forwarding
 * each method to that session. Most methods return the session's value unchanged. The four enum
 * getters instead send the enum's int code, and put a fixed enum member in place of a null from
 * the session. IMMTelSessionImpl performs the reverse mapping on the calling side.
 */
package android.aidl.oblafen.mmtel;

import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallProperties;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.ConferenceParticipant;
import oblafen.telephony.EndReason;

public class IMMTelSessionBinder extends IMMTelSession.Stub {
    /**
     * Wrapped session, fixed at construction. Every method here reads from it or acts on it
     * without a null check, so it must not be null.
     */
    private final MMtelSession session;

    public IMMTelSessionBinder(MMtelSession session) {
        this.session = session;
    }

    public long getActiveTimestamp() {
        return this.session.getActiveTimestamp();
    }

    public String getAudioCodec(boolean isLocal) {
        return this.session.getAudioCodec(isLocal);
    }

    /**
     * The interface carries an int, so the enum is sent as its code. A null media type is reported
     * as MEDIA_NONE; reading .code on null would throw NullPointerException instead.
     */
    public int getAudioMediaType() {
        CallMediaType audioMediaType = this.session.getAudioMediaType();
        if (audioMediaType == null) {
            audioMediaType = CallMediaType.MEDIA_NONE;
        }
        return audioMediaType.code;
    }

    public int getCallHealth() {
        return this.session.getCallHealth();
    }

    public int getCallPrivacy() {
        return this.session.getCallPrivacy();
    }

    public CallProperties getCallProperties() {
        return this.session.getCallProperties();
    }

    public String getDebugStats() {
        return this.session.getDebugStats();
    }

    public String getDialingCommand() {
        return this.session.getDialingCommand();
    }

    public String getDtmfString() {
        return this.session.getDtmfString();
    }

    public long getDuration() {
        return this.session.getDuration();
    }

    /**
     * Same int mapping as the media types: a missing end reason is sent as EndReason.Unknown's
     * code.
     */
    public int getEndReason() {
        EndReason endReason = this.session.getEndReason();
        if (endReason == null) {
            endReason = EndReason.Unknown;
        }
        return endReason.code;
    }

    public String getLocalURI() {
        return this.session.getLocalURI();
    }

    public String getOblafenClientId() {
        return this.session.getOblafenClientId();
    }

    /**
     * Both arguments are handed to the session unchanged; which mediaType strings it accepts is
     * decided by the session, not here.
     */
    public String[] getOfferedCodecs(boolean isLocal, String mediaType) {
        return this.session.getOfferedCodecs(isLocal, mediaType);
    }

    public ConferenceParticipant[] getParticipants() {
        return this.session.getParticipants();
    }

    public String getRemoteDisplayName() {
        return this.session.getRemoteDisplayName();
    }

    public String getRemoteDisplayNameHistoryInfo() {
        return this.session.getRemoteDisplayNameHistoryInfo();
    }

    public String getRemoteURI() {
        return this.session.getRemoteURI();
    }

    public String getRemoteUriHistoryInfo() {
        return this.session.getRemoteUriHistoryInfo();
    }

    public String getResponseReason() {
        return this.session.getResponseReason();
    }

    public int getResponseStatusCode() {
        return this.session.getResponseStatusCode();
    }

    public String getSessionId() {
        return this.session.getSessionId();
    }

    /**
     * A null state is sent as STATE_NONE's code, so the caller gets a valid CallState code rather
     * than a failure on this side.
     */
    public int getState() {
        CallState state = this.session.getState();
        if (state == null) {
            state = CallState.STATE_NONE;
        }
        return state.code;
    }

    public String getSubject() {
        return this.session.getSubject();
    }

    public String getVideoCodec(boolean isLocal) {
        return this.session.getVideoCodec(isLocal);
    }

    /**
     * Mirrors getAudioMediaType for the video stream, with the same MEDIA_NONE fallback for null.
     */
    public int getVideoMediaType() {
        CallMediaType videoMediaType = this.session.getVideoMediaType();
        if (videoMediaType == null) {
            videoMediaType = CallMediaType.MEDIA_NONE;
        }
        return videoMediaType.code;
    }

    public boolean hasBeenActive() {
        return this.session.hasBeenActive();
    }

    public boolean isConsultantCall() {
        return this.session.isConsultantCall();
    }

    public boolean isDialingCommandWaiting() {
        return this.session.isDialingCommandWaiting();
    }

    public boolean isEmergencyCall() {
        return this.session.isEmergencyCall();
    }

    public boolean isIncoming() {
        return this.session.isIncoming();
    }

    public boolean isInitiatedAsVideoCall() {
        return this.session.isInitiatedAsVideoCall();
    }

    public boolean isMergeableCall() {
        return this.session.isMergeableCall();
    }

    public boolean isMuteEnabled() {
        return this.session.isMuteEnabled();
    }

    public boolean isPotentialSpam() {
        return this.session.isPotentialSpam();
    }

    public boolean isRecipientCall() {
        return this.session.isRecipientCall();
    }

    public boolean isVideoActive() {
        return this.session.isVideoActive();
    }

    /**
     * The three commands below act on the wrapped session directly and return nothing; any effect
     * is seen only through the session's own getters, such as isDialingCommandWaiting and
     * isMuteEnabled.
     */
    public void resumeDialingCommand() {
        this.session.resumeDialingCommand();
    }

    public void setMuteEnabled(boolean isEnabled) {
        this.session.setMuteEnabled(isEnabled);
    }

    public void stopDialingCommand() {
        this.session.stopDialingCommand();
    }
}
