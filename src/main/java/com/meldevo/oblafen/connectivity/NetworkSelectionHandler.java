/*
 * Keeps the app process bound to one usable network, choosing a connected Wi-Fi network first,
 * then cellular, then the proxy type, and reports no network when none can be bound. init
 * registers a connectivity broadcast receiver, an idle-mode receiver on M and above, and, for each
 * of the three transports, both a listening callback and a requestNetwork callback; release undoes
 * these and clears pending work. Every receiver and callback funnels into
 * refreshNetworkConnectionState, which rebuilds the network list held by NetworkSelectionManager,
 * groups connected entries by transport and binds through bindToNetworkWrapper. The bound network
 * handle stored in NetworkSelectionManager is the shared state: callbacks compare against it to
 * skip needless refreshes, and the wrapper compares against it to avoid rebinding. Delayed
 * refreshes go through a main-looper Handler and are coalesced.
 */
package com.meldevo.oblafen.connectivity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.oblafen.service.mobile.NetworkEntry;
import com.meldevo.oblafen.OblafenManagerImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenClient;

public class NetworkSelectionHandler {
    private String TAG = NetworkSelectionHandler.class.getSimpleName();

    /**
     * Set by init and nulled by release; null means not registered, and release checks this before
     * unregistering.
     */
    private ConnectivityBroadcastReceiver connectivityBroadcastReceiver;
    private IdleModeReceiver idleModeReceiver;

    private OblafenManagerImpl oblafenManager;
    /**
     * Taken once from the shared instance; it supplies the ConnectivityManager, the network list
     * and the stored bound handle that almost every method here reads.
     */
    private NetworkSelectionManager networkSelectionManager = NetworkSelectionManager.getInstance();
    /**
     * Created on the main looper in the constructor; it only posts and cancels the delayed
     * refresh, and release clears all of its pending messages.
     */
    private Handler handler;

    /**
     * Each transport has one request and two callbacks of the same class: one given to
     * registerNetworkCallback, the other to requestNetwork, so a single network event can reach
     * both and trigger two refreshes.
     */
    private NetworkRequest wifiNetworkRequest;
    private WifiNetworkCallBack wifiNetworkCallBack;
    private WifiNetworkCallBack wifiRequestCallBack;

    private NetworkRequest cellularNetworkRequest;
    private CellularNetworkCallBack cellularNetworkCallBack;
    private CellularNetworkCallBack cellularRequestCallBack;

    private NetworkRequest proxyNetworkRequest;
    private ProxyNetworkCallBack proxyNetworkCallBack;
    private ProxyNetworkCallBack proxyRequestCallBack;


