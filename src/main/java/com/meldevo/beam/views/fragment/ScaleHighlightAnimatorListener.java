/*
 * Replays a scale-pulse AnimatorSet a fixed number of times, then clears the fragment's highlight
 * flag so that a new pulse may start.
 */
package com.meldevo.beam.views.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

class ScaleHighlightAnimatorListener extends AnimatorListenerAdapter {
    final ProfileSettingsFragment fragment;
    final AnimatorSet animatorSet;
    final View view;
    /**
     * Each end decrements this count, so 2 means two runs: the first end leaves 1 and restarts the
     * set, and the second leaves 0 and stops.
     */
    int repeatCount = 2;

    ScaleHighlightAnimatorListener(ProfileSettingsFragment fragment, AnimatorSet animatorSet, View view) {
        this.fragment = fragment;
        this.animatorSet = animatorSet;
        this.view = view;
    }


    @Override
    public void onAnimationCancel(Animator animation) {
        // The scale is reset to 1 so that a cancelled pulse does not leave the view enlarged.
        repeatCount = 0;
        view.setScaleX(1);
        view.setScaleY(1);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        repeatCount--;
        if (repeatCount > 0) {
            animatorSet.start();
        } else {
            // Reached after the last cycle or a cancel, which allows a new pulse to start.
            fragment.isAnimatingScaleHighlight = false;
        }
    }

}
