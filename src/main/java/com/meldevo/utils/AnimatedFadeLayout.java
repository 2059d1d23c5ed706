/*
 * A FrameLayout that prepares a background colour fade between two ARGB colours. When an activity
 * is given, it also prepares a circular reveal of a supplied view, centred horizontally on the
 * display. initAnimation stores the colours, builds both animators and posts a ready callback to
 * the main thread. The listener must therefore be set first, because that callback calls it
 * directly. Each start method runs its animator at most once and then drops it, so starting again
 * needs another initAnimation.
 */
package com.meldevo.utils;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

public class AnimatedFadeLayout extends FrameLayout {
    private static final String TAG = "AnimatedFadeLayout";
    /**
     * Fade length in milliseconds. The reveal runs 250 ms shorter, at 750 ms.
     */
    public static final int TIME_ANIMATION = 1000;
    private AnimatedBackgroundReadyListener animatedBackgroundReadyListener;

    private int colorStartBackground;
    private int colorEndBackground;

    private ValueAnimator colorAnimation;
    private Animator circularReveal;
    private boolean isReady;

    public interface AnimatedBackgroundReadyListener {
        void onAnimatedBackgroundReady();
    }


    public AnimatedFadeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedFadeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initFadeAnimation(Activity activity, int yReveal, View view) {
        Log.addLog(TAG, ": initFadeAnimation");
        // ArgbEvaluator blends each colour channel separately, so the in-between frames are real
        // mixes of the two colours rather than interpolated packed integers.
        colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorStartBackground, colorEndBackground);
        colorAnimation.setDuration(TIME_ANIMATION);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                try {
                    setBackgroundColor((Integer) animator.getAnimatedValue());
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }
        });
        // With no activity, no reveal is built, and startCircularRevealAnimation does nothing.
        if (activity != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;
            // The radius is the display diagonal, which covers the whole display from any centre
            // inside it. For example, 1080x1920 gives sqrt(1166400 + 3686400), about 2202.
            int finalRadius = (int) Math.sqrt((displayHeight * displayHeight) + (displayWidth * displayWidth));
            circularReveal = ViewAnimationUtils.createCircularReveal(view, displayWidth / 2, yReveal, 0, finalRadius);
            circularReveal.setDuration(TIME_ANIMATION - 250);
        }
        // The listener runs on the main looper after the work in progress there. isReady turns
        // true only after the listener returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                animatedBackgroundReadyListener.onAnimatedBackgroundReady();
                isReady = true;
            }
        });

    }

    public void initAnimation(Activity activity, int yReveal, View view, int defaultEndBackgroundColor, int defaultStartBackgroundColor) {
        Log.addLog(TAG, ": initAnimation: yReveal=", yReveal, " defaultEndBackgroundColor=", defaultEndBackgroundColor, " defaultStartBackgroundColor=", defaultStartBackgroundColor);
        colorStartBackground = defaultStartBackgroundColor;
        colorEndBackground = defaultEndBackgroundColor;
        initFadeAnimation(activity, yReveal, view);
    }


    public boolean isReady() {
        return isReady;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.addLog(TAG, ": onSizeChanged");
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setAnimatedBackgroundColorReadyListener(AnimatedBackgroundReadyListener animatedBackgroundReadyListener) {
        this.animatedBackgroundReadyListener = animatedBackgroundReadyListener;
    }

    public void startCircularRevealAnimation() {
        Log.addLog(TAG, ": startCircularRevealAnimation");
        // Setting the field to null after starting makes this one-shot.
        // stopCircularRevealAnimation then finds nothing to cancel.
        if (circularReveal != null && !circularReveal.isStarted()) {
            circularReveal.start();
            circularReveal = null;
        }

    }

    public void startFadeAnimation() {
        Log.addLog(TAG, ": startFadeAnimation");
        if (colorAnimation != null && !colorAnimation.isStarted()) {
            colorAnimation.start();
            colorAnimation = null;
        }

    }

    public void stopCircularRevealAnimation() {
        Log.addLog(TAG, ": stopCircularRevealAnimation");
        if (circularReveal != null)
            circularReveal.cancel();
    }

    public void stopFadeAnimation() {
        Log.addLog(TAG, ": stopFadeAnimation");
        // After startFadeAnimation the field is null, so this call then does nothing.
        if (colorAnimation != null)
            colorAnimation.cancel();
    }


}
