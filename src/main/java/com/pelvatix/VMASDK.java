/*
 * Static entry point that brings up the messaging SDK and gives access to its shared state. Init
 * stores the application context, sets the URI mode, creates the encrypted databases with the
 * caller's key and applies settings, receivers, device config and certificate pins. It then
 * attaches the message store and schedules a delayed thread that starts the transaction service.
 * Every method after Init reads the static context, settings and client state that Init fills in,
 * so Init must run first. Reset refreshes that state, the MessageState classes track an outgoing
 * message's ids, and RestoreOnlineTask runs sync work in the background.
 */
package com.pelvatix;

import app.platform.common.util.logging.Log2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.pelvatix.bvolte.mms.DeviceConfig;
import com.pelvatix.bvolte.mms.MmsConfig;
import com.pelvatix.bvolte.mms.data.Contact;
import com.pelvatix.bvolte.mms.data.Conversation;
import com.pelvatix.bvolte.mms.data.WorkingMessage;
import com.pelvatix.bvolte.mms.db.MessageDb;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.db.MsgThreadQuery;
import com.pelvatix.bvolte.mms.util.BitmapManager;
import com.pelvatix.bvolte.mms.helper.HrefManager;
import com.pelvatix.bvolte.mms.layout.LayoutManager;
import com.pelvatix.bvolte.mms.model.SlideshowModel;
import com.pelvatix.bvolte.mms.providers.MmsProvider;
import com.pelvatix.bvolte.mms.providers.MmsSmsProvider;
import com.pelvatix.bvolte.mms.providers.SmsProvider;
import com.pelvatix.bvolte.mms.transaction.PrivilegedSmsReceiver;
import com.pelvatix.bvolte.mms.transaction.ReceiverManager;
import com.pelvatix.bvolte.mms.transaction.TransactionService;
import com.pelvatix.bvolte.mms.ui.MessageDisplayItem;
import com.pelvatix.bvolte.mms.ui.MessageSendingChannel;
import com.pelvatix.bvolte.mms.ui.MessageUtils;
import com.pelvatix.bvolte.mms.util.DownloadManager;
import com.pelvatix.bvolte.mms.util.RateController;
import com.pelvatix.bvolte.mms.util.RecyclerScheduleReceiver;
import com.pelvatix.bvolte.vmasmscore.R;
import com.pelvatix.bvolte.vzmsgs.common.transport.TransportManager;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.VMASyncMessageMapper;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.impl.VMASSLSocketFactory;
import com.pelvatix.bvolte.vzmsgs.vma.VMAServiceManager;
import com.pelvatix.common.VZUris;
import com.pelvatix.messaging.api.enums.ClientState;
import com.pelvatix.messaging.internal.enums.MessagingDb;
import com.pelvatix.messaging.internal.utils.FileUtils;
import com.pelvatix.messaging.internal.utils.Logger;
import com.pelvatix.messaging.vzmsgs.AppInitComponent;
import com.pelvatix.messaging.vzmsgs.AppInitPhase;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.provider.ApplicationProvider;
import com.pelvatix.sync.SyncClient;

import java.util.Set;

/**
 * All members are static, so the context, settings and client state set here are shared by the
 * whole process until Init or Reset replaces them.
 */
public class VMASDK {

	/**
	 * The two values setServerEnvironment understands; any other int leaves the server environment
	 * as it is.
	 */
	public static final int PRODUCTION_SERVER_ENVIRONMENT_V4 = 0;
	public static final int QA_SERVER_ENVIRONMENT_V4 = 1;
	
	private static final String DEFAULT_CERTAUTHLOCATION = null;
	private static final boolean DEFAULT_USEDEFAULTTRUSTSTORE = false;
	/**
	 * Stays null until Init or Reset assigns it; isProductionServerEnvironment and
	 * setServerEnvironment check for null before use.
	 */
	private static ApplicationSettings _settings;
	private static Context _appContext;
	/**
	 * Starts as UNKNOWN; the shown code only ever changes it to DB_ENCRYPTION_ERROR, right before
	 * Init throws on a required database.
	 */
	private static ClientState clientState = ClientState.UNKNOWN;
    private static Set<String> caCertificateList;
    private static Handler _handler;

