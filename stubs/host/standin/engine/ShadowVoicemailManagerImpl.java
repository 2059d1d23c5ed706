package standin.engine;

import com.meldevo.ndk.sip.SipUri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the native side of com.meldevo.ndk.verizon.impl.VoicemailManagerImpl in
 * libBeamMeTo: a status message sent reaches the network's voicemail system
 * ({@link VoicemailSystem}), whose answer comes back through onVoicemailMessage. The other native
 * methods keep Robolectric's default answers. (h11)
 */
@Implements(className = "com.meldevo.ndk.verizon.impl.VoicemailManagerImpl", isInAndroidSdk = false)
public class ShadowVoicemailManagerImpl {

    @RealObject
    private Object realObject;

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected boolean nativeSendVoicemailStatusMessage(SipUri uri, String message) {
        return VoicemailSystem.statusQuery(realObject, uri == null ? null : uri.toString(), message);
    }
}
