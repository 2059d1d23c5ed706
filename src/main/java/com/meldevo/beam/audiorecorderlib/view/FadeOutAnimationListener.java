/*
 * When an animation it listens to ends, it waits 1500 ms on the recorder view's handler, then
 * hides the voice-note bubble and starts the fade-down animation given at construction; the start
 * and repeat callbacks do nothing.
 */
package com.meldevo.beam.audiorecorderlib.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class FadeOutAnimationListener implements Animation.AnimationListener {

    final AudioRecorderView recorderView;
    final AlphaAnimation animationAlphaDown;

    FadeOutAnimationListener(
            AudioRecorderView recorderView,
            AlphaAnimation animationAlphaDown
    ) {
        this.recorderView = recorderView;
        this.animationAlphaDown = animationAlphaDown;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // View.getHandler returns null while the view is detached, so the recorder view must still
        // be attached when the animation ends.
        recorderView.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recorderView.getVoiceNoteBubble().setVisibility(View.GONE);
                recorderView.getVoiceNoteBubble().startAnimation(animationAlphaDown);
            }
        }, 1500);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
