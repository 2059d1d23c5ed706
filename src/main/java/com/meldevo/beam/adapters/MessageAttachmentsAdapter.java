package com.meldevo.beam.adapters;

import a.j.a.b_2;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.meldevo.beam.controllers.MessagingBottomBarController;

import java.util.ArrayList;
import java.util.List;

import oblafen.messaging.model.MediaType;
import oblafen.vma.VmaMedia;

/**
 * Dispatches each attachment to a per-media-type delegate, using the MediaType ordinal as the
 * RecyclerView view type.
 */
public class MessageAttachmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private b_2<List<VmaMedia>> delegatesManager;
    private ArrayList<VmaMedia> attachmentItems;
    private Context context;

    public MessageAttachmentsAdapter(Context context, MessagingBottomBarController messagingBottomBarController, ArrayList<VmaMedia> attachmentItems) {
        this.attachmentItems = attachmentItems;
        this.context = context;

        delegatesManager = new b_2<>();
        // Each media type needs a registered delegate; an attachment of any other type has no
        // delegate to handle it.
        delegatesManager.a(MediaType.IMAGE.ordinal(), new MessageAttachmentsImageAdapterDelegate(messagingBottomBarController));
        delegatesManager.a(MediaType.VIDEO.ordinal(), new MessageAttachmentsVideoAdapterDelegate(messagingBottomBarController));
        delegatesManager.a(MediaType.LOCATION.ordinal(), new MessageAttachmentsLocationAdapterDelegate(context, messagingBottomBarController));
        delegatesManager.a(MediaType.VCARD.ordinal(), new MessageAttachmentsContactAdapterDelegate(messagingBottomBarController));
        delegatesManager.a(MediaType.AUDIO.ordinal(), new MessageAttachmentsAudioAdapterDelegate(messagingBottomBarController));
    }

    @Override
    public int getItemCount() {
        return attachmentItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return delegatesManager.c(attachmentItems, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        delegatesManager.d(attachmentItems, position, holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegatesManager.e(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Location rows hold a live map; clearing its overlays and setting MAP_TYPE_NONE on
        // recycle stops the old map content showing and loading while the holder waits for reuse.
        if (holder instanceof MessageAttachmentsLocationAdapterDelegate.ViewHolder)  {
            MessageAttachmentsLocationAdapterDelegate.ViewHolder locationVH = (MessageAttachmentsLocationAdapterDelegate.ViewHolder) holder;
            locationVH.map.clear();
            locationVH.map.setMapType(GoogleMap.MAP_TYPE_NONE);
        }
    }
}
