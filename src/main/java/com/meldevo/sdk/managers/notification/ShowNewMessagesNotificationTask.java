package com.meldevo.sdk.managers.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.core.app.Person;

import com.meldevo.managers.InternalSDKManagers;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.Uri;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.notification.ConversationNotificationBundle;
import oblafen.notification.NewMessageNotificationBundle;
import oblafen.vma.VmaConversation;
import oblafen.vma.VmaMessage;
import oblafen.vma.VmaMessagingManager;

/**
 * Gathers the unread messages of one conversation off the main thread, into a
 * ConversationNotificationBundle that onPostExecute hands to the notification manager. Each
 * conversation keeps one notification id, recorded in preferences, so a later post replaces the
 * earlier one and clearNewMessagesNotification can find it.
 */
public class ShowNewMessagesNotificationTask extends AsyncTask<Void, Void, ConversationNotificationBundle> {

    private static final String TAG = "ShowNewMessagesNotificationTask";
    private static final String PREFERENCES_NAME = "conversation_notification_ids";
    private static final String KEY_NEXT_ID = "next_id";
    private static final int FIRST_CONVERSATION_NOTIFICATION_ID = 10000;

    private final Context context;
    private final NotificationManagerImpl notificationManager;
    private final long conversationId;
    private final boolean isHighPriority;

    ShowNewMessagesNotificationTask(Context context, NotificationManagerImpl notificationManager, long conversationId, boolean isHighPriority) {
        this.context = context;
        this.notificationManager = notificationManager;
        this.conversationId = conversationId;
        this.isHighPriority = isHighPriority;
    }

    /**
     * @return the notification id of the conversation, or -1 when none was posted for it
     */
    public static int getConversationNotificationUniqueId(Context context, long conversationId) {
        return getPreferences(context).getInt(String.valueOf(conversationId), -1);
    }

    private static synchronized int getOrCreateConversationNotificationUniqueId(Context context, long conversationId) {
        SharedPreferences preferences = getPreferences(context);
        int id = preferences.getInt(String.valueOf(conversationId), -1);
        if (id == -1) {
            id = preferences.getInt(KEY_NEXT_ID, FIRST_CONVERSATION_NOTIFICATION_ID);
            preferences.edit().putInt(String.valueOf(conversationId), id).putInt(KEY_NEXT_ID, id + 1).apply();
        }
        return id;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    protected ConversationNotificationBundle doInBackground(Void... voids) {
        try {
            VmaMessagingManager vmaMessagingManager = OblafenController.getInstance().getInternalSDKManagers()
                    .<VmaMessagingManager>getManager(InternalSDKManagers.Manager.VMA);
            VmaConversation conversation = vmaMessagingManager.getConversation(conversationId);
            List<VmaMessage> unreadMessages = vmaMessagingManager.getUnreadMessages();
            Log.add(TAG, ": doInBackground: conversationId=", conversationId, ", conversation=", conversation);

            ContactsDBFacade contactsDBFacade = new ContactsDBFacade(context);
            ConversationNotificationBundle bundle = new ConversationNotificationBundle();
            bundle.conversationId = conversationId;
            bundle.notificationId = getOrCreateConversationNotificationUniqueId(context, conversationId);

            ArrayList<String> names = new ArrayList<>();
            if (conversation != null && conversation.recipients != null) {
                bundle.isGroup = conversation.recipients.length > 1;
                for (String recipient : conversation.recipients) {
                    ContactPhoneEntry entry = getContactPhoneEntry(contactsDBFacade, recipient);
                    names.add(entry.getDisplayNameToShow());
                    bundle.recipientPersonMap.put(entry.numberNotFormatted, new Person.Builder().setName(entry.getDisplayNameToShow()).build());
                    if (!bundle.isGroup) {
                        bundle.callbackContactPhoneEntry = entry;
                    }
                }
            }
            bundle.conversationTitle = android.text.TextUtils.join(", ", names);

            if (unreadMessages != null) {
                for (VmaMessage message : unreadMessages) {
                    if (message.threadId != conversationId) {
                        continue;
                    }
                    NewMessageNotificationBundle newMessage = new NewMessageNotificationBundle();
                    newMessage.timestamp = message.time;
                    newMessage.content = message.body;
                    newMessage.isMyself = message.outgoing;
                    if (!message.outgoing) {
                        newMessage.contactPhoneEntry = getContactPhoneEntry(contactsDBFacade, message.from);
                        if (!bundle.recipientPersonMap.containsKey(newMessage.contactPhoneEntry.numberNotFormatted)) {
                            bundle.recipientPersonMap.put(newMessage.contactPhoneEntry.numberNotFormatted,
                                    new Person.Builder().setName(newMessage.contactPhoneEntry.getDisplayNameToShow()).build());
                        }
                    }
                    bundle.newMessages.add(newMessage);
                }
            }
            return bundle;
        } catch (Exception e) {
            Log.add(TAG, ": doInBackground: failed: ", e);
            return null;
        }
    }

    private static ContactPhoneEntry getContactPhoneEntry(ContactsDBFacade contactsDBFacade, String number) {
        Uri uri = new Uri(number);
        DBContactPhoneEntry dbContactPhoneEntry = contactsDBFacade.getContactFromRemoteUri(uri);
        return dbContactPhoneEntry != null ? dbContactPhoneEntry.toContactPhoneEntry() : ContactPhoneEntry.toDefaultContactPhoneEntry(uri);
    }

    @Override
    protected void onPostExecute(ConversationNotificationBundle bundle) {
        // Nothing is posted when the conversation has no unread message left.
        if (bundle == null || bundle.newMessages.isEmpty()) {
            Log.add(TAG, ": onPostExecute: no new message, conversationId=", conversationId);
            return;
        }
        notificationManager.showNewMessagesNotificationFromTask(context, bundle, isHighPriority);
    }
}
