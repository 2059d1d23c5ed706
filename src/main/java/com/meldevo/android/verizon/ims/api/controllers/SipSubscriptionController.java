/*
 * Manages SIP event subscriptions over the SIP manager's traffic controller: it sends SUBSCRIBE
 * requests, tracks each one as a SipSubscription, and schedules refreshes at half the expiry. It
 * registers itself for SIP traffic and registration changes at construction. Incoming responses
 * are matched to a subscription's latest request and update its state. Incoming requests are
 * matched to a dialog and answered, and NOTIFY content is passed to SipSubscriptionListeners
 * through a cached listener array. Leaving the registered state cancels every refresh task and
 * drops all subscriptions, and stopSubscription ends one subscription by sending a refresh with
 * Expires 0.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import android.text.TextUtils;

import com.meldevo.android.verizon.ims.api.utils.EnhancedDialerTimerTask;
import com.meldevo.utils.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class SipSubscriptionController implements SipTrafficListener, SipManagerRegistrationStateListener {
    /**
     * Event packages whose NOTIFY gets a default 200 OK when no tracked subscription matches;
     * compared case-insensitively.
     */
    private static final String[] V4B_EVENTS = new String[] {"call-info", "message-summary", "as-feature-event", "x-broadworks-device-list"};
    private final SipManagerController sipMgrController;
    private final Vector<SipSubscriptionListener> listeners = new Vector<SipSubscriptionListener>(3);
    private final Vector<SipSubscription> subscriptionList = new Vector<SipSubscription>(3);
    /**
     * Holds every scheduled refresh task so it can be cancelled later, by event or all at once.
     */
    private final Vector<SubscribeRefreshTask> refreshTasks = new Vector<SubscribeRefreshTask>(3);
    /**
     * Snapshot of listeners, rebuilt lazily after add or remove resets it to null, so firing walks
     * a fixed array even if a callback changes the listener set.
     */
    private SipSubscriptionListener[] listenersArray;
    private static final String TAG = "SipSubscriptionController";

    /**
     * Registers with both traffic and registration sources right away, so callbacks can arrive as
     * soon as construction ends.
     */
    SipSubscriptionController(SipManagerController sipMgr) {
        this.sipMgrController = sipMgr;
        sipMgrController.getSipTrafficController().addListener(this);
        sipMgrController.addRegistrationListener(this);
    }

    /**
     * Cancels and forgets the tasks only; the tracked subscriptions stay in subscriptionList.
     */
    private void cancelAllRefreshTasks(){
        Log.add(TAG, ": cancelAllRefreshTasks");
        if (refreshTasks != null) {
            for (SubscribeRefreshTask task : refreshTasks) {
                task.cancel();
            }
            refreshTasks.clear();
        }
    }

    private void cancelRefresh(String event) {
        Log.add(TAG, ": cancelRefresh: event=" + event);
        SubscribeRefreshTask task;
        // Walks backward so that removing a task never shifts an index still to be visited; every
        // task for the event is removed, not just the first.
        for (int i = refreshTasks.size() - 1; i > -1; --i) {
            task = refreshTasks.get(i);
            if (task != null && task.isForEvent(event)) {
                task.cancel();
                refreshTasks.remove(task);
            }
        }
    }

    private void fireOnNotifyEvent(SipSubscription subscription, SipMessage request, String contentType, String content) {
        Log.add(TAG, ": fireOnNotifyEvent: event=" + subscription.event + ", contentType=" + contentType);
        for (SipSubscriptionListener listener : getListeners()) {
            // Each listener runs in its own try block, so a throwing listener does not stop the
            // later ones.
            try {
                Log.add(TAG, ": fireOnNotifyEvent: event=" + subscription.event + ", listener: " + listener.getClass().getSimpleName());
                listener.onNotify(subscription, request, contentType, content);
            }
            catch (Throwable throwable) {
                Log.printStackTrace(throwable);
            }
        }
    }

    private SipSubscriptionListener[] getListeners() {
        if (listenersArray == null) {
            listenersArray = listeners.toArray(new SipSubscriptionListener[listeners.size()]);
        }
        return listenersArray;
    }

    private boolean isV4bEvent(String event) {
        for (String v4bEvent : V4B_EVENTS) {
            if (v4bEvent.equalsIgnoreCase(event)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Only NOTIFY is handled, and any other method returns null. A state event fires only on a
     * real transition: a second "active" NOTIFY while ACTIVE fires no state change but still
     * reaches onNotify. Body and content type stay null without content. The reply is a 200 OK
     * that also lists NOTIFY and SUBSCRIBE in Allow.
     */
    private SipMessage processRequestInDialog(SipSubscription subscription, SipMessage requestInDialog) {
        if ("NOTIFY".equals(requestInDialog.method)) {
            boolean active = requestInDialog.hasSingleInstanceHeaderAttribute("Subscription-State", "active");
            boolean terminated = requestInDialog.hasSingleInstanceHeaderAttribute("Subscription-State", "terminated");

            if (active && subscription.getState() != SipSubscription.STATE_ACTIVE) {
                setSubscriptionStateAndFireEvent(subscription, SipSubscription.STATE_ACTIVE);

            }
            else if (terminated && subscription.getState() != SipSubscription.STATE_TERMINATED) {
                setSubscriptionStateAndFireEvent(subscription, SipSubscription.STATE_TERMINATED);
            }

            String sipFragContent = null;
            String contentType = null;
            if (requestInDialog.hasContent()) {
                sipFragContent = requestInDialog.bodyStr;
                contentType = requestInDialog.getSingleInstanceHeaderValue("Content-Type");
            }

            fireOnNotifyEvent(subscription, requestInDialog, contentType, sipFragContent);
            SipMessage response = sipMgrController.getSipTrafficController().createResponse(requestInDialog, 200, "OK");
            response.addHeader("Allow", "NOTIFY,SUBSCRIBE");
            return response;
        }
        return null;
    }

    private void processSubscribeResponse(SipSubscription subscription, SipMessage response) {

        int responseCode = response.getResponseCode();
        Log.add(TAG, ": processSubscribeResponse: responseCode=" + responseCode + " subscription.response=" + subscription.response );
        // Keeps the response with the highest code seen so far: a 200 replaces a stored 100, but a
        // later 180 does not replace a stored 200.
        if (subscription.response == null || subscription.response.getResponseCode() <= responseCode) {
            subscription.response = response;
        }

        // Any code from 400 up ends the subscription; a 2xx does not make it ACTIVE, only a NOTIFY
        // does.
        if (responseCode > 399) {
            setSubscriptionStateAndFireEvent(subscription, SipSubscription.STATE_TERMINATED);
        }
    }

    /**
     * Scans from the end and removes only the most recently added subscription for the event;
     * event must be non-null because equalsIgnoreCase is called on it.
     */
    private SipSubscription removeSubscription(String event) {
        SipSubscription subscription;
        for (int i = subscriptionList.size() - 1; i > -1; --i) {
            subscription = subscriptionList.get(i);
            if (subscription != null && event.equalsIgnoreCase(subscription.event)) {
                subscriptionList.remove(subscription);
                return subscription;
            }
        }
        return null;
    }

    /**
     * Cancels all refresh tasks, empties the list, then creates each subscription again with its
     * old Expires. Successful ones are added back by createSubscription with a new refresh task.
     * Ones that return null or throw are put back unchanged and have no refresh task.
     */
    private void retrySubscription() {
        cancelAllRefreshTasks();
        int size = subscriptionList.size();
        Log.add(TAG, ": retrySubscription: subscribe list size=" + size);
        if (size > 0) {
            SipSubscription[] subscriptions = subscriptionList.toArray(new SipSubscription[size]);
            subscriptionList.clear();

            for (SipSubscription subscription : subscriptions) {
                SipSubscription createdSubscription = null;
                try {
                    Log.add(TAG, ": retrySubscription: re-establish subscription to: " + subscription.event);
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Expires", String.valueOf(subscription.expires));
                    createdSubscription = createSubscription(subscription.event, extraHeaders );
                }
                catch (Throwable e) {
                    Log.printStackTrace(e);
                }

                if (createdSubscription == null) {
                    Log.add(TAG, ": retrySubscription: failed to re-subscribe to: " + subscription.event);
                    subscriptionList.add(subscription);
                }
            }
        }
    }

    private void scheduleSubscribeRefreshTask(SipSubscription subscription) {
        // Division happens in whole seconds before scaling: 3600 gives 1800 s, so 1,800,000 ms; an
        // expiry of 1 or less gives 0, and no task is scheduled.
        long expiresMS = (subscription.expires / 2) * 1000;
        Log.add(TAG, ": scheduleSubscribeRefreshTask: event=" + subscription.event + ", interval=" + expiresMS);
        if (expiresMS > 0) {
            SubscribeRefreshTask task = new SubscribeRefreshTask(sipMgrController.getSipTrafficController(), subscription);
            refreshTasks.add(task);
            sipMgrController.getTimer().schedule(task, expiresMS, subscription.event);
        }
    }

    private boolean sendSubscribeRefresh(SipSubscription subscription) {
        return sendSubscribeRefresh(subscription, null, null);
    }

    private void setSubscriptionStateAndFireEvent(SipSubscription subscription, int state) {
        Log.add(TAG, ": setSubscriptionStateAndFireEvent: state=" + state);
        // The state is set before listeners run, so getState inside a callback already returns the
        // new value.
        subscription.state = state;
        SipSubscriptionListener[] listeners = getListeners();
        for (SipSubscriptionListener listener : listeners) {
            try {
                listener.onSubscriptionStateChanged(subscription, subscription.state);
            }
            catch (Throwable t) {
                Log.printStackTrace(t);
            }
        }
    }

    /**
     * Duplicate listeners are ignored; each addition invalidates the cached array.
     */
    public void addListener(SipSubscriptionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            listenersArray = null;
        }
    }
    /**
     * Returns null when there is no local URI or when sending fails. A missing Expires defaults to
     * "3600" and is written into the caller's map, which the subscription then keeps. The Expires
     * value must parse as an int, or parseInt throws NumberFormatException.
     */
    public SipSubscription createSubscription(String event, Map<String, String> extraHeaders) {
        Log.add(TAG, ": createSubscription: event=" + event);
        oblafen.Uri sipUrl = sipMgrController.getLocalUri();
        if (sipUrl == null) {
            Log.add(TAG, ": createSubscription: localUri is null, abort");
            return null;
        }

        SipMessage request = sipMgrController.getSipTrafficController().createRequest("SUBSCRIBE", sipUrl, -1);
        request.addHeader("Event", event);
        if (extraHeaders == null) {
            extraHeaders = new HashMap<String, String>();
        }
        String expires = extraHeaders.get("Expires");
        if (expires == null) {
            expires = "3600";
            extraHeaders.put("Expires", expires);
        }

        if (extraHeaders != null) {
            for (String headerName : extraHeaders.keySet()) {
                String headerValue = extraHeaders.get(headerName);
                Log.add(TAG, ": createSubscription: extra header: " + headerName + ": " + headerValue);
                request.addHeader(headerName, headerValue);
            }
        }

        // The message returned by the send is the one tracked, so responses and later refreshes
        // are matched against it.
        request = sipMgrController.getSipTrafficController().sendSipMessage(request);
        Log.add(TAG, ": createSubscription: sentRequest=" + (request == null ? "null" : "success"));
        if (request != null) {
            SipSubscription subscription = new SipSubscription();
            subscription.event = event;
            subscription.request = request;
            subscription.expires = Integer.parseInt(expires);
            subscription.extraHeaders = extraHeaders;
            subscriptionList.add(subscription);
            // The refresh is scheduled only after the subscription is in the list, so the task
            // refreshes a tracked entry.
            scheduleSubscribeRefreshTask(subscription);
            return subscription;
        }
        else {
            return null;
        }
    }

    @Override
    public void onRegistrationStateChanged(int newState) {
        Log.add(TAG, ": onRegistrationStateChanged: state=" + newState);
        // any state other than registered drops all subscriptions
        if (newState != SipManagerController.REG_STATE_REGISTERED) {
            cancelAllRefreshTasks();
            subscriptionList.clear();
        }
        Log.add(TAG, ": onRegistrationStateChanged: subscriptionList.size=" + subscriptionList.size());
    }

    @Override
    public SipMessage onSipRequest(SipMessage requestFromServer) {
        for (SipSubscription subscription : subscriptionList) {
            boolean inDialog = subscription.isRequestInDialog(requestFromServer);
            Log.add(TAG, ": onSipRequest: event=" + subscription.event + ", isRequestInDialog=" + inDialog);
            if (inDialog) {
                return processRequestInDialog(subscription, requestFromServer);
            }
        }
        //no active subscription. check if we can send a 200 OK response by default
        if ("NOTIFY".equalsIgnoreCase(requestFromServer.getMethod())) {
            String event = requestFromServer.getSingleInstanceHeaderValue("Event");
            Log.add(TAG, ": onSipRequest: default handling for event: " + event);
            if (isV4bEvent(event)) {
                Log.add(TAG, ": onSipRequest: create default 200 OK response");
                return sipMgrController.getSipTrafficController().createResponse(requestFromServer, 200, "OK");
            }
        }
        return null;
    }

    @Override
    public boolean onSipResponse(SipMessage response) {
        for (SipSubscription subscription : subscriptionList) {
            boolean isMatch = subscription.request.isResponseMatchingRequest(response);
            Log.add(TAG, ": onSipResponse: event=" + subscription.event + " isResponseMatchingRequest=" + isMatch);
            if (isMatch) {
                processSubscribeResponse(subscription, response);
                return true;
            }
        }
        return false;

    }

    public void removeListener(SipSubscriptionListener listener) {
        // The cache is reset even if the listener was not registered.
        listeners.remove(listener);
        listenersArray = null;
    }

    /**
     * Builds the refresh from the current request. bodyStr replaces the body, and null clears it.
     * Each given header replaces the existing one of that name. On success the stored request
     * becomes the refresh, so later matching uses it. Returns false if building or sending fails.
     * No refresh task is scheduled here.
     */
    public boolean sendSubscribeRefresh(SipSubscription subscription, String bodyStr, Map<String, String> headers) {
        SipMessage requestRefresh = sipMgrController.getSipTrafficController().createRequestRefresh(subscription.request);
        Log.add(TAG, ": sendSubscribeRefresh: requestRefresh =" + requestRefresh);
        if (requestRefresh != null) {
            requestRefresh.bodyStr = bodyStr;
            //replace some headers if necessary
            if (headers != null) {
                for (String headerName : headers.keySet()) {
                    requestRefresh.replaceHeader(headerName, headers.get(headerName));
                }
            }

            requestRefresh = sipMgrController.getSipTrafficController().sendSipMessage(requestRefresh);
            if (requestRefresh == null) {
                Log.add(TAG, ": sendSubscribeRefresh: sentRequest == null");
                return false;
            }
            else {
                Log.add(TAG, ": sendSubscribeRefresh: sentRequest success");
                subscription.request = requestRefresh;
                return true;
            }
        }
        return false;
    }

    /**
     * de-register from a given event subscription.
     * @param event: the event to unsubscribe from
     */
    public boolean stopSubscription (String event){
        Log.add(TAG, ": stopSubscription: event=" + event);
        boolean success = false;
        if (!TextUtils.isEmpty(event)){
            cancelRefresh(event);
            SipSubscription subscribeObj = removeSubscription(event);
            Log.add(TAG, ": stopSubscription: subscription=" + subscribeObj);
            if (subscribeObj != null) {
                SipMessage requestRefresh = sipMgrController.getSipTrafficController().createRequestRefresh(subscribeObj.request);
                // Expires 0 asks the server to end the subscription.
                requestRefresh.replaceHeader("Expires", "0");
                SipMessage resp = sipMgrController.getSipTrafficController().sendSipMessage(requestRefresh);
                Log.add(TAG, ": stopSubscription: unsubscribe sent: " + (resp != null));
                success = resp != null;
            }
        }

        return success;
    }

    /**
     * Empties the tracked subscriptions, so later requests and responses no longer match any
     * dialog.
     */
    public void terminate() {
        Log.add(TAG, ": terminate");
        subscriptionList.clear();
    }

    /**
     * It does not reschedule itself: the timer repeats it at the delay it was scheduled with,
     * until cancelRefresh or cancelAllRefreshTasks cancels it.
     */
    private static class SubscribeRefreshTask extends EnhancedDialerTimerTask {
        private final SipTrafficController sipTrafficController;
        private final SipSubscription subscription;

        SubscribeRefreshTask(SipTrafficController sipTrafficController, SipSubscription subscription) {
            this.sipTrafficController = sipTrafficController;
            this.subscription = subscription;
        }

        /**
         * A null event never matches; otherwise the comparison is case-insensitive.
         */
        public boolean isForEvent (String event) {
            return event != null && event.equalsIgnoreCase(subscription.event);
        }

        @Override
        public void run() {
            try {
                Log.add(TAG, ": SubscribeRefreshTask: refreshing subscription: " + subscription.event);
                SipMessage request =  sipTrafficController.createRequestRefresh(subscription.request);
                request =  sipTrafficController.sendSipMessage(request);
                if (request == null) {
                    Log.add(TAG, ": SubscribeRefreshTask: sentRequest == null");
                }
                else {
                    Log.add(TAG, ": SubscribeRefreshTask: sentRequest success");
                    subscription.request = request;
                }
            }
            catch (Exception e){
                Log.printStackTrace(e);
            }
        }
    }
}
