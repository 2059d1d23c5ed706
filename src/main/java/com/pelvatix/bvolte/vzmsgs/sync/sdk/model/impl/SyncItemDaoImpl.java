/*
 * Keeps the engine's queue of sync work as rows reached through SqliteWrapper on
 * SyncItem.CONTENT_URI, plus cancel-message rows under CancelMessage.CONTENT_URI. The add methods
 * build a SyncItem, turn it into column values with toValues and insert it, then tell the
 * registered SyncItemListener which actions arrived so the matching work can start. The read
 * methods build WHERE clauses from actionIn lists joined with the ACTIVE or DEFFERED filter, and
 * read rows back in ORDER with fromCursor. updateFailedItem parks an item at DEFFERED while saving
 * its priority, and the moveDeffered methods restore it, so every ACTIVE read skips the item until
 * then.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.model.impl;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.messaging.vzmsgs.handset.model.CancelMessage;
import com.pelvatix.messaging.vzmsgs.provider.ApplicationProvider;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemAction;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemPriority;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemType;
import com.pelvatix.messaging.vzmsgs.provider.dao.SyncItemDao;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import app.platform.common.util.logging.Log2;

/**
 * The sync queue kept in the sync_items table of the engine's provider. Items are picked highest
 * priority first, then oldest first; a failed item may be deferred (its priority kept in
 * last_priority and set to DEFFERED) until it is moved back to its queue.
 */
public class SyncItemDaoImpl implements SyncItemDao {

    /**
     * Rows come back highest priority first and, within one priority, by insertion id. For
     * example, ids 4 and 2 at one priority and id 9 at a higher one are read as 9, 2, 4.
     */
    private static final String ORDER = SyncItem.PRIORITY + " DESC, " + SyncItem._ID + " ASC";

    /**
     * Only rows with a priority above DEFFERED count as queued work. Deferred rows, and any
     * priority below it, are left out of every read that adds this filter.
     */
    private static final String ACTIVE = SyncItem.PRIORITY + ">" + ItemPriority.DEFFERED.getValue();

    /**
     * Matches exactly the parked rows, the ones moveDefferedBack and hasSendDefferedItems look
     * for.
     */
    private static final String DEFFERED = SyncItem.PRIORITY + "=" + ItemPriority.DEFFERED.getValue();

    private final Context context;
    /**
     * Not final and read without locking. The notifying code copies it into a local first, so the
     * null check and the call see the same listener even if it is replaced in between.
     */
    private SyncItemListener listener;

    public SyncItemDaoImpl(Context context) {
        this.context = context;
    }

