/*
 * Serves as the sync client that SyncService builds. Its request methods post numbered messages to
 * the service's SyncEventHandler, and handleEvent maps each event number to a queued SyncItem in
 * SyncItemDao or to a control step such as stopping the service. The inner IMAPConnectionManger
 * holds the IMAP connection objects. It wakes every connection whose isMine accepts a queued item
 * action, and it hands HTTP actions to HttpTaskExecuter. Connections report back through the
 * IMAPConnectionListener callbacks, which count running syncs and pass start, completion, failure
 * and typing events to the registered ISyncListener objects. start must run before item changes
 * reach the connections; stop removes the listeners and shuts down the connections, the HTTP
 * executor and the cancel-event thread.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

import app.platform.common.util.logging.Log2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.pelvatix.bvolte.vzmsgs.sync.provisioning.ProvisionManager;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.api.ISyncClient;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.api.ISyncListener;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.api.TypingEvent;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.handset.CancelEventHandler;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.handset.HandsetPersister;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.http.HttpTaskExecuter;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.AbstractIMAPConnection;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.AppendConnection;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.AttachementConnection;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.FetchConnection;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.IdleConnection;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.InitialSyncConnection;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.RestoreOnlineConnection;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.XTypeConnection;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.DataConnectivityListener;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.IMAPConnectionListener;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.PDUDao;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.pdu.PDUDaoImpl;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.tablet.TabletPersister;
import com.pelvatix.common.VZUris;
import com.pelvatix.messaging.vzmsgs.AppInitPhase;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.VMAProvision;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.dao.SyncItemDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SyncManager is responsible for syncing. This class manages the unsubscribe/subscribe. start/stop of IMAP connections and connectivity handling. This
 * class also contains the abstractions required for Handset/Tablet implementation
 */
public class SyncManager extends Binder implements ISyncClient, SyncItemDao.SyncItemListener, IMAPConnectionListener {

    /**
     * Action of the broadcast that onAccountError, onMessageSendError and requestUserConfirmation
     * send when no ISyncListener is registered. EXTRA_STATUS carries the code, and for send errors
     * EXTRA_URI carries the message uri.
     */
    public static final String ACTION_SYNC_STATUS = "vzm.sync.STATUS";

    public static final String EXTRA_STATUS = "x-status";
    public static final String EXTRA_URI = "vma.uri";

    /**
     * Used only as the self-stop alarm delay in enableSelfStop: the alarm fires 60000 ms, one
     * minute, after it is set.
     */
    private static final long DISABLE_AUTOREPLY_DELAY = 60000L;

    /**
     * Static, so it is shared by all instances. start pre-increments it each time it creates a
     * cancel-event thread, so the threads get distinct names such as CancelEvent-1 and then
     * CancelEvent-2.
     */
    private static int cancelThreadSelfCount = 0;

    private static final int SUCCESS = 0;
    private static final int ALREADY_IN_PROGRESS = 1;

    /**
     * Created only on handsets in the constructor, so it stays null on tablets.
     * onDataConnectionChanged uses it without a null check because init registers the manager as a
     * connectivity listener only on handsets.
     */
    private SignalStrengthMonitor signalStrengthMonitor;

    /**
     * Owns the connection objects and the bookkeeping of which connection types are currently
     * syncing. SyncManager drives it through start and stop, and it routes each item action to the
     * connections that claim it.
     */
    public class IMAPConnectionManger implements DataConnectivityListener {
        /**
         * The idle connection doubles as the marker of whether connections exist: start calls init
         * only while it is null, and stop sets it back to null.
         */
        private IdleConnection idle;
        private RestoreOnlineConnection restore;
        private AbstractIMAPConnection fullsync;
        private AbstractIMAPConnection attachements;
        private AbstractIMAPConnection fetch;
        private AbstractIMAPConnection append;
        private AbstractIMAPConnection typing;

        /**
         * Filled through add and remove; init passes this manager to every connection constructor.
         * start(action) loops over this list, and the copy-on-write list iterates a snapshot, so
         * connections can add or remove themselves during that loop.
         */
        private List<AbstractIMAPConnection> connections = new CopyOnWriteArrayList<AbstractIMAPConnection>();

        /**
         * Types of connections that are currently syncing, kept by addSyncConnectionQueue and
         * removeSyncConnectionQueue. Being a set, the same type added twice counts once, so
         * isSyncing tells only whether at least one type is active.
         */
        private HashSet<AbstractIMAPConnection.IMAPConnectionType> activeConnections = new HashSet<AbstractIMAPConnection.IMAPConnectionType>();


        /**
         * Creates each connection that is still null. It passes the shared settings and this
         * manager, and for most connections also the SyncManager as listener and the persister;
         * attachements receives SyncManager.this, which is the same object as listener. On
         * handsets it also registers the manager for connectivity changes. Because stop clears the
         * fields, calling init after stop builds a fresh set.
         */
        private void init() {
            IMAPConnectionManger manager = this;

            if (settings.isHandset()) {
                dataConnectionManager.addListener(manager);
            }
            if (idle == null) {
                idle = new IdleConnection(settings, this, listener, persister);
            }

            if (restore == null) {
                restore = new RestoreOnlineConnection(settings, listener, this);
            }

            if (fullsync == null) {
                fullsync = new InitialSyncConnection(settings, listener, this);
            }

            if (attachements == null) {
                attachements = new AttachementConnection(settings, this, SyncManager.this, persister);
            }

            if (append == null) {
                append = new AppendConnection(settings, this, listener);
            }

            if (typing == null) {
                typing = new XTypeConnection(settings, this, listener);
            }

            if (fetch == null) {
                fetch = new FetchConnection(settings, this, persister, listener);
            }
        }

