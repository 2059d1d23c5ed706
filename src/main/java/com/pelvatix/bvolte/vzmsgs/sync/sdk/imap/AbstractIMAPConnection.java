/*
 * Runs one IMAP worker thread per connection type against the VMA store, and subclasses supply the
 * actual work through hasPendingTask, execute, triggerSync, shutdown and refreshConnection. The
 * constructor registers with the connection manager and starts the thread. Each pass of run()
 * checks settings gates, logs in if needed, runs the subclass task and then either backs off along
 * DEFAULT_RETRY_SCHEME or waits on waitLock. That wait ends through startOrWakeUp, a regained data
 * connection, the refresh timer or stopWorkerThreads. Protocol errors become account errors or
 * retries, and stopWorkerThreads sets the shared shutdown flag so the loop exits, signs out and
 * drops the store.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.sun.mail.iap.ProtocolException;
import com.sun.mail.iap.Response;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncManager;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncService;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.VMASyncMessageMapper;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.api.TypingEvent;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VMAStore;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VmaSelectResponse;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.impl.VMAStoreJavaMailImpl;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.DataConnectivityListener;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.IMAPConnectionListener;
import com.pelvatix.common.VZUris;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemAction;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemPriority;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;
import com.pelvatix.messaging.vzmsgs.provider.dao.SyncItemDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;
import java.util.Timer;

/**
 * Subclasses must keep hasPendingTask and execute consistent: run() only logs in and calls execute
 * when hasPendingTask returns true, and the same loop also reacts to DataConnectivityListener
 * callbacks.
 */
