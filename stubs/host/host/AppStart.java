package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.Choreographer;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.cache.AvatarCache;
import com.meldevo.beam.cache.MessagingCache;
import com.meldevo.beam.controllers.CallHistoryController;
import com.meldevo.beam.controllers.MessageHistoryController;
import com.meldevo.beam.controllers.VoicemailHistoryController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.helper.EnhancedDialerModeHelper;
import com.meldevo.oblafen.connectivity.NetworkSelectionManager;
import com.meldevo.sdk.SummitSDKAbstract;
import com.meldevo.sdk.VerizonSDK;
import com.oblafen.service.OblafenService;
import com.oblafen.service.OblafenServiceController;
import com.pelvatix.bvolte.mms.db.MessageDb;
import com.pelvatix.bvolte.mms.db.MessageDbHelper;
import com.pelvatix.bvolte.vzmsgs.drivemode.DrivingModeManager;
import com.pelvatix.bvolte.vzmsgs.sync.provisioning.ProvisionManager;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncManager;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncService;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.VMASyncMessageMapper;
import com.pelvatix.bvolte.vzmsgs.vma.VMAServiceManager;
import com.pelvatix.messaging.internal.utils.FileUtils;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.provider.AppDatabaseHelper;
import com.pelvatix.sync.SyncClient;
import com.pelvatix.visualvoicemail.VzVisualVoicemailClientFactoryTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.engine.BeamMeToEngine;
import standin.engine.VoicemailSystem;
import standin.ims.ImsStack;
import standin.phone.Browser;
import standin.phone.LoopbackMessageStoreServer;
import standin.phone.LoopbackVmaProvisioningServer;
import standin.phone.OverlaySettings;
import standin.playservices.ShadowGooglePlayServicesUtilLight;
import standin.vvm.LoopbackVvmImapServer;

