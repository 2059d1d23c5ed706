/*
 * Exercises incoming calls end to end: the engine is told to send a call, the notification's
 * full-screen intent is launched as the incoming screen, and its buttons are tapped. The first
 * test answers and ends twelve calls in a row, closing the one-time "Call information" dialog only
 * on the first, then rejects one more. The second test sends the app to the background, lets a
 * call go unanswered and sends the missed-call notification's first action. Call state is read
 * from the SDK's telephony manager: the foreground call for calls answered, the ringing call for
 * the one rejected.
 */
package com.meldevo.beam.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.meldevo.beam.R;
import com.meldevo.sdk.VerizonSDK;

import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppStart;
import standin.engine.BeamMeToEngine;

/**
 * A call from the network posts the incoming-call notification, whose full-screen intent opens
 * the incoming call screen (a voice call's without the video icon); answering connects it, rejecting
 * ends it. A call nobody answers while the app is in the background posts the missed-call
 * notification, whose "Call back" places the call.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest extends CallScreenSteps {

    /** The missed-call notification's id (NotificationManagerImpl). */
    private static final int MISSED_CALL = 2000;

    @Test
    public void incomingCallAnsweredConnectsAndRejectedEnds() throws Exception {
        AppStart.launchHome();
        // each call answered keeps its screen until End is tapped, many in a row: the screen asks
        // for the foreground call as soon as it resumes (the first shows "Call information", closed first)
        for (int i = 0; i < 12; i++) {
            // The SIP URI's +15550003333 is expected on screen as 555-000-3333.
            BeamMeToEngine.incomingCall("sip:+15550003333@localhost");
            settle();
            Activity incoming = incomingScreen();
            assertTrue(AppStart.describe(incoming), incoming instanceof IncomingCallActivity);
            assertTrue(AppStart.describe(incoming), AppStart.describe(incoming).contains("555-000-3333"));
            // A hidden video icon marks a voice call rather than a video invite.
            assertFalse(incoming.findViewById(R.id.incoming_call_video_invite_icon).isShown()); // a voice call

            click(incoming, R.id.incoming_call_accept_button);
            Activity call = AppStart.follow(shadowOf(incoming).getNextStartedActivity());
            settle();
            assertTrue(AppStart.describe(call), call instanceof VoiceCallActivity);
            // The loop index in the message names which of the twelve calls closed its screen too
            // early.
            assertFalse("call " + i + " closed its screen", call.isFinishing());
            MMtelSession session = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
            assertEquals(CallState.STATE_ACTIVE, session.getState());
            assertTrue(session.isIncoming());
            // Only the first connected call shows "Call information"; on later rounds dialog()
            // returns null and closing it would throw.
            if (i == 0) {
                closeCallInformation(call);
            }
            click(call, R.id.voice_call_end_call_image);
            // Ending the call finishes the screen only after the app's threads have run, so this
            // polls.
            settleUntil(call::isFinishing);
            assertTrue(call.isFinishing());
        }

        BeamMeToEngine.incomingCall("sip:+15550004444@localhost");
        settle();
        Activity incoming = incomingScreen();
        assertTrue(AppStart.describe(incoming), AppStart.describe(incoming).contains("555-000-4444"));
        // Captured before the reject, because afterwards getRingingCall returns null, as asserted
        // below.
        MMtelSession ringing = VerizonSDK.getInstance().getTelephonyManager().getRingingCall();
        click(incoming, R.id.incoming_call_reject_button);
        // The screen finishes at once, but the call is terminated only later.
        assertTrue(incoming.isFinishing());
        // the reject goes out from the app's background queue
        settleUntil(() -> ringing.getState() == CallState.STATE_TERMINATED);
        assertEquals(CallState.STATE_TERMINATED, ringing.getState());
        assertNull(VerizonSDK.getInstance().getTelephonyManager().getRingingCall());
    }

    @Test
    public void missedCallInTheBackgroundIsNotifiedAndCalledBack() throws Exception {
        AppStart.launchHome();
        AppStart.pressHome();
        // incomingCall returns the session id, which remoteEnd uses to hang up from the caller's
        // side.
        String id = BeamMeToEngine.incomingCall("sip:+15550005555@localhost");
        settle();
        // the caller gives up
        BeamMeToEngine.remoteEnd(id);
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        AppStart.await(() -> shadowOf(manager).getNotification(MISSED_CALL) != null);
        // The first action of the missed-call notification must be "Call back".
        Notification.Action callBack = shadowOf(manager).getNotification(MISSED_CALL).actions[0];
        assertEquals("Call back", callBack.title.toString());

        // Clears earlier starts, so the peek below sees only the activity the action opens.
        shadowOf(app).clearNextStartedActivities();
        // Sends the PendingIntent as a tap on the action would.
        callBack.actionIntent.send();
        settleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity call = AppStart.follow(shadowOf(app).getNextStartedActivity());
        assertTrue(AppStart.describe(call), call instanceof VoiceCallActivity);
        // The call back dials the missed caller: +15550005555 is shown as 555-000-5555.
        assertTrue(AppStart.describe(call), AppStart.describe(call).contains("555-000-5555"));
    }
}
