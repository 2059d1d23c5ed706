/*
 * Downloads attachments for queued messages over an IMAP fetch connection and hands them to the
 * persister. execute moves deferred entries into the attachment queue and then repeatedly takes a
 * batch. It keeps only UIDs whose mapping has a nonzero local id and fetches attachments for those
 * UIDs in one store call. Each returned UID is matched to its first queue entry and saved through
 * persister.saveAttachments. Saved entries are deleted from the queue and unsaved ones are updated
 * as failed, and the loop stops on an empty batch or cancellation.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap;

import app.platform.common.util.logging.Log2;

import com.sun.mail.iap.ProtocolException;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.AbstractVMAMessagePersister;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncManager;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAAttachment;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.IMAPConnectionListener;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.mail.MessagingException;

/**
 * Download and Save Attachments.
 */
public class AttachementConnection extends AbstractIMAPConnection {

  private AbstractVMAMessagePersister persister;

  public AttachementConnection(AppSettings settings, SyncManager.IMAPConnectionManger manager, IMAPConnectionListener listener, AbstractVMAMessagePersister persister) {

    super(IMAPConnectionType.FETCH_ATTACHEMENT, settings, listener, false, manager);

    this.persister = persister;
  }

  @Override
  public int execute() throws IOException {
    syncItemDao.moveDefferedToAttachementQueue();
    Loop:
    while (!isCancelled()) {
      // The collections are rebuilt for every batch, so results from one batch are never written
      // twice.
      List<SyncItem> attachments = syncItemDao.getFetchAttachementsItems(MAX_FETCH_ATTACHMENT_QUEUE_SIZE);
      
      List<Long> uids;
      // ids of completed queue items
      List<Long> completed = new ArrayList<Long>();
      List<SyncItem> failed = new ArrayList<SyncItem>();
      Set<String> conversations = new HashSet<String>();

      if (attachments.isEmpty()) {
        break Loop;
      }

      uids = new ArrayList<Long>(attachments.size());
      for (SyncItem item : attachments) {
        if (null != item.convId) {
          conversations.add(item.convId);
        }

        // Here itemId holds the server UID. An id of 0 or less, a UID with no mapping, or a
        // mapping whose local id is 0 is put in completed, so its entry is deleted without a
        // fetch.
        if (item.itemId > 0) {
          // verify a mapping with a LUID exists for this UID, else delete
          // from attachment queue.
          VMAMapping vmaMapping;
          // The lock is held only for the lookup, so the mapping is looked up again after the
          // fetch and may differ by then.
          mapper.acquireWriteLock();
          try {
            vmaMapping = mapper.findMappingByUid(item.itemId);
          } finally {
            mapper.releaseWriteLock();
          }
          Log2.d(AttachementConnection.class, "attachment connection :saveAttachment findMappingByUid " + item.itemId + ", is :" + vmaMapping);
          if (vmaMapping != null && vmaMapping.getLuid() != 0) {
            uids.add(item.itemId);
          } else {
            completed.add(item.id);
            Log2.d("attachment connection saveAttachment No uid or luid found for attachement, delete entry");
          }
        } else {
          completed.add(item.id);
          Log2.d("attachment connection saveAttachment itemId is 0, delete entry");

        }
      }

      // perform fetch now
      if (uids.size() > 0) {
        ListIterator<Long> idIterator = uids.listIterator();
        // The store call takes a primitive array, so the boxed list is copied in order; for UIDs 7
        // and 9 the array is {7, 9}.
        long fetchUids[] = new long[uids.size()];
        int index = 0;
        while (idIterator.hasNext()) {
          fetchUids[index++] = idIterator.next();
        }

        try {
          Map<Long, List<VMAAttachment>> uidsToss = store.getAttachments(fetchUids);
          // UIDs the server does not return get no result here, and their entries are marked
          // failed below.
          if (null != uidsToss && uidsToss.size() > 0) {
            Set<Long> uidsToProcsess = uidsToss.keySet();
            for (Long uid : uidsToProcsess) {
              Log2.d("attachment connection: next uid = " + uid);

              List<VMAAttachment> attchs = uidsToss.get(uid);
              VMAMapping vmaMapping;
              mapper.acquireWriteLock();
              try {
                vmaMapping = mapper.findMappingByUid(uid);
              } finally {
                mapper.releaseWriteLock();
              }

              Log2.d("attachment connection: got mapping = " + vmaMapping);
              // A UID whose mapping lost its local id since the pre-check gets no result here and
              // is caught by the sweep below.
              if (vmaMapping != null && vmaMapping.getLuid() != 0) {
                SyncItem si = null;
                for (SyncItem sItem : attachments) {
                  // The first queue item with this UID is used, so any duplicate entries for the
                  // same UID are marked failed below.
                  if (sItem.itemId == uid) {
                    si = sItem;
                    break;
                  }
                }
                Log2.d("attachment connection: got sI = " + si);

                if (si != null) {
                  // saveAttachments decides the outcome: true deletes the entry, false marks it
                  // failed.
                  boolean handled = persister.saveAttachments(si, vmaMapping, attchs);
                  if (handled) {
                    Log2.d("adding to completed uid = " + uid);
                    completed.add(si.id);
                  } else {
                    failed.add(si);
                  }
                }
              }
            }
          }
          // completed.contains compares boxed ids by value, so entries already deleted by the
          // pre-check are skipped by this sweep.
          for (SyncItem item : attachments) {
            if (!completed.contains(item.id) && !failed.contains(item)) {
              failed.add(item);
            }
          }
        } catch (ProtocolException pe) {
          Log2.error(AttachementConnection.class, pe);
          // something went wrong. mark all them failed items so that they
          // can be retried.
          ArrayList<SyncItem> pendingAttachs = new ArrayList<SyncItem>();
          for (SyncItem item : attachments) {
            pendingAttachs.add(item);
          }

          handleProtocolException(pendingAttachs, pe);
        } catch (MessagingException me) {
          Log2.error(AttachementConnection.class, me);

          // something went wrong. mark all them failed items so that they
          // can be retried.
          for (SyncItem item : attachments) {
            // Every entry of the batch is marked failed, including any already listed as completed
            // by the pre-check.
            failed.add(item);
          }
        }
      }

      if (!completed.isEmpty()) {
        // process attachment queue
        Log2.d(AttachementConnection.class, "completed = " + completed);
        // Deletes and updates happen once per batch, after all fetch outcomes are known.
        int rows = syncItemDao.deleteEventsWithIds(completed);
        Log2.d(AttachementConnection.class, rows + " deleted from Attachment queue.");

        completed.clear();
      }

      if (!failed.isEmpty()) {
        int rows = syncItemDao.updateFailedItems(failed, true);
        Log2.d(AttachementConnection.class, rows + " failed from Attachment queue.");

        failed.clear();
      }
    }
    return 0;
  }

  @Override
  public boolean hasPendingTask() {
    return syncItemDao.hasPendingAttachments();
  }

  @Override
  protected void shutdown() {
    // Sign-out is attempted only while the store reports a live connection.
    if (null != store && store.isConnected()) {
      store.signout();
    }
  }

  @Override
  protected void refreshConnection() {
    // do nothing.
  }

  @Override
  protected void markPendingItemsAsFailed() {
    // do nothing.
  }

  @Override
  public boolean triggerSync() {
    return true;
  }
}
