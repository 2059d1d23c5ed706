/*
 * Drains a database queue of pending account, push-notification, auto-reply and subscriber-check
 * tasks by calling the provisioning client for each one on a background thread. execute pulls
 * batches of up to ten items from SyncItemDao and switches on each item's action. Each outcome
 * goes into a list of completed ids or a list of failed items. After each batch the completed ids
 * are deleted in one call and the failed items are updated in one call. The loop stops when a
 * fetch returns nothing or the thread is cancelled.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.http;

import app.platform.common.util.logging.Log2;

import android.content.Intent;

import com.pelvatix.bvolte.vzmsgs.sync.provisioning.ProvisionManager;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.VMAProvision;
import com.pelvatix.messaging.vzmsgs.common.AbstractAsyncThread;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.dao.SyncItemDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HttpTaskExecuter extends AbstractAsyncThread {
  public final static int SEND_CANCEL = 1;
  private VMAProvision manager;
  private AppSettings settings;
  private SyncItemDao syncItemDao;
  public HttpTaskExecuter(AppSettings settings, VMAProvision manager) {
    super("VMA_HTTP_TASK");

    this.settings = settings;
    this.syncItemDao = settings.getSyncItemDao();
    this.manager = manager;
  }

  @Override
  protected void destory() {

  }

  @Override
  protected void execute() {
    // Both lists are reused for every batch and cleared after they are written, so no outcome
    // carries into the next batch.
    List<Long> completed = new ArrayList<Long>();
    List<SyncItem> failed = new ArrayList<SyncItem>();
    Loop:
    while (!isCancelled()) {
      // Each pass takes at most ten items, and the loop exits only through an empty fetch or
      // cancellation, so it keeps running while the DAO still reports pending tasks.
      List<SyncItem> syncItems = syncItemDao.getHttpPendingTasks(10);
      if (syncItems.isEmpty()) {
        Log2.d(HttpTaskExecuter.class, "NO PENDING ITEMS FOUND.");
        break Loop;
      }

      // statusCode is shared by several cases below and reset to 0 for each batch; each case
      // assigns it before reading it.
      int statusCode = 0;

      for (SyncItem syncItem : syncItems) {
        switch (syncItem.action) {
          // A 9001 result removes the item with the completed batch; any other result defers it
          // with the failed batch.
          case ACCOUNT_DEPROVISION:
            if (ProvisionManager.VMA_PROVISION_OK == manager.deleteVMAAccount()) {
              completed.add(syncItem.id);
            } else {
              failed.add(syncItem);
            }
            break;

          case PUSH_GCM_TOKEN:
            // Without provisioning the token is not sent and the item falls through to the failed
            // list; a status that is neither OK nor a network error ends up there too.
            if (settings.isVmaProvisioned()) {
              statusCode = manager.registerPushTokenWithVMA(settings.getStringSettings("vma.push.gcm.token.tosend"));
              if (ProvisionManager.VMA_PROVISION_OK == statusCode) {
                completed.add(syncItem.id);
                break;
              } else if (ProvisionManager.VMA_PROVISION_NETWORK_ERROR == statusCode) {
                // A network error is written back at once with false instead of joining the
                // batched update below, which passes true.
                syncItemDao.updateFailedItem(syncItem, false);
                break;
              }
            }

            failed.add(syncItem);
            break;

          case ENABLE_GCM:
            int status;
            // If push is already on, the item completes without a server call; DISABLE_GCM mirrors
            // this for the off state.
            if (settings.isPushNotificationEnabled()) {
              Log2.d(HttpTaskExecuter.class, " Already enabled.");
              completed.add(syncItem.id);
            } else {
              status = manager.enablePushNotification();
              if (ProvisionManager.VMA_PROVISION_OK == status) {
                completed.add(syncItem.id);
              } else if (ProvisionManager.VMA_PROVISION_NETWORK_ERROR == status) {
                syncItemDao.updateFailedItem(syncItem, false);
              } else {
                failed.add(syncItem);
              }
            }
            break;

          case DISABLE_GCM:
            if (settings.isPushNotificationEnabled()) {
              status = manager.disablePushNotification();
              if (ProvisionManager.VMA_PROVISION_OK == status) {
                completed.add(syncItem.id);
              } else if (ProvisionManager.VMA_PROVISION_NETWORK_ERROR == status) {
                syncItemDao.updateFailedItem(syncItem, false);
              } else {
                failed.add(syncItem);
              }
            } else {
              completed.add(syncItem.id);
              Log2.d(HttpTaskExecuter.class, " Already disabled.");
            }
            break;

          case SYNC_AUTOREPLY:
            try {
              // An IOException from the settings sync is treated the same as a non-OK status.
              int autoReplyStatus = manager.syncMessagingAssistantsSettings(true);
              if (ProvisionManager.VMA_PROVISION_OK == autoReplyStatus) {
                completed.add(syncItem.id);
              } else {
                failed.add(syncItem);
              }
            } catch (IOException ie) {
              failed.add(syncItem);
            }
            break;

          case ENABLE_AUTOREPLY:
            try {
              statusCode = manager.enableAutoReply(settings.getAutoReplyMessage(), settings.getAutoReplyEndDate());
              if (ProvisionManager.VMA_PROVISION_OK == statusCode) {
                completed.add(syncItem.id);
                // The stored reply text and end date are cleared only after the server accepts
                // them; on a failure they stay in settings for the next attempt.
                settings.setAutoReplyEndDate(null);
                settings.setAutoReplyMessage(null);
              } else {
                failed.add(syncItem);
              }
            } catch (RuntimeException re) {
              re.printStackTrace();
              failed.add(syncItem);
            }
            break;

          case DISABLE_AUTOREPLY:
            statusCode = manager.disableAutoReply();
            if (ProvisionManager.VMA_PROVISION_OK == statusCode) {
              completed.add(syncItem.id);
            } else {
              failed.add(syncItem);
            }
            break;

          case CHECK_VOLTE:
            Log2.d(HttpTaskExecuter.class, "checkVolteUser()");

            int ret = manager.isVMASubscriber(settings.getMDN());
            Log2.d(HttpTaskExecuter.class, "checkVolteUser(), result:" + ret);
            // Only a network error leaves the check for another try; any other result, including a
            // non-subscriber answer, completes the item.
            if (ret == ProvisionManager.VMA_PROVISION_NETWORK_ERROR) {
              failed.add(syncItem);
              break;
            }
            // The status broadcast with extra x-status 29 goes out only when the server reports a
            // subscriber and the local volte flag is already true.
            if ((ret == ProvisionManager.VMA_PROVISION_VMA_SUBSCRIBER) && settings.getBooleanSetting("com.vzm.user.volte", false)) {
              Intent intent = new Intent("vzm.sync.STATUS");
              intent.putExtra("x-status", 29);
              settings.getContext().sendBroadcast(intent);
            }
            completed.add(syncItem.id);
            break;
        }
      }

      if (!completed.isEmpty()) {
        syncItemDao.deleteEventsWithIds(completed);
        completed.clear();
      }

      if (!failed.isEmpty()) {
        syncItemDao.updateFailedItems(failed, true);
        failed.clear();
      }
    }
  }
}
