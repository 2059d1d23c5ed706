/*
 * Base for a call session that keeps the state shared by concrete sessions: hold flags, end reason
 * and status, connection type and call health. Subclasses supply the session id, state, media
 * types and URIs. Lifecycle callbacks update these fields and then call refreshSessionAndNotify.
 * That method compares the current properties and hold flags with the snapshot taken on the
 * previous refresh and tells the telephony service only about what changed, then stores the new
 * snapshot. initSession is expected first to bind the client id and service; otherwise the service
 * is fetched lazily from the controller singleton.
 */
package com.meldevo.oblafen.mmtel;

import android.content.Context;

import com.meldevo.ndk.sal.opensl.SummitAudioManager;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.oblafen.telephony.TelephonyServiceAbstract;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import oblafen.Uri;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallProperties;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;
import oblafen.service.controllers.OblafenController;
import oblafen.telephony.EndReason;
import oblafen.utils.EmergencyCallbackMode;

public abstract class MMtelSessionAbstract implements MMtelSession {

    private static final String TAG = "MMtelSessionAbstract";

    protected int callHealth = CALL_HEALTH_FINE;
    protected boolean hadAudio = false;
    /**
     * -1 means not yet measured; it is set on establishment and, if still -1, at session end.
     */
    protected int callConnectionType = -1;

    protected boolean isOnHold;
    protected boolean isVideoOnHold;

    /**
     * Hold flags as they were at the last refresh, compared against the live flags to detect a
     * change.
     */
    protected boolean previousLocalOnHold = false;
    protected boolean previousRemoteOnHold = false;

    protected boolean previousLocalVideoOnHold = false;
    protected boolean previousRemoteVideoOnHold = false;

    protected boolean isRecipientCall;

    protected String oblafenClientId;
    protected String localUri;

    protected String endReasonPhrase;
    protected EndReason endReason = EndReason.Unknown;
    protected int endStatusCode = -1; //-1 until a status code is known

    protected TelephonyServiceAbstract telephonyService;

    /**
     * Snapshot defaults, so the first refresh diffs against an initializing state with no audio or
     * video.
     */
    protected CallState previousState = CallState.STATE_INITIALIZING;
    protected CallMediaType previousAudioMediaType = CallMediaType.MEDIA_NONE;
    protected CallMediaType previousVideoMediaType = CallMediaType.MEDIA_NONE;

    protected CallState forcedOfferingState = null;

    /**
     * Set only in initSession when video media is already present; nothing shown here clears it.
     */
    protected boolean isInitiatedAsVideoCall;

    protected boolean isRemoteOnHold;

    protected boolean isRemoteVideoOnHold;

    protected boolean isConsultantCall;

    /**
     * Listener events are dropped silently when no telephony service is available.
     */
    private void fireOnSessionStateChanged(CallProperties newCallProperties, CallProperties oldCallProperties){
        if(this.getTelephonyService() != null){
            this.getTelephonyService().fireOnSessionStateChanged(this.getSessionId(), newCallProperties, oldCallProperties);
        }
    }

    private void fireOnVideoAdded(String id){
        if(this.getTelephonyService() != null){
            this.getTelephonyService().fireOnVideoAdded(id);
        }
    }

    /**
     * If any session known to the service is muted, this session is muted too; the scan stops at
     * the first muted session found.
     */
    private void setMutedIfNeeded() {
        TelephonyServiceAbstract telephonyServiceAbstract = getTelephonyService();
        if (telephonyServiceAbstract != null) {
            final String[] ids = telephonyServiceAbstract.getAllIds();
            if (ids != null && ids.length > 0) {
                for (String id : ids) {
                    MMtelSession session = telephonyServiceAbstract.getSessionWithId(id);
                    if (session != null && session.isMuteEnabled()) {
                        Log.addLog(TAG, ": setMutedIfNeeded: isMuted");
                        setMuteEnabled(true);
                        return;
                    }
                }
            }
        }
    }

