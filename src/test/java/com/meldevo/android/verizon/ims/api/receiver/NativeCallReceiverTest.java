/*
 * Checks that with the app mode resolved to OTT, an outgoing-call broadcast leaves the dialed
 * number to the native dialer.
 */
package com.meldevo.android.verizon.ims.api.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.meldevo.helper.EnhancedDialerModeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import oblafen.settings.AppMode;

import host.AppStart;

/**
 * On a phone off the enhanced dialer's white list (the ordinary start) the app mode resolves to
 * OTT, and an outgoing-call broadcast is left to the native dialer.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeCallReceiverTest {

    @Test
    public void outgoingCallIsNotInterceptedInOttMode() {
        Application app = RuntimeEnvironment.getApplication();
        // the app runs, its service with it
        AppStart.launch();

        assertEquals(AppMode.OTT, EnhancedDialerModeHelper.getAppMode(app));

        AtomicReference<String> dialed = new AtomicReference<>();
        Intent call = new Intent("android.intent.action.NEW_OUTGOING_CALL").putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234");
        // The first receiver resolved for this action must be NativeCallReceiver, so the broadcast
        // is sure to reach it.
        assertEquals(NativeCallReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(call, 0).get(0).activityInfo.name);
        // The final receiver runs last and reads the result data the earlier receivers left,
        // starting from "5551234".
        app.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dialed.set(getResultData());
            }
        }, null, Activity.RESULT_OK, "5551234", null);
        // Idling the main looper delivers the ordered broadcast to each receiver in turn.
        shadowOf(Looper.getMainLooper()).idle();

        // An unchanged number means the receiver neither cancelled nor rewrote the call.
        assertEquals("5551234", dialed.get());
        // No broadcast asking the app to place the call was sent either.
        assertFalse(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.meldevo.beam.ACTION_CALL_NUMBER".equals(i.getAction())));
    }
}
