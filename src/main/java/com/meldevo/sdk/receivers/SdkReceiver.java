/*
 * Receives SDK broadcasts from notification actions and service signals and routes each one by its
 * action string to the SDK manager that carries it out. onReceive handles restart and
 * service-state actions at once, queues every other intent in a shared static vector while the
 * controller reports the SDK as not bound and ready, and passes the rest to handleIntent. The
 * queue is drained by processQueuedIntents when a ready state arrives, either as a service-state
 * broadcast or through the ServiceStateListener callback. It is emptied without handling when a
 * non-ready state or a service fault is reported. Most per-action helpers fetch a manager from the
 * controller's InternalSDKManagers, cast it to the expected type and delegate one call to it.
 */
package com.meldevo.sdk.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.RemoteInput;

import com.meldevo.managers.InternalSDKManagers;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.R;
import com.meldevo.sdk.listeners.ServiceStateListener;
import com.meldevo.sdk.managers.lifecycle.LifecycleManager;
import com.meldevo.sdk.managers.notification.MessageSdkNotificationHelper;
import com.meldevo.sdk.managers.notification.NotificationManagerImpl;
import com.meldevo.sdk.managers.sharedsession.SharedSessionManager;
import com.meldevo.sdk.managers.telephony.TelephonyManager;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneUtils;

import java.util.Vector;

import oblafen.ServiceFault;
import oblafen.ServiceState;
import oblafen.notification.ConversationNotificationBundle;
import oblafen.settings.PreferencesController;
import oblafen.vma.VmaMessagingManagerInternal;

public class SdkReceiver extends BroadcastReceiver implements ServiceStateListener {
    private static final String TAG = "SdkReceiver";
    /**
     * Static so that intents queued by one receiver instance are visible to whichever instance or
     * listener callback later drains them; Vector's methods are synchronized, and the initial
     * capacity of 5 only sizes the first allocation, since the vector grows as needed.
     */
    private static final Vector<Intent> queuedIntents = new Vector<>(5);

    /**
     * Broadcasts ACTION_CLOSE_SYSTEM_DIALOGS to collapse the notification shade; it is reached
     * only from the end of handleIntent.
     */
    private void closeNotificationTray(Context context) {
        Log.add(TAG, ": closeNotificationTray");
        Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(closeIntent);
    }

    private void handleAspTokenResponse(Intent intent) {
        Log.add(TAG, ": handleOnAspTokenResponse");
        // The token is read from EXTRA_TOKEN and handed as-is to the VMA manager, so a missing
        // extra reaches startProvisioningWithToken as null.
        String token = intent.getStringExtra("EXTRA_TOKEN");
        Log.add(TAG, ": handleOnAspTokenResponse: aspToken=", token);

        InternalSDKManagers sdkManagers = OblafenController.getInstance().getInternalSDKManagers();
        VmaMessagingManagerInternal vmaManager = (VmaMessagingManagerInternal) sdkManagers.getManager(InternalSDKManagers.Manager.VMA);
        vmaManager.startProvisioningWithToken(token);
    }

    private void handleCallParkDismissFromNotification(Context context) {
        Log.add(TAG, ": handleCallParkDismissFromNotification");
        InternalSDKManagers sdkManagers = OblafenController.getInstance().getInternalSDKManagers();
        NotificationManagerImpl notifManager = (NotificationManagerImpl) sdkManagers.getManager(InternalSDKManagers.Manager.NOTIFICATION);
        notifManager.clearCallParkStatusNotification(context);
    }

    private void handleEndCall(Context context, Intent intent) {
        Log.add(TAG, ": handleEndCall");
        // The session id from EXTRA_SESSION_ID selects which call the telephony manager hangs up.
        String sessionId = intent.getStringExtra("EXTRA_SESSION_ID");

        InternalSDKManagers sdkManagers = OblafenController.getInstance().getInternalSDKManagers();
        TelephonyManager telephonyManager = (TelephonyManager) sdkManagers.getManager(InternalSDKManagers.Manager.TELEPHONY);
        telephonyManager.hangUpCallWithId(sessionId);
    }