    protected void fireOnDialingCommandWaiting(String sessionID, String digits) {
        if (this.getTelephonyService() != null) {
            this.getTelephonyService().fireOnDialingCommandWaiting(sessionID, digits);
        }
    }

    protected void fireOnVideoCallHealthChanged(String sessionID, int callHealth) {
        if (this.getTelephonyService() != null) {
            this.getTelephonyService().fireVideoOnCallHealthChanged(sessionID, callHealth);
        }
    }

    @Override
    public int getCallConnectionType() {
        return callConnectionType;
    }

    @Override
    public int getCallHealth() {
        return callHealth;
    }

    /**
     * Built fresh on every call from the subclass getters, unlike getPreviousCallProperties, which
     * reads the snapshot fields.
     */
    @Override
    public CallProperties getCallProperties() {
        CallProperties callProperties = new CallProperties();
        callProperties.sessionId = getSessionId();
        callProperties.callState = getState();
        callProperties.audioMediaType = getAudioMediaType();
        callProperties.videoMediaType = getVideoMediaType();
        return callProperties;
    }

    @Override
    public EndReason getEndReason() {
        return this.endReason;
    }

    @Override
    public String getLocalURI() {
        // Cached after the first non-null result; a null result is fetched again on the next call.
        if (this.localUri == null) {
            this.localUri = getLocalURIAbstract();
        }
        Log.addLog(TAG, ": localUri=", this.localUri);
        return this.localUri;
    }

    protected abstract String getLocalURIAbstract();

    @Override
    public int getLocalVideoOrientation() {
        return -1;
    }

    @Override
    public String getOblafenClientId() {
        return this.oblafenClientId;
    }

    public CallProperties getPreviousCallProperties() {
        CallProperties callProperties = new CallProperties();
        callProperties.sessionId = getSessionId();
        callProperties.callState = previousState;
        callProperties.audioMediaType = previousAudioMediaType;
        callProperties.videoMediaType = previousVideoMediaType;
        return callProperties;
    }

    @Override
    public int getRemoteVideoOrientation() {
        return -1;
    }

    @Override
    public String getResponseReason() {
        // Never returns null; an unknown reason yields an empty string.
        return this.endReasonPhrase != null ? this.endReasonPhrase : "";
    }

    /**
     * Falls back to the controller's service when initSession supplied none; the cast assumes that
     * service extends TelephonyServiceAbstract.
     */
    protected TelephonyServiceAbstract getTelephonyService() {
        if (this.telephonyService == null) {
            this.telephonyService = (TelephonyServiceAbstract) OblafenController.getInstance().getTelephonyService();
        }
        return this.telephonyService;
    }

    public void initSession(String oblafenClientId, TelephonyServiceAbstract telephonyService) {
        Log.addLog(TAG, ": initSession: oblafenClientId=", oblafenClientId);
        // The service is assigned before setMutedIfNeeded, which reads the session list through
        // it.
        this.telephonyService = telephonyService;
        this.oblafenClientId = oblafenClientId;
        if (getVideoMediaType() != CallMediaType.MEDIA_NONE) {
            isInitiatedAsVideoCall = true;
        }
        setMutedIfNeeded();
    }

    @Override
    public boolean isEmergencyCall() {
        // Emergency detection looks only at the username part of the remote URI.
        return NumberUtils.isEmergencyCall(new Uri(getRemoteURI()).getUsername());
    }

    @Override
    public void onCallHold(boolean isOnHold, boolean sendValue) {
        boolean shouldFireEvent = false;

        try {
            Log.addLog(TAG, ": onCallHold: isOnHold=", isOnHold, ", isRemote=", sendValue);
            synchronized (this) {
                if (sendValue) {
                    shouldFireEvent = (this.isRemoteOnHold != isOnHold);
                    this.isRemoteOnHold = isOnHold;
                } else {
                    shouldFireEvent = (this.isOnHold != isOnHold);
                    this.isOnHold = isOnHold;
                }
            }
            Log.addLog(TAG, ": onCallHold: fireEvent=", shouldFireEvent);
            if (shouldFireEvent == true) {
                refreshSessionAndNotify();
            }
        } catch (Throwable t) {
            Log.printStackTrace(t);
        }

        return;
    }

