/*
 * Drives a park-and-retrieve flow through the screens. Home dials, the call connects, Transfer's
 * options open and Park is tapped, then the park key is pressed on the screen that handles the
 * park call. Each step waits on the SDK's call-park manager: first a line to park, then a parked
 * line. The test then checks that home's ongoing-call bar reads "Parked" and that a tap on it
 * opens a voice call screen and clears the parked line.
 */
package com.meldevo.beam.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.sdk.VerizonSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppStart;

/**
 * A call parked from the call screen (Transfer, then Park, then '#' on the park call)
 * shows on home's call status bar as parked; a tap on the bar retrieves it.
 */
@RunWith(RobolectricTestRunner.class)
public class CallParkStatusBarTest extends CallScreenSteps {

    @Test
    public void parkedCallShowsOnStatusBarAndIsRetrieved() throws Exception {
        HomeActivity home = AppStart.launchHome();
        Activity call = dial(home);
        answered();
        closeCallInformation(call);

        AppStart.tap(transferOptions(call).findViewById(R.id.voice_call_action_park_call_layout));
        settle();
        Intent parking = shadowOf(call).getNextStartedActivity();
        // Park may start a new screen or keep the call screen in front; when nothing was started,
        // the park key is looked for on the call screen itself.
        Activity park = parking == null ? call : AppStart.follow(parking);
        // The line to park is set only after the engine and the app's threads have run, so this
        // polls; on timeout it returns quietly and the assertion below fails.
        settleUntil(() -> VerizonSDK.getInstance().getCallParkManager().getVerizonLineToPark() != null);
        assertNotNull(VerizonSDK.getInstance().getCallParkManager().getVerizonLineToPark());

        // the park call's screen opens its keypad itself
        press(park.findViewById(R.id.keypad_key_p));
        settleUntil(() -> VerizonSDK.getInstance().getCallParkManager().getCallParkLine() != null);
        assertTrue(VerizonSDK.getInstance().getCallParkManager().hasCallParked());

        // AppStart.settle returns the screen in front, which must be home again once the call is
        // parked.
        assertEquals(home, AppStart.settle());
        settleUntil(() -> home.findViewById(R.id.ongoing_call_state_text).isShown());
        TextView state = home.findViewById(R.id.ongoing_call_state_text);
        assertEquals(AppStart.describe(home), View.VISIBLE, state.getVisibility());
        assertEquals("Parked", state.getText().toString());

        // Drops the screens started earlier, so the next one read is the one the bar's tap opens.
        shadowOf(home).clearNextStartedActivities();
        click(home, R.id.ongoing_call_state_text);
        Activity retrieve = AppStart.follow(shadowOf(home).getNextStartedActivity());
        settleUntil(() -> !VerizonSDK.getInstance().getCallParkManager().hasCallParked());
        assertTrue(AppStart.describe(retrieve), retrieve instanceof VoiceCallActivity);
        // Retrieval leaves no parked line, and the call now in the foreground has "**88" in its
        // remote URI.
        assertNull(VerizonSDK.getInstance().getCallParkManager().getCallParkLine());
        assertTrue(VerizonSDK.getInstance().getTelephonyManager().getForegroundCall().getRemoteURI().contains("**88"));
    }
}
