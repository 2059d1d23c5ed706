/*
 * Owns one OblafenManager and one ListenerManager per process and wires that listener into each
 * client and service the manager exposes. createInstance builds a controller and releases any
 * earlier one. init creates the manager once, adds clients from the stored MDN entries and
 * registers the listener on them. release tears everything down and clears the static instance.
 * Static helpers return null or false while no instance or manager exists; instance methods
 * dereference oblafenManager directly.
 */
package oblafen.service.controllers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.location.LocationResult;
import com.oblafen.service.settings.SettingsController2;
import com.meldevo.android.verizon.ims.api.OblafenManagerEnhanced;
import com.meldevo.helper.EnhancedDialerModeHelper;
import com.meldevo.oblafen.OblafenManagerImpl;
import com.meldevo.utils.Log;
import com.meldevo.utils.threads.ThreadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.OblafenManager;
import oblafen.chat.ChatService;
import oblafen.chat.GroupChatService;
import oblafen.chat.LocationService;
import oblafen.chat.MessageStoreListener;
import oblafen.chat.MessageStoreService;
import oblafen.chatbot.ChatbotListener;
import oblafen.chatbot.ChatbotService;
import oblafen.ft.FileTransferService;
import oblafen.listenermanager.ListenerManager;
import oblafen.media.VideoCameraService;
import oblafen.messaging.MessagingListener;
import oblafen.mmtel.MMtelSession;
import oblafen.multimdn.MDNEntry;
import oblafen.multimdn.db.MultiMdnDBFacade;
import oblafen.session.SharedSessionService;
import oblafen.settings.AppMode;
import oblafen.settings.NetworkConfig;
import oblafen.settings.PreferencesController;
import oblafen.telephony.TelephonyService;
import oblafen.uce.UCEService;
import oblafen.voicemail.VoicemailService;

/**
 * Process-wide holder of the OblafenManager and the single ListenerManager that is registered on
 * every client and service.
 */
public class OblafenController {

	private static final String TAG = "OblafenController";
	
	/**
	 * volatile so the unsynchronized static helpers see the latest assignment made by
	 * createInstance or release.
	 */
	private static volatile OblafenController instance;
	private OblafenManager oblafenManager;
	private Context context;
	/**
	 * Created once in the constructor and never replaced; release empties it with removeAll but
	 * keeps the object.
	 */
	private ListenerManager listenerManager;

	/**
	 * Without this instance of the object will not be created
	 */
	private OblafenController(Context context) {
		Log.add(TAG, ": <INIT>");
		
		this.context = context;
		listenerManager = new ListenerManager();
		// TAG is static, so this renames the log tag of every ListenerManager in the process.
		ListenerManager.TAG = "ListenerManager-SVC";
		// Paired with ThreadManager.release() in release().
		ThreadManager.create();
	}

	/**
	 * Singleton
	 * Creates instance for singlenton design pattern
	 */
	public synchronized static void createInstance(Context context) {
		Log.add(TAG, ": createInstance: context=" + context);
		// The old controller is released first. Its release sets instance to null, and the next
		// line then stores the new controller.
		if (instance != null) {
			instance.release();
		}
		instance = new OblafenController(context);
	}

