/*
 * Displays a mixed list of media attachments by handing each row to a per-media-type delegate
 * through AdapterDelegatesManager. Each delegate is registered under its MediaType ordinal as the
 * view type. For every position, the manager asks the delegates' isForViewType which one owns the
 * item. The adapter keeps the list it is given, so the caller's later changes show once they
 * notify. Recycled location rows have their map cleared.
 */
package com.meldevo.beam.adapters;

import com.hannesdorfmann.adapterdelegates.AdapterDelegatesManager;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.meldevo.beam.controllers.MessagingBottomBarController;

import java.util.ArrayList;
import java.util.List;

import oblafen.messaging.model.MediaType;
import oblafen.vma.VmaMedia;

public class MessageAttachmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private AdapterDelegatesManager<List<VmaMedia>> delegatesManager;
    private ArrayList<VmaMedia> attachmentItems;
    private Context context;

    public MessageAttachmentsAdapter(Context context, MessagingBottomBarController messagingBottomBarController, ArrayList<VmaMedia> attachmentItems) {
        // Stored by reference; the list is shared with whoever constructed the adapter.
        this.attachmentItems = attachmentItems;
        this.context = context;

        delegatesManager = new AdapterDelegatesManager<>();
        // The view-type integer is the enum ordinal, so each media type maps to exactly one
        // delegate.
        delegatesManager.addDelegate(MediaType.IMAGE.ordinal(), new MessageAttachmentsImageAdapterDelegate(messagingBottomBarController));
        delegatesManager.addDelegate(MediaType.VIDEO.ordinal(), new MessageAttachmentsVideoAdapterDelegate(messagingBottomBarController));
        delegatesManager.addDelegate(MediaType.LOCATION.ordinal(), new MessageAttachmentsLocationAdapterDelegate(context, messagingBottomBarController));
        delegatesManager.addDelegate(MediaType.VCARD.ordinal(), new MessageAttachmentsContactAdapterDelegate(messagingBottomBarController));
        delegatesManager.addDelegate(MediaType.AUDIO.ordinal(), new MessageAttachmentsAudioAdapterDelegate(messagingBottomBarController));
    }

    @Override
    public int getItemCount() {
        return attachmentItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The manager returns the view type of the first delegate whose isForViewType accepts the
        // item at this position.
        return delegatesManager.getItemViewType(attachmentItems, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        delegatesManager.onBindViewHolder(attachmentItems, position, holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegatesManager.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the map and setting MAP_TYPE_NONE drops the markers and map tiles when a
        // location row is recycled. A holder reused for another location therefore does not keep
        // the previous map content.
        if (holder instanceof MessageAttachmentsLocationAdapterDelegate.ViewHolder)  {
            MessageAttachmentsLocationAdapterDelegate.ViewHolder locationVH = (MessageAttachmentsLocationAdapterDelegate.ViewHolder) holder;
            locationVH.map.clear();
            locationVH.map.setMapType(GoogleMap.MAP_TYPE_NONE);
        }
    }
}
