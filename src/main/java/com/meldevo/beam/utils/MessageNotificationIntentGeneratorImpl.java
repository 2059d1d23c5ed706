/*
 * Builds the intents behind message notification actions. Calling, marking as read and quick reply
 * are explicit intents, each naming a receiver class and this app's package. Calling goes to
 * OblafenReceiver with the number, while the other two go to SdkReceiver with the conversation id
 * as a long extra. Opening the history or a single conversation delegates to HomeActivity, which
 * picks the message history tab or the messaging fragment.
 */
package com.meldevo.beam.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meldevo.beam.controllers.HomeActivityController;
import com.meldevo.beam.receivers.OblafenReceiver;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.fragment.MessagingFragment;
import com.meldevo.sdk.receivers.SdkReceiver;
import com.meldevo.utils.Log;

import oblafen.notification.MessageNotificationIntentGenerator;

public class MessageNotificationIntentGeneratorImpl extends MessageNotificationIntentGenerator {
    private static final String TAG = MessageNotificationIntentGeneratorImpl.class.getSimpleName();

    @Override
    public Intent generateCallIntent(Context context, String phoneNumber) {
        Log.add(TAG, ": generateCallIntent: phoneNumber=", phoneNumber);
        // The receiver class makes this an explicit intent, so it reaches only OblafenReceiver
        // inside this app.
        final Intent callIntent = new Intent(context, OblafenReceiver.class);
        callIntent.setAction("com.meldevo.beam.ACTION_CALL_NUMBER");
        callIntent.putExtra("EXTRA_PHONE_NUMBER", phoneNumber);
        callIntent.setPackage(context.getPackageName());

        return callIntent;
    }

    @Override
    public Intent generateMarkAsReadIntent(Context context, long conversationId) {
        Log.add(TAG, ": generateMarkAsReadIntent: conversationId=", conversationId);
        // The action string lives in the SDK's namespace because SdkReceiver handles it, not a
        // receiver of this app.
        final Intent markAsReadIntent = new Intent(context, SdkReceiver.class);
        markAsReadIntent.setAction("com.oblafen.sdk.ACTION_MARK_AS_READ");
        // The id is stored as a long, so the receiver has to read it back as a long.
        markAsReadIntent.putExtra("EXTRA_CONVERSATION_ID", conversationId);
        markAsReadIntent.setPackage(context.getPackageName());

        return markAsReadIntent;
    }

    @Override
    public Intent generateOpenConversationHistoryIntent(Context context) {
        Log.add(TAG, ": generateOpenConversationHistoryIntent");
        return HomeActivity.getIntentForHomeTab(context, HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY);
    }

    @Override
    public Intent generateOpenSingleConversationIntent(Context context, long conversationId) {
        Log.add(TAG, ": generateOpenSingleConversationIntent: conversationId=", conversationId);
        // The conversation id travels in the fragment's argument bundle, and HomeActivity opens
        // the messaging fragment with it.
        final Bundle messagingArgs = MessagingFragment.getMessagingDisplayModeBundle(conversationId);
        return HomeActivity.getIntentForFragment(context, FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING, messagingArgs);
    }

    @Override
    public Intent generateQuickReplyIntent(Context context, long conversationId) {
        Log.add(TAG, ": generateQuickReplyIntent: conversationId=", conversationId);
        // Uses the same receiver and id extra as mark-as-read, told apart only by the action
        // string.
        final Intent quickReplyIntent = new Intent(context, SdkReceiver.class);
        quickReplyIntent.setAction("com.oblafen.sdk.ACTION_QUICK_REPLY");
        quickReplyIntent.putExtra("EXTRA_CONVERSATION_ID", conversationId);
        quickReplyIntent.setPackage(context.getPackageName());

        return quickReplyIntent;
    }
}
