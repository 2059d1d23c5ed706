/*
 * Builds short view animations on demand. The public factories pass an AlphaAnimation, or a
 * TranslateAnimation from slide, through prepare, which sets the shared duration and a
 * decelerating curve. Slide offsets are fractions of the view's own size, so the same call fits
 * views of any width or height. addScaleTouchListener instead drives the view's property animator
 * from touch events, and the two listener stubs let callers override only the callbacks they need.
 */
package com.meldevo.beam.viewhelper;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * The view animations the screens share: fades, slides in and out of each edge, and a press scale.
 * Each call returns a new animation, so a caller may change its duration or listener freely.
 */
public class AnimationHelper {

    /**
     * Milliseconds that prepare applies to every animation from the factories.
     */
    private static final long DEFAULT_DURATION = 250;
    /**
     * Milliseconds for each half of the press effect: the shrink and the restore.
     */
    private static final long TOUCH_SCALE_DURATION = 100;
    /**
     * Scale factor while pressed; the view shows at 90% of its size.
     */
    private static final float TOUCH_SCALE = 0.9F;

    /**
     * An Animation.AnimationListener whose callbacks do nothing.
     */
    public static class AnimationListenerStub implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * An Animator.AnimatorListener whose callbacks do nothing.
     */
    public static class AnimatorListenerStub implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    }

    public static Animation fadeIn() {
        return prepare(new AlphaAnimation(0.0F, 1.0F));
    }

    public static Animation fadeOut() {
        return prepare(new AlphaAnimation(1.0F, 0.0F));
    }

    /**
     * With RELATIVE_TO_SELF, a value of -1 puts the view one full width to the left of its place,
     * so it enters from just beyond its own edge.
     */
    public static Animation slideInFromLeft() {
        return prepare(slide(-1.0F, 0.0F, 0.0F, 0.0F));
    }

    public static Animation slideOutToLeft() {
        return prepare(slide(0.0F, -1.0F, 0.0F, 0.0F));
    }

    public static Animation slideInFromTop() {
        return prepare(slide(0.0F, 0.0F, -1.0F, 0.0F));
    }

    public static Animation slideOutToTop() {
        return prepare(slide(0.0F, 0.0F, 0.0F, -1.0F));
    }

    /**
     * Positive Y points down, so starting at 1 brings the view up from one height below.
     */
    public static Animation slideInFromDown() {
        return prepare(slide(0.0F, 0.0F, 1.0F, 0.0F));
    }

    public static Animation slideOutToDown() {
        return prepare(slide(0.0F, 0.0F, 0.0F, 1.0F));
    }

    /**
     * Shrinks the view a little while it is pressed and restores it on release. The touch is not
     * consumed, so the view's click listener still gets it.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void addScaleTouchListener(View view) {
        if (view == null) {
            return;
        }
        // Replaces any touch listener already set on the view.
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Each new animate() call takes over the running scale animation, so a quick
                    // release reverses a shrink still in progress.
                    v.animate().scaleX(TOUCH_SCALE).scaleY(TOUCH_SCALE).setDuration(TOUCH_SCALE_DURATION).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1.0F).scaleY(1.0F).setDuration(TOUCH_SCALE_DURATION).start();
                    break;
                default:
                    break;
            }
            return false;
        });
    }

    private static Animation slide(float fromX, float toX, float fromY, float toY) {
        return new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
    }

    private static Animation prepare(Animation animation) {
        animation.setDuration(DEFAULT_DURATION);
        // Each animation gets its own interpolator, so a caller that changes one does not affect
        // the others.
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }
}
