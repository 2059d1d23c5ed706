/*
 * Shows image attachments in the messaging bottom bar's attachment list, as one delegate of a list
 * adapter over VmaMedia items. isForViewType claims IMAGE items. onCreateViewHolder inflates a
 * holder wired to the shared MessagingBottomBarController. onBindViewHolder shows either an
 * animated GIF or a static bitmap, using one of two overlapping views in the same slot. Static
 * bitmaps come from MessagingCache when present and are otherwise handed to the controller to
 * load. Taps look up the item in the controller's attachment list by adapter position, so that
 * list must stay in the same order as the adapter's items.
 */
package com.meldevo.beam.adapters;

import com.hannesdorfmann.adapterdelegates.AdapterDelegate;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.cache.MessagingCache;
import com.meldevo.beam.controllers.MessagingBottomBarController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.fragment.ViewerFragment;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

import oblafen.messaging.model.MediaType;
import oblafen.vma.VmaMedia;

import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.GifDrawable;

public class MessageAttachmentsImageAdapterDelegate implements AdapterDelegate<List<VmaMedia>> {

    private static final String TAG = "MessageAttachmentsImage";
    /**
     * Shared with every holder. It supplies the Context used for the MIME check and GIF decoding,
     * loads uncached images, and owns the attachment list that clicks index into.
     */
    private MessagingBottomBarController messagingBottomBarController;

    public MessageAttachmentsImageAdapterDelegate(MessagingBottomBarController controller) {
        this.messagingBottomBarController = controller;
    }

    @Override
    public boolean isForViewType(@NonNull List<VmaMedia> items, int position) {
        return items.get(position).mediaType == MediaType.IMAGE;
    }

    @Override
    public void onBindViewHolder(@NonNull List<VmaMedia> items, int position, @NonNull RecyclerView.ViewHolder holder) {
        VmaMedia media = items.get(position);

        if (holder instanceof ViewHolder) {
            if (media != null) {
                ViewHolder vh = (ViewHolder) holder;

                // Clears the picture left by the item this recycled holder showed before, so the
                // old thumbnail is not left in place while the new one is chosen or loaded.
                vh.thumbnailImageView.setImageBitmap(null);
                vh.thumbnailImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                vh.thumbnailImageGifView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                GifDrawable drawable = null;
                try {
                    // Only a MIME type of exactly "image/gif" takes the animated path. Any other
                    // type, or an IOException while decoding, leaves drawable null and falls
                    // through to the static image branch.
                    if (TextUtils.equals(FileUtils.getMimeType(messagingBottomBarController.getMessagingBottomBarView().getContext(),
                            media.uri), "image/gif")) {
                        drawable = new GifDrawable(messagingBottomBarController.getMessagingBottomBarView().getContext()
                                .getContentResolver(), media.uri);
                    }
                } catch (IOException e) {
                    Log.printStackTrace(e);
                }

                // The two image views share one slot, so each bind makes exactly one of them
                // visible and hides the other.
                if (drawable != null) {
                    //display gif
                    vh.thumbnailImageView.setVisibility(View.GONE);
                    vh.thumbnailImageGifView.setVisibility(View.VISIBLE);
                    vh.thumbnailImageGifView.setImageDrawable(drawable);

                    // start gif animation
                    drawable.setLoopCount(0);
                    // A loop count of 0 makes the GIF library repeat the animation endlessly, and
                    // start() begins playback right away.
                    drawable.start();

                } else {
                    //display static image
                    vh.thumbnailImageGifView.setVisibility(View.GONE);
                    vh.thumbnailImageView.setVisibility(View.VISIBLE);

                    // The cache is keyed by the URI's path. On a miss, the controller is given the
                    // view and the URI and fills the thumbnail itself.
                    Bitmap imageBitmap = MessagingCache.getInstance().getMessageMediaBitmap(media.uri.getPath());
                    if (imageBitmap != null) {
                        vh.thumbnailImageView.setImageBitmap(imageBitmap);
                    } else {
                        messagingBottomBarController.setAttachmentImage(vh.thumbnailImageView, media.uri);
                    }
                }
            }
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_selected_image_item,
                parent, false);
        return new ViewHolder(messagingBottomBarController, view);
    }


    /**
     * Holds both thumbnail views and the remove button. All three route their clicks to onClick,
     * which tells them apart by view id.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnailImageView;
        public GifImageView thumbnailImageGifView;
        public View cancelButton;
        private MessagingBottomBarController messagingBottomBarController;

        public ViewHolder(MessagingBottomBarController controller, View itemView) {
            super(itemView);

            this.messagingBottomBarController = controller;

            thumbnailImageView = itemView.findViewById(R.id.media_thumbnail);
            thumbnailImageGifView = itemView.findViewById(R.id.media_thumbnail_gif);

            cancelButton = itemView.findViewById(R.id.close_button);
            cancelButton.setOnClickListener(this);

            thumbnailImageView.setOnClickListener(this);
            thumbnailImageGifView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.close_button) {
                // getAdapterPosition gives the holder's current position, so the right item is
                // removed even after earlier removals have shifted the list.
                messagingBottomBarController.removeAttachmentItem(getAdapterPosition());

            } else if (id == R.id.media_thumbnail || id == R.id.media_thumbnail_gif) {
                try {
                    // Any failure here is caught and logged instead of opening the viewer, such as
                    // a NO_POSITION index of -1 while the holder is detached, or a list out of
                    // step with the adapter.
                    VmaMedia media = messagingBottomBarController.getAttachmentsList().get(getAdapterPosition());

                    // Opens the viewer fragment with the image URI and a file name taken from the
                    // last segment of the URI path.
                    HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.VIEWER.name(),
                            ViewerFragment.getImageBundle(media.uri, new File(media.uri.getPath()).getName(), false), true);
                } catch (Exception ex) {
                    Log.printStackTrace(ex);

                }
            }
        }
    }
}
