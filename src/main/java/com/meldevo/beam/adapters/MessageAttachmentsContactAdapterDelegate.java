/*
 * Draws vCard contact attachments, leaving the controller to fill thumbnail, initials, name, phone
 * and email from the contact URI. A row is either compact, showing a thumbnail with a shrink close
 * button, or extended. When extended, a side panel widens to show the text fields. The
 * controller's isContactShareExtended flag picks the mode, read both when a holder is created and
 * on each bind. The panel's target width comes from the list width captured on the first holder
 * creation, minus the thumbnail size.
 */
package com.meldevo.beam.adapters;

import com.hannesdorfmann.adapterdelegates.AdapterDelegate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.MessagingBottomBarController;
import com.meldevo.sdk.VerizonSDK;

import java.util.List;

import oblafen.messaging.model.MediaType;
import oblafen.vma.VmaMedia;

public class MessageAttachmentsContactAdapterDelegate implements AdapterDelegate<List<VmaMedia>> {

    private MessagingBottomBarController messagingBottomBarController;
    /**
     * Zero means the width is not captured yet. Once non-zero it is reused for all later holders,
     * even if the parent is later resized.
     */
    private int listWidth = 0;

    public MessageAttachmentsContactAdapterDelegate(MessagingBottomBarController messagingBottomBarController) {
        this.messagingBottomBarController = messagingBottomBarController;
    }

    @Override
    public boolean isForViewType(@NonNull List<VmaMedia> items, int position) {
        VmaMedia item = items.get(position);
        return item.mediaType == MediaType.VCARD;
    }

