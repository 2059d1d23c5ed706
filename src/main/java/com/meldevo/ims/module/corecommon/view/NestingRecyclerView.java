/*
 * A RecyclerView that takes a touch gesture from its children only when the movement passes the
 * touch slop along an axis its layout manager can scroll. ACTION_DOWN records the pointer id and
 * the rounded start point, and each later ACTION_MOVE is compared against them. All other actions
 * use the normal RecyclerView handling.
 */
package com.meldevo.ims.module.corecommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class NestingRecyclerView extends RecyclerView {
    private static final String TAG = "NestingRecyclerView";
    private static final int INVALID_POINTER = -1;

    private int touchSlop;

    /**
     * Set on each ACTION_DOWN; a move event that does not contain this pointer is not intercepted.
     */
    private int scrollPointerId = INVALID_POINTER;
    private int initialTouchX;
    private int initialTouchY;

    public NestingRecyclerView(Context context) {
        this(context,null);
    }

    public NestingRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestingRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int x, y;
        int dx, dy;
        boolean canScrollHotizontally, canScrollVertically;
        switch (event.getAction()) {
            default:
                return super.onInterceptTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                // Reads the tracked pointer, not necessarily pointer 0. Its coordinates get 0.5
                // added before the int cast, which rounds to the nearest pixel for non-negative
                // values.
                final int index = event.findPointerIndex(scrollPointerId);
                if (index < 0) {
                    return false;
                }
                /*
                  Retrieve the pointer index from the event use it to extract the possible next x and y.
                 */
                x = (int) (event.getX(index) + 0.5f);
                y = (int) (event.getY(index) + 0.5f);

                // Once dragging has started, the normal handling keeps the gesture.
                if (getScrollState() != SCROLL_STATE_DRAGGING) {
                    /*
                      Check if the next x or y scrolling should start.
                     */

                    final int
                            /*
                            Initial non intercepted positions.
                             */
                            initialDx = x - initialTouchX,
                            initialDy = y - initialTouchY;

                    canScrollHotizontally = getLayoutManager().canScrollHorizontally();
                    canScrollVertically = getLayoutManager().canScrollVertically();

                    // An axis qualifies if it can scroll, moved past the slop, and either
                    // dominates the other axis or both axes can scroll. Example with slop 8 on a
                    // horizontal-only list: dx 20, dy 30 fails because 20 < 30 and vertical
                    // scrolling is off, so the child keeps the gesture; dx 30, dy 20 passes.
                    boolean startScroll =
                            (canScrollHotizontally &&
                                    Math.abs(initialDx) > touchSlop &&
                                    (Math.abs(initialDx) >= Math.abs(initialDy) || canScrollVertically)) ||
                                    (canScrollVertically &&
                                            Math.abs(initialDy) > touchSlop &&
                                            (Math.abs(initialDy) >= Math.abs(initialDx) || canScrollHotizontally));
                    // Even when an axis qualifies, the superclass must also agree before the event
                    // is intercepted.
                    return startScroll && super.onInterceptTouchEvent(event);
                }
                return super.onInterceptTouchEvent(event);

            case MotionEvent.ACTION_DOWN:

                /*
                    Initialize the scrollPointerId by the first pointer.
               */
                scrollPointerId = event.getPointerId(0);

                /*
                    Remember the initial position of the touch.
               */
                initialTouchX = (int) (event.getX() + 0.5f);
                initialTouchY = (int) (event.getY() + 0.5f);
                return super.onInterceptTouchEvent(event);
        }
    }

}
