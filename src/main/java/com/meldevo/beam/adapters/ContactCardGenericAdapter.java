package com.meldevo.beam.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.viewhelper.PullToZoomRecyclerView;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView.Adapter to show header views and content view in recyclerview
 *
 * @param <V> type of RecyclerView.ViewHolder
 */
public abstract class ContactCardGenericAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView
        .Adapter<V> {
    /**
     * Content view types must not equal the type of any overlay header ExtraItem.
     * onCreateViewHolder returns the header's own view for a matching type.
     */
    private static final String TAG = "ContactCardGenericAdapter";
    public static final int VIEW_TYPE_OVERLAY_HEADER = 0;
    public static final int VIEW_TYPE_BODY_HEADER = 1;
    public static final int VIEW_TYPE_BODY_ITEM = 2;
    public static final int VIEW_TYPE_BODY_ADDRESS = 5;
    public static final int VIEW_TYPE_BODY_EMAIL = 4;
    public static final int VIEW_TYPE_BODY_PHONE = 3;
    public static final int VIEW_TYPE_BODY_SIP = 6;
    public static final int VIEW_TYPE_BODY_WEBSITE = 7;
    public static final int VIEW_TYPE_BODY_EVENT = 8;
    public static final int VIEW_TYPE_BODY_NOTE = 9;
    /**
     * Overlay headers always come before the content rows. Adapter positions 0 to headers.size()-1
     * are headers, and content position = adapter position - headers.size().
     */
    private final List<PullToZoomRecyclerView.ExtraItem> headers = new ArrayList<>();
    private View emptyView;

    /**
     * default constructor; the context is not used
     *
     * @param context context
     */
    public ContactCardGenericAdapter(Context context) {
    }

    /**
     * This method should be implemented by subclasses to return the view type of a content item.
     *
     * @param pos position of the content item, without headers
     * @return view type for view at position pos
     */
    public abstract int getViewType(int pos);

    /**
     * This method should be overridden by subclasses to create a new ViewHolder object for
     * content item.
     * <p>
     * The new ViewHolder will be used to display items of the adapter using
     * {@link #onBindView(RecyclerView.ViewHolder, int)}.
     *
     * @param parent   grand parent of view to be created
     * @param viewType layout for the view to be created
     * @return view for content view at position pos
     */
    public abstract V onCreateContentView(ViewGroup parent, int viewType);

    /**
     * This method is to used to set data for content views. Will be called for each content item
     * in adapter.
     *
     * @param holder RecyclerView ViewHolder for which data is to be set.
     * @param pos    position of the content item, without headers
     */
    public abstract void onBindView(V holder, int pos);

    /**
     * returns the count of the actual content view. This will not include header count
     *
     * @return count of actual content view
     */
    public abstract int getCount();

    /**
     * add headerView for the row type after the existing headers
     *
     * @param headerView header to be added
     */
    public void addHeaderView(PullToZoomRecyclerView.ExtraItem headerView) {
        // New headers are appended after the existing ones. The insert is reported at the last
        // header index, which is also its adapter position because headers come first.
        headers.add(headerView);
        notifyItemInserted(headers.size() - 1);

    }

    /**
     * Returns the header view at specified index
     *
     * @param index index of header view
     * @return the header view at specified index
     */
    public PullToZoomRecyclerView.ExtraItem getHeader(int index) {
        // An index past the end returns null instead of throwing. A negative index still throws
        // from List.get.
        return (headers != null && headers.size() > index)
                ? headers.get(index)
                : null;
    }

    /**
     * remove the header view from the headers
     *
     * @param headerView header to be removed
     */
    public void removeHeaderView(PullToZoomRecyclerView.ExtraItem headerView) {
        // Uses equals to find the header, and only its first occurrence is removed. A header that
        // is not in the list is ignored, with no notification.
        int index = headers.indexOf(headerView);
        if (index >= 0) {
            headers.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * returns count of header views and content views; also shows the empty view when there is
     * no content.
     *
     * @return count of header views and content views
     */
    @Override
    public final int getItemCount() {
        // Every count query also syncs the empty view. It is shown when there are no content rows,
        // even if overlay headers are present.
        int count = headers.size() + getCount();
        if (emptyView != null) {
            emptyView.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
        }
        return count;
    }

    /**
     * Returns the type of view for pos
     *
     * @param pos position of view in adapter
     * @return type of view for pos
     */
    @Override
    public final int getItemViewType(int pos) {
        // Each overlay header reports its own ExtraItem type. Content positions are shifted
        // by the header count before asking the subclass. For example, with 2 headers, adapter
        // position 5 is content position 3.
        if (pos < headers.size()) {
            // for extra view
            return headers.get(pos).type;
        } else {
            // for content view
            return getViewType(pos - headers.size());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.add(TAG, ": onBindViewHolder: position=", position, ", headers.size()=", headers.size
                        (), ", getCount()=",
                getCount());
        // Headers are already filled in when they are added and are never bound here. Positions
        // past the content are skipped, so getCount never sees an out-of-range index.
        if (position < headers.size() || position - headers.size() >= getCount()) {
            // headers and positions past the content are not bound here
            return;
        }
        // This unchecked cast assumes the holder came from onCreateContentView for this view type.
        onBindView((V) holder, position - headers.size());
    }

    /**
     * Returns the View for pos. Before creating a brand new view for pos, checks if there is some
     * view in header to be reused.
     *
     * @param parent   grand parent of view to be created
     * @param viewType layout for the view to be created
     * @return view at position pos
     */
    @Override
    public final V onCreateViewHolder(ViewGroup parent, int viewType) {
        // A header whose type matches is returned as the holder itself rather than a new view, so
        // each header view instance is reused as its own holder.
        for (PullToZoomRecyclerView.ExtraItem extraItem : headers) {
            if (viewType == extraItem.type) {
                return (V) extraItem.view;
            }
        }
        return onCreateContentView(parent, viewType);
    }

    /**
     * setter method for setting empty view if data is empty
     *
     * @param view empty view to set
     */
    public void setEmptyView(View view) {
        // The view must not be null. Its visibility is set at once and then kept in step each time
        // getItemCount runs.
        emptyView = view;
        emptyView.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
