/*
 * Shows a list of extra call-status lines and animates its height open and closed. setLines feeds
 * the adapter and then onLinePresenceChanged. That method expands once lines arrive if an expand
 * was requested while the list was empty, and collapses when the last line goes. expand and
 * collapse replace one shared ValueAnimator and write each frame's height into the list's layout
 * params. They report progress and visibility to an optional HeightAnimationListener. Timer and
 * click calls pass straight to the adapter.
 */
package com.meldevo.beam.viewhelper;

import sticky.header.recycler.StickyHeaderItemDecoration;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.CallStatusBarExtraAdapter;
import com.meldevo.utils.Log;

import java.util.List;

public class CallStatusBarExtraView extends LinearLayout {

    private static final String TAG = "CallStatusBarExtraView";

    private static final long EXPAND_COLLAPSE_DEFAULT_DURATION = 350;

    private CallStatusBarExtraAdapter adapter;
    private ValueAnimator statusExtraAnimator;
    /**
     * Remembers an expand requested while there were no lines, so a later setLines with lines
     * carries it out.
     */
    private boolean expandWithLine = false;
    /**
     * Set when expand or collapse begins, not when the animation ends, so a second call
     * mid-animation sees the target state.
     */
    private boolean isExpanded = false;
    private HeightAnimationListener animationListener;
    private Runnable dismissListener;
    private RecyclerView statusExtras;
    private Runnable dismissCallParkListener;

    public CallStatusBarExtraView(Context context) {
        this(context, null);
    }