    /**
     * Only stores the manager and creates the handler; nothing is registered until init is called.
     */
    public NetworkSelectionHandler(OblafenManagerImpl oblafenManager){

        Log.addLog(TAG,": create");
        this.oblafenManager = oblafenManager;
        handler = new Handler(Looper.getMainLooper());
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean bindToNetwork(Network network){
        boolean success = networkSelectionManager.getConnectivityManager().bindProcessToNetwork(network);
        if(success){
            networkSelectionManager.setBoundNetworkHandle(network.getNetworkHandle());
        }

        Log.add(TAG,": bindToNetwork: success=",success,", boundNetworkHandle=",
                networkSelectionManager.getBoundNetworkHandle(),", network=",network);

        if (success) {
            // Access is refreshed with the newly bound network's own NetworkInfo, not the system's
            // active network info.
            networkSelectionManager.triggerRefreshNetworkAccess(
                    networkSelectionManager.getConnectivityManager().getNetworkInfo(network));
        }

        return success;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean bindToNetworkWrapper(Network network){
        Log.add(TAG,": bindToNetworkWrapper: network=",network);
        boolean result = true;

        if(network.getNetworkHandle()==networkSelectionManager.getBoundNetworkHandle()) {
            Log.add(TAG,": bindToNetworkWrapper: isAlreadyBound. [NOT BINDING]");

            networkSelectionManager.triggerRefreshNetworkAccess(
                     networkSelectionManager.getConnectivityManager().getNetworkInfo(network));

        }else{
            result = bindToNetwork(network);
            Log.add(TAG,": bindToNetworkWrapper:", " result=",result," [BINDING]");

        }

        return result;
    }



    /**
     * Cancels any pending refresh first, so bursts coalesce: a call with 1000 at t=0 and another
     * at t=500 leave one run at t=1500. A delay of zero or less still cancels the pending run,
     * then refreshes at once on the calling thread.
     */
    public void refreshNetworkConnectionState(int postDelay) {
        Log.add(TAG,": refreshNetworkConnectionState: delay=", postDelay);

        handler.removeCallbacks(onRefreshNetworkConnectionStateRunnable);

        if (postDelay > 0) {
            handler.postDelayed(onRefreshNetworkConnectionStateRunnable, postDelay);

        } else {
            refreshNetworkConnectionState();
        }
    }

    /**
     * Posted through the handler, so delayed refreshes run on the main thread.
     */
    private Runnable onRefreshNetworkConnectionStateRunnable = new Runnable() {

        @Override
        public void run() {
             refreshNetworkConnectionState();
        }
    };


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void refreshNetworkConnectionState() {
        Log.add(TAG,": refreshNetworkConnectionState");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.addLog(TAG,": refreshNetworkConnectionState: Current Android version is less than M, it does not support 'Network'");
            networkSelectionManager.triggerRefreshNetworkAccess(
                    networkSelectionManager.getConnectivityManager().getActiveNetworkInfo());

        } else {

            Log.add(TAG,": refreshNetworkConnectionState: " , " ------- START ------- ");
            // Locks the list object returned here; other code synchronizing on the same object
            // waits until this pass ends.
            synchronized (networkSelectionManager.getAllNetworkList()) {
                networkSelectionManager.refreshNetworkList();

                List<NetworkEntry> activeNetworks = networkSelectionManager.getAllNetworkList();
                Log.add(TAG,": refreshNetworkConnectionState: allNetworkList.size=", activeNetworks.size());

                List<NetworkEntry> wifiNetworkModels = new ArrayList<>();
                List<NetworkEntry> mobileNetworkModels =new ArrayList<>();
                List<NetworkEntry> proxyNetworkModels =new ArrayList<>();

                LinkProperties linkProperties;
                NetworkInfo []networkInfos = new NetworkInfo[activeNetworks.size()];
                NetworkInfo currentNetworkInfo;
                int arrayCount =0;

                // Every entry is logged, but only connected entries kept in list order become
                // candidates; a connected entry with any transport other than Wi-Fi, cellular or
                // the proxy type is dropped.
                for(NetworkEntry networkEntry:activeNetworks){

                    // Uses isNetworkConnected, so either a CONNECTED detailed state or
                    // isConnected() qualifies an entry.
                    boolean isNetworkConnected = isNetworkConnected(networkEntry.network);
                    linkProperties = networkEntry.linkProperties;

                    Log.add(TAG,": refreshNetworkConnectionState: isNetworkConnected=", isNetworkConnected , " network=", networkEntry.network);

                    if(isNetworkConnected){

                        if(networkEntry.transport== NetworkCapabilities.TRANSPORT_WIFI){
                            wifiNetworkModels.add(networkEntry);

                        }else if(networkEntry.transport== NetworkCapabilities.TRANSPORT_CELLULAR){
                            mobileNetworkModels.add(networkEntry);

                        }else if(networkEntry.transport== NetworkSelectionManager.TYPE_PROXY){
                            // proxy network type
                            proxyNetworkModels.add(networkEntry);
                        }
                    }

                    // Stored only when non-null, and arrayCount is bumped before logging, so log
                    // indexes start at 1 and skip missing infos: with three entries where the
                    // second has no info, slots 0 and 1 fill and the logs show [1] and [2].
                    currentNetworkInfo = networkSelectionManager.getConnectivityManager().getNetworkInfo(networkEntry.network);

                    if(currentNetworkInfo!=null) {
                        networkInfos[arrayCount++]=currentNetworkInfo;

                        Log.add(TAG,": refreshNetworkConnectionState: LOG: netInfo: [" ,arrayCount, "]: isConnected=",
                                currentNetworkInfo.isConnected(), ", isConnectedOrConnecting=", currentNetworkInfo.isConnectedOrConnecting(),
                                ", isAvailable=", currentNetworkInfo.isAvailable());

                        Log.add(TAG,": refreshNetworkConnectionState: LOG: netInfo: [" ,arrayCount, "]: type=", currentNetworkInfo.getType(), " [",
                                currentNetworkInfo.getTypeName() ,"] subtype=",
                                currentNetworkInfo.getSubtype(),
                                " [", currentNetworkInfo.getSubtype(), "]");
                    }

                    // Logged with the current arrayCount, so it carries the index of the last
                    // non-null info; only the first link address is printed, or null when the list
                    // is empty.
                    if(linkProperties!=null){
                        Log.add(TAG,": refreshNetworkConnectionState: LOG: linkInfo: [" ,arrayCount, "]: name=", linkProperties.getInterfaceName(),
                                ", addr=" , (linkProperties.getLinkAddresses().size()>0?linkProperties.getLinkAddresses().get(0).toString():null));
                    }
                }

                Log.add(TAG,": refreshNetworkConnectionState: "
                                , "wifiNetworkModelConnected.size=", wifiNetworkModels.size()
                                , " mobileNetworkModelConnected.size=", mobileNetworkModels.size()
                                , " proxyNetworkModelConnected=", proxyNetworkModels.size()
                );

                boolean isTheBoundNetworkStillConnected = isBoundNetworkConnected(activeNetworks);
                Log.add(TAG,": refreshNetworkConnectionState: isBoundNetworkConnected=", isTheBoundNetworkStillConnected);

                // found becomes true when a bind succeeds or the network was already bound; each
                // later transport is tried only while it is false, and only the first candidate of
                // a transport is ever tried. Example: no Wi-Fi candidate and the cellular bind
                // succeeds, so the proxy list is never consulted.
                boolean  found = false;

                /* Bind to the first connected network, preferring wifi, then cellular, then proxy */
                if (wifiNetworkModels.size() > 0) {

                    NetworkEntry connectedNetwork = wifiNetworkModels.get(0);

                    found = bindToNetworkWrapper(connectedNetwork.network);

                    Log.add(TAG,": refreshNetworkConnectionState: "
                            , "wifiNetwork isBound=", found);
                }

                if(!found){
                    if (mobileNetworkModels.size() > 0) {

                        NetworkEntry connectedNetwork = mobileNetworkModels.get(0);

                        found = bindToNetworkWrapper(connectedNetwork.network);
                        Log.add(TAG,": refreshNetworkConnectionState: "
                                , "cellularNetwork isBound=", found);
                    }

                }

                if(!found){
                    if (proxyNetworkModels.size() > 0) {

                        NetworkEntry connectedNetwork = proxyNetworkModels.get(0);

                        found = bindToNetworkWrapper(connectedNetwork.network);
                        Log.add(TAG,": refreshNetworkConnectionState: "
                                , "proxyNetwork isBound=", found);
                    }

                }

                Log.add(TAG,": refreshNetworkConnectionState: isBound to any network=", found);

                // Reached when there is no candidate or every tried bind failed; null tells the
                // manager there is no usable network. The stored bound handle is left unchanged
                // here.
                if (!found){
                    networkSelectionManager.triggerRefreshNetworkAccess(null);
                }

            }

        }
    }


    /**
     * Maps legacy ConnectivityManager types to NetworkCapabilities transports for the requests
     * built in init. The proxy type maps to the Ethernet transport and any other type yields -1;
     * init passes only the three handled types.
     */
    private int getTransportByType(int type) {
        if (type == ConnectivityManager.TYPE_WIFI){
            return NetworkCapabilities.TRANSPORT_WIFI;

        } else if (type == ConnectivityManager.TYPE_MOBILE){
            return NetworkCapabilities.TRANSPORT_CELLULAR;

        } else if (type == NetworkSelectionManager.TYPE_PROXY){
            return NetworkCapabilities.TRANSPORT_ETHERNET;

        }else {
            return -1;
        }

    }

    /**
     * True only on M and above, with a non-zero stored handle, when an entry with that handle also
     * has a NetworkInfo reporting connected; a stored handle of 0 is treated as nothing bound, and
     * an entry that matches but is not connected does not end the search.
     */
    private boolean isBoundNetworkConnected(List<NetworkEntry> activeNetworks){
        boolean result =false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && networkSelectionManager.getBoundNetworkHandle()!=0) {
            for(NetworkEntry networkEntry :activeNetworks) {
                if(networkEntry.network.getNetworkHandle() == networkSelectionManager.getBoundNetworkHandle()){
                    NetworkInfo networkInfo = networkSelectionManager.getConnectivityManager().getNetworkInfo(networkEntry.network);
                    if (networkInfo!=null && networkInfo.isConnected()) {
                        result = true;
                        break;
                    }
                }
            }
        }

        Log.add(TAG,": isBoundNetworkConnected: boundNetworkHandle=", networkSelectionManager.getBoundNetworkHandle(),", isBoundNetworkConnected=",result);

        return result;
    }

