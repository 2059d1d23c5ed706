/*
 * Keeps one process-wide connection to the message sync service and forwards sync requests and
 * their callbacks. Callers reach it through getInstance. Foreground and background changes post
 * START_SERVICE or a delayed STOP_SERVICE to a private handler thread, and that thread binds or
 * unbinds the service. While bound, each request method calls the ISyncClient binder directly;
 * while unbound, it starts the service with an intent carrying an event code and sets
 * startFromIntent, so a later unbind also stops the service. Service callbacks arrive through
 * ISyncListener and go on to the registered progress or typing listener, if one is set.
 */
package com.pelvatix.sync;

import app.platform.common.util.logging.Log2;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.api.ISyncClient;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.api.ISyncListener;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.api.XtypeListener;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;

import java.util.ArrayList;
import java.util.Date;

/**
 * One instance serves two roles: it is the bind callback for the sync service and the status
 * listener it registers on that service.
 */
public class SyncClient implements ISyncListener, ServiceConnection {
    /**
     * Every bind, start and stop intent in this class uses this action and is also pinned to the
     * sync service class by name.
     */
    public static final String ACTION_VMA_SYNC = "bvolte.vzm.intent.action.VMASYNC";

    /**
     * Intent extra that holds one of the EVENT_ codes when the service is started rather than
     * bound.
     */
    public static final String EXTRA_SYNC_EVENT = "sync.action";

    public static final int EVENT_BACKGROUND_SYNC = 11;

    public static final int EVENT_FOREGROUND_SYNC = 12;

    public static final int EVENT_ENABLE_PUSH = 17;

    public static final int EVENT_DISABLE_PUSH = 18;

    public static final int EVENT_DISABLE_AUTOREPLY = 19;

    public static final int EVENT_ENABLE_AUTOREPLY = 20;

    public static final int EVENT_CHECK_GIFTING = 21;

    private static final int EVENT_GET_STARBUCK_CODE = 22;

    public static final int EVENT_CHECK_VOLTE_USER = 23;

    public static final int EVENT_MARK_SMS_DELETE = 8;
    public static final int EVENT_MARK_SMS_READ = 5;
    public static final int EVENT_MARK_MMS_READ = 6;
    public static final int EVENT_MARK_MMS_DELETE = 9;
    /**
     * Boolean extra set to true on every intent built by startServiceonDemand, but not on the
     * intent built by startOnDemnadSync.
     */
    public static final String EXTRA_SYNC_ON_DEMAND = "sync.ondemand";

    /**
     * Grace period of 60,000 ms before a backgrounded app's service is unbound, so a quick return
     * to the foreground can cancel the unbind.
     */
    private static final int DEFAULT_DELAY = 60 * 1000;
    /**
     * Message codes for SyncServiceHandler: START_SERVICE binds if the device is provisioned, and
     * STOP_SERVICE unbinds.
     */
    private static final int START_SERVICE = 1;
    private static final int STOP_SERVICE = 2;

    private final Context context;
    private final ApplicationSettings settings;

    private ISyncClient syncClient;
    private SyncProgressListener syncProgressListener;
    private XtypeListener xTypeListener;
    /**
     * True from onServiceConnected until onServiceDisconnected or unbindService. Each request
     * method reads it to choose between calling the binder and starting the service by intent.
     */
    private boolean mBounded = false;
    /**
     * Created lazily by getSyncHandler. unbindService sets it back to null after quitting its
     * looper, so the next getSyncHandler call starts a fresh thread.
     */
    private SyncServiceHandler syncHandler;
    /**
     * Both last-value fields start at -1 and are written only while a progress listener is
     * registered.
     */
    private int mLastSyncConnectionType = -1;
    private int mLastDispatchedStatusCode = -1;
    /**
     * Set whenever the service is started by intent instead of bound; unbindService then also
     * stops the service and clears this flag.
     */
    private boolean startFromIntent;
    private MessageStore msgStore;
    /**
     * Volatile so that the unsynchronized getInstance() sees a value published by the synchronized
     * overload.
     */
    private static volatile SyncClient _instance;

