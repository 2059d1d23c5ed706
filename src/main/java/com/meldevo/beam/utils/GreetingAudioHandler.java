/*
 * Records microphone audio to an AMR file and plays audio byte arrays back, reporting progress
 * through a Callback. A single shared instance holds the recorder, the player, the two countdown
 * timers, the stored playback callback and the last recorded bytes, so every caller works on the
 * same state. startRecording posts the recorder setup onto the handler and starts a timer that
 * caps the length. stopRecording or the timer's end then reads the file into recordedData after a
 * 250 ms delay. startPlaying prepares a player from bytes and drives a 100 ms timer whose end
 * releases the player and calls stopPlaying. clearAll releases whatever is still held.
 */
package com.meldevo.beam.utils;

import android.Manifest;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.permission.PermissionHelper;

import java.io.File;
import java.io.IOException;

/**
 * Singleton class to modularize reuse of audio recording and playing features!
 **/
public class GreetingAudioHandler {
    private static final String TAG = GreetingAudioHandler.class.getSimpleName();
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that first
     * calls getInstance.
     */
    private final Handler handler = new Handler();
    private static GreetingAudioHandler instance = null;

    /// Audio Recording State Related:
    private MediaRecorder mRecorder = null;
    /**
     * Set to true only after the recorder and timer have both started, and reset to false as soon
     * as a stop or cancel is requested.
     */
    private Boolean isRecording = false;

    /// Audio Preview State Related:
    private MediaPlayer mPlayer = null;
    /**
     * Playback offset in milliseconds: set from the start position in startPlaying and reset to 0
     * when playback ends or stops.
     */
    private Integer mediaPlayCurrentPosition = 0;
    /**
     * Holds the remaining recording time in milliseconds (the timer's millisUntilFinished), not
     * the elapsed time, and is 0 before a take and after the limit is reached.
     */
    Integer mediaRecordCurrentPosition = 0;

    /**
     * Absolute path of the latest recording, set when a recording starts; stopMediaRecorder reads
     * it and deleteFileNotUsed deletes it.
     */
    private String recordAudioPath;
    private String audioFullName;

    /**
     * Runnable that starts the recording
     */
    private Runnable recordRunnable;

    /**
     * CountDownTimer used to set a time limit on recording / playing audio and count down timer
     */
    private CountDownTimer mRecordCountDownTimer;
    /**
     * Playback progress timer; it is cancelled before each replacement, so only one drives the
     * callback at a time.
     */
    private CountDownTimer mPlayCountDownTimer;

    /**
     * Callback of the current playback
     */
    private Callback callback;

    /**
     * Data of the last finished recording
     */
    private byte[] recordedData;

    /**
     * Receives recording and playback events; recording events go to the callback passed to each
     * recording call, while playback events also go to the one stored by startPlaying.
     */
    public interface Callback {
        void onStartRecording();

        /**
         * The only call here passes true for isFinished, with the remaining recording time in
         * milliseconds.
         */
        void onUpdateRecording(boolean isFinished, int remainingTime);

        void onFinishedRecording();

        void onCancelRecording();

        void onUpdatePlayPreview(int updatedTime);

        /**
         * Duration is in milliseconds; it is 0 when playback setup fails in startPlaying.
         */
        void onFinishedPlayPreview(int duration);

        void onStartPlayPreview();

        void onPausePlayPreview();

        void onRecordingError();

        void onReadError(String error);

        void sendFile(String finalPath);
    }

    /**
     * Done after a natural end of playback so a later seekToAndResumePlaying does not reuse the
     * finished callback.
     */
    private void clearCallback() {
        callback = null;
    }

    /**
     * The instance is created on the first call, without locking; every later call returns that
     * same object and its state.
     */
    public static GreetingAudioHandler getInstance() {
        if (instance == null) {
            instance = new GreetingAudioHandler();
        }
        return instance;
    }

