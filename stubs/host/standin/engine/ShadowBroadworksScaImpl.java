package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the native side of com.meldevo.oblafen.telephony.BroadworksScaImpl in libBeamMeTo:
 * the application server accepts the shared call appearance subscription made at creation, each
 * time the client registers (onScaSubscribeSuccessful, then a first notify), and notifies the
 * lines of the client's calls as they change (onScaChanged, built by {@link BeamMeToEngine}); the
 * line of a call is read back. The other native methods keep Robolectric's default answers.
 */
@Implements(className = "com.meldevo.oblafen.telephony.BroadworksScaImpl", isInAndroidSdk = false)
public class ShadowBroadworksScaImpl {

    @RealObject
    private Object realObject;

    private Object client;

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected void nativeNew(Object oblafenClient) {
        final Object service = realObject;
        client = oblafenClient;
        BeamMeToEngine.setSca(oblafenClient, service);
        BeamMeToEngine.subscribe(oblafenClient, () -> {
            BeamMeToEngine.callback(service, "onScaSubscribeSuccessful");
            BeamMeToEngine.notifySca(oblafenClient);
        });
    }

    @Implementation
    protected int nativeGetScaLineIndex(String sessionId) {
        return BeamMeToEngine.lineIndex(sessionId);
    }

    @Implementation
    protected void nativeDelete() {
        BeamMeToEngine.setSca(client, null);
    }
}
