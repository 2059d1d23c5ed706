/*
 * Pages the call history list. On each scroll it reads the visible and total item counts, tells
 * the controller when the first row's visibility changes, and asks for more rows when the user
 * gets within VISIBLE_THRESHOLD rows of the end. The loading flag and previousTotal form a latch:
 * after a request no new one fires until the item count grows past the total recorded before.
 * Dragging or settling dismisses the fragment's context menu. resetScrollParam restores the
 * starting state for a reloaded list.
 */
package com.meldevo.beam.customlistener;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.controllers.CallHistoryController;
import com.meldevo.beam.views.fragment.CallHistoryFragment;
import com.meldevo.utils.Log;

/**
 * Endless scroller listener that implements pagination for call history list
 */
public class EndlessScrollCallHistoryListener extends RecyclerView.OnScrollListener {

    public static String TAG = "EndlessScrollCallHistoryListener";
    /**
     * How many rows from the end the next page is requested.
     */
    private final int VISIBLE_THRESHOLD = 30;
    private final CallHistoryController callHistoryController;
    private final LinearLayoutManager mLayoutManager;
    private final CallHistoryFragment frag;
    private final Context context;
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    /**
     * Counts load requests and is only reported through getCurrentPage.
     */
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotal = -1;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;


    public EndlessScrollCallHistoryListener(Context context, CallHistoryFragment frag, LinearLayoutManager layoutManager) {
        callHistoryController = CallHistoryController.getInstance();
        this.context = context;
        this.frag = frag;
        mLayoutManager = layoutManager;
    }

    public int getCurrentPage() {
        return this.currentPage;
    }


    /**
     * {@inheritDoc}
     * @param recyclerView
     * @param newState
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING ||
            newState == RecyclerView.SCROLL_STATE_SETTLING) {
            frag.dismissListItemContextMenu();
        }
    }


    /**
     * {@inheritDoc}
     * @param recyclerView
     * @param dx
     * @param dy
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Any exception is swallowed, leaving the paging state as it was before the failure.
        try {
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = mLayoutManager.getItemCount();
            firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

            Log.add(TAG, ": onEndlessScroll: visibleItemCount=" + visibleItemCount
                + ", totalItemCount=" + totalItemCount + ", firstVisibleItem=" + firstVisibleItem);

            boolean isFirstVisible = firstVisibleItem == 0;
            // The controller is called only when visibility flips, not on every scroll.
            if (callHistoryController.isFirstItemVisible() != isFirstVisible) {
                callHistoryController.onScrollFirstItemVisibilityChange(isFirstVisible);

            }
            if (loading) {
                // The latch opens only after the list grows. The first scroll changes
                // previousTotal from -1 to 0 at the end; a later scroll with 50 items then clears
                // loading and records 50.
                if (totalItemCount > previousTotal && previousTotal != -1) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }

            // With 50 items and 10 visible, the test 40 <= first + 30 holds once the first visible
            // position reaches 10, so one more page is requested and the latch closes again.
            if (!loading && totalItemCount > 0 &&
                    totalItemCount - visibleItemCount <=
                        (firstVisibleItem + VISIBLE_THRESHOLD)) {
                Log.add(TAG, ": onEndlessScroll: loading more entry");
                // End has been reached
                currentPage++;
                callHistoryController.loadMoreCallHistoryList(context);
                loading = true;
            }
            // Turns the sentinel into 0 only after the latch check, so the very first scroll can
            // never trigger a load.
            if (previousTotal == -1) {
                previousTotal = 0;
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Same values as at construction, so the first scroll after a reset again only arms the latch.
     */
    public void resetScrollParam() {
        currentPage = 0;
        previousTotal = -1;
        loading = true;
    }
}
