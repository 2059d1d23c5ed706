/*
 * Removes the record text view from layout once the animation it is attached to ends, so the text
 * stays visible for the whole animation; the other callbacks do nothing.
 */
package com.meldevo.beam.audiorecorderlib.view;

import android.view.View;
import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {

    final AudioRecorderView recorderView;

    HideAnimationListener(AudioRecorderView recorderView) {
        this.recorderView = recorderView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        recorderView.getRecordTextView().setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
