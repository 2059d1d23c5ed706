/*
 * Wraps a native manager object and keeps the Android-side state around it. The constructor loads
 * native code and config, registers with the shared network selection manager, and then builds the
 * native manager from the network config after adding derived and carrier override settings.
 * Clients are kept in an id-keyed map with a cached "current" id. Each new client gets proxies
 * from config and has the shared listener manager attached to its services. Network and push
 * events are forwarded to the native stack. release tears everything down and deletes the native
 * object last.
 */
package com.meldevo.oblafen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telecom.ConnectionService;
import android.telecom.InCallService;
import android.text.TextUtils;

import com.oblafen.service.ManagerBaseService;
import com.oblafen.service.mobile.MobileTechnologyListener;
import com.oblafen.service.settings.SettingsController2;
import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.oblafen.audio.AudioManagerServiceImpl;
import com.meldevo.oblafen.connectivity.NetworkSelectionManager;
import com.meldevo.oblafen.connectivity.RefreshDisconnectedNetworkAccessTask;
import com.meldevo.oblafen.location.GeoLocationServiceImpl;
import com.meldevo.oblafen.media.VideoCameraServiceImpl;
import com.meldevo.oblafen.mmtel.MMtelSessionImpl;
import com.meldevo.oblafen.telephony.TelephonyServiceImpl;
import com.meldevo.oblafen.utils.ClientLicensing;
import com.meldevo.nexosservice.R;
import com.meldevo.utils.Log;
import com.meldevo.utils.LogTraceController;
import com.meldevo.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oblafen.ApplicationApnNetworkHandler;
import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.UriFormat;
import oblafen.audio.AudioManagerService;
import oblafen.chat.ChatService;
import oblafen.chat.GroupChatService;
import oblafen.chat.LocationService;
import oblafen.chat.MessageStoreService;
import oblafen.chatbot.ChatbotListener;
import oblafen.chatbot.ChatbotService;
import oblafen.ft.FileTransferService;
import oblafen.listenermanager.ListenerManager;
import oblafen.location.GeoLocationService;
import oblafen.media.VideoCameraService;
import oblafen.messaging.MessagingListener;
import oblafen.multimdn.MDNEntry;
import oblafen.multimdn.db.MultiMdnDBFacade;
import oblafen.settings.NetworkConfig;
import oblafen.settings.PreferencesController;
import oblafen.telephony.TelephonyService;
import oblafen.uce.UCEService;
import oblafen.utils.ClientLicensingAbstract;
import oblafen.utils.ClientVersion;
import oblafen.utils.EmergencyCallbackMode;

public
class OblafenManagerImpl extends OblafenManagerAbstract implements NetworkSelectionManager.Listener, ClientLicensingAbstract.ClientLicensingListener {
    private final static String TAG = "OblafenManagerImpl";
    /**
     * Holds the four manager-level services under the keys "telephony", "audiomanager",
     * "geolocation" and "videocamera". instantiateServices fills it and release empties it. The
     * typed getters below cast by key, so they return null before instantiateServices runs and
     * after release.
     */
    private final Hashtable<String, ManagerBaseService> services = new Hashtable<String, ManagerBaseService>();
    private long peer;
    /**
     * Shared singleton, assigned in the constructor and set to null by release. Every later use
     * checks for null, so calls made after release skip the network selection work instead of
     * failing.
     */
    private NetworkSelectionManager networkSelectionManager;

    /**
     * Stays null until setApplicationApnNetworkHandler is called. Until then
     * getApplicationApnNetwork returns null.
     */
    private ApplicationApnNetworkHandler applicationApnNetworkHandler = null;
    /**
     * Created by initNetworkHandleProvider with this manager as its owner. release releases it and
     * clears it, so a second release does not touch it again.
     */
    private SummitNetworkProvider m_networkProvider;

    /**
     * Clients keyed by client id. The LinkedHashMap keeps insertion order, so the replacement
     * search in addOblafenClient and getOblafenClientIds see clients in the order they were added.
     * A replaced client is removed before the new one is put, so the new one goes to the end.
     */
    private LinkedHashMap<String, OblafenClient> oblafenClients;
    /**
     * A null value means the id has not yet been read from the MDN database, or the selection was
     * cleared through setCurrentOblafenClient(null).
     */
    private String currentOblafenClientId;

    private ClientLicensing clientLicensing;

    /**
     * Set from outside through setListenerManager. addOblafenClient attaches it to each new
     * client's services. release calls removeAll on it directly, so it has to be set before
     * release runs.
     */
    private ListenerManager listenerManager;

    /**
     * Order matters. The native layer is initialised and loaded with the config before the network
     * selection manager and the stack are created. initOblafenManager needs networkConfig and the
     * native bindings already in place.
     */
    public OblafenManagerImpl(Context context, NetworkConfig networkConfig) throws OblafenException {
        super(context);
        // Assigned before initNative, because loadNativeConfig inside it reads this field's
        // network name and settings.
        this.networkConfig = networkConfig;
        oblafenClients = new LinkedHashMap<String, OblafenClient>();

        initNative();

        // Registers this object, which implements NetworkSelectionManager.Listener, with the
        // shared singleton before the native manager is created in initOblafenManager.
        networkSelectionManager = NetworkSelectionManager.getInstance();
        networkSelectionManager.init(context, this, this);
        initOblafenManager();
    }

