/*
 * Passes emergency address requests from the screen to the SDK client manager and keeps the last
 * address entry given to it. The two send methods differ only in the final flag passed to
 * sendProvisioningEmergencyAddress: false for a normal change and true for a forced one.
 */
package com.meldevo.beam.controllers;

import androidx.fragment.app.Fragment;

import com.meldevo.beam.R;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

import oblafen.EmergencyAddress;

public class EmergencyAddressController
{
    private static final String TAG = "EmergencyAddressController";
    private WeakReference<Fragment> frag;
    private EmergencyAddress emergencyAddressEntry;


    public EmergencyAddressController(Fragment fragment)
    {
        frag = new WeakReference<>(fragment);
    }

    public EmergencyAddress getEmergencyAddressEntry()
    {
        return emergencyAddressEntry;
    }

    /**
     * A null country is replaced by the default country string before sending, which writes into
     * the caller's address object.
     */
    public void sendEmergencyAddressChangeRequest(EmergencyAddress address)
    {
        Log.add(TAG, ": sendEmergencyAddressChangeRequest: entry=", address);
        if (address.country == null)
        {
            address.country = OneTalkApp.getInstance().getString(R.string.profile_screen_emergency_address_country_default);
        }
        VerizonSDK.getInstance().getClientManager().sendProvisioningEmergencyAddress(address.city, address.country, address.houseNumber, address.road, address.state, address.zipCode, address.locationId, false);
    }

    /**
     * Same as the normal change request, with the force flag set to true.
     */
    public void sendEmergencyAddressForceChangeRequest(EmergencyAddress address)
    {
        Log.add(TAG, ": sendEmergencyAddressForceChangeRequest: entry=", address);
        if (address.country == null)
        {
            address.country = OneTalkApp.getInstance().getString(R.string.profile_screen_emergency_address_country_default);
        }
        VerizonSDK.getInstance().getClientManager().sendProvisioningEmergencyAddress(address.city, address.country, address.houseNumber, address.road, address.state, address.zipCode, address.locationId, true);
    }

    /**
     * Only asks the SDK for the current address; this method returns nothing.
     */
    public void sendEmergencyAddressRequest()
    {
        Log.add(TAG, ": sendEmergencyAddressRequest");

        VerizonSDK.getInstance().getClientManager().sendEmergencyAddressRequest();
    }

    public void setEmergencyAddressEntry(EmergencyAddress emergencyAddressEntry)
    {
        Log.add(TAG, ": setEmergencyAddressEntry: emergencyAddressEntry=" + emergencyAddressEntry);
        this.emergencyAddressEntry = emergencyAddressEntry;
    }
}
