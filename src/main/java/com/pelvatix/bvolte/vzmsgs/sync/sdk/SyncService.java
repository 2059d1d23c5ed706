/*
 * Runs a service that turns start requests into events handled one at a time on a background
 * thread by a SyncManager. onCreate builds the settings, a looper thread, the handler, a
 * DataConnectionManager and the SyncManager, which is also the binder handed to bound clients.
 * onStartCommand packs each intent into a Message: what is the event code from the intent, arg1
 * the start id, and obj an optional row id. The handler passes every message to
 * SyncManager.handleEvent. onDestroy queues a shutdown event and then shuts down the connection
 * manager.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

import app.platform.common.util.logging.Log2;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.pelvatix.messaging.vzmsgs.AppUtils;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

public class SyncService extends Service {
	/**
	 * Intent extra holding the event code; it is read as an int and defaults to
	 * EVENT_SERVICE_START when absent.
	 */
	public static final String EXTRA_SYNC_EVENT = "sync.action";
	private ApplicationSettings settings;
	private SyncManager syncManager;
	private DataConnectionManager dataConnectionManager;
	public SyncEventHandler syncHandler;

	@Override
	public IBinder onBind(Intent intent) {
		Log2.d(SyncService.class, "onBind()");
		// The SyncManager instance is returned as the IBinder, so bound clients reach the same
		// object that the handler dispatches events to.
		return syncManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		settings = ApplicationSettings.getInstance(this);
		// Every event runs in order on this thread's looper, off the main thread; the thread is
		// started before getLooper, which returns null for a thread that is not running.
		final HandlerThread thread = new HandlerThread("SyncAgent");
		thread.start();
		syncHandler = new SyncEventHandler(thread.getLooper());
		dataConnectionManager = new DataConnectionManager(settings);
		syncManager = new SyncManager(this, syncHandler, dataConnectionManager);
	}

	@Override
	public void onDestroy() {

		Log2.d(SyncService.class, "onDestroy()");
		// The shutdown is queued behind any pending events, so those run first; it may be handled
		// after dataConnectionManager.shutdown below because it runs on the other thread.
		Message msg = syncHandler.obtainMessage(SyncEventHandler.EVENT_SHUTDOWN);
		msg.what = SyncEventHandler.EVENT_SHUTDOWN;
		syncHandler.sendMessage(msg);
		dataConnectionManager.shutdown();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log2.d(SyncService.class, "onStartCommand is called with intent" + AppUtils.dumpIntent(intent, null) + ", and startID" + startId);

		// Unprovisioned devices stop right away; stopSelf(startId) stops only if this is the
		// latest start id, so a newer pending start keeps the service alive.
		if (!settings.isVmaProvisioned()) {
			Log2.d("VMA service is not activated. firing selfstop." + "startId=" + startId);
			// if no account activation
			// then stop VMA service.
			stopSelf(startId);
		} else if (intent != null) {
			// Starts as EVENT_SERVICE_START; the code from EXTRA_SYNC_EVENT below overwrites what.
			final Message msg = syncHandler.obtainMessage(SyncEventHandler.EVENT_SERVICE_START);
			msg.arg1 = startId;
			if (intent.hasExtra("vma.uri")) {
				final Bundle bundle = intent.getExtras();
				final Uri uri = bundle.getParcelable("vma.uri");
				// parseId reads the last path segment as a long, e.g. a uri ending in /42 gives
				// 42, boxed into obj; a non-numeric last segment throws NumberFormatException.
				msg.obj = ContentUris.parseId(uri);
			}

			msg.what = intent.getIntExtra(EXTRA_SYNC_EVENT, SyncEventHandler.EVENT_SERVICE_START);

			// The flag is set before the message is queued, so the handler already sees background
			// sync in progress when it runs.
			if (intent.getBooleanExtra("sync.ondemand", false)) {
				Log2.d("VMA service started on demand in background");
				syncManager.setBackgroundSyncInProgress(true);
			}

			syncHandler.sendMessage(msg);
		}
		// With START_NOT_STICKY the service is not recreated after being killed unless start
		// intents are still pending, so lost events are not replayed.
		return START_NOT_STICKY;
	}

	/**
	 * Handler bound to the SyncAgent looper; its constants are the event codes placed in
	 * Message.what and are not contiguous.
	 */
	public class SyncEventHandler extends Handler {
		public static final int EVENT_SEND_TYPING = 2;
		public static final int EVENT_SEND_SMS = 3;
		public static final int EVENT_SEND_MMS = 4;
		public static final int EVENT_SHUTDOWN = 51;
		public static final int EVENT_APPLICATION_STATUS_CHANGED = 52;
		public static final int EVENT_BACKGROUND_SYNC_STOP = 53;
		public static final int EVENT_STOP_INITIAL_SYNC = 54;
		public static final int EVENT_BACKGROUND_SYNC = 11;
		public static final int EVENT_FOREGROUND_SYNC = 12;
		public static final int EVENT_DEPROVISION = 15;
		public static final int EVENT_REGISTER_PUSH = 16;
		public static final int EVENT_ENABLE_PUSH = 17;
		public static final int EVENT_DISABLE_PUSH = 18;
		public static final int EVENT_DISABLE_AUTOREPLY = 19;
		public static final int EVENT_ENABLE_AUTOREPLY = 20;
		public static final int EVENT_CHECK_GIFTING = 21;
		public static final int EVENT_GET_STARBUCK_CODE = 22;
		public static final int EVENT_FETCH_MESSAGE_FALLBACK = 61;
		public static final int EVENT_CHECK_VOLTE_USER = 23;

		public static final int EVENT_SERVICE_START = 0;

		private SyncEventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// syncManager is assigned in onCreate after this handler is built, so a message
			// handled before that assignment is only logged.
			if (syncManager != null) {
				syncManager.handleEvent(msg.what, msg.arg1, msg);
			} else {
				Log2.d(SyncEventHandler.class, "Sync Manager is null.");
			}
		}

	}
}
