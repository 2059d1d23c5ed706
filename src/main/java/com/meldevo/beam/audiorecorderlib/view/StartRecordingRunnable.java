/*
 * Starts a recording when run while the recorder view is in the VOICE_NOTE_RECORDING state. It
 * resets the circle and counter, builds a 1 ms record timer and a 150 ms amplitude timer,
 * configures a new MediaRecorder to write AAC to a timestamp-named file, starts the recorder and
 * then both timers, and marks the recording in progress. Whether or not the state matched, and
 * also when any step throws, it ends with refreshState so the view reflects the outcome.
 */
package com.meldevo.beam.audiorecorderlib.view;

import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

class StartRecordingRunnable implements Runnable {

    final AudioRecorderView recorderView;

    StartRecordingRunnable(AudioRecorderView recorderView) {
        this.recorderView = recorderView;
    }

    @Override
    public void run() {
        try {
            // In any other state nothing is set up, and only refreshState runs.
            if (recorderView.getState() == AudioRecorderView.VOICE_NOTE_RECORDING) {
                recorderView.circleView.resetSweepAngle();
                recorderView.circleView.updateCircleView(0, 0);
                recorderView.recordCounterMilli = 0;
                // Ticks every 1 ms, storing the remaining time in recordCounterMilli, which later
                // sizes the playback circle; on expiry it hides the rec icon or text by mode and
                // stops the recording.
                recorderView.setRecordTimer(new CountDownTimer((int) recorderView.maxRecordTime, 1) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        recorderView.recordCounterMilli = (int) millisUntilFinished;
                        recorderView.setTime((recorderView.config.isCountDown ? recorderView.recordCounterMilli : (int) (recorderView.maxRecordTime - recorderView.recordCounterMilli)));
                        recorderView.circleView.updateCircleView(recorderView.maxRecordTime, recorderView.recordCounterMilli);
                    }

                    @Override
                    public void onFinish() {
                        recorderView.setTime(0);
                        if (recorderView.VOICE_NOTE_MODE == 1) {
                            recorderView.hideRecIcon();
                        } else {
                            recorderView.hideRecText();
                        }
                        recorderView.waveView.clearAnimation();
                        recorderView.waveView.setAmplitude(AudioRecorderView.IDLE_AMPLITUDE);
                        recorderView.stopRecording();
                    }
                });

                // Polls the peak amplitude every 150 ms; getMaxAmplitude reads
                // recorderView.mediaRecorder, which is replaced below before this timer starts.
                recorderView.setAmplitudeTimer(new CountDownTimer((int) recorderView.maxRecordTime, 150) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        recorderView.waveView.setAnimatedAmplitude(recorderView.normalizedAmplitude(recorderView.mediaRecorder.getMaxAmplitude(), 0, 32767));
                    }

                    @Override
                    public void onFinish() {
                        recorderView.waveView.clearAnimation();
                        recorderView.waveView.setAmplitude(AudioRecorderView.IDLE_AMPLITUDE);
                    }
                });

                recorderView.setStopRequested(false);
                // MediaRecorder needs this order: audio source, output format, encoder, output
                // file, prepare, start; a different order makes the calls throw
                // IllegalStateException.
                recorderView.mediaRecorder = new MediaRecorder();
                recorderView.mediaRecorder.setOnErrorListener(recorderView.getErrorListener());
                recorderView.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorderView.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                recorderView.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                // A null or empty saveFolderPath falls back to the public Music directory; a
                // failed mkdirs is only logged, and createNewFile then throws into the catch.
                File folder = null;
                if (!TextUtils.isEmpty(recorderView.config.saveFolderPath)) {
                    folder = new File(recorderView.config.saveFolderPath);
                }
                if (folder == null) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath());
                }
                boolean folderExists = folder.exists();
                if (!folderExists) {
                    folderExists = folder.mkdirs();
                }
                Log.d(AudioRecorderView.TAG, " folder=" + folder + ", exists" + folderExists);
                // The name is epoch seconds plus .aac, so a start at 1234567 s gives 1234567.aac;
                // two recordings started within the same second share a name, and an existing file
                // is reused.
                Long currentTime = System.currentTimeMillis() / 1000;
                String timestamp = currentTime.toString();
                recorderView.setAudioFileName(timestamp + ".aac");

                recorderView.setAudioFullName(folder.getAbsolutePath() + "/" + recorderView.getAudioFileName());

                Log.d(AudioRecorderView.TAG, " init: audioFullName=" + recorderView.getAudioFileName());
                File file = new File(recorderView.getAudioFullName());
                boolean fileExists = file.exists();
                if (!fileExists) {
                    fileExists = file.createNewFile();
                }
                Log.d(AudioRecorderView.TAG, " setOutputFile=" + recorderView.getAudioFullName() + ", exists=" + fileExists);
                recorderView.mediaRecorder.setOutputFile(recorderView.getAudioFullName());
                recorderView.mediaRecorder.prepare();

                // The timers start only after the recorder has started, so the first amplitude
                // poll reads a running recorder.
                recorderView.mediaRecorder.start();
                recorderView.getRecordTimer().start();
                recorderView.getAmplitudeTimer().start();
                if (recorderView.config != null && recorderView.config.isRecordingNotificationEnabled) {
                    recorderView.setRecordingNotification(true);
                }
                Log.d(AudioRecorderView.TAG, " recordRunnable: recordInProgress=" + recorderView.isRecordInProgress()
                        + ", state=" + recorderView.getState() + ", isFirstTouch="
                        + recorderView.isFirstTouch());
                // These flags are set only after every earlier step succeeded; an exception leaves
                // them as they were.
                recorderView.setFirstTouch(false);
                recorderView.setRecordInProgress(true);
            }
            recorderView.refreshState();
        } catch (Exception e) {
            e.printStackTrace();
            recorderView.refreshState();
        }
    }
}
