/*
 * Controls a call-through service: enable with a number, activate, deactivate, disable, sync, and
 * query state and MSISDN, with results reported to listeners.
 */
package com.meldevo.ndk.broadworks;

import com.meldevo.ndk.sip.SipUri;

public interface BroadworksAnywhere {

    boolean activate();

    void addListener(BroadworksAnywhereListener listener);

    boolean deactivate();

    boolean disable();

    boolean enable(SipUri callThroughNumber);

    Constants.CallThroughState getCurrentState();

    SipUri getMsisdn();

    void removeListener(BroadworksAnywhereListener listener);

    boolean sync();
}
