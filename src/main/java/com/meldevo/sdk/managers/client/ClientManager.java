/*
 * Makes the package-private client operations of ClientManagerAbstract available as a public API
 * by overriding each one and calling straight through to super. Each call resolves its target on
 * demand through the OblafenController singleton, either the current client or one looked up by
 * id. Calls with no target do nothing or return a fallback value. The superclass keeps cached
 * copies of the local phone numbers. Its client-state and MDN-entry callbacks clear those caches,
 * so the next getter call reads them again from the contacts database.
 */
package com.meldevo.sdk.managers.client;

import android.content.Context;

import com.oblafen.service.mobile.MobileTechnologyListener;
import com.meldevo.sdk.listeners.ClientStateListener;

import java.util.Map;

import oblafen.ClientState;
import oblafen.EmergencyAddress;
import oblafen.PridResponseListener;

/**
 * <code><pre>
 * CLASS:
 *  extends ClientManagerAbstract
 *
 * IMPLEMENTS:
 *  none
 *
 * EXTENDS:
 *  ClientManagerAbstract
 *
 * RESPONSIBILITIES:
 *   Manages the mobile core clients
 *
 * USAGE:
 *   See each method.
 *
 * </pre></code>
 */
public class ClientManager extends ClientManagerAbstract {

    //**********************************************************************
    // CONSTRUCTOR
    //**********************************************************************
    /**
     * @param context application context
     */
    public ClientManager(Context context) {
        // The superclass stores the context and registers this instance as both a client-state and
        // an MDN-entry listener, so each new ClientManager adds two more registrations that
        // nothing in these classes removes.
        super(context);
    }

    /**
     * @see ClientManagerAbstract#addClientStateListener(ClientStateListener listener)
     */
    @Override
    public void addClientStateListener(ClientStateListener listener) {
        // The listener goes into the controller's shared listener manager, so it must be removed
        // with removeClientStateListener using the same instance.
        super.addClientStateListener(listener);
    }

    /**
     * @see ClientManagerAbstract#addMobileTechnologyChangeListener(MobileTechnologyListener listener)
     */
    @Override
    public void addMobileTechnologyChangeListener(MobileTechnologyListener listener) {
        super.addMobileTechnologyChangeListener(listener);
    }

    /**
     * @see ClientManagerAbstract#addPridResponseListener(PridResponseListener listener)
     */
    @Override
    public void addPridResponseListener(PridResponseListener listener) {
        super.addPridResponseListener(listener);
    }

    /**
     * @see ClientManagerAbstract#deactivateDevice(String oblafenClientId)
     */
    @Override
    public void deactivateDevice(String oblafenClientId) {
        // Looks the client up by id and sends a removal request for that client's own prid with
        // the flag false. It does nothing if no client is found or the client has no prid.
        super.deactivateDevice(oblafenClientId);
    }

    /**
     * @see ClientManagerAbstract#deactivateDevice(String oblafenClientId, String prid)
     */
    @Override
    public void deactivateDevice(String oblafenClientId, String prid) {
        // Unlike the single-argument form, the prid is passed on without a null check.
        super.deactivateDevice(oblafenClientId, prid);
    }

    /**
     * @see ClientManagerAbstract#getClientState()
     */
    @Override
    public ClientState getClientState() {
        // Falls back to STATE_UNDEFINED when there is no current client or the lookup throws; the
        // exception is only logged.
        return super.getClientState();
    }

    /**
     * @see ClientManagerAbstract#getClientStateByOblafenClientId(String oblafenClientId)
     */
    @Override
    public ClientState getClientStateByOblafenClientId(String oblafenClientId) {
        return super.getClientStateByOblafenClientId(oblafenClientId);
    }

    /**
     * @see ClientManagerAbstract#getCurrentMobileTechnology()
     */
    @Override
    public int getCurrentMobileTechnology() {
        // Returns 0 when the controller has no manager.
        return super.getCurrentMobileTechnology();
    }

    /**
     * @see ClientManagerAbstract#getCurrentOblafenClientId()
     */
    @Override
    public String getCurrentOblafenClientId() {
        return super.getCurrentOblafenClientId();
    }

    /**
     * @see ClientManagerAbstract#getDeviceId(String oblafenClientId)
     */
    @Override
    public String getDeviceId(String oblafenClientId) {
        return super.getDeviceId(oblafenClientId);
    }

    /**
     * @see ClientManagerAbstract#getDeviceName()
     */
    @Override
    public String getDeviceName() {
        return super.getDeviceName();
    }

    /**
     * @see ClientManagerAbstract#getLocalFormattedPhoneNumberForUx()
     */
    @Override
    public String getLocalFormattedPhoneNumberForUx() {
        // Returns the cached value unless it is null or the literal "Unknown", in which case it is
        // fetched again for the current client. For example, a cached "Unknown" triggers a new
        // read on every call until a real number comes back.
        return super.getLocalFormattedPhoneNumberForUx();
    }

    /**
     * @see ClientManagerAbstract#getLocalNormalizedPhoneNumber()
     */
    @Override
    public String getLocalNormalizedPhoneNumber() {
        // Uses the same cache rule as the formatted number but keeps its own field; both are
        // cleared together by the callbacks.
        return super.getLocalNormalizedPhoneNumber();
    }

