/*
 * A media call object whose methods all do nothing. The query methods return null, 0 or false, and
 * the Listener's callbacks are plain hooks that callers override. Since setListener keeps nothing,
 * no callback is ever fired from this class.
 */
package verizon.net.sip;

import android.view.Surface;

/**
 * A media call of the device's SIP service. Like the rest of this package it stands for the
 * device API: SipManager hands out no calls, and each method here does nothing and reports an idle
 * call.
 */
public class SipMediaCall {

    /**
     * Told of the progress of a call. Each method does nothing until overridden.
     */
    public static class Listener {
        public void onReadyToCall(SipMediaCall call) {
        }

        public void onCalling(SipMediaCall call) {
        }

        public void onRinging(SipMediaCall call, SipProfile caller) {
        }

        public void onRingingBack(SipMediaCall call) {
        }

        public void onCallEstablished(SipMediaCall call) {
        }

        public void onCallEnded(SipMediaCall call) {
        }

        public void onCallBusy(SipMediaCall call) {
        }

        public void onCallHeld(SipMediaCall call, boolean isLocal) {
        }

        public void onCallResumed(SipMediaCall call, boolean isLocal) {
        }

        public void onChanged(SipMediaCall call) {
        }

        public void onChangeRequest(SipMediaCall call, int requestedCallType) {
        }

        public void onConferenceEvent(SipMediaCall call, String conferenceState, SipProfile participant) {
        }

        public void onError(SipMediaCall call, int errorCode, String errorMessage) {
        }

        public void onVideoAvailable(SipMediaCall call) {
        }

        public void onVideoHeld(SipMediaCall call) {
        }

        public void onVideoResumed(SipMediaCall call) {
        }
    }

    /**
     * Both arguments are ignored; callbackImmediately does not lead to any call either.
     */
    public void setListener(Listener listener, boolean callbackImmediately) {
    }

    /**
     * Always null, so callers that key on the call id must handle a missing id.
     */
    public String getCallId() {
        return null;
    }

    public int getCallType() {
        return 0;
    }

    public int getState() {
        return 0;
    }

    /**
     * Returns null rather than an empty array.
     */
    public SipProfile[] getPeerProfile() {
        return null;
    }

    public boolean isInCall() {
        return false;
    }

    public boolean isMuted() {
        return false;
    }

    /**
     * The hold state is an int, not a boolean; here it is always 0.
     */
    public int isOnHold() {
        return 0;
    }

    public int getLocalOrientation() {
        return 0;
    }

    public int getRemoteOrientation() {
        return 0;
    }

    public int getMaxVolume() {
        return 0;
    }

    /**
     * The answer, hold and change methods take a timeout or reason but do not use it, and nothing
     * happens.
     */
    public void answerCall(int timeout) {
    }

    public void answerCallAudioOnly(int timeout) {
    }

    public void acceptChangeRequest(int timeout) {
    }

    public void rejectChangeRequest(int timeout) {
    }

    public void rejectCall(int reason) {
    }

    public void changeCall(int callType) {
    }

    public void upgradeAudioCall(int timeout) {
    }

    public void holdCall(int timeout) {
    }

    public void continueCall(int timeout) {
    }

    public void holdVideo() {
    }

    public void continueVideo() {
    }

    public void endCall() {
    }

    public void close() {
    }

    /**
     * DTMF, mute, volume and orientation requests are dropped; getters keep returning 0 or false.
     */
    public void sendDtmf(int code) {
    }

    public void toggleMute() {
    }

    public void setVolume(int volume) {
    }

    public void setOrientation(int orientation) {
    }

    /**
     * The Surface arguments are neither kept nor released by this class.
     */
    public void setCamera(int camera, Surface surface) {
    }

    public void setDisplay(Surface surface) {
    }

    public void startAudio() {
    }

    public void startMedia() {
    }
}