        /**
         * Starts the Idle Connection, initializing the connections if required, and starts the connections for any pending sync item actions.
         */
        private void start() {
            Log2.d(IMAPConnectionManger.class, "start()");
            // inititalize the connection if required.
            if (idle == null) {
                // When idle is null no connections exist yet, so init builds all of them. An
                // existing idle connection is woken here only when it is not running.
                init();
            } else {
                if (!idle.isRunning()) {
                    idle.startOrWakeUp();
                }
            }

            // Is there any pending SyncItem left?
            for (SyncItem.ItemAction action : syncItemDao.getUniqueItemActions()) {
                start(action);
            }
        }

        /**
         * Stops all the Connection.
         */
        private void stop() {
            Log2.d(IMAPConnectionManger.class, "stop()");
            // Worker threads are stopped before the references are dropped. Clearing the fields
            // afterwards makes the next start call init and build new connection objects.
            for (AbstractIMAPConnection con : connections) {
                con.stopWorkerThreads();
            }
            // Clearing activeConnections makes isSyncing false at once, even if a stopping
            // connection has not reported completion yet.
            activeConnections.clear();
            connections.clear();
            idle = null;
            fetch = null;
            append = null;
            typing = null;
            attachements = null;
            restore = null;
            fullsync = null;
        }


        /**
         * Lets connections, which hold this manager, register with the SyncManager's
         * DataConnectionManager. SyncManager.stop clears all of these listeners together.
         */
        public void addDataConnectivityListener(DataConnectivityListener listener) {
            dataConnectionManager.addListener(listener);
        }



        public void add(AbstractIMAPConnection connection) {
            connections.add(connection);
        }

        public void remove(AbstractIMAPConnection connection) {
            connections.remove(connection);
        }

        /**
         * These two methods keep activeConnections; isSyncing reads it for the case 53 branch of
         * handleEvent and for onConnectionStatusChanged.
         */
        public void removeSyncConnectionQueue(AbstractIMAPConnection.IMAPConnectionType action) {
            activeConnections.remove(action);
        }

        public void addSyncConnectionQueue(AbstractIMAPConnection.IMAPConnectionType action) {
            activeConnections.add(action);
        }

        /**
         * Routes one queued item action. HTTP actions resume the HTTP executor; any other action
         * wakes each connection whose isMine accepts it, so one action can wake several
         * connections. When the idle connection claims the action, sendReadOrDeleteEvent runs
         * instead of a plain wake-up. On either path the cancel-event handler then receives
         * message 1.
         */
        public void start(SyncItem.ItemAction action) {
            if (SyncItem.ItemAction.isHttpAction(action)) {
                httpConnection.startOrResume();
            } else {
                // Loops over all registered connections and does not stop at the first match.
                for (AbstractIMAPConnection con : connections) {
                    Log2.d(IMAPConnectionManger.class, "is " + action + " action belongs to " + con.getConnectionType() + " ="
                            + con.isMine(action));
                    if (con.isMine(action)) {
                        if (con.getConnectionType() == AbstractIMAPConnection.IMAPConnectionType.IDLE) {
                            sendReadOrDeleteEvent();
                        } else {
                            // a connection busy with its task takes the item up once that is done
                            con.startOrWakeUp();
                        }
                    }
                }
            }
            // Null on tablets, before SyncManager.start and after stop; in those cases no message
            // is sent.
            if (cancelEventHandler != null) {
                cancelEventHandler.sendEmptyMessage(1);
            }
        }

        /**
         * Stops the FullSync Only.
         */
        public void stopFullsync() {
            // Only the worker threads stop and the field keeps its reference, unlike stop, which
            // also drops the references.
            if (fullsync != null) {
                fullsync.stopWorkerThreads();
            }
        }

        /**
         * Send TypingEvent to Typing Connection.
         *
         * @param ev The typing event
         */
        public void sendXType(TypingEvent ev) {
            // Null before the first start and after stop; the event is then dropped with a log
            // line, not queued.
            if (typing != null) {
                typing.sendTypingEvent(ev);
            } else {
                Log2.d(IMAPConnectionManger.class, "Connection is null");
            }
        }

        /**
         * Sends the Event to Idle.
         */
        public void sendReadOrDeleteEvent() {
            Log2.d(IMAPConnectionManger.class, "sendReadOrDeleteEvent()");
            // An idling connection is aborted out of its idle; otherwise it is woken. Nothing
            // happens while the connections are not built.
            if (idle != null) {
                if (idle.isIdling()) {
                    idle.abortIdle();
                } else {
                    idle.startOrWakeUp();
                }
            }
        }

        /**
         * Checks if any of the connection is SyncIng.
         *
         * @return true, if any Connection is SyncIng.
         */
        public boolean isSyncing() {
            return activeConnections.size() > 0;
        }

