/*
 * Turns SDK events into broadcast intents that reach only the app's own package. Five private
 * inner forwarders each implement one listener interface. Each builds an intent with an action
 * string and id extras and hands it to broadcastIntent, which pins the package and requires a
 * permission from receivers. registerListeners attaches the five forwarders to the controller's
 * listener manager, and until it runs they receive nothing. fireIncomingCsCallIntent is instead
 * called directly by ServicePhoneStateListener.
 */
package com.oblafen.service;

import android.content.Intent;

import com.meldevo.nexosapi.R;
import com.meldevo.sharedsession.model.SessionState;
import com.meldevo.sharedsession.model.SketchDirective;
import com.meldevo.utils.Log;

import oblafen.chat.GroupChatListener;
import oblafen.chat.GroupChatUpdateFailure;
import oblafen.ft.FileTransferListener;
import oblafen.listenermanager.ListenerManager;
import oblafen.messaging.MessagingListener;
import oblafen.service.controllers.OblafenController;
import oblafen.session.SharedSessionListener;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyState;
import oblafen.telephony.TelephonyStateListener;

public class ServiceEventBroadcaster {
    private static final String TAG_OBLAFEN_SERVICE_INTENT_HELPER = "OblafenServiceIntentHelper";

    /**
     * Owning service; it supplies the package name, the permission string and the Context used to
     * send every broadcast.
     */
    private final OblafenService service;
    /**
     * One instance of each forwarder lives as long as the broadcaster; as inner classes they reach
     * broadcastIntent and the service field.
     */
    private final TelephonyForwarder telephonyListener;
    private final MessagingForwarder messagingListener;
    private final GroupChatForwarder groupChatListener;
    private final SharedSessionForwarder sharedSessionListener;
    private final FileTransferForwarder fileTransferListener;

    ServiceEventBroadcaster(OblafenService service) {
        this.service = service;
        this.telephonyListener = new TelephonyForwarder();
        this.messagingListener = new MessagingForwarder();
        this.groupChatListener = new GroupChatForwarder();
        this.sharedSessionListener = new SharedSessionForwarder();
        this.fileTransferListener = new FileTransferForwarder();
    }

    /**
     * Every broadcast from this class goes through here, so callers only set the action and
     * extras. setPackage must run before sending so the intent is delivered only inside the
     * service's own package. The permission argument further limits delivery to receivers holding
     * the permission named by that string resource.
     */
    private void broadcastIntent(Intent intent) {
        Log.addLog(TAG_OBLAFEN_SERVICE_INTENT_HELPER + ": broadcast intent: ", intent.getAction());
        intent.setPackage(service.getPackageName());
        service.sendBroadcast(intent, service.getString(R.string.oblafen_access_beam_permission));
        Log.addLog(TAG_OBLAFEN_SERVICE_INTENT_HELPER + ": broadcast intent: done");
    }

    /**
     * Announces a ringing circuit-switched call with the number as given;
     * ServicePhoneStateListener calls it only after its ringing, service-state and sign-in checks
     * pass.
     */
    public void fireIncomingCsCallIntent(String phoneNumber) {
        Log.addLog(TAG_OBLAFEN_SERVICE_INTENT_HELPER + ": fireIncomingCsCallIntent: number=", phoneNumber);

        final Intent intent = new Intent();
        // Action strings and extra keys are the contract with receivers; renaming either silently
        // breaks any receiver matching on them.
        intent.setAction("com.meldevo.sdk.INCOMING_CS_CALL");
        intent.putExtra("EXTRA_PHONE_NUMBER",phoneNumber);
        broadcastIntent(intent);
    }

    /**
     * Only telephony state changes produce a broadcast; call-count changes are just logged.
     */
    private class TelephonyForwarder implements TelephonyStateListener {
        @Override
        public void onLocalCallCountChanged(int newCount) {
            Log.addLog(TAG_OBLAFEN_SERVICE_INTENT_HELPER + ": onLocalCallCountChanged: newCount=", newCount);
        }

