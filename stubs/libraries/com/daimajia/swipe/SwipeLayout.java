/*
 * Stand-in for the AndroidSwipeLayout library's SwipeLayout (com.daimajia.swipe:library), which no
 * registry here serves. Only what the code uses: a layout whose last child (the surface) is dragged
 * sideways to show the views added with addDrag on the left or right edge; released past half of
 * that view it opens, else it closes. ShowMode PullOut moves the edge view with the surface,
 * LayDown leaves it under it.
 */
package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {

    /**
     * The library also has Top and Bottom edges; this stub drags only sideways.
     */
    public enum DragEdge {
        Left,
        Right
    }

    public enum ShowMode {
        LayDown,
        PullOut
    }

    /**
     * The library also reports Middle while partly open; here any nonzero offset counts as Open.
     */
    public enum Status {
        Close,
        Open
    }

    /**
     * The library's listener also has onStartOpen, onStartClose, onUpdate and onHandRelease; this
     * stub calls only these two, and only once the offset has settled on a new status.
     */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private static final long SETTLE_DURATION = 200;

    private final Map<DragEdge, View> dragEdges = new EnumMap<>(DragEdge.class);
    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;
    private boolean leftSwipeEnabled = true;
    private boolean rightSwipeEnabled = true;
    private float offset;
    private float downX;
    private float downY;
    private float downOffset;
    private boolean dragging;
    private Status status = Status.Close;
    private ValueAnimator settleAnimator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addDrag(DragEdge dragEdge, View child) {
        dragEdges.put(dragEdge, child);
        applyOffset();
    }

    public void setShowMode(ShowMode showMode) {
        this.showMode = showMode;
        applyOffset();
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        this.leftSwipeEnabled = enabled;
    }

    public void setRightSwipeEnabled(boolean enabled) {
        this.rightSwipeEnabled = enabled;
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        swipeListeners.remove(listener);
    }

    public Status getOpenStatus() {
        return status;
    }

    public void close(boolean smooth) {
        settleTo(0, smooth);
    }

    public void close() {
        close(true);
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downOffset = offset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downOffset = offset;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                setOffset(clamp(downOffset + event.getX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settleAfterDrag();
                    return true;
                }
                return super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Only the release position decides here; the fling speed is ignored, whereas the library's
     * release also weighs the drag velocity.
     */
    private void settleAfterDrag() {
        if (offset > 0 && offset > edgeWidth(DragEdge.Left) / 2f) {
            settleTo(edgeWidth(DragEdge.Left), true);
        } else if (offset < 0 && -offset > edgeWidth(DragEdge.Right) / 2f) {
            settleTo(-edgeWidth(DragEdge.Right), true);
        } else {
            settleTo(0, true);
        }
    }

    private void settleTo(float target, boolean smooth) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
        if (!smooth || offset == target) {
            setOffset(target);
            updateStatus();
            return;
        }
        settleAnimator = ValueAnimator.ofFloat(offset, target);
        settleAnimator.setDuration(SETTLE_DURATION);
        settleAnimator.addUpdateListener(animation -> setOffset((float) animation.getAnimatedValue()));
        settleAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                updateStatus();
            }
        });
        settleAnimator.start();
    }

    private void updateStatus() {
        Status newStatus = offset == 0 ? Status.Close : Status.Open;
        if (newStatus == status) {
            return;
        }
        status = newStatus;
        for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
            if (status == Status.Open) {
                listener.onOpen(this);
            } else {
                listener.onClose(this);
            }
        }
    }

    private float clamp(float value) {
        float max = leftSwipeEnabled ? edgeWidth(DragEdge.Left) : 0;
        float min = rightSwipeEnabled ? -edgeWidth(DragEdge.Right) : 0;
        return Math.max(min, Math.min(max, value));
    }

    private int edgeWidth(DragEdge dragEdge) {
        View view = dragEdges.get(dragEdge);
        return view == null ? 0 : view.getWidth();
    }

    private void setOffset(float offset) {
        this.offset = offset;
        applyOffset();
    }

    private void applyOffset() {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        surface.setTranslationX(offset);
        View left = dragEdges.get(DragEdge.Left);
        View right = dragEdges.get(DragEdge.Right);
        if (left != null) {
            left.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            left.setTranslationX(showMode == ShowMode.PullOut ? offset - left.getWidth() - left.getLeft() : -left.getLeft());
        }
        if (right != null) {
            right.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
            right.setTranslationX(showMode == ShowMode.PullOut
                    ? getWidth() + offset - right.getLeft() : getWidth() - right.getWidth() - right.getLeft());
        }
    }
}
