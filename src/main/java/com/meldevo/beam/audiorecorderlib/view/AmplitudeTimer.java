/*
 * Polls the recorder's peak amplitude on each countdown tick and feeds it to the wave view, then
 * settles the wave at the idle amplitude when the countdown runs out.
 */
package com.meldevo.beam.audiorecorderlib.view;

import android.os.CountDownTimer;

class AmplitudeTimer extends CountDownTimer {

    final AudioRecorderView recorderView;

    AmplitudeTimer(AudioRecorderView recorderView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.recorderView = recorderView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // 32767, the largest 16-bit sample value, is passed as the upper bound of the range the
        // raw peak is normalized against.
        recorderView.waveView.setAnimatedAmplitude(recorderView.normalizedAmplitude(recorderView.mediaRecorder.getMaxAmplitude(), 0, 32767));
    }

    @Override
    public void onFinish() {
        recorderView.waveView.clearAnimation();
        recorderView.waveView.setAmplitude(AudioRecorderView.IDLE_AMPLITUDE);
    }
}
