/*
 * Base for an MMTel call session that keeps the bookkeeping shared by subclasses: direction,
 * timestamps, hold flags, end status and phrase, DTMF keys, conference participants and call
 * health. The live call state, media types, session id and remote URI come from the subclass.
 * Callbacks such as onSessionEstablished, onSessionEnded, the failure callbacks and onCallHold
 * update that bookkeeping and then call refreshSessionAndNotify. That method compares the live
 * state and media types with the snapshot from the last refresh, and passes a change event to the
 * telephony service only when one of them differs. Until initSession has run, no telephony service
 * is known, so no events are sent.
 */
package com.meldevo.android.verizon.ims.api.mmtel;

import android.content.Context;
import android.text.TextUtils;

import com.meldevo.android.verizon.ims.api.OblafenClientEnhanced;
import com.meldevo.android.verizon.ims.api.service.TelephonyServiceAbstractEnhanced;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oblafen.Uri;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallProperties;
import oblafen.mmtel.CallState;
import oblafen.mmtel.DTMFKey;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.ConferenceParticipant;
import oblafen.telephony.EndReason;

abstract public class MMtelSessionAbstractEnhanced implements MMtelSession {
    private static final String TAG = MMtelSessionAbstractEnhanced.class.getSimpleName();
    /**
     * Stays true until initSession sets the real direction. isPotentialSpam always returns false
     * for outgoing sessions.
     */
    protected boolean incoming = true;
    protected TelephonyServiceAbstractEnhanced telephonyService ;
    protected String oblafenClientId;
    protected String localUri;
    /**
     * Starts at 1. setCallHealth stores and reports only values that differ from this one.
     */
    protected int callHealth = 1;
    /**
     * Set by onSessionEstablished and never cleared here, so it stays true after the call ends.
     */
    protected boolean hasBeenActived;
    /**
     * -1 means not active. It stays -1 until the first establishment and is reset to -1 by
     * onSessionEnded and by both failure callbacks.
     */
    protected long activeTimestamp = -1;
    protected boolean isOnHold;
    protected boolean isHoldPending;
    protected boolean isRemoteOnHold;
    protected boolean isInitiatedAsVideoCall;
    /**
     * Set to the wall-clock time in initSession, then replaced with activeTimestamp when the
     * session is established.
     */
    protected long startCallTime = -1 ;
    /**
     * This field and the two previous media type fields hold the snapshot taken at the last
     * refreshSessionAndNotify. They form the old side of the next change event.
     */
    protected CallState previousState = CallState.STATE_INITIALIZING;
    private OblafenClientEnhanced oblafenClient;
    protected CallMediaType previousVideoMediaType = CallMediaType.MEDIA_NONE;
    protected CallMediaType previousAudioMediaType = CallMediaType.MEDIA_NONE;
    /**
     * -1 means no status has been recorded. onSessionEnded fills it only while it is still -1, but
     * the failure callbacks overwrite it.
     */
    protected int endStatusCode = -1;
    protected EndReason endReason = EndReason.Unknown;
    protected String endReasonPhrase;
    /**
     * Collects every key passed to startDtmf for the life of the session. Nothing here clears it.
     */
    protected String dtmfString = "";
    /**
     * Reset on every establishment. getDuration counts from it and returns 0 while it is 0.
     */
    protected long callEstablishmentTs;
    protected boolean isConsultantCall = false;
    protected boolean isRecipientCall = false;
    protected boolean isPotentialSpam = false;
    /**
     * Kept in insertion order. addParticipant skips entries that are equal to one already present.
     */
    protected List<ConferenceParticipant> conferenceParticipants = new ArrayList<>();
    protected CallState forcedOfferingState = null;

    /**
     * Goes through the lazily resolved service, so an event can still be sent when only the client
     * was given. Nothing is sent if neither the field nor the client yields a service.
     */
    private void fireOnSessionStateChanged(CallProperties currentCallProperties, CallProperties oldCallProperties) {
        if(getTelephonyService() != null){
            getTelephonyService().fireOnSessionStateChanged(this.getSessionId(), currentCallProperties, oldCallProperties);
        }
    }

    private void fireOnVideoAdded(String sessionId) {
        if (telephonyService != null) {
            telephonyService.fireOnVideoAdded(sessionId);
        }
    }
    /**
     * Builds the properties as they were at the last refresh, from the stored snapshot rather than
     * the subclass's live getters.
     */
    private CallProperties getPreviousCallProperties(){
        CallProperties properties = new CallProperties();
        properties.sessionId = getSessionId();
        properties.callState = previousState;
        properties.audioMediaType = previousAudioMediaType;
        properties.videoMediaType = previousVideoMediaType;
        return properties;
    }

