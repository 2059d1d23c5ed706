package com.meldevo.sdk.managers.client;

import android.content.Context;
import android.telecom.Connection;
import android.telecom.ConnectionService;
import android.telecom.InCallService;
import android.text.TextUtils;

import com.oblafen.service.mobile.MobileTechnologyListener;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.listeners.ClientStateListener;
import com.meldevo.utils.Log;

import java.util.Map;

import oblafen.ClientState;
import oblafen.EmergencyAddress;
import oblafen.OblafenClient;
import oblafen.OblafenManager;
import oblafen.PridResponseListener;
import oblafen.contacts.db.ContactsDBHelper;
import oblafen.multimdn.MDNEntry;
import oblafen.multimdn.MDNEntryListener;
import oblafen.settings.PreferencesController;

/**
 * <code><pre>
 * CLASS:
 *  extends none
 *
 * IMPLEMENTS:
 *  ClientStateListener, MDNEntryListener
 *
 * EXTENDS:
 *  none
 *
 * RESPONSIBILITIES:
 *   Manages the client
 *
 * USAGE:
 *    See each method.
 *
 * </pre></code>
 */
class ClientManagerAbstract implements ClientStateListener, MDNEntryListener {

    //**********************************************************************
    // VARIABLES
    //**********************************************************************
    @SuppressWarnings({"UnusedDeclaration", "PMD.UnusedPrivateField"})
    private static final String TAG = "ClientManager";

    @SuppressWarnings("PMD.UnusedPrivateField")
    private final Context context;

    //MDN Variables
    private String localFormattedPhoneNumberForUx;
    private String localNormalizedPhoneNumber;


    //**********************************************************************
    // CONSTRUCTOR
    //**********************************************************************
    /**
     * Class constructor. Registers this instance for client state and MDN entry events.
     */
    ClientManagerAbstract(final Context context) {
        this.context = context;
        // The casts choose which addListener overload runs; this class implements both listener
        // types, so each registration needs its own cast. Nothing in this class ever removes these
        // registrations.
        OblafenController.getInstance().getListenerManager().addListener( (ClientStateListener) this );
        OblafenController.getInstance().getListenerManager().addListener( (MDNEntryListener) this );
    }


    //**********************************************************************
    // PUBLIC METHODS
    //**********************************************************************
    /**
     * Add an event listener to receive events from the client, including connection
     * state changes.
     */
    void addClientStateListener(final ClientStateListener listener) {
        OblafenController.getInstance().getListenerManager().addListener(listener);
    }

    /**
     * Add a listener to receive events from current mobile technology changes.
     */
    void addMobileTechnologyChangeListener(final MobileTechnologyListener listener) {
        OblafenController.getInstance().getListenerManager().addListener(listener);
    }

    /**
     * Adds a PRID response callback listener to receive events from PRID access response
     */
    void addPridResponseListener(final PridResponseListener listener) {
        OblafenController.getInstance().getListenerManager().addListener(listener);
    }