    @Override
    public void onBindViewHolder(@NonNull List<VmaMedia> items, int position, @NonNull RecyclerView.ViewHolder holder) {
        VmaMedia contact = items.get(position);

        if (holder instanceof ViewHolder && contact != null) {
            ViewHolder viewHolder = (ViewHolder) holder;

            // Blanks every field first so nothing from the previously bound contact remains where
            // the controller leaves a field unset.
            viewHolder.contactImageImageView.setImageBitmap(null);
            viewHolder.contactImageTextImageView.setText(null);
            viewHolder.contactNameTextView.setText(null);
            viewHolder.contactPhoneTextView.setText(null);
            viewHolder.contactEmailTextView.setText(null);

            // INVISIBLE keeps the thumbnail's space in the layout while GONE removes the initials
            // view entirely.
            viewHolder.contactImageImageView.setVisibility(View.INVISIBLE);
            viewHolder.contactImageTextImageView.setVisibility(View.GONE);

            boolean isContactShareExtended = messagingBottomBarController.isContactShareExtended();
            messagingBottomBarController.setContactVCard(contact.uri, viewHolder.content, viewHolder.contactImageImageView, viewHolder.contactImageTextImageView,
                                                         viewHolder.contactNameTextView, viewHolder.contactPhoneTextView, viewHolder.contactEmailTextView, false);
            // Extended rows animate the panel open if it is hidden. Compact rows show only the
            // shrink close button and hide the panel.
            if (isContactShareExtended) {
                viewHolder.showExtendedData();
                viewHolder.cancelButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.cancelShrinkButton.setVisibility(View.VISIBLE);
                viewHolder.cancelButton.setVisibility(View.GONE);
                viewHolder.extendedData.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // If the parent has not been measured yet this stays 0, and the next holder creation tries
        // again.
        if (listWidth == 0)
            listWidth = parent.getMeasuredWidth();

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_selected_contact_item, parent, false);
        return new ViewHolder(messagingBottomBarController, view, listWidth);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private MessagingBottomBarController messagingBottomBarController;
        /**
         * Holds the list width passed in, used to size the extended panel.
         */
        public int screenWidth;

        /**
         * Grows the panel's width from 0 to list width minus thumbnail width. For example, a 1080
         * px list with a 200 px thumbnail animates 0 to 880 px over 165 ms.
         */
        final ValueAnimator showAnimator;

        public View cancelButton;
        public View cancelShrinkButton;

        public View container;
        public View content;
        public View extendedData;


        public ImageView contactImageImageView;
        public TextView contactNameTextView;
        public TextView contactPhoneTextView;
        public TextView contactEmailTextView;
        public TextView contactImageTextImageView;

        public ViewHolder(MessagingBottomBarController messagingBottomBarController, View itemView, int screenWidth) {
            super(itemView);
            this.messagingBottomBarController = messagingBottomBarController;
            this.screenWidth = screenWidth;

            cancelButton = itemView.findViewById(R.id.close_button);
            cancelShrinkButton = itemView.findViewById(R.id.close_shrink_button);
            container = itemView.findViewById(R.id.container);
            content = itemView.findViewById(R.id.content);
            extendedData = itemView.findViewById(R.id.extended_data);

            contactImageImageView = itemView.findViewById(R.id.media_thumbnail);
            contactImageTextImageView = itemView.findViewById(R.id.contact_initials);
            contactNameTextView = itemView.findViewById(R.id.contact_name);
            contactPhoneTextView = itemView.findViewById(R.id.contact_phone);
            contactEmailTextView = itemView.findViewById(R.id.contact_email);

            contactImageImageView.setOnClickListener(this);
            contactImageTextImageView.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            cancelShrinkButton.setOnClickListener(this);

            int start = 0;
            int thumbWidthPx = Math.round(VerizonSDK.getInstance().getApplicationContext().getResources().getDimension(R.dimen.message_attachment_thumbnail_size));
            int end = screenWidth - thumbWidthPx;
            showAnimator = ValueAnimator.ofInt(start, end);
            showAnimator.setDuration(165);
            // Every animation frame writes the new width into the panel's layout params and
            // requests a layout pass so the change takes effect.
            showAnimator.addUpdateListener(animation -> {
                Integer value = (Integer) animation.getAnimatedValue();
                extendedData.getLayoutParams().width = value;
                extendedData.requestLayout();
            });

            // Text fields stay hidden while the panel grows and appear only at the end. The list
            // then scrolls to this row so the widened item is in view.
            showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    contactNameTextView.setVisibility(View.VISIBLE);
                    contactPhoneTextView.setVisibility(View.VISIBLE);
                    contactEmailTextView.setVisibility(View.VISIBLE);
                    messagingBottomBarController.scrollToAttachmentsRecyclerView(getAdapterPosition());
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    extendedData.setVisibility(View.VISIBLE);
                    cancelShrinkButton.setVisibility(View.GONE);
                    contactNameTextView.setVisibility(View.GONE);
                    contactPhoneTextView.setVisibility(View.GONE);
                    contactEmailTextView.setVisibility(View.GONE);
                }
            });

            // A holder created while already extended starts at full width without animating.
            // Because the panel is already VISIBLE, showExtendedData will skip the animation.
            if (messagingBottomBarController.isContactShareExtended()) {
                extendedData.setVisibility(View.VISIBLE);
                cancelShrinkButton.setVisibility(View.GONE);
                contactNameTextView.setVisibility(View.VISIBLE);
                contactPhoneTextView.setVisibility(View.VISIBLE);
                contactEmailTextView.setVisibility(View.VISIBLE);
                extendedData.getLayoutParams().width = end;
                extendedData.requestLayout();
            }
        }

        /**
         * Starts the animation only when the panel is not visible, so rebinding an open row does
         * not replay it.
         */
        private void showExtendedData() {
            if (extendedData.getVisibility() != View.VISIBLE) {
                showAnimator.start();
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Both close buttons remove the attachment at this holder's current position.
            if (id == R.id.close_button || id == R.id.close_shrink_button) {
                messagingBottomBarController.removeAttachmentItem(getAdapterPosition());
            }
        }

    }
}
