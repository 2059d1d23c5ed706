/*
 * Single-method callback through which the application supplies an android.net.Network.
 */
package oblafen;

import android.net.Network;

/**
 * Supplied by the application: answers the network of the application's own APN, or null when it
 * has none.
 */
public interface ApplicationApnNetworkHandler {
	Network getApplicationApnNetwork();
}
