package com.meldevo.beam.controllers;

import android.app.Activity;
import android.os.Bundle;

import com.meldevo.beam.R;
import com.meldevo.beam.customlistener.FeedbackListener;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.task.feedback.SendFeedbackCallTask;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.fragment.FeedbackCallFragment;

import java.lang.ref.WeakReference;

import oblafen.settings.PreferencesController;

/**
 * Controller for the post-call feedback dialog; receives the send result through FeedbackListener
 * and holds the activity and fragment only weakly so it never keeps them alive.
 */
public class FeedbackCallController implements FeedbackListener {

    private final WeakReference<Activity> activity;
    private final WeakReference<FeedbackCallFragment> frag;
    private Bundle callStats;

    public FeedbackCallController(Activity act, FeedbackCallFragment fragment)
    {
        this.activity = new WeakReference<>(act);
        this.frag = new WeakReference<>(fragment);
        // Stays null until setCallStats is called; sendFeedback passes whatever is set at that
        // moment.
        this.callStats = null;
    }

    /**
     * Hides the feedback call dialog.
     * @param anim Boolean that indicated if the hide transaction is animated or not.
     */
    public void hideDialog(boolean anim)
    {
        HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(
                FragmentTag.MAIN_FRAGMENT_TAG.FEEDBACK_CALL.name(), anim);
    }

    @Override
    public void onFeedbackError()
    {
        if(activity.get() != null)
        {
            Bundle args = VerizonDialogFragment.getDialogDismissInfoBundle(
                    activity.get().getString(R.string.dialog_error),
                    R.drawable.aa_alert_banner_icon, true);
            VerizonDialogFragmentManager.show(args);
        }
    }

    @Override
    public void onFeedbackSent()
    {
        // The feedback dialog is hidden without animation before the thank-you dialog is shown, so
        // the two never overlap.
        hideDialog(false);
        if(activity.get() != null)
        {
            Bundle args = VerizonDialogFragment.getDialogDismissInfoBundle(
                    activity.get().getString(R.string.feedback_thank_you),
                    R.drawable.aa_green_checkmark, true);
            VerizonDialogFragmentManager.show(args);
        }
    }

    /**
     * Function that starts a SendFeedbackCallTask which will send the feedback.
     * @param comment the comment to be sent
     * @param overallVoice An integer that indicates the rating of the voice
     * @param bubblesFade A boolean that indicates the usage of the bubbles.
     * @param callDisconnect A boolean that indicates call disconnection experiences.
     * @param dropped A boolean that indicates the experiences with dropped call.
     * @param voiceList A boolean that indicates if the voice was as expected.
     * @param oneAppCall A boolean that indicates if the user used OneApp to place call.
     */
    public void sendFeedback(String comment, int overallVoice, boolean bubblesFade,
                             boolean callDisconnect, boolean dropped, boolean voiceList, boolean oneAppCall)
    {
        // The five flags travel as one array in this fixed order: bubblesFade, callDisconnect,
        // dropped, voiceList, oneAppCall. The task reads them by position, so keep this order. The
        // rating is sent as text, for example 4 becomes "4". The activity may already be null
        // here.
        SendFeedbackCallTask task = new SendFeedbackCallTask(this, activity.get(), callStats,
                String.valueOf(overallVoice),
                comment, new boolean[]{bubblesFade, callDisconnect, dropped, voiceList, oneAppCall});
        task.execute();
    }

    public void setCallStats(Bundle callStats)
    {
        this.callStats = callStats;
    }

    public void setDontRemindMe(boolean isChecked) {
        // Stores the "don't remind me" checkbox state under USER_PREF_CALL_FEEDBACK_NO_REMIND.
        PreferencesController.setPreference(activity.get(), "USER_PREF_CALL_FEEDBACK_NO_REMIND", isChecked);
    }
}
