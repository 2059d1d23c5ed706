/*
 * Keeps one shared instance that turns voicemail and greeting requests into IMAP task objects and
 * runs them on two thread pools. A ten-thread pool handles deletes, appends, flag updates, config
 * and usage queries and message fetches, while a single-thread pool runs mailbox sync tasks one at
 * a time in queue order. Methods returning a Future use submit, so the caller can wait for the
 * task's result or its exception. The submit-prefixed methods use execute and give the caller
 * nothing back. Greeting operations first read the stored status config to pick the
 * device-specific active flag.
 */
package com.pelvatix.visualvoicemail.internal.imap;

import com.pelvatix.visualvoicemail.api.enums.ServerConfigKey;
import com.pelvatix.visualvoicemail.api.enums.ServerTask;
import com.pelvatix.visualvoicemail.api.enums.ServerUsageKey;
import com.pelvatix.visualvoicemail.api.enums.VoicemailServerConnectionEvent;
import com.pelvatix.visualvoicemail.internal.VzVisualVoicemailClient;
import com.pelvatix.visualvoicemail.internal.data.StatusConfig;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.data.VzVoicemail;
import com.pelvatix.visualvoicemail.internal.enums.MailboxType;
import com.pelvatix.visualvoicemail.internal.enums.ServerFlag;
import com.pelvatix.visualvoicemail.internal.thread.NamedThreadFactory;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImapConnectionManager {

	/**
	 * Core and maximum sizes are equal for both pools, so no thread exceeds the core count and
	 * this keep-alive never retires a thread.
	 */
	private static final long KEEP_ALIVE_TIME = 5l; // seconds
	private static final String NAME = "ImapConnection";
	private static final int POOL_SIZE = 10;
	private static final int POOL_SIZE_MAX = 10;
	/**
	 * With one worker and an unbounded queue, sync tasks never overlap and run in the order they
	 * were queued.
	 */
	private static final int SYNC_POOL_SIZE = 1;
	private static final int SYNC_POOL_SIZE_MAX = 1;

	/**
	 * Created lazily by getInstance and set back to null by deleteInstance.
	 */
	private static ImapConnectionManager instance = null;

	/**
	 * Null until initCertPins accepts a non-empty set; the set is stored by reference.
	 */
	private Set<String> certPins = null;
	protected ThreadFactory poolThreadFactory = null;
	protected ExecutorService pool = null;
	protected ThreadFactory syncPoolThreadFactory = null;
	protected ExecutorService syncPool = null;

	/**
	 * Both pools use unbounded LinkedBlockingQueues, so execute and submit queue extra work
	 * instead of rejecting it while the pools are running.
	 */
	private ImapConnectionManager() {
		poolThreadFactory = new NamedThreadFactory(NAME + "-pool");
		pool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE_MAX, KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), poolThreadFactory);

		syncPoolThreadFactory = new NamedThreadFactory(NAME + "-syncPool");
		syncPool = new ThreadPoolExecutor(SYNC_POOL_SIZE, SYNC_POOL_SIZE_MAX, KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), syncPoolThreadFactory);
	}

	/**
	 * shutdownNow interrupts running tasks and drops queued ones; the delete task checks that
	 * interrupt status to back out. The next getInstance call then builds a new manager with new
	 * pools.
	 */
	public static void deleteInstance() {
		if (instance != null) {
			instance.pool.shutdownNow();
			instance.syncPool.shutdownNow();
			instance = null;
		}
	}

	/**
	 * Synchronized so concurrent first calls create only one manager.
	 */
	public static synchronized ImapConnectionManager getInstance() {
		if (instance == null) {
			instance = new ImapConnectionManager();
		}
		return instance;
	}

	/**
	 * Both helpers only raise an event on the client; neither touches the pools.
	 */
	private void triggerVoicemailServerConnectionSynched(ServerTask serverTask) {
		VzVisualVoicemailClient.getInstance().triggerVoicemailServerConnectionEvent(VoicemailServerConnectionEvent.SYNCH_END, serverTask);
	}

	private void triggerVoicemailServerConnectionSynching(ServerTask serverTask) {
		VzVisualVoicemailClient.getInstance().triggerVoicemailServerConnectionEvent(VoicemailServerConnectionEvent.SYNCH_BEGIN, serverTask);
	}

	public Future<Boolean> deleteGreetingAsync(long uid) {
		Logger.getInstance().debug("ImapConnectionManager:deleteGreetingAsync: uid = " + uid);
		// The task is both Runnable and Callable, so the cast picks submit(Callable) and the
		// Future carries call()'s Boolean, not null.
		return pool.submit((Callable<Boolean>) new ImapDeleteTask(uid, MailboxType.GREETINGS, ServerTask.DELETE_GREETING));
	}

	public Future<Boolean> deleteVoicemailAsync(long uid) {
		Logger.getInstance().debug("ImapConnectionManager:deleteVoicemailAsync: uid = " + uid);
		return pool.submit((Callable<Boolean>) new ImapDeleteTask(uid, MailboxType.INBOX, ServerTask.DELETE_VOICEMAIL));
	}

	/**
	 * Returns null if initCertPins has never accepted a set.
	 */
	public Set<String> getCertPins() {
		return certPins;
	}

	public Future<HashMap<ServerConfigKey, String>> getVoicemailServerConfigAsync() {
		Logger.getInstance().debug("ImapConnectionManager:getVoicemailServerConfigAsync:");
		return pool.submit((Callable<HashMap<ServerConfigKey, String>>) new ImapServerConfigTask(ServerTask.GET_VOICEMAIL_SERVER_CONFIG));
	}

	public Future<HashMap<ServerUsageKey, Long>> getVoicemailServerUsageAsync() {
		Logger.getInstance().debug("ImapConnectionManager:getVoicemailServerUsageAsync:");
		return pool.submit((Callable<HashMap<ServerUsageKey, Long>>) new ImapServerUsageTask(ServerTask.GET_VOICEMAIL_SERVER_USAGE));
	}

	/**
	 * A null or empty set is refused and returns false, leaving any pins already stored unchanged.
	 */
	public boolean initCertPins(Set<String> certPins) {
		boolean ret = false;
		if (certPins != null && certPins.size() != 0) {
			this.certPins = certPins;
			ret = true;
		}
		return ret;
	}

	public Future<Boolean> newGreetingActiveAsync(String attachmentId, HashMap<String,String> headerMap, String greetingContentPath,
			String greetingContentFilename, HashMap<String,String> greetingContentHeaderMap, boolean deleteGreetingsOfSameTypeFlag) {
		Logger.getInstance().debug("ImapConnectionManager:newGreetingActiveAsync: attachmentId = " + attachmentId + 
				", headerMap = " + headerMap + ", greetingContentPath = " + greetingContentPath + ", greetingContentFilename = " + greetingContentFilename + 
				", greetingContentHeaderMap = " + greetingContentHeaderMap + ", deleteGreetingsOfSameTypeFlag = " + deleteGreetingsOfSameTypeFlag);

		// Defaults to GREETING_ACTIVE and is replaced by the device type's greeting flag only when
		// a status config is stored.
		ServerFlag greetingActiveFlag = ServerFlag.GREETING_ACTIVE;
		StatusConfig statusConfig = DbUtils.getInstance().getStatusConfig();
		if (statusConfig != null) {
			greetingActiveFlag = statusConfig.getDeviceType().getGreetingFlag();
		}
		// The append task takes a list of flags; here it holds just the active flag, so the new
		// greeting is stored already marked active.
		ArrayList<ServerFlag> serverFlags = new ArrayList<ServerFlag>(1);
		serverFlags.add(greetingActiveFlag);


		return pool.submit((Callable<Boolean>) new ImapAppendTask(attachmentId, headerMap, greetingContentPath, greetingContentFilename, 
				greetingContentHeaderMap, deleteGreetingsOfSameTypeFlag, serverFlags, MailboxType.GREETINGS, ServerTask.NEW_GREETING_ACTIVE));
	}

	/**
	 * Only fires SYNCH_BEGIN for the given task; stopSynching fires the matching SYNCH_END.
	 */
	public void startSynching(ServerTask serverTask) {
		triggerVoicemailServerConnectionSynching(serverTask);
	}

	public void stopSynching(ServerTask serverTask) {
		triggerVoicemailServerConnectionSynched(serverTask);
	}

	/**
	 * Same task as deleteGreetingAsync, but queued with execute, so the caller gets no result and
	 * cannot cancel it.
	 */
	public void submitDeleteGreetingAsync(long uid) {
		Logger.getInstance().debug("ImapConnectionManager:submitDeleteGreetingAsync: uid = " + uid);
		pool.execute(new ImapDeleteTask(uid, MailboxType.GREETINGS, ServerTask.DELETE_GREETING));
	}

	public void submitDeleteVoicemailAsync(long uid) {
		Logger.getInstance().debug("ImapConnectionManager:submitDeleteVoicemailAsync: uid = " + uid);
		pool.execute(new ImapDeleteTask(uid, MailboxType.INBOX, ServerTask.DELETE_VOICEMAIL));
	}

	public void submitGetServerMessageAsync(long uid, MailboxType mailbox) {
		Logger.getInstance().debug("ImapConnectionManager:submitGetServerMessageAsync: uid = " + uid + ", mailbox = " + mailbox);

		// Any mailbox other than GREETINGS, null included, is reported as a voicemail fetch.
		ServerTask serverTask = ServerTask.GET_SERVER_MESSAGE_VOICEMAILS;
		if (mailbox == MailboxType.GREETINGS) {
			serverTask = ServerTask.GET_SERVER_MESSAGE_GREETINGS;
		}

		pool.execute(new ImapGetServerMessageTask(uid, mailbox, serverTask));
	}

	/**
	 * Runs on the general pool, not syncPool, so it can overlap with a running mailbox sync.
	 */
	public void submitGetServerMessagesSinceAsync(ArrayList<Long> uids, MailboxType mailbox) {
		Logger.getInstance().debug("ImapConnectionManager:submitGetServerMessagesSinceAsync: uids = " + ((uids != null) ? Arrays.toString(uids.toArray()) : "null") + ", mailbox = " + mailbox);

		ServerTask serverTask = ServerTask.GET_SERVER_MESSAGE_VOICEMAILS_SINCE;
		if (mailbox == MailboxType.GREETINGS) {
			serverTask = ServerTask.GET_SERVER_MESSAGE_GREETINGS_SINCE;
		}

		pool.execute(new ImapGetServerMessagesSinceTask(uids, mailbox, serverTask));
	}

	public void submitNewGreetingActiveAsync(String attachmentId, HashMap<String,String> headerMap, String greetingContentPath,
			String greetingContentFilename, HashMap<String,String> greetingContentHeaderMap, boolean deleteGreetingsOfSameTypeFlag) {
		Logger.getInstance().debug("ImapConnectionManager:submitNewGreetingActiveAsync: attachmentId = " + attachmentId + 
				", headerMap = " + headerMap + ", greetingContentPath = " + greetingContentPath + ", greetingContentFilename = " + greetingContentFilename +
				", greetingContentHeaderMap = " + greetingContentHeaderMap + ", deleteGreetingsOfSameTypeFlag = " + deleteGreetingsOfSameTypeFlag);

		ServerFlag greetingActiveFlag = ServerFlag.GREETING_ACTIVE;
		StatusConfig statusConfig = DbUtils.getInstance().getStatusConfig();
		if (statusConfig != null) {
			greetingActiveFlag = statusConfig.getDeviceType().getGreetingFlag();
		}
		ArrayList<ServerFlag> serverFlags = new ArrayList<ServerFlag>(1);
		serverFlags.add(greetingActiveFlag);

		pool.execute(new ImapAppendTask(attachmentId, headerMap, greetingContentPath, greetingContentFilename, greetingContentHeaderMap,
				deleteGreetingsOfSameTypeFlag, serverFlags, MailboxType.GREETINGS, ServerTask.NEW_GREETING_ACTIVE));
	}

	/**
	 * Builds the UID list from the local database so the sync task can compare it with the server.
	 * An empty table leaves uids null. A mailbox other than INBOX or GREETINGS keeps
	 * ServerTask.UNKNOWN and null uids.
	 */
	public void submitSyncServerMessageAsync(MailboxType mailbox) {
		Logger.getInstance().debug("ImapConnectionManager:submitSyncServerMessageAsync: mailbox = " + mailbox);

		ServerTask serverTask = ServerTask.UNKNOWN;
		ArrayList<Long> uids = null;
		ArrayList<Long> nextUids = null;

		if (mailbox == MailboxType.INBOX) {
			serverTask = ServerTask.SYNC_SERVER_MESSAGE_VOICEMAILS;
			ArrayList<VzVoicemail> voicemailMessages = DbUtils.getInstance().getAllVoicemailMessagesInternal();
			if ((voicemailMessages != null) && (voicemailMessages.size() > 0)) {
				uids = VisualVoicemailUtils.getInstance().toVoicemailUidList(voicemailMessages);
			}

		} else if (mailbox == MailboxType.GREETINGS) {
			serverTask = ServerTask.SYNC_SERVER_MESSAGE_GREETINGS;
			ArrayList<VzGreeting> voicemailGreetings = DbUtils.getInstance().getAllVoicemailGreetingsInternal();
			if ((voicemailGreetings != null) && (voicemailGreetings.size() > 0)) {
				uids = VisualVoicemailUtils.getInstance().toGreetingUidList(voicemailGreetings);
			}
		}

		// No next mailbox is chained, and startAndStopSyncing is false for this path.
		syncPool.execute(new ImapSyncServerMessageTask(uids, nextUids, mailbox, null, serverTask, false));
	}

	/**
	 * Passes UNKNOWN so the full overload derives the task type, and true for startAndStopSyncing.
	 */
	public void submitSyncServerMessageAsync(ArrayList<Long> uids, ArrayList<Long> nextUids, MailboxType mailbox, MailboxType nextMailbox) {
		submitSyncServerMessageAsync(uids, nextUids, mailbox, nextMailbox, ServerTask.UNKNOWN, true);
	}

	public void submitSyncServerMessageAsync(ArrayList<Long> uids, ArrayList<Long> nextUids, MailboxType mailbox, MailboxType nextMailbox,
			ServerTask serverTask, boolean startAndStopSyncing) {
		Logger.getInstance().debug("ImapConnectionManager:submitSyncServerMessageAsync: uids = " + ((uids != null) ? Arrays.toString(uids.toArray()) : "null") +
				", nextUids = " + ((nextUids != null) ? Arrays.toString(nextUids.toArray()) : "null") + ", mailbox = " + mailbox + ", nextMailbox = " + nextMailbox);

		// An explicit task is kept as is. For UNKNOWN: INBOX with no nextUids and no nextMailbox
		// gives SYNC_SERVER_MESSAGE_VOICEMAILS. If either next value is present, as with INBOX
		// followed by GREETINGS, the result is SYNC_SERVER_MESSAGES. Any other mailbox with no
		// next values stays UNKNOWN.
		if (serverTask == ServerTask.UNKNOWN) {
			if ((nextUids == null) && (nextMailbox == null)) {
				if (mailbox == MailboxType.INBOX) {
					serverTask = ServerTask.SYNC_SERVER_MESSAGE_VOICEMAILS;
				} else if (mailbox == MailboxType.GREETINGS) {
					serverTask = ServerTask.SYNC_SERVER_MESSAGE_GREETINGS;
				}
			} else {
				serverTask = ServerTask.SYNC_SERVER_MESSAGES;
			}
		}

		// Queued on the single-thread syncPool, behind any sync already waiting.
		syncPool.execute(new ImapSyncServerMessageTask(uids, nextUids, mailbox, nextMailbox, serverTask, startAndStopSyncing));
	}

	/**
	 * Greetings use ImapUpdateFlagsTask, which also takes the greeting id, while the voicemail
	 * seen update uses the single-flag task.
	 */
	public void submitUpdateGreetingActiveAsync(long uid, String voicemailGreetingId, boolean setIndicator) {
		Logger.getInstance().debug("ImapConnectionManager:submitUpdateActiveAsync: uid = " + uid + ", voicemailGreetingId = " + voicemailGreetingId + 
				", setIndicator = " + setIndicator);
		ServerFlag greetingActiveFlag = ServerFlag.GREETING_ACTIVE;
		StatusConfig statusConfig = DbUtils.getInstance().getStatusConfig();
		if (statusConfig != null) {
			greetingActiveFlag = statusConfig.getDeviceType().getGreetingFlag();
		}

		pool.execute(new ImapUpdateFlagsTask(uid, voicemailGreetingId, greetingActiveFlag, setIndicator, 
				MailboxType.GREETINGS, ServerTask.UPDATE_GREETING_ACTIVE));
	}

	/**
	 * Sets or clears the SEEN flag on one INBOX message; setIndicator chooses which.
	 */
	public void submitUpdateVoicemailSeenAsync(long uid, boolean setIndicator) {
		Logger.getInstance().debug("ImapConnectionManager:submitUpdateSeenAsync: uid = " + uid + ", setIndicator = " + setIndicator);
		pool.execute(new ImapUpdateFlagTask(uid, ServerFlag.SEEN, setIndicator, 
				MailboxType.INBOX, ServerTask.UPDATE_VOICEMAIL_SEEN));
	}

	/**
	 * The Future form of submitUpdateGreetingActiveAsync, with the same device-dependent flag
	 * choice.
	 */
	public Future<Boolean> updateGreetingActiveAsync(long uid, String voicemailGreetingId, boolean setIndicator) {
		Logger.getInstance().debug("ImapConnectionManager:updateGreetingActiveAsync: uid = " + uid + ", voicemailGreetingId = " + voicemailGreetingId + 
				", setIndicator = " + setIndicator);
		ServerFlag greetingActiveFlag = ServerFlag.GREETING_ACTIVE;
		StatusConfig statusConfig = DbUtils.getInstance().getStatusConfig();
		if (statusConfig != null) {
			greetingActiveFlag = statusConfig.getDeviceType().getGreetingFlag();
		}

		return pool.submit((Callable<Boolean>) new ImapUpdateFlagsTask(uid, voicemailGreetingId, greetingActiveFlag, setIndicator, 
				MailboxType.GREETINGS, ServerTask.UPDATE_GREETING_ACTIVE));
	}

	public Future<Boolean> updateVoicemailSeenAsync(long uid, boolean setIndicator) {
		Logger.getInstance().debug("ImapConnectionManager:updateVoicemailSeenAsync: uid = " + uid + ", setIndicator = " + setIndicator);
		return pool.submit((Callable<Boolean>) new ImapUpdateFlagTask(uid, ServerFlag.SEEN, setIndicator, 
				MailboxType.INBOX, ServerTask.UPDATE_VOICEMAIL_SEEN));
	}

}
