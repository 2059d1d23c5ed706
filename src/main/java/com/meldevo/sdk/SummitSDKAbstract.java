/*
 * Builds every SDK manager when the object is constructed and registers each one with the shared
 * InternalSDKManagers registry that OblafenController holds. It then manages the binding to a
 * background service. Service callbacks arrive through an anonymous OblafenServiceListener.
 * Outside the FlavorConfig.isVerizonBD flavor, failures and state changes are reposted to a
 * main-looper Handler. There a READY state initialises the controller and the camera handle, and
 * once only, under SDK_LOCK, the deferred managers. Registered ServiceStateListeners hear of each
 * change through a snapshot array, while a broadcast to SdkReceiver carries READY or NOT_READY;
 * bindToService refuses to run until the static isSdkInit flag is set.
 */
package com.meldevo.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.oblafen.service.telephony.CallHandoverController;
import com.oblafen.service.telephony.CallParkController;
import com.oblafen.service.telephony.LinesAppearanceController;
import com.oblafen.service.telephony.TelephonyMarker;
import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.managers.InternalSDKManagers;
import com.meldevo.messaging.VmaMessagingManagerImpl;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.SettingsController;
import com.meldevo.sdk.exceptions.SDKException;
import com.meldevo.sdk.listeners.ServiceStateListener;
import com.meldevo.sdk.managers.audio.AudioManager;
import com.meldevo.sdk.managers.chat.ChatManager;
import com.meldevo.sdk.managers.chat.ChatbotManager;
import com.meldevo.sdk.managers.chat.ConversationManager;
import com.meldevo.sdk.managers.chat.FileTransferManager;
import com.meldevo.sdk.managers.chat.GroupChatManager;
import com.meldevo.sdk.managers.client.ClientManager;
import com.meldevo.sdk.managers.client.LoggingManager;
import com.meldevo.sdk.managers.contact.ContactManager;
import com.meldevo.sdk.managers.lifecycle.LifecycleManager;
import com.meldevo.sdk.managers.media.VideoCameraManager;
import com.meldevo.sdk.managers.network.DualRegistrationManager;
import com.meldevo.sdk.managers.notification.NotificationManager;
import com.meldevo.sdk.managers.notification.NotificationManagerImpl;
import com.meldevo.sdk.managers.provisioning.ProvisioningManager;
import com.meldevo.sdk.managers.service.ServiceStatusManager;
import com.meldevo.sdk.managers.sharedsession.SharedSessionManager;
import com.meldevo.sdk.managers.shortcut.ShortcutsManager;
import com.meldevo.sdk.managers.telephony.BroadworksManager;
import com.meldevo.sdk.managers.telephony.TelephonyManager;
import com.meldevo.sdk.managers.verizon.CallHandoverManagerImpl;
import com.meldevo.sdk.managers.verizon.CallParkManagerImpl;
import com.meldevo.sdk.managers.verizon.EnhancedDialerManager;
import com.meldevo.sdk.managers.verizon.LineAppearanceManagerImpl;
import com.meldevo.sdk.managers.verizon.MultiMDNManagerImpl;
import com.meldevo.sdk.managers.version.VersionManager;
import com.meldevo.sdk.managers.voicemail.VoicemailManager;
import com.meldevo.sdk.receivers.SdkReceiver;
import com.meldevo.sound.SoundEffectController;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Map;

import oblafen.ClientState;
import oblafen.OblafenServiceListener;
import oblafen.ServiceFault;
import oblafen.ServiceState;
import oblafen.settings.PreferencesController;
import oblafen.vma.VmaMessagingManager;
import oblafen.vma.VmaMessagingManagerInternal;

import org.json.JSONObject;

/**
 * Subclasses and other classes in com.meldevo.sdk read the managers straight from these
 * package-private fields, which initManagers fills during construction.
 */
public abstract class SummitSDKAbstract {
    protected static final String TAG = "SummitSDK";
    /**
     * Static, so it is shared by every instance; it makes the check-and-set in initVerizonManagers
     * atomic, so two READY callbacks on different threads cannot both run the initManager calls.
     */
    protected static final Object SDK_LOCK = new Object();

