/*
 * Both actions first check that VmaMessagingManager is provisioned and do nothing when it is not.
 * Marking a conversation read also clears that conversation's new-messages notification. A quick
 * reply sends the text, then marks the conversation read.
 */
package com.meldevo.sdk.managers.notification;

import android.content.Context;

import com.meldevo.managers.InternalSDKManagers;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import oblafen.vma.VmaMessagingManager;

/**
 * Static entry points for notification actions on messages. Each call fetches the managers from
 * OblafenController again.
 */
public class MessageSdkNotificationHelper {
    private static final String TAG = "MessageSdkNotificationHelper";

    /**
     * Looked up again on every call rather than stored in a field.
     */
    private static NotificationManagerImpl getNotificationManager() {
        return OblafenController.getInstance().getInternalSDKManagers().<NotificationManagerImpl>getManager(InternalSDKManagers.Manager.NOTIFICATION);
    }

    private static VmaMessagingManager getVmaMessagingManager() {
        return OblafenController.getInstance().getInternalSDKManagers().<VmaMessagingManager>getManager(InternalSDKManagers.Manager.VMA);
    }

    public static void markConversationAsRead(Context context, long conversationId) {
        Log.add(TAG, ": markConversationAsRead: conversationId=", conversationId);
        // When messaging is not provisioned, neither the read mark nor the notification clearing
        // happens.
        boolean isProvisioned = getVmaMessagingManager().isProvisioned();
        Log.add(TAG, ": sendQuickReplyMessage: isProvisioned=", isProvisioned);
        if (isProvisioned) {
            getVmaMessagingManager().markConversationRead(conversationId);

            // clear the new messages notification of this conversation
            getNotificationManager().clearNewMessagesNotification(context, conversationId);
        }
    }

    /**
     * Returns true once the send and the read mark have been requested, and false when messaging
     * is not provisioned. This path does not clear the new-messages notification itself.
     */
    public static boolean sendQuickReplyMessage(Context context, long conversationId, String message) {
        Log.add(TAG, ": sendQuickReplyMessage: conversationId=", conversationId, " message=", message);
        boolean isProvisioned = getVmaMessagingManager().isProvisioned();
        Log.add(TAG, ": sendQuickReplyMessage: isProvisioned=", isProvisioned);
        if (isProvisioned) {
            getVmaMessagingManager().sendTextMessage(conversationId, message);

            // set the conversation as read after we sent a message
            getVmaMessagingManager().markConversationRead(conversationId);

            return true;
        }
        return false;
    }
}
