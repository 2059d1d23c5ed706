/*
 * Holds the Oblafen clients and a fixed set of services for one application context, and passes
 * their lookups on to the clients and the network settings. Construction runs initOblafenManager,
 * which builds the services and the shared ConfigurationEnhanced before any client exists.
 * addOblafenClient later gives each client that configuration, the domain and proxy settings from
 * networkConfig, and the listener manager held at that moment. The current client is a remembered
 * id, not an object. removeOblafenClient does not clear it, so getCurrentOblafenClient can return
 * null for an id that is still set.
 */
package com.meldevo.android.verizon.ims.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telecom.ConnectionService;
import android.telecom.InCallService;
import android.text.TextUtils;

import com.oblafen.service.ManagerBaseService;
import com.oblafen.service.settings.SettingsController2;
import com.meldevo.android.verizon.ims.api.licensing.ClientLicensingEnhanced;
import com.meldevo.android.verizon.ims.api.service.AudioManagerServiceEnhanced;
import com.meldevo.android.verizon.ims.api.service.TelephonyServiceEnhanced;
import com.meldevo.android.verizon.ims.api.service.VideoCameraServiceEnhanced;
import com.meldevo.sound.SoundEffectController;
import com.meldevo.utils.Log;
import com.meldevo.utils.LogTraceController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oblafen.ApplicationApnNetworkHandler;
import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.UriFormat;
import oblafen.audio.AudioManagerService;
import oblafen.listenermanager.ListenerManager;
import oblafen.location.GeoLocationService;
import oblafen.media.VideoCameraService;
import oblafen.settings.NetworkConfig;
import oblafen.settings.PreferencesController;
import oblafen.telephony.TelephonyService;
import oblafen.uce.UCEService;
import oblafen.utils.ClientLicensingAbstract;
import oblafen.utils.ClientVersion;

/**
 * <b>OblafenManager</b> implementation that holds the Oblafen clients and the
 * telephony, audio manager and video camera services.
 */
public class OblafenManagerEnhanced extends OblafenManagerAbstractEnhanced{

    /**
     * Entries are compared with isIpAddressAllowed, which tests whether an address starts with an
     * entry rather than whether it equals it.
     */
    private static final String[] VZW_ALLOWED_WEBGW_IP_LIST = new String[]
            {
                    "203.0.113.1","203.0.113.2","203.0.113.3",
                    "203.0.113.4","203.0.113.5","203.0.113.6",
                    "203.0.113.7","203.0.113.8","203.0.113.9",
                    "203.0.113.10","203.0.113.11","203.0.113.12",
                    "2001:db8:1::1","2001:db8:1::101",
                    "2001:db8:1::201","2001:db8:2::1",
                    "2001:db8:2::101","2001:db8:2::201",
                    "2001:db8:3::1","2001:db8:3::101",
                    "2001:db8:3::201","2001:db8:4::1",
                    "2001:db8:4::101","2001:db8:4::201",
                    "203.0.113.13","203.0.113.14","203.0.113.15","203.0.113.16",
                    "203.0.113.17","203.0.113.18"
            };

    private static final String[] VZW_ALLOWED_SPC_IP_LIST = new String[]
            {
                    "203.0.113.19","203.0.113.20",
                    "2001:db8:5::5", "2001:db8:6::5",
                    "203.0.113.19","203.0.113.20",
                    "2001:db8:5::5", "2001:db8:6::5"
            };
    /**
     * returned by {@link #getPointer()}
     */
    private long peer;
    /**
     * Services Map
     */
    private final Hashtable<String, ManagerBaseService> services = new Hashtable<>();
    /**
     * A map of all Oblafen Clients keyed by client id.
     */
    private LinkedHashMap<String, OblafenClientEnhanced> oblafenClients;
    /**
     * Built in instantiateServices and shared by the telephony service and by every client that
     * addOblafenClient creates, so it must exist before the first client is added.
     */
    private ConfigurationEnhanced configurationEnhanced;
    /**
     * Licensing Wrapper
     */
    private ClientLicensingEnhanced clientLicensing;
    /**
     * Set only through setCurrentOblafenClient. It may name an id that has since been removed from
     * oblafenClients.
     */
    private String currentOblafenClientId;
    /**
     * Listener to attach to all added OblafenClients.
     */
    private ListenerManager listenerManager;

    /**
     * @param context should be the ApplicationContext
     */
    public OblafenManagerEnhanced(Context context, NetworkConfig networkConfig) {
        // The base constructor runs first so that context and networkConfig are set before
        // initOblafenManager reads them.
        super(context,networkConfig);
        // The map is created before initOblafenManager so that clients can be kept from the first
        // add onward; being a LinkedHashMap, it keeps the order in which clients were added.
        oblafenClients = new LinkedHashMap<>();
        initOblafenManager();
    }

