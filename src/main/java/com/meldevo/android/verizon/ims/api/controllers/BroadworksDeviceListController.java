package com.meldevo.android.verizon.ims.api.controllers;

import android.text.TextUtils;

import com.meldevo.utils.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * To enable SCA on a Broadworks account, it subscribe to the EVENT_DEVICE_LIST eventPackage.
 * When the user has more than one device in its account, then he is able to use SCA.
 * The BroadWorksDeviceListController, subscribes to this event package and notify the SCA feature
 * when the SCA subscription should start.
 */
public class BroadworksDeviceListController implements SipSubscriptionListener, SipManagerRegistrationStateListener {
    /**
     * Names the SIP event package for the device-list subscription.
     */
    public static final String EVENT_DEVICE_LIST = "x-broadworks-device-list";

    private static final String CONTENT_TYPE_DEVICE_LIST = "application/x-broadworks-device-list+xml";

    private final SipManagerController sipManager;
    private final SipSubscriptionController sipSubscriptionController;

    private final SharedCallAppearanceController sharedCallAppearanceController;

    private SipSubscription deviceListSubscription;
    private List<BroadworksDevice> deviceList;

    public BroadworksDeviceListController(SipManagerController sipManager) {
        this.sipManager = sipManager;
        this.sipManager.addRegistrationListener(this);

        sharedCallAppearanceController = sipManager.getSharedCallAppearanceController();
        sipSubscriptionController = sipManager.getSipSubscriptionController();
        sipSubscriptionController.addListener(this);
    }

    private void onDeviceListChanged() {
        // A null list, meaning the parse failed, and an empty list both leave call-info
        // subscription unchanged.
        if (deviceList == null || deviceList.size() == 0) {
            Log.addLog("BroadworksDeviceListController: onDeviceListChanged: empty list");
            return;
        }

        Iterator<BroadworksDevice> iterator = deviceList.iterator();
        while (iterator.hasNext()) {
            Log.addLog("BroadworksDeviceListController: onDeviceListChanged: ", iterator.next().debug());
        }

        // With one device there is no other appearance to share, so call-info is stopped; two or
        // more devices start it.
        if (deviceList.size() == 1) {
            // device list can be single device where we may have SCA call-info subscription enabled
            Log.addLog("BroadworksDeviceListController: onDeviceListChanged: single device, stop call-info");
            sharedCallAppearanceController.stopSubscribe();

        } else {
            Log.addLog("BroadworksDeviceListController: onDeviceListChanged: several devices, start call-info");
            sharedCallAppearanceController.subscribeToCallInfo();
        }
    }

    /*******************************************************************************************************************
     Notification Callback
     ******************************************************************************************************************/

    @Override
    public void onNotify(SipSubscription subscription, SipMessage message, String contentType, String body) {
        if (!SipSubscription.isSameEvent(subscription, deviceListSubscription)) {
            return;
        }

        // The stored handle is replaced with the instance from the NOTIFY so that it stays the one
        // the stack reports.
        deviceListSubscription = subscription;

        Log.addLog("BroadworksDeviceListController: onNotify: contentType=", contentType);

        // Bodies of any other content type are logged and ignored; the previous device list is
        // kept.
        if (CONTENT_TYPE_DEVICE_LIST.equalsIgnoreCase(contentType)) {
            if (!TextUtils.isEmpty(body)) {
                // A failed parse sets deviceList to null, which drops the previous list.
                deviceList = BroadworksDeviceListParser.parse(body);
                onDeviceListChanged();
            }
        }
    }

    @Override
    public void onRegistrationStateChanged(int state) {
        Log.addLog("BroadworksDeviceListController: onRegistrationStateChanged: state=", state);

        // Only the registered state subscribes; other states leave deviceListSubscription
        // unchanged, so a later registration is ignored while it is still set.
        if (state == SipManagerController.REG_STATE_REGISTERED) {
            subscribeToDeviceList();
        }
    }

    @Override
    public void onSubscriptionStateChanged(SipSubscription subscription, int subscriptionState) {
        if (!SipSubscription.isSameEvent(subscription, deviceListSubscription)) {
            return;
        }

        deviceListSubscription = subscription;
        Log.addLog("BroadworksDeviceListController: onSubscriptionStateChanged: state=", subscriptionState);
    }

    public void subscribeToDeviceList() {
        Log.addLog("BroadworksDeviceListController: subscribeToDeviceList: deviceListSubscription=", deviceListSubscription);

        // Only one device-list subscription at a time; a second call with one set does nothing.
        if (deviceListSubscription != null) {
            return;
        }

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", CONTENT_TYPE_DEVICE_LIST);
        headers.put("Expires", "0");    // one-time fetch of the current device list

        deviceListSubscription = this.sipSubscriptionController.createSubscription(EVENT_DEVICE_LIST, headers);
    }
}
