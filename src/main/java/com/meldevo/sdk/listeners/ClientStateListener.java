/*
 * Callback for a change in a client's state, keyed by its clientId.
 */
package com.meldevo.sdk.listeners;

import oblafen.ClientState;

public interface ClientStateListener {

	void onClientStateChanged(String clientId, ClientState state);
}