    /**
     * Creates the instance on the first call only; later calls ignore their settings argument and
     * return the existing instance.
     */
    public static synchronized SyncClient getInstance(ApplicationSettings mApplicationSetting) {
        if(_instance == null){
            _instance = new SyncClient(mApplicationSetting);
        }
        return _instance;
    }

    /**
     * Returns null until the settings overload has run once.
     */
    public static SyncClient getInstance(){
       return _instance;
    }

    private SyncClient(ApplicationSettings settings) {
        this.context = settings.getContext();
        this.settings = settings;
        Log2.d( SyncClient.class, "initialize SyncClient");
        // Building the handler here starts its thread before any start or stop message is posted.
        getSyncHandler();
    }

    /**
     * Only running and not in background counts as foreground; every other combination schedules
     * an unbind after DEFAULT_DELAY.
     */
    public synchronized void onAppStatusChanged(boolean mIsRunning, boolean background) {
        if (mIsRunning && !background) {
            Log2.d( getClass(), "App in foreground. start the sync service.");
            startService();
        } else {
            Log2.d(getClass(), "App in background: stop the sync 60 sec");
            Handler syncHandler = getSyncHandler();
            // Dropping any pending stop keeps one delayed stop queued. Example: going to
            // background at 0 s queues a stop for 60 s; returning at 30 s calls startService,
            // which removes that stop, so the binding stays.
            syncHandler.removeMessages(STOP_SERVICE);
            syncHandler.sendEmptyMessageDelayed(STOP_SERVICE, DEFAULT_DELAY);
        }
    }

    /**
     * Returns the current handler, or builds a new HandlerThread and handler. The lock on this
     * object stops two callers from each creating a thread.
     */
    private SyncServiceHandler getSyncHandler() {
       synchronized (SyncClient.this) {
           if (syncHandler != null) {
               return syncHandler;
           }

           Log2.d( getClass(), "Handler is null. recreating");
           HandlerThread syncThread = new HandlerThread("SyncClientHandler");
           syncThread.start();

           // The handler runs on the new thread's looper, so bind and unbind work happens off the
           // caller's thread.
           syncHandler = new SyncServiceHandler(syncThread.getLooper());

           return syncHandler;
       }

    }

    private class SyncServiceHandler extends Handler {

        public SyncServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_SERVICE:
                    Log2.d( SyncServiceHandler.class, "Binding Service from Handler");
                    // On an unprovisioned device the bind is skipped and the message is only
                    // logged.
                    if(settings.isVmaProvisioned()) {
                        bindAService();
                    } else {
                        Log2.d(SyncServiceHandler.class, "dont start service, device is not provisioned");
                    }
                    break;

