package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the native side of com.meldevo.oblafen.telephony.BroadworksScaImpl in libBeamMeTo:
 * the application server accepts the shared call appearance subscription made at creation, each
 * time the client registers (onScaSubscribeSuccessful). No line is reported that the Java side did not give. The other
 * native methods keep Robolectric's default answers.
 */
@Implements(className = "com.meldevo.oblafen.telephony.BroadworksScaImpl", isInAndroidSdk = false)
public class ShadowBroadworksScaImpl {

    @RealObject
    private Object realObject;

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected void nativeNew(Object oblafenClient) {
        final Object service = realObject;
        BeamMeToEngine.subscribe(oblafenClient, () -> BeamMeToEngine.callback(service, "onScaSubscribeSuccessful"));
    }
}
