/*
 * Reacts to message-store callbacks. For each added message it decides whether to post a
 * new-message notification and plays an IM sound when the message lands in the thread open on
 * screen. It also deletes the message's local media copies from the internal media folder and
 * schedules a debounced conversation reload plus badge update. Updates and deletions re-check
 * notifications through the same isShowingNotification rules and reload conversations at once. The
 * two thread-id fields persist between onMessageAdded calls so that an immediate reload happens
 * only when the synced thread changes. The delayed task runs through the Handler given to the
 * constructor.
 */
package com.meldevo.beam.messaging;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import com.meldevo.beam.controllers.BadgeController;
import com.meldevo.beam.controllers.MessageHistoryController;
import com.meldevo.beam.controllers.VoiceCallHandler;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.fragment.MessagingFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.sound.SoundEffectController;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

import oblafen.settings.PreferencesController;
import oblafen.vma.VmaMedia;
import oblafen.vma.VmaMessage;
import oblafen.vma.VmaMessageListener;

public class VmaMessageStoreListener implements VmaMessageListener {

    private static final String TAG = "VmaMessageStoreListener";
    private Context context;
    private Handler handler;
    /**
     * Thread id from the latest onMessageAdded call that got past the default-app check; -1 until
     * then.
     */
    private long currentConversationSyncedThreadId = -1;
    /**
     * Thread id seen on the previous onMessageAdded call; -1 means no addition yet, which forces
     * the first reload.
     */
    private long previousConversationSyncedThreadId = -1;
    /**
     * Resolved once at construction; isInsideMediaFolder confines every media deletion to this
     * folder.
     */
    private File mediaFolder;
    private PowerManager powerManager;

    public VmaMessageStoreListener(Context context, Handler handler) {
        this.context = context;
        this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.mediaFolder = FileUtils.getInternalMediaFolder(this.context);
        this.handler = handler;
    }

