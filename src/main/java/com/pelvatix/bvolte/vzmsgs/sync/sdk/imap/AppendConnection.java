/*
 * Sends queued outgoing SMS and MMS messages over an IMAP append connection and records the
 * server's message ids. execute first moves deferred items into the send queue, then takes batches
 * of five and routes each one to sendSms or sendMms. It deletes, retries or fails the queue entry
 * based on the boolean result and any exception. Both senders skip items that already have a
 * message id in the mapper and send through the store. Under the mapper's write lock they then
 * create or update the mapping, and they move the local message to the sent folder. A server
 * status of 451, 453, 454, 458 or 460 marks the message send-failed and reports it to the
 * listener.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap;

import app.platform.common.util.logging.Log2;

import com.sun.mail.iap.ProtocolException;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.Source;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncManager;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.IMAPConnectionListener;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.PDUDao;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.pdu.PDUDaoImpl;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppendConnection extends AbstractIMAPConnection {

  private PDUDao pduDao;
  /**
   * 1 when the settings report a handset, otherwise 2; stamped on every outgoing message and on
   * updated sent mappings.
   */
  private int transportType;//Handset/tablet

  public AppendConnection(AppSettings settings, SyncManager.IMAPConnectionManger manager, IMAPConnectionListener listener) {

    super(IMAPConnectionType.APPEND, settings, listener, true, manager);

    this.pduDao = new PDUDaoImpl(settings.getContext());
    transportType = (settings.isHandset()) ? 1 : 2;
  }

  private boolean handleSendError(ProtocolException pe, SyncItem item) {
    boolean retVal = false;
    // The code is parsed from the rest of the server response, and the listener receives 9000 plus
    // that code, so 460 becomes 9460. Any code outside the five cases returns false without
    // touching the item.
    int statusCode = store.getStatusCode(pe.getResponse().getRest());
    switch (statusCode) {
      case 460:
        retVal = true;
        markAsFailed(item);
        statusListener.onMessageSendError(item, 9460);
        break;
      case 458:
        retVal = true;
        markAsFailed(item);
        statusListener.onMessageSendError(item, 9458);
        break;
      case 454:
        retVal = true;
        markAsFailed(item);
        statusListener.onMessageSendError(item, 9454);
        break;
      case 453:
        retVal = true;
        markAsFailed(item);
        statusListener.onMessageSendError(item, 9453);
        break;
      case 451:
        retVal = true;
        markAsFailed(item);
        statusListener.onMessageSendError(item, 9451);
        break;
    }

    return retVal;
  }

  /**
   * Must list the same codes as handleSendError, because callers reach that method only after this
   * returns true.
   */
  private boolean isSendItemError(ProtocolException pe) {
    int statusCode = store.getStatusCode(pe.getResponse().getRest());
    switch (statusCode) {
      case 460:
      case 458:
      case 454:
      case 453:
      case 451:
        return true;
    }
    return false;
  }

  /**
   * Anything not reported as SMS is treated as MMS here, unlike markPendingItemsAsFailed, which
   * checks isMMS explicitly.
   */
  private void markAsFailed(SyncItem item) {
    if (item.isSMS()) {
      pduDao.moveSMStoSendFailed(item.itemId, 4);
    } else {
      pduDao.moveMMStoSendFailed(item.itemId, 224);
    }
  }

  private boolean sendMms(SyncItem syncItem) throws IOException {
    boolean sent = false;

    Log2.d(AppendConnection.class, "sendMms: syncItem = " + syncItem);

    long itemId = syncItem.itemId;

    // An existing message id for this local id means the message went out before, so true is
    // returned and execute deletes the queue entry without resending.
    if (mapper.getMessageId(itemId) == null) {
      // now get mms from content provider
      VMAMessage mms = pduDao.getMms(itemId);

      if (mms != null) {
        try {
          mms.setMessageId(getTempSendMessageId(syncItem, mms));
          mms.setMessageType(2);
          mms.setMessageSource(Source.IMAP);
          mms.setTransportType(transportType);

          String messageId = store.sendMMS(mms);

          if (messageId == null) {
            sent = false;
            Log2.d(getClass(), "sendMms: send failed, returing false");
          } else {
            Log2.d(getClass(), "sendMms: MMS sent, messageId=" + messageId);

            mms.setMessageId(messageId);
            // The lookup and the create-or-update happen under one write lock so no other writer
            // can add a mapping for this local id in between.
            mapper.acquireWriteLock();
            try {
              VMAMapping vmaMapping = mapper.findMappingByLuid(itemId);
              if (vmaMapping == null) {
                mapper.createSentMapping(mms);
              } else {
                mapper.updateSentMessage(vmaMapping.getId(), messageId, transportType);
              }
            } finally {
              mapper.releaseWriteLock();
            }

            // move to sent.
            pduDao.moveMMStoSent(itemId, messageId, 128);
            sent = true;
          }
        } catch (ProtocolException pe) {
          Log2.error(AppendConnection.class, "sendMms: send failed, returing false, error=" + pe.getMessage(), pe);
          // Unlike sendSms, a protocol error that is not an item error is handled here and false
          // is returned, so execute counts it as a retry instead of catching it.
          if (!isSendItemError(pe)) {
            handelProtocolError(pe);
          } else {
            boolean handled = handleSendError(pe, syncItem);
            if (handled) {
              // return true or we keep track of send error counts and
              // return true if count is exceeded.
              sent = true;
            }
          }
        }
      } else {
        // A missing local message returns true so its queue entry is deleted rather than retried.
        Log2.d(AppendConnection.class, "sendMms: msg not found, returing true.");
        sent = true;
      }
    } else {
      Log2.d(AppendConnection.class, "sendMms: msg already sent, returning true");
      sent = true;
    }
    return sent;
  }

  private boolean sendSms(SyncItem syncItem) throws ProtocolException,
      IOException {
    boolean sent = false;

    Log2.d(AppendConnection.class, "sendSms: syncItem = " + syncItem);

    long itemId = syncItem.itemId;

    if (mapper.getMessageId(itemId) == null) {
      // now get sms from content provider
      VMAMessage sms = pduDao.getSMS(syncItem.itemId);
      if (sms != null) {
        try {
          sms.setMessageId(getTempSendMessageId(syncItem, sms));
          sms.setMessageType(1);
          sms.setMessageSource(Source.IMAP);
          sms.setTransportType(transportType);

          // move sms to outbox.
          pduDao.moveSMStoOutbox(syncItem.itemId);

          Log2.d(getClass(), "sendSms: addrs = " + sms.getToAddrs());

          String messageId = store.sendSMS(sms);

          if (messageId != null) {
            Log2.info(getClass(), "sendSms: messageId=" + messageId);

            // move it to sent folder.
            pduDao.moveSMStoSent(itemId, -1);
            sms.setMessageId(messageId);
            mapper.acquireWriteLock();
            try {
              VMAMapping vmaMapping = mapper.findMappingByLuid(itemId);
              if (vmaMapping == null) {
                mapper.createSentMapping(sms);
              } else {
                mapper.updateSentMessage(vmaMapping.getId(), messageId, transportType);
              }
            } finally {
              mapper.releaseWriteLock();
            }
            sent = true;
          } else {
            sent = false;
            Log2.d(getClass(), "sendSms: send failed, returing false");
          }
        } catch (ProtocolException pe) {
          Log2.error(AppendConnection.class, "sendSms: send failed, returing false, error=" + pe.getMessage(), pe);
          if (!isSendItemError(pe)) {
            // Protocol errors that are not item errors go up to execute, which passes them to
            // handelProtocolError and updates the item with true.
            throw pe;
          } else {
            // For every code isSendItemError accepts, handleSendError returns true, so the entry
            // is deleted after the message is marked failed.
            sent = handleSendError(pe, syncItem);
          }
        }
      } else {
        Log2.d(AppendConnection.class, "sendSms: not found in database, returing true");
        sent = true;
      }
    } else {
      Log2.d(AppendConnection.class, "sendSms: msg already sent, returning true");
      sent = true;
    }
    return sent;
  }

  protected String getTempSendMessageId(SyncItem item, VMAMessage msg) {
    // Built from the queue item's id, its type and the message time in milliseconds; for itemId
    // 42, type 1 and time 5000 the result is 42-1-5000.
    return String.valueOf(item.itemId + "-" + item.type + "-" + msg.getMessageTime().getTime());
  }

  @Override
  public int execute() throws IOException {
    Log2.d(AppendConnection.class, "execute");

    // Deferred entries rejoin the send queue before the first batch, so they are sent in this same
    // run.
    syncItemDao.moveDefferedToSendQueue();

    boolean success = false;

    Loop:
    while (!isCancelled()) {
      List<SyncItem> sendItems = syncItemDao.getSendItems(5);
      if (sendItems.size() <= 0) {
        Log2.d(AppendConnection.class, "No Items in send queue.");
        break Loop;
      }

      for (SyncItem syncItem : sendItems) {
        try {
          if (syncItem.isSMS()) {
            success = sendSms(syncItem);
          } else if (syncItem.isMMS()) {
            success = sendMms(syncItem);
          } else {
            // Entries that are neither SMS nor MMS are left untouched in the queue.
            continue;
          }

          // Now Everything went well. remove from the queue or update retry count.
          if (success) {
            syncItemDao.deleteEvent(syncItem.id);
          } else {
            // After more than three retries a false result marks the message failed and removes the
            // queue entry.
            if (syncItem.retryCount >= 3) {
              markAsFailed(syncItem);
              syncItemDao.deleteEvent(syncItem.id);
            } else {
              syncItemDao.updateFailedItem(syncItem, true);
            }
          }

        } catch (ProtocolException pex) {
          handelProtocolError(pex);

          Log2.error(AppendConnection.class, "Failed to send item=" + syncItem + ",error=" + pex.getMessage(), pex);

          syncItemDao.updateFailedItem(syncItem, true);
        } catch (IOException ex) {
          Log2.error(AppendConnection.class, "Failed to send item=" + syncItem + ",error=" + ex.getMessage(), ex);

          syncItemDao.updateFailedItem(syncItem, false);
          // An IOException updates the item with false and is rethrown, which ends this run and
          // leaves the rest of the batch unprocessed; other exceptions only update the item and
          // move on.
          throw ex;
        } catch (Exception ex) {
          Log2.error(AppendConnection.class, "Failed to send item=" + syncItem + ",error=" + ex.getMessage(), ex);

          syncItemDao.updateFailedItem(syncItem, true);
        }
      }
    }
    return 0;
  }

  @Override
  public boolean hasPendingTask() {
    // A non-empty typingQueue also counts as pending, as do deferred send items that execute moves
    // back into the queue first.
    return (syncItemDao.hasPendingSendItems() || !typingQueue.isEmpty() || syncItemDao.hasSendDefferedItems());
  }

  @Override
  protected void shutdown() {
    if (null != store && store.isConnected()) {
      store.signout();
    }
  }

  @Override
  protected void refreshConnection() {
    Log2.d(AppendConnection.class, "refreshConnection()");

    try {
      if (null != store && store.isConnected()) {
        // A CAPABILITY command is sent only on a live connection; an IOException is dropped, while
        // a protocol error goes to handelProtocolError.
        store.capability();
      } else {
        Log2.d(getClass(), "IGNORING Refresh. NO IMAP Connection found.");
      }
    } catch (ProtocolException pe) {
      handelProtocolError(pe);
    } catch (IOException e) {
      // ignored.
    }
  }

  @Override
  protected void markPendingItemsAsFailed() {
    if (hasPendingTask()) {
      // The loop ends only when getSendItems returns an empty batch, so it depends on
      // updateFailedItems removing these items from that query's results.
      while (true) {
        ArrayList<SyncItem> failed = new ArrayList<SyncItem>();
        List<SyncItem> sendItems = syncItemDao.getSendItems(5);
        if (sendItems.isEmpty()) {
          break;
        }

        for (SyncItem syncItem : sendItems) {
          failed.add(syncItem);

          if (syncItem.isSMS()) {
            pduDao.moveSMStoSendFailed(syncItem.itemId, 4);
          } else if (syncItem.isMMS()) {
            pduDao.moveMMStoSendFailed(syncItem.itemId, 224);
          }
        }

        syncItemDao.updateFailedItems(failed, true);
      }
    }
  }

  @Override
  public boolean triggerSync() {
    return true;
  }
}
