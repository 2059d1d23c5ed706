/*
 * Builds the intents behind incoming-call notification actions. The two accept intents are limited
 * to this app's package by setPackage, each with its own action string. They carry the caller's
 * contact entry as a Serializable extra and the button label text. The full-screen intent comes
 * from IncomingCallActivity and is built only when a ringing session exists.
 */
package com.meldevo.beam.utils;

import android.content.Context;
import android.content.Intent;

import com.meldevo.beam.R;
import com.meldevo.beam.views.activity.IncomingCallActivity;
import com.meldevo.utils.Log;

import java.io.Serializable;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.mmtel.MMtelSession;
import oblafen.notification.IncomingCallNotificationIntentGenerator;

public class IncomingCallNotificationIntentGeneratorImpl extends IncomingCallNotificationIntentGenerator {
    private static final String TAG = IncomingCallNotificationIntentGeneratorImpl.class.getSimpleName();

    @Override
    public Intent generateAcceptVideoCallIntent(Context context, ContactPhoneEntry contactPhoneEntry) {
        Log.add(TAG,": generateAcceptVideoCallIntent");

        final Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("com.meldevo.beam.ACTION_ANSWER_VIDEO_CALL");
        intent.putExtra("ACTION_ANSWER_CALL_EXTRA", (Serializable) contactPhoneEntry);
        intent.putExtra("EXTRA_ACTION_NAME", context.getString(R.string.actions_accept_video));
        return intent;
    }

    @Override
    public Intent generateAcceptVoiceCallIntent(Context context, ContactPhoneEntry contactPhoneEntry, boolean isEscalatingVideoCall) {
        Log.add(TAG,": generateAcceptVoiceCallIntent: isVideoCall=", isEscalatingVideoCall);
        final Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("com.meldevo.beam.ACTION_ANSWER_VOICE_CALL");
        // The label is the voice-accept string when the call is escalating to video, and the plain
        // accept string otherwise.
        intent.putExtra("EXTRA_ACTION_NAME", context.getString(isEscalatingVideoCall ? R.string.actions_accept_voice : R.string.actions_accept));
        intent.putExtra("ACTION_ANSWER_CALL_EXTRA", (Serializable) contactPhoneEntry);
        return intent;
    }

    @Override
    public Intent generateIncomingCallFullScreenIntent(Context context, MMtelSession ringingSession, boolean isVideoCall) {
        Log.add(TAG,": generateIncomingCallFullScreenIntent: ringingSession=", ringingSession, " isVideoCall=", isVideoCall);
        Intent intent = null;
        // Without a ringing session this returns null, and it also returns null whenever
        // IncomingCallActivity.getIntent does.
        if(ringingSession != null) {
            intent = IncomingCallActivity.getIntent(context, true);
            if(intent != null){
                // Marks the intent as the activity's own launch, so the receiving screen can tell
                // it from the accept actions.
                intent.putExtra("EXTRA_IS_ACTIVITY_INTENT",true);
            }
        }
        return intent;
    }
}
