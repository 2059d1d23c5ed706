/*
 * Declares the queue's operations without implementing them. Single-item add methods return a long
 * and batch adds an int; the get methods return lists, most of them capped by a limit argument;
 * the has and is methods answer yes or no; and the delete, move and update methods return an int.
 * The SyncItemListener registered through setSyncItemChangesListener is the hook this interface
 * offers for other code to learn of new items.
 */
package com.pelvatix.messaging.vzmsgs.provider.dao;

import com.pelvatix.messaging.vzmsgs.handset.model.CancelMessage;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemAction;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemPriority;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemType;

import java.util.List;
import java.util.Set;

/**
 * Queue of the work for the message store connections, kept in the sync_items table.
 */
public interface SyncItemDao {

    /**
     * Told of each item added to the queue, so the connection that owns its action can start.
     */
    public interface SyncItemListener {
        public void onNewSyncItem(ItemAction action);

        /**
         * The set form carries several actions in one call, beside the form for a single action.
         */
        public void onNewSyncItem(Set<ItemAction> actions);
    }

    /**
     * Takes a single listener, not one of many.
     */
    public void setSyncItemChangesListener(SyncItemListener listener);

    public long addEvent(SyncItem item);

    public int addEventInBatch(List<SyncItem> items);

    /**
     * Differs from the one-argument form only by the notify flag.
     */
    public int addEventInBatch(List<SyncItem> items, boolean notify);

    public long addSendSmsEvent(long luid, boolean overWifi);

    public long addSendMmsEvent(long luid, boolean hasAttachment, boolean overWifi);

    public long addReadEvent(long uid, ItemPriority priority);

    public long addDeleteEvent(long uid, ItemPriority priority);

    public long addFetchMessageEvent(long uid, ItemPriority priority, boolean headersOnly);

    public long addFetchMessageFallBackEvent(long luid, ItemPriority priority);

    /**
     * Unlike the other fetch adds, this one takes the ItemAction, a notify flag and a convId from
     * the caller.
     */
    public long addFetchAttachmentEvent(long uid, ItemPriority priority, String convId, boolean notify,
            ItemAction action);

    public long addHttpEvent(ItemAction action, ItemPriority priority);

    public long addStarbuckHttpEvent(ItemAction action, ItemPriority priority, long id);

    public long addCancelFlagEvent(String from, String msgId, ItemType type, long uid);

    public long addConversationDelete(String recipients, long maxUid);

    public long addEventFullSync();

    public long addEventRestoreOnline();

    public long addEventConfirmRestoreOnline();

    public int addBackupEvent();

    public int deleteEvent(long id);

    public int deleteEvent(ItemAction action);

    /**
     * Mind the order of the bounds: max comes before min.
     */
    public int deleteEvents(ItemPriority max, ItemPriority min);

    public int deleteEventsWithIds(List<Long> ids);

    public int deleteEventsWithUids(List<Long> uids);

    public int deleteFullSyncEvent();

    public int deleteAutoReplyEvents();

    public int deleteEnablePush();

    public int deleteDisablePush();

    public int deleteCancelMsgEvent(long id);

    public List<SyncItem> getSendItems(int limit);

    public List<SyncItem> getFetchItems(int limit);

    public List<SyncItem> getFetchAttachementsItems(int limit);

    /**
     * The only get method without a limit argument.
     */
    public List<SyncItem> getFetchAttachementsRestoreItems();

    public List<SyncItem> getHttpPendingTasks(int limit);

    public List<SyncItem> getPendingReadMessages(int limit);

    public List<SyncItem> getPendingDeletedMessages(int limit);

    public Set<ItemAction> getUniqueItemActions();

    public boolean hasAnyPendingItem(ItemAction action);

    /**
     * Adds an includeDeffered flag that the one-argument form does not take.
     */
    public boolean hasAnyPendingItem(ItemAction action, boolean includeDeffered);

    public boolean hasPendingSendItems();

    public boolean hasSendDefferedItems();

    public boolean hasPendingFetchItems();

    public boolean hasPendingAttachments();

    public boolean hasPendingReadItems();

    public boolean hasPendingDeleteItems();

    public boolean isQueuedForFetch(long uid);

    public boolean isQueuedForHeaderFetch(long uid);

    public int moveDefferedToSendQueue();

    public int moveDefferedToFetchQueue();

    public int moveDefferedToAttachementQueue();

    public int updateDefferedItemsBackToQueue();

    public int updateSyncItem(SyncItem item);

    /**
     * The single and list forms take the same deffer flag, so every item of a batch is handled the
     * same way.
     */
    public int updateFailedItem(SyncItem item, boolean deffer);

    public int updateFailedItems(List<SyncItem> items, boolean deffer);

    /**
     * Takes a CancelMessage rather than a SyncItem, together with a delete flag.
     */
    public int updateCancelMsg(CancelMessage msg, boolean delete);
}
