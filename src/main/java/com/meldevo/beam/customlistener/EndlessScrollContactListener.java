package com.meldevo.beam.customlistener;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.controllers.ContactListController;
import com.meldevo.utils.Log;

/**
 * Scroll listener that asks the contact list controller for more rows once the user nears the end,
 * passing a growing offset of factor times LIMIT_TO_LOAD.
 */
public class EndlessScrollContactListener extends RecyclerView.OnScrollListener {

    private static final String TAG = "EndlessScrollContactListener";

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    public static final int VISIBLE_THRESHOLD = 300;

    //Max records to load limit
    public static final int LIMIT_TO_LOAD = 300;

    // The total number of items in the dataset after the last load
    public int previousTotal = -1;

    // True if we are still waiting for the last set of data to load.
    public boolean loading = true;
    /**
     * Factor is used to give number of scroll count on
     * scrolling. Here factor starts with 0 and 0*LIMIT is passed
     * and then it is incremented by 1 and 1*LIMIT is passed and
     * so on...
     */
    public int factor = 0; //Factor to multiply LIMIT_TO_LOAD with for every successfull scroll.

    private ContactListController contactListController;

    private final LinearLayoutManager mLayoutManager;

    /**
     * Declaring fields
     int firstVisibleItem - first visible item index
     int visibleItemCount - amount of visible items
     int totalItemCount - total items (visible + invisible)
      */
    int firstVisibleItem, visibleItemCount, totalItemCount;


    public EndlessScrollContactListener(ContactListController contactListController,
                                        LinearLayoutManager layoutManager) {
        this.contactListController = contactListController;
        this.mLayoutManager = layoutManager;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLayoutManager.getItemCount();
        firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

        if (loading) {
            // The first onScrolled only moves previousTotal from -1 to 0, so loading stays true
            // until a later scroll sees the item count grow past the last recorded total.
            if (totalItemCount > previousTotal && previousTotal != -1) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }


        // With 300 rows loaded, 10 visible and the first visible at 0, 290 is at most 300, so a
        // load fires at once; the threshold is as large as a full page.
        if (!loading && totalItemCount>0 && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
            // End has been reached
            Log.add(TAG, ": onScroll: loading more entry");

            // Paging is skipped while a search string is set, so factor does not advance over
            // filtered results.
            if(TextUtils.isEmpty(contactListController.getCurrentSearch())) {
                factor++;
                loading = true;
                // For the favorite list, factor and loading still move on, but no fill is
                // requested, so loading stays true until the item count grows or resetScrolling
                // runs.
                if(contactListController.getContactListType() != ContactListController.CONTACT_LIST_TYPE.FAVORITE) {
                    // The argument is the cumulative size: factor 1 passes 300, factor 2 passes
                    // 600.
                    contactListController.fillContactList(factor*LIMIT_TO_LOAD);
                }

            }

        }

        if (previousTotal == -1) {
            previousTotal = 0;
        }
    }

    /**
     * Unlike the constructor's state, this leaves loading false, so the next scroll past the
     * threshold may load without waiting for a count change.
     */
    public void resetScrolling() {
        Log.add(TAG, ": resetScrolling");
        loading = false;
        previousTotal = -1;
        factor = 0;
    }
}
