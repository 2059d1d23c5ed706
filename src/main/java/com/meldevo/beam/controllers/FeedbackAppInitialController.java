/*
 * Handles the two buttons of the first feedback prompt through HomeFragmentsViewsController, which
 * shows and hides fragment views by tag name. Both actions close the prompt without animation.
 * showFeedbackScreen closes it before showing the feedback fragment, so the two views are not up
 * together. The activity and fragment are held weakly, so the controller does not keep them alive.
 */
package com.meldevo.beam.controllers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.fragment.FeedbackAppFragment;
import com.meldevo.beam.views.fragment.FeedbackAppInitialFragment;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

/**
 * The first feedback prompt: rate the app in the store, or write feedback on the next screen.
 */
public class FeedbackAppInitialController
{
    private static final String TAG = "FeedbackAppInitialController";

    private final WeakReference<Activity> activity;
    private final WeakReference<FeedbackAppInitialFragment> frag;

    public FeedbackAppInitialController(Activity activity, FeedbackAppInitialFragment fragment)
    {
        this.activity = new WeakReference<>(activity);
        this.frag = new WeakReference<>(fragment);
    }

    public void hideDialog(boolean animate)
    {
        // Hides the view only if the initial feedback view is showing, looked up by its tag's
        // name.
        HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.FEEDBACK_INITIAL.name(), animate);
    }

    /**
     * Opens the app's page in the store app, or on the store's web site when no store app is
     * installed, and closes the prompt.
     */
    public void openRatePlayStore()
    {
        Log.add(TAG, ": openRatePlayStore");
        // Once the activity is gone the store is not opened, but the prompt is still hidden.
        if (activity.get() != null)
        {
            final String appPackageName = activity.get().getPackageName();
            try
            {
                activity.get().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            }
            catch (ActivityNotFoundException anfe)
            {
                Log.add(TAG, ": openRatePlayStore: ActivityNotFound, open browser");
                activity.get().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
        hideDialog(false);
    }

    /**
     * Replaces the prompt by the written feedback screen.
     */
    public void showFeedbackScreen()
    {
        Log.add(TAG, ": showFeedbackScreen");
        hideDialog(false);
        HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.FEEDBACK_APP.name(),
                FeedbackAppFragment.getBundle(), true);
    }
}
