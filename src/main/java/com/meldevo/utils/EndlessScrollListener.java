/*
 * Triggers paged loading for a RecyclerView driven by a LinearLayoutManager. On each scroll it
 * reads the item count and the first visible position. When that position comes within
 * visibleThreshold of the end (or of the start, for START_BOTTOM_SCROLL_TOP), it calls
 * Listener.loadMore once. The loading flag and previousTotal form a gate: a request closes it, and
 * only a later scroll that sees more items than previousTotal opens it again. resetScrollParam
 * returns the gate to its constructed state.
 */
package com.meldevo.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Listener for loading more elements, Like "Infinity loading".
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private final int DEFAULT_VISIBLE_THRESHOLD = 30;
    public static final int DEFAULT_LIMIT_TO_LOAD = 50;
    private static final String TAG = "EndlessScrollListener";

    public enum DIRECTION
	{
        START_TOP_SCROLL_DOWN,
        START_BOTTOM_SCROLL_TOP;
	}

	private int visibleThreshold;
    private int previousTotal;
    private Listener listener;
    private int limitToLoad;
    private int firstVisibleItem;
    private int totalItemCount;
    private boolean loading = true;
    
    private final LinearLayoutManager layoutManager;
    private DIRECTION direction;


	public interface Listener
	{
        void loadMore(int limitToLoad);
    }
	
	
	public EndlessScrollListener(LinearLayoutManager layoutManager, DIRECTION direction, Listener listener)
	{
        this.layoutManager = layoutManager;
		this.direction = direction;
        this.listener = listener;

        // -1 means no scroll seen yet; the first onScrolled only moves it to 0, so the gate can
        // open on the second scroll event at the earliest, and only if the list then holds items.
        this.previousTotal = -1;
        this.loading = true;
        limitToLoad = DEFAULT_LIMIT_TO_LOAD;
        visibleThreshold = DEFAULT_VISIBLE_THRESHOLD;
    }
	
	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState)
	{
		super.onScrollStateChanged(recyclerView, newState);
	}
	
	@Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
	{
        super.onScrolled(recyclerView, dx, dy);
        // Any exception from the layout manager or the listener is swallowed, leaving the fields
        // as far as they were updated.
        try
        {
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            // new items arrived since the last request: loading has finished
            if(loading && totalItemCount > previousTotal && previousTotal != -1)
            {
                loading = false;
                // If a load adds no items, the count never exceeds this value, so loading stays
                // true and no further request fires until resetScrollParam.
                previousTotal = totalItemCount;
            }

            // Both directions test the first visible position. With threshold 30 and 100 items,
            // top-down requests once the first visible position is 70 or more (100 - 70 = 30);
            // bottom-up requests once it is 30 or less.
            if(!loading && (
            (direction == DIRECTION.START_TOP_SCROLL_DOWN &&
                    (totalItemCount - firstVisibleItem) <= visibleThreshold)
            || (direction == DIRECTION.START_BOTTOM_SCROLL_TOP &&
                    (firstVisibleItem <= visibleThreshold)))
            )
            {
                // request more entries, then wait until they arrive
                Log.add(TAG, ": onEndlessScroll: loading more entry");
                if (listener != null) {
                    listener.loadMore(limitToLoad);
                }
                // Set even when listener is null, so the gate closes either way.
                loading = true;
            }

            if(previousTotal == -1)
                previousTotal = 0;
        }
        catch (Exception ignored) {}
    }

    /**
     * Reset previous total and loading when events like refresh fetch
     */
    public void resetScrollParam()
    {
        // Restores the constructor state, so the next two scrolls behave as after construction.
        previousTotal = -1;
        this.loading = true;
    }

    public void setLimitToLoad(int limitToLoad)
    {
        this.limitToLoad = limitToLoad;
    }

	public void setVisibleThreshold(int visibleThreshold)
	{
		this.visibleThreshold = visibleThreshold;
	}
}
