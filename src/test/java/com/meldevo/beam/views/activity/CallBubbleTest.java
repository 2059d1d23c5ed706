/*
 * Turns the call bubble on through the settings drawer and the phone's overlay permission screen,
 * places and answers a call, then leaves the app. The test waits for the bubble and taps it to get
 * back to the call. The setting and level helpers walk the stacked settings levels, always working
 * on the one on top. Tap, settle and dial steps come from CallScreenSteps and AppStart.
 */
package com.meldevo.beam.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.views.fragment.ProfileSettingsFragmentTest;
import com.meldevo.sdk.VerizonSDK;

import oblafen.mmtel.CallState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppStart;

/**
 * The call bubble, turned on in Settings and allowed on the phone's "Display over other apps"
 * screen, shows over other apps when the user leaves the app during a call; a tap on it returns to
 * the call screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CallBubbleTest extends CallScreenSteps {

    @Test
    public void leavingLiveCallShowsBubbleAndTapReturnsToCall() throws Exception {
        HomeActivity home = AppStart.launchHome();
        // the user turns the bubble on in Settings, Call features, and allows it on the phone's screen
        click(home, R.id.top_bar_menu_button);
        RecyclerView drawer = home.findViewById(R.id.profile_settings_recyclerview);
        // Row 0 of the drawer opens the settings levels.
        AppStart.tap(drawer.findViewHolderForAdapterPosition(0).itemView);
        settle();
        AppStart.tap(setting(home, R.string.aa_settings_call_features));
        settle();
        AppStart.tap(setting(home, R.string.aa_settings_call_bug).findViewById(R.id.setting_switcher));
        // The overlay permission screen is resolved from the intent the switch started.
        Activity overlay = AppStart.follow(AppStart.resolve(shadowOf(home).getNextStartedActivity()));
        AppStart.tap(overlay.findViewById(android.R.id.switch_widget));
        overlay.onBackPressed();
        // settle returns the activity on top, which must be home again after Back.
        assertEquals(home, AppStart.settle());
        assertTrue(((CompoundButton) setting(home, R.string.aa_settings_call_bug).findViewById(R.id.setting_switcher)).isChecked());
        // Two Back taps close the two settings levels that were opened.
        AppStart.tap(level(home).findViewById(R.id.back_button));
        settle();
        AppStart.tap(level(home).findViewById(R.id.back_button));
        settle();
        click(home, R.id.drawer_close_button);

        Activity call = dial(home);
        answered();
        // The bubble only matters during a live call, so the call must be active before leaving.
        assertEquals(CallState.STATE_ACTIVE, VerizonSDK.getInstance().getTelephonyManager().getForegroundCall().getState());

        // the user leaves the app with the home key
        AppStart.pressHome();
        // the app counts as gone after 0.7 s, the bubble comes up 1 s later
        settleUntil(() -> topBubble() != null && topBubble().getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, topBubble().getVisibility());

        press(topBubble());
        // The tap starts the call screen through the application, not through home.
        Activity back = AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(AppStart.describe(back), back instanceof VoiceCallActivity);
        // The number is shown in its formatted form, with dashes.
        assertTrue(AppStart.describe(back), AppStart.describe(back).contains("555-000-2222"));
    }

    /** The settings level on top. */
    private static View level(HomeActivity home) {
        ViewGroup levels = home.findViewById(R.id.settings_view_container);
        // Levels are stacked as children, so the last child is the one on top.
        return levels.getChildAt(levels.getChildCount() - 1);
    }

    /** The shown row of the settings level on top that is named so, once its list has loaded. */
    private static View setting(HomeActivity home, int name) throws InterruptedException {
        ListView list = ProfileSettingsFragmentTest.find(level(home), ListView.class);
        // The list loads its rows after the level opens, so the test waits for at least one.
        settleUntil(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.setting_name);
            // The row is matched by its shown name text; rows without a name view are skipped.
            if (shown != null && shown.getText().toString().equals(home.getString(name))) {
                return list.getChildAt(i);
            }
        }
        // Only rows currently shown are searched.
        throw new AssertionError(home.getString(name) + " not shown");
    }
}
