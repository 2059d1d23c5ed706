/*
 * Wraps one MediaPlayer at a time behind the MediaPlayerControl calls. The prepared and
 * startWhenPrepared flags decide whether a call reaches the player or is deferred. setVideoURI
 * releases any old player, builds a new one and starts asynchronous preparation; the prepared
 * callback then runs the listener and any pending start. The Surface follows the TextureView's
 * SurfaceTexture: it is created when the texture becomes available, handed to whichever player
 * exists, and detached and released when the texture is destroyed. setVideoURI must come before
 * start(), because its release() clears a pending start.
 */
package com.meldevo.ims.module.corecommon.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.MediaController;

import a.q.a.a.b.Logger;

/**
 * Plays one video on a TextureView, so that it can be scaled, faded and overlaid like any other
 * view. The player is prepared as soon as a source is set; start() before it is prepared starts
 * playback once it is. The surface is handed to the player when it becomes available.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener, MediaController.MediaPlayerControl {

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private MediaController mediaController;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    /**
     * prepared is true only between the prepared callback and the next release, so whenever it is
     * true mediaPlayer is non-null.
     */
    private boolean prepared;
    private boolean startWhenPrepared;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without this listener no Surface is ever created for the player to draw on.
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            // Set before the listener runs, so the listener can already read duration and
            // position.
            prepared = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
            if (startWhenPrepared) {
                // Cleared first so the pending start fires only once.
                startWhenPrepared = false;
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        });
        try {
            mediaPlayer.setDataSource(getContext(), uri);
            // If the texture is not ready yet, onSurfaceTextureAvailable attaches the surface
            // later.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any failure is only logged; prepared stays false, so the getters keep their
            // defaults.
            Logger.error(e);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setMediaController(MediaController controller) {
        mediaController = controller;
        // The controller then drives playback through this view's MediaPlayerControl methods and
        // anchors itself to this view.
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(this);
    }

    public void stopPlayback() {
        release();
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        startWhenPrepared = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each press toggles the controller, and the event still goes to super.
        if (mediaController != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void start() {
        if (prepared) {
            mediaPlayer.start();
        } else {
            startWhenPrepared = true;
        }
    }

    @Override
    public void pause() {
        // A pause before preparation also cancels the deferred start.
        startWhenPrepared = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        // -1 marks an unknown length until the player is prepared.
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (prepared) {
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // 0 when no player exists, as after stopPlayback.
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Attached at once to a player that already exists; a player created later gets the
        // surface in setVideoURI.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            // Detached before the Surface is released, so the player never renders into a released
            // Surface; returning true lets the TextureView release the SurfaceTexture.
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
