/*
 * Follows three entry points in one test, each started from the last. From a launched home it
 * follows the dynamic shortcut with id "compose", which yields a fresh home with the old one
 * destroyed, and waits for the MESSAGING fragment. Then it follows a plain-text share addressed to
 * RedirectCallActivity, which again replaces home and shows the shared text. Last, a
 * permission-settings dialog is requested with no activity given. The test follows the started
 * TransparentDialogActivity, taps the dialog's settings button and checks the app-details settings
 * intent and that the activity finishes.
 */
package com.meldevo.beam.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.meldevo.beam.R;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.AppStart;
import standin.engine.BeamMeToEngine;

/**
 * The "New message" shortcut, and text shared from another app through RedirectCallActivity,
 * bring the home screen up with a new message (holding the text); a dialog asked for while no screen is up opens in
 * TransparentDialogActivity, and its answer is handled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class ShareInAndSystemDialogTest {

    @Test
    public void sharedTextOpensNewMessageAndSystemDialogIsAnswered() {
        // Reset before home is launched, so the engine starts this test from its reset state.
        BeamMeToEngine.reset();
        HomeActivity running = AppStart.launchHome();
        // the launcher's "New message" shortcut clears the app's task: one home screen, anew, with a new message
        ShortcutInfo compose = null;
        // The loop keeps the last shortcut whose id is "compose"; if none has that id, compose
        // stays null.
        for (ShortcutInfo shortcut : running.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            compose = "compose".equals(shortcut.getId()) ? shortcut : compose;
        }
        // The shortcut's intent is followed as the launcher would start it.
        Activity shown = AppStart.follow(compose.getIntent());
        // Both must hold: a new HomeActivity is shown and the one that was running is destroyed.
        assertTrue(shown instanceof HomeActivity && running.isDestroyed());
        // The compose step shows as the MESSAGING fragment, which is added after the activity
        // starts, hence the wait.
        AppStart.await(() -> HomeFragmentsController.getInstance().getFragmentFromTag("MESSAGING") != null);

        // An explicit class name sends the share straight to RedirectCallActivity, with no chooser
        // between.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "See you at noon")
                .setClassName(running, RedirectCallActivity.class.getName());
        Activity home = AppStart.follow(share);
        // This share also replaces the home screen, so the one the shortcut opened is destroyed.
        assertTrue(AppStart.describe(home), home instanceof HomeActivity && shown.isDestroyed());
        // Two seconds of main-looper time let the new message take the shared text before the
        // screen is described.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(AppStart.describe(home), AppStart.describe(home).contains("See you at noon"));

        // no screen up (e.g. from a call ending in the background): the dialog gets its own activity
        VerizonDialogFragmentManager.show(VerizonDialogFragment.getPermissionSettingsBundle(
                new String[] {Manifest.permission.RECORD_AUDIO}), null);
        // Read from the application's shadow, since no activity is up to have started it.
        Intent dialogIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TransparentDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        // Robolectric records the start without running it, so the activity is built from the
        // intent and taken through setup here.
        FragmentActivity dialogActivity = (FragmentActivity) Robolectric.buildActivity(TransparentDialogActivity.class, dialogIntent).setup().get();
        AppStart.await(() -> true);
        // The dialog is found by the tag "38" on the new activity; a missing one fails the next
        // assertion, before any tap.
        DialogFragment dialog = (DialogFragment) dialogActivity.getSupportFragmentManager().findFragmentByTag("38");
        assertNotNull(dialog);
        AppStart.tap(dialog.getDialog().findViewById(R.id.dialog_settings_button));
        // Idled so the work the tap posts runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(dialogActivity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The intent's data carries the package name as its scheme-specific part, as in
        // package:<package>.
        assertEquals(home.getPackageName(), settings.getData().getSchemeSpecificPart());
        assertTrue(dialogActivity.isFinishing());
    }
}
