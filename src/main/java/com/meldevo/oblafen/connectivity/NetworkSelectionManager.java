/*
 * A process-wide singleton that tracks Android networks for OblafenManagerImpl. init must run
 * first, because it stores the manager, the ConnectivityManager and the Listener; on a supported
 * OS it also creates and starts a NetworkSelectionHandler. refreshNetworkConnectionState hands off
 * to that handler when it exists, and otherwise calls the Listener. refreshNetworkList rebuilds
 * allNetworksList from ConnectivityManager. triggerRefreshNetworkAccess reads the mobile
 * technology, notifies the Listener and then fires MobileTechnologyListener callbacks when the
 * value has changed.
 */
package com.meldevo.oblafen.connectivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.oblafen.service.mobile.MobileTechnologyListener;
import com.oblafen.service.mobile.NetworkEntry;
import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.oblafen.OblafenManagerImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"NewApi"})
public class NetworkSelectionManager {
    public static final int TYPE_PROXY = 16;
    // Created by the first getInstance call. ConnectionMonitor and
    // RefreshDisconnectedNetworkAccessTask reach this same instance and its init-time state.
    private static NetworkSelectionManager networkSelectionManager;
    // Set from outside through setBoundNetworkHandle; triggerRefreshNetworkAccess resets it to 0
    // when it gets null network info.
    private long boundNetworkHandle;
    private ConnectivityManager connectivityManager;
    private Listener listener;
    private NetworkSelectionHandler networkSelectionHandler;
    private OblafenManagerImpl oblafenManager;
    private String TAG = "NetworkSelectionManager";
    // Rebuilt by refreshNetworkList. getAllNetworkList hands out this same list, so callers see
    // later rebuilds.
    private List<NetworkEntry> allNetworksList = new ArrayList();
    private List<MobileTechnologyListener> mobileTechnologyChangeListeners = new ArrayList();
    // Holds the last technology value that readNetTechnology read successfully, and starts at 0;
    // triggerRefreshNetworkAccess compares against it to decide whether to fire.
    private int currentMobileTech = 0;

    // Called from triggerRefreshNetworkAccess, and from refreshNetworkConnectionState when no
    // NetworkSelectionHandler exists.
    public interface Listener {
        void refreshNetworkAccess();
    }

    private void fireOnMobileTechnologyChanged(int mobileTechnology) {
        Object[] logArgs = new Object[2];
        logArgs[0] = this.TAG;
        logArgs[1] = (": fireOnMobileTechnologyChanged: mobileTechnology=" + mobileTechnology);
        Log.add(logArgs);
        // The loop works on a copy, so a listener that adds or removes listeners during its
        // callback cannot upset the iteration; such changes apply from the next fire.
        MobileTechnologyListener[] listeners = mobileTechnologyChangeListeners.toArray(new MobileTechnologyListener[0]);
        int listenerCount = listeners.length;
        int j = 0;
        while (true) {
            if (j >= listenerCount) {
                return;
            }
            // An exception from one listener stops the listeners after it.
            // triggerRefreshNetworkAccess catches and logs it.
            listeners[j].onMobileTechnologyChanged(mobileTechnology);
            j++;
        }
    }

    public static NetworkSelectionManager getInstance() {
        if (networkSelectionManager == null) {
            networkSelectionManager = new NetworkSelectionManager();
        }
        return networkSelectionManager;
    }

    private boolean isMobileNetworkTypeSupported(NetworkInfo networkInfo) {
        Log.add(this.TAG, ": isMobileNetworkTypeSupported: networkInfo=" + networkInfo);
        boolean isSupported;
        // With dual registration only Ethernet, Wi-Fi, NR and LTE networks are accepted
        if (NetworkAccessHelper.isDualRegEnabled(this.oblafenManager.getContext()) && networkInfo.getType() != ConnectivityManager.TYPE_ETHERNET
                && networkInfo.getType() != ConnectivityManager.TYPE_WIFI && networkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_NR && networkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_LTE) {
            isSupported = false;
        } else {
            isSupported = true;
        }
        Log.add(this.TAG, ": isMobileNetworkTypeSupported: result=" + isSupported);
        return isSupported;
    }

