/*
 * Sets up and runs the app-wide side of the client: it decides whether the current process is the
 * service process and, if not, configures and starts VerizonSDK, creates the app managers, and
 * registers SDK listeners and broadcast receivers, all in one guarded init pass. The object stores
 * itself in a static instance, so static helpers can answer questions about initialization,
 * provisioning, registration and exit mode from anywhere, returning defaults when init never ran.
 * Service, client, lifecycle and notification callbacks from the SDK arrive on this same object
 * and mostly either update the floating bubble or send the user back to StartupActivity. A
 * short-lived exit mode, set by exitApp and read by isExitMode, marks the moments right after the
 * app is sent to the background on purpose. Analytics go to both Flurry and Firebase, with spaces
 * turned into underscores for Firebase only.
 */
package com.meldevo.beam.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.meldevo.beam.R;
import com.meldevo.beam.controllers.AppPridResponseListener;
import com.meldevo.beam.controllers.AppProvisioningListener;
import com.meldevo.beam.controllers.NetworkSignalManager;
import com.meldevo.beam.controllers.TutorialBadgeManager;
import com.meldevo.beam.controllers.VoiceCallHandler;
import com.meldevo.beam.database.MeetingRoomsDBFacade;
import com.meldevo.beam.messaging.VmaMessageStoreListener;
import com.meldevo.beam.messaging.VmaSyncProgressListener;
import com.meldevo.beam.model.MeetingRoom;
import com.meldevo.beam.receivers.AppAirplaneMonitor;
import com.meldevo.beam.receivers.AppConnectionMonitor;
import com.meldevo.beam.receivers.OblafenReceiverHandler;
import com.meldevo.beam.utils.IncomingCallNotificationIntentGeneratorImpl;
import com.meldevo.beam.utils.MessageNotificationIntentGeneratorImpl;
import com.meldevo.beam.utils.MissCallNotificationIntentGeneratorImpl;
import com.meldevo.beam.utils.ShortcutsIntentGeneratorImpl;
import com.meldevo.beam.utils.VerizonLineNotificationIntentGeneratorImpl;
import com.meldevo.beam.utils.VoicemailNotificationIntentGeneratorImpl;
import com.meldevo.beam.verizon.manager.VerizonCallHandoverManager;
import com.meldevo.beam.verizon.manager.VerizonCallParkStatusManager;
import com.meldevo.beam.verizon.manager.VerizonFloatingBubbleManager;
import com.meldevo.beam.verizon.manager.VerizonUserFeedbackManager;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.activity.StartupActivity;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.android.OblafenApplication;
import com.meldevo.sdk.SDKConfiguration;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.sdk.exceptions.SDKException;
import com.meldevo.sdk.listeners.ClientStateListener;
import com.meldevo.sdk.listeners.ServiceStateListener;
import com.meldevo.sdk.managers.verizon.EnhancedDialerManagerAbstract;
import com.meldevo.utils.ApplicationUtils;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import oblafen.ClientState;
import oblafen.ServiceFault;
import oblafen.ServiceState;
import oblafen.lifecycle.LifecycleListener;
import oblafen.notification.NotificationChannelStatus;
import oblafen.notification.NotificationChannelStatusListener;
import oblafen.notification.NotificationChannelType;
import oblafen.settings.PreferencesController;

/**
 * Passed as the listener for service state, client state, notification channel status and
 * lifecycle events during init, so one object receives all of these callbacks and also serves as
 * the process-wide singleton.
 */
