package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the native side of com.meldevo.oblafen.telephony.BroadworksCallParkImpl in
 * libBeamMeTo: the application server accepts the call park subscription made at creation, each
 * time the client registers (onCallParkSubscribeSuccessful, then a first notify), and notifies
 * the calls parked on the client's line as they are parked and retrieved (onCallParkNotify, from
 * {@link BeamMeToEngine}). The other native methods keep Robolectric's default answers.
 */
@Implements(className = "com.meldevo.oblafen.telephony.BroadworksCallParkImpl", isInAndroidSdk = false)
public class ShadowBroadworksCallParkImpl {

    @RealObject
    private Object realObject;

    private Object client;

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected void nativeNew(Object client) {
        final Object service = realObject;
        this.client = client;
        BeamMeToEngine.setCallPark(client, service);
        BeamMeToEngine.subscribe(client, () -> {
            BeamMeToEngine.callback(service, "onCallParkSubscribeSuccessful");
            BeamMeToEngine.notifyCallPark(client);
        });
    }

    @Implementation
    protected void nativeDelete() {
        BeamMeToEngine.setCallPark(client, null);
    }
}