    public void addListener(MobileTechnologyListener technologyListener) {
        // Removing first keeps at most one equal entry per listener. A listener added again moves
        // to the end of the notification order.
        this.mobileTechnologyChangeListeners.remove(technologyListener);
        this.mobileTechnologyChangeListeners.add(technologyListener);
    }

    public List<NetworkEntry> getAllNetworkList() {
        return this.allNetworksList;
    }

    public long getBoundNetworkHandle() {
        return this.boundNetworkHandle;
    }

    public ConnectivityManager getConnectivityManager() {
        return this.connectivityManager;
    }

    // Prefers the network bound to the process, on API 23 and up. It falls back to the active
    // default network when that lookup gives null, and returns null if init has not run.
    public NetworkInfo getCurrentBoundOrActiveNetworkInfo() {
        Log.add(this.TAG, ": getCurrentBoundOrActiveNetworkInfo: connectivityManager=",
                this.connectivityManager != null ? "exists" : "null");
        NetworkInfo currentNetworkInfo = null;
        if (this.connectivityManager == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network currentNetwork = this.connectivityManager.getBoundNetworkForProcess();
            Log.add(this.TAG, ": getCurrentBoundOrActiveNetworkInfo: currentBoundNetwork=", currentNetwork);
            currentNetworkInfo = this.connectivityManager.getNetworkInfo(currentNetwork);
            Log.add(this.TAG, ": getCurrentBoundOrActiveNetworkInfo: currentBoundNetworkInfo=", currentNetworkInfo);
        }
        if (currentNetworkInfo == null) {
            currentNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
            Log.add(this.TAG, ": getCurrentBoundOrActiveNetworkInfo: currentActiveNetworkInfo=", currentNetworkInfo);
        }
        return currentNetworkInfo;
    }

    public int getCurrentMobileTech() {
        return this.currentMobileTech;
    }

    public void init(Context context, OblafenManagerImpl oblafenManagerImpl, Listener listener) {
        Log.addLog(this.TAG, ": init");
        this.oblafenManager = oblafenManagerImpl;
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        this.connectivityManager = ((ConnectivityManager) context.getSystemService("connectivity"));
        this.listener = listener;
        // On an OS that isOSSupported rejects, the handler stays null, so
        // refreshNetworkConnectionState falls back to the Listener.
        if (NetworkSelectionHandler.isOSSupported()) {
            this.networkSelectionHandler = new NetworkSelectionHandler(oblafenManagerImpl);
            this.networkSelectionHandler.init();
        }
    }

    public boolean isAppApnActive() {
        // isAppApnActive is true whenever the manager reports an application APN network; it needs
        // init to have set oblafenManager.
        return this.oblafenManager.getApplicationApnNetwork() != null;
    }

    public void refreshNetworkConnectionState() {
        Log.add(this.TAG, ": refreshNetworkConnectionState");
        if (this.networkSelectionHandler != null) {
            // The early return makes sure only one of the two refresh paths runs.
            this.networkSelectionHandler.refreshNetworkConnectionState(-1);
            return;
        }
        Log.add(this.TAG, ": refreshNetworkConnectionState: old OS or invalid OS, so trigger onNetworkChanged");
        if (this.listener != null) {
            this.listener.refreshNetworkAccess();
        }
    }

    public void refreshNetworkList() {
        // Clearing first drops networks that have gone away. connectivityManager must already be
        // set by init.
        this.allNetworksList.clear();
        for (Network network : this.connectivityManager.getAllNetworks()) {
            NetworkInfo networkInfo = this.connectivityManager.getNetworkInfo(network);
            NetworkCapabilities networkCapabilities = this.connectivityManager.getNetworkCapabilities(network);
            LinkProperties linkProperties = this.connectivityManager.getLinkProperties(network);
            Log.add(this.TAG, ": refreshNetworkList: network=", network, ", networkInfo=", networkInfo,
                    " networkCapabilities=", networkCapabilities, ", linkProperties=", linkProperties);
            // && binds tighter than ||. A network is kept when its info and capabilities are
            // non-null and either it has internet capability and a supported type, or it is the
            // active application APN network. Example: with dual registration on, a 3G network
            // with internet capability is left out unless it is the application APN network.
            if (networkInfo != null && networkCapabilities != null && (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && isMobileNetworkTypeSupported(networkInfo)
                    || isAppApnActive() && network.equals(this.oblafenManager.getApplicationApnNetwork()))) {
                int networkType = networkInfo.getType();
                NetworkEntry networkEntry = new NetworkEntry(networkType, network, networkCapabilities, linkProperties);
                Log.add(this.TAG, ": refreshNetworkList: has NET_CAPABILITY_INTERNET or isAPPAPN, add to list");
                this.allNetworksList.add(networkEntry);
            }
        }
        Log.add(this.TAG, ": refreshNetworkList: allNetworksList.size=", Integer.valueOf(this.allNetworksList.size()));
    }

