/*
 * Lets sticky-header code group adapter positions by header id. The code can then ask the adapter
 * for a header holder and have it bind that holder for a position.
 */
package sticky.header.recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Implemented by an adapter whose items fall into sections, each shown under one header.
 */
public interface StickyHeaderAdapter {

    /**
     * Positions that share an id share one header; a negative id means the item has none.
     */
    long getHeaderId(int position);

    RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);
}
