/*
 * Builds message history entries from a batch of conversations on a worker thread, applies the
 * controller's current filter and search to them, and then replaces the controller's list on the
 * UI thread. run() calls super.run() first, which pauses the controller's thread pool. Both return
 * paths call finish(), which posts the pool resume to the UI thread. When the enhanced dialer is
 * not the default messaging app, no conversation is processed and only the completion callback is
 * posted. The result list is filled on this thread and handed to the controller only inside the
 * posted runnable.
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

public class AddChunkOfConversationsTask extends ConversationsParentTask {

    private static final String TAG = "AddChunkOfConversationsTask";
    /**
     * Created once per task and queried once for each conversation that has recipients.
     */
    private ContactsDBFacade contactsDBFacade;
    private List<VmaConversation> conversations;


    public AddChunkOfConversationsTask(Context context, List<VmaConversation> conversations,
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
        // Early exit: the controller still gets its completion callback, and finish() still runs
        // so the pool paused by super.run() is resumed.
        if (VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedNotDefaultMessagingApp()) {
            Log.addLog(TAG, ": run(): isEnhancedNotDefaultMessagingApp");
            // With no activity the callback cannot be posted and is skipped.
            if (messageHistoryController.getActivity() != null) {
                messageHistoryController.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.addLog(PARENT_TAG, ": run(): onAddChunkMessageHistoryListComplete");
                        messageHistoryController.onAddChunkMessageHistoryListComplete(true);
                    }
                });
            }
            finish();
            return;
        }
        // Final so the posted runnable can capture it. It is only filled on this thread before
        // being posted.
        final ArrayList<MessageHistoryEntry> messageHistoryEntryList = new ArrayList<MessageHistoryEntry>();
        MessageHistoryEntry.FILTER_TYPE filterType = messageHistoryController.getCurrentFilter();
        // Lowercased once here. Below, display names are lowercased before matching, but numbers
        // are compared with this string as it is.
        String search = messageHistoryController.getCurrentSearch().toLowerCase();
        for (VmaConversation conversation : conversations) {
            MessageHistoryEntry messageHistoryEntry = new MessageHistoryEntry();
            messageHistoryEntry.conversationId = conversation.threadId;
            messageHistoryEntry.unreadCount = conversation.unreadCount;
            messageHistoryEntry.date = conversation.date;
            // Midnight of the conversation's day in the default time zone. For example, a date at
            // 15:30 gives the millis of 00:00 on that same day.
            messageHistoryEntry.millisStartOfDay = new DateTime(conversation.date).withTimeAtStartOfDay().getMillis();
            messageHistoryEntry.lastMsg = VmaMessagingHelper.getConversationLastMessageText(context, conversation);
            String[] recipients = conversation.recipients;
            // A conversation without recipients gets no contact entries, so with a non-empty
            // search it is always hidden because the search loop has nothing to match.
            if (recipients != null && recipients.length > 0) {
                ArrayList<String> normalizedRecipients = new ArrayList<String>();
                for (String recipient : recipients) {
                    normalizedRecipients.add(NumberUtils.normalizeNumber(recipient));
                }
                // One query covers all the normalized numbers. The map's keys drive the contact
                // list, so repeated numbers collapse to one entry and the order follows the map's
                // iteration order.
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
                }
            }
            messageHistoryEntry.setSearch(context, search);
            boolean shouldItemBeShown = true;
            // UNREAD hides conversations with zero unread messages. GROUPS hides those with fewer
            // than two raw recipients, counted before normalization, so a single-recipient
            // conversation is hidden under GROUPS.
            if ((filterType == MessageHistoryEntry.FILTER_TYPE.UNREAD && messageHistoryEntry.unreadCount == 0)
                || (filterType == MessageHistoryEntry.FILTER_TYPE.GROUPS && (recipients == null || recipients.length < 2))) {
                shouldItemBeShown = false;
            }
            // Search only narrows rows that passed the filter. One matching contact is enough to
            // keep the row.
            if (shouldItemBeShown && search != null && search.length() > 0) {
                shouldItemBeShown = false;
                for (ContactPhoneEntry contactPhoneEntry : messageHistoryEntry.getContactPhoneEntryToList()) {
                    // Names match case-insensitively. Numbers match as plain substrings, so a
                    // query "555" matches a normalized "+15551234", while a query containing
                    // punctuation can only match numberFormatted.
                    if ((contactPhoneEntry.getDisplayNameToShow() != null
                            && contactPhoneEntry.getDisplayNameToShow().toLowerCase().contains(search))
                        || (contactPhoneEntry.normalizedNumber != null && contactPhoneEntry.normalizedNumber.contains(search))
                        || (contactPhoneEntry.numberNotFormatted != null
                                && contactPhoneEntry.numberNotFormatted.contains(search))
                        || (contactPhoneEntry.numberFormatted != null && contactPhoneEntry.numberFormatted.contains(search))) {
                        shouldItemBeShown = true;
                        break;
                    }
                }
            }
            if (shouldItemBeShown) {
                messageHistoryEntryList.add(messageHistoryEntry);
            }
        }
        // Clear then addAll replaces the list rather than appending, and the controller's list is
        // changed only on the UI thread.
        if (messageHistoryController.getActivity() != null) {
            messageHistoryController.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.addLog(PARENT_TAG, ": run(): onAddChunkMessageHistoryListComplete");
                    messageHistoryController.getMessageHistoryList().clear();
                    messageHistoryController.getMessageHistoryList().addAll(messageHistoryEntryList);
                    messageHistoryController.onAddChunkMessageHistoryListComplete(true);
                }
            });
        }
        // Both runnables are posted from this worker thread, so the list update runs on the UI
        // thread before the pool resume.
        finish();
    }
}
