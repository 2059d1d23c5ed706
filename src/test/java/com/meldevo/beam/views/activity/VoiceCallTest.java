package com.meldevo.beam.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.CallHistoryController;
import com.meldevo.ndk.sal.opensl.AudioRoute;
import com.meldevo.sdk.VerizonSDK;

import oblafen.callhistory.db.CallHistoryDBFacade;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppStart;

/**
 * C1: a number dialled on the keypad opens the voice call screen, which rings then connects; mute,
 * speaker, DTMF, hold and end take effect and show; the call lands in the call history; the call
 * button with no number typed only brings back the last number called.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest extends CallScreenSteps {

    @Test
    public void keypadCallConnectsAndInCallControlsWork() throws Exception {
        HomeActivity home = AppStart.launchHome();
        Activity call = dial(home);
        assertTrue(AppStart.describe(call), call instanceof VoiceCallActivity);
        assertTrue(AppStart.describe(call), AppStart.describe(call).contains("555-000-2222"));
        MMtelSession session = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
        assertEquals(CallState.STATE_DIALING, session.getState());
        assertTrue(AppStart.describe(call), AppStart.describe(call).contains("Calling…"));
        answered();
        assertEquals(CallState.STATE_ACTIVE, session.getState());
        assertFalse(AppStart.describe(call), AppStart.describe(call).contains("Calling…"));

        click(call, R.id.voice_call_mute_layout);
        assertTrue(call.findViewById(R.id.voice_call_mute_layout).isSelected());
        assertTrue(VerizonSDK.getInstance().getAudioManager().isMuted(session.getSessionId()));
        click(call, R.id.voice_call_audio_layout);
        assertEquals(AudioRoute.SPEAKER, VerizonSDK.getInstance().getAudioManager().getAudioRoute());
        click(call, R.id.voice_call_keypad_layout);
        press(call.findViewById(R.id.keypad_key5));
        assertEquals("5", session.getDtmfString());
        assertEquals("5", ((TextView) call.findViewById(R.id.voice_call_keypad_edittext)).getText().toString());
        click(call, R.id.voice_call_keypad_layout);
        click(call, R.id.voice_call_hold_layout);
        assertTrue(call.findViewById(R.id.voice_call_hold_layout).isSelected());
        assertTrue(VerizonSDK.getInstance().getTelephonyManager().isCallOnHold(session.getSessionId()));

        click(call, R.id.voice_call_end_call_image);
        assertEquals(CallState.STATE_TERMINATED, session.getState());
        assertTrue(call.isFinishing());
        assertEquals(1, new CallHistoryDBFacade(call).getCallLogCount());

        // Back on home, with no number typed the call button only brings back the last number called.
        assertEquals(home, AppStart.settle());
        settleUntil(() -> !CallHistoryController.getInstance().getLastPlacedCallNumber().isEmpty());
        click(home, R.id.floating_button);
        settleUntil(() -> home.findViewById(R.id.keypad_text) != null);
        TextView typed = home.findViewById(R.id.keypad_text);
        assertEquals("", typed.getText().toString());
        shadowOf(home).clearNextStartedActivities();
        click(home, R.id.keypad_voice_call_button);
        assertEquals("555-000-2222", typed.getText().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