    public void addParticipant(ConferenceParticipant participant) {
        if (!this.conferenceParticipants.contains(participant)) {
            this.conferenceParticipants.add(participant);
        }
    }

    /**
     * Reads the field directly, without the lazy lookup, so nothing is sent until a service has
     * been set or resolved.
     */
    protected void fireOnVideoCallHealthChanged(String sessionId, int callHealth) {
        if (telephonyService != null) {
            telephonyService.fireOnVideoCallHealthChanged(sessionId, callHealth);
        }
    }


    @Override
    public long getActiveTimestamp() {
        return activeTimestamp;
    }

    @Override
    public int getCallHealth() {
        return callHealth;
    }

    @Override
    public CallProperties getCallProperties() {
        // Live view built from the subclass getters at call time. refreshSessionAndNotify compares
        // it with getPreviousCallProperties.
        CallProperties properties = new CallProperties();
        properties.sessionId = getSessionId();
        properties.callState = getState();
        properties.audioMediaType = getAudioMediaType();
        properties.videoMediaType = getVideoMediaType();
        return properties;
    }

    @Override
    public String getDialingCommand() {
        // No dialing commands are handled at this level: there is never a command,
        // isDialingCommandWaiting returns false, and resume and stop only log.
        return null;
    }

    @Override
    public String getDtmfString() {
        return this.dtmfString;
    }

    @Override
    public long getDuration() {
        long duration = 0;
        // Counts whole seconds since the latest establishment, truncated. For example, an
        // establishment 90,500 ms ago gives 90. Before any establishment the timestamp is 0, so
        // the result is 0.
        if(this.callEstablishmentTs > 0)duration = ((System.currentTimeMillis() - this.callEstablishmentTs) / 1000);
        Log.addLog("MMtelSession: getDuration: duration=",duration);
        return duration;
    }

    @Override
    public EndReason getEndReason() {
        return this.endReason;
    }

    @Override
    public String getLocalURI() {
        // The value is cached only once it is non-null. If the subclass returns null, the next
        // call asks again.
        if(this.localUri == null)this.localUri = getLocalURIAbstract();
        Log.addLog(TAG,": localUri=",this.localUri);
        return this.localUri;
    }
    abstract protected String getLocalURIAbstract();

    @Override
    public String getOblafenClientId() {
        return oblafenClientId;
    }

    @Override
    public ConferenceParticipant[] getParticipants() {
        ConferenceParticipant[] participantArray = new ConferenceParticipant[conferenceParticipants.size()];
        // The array is sized to the list, so toArray fills that array and returns it.
        return conferenceParticipants.toArray(participantArray);
    }

    @Override
    public String getRemoteDisplayNameHistoryInfo() {
        return null;
    }

    @Override
    public String getRemoteUriHistoryInfo() {
        return null;
    }

    @Override
    public String getResponseReason() {
        // Never returns null: an unset phrase gives an empty string.
        return this.endReasonPhrase != null? this.endReasonPhrase : "";
    }

    @Override
    public long getStartCallTimestamp() {
        return startCallTime;
    }

    protected TelephonyServiceAbstractEnhanced getTelephonyService() {
        if(telephonyService == null) {
            // Looked up once from the client's manager and cached. While no client has been given
            // it stays null, and each later call tries the lookup again.
            telephonyService = oblafenClient != null ? (TelephonyServiceAbstractEnhanced) oblafenClient.getOblafenManager().getTelephonyService() : null ;
        }
        return telephonyService;
    }

    @Override
    public boolean hasBeenActive() {
        return this.hasBeenActived;
    }

    /**
     * oblafenClient must be non-null, because its id is read here. Whether the call counts as
     * initiated as video depends on the subclass's video media type at this moment; this flag is
     * never set anywhere else.
     */
    public void initSession(boolean incoming, TelephonyServiceAbstractEnhanced telephonyService, OblafenClientEnhanced oblafenClient) {
        Log.addLog(TAG,": initSession");
        this.incoming = incoming;
        this.telephonyService = telephonyService;
        startCallTime = System.currentTimeMillis() ;
        this.oblafenClientId = oblafenClient.getOblafenClientId();
        this.oblafenClient = oblafenClient;
        if(getVideoMediaType() != CallMediaType.MEDIA_NONE)this.isInitiatedAsVideoCall=true;
    }