    /**
     * Sorts names as plain strings, not by file date, and deletes every name after the first start
     * names in descending order. For example, files [b, c, a] with start 2 become [c, b, a], and
     * only a is deleted. A path is joined to each name directly, so path must end with a
     * separator.
     */
    private void deleteOldFiles(final String path, final ArrayList<String> files,final int start)
    {
        try {
            if ((files != null) && (files.size() > 0))
            {
                // newest first; everything after the first "start" entries is deleted
                Collections.sort(files);
                Collections.reverse(files);
                int numFiles = files.size();
                for (int i = start; i < numFiles; i++) {
                    // A failed delete is caught per file, so the remaining files are still tried.
                    try {
                        final String fileName = files.get(i);
                        boolean deleted = new File(path + fileName).delete();
                        Log.addLog("OblafenManagerEnhanced: deleteOldLogs: ", fileName, ", deleted=", deleted);
                    } catch (Exception e) {
                        Log.printStackTrace(e);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.printStackTrace(e);
        }
    }

    /**
     * Keeps the two highest-sorting names in each group: beam- files ending in .pcap or .sdump,
     * and joyn_log_ files ending in .log. The two groups are trimmed separately.
     */
    private void deleteOldPcapFiles()
    {
        try
        {
            String logPath = "/sdcard/";
            // File.list returns null when the path cannot be listed. The loop then throws, and the
            // outer catch logs the exception and deletes nothing.
            String[] logFileList = new File(logPath).list();
            final ArrayList<String> pcapFiles = new ArrayList<>(5);
            final ArrayList<String> logFiles = new ArrayList<>(5);
            for (String sfnm : logFileList)
            {
                if(sfnm != null && sfnm.startsWith("beam-"))
                {
                    if (sfnm.endsWith(".pcap")||sfnm.endsWith(".sdump"))
                        pcapFiles.add(sfnm);
                }
                else if(sfnm != null && sfnm.startsWith("joyn_log_"))
                {
                    if(sfnm.endsWith(".log"))
                        logFiles.add(sfnm);
                }
            }
            deleteOldFiles(logPath,pcapFiles,2);
            deleteOldFiles(logPath,logFiles,2);
        }
        catch (Exception e)
        {
            Log.printStackTrace(e);
        }
    }

    /**
     * initializes logging, services, sound effects and licensing
     */
    @SuppressLint("MissingPermission")
    private void initOblafenManager() {
        Log.add("OblafenManagerEnhanced: initOblafenManager");
        //initialize logger
        if (networkConfig != null)
            networkConfig.log();
        LogTraceController.getInstance().init(context);
        // With the logging preference off by default, this only logs the preference value; see
        // startCapture.
        startCapture(false);
        //Instantiate services
        instantiateServices();
        //initalize sound effects
        SoundEffectController.getInstance().init(context);
        //init licensing
        clientLicensing = new ClientLicensingEnhanced();

    }

    /**
     * Returns true at the first entry that ip starts with. A null ip or an empty list returns
     * false.
     */
    private boolean isIpAddressAllowed(String ip, String[] ipList){
        if(ip == null)
            return false;
        for (String element:ipList ) {
            if (ip.startsWith(element)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public OblafenClient addOblafenClient(String clientId, String phoneNumber) {
        Log.addLog("OblafenManagerEnhanced: addOblafenClient: oblafenClientId=", clientId, " phoneNumber=", phoneNumber);
        // The new client is built before any duplicate is found, so it receives the shared
        // configuration whether or not an older client is removed.
        OblafenClientEnhanced oblafenClient = new OblafenClientEnhanced(context, this,phoneNumber, configurationEnhanced,clientId);
        // A matching id takes priority. Only when the id is new is an existing client with the
        // same phone number removed, and the break stops after the first such match. Removing and
        // re-adding an id moves it to the end of the insertion order.
        if (oblafenClients.containsKey(clientId)) {
            //there is an existing >OblafenClientEnhanced< with this key. The latest one matters, so we have to release the existing
            // >OblafenClient< for this key
            removeOblafenClient(clientId);

        } else {
            for (OblafenClientAbstractEnhanced oblafenClientLoop : oblafenClients.values()) {
                if (TextUtils.equals(oblafenClientLoop.phoneNumber, phoneNumber)){
                    //there is an existing >OblafenClientEnhanced< with this phone number. The latest one matters, so we have to release the existing
                    // >OblafenClient< for this phone number.
                    removeOblafenClient(oblafenClientLoop.oblafenClientId);
                    break;
                }
            }
        }
        // The client is registered in the map before init, so it stays in the map even if init
        // throws OblafenException.
        oblafenClients.put(clientId, oblafenClient);
        // Always passed to init as null.
        String autoDisconnectedControllableServices = null;
        String url = networkConfig.getSetting("oblafen_domain");
        // A missing oblafen_domain_port becomes 0.
        int port = networkConfig.getInteger("oblafen_domain_port", 0);
        String proxy = networkConfig.getSetting("oblafen_proxy");
        try {
            oblafenClient.init(url, port, proxy, autoDisconnectedControllableServices);
        } catch (OblafenException e) {
            Log.printStackTrace(e);
        }

        if(!TextUtils.isEmpty(networkConfig.getSetting("VerizonSPC.ProxyList"))){
            Log.add("OblafenManagerEnhanced: addOblafenClient: addProxy: proxies=", networkConfig.getSetting("VerizonSPC.ProxyList"));
            // Transport setting to proxy type: TRANSPORT_TYPES[0] gives type 1 with
            // ";transport=tcp", TRANSPORT_TYPES[1] gives type 0 with no suffix, and anything else,
            // including a missing setting, gives type 2 with ";transport=tls".
            int proxyType = 2;

            String pAppType = SettingsController2.getInstance().getSetting("SETTINGS_TRANSPORT_TYPE");
            if (TextUtils.equals(pAppType, SettingsController2.TRANSPORT_TYPES[0])) {
                proxyType = 1;
            } else if (TextUtils.equals(pAppType, SettingsController2.TRANSPORT_TYPES[1])) {
                proxyType = 0;
            } else proxyType = 2;

            String transportSuffix = "";
            if (TextUtils.equals(pAppType, SettingsController2.TRANSPORT_TYPES[0])) {
                transportSuffix = ";transport=tcp";
            } else if (TextUtils.equals(pAppType, SettingsController2.TRANSPORT_TYPES[1])) {
                transportSuffix = "";
            } else { //tls
                transportSuffix = ";transport=tls";
            }

            // Each comma-separated entry becomes one proxy. For example, "a,b" with
            // TRANSPORT_TYPES[0] adds "sip:a;transport=tcp" and "sip:b;transport=tcp", both with
            // type 1. Entries are not trimmed.
            String[] proxylineArray = networkConfig.getSetting("VerizonSPC.ProxyList").split(",");
            for(String addr: proxylineArray)
                oblafenClient.addProxy("sip:"+addr+transportSuffix, proxyType);

        } else {
            Log.add("OblafenManagerEnhanced: addOblafenClient: addProxy: no proxies");
        }

        // The array index is used as the proxy type, so UDP is 0, TCP is 1 and SIPoTLS is 2,
        // matching the numbering used above. These are added in addition to any VerizonSPC
        // proxies.
        String[] proxyKey = new String[]{"Proxy.Transport.UDP", "Proxy.Transport.TCP", "Proxy.Transport.SIPoTLS"};
        for(int i=0; i<proxyKey.length; i++){
            String transportProxy = networkConfig.getSetting(proxyKey[i]);
            if(transportProxy!=null){
                oblafenClient.addProxy(transportProxy, i);
            }
        }
        Log.add("OblafenManagerEnhanced: addOblafenClient: listenerManager=", listenerManager);
        // The listener manager is read at this moment. A later setListenerManager does not reach
        // clients that were already added.
        oblafenClient.addClientStateListener(listenerManager);
        ((UCEService)oblafenClient.getService("uce")).addListener(listenerManager);
        return oblafenClient;
    }

    @Override
    protected void finalize() throws Throwable {
        Log.addLog("OblafenManagerEnhanced: finalize");
        super.finalize();
    }

    @Override
    public String formatUriFromPhoneNumber(String clientId, String dest){
        // clientId must be in the map. For an unknown id, get returns null and the next call
        // throws NullPointerException.
        OblafenClientEnhanced oblafenClient = oblafenClients.get(clientId);
        return oblafenClient.formatUriFromPhoneNumber(dest, UriFormat.DEFAULT.code);
    }

    @Override
    public AudioManagerService getAudioManagerService() {
        // The key must match the one used in instantiateServices. The value is null if services
        // were never instantiated.
        return (AudioManagerService)services.get("audiomanager");
    }


    @Override
    public ClientLicensingAbstract getClientLicensing() {
        return clientLicensing;
    }

    @Override
    public ClientVersion getClientVersion() {

        return null;
    }

    /**
     * Convenience Method for {@link NetworkConfig}
     *
     * @param setting name of the setting
     */
    @Override
    public String getConfig(String setting){
        // networkConfig is used without a null check here, unlike in getSettings.
        String value = networkConfig.getSetting(setting);
        Log.addLog("OblafenManagerEnhanced: getConfig: ", setting, "=", value);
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
     * {@inheritDoc}
     */
    @Override
    public OblafenClient getCurrentOblafenClient() {

        if (currentOblafenClientId == null) {
            Log.addLog("OblafenManagerEnhanced: getCurrentOblafenClient, currentOblafenClientId=null");
            return null;
        }

        Log.addLog("OblafenManagerEnhanced: getCurrentOblafenClient currentOblafenClientId=", currentOblafenClientId);
        // Returns null when the id was set and the client has since been removed.
        return oblafenClients.get(currentOblafenClientId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCurrentOblafenClientId() {
        return currentOblafenClientId;
    }

    @Override
    public int getCurrentStackMobileTechnology() {
        return 0;
    }

    @Override
    public GeoLocationService getGeoLocationService() {
        return null;
    }

    /**
     * Convenience Method to get an int out of {@link NetworkConfig} using
     * {@link #getSettings(String)}
     *
     * @param setting name of the setting
     * @param defaultValue to be used if the setting is null or not a number
     */
    @Override
    public int getIntConfig(String setting, int defaultValue) {
        // Reads through getSettings, so a missing networkConfig gives defaultValue. For example,
        // "12" yields 12, while "abc" throws NumberFormatException, which is logged and yields
        // defaultValue.
        String newValue = getSettings(setting);
        if (newValue == null)
            return defaultValue;

        int value;
        try {
            value = Integer.parseInt(newValue);
        }
        catch (Exception e) {
            Log.printStackTrace(e);
            value = defaultValue;
        }

        return value;
    }

    @Deprecated
    public int getIntSetting(String setting, int defaultValue) {
        // Same steps and results as getIntConfig.
        String newValue = getSettings(setting);
        if (newValue == null)
            return defaultValue;

        int value;
        try {
            value = Integer.parseInt(newValue);
        }
        catch (Exception e) {
            Log.printStackTrace(e);
            value = defaultValue;
        }

        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getLocalUserUris(String clientId) {
        // As in formatUriFromPhoneNumber, an unknown clientId leads to a NullPointerException.
        OblafenClientEnhanced client = oblafenClients.get(clientId);

        return client.getLocalUserUris();
    }

    @Override
    public List<String> getMdns() {
        // Returns a new list of the map keys in insertion order, so changing it does not affect
        // the clients.
        return new ArrayList<>(oblafenClients.keySet());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public OblafenClient getOblafenClientById(String clientId) {
        return oblafenClients.get(clientId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getOblafenClientIds() {
        List<String> clientIds = new ArrayList<>();

        // Reads the id stored on each client rather than the map key. The two match when the
        // client was added through addOblafenClient.
        for (OblafenClientAbstractEnhanced client : oblafenClients.values()) {
            clientIds.add(client.oblafenClientId);
        }

        return clientIds.toArray(new String [] {});
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getOblafenClientListSize() {
        return oblafenClients.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getPointer() {
        return peer;
    }

    @Override
    public String getSDKVersion() {
        return null;
    }

    @Override
    public String getSettings(String setting){
        // Returns null instead of throwing when no network configuration was supplied.
        if (networkConfig == null) {
            Log.addLog("OblafenManagerEnhanced: getSettings: no settings available");
            return null;
        }

        return networkConfig.getSetting(setting);
    }

    @Override
    public TelephonyService getTelephonyService() {
        return (TelephonyService)services.get("telephony");
    }

    @Override
    public VideoCameraService getVideoCameraService() {
        return (VideoCameraService)services.get("videocamera");
    }

    /**
     *	Method used in constructor to instantiate and initialize all SDK Services
     */
    public void instantiateServices() {
        // Any service already in the map makes this return at once, so a repeated call neither
        // rebuilds services nor replaces configurationEnhanced.
        if (services.size() > 0) return;

        configurationEnhanced = new ConfigurationEnhanced.Builder(true).build();
        // Telephony is created first because the video camera service takes it as a constructor
        // argument.
        TelephonyServiceEnhanced telephonyService = new TelephonyServiceEnhanced(this,configurationEnhanced);
        services.put("telephony", telephonyService);
        services.put("audiomanager", new AudioManagerServiceEnhanced(this));
        services.put("videocamera", new VideoCameraServiceEnhanced(this,telephonyService));

        // Hashtable iteration order is not insertion order, so services are initialised in no
        // fixed order. A failure in one is logged and the rest still run.
        for (ManagerBaseService service : services.values()) {
            try {
                service.onInit(this);
            } catch (Exception e) {
                Log.addLog(e, new String[]{"OblafenManagerEnhanced: failed to init service: ", service.getName()});
            }
        }
    }

    @Override
    public boolean isLocalUserUri(String uri) {
        boolean ret = false;
        for (Map.Entry<String, OblafenClientEnhanced> entry : oblafenClients.entrySet()) {
            // Uses |= rather than returning early, so every client is asked. An empty map gives
            // false.
            ret |= entry.getValue().isLocalUserUri(uri);
        }

        return ret;
    }

    @Override
    public boolean isSignedIn() {
        Log.add("OblafenManagerEnhanced: isSignedIn");
        // Returns true at the first client in STATE_REGISTERED, and false when there are no
        // clients or none is registered.
        String[] clientIds = getOblafenClientIds();
        if (clientIds != null && clientIds.length > 0) {
            for (String clientId : clientIds) {
                OblafenClient oblafenClient = getOblafenClientById(clientId);
                if (oblafenClient.getClientState() == ClientState.STATE_REGISTERED) {
                    Log.add("OblafenManagerEnhanced: isSignedIn= true");
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onPushNotificationReceived(String notificationType) {
        Log.add("OblafenManagerEnhanced : onPushNotificationReceived: notification = ", notificationType);
    }

    @Override
    public void refreshNetworkConnectionState(int stackMobileTechnology) {

    }

    @Override
    public void release() {

    }

    @Override
    public void removeOblafenClient(String clientId) {
        Log.addLog("OblafenManagerEnhanced: removeOblafenClient: clientId=", clientId);
        // Only drops the map entry. currentOblafenClientId is not cleared, even if it named this
        // client.
        oblafenClients.remove(clientId);
    }

    @Override
    public void setApplicationApnNetworkHandler(ApplicationApnNetworkHandler handler) {
    }

    /**
     * sets configs in networkConfig
     */
    @Override
    public void setConfig(String setting, String value) {
        Log.addLog("OblafenManagerEnhanced: setConfig: ", setting, "=", value);
        // Writes into the same networkConfig that getConfig, getSettings and addOblafenClient
        // read, so the change affects later client setup.
        networkConfig.addSettings(setting, value);
    }

    @Override
    public void setCurrentConnectionService(ConnectionService cs) {

    }

    @Override
    public void setCurrentInCallService(InCallService ics) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean setCurrentOblafenClient(String clientId) {
        Log.addLog("OblafenManagerEnhanced: setCurrentOblafenClient: oblafenClientId=", clientId);
        // a null id clears the current client
        boolean ret = false;
        // Examples: null returns true and clears the current id; a known id returns true and is
        // stored; an unknown id returns false and leaves the current id as it was.
        if (clientId == null) {
            ret = true;
        }
        else if (oblafenClients.containsKey(clientId)) {
            ret = true;
            Log.addLog("OblafenManagerEnhanced: oblafenClients contains clientId");
        }

        if (ret) currentOblafenClientId = clientId;

        return ret;
    }

    @Override
    public void setListenerManager(ListenerManager listenerManager) {
        // Only clients added after this call get the new manager attached.
        this.listenerManager = listenerManager;
    }

    /**
     * Logs whether logging is enabled in the preferences
     * @param attachOblafen
     */
    @Override
    public void startCapture(boolean attachOblafen) {
        // The preference defaults to false when unset. Its value is only logged.
        boolean selected = PreferencesController.getBooleanPreference(context,"USER_PREF_TOGGLE_LOGGING_KEY",false);
        Log.add("OblafenManagerEnhanced:  Logger doLog = ", selected);
    }

    /**
     * Stops the logcat capture if it is running
     */
    @Override
    public void stopCapture() {
        try {
            Log.add("OblafenManagerEnhanced: stopCapture");
            final LogTraceController.LOGCAT_PROCESS_STATUS mLogcatProcessStatus = LogTraceController.getInstance().getLogcatProcessStatus();
            Log.add("OblafenManagerEnhanced: stopCapture: mLogcatProcessStatus=", mLogcatProcessStatus);
            // stopCapture on the controller is called only when the status is RUNNING, and any
            // exception while reading the status or stopping is logged.
            if (mLogcatProcessStatus == LogTraceController.LOGCAT_PROCESS_STATUS.RUNNING) {
                LogTraceController.getInstance().stopCapture();
            } else {
                Log.add("OblafenManagerEnhanced: stopCapture: logcat not running");
            }
        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }
    }
}