        @Override
        public void onDataConnectionChanged(boolean isConnected, int networkType) {
            Log2.d(IMAPConnectionManger.class, "SIGNAL : isConnected=" + isConnected + ",type="
                    + (networkType == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE"));

            // Only Wi-Fi changes act: the signal monitor starts when Wi-Fi connects and stops when
            // Wi-Fi is lost. Mobile changes are only logged.
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                if (isConnected) {
                    signalStrengthMonitor.startListentingNetworkSignalChanges();
                } else {
                    signalStrengthMonitor.stopListentingNetworkSignalChanges();
                }
            }
        }


        /**
         * Maps a connection type to the sync type reported to listeners.
         *
         * @param imapConnectionType the connection type
         * @return the sync type, or -1 if the connection does not report sync progress
         */
        public int getSyncConnectionType(AbstractIMAPConnection.IMAPConnectionType imapConnectionType) {
            // Full sync and restore online share type 0. For example, APPEND maps to 2, while IDLE
            // falls through to -1, which makes onConnectionStatusChanged skip the counting.
            int type = -1;
            if (imapConnectionType == AbstractIMAPConnection.IMAPConnectionType.FETCH) {
                type = 1;
            } else if (imapConnectionType == AbstractIMAPConnection.IMAPConnectionType.FETCH_ATTACHEMENT) {
                type = 3;
            } else if (imapConnectionType == AbstractIMAPConnection.IMAPConnectionType.FULLSYNC || imapConnectionType == AbstractIMAPConnection.IMAPConnectionType.RESTORE_ONLINE) {
                type = 0;
            } else if (imapConnectionType == AbstractIMAPConnection.IMAPConnectionType.APPEND) {
                type = 2;
            }
            return type;
        }
    }

    private final SyncService syncService;
    /**
     * The request methods such as sendSMS, fetchMMS and doSync post numbered messages here instead
     * of doing the work on the caller's thread.
     */
    private final SyncService.SyncEventHandler syncHandler;
    private final ProvisionManager provisionManager;
    private final VMASyncMessageMapper mapper;
    private final SyncItemDao syncItemDao;
    private final PDUDao pduDao;
    private final IMAPConnectionManger imapConnectionManager;
    private final DataConnectionManager dataConnectionManager;
    private final AbstractVMAMessagePersister persister;
    private final HttpTaskExecuter httpConnection;
    /**
     * Copy-on-write, so the callback loops iterate a snapshot while listeners are added or
     * removed. stop clears it.
     */
    private final List<ISyncListener> uiListeners;
    /**
     * Always this instance, set in the constructor. It is passed to the connections and persisters
     * as their IMAPConnectionListener.
     */
    private final IMAPConnectionListener listener;
    private final AppSettings settings;
    /**
     * Exists only on handsets, from start until stop. Its thread name comes from
     * cancelThreadSelfCount.
     */
    private CancelEventHandler cancelEventHandler;
    private HandlerThread cancelEventThread;

    /**
     * Set by event 11 and by setBackgroundSyncInProgress, cleared by doSync and by event 53 once
     * nothing is syncing. While it is set, event 53 re-arms the self-stop alarm if connections are
     * still syncing.
     */
    private boolean backgroundSyncInProgress;
    /**
     * Set by doSync. onConnectionStatusChanged clears it when a non-full sync completes, the count
     * reaches zero and UI listeners are registered; that call also reports completion of type 0.
     */
    private boolean foregroundSyncInProgress;
    private boolean fullSyncStarted = false;
    /**
     * Incremented on status 16 and decremented on status 17, only for connection types that map to
     * a sync type. The increment happens only while isSyncing is true; the decrement does not
     * check it.
     */
    private int numSyncsRunning = 0;
    /**
     * True during disconnect and unsubscribe, including their five-second sleep, so handleEvent
     * drops events meanwhile. The finally blocks reset it even if the provisioning call throws.
     */
    private boolean disconnectInProgress;

    /**
     * Only builds collaborators; no connection or thread starts until start runs. Tablets get a
     * TabletPersister and no signal monitor, handsets a HandsetPersister and a
     * SignalStrengthMonitor. The DAO is set on settings before the HttpTaskExecuter is built with
     * those settings.
     */
    public SyncManager(SyncService service, SyncService.SyncEventHandler handler, DataConnectionManager dataConnectionManager) {
        Log2.d(SyncManager.class, "ctor:");
        this.syncService = service;
        this.syncHandler = handler;
        this.listener = this;
        this.settings = ApplicationSettings.getInstance(service);
        this.dataConnectionManager = dataConnectionManager;
        this.imapConnectionManager = new IMAPConnectionManger();
        this.uiListeners = new CopyOnWriteArrayList<ISyncListener>();
        this.provisionManager = new ProvisionManager(service);
        this.mapper = VMASyncMessageMapper.getInstance();
        this.syncItemDao = mapper.getSyncItemDao();
        this.pduDao = new PDUDaoImpl(service);
        settings.setSyncItemDao(syncItemDao);
        this.httpConnection = new HttpTaskExecuter(settings, provisionManager);
        if (settings.isTablet()) {
            persister = new TabletPersister(settings, listener);
        } else {
            persister = new HandsetPersister(settings, listener, this);
            signalStrengthMonitor = new SignalStrengthMonitor(settings.getContext());
        }
    }

