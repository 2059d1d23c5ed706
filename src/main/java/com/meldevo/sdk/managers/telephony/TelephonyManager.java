/*
 * Exposes the telephony API of the SDK as one public class, and each method forwards to the
 * same-named method of TelephonyManagerAbstract with its arguments unchanged, returning whatever
 * that returns. The only thing the subclass adds is Android permission metadata.
 * @RequiresPermission marks the calls that start or accept audio and video, so lint can flag
 * callers that skip the runtime permission check. All session state, listener registries and call
 * logic live in the superclass, so behaviour changes belong there and not here.
 */
package com.meldevo.sdk.managers.telephony;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.RequiresPermission;

import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallSessionListener;
import oblafen.mmtel.DTMFKey;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.VideoCallSessionListener;
import oblafen.telephony.CanMakeCallResult;
import oblafen.telephony.CodecSource;
import oblafen.telephony.CodecType;
import oblafen.telephony.ConferenceParticipant;
import oblafen.telephony.PrivacyType;
import oblafen.telephony.TelephonyServiceListener;
import oblafen.telephony.TelephonyState;
import oblafen.telephony.TelephonyStateListener;

/**
 * Every override below is a one-line pass-through, so renaming or dropping one only changes the
 * public surface. Adding logic here would run before or after the superclass logic, not instead of
 * it, unless the super call is removed.
 */
public class TelephonyManager extends TelephonyManagerAbstract {

    /**
     * The Context is passed straight to the superclass and is not kept here.
     */
    public TelephonyManager(Context context) {
        super(context);
    }

    /**
     * allOf means lint expects both RECORD_AUDIO and CAMERA to be granted before the call, not
     * either one.
     */
    @Override
    @RequiresPermission(allOf = {"android.permission.RECORD_AUDIO", "android.permission.CAMERA"})
    public boolean acceptVideoOffer(String sessionId, CallMediaType callMediaType) {
        return super.acceptVideoOffer(sessionId, callMediaType);
    }

    /**
     * Listener registration comes in add/remove pairs for four listener types (call session,
     * telephony service, telephony state, video call session). The removals come later in the
     * class and take the same instance that was added.
     */
    @Override
    public void addCallSessionListener(CallSessionListener callSessionListener) {
        super.addCallSessionListener(callSessionListener);
    }

    @Override
    public void addTelephonyServiceListener(TelephonyServiceListener telephonyServiceListener) {
        super.addTelephonyServiceListener(telephonyServiceListener);
    }

    @Override
    public void addTelephonyStateListener(TelephonyStateListener telephonyStateListener) {
        super.addTelephonyStateListener(telephonyStateListener);
    }

    @Override
    public void addVideoCallSessionListener(VideoCallSessionListener videoCallSessionListener) {
        super.addVideoCallSessionListener(videoCallSessionListener);
    }

    /**
     * Unlike the other answer methods, this one carries no permission annotation, so lint will not
     * ask callers for RECORD_AUDIO here.
     */
    @Override
    public void answerAsCircuitSwitchCall() {
        super.answerAsCircuitSwitchCall();
    }

    /**
     * Answering with video asks for both microphone and camera, while the voice variant below asks
     * only for the microphone.
     */
    @Override
    @RequiresPermission(allOf = {"android.permission.RECORD_AUDIO", "android.permission.CAMERA"})
    public void answerVideoCall() {
        super.answerVideoCall();
    }

    @Override
    @RequiresPermission("android.permission.RECORD_AUDIO")
    public void answerVoiceCall() {
        super.answerVoiceCall();
    }

    /**
     * Two overloads exist, with and without a number. Both return the superclass's
     * CanMakeCallResult untouched, so callers must inspect that object rather than expect an
     * exception.
     */
    @Override
    public CanMakeCallResult canMakeCall() {
        return super.canMakeCall();
    }

    @Override
    public CanMakeCallResult canMakeCall(String number) {
        return super.canMakeCall(number);
    }

    @Override
    public boolean canMergeCall(String callSessionFirst, String callSessionSecond) {
        return super.canMergeCall(callSessionFirst, callSessionSecond);
    }

    @Override
    public boolean canUnholdCall(String callSessionId) {
        return super.canUnholdCall(callSessionId);
    }

    @Override
    public boolean cancelOutgoingOffer(String callSessionId) {
        return super.cancelOutgoingOffer(callSessionId);
    }

    /**
     * Returns the new MMtelSession from the superclass. The meaning of the int mode is defined
     * there, not in this class.
     */
    @Override
    @RequiresPermission("android.permission.RECORD_AUDIO")
    public MMtelSession doBargeInOrRetrieve(String number, int mode) {
        return super.doBargeInOrRetrieve(number, mode);
    }

