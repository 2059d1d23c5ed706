package standin.engine;

import com.meldevo.ndk.sip.SipUri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the native side of com.meldevo.ndk.broadworks.impl.BroadworksAnywhereImpl in
 * libBeamMeTo (the call-through service of the XSI server): the server keeps the call-through
 * number it is given and its state (DISABLED 0, ACTIVE 1, INACTIVE 2), accepts each request and
 * reports the new state through onCallThroughUpdated, on the engine's thread. (h11)
 */
@Implements(className = "com.meldevo.ndk.broadworks.impl.BroadworksAnywhereImpl", isInAndroidSdk = false)
public class ShadowBroadworksAnywhereImpl {

    private static final int DISABLED = 0;
    private static final int ACTIVE = 1;
    private static final int INACTIVE = 2;

    @RealObject
    private Object realObject;

    private SipUri number;
    private int state = DISABLED;

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected boolean enable(SipUri callThroughNumber) {
        number = callThroughNumber;
        return update(ACTIVE);
    }

    @Implementation
    protected boolean activate() {
        return number != null && update(ACTIVE);
    }

    @Implementation
    protected boolean deactivate() {
        return number != null && update(INACTIVE);
    }

    @Implementation
    protected boolean disable() {
        update(DISABLED);
        number = null;
        return true;
    }

    @Implementation
    protected boolean sync() {
        return update(state);
    }

    @Implementation
    protected int nativeGetCurrentState() {
        return state;
    }

    @Implementation
    protected SipUri getMsisdn() {
        return number;
    }

    private boolean update(int newState) {
        state = newState;
        final Object anywhere = realObject;
        final SipUri uri = number;
        BeamMeToEngine.post(() -> BeamMeToEngine.callback(anywhere, "onCallThroughUpdated",
                ClassParameter.from(SipUri.class, uri), ClassParameter.from(int.class, newState)));
        return true;
    }
}
