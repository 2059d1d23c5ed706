package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the native side of com.meldevo.oblafen.telephony.BroadworksCallParkImpl in
 * libBeamMeTo: the application server accepts the call park subscription made at creation, each
 * time the client registers (onCallParkSubscribeSuccessful). No parked call is reported that the Java side did not give.
 * The other native methods keep Robolectric's default answers.
 */
@Implements(className = "com.meldevo.oblafen.telephony.BroadworksCallParkImpl", isInAndroidSdk = false)
public class ShadowBroadworksCallParkImpl {

    @RealObject
    private Object realObject;

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected void nativeNew(Object client) {
        final Object service = realObject;
        BeamMeToEngine.subscribe(client, () -> BeamMeToEngine.callback(service, "onCallParkSubscribeSuccessful"));
    }
}
