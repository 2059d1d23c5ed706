/*
 * Plays audio clips keyed by their Uri, one at a time, and reports progress through a callback
 * registered for each clip. Four maps keyed by Uri hold the cached duration, the live MediaPlayer,
 * the callback and the last playback position. playAudio stops every other tracked clip through
 * checkMediaPlaying before it creates a new player. One shared CountDownTimer then ticks every 100
 * ms to push positions to the callback until onFinish releases the player. For attachment playback
 * with an adapter position other than -1, a Visualizer feeds a scaled amplitude to the bottom bar
 * controller, and the stop paths release it.
 */
package com.meldevo.beam.utils;

import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.CountDownTimer;

import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.controllers.MessagingBottomBarController;
import com.meldevo.utils.Log;

import java.util.LinkedHashMap;

public class MessagingAudioPlayer {
    private final static String TAG = "MessagingAudioPlayer";

    /**
     * onUpdate receives the position in ms on each timer tick; onFinishedPlay receives the
     * duration on a natural end or a four-argument stop, and 0 when playAudio fails.
     */
    public interface Callback {
        void onStart(Uri path);

        void onUpdate(Uri path, int duration, int adapterPosition);

        void onPause(Uri path);

        void onFinishedPlay(Uri path, int duration, int adapterPosition);
    }

    /**
     * Filled by getAudioDuration; only values above 0 are reused from it.
     */
    private final LinkedHashMap<Uri, Integer> durations;
    /**
     * Holds players that are playing or paused; entries are removed when a clip is stopped,
     * finishes or fails to start.
     */
    private final LinkedHashMap<Uri, MediaPlayer> medias;
    private final LinkedHashMap<Uri, Callback> callbacks;
    /**
     * Last position in ms, written on every tick and reset to 0 on stop or finish; playAudio seeks
     * to it, so a paused clip resumes where it was.
     */
    private final LinkedHashMap<Uri, Integer> currentPositions;
    /**
     * One timer serves all clips; every play, pause and stop cancels it first, so at most one clip
     * receives ticks.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Set only for attachment playback with a real adapter position; the stop paths release it and
     * set it back to null.
     */
    private Visualizer audioOutput = null;
    private MessagingBottomBarController messagingBottomBarController;

    public MessagingAudioPlayer(
            MessagingBottomBarController messagingBottomBarController) {
        this.messagingBottomBarController = messagingBottomBarController;
        durations = new LinkedHashMap<>();
        medias = new LinkedHashMap<>();
        callbacks = new LinkedHashMap<>();
        currentPositions = new LinkedHashMap<>();
    }


    /**
     * Pads a value below 10 with one zero, e.g. "7" becomes "07" and "12" stays; non-numeric input
     * throws, and getRecordTime catches that.
     */
    private String addZeroUnderNine(String duration) {
        if (Integer.parseInt(duration) < 10) {
            return "0" + duration;
        } else {
            return duration;
        }
    }

    /**
     * Captures the waveform only (waveform true, FFT false), and the rate argument is the capture
     * rate the Visualizer expects, in milliHertz.
     */
    private void createVisualizer(int samplingRate, final MediaPlayer finalMediaPlayer, final int adapterPosition) {

        audioOutput = new Visualizer(finalMediaPlayer.getAudioSessionId());
        audioOutput.setDataCaptureListener(
                new Visualizer.OnDataCaptureListener() {
                    public void onWaveFormDataCapture(Visualizer visualizer,
                                                      byte[] bytes, int samplingRate) {
                        // Maps the first byte from -128..127 into 0..<1: byte 0 gives 0.5, which
                        // normalizedAmplitude turns into 3 + 6 * 0.5 = 6.
                        float amplitudeValue = ((float) bytes[0] + 128) / 256;

                        messagingBottomBarController.setAudioShareAmplitude(normalizedAmplitude(amplitudeValue, 0, 1), adapterPosition);
                    }

                    public void onFftDataCapture(Visualizer visualizer,
                                                 byte[] bytes, int samplingRate) {
                    }
                }, samplingRate, true, false);
        audioOutput.setEnabled(true);
    }

    /**
     * Each tracked clip gets onPause, is released and has its saved position reset to 0.
     */
    public void checkMediaPlaying() {
        for (Uri arm : medias.keySet())
            stopAudio(arm, callbacks.get(arm));

    }

