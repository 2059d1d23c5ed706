/*
 * Dispatches the app's SDK and app actions to per-action handlers. These handlers refresh the
 * home, messaging, profile and call screens, place or answer calls, route call audio and show
 * error dialogs. onReceive handles an intent at once only when the SDK is bound and ready and the
 * app instance exists; otherwise it stores the intent in queuedIntents. processQueuedIntents must
 * be called later to replay queued intents through the same handleIntent dispatch. Handlers read
 * SDK and fragment-controller singletons, so most work does nothing when the relevant screen is
 * absent.
 */
package com.meldevo.beam.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.controllers.BadgeController;
import com.meldevo.beam.controllers.CallHistoryController;
import com.meldevo.beam.controllers.MessageHistoryController;
import com.meldevo.beam.controllers.VoiceCallHandler;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.fragmentsmanager.VideoFragmentsController;
import com.meldevo.beam.fragmentsmanager.VoiceFragmentsController;
import com.meldevo.beam.utils.CallHelper;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.fragment.MessagingFragment;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.beam.views.fragment.VideoCallEnhancedFragment;
import com.meldevo.beam.views.fragment.VideoCallFragment;
import com.meldevo.beam.views.fragment.VoiceCallFragment;
import com.meldevo.ndk.sal.opensl.AudioRoute;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import java.util.Vector;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.telephony.CanMakeCallResult;

/**
 * Handles the SDK and app actions dispatched by OblafenReceiver. Intents received while the SDK
 * is not bound and ready are queued and handled later through processQueuedIntents().
 */
public class OblafenReceiverHandler extends BroadcastReceiver {

    private static final String TAG = "OblafenReceiverHandler";

    /**
     * Holds intents received before the SDK was ready, in arrival order. Vector's synchronized
     * methods guard each add, and the capacity of 5 only sets the starting size, not a limit.
     */
    private final Vector<Intent> queuedIntents = new Vector<>(5);

    /**
     * Close the Android system notification tray
     */
    private void closeNotificationTray(Context context) {
        Log.add(TAG, ": closeNotificationTray");
        // Called only after the call-back and call-number actions in handleIntent.
        Intent closeNotificationsTrayIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(closeNotificationsTrayIntent);
    }

