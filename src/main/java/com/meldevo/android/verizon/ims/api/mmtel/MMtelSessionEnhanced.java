/*
 * Adapts one SipMediaCall to the MMtel session interface by turning the call's numeric call type,
 * SIP state and hold flags into CallState and CallMediaType values, and by passing mute, volume,
 * hold, DTMF and close requests on to the call. The constructor fixes the session id, the
 * video-initiated flag and the spam flag, and later setSessionId calls report id changes to the
 * shared call appearance controller. Video offers work through the forced offering state:
 * onVideoOffered sets it, and both getState and getVideoMediaType read it back until
 * onVideoOfferRejected clears it. A separate video state bitmask, hold timestamp and line index
 * are kept here for callers.
 */
package com.meldevo.android.verizon.ims.api.mmtel;

import android.net.sip.SipSession;
import android.telecom.VideoProfile;
import android.text.TextUtils;

import com.meldevo.android.verizon.ims.api.controllers.SipManagerController;
import com.meldevo.android.verizon.ims.api.service.TelephonyServiceEnhanced;
import com.meldevo.android.verizon.ims.api.utils.EnhancedDialerUtils;
import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallState;
import oblafen.mmtel.DTMFKey;

import verizon.net.sip.SipMediaCall;

public class MMtelSessionEnhanced extends MMtelSessionAbstractEnhanced {

    private static final String TAG = "MMtelSessionEnhanced";

    /**
     * Used only by setSessionId, to reach the shared call appearance controller when the id
     * changes.
     */
    private SipManagerController sipManagerController;
    /**
     * May be null or replaced through setSipMediaCall; nearly every query checks it and falls back
     * to a neutral value when it is null.
     */
    private SipMediaCall sipMediaCall;
    private String sessionId;
    private String uri;
    private String displayName;
    private boolean isConferenceCall;
    /**
     * Set to the wall-clock millis when a hold is requested and to -1 after continueHold; it stays
     * 0 if neither has run.
     */
    private long onHoldSinceTimestamp;
    /**
     * Bitmask of VideoProfile state flags, built by setVideoState, addVideoState and
     * removeVideoState; getVideoMediaType tests its paused bit.
     */
    private int videoStateBitmask;
    /**
     * Starts at -1, meaning no line has been assigned, until setLineIndex is called.
     */
    private int lineIndex;

    /**
     * The sipMediaCall must be non-null because its call id and call type are read straight away.
     */
    public MMtelSessionEnhanced(SipManagerController sipManagerController, SipMediaCall sipMediaCall, String localUri, String uri, String tempSessionId) {
        this.sipManagerController = sipManagerController;
        this.sipMediaCall = sipMediaCall;

        sessionId = sipMediaCall.getCallId();
        Log.add(TAG, ": <init>: sessionId=", sessionId);
        // An empty or null call id from the SIP layer falls back to tempSessionId, which
        // setSessionId can later swap for the real id.
        if (TextUtils.isEmpty(sessionId)) {
            Log.add(TAG, ": <init>: callId is empty, use tempSessionId: ", tempSessionId);
            this.sessionId = tempSessionId;
        }

        // Only call type 2 marks the call as initiated with video; types 1 and 3 also count as
        // video in isVideoActive but not here.
        isInitiatedAsVideoCall = sipMediaCall.getCallType() == 2;

        this.uri = uri;
        this.isPotentialSpam = isPotentialSpam(uri);
        this.localUri = localUri;

        lineIndex = -1;
    }

    /**
     * Add any of the video call states.
     * For Enhanced Dialer
     */
    public void addVideoState(int newState) {
        Log.addLog(TAG, ": addVideoState: stateToAdd=", newState, " oldState=", videoStateBitmask);
        videoStateBitmask |= newState;
        Log.addLog(TAG, ": addVideoState: newState=", videoStateBitmask);
    }

    /**
     * Closes the current call if there is one; the field keeps its reference.
     */
    public void clearSipMediaCall() {
        Log.addLog("MMtelSessionEnhanced: clearSipMediaCall");
        if (sipMediaCall != null) {
            sipMediaCall.close();
        }
    }