                case STOP_SERVICE:
                    Log2.d(SyncServiceHandler.class, "Executing delay Handler");
                    // Runs on the handler thread. unbindService may quit this same looper, which
                    // ends the thread after this message.
                    unbindService();
                    break;
            }
        }
    }

    /**
     * Cancels any pending delayed stop before queuing the bind, so a start overrides an earlier
     * scheduled stop.
     */
    public void startService() {
        Handler handler = getSyncHandler();
        handler.removeMessages(STOP_SERVICE);
        handler.sendEmptyMessage(START_SERVICE);
    }

    /**
     * Unlike the delayed stop in onAppStatusChanged, this queues the stop immediately, after
     * dropping any pending one.
     */
    public void stopService() {
        Handler handler = getSyncHandler();
        handler.removeMessages(STOP_SERVICE);
        handler.sendEmptyMessage(STOP_SERVICE);
    }

    private void bindAService() {
        // When already bound no new bind is made; the service is just asked to sync again.
        if (mBounded) {
            Log2.d( SyncClient.class, "Already bounded with Sync Service");
            this.syncClient.doSync();
        } else {
            Log2.d(SyncClient.class,"Binding Sync Service");
            Intent intent = new Intent(ACTION_VMA_SYNC);
            intent.setClassName(context, "com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncService");
            // onServiceConnected later sets the binder and calls notifyAll on this object, which
            // wakes the wait below.
            context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            // wait briefly for onServiceConnected to deliver the binder
            synchronized (this) {
                try {
                    // Waits at most 3000 ms. On timeout or interrupt it returns anyway, so
                    // syncClient may still be null afterwards.
                    this.wait(3000);
                } catch (InterruptedException e) {

                }

            }
        }

    }

    /**
     * When no binder is held, this makes one bind attempt that can block the calling thread for up
     * to 3 seconds. The result can still be null if the service did not connect in that time.
     */
    public ISyncClient getSyncManager() {
        if (syncClient == null) {
            Log2.warn( SyncClient.class, "Sync Client object is null");
            bindAService();
        }
        return syncClient;
    }

    /**
     * Publishes the binder and the bound flag under this object's lock and wakes the waiter in
     * bindAService. It then registers this object for status callbacks and starts a sync.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder mService) {
        Log2.d( SyncClient.class, "onServiceConnected: name = " + name);
        synchronized (this) {
            mBounded = true;
            syncClient = (ISyncClient) mService;
            this.notifyAll();
        }
        syncClient.addStatusListener(this);
        syncClient.doSync();
    }

    /**
     * Clears the binder and the flag under the lock, so later requests fall back to starting the
     * service by intent.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log2.d( SyncClient.class, "onServiceDisconnected: name = " + name);
        synchronized (this) {
            mBounded = false;
            syncClient = null;
        }
    }

    /**
     * A connection is torn down only if one is bound. The listener is removed before unbinding,
     * then the handler's looper is quit and both references are cleared so getSyncHandler rebuilds
     * them. Separately, a service started by intent is stopped and its flag reset, and both steps
     * can run in the same call.
     */
    public void unbindService() {
        synchronized (this) {
            if (mBounded) {
                Log2.d( getClass(), "Unbinding Sync Service");
                syncClient.removeStatusListener(this);
                context.unbindService(this);
                mBounded = false;
                syncHandler.getLooper().quit();
                syncClient = null;
                syncHandler = null;

            }
            if (startFromIntent) {
                Log2.d(getClass(), "Service Stop from Intent. stopping Sync Service");
                Intent intent = new Intent(ACTION_VMA_SYNC);
                intent.setClassName(context, "com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncService");
                context.stopService(intent);
                startFromIntent = false;
            }

        }
    }

    /**
     * Reads the field once into a local, so a concurrent disconnect cannot null it between the
     * check and the call. The result is false whenever no binder is held.
     */
    public boolean isConnectedToVMAService() {
        ISyncClient client = this.syncClient;
        boolean isConnected = false;
        if (null == client) {
            isConnected = false;
        } else {
            isConnected = client.isConnectedToVMAService();
        }
        Log2.d( SyncClient.class, "isConnectedToVMAService = " + isConnected);
        return isConnected;
    }

    /**
     * Returns early on unprovisioned devices. It cancels a pending delayed stop only if a handler
     * already exists, without creating one. When a URI is given, it travels as the vma.uri extra.
     */
    private void startServiceonDemand(int type, Uri uri) {
        if (!settings.isVmaProvisioned()) {
            Log2.info(SyncClient.class, "startServiceonDemand() device not provisioned");
            return;
        }
        Handler handler = this.syncHandler;
        if (handler != null) {
            handler.removeMessages(STOP_SERVICE);
        }

        Intent intent = new Intent(ACTION_VMA_SYNC);
        intent.setClassName(context, "com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncService");
        intent.putExtra(EXTRA_SYNC_EVENT, type);
        intent.putExtra(EXTRA_SYNC_ON_DEMAND, true);
        if (uri != null) {
            intent.putExtra("vma.uri", uri);
        }
        this.context.startService(intent);
        // Recorded so that unbindService later stops this started service.
        this.startFromIntent = true;
    }

    /**
     * Syncs through the binder when bound. Otherwise it starts the service with
     * EVENT_BACKGROUND_SYNC and without the on-demand extra.
     */
    public void startOnDemnadSync() {
        Log2.info(SyncClient.class, "startOnDemnadSync() background=" + settings.isApplicationInBackground() );
        if (!settings.isVmaProvisioned()) {
            Log2.info(SyncClient.class, "startOnDemnadSync() device not provisioned");
            return;
        }
        if (isBoundedService()) {
            this.syncClient.doSync();
        } else {
            Handler handler = this.syncHandler;
            if (handler != null) {
                handler.removeMessages(STOP_SERVICE);
            }

            Intent intent = new Intent(ACTION_VMA_SYNC);
            intent.setClassName(context, "com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncService");
            intent.putExtra(EXTRA_SYNC_EVENT, EVENT_BACKGROUND_SYNC);
            this.startFromIntent = true;
            this.context.startService(intent);
        }
    }

    private void pushGCMToken() {
    }

    /**
     * Unlike the fixed-code methods below, this one lets the caller supply the event code used on
     * the unbound path.
     */
    public void pushGCMToken(int type) {
        Log2.info(SyncClient.class, "pushGCMToken() background=" + settings.isApplicationInBackground() + ", is Bound: " + mBounded);
        if (isBoundedService()) {
            this.syncClient.pushGCMToken();
        } else {
            Log2.d( SyncClient.class, "UI is not visible, fire VMA Sync Service in pushGCMToken");
            startServiceonDemand(type, null);
        }
    }

    public void disablePushNotification() {
        Log2.info(SyncClient.class, "disablePushNotification() background=" + settings.isApplicationInBackground() + ", is Bound: " + mBounded);
        if (isBoundedService()) {
            this.syncClient.disablePushNotification();
        } else {
            Log2.d( SyncClient.class, "UI is not visible, fire VMA Sync Service in DisablePushNotification");
            startServiceonDemand(EVENT_DISABLE_PUSH, null);
        }
    }

    public void enablePushNotification() {
        Log2.info(SyncClient.class, "enablePushNotification() background=" + settings.isApplicationInBackground() + ", is Bound: " + mBounded);
        if (isBoundedService()) {
            this.syncClient.enablePushNotification();
        } else {
            Log2.d(SyncClient.class,"UI is not visible, fire VMA Sync Service in EnablePushNotification");
            startServiceonDemand(EVENT_ENABLE_PUSH, null);
        }
    }

    public void disableAutoReply(long till) {
        Log2.info(SyncClient.class, "disablePushNotification() background=" + settings.isApplicationInBackground() + ", is Bound: " + mBounded);
        if (isBoundedService()) {
            this.syncClient.disableAutoReply(till);
        } else {
            Log2.d(SyncClient.class,"UI is not visible, fire VMA Sync Service in DisablePushNotification");
            startServiceonDemand(EVENT_DISABLE_AUTOREPLY, null);
        }
    }

    /**
     * The message and end date are saved to settings before dispatch, on both paths; the
     * started-service intent carries only EVENT_ENABLE_AUTOREPLY.
     */
    public void enableAutoReply(String message, Date endDate) {
        Log2.info(SyncClient.class, "enablePushNotification() background=" + settings.isApplicationInBackground() + ", is Bound: " + mBounded);
        settings.setAutoReplyMessage(message);
        settings.setAutoReplyEndDate(endDate);
        if (isBoundedService()) {
            this.syncClient.enableAutoReply(message, endDate);
        } else {
            Log2.d(SyncClient.class, "UI is not visible, fire VMA Sync Service in EnablePushNotification");
            startServiceonDemand(EVENT_ENABLE_AUTOREPLY, null);
        }
    }

    public void checkGiftingAvailability() {
        Log2.info(SyncClient.class, "checkGiftingAvailability() background=" + settings.isApplicationInBackground() + ", is Bound: " + mBounded);
        if (isBoundedService()) {
            this.syncClient.checkGiftingAvail();
        } else {
            Log2.d(SyncClient.class, "UI is not visible, fire VMA Sync Service in checkGiftingAvailability");
            startServiceonDemand(EVENT_CHECK_GIFTING, null);

        }
    }

    /**
     * When unbound, msgStore turns the message id into a store URI that reaches the service as the
     * vma.uri extra, so setMessageStore must have run first.
     */
    public void getStarbuckCode(long msgId) {
        Log2.info(SyncClient.class, "getStarbuckCode() background=" + settings.isApplicationInBackground() + ", is Bound: " + mBounded);
        if (isBoundedService()) {
            this.syncClient.getStarbuckCode(msgId);
        } else {
            Log2.d(SyncClient.class, "UI is not visible, fire VMA Sync Service in pushGCMToken");
            startServiceonDemand(EVENT_GET_STARBUCK_CODE, this.msgStore.getMessageStoreUri(msgId));
        }

    }

    /**
     * Calls the binder directly with no bound check, so it expects onServiceConnected to have set
     * syncClient.
     */
    public boolean restoreOnline() {
        return syncClient.restoreOnline();
    }

    /**
     * Touches only local settings storage, deleting the pending CONFIRM_RESTORE_ONLINE event; no
     * service call is made.
     */
    public void removeConfirmRestore() {
        Log2.d(SyncClient.class, "Remove Confirm Restore()");
        settings.getSyncItemDao().deleteEvent(SyncItem.ItemAction.CONFIRM_RESTORE_ONLINE);
    }

    /**
     * On the unbound path, type becomes the event code and msgStore turns msgId into the vma.uri
     * extra, so setMessageStore must have been called first.
     */
    public void fetchMMS(int type, long msgId) {
        Log2.info(SyncClient.class, "MMSOVERWIFI fetchMMS() background=" + settings.isApplicationInBackground() + ", is Bound: " + mBounded);
        if (isBoundedService()) {
            this.syncClient.fetchMMS(msgId);
        } else {
            Log2.d(SyncClient.class, "MMSOVERWIFI UI is not visible, fire VMA Sync Service in fetchMMS");
            startServiceonDemand(type, this.msgStore.getMessageStoreUri(msgId));
        }

    }

    /**
     * When bound, only the numeric id parsed from the URI's last segment goes to the service; when
     * unbound, the whole URI is passed as an extra.
     */
    public void sendMMS(int type, Uri uri) {
        Log2.info(SyncClient.class, "sendMMS() background=" + settings.isApplicationInBackground() + ", is Bound: " + mBounded);
        if (isBoundedService()) {
            this.syncClient.sendMMS(ContentUris.parseId(uri));
        } else {
            Log2.d( SyncClient.class, "UI is not visible, fire VMA Sync Service in sendMMS");
            startServiceonDemand(type, uri);
        }
    }

    public void checkVolteUser() {
        Log2.info(SyncClient.class, "checkVolteUser() background=" + settings.isApplicationInBackground() + ", is Bound: " + mBounded);
        if (isBoundedService()) {
            this.syncClient.checkVolteUser();
        } else {
            Log2.d(SyncClient.class, "UI is not visible, fire VMA Sync Service in checkVolteUser");
            startServiceonDemand(EVENT_CHECK_VOLTE_USER, null);
        }
    }


    /**
     * Unsynchronized read of mBounded, which every request method uses to choose between the
     * binder and a started intent.
     */
    private boolean isBoundedService() {
        return mBounded;
    }

    /**
     * Asks the service to stop its work without unbinding; does nothing when no binder is held.
     */
    public void stop() {
        ISyncClient client = this.syncClient;
        if (client != null) {
            client.stop();
        }
    }


    /**
     * The status callbacks below do nothing but log when no progress listener is set.
     */
    @Override
    public void onSyncStarted(int syncConnectionType) {
        Log2.info(SyncClient.class, "VMASDKCallback:v1.10.3-3-ge8f111e :onSyncStarted: syncConnectionType = " + syncConnectionType + ", syncProgressListener = " + this.syncProgressListener);
        if (null != syncProgressListener) {
            mLastSyncConnectionType = syncConnectionType;
            syncProgressListener.onSyncStarted(syncConnectionType);
        }
    }

    @Override
    public void onSyncCompleted(int syncConnectionType) {
        Log2.info(SyncClient.class, "VMASDKCallback:v1.10.3-3-ge8f111e :onSyncCompleted: syncConnectionType = " + syncConnectionType + ", syncProgressListener = " + this.syncProgressListener);
        if (null != syncProgressListener) {
            mLastSyncConnectionType = syncConnectionType;
            syncProgressListener.onSyncCompleted(syncConnectionType);
        }
    }

    @Override
    public void onSyncFailure(int errorCode) {
        Log2.info(SyncClient.class, "VMASDKCallback:v1.10.3-3-ge8f111e :onSyncFailure: errorCode = "
                + errorCode + ", syncProgressListener = " + this.syncProgressListener);
        // this error code rebinds the sync service instead of being reported
        if (errorCode == 9499) {
            // As in startService, a pending delayed stop is dropped so the restart is not undone.
            Handler syncHandler = getSyncHandler();
            syncHandler.removeMessages(STOP_SERVICE);
            syncHandler.sendEmptyMessage(START_SERVICE);
        } else if (null != syncProgressListener) {
            // Only codes other than 9499 are recorded and forwarded.
            mLastDispatchedStatusCode = errorCode;
            syncProgressListener.onSyncFailure(errorCode);
        }
    }

    @Override
    public void onSyncProgressUpdate(int itemAction, int progress, int totalSteps) {
        Log2.info(SyncClient.class, "VMASDKCallback:v1.10.3-3-ge8f111e :onSyncProgressUpdate: status = " + itemAction
                + ", progress = " + progress + ", count = " + totalSteps + ", syncProgressListener = " + this.syncProgressListener);
        // The values are forwarded unchanged; nothing here checks progress against totalSteps.
        if (null != syncProgressListener) {
            syncProgressListener.onSyncProgressUpdate(itemAction, progress, totalSteps);
        }
    }

    @Override
    public void onTypingEvent(String sentTo, ArrayList<String> receivedFrom, boolean typing) {
        Log2.info(SyncClient.class, "VMASDKCallback:v1.10.3-3-ge8f111e :onTypingEvent: sender = "
                + sentTo + ", receptions = " + receivedFrom + ", typingOff = " + typing + ", xTypeListener = " + xTypeListener);

        // The flag logged as typingOff is forwarded as given to the typing listener.
        if (null != xTypeListener) {
            xTypeListener.onTypingEvent(sentTo, receivedFrom, typing);
        }
    }

    @Override
    public void onIMAPConnectionStatusChanged(boolean isUP) {
        Log2.d(SyncClient.class, "IMAP Connection status changed. int");
        // Goes to the progress listener, not the typing listener.
        if (null != syncProgressListener) {
            syncProgressListener.onIMAPConnectionStatusChanged(isUP);
        }
    }

    /**
     * Listen event on sync progress.
     *
     * @param listener
     */
    public void setSyncProgressListener(SyncProgressListener listener) {
        Log2.info(SyncClient.class, "VMASDKAPI:v1.10.3-3-ge8f111e :setSyncProgressListener: listener = " + listener);
        // Passing null stops forwarding, since each callback reads this field when it fires.
        this.syncProgressListener = listener;
    }

    /**
     * Listen typing indicator event
     *
     * @param listener
     */
    public void setTypingListener(XtypeListener listener) {
        Log2.info(SyncClient.class, "VMASDKAPI:v1.10.3-3-ge8f111e :setTypingListener: xTypeListener = " + listener);
        this.xTypeListener = listener;
    }

    /**
     * fetchMMS and the message-id lookup both call msgStore with no null check on their unbound
     * paths, so this must run before they do.
     */
    public void setMessageStore(MessageStore msgStore) {
        this.msgStore = msgStore;

    }
}
