/*
 * Calls resetRecorder when the animation it listens to ends, so the reset waits until the
 * animation has finished instead of cutting it short; start and repeat do nothing.
 */
package com.meldevo.beam.audiorecorderlib.view;

import android.view.animation.Animation;

class ResetRecorderAnimationListener implements Animation.AnimationListener {

    final AudioRecorderView recorderView;

    ResetRecorderAnimationListener(AudioRecorderView recorderView) {
        this.recorderView = recorderView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        recorderView.resetRecorder();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
