package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the licence and version server reached by the native side of
 * com.meldevo.ndk.client.impl.ClientLicensingImpl in libBeamMeTo. Like {@link ShadowClientLicensing}
 * it always refuses.
 */
@Implements(className = "com.meldevo.ndk.client.impl.ClientLicensingImpl", isInAndroidSdk = false)
public class ShadowNdkClientLicensingImpl {

    @RealObject
    private Object realObject;

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected boolean nativeStartCheck(String clientSoftwareId, String clientSoftwareVersion) {
        ShadowClientLicensing.refuse(realObject);
        return true;
    }
}