    @Override
    public void setSyncItemChangesListener(SyncItemListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when no listener is set. The row is still in the table and the next read finds
     * it.
     */
    private void notifyNewItem(ItemAction action) {
        SyncItemListener l = listener;
        if (l != null) {
            l.onNewSyncItem(action);
        }
    }

    /**
     * Builds a filter on the action column from the actions' integer codes. For example, two
     * actions with codes a and b give "ACTION IN (a,b)".
     */
    private static String actionIn(ItemAction... actions) {
        StringBuilder sb = new StringBuilder(SyncItem.ACTION + " IN (");
        for (int i = 0; i < actions.length; i++) {
            sb.append(i > 0 ? "," : "").append(actions[i].getValue());
        }
        return sb.append(')').toString();
    }

    /**
     * Computed once when the class loads. It covers SMS and MMS sends, both plain and over Wi-Fi.
     */
    private static final String SEND_ACTIONS = actionIn(ItemAction.SEND_SMS, ItemAction.SEND_MMS,
            ItemAction.SEND_SMS_OVER_WIFI, ItemAction.SEND_MMS_OVER_WIFI);

    /**
     * The fetch queue shared by getFetchItems, hasPendingFetchItems and moveDefferedToFetchQueue.
     */
    private static final String FETCH_ACTIONS = actionIn(ItemAction.FETCH_MESSAGE, ItemAction.FETCH_MESSAGE_HEADERS,
            ItemAction.FETCH_MESSAGE_WIFI, ItemAction.RESTORE);

    /**
     * Actions read together by getHttpPendingTasks and left out of the send and fetch lists.
     */
    private static final String HTTP_ACTIONS = actionIn(ItemAction.ENABLE_GCM, ItemAction.DISABLE_GCM,
            ItemAction.PUSH_GCM_TOKEN, ItemAction.CHECK_VOLTE, ItemAction.CHECK_GIFTING, ItemAction.GET_STARBUCK_CODE,
            ItemAction.ENABLE_AUTOREPLY, ItemAction.DISABLE_AUTOREPLY, ItemAction.SYNC_AUTOREPLY,
            ItemAction.ACCOUNT_DEPROVISION);

    /**
     * Maps an item to every stored column except _id. Type falls back to VMA_MSG and last_priority
     * to the current priority when unset. Action and priority must be non-null, or getValue throws
     * a NullPointerException.
     */
    private static ContentValues toValues(SyncItem item) {
        ContentValues values = new ContentValues();
        values.put(SyncItem.LUID, item.itemId);
        values.put(SyncItem.TYPE, item.type != null ? item.type.getValue() : ItemType.VMA_MSG.getValue());
        values.put(SyncItem.ACTION, item.action.getValue());
        values.put(SyncItem.PRIORITY, item.priority.getValue());
        values.put(SyncItem.LAST_PRIORITY, (item.lastPriority != null ? item.lastPriority : item.priority).getValue());
        values.put(SyncItem.RETRY_COUNT, item.retryCount);
        values.put(SyncItem.CONVERSATION_ID, item.convId);
        return values;
    }

    /**
     * Reverses toValues for the row under the cursor and also fills id, so the item can later be
     * updated or deleted by it. A missing column throws IllegalArgumentException from
     * getColumnIndexOrThrow.
     */
    private static SyncItem fromCursor(Cursor c) {
        SyncItem item = new SyncItem();
        item.id = c.getLong(c.getColumnIndexOrThrow(SyncItem._ID));
        item.itemId = c.getLong(c.getColumnIndexOrThrow(SyncItem.LUID));
        item.type = ItemType.toType(c.getInt(c.getColumnIndexOrThrow(SyncItem.TYPE)));
        item.action = ItemAction.toAction(c.getInt(c.getColumnIndexOrThrow(SyncItem.ACTION)));
        item.priority = ItemPriority.toPriority(c.getInt(c.getColumnIndexOrThrow(SyncItem.PRIORITY)));
        item.lastPriority = ItemPriority.toPriority(c.getInt(c.getColumnIndexOrThrow(SyncItem.LAST_PRIORITY)));
        item.retryCount = c.getInt(c.getColumnIndexOrThrow(SyncItem.RETRY_COUNT));
        item.convId = c.getString(c.getColumnIndexOrThrow(SyncItem.CONVERSATION_ID));
        return item;
    }

    /**
     * Leaves id, lastPriority, retryCount and convId at their defaults, so toValues stores
     * last_priority equal to priority.
     */
    private static SyncItem newItem(long itemId, ItemType type, ItemAction action, ItemPriority priority) {
        SyncItem item = new SyncItem();
        item.itemId = itemId;
        item.type = type;
        item.action = action;
        item.priority = priority;
        return item;
    }

    /**
     * A limit of zero or less reads every match. A positive limit is appended to the sort clause;
     * for example, limit 5 gives "... ASC LIMIT 5".
     */
    private List<SyncItem> query(String where, int limit) {
        List<SyncItem> items = new ArrayList<SyncItem>();
        Cursor c = SqliteWrapper.query(context, SyncItem.CONTENT_URI, null, where, null,
                limit > 0 ? ORDER + " LIMIT " + limit : ORDER);
        // A null cursor yields an empty list rather than an error. The cursor is closed even if
        // fromCursor throws.
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    items.add(fromCursor(c));
                }
            } finally {
                c.close();
            }
        }
        return items;
    }

    /**
     * True when at least one row matches. It asks for a count instead of reading the rows.
     */
    private boolean exists(String where) {
        return SqliteWrapper.getCount(context, SyncItem.CONTENT_URI, where, null, null) > 0;
    }

    private int delete(String where) {
        return SqliteWrapper.delete(context, SyncItem.CONTENT_URI, where, null);
    }

    /**
     * Joins the ids with commas; for example, [3, 7] on _id gives "_id IN (3,7)". The deleting
     * callers return 0 for an empty list before calling this, so no empty IN list is built.
     */
    private static String idsIn(String column, List<Long> ids) {
        return column + " IN (" + TextUtils.join(",", ids) + ")";
    }

    // adding

    @Override
    public long addEvent(SyncItem item) {
        // Inserts one row. The new row id is the last path segment of the returned URI.
        android.net.Uri uri = SqliteWrapper.insert(context, SyncItem.CONTENT_URI, toValues(item));
        Log2.d(SyncItemDaoImpl.class, "addEvent: " + item + ", uri = " + uri);
        // A failed insert returns -1 and no listener is told.
        if (uri == null) {
            return -1;
        }
        // Written back into the item so the caller can later update or delete this row by id.
        item.id = Long.parseLong(uri.getLastPathSegment());
        notifyNewItem(item.action);
        return item.id;
    }

    @Override
    public int addEventInBatch(List<SyncItem> items) {
        // The one-argument form always notifies the listener.
        return addEventInBatch(items, true);
    }

    @Override
    public int addEventInBatch(List<SyncItem> items, boolean notify) {
        // Null or empty input returns 0 without touching the provider.
        if (items == null || items.isEmpty()) {
            return 0;
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // The EnumSet keeps each action once, so the listener gets one call for the whole batch
        // with the distinct actions. For example, three READ items and one DELETE give {READ,
        // DELETE}.
        Set<ItemAction> actions = EnumSet.noneOf(ItemAction.class);
        for (SyncItem item : items) {
            ops.add(ContentProviderOperation.newInsert(SyncItem.CONTENT_URI).withValues(toValues(item)).build());
            actions.add(item.action);
        }
        ContentProviderResult[] results;
        try {
            // All inserts go through one applyBatch on the provider authority. Any exception is
            // logged and reported as 0 added, and no listener is told.
            results = SqliteWrapper.applyBatch(context, ApplicationProvider.AUTHORITY, ops);
        } catch (Exception e) {
            Log2.error(SyncItemDaoImpl.class, "addEventInBatch", e);
            return 0;
        }
        Log2.d(SyncItemDaoImpl.class, "addEventInBatch: added " + results.length + " of " + items.size());
        SyncItemListener l = listener;
        // The listener is told only when notify is set and at least one result came back. The
        // count returned is the number of results.
        if (notify && l != null && results.length > 0) {
            l.onNewSyncItem(actions);
        }
        return results.length;
    }

    @Override
    public long addSendSmsEvent(long luid, boolean overWifi) {
        // Send items always go in at SEND_MAX; overWifi only picks the action.
        return addEvent(newItem(luid, ItemType.SMS, overWifi ? ItemAction.SEND_SMS_OVER_WIFI : ItemAction.SEND_SMS,
                ItemPriority.SEND_MAX));
    }

    @Override
    public long addSendMmsEvent(long luid, boolean hasAttachment, boolean overWifi) {
        // Queued at SEND_MAX with type MMS; overWifi picks the action as in the SMS case.
        return addEvent(newItem(luid, ItemType.MMS, overWifi ? ItemAction.SEND_MMS_OVER_WIFI : ItemAction.SEND_MMS,
                ItemPriority.SEND_MAX));
    }

    @Override
    public long addReadEvent(long uid, ItemPriority priority) {
        // Read and delete items are keyed by the store uid and queued at the caller's priority.
        return addEvent(newItem(uid, ItemType.VMA_MSG, ItemAction.READ, priority));
    }

    @Override
    public long addDeleteEvent(long uid, ItemPriority priority) {
        return addEvent(newItem(uid, ItemType.VMA_MSG, ItemAction.DELETE, priority));
    }

    @Override
    public long addFetchMessageEvent(long uid, ItemPriority priority, boolean notify) {
        // With notify false the row is inserted directly, with no listener call and no log, and
        // item.id is not filled in. The row id, or -1, is still returned.
        SyncItem item = newItem(uid, ItemType.VMA_MSG, ItemAction.FETCH_MESSAGE, priority);
        if (notify) {
            return addEvent(item);
        }
        android.net.Uri uri = SqliteWrapper.insert(context, SyncItem.CONTENT_URI, toValues(item));
        return uri != null ? Long.parseLong(uri.getLastPathSegment()) : -1;
    }

    /** A message that could not be fetched over Wi-Fi messaging is fetched from the store as MMS. */
    @Override
    public long addFetchMessageFallBackEvent(long uid, ItemPriority priority) {
        return addEvent(newItem(uid, ItemType.MMS, ItemAction.FETCH_MESSAGE, priority));
    }

    @Override
    public long addFetchAttachmentEvent(long uid, ItemPriority priority, String convId, boolean notify,
            ItemAction action) {
        // The caller picks the action, for example FETCH_ATTACHMENT or FETCH_ATTACHMENT_RESTORE.
        // getFetchAttachementsItems and getFetchAttachementsRestoreItems read these two
        // separately. convId goes into the conversation column.
        SyncItem item = newItem(uid, ItemType.VMA_MSG, action, priority);
        item.convId = convId;
        if (notify) {
            return addEvent(item);
        }
        android.net.Uri uri = SqliteWrapper.insert(context, SyncItem.CONTENT_URI, toValues(item));
        return uri != null ? Long.parseLong(uri.getLastPathSegment()) : -1;
    }

    @Override
    public long addHttpEvent(ItemAction action, ItemPriority priority) {
        // These items carry no message, so luid is 0.
        return addEvent(newItem(0, ItemType.VMA_MSG, action, priority));
    }

    @Override
    public long addStarbuckHttpEvent(ItemAction action, ItemPriority priority, long id) {
        // Like addHttpEvent, but stores the given id in luid.
        return addEvent(newItem(id, ItemType.VMA_MSG, action, priority));
    }

    /** Queues the cancel of the gateway delivery of a message already received over Wi-Fi. */
    @Override
    public long addCancelFlagEvent(String from, String msgId, ItemType type, long uid) {
        // Writes to the cancel-message table, not the sync queue, and tells no listener. The retry
        // count starts at 0 and the creation time is the current time in milliseconds.
        ContentValues values = new ContentValues();
        values.put(CancelMessage._FROM_ADDRESS, from);
        values.put(CancelMessage._MSG_ID, msgId);
        values.put(CancelMessage._MSG_TYPE, type.getValue());
        values.put(CancelMessage._RETRY_COUNT, 0);
        values.put(CancelMessage._UID, uid);
        values.put(CancelMessage._CREATED_TIME, System.currentTimeMillis());
        android.net.Uri uri = SqliteWrapper.insert(context, CancelMessage.CONTENT_URI, values);
        Log2.d(SyncItemDaoImpl.class, "addCancelFlagEvent: msgId = " + msgId + ", uri = " + uri);
        return uri != null ? Long.parseLong(uri.getLastPathSegment()) : -1;
    }

    /** Deletes the conversation with the recipients up to its highest uid on the store. */
    @Override
    public long addConversationDelete(String recipients, long maxUid) {
        // The row reuses luid for the highest uid and the conversation column for the recipients,
        // at ONDEMAND_CRITICAL.
        SyncItem item = newItem(maxUid, ItemType.VMA_MSG, ItemAction.DELETE, ItemPriority.ONDEMAND_CRITICAL);
        item.convId = recipients;
        return addEvent(item);
    }

    @Override
    public long addEventFullSync() {
        // Full sync, restore and confirm items carry no message, so luid is 0.
        return addEvent(newItem(0, ItemType.VMA_MSG, ItemAction.FULLSYNC, ItemPriority.FULLSYNC_MAX));
    }

    @Override
    public long addEventRestoreOnline() {
        return addEvent(newItem(0, ItemType.VMA_MSG, ItemAction.RESTORE_ONLINE, ItemPriority.RESTORE_MAX));
    }

    @Override
    public long addEventConfirmRestoreOnline() {
        return addEvent(newItem(0, ItemType.VMA_MSG, ItemAction.CONFIRM_RESTORE_ONLINE, ItemPriority.RESTORE_MAX));
    }

    /** The backup items are in the send queue: tells the listener so the send connection starts. */
    @Override
    public int addBackupEvent() {
        // Adds no rows. It counts the active send items and, when there are any, notifies with the
        // action of the first one in ORDER, which is the highest-priority, oldest item.
        List<SyncItem> items = query(SEND_ACTIONS + " AND " + ACTIVE, 0);
        if (!items.isEmpty()) {
            notifyNewItem(items.get(0).action);
        }
        return items.size();
    }

    // deleting

    @Override
    public int deleteEvent(long id) {
        // Deletes by row id and returns the number of rows removed, 0 when the id is already gone.
        return delete(SyncItem._ID + "=" + id);
    }

    @Override
    public int deleteEvent(ItemAction action) {
        // Removes every row of the action, deferred ones included.
        return delete(actionIn(action));
    }

    @Override
    public int deleteEvents(ItemPriority max, ItemPriority min) {
        // Both bounds are inclusive. For example, max and min with values 10 and 5 remove
        // priorities 5 to 10; if min is above max, nothing matches.
        return delete(SyncItem.PRIORITY + "<=" + max.getValue() + " AND " + SyncItem.PRIORITY + ">=" + min.getValue());
    }

    @Override
    public int deleteEventsWithIds(List<Long> ids) {
        // Null or empty lists return 0 before idsIn builds the clause.
        return ids == null || ids.isEmpty() ? 0 : delete(idsIn(SyncItem._ID, ids));
    }

    @Override
    public int deleteEventsWithUids(List<Long> uids) {
        // Matches on luid, so every row of a listed uid is removed, whatever its action.
        return uids == null || uids.isEmpty() ? 0 : delete(idsIn(SyncItem.LUID, uids));
    }

    @Override
    public int deleteFullSyncEvent() {
        // These action-based deletes ignore priority, so deferred rows of the action go too.
        return delete(actionIn(ItemAction.FULLSYNC));
    }

    @Override
    public int deleteAutoReplyEvents() {
        return delete(actionIn(ItemAction.ENABLE_AUTOREPLY, ItemAction.DISABLE_AUTOREPLY, ItemAction.SYNC_AUTOREPLY));
    }

    @Override
    public int deleteEnablePush() {
        return delete(actionIn(ItemAction.ENABLE_GCM));
    }

    @Override
    public int deleteDisablePush() {
        return delete(actionIn(ItemAction.DISABLE_GCM));
    }

    @Override
    public int deleteCancelMsgEvent(long id) {
        // Deletes from the cancel-message table by that table's own id.
        return SqliteWrapper.delete(context, CancelMessage.CONTENT_URI, CancelMessage._ID + "=" + id, null);
    }

    // reading

    @Override
    public List<SyncItem> getSendItems(int limit) {
        // Each of these reads returns only active rows of its actions, in ORDER, capped at limit
        // when it is positive.
        return query(SEND_ACTIONS + " AND " + ACTIVE, limit);
    }

    @Override
    public List<SyncItem> getFetchItems(int limit) {
        return query(FETCH_ACTIONS + " AND " + ACTIVE, limit);
    }

    @Override
    public List<SyncItem> getFetchAttachementsItems(int limit) {
        return query(actionIn(ItemAction.FETCH_ATTACHMENT) + " AND " + ACTIVE, limit);
    }

    @Override
    public List<SyncItem> getFetchAttachementsRestoreItems() {
        // Always reads every active restore-attachment row, with no limit.
        return query(actionIn(ItemAction.FETCH_ATTACHMENT_RESTORE) + " AND " + ACTIVE, 0);
    }

    @Override
    public List<SyncItem> getHttpPendingTasks(int limit) {
        return query(HTTP_ACTIONS + " AND " + ACTIVE, limit);
    }

    @Override
    public List<SyncItem> getPendingReadMessages(int limit) {
        return query(actionIn(ItemAction.READ) + " AND " + ACTIVE, limit);
    }

    @Override
    public List<SyncItem> getPendingDeletedMessages(int limit) {
        return query(actionIn(ItemAction.DELETE) + " AND " + ACTIVE, limit);
    }

    @Override
    public Set<ItemAction> getUniqueItemActions() {
        Set<ItemAction> actions = EnumSet.noneOf(ItemAction.class);
        // Reads only the action column of active rows, unsorted. Codes that toAction maps to null
        // are skipped, and the set drops repeats.
        Cursor c = SqliteWrapper.query(context, SyncItem.CONTENT_URI, new String[] { SyncItem.ACTION }, ACTIVE,
                null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    ItemAction action = ItemAction.toAction(c.getInt(0));
                    if (action != null) {
                        actions.add(action);
                    }
                }
            } finally {
                c.close();
            }
        }
        return actions;
    }

    @Override
    public boolean hasAnyPendingItem(ItemAction action) {
        // Counts only active rows.
        return exists(actionIn(action) + " AND " + ACTIVE);
    }

    @Override
    public boolean hasAnyPendingItem(ItemAction action, boolean includeDeffered) {
        // With includeDeffered the filter widens to priority >= DEFFERED, so parked rows count
        // too. Otherwise it falls back to the active-only form.
        return includeDeffered ? exists(actionIn(action) + " AND " + SyncItem.PRIORITY + ">="
                + ItemPriority.DEFFERED.getValue()) : hasAnyPendingItem(action);
    }

    @Override
    public boolean hasPendingSendItems() {
        return exists(SEND_ACTIONS + " AND " + ACTIVE);
    }

    @Override
    public boolean hasSendDefferedItems() {
        // True only for parked send rows, the ones moveDefferedToSendQueue restores.
        return exists(SEND_ACTIONS + " AND " + DEFFERED);
    }

    @Override
    public boolean hasPendingFetchItems() {
        return exists(FETCH_ACTIONS + " AND " + ACTIVE);
    }

    @Override
    public boolean hasPendingAttachments() {
        // Covers both attachment actions in one count.
        return exists(actionIn(ItemAction.FETCH_ATTACHMENT, ItemAction.FETCH_ATTACHMENT_RESTORE) + " AND " + ACTIVE);
    }

    @Override
    public boolean hasPendingReadItems() {
        return exists(actionIn(ItemAction.READ) + " AND " + ACTIVE);
    }

    @Override
    public boolean hasPendingDeleteItems() {
        return exists(actionIn(ItemAction.DELETE) + " AND " + ACTIVE);
    }

    @Override
    public boolean isQueuedForFetch(long uid) {
        // No priority filter here, so a deferred fetch of the uid still counts as queued. Header
        // fetches are checked separately by isQueuedForHeaderFetch.
        return exists(actionIn(ItemAction.FETCH_MESSAGE, ItemAction.FETCH_MESSAGE_WIFI) + " AND " + SyncItem.LUID + "="
                + uid);
    }

    @Override
    public boolean isQueuedForHeaderFetch(long uid) {
        return exists(actionIn(ItemAction.FETCH_MESSAGE_HEADERS) + " AND " + SyncItem.LUID + "=" + uid);
    }

    // updating

    private int moveDefferedBack(String actions) {
        // A null action filter matches deferred rows of every action.
        List<SyncItem> items = query((actions != null ? actions + " AND " : "") + DEFFERED, 0);
        for (SyncItem item : items) {
            // Restores the priority saved by updateFailedItem. A missing or DEFFERED last priority
            // falls back to SEND_MAX, whatever the action, so the row is active again either way.
            item.priority = item.lastPriority != null && item.lastPriority != ItemPriority.DEFFERED
                    ? item.lastPriority : ItemPriority.SEND_MAX;
            // One update per row. The count returned is the number of rows found, not the number
            // of rows updated.
            updateSyncItem(item);
        }
        return items.size();
    }

    @Override
    public int moveDefferedToSendQueue() {
        return moveDefferedBack(SEND_ACTIONS);
    }

    @Override
    public int moveDefferedToFetchQueue() {
        return moveDefferedBack(FETCH_ACTIONS);
    }

    @Override
    public int moveDefferedToAttachementQueue() {
        return moveDefferedBack(actionIn(ItemAction.FETCH_ATTACHMENT, ItemAction.FETCH_ATTACHMENT_RESTORE));
    }

    @Override
    public int updateDefferedItemsBackToQueue() {
        return moveDefferedBack(null);
    }

    @Override
    public int updateSyncItem(SyncItem item) {
        // Rewrites every column of the row with the item's id, so that id must come from addEvent
        // or fromCursor.
        return SqliteWrapper.update(context, SyncItem.CONTENT_URI, toValues(item), SyncItem._ID + "=" + item.id, null);
    }

    /**
     * Counts the failure; a deferred item waits at DEFFERED until it is moved back to its queue. An
     * item kept in its queue is deferred too once it has failed 3 times, the retries the connections
     * give an item, so a task failing at once is not repeated without end.
     */
    @Override
    public int updateFailedItem(SyncItem item, boolean deffer) {
        // The count grows on every failure, whether the item is deferred or not.
        item.retryCount++;
        // The DEFFERED check stops a later failure of a parked item from overwriting lastPriority
        // with DEFFERED. For example, an item at priority p with retryCount 2 and deffer false
        // goes to 3, saves p in lastPriority and is parked.
        if ((deffer || item.retryCount >= 3) && item.priority != ItemPriority.DEFFERED) {
            item.lastPriority = item.priority;
            item.priority = ItemPriority.DEFFERED;
        }
        return updateSyncItem(item);
    }

    @Override
    public int updateFailedItems(List<SyncItem> items, boolean deffer) {
        int count = 0;
        for (SyncItem item : items) {
            // Counts the items whose update touched at least one row.
            count += updateFailedItem(item, deffer) > 0 ? 1 : 0;
        }
        return count;
    }

    /** Counts a failed cancel, or drops it when delete is set. */
    @Override
    public int updateCancelMsg(CancelMessage msg, boolean delete) {
        if (delete) {
            return deleteCancelMsgEvent(msg.id);
        }
        ContentValues values = new ContentValues();
        // Stores the in-memory retry count plus one; the msg object itself is left unchanged.
        values.put(CancelMessage._RETRY_COUNT, msg.retryCount + 1);
        return SqliteWrapper.update(context, CancelMessage.CONTENT_URI, values, CancelMessage._ID + "=" + msg.id,
                null);
    }
}