    /**
     * Only the end-call, reject-call and open-call-log branches fall through to
     * closeNotificationTray; every other branch returns first, so those actions leave the shade as
     * it is. For example, ACTION_END_CALL hangs up and then collapses the shade, while
     * ACTION_MARK_AS_READ returns right after starting its thread. The last three actions are
     * matched with equalsIgnoreCase, so their case may differ.
     */
    private void handleIntent(Context context, Intent intent) {
        String action = intent.getAction();
        Log.add(TAG, ": handleIntent: action=", action);

        if (TextUtils.equals(action, "com.oblafen.sdk.ACTION_END_CALL")) {
            handleEndCall(context, intent);
        } else if (TextUtils.equals(action, "com.oblafen.sdk.ACTION_REJECT_CALL")) {
            handleRejectCall(context, intent);
        } else if (TextUtils.equals(action, "com.oblafen.sdk.ACTION_CALL_PARK_DISMISS")) {
            handleCallParkDismissFromNotification(context);
            return;
        } else if (TextUtils.equals(action, "com.oblafen.sdk.ACTION_NOTIFICATION_REFRESH_MISS_CALL")) {
            handleNotificationRefreshMissedCall(context);
            return;
        } else if (TextUtils.equals(action, "com.oblafen.sdk.ACTION_OPEN_NATIVE_CALL_LOG")) {
            handleOpenNativeCallLog(context);
        } else if (TextUtils.equals(action, "com.oblafen.sdk.ACTION_NEW_VOICEMAIL")) {
            handleNewVoicemail(context, intent);
            return;
        } else if (action.equals("com.oblafen.sdk.ACTION_QUICK_REPLY")) {
            handleQuickReply(context, intent);
            return;
        } else if (action.equals("com.oblafen.sdk.ACTION_MARK_AS_READ")) {
            handleMarkAsRead(context, intent);
            return;
        } else if (action.equalsIgnoreCase("com.oblafen.sdk.ACTION_ASP_TOKEN_RESPONSE")) {
            handleAspTokenResponse(intent);
            return;
        } else if (action.equalsIgnoreCase("com.oblafen.sdk.ACTION_VOICEMAIL_DISMISSED")) {
            handleOnVoicemailDismissed(context);
            return;
        } else if (action.equalsIgnoreCase("com.oblafen.sdk.ACTION_REJECT_SHARED_SESSION")) {
            handleOnRejectIncomingSharedSession(context, intent);
            return;
        } else {
            Log.add(TAG, ": handleIntent: unhandled");
            return;
        }

        // Runs after the handler so the shade collapses only once the action's work has been
        // started.
        closeNotificationTray(context); // <--- closing drop down must be last!
    }

    private void handleMarkAsRead(Context context, Intent intent) {
        Log.add(TAG, ": handleMarkAsRead");
        // -1 marks a missing conversation id, and in that case nothing is done. Otherwise the
        // conversation is marked read on a new thread, so onReceive does not wait for it.
        long conversationId = intent.getLongExtra("EXTRA_CONVERSATION_ID", -1);
        if (conversationId != -1) {
            Log.add(TAG, ": handleMarkAsRead: conversationId=", conversationId);
            new Thread(() -> MessageSdkNotificationHelper.markConversationAsRead(context, conversationId)).start();
        }
    }

    private void handleNewVoicemail(Context context, Intent intent) {
        Log.add(TAG, ": handleNewVoicemail");
        // Both counts default to 0 when their extras are absent and are passed to the notification
        // manager old count first, then new count.
        int newMessageCount = intent.getIntExtra("EXTRA_MESSAGE_COUNT", 0);
        int oldMessageCount = intent.getIntExtra("EXTRA_OLD_MESSAGE_COUNT", 0);
        Log.add(TAG, ": handleNewVoicemail: messageCount=", newMessageCount, " oldMessageCount=", oldMessageCount);

        InternalSDKManagers sdkManagers = OblafenController.getInstance().getInternalSDKManagers();
        NotificationManagerImpl notifManager = (NotificationManagerImpl) sdkManagers.getManager(InternalSDKManagers.Manager.NOTIFICATION);
        notifManager.refreshVoicemailNotification(context, oldMessageCount, newMessageCount);
    }

    private void handleNotificationRefreshMissedCall(Context context) {
        Log.add(TAG, ": handleNotificationRefreshMissedCall");
        InternalSDKManagers sdkManagers = OblafenController.getInstance().getInternalSDKManagers();
        NotificationManagerImpl notifManager = (NotificationManagerImpl) sdkManagers.getManager(InternalSDKManagers.Manager.NOTIFICATION);
        notifManager.refreshMissedCallNotification(context);
    }

    private void handleOnRejectIncomingSharedSession(Context context, Intent intent) {
        Log.add(TAG, ": handleOnRejectIncomingSharedSession");
        String sessionId = intent.getStringExtra("EXTRA_SESSION_ID");

        // A missing or empty session id is ignored, so no reject request is made.
        if (!TextUtils.isEmpty(sessionId)) {
            InternalSDKManagers sdkManagers = OblafenController.getInstance().getInternalSDKManagers();
            SharedSessionManager manager = (SharedSessionManager) sdkManagers.getManager(InternalSDKManagers.Manager.SHARED_SESSION);
            manager.rejectSession(sessionId);
        }
    }

