/*
 * A lazy singleton keeps at most one MediaPlayer, together with the Uri it holds and the callback
 * that last started it. isCurrent decides whether a call concerns that player. playAudio loads or
 * resumes, pauseAudio and seekTo act only on the loaded Uri, and release tears everything down and
 * reports onStop. A Uri that is not loaded gets default answers, or for its length a reading from
 * MediaMetadataRetriever.
 */
package com.meldevo.ims.module.corecommon.common;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays one audio Uri at a time for the views of the module. Starting another Uri stops the one
 * playing, and each call tells its callback what happened to the Uri it names. Times are in
 * milliseconds.
 */
public class AudioPlayer {

    /**
     * Told of the playback of a Uri.
     */
    public interface Callback {
        void onStart(Uri uri, int mediaLength);

        void onPause(Uri uri);

        void onStop(Uri uri, int mediaLength);

        void onUpdate(Uri uri, int millis, int mediaLength);

        void onFinishedPlay(Uri uri, int mediaLength, int playDuration);
    }

    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static AudioPlayer instance;

    private MediaPlayer mediaPlayer;
    /**
     * Set together in playAudio and cleared together in release, so a non-null mediaPlayer always
     * has its Uri.
     */
    private Uri currentUri;
    private Callback currentCallback;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    private AudioPlayer() {
    }

    /**
     * A null Uri is never current, so every query about it falls back to its default.
     */
    private boolean isCurrent(Uri uri) {
        return mediaPlayer != null && uri != null && uri.equals(currentUri);
    }

    /**
     * The length of the Uri's media, read from the file when it is not the one loaded; 0 when it
     * cannot be read.
     */
    public int getAudioDuration(Context context, Uri uri) {
        if (isCurrent(uri)) {
            return mediaPlayer.getDuration();
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Integer.parseInt(duration) : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            // Released on every path; a failure while releasing is dropped so it cannot replace
            // the returned duration.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public int getCurrentPosition(Uri uri) {
        return isCurrent(uri) ? mediaPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying(Uri uri) {
        return isCurrent(uri) && mediaPlayer.isPlaying();
    }

    public void pauseAudio(Uri uri, Callback callback) {
        // Pausing keeps the player loaded, so a later playAudio for the same Uri resumes where it
        // stopped.
        if (isPlaying(uri)) {
            mediaPlayer.pause();
            callback.onPause(uri);
        }
    }

    /**
     * Resumes the Uri if it is the one paused, else stops the current one and starts the Uri from
     * the beginning. position is the caller's own index and is handed back to no one.
     */
    public void playAudio(Context context, Uri uri, Callback callback, int position) {
        if (!isCurrent(uri)) {
            // The old Uri's callback gets onStop before the new file is opened.
            release();
            MediaPlayer player = MediaPlayer.create(context, uri);
            if (player == null) {
                // The previous player is already gone at this point, so nothing stays loaded.
                callback.onStop(uri, 0);
                return;
            }
            mediaPlayer = player;
            currentUri = uri;
            mediaPlayer.setOnCompletionListener(mp -> {
                int length = mp.getDuration();
                // Captured before release clears it, so a 5000 ms clip first gets onStop(uri,
                // 5000) from release and then onFinishedPlay(uri, 5000, 5000).
                Callback finished = currentCallback;
                release();
                if (finished != null) {
                    finished.onFinishedPlay(uri, length, length);
                }
            });
        }
        // Replaced even on resume, so later stop and finish reports go to the latest caller.
        currentCallback = callback;
        mediaPlayer.start();
        callback.onStart(uri, mediaPlayer.getDuration());
    }

    /**
     * Moves the loaded Uri to millis; a Uri that is not loaded is left alone.
     */
    public void seekTo(Uri uri, int millis, Callback callback, int position) {
        if (isCurrent(uri)) {
            mediaPlayer.seekTo(millis);
            callback.onUpdate(uri, millis, mediaPlayer.getDuration());
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            Uri stopped = currentUri;
            // Read before release, while the player can still answer; the fields are cleared
            // before the callback runs, so the callback already sees nothing loaded.
            int length = mediaPlayer.getDuration();
            Callback callback = currentCallback;
            mediaPlayer.release();
            mediaPlayer = null;
            currentUri = null;
            currentCallback = null;
            if (callback != null) {
                callback.onStop(stopped, length);
            }
        }
    }
}
