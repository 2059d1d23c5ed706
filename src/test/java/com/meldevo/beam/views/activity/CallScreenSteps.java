/*
 * Helpers the call screen tests share, built on one pattern: each user action is followed by
 * settle(), which drains the engine's queued replies, waits for the app's background work and
 * advances the main looper's clock. settleUntil repeats that until a condition holds or a fixed
 * number of rounds has passed. Higher steps build on these: dial opens the keypad, types, taps
 * call and follows the screen it starts; answered waits for the connected state; transferOptions
 * waits for the line and an enabled Transfer before opening the options dialog. Call state is
 * always read from the SDK's telephony manager, and setUp resets the engine before each test.
 */
package com.meldevo.beam.views.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.models.VerizonLine;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.fragment.ContactMainFragmentTest;
import com.meldevo.sdk.VerizonSDK;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import host.AppStart;
import standin.engine.BeamMeToEngine;

/**
 * Steps shared by the call screen tests (one class per job, each in its own JVM): the app started
 * provisioned, the stand-in engine as the network, the user's taps.
 */
abstract class CallScreenSteps {

    @Before
    public void setUp() {
        // Resetting first keeps calls or replies queued by an earlier test in this JVM out of this
        // one.
        BeamMeToEngine.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** Lets the engine answer, the app's background work end and the main looper run the screens' timers. */
    static void settle() throws InterruptedException {
        // Six rounds of 500 ms move the looper clock 3 s per settle. All three steps repeat in
        // each round because work one step starts, such as a timer that queues an engine request,
        // is handled only in a later round.
        for (int i = 0; i < 6; i++) {
            BeamMeToEngine.drain();
            ContactMainFragmentTest.backgroundDone();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    static void settleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 25 rounds, each a 200 ms real sleep plus one settle. The condition is checked
        // before each round, so one already true costs nothing. A timeout returns without failing,
        // leaving the caller's own assertion to report it.
        for (int i = 0; i < 25 && !condition.getAsBoolean(); i++) {
            // the app's own threads (its task queue, the service's handlers) get their turn too
            Thread.sleep(200);
            settle();
        }
    }

    /**
     * Taps and then settles, so whatever the tap starts has run before the caller looks.
     */
    static void click(Activity screen, int id) throws InterruptedException {
        AppStart.tap(screen.findViewById(id));
        settle();
    }

    /** A touch on a key that reacts to touch rather than to a click; only on a key shown. */
    static void press(View key) throws InterruptedException {
        shown(key);
        // Both events carry the down time t, and the up is stamped 100 ms later at point (1,1)
        // inside the key, so the key sees a short press near its corner.
        long t = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    /** Fails, as AppStart.tap does, when the view is not shown. */
    static View shown(View view) {
        // A view passes only if it and its ancestors are visible, it has been laid out with a
        // nonzero size, and part of it lies on screen; a view not yet laid out fails here.
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || !view.getGlobalVisibleRect(new Rect())) {
            throw new AssertionError("not shown: " + view + " " + view.getWidth() + "x" + view.getHeight());
        }
        return view;
    }

    /** Dials 555-000-2222 on home's keypad and follows the call screen it opens, while the call rings. */
    static Activity dial(HomeActivity home) throws InterruptedException {
        click(home, R.id.floating_button);
        type(home, "5550002222");
        AppStart.tap(home.findViewById(R.id.keypad_voice_call_button));
        // The keypad's call button starts the call screen, and follow launches it from the
        // recorded intent.
        Activity call = AppStart.follow(shadowOf(home).getNextStartedActivity());
        // the phone's clock stands still, so the called party doesn't answer yet (answered())
        AppStart.await(() -> foregroundCallIs(CallState.STATE_DIALING));
        return call;
    }

    /**
     * Taps the call screen's Transfer once the call is connected and the network has told the
     * app its line (the options rest on both), and the screen shows Transfer enabled (its refresh
     * for the connected call comes a moment after the call is: a disabled Transfer does nothing),
     * and returns the options dialog.
     */
    static Dialog transferOptions(Activity call) throws InterruptedException {
        // The caller entry of the current local line and an enabled Transfer are both required;
        // waiting on the call state alone could tap a Transfer not yet enabled.
        settleUntil(() -> {
            VerizonLine line = VerizonSDK.getInstance().getLineAppearanceManager().getCurrentLocalLine();
            return foregroundCallIs(CallState.STATE_ACTIVE) && line != null && line.getVerizonLineCallerEntry() != null
                    && call.findViewById(R.id.voice_call_actions_layout).isEnabled();
        });
        click(call, R.id.voice_call_actions_layout);
        return dialog(call, VerizonDialogFragment.DIALOG_TYPE_CALL_ACTIONS);
    }

    /** The dialog of a type that a screen shows (null: none). */
    static Dialog dialog(Activity screen, int type) {
        // Dialogs are found by fragment tag, the decimal string of their type constant; the cast
        // requires a FragmentActivity screen.
        DialogFragment shown = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(String.valueOf(type));
        return shown == null ? null : shown.getDialog();
    }

    /** Taps the digits on the keypad shown. */
    static void type(Activity screen, String digits) {
        int[] keys = {R.id.keypad_key0, R.id.keypad_key1, R.id.keypad_key2, R.id.keypad_key3, R.id.keypad_key4,
                R.id.keypad_key5, R.id.keypad_key6, R.id.keypad_key7, R.id.keypad_key8, R.id.keypad_key9};
        for (char digit : digits.toCharArray()) {
            // digit - '0' maps '0'..'9' to indexes 0..9, so "555" taps keys[5] three times; any
            // non-digit character gives an index outside the array.
            AppStart.tap(screen.findViewById(keys[digit - '0']));
        }
    }

    /**
     * Waits until the called party answers the call (a couple of seconds) and the screens show it
     * (the app's own threads hand the call screen the news a moment after the call connects).
     */
    static void answered() throws InterruptedException {
        // The screen's text is checked as well because the call turns active before the screen
        // stops showing "Calling…".
        settleUntil(() -> foregroundCallIs(CallState.STATE_ACTIVE) && !AppStart.describe(AppStart.settle()).contains("Calling…"));
        settle();
    }

    /** The user closes the "Call information" dialog that the call screen shows once, on the first call connected. */
    static void closeCallInformation(Activity call) throws InterruptedException {
        // Only valid while that dialog is shown: on any later call dialog() returns null and this
        // line throws.
        AppStart.tap(dialog(call, VerizonDialogFragment.DIALOG_TYPE_DISMISS_INFO).findViewById(R.id.dialog_content));
        settle();
    }

    static boolean foregroundCallIs(CallState state) {
        MMtelSession call = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
        // No foreground call counts as not being in the state.
        return call != null && call.getState() == state;
    }

    /** The incoming-call notification's full-screen intent, launched as the system does. */
    static Activity incomingScreen() throws InterruptedException {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // the notification is built on a thread of its own
        AppStart.await(() -> shadowOf(manager).getAllNotifications().stream().anyMatch(n -> n.fullScreenIntent != null));
        // Returns the first notification that carries a full-screen intent, launching its saved
        // intent as the system would.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (notification.fullScreenIntent != null) {
                return AppStart.follow(shadowOf(notification.fullScreenIntent).getSavedIntent());
            }
        }
        throw new AssertionError("no incoming-call notification");
    }

    /** The call bubble's top window, over other apps. */
    static View topBubble() {
        WindowManager windows = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            // The bubble's window is recognised as a LinearLayout holding a progressBar view; the
            // result is null when no such window is attached.
            if (window instanceof LinearLayout && window.findViewById(R.id.progressBar) != null) {
                return window;
            }
        }
        return null;
    }

    /** The entries the Calls tab shows. */
    static int listed(HomeActivity home) {
        // Counts the adapter's items rather than the rows laid out, so entries off screen count
        // too.
        return ((RecyclerView) home.findViewById(R.id.call_history_list)).getAdapter().getItemCount();
    }
}