    /**
     * Resumes the held call and sets onHoldSinceTimestamp to -1, but only when a call object
     * exists; otherwise the timestamp keeps its old value.
     */
    public void continueHold(int sipMediaCallId) {
        if (sipMediaCall != null) {
            sipMediaCall.continueCall(sipMediaCallId);
            onHoldSinceTimestamp = -1;
        }
    }

    @Override
    public long getActiveTimestamp() {
        return activeTimestamp;
    }

    @Override
    public String getAudioCodec(boolean isLocalSdp) {
        // The codec is asked of the enhanced telephony service with this session as the key; any
        // other service type, or no call, gives "unknown".
        if (sipMediaCall != null && telephonyService instanceof TelephonyServiceEnhanced) {
            return ((TelephonyServiceEnhanced) telephonyService).getAudioCodec(this);
        }

        return "unknown";
    }

    @Override
    public CallMediaType getAudioMediaType() {
        Log.addLog("MMtelSessionEnhanced: getAudioMediaType");
        if (sipMediaCall != null) {
            int audioCallType = sipMediaCall.getCallType();
            // call type 0 is audio only, 1 to 3 are video calls
            if (audioCallType == 0) {
                CallMediaType result = CallMediaType.MEDIA_SEND_RECEIVE;
                if (isLocallyOnHold() && !isRemoteOnHold()) {
                    result = CallMediaType.MEDIA_RECEIVE_ONLY;
                } else if (!isLocallyOnHold() && isRemoteOnHold()) {
                    result = CallMediaType.MEDIA_SEND_ONLY;
                } else if (isLocallyOnHold() && isRemoteOnHold()) {
                    result = CallMediaType.MEDIA_INACTIVE;
                }
                Log.addLog("MMtelSessionEnhanced: getAudioMediaType: returns " + result);
                return result;
            } else if (audioCallType == 1
                    || audioCallType == 2
                    || audioCallType == 3) {
                Log.addLog("MMtelSessionEnhanced: getAudioMediaType: returns " + CallMediaType.MEDIA_SEND_RECEIVE);
                return CallMediaType.MEDIA_SEND_RECEIVE;
            }
        }
        return CallMediaType.MEDIA_NONE;
    }

    @Override
    public int getCallConnectionType() {
        return 0;
    }

    @Override
    public int getCallPrivacy() {
        Log.addLog("MMtelSessionEnhanced: getCallPrivacy: returns 0");
        return 0;
    }

    @Override
    public String getDebugStats() {
        Log.addLog("MMtelSessionEnhanced: getDebugStats: returns ");
        return "";
    }