    @Override
    public boolean dropConferenceParticipant(String conferenceId, String participantUri) {
        return super.dropConferenceParticipant(conferenceId, participantUri);
    }

    @Override
    public boolean forwardCall(String callSessionId, String phoneNumberOrVvNumber, boolean sendHeader) {
        return super.forwardCall(callSessionId, phoneNumberOrVvNumber, sendHeader);
    }

    /**
     * The lookups from here to getVideoMediaType return superclass data directly. Whatever a
     * lookup returns when no session matches comes from TelephonyManagerAbstract.
     */
    @Override
    public String[] getAllIds() {
        return super.getAllIds();
    }

    @Override
    public MMtelSession[] getAllSessions() {
        return super.getAllSessions();
    }

    @Override
    public CallMediaType getAudioMediaType(String sessionId) {
        return super.getAudioMediaType(sessionId);
    }

    @Override
    public MMtelSession getBackgroundCall() {
        return super.getBackgroundCall();
    }

    @Override
    public String getCallForwardProperty(String oblafenClientId, String forwardType, String pi) {
        return super.getCallForwardProperty(oblafenClientId, forwardType, pi);
    }

    @Override
    public PrivacyType getCallPrivacy() {
        return super.getCallPrivacy();
    }

    @Override
    public TelephonyState getCallState() {
        return super.getCallState();
    }

    @Override
    public CodecSource getCodecSource(CodecType codecType) {
        return super.getCodecSource(codecType);
    }

    @Override
    public MMtelSession getForegroundCall() {
        return super.getForegroundCall();
    }

    /**
     * The returned count comes straight from the superclass, with no filtering here.
     */
    @Override
    public int getLocalCallCount() {
        return super.getLocalCallCount();
    }

    @Override
    public int getMaximumNumberOfConferenceParticipants(String callId) {
        return super.getMaximumNumberOfConferenceParticipants(callId);
    }

    @Override
    public ConferenceParticipant[] getParticipants(String sessionId) {
        return super.getParticipants(sessionId);
    }

    @Override
    public MMtelSession getRingingCall() {
        return super.getRingingCall();
    }

    @Override
    public MMtelSession getSessionWithId(String sessionId) {
        return super.getSessionWithId(sessionId);
    }

    @Override
    public MMtelSession getSessionWithNormalizedNumber(String normalizedNumber) {
        return super.getSessionWithNormalizedNumber(normalizedNumber);
    }

    @Override
    public MMtelSession getSessionWithRemoteUri(String remoteUri) {
        return super.getSessionWithRemoteUri(remoteUri);
    }

    @Override
    public CallMediaType getVideoMediaType(String sessionId) {
        return super.getVideoMediaType(sessionId);
    }

    @Override
    public boolean giveCodecOwnershipToStack(CodecType codecType, String dialogId) {
        return super.giveCodecOwnershipToStack(codecType, dialogId);
    }

    /**
     * One of the few void operations. No success flag comes back, unlike holdCallWithId and the
     * other boolean-returning call controls.
     */
    @Override
    public void hangUpCallWithId(String sessionId) {
        super.hangUpCallWithId(sessionId);
    }

    @Override
    public boolean hasBackgroundCall() {
        return super.hasBackgroundCall();
    }

    @Override
    public boolean hasCallActive() {
        return super.hasCallActive();
    }

    @Override
    public boolean hasCallRinging() {
        return super.hasCallRinging();
    }

    @Override
    public boolean hasForegroundCall() {
        return super.hasForegroundCall();
    }

    @Override
    public boolean hasRingingCall() {
        return super.hasRingingCall();
    }

    @Override
    public boolean holdCallWithId(String callSessionId) {
        return super.holdCallWithId(callSessionId);
    }

    @Override
    public boolean holdVideoWithId(String callSessionId) {
        return super.holdVideoWithId(callSessionId);
    }

    @Override
    public boolean isCSCallActive() {
        return super.isCSCallActive();
    }

    @Override
    public boolean isCallOnHold(String callSessionId) {
        return super.isCallOnHold(callSessionId);
    }

    @Override
    public boolean isConferenceCall(String sessionId) {
        return super.isConferenceCall(sessionId);
    }

    @Override
    public boolean isIdle() {
        return super.isIdle();
    }

    @Override
    public boolean isRemoteCallOnHold(String callId) {
        return super.isRemoteCallOnHold(callId);
    }

    @Override
    public boolean isVideoOnHold(String callId, boolean isAudio) {
        return super.isVideoOnHold(callId, isAudio);
    }

    /**
     * The single-number and transferee overloads both need only RECORD_AUDIO. Any camera
     * requirement is added only by the makeVideoCall variants.
     */
    @Override
    @RequiresPermission("android.permission.RECORD_AUDIO")
    public MMtelSession makeCall(String number) {
        return super.makeCall(number);
    }

