/*
 * Wraps a native SIP client behind the OblafenClientAbstract API, turning Java calls into native
 * calls and handling the provisioning, registration, emergency-address, end-user-message and PRID
 * results it gets back. The constructor only prepares the native file system and helper classes;
 * init must run next, because it builds the ProvisioningManager, the Network value, the native
 * client and the named feature services that most other methods use. Results come back through the
 * private on* handlers, which update fields such as the cached PRID, the registration error
 * details and the pending EULA hash, drive provisioningManager, and pass each event to the
 * inherited listener lists. Client state is always read from native, while setClientState
 * publishes changes. release tears down the services, helper objects and native client, so no
 * other method should be called after it.
 */
package com.meldevo.oblafen;

import app.rcs.chat.core.internal.setup.init.RcsLibrary;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telecom.Connection;
import android.text.TextUtils;

import com.oblafen.service.OblafenClientListener;
import com.oblafen.service.RcsServiceHandler;
import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.beam.models.PridDevice;
import com.meldevo.ndk.broadworks.BroadworksXsi;
import com.meldevo.ndk.broadworks.impl.Factory;
import com.meldevo.ndk.client.Constants;
import com.meldevo.ndk.rcs.RcsServices;
import com.meldevo.oblafen.chat.ChatServiceImpl;
import com.meldevo.oblafen.chat.GroupChatServiceImpl;
import com.meldevo.oblafen.chat.LocationServiceImpl;
import com.meldevo.oblafen.chat.MessageStoreServiceImpl;
import com.meldevo.oblafen.chatbot.ChatbotServiceImpl;
import com.meldevo.oblafen.ft.FileTransferServiceImpl;
import com.meldevo.oblafen.provisioning.ProvisioningManager;
import com.meldevo.oblafen.session.SharedSessionServiceImpl;
import com.meldevo.oblafen.telephony.BroadworksAnywhereServiceImpl;
import com.meldevo.oblafen.telephony.BroadworksCallParkImpl;
import com.meldevo.oblafen.telephony.BroadworksCallsServiceImpl;
import com.meldevo.oblafen.telephony.BroadworksFeaturesImpl;
import com.meldevo.oblafen.telephony.BroadworksScaImpl;
import com.meldevo.oblafen.telephony.TelephonyServiceAbstract;
import com.meldevo.oblafen.telephony.TelephonyServiceImpl;
import com.meldevo.oblafen.uce.UCEServiceImpl;
import com.meldevo.oblafen.utils.EnhancedCallLogManagerImpl;
import com.meldevo.oblafen.voicemail.VoicemailServiceImpl;
import com.meldevo.nexosservice.R;
import com.meldevo.utils.ApplicationUtils;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;
import com.meldevo.utils.StringUtils;
import com.meldevo.utils.threads.ThreadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oblafen.ClientState;
import oblafen.EmergencyAddress;
import oblafen.EndUserConfirmation;
import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.PridResponseListener;
import oblafen.ProvisioningFault;
import oblafen.RegInfoContact;
import oblafen.RegistrationFault;
import oblafen.Uri;
import oblafen.UriFormat;
import oblafen.multimdn.MDNEntry;
import oblafen.multimdn.db.MultiMdnDBFacade;
import oblafen.provisioning.ProvisioningListener;
import oblafen.provisioning.ProvisioningStep;
import oblafen.settings.Network;
import oblafen.settings.PreferencesController;
import oblafen.telephony.BroadworksCallPark;
import oblafen.telephony.BroadworksFeatures;
import oblafen.telephony.BroadworksSca;
import oblafen.telephony.EnhancedCallLogManager;
import oblafen.voicemail.VoicemailService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The services map, context, oblafenManager, normalizedPhoneNumber, oblafenClientId, the
 * isSigningIn and isProvisionEventSent flags, regErrorCode, regErrorInfo and the listener lists
 * are not declared here and so come from the superclass; this class fills and reads them.
 */
public class OblafenClientImpl extends OblafenClientAbstract {

	/**
	 * Upper bound on the blocking poll in waitForSignedOut; with 500 ms sleeps between checks it
	 * gives up after roughly ten polls if native never reports STATE_UNREGISTERED.
	 */
	private static final long	MAX_SIGNOUT_DELAY				= 5000;	// 5s

	/**
	 * Transport codes for SIP connections; addProxy passes its transport int to native as it is,
	 * so callers are expected to use one of these three values.
	 */
	public static final int SIP_TRANSPORT_UDP = 0;
	public static final int SIP_TRANSPORT_TCP = 1;
	public static final int SIP_TRANSPORT_TLS = 2;

	/**
	 * Stack event ids as delivered to onStackEvent; only STACK_EVENT_NO_PROVISIONING leads to any
	 * action there, and the other ids are only logged.
	 */
	private static final int	STACK_EVENT_403_RECEIVED		= 1;
	private static final int	STACK_EVENT_ADDRESS_CHANGED		= 2;
	private static final int 	STACK_EVENT_INVITE_TIMEOUT		= 3;
	private static final int	STACK_EVENT_NO_RESPONSE			= 4;
	private static final int	STACK_EVENT_NO_PROVISIONING		= 11;

	/**
	 * The SIP client handle returned here is what getSipClientPeer hands to the XSI and RCS
	 * factories, so those objects depend on the native client created in init.
	 */
	public native long nativeGetUceService();
	public native long nativeGetSipClient();

	private static String		TAG					= OblafenClientImpl.class.getSimpleName();

	/**
	 * Built from the network name in init; getNetworkName and isRestartOnDeprovisioning
	 * dereference it, so both need init to have run first.
	 */
	private Network				network;

	private String				domain;

	private long				peer;

	/**
	 * Both set together by onOpenWebPage and returned by getProvUrl and getProvProtocol; they stay
	 * null until a web page has been requested.
	 */
	private String				protocol;
	private String				url;
	/**
	 * Cache for getOwnPrid: filled lazily from native on first use and reset to null in
	 * onProvisioningSucceeded so the next read picks up the new value.
	 */
	private String				prid;
	private String				unknownContactName	= "unknown";

	/**
	 * Set by onEmergencyAddressNeeded when it moves to STATE_VERIFYING_MDN; the next
	 * STATE_REGISTERED in onClientStateChange skips one PRID list request and then clears it, so
	 * it suppresses exactly one check.
	 */
	private boolean				ignoreFirstPridCheck;

	/**
	 * True from a sign-in timeout until the next successful registration, sign-in failure or
	 * sign-in attempt; read by isSignInTimingOut.
	 */
	private boolean				isTimingOut;

	/**
	 * These three helpers are built in init only when FlavorConfig.isVerizonOneTalk is set, so
	 * their getters return null in every other flavor and release skips the null ones.
	 */
	private BroadworksCallParkImpl broadworksCallPark;
	private BroadworksFeaturesImpl broadworksFeatures;
	private BroadworksScaImpl		broadworksSca;
	private EnhancedCallLogManagerImpl enhancedCallLogManagerImpl;

	/**
	 * Built in instantiateServices under the same flavor flag and shared by the two telephony
	 * services created there; release calls quit on it.
	 */
	private BroadworksXsi		broadworksXsi;

	/**
	 * Created by onServicesReadyToInit and handed to every RcsServiceHandler service; it may
	 * already exist when instantiateServices runs, in which case the new services get it at once.
	 */
	private RcsServices rcsServices;

	/**
	 * Hash of the last EULA text that was not yet accepted, set by isEndUserMessageAutoAccepted
	 * and stored as accepted, then cleared, by acceptEndUserMessage.
	 */
	private String				lastReceivedEulaHash;
	/**
	 * Both filled only by onSignInFailed and kept until the next failure; a later successful
	 * registration does not reset them.
	 */
	private int					regFailedSipStatusCode;
	private String				regFailedWarning;
	/**
	 * Replaced as a whole on every reg-info notification; no entries are merged with the previous
	 * array.
	 */
	RegInfoContact[] regInfoContact;

	private boolean				doSignIn			= false;
	/**
	 * Remembered from the last removePridRequest call and later passed to
	 * isRestartOnDeprovisioning by the deprovisioning paths, so a removal asked with restart=true
	 * also makes a following deprovision restart the app.
	 */
	private boolean				restartAppOnPridRemoved	= false;
	/**
	 * Guard used by restartApplication so this instance asks for at most one application restart,
	 * even when several deprovisioning events arrive.
	 */
	private boolean				isRestarting			= false;

	/**
	 * Created in init; most callers use it without a null check, so provisioning calls made before
	 * init fail with a NullPointerException.
	 */
	private ProvisioningManager	provisioningManager;

	static {
		// Runs once when the class loads, before any instance exists, so the native side is ready
		// before the constructor calls its first native method.
		nativeInit();
	}

	/**
	 * Only file system paths and helper setup happen here; the native client object itself is
	 * created later by nativeNew inside init.
	 */
	public OblafenClientImpl(Context context, OblafenManagerImpl lib, String normalizedPhoneNumber, String oblafenClientId) {
		super(context);
		oblafenManager = lib;
		this.normalizedPhoneNumber = normalizedPhoneNumber;
		this.oblafenClientId = oblafenClientId;

		Log.addLog(TAG, ": <CREATOR>: nativeInitOSFilesystem");
		String externalPath = FileUtils.getExternalFolderPath(context);
		String internalPath = FileUtils.getInternalFolderPath(context);
		Log.addLog(TAG, ": <CREATOR>: internalPath=", internalPath, " externalPath=", externalPath);
		// The native library folder is passed along with the storage paths so native code can find
		// the app's native libraries and its files folders.
		nativeInitOSFilesystem(context.getApplicationInfo().nativeLibraryDir, internalPath, externalPath);
		Log.addLog(TAG, ": <CREATOR> nativeInitOSFilesystemEnd");

		NetworkAccessHelper.nativeInit(context);
		SecurityHelper.init();
	}

