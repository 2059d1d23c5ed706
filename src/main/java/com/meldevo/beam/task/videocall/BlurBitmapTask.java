package com.meldevo.beam.task.videocall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.meldevo.utils.BitmapUtils;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

/**
 * Blur task util to use bitmaps without the hassle of managing UI thread
 * Also sets the image with a fade in animation when it's done blurring
 */
public class BlurBitmapTask extends AsyncTask<Void, Void, Void> {

    /** The background to set our bitmap */
    private final ImageView background;
    /** Bitmap to be blurred */
    private Bitmap          bitmap;
    /** Blur amount */
    private float           blurRadius;
    /** Context reference */
    private WeakReference<Context> context;
    /** Animation for the bitmap set */
    private AlphaAnimation fadeInAnimation;

    /**
     * Blur Bitmap constructor.
     *
     * @param context the context
     * @param backgroundView the background view
     * @param bitmap the bitmap to blur
     * @param blurRadius the bitmap blur amount
     */
    public BlurBitmapTask(Context context, final ImageView backgroundView, final Bitmap bitmap,
                          final float blurRadius) {
        // A strong reference, unlike the other tasks; the view stays alive until this task
        // finishes.
        background = backgroundView;
        this.bitmap = bitmap;
        this.blurRadius = blurRadius;
        this.context = new WeakReference<>(context);

        // 300 ms fade from transparent to opaque, slowing towards the end.
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(300);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is set only when the fade ends, so a view that was hidden animates
                // but stays hidden until then.
                background.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
    }

    /**
     * The actual code which should be run in a background thread.
     */
    @Override
    protected Void doInBackground(final Void... params) {
        // A mutable copy is blurred so the caller's bitmap, which may also be shown sharp in the
        // foreground, is left untouched.
        final Bitmap tempBitmap = bitmap.copy(
                bitmap.getConfig(), true);
        // Four passes with the same radius give a stronger blur than one pass.
        BitmapUtils.blurBitmapWithRadius(context.get(), tempBitmap, blurRadius);
        BitmapUtils.blurBitmapWithRadius(context.get(), tempBitmap, blurRadius);
        BitmapUtils.blurBitmapWithRadius(context.get(), tempBitmap, blurRadius);
        BitmapUtils.blurBitmapWithRadius(context.get(), tempBitmap, blurRadius);
        this.bitmap = tempBitmap;

        return null;
    }

    /**
     * Set the blurred Bitmap to the ImageView.
     *
     * @param param the void param (not used)
     */
    @Override
    @SuppressLint("NewApi")
    protected void onPostExecute(final Void param) {
        try {
            if (bitmap != null) {
                // Runs on the main thread, as every view change here must.
                background.setImageBitmap(bitmap);
                background.startAnimation(fadeInAnimation);
            }
        } catch (final Throwable t) {
            Log.printStackTrace(t);
        }
    }

}