    /**
     * Cancels the alarm that enableSelfStop sets. The intent uses the same SyncService component
     * and request code 0; PendingIntent matching compares these and ignores the extras.
     */
    private void disableSelfStop() {
        AlarmManager alarmManager = (AlarmManager) syncService.getSystemService(Context.ALARM_SERVICE);
        Intent stopIntent = new Intent(syncService, SyncService.class);
        stopIntent.putExtra("sync.action", 53);

        PendingIntent pendingIntent = PendingIntent.getService(syncService, 0, stopIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Schedules an RTC_WAKEUP alarm one minute ahead that starts SyncService with sync.action 53.
     * Request code 0 matches what disableSelfStop cancels.
     */
    private void enableSelfStop() {
        AlarmManager alarmManager = (AlarmManager) syncService.getSystemService(Context.ALARM_SERVICE);
        Intent stopIntent = new Intent(syncService, SyncService.class);
        stopIntent.putExtra("sync.action", 53);

        PendingIntent pendingIntent = PendingIntent.getService(syncService, 0, stopIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);


        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DISABLE_AUTOREPLY_DELAY, pendingIntent);
    }

    /**
     * Sets this as the DAO's change listener before starting connections, so items queued
     * afterwards reach onNewSyncItem. Connections are built only if missing, and the cancel-event
     * thread is created only when none exists, so repeated calls do not duplicate them.
     */
    private void start() {
        Log2.d(SyncManager.class, "start()");
        syncItemDao.setSyncItemChangesListener(this);
        imapConnectionManager.start();
        if (signalStrengthMonitor != null) {
            signalStrengthMonitor.startListentingNetworkSignalChanges();
        }
        if (settings.isHandset() && cancelEventThread == null) {
            // Pre-increment makes the first name CancelEvent-1. The handler is bound to the new
            // thread's looper, so its messages run on that thread.
            String thName = "CancelEvent-" + ++cancelThreadSelfCount;
            cancelEventThread = new HandlerThread(thName);
            cancelEventThread.start();
            cancelEventHandler = new CancelEventHandler(cancelEventThread.getLooper(), settings, provisionManager);
        }
    }

    @Override
    public void addStatusListener(ISyncListener listener) {
        Log2.d(SyncManager.class, "addStatusListener: listener = " + listener);
        uiListeners.add(listener);
    }

    @Override
    public void checkGiftingAvail() {
        Log2.d(SyncManager.class, "checkGiftingAvail()");
        // obtainMessage(0) is overwritten with 21, the number for which handleEvent queues a
        // CHECK_GIFTING HTTP item.
        Message message = syncHandler.obtainMessage(0);
        message.what = 21;
        syncHandler.sendMessage(message);
    }

    @Override
    public void checkVolteUser() {
        Log2.d(SyncManager.class, "checkVolteUser()");
        // Posts 23, for which handleEvent queues a CHECK_VOLTE HTTP item.
        Message message = syncHandler.obtainMessage(0);
        message.what = 23;
        syncHandler.sendMessage(message);
    }

    @Override
    public void disableAutoReply(long when) {
        Log2.d(SyncManager.class, "disableAutoReply()");

        if (!syncHandler.hasMessages(19)) {
            Message message = syncHandler.obtainMessage(0);
            message.what = 19;
            syncHandler.sendMessageDelayed(message, when);
        } else {
            Log2.d(SyncManager.class, "Ignore disableAutoReply(), event is already enqueud");
        }

    }

    @Override
    public void disablePushNotification() {
        Log2.d(SyncManager.class, "disablePushNotification()");
        // Posts 18, for which handleEvent deletes queued enable-push items and queues a disable
        // only while push is enabled.
        Message message = syncHandler.obtainMessage(0);
        message.what = 18;
        syncHandler.sendMessage(message);
    }

    @Override
    public int disconnect(VMAProvision.ProvisionStatusListener listener) {
        Log2.d(SyncManager.class, "disconnect: listener = " + listener);

        try {
            disconnectInProgress = true;
            imapConnectionManager.stop();

            try {
                // Blocks the caller for 5000 ms; an interrupt only ends the wait early.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                //Ignore
            }

            String deviceId = settings.getStringSettings("vma.key.device.id");
            return provisionManager.deleteLinkedDevice(deviceId, null);
        } finally {
            disconnectInProgress = false;
        }

    }

    @Override
    public void doSync() {
        Log2.d(SyncManager.class, "doSync() backgroundSyncInProgress=" + backgroundSyncInProgress);
        backgroundSyncInProgress = false;
        foregroundSyncInProgress = true;

        disableSelfStop();

        Message message = syncHandler.obtainMessage(0);
        message.what = 12;
        syncHandler.sendMessage(message);
    }

    @Override
    public void enableAutoReply(String body, Date expire) {
        Log2.d(SyncManager.class, "enableAutoReply()");

        // Posts 20 with no payload. For 20, handleEvent deletes queued auto-reply items and queues
        // ENABLE_AUTOREPLY.
        Message message = syncHandler.obtainMessage(0);
        message.what = 20;
        syncHandler.sendMessage(message);
    }

    @Override
    public void enablePushNotification() {
        Log2.d(SyncManager.class, "enablePushNotification() ");

        // Posts 17, for which handleEvent deletes queued disable-push items and queues an enable
        // only while push is off.
        Message message = syncHandler.obtainMessage(0);
        message.what = 17;
        syncHandler.sendMessage(message);
    }

    @Override
    public void fetchMMS(long mid) {
        Log2.d(SyncManager.class, "MMSOVERWIFI fetchMMS() uid=" + mid);

        // The id is boxed into a Long in msg.obj, the only payload type that handleEvent reads as
        // eventItemId. Case 61 queues it as an on-demand critical fetch fallback.
        Message message = syncHandler.obtainMessage(0);
        message.what = 61;
        message.obj = mid;
        syncHandler.sendMessage(message);
    }

    /**
     * Null on tablets, before start and after stop.
     */
    public Handler getCancelEventHandler() {
        return cancelEventHandler;
    }

    public SyncService getService() {
        return syncService;
    }

    /**
     * Queues a request for the Starbucks code of the given message.
     *
     * @param messageId the message id
     */
    @Override
    public void getStarbuckCode(long messageId) {
        Log2.d(SyncManager.class, "getStarbuckCode() for messageId" + messageId);
        // Posts 22 with the message id as a Long; handleEvent queues a GET_STARBUCK_CODE HTTP item
        // carrying that id.
        Message message = syncHandler.obtainMessage(0);
        message.what = 22;
        message.obj = messageId;
        syncHandler.sendMessage(message);
    }

    /**
     * Handle incoming Event.
     *
     * @param event   The event.
     * @param startId The start id of the service request.
     * @param msg     The message carrying the event payload.
     */
    public void handleEvent(int event, int startId, Message msg) {
        // Drops every event unless the device is provisioned and no disconnect or unsubscribe is
        // running. Most branches only change the queue and return; queued items reach connections
        // through onNewSyncItem while this manager is the DAO's listener. Only cases 0, 11 and 12
        // reach the start() call at the end, which builds or wakes connections.
        Log2.d(SyncManager.class, "handleEvent: event=" + event + ",startId=" + startId);

        if (!settings.isVmaProvisioned()) {
            Log2.d(SyncManager.class, "handleEvent: event=" + event + ",device is not provisioned");
            return;
        }

        if (disconnectInProgress) {
            Log2.d(SyncManager.class, "handleEvent: event=" + event + ",Ignore. Disconnect in progress.");
            return;
        }

        //block until the deferred initialization is complete.
        settings.waitForInit(AppInitPhase.INIT_COMPLETE);
        // eventItemId stays 0 unless msg.obj is a Long. For example, sendSMS(42) boxes 42, so case
        // 3 queues item 42; a TypingEvent payload leaves it at 0.
        long eventItemId = 0;
        if (msg.obj != null && msg.obj instanceof Long) {
            eventItemId = (Long) msg.obj;
        }
        switch (event) {
            case 0: {
                break;
            }
            // Marks a background sync, arms the one-minute self-stop alarm, then goes on to
            // start().
            case 11: {
                backgroundSyncInProgress = true;
                enableSelfStop();
                break;
            }
            // While connections are syncing, the alarm is re-armed only for a background sync, so
            // for a foreground sync it lapses. When nothing is syncing, the service stops only if
            // the app is in the background; in the foreground only the flag is cleared.
            case 53: {
                if (imapConnectionManager.isSyncing()) {
                    if (backgroundSyncInProgress) {
                        enableSelfStop();
                    }
                } else {
                    Log2.d(SyncManager.class, "EVENT_BACKGROUND_SYNC_STOP");
                    backgroundSyncInProgress = false;
                    if (settings.isApplicationInBackground()) {
                        stop();
                        syncService.stopSelf();
                    } else {
                        Log2.d(SyncManager.class, "Application in foreground, Ignoring the background stop.");
                    }
                }
                return;
            }
            // Returns deferred items to the queue; start() below then replays all queued actions.
            case 12: {
                syncItemDao.updateDefferedItemsBackToQueue();
                break;
            }
            // Typing events bypass the queue and go straight to the typing connection; they are
            // dropped if that connection does not exist.
            case 2: {
                TypingEvent ev = (TypingEvent) msg.obj;
                imapConnectionManager.sendXType(ev);
                return;
            }
            // stop runs before the handler's looper quits. Looper.quit discards messages still
            // waiting in that looper.
            case 51: {
                Log2.d(SyncManager.class, "EVENT SHUTDOWN");
                stop();
                syncHandler.getLooper().quit();
                syncService.stopSelf();
                return;
            }
            case 61: {
                syncItemDao.addFetchMessageFallBackEvent(eventItemId, SyncItem.ItemPriority.ONDEMAND_CRITICAL);
                return;
            }
            // Whether the MMS has an attachment and whether Wi-Fi messaging is enabled are both
            // read now, when the item is queued.
            case 4: {
                syncItemDao.addSendMmsEvent(eventItemId, pduDao.mmsHasAttachement(eventItemId), settings.isWiFiMessagingEnabled());
                return;
            }
            case 16: {
                syncItemDao.addHttpEvent(SyncItem.ItemAction.PUSH_GCM_TOKEN, SyncItem.ItemPriority.PUSH_GCM_TOKEN);
                return;
            }
            case 15: {
                syncItemDao.addHttpEvent(SyncItem.ItemAction.ACCOUNT_DEPROVISION, SyncItem.ItemPriority.PROVISION);
                return;
            }
            case 22: {
                syncItemDao.addStarbuckHttpEvent(SyncItem.ItemAction.GET_STARBUCK_CODE, SyncItem.ItemPriority.GET_STARBUCK_CODE, eventItemId);
                return;
            }
            case 21: {
                syncItemDao.addHttpEvent(SyncItem.ItemAction.CHECK_GIFTING, SyncItem.ItemPriority.CHECK_GIFTING);
                return;
            }
            case 23: {
                syncItemDao.addHttpEvent(SyncItem.ItemAction.CHECK_VOLTE, SyncItem.ItemPriority.CHECK_VOLTE);
                return;
            }

            // Queued disable requests are deleted first, so an earlier disable cannot run after
            // this enable. An enable item is queued only while push is currently off.
            case 17: {
                int count = syncItemDao.deleteDisablePush();
                Log2.d(SyncManager.class, "Cleared pending disable queue. count=" + count);

                if (!settings.isPushNotificationEnabled()) {
                    Log2.d(SyncManager.class, "Push Notification not enabled.");
                    syncItemDao.addHttpEvent(SyncItem.ItemAction.ENABLE_GCM, SyncItem.ItemPriority.ENABLE_GCM);
                } else {
                    Log2.d(SyncManager.class, "Push Notification already enabled.");
                }
                return;
            }
            // Mirrors the enable branch: queued enable items are deleted, and a disable item is
            // queued only while push is currently enabled.
            case 18: {
                int count = syncItemDao.deleteEnablePush();
                Log2.d(SyncManager.class, "Cleared pending enable queue. count=" + count);

                if (settings.isPushNotificationEnabled()) {
                    Log2.d(SyncManager.class, "Push Notification already enabled.");
                    syncItemDao.addHttpEvent(SyncItem.ItemAction.DISABLE_GCM, SyncItem.ItemPriority.DISABLE_GCM);
                } else {
                    Log2.d(SyncManager.class, "Push Notification already disabled. count=" + count);
                }
                return;
            }
            // Both auto-reply branches delete every queued auto-reply item before adding theirs,
            // so only the latest enable or disable stays queued.
            case 19: {
                // Clear all the pending Auto reply's
                int count = syncItemDao.deleteAutoReplyEvents();
                Log2.d(SyncManager.class, "Cleared pending auto reply events . count=" + count);
                syncItemDao.addHttpEvent(SyncItem.ItemAction.DISABLE_AUTOREPLY, SyncItem.ItemPriority.DISABLE_AUTOREPLY);
                return;
            }
            case 20: {
                // Clear all the pending Auto reply's
                int count = syncItemDao.deleteAutoReplyEvents();
                Log2.d(SyncManager.class, "Cleared pending auto reply events . count=" + count);
                syncItemDao.addHttpEvent(SyncItem.ItemAction.ENABLE_AUTOREPLY, SyncItem.ItemPriority.ENABLE_AUTOREPLY);
                return;
            }
            case 3: {
                syncItemDao.addSendSmsEvent(eventItemId, false);
                return;
            }
            // Stops only the full-sync worker threads. restoreOnline posts this event before it
            // deletes the full-sync item.
            case 54: {
                Log2.d(SyncManager.class, "Stop the FULLSYNC");

                imapConnectionManager.stopFullsync();
                return;
            }
            // Unknown event numbers are dropped without calling start.
            default: {
                //Ignore
                return;
            }
        }
        // Reached only from cases 0, 11 and 12.
        start();
    }

    @Override
    public boolean isConnectedToVMAService() {
        // True only when the idle connection object exists and its isAlive reports true.
        boolean isConnected = imapConnectionManager != null && imapConnectionManager.idle != null && imapConnectionManager.idle.isAlive();
        Log2.d(SyncManager.class, "isConnectedToVMAService = " + isConnected);
        return isConnected;
    }

    @Override
    public void onAccountError(int errorCode) {
        Log2.d(SyncManager.class, "onAccountError: errorCode = " + errorCode + ", listeners isEmpty = " + uiListeners.isEmpty());

        // Stops all sync work first, then reports the error code through the ACTION_SYNC_STATUS
        // broadcast or the listener path.
        stop();

        if (uiListeners.isEmpty()) {
            Intent intent = new Intent(ACTION_SYNC_STATUS);
            intent.putExtra(EXTRA_STATUS, errorCode);
            syncService.sendBroadcast(intent);
        } else {
            for (ISyncListener listener : uiListeners) {
                listener.onSyncFailure(errorCode);
            }
        }
    }

    @Override
    public void onApplicationStatusChanged(boolean inBackground) {
        Log2.d(SyncManager.class, "Application status changes:" + settings.isApplicationInBackground());
    }

    @Override
    public void onAttachementDownload(Uri partUri) {
        Log2.d(SyncManager.class, "onAttachementDownload: partUri = " + partUri);
    }

    @Override
    public void onConnectionStatusChanged(AbstractIMAPConnection.IMAPConnectionType connectionType, int status) {
        Log2.d(SyncManager.class, "onConnectionStatusChanged: type = " + connectionType + ", status = " + status);

        if (status == 21) {
            imapConnectionManager.start(SyncItem.ItemAction.FETCH_MESSAGE);
            return;
        }

        if (status == 22) {
            imapConnectionManager.start(SyncItem.ItemAction.FETCH_ATTACHMENT);
            return;
        }

        if (connectionType == AbstractIMAPConnection.IMAPConnectionType.FULLSYNC) {
            if (status == 7) {
                imapConnectionManager.start();
            }
        }

        // Read before the flags are worked out; a status 16 counts only when some connection type
        // is already in activeConnections.
        boolean isSyncing = imapConnectionManager.isSyncing();

        Log2.d(SyncManager.class, "onConnectionStatusChanged: isSyncing = " + isSyncing + ", numSyncsRunning = " + numSyncsRunning
                + ", fullSyncStarted = " + fullSyncStarted + ", foregroundSyncInProgress = " + foregroundSyncInProgress);

        boolean syncFailureFlag = false;
        boolean imapConnectionStatusChangedFlag = false;
        boolean syncStartedFlag = false;
        boolean syncCompletedFlag = false;
        boolean fullSyncCompletedFlag = false;
        int syncConnectionType = -1;

        // One category applies per call: status 14 sends failure code 8514 to each listener,
        // status 20 reports an IMAP connection change, and other statuses are counted only for
        // types that map to a sync type.
        if (status == 14) {
            // Weak signal detected
            syncFailureFlag = true;
        } else if (status == 20) {
            imapConnectionStatusChangedFlag = true;
        } else {
            syncConnectionType = imapConnectionManager.getSyncConnectionType(connectionType);

            if (syncConnectionType != -1) {
                // Example: FETCH reports 16 while it is active, so numSyncsRunning goes from 0 to
                // 1 and listeners get onSyncStarted(1). Its later 17 brings the count back to 0;
                // with a foreground sync and listeners present, they then get onSyncCompleted(1)
                // and then onSyncCompleted(0).
                if (isSyncing && status == 16) {
                    numSyncsRunning++;

                    if (syncConnectionType == 0) {
                        fullSyncStarted = true;
                    }

                    syncStartedFlag = true;
                } else if (status == 17) {
                    numSyncsRunning--;

                    // For full sync and restore online (type 0), completion is reported only when
                    // the count reaches zero; while other syncs are still counted, nothing is
                    // reported.
                    if (syncConnectionType == 0) {
                        if (numSyncsRunning == 0) {
                            fullSyncStarted = false;
                            syncCompletedFlag = true;
                        }
                    } else if (foregroundSyncInProgress && numSyncsRunning == 0 && !uiListeners.isEmpty()) {
                        foregroundSyncInProgress = false;
                        fullSyncStarted = false;
                        syncCompletedFlag = true;
                        fullSyncCompletedFlag = true;
                    } else {
                        syncCompletedFlag = true;
                    }
                }
            }
        }

        Log2.d(SyncManager.class, "onConnectionStatusChanged: " +
                "syncFailureFlag = " + syncFailureFlag +
                ", imapConnectionStatusChangedFlag = " + imapConnectionStatusChangedFlag +
                ", syncStartedFlag = " + syncStartedFlag +
                ", syncCompletedFlag = " + syncCompletedFlag +
                ", fullSyncCompletedFlag = " + fullSyncCompletedFlag +
                ", numSyncsRunning = " + numSyncsRunning +
                ", fullSyncStarted = " + fullSyncStarted +
                ", foregroundSyncInProgress = " + foregroundSyncInProgress +
                ", listeners isEmpty = " + uiListeners.isEmpty());

        for (ISyncListener listener : uiListeners) {
            if (syncFailureFlag) {
                listener.onSyncFailure(8514);
            } else if (imapConnectionStatusChangedFlag) {
                // Listeners always receive true here, because this flag is set only for status 20.
                listener.onIMAPConnectionStatusChanged(status == 20);
            } else {
                if (syncStartedFlag) {
                    listener.onSyncStarted(syncConnectionType);
                }

                if (syncCompletedFlag) {
                    listener.onSyncCompleted(syncConnectionType);
                }

                if (fullSyncCompletedFlag) {
                    listener.onSyncCompleted(0);
                }
            }
        }
    }

    @Override
    public void onMessageSendError(SyncItem syncItem, int errorCode) {
        Log2.d(SyncManager.class, "onMessageSendError: item = " + syncItem + ", errorCode = " + errorCode + ", listeners isEmpty = "
                + uiListeners.isEmpty());

        if (uiListeners.isEmpty()) {
            Intent intent = new Intent(ACTION_SYNC_STATUS);
            intent.putExtra(EXTRA_STATUS, errorCode);
            Uri contentURI = (syncItem.isSMS() ? VZUris.getSmsUri() : VZUris.getMmsUri());
            Uri withAppendedId = ContentUris.withAppendedId(contentURI, syncItem.itemId);
            intent.putExtra(EXTRA_URI, withAppendedId);

            syncService.sendBroadcast(intent);
        } else {
            for (ISyncListener listener : uiListeners) {
                listener.onSyncFailure(errorCode);
            }
        }
    }

    @Override
    public void onNewSyncItem(SyncItem.ItemAction action) {
        Log2.d(SyncManager.class, "onNewSyncItem(): action=" + action);
        imapConnectionManager.start(action);
    }

    @Override
    public void onNewSyncItem(Set<SyncItem.ItemAction> actions) {
        Log2.d(SyncManager.class, "onNewSyncItem(): actions=" + actions);

        // Routes each action in turn; an action that several connections accept wakes each of
        // them.
        for (SyncItem.ItemAction act : actions) {
            imapConnectionManager.start(act);
        }
    }

    @Override
    public void onTyping(String sender, ArrayList<String> recipients, boolean typingOff) {
        Log2.d(SyncManager.class, "onTyping: sender = " + sender + ", receptions = " + recipients + " typingOff = " + typingOff
                + ", listeners isEmpty = " + uiListeners.isEmpty());

        for (ISyncListener listener : uiListeners) {
            listener.onTypingEvent(sender, recipients, typingOff);
        }
    }

    @Override
    public void pushGCMToken() {
        Log2.d(SyncManager.class, "push GCM Token()");

        // Posts 16, for which handleEvent queues a PUSH_GCM_TOKEN HTTP item.
        Message msg = syncHandler.obtainMessage(0);
        msg.what = 16;
        syncHandler.sendMessage(msg);
    }

    @Override
    public void reconnect(VMAProvision.ProvisionStatusListener listener) {
        Log2.d(SyncManager.class, "unsubscribe: listener = " + listener);

    }

    @Override
    public void removeStatusListener(ISyncListener listener) {
        Log2.d(SyncManager.class, "removeStatusListener: listener = " + listener);

        uiListeners.remove(listener);
    }

    @Override
    public void requestUserConfirmation(int code) {
        Log2.d(SyncManager.class, "requestUserConfirmation: confirmationCode=" + code + ", listeners isEmpty = " + uiListeners.isEmpty());
        if (uiListeners.isEmpty()) {
            Intent intent = new Intent(ACTION_SYNC_STATUS);
            intent.putExtra(EXTRA_STATUS, code);
            syncService.sendBroadcast(intent);
        } else {
            for (ISyncListener listener : uiListeners) {
                listener.onSyncFailure(code);
            }
        }
    }

    @Override
    public boolean restoreOnline() {
        Log2.d(SyncManager.class, "restoreOnline()");

        if ((!syncItemDao.hasAnyPendingItem(SyncItem.ItemAction.RESTORE_ONLINE)) && (!syncItemDao.hasAnyPendingItem(SyncItem.ItemAction.RESTORE, true))) {
            //Remove the existing fullsync if any
            if (syncItemDao.hasAnyPendingItem(SyncItem.ItemAction.FULLSYNC)) {
                Message msg = syncHandler.obtainMessage(0);
                msg.what = 54;
                syncHandler.sendMessage(msg);

                syncItemDao.deleteFullSyncEvent();
            }

            // Runs even when no FULLSYNC item was found, clearing every item between FULLSYNC_MAX
            // and FULLSYNC_MIN before the restore item is added.
            syncItemDao.deleteEvents(SyncItem.ItemPriority.FULLSYNC_MAX, SyncItem.ItemPriority.FULLSYNC_MIN);
            syncItemDao.addEventRestoreOnline();

            Log2.d(SyncManager.class, "restoreOnline(): return true");

            return true;
        } else {
            Log2.d(SyncManager.class, "restoreOnline(): Already in progress");

            return false;
        }
    }

    @Override
    public void sendMMS(long uid) {
        Log2.d(SyncManager.class, "sendMMS()");

        // Posts 4 with the id boxed as a Long, which handleEvent reads as eventItemId for the
        // send-MMS item.
        Message message = syncHandler.obtainMessage(0);
        message.what = 4;
        message.obj = uid;
        syncHandler.sendMessage(message);
    }

    @Override
    public void sendSMS(long uid) {
        Log2.d(SyncManager.class, "sendSMS() luid=" + uid);

        // Posts 3 with the id as a Long; handleEvent queues a send-SMS item for it.
        Message message = syncHandler.obtainMessage(0);
        message.what = 3;
        message.obj = uid;
        syncHandler.sendMessage(message);
    }

    @Override
    public void sendTypingEvent(TypingEvent ev) {
        Log2.d(SyncManager.class, "sendTypingEvent: type = " + ev);

        // The TypingEvent travels in msg.obj. It is not a Long, so eventItemId stays 0, and case 2
        // casts it back.
        Message message = syncHandler.obtainMessage(0);
        message.what = 2;
        message.obj = ev;
        syncHandler.sendMessage(message);
    }


    /**
     * Only sets the flag; unlike event 11, it does not arm the self-stop alarm.
     */
    public void setBackgroundSyncInProgress(boolean backgroundSyncInProgress) {
        this.backgroundSyncInProgress = backgroundSyncInProgress;
    }

    @Override
    public void stop() {
        Log2.d(SyncManager.class, "stop()");

        if (signalStrengthMonitor != null) {
            signalStrengthMonitor.stopListentingNetworkSignalChanges();
        }
        dataConnectionManager.clearAllListener();
        syncItemDao.setSyncItemChangesListener(null);
        imapConnectionManager.stop();

        if (httpConnection != null) {
            httpConnection.shutdown();
        }

        uiListeners.clear();

        // Both the handler's looper and the thread are quit, and the fields are set to null so the
        // next start creates a new thread with the next counter name.
        if (settings.isHandset() && cancelEventHandler != null) {
            cancelEventHandler.setCancelled(true);
            cancelEventHandler.getLooper().quit();
            if (cancelEventThread != null) {
                cancelEventThread.quit();
            }
            cancelEventHandler = null;
            cancelEventThread = null;
        }
    }

    @Override
    public void subscribe(VMAProvision.ProvisionStatusListener listener) {
        Log2.d(SyncManager.class, "subscribe: listener = " + listener);

        if (!settings.isVmaProvisioned()) {
            provisionManager.subscribe(listener);
        }
    }

    @Override
    public void syncSettings() {
        Log2.d(SyncManager.class, "syncSettings()");
        throw new UnsupportedOperationException();
    }

    @Override
    public void syncing(int flag, int progress, int msgId) {
        Log2.d(SyncManager.class, "syncing: progress = " + flag + ", count = " + progress + ", status = " + msgId + ", listeners isEmpty = "
                + uiListeners.isEmpty());

        for (ISyncListener listener : uiListeners) {
            listener.onSyncProgressUpdate(msgId, flag, progress);
        }
    }

    @Override
    public int unsubscribe(VMAProvision.ProvisionStatusListener listener) {
        Log2.d(SyncManager.class, "unsubscribe: listener = " + listener);

        try {
            disconnectInProgress = true;
            imapConnectionManager.stop();

            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                //Ignore
            }

            return provisionManager.deleteVMAAccount();
        } finally {
            disconnectInProgress = false;
        }
    }
}
