package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystem;

/**
 * Stands in for the native side of com.meldevo.oblafen.mmtel.MMtelSessionImpl in libBeamMeTo: a
 * session reads back what {@link BeamMeToEngine} keeps for its call (id, remote, times, mute); the
 * DTMF digits sent go to the engine. The other native methods keep Robolectric's default answers.
 */
@Implements(className = "com.meldevo.oblafen.mmtel.MMtelSessionImpl", isInAndroidSdk = false)
public class ShadowMMtelSessionImpl {

    @RealObject
    private Object realObject;

    private BeamMeToEngine.Call call() {
        return BeamMeToEngine.callOfSession(realObject);
    }

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected String nativeGetSessionId() {
        BeamMeToEngine.Call call = call();
        return call == null ? null : call.id;
    }

    @Implementation
    protected String nativeGetRemoteURI() {
        BeamMeToEngine.Call call = call();
        return call == null ? null : call.remote;
    }

    @Implementation
    protected String nativeGetLocalURI() {
        BeamMeToEngine.Call call = call();
        return call == null ? null : call.client.localIdentity();
    }

    @Implementation
    protected boolean nativeIsIncoming() {
        BeamMeToEngine.Call call = call();
        return call != null && call.incoming;
    }

    @Implementation
    protected long nativeGetTimeCreated() {
        BeamMeToEngine.Call call = call();
        return call == null ? 0 : call.created;
    }

    @Implementation
    protected long nativeGetTimeEstablished() {
        BeamMeToEngine.Call call = call();
        return call == null ? 0 : call.established;
    }

    @Implementation
    protected long nativeGetTimeEnded() {
        BeamMeToEngine.Call call = call();
        return call == null ? 0 : call.ended;
    }

    @Implementation
    protected int nativeGetCallDuration() {
        BeamMeToEngine.Call call = call();
        if (call == null || call.established == 0) {
            return 0;
        }
        long end = call.ended != 0 ? call.ended : ShadowSystem.currentTimeMillis();
        return (int) ((end - call.established) / 1000);
    }

    @Implementation
    protected void nativeSetMute(boolean isEnabled) {
        BeamMeToEngine.Call call = call();
        if (call != null) {
            call.muted = isEnabled;
        }
    }

    @Implementation
    protected boolean nativeGetMute() {
        BeamMeToEngine.Call call = call();
        return call != null && call.muted;
    }

    @Implementation
    protected void nativeStartDTMF(int dtmfCode) {
        BeamMeToEngine.Call call = call();
        if (call != null) {
            BeamMeToEngine.dtmf(call, dtmfCode);
        }
    }

    /** The call's video direction as agreed with the network (hC3); other media keep the default. */
    @Implementation
    protected int nativeGetMediaDirection(String operation) {
        BeamMeToEngine.Call call = call();
        return call != null && "video".equals(operation) ? call.videoMedia : 0;
    }
}
