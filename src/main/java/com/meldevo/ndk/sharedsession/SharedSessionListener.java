/*
 * Adds the incoming session notice to the inherited session callbacks, keyed by session id and
 * type rather than by the remote's URI.
 */
package com.meldevo.ndk.sharedsession;

/**
 * Listener of the {@link SharedSessionService}: the session callbacks of
 * {@link oblafen.session.SharedSessionListener}, and the incoming session.
 */
public interface SharedSessionListener extends oblafen.session.SharedSessionListener
{
     void onIncomingSharedSession(String sessionId, Constants.SharedSessionType type);
}
