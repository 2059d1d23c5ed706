package com.meldevo.beam.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.meldevo.beam.R;

import com.meldevo.beam.controllers.StartupActivityController.UI_NAVIGATION_TAB;
import com.meldevo.beam.fragmentsmanager.BaseFragmentsController;
import com.meldevo.beam.views.fragment.ProvisioningFragment;
import com.meldevo.beam.views.fragment.WelcomeFragment;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import host.AppStart;

/**
 * A1: the app started for the first time (not provisioned) shows the startup screen's welcome step.
 * A2: on the permissions step, granting the mandatory permissions moves on to provisioning.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @Test
    public void firstStartShowsWelcomeStep() {
        Activity screen = AppStart.launch();

        assertTrue(AppStart.describe(screen), screen instanceof StartupActivity);
        StartupActivity startup = (StartupActivity) screen;
        assertEquals(UI_NAVIGATION_TAB.TAB_WELCOME, startup.getCurrentNavTab());
        assertEquals(0, startup.viewPager.getCurrentItem());
        assertTrue(BaseFragmentsController.getFragmentFromViewPager(startup.getSupportFragmentManager(),
                startup.viewPager.getId(), 0) instanceof WelcomeFragment);
    }

    @Test
    public void grantingPermissionsMovesOnToProvisioning() {
        StartupActivity startup = (StartupActivity) AppStart.launch();
        startup.findViewById(R.id.welcome_get_started_btn).performClick();
        // The permissions list fades in, then the fragment asks for the mandatory permissions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(UI_NAVIGATION_TAB.TAB_PERMISSIONS, startup.getCurrentNavTab());
        PermissionsRequest request = shadowOf(startup).getLastRequestedPermission();
        assertTrue(request != null);
        View continueBtn = startup.findViewById(R.id.permission_startup_continue_btn);
        assertTrue(!continueBtn.isEnabled());

        // The user grants them in the system dialog, which answers the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        startup.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(continueBtn.isEnabled());
        continueBtn.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(UI_NAVIGATION_TAB.TAB_PROVISIONING, startup.getCurrentNavTab());
        assertEquals(2, startup.viewPager.getCurrentItem());
        assertTrue(BaseFragmentsController.getFragmentFromViewPager(startup.getSupportFragmentManager(),
                startup.viewPager.getId(), 2) instanceof ProvisioningFragment);
    }
}