    /**
     * Returns a prepared player, or null when the data is empty or preparing throws IOException.
     * Callers handle a null result only through their own catch blocks.
     */
    private MediaPlayer initMediaPlayer(byte[] audioData) {
        Log.add(TAG, ": initMediaPlayer: audioData.length =", audioData.length);
        MediaPlayer mp = null;
        try {
            if (audioData != null && audioData.length > 0) {
                mp = new MediaPlayer();
                final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                mp.setAudioAttributes(audioAttributes);
                // MediaDataSource, which streams from memory, exists from API 23; older versions
                // get the bytes as a base64 data URI instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mp.setDataSource(new VvmAttachmentMediaDataSource(audioData));
                } else {
                    String base64Data = Base64.encodeToString(audioData, Base64.DEFAULT);
                    mp.setDataSource("data:audio/mp3;base64," + base64Data);
                }
                // Synchronous prepare: it blocks the calling thread until the data has been
                // parsed.
                mp.prepare();
            }
        } catch (IOException e) {
            Log.printStackTrace(e);
        }
        return mp;
    }

    private void setPlayMediaCurrentPosition(Integer newPosition) {
        mediaPlayCurrentPosition = newPosition;
    }

    /**
     * Cancel the recording without sending it.
     */
    public void cancelRecording(final Callback callback) {
        // The timer is cancelled at once, but the recorder is stopped 250 ms later on the handler,
        // and the file is left on disk.
        Log.addLog(TAG,": cancelRecording");
        isRecording = false;
        try {
            if (mRecordCountDownTimer != null) {
                mRecordCountDownTimer.cancel();
            }
        } catch (Exception ignore) {
        }


        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mRecorder != null) {
                        mRecorder.stop();
                        mRecorder.reset();
                        mRecorder.release();
                        mRecorder = null;
                        // Reached only when stop, reset and release all succeed, and only if a
                        // recorder existed.
                        callback.onCancelRecording();
                    }
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }
        }, 250L);

    }

    /**
     * Stop playing and recording and free up resources. Should be used when detached / relieving other resources.
     */
    public void clearAll() {
        // Each resource has its own try block, so a failure on one does not skip the others; the
        // callback, recordedData and isRecording are left as they are.
        try {
            if (mRecorder != null) {
                mRecorder.stop();
                mRecorder.reset();
                mRecorder.release();
                mRecorder = null;
            }
        } catch (Exception ignore) {
        }
        try {
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            }
        } catch (Exception ignore) {
        }
        try {
            if (mRecordCountDownTimer != null) {
                mRecordCountDownTimer.cancel();
            }
        } catch (Exception ignore) {
        }
        try {
            if (mPlayCountDownTimer != null) {
                mPlayCountDownTimer.cancel();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Deletes the recorded audio file that was NOT used in a message.
     */
    public void deleteFileNotUsed() {
        // The path is not cleared and recordedData is kept, so the bytes stay available after the
        // file is gone.
        if (TextUtils.isEmpty(recordAudioPath)) {
            return;
        }
        File mediaAttachmentFile = new File(recordAudioPath);
        if (mediaAttachmentFile.exists()) {
            mediaAttachmentFile.delete();

        }
    }

    /**
     * Splits the seconds into hours, minutes and seconds. Minutes and seconds are padded to two
     * digits, and hours are shown only when non-zero and are not padded. For example, 3725 gives
     * 1, 2, 5, which becomes "1:02:05", and 59 gives "00:59".
     */
    public String formatSecondsToMinute(int seconds) {
        final int hours = seconds / 3600;
        final int hoursSeconds = hours * 3600;
        final int secondsMins = seconds - hoursSeconds;
        final int mins = secondsMins / 60;
        final int sec = secondsMins - (mins * 60);

        StringBuilder formattedSeconds = new StringBuilder();
        if (hours > 0) {
            formattedSeconds.append(hours).append(":");
        }

        if (mins < 10) {
            formattedSeconds.append(0);
        }
        formattedSeconds.append(mins).append(":");

        if (sec < 10) {
            formattedSeconds.append(0);
        }
        formattedSeconds.append(sec);

        return formattedSeconds.toString();
    }

    /**
     * Builds and prepares a temporary player just to read its length, then releases it. The result
     * is in whole seconds, rounded down, so 2999 ms gives 2. Any failure, including a null player
     * from empty data, yields 0.
     */
    public int getAudioDuration(byte[] fileData) {
        try {
            Log.addLog(TAG,": getAudioDuration: audioData.length =", fileData.length);
            MediaPlayer mp = initMediaPlayer(fileData);
            Integer duration = mp.getDuration(); // in milliseconds
            mp.release();
            Log.addLog(TAG,": getAudioDuration: duration =", duration);
            return duration / 1000;
        } catch (Exception ignore) {
            Log.printStackTrace(ignore);
        }
        return  0;
    }

    public String getRecordAudioPath() {
        return recordAudioPath;
    }

    public byte[] getRecordedData() { return recordedData; }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * The timer is cancelled even when nothing is paused. The pause position is kept in the player
     * itself, which seekToAndResumePlaying resumes.
     */
    public void pausePlaying(final Callback callback) {
        Log.addLog(TAG,": pausePlaying");
        if (mPlayCountDownTimer != null) {
            mPlayCountDownTimer.cancel();
        }
        final MediaPlayer finalMediaPlayer = mPlayer;
        if (callback != null && finalMediaPlayer != null) {
            finalMediaPlayer.pause();
            callback.onPausePlayPreview();
        }
    }

    /**
     * Uses the callback stored by startPlaying rather than taking one, and does nothing without a
     * current player. The new timer covers only what remains after the seek: for a 30000 ms clip
     * sought to 12000 ms it runs for 18000 ms.
     */
    public void seekToAndResumePlaying(int msec, final byte[] audioData) {
        Log.addLog(TAG,": seekToAndResumePlaying: msec:" + msec);
        if (mPlayer != null) {
            mPlayer.seekTo(msec);
            // cancel previous timer
            if (mPlayCountDownTimer != null) {
                mPlayCountDownTimer.cancel();
            }

            // Start Count Down Timer for progress of time!
            callback.onUpdatePlayPreview(msec);

            final MediaPlayer finalMediaPlayer = mPlayer;
            mPlayCountDownTimer = new CountDownTimer(finalMediaPlayer.getDuration() - finalMediaPlayer.getCurrentPosition(), 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    int mediaElapsed = finalMediaPlayer.getCurrentPosition();
                    setPlayMediaCurrentPosition(mediaPlayCurrentPosition);
                    callback.onUpdatePlayPreview(mediaElapsed);
                }

                @Override
                public void onFinish() {
                    int mediaElapsed = finalMediaPlayer.getCurrentPosition();
                    setPlayMediaCurrentPosition(0);
                    // Clearing mPlayer first makes stopPlaying skip its stop, release and callback
                    // branch, so onFinishedPlayPreview fires only once, here, while stopPlaying
                    // still resets the position.
                    mPlayer = null;
                    callback.onFinishedPlayPreview(finalMediaPlayer.getDuration());
                    finalMediaPlayer.release();

                    GreetingAudioHandler.this.stopPlaying(audioData, callback);
                    GreetingAudioHandler.this.clearCallback();
                }
            };
            finalMediaPlayer.start();
            mPlayCountDownTimer.start();
            if (callback != null) {
                callback.onStartPlayPreview();
            }
        }
    }

    /**
     * The old player is released first. The new one is stored below only after setup
     * has succeeded.
     */
    public void startPlaying(int from, final byte[] audioData, Context context,final Callback callback) {
        // The caller's callback receives the events and is also stored for seekToAndResumePlaying.
        // Any failure is caught and reported as a finished preview of length 0.
        Log.addLog(TAG,": startPlaying: from:" + from + " audioData.length:" + audioData.length);


        // If a player already exists, release it and start a new one!
        if (mPlayer != null) {
            if (mPlayCountDownTimer != null) {
                mPlayCountDownTimer.cancel();
            }
            mPlayer.release();
            mPlayer = null;
        }

        try {
            // The start position is in milliseconds and is applied through seekTo once the player
            // is prepared.
            setPlayMediaCurrentPosition(from);

            final MediaPlayer finalMediaPlayer = initMediaPlayer(audioData);
            // An empty array makes initMediaPlayer return null, so this call throws and the catch
            // below reports the failure.
            finalMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            Log.addLog(TAG,": playAudio currentPositions.get(filepath)=", mediaPlayCurrentPosition);
            finalMediaPlayer.seekTo(mediaPlayCurrentPosition);


            // Start IntervalCountDown Timer for progress of time!
            if (mPlayCountDownTimer != null) {
                mPlayCountDownTimer.cancel();
            }
            // Runs for the milliseconds left from the start offset and ticks every 100 ms,
            // reporting the player's current position.
            mPlayCountDownTimer = new CountDownTimer(finalMediaPlayer.getDuration() - finalMediaPlayer.getCurrentPosition(), 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    int mediaElapsed = finalMediaPlayer.getCurrentPosition();
                    setPlayMediaCurrentPosition(mediaPlayCurrentPosition);
                    callback.onUpdatePlayPreview(mediaElapsed);
                }

                @Override
                public void onFinish() {
                    int mediaElapsed = finalMediaPlayer.getCurrentPosition();
                    setPlayMediaCurrentPosition(0);
                    mPlayer = null;
                    callback.onFinishedPlayPreview(finalMediaPlayer.getDuration());
                    finalMediaPlayer.release();

                    GreetingAudioHandler.this.stopPlaying(audioData, callback);
                    GreetingAudioHandler.this.clearCallback();
                }
            };
            // Stored only after setup succeeded; until this line a failure leaves mPlayer null,
            // because the old player was already released.
            mPlayer = finalMediaPlayer;
            this.callback = callback;
            finalMediaPlayer.setLooping(false);
            finalMediaPlayer.start();
            mPlayCountDownTimer.start();
            callback.onStartPlayPreview();

        } catch (Throwable throwable) {
            Log.printStackTrace(throwable);
            mPlayer = null;
            // Reports duration 0 so the caller can reset its preview UI even though nothing
            // played.
            callback.onFinishedPlayPreview(0);
            this.callback = null;
        }

    }

    /**
     * Starts recording, limited to maxRecordTime milliseconds. Asks for the audio permission first if needed.
     *
     * @param callback specified callback for recording events
     */
    public void startRecording(Context context,final int maxRecordTime, final Callback callback) {
        // maxRecordTime is in milliseconds. With the permission, setup is posted to the handler
        // rather than run inline. Without it, a permission request follows: a grant re-enters this
        // method, and a denial shows a settings dialog built from the current activity.
        Log.addLog(TAG,": startRecording: maxRecordTime =", maxRecordTime);
        if (PermissionHelper.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
            isRecording = false;
            recordRunnable = () -> {
                try {
                    mediaRecordCurrentPosition = 0;
                    callback.onStartRecording();
                    /// Declaring Countdown time limit for recording!
                    mRecordCountDownTimer = new CountDownTimer(maxRecordTime, 1) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            mediaRecordCurrentPosition = (int) millisUntilFinished;
                            callback.onUpdateRecording(true, mediaRecordCurrentPosition);
                        }

                        @Override
                        public void onFinish() {
                            /// This means maxRecordTime has been EXCEEDED
                            mediaRecordCurrentPosition = 0;
                            stopRecording(callback);
                        }
                    };


                    // Releases a recorder left from an earlier take before creating a new one; a
                    // failing stop is ignored so that release still happens.
                    if (mRecorder != null) {
                        try {
                            mRecorder.stop();
                        } catch (Exception ignore) {
                        }
                        mRecorder.release();
                    }
                    // MediaRecorder needs this order: source, output format, encoder, output file,
                    // then prepare and start. Calling them out of order throws.
                    mRecorder = new MediaRecorder();
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

                    File dir = FileUtils.getInternalMediaFolder(context);
                    dir.mkdirs();

                    // The name is the time in whole seconds, so 12345678 ms gives "12345.amr". Two
                    // takes in the same second share a file, and the second take overwrites the
                    // first.
                    audioFullName = System.currentTimeMillis() / 1000 +".amr";

                    recordAudioPath = dir.getAbsolutePath() + "/" + audioFullName;
                    File file = new File(recordAudioPath);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    mRecorder.setOutputFile(recordAudioPath);

                    mRecorder.prepare();
                    mRecorder.start();
                    // The timer starts only after the recorder is running, so a setup failure
                    // never leaves a timer counting down.
                    mRecordCountDownTimer.start();
                    isRecording = true;
                } catch (Exception e) {
                    // On any setup failure the recorder is released and cleared, and only
                    // onRecordingError is reported; isRecording stays false.
                    Log.printStackTrace(e);
                    if (mRecorder != null) {
                        mRecorder.release();
                        mRecorder = null;
                    }
                    callback.onRecordingError();
                }
            };
            handler.post(recordRunnable);
        } else {
            PermissionHelper.requestPermission(context, (granted, permissionsRequested, deniedPermissions) -> {
                if (granted) {
                    startRecording(context, maxRecordTime, callback);
                } else {
                    Bundle settingsPermissionBundle = VerizonDialogFragment.getPermissionSettingsBundle(UICommons.getDeniedRationalPermissions(VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity(), deniedPermissions));
                    VerizonDialogFragmentManager.show(settingsPermissionBundle);
                }
            }, Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * Stop the recording, read the recorded audio file and notify the callback.
     */
    public void stopMediaRecorder(final Callback callback) {
        // Does nothing without a recorder. If stop throws, for example when no audio was captured,
        // the recorder is still reset and released, but the file is not read and only
        // onRecordingError fires.
        Log.addLog(TAG,": stopMediaRecorder");
        if (mRecorder != null) {
            boolean stopped = true;
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                stopped = false;
                Log.printStackTrace(e);
            }
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
            if (!stopped) {
                callback.onRecordingError();
                return;
            }
            // The whole file is loaded into memory and replaces the bytes of any earlier take.
            recordedData = FileUtils.readFile(recordAudioPath);
            callback.onFinishedRecording();
        }
    }

    /**
     * The timer is cancelled and the position reset even when nothing is playing. The stop,
     * release and callback happen only when both a callback and a player exist.
     */
    public void stopPlaying(byte[] audioData,final Callback callback) {
        Log.addLog(TAG,": stopPlaying");
        if (mPlayCountDownTimer != null) {
            mPlayCountDownTimer.cancel();
        }
        // getAudioDuration returns whole seconds, so the reported milliseconds are rounded down:
        // 2999 ms becomes 2000. It also prepares a second player just for this value.
        final int duration = 1000*getAudioDuration(audioData);

        if (callback != null && mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            callback.onFinishedPlayPreview(duration);
            mPlayer = null;
            this.callback = null;
        }
        this.mediaPlayCurrentPosition = 0;
    }

    /**
     * Stops the ongoing recording after a short delay and passes it on to the callback
     */
    public void stopRecording(final Callback callback) {
        Log.addLog(TAG,": stopRecording");
        // Cleared at once, although the recorder keeps capturing until the delayed stop 250 ms
        // later.
        isRecording = false;
        try {
            if (mRecordCountDownTimer != null) {
                mRecordCountDownTimer.cancel();
            }
        } catch (Exception ignore) {
        }


        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    stopMediaRecorder(callback);
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }
        }, 250L);

    }
}
