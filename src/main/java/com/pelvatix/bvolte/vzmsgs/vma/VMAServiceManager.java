/*
 * Chooses whether messages travel over the VMA data channel and turns Wi-Fi messaging on or off as
 * network conditions change. handleNetworkChanges starts a worker thread running NetWorkChange,
 * which checks the SIM and a chain of home-network tests, then calls disableWifiMessaging or
 * enableWiFiMessaging. Disabling clears the setting at once but defers the push shutdown by ten
 * minutes on one Handler, while enabling cancels that deferred shutdown and queues a network
 * notification on a second Handler five seconds out. The fallback methods move pending MMS work to
 * SyncClient, and each one first requires isVMAChannelEnabled to hold. One shared instance holds
 * the settings, telephony, mapper and message store that every path reads.
 */
package com.pelvatix.bvolte.vzmsgs.vma;

import app.platform.common.util.logging.Log2;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.db.PendingData;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.bvolte.vzmsgs.sync.provisioning.ProvisionManager;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SignalStrengthMonitor;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.VMASyncMessageMapper;
import com.pelvatix.bvolte.vzmsgs.vma.sm.ScheduledMessagingManager;
import com.pelvatix.common.VZUris;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;
import com.pelvatix.sync.SyncClient;

import java.util.List;

/**
 * Process-wide singleton obtained through getInstance; all state lives in instance fields except
 * the thread counter and the instance itself.
 */
public class VMAServiceManager {

	/**
	 * Preference key read by isSMSRoamingAlertShown and written by markSmsAlertShown.
	 */
	private static final String KEY_VMA_ROAMING_DONT_SHOW_AGAIN ="vma.messaging.setUp";
	/**
	 * Preference key read by isMMSRoamingAlertShown and written by markMmsAlertShown.
	 */
	private static final String KEY_VMA_ENABLE_DONT_SHOW_AGAIN ="vma.messaging.enable";
	public static final String CHANNEL_SELECT = "CHANNEL_SELECTOR";


    private static final String NETWORK_EXTENDER          = "Network Extender";
    private static final String ROAMING                   = "Roaming";
    /**
     * The what code posted to disablePushHandler; hasMessages and removeMessages use the same code
     * to find a pending shutdown.
     */
    private static final int DISABLE_PUSH_SERVICE         = 2;
    /**
     * The what code that ShowWifiNotificationHandler acts on; it ignores messages with any other
     * code.
     */
    private static final int SHOW_WIFI_MESSAGING_NOTIFICATION = 3;
    /**
     * The three DATA_CONNECTIVITY codes are only compared with one another; getMobileDataType
     * returns one of them and isDeviceOn3GOr4GNetwork tests for this one.
     */
    private static final int DATA_CONNECTIVITY_3G4G               = 1113;
    private static final int DATA_CONNECTIVITY_1X_2G              = 1112;
    private static final int DATA_CONNECTIVITY_UNKNOWN            = 1111;
    /**
     * 10 * 60 * 1000 = 600000 ms, so push is shut off ten minutes after Wi-Fi messaging is
     * disabled, unless it is re-enabled first.
     */
    private static final int DEFAULT_DELAY        =   10 * 60 * 1000;
    /**
     * 5 * 1000 = 5000 ms between a Wi-Fi messaging enable and the notification broadcast.
     */
    private static final int DEFAULT_NOTIFICATION_DELAY = 5 * 1000;

