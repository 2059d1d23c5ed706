/*
 * Stand-in for the AdapterDelegates library's AdapterDelegate (its 1.x interface form, which no
 * registry here serves): one kind of row of a RecyclerView adapter, telling whether an item is
 * its kind, creating its holder and binding an item to it.
 */
package com.hannesdorfmann.adapterdelegates;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public interface AdapterDelegate<T> {

    boolean isForViewType(@NonNull T items, int position);

    @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    void onBindViewHolder(@NonNull T items, int position, @NonNull RecyclerView.ViewHolder holder);
}
