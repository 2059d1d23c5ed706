/*
 * Turns a page of conversations into message history entries and appends them to the controller's
 * list on the UI thread, then signals loadMoreMessageHistoryListComplete. Unlike the chunk task it
 * applies no filter or search and never clears the list, so every conversation it was given is
 * added. Pool handling follows the parent task: super.run() pauses the pool first, and both return
 * paths call finish() to resume it.
 */
package com.meldevo.beam.conversations.task;

import android.content.Context;

import com.meldevo.beam.controllers.MessageHistoryController;
import com.meldevo.beam.utils.VmaMessagingHelper;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.messaging.model.MessageHistoryEntry;
import oblafen.vma.VmaConversation;

import org.joda.time.DateTime;

public class LoadMoreConversationsTask extends ConversationsParentTask {

    private static final String TAG = "LoadMoreConversationsTask";
    private ContactsDBFacade contactsDBFacade;
    private List<VmaConversation> conversations;


    public LoadMoreConversationsTask(Context context, List<VmaConversation> conversations,
                                    MessageHistoryController messageHistoryController) {
        this.context = context;
        this.conversations = conversations;
        this.messageHistoryController = messageHistoryController;
        contactsDBFacade = new ContactsDBFacade(context);
    }


    /**
     * {@inheritDoc}
     * In case Enhanced is not the default messaging app, the task completes without loading conversations.
     * Contact information for all numbers of a conversation is fetched with a single DB query.
     */
    @Override
    public void run() {
        super.run();
        Log.addLog(TAG, ": run()");
        // Early exit: the load-more callback is still posted and finish() still runs, so the pool
        // paused by super.run() is resumed.
        if (VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedNotDefaultMessagingApp()) {
            Log.addLog(TAG, ": run(): isEnhancedNotDefaultMessagingApp");
            if (messageHistoryController.getActivity() != null) {
                messageHistoryController.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.addLog(PARENT_TAG, ": run(): loadMoreMessageHistoryListComplete");
                        messageHistoryController.loadMoreMessageHistoryListComplete();
                    }
                });
            }
            finish();
            return;
        }
        // Final so the posted lambda can capture it. It is only filled on this thread before being
        // posted.
        final ArrayList<MessageHistoryEntry> messageHistoryEntryList = new ArrayList<MessageHistoryEntry>();
        for (VmaConversation conversation : conversations) {
            MessageHistoryEntry messageHistoryEntry = new MessageHistoryEntry();
            messageHistoryEntry.conversationId = conversation.threadId;
            messageHistoryEntry.unreadCount = conversation.unreadCount;
            messageHistoryEntry.date = conversation.date;
            // Midnight of the conversation's day in the default time zone, used as the day key for
            // the entry.
            messageHistoryEntry.millisStartOfDay = new DateTime(conversation.date).withTimeAtStartOfDay().getMillis();
            messageHistoryEntry.lastMsg = VmaMessagingHelper.getConversationLastMessageText(context, conversation);
            String[] recipients = conversation.recipients;
            // Conversations without recipients are still added, but with no contact entries.
            if (recipients != null && recipients.length > 0) {
                ArrayList<String> normalizedRecipients = new ArrayList<String>();
                for (String recipient : recipients) {
                    normalizedRecipients.add(NumberUtils.normalizeNumber(recipient));
                }
                // One query resolves all the normalized numbers. The map's keys decide which
                // contacts are added, so repeated numbers appear once.
                Map<String, DBContactPhoneEntry> phoneNumberMap
                        = contactsDBFacade.getContactListByNumbersMap(normalizedRecipients);
                for (String number : phoneNumberMap.keySet()) {
                    ContactPhoneEntry contactPhoneEntry = null;
                    DBContactPhoneEntry dbContactPhoneEntry = phoneNumberMap.get(number);
                    if (dbContactPhoneEntry != null) {
                        contactPhoneEntry = dbContactPhoneEntry.toContactPhoneEntry();
                    } else {
                        contactPhoneEntry = new ContactPhoneEntry();
                        contactPhoneEntry.numberNotFormatted = number;
                        contactPhoneEntry.normalizedNumber = number;
                        contactPhoneEntry.numberFormatted = NumberUtils.getFormattedPhoneNumberForUx(number);
                    }
                    messageHistoryEntry.addContactPhoneEntryToList(contactPhoneEntry);
                    // Called with a null search after each contact is added. A conversation with
                    // no recipients never has it called.
                    messageHistoryEntry.setSearch(context, null);
                }
            }
            // Added without any filtering, whatever its unread count or recipient count.
            messageHistoryEntryList.add(messageHistoryEntry);
        }
        if (messageHistoryController.getActivity() != null) {
            // addAll appends, so entries from earlier pages stay in the list.
            messageHistoryController.getActivity().runOnUiThread(() -> {
                Log.addLog(PARENT_TAG, ": run(): loadMoreMessageHistoryListComplete");
                messageHistoryController.getMessageHistoryList().addAll(messageHistoryEntryList);
                messageHistoryController.loadMoreMessageHistoryListComplete();
            });
        }
        // Runs after the lambda is posted, so the pool resume is queued behind the list update on
        // the UI thread.
        finish();
    }
}
