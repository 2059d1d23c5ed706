package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the native side of com.meldevo.oblafen.telephony.TelephonyServiceCallbacks in
 * libBeamMeTo: tells {@link BeamMeToEngine} which object takes the call events of a client.
 */
@Implements(className = "com.meldevo.oblafen.telephony.TelephonyServiceCallbacks", isInAndroidSdk = false)
public class ShadowTelephonyServiceCallbacks {

    @RealObject
    private Object realObject;

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected void nativeNew(Object oblafenClient, Object telephonyService) {
        BeamMeToEngine.setTelephonyCallbacks(oblafenClient, realObject);
    }
}
