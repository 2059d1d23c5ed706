package com.meldevo.beam.views.activity;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;

/**
 * After the banner's view animation ends, the text is made INVISIBLE, keeping its space, then the
 * value animator runs.
 */
class HomeActivity$7 implements Animation.AnimationListener {
    final com.meldevo.beam.views.activity.HomeActivity this$0;
    final ValueAnimator val$valueAnimator;

    HomeActivity$7(com.meldevo.beam.views.activity.HomeActivity activity, ValueAnimator valueAnimator) {
        this.this$0 = activity;
        this.val$valueAnimator = valueAnimator;
    }

    public void onAnimationEnd(Animation animation) {
        this.this$0.extraBannerTextView.setVisibility(View.INVISIBLE);
        this.val$valueAnimator.start();
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
