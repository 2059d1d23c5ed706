/*
 * Describes a queued sync work row and the integer codes stored in its type, action and priority
 * columns. Each enum maps to and from its stored int, so the numbers, not declaration order, are
 * what the database holds; unknown codes map to null for type and action but to the nearest lower
 * constant for priority. Static predicates group actions by the connection or interface that
 * handles them, and instance checks classify an item for full sync, restore, Wi-Fi messaging and
 * notifications. Factories build SMS and MMS backup items at the top of the send priority range.
 */
package com.pelvatix.messaging.vzmsgs.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * One row of the sync_items table: a piece of work queued for the message store connections
 * (send, fetch, read, delete, restore, HTTP calls). The connections pick the rows of their own
 * actions whose priority is above DEFFERED, highest priority first.
 */
public class SyncItem implements BaseColumns {

    /**
     * URI for accessing the sync items.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://bvolte.v4b.vma/sync_items");

    /**
     * Matches the path segment of CONTENT_URI, which ApplicationProvider uses as the table name.
     */
    public static final String TABLE_NAME = "sync_items";

    /**
     * Column for itemId; the backup factories fill it with the local message id.
     */
    public static final String LUID = "luid";
    /**
     * These columns hold the int values of ItemType, ItemAction and ItemPriority, which are read
     * back with toType, toAction and toPriority.
     */
    public static final String TYPE = "type";
    public static final String ACTION = "action";
    public static final String PRIORITY = "priority";
    public static final String LAST_PRIORITY = "last_priority";
    public static final String RETRY_COUNT = "retry_count";
    public static final String CONVERSATION_ID = "convid";

    /**
     * Type of the item the work is about.
     */
    public enum ItemType {
        SMS(0), MMS(1), VMA_MSG(2);

        private final int value;