public abstract class AbstractIMAPConnection implements Runnable,
		DataConnectivityListener {
	/**
	 * Together these bound the response-code ranges in handleProtocolException: codes from 400 up
	 * to 499 count as permanent failures, and 500 and above as temporary ones.
	 */
	private static final int PERMANENT_FAILURE_LIMIT = 400;
	private static final int TEMP_FAILURE_LIMIT = 500;
	public static boolean DEBUG_CRASH_ME;
	/**
	 * default vio connection retry intervals.
	 */
	private final int[] DEFAULT_RETRY_SCHEME = { 3000, 30000, 60000, 180000,
			300000, 480000 };

	private int MAX_FAILURE_RETRY_COUNT = 6;

	protected static final String _SEND_ONLY = "_SEND-ONLY";

	protected static final String _ARCHIVE = "_ARCHIVE";

	protected static final int TASK_FAILED = 1;
	protected static final int TASK_SUCCESS = 0;
	protected static final int TASK_WAIT = 2;
	protected static int MAX_FETCH_QUEUE_SIZE = 5;

	protected static int MAX_FETCH_ATTACHMENT_QUEUE_SIZE = 1;

	protected static final int MAX_DB_QUERY_SIZE = 5;

	protected static final int MAX_QUEUE_SIZE = 5;
	private static final int DEFAULT_DELAY = 5000;

	/**
	 * Static and shared by every instance, so each new thread of a type gets the next sequence
	 * number in its name, for example a second IDLE thread is named IDLE-2.
	 */
	private static int fullsyncSelfCount, idleSelfCount, appendSelfCount,
			fecthSelfCount, attachementSelfCount;
	private static int timerCount, restoreSelfCount;

	/** Human readable thread name **/
	protected String threadName;

	/** This thread */
	private Thread thread;
	/**
	 * Is a task running
	 */
	private boolean isTaskRunning;
	/**
	 * Context for database querys
	 */
	protected final Context context;
	/**
	 * accound connection settings
	 */
	protected final AppSettings settings;
	/**
	 * listener for connection status changes and account errors.
	 */
	protected final IMAPConnectionListener statusListener;

	/**
	 * Is the thread running
	 */
	private boolean isThreadAlive;

	/**
	 * A wake-up that came while run() was not waiting (under waitLock)
	 */
	private boolean wokenUp;

	/**
	 * Does the connection should be kept alive after first cycle of sync or
	 * till shutdown is invoked.
	 */
	private final boolean keepAlive;

	/**
	 * type of this connection
	 */
	protected final IMAPConnectionType connectionType;

	/** VMA imap user ID **/
	private String mdn;

	/**
	 * VMA IMAP interface
	 */
	protected VMAStore store;

	/**
	 * VMA protocol mailbox
	 */
	protected VmaSelectResponse mailbox;

	/**
	 * Database reference
	 */
	protected final SyncItemDao syncItemDao;
	/**
	 * Main database reference
	 */
	protected final VMASyncMessageMapper mapper;

	/**
	 * maximum connection retries.
	 */
	private int MAX_RETRY_COUNT;

	/**
	 * Lock the connection thread waits on and is woken up with.
	 */
	protected final Object waitLock = new Object();

	/**
	 * Needs to sync operation and add/remove sync thread
	 */
	protected final SyncManager.IMAPConnectionManger connectionManger;

	/**
	 * Written by onDataConnectionChanged and read by the run loop and isCancelled; it starts true
	 * so the first pass does not wait for a connectivity callback.
	 */
	private boolean hasNetwork;

	private Timer timer;

	/**
	 * typing queue
	 */
	protected Stack<TypingEvent> typingQueue;

	/**
	 * All fields are assigned before startOrWakeUp, because that call may start the thread, and
	 * run() immediately uses settings, syncItemDao, mapper and the listener.
	 */
	public AbstractIMAPConnection(IMAPConnectionType connectionType,
			AppSettings settings,
			IMAPConnectionListener statusListener,
			boolean keepAlive, SyncManager.IMAPConnectionManger connectionManger) {
		this.connectionManger = connectionManger;
		this.connectionType = connectionType;
		this.settings = settings;
		this.context = settings.getContext();
		this.statusListener = statusListener;
		this.keepAlive = keepAlive;
		this.hasNetwork = true;
		/**
		 * IDLE connection retries only 3 times, others use the whole retry scheme
		 */
		MAX_RETRY_COUNT = (connectionType == IMAPConnectionType.IDLE) ? 3
				: DEFAULT_RETRY_SCHEME.length;
		this.connectionManger.add(this);
		this.connectionManger.addDataConnectivityListener(this);
		this.syncItemDao = settings.getSyncItemDao();
		this.mapper = VMASyncMessageMapper.getInstance();
		this.typingQueue = new Stack<TypingEvent>();

		startOrWakeUp();
	}

	public IMAPConnectionType getConnectionType() {
		return connectionType;
	}

	/**
	 * VMA Store object to be used for openning server connection and perform
	 * operations
	 */
	private void createIMAPConnection() {
		Log2.d("createIMAPConnection:" + connectionType + " mdn=" + mdn);
		String userId = mdn;
		// The login user id gets a suffix by type; for an mdn M, APPEND logs in as M_SEND-ONLY,
		// ARCHIVE as M_ARCHIVE, and every other type as plain M.
		if (IMAPConnectionType.APPEND == connectionType) {
			userId = mdn + _SEND_ONLY;
		} else if (IMAPConnectionType.ARCHIVE == connectionType) {
			userId = mdn + _ARCHIVE;
		}

		String appType = settings.isTablet() ? "D20" : "C20";

		// Only builds the store object; the actual login happens in run() when store.isConnected()
		// is false.
		store = new VMAStoreJavaMailImpl(context, settings.getImapHost(),
				settings.getImapPort(), settings.isSSLEnabled(), mdn, userId,
				settings.getDecryptedLoginToken(), true, appType);
	}

	/**
	 * Does nothing but log when the device is not provisioned, so isThreadAlive stays false and
	 * the next startOrWakeUp tries again.
	 */
	private void createNewThread() {
		if (settings.isVmaProvisioned()) {
			thread = new Thread(this);
			// mdn must be read before createIMAPConnection, which builds the user id from it.
			mdn = settings.getMDN();
			if (connectionType == IMAPConnectionType.IDLE) {
				threadName = connectionType + "-" + (++idleSelfCount);
				thread.setPriority(Thread.NORM_PRIORITY - 1);
			} else if (connectionType == IMAPConnectionType.FETCH) {
				
				threadName = connectionType + "-" + (++fecthSelfCount);
				thread.setPriority(Thread.MIN_PRIORITY);
			} else if (connectionType == IMAPConnectionType.FULLSYNC) {
				
				threadName = connectionType + "-" + (++fullsyncSelfCount);
				thread.setPriority(settings.isTablet() ? Thread.MIN_PRIORITY
						: Thread.NORM_PRIORITY - 1);
			} else if (connectionType == IMAPConnectionType.APPEND) {
				threadName = connectionType + "-" + (++appendSelfCount);
				thread.setPriority(Thread.NORM_PRIORITY - 1);
			} else if (connectionType == IMAPConnectionType.FETCH_ATTACHEMENT) {
				threadName = connectionType + "-" + (++attachementSelfCount);
				thread.setPriority(Thread.NORM_PRIORITY - 1);
			} else if (connectionType == IMAPConnectionType.RESTORE_ONLINE) {
				threadName = connectionType + "-" + (++restoreSelfCount);
				thread.setPriority(Thread.NORM_PRIORITY - 1);
			} else {
				threadName = connectionType.toString();
			}

			Log2.d(getClass(), "createNewThread(): " + threadName);

			// The store is created before thread.start(), so run() never sees a null store on its
			// first pass.
			createIMAPConnection();

			thread.setName(threadName);
			isThreadAlive = true;
			// Clears a shutdown left over from an earlier thread, otherwise the new run() loop
			// would exit immediately.
			shutdown = false;
			thread.start();
		} else {
			Log2.d(getClass(), "startOrWakeUp(): " + connectionType
					+ " device is not provisioned.");
		}
	}

	/**
	 * Schedules a connection refresh after the given delay
	 */
	protected void enableRefreshTimer(long delay) {
		// Holds waitLock so the handler is not created while stopWorkerThreads is tearing it down,
		// and a shutdown already requested schedules nothing.
		synchronized (waitLock) {
			if (shutdown) {
				return;
			}
			// The RefreshMonitor thread is created lazily on first use and then reused until
			// stopWorkerThreads quits its looper.
			if (refreshHandler == null) {
				refreshWorkerThread = new HandlerThread("RefreshMonitor");
				refreshWorkerThread.start();
				refreshHandler = new RefreshHandler(refreshWorkerThread.getLooper());
			}
			refreshHandler.sendEmptyMessageDelayed(RefreshHandler.EVENT_REFRESH, delay);
		}
	}

	/**
	 * Removes only a pending refresh; the handler thread keeps running so a later
	 * enableRefreshTimer can reuse it.
	 */
	protected void cancelRefreshTimer() {
		synchronized (waitLock) {
			if (refreshHandler != null) {
				refreshHandler.removeMessages(RefreshHandler.EVENT_REFRESH);
			}
		}
	}

	/**
	 * handlers for refresh
	 */
	private HandlerThread refreshWorkerThread;
	private RefreshHandler refreshHandler;

	/**
	 * Delivers EVENT_REFRESH on the RefreshMonitor thread, so refreshConnection runs off the
	 * connection thread while run() is blocked in its wait.
	 */
	private class RefreshHandler extends Handler {
		public static final int EVENT_REFRESH = 1;

		public RefreshHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == EVENT_REFRESH) {
				Log2.d(RefreshHandler.class, "EVENT_REFRESH:Refresh connection");
				refreshConnection();
			} else {
				Log2.d(RefreshHandler.class, "Unknown event");
			}
		}
	}

	/**
	 * Trigged to notify the connection, items pending in the database and does
	 * the operation
	 */
	public final void startOrWakeUp() {
		// If the thread is alive, this only wakes a wait in run(); otherwise it builds and starts
		// a new thread. A wake-up that arrives while run() is not waiting is kept, so run() goes
		// through its loop once more, picking up work by hasPendingTask(), before it waits.
		synchronized (this) {
			Log2.d(getClass(), "startOrWakeUp(): " + connectionType
					+ " thread=" + thread + ",shutdown=" + shutdown
					+ ",isThreadAlive=" + isThreadAlive + ",running="
					+ isTaskRunning);
			if (isThreadAlive) {
				synchronized (waitLock) {
					Log2.d(getClass(), "startOrWakeUp(): " + threadName
							+ "-Notifying wait");
					wokenUp = true;
					waitLock.notify();
				}
			} else {
				synchronized (this) {
					Log2.d(getClass(), "startOrWakeUp(): Creating new thread for "+connectionType+",isRunning=" + isThreadAlive);
					createNewThread();
				}
			}
		}
	}

	public VMAStore getStore() {
		return store;
	}

	protected abstract void markPendingItemsAsFailed();

	protected abstract void refreshConnection();

	/**
	 * Thread to interact with VMA server.
	 */
	@Override
	public void run() {
		// Carries the decision of a failed pass into the wait step: true selects a timed back-off
		// wait and false an open-ended wait.
		boolean isRetry = false;
		// Only when this is true does the default-messaging-app check below stop the loop.
		boolean isOTT = (settings.getVmaOttType() && !settings.isHandset());
		Log2.d(AbstractIMAPConnection.class,
				"Connection thread started. shutdown=" + shutdown
						+ ",threadName=" + threadName + ",connection="
						+ connectionType + ",isRunning=" + isThreadAlive+",keepAlive="+keepAlive);
		Log2.d(AbstractIMAPConnection.class, "AppType =" + !isOTT);

		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		while (!shutdown) {
			// VMA debug setting check
			if (settings.getBooleanSetting(
					"vma.debug.disable", false)) {
				Log2.d(getClass(), "VMA Sync is disabled, Enable it from debug pannel");
				// Leaves the loop without setting shutdown, so the thread ends and a later
				// startOrWakeUp builds a new one that checks the setting again.
				break;
			}
			
			// Sets shutdown and reports status 15 to the listener before ending the loop.
			if(settings.isForceUpgradeEnabled()) {
				Log2.d(getClass(), " Force upgrade enabled. shutdown the connection.");
				shutdown = true;
				statusListener.onConnectionStatusChanged(connectionType, 15);
				break;
			}
			
			// In this case the loop also sets shutdown and broadcasts to SyncService with
			// sync.action 51 before exiting.
			if ((isOTT && !settings.isDefaultMessagingApp()) || settings.isUltraPowerSavingmode()) {
				Log2.d(getClass(),
						"Application is not default. self stop.Default messaging app is "+settings.isDefaultMessagingApp()+
						"Ultra powersaving mode is "+settings.isUltraPowerSavingmode());
				shutdown = true;
				Intent si = new Intent(context, SyncService.class);
				si.putExtra("sync.action", 51);
				context.sendBroadcast(si);
				break;
			}

			try {
				// When there is no pending task or no network, the pass only logs, and isRetry
				// keeps its earlier value for the wait step.
				boolean isJobPending = hasPendingTask();
				// check network
				if (isJobPending && hasNetwork) {
					settings.getConnectionManager().isWifiAvailable();

					/** check the login status **/
					if (!store.isConnected()) {
						// Login returns the selected mailbox, which subclasses use through the
						// mailbox field; an IDLE connection additionally reports status 20 once
						// logged in.
						mailbox = store.login();
						/**
						 * report the IDLE connection as on after login
						 */
						if (connectionType == IMAPConnectionType.IDLE) {
							statusListener.onConnectionStatusChanged(
									connectionType, 20);
						}
					}

					// A pass that reaches past execute counts as success, so the back-off resets
					// to its first interval of 3 seconds.
					executeTask();
					retryCount = 0;
					isRetry = false;

					/**
					 * sign out unless the connection is kept alive.
					 */
					if (!keepAlive) {
						// Non-keepAlive connections drop the session after each task and log in
						// again on the next pass.
						store.signout();
					}
				} else {
					StringBuffer msg = new StringBuffer();
					msg.append(isJobPending ? " NO Network " : "NO PENDING TASK.");
					msg.append("hasNetwork="+hasNetwork+",hasTask="+isJobPending);
					msg.append("keepAlive="+keepAlive);
					Log2.d(getClass(), msg.toString());
				}
			} catch (ProtocolException pe) {
				Log2.error(getClass(), connectionType + " ", pe);
				/**
				 * Handle login/signout failure. no need to retry, login
				 * failures.
				 */
				isRetry = handleProtocolException(pe);
			} catch (RuntimeException e) {
				Log2.error(getClass(), connectionType + " ", e);
				// Runtime failures are always retried along the back-off scheme.
				isRetry = true;
			} catch (Exception ex) {
				Log2.error(getClass(), connectionType + " ", ex);
				if (ex instanceof IOException) {
					// Signing out makes store.isConnected() false, so the next pass logs in again
					// from scratch.
					signout(); // THIS WILL REOPEN
					Log2.error(getClass(),
							"IO ERROR " + connectionType + " msg="
									+ ex.getMessage(), ex);
				} else {
					Log2.error(getClass(), connectionType + " ", ex);
				}
				isRetry = true;
			} finally {
				// Example for IDLE with MAX_RETRY_COUNT 3: failures wait 3, 30 and 60 seconds; the
				// fourth failure sees retryCount 3 and reports status 14. In the foreground the
				// count resets to 0 and the cycle restarts at 3 seconds, while in the background
				// retries stop and the thread waits until woken.
				if (connectionType == IMAPConnectionType.IDLE) {
					if ((retryCount >= MAX_RETRY_COUNT) || !hasNetwork) {
						statusListener.onConnectionStatusChanged(connectionType, 14);
						if (settings.isApplicationInBackground()) {
							Log2.d(getClass(), "Application in background and disabling retry");
							isRetry = false;
						} else {
							retryCount = 0;
						}
					}
				} else {
					// Example for other types with MAX_RETRY_COUNT 6: the waits run 3 s, 30 s, 1
					// min, 3 min, 5 min and 8 min; after the sixth, retryCount is 6 and the thread
					// falls to the open-ended wait.
					if (retryCount >= MAX_RETRY_COUNT) {
						isRetry = false;
					}
				}
			}
			/**
			 * shall I wait for the next retry or endless wait till new data
			 * come
			 */
			synchronized (waitLock) {
				// retryCount is the index into DEFAULT_RETRY_SCHEME; the checks in the finally
				// block above keep it below the array length whenever this branch is taken.
				if (isRetry && hasNetwork) {
					Log2.d(getClass(), connectionType
							+ " CONNECTION FAILED. RETRYING AFTER "
							+ (DEFAULT_RETRY_SCHEME[retryCount] / 1000)
							+ " sec. " + "RETRIED=" + retryCount + "/"
							+ MAX_RETRY_COUNT + ",keepAlive="+keepAlive);
					try {
						waitLock.wait(DEFAULT_RETRY_SCHEME[retryCount]);
					} catch (InterruptedException ie) {
						Log2.error(getClass(), "InterruptedException ", ie);
					}
					retryCount++;
				} else {
					// Reached after a success, after retries are exhausted or while there is no
					// network; the thread sleeps until startOrWakeUp, a regained connection or
					// stopWorkerThreads notifies waitLock.
					if (retryCount <= MAX_RETRY_COUNT) {
						Log2.d(getClass(), "INFINITY WAITING. RETRIED="
								+ retryCount + "/" + MAX_RETRY_COUNT + ",keepAlive="+keepAlive+",retry="+isRetry+",hasNetwork="+hasNetwork);
						try {
							if (keepAlive) {
								// Refreshes shortly before the server idle timeout; if
								// getIdleTimeout returns 30000, the refresh fires 25000 ms into
								// the wait.
								enableRefreshTimer(store.getIdleTimeout()
										- DEFAULT_DELAY);
							}
							try {
								// Rechecked under waitLock so a shutdown set, or a wake-up heard,
								// just before does not leave the thread waiting forever.
								if (!shutdown && !wokenUp) {
									waitLock.wait();
								}
								wokenUp = false;
							} catch (InterruptedException ie) {
								Log2.error(getClass(), "InterruptedException ",
										ie);
							}
						} finally {
							if (keepAlive) {
								cancelRefreshTimer();
							}
						}
					} else {
						// Sets shutdown so the loop exits; a keepAlive connection signs out here
						// instead of after each task.
						Log2.d(getClass(),
								"Reached MAX RETRY COUNT.self shutdown enabled.");
						/** self shutdown */
						shutdown = true;
						if (keepAlive) {
							store.signout();
						}
					}
				}
			}
		}
		synchronized (this) {
			// Runs under the same monitor as startOrWakeUp, so a caller either finds the thread
			// still marked alive or finds it dead and builds a new thread and store.
			signout();
			isThreadAlive = false;
			Log2.d(AbstractIMAPConnection.class,
					"Connection closed shutdown=" + shutdown + ",isRunning="
							+ isThreadAlive + ",threadName=" + threadName
							+ ",connection=" + connectionType+"keepAlive="+keepAlive);
			/**
			 * Cleaning up
			 */
			store = null;
			threadName = null;
			thread = null;
		}
	}

	/**
	 * Reset to 0 after every successful task and also by the IDLE foreground reset in run().
	 */
	private int retryCount;

	/**
	 * Set by stopWorkerThreads and by the run-loop gates, cleared by createNewThread, and checked
	 * by run, sendXType, enableRefreshTimer and isCancelled.
	 */
	protected boolean shutdown;
	/**
	 * handeling protocol error while login/signout etc
	 */
	protected boolean handelProtocolError(ProtocolException pe) {
		Log2.d(getClass(), " handelProtocolError ", pe);
		Response response = pe.getResponse();
		boolean isIOException = true;
		if (response == null) {
			Log2.d(getClass(), " handelProtocolError Response is NULL ,store="
					+ store);
			// A null response returns false here without calling stopWorkerThreads.
			return false;
		} else {
			Log2.d(getClass(), " handelProtocolError Response", response
					+ ", and store=" + store);
			Log2.d(getClass(), " handelProtocolError Response Rest",
					response.getRest());
			// An exact, case-insensitive match on the text after trimming reports account error
			// 9401 and stops the worker threads.
			if ("LOGIN failed.".equalsIgnoreCase(response.getRest().trim())) {
				this.statusListener.onAccountError(9401);
				isIOException = false;
			} else {
				// The store extracts a numeric code from the response text; codes 400, 408, 450,
				// 452 and 499 each report their own account error and stop the workers.
				int responseCode = store.getStatusCode(response.getRest());
				switch (responseCode) {
				case 400:
					Log2.d(getClass(), "LOGIN [400] Missing login/password.");
					this.statusListener
							.onAccountError(9400);
					isIOException = false;
					break;
				case 408:
					Log2.d(getClass(), "NO SELECT [408] Mailbox does not exist.");
					this.statusListener
							.onAccountError(9408);
					isIOException = false;
					break;
				case 450:
					Log2.d(getClass(),
							" NO [450] Subscriber not found with that MDN");
					this.statusListener
							.onAccountError(9450);
					isIOException = false;
					break;
				case 452:
					Log2.d(getClass(), "NO [452] Subscriber is suspended.");
					this.statusListener.onAccountError(9452);
					isIOException = false;
					break;
				case 402:
					Log2.d(getClass(), "LOGIN [402] Session in wrong state.");
					// Codes 402 and 403 only sign out and return true, so the caller retries with
					// a fresh login.
					store.signout();
					break;
				case 403:
					Log2.d(getClass(),
							"LOGIN [403] Another command already in progress"
									+ store.isIdling());
					store.signout();
					break;
				case 499:
					Log2.d(getClass(),
							" [499] Other permanent failure, IDLE command not active");
					this.statusListener.onAccountError(9499);
					isIOException = false;
					break;
				default:
					Log2.d(getClass(), "Unknown error " + response.getRest());
					break;
				}
			}
		}
		// Every non-retryable outcome stops the workers, which sets shutdown and ends the run
		// loop.
		if (!isIOException) {
			stopWorkerThreads();
		}
		return isIOException;
	}

	/**
	 * Every thread has its own list of pending items. which will be refreshed
	 */
	public abstract boolean hasPendingTask();

	public abstract int execute() throws IOException;

	/**
	 * Safe to call repeatedly: it only signs out when a store exists and reports a connection.
	 */
	protected void signout() {
		Log2.d(getClass(), "signout() ");
		if (store != null && store.isConnected()) {
			store.signout();
		}
	}

	/**
	 * Decides the connection status reported around a running task.
	 */
	public abstract boolean triggerSync();

	/**
	 * can I shutdown connection. True when the app is not the default
	 * messaging app on a handset, there is no network, or shutdown was
	 * requested.
	 */
	public final boolean isCancelled() {
		// Subclass tasks are expected to poll this inside long operations; hasNetwork is updated
		// asynchronously by onDataConnectionChanged.
		if (settings.isHandset() && !settings.isDefaultMessagingApp()) {
			Log2.d(getClass(), " APP IS NOT DEFAULT MSGING.SHUTDOWN= "+true);
			return true;
		}
		if(!hasNetwork) {
			Log2.d(getClass(), " Canceling the task as there is not network");
			return true;
		}
		return shutdown;
	}

	/**
	 * shutdown the connection
	 */
	protected abstract void shutdown();

	/**
	 * shutting down all the worker thread, timers, handlers
	 */
	public void stopWorkerThreads() {
		Log2.d(getClass(), "stopWorkerThreads() ,isRunning=" + isThreadAlive);
		synchronized (this) {
			// Setting shutdown first means the run loop, the refresh timer and sendXType all stop
			// at their next check.
			shutdown = true;
			if (typingQueue != null && !typingQueue.empty()) {
				typingQueue.clear();
			}
			synchronized (waitLock) {
				cancelRefreshTimer();
				if (refreshHandler != null) {
					// Quitting the looper ends the RefreshMonitor thread; nulling the handler
					// makes enableRefreshTimer create a new one if the connection is restarted.
					refreshHandler.getLooper().quit();
					refreshHandler = null;
					refreshWorkerThread = null;
				}
			}
			// When called on the main looper thread, the subclass shutdown runs on a new thread
			// instead, so it never executes on the main thread.
			if (onMainThread()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						shutdown();
					}
				}).start();

			} else {
				shutdown();
			}
			synchronized (waitLock) {
				// Wakes a run() blocked in either wait so it sees shutdown and leaves the loop.
				waitLock.notifyAll();
			}
		}
	}

	protected void sendXType() throws ProtocolException, IOException {
		// The queue is a stack, so events are sent newest first; draining stops as soon as
		// shutdown is set, leaving the rest to be cleared by stopWorkerThreads.
		while (!shutdown && !typingQueue.isEmpty()) {
			TypingEvent event = typingQueue.pop();
			store.sendTypingEvent(event.receptitions, event.typingOff);
		}
	}

	public boolean isMine(ItemAction action) {
		// Routes each item action to exactly one connection type; ARCHIVE and XTYPE connections
		// claim no action here.
		if (connectionType == IMAPConnectionType.IDLE
				&& ItemAction.isIdleAction(action)) {
			return true;
		} else if (connectionType == IMAPConnectionType.FETCH
				&& ItemAction.isFetchAction(action)) {
			return true;
		} else if (connectionType == IMAPConnectionType.FETCH_ATTACHEMENT
				&& ItemAction.isAttachmentFetchAction(action)) {
			return true;
		} else if (connectionType == IMAPConnectionType.FULLSYNC
				&& action == ItemAction.FULLSYNC) {
			return true;
		} else if (connectionType == IMAPConnectionType.RESTORE_ONLINE
				&& ItemAction.isRestoreOnlien(action)) {
			return true;
		} else if (connectionType == IMAPConnectionType.APPEND
				&& ItemAction.isSendAction(action)) {
			return true;
		} 
		return false;
	}

	private static boolean onMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	private void dumpPendingItems() {
		// Builds one diagnostic report on an AsyncTask background thread, counting sync items by
		// action or priority band and mapping rows by their mapped state.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				
				String selectionSend = "( priority<="
						+ ItemPriority.SEND_MAX.getValue()
						+ " AND priority>"
						+ ItemPriority.SEND_MIN.getValue()
						+ " ) AND priority>"
						+ ItemPriority.DEFFERED.getValue();
				
				String selectionDeffered = "priority=="
						+ ItemPriority.DEFFERED.getValue();
				String selectionRead = "( action="
						+ ItemAction.READ.getValue()
						+ " ) AND priority>"
						+ ItemPriority.DEFFERED.getValue();
				String selectionDelete = "( action="
						+ ItemAction.DELETE.getValue()
						+ " ) AND priority>"
						+ ItemPriority.DEFFERED.getValue();
				String selectionIphone = "( action="
						+ ItemAction.FETCH_ATTACHMENT.getValue()
						+ " ) AND priority>"
						+ ItemPriority.DEFFERED.getValue();
				String selectionWifi = "( action="
						+ ItemAction.FETCH_ATTACHMENT_RESTORE.getValue()
						+ " ) AND priority>"
						+ ItemPriority.DEFFERED.getValue();
				
				String selectionFetch = new StringBuffer().append(
						"(action=" + ItemAction.FETCH_MESSAGE.getValue()).
						append(" OR action=" + ItemAction.FETCH_MESSAGE_HEADERS.getValue())
						.append(" OR action=" + ItemAction.FETCH_MESSAGE_WIFI.getValue())
						.append(" OR action=" + ItemAction.FULLSYNC.getValue())
						.append(") AND priority>" + ItemPriority.DEFFERED.getValue())
						.toString();

				String selectionRestore = "( priority<="
						+ ItemPriority.RESTORE_MAX.getValue()
						+ " AND priority<="
						+ ItemPriority.RESTORE_MIN.getValue()
						+ " ) AND priority>"
						+ ItemPriority.INITIALSYNC_MAX.getValue();

				String selectionXConv = "( priority<="
						+ ItemPriority.INITIALSYNC_MAX.getValue()
						+ " AND priority<="
						+ ItemPriority.INITIALSYNC_MIN.getValue()
						+ " ) AND priority>"
						+ ItemPriority.DEFFERED.getValue();

				// Each count is a separate COUNT(*) query through getCount, so an unreachable
				// provider yields 0 for that line instead of failing the report.
				long xConvCount = getCount(SyncItem.CONTENT_URI, selectionXConv);
				long sendCount = getCount(SyncItem.CONTENT_URI, selectionSend);
				long readCount = getCount(SyncItem.CONTENT_URI, selectionRead);
				long deleteCount = getCount(SyncItem.CONTENT_URI,
						selectionDelete);
				long fetchCount = getCount(SyncItem.CONTENT_URI, selectionFetch);
				long iPhoneCount = getCount(SyncItem.CONTENT_URI,
						selectionIphone);
				long wifiCount = getCount(SyncItem.CONTENT_URI, selectionWifi);
				long restoreCount = getCount(SyncItem.CONTENT_URI,
						selectionRestore);
				long deffered = getCount(SyncItem.CONTENT_URI,
						selectionDeffered);

				long mapping;
				long mapped;
				long unmappedSmsVma;
				long unmappedSmsSmsc;
				long unmappedMmsVma;
				long unmappedMmsMmsc;
				long pendingUIEvents;
				int pendingVMAEvents;


				// The mapping-table counts are taken while the mapper's write lock is held, and
				// the finally block releases it even if a query throws.
				mapper.acquireWriteLock();
				try {
					mapping = getCount(VMAMapping.CONTENT_URI, "_id > 0");
					
					mapped = getCount(VMAMapping.CONTENT_URI,
							"luid > 0 AND uid > 0");

					unmappedSmsVma = getCount(
							VMAMapping.CONTENT_URI,
							" (luid <= 0 ) AND ( type=1 AND source_created_from=2)");

					unmappedSmsSmsc = getCount(
							VMAMapping.CONTENT_URI,
							" (uid <= 0 ) AND ( type=1 AND source_created_from != 2)");

					unmappedMmsVma = getCount(
							VMAMapping.CONTENT_URI,
							" (luid <= 0 ) AND ( type=2 AND source_created_from=2)");

					unmappedMmsMmsc = getCount(
							VMAMapping.CONTENT_URI,
							" (uid <= 0 ) AND ( type=2 AND source_created_from!=2)");
					
					pendingUIEvents = getCount(
							VMAMapping.CONTENT_URI,
							"pending_ui_events > 0");
					pendingVMAEvents = getCount(
							VMAMapping.CONTENT_URI,
							"vmaflags > 0");
				} finally {
					mapper.releaseWriteLock();
				}

				Log2.d("\n==============================================\nPending Syncitems"
						+
						"\nXConv List        :" + xConvCount +
						"\nRead              :" + readCount +
						"\nDelete            :" + deleteCount +
						"\nAttachment        :" + iPhoneCount +
						"\nAttachmentRestore :" + wifiCount +
						"\nSend              :" + sendCount +
						"\nFetch             :" + fetchCount +
						"\nRestore           :" + restoreCount +
						"\nDeffered          :" + deffered +
						"\nSms Count         :"
						+ (long) getCount(VZUris.getSmsUri(), null) +
						"\nMms Count         :"
						+ (long) SqliteWrapper
								.getCount(
										context,
										VZUris.getMmsUri(),
										"m_type=128 OR m_type=132",
										null, null) +
						"\nMapping           :" + mapping +
						"\nMapped            :" + mapped +
						"\nUnmapped SMS(VMA) :" + unmappedSmsVma +
						"\nUnmapped SMS(SMSC):" + unmappedSmsSmsc +
						"\nUnmapped MMS(VMA) :" + unmappedMmsVma +
						"\nUnmapped MMS(MMSC):" + unmappedMmsMmsc +
						"\nPending UI events :" + pendingUIEvents +
						"\nPending VMA events:" + (long) pendingVMAEvents +
						"\n==============================================");
				return null;
			}
		};
		task.execute();
	}

	/**
	 * Runs the pending task and reports the connection status around it
	 *
	 * @throws IOException 
	 */
	private void executeTask() throws IOException {
		// isTaskRunning is true only while execute runs and is cleared in finally, so isRunning
		// reports false again after a failure.
		try {
			isTaskRunning = true;
			if (connectionType != IMAPConnectionType.IDLE
					&& connectionType != IMAPConnectionType.XTYPE) {
				// IDLE and XTYPE skip the sync queue and status reports; other types register in
				// the manager's queue for exactly the duration of execute.
				connectionManger.addSyncConnectionQueue(connectionType);
				// The status reported before the task and the one reported after are opposite for
				// the same triggerSync result: true gives 16 before and 17 after, false gives 17
				// before and 16 after.
				statusListener.onConnectionStatusChanged(connectionType,
						triggerSync() ? 16
								: 17);
			}

			execute();

		} finally {
			isTaskRunning = false;
			if (connectionType != IMAPConnectionType.IDLE
					&& connectionType != IMAPConnectionType.XTYPE) {
				connectionManger.removeSyncConnectionQueue(connectionType);
				statusListener.onConnectionStatusChanged(connectionType,
						!triggerSync() ? 16
								: 17);
			}
		}
	}

	public void sendTypingEvent(TypingEvent event) {
		// Queues the event and wakes the connection thread so a pass runs; whether the event is
		// sent depends on the subclass task, which can drain the queue with sendXType.
		typingQueue.add(event);
		startOrWakeUp();
	}

	public final boolean isRunning() {
		return isTaskRunning;
	}

	public final boolean isAlive() {
		// Returns false once the thread has ended, because run() nulls the store on exit.
		return (store != null) ? store.isConnected() : false;
	}

	public boolean handleProtocolException(ProtocolException pe) {
		// Without a list of items, a code in the default branch only stops the workers and updates
		// no items.
		return handleProtocolException(null, pe);
	}
	
	public boolean handleProtocolException(ArrayList<SyncItem> headers,
			ProtocolException pe) {
		// Unlike handelProtocolError, a null response here counts as non-retryable and stops the
		// worker threads.
		Log2.d(getClass(), " handelProtocolException ", pe);
		Response response = pe.getResponse();
		boolean isIOException = true;
		if (response == null) {
			Log2.error(getClass(), " handelProtocolException Response is NULL ,store="+store);
			isIOException = false;
		} else {
			// The same exact LOGIN failed. text check as in handelProtocolError, reporting 9401
			// and stopping the workers.
			if ("LOGIN failed.".equalsIgnoreCase(response.getRest().trim())) {
				Log2.error(getClass(), " handelProtocolException Response Login Failed ,store="+store);
				this.statusListener.onAccountError(9401);
				isIOException = false;
			} else {
				Log2.error(getClass(), " handelProtocolException Response", response
						+ ", and store=" + store);

				Log2.error(getClass(), " handelProtocolException ResponseCode "
						+ response.getRest());
				int responseCode = store.getStatusCode(response.getRest());
				switch (responseCode) {
				case 400:
					Log2.d(getClass(), "LOGIN [400] Missing login/password.");
					this.statusListener
							.onAccountError(9400);
					isIOException = false;
					break;
				case 408:
					Log2.d(getClass(), "NO SELECT [408] Mailbox does not exist.");
					this.statusListener
							.onAccountError(9408);
					isIOException = false;
					break;
				case 450:
					Log2.d(getClass(),
							" NO [450] Subscriber not found with that MDN");
					this.statusListener
							.onAccountError(9450);
					isIOException = false;
					break;
				case 452:
					Log2.d(getClass(), "NO [452] Subscriber is suspended.");
					this.statusListener.onAccountError(9452);
					isIOException = false;
					break;
				// 402 and 403 sign out and return true, so run() backs off and logs in again.
				case 402:
					Log2.d(getClass(), "LOGIN [402] Session in wrong state.");
					store.signout();
					break;
				case 403:
					Log2.d(getClass(),
							"LOGIN [403] Another command already in progress"
									+ store.isIdling());
					store.signout();
					break;
				default:
					Log2.d(getClass(), "Unknown error " + response.getRest());
					if (headers != null && headers.size() > 0) {
						// Example: a code of 404 with two items marks both as PERMANENT_FAILURE
						// and saves their old priority in lastPriority; a code of 503 passes the
						// whole list to updateFailedItems instead. Codes below 400 change no
						// items.
						if(responseCode >= PERMANENT_FAILURE_LIMIT && responseCode < TEMP_FAILURE_LIMIT) {
							Log2.d(getClass(), "Permanent Failure 4xx - 5xx " + response.getRest());
							for(SyncItem item : headers) {
								Log2.d(getClass(), "syncItem processsed :: "+item.id);
								item.lastPriority = item.priority;
								item.priority = ItemPriority.PERMANENT_FAILURE;
								syncItemDao.updateSyncItem(item);
							}
						} else if (responseCode >= TEMP_FAILURE_LIMIT) {
							Log2.d(getClass(), "Temp Failure 5xx and above " + response.getRest());
							syncItemDao.updateFailedItems(headers, false);
						}
					} else {
						Log2.d(getClass(), "HEADERS NULL ");
					}
					// Every code in the default branch stops the workers yet still returns true,
					// so run() takes the retry wait before seeing shutdown and exiting.
					stopWorkerThreads();
					isIOException=true;
					break;
				}
			}
		}
		if (!isIOException) {
			stopWorkerThreads();
		}
		return isIOException;
	}

	@Override
	public void onDataConnectionChanged(boolean isConnected, int type) {
		Log2.d(getClass(), "onDataConnectionChanged():isConnected="
				+ isConnected + ",type=" + type);
		// Losing the connection only records the flag; the run loop and isCancelled react to it on
		// their next check.
		hasNetwork = isConnected;

		// Regaining a connection wakes a waiting run() so pending work is retried without waiting
		// for the next back-off interval.
		if (isConnected) {
			synchronized (waitLock) {
				waitLock.notifyAll();
			}
		}
	}

	/**
	 * return the count of rows matching the selection
	 */
	private int getCount(Uri uri, String selection) {
		// Counts are read from the first row of a COUNT(*) projection; a null or empty cursor
		// gives 0.
		String[] projection = { " COUNT(*) AS mrCount " };
		int count = 0;
		Cursor cursor = context.getContentResolver().query(uri, projection,
				selection, null, null);

		if (cursor != null) {
			while (cursor.moveToFirst()) {
				count = cursor.getInt(0);
				break;
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * The type fixes the thread priority and name, the login suffix, the retry limit, which item
	 * actions a connection owns and whether status is reported around each task.
	 */
	public enum IMAPConnectionType {
		IDLE,
		APPEND,
		FETCH,
		FETCH_ATTACHEMENT,
		FULLSYNC,
		ARCHIVE,
		RESTORE_ONLINE,
		XTYPE
	}

}
