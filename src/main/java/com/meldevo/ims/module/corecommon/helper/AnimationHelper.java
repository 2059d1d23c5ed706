package com.meldevo.ims.module.corecommon.helper;

import a.q.a.a.b.Logger;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Animation helper
 */
public class AnimationHelper {
    //--------------------------------------------------------------------------------------
    // Constants and Variables
    //--------------------------------------------------------------------------------------

    /**
     * Animation helper const
     */
    private static final String TAG = "AnimationHelper";

    //--------------------------------------------------------------------------------------
    // Entry Point
    //--------------------------------------------------------------------------------------

    /**
     * Animate on toch event
     * @param view      view to animate
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void addScaleAnimationOnTouch (View view) {
        // Replaces any touch listener already on the view, and clearAnimationOnTouch removes it
        // again. The view grows to 110% on press and returns to 100% on release or cancel, over
        // 100 ms each.
        view.setOnTouchListener( (v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.animate().scaleX(1.1f).scaleY(1.1f).setDuration(100).start();

            }
            else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                view.animate().scaleX(1).scaleY(1).setDuration(100).start();
            }
            else {
                // Every branch returns false, so the touch is never consumed and the view's own
                // click and long-click handling still runs.
                return false;
            }
            return false;
        });
    }

    /**
     * Remove the touch animation
     * @param view      view
     */
    public static void clearAnimationOnTouch (View view) {
        view.setOnTouchListener(null);
    }

    /**
     * Calculate the height of the view
     * @param view  view to calculate
     * @return      height
     */
    private static float getHeight (View view) {
        // Resolves the height the view is meant to have, not its current drawn height, so a
        // collapsed view can be given a target to expand to.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        // MATCH_PARENT takes the parent's height, found recursively. When the parent is not a View
        // (the top of the hierarchy), the root view's height is used.
        if (layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            if (!(view.getParent() instanceof View)) {
                return  view.getRootView().getHeight();
            }
            return getHeight((View) view.getParent());
        }
        else if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // WRAP_CONTENT is measured on the spot, at the parent's width and with an unbounded
            // height, using specs built with MeasureSpec.makeMeasureSpec.
            int widthSpec = (view.getParent() instanceof View)
                    ? View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            return view.getMeasuredHeight();
        }
        else if (layoutParams instanceof LinearLayout.LayoutParams && ((LinearLayout.LayoutParams)view.getLayoutParams()).weight > 0 && ((LinearLayout.LayoutParams)view.getLayoutParams()).height == 0) {
            // View height is based on weight
            return getHeightForWeight(view);
        }

