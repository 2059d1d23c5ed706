package oblafen.utils;

/**
 * Contract for a client license and version check whose result arrives asynchronously, through
 * waitForResult or a listener.
 */
public abstract class ClientLicensingAbstract {
	/**
	 * The following 4 indicate the license check was able to check the license.
	 *
	 */
	public static final int VERSION_OK = 0;
	/**
	 * Version check codes: negative means disabled, positive means an upgrade is offered or
	 * needed.
	 */
	public static final int VERSION_DISABLED = -1;
	public static final int VERSION_UPGRADE_OPTIONAL = 1;
	public static final int VERSION_UPGRADE_MANDATORY = 2;
	
	/**
	 * License codes: zero means success and each negative value is a distinct failure.
	 */
	final public static int LICENSE_OK = 0;
	final public static int LICENSE_FAILED_TO_REACH_SERVER = -1;
	final public static int LICENSE_CERTIFICATE_ERROR = -2;
	final public static int LICENSE_REQUEST_FAILED = -3;
	
	/**
	 * A class that implements the interface can implement the callback 
	 * instead of toggle checking statuses.
	 *
	 */
	public interface ClientLicensingListener {
		/**
		 * Called when a license check finishes, with the checker itself so the caller can read the
		 * results.
		 */
		public void onLicenseResult(ClientLicensingAbstract clientLicensingAbstract);
	}
	
	/**
	 * Check if client is allowed to sign into the application. 
	 * Should be called some time before attempting a sign in.
	 * License checks may be repeated.
	 * 
	 */
	public abstract void checkLicense(String host, String contextName);

	/**
	 * Get the result of the license check.
	 * @return the license check result
	 */
	public abstract int licenseResult();
	
	/**
	 * Url to update client.
	 * @return a valid URL if available
	 */
	public abstract String url();
	
	/**
	 * @return disable reason
	 */
	public abstract String reason();
	
	/**
	 * New (available or required) version of client.
	 * @return a new version if available
	 */
	public abstract String newVersion();
	
	/**
	 * Result of the client version check
	 * @return result of the client's version check
	 */
	public abstract String result();
	
	/**
	 * Get the ClientVersion, e.g. to store it
	 * @return The serializable ClientVersion
	 */
	public abstract ClientVersion getClientVersion();
	
	/**
	 * Wait for license result.
	 * @throws InterruptedException if thread interrupted
	 */
	public abstract void waitForResult() throws InterruptedException;
	
	/**
	 * Set the callback for automatic notifications.
	 * @param listener the listener to listen for async results 
	 */
	public abstract void setListener(ClientLicensingListener listener);
	
	/**
	 * Ignore the result of license checking
	 * The client gives up the attempt
	 */
	public abstract void ignoreLicenseCheck();
}
