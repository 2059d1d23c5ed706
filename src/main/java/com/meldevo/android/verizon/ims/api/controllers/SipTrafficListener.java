package com.meldevo.android.verizon.ims.api.controllers;

/**
 * SIP messages seen by SipTrafficController.
 */
public interface SipTrafficListener {

    /**
     * @return The response to send, or null when this listener does not answer the request.
     */
    SipMessage onSipRequest(SipMessage request);

    /**
     * @return true when this listener handled the response.
     */
    boolean onSipResponse(SipMessage response);
}
