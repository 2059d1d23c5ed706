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
 * Every method here overrides TelephonyManagerAbstract and only delegates to super, so behaviour
 * lives in the base class; the overrides mainly carry the permission annotations that lint checks
 * at call sites.
 */
public class TelephonyManager extends TelephonyManagerAbstract {

    public TelephonyManager(Context context) {
        super(context);
    }

    /**
     * Upgrading a session to video opens both microphone and camera, so callers must hold
     * RECORD_AUDIO and CAMERA before this call.
     */
    @Override
    @RequiresPermission(allOf = {"android.permission.RECORD_AUDIO", "android.permission.CAMERA"})
    public boolean acceptVideoOffer(String str, CallMediaType callMediaType) {
        return super.acceptVideoOffer(str, callMediaType);
    }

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
     * Carries no permission annotation, unlike the VoIP answer methods.
     */
    @Override
    public void answerAsCircuitSwitchCall() {
        super.answerAsCircuitSwitchCall();
    }

    /**
     * Video answer needs both microphone and camera permission; answerVoiceCall needs only
     * RECORD_AUDIO.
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

    @Override
    public CanMakeCallResult canMakeCall() {
        return super.canMakeCall();
    }

    @Override
    public CanMakeCallResult canMakeCall(String number) {
        return super.canMakeCall(number);
    }

    @Override
    public boolean canMergeCall(String str, String str2) {
        return super.canMergeCall(str, str2);
    }

    @Override
    public boolean canUnholdCall(String str) {
        return super.canUnholdCall(str);
    }

    @Override
    public boolean cancelOutgoingOffer(String str) {
        return super.cancelOutgoingOffer(str);
    }

    /**
     * Carries the same microphone permission as placing a call, since it returns an MMtelSession
     * the caller then uses for audio.
     */
    @Override
    @RequiresPermission("android.permission.RECORD_AUDIO")
    public MMtelSession doBargeInOrRetrieve(String str, int mode) {
        return super.doBargeInOrRetrieve(str, mode);
    }

    @Override
    public boolean dropConferenceParticipant(String str, String str2) {
        return super.dropConferenceParticipant(str, str2);
    }

    @Override
    public boolean forwardCall(String str, String str2, boolean z) {
        return super.forwardCall(str, str2, z);
    }

    @Override
    public String[] getAllIds() {
        return super.getAllIds();
    }

    @Override
    public MMtelSession[] getAllSessions() {
        return super.getAllSessions();
    }

    @Override
    public CallMediaType getAudioMediaType(String str) {
        return super.getAudioMediaType(str);
    }

    @Override
    public MMtelSession getBackgroundCall() {
        return super.getBackgroundCall();
    }

