package com.meldevo.beam.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.sdk.VerizonSDK;

import oblafen.mmtel.CallState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import host.AppStart;

/**
 * H3: leaving the app during a call shows the call bubble over other apps; a tap on it returns to
 * the call screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CallBubbleTest extends CallScreenSteps {

    @Test
    public void leavingLiveCallShowsBubbleAndTapReturnsToCall() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        HomeActivity home = AppStart.launchHome();
        // as the startup's permission step does once drawing over other apps is allowed
        OneTalkApp.getInstance().getFloatingBubbleManager().initFloatingBubbleWindowManager();
        Activity call = dial(home);
        answered();
        assertEquals(CallState.STATE_ACTIVE, VerizonSDK.getInstance().getTelephonyManager().getForegroundCall().getState());

        // the user leaves the app with the home key
        AppStart.pressHome();
        // the app counts as gone after 0.7 s, the bubble comes up 1 s later
        settleUntil(() -> topBubble() != null && topBubble().getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, topBubble().getVisibility());

        press(topBubble());
        Activity back = AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(AppStart.describe(back), back instanceof VoiceCallActivity);
        assertTrue(AppStart.describe(back), AppStart.describe(back).contains("555-000-2222"));
    }
}
