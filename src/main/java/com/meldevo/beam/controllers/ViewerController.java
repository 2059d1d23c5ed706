package com.meldevo.beam.controllers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.meldevo.beam.task.viewer.LoadImageTask;
import com.meldevo.beam.viewhelper.TouchImageView;
import com.meldevo.beam.views.fragment.ViewerFragment;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.GifImageView;

/**
 * Class used as a controller for the viewer page
 */

public class ViewerController
{
    private static final String TAG = "ViewerController";

    /**
     * Held weakly so the controller does not keep the activity or fragment alive; get() returns
     * null once they are collected.
     */
    private WeakReference<Activity> activity;
    private WeakReference<ViewerFragment> fragment;

    public void setActivity(Activity activity)
    {
        this.activity = new WeakReference<>(activity);
    }

    public void setFragment(ViewerFragment fragment)
    {
        this.fragment = new WeakReference<>(fragment);
    }

    /**
     * Sets up and executes a task to update an ImageView with the image at the given Uri
     * @param touchImageView the TouchImageView to update
     * @param gifImageView the GifImageView to update
     * @param progressBar the ProgressBar that will indicate the image is loading
     * @param uri the Uri to the image
     */
    public void setImage(TouchImageView touchImageView, GifImageView gifImageView, ProgressBar progressBar, Uri uri)
    {
        Log.add(TAG, ": setImage: uri=", uri);

        // The activity comes from setActivity, which must be called first or the dereference
        // throws.
        LoadImageTask loadImageTask = new LoadImageTask(activity.get(), touchImageView, gifImageView, progressBar, uri);
        loadImageTask.execute();
    }

    /**
     * Sets up a VideoView to play the video at the given Uri
     * @param videoView the VideoView to update
     * @param progressBar the ProgressBar that indicates the video is loading
     * @param playButton the play button that indicates that the video is ready to be played
     * @param uri the Uri to the video
     * @param position the position in the video to start from if the video is paused
     * @param isAutoPlay whether or not to autoplay the video
     */
    public void setVideo(VideoView videoView, ProgressBar progressBar, final ImageView playButton, Uri uri, final int position, final boolean isAutoPlay)
    {
        Log.add(TAG, ": setVideo: uri=", uri, ", position=", position);

        videoView.setVisibility(View.VISIBLE);
        // The controller uses the activity as its context, so setActivity must have been called
        // before this.
        videoView.setMediaController(new MediaController(activity.get()));
        videoView.setVideoURI(uri);
        videoView.requestFocus();

        // Playback and seeking wait for this callback, because the player cannot start or seek
        // until the media is prepared.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // Hide progress bar
                progressBar.animate().alpha(0.0f).setDuration(400).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                }).start();

                // Zero means a fresh start. Any other value is a resume point, so the video only
                // seeks there and auto-play and the play button are skipped.
                if (position == 0)
                {
                    if (isAutoPlay)
                    {
                        //Start playback automatically
                        videoView.start();
                    }
                    else
                    {
                        //Prompt user to click play button to start playback
                        playButton.setAlpha(0f);
                        playButton.setVisibility(View.VISIBLE);

                        playButton.animate().alpha(1.0f).setDuration(400).setInterpolator(new DecelerateInterpolator()).start();
                    }
                }
                else
                {
                    videoView.seekTo(position);
                }
            }
        });
    }
}