    Context applicationContext;
    AudioManager audioManager;
    ChatManager chatManager;
    ChatbotManager chatbotManager;
    ClientManager clientManager;
    ContactManager contactManager;
    ConversationManager conversationManager;
    GroupChatManager groupChatManager;
    FileTransferManager fileTransferManager;
    LoggingManager loggingManager;
    LifecycleManager lifecycleManager;
    ProvisioningManager provisioningManager;
    ServiceStatusManager serviceStatusManager;
    SharedSessionManager sharedSessionManager;
    ShortcutsManager shortcutManager;
    TelephonyManager telephonyManager;
    VoicemailManager voicemailManager;
    VersionManager versionManager;
    VideoCameraManager videoCameraManager;
    /**
     * These four fields are typed by controller interfaces but always hold the Impl classes built
     * in initManagers; initVerizonManagers and the registry calls cast them back to those Impl
     * types.
     */
    LinesAppearanceController lineAppearanceManager;
    TelephonyMarker multiMDNManager;
    CallHandoverController callHandoverManager;
    CallParkController callParkManager;
    EnhancedDialerManager enhancedDialerManager;
    BroadworksManager broadworksManager;
    DualRegistrationManager dualRegistrationManager;
    VmaMessagingManager vmaMessagingManager;
    /**
     * While this is false, bindToService throws SDKException instead of creating or binding a
     * service binder.
     */
    protected static boolean isSdkInit;

    /**
     * Kept free of duplicates by addServiceStateListener's contains check, which compares with
     * equals; callbacks iterate over a copy made by getServiceStateListeners.
     */
    private ArrayList<ServiceStateListener> serviceStateListeners = new ArrayList<>();
    /**
     * Per-instance flag that is set before the initManager calls run, so a later READY never
     * repeats them, even if one of them threw.
     */
    private boolean isVerizonManagersInitialized;

    /**
     * Created in the constructor on the context's main looper; the listener's posted callbacks
     * depend on it being non-null.
     */
    private Handler handler;
    /**
     * Handed to createOblafenServiceBinder in bindToService, so the binder reports all service
     * events here.
     */
    private OblafenServiceListener oblafenServiceListener = new OblafenServiceListener() {
        @Override
        public void onServiceConnected() {
            Log.add(TAG, ": onServiceConnected");

            // Acts only when the service is already bound and ready; otherwise the camera handle
            // is set up later by handleServiceStateChanged on READY, so initCameraHandle can run
            // on both paths.
            if (!FlavorConfig.isVerizonBD && SummitSDKAbstract.isSdkBoundAndReady()) {
                OblafenController.getInstance().setListeners();

                // The camera handle is skipped while the enhanced dialer is active; the null check
                // covers an enhancedDialerManager that initManagers never set.
                boolean isEnhancedDialer = enhancedDialerManager != null && enhancedDialerManager.isEnhancedDialer();

                if (!isEnhancedDialer) {
                    videoCameraManager.initCameraHandle();
                }
            }
        }


        @Override
        public void onServiceDisconnected() {
            Log.add(TAG, ": onServiceDisconnected");

            if (!FlavorConfig.isVerizonBD) {
                // Reports STATE_RECONNECTING with a null first argument to the controller's
                // listener manager; registered ServiceStateListeners are not told of a disconnect.
                OblafenController.getInstance().getListenerManager().onClientStateChanged(
                        null, ClientState.STATE_RECONNECTING);
            }
        }

        @Override
        public void onServiceFailed(ServiceFault serviceFault, String faultInfo) {
            Log.add(TAG, ": onServiceFailed: serviceFault=" + serviceFault + " faultInfo=" + faultInfo);

            if (!FlavorConfig.isVerizonBD) {
                // Posting moves the broadcast and listener calls onto the main looper; under
                // isVerizonBD a failure is only logged.
                handler.post(() -> handleServiceFailed(serviceFault, faultInfo));
            }
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            Log.add(TAG, ": onServiceStateChanged: serviceState=" + serviceState);

            // Under isVerizonBD the handling runs inline on whatever thread delivered the
            // callback; in other flavors it is queued on the main looper.
            if (FlavorConfig.isVerizonBD) {
                handleServiceStateChanged(serviceState);
            } else {
                handler.post(() -> handleServiceStateChanged(serviceState));
            }
        }

        private void handleServiceFailed(ServiceFault serviceFault, String faultInfo) {
            Log.add(TAG, ": handleServiceFailed: serviceFault=" + serviceFault + ", faultInfo=" + faultInfo);

            // The NOT_READY broadcast goes out before any listener is called, so the receiver
            // learns of the failure first.
            notifyServiceStateSdkReceiver(ServiceState.STATE_NOT_READY);

            // Iterating a snapshot lets a listener add or remove listeners inside its callback
            // without a ConcurrentModificationException on the live list.
            ServiceStateListener[] listeners = getServiceStateListeners();
            for (ServiceStateListener serviceStateListener : listeners) {
                serviceStateListener.onServiceFailed(serviceFault, faultInfo);
            }
        }

        private void handleServiceStateChanged(ServiceState serviceState) {
            Log.add(TAG, ": handleServiceStateChanged: serviceState=" + serviceState);

            // Example: in a non-isVerizonBD flavor, READY runs initController, the camera setup, a
            // READY broadcast and initVerizonManagers before listeners are called. Under
            // isVerizonBD only initVerizonManagers runs. Any other state reaches the listeners
            // alone.
            if (serviceState == ServiceState.STATE_READY) {
                if (!FlavorConfig.isVerizonBD) {
                    initOblafenController();

                    boolean isEnhancedDialer = enhancedDialerManager != null && enhancedDialerManager.isEnhancedDialer();
                    if (!isEnhancedDialer) {
                        videoCameraManager.initCameraHandle();
                    }

                    notifyServiceStateSdkReceiver(ServiceState.STATE_READY);
                }
                // Called on every READY, but initVerizonManagers does its work only the first time
                // for this instance.
                initVerizonManagers();
            }

            ServiceStateListener[] listeners = getServiceStateListeners();
            for (ServiceStateListener serviceStateListener : listeners) {
                serviceStateListener.onServiceStateChanged(serviceState);
            }
        }
    };
    /**
     * Passing a zero-length array makes toArray allocate one of the exact size; an empty list
     * yields an empty array, and the callers' loops then do nothing.
     */
    private ServiceStateListener[] getServiceStateListeners() {
        Log.add(TAG, ": getServiceStateListeners: serviceStateListeners.size=", serviceStateListeners.size());

        return serviceStateListeners.toArray(new ServiceStateListener[0]);
    }

