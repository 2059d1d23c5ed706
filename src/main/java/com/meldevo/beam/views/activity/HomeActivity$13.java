package com.meldevo.beam.views.activity;

import android.animation.Animator;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.HomeActivityController;

/**
 * Runs when the animator it is attached to ends. It restores the toolbar buttons to fully visible
 * and resets the search button's position.
 */
class HomeActivity$13 implements Animator.AnimatorListener {
    final com.meldevo.beam.views.activity.HomeActivity this$0;

    HomeActivity$13(com.meldevo.beam.views.activity.HomeActivity activity) {
        this.this$0 = activity;
    }

    public void onAnimationCancel(Animator animator) {
    }

    public void onAnimationEnd(Animator animator) {
        this.this$0.searchButton.setClickable(true);
        this.this$0.buttonOpenDrawer.setAlpha(1.0f);
        this.this$0.badgeTutorials.setAlpha(1.0f);
        // The overflow button is left alone on the contact list tab, matching the listener that
        // hides it at the start of the animation.
        if (this.this$0.homeActivityController.getCurrentNavTab() != HomeActivityController.UI_NAVIGATION_TAB.TAB_CONTACT_LIST) {
            this.this$0.overflowButton.setAlpha(1.0f);
        }
        this.this$0.toolbarSection.setBackgroundColor(ContextCompat.getColor(this.this$0, R.color.black));
        // A horizontal bias of 1.0 pins the search button to the end side of its constraints.
        // setLayoutParams must be called again for the change to apply.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.this$0.searchButton.getLayoutParams();
        layoutParams.horizontalBias = 1.0f;
        this.this$0.searchButton.setLayoutParams(layoutParams);
    }

    public void onAnimationRepeat(Animator animator) {
    }

    public void onAnimationStart(Animator animator) {
    }
}