    /**
     * A null network or a missing NetworkInfo counts as not connected.
     */
    private boolean isNetworkConnected(Network network) {
        boolean isNetworkConnected = false;

        if(network!=null) {

            NetworkInfo networkInfo = networkSelectionManager.getConnectivityManager().getNetworkInfo(network);

            if(networkInfo!= null &&
                    (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED ||
                    networkInfo.isConnected()) ) {
                isNetworkConnected = true;
            }
        }

        return isNetworkConnected;
    }

    /**
     * Same lookup as isNetworkConnected but true only for the SUSPENDED detailed state; null input
     * or missing info gives false.
     */
    private boolean isNetworkSuspended(Network network) {
        boolean isNetworkSuspended = false;

        if(network!=null) {
            NetworkInfo networkInfo = networkSelectionManager.getConnectivityManager().getNetworkInfo(network);

            Log.addLog(TAG,": isNetworkSuspended: networkInfo", networkInfo);

            if(networkInfo!= null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.SUSPENDED)
            {
                isNetworkSuspended =true;
            }
        }

        return  isNetworkSuspended;
    }

    /**
     * Returns false only when the release string is exactly "6.0"; every other release string
     * passes.
     */
    public static boolean isOSSupported() {
        return !"6.0".equals(Build.VERSION.RELEASE);
    }