    private NotificationManagerImpl notificationManagerImpl;
    NotificationManager notificationManager;


    protected SummitSDKAbstract(Context context, SDKConfiguration sdkConfiguration) {
        // The configuration is applied before any other step, so everything below, including the
        // FlavorConfig.getNetwork call in the log line, runs after it.
        sdkConfiguration.apply();

        // Only the application context is kept in the field, although the caller's context is
        // still passed to the preference, settings, sound and FCM calls below.
        applicationContext = context.getApplicationContext();
        Log.setLogLevel(4);
        Log.add(TAG, ": <INIT>: " +
                "context=" + context +
                ", ApiVersion=", 4,
                ", VersionName=", "1.0",
                ", SDKVersion=", "4.0.0",
                ", GitRevision=", "fcaf94cefb91312085100964624df4434013a106",
                ", Network=", FlavorConfig.getNetwork(applicationContext));

        // The same version strings that are logged above are also written to preferences on every
        // construction, overwriting earlier values.
        PreferencesController.setPreference(context, "USER_PREF_SDK_VERSION", "4.0.0");
        PreferencesController.setPreference(context, "USER_PREF_API_VERSION", 4);
        PreferencesController.setPreference(context, "USER_PREF_GIT_REVISION", "fcaf94cefb91312085100964624df4434013a106");

        serviceStateListeners.clear();
        // Every posted service callback runs on this looper, so listeners are called on the main
        // thread outside isVerizonBD.
        handler = new Handler(context.getMainLooper());

        SettingsController.init(context);
        SoundEffectController.getInstance().init(context);
        // The managers are created after the settings and sound controllers are initialised and
        // before initializeFCM is called.
        initManagers();
        OblafenController.getInstance().initializeFCM(context);
    }

    /**
     * Called on each READY outside isVerizonBD, and it always passes the stored application
     * context.
     */
    private void initOblafenController()
    {
        Log.add(TAG, ": initOblafenController");
        OblafenController.getInstance().initController(applicationContext);
    }

    @Override
    protected void finalize() throws Throwable {
        Log.add(TAG, ": finalize");
        super.finalize();
    }

