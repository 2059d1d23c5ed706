/*
 * Connection lifecycle events keyed by the remote's URI rather than by session id, from the
 * incoming session through state changes and establishment with a version number to the end; the
 * state change also passes the previous state.
 */
package com.meldevo.ndk.sharedsession;

import com.meldevo.ndk.sip.SipUri;

/**
 * Session events of the native stack, keyed by the remote's URI.
 */
public interface SharedSessionNativeListener
{
     void onIncomingSharedSession(SipUri uri, String sessionId, Constants.SharedSessionType type);

     void onSharedSessionStateChange(SipUri uri, Constants.SharedSessionConnectionState state,
                                     Constants.SharedSessionConnectionState lastState);

     void onSharedSessionGeoLocRequired(SipUri uri);

     void onSharedSessionEstablished(SipUri uri, int version);

     void onSharedSessionEnded(SipUri uri);
}