    @Override
    @RequiresPermission("android.permission.RECORD_AUDIO")
    public MMtelSession makeCall(String number, String transfereeNumber) {
        return super.makeCall(number, transfereeNumber);
    }

    /**
     * Starts a consultation call against an existing session, identified by sessionIdRecipient,
     * and returns the new session from the superclass.
     */
    @Override
    @RequiresPermission("android.permission.RECORD_AUDIO")
    public MMtelSession makeConsultantCall(String phoneNumber, String sessionIdRecipient) {
        return super.makeConsultantCall(phoneNumber, sessionIdRecipient);
    }

    /**
     * Both makeVideoCall overloads require microphone and camera together. The subject-bearing
     * overload is otherwise the same pass-through.
     */
    @Override
    @RequiresPermission(allOf = {"android.permission.RECORD_AUDIO", "android.permission.CAMERA"})
    public MMtelSession makeVideoCall(String phoneNumber) {
        return super.makeVideoCall(phoneNumber);
    }

    @Override
    @RequiresPermission(allOf = {"android.permission.RECORD_AUDIO", "android.permission.CAMERA"})
    public MMtelSession makeVideoCall(String phoneNumber, String subject) {
        return super.makeVideoCall(phoneNumber, subject);
    }

    @Override
    public MMtelSession mergeCall(String callSessionFirst, String callSessionSecond) {
        return super.mergeCall(callSessionFirst, callSessionSecond);
    }

    /**
     * Offering video on an existing session needs the same pair of permissions as starting a video
     * call. rejectVideoOffer and removeVideo carry no annotation.
     */
    @Override
    @RequiresPermission(allOf = {"android.permission.RECORD_AUDIO", "android.permission.CAMERA"})
    public boolean offerVideo(String sessionId, CallMediaType callMediaType) {
        return super.offerVideo(sessionId, callMediaType);
    }

    @Override
    public void rejectCall() {
        super.rejectCall();
    }

    /**
     * The reject code is forwarded as-is. The no-argument rejectCall above leaves the choice of
     * code to the superclass.
     */
    @Override
    public void rejectCall(int rejectCode) {
        super.rejectCall(rejectCode);
    }

    @Override
    public boolean rejectVideoOffer(String sessionId) {
        return super.rejectVideoOffer(sessionId);
    }

    @Override
    public void removeCallSessionListener(CallSessionListener callSessionListener) {
        super.removeCallSessionListener(callSessionListener);
    }

    @Override
    public void removeTelephonyServiceListener(TelephonyServiceListener telephonyServiceListener) {
        super.removeTelephonyServiceListener(telephonyServiceListener);
    }

    @Override
    public void removeTelephonyStateListener(TelephonyStateListener telephonyStateListener) {
        super.removeTelephonyStateListener(telephonyStateListener);
    }

    @Override
    public boolean removeVideo(String sessionId) {
        return super.removeVideo(sessionId);
    }

    @Override
    public void removeVideoCallSessionListener(VideoCallSessionListener videoCallSessionListener) {
        super.removeVideoCallSessionListener(videoCallSessionListener);
    }

    /**
     * Both the forwarding target and the enable flag go to the superclass unchanged. The ti and
     * oblafenClientId strings are not checked here.
     */
    @Override
    public boolean setCallForward(String oblafenClientId, String ti, boolean enableCallForward, String phoneNumberOrVvNumber) {
        return super.setCallForward(oblafenClientId, ti, enableCallForward, phoneNumberOrVvNumber);
    }

    @Override
    public void setCallPrivacy(PrivacyType privacyType) {
        super.setCallPrivacy(privacyType);
    }

    /**
     * Lint's MissingPermission warning is suppressed, so callers get no permission hint for this
     * method even if the superclass launches a call intent. The Context given here is used for
     * this call alone.
     */
    @Override
    @SuppressLint({"MissingPermission"})
    public void startCallWithNativePhoneApp(Context context, String uri) {
        super.startCallWithNativePhoneApp(context, uri);
    }

    /**
     * startDTMF and stopDTMF are meant to be used as a pair on the same session id, and both are
     * forwarded unchanged.
     */
    @Override
    public void startDTMF(String sessionId, DTMFKey dTMFKey) {
        super.startDTMF(sessionId, dTMFKey);
    }

    @Override
    public void stopDTMF(String sessionId) {
        super.stopDTMF(sessionId);
    }

    @Override
    public boolean unholdCallWithId(String callSessionId) {
        return super.unholdCallWithId(callSessionId);
    }

    @Override
    public boolean unholdVideoWithId(String callSessionId) {
        return super.unholdVideoWithId(callSessionId);
    }
}
