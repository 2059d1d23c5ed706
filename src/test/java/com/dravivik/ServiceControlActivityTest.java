/*
 * Drives the service control screen as a user would, opening each screen by component and reading
 * its views. Each step waits for its screen to load before tapping, and every activity started by
 * a tap is taken up with AppStart.follow. The second test depends on step order: the service is
 * stopped, then started, then restarted from settings, then used for a video call. Status strings
 * are compared exactly, so a change in their wording breaks the assertions.
 */
package com.dravivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.nexosapi.R;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.videolibrary.SummitCamera;
import com.meldevo.videolibrary.constants.CameraState;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import oblafen.mmtel.CallState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.AppStart;

/**
 * From the app's start, the service control screen, opened by its component as a debug tool
 * is, shows the service's status from its monitoring binder; its settings screen lists the
 * service's settings; the log screen opens; Stop then Start, and Restart in the settings, bring the
 * service back.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceControlActivityTest {

    @Test
    public void showsStatusSettingsAndLog() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.launch();
        // open waits until the status has left "Status: unknown", so the assertion sees the
        // service's own answer.
        Activity control = open(app);
        // a fresh start lacks the app's permissions: the service says so
        assertTrue(status(control), status(control).contains("required permissions are missing"));

        AppStart.tap(control.findViewById(R.id.settings_btn));
        Activity settings = AppStart.follow(shadowOf(control).getNextStartedActivity());
        ListView list = settings.findViewById(R.id.list);
        // The list fills from the service after the screen starts, so the test waits for rows.
        AppStart.await(() -> list.getAdapter().getCount() > 0);
        settings.finish();
        AppStart.settle();

        // the log screen, opened by its component as the debug settings open it
        Activity log = AppStart.follow(new Intent().setClassName(app, SubmitLogCatActivity.class.getName()));
        // describe(log) is the failure message, so a failed check shows what the screen held.
        assertTrue(AppStart.describe(log), log.findViewById(R.id.submit_button).isShown());
        log.finish();
        AppStart.settle();
    }

    /**
     * A provisioned service stopped then started from the control screen, and restarted from
     * the settings screen once a setting is chosen, is signed in again; a video call placed from
     * home then still opens the camera.
     */
    @Test
    public void stopThenStartAndRestartBringTheServiceBack() {
        Application app = RuntimeEnvironment.getApplication();
        // launchHome starts the app signed in, unlike launch in the first test.
        AppStart.launchHome();
        Activity control = open(app);
        assertEquals("Status: signed in", status(control));

        // Stop ends the app's process: the service it stopped goes, the control screen is opened again
        AppStart.tap(control.findViewById(R.id.stop_service_button));
        Activity reopened = open(app);
        AppStart.tap(reopened.findViewById(R.id.start_service_button));
        AppStart.await(() -> "Status: signed in".equals(status(reopened)));

        // the transport type chosen again as it is, then the settings closed with Restart
        AppStart.tap(reopened.findViewById(R.id.settings_btn));
        Activity settings = AppStart.follow(shadowOf(reopened).getNextStartedActivity());
        ListView list = settings.findViewById(R.id.list);
        // At least two rows are needed because row 1 is tapped next.
        AppStart.await(() -> list.getChildCount() > 1);
        AppStart.tap(list.getChildAt(1));
        // Item 2 of the choice dialog is the current transport; picking it again changes nothing
        // but still counts as a change.
        TextView transport = (TextView) ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getChildAt(2);
        assertEquals("SIPoTLS", transport.getText().toString());
        AppStart.tap(transport);
        AppStart.tap(settings.findViewById(R.id.bottom_bar_close_button));
        // Closing the settings asks for confirmation; the positive button is the restart.
        AppStart.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        AppStart.settle();
        Activity again = open(app);
        AppStart.await(() -> "Status: signed in".equals(status(again)));

        // then home, where a call dialed on the keypad goes to video once answered: the camera opens
        Activity home = AppStart.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        AppStart.tap(home.findViewById(com.meldevo.beam.R.id.floating_button));
        // Each key is found by building its id name from the digit, for example "keypad_key5".
        for (char digit : "5550002222".toCharArray()) {
            AppStart.tap(home.findViewById(home.getResources().getIdentifier("keypad_key" + digit, "id", app.getPackageName())));
        }
        AppStart.tap(home.findViewById(com.meldevo.beam.R.id.keypad_voice_call_button));
        // the system's permission screen: the user allows the microphone
        AppStart.answerPermissions(home, true);
        // The call screen starts only after the permission answer is handled, so the test waits
        // for it.
        AppStart.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Activity voice = AppStart.follow(shadowOf(home).getNextStartedActivity());
        View videoButton = voice.findViewById(com.meldevo.beam.R.id.voice_call_video_layout);
        // Waits for both an active call and an enabled video button, because the button can turn
        // on later than the call.
        settleUntil(() -> VerizonSDK.getInstance().getTelephonyManager().getForegroundCall().getState() == CallState.STATE_ACTIVE
                && videoButton.isEnabled());
        // the "Call information" dialog shown on the first call connected, closed as a user would
        DialogFragment information = (DialogFragment) ((FragmentActivity) voice).getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(VerizonDialogFragment.DIALOG_TYPE_DISMISS_INFO));
        AppStart.tap(information.getDialog().findViewById(com.meldevo.beam.R.id.dialog_content));
        AppStart.tap(videoButton);
        // The second permission request comes from the video button and is allowed as well.
        AppStart.answerPermissions(voice, true);
        Activity video = AppStart.follow(shadowOf(voice).getNextStartedActivity());
        // The camera opens only after the video screen starts, so the clock is run until its state
        // is OPENED.
        settleUntil(() -> SummitCamera.getCameraState() == CameraState.OPENED);
        assertFalse(AppStart.describe(video), AppStart.describe(video).contains("Camera is off"));
    }

    /** Lets the phone's clock run until the condition holds, as the called party takes its time. */
    private static void settleUntil(BooleanSupplier condition) {
        AppStart.await(() -> {
            // Each check first moves the main looper's clock 500 ms forward, so delayed posts run
            // between tries.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    /** The control screen, opened by its component, once it shows the service's status. */
    private static Activity open(Application app) {
        Activity control = AppStart.follow(new Intent().setClassName(app, ServiceControlActivity.class.getName()));
        TextView status = control.findViewById(R.id.service_status);
        // The settings button must be enabled too, since the first test taps it right after open
        // returns.
        AppStart.await(() -> control.findViewById(R.id.settings_btn).isEnabled() && !"Status: unknown".equals(status.getText().toString()));
        return control;
    }

    private static String status(Activity control) {
        return ((TextView) control.findViewById(R.id.service_status)).getText().toString();
    }
}
