package com.meldevo.messaging.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.meldevo.messaging.db.MessageDBFacade;
import com.meldevo.messaging.helper.VmaMessagingUtils;
import com.meldevo.utils.Log;
import com.pelvatix.bvolte.mms.data.Conversation;
import com.pelvatix.bvolte.mms.db.DeleteMessageResults;
import com.pelvatix.bvolte.mms.db.DeleteThreadResults;
import com.pelvatix.bvolte.mms.db.MessageAddress;
import com.pelvatix.bvolte.mms.db.MessageContent;
import com.pelvatix.bvolte.mms.db.MessageData;
import com.pelvatix.bvolte.mms.db.MessageDb;
import com.pelvatix.bvolte.mms.db.MessageId;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageMedia;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageStoreListener;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.db.ThreadType;
import com.pelvatix.bvolte.mms.db.UpdateThreadResults;
import com.pelvatix.bvolte.mms.ui.MessagesManager;
import com.pelvatix.bvolte.mms.ui.MessagesQueryResultsListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oblafen.vma.VmaConversation;
import oblafen.vma.VmaMedia;
import oblafen.vma.VmaMessage;
import oblafen.vma.VmaMessageListener;

/**
 * Android messaging Message store controller operations. This controller acts as a layer between
 * MMS SDK and response message results to application.
 */
public class VmaMessageStoreController implements MessagesQueryResultsListener, MessageStoreListener {

    private static final String TAG = "VmaMessageStoreController";
    private Context context = null;
    private MessageDBFacade messageDBFacade = null;
    /**
     * Shared MessageDb instance. Set by init(); before that it and messageDBFacade are null, and
     * every facade-backed method here throws.
     */
    private MessageDb messageStore = null;
    private ArrayList<VmaMessageListener> messageListeners;
    private boolean isInit = false;
    /**
     * Bound to the main looper, so all VmaMessageListener callbacks run on the main thread
     * whatever thread the store event came from.
     */
    private Handler callbackHandler;
    /**
     * Thread id of the most recent load or send, with -1 meaning none pending. onQueryResults uses
     * it to attribute an empty result and then resets it.
     */
    private long lastThreadIdRequest = -1;
    private MessagesManager messagesManager = null;

