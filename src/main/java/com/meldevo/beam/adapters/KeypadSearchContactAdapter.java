/*
 * Lists the contacts that match what was typed on the keypad, each row showing a name and a number
 * with the matched part drawn in a highlight color. The avatar column appears only in multi-pane
 * mode, and it is filled from AvatarCache or, on a cache miss, by a BitmapWorkerTask. A row
 * flagged isTopRow is an "add to contacts" entry that opens the contact edit screen. Tapping any
 * other row hands the entry back to KeypadController. The caller replaces the results with
 * setContactSearchList and must then notify the adapter, because that method does not.
 */
package com.meldevo.beam.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.cache.AvatarCache;
import com.meldevo.beam.controllers.KeypadController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.task.contact.list.BitmapWorkerTask;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.views.fragment.ContactEditFragment;
import com.meldevo.utils.AvatarUtils;

import java.util.ArrayList;
import java.util.List;

import oblafen.contacts.ContactSearchEntry;

public class KeypadSearchContactAdapter extends RecyclerView.Adapter<KeypadSearchContactAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<ContactSearchEntry> contactItems;
    private KeypadController keypadController;

    /**
     * Built once from the color resource in the constructor and attached to each highlighted name
     * or number range.
     */
    private final ForegroundColorSpan searchResultColorSpan;

    public KeypadSearchContactAdapter(Context context, KeypadController keypadController) {
        super();
        this.context = context;
        this.keypadController = keypadController;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts empty, so getItemCount is 0 until the first search results are set.
        this.contactItems = new ArrayList<>();
        this.searchResultColorSpan = new ForegroundColorSpan(
                context.getResources().getColor(R.color.contact_picker_selected_text_color));
    }

    public ContactSearchEntry getItem(int position) {
        return contactItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.aa_keypad_contact_search_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ContactSearchEntry contactSearchEntryItem = contactItems.get(position);
        if (contactSearchEntryItem != null) {
            // In single-pane mode the whole avatar column is GONE and no cache lookup or loading
            // task runs.
            if (UICommons.isMultiPaneMode(context)) {
                holder.avatarArea.setVisibility(View.VISIBLE);
                if (contactSearchEntryItem.isTopRow) {
                    // Hidden, not INVISIBLE, so an avatar task still running for the contact this
                    // holder showed before leaves them alone.
                    holder.avatarImage.setVisibility(View.GONE);
                    holder.initialContact.setVisibility(View.GONE);
                    holder.avatarAddToContact.setVisibility(View.VISIBLE);
                } else {
                    holder.avatarAddToContact.setVisibility(View.GONE);
                    // Bitmaps are cached by contact id plus the custom-entry flag, while initials
                    // drawables are cached by display name alone.
                    Bitmap bitmap = AvatarCache.getInstance().getContactAvatar(
                            contactSearchEntryItem.contactId, contactSearchEntryItem.isCustomContactEntry);
                    Drawable initials = AvatarCache.getInstance().getContactInitial(
                            contactSearchEntryItem.displayName);
                    // With neither a cached bitmap nor cached initials, a background task loads
                    // them into this holder's views; a later bind of the holder cancels it or
                    // leaves the views not both INVISIBLE, so it writes into this row only.
                    if (bitmap == null && initials == null) {
                        new BitmapWorkerTask(context, contactSearchEntryItem.contactId,
                                contactSearchEntryItem.isCustomContactEntry, contactSearchEntryItem.displayName,
                                holder.avatarImage, holder.initialContact).execute();
                    } else if (bitmap != null) {
                        // When both are cached the bitmap wins, and the initials view is made
                        // INVISIBLE instead of GONE so the avatar slot keeps its size.
                        holder.initialContact.setVisibility(View.INVISIBLE);
                        holder.avatarImage.setVisibility(View.VISIBLE);
                        holder.avatarImage.setImageBitmap(bitmap);
                    } else {
                        holder.avatarImage.setVisibility(View.INVISIBLE);
                        holder.initialContact.setVisibility(View.VISIBLE);
                        holder.initialContact.setBackground(initials);
                        holder.initialContact.setText(AvatarUtils.getContactInitialsFromDisplayName(
                                contactSearchEntryItem.displayName));
                    }
                }
            } else {
                holder.avatarArea.setVisibility(View.GONE);
            }

            // The top row shows the typed text in the theme red with a fixed "add to contacts"
            // line under it. It has no highlighting.
            if (contactSearchEntryItem.isTopRow) {
                holder.topText.setText(contactSearchEntryItem.displayName);
                holder.topText.setTextColor(context.getResources().getColor(R.color.app_theme_red_color));
                holder.bottomText.setText(R.string.contact_picker_add_to_contacts);
                holder.bottomText.setTextColor(context.getResources().getColor(R.color.keypad_search_item_secondary));
            } else {
                holder.topText.setTextColor(context.getResources().getColor(R.color.keypad_search_item_primary));
                // A null name becomes empty text, so the range check below rejects every range
                // whose end is greater than zero.
                SpannableStringBuilder topTextSpStr = contactSearchEntryItem.displayName != null ?
                        new SpannableStringBuilder(contactSearchEntryItem.displayName)
                        : new SpannableStringBuilder("");
                // The highlight is applied only when a match exists, its end fits in the text and
                // it is not empty. For example, the name "Anna Bell" (length 9) with start 0 and
                // end 4 highlights "Anna", while end 12 would skip highlighting.
                if (contactSearchEntryItem.startIndexInName != -1 &&
                        contactSearchEntryItem.endIndexInName <= topTextSpStr.length() &&
                        contactSearchEntryItem.endIndexInName > contactSearchEntryItem.startIndexInName
                ) {
                    topTextSpStr.setSpan(searchResultColorSpan, contactSearchEntryItem.startIndexInName,
                            contactSearchEntryItem.endIndexInName, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                holder.topText.setText(topTextSpStr);

                SpannableStringBuilder bottomTextSpStr = contactSearchEntryItem.numberFormatted != null ?
                        new SpannableStringBuilder(contactSearchEntryItem.numberFormatted)
                        : new SpannableStringBuilder("");
                if (contactSearchEntryItem.startIndexInNumber != -1 &&
                        contactSearchEntryItem.endIndexInNumber <= bottomTextSpStr.length() &&
                        contactSearchEntryItem.endIndexInNumber > contactSearchEntryItem.startIndexInNumber
                ) {
                    // The span is set before the label is appended. With INCLUSIVE_EXCLUSIVE, text
                    // appended at the span's end is not covered, so " - Mobile" stays in the
                    // normal color even when the match runs to the end of the number.
                    bottomTextSpStr.setSpan(searchResultColorSpan, contactSearchEntryItem.startIndexInNumber,
                            contactSearchEntryItem.endIndexInNumber, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                if (!TextUtils.isEmpty(contactSearchEntryItem.numberLabel)) {
                    bottomTextSpStr.append(" - ");
                    bottomTextSpStr.append(contactSearchEntryItem.numberLabel);
                }
                holder.bottomText.setText(bottomTextSpStr);
                holder.bottomText.setTextColor(context.getResources().getColor(R.color.keypad_bottom_bar_text_color));
            }
            // The lambda captures this bind's entry object, so a tap always acts on the entry
            // shown in the row.
            holder.item.setOnClickListener(view -> {
                if (contactSearchEntryItem.isTopRow) {
                    Bundle args = ContactEditFragment.getAddNumberBundle(
                            contactSearchEntryItem.displayName, null);
                    HomeFragmentsViewsController.getInstance().showFragmentView(
                            FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_EDIT.name(), args, true);
                } else {
                    // Before passing the entry to the keypad, the whole formatted number is marked
                    // as matched. For example, "123-4567" gets 0 to 8. This path requires
                    // numberFormatted to be non-null, unlike the display code above.
                    contactSearchEntryItem.startIndexInNumber = 0;
                    contactSearchEntryItem.endIndexInNumber = contactSearchEntryItem.numberFormatted.length();
                    keypadController.setContactSearchEntry(contactSearchEntryItem);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return contactItems.size();
    }

    /**
     * Replaces the list reference without copying it or calling notifyDataSetChanged.
     */
    public void setContactSearchList(List<ContactSearchEntry> contactItems) {
        this.contactItems = contactItems;
    }

    /**
     * Inner, non-static class because rows are built only by this adapter; it caches the child
     * views looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View avatarArea;
        public ImageView avatarImage;
        public TextView initialContact;
        public View avatarAddToContact;
        public TextView topText, bottomText;
        public View item;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            avatarArea = itemView.findViewById(R.id.avatar_area);
            avatarImage = itemView.findViewById(R.id.avatar_image);
            initialContact = itemView.findViewById(R.id.avatar_initials);
            avatarAddToContact = itemView.findViewById(R.id.avatar_add_to_contact);
            topText = itemView.findViewById(R.id.keypad_contact_search_item_top_text);
            bottomText = itemView.findViewById(R.id.keypad_contact_search_item_bottom_text);
            item = itemView.findViewById(R.id.keypad_contact_search_item);
        }
    }
}
