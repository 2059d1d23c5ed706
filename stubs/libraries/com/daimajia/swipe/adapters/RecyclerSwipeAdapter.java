/*
 * Stand-in for the AndroidSwipeLayout library's RecyclerSwipeAdapter (not served here): a
 * RecyclerView adapter whose rows hold a SwipeLayout (found by getSwipeLayoutResourceId), with an
 * item manager that subclasses bind each row to.
 */
package com.daimajia.swipe.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(this);

    public abstract int getSwipeLayoutResourceId(int position);

    public void closeAllItems() {
        mItemManger.closeAllItems();
    }

    public boolean isOpen(int position) {
        return mItemManger.isOpen(position);
    }
}