    private void handleAnswerVideoCall(final Context context, final Intent intent) {
        try {
            Log.add(TAG, ": handleAnswerVideoCall");

            // Answering proceeds only while a call is ringing; an answer action that arrives after
            // ringing ended is only logged.
            boolean hasRingingCall = VerizonSDK.getInstance().getTelephonyManager().hasRingingCall();
            Log.add(TAG, ": handleAnswerVideoCall: hasRingingCall=", hasRingingCall);

            if (hasRingingCall) {
                // If the extra is missing, the cast yields null and that null entry is passed to
                // the accept bundle.
                ContactPhoneEntry contactPhoneEntry = (ContactPhoneEntry) intent.getSerializableExtra("ACTION_ANSWER_CALL_EXTRA");
                Log.add(TAG, ": handleAnswerVideoCall: contactPhoneEntry=", contactPhoneEntry);
                CallHelper.showVideoCall(context, VideoCallFragment.getAcceptSessionBundle(contactPhoneEntry));
            } else {
                Log.add(TAG, ": handleAnswerVideoCall: no call ringing");
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    private void handleAsEventRefresh() {
        Log.addLog(TAG, ": handleAsEventRefresh");

        try {
            AppCompatActivity activity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
            // Both refreshes apply only when the home screen is in front; the call forwarding
            // config reloads only if the profile settings fragment exists.
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).refreshExtraTopBanner();

                ProfileSettingsFragment profileSettingsFragment = (ProfileSettingsFragment) HomeFragmentsController.getInstance()
                        .getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name());

                if (profileSettingsFragment != null) {
                    profileSettingsFragment.getProfileSettingsController().loadCallForwardingConfig();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    private void handleCallBackNumber(final Context context, final Intent intent) {
        Log.add(TAG, ": handleCallBackNumber");

        String normalizedNumberToCallBack = intent.getStringExtra("EXTRA_PHONE_NUMBER");

        Log.add(TAG, ": handleCallBackNumber: normalizedNumberToCallBack=", normalizedNumberToCallBack);

        // canMakeCall runs before the empty check, so it also sees a null or empty number; the
        // call is placed only when the number is non-empty and the result is OK.
        CanMakeCallResult canMakeCallResult = VerizonSDK.getInstance().getTelephonyManager().canMakeCall(normalizedNumberToCallBack);
        Log.add(TAG, ": handleCallBackNumber: canMakeCallResult=", canMakeCallResult);

        if (!TextUtils.isEmpty(normalizedNumberToCallBack) && canMakeCallResult == CanMakeCallResult.OK) {
            CallHelper.createNewVoiceCall(context, normalizedNumberToCallBack);
        }

        // The missed call notification is cleared whether or not a call was placed.
        VerizonSDK.getInstance().getNotificationManager().clearMissedCallNotification(context);
    }

    private void handleCallNumber(final Context context, final Intent intent) {
        Log.add(TAG, ": handleCallNumber");

        final String numberToCall = intent.getStringExtra("EXTRA_PHONE_NUMBER");
        // isVideo defaults to false, so an intent without the flag places a voice call.
        final boolean isVideo = intent.getBooleanExtra("EXTRA_IS_VIDEO", false);

        Log.add(TAG, ": handleCallNumber: numberToCall=", numberToCall, " isVideo=", isVideo);

        /*
         * If we are in enhanced 1x coverage, disable call creation till we move to a different mode
         */
        if (VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedIn1xCoverage()) {
            // While in enhanced 1x coverage the action returns early, so no call is created and
            // the number is not kept for later.
            return;
        }

        if (isVideo) {
            CallHelper.createNewVideoCall(context, numberToCall);
        } else {
            CallHelper.createNewVoiceCall(context, numberToCall);
        }
    }

    private void handleHeadsetPlugged(Context context, Intent intent) {
        Log.addLog(TAG, ": handleHeadsetPlugged: enhanced");

        // Defaults to unplugged when the extra is absent, which on the enhanced dialer can move a
        // video call to the speaker.
        boolean isPlugged = intent.getBooleanExtra(HeadsetPlugReceiver.EXTRA_IS_PLUGGED, false);
        Log.addLog(TAG, ": handleHeadsetPlugged: isPlugged=", isPlugged);

        // Nothing happens unless a call is active; the fragments are looked up in both the voice
        // and the video controllers.
        if (VoiceCallHandler.getInstance().hasCallActive()) {
            Log.addLog(TAG, ": handleHeadsetPlugged: hasCallActive");

            Fragment voiceCallFragment = VoiceFragmentsController.getInstance().
                    getFragmentFromTag(FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL.name());
            Fragment videoCallFragment = VideoFragmentsController.getInstance().
                    getFragmentFromTag(FragmentTag.VIDEO_FRAGMENT_TAG.VIDEO_CALL.name());

            // Only the enhanced dialer changes the route. Plugging in requests HEADSET_EARPIECE,
            // and unplugging requests SPEAKER only when the foreground call has active video. An
            // unplugged voice-only call gets no route request here.
            if (VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedDialer()) {
                if (isPlugged) {
                    VerizonSDK.getInstance().getAudioManager().requestAudioRoute(AudioRoute.HEADSET_EARPIECE);
                } else if (VerizonSDK.getInstance().getTelephonyManager().hasForegroundCall()
                        && VerizonSDK.getInstance().getTelephonyManager().getForegroundCall().isVideoActive()) {
                    VerizonSDK.getInstance().getAudioManager().requestAudioRoute(AudioRoute.SPEAKER);
                }
            }

            // Button refreshes run for whichever call fragments exist, on every dialer type.
            if (voiceCallFragment != null) {
                ((VoiceCallFragment)voiceCallFragment).refreshAudioButton();
            }

            if (videoCallFragment != null) {
                if (videoCallFragment instanceof VideoCallFragment) {
                    ((VideoCallFragment)videoCallFragment).refreshBluetoothButton();
                }
                else if (videoCallFragment instanceof VideoCallEnhancedFragment) {
                    // nothing is refreshed for the enhanced video call screen
                }
            }
        }
    }

    /**
     * handle an action received through onReceive() or taken from the queued intents
     */
    private void handleIntent(Context context, Intent intent) {
        final String action = intent.getAction();

        Log.addLog(TAG, ": onReceive: action=", action);

        // An intent without an action is ignored before dispatch, which also keeps the string
        // comparisons below from throwing.
        if (action == null) {
            return;
        }

        try {
            // The SDK actions and the first two beam call actions are matched ignoring case, while
            // the later actions from ACTION_NEW_MISS_CALL on need an exact match.
            if (action.equalsIgnoreCase("com.meldevo.sdk.ACTION_PUSH_NOTIFICATION_VOIP")) {
                handlePushFromVoip();
            } else if (action.equalsIgnoreCase("com.meldevo.sdk.ACTION_PUSH_NOTIFICATION_VMA")) {
                handleOnPushFromVma(context, intent);
            } else if (action.equalsIgnoreCase("com.meldevo.sdk.ACTION_CALL_HISTORY_ADDED")) {
                handleNewCallHistoryAdded(intent);
            } else if (action.equalsIgnoreCase("com.meldevo.sdk.ACTION_MESSAGE_VMA_PROV_REFRESH_VIEWS")) {
                handleRefreshOnVMAProvisionMessageViews();
            } else if (action.equalsIgnoreCase("com.meldevo.sdk.ACTION_VMA_PROV_ERROR")) {
                handleVMAError(intent);
            } else if (action.equalsIgnoreCase("com.meldevo.sdk.ACTION_ON_BROADWORKS_FEATURES_SUBSCRIBED")) {
                handleAsEventRefresh();
            } else if (action.equalsIgnoreCase("com.meldevo.sdk.ACTION_HEADSET_PLUGGED")) {
                handleHeadsetPlugged(context, intent);
            } else if (action.equalsIgnoreCase("com.meldevo.beam.ACTION_CALL_BACK_NUMBER")) {
                // The notification tray is closed even if no call was placed.
                handleCallBackNumber(context, intent);
                closeNotificationTray(context);
            } else if (action.equalsIgnoreCase("com.meldevo.beam.ACTION_CALL_NUMBER")) {
                handleCallNumber(context, intent);
                closeNotificationTray(context);
            } else if (action.equals("com.meldevo.beam.ACTION_NEW_MISS_CALL")) {
                handleNewMissCall(context);
            } else if (action.equals("com.meldevo.beam.ACTION_ANSWER_VOICE_CALL")) {
                handleAnswerVoiceCall(context, intent);
            } else if (action.equals("com.meldevo.beam.ACTION_ANSWER_VIDEO_CALL")) {
                handleAnswerVideoCall(context, intent);
            } else if (action.equals("com.meldevo.beam.ACTION_EMERGENCY_CALLBACK_MODE_OVER")) {
                handleOnEmergencyCallbackModeOver();
            } else {
                Log.addLog(TAG, ": action == unknown");
            }
        } catch (Exception e) {
            // An exception in any handler is logged here rather than propagated to onReceive or to
            // the queue replay.
            Log.printStackTrace(e);
        }
    }

    private void handleNewCallHistoryAdded(final Intent intent) {
        Log.add(TAG, ": handleNewCallHistoryAdded");

        CallHistoryController callHistoryController = CallHistoryController.getInstance();
        // The number is normalized before it is compared with the open conversation's receiver. A
        // missing row id becomes -1 and is passed to the controller unchanged.
        String normalizedNumberToCallBack = NumberUtils.normalizeNumber(intent.getStringExtra("EXTRA_PHONE_NUMBER"));
        long callHistoryDbId = intent.getLongExtra("EXTRA_ROW_ID", -1);

        /*
         * If the visible conversation belongs to the same number, add the new call history to it.
         */
        MessagingFragment messagingFragment = (MessagingFragment) HomeFragmentsController.getInstance()
                .getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name());

        // The visible conversation gets the entry only under four conditions: the messaging
        // fragment is shown, the number is non-empty, the content view exists, and the view's
        // receiver is the same number.
        if (messagingFragment != null && messagingFragment.isVisible() && !TextUtils.isEmpty(normalizedNumberToCallBack)
                && messagingFragment.getMessagingContentView() != null
                && messagingFragment.getMessagingContentView().getMessagingContentController().isSameReceiver(normalizedNumberToCallBack)) {
            messagingFragment.getMessagingContentView().getMessagingContentController().addNewCallHistory();
        }

        // The call history controller is always updated, whether or not the open conversation was.
        callHistoryController.addNewCallHistory(callHistoryDbId);
    }

    private void handleOnEmergencyCallbackModeOver() {
        Log.add(TAG, ": handleOnEmergencyCallbackModeOver");

        try {
            AppCompatActivity activity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).refreshExtraTopBanner();

                // On the profile screen only the do not disturb config is refreshed, unlike
                // handleAsEventRefresh, which reloads call forwarding.
                Fragment profileSettingsFragment = HomeFragmentsController.getInstance().getFragmentFromTag(
                        FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name());

                if (profileSettingsFragment != null) {
                    ((ProfileSettingsFragment) profileSettingsFragment).refreshDoNotDisturbConfig();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    private void handlePushFromVoip() {
        // Only logs; the service binding for this action is requested earlier by OblafenReceiver.
        Log.add(TAG, ": handlePushFromVoip");
    }

    private void handleRefreshOnVMAProvisionMessageViews() {
        Log.add(TAG, ": handleRefreshOnVMAProvisionMessageViews: ");

        Fragment messagingFragment = HomeFragmentsController.getInstance().
                getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name());
        if (messagingFragment != null) {
            Log.add(TAG, ": handleRefreshOnVMAProvisionMessageViews: MESSAGING");

            // The fragment found under the messaging tag is cast directly, so it must be a
            // MessagingFragment.
            MessagingFragment fragment = (MessagingFragment) messagingFragment;
            fragment.getMessagingController().refreshMessagingDisabledBanner();
            fragment.getMessagingController().refreshViewsVMAProvisioning();
        }

        // Also refreshes the disabled banner held by MessageHistoryController when its instance
        // exists.
        if (MessageHistoryController.getInstance() != null) {
            MessageHistoryController.getInstance().refreshMessagingDisabledBanner();
        }
    }

    private void handleVMAError(Intent intent) {
        Log.add(TAG, ": handleVMAError");
        String msg = intent.getStringExtra("EXTRA_MSG");
        // A missing code becomes -1 and a missing message becomes null; both go to the dialog
        // bundle unchanged.
        int code = intent.getIntExtra("EXTRA_CODE", -1);

        // Posting to the main looper puts the dialog on the UI thread and runs it after the
        // current dispatch returns, whatever thread called handleIntent.
        Handler handler = new Handler(Looper.getMainLooper() );
        handler.post(() -> {
            VerizonDialogFragmentManager.show(VerizonDialogFragment.getVmaErrorBundle(code, msg));
        });
    }

    /**
     * Broadcast answering voice call
     */
    public void handleAnswerVoiceCall(final Context context, final Intent intent) {
        try {
            Log.add(TAG, ": handleAnswerVoiceCall");

            boolean hasRingingCall = VerizonSDK.getInstance().getTelephonyManager().hasRingingCall();
            Log.add(TAG, ": handleAnswerVoiceCall: hasRingingCall=", hasRingingCall);

            if (hasRingingCall) {
                ContactPhoneEntry contactPhoneEntry = (ContactPhoneEntry) intent.
                        getSerializableExtra("ACTION_ANSWER_CALL_EXTRA");

                Log.add(TAG, ": handleAnswerVoiceCall: contactPhoneEntry=", contactPhoneEntry);
                // Mirrors handleAnswerVideoCall but opens the voice call screen with the voice
                // fragment's accept bundle.
                CallHelper.showVoiceCall(context, VoiceCallFragment.getAcceptSessionBundle(contactPhoneEntry));
            } else {
                Log.add(TAG, ": handleAnswerVoiceCall: no call ringing");
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Broadcast notification of new miss call has been received
     */
    public void handleNewMissCall(Context context) {
        try {
            Log.add(TAG, ": handleNewMissCall");
            // A new BadgeController is built for each missed call action to update the badge.
            new BadgeController(context).updateBadge();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Delegates to the VMA messaging manager without reading the intent or the context.
     */
    public void handleOnPushFromVma(final Context context, final Intent intent) {
        Log.add(TAG, ": handleOnPushFromVma");
        VerizonSDK.getInstance().getVmaMessagingManager().handlePushFromVma();
    }

    /**
     * on broadcast received action
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Queuing is the default; only a successful immediate dispatch clears it.
        boolean queue = true;

        // Handling now needs both a bound, ready SDK and an existing app instance; if either is
        // missing, the intent is queued, not dropped.
        if (VerizonSDK.isSdkBoundAndReady()) {
            OneTalkApp oneTalkApp = OneTalkApp.getInstance();
            if (oneTalkApp != null) {
                Log.addLog(TAG, ": onReceive: oneTalkApp=", oneTalkApp);
                handleIntent(context, intent);
                queue = false;
            }
        }

        if (queue) {
            Log.addLog(TAG, ": onReceive: queueing action=", action);
            // The queue has no size limit and keeps growing until processQueuedIntents drains it.
            queuedIntents.add(intent);
        }
    }

    public void processQueuedIntents(Context context) {
        Log.addLog(TAG, ": processQueuedIntents");

        // Because the queue is copied and cleared first, handlers run without holding the queue,
        // and intents queued while they run wait for the next call.
        Intent[] intents = queuedIntents.toArray(new Intent[0]);
        queuedIntents.clear();

        for(Intent intent : intents) {
            try {
                // This extra catch keeps one failing intent from stopping the replay of the rest.
                handleIntent(context, intent);
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }
}