    private void handleOnVoicemailDismissed(Context context) {
        Log.add(TAG, ": handleOnVoicemailDismissed");
        // Only sets the dismissed flag to true; nothing in this receiver resets it.
        PreferencesController.setPreference(context, "PREF_IS_VOICEMAIL_NOTIFICATION_DISMISSED", true);
    }

    private void handleOpenNativeCallLog(Context context) {
        Log.add(TAG, ": handleOpenNativeCallLog");
        // Implicit VIEW intent for the call-log content type. FLAG_ACTIVITY_NEW_TASK is required
        // because a receiver's Context is not an Activity.
        Intent newIntent = new Intent();
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.setAction(Intent.ACTION_VIEW);
        newIntent.setType(android.provider.CallLog.Calls.CONTENT_TYPE);
        context.startActivity(newIntent);

        // Clear notification after opening call log.
        InternalSDKManagers sdkManagers = OblafenController.getInstance().getInternalSDKManagers();
        // The missed-call notification is cleared only after the call log has been launched.
        NotificationManagerImpl notifManager = (NotificationManagerImpl) sdkManagers.getManager(InternalSDKManagers.Manager.NOTIFICATION);
        notifManager.clearMissedCallNotification(context);
    }

    private void handleQuickReply(Context context, Intent intent) {
        Log.add(TAG, ": handleQuickReply");
        Log.logIntent(intent);
        // -1 marks a missing conversation id; the bundle may also be absent and stays null then.
        long conversationId = intent.getLongExtra("EXTRA_CONVERSATION_ID", -1);
        ConversationNotificationBundle bundle = intent.getParcelableExtra("EXTRA_CONVERSATION_BUNDLE");

        String message = null;
        // The typed text comes from the notification's RemoteInput results under
        // QUICK_REPLY_NOTIF_KEY. If there are no results or no reply under that key, message stays
        // null.
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            CharSequence reply = remoteInput.getCharSequence("QUICK_REPLY_NOTIF_KEY");
            message = reply != null ? reply.toString() : null;
            Log.add(TAG, ": handleQuickReply: message=", message);
        }
        // Copied into an effectively final local because message is reassigned above and the
        // lambda below needs it.
        final String msgToSend = message;
        Log.add(TAG, ": handleQuickReply: conversationId=", conversationId);