    /**
     * Runs the deferred initManager calls once per instance; the managers were already constructed
     * and registered in initManagers, so the fields it reads are set.
     */
    private void initVerizonManagers() {
        synchronized (SDK_LOCK) {
            Log.add(TAG, ": initVerizonManagers: " +
                    "context=" + applicationContext +
                    ", isVerizonManagersInitialized=", isVerizonManagersInitialized);

            if (isVerizonManagersInitialized) {
                return;
            }

            // Setting the flag before the calls means that an exception from any initManager
            // leaves the remaining ones uncalled for good.
            isVerizonManagersInitialized = true;
            notificationManagerImpl.initManager();
            ((LineAppearanceManagerImpl) lineAppearanceManager).initManager();
            ((VmaMessagingManagerInternal) vmaMessagingManager).initManager();
            dualRegistrationManager.initManager();
            // The call park manager is initialised only in the isVerizonOneTalk or isVerizonBD
            // flavors; the other managers above are initialised in every flavor.
            if (FlavorConfig.isVerizonOneTalk || FlavorConfig.isVerizonBD) {
                ((CallParkManagerImpl) callParkManager).initManager();
            }
        }
    }

    /**
     * Turns the push data map into a JSON string: a map with key a and value 1 becomes the text
     * {"a":"1"}, which goes to OblafenController. Any exception in the conversion or the handling
     * is logged and swallowed, so callers never see an error.
     */
    static void handlePushNotification(Context context, Map<String, String> remoteMessage) {
        Log.add(TAG, ": handlePushNotification");

        try {
            JSONObject jsonObject = new JSONObject(remoteMessage);
            String messageData = jsonObject.toString();

            OblafenController.handlePushNotification(context, messageData);
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }
    }

    /**
     * Returns the static flag as it is and logs the value on every call.
     */
    static boolean isSdkInit() {
        Log.add(TAG, ": isSdkInit=", isSdkInit);

        return isSdkInit;
    }

    /**
     * Asks OblafenController whether the SDK is bound and ready and logs the answer before
     * returning it.
     */
    static boolean isSdkReady() {
        boolean isSdkBoundAndReady = OblafenController.getInstance().isSdkBoundAndReady();

        Log.add(TAG, ": isSdkBoundAndReady=", isSdkBoundAndReady);

        return isSdkBoundAndReady;
    }

    /**
     * Gives the same answer as isSdkReady; onServiceConnected calls this one to decide whether to
     * set listeners and the camera handle.
     */
    static boolean isSdkBoundAndReady () {
        boolean isSdkBoundAndReady = OblafenController.getInstance().isSdkBoundAndReady();

        Log.add(TAG, ": isSdkBoundAndReady=", isSdkBoundAndReady);

        return isSdkBoundAndReady;
    }

    /**
     * A listener that is already present by equals is ignored, so registering it twice still gives
     * one callback per event.
     */
    void addServiceStateListener(ServiceStateListener serviceStateListener) {
        Log.add(TAG, ": addServiceStateListener: serviceStateListener=", serviceStateListener);

        if (!serviceStateListeners.contains(serviceStateListener)) {
            serviceStateListeners.add(serviceStateListener);
        }
    }