	/**
	 * Proxy defaults to oblafen_proxy; a "Proxy.Transport.<type>" setting overrides it when the
	 * transport type setting is set.
	 */
	private void createOblafenClients(NetworkConfig networkConfig, Context context) {
		Hashtable<String, String> settings = networkConfig.getOblafenSettings();
		final String domain = networkConfig
				.getSetting("oblafen_domain");
		final int domainPort = networkConfig
				.getInteger(
						"oblafen_domain_port",
						0);
		String proxy = networkConfig.getSetting("oblafen_proxy");

		final String transportType = SettingsController2.getInstance()
				.getSetting( "SETTINGS_TRANSPORT_TYPE" );
		
		Log.add(TAG, ": createOblafenClients: transport_type=", transportType);
		
		if (transportType != null) {
			final String keyName = "Proxy.Transport." + transportType;
			final String sValue = networkConfig.getSetting(keyName);
			if (sValue != null) {
				proxy = sValue;
			}
		}

		Log.add(TAG, ": createOblafenClients: proxy=", proxy);
		Log.add(TAG, ": createOblafenClients: domain=", domain);
		Log.add(TAG, ": createOblafenClients: domainPort=", domainPort);

		// Only the setting keys are logged, not their values.
		final Set<Map.Entry<String, String>> set = settings.entrySet();
		Log.add(TAG, ": createOblafenClients: ------------CLIENT SETTINGS START-----------");
		for (Map.Entry<String, String> entry : set) {
			Log.add(TAG, ": networkConfig:", entry.getKey());
		}
		Log.add(TAG, ": createOblafenClients: ------------CLIENT SETTINGS END-----------");

		// The listener manager is handed to the manager before any client is added.
		this.oblafenManager.setListenerManager(this.listenerManager);
		
		final ArrayList<MDNEntry> mdns = new MultiMdnDBFacade(context).getAllMDNEntry();

		// Each stored MDN entry becomes a client keyed by its UUID. If several entries report
		// isSelected, the last one in the list ends up as the current client.
		for (MDNEntry mdn : mdns) {
			this.oblafenManager.addOblafenClient(
					mdn.getOblafenClientUUID(),
					mdn.getNormalizedNumber());
			if (mdn.isSelected()) {
				this.oblafenManager.setCurrentOblafenClient(mdn.getOblafenClientUUID());
			}
		}
		
		// With no stored entries, a client under a freshly generated UUID and an empty number is
		// added and made current. Each init run in that state generates a new id.
		if (mdns.isEmpty()) {
			String oblafenClientId = UUID.randomUUID().toString();
			this.oblafenManager.addOblafenClient(oblafenClientId, "");
			this.oblafenManager.setCurrentOblafenClient(oblafenClientId);
		}
	}

	/**
	 * Returns false when the database file does not exist, since File.delete then returns false.
	 * It also returns false when any Throwable is caught. The log line records both outcomes.
	 */
	public static boolean deleteProvisioningDb(Context context) {
		boolean isDeleted = false;
		try {
			final File db = context.getDatabasePath("autoconfig.db3");
			final boolean isExisting = db.exists();
			isDeleted = db.delete();
					
			Log.addLog(TAG + ": deleteProvisioningDb: isExisting=", isExisting, ", isDeleted=", isDeleted);
		} catch (Throwable e) {
			Log.printStackTrace(e);
		}
		return isDeleted;
	}

	public static OblafenClient getCurrentOblafenClient() {
		if (instance == null)
			return null;
		
		return instance.oblafenManager.getCurrentOblafenClient();
	}

	/**
	 * Null when there is no instance, no manager, or no current client.
	 */
	public static String getCurrentOblafenClientId() {
		String oblafenClientId = null;
		
		OblafenClient oblafenClient = null;
		if (instance != null && instance.oblafenManager != null) {
			oblafenClient = instance.oblafenManager.getCurrentOblafenClient();
		}
		if (oblafenClient != null) {
			oblafenClientId = oblafenClient.getOblafenClientId();
		}
		
		return oblafenClientId;
	}

	/**
	 * Singleton
	 * Returns instance for singleton design pattern.
	 * Use this only on application after the instance is created
	 */
	public synchronized static OblafenController getInstance() {
		return instance;
	}

	public static OblafenClient getOblafenClientById(String oblafenClientId) {
		Log.add(TAG, ": getOblafenClientById: oblafenClientId=", oblafenClientId);
		
		if (instance == null || instance.oblafenManager == null) {
			return null;
		}
		
		return instance.oblafenManager.getOblafenClientById(oblafenClientId);
	}

	public static String[] getOblafenClientIds() {
		if (instance == null || instance.oblafenManager == null) {
			return null;
		}
		
		return instance.oblafenManager.getOblafenClientIds();
	}

