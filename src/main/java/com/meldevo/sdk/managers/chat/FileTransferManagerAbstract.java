package com.meldevo.sdk.managers.chat;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.meldevo.managers.InternalSDKManagers;
import com.meldevo.oblafen.storage.messaging.model.Conversation;
import com.meldevo.oblafen.storage.messaging.model.Message;
import com.meldevo.oblafen.storage.messaging.model.loaders.MessagingHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.exceptions.CalledFromWrongThreadException;
import com.meldevo.sdk.exceptions.SDKException;
import com.meldevo.sdk.managers.contact.ContactManager;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.NetworkUtils;

import oblafen.OblafenException;
import oblafen.ft.FileTransferListener;
import oblafen.settings.PreferencesController;
import oblafen.uce.Capability;

/**
 * FileTransferManager class is used to send/receive file transfers.
 */

class FileTransferManagerAbstract {

    /**
     * Log tag shared by every entry in this class; it names the public manager, not this abstract
     * base.
     */
    private final static String TAG = "FileTransferManager";

    /**
     * Used for preference reads and writes, network checks, size formatting and message lookups;
     * the two isFileTransfer*Downloaded checks return false when it is null.
     */
    private final Context context;

    FileTransferManagerAbstract(Context context) {
        this.context = context;
    }

    /**
     * Guards calls that may block on storage or network; it throws when run on the main looper, so
     * callers must use a worker thread.
     */
    private void checkThread() {

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new CalledFromWrongThreadException("Only a background thread can use these methods.");
        }
    }

    private ContactManager getContactManager() {
        return (ContactManager) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.CONTACT);
    }

    private ConversationManager getConversationManager() {
        return (ConversationManager) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.CONVERSATION);
    }

    private GroupChatManager getGroupChatManager() {
        return (GroupChatManager) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.GROUP_CHAT);
    }

    /**
     * Adds a listener to receive file transfer callback.
     *
     * @param listener File transfer listener.
     */
    void addListener(FileTransferListener listener) {
        // Listeners go to the shared listener manager, so the same listener must be passed to
        // removeListener to stop callbacks.
        Log.add(TAG, ": addListener: fileTransferListener=" + listener);
        OblafenController.getInstance().getListenerManager().addListener(listener);
    }

    boolean canDownloadFile(String fileTransferId) {
        return OblafenController.getInstance().getFileTransferService().canDownloadFile(fileTransferId);
    }

    /**
     * Checks if the file is above the maximum size
     *
     * @param conversationId The conversation id to send the file
     * @param filepath       Absolute path of the file to be sent
     * @throws SDKException Max size exceeded exception
     */
    void checkIfFileAboveMaxFileSize(long conversationId, String filepath) throws SDKException {
        // Only checks the size; sendFile calls this before routing, so an oversized file is
        // refused before any transfer starts.
        Log.add(TAG, ": checkIfFileAboveMaxFileSize: conversationId=" + conversationId + ", filepath=" + filepath);

        long fileSize = FileUtils.getFileSize(filepath);
        Log.add(TAG, ": checkIfFileAboveMaxFileSize: fileSize=" + fileSize);

        long maxFileSize;

        // A null conversation is never in large mode, so the limit then comes from the WiFi or
        // mobile branch.
        Conversation conversation = getConversationManager().getConversation(conversationId);
        Log.add(TAG, ": checkIfFileAboveMaxFileSize: conversation=" + conversation);

        // Branch order matters: large mode wins over the network type, and WiFi is checked before
        // the mobile limit.
        if (isLargeMode(conversation)) {
            Log.add(TAG, ": checkIfFileAboveMaxFileSize: isLargeMode");
            // This setting is used as bytes without scaling; the default 3 * 1024 * 1024 is
            // 3145728 bytes (3 MB).
            maxFileSize = OblafenController.getInstance().getSetting("RCS.MAX_SIZE_STANDALONE", 3 * 1024 * 1024);
            Log.add(TAG, ": checkIfFileAboveMaxFileSize: maxFileSize=", maxFileSize);
            if (fileSize > maxFileSize) {
                throw new SDKException("Max size to send a file over Large mode is " + FileUtils.getReadableFileSize(context, maxFileSize));
            }
        } else if (NetworkUtils.isConnectedToWiFi(context)) {
            Log.add(TAG, ": checkIfFileAboveMaxFileSize: isConnectedToWiFi");
            // This setting is read as kilobytes and multiplied by 1024; the default 100 * 1024
            // gives 104857600 bytes (100 MB).
            maxFileSize = OblafenController.getInstance().getSetting("RCS.MAX_SIZE_FILE_TR", 100 * 1024) * 1024;
            Log.add(TAG, ": checkIfFileAboveMaxFileSize: maxFileSize=", maxFileSize);
            if (fileSize > maxFileSize) {
                throw new SDKException("Max size to send a file transfer over WiFi is " + FileUtils.getReadableFileSize(context, maxFileSize));
            }
        } else {
            // Same kilobyte scaling; the default 10 * 1024 becomes 10485760 bytes (10 MB). Any
            // non-WiFi connection, or none at all, takes this branch.
            maxFileSize = OblafenController.getInstance().getSetting("RCS.FT_WARN_SIZE", 10 * 1024) * 1024;
            Log.add(TAG, ": checkIfFileAboveMaxFileSize: maxFileSize=", maxFileSize);
            if (fileSize > maxFileSize) {
                throw new SDKException("Max size to send a file transfer over LTE is " + FileUtils.getReadableFileSize(context, maxFileSize));
            }
        }
    }

    /**
     * Returns false both when the service declines and when it throws OblafenException; the
     * exception is only logged.
     */
    boolean downloadFile(String fileTransferId) {
        try {
            return OblafenController.getInstance().getFileTransferService().downloadFile(fileTransferId);
        } catch (OblafenException e) {
            Log.printStackTrace(e);
        }
        return false;
    }

    /**
     * Picks the same branches, in the same order, as checkIfFileAboveMaxFileSize, and scales the
     * setting value the same way, so the limit is returned in bytes.
     */
    long geCurrentMaxFileSize(long conversationId) {
        Log.add(TAG, ": geCurrentMaxFileSize: conversationId=" + conversationId);

        long currentMaxSize;
        Conversation conversation = getConversationManager().getConversation(conversationId);
        Log.add(TAG, ": geCurrentMaxFileSize: conversation=" + conversation);

        if (isLargeMode(conversation)) {
            Log.add(TAG, ": geCurrentMaxFileSize: isLargeMode");
            currentMaxSize = OblafenController.getInstance().getSetting("RCS.MAX_SIZE_STANDALONE", 3 * 1024 * 1024);
        } else if (NetworkUtils.isConnectedToWiFi(context)) {
            Log.add(TAG, ": geCurrentMaxFileSize: isConnectedToWiFi");
            // The setting is read as kilobytes and multiplied by 1024: 100 * 1024 * 1024 = 104857600.
            currentMaxSize = OblafenController.getInstance().getSetting("RCS.MAX_SIZE_FILE_TR", 100 * 1024) * 1024;
        } else {
            Log.add(TAG, ": geCurrentMaxFileSize: default case");
            currentMaxSize = OblafenController.getInstance().getSetting("RCS.FT_WARN_SIZE", 10 * 1024) * 1024;
        }
        Log.add(TAG, ": geCurrentMaxFileSize: maxFileSize=", currentMaxSize);

        return currentMaxSize;
    }

    double getProgress(String fileTransferIdOrCGI) {
        return OblafenController.getInstance().getFileTransferService().getProgress(fileTransferIdOrCGI);
    }

    /**
     * Must run off the main thread; the URL is passed to the file transfer service unchanged.
     */
    void handleSmsFallbackUrl(long conversationId, String value) {
        Log.add(TAG, ": handleSmsFallbackUrl: conversationId=", conversationId, ", smsFallbackUrl=", value);
        checkThread();
        OblafenController.getInstance().getFileTransferService().handleSmsFallbackUrl(conversationId, value);
    }

    /**
     * A message counts as downloaded only when its extras hold the key; the key's value is never
     * read.
     */
    boolean isFileTransferDownloaded(String messageId) {
        checkThread();

        if (context == null || TextUtils.isEmpty(messageId)) {
            return false;
        }

        // Returns false when the message is missing or has no extras.
        Message message = MessagingHelper.Message.get(context, messageId);
        return message != null
                && message.extras != null
                && message.extras.containsKey("EXTRA_FILE_TRANSFER_DOWNLOADED");
    }

    /**
     * Same rules as isFileTransferDownloaded, but it checks the thumbnail key.
     */
    boolean isFileTransferThumbnailDownloaded(String messageId) {
        checkThread();

        if (context == null || TextUtils.isEmpty(messageId)) {
            return false;
        }

        Message message = MessagingHelper.Message.get(context, messageId);
        return message != null
                && message.extras != null
                && message.extras.containsKey("EXTRA_FILE_TRANSFER_THUMBNAIL_DOWNLOADED");
    }

    /**
     * Conditions are checked in order and stop at the first true one, so the capability lookups
     * run only when the earlier checks fail.
     */
    boolean isLargeMode(Conversation conversation) {
        //Large mode is used when forced by setting, for group standalone or broadcast conversations, or when the file transfer capability is missing.
        return conversation != null && (
                PreferencesController.getBooleanPreference(context, "SETTING_FORCE_PAGER_LARGE_MODE", false)
                        || getGroupChatManager().isGroupStandaloneConversation(conversation)
                        || getGroupChatManager().isBroadcastConversation(conversation)
                        || (conversation.participants.size() == 1 // For 1to1 conversations
                        && !getContactManager().hasServiceCap(conversation.participants.iterator().next().remoteAddress, Capability.FILE_TRANSFER)
                )
                        || (!getContactManager().hasMyselfServiceCap(Capability.FILE_TRANSFER))
        );
    }

    /**
     * Verifies that we can send a location share to this conversation.
     */

    boolean isLocationShareSupported(Conversation conversation) {
        // Any non-null conversation is reported as supported; the conversation type is not
        // checked.
        Log.add(TAG, ": isLocationShareSupported: conversation=" + conversation);
        if (conversation == null) {
            return false;
        }
        return true;
    }

    /**
     * Removes a listener to stop receive file transfer callbacks.
     *
     * @param listener File transfer listener.
     */
    void removeListener(FileTransferListener listener) {
        Log.add(TAG, ": removeListener: fileTransferListener=" + listener);
        OblafenController.getInstance().getListenerManager().removeListener(listener);
    }

    /**
     * Delegates to resumeFileTransfer, so any transfer id the service accepts can be resumed here,
     * not just downloads.
     */
    void resumeDownload(String fileTransferId) {
        OblafenController.getInstance().getFileTransferService().resumeFileTransfer(fileTransferId);
    }

    /**
     * Sends a file to the given conversation id
     *
     * @param conversationId The conversation id to send the file
     * @param filepath       Absolute path of the file to be sent
     * @throws SDKException Throws an exception indicating the error
     */
    String sendFile(long conversationId, String filepath) throws SDKException {
        // Passes a null mime type to the three-argument overload.
        return sendFile(conversationId, filepath, null);
    }

    /**
     * Sends a file to the given conversation id with the given mime type
     *
     * @param conversationId The conversation id to send the file
     * @param filepath       Absolute path of the file to be sent
     * @param mimeType       The mime type of the file
     * @throws SDKException Throws an exception indicating the error
     */
    String sendFile(long conversationId, String filepath, String mimeType) throws SDKException {
        Log.add(TAG, ": sendFile: conversationId=", conversationId, ", filepath=", filepath, ", mimeType=", mimeType);
        checkThread();

        // Throws SDKException before any lookup or send when the file is over the current limit.
        checkIfFileAboveMaxFileSize(conversationId, filepath);

        Conversation conversation = getConversationManager().getConversation(conversationId);
        Log.add(TAG, ": sendFile: conversation=" + conversation);

        if (conversation != null) {
            // Group chats are checked before large mode, so a group chat always goes through the
            // group file transfer path.
            if (conversation.isGroupChat()) {
                Log.add(TAG, ": sendFile: isGroupChat");
                return OblafenController.getInstance().getFileTransferService().sendFileToGroupChat(conversation.id, conversation.groupContributionId, filepath, mimeType);
            }
            if (isLargeMode(conversation)) {
                Log.add(TAG, ": sendFile: isLargeMode");
                return OblafenController.getInstance().getChatService().sendLargeModeFile(conversation.id, filepath, mimeType);
            }
            Log.add(TAG, ": sendFile: is1to1Chat");
            return OblafenController.getInstance().getFileTransferService().sendFile(conversation.id, filepath, mimeType);
        }

        // An unknown conversation id returns null instead of throwing.
        return null;
    }

    /**
     * Sends a location share to the given conversation id.
     */
    String sendLocationShare(long conversationId, String name, double latitude, double longitude) {
        Log.add(TAG, ": sendLocationShare: conversationId=" + conversationId + ", address=" + name + ", lat=" + latitude + ", lng=" + longitude);
        checkThread();

        Conversation conversation = getConversationManager().getConversation(conversationId);
        Log.add(TAG, ": sendLocationShare: conversation=" + conversation);

        // This returns null when the conversation is null, which also means the null check below
        // always passes.
        if (!isLocationShareSupported(conversation)) {
            Log.add(TAG, ": sendLocationShare: location share NOT supported");
            return null;
        }

        if (conversation != null) {
            Log.add(TAG, ": sendLocationShare: isLocationShareSupported");
            // OblafenException is logged and turned into a null return, just like an unsupported
            // conversation.
            try {
                if (conversation.isGroupChat()) {
                    Log.add(TAG, ": sendLocationShare: isGroupChat");
                    return OblafenController.getInstance().getLocationService().sendLocationShareToGroupChat(conversation.id, conversation.groupContributionId, name, latitude, longitude);
                }
                Log.add(TAG, ": sendLocationShare: is1to1Chat");
                return OblafenController.getInstance().getLocationService().sendLocationShare(conversation.id, name, latitude, longitude);
            } catch (OblafenException e) {
                Log.printStackTrace(e);
            }
        }
        return null;
    }

    /**
     * Sets if the file transfers should be auto-accepted or not
     *
     * @param isEnabled true if file transfers should be auto-accepted. Else, false
     */
    void setAutoAcceptFileTransfers(boolean isEnabled) {
        Log.add(TAG, ": setAutoAcceptFileTransfers: isEnabled=" + isEnabled);
        PreferencesController.setPreference(context, "SETTING_AUTO_ACCEPT_FILE_TRANSFER", isEnabled);
    }

    /**
     * Sets if the file transfers should be auto-accepted while roaming
     *
     * @param isDisabled true if file transfers should not be auto-accepted while roaming. Else, false
     */
    void setDisableAutoAcceptFileTransfersWhileRoaming(boolean isDisabled) {
        Log.add(TAG, ": setDisableAutoAcceptFileTransfersWhileRoaming: isDisabled=" + isDisabled);
        // The stored preference is the inverse of the argument: passing true stores false.
        PreferencesController.setPreference(context, "USER_PREF_AUTO_ACCEPT_ON_ROAMING_FT", !isDisabled);
    }

    /**
     * Sets the maximum file size for auto accept download.
     *
     * @param fileSizeInMb the maximum size in megabytes. Min is 0
     */
    void setMaximumFileSizeAutoDownload(int fileSizeInMb) {
        Log.add(TAG, ": setMaximumFileSizeAutoDownload: fileSizeInMb=" + fileSizeInMb);
        // Negative values are clamped to 0, and the widening to long happens before multiplying.
        // For example, 5 stores 5242880 bytes.
        PreferencesController.setPreference(context, "USER_PREF_AUTO_ACCEPT_FT_SIZE", ((long) Math.max(fileSizeInMb, 0)) * 1024 * 1024);
    }
}
