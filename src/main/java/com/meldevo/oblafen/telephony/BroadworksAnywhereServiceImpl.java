/*
 * Connects the SDK's Anywhere (call-through) service to the app-facing service interface and its
 * listeners. The SDK service object is fetched from the XSI object only in onProvisioned. Until
 * then, each method that calls it returns false, DISABLED or null instead. Commands such as
 * activate, enable and sync forward straight to the SDK object. The SDK's call-through callbacks
 * are converted into the app's state, error-code and error-info types and delivered to every
 * registered listener from a snapshot array.
 */
package com.meldevo.oblafen.telephony;

import com.oblafen.service.ClientBaseService;
import com.meldevo.ndk.broadworks.BroadworksAnywhere;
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
import oblafen.telephony.BroadworksAnywhereListener;
import oblafen.telephony.BroadworksAnywhereService;
import oblafen.telephony.BroadworksAnywhereState;

/**
 * This is an implementation of the Broadworks Anywhere Service.
 */
public class BroadworksAnywhereServiceImpl extends ClientBaseService implements
        BroadworksAnywhereService, com.meldevo.ndk.broadworks.BroadworksAnywhereListener {
    private static final String TAG = "BroadworksAnywhereServiceImpl";
    /**
     * Stays null until onProvisioned, so every method that uses it checks for null first.
     */
    private BroadworksAnywhere broadworksAnywhere;
    private BroadworksXsi broadworksXsi;
    /**
     * Holds listeners in registration order with no duplicates.
     */
    private List<BroadworksAnywhereListener> listeners;

    /**
     * Constructs a new instance.
     * 
     * @param manager The phone manager.
     * @param client The phone client that is using this service.
     */
    public BroadworksAnywhereServiceImpl(OblafenManager manager, OblafenClient client,
            BroadworksXsi broadworksXsi) {
        super(manager, client);
        this.broadworksXsi = broadworksXsi;
        this.listeners = new ArrayList<BroadworksAnywhereListener>();
    }

    /**
     * A copy is iterated so that a listener adding or removing itself during a callback does not
     * alter the ArrayList mid-loop.
     */
    private BroadworksAnywhereListener[] getListeners() {
        return listeners.toArray(new BroadworksAnywhereListener[0]);
    }

    @Override
    public boolean activate() {
        if (broadworksAnywhere == null) {
            Log.add(TAG, ": activate: broadworksAnywhere is null");
            return false;
        }

        Log.add(TAG, ": activate");
        return broadworksAnywhere.activate();
    }

    @Override
    public void addListener(BroadworksAnywhereListener listener) {
        Log.add(TAG, ": addListener: listener=", listener);
        // we don't want to add the listener twice.
        listeners.remove(listener);
        listeners.add(listener);
    }

    @Override
    public boolean deactivate() {
        if (broadworksAnywhere == null) {
            Log.add(TAG, ": deactivate: broadworksAnywhere is null");
            return false;
        }

        Log.add(TAG, ": deactivate");
        return broadworksAnywhere.deactivate();
    }

    @Override
    public boolean delete() {
        if (broadworksAnywhere == null) {
            Log.add(TAG, ": delete: broadworksAnywhere is null");
            return false;
        }

        Log.add(TAG, ": delete");
        // The app's delete is carried out as the SDK's disable.
        return broadworksAnywhere.disable();
    }

    @Override
    public boolean enable(String phoneNumber) {
        if (broadworksAnywhere == null) {
            Log.add(TAG, ": enable: broadworksAnywhere is null");
            return false;
        }

        Log.add(TAG, ": enable: phoneNumber=", phoneNumber);
        // The client turns the plain number into a URI string, which the SDK factory then parses
        // into a SipUri.
        SipUri uri = Factory.newSipUri(oblafenClient.formatUriFromPhoneNumber(phoneNumber));
        return broadworksAnywhere.enable(uri);
    }

    @Override
    public BroadworksAnywhereState getBroadworksAnywhereState() {
        if (broadworksAnywhere == null) {
            Log.add(TAG, ": getBroadworksAnywhereState: broadworksAnywhere is null");
            return BroadworksAnywhereState.DISABLED;
        }

        // Stays DISABLED when the SDK reports no current state.
        BroadworksAnywhereState state = BroadworksAnywhereState.DISABLED;
        Constants.CallThroughState resp = broadworksAnywhere.getCurrentState();
        if (resp != null) {
            // The SDK state is translated into the app enum through its numeric code.
            state = BroadworksAnywhereState.valueOf(resp.code);
        }

        Log.add(TAG, ": getBroadworksAnywhereState: state=" + state);
        return state;
    }

    @Override
    public String getName() {
        return "broadworks_anywhere";
    }

    @Override
    public String getNumber() {
        if (broadworksAnywhere == null) {
            Log.add(TAG, ": getNumber: broadworksAnywhere is null");
            return null;
        }

        Log.add(TAG, ": getNumber");
        String phoneNumber = null;
        SipUri uri = broadworksAnywhere.getMsisdn();
        if (uri != null) {
            // Only the user part of the stored URI is returned, not the full URI.
            phoneNumber = uri.getUserName();
        }

        Log.add(TAG, ": getNumber: phoneNumber=" + phoneNumber);
        return phoneNumber;
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public void onCallThroughFailed(SipUri target, Constants.CallThroughState currentState,
            Constants.XsiErrorCode errorCode, ErrorInfo error) {
        Log.add(TAG, ": onCallThroughFailed: target=", target,
                ", currentState=", currentState,
                ", errorCode=", errorCode,
                ", error=", error);

        // Unlike getNumber, listeners receive the full URI string, not just its user part.
        String dialString = target.getUri();
        BroadworksAnywhereState baState = BroadworksAnywhereState.valueOf(currentState.code);
        oblafen.telephony.XsiErrorCode baErrorCode = oblafen.telephony.XsiErrorCode.valueOf(errorCode.code);
        // SDK error details are optional; they are copied into the app type only when present, so
        // listeners may receive null.
        oblafen.telephony.ErrorInfo baInfo = error != null ?
                oblafen.telephony.ErrorInfo.newErrorInfo(error.summary, error.summaryEnglish, error.errorCode)
                : null;

        BroadworksAnywhereListener[] clients = getListeners();
        for (BroadworksAnywhereListener l : clients) {
            // Each listener is isolated, so an exception is printed and the remaining listeners
            // are still notified.
            try {
                l.onBroadworksAnywhereFailure(dialString, baState, baErrorCode, baInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCallThroughUpdated(SipUri target, Constants.CallThroughState state) {
        Log.add(TAG, ": onCallThroughUpdated: target=", target, ", state=", state);
        // The full URI string is passed on under the name phoneNumber.
        String phoneNumber = target.getUri();
        BroadworksAnywhereState baState = BroadworksAnywhereState.valueOf(state.code);

        BroadworksAnywhereListener[] clients = getListeners();
        for (BroadworksAnywhereListener l : clients) {
            try {
                l.onBroadworksAnywhereStateChanged(phoneNumber, baState);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClientStateChanged(ClientState state) {
    }

    @Override
    public void onInit(OblafenClient manager) {
    }

    @Override
    public void onProvisioned() {
        Log.add(TAG, ": onProvisioned");
        if (broadworksAnywhere == null) {
            // Because of the null check, provisioning more than once does not register this object
            // with the SDK a second time.
            broadworksAnywhere = broadworksXsi.getAnywhereService();
            broadworksAnywhere.addListener(this);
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
    public void removeListener(BroadworksAnywhereListener listener) {
        Log.add(TAG, ": removeListener: listener=", listener);
        listeners.remove(listener);
    }

    @Override
    public boolean sync() {
        if (broadworksAnywhere == null) {
            Log.add(TAG, ": sync: broadworksAnywhere is null");
            return false;
        }

        Log.add(TAG, ": sync");
        return broadworksAnywhere.sync();
    }
}