/**
 * The app's host under Robolectric: the part that Android plays when the app starts, and no more.
 * Robolectric has created the Application class that the manifest names; this puts the device's
 * parts there, runs the app's services as Android does (AppServices: created when first bound or
 * started, each bind answered by onBind, each start command delivered), registers the phone's
 * stand-in providers, creates the app's own, launches the launcher activity, follows the activities
 * that it starts, lets the main looper run, prints the screen shown and writes a PNG of it.
 *
 * Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity screen = launchSettled();
        System.out.println("Screen: " + describe(screen));
        System.out.println("PNG: " + screenshot(screen, new File("target/start.png")).getAbsolutePath());
    }

    /**
     * launch(), then the screen once it has settled, as the phone shows it then: the frames that it
     * still asks for are drawn (the startup screen's welcome step fades in after its logo), 5 s at most.
     */
    public static Activity launchSettled() {
        Activity screen = launch();
        drawn(5 * 62);
        return screen;
    }

    /**
     * Starts the app as a phone does: the device's parts there (Play services, the maps renderer,
     * the media player's answers, the earpiece and speaker, cameras, a browser, the overlay settings
     * screen), the app's services run as Android runs them (AppServices), providers there, launcher
     * activity up.
     */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        phoneClock();
        // frames at the phone's pace: one comes 16 ms of the clock after a view asks for it, and
        // drawing it does not move the clock (Robolectric's own moves the clock on for each frame)
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        newProcess(app);
        windows = WindowManagerGlobal.getInstance();
        ((AppServices) Shadow.extract(ShadowInstrumentation.getInstrumentation())).running = true;
        ShadowGooglePlayServicesUtilLight.install(app);
        ShadowMediaPlayer.setMediaInfoProvider(MediaFiles.FROM_DATA);
        phoneParts(app);
        OverlaySettings.install(app);
        standin.phone.ChangeSmsApp.install(app);
        PhoneProviders.register();
        // The providers are acquired here after the Application's onCreate has already run.
        // Android creates the content providers of a process before it calls Application.onCreate.
        createProviders(app);
        current = null;
        started.clear();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return follow(launcher);
    }

    /** The phone's clock, as the network set it (Robolectric's own starts at 1970); each start sets it. */
    public static void phoneClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /**
     * The phone's own parts: its earpiece and speaker as audio outputs, a front and a back camera
     * (host.Cameras: frames while they preview), a browser for links (the microphone, host.Microphone,
     * records wherever MediaRecorder is used).
     */
    private static void phoneParts(Application app) {
        shadowOf(app.getSystemService(AudioManager.class)).setOutputDevices(Arrays.asList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build(),
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()));
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(1, back);
        Browser.install(app);
    }

    /**
     * The user's choice of this app as the phone's default SMS app, as the phone's settings record
     * it (Telephony.Sms.getDefaultSmsPackage answers it); a start once provisioned holds it.
     */
    public static void chooseDefaultSmsApp() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The carrier's messaging services that launchHome() starts, on loopback. */
    public static LoopbackMessageStoreServer messageStore;
    public static LoopbackVmaProvisioningServer messagingProvisioning;

    /**
     * Starts the app provisioned, as a user gets there the first time: the mandatory permissions
     * granted, this app chosen as the default SMS app in the phone's settings, the client
     * provisioned the way ProvisioningFragment does it in its credentials step (VerizonSDK's
     * provUsingCredentials, answered by the stand-in engine), then the startup
     * screen's own move to HomeActivity followed. The carrier's messaging services are there too
     * (a message store holding the messaging account of the number 5550001111 and the service that
     * provisions it, on loopback, with the setting that points the messaging engine at it): the
     * app's own start provisions messaging once the client is registered (the network's messaging
     * token registered, this device provisioned, the number checked as a subscriber). So is the
     * number's visual voicemail server (voicemailServer(), on loopback, trusted by its certificate's
     * pin in the network settings), which the voicemail system's status answer names. Returns the
     * home screen with its tabs, messaging provisioned.
     */
    public static HomeActivity launchHome() {
        newProcess(RuntimeEnvironment.getApplication());
        voicemailServer();
        HomeActivity home = launchHome(messagingServices());
        await(() -> ApplicationSettings.getInstance().isExistingVMASubscriber()
                && VerizonSDK.getInstance().getVmaMessagingManager().isProvisioned());
        return home;
    }

    /**
     * launchHome() with the messaging engine pointed at the messaging provisioning service of the
     * URL given; it does not wait for messaging.
     */
    public static HomeActivity launchHome(String messagingProvisioningUrl) {
        Application app = RuntimeEnvironment.getApplication();
        newProcess(app);
        ApplicationSettings.getInstance(app).put(ProvisionManager.KEY_PROVISIONING_HOST, messagingProvisioningUrl);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        chooseDefaultSmsApp();
        Activity shown = launch();
        if (!OneTalkApp.isProvisioned()) {
            await(VerizonSDK::isSdkBoundAndReady);
            String clientId = VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId();
            VerizonSDK.getInstance().getProvisioningManager().provUsingCredentials(clientId, "+15550001111", "secret");
            await(OneTalkApp::isRegistered);
        }
        return home(shown);
    }

    /** The startup screen, once provisioned, fades out and then starts home, which is followed. */
    private static HomeActivity home(Activity shown) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(shown).getNextStartedActivity();
        if (next != null) {
            shown = follow(next);
        }
        endIfFinished(current);
        if (!(shown instanceof HomeActivity)) {
            throw new IllegalStateException("home not reached: " + describe(shown));
        }
        return (HomeActivity) shown;
    }

    /** A phone of the enhanced dialer's white list (EnhancedDialerUtils), which launchHomeEnhanced() plays. */
    private static final String ENHANCED_PHONE = "zeroltevzw";

    /**
     * Starts the app on a phone of the enhanced dialer's white list (Build.DEVICE), its SIM of the
     * number 5550001111 ready on the carrier's network, its IMS stack (standin.ims.ImsStack)
     * registered as that business number, which the network tags V4B: the app works in its enhanced
     * mode and takes that registration as its provisioning, the permissions of enhanced mode's
     * mandatory groups (contacts, phone, call log, SMS: PermissionHelper's lists) granted as the user
     * grants them at its permission step. The carrier's messaging services of launchHome() are there too.
     * Returns the home screen.
     */
    public static HomeActivity launchHomeEnhanced() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setDevice(ENHANCED_PHONE);
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        phone.setSimOperator("311480");
        phone.setLine1Number("5550001111");
        ImsStack.register("+15550001111");
        // Robolectric created the Application, which chose its mode, before the phone was named:
        // the start is a process of its own on this phone, as after an earlier test's start
        oblafen.settings.PreferencesController.removePreference(app, "V4B_APP_MODE");
        ReflectionHelpers.setField(VerizonSDK.getInstance(), "applicationContext", null);
        newProcess(app);
        ApplicationSettings.getInstance(app).put(ProvisionManager.KEY_PROVISIONING_HOST, messagingServices());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS);
        Activity shown = launch();
        await(OneTalkApp::isProvisioned);
        return home(shown);
    }

    /**
     * Starts the messaging services once in this JVM (the scheduled-messaging server too, its setting
     * put for this start); answers the provisioning service's URL.
     */
    private static String messagingServices() {
        try {
            if (messagingProvisioning == null) {
                String loginToken = UUID.randomUUID().toString();
                messageStore = new LoopbackMessageStoreServer("5550001111", loginToken);
                messageStore.start();
                messagingProvisioning = new LoopbackVmaProvisioningServer("5550001111", loginToken, messageStore);
                messagingProvisioning.start();
                scheduledMessaging = new standin.phone.LoopbackScheduledMessagingServer("5550001111", loginToken, messageStore);
                scheduledMessaging.start();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // the scheduled-messaging manager takes its server from this setting when it is built
        ApplicationSettings.getInstance(RuntimeEnvironment.getApplication())
                .put(ApplicationSettings.KEY_SM_HOST, scheduledMessaging.getUrl());
        return messagingProvisioning.getUrl();
    }

    private static standin.phone.LoopbackScheduledMessagingServer scheduledMessaging;

    /** The visual voicemail server of the number 5550001111, on loopback. */
    private static LoopbackVvmImapServer voicemailServer;
    private static String voicemailPin;

    /**
     * The voicemail server that launchHome() starts, started once in this JVM; the voicemail system
     * names it in its answer.
     */
    public static LoopbackVvmImapServer voicemailServer() {
        try {
            if (voicemailServer == null) {
                StringBuilder pin = new StringBuilder();
                voicemailServer = new LoopbackVvmImapServer("5550001111", "vvm-secret",
                        VzVisualVoicemailClientFactoryTest.selfSignedSslContext(Files.createTempDirectory("vvm-server").toFile(), pin));
                voicemailServer.start();
                voicemailPin = pin.toString();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        VoicemailSystem.setServer(voicemailServer.getHost(), voicemailServer.getPort(), "5550001111", "vvm-secret", voicemailPin);
        return voicemailServer;
    }

    /**
     * The user answers the system's permission dialog: the permissions asked for last are granted
     * or denied, and the answer reaches the activity as Android hands it back
     * (Activity.dispatchRequestPermissionsResult, which also ends the pending request).
     */
    public static void answerPermissions(Activity activity, boolean granted) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (granted) {
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions[i]);
            }
            // a denial leaves what the user allowed before
            results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A user's tap: a finger down and up on the middle of the view, only on a view that is shown
     * (visible, with a size, inside its window), so that a test fails when a control can't be seen.
     * As on a phone, the touch goes to the window on top at that point of the screen (windowOnTop): a
     * view under an open dialog gets nothing. The finger comes down there once the frames due are
     * drawn, as a user taps what the phone shows (a list just updated has laid out its rows anew: a
     * row not yet laid out dropped its click). The main looper then runs while the pressed state
     * shows, as a list waits that long before it clicks its row, and for the frame after, which draws
     * what the tap brought up, then for the frames while what it set moving moves (a tapped tab's page
     * scrolls in), two thirds of a second of them at most.
     */
    public static void tap(View view) {
        Rect shown = new Rect();
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || !view.getGlobalVisibleRect(shown)) {
            throw new AssertionError("not shown, can't be tapped: " + view + " " + view.getWidth() + "x" + view.getHeight());
        }
        int[] at = new int[2];
        view.getRootView().getLocationOnScreen(at);
        float x = at[0] + shown.exactCenterX();
        float y = at[1] + shown.exactCenterY();
        // the frames due are drawn first (a quarter of a second of them at most)
        drawn(16);
        View window = windowOnTop(x, y);
        window.getLocationOnScreen(at);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent touch = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x - at[0], y - at[1], 0);
            touch.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            window.dispatchTouchEvent(touch);
            touch.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 16));
        drawWindows();
        // a screen that only changes (a recording's timer) asks for frames all along: not waited for
        for (int frame = 0; frame < 40 && moving(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawWindows();
        }
    }

    /** Whether the next frame moves something: an animation or a scroll asked for it (an animation callback). */
    private static boolean moving() {
        Object queues = ReflectionHelpers.getField(Choreographer.getInstance(), "mCallbackQueues");
        int animation = ReflectionHelpers.getStaticField(Choreographer.class, "CALLBACK_ANIMATION");
        return ReflectionHelpers.getField(Array.get(queues, animation), "mHead") != null;
    }

    /**
     * The root view of the window that takes a touch at a point of the screen, as the phone finds it:
     * the top one, by its type's layer (a dialog's over its activity's) and then the last added, of
     * the windows shown and touchable (a stopped activity's windows, its dialogs' too, are hidden)
     * that holds the point or, modal as a dialog's window is, takes every touch.
     */
    private static View windowOnTop(float x, float y) {
        List<ViewRootImpl> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mRoots");
        List<WindowManager.LayoutParams> params = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mParams");
        List<Integer> top = new ArrayList<>();
        for (int i = 0; i < roots.size(); i++) {
            top.add(i);
        }
        top.sort(Comparator.<Integer>comparingInt(i -> params.get(i).type).thenComparingInt(i -> i).reversed());
        for (int i : top) {
            View root = roots.get(i).getView();
            int flags = params.get(i).flags;
            if (root == null || !root.isShown() || (flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0
                    || stopped(params.get(i).token)) {
                continue;
            }
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            if ((flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0
                    || new Rect(at[0], at[1], at[0] + root.getWidth(), at[1] + root.getHeight()).contains((int) x, (int) y)) {
                return root;
            }
        }
        throw new AssertionError("no window on the screen takes the touch");
    }

    /** Whether the window's token is that of an activity that has stopped. */
    private static boolean stopped(IBinder token) {
        for (ActivityController<? extends Activity> controller : started) {
            if (ReflectionHelpers.getField(controller.get(), "mToken") == token) {
                return !state(controller).isAtLeast(Lifecycle.State.STARTED);
            }
        }
        return false;
    }

    /**
     * Lets the main looper, with the frames that the screen asks for, and the stand-in engine run
     * until the condition holds (60 s at most, as a loaded machine may need).
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!condition.getAsBoolean()) {
                if (System.currentTimeMillis() > end) {
                    throw new IllegalStateException("timed out");
                }
                drawn();
                BeamMeToEngine.drain();
                Thread.sleep(20);
            }
            drawn();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each launch is a new app process, and so is the next activity started once the app's own
     * process was killed (AppServices). Robolectric keeps the process-wide singletons of an earlier
     * test in this JVM (the SDK bound to an earlier Application, the service's controllers, the
     * messaging engine's, the screens' controllers): an earlier test's service process lets go of
     * what it holds as far as its gone Android side lets it, then it and the earlier app process are
     * dropped, what a new process would not have, and the Application class is created again.
     */
    private static void newProcess(Application app) {
        Object sdk = ReflectionHelpers.getStaticField(VerizonSDK.class, "instance");
        boolean earlier = (service != null && service.get().getApplication() != app)
                || (sdk != null && ReflectionHelpers.getField(sdk, "applicationContext") != app);
        if (!earlier && !killed) {
            return;
        }
        killed = false;
        // the earlier process's windows (its activities', their dialogs') go with it, as a killed
        // process's do: nothing that its threads still post lays them out or binds their rows again.
        // A window of a process ended in this test takes the barrier of the traversal that it had
        // scheduled out of this test's main looper; an earlier test's barrier went with its messages
        for (ViewRootImpl window : windows == null ? new ArrayList<ViewRootImpl>()
                : new ArrayList<ViewRootImpl>(ReflectionHelpers.getField(windows, "mRoots"))) {
            if (earlier) {
                ReflectionHelpers.setField(window, "mTraversalScheduled", false);
            }
            windows.removeView(window.getView(), true);
        }
        current = null;
        started.clear();
        if (messaging != null) {
            // the earlier process's messaging engine: its threads end as a killed process's do, no
            // longer answering the message store's news (nor marking its messages)
            messaging.syncHandler.getLooper().quit();
            ReflectionHelpers.<SyncManager>getField(messaging, "syncManager").stop();
            messaging = null;
        }
        oblafen.service.controllers.OblafenController stack =
                ReflectionHelpers.getStaticField(oblafen.service.controllers.OblafenController.class, "instance");
        if (earlier && stack != null) {
            try {
                // its services let go of what they hold in this JVM (the voicemail client...)
                stack.release();
            } catch (RuntimeException e) {
                System.err.println("AppStart: earlier process: " + e);
            }
        }
        if (earlier) {
            newServiceProcess();
        }
        ReflectionHelpers.setStaticField(EnhancedDialerModeHelper.class, "selectedAppMode", null);
        // the messaging engine's singletons and the screens' controllers
        for (Class<?> singleton : new Class<?>[] { ApplicationSettings.class, MessageDb.class, VMASyncMessageMapper.class,
                MessageDbHelper.class, AppDatabaseHelper.class, VMAServiceManager.class, MessageHistoryController.class,
                CallHistoryController.class, VoicemailHistoryController.class, HomeFragmentsController.class,
                HomeFragmentsViewsController.class, VerizonDialogFragmentManager.class, AvatarCache.class, MessagingCache.class }) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        ReflectionHelpers.setStaticField(DrivingModeManager.class, "mManager", null);
        // the tablet-mode store's db, which the new process opens again with its key
        ReflectionHelpers.setStaticField(com.pelvatix.bvolte.mms.providers.MmsSmsProvider.class, "helper", null);
        ReflectionHelpers.setStaticField(SyncClient.class, "_instance", null);
        FileUtils.deleteInstance();
        // the file provider's paths, which name the earlier process's folders
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // the process's lifecycle, which counts the earlier process's activities as still shown
        LifecycleOwner processLifecycle = ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(processLifecycle, "mStartedCounter", 0);
        ReflectionHelpers.setField(processLifecycle, "mResumedCounter", 0);
        ReflectionHelpers.setField(processLifecycle, "mPauseSent", true);
        ReflectionHelpers.setField(processLifecycle, "mStopSent", true);
        ReflectionHelpers.setField(processLifecycle, "mRegistry", new LifecycleRegistry(processLifecycle));
        if (sdk != null) {
            ReflectionHelpers.setStaticField(VerizonSDK.class, "instance", null);
            ReflectionHelpers.setStaticField(SummitSDKAbstract.class, "isSdkInit", false);
            ReflectionHelpers.setStaticField(com.meldevo.portal.controllers.OblafenController.class, "instance", null);
            ReflectionHelpers.setField(app, "isInitialized", false);
            app.onCreate();
        }
    }

    /** Set by AppServices when the app's own process is killed: the next activity starts a new one. */
    static boolean killed;

    /**
     * The service's process is gone (killed, or an earlier test's): the service's controllers and
     * the engine that it loaded go with it; the app's process keeps its own objects.
     */
    static void newServiceProcess() {
        service = null;
        ReflectionHelpers.setStaticField(OblafenServiceController.class, "instance", null);
        ReflectionHelpers.setStaticField(oblafen.service.controllers.OblafenController.class, "instance", null);
        ReflectionHelpers.setStaticField(NetworkSelectionManager.class, "networkSelectionManager", null);
        BeamMeToEngine.unload();
    }

    /** Android creates the manifest's content providers of the app's process when the process starts. */
    private static void createProviders(Application app) {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
                if (provider.processName == null || provider.processName.equals(app.getPackageName())) {
                    ContentProviderClient client = app.getContentResolver()
                            .acquireContentProviderClient(provider.authority.split(";")[0]);
                    if (client != null) {
                        client.close();
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            System.err.println("AppStart: providers: " + e);
        }
    }

    /** The window manager of the process that launch() started last, which holds its windows. */
    private static WindowManagerGlobal windows;

    /** The app's service, once created (AppServices). */
    static ServiceController<OblafenService> service;

    /** The messaging engine's service, once created (AppServices). */
    static SyncService messaging;

    /**
     * Launches an activity from an intent, then each activity that the shown one starts, as Android
     * does by the launch mode: a new task that clears the task finishes the activities there first;
     * a singleTask activity already running gets the intent and comes to the front, the activities
     * above it finished.
     */
    public static Activity follow(Intent intent) {
        // once the app's process was killed, the activity starts in a new one
        newProcess(RuntimeEnvironment.getApplication());
        Activity shown = null;
        while (intent != null && intent.getComponent() != null) {
            // as on a phone: the activity shown pauses, the new one comes up, then the first one stops
            ActivityController<? extends Activity> previous = current;
            if (previous != null && state(previous).isAtLeast(Lifecycle.State.RESUMED)) {
                previous.pause();
            }
            ActivityController<? extends Activity> controller = running(intent);
            if (controller == null) {
                controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
            } else {
                controller.newIntent(intent);
                if (!state(controller).isAtLeast(Lifecycle.State.STARTED)) {
                    controller.restart();
                }
                if (!state(controller).isAtLeast(Lifecycle.State.RESUMED)) {
                    controller.resume();
                }
                started.remove(controller);
            }
            started.add(controller);
            drawn();
            shown = controller.get();
            intent = shadowOf(shown).getNextStartedActivity();
            // The activity that was left is always stopped here. Android keeps an activity that
            // lies under a translucent or dialog-themed activity paused, not stopped.
            for (ActivityController<? extends Activity> other : new ArrayList<>(started)) {
                if (other != controller && (other == previous || other.get().isFinishing()) && !other.get().isDestroyed()) {
                    leave(other);
                }
            }
            current = controller;
        }
        return shown;
    }

    /**
     * The main looper runs while the phone draws the frames that the screen asks for, each 16 ms of
     * the clock after the one before, until it asks for none (a second of them at most, or the
     * frames given): what comes up, moves or fades in then is there.
     */
    private static void drawn() {
        drawn(62);
    }

    private static void drawn(int frames) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int frame = 0; frame < frames && ShadowChoreographer.getNextVsyncTimeNanos() != 0; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawWindows();
        }
    }

    /**
     * The drawing of a frame, as a phone's ViewRootImpl draws its window at the end of each frame
     * (Robolectric's lays the window out but does not draw it): each window shown, not a stopped
     * activity's, is drawn at the frame's time, so that what moves only as it is drawn moves (a
     * pager's scroll, View.computeScroll), and what it asks for then comes in the next frame.
     */
    private static void drawWindows() {
        List<ViewRootImpl> roots = new ArrayList<>(ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mRoots"));
        List<WindowManager.LayoutParams> params = new ArrayList<>(ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mParams"));
        for (int i = 0; i < roots.size(); i++) {
            View root = roots.get(i).getView();
            // Every shown window is drawn on every frame here, whether or not it was invalidated.
            // A phone's ViewRootImpl draws a window only when it has asked for a traversal or a
            // redraw.
            if (root != null && root.isShown() && root.getWidth() > 0 && !stopped(params.get(i).token)) {
                drawFrame(root);
            }
        }
    }

    /**
     * Android's answer to an intent that names no activity (a link to view...): the activity that
     * the phone's package manager resolves it to, named in the intent, which follow() then launches.
     */
    public static Intent resolve(Intent intent) {
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolved == null) {
            throw new IllegalStateException("no activity for " + intent);
        }
        return new Intent(intent).setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
    }

    /**
     * The activity already running that gets the intent (singleTask), else null; the activities the
     * start finishes (those above it, or the whole task's when the intent clears the task) finish.
     */
    private static ActivityController<? extends Activity> running(Intent intent) {
        // Only singleTask and NEW_TASK with CLEAR_TASK are followed; FLAG_ACTIVITY_CLEAR_TOP,
        // singleTop and singleInstance are not read, so such a start builds a new instance.
        // Android hands the intent through onNewIntent to a singleTop activity on top of its task
        // or to a singleInstance activity, and for CLEAR_TOP it finishes the activities above the
        // existing one.
        boolean clearTask = (intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK))
                == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ActivityInfo info = intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0);
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity activity = started.get(i).get();
            if (activity.isDestroyed()) {
                continue;
            }
            if (clearTask) {
                finish(started.get(i));
            } else if (info != null && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && !activity.isFinishing()
                    && activity.getClass().getName().equals(info.name)) {
                for (ActivityController<? extends Activity> above : new ArrayList<>(started.subList(i + 1, started.size()))) {
                    if (!above.get().isDestroyed()) {
                        finish(above);
                    }
                }
                return started.get(i);
            }
        }
        return null;
    }

    /** An activity that a start finishes: Android destroys it at once unless it is still on the screen. */
    private static void finish(ActivityController<? extends Activity> controller) {
        controller.get().finish();
        if (!state(controller).isAtLeast(Lifecycle.State.STARTED)) {
            leave(controller);
        }
    }

    /** The controller of the activity shown last, and of every activity started since launch(). */
    private static ActivityController<? extends Activity> current;
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    private static Lifecycle.State state(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        return activity.isDestroyed() ? Lifecycle.State.DESTROYED
                : ReflectionHelpers.<Boolean>getField(activity, "mResumed") ? Lifecycle.State.RESUMED
                : ReflectionHelpers.<Boolean>getField(activity, "mStopped") ? Lifecycle.State.CREATED : Lifecycle.State.STARTED;
    }

    /** An activity left for another one stops; Android destroys it if it has finished. */
    private static void leave(ActivityController<? extends Activity> controller) {
        if (state(controller).isAtLeast(Lifecycle.State.RESUMED)) {
            controller.pause();
        }
        if (state(controller).isAtLeast(Lifecycle.State.STARTED)) {
            controller.stop();
        }
        if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
            controller.destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The destroy of an activity that finished, as Android does it. */
    private static void endIfFinished(ActivityController<? extends Activity> controller) {
        if (controller != null && controller.get().isFinishing() && !controller.get().isDestroyed()) {
            leave(controller);
        }
    }

    /**
     * Android's part once the activity shown has finished (a call screen after the call...): it is
     * destroyed and the activity below it comes back. Returns the activity shown then.
     */
    public static Activity settle() {
        shadowOf(Looper.getMainLooper()).idle();
        if (current != null && current.get().isFinishing()) {
            leave(current);
            Activity finished = current.get();
            current = null;
            for (int i = started.size() - 1; i >= 0 && current == null; i--) {
                ActivityController<? extends Activity> below = started.get(i);
                if (!below.get().isFinishing() && !below.get().isDestroyed()) {
                    if (!state(below).isAtLeast(Lifecycle.State.STARTED)) {
                        below.restart();
                    }
                    handBack(finished, below.get());
                    if (!state(below).isAtLeast(Lifecycle.State.RESUMED)) {
                        below.resume();
                    }
                    current = below;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return current == null ? null : current.get();
    }

    /**
     * Android's hand-back of a result: an activity started for one (startActivityForResult, a request
     * code of 0 or more) gives the result it finished with to the activity it returns to, before that
     * one resumes. A phone's screen was asked for by an intent that named no activity (resolve()).
     */
    private static void handBack(Activity finished, Activity caller) {
        Map<Intent.FilterComparison, Object> requests = ReflectionHelpers.getField(
                Shadow.extract(ShadowInstrumentation.getInstrumentation()), "intentRequestCodeMap");
        for (Intent request : new Intent[] {finished.getIntent(), new Intent(finished.getIntent()).setComponent(null)}) {
            Object asked = requests.get(new Intent.FilterComparison(request));
            if (asked != null) {
                if (ReflectionHelpers.<Integer>getField(asked, "requestCode") >= 0) {
                    shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                }
                return;
            }
        }
    }

    /**
     * The user leaves the app with the Home key, then the phone ends the app's process there, as it
     * ends a process in the background to free memory: the next start is a new process.
     */
    public static void endInBackground() {
        pressHome();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** The user leaves the app with the Home key: every activity still up pauses and stops. */
    public static void pressHome() {
        for (ActivityController<? extends Activity> controller : started) {
            if (!controller.get().isDestroyed()) {
                leave(controller);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity, and the texts that its visible views show. */
    public static String describe(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return activity.getClass().getSimpleName() + " " + texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * A second of the phone drawing its frames: the activity's window is drawn every 16 ms, each
     * frame at its own time, while the main looper runs, so that what moves or fades in as frames
     * are drawn (a view's animation, a pager's scroll) gets where it is a second later.
     */
    public static void drawFrames(Activity activity) {
        for (int frame = 0; frame < 60; frame++) {
            drawFrame(activity);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        drawFrame(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A frame of the activity's window as the phone draws it now; the screenshot's pixels. */
    private static Bitmap drawFrame(Activity activity) {
        return drawFrame(activity.getWindow().getDecorView());
    }

    private static Bitmap drawFrame(View root) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // the frame's time, which the views' animations read (View.getDrawingTime), as ViewRootImpl sets it each frame
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes a PNG of the frame that the activity's window shows now. */
    public static File screenshot(Activity activity, File file) throws Exception {
        Bitmap bitmap = drawFrame(activity);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
