/*
 * Shows one row per group conversation member, with the member's name, phone number, avatar and
 * call, message and video-call buttons. Each tap finds a ContactPhoneEntry for that member. The
 * voice and video buttons then place a call through CallHelper, and the avatar and message buttons
 * open a screen through the HomeFragmentsViewsController singleton. The constructor supplies the
 * member list, the controller that draws avatars and the Context used for calls. The list is kept
 * by reference, so changes made by the caller show up only after the RecyclerView rebinds.
 */
package com.meldevo.beam.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.GroupMessageMembersController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.messaging.helper.ReceiverEntryParser;
import com.meldevo.beam.utils.CallHelper;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.fragment.ContactCardFragment;
import com.meldevo.beam.views.fragment.MessagingFragment;
import com.meldevo.beam.views.fragment.PreAddToContactFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.messaging.model.ReceiverEntry;
import oblafen.uce.VideoCallingState;

public class GroupMessageMembersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Log tag passed to every Log.add call made by the click listener.
     */
    private String TAG = "GroupMessageMembersListAdapter";

    private ArrayList<ReceiverEntry> receiverEntryList;
    private GroupMessageMembersController controller;
    private Context context;

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the adapter shows zero rows instead of failing.
        return this.receiverEntryList == null ? 0 : this.receiverEntryList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.aa_group_message_members_list_item, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is logged and swallowed, so the recycled row keeps whatever
        // text, listeners and visibility it had from its previous binding.
        try {
            ReceiverEntry receiverEntry = this.receiverEntryList.get(position);
            if (receiverEntry != null) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.contactName.setText(receiverEntry.displayName);
                // Each listener stores the position from bind time and reads the entry from the
                // list only when tapped, so one listener class serves all four buttons.
                itemViewHolder.contactAvatarLayout.setOnClickListener(new OnItemClickListener(position));
                itemViewHolder.contactCallButton.setOnClickListener(new OnItemClickListener(position));
                itemViewHolder.contactMessageButton.setOnClickListener(new OnItemClickListener(position));
                itemViewHolder.contactVideoCallButton.setOnClickListener(new OnItemClickListener(position));
                // Avatar image and initials are filled by the controller, keeping avatar loading
                // out of the adapter.
                controller.setGroupMessageMembersAvatar(receiverEntry, itemViewHolder.contactAvatarImageView,
                        itemViewHolder.contactAvatarTextView);
                // The video button appears only when the SDK contact manager reports the member's
                // normalized number at VIDEO_CALL_CAPABLE or above; otherwise it is GONE and takes
                // no space.
                if (VerizonSDK.getInstance().getContactManager().getVideoCallingServiceState(
                        receiverEntry.normalizedNumber).isAtLeast(VideoCallingState.VIDEO_CALL_CAPABLE)) {
                    itemViewHolder.contactVideoCallButton.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.contactVideoCallButton.setVisibility(View.GONE);
                }

                // Only members flagged as contacts show the number line, but the text is set in
                // both cases so a recycled row never keeps the previous member's number.
                itemViewHolder.contactPhone.setVisibility(receiverEntry.isContact ?
                        View.VISIBLE : View.GONE);
                itemViewHolder.contactPhone.setText(receiverEntry.numberFormatted);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Dispatches a tap on any row control by the tapped view's id, after resolving which phone
     * entry of the member to act on.
     */
    private class OnItemClickListener implements View.OnClickListener {
        private final int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            Log.add(TAG, ": onClick");

            ReceiverEntry receiverEntry = GroupMessageMembersListAdapter.this.receiverEntryList.get(mPosition);
            Log.add(TAG, ": onClick: receiverEntry.numberFormatted=", receiverEntry.numberFormatted);
            ContactPhoneEntry contactPhoneEntry = null;
            // With no phone entries, one is built from the receiver entry itself. Otherwise the
            // loop has no break, so the last entry whose normalized number equals the member's
            // wins. If none match, contactPhoneEntry stays null and the tap does nothing.
            if (receiverEntry.getPhoneEntries().size() == 0) {
                contactPhoneEntry = ReceiverEntryParser.createContactPhoneEntry(receiverEntry);
            } else {
                for (ContactPhoneEntry entry : receiverEntry.getPhoneEntries()) {
                    if (entry.normalizedNumber.equals(receiverEntry.normalizedNumber)) {
                        contactPhoneEntry = entry;
                    }
                }
            }

            Log.add(TAG, ": onClick: contactPhoneEntry=", contactPhoneEntry);
            if (contactPhoneEntry != null) {
                Bundle args = null;
                HomeFragmentsViewsController fvc = HomeFragmentsViewsController.getInstance();
                FragmentTag.MAIN_FRAGMENT_TAG fragmentTag = null;

                // The avatar opens the contact card when contactId is positive, meaning a saved
                // contact. Otherwise it opens the pre-add screen seeded with the raw, formatted
                // and normalized forms of the number.
                if (id == R.id.avatar_contact_layout) {
                    if (contactPhoneEntry.contactId > 0) {
                        args = ContactCardFragment.getBundle(contactPhoneEntry);
                        fragmentTag = FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_CARD;
                    } else {
                        args = PreAddToContactFragment.getCreateBundle(
                                receiverEntry.numberNotFormatted,
                                receiverEntry.numberFormatted,
                                receiverEntry.normalizedNumber);
                        fragmentTag = FragmentTag.MAIN_FRAGMENT_TAG.PRE_ADD_TO_CONTACT;
                    }
                } else if (id == R.id.contact_call_button) {
                    // Calls are started straight away and return early, so no fragment is shown
                    // for them.
                    CallHelper.createNewVoiceCall(context, contactPhoneEntry);
                    return;
                } else if (id == R.id.contact_message_button) {
                    // Both the members list and any open messaging screen are hidden first, so the
                    // conversation with this one member replaces them instead of stacking on top.
                    fvc.hideFragmentViewIfVisible(
                            FragmentTag.MAIN_FRAGMENT_TAG.GROUP_MESSAGE_MEMBERS.name(), false);
                    fvc.hideFragmentViewIfVisible(
                            FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name(), false);
                    args = MessagingFragment.getMessagingDisplayModeBundle(contactPhoneEntry);
                    fragmentTag = FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING;
                } else if (id == R.id.contact_video_call_button) {
                    CallHelper.createNewVideoCall(context, contactPhoneEntry);
                    return;
                } else {
                    // Taps from any other view id are ignored.
                    return;
                }

                // Only the avatar and message branches reach this line, and both set fragmentTag
                // and args.
                fvc.showFragmentView(fragmentTag.name(), args, true);
            }
        }
    }

    /**
     * Looks up each child view once when the row is inflated, so binding does no findViewById
     * calls.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView contactName;
        public TextView contactPhone;
        public View contactAvatarLayout;
        public ImageView contactAvatarImageView;
        public TextView contactAvatarTextView;
        public ImageView contactCallButton;
        public ImageView contactMessageButton;
        public ImageView contactVideoCallButton;

        public ItemViewHolder(View v) {
            super(v);
            contactName = v.findViewById(R.id.contact_name);
            contactPhone = v.findViewById(R.id.contact_phone);
            contactAvatarLayout = v.findViewById(R.id.avatar_contact_layout);
            contactAvatarImageView = v.findViewById(R.id.avatar_image);
            contactAvatarTextView = v.findViewById(R.id.avatar_initials);
            contactCallButton = v.findViewById(R.id.contact_call_button);
            contactMessageButton = v.findViewById(R.id.contact_message_button);
            contactVideoCallButton = v.findViewById(R.id.contact_video_call_button);
        }
    }

    /**
     * The context is kept for CallHelper, which needs it to start voice and video calls.
     */
    public GroupMessageMembersListAdapter(Context context, ArrayList<ReceiverEntry> list,
                                          GroupMessageMembersController controller) {
        this.context = context;
        this.receiverEntryList = list;
        this.controller = controller;
    }
}
