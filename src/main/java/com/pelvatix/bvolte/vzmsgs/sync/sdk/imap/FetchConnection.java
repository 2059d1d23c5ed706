/*
 * Drains the fetch queue of sync items, pulling either headers or whole messages from the IMAP
 * store and handing them to the persister. execute repeatedly takes a batch from the queue and
 * splits it by isHeaderFetch. fetchMessages and fetchHeaders each request all UIDs of their batch
 * in one call and match each response back to its item by UID. After each batch, processed entries
 * are deleted from the queue and failed ones are marked in it. After the loop, execute reports
 * status 22, counts restore items per conversation and sleeps five seconds.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap;

import app.platform.common.util.logging.Log2;

import com.sun.mail.iap.ProtocolException;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.AbstractVMAMessagePersister;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncManager;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VMAStore;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VmaSelectResponse;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.IMAPConnectionListener;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.AppUtils;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.MessagingException;

public class FetchConnection extends AbstractIMAPConnection implements Comparator<VMAMessage> {
	/**
	 * Set to true when the device is not a tablet; fetchHeaders then uses getUidsNoThumbnail
	 * instead of getUidsHeaders.
	 */
	private boolean headerAndTextFetch;
	private AbstractVMAMessagePersister persister;
	
	public FetchConnection(AppSettings settings,
			SyncManager.IMAPConnectionManger manger, final AbstractVMAMessagePersister persister, IMAPConnectionListener listener) {
		super(IMAPConnectionType.FETCH, settings, listener, false, manger);
		this.persister = persister;
		headerAndTextFetch = !settings.isTablet();
	}

	/**
	 * Decides whether a header item should become a full-message fetch; branch order matters, so
	 * on a handset a deleted or full-sync/restore message returns false before any sent/SMS test.
	 * Example: a received SMS on a handset, not deleted and not restore, falls through to the last
	 * branch and returns true; a received MMS returns false.
	 */
	private boolean fetchEntireMessage(SyncItem item, VMAMessage msg) {
		boolean retVal = false;
		if (settings.isHandset()) {
		if (item.isFullSyncOrRestoreItem() || msg.isFlagDeleted()) {
			Log2.d(FetchConnection.class, "fetchEntireMessage(): Restore/InitialSync items.");
			retVal = false;
		} else if (msg.isFlagSent() && msg.isSentFromSecondaryDevice()) {
			Log2.d(FetchConnection.class, "fetchEntireMessage(): Msg sent from secondary device");
			retVal = true;
		} else if (!msg.isSMS() || msg.isFlagSent()) {
			Log2.d(FetchConnection.class, "fetchEntireMessage(): Sent/Received MMS ");
			retVal = false;
		} else {
			Log2.d(FetchConnection.class, "fetchEntireMessage(): Received SMS");
			retVal = true;
		}
		} else {			
			// On non-handset devices, only sent messages outside full sync or restore return true.
			if(msg.isFlagSent() && !item.isFullSyncOrRestoreItem()) {
				retVal = true;
			}
		}

		Log2.d(FetchConnection.class, "fetchEntireMessage(): return=" + retVal
				+ ",uid=" + item.itemId + ",isDeleted Msg="
				+ msg.isFlagDeleted());

		return retVal;
	}

	/**
	 * Items the server does not answer and items handed on or saved are removed from the queue in
	 * one delete after the loop; a ProtocolException goes to handleProtocolException, while IO and
	 * messaging errors mark the whole batch failed, with false and true as the flag respectively.
	 */
	private void fetchHeaders(ArrayList<SyncItem> items) {
		Log2.d(FetchConnection.class, "fetchHeaders() itemCount=" + items.size());

		try {
			final ArrayList<Long> processedQueue = new ArrayList<Long>();
			final ArrayList<SyncItem> failedItems = new ArrayList<SyncItem>();
			final long[] uids = toUIDS(items);

			final List<VMAMessage> responses = headerAndTextFetch ? 
					store.getUidsNoThumbnail(uids) : store.getUidsHeaders(uids);

			SyncItem item;
			VMAMessage msg;
			for (Iterator<SyncItem> it = items.iterator(); it.hasNext();) {
				item = it.next();
				    msg = getResponse(responses, item.itemId);

					// No response for this UID: the item is counted as processed and dropped from
					// the queue rather than retried.
					if (msg == null) {
						Log2.d(getClass(),
								"90 days Expired Message. No Response from server."
										+ item.id);
						processedQueue.add(item.id);
						continue;
					}

					try {
					
						// The write lock covers both the mapping lookup and the enqueue or save;
						// the finally releases it even when either throws.
						mapper.acquireWriteLock();
						// 1 = sent, 2 = received
						int category = msg.isFlagSent() ? 1 : 2; 
						VMAMapping mapping = mapper.findBy(msg.getUid(), msg.getMessageId(), category);
						Log2.d(getClass(),
								"fetchEntireMessage(): mapping=" + mapping);
						// With no existing mapping and fetchEntireMessage true, a full-message
						// fetch event is queued and this header item is dropped; otherwise the
						// header is saved with the mapping, which may be null.
						if (mapping == null && fetchEntireMessage(item, msg)) {
							Log2.d(
									getClass(),
									"fetchHeaders(): Message sent/received from linked device. Fetch the entire messsage.");

							Log2.d(
									getClass(),
									"fetchHeaders(): Message sent from linked device. Fetch the entire messsage.");
							syncItemDao.addFetchMessageEvent(msg.getUid(),
									item.priority, true);

							processedQueue.add(item.id);

						} else {
							if(persister.saveHeader(item, msg, mapping)) {
								processedQueue.add(item.id);
							} else {
								failedItems.add(item);
							}
						}
					} finally {
						mapper.releaseWriteLock();
						}
			}

			// Deletion happens once after the loop, so a failure before this point leaves every
			// item of the batch still queued; DEBUG_CRASH_ME simulates exactly that case.
			if (!processedQueue.isEmpty()) {

                if (DEBUG_CRASH_ME) {
					Log2.d(getClass(), "Simulating crash");
					AppUtils.simulateCrash(context, getClass()
							+ "Simulating crash before deleting queue.", true);
				}

				final int deletedCount = syncItemDao
						.deleteEventsWithIds(processedQueue);

				Log2.d(getClass(), deletedCount + " deleted from sync queue");
			}
			if(!failedItems.isEmpty()) {
				syncItemDao.updateFailedItems(failedItems, true);
			}
		} catch (ProtocolException e2) {
			handleProtocolException(items, e2);
		} catch (IOException e2) {
			// Network error. Mark all items as failed.
			Log2.warn(FetchConnection.class, "fetchMessages():", e2);
			syncItemDao.updateFailedItems(items, false);
		} catch (MessagingException e2) {
			// Mark all items as failed.
			Log2.warn(FetchConnection.class, "fetchMessages():", e2);
			syncItemDao.updateFailedItems(items, true);
		}
		
	}

	private void fetchMessages(ArrayList<SyncItem> items) {
		try {
			final ArrayList<Long> processedQueue = new ArrayList<Long>();
			final ArrayList<SyncItem> failedItems = new ArrayList<SyncItem>();
			final Set<String> convIdsToDelete = new HashSet<String>();

			final long[] uids = toUIDS(items);
			final List<VMAMessage> responses = store.getUids(uids);
			SyncItem item;
			VMAMessage msg;

			// Sorted with this class's compare, so the highest UID comes first; items are still
			// walked in queue order and matched by UID.
			Collections.sort(responses, this);

			for (Iterator<SyncItem> it = items.iterator(); it.hasNext();) {
				item = it.next();

				// Conversation ids of restore items are collected per batch.
				if (item.action == SyncItem.ItemAction.RESTORE
						&& item.convId != null) {
					convIdsToDelete.add(item.convId);
				}
				msg = getResponse(responses, item.itemId);

				if (msg == null) {
					Log2.d(getClass(),
							"No response from server. marking items as 90 days old");
					processedQueue.add(item.id);
					continue;
				}

				// A failed save marks the item failed and passes the message to
				// moveFailedItemtoTelephony.
				if (persister.save(item, msg)) {
					processedQueue.add(item.id);
				} else {
					failedItems.add(item);
					persister.moveFailedItemtoTelephony(msg, item);
				}
			}

			if (!processedQueue.isEmpty()) {
				
				if (DEBUG_CRASH_ME) {
					Log2.d(getClass(), "Simulating crash");
					AppUtils.simulateCrash(context, getClass()
							+ "Simulating crash before deleting queue.", true);
				}

				final int deleteCount = syncItemDao
						.deleteEventsWithIds(processedQueue);

				Log2.d(getClass(), deleteCount + " deleted from sync queue.");
                processedQueue.clear();
			}

			if (!failedItems.isEmpty()) {
				syncItemDao.updateFailedItems(failedItems, true);
                failedItems.clear();
			}
		} catch (ProtocolException e2) {
			handleProtocolException(items, e2);
		} catch (IOException e2) {
			// Network error. Mark all items as failed.
			Log2.warn(FetchConnection.class, "fetchMessages():", e2);
			syncItemDao.updateFailedItems(items, false);

		} catch (MessagingException e2) {
			// Mark all items as failed.
			Log2.warn(FetchConnection.class, "fetchMessages():", e2);
			syncItemDao.updateFailedItems(items, true);
		}

	}

	/**
	 * Linear scan that returns the first response with a matching UID, or null if the server
	 * returned none for it.
	 */
	private VMAMessage getResponse(List<VMAMessage> responses, long uid) {
		for (Iterator<VMAMessage> it = responses.iterator(); it.hasNext();) {
			final VMAMessage msg = it.next();
			if (uid == msg.getUid()) {
				return msg;
			}
		}

		return null;
	}

	/**
	 * Builds the UID array from itemId (the server UID), not id (the queue row id), in the same
	 * order as items.
	 */
	private long[] toUIDS(List<SyncItem> items) {
		final long[] uids = new long[items.size()];

		int i = 0;

		SyncItem item;
		for (Iterator<SyncItem> it = items.iterator(); it.hasNext();) {
			item = it.next();
			uids[i++] = item.itemId;
		}
		return uids;
	}

	/**
	 * Issues a CAPABILITY command on an open store; IO errors are ignored, protocol errors go to
	 * handleProtocolException.
	 */
	@Override
	protected void refreshConnection() {
		try {
			if (store != null) {
				store.capability();
			}
		} catch (ProtocolException e) {
			handleProtocolException(e);
		} catch (IOException e) {
			// Ignored.
		}
	}

	@Override
	protected void markPendingItemsAsFailed() {
		// No need to mark.
	}

	@Override
	protected void shutdown() {
		// The field is copied to a local so the null check, the connection check and signout all
		// act on the same reference.
		final VMAStore store = this.store;
		if (store != null && store.isConnected()) {
			store.signout();
		}
	}

	@Override
	public boolean hasPendingTask() {
		// Work is pending while the DAO still has fetch items or the typing queue is not empty.
		return syncItemDao.hasPendingFetchItems() || !typingQueue.isEmpty();
	}

	@Override
	public boolean triggerSync() {
		return true;
	}

	/**
	 * Orders by descending UID using comparisons rather than subtraction, so large UIDs cannot
	 * overflow. Example: lhs UID 5 and rhs UID 9 return 1, so 9 sorts before 5.
	 */
	@Override
	public int compare(VMAMessage lhs, VMAMessage rhs) {

		if (lhs.getUid() == rhs.getUid())
			return 0;

		return lhs.getUid() < rhs.getUid() ? 1 : -1;

	}
	
	@Override
	public int execute() {
		Log2.d(FetchConnection.class, "Fetch ");
		Map<String, Integer> restoreConvs = new HashMap<String, Integer>();
		
		try {
			// Deferred items are moved into the fetch queue once, before the first batch is read.
			syncItemDao.moveDefferedToFetchQueue();
			// Both lists are reused across batches and cleared after each fetch call.
			final ArrayList<SyncItem> messageItems = new ArrayList<SyncItem>();
			final ArrayList<SyncItem> headerItems = new ArrayList<SyncItem>();
			// Stops on cancellation or when getFetchItems returns an empty batch; each batch holds
			// at most MAX_FETCH_QUEUE_SIZE items.
			while (!isCancelled()) {
				if (mailbox != null) {
					// The auto-forward and auto-reply anchors are checked before every batch while
					// a mailbox response is present.
					updateAutoForwardAndReplychanges(mailbox);
				}
				final List<SyncItem> items = syncItemDao
						.getFetchItems(AbstractIMAPConnection.MAX_FETCH_QUEUE_SIZE);
				if (items.isEmpty()) {
					Log2.d(getClass(), " No more queued Items found.");
					break;
				}

				for (SyncItem item : items) {
					Log2.d(getClass(), "BSBSBS: item = "+item);
					// The first restore item seen for a conversation registers it with a count of
					// zero; later items leave the count unchanged.
					if (item.action == SyncItem.ItemAction.RESTORE
							&& item.convId != null
							&& restoreConvs.get(item.convId) == null) { // If
																		// conv
																		// id
																		// is
																		// not
																		// present
						Integer count = new Integer(0);
						restoreConvs.put(item.convId, count); // update restore
																// map count is
																// zero
					}

					if (item.isHeaderFetch()) {
						headerItems.add(item);
					} else {
						messageItems.add(item);
					}
				}

				// Full-message items are fetched before header items of the same batch.
				if (!messageItems.isEmpty()) {
					fetchMessages(messageItems);
					messageItems.clear();
				}

				if (!headerItems.isEmpty()) {
					fetchHeaders(headerItems);
					headerItems.clear();
				}
			}
		} finally {
			
			// Runs even when the loop throws, so the listener always receives status 22.
			statusListener.onConnectionStatusChanged(connectionType, 22);
			
			// Only conversations registered during this run are counted. Example: conversation a
			// registered with 0 and two matching items with itemId above 0 ends with a count of 2.
			List<SyncItem> items = syncItemDao.getFetchAttachementsRestoreItems();
			if (items != null) {
				for (SyncItem item : items) {
					String convId = item.convId;
					if (convId != null && item.itemId > 0) { // convId and
																// message id
																// should not be
																// null
						Integer messageCount = restoreConvs.get(convId);
						if (messageCount != null) {
							messageCount++;
							// Integer is immutable, so the incremented value must be put back into
							// the map.
							restoreConvs.put(item.convId, messageCount); // update
																			// count
																			// on
																			// same
																			// conv
																			// id
						}
					}
				}
			}

			try {

				// The five-second pause happens after every run, including an empty queue; an
				// interrupt is swallowed.
				Thread.sleep(5 * 1000); // Sleep for 5 sec.
			} catch (InterruptedException e) {
				// Do nothing...
			}
		}
		
		return 0;
	}

	/**
	 * Rethrows unless the status code parsed from the response text is 499; on 499 only this
	 * item's queue event is deleted.
	 */
	private void handle499Error(SyncItem item, ProtocolException e2)
			throws ProtocolException {
		if (!(e2 != null && e2.getResponse() != null && store
				.getStatusCode(e2.getResponse().getRest()) == 499)) {
			throw e2;
		}
		final int count = syncItemDao.deleteEvent(item.id);
		Log2.warn(FetchConnection.class, " ERROR 499: MARKED ITEM AS FAILED."
				+ "item" + item + ",count=" + count);
	}
	
	/**
	 * Compares the server change counts with the stored anchors, which default to 0. If either
	 * differs, both anchors are overwritten and a single SYNC_AUTOREPLY HTTP event is queued.
	 * Example: stored forward count 3, server count 4, reply counts equal, so both anchors are
	 * saved and one event is added.
	 */
	private void updateAutoForwardAndReplychanges(VmaSelectResponse response) {
		Log2.d(FetchConnection.class, "updateAutoForwardAndReplychanges is called");

		long serverChangeCountAutoFrd = response.getAutoForwardChangeCount();
		long serverChangeCountAutoReply = response.getAutoReplyChangeCount();
		long ourSyncAutoFrwdCount = settings.getLongSetting(
				"vma.auto.forward.syncanchor", 0l);
		long ourSyncAutoReplyCount = settings.getLongSetting(
				"vma.auto.reply.syncanchor", 0l);

		if (ourSyncAutoFrwdCount != serverChangeCountAutoFrd
				|| ourSyncAutoReplyCount != serverChangeCountAutoReply) {
			Log2.d("Changes found on auto reply settings. Sync anchor: our=."
					+ ourSyncAutoReplyCount + ",server="
					+ serverChangeCountAutoReply);
			Log2.d("Changes found on auto forward settings. Sync anchor: our=."
					+ ourSyncAutoFrwdCount + ",server="
					+ serverChangeCountAutoFrd);
			//	save the changes
			settings.put("vma.auto.reply.syncanchor",
					serverChangeCountAutoReply);
			settings.put("vma.auto.forward.syncanchor",
					serverChangeCountAutoFrd);
			
			//put forward/reply in to Sync Queue so that it's picked up by Http connection.
			syncItemDao.addHttpEvent(
					SyncItem.ItemAction.SYNC_AUTOREPLY,
					SyncItem.ItemPriority.SYNC_AUTOREPLY);
		} else {
			Log2.d("No changes found on auto reply settings. Sync anchor: our=."
					+ ourSyncAutoReplyCount + ",server="
					+ serverChangeCountAutoReply);
			Log2.d("No changes found on auto forward settings. Sync anchor: our=."
					+ ourSyncAutoFrwdCount + ",server="
					+ serverChangeCountAutoFrd);
		}
	}
}
