/*
 * Builds the intents behind the app's shortcuts: calling, composing a message and two voicemail
 * variants. Which voicemail intent is returned depends on whether the SDK's voicemail manager
 * reports visual voicemail as provisioned. Each voicemail variant returns an intent in only one of
 * the two states and null in the other, so exactly one of them yields an intent at any time.
 */
package com.meldevo.beam.utils;

import android.content.Context;
import android.content.Intent;

import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;
import com.meldevo.utils.VerizonFACHelper;

import oblafen.shortcut.ShortcutsIntentGenerator;

public class ShortcutsIntentGeneratorImpl extends ShortcutsIntentGenerator {

    private final static String TAG = "ShortcutsIntentGeneratorImpl";

    public ShortcutsIntentGeneratorImpl() {
    }

    @Override
    public Intent generateCallShortcutIntent(Context context) {
        Log.add(TAG, ": generateCallShortcutIntent: context=" + context);

        // Passes null where the call-voicemail shortcut passes the voicemail short code.
        return HomeActivity.getIntentForCallingShortcut(context,null);
    }

    @Override
    public Intent generateCallVoicemailShortcutIntent(Context context) {

        boolean isVisualVoicemailProvisioned = VerizonSDK.getInstance().getVoicemailManager().isVisualVoicemailProvisioned();
        Log.add(TAG, ": generateCallVoicemailShortcutIntent: context=", context, ", isVisualVoicemailProvisioned=", isVisualVoicemailProvisioned);

        // Without visual voicemail, the shortcut dials the voicemail short code; once visual
        // voicemail is provisioned, this method returns null.
        if (!isVisualVoicemailProvisioned)
            return HomeActivity.getIntentForCallingShortcut(context,VerizonFACHelper.getVoiceMailShortCode());
        else
            return null;
    }

    @Override
    public Intent generateComposeShortcutIntent(Context context) {
        Log.add(TAG, ": generateComposeShortcutIntent: context=" + context);

        return HomeActivity.getIntentForMessagingShortcut(context);
    }

    @Override
    public Intent generateVisualVoicemailShortcutIntent(Context context) {

        boolean isVisualVoicemailProvisioned = VerizonSDK.getInstance().getVoicemailManager().isVisualVoicemailProvisioned();
        Log.add(TAG, ": generateCallVoicemailShortcutIntent: context=", context, ", isVisualVoicemailProvisioned=", isVisualVoicemailProvisioned);

        // This is the reverse of the call-voicemail check, so exactly one of the two voicemail
        // methods returns an intent at a time.
        if (isVisualVoicemailProvisioned)
            return HomeActivity.getIntentForVisualVoicemailShortcut(context);
        else
            return null;
    }
}