    @Override
    public boolean isDialingCommandWaiting() {
        return false;
    }

    @Override
    public boolean isEmergencyCall() {
        // Passes the username that oblafen.Uri parses from the remote URI to NumberUtils for the
        // emergency check.
        String number = new Uri(getRemoteURI()).getUsername();
        return NumberUtils.isEmergencyCall(number);
    }

    @Override
    public boolean isIncoming() {
        return this.incoming;
    }

    abstract public boolean isLocallyOnHold();

    // An incoming call whose user part carries no "verstat" parameter counts as potential spam.
    protected boolean isPotentialSpam(String remoteUri) {
        // A null URI or an outgoing call is never flagged.
        if (remoteUri == null || !this.incoming) {
            return false;
        }
        // Searches for sip:, then tel:, then sips:. If none is found, the username starts at index
        // 0.
        String schemeIndicator = "sip:";
        int schemeIndicatorIndex = remoteUri.indexOf(schemeIndicator);
        if (schemeIndicatorIndex < 0) {
            schemeIndicator = "tel:";
            schemeIndicatorIndex = remoteUri.indexOf(schemeIndicator);
        }
        if (schemeIndicatorIndex < 0) {
            schemeIndicator = "sips:";
            schemeIndicatorIndex = remoteUri.indexOf(schemeIndicator);
        }
        if (schemeIndicatorIndex < 0) {
            schemeIndicatorIndex = 0;
            schemeIndicator = "";
        }
        // The username runs from after the scheme up to '@', or to the end if there is no '@'. For
        // example, "sip:+15551234;verstat=x@host" gives "+15551234;verstat=x".
        int usernameStartIndex = schemeIndicatorIndex + schemeIndicator.length();
        int usernameEndIndex = remoteUri.indexOf("@");
        String username = "";
        if (usernameEndIndex == -1) {
            username = remoteUri.substring(usernameStartIndex);
        } else if (usernameEndIndex != -1) {
            username = remoteUri.substring(usernameStartIndex, usernameEndIndex);
        }

        // An empty username skips the parameter scan, so the URI is flagged.
        if (username.length() > 0) {
            username = username.substring(0, 1).toUpperCase()+username.substring(1);
            String parametersString;

            // Parameters are taken from the first ';' onward. ";verstat=x" splits into "" and
            // "verstat=x", and the second entry splits into exactly two parts with the key
            // verstat, so the method returns false. "+15551234" has no ';', gives a single entry
            // with no '=', and is flagged.
            int semiColonIndex = username.indexOf(";");
            if (semiColonIndex == -1) {
                parametersString = username;
            } else {
                parametersString = username.substring(semiColonIndex);
            }
            String[] parameterArray = parametersString.split(";");

            for (String parameter : parameterArray) {
                String[] entry = parameter.split("=");
                if (entry.length == 2 && TextUtils.equals(entry[0], "verstat")) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onCallHold(boolean isOnHold, boolean isRemote) {
        try{
            Log.addLog(TAG,": onCallHold: isOnHold=",isOnHold,", isRemote=",isRemote);
            boolean isChanged = false;
            // A remote hold only updates its flag and sends no event. A local hold clears the
            // pending flag and causes a refresh only when the value actually changes.
            synchronized (this) {
                if (isRemote) {
                    isRemoteOnHold = isOnHold;
                } else {
                    isChanged = this.isOnHold != isOnHold;
                    this.isOnHold = isOnHold;
                    isHoldPending = false;
                }
            }
            if (isChanged) {
                refreshSessionAndNotify();
            }
        }catch (Throwable e){
            Log.printStackTrace(e);
        }
    }

    @Override
    public void onSessionEnded(Context context, int statusCode, EndReason endReason, String reason) {
        Log.addLog(TAG,": onSessionEnded: statusCode=",statusCode);
        // The first recorded status is kept, so a code already stored by a failure callback
        // survives. The reason and phrase are always replaced.
        if (this.endStatusCode == -1) {
            this.endStatusCode = statusCode;
        }
        this.endReason = endReason;
        this.endReasonPhrase = reason;
        this.activeTimestamp = -1;
        refreshSessionAndNotify();
    }

    @Override
    public void onSessionEstablished(Context context, CallMediaType audioMediaType, CallMediaType videoMediaType) {
        Log.addLog(TAG,": onSessionEstablished: localUri =",getLocalURI());
        this.hasBeenActived = true;
        // A repeated establishment keeps the first active time, so startCallTime keeps it too.
        // callEstablishmentTs is reset every time, so getDuration counts from the latest
        // establishment.
        if (this.activeTimestamp <= 0) {
            this.activeTimestamp = System.currentTimeMillis();
        }
        this.callEstablishmentTs = System.currentTimeMillis();
        this.startCallTime = this.activeTimestamp;
        refreshSessionAndNotify();
    }

    @Override
    public void onSessionFailed(int statusCode) {
        Log.addLog(TAG,": onSessionFailed: statusCode="+statusCode);
        // Overwrites any status recorded earlier, unlike onSessionEnded.
        this.endStatusCode = statusCode;
        this.activeTimestamp = -1;
        refreshSessionAndNotify();
    }

    @Override
    public void onSessionFailedWithReason(int statusCode, String reason) {
        Log.addLog(TAG,": onSessionFailed: statusCode="+statusCode,", reason=",reason);
        this.endStatusCode = statusCode;
        this.endReasonPhrase = reason;
        this.activeTimestamp = -1;
        refreshSessionAndNotify();
    }

    @Override
    public boolean onVideoCallHold(boolean video, boolean isOnHold) {
        Log.add(TAG,": onVideoCallHold: isOnHold="+video+", isRemote="+isOnHold);
        // Only logs; it always reports false.
        return false;
    }

    public void refreshSessionAndNotify() {
        boolean isSessionUnchanged = false;
        CallProperties currentCallProperties, oldCallProperties;
        // The snapshot is compared and advanced under the lock, so concurrent refreshes see each
        // other's updates one after another. The listener call is made only after the lock is
        // released.
        synchronized (this) {
            oldCallProperties = getPreviousCallProperties();
            currentCallProperties = getCallProperties();
            Log.add(TAG, ": refreshSessionAndNotify: oldCallProperties=", oldCallProperties);
            Log.add(TAG, ": refreshSessionAndNotify: newCallProperties=", currentCallProperties );
            // Example: the state is the same but video changes from MEDIA_NONE to another type.
            // The check fails, and one event carries both snapshots.
            if((currentCallProperties.callState == oldCallProperties.callState) && (currentCallProperties.videoMediaType == oldCallProperties.videoMediaType) && (currentCallProperties.audioMediaType == oldCallProperties.audioMediaType)){
                Log.add(TAG, ": refreshSessionAndNotify: same session callState/mediaType, ignore sending sessionStateChange");
                isSessionUnchanged = true;
            }
            // The snapshot is advanced even when nothing changed, by reading the live getters
            // again.
            previousState = this.getState();
            previousVideoMediaType = this.getVideoMediaType();
            previousAudioMediaType = this.getAudioMediaType();
        }
        if(!isSessionUnchanged) {
            Log.add(TAG, ": refreshSessionAndNotify: notify listeners");
            fireOnSessionStateChanged(currentCallProperties, oldCallProperties);
        }
    }

    public void removeParticipant(String conferenceParticipant) {
        Iterator<ConferenceParticipant> iterator = this.conferenceParticipants.iterator();
        while (iterator.hasNext()) {
            // Removes every entry whose uri equals the given string, not only the first match.
            if (iterator.next().uri.equals(conferenceParticipant)) {
                iterator.remove();
            }
        }
    }

    @Override
    public void resumeDialingCommand() {
        Log.add(TAG,": resumeDialingCommand");
    }

    protected void setCallHealth(int callHealth) {
        // An equal value is ignored, so listeners are told only about changes.
        if(callHealth != this.callHealth) {
            this.callHealth = callHealth;
            Log.addLog( "MMtelSession: setCallHealth: callHealth=",this.callHealth);
            fireOnVideoCallHealthChanged(getSessionId(), this.callHealth);
        }
    }

    public void setForcedOfferingState(CallState callState) {
        Log.add(TAG, ": setForcedOfferingState: forcedOfferingState=", callState);
        // Only stored here. Null, its starting value, means no forced state has been set.
        this.forcedOfferingState = callState;
    }

    public void startDtmf(DTMFKey dtmfKey) {
        Log.add(TAG,": startDtmf: dtmfKey="+dtmfKey);
        // Appends the key's character, so the string keeps keys in the order they were pressed.
        this.dtmfString=this.dtmfString+dtmfKey.character;
    }

    @Override
    public void stopDialingCommand() {
        Log.add(TAG,": stopDialString");
    }
}
