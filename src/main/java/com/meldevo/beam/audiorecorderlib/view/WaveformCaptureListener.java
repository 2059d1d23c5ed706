/*
 * Turns each captured waveform block into a wave-view amplitude using only its first sample; FFT
 * captures are ignored.
 */
package com.meldevo.beam.audiorecorderlib.view;

import android.media.audiofx.Visualizer;

class WaveformCaptureListener implements Visualizer.OnDataCaptureListener {

    final AudioRecorderView recorderView;

    WaveformCaptureListener(AudioRecorderView recorderView) {
        this.recorderView = recorderView;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        // Adding 128 to the signed byte and dividing by 256 maps -128..127 onto 0..0.996: a sample
        // of 0 gives 0.5, which the next line scales by 0.75 to 0.375.
        recorderView.intensity = ((float) bytes[0] + 128f) / (128f + 128f);
        recorderView.waveView.setAnimatedAmplitude(recorderView.normalizedAmplitude(recorderView.intensity * 0.75f, 0, 1));
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {

    }
}
