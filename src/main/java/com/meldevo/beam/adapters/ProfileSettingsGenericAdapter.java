/*
 * Places a list of prebuilt header views ahead of rows supplied by a subclass, all in one
 * RecyclerView adapter. Subclasses supply getCount, getViewType, onCreateContentView and
 * onBindView in terms of content indices. The final overrides here convert adapter positions by
 * subtracting headers.size() and hand back the stored view for a header type. An optional empty
 * view is shown whenever the content count is zero.
 */
package com.meldevo.beam.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.viewhelper.PullToZoomRecyclerView;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileSettingsGenericAdapter<V extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<V> {

    private static final String TAG = "ProfileSettingsGenericAdapter";

    //
    // Type of views
    //
    public static final int VIEW_TYPE_OVERLAY_HEADER = 0;
    public static final int VIEW_TYPE_ITEM_SETTINGS = 1;
    public static final int VIEW_TYPE_ITEM_MEETING_ROOMS = 2;
    public static final int VIEW_TYPE_ITEM_HELP_FEEDBACK = 3;
    public static final int VIEW_TYPE_ITEM_ABOUT = 4;

    private View emptyView;

    Handler handler = new Handler();

    /**
     * Every count and position lookup reads this list, so adding or removing a header shifts all
     * content positions.
     */
    public final List<PullToZoomRecyclerView.ExtraItem> headers = new ArrayList<>();

    public ProfileSettingsGenericAdapter(Context context) {

    }

    public abstract int getCount();

    @Override
    public final int getItemCount() {
        // For example, one header and four content rows give an item count of 5.
        int count = headers.size() + getCount();
        if (emptyView != null) {
            // The empty view is updated every time RecyclerView asks for the count, so it follows
            // the content without a separate notification.
            emptyView.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
        }
        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        if (position < headers.size())
            return VIEW_TYPE_OVERLAY_HEADER;
        // With one header, adapter position 3 maps to content index 2.
        return getViewType(position - headers.size());
    }

    public abstract int getViewType(int position);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.add(TAG, ": onBindViewHolder: position=", position,
                ", headers.size()=", headers.size(),
                ", getCount()=", getCount()
        );

        // Header views are prebuilt, so header positions, and any position past the content, are
        // not bound.
        if (position < headers.size() || position - headers.size() >= getCount()) {
            return;
        }
        onBindView((V) holder, position - headers.size());
    }

    public abstract void onBindView(V holder, int position);

    @Override
    public final V onCreateViewHolder(ViewGroup parent, int viewType) {
        // A header whose type equals a content view type would be returned for that content type
        // too, so header types must differ from the VIEW_TYPE_ITEM_ values.
        for (PullToZoomRecyclerView.ExtraItem e : headers) {
            if (viewType == e.type)
                return (V) e.view;
        }
        return onCreateContentView(parent, viewType);
    }

    public abstract V onCreateContentView(ViewGroup parent, int viewType);

    public void setEmptyView(View v) {
        emptyView = v;
        // The view must be non-null. Its visibility is set right away from the current content
        // count.
        emptyView.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
