/*
 * The wrapped RecyclerView shows headerContainer as its first row: a FrameLayout with the zoom
 * view underneath and the header view on top. dispatchTouchEvent takes over downward drags while
 * the list is at its top, grows the container's height by half the finger travel, and cancels the
 * list's own gesture. On release the height animates back to headerHeight. The click methods drive
 * the same animateHeaderHeight path, and pulledByClick stops the release from springing back.
 * Pulling only works after setHeaderLayoutParams gives headerHeight a positive value.
 */
package com.meldevo.beam.viewhelper;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.adapters.ContactCardGenericAdapter;

/**
 * A list whose first row is a header made of a zoom view (a picture) under a header view. Pulling
 * the list down past its top makes the header taller, which zooms the picture; on release it
 * springs back. onClickPullHeaderToZoom does the same pull from code, onClickSmoothScrollToTop
 * undoes it.
 */
public class PullToZoomRecyclerView extends FrameLayout {

    private static final long RESTORE_DURATION = 200;
    /**
     * The finger must travel 2 px for each 1 px of header growth. For example, a 30 px move adds
     * Math.round(15) = 15 px.
     */
    private static final float PULL_FRICTION = 2.0F;

    /**
     * An extra row of a list adapter: its view type and its holder, which is used as it is.
     */
    public static class ExtraItem<T extends RecyclerView.ViewHolder> {
        public final int type;
        public final T view;

        public ExtraItem(int type, T view) {
            this.type = type;
            this.view = view;
        }
    }

    private final RecyclerView recyclerView;
    private final FrameLayout headerContainer;
    private View zoomView;
    private View headerView;
    /**
     * Rest height of the header. It stays 0 until setHeaderLayoutParams runs, and 0 turns dragging
     * off.
     */
    private int headerHeight;
    /**
     * Set by onClickPullHeaderToZoom and cleared by onClickSmoothScrollToTop. While it is true,
     * lifting the finger leaves the header stretched.
     */
    private boolean pulledByClick;
    private float lastY = -1;
    /**
     * True once the current gesture has been taken over, so the cancel event reaches the children
     * only once per gesture.
     */
    private boolean pulling;
    /**
     * The running height animation. It is cancelled before a new one starts, so two animators
     * never set the height at once.
     */
    private ValueAnimator restoreAnimator;

    public PullToZoomRecyclerView(Context context) {
        this(context, null);
    }

    public PullToZoomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        headerContainer = new FrameLayout(context);
        // RecyclerView.LayoutParams, because the container becomes the root view of a RecyclerView
        // row. Its height stays WRAP_CONTENT, a negative constant, until setHeaderLayoutParams
        // runs.
        headerContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        recyclerView.setHasFixedSize(hasFixedSize);
    }

    /**
     * Puts the header (zoom view and header view) as the adapter's first extra row.
     */
    public void setAdapterAndLayoutManager(ContactCardGenericAdapter<?> adapter, GridLayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // ViewHolder is abstract, so an empty anonymous subclass wraps the container.
        adapter.addHeaderView(new ExtraItem<>(ContactCardGenericAdapter.VIEW_TYPE_OVERLAY_HEADER,
                new RecyclerView.ViewHolder(headerContainer) {
                }));
    }

    public void setZoomView(View zoomView) {
        if (this.zoomView != null) {
            headerContainer.removeView(this.zoomView);
        }
        this.zoomView = zoomView;
        // Index 0 puts the zoom view under any header view in drawing order.
        headerContainer.addView(zoomView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setHeaderView(View headerView) {
        if (this.headerView != null) {
            headerContainer.removeView(this.headerView);
        }
        this.headerView = headerView;
        // Without an index the header view is appended, so it draws above the zoom view.
        headerContainer.addView(headerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The header's size at rest.
     */
    public void setHeaderLayoutParams(AbsListView.LayoutParams layoutParams) {
        // Only the height is read from these params.
        headerHeight = layoutParams.height;
        setHeaderHeight(headerHeight);
    }

    public boolean isPulledByClick() {
        return pulledByClick;
    }

    /**
     * Pulls the header as a drag would, by -zoomHeightDifference pixels (a negative difference
     * makes it taller), and keeps it so until onClickSmoothScrollToTop.
     */
    public void onClickPullHeaderToZoom(int zoomHeightDifference) {
        pulledByClick = true;
        // Jumps to the first row so the header is on screen while it grows.
        recyclerView.scrollToPosition(0);
        // For example, with headerHeight 400 and zoomHeightDifference -50, the target is 400 + 100
        // = 500 px.
        animateHeaderHeight(headerHeight - zoomHeightDifference * 2);
    }

    /**
     * Back to the top of the list with the header at rest.
     */
    public void onClickSmoothScrollToTop() {
        pulledByClick = false;
        // The list scrolls back to the first row while the header shrinks to its rest height.
        recyclerView.smoothScrollToPosition(0);
        animateHeaderHeight(headerHeight);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts from this y and is not yet taken over. The event still goes
                // to the list below.
                lastY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = event.getY() - lastY;
                lastY = event.getY();
                int currentHeight = headerContainer.getLayoutParams().height;
                // The list cannot scroll further up, so it sits at its top.
                boolean atTop = !recyclerView.canScrollVertically(-1);
                // Take over only when a rest height is set, the list is at its top, and either the
                // finger moves down or the header is already stretched. In the stretched case,
                // moving up shrinks the header instead of scrolling the list.
                if (headerHeight > 0 && atTop && (deltaY > 0 || currentHeight > headerHeight)) {
                    // Never below the rest height. For example, with rest 400, current 420 and
                    // deltaY -60, the result is 420 - 30 = 390, clamped to 400.
                    setHeaderHeight(Math.max(headerHeight, currentHeight + Math.round(deltaY / PULL_FRICTION)));
                    if (currentHeight > headerHeight || deltaY > 0) {
                        if (!pulling) {
                            pulling = true;
                            // A copy of the event marked ACTION_CANCEL ends the list's own press
                            // or scroll, so it does not act on a gesture that is now resizing the
                            // header. The copy is recycled after use.
                            MotionEvent cancel = MotionEvent.obtain(event);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                        }
                        // Returning without calling super keeps this move away from the list.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Springs back only when the header is stretched and was not pinned by a click
                // pull.
                if (!pulledByClick && headerContainer.getLayoutParams().height > headerHeight) {
                    animateHeaderHeight(headerHeight);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void animateHeaderHeight(int targetHeight) {
        if (restoreAnimator != null) {
            restoreAnimator.cancel();
        }
        int currentHeight = headerContainer.getLayoutParams().height;
        // A height of 0 or less, such as WRAP_CONTENT or MATCH_PARENT, is not a pixel value an
        // animation can start from, so the target is set at once.
        if (currentHeight <= 0) {
            setHeaderHeight(targetHeight);
            return;
        }
        restoreAnimator = ValueAnimator.ofInt(currentHeight, targetHeight);
        restoreAnimator.setDuration(RESTORE_DURATION);
        restoreAnimator.setInterpolator(new DecelerateInterpolator());
        // Each frame writes the new height into the container's layout params.
        restoreAnimator.addUpdateListener(animation -> setHeaderHeight((int) animation.getAnimatedValue()));
        restoreAnimator.start();
    }

    /**
     * The params are set again, not only changed in place, so the new height goes through
     * setLayoutParams.
     */
    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams layoutParams = headerContainer.getLayoutParams();
        layoutParams.height = height;
        headerContainer.setLayoutParams(layoutParams);
    }
}