    public void release() {
        // Only the handler, the Listener and the technology listeners are dropped. The manager and
        // ConnectivityManager stay, so refreshNetworkList still works, while
        // refreshNetworkConnectionState does nothing until init runs again.
        Log.addLog(this.TAG, ": release");
        if (this.networkSelectionHandler != null) {
            this.networkSelectionHandler.release();
        }
        this.mobileTechnologyChangeListeners.clear();
        this.listener = null;
        this.networkSelectionHandler = null;
    }

    public void removeListener(MobileTechnologyListener technologyListener) {
        this.mobileTechnologyChangeListeners.remove(technologyListener);
    }

    public void setBoundNetworkHandle(long handle) {
        this.boundNetworkHandle = handle;
    }

    // With no manager the id array is empty and the result is false. Otherwise the loop stops at
    // the first client whose network has TLS keep-alive enabled. For example, with clients A (off)
    // and B (on), it returns true after checking B.
    public boolean shouldRefreshNetworkBasedOnKeepAlive() {
        String[] oblafenClientIds;
        if (this.oblafenManager != null) {
            oblafenClientIds = this.oblafenManager.getOblafenClientIds();
        } else {
            oblafenClientIds = new String[0];
        }
        int length = oblafenClientIds.length;
        boolean shouldRefreshNetwork = false;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            // Each client's network name is wrapped with Network.create before the FlavorConfig
            // lookup.
            if (FlavorConfig.isTLSKeepAliveEnabled(this.oblafenManager.getContext(), oblafen.settings.Network.create(this.oblafenManager.getOblafenClientById(oblafenClientIds[i]).getNetworkName())) == true) {
                shouldRefreshNetwork = true;
                break;
            }
            i++;
        }
        Log.add(this.TAG, ": shouldRefreshNetworkBasedOnKeepAlive=", Boolean.valueOf(shouldRefreshNetwork));
        return shouldRefreshNetwork;
    }

    public void triggerRefreshNetworkAccess(NetworkInfo networkInfo) {
        Log.addLog(this.TAG, ": triggerRefreshNetworkAccess: networkInfo=", networkInfo);
        // Null info means no network, so the bound handle goes back to 0.
        if (networkInfo == null) {
            this.boundNetworkHandle = 0L;
        }
        Log.add(this.TAG, ": triggerRefreshNetworkAccess: boundNetworkHandle=", Long.valueOf(this.boundNetworkHandle));
        int previousMobileTech = this.currentMobileTech;
        int technology = 0;
        try {
            technology = NetworkAccessHelper.readNetTechnology(oblafenManager, networkInfo);
            currentMobileTech = technology;
        } catch (IllegalArgumentException e) {
            Log.add(TAG, ": triggerRefreshNetworkAccess: readNetTechnology, tech does not exists in mapping, set default 0");
        }
        Log.add(TAG, ": triggerRefreshNetworkAccess: currentAndroidMobileTech=", Integer.valueOf(technology));
        // The Listener always runs before the technology-change callbacks. Catching Throwable
        // keeps a failure in either from reaching the caller.
        try {
            if (listener != null) {
                listener.refreshNetworkAccess();
            }
            // Example: if the previous value was 0 and readNetTechnology now returns some other
            // value t, the listeners receive t; reading the same value again fires nothing.
            if (previousMobileTech != currentMobileTech) {
                fireOnMobileTechnologyChanged(currentMobileTech);
            }
        } catch (Throwable throwable) {
            Log.printStackTrace(throwable);
        }
    }
}
