/*
 * Voice call tests built on the call steps of CallScreenSteps. The first dials 555-000-2222 from
 * home's keypad and runs the call screen's controls in order: mute, speaker, keypad DTMF and hold.
 * It moves Robolectric's main-looper clock a minute to check the timer, ends the call and checks
 * the call log. Back on home, it brings back the last number and calls again, transfers to
 * 555-000-3333 and waits for home's transfer-complete dialog. The second turns Do Not Disturb on,
 * routes audio back to the earpiece, and checks the proximity wake lock read by reflection is held
 * during the call and released when it ends.
 */
package com.meldevo.beam.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.CallHistoryController;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.ndk.sal.opensl.AudioRoute;
import com.meldevo.ndk.sal.opensl.SummitAudioManager;
import com.meldevo.sdk.VerizonSDK;

import java.time.Duration;

import oblafen.callhistory.db.CallHistoryDBFacade;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;

import pl.droidsonroids.gif.GifDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import host.AppStart;

/**
 * A number dialled on the keypad opens the voice call screen, which rings then connects (a tap
 * beside the "Call information" dialog shown then closes it and reaches nothing beneath), its
 * timer counting the call's time on the phone's clock; mute, speaker, DTMF, hold and end take
 * effect and show; the call lands in the call history; the call button with no number typed only
 * brings back the last number called; that call transferred from its Transfer options ends here
 * and home shows the transfer-complete dialog with its animation. A call ended with Do Not Disturb
 * on lets go of the proximity wake lock it held on the earpiece.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest extends CallScreenSteps {

    @Test
    public void keypadCallConnectsAndInCallControlsWork() throws Exception {
        HomeActivity home = AppStart.launchHome();
        // dial places the call from the keypad and returns the call screen it opened.
        Activity call = dial(home);
        assertTrue(AppStart.describe(call), call instanceof VoiceCallActivity);
        assertTrue(AppStart.describe(call), AppStart.describe(call).contains("555-000-2222"));
        MMtelSession session = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
        // The session is read while still dialling, before the other side answers.
        assertEquals(CallState.STATE_DIALING, session.getState());
        assertTrue(AppStart.describe(call), AppStart.describe(call).contains("Calling…"));
        answered();
        assertEquals(CallState.STATE_ACTIVE, session.getState());
        // Once answered, the Calling… label is gone from the screen.
        assertFalse(AppStart.describe(call), AppStart.describe(call).contains("Calling…"));
        // a minute later by the phone's clock the call's timer shows it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // The timer is read after one minute of main-looper time, not wall time.
        String timer = ((TextView) call.findViewById(R.id.voice_call_one_duration)).getText().toString();
        // The pattern allows 01:00 to 01:09, so the few seconds that pass while dialling and
        // answering don't fail it.
        assertTrue(timer, timer.matches("01:0\\d"));

        // the "Call information" dialog over the screen takes a tap beside it and closes; Mute beneath gets nothing
        assertNotNull(dialog(call, VerizonDialogFragment.DIALOG_TYPE_DISMISS_INFO));
        // This first tap only closes the call information dialog, which is why Mute is not
        // selected after it.
        click(call, R.id.voice_call_mute_layout);
        assertNull(dialog(call, VerizonDialogFragment.DIALOG_TYPE_DISMISS_INFO));
        assertFalse(call.findViewById(R.id.voice_call_mute_layout).isSelected());
        // The second tap reaches Mute, which then shows as selected and mutes the session in the
        // SDK.
        click(call, R.id.voice_call_mute_layout);
        assertTrue(call.findViewById(R.id.voice_call_mute_layout).isSelected());
        assertTrue(VerizonSDK.getInstance().getAudioManager().isMuted(session.getSessionId()));
        // Speaker toggles between the phone's speaker and its earpiece
        click(call, R.id.voice_call_audio_layout);
        // One tap routes audio to the speaker, the next back to the earpiece.
        assertEquals(AudioRoute.SPEAKER, VerizonSDK.getInstance().getAudioManager().getAudioRoute());
        click(call, R.id.voice_call_audio_layout);
        assertEquals(AudioRoute.HEADSET_EARPIECE, VerizonSDK.getInstance().getAudioManager().getAudioRoute());
        // The keypad is opened so that key 5 sends DTMF; the tone is recorded on the session and
        // echoed in the keypad field.
        click(call, R.id.voice_call_keypad_layout);
        press(call.findViewById(R.id.keypad_key5));
        assertEquals("5", session.getDtmfString());
        assertEquals("5", ((TextView) call.findViewById(R.id.voice_call_keypad_edittext)).getText().toString());
        // The keypad is closed again so the hold control can be reached.
        click(call, R.id.voice_call_keypad_layout);
        click(call, R.id.voice_call_hold_layout);
        assertTrue(call.findViewById(R.id.voice_call_hold_layout).isSelected());
        // Hold shows as selected and the SDK reports the session on hold.
        assertTrue(VerizonSDK.getInstance().getTelephonyManager().isCallOnHold(session.getSessionId()));

        click(call, R.id.voice_call_end_call_image);
        // Ending the call terminates the session and finishes the screen.
        assertEquals(CallState.STATE_TERMINATED, session.getState());
        assertTrue(call.isFinishing());
        // One entry in the call log, which depends on the test starting from an empty history.
        assertEquals(1, new CallHistoryDBFacade(call).getCallLogCount());

        // Back on home, with no number typed the call button only brings back the last number called.
        assertEquals(home, AppStart.settle());
        // The last placed number is stored asynchronously, so it is awaited before the keypad is
        // used.
        settleUntil(() -> !CallHistoryController.getInstance().getLastPlacedCallNumber().isEmpty());
        click(home, R.id.floating_button);
        // The keypad view is added after the button is tapped, so its text field is awaited.
        settleUntil(() -> home.findViewById(R.id.keypad_text) != null);
        TextView typed = home.findViewById(R.id.keypad_text);
        assertEquals("", typed.getText().toString());
        // Older started activities are cleared, so the null check below proves the tap placed no
        // call.
        shadowOf(home).clearNextStartedActivities();
        click(home, R.id.keypad_voice_call_button);
        // The last number comes back in its formatted form.
        assertEquals("555-000-2222", typed.getText().toString());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Called again and transferred from its Transfer options: the call ends here and home shows
        // the transfer-complete dialog with its animation.
        click(home, R.id.keypad_voice_call_button);
        // With a number now typed, the same button places the call.
        Activity again = AppStart.follow(shadowOf(home).getNextStartedActivity());
        settle();
        // transferOptions opens the call's Transfer options; direct transfer then shows a keypad
        // fragment tagged KEYPAD.
        AppStart.tap(transferOptions(again).findViewById(R.id.voice_call_action_direct_transfer_layout));
        settle();
        View keypad = ((FragmentActivity) again).getSupportFragmentManager().findFragmentByTag("KEYPAD").getView();
        // The keys spell 5550003333, which the dialog later shows as 555-000-3333.
        for (int key : new int[] {R.id.keypad_key5, R.id.keypad_key5, R.id.keypad_key5, R.id.keypad_key0, R.id.keypad_key0,
                R.id.keypad_key0, R.id.keypad_key3, R.id.keypad_key3, R.id.keypad_key3, R.id.keypad_key3}) {
            AppStart.tap(keypad.findViewById(key));
        }
        AppStart.tap(keypad.findViewById(R.id.keypad_direct_transfer_button));

        // The call screen closes 1.7 s after the transferred call ends and Android shows home at
        // once; the dialog comes 3.5 s after the transfer: short steps let the start follow.
        AppStart.await(() -> {
            // Each pass moves the clock 100 ms, so the call screen's 1.7 s close and home's later
            // dialog are reached in small steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return again.isFinishing();
        });
        // After the call screen finishes, home is in front again.
        assertEquals(home, AppStart.settle());
        // The dialog comes later than the call screen closes, so it is awaited on home.
        settleUntil(() -> dialog(home, VerizonDialogFragment.DIALOG_TYPE_TRANSFER_COMPLETE) != null);
        Dialog done = dialog(home, VerizonDialogFragment.DIALOG_TYPE_TRANSFER_COMPLETE);
        assertEquals("555-000-3333", ((TextView) done.findViewById(R.id.dialog_transfer_to_contact_name)).getText().toString());
        // The animation is a GifDrawable set on the dialog's image view.
        assertTrue(((ImageView) done.findViewById(R.id.dialog_gif_image_view)).getDrawable() instanceof GifDrawable);
    }

    @Test
    public void callEndedUnderDoNotDisturbReleasesProximityWakeLock() throws Exception {
        HomeActivity home = AppStart.launchHome();
        // the user turns Do Not Disturb on in the drawer
        click(home, R.id.top_bar_menu_button);
        click(home, R.id.do_not_disturb_button);
        click(home, R.id.drawer_close_button);
        Activity call = dial(home);
        answered();
        // The wait gives the call information dialog time to appear; the check below still allows
        // for its absence.
        settleUntil(() -> dialog(call, VerizonDialogFragment.DIALOG_TYPE_DISMISS_INFO) != null);
        // the user closes the call information where it is up on the call screen; the app may not show it there
        if (dialog(call, VerizonDialogFragment.DIALOG_TYPE_DISMISS_INFO) != null) {
            // Closed only when present, so the following taps reach the speaker control.
            closeCallInformation(call);
        }
        // speaker on and off again: back on the earpiece the screen goes dark at the ear
        click(call, R.id.voice_call_audio_layout);
        // Speaker on, then off: the earpiece route is what takes the proximity wake lock.
        click(call, R.id.voice_call_audio_layout);
        // The lock is read from the audio manager's private field proximityWakeLock by reflection,
        // so a rename of that field breaks this test.
        PowerManager.WakeLock proximity = ReflectionHelpers.getField(SummitAudioManager.getInstance(), "proximityWakeLock");
        // Held during the call on the earpiece, which makes the release check below meaningful.
        assertTrue(proximity.isHeld());
        click(call, R.id.voice_call_end_call_image);
        assertTrue(call.isFinishing());
        // Ending the call under Do Not Disturb must release the same lock instance.
        assertFalse("proximity wake lock still held after the call", proximity.isHeld());
    }
}
