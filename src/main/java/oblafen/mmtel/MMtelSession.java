package oblafen.mmtel;

import android.content.Context;

import oblafen.Uri;
import oblafen.telephony.ConferenceParticipant;
import oblafen.telephony.EndReason;

/**
 * This interface represents a multimedia telephony session.
 */
public interface MMtelSession {

    /**@hide*/
    String CODEC_H263 = "H263/90000";
    /**@hide*/
    String CODEC_H264 = "H264/90000";
    /**@hide*/
    String CODEC_VP8 = "VP8/90000";

    /**@hide*/
    int REASON_ENDED_LINE_BUSY = 486;
    /**@hide*/
    int REASON_ENDED_MEDIA_TRANSPORT_NOT_AVAILABLE = -10;
    /**@hide*/
    int REASON_ENDED_MEDIA_TIMEOUT = 10001;

    /**@hide*/
    int CALL_HEALTH_FINE = 1;
    /**@hide*/
    int CALL_HEALTH_MEDIUM = 2;
    /**@hide*/
    int CALL_HEALTH_POOR = 3;


    /**@hide*/
    String getSessionId();

    /**@hide*/
    String getLocalURI();

    /**@hide*/
    String getRemoteURI();

    /**@hide*/
    void setForcedRemoteUri(Uri uri);

    /**@hide*/
    CallMediaType getAudioMediaType();

    /**@hide*/
    String getAudioCodec(boolean isLocal);

    /**@hide*/
    CallMediaType getVideoMediaType();

    /**@hide*/
    String getVideoCodec(boolean isLocal);

    /**@hide*/
    void setMuteEnabled(boolean isEnabled);

    /**@hide*/
    boolean isMuteEnabled();

    /**@hide*/
    boolean isEmergencyCall();

    /**@hide*/
    void onSessionEstablished(Context applicationContext, CallMediaType audioType, CallMediaType videoType);

    /**@hide*/
    void onSessionFailed(int resultCode);

    /**@hide*/
    void onSessionFailedWithReason(int resultCode, String reason);

    /**@hide*/
    void onSessionEnded(Context applicationContext, int resultCode, EndReason endReason, String endReasonText);

    /**@hide*/
    void onVideoOffered(int resultCode);

    /**@hide*/
    void onCallHold(boolean isOnHold, boolean isRemote);

    /**@hide*/
    boolean onVideoCallHold(boolean isOnHold, boolean isRemote);

    /**@hide*/
    long getDuration();

    /**@hide*/
    String getDtmfString();

    /**@hide*/
    long getStartCallTimestamp();

    /**@hide*/
    String getRemoteDisplayName();

    /**@hide*/
    String getRemoteDisplayNameHistoryInfo();

    /**@hide*/
    String getRemoteUriHistoryInfo();

    /**@hide*/
    int getResponseStatusCode();

    /**@hide*/
    String getResponseReason();

    /**@hide*/
    boolean is1XCall();

    /**@hide*/
    boolean isConsultantCall();

    /**@hide*/
    CallState getState();

    /**@hide*/
    boolean isVideoActive();

    /**@hide*/
    String[] getOfferedCodecs(boolean local, final String mediaType);

    /**@hide*/
    int getRemoteVideoOrientation();

    /**@hide*/
    int getLocalVideoOrientation();

    /**@hide*/
    ConferenceParticipant[] getParticipants();

    /**@hide*/
    int getCallPrivacy();

    /**@hide*/
    String getDebugStats();

    /**@hide*/
    String getSubject();

    /**@hide*/
    CallProperties getCallProperties();

    /**@hide*/
    boolean isIncoming();

    /**@hide*/
    boolean hasBeenActive();

    /**@hide*/
    long getActiveTimestamp();

    /**@hide*/
    boolean isPotentialSpam();

    /**@hide*/
    String getOblafenClientId();

    /**@hide*/
    boolean isAcceptedAsCsCall();

    /**@hide*/
    boolean isInitiatedAsVideoCall();

    /**@hide*/
    String getDialingCommand();

    /**@hide*/
    int getCallHealth();

    /**@hide*/
    boolean isDialingCommandWaiting();

    /**@hide*/
    boolean isMergeableCall();

    /**@hide*/
    boolean isRecipientCall();

    /**@hide*/
    void stopDialingCommand();

    /**@hide*/
    void resumeDialingCommand();

    /**@hide*/
    int getCallConnectionType();

    /**@hide*/
    EndReason getEndReason();
}
