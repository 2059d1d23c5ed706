/*
 * Builds the Intent for a voicemail notification click. When the SDK reports visual voicemail as
 * provisioned, the Intent opens the home screen on its voicemail history tab. Otherwise it opens
 * the voice call screen with a legacy voicemail bundle that is built from the context.
 */
package com.meldevo.beam.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meldevo.beam.controllers.HomeActivityController;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.activity.VoiceCallActivity;
import com.meldevo.beam.views.fragment.VoiceCallFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import oblafen.notification.VoicemailNotificationIntentGenerator;

public class VoicemailNotificationIntentGeneratorImpl extends VoicemailNotificationIntentGenerator {
    private static final String TAG = "VoicemailNotificationIntentGeneratorImpl";
    @Override
    public Intent generateClickVoicemailIntent(Context context) {
        Log.add(TAG, ": generateClickVoicemailIntent");
        Intent intent = null;
        // The provisioning flag is read fresh from the SDK on each click, so the destination
        // follows the current state, not the state when the notification was posted.
        boolean isVisualVoicemailProvisioned = VerizonSDK.getInstance().getVoicemailManager().isVisualVoicemailProvisioned();
        if (isVisualVoicemailProvisioned) {
            Log.add(TAG, ": generateClickVoicemailIntent: isVisualVoicemailProvisioned");
            intent = HomeActivity.getIntentForHomeTab(context, HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY);
        } else {
            Log.add(TAG, ": generateClickVoicemailIntent: legacy voicemail");
            Bundle voiceCreateVoicemailBundle = VoiceCallFragment.getCreateVoicemailBundle(context);
            intent = VoiceCallActivity.getIntentForFragment(context, FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL, voiceCreateVoicemailBundle);
        }
        return intent;
    }
}