        // A fixed pixel height is returned as is. A height of 0 without weight returns 0.
        return layoutParams.height;
    }

    /**
     * Calculate the height buy weight
     * @param view l linear layout valid view parent needs to be set first
     * @return      height float
     */
    private static float getHeightForWeight (View view) {
        // The parent must be a LinearLayout that has already been laid out, since its current
        // height is read. Every visible child must also carry LinearLayout.LayoutParams.
        ViewGroup parent = (ViewGroup) view.getParent();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        float weight;
        float parentHeight;
        float totalWeight;

        weight = params.weight;
        // Starts from the parent's inner height, then subtracts what non-weighted children and all
        // margins take.
        parentHeight = parent.getHeight() - parent.getPaddingBottom() - parent.getPaddingTop();
        totalWeight = 0;

        // Calculate available parent's height
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            // GONE children take no space and add no weight.
            if (child.getVisibility() != View.GONE) {
                LinearLayout.LayoutParams childParams = (LinearLayout.LayoutParams) child.getLayoutParams();

                if (childParams.weight > 0 && childParams.height == 0)
                    totalWeight += childParams.weight;
                else
                    parentHeight -= getHeight(child);

                parentHeight -= childParams.topMargin + childParams.bottomMargin;
            }
        }

        // When this view is itself GONE, the loop skipped it, so its weight and margins are added
        // here as if it were shown. This is what lets a hidden view's expanded height be computed
        // before it is shown.
        if (view.getVisibility() == View.GONE) {
            totalWeight += weight;
            parentHeight -= params.topMargin + params.bottomMargin;
        }

        // Example: 600 px of free height and weights 1 and 2 give 200 px for the weight-1 view. If
        // totalWeight is 0, the float division gives NaN or Infinity.
        return parentHeight * (weight / totalWeight);
    }

    //--------------------------------------------------------------------------------------
    // Colors
    //--------------------------------------------------------------------------------------

    /**
     * Start color transition
     * Only works for imageview with ColorFilter
     * @param view          view
     * @param colorFrom     color from
     * @param colorTo       color to
     * @param duration      duration in MS
     */
    public static void startColorTransition (ImageView view, int colorFrom, int colorTo, long duration) {
        // The instanceof check cannot fail for a non-null ImageView, so only null is filtered
        // here.
        if (view == null || !(view instanceof ImageView)) {
            return;
        }
        else if (duration < 0) {
            return;
        }

        try {
            // ArgbEvaluator blends each channel, alpha included, between the two ARGB ints.
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.setDuration(duration);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate (ValueAnimator animator) {
                    // MULTIPLY tints the image by the current color and replaces any color filter
                    // already set.
                    view.setColorFilter((int) animator.getAnimatedValue(), PorterDuff.Mode.MULTIPLY);
                }
            });
            colorAnimation.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //--------------------------------------------------------------------------------------
    // View animations
    //--------------------------------------------------------------------------------------

    /**
     * Perform height animation
     * @param view  view to animate
     * @param viewHeight    view's height
     * @param hideOrShow    hide or show
     * @param duration      duration
     * @param startDelay    start delay
     */
    public static void startHeightAnimation (View view, float viewHeight, boolean hideOrShow, int duration, int startDelay) {
        startHeightAnimation(view, viewHeight, hideOrShow, duration, startDelay, null);
    }

    /**
     * Perform height animation
     * @param view                  view to animate
     * @param viewHeight            view's height
     * @param hideOrShow            hide or show
     * @param duration              duration
     * @param startDelay            start delay
     * @param animatorListener      animator listener
     */
    public static void startHeightAnimation (View view, float viewHeight, boolean hideOrShow, int duration, int startDelay, Animator.AnimatorListener animatorListener) {
        // Views without LinearLayout.LayoutParams are treated as having no weight.
        float weight = (view.getLayoutParams() instanceof LinearLayout.LayoutParams)
                ? ((LinearLayout.LayoutParams)view.getLayoutParams()).weight : 0;
        ValueAnimator animator;
        if (hideOrShow) {
            // Show animates from 0 to viewHeight; hide animates from viewHeight down to 0.
            animator = ValueAnimator.ofFloat(0, viewHeight);
        }
        else {
            animator = ValueAnimator.ofFloat(viewHeight, 0);
        }

        // Set animater update listener
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate (ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Each frame writes a whole-pixel height truncated toward zero and requests a new
                // layout.
                layoutParams.height = (int)value;
                view.setLayoutParams(layoutParams);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart (Animator animation) {
                // For a weighted view, weight is set to 0 for the duration so the animated pixel
                // height is not overridden by the weight.
                if (view.getParent() instanceof LinearLayout && weight > 0) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
                    layoutParams.height = (int)viewHeight;
                    layoutParams.weight = 0;
                    view.setLayoutParams(layoutParams);
                }

                // Show sets height to 0 before making the view VISIBLE, so it does not flash at
                // full size on the first frame.
                if (hideOrShow) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = 0;
                    view.setLayoutParams(layoutParams);
                    view.setVisibility(View.VISIBLE);
                }

                if (animatorListener != null) {
                    animatorListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd (Animator animation) {
                // After hiding, the view is GONE and its height is put back to viewHeight, so a
                // later show can start from a known size.
                if (!hideOrShow) {
                    view.setVisibility(View.GONE);
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = (int)viewHeight;
                    view.setLayoutParams(layoutParams);
                }

                // The original weight and height 0 are restored, so the view becomes weight-sized
                // again after either direction.
                if (view.getParent() instanceof LinearLayout && weight > 0) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
                    layoutParams.weight = weight;
                    layoutParams.height = 0;
                    view.setLayoutParams(layoutParams);
                }

                if (animatorListener != null) {
                    animatorListener.onAnimationEnd(animation);
                }
            }

            // Cancel is not forwarded to animatorListener and does not restore weight or
            // visibility. A canceled animation leaves the view at its last animated height.
            @Override
            public void onAnimationCancel (Animator animation) { }

            @Override
            public void onAnimationRepeat (Animator animation) { }
        });
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        animator.start();
    }

    /**
     * Use linear animation to slide and hide when view is dropped and disappear
     * @param viewToHide    view to animate
     * @param hideOrShow    hide or show
     * @param duration      duration
     * @param startDelay    start delay
     */
    public static void verticalSlideAndHide (View viewToHide, boolean hideOrShow, int duration, int startDelay) {
        // The target height is computed from the layout params before the animation starts, so for
        // a weighted view the parent must already be laid out.
        startHeightAnimation(viewToHide, getHeight(viewToHide), hideOrShow, duration, startDelay, null);
    }

    /**
     * Use linear animation to slide and hide when view is dropped and disappear
     * @param viewToShow    view to show
     * @param viewToHide    view to animate
     * @param duration      duration
     * @param fromBelow     from bottom
     */
    public static void verticalSlideSwapAnimation (View viewToShow, View viewToHide, long duration, boolean fromBelow) {
        float height;
        // The distance is the hidden view's current drawn height. It is 0 if that view has not
        // been laid out, and then nothing moves.
        height = (fromBelow) ? viewToHide.getHeight() : -viewToHide.getHeight();

        // Slide up view to hide
        viewToShow.setTranslationY(height);
        // viewToShow starts one height away on the opposite side, and viewToHide leaves toward the
        // other side. Both move the same distance over the same duration, so they look like one
        // sliding strip.
        viewToShow.setVisibility(View.VISIBLE);
        viewToHide.animate()
                  .translationY(-height)
                  .setDuration(duration)
                  .setListener(new Animator.AnimatorListener() {
                      public void onAnimationStart (Animator animation) {
                      }

                      public void onAnimationEnd (Animator animation) {
                          Logger.debug("AnimationHelper onAnimationEnd: viewId=" + viewToHide.getId());
                          // Translation is reset after hiding, so the view is back in place when
                          // it is shown again.
                          viewToHide.setVisibility(View.GONE);
                          viewToHide.setTranslationY(0);
                      }

                      public void onAnimationCancel (Animator animation) {

                      }

                      public void onAnimationRepeat (Animator animation) {

                      }
                  })
                  .start();

        // Slide up view to display
        viewToShow.animate()
                  .translationY(0)
                  .setDuration(duration)
                  .setListener(null)
                  .start();
    }

    //--------------------------------------------------------------------------------------
    // Utility classes
    //--------------------------------------------------------------------------------------

    /**
     * Animation listener stub
     */
    public static class AnimationListenerStub implements Animation.AnimationListener {
        @Override
        public void onAnimationStart (Animation animation) {

        }

        @Override
        public void onAnimationEnd (Animation animation) {

        }

        @Override
        public void onAnimationRepeat (Animation animation) {

        }
    }
}
