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
 * The full sync connection: while a FULLSYNC item is queued it indexes the phone's SMS for
 * matching, caches the store's conversations and queues the header fetch of their messages, newest
 * first, up to the full sync limit. The FULLSYNC item is removed once every conversation is done.
 */
public class InitialSyncConnection extends InitialSync {

    public InitialSyncConnection(AppSettings settings, IMAPConnectionListener listener,
            SyncManager.IMAPConnectionManger connectionManger) {
        super(IMAPConnectionType.FULLSYNC, settings, listener, connectionManger);
    }

    /** The newest message of each conversation is fetched first. */
    @Override
    protected SyncItem createSyncItem(VMAXconvFetchResponse msgFetchResponse, int i) {
        SyncItem item = new SyncItem();
        item.type = SyncItem.ItemType.VMA_MSG;
        item.itemId = msgFetchResponse.getUid();
        item.action = ItemAction.FETCH_MESSAGE_HEADERS;
        item.priority = (i == 0) ? ItemPriority.FULLSYNC_MAX : ItemPriority.FULLSYNC_MIN;
        return item;
    }

    @Override
    public boolean hasPendingTask() {
        return syncItemDao.hasAnyPendingItem(ItemAction.FULLSYNC);
    }

    @Override
    public int execute() throws IOException {
        Log2.d(InitialSyncConnection.class, "execute");
        try {
            if (!isAllSmsIndexed()) {
                createMappingForExistingSms();
            }
            cacheConversations();
            if (!isCancelled() && enqueueAllUidsForMapping()) {
                Log2.d(InitialSyncConnection.class, "execute: full sync queued");
                syncItemDao.deleteFullSyncEvent();
            }
        } catch (ProtocolException e) {
            handelProtocolError(e);
        } catch (OperationApplicationException e) {
            Log2.error(InitialSyncConnection.class, "execute: caching conversations", e);
        } catch (RemoteException e) {
            Log2.error(InitialSyncConnection.class, "execute: caching conversations", e);
        }
        return 0;
    }

    @Override
    public boolean triggerSync() {
        return true;
    }

    /** The FULLSYNC item stays queued and is picked up again on the next run. */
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
            Log2.error(InitialSyncConnection.class, "refreshConnection", e);
        }
    }

    @Override
    protected void shutdown() {
        signout();
    }
}
