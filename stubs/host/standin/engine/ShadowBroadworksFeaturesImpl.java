package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the native side of com.meldevo.oblafen.telephony.BroadworksFeaturesImpl in
 * libBeamMeTo: the application server accepts the features subscription made at creation, each
 * time the client registers; it keeps each call forwarding written and reads it back
 * (forwardStatus "1"/"0", forwardTo), and notifies the subscription of each change, as the server
 * does. The other native methods keep Robolectric's default answers.
 */
@Implements(className = "com.meldevo.oblafen.telephony.BroadworksFeaturesImpl", isInAndroidSdk = false)
public class ShadowBroadworksFeaturesImpl {

    private static final int SUBSCRIPTION_SUCCESSFUL = 1;
    private static final int SUBSCRIPTION_NOTIFY = 4;

    @RealObject
    private Object realObject;

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected void nativeNew(Object client) {
        final Object features = realObject;
        BeamMeToEngine.subscribe(client, () -> BeamMeToEngine.callback(features, "onBroadworksAsSubscribeEvent",
                ClassParameter.from(int.class, SUBSCRIPTION_SUCCESSFUL)));
    }

    @Implementation
    protected boolean nativeSetForward(String forwardingType, boolean active, String forwardTo) {
        BeamMeToEngine.setForward(realObject, forwardingType, active, forwardTo);
        event(SUBSCRIPTION_NOTIFY);
        return true;
    }

    @Implementation
    protected String nativeGetForwardProperty(String forwardingType, String property) {
        return BeamMeToEngine.getForwardProperty(realObject, forwardingType, property);
    }

    private void event(int event) {
        final Object features = realObject;
        BeamMeToEngine.post(() -> BeamMeToEngine.callback(features, "onBroadworksAsSubscribeEvent",
                ClassParameter.from(int.class, event)));
    }
}