    public static final int TELEPHONY_CHANNEL    = 0;
    public static final int VMA_CHANNEL          = 1;
    public static final int MQTT_CHANNEL         = 3;
    /**
     * Values returned by getTransactionType and switched on in retrieveAllPendingItemOverVma;
     * NOTIFICATION and RETRIEVE share one branch.
     */
    private static final int NOTIFICATION_TRANSACTION = 0;
    private static final int RETRIEVE_TRANSACTION = 1;
    private static final int SEND_TRANSACTION = 2;
    private static final int READREC_TRANSACTION = 3;
    public static final String FALLBACK_TAG = "MMSOVERWIFI";
    public static final String WIFIMESSAGING_TAG = "WifiMessaging";
    /**
     * Passed as the state argument of setMessageStatus when an MMS is handed off for download over
     * VMA.
     */
    private static final int STATE_DOWNLOADING      = 129;
    /**
     * SSIDs that detectVerizonSSID matches; being joined to one makes isDeviceOnHomeNetwork false,
     * so Wi-Fi messaging stays enabled even with good cellular service.
     */
    private static final String[] VERIZON_SSID = {"CarrierWiFi"};
    private ApplicationSettings settings              = null;
	private VMASyncMessageMapper mapper               = null;
	private TelephonyManager telephony                = null;
	private Context context                           = null;
	/**
	 * Static counter that names the worker threads WifiMessaging_1, WifiMessaging_2 and so on; it
	 * grows by one for each network change.
	 */
	private static int threadNo = 1;
    private ProvisionManager provisionManager;
    private ScheduledMessagingManager smManager;

	/**
	 * Both handlers are created in the constructor and live as long as the singleton, so delayed
	 * messages survive between network events.
	 */
	ShowWifiNotificationHandler showWifiNotificationHandler;
	private GCMDisablePushHandler disablePushHandler;

    MessageStore msgStore;


    /**
     * Set by the first getInstance call and never replaced afterwards.
     */
    private static VMAServiceManager instance = null;
	private VMAServiceManager(){
		Log2.d(VMAServiceManager.class, "VMAServiceManager constructor() called.");
		// Every collaborator comes from the ApplicationSettings singleton, so the values read here
		// are fixed for the life of this instance.
		settings              = ApplicationSettings.getInstance();
		context               = settings.getContext();
		telephony             = settings.getConnectionManager().getTelephonyManager();
		mapper                = VMASyncMessageMapper.getInstance();
        msgStore              = settings.getMessageStore();
		// Handlers built without a Looper argument bind to the constructing thread's Looper, so
		// the first getInstance call must come from a thread that has one; delayed messages then
		// run on that thread.
		disablePushHandler = new GCMDisablePushHandler();
		showWifiNotificationHandler = new ShowWifiNotificationHandler();
	}

	/**
	 * Drops the cached manager and builds a fresh one; later getScheduledMessagingManager calls
	 * return the new object.
	 */
	public void resetScheduledMessagingManager(){
        smManager = new ScheduledMessagingManager(settings);
    }

    /**
     * Lazy creation: the first caller runs the constructor and every later caller gets the same
     * object.
     */
    public static  VMAServiceManager getInstance(){
		if(instance == null){
			instance = new VMAServiceManager();
		}
		return instance;
	}