    /**
     * Cancels ticks first so no timer callback reaches a released player, then drops all state.
     */
    public void clean() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        for (Uri arm : medias.keySet()) {
            MediaPlayer mPlayer = medias.get(arm);
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
            }
        }

        medias.clear();
        callbacks.clear();
        durations.clear();
        currentPositions.clear();

    }

    /**
     * A cache miss creates a temporary player only to read its length, then releases it. Any
     * exception, including one caused by MediaPlayer.create returning null for an unplayable Uri,
     * yields 0, and 0 is not cached.
     */
    public int getAudioDuration(Uri pathToMedia) {
        int duration;
        try {
            Log.add(TAG, ": getAudioDuration: filePath =", pathToMedia.toString());
            Integer value = durations.get(pathToMedia);
            if (value != null && value > 0) {
                // Use the cached value instead of creating a MediaPlayer again.
                duration = value;
            } else {

                MediaPlayer amr = MediaPlayer.create(OneTalkApp.getInstance().getApplicationContext(), pathToMedia);
                duration = amr.getDuration();
                amr.release();
                // save duration for re-use
                durations.put(pathToMedia, duration);
            }
            Log.add(TAG, ": getAudioDuration: duration =", duration);
        } catch (Exception e) {
            Log.printStackTrace(e);
            duration = 0;
        }
        return duration;
    }

    /**
     * @param pathToMedia media uri
     * @return current playback position in milliseconds, or 0 if not playing or on any kind of error
     */
    public int getCurrentPosition(Uri pathToMedia) {
        // Despite its name, this variable holds the playback position in ms.
        int duration = 0;
        try {
            Log.add(TAG, ": getCurrentPosition: filePath =", pathToMedia.toString());
            if (medias.containsKey(pathToMedia))
                duration = medias.get(pathToMedia).getCurrentPosition();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return duration;
    }

    /**
     * @param pathToMedia media uri
     * @return time formatted as mm:ss, or "?" on error
     */
    public String getRecordTime(Uri pathToMedia, boolean currentTime) {
        String recordTime = "?";
        int duration;

        if (currentTime) {
            duration = getCurrentPosition(pathToMedia);

        } else {
            duration = getAudioDuration(pathToMedia);
        }

        try {
            // Example: 125400 ms gives 125400 % 60000 = 5400, which is 5.4 s, rounded to 5, so
            // "05"; the minutes are 125400 / 60000 = 2, so "02", and the result is "02:05".
            String roundedSeconds = addZeroUnderNine((Integer
                    .toString(Math
                            .round(duration % 60000 / (float) 1000))));

            String minutes = addZeroUnderNine(Integer.toString(duration / 60000));

            recordTime = minutes + ":" + roundedSeconds;
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return recordTime;
    }

    /**
     * Returns false for an unknown Uri and for a paused player.
     */
    public boolean isPlaying(Uri pathToMedia) {
        boolean result = false;
        if (medias.containsKey(pathToMedia))
            result = medias.get(pathToMedia).isPlaying();
        return result;
    }


    /**
     * Maps the amplitude from the range rangeMin..rangeMax to a value between 3 and 9,
     * keeping the sign of the amplitude.
     *
     * @param amplitude the value for the y axis
     * @param rangeMin  lower bound of the input range
     * @param rangeMax  upper bound of the input range
     * @return the normalized y value
     */
    public float normalizedAmplitude(float amplitude, int rangeMin, int rangeMax) {
        // Example with range 0..1: amplitude 0.5 gives 3 + 6 * 0.5 = 6, 0 gives 3 and -0.5 gives
        // -6.
        return (float) Math.copySign((3 + (double) (6 * (Math.abs(amplitude) - rangeMin)) / (rangeMax - rangeMin)), amplitude);
    }


    /**
     * The player stays in medias, and the saved position keeps the last tick's value, so playAudio
     * can detect the pause and resume from there; the call to getAudioDuration only fills the
     * cache.
     */
    public void pauseAudio(Uri fName, Callback listener) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        MediaPlayer amr = medias.get(fName);
        getAudioDuration(fName);
        if (listener != null && amr != null) {
            amr.pause();
            listener.onPause(fName);
        }
    }

    /**
     * The visualizer is used only when isAttachment is true and adapterPosititon is not -1.
     */
    public void playAudio(final boolean isAttachment, final Uri fName, final Callback listener,
                          final int adapterPosititon) {

        try {
            // keep the position of a paused clip so playing it again resumes
            MediaPlayer paused = medias.get(fName);
            Integer pausedPosition = null;
            if (paused != null && !paused.isPlaying()) {
                pausedPosition = currentPositions.get(fName);
            }
            // check other
            checkMediaPlaying();
            if (pausedPosition != null) {
                currentPositions.put(fName, pausedPosition);
            }

            // start new
            final MediaPlayer finalMediaPlayer = MediaPlayer.create(OneTalkApp.getInstance().getApplicationContext(), fName);
            final Uri filepath = fName;
            Log.add(TAG, ": playAudio currentPositions.get(filepath)=", currentPositions.get(filepath));

            // A saved position of 0, left after a stop or a finish, replays the clip from the
            // start.
            if (currentPositions.get(filepath) != null) {
                finalMediaPlayer.seekTo(currentPositions.get(filepath));
            }

            finalMediaPlayer.setLooping(false);
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }

            // The timer runs only for the time that remains: a 30000 ms clip resumed at 12000 ms
            // counts down 18000 ms, in ticks of 100 ms.
            mCountDownTimer =
                    new CountDownTimer(finalMediaPlayer.getDuration() - finalMediaPlayer.getCurrentPosition(), 100) {

                        public void onTick(long millisUntilFinished) {

                            int currentPosition = finalMediaPlayer.getCurrentPosition();
                            Log.add(TAG, ": playAudio currentPosition=", currentPosition);
                            currentPositions.put(filepath, currentPosition);
                            listener.onUpdate(filepath, currentPosition, adapterPosititon);

                        }

                        public void onFinish() {
                            finalMediaPlayer.getCurrentPosition();
                            if(isAttachment && adapterPosititon!=-1){
                                audioOutput.setEnabled(false);
                                audioOutput.release();
                                audioOutput = null;
                                messagingBottomBarController.setAudioShareAmplitude(normalizedAmplitude(0.0f, 0, 1), adapterPosititon);

                            }

                            currentPositions.put(filepath, 0);
                            // Removing the player before calling stopAudio means that call finds
                            // no player, so the player is released here and the listener is not
                            // notified a second time.
                            medias.remove(fName);
                            listener.onFinishedPlay(filepath, finalMediaPlayer.getDuration(), adapterPosititon);
                            finalMediaPlayer.stop();
                            finalMediaPlayer.release();
                            stopAudio(isAttachment, filepath, listener, adapterPosititon);
                            callbacks.remove(filepath);
                        }

                    };
            // The player is registered before it starts, so isPlaying and the stop methods can
            // find it while it plays.
            medias.put(fName, finalMediaPlayer);
            callbacks.put(fName, listener);
            finalMediaPlayer.start();

            if (isAttachment && adapterPosititon != -1) {
                createVisualizer(5000, finalMediaPlayer, adapterPosititon);
                audioOutput.setEnabled(true);
            }
            mCountDownTimer.start();
            listener.onStart(fName);

        } catch (Throwable throwable) {
            Log.printStackTrace(throwable);
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            MediaPlayer started = medias.remove(fName);
            if (started != null) {
                started.stop();
                started.release();
            }
            listener.onFinishedPlay(fName, 0, adapterPosititon);
            callbacks.remove(fName);
        }
    }

    /**
     * Reports onPause instead of onFinishedPlay and leaves the visualizer alone; it releases the
     * player only when both the listener and the player exist.
     */
    public void stopAudio(Uri fName, Callback listener) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // returns null if nothing was found for that param
        MediaPlayer amr = medias.get(fName);
        if (listener != null && amr != null) {

            amr.stop();
            amr.release();

            listener.onPause(fName);
            medias.remove(fName);
            callbacks.remove(fName);

        }
        // Runs in every case, so the next playAudio starts the clip from 0.
        currentPositions.put(fName, 0);
    }

    /**
     * Passes -1 as the adapter position, so the visualizer branch of the four-argument stop is
     * skipped for each clip.
     */
    public void stopAudio(boolean isAttachment) {
        for (Uri arm : medias.keySet())
            stopAudio(isAttachment, arm, callbacks.get(arm), -1);
    }


    public void stopAudio(boolean isAttachment, Uri fName, Callback listener, int adapterPosition) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        MediaPlayer amr = medias.get(fName);
        // Read before the player is released; it comes from the cache or from a temporary player.
        int duration = getAudioDuration(fName);
        if (listener != null && amr != null) {
            amr.stop();
            if (isAttachment && adapterPosition != -1) {
                audioOutput.setEnabled(false);
                audioOutput.release();
                audioOutput = null;
                // normalizedAmplitude(0, 0, 1) is 3, the lowest magnitude the bar receives.
                messagingBottomBarController.setAudioShareAmplitude(normalizedAmplitude(0.0f, 0, 1), adapterPosition);
            }
            amr.release();
            // notify listener that status OnFinishedPlay
            listener.onFinishedPlay(fName, duration, adapterPosition);
            medias.remove(fName);
            callbacks.remove(fName);
        }
        currentPositions.put(fName, 0);

    }

}
