package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.util.Map;

/**
 * Stands in for the native side of com.meldevo.oblafen.OblafenManagerImpl in libBeamMeTo: keeps
 * the settings the manager hands over and reads them back, takes the app version, and passes a
 * push to {@link BeamMeToEngine}. The other native methods keep Robolectric's default answers.
 */
@Implements(className = "com.meldevo.oblafen.OblafenManagerImpl", isInAndroidSdk = false)
public class ShadowOblafenManagerImpl {

    @RealObject
    private Object realObject;

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected boolean nativeLoadConfig(String networkName, Object networkConfig) {
        return true;
    }

    @Implementation
    protected void nativeNew(Map<String, String> settings) {
        BeamMeToEngine.putConfig(settings);
    }

    @Implementation
    protected long nativeGetPointer() {
        return System.identityHashCode(realObject);
    }

    @Implementation
    protected boolean nativeIsManagerReady() {
        return true;
    }

    @Implementation
    protected String nativeGetConfig(String key) {
        return BeamMeToEngine.getConfig(key);
    }

    @Implementation
    protected void nativeSetConfig(String key, String value) {
        BeamMeToEngine.setConfig(key, value);
    }

    @Implementation
    protected void nativeSetCurrentClient(String clientId) {
        BeamMeToEngine.setCurrentClient(clientId);
    }

    @Implementation
    protected void nativeRemoveClient(String clientId) {
        BeamMeToEngine.removeClient(clientId);
    }

    @Implementation
    protected static void setAppVersion(String version) {
        BeamMeToEngine.setAppVersion(version);
    }

    @Implementation
    protected void onPushNotification(String payload) {
        BeamMeToEngine.onPush(payload);
    }

    @Resetter
    public static void reset() {
        BeamMeToEngine.reset();
    }
}
