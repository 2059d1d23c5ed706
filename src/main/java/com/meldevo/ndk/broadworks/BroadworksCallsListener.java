/*
 * Receives the outcome of a routing number request: the number to dial, or an error code, details
 * and target.
 */
package com.meldevo.ndk.broadworks;

import com.meldevo.ndk.broadworks.types.ErrorInfo;
import com.meldevo.ndk.sip.SipUri;

public interface BroadworksCallsListener {

    void onRoutingNumberAllocated(SipUri msisdnToDial);

    void onRoutingNumberFailed(Constants.XsiErrorCode errorCode, ErrorInfo errorInfo, SipUri target);

}
