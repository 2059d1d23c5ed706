/*
 * Holds the state of one SIP event subscription: the event package name, the expiry in seconds,
 * the latest request sent, the response kept as the dialog reference, a lifecycle state and the
 * extra headers used to create it. The controller in this package fills the package-private fields
 * and calls isRequestInDialog to route each incoming server request to its subscription. Matching
 * always needs an equal Call-ID; once a response is stored, the From and To tags must also match
 * in either orientation.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import com.meldevo.utils.Log;

import java.util.Map;

public class SipSubscription {
    private static final String TAG = "SipSubscription";
    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_INITIAL = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_TERMINATED = 2;

    String event;
    /**
     * Seconds taken from the Expires header at creation; the controller halves it for the refresh
     * delay.
     */
    int expires;
    /**
     * Replaced by each refresh that is sent successfully, so it always holds the latest sent
     * request.
     */
    SipMessage request;
    SipMessage response;
    /**
     * New objects start as INITIAL; NOTIFY Subscription-State values or an error response move
     * them to ACTIVE or TERMINATED.
     */
    int state = STATE_INITIAL;
    Map<String, String> extraHeaders;

    /**
     * Case-insensitive match on event names, so "Presence" and "presence" match; false when either
     * object or the first event is null.
     */
    public static boolean isSameEvent (SipSubscription subscribeObj1, SipSubscription subscribeObj2) {
        boolean sameEvent = false;
        if (subscribeObj1 != null && subscribeObj2 != null && subscribeObj1.event != null && subscribeObj1.event.equalsIgnoreCase(subscribeObj2.event)) {
            sameEvent = true;
        }

        return sameEvent;
    }
    public String getEvent() {
        return event;
    }
    public int getState() {
        return state;
    }

    boolean isRequestInDialog(SipMessage requestFromServer) {
        boolean isMatch = false;
        Log.add(TAG, ": isRequestInDialog: response=" + response + ", newMessage=" + requestFromServer + " request=" + request);
        // Before any response arrives the tags are not known yet, so only the Call-ID of the sent
        // request is compared, and responses never count.
        if (response == null && request != null) {
            Log.add(TAG, ": isRequestInDialog: no response have been received, but we have a request. Validate with callid");
            String dialogCallId = request.getSingleInstanceHeaderValue("Call-ID");
            String requestCallId = requestFromServer.getSingleInstanceHeaderValue("Call-ID");
            Log.add(TAG, ": isRequestInDialog: dialogCallId=" + dialogCallId + ", requestCallId=" + requestCallId);
            return !requestFromServer.isResponse && dialogCallId != null && dialogCallId.equals(requestCallId);
        }

        if (response == null || requestFromServer == null || requestFromServer.isResponse) {
            return false;
        }

        String dialogCallId = response.getSingleInstanceHeaderValue("Call-ID");
        String requestCallId = requestFromServer.getSingleInstanceHeaderValue("Call-ID");
        Log.add(TAG, ": isRequestInDialog: dialogCallId=" + dialogCallId + ", requestCallId=" + requestCallId);
        if (dialogCallId == null || !dialogCallId.equals(requestCallId)) {
            return false;
        }

        String dialogFromTag = response.getSingleInstanceHeaderAttribute("From", "tag");
        String dialogToTag = response.getSingleInstanceHeaderAttribute("To", "tag");
        String fromTag = requestFromServer.getSingleInstanceHeaderAttribute("From", "tag");
        String toTag = requestFromServer.getSingleInstanceHeaderAttribute("To", "tag");
        // Tags are compared crosswise because a server NOTIFY swaps From and To: with stored From
        // tag a and To tag b, a NOTIFY with From b and To a sets both flags and matches.
        boolean isFromTagEqual = dialogFromTag != null && (dialogFromTag.equals(fromTag) || dialogFromTag.equals(toTag));
        boolean isToTagEqual = dialogToTag != null && (dialogToTag.equals(toTag) || dialogToTag.equals(fromTag));
        Log.add(TAG, ": isRequestInDialog: isFromTagEqual=" + isFromTagEqual + ", isToTagEqual=" + isToTagEqual);

        isMatch = isFromTagEqual && isToTagEqual;
        return isMatch;
    }
}
