/*
 * Wraps a message store, a messages manager and the conversation lookups in one object that reads,
 * deletes, marks and sends messages. Reads, deletes and mark-read calls go straight to the store.
 * Each of them catches any exception, logs the stack trace and returns null or false instead. A
 * conversation is found by thread id first and then by recipient numbers; when neither gives one,
 * a new conversation of unknown thread type is created. Both send methods rebuild the shared
 * workingMessage field on each call, fill it from the conversation's recipients and pass it to
 * sendWorkingMessage. The loaders instead ask the messages manager to run a query tagged with
 * MESSAGES_QUERY_TOKEN.
 */
package com.meldevo.messaging.db;

import android.content.Context;
import android.net.Uri;

import com.meldevo.messaging.helper.VmaMessagingUtils;
import com.meldevo.utils.Log;
import com.pelvatix.VMASDK;
import com.pelvatix.bvolte.mms.data.ContactList;
import com.pelvatix.bvolte.mms.data.Conversation;
import com.pelvatix.bvolte.mms.data.WorkingMessage;
import com.pelvatix.bvolte.mms.db.DeleteMessageResults;
import com.pelvatix.bvolte.mms.db.MessageDb;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.ThreadType;
import com.pelvatix.bvolte.mms.ui.MessagesManager;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.ArrayList;
import java.util.List;

import oblafen.vma.VmaMedia;

public class MessageDBFacade
{
    /**
     * The same token value goes with every messages-manager query made here and with
     * markMessageRead.
     */
    public static final int MESSAGES_QUERY_TOKEN = 1000;

    private static final String TAG = "MessageDBFacade";

    private final MessageDb messageStore;

    private final Context context;

    /**
     * Replaced with a fresh empty message at the start of each send, so it holds only the most
     * recently built message.
     */
    private WorkingMessage workingMessage;

    private MessagesManager messagesManager;

    private ApplicationSettings _settings;

    public MessageDBFacade(Context context, MessageDb messageStore, MessagesManager messagesManager)
    {
        Log.addLog(TAG, ": create facade");
        this.context = context;
        this.messageStore = messageStore;
        this.messagesManager = messagesManager;

        // Starts as an empty message, so the field is not left null before the first send.
        workingMessage = WorkingMessage.createEmpty(null);

        _settings = ApplicationSettings.getInstance(context);
        // Writes false for this key into the shared settings each time a facade is constructed,
        // which replaces any value stored before.
        _settings.put("vma.xtype.enabled", false);
    }

    public DeleteMessageResults deleteMessagesByRowIds(Long[] messageIds)
    {
        Log.addLog(TAG, ": deleteMessagesByRowIds");
        try
        {
            // The store's result is returned as is. Any exception gives null, so callers must
            // check for null rather than catch.
            return messageStore.deleteMessages(messageIds, false, null, messageIds);
        }
        catch (Exception e)
        {
            Log.printStackTrace(e);
        }
        return null;
    }

    /**
     * @param messageId - rowId of the message to be fetched.
     * @return MessageItem in case of success, null in case of failure.
     */
    public MessageItem getMessageItemFromRowId(long messageId)
    {
        Log.addLog(TAG, ": getMessageItemFromRowId: rowId=", messageId);
        try
        {
            // Any exception, not only a missing row, ends in the null return below.
            return messageStore.getMessage(messageId);
        }
        catch (Exception e)
        {
            Log.printStackTrace(e);
        }
        return null;
    }

    public List<MessageItem> getMessagesByOffset(long id, long offset, int chunk)
    {
        Log.add(TAG, ": getMessagesByOffset: threadId=" + id + ", rowId=" + offset + ", limit=" + chunk);
        try
        {
            // Pages by row id: offset goes into the store's row-id position and the timestamp
            // position gets 0. For example, (5, 1000, 20) calls getMessages(5, null, null, 0,
            // 1000, 20).
            return messageStore.getMessages(id, null, null, 0, offset, chunk);
        }
        catch (Exception e)
        {
            Log.printStackTrace(e);
        }
        return null;
    }