        // A missing id or a null or empty reply shows the failure toast at once and sends nothing,
        // e.g. a blank reply with id 42 still shows the toast.
        if (conversationId == -1 || TextUtils.isEmpty(msgToSend)) {
            // Send toast telling them it failed
            Toast.makeText(context, context.getText(R.string.quick_reply_fail_msg), Toast.LENGTH_LONG).show();
        } else {

            // Sending runs on a background thread. When it succeeds and a bundle was supplied, the
            // reply is appended to bundle.quickReplies and the notification is shown again from
            // that bundle so the sent text appears in it.
            new Thread(() -> {
                // Send quick reply message.
                boolean isSuccess = MessageSdkNotificationHelper.sendQuickReplyMessage(context, conversationId, msgToSend);
                // A Handler on the main looper is used so the failure toast is created on the UI
                // thread rather than on this worker thread.
                Handler handler = new Handler(Looper.getMainLooper());

                if (isSuccess && bundle != null) {
                    // Add bundle quick reply list.
                    bundle.quickReplies.add(msgToSend);

                    // Update notification list.
                    NotificationManagerImpl notificationManager = (NotificationManagerImpl) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.NOTIFICATION);
                    notificationManager.showNewMessagesNotificationFromTask(context, bundle, false);
                } else {
                    // Send toast telling them it failed
                    handler.post(() -> {
                        Toast.makeText(context, context.getText(R.string.quick_reply_fail_msg), Toast.LENGTH_LONG).show();
                    });
                }
            }).start();
        }
    }

    private void handleRejectCall(Context context, Intent intent) {
        Log.add(TAG, ": handleRejectCall");
        InternalSDKManagers sdkManagers = OblafenController.getInstance().getInternalSDKManagers();
        TelephonyManager telephonyManager = (TelephonyManager) sdkManagers.getManager(InternalSDKManagers.Manager.TELEPHONY);
        telephonyManager.rejectCall();
    }

    /**
     * Schedules a relaunch of the app's own launcher activity and then ends the current process;
     * if the package has no launch intent, nothing happens at all.
     */
    private void handleRestartApplication(Context context) {
        Log.add(TAG, ": handleRestartApplication");

        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());

        if (intent != null) {
            // NEW_TASK together with CLEAR_TASK makes the relaunch start in a fresh task instead
            // of resuming the old activity stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // The cast keeps only the low 32 bits of the millisecond clock, so the request code
            // differs between restarts (it may be negative). FLAG_CANCEL_CURRENT replaces any
            // matching pending intent.
            int uniqueInt = (int) System.currentTimeMillis();
            PendingIntent activity = PendingIntent.getActivity(context, uniqueInt, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Each service class listed by the controller is stopped explicitly, scoped to this
            // package, before the process is killed.
            for (Class<?> clazz : OblafenController.getInstance().getServicesToStop()) {
                Intent serviceIntent = new Intent(context, clazz);
                serviceIntent.setPackage(context.getPackageName());
                context.stopService(serviceIntent);
            }

            // The alarm has to be set before killProcess, because no code after that call runs; it
            // is handed a delay of 2000 ms together with the pending intent.
            PhoneUtils.setAlarm(context, 2000L, activity);
            Process.killProcess(Process.myPid());
        }
    }

    private void handleServiceStateChange(Context context, Intent intent) {
        Log.add(TAG, ": handleServiceStateChange");

        // A missing EXTRA_STATE reads as 0 and is then compared like any other code.
        int serviceStateCode = intent.getIntExtra("EXTRA_STATE", 0);
        Log.add(TAG, ": handleServiceStateChange: code=", serviceStateCode);

        // Only the exact ready code drains the queue; every other code drops the queued intents
        // without handling them.
        if (ServiceState.STATE_READY.code == serviceStateCode) {
            Log.add(TAG, ": handleServiceStateChange: ready, process queued intent");
            processQueuedIntents(context);
        } else {
            Log.add(TAG, ": handleServiceStateChange: not ready, clear=", queuedIntents.size());
            queuedIntents.clear();
        }
    }

    /**
     * pickup any queued intents and process them one at a time. The call to process is in a try
     * catch so one busted intent doesn't blow up the entire queue
     *
     * @param context context used to start handlers
     */
    private void processQueuedIntents(Context context) {
        Log.addLog(TAG, ": processQueuedIntents: queuedIntents.size=", queuedIntents.size());

        // The queue is copied and cleared before any handling, so the loop walks a fixed snapshot,
        // and intents added while it runs stay queued for the next drain.
        Intent[] intents = queuedIntents.toArray(new Intent[0]);
        queuedIntents.clear();

        for (Intent intent : intents) {
            try {
                // Each intent is handled in its own try so an exception from one is logged and the
                // remaining intents are still processed.
                handleIntent(context, intent);
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.add(TAG, ": onReceive: action=", action);

        boolean queue = false;

        // Restart and service-state actions are checked before readiness so they work even while
        // the SDK is not ready. For example, a quick reply that arrives before binding is queued
        // and handled only when a ready service-state broadcast or callback comes in.
        if (TextUtils.equals(action, "com.oblafen.sdk.ACTION_RESTART_APPLICATION_AND_SERVICE")
                || TextUtils.equals(action, "com.oblafen.sdk.ACTION_RESTART_APPLICATION")) {

            handleRestartApplication(context);
        } else if (TextUtils.equals(action, "com.oblafen.sdk.ACTION_SERVICE_STATE")) {
            handleServiceStateChange(context, intent);
        } else if (!OblafenController.getInstance().isSdkBoundAndReady()) {

            // any intent received before the sdk is ready is queued up
            queue = true;
        } else {
            handleIntent(context, intent);
        }

        // Queue intent to be processed when sdk is ready.
        if (queue) {
            Log.addLog(TAG, ": onReceive: queueing intent for action=", action);
            // The received Intent object itself is stored and later replayed through handleIntent.
            queuedIntents.add(intent);
        }
    }

    @Override
    public void onServiceFailed(ServiceFault fault, String message) {
        // The fault and its message are only logged.
        Log.add(TAG, ": onServiceFailed: serviceFault=", fault);

        // Clear out queued intents that came before the service has failed.
        queuedIntents.clear();
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        Log.add(TAG, ": onServiceStateChanged: serviceState=", serviceState);

        // Processing queued intents once service is ready.
        if (serviceState == ServiceState.STATE_READY) {
            // The listener callback supplies no Context, so the application context is taken from
            // the lifecycle manager to drain the queue.
            LifecycleManager lifecycleManager = (LifecycleManager)
                    OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.LIFECYCLE);
            Context context = lifecycleManager.getApplicationContext();
            processQueuedIntents(context);
        }
    }
}