public class OneTalkApp extends MultiDexApplication
        implements OblafenApplication, ServiceStateListener, ClientStateListener, NotificationChannelStatusListener, LifecycleListener {

    private static final String TAG = "OneTalkApp";

    public static final String EXTRA_EXIT_APP = "EXTRA_EXIT_APP";

    public static final boolean IS_DISABLING_DOZE = false;

    /**
     * Value above which the app is considered to be not in exit mode anymore (app was stopped after app exit)
     */
    private static final long EXIT_MODE_MAX_DELAY = 700;

    // true : the app is started by home screen
    private final boolean isStartedByHomeScreen = true;

    /**
     * Becomes true only near the end of the first init pass; it makes later init calls do nothing
     * and backs the static isInitialized check.
     */
    private boolean isInitialized;
    /**
     * Read together with exitModeTimestamp by isExitMode; a true value counts only within
     * EXIT_MODE_MAX_DELAY of that timestamp and is cleared once a check finds it expired.
     */
    private boolean isExitMode;
    /**
     * Created in onCreate before init is called, so init can pass it to the message store
     * listener; it stays null in any path that skips onCreate.
     */
    private Handler handler;
    /**
     * Created in init; onServiceStateChanged asks it to process its queued intents each time the
     * service reports ready.
     */
    private OblafenReceiverHandler oblafenReceiverHandler;

    private AppPridResponseListener appPridResponseListener;
    private AppProvisioningListener appProvisioningListener;

    private AppConnectionMonitor appConnectionMonitor;
    private AppAirplaneMonitor appAirplaneMonitor;

    private NetworkSignalManager networkSignalManager;
    private VerizonCallHandoverManager callHandoverManager;
    private VerizonFloatingBubbleManager floatingBubbleManager;
    private VerizonUserFeedbackManager userFeedbackManager;

    private VerizonCallParkStatusManager callParkStatusManager;
    private TutorialBadgeManager tutorialBadgeManager;

    /**
     * Wall-clock time in milliseconds of the most recent setExitMode call.
     */
    private long exitModeTimestamp;

    /**
     * Assigned at the start of init, so in a process where init never runs, such as the service
     * process, the static helpers see null and return false or null.
     */
    private static OneTalkApp instance;

    public OneTalkApp() {
        super();
    }

    /**
     * Exit the app by moving all tasks to background, just like Android home button
     * To restart the app in the foreground, simply invoke the HomeScreen (home button/back button)
     */
    public static void exitApp(Activity activity) {
        // send the app to background as if user pressed the home button
        activity.moveTaskToBack(true);
        // Exit mode starts right after the task is moved back, so isExitMode reports true for the
        // next EXIT_MODE_MAX_DELAY milliseconds; with no instance this step is skipped.
        if (instance != null) {
            instance.setExitMode(); // From this point, the app is in exit mode
        }

        // Only the home and sign-in screens are kept alive at this point; any other caller is
        // finished and removed from the stack before the indexes are read.
        final boolean isHomeScreen = activity instanceof HomeActivity;
        final boolean isSignInScreen = activity instanceof StartupActivity;
        Log.addLog(TAG, ": exitApp: isHomeScreen=", isHomeScreen, ", isSignInScreen=", isSignInScreen);

        // For activity task != HomeActivity & StartupActivity
        if (!isHomeScreen && !isSignInScreen) {
            // Other screens are finished and dropped from the OblafenActivity stack first, so the
            // stack indexes read below no longer count them.
            activity.finish();
            OblafenActivity.removeActivityId(activity);
        }

        boolean isHomeScreenRoot = instance == null || instance.isStartedByHomeScreen; // Default value

        // Indexes come from the OblafenActivity stack: -1 means the activity is not in it and 0
        // means it sits at the root.
        int homeIndex = OblafenActivity.getActivityStackIndex("HomeActivity");
        int signInIndex = OblafenActivity.getActivityStackIndex("StartupActivity");

        Log.addLog(TAG, ": exitApp: homeIndex=", homeIndex, ", signInIndex=", signInIndex,
                ", activity=", activity, ", isHomeScreenRoot=", isHomeScreenRoot);
        // When HomeActivity is in the stack, always go back to it
        if ((homeIndex > -1 ? -1 : signInIndex) == 0) {
            // Reached only when HomeActivity is absent and StartupActivity is the root, since a
            // present HomeActivity turns the tested value into -1. A caller other than the sign-in
            // screen brings StartupActivity forward with CLEAR_TOP and the exit extra, then
            // returns early and skips the final finish.
            if (!isSignInScreen) {
                Intent intent = new Intent(activity, StartupActivity.class);
                // To avoid to recreate the H&A screen, we use flags
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(EXTRA_EXIT_APP, true);
                activity.startActivity(intent);
                return;
            }
        } else {
            // Taken when HomeActivity is in the stack, and also when it is absent but
            // StartupActivity is not the root; for example homeIndex=-1 and signInIndex=2 give 2,
            // which is not 0, so HomeActivity is started.
            Intent intent = new Intent(activity, HomeActivity.class);
            // To avoid to recreate the H&A screen, we use flags
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(EXTRA_EXIT_APP, true);
            activity.startActivity(intent);
        }

        // Reached on every path except the early return, including when the sign-in screen itself
        // is the root caller, which then just finishes with nothing new started.
        activity.finish();
    }

    /**
     * Returns null until init has run in this process.
     */
    public static OneTalkApp getInstance() {
        return instance;
    }

    /**
     * Only tags Crashlytics reports with a fixed build label; any exception is logged and startup
     * continues.
     */
    private void initFirebase() {
        Log.add(TAG, ": initFirebase");
        try {
            final String firebaseVersionName = "7.4.3(334)";
            Log.add(TAG, ": initFirebase: firebaseVersionName=", firebaseVersionName);
            Crashlytics.setString("BUILD_NUMBER", firebaseVersionName);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Starts Flurry with its own logging off and uncaught-exception capture on, then sets the
     * version name it reports.
     */
    private void initializeFlurry() {
        try {
            Log.addLog(TAG, ": initializeFlurry");
            final String apiKey = getResources().getString(R.string.flurry_production_api_key);
            FlurryAgent.Builder flurryBuilder = new FlurryAgent.Builder();
            flurryBuilder.withLogEnabled(false);
            flurryBuilder.withCaptureUncaughtExceptions(true);
            flurryBuilder.build(this, apiKey);
            final VerizonSDK sdk = VerizonSDK.getInstance();
            // Needs VerizonSDK, which onCreate initializes first. Enhanced dialer mode appends a
            // resource suffix to the version name. Otherwise a null version name makes
            // requireNonNull throw, the catch logs it, and setVersionName is skipped.
            final String versionName = Objects.requireNonNull(!sdk.getEnhancedDialerManager().isEnhancedDialer()
                    ? ApplicationUtils.getVersionName(getApplicationContext())
                    : ApplicationUtils.getVersionName(getApplicationContext())
                            + " " + getResources().getString(R.string.flurry_enhanced_version_name));
            Log.add(TAG, ": initializeFlurry: versionName=", versionName);
            FlurryAgent.setVersionName(versionName);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * True only within EXIT_MODE_MAX_DELAY ms of setExitMode. For example, if it is set at t=1000,
     * a call at t=1500 gives 500, which is below 700, so true, and a call at t=1800 gives 800, so
     * false.
     */
    public static boolean isExitMode() {
        if (instance != null && instance.isExitMode) {
            long currentTimestamp = System.currentTimeMillis();
            // When the delay has run out the flag is cleared, so later calls return false without
            // comparing times until exitApp sets it again.
            if (currentTimestamp - instance.exitModeTimestamp < EXIT_MODE_MAX_DELAY) {
                return true;
            } else {
                // Exit app duration is too long
                instance.isExitMode = false;
            }
        }
        return false;
    }

    /**
     * Check for One Talk initialization
     */
    public static boolean isInitialized() {
        // False in the service process and before the first init pass in this process has
        // completed.
        return instance != null && instance.isInitialized;
    }

    /**
     * Check for verizon enterprise client provisioning
     *
     * @return true if the verizon enterprise client is provisioned
     */
    public static boolean isProvisioned() {
        // Stays false when there is no app instance or SDK instance, or when the status query
        // throws; otherwise true if at least one client is provisioned.
        boolean isProvisioned = false;
        try {
            if (instance != null && VerizonSDK.getInstance() != null) {
                isProvisioned = VerizonSDK.getInstance().getServiceStatusManager()
                        .isAnyClientProvisioned();
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return isProvisioned;
    }

    /**
     * Check if the verizon enterprise client is registered
     *
     * @return true is the verizon enterprise client is registered
     */
    public static boolean isRegistered() {
        // Same defaults as isProvisioned: false without an instance or on an exception, otherwise
        // true if at least one client is registered.
        boolean isRegistered = false;
        try {
            if (instance != null && VerizonSDK.getInstance() != null) {
                isRegistered = VerizonSDK.getInstance().getServiceStatusManager()
                        .isAnyClientRegistered();
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return isRegistered;
    }

    /**
     * Reads the application meta-data from the manifest; when none is declared, metaData is null
     * and nothing is logged.
     */
    private void logGoogleMapApiKey() {
        try {
            final PackageManager pm = getPackageManager();
            String packageName = getPackageName();
            final ApplicationInfo applicationInfo =
                    pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                final String key = "com.google.android.maps.v2.API_KEY";
                // Only log whether the key is set, never its value
                Log.addLog(TAG, ": logGoogleMapApiKey: key=", key, ", isValueSet=",
                        !TextUtils.isEmpty(applicationInfo.metaData.getString(key)));
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Migrates the existing profile picture on external storage to internal storage if present
     */
    private void migrateProfilePicture() {
        Log.add(TAG, ": migrateProfilePicture");
        // The file work runs on a new background thread so onCreate is not held up by disk access;
        // nothing waits for it or reports its result.
        new Thread(() -> {
            String profilePictureFolderName = getResources().getString(R.string.profile_picture_folder_path);

            File profilePictureInternalFolder = new File(FileUtils.getInternalFolderPath(getApplicationContext()), profilePictureFolderName);
            File profilePictureExternalFolder = new File(FileUtils.getExternalFolderPath(getApplicationContext()), profilePictureFolderName);

            // Creates the internal folder and any missing parents so the copy below has somewhere
            // to go.
            if (!profilePictureInternalFolder.exists()) {
                profilePictureInternalFolder.mkdirs();
            }

            File profilePictureInternalFile = new File(profilePictureInternalFolder, "profilepicture.jpeg");
            // Copies only when no internal picture exists, so an existing internal file is never
            // overwritten, and only when the external folder is there.
            if (!profilePictureInternalFile.exists() && profilePictureExternalFolder.exists()) {
                File profilePictureExternalFile = new File(profilePictureExternalFolder, "profilepicture.jpeg");
                if (profilePictureExternalFile.exists()) {
                    FileUtils.copyFile(profilePictureExternalFile, profilePictureInternalFile);
                    // The external file is deleted only after the copy call has returned.
                    profilePictureExternalFile.delete();
                }
            }
            // Runs whether or not a copy happened; File.delete on a directory succeeds only when
            // it is empty, so the folder stays if other files remain in it.
            profilePictureExternalFolder.delete();
        }).start();
    }

    private void sendDailyAnalyticData() {
        Log.add(TAG, ": sendDailyAnalyticData");
        // Defaults to 0 when nothing has been stored, so the first call always passes the one-day
        // check below.
        long lastAnalyticEventSentTimestamp = PreferencesController.getLongPreference(this, "USER_PREF_LAST_ANALYTIC_EVENT_SENT", 0);
        Log.add(TAG, ": sendDailyAnalyticData: lastAnalyticEventSentTimestamp=", lastAnalyticEventSentTimestamp);

        // 86,400,000 ms. If the last send happened at time T, a resume at T+23h is skipped and one
        // at T+25h sends.
        long oneDayMillis = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
        if (lastAnalyticEventSentTimestamp < System.currentTimeMillis() - oneDayMillis) {
            Log.add(TAG, ": sendDailyAnalyticData: last event sent since more than 1 day");
            // The new timestamp is stored before the rooms are read and the event is written, so
            // the next attempt waits a day even if the work below throws.
            PreferencesController.setPreference(this, "USER_PREF_LAST_ANALYTIC_EVENT_SENT", System.currentTimeMillis());

            MeetingRoomsDBFacade facade = new MeetingRoomsDBFacade(this);
            List<MeetingRoom> meetmeList = facade.getAllMeetingRooms();
            String servicesList = "";
            int meetmeListSize = 0;
            // Rooms with an empty roomName are skipped, and the rest are counted and their
            // providerName values joined with commas. For example, two named rooms with providers
            // X and Y give a count of 2 and "X,Y".
            for (MeetingRoom room : meetmeList) {
                if (!TextUtils.isEmpty(room.roomName)) {
                    meetmeListSize++;
                    if (TextUtils.isEmpty(servicesList)) {
                        servicesList = room.providerName;
                    } else {
                        servicesList = servicesList + "," + room.providerName;
                    }
                }
            }
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("MeetMe Count", Integer.toString(meetmeListSize));
            parameters.put("MeetMe Services", servicesList);
            // Goes to both Flurry and Firebase through writeAnalyticsParameters.
            writeAnalyticsParameters("MeetMe Data", parameters);
        }
    }

    /**
     * Called only from exitApp, through the static instance.
     */
    private void setExitMode() {
        isExitMode = true;
        exitModeTimestamp = System.currentTimeMillis();
    }

    // Use a Handler local to the app processes to help initialize objects used for the app.
    public Handler getApplicationHandler() {
        return handler;
    }

    public VerizonCallParkStatusManager getCallParkStatusManager() {
        return callParkStatusManager;
    }

    public VerizonFloatingBubbleManager getFloatingBubbleManager() {
        return floatingBubbleManager;
    }

    public NetworkSignalManager getNetworkSignalManager() {
        return networkSignalManager;
    }

    public OblafenReceiverHandler getOblafenReceiverHandler() {
        return oblafenReceiverHandler;
    }

    public TutorialBadgeManager getTutorialBadgeManager() {
        return tutorialBadgeManager;
    }

    public VerizonUserFeedbackManager getUserFeedbackManager() {
        return userFeedbackManager;
    }

    public VerizonCallHandoverManager getVerizonCallHandoverManager() {
        return callHandoverManager;
    }

    /**
     * Does nothing when there is no current activity or it already is StartupActivity. Otherwise
     * it shows StartupActivity from the current activity and then finishes that activity.
     */
    public void goToStartupActivityIfNeeded() {
        Activity currentActivity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
        if (currentActivity == null || (currentActivity instanceof StartupActivity)) {
            Log.add(TAG, ": goToStartupActivityIfNeeded: StartupActivity already started");
        } else {
            Log.add(TAG, ": goToStartupActivityIfNeeded: starting StartupActivity");
            StartupActivity.show(currentActivity);
            currentActivity.finish();
        }

    }

    /**
     * The body runs once per object. A second call only logs, because isInitialized is set near
     * the end of the first pass. instance is assigned first, so the static helpers see this object
     * while the SDK is being set up.
     */
    public void init(Context context) {
        Log.addLog(TAG, ": init: isInitialized=", isInitialized);
        if (!isInitialized) {
            Log.addLog(TAG, ": init: START=", System.currentTimeMillis());
            instance = this;

            // Create SDK configuration
            SDKConfiguration configuration = new SDKConfiguration(this);

            configuration.setApplicationVersion("7.4.3");

            // Disables check version upgrade.
            configuration.setVersionCheckEnabled(false);
            configuration.setRestartOnDeprovisioning(false);
            configuration.setConfig("SETTING_ERLANG_CORE_ENABLED", false);

            // The SDK builds these notifications and shortcuts itself; only their intents come
            // from the generator objects registered after VerizonSDK.init.
            configuration.setCallingNotificationInSdk(true);
            configuration.setMissCallNotificationSdkEnabled(true);
            configuration.setVoicemailNotificationSdkEnabled(true);
            configuration.setMessagingNotificationSdkEnabled(true);
            configuration.setShortcutsSdkEnabled(true);

            configuration.setTLSKeepAliveEnabled(true);

            // When enhanced dialer mode is enabled, add PHONE, CALL_LOG and SMS to launch.
            if (EnhancedDialerManagerAbstract.isEnhancedModePref(this)) {
                // These permission groups are added to the SDK's mandatory list only when the
                // enhanced mode preference is set at the moment init runs.
                configuration.setAdditionalMandatoryPermissions(
                        new String[]{
                                Manifest.permission_group.PHONE,
                                Manifest.permission_group.CALL_LOG,
                                Manifest.permission_group.SMS
                        });
            }

            // Every later step calls VerizonSDK.getInstance(), so this call has to come before
            // them.
            VerizonSDK.init(context, configuration);
            VerizonSDK.getInstance().addServiceStateListener(this);
            VerizonSDK.getInstance().getClientManager().addClientStateListener(this);
            Log.addLog(TAG, ": init: VerizonSDK init done");

            // Create Application Managers
            callHandoverManager = new VerizonCallHandoverManager(this);
            // Each manager is given this application; the matching getters return null until these
            // lines have run.
            floatingBubbleManager = new VerizonFloatingBubbleManager(this);
            userFeedbackManager = new VerizonUserFeedbackManager(this);
            callParkStatusManager = new VerizonCallParkStatusManager(this);
            tutorialBadgeManager = new TutorialBadgeManager(this);
            networkSignalManager = new NetworkSignalManager(this);
            Log.addLog(TAG, ": init: app manager creation done");

            // Add Application Listeners from SDK
            appPridResponseListener = new AppPridResponseListener();
            appProvisioningListener = new AppProvisioningListener();

            VerizonSDK.getInstance().getClientManager().addPridResponseListener(appPridResponseListener);
            // The provisioning listener and PRID response listener are held in fields, so this
            // object keeps references to them.
            VerizonSDK.getInstance().getProvisioningManager().addListener(appProvisioningListener);
            Log.addLog(TAG, ": init: app listener creation done");

            // Customize notifications
            VerizonSDK.getInstance().getNotificationManager().setVerizonLineNotificationIntentGenerator(new VerizonLineNotificationIntentGeneratorImpl());
            VerizonSDK.getInstance().getNotificationManager().setIncomingCallNotificationIntentGenerator(new IncomingCallNotificationIntentGeneratorImpl());
            VerizonSDK.getInstance().getNotificationManager().setMissCallNotificationIntentGenerator(new MissCallNotificationIntentGeneratorImpl());
            VerizonSDK.getInstance().getNotificationManager().setVoicemailNotificationIntentGenerator(new VoicemailNotificationIntentGeneratorImpl());
            VerizonSDK.getInstance().getNotificationManager().setMessageNotificationIntentGenerator(new MessageNotificationIntentGeneratorImpl());
            Log.addLog(TAG, ": init: notification manager intent generator set");

            // Status reports for notification channels arrive in onNotificationChannelsStatus on
            // this object.
            VerizonSDK.getInstance().getNotificationManager().addNotificationChannelStatusListener(this);

            // Add VMA Listeners
            VerizonSDK.getInstance().getVmaMessagingManager().addMessageListener(new VmaMessageStoreListener(getApplicationContext(), handler));
            // The message store listener just above receives the handler built in onCreate, which
            // is why onCreate creates the handler before calling init.
            VerizonSDK.getInstance().getVmaMessagingManager().addSyncListener(new VmaSyncProgressListener());

            //  Register for Lifecycle Event Listener
            VerizonSDK.getInstance().getLifecycleManager().addLifecycleListener(this);
            Log.addLog(TAG, ": init: sdk listeners set");

            //  Register Shortcuts Intent Generator Listener
            VerizonSDK.getInstance().getShortcutManager().setShortcutsIntentGenerator(new ShortcutsIntentGeneratorImpl());
            Log.addLog(TAG, ": init: shortcuts intent generator set");

            VoiceCallHandler.init();
            Log.addLog(TAG, ": init: VoiceCallHandler init done");

            // onServiceStateChanged uses this object to process queued intents, so it is created
            // here during init.
            oblafenReceiverHandler = new OblafenReceiverHandler();

            // Create and register connection/airplane monitor
            appConnectionMonitor = new AppConnectionMonitor();
            IntentFilter connectivityIntentFilter = new IntentFilter();
            connectivityIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Both monitors are registered on the application context with filters for the
            // connectivity action and the airplane-mode change, so they receive those broadcasts
            // for as long as this process runs.
            getApplicationContext().registerReceiver(appConnectionMonitor, connectivityIntentFilter);
            appAirplaneMonitor = new AppAirplaneMonitor();
            IntentFilter airplaneIntentFilter = new IntentFilter();
            airplaneIntentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            getApplicationContext().registerReceiver(appAirplaneMonitor, airplaneIntentFilter);

            // Marked initialized once the SDK, managers, listeners and receivers are all in place;
            // the default status bar color is applied after this.
            isInitialized = true;

            Log.addLog(TAG, ": init: DONE=", System.currentTimeMillis());

            int color = getBaseContext().getResources().getColor(R.color.black);
            VerizonSDK.getInstance().getNotificationManager().setDefaultStatusBarColor(color);
        } else {
            Log.addLog(TAG, ": init: ignore since already initialized");
        }

    }

    /**
     * The broadcast is limited to this package with setPackage and is sent before the process is
     * killed, because nothing after killProcess runs in this process.
     */
    public void killAllAppProcess() {
        Log.addLog(TAG, ": killAllAppProcess");
        Intent intent = new Intent();
        intent.setAction("com.oblafen.service.ACTION_KILL_SERVICE");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Each OblafenActivity is added as an SDK lifecycle observer when it is created and removed
     * again in onActivityDestroy, so the two calls stay paired.
     */
    @Override
    public void onActivityCreate(final OblafenActivity activity) {
        Log.add(TAG, ": onActivityCreate: activity=", activity);
        VerizonSDK.getInstance().getLifecycleManager().addActivityObserver(activity);
    }

    @Override
    public void onActivityDestroy(final OblafenActivity activity) {
        Log.add(TAG, ": onActivityDestroy: activity=" + activity);
        VerizonSDK.getInstance().getLifecycleManager().removeActivityObserver(activity);
    }

    @Override
    public void onActivityPause(final OblafenActivity activity) {
        Log.add(TAG, ": onActivityPause: activity=" + activity);
        // The null check covers the floating bubble manager, which only exists after init; pause
        // marks the app as not in front.
        if (floatingBubbleManager != null) {
            floatingBubbleManager.setAppInForegroundState(false);
        }
    }

    @Override
    public void onActivityResume(final OblafenActivity activity) {
        Log.add(TAG, ": onActivityResume: activity=" + activity);
        // Resume marks the app as in front again, matching the pause callback above.
        if (floatingBubbleManager != null) {
            floatingBubbleManager.setAppInForegroundState(true);
        }

        // While the client state is provisioning, every resume sends the user to StartupActivity
        // unless it is already showing.
        if (VerizonSDK.getInstance().getClientManager().getClientState().isProvisioning()) {
            goToStartupActivityIfNeeded();
        }

        // Called on every resume, but the stored timestamp limits the actual send to once a day.
        sendDailyAnalyticData();
    }

    @Override
    public void onActivityStart(final OblafenActivity activity) {
        Log.add(TAG, ": onActivityStart: activity=", activity);
        try {
            // Binding is attempted on every activity start; an SDKException is only logged.
            VerizonSDK.getInstance().bindToService();
        } catch (SDKException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void onActivityStop(final OblafenActivity activity) {
        Log.add(TAG, ": onActivityStop: activity=", activity);
    }

    @Override
    public void onApplicationStateChange(boolean foreground) {
        Log.add(TAG, ": onApplicationStateChange: isAppForeground=" + foreground);

        // Bubble visibility is the inverse of foreground state: hidden while the app is in front
        // and shown once it goes to the background.
        if (floatingBubbleManager != null) {
            if (foreground) {
                floatingBubbleManager.setFloatingBubbleVisibility(false);
            } else {
                floatingBubbleManager.setFloatingBubbleVisibility(true);
            }
        }
    }

    @Override
    public void onClientStateChanged(String clientId, ClientState newState) {
        Log.addLog(TAG, ": onClientStateChanged: newState=", newState);

        // Redirects only when the new state is provisioning and no client is provisioned yet.
        // onActivityResume, by contrast, checks the provisioning state alone.
        if (newState.isProvisioning() && !isProvisioned()) {
            Log.addLog(TAG, ": onClientStateChanged: is provisioning, not provisioned");
            goToStartupActivityIfNeeded();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.add(TAG, ": onConfigurationChanged: newConfig=", newConfig);

        super.onConfigurationChanged(newConfig);

        // Delegate the orientation change of the floating bubble view if displayed.
        if (floatingBubbleManager != null) {
            floatingBubbleManager.onConfigurationChanged();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.addLog(TAG, ": onCreate");
        // The default locale is fixed to US for the whole process before anything else here is
        // created.
        Locale.setDefault(Locale.US);

        // Create the handler used for the app asynchronous function
        handler = new Handler();

        // Application.onCreate runs in every process of the app, so comparing process names
        // decides whether this run is the service process.
        String currentProcessName = ApplicationUtils.getCurrentProcessName(getApplicationContext());
        String serviceProcessName = ApplicationUtils.getServiceProcessName(getApplicationContext());

        boolean isServiceProcess = TextUtils.equals(currentProcessName, serviceProcessName);
        Log.addLog(TAG, ": onCreate: isServiceProcess=", isServiceProcess,
                ", processName=", currentProcessName,
                ", serviceProcess=",serviceProcessName);

        if (!isServiceProcess) {
            // Only the app process should initialize SDK (not Service process)
            init(getApplicationContext());

            // init runs before these steps because initializeFlurry reads the SDK's enhanced
            // dialer manager; an exception escaping any step is logged and skips the steps after
            // it.
            try {
                initFirebase();
                Log.logDeviceBuildInfo();
                logGoogleMapApiKey();
                initializeFlurry();
                migrateProfilePicture();
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    @Override
    public void onNewCurrentActivity(final Activity activity) {
        Log.add(TAG, ": onNewCurrentActivity: activity=" + activity);
    }

    @Override
    public void onNotificationChannelsStatus(boolean notificationsEnabled, List<NotificationChannelStatus> notificationChannelStatusList) {
        Log.add(TAG, ": onNotificationChannelsStatus: areNotificationEnabled=", notificationsEnabled, " notificationChannelStatusList.size=" + notificationChannelStatusList.size());
        // The result is at most one dialog. All notifications being off takes precedence.
        // Otherwise the first loop picks a switched-off incoming-call or line channel, and the
        // second loop can replace that choice with an incoming-call channel whose importance is
        // below IMPORTANCE_HIGH.
        int message = -1;
        int title = -1;
        String notificationChannelIdToOpen = null;
        boolean showNotification = false;
        if (!notificationsEnabled) {
            Log.add(TAG, ": onNotificationChannelsStatus: notifications disabled");
            message = R.string.notifications_disabled_body;
            title = R.string.notifications_disabled_title;
            showNotification = true;
        } else if (notificationChannelStatusList.size() > 0) {
            for (NotificationChannelStatus notificationChannelStatus : notificationChannelStatusList) {
                // IMPORTANCE_NONE means the channel is switched off; the first such INCOMING_CALL
                // or VERIZON_LINE channel is taken, and the loop stops there.
                if ((notificationChannelStatus.importance == NotificationManager.IMPORTANCE_NONE)
                        && ((notificationChannelStatus.type == NotificationChannelType.INCOMING_CALL) || (notificationChannelStatus.type == NotificationChannelType.VERIZON_LINE))) {
                    Log.add(TAG, ": onNotificationChannelsStatus: INCOMING_CALL and/or VERIZON_LINE notifications disabled");
                    message = R.string.notifications_specific_disabled_body;
                    title = R.string.notifications_specific_disabled_title;
                    notificationChannelIdToOpen = notificationChannelStatus.notificationChannelId;
                    showNotification = true;
                    break;
                }
            }
            // IMPORTANCE_NONE is lower than IMPORTANCE_HIGH, so a switched-off incoming-call
            // channel also matches here and ends up with the importance message instead of the one
            // chosen above.
            for (NotificationChannelStatus notificationChannelStatus : notificationChannelStatusList) {
                if (notificationChannelStatus.type == NotificationChannelType.INCOMING_CALL) {
                    if (notificationChannelStatus.importance < NotificationManager.IMPORTANCE_HIGH) {
                        Log.add(TAG, ": onNotificationChannelsStatus: INCOMING_CALL notification importance is not valid");
                        message = R.string.notifications_incoming_importance_disabled_body;
                        title = R.string.notifications_incoming_importance_disabled_title;
                        notificationChannelIdToOpen = notificationChannelStatus.notificationChannelId;
                        showNotification = true;
                        break;
                    }
                }
            }
        }

        Log.add(TAG, ": onNotificationChannelsStatus: showNotification=", showNotification);
        if (showNotification) {
            // The dialog needs a live activity; when there is no current one, nothing is shown and
            // this status report is dropped.
            final Activity currentActivity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
            Log.add(TAG, ": onNotificationChannelsStatus: currentActivity=", currentActivity);
            if (currentActivity != null) {
                try {
                    final String channelIdToOpen = notificationChannelIdToOpen;
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(currentActivity)
                                    .setTitle(title)
                                    .setMessage(message)
                                    .setPositiveButton(R.string.dialog_settings, (dialog, which) -> {
                                        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, currentActivity.getPackageName());
                                        // In the all-disabled case no channel id is set, so
                                        // settings open at the app's notification page rather than
                                        // at a single channel.
                                        if (channelIdToOpen != null) {
                                            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelIdToOpen);
                                        }
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        currentActivity.startActivity(intent);
                                    })
                                    .setNegativeButton(R.string.dialog_cancel, null);

                    AlertDialog alert = builder.create();
                    alert.show();
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }
        }
    }

    @Override
    public void onServiceFailed(ServiceFault serviceFault, String faultInfo) {
        Log.add(TAG, ": onServiceFailed: serviceFault=" + serviceFault + ", faultInfo=" + faultInfo);
        // Any service fault sends the user to StartupActivity unless it is already showing or no
        // activity is current.
        goToStartupActivityIfNeeded();
    }

    @Override
    public void onServiceStateChanged(ServiceState newState) {
        Log.add(TAG, ": onServiceStateChanged: serviceState=" + newState);

        if (newState.isReady()) {
            // Intents queued before the service was ready are processed first. Then the current
            // client state is replayed through onClientStateChanged, so the provisioning redirect
            // is checked again.
            oblafenReceiverHandler.processQueuedIntents(this);
            // Broadcast the current client state to notify the service has been ready.
            onClientStateChanged(VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId(), VerizonSDK.getInstance().getClientManager().getClientState());
        }
    }

    public void writeAnalyticsEvent(String event) {
        Log.add(TAG, ": writeAnalyticsEvent: event=" + event);
        try {
            // Flurry and Firebase are each logged in their own try block, so a failure in one does
            // not stop the other.
            FlurryAgent.logEvent(event);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        try {
            // Firebase gets spaces replaced by underscores, so "MeetMe Data" becomes
            // "MeetMe_Data", while Flurry above keeps the original name; TextUtils.isEmpty also
            // keeps replace from being called on null.
            if (!TextUtils.isEmpty(event)) {
                event = event.replace(" ", "_");
            }
            FirebaseAnalytics.getInstance(this).logEvent(event, null);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    public void writeAnalyticsParameters(String event, HashMap<String, String> parameters) {
        Log.add(TAG, ": writeAnalyticsParameters: event=" + event);
        try {
            FlurryAgent.logEvent(event, parameters);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        // Firebase takes its parameters as a Bundle, filled from the map below; Flurry above
        // received the map as it was.
        Bundle params = new Bundle();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            Log.add(TAG, ": writeAnalyticsParameters: key=" + key, " value=", value);
            // Keys and values are rewritten the same way, so "MeetMe Count" becomes
            // "MeetMe_Count"; keys that differ only by a space versus an underscore map to the
            // same Bundle key, and the one written later is kept.
            params.putString(key.replace(" ", "_"), value.replace(" ", "_"));
        }
        try {
            if (!TextUtils.isEmpty(event)) {
                event = event.replace(" ", "_");
            }
            FirebaseAnalytics.getInstance(this).logEvent(event, params);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }
}
