/*
 * Runs the long-lived service that owns the Oblafen controllers. onCreate builds the intent
 * dispatcher, event broadcaster, receivers and phone-state listener and registers the receivers;
 * the heavier setup in initService runs only when an app binds or the system restarts the sticky
 * service with a null intent. initService creates the controller singleton and binder once,
 * guarded by the initialized flag, and on later calls only forwards a stored push notification.
 * release2, called from onDestroy, undoes the registrations, releases both controllers and the
 * proximity wake lock, and stops the service.
 */
package com.oblafen.service;

import android.aidl.oblafen.IOblafenServiceBinder;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.oblafen.service.monitoring.MonitoringBinder;
import com.meldevo.android.verizon.ims.api.OblafenManagerEnhanced;
import com.meldevo.oblafen.connectivity.ConnectionMonitor;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneUtils;

import oblafen.service.controllers.OblafenController;
import oblafen.settings.PreferencesController;

public class OblafenService extends Service {

    /**
     * Set only after every first-time step of initService succeeds; an exception leaves it false
     * so the next call retries the whole setup. onCreate resets it.
     */
    private boolean initialized = false;

    private IOblafenServiceBinder binder;
    private ServicePhoneStateListener phoneStateListener;
    private ConnectionMonitor connectionMonitor;
    private OblafenServiceReceiver receiver;
    private PowerManager.WakeLock wakeLock;
    private ServiceIntentHandler dispatcher;
    private ServiceEventBroadcaster stateTracker;

    private void deregisterPhoneStateListener() {
        Log.add("OblafenServiceImpl", ": deregisterPhoneStateListener");
        if (this.phoneStateListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_NONE stops all callbacks; clearing the field afterwards means
            // registerPhoneStateListener does nothing until onCreate builds a new listener.
            telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
            this.phoneStateListener.enabled = false;
            this.phoneStateListener = null;
        }
    }

    private void deregisterReceivers() {
        Log.add("OblafenServiceImpl", ": deregisterReceivers");
        if (this.receiver != null) {
            // Each field is nulled after unregistering so a repeated release does not unregister
            // the same receiver twice, which Android rejects with IllegalArgumentException.
            this.unregisterReceiver(this.receiver);
            this.receiver = null;
        }

        if (this.connectionMonitor != null) {
            this.unregisterReceiver(this.connectionMonitor);
            this.connectionMonitor = null;
        }
    }

    private void deregisterServiceBinderListener() {
        Log.add("OblafenServiceImpl", ": deregisterServiceBinderListener");
        if (this.binder != null) {
            OblafenServiceController.getInstance().removeListener(this.binder);
            // Once nulled, the binder is rebuilt only by the first-time branch of initService.
            this.binder = null;
        }
    }