    public List<MessageItem> getMessagesByTimestamp(long id, long offset, int chunk)
    {
        Log.add(TAG, ": getMessagesByTimestamp: threadId=" + id + ", timestamp=" + offset + ", limit=" + chunk);
        try
        {
            // Mirrors getMessagesByOffset with the two positions swapped. For example, (5, 1000,
            // 20) calls getMessages(5, null, null, 1000, 0, 20).
            return messageStore.getMessages(id, null, null, offset, 0, chunk);
        }
        catch (Exception e)
        {
            Log.printStackTrace(e);
        }
        return null;
    }

    /**
     * A non-negative id is looked up directly and recipients are then ignored. Otherwise a
     * non-null recipient list is resolved through its numbers. If the chosen lookup yields null,
     * or the id is negative and recipients is null, createNew supplies the result. For example, id
     * -1 with null recipients goes straight to createNew.
     */
    public Conversation getOrCreateConversation(long conversationId, List<String> recipients)
    {
        Log.addLog(TAG, ": getOrCreateConversation");
        Conversation conversation = null;
        if (conversationId >= 0)
        {
            Log.addLog(TAG, ": getOrCreateConversation: conversation threadId=", conversationId);
            conversation = Conversation.get(context, conversationId, false);
        }
        else if (recipients != null)
        {
            Log.addLog(TAG, ": getOrCreateConversation: getConversation from recipients");
            ContactList contactList = ContactList.getByNumbers(recipients, true);
            conversation = Conversation.get(context, contactList, false);
        }

        if (conversation == null)
        {
            Log.addLog(TAG, ": getOrCreateConversation: create new conversation");
            conversation = Conversation.createNew(context, ThreadType.UNKNOWN);
        }

        return conversation;
    }

    /**
     * Loads chunk of messages to be displayed from thread:
     * 
     * @param threadId
     * @param offset
     * @param limit
     */
    public void loadChunkOfMessages(long threadId, int offset, int limit)
    {
        // Resolves the conversation even for a negative threadId, which may create a new one. The
        // manager is queried only when threadId is 0 or more, and the query uses the
        // conversation's own thread id. Nothing is returned; the manager runs the query. An int
        // third argument selects this overload.
        Log.addLog(TAG, ": loadChunkOfMessages: threadId=", threadId, " offset=", offset, " limit=", limit);

        Conversation conversation = getOrCreateConversation(threadId, null);
        Log.addLog(TAG, ": loadChunkOfMessages: conversation=", conversation);
        if (conversation != null)
        {
            long conversationThreadId = conversation.getThreadId();
            Log.addLog(TAG, ": loadChunkOfMessages: conversationThreadId=", conversationThreadId);

            // With threadId -1 the lookup above still runs, but no query is issued.
            if (threadId > -1)
                messagesManager.getMessages(conversationThreadId, MESSAGES_QUERY_TOKEN, offset, limit);
        }
    }

    /**
     * Loads chunk of messages to be displayed from thread:
     * 
     * @param threadId
     * @param timeStamp
     * @param limit
     */
    public void loadChunkOfMessages(long threadId, long timeStamp, int limit)
    {
        // A long third argument selects this overload. Unlike the offset version, it passes the
        // caller's threadId to the manager rather than conversationThreadId, together with the
        // timestamp.
        Log.addLog(TAG, ": loadChunkOfMessages: threadId=", threadId, " timeStamp=", timeStamp, " limit=", limit);

        Conversation conversation = getOrCreateConversation(threadId, null);
        Log.addLog(TAG, ": loadChunkOfMessages: conversation=", conversation);
        if (conversation != null)
        {
            long conversationThreadId = conversation.getThreadId();
            Log.addLog(TAG, ": loadChunkOfMessages: conversationThreadId=", conversationThreadId);

            if (threadId > -1)
                messagesManager.getMessages(threadId, MESSAGES_QUERY_TOKEN, timeStamp, limit);
        }
    }

    /**
     * @param messageId
     * @return true if mark as read was successful, false otherwise.
     */
    public boolean markMessageRead(long messageId)
    {
        Log.addLog(TAG, ": markMessageRead: rowId=", messageId);
        try
        {
            // The store's boolean is passed through. An exception is logged and reported as false
            // below.
            return messageStore.markMessageRead(messageId, null, MESSAGES_QUERY_TOKEN);
        }
        catch (Exception e)
        {
            Log.printStackTrace(e);
        }
        return false;
    }

