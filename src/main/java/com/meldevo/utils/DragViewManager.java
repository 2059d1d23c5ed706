/*
 * Lets the user drag a child view around its parent RelativeLayout by rewriting the child's
 * leftMargin and topMargin from the raw touch position. enable installs the manager as the view's
 * touch listener. onTouch caches view and parent sizes on the first touch and again after
 * onParentChanged, clears right and bottom alignment rules, and hands DOWN, MOVE and UP to
 * onTouchAction. onTouchAction asks isIgnoreMotion which axes would leave the parent less the
 * margin rectangle, and holds or pins such axes at an edge. The listener hears after each event
 * whether a move was applied.
 */
package com.meldevo.utils;

import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.TimerTask;

/*

    Draggable view, that listen to touch events and re-adjust its Layout params.

    ***Warning***
    parent RelativeLayout. onSizeChanged wouldn't effect
    and trigger in its child views !
    this could cause view recalculation issue !
    need to call onParentChanged in onSizeChnage of the parent view.

 */
public class DragViewManager implements View.OnTouchListener {

    private static final String TAG = DragViewManager.class.getSimpleName();
    private final View dragView;

    private final RelativeLayout parentContainer;
    private int parentWidth;
    private int parentHeight;
    private int viewWidth;
    private int viewHeight;
    private boolean isDimenMeasured = false;
    /**
     * Default gap in pixels kept from each parent edge; setMargin replaces the whole Rect.
     */
    private static final int defaultMargin = 3;
    private Rect margin;

    /**
     * Per-event flags indexed by IGNORE_X_ACTION and IGNORE_Y_ACTION and rewritten by
     * isIgnoreMotion on each event. onTouch also locks on this array.
     */
    final boolean[] ignores = new boolean[2];
    private static final int IGNORE_X_ACTION = 0;
    private static final int IGNORE_Y_ACTION = 1;

    private DragViewManagerListener listener = null;
    private TimerTask touchMonitor;
    private boolean isTimerTaskRunning = false;
    /**
     * Time of the latest onTouch call, which TouchFinishCheckTask compares against its 500 ms
     * quiet period.
     */
    private long lastOnTouchCallTime = 0l;
    private boolean lastChange = false;
    
    /**
     * @param drag        the drag button
     * @param relativeLayout relative layout that holds the drag button as a child
     */
    public DragViewManager(final View drag, final RelativeLayout relativeLayout) {

        this.dragView = drag;
        this.parentContainer = relativeLayout;

        margin = new Rect();
        margin.bottom = defaultMargin;
        margin.left = defaultMargin;
        margin.right = defaultMargin;
        margin.top = defaultMargin;

    }

    private void initViewDims() {
        // Sizes are zero before layout. Measuring on the first touch rather than in the
        // constructor reads laid-out values.
        viewHeight = dragView.getHeight();
        viewWidth = dragView.getWidth();
        parentHeight = parentContainer.getHeight();
        parentWidth = parentContainer.getWidth();
    }

    private class TouchFinishCheckTask extends TimerTask {
        private static final long DURATION = 500;
        @Override
        public void run() {
            try {
                long diff = System.currentTimeMillis() - lastOnTouchCallTime;
                // After more than 500 ms without a touch the move is reported as ended, but only
                // when the last action moved the view.
                if (DURATION < diff) {
                    if (listener != null) {
                        if (lastChange) {
                            listener.onMoveChanged(false);
                        }
                    }
                }
            }catch (Throwable e) {
                Log.printStackTrace(e);
            }
        }
    }

    // calculate if view is between bounds of the parent view
    private synchronized void isIgnoreMotion(final int topMargin, final int leftMargin) {
        String message = null;
        Log.add(TAG, ": isIgnoreMotion  : topMargin: ", topMargin, " leftMargin : ", leftMargin);
        Log.add(TAG, ": isIgnoreMotion  : viewHeight: ", viewHeight, " viewWidth : ", viewWidth);
        Log.add(TAG, ": isIgnoreMotion  : parentHeight: ", parentHeight, " parentWidth : ", parentWidth);
        Log.add(TAG, ": isIgnoreMotion  : margin top: ", margin.top, " margin.left : ", margin.left);

        ignores[IGNORE_Y_ACTION] = false;
        ignores[IGNORE_X_ACTION] = false;
        // Example with parentHeight 500, viewHeight 100 and all margins 3: topMargin 2 is flagged.
        // 393 passes since 393+100+3+3 = 499, and 394 is flagged since the sum reaches 500.
        if (topMargin < margin.top || topMargin+viewHeight+margin.top+margin.bottom >= parentHeight) {
                    ignores[IGNORE_Y_ACTION] = true;
                    message = "ignore y action";
        }
        // The left test uses <=, so a leftMargin equal to margin.left is flagged while an equal
        // topMargin passes.
        if (leftMargin <= margin.left || leftMargin + viewWidth + margin.left + margin.right >= parentWidth) {
            ignores[IGNORE_X_ACTION] = true;
            message = "ignore x action";
        }

        if (message == null) {
            message = "pass";
        }
        Log.add(TAG, ": isIgnoreMotion  : desicion : isIgnore : message ", message);
    }