        ItemType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * A linear search over the three types; an unknown code gives null, which callers must
         * handle.
         */
        public static ItemType toType(int value) {
            for (ItemType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * The work to do.
     */
    public enum ItemAction {
        /**
         * The numbers are the stored codes: a new action needs a new number, and renumbering an
         * action would misread rows already queued.
         */
        SEND_SMS(0), SEND_MMS(1), FETCH_MESSAGE(2), FETCH_MESSAGE_HEADERS(3), FETCH_ATTACHMENT(4), READ(5),
        DELETE(6), FULLSYNC(7), RESTORE(8), FETCH_ATTACHMENT_RESTORE(9), RESTORE_ONLINE(10),
        CONFIRM_RESTORE_ONLINE(11), ENABLE_GCM(12), DISABLE_GCM(13), PUSH_GCM_TOKEN(14), CHECK_VOLTE(15),
        CHECK_GIFTING(16), GET_STARBUCK_CODE(17), ENABLE_AUTOREPLY(18), DISABLE_AUTOREPLY(19),
        SYNC_AUTOREPLY(20), ACCOUNT_DEPROVISION(21), SEND_SMS_OVER_WIFI(22), SEND_MMS_OVER_WIFI(23),
        FETCH_MESSAGE_WIFI(24);

        private final int value;

        ItemAction(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * An unknown code gives null rather than a default action.
         */
        public static ItemAction toAction(int value) {
            for (ItemAction action : values()) {
                if (action.value == value) {
                    return action;
                }
            }
            return null;
        }

        public static boolean isSendAction(ItemAction action) {
            return action == SEND_SMS || action == SEND_MMS || action == SEND_SMS_OVER_WIFI
                    || action == SEND_MMS_OVER_WIFI;
        }

        public static boolean isFetchAction(ItemAction action) {
            // RESTORE counts as a message fetch here, while its attachment form belongs to
            // isAttachmentFetchAction.
            return action == FETCH_MESSAGE || action == FETCH_MESSAGE_HEADERS || action == FETCH_MESSAGE_WIFI
                    || action == RESTORE;
        }

        public static boolean isAttachmentFetchAction(ItemAction action) {
            return action == FETCH_ATTACHMENT || action == FETCH_ATTACHMENT_RESTORE;
        }

        /** Read and delete flags are pushed by the idle connection. */
        public static boolean isIdleAction(ItemAction action) {
            return action == READ || action == DELETE;
        }

        public static boolean isRestoreOnlien(ItemAction action) {
            return action == RESTORE_ONLINE || action == CONFIRM_RESTORE_ONLINE;
        }

        /** Actions carried out over the HTTP interface instead of IMAP. */
        public static boolean isHttpAction(ItemAction action) {
            // Of these ten actions, nine have a priority of the same name in ItemPriority, from 50
            // to 58; ACCOUNT_DEPROVISION has none.
            return action == ENABLE_GCM || action == DISABLE_GCM || action == PUSH_GCM_TOKEN
                    || action == CHECK_VOLTE || action == CHECK_GIFTING || action == GET_STARBUCK_CODE
                    || action == ENABLE_AUTOREPLY || action == DISABLE_AUTOREPLY || action == SYNC_AUTOREPLY
                    || action == ACCOUNT_DEPROVISION;
        }
    }

    /**
     * Priority of the work; an item is picked only while its priority is above DEFFERED. The MIN/MAX
     * pairs bound the ranges the connections select on.
     */
    public enum ItemPriority {
        /**
         * The MIN/MAX pairs leave gaps, so a stored priority such as 45 has no constant of its own
         * and is read back through toPriority.
         */
        PERMANENT_FAILURE(-1), DEFFERED(0), INITIALSYNC_MIN(10), INITIALSYNC_MAX(19), RESTORE_MIN(20),
        RESTORE_MAX(29), FULLSYNC_MIN(30), FULLSYNC_MAX(39), SEND_MIN(40), SEND_MAX(49), SYNC_AUTOREPLY(50),
        DISABLE_AUTOREPLY(51), ENABLE_AUTOREPLY(52), GET_STARBUCK_CODE(53), CHECK_GIFTING(54), CHECK_VOLTE(55),
        PUSH_GCM_TOKEN(56), DISABLE_GCM(57), ENABLE_GCM(58), PROVISION(59), ONDEMAND_CRITICAL(100);

        private final int value;

        ItemPriority(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Returns the priority of the given value, or the highest one below it. */
        public static ItemPriority toPriority(int value) {
            // Starts at the lowest constant, so any value below -1 gives PERMANENT_FAILURE.
            ItemPriority ret = PERMANENT_FAILURE;
            for (ItemPriority priority : values()) {
                // Keeps the largest constant not above the value: 45 gives SEND_MIN (40), 25 gives
                // RESTORE_MIN (20), 60 through 99 give PROVISION (59), and 100 or more gives
                // ONDEMAND_CRITICAL.
                if (priority.value <= value && priority.value >= ret.value) {
                    ret = priority;
                }
            }
            return ret;
        }

        public static boolean isRestorePriority(ItemPriority priority) {
            // An inclusive range from 20 to 29; null is not a restore priority.
            return priority != null && priority.value >= RESTORE_MIN.value && priority.value <= RESTORE_MAX.value;
        }

        /** Attachments of a message are fetched at the priority the message was fetched at. */
        public ItemPriority getPriorityForAttachment() {
            return this;
        }
    }

    /**
     * Row id of the item, 0 until set; it is distinct from itemId, which is the message the work
     * is about.
     */
    public long id;
    public long itemId;
    public ItemType type;
    public ItemAction action;
    public ItemPriority priority;
    public ItemPriority lastPriority;
    public int retryCount;
    public String convId;

    public SyncItem() {
    }

    private static SyncItem createBackupItem(long luid, ItemType type, ItemAction action) {
        SyncItem item = new SyncItem();
        item.itemId = luid;
        item.type = type;
        item.action = action;
        // SEND_MAX (49) puts backups at the top of the send range, above full sync and restore
        // items but below the HTTP priorities from 50 up.
        item.priority = ItemPriority.SEND_MAX;
        return item;
    }

    /** Item that uploads the local SMS luid to the message store. */
    public static SyncItem createSmsBackupItem(long luid) {
        return createBackupItem(luid, ItemType.SMS, ItemAction.SEND_SMS);
    }

    /** Item that uploads the local MMS luid to the message store. */
    public static SyncItem createMmsBackupItem(long luid) {
        return createBackupItem(luid, ItemType.MMS, ItemAction.SEND_MMS);
    }

    public boolean isSMS() {
        return type == ItemType.SMS;
    }

    public boolean isMMS() {
        return type == ItemType.MMS;
    }

    public boolean isFullSyncItem() {
        // An inclusive range from 30 to 39; a null priority is not full sync.
        return priority != null && priority.value >= ItemPriority.FULLSYNC_MIN.value
                && priority.value <= ItemPriority.FULLSYNC_MAX.value;
    }

    public boolean isRestore() {
        return action == ItemAction.RESTORE || action == ItemAction.FETCH_ATTACHMENT_RESTORE;
    }

    public boolean isFullSyncOrRestoreItem() {
        // Any one test suffices: a full sync priority, a restore fetch action, or a restore
        // priority, so a SEND_SMS item at priority 25 also counts.
        return isFullSyncItem() || isRestore() || ItemPriority.isRestorePriority(priority);
    }

    public boolean isHeaderFetch() {
        return action == ItemAction.FETCH_MESSAGE_HEADERS;
    }

    public boolean isWiFiMessagingItem() {
        return action == ItemAction.FETCH_MESSAGE_WIFI || action == ItemAction.SEND_SMS_OVER_WIFI
                || action == ItemAction.SEND_MMS_OVER_WIFI;
    }

    /**
     * A message fetch queued because the fetch over Wi-Fi messaging fell back to the store: it is the
     * one fetch queued with the MMS type.
     */
    public boolean isWifiFetchingFallbackItem() {
        return action == ItemAction.FETCH_MESSAGE && type == ItemType.MMS;
    }

    /** No notification is shown for items of a full sync or a restore. */
    public boolean showNotification() {
        // A fetch queued at priority 35 therefore raises no notification, while the same fetch at
        // ONDEMAND_CRITICAL does.
        return !isFullSyncOrRestoreItem();
    }

    @Override
    public String toString() {
        return "SyncItem [id=" + id + ", itemId=" + itemId + ", type=" + type + ", action=" + action
                + ", priority=" + priority + ", lastPriority=" + lastPriority + ", retryCount=" + retryCount
                + ", convId=" + convId + "]";
    }
}