	/**
	 * Copies a stored, non-empty push token into the manager config and turns on push
	 * notifications and UI alerts; with no token or an empty one the config is left as it was.
	 * Called after each successful provisioning.
	 */
	private void addFcmIfAvailable() {
		Log.add(TAG, ": addFcmIfAvailable");
		String fcmToken = PreferencesController.getPreference(context , "USER_PREF_FCM_TOKEN",
				null);
		if (!TextUtils.isEmpty(fcmToken)) {
			Log.addLog(TAG, ": addFcmIfAvailable: token present");
			oblafenManager.setConfig("PushNotification.Enabled", "1");
			oblafenManager.setConfig("PushNotification.UIAlert.Allowed", "1");
			oblafenManager.setConfig("PushNotification.Token", fcmToken);
		}
	}

	private static native boolean nativeInit();
	private native void nativeNew(long oblafenPointer, String phoneNumber, String clientId);

	/**
	 * Passes the native library folder and the internal and external storage folders to native.
	 */
	private static native void nativeInitOSFilesystem(String appNativeLibPath, String internalPath,
			String externalPath);

	/**
	 * Sets the native data directory to the application's database folder.
	 */
	public static void configDbDirectory(Context context) {
		Log.addLog(TAG, ": configDbDirectory");
		// Only the parent of this path is used, which is the app's database folder; the file
		// itself need not exist.
		setAppDataDirectory(context.getDatabasePath("dummy.db3").getParent());
	}

