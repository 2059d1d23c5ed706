/*
 * A horizontal scroll view whose scrolling can be switched off at runtime through setIsScrollable;
 * it starts scrollable.
 */
package com.meldevo.beam.viewhelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class BlockableHorizontalScrollView extends HorizontalScrollView {
    private boolean isScrollable = true;

    public BlockableHorizontalScrollView(Context context) {
        super(context);
    }

    public BlockableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlockableHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public boolean isScrollable() {
        return isScrollable;
    }

    /**
     * When blocked, it never intercepts touches, so drags inside it reach its children instead of
     * starting a scroll.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isScrollable){
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    public void setIsScrollable(boolean isScrollable) {
        this.isScrollable = isScrollable;
    }
}
