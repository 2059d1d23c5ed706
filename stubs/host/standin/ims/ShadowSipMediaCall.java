package standin.ims;

import android.net.sip.SipSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import verizon.net.sip.SipMediaCall;
import verizon.net.sip.SipProfile;

/**
 * Stands in for the device's verizon.net.sip.SipMediaCall: a voice call of the phone's
 * {@link ImsStack}, in the states of android.net.sip's SipSession. An answer, a hold, a resume and an
 * end asked for are confirmed by the network a round trip later and told to the call's listener; mute
 * is the phone's own.
 */
@Implements(className = "verizon.net.sip.SipMediaCall", isInAndroidSdk = false)
public class ShadowSipMediaCall {

    /** isOnHold's answer while the phone holds the call. */
    private static final int HELD_LOCALLY = 1;

    @RealObject
    private SipMediaCall call;

    String id;
    SipProfile peer;
    volatile int state;
    volatile SipMediaCall.Listener listener;
    private volatile int hold;
    private volatile boolean muted;

    @Implementation
    protected void setListener(SipMediaCall.Listener listener, boolean callbackImmediately) {
        this.listener = listener;
    }

    @Implementation
    protected String getCallId() {
        return id;
    }

    @Implementation
    protected int getState() {
        return state;
    }

    @Implementation
    protected SipProfile[] getPeerProfile() {
        return new SipProfile[] {peer};
    }

    @Implementation
    protected boolean isInCall() {
        return state == SipSession.State.IN_CALL;
    }

    @Implementation
    protected boolean isMuted() {
        return muted;
    }

    @Implementation
    protected int isOnHold() {
        return hold;
    }

    @Implementation
    protected void toggleMute() {
        muted = !muted;
    }

    @Implementation
    protected void answerCall(int timeout) {
        if (state == SipSession.State.INCOMING_CALL) {
            state = SipSession.State.INCOMING_CALL_ANSWERING;
            ImsStack.later(this::established);
        }
    }

    @Implementation
    protected void answerCallAudioOnly(int timeout) {
        answerCall(timeout);
    }

    @Implementation
    protected void rejectCall(int reason) {
        endCall();
    }

    @Implementation
    protected void holdCall(int timeout) {
        ImsStack.later(() -> {
            if (state == SipSession.State.IN_CALL) {
                hold = HELD_LOCALLY;
                listener.onCallHeld(call, true);
            }
        });
    }

    @Implementation
    protected void continueCall(int timeout) {
        ImsStack.later(() -> {
            if (state == SipSession.State.IN_CALL && hold == HELD_LOCALLY) {
                hold = 0;
                listener.onCallResumed(call, true);
            }
        });
    }

    @Implementation
    protected void endCall() {
        if (state == SipSession.State.READY_TO_CALL || state == SipSession.State.ENDING_CALL) {
            return;
        }
        state = SipSession.State.ENDING_CALL;
        ImsStack.later(() -> {
            state = SipSession.State.READY_TO_CALL;
            ImsStack.ended(id);
            listener.onCallEnded(call);
        });
    }

    /** The call connects, both ways. */
    void established() {
        state = SipSession.State.IN_CALL;
        listener.onCallEstablished(call);
    }
}