	public static OblafenManager getOblafenManager() {
		if (instance == null) {
			return null;
		}

		return instance.oblafenManager;
	}

	/**
	 * Acts only when the intent carries a LocationResult with a last location. With a live
	 * manager, the values go straight into its config as strings. Otherwise they are kept in
	 * preferences, with a flag recording that a location was set.
	 */
	public static void handleLocationUpdate(final Context context, final Intent intent) {
		Log.add(TAG, ": handleLocationUpdate: intent=" + intent);

		if (LocationResult.hasResult(intent)) {
			final LocationResult result = LocationResult.extractResult(intent);

			Log.add(TAG, ": handleLocationUpdate: getLastLocation="
					+ result.getLastLocation());

			if (result.getLastLocation() != null) {
				if (instance != null && instance.oblafenManager != null) {
					Log.add(TAG, ": handleLocationUpdate: setting the location in the service");
					// Double.toString gives e.g. "48.13" for 48.13; the timestamp is
					// Location.getTime, in milliseconds since the epoch.
					instance.oblafenManager.setConfig("geolocation.location.latitude",
							Double.toString(result.getLastLocation().getLatitude()));
					instance.oblafenManager.setConfig("geolocation.location.longitude",
							Double.toString(result.getLastLocation().getLongitude()));
					instance.oblafenManager.setConfig("geolocation.location.timestamp",
							Long.toString(result.getLastLocation().getTime()));
				} else {
					Log.add(TAG, ": handleLocationUpdate: setting the location in the preferences");
					PreferencesController.setPreference(context,
							"OFFLINE_GEOLOCATION_LOCATION_IS_SET", true);
					PreferencesController.setPreference(context,
							"OFFLINE_GEOLOCATION_LOCATION_LONGITUDE",
							result.getLastLocation().getLongitude());
					PreferencesController.setPreference(context,
							"OFFLINE_GEOLOCATION_LOCATION_LATITUDE",
							result.getLastLocation().getLatitude());
					PreferencesController.setPreference(context,
							"OFFLINE_GEOLOCATION_LOCATION_TIMESTAMP",
							result.getLastLocation().getTime());
				}
			}
		}
	}

	public static boolean isInitialized() {
		if (instance == null || instance.oblafenManager == null) {
			Log.add(TAG, ": isInitialized: OblafenManager is null, return false");
			
			return false;
		}
		
		// True only when the manager reports at least one client id; a null or empty array counts
		// as not initialized.
		boolean isInitialized 
		= instance.oblafenManager.getOblafenClientIds() != null && instance.oblafenManager.getOblafenClientIds().length > 0;

		Log.add(TAG, ": isInitialized=", isInitialized);

		return isInitialized;
	}

	public static boolean isSignedIn() {
		Log.add(TAG, ": isSignedIn");

		 if (!isInitialized()) {
			Log.add(TAG, ": isSignedIn: not initialized, return false");

			return false;
		}

		// instance is known to be non-null here because isInitialized returned true.
		boolean isSignedIn = instance.oblafenManager.isSignedIn();
		Log.add(TAG, ": isSignedIn=", isSignedIn);

		return isSignedIn;
	}

	/**
	 * Returns null when the manager has no telephony service. The same holds for the foreground
	 * and ringing call getters.
	 */
	public MMtelSession getBackgroundCall() {
		if (getTelephonyService() == null) {
			return null;
		}
		
		return getTelephonyService().getBackgroundCall();
	}
	
	public ClientState getClientState(String oblafenClientId) {
		Log.add(TAG, ": getClientState: oblafenClientId=", oblafenClientId);
		
		// Unlike the static helpers, this and the other instance methods assume oblafenManager is
		// set, i.e. init has run.
		if (oblafenManager.getOblafenClientById(oblafenClientId) == null) {
			return ClientState.STATE_UNREGISTERED;
		}
		
		return oblafenManager.getOblafenClientById(oblafenClientId).getClientState();
	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}