    private boolean onTouchAction(final View v, final MotionEvent event, final RelativeLayout.LayoutParams lp) {
        // The view's bottom edge sits at the finger, and the view is centred under it
        // horizontally. rawY 600 with viewHeight 100 gives topMargin 500, and rawX 300 with
        // viewWidth 80 gives leftMargin 260.
        final int topMargin = ((int) event.getRawY() - viewHeight);
        final int leftMargin = ((int) event.getRawX() - viewWidth / 2);

        //check if needed to ignore motion
        isIgnoreMotion(topMargin, leftMargin);

        boolean result = false;

        // set new place for dragview
        if (!ignores[IGNORE_X_ACTION]) {
            lp.leftMargin = leftMargin;
        }
        if (!ignores[IGNORE_Y_ACTION]) {
            lp.topMargin = topMargin;
        }
        if (ignores[IGNORE_X_ACTION] || ignores[IGNORE_Y_ACTION]) {
            //follow this conditions since they affect one and another
            if (ignores[IGNORE_X_ACTION]) {
                if (leftMargin <= margin.left) {
                    lp.leftMargin = margin.left;
                } else {
                    lp.leftMargin = parentWidth - viewWidth - margin.right;
                }
                v.setLayoutParams(lp);
                result = true;
            } else if (ignores[IGNORE_Y_ACTION]) {
                if (topMargin <= margin.top) {
                    lp.topMargin = margin.top;
                } else {
                    lp.topMargin = parentHeight - viewHeight - margin.bottom;
                }
                v.setLayoutParams(lp);
                result = true;
            } else if (ignores[IGNORE_Y_ACTION] && ignores[IGNORE_X_ACTION]) {
                if (topMargin <= margin.top) {
                    lp.topMargin = margin.top;
                } else {
                    lp.topMargin = parentHeight - viewHeight - margin.bottom;
                }

                if (leftMargin <= margin.left) {
                    lp.leftMargin = margin.left;
                } else {
                    lp.leftMargin = parentWidth - viewWidth - margin.right;
                }
                v.setLayoutParams(lp);
                result = true;
            }
        } else {
            v.setLayoutParams(lp);
            result = true;
        }

        // Each path above sets the layout params and result true, so lastChange is true after any
        // handled action.
        lastChange = result;

        return result;
    }

    // starts this view manager and start managing its state
    public void enable() {
        touchMonitor = new TouchFinishCheckTask();
        dragView.setOnTouchListener(this);
    }

    // need to call this method when this view parent state changes
    public void onParentChanged() {
        // The next touch re-reads both sizes; otherwise the cached values are kept after the
        // parent is resized.
        isDimenMeasured = false;
    }

    //touch events corrdinator
    @Override
    public synchronized boolean onTouch(final View v, final MotionEvent event) {
        try {
            boolean result = false;
            lastOnTouchCallTime = System.currentTimeMillis();

            final RelativeLayout.LayoutParams lp;
            synchronized(ignores) {
                if (!isTimerTaskRunning) {
                    isTimerTaskRunning = true;
                }

                if (v.getId() != dragView.getId()) {
                    return false;
                }

                // layout dimens
                lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                // Right and bottom alignment would override the margins being set. removeRule
                // exists from API 17, and older versions clear a rule by setting it to 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                }

                if (!isDimenMeasured) {
                    isDimenMeasured = true;
                    initViewDims();
                }

                // Other actions, such as ACTION_CANCEL, leave result false and the view unmoved.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        result = onTouchAction(v, event, lp);
                        break;
                }

                if (listener != null) {
                    listener.onMoveChanged(result);
                }
            }
        }catch (Throwable e) {
            Log.printStackTrace(e);
            return false;
        }
        // Returning true consumes the event, so the view's own touch handling, including clicks,
        // does not run.
        return true;
    }

    public static interface DragViewManagerListener {
        public void onMoveChanged(boolean isMove);
    }

    public void setDragViewManagerListener(final DragViewManagerListener listener) {
        this.listener = listener;
    }

    public void setMargin(final Rect margin) {
        // The Rect is kept by reference, so later edits to it apply at the next touch.
        this.margin = margin;
    }

    public void stop() {
        try {
            if (dragView != null) {
                dragView.setOnTouchListener(null);
            }
        }catch (Exception e) {
            Log.printStackTrace(e);
        }
    }
}
