/*
 * Base ViewHolder whose constructors either inflate a layout resource into the row view or take a
 * ready view. Subclasses fill that view in onBind from the item, position and event callback that
 * the adapter supplies.
 */
package com.meldevo.ims.mvplibrary.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.ims.mvplibrary.common.DataEvent;
import com.meldevo.ims.mvplibrary.common.GenericEventType;

public abstract class GenericDataHolder<E extends GenericEventType, T>
        extends RecyclerView.ViewHolder {

    public GenericDataHolder(Context context, @LayoutRes int layout, ViewGroup parent) {
        this(LayoutInflater.from(context), layout, parent);
    }

    public GenericDataHolder(LayoutInflater inflater, @LayoutRes int layout, ViewGroup parent) {
        // Passing false for attachToRoot leaves attaching to RecyclerView, and parent only
        // supplies layout parameters.
        this(inflater.inflate(layout, parent, false));
    }

    public GenericDataHolder(View itemView) {
        super(itemView);
    }

    abstract public void onBind(DataEvent<E, T> dataEvent, T data, int position);
}
