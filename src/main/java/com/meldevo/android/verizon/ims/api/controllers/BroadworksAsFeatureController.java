/*
 * Keeps a local cache of call-forwarding settings, filled from NOTIFY bodies on the
 * as-feature-event subscription and from settings the app sends. Reaching the registered state
 * creates the subscription once, and any other registration state clears the handle. onNotify
 * hands the parser either a single XML body or each part of a multipart/mixed body. Each parsed
 * event replaces the cache entry for its forwarding type, and a broadcast then tells the app to
 * refresh. setForwardEvent sends a new setting as a refresh on that same subscription handle and
 * caches it only when the send succeeds.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import android.content.Intent;
import android.text.TextUtils;

import com.meldevo.utils.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Constructing an instance activates it: the constructor registers it for subscription and
 * registration callbacks, and nothing in this class removes those registrations.
 */
public class BroadworksAsFeatureController implements SipSubscriptionListener, SipManagerRegistrationStateListener {
    private final String TAG = "BroadworksAsFeatureController";
    public static final String EVENT_AS_FEATURE = "as-feature-event";

    private final SipManagerController sipManager;
    private final SipSubscriptionController sipSubscriptionController;
    /**
     * Shared by the callbacks and setForwardEvent; null before the first registration and after
     * any non-registered state.
     */
    private SipSubscription asFeatureSubscription;
    /**
     * Keyed by forwarding type such as forwardBusy; a later event for the same type replaces the
     * value, and the LinkedHashMap keeps the key at its first insertion position.
     */
    private final HashMap<String, BroadworksForwardingEvent> forwardEventList = new LinkedHashMap<>(10);

    public BroadworksAsFeatureController(SipManagerController sipManager) {
        this.sipManager = sipManager;
        this.sipSubscriptionController = this.sipManager.getSipSubscriptionController();

        this.sipSubscriptionController.addListener(this);
        this.sipManager.addRegistrationListener(this);
    }

    /*******************************************************************************************************************
     Notification Callback
     ******************************************************************************************************************/

