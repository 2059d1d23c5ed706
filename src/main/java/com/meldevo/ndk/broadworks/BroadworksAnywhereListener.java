/*
 * Receives call-through results: an update carrying the number and new state, or a failure
 * carrying the current number and state, an XSI error code and details.
 */
package com.meldevo.ndk.broadworks;

import com.meldevo.ndk.broadworks.types.ErrorInfo;
import com.meldevo.ndk.sip.SipUri;

public interface BroadworksAnywhereListener {

    void onCallThroughFailed(SipUri currentCallThroughNumber, Constants.CallThroughState currentState, Constants.XsiErrorCode errorCode, ErrorInfo errorInfo);

    void onCallThroughUpdated(SipUri callThroughNumber, Constants.CallThroughState callThroughState);

}
