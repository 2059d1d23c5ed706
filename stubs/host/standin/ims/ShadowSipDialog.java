package standin.ims;

import android.app.PendingIntent;

import java.net.InetAddress;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import verizon.net.sip.SipDialog;

/**
 * Stands in for the device's verizon.net.sip.SipDialog: a dialog the app opened on the phone's
 * {@link ImsStack}, which keeps the pending intent that hands the app the SIP messages it hears and
 * the numbers it filters them on, and sends what the app writes.
 */
@Implements(className = "verizon.net.sip.SipDialog", isInAndroidSdk = false)
public class ShadowSipDialog {

    @RealObject
    private SipDialog dialog;

    PendingIntent intent;
    Map<String, String[]> filter;

    @Implementation
    protected String sendSIP(InetAddress address, int port, String message) {
        return ImsStack.send(dialog, message);
    }
}
