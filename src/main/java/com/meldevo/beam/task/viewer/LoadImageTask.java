package com.meldevo.beam.task.viewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.GifDrawable;

/**
 * This task loads the image from URI in a background thread
 */
public class LoadImageTask extends AsyncTask<Void, Void, Void> {

    /** Uri to retrieve the image from device */
    private Uri uri;
    /** Bitmap to retrieve and display */
    private Bitmap bitmap;
    /** Gif drawable if the type really is gif */
    private GifDrawable gifDrawable;

    /** The progress bar to hide */
    private WeakReference<ProgressBar> progressBar;
    /** The image view that will get the bitmap */
    private WeakReference<ImageView> imageView;
    /** The gif view that will get the gif */
    private WeakReference<GifImageView> imageGifView;
    /** The context */
    private WeakReference<Context> context;

    /**
     * The caller's views are held weakly so a closed screen can be collected while the load runs.
     */
    public LoadImageTask(Context ctx, ImageView imageView, GifImageView imageGifView, ProgressBar progressBar, Uri uri) {
        this.imageView = new WeakReference<>(imageView);
        this.imageGifView = new WeakReference<>(imageGifView);
        this.progressBar = new WeakReference<>(progressBar);
        this.uri = uri;
        this.context = new WeakReference<>(ctx);
    }

    /**
     * The actual code which should be run in a background thread.
     */
    @Override
    protected Void doInBackground(Void... params) {

        try {
            // If the context is already gone, nothing is loaded and onPostExecute shows nothing.
            if (context.get() != null) {

                // Check if it's a gif
                if (TextUtils.equals(FileUtils.getMimeType(context.get(), uri), "image/gif")) {

                    try {
                        // A GIF that cannot be opened is logged and then loaded below as a still
                        // bitmap.
                        gifDrawable = new GifDrawable(context.get().getContentResolver(), uri);
                    } catch (IOException ioe) {
                        Log.printStackTrace(ioe);
                    }
                }

                // Only non-GIFs, or GIFs that failed to open, are decoded as a bitmap.
                if (gifDrawable == null) {
                    bitmap = MediaStore.Images.Media.getBitmap(context.get().getContentResolver(), uri);
                }
            }


        } catch (IOException ioe) {
            Log.printStackTrace(ioe);
        }

        return null;
    }

    /**
     * Once the image is processed, associates it to the imageView
     */
    @Override
    protected void onPostExecute(Void _void) {
        // All three views must still exist; if any was collected, the progress bar stays up and no
        // image is shown.
        if (imageView.get() != null && imageGifView.get() != null && progressBar.get() != null) {
            // When loading failed, the progress bar is left spinning.
            if (bitmap != null || gifDrawable != null) {

                // Hide progress bar
                progressBar.get().animate().alpha(0f).setDuration(400).setInterpolator(new DecelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The progress bar is collected only through the weak reference,
                                // so this call can throw if the view is gone by the time the 400
                                // ms fade ends.
                                progressBar.get().setVisibility(View.GONE);
                            }
                        }).start();


                // Put bitmap
                if (gifDrawable != null) {
                    // Only one of the two image views stays visible; the other is set to GONE.
                    imageView.get().setVisibility(View.GONE);

                    imageGifView.get().setImageDrawable(gifDrawable);
                    // Called before start() so playback begins from a defined state.
                    gifDrawable.setLoopCount(0);
                    gifDrawable.start();

                    // Alpha is reset to 0 before the view is made visible so it does not flash at
                    // full opacity before the fade.
                    imageGifView.get().setAlpha(0f);
                    imageGifView.get().setVisibility(View.VISIBLE);
                    imageGifView.get().animate().alpha(1f).setDuration(400).setInterpolator(new DecelerateInterpolator()).start();

                } else {
                    imageGifView.get().setVisibility(View.GONE);

                    imageView.get().setImageBitmap(bitmap);

                    imageView.get().setAlpha(0f);
                    imageView.get().setVisibility(View.VISIBLE);
                    imageView.get().animate().alpha(1f).setDuration(400).setInterpolator(new DecelerateInterpolator()).start();

                }
            }
        }
    }
}
