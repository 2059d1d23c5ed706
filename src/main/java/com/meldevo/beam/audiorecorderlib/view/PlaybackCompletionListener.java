/*
 * When playback completes, it passes equal progress and total to the circle view, settles the wave
 * view at the idle amplitude, and only then stops playback through the recorder view.
 */
package com.meldevo.beam.audiorecorderlib.view;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    final AudioRecorderView recorderView;

    PlaybackCompletionListener(AudioRecorderView recorderView) {
        this.recorderView = recorderView;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        recorderView.circleView.updateCircleView(100, 100);
        recorderView.waveView.clearAnimation();
        recorderView.waveView.setAmplitude(AudioRecorderView.IDLE_AMPLITUDE);
        recorderView.stopPlayingRecordAudio();
    }
}
