/*
 * Shows four dots from an inflated layout that pulse between two colours in a staggered wave.
 * startAnimation builds one infinite, reversing colour animator per dot, and stopAnimation cancels
 * and forgets them. Detaching from the window cancels them but keeps the array, so attaching again
 * restarts them.
 */
package com.meldevo.beam.viewhelper;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.meldevo.beam.R;

public class AnimatedDotsView extends RelativeLayout {

    /**
     * Dot views in layout order; the loop position in startAnimation also sets each dot's start
     * delay.
     */
    private View[] callHandoverDotViews;

    /**
     * One animator per dot, or null when stopped or never started; the window attach and detach
     * hooks act on it.
     */
    private ValueAnimator[] dotAnimators;

    public AnimatedDotsView(Context context) {
        super(context);
        init();
    }

    public AnimatedDotsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimatedDotsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AnimatedDotsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.aa_four_dots_wide, this);
        callHandoverDotViews = new View[]{
                findViewById(R.id.dot_1),
                findViewById(R.id.dot_2),
                findViewById(R.id.dot_3),
                findViewById(R.id.dot_4)
        };
    }

    /**
     * Each call cancels the animators of a previous call before creating new infinite animators,
     * so calling it again does not stack further animators on the same dots.
     */
    public void startAnimation() {
        stopAnimation();
        dotAnimators = new ValueAnimator[callHandoverDotViews.length];
        Integer foregroundColor = getResources().getColor(R.color.blinking_dot_foreground_color);
        Integer backgroundColor = getResources().getColor(R.color.blinking_dot_background_color);
        int delay = 0;
        for (View view : callHandoverDotViews) {
            final ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), foregroundColor , backgroundColor);
            // The cast requires each dot's background to be a GradientDrawable; its colour is
            // changed in place on every frame.
            final GradientDrawable background = (GradientDrawable) view.getBackground();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    background.setColor((Integer) animator.getAnimatedValue());
                }

            });
            // Staggers the dots by 200 ms: dot 1 starts at 0 ms, dot 2 at 200, dot 3 at 400, dot 4
            // at 600, so the colour change travels along the row.
            animator.setStartDelay(delay*200);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            // With REVERSE, one 800 ms run goes from foreground to background and the next goes
            // back, so a full pulse takes 1600 ms.
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setDuration(800);
            animator.start();
            dotAnimators[delay] = animator;
            delay++;
        }
    }

    public void stopAnimation() {
        if (dotAnimators != null) {
            for (ValueAnimator animator : dotAnimators) {
                if (animator != null) {
                    animator.cancel();
                }
            }
            dotAnimators = null;
        }
        // Also cancels any view Animation on a dot, which the animators above do not cover.
        for (View view : callHandoverDotViews) {
            if (view.getAnimation() != null) {
                view.getAnimation().cancel();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (dotAnimators != null) {
            for (ValueAnimator animator : dotAnimators) {
                // Animators cancelled on detach report not started, so they restart here with
                // their start delay; running ones are left alone.
                if (animator != null && !animator.isStarted()) {
                    animator.start();
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (dotAnimators != null) {
            for (ValueAnimator animator : dotAnimators) {
                if (animator != null) {
                    animator.cancel();
                }
            }
        }
    }

}
