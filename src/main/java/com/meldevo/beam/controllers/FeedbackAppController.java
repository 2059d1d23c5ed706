/*
 * Sends app feedback through a background task and reacts to its result as that task's
 * FeedbackListener. sendFeedback passes itself as the listener and the star count as text. On
 * success the feedback view is closed without animation and a thank-you dialog is shown; on error
 * an error dialog is shown. The activity is held weakly, and both dialogs are skipped if it is
 * gone.
 */
package com.meldevo.beam.controllers;

import android.app.Activity;

import com.meldevo.beam.R;
import com.meldevo.beam.customlistener.FeedbackListener;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.task.feedback.SendFeedbackAppTask;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.fragment.FeedbackAppFragment;

import java.lang.ref.WeakReference;

public class FeedbackAppController implements FeedbackListener
{

    private final WeakReference<Activity> activity;
    private final WeakReference<FeedbackAppFragment> frag;

    public FeedbackAppController(Activity activity, FeedbackAppFragment fragment)
    {
        this.activity = new WeakReference<>(activity);
        this.frag = new WeakReference<>(fragment);
    }

    public void hideDialog(boolean animate)
    {
        HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.FEEDBACK_APP.name(), animate);
    }

    @Override
    public void onFeedbackError()
    {
        if (activity.get() != null)
        {
            VerizonDialogFragmentManager.show(VerizonDialogFragment.getDialogDismissInfoBundle(activity.get().getString(R.string.dialog_error), R.drawable.aa_alert_banner_icon, true));
        }
    }

    @Override
    public void onFeedbackSent()
    {
        // The feedback view is closed before the thank-you dialog, whether or not the activity is
        // still alive.
        hideDialog(false);

        if (activity.get() != null)
        {
            VerizonDialogFragmentManager.show(VerizonDialogFragment.getDialogDismissInfoBundle(activity.get().getString(R.string.feedback_thank_you), R.drawable.aa_green_checkmark, true));
        }

    }

    public void sendFeedback(String feedback, int numStars)
    {
        new SendFeedbackAppTask(this, feedback, String.valueOf(numStars)).execute();
    }
}