	/**
	 * Deletes the given files in the folder, keeping only the newest ones by name.
	 */
	private void deleteOldFiles(String folder, ArrayList<String> fileNames, int keepCount) {
		// Sorting ascending and then reversing leaves the names in descending order, so the first
		// keepCount entries survive. Example: names a1, a3, a2 with keepCount 2 become a3, a2, a1
		// and only a1 is deleted. A keepCount equal to or above the size deletes nothing, and each
		// delete has its own catch so one failure does not stop the rest.
		try {
			if (fileNames != null && fileNames.size() > 0) {
				Collections.sort(fileNames);
				Collections.reverse(fileNames);
				int size = fileNames.size();
				for (int i = keepCount; i < size; i++) {
					try {
						String fileName = fileNames.get(i);
						// The folder and name are joined as plain strings, so the folder must end
						// with a separator.
						boolean deleted = new File(folder + fileName).delete();
						Log.addLog(TAG, ": deleteOldLogs: ", fileName, ", deleted=", deleted);
					} catch (Exception e) {
						Log.printStackTrace(e);
					}
				}
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}

	private void deleteOldPcapFiles() {
		try {
			// File.list returns null when the folder cannot be read; the loop then throws, and the
			// outer catch only logs it.
			String[] fileNames = new File("/sdcard/").list();
			ArrayList<String> captureFiles = new ArrayList<>(5);
			ArrayList<String> logFiles = new ArrayList<>(5);
			for (String fileName : fileNames) {
				// Capture files and log files are collected into separate lists so that each kind
				// keeps its own two newest files.
				if (fileName != null && fileName.startsWith("beam-")
						&& (fileName.endsWith(".pcap") || fileName.endsWith(".sdump"))) {
					captureFiles.add(fileName);
				} else if (fileName != null && fileName.startsWith("joyn_log_") && fileName.endsWith(".log")) {
					logFiles.add(fileName);
				}
			}
			deleteOldFiles("/sdcard/", captureFiles, 2);
			deleteOldFiles("/sdcard/", logFiles, 2);
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}

	private native void nativeInitClient(String domain, String domainPort, String proxy);

	private native void nativeRebindSockets(int mask);

	private native void nativeResumeSignIn(int mask);

	private native void nativeResetDisabled();

	private native void nativeDisposeSystemMessage(String msgId);

	private native void nativeAcceptEndUserMessage(String acceptedMessage, String displayedName);

	private native void nativeGetAspToken();

	private native boolean nativeIsProvisioned();

	private native boolean nativeIsWifiCallingActive();

	private native String nativeGetDefaultDevId();

	private native String nativeFormatNumberForLocal(String phoneNumber);

	private native String nativeFormatUriFromPhoneNumber(String phoneNumber);

	private native String nativeFormatUriFromPhoneNumberForCall(String phoneNumber);

	private native String nativeFormatUriFromPhoneNumberForCapabilitiesPolling(String phoneNumber);

	private native boolean nativeIsLocalIdentity(String uri);

	private native String nativeGetLocalIdentity();

	private native String[] nativeGetLocalIdentities();

	private native void nativeRequestPridList();

	private native void nativeSetDeviceName(String deviceName);

	private native void nativeRemovePrid(String prid);

	private native String nativeGetOwnPrid();

	private static native void nativeSetConfig(String varName, String value);

	private static native String nativeGetConfig(String varName);

	private native String nativeGetTransactionId();

	private native String nativeGetConnectedProxy();

	private native int nativeGetConnectionState();

	private native void nativeInitProvisioning(String imsi);

	private native void nativeClearProvisioningData();

	private native void nativeClearProvPersonalData(int deprovisionReason);

	private native void nativeProvisioning();

	private native void nativeExpireProvData();

	private native void nativeReinitProvisioning();

	private native void nativeInputCredentials(String SUBSCRIBER, String CREDENTIAL, String phoneNumber);

	private native void nativeResetProvisioning();

	private native String nativeGetPrid();

	private native String nativeGetOwnUserId();

	private native String nativeGetOmaConfigFromPath(String configPath);

	private native String nativeGetDeviceName();

	private native void nativeSetEmergencyAddress(String response, boolean b);

	private native void nativeSetUserIdentity(String userName, String password, String userDomain);

	private native int nativeGetNextTimerEvent();

	private native void nativeAddProxy(String address, int port);

	private native void nativeDisableClient(int reason);

	private native void nativeGetEmergencyAddress();

	private native EmergencyAddress[] nativeGetEmergencyAddresses();

	private native String nativeGetDisplayName();

	private native void nativeSetDisplayName(String displayName);

	public static native String getBuildSignature();

	private native String nativeReadSpcToken();

	private native String nativeGenerateAppToken();

	private native int nativeGetProvisioningState();

	private native boolean nativeValidateAddress(EmergencyAddress address, boolean brief);

	private native void nativeOnInputAddress(String city, String country, String houseNumber, String road, String state,
			String zip, String location, boolean modify);

	private native void nativeOnWebPageRedirected(String url);

	private native void nativeOnReprovisionCode(String code);

	private native void nativeRespondEndUserConfirmation(String id, int validationResult, String userPin);

	private native void nativeRefreshRegistration();

	private native void nativeDeregisterStaleRegs();

	private native String [] nativeGetCountryCodes();

	private native String [] nativeGetCountryNames();

	private native void nativeEnableWifiCalling();

	private native void nativeDisableWifiCalling();

	private native void nativeProvisionWithPhoneNumber(String countryCode, String phoneNumber);

	private native void nativeProvisionWithSMSCode(String otp);

	private native void nativeRenewToken();

	private native void nativeInitVerizonSpc();

	private native void nativeRefreshAcsDocument();

	private native boolean nativeSendCapRequest(String roi, String eventId, Map map);

	private static native void setAppDataDirectory(String appDataDirectory);

	private static native void setIncomingFilesFolder(String incomingFilesFolder);

	private native boolean nativeSetClientCertificate(String pubCert, String privCert, String pass);

	private native void signInNative();

	private native void signOutNative();

	private native boolean isGaming();

	private static native int nativeCpuCount();

	private static native int nativeCpuFamily();

	private synchronized native void nativeDelete();

	private native Map<String, String> nativeGetAllSettings(); // retrieve all settings

	/**
	 * The deprov flag is not used directly; it only decides, through isRestartOnDeprovisioning,
	 * whether the last remaining client restarts the app or asks for provisioning again.
	 */
	private void handleDeprovisioned(boolean deprov) {
		Log.add(TAG, ": handleDeprovisioned:");

		if (provisioningManager != null)
			provisioningManager.onDeprovisioned();

		try {
			// The voicemail service exists only in the flavor that registers it, so the visual
			// voicemail reset happens only there; any failure is logged and the rest of the
			// cleanup still runs.
			if (services.containsKey("voicemail")) {
				VoicemailService vvs = (VoicemailService) services.get("voicemail");
				vvs.resetVisualVoicemailDatabase();
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}

		MultiMdnDBFacade multiMdnDBFacade = new MultiMdnDBFacade(this.getContext());
		MDNEntry mdnEntry = null;
		// Without an MDN entry for this client id nothing below runs, so neither the restart nor
		// the broadcast happens.
		mdnEntry = multiMdnDBFacade.getMdnEntryByOblafenClientId(oblafenClientId);

		if (mdnEntry != null) {
			int oblafenClientListSize = oblafenManager.getOblafenClientListSize();
			Log.addLog(TAG, ": handleDeprovisioned: oblafenClientListSize=", oblafenClientListSize);
			// A list size of one or less means this is the last client; its MDN entry is deleted.
			// With other clients still present the entry is kept but disabled and deactivated
			// instead.
			if (oblafenClientListSize <= 1) {
				multiMdnDBFacade.deleteMdn(mdnEntry);
				boolean isRestart = isRestartOnDeprovisioning(deprov);
				Log.add(TAG, ": handleDeprovisioned: isRestart=" + isRestart);
				if (isRestart) {
					// The restart is queued 500 ms later on ThreadManager; restartApplication
					// checks the restart condition and isRestarting again when it runs.
					ThreadManager.queueTaskDelayed(() -> {
						restartApplication();
					}, 0, 500);
				} else {
					// ask the application to restart provisioning for this client
					Intent restartProvisioningIntent = new Intent();
					restartProvisioningIntent.setAction("com.oblafen.service.RESTART_PROVISIONING_AFTER_DEPROVISION");
					restartProvisioningIntent.putExtra("EXTRA_OBLAFEN_CLIENT_ID", oblafenClientId);
					// Limiting the broadcast to this app's package keeps other apps from receiving
					// the restart-provisioning request.
					restartProvisioningIntent.setPackage(context.getPackageName());
					context.sendBroadcast(restartProvisioningIntent);
				}
			} else {
				multiMdnDBFacade.disableMdn(mdnEntry);
				multiMdnDBFacade.deactivateMdn(mdnEntry);
			}
		}
	}

	/**
	 * The uce service is always added, the RCS services only when FlavorConfig allows RCS on this
	 * network, and voicemail plus the two telephony services only under the flavor flag. Every
	 * service then gets onInit; the first one that throws stops the loop with OblafenException
	 * code 8, and services already put stay in the map.
	 */
	private void instantiateServices() throws OblafenException {
		Log.addLog(TAG, ": instantiateServices");
		services.put("uce", new UCEServiceImpl(oblafenManager, this));
		if (FlavorConfig.isRCSEnabled(context, network)) {
			RcsLibrary.configure(false);
			services.put("chatbot", new ChatbotServiceImpl(oblafenManager, this));
			services.put("chat", new ChatServiceImpl(oblafenManager, this));
			services.put("location", new LocationServiceImpl(oblafenManager, this));
			services.put("filetransfer", new FileTransferServiceImpl(oblafenManager, this));
			services.put("groupchat", new GroupChatServiceImpl(oblafenManager, this));
			services.put("SharedSessionService", new SharedSessionServiceImpl(oblafenManager, this));
			services.put("message_store", new MessageStoreServiceImpl(oblafenManager, this));
			// fireOnRcsServicesReadyToInit reaches only services already in the map, so when
			// rcsServices was created before these services existed they have to be told here.
			if (rcsServices != null) {
				fireOnRcsServicesReadyToInit();
			}
		}
		if (FlavorConfig.isVerizonOneTalk) {
			services.put("voicemail", new VoicemailServiceImpl(oblafenManager, this));
			// The XSI object is built from the SIP client handle and the telephony service's VoLTE
			// pointer, so the telephony service must be a TelephonyServiceImpl and
			// nativeInitClient must already have run.
			broadworksXsi = Factory.newXsiServices(getSipClientPeer(),
					((TelephonyServiceImpl) oblafenManager.getTelephonyService()).getVolteServicePointer());
			services.put("broadworks_anywhere", new BroadworksAnywhereServiceImpl(oblafenManager, this, broadworksXsi));
			services.put("broadworks_calls", new BroadworksCallsServiceImpl(oblafenManager, this, broadworksXsi));
		}
		for (OblafenClientListener service : services.values()) {
			try {
				service.onInit(this);
			} catch (Exception e) {
				Log.addLog(e, TAG, ": failed to init service: ", service.getName());
				throw new OblafenException(8, e);
			}
		}
		Log.addLog(TAG, ": instantiateServices: done");
	}

	@Override
	public String getProvUrl() {
		return url;
	}

	@Override
	public String getProvProtocol() {
		return protocol;
	}

	@Override
	public void release() {
		Log.add(TAG, ": release");

		isSigningIn = false;
		isProvisionEventSent = false;

		clientStateListeners.clear();
		provisioningListeners.clear();
		pridResponseListeners.clear();

		Log.add(TAG, ": release: terminating all services");
		for (OblafenClientListener service : services.values()) {
			Log.add(TAG, ": release: terminate service: ", service.getName());
			service.release();
		}
		services.clear();

		if (rcsServices != null) {
			Log.add(TAG, ": release: terminate rcsServices " + rcsServices.toString());
			rcsServices.quit();
		}

		if (broadworksXsi != null) {
			broadworksXsi.quit();
		}

		if (broadworksSca != null) {
			broadworksSca.release();
		}

		if (broadworksCallPark != null) {
			broadworksCallPark.release();
		}

		if (broadworksFeatures != null) {
			broadworksFeatures.release();
		}

		Log.add(TAG, ": release: set connection state");
		setClientState(ClientState.STATE_UNREGISTERED);
		Log.add(TAG, ": release: nativeDelete");
		nativeDelete();
		Log.add(TAG, ": release: done");
	}

	@Override
	protected void finalize() throws Throwable {
		// Garbage collection of this object runs the same teardown as release before the
		// superclass finalizer.
		release();
		super.finalize();
	}

	@Override
	public long getSipClientPeer() {
		return nativeGetSipClient();
	}

	@Override
	public long getPeer() {
		return peer;
	}

	@Override
	public ClientState getClientState() {
		// The state is never cached here; each call asks native and maps its integer code through
		// ClientState.valueOf.
		ClientState state = ClientState.valueOf(nativeGetConnectionState());
		Log.add(TAG, ": getClientState: state=", state);
		return state;
	}

	@Override
	public String getConnectionFeatureTag() {
		return null;
	}

	@Override
	public String getConnectedProxy() {
		String proxy = nativeGetConnectedProxy();
		Log.addLog(TAG, ": getConnectedProxy: ", proxy);
		return proxy;
	}

	@Override
	public String getLocalIp() {
		return null;
	}

	/**
	 * Only tel URIs are converted: the result joins the tel URI's user part with the domain of the
	 * local identity from native. Any other URI, and null input, give null.
	 */
	public String formatAsSipUri(String input) {
		if (input == null) {
			return null;
		}
		Uri inputUri = new Uri(input);
		if (inputUri.isTelUri()) {
			Uri outUri = new Uri(getLocalUserUri());
			return "sip:" + inputUri.getUsername() + "@" + outUri.getDomain();
		}
		return null;
	}

	public void generateAppId() {
		nativeGenerateAppToken();
	}

	public int getNextTimerEvent() {
		int nextTimerEvent = nativeGetNextTimerEvent();
		Log.addLog(TAG, ": nextTimerEvent=", nextTimerEvent);
		return nextTimerEvent;
	}

	public int getCpuCount() {
		return nativeCpuCount();
	}

	public int getCpuFamily() {
		return nativeCpuFamily();
	}

	public String getDomain() {
		return domain;
	}

	/**
	 * Returns the default device id from native.
	 */
	@Override
	public String getDeviceId() {
		String userId = nativeGetDefaultDevId();
		Log.add(TAG, ": getDeviceId=", userId);
		return userId;
	}

	/**
	 * Retrieves shared device name
	 *
	 * @return deviceName
	 */
	@Override
	public String getDeviceName() {
		String deviceName = nativeGetDeviceName();
		Log.add(TAG, ": getDeviceName=", deviceName);
		return deviceName;
	}

	@Override
	public void addProxy(String addr, int transport) {
		Log.addLog(TAG, ": addProxy addr=" + addr, ", transport=", transport);
		nativeAddProxy(addr, transport);
	}

	@Override
	public void addTelecomServiceConnection(Connection connection) {
	}

	@Override
	public void removeTelecomServiceConnection(Connection connection) {
	}

	public String[] getCountryCodes() {
		return nativeGetCountryCodes();
	}

	public String[] getCountryNames() {
		return nativeGetCountryNames();
	}

	@Override
	public void responseEndUserConfirmation(String confirmationCtx, int responseType, String oblafenUserPin) {
		Log.addLog(TAG, ": responseEndUserConfirmation id =", confirmationCtx, " responseType: ", responseType);
		// The confirmation context, response type and PIN are passed on unchanged; the result
		// comes back later from native.
		nativeRespondEndUserConfirmation(confirmationCtx, responseType, oblafenUserPin);
	}

	@Override
	public void reProvisioning() {
		Log.addLog(TAG, ": reProvisioning");
		// The disabled state is reset before provisioning is reinitialized, so the new run starts
		// from a client that is no longer disabled.
		nativeResetDisabled();
		nativeReinitProvisioning();
	}

	@Override
	public void refreshRegistration() {
		Log.addLog(TAG, ": refreshRegistration");
		nativeRefreshRegistration();
	}

	@Override
	public void deprovisionACS() {
		Log.add(TAG, ": deprovisionACS");
		// Disables the client with reason code -4; any deprovisioning results arrive later through
		// the failure and stack-event handlers.
		nativeDisableClient(-4);
	}

	@Override
	public void refreshAcsDocument() {
		Log.add(TAG, ": refreshAcsDocument");
		nativeRefreshAcsDocument();
	}

	@Override
	public String getNetworkName() {
		// Throws a NullPointerException before init, because network is only set there.
		return network.getName();
	}

	@Override
	public void sendGetPridsRequest() {
		Log.add(TAG, ": sendGetPridsRequest:");
		nativeRequestPridList();
	}

	@Override
	public void setDeviceName(String deviceName) {
		Log.add(TAG, ": setDeviceName:");
		nativeSetDeviceName(deviceName);
	}

	@Override
	public void disableVoiceCallingTags() {
		Log.add(TAG, ": disableVoiceCallingTags");
	}

	@Override
	public void resetRegisterTags() {
		Log.add(TAG, ": resetRegisterTags");
	}

	/**
	 * This method returns RegFailedSipStatusCode reported from native after Register failure.
	 *
	 * @return regFailedSipStatusCode
	 */
	@Override
	public int getRegFailedSipStatusCode() {
		return regFailedSipStatusCode;
	}

	/**
	 * This method returns Warning header reported from native after Register failure.
	 *
	 * @return warning
	 */
	@Override
	public String getRegFailedSipWarningHeader() {
		return regFailedWarning;
	}

	/**
	 * This method returns the RegInfoContact array received in the last reg-info notification.
	 *
	 * @return regInfoContact
	 */
	@Override
	public RegInfoContact[] getRegInfoContact() {
		return regInfoContact;
	}

	@Override
	public void clearProvisioningData() {
		Log.addLog(TAG, ": clearProvisioningData");
		nativeClearProvisioningData();
	}

	@Override
	public void clearProvPersonalData(int deprovisionReason) {
		Log.add(TAG, ": clearProvPersonalData:");
		nativeClearProvPersonalData(deprovisionReason);
	}

	@Override
	public void expireProvisioningData() {
		Log.addLog(TAG, ": expireProvisioningData");
		nativeExpireProvData();
	}

	@Override
	public void resetProvisioningData() {
		Log.addLog(TAG, ": resetProvisioningData");
		nativeResetProvisioning();
	}

	@Override
	protected void provisioningAbstract() {
		Log.addLog(TAG, ": nativeProvisioning");

		if (isProvisioningAllowed(false)) {
			nativeProvisioning();
		} else {
			if (PreferencesController.isDualRegEnabled(context)) {
				onClientStateChange(getClientState().code, ClientState.STATE_PROVISIONING.code);
				fireDualRegistrationProvisioningError();
			}
		}
	}

	@Override
	public void supplyProvisioningNumber(String phoneNumber) {
		Log.add(TAG, ": supplyProvisioningNumber: phoneNumber=" + phoneNumber);
		// Delegates to the ProvisioningManager created in init, which must therefore have run.
		provisioningManager.supplyProvisioningNumber(phoneNumber);
	}

	@Override
	public int supplyProvisioningOTP(String code) {
		Log.add(TAG, ": supplyProvisioningOTP");
		return provisioningManager.supplyProvisioningOTP(code);
	}

	@Override
	public void inputCredentials(String username, String credential, String phoneNumber) {
		Log.addLog(TAG, ": inputCredentials: username=", username, ", phoneNumber=", phoneNumber);
		// User-triggered provisioning is refused in dual-registration mode when no application APN
		// network is set. On success the step is set to STATE_IN_PROGRESS before native starts, so
		// readers of getProvisioningStep already see progress.
		if (isProvisioningAllowed(true)) {
			provisioningManager.setProvisioningStep(ProvisioningStep.STATE_IN_PROGRESS);
			nativeInputCredentials(username, credential, phoneNumber);
		} else if (PreferencesController.isDualRegEnabled(context)) {
			fireDualRegistrationProvisioningError();
		}
	}

	/**
	 * Same gate as inputCredentials, but the provisioning step is left unchanged here.
	 */
	public void provisionWithPhoneNumber(String countryCode, String phoneNumber) {
		Log.addLog(TAG, ": provisionWithPhoneNumber: countryCode=", countryCode, ", phoneNumber=", phoneNumber);
		if (isProvisioningAllowed(true)) {
			nativeProvisionWithPhoneNumber(countryCode, phoneNumber);
		} else if (PreferencesController.isDualRegEnabled(context)) {
			fireDualRegistrationProvisioningError();
		}
	}

	public void provisionWithSMSCode(String smsOtp) {
		Log.addLog(TAG, ": provisionWithSMSCode");
		nativeProvisionWithSMSCode(smsOtp);
	}

	@Override
	public String getLocalUserUri() {
		return nativeGetLocalIdentity();
	}

	@Override
	public String[] getLocalUserUris() {
		// Keeps only identities that contain "sip:" and keeps their order; for example sip:a@x and
		// tel:+1 give only sip:a@x. An empty native array gives an empty result.
		String[] uris = nativeGetLocalIdentities();
		List<String> result = new LinkedList<String>();
		for (String uri : uris) {
			Log.addLog(TAG, ": getLocalUserUris: input: uri=", uri);
			if (uri.contains("sip:")) {
				result.add(uri);
			}
		}
		String[] valas = result.toArray(new String[] {});
		for (String uri : valas) {
			Log.addLog(TAG, ": getLocalUserUris: output: uri=", uri);
		}
		return valas;
	}

	@Override
	public boolean isLocalUserUri(String uri) {
		boolean local = nativeIsLocalIdentity(uri);
		Log.addLog(TAG, ": isLocalUserUri: uri=", uri, ", result=", local);
		return local;
	}

	public int getProvisioningStepInt() {
		int step = nativeGetProvisioningState();
		Log.addLog(TAG, ": getProvisioningStep: step=", step);
		return step;
	}

	@Override
	public void sendEmergencyAddressRequest() {
		Log.add(TAG, ": sendEmergencyAddressRequest:");
		nativeGetEmergencyAddress();
	}

	@Override
	public ProvisioningStep getProvisioningStep() {
		return provisioningManager.getProvisioningStep();
	}

	@Override
	public void renewSPCToken() {
		Log.add(TAG, ": renewSPCToken");
		nativeRenewToken();
	}

	@Override
	public boolean isProvisioned() {
		boolean provisioned = nativeIsProvisioned();
		Log.addLog(TAG, ": isProvisioned=", provisioned);
		return provisioned;
	}

	@Override
	public boolean isSignInTimingOut() {
		Log.addLog(TAG, ": isSignInTimingOut: ", isTimingOut);
		return isTimingOut;
	}

	@Override
	public OblafenClientListener getService(String serviceName) {
		return services.get(serviceName);
	}

	/**
	 * Returns the OMA ACS config value at the given path, or the default value when it is empty.
	 */
	@Override
	public String getOmaAcsConfig(String param, String defaultValue) {
		String omaConfig = nativeGetOmaConfigFromPath(param);
		Log.addLog(TAG, ": getOmaAcsConfig: ", param, "=", omaConfig);
		// Both a null and an empty native value fall back to defaultValue.
		return !TextUtils.isEmpty(omaConfig) ? omaConfig : defaultValue;
	}

	@Override
	public String getOwnPrid() {
		// Only the first call, or the first after onProvisioningSucceeded cleared the cache, asks
		// native; a null native result is not cached, so the next call asks again.
		if (prid == null) {
			prid = nativeGetOwnPrid();
		}
		Log.add(TAG, ": getOwnPrid: prid=", prid);
		return prid;
	}

	@Override
	public void removePridRequest(String own_prid, boolean restart) {
		Log.add(TAG, ": removePridsRequest: prid=", own_prid, ", restartApp=", restart);
		// The restart choice is stored before the native request so the handlers that process the
		// removal result can read it.
		restartAppOnPridRemoved = restart;
		nativeRemovePrid(own_prid);
	}

	@Override
	public void init(String domain, int domainPort, String proxy, String networkName) throws OblafenException {
		Log.add(TAG, ": init: domain=" + domain + ", domainPort=" + domainPort + ", proxy=" + proxy
				+ ", networkNameString=" + networkName);

		provisioningManager = new ProvisioningManager(this);

		this.domain = domain;
		network = Network.create(networkName);

		String beamDataStoragePath = context.getDatabasePath("dummy.db3").getParent();
		setAppDataDirectory(beamDataStoragePath);

		String incomingFilesFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
		setIncomingFilesFolder(incomingFilesFolder);

		String msisdn = normalizedPhoneNumber;

		// For this network native gets an empty phone number instead of the normalized one.
		if (network == Network.ERL_RCS_ST_ACS) {
			msisdn = "";
		}

		String sdkVersion = PreferencesController.getPreference(context ,
				"USER_PREF_SDK_VERSION", null);
		String apiVersion = PreferencesController.getPreference(context ,
				"USER_PREF_API_VERSION", null);
		String gitRevision = PreferencesController.getPreference(context ,
				"USER_PREF_GIT_REVISION", null);

		Log.addLog(TAG, ": init: phoneNumber=", msisdn, ", network=", network, ", sdkVersion=", sdkVersion,
				", apiVersion=", apiVersion, ", gitRevision=", gitRevision);

		// Binds the native client to the manager's native pointer together with the phone number
		// and client id.
		nativeNew(oblafenManager.getPointer(), msisdn, oblafenClientId);

		nativeInitClient(domain, String.valueOf(domainPort), proxy);

		ThreadManager.create();
		instantiateServices();
		setClientState(ClientState.STATE_UNREGISTERED);

		// video send uses the I420 input color format
		oblafenManager.setConfig("VideoMediaSession.OutputFormat", "I420");

		Log.addLog(TAG, ": init: nativeInitVerizonSpc");
		nativeInitVerizonSpc();

		((TelephonyServiceAbstract) oblafenManager.getTelephonyService()).addOblafenClient(this);

		if (FlavorConfig.isVerizonOneTalk) {
			broadworksSca = new BroadworksScaImpl(oblafenManager, this);
			broadworksFeatures = new BroadworksFeaturesImpl(this);
			broadworksCallPark = new BroadworksCallParkImpl(this);
		}

		try {
			// A failure here is only logged, leaving getEnhancedCallLogManager returning null for
			// this client.
			enhancedCallLogManagerImpl = new EnhancedCallLogManagerImpl(oblafenManager, this, oblafenManager.getTelephonyService());
		} catch (Exception e) {
			Log.printStackTrace(e);
		}

	}

	private void onAddressSetResponse(boolean success) {
		Log.addLog(TAG, ": onAddressSetResponse(", success, ")");
	}

	private void onAddressValidationResponse(boolean valid, String addressToCheck, String addressValidated) {
		Log.addLog(TAG, ": onAddressValidationResponse(", valid, ", ", addressToCheck, ", ", addressValidated, ")");
	}

	/**
	 * Moves the provisioning step from STATE_IN_PROGRESS to STATE_EMERGENCY_ADDRESS, leaving any
	 * other step alone. A parse error skips every listener, while an exception from one listener
	 * is logged and the others are still called.
	 */
	private void onAlternateEmergencyAddresses(String json) {
		Log.addLog(TAG, ": onAlternateEmergencyAddresses: json = ", json);
		Log.addLog(TAG, ": onAlternateEmergencyAddresses");
		if (provisioningManager.getProvisioningStep() == ProvisioningStep.STATE_IN_PROGRESS) {
			provisioningManager.setProvisioningStep(ProvisioningStep.STATE_EMERGENCY_ADDRESS);
		}
		try {
			EmergencyAddress[] addresses = parseEmergencyAddressesEntry(json);
			for (ProvisioningListener listener : getProvisioningListeners()) {
				try {
					listener.onAlternateEmergencyAddresses(oblafenClientId, addresses);
				} catch (Throwable exc) {
					Log.addLog(exc, TAG, ": exception in listener");
				}
			}
		} catch (Throwable exc) {
			Log.printStackTrace(exc);
		}
	}

	/**
	 * Each array element must be a JSON object with the six keys houseNumber, road, city, state,
	 * zip and country; a missing key throws and fails the whole parse. location is optional and is
	 * set only when present and non-empty, so an element with location "" leaves locationId at its
	 * default.
	 */
	private EmergencyAddress[] parseEmergencyAddressesEntry(String json) throws JSONException {
		JSONArray jsonArray = new JSONArray(json);
		int length = jsonArray.length();
		EmergencyAddress[] addresses = new EmergencyAddress[length];
		for (int i = 0; i < length; i++) {
			JSONObject jsonObj = (JSONObject) jsonArray.get(i);
			EmergencyAddress address = new EmergencyAddress();
			address.houseNumber = jsonObj.getString("houseNumber");
			address.road = jsonObj.getString("road");
			address.city = jsonObj.getString("city");
			address.state = jsonObj.getString("state");
			address.zipCode = jsonObj.getString("zip");
			address.country = jsonObj.getString("country");
			if (jsonObj.has("location") && !TextUtils.isEmpty(jsonObj.getString("location"))) {
				address.locationId = jsonObj.getString("location");
			}
			addresses[i] = address;
		}
		return addresses;
	}

	/**
	 * On STATE_REGISTERING_TRANSPORT the packet trace and capture are started. On STATE_REGISTERED
	 * the timeout flag is cleared, and registration tasks and the sign-in event run only when
	 * coming from a state with a lower code or from STATE_RECONNECTING, so a REGISTERED to
	 * REGISTERED change does not fire them again.
	 */
	private void onClientStateChange(int oldStateCode, int newStateCode) {
		Log.addLog(TAG, ": onClientStateChange: newState=", newStateCode, " (oldState=", oldStateCode, ")");
		ClientState oldState = ClientState.valueOf(oldStateCode);
		ClientState newState = ClientState.valueOf(newStateCode);
		if (newState == ClientState.STATE_REGISTERING_TRANSPORT) {
			oblafenManager.startPcapTrace(false);
			oblafenManager.startCapture(false);
		} else if (newState == ClientState.STATE_REGISTERED) {
			Log.addLog(TAG, ": onClientStateChange: newState = STATE_REGISTERED");
			isTimingOut = false;
			if (oldState.code < ClientState.STATE_REGISTERED.code || oldState == ClientState.STATE_RECONNECTING) {
				performOnRegistrationTasks();
				fireOnSignInEvent();
			}
			// In the flavor that allows one connected MDN, every registration asks for the PRID
			// list, except one right after onEmergencyAddressNeeded set ignoreFirstPridCheck.
			if (FlavorConfig.isSupportingOnlyOneConnectedMdn()) {
				if (!ignoreFirstPridCheck) {
					sendGetPridsRequest();
				}
				ignoreFirstPridCheck = false;
			}
		} else if (newState == ClientState.STATE_RECONNECTING) {
			Log.addLog(TAG, ": onClientStateChange: newState = STATE_RECONNECTING");
		}
		// Only the listed states are published through setClientState; any other state, such as
		// STATE_REGISTERING_TRANSPORT, is acted on above but not stored.
		switch (newState) {
			case STATE_REGISTERED:
			case STATE_UNREGISTERED:
			case STATE_REGISTERING:
			case STATE_UNREGISTERING:
			case STATE_PROVISIONED:
			case STATE_PROVISIONING:
			case STATE_RECONNECTING:
			case STATE_UNDEFINED:
				setClientState(newState);
				break;
			default:
				break;
		}
	}

	/**
	 * If a voicemail service exists, its MWI subscription is queued 3000 ms later on ThreadManager
	 * instead of being run on this thread.
	 */
	private void performOnRegistrationTasks() {
		try {
			OblafenClientListener service = services.get("voicemail");
			if (service != null) {
				ThreadManager.queueTaskDelayed(((VoicemailService) service)::subscribeToMwi, 0, 3000);
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}

	public void disposeSystemMessage(String msgId) {
		Log.addLog(TAG, ": disposeSystemMessage: msgId=", msgId);
		nativeDisposeSystemMessage(msgId);
	}

	@Override
	public void acceptEndUserMessage(String msgId, String displayedName) {
		Log.addLog(TAG, ": acceptEndUserMessage: msgId=", msgId);
		Log.addLog(TAG, ": acceptEndUserMessage: lastReceivedEulaHash=", lastReceivedEulaHash);
		// The hash is stored only for a message id equal to eula in any letter case and only if
		// one is pending; clearing it afterwards stores each EULA hash once.
		if (lastReceivedEulaHash != null && "eula".equalsIgnoreCase(msgId)) {
			PreferencesController.setPreference(context, "HIDDEN_LAST_ACCEPTED_EULA", lastReceivedEulaHash);
			Log.addLog(TAG, ": acceptEndUserMessage: stored last EULA hash");
			lastReceivedEulaHash = null;
		}
		// The native accept runs in every case, whether or not a hash was stored.
		nativeAcceptEndUserMessage(msgId, displayedName);
	}

	@Override
	public void rejectEndUserMessage(String msgId) {
		Log.addLog(TAG, ": rejectEndUserMessage: msgId=", msgId);
		nativeRejectEndUserMessage(msgId);
	}

	/**
	 * Checks whether an end user message is a EULA that was already accepted.
	 *
	 * @param messageType
	 *            message type
	 * @param message
	 *            message content
	 * @return true if the EULA hash matches the last accepted one, else false
	 */
	private boolean isEndUserMessageAutoAccepted(String messageType, String message) {
		// Any EULA first clears the pending hash. If the message hash equals the stored accepted
		// hash the result is true and nothing stays pending; otherwise the hash becomes pending
		// for acceptEndUserMessage and the result is false. A null message, any other type or an
		// exception also gives false.
		try {
			if ("eula".equalsIgnoreCase(messageType)) { // We care only for EULAs
				lastReceivedEulaHash = null;
				if (message != null) {

					// The hash comes from StringUtils.SHA1 over the full message text, so any
					// change to the text counts as a new EULA.
					String hash = StringUtils.SHA1(message);
					String lastAcceptedHash = PreferencesController.getPreference(context ,
							"HIDDEN_LAST_ACCEPTED_EULA", null);

					if (lastAcceptedHash != null && hash != null && lastAcceptedHash.equals(hash)) {
						return true; // eula is already accepted
					}

					lastReceivedEulaHash = hash;
				}
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}

		return false;
	}

	private synchronized void onAutoconfigMessage(String param1, String param2, int param3) {
	}

	private synchronized void onEndUserConfirmation(EndUserConfirmation confirmation) {
		Log.addLog(TAG, ": onEndUserConfirmation ", confirmation.toString());
	}

	private synchronized void onEndUserMessage(String msgId, int msgType, String title, String message, int flags) {
	}

	public void onReprovisionCode(String oblafenUserPin) {
		// The PIN is forwarded to native as given; the log line labels it IMPI.
		Log.addLog(TAG, ": onReprovisionCode: IMPI=" + oblafenUserPin);
		nativeOnReprovisionCode(oblafenUserPin);
	}

	private synchronized void onSmsVoicemailMessage(int notifytype, String uri) {
	}

	private void onConfigChanged() {
		Log.addLog(TAG, ": onConfigChanged");
	}

	private synchronized void onRegistrationRefreshed() {
		Log.addLog(TAG, ": onRegistrationSuccessful");
	}

	private void onRegInfoNotify(RegInfoContact[] contactList, boolean first) {
		Log.addLog(TAG, ": onRegInfoNotify");
		if (this.regInfoContact != null) {
			if (this.regInfoContact.length > 0) {
				this.regInfoContact = null;
			}
		}
		// The new list replaces the old one as a whole, and getRegInfoContact returns this array
		// from now on.
		this.regInfoContact = contactList;
		int nrOfContacts = regInfoContact.length;
		for (int i = 0; i < nrOfContacts; i++) {
			Log.addLog("binding uri:", regInfoContact[i].uri, ", expires:", regInfoContact[i].expires, ", myself:",
					regInfoContact[i].myself, ", displayName:", regInfoContact[i].displayName, ", sipInstance:",
					regInfoContact[i].sipInstance, ", state:", regInfoContact[i].state, ", lastEvent:",
					regInfoContact[i].lastEvent);
		}
	}

	private void onContactKickedOut(String uri, String sipInstance) {
		Log.addLog(TAG, ": onContactKickedOut: uri=", uri, ", sipInstance=", sipInstance);
	}

	private void onRegInfoEvent(int event, String uri) {
		Log.addLog(TAG, ": onRegInfoEvent: event=", event, ", uri=", uri);
	}

	private void onLdapError(int ldapError, int actionToTake) {
		Log.addLog(TAG, ": onLdapError: ldapError=", ldapError, ", actionToTake=", actionToTake);
		// Only this action code is handled: it runs the deprovisioning cleanup and then tells
		// every PRID listener that removal succeeded. Any other action is only logged.
		if (actionToTake == Constants.ActionToTakeOnLdapError.RECONNECT_ON_USER_INPUT_ONLY_REPROVISIONNING_NEEDED.code) {
			handleDeprovisioned(restartAppOnPridRemoved);
			for (PridResponseListener listener : getPridResponseListeners()) {
				try {
					listener.onRemovePridResponse(oblafenClientId, true);
				} catch (Throwable exc) {
					Log.addLog(exc, TAG, ": onLdapError: exception in listener");
				}
			}
		}
	}

	/**
	 * Returns false only when all three hold: user-triggered input, dual registration enabled, and
	 * no application APN network. For example, user input with dual registration on and an APN
	 * network set returns true.
	 */
	private boolean isProvisioningAllowed(boolean onUserInput) {
		boolean result = true;
		Log.add(TAG, ": isProvisioningAllowed: isUserInputProvisioning=" + onUserInput);
		boolean support_dual_reg = PreferencesController.isDualRegEnabled(context);
		Log.add(TAG, ": isProvisioningAllowed: isDualRegEnabled=" + support_dual_reg,
				", appApnNetwork=", oblafenManager.getApplicationApnNetwork());
		if (support_dual_reg && oblafenManager.getApplicationApnNetwork() == null) {
			if (onUserInput) {
				Log.add(TAG, ": isProvisioningAllowed: user triggered provisioning: not allowed");
				result = false;
			}
		}
		return result;
	}

	private void fireDualRegistrationProvisioningError() {
		Log.add(TAG, ": fireDualRegistrationProvisioningError");
		// Reported through onProvisioningFailed with the dual-registration fault, which takes its
		// generic branch: the MDN entry is removed, the manager is told, and listeners get this
		// fault with the title and message below.
		onProvisioningFailed(ProvisioningFault.PROV_NETWORK_DUAL_REGISTRATION_ERROR.code, "Dual Registration",
				"Fault indicating that the current network does not allow dual registration." +
				" Make sure to pass the Application APN (CBS) Network to the DualRegistrationManager",
				-1);
	}

	/**
	 * MsisdnRequired code.
	 */
	private void onMsisdnRequired(int oblafenClientId) {
		// The int parameter is only logged; the provisioning manager is told without it, and
		// nothing happens before init because of the null check.
		Log.addLog(TAG, ": onMsisdnRequired: isSecondary=", oblafenClientId);
		if (provisioningManager != null)
			provisioningManager.onMsisdnRequired();

	}

	/**
	 * otpRequired code.
	 */
	private void onOtpRequired(int oblafenClientId) {
		Log.addLog(TAG, ": onOtpRequired: isSecondary=", oblafenClientId);
		if (provisioningManager != null)
			provisioningManager.onOtpRequired();
	}

	private void onServicesReadyToInit() {
		Log.add(TAG, ": onServicesReadyToInit");
		// Creates the RCS services from the SIP client handle and then passes them to the services
		// already in the map; services created later get them in instantiateServices.
		rcsServices = com.meldevo.ndk.rcs.Factory.newRcsServices(getSipClientPeer(), 0);
		fireOnRcsServicesReadyToInit();
	}

	private void fireOnRcsServicesReadyToInit() {
		Log.add(TAG, ": fireOnRcsServicesReadyToInit: services=" + services.size());
		// Only services that implement RcsServiceHandler are told; one that throws is logged and
		// the others still get the call.
		for (OblafenClientListener service : services.values()) {
			try {
				if (service instanceof RcsServiceHandler) {
					((RcsServiceHandler) service).onRcsServicesReady(rcsServices);
				}
			} catch (Throwable exc) {
				Log.printStackTrace(exc);
			}
		}
	}

	private void onReprovisioningSucceeded() {
	}

	private boolean onOpenWebPage(String url, String protocol, int param3) {
		Log.add(TAG, ": onOpenWebPage: url=", url, ", protocol=", protocol);
		// The URL and protocol are stored for getProvUrl and getProvProtocol, then reported as an
		// OPEN_WEB_PAGE fault with the URL as title and the protocol as message; that fault goes
		// through the generic failure branch, and the method always returns true.
		this.url = url;
		this.protocol = protocol;
		onProvisioningFailed(ProvisioningFault.OPEN_WEB_PAGE.code, url, protocol, -1);
		return true;
	}

	/**
	 * Three reasons are handled directly: SMS OTP timeout from native, deprovisioned and
	 * credentials needed. Every other reason removes this client's MDN entry, first sending a PRID
	 * removal without restart, tells the provisioning manager, and notifies listeners; a reason
	 * code unknown to ProvisioningFault.valueOf is reported as PROV_INTERNAL_ERROR.
	 */
	public synchronized void onProvisioningFailed(int reason, String title, String message, int errorCode) {
		Log.addLog(TAG, ": onProvisioningFailed, reason=", reason, ", title=", title, ", message=", message,
				",errorCode=", errorCode);
		try {
			if (reason == ProvisioningFault.PROV_SMS_OTP_TIMEOUT_NATIVE.code) {
				provisioningManager.onSmsProvTimeout();
			} else if (reason == ProvisioningFault.PROV_DEPROVISIONED.code) {
				handleDeprovisioned(restartAppOnPridRemoved);
			} else if (reason == ProvisioningFault.PROV_CREDENTIAL_NEEDED.code) {
				provisioningManager.onCredentialsNeeded();
			} else {
				MultiMdnDBFacade multiMdnDBFacade = new MultiMdnDBFacade(getContext());
				MDNEntry mdnEntry = multiMdnDBFacade.getMdnEntryByOblafenClientId(oblafenClientId);
				if (mdnEntry != null) {
					OblafenClient oblafenClient = oblafenManager.getOblafenClientById(oblafenClientId);
					if (oblafenClient != null) {
						// Calling removePridRequest with false also resets restartAppOnPridRemoved
						// on that client, which may be this one.
						oblafenClient.removePridRequest(oblafenClient.getOwnPrid(), false);
					}
					multiMdnDBFacade.deleteMdn(mdnEntry);
				}
				provisioningManager.onProvisioningFailed();
				ProvisioningFault fault = ProvisioningFault.valueOf(reason);
				fireOnProvisioningFailed(fault == null ? ProvisioningFault.PROV_INTERNAL_ERROR : fault, title, message);
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}

	@Override
	protected synchronized void onProvisioningSucceeded() {
		// The PRID cache is cleared and read again after provisioning so getOwnPrid returns the
		// newly provisioned value; the push token config comes next, and the provisioning manager
		// is told last.
		super.onProvisioningSucceeded();
		prid = null;
		addFcmIfAvailable();
		getOwnPrid();
		provisioningManager.onProvisioningSucceeded();
	}

	public void onProvsioningSmsTimeout() {
		Log.addLog(TAG, ": onProvsioningSmsTimeout");
		// Uses PROV_SMS_OTP_TIMEOUT, not the native variant, so it takes the generic failure
		// branch rather than provisioningManager.onSmsProvTimeout.
		onProvisioningFailed(ProvisioningFault.PROV_SMS_OTP_TIMEOUT.code, null, null, -1);
	}

	/**
	 * called from native when registration fails
	 *
	 * @param errorCode
	 *            oblafen error code
	 * @param errorText
	 *            reason phrase
	 * @param sipStatusCode
	 *            sip status code received for failed registration
	 */
	private void onSignInFailed(int errorCode, String errorText, int sipStatusCode) {
		onSignInFailed(errorCode, errorText, sipStatusCode, null);
	}

	private void onSignInFailed(int errorCode, String errorText, int sipStatusCode, String warning) {
		ClientState clientState = getClientState();
		Log.addLog(TAG, ": onSignInFailed: reasonCode=", errorCode, ",reasonPhrase=", errorText, ", sipStatusCode=",
				sipStatusCode, ", warning=", warning, ", clientState=", clientState);

		// A need-provisioning fault while registered or reconnecting restarts the application when
		// restart on deprovisioning is configured. It then returns early, so the error fields and
		// the UNREGISTERED state are not set on this path.
		if ((clientState == ClientState.STATE_REGISTERED || clientState == ClientState.STATE_RECONNECTING)
				&& errorCode == RegistrationFault.REASON_REGISTER_NEED_PROVISIONING.code
				&& isRestartOnDeprovisioning(restartAppOnPridRemoved)) {
			restartApplication();
			return;
		}

		// On the normal path the timeout flag is cleared, the failure details are kept for the
		// getters, the state becomes UNREGISTERED and any sign-in in progress ends.
		isTimingOut = false;
		regErrorCode = errorCode;
		regErrorInfo = errorText;
		regFailedSipStatusCode = sipStatusCode;
		regFailedWarning = warning;

		setClientState(ClientState.STATE_UNREGISTERED);
		if (isSigningIn) {
			isSigningIn = false;
		}
		if (errorCode == RegistrationFault.REASON_REGISTER_NEED_PROVISIONING.code) {
			Log.addLog(TAG, ": onSignInFailed: reasonCode=", errorCode,", don't send end user message");
		}
	}

	private native void nativeRejectEndUserMessage(String msgId);

	private void onQueriedEmergencyAddress(String houseNumber, String road, String city, String state, String zip,
			String country, String location) {
		Log.addLog(TAG, ": onQueriedEmergencyAddress");
		// Each listener gets the address fields as given, and one listener throwing does not stop
		// the others.
		for (ProvisioningListener listener : getProvisioningListeners()) {
			try {
				listener.onQueriedEmergencyAddress(oblafenClientId, houseNumber, road, city, state, zip, country,
						location);
			} catch (Throwable exc) {
				Log.addLog(exc, TAG, ": exception in listener");
			}
		}
	}

	private void onChangeEmergencyAddressFailed(int errorCode, String errorMessage) {
		Log.addLog(TAG, ": onChangeEmergencyAddressFailed: errorCode=", errorCode, ", errorMessage=", errorMessage);
		// Like onAlternateEmergencyAddresses, a failure during STATE_IN_PROGRESS moves the step to
		// STATE_EMERGENCY_ADDRESS so the address can be entered again.
		if (provisioningManager.getProvisioningStep() == ProvisioningStep.STATE_IN_PROGRESS) {
			provisioningManager.setProvisioningStep(ProvisioningStep.STATE_EMERGENCY_ADDRESS);
		}
		for (ProvisioningListener listener : getProvisioningListeners()) {
			try {
				listener.onChangeEmergencyAddressFailed(oblafenClientId, errorCode, errorMessage);
			} catch (Throwable exc) {
				Log.addLog(exc, TAG, ": exception in listener");
			}
		}
	}

	private void onChangedEmergencyAddress(String houseNumber, String road, String city, String state, String zip,
			String country, String location) {
		Log.addLog(TAG, ": onChangedEmergencyAddress: adress:" + houseNumber, " ", road, " ", state, " ",
				zip, " ", country, " ", location);
		for (ProvisioningListener listener : getProvisioningListeners()) {
			try {
				listener.onChangedEmergencyAddress(oblafenClientId, houseNumber, road, city, state, zip, country,
						location);
			} catch (Throwable exc) {
				Log.addLog(exc, TAG, ": exception in listener");
			}
		}
	}

	private void onQueryEmergencyAddressFailed(int errorCode, String errorMessage) {
		// Error code 13026 is reported to listeners as a successful query with all seven address
		// fields empty instead of as a failure.
		if (errorCode == 13026) {
			onQueriedEmergencyAddress("", "", "", "", "", "", "");
		} else {
			Log.addLog(TAG, ": onQueryEmergencyAddressFailed: errorCode=", errorCode, ", errorMessage=", errorMessage);
			for (ProvisioningListener listener : getProvisioningListeners()) {
				try {
					listener.onQueryEmergencyAddressFailed(oblafenClientId, errorCode, errorMessage);
				} catch (Throwable exc) {
					Log.addLog(exc, TAG, ": exception in listener");
				}
			}
		}
	}

	private void restartApplication() {
		Log.addLog(TAG, ": restartApplication");
		// Restarts only once per instance and only while isRestartOnDeprovisioning still holds for
		// the stored removal flag.
		if (!isRestarting && isRestartOnDeprovisioning(restartAppOnPridRemoved)) {
			isRestarting = true;
			ApplicationUtils.restartApplication(context);
		}
	}

	private void verifyState() throws OblafenException {
		// Sign-in and sign-out are refused with OblafenException code 5 while native reports
		// STATE_UNDEFINED.
		ClientState clientState = getClientState();
		if (clientState == ClientState.STATE_UNDEFINED) {
			throw new OblafenException(5);
		}
	}

	private void waitForSignedOut() {
		// Blocks the calling thread, polling native every 500 ms until it reports
		// STATE_UNREGISTERED or MAX_SIGNOUT_DELAY has passed.
		long startTime = System.currentTimeMillis();
		while (getClientState() != ClientState.STATE_UNREGISTERED) {
			try {
				Log.addLog(TAG, ": waitForSignedOut");
				Thread.sleep(500L);
			} catch (InterruptedException e) {
			}
			if (System.currentTimeMillis() - startTime > MAX_SIGNOUT_DELAY) {
				Log.addLog(TAG, ": waitForSignedOut: maximum delay elapsed");
				break;
			}
		}
	}

	private void onStackEvent(int eventId) {
		Log.addLog(TAG, ": onStackEvent: event=" , eventId);
		if (eventId == STACK_EVENT_NO_PROVISIONING) {
			try {
				// The deprovisioning cleanup runs with restart forced off by the argument, though
				// settings or the network can still make isRestartOnDeprovisioning true; errors
				// are only logged.
				handleDeprovisioned(false);
			} catch (Exception ex) {
				Log.printStackTrace(ex);
			}
		}
	}

	/**
	 * Returns true if restart is configured after deprovisioning.
	 *
	 * @return restart on deprovisioning flag
	 */
	public boolean isRestartOnDeprovisioning(boolean restartAppOnPridRemoved) {
		// True if any one holds: the removal flag passed in, the SETTING_RESTART_ON_DEPROVISIONING
		// preference, or a network that does not support running without a restart. With the flag
		// false, the preference false and a network that supports no restart, the result is false.
		return restartAppOnPridRemoved
				|| PreferencesController.getBooleanPreference(context ,
				"SETTING_RESTART_ON_DEPROVISIONING", false) || !network.isSupportingNoRestart();
	}

	@Override
	public void invokeOnWebPageRedirected(String locationHeader) {
		Log.add(TAG, ": invokeOnWebPageRedirected: url = ", locationHeader);
		// The redirect location is passed on to native unchanged so provisioning can continue from
		// it.
		nativeOnWebPageRedirected(locationHeader);
	}

	private void toggleWifiOnOff(boolean isWifiOn) {
		try {
			Log.addLog(TAG, ": toggleWifiOnOff: isWifiOn=", isWifiOn);
			// Turns Wi-Fi on or off through WifiManager; any error is logged and otherwise
			// ignored.
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			wifiManager.setWifiEnabled(isWifiOn);
		} catch (Throwable exc) {
			Log.printStackTrace(exc);
		}
	}

	@Override
	public void resumeSigninWithoutWifi(int type) {
		Log.addLog(TAG, ": resumeSigninWithoutWifi");

		// Wi-Fi is switched off first, and sign-in is resumed 700 ms later on ThreadManager so the
		// change can take effect before native resumes.
		toggleWifiOnOff(false);

		ThreadManager.queueTaskDelayed(new ResumeSignInTask(type), 0, 700);
	}

	/**
	 * Carries the resume type into the delayed task so the delayed call passes the same mask that
	 * resumeSigninWithoutWifi received.
	 */
	private class ResumeSignInTask implements Runnable {

		private final int type;

		ResumeSignInTask(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			resumeSignin(type);
		}

	}

	@Override
	public void resumeSignin(int type) {
		Log.addLog(TAG, ": resumeSignin: ", type);

		nativeResumeSignIn(type);

		Log.addLog(TAG, ": resumeSignin done");
	}

	/**
	 * Removal is needed only when more than one device is listed and at least one has a PRID other
	 * than our own; for example our own plus one other device gives true, and a single device
	 * never does. It is our own PRID that is removed, with app restart asked.
	 */
	public boolean handleOnPridResponseOnlyOneMdn(PridDevice[] devices) {
		boolean needToRemovePrid = false;
		String ownPrid = getOwnPrid();
		if (devices != null && devices.length > 1) {
			for (PridDevice device : devices) {
				if (!TextUtils.equals(device.prId, ownPrid)) {
					needToRemovePrid = true;
					break;
				}
			}
		}
		Log.add(TAG, ": handleOnPridResponseOnlyOneMdn: oblafenClientId=" + oblafenClientId + ", deviceList="
				+ (devices != null ? devices.length : 0) + ", needToDeprovision" + needToRemovePrid);
		if (needToRemovePrid) {
			removePridRequest(ownPrid, true);
		}
		return needToRemovePrid;
	}

	@Override
	public void signIn() throws OblafenException {
		Log.addLog(TAG, ": signIn");
		// verifyState runs before any flag changes, so a failed check leaves isSigningIn and
		// isTimingOut as they were.
		verifyState();

		isSigningIn = true;
		isTimingOut = false;

		doSignIn = true;
		boolean isNetworkActive = true;
		if (isNetworkActive) {
			doSignIn();
		} else {
			Log.addLog(TAG, ": signIn: network is not ready, waiting for network bearer");
		}
	}

	private void doSignIn() {
		Log.addLog(TAG, ": doSignIn");

		isTimingOut = false;

		Log.addLog(TAG, ": signInNative");
		signInNative();
	}

	@Override
	public void signOut() throws OblafenException {
		Log.addLog(TAG, ": signOut");
		// Signing out when already unregistered returns at once, without an event or any native
		// call.
		if (getClientState() == ClientState.STATE_UNREGISTERED) {
			Log.addLog(TAG, ": signOut: already in signed out state, ignore");
			return;
		}
		verifyState();
		// The state becomes UNREGISTERING and the sign-out event fires before native sign-out, and
		// the call then blocks for up to MAX_SIGNOUT_DELAY.
		setClientState(ClientState.STATE_UNREGISTERING);
		fireOnSignOutEvent();
		isSigningIn = false;
		isProvisionEventSent = false;
		Log.addLog(TAG, ": signOut: native...");
		signOutNative();
		Log.addLog(TAG, ": signOut: native done");
		waitForSignedOut();
	}

	public void onRemovePridResponse(String response) {
		Log.addLog(TAG, ": onRemovePridResponse: response=", response);
		boolean removePridSucceeded = false;
		try {
			// Success means some returned privateUserId is a substring of our own PRID; for
			// example own abc123@x and entry abc123 match. A JSON error leaves the result false,
			// and listeners are still told.
			String ownPrid = getOwnPrid();
			JSONArray jsonArray = new JSONArray(response);
			for (int i = 0; i < jsonArray.length(); i++) {
				String privateUserId = jsonArray.getJSONObject(i).get("privateUserId").toString();
				if (ownPrid.contains(privateUserId)) {
					removePridSucceeded = true;
				}
			}
		} catch (JSONException e) {
			Log.printStackTrace(e);
		}

		for (PridResponseListener listener : getPridResponseListeners()) {
			try {
				listener.onRemovePridResponse(oblafenClientId, removePridSucceeded);
			} catch (Throwable exc) {
				Log.addLog(exc, TAG, ": exception in listener");
			}
		}
	}

	public void onPridResponse(String response) {
		Log.add(TAG, ": onPridResponse: object=", response);
		List<PridDevice> deviceList = new ArrayList<PridDevice>();

		if (response != null) {
			try {
				String ownPrid = getOwnPrid();
				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					// Each entry must carry PRID, DevId and DevName; an entry that fails stops the
					// loop, keeping only the devices parsed before it.
					String prid = jsonObj.get("PRID").toString();
					boolean isOwnPrid = TextUtils.equals(prid, ownPrid);
					PridDevice device = new PridDevice(oblafenClientId, jsonObj.get("DevId").toString(), jsonObj
							.get("DevName").toString(), prid, isOwnPrid);
					deviceList.add(device);
				}
			} catch (Exception ex) {
				Log.printStackTrace(ex);
			}
		}

		PridDevice[] devices = deviceList.toArray(new PridDevice[0]);

		// Only a provisioned client in the one-connected-MDN flavor checks the list for other
		// devices, and this runs before the listeners are told.
		if (isProvisioned()) {
			if (FlavorConfig.isSupportingOnlyOneConnectedMdn()) {
				handleOnPridResponseOnlyOneMdn(devices);
			}
		}

		// devices is empty when there is no response
		for (PridResponseListener listener : getPridResponseListeners()) {
			try {
				listener.onPridResponse(oblafenClientId, devices);
			} catch (Throwable exc) {
				Log.addLog(exc, TAG, ": exception in listener");
			}
		}
	}

	public void onEmergencyAddressNeeded(int errorCode, String errorMsg) {
		Log.add(TAG, ": onEmergencyAddressNeeded: errorCode=" + errorCode + ", errorMsg=" + errorMsg);

		try {
			// In the one-connected-MDN flavor the first request only moves the step to
			// STATE_VERIFYING_MDN and skips the next PRID check, without telling anyone; a request
			// that arrives while already verifying goes to the manager and listeners. Other
			// flavors always pass it on.
			if (FlavorConfig.isSupportingOnlyOneConnectedMdn()) {
				if (provisioningManager.getProvisioningStep() != ProvisioningStep.STATE_VERIFYING_MDN) {
					ignoreFirstPridCheck = true;
					provisioningManager.setProvisioningStep(ProvisioningStep.STATE_VERIFYING_MDN);
				} else {
					provisioningManager.onEmergencyAddressNeeded(oblafenClientId);
					for (ProvisioningListener listener : getProvisioningListeners()) {
						listener.onEmergencyAddressNeeded(oblafenClientId, errorCode, errorMsg);
					}
				}
			} else {
				provisioningManager.onEmergencyAddressNeeded(oblafenClientId);
				for (ProvisioningListener listener : getProvisioningListeners()) {
					listener.onEmergencyAddressNeeded(oblafenClientId, errorCode, errorMsg);
				}
			}
		} catch (Exception ex) {
			Log.printStackTrace(ex);
		}
	}

	@Override
	public String formatToLocalPhoneNumber(String number) {
		// Takes the user part of the number's URI and normalizes it with NumberUtils.
		return NumberUtils.normalizeNumber(new Uri(number).getUsername());
	}

	@Override
	protected String formatUriFromPhoneNumberAbstract(String phoneNumber, int format) {
		String result = "";

		// The native formatter is chosen by format, with plain formatting for any other code, and
		// an encoded %23 in the result is turned back into #; for example sip:*72%23@x becomes
		// sip:*72#@x.
		if (format == UriFormat.CALL.code){
			result = nativeFormatUriFromPhoneNumberForCall(phoneNumber);
		} else if (format == UriFormat.CAPABILITIES.code){
			result = nativeFormatUriFromPhoneNumberForCapabilitiesPolling(phoneNumber);
		} else {
			result = nativeFormatUriFromPhoneNumber(phoneNumber);
		}

		result = result.replace("%23", "#");
		return result;
	}

	@Override
	public String getFormattedUri(String number) {
		// Falls back to the original input when formatting gives null or any step throws.
		String output = number;
		try {
			Uri numberUri = new Uri(number);
			output = formatUriFromPhoneNumber(numberUri.getUsername());
			if (output == null) {
				output = number;
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return output;
	}

	public String readSpcToken() {
		return nativeReadSpcToken();
	}

	@Override
	public void getVMAAspToken() {
		try {
			String config = oblafenManager.getConfig("Verizon.SPC.AspToken");
			Log.addLog(TAG, ": getVMAAspToken: Verizon.SPC.AspToken=", config);
			// The ASP token is only requested when this config value is exactly "1"; any other
			// value, or an error, does nothing.
			if ("1".equals(config)) {
				nativeGetAspToken();
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}

	public void onVerizonSpcResponseFail(int statusCode, int errorCode, String motqNumber, String message) {
		Log.addLog(TAG, ": onPridResponseFail: responseCode=", statusCode, ", errorCode=", errorCode, " title=",
				motqNumber, " message=", message);
		for (PridResponseListener listener : getPridResponseListeners()) {
			try {
				listener.onPridResponseFail(oblafenClientId, statusCode, errorCode, motqNumber, message);
			} catch (Throwable exc) {
				Log.addLog(exc, TAG, ": exception in listener");
			}
		}
	}

	private void onAspTokenResponse(String aspToken) {
		try {
			Log.addLog(TAG, ": onAspTokenResponse: hasToken=", !TextUtils.isEmpty(aspToken));
			Intent aspIntent = new Intent();
			aspIntent.setAction("com.oblafen.sdk.ACTION_ASP_TOKEN_RESPONSE");
			aspIntent.putExtra("EXTRA_TOKEN", aspToken);
			aspIntent.setPackage(context.getPackageName());
			// The token travels as EXTRA_TOKEN in a package-limited broadcast that needs the app's
			// access permission.
			context.sendBroadcast(aspIntent, context.getString(R.string.oblafen_access_beam_permission));
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}

	private void onAspTokenResponseFail(int statusCode, String errorCode, String motqNumber, String message) {
		Log.addLog(TAG, ": onAspTokenResponseFail: responseCode = ", statusCode,
				", errorCode=", errorCode, ", title=", motqNumber, ", message=", message);
		try {
			// The failure uses the same action without EXTRA_TOKEN, so receivers tell failure from
			// success by the missing extra.
			Intent aspIntent = new Intent();
			aspIntent.setAction("com.oblafen.sdk.ACTION_ASP_TOKEN_RESPONSE");
			aspIntent.setPackage(context.getPackageName());
			context.sendBroadcast(aspIntent, context.getString(R.string.oblafen_access_beam_permission));
		} catch (Throwable exc) {
			Log.printStackTrace(exc);
		}
	}

	private void onSignInTimeout(int caller) {
		Log.addLog(TAG, ": onSignInTimeout: activity=" , caller);
		// A caller value of 4 is only logged; every other value marks sign-in as timing out until
		// the next registration or sign-in failure.
		if (caller != 4) {
			isTimingOut = true;
		}
	}

	@Override
	public void setUserIdentity(String authUsername, String pwd, String msisdn) {
		nativeSetUserIdentity(authUsername, pwd, msisdn);
	}

	@Override
	public BroadworksCallPark getBroadworksCallPark() {
		return broadworksCallPark;
	}

	@Override
	public BroadworksFeatures getBroadworksFeatures() {
		return broadworksFeatures;
	}

	@Override
	public BroadworksSca getBroadworksSca() {
		return broadworksSca;
	}

	@Override
	public void setInputProvisioningAddress(String city, String country, String houseNumber, String road, String state, String zip, String location, boolean isLocationOnly){
		Log.addLog(TAG, ": setEmergencyAddress: city=", city, " country=", country,
				" houseNumber=", houseNumber, " road=", road, " state=", state, " zip=", zip, " location=", location,
				" force=", isLocationOnly);
		// The step is set to STATE_IN_PROGRESS before native gets the address, so a later address
		// failure during this step moves it back to STATE_EMERGENCY_ADDRESS.
		provisioningManager.setProvisioningStep(ProvisioningStep.STATE_IN_PROGRESS);
		nativeOnInputAddress(city, country, houseNumber, road, state, zip, location, isLocationOnly);
	}

	@Override
	public boolean sendCapRequest(String event, String eventId, Map<String, String> values) {
		Log.add(TAG, ": sendCapRequest: event=", event, ", eventId=", eventId, ", values=", values);
		// The map is passed to native as it is, and the boolean result is native's.
		return nativeSendCapRequest(event, eventId, values);
	}

	public int getRawResForName(Context context, String name, int defaultResId) {
		// A null name returns defaultResId at once without searching resources.
		if (name == null) {
			return defaultResId;
		}
		Resources resources = context.getResources();
		// Looks in the com.meldevo.beam package first, then in the app package. An identifier of 0
		// means not found, and defaultResId is then returned.
		int identifier = resources.getIdentifier(name, "raw", "com.meldevo.beam");
		if (identifier == 0) {
			Log.addLog(TAG, ": getRawResForName: resource not found in defualt package, retry with app package");
			identifier = resources.getIdentifier(name, "raw", context.getPackageName());
		}
		if (identifier == 0) {
			Log.addLog(TAG, ": getRawResForName: resource not found: ", name);
			return defaultResId;
		}
		Log.addLog(TAG, ": getRawResForName: resource found: ", name, "=", identifier);
		return identifier;
	}

	public void setUnknownContactName(String unknownContactName) {
		this.unknownContactName = unknownContactName;
	}

	public String getUnknownContactName() {
		return unknownContactName;
	}

	/**
	 * Returns null when the manager could not be created in init.
	 */
	public EnhancedCallLogManager getEnhancedCallLogManager() {

		return enhancedCallLogManagerImpl;
	}

}
