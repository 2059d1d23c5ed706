/*
 * Draws audio attachment rows and drives their playback through the controller's shared audio
 * player. Each bind reads the player's state for the item's URI, showing current time, total
 * duration and a play or stop icon. A play/stop tap passes this delegate as callback along with
 * the row index. The player's callbacks then refresh that row by index, or every row when no index
 * is available. Removal is delegated to the controller.
 */
package com.meldevo.beam.adapters;

import com.hannesdorfmann.adapterdelegates.AdapterDelegate;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.audiorecorderlib.view.WaveView;
import com.meldevo.beam.controllers.MessagingBottomBarController;
import com.meldevo.beam.utils.MessagingAudioPlayer;

import java.util.List;

import oblafen.messaging.model.MediaType;
import oblafen.vma.VmaMedia;

public class MessageAttachmentsAudioAdapterDelegate implements AdapterDelegate<List<VmaMedia>>, MessagingAudioPlayer.Callback {

    private MessagingBottomBarController messagingBottomBarController;

    public MessageAttachmentsAudioAdapterDelegate(MessagingBottomBarController messagingBottomBarController) {
        this.messagingBottomBarController = messagingBottomBarController;
    }

    @Override
    public boolean isForViewType(@NonNull List<VmaMedia> items, int position) {
        VmaMedia item = items.get(position);
        // Claims only AUDIO items, so the delegates manager routes the other media types
        // elsewhere.
        return item.mediaType == MediaType.AUDIO;
    }

    @Override
    public void onBindViewHolder(@NonNull List<VmaMedia> items, int position, @NonNull RecyclerView.ViewHolder holder) {
        VmaMedia audio = items.get(position);

        if (holder instanceof ViewHolder && audio != null) {
            ViewHolder viewHolder = (ViewHolder) holder;

            // The text for the true flag goes to the current-time view. The text for the false
            // flag goes to the duration view, shown after a slash.
            String texto = messagingBottomBarController.getAudioPlayer().getRecordTime(audio.uri, true);
            viewHolder.currentTimeTextView.setText(texto);
            texto = messagingBottomBarController.getAudioPlayer().getRecordTime(audio.uri, false);
            viewHolder.durationTextView.setText("/" + texto);

            // The icon reflects the player state only at bind time, which is why the callbacks
            // below rebind rows.
            if (messagingBottomBarController.getAudioPlayer().isPlaying(audio.uri)) {
                viewHolder.playPauseButton.setImageResource(R.drawable.aa_button_overlay_stop_empty);
            } else {
                viewHolder.playPauseButton.setImageResource(R.drawable.aa_button_overlay_play_empty);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_selected_audio_item, parent, false);
        // Replaces the inflated params: width wraps the content while height fills the horizontal
        // list.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        return new ViewHolder(view);
    }

    /**
     * Nothing to do here; onClick already rebinds the row right after starting playback.
     */
    @Override
    public void onStart(Uri audioUri) {

    }

    @Override
    public void onUpdate(Uri audioUri, int duration, int postIndex) {
        // -1 means no row index is known, so no row is refreshed on progress updates.
        if (postIndex != -1) {
            messagingBottomBarController.getMessageAttachmentsAdapter().notifyItemChanged(postIndex);
        }
    }

    @Override
    public void onPause(Uri audioUri) {
        // Pause carries no index, so every row is rebound to reset icons and times.
        messagingBottomBarController.getMessageAttachmentsAdapter().notifyDataSetChanged();
    }

    @Override
    public void onFinishedPlay(Uri audioUri, int duration, int postIndex) {
        // Refreshes just the finished row when its index is known, otherwise falls back to
        // rebinding all rows.
        if (postIndex != -1) {
            messagingBottomBarController.getMessageAttachmentsAdapter().notifyItemChanged(postIndex);
        } else {
            messagingBottomBarController.getMessageAttachmentsAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Non-static so the click handler can hand the enclosing delegate to the player as its
     * callback.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View cancelButton;
        public WaveView waveView;
        public ImageView playPauseButton;
        private TextView currentTimeTextView;
        private TextView durationTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            cancelButton = itemView.findViewById(R.id.close_button);
            currentTimeTextView = itemView.findViewById(R.id.current_time);
            durationTextView = itemView.findViewById(R.id.duration);
            playPauseButton = itemView.findViewById(R.id.play_pause_button);
            waveView = itemView.findViewById(R.id.waveView);

            cancelButton.setOnClickListener(this);
            playPauseButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.close_button) {
                // Removes the attachment at this holder's current adapter position.
                messagingBottomBarController.removeAttachmentItem(getAdapterPosition());
            } else if (id == R.id.play_pause_button) {
                int index = getAdapterPosition();
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }

                // Indexes the controller's attachments list by adapter position, so that list must
                // be the one backing the adapter.
                VmaMedia audio = messagingBottomBarController.getAttachmentsList().get(index);
                if (messagingBottomBarController.getAudioPlayer().isPlaying(audio.uri)) {
                    messagingBottomBarController.getAudioPlayer().stopAudio(true, audio.uri, MessageAttachmentsAudioAdapterDelegate.this, index);

                } else {
                    messagingBottomBarController.getAudioPlayer().playAudio(true, audio.uri, MessageAttachmentsAudioAdapterDelegate.this, index);
                }

                // Rebinds immediately so the play/stop icon flips without waiting for a player
                // callback.
                messagingBottomBarController.getMessageAttachmentsAdapter().notifyItemChanged(index);
            }
        }
    }
}
