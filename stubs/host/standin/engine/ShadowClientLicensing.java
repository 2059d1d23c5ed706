package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the licence and version server reached by the native side of
 * com.meldevo.oblafen.utils.ClientLicensing in libBeamMeTo. It always refuses: a check asked for
 * is answered with a refused licence and a disabled version. Ignoring the check answers nothing.
 */
@Implements(className = "com.meldevo.oblafen.utils.ClientLicensing", isInAndroidSdk = false)
public class ShadowClientLicensing {

    /** The licence result the stand-in gives: neither allowed nor an update. */
    static final int LICENSE_REFUSED = 3;

    @RealObject
    private Object realObject;

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected void nativeStartCheck(String appId, String version) {
        refuse(realObject);
    }

    static void refuse(Object licensing) {
        BeamMeToEngine.post(() -> BeamMeToEngine.callback(licensing, "onLicensingResult",
                ClassParameter.from(int.class, LICENSE_REFUSED),
                ClassParameter.from(int.class, -1),
                ClassParameter.from(String.class, "Licence refused"),
                ClassParameter.from(String.class, null),
                ClassParameter.from(String.class, null)));
    }
}
