/*
 * Base RecyclerView adapter that takes item count, view type and item lookup from a DataSource and
 * leaves holder creation to subclasses. On bind it fetches the item for the position and passes
 * it, with the shared DataEvent callback, to the holder's onBind. Every holder therefore reports
 * its events through that one callback.
 */
package com.meldevo.ims.mvplibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.ims.mvplibrary.adapter.holder.GenericDataHolder;
import com.meldevo.ims.mvplibrary.common.DataEvent;
import com.meldevo.ims.mvplibrary.common.DataSource;
import com.meldevo.ims.mvplibrary.common.GenericEventType;

public abstract class GenericRecyclerAdapter<E extends GenericEventType, T>
        extends RecyclerView.Adapter<GenericDataHolder<E, T>> {

    protected final LayoutInflater inflater;
    protected final DataSource<T> dataSource;
    protected final DataEvent<E, T> dataEvent;

    public GenericRecyclerAdapter(Context context, DataSource<T> dataSource, DataEvent<E, T> dataEvent) {
        this(LayoutInflater.from(context), dataSource, dataEvent);
    }

    public GenericRecyclerAdapter(LayoutInflater inflater, DataSource<T> dataSource, DataEvent<E, T> dataEvent) {
        this.inflater = inflater;
        this.dataSource = dataSource;
        this.dataEvent = dataEvent;
    }

    @Override
    public int getItemCount() {
        return dataSource.getCount();
    }

    @Override
    abstract public GenericDataHolder<E, T> onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public int getItemViewType(int position) {
        // RecyclerView passes this value to onCreateViewHolder as viewType, so subclasses can pick
        // a holder per item.
        return dataSource.getItemType(position);
    }

    @Override
    public void onBindViewHolder(GenericDataHolder<E, T> holder, int position) {
        // The item is looked up on every bind, so getItem must answer for any position below
        // getCount.
        final T T = dataSource.getItem(position);
        holder.onBind(dataEvent, T, position);
    }
}
