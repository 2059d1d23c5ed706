/*
 * Drives the recording countdown: ticks store the remaining milliseconds and update the time
 * display and circle, and expiry stops the recording.
 */
package com.meldevo.beam.audiorecorderlib.view;

import android.os.CountDownTimer;

class RecordTimer extends CountDownTimer {

    final AudioRecorderView recorderView;

    RecordTimer(AudioRecorderView recorderView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.recorderView = recorderView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        recorderView.recordCounterMilli = (int) millisUntilFinished;
        // Count-down mode shows the remaining time, otherwise the elapsed time: with maxRecordTime
        // 60000 and 45000 ms left, the display gets 15000.
        recorderView.setTime((recorderView.config.isCountDown ? recorderView.recordCounterMilli : (int) (recorderView.maxRecordTime - recorderView.recordCounterMilli)));
        recorderView.circleView.updateCircleView(recorderView.maxRecordTime, recorderView.recordCounterMilli);
    }

    @Override
    public void onFinish() {
        recorderView.setTime(0);
        // In mode 1 the rec icon is hidden, in any other mode the rec text; stopRecording runs
        // last, after the wave has been reset.
        if (recorderView.VOICE_NOTE_MODE == 1) {
            recorderView.hideRecIcon();
        } else {
            recorderView.hideRecText();
        }
        recorderView.waveView.clearAnimation();
        recorderView.waveView.setAmplitude(AudioRecorderView.IDLE_AMPLITUDE);
        recorderView.stopRecording();
    }
}
