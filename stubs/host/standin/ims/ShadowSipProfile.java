package standin.ims;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's verizon.net.sip.SipProfile: the party of a call of the phone's
 * {@link ImsStack}, by its URI.
 */
@Implements(className = "verizon.net.sip.SipProfile", isInAndroidSdk = false)
public class ShadowSipProfile {

    String uri;

    @Implementation
    protected String getUriString() {
        return uri;
    }
}