    public void initService() {
        Log.add("OblafenServiceImpl", ": initService: isInit=", this.initialized);
        try {
            if (!this.initialized) {
                // setPackage limits the broadcast to this package, and
                // FLAG_INCLUDE_STOPPED_PACKAGES lets it reach the package's components even while
                // the package is in the stopped state.
                Intent rebindAppToServiceIntent = new Intent();
                rebindAppToServiceIntent.setAction("com.meldevo.beam.ACTION_STICKY_SERVICE");
                rebindAppToServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                rebindAppToServiceIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                rebindAppToServiceIntent.setPackage(this.getPackageName());
                this.getApplicationContext().sendBroadcast(rebindAppToServiceIntent);
                Log.add("OblafenServiceImpl", ": initService: rebindAppToServiceIntent sent");

                stopForegroundMode();
                // Order matters: the controller singleton must exist before the binder is built
                // from getInstance, and initialize runs before the startup sequence, which
                // receives stateTracker.
                OblafenServiceController.createInstance(this.getApplicationContext(), this);
                if (this.binder == null)
                    this.binder = new IOblafenServiceBinder(this, OblafenServiceController.getInstance());
                OblafenServiceController.getInstance().initialize();
                OblafenServiceController.getInstance().startStartupSequence(this.stateTracker);
                this.initialized = true;

            } else {
                // Already initialized: only a push notification saved in preferences is delivered,
                // and only when a manager exists; an empty or missing value sends nothing.
                if (OblafenController.getOblafenManager() != null) {
                    String extra = PreferencesController.retrievePendingPushNotification(this);
                    if (!TextUtils.isEmpty(extra)) {
                        Log.add("OblafenServiceImpl", ": initService: send push request to stack directly");
                        OblafenController.getOblafenManager().onPushNotificationReceived(extra);
                    }
                }
            }

            // Runs on both branches; registerPhoneStateListener checks the enabled flag, so
            // repeated calls do not register the listener twice.
            registerServiceBinderListener();
            registerPhoneStateListener();
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        try {
            Log.add("OblafenServiceImpl", ": onBind");
            String action = intent.getAction();
            Log.add("OblafenServiceImpl", ": onBind: action = ", action);
            // Actions match case-insensitively. App binds trigger initService and share the one
            // binder, settings binds get a new MonitoringBinder each time, and any other action, a
            // null intent or an exception yields null.
            if ("com.oblafen.service.ACTION_BIND_APP_OBLAFEN_SERVICE".equalsIgnoreCase(action)) {
                this.initService();
                return this.binder;
            }
            if ("com.oblafen.service.ACTION_BIND_SETTINGS_OBLAFEN_SERVICE".equalsIgnoreCase(action)) {
                return new MonitoringBinder(this, this);
            }
        } catch (Exception ex) {
            Log.add("OblafenServiceImpl", ": onBind: exception");
            Log.printStackTrace(ex);
            Log.add("OblafenServiceImpl", ": onBind: could not find binder, returning null");
        }
        return null;
    }

    @Override
    public void onCreate() {
        // Logging is configured first so every later log line uses this tag and level.
        Log.TAG = "OblafenSvc";
        Log.setLogLevel(android.util.Log.INFO);
        Log.add("OblafenServiceImpl", ": onCreate");
        super.onCreate();
        this.initialized = false;
        this.dispatcher = new ServiceIntentHandler(this);
        this.stateTracker = new ServiceEventBroadcaster(this);
        this.receiver = new OblafenServiceReceiver(this.dispatcher);
        this.connectionMonitor = new ConnectionMonitor();
        // The phone listener is built here but registered only in initService.
        this.phoneStateListener = new ServicePhoneStateListener(this.stateTracker);
        registerReceivers();
    }

    private void registerPhoneStateListener() {
        Log.add("OblafenServiceImpl", ": registerPhoneStateListener");
        if (this.phoneStateListener != null && !this.phoneStateListener.enabled) {
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
            this.phoneStateListener.enabled = true;
        }
    }

    private void registerReceivers() {
        Log.add("OblafenServiceImpl", ": registerReceivers");
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.oblafen.service.START_PROXIMITY_SENSOR");
        filter.addAction("com.oblafen.service.STOP_PROXIMITY_SENSOR");
        filter.addAction("com.oblafen.service.ACTION_KILL_SERVICE");
        filter.addAction("com.oblafen.service.RESTART_PROVISIONING_AFTER_DEPROVISION");
        // On API 33 (TIRAMISU) and later an export flag is given; RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering these actions to the receiver. Older releases use the plain
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(this.receiver, filter);
        }
        // The connectivity monitor gets its own filter for CONNECTIVITY_ACTION and is registered
        // without an export flag on every release.
        IntentFilter connectionFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(this.connectionMonitor, connectionFilter);
    }

    private void registerServiceBinderListener() {
        Log.add("OblafenServiceImpl", ": registerServiceBinderListener");
        if (this.binder != null)
            OblafenServiceController.getInstance().addListener(this.binder);
        else
            Log.add("OblafenServiceImpl", ": registerServiceBinderListener: binder is null");
    }

    @Override
    public void onDestroy() {
        Log.add("OblafenServiceImpl", ": onDestroy");
        super.onDestroy();
        this.release2();
    }

    @Override
    public void onLowMemory() {
        Log.add("OblafenServiceImpl", ": onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        try {
            super.onRebind(intent);
            Log.add("OblafenServiceImpl", ": onRebind");
            Log.add("OblafenServiceImpl", ": onRebind: action = ", intent.getAction());
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }
    }