    private void applyVzwIpOverride(NetworkConfig networkConfig) {
        String vzwWebGwWhiteList = networkConfig.getSetting("VZW_WEBGW_IP_ADDRESS_MANUAL");
        Log.addLog(TAG, ": applyVzwIpOverride: webGwIpManual: ", vzwWebGwWhiteList);
        // The manual address wins. The address list setting is read only when the manual one is
        // null or empty.
        if(TextUtils.isEmpty(vzwWebGwWhiteList)) {
            vzwWebGwWhiteList = networkConfig.getSetting("VZW_WEBGW_IP_ADDRESS_LIST");
            Log.addLog(TAG, ": applyVzwIpOverride: webGwIpList: ", vzwWebGwWhiteList);
        }
        // The allowed-list check is computed for the log line only. Whether the override below is
        // applied depends only on the setting being non-empty.
        Log.addLog(TAG, ": applyVzwIpOverride: webGwIp: ", vzwWebGwWhiteList, ", isIpAddressInList=", isIpAddressInList(vzwWebGwWhiteList, VZW_ALLOWED_WEBGW_IP_LIST));
        if(!TextUtils.isEmpty(vzwWebGwWhiteList)) {
            // set webGW IP address when specified
            if(vzwWebGwWhiteList.startsWith("2001:")) {
                vzwWebGwWhiteList = "[" + vzwWebGwWhiteList + "]";
            }

            // With no transport setting, the plain address goes into VerizonSPC.ProxyDomain. With
            // a transport setting, it goes into VerizonSPC.ProxyList with ports and transport
            // appended, and addOblafenClient later splits that list on commas.
            String transportText = SettingsController2.getInstance().getSetting("SETTINGS_TRANSPORT_TYPE");
            String settingsName = "VerizonSPC.ProxyDomain";
            if(transportText != null) {
                settingsName = "VerizonSPC.ProxyList";
                // Only TRANSPORT_TYPES[2] produces two TLS entries. Every other non-null transport
                // value produces a single TCP entry on port 5060.
                if(TextUtils.equals(transportText, SettingsController2.TRANSPORT_TYPES[2])) {
                    vzwWebGwWhiteList = vzwWebGwWhiteList + ":5061;transport=tls" + "," + vzwWebGwWhiteList + ":443;transport=tls";
                } else {
                    vzwWebGwWhiteList = vzwWebGwWhiteList + ":5060;transport=tcp";
                }
                Log.addLog(TAG, ": applyVzwIpOverride: proxyList: ", vzwWebGwWhiteList);
            }

            // initOblafenManager calls this method before nativeNew, so the native manager is
            // created with these overridden entries in the settings map.
            networkConfig.addSettings(settingsName, vzwWebGwWhiteList);

            // set the config to specify that the domain above (webGwIp) is an IP address
            networkConfig.addSettings("verizon.scheme.network.ip", "ipv4");
        }

        // The SPC address has a single setting with no list fallback, unlike the web gateway
        // above.
        String vzwSpcWhiteIp = networkConfig.getSetting("VZW_SPC_IP_ADDRESS");
        Log.addLog(TAG, ": applyVzwIpOverride: spcIp: ", vzwSpcWhiteIp, ", isSpcIpAllowed=", isIpAddressInList(vzwSpcWhiteIp, VZW_ALLOWED_SPC_IP_LIST));
        if(!TextUtils.isEmpty(vzwSpcWhiteIp)) {
            // set SPC IP address when specified
            if(vzwSpcWhiteIp.startsWith("2001:")) {
                vzwSpcWhiteIp = "[" + vzwSpcWhiteIp + "]";
            }
            String vzwSpcUriLab = "https://" + vzwSpcWhiteIp + "/ium-ME/";
            String vzwSpcUriProd = "https://" + vzwSpcWhiteIp + "/ium-ME/";
            Log.addLog(TAG, ": applyVzwIpOverride: spcUriLab: ", vzwSpcUriLab);
            Log.addLog(TAG, ": applyVzwIpOverride: spcUriProd: ", vzwSpcUriProd);
            networkConfig.addSettings("VerizonSPC.Uri", vzwSpcUriLab);
            networkConfig.addSettings("VerizonSPC.ProdUri", vzwSpcUriProd);
        }
    }
    
    /**
     * Sorts the names in place, descending by string order, keeps the first minimalCount and
     * deletes the rest. Example: ["b-1", "b-3", "b-2"] with a count of 2 becomes ["b-3", "b-2",
     * "b-1"], and only "b-1" is deleted. "Oldest" holds only if names sort by time. The path is
     * concatenated directly with the name, so it must end with a separator. A list no longer than
     * minimalCount deletes nothing.
     */
    private void deleteOldFiles(String path, ArrayList<String> names, int minimalCount) {
        try {
            if(names != null && names.size() > 0) {
                Collections.sort(names);
                Collections.reverse(names);
                int count = names.size();
                for(int i = minimalCount; i < count; i++) {
                    // Each file is deleted inside its own try, so one failure is logged and the
                    // remaining files are still processed.
                    try {
                        String name = names.get(i);
                        boolean deleted = new File(path + name).delete();
                        Log.addLog(TAG, ": deleteOldLogs: ", name, ", deleted=", deleted);
                    } catch(Exception e) {
                        Log.printStackTrace(e);
                    }
                }
            }
        } catch(Exception e) {
            Log.printStackTrace(e);
        }
    }