	public MMtelSession getForegroundCall() {
		if (getTelephonyService() == null) {
			return null;
		}

		return getTelephonyService().getForegroundCall();
	}

	public ListenerManager getListenerManager() {
		return listenerManager;
	}

	public String getMyselfUri(String oblafenClientId) {
		Log.add(TAG, ": getMyselfUri: oblafenClientId=", oblafenClientId);
		
		// An unknown client id yields null rather than an error.
		if (oblafenManager.getOblafenClientById(oblafenClientId) == null) {
			return null;
		}
		
		return oblafenManager.getOblafenClientById(oblafenClientId).getLocalUserUri();
	}

	public MMtelSession getRingingCall() {
		if (getTelephonyService() == null) {
			return null;
		}

		return getTelephonyService().getRingingCall();
	}

	public TelephonyService getTelephonyService() {
		return oblafenManager.getTelephonyService();
	}

	public VideoCameraService getVideoCameraService() {
		return oblafenManager.getVideoCameraService();
	}

	/**
	 * The manager is built only once; a repeated init keeps it but runs createOblafenClients and
	 * listener registration again.
	 */
	public void init(NetworkConfig networkConfig, Context context) throws OblafenException {
		Log.addLog(TAG, ": init: listenerManager=", listenerManager);

		// The manager type is chosen by app mode only here, so a changed app mode takes effect
		// only after release and a new instance.
		if (oblafenManager == null) {
			Log.addLog(TAG, ": init: appMode=", EnhancedDialerModeHelper.getAppMode(context));
			// OTT app mode selects OblafenManagerImpl; every other mode selects
			// OblafenManagerEnhanced.
			oblafenManager = EnhancedDialerModeHelper.getAppMode(context) == AppMode.OTT
					? new OblafenManagerImpl(context, networkConfig)
					: new OblafenManagerEnhanced(context, networkConfig);
		}

		// Runs on every init, so clients from stored MDN entries are added again each time.
		createOblafenClients(networkConfig, context);

		Log.addLog(TAG, ": init: mdn count : ", oblafenManager.getMdns().size());

		// Each client id returned here gets the same listenerManager for its client-level and
		// service-level callbacks.
		final String[] oblafenClientIds = oblafenManager.getOblafenClientIds();

		for (int i = 0; i < oblafenClientIds.length; i++) {
			Log.addLog(TAG, ": init: initializing mdn : ", oblafenManager.getMdns().get(i));

			final OblafenClient oblafenClient = oblafenManager.getOblafenClientById(oblafenClientIds[i]);

			// Client-level callbacks: state changes, provisioning and PRID responses.
			oblafenClient.addClientStateListener(listenerManager);
			oblafenClient.addProvisioningListener(listenerManager);
			oblafenClient.addPridResponseListener(listenerManager);

			final UCEService uceService = (UCEService) oblafenClient.getService("uce");

			uceService.addListener(listenerManager);

			// ---- File Transfer Services
			FileTransferService fileTransferService = (FileTransferService) oblafenClient
					.getService("filetransfer");

			// The services below are looked up by name and may be absent; each missing one is
			// skipped.
			if (fileTransferService != null) {
				fileTransferService.addListener(listenerManager);
				fileTransferService.addMessagingListener(listenerManager);
			}

			// ---- Group Chat Service
			GroupChatService groupChatService = (GroupChatService) oblafenClient
					.getService("groupchat");

			if (groupChatService != null) {
				groupChatService.addGroupChatListener(listenerManager);
				groupChatService.addMessagingListener(listenerManager);
				groupChatService.addIsComposingListener(listenerManager);
			}

			// ---- Chat Service
			ChatService chatService = (ChatService) oblafenClient
					.getService("chat");

			if (chatService != null) {
				chatService.addMessagingListener(listenerManager);
				chatService.addIsComposingListener(listenerManager);
			}

			// ---- Chatbot Service
			final ChatbotService chatbotService = (ChatbotService) oblafenClient.getService(
					"chatbot");
			if (chatbotService != null) {
				// listenerManager implements several listener types. The casts choose which
				// addListener overload receives it, so it is registered once as a messaging
				// listener and once as a chatbot listener.
				chatbotService.addListener((MessagingListener) listenerManager);
				chatbotService.addListener((ChatbotListener) listenerManager);
			}

			// ---- Location Service
			LocationService locationService = (LocationService) oblafenClient
					.getService("location");
			if (locationService != null) {
				locationService.addMessagingListener(listenerManager);
			}

			// ---- Shared Session Service
			SharedSessionService sharedSessionService = (SharedSessionService) oblafenClient
					.getService("SharedSessionService");
			if (sharedSessionService != null) {
				sharedSessionService.addListener(listenerManager);
			}
			
			// ---- Message Store Service
			MessageStoreService messageStoreService = (MessageStoreService) oblafenClient
					.getService("message_store");
			if (messageStoreService != null) {
				messageStoreService.addListener((MessagingListener) listenerManager);
				messageStoreService.addListener((MessageStoreListener) listenerManager);
			}
			
			// ---- Voicemail Service
			final VoicemailService voicemailService =
					(VoicemailService)oblafenClient.getService("voicemail");
			if (voicemailService != null) {
				voicemailService.addVisualVoicemailListener(listenerManager);
				voicemailService.addUnseenVoicemailListener(listenerManager);
			}
		}

		// Telephony and audio services belong to the manager, not to a client, so they are wired
		// once after the per-client loop.
		if (oblafenManager != null) {
			if (oblafenManager.getTelephonyService() != null) {
				oblafenManager.getTelephonyService().addTelephonyServiceListener(listenerManager);
				oblafenManager.getTelephonyService().addDialogInfoListener(listenerManager);
				oblafenManager.getTelephonyService().addTelephonyStateListener(listenerManager);
				oblafenManager.getTelephonyService().addCallHandoverListener(listenerManager);
			}
			if (oblafenManager.getAudioManagerService() != null) {
				oblafenManager.getAudioManagerService().addListener(listenerManager);
			}

			// check if there is a pending push notification
			// when initializing service
			final String pendingPushNotification = PreferencesController
					.retrievePendingPushNotification(context);
			if (!TextUtils.isEmpty(pendingPushNotification)) {
				Log.add(TAG, ": init: pending push notification when initializing service, passing it to stack");
				oblafenManager.onPushNotificationReceived(pendingPushNotification);
			}
		}

		Log.add(TAG, ": init: done in service");
	}

