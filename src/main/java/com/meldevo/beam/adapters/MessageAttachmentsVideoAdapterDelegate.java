/*
 * Shows video attachments in the attachment list as a thumbnail with play and remove buttons, as
 * the VIDEO delegate of the adapter. Binding shows a cached thumbnail bitmap, or asks the
 * MessagingBottomBarController to produce one. The play button opens the viewer fragment for the
 * item the controller holds at the holder's adapter position, so the controller's list and the
 * adapter's items must stay in the same order.
 */
package com.meldevo.beam.adapters;

import com.hannesdorfmann.adapterdelegates.AdapterDelegate;

import android.graphics.Bitmap;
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
import com.meldevo.utils.Log;

import java.io.File;
import java.util.List;

import oblafen.messaging.model.MediaType;
import oblafen.vma.VmaMedia;

public class MessageAttachmentsVideoAdapterDelegate implements AdapterDelegate<List<VmaMedia>> {

    private MessagingBottomBarController messagingBottomBarController;

    public MessageAttachmentsVideoAdapterDelegate(MessagingBottomBarController controller) {
        this.messagingBottomBarController = controller;
    }

    @Override
    public boolean isForViewType(@NonNull List<VmaMedia> items, int position) {
        return items.get(position).mediaType == MediaType.VIDEO;
    }

    @Override
    public void onBindViewHolder(@NonNull List<VmaMedia> items, int position, @NonNull RecyclerView.ViewHolder holder) {
        VmaMedia media = items.get(position);

        if (holder == null)
            return;

        if (holder instanceof ViewHolder) {
            if (media != null) {
                ViewHolder vh = (ViewHolder) holder;

                // Clears any thumbnail left from the item this recycled holder showed before, so
                // the old picture does not stay while the new one is set.
                vh.thumbnailImageView.setImageBitmap(null);
                vh.thumbnailImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // Uses the same path-keyed cache as images. On a miss, the controller fills the
                // view through setAttachmentVideo.
                Bitmap imageBitmap = MessagingCache.getInstance().getMessageMediaBitmap(media.uri.getPath());
                if (imageBitmap != null) {
                    vh.thumbnailImageView.setImageBitmap(imageBitmap);
                } else {
                    messagingBottomBarController.setAttachmentVideo(vh.thumbnailImageView, media.uri);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_selected_video_item,
                parent, false);
        return new ViewHolder(messagingBottomBarController, view);
    }

    /**
     * Unlike the image holder, the thumbnail here does not take clicks; only the play and close
     * buttons dispatch to onClick.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView thumbnailImageView;
        public View playButton;
        public View cancelButton;
        private MessagingBottomBarController messagingBottomBarController;

        public ViewHolder(MessagingBottomBarController controller, View itemView) {
            super(itemView);

            this.messagingBottomBarController = controller;

            thumbnailImageView = itemView.findViewById(R.id.media_thumbnail);

            playButton = itemView.findViewById(R.id.video_play_button);
            cancelButton = itemView.findViewById(R.id.close_button);
            cancelButton.setOnClickListener(this);

            playButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.close_button) {
                // Removes by current adapter position, so earlier removals that shifted the list
                // are accounted for.
                messagingBottomBarController.removeAttachmentItem(getAdapterPosition());

            } else if (id == R.id.video_play_button) {
                try {
                    // Any exception is caught and logged, and the tap then does nothing; this
                    // includes a NO_POSITION index of -1 and a list out of step with the adapter.
                    VmaMedia media = messagingBottomBarController.getAttachmentsList().get(getAdapterPosition());

                    // The viewer receives the video URI and a file name taken from the last
                    // segment of the URI path.
                    HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.VIEWER.name(),
                            ViewerFragment.getVideoBundle(media.uri, new File(media.uri.getPath()).getName(), true, false), true);
                } catch (Exception ex) {
                    Log.printStackTrace(ex);

                }
            }
        }
    }
}