    @Override
    public void onMessageAdded(long threadId, long messageId) {
        Log.addLog(TAG, ": onMessageAdded: threadId=", threadId, " rowId=", messageId);
        try {
            // Returning here skips everything below, including the thread-id update, the reload
            // and the delayed badge task.
            if (VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedNotDefaultMessagingApp()) {
                Log.addLog(TAG, ": onMessageAdded: isEnhancedNotDefaultMessagingApp, IGNORE");
                //so we don't show any notification nor update badge count in that case
                return;
            }
            // Set before the message lookup, so the reload check below still uses the new thread
            // even when getMessage returns null.
            this.currentConversationSyncedThreadId = threadId;

            VmaMessage message = VerizonSDK.getInstance().getVmaMessagingManager().getMessage(messageId);
            Log.addLog(TAG, ": onMessageAdded: currentConversationSyncedThreadId=", this.currentConversationSyncedThreadId);
            if (message != null) {
                boolean showNotif = isShowingNotification(message);

                // The fragment or its content view can be null when the messaging screen is not
                // built; the message then counts as not in the opened thread.
                MessagingFragment messagingFragment = (MessagingFragment) HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name());
                boolean isMessageInCurrentOpenedThread = false;
                boolean isDeviceInteractive = false;
                boolean isAppForeground = false;
                if (messagingFragment != null && messagingFragment.getMessagingContentView() != null
                        && messagingFragment.getMessagingContentView().getMessagingContentController().getCurrentConversationThreadId() == currentConversationSyncedThreadId) {
                    isMessageInCurrentOpenedThread = true;
                }
                Log.addLog(TAG, ": onMessageAdded: isMessageInCurrentOpenedThread=", isMessageInCurrentOpenedThread);


                if (showNotif) {
                    isDeviceInteractive = powerManager.isInteractive();
                    isAppForeground = VerizonSDK.getInstance().getLifecycleManager().isAppForeground();
                    Log.addLog(TAG, ": onMessageAdded: isDeviceInteractive=", isDeviceInteractive, " isAppForeground=", isAppForeground);
                    // A notification is skipped only when all three hold: message in the open
                    // thread, screen interactive and app in foreground. Example: user has the same
                    // thread open but the screen is off, so isDeviceInteractive is false and the
                    // notification is shown.
                    if (!isMessageInCurrentOpenedThread || !isDeviceInteractive || !isAppForeground) {
                         VerizonSDK.getInstance().getNotificationManager().showNewMessagesNotification(context, threadId, true);
                    }
                }
                // Without the first-sync check, every message synced into the open thread during
                // the initial sync would play a sound.
                if (VerizonSDK.getInstance().getVmaMessagingManager().isFirstSyncCompleted() && isMessageInCurrentOpenedThread) {
                    // Default sound shall be played while sending or receiving IM
                    Log.addLog(TAG, ": onMessageAdded: getCurrentOpenedThreadId is the same as message.threadId");
                    if (message.isInbound()) {
                        Log.addLog(TAG, ": onMessageAdded: Message Incoming, need to play incoming sound or vibration");
                        SoundEffectController.getInstance().playIncomingIMSoundVibration();
                    } else {
                        Log.addLog(TAG, ": onMessageAdded: Message outgoing, need to play outgoing sound");
                        SoundEffectController.getInstance().playOutgoingIMSound();
                    }
                }
                if (message.hasMedia()) {
                    // Delete the local media files of the message
                    for (VmaMedia mediaItem : message.medias) {
                        Log.addLog(TAG, ": onMessageAdded: media.filename=", mediaItem.filename);
                        // The stored filename is appended to the media folder path as is, so a
                        // name with ".." segments or an absolute-looking path can point elsewhere.
                        File fileToDelete = new File(this.mediaFolder.getAbsolutePath() + File.separator + mediaItem.filename);
                        Log.addLog(TAG, ": onMessageAdded: fileToDelete=", fileToDelete.getAbsolutePath());
                        // Example: filename "../x.jpg" resolves to the folder's parent, fails the
                        // canonical prefix test and is skipped.
                        if (!isInsideMediaFolder(fileToDelete)) {
                            Log.addLog(TAG, ": onMessageAdded: fileToDelete is outside the media folder, IGNORE");
                            continue;
                        }
                        if (fileToDelete.exists()) {
                            Log.addLog(TAG, ": onMessageAdded: fileToDelete DELETED");
                            fileToDelete.delete();
                        }
                    }
                }
            }

            // Reload all conversations when the synced thread changes
            if (previousConversationSyncedThreadId == -1L || previousConversationSyncedThreadId != currentConversationSyncedThreadId) {
                // Runs on the first addition and whenever the thread differs from the previous
                // call. Example: additions to threads 5, 5, 7 reload on the first and third; the
                // second relies on the delayed task.
                Log.add(TAG, ": onMessageAdded: reloadConversation on thread change during sync");
                MessageHistoryController.getInstance().reloadConversations(false);
            }

            previousConversationSyncedThreadId = currentConversationSyncedThreadId;

            //Prepare a delayed task, that will be executed later
            handler.removeCallbacks(messagesAddedRunnable);
            // Cancelling first restarts the 1.5 s timer, so a burst collapses into one run.
            // Example: messages at 0 s and 1 s give a single run at 2.5 s.
            handler.postDelayed(messagesAddedRunnable, 1500);

        } catch (Exception e) {
            // Any exception is logged and swallowed, so a failure part-way skips the remaining
            // steps, including scheduling the delayed task.
            Log.printStackTrace(e);
        }
    }


    /**
     * Built once as a field, so removeCallbacks, which matches by instance, cancels the copy
     * posted earlier. Each run reloads conversations and recomputes the badge with a new
     * BadgeController.
     */
    private Runnable messagesAddedRunnable = () -> {
        Log.addLog(TAG, ": onMessageAddedRunnable: run task");
        MessageHistoryController.getInstance().reloadConversations(false);
        BadgeController controller = new BadgeController(context);
        controller.updateBadge();
    };

    @Override
    public void onMessageUpdated(long threadId, long messageId) {
        Log.addLog(TAG, ": onMessageUpdated:  rowId=", messageId, ", threadId=", threadId);
        // When notifications are disabled the message lookup is skipped entirely; the reload below
        // happens either way.
        if (PreferencesController.getBooleanPreference(context, "notification_enabled", true)) {
            VmaMessage messageItem = VerizonSDK.getInstance().getVmaMessagingManager().getMessage(messageId);
            if (messageItem != null) {
                boolean showNotif = isShowingNotification(messageItem);
                if (showNotif) {
                    Log.addLog(TAG, ": onMessageUpdated:  showNotif");
                    Log.addLog(TAG, ": onMessageUpdated: messageItem=", messageItem);
                    // Unlike onMessageAdded, this ignores the open-thread, screen and foreground
                    // checks and passes false as the last argument.
                    VerizonSDK.getInstance().getNotificationManager().showNewMessagesNotification(context, threadId, false);
                }
            }

        }
        MessageHistoryController.getInstance().reloadConversations(false);
    }

    @Override
    public void onMessagesDeleted(List<Long> affectedThreadIds, List<Long> messageIds) {
        Log.add(TAG, ": onMessagesDeleted: affectedThreadIds=" + affectedThreadIds + ", rowIds=" + messageIds);
        if (PreferencesController.getBooleanPreference(context, "notification_enabled", true)) {
            // Each id is looked up again; ids for which getMessage returns null are skipped, and
            // the notification uses the message's own threadId rather than affectedThreadIds.
            for (Long messageId : messageIds) {
                VmaMessage messageItem = VerizonSDK.getInstance().getVmaMessagingManager().getMessage(messageId);
                if (messageItem != null) {
                    boolean showNotif = isShowingNotification(messageItem);
                    if (showNotif) {
                        Log.addLog(TAG, ": onMessageDeleted:  showNotif");
                        Log.addLog(TAG, ": onMessageDeleted: messageItem=", messageItem);
                        VerizonSDK.getInstance().getNotificationManager().showNewMessagesNotification(context, messageItem.threadId, false);
                    }
                }
            }
        }
        MessageHistoryController.getInstance().reloadConversations(false);
    }

    @Override
    public void onConversationRead(long threadId) {
        Log.addLog(TAG, ": onConversationRead: threadId=", threadId);
        if (context != null) {
            MessageHistoryController.getInstance().refreshReadThreadId(threadId);
        }
    }

    @Override
    public void onConversationDeleted(long threadId) {
        Log.addLog(TAG, ": onConversationDeleted: threadId=", threadId);
        if (context != null) {
            // The thread's notification is cleared before the history controller is told the
            // thread is gone.
            VerizonSDK.getInstance().getNotificationManager().clearNewMessagesNotification(context, threadId);
            MessageHistoryController.getInstance().notifyThreadDeleted(threadId);
        }
    }

    /**
     * Query results are ignored.
     */
    @Override
    public void onQueryResults(long queryId, List<VmaMessage> results) {

    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first. The trailing
     * separator stops a sibling sharing the prefix from matching. Example: base /d/media and file
     * /d/media2/a gives prefix "/d/media/", which fails. The folder itself also fails, and an
     * IOException returns false, so nothing is deleted.
     */
    private boolean isInsideMediaFolder(File file) {
        try {
            String basePath = this.mediaFolder.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            Log.printStackTrace(e);
            return false;
        }
    }

    /**
     * Every condition must pass. The preference and in-call checks run only while the result is
     * still true. Example: an unread inbound message after first sync with notifications on, but a
     * call active and notification_during_call false, gives false.
     */
    private boolean isShowingNotification(VmaMessage message) {
        boolean showNotif = true;
        boolean isFirstSyncCompleted = VerizonSDK.getInstance().getVmaMessagingManager().isFirstSyncCompleted();
        Log.addLog(TAG, ": isShowingNotification: isFirstSyncCompleted=", isFirstSyncCompleted);

        if (!isFirstSyncCompleted) {
            Log.addLog(TAG, ": isShowingNotification: fist sync not yet completed");
            showNotif = false;
        }
        // The read and outgoing flags come straight from the message fields.
        if (message.read) {
            Log.addLog(TAG, ": isShowingNotification: message already read (probably synced)");
            showNotif = false;
        }
        if (message.outgoing) {
            Log.addLog(TAG, ": isShowingNotification: message is outgoing, don't show notification");
            showNotif = false;
        }
        if (showNotif && !PreferencesController.getBooleanPreference(context, "notification_enabled", true)) {
            Log.addLog(TAG, ": isShowingNotification: message notification disabled");
            showNotif = false;
        }
        if (showNotif && VoiceCallHandler.getInstance().hasCallActive() &&
                !PreferencesController.getBooleanPreference(context, "notification_during_call", true)) {
            Log.addLog(TAG, ": isShowingNotification: currently hasCallActive and notification incall setting disabled=", showNotif);
            showNotif = false;
        }
        Log.addLog(TAG, ": isShowingNotification: showNotif=", showNotif);
        return showNotif;
    }
}
