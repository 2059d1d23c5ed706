package com.meldevo.beam.views.activity;

import android.view.View;
import android.view.animation.Animation;

import com.meldevo.beam.views.fragment.ProfileSettingsFragment;

/**
 * Runs after the banner's view animation ends: shows the banner text and re-enables the DND
 * button.
 */
class HomeActivity$4 implements Animation.AnimationListener {
    final com.meldevo.beam.views.activity.HomeActivity this$0;
    final ProfileSettingsFragment val$profileSettingsFragment;

    HomeActivity$4(com.meldevo.beam.views.activity.HomeActivity activity, ProfileSettingsFragment profileSettingsFragment) {
        this.this$0 = activity;
        this.val$profileSettingsFragment = profileSettingsFragment;
    }

    public void onAnimationEnd(Animation animation) {
        this.this$0.extraBannerTextView.setVisibility(View.VISIBLE);
        // The fragment may be null when it was not present at creation, so the button update is
        // skipped.
        if (this.val$profileSettingsFragment != null) {
            this.val$profileSettingsFragment.setDndBtnEnabled(true);
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