    /**
     * Example: outside isVerizonBD, an existing binder that is already bound makes this a no-op.
     * Under isVerizonBD a new binder is created and bindToService is called on every call.
     */
    void bindToService () throws SDKException {
        Log.add(TAG, ": bindToService");

        if (!isSdkInit) {
            Log.add(TAG, ": bindToService: SDK not initialized");

            throw new SDKException("SDK is not initialized. You must call VerizonSdk.init before connecting the service.");
        } else if (FlavorConfig.isVerizonBD) {
            Log.add(TAG, ": bindToService: binding the sipmanagercontroller");
            OblafenController.getInstance().createOblafenServiceBinder(applicationContext, oblafenServiceListener);
            OblafenController.getInstance().getOblafenServiceBinder().bindToService();
        } else {
            // Outside isVerizonBD an existing binder is reused, and the same
            // oblafenServiceListener stays attached to it.
            if (OblafenController.getInstance().getOblafenServiceBinder() == null) {
                Log.add(TAG, ": bindToService: creating new oblafenServiceBinder");

                OblafenController.getInstance().createOblafenServiceBinder(applicationContext, oblafenServiceListener);
            }

            boolean isServiceBound = OblafenController.getInstance().getOblafenServiceBinder().isServiceBound();

            Log.add(TAG, ": bindToService: isServiceBound=", isServiceBound);

            // The bind call is made only when the binder reports itself unbound, so repeated calls
            // do not bind twice.
            if (!isServiceBound) {
                OblafenController.getInstance().getOblafenServiceBinder().bindToService();
            }
        }
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    void removeServiceStateListener(ServiceStateListener serviceStateListener) {
        Log.add(TAG, ": removeServiceStateListener: serviceStateListener=", serviceStateListener);

        serviceStateListeners.remove(serviceStateListener);
    }

    void retryStartup() {
        Log.add(TAG, ": retryStartup");

        // Assumes bindToService has already created the binder, because the result of
        // getOblafenServiceBinder is dereferenced directly.
        OblafenController.getInstance().getOblafenServiceBinder().retryStartup();
    }

    /** Returns the current setting for the SDK. */
    int getSetting(String settingName, int defaultValue) {
        Log.add(TAG, ": getSetting: " +
                "settingName=" + settingName +
                ", defaultValue=" + defaultValue);

        // The default value is passed through unchanged; OblafenController decides when it is
        // returned instead of a stored value.
        return OblafenController.getInstance().getSetting(settingName, defaultValue);
    }

    /** Returns the current setting for the SDK. */
    String getSetting(String settingName, String defaultValue) {
        Log.add(TAG, ": getSetting: " +
                "settingName=" + settingName +
                ", defaultValue=" + defaultValue);

        return OblafenController.getInstance().getSetting(settingName, defaultValue);
    }

    String getThirdPartyLicense(Context context) {
        Log.add(TAG, ": getThirdPartyLicense: context=" + context);

        // Reads the bundled raw license resource as text through the context that was passed in,
        // not applicationContext.
        return FileUtils.readTextFile(context, R.raw.sdk_license_2020_07_08);
    }

    void unbindFromService() {
        Log.add(TAG, ": unbindFromService");

        // When no binder has been created yet, this method only logs and does nothing.
        if (OblafenController.getInstance().getOblafenServiceBinder() != null) {
            OblafenController.getInstance().getOblafenServiceBinder().unbindFromService();
        }
    }

    /**
     * Each manager is built with the application context, except CallHandoverManagerImpl, which
     * takes no arguments. It is stored in its field and registered under its
     * InternalSDKManagers.Manager key, so the registry and the fields refer to the same objects.
     */
    protected void initManagers() {
        Log.add(TAG, ": initManagers");

        // The registry is fetched once from the controller singleton and then filled with one
        // entry per manager.
        InternalSDKManagers internalSDKManagers = OblafenController.getInstance().getInternalSDKManagers();

        groupChatManager = new GroupChatManager(applicationContext);
        internalSDKManagers.setManager(InternalSDKManagers.Manager.GROUP_CHAT, groupChatManager);

        conversationManager = new ConversationManager(applicationContext);
        internalSDKManagers.setManager(InternalSDKManagers.Manager.CONVERSATION, conversationManager);

        fileTransferManager = new FileTransferManager(applicationContext);
        internalSDKManagers.setManager(InternalSDKManagers.Manager.FILE_TRANSFER, fileTransferManager);

        chatManager = new ChatManager(applicationContext);
        internalSDKManagers.setManager(InternalSDKManagers.Manager.CHAT, chatManager);

        chatbotManager = new ChatbotManager(applicationContext);
        internalSDKManagers.setManager(InternalSDKManagers.Manager.CHATBOT, chatbotManager);

        sharedSessionManager = new SharedSessionManager(applicationContext);
        internalSDKManagers.setManager(InternalSDKManagers.Manager.SHARED_SESSION, sharedSessionManager);

        clientManager = new ClientManager(applicationContext);
        internalSDKManagers.setManager(InternalSDKManagers.Manager.CLIENT, clientManager);

        serviceStatusManager = new ServiceStatusManager(applicationContext);
        internalSDKManagers.setManager(InternalSDKManagers.Manager.SERVICE_STATUS, serviceStatusManager);

        provisioningManager = new ProvisioningManager(applicationContext);
        internalSDKManagers.setManager(InternalSDKManagers.Manager.PROVISIONING, provisioningManager);

        telephonyManager = new TelephonyManager(applicationContext);
        internalSDKManagers.setManager(InternalSDKManagers.Manager.TELEPHONY, telephonyManager);

        voicemailManager = new VoicemailManager(applicationContext);
        internalSDKManagers.setManager(InternalSDKManagers.Manager.VOICEMAIL, voicemailManager);

        versionManager = new VersionManager(applicationContext);
        internalSDKManagers.setManager(InternalSDKManagers.Manager.VERSION, versionManager);

        contactManager = new ContactManager(applicationContext);
        internalSDKManagers.setManager(InternalSDKManagers.Manager.CONTACT, contactManager);

        audioManager = new AudioManager(applicationContext);
        internalSDKManagers.setManager(InternalSDKManagers.Manager.AUDIO, audioManager);

        videoCameraManager = new VideoCameraManager(applicationContext);
        internalSDKManagers.setManager(InternalSDKManagers.Manager.VIDEO_CAMERA, videoCameraManager);

        loggingManager = new LoggingManager(applicationContext);
        internalSDKManagers.setManager(InternalSDKManagers.Manager.LOGGING, loggingManager);

        lifecycleManager = new LifecycleManager(applicationContext);
        internalSDKManagers.setManager(InternalSDKManagers.Manager.LIFECYCLE, lifecycleManager);

        // The registry is given the concrete Impl type, so the casts depend on the objects that
        // were just constructed.
        lineAppearanceManager = new LineAppearanceManagerImpl(applicationContext);
        internalSDKManagers.setManager(InternalSDKManagers.Manager.LINE_APPEARANCE, (LineAppearanceManagerImpl) lineAppearanceManager);

        multiMDNManager = new MultiMDNManagerImpl(applicationContext);
        internalSDKManagers.setManager(InternalSDKManagers.Manager.MULTI_MDN, (MultiMDNManagerImpl) multiMDNManager);

        callHandoverManager = new CallHandoverManagerImpl();
        internalSDKManagers.setManager(InternalSDKManagers.Manager.CALL_HANDOVER, (CallHandoverManagerImpl) callHandoverManager);

        callParkManager = new CallParkManagerImpl(applicationContext);
        internalSDKManagers.setManager(InternalSDKManagers.Manager.CALL_PARK, (CallParkManagerImpl) callParkManager);

        vmaMessagingManager = new VmaMessagingManagerImpl(applicationContext);
        internalSDKManagers.setManager(InternalSDKManagers.Manager.VMA, (VmaMessagingManagerImpl) vmaMessagingManager);

        shortcutManager = new ShortcutsManager(applicationContext);
        internalSDKManagers.setManager(InternalSDKManagers.Manager.SHORTCUT, shortcutManager);

        enhancedDialerManager = new EnhancedDialerManager(applicationContext);
        internalSDKManagers.setManager(InternalSDKManagers.Manager.ENHANCED_DIALER, enhancedDialerManager);

        dualRegistrationManager = new DualRegistrationManager(applicationContext);
        internalSDKManagers.setManager(InternalSDKManagers.Manager.DUAL_REGISTRATION, dualRegistrationManager);

        broadworksManager = new BroadworksManager(applicationContext);
        internalSDKManagers.setManager(InternalSDKManagers.Manager.BROADWORKS, broadworksManager);

        // The registry and initVerizonManagers use the Impl object, while the notificationManager
        // field wraps that same object for callers.
        notificationManagerImpl = new NotificationManagerImpl(applicationContext);
        notificationManager = new NotificationManager(notificationManagerImpl);
        internalSDKManagers.setManager(InternalSDKManagers.Manager.NOTIFICATION, notificationManagerImpl);
    }
    /**
     * Sends an explicit broadcast to SdkReceiver in this package with the state's code under
     * EXTRA_STATE. Any exception here is logged and not rethrown, so a failed broadcast does not
     * stop the listener calls that follow.
     */
    private void notifyServiceStateSdkReceiver(ServiceState serviceState) {
        Log.add(TAG, ": notifyServiceStateSdkReceiver: serviceState=", serviceState);

        try {
            Intent intent = new Intent(applicationContext, SdkReceiver.class);
            intent.setAction("com.oblafen.sdk.ACTION_SERVICE_STATE");
            intent.putExtra("EXTRA_STATE", serviceState.code);
            intent.setPackage(applicationContext.getPackageName());

            // Passing a receiver permission means only receivers that hold the permission named by
            // this string resource get the intent.
            applicationContext.sendBroadcast(intent, applicationContext.getString(R.string.oblafen_access_beam_permission));

            Log.add(TAG, ": notifyServiceStateSdkReceiver: intent sent");
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }
    }
}
