/*
 * Scroll listener for a RecyclerView with a LinearLayoutManager that asks its listener for more
 * items when few remain past the first visible one, and reports a position on every scroll. The
 * loading flag blocks repeat requests until the item count changes. previousTotal holds the count
 * at the last change, with -1 meaning no scroll seen since creation or resetScrollParam.
 */
package com.meldevo.ims.module.corecommon.view;

import a.q.a.a.b.Logger;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private static final String TAG = "EndlessScrollListener";
    public static final int DEFAULT_LIMIT_TO_LOAD = 50;
    private final int DEFAULT_VISIBLE_THRESHOLD = 30;
    private LinearLayoutManager layoutManager;
    private DIRECTION direction;
    private Listener listener;
    private int previousTotal = -1; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold; // The minimum amount of items to have before loading more
    private int limitToLoad;

    public enum DIRECTION {
        START_TOP_SCROLL_DOWN, START_BOTTOM_SCROLL_TOP,
    }

    public interface Listener {
        void loadMore(int totalElement);
        void onScrolledToLastItemChanged(int lastVisibleItem);
    }

    public EndlessScrollListener(LinearLayoutManager layoutManager, DIRECTION direction, Listener listener) {
        this.layoutManager = layoutManager;
        this.direction = direction;
        this.listener = listener;
        limitToLoad = DEFAULT_LIMIT_TO_LOAD;
        visibleThreshold = DEFAULT_VISIBLE_THRESHOLD;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        try {
            int
                    totalItemCount = layoutManager.getItemCount(),
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition(),
                    lastVisibleItem = Math.max(firstVisibleItem, 0);

            // Loading ends only when the count has grown after the first scroll, or has shrunk.
            // Trace: a first scroll with 50 items keeps loading true and moves previousTotal from
            // -1 to 0; the next scroll sees 50 > 0, clears loading and stores 50.
            if (loading && ((totalItemCount > previousTotal && previousTotal != -1) || (totalItemCount < previousTotal))) {
                loading = false;
                previousTotal = totalItemCount;
            }
            // With threshold 30, 50 items and first visible position 25, 50 - 25 = 25 ≤ 30, so
            // loadMore fires once, passing limitToLoad rather than the count.
            if (!loading && (totalItemCount - firstVisibleItem) <= visibleThreshold) {
                Logger.debug(TAG, " onEndlessScroll: loading more entry");
                if (listener != null) {
                    listener.loadMore(limitToLoad);
                }
                loading = true;
            }
            //we will keep track of the last visible item for later indexing
            if(listener != null){
                // The value passed is the first visible position, clamped to 0 when none is
                // visible.
                listener.onScrolledToLastItemChanged(lastVisibleItem);
            }

            if (previousTotal == -1) {
                previousTotal = 0;
            }
        }catch (Exception e){

        }
    }

    /**
     * Puts the listener back into its initial state, so requests wait again for a count change
     * after the next scroll.
     */
    public void resetScrollParam(){
        previousTotal = -1;
        loading = true;
    }

    public void setLimitToLoad(int limitToLoad) {
        this.limitToLoad = limitToLoad;
    }

    public void setVisibleThreshold(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }
}
