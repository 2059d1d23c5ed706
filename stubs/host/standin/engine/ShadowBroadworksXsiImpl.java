package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the native side of com.meldevo.ndk.broadworks.impl.BroadworksXsiImpl in
 * libBeamMeTo: creating the XSI services reports the Anywhere and Calls services back through
 * onXsiServicesCreated, during nativeNew as the native side does. The other native methods keep
 * Robolectric's default answers.
 */
@Implements(className = "com.meldevo.ndk.broadworks.impl.BroadworksXsiImpl", isInAndroidSdk = false)
public class ShadowBroadworksXsiImpl {

    @RealObject
    private Object realObject;

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected void nativeNew(long nativeSipClient, long nativeMMTelService) {
        long handle = System.identityHashCode(realObject);
        BeamMeToEngine.callback(realObject, "onXsiServicesCreated",
                ClassParameter.from(long.class, handle + 1),
                ClassParameter.from(long.class, handle + 2));
    }
}
