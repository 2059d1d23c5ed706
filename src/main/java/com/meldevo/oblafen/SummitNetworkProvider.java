/*
 * Tells the native network provider which Android network handle to use for each kind of traffic.
 * The constructor reads the dual-registration preference once, creates the native provider,
 * registers this adapter with it and then passes the provider's native pointer to the manager.
 * getNetworkHandle chooses between the application APN network and the handle bound by
 * NetworkSelectionManager, based on usage type, Wi-Fi and dual registration. release stops the
 * native provider.
 */
package com.meldevo.oblafen;

import android.net.Network;
import android.os.Build;

import com.meldevo.ndk.sal.Constants;
import com.meldevo.ndk.verizon.Factory;
import com.meldevo.ndk.verizon.NetworkProvider;
import com.meldevo.ndk.verizon.NetworkProviderAdapter;
import com.meldevo.oblafen.connectivity.NetworkSelectionManager;
import com.meldevo.utils.Log;

import oblafen.settings.PreferencesController;

public class SummitNetworkProvider implements NetworkProviderAdapter {
    private static final String TAG = "SummitNetworkProvider";
    private final OblafenManagerImpl oblafenManager;
    /**
     * Read once in the constructor, so a later change to the preference only takes effect in a new
     * instance.
     */
    private final boolean isDualRegistrationEnabled;
    private final NetworkProvider networkProvider;

    public SummitNetworkProvider(OblafenManagerImpl oblafenManager) {

        Log.add(TAG, ": <INIT>");

        this.oblafenManager = oblafenManager;
        this.isDualRegistrationEnabled = PreferencesController.isDualRegEnabled(oblafenManager.getContext());
        this.networkProvider = Factory.newNetworkProvider();
        // Registering this adapter first means the provider already has its callback target when
        // the manager receives the pointer.
        this.networkProvider.setProvider(this);
        this.oblafenManager.setNetworkProvider(this.networkProvider.getNativePointer());
    }

    @Override
    public long getNetworkHandle(Constants.NetHandleUsage type) {

        Log.add(TAG, ": getNetworkHandle: type=", type);

        // 0 stands for no network. Below API 23 it is always returned, because
        // Network.getNetworkHandle needs that level.
        long netHandle = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without dual registration, every usage type gets the handle bound by
            // NetworkSelectionManager.
            if (this.isDualRegistrationEnabled) {
                if (type == Constants.NetHandleUsage.ACS) {
                    // ACS is reachable only over the application APN
                    final Network applicationApnNetwork = this.oblafenManager.getApplicationApnNetwork();
                    if (applicationApnNetwork != null) {
                        Log.add(TAG, ": getNetworkHandle: return APP APN netHandle");
                        netHandle = applicationApnNetwork.getNetworkHandle();
                    } else {
                        Log.add(TAG, ": getNetworkHandle: applicationApnNetwork is null, ACS cannot be reached");
                        netHandle = 0;
                    }
                } else if ((type == Constants.NetHandleUsage.IDENTITY)
                    || (type == Constants.NetHandleUsage.FTHTTP)
                    || (type == Constants.NetHandleUsage.CHAT)) {
                    // IDENTITY, FTHTTP and CHAT use the bound handle on Wi-Fi. Off Wi-Fi they
                    // prefer the application APN and fall back to the bound handle when it is
                    // absent, whereas ACS gets 0 in that case.
                    if (NetworkSelectionManager.getInstance().getCurrentMobileTech() == Constants.TECHNOLOGY_WIFI) {
                        Log.add(TAG, ": getNetworkHandle: return WIFI netHandle");
                        netHandle = NetworkSelectionManager.getInstance().getBoundNetworkHandle();
                    } else {
                        final Network applicationApnNetwork = this.oblafenManager.getApplicationApnNetwork();
                        if (applicationApnNetwork != null) {
                            Log.add(TAG, ": getNetworkHandle: return APP APN netHandle");
                            netHandle = applicationApnNetwork.getNetworkHandle();
                        } else {
                            Log.add(TAG, ": getNetworkHandle: return INTERNET APN netHandle");
                            netHandle = NetworkSelectionManager.getInstance().getBoundNetworkHandle();
                        }
                    }
                } else {
                    Log.add(TAG, ": getNetworkHandle: return INTERNET APN netHandle");
                    netHandle = NetworkSelectionManager.getInstance().getBoundNetworkHandle();
                }
            } else {
                Log.add(TAG, ": getNetworkHandle: return INTERNET APN netHandle");
                netHandle = NetworkSelectionManager.getInstance().getBoundNetworkHandle();
            }
        }
        return netHandle;
    }

    /*
     * Terminates the native network provider
     */
    public void release() {

        Log.add(TAG, ": release");
        // Stops the native provider that the constructor created and registered this adapter with.
        if (this.networkProvider != null) {
            this.networkProvider.quit();
        }
    }


}
