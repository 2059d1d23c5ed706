package com.meldevo.beam.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.meldevo.beam.controllers.StartupActivityController.UI_NAVIGATION_TAB;
import com.meldevo.beam.fragmentsmanager.BaseFragmentsController;
import com.meldevo.beam.views.fragment.WelcomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppStart;

/** A1: the app started for the first time (not provisioned) shows the startup screen's welcome step. */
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
}
