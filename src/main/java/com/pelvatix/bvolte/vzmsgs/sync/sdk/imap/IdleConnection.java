/*
 * Keeps a long-lived IMAP connection in the server's XIDLE state and turns server-side changes
 * into local updates. execute loads the stored primary and secondary MCR counters, then loops: it
 * fetches changed-since records when the mailbox counters are ahead, pushes pending read and
 * delete events, and idles until the server reports an update or a refresh aborts the idle.
 * Fetched records go by Message to ChangesHandler on its own HandlerThread. ChangesHandler keeps
 * them in a queue saved to a private file and either queues a fetch or applies the change to an
 * existing mapping. refreshConnection and execute share the isAbortFromRefresh flag, so an abort
 * caused by a refresh sends the loop straight back into idle.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.sun.mail.iap.ProtocolException;
import com.sun.mail.iap.Response;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.AbstractVMAMessagePersister;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncManager;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.ChangedSinceMCR;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.MsaResponse;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VMAChangedSinceResponse;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.XIdle;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.IMAPConnectionListener;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class IdleConnection extends AbstractIMAPConnection implements XIdle.XIDLEStatusListener {
	
	/**
	 * Shared by all instances and bumped each time a handler thread is created, so each thread
	 * gets a distinct name suffix.
	 */
	private static int handlerCount = 0;
	
	private Comparator<VMAChangedSinceResponse> comparator = new Comparator<VMAChangedSinceResponse>() {
		public int compare(VMAChangedSinceResponse o1,
				VMAChangedSinceResponse o2) {
			if (o1.getPrimaryMCR() == o2.getPrimaryMCR())
				return 0;
				
			return (o1.getPrimaryMCR() < o2.getPrimaryMCR()) ? 1 : -1;
		}
	};

	private AbstractVMAMessagePersister persister;
	private HandlerThread handlerThread;
	private ChangesHandler changesHandler;
	/**
	 * Highest primary and secondary MCR this client has taken in; both are persisted under the
	 * vma.ourmax keys, and -1 means nothing has been stored yet.
	 */
	private long ourPMcr;
	private long ourSMcr;
	
	/**
	 * Set by refreshConnection after it aborts the idle; execute reads it when startXIDLE returns
	 * to tell a refresh abort from a server event, and clears it in each pass's finally.
	 */
	private boolean isAbortFromRefresh;
	
	public IdleConnection(AppSettings settings,
			SyncManager.IMAPConnectionManger connectionManger, IMAPConnectionListener mcl, AbstractVMAMessagePersister persister) {
		super(IMAPConnectionType.IDLE, settings, mcl, false, connectionManger);
		this.persister = persister;
	}
	
	/**
	 * Runs on handlerThread's looper, so queue processing and file writes happen off the thread
	 * that sits in XIDLE.
	 */
	private class ChangesHandler extends Handler {
		
		protected static final int PROCESS_CHANGES = 0;		
		/**
		 * This initial queue is replaced in the constructor by the one read from changes.txt.
		 */
		private Queue<ChangedSinceMCR> changesQueue = new LinkedBlockingQueue<ChangedSinceMCR>();
		private Object writelock = new Object();
		
		public ChangesHandler(Looper looper) {
			super(looper);
			
			// Changes left from an earlier run are restored here, but they are only processed once
			// the next PROCESS_CHANGES message arrives.
			changesQueue = getSavedChanges();
		}
		
		@SuppressWarnings("unchecked")
		private Queue<ChangedSinceMCR> getSavedChanges() {
			
			Log2.d(ChangesHandler.class, "changes.txt: getSavedChanges()");
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			
			try {
				synchronized (writelock) {
					// A missing or unreadable file ends in the catch, which writes an empty queue
					// so the next read finds a valid file.
					fis = context.openFileInput("changes.txt");
					ois = new ObjectInputStream(fis);				
					Object obj = ois.readObject();
					if (obj != null) {
						// A stored object that is not a Queue throws ClassCastException, which the
						// catch turns into a fresh empty queue.
						return (Queue<ChangedSinceMCR>) obj;
					} else {
						Queue<ChangedSinceMCR> queue = new LinkedBlockingQueue<ChangedSinceMCR>();
						// save locks writelock again while this thread already holds it; Java
						// monitors are reentrant, so this does not block.
						save(queue);			
						return queue;
					}
				}					
					
			} catch (Exception e) {
				Log2.e(getClass(), "changes.txt: getSavedChanegs() failed to get", e);
				Queue<ChangedSinceMCR> queue = new LinkedBlockingQueue<ChangedSinceMCR>();
				save(queue);			
				return queue;
			} finally {
				if (ois != null) {
					try{
						ois.close();
					}catch (IOException e) {
						//ignore
					}
				}
				if (fis != null) {
					try {
						fis.close();
					}catch (IOException e) {
						//ignore
					}
				}
			}
		}		

		/**
		 * Peeks the head and removes it only after it has been handled or has failed, saving the
		 * queue after each removal, so an interrupted run resumes at the first unhandled change. A
		 * cancel breaks out and leaves the current head queued.
		 */
		private void process() {
			Log2.d(ChangesHandler.class, "process(): changesQueue size =" + changesQueue.size());
			try {
				while (!changesQueue.isEmpty()) {
					ChangedSinceMCR mcr = changesQueue.peek();
					
					Log2.d(getClass(), "Processing change:" + mcr.toString()); //$NON-NLS-1$
					
					if (isCancelled()) {
						Log2.d(getClass(), "process(): Cancel fired , breaking out from loop."); //$NON-NLS-1$
						break;
					}
					
					try {
						long uid = mcr.getUID();
						String mId = mcr.getMessageId();
						boolean isSent = mcr.isSent();
												
						// The write lock spans both the mapping lookup and the insert or apply, so
						// both act on the same mapping state; finally releases it even after
						// continue or an exception.
						mapper.acquireWriteLock();

						try {
							VMAMapping mapping = mapper.findMappingByUid(uid);

							// No local mapping yet. A sent message gets a header fetch unless one
							// is already queued. A message already queued for fetch gets a header
							// fetch. Otherwise a handset fetches over WiFi when WiFi messaging is
							// on and fetches headers when it is off, and any other device fetches
							// the full message.
							if (mapping == null) {
								SyncItem item = new SyncItem();
								item.type = SyncItem.ItemType.VMA_MSG;
								item.itemId = uid;
								item.priority = SyncItem.ItemPriority.ONDEMAND_CRITICAL;
								if (isSent) {
									item.action = SyncItem.ItemAction.FETCH_MESSAGE_HEADERS;
									
									if (syncItemDao.isQueuedForHeaderFetch(uid)) {
										Log2.d(getClass(), "process(): Already Queued. Ignoring updated :(."); //$NON-NLS-1$
										updateProcessedItem();
										// updateProcessedItem has already dropped this change, so
										// continue skips the second removal further down.
										continue;
									}									
								} else if (syncItemDao.isQueuedForFetch(uid)) {
									item.action = SyncItem.ItemAction.FETCH_MESSAGE_HEADERS;
								}
								else {
									if(settings.isHandset()){
									if(settings.isWiFiMessagingEnabled() )
										item.action = SyncItem.ItemAction.FETCH_MESSAGE_WIFI;
									else
										item.action = SyncItem.ItemAction.FETCH_MESSAGE_HEADERS;
									}else{
									item.action = SyncItem.ItemAction.FETCH_MESSAGE;
									}
								}
								
								syncItemDao.addEvent(item);
								Log2.d(getClass(), "process(): MAPPING NOT FOUND. uid=" + uid + ",msgid=" + mId + ",item=" + item); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								
							} else {
								Log2.d(getClass(), "process(): MAPPING FOUND applying the changes."); //$NON-NLS-1$
								persister.applyChanges(mapping, mcr);
							}
						} finally {
							mapper.releaseWriteLock();
						}
						updateProcessedItem();
					} catch (Exception e) {
						Log2.e(getClass(),
								"Failed to process Item removed from Queue" + changesQueue.peek(), e); //$NON-NLS-1$
						updateProcessedItem();
					}					
				}				
			} catch (Exception e) {
				Log2.e(ChangesHandler.class, "process()", e); //$NON-NLS-1$
			}
		}
		
		private void save(Queue<ChangedSinceMCR> objects) {			
			Log2.d(ChangesHandler.class, "changes.txt: save()");
			FileOutputStream fos = null;
			ObjectOutputStream oos = null;
			
			try {
				synchronized (writelock) {
					fos = context.openFileOutput("changes.txt", Context.MODE_PRIVATE); //$NON-NLS-1$
					oos = new ObjectOutputStream(fos);
					oos.writeObject(objects);
					oos.flush();
				}					
				
			} catch (Exception e) {
				Log2.e(getClass(), "changes.txt: save() failed to persist", e);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					}catch (IOException e) {
						//ignore
					}
				}
				if (oos != null) {
					try {
						oos.close();
					}catch (IOException e) {
						//ignore
					}
				}
			}
		}

        private void updateProcessedItem() {
            // Removes the head that process just peeked, then rewrites the whole remaining queue
            // to changes.txt.
            changesQueue.poll();
            save(changesQueue);
        }

		/* (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log2.d(ChangesHandler.class, "handleMessage()  msg=" + msg.what); //$NON-NLS-1$
			
			if (msg.what == PROCESS_CHANGES) {
				Log2.d(ChangesHandler.class, "Changes queue size=" + changesQueue.size()); //$NON-NLS-1$
				@SuppressWarnings("unchecked")
				final List<ChangedSinceMCR> msgs = (List<ChangedSinceMCR>)msg.obj;
				// The batch is appended and saved before processing starts, so it survives a crash
				// during process.
				changesQueue.addAll(msgs);
				save(changesQueue);
				Log2.d(ChangesHandler.class, "After update queue size=" + changesQueue.size()); //$NON-NLS-1$
				process();
			}
		}		
	}
	
	@Override
	protected void shutdown() {
		// Locks on this, like abortIdle, and aborts only when the store reports that it is idling.
		Log2.d(IdleConnection.class, "shutdown() idling=" + isIdling()); //$NON-NLS-1$
		synchronized (this) {	
			if (isIdling()) {
				abortIdle();
			}
		}
	}
	
	@Override
	protected void markPendingItemsAsFailed() {
		//do nothing;
				
	}
	
	@Override
	public void refreshConnection() {
		Log2.d(IdleConnection.class, "refreshConnection(): our PMCR=" + ourPMcr + ",SMCR" + ourSMcr + ",idling=" + isIdling()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

		if (isIdling()) {
			abortIdle();
			// The flag is set after abortIdle returns; execute reads it once startXIDLE returns.
			isAbortFromRefresh = true;
		} else {
			Log2.d(IdleConnection.class, "Auto Refresh Faield. store=" + store + ",idling=" + isIdling()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	@Override
	public boolean triggerSync() {
		// Because this returns false, the status calls around each server operation report 17 on
		// entry and 16 on exit.
		return false;
	}
	
	@Override
	public boolean hasPendingTask() {
		return true;
	}
	
	public boolean isIdling() {
		// With no store yet, the connection counts as not idling.
		return store != null ? store.isIdling() : false;
	}

	public void abortIdle() {
		synchronized (this) {
			if(store != null) {
				// The refresh timer is cancelled first, so it does not fire again during an abort
				// already under way.
				cancelRefreshTimer();
				store.abortIdle();
			} else {
				Log2.d(getClass(), "abortIdle(): not Idling"); //$NON-NLS-1$
			}
		}			
	}
	
	private void fetchChanges() throws ProtocolException {
		fetchChanges2();
	}
	
	private void fetchChanges2() throws ProtocolException {
		Log2.d(IdleConnection.class, "FETCHCHANGES2(): our PMCR=" + ourPMcr + ",SMCR" + ourSMcr); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		
		try {
			
			connectionManger.addSyncConnectionQueue(connectionType);
			statusListener.onConnectionStatusChanged(connectionType, triggerSync() ? 16 : 17);
			
			// Asks the server for every change newer than our two counters.
			List<ChangedSinceMCR> responses = store.getChangedSinceMCR(ourPMcr, ourSMcr);
			
			long pMcr = ourPMcr;
			long sMcr = ourSMcr;			
			int len = responses.size();
			
			// The list goes to the handler thread only when it is non-empty; the loop below then
			// reads the same list to advance the counters.
			if (len > 0) {
				// process changes async				
				Message changes = Message.obtain();
				changes.what = ChangesHandler.PROCESS_CHANGES;
				changes.obj = responses;
				changesHandler.sendMessage(changes);											
			}
			
			// Takes the maximum of each counter and never lowers it. With ours at P=10, S=4 and
			// responses (12,3) and (11,5), the result is P=12, S=5.
			for(int index=len-1;index>=0;--index) {
				MsaResponse response = responses.get(index);
				
				long pmcr = response.getPrimaryMCR();
				long smcr = response.getSecondaryMCR();
				
				if (pmcr > pMcr)
					pMcr = pmcr;
				if (smcr > sMcr)
					sMcr = smcr;
			}
			
			// The new counters are persisted even if the handler has not finished. Unprocessed
			// records are kept in changes.txt, so they are not fetched again.
			settings.put("vma.ourmax.xmcr", pMcr);
			settings.put("vma.ourmax.smcr", sMcr);
			ourPMcr = pMcr;
			ourSMcr = sMcr;
			Log2.d(getClass(), "FETCHCHANGES2(): Changes found." + len + ",New PMCR=" + ourPMcr + ",SMCR" + ourSMcr); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$			
			
		} finally {
			// Runs even when the fetch throws ProtocolException, so the connection type always
			// leaves the sync queue.
			connectionManger.removeSyncConnectionQueue(connectionType);
			statusListener.onConnectionStatusChanged(connectionType, !triggerSync() ? 16 : 17);  
		}		
	}
	
	private void sendPendingReadEvents() throws IOException{
		if(!syncItemDao.hasPendingReadItems()){
			Log2.d(IdleConnection.class, "PENDING READ ITEMS NOT FOUND."); //$NON-NLS-1$
			return;
		}
		
		try {			
			connectionManger.addSyncConnectionQueue(connectionType);
			
			statusListener.onConnectionStatusChanged(connectionType, triggerSync() ? 16 : 17);
						
			List<Long> itemId = new ArrayList<Long>();
			List<Long> id = new ArrayList<Long>();
			
			List<SyncItem> events = null;
			
			// Works in batches of up to five pending read events. The local events are deleted
			// only when markMessageRead returns a non-null result.
			while ((events = syncItemDao.getPendingReadMessages(5)).size() > 0) {
				for (SyncItem item : events) {
					itemId.add(item.itemId);
					id.add(item.id);
				}
				
				if (null != store.markMessageRead(itemId))
					syncItemDao.deleteEventsWithIds(id);
				
				itemId.clear();
				id.clear();					
			}
					
		} finally {
			connectionManger.removeSyncConnectionQueue(connectionType);
			statusListener.onConnectionStatusChanged(connectionType, !triggerSync() ? 16 : 17);			
		}
	}
	
	private void sendPendingDeleteEvents() throws IOException{
		if(!syncItemDao.hasPendingDeleteItems()){
			Log2.d(IdleConnection.class, "PENDING DELETE ITEMS NOT FOUND."); //$NON-NLS-1$
			return;
		}
		
		try {			
			connectionManger.addSyncConnectionQueue(connectionType);
			
			statusListener.onConnectionStatusChanged(connectionType, triggerSync() ? 16 : 17);
						
			List<Long> itemId = new ArrayList<Long>();
			List<Long> id = new ArrayList<Long>();
			
			List<SyncItem> events = null;
			
			// Same batching as the read events, using up to five pending deletes and
			// markMessageDeleted.
			while ((events = syncItemDao.getPendingDeletedMessages(5)).size() > 0) {
				for (SyncItem item : events) {
					itemId.add(item.itemId);
					id.add(item.id);
				}
				
				if (null != store.markMessageDeleted(itemId))
					syncItemDao.deleteEventsWithIds(id);
				
				itemId.clear();
				id.clear();					
			}
					
		} finally {
			connectionManger.removeSyncConnectionQueue(connectionType);		
			statusListener.onConnectionStatusChanged(connectionType, !triggerSync() ? 16 : 17);			
		}
	}

	@Override
	public int execute() throws IOException {
		Log2.d(IdleConnection.class, "executing Idle connection."); //$NON-NLS-1$
		// A default of -1 for both keys marks a connection that has never stored its counters.
		ourPMcr = settings.getLongSetting("vma.ourmax.xmcr",-1L);
		ourSMcr = settings.getLongSetting("vma.ourmax.smcr",-1L);
		 //check for initial execution when MCR is not updated yet
		if (ourPMcr < 0 && ourSMcr < 0) {
			// On first run the mailbox's current highest counters become the starting point, so
			// earlier changes are not fetched through this path. The last UID is saved as well,
			// and tablets add a restore-online event.
			ourPMcr = mailbox.getPrimaryHighestMCR();
			ourSMcr = mailbox.getSecondaryHighestMCR();						
			final long maxUid = mailbox.getLastUid();
	        
			// save the mailbox MCR as our starting point
			settings.put("vma.ourmax.xmcr", ourPMcr);
			settings.put("vma.ourmax.smcr", ourSMcr);
			// Also save the highest UID when intially the client connects
			// to the server.
			settings.put("vma.fullsync.last.uid", maxUid);
			if (settings.isTablet()) {
				Log2.d(IdleConnection.class,
						" TABLET. ENABLING RESTORE ONLINE.");
				syncItemDao.addEventRestoreOnline();
			}
			Log2.d(IdleConnection.class,
					"Intial start of Idle connection.ourPMcr=" + ourPMcr
							+ ",ourSMcr=" + ourSMcr + ",Max UID=" + maxUid);
		}
		int ret = 0;

		XIdle xidle;
		try {
			// The thread is created once per execute and torn down in the outer finally.
			if (handlerThread == null) {
				
				// The first thread created is named threadName followed by -HANDLER-1.
				handlerThread = new HandlerThread(threadName + "-HANDLER-" + ++IdleConnection.handlerCount);
				handlerThread.start();
				changesHandler = new ChangesHandler(handlerThread.getLooper());
			}
			
			while (!isCancelled()) {
				try {
					long mboxPMcr = mailbox.getPrimaryHighestMCR();
					long mboxSMcr = mailbox.getSecondaryHighestMCR();						
					
					// Handle MCR updates
					Log2.d(getClass(), "MCR: mboxPMcr=" + mboxPMcr + ",ourPMcr=" + ourPMcr + ",mboxSMcr=" + mboxSMcr + ",ourSMcr=" + ourSMcr); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ 

			        // Fetches only if either mailbox counter is ahead of ours. If the mailbox
			        // shows P=12 and ours is 12, but S=6 against our 5, it still fetches.
			        if (mboxPMcr > ourPMcr || mboxSMcr > ourSMcr ) {
						fetchChanges();
			        } else {
						Log2.d(getClass(), "NO CHANGES FOUND, OUR stored MCR and mailbox MCR are same.");
					}

					// send pending events
					sendPendingReadEvents();
					sendPendingDeleteEvents();
					boolean done = false;
								
					while (!done && !isCancelled()) {
						
						// The refresh timer is set to expire 5000 ms before the store's idle
						// timeout; a 30000 ms timeout gives 25000 ms.
						enableRefreshTimer(this.store.getIdleTimeout() - 5000L);
						
						Log2.d(getClass(), "In Idle state.waiting for server respone."); //$NON-NLS-1$
						xidle = store.startXIDLE(ourPMcr,ourSMcr,true, this);
						
						Log2.d(getClass(), "Returning from Idle state.isAbortFromRefresh=" + isAbortFromRefresh + "xIdle=" + xidle); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						// A refresh abort re-enters idle with the same counters and skips both the
						// change check and the pending events.
						if (isAbortFromRefresh) {

							Log2.d(getClass(),
									"IDLE Abort from idle timer. continue idle"); //$NON-NLS-1$
							isAbortFromRefresh = false;
							continue;
						}

						Log2.d(getClass(), "IDLE Abort from XUPDATE/UIEVENTS");
						this.cancelRefreshTimer();
						// A server-side XUPDATE fetches changes right away. done then returns to
						// the outer loop, which checks the counters again and sends pending events
						// before idling.
						if (xidle.isXUpdate()) {
							// we have some changes.
							fetchChanges();
						}

						done = true;
					}				
				} catch (ProtocolException e) {
					// A protocol error is passed to handelProtocolError, and the outer loop starts
					// another pass unless the connection is cancelled.
					handelProtocolError(e);
				} finally {
					// Each pass ends with the flag cleared and the timer cancelled, so a stale
					// refresh cannot carry into the next pass.
					isAbortFromRefresh = false;
					this.cancelRefreshTimer();
				}
			}//end while !isCancelled()	
		} 
		finally {
			if (changesHandler != null) {
				// Quits the looper and drops both references, so the next execute builds a new
				// thread and handler.
				changesHandler.getLooper().quit();
				handlerThread.quit();
				handlerThread = null;
				changesHandler = null;
			}			
			
			Log2.d(IdleConnection.class,
					"return from Idle. background=" + settings.isApplicationInBackground() + ",cancel=" + isCancelled() + ",handlerThread=" + handlerThread + ",changesHandler=" + changesHandler);
		}
		// The result is always 0.
		return ret;
	}

	@Override
	public void onUpdate(Response data) {
		//do nothing
	}

	@Override
	public void onXTypeEvent(String type, ArrayList<String> recipients, boolean typing, Response data) {
		// Typing notifications go straight to the status listener without any local state change.
		Log2.d(IdleConnection.class, "onXTYPEEvent:" + type + ",receptions=" + recipients.toString() + "typing =" + typing); //$NON-NLS-1$ //$NON-NLS-2$
		statusListener.onTyping(type, recipients, typing);
	}
}
