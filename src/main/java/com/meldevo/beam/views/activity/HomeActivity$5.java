package com.meldevo.beam.views.activity;

import android.animation.Animator;
import android.view.animation.AlphaAnimation;

/**
 * Chains animations: when this animator ends, the banner text starts its fade-in.
 */
class HomeActivity$5 implements Animator.AnimatorListener {
    final com.meldevo.beam.views.activity.HomeActivity this$0;
    final AlphaAnimation val$fadeInAnimation;

    HomeActivity$5(com.meldevo.beam.views.activity.HomeActivity activity, AlphaAnimation alphaAnimation) {
        this.this$0 = activity;
        this.val$fadeInAnimation = alphaAnimation;
    }

    public void onAnimationCancel(Animator animator) {
    }

    public void onAnimationEnd(Animator animator) {
        this.this$0.extraBannerTextView.startAnimation(this.val$fadeInAnimation);
    }

    public void onAnimationRepeat(Animator animator) {
    }

    public void onAnimationStart(Animator animator) {
    }
}
