/*
 * Tracks one SIP dialog from this side: the latest request and response, both tags, the Call-ID,
 * and the most recent body and Contact. The constructor and later messages both go through update,
 * which assigns tags by direction so localTag and remoteTag stay right whether this side sent or
 * received the request. The remote URI and shared-line index are read from the stored messages,
 * picking the request or the response by isInitiator.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import android.text.TextUtils;

import com.meldevo.utils.Log;

import oblafen.Uri;

public class CallData {
    public String remoteTag;
    public String localTag;
    public String sessionId;
    public SipMessage sipRequest;
    public SipMessage sipResponse;
    public boolean isInitiator;
    public String recentBody;
    public String remoteContact;

    public CallData(SipMessage msg, boolean isRequest) {
        // A call built from an incoming request was started by the peer; one built from a response
        // was started here.
        this.isInitiator = !isRequest;
        update(msg, isRequest);
    }

    public String getDebugInfo() {
        return "CallData: isInitiator=" + isInitiator + ", sessionId=" + sessionId + ", localTag=" + localTag + ", remoteTag=" + remoteTag + ", remoteContact=" + remoteContact;
    }

    public String getRemoteContactHeader() {
        return remoteContact;
    }

    public String getRemoteUri() {
        String header = null;

        if (isInitiator) {
            // The initiator's peer is in To, read from the response when present; the receiver's
            // peer is in From, read from the request first.
            SipMessage msg = sipResponse != null ? sipResponse : sipRequest;
            header = msg == null ? null : msg.getSingleInstanceHeaderValue("To");
        } else {
            SipMessage msg = sipRequest != null ? sipRequest : sipResponse;
            header = msg == null ? null : msg.getSingleInstanceHeaderValue("From");
        }

        String uri = new Uri(header).getValue();
        Log.addLog("CallData: getRemoteUri: ", header, ", uri=", uri);

        return uri;
    }

    public int getScaLineIndex() {
        // Reads Call-Info from the message that came from the peer: the response for an initiator,
        // the request otherwise.
        String callInfoHeader = (isInitiator ? sipResponse : sipRequest).getSingleInstanceHeaderValue("Call-Info");
        int lineIndex = 0;

        if (callInfoHeader != null) {
            String strIndex = SipMessage.getAttributeByName(callInfoHeader, "appearance-index");

            try {
                // For example appearance-index=2 yields 2; a missing or non-numeric value, or no
                // Call-Info header, leaves 0.
                lineIndex = Integer.parseInt(strIndex);

            } catch (Exception err) {
                Log.printStackTrace(err);
                lineIndex = 0;
            }
        }

        Log.addLog("CallData: getScaLineIndex: callInfoHeader=", callInfoHeader, ", lineIndex=", lineIndex);
        return lineIndex;
    }

    public boolean isInitiator() {
        return isInitiator;
    }

    @Override
    public String toString() {
        return getDebugInfo();
    }

    public void update(SipMessage msg, boolean isRequest) {

        if (isRequest) { // request
            this.sipRequest = msg;
            // A received request carries the peer's tag in From and ours in To; a received
            // response reverses them.
            this.remoteTag = msg.getSingleInstanceHeaderAttribute("From", "tag");
            this.localTag = msg.getSingleInstanceHeaderAttribute("To", "tag");
        } else {
            this.sipResponse = msg;
            this.localTag = msg.getSingleInstanceHeaderAttribute("From", "tag");
            this.remoteTag = msg.getSingleInstanceHeaderAttribute("To", "tag");
        }

        this.sessionId = msg.getSingleInstanceHeaderValue("Call-ID");

        // A message without a body or Contact keeps the earlier values instead of clearing them.
        if (!TextUtils.isEmpty(msg.bodyStr)) {
            recentBody = msg.bodyStr;
        }

        String contactHeader = msg.getSingleInstanceHeaderValue("Contact");
        if (!TextUtils.isEmpty(contactHeader)) {
            remoteContact = contactHeader;
        }
    }
}