	public static void Init(Context app, boolean overTheTopMode, String key,Set<String> certPinsFromApp){
		// Logs only whether a crypto key was given, never the key itself; an empty string counts
		// as no key.
		Log2.info(VMASDK.class, "VMASDKAPI:v1.10.3-3-ge8f111e: Init: ottMode = " + overTheTopMode
                + ", cryptoKey specified = " + (key != null && !key.equals(""))
                + ", certPinsFromApp.size() = " + (certPinsFromApp != null ? certPinsFromApp.size() : 0));

		if (app == null)
			throw new IllegalArgumentException(
					"VMASDK:Init(): context is null.");

		// The application context lives as long as the process, so it can be held in a static
		// field and reused by every later call.
		_appContext = app.getApplicationContext();
		if (_appContext == null) {
			throw new IllegalArgumentException(
					"VMASDK:Init(): context.getApplicationContext() returned null.");
		}

        VZUris.init(overTheTopMode);
        
        Logger.getInstance();
		FileUtils.getInstance().init(_appContext, key);

        // For each required database, a false result sets DB_ENCRYPTION_ERROR and throws
        // ExceptionInInitializerError, which is an Error, so a caller catching only Exception will
        // not catch it; getClientState still reports the failure afterwards.
        boolean createDbFlag = ApplicationProvider.createDb(_appContext, key);
        if(!createDbFlag) {
            Log2.error("createDb = " + MessagingDb.VMA +" = " + createDbFlag);
            clientState = ClientState.DB_ENCRYPTION_ERROR;
            throw new ExceptionInInitializerError("VMASDK:Init(): Error initializing db of "+MessagingDb.VMA);
        } else {
            Log2.debug("createDb = " + MessagingDb.VMA + " = " + createDbFlag);
        }

        createDbFlag = MmsSmsProvider.createDb(_appContext,key);
        if(!createDbFlag) {
            Log2.error("createDb (MmsSmsProvider) = " + MessagingDb.MMSSMS + " = " + createDbFlag);
            clientState = ClientState.DB_ENCRYPTION_ERROR;
            throw new ExceptionInInitializerError("VMASDK:Init(): Error initializing db of "+MessagingDb.MMSSMS);
        } else {
            Log2.debug("createDb (MmsSmsProvider) = " + MessagingDb.MMSSMS + " = " + createDbFlag);
        }

        // The SmsProvider and MmsProvider results are only logged, so a false from either does not
        // stop Init.
        createDbFlag = SmsProvider.createDb(_appContext);
        Log2.debug("createDb (SmsProvider) = " + MessagingDb.MMSSMS + " = " + createDbFlag);
        createDbFlag = MmsProvider.createDb(_appContext);
        Log2.debug("createDb (MmsProvider) = " + MessagingDb.MMSSMS + " = " + createDbFlag);

        _settings = ApplicationSettings.getInstance(_appContext);
		if (_settings == null) {
			throw new ExceptionInInitializerError(
					"VMASDK:Init(): Error allocating ApplicationSettings object.");
		}						
		
	
		// Terms acceptance is forced on only for a provisioned or offline-tablet setup; otherwise
		// the stored value is left unchanged.
		if(_settings.isVmaProvisioned() || _settings.isTabletInOfflineMode()) {
			_settings.put("vz.accept_tnc2",true);
		}
		
		// force.tablet follows the over-the-top mode
		if (overTheTopMode) {
			_settings.put("force.tablet", true);
		} else {
			_settings.put("force.tablet", false);
		}				

        createDbFlag = HrefManager.INSTANCE.createDb(_appContext,key);
        if(!createDbFlag) {
            Log2.error("createDb = " + MessagingDb.LINK_DETAILS +" = " + createDbFlag);
            clientState = ClientState.DB_ENCRYPTION_ERROR;
            throw new ExceptionInInitializerError("VMASDK:Init(): Error initializing db of "+ MessagingDb.LINK_DETAILS);
        } else {
            Log2.debug("createDb = " + MessagingDb.LINK_DETAILS + " = " + createDbFlag);
        }

        createDbFlag = BitmapManager.INSTANCE.createDb(_appContext,key);
        if(!createDbFlag) {
            Log2.error("createDb = " + MessagingDb.BITMAP_INDEX +" = " + createDbFlag);
            clientState = ClientState.DB_ENCRYPTION_ERROR;
            throw new ExceptionInInitializerError("VMASDK:Init(): Error initializing db of "+ MessagingDb.BITMAP_INDEX);
        } else {
            Log2.debug("createDb = " + MessagingDb.BITMAP_INDEX + " = " + createDbFlag);
        }

        // Runs before initConfig and the certificate setup, using the context stored above.
        updateTelephonyReceivers();

        initConfig();

		// The same pin set goes to both the transport layer and the IMAP socket factory; a null or
		// empty set gives neither any pins and only logs a warning.
		if(certPinsFromApp != null && certPinsFromApp.size() > 0){
			TransportManager.setCerts(certPinsFromApp);
			VMASSLSocketFactory.setCerts(certPinsFromApp);
		}else{
			Log2.warn("VMASDK:Init(): certPinsFromApp is null or empty, no ssl pinning enabled");
		}


		// The message database is created after config and pins are in place; if it fails, the
		// settings never receive a message store.
		createDbFlag = MessageDb.getInstance()
                .createDb(_appContext,key);
		if(!createDbFlag) {
			Log2.error("createDb = " + MessagingDb.MESSAGE +" = " + createDbFlag);
			clientState = ClientState.DB_ENCRYPTION_ERROR;
			throw new ExceptionInInitializerError("VMASDK:Init(): Error initializing db of "+ MessagingDb.MESSAGE);
		} else {
			Log2.debug("createDb = " + MessagingDb.MESSAGE + " = " + createDbFlag);
		}

		MessageUtils.init(_appContext);

		MessageStore storeObj= MessageDb.getInstance();
		
		// The store is registered on settings and marked MDB_AVAILABLE before the sync mapper's
		// listener is attached, so the listener only sees changes made from this point on.
		_settings.setMessageStore(storeObj);

		_settings.setInited(AppInitComponent.MDB, AppInitPhase.MDB_AVAILABLE);
		
		storeObj.addListener(VMASyncMessageMapper.getInstance().getMsgStoreListener());
		
		// The VMA component is marked INIT_START before the contact, conversation, download, rate
		// and layout helpers are initialised.
		_settings.setInited(AppInitComponent.VMA, AppInitPhase.INIT_START);


		Contact.init(_appContext);
		Conversation.init(_appContext);

		DownloadManager.init(_appContext);
		RateController.init(_appContext);

		LayoutManager.init(_appContext);
		VMAServiceManager.getInstance();
		
		// A Handler built with no arguments binds to the calling thread's Looper, so Init must be
		// called on a thread that has one, such as the main thread, or this constructor throws.
		_handler = new Handler();
		// The 10000 ms delay means the service start below happens about ten seconds after Init
		// returns, on a new thread rather than the caller's thread.
		_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// prepare gives this new thread its own Looper so code run on it can
						// create Handlers; the Looper.loop call at the end then blocks and keeps
						// the thread alive.
						Looper.prepare();

						// On tablet devices neither the TransactionService nor the launch alarm is
						// started; only a warning is logged.
						if (!MmsConfig.isTabletDevice()) {
							_appContext.startService(new Intent(_appContext,
									TransactionService.class));

							// The returned preferences are discarded; the call only loads the
							// default shared preferences for the context.
							PreferenceManager
									.getDefaultSharedPreferences(_appContext);

						
							RecyclerScheduleReceiver
									.scheduleOnLaunchAlarm(_appContext);

						} else {
							Log2.warn(getClass(),
									"Device is tablet : Ignoring the sending process. ");
						}

						Looper.loop();
					}
				}, "VMASDK-Looper-Thread").start();

			}
		}, 10000);
	}

    /**
     * Picks the device config resource from the first OEM flag that is true, checked in the order
     * HTC, Samsung, Motorola, LG, ZTE, Sony; if none is set, the generic file is used. MmsConfig
     * then gets that file together with the common MMS config and the tablet flag. If two flags
     * were ever true, the earlier one in this chain wins.
     */
    private static void initConfig() {
        Context context = _appContext;
        int resid;
        if (DeviceConfig.OEM.isHTC) {
            resid = R.xml.htc_device_config;
        } else if (DeviceConfig.OEM.isSAMSUNG) {
            resid = R.xml.samsung_device_config;
        } else if (DeviceConfig.OEM.isMOTOROLA) {
            resid = R.xml.moto_device_config;
        } else if (DeviceConfig.OEM.isLG) {
            resid = R.xml.lg_device_config;
        } else if (DeviceConfig.OEM.isZTE) {
            resid = R.xml.zte_device_config;
        } else if (DeviceConfig.OEM.isSONY) {
            resid = R.xml.sony_device_config;
        } else {
            resid = R.xml.other_device_config;
        }

        MmsConfig.init(context, resid, R.xml.mms_config, R.bool.isTablet);
    }

	/**
	 * Does not recreate databases or receivers; when overTheTopMode is false it only refreshes the
	 * stored context and settings.
	 */
	public static void Reset(Context app, boolean overTheTopMode) {
		Log2.info(VMASDK.class, "VMASDKAPI:v1.10.3-3-ge8f111e: Reset: ottMode = " + overTheTopMode);

		if (app == null)
			throw new IllegalArgumentException("VMASDK:Reset: context is null.");

		_appContext = app.getApplicationContext();
		if (_appContext == null) {
			throw new IllegalArgumentException(
					"VMASDK:Reset: context.getApplicationContext() returned null.");
		}

		_settings = ApplicationSettings.getInstance(_appContext);
		if (_settings == null) {
			throw new ExceptionInInitializerError(
					"VMASDK:Reset: Error allocating ApplicationSettings object.");
		}

		if (overTheTopMode) {

            // The URIs are set up again in OTT mode only when the conversation URI is still null,
            // so an existing setup is kept.
            if (VZUris.getMmsSmsConversationUri() == null) {
				Log2.debug(VMASDK.class, "Reset: calling VZUris.init");
				VZUris.init(true);
			}

			// A null SyncClient is skipped; when one exists it is stopped before clearDateAndCache
			// runs.
			SyncClient syncClient = SyncClient.getInstance();
			if (syncClient != null) {
				Log2.debug(VMASDK.class, "Reset: calling syncClient.stop");
                syncClient.stop();
			}
			Log2.debug(VMASDK.class, "Reset: calling settings.clearDateAndCache");
			_settings.clearDateAndCache();
		}

		Log2.info(VMASDK.class, "VMASDKAPI:v1.10.3-3-ge8f111e: Reset: ret");
	}

	public static Context getApplicationContext() {
		return _appContext;
	}

	public static ClientState getClientState() {
		return clientState;
	}

	/**
	 * Before Init or Reset has set _settings this reports true; after that it reports the
	 * settings' production-build flag.
	 */
	public static boolean isProductionServerEnvironment() {

		Log2.info(VMASDK.class,
				"VMASDKAPI:v1.10.3-3-ge8f111e: isProductionServerEnvironment:");
		boolean ret = true;
		if (_settings != null) {
			ret = _settings.isProductionBuild();
		}
		Log2.info(VMASDK.class,
				"VMASDKAPI:v1.10.3-3-ge8f111e: isProductionServerEnvironment: ret = " + ret);
		return ret;
	}

	public static void restoreFromVMA(boolean enablefullsync) {
		// execute runs the task's doInBackground off the calling thread; the result is only logged
		// in onPostExecute, so the caller gets no outcome.
		new RestoreOnlineTask(enablefullsync).execute();
		
	}

	/**
	 * An outgoing message first identified by a temporary id from MessageDb; setIds later swaps in
	 * the real ids, while tempId keeps the first value for logging.
	 */
	public static class SendingMessage extends MessageState {
		private MessageDisplayItem msgItem;
		private long tempId;
		private SlideshowModel slides;
		private MessageItem.GroupMode groupMode;
		private int error;

		public SendingMessage(String body, MessageType type) {
			// getTempMessageId needs MessageDb, which Init creates, so building a SendingMessage
			// before Init depends on that instance already existing.
			super(MessageDb.getInstance().getTempMessageId(), type);
			
			// Only the text is trimmed and a null body stays null; this text-only form has no
			// address or slides and uses SENDER group mode.
			final String text = ((body != null) ? body.trim() : body);

			init(null, text, null, false);
		}

		public SendingMessage(Context context, String contact, SlideshowModel slides,boolean isGroup, MessageType type) {
			super(MessageDb.getInstance().getTempMessageId(), type);

			final String address = ((contact != null) ? contact.trim() : contact);
			this.slides = slides;

			// The multimedia form trims the contact and uses a fixed text, then loads media into a
			// fixed 480 by 640 bounds.
			init(address, "TEST MMS", slides, isGroup);

			final Rect rect = new Rect(0, 0, 480, 640);
			msgItem.loadMedia(context, rect);
		}

		private void init(final String address, final String text,
				final SlideshowModel slides, boolean isGroup) {

			// tempId copies rowId here, before setIds can change it, and the state is moved from
			// the base class's IN_CURSOR to INITIAL.
			tempId = rowId;
			state = MessageState.State.INITIAL;

			// true gives GROUP mode and false gives SENDER, e.g. isGroup false yields an item
			// shown in sender mode.
			groupMode = ((isGroup) ? MessageItem.GroupMode.GROUP
					: MessageItem.GroupMode.SENDER);

			msgItem = MsgThreadQuery.getMessageItem(rowId, type,
					MessageStatus.SENDING, address, text, slides, groupMode);

		}

		public void setError(int error) {
			this.error = error;
		}

		private void freeBitmapMemory() {
			// Free the bitmap memory for image loaded
			if (msgItem != null && msgItem.hasMedia())
				msgItem.clearBitmaps();
		}

		@Override
		public String toString() {
			return Integer.toHexString(this.hashCode()) + ": tempId = "
					+ tempId + ", state = " + state + ", error = " + error
					+ ", sent = " + sent + ", msgItem = " + msgItem;
		}

		/**
		 * rowId becomes the PDU id and the display item is rebuilt from the previous one with the
		 * database id and the same slides; tempId is not changed.
		 */
		public void setIds(long pduId, long dbId) {
			this.rowId = pduId;

			msgItem = MsgThreadQuery.getMessageItem(pduId, type, dbId, slides,
					msgItem);
		}
	}

	/**
	 * Base record of a message's row id, type and display state; view is package-private and is
	 * not set by anything shown here.
	 */
	public static class MessageState {
		public enum State {
			INITIAL,
			IN_CURSOR,
			ANIMATING,
			FINISHED,
			SENT
		};

		protected State state;
		protected long rowId;
		protected boolean sent;
		View view;
		protected MessageType type;

		public MessageState(long pduId, MessageType type) {
			rowId = pduId;
			this.type = type;
			// Plain states start as IN_CURSOR; SendingMessage overrides this with INITIAL.
			state = State.IN_CURSOR;

		}

		@Override
		public String toString() {
			return Integer.toHexString(this.hashCode()) + ": type = " + type
					+ ", rowId = " + Long.toHexString(rowId) + ", state = "
					+ state;
		}

	}

	/**
	 * Runs a full sync or an online restore off the UI thread.
	 */
	private static final class RestoreOnlineTask extends
			AsyncTask<Void, Void, Boolean> {
		/**
		 * The SyncClient is fetched when the task is built, on the caller's thread, not inside
		 * doInBackground.
		 */
		private SyncClient syncClient = SyncClient.getInstance();
		private boolean enablefullsync;
		


		public RestoreOnlineTask(boolean enablefullsync) {
			super();
			this.enablefullsync = enablefullsync;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... v) {
			String oldName = Thread.currentThread().getName();
			// The worker thread is renamed while it runs, and the finally block restores the old
			// name even if sync throws, so a pooled AsyncTask thread keeps its own name.
			Thread.currentThread().setName("DISCONNECT");
			Boolean retVal = Boolean.FALSE;
			try {
				// Full sync queues an event and syncs only for an existing subscriber with at
				// least one message, yet returns TRUE on every full-sync path, even when nothing
				// was queued. Without full sync, the result comes from restoreOnline.
				if (enablefullsync) {
					if (_settings.isExistingVMASubscriber()) {
						if (_settings.getMessageCount() > 0) {
							_settings.getSyncItemDao().addEventFullSync();
							syncClient.getSyncManager().doSync();
						}
					} else {
						Log2.debug(getClass(),
								"New VMA User no need to start FULLSYNC.");
					}
					retVal = Boolean.TRUE;
				} else {
					retVal = syncClient.restoreOnline();
				}
				return retVal;
			} finally {
				Thread.currentThread().setName(oldName);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A false result is read as a restore already running and is only logged.
			if (!result)
				Log2.debug(RestoreOnlineTask.class,
						"Restore online in progress, please try later");

			super.onPostExecute(result);
		}

	}

    public static void sendWorkingMessage(final WorkingMessage msg, MessageSendingChannel.SendMessageHandler callback) {
        Log2.info(VMASDK.class, "VMASDKAPI:v1.10.3-3-ge8f111e: sendWorkingMessage: wm = " + msg);

        // A null message is ignored without calling the callback; otherwise a new channel is built
        // with -1, the stored context and the callback, and the send starts.
        if (msg != null) {
            MessageSendingChannel channel = new MessageSendingChannel(msg,  -1,  _appContext, callback);
            channel.sendMessage();
        }
    }

	/**
	 * Switches only when the current build differs from the request. For example, passing 0 while
	 * isProductionBuild is false runs resetVMASettings and then switchServer(true); passing 0 when
	 * already in production does nothing. The QA case runs on into default, which only breaks.
	 * Unknown values, or a null _settings, change nothing.
	 */
	public static boolean setServerEnvironment(int serverEnvironment) {
		Log2.info(VMASDK.class,
				"VMASDKAPI:v1.10.3-3-ge8f111e: setServerEnvironment: environment = " + serverEnvironment);

		boolean ret = false;

		if (_settings != null) {
			switch (serverEnvironment) {
				case PRODUCTION_SERVER_ENVIRONMENT_V4 :
					// Set it to production
					if (!_settings.isProductionBuild()) {
						_settings.resetVMASettings();
						_settings.switchServer(true);
					}
					break;
				case QA_SERVER_ENVIRONMENT_V4 :
					if (_settings.isProductionBuild()) {
						_settings.resetVMASettings();
						_settings.switchServer(false);
					}
				default :
					break;
			}
		}

		Log2.info(VMASDK.class, "VMASDKAPI:v1.10.3-3-ge8f111e: setServerEnvironment: ret = " + ret);
		return ret;
	}

    /**
     * On KitKat devices disables the app's SMS receiver, otherwise registers the priority receivers.
     */
    private static void updateTelephonyReceivers() {
        // On KitKat the app's privileged SMS receiver component is disabled, and DONT_KILL_APP
        // keeps the process running through the change; on other versions the priority receivers
        // are registered instead.
        if (DeviceConfig.OEM.isKitKat) {
            Log2.debug(" sdk version is "+ Build.VERSION.SDK_INT+ " disabling smsreceiver ");
            PackageManager pm = _appContext.getPackageManager();
            pm.setComponentEnabledSetting(new ComponentName(_appContext,
                            PrivilegedSmsReceiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } else {
            ReceiverManager.registerPriorityReceivers();
        }
    }
}