    private void deleteOldPcapFiles() {
        try {
            String path = "/sdcard/";
            File folder = new File(path);
            // File.list returns null when the folder can't be listed. The loop then throws, the
            // outer catch logs it, and nothing is deleted.
            String[] names = folder.list();
            ArrayList<String> pcapNames = new ArrayList<String>(5);
            ArrayList<String> logNames = new ArrayList<String>(5);
            for(String name : names) {
                // Capture files ("beam-" prefix with a .pcap or .sdump suffix) and log files
                // ("joyn_log_" prefix with a .log suffix) are collected separately, so each group
                // keeps its own two newest entries.
                if(name != null && name.startsWith("beam-") && (name.endsWith(".pcap") || name.endsWith(".sdump"))) {
                    pcapNames.add(name);
                } else if(name != null && name.startsWith("joyn_log_") && name.endsWith(".log")) {
                    logNames.add(name);
                }
            }
            deleteOldFiles("/sdcard/", pcapNames, 2);  // keep the two newest pcaps
            deleteOldFiles("/sdcard/", logNames, 2);  // keep the two newest logs
        } catch(Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Removes every dot and left-pads with zeros to at least four characters. Example: "1.2.3"
     * becomes "123" and then "0123". "10.2.15" becomes "10215" and is already long enough. A null
     * input is returned as null.
     */
    private String formatVerizonClientVersion(String clientVersion) {
        String version = clientVersion;
        if(version != null) {
            version = clientVersion.replace(".", "");
            while(version.length() < 4) {
                version = "0" + version;
            }
        }
        return version;
    }

    /**
     * Any exception from the roaming lookup is logged and reported as not roaming.
     */
    private boolean getIsRoaming() {
        Log.addLog(TAG, ": getIsRoaming");
        try {
            return NetworkUtils.isRoaming(context);
        } catch(Exception e) {
            Log.addLog(e, TAG, ": Could not read roaming");
            return false;
        }
    }

    /**
     * The bound network handle is read only for the log. Any failure in the technology lookup
     * yields TECHNOLOGY_NONE.
     */
    private int getMobileTechnology() {
        try {
            Log.add(TAG, ": getMobileTechnology");
            if(networkSelectionManager != null) {
                Log.addLog(TAG, ": getMobileTechnology: boundNetworkHandle=", networkSelectionManager.getBoundNetworkHandle());
            }
            return NetworkAccessHelper.readNetTechnology(this, null);
        } catch(Exception e) {
            Log.addLog(e, TAG, ": Could not read network technology");
            return OblafenClient.TECHNOLOGY_NONE;
        }
    }

    /**
     * Only SecurityException is caught and turned into null. Any other exception from the helper
     * reaches the caller.
     */
    private String getNetworkAccessString() {
        try {
            if(networkSelectionManager != null) {
                Log.addLog(TAG, ": getNetworkAccessString: currentBoundNetworkHandled=", networkSelectionManager.getBoundNetworkHandle());
            }
            String accessInfo = NetworkAccessHelper.readAccessInfo(context);
            Log.addLog(TAG, ": getNetworkAccessString: accessInfo=", accessInfo);
            return accessInfo;
        } catch(SecurityException e) {
            Log.addLog(TAG,": updateNetworkAccess: getNetworkAccessString cannot return value due to SecurityException");
        }
        return null;
    }

    /**
     * Same shape as getNetworkAccessString, but reads the unique Wi-Fi access info. A
     * SecurityException yields null.
     */
    private String getUniqueWifiAccessString() {
        try {
            if(networkSelectionManager != null) {
                Log.addLog(TAG, ": getUniqueWifiAccessString: currentBoundNetworkHandled=", networkSelectionManager.getBoundNetworkHandle());
            }
            String accessInfo = NetworkAccessHelper.readUniqueWifiAccessInfo(context);
            Log.addLog(TAG, ": getUniqueWifiAccessString: accessInfo=", accessInfo);
            return accessInfo;
        } catch(SecurityException e) {
            Log.addLog(TAG, ": getUniqueWifiAccessString: getNetworkAccessString cannot return value due to SecurityException");
        }
        return null;
    }

    /**
     * nativeInit must run before any other native call. The config is loaded here, before
     * initOblafenManager adds its derived settings.
     */
    private void initNative() {
        nativeInit();
        MMtelSessionImpl.nativeInit();
        // The boolean result of the config load is logged inside loadNativeConfig and otherwise
        // ignored here.
        loadNativeConfig(networkConfig);
    }

    /**
     * The provider receives this manager as its owner. release is the only place it is released.
     */
    private void initNetworkHandleProvider() {
        Log.add(TAG, ": initNetworkHandleProvider");
        m_networkProvider = new SummitNetworkProvider(this);
    }

    /**
     * Runs the startup steps in a fixed order. First logging and trace setup, then a config dump
     * and optional old-file cleanup. Next come the derived settings and carrier overrides, then
     * nativeNew, which must follow every addSettings call here. After that come licensing, the
     * network provider, the app version and the services. An exception from instantiateServices
     * propagates out of the constructor.
     */
    private void initOblafenManager() throws OblafenException {
        Log.add(TAG, ": initOblafenManager");
        networkConfig.log();
        LogTraceController.getInstance().init(this.context);
        // With false, both calls here only read and log their preference toggles.
        startPcapTrace(false);
        startCapture(false);

        for (String key : this.networkConfig.settings.keySet()) {
            Log.add(TAG, ": initOblafenManager: config: ", key, "=", this.networkConfig.settings.get(key));
        }

        // Only the exact string "1" enables cleanup. A missing setting or any other value leaves
        // old files in place.
        if ("1".equals(networkConfig.getSetting("Android.AutoDeleteTrace"))) {
            deleteOldPcapFiles();
        }

        // getDatabasePath only builds a path, so the named file need not exist. Its parent, the
        // app's database folder, is used for both the docs folder and the cache folder.
        networkConfig.addSettings("Client.AppDocsFolder", context.getDatabasePath("dummy.db3").getParent());
        networkConfig.addSettings("Client.AppCacheFolder", context.getDatabasePath("dummy.db3").getParent());

        if (FlavorConfig.isVerizonViceRef || FlavorConfig.isVerizonViceSdk) {
            networkConfig.addSettings("VerizonSPC.UseProd", "1");
        }

        applyVzwIpOverride(this.networkConfig);

        // The native manager is created from the settings map as it stands after the derived
        // folder, flavor and override entries above. Settings changed later go through setConfig
        // instead.
        nativeNew(this.networkConfig.settings);

        clientLicensing = new ClientLicensing(this);
        clientLicensing.setListener(this);

        initNetworkHandleProvider();

        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // Precedence is: the config override if non-empty, then the stored version preference,
            // then the package's versionName as the preference default.
            String clientVersion = PreferencesController.getPreference(context, "USER_PREF_APPLICATION_VERSION", packageInfo.versionName);
            String clientVersionOverride = networkConfig.getSetting("Client.Version.Override");
            if (!TextUtils.isEmpty(clientVersionOverride)) {
                clientVersion = clientVersionOverride;
            }
            Log.addLog(TAG, ": init: clientVersion=", clientVersion);

            // With Verizon provisioning set to "1", the compact numeric form goes to the stack.
            // Otherwise the product name and version are joined by a space, for example "Name
            // 1.2.3".
            if ("1".equals(networkConfig.getSetting("VerizonSPC.Provisioning"))) {
                String clientVersionForVerizon = formatVerizonClientVersion(clientVersion);
                Log.addLog(TAG, ": init: clientVersion used for verizon=", clientVersionForVerizon);
                setAppVersion(clientVersionForVerizon);
            } else {
                setAppVersion(FlavorConfig.getProduct().name + " " + clientVersion);
            }

            final String SDK_VERSION = PreferencesController.getPreference(context, "USER_PREF_SDK_VERSION", null);
            if (!TextUtils.isEmpty(SDK_VERSION)) {
                // Dots are removed before storing, so "2.1.0" is stored as "210".
                setConfig("sdk.version", SDK_VERSION.replace(".", ""));
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        instantiateServices();

        EmergencyCallbackMode.startEmergencyCallbackModeCountdownIfNeeded(context);
    }

    private boolean isIpAddressInList(String ip, String[] addressList) {
        if(ip == null) {
            return false;
        }

        for(String begin : addressList) {
            if(ip.startsWith(begin)) {
                return true;
            }
        }

        return false;
    }

    private native void nativeDelete();

    private native String nativeGetConfig(String paramString);

    private native int nativeGetMobileTech();

    private native long nativeGetPointer();

    private static native boolean nativeInit();

    private native boolean nativeIsManagerReady();

    private native void nativeJoltTimerThread();

    private native boolean nativeLoadConfig(String paramString, Object paramObject);

    private native void nativeNew(Map<String,String> paramHashMap);

    private native void nativeRefreshNetworkAccess();

    private native void nativeRemoveClient(String paramString);

    private native void nativeSetConfig(String key, String paramString2);

    private native void nativeSetCurrentClient(String clientId);

    private native void nativeSetNetworkHandleProvider(long paramLong);

    private static native void nativeStartPcapTrace(String paramString);

    private static native void nativeStopPcapTrace();

    private native void onPushNotification(String paramString);

    /**
     * Tells the native stack to re-read network access, then fires its connectivity change
     * callback. A failure in either call is logged and not rethrown.
     */
    private void refreshStackNetwork() {
        Log.add(TAG, ": refreshStackNetwork");
        try {
            nativeRefreshNetworkAccess();
            onConnectivityChange();
        } catch(Exception e) {
            Log.printStackTrace(e);
        }
    }

    private synchronized void scheduleWakeUp(long paramLong) {
    }

    private static native void setAppVersion(String paramString);

    @Override
    public void addMobileTechnologyChangeListener(MobileTechnologyListener mobileTechnologyListener) {
        if(this.networkSelectionManager != null) {
            this.networkSelectionManager.addListener(mobileTechnologyListener);
        }
    }

    @Override
    public OblafenClient addOblafenClient(String clientId, String mdnNumber) {
        Log.addLog(TAG, ": addOblafenClient: oblafenClientId=", clientId, " phoneNumber=", mdnNumber);
        OblafenClient oblafenClient = new OblafenClientImpl(context, this, mdnNumber, clientId);

        // replace an existing client with the same id, or else the first one with the same phone number
        if (!oblafenClients.containsKey(clientId)) {
            // Stops after the first phone-number match. Besides limiting replacement to one
            // client, the break avoids iterating further over the map that removeOblafenClient has
            // just modified.
            OUTER:
            for (OblafenClient client : oblafenClients.values()){
                if (TextUtils.equals(client.getPhoneNumber(),mdnNumber)){
                    removeOblafenClient(client.getOblafenClientId());
                    break OUTER;
                }
            }
        } else {
            removeOblafenClient(clientId);
        }

        oblafenClients.put(clientId, oblafenClient);

        String domain = this.networkConfig.getSetting("oblafen_domain");
        int domainPort = this.networkConfig.getInteger("oblafen_domain_port", 0);
        String outboundProxy = this.networkConfig.getSetting("oblafen_proxy");
        try {
            // An init failure is logged only. The client stays in the map and still receives
            // proxies and listeners below.
            oblafenClient.init(domain, domainPort, outboundProxy, this.networkConfig.network.name);

        } catch (OblafenException e) {
            Log.printStackTrace(e);
        }
        String transportText = SettingsController2.getInstance().getSetting("SETTINGS_TRANSPORT_TYPE");
        int transport;
        // Maps the transport setting to a code: TRANSPORT_TYPES[0] gives 1, TRANSPORT_TYPES[1]
        // gives 0, and anything else, including null, gives 2.
        if (TextUtils.equals(transportText, SettingsController2.TRANSPORT_TYPES[0])) {
            transport = 1;
        } else if (TextUtils.equals(transportText, SettingsController2.TRANSPORT_TYPES[1])) {
            transport = 0;
        } else {
            transport = 2;
        }

        // Codes 1 and 2 force "SIPoTCP" and "SIPoTLS", and code 0 forces "UDP". This is a
        // manager-wide setConfig call, so the most recently added client's transport choice is the
        // one in effect.
        setConfig("Proxy.Transport.Force", transport == 1 ? "SIPoTCP" : transport == 2 ? "SIPoTLS" : "UDP");

        if (!(TextUtils.isEmpty(this.networkConfig.getSetting("VerizonSPC.ProxyList")))) {
            Log.add(TAG, ": addProxy: proxies=", this.networkConfig.getSetting("VerizonSPC.ProxyList"));
            String transportParam;
            if (TextUtils.equals(transportText, SettingsController2.TRANSPORT_TYPES[0])) {
                transportParam = ";transport=tcp";
            } else if (TextUtils.equals(transportText, SettingsController2.TRANSPORT_TYPES[1])) {
                transportParam = "";
            } else {
                transportParam = ";transport=tls";
            }

            // Each comma-separated entry gets a "sip:" prefix and the transport parameter. For
            // example, entry "p1" with TRANSPORT_TYPES[0] becomes "sip:p1;transport=tcp", added
            // with code 1.
            String proxies[] = this.networkConfig.getSetting("VerizonSPC.ProxyList").split(",");
            for (String proxyDomain : proxies) {
                oblafenClient.addProxy("sip:" + proxyDomain + transportParam, transport);
            }
        } else {
            Log.add(TAG, ": addProxy: no proxies");
        }

        // The array index is passed as the transport code, so index 0, 1 and 2 line up with the
        // UDP, TCP and TLS codes used above. Only settings that are present are added.
        String all_transports[] = {"Proxy.Transport.UDP", "Proxy.Transport.TCP", "Proxy.Transport.SIPoTLS"};

        for (int i = 0; i < all_transports.length; i++) {
            Log.add(TAG, ": addProxy: all_transports[i]=" + all_transports[i]);
            String proxyAddress = this.networkConfig.getSetting(all_transports[i]);
            if (proxyAddress != null) {
                oblafenClient.addProxy(proxyAddress, i);
            }
        }

        oblafenClient.addClientStateListener(listenerManager);
        oblafenClient.addProvisioningListener(listenerManager);
        ((UCEService)oblafenClient.getService("uce")).addListener(listenerManager);

        FileTransferService fileTransferService = (FileTransferService)oblafenClient.getService("filetransfer");
        if (fileTransferService != null)
            fileTransferService.addListener(listenerManager);

        GroupChatService groupChatService = (GroupChatService)oblafenClient.getService("groupchat");
        if (groupChatService != null) {
            groupChatService.addGroupChatListener(listenerManager);
            groupChatService.addMessagingListener(listenerManager);
        }

        ChatService chatService = (ChatService)oblafenClient.getService("chat");
        if (chatService != null) {
            chatService.addMessagingListener(listenerManager);
            chatService.addIsComposingListener(listenerManager);
        }

        ChatbotService chatbotService = (ChatbotService)oblafenClient.getService("chatbot");
        if (chatbotService != null) {
            // The listener manager is registered twice through casts that select the two
            // addListener overloads, so it receives both messaging and chatbot callbacks.
            chatbotService.addListener((MessagingListener) listenerManager);
            chatbotService.addListener((ChatbotListener) listenerManager);
        }

        LocationService locationService = (LocationService)oblafenClient.getService("location");
        if (locationService != null)
            locationService.addMessagingListener(listenerManager);

        MessageStoreService messageStoreService = (MessageStoreService)oblafenClient.getService("message_store");
        if (messageStoreService != null)
            messageStoreService.addListener((MessagingListener) listenerManager);

        return oblafenClient;
    }

    @Override
    protected void finalize() throws Throwable {
        Log.addLog(TAG, ": finalize");
        release();
        super.finalize();
    }

    @Override
    public String formatUriFromPhoneNumber(String oblafenClientId, String phoneNumber) {
        // The client is looked up by id without a check, so an unknown id causes a
        // NullPointerException.
        return oblafenClients.get(oblafenClientId).formatUriFromPhoneNumber(phoneNumber, UriFormat.DEFAULT.code);
    }

    @Override
    public Network getApplicationApnNetwork() {
        Log.add(TAG, ": getApplicationApnNetwork: applicationApnNetworkHandler=" + this.applicationApnNetworkHandler);
        // The elapsed time of the handler lookup is logged as a performance figure.
        long timeNow = System.currentTimeMillis();
        Network network = null;
        if(this.applicationApnNetworkHandler != null) {
            network = this.applicationApnNetworkHandler.getApplicationApnNetwork();
        }
        if(network != null) {
            Log.add(TAG, ": getApplicationApnNetwork: network=" + network);
        }
        Log.add(TAG, ": getApplicationApnNetwork: performance=", System.currentTimeMillis() - timeNow);
        return network;
    }

    @Override
    public AudioManagerService getAudioManagerService() {
        return (AudioManagerService)services.get("audiomanager");
    }

    @Override
    public ClientLicensingAbstract getClientLicensing() {
        return clientLicensing;
    }

    @Override
    public String getClientLogsFilepath() {
        return LogTraceController.getInstance().getLogfilePath();
    }

    @Override
    public ClientVersion getClientVersion() {
        ClientVersion clientVersion = null;
        if(this.clientLicensing != null && this.clientLicensing.licenseResult() == 0) {
            clientVersion = this.clientLicensing.getClientVersion();
        }
        return clientVersion;
    }

    @Override
    public String getConfig(String key) {
        // Reads from the native config, which can differ from the Java-side settings that
        // getSettings returns.
        String value = nativeGetConfig(key);
        Log.addLog(TAG, ": getConfig: ", key, "=", value);
        return value;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public ConnectionService getCurrentConnectionService() {
        return null;
    }

    @Override
    public InCallService getCurrentInCallService() {
        return null;
    }

    /**
     * The id is read once from the selected MDN entry and then cached. Later changes to the
     * selection reach this class only through setCurrentOblafenClient.
     */
    @Override
    public OblafenClient getCurrentOblafenClient() {
        if (currentOblafenClientId == null) {
            MultiMdnDBFacade multiMdnDBFacade = new MultiMdnDBFacade(context);
            MDNEntry selectedMDNEntry = multiMdnDBFacade.getSelectedMDNEntry();
            if (selectedMDNEntry != null)
                currentOblafenClientId = selectedMDNEntry.getOblafenClientUUID();
        }
        Log.addLog(TAG," getOblafenClient currentOblafenClientId=",currentOblafenClientId);

        // A null id, or an id read from the database that has no client in the map, returns null.
        return oblafenClients.get(currentOblafenClientId);
    }

    @Override
    public String getCurrentOblafenClientId() {
        if (currentOblafenClientId == null) {
            MultiMdnDBFacade mdnEntryDBFacade = new MultiMdnDBFacade(context);
            MDNEntry selectedMDNEntry = mdnEntryDBFacade.getSelectedMDNEntry();
            if (selectedMDNEntry != null)
                currentOblafenClientId = selectedMDNEntry.getOblafenClientUUID();
        }
        return currentOblafenClientId;
    }

    @Override
    public int getCurrentStackMobileTechnology() {
        int technology = nativeGetMobileTech();
        Log.add(TAG, ": getCurrentStackMobileTechnology=", technology);
        return technology;
    }

    @Override
    public GeoLocationService getGeoLocationService() {
        return (GeoLocationService)services.get("geolocation");
    }

    @Override
    public int getIntConfig(String key, int defaultValue) {
        String value = nativeGetConfig(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (Exception exception) {
            Log.printStackTrace(exception);
            return defaultValue;
        }
    }

    @Deprecated
    public int getIntSetting(String key, int defaultValue) {
        String value = getSettings(key);
        if (value != null) {
            try {
                defaultValue = Integer.parseInt(value);
            } catch (Exception exception) {
                Log.printStackTrace(exception);
            }
        }
        return defaultValue;
    }

    @Override
    public String[] getLocalUserUris(String oblafenClientId) {
        // Throws a NullPointerException for an unknown id, because the lookup result is not
        // checked.
        return oblafenClients.get(oblafenClientId).getLocalUserUris();
    }

    @Override
    public List<String> getMdns() {
        return new ArrayList<>(oblafenClients.keySet());
    }

    @Override
    public OblafenClient getOblafenClientById(String oblafenClientId) {
        return oblafenClients.get(oblafenClientId);
    }

    @Override
    public String[] getOblafenClientIds() {
        List<String> list = new ArrayList<String>();
        for (OblafenClient oblafenClient : oblafenClients.values())
            list.add(oblafenClient.getOblafenClientId());
        return list.toArray(new String[0]);
    }

    @Override
    public int getOblafenClientListSize() {
        return oblafenClients.size();
    }

    @Override
    public long getPointer() {
        return nativeGetPointer();
    }

    @Override
    public String getSDKVersion() {
        String version = nativeGetConfig("sdk.version");
        Log.addLog(TAG, ": sdk.version: =", version);
        return version;
    }

    @Override
    public String getSettings(String key) {
        if (this.networkConfig == null) {
            Log.addLog(TAG, ": getSettings: no settings available");
            return null;
        }
        return this.networkConfig.getSetting(key);
    }

    @Override
    public TelephonyService getTelephonyService() {
        return (TelephonyService)services.get("telephony");
    }

    @Override
    public String getTraceLogsFilepath() {
        return LogTraceController.getInstance().getTraceFileName();
    }

    @Override
    public VideoCameraService getVideoCameraService() {
        return (VideoCameraService) services.get("videocamera");
    }

    /**
     * Runs at most once, because any existing entry makes it return early. A service that fails
     * onInit aborts the whole call: its exception is wrapped with code 8, and services created
     * before the failure stay in the map.
     */
    public void instantiateServices() throws OblafenException {
        if (this.services.size() > 0)
            return;

        services.put("telephony", new TelephonyServiceImpl(this));
        services.put("audiomanager", new AudioManagerServiceImpl(this));
        services.put("geolocation", new GeoLocationServiceImpl(this));
        services.put("videocamera", new VideoCameraServiceImpl(this));

        // Hashtable iteration order is not the insertion order, so which services were already
        // initialised when one fails does not follow the put calls above.
        for (ManagerBaseService manageService : services.values()) {
            try {
                manageService.onInit(this);
            } catch (Exception e) {
                Log.addLog(e, TAG,": failed to init service: ", manageService.getName());
                throw new OblafenException(8, e);
            }
        }
    }

    @Override
    public boolean isLocalUserUri(String uri) {
        boolean isLocalUri = false;
        for (Map.Entry<String, OblafenClient> oblafenClientEntry : oblafenClients.entrySet()) {
            OblafenClient oblafenClient = oblafenClientEntry.getValue();
            // Once a client matches, the short-circuit skips asking the remaining clients. An
            // empty map yields false.
            isLocalUri = isLocalUri || oblafenClient.isLocalUserUri(uri);
        }
        return isLocalUri;
    }

    @Override
    public boolean isSignedIn() {
        Log.add(TAG, ": isSignedIn");
        String[] oblafenClientIds = getOblafenClientIds();
        if (oblafenClientIds != null && oblafenClientIds.length > 0) {
            for (String oblafenClientId : oblafenClientIds) {
                if (getOblafenClientById(oblafenClientId).getClientState() == ClientState.STATE_REGISTERED) {
                    Log.add(TAG, ": isSignedIn= true");
                    return true;
                }
            }
        }
        return false;
    }

    public void joltTimerThread() {
        nativeJoltTimerThread();
    }

    public boolean loadNativeConfig(NetworkConfig networkConfig) {
        Log.addLog(TAG, ": loadNativeConfig: network=", networkConfig.network);
        // Passes the network name and the whole settings map to the native loader and returns its
        // result unchanged.
        boolean result = nativeLoadConfig(networkConfig.network.name, networkConfig.settings);
        Log.addLog(TAG, ": loadNativeConfig: res=", Boolean.valueOf(result));
        return result;
    }

    protected native void onConnectivityChange();

    @Override
    public void onLicenseResult(ClientLicensingAbstract paramClientLicensingAbstract) {
        int licenseResult = paramClientLicensingAbstract.licenseResult();
        Log.addLog(TAG, ": onLicenseResult: licenseResult=", licenseResult);
        if (licenseResult == 0) {
            ClientVersion clientVersion = paramClientLicensingAbstract.getClientVersion();
            Log.addLog(TAG, ": onLicenseResult: version=", clientVersion.result);
            if (!"ok".equalsIgnoreCase(clientVersion.result)) {
                Intent intent = new Intent();
                intent.setAction("com.meldevo.sdk.ACTION_VERSION_ERROR");
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent, this.context.getString(R.string.oblafen_access_beam_permission));
            }
        }
    }

    @Override
    public void onPushNotificationReceived(String pushMessage) {
        Log.add(TAG, ": onPushNotificationReceived: notification = ", pushMessage);
        try {
            // The push payload reaches the native stack first, then the connection state is
            // refreshed. If there is no active network, or it is neither connected nor connecting,
            // a background task is started to refresh access while disconnected.
            onPushNotification(pushMessage);
            if(this.networkSelectionManager != null) {
                this.networkSelectionManager.refreshNetworkConnectionState();
                NetworkInfo activeNetworkInfo = this.networkSelectionManager.getConnectivityManager().getActiveNetworkInfo();
                Log.add(TAG, ": run: activeNetworkInfo=", activeNetworkInfo);
                if(activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
                    RefreshDisconnectedNetworkAccessTask refreshDisconnectedNetworkAccessTask = new RefreshDisconnectedNetworkAccessTask(this);
                    refreshDisconnectedNetworkAccessTask.start();
                }
            }
        } catch(Exception e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void refreshNetworkAccess() {
        Log.add(TAG, ": refreshNetworkAccess");
        int subType = -1;
        if(this.networkSelectionManager != null
                && this.networkSelectionManager.getConnectivityManager() != null
                && this.networkSelectionManager.getConnectivityManager().getActiveNetworkInfo() != null) {
            subType = this.networkSelectionManager.getConnectivityManager().getActiveNetworkInfo().getSubtype();
        }
        NetworkAccessHelper.setNetHint(subType);
        Log.add(TAG, ": refreshNetworkAccess: subType=", subType);
        try {
            int delay = 0;
            if (!nativeIsManagerReady()) {
                delay = 1000;
            }
            Log.addLog(TAG, ": refreshNetworkAccess: delay=", delay);
            if(delay > 0) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    refreshStackNetwork();
                    Log.addLog(TAG, ": refreshNetworkAccess with delay: fireOnConnectivityChange on the stack");
                }, delay);
            } else {
                refreshStackNetwork();
                Log.addLog(TAG, ": refreshNetworkAccess: fireOnConnectivityChange on the stack");
            }
        } catch(Exception exception) {
            Log.printStackTrace(exception);
        }
    }

    @Override
    public void refreshNetworkConnectionState(int networkType) {
        Log.addLog(TAG, ": refreshNetworkConnectionState: networkType=", networkType);
        // The caller's network type replaces the net hint before the connection state is re-read.
        NetworkAccessHelper.setNetHint(networkType);
        if(this.networkSelectionManager != null) {
            this.networkSelectionManager.refreshNetworkConnectionState();
        }
    }

    @Override
    public void release() {
        Log.add(TAG, ": release");
        try {
            // iterate over a copy, removeOblafenClient() modifies oblafenClients
            Iterator iter = new ArrayList(oblafenClients.entrySet()).iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                OblafenClient value = (OblafenClient) entry.getValue();
                if (value != null) {
                    // Each client is released before it is removed from the map and from the
                    // native stack.
                    value.release();
                }
                String key = (String) entry.getKey();
                removeOblafenClient(key);
            }
            oblafenClients.clear();

        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        try {
            Iterator iter = services.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                ManagerBaseService value = (ManagerBaseService) entry.getValue();
                value.release();
            }
            services.clear();
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }

        if(m_networkProvider != null) {
            // Each component is set to null after release, which makes a repeated release skip it.
            m_networkProvider.release();
            m_networkProvider = null;
        }

        if(this.networkSelectionManager != null) {
            this.networkSelectionManager.release();
            this.networkSelectionManager = null;
        }

        if(clientLicensing != null) {
            clientLicensing.release();
            clientLicensing = null;
        }

        listenerManager.removeAll();

        nativeDelete();
    }

    @Override
    public void removeMobileTechnologyChangeListener(MobileTechnologyListener mobileTechnologyListener) {
        if(this.networkSelectionManager != null) {
            this.networkSelectionManager.removeListener(mobileTechnologyListener);
        }
    }

    @Override
    public void removeOblafenClient(String clientId) {
        Log.addLog(TAG, ": removeOblafenClient: clientId=", clientId);
        oblafenClients.remove(clientId);
        nativeRemoveClient(clientId);
    }

    @Override
    public void setApplicationApnNetworkHandler(ApplicationApnNetworkHandler applicationApnNetworkHandler) {
        Log.add(TAG, ": setApplicationApnNetworkHandler: applicationApnNetworkHandler=" + applicationApnNetworkHandler);
        this.applicationApnNetworkHandler = applicationApnNetworkHandler;
    }

    @Override
    public void setConfig(String key, String value) {
        Log.addLog(TAG, ": setConfig: ", key, "=", value);
        nativeSetConfig(key, value);
    }

    @Override
    public boolean setCurrentOblafenClient(String clientId) {
        Log.addLog(TAG, ": setCurrentOblafenClient: oblafenClientId=", clientId);
        if (clientId == null)
        {
            clientId = null;
        }
        else if (!oblafenClients.containsKey(clientId))
        {
            return false;
        }
        else
        {
            Log.addLog(TAG, ": oblafenClients contains clientId");
        }

        currentOblafenClientId = clientId;
        nativeSetCurrentClient(clientId);

        return true;
    }

    @Override
    public void setListenerManager(ListenerManager listenerManager) {
        this.listenerManager = listenerManager;
    }

    public void setNetworkProvider(long providerPtr) {
        // Forwards the provider pointer to the native manager as its network handle provider.
        Log.add(TAG, ": setNetworkProvider: providerPtr=" + providerPtr);
        nativeSetNetworkHandleProvider(providerPtr);
    }

    @Override
    public void startCapture(boolean bool) {
        Log.add(TAG, ": startCapture: cleanAll=" + bool + ", context=", context);
        Log.add(TAG, ":  Logger doLog = ", PreferencesController.getBooleanPreference(context, "USER_PREF_TOGGLE_LOGGING_KEY", false));
    }

    @Override
    public void startPcapTrace(boolean bool) {
        try {
            Log.addLog(TAG, ": startPcapTrace: cleanAll=", bool);
            boolean doTrace = PreferencesController.getBooleanPreference(this.context, "USER_PREF_TOGGLE_PCAP_KEY", false);
            Log.addLog(TAG, ": startPcapTrace: pcapFilename=",
                    LogTraceController.getInstance().getTraceFileName(), ", doTrace=", doTrace);
        } catch(Exception e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void stopCapture() {
        // Stops capture and shows a toast only when logcat capture is reported as RUNNING. In
        // every other state it just logs.
        try {
            Log.add(TAG, ": stopCapture");
            LogTraceController.LOGCAT_PROCESS_STATUS logcatProcess = LogTraceController.getInstance().getLogcatProcessStatus();
            Log.add(TAG, ": stopCapture: mLogcatProcessStatus=", logcatProcess);
            if(logcatProcess == LogTraceController.LOGCAT_PROCESS_STATUS.RUNNING) {
                LogTraceController.getInstance().stopCapture();
                showToastAsync("Log capture stopped");
            } else {
                Log.add(TAG, ": stopCapture: logcat not running");
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void stopPcapTrace() {
        try {
            Log.addLog(TAG, ": stopPcapTrace");
            // Stops the trace when the toggle is on or a trace file name is set. The name is
            // cleared first, so a repeat call with the toggle off does nothing.
            boolean doTrace = PreferencesController.getBooleanPreference(context, "USER_PREF_TOGGLE_PCAP_KEY", false);
            Log.addLog(TAG, ": stopPcapTrace: pcapFilename=",
                    LogTraceController.getInstance().getTraceFileName(), ", doTrace=", doTrace);
            if(doTrace || LogTraceController.getInstance().getTraceFileName() != null) {
                LogTraceController.getInstance().setTraceFileName(null);
                nativeStopPcapTrace();
                showToastAsync("Pcap traces stopped");
            }
        } catch(Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Address prefixes compared by isIpAddressInList for the web gateway check, which
     * applyVzwIpOverride reports in its log.
     */
    private static final String[] VZW_ALLOWED_WEBGW_IP_LIST = {
            "203.0.113.1","203.0.113.2","203.0.113.3",
            "203.0.113.4","203.0.113.5","203.0.113.6",
            "203.0.113.7","203.0.113.8","203.0.113.9",
            "203.0.113.10","203.0.113.11","203.0.113.12",
            "203.0.113.13",
            "203.0.113.14",
            "203.0.113.15",
            "203.0.113.16",
            "203.0.113.17",
            "203.0.113.18",
            "203.0.113.19",
            "203.0.113.20",
            "203.0.113.21",
            "203.0.113.22",
            "203.0.113.23",
            "203.0.113.24",
            "203.0.113.25",
            "203.0.113.26",
            "203.0.113.27",
            "203.0.113.28",
            "203.0.113.29",
            "203.0.113.30"
    };

    /**
     * Address prefixes compared by isIpAddressInList for the SPC check, which applyVzwIpOverride
     * reports in its log.
     */
    private static final String[] VZW_ALLOWED_SPC_IP_LIST = {
            "203.0.113.31","203.0.113.32",
            "203.0.113.33",
            "203.0.113.34",
            "203.0.113.31","203.0.113.32",
            "203.0.113.33",
            "203.0.113.34",
    };
}
