package com.meldevo.beam.views.activity;

import android.animation.Animator;
import android.content.res.ColorStateList;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.HomeActivityController;

/**
 * Fades in the drawer, badge and overflow controls and hides the cancel-search button.
 */
class HomeActivity$14 implements Animator.AnimatorListener {
    final com.meldevo.beam.views.activity.HomeActivity this$0;

    HomeActivity$14(com.meldevo.beam.views.activity.HomeActivity activity) {
        this.this$0 = activity;
    }

    public void onAnimationCancel(Animator animator) {
    }

    public void onAnimationEnd(Animator animator) {
        // cancelSearchButton alpha is reset to 1 after GONE, so the next time it is shown it is
        // not invisible.
        ImageViewCompat.setImageTintList(this.this$0.searchButton, ColorStateList.valueOf(ContextCompat.getColor(this.this$0, R.color.white)));
        this.this$0.cancelSearchButton.setVisibility(View.GONE);
        this.this$0.cancelSearchButton.setAlpha(1.0f);
    }

    public void onAnimationRepeat(Animator animator) {
    }

    public void onAnimationStart(Animator animator) {
        // The controls are made transparent before becoming VISIBLE, so they appear without a
        // flash at full opacity.
        this.this$0.badgeTutorials.setAlpha(0.0f);
        this.this$0.buttonOpenDrawer.setAlpha(0.0f);
        this.this$0.buttonOpenDrawer.setVisibility(View.VISIBLE);
        // The contact list tab never shows the overflow button, so it is not made visible there.
        if (this.this$0.homeActivityController.getCurrentNavTab() != HomeActivityController.UI_NAVIGATION_TAB.TAB_CONTACT_LIST) {
            this.this$0.overflowButton.setAlpha(0.0f);
            this.this$0.overflowButton.setVisibility(View.VISIBLE);
        }
    }
}
