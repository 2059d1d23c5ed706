/*
 * Tests the startup screen from launch through the permissions step to provisioning, and a
 * provisioned start that reaches home. The engine is reset before each test. Most steps fade in on
 * timers, so the tests move Robolectric's main-looper clock in two-second steps between taps.
 * Permission prompts are answered through AppStart.answerPermissions. The pager position and the
 * fragment at that position are checked along with the navigation tab, so the screen's controller
 * and its pager must agree.
 */
package com.meldevo.beam.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

import com.meldevo.beam.R;

import com.meldevo.beam.controllers.StartupActivityController.UI_NAVIGATION_TAB;
import com.meldevo.beam.fragmentsmanager.BaseFragmentsController;
import com.meldevo.beam.views.fragment.ProvisioningFragment;
import com.meldevo.beam.views.fragment.WelcomeFragment;

import java.time.Duration;

import oblafen.provisioning.ProvisioningStep;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import host.AppStart;
import standin.engine.BeamMeToEngine;

/**
 * The app started for the first time (not provisioned) shows the startup screen's welcome step;
 * once provisioned, a start reaches the home screen with its tabs.
 * On the permissions step, granting the mandatory permissions moves on to provisioning; a denied
 * one keeps the step, and denied again from the list it sends the user to the app's settings page.
 * The number step then opens in number mode.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @Before
    public void setUp() {
        // Each test launches its own start, so the engine is reset first to keep one test's state
        // from reaching the next.
        BeamMeToEngine.reset();
    }

    @Test
    public void firstStartShowsWelcomeStep() {
        // as the README's start shows it, once settled: the welcome step's texts
        Activity screen = AppStart.launchSettled();
        // launchSettled returns once the start has settled, so the welcome texts are already
        // drawn.
        assertTrue(AppStart.describe(screen), AppStart.describe(screen).contains("Get started"));

        assertTrue(AppStart.describe(screen), screen instanceof StartupActivity);
        StartupActivity startup = (StartupActivity) screen;
        assertEquals(UI_NAVIGATION_TAB.TAB_WELCOME, startup.getCurrentNavTab());
        // The welcome step is page 0 of the startup pager.
        assertEquals(0, startup.viewPager.getCurrentItem());
        assertTrue(BaseFragmentsController.getFragmentFromViewPager(startup.getSupportFragmentManager(),
                startup.viewPager.getId(), 0) instanceof WelcomeFragment);
    }

    @Test
    public void grantingPermissionsMovesOnToProvisioning() {
        // launch, unlike launchSettled, returns at once; the timed idles below move the fades
        // along.
        StartupActivity startup = (StartupActivity) AppStart.launch();
        // the logo settles, then the welcome step fades in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The button is tapped only after the two-second idle, once the welcome step has faded in.
        AppStart.tap(startup.findViewById(R.id.welcome_get_started_btn));
        // The permissions list fades in, then the fragment asks for the mandatory permissions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds later the permissions step is current and the fragment has asked for
        // permissions.
        assertEquals(UI_NAVIGATION_TAB.TAB_PERMISSIONS, startup.getCurrentNavTab());
        PermissionsRequest request = shadowOf(startup).getLastRequestedPermission();
        // A recorded request proves the fragment asked by itself, before any tap.
        assertTrue(request != null);
        View continueBtn = startup.findViewById(R.id.permission_startup_continue_btn);
        // Continue stays disabled until the request is answered.
        assertTrue(!continueBtn.isEnabled());

        // The user grants them in the system dialog, which answers the request.
        AppStart.answerPermissions(startup, true);

        // Granting enables Continue at once, without any idle.
        assertTrue(continueBtn.isEnabled());
        AppStart.tap(continueBtn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(UI_NAVIGATION_TAB.TAB_PROVISIONING, startup.getCurrentNavTab());
        // Provisioning is pager page 2, the page after the permissions step.
        assertEquals(2, startup.viewPager.getCurrentItem());
        assertTrue(BaseFragmentsController.getFragmentFromViewPager(startup.getSupportFragmentManager(),
                startup.viewPager.getId(), 2) instanceof ProvisioningFragment);

        // Once the network asks for the number, the step shows the number and device name fields and
        // the terms, not the credentials
        AppStart.await(() -> startup.startupActivityController.getCurrentProvisioningStep() == ProvisioningStep.STATE_PROMPT_PHONE_NUMBER);
        // getGlobalVisibleRect returning true means part of the field is on screen, which is
        // stronger than isShown's visibility flags.
        assertTrue(startup.findViewById(R.id.provisioning_phone_number_edit).getGlobalVisibleRect(new Rect()));
        assertTrue(startup.findViewById(R.id.provisioning_device_name_edit).isShown());
        assertTrue(startup.findViewById(R.id.provisioning_terms_and_conditions_text).isShown());
        // The credentials field exists in the layout but is hidden in number mode.
        assertTrue(!startup.findViewById(R.id.provisioning_username_edit).isShown());
    }

    @Test
    public void provisionedStartReachesHomeWithTabs() {
        // launchHome starts the app provisioned and returns its home screen.
        HomeActivity home = AppStart.launchHome();
        // the launcher's icon again: the running home screen (singleTask) gets it and comes to the front
        Activity screen = AppStart.follow(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));

        // assertSame proves the running instance was brought forward and no second home was
        // created.
        assertSame(home, screen);
        TabLayout tabs = screen.findViewById(R.id.tab_layout_inside);
        // Four tabs, the fourth being voicemail; the comment ties it to visual voicemail
        // provisioned at start.
        assertEquals(4, tabs.getTabCount()); // with the number's visual voicemail, provisioned at start
        // The description lists the tab titles in this order.
        assertTrue(AppStart.describe(screen), AppStart.describe(screen).contains("Calls, Messages, Contacts, Voicemail"));
    }

    @Test
    public void deniedPermissionKeepsStepThenOpensAppSettings() {
        StartupActivity startup = (StartupActivity) AppStart.launch();
        // the logo settles, then the welcome step fades in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppStart.tap(startup.findViewById(R.id.welcome_get_started_btn));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Denying the initial request leaves the step where it was.
        AppStart.answerPermissions(startup, false);

        assertEquals(UI_NAVIGATION_TAB.TAB_PERMISSIONS, startup.getCurrentNavTab());
        assertTrue(!startup.findViewById(R.id.permission_startup_continue_btn).isEnabled());

        // the user taps the first permission of the list, and denies it again
        ViewGroup list = startup.findViewById(R.id.permission_list_recycler);
        // The tap goes to the root layout of the list's first row, which asks again for that
        // permission.
        AppStart.tap(list.getChildAt(0).findViewById(R.id.permission_root_layout));
        AppStart.answerPermissions(startup, false);

        // Other started activities, the permission dialogs, are skipped until the app-details
        // settings intent; if none is found, settings ends up null.
        Intent settings = shadowOf(startup).getNextStartedActivity();
        while (settings != null && !Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(startup).getNextStartedActivity(); // the permission dialogs
        }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is addressed to this app's package.
        assertEquals("package:" + startup.getPackageName(), settings.getDataString());
    }
}
