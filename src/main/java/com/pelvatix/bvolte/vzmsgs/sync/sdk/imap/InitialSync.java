/*
 * Runs the first IMAP pass for a subscriber. It caches server conversation ids as rows in a local
 * XConversation table, then walks those rows and pages each conversation's messages from the store
 * into sync items. Separately, it builds checksum mappings for recent local SMS.
 * cacheConversations has to fill the table before enqueueAllUidsForMapping (a capped full sync) or
 * enqueueAllUidsForRestore (an uncapped restore) can read it. Progress is recorded in settings
 * keys and in each conversation row. The exceedLimit field is shared by processConversations and
 * enqueueMessage so that both loops stop once the full-sync cap is hit.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap;

import app.platform.common.util.logging.Log2;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.sun.mail.iap.ProtocolException;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.db.ThreadQuery;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.Source;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncManager;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VMAXconvFetchResponse;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VMAXconvListResponse;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.IMAPConnectionListener;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;
import com.pelvatix.messaging.vzmsgs.provider.XConversation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Subclasses supply createSyncItem, which turns one fetched message into a SyncItem. The store,
 * mapper, syncItemDao, settings and context used below are inherited rather than declared here.
 */
public abstract class InitialSync extends AbstractIMAPConnection {

    /**
     * Order for the cached-conversation cursor in processConversations. It is static, so it is
     * shared by all instances, and it is null unless something assigns it.
     */
    protected static String sortOrder;

    /**
     * Resume point for createMappingForExistingSms: the row id of the last SMS whose mapping was
     * written.
     */
    private static final String VMA_LAST_PROCESSED_SMS_ID = "vma.last.processed.smsId";

    /**
     * Highest SMS row id, captured on the first indexing run; the value -1 read back from settings
     * means it has not been captured yet.
     */
    private static final String KEY_MAX_SMS_ID = "vma.maxSmsID";

    /**
     * Running total of sync items inserted across all conversations; enqueueMessage reads it,
     * updates it and compares it with the full-sync cap.
     */
    private static final String VMA_MSG_COUNT = "vma.xconv.msg.count";

    /**
     * Settings key whose value, when present, replaces MAX_FULLSYNC_LIMIT.
     */
    private static final String VMA_FULLSYNC_LIMIT = "vma.fullsync.limit";

    /**
     * Cap on items enqueued during a full sync. It is not final because enqueueAllUidsForMapping
     * overwrites it from settings, which affects every instance.
     */
    private static long MAX_FULLSYNC_LIMIT = 1000L;

    /**
     * Number of days back from now that the SMS checksum scan covers.
     */
    private static final int MAX_AGE_OF_SYNCING = 90;

    /**
     * Page size for each store.getConversation request.
     */
    private static final int MAX_MSG_QUERY_SIZE = 50;

    /**
     * Number of mappings written per batch; the resume id is saved after each batch.
     */
    private static final int MAX_CHECKSUM_BATCH_SIZE = 10;

    /**
     * Page size for each store.getConversationLists request.
     */
    private static final int MAX_CONV_CACHE_SIZE = 50;

    /**
     * Single-column projection for the thread query, which is why RECIPIENTS_COL_IDX is 0.
     */
    private static final String[] RECIPIENTS_COLS = new String[]{"recipients"};

    private static final int RECIPIENTS_COL_IDX = 0;

    private final MessageStore msgStore;

    protected boolean disableNotification;

    /**
     * Set by enqueueMessage when the full-sync cap is reached. processConversations clears it only
     * at the start of a full sync and stops its loop while it is true.
     */
    private boolean exceedLimit;

    public InitialSync(IMAPConnectionType type, final AppSettings settings,
            IMAPConnectionListener listener, final SyncManager.IMAPConnectionManger connectionManger) {
        super(type, settings, listener, false, connectionManger);
        // The message store is used both for the thread lookup in processConversations and for the
        // SMS scan.
        msgStore = settings.getMessageStore();
    }

    private static class EnqueueMessageStatus {
        /**
         * True only when the store returned an empty page, meaning the conversation has been read
         * to its end.
         */
        boolean completed = false;

