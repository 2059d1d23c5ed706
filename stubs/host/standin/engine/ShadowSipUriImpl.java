package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.meldevo.ndk.sip.impl.SipUriImpl in libBeamMeTo: keeps the
 * address it is given, in the forms "Name" &lt;sip:user@host&gt;, sip:user@host or tel:number, and
 * reads back its parts. An address without a sip:, sips: or tel: scheme is not valid.
 */
@Implements(className = "com.meldevo.ndk.sip.impl.SipUriImpl", isInAndroidSdk = false)
public class ShadowSipUriImpl {

    private String text;
    private String displayName;
    private String uri;

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected void nativeNew(long peer) {
    }

    @Implementation
    protected boolean nativeParse(String address) {
        text = address == null ? null : address.trim();
        displayName = null;
        uri = text;
        if (text != null && text.indexOf('<') >= 0 && text.endsWith(">")) {
            int open = text.indexOf('<');
            displayName = text.substring(0, open).trim().replace("\"", "");
            uri = text.substring(open + 1, text.length() - 1).trim();
        }
        return nativeIsValid();
    }

    @Implementation
    protected boolean nativeIsValid() {
        return uri != null && (uri.startsWith("sip:") || uri.startsWith("sips:") || uri.startsWith("tel:"));
    }

    @Implementation
    protected String nativeGetUri() {
        return nativeIsValid() ? uri : null;
    }

    @Implementation
    protected String nativeGetDisplayUri() {
        return nativeGetUri();
    }

    @Implementation
    protected String nativeGetDisplayUriString() {
        return text;
    }

    @Implementation
    protected String nativeGetDisplayName() {
        return displayName == null || displayName.isEmpty() ? null : displayName;
    }

    /** The part between the scheme and the host or parameters. */
    @Implementation
    protected String nativeGetUserName() {
        if (!nativeIsValid()) {
            return null;
        }
        String user = uri.substring(uri.indexOf(':') + 1);
        int end = user.length();
        for (char c : new char[] {'@', ';', '?'}) {
            int i = user.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        return user.substring(0, end);
    }
}
