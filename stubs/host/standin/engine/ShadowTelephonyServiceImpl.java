package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Map;

import oblafen.telephony.IndividualCallState;

/**
 * Stands in for the native side of com.meldevo.oblafen.telephony.TelephonyServiceImpl in
 * libBeamMeTo: calls placed, held, resumed, transferred, merged and ended go to
 * {@link BeamMeToEngine}, which confirms each through the client's TelephonyServiceCallbacks. The
 * other native methods keep Robolectric's default answers.
 */
@Implements(className = "com.meldevo.oblafen.telephony.TelephonyServiceImpl", isInAndroidSdk = false)
public class ShadowTelephonyServiceImpl {

    @RealObject
    private Object realObject;

    private ClassLoader loader() {
        return realObject.getClass().getClassLoader();
    }

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected int nativeCanMakeCall(String uri) {
        return 0;
    }

    @Implementation
    protected Object nativeMakeCall(String uri, int mMTelCallType, Map<String, String> extraHeaders) {
        if (mMTelCallType != 0) {
            return BeamMeToEngine.makeVideoCall(loader(), uri, mMTelCallType); // hC3
        }
        return BeamMeToEngine.makeCall(loader(), uri, null);
    }

    @Implementation
    protected Object nativeCreateConferenceCall(String[] uris, int mMTelCallType, Map extraHeaders) {
        return BeamMeToEngine.makeCall(loader(), uris.length > 0 ? uris[0] : null, uris);
    }

    @Implementation
    protected Object nativeGetSessionWithId(String id) {
        BeamMeToEngine.Call call = BeamMeToEngine.call(id);
        if (call == null) {
            // an ended call stays reachable until the app has been told (h9)
            call = BeamMeToEngine.endedCall(id);
        }
        return call == null ? null : call.session;
    }

    @Implementation
    protected String[] nativeGetAllIds() {
        return BeamMeToEngine.callIds();
    }

    @Implementation
    protected String[] nativeGetConfParticipants(String sessionId) {
        BeamMeToEngine.Call call = BeamMeToEngine.call(sessionId);
        return call == null ? new String[0] : call.participants.toArray(new String[0]);
    }

    @Implementation
    protected boolean nativeIsConferenceCall(String sessionId) {
        BeamMeToEngine.Call call = BeamMeToEngine.call(sessionId);
        return call != null && call.participants.size() > 1;
    }

    @Implementation
    protected int nativeGetCallStateById(String id) {
        BeamMeToEngine.Call call = BeamMeToEngine.call(id);
        return call == null ? IndividualCallState.NO_CALL.code : call.state;
    }

    @Implementation
    protected int nativeGetIndividualCallState(String callId) {
        return nativeGetCallStateById(callId);
    }

    @Implementation
    protected int nativeGetState() {
        return BeamMeToEngine.telephonyStateCode();
    }

    @Implementation
    protected Object nativeGetRingingCall() {
        return BeamMeToEngine.sessionInState(IndividualCallState.INCOMING);
    }

    /** The active or outgoing call; a call held with no other one stays in the foreground (h9). */
    @Implementation
    protected Object nativeGetForegroundCall() {
        Object session = BeamMeToEngine.sessionInState(IndividualCallState.ACTIVE, IndividualCallState.OUTGOING,
                IndividualCallState.OUTGOING_RINGING, IndividualCallState.EARLY_MEDIA);
        return session != null ? session : BeamMeToEngine.sessionInState(IndividualCallState.ON_HOLD);
    }

    /** A held call behind the foreground one. */
    @Implementation
    protected Object nativeGetBackgroundCall() {
        Object foreground = nativeGetForegroundCall();
        for (Object session : BeamMeToEngine.sessionsInState(IndividualCallState.ON_HOLD)) {
            if (session != foreground) {
                return session;
            }
        }
        return null;
    }

    @Implementation
    protected boolean nativeHoldCallById(String id) {
        return BeamMeToEngine.changeCall(id, IndividualCallState.ON_HOLD);
    }

    @Implementation
    protected boolean nativeCanUnholdCallById(String id) {
        BeamMeToEngine.Call call = BeamMeToEngine.call(id);
        return call != null && call.state == IndividualCallState.ON_HOLD.code;
    }

    @Implementation
    protected boolean nativeUnholdCallById(String id) {
        return BeamMeToEngine.changeCall(id, IndividualCallState.ACTIVE);
    }

    @Implementation
    protected boolean nativeAnswerCall(boolean terminateExisting, int answerVideoMode) {
        return BeamMeToEngine.answerCall(null, terminateExisting);
    }

    @Implementation
    protected boolean nativeAnswerCallById(String id, boolean terminateExisting) {
        return BeamMeToEngine.answerCall(id, terminateExisting);
    }

    @Implementation
    protected boolean nativeRejectCall(int rejectCode) {
        return BeamMeToEngine.declineCall(null);
    }

    @Implementation
    protected boolean nativeRejectCallById(String id) {
        return BeamMeToEngine.declineCall(id);
    }

    @Implementation
    protected boolean nativeHangupCallById(String id) {
        return BeamMeToEngine.endCall(id);
    }

    @Implementation
    protected boolean nativeHangupCallByUser(String id, int sipCode, String reason) {
        return BeamMeToEngine.endCall(id);
    }

    @Implementation
    protected boolean nativeDivert(String id, String ruri, boolean isConsultative) {
        return BeamMeToEngine.divert(id, ruri);
    }

    @Implementation
    protected boolean nativeCanMergeCall(String callIdOne, String callIdTwo) {
        return BeamMeToEngine.call(callIdOne) != null && BeamMeToEngine.call(callIdTwo) != null;
    }

    @Implementation
    protected Object nativeMergeCall(String callIdOne, String callIdTwo, Map extraHeaders) {
        return BeamMeToEngine.merge(loader(), callIdOne, callIdTwo);
    }

    // ---- video (hC3)

    @Implementation
    protected boolean nativeOfferVideoById(String id, int dir) {
        return BeamMeToEngine.offerVideo(id, dir);
    }

    @Implementation
    protected int nativeGetVideoDirectionById(String id) {
        BeamMeToEngine.Call call = BeamMeToEngine.call(id);
        return call == null ? 0 : call.videoMedia;
    }
}