	public boolean isCallOnHold(MMtelSession session) {
		// Needs the telephony service and the session to be non-null; it asks about the session by
		// its session id.
		return getTelephonyService().isCallOnHold( session.getSessionId() );
	}

	/**
	 * Singleton
	 * Releases instance for singleton design pattern
	 */
	public void release() {
		Log.add(TAG, ": release");

		// Order of teardown: the thread manager is released, listeners are removed, then the
		// manager is released. After that, the references are dropped.
		ThreadManager.release();

		if (listenerManager != null) {
			listenerManager.removeAll();
		}

		if (oblafenManager != null) {
			oblafenManager.release();
		}

		oblafenManager = null;
		context = null;
		// Clearing the static instance makes the static helpers return null or false until
		// createInstance runs again.
		instance = null;
	}

	public void signOut(String oblafenClientId) throws OblafenException {
		// An unknown client id makes this a no-op.
		if (oblafenManager.getOblafenClientById(oblafenClientId) != null) {
			oblafenManager.getOblafenClientById(oblafenClientId).signOut();
		}
	}

	public void startProvisioning(OblafenClient oblafenClient, String username, String password, String realm) {
		Log.add(TAG, ": startProvisioning username=", username);
		
		// Credentials are set only for a non-empty username. Otherwise provisioning runs with
		// whatever identity the client already holds.
		if (username != null && username.length() > 0) {
			oblafenClient.setUserIdentity(username, password, realm);
		}
		oblafenClient.provisioning();
	}

}
