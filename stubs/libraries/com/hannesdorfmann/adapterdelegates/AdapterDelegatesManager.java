/*
 * Stand-in for the AdapterDelegates library's AdapterDelegatesManager (not served here): holds the
 * delegates by view type and hands each adapter call to the delegate of the item's kind.
 */
package com.hannesdorfmann.adapterdelegates;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class AdapterDelegatesManager<T> {

    private final SparseArray<AdapterDelegate<T>> delegates = new SparseArray<>();

    /**
     * The library throws when the view type is already registered, unless replacing is allowed;
     * this stub silently replaces the delegate.
     */
    public AdapterDelegatesManager<T> addDelegate(int viewType, @NonNull AdapterDelegate<T> delegate) {
        delegates.put(viewType, delegate);
        return this;
    }

    /**
     * The view type of the first delegate that takes the item.
     */
    public int getItemViewType(@NonNull T items, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.valueAt(i).isForViewType(items, position)) {
                return delegates.keyAt(i);
            }
        }
        // The library throws a NullPointerException here, or uses its fallback delegate if one is
        // set; this stub has no fallback.
        throw new IllegalArgumentException("No AdapterDelegate for the item at position " + position);
    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AdapterDelegate<T> delegate = delegates.get(viewType);
        if (delegate == null) {
            throw new IllegalArgumentException("No AdapterDelegate for the view type " + viewType);
        }
        return delegate.onCreateViewHolder(parent);
    }

    public void onBindViewHolder(@NonNull T items, int position, @NonNull RecyclerView.ViewHolder holder) {
        AdapterDelegate<T> delegate = delegates.get(holder.getItemViewType());
        if (delegate == null) {
            throw new IllegalArgumentException("No AdapterDelegate for the view type " + holder.getItemViewType());
        }
        delegate.onBindViewHolder(items, position, holder);
    }
}