    /**
     * Calls release first, so a repeated init does not leave earlier receivers or callbacks
     * registered twice; this also cancels any pending delayed refresh.
     */
    public void init(){
        Log.add(TAG,": init");

        release();

        if(oblafenManager!=null){

            Log.addLog(TAG,": init: registering connectivity_action intent");

                // The connectivity receiver is registered on every API level, the idle-mode
                // receiver only from M, where the device idle broadcast exists.
                connectivityBroadcastReceiver = new ConnectivityBroadcastReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

                oblafenManager.getContext().
                        registerReceiver(connectivityBroadcastReceiver, filter);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

                idleModeReceiver = new IdleModeReceiver();
                IntentFilter idleModeFilter = new IntentFilter();
                idleModeFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);

                oblafenManager.getContext().
                        registerReceiver(idleModeReceiver, idleModeFilter);
            }

        }

        // The network requests are built and registered even when oblafenManager is null. Only the
        // broadcast receivers depend on it.
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // Every request requires the internet capability, so the callbacks only hear about
        // networks that claim internet access.
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

        builder.addTransportType(getTransportByType(ConnectivityManager.TYPE_WIFI));
        wifiNetworkRequest = builder.build();
        wifiNetworkCallBack = new WifiNetworkCallBack();
        // Each request is passed to registerNetworkCallback and, with a second callback instance,
        // to requestNetwork.
        networkSelectionManager.getConnectivityManager().registerNetworkCallback(wifiNetworkRequest, wifiNetworkCallBack);
        // requestNetwork also asks the system to bring up and keep a matching network, whereas the
        // listening callback only observes.
        wifiRequestCallBack = new WifiNetworkCallBack();
        networkSelectionManager.getConnectivityManager().requestNetwork(wifiNetworkRequest, wifiRequestCallBack);

        NetworkRequest.Builder cellularBuilder = new NetworkRequest.Builder();

        cellularBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

        // When the app APN is active, the cellular request also requires the CBS capability, which
        // narrows which cellular networks match.
        if(networkSelectionManager.isAppApnActive()) {
            cellularBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_CBS);
        }

        cellularBuilder.addTransportType(getTransportByType(ConnectivityManager.TYPE_MOBILE));
        cellularNetworkRequest = cellularBuilder.build();
        cellularNetworkCallBack = new CellularNetworkCallBack();
        networkSelectionManager.getConnectivityManager().
                registerNetworkCallback(cellularNetworkRequest, cellularNetworkCallBack);
        cellularRequestCallBack = new CellularNetworkCallBack();
        networkSelectionManager.getConnectivityManager().requestNetwork(cellularNetworkRequest, cellularRequestCallBack);


        NetworkRequest.Builder proxyEnterPriseBuilder = new NetworkRequest.Builder();
        proxyEnterPriseBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Resolves to the Ethernet transport through getTransportByType.
        proxyEnterPriseBuilder.addTransportType(getTransportByType(NetworkSelectionManager.TYPE_PROXY));
        proxyNetworkRequest = proxyEnterPriseBuilder.build();
        proxyNetworkCallBack = new ProxyNetworkCallBack();
        networkSelectionManager.getConnectivityManager().
                registerNetworkCallback(proxyNetworkRequest, proxyNetworkCallBack);
        proxyRequestCallBack = new ProxyNetworkCallBack();
        networkSelectionManager.getConnectivityManager().requestNetwork(proxyNetworkRequest, proxyRequestCallBack);

    }

    /**
     *  Unregisters the receivers and network callbacks and clears pending refreshes.
     */
    public void release(){
        Log.add(TAG,": release");

        if(handler!=null){
            // A null token removes every pending message and callback, including the delayed
            // refresh runnable.
            handler.removeCallbacksAndMessages(null);
        }

        // Receivers are unregistered through the manager's context, so with no manager they are
        // left as they are; each field is nulled so a second release skips it.
        if(oblafenManager!=null){
            if (connectivityBroadcastReceiver != null) {
                oblafenManager.getContext().unregisterReceiver(connectivityBroadcastReceiver);
                connectivityBroadcastReceiver = null;
            }

            if (idleModeReceiver != null){
                oblafenManager.getContext().unregisterReceiver(idleModeReceiver);
                idleModeReceiver = null;
            }

        }

        // All the unregister calls share one try block. If the first one throws, the ones after
        // it are skipped and the fields are not nulled.
        try {
            if (cellularNetworkCallBack != null) {
                networkSelectionManager.getConnectivityManager().unregisterNetworkCallback(cellularNetworkCallBack);
           }

            if (wifiNetworkCallBack != null) {
                networkSelectionManager.getConnectivityManager().unregisterNetworkCallback(wifiNetworkCallBack);
            }

            if (proxyNetworkCallBack != null) {
                networkSelectionManager.getConnectivityManager().unregisterNetworkCallback(proxyNetworkCallBack);
            }

            if (cellularRequestCallBack != null) {
                networkSelectionManager.getConnectivityManager().unregisterNetworkCallback(cellularRequestCallBack);
            }

            if (wifiRequestCallBack != null) {
                networkSelectionManager.getConnectivityManager().unregisterNetworkCallback(wifiRequestCallBack);
            }

            if (proxyRequestCallBack != null) {
                networkSelectionManager.getConnectivityManager().unregisterNetworkCallback(proxyRequestCallBack);
            }
        }
        catch(Exception e){
            Log.printStackTrace(e);
        }

    }

    /**
     * Reacts to device idle mode changes on M and above. On entering or leaving idle it schedules
     * a refresh one second later when the manager's keep-alive check asks for it, and on leaving
     * idle it restarts capture and the pcap trace with false. Nothing runs when PowerManager or
     * the manager is null, and exceptions are logged and swallowed inside onReceive.
     */
    public class IdleModeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.addLog(TAG,": IdleModeReceiver: onReceive");

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String action = intent.getAction();
                    Log.addLog(TAG,": IdleModeReceiver: onReceive: action=", action);

                    if (PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.equals(action)) {

                        Log.addLog(TAG,": IdleModeReceiver: onReceive: action=", action);

                        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        if(pm!=null && oblafenManager!=null) {

                            boolean isIdle = pm.isDeviceIdleMode();

                            // Used only for the log line; a null client is logged as text instead
                            // of its state.
                            OblafenClient currentClient = oblafenManager.getCurrentOblafenClient();

                            Log.addLog(TAG,": IdleModeReceiver: onReceive: isIdle=",isIdle, " currentClient.getClientState()=",
                                    (currentClient!=null? currentClient.getClientState() : "no current client"));

                                if(networkSelectionManager.shouldRefreshNetworkBasedOnKeepAlive()) {

                                    Log.addLog(TAG,": IdleModeReceiver: refreshNetworkConnectionState");

                                    // Uses the delayed overload, so idle changes arriving within
                                    // one second collapse into one refresh.
                                    refreshNetworkConnectionState(1000);

                                }


                                if(!isIdle) {
                                    /* Start the logging if there is no current trace */

                                    Log.addLog(TAG,": IdleModeReceiver: start logging if stopped");

                                    oblafenManager.startCapture(false);
                                    oblafenManager.startPcapTrace(false);
                                }
                        }
                    }
                }

            }
            catch(Exception e){
                Log.printStackTrace(e);
            }
        }
    }


    /**
     * Refreshes on availability unless, on M and above, the network is already the bound one, and
     * refreshes on every loss; all other events keep the base class behaviour.
     */
    private class ProxyNetworkCallBack extends ConnectivityManager.NetworkCallback {

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onAvailable(Network network){
            super.onAvailable(network);

            // Network handles exist only from M, so below M handles are not compared and every
            // availability triggers a refresh.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.add(TAG,": ProxyNetworkCallBack: onAvailable: networkHandle=",network.getNetworkHandle(), " boundNetworkHandle=",networkSelectionManager.getBoundNetworkHandle());

                if(network.getNetworkHandle()!=networkSelectionManager.getBoundNetworkHandle()) {
                    refreshNetworkConnectionState();

                }

            }else {
                Log.add(TAG,": ProxyNetworkCallBack : onAvailable: network=",network);
                refreshNetworkConnectionState();
            }

        }

        @Override
        public void onLost(Network network){
            super.onLost(network);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.add(TAG,": ProxyNetworkCallBack",": onLost: networkHandle=",network.getNetworkHandle(), " boundNetworkHandle=",networkSelectionManager.getBoundNetworkHandle());

            }else {
                Log.add(TAG,": ProxyNetworkCallBack",": onLost: network=",network );
            }

            refreshNetworkConnectionState();

        }
    }

    /**
     * Reacts to more events than the Wi-Fi callback: losing is handled as lost, link changes are
     * routed to available or lost, and blocked status changes refresh.
     */
    private class CellularNetworkCallBack extends ConnectivityManager.NetworkCallback {

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onAvailable(Network network){
            super.onAvailable(network);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.add(TAG,": CellularNetworkCallBack: onAvailable: networkHandle=",network.getNetworkHandle(), " boundNetworkHandle=",networkSelectionManager.getBoundNetworkHandle());

                if(network.getNetworkHandle()!=networkSelectionManager.getBoundNetworkHandle()) {
                    refreshNetworkConnectionState();

                }
            }else {
                Log.add(TAG,": CellularNetworkCallBack: onAvailable: network=",network);
                refreshNetworkConnectionState();
            }

        }

        /**
         * Does nothing beyond logging below M. For the bound network, a missing or empty route
         * list is handled as lost and a refresh runs; for any other network, no routes means the
         * event is ignored, while routes send it to onAvailable, which refreshes. A bound network
         * that still has routes also reaches onAvailable, which then does nothing because its
         * handle matches.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties){
            super.onLinkPropertiesChanged(network, linkProperties);

            Log.add(TAG,": CellularNetworkCallBack",": onLinkPropertiesChanged: network=",network," linkProperties=",linkProperties );

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.add(TAG,": CellularNetworkCallBack",": onLinkPropertiesChanged: networkHandle=",network.getNetworkHandle(), " boundNetworkHandle=",networkSelectionManager.getBoundNetworkHandle());
                if(network.getNetworkHandle()==networkSelectionManager.getBoundNetworkHandle()) {

                    if(linkProperties.getRoutes()==null || linkProperties.getRoutes().size()==0){
                        onLost(network);
                        return;
                    }

                }

                else if(linkProperties.getRoutes()==null || linkProperties.getRoutes().size()<=0){
                    return;
                }

                onAvailable(network);
            }

        }

        @Override
        public void onLosing(Network network, int maxMsToLive){
            super.onLosing(network, maxMsToLive);
            Log.add(TAG,": CellularNetworkCallBack: onLosing: network=",network, " maxMsToLive=",maxMsToLive);

            onLost(network);

        }

        @Override
        public void  onBlockedStatusChanged(Network network, boolean blocked){
            super.onBlockedStatusChanged(network, blocked);

            Log.add(TAG,": CellularNetworkCallBack: onBlockedStatusChanged: network=" + network + ", blocked=" + blocked);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.add(TAG,": CellularNetworkCallBack: onBlockedStatusChanged: networkHandle=",network.getNetworkHandle(), " boundNetworkHandle=",networkSelectionManager.getBoundNetworkHandle());

            }else {
                Log.add(TAG,": CellularNetworkCallBack: onBlockedStatusChanged: network=",network);
            }

            refreshNetworkConnectionState();
        }

        @Override
        public void  onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities){
            super.onCapabilitiesChanged(network, networkCapabilities);

            Log.add(TAG,": CellularNetworkCallBack: onCapabilitiesChanged: network=",network, " networkCapabilities=",networkCapabilities);

        }

        @Override
        public void onLost(Network network){
            super.onLost(network);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.add(TAG,": CellularNetworkCallBack: onLost: networkHandle=",network.getNetworkHandle(), " boundNetworkHandle=",networkSelectionManager.getBoundNetworkHandle());

            }else {
                Log.add(TAG,": CellularNetworkCallBack: onLost: network=",network);
            }

            refreshNetworkConnectionState();
        }

        @Override
        public void onUnavailable(){
            super.onUnavailable();
            Log.add(TAG,": CellularNetworkCallBack: onUnavailable");
        }

    }


    /**
     * Refreshes on availability (except for the already bound network on M and above), on loss and
     * on blocked status changes; unlike the cellular callback, losing and link changes are only
     * logged.
     */
    private class WifiNetworkCallBack extends ConnectivityManager.NetworkCallback {
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onAvailable(Network network){
            super.onAvailable(network);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.add(TAG,": WifiNetworkCallBack: onAvailable: networkHandle=",network.getNetworkHandle(), " boundNetworkHandle=",networkSelectionManager.getBoundNetworkHandle());

                if(network.getNetworkHandle()!=networkSelectionManager.getBoundNetworkHandle()) {
                    refreshNetworkConnectionState();

                }

            }else {
                Log.add(TAG,": WifiNetworkCallBack: onAvailable: network=",network);
                refreshNetworkConnectionState();
            }

        }

        @Override
        public void onLosing(Network network, int maxMsToLive){
            super.onLosing(network, maxMsToLive);
            Log.add(TAG,": WifiNetworkCallBack: onLosing: network=",network, " maxMsToLive=",maxMsToLive);

        }

        @Override
        public void  onBlockedStatusChanged(Network network, boolean blocked){
            super.onBlockedStatusChanged(network, blocked);
            Log.add(TAG,": WifiNetworkCallBack: onBlockedStatusChanged: network=" + network + ", blocked=" + blocked);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.add(TAG,": WifiNetworkCallBack: onBlockedStatusChanged: networkHandle=",network.getNetworkHandle(), " boundNetworkHandle=",networkSelectionManager.getBoundNetworkHandle());

            }else {
                Log.add(TAG,": WifiNetworkCallBack: onBlockedStatusChanged: network=",network);
            }

            refreshNetworkConnectionState();
        }

        @Override
        public void  onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities){
            super.onCapabilitiesChanged(network, networkCapabilities);

            Log.add(TAG,": WifiNetworkCallBack: onCapabilitiesChanged: network=",network, " networkCapabilities=",networkCapabilities);

        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onLinkPropertiesChanged(Network network,LinkProperties linkProperties){
            super.onLinkPropertiesChanged(network, linkProperties);
            Log.add(TAG,": WifiNetworkCallBack: onLinkPropertiesChanged: network=",network, " linkProperties=",linkProperties);

        }


        @Override
        public void onLost(Network network){
            super.onLost(network);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.add(TAG,": WifiNetworkCallBack: onLost: networkHandle=",network.getNetworkHandle(), ", boundNetworkHandle=",networkSelectionManager.getBoundNetworkHandle());

            }else {
                Log.add(TAG,": WifiNetworkCallBack: onLost: network=",network);
            }

            refreshNetworkConnectionState();

        }

        @Override
        public void onUnavailable(){
           super.onUnavailable();
            Log.add(TAG,": WifiNetworkCallBack: onUnavailable");
        }


    }


    /**
     * Refreshes synchronously when the broadcast reports no connectivity and again when it carries
     * another network's info, so one broadcast can cause two refreshes; a broadcast with neither
     * extra is only logged.
     */
    private class ConnectivityBroadcastReceiver extends BroadcastReceiver {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.add(TAG,": ConnectivityBroadcastReceiver: onReceive: action=", intent.getAction());

            boolean noConnectivity =
                    intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            if (noConnectivity) {
                Log.add(TAG,": ConnectivityBroadcastReceiver: onReceive: no connection, trigger refreshNetworkConnectionState");
                refreshNetworkConnectionState();
            }

            NetworkInfo otherNetwork =
                    intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

            if (otherNetwork != null) {
                Log.add(TAG,": ConnectivityBroadcastReceiver: onReceive: new network available : info = ", otherNetwork);
                refreshNetworkConnectionState();
            }
        }
    }
}