        @Override
        public void onTelephonyStateChanged(TelephonyState newState) {
            Log.addLog(TAG_OBLAFEN_SERVICE_INTENT_HELPER + ": onTelephonyStateChanged: newState : ", newState);

            // Broadcast an incoming call intent while a call is ringing.
            final TelephonyService ts = OblafenController.getInstance().getTelephonyService();
            // Nothing is sent unless a call is ringing, and every state change while one rings
            // sends the intent again, so receivers may see it more than once per call.
            if (!ts.hasCallRinging()) return;

            // Building and sending are wrapped so a failure only logs a stack trace and never
            // propagates back to whoever delivered the state change.
            try {
                Log.addLog(TAG_OBLAFEN_SERVICE_INTENT_HELPER + ": onTelephonyStateChanged: isCallRinging");
                // No extras are added: receivers learn only that some call is ringing and must ask
                // the telephony service for details.
                final Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.setAction("com.meldevo.sdk.ACTION_INCOMING_CALL");
                broadcastIntent(intent);
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * Each conversation and message event maps to its own action. Conversation events carry
     * EXTRA_CONVERSATION_ID as a long, and message events add EXTRA_MESSAGE_ID as a String.
     */
    private class MessagingForwarder implements MessagingListener {
        @Override
        public void onConversationAdded(long conversationId) {
            final Intent intent = new Intent();
            intent.setAction("com.meldevo.sdk.messaging.ACTION_CONVERSATION_ADDED");
            intent.putExtra("EXTRA_CONVERSATION_ID", conversationId);
            broadcastIntent(intent);
        }

        @Override
        public void onConversationDeleted(long conversationId) {
            final Intent intent = new Intent();
            intent.setAction("com.meldevo.sdk.messaging.ACTION_CONVERSATION_DELETED");
            intent.putExtra("EXTRA_CONVERSATION_ID", conversationId);
            broadcastIntent(intent);
        }

        @Override
        public void onConversationUpdated(long conversationId) {
            final Intent intent = new Intent();
            intent.setAction("com.meldevo.sdk.messaging.ACTION_CONVERSATION_UPDATED");
            intent.putExtra("EXTRA_CONVERSATION_ID", conversationId);
            broadcastIntent(intent);
        }

        @Override
        public void onMessageAdded(long conversationId, String messageId) {
            final Intent intent = new Intent();
            intent.setAction("com.meldevo.sdk.messaging.ACTION_MESSAGE_ADDED");
            intent.putExtra("EXTRA_CONVERSATION_ID", conversationId);
            intent.putExtra("EXTRA_MESSAGE_ID", messageId);
            broadcastIntent(intent);
        }

        @Override
        public void onMessageDeleted(long conversationId, String messageId) {
            final Intent intent = new Intent();
            intent.setAction("com.meldevo.sdk.messaging.ACTION_MESSAGE_DELETED");
            intent.putExtra("EXTRA_CONVERSATION_ID", conversationId);
            intent.putExtra("EXTRA_MESSAGE_ID", messageId);
            broadcastIntent(intent);
        }

        @Override
        public void onMessageUpdated(long conversationId, String messageId) {
            final Intent intent = new Intent();
            intent.setAction("com.meldevo.sdk.messaging.ACTION_MESSAGE_UPDATED");
            intent.putExtra("EXTRA_CONVERSATION_ID", conversationId);
            intent.putExtra("EXTRA_MESSAGE_ID", messageId);
            broadcastIntent(intent);
        }
    }

    /**
     * Group chat events carry only the conversation id, except update failures, which also carry a
     * failure code.
     */
    private class GroupChatForwarder implements GroupChatListener {

        @Override
        public void onGroupChatIconChanged(long conversationId) {
            final Intent intent = new Intent();
            intent.setAction("com.meldevo.sdk.messaging.ACTION_GROUP_CHAT_ICON_UPDATED");
            intent.putExtra("EXTRA_CONVERSATION_ID", conversationId);
            broadcastIntent(intent);
        }

        @Override
        public void onGroupChatRolesChanged(long conversationId) {
            final Intent intent = new Intent();
            intent.setAction("com.meldevo.sdk.messaging.ACTION_GROUP_CHAT_ROLES_UPDATED");
            intent.putExtra("EXTRA_CONVERSATION_ID", conversationId);
            broadcastIntent(intent);
        }

        @Override
        public void onGroupChatStatusChanged(long conversationId) {
            final Intent intent = new Intent();
            intent.setAction("com.meldevo.sdk.messaging.ACTION_GROUP_CHAT_STATUS_UPDATED");
            intent.putExtra("EXTRA_CONVERSATION_ID", conversationId);
            broadcastIntent(intent);
        }

        @Override
        public void onGroupChatSubjectChanged(long conversationId) {
            final Intent intent = new Intent();
            intent.setAction("com.meldevo.sdk.messaging.ACTION_GROUP_CHAT_SUBJECT_UPDATED");
            intent.putExtra("EXTRA_CONVERSATION_ID", conversationId);
            broadcastIntent(intent);
        }

        @Override
        public void onGroupChatUpdateFailed(long conversationId, GroupChatUpdateFailure reason) {
            final Intent intent = new Intent();
            intent.setAction("com.meldevo.sdk.messaging.ACTION_GROUP_CHAT_UPDATE_FAILURE");
            intent.putExtra("EXTRA_CONVERSATION_ID", conversationId);
            // Only the failure's code field goes into the extra, so reason must not be null; a
            // null reason throws here, since this method catches nothing.
            intent.putExtra("EXTRA_GROUP_CHAT_UPDATE_FAILURE", reason.code);
            broadcastIntent(intent);
        }

        @Override
        public void onParticipantListUpdated(long conversationId) {
            final Intent intent = new Intent();
            intent.setAction("com.meldevo.sdk.messaging.ACTION_PARTICIPANT_LIST_UPDATED");
            intent.putExtra("EXTRA_CONVERSATION_ID", conversationId);
            broadcastIntent(intent);
        }
    }

    /**
     * Only a transition to INCOMING produces a broadcast, and that intent has no session id extra;
     * directives and geolocation requests are ignored.
     */
    private class SharedSessionForwarder implements SharedSessionListener {

        @Override
        public void onIncomingDirective(String uuid, SketchDirective directive) { }

        @Override
        public void onSharedSessionGeoLocRequired(String uuid) { }

        @Override
        public void onSharedSessionStateChange(String uuid, SessionState newState) {
            if(newState == SessionState.INCOMING) {
                final Intent intent = new Intent();
                intent.setAction("com.meldevo.sdk.ACTION_INCOMING_SHARED_SESSION");
                broadcastIntent(intent);
            }
        }
    }

    /**
     * Completed downloads are broadcast by message id; progress updates are dropped, so receivers
     * never see intermediate percentages.
     */
    private class FileTransferForwarder implements FileTransferListener {

        @Override
        public void onFileTransferDownloaded(String messageId) {
            final Intent intent = new Intent();
            intent.setAction("com.meldevo.sdk.messaging.ACTION_FILE_TRANSFER_DOWNLOADED");
            intent.putExtra("EXTRA_MESSAGE_ID", messageId);
            broadcastIntent(intent);
        }

        @Override
        public void onFileTransferProgress(String messageId, double percentage) { }

        @Override
        public void onFileTransferThumbnailDownloaded(String messageId) {
            final Intent intent = new Intent();
            intent.setAction("com.meldevo.sdk.messaging.ACTION_FILE_TRANSFER_THUMBNAIL_DOWNLOADED");
            intent.putExtra("EXTRA_MESSAGE_ID", messageId);
            broadcastIntent(intent);
        }
    }

    /**
     * Until this runs, no forwarder is called; each call adds the same five instances again.
     */
    public void registerListeners() {
        final ListenerManager instance = OblafenController.getInstance().getListenerManager();
        instance.addListener(telephonyListener);
        instance.addListener(messagingListener);
        instance.addListener(groupChatListener);
        instance.addListener(sharedSessionListener);
        instance.addListener(fileTransferListener);
    }
}
