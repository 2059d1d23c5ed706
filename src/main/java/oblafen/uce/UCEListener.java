package oblafen.uce;

import oblafen.UriCaps;

/**
 * Receives asynchronous results of capability discovery started through UCEService.
 */
public interface UCEListener {
	/**
	 * Called to notify that a capability request has been handled.
	 * @param result true if capabilities response received, false if not
	 * @param caps the UriCaps contain polled capabilities
	 * @param errors the error status of the discovery if any
	 */
	void onServiceCapsReceived(boolean result, UriCaps caps, long errors);
	/**
	 * Called whenever a contact corresponding to an Uri
	 * updates it's capability status
	 * @param result true if capabilities response received, false if not
	 * @param uriCaps the UriCaps contain polled capabilities
	 * @param errors error OR of all services that require to poll 
	 * @param mask trigger services mask
	 */
	void onServiceCapsChanged(boolean result, UriCaps uriCaps, long errors, long mask);
}