    /**
     * Add a telecom service connection to the current client
     */
    void addTelecomServiceConnection(final Connection conn) {
        try {
            final OblafenClient client = OblafenController.getInstance().getCurrentOblafenClient();
            if (null != client) {
                // Any exception is logged and swallowed, so the caller cannot tell whether the
                // connection was added.
                client.addTelecomServiceConnection(conn);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Remove the current user's current prid
     */
    void deactivateDevice() {
        // The current id is looked up again by id instead of using the current client directly;
        // both lookups must refer to the same client.
        final OblafenClient client = OblafenController.getInstance().getOblafenClientById( getCurrentOblafenClientId() );
        if (client != null) {
            // The current PRID may be null here, because it is passed on without a check, unlike
            // the per-id overload.
            client.removePridRequest( getCurrentPrid(), false );
        }
    }

    /**
     * Remove a specific users registered prid
     */
    void deactivateDevice( final String oblafenClientId ) {
        final OblafenClient client = OblafenController.getInstance().getOblafenClientById( oblafenClientId );
        if (client != null) {
            final String prid = client.getOwnPrid();
            if( prid != null ) {
                client.removePridRequest( prid, false );
            }
        }
    }

    /**
     * Remove a specific users specific prid
     */
    void deactivateDevice( final String oblafenClientId, final String prid ) {
        final OblafenClient client = OblafenController.getInstance().getOblafenClientById( oblafenClientId );
        if (client != null) {
            client.removePridRequest( prid, false );
        }
    }

    /**
     * Deprovision ACS
     */
    void deprovisionACS( final String oblafenClientId ) {
        final OblafenClient client = OblafenController.getInstance().getOblafenClientById( oblafenClientId );
        if ( client != null ) {
            client.deprovisionACS();
        }
    }

    /**
     * Gets the client's current state
     */
    ClientState getClientState() {
        try {
            final OblafenClient client = OblafenController.getInstance().getCurrentOblafenClient();
            if (null != client) {
                return client.getClientState();
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        // Also reached when the lookup throws, so callers should treat STATE_UNDEFINED as
        // "unknown", not as a real state.
        return ClientState.STATE_UNDEFINED;
    }

    /**
     * Gets a specicific user's client's current state
     */
    ClientState getClientStateByOblafenClientId( final String oblafenClientId ) {
        try {
            final OblafenClient client = OblafenController.getInstance().getOblafenClientById(oblafenClientId);
            if (null != client) {
                return client.getClientState();
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return ClientState.STATE_UNDEFINED;
    }

    /**
     * Get the current connection service
     */
    ConnectionService getCurrentConnectionService() {
        try {
            final OblafenManager manager = OblafenController.getInstance().getOblafenManager();
            if (null != manager) {
                return manager.getCurrentConnectionService();
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return null;
    }

    /**
     * Returns current mobile technology (i.e. WIFI, LTE, etc.)
     *
     * @return mobile technology
     */
    int getCurrentMobileTechnology() {
        // 0 is the fallback when no manager exists.
        int tech = 0;

        // getOblafenManager is called twice; if it becomes null between the two calls, the second
        // call throws.
        if (OblafenController.getInstance().getOblafenManager() != null) {
            tech = OblafenController.getInstance().getOblafenManager().
                    getCurrentStackMobileTechnology();
        }

        return tech;
    }

    /**
     * Gets the current oblafen client id
     */
    String getCurrentOblafenClientId() {
        return OblafenController.getInstance().getCurrentOblafenClientId();
    }

    /**
     * Gets the current user's Prid
     */
    String getCurrentPrid() {
        final OblafenClient client = OblafenController.getInstance().getCurrentOblafenClient();
        if (null != client) {
            return client.getOwnPrid();
        } else {
            return null;
        }
    }

    /**
     * Gets the device id of the current client
     */
    String getDeviceId() {
        final OblafenClient client = OblafenController.getInstance().getCurrentOblafenClient();
        if (null != client) {
            return client.getDeviceId();
        } else {
            return null;
        }
    }

    /**
     * Gets a device id for a specific user's specific client
     */
    String getDeviceId( final String oblafenClientId ) {
        final OblafenClient client = OblafenController.getInstance().getOblafenClientById( oblafenClientId );
        if ( client != null ) {
            return client.getDeviceId();
        } else {
            return null;
        }
    }


    /**
     * Gets the current client's user specified name for the device
     */
    String getDeviceName() {
        final OblafenClient client = OblafenController.getInstance().getCurrentOblafenClient();
        if (null != client) {
            return client.getDeviceName();
        } else {
            return null;
        }
    }

    /**
     * Gets the current InCallService instance
     */
    InCallService getInCallService() {
        try {
            final OblafenManager manager = OblafenController.getInstance().getOblafenManager();
            if (null != manager) {
                return manager.getCurrentInCallService();
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return null;
    }

    /**
     * Gets the local client's phone number formatted for display
     */
    String getLocalFormattedPhoneNumberForUx() {
        // The cached value is fetched again while it is null or equals the literal "Unknown", so a
        // placeholder result is retried on each call. Any other value is kept until a callback
        // clears it.
        if (localFormattedPhoneNumberForUx == null || TextUtils.equals(localFormattedPhoneNumberForUx, "Unknown")) {
            localFormattedPhoneNumberForUx = ContactsDBHelper.getLocalFormattedPhoneNumberForUx( OblafenController.getInstance().getCurrentOblafenClient() );
        }
        return localFormattedPhoneNumberForUx;
    }

    /**
     * Gets the local client's normalized phone number
     */
    String getLocalNormalizedPhoneNumber() {
        // Same retry rule as the formatted number: only a non-null value other than "Unknown" is
        // served from the cache.
        if (localNormalizedPhoneNumber != null && !TextUtils.equals(localNormalizedPhoneNumber, "Unknown")) {
            return localNormalizedPhoneNumber;
        }
        // Reads through the current client; if the client changes without a state or MDN callback,
        // the cached number can belong to the previous client.
        localNormalizedPhoneNumber = ContactsDBHelper.getLocalNormalizedPhoneNumber( OblafenController.getInstance().getCurrentOblafenClient() );

        return localNormalizedPhoneNumber;
    }

    /**
     * Gets the current client's local user URI
     */
    String getMyselfUri() {
        try {
            final OblafenClient client = OblafenController.getInstance().getCurrentOblafenClient();
            if (null != client) {
                return client.getLocalUserUri();
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return null;
    }

    /**
     * Gets an array of all of the oblafen client ids known to the manager
     */
    String[] getOblafenClientIds() {
        final OblafenManager manager = OblafenController.getInstance().getOblafenManager();
        if (null != manager) {
            return manager.getOblafenClientIds();
        }

        return null;
    }

    /**
     * Gets the Prid for a specific user's specific client
     */
    String getPridByOblafenClientId( final String oblafenClientId ) {
        final OblafenClient client = OblafenController.getInstance().getOblafenClientById( oblafenClientId );
        if ( client != null ) {
            return client.getOwnPrid();
        } else {
            return null;
        }
    }

    /**
     * Determine if the current client's sign in is timing out
     *
     * @return the current client's sign in timing out state, or false if there is no current client
     */
    boolean isSignInTimingOut() {
        final OblafenClient client = OblafenController.getInstance().getCurrentOblafenClient();
        if ( client != null ) {
            return client.isSignInTimingOut();
        }
        return false;
    }

    /**
     * Is the user currently signed in
     */
    boolean isSignedIn() {
        return OblafenController.getInstance().isSignedIn();
    }


    //**********************************************************************
    // CALLBACK METHODS
    //**********************************************************************
    @Override
    public void onClientStateChanged( final String oblafenClientId, final ClientState state ) {
        // The callback may fire for any client id, but it clears caches that belong to the current
        // client. Any client that becomes unprovisioned clears them. state must be non-null.
        if (! state.isProvisioned() ) {
            Log.add(TAG, ": onClientStateChanged: not provisioned: clearing the local phone number variables");
            localFormattedPhoneNumberForUx = null;
            localNormalizedPhoneNumber = null;
        }
    }

    @Override
    public void onCurrentMdnEntryChanged( MDNEntry newEntry) {
        // Both cached numbers are cleared together so the formatted and normalized forms always
        // come from the same entry.
        Log.add(TAG, ": onCurrentMdnEntryChanged: current entry has changed: clearing the local phone number variables");
        localFormattedPhoneNumberForUx = null;
        localNormalizedPhoneNumber = null;
    }

    @Override
    public void onMdnEntryChanged( String oblafenClientId ) {
        // Intentionally Blank
    }

    /**
     * Refresh (re-get) the ACS document of the current client.
     */
    void refreshAcsDocument() {
        Log.add(TAG, ": refreshAcsDocument");
        final OblafenClient client = OblafenController.getInstance().getCurrentOblafenClient();
        if (client != null) {
            client.refreshAcsDocument();
        }
    }

    /**
     * Refresh the network connection state, unless the current client is already registered.
     */
    void refreshNetworkConnectionState() {
        Log.add(TAG, ": refreshNetworkConnectionState");
        final OblafenClient client = OblafenController.getInstance().getCurrentOblafenClient();
        if (client != null) {
            // A registered client is left alone to avoid disturbing an active registration. With
            // no current client, nothing is refreshed at all.
            if( client.getClientState() == ClientState.STATE_REGISTERED ) {
                Log.add(TAG, ": refreshNetworkConnectionState: client is already registered, not triggering connection refresh");
            }
            else {
                final OblafenManager manager = OblafenController.getInstance().getOblafenManager();
                if (null != manager) {
                    // -1 is passed exactly as given; its meaning is defined by the manager.
                    manager.refreshNetworkConnectionState(-1);
                }
            }
        }
    }

    /**
     * Remove a client state listener that was previously added
     */
    void removeClientStateListener(final ClientStateListener listener) {
        OblafenController.getInstance().getListenerManager().removeListener(listener);
    }

    /**
     * Remove a mobile technology change listener that was previously added
     */
    void removeMobileTechnologyChangeListener(final MobileTechnologyListener listener) {
        OblafenController.getInstance().getListenerManager().removeListener(listener);
    }

    /**
     * Removes a PRID response callback listener, if an existing callback was added
     */
    void removePridResponseListener(final PridResponseListener listener) {
        OblafenController.getInstance().getListenerManager().removeListener(listener);
    }

    /**
     * Force the renewal of the SPC Token
     */
    void renewSPCToken() {
        final OblafenClient client = OblafenController.getInstance().getCurrentOblafenClient();
        if (null != client) {
            client.renewSPCToken();
        }
    }

    /**
     * Send a CAP request.
     *
     * @param service the name of the CAP service
     * @param action  the name of the CAP action
     * @param args    the arguments for the CAP action as key/value pairs
     * @return the client's result, or false if there is no current client or the request failed
     */
    boolean sendCapRequest(final String service, final String action, final Map<String, String> args) {
        try {
            final OblafenClient client = OblafenController.getInstance().getCurrentOblafenClient();
            if (null != client) {
                return client.sendCapRequest(service, action, args);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return false;
    }

    /**
     * Send a request to get recommended emergency address
     */
    void sendEmergencyAddressRequest() {
        final OblafenClient client = OblafenController.getInstance().getCurrentOblafenClient();
        if (client != null) {
            client.sendEmergencyAddressRequest();
        }
    }

    /**
     * Send a request to get the prids associated with the current user
     */
    boolean sendGetPridsRequest() {
        final OblafenClient client = OblafenController.getInstance().getCurrentOblafenClient();
        if ( client != null ) {
            client.sendGetPridsRequest();
            // True means only that the request was issued, not that it succeeded.
            return true;
        }
        return false;
    }

    /**
     * Send a request to get the prids associated with the specified user
     */
    boolean sendGetPridsRequest( final String oblafenClientId ) {
        final OblafenClient client = OblafenController.getInstance().getOblafenClientById( oblafenClientId );
        if ( client != null ) {
            client.sendGetPridsRequest();
            return true;
        }
        return false;
    }

    /**
     * Send user specified emergency address as the current client's input provisioning address.
     *
     * @param city address attribute
     * @param country address attribute
     * @param houseNumber address attribute
     * @param road address attribute
     * @param state address attribute
     * @param zipCode address attribute
     * @param locationId address attribute
     * @param refreshAcs indicates whether an ACS Refresh should be triggered
     */
    void sendProvisioningEmergencyAddress(final String city, final String country,
                                          final String houseNumber, final String road, final String state,
                                          final String zipCode, final String locationId,
                                          final boolean refreshAcs ) {
        final OblafenClient client = OblafenController.getInstance().getCurrentOblafenClient();
        if (client != null) {
            client.setInputProvisioningAddress(city, country, houseNumber, road, state, zipCode, locationId, refreshAcs);
        }
    }

    /**
     * Send user specified emergency address as the current client's input provisioning address.
     *
     * @param emergencyAddress Emergency Address object to populate user input provisioning address
     * @param refreshAcs indicates whether an ACS Refresh should be triggered
     */
    void sendProvisioningEmergencyAddress(final EmergencyAddress emergencyAddress,
                                          final boolean refreshAcs ) {
        // Addresses that are null or empty return early, before the client lookup, so no
        // provisioning call is made for them.
        if( emergencyAddress == null || emergencyAddress.isEmpty() ) {
            // addresses of no value to us
            return;
        }

        final OblafenClient client = OblafenController.getInstance().getCurrentOblafenClient();
        if (client != null) {
            client.setInputProvisioningAddress( emergencyAddress.city, emergencyAddress.country,
                    emergencyAddress.houseNumber, emergencyAddress.road, emergencyAddress.state,
                    emergencyAddress.zipCode, emergencyAddress.locationId, refreshAcs);
        }
    }

    /**
     * Set the current connection service
     *
     * @param service connection service
     */
    void setCurrentConnectionService(final ConnectionService service) {
        try {
            final OblafenManager manager = OblafenController.getInstance().getOblafenManager();
            if (null != manager) {
                manager.setCurrentConnectionService(service);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Set the in call service
     *
     * @param service InCallService
     */
    void setCurrentInCallService(final InCallService service) {
        try {
            final OblafenManager manager = OblafenController.getInstance().getOblafenManager();
            if (null != manager) {
                manager.setCurrentInCallService(service);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Sets the current client's user specified name for the device
     */
    void setDeviceName(final String deviceName) {
        final OblafenClient client = OblafenController.getInstance().getCurrentOblafenClient();
        if (null != client) {
            client.setDeviceName(deviceName);
        }
    }

    /**
     * Sets a certain client's user specified name for the device
     */
    void setDeviceName( final String oblafenClientId, final String deviceName) {
        final OblafenClient client = OblafenController.getInstance().getOblafenClientById( oblafenClientId );
        if (null != client) {
            client.setDeviceName(deviceName);
        }
    }

    /**
     * App-Level method of setting do not disturb
     * @param isAppDnd boolean that is stored as the do not disturb preference
     */
    void setInAppDndMode(final boolean isAppDnd) {
        Log.add(TAG, ": setInAppDndMode: isAppDnd=", isAppDnd);
        // Written straight to preferences under this key; reading the mode elsewhere depends on
        // the key string staying the same.
        PreferencesController.setPreference(context, "DO_NOT_DISTURB_ENABLED", isAppDnd );
    }

    /**
     * Sign the current client in
     */
    void signIn() {
        // If no client is current, the id may be null and is passed to the controller unchanged.
        OblafenController.getInstance().signInById( getCurrentOblafenClientId() );
    }

    /**
     * Sign the specified client in
     */
    void signInById( String oblafenClientId ) {
        OblafenController.getInstance().signInById( oblafenClientId );
    }

    /**
     * Sign the current client out
     */
    void signOut() {
        OblafenController.getInstance().signOut( getCurrentOblafenClientId() );
    }

    /**
     * Sign the specified client out
     */
    void signOut( final String oblafenClientId ) {
        OblafenController.getInstance().signOut( oblafenClientId );
    }

}