    public VmaMessageStoreController(Context context) {
        this.context = context;
        this.messageListeners = new ArrayList();
        this.callbackHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Fire messaging conversation deleted for thread id.
     */
    private void fireOnConversationDeleted(final long threadId) {
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                // Iterates a copy of the listeners, so one can unregister itself during its
                // callback.
                for (VmaMessageListener listener : getMessageListeners()) {
                    // Each listener is isolated, so one that throws is logged and the rest are
                    // still notified.
                    try {
                        listener.onConversationDeleted(threadId);
                    } catch (Exception e) {
                        Log.printStackTrace(e);
                    }
                }
            }
        });
    }

    /**
     * Fire messaging conversation read for thread id.
     */
    private void fireOnConversationRead(final long threadId) {
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (VmaMessageListener listener : getMessageListeners()) {
                    try {
                        listener.onConversationRead(threadId);
                    } catch (Exception e) {
                        Log.printStackTrace(e);
                    }
                }
            }
        });
    }

    /**
     * Fire messaging message added for thread id.
     */
    private void fireOnMessageAdded(final long threadId, final long rowId) {
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (VmaMessageListener listener : getMessageListeners()) {
                    try {
                        listener.onMessageAdded(threadId, rowId);
                    } catch (Exception e) {
                        Log.printStackTrace(e);
                    }
                }
            }
        });
    }

    /**
     * Fire messaging message updated for thread id.
     */
    private void fireOnMessageUpdated(final long threadId, final long rowId) {
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (VmaMessageListener listener : getMessageListeners()) {
                    try {
                        listener.onMessageUpdated(threadId, rowId);
                    } catch (Exception e) {
                        Log.printStackTrace(e);
                    }
                }
            }
        });
    }

    /**
     * Fire messaging messages deleted for the affected thread ids.
     */
    private void fireOnMessagesDeleted(final List<Long> items, final List<Long> items2) {
        // The first list holds the affected thread ids and the second the deleted message row ids.
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (VmaMessageListener listener : getMessageListeners()) {
                    try {
                        listener.onMessagesDeleted(items, items2);
                    } catch (Exception e) {
                        Log.printStackTrace(e);
                    }
                }
            }
        });
    }

    /**
     * Fire messaging query result available for thread id.
     */
    private void fireOnQueryResults(final long threadId, final List<VmaMessage> messageList) {
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (VmaMessageListener listener : getMessageListeners()) {
                    try {
                        listener.onQueryResults(threadId, messageList);
                    } catch (Exception e) {
                        Log.printStackTrace(e);
                    }
                }
            }
        });
    }

    /**
     * @return the array of registered listener
     */
    private VmaMessageListener[] getMessageListeners() {
        // A copy is taken when the posted runnable runs, so listeners added after the event but
        // before dispatch are also notified.
        return this.messageListeners.toArray(new VmaMessageListener[0]);
    }

    /**
     * Add listener for messaging database changes from {@link VmaMessageStoreController}
     *
     * @param messageListener listener to add
     */
    public void addMessageListener(VmaMessageListener messageListener) {
        Log.addLog(TAG, ": addMessageListener: messageListener=", messageListener);
        // Duplicates are ignored, so each listener gets one callback per event.
        if (!messageListeners.contains(messageListener)) {
            messageListeners.add(messageListener);
        }
    }

    /**
     * Delete messages matching the given row ids
     *
     * @param deleteRowIds row ids of the messages that needed to be deleted
     * @return DeleteMessageResults object
     */
    public DeleteMessageResults deleteMessagesByRowIds(Long[] deleteRowIds) {
        Log.addLog(TAG, ": deleteMessagesByRowIds");
        return messageDBFacade.deleteMessagesByRowIds(deleteRowIds);
    }

    /**
     * Retrieves the message item of a given row id.
     *
     * @param rowId row id of the message.
     * @return MessageItem object
     */
    public MessageItem getMessageItemFromRowId(long rowId) {
        Log.addLog(TAG, ": getMessageItemFromRowId: rowId=", rowId);
        return messageDBFacade.getMessageItemFromRowId(rowId);
    }

    /**
     * Retrieve messages from database by row id and offset
     *
     * @param threadId thread id of the conversation from which the messages are retrieved
     * @param rowId    row id used as offset
     * @param limit    messages count to be retrieved
     * @return List<MessageItem>
     */
    public List<MessageItem> getMessagesByRowIdOffset(final long threadId, final long rowId, final int limit) {
        Log.addLog(TAG, ": getMessagesByRowIdOffset: threadId=", threadId, " rowId=", rowId, " limit=", limit);
        // Recorded even though this read is synchronous, so a later empty query result is
        // attributed to this thread.
        lastThreadIdRequest = threadId;
        return messageDBFacade.getMessagesByOffset(threadId, rowId, limit);
    }

    /**
     * Retrieve messages from database by timestamp and limit
     *
     * @param threadId  thread id of the conversation from which the messages are retrieved
     * @param timeStamp time stamp used as offset
     * @param limit     messages count to be retrieved
     * @return List<MessageItem>
     */
    public List<MessageItem> getMessagesByTimestamp(final long threadId, final long timeStamp, final int limit) {
        Log.addLog(TAG, ": getMessagesByTimestamp: threadId=", threadId, " timeStamp=", timeStamp, " limit=", limit);
        lastThreadIdRequest = threadId;
        return messageDBFacade.getMessagesByTimestamp(threadId, timeStamp, limit);
    }

    /**
     * Return a conversation based on the thread id.
     * If the conversation is not available, create a new conversation with the existing
     * thread id.
     *
     * @param threadId thread id of the conversation from which the messages are retrieved,
     * @return VmaConversation of thread id
     */
    public VmaConversation getOrCreateConversation(long threadId) {
        Log.add(TAG, ": getOrCreateConversation: threadId=", threadId);
        // A null recipient list means lookup is by thread id alone.
        Conversation conversation = messageDBFacade.getOrCreateConversation(threadId, null);
        if (conversation != null) {
            return VmaMessagingUtils.convertToVmaConversation(conversation);
        }
        return null;
    }

    /**
     * Return a conversation based on the calling MSISDN's
     * If the conversation is not available, create a new conversation with the existing
     * threadId
     *
     * @param msisdns List of recipients
     * @return VmaConversation
     */
    public VmaConversation getOrCreateConversation(List<String> msisdns) {
        Log.add(TAG, ": getCurrentThreadId: recipients=", msisdns);
        // -1 means no known thread, so the conversation is found or created from the recipients.
        Conversation conversation = messageDBFacade.getOrCreateConversation(-1l, msisdns);
        if (conversation != null) {
            return VmaMessagingUtils.convertToVmaConversation(conversation);
        }
        return null;
    }

    /**
     * Initialise the controller with MessageDb and listener
     */
    public void init() {
        Log.add(TAG, ": init");
        messageStore = MessageDb.getInstance();
        // At this point messagesManager is still whatever a previous init() left, null on the
        // first call. The manager created on the next line is handed over through
        // setMessagesManager.
        messageDBFacade = new MessageDBFacade(context, messageStore, messagesManager);
        // This controller receives the manager's query results through onQueryResults.
        messagesManager = new MessagesManager(this);
        messageDBFacade.setMessagesManager(messagesManager);
        // Registers for store events such as add, delete and status changes, which are forwarded
        // to listeners below.
        messageStore.addListener(this);
        isInit = true;
    }

    /**
     * @return flag to check init
     */
    public boolean isInit(){
        return isInit;
    }

    /**
     * Retrieve a messages from database by thread id, offset and limit
     *
     * @param threadId key for the conversation for loading messages
     * @param offset   paging offset
     * @param limit    paging limit
     */
    public void loadChunkOfMessages(final long threadId, final int offset, final int limit) {
        Log.addLog(TAG, ": loadChunkOfMessages: threadId=", threadId,
                " offset=", offset, " limit=", limit);
        // Set before the load so an empty result still reaches the listeners of this thread.
        lastThreadIdRequest = threadId;
        messageDBFacade.loadChunkOfMessages(threadId, offset, limit);
    }

    /**
     * Retrieve a messages from database by thread id, timestamp and limit
     *
     * @param threadId  key for the conversation for loading messages
     * @param timeStamp last time stamp
     * @param limit     paging limit
     */
    public void loadChunkOfMessagesByTimestamp(final long threadId, final long timeStamp, final int limit) {
        Log.addLog(TAG, ": loadChunkOfMessagesByTimestamp: threadId=", threadId,
                " timeStamp=", timeStamp, " limit=", limit);
        lastThreadIdRequest = threadId;
        messageDBFacade.loadChunkOfMessages(threadId, timeStamp, limit);
    }

    /**
     * Marking the messages as read.
     *
     * @param rowId rowId of the message to be marked.
     * @return boolean result
     */
    public boolean markMessageAsRead(final long rowId) {
        Log.addLog(TAG, ": markMessageAsRead: rowId=", rowId);
        return messageDBFacade.markMessageRead(rowId);
    }

    @Override
    public void onAddMessage(MessageData messageData, Object token) {
        Log.add(TAG, ": onAddMessage: messageData=" + messageData);
        if (messageData != null) {
            List<MessageItem> items = messageData.messages;
            for (final MessageItem item : items) {
                // Items that VmaMessagingUtils rejects are skipped, so listeners only hear of
                // valid messages.
                if (!VmaMessagingUtils.isMessageItemInvalid(item)) {
                    fireOnMessageAdded(item.threadId, item.rowId);
                }
            }
        }
    }

    @Override
    public void onChangeThreadRecipients(long threadId, ThreadType threadType, Collection<String> lastRecipients, boolean groupChanged, Object token) {
        Log.add(TAG, ": onChangeThreadRecipients: l=" + threadId + ", threadType=" + threadType + ", collection=" + lastRecipients);
    }

    @Override
    public void onDeleteMessages(DeleteMessageResults deleteMessageResults, Object token) {
        Log.add(TAG, ": onDeleteMessages: results=" + deleteMessageResults);
        if (deleteMessageResults != null && deleteMessageResults.affectedThreads != null && deleteMessageResults.deletedMsgs != null) {
            // Copied into new lists so listeners do not hold the store's own collections.
            List<Long> affectedThreads = new ArrayList<>(deleteMessageResults.affectedThreads);
            List<Long> deletedMsgs = new ArrayList<>();
            // Only the row id of each deleted message is passed on.
            for(MessageId messageId : deleteMessageResults.deletedMsgs){
                deletedMsgs.add(messageId.rowId);
            }
            fireOnMessagesDeleted(affectedThreads, deletedMsgs);
        }
    }

    @Override
    public void onDeleteThreads(Collection<DeleteThreadResults> results, boolean notify, Object token) {
        Log.add(TAG, ": onDeleteThreads: results="+ results + ", allThread=" + notify);
        if(null != results){
            for(DeleteThreadResults result : results){
                // One deleted event per result. The notify flag is not used.
                fireOnConversationDeleted(result.threadId);
            }
        }
    }

    @Override
    public void onMarkMessageRead(long messageId, MessageType messageType, boolean notify, Object token) {
        Log.add(TAG, ": onMarkMessageRead: l=" + messageId + ", messageType=" + messageType);
    }

    @Override
    public void onMarkThreadRead(long threadId, ThreadType type, long[] threadIds, boolean notify, Object token) {
        Log.add(TAG, ": onMarkThreadRead: threadId=" + threadId + ", threadType=" + type + ", longs=" + threadIds);
        // Fired for every thread read event, whatever the boolean argument is.
        fireOnConversationRead(threadId);
    }

    @Override
    public void onMarkThreadSeen(long threadId, ThreadType threadType, boolean seen, Object token) {
        Log.add(TAG, ": onMarkThreadSeen: l=" + threadId + ", threadType=" + threadType);
    }

    @Override
    public void onQueryResults(final int token, final Cursor cursor) {
        Log.add(TAG, ": onQueryResults: token=" + token + ", cursor=" + cursor);
        // The pending request is taken before the worker starts. It is cleared in all cases, so a
        // stale request cannot be matched to a later unrelated result.
        final long pendingThreadId = lastThreadIdRequest;
        lastThreadIdRequest = -1;
        // Cursor conversion runs on a worker thread. Results are then posted to the main thread by
        // fireOnQueryResults.
        new Thread() {
            @Override
            public void run() {
                try {
                    List<VmaMessage> messageItems = VmaMessagingUtils.createChunkMessageItems(cursor);
                    long threadId = -1;
                    // The thread is taken from the first message, so a result is assumed to hold a
                    // single thread.
                    if (messageItems.size() > 0) {
                        threadId = messageItems.get(0).threadId;
                    }
                    // An empty result still belongs to the thread of the last request
                    if (threadId == -1) {
                        threadId = pendingThreadId;
                    }
                    // With neither messages nor a pending request there is no thread to report,
                    // and the result is dropped.
                    if (threadId != -1) {
                        fireOnQueryResults(threadId, messageItems);
                    }
                } finally {
                    // This callback owns the cursor and closes it even when conversion throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }.start();
    }

    @Override
    public void onSetMessageStatus(long rowId, MessageType messageType, boolean success, MessageStatus oldStatus,
                                   MessageStatus newStatus, MessageAddress messageAddress, MessageAddress[] messageAddresses, Object token) {
        Log.add(TAG, ": onSetMessageStatus: rowId=" + rowId + ", messageType=" + messageType + ", success="
                + success + ", oldStatus=" + oldStatus + ", newStatus=" + newStatus);
        // The event carries only a row id, so the message is read back to find its thread. If the
        // row is gone, no update is fired.
        MessageItem messageItem = getMessageItemFromRowId(rowId);
        if(messageItem != null) {
            // Fired whether or not the status change succeeded.
            fireOnMessageUpdated(messageItem.threadId, rowId);
        }
    }

    @Override
    public void onSetMessagesStatus(boolean changed, Object token) {
        Log.add(TAG, ": onSetMessagesStatus: b=" + changed);
    }

    @Override
    public void onSetThreadMuted(long threadId, ThreadType threadType, boolean isMuted, boolean notify, Object token) {
        Log.add(TAG, ": onSetThreadMuted: l=" + threadId + ", threadType=" + threadType);
    }

    @Override
    public void onUpdateMedia(long rowId, MessageType messageType, MessageContent messageContent, String contentType,
                              Uri uri, Uri tempUri, MessageMedia messageMedia, Object token) {
        Log.add(TAG, ": onUpdateMedia: rowId=" + rowId + ", messageType=" + messageType + ", messageContent="
                + messageContent + ", s=" + contentType + ", uri=" + uri + ", uri1=" + tempUri + ", messageMedia=" + messageMedia);
        // Same lookup as for status changes. A media update on a missing row fires nothing.
        MessageItem messageItem = getMessageItemFromRowId(rowId);
        if(messageItem != null) {
            fireOnMessageUpdated(messageItem.threadId, rowId);
        }
    }

    @Override
    public void onUpdateMessage(long localId, int messageBox, ContentValues messageValues, ContentValues oldValues, Object token) {
        Log.add(TAG, ": onUpdateMessage: l=" + localId + ", i=" + messageBox + ", contentValues=" + messageValues + ", contentValues1=" + oldValues);
    }

    @Override
    public void onUpdateThread(UpdateThreadResults updateThreadResults, Object token) {
        Log.add(TAG, ": onUpdateThread: updateThreadResults=" + updateThreadResults);
    }

    /**
     * Remove listener for messaging data base changes.
     *
     * @param messageListener listener to remove
     */
    public void removeMessageListener(VmaMessageListener messageListener) {
        Log.addLog(TAG, ": removeMessageListener: messageListener=", messageListener);
        messageListeners.remove(messageListener);
    }

    /**
     * Send media message to conversation with thread id and attachment with optional message.
     *
     * @param threadId            thread id to identify the conversation
     * @param attachmentItemsList the list of media attachments
     * @param message             additional plain text message
     */
    public void sendMediaMessage(long threadId, ArrayList<VmaMedia> attachmentItemsList, String message) {
        Log.addLog(TAG, ": sendMediaMessage: threadId=", threadId, " msg=", message, " attachmentItemsList=", attachmentItemsList);
        // Recorded so that a query result following the send is attributed to this thread.
        lastThreadIdRequest = threadId;
        messageDBFacade.sendMediaMessage(threadId, attachmentItemsList, message);
    }

    /**
     * Send Text message to conversation with thread id.
     *
     * @param threadId thread id to identify the conversation
     * @param text     message text to send
     */
    public void sendTextMessage(long threadId, String text) {
        Log.add(TAG, ": sendTextMessage: threadId=", threadId, " text=", text);
        lastThreadIdRequest = threadId;
        messageDBFacade.sendMessageText(threadId, text);
    }
}
