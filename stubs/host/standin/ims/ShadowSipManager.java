package standin.ims;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.sip.SipRegistrationListener;

import java.util.HashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import verizon.net.sip.SipDialog;
import verizon.net.sip.SipManager;
import verizon.net.sip.SipMediaCall;

/**
 * Stands in for the device's verizon.net.sip.SipManager, the IMS service of a phone on the enhanced
 * dialer's white list: the phone's {@link ImsStack} answers. The members the code calls and the stack
 * has nothing to do for keep the code's own copy.
 */
@Implements(className = "verizon.net.sip.SipManager", isInAndroidSdk = false)
public class ShadowSipManager {

    @Implementation
    protected static SipManager newInstance(Context context) {
        return ImsStack.manager();
    }

    @Implementation
    protected String getRegisterResponse() {
        return ImsStack.registerAnswer();
    }

    @Implementation
    protected boolean isRegistered(String uri) {
        return ImsStack.isRegistered(uri);
    }

    @Implementation
    protected void open(PendingIntent incomingCalls, SipRegistrationListener listener, int mode) {
        ImsStack.open(incomingCalls);
    }

    @Implementation
    protected SipDialog openSipDialog(PendingIntent intent, HashMap<String, String[]> filter,
                                      SipRegistrationListener listener, int mode) {
        return ImsStack.openDialog(intent, filter);
    }

    @Implementation
    protected SipMediaCall makeMediaCall(String peer, SipMediaCall.Listener listener, int mediaMode, int seconds) {
        return ImsStack.makeCall(peer, listener);
    }

    @Implementation
    protected SipMediaCall makeMediaCall(String peer, SipMediaCall.Listener listener, int mediaMode, int seconds,
                                         HashMap<String, String> headers) {
        return ImsStack.makeCall(peer, listener);
    }

    @Implementation
    protected SipMediaCall takeMediaCall(Intent intent, SipMediaCall.Listener listener) {
        return ImsStack.takeCall(intent, listener);
    }
}
