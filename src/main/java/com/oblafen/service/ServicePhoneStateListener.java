/*
 * Bridges Android phone-state callbacks into the OTT call stack. On call-state changes it
 * announces incoming circuit-switched calls through ServiceEventBroadcaster. When signed in, it
 * also keeps OTT calls out of the CS call's way: a ringing OTT call is rejected, the foreground
 * call is held, and a held video call is resumed when the CS call ends. Data-connection changes
 * trigger a network refresh when the network selection manager asks for one.
 */
package com.oblafen.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.meldevo.oblafen.connectivity.NetworkSelectionManager;
import com.meldevo.utils.Log;

import oblafen.ServiceState;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.MMtelSession;
import oblafen.service.controllers.OblafenController;
import oblafen.telephony.TelephonyService;

public class ServicePhoneStateListener extends PhoneStateListener {
    private static final String TAG_SERVICE_PHONE_STATE_LISTENER_IMPL = "ServicePhoneStateListenerImpl";

    public boolean enabled;
    private ServiceEventBroadcaster intentHelper;

    ServicePhoneStateListener(ServiceEventBroadcaster intentHelper) {
        this.intentHelper = intentHelper;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        try {
            Log.add(TAG_SERVICE_PHONE_STATE_LISTENER_IMPL, ": onCallStateChanged: state=" + state + ", phoneNumber=" + phoneNumber);

            // All three conditions must hold for the intent to be sent; even when it is not sent,
            // the OTT handling below still runs whenever the user is signed in.
            if (state == TelephonyManager.CALL_STATE_RINGING &&
                    OblafenServiceController.isServiceStateAtLeast(ServiceState.STATE_INITIALIZING) &&
                    OblafenController.isSignedIn()) {
                intentHelper.fireIncomingCsCallIntent(phoneNumber);
            }

            if (OblafenController.isSignedIn()) {
                final TelephonyService telService = OblafenController.getInstance().getTelephonyService();
                final MMtelSession fgCall = telService.getForegroundCall();
                final MMtelSession ringingCall = telService.getRingingCall();

                Log.add(TAG_SERVICE_PHONE_STATE_LISTENER_IMPL, ": onCallStateChanged: state=", state,
                        ", hasRingingCall=", ringingCall != null, ", hasFgCall=", fgCall != null);

                // If there is an OTT ringing call while an incoming GSM call come in
                // end the OTT call
                if (ringingCall != null && state != TelephonyManager.CALL_STATE_IDLE) {
                    // This runs for both RINGING and OFFHOOK, so a ringing OTT call is rejected as
                    // busy even when the user is already on the CS call.
                    Log.add(TAG_SERVICE_PHONE_STATE_LISTENER_IMPL, ": onCallStateChanged: incoming CS while ongoing ringing HD call, end ringing HD call");
                    // 486 Busy Here
                    telService.rejectCall(486);
                }

                // Example: with state RINGING, an unheld foreground call and a ringing OTT call,
                // the ringing call is rejected above, then the foreground call is held here. A
                // later IDLE resumes it only if it has video.
                if (fgCall != null) {
                    final String callId = fgCall.getSessionId();
                    final boolean isOnHold = telService.isCallOnHold(callId);

                    Log.add(TAG_SERVICE_PHONE_STATE_LISTENER_IMPL, ": onCallStateChanged: isOnHold=", isOnHold);

                    if (state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING) {
                        // Hold the OTT call while a CS call is ringing or off-hook.
                        if (!isOnHold) {
                            Log.add(TAG_SERVICE_PHONE_STATE_LISTENER_IMPL, ": onCallStateChanged: hold OTT call");
                            telService.holdCallWithId(callId);
                        }
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        // Any video media type other than MEDIA_NONE counts as video; audio-only
                        // calls are left on hold by this listener after the CS call ends.
                        final boolean isVideoCall = fgCall.getVideoMediaType() != CallMediaType.MEDIA_NONE;

                        Log.add(TAG_SERVICE_PHONE_STATE_LISTENER_IMPL, ": onCallStateChanged: isVideoCall=", isVideoCall);

                        if (isVideoCall) {
                            // Unhold the OTT video call once the CS call is idle.
                            Log.add(TAG_SERVICE_PHONE_STATE_LISTENER_IMPL, ": onCallStateChanged: unhold OTT video call");
                            telService.unholdCallWithId(callId);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Catching Throwable keeps any failure, errors included, from escaping into the
            // framework's listener callback.
            Log.printStackTrace(t);
        }
    }

    @Override
    public void onDataConnectionStateChanged(int state, int networkType) {
        Log.add(TAG_SERVICE_PHONE_STATE_LISTENER_IMPL, ": onDataConnectionStateChanged: state=" + state + ", networkType=" + networkType);
        try {
            // The refresh is skipped when either manager is absent or the network selection
            // manager does not request a keep-alive-based refresh.
            if (OblafenController.getOblafenManager() != null && NetworkSelectionManager.getInstance() != null &&
                    NetworkSelectionManager.getInstance().shouldRefreshNetworkBasedOnKeepAlive()) {
                // The network type is passed only while data is connected, and any other data
                // state sends -1. Example: DATA_CONNECTED with networkType 13 passes 13, and
                // DATA_DISCONNECTED passes -1.
                OblafenController.getOblafenManager().refreshNetworkConnectionState(state == TelephonyManager.DATA_CONNECTED ? networkType : -1);
            }
        } catch (Throwable t) {
            Log.printStackTrace(t);
        }

    }
}
