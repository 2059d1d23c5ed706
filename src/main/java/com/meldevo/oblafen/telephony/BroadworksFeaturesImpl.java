/*
 * Reads and changes call-forwarding settings through a native object, which the constructor
 * creates. The client's Android Context is kept for broadcasting. Subscription events come in as
 * integer codes through a private callback with no Java caller. Only the notify code causes a
 * broadcast, which is restricted to the app's own package. All other codes are only logged.
 */
package com.meldevo.oblafen.telephony;

import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.Log;

import oblafen.OblafenClient;
import oblafen.telephony.BroadworksFeatures;

public class BroadworksFeaturesImpl implements BroadworksFeatures {
    private static String TAG = "BroadworksFeaturesImpl";
    private long peer;

    private native static boolean nativeInit();
    private native void nativeNew(Object client);
    private native void nativeDelete();
    private native boolean nativeSetForward(String forwardingType, boolean active, String forwardTo);
    private native String nativeGetForwardProperty(String forwardingType, String property);

    static {
        nativeInit();
    }

    /**
     * Event codes handled by onBroadworksAsSubscribeEvent; only SUBSCRIPTION_NOTIFY triggers any
     * action.
     */
    private static final int SUBSCRIPTION_SUCCESSFUL = 1;
    private static final int SUBSCRIPTION_FAILED = 2;
    private static final int SUBSCRIPTION_TERMINATED = 3;
    private static final int SUBSCRIPTION_NOTIFY = 4;

    private Context context;

    public BroadworksFeaturesImpl(OblafenClient client) {
        nativeNew(client);
        this.context = client.getContext();
    }

    private void onBroadworksAsSubscribeEvent(int event) {
        Log.addLog(TAG, " onBroadworksAsSubscribeEvent: event=", event);
        switch (event) {
            case SUBSCRIPTION_NOTIFY:
                // If we are not able to send the intent, there's not much else we can do.

            try {
                Log.addLog(TAG, ": onBroadworksAsSubscribeEvent: sending broadcast to refresh AS");
                Intent intent = new Intent();
                intent.setAction("com.meldevo.sdk.ACTION_ON_BROADWORKS_FEATURES_SUBSCRIBED");
                // Setting the package limits delivery to receivers inside this app.
                intent.setPackage(context.getPackageName());
                this.context.sendBroadcast(intent);
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
                // Any event other than SUBSCRIPTION_NOTIFY skips the switch and is only logged.
                break;
        }
    }

    @Override
    public String getCallForwardProperty(String forwardingType, String property) {
        Log.addLog(TAG, " getCallForwardProperty: forwardingType=", forwardingType, " propertyName=", property);
        // The native value is returned unchanged and logged on both sides of the call.
        String resp = nativeGetForwardProperty(forwardingType, property);
        Log.addLog(TAG, " getCallForwardProperty: resp=", resp);
        return resp;
    }

    public void release() {
        Log.add(TAG, ": release");
        nativeDelete();
    }

    @Override
    public boolean setCallForward(String forwardingType, boolean active, String forwardTo) {
        // The native call runs first so that its result can be included in the log line.
        boolean resp = nativeSetForward(forwardingType, active, forwardTo);
        Log.addLog(TAG, " setCallForward: forwardingType=", forwardingType, " status=", active, " forwardTo=", forwardTo, ", result=", resp);
        return resp;
    }
}
