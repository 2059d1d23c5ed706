/*
 * A ViewPager that ignores all touch input, so pages change only through code, and whose page
 * scrolls always take a fixed, adjustable duration. init swaps the pager's internal scroller,
 * found by reflection, for a FixedSpeedScroller with a decelerating curve; the duration and
 * interpolator getters and the setter then work on that replacement. If the reflection throws, the
 * exception is swallowed and scroller stays null.
 */
package com.meldevo.beam.views.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class CustomViewPager extends ViewPager {

    private static final String TAG = "CustomViewPager";

    private FixedSpeedScroller scroller = null;

    public CustomViewPager(@NonNull Context context) {
        super(context);

        init();
    }

    public CustomViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private class FixedSpeedScroller extends Scroller {

        /**
         * Milliseconds; both startScroll overloads use this value whatever duration the caller
         * passes.
         */
        private int duration = 350;
        private Interpolator interpolator = null;

        public FixedSpeedScroller(Context context, Interpolator interpolator) {

            super(context,interpolator);

            this.interpolator = interpolator;
        }

        public int getAnimationDuration() {
            return duration;
        }

        public Interpolator getInterpolator() {
            return interpolator;
        }

        public void setScrollDuration(int duration) {
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // ViewPager passes its own computed duration here; ignoring it makes every page change
            // last this.duration.
            super.startScroll(startX,startY,dx,dy,this.duration);
        }
    }

    private void init() {

        try {

            //  replace the pager's private scroller to control the scroll duration
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);

            scroller = new FixedSpeedScroller(
                    getContext(),new DecelerateInterpolator());

            scrollerField.set(this,scroller);

        } catch (Exception ex) {
        }
    }

    public int getScrollDuration() {
        return scroller.getAnimationDuration();
    }

    public Interpolator getScrollInterpolator() {
        return scroller.getInterpolator();
    }

    /**
     * Disable swiping manually
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Never intercepting means the pager does not take touches away from its children to start
        // a drag.
        return false;
    }

    /**
     * Disable swiping manually
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Not consuming touches means swipes cannot change pages; setCurrentItem still moves the
        // pager.
        return false;
    }

    public void setScrollDuration(int duration) {
        scroller.setScrollDuration(duration);
    }
}
