/*
 * Requests routing numbers from the SDK's XSI calls service and relays the outcome to app
 * listeners. The SDK service object is fetched once, in onProvisioned. Before that,
 * requestRoutingNumber returns false without contacting the SDK. The boolean from the request says
 * only whether it was issued. The allocated number or the failure arrives later through the two
 * SDK callbacks. These convert it into app types and notify every listener from a snapshot array.
 */
package com.meldevo.oblafen.telephony;

import com.oblafen.service.ClientBaseService;
import com.meldevo.ndk.broadworks.BroadworksCalls;
import com.meldevo.ndk.broadworks.BroadworksXsi;
import com.meldevo.ndk.broadworks.Constants;
import com.meldevo.ndk.broadworks.types.ErrorInfo;
import com.meldevo.ndk.sip.Factory;
import com.meldevo.ndk.sip.SipUri;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.OblafenManager;
import oblafen.telephony.BroadworksCallsListener;
import oblafen.telephony.BroadworksCallsService;

/**
 * This is an implementation of the Broadworks Calls Service.
 */
public class BroadworksCallsServiceImpl extends ClientBaseService implements
        BroadworksCallsService, com.meldevo.ndk.broadworks.BroadworksCallsListener {
    private static final String TAG = "BroadworksCallsServiceImpl";
    /**
     * Stays null until onProvisioned.
     */
    private BroadworksCalls broadworksCalls;
    private BroadworksXsi broadworksXsi;
    private List<BroadworksCallsListener> listeners;

    public BroadworksCallsServiceImpl(OblafenManager manager, OblafenClient client,
            BroadworksXsi broadworksXsi) {
        super(manager, client);
        this.broadworksXsi = broadworksXsi;
        this.listeners = new ArrayList<BroadworksCallsListener>();
    }

    /**
     * A copy is iterated so listeners can add or remove themselves during a callback.
     */
    private BroadworksCallsListener[] getListeners() {
        return listeners.toArray(new BroadworksCallsListener[0]);
    }

    @Override
    public void addListener(BroadworksCallsListener listener) {
        Log.add(TAG, ": addListener: listener=", listener);
        // we don't want to add the listener twice.
        listeners.remove(listener);
        listeners.add(listener);
    }

    @Override
    public String getName() {
        return "broadworks_calls";
    }

    @Override
    public void onClientStateChanged(ClientState state) {
    }

    @Override
    public void onProvisioned() {
        Log.add(TAG, ": onProvisioned");
        if (broadworksCalls == null) {
            // Because of the null check, the SDK service is fetched and this object registered
            // with it only once.
            broadworksCalls = broadworksXsi.getCallsService();
            broadworksCalls.addListener(this);
        }
    }

    @Override
    public void onRoutingNumberAllocated(SipUri msisdnToDial) {
        Log.add(TAG, ": onRoutingNumberAllocated: msisdnToDial=", msisdnToDial);
        // Listeners receive the full URI string rather than only its user part.
        String phoneNumber = msisdnToDial.getUri();
        BroadworksCallsListener[] clients = getListeners();
        for (BroadworksCallsListener l : clients) {
            try {
                l.onRoutingNumberAllocated(phoneNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRoutingNumberFailed(Constants.XsiErrorCode errorCode, ErrorInfo error, SipUri uri) {
        Log.add(TAG, ": onRoutingNumberFailed: errorCode=" + errorCode + ", error=" +
                error + ", uri=" + uri);
        // The SDK error code is translated into the app enum through its numeric code.
        oblafen.telephony.XsiErrorCode baErrorCode = oblafen.telephony.XsiErrorCode
                .valueOf(errorCode.code);
        // Error details are optional and are passed on as null when the SDK gives none.
        oblafen.telephony.ErrorInfo baInfo = error != null ?
                oblafen.telephony.ErrorInfo.newErrorInfo(error.summary,
                        error.summaryEnglish, error.errorCode) : null;

        BroadworksCallsListener[] clients = getListeners();
        for (BroadworksCallsListener l : clients) {
            // An exception from one listener is printed and does not stop the others.
            try {
                l.onRoutingNumberFailed(baErrorCode, baInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSignIn() {
    }

    @Override
    public void onSignOut() {
    }

    @Override
    public void release() {
    }

    @Override
    public void removeListener(BroadworksCallsListener listener) {
        Log.add(TAG, ": removeListener: listener=", listener);
        listeners.remove(listener);
    }

    @Override
    public boolean requestRoutingNumber(String uri) {
        if (broadworksCalls == null) {
            Log.add(TAG, ": requestRoutingNumber: broadworksCalls is null");
            return false;
        }

        Log.add(TAG, ": requestRoutingNumber: phoneNumber=", uri);
        // The client turns the plain number into a URI string before the SDK factory parses it.
        SipUri sipUri = Factory.newSipUri(oblafenClient.formatUriFromPhoneNumber(uri));
        // Only reports whether the request was issued; the routing number itself comes later
        // through onRoutingNumberAllocated.
        return broadworksCalls.allocateRoutingNumber(sipUri);
    }
}
