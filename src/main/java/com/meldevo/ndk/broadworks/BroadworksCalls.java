/*
 * Requests a routing number for an MSISDN; the outcome reaches registered listeners
 * asynchronously.
 */
package com.meldevo.ndk.broadworks;

import com.meldevo.ndk.sip.SipUri;

public interface BroadworksCalls {

    void addListener(BroadworksCallsListener listener);

    boolean allocateRoutingNumber(SipUri msisdn);

    void removeListener(BroadworksCallsListener listener);
}
