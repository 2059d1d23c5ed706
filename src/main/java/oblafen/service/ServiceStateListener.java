package oblafen.service;

import oblafen.ServiceFault;
import oblafen.ServiceState;

/**
 * Callback contract for observing service state transitions and service failures.
 */
public interface ServiceStateListener {
	/**
	 * Provides the client the ability to monitor service states. 
	 * @param status The new service state.
	 */
	void onServiceStateChanged( ServiceState status );
	/**
	 * Provides the client the ability to monitor service state errors.
	 * @param error The service fault.
	 * @param description The error description.
	 */
	void onServiceFailed( ServiceFault error, String description);
}
