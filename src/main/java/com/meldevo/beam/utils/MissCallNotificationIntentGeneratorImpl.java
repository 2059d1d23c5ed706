/*
 * Builds the two intents a missed-call notification needs. The call-back intent goes to the app's
 * own receiver with the number as an extra. The other intent opens the home screen on its
 * call-history tab.
 */
package com.meldevo.beam.utils;

import android.content.Context;
import android.content.Intent;

import com.meldevo.beam.controllers.HomeActivityController;
import com.meldevo.beam.receivers.OblafenReceiver;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.utils.Log;

import oblafen.notification.MissCallNotificationIntentGenerator;

public class MissCallNotificationIntentGeneratorImpl extends MissCallNotificationIntentGenerator {

    private final static String TAG = "MissCallNotificationIntentGeneratorImpl";

    public MissCallNotificationIntentGeneratorImpl() {
    }

    @Override
    public Intent generateCallBackIntent(Context context, String number) {
        Log.add(TAG, ": generateCallBackIntent: number=" + number);

        Intent intent = new Intent(context, OblafenReceiver.class);
        // The action string and the extra key must match what the receiver reads; setPackage
        // limits delivery to this app.
        intent.setAction("com.meldevo.beam.ACTION_CALL_BACK_NUMBER");
        intent.putExtra("EXTRA_PHONE_NUMBER", number);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    @Override
    public Intent generateOpenCallHistoryIntent(Context context) {
        Log.add(TAG, ": generateOpenCallHistoryIntent");

        return HomeActivity.getIntentForHomeTab(context, HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY);
    }
}