    public CallStatusBarExtraView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallStatusBarExtraView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    //region Public API
    private void collapse(long duration, boolean isDismissCall, Runnable endAction) {
        if (isExpanded) {
            expandWithLine = false;
            isExpanded = false;
            // ValueAnimator.cancel also delivers onAnimationEnd to the old listeners, so an
            // interrupted expand still runs its end action before this collapse starts.
            if (statusExtraAnimator != null && statusExtraAnimator.isRunning())
                statusExtraAnimator.cancel();
            statusExtraAnimator = new ValueAnimator();
            final int startHeight = statusExtras.getHeight();
            statusExtraAnimator.setIntValues(startHeight, 1);
            statusExtraAnimator.setDuration(duration);
            statusExtraAnimator.addUpdateListener(animation -> {
                int height = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = statusExtras.getLayoutParams();
                params.height = height;
                statusExtras.setLayoutParams(params);
                if (animationListener != null) {
                    // Progress is measured against the height the list had when collapsing
                    // started.
                    animationListener.onProgress((float) height / (float) Math.max(startHeight, 1));
                }
            });
            statusExtraAnimator.addListener(new AnimationHelper.AnimatorListenerStub() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    statusExtras.setVisibility(GONE);
                    if (isDismissCall && dismissListener != null) {
                        dismissListener.run();
                    }
                    if (endAction != null) {
                        endAction.run();
                    }
                    if (animationListener != null) {
                        animationListener.onVisibilityChanged(GONE);
                    }
                }
            });
            statusExtraAnimator.start();
        } else if (endAction != null) {
            endAction.run();
        }
    }

    public void collapse(long duration, Runnable endAction) {
        collapse(duration, false, endAction);
    }

    /**
     * With no lines, it only records expandWithLine and runs endAction at once;
     * onLinePresenceChanged performs the expansion later.
     */
    public void expand(long duration, Runnable endAction) {
        if (hasLine()) {
            setVisibility(VISIBLE);
            isExpanded = true;
            statusExtras.setVisibility(VISIBLE);
            statusExtras.startAnimation(AnimationHelper.slideInFromTop());
            // Cancelling a running collapse fires its end listener, which sets the list to GONE;
            // the start listener below makes it visible again.
            if (statusExtraAnimator != null && statusExtraAnimator.isRunning())
                statusExtraAnimator.cancel();
            statusExtraAnimator = new ValueAnimator();
            final int heightToShow = getExpandedHeight();
            statusExtraAnimator.setIntValues(1, heightToShow);
            statusExtraAnimator.setDuration(duration);
            statusExtraAnimator.addListener(new AnimationHelper.AnimatorListenerStub() {
                @Override
                public void onAnimationStart(Animator animation) {
                    ViewGroup.LayoutParams params = statusExtras.getLayoutParams();
                    // Forcing 1 px before the first frame keeps the list from flashing at full
                    // size.
                    params.height = 1;
                    statusExtras.setLayoutParams(params);
                    statusExtras.setVisibility(VISIBLE);
                    if (animationListener != null) {
                        animationListener.onVisibilityChanged(VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ViewGroup.LayoutParams params = statusExtras.getLayoutParams();
                    // WRAP_CONTENT at the end lets the list follow later line changes instead of
                    // keeping the estimated pixel height.
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    statusExtras.setLayoutParams(params);
                    if (endAction != null) {
                        endAction.run();
                    }
                }
            });
            statusExtraAnimator.addUpdateListener(animation -> {
                int height = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = statusExtras.getLayoutParams();
                params.height = height;
                statusExtras.setLayoutParams(params);
                if (animationListener != null) {
                    // hasLine guarantees at least one line here, so the divisor is one banner
                    // height or more.
                    animationListener.onProgress((float) height / (float) heightToShow);
                }
            });
            statusExtraAnimator.start();
        } else {
            expandWithLine = true;
            if (endAction != null) {
                endAction.run();
            }
        }
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void pauseTimer() {
        Log.add(TAG, ": pauseTimer");
        adapter.pauseTimer();
    }

    public void resumeTimer() {
        Log.add(TAG, ": resumeTimer");
        adapter.resumeTimer();
    }
    //endregion

    public void setActionClickCallback(Runnable actionClickCallback) {
        adapter.setActionClickCallback(actionClickCallback);
    }

    public void setDismissCallParkListener(Runnable dismissCallParkListener) {
        this.dismissCallParkListener = dismissCallParkListener;
    }

    public void setDismissedListener(Runnable dismissedListener) {
        this.dismissListener = dismissedListener;
    }

    public void setHeightAnimationListener(HeightAnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public void setLines(List<CallStatusBarExtraAdapter.StatusBarLine> lines) {
        adapter.setLines(lines);
        adapter.notifyDataSetChanged();
        onLinePresenceChanged();
    }

    //region Private Methods
    private int getExpandedHeight() {
        int lineCount = adapter.getItemCount();
        int heightToShow = (int) (0 + lineCount * getResources().getDimension(R.dimen.ongoing_call_state_banner_expanded_height));

        if (lineCount > 0) {
            heightToShow += (lineCount - 1) * getResources().getDimension(R.dimen.call_status_bar_extra_separator_height);
        }
        return heightToShow;
    }


    private boolean hasLine() {
        return adapter.getItemCount() > 0;
    }

    private void init(Context context) {
        inflate(context, R.layout.aa_call_status_bar_extra, this);
        statusExtras = findViewById(R.id.call_status_area);
        adapter = new CallStatusBarExtraAdapter();
        statusExtras.setLayoutManager(new LinearLayoutManager(getContext()));
        statusExtras.setAdapter(adapter);
        StickyHeaderItemDecoration headersDecoration = new StickyHeaderItemDecoration(adapter);
        statusExtras.addItemDecoration(headersDecoration);
        // Each notifyDataSetChanged from setLines reaches onChanged here, so the sticky headers
        // are invalidated and rebuilt for the new lines.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecoration.invalidateHeaders();
            }
        });
    }

    /**
     * Called whenever some line are added / removed in {@link #statusExtras}
     */
    private void onLinePresenceChanged() {
        if (hasLine() && !isExpanded && expandWithLine) {
            expand(EXPAND_COLLAPSE_DEFAULT_DURATION, null);
        } else if (!hasLine() && isExpanded) {
            // collapse clears expandWithLine, so it is set again afterwards; this order lets the
            // next setLines with lines expand the view again.
            collapse(EXPAND_COLLAPSE_DEFAULT_DURATION, null);
            expandWithLine = true;
        }
    }
    //endregion

    public interface HeightAnimationListener {
        void onVisibilityChanged(int visibility);

        void onProgress(float progress);
    }


}
