package com.meldevo.beam.customlistener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.controllers.MessagingContentController;
import com.meldevo.utils.Log;

/**
 * Loads older messages as the user scrolls toward the top of the conversation, and tracks the
 * first and last visible rows for callers.
 */
public class MessageContentEndlessScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = "MessageContentEndlessScrollListener";

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private final int VISIBLE_THRESHOLD = 30;

    //Max records to load limit
    public static final int LIMIT_TO_LOAD = 50;

    // The total number of items in the dataset after the last load
    private int previousTotal = -1;

    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;

    private final LinearLayoutManager mLayoutManager;

    private MessagingContentController messageContentController;

    private boolean disableLoadMore;

    /**
     * Declaring fields
     int firstVisibleItem - first visible item index
     int lastVisibleItem - last visible item index
     int visibleItemCount - amount of visible items
     int totalItemCount - total items (visible + invisible)
     */
    int firstVisibleItem, lastVisibleItem, visibleItemCount, totalItemCount;

    public MessageContentEndlessScrollListener(LinearLayoutManager linearLayoutManager) {
        mLayoutManager = linearLayoutManager;
    }

    /**
     * One-way switch: nothing here turns loading back on, so it stays off for the life of this
     * listener.
     */
    public void disableLoadMore(){
        disableLoadMore=true;
    }

    public int getFirstVisibleItem(){
        return firstVisibleItem;
    }

    public int getLastVisibleItem(){
        return lastVisibleItem;
    }

    /**
     * Requests LIMIT_TO_LOAD older messages; with no controller set yet, the request is only
     * logged and dropped.
     */
    @SuppressWarnings("WeakerAccess")
    public void onLoadMore() {
        Log.add(TAG, ": onLoadMore: disableLoadMore=", disableLoadMore);
        if(disableLoadMore)return;

        if(messageContentController!=null){
            messageContentController.loadMessagesFromTimestamp(LIMIT_TO_LOAD);
        }else {
            Log.add(TAG, ": onLoadMore: messageController null");
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        try {
            visibleItemCount = view.getChildCount();
            totalItemCount = mLayoutManager.getItemCount();
            firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

            if (loading) {
                if (totalItemCount > previousTotal && previousTotal != -1) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }

            // Unlike the other listeners this checks the top: any first visible index from 0 to 30
            // triggers a load.
            if (!loading && firstVisibleItem <= VISIBLE_THRESHOLD) {
                // Top has been reached, load older messages
                Log.add(TAG, ": onScrolled: loading more entry");
                onLoadMore();
                // Set even if onLoadMore returned early, so no further request goes out until the
                // item count grows or resetScrollParam runs.
                loading = true;
            }

            if (previousTotal == -1) {
                previousTotal = 0;
            }
        }catch (Exception e){
        }
    }

    /**
     * Call when the message list is replaced, so the next growth in count ends the loading state.
     */
    public void resetScrollParam() {
        previousTotal = -1;
        loading = true;
    }

    public void setMessagingContentController(MessagingContentController messagingContentController) {
        messageContentController=messagingContentController;
    }
}