    @Override
    public long getDuration() {
        long duration = 0;
        // Whole seconds since the call went active, using integer division: activeTimestamp 10,000
        // with a current time of 75,500 gives 65; a timestamp of zero or less gives 0.
        if (activeTimestamp > 0) {
            duration = (System.currentTimeMillis() - activeTimestamp) / 1000;
        }
        Log.addLog(TAG, ": getDuration: duration=", duration);
        return duration;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    @Override
    public String getLocalURIAbstract() {
        Log.addLog("MMtelSessionEnhanced: getLocalURIAbstract: returns " + localUri);
        return localUri;
    }

    @Override
    public int getLocalVideoOrientation() {
        int localOrientation = 0;
        // isVideoActive also checks that sipMediaCall is non-null, so the call object is only
        // touched here for video calls; audio calls report 0.
        if (isVideoActive()) {
            localOrientation = sipMediaCall.getLocalOrientation();
        }
        Log.addLog(TAG, ": getLocalVideoOrientation: localOrientation=", localOrientation);
        return localOrientation;
    }

    public int getMaxVolume() {
        int max = -1;
        if (sipMediaCall != null) {
            max = sipMediaCall.getMaxVolume();
        }
        Log.add(TAG, ": getMaxVolume: max=", max);
        return max;
    }

    @Override
    public String[] getOfferedCodecs(boolean isLocalSdp, String criteria) {
        // An empty array is always returned, whatever the arguments.
        String[] result = new String[0];
        Log.addLog("MMtelSessionEnhanced: getOfferedCodecs: isOutgoing = " + isLocalSdp, ", type=" + criteria + ", returns " + result);
        return result;
    }

    public long getOnHoldSinceTimestamp() {
        return onHoldSinceTimestamp;
    }

    @Override
    public String getRemoteDisplayName() {
        return displayName;
    }

    @Override
    public String getRemoteURI() {
        Log.addLog("MMtelSessionEnhanced: getRemoteURI: returns " + uri);
        return uri;
    }

    @Override
    public int getRemoteVideoOrientation() {
        int remoteOrientation = 0;
        if (isVideoActive()) {
            remoteOrientation = sipMediaCall.getRemoteOrientation();
        }
        Log.addLog(TAG, ": getRemoteVideoOrientation: remoteOrientation=", remoteOrientation);
        return remoteOrientation;
    }

    @Override
    public int getResponseStatusCode() {
        Log.addLog("MMtelSessionEnhanced: getResponseStatusCode");
        if (sipMediaCall != null) {
            // Only two SIP state codes map to response codes, 6 to 200 and 7 to 480; every other
            // state, or a missing call, gives -1.
            switch (sipMediaCall.getState()) {
                case 6:
                    Log.addLog("MMtelSessionEnhanced: getResponseStatusCode: return 200");
                    return 200;
                case 7:
                    Log.addLog("MMtelSessionEnhanced: getResponseStatusCode: return 480");
                    return 480;
                default:
                    return -1;
            }
        }
        return -1;
    }

    @Override
    public String getSessionId() {
        Log.addLog("MMtelSessionEnhanced: getSessionId: sessionId=", sessionId);
        return sessionId;
    }

    public SipMediaCall getSipMediaCall() {
        return sipMediaCall;
    }

    @Override
    public long getStartCallTimestamp() {
        return startCallTime;
    }

    @Override
    public CallState getState() {
        if (sipMediaCall != null) {
            Log.addLog("MMtelSessionEnhanced: getState: sipMediaCall.getState=" + SipSession.State.toString(sipMediaCall.getState()));
            // The raw SipSession state code is mapped to a CallState, and the same codes are
            // logged through SipSession.State.toString.
            switch (sipMediaCall.getState()) {
                case 0:
                    // In state 0 a forced state overrides the result only when it is
                    // STATE_TERMINATED; any other forced value is ignored here.
                    if (forcedOfferingState == CallState.STATE_TERMINATED) {
                        Log.addLog("MMtelSessionEnhanced: getState: returns " + forcedOfferingState);
                        return forcedOfferingState;
                    }
                    Log.addLog("MMtelSessionEnhanced: getState: returns " + CallState.STATE_NONE);
                    return CallState.STATE_NONE;
                case 3:
                case 4:
                    Log.addLog("MMtelSessionEnhanced: getState: returns " + CallState.STATE_RINGING);
                    return CallState.STATE_RINGING;
                case 5:
                case 6:
                case 7:
                    Log.addLog("MMtelSessionEnhanced: getState: returns " + CallState.STATE_DIALING);
                    return CallState.STATE_DIALING;
                case 8:
                    // In state 8 any non-null forced state, such as the one set by onVideoOffered,
                    // replaces STATE_ACTIVE, so a pending video offer shows through getState.
                    if (forcedOfferingState != null) {
                        Log.addLog("MMtelSessionEnhanced: getState: returns " + forcedOfferingState);
                        return forcedOfferingState;
                    }
                    Log.addLog("MMtelSessionEnhanced: getState: returns " + CallState.STATE_ACTIVE);
                    return CallState.STATE_ACTIVE;
                case 101:
                    // In state 101 the call is still reported active if it is held in any way;
                    // when it is not held, control falls through to STATE_NONE.
                    EnhancedDialerUtils.SIP_MEDIA_CALL_HOLD_STATE holdState = EnhancedDialerUtils.getSipMediaHoldState(sipMediaCall.isOnHold());
                    if (holdState != EnhancedDialerUtils.SIP_MEDIA_CALL_HOLD_STATE.SIP_MEDIA_CALL_NOT_HOLD) {
                        Log.addLog("MMtelSessionEnhanced: getState: returns " + CallState.STATE_ACTIVE + " [holdState = " + holdState + "]");
                        return CallState.STATE_ACTIVE;
                    }
                    break;
                default:
                    break;
            }
        }
        Log.addLog("MMtelSessionEnhanced: getState: unmatched case, returns " + CallState.STATE_NONE);
        return CallState.STATE_NONE;
    }

    @Override
    public String getSubject() {
        return null;
    }

    @Override
    public String getVideoCodec(boolean isLocalSdp) {
        Log.addLog("MMtelSessionEnhanced: getVideoCodec: isOutgoing = " + isLocalSdp, ", returns unknown");
        return "unknown";
    }

    @Override
    public CallMediaType getVideoMediaType() {
        if (sipMediaCall != null) {
            // The paused bit comes from the locally kept bitmask, not from the call, so it only
            // reflects what setVideoState, addVideoState or removeVideoState recorded.
            boolean isVideoPaused = (videoStateBitmask & VideoProfile.STATE_PAUSED) == VideoProfile.STATE_PAUSED;
            int videoCallType = sipMediaCall.getCallType();
            if (videoCallType == 0) {
                // An audio-only call reports two-way video only while getState gives
                // STATE_ACTIVE_VIDEO_OFFER_RECEIVED, that is, while a video offer is pending and
                // the SIP state is 8.
                if (getState() == CallState.STATE_ACTIVE_VIDEO_OFFER_RECEIVED) {
                    Log.addLog("MMtelSessionEnhanced: getVideoMediaType: returns " + CallMediaType.MEDIA_SEND_RECEIVE);
                    return CallMediaType.MEDIA_SEND_RECEIVE;
                }
                Log.addLog("MMtelSessionEnhanced: getVideoMediaType: returns " + CallMediaType.MEDIA_NONE);
                return CallMediaType.MEDIA_NONE;
            } else if (videoCallType == 1) {
                if (isVideoPaused) {
                    Log.addLog("MMtelSessionEnhanced: getVideoMediaType: returns " + CallMediaType.MEDIA_INACTIVE
                            + " (MEDIA_SEND_ONLY)");
                    return CallMediaType.MEDIA_INACTIVE;
                }
                Log.addLog("MMtelSessionEnhanced: getVideoMediaType: returns " + CallMediaType.MEDIA_SEND_ONLY);
                return CallMediaType.MEDIA_SEND_ONLY;
            } else if (videoCallType == 2) {
                if (isVideoPaused) {
                    Log.addLog("MMtelSessionEnhanced: getVideoMediaType: returns " + CallMediaType.MEDIA_INACTIVE
                            + " (MEDIA_SEND_RECEIVE)");
                    return CallMediaType.MEDIA_INACTIVE;
                }
                Log.addLog("MMtelSessionEnhanced: getVideoMediaType: returns " + CallMediaType.MEDIA_SEND_RECEIVE);
                return CallMediaType.MEDIA_SEND_RECEIVE;
            } else if (videoCallType == 3) {
                if (isVideoPaused) {
                    Log.addLog("MMtelSessionEnhanced: getVideoMediaType: returns " + CallMediaType.MEDIA_INACTIVE
                            + " (MEDIA_RECEIVE_ONLY)");
                    return CallMediaType.MEDIA_INACTIVE;
                }
                Log.addLog("MMtelSessionEnhanced: getVideoMediaType: returns " + CallMediaType.MEDIA_RECEIVE_ONLY);
                return CallMediaType.MEDIA_RECEIVE_ONLY;
            }
        }
        return CallMediaType.MEDIA_NONE;
    }


    /**
     * Gets the video state.
     * For Enhanced Dialer
     */
    public int getVideoState() {
        Log.addLog(TAG, ": getVideoState: state=", videoStateBitmask);
        return videoStateBitmask;
    }

    @Override
    public boolean hasBeenActive() {
        return hasBeenActived;
    }

    @Override
    public boolean is1XCall() {
        return false;
    }

    @Override
    public boolean isAcceptedAsCsCall() {
        Log.addLog("MMtelSessionEnhanced: isAcceptedAsCsCall: returns = false");
        return false;
    }

    public boolean isConferenceCall() {
        return isConferenceCall;
    }

    @Override
    public boolean isConsultantCall() {
        return isConsultantCall;
    }

    /**
     * Delegates to the call object when there is one; with no call the answer is false.
     */
    public boolean isInCall() {
        if (sipMediaCall != null) {
            Log.addLog("MMtelSessionEnhanced: isInCall = true");
            return sipMediaCall.isInCall();
        }
        Log.addLog("MMtelSessionEnhanced: isInCall = false");
        return false;
    }

    @Override
    public boolean isIncoming() {
        return incoming;
    }

    @Override
    public boolean isInitiatedAsVideoCall() {
        Log.addLog("MMtelSessionEnhanced: isInitiatedAsVideoCall: returns = " + isInitiatedAsVideoCall);
        return isInitiatedAsVideoCall;
    }

    @Override
    public boolean isLocallyOnHold() {
        return isOnHold;
    }

    @Override
    public boolean isMergeableCall() {
        // Mergeable needs a remote URI, local URI and session id, a remote URI not starting with
        // "*", a remote URI not contained in the local URI, and no active video; for example, a
        // remote URI of "*67" is never mergeable.
        return uri != null && localUri != null && sessionId != null && !uri.startsWith("*")
                && !localUri.contains(uri) && !isVideoActive();
    }

    @Override
    public boolean isMuteEnabled() {
        // With no call object, mute reads as false.
        boolean result = (sipMediaCall != null && sipMediaCall.isMuted()) ? true : false;
        Log.addLog("MMtelSessionEnhanced: isMuteEnabled: returns " + result);
        return result;
    }

    @Override
    public boolean isPotentialSpam() {
        return isPotentialSpam;
    }

    @Override
    public boolean isRecipientCall() {
        return isRecipientCall;
    }

    public boolean isRemoteOnHold() {
        return isRemoteOnHold;
    }

    @Override
    public boolean isVideoActive() {
        // Only call types 1, 2 and 3 count as video; type 0 and a missing call give false.
        boolean result = (sipMediaCall != null && (sipMediaCall.getCallType() == 2 ||
                sipMediaCall.getCallType() == 1 ||
                sipMediaCall.getCallType() == 3));
        Log.addLog("MMtelSessionEnhanced: isVideoActive: returns " + result);
        return result;
    }

    /**
     * Called on video offer has been rejected.
     * For Enhanced Dialer
     */
    public void onVideoOfferRejected() {
        Log.addLog("MMtelSessionEnhanced: onVideoOfferRejected");
        // Clearing the forced state first makes getState fall back to the plain SIP mapping before
        // listeners are refreshed.
        setForcedOfferingState(null);
        refreshSessionAndNotify();
    }

    @Override
    public void onVideoOffered(int videoType) {
        Log.addLog("MMtelSessionEnhanced: onVideoOffered: videoDirection = " + videoType);
        // The forced state is set before the refresh and the event, so anything that reads
        // getState in response already sees the offer state, provided the SIP state is 8.
        setForcedOfferingState(CallState.STATE_ACTIVE_VIDEO_OFFER_RECEIVED);
        refreshSessionAndNotify();
        telephonyService.fireOnVideoOffered(getSessionId());
    }

    /**
     * Remove any of the video call states.
     * For Enhanced Dialer
     */
    public void removeVideoState(int stateToRemove) {
        Log.addLog(TAG, ": removeVideoState: stateToRemove=", stateToRemove, " oldState=", videoStateBitmask);
        // Clears only the given bits: removing 1 from a mask of 3 leaves 2, and removing a bit
        // that is not set changes nothing.
        videoStateBitmask &= ~stateToRemove;
        Log.addLog(TAG, ": removeVideoState: newState=", videoStateBitmask);
    }

    @Override
    public void setForcedRemoteUri(Uri client_uri) {
        Log.addLog("MMtelSessionEnhanced: forceRemoteUri: remoteUri = " + client_uri);
        // A null URI leaves the current remote URI unchanged; otherwise the Uri's value replaces
        // it.
        if (client_uri != null) {
            this.uri = client_uri.getValue();
        }
    }

    public void setIsConferenceCall(boolean isConferenceCall) {
        this.isConferenceCall = isConferenceCall;
    }

    public void setIsConsultantCall(boolean isConsultantCall) {
        this.isConsultantCall = isConsultantCall;
    }

    public void setIsRecipientCall(boolean recipientCall) {
        this.isRecipientCall = recipientCall;
    }

    public void setLineIndex(int lineIndex) {
        Log.addLog(TAG, ": setLineIndex: lineIndex = ", lineIndex);
        this.lineIndex = lineIndex;
    }

    @Override
    public void setMuteEnabled(boolean isEnabled) {
        Log.addLog("MMtelSessionEnhanced: setMuteEnabled: isEnabled = " + isEnabled);

        // The call only offers a toggle, so it is flipped only when its current state differs from
        // the requested one; calling this again with the same value does nothing.
        if (sipMediaCall != null && sipMediaCall.isMuted() != isEnabled) {
            Log.addLog("MMtelSessionEnhanced: setMuteEnabled: value different in sipmediacall, toggle");
            sipMediaCall.toggleMute();
         }
    }

    /**
     * Requests hold and records the time at which it was requested; with no call object neither
     * happens.
     */
    public void setOnHold(int sipMediaCallId) {
        if (sipMediaCall != null) {
            sipMediaCall.holdCall(sipMediaCallId);
            onHoldSinceTimestamp = System.currentTimeMillis();
        }
    }

    public void setRemoteDisplayName(String displayName) {
        Log.addLog("MMtelSessionEnhanced: setRemoteDisplayName: displayName=", displayName);
        this.displayName = displayName;
    }

    public void setSessionId(String sessionId) {
        Log.add(TAG, ": setSessionId: sessionId (OLD)=", this.sessionId, " sessionId (NEW)=", sessionId);
        // The controller is told about the change while this.sessionId still holds the old id, so
        // it can replace the old temporary id with the new one; an unchanged id skips the call.
        if (!this.sessionId.equals(sessionId)) {
            sipManagerController.getSharedCallAppearanceController().updateTempSessionId(this.sessionId, sessionId);
        }
        this.sessionId = sessionId;
    }

    /**
     * Replaces the call object without closing the previous one; the session id and
     * video-initiated flag set in the constructor are not recomputed.
     */
    public void setSipMediaCall(SipMediaCall sipMediaCall) {
        this.sipMediaCall = sipMediaCall;
    }

    /**
     * Sets the video state.
     * For Enhanced Dialer
     */
    public void setVideoState(int newState) {
        // Overwrites the whole bitmask, unlike addVideoState and removeVideoState, which change
        // single bits.
        videoStateBitmask = newState;
        Log.addLog(TAG, ": setVideoState: newState=", newState);
    }

    public void setVolume(int value) {
        Log.add(TAG, ": setVolume: value=", value);
        if (sipMediaCall != null) {
            sipMediaCall.setVolume(value);
        }
    }

    @Override
    public void startDtmf(DTMFKey dtmfKey) {
        // The parent handles the key first, then the key's code is sent on the call if one exists.
        super.startDtmf(dtmfKey);

        if (sipMediaCall != null) {
            sipMediaCall.sendDtmf(dtmfKey.code);
        }
    }

}
