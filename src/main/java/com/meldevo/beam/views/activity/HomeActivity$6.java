package com.meldevo.beam.views.activity;

import android.animation.Animator;
import android.view.View;

import com.meldevo.beam.viewhelper.AnimationHelper;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;

/**
 * Handles the end and cancel paths identically. The banner is hidden and the DND button re-enabled
 * either way, so the button is never left disabled.
 */
class HomeActivity$6 extends AnimationHelper.AnimatorListenerStub {
    final com.meldevo.beam.views.activity.HomeActivity this$0;
    final ProfileSettingsFragment val$profileSettingsFragment;

    HomeActivity$6(com.meldevo.beam.views.activity.HomeActivity activity, ProfileSettingsFragment profileSettingsFragment) {
        this.this$0 = activity;
        this.val$profileSettingsFragment = profileSettingsFragment;
    }

    public void onAnimationCancel(Animator animator) {
        this.this$0.extraBannerTextView.setVisibility(View.GONE);
        if (this.val$profileSettingsFragment != null) {
            this.val$profileSettingsFragment.setDndBtnEnabled(true);
        }
    }

    public void onAnimationEnd(Animator animator) {
        this.this$0.extraBannerTextView.setVisibility(View.GONE);
        if (this.val$profileSettingsFragment != null) {
            this.val$profileSettingsFragment.setDndBtnEnabled(true);
        }
    }
}
