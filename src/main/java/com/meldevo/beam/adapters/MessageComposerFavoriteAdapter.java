/*
 * Feeds the favorites grid of the message composer from a list supplied by the caller. Tapping a
 * cell adds that favorite as a recipient token through MessagingController's top bar view. Each
 * bind first asks MessagingController whether favorites are still loading, and if so returns the
 * cell unfilled. Avatars come from AvatarCache: a cached photo wins over a cached initials
 * drawable, and when neither is cached the controller is asked to load one into the cell's views.
 */
package com.meldevo.beam.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.cache.AvatarCache;
import com.meldevo.beam.controllers.MessagingController;
import com.meldevo.utils.AvatarUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.StringUtils;

import java.util.ArrayList;

import oblafen.contacts.ContactFavoriteEntry;
import oblafen.contacts.ContactPhoneEntry;

public class MessageComposerFavoriteAdapter extends BaseAdapter {

    private static final String TAG = "MessageComposerFavoriteAdapter";

    private final LayoutInflater inflater;

    /**
     * Kept by reference, so changes the caller makes to this list show up in the grid after
     * notifyDataSetChanged.
     */
    private final ArrayList<ContactFavoriteEntry> list;
    private final MessagingController messagingController;

    public MessageComposerFavoriteAdapter(final Context ctx, MessagingController messagingController, final ArrayList<ContactFavoriteEntry> list) {
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.list = list;

        this.messagingController = messagingController;
    }

    public static class ViewHolder {

        public TextView displayNameText;

        public ImageView avatarImage;
        public TextView avatarInitials;
    }

    @Override
    public int getCount() {
        // Returns 1 for an empty list, as the search adapter does, but here no placeholder text is
        // set for that cell.
        return list.size() > 0 ? list.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        try {
            ViewHolder holder;

            if (vi == null) {
                vi = inflater.inflate(R.layout.aa_contact_picker_favorite_grid_item, null);
                holder = new ViewHolder();

                holder.displayNameText = (TextView) vi.findViewById(R.id.display_name_text);

                // Favorite avatar
                holder.avatarImage = vi.findViewById(R.id.avatar_image);
                holder.avatarInitials = vi.findViewById(R.id.avatar_initials);

                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            // While favorites are loading, the cell is returned as it was inflated or recycled:
            // its content is not updated and no new click listener is attached.
            if (!messagingController.isLoadingFavoriteSearch()) {
                Drawable avatarInitialsDrawable;
                Bitmap avatarBitmap;

                // Both avatar views are hidden first, so a recycled cell never shows the previous
                // contact's avatar next to the new name.
                holder.avatarInitials.setVisibility(View.INVISIBLE);
                holder.avatarImage.setVisibility(View.INVISIBLE);

                // Get ContactFavoriteEntry
                ContactFavoriteEntry contact_favorite_entry = list.get(position);
                String displayName;

                // Set display name
                displayName = contact_favorite_entry.getDisplayNameToShow();

                displayName = StringUtils.getShortenName(displayName);

                holder.displayNameText.setText(displayName);

                // Get bitmap avatar
                avatarBitmap = AvatarCache.getInstance().getFavoriteAvatar(contact_favorite_entry.contactId, contact_favorite_entry.isCustomContactEntry);

                // Get initial avatar
                avatarInitialsDrawable = AvatarCache.getInstance().getFavoriteInitial(contact_favorite_entry.contactId);

                // With neither a photo nor initials cached, the controller loads the avatar
                // straight into this cell's views, and the force flag is set to true.
                if (avatarBitmap == null && avatarInitialsDrawable == null) {
                    // Force load the contact avatar when contact is not found in cache
                    messagingController.setAvatar(contact_favorite_entry, holder.avatarImage, holder.avatarInitials, true);
                } else {
                    // A photo takes priority; the initials view is shown only when no photo is
                    // cached.
                    if (avatarBitmap != null) {
                        holder.avatarImage.setVisibility(View.VISIBLE);
                        holder.avatarImage.setImageBitmap(avatarBitmap);
                    } else if (avatarInitialsDrawable != null) {
                        holder.avatarInitials.setVisibility(View.VISIBLE);
                        holder.avatarInitials.setBackground(avatarInitialsDrawable);

                        // The initials come from the raw displayName field, not from the shortened
                        // name shown in the cell.
                        holder.avatarInitials.setText(AvatarUtils.getContactInitialsFromDisplayName(contact_favorite_entry.displayName));
                    }
                }

                // Set on click listener to add the contact to the recipients
                vi.setOnClickListener(new OnItemClickListener(position));
            }
        } catch (Exception e) {
            // Binding errors are logged and the cell is returned as far as it was filled.
            Log.printStackTrace(e);
        }

        return vi;
    }

    /**
     * Reads the entry at tap time by the stored position; a ContactFavoriteEntry is assigned to
     * ContactPhoneEntry here, so it can be passed to the same add-token call that the search
     * adapter uses.
     */
    private class OnItemClickListener implements View.OnClickListener {
        private final int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            Log.add(TAG, ": onClick: position: " + mPosition);

            ContactPhoneEntry contactPhoneEntry = list.get(mPosition);

            if (contactPhoneEntry != null) {
                messagingController.getMessagingTopBarView().addContactToCompletionViewSelectBox(contactPhoneEntry, false);
            }
        }
    }
}