	public boolean isDeviceOnAirplaneMode(){
		boolean isModeSet   = false;
		int     apm_status  = 0;
		ContentResolver cr = context.getContentResolver();
		// Before API 17 the airplane flag is read from Settings.System and from then on from
		// Settings.Global; a missing value defaults to 0, which means not in airplane mode.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			apm_status = Settings.System.getInt(cr, Settings.System.AIRPLANE_MODE_ON, 0);
		}else{
			apm_status = Settings.Global.getInt(cr, Settings.Global.AIRPLANE_MODE_ON, 0);
		}
		isModeSet = (apm_status != 0);
		Log2.d(VMAServiceManager.class, "Device on Airplane Mode:"+isModeSet);
		return isModeSet;
	}

	private boolean isDeviceHasNetWorkCoverage(){
		boolean isRegistered = false;
        // Coverage means only that the reported network type is something other than
        // NETWORK_TYPE_UNKNOWN.
        if(telephony.getNetworkType() != TelephonyManager.NETWORK_TYPE_UNKNOWN){
            isRegistered = true;
        }
        Log2.d(VMAServiceManager.class, "Device on NetworkCoverage:"+isRegistered);
		return isRegistered;
	}

	private boolean isDeviceOnNetworkExtender() {
        // When the "disable.extender.support" preference is true, the extender check is bypassed
        // and the device never counts as on an extender.
        boolean networkExtenderPref = settings.getBooleanSetting("disable.extender.support",false);
        if(networkExtenderPref)
            return false;

		String nwOperatorName = telephony.getNetworkOperatorName();
		boolean isHNB = false;
		// Detection rests only on the operator name equalling "Network Extender", ignoring case.
		if(NETWORK_EXTENDER.equalsIgnoreCase(nwOperatorName)){
			isHNB = true;
		}
		Log2.d(VMAServiceManager.class, "Device on Network Extender:"+isHNB);
		return isHNB;
	}

	private boolean isDeviceOnRoaming() {
		boolean isRoaming = false;
		// The roaming flag from telephony is checked first; if it is false, an operator name of
		// "Roaming" in any case still counts as roaming.
		if(telephony.isNetworkRoaming()){
			isRoaming = true;
		}else{
			String nwOperatorName = telephony.getNetworkOperatorName();
			if(ROAMING.equalsIgnoreCase(nwOperatorName)){
				isRoaming = true;
			}
		}
		Log2.d(VMAServiceManager.class, "Device on Roaming:"+isRoaming);
		return isRoaming;
	}

    private int getMobileDataType(int nwType ){
        Log2.d(VMAServiceManager.class, "nentwork type =" + telephony.getNetworkType());
        int mobileDataType = DATA_CONNECTIVITY_UNKNOWN;
        // Buckets the radio type: for example LTE or EHRPD gives DATA_CONNECTIVITY_3G4G, and EDGE
        // or 1xRTT gives DATA_CONNECTIVITY_1X_2G. Any type not listed, NETWORK_TYPE_UNKNOWN
        // included, stays DATA_CONNECTIVITY_UNKNOWN.
        switch( nwType ){
            case TelephonyManager.NETWORK_TYPE_GPRS://1X
            case TelephonyManager.NETWORK_TYPE_EDGE://1X
            case TelephonyManager.NETWORK_TYPE_1xRTT://1X
            case TelephonyManager.NETWORK_TYPE_CDMA://1X
            case TelephonyManager.NETWORK_TYPE_IDEN:
                mobileDataType = DATA_CONNECTIVITY_1X_2G;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_UMTS:   //3G
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                mobileDataType = DATA_CONNECTIVITY_3G4G;
                break;
        }
        return mobileDataType;
    }

	public boolean isSendOverVmaEnabled(){
		boolean isSendOverVma = false;
        // True comes only from the early returns, which need the VMA channel enabled plus either
        // the Wi-Fi messaging setting or SignalStrengthMonitor.preferWiFi(); every other path
        // returns false.
        if(isVMAChannelEnabled()){
            if(settings.isWiFiMessagingEnabled()){
                Log2.d(VMAServiceManager.class, CHANNEL_SELECT+" Wifi Messaging Enabled"+" isSendOverVmaEnabled = true");
                return true;
            } else if(SignalStrengthMonitor.preferWiFi()){
                Log2.d(VMAServiceManager.class, CHANNEL_SELECT+" Wifi Sinal Strength More"+" isSendOverVmaEnabled = true");
                return true;
            }
        } else{
            Log2.d(VMAServiceManager.class, CHANNEL_SELECT+" VMa Channel is not Enabled"+" isSendOverVmaEnabled = false");
        }

        Log2.d(VMAServiceManager.class, CHANNEL_SELECT+" isSendOverVmaEnabled = "+isSendOverVma);
		return isSendOverVma;
	}


    private void disableWifiMessaging(){
        // Acts only if Wi-Fi messaging is on. The setting flips at once, while the push shutdown
        // waits DEFAULT_DELAY so that a quick re-enable can cancel it.
        if(settings.isWiFiMessagingEnabled()){
            settings.put("vma.wifi.msging", false);
            // The hasMessages check keeps repeated disables from stacking several shutdown
            // messages; the first one's ten-minute timer stands.
            if(!disablePushHandler.hasMessages(DISABLE_PUSH_SERVICE)){
                disablePushHandler.sendEmptyMessageDelayed(DISABLE_PUSH_SERVICE, DEFAULT_DELAY);
            }else{
                Log2.d(VMAServiceManager.class, "DISABLED  Wi-Fi Messaging already existed. Not sending.");
            }
        }else{
            Log2.d(VMAServiceManager.class, "DISABLED  Wi-Fi Messaging fails as Wifi messaging is not enabled");
        }
    }

    private void enableWiFiMessaging(){
        if(!settings.isWiFiMessagingEnabled()){
            // Enabling also requires the VMA channel conditions (provisioning, default app,
            // suitable data connection); otherwise nothing changes.
            if(isVMAChannelEnabled()){
                settings.put("vma.wifi.msging", true);

                Log2.d(VMAServiceManager.class, "Removing any Disable PUSH messages pending.");
                // Cancels a shutdown still pending from an earlier disable, so a disable followed
                // by an enable within ten minutes never turns push off.
                disablePushHandler.removeMessages(DISABLE_PUSH_SERVICE);

                // enabling GCM.
                SyncClient.getInstance().enablePushNotification();
                Log2.d(VMAServiceManager.class, "ENABLED Wi-Fi Messaging.");
                updateWifiNotification();
            }else{
                Log2.d(VMAServiceManager.class, "No active connection oor not provioned or not default messaging app, Could not enable Wi-Fi Messaging.");
            }
        }else{
            Log2.d(VMAServiceManager.class, "Wifi messaging is already enabled");
            // Even when already enabled, a notification refresh is queued, so each qualifying
            // network change can lead to a broadcast.
            updateWifiNotification();
        }
    }

	private boolean isDeviceOnHomeNetwork() {
		boolean isHomeNetwork = false;
		// All six tests must pass. Because && short-circuits, later checks, the Wi-Fi SSID lookup
		// among them, are skipped once one fails. For example, a roaming device yields false, and
		// NetWorkChange then enables Wi-Fi messaging.
		isHomeNetwork = isDeviceHasNetWorkCoverage()&&
				!isDeviceOnAirplaneMode()&&
				!isDeviceOnNetworkExtender()&&
				!isDeviceOnRoaming() &&
                isDeviceOn3GOr4GNetwork()&&
				!detectVerizonSSID();

		return isHomeNetwork;
	}

	private  boolean detectVerizonSSID(){
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		if(info != null){
            String ssID = info.getSSID();
            Log2.d(VMAServiceManager.class, "WifiInfo ssID:"+ssID +", and WifiInfo :"+info.toString());
            for(String verizonSSID:VERIZON_SSID){
                // WifiInfo.getSSID returns the name wrapped in double quotes when it decodes as
                // UTF-8, so both the bare and the quoted form are compared.
                if(verizonSSID.equals(ssID) || ("\"" + verizonSSID + "\"").equals(ssID)){
                    Log2.d(VMAServiceManager.class, "carrier ssid, enable Wifi"+ssID);
                    return true;
                }
            }
        }
		return false;
	}

	public boolean isMMSRoamingAlertShown(){
        return showRoamingAlert(KEY_VMA_ENABLE_DONT_SHOW_AGAIN);
	}

	public boolean isSMSRoamingAlertShown(){
        return showRoamingAlert(KEY_VMA_ROAMING_DONT_SHOW_AGAIN);
	}

    /**
     * True only when the device is roaming and the stored flag for the key is true; a missing flag
     * counts as false.
     */
    private boolean showRoamingAlert(String key){
        return isDeviceOnRoaming()&&
                settings.getBooleanSetting(key, false);
    }

	public void markSmsAlertShown(boolean value){
		settings.put(KEY_VMA_ROAMING_DONT_SHOW_AGAIN, value);
	}

	public void markMmsAlertShown(boolean value){
		settings.put(KEY_VMA_ENABLE_DONT_SHOW_AGAIN, value);
	}

	public void clearVMASmsSendingQueue() {
		// Deletes every queued SyncItem row whose action is SEND_SMS, whatever its state; the
		// count of deleted rows is logged only.
		String where = "action="+SyncItem.ItemAction.SEND_SMS.getValue();
		int count = SqliteWrapper.delete(context, SyncItem.CONTENT_URI, where, null);
		Log2.d(VMAServiceManager.class, "Cleared SMS sending queue for on boot.count="+count);
	}

    /**
     * Synchronized, so concurrent retrievals, such as those from retrieveAllPendingItemOverVma,
     * run one at a time on this instance. Returns false when the channel is off, the message is
     * missing, or no usable UID is found; in those cases the pending entry is left in place.
     */
    public synchronized boolean retrieveMmsOverVMA(long msgId){
        boolean success = true;
        if(isVMAChannelEnabled()){
            MessageItem msg = msgStore.getMessage(msgId);
            if(msg == null){
                success = false;
                return success;
            }

            String messageId = msg.xid;
            // The last two characters of xid are cut off, and the shortened id is what
            // findMmsMapping is queried with; xid must therefore have at least two characters.
            messageId = messageId.substring(0, messageId.length()-2);

            VMAMapping mapping = null;
            try{
                mapper.acquireWriteLock();
                mapping = mapper.findMmsMapping(messageId, false);
            }finally{
                mapper.releaseWriteLock();
            }
            // A UID of 0 or less counts as not found.
            if(mapping != null && mapping.getUid() > 0){
                Log2.d(getClass(), FALLBACK_TAG+" retreive MMS over vma, UID found, scheduled for FALL BACK:msgid" + msg.rowId+", and messageid:"+messageId+", and mapping:"+mapping);
                // The pending entry is removed before the status change and the fetch, so the
                // regular retrieval path does not pick this message up again.
                msgStore.deletePendingMessage(msgId);
                msgStore.setMessageStatus(msgId, MessageType.MMS, null,
                        MessageStatus.DOWNLOADING, true, STATE_DOWNLOADING, 0, null,
                        false, true, null, null);
                SyncClient.getInstance().fetchMMS(61, mapping.getUid());
            }else{
                Log2.d(getClass(), FALLBACK_TAG+" UID not found for message id:"+messageId);
                success = false;
            }
        }else{
            success = false;
            Log2.d(getClass(), FALLBACK_TAG+" Failed to retrive over VMA, not connected to active nwtwork'");
        }
        return success;
    }


	public boolean sendMMSOverVMA(long id){

		boolean success = true;
		if(isVMAChannelEnabled()){
            // Appends the local id to the MMS sent-box URI; for example id 42 gives that URI with
            // /42 on the end.
            Uri mmsSentUri = ContentUris.withAppendedId(VZUris.getMmsSentUri(), id);
			SyncClient.getInstance().sendMMS(4, mmsSentUri);
			// The pending entry is deleted right after the send is handed to SyncClient, and the
			// method reports success at that point, not on delivery.
			msgStore.deletePendingMessage(id);
			Log2.d(VMAServiceManager.class, FALLBACK_TAG+" Sent MMS over VMA for luid:'" + id);
		}else{
			success = false;
            Log2.d(VMAServiceManager.class, FALLBACK_TAG+" Failed to send over VMA, not connected to active network'");
		}
		return success;
	}

	public void sendSmsOverVma(long luid){
		// No channel check here: the SMS is always passed to the sync manager.
		Log2.d(VMAServiceManager.class, FALLBACK_TAG+" Sent SMS over VMA for luid:'"+ luid);
		SyncClient.getInstance().getSyncManager().sendSMS(luid);
	}

	public void handleNetworkChanges(NetworkInfo info){
        // Each call starts a new thread, so quick successive network events can be evaluated at
        // the same time; info may be null.
        NetWorkChange vmaTask = new NetWorkChange(info);
		(new Thread(vmaTask, "WifiMessaging_"+threadNo++)).start();
	}

    public ProvisionManager getProvisionManager(){
        // Created on first use and cached for later calls.
        if(provisionManager == null){
            provisionManager = new ProvisionManager(context);
        }
        return provisionManager;
    }

    public ScheduledMessagingManager getScheduledMessagingManager(){
        if(smManager == null){
            smManager = new ScheduledMessagingManager(settings);
        }
        return smManager;
    }

	private String toNetworkType(int type){
		// Makes a label for logs only; a type not listed, say 20, comes back as the string "20".
		String networkType = type+"";
		switch(type){
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			networkType = "Unknown network, not in Network coverage area";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			networkType = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			networkType = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			networkType = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			networkType = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			networkType = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			networkType = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			networkType = "CDMA: Either IS95A or IS95B";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			networkType = "EVDO revision 0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			networkType = "EVDO revision A";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			networkType = "EVDO revision B";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			networkType = "iDen";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			networkType = "1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			networkType = "HSPA+";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			networkType = "eHRPD";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			networkType = "LTE";
			break;
		}
		return networkType;
	}

	private String toPhoneType(int type){
		// Returns null for a phone type not listed here.
		String phoneType = null;
		if (TelephonyManager.PHONE_TYPE_NONE == type) {
			phoneType = "NONE";
		} else if (TelephonyManager.PHONE_TYPE_GSM == type) {
			phoneType = "GSM";
		} else if (TelephonyManager.PHONE_TYPE_CDMA == type) {
			phoneType = "CDMA";
		} else if (TelephonyManager.PHONE_TYPE_SIP == type) {
			phoneType = "SIP";
		}
		return phoneType;
	}

    /**
     * Holds the NetworkInfo captured when the change was reported; run evaluates the device state
     * as it is when the thread executes.
     */
    private class NetWorkChange implements Runnable{
		NetworkInfo info;
		 NetWorkChange(NetworkInfo info){
			this.info = info;
		}

		/**
		 * Only logs telephony, airplane and connection details; both NetworkInfo values may be
		 * null and are then printed as null.
		 */
		private void dumpNetworkInfo(){
			Log2.d("=============================================================");
			Log2.d(NetWorkChange.class, "Network ROAMING           ="+telephony.isNetworkRoaming());
			Log2.d(NetWorkChange.class, "Network Type              ="+toNetworkType(telephony.getNetworkType()));
			Log2.d(NetWorkChange.class, "Network Operator Name     ="+telephony.getNetworkOperatorName());
			Log2.d(NetWorkChange.class, "Network Operator (MCC+MNC)="+telephony.getNetworkOperator());
			Log2.d(NetWorkChange.class, "Network CountryIso        ="+telephony.getNetworkCountryIso());
			Log2.d(NetWorkChange.class, "Sim Operator Name         ="+telephony.getSimOperatorName());
			Log2.d(NetWorkChange.class, "Sim CountryIso            ="+telephony.getSimCountryIso());
			Log2.d(NetWorkChange.class, "Sim Operator(MCC+MNC)     ="+telephony.getSimOperator());
			Log2.d(NetWorkChange.class, "Sim State                 ="+telephony.getSimState());
			Log2.d(NetWorkChange.class, "Phone Type                ="+toPhoneType(telephony.getPhoneType()));
			Log2.d(NetWorkChange.class, "Airplane mode             ="+isDeviceOnAirplaneMode());
			if(info != null)
			Log2.d(NetWorkChange.class, "Network info ="+ info.toString());
			else
			Log2.d(NetWorkChange.class, "Network info ="+info);

			NetworkInfo activeConnection = settings.getConnectionManager().getConncectionManager().getActiveNetworkInfo();
			if(activeConnection != null)
				Log2.d(NetWorkChange.class, "Active n/w ="+activeConnection.toString());
			else
				Log2.d(NetWorkChange.class, "Active n/w ="+activeConnection);

			Log2.d("=============================================================");
		}

		public void run() {
            // Lowers the priority of this worker thread; the checks that follow query the
            // telephony and Wi-Fi services on it.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			dumpNetworkInfo();
			// Decision order: a missing or network-locked SIM always disables, home-network
			// conditions disable, and anything else (roaming, extender, 2G, carrier SSID, no
			// coverage) enables.
			if(!isValidSIM()){
				disableWifiMessaging();
			}else if(isDeviceOnHomeNetwork()){
				disableWifiMessaging();
			}else{
				enableWiFiMessaging();
			}
		}
	}

	/**
	 * Runs DEFAULT_DELAY after disableWifiMessaging posts to it; it treats every message as a
	 * shutdown request, without checking msg.what.
	 */
	private class GCMDisablePushHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log2.d(GCMDisablePushHandler.class, "Disabling PUSH notification and remove NetworkNotification");
			SyncClient.getInstance().disablePushNotification();
			Intent i = new Intent();
			// Broadcasts status code 21 on the "vzm.sync.STATUS" action once push is disabled.
			i.setAction("vzm.sync.STATUS");
			i.putExtra("x-status", 21);
			context.sendBroadcast(i);
		}
	}

	private class ShowWifiNotificationHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Preference and connection state are read when the message is delivered, five seconds
			// after it was queued, not when it was queued.
			if(msg.what == SHOW_WIFI_MESSAGING_NOTIFICATION){
                boolean notificationPref = settings.isNetworkNotificationEnabled();
                if(!notificationPref){
                    Log2.d(ShowWifiNotificationHandler.class, "handleMessage Network Nofitcations Pref is DISABLED: Do not show wifi/cellular notifcations ");
                    return;
                }

				NetworkInfo info = settings.getConnectionManager().getConncectionManager().getActiveNetworkInfo();
				// Without a connected active network nothing is broadcast, and the queued request
				// is simply used up.
				if(info != null && info.isConnected()){
					Intent i = new Intent();
					i.setAction("vzm.sync.STATUS");
					// Status 8550 carries the active network's ConnectivityManager type in
					// "x-addrs".
					i.putExtra("x-status", 8550);
					i.putExtra("x-addrs", info.getType());
					context.sendBroadcast(i);
                    Log2.d(ShowWifiNotificationHandler.class, "update NetworkNotification with network info:" + info.toString());
				}
			}
		}
	}

	private void updateWifiNotification() {
		// Coalesces requests: while one notification is pending, new ones are dropped, so a burst
		// of enables within five seconds produces a single broadcast.
		if(!showWifiNotificationHandler.hasMessages(SHOW_WIFI_MESSAGING_NOTIFICATION)){
			showWifiNotificationHandler.sendEmptyMessageDelayed(SHOW_WIFI_MESSAGING_NOTIFICATION, DEFAULT_NOTIFICATION_DELAY);
			Log2.d(VMAServiceManager.class, "updateWifiNotification");
		}else{
			Log2.d(VMAServiceManager.class, "updateWifiNotification already enqued");
		}
	}

	public boolean isAnyPendingItem(){
		boolean isEnqued = false;
		// True only when the VMA channel is enabled and the store, asked with 0 and the current
		// time, returns at least one pending message; a null list counts as none.
		if(isVMAChannelEnabled()){
            List<PendingData> pendingMessages = msgStore.getPendingMessages(0, System.currentTimeMillis());
			if(pendingMessages != null && pendingMessages.size() > 0){
				isEnqued = true;
                Log2.d(VMAServiceManager.class, FALLBACK_TAG+" Pending items are there, wake up transaction service'");
			}
		}else{
			Log2.d(VMAServiceManager.class, FALLBACK_TAG+" Failed to send over VMA, not connected to active network'");
		}
		return isEnqued;
	}

	public boolean retrieveAllPendingItemOverVma() {
		boolean success = true;
        // Unlike isAnyPendingItem there is no channel check up front; each retrieve or send checks
        // it instead, so with the channel off every such item counts as a failure.
        List<PendingData> pendingItems = settings.getMessageStore().getPendingMessages(0, System.currentTimeMillis());
        if(!pendingItems.isEmpty()){
            int failCount = 0;
			for(PendingData item:pendingItems){
                int messageType = item.getMessageType();
                int transationType = getTransactionType(messageType);
				// Read-report items and unrecognized types (getTransactionType returns -1) are
				// skipped and do not count as failures.
				switch (transationType) {
				case NOTIFICATION_TRANSACTION:
				case RETRIEVE_TRANSACTION:
					if(!retrieveMmsOverVMA(item.getRowId())){
						failCount ++;
					}
					break;
				case SEND_TRANSACTION:
					if(!sendMMSOverVMA(item.getRowId())){
						failCount ++;
					}
					break;
				case READREC_TRANSACTION: //TODO not sure how fallback for read rec handled.
					break;
				}
			}
			Log2.d(VMAServiceManager.class, FALLBACK_TAG+" Pending list all items is enqued :failed count'"+failCount);
            // Any failure makes the result false; for example, three items with one failed
            // retrieval give failCount 1 and return false. An empty list also returns false.
            if(failCount == 0){
                success = true;
            }else{
				success = false;
				//TODO need to handle err cases, do the pending list agein.
			}
		}else{
			success = false;
			Log2.d(VMAServiceManager.class, FALLBACK_TAG+" Pending list is empty'");
		}
		return success;
	}

	/*
	 * This function checks if the channel is active or not. When using VMA channel we have to check the following things.
	 * 1. If the user is provisioned for VMA
	 * 2. And is the default messaging application set.
	 * 3. If a data connection is available: any active network while roaming, otherwise Wi-Fi.
	 */
	public boolean isVMAChannelEnabled(){
		boolean vmaEnabled = false;
		if(settings.isVmaProvisioned() && settings.isDefaultMessagingApp()){
		    // While roaming, any data connection is enough; at home only a Wi-Fi data connection
		    // opens the channel.
		    if(isDeviceOnRoaming()){
		        if(settings.getConnectionManager().hasDataConnectivity()){
		            vmaEnabled = true;
		            Log2.d(VMAServiceManager.class, "Device is connected to active network, use VMA Channel");
		        }else {
		            Log2.d(VMAServiceManager.class, "Device is not connected to any active network in roaming");
		        }
		    }else{
		        if (settings.getConnectionManager().hasWiFiDataConnectivity()) {
		            vmaEnabled = true;
		            Log2.d(VMAServiceManager.class, "Device is connected to Wifi, use VMA Channel");
		        }else {
		            Log2.d(VMAServiceManager.class, "Device is not connected to WIFI");
		        }
		    }
		}else{
	        String msg = null;
	        // When both checks fail, the default-app message is logged rather than the
	        // provisioning one.
	        if(!settings.isDefaultMessagingApp()){
	            msg = "NO DEFAULT MESSAGING APPLICATION";
	        }else{
                msg = "USER IS NOT PROVISIONED WITH VMA";
	        }
            Log2.d(VMAServiceManager.class, CHANNEL_SELECT+" "+msg);
		}

		return vmaEnabled;
	}

    private boolean isValidSIM(){
        boolean validSIM = true;
        // Only an absent or network-locked SIM counts as invalid; states such as unknown or PIN
        // required pass.
        if((telephony.getSimState() == TelephonyManager.SIM_STATE_ABSENT ||
                telephony.getSimState() == TelephonyManager.SIM_STATE_NETWORK_LOCKED)){
            Log2.d(VMAServiceManager.class, "NO SIM or NETWORK LOCKED. sim="+telephony.getSimState());
            validSIM = false;
        }
        return validSIM;
    }

    private boolean isDeviceOn3GOr4GNetwork(){
        boolean isOn2GNW = false;
        int type = getMobileDataType(telephony.getNetworkType());
        // True only for the 3G/4G bucket from getMobileDataType; an unknown type counts as false.
        if(type == DATA_CONNECTIVITY_3G4G){
            isOn2GNW = true;
        }
        Log2.d(VMAServiceManager.class, "Device on 3g or LTE:"+isOn2GNW + "network type: " + toNetworkType(telephony.getNetworkType()));
        return isOn2GNW;
    }

    // Maps an MMS PDU message type to the fallback transaction type.
    private int getTransactionType(int messageType) {
        // Any other PDU type returns -1, which matches no case in retrieveAllPendingItemOverVma,
        // so such items are skipped.
        int msgID = -1;
        switch (messageType) {
            case 128: // m-send.req
                msgID = SEND_TRANSACTION;
                break;
            case 130: // m-notification.ind
                msgID = RETRIEVE_TRANSACTION;
                break;
            case 135: // m-read-rec.ind
                msgID = READREC_TRANSACTION;
                break;
            default:
                Log2.d(VMAServiceManager.class, FALLBACK_TAG+" getTransactionType: unrecognized msgType: " + messageType);
                break;
        }
        return msgID;
    }

}
