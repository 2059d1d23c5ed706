/*
 * On each tick it mirrors the media player's position to the recorder view and the circle; on
 * finish it disables the cancel button and idles the wave.
 */
package com.meldevo.beam.audiorecorderlib.view;

import android.os.CountDownTimer;

class PlaybackProgressTimer extends CountDownTimer {

    final AudioRecorderView recorderView;

    PlaybackProgressTimer(AudioRecorderView recorderView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.recorderView = recorderView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        recorderView.updatePlaybackPosition(recorderView.getMediaPlayer().getCurrentPosition());
        // The total is the recorded length: with maxRecordTime 60000 and 45000 ms left when
        // recording stopped, the circle spans 15000 ms.
        recorderView.circleView.updateCircleView(recorderView.maxRecordTime - recorderView.recordCounterMilli, recorderView.getMediaPlayer().getCurrentPosition());
    }

    @Override
    public void onFinish() {
        recorderView.getCancelButton().setEnabled(false);
        recorderView.waveView.clearAnimation();
        recorderView.waveView.setAmplitude(AudioRecorderView.IDLE_AMPLITUDE);
    }
}