    @Override
    public String getCallForwardProperty(String str, String str2, String str3) {
        return super.getCallForwardProperty(str, str2, str3);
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

    @Override
    public int getLocalCallCount() {
        return super.getLocalCallCount();
    }

    @Override
    public int getMaximumNumberOfConferenceParticipants(String str) {
        return super.getMaximumNumberOfConferenceParticipants(str);
    }

    @Override
    public ConferenceParticipant[] getParticipants(String str) {
        return super.getParticipants(str);
    }

    @Override
    public MMtelSession getRingingCall() {
        return super.getRingingCall();
    }

    @Override
    public MMtelSession getSessionWithId(String str) {
        return super.getSessionWithId(str);
    }

    @Override
    public MMtelSession getSessionWithNormalizedNumber(String str) {
        return super.getSessionWithNormalizedNumber(str);
    }

    @Override
    public MMtelSession getSessionWithRemoteUri(String str) {
        return super.getSessionWithRemoteUri(str);
    }

    @Override
    public CallMediaType getVideoMediaType(String str) {
        return super.getVideoMediaType(str);
    }

    /**
     * Returns the base class's boolean result for giving the codec of this type to the stack for
     * the session named by the string.
     */
    @Override
    public boolean giveCodecOwnershipToStack(CodecType codecType, String str) {
        return super.giveCodecOwnershipToStack(codecType, str);
    }

    @Override
    public void hangUpCallWithId(String str) {
        super.hangUpCallWithId(str);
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
    public boolean holdCallWithId(String str) {
        return super.holdCallWithId(str);
    }

    @Override
    public boolean holdVideoWithId(String str) {
        return super.holdVideoWithId(str);
    }

    @Override
    public boolean isCSCallActive() {
        return super.isCSCallActive();
    }

    @Override
    public boolean isCallOnHold(String str) {
        return super.isCallOnHold(str);
    }

    @Override
    public boolean isConferenceCall(String str) {
        return super.isConferenceCall(str);
    }

    @Override
    public boolean isIdle() {
        return super.isIdle();
    }

    @Override
    public boolean isRemoteCallOnHold(String str) {
        return super.isRemoteCallOnHold(str);
    }

    @Override
    public boolean isVideoOnHold(String str, boolean z) {
        return super.isVideoOnHold(str, z);
    }

    /**
     * Requires RECORD_AUDIO, and the returned session comes straight from the base class; callers
     * should expect whatever it gives on failure.
     */
    @Override
    @RequiresPermission("android.permission.RECORD_AUDIO")
    public MMtelSession makeCall(String number) {
        return super.makeCall(number);
    }

    /**
     * Two-number form; the second argument is passed through to the base class as the transferee.
     */
    @Override
    @RequiresPermission("android.permission.RECORD_AUDIO")
    public MMtelSession makeCall(String number, String transfereeNumber) {
        return super.makeCall(number, transfereeNumber);
    }

    @Override
    @RequiresPermission("android.permission.RECORD_AUDIO")
    public MMtelSession makeConsultantCall(String str, String str2) {
        return super.makeConsultantCall(str, str2);
    }

    /**
     * Both RECORD_AUDIO and CAMERA are required because the outgoing call starts with video.
     */
    @Override
    @RequiresPermission(allOf = {"android.permission.RECORD_AUDIO", "android.permission.CAMERA"})
    public MMtelSession makeVideoCall(String str) {
        return super.makeVideoCall(str);
    }

    @Override
    @RequiresPermission(allOf = {"android.permission.RECORD_AUDIO", "android.permission.CAMERA"})
    public MMtelSession makeVideoCall(String str, String str2) {
        return super.makeVideoCall(str, str2);
    }

    @Override
    public MMtelSession mergeCall(String str, String str2) {
        return super.mergeCall(str, str2);
    }

    /**
     * Offering video on an existing session needs the same two permissions as starting a video
     * call.
     */
    @Override
    @RequiresPermission(allOf = {"android.permission.RECORD_AUDIO", "android.permission.CAMERA"})
    public boolean offerVideo(String str, CallMediaType callMediaType) {
        return super.offerVideo(str, callMediaType);
    }

    @Override
    public void rejectCall() {
        super.rejectCall();
    }

    /**
     * The int overload passes its argument through unchanged to the base class rejectCall.
     */
    @Override
    public void rejectCall(int i) {
        super.rejectCall(i);
    }

    @Override
    public boolean rejectVideoOffer(String str) {
        return super.rejectVideoOffer(str);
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
    public boolean removeVideo(String str) {
        return super.removeVideo(str);
    }

    @Override
    public void removeVideoCallSessionListener(VideoCallSessionListener videoCallSessionListener) {
        super.removeVideoCallSessionListener(videoCallSessionListener);
    }

    @Override
    public boolean setCallForward(String str, String str2, boolean z, String str3) {
        return super.setCallForward(str, str2, z, str3);
    }

    @Override
    public void setCallPrivacy(PrivacyType privacyType) {
        super.setCallPrivacy(privacyType);
    }

    /**
     * MissingPermission lint is suppressed here, so callers get no compile-time warning about
     * whatever permission the native dialer hand-off needs.
     */
    @Override
    @SuppressLint({"MissingPermission"})
    public void startCallWithNativePhoneApp(Context context, String str) {
        super.startCallWithNativePhoneApp(context, str);
    }

    @Override
    public void startDTMF(String str, DTMFKey dTMFKey) {
        super.startDTMF(str, dTMFKey);
    }

    @Override
    public void stopDTMF(String str) {
        super.stopDTMF(str);
    }

    @Override
    public boolean unholdCallWithId(String str) {
        return super.unholdCallWithId(str);
    }

    @Override
    public boolean unholdVideoWithId(String str) {
        return super.unholdVideoWithId(str);
    }
}