    /**
     * @param id - thread id of the conversation.
     * @param attachmentItemsList - attachments
     * @param message - the message
     */
    public void sendMediaMessage(long id, ArrayList<VmaMedia> attachmentItemsList, String message)
    {
        // Sends one message carrying the signed text and every attachment in list order. Nothing
        // is sent when the conversation's recipient list is null. Any exception is logged and
        // swallowed, so the caller gets no failure signal.
        Log.addLog(TAG, ": sendMediaMessage: threadId=", id, " msg=", message, " attachmentItemsList=", attachmentItemsList);

        try
        {
            // get conversation
            Conversation conversation = getOrCreateConversation(id, null);
            if (conversation != null)
            {
                // get contact list
                ContactList contactList = conversation.getRecipients();
                Log.addLog(TAG, ": sendMediaMessage: contactList=", contactList);

                // set recipients
                if (contactList != null)
                {
                    Log.addLog(TAG, ": sendMediaMessage: numberlist=", contactList.getNumbersList());
                    // set message
                    workingMessage = WorkingMessage.createEmpty(null);
                    // The signature is appended before the text is set, so
                    // updateContainsEmailToMms below sees the signed text.
                    workingMessage.setText(_settings.appendSignature(message));
                    workingMessage.setWorkingRecipients(contactList.getNumbersList());
                    // Both email flags are cleared first and then recomputed from the recipient
                    // numbers and the final text.
                    workingMessage.setHasEmail(false, false);
                    workingMessage.updateContainsEmailToMms(contactList.getNumbersList(),
                            workingMessage.getText());
                    workingMessage.setConversation(conversation);

                    // set media
                    for (final VmaMedia media : attachmentItemsList)
                    {
                        // Each attachment becomes the integer type code that setAttachments takes,
                        // with unlisted media types mapping to 0. Every call passes a one-element
                        // Uri array.
                        int workingMessageType = VmaMessagingUtils.fromMediaTypeToWorkingMessageType(media.mediaType);
                        workingMessage.setAttachments(workingMessageType,
                                new Uri[] { media.uri }, true);
                    }

                    // set message type
                    if (contactList.size() > 1) {
                        // Only with two or more recipients is state flag 32 set before sending; a
                        // single recipient leaves the state unchanged.
                        workingMessage.updateState(32, true, false);
                    }
                    // send message
                    VMASDK.sendWorkingMessage(workingMessage, null);
                }
            }
        }
        catch (Exception e)
        {
            Log.printStackTrace(e);
        }
    }

    /**
     * @param id - thread id of the conversation.
     * @param message - the message
     */
    public void sendMessageText(long id, String message)
    {
        // Text-only counterpart of sendMediaMessage. It uses the same conversation lookup,
        // signature, recipients and multi-recipient flag, but sets no email flags and no
        // attachments.
        Log.addLog(TAG, ": sendMessageText: threadId=", id, " msg=", message);

        try
        {
            // get conversation
            Conversation conversation = getOrCreateConversation(id, null);
            if (conversation != null)
            {
                // get contact list
                ContactList contactList = conversation.getRecipients();
                Log.addLog(TAG, ": sendMessageText: contactList=", contactList);
                // set recipients
                if (contactList != null)
                {
                    Log.addLog(TAG, ": sendMessageText: numberlist=", contactList.getNumbersList());
                    // set message
                    workingMessage = WorkingMessage.createEmpty(null);
                    workingMessage.setText(_settings.appendSignature(message));
                    workingMessage.setWorkingRecipients(contactList.getNumbersList());
                    workingMessage.setConversation(conversation);

                    // set message type
                    if (contactList.size() > 1) {
                        workingMessage.updateState(32, true, false);
                    }
                    // send message
                    VMASDK.sendWorkingMessage(workingMessage, null);
                }
            }
        }
        catch (Exception e)
        {
            Log.printStackTrace(e);
        }
    }

    /**
     * Later loadChunkOfMessages calls use whichever manager was set last.
     */
    public void setMessagesManager(MessagesManager manager)
    {
        messagesManager = manager;
    }
}
