/*
 * Watches the first visible position of the voicemail history list on every scroll and tells the
 * shared controller singleton, fetched once at construction, whenever the top row moves into or
 * out of view. Only that visibility change is reported; this listener starts no loading or paging
 * of its own.
 */
package com.meldevo.beam.customlistener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.controllers.VoicemailHistoryController;
import com.meldevo.utils.Log;

public class EndlessScrollVoicemailHistoryListener extends
        RecyclerView.OnScrollListener {

    public static String TAG = "EndlessScrollVoicemailHistoryListener";

    private final VoicemailHistoryController voicemailHistoryController;

    private final LinearLayoutManager mLayoutManager;

    /**
     * Declaring fields
     int firstVisibleItem - first visible item index
     */
    int firstVisibleItem;

    public EndlessScrollVoicemailHistoryListener(LinearLayoutManager linearLayoutManager) {

        voicemailHistoryController = VoicemailHistoryController.getInstance();
        mLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        try {
            // Read from the layout manager passed to the constructor, so the listener must be
            // attached to a RecyclerView using that same manager; on an empty list this is
            // RecyclerView.NO_POSITION (-1), which counts as the top row not being visible.
            firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

            Log.add(TAG, ": onEndlessScroll: firstVisibleItem=" + firstVisibleItem);

            boolean firstItemVisible = firstVisibleItem == 0;
             /*
         * we update controller when first item visibility status change
         * so that fragment can decide to fetch latest items from db or api
         */
            if (voicemailHistoryController != null){
                // Only a change is forwarded, so scroll events that stay at the top or stay away
                // from it make no further calls; e.g. scrolling from position 0 to 3 sends false
                // once, and returning to 0 sends true once.
                if (voicemailHistoryController.isFirstItemVisible() != firstItemVisible) {
                    voicemailHistoryController.onScrollFirstItemVisibilityChange(firstItemVisible);
                }
            }

        }catch (Exception e){
        }
    }
}
