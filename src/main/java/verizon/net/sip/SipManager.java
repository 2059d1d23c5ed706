/*
 * Groups SIP registration, dialog opening and media-call handling behind one manager class. No
 * method keeps state: every query returns null, false or 0, and every setter or action does
 * nothing. Even newInstance returns null rather than a manager.
 */
package verizon.net.sip;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.sip.SipRegistrationListener;

import java.util.HashMap;

public class SipManager {

    public static SipManager newInstance(Context context) {
        return null;
    }

    public void open(PendingIntent pendingIntent, SipRegistrationListener registrationListener, int sip_ALWAYS_ON) {
        
    }

    public void open(PendingIntent profile, SipRegistrationListener listener) {
        
    }

    public String getRegisterResponse() {
        return null;
    }

    public boolean isRegistered(String uri) {
        return false;
    }

    public SipDialog openSipDialog(PendingIntent sipProfile, HashMap<String, String[]> extraSipHeader, SipRegistrationListener listener, int sipDialogMode) {
        return null;
    }

    public void setRegistrationListener(SipRegistrationListener registrationListener) {
        
    }

    public SipMediaCall makeEmergencyCall(SipMediaCall.Listener listener) {
        return null;
    }
    public SipMediaCall makeEmergencyCall(String uri, String context, SipMediaCall.Listener listener) {
        return null;
    }
    public int geCall() {
        return 0;
    }

    /**
     * Delegates to geCall, so both methods report the same value, which is 0.
     */
    public int getCall() {
        return geCall();
    }

    public SipMediaCall makeMediaCall(String localProfileUri,
                                      SipMediaCall.Listener listener, int mediaMode, int seconds) {
        return null;
    }

    /**
     * Same as the four-argument form but also takes extra SIP headers; it returns null as well.
     */
    public SipMediaCall makeMediaCall(String localProfileUri,
                                      SipMediaCall.Listener listener, int mediaMode, int seconds, HashMap<String, String> extraSipHeader) {
        return null;
    }

    public void setCallingListener(SipMediaCall.Listener listener) {
        
    }

    public SipMediaCall mergeMediaCalls(SipMediaCall to, SipMediaCall from,
                                        int mergeMode) {
        return null;
    }

    public SipMediaCall mergeMediaCalls(SipMediaCall to, SipMediaCall from,
                                        int mergeMode, HashMap<String, String> extraSipHeader) {
        return null;
    }

    /**
     * Returns false for any intent, including null, so callers never treat an intent as an
     * incoming call.
     */
    public static boolean isIncomingCallIntent(Intent intent) {
        return false;
    }

    public SipMediaCall takeMediaCall(Intent intent, SipMediaCall.Listener listener) {
        return null;
    }



    public void ignoreMediaCall(Intent intent) {
        
    }

    public void enableCallWaitingRules(boolean isOn) {
        
    }

    public void resetCallingListener(SipMediaCall.Listener listener) {
        
    }

    /**
     * Same as the two-argument takeMediaCall but with an extra map of arguments; it also returns
     * null.
     */
    public SipMediaCall takeMediaCall(Intent intent, SipMediaCall.Listener listener, HashMap<String, String> args) {
        return null;
    }
}
