/*
 * Pairs a view that takes RecyclerView-style change notifications with a presenter that is both a
 * lifecycle presenter and the item data source for that view.
 */
package com.meldevo.ims.mvplibrary.common;

public interface MvpDataSource {
    interface Viewable extends com.meldevo.ims.mvplibrary.common.Viewable {
        void notifyItemChanged(int index);
        void notifyItemRangeInserted(int index, int count);
        void notifyItemRangeRemoved(int index, int count);
        void notifyDataSetChanged();
    }

    interface Presenter<T> extends com.meldevo.ims.mvplibrary.common.Presenter, DataSource<T> {
    }
}