    @Override
    public void onSessionEnded(Context context, int statusCode, EndReason endReason, String responseReason) {
        Log.addLog(TAG, ": onSessionEnded: statusCode=", statusCode);
        // Keeps the first status code only: after onSessionFailed(486), a later
        // onSessionEnded(200) leaves 486 in place, whereas onSessionFailed always overwrites.
        if (this.endStatusCode == -1) {
            this.endStatusCode = statusCode;
        }

        this.endReason = endReason;
        this.endReasonPhrase = responseReason;

        // Keeps the type measured at establishment; the current network is read only if the call
        // never got that far.
        if (this.callConnectionType == -1) {
            this.callConnectionType = NetworkAccessHelper.getConnectionType(context);
        }

        if (isEmergencyCall()) {
            EmergencyCallbackMode.startEmergencyCallbackMode(context);
        }

        // Clears this session from the service's video-out tracking before the final notification
        // goes out.
        getTelephonyService().removeVideoOutSessionId(this.getSessionId());
        refreshSessionAndNotify();
    }

    @Override
    public void onSessionEstablished(Context context, CallMediaType audioMediaType, CallMediaType videoMediaType) {
        Log.addLog(TAG,": onSessionEstablished: videoMediaType=", videoMediaType, " localUri =", getLocalURI());
        // Records whether the established call carried audio media of any kind.
        this.hadAudio = (audioMediaType != CallMediaType.MEDIA_NONE);
        this.callConnectionType = NetworkAccessHelper.getConnectionType(context);
        refreshSessionAndNotify();
    }

    @Override
    public void onSessionFailed(int statusCode) {
        Log.addLog(TAG, ": onSessionFailed: statusCode=" + statusCode);
        this.endStatusCode = statusCode;
        refreshSessionAndNotify();
    }

    @Override
    public void onSessionFailedWithReason(int statusCode, String statusReason) {
        Log.addLog(TAG, ": onSessionFailedWithReason: statusCode=" + statusCode, ", reason=", statusReason);
        this.endStatusCode = statusCode;
        this.endReasonPhrase = statusReason;
        refreshSessionAndNotify();
    }

    /**
     * Same flag selection as onCallHold, but no refresh is triggered; the return value reports
     * whether the flag changed, or false on an exception, leaving the refresh to the caller.
     */
    @Override
    public boolean onVideoCallHold(boolean isOnHold, boolean sendValue) {
        boolean shouldFireEvent = false;

        try {
            Log.addLog(TAG, ": onVideoCallHold: isOnHold=", isOnHold, ", isRemote=", sendValue);
            synchronized (this) {
                if (sendValue) {
                    shouldFireEvent = (this.isRemoteVideoOnHold != isOnHold);
                    this.isRemoteVideoOnHold = isOnHold;
                } else {
                    shouldFireEvent = (this.isVideoOnHold != isOnHold);
                    this.isVideoOnHold = isOnHold;
                }
            }
            Log.addLog(TAG, ": onVideoCallHold: fireEvent=", shouldFireEvent);
        } catch (Throwable t) {
            Log.printStackTrace(t);
            return false;
        }

        return shouldFireEvent;
    }

