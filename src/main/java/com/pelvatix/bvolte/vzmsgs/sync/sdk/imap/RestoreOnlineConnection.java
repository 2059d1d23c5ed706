package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap;

import app.platform.common.util.logging.Log2;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.sun.mail.iap.ProtocolException;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncManager;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VMAXconvFetchResponse;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.IMAPConnectionListener;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemAction;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemPriority;

import java.io.IOException;

/**
 * The online restore connection: once the user confirmed the restore (a RESTORE_ONLINE item), it
 * caches the store's conversations and queues the restore of all their messages, newest first. A
 * CONFIRM_RESTORE_ONLINE item asks the user first. The RESTORE_ONLINE item is removed once every
 * conversation is queued.
 */
public class RestoreOnlineConnection extends InitialSync {

    /** Status the UI gets to ask the user whether to restore the messages of the store. */
    public static final int CONFIRM_RESTORE = 112;

    public RestoreOnlineConnection(AppSettings settings, IMAPConnectionListener listener,
            SyncManager.IMAPConnectionManger connectionManger) {
        super(IMAPConnectionType.RESTORE_ONLINE, settings, listener, connectionManger);
    }

    /** The newest message of each conversation is fetched first. */
    @Override
    protected SyncItem createSyncItem(VMAXconvFetchResponse msgFetchResponse, int i) {
        SyncItem item = new SyncItem();
        item.type = SyncItem.ItemType.VMA_MSG;
        item.itemId = msgFetchResponse.getUid();
        item.action = ItemAction.RESTORE;
        item.priority = (i == 0) ? ItemPriority.RESTORE_MAX : ItemPriority.RESTORE_MIN;
        return item;
    }

    @Override
    public boolean hasPendingTask() {
        return syncItemDao.hasAnyPendingItem(ItemAction.RESTORE_ONLINE)
                || syncItemDao.hasAnyPendingItem(ItemAction.CONFIRM_RESTORE_ONLINE);
    }

    @Override
    public int execute() throws IOException {
        Log2.d(RestoreOnlineConnection.class, "execute");
        if (!syncItemDao.hasAnyPendingItem(ItemAction.RESTORE_ONLINE)) {
            // The restore waits for the user: the confirmation request goes to the UI once.
            syncItemDao.deleteEvent(ItemAction.CONFIRM_RESTORE_ONLINE);
            statusListener.requestUserConfirmation(CONFIRM_RESTORE);
            return 0;
        }
        try {
            cacheConversations();
            if (!isCancelled() && enqueueAllUidsForRestore()) {
                Log2.d(RestoreOnlineConnection.class, "execute: restore queued");
                syncItemDao.deleteEvent(ItemAction.RESTORE_ONLINE);
            }
        } catch (ProtocolException e) {
            handelProtocolError(e);
        } catch (OperationApplicationException e) {
            Log2.error(RestoreOnlineConnection.class, "execute: caching conversations", e);
        } catch (RemoteException e) {
            Log2.error(RestoreOnlineConnection.class, "execute: caching conversations", e);
        }
        return 0;
    }

    @Override
    public boolean triggerSync() {
        return true;
    }

    /** The RESTORE_ONLINE item stays queued and is picked up again on the next run. */
    @Override
    protected void markPendingItemsAsFailed() {
    }

    @Override
    protected void refreshConnection() {
        try {
            if (store != null && store.isConnected()) {
                store.capability();
            }
        } catch (ProtocolException pe) {
            handelProtocolError(pe);
        } catch (IOException e) {
            Log2.error(RestoreOnlineConnection.class, "refreshConnection", e);
        }
    }

    @Override
    protected void shutdown() {
        signout();
    }
}
