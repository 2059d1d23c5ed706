package com.meldevo.beam.customlistener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.controllers.MessageHistoryController;
import com.meldevo.beam.views.fragment.MessageHistoryFragment;
import com.meldevo.utils.Log;

import oblafen.messaging.model.MessageHistoryEntry;

/**
 * Loads more history near the end of the list and reports first-item visibility changes to the
 * controller.
 */
public class EndlessScrollMessageHistoryListener extends
        RecyclerView.OnScrollListener {

    public static String TAG = "EndlessScrollMessageHistoryListener";

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private final int VISIBLE_THRESHOLD = 30;

    // The total number of items in the dataset after the last load
    private int previousTotal = -1;

    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;

    private final LinearLayoutManager mLayoutManager;

    private final MessageHistoryController messageHistoryController;

    private final MessageHistoryFragment frag;

    /**
     * Declaring fields
     int firstVisibleItem - first visible item index
     int visibleItemCount - amount of visible items
     int totalItemCount - total items (visible + invisible)
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;

    public EndlessScrollMessageHistoryListener(MessageHistoryFragment messageHistoryFragment,
                                               LinearLayoutManager linearLayoutManager) {

        messageHistoryController = MessageHistoryController.getInstance();
        frag = messageHistoryFragment;
        mLayoutManager = linearLayoutManager;
    }

    /**
     * Only the unfiltered list with an empty search string is paged; with any other filter or
     * search nothing is loaded here.
     */
    public void onLoadMore() {
            if (messageHistoryController.
                    getCurrentFilter() == MessageHistoryEntry.FILTER_TYPE.ALL &&
                    messageHistoryController.getCurrentSearch().length() == 0)
                messageHistoryController.loadMore();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Any drag or fling closes an open item context menu so it does not stay pinned while rows
        // move.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
            frag.dismissListItemContextMenu();
        }
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        try {
            visibleItemCount = view.getChildCount();
            totalItemCount = mLayoutManager.getItemCount();
            firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

            boolean firstItemVisible = firstVisibleItem == 0;

        /*
         * we update controller when first item visibility status change
         * so that fragment can decide to fetch latest items from db or api
         */
            if (messageHistoryController.isFirstItemVisible() != firstItemVisible) {
                messageHistoryController.onScrollFirstItemVisibilityChange(firstItemVisible);
            }

            if (loading) {

                if (totalItemCount > previousTotal && previousTotal != -1) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }

            // loading is set back to true even when onLoadMore skips because of a filter or
            // search, so paging pauses until the count grows or resetScrollParam runs.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem
                    + VISIBLE_THRESHOLD)) {
                // End has been reached
                Log.add(TAG, ": onEndlessScroll: loading more entry");
                onLoadMore();
                loading = true;
            }

            // Marks that the first scroll has passed; from then on, a growth in item count ends
            // the loading state.
            if (previousTotal == -1) {
                previousTotal = 0;
            }
        }catch (Exception e){
        }
    }

    /**
     * Returns to the start state: waiting, with the next scroll only setting the baseline.
     */
    public void resetScrollParam() {
        previousTotal = -1;
        loading = true;
    }
}