    /**
     * State is read, compared and snapshotted under this session's lock, while the listener
     * callbacks run after the lock is released.
     */
    public void refreshSessionAndNotify() {
        boolean sendOnVideoAdded = false;
        boolean refreshRemote = false;
        boolean sameSessionState = false;

        CallProperties oldCallProperties, newCallProperties;

        synchronized (this) {
            oldCallProperties = getPreviousCallProperties();
            newCallProperties = getCallProperties();
            Log.add(TAG, ": refreshSessionAndNotify: oldCallProperties=", oldCallProperties);
            Log.add(TAG, ": refreshSessionAndNotify: newCallProperties=", newCallProperties);
            // Hold flags take part in the comparison, so a hold change alone still fires a state
            // change even when the state and media types stay the same.
            if (newCallProperties.callState == oldCallProperties.callState &&
                    newCallProperties.videoMediaType == oldCallProperties.videoMediaType &&
                    newCallProperties.audioMediaType == oldCallProperties.audioMediaType &&
                    previousRemoteOnHold == isRemoteOnHold &&
                    previousLocalOnHold == isOnHold &&
                    previousRemoteVideoOnHold == isRemoteVideoOnHold &&
                    previousLocalVideoOnHold == isVideoOnHold) {

                Log.add(TAG, ": refreshSessionAndNotify: same session callState/mediaType, ignore sending sessionStateChange");
                sameSessionState = true;
            }

            // Fires only on the transition from no video to video while active. For example, with
            // old MEDIA_NONE and new video the event fires once; the next refresh sees non-NONE in
            // the snapshot and does not fire again.
            if (newCallProperties.callState == CallState.STATE_ACTIVE &&
                    oldCallProperties.videoMediaType == CallMediaType.MEDIA_NONE &&
                    newCallProperties.videoMediaType != CallMediaType.MEDIA_NONE) {
                sendOnVideoAdded = true;
                Log.add(TAG, ": refreshSessionAndNotify: sendOnVideoAdded");
            }
            // Unlike the video-added check, this is true on every refresh while the call is active
            // with video.
            if (newCallProperties.callState == CallState.STATE_ACTIVE &&
                    newCallProperties.videoMediaType != CallMediaType.MEDIA_NONE) {
                refreshRemote = true;
                Log.add(TAG, ": refreshSessionAndNotify: refreshVideoRemote");
            }


            // Video counts as active when the media type is active and the call is neither ringing
            // nor holding a received video offer; the audio manager gets both the before and after
            // values.
            boolean wasActive = previousVideoMediaType.isActive() && previousState != CallState.STATE_RINGING && previousState != CallState.STATE_ACTIVE_VIDEO_OFFER_RECEIVED;
            boolean isActive = getVideoMediaType().isActive() && getState() != CallState.STATE_RINGING && getState() != CallState.STATE_ACTIVE_VIDEO_OFFER_RECEIVED;

            boolean wasSent = previousState == CallState.STATE_ACTIVE_VIDEO_OFFER_SENT;
            boolean isSent = getState() == CallState.STATE_ACTIVE_VIDEO_OFFER_SENT;

            SummitAudioManager.getInstance().refreshVideoMediaStatus(wasActive, isActive, wasSent, isSent);

            // Updating the snapshot here makes the next refresh diff from this point; without it,
            // each refresh would report the same change again.
            this.previousLocalOnHold = this.isOnHold;
            this.previousRemoteOnHold = this.isRemoteOnHold;

            this.previousLocalVideoOnHold = this.isVideoOnHold;
            this.previousRemoteVideoOnHold = this.isRemoteVideoOnHold;


            this.previousState = getState();
            this.previousVideoMediaType = getVideoMediaType();
            this.previousAudioMediaType = getAudioMediaType();
        }

        // Each event is sent outside the lock.
        if (!sameSessionState) {
            Log.add(TAG, ": refreshSessionAndNotify: notify listeners");
            fireOnSessionStateChanged(newCallProperties, oldCallProperties);
        }

        if (sendOnVideoAdded) {
            this.fireOnVideoAdded(getSessionId());
        }

        if (refreshRemote) {
            getTelephonyService().setVideoRemote(getSessionId());
        }
    }

    public void setForcedOfferingState(CallState callState) {
        Log.add(TAG, ": setForcedOfferingState: forcedOfferingState=", callState);
        this.forcedOfferingState = callState;
    }

    /**
     * Notifies only on a real change, so repeating the same health value sends nothing.
     */
    protected void setVideoCallHealth(int callHealth) {
        if (callHealth != this.callHealth) {
            this.callHealth = callHealth;
            Log.addLog("MMtelSession: setVideoCallHealth: callHealth=", callHealth);
            fireOnVideoCallHealthChanged(getSessionId(), callHealth);
        }
    }

}