    @Override
    public void onStart(android.content.Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.addLog("OblafenServiceImpl", ": onStartCommand: flags=", flags, ", startId=", startId, ", action =", (intent == null ? "null" : intent.getAction()));
        // A null intent means the system restarted the sticky service after its process was
        // killed, so initialization runs again; any other intent goes to the dispatcher.
        if (intent != null) {
            String action = intent.getAction();
            Log.add("OblafenServiceImpl", ": onStartCommand: action=", action);
            this.dispatcher.handleServiceIntent(intent);
            // Only the stop action returns START_NOT_STICKY, so the system will not recreate the
            // service after it is killed; everything else keeps START_STICKY.
            if (!TextUtils.isEmpty(action) && action.equals("com.oblafen.service.ACTION_STOP_SERVICE"))
                return START_NOT_STICKY;
        } else {
            Log.add("OblafenServiceImpl", ": onStartCommand: STICKY START");
            this.initService();
        }
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.add("OblafenServiceImpl", ": onTaskRemoved");
        Log.add("OblafenServiceImpl", ": onTaskRemoved: rebindAppToServiceIntent creation");
        Intent rebindAppToServiceIntent = new Intent();
        rebindAppToServiceIntent.setAction("com.meldevo.beam.ACTION_STICKY_SERVICE");
        rebindAppToServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        rebindAppToServiceIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        rebindAppToServiceIntent.setPackage(this.getPackageName());

        // With the enhanced manager the rebind broadcast goes through an alarm using
        // ELAPSED_REALTIME_WAKEUP, which can wake the device; otherwise it is broadcast at once.
        // The fixed request code with FLAG_UPDATE_CURRENT makes repeated calls update the same
        // pending intent rather than add new ones, and FLAG_IMMUTABLE is only added on API 23 and
        // later, where it exists.
        if (OblafenController.getOblafenManager() instanceof OblafenManagerEnhanced) {
            Log.add("OblafenServiceImpl", ": onTaskRemoved: rebindAppToServiceIntent enhanced case (alarm)");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 46737, rebindAppToServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
            PhoneUtils.setAlarm(this.getApplicationContext(), AlarmManager.ELAPSED_REALTIME_WAKEUP, 1000L, pendingIntent);
            Log.add("OblafenServiceImpl", ": onTaskRemoved: rebindAppToServiceIntent: alarm set");
        } else {
            this.getApplicationContext().sendBroadcast(rebindAppToServiceIntent);
            Log.add("OblafenServiceImpl", ": onTaskRemoved: rebindAppToServiceIntent sent");
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.add("OblafenServiceImpl", ": onUnbind: intent=", intent);
        // The base Service returns false, so the system will not call onRebind for later binds;
        // onBind runs instead.
        return super.onUnbind(intent);
    }

    /**
     * Receivers and listeners are detached before the controllers are released, then the
     * foreground state and wake lock are dropped and the service stops itself. The deregister
     * steps check for null, so a repeated call skips them.
     */
    public void release2() {
        Log.add("OblafenServiceImpl", ": release");
        this.deregisterReceivers();
        this.deregisterPhoneStateListener();
        this.deregisterServiceBinderListener();
        if (OblafenServiceController.getInstance() != null) {
            OblafenServiceController.getInstance().release();
        }
        if (OblafenController.getInstance() != null) {
            OblafenController.getInstance().release();
        }
        this.stopForegroundMode();
        this.stopProximitySensor();
        this.stopSelf();
    }

    private void stopForegroundMode() {
        Log.add("OblafenServiceImpl", ": stopForeground");
        // Passing true also removes the foreground notification.
        this.stopForeground(true);
    }

    public void startInCallProximitySensor() {
        Log.add("OblafenServiceImpl", ": startInCallProximitySensor");
        try {
            // The lock is created once and reused; PROXIMITY_SCREEN_OFF_WAKE_LOCK turns the screen
            // off while the proximity sensor is covered.
            if (this.wakeLock == null) {

                PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

                this.wakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "VendorProximitySensorLock:");
            }

            // Acquiring only when not held keeps repeated start calls from stacking reference
            // counts on the lock.
            if (!this.wakeLock.isHeld()) {
                Log.add("OblafenServiceImpl", ": acquire");
                this.wakeLock.acquire();
            }

            Log.add("OblafenServiceImpl", ": wakeLockAcquired");
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }
    }

    public void stopProximitySensor() {
        Log.add("OblafenServiceImpl", ": stopProximitySensor");
        try {
            if (this.wakeLock != null) {
                // RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY keeps the screen off until the object moves
                // away; the field is then cleared so the next start builds a fresh lock.
                this.wakeLock.release(PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY);
                this.wakeLock = null;
            }
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }
    }
}