        /**
         * Number of fetch responses handed to createSyncItem, including those for which it
         * returned null; it also serves as that call's index argument.
         */
        int numMessages = 0;
    }

    /* returns true if the recipient consists of all digits from startIndex onwards */
    private boolean isAllDigits(String recipient, int startIndex) {
        // Null or empty input is never all digits. A non-empty string whose startIndex is at or
        // past its end returns true, because the loop body never runs.
        if (recipient == null || recipient.equals("")) {
            return false;
        }

        for (int i = startIndex; i < recipient.length(); i++) {
            if (!Character.isDigit(recipient.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks for any XConversation row with this cid. A null cursor counts as not cached, so the
     * cid would be inserted again.
     */
    private boolean isCached(String cid) {
        Log2.d(getClass(), "isCached() cid=" + cid);
        String[] selectioArgs = new String[]{
                cid
        };
        Cursor cursor = SqliteWrapper.query(context, XConversation.CONTENT_URI, null, "cid = ?",
                selectioArgs, null);
        boolean exist = false;
        if (cursor != null) {
            exist = cursor.getCount() > 0;
            cursor.close();
        }
        return exist;
    }

    /**
     * Example: an 11-character all-digit value starting with 1 loses its first character, leaving
     * ten digits. A 12-character "+1" value whose remaining characters are digits loses two.
     * Anything else, such as ten-digit numbers or non-numeric addresses, is returned unchanged, so
     * both sides of a comparison end up in the same form.
     */
    private String normalizeRecipient(String recipient) {
        /* strips a leading US country code from all-digit numbers */

        if (recipient == null || recipient.equals("")) {
            return recipient;
        }

        if (recipient.startsWith("1") && recipient.length() == 11 && isAllDigits(recipient, 0)) {
            return recipient.substring(1);
        }

        if (recipient.startsWith("+1") && recipient.length() == 12 && isAllDigits(recipient, 1)) {
            return recipient.substring(2);
        }

        return recipient;
    }

    /**
     * Builds a mapping for one local SMS, keyed by its row id and thread, with a checksum computed
     * by the mapper. The box is 1 for outbound messages and 2 otherwise; type and source fields
     * are fixed values, and the created and updated times share one timestamp.
     */
    private VMAMapping populateSMSChecksum(MessageItem item) {
        VMAMapping mapping = new VMAMapping();
        mapping.setLuid(item.rowId);
        mapping.setThreadId(item.threadId);
        mapping.setTimeofmessage(item.time);
        mapping.setSmschecksum(mapper.computeChecksum(item));
        mapping.setMessageBox(item.isOutbound() ? 1 : 2);
        mapping.setType(1);
        mapping.setSource(Source.PHONE.getCode());
        mapping.setSourceCreatedFrom(3);
        long time = System.currentTimeMillis();
        mapping.setTimeCreated(time);
        mapping.setTimeUpdated(time);
        return mapping;
    }

    /**
     * @return true if the message limit was reached or no cached conversations are left.
     */
    private boolean processConversations(boolean fulSync) {
        // A full sync picks only rows not yet marked processed and clears the cap flag. A restore
        // reads every cached row, because finished conversations are deleted rather than marked.
        String selection = null;
        if (fulSync) {
            exceedLimit = false;
            selection = "processed = 0";
        }
        Cursor cursor = SqliteWrapper.query(context, XConversation.CONTENT_URI, null, selection,
                null, sortOrder);
        // A null cursor returns false, so the caller does not treat the pass as finished.
        if (cursor == null) {
            return false;
        }

        try {
            while (cursor.moveToNext()) {
                // Checked before each row, so a cap hit inside one conversation also skips every
                // later row.
                if (isCancelled() || exceedLimit) {
                    Log2.d(getClass(), "processConversations() exceedLimit=" + exceedLimit
                            + ",isCancelled()=" + isCancelled());
                    break;
                }
                XConversation conversation = XConversation.populate(cursor);

                try {
                    // fully process the whole conversation
                    EnqueueMessageStatus ret = enqueueMessage(conversation, fulSync);

                    /*
                     * Look for a thread in the DB whose recipients match the recipients of this
                     * conversation exactly.
                     */
                    boolean alreadyExists = false;
                    ArrayList<String> recipientList = new ArrayList<String>();
                    // xConvId holds the conversation's recipients separated by semicolons. Each
                    // one is normalized so it compares equal to thread recipients normalized the
                    // same way.
                    String recipientsArr[] = conversation.getxConvId().split(";");
                    Log2.d(getClass(), "processConversations: BSBSBS: "
                            + "recipientsArr = X" + (recipientsArr != null
                            ? Arrays.toString(recipientsArr)
                            : "null") + "X");
                    if (recipientsArr != null && recipientsArr.length > 0) {
                        for (String s : recipientsArr) {
                            String normalizedRecipient = normalizeRecipient(s);
                            recipientList.add(normalizedRecipient);
                            Log2.d(getClass(), "processConversations: BSBSBS: " +
                                    "normalizedRecipient = X" + normalizedRecipient + "X");
                        }
                    } else {
                        recipientsArr = new String[1];
                        recipientsArr[0] = settings.getMDN();
                        Log2.d(getClass(), "processConversations: BSBSBS: " +
                                "recipientsArr = X" + Arrays.toString(recipientsArr) + "X");
                    }

                    long convId = conversation.getId();

                    try {
                        // Scans the recipients column of every thread. A thread matches only when
                        // each list contains every entry of the other, so order and duplicates do
                        // not matter. For example, a conversation listing 1 plus ten digits and
                        // another address matches a thread holding those ten digits and that same
                        // address.
                        ThreadQuery query = new ThreadQuery(context, RECIPIENTS_COLS, null, null);
                        Cursor threadsCursor = query.runQuery(0, 0);
                        if (threadsCursor != null) {
                            int threadsCursorIndex = 1;
                            while (threadsCursor.moveToNext()) {
                                // Once a match is found, the next row ends the scan through the
                                // else branch.
                                if (!alreadyExists) {
                                    /*
                                     * compare the recipients of each thread in the DB with the
                                     * recipients of this conversation
                                     */
                                    List<String> recipients = ThreadQuery.getRecipients(
                                            threadsCursor.getString(RECIPIENTS_COL_IDX));

                                    Log2.d(getClass(), "processConversations: BSBSBS: "
                                            + "thread recipients[" + threadsCursorIndex + "] = X"
                                            + recipients + "X");
                                    threadsCursorIndex++;
                                    if (recipients != null && recipients.size() > 0) {
                                        ArrayList<String> normalizedRecipient = new ArrayList<String>();
                                        for (String recipient : recipients) {
                                            String rec = normalizeRecipient(recipient);
                                            normalizedRecipient.add(rec);
                                            Log2.d(getClass(),
                                                    "processConversations: BSBSBS: "
                                                            + "thread normalizedRecipient = X" + rec
                                                            + "X");
                                        }
                                        if (normalizedRecipient.size() > 0) {
                                            // First pass: every conversation recipient must appear
                                            // among the thread's recipients.
                                            boolean isMatchedAll = true;
                                            for (String s : recipientList) {
                                                boolean isMatchedInThread = false;
                                                for (String d : normalizedRecipient) {
                                                    if (s.equals(d)) {
                                                        isMatchedInThread = true;
                                                        break;
                                                    }
                                                }
                                                if (!isMatchedInThread) {
                                                    isMatchedAll = false;
                                                    break;
                                                }
                                            }
                                            // Second pass: every thread recipient must appear in
                                            // the conversation. Without it, a thread with extra
                                            // participants would also match.
                                            if (isMatchedAll) {
                                                isMatchedAll = true;
                                                for (String k : normalizedRecipient) {
                                                    boolean isMatchedInRecipientList = false;
                                                    for (String j : recipientList) {
                                                        if (k.equals(j)) {
                                                            isMatchedInRecipientList = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!isMatchedInRecipientList) {
                                                        isMatchedAll = false;
                                                        break;
                                                    }
                                                }
                                                if (isMatchedAll) {
                                                    alreadyExists = true;
                                                    // convId takes the value of threadsCursorIndex as it
                                                    // stands after this row was counted.
                                                    convId = threadsCursorIndex;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    break;
                                }
                            }
                            threadsCursor.close();
                        }
                    } catch (Exception e) {
                        // a failed thread lookup keeps the conversation's own id
                    }

                    List<MessageItem> messages = null;
                    messages = msgStore.getMessages(convId, null, null, 0, 0, 0);
                    Log2.d(getClass(), "processConversations: BSBSBS: " + "xConvId = "
                            + conversation.getxConvId() + ", numMessages = " + ret.numMessages);

                    Context context;
                    // A completed conversation is deleted during a restore and skips the update.
                    // In a full sync it is kept, with processed set by enqueueMessage, so the
                    // processed = 0 filter leaves it out of later passes.
                    if (ret.completed) {
                        // a restore deletes the finished conversation, a full sync keeps it
                        if (!fulSync) {
                            XConversation.delete(this.context, conversation);
                            continue;
                        }
                        context = this.context;
                    } else {
                        context = this.context;
                    }
                    // Persists the conversation object that enqueueMessage modified, whether or
                    // not it finished.
                    XConversation.update(context, conversation);
                } catch (ProtocolException e) {
                    // A protocol error is passed to handelProtocolError and ends the whole pass,
                    // instead of moving on to the next conversation.
                    handelProtocolError(e);
                    break;
                } catch (Exception logged) {
                    Log2.error(getClass(), "processConversations() failed.", logged);
                    // Any other failure still saves the row so its recorded progress is kept, then
                    // moves on to the next conversation.
                    XConversation.update(this.context, conversation);
                    continue;
                }
            }
        } finally {
            cursor.close();
        }
        // Returns true when the limit was reached or no cached rows are left to process. In both
        // cases the caller treats the pass as finished.
        if (exceedLimit) {
            return true;
        }
        // Re-queries with the same selection. For a full sync, an empty result means no
        // unprocessed rows remain; for a restore, it means every row was deleted. A null cursor
        // gives false.
        Cursor remaining = SqliteWrapper.query(context, XConversation.CONTENT_URI, null, selection,
                null, null);
        if (remaining == null) {
            return false;
        }
        try {
            return remaining.getCount() == 0;
        } finally {
            remaining.close();
        }
    }

    /**
     * Pages the server's conversation list 50 entries at a time, inserting a row with cid and
     * max_uid for each conversation not yet cached. It returns how many list entries were seen,
     * cached or not. Cancellation is checked only between pages, after that page's batch has been
     * applied.
     */
    public int cacheConversations()
            throws OperationApplicationException, RemoteException, ProtocolException, IOException {
        Log2.d(getClass(), " Cached conversations.");
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        int i = 0;
        long lastUid = -1;
        do {
            if (isCancelled()) {
                return i;
            }

            List<VMAXconvListResponse> conversationLists = store.getConversationLists(lastUid,
                    MAX_CONV_CACHE_SIZE);
            // An empty page means the listing is exhausted and ends the loop.
            if (conversationLists.isEmpty()) {
                break;
            }

            for (VMAXconvListResponse conversationList : conversationLists) {
                i++;

                String cidString = conversationList.getConversationThreadId();

                if (!isCached(cidString)) {
                    Log2.d(getClass(), "cacheConversations() id=" + cidString);
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(
                            XConversation.CONTENT_URI);
                    builder.withValue("cid", cidString);
                    builder.withValue("max_uid",
                            conversationList.getHighestUid());
                    ops.add(builder.build());
                } else {
                    Log2.d(getClass(), "cacheConversations() Already in cache cid=" + cidString);
                }
                // The next request starts just below the highest uid of the last entry seen. For
                // example, after an entry with highest uid 500, lastUid becomes 499; the first
                // request passes -1.
                lastUid = conversationList.getHighestUid() - 1;

            }

            if (!ops.isEmpty()) {
                SqliteWrapper.applyBatch(context, "bvolte.v4b.vma", ops);
                ops.clear();
            }
            if (isCancelled()) {
                return i;
            }
        } while (true);

        Log2.d(getClass(), "NO MORE CONVERSATION FOUND. count=" + i);
        return i;
    }

    protected boolean createMappingForExistingSms() {
        long maxSmsID = settings.getLongSetting(KEY_MAX_SMS_ID, -1L);
        long lastId = settings.getLongSetting(VMA_LAST_PROCESSED_SMS_ID, 0L);
        // The first run stores the current maximum SMS id, fixing the end point for this and later
        // runs.
        if (maxSmsID < 0L) {
            maxSmsID = msgStore.getMaxId(MessageType.SMS);
            settings.put(KEY_MAX_SMS_ID, maxSmsID);
        }

        // The cutoff is the current time minus 90 days, in epoch milliseconds.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -MAX_AGE_OF_SYNCING);

        Log2.d(getClass(), "SCANNING only 90 days older message. date=" + cal.getTime().toString());

        long threshold = cal.getTime().getTime();
        // The store is given the SMS type, the cutoff and lastId as the resume point.
        List<MessageItem> messages = msgStore.getMessages(0, MessageType.SMS, null, threshold,
                lastId, 0);

        if (messages != null) {
            try {
                // The write lock is held across every mapping write and released in finally, even
                // if a write throws.
                mapper.acquireWriteLock();
                List<VMAMapping> mappingList = new ArrayList<VMAMapping>();
                for (MessageItem item : messages) {
                    // Only processed items get a mapping, and lastId advances only on those items.
                    if (item.isProcessed()) {
                        VMAMapping mapping = populateSMSChecksum(item);
                        mappingList.add(mapping);
                        lastId = item.rowId;
                        // Every ten mappings are written and the resume id is saved, so an
                        // interruption repeats at most one batch.
                        if (mappingList.size() == MAX_CHECKSUM_BATCH_SIZE) {
                            mapper.createMappings(mappingList);
                            settings.put(VMA_LAST_PROCESSED_SMS_ID, lastId);
                            mappingList.clear();
                        }
                    }
                }
                // Writes any remainder of fewer than ten mappings.
                if (!mappingList.isEmpty()) {
                    mapper.createMappings(mappingList);
                    settings.put(VMA_LAST_PROCESSED_SMS_ID, lastId);
                    mappingList.clear();
                }
                Log2.d(getClass(), "Last Processed Id=" + lastId + ", maxSmsId=" + maxSmsID);
                // Indexing is done once the last mapped id reaches the captured maximum. In that
                // case the completion flag read by isAllSmsIndexed is set and both progress keys
                // are removed; otherwise the resume point is set to maxSmsID.
                if (lastId >= maxSmsID) {
                    settings.put("vma.sms.checksum.completed", true);
                    settings.removeSettings(VMA_LAST_PROCESSED_SMS_ID);
                    settings.removeSettings(KEY_MAX_SMS_ID);
                } else {
                    settings.put(VMA_LAST_PROCESSED_SMS_ID, maxSmsID);
                }
            } finally {
                mapper.releaseWriteLock();
            }
        }

        // Returns true in every case, including when the store returned null.
        return true;
    }

    /**
     * A null return skips that response. i is the running numMessages value for the conversation.
     */
    protected abstract SyncItem createSyncItem(VMAXconvFetchResponse msgFetchResponse, int i);

    /**
     * Loads the cap override, then runs one capped full-sync pass. When the pass reports finished,
     * it clears the entire conversation cache.
     */
    protected boolean enqueueAllUidsForMapping() {
        MAX_FULLSYNC_LIMIT = settings.getLongSetting(VMA_FULLSYNC_LIMIT, MAX_FULLSYNC_LIMIT);
        boolean processConversation = processConversations(true);
        if (processConversation) {
            // once full sync completed
            // delete all the records
            SqliteWrapper.delete(context, XConversation.CONTENT_URI, "_id > 0", null);
            return true;
        }
        return false;
    }

    /**
     * Uncapped, because enqueueMessage checks the cap only when fulSync is true. It returns true
     * once every cached row has been deleted.
     */
    protected boolean enqueueAllUidsForRestore() {
        return processConversations(false);
    }

    protected EnqueueMessageStatus enqueueMessage(XConversation conversation, boolean fulSync)
            throws ProtocolException, IOException {
        Log2.d(getClass(), "enqueueMessage(): for conversation " + conversation);

        EnqueueMessageStatus ret = new EnqueueMessageStatus();

        // Paging starts at the conversation's highest uid and moves downward. After each handled
        // response, leastUid becomes that response's uid minus one.
        long leastUid = conversation.higestUid;
        String xconvId = conversation.xConvId;
        // The persisted total carries the cap across conversations and across calls.
        long count = settings.getLongSetting(VMA_MSG_COUNT, 0);
        Log2.d(getClass(), "enqueueMessage(): processed message count=" + count);
        ArrayList<SyncItem> items = new ArrayList<SyncItem>();
        // Repeats until cancelled, until the cap is hit, or until the store returns an empty page.
        while (!(isCancelled() || exceedLimit)) {
            List<VMAXconvFetchResponse> msgFetchResponses = store.getConversation(xconvId, leastUid,
                    MAX_MSG_QUERY_SIZE);
            if (msgFetchResponses.isEmpty()) {
                Log2.d(getClass(), "enqueueMessage(): got empty messages back");
                ret.completed = true;
                conversation.processed = true;
                break;
            }
            int itemsCount = 0;
            for (VMAXconvFetchResponse msgFetchResponse : msgFetchResponses) {
                // Example: with 995 stored and a cap of 1000, five items are accepted from the
                // page and the sixth response sets exceedLimit. The five already collected are
                // still inserted below.
                if (fulSync && (count + itemsCount) >= MAX_FULLSYNC_LIMIT) {
                    Log2.d(getClass(), "enqueueMessage(): REACHED MAX LIMT. count=" + count
                            + ",itemsCount=" + itemsCount);
                    exceedLimit = true;
                    break;
                } else {
                    // numMessages is incremented even when createSyncItem returns null.
                    SyncItem item = createSyncItem(msgFetchResponse, ret.numMessages++);
                    if (item != null) {
                        item.convId = conversation.getId() + "";
                        items.add(item);
                        itemsCount++;
                    }
                    // leastUid advances only for handled responses, so leastProcessedUid never
                    // moves past the response that hit the cap.
                    leastUid = msgFetchResponse.getUid() - 1;
                }
            }
            if (!items.isEmpty()) {
                int insertedItems = 0;
                // Uses the same mapper write lock as createMappingForExistingSms's mapping writes.
                mapper.acquireWriteLock();
                try {
                    insertedItems = syncItemDao.addEventInBatch(items, true);
                    items.clear();
                    // Counts use what addEventInBatch reports as inserted, which may be fewer than
                    // itemsCount. The total is saved after every batch.
                    conversation.msgCount = conversation.msgCount + insertedItems;
                    count += insertedItems;
                    settings.put(VMA_MSG_COUNT, count);

                } finally {
                    mapper.releaseWriteLock();
                }
                Log2.d(getClass(), "enqueueMessage(): vma count=" + count + ",insert count="
                        + insertedItems + ",items Count=" + itemsCount);
            }
            // Records on the conversation how far down paging reached after each page.
            conversation.leastProcessedUid = leastUid;
        }

        Log2.d(getClass(), "enqueueMessage(): ret completed = " + ret.completed
                + ", ret numMessages = " + ret.numMessages);
        return ret;
    }

    /**
     * Tablets and new subscribers need no SMS index. Everyone else counts as indexed only after
     * createMappingForExistingSms has set the completion flag.
     */
    protected boolean isAllSmsIndexed() {
        if (settings.isTablet()) {
            return true;
        }
        if (!settings.isExistingVMASubscriber()) {
            Log2.d(getClass(), "No need Index the SMS, New user flow.");
            return true;
        }
        return settings.getBooleanSetting("vma.sms.checksum.completed");
    }
}