    /**
     * @see ClientManagerAbstract#getMyselfUri()
     */
    @Override
    public String getMyselfUri() {
        // Returns null when there is no current client or reading the URI throws.
        return super.getMyselfUri();
    }

    /**
     * @see ClientManagerAbstract#getOblafenClientIds()
     */
    @Override
    public String[] getOblafenClientIds() {
        // Returns null rather than an empty array when there is no manager.
        return super.getOblafenClientIds();
    }

    /**
     * @see ClientManagerAbstract#getPridByOblafenClientId(String oblafenClientId)
     */
    @Override
    public String getPridByOblafenClientId(String oblafenClientId) {
        return super.getPridByOblafenClientId(oblafenClientId);
    }

    /**
     * @see ClientManagerAbstract#isSignInTimingOut()
     */
    @Override
    public boolean isSignInTimingOut() {
        // Returns false when there is no current client.
        return super.isSignInTimingOut();
    }

    /**
     * @see ClientManagerAbstract#isSignedIn()
     */
    @Override
    public boolean isSignedIn() {
        // Reads the signed-in flag from the controller, not from any single client.
        return super.isSignedIn();
    }

    /**
     * @see ClientManagerAbstract#removeClientStateListener(ClientStateListener listener)
     */
    @Override
    public void removeClientStateListener(ClientStateListener listener) {
        super.removeClientStateListener(listener);
    }

    /**
     * @see ClientManagerAbstract#removeMobileTechnologyChangeListener(MobileTechnologyListener listener)
     */
    @Override
    public void removeMobileTechnologyChangeListener(MobileTechnologyListener listener) {
        super.removeMobileTechnologyChangeListener(listener);
    }

    /**
     * @see ClientManagerAbstract#removePridResponseListener(PridResponseListener listener)
     */
    @Override
    public void removePridResponseListener(PridResponseListener listener) {
        super.removePridResponseListener(listener);
    }

    /**
     * @see ClientManagerAbstract#renewSPCToken()
     */
    @Override
    public void renewSPCToken() {
        super.renewSPCToken();
    }

    /**
     * @see ClientManagerAbstract#sendCapRequest(String capService, String capAction,
     * Map<String,String> params)
     */
    @Override
    public boolean sendCapRequest(String capService, String capAction, Map<String,String> params) {
        // Returns false both when there is no current client and when the call throws. A false
        // result therefore does not tell you which of these happened, or whether the client itself
        // declined.
        return super.sendCapRequest(capService, capAction, params);
    }

    /**
     * @see ClientManagerAbstract#sendEmergencyAddressRequest()
     */
    @Override
    public void sendEmergencyAddressRequest() {
        super.sendEmergencyAddressRequest();
    }

    /**
     * @see ClientManagerAbstract#sendGetPridsRequest(String oblafenClientId)
     */
    @Override
    public boolean sendGetPridsRequest(String oblafenClientId) {
        // Returns true only because a client with that id was found and the request was handed to
        // it; the result says nothing about the prids themselves.
        return super.sendGetPridsRequest(oblafenClientId);
    }

    /**
     * @see ClientManagerAbstract#sendProvisioningEmergencyAddress(String city,
     * String country, String houseNumber, String road, String state, String zipCode,
     * String locationId, boolean refreshAcs)
     */
    @Override
    public void sendProvisioningEmergencyAddress(String city, String country, String houseNumber,
                                                 String road, String state, String zipCode,
                                                 String locationId, boolean refreshAcs ) {
        // The address fields are not validated. The call is silently dropped when there is no
        // current client.
        super.sendProvisioningEmergencyAddress(city, country, houseNumber, road, state, zipCode,
                locationId, refreshAcs);
    }

    /**
     * @see ClientManagerAbstract#sendProvisioningEmergencyAddress(EmergencyAddress emergencyAddress, boolean refreshAcs )
     */
    @Override
    public void sendProvisioningEmergencyAddress(EmergencyAddress emergencyAddress, boolean refreshAcs ) {
        // A null or empty address returns before any client is contacted. Otherwise its fields are
        // unpacked into the same client call that the field-by-field overload uses.
        super.sendProvisioningEmergencyAddress(emergencyAddress, refreshAcs);
    }

    /**
     * @see ClientManagerAbstract#setDeviceName(String name)
     */
    @Override
    public void setDeviceName(String name) {
        super.setDeviceName(name);
    }

    /**
     * @see ClientManagerAbstract#setDeviceName(String oblafenClientId, String name)
     */
    @Override
    public void setDeviceName(String oblafenClientId, String name) {
        // Does nothing if no client has that id.
        super.setDeviceName(oblafenClientId, name);
    }

    /**
     * @see ClientManagerAbstract#setInAppDndMode(boolean isAppDnd)
     */
    @Override
    public void setInAppDndMode(boolean isAppDnd) {
        // Stored only as the DO_NOT_DISTURB_ENABLED preference under the constructor's context; no
        // client is contacted.
        super.setInAppDndMode(isAppDnd);
    }

    /**
     * @see ClientManagerAbstract#signInById(String oblafenClientId)
     */
    @Override
    public void signInById(String oblafenClientId) {
        // The id is passed to the controller unchanged, with no check here.
        super.signInById(oblafenClientId);
    }

    /**
     * @see ClientManagerAbstract#signOut(String oblafenClientId)
     */
    @Override
    public void signOut(String oblafenClientId) {
        super.signOut(oblafenClientId);
    }

}