    private void handleMultiPartBody(String content, String boundary) {
        try {
            // Splits the body on the boundary from the Content-Type header; a null result
            // dispatches nothing, and an exception logged below also skips any parts not yet
            // handled.
            MimeMultiPart multipart = MimeMultiPart.parse(content, boundary);

            if (multipart != null) {

                for (MimePart bodyPart : multipart.getPars()) {
                    String bp = bodyPart.getBody();
                    // Each part runs the whole XML path, so a body with two parts updates the
                    // cache and sends the refresh broadcast twice.
                    handleXmlContent(bp);
                }

            }

        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    private void handleXmlContent(String xml) {

        List<BroadworksForwardingEvent> list = BroadworksAsFeatureParser.parse(xml);

        if (list == null) {
            // the parser already logged why the body could not be read
            return;
        }

        // An empty list still reaches the broadcast below, so a document without forwarding events
        // triggers a refresh with no cache change.
        for (BroadworksForwardingEvent event : list) {
            Log.addLog(TAG + ": handleXmlContent: ", event.getDebug());
            forwardEventList.put(event.forwardingType, event);
        }

        try {
            Log.addLog(TAG + ": handleXmlContent: sending broadcast to refresh AS");
            Intent intent = new Intent();
            intent.setAction("com.meldevo.sdk.ACTION_ON_BROADWORKS_FEATURES_SUBSCRIBED");
            intent.setPackage(sipManager.getContext().getPackageName());
            this.sipManager.getContext().sendBroadcast(intent);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /*******************************************************************************************************************
     Public Methods
     ******************************************************************************************************************/

    public BroadworksForwardingEvent getForwardEvent(String forwardType) {
        // Returns the latest event for that type, from either a notification or a successful
        // setForwardEvent, or null when none is stored.
        BroadworksForwardingEvent event = forwardEventList.get(forwardType);
        Log.addLog(TAG + ": getForwardEvent: forwardType=", forwardType, ", event=", event);
        return event;
    }

    @Override
    public void onNotify(SipSubscription subscription, SipMessage msg, String contentType, String body) {
        // Notifications that isSameEvent does not tie to the stored subscription are dropped, as
        // are ones with an empty body or content type.
        if (!SipSubscription.isSameEvent(subscription, asFeatureSubscription) || TextUtils.isEmpty(body) || TextUtils.isEmpty(contentType)) {
            return;
        }

        // The prefix test lets parameters follow the media type, as in
        // multipart/mixed;boundary=xyz, and it is case-sensitive, unlike the single-document check
        // below.
        if (contentType != null && contentType.startsWith("multipart/mixed")) {

            String boundary = msg.getSingleInstanceHeaderAttribute("Content-Type", "boundary");

            // Without a boundary the body cannot be split, so it is ignored.
            if (!TextUtils.isEmpty(boundary)) {
                handleMultiPartBody(body, boundary);
            }

        } else if (contentType != null && contentType.equalsIgnoreCase("application/x-as-feature-event+xml") && !TextUtils.isEmpty(body)) {
            // This type must match in full apart from case, so a value carrying parameters such as
            // a charset falls through and is ignored.
            handleXmlContent(body);
        }
    }

    /*******************************************************************************************************************
     Callback Override
     ******************************************************************************************************************/

    @Override
    public void onRegistrationStateChanged(int state) {
        Log.add(TAG, ": onRegistrationStateChanged: state=" + state);

        // Registration triggers the subscription; any other state drops the handle so the next
        // registration creates a fresh one rather than being ignored by the null check in
        // subscribeToAsFeature.
        if (state == SipManagerController.REG_STATE_REGISTERED) {
            Log.add(TAG, ": onRegistrationStateChanged: subscribeToAsFeature, if not already subscribed");
            subscribeToAsFeature();

        } else {
            Log.add(TAG, ": onRegistrationStateChanged: removing asFeatureSubscription");
            asFeatureSubscription = null;
        }
    }

    @Override
    public void onSubscriptionStateChanged(SipSubscription subscription, int subscriptionState) {
        if (!SipSubscription.isSameEvent(subscription, asFeatureSubscription)) {
            return;
        }

        // Storing the delivered object keeps the handle used by later setForwardEvent refreshes
        // current.
        asFeatureSubscription = subscription;
        Log.addLog(TAG, ": onSubscriptionStateChanged: state=", subscriptionState);
    }

    /*******************************************************************************************************************
     Public Methods
     ******************************************************************************************************************/

    public boolean setForwardEvent(String forwardingType, boolean forwardStatus, String forwardTo, String ringCount) {
        // Any other type returns false before anything is sent or cached.
        if (!forwardingType.equals("forwardBusy") && !forwardingType.equals("forwardImmediate") && !forwardingType.equals("forwardNoAns")) {
            // return false if invalid forward type
            return false;
        }

        // Turning forwarding on needs a target; turning it off accepts a null or empty forwardTo.
        if (forwardStatus && TextUtils.isEmpty(forwardTo)) {
            // return false if invalid forwardTo parameter
            Log.addLog(TAG + ": setForwardEvent: invalid forwardTo parameter");
            return false;
        }

        BroadworksForwardingEvent event = new BroadworksForwardingEvent();
        event.forwardingType = forwardingType;
        event.forwardStatus = forwardStatus;
        event.forwardTo = forwardTo;

        // Only no-answer forwarding sets a ring count; for example forwardNoAns with ringCount ""
        // sends 5, while other types never set it here.
        if (forwardingType.equals("forwardNoAns")) {
            // default ring count when none is given
            if (TextUtils.isEmpty(ringCount)) {
                event.ringCount = "5";
            } else {
                event.ringCount = ringCount;
            }
        }

        String xml = event.getSetForwardingXml();

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-as-feature-event+xml");

        // The setting travels as the body of a refresh on the existing subscription rather than as
        // a separate request.
        boolean sent = sipSubscriptionController.sendSubscribeRefresh(asFeatureSubscription, xml, headers);

        if (sent) {
            // Caching on a successful send lets getForwardEvent report the new value before any
            // notification confirms it.
            forwardEventList.put(forwardingType, event);
        }

        return sent;
    }

    public void subscribeToAsFeature() {
        if (asFeatureSubscription != null) {
            Log.add(TAG, ": subscribeToAsFeature: ignore, subscribe already set");
            return;
        }

        HashMap<String, String> headers = new HashMap<String, String>();

        headers.put("Accept", "application/x-as-feature-event+xml");

        asFeatureSubscription = this.sipSubscriptionController.createSubscription(EVENT_AS_FEATURE, headers);
        Log.add(TAG, ": subscribeToAsFeature: asFeatureSubscription=" + asFeatureSubscription);
    }
}
