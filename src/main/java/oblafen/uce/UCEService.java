package oblafen.uce;

import com.oblafen.service.OblafenClientListener;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.Uri;
import oblafen.UriCaps;

/**
 * Interface for accessing UCE stack possibilities.
 */
public interface UCEService extends OblafenClientListener {
	/**
	 * Name under which this service is identified; getName should return it.
	 */
	public static final String SERVICE_NAME = "uce";
	
	/**
	 * Discovery method identifiers; the string values are compared as given, so keep their
	 * spelling.
	 */
	public static final String DISCOVERY_METHOD_PRESENCE = "presence";
	public static final String DISCOVERY_METHOD_OPTION = "options";
	
	/**
	 * Provide the name of the service.
	 * @return the name of the service
	 */
	public String getName();
	
	/**
	 * Returns the UriCaps structure that belongs to current user.
	 * @return the UriCaps structure that belongs to current user
	 */
	public UriCaps getMyselfUriCaps();
	
	/**
	 * Retrieve list of uids that match the type mask.
	 * @param typeMask the type of capability to retrieve matching uids for
	 * @return a list of uids that match the given type mask
	 */
	public String[] getUidsWithCaps(int typeMask);
	
	/**
	 * Retrieve the list of Uris that are capable of the capability mask.
	 * @param capabilityMask the capability mask to fetch the contact's with
	 * @return array of Uri's that fall in the given capability type
	 */
	public Uri[] getCapableUris(long capabilityMask);
	
	/**
	 * Retrieve the local capability cache.
	 * @param uri the uri to get the record for
	 * @return the UriCaps if in cache, null otherwise
	 */
	public UriCaps getCachedCapabilities(Uri uri);
	
	/**
	 * Retrieve the local capability cache.
	 * @param uris the uris to get the records for
	 * @return array of UriCaps that are in cache
	 */
	public UriCaps[] getCachedCapabilitiesList(Uri[] uris);
	
	/**
	 * Discover the service capabilities of the input uri.
	 * This method is asynchronous. Implement @UCEListener to wait for the asynch
	 * result.
	 * @param uri the uri to discover the service caps from
	 */
	public void discoverServiceCaps(Uri uri);
	
	/**
	 * Discover the service capabilities of the input uri.
	 * This method is asynchronous. Implement @UCEListener to wait for the asynch
	 * result.
	 * @param uri the uri to discover the service caps from
	 * @param presenceOnly if true uce will try to get the capabilities from presence only,
	 * if false uce will decide whichever method seems suitable
	 */
	public void discoverServiceCaps(Uri uri, boolean presenceOnly);
	
	/**
	 * Add a UCEListener instance to listen for asynch uce notifications.
	 * @param listener the listener to add
	 */
	public void addListener(UCEListener listener);
	
	/**
	 * Remove a UCEListener instance.
	 * @param listener the listener to remove
	 */
	public void removeListener(UCEListener listener);
	
	/**
	 * Get the remaining contacts to poll.
	 * @return contacts remaining to poll.
	 */
	public int getRemainingContactToPollDiscovery();

	/**
	 * Check if the capability discoverer is polling contact list.
	 * @return true if polling is scheduled.
	 */
	public boolean isPollingDiscovery();

	/**
	 * Get the video calling state given a contact uri.
	 * @param uri phone number, email, or user  entity.
	 * @return video calling state
	 */
	public int getVideoCallingServiceState(Uri uri);

	/**
	 * Get the UCE state
	 * @return UCE state
	 */
	public int getState();

	/**
	 * Sign in to UCE
	 */
	@Override
	public void onSignIn();

	/**
	 * Sign out from UCE
	 */
	@Override
	public void onSignOut();

	/**
	 * Called when the client is provisioned.
	 */
	@Override
	public void onProvisioned();

	/**
	 * Called when the uce Oblafen client is initiated
	 * @param client Oblafen client instance
	 */
	@Override
	public void onInit(OblafenClient client);

	/**
	 * Called when the UCE Oblafen client releases all resources.
	 */
	@Override
	public void release();

	/**
	 * Called when OblafenClient enters in a idle / active state.
	 * @param state new state
	 */
	@Override
	public void onClientStateChanged(ClientState state);
}
