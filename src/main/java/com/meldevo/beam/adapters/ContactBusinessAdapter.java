package com.meldevo.beam.adapters;

import sticky.header.recycler.StickyHeaderAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.cache.AvatarCache;
import com.meldevo.beam.controllers.ContactListController;
import com.meldevo.beam.views.fragment.ContactMainFragment;
import com.meldevo.utils.AvatarUtils;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.contacts.ContactListEntry;

public class ContactBusinessAdapter extends RecyclerView.Adapter<ContactBusinessAdapter.ViewHolder> implements StickyHeaderAdapter {

    private final String TAG = ContactBusinessAdapter.class.getSimpleName();

    // The list backing the adapter, guarded by listMutex when it is replaced
    private final Object listMutex = new Object();
    private List<ContactListEntry> contactList = new ArrayList<>();

    private final LayoutInflater inflater;
    private final Context context;
    private final ContactListController contactListController;
    ContactMainFragment.SELECTION_TYPE contactSelectionType;

    private final ForegroundColorSpan searchResultColorSpan;

    public ContactBusinessAdapter(Context context, ContactListController contactListController, ContactMainFragment.SELECTION_TYPE eContactSelectionType) {
        this.context                    = context;
        this.contactListController      = contactListController;
        this.contactSelectionType       = eContactSelectionType;
        // The inflater is taken from the given context, so the row layouts are inflated with that
        // context.
        this.inflater                   = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        // The highlight span is built once and reused for every row's name and number.
        this.searchResultColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.contact_picker_selected_text_color));
    }

    // Highest position animated so far; rows are only animated the first time they appear
    private int lastPosition = -1;
    private void setAnimation( View viewToAnimate, int position ) {
        // If the bound view wasn't previously displayed on screen, it's animated
        int parentPosition = position;

        // Here is when we animate ...
        if ( parentPosition > lastPosition ) {
            // lastPosition only grows, so scrolling back to earlier rows does not fade them again.
            // For example, after binding positions 0 to 9, re-binding position 4 is not animated.
            Animation animation = AnimationUtils.loadAnimation( context, android.R.anim.fade_in );
            viewToAnimate.startAnimation( animation );
            lastPosition = parentPosition;
        }
    }

    @Override
    public int getItemCount() {return contactList.size();}
    @Override
    public long getHeaderId(int position) {return contactList.get(position).headerSection.charAt(0);}

    //The header interface needs us to create, then populate, a viewholder for the header
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(inflater.inflate(R.layout.aa_contact_list_item_header, parent, false));
    }
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((HeaderViewHolder)holder).headerTextView.setText(contactList.get(position).headerSection);
    }
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerTextView;

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);

            headerTextView = itemView.findViewById(R.id.contact_list_header_title);
        }
    }

    //The viewholder for each rows display
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.aa_contact_list_item, parent, false));
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView checkMark;
        ImageView avatarView;
        TextView initialsView;
        TextView nameTextView;
        View numberContainer;
        TextView numberTextView;
        TextView numberTypeTextView;

        ViewHolder(View itemView) {
            super(itemView);

            container = itemView;
            checkMark = container.findViewById(R.id.avatar_contact_check_mark);
            avatarView = container.findViewById(R.id.avatar_contact_image);
            initialsView = container.findViewById(R.id.avatar_contact_initials);
            nameTextView = container.findViewById(R.id.contact_name);
            numberContainer = container.findViewById(R.id.contact_number_container);
            numberTextView = container.findViewById(R.id.contact_number);
            numberTypeTextView = container.findViewById(R.id.contact_number_type);
        }
    }

    //This is configuring the viewholder each list row
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ContactListEntry entry = contactList.get(position);

        if (entry != null) {

            //Create a spannable (attributed) string for the display name and highlight search results
            // attributed strings allow mixing type, style, and color.
            SpannableStringBuilder contactNum = null;

            SpannableStringBuilder contactName;
            if (!TextUtils.isEmpty(entry.displayName)) {
                contactName = new SpannableStringBuilder(entry.displayName);
            }else {
                // An empty builder keeps the name view's text non-null when the contact has no
                // display name.
                contactName = new SpannableStringBuilder("");
            }

            //If a search is active and the match lies within the display name, highlight it in the name
            if (!TextUtils.isEmpty(contactListController.getCurrentSearch()) && entry.startIndexInName >= 0 && entry.endIndexInName >= 0 && entry.endIndexInName >= entry.startIndexInName && entry.endIndexInName <= entry.displayName.length()) {
                // SPAN_INCLUSIVE_EXCLUSIVE colors from start up to, but not including, end. For
                // example, start 2 and end 5 highlight characters 2, 3 and 4.
                contactName.setSpan(searchResultColorSpan, entry.startIndexInName, entry.endIndexInName, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            holder.nameTextView.setText(contactName);

            // Show the number fields for phone selection, or when the search matched the number
            if (contactSelectionType == ContactMainFragment.SELECTION_TYPE.PHONE_SELECTION || (entry.startIndexInNumber >= 0 && entry.endIndexInNumber >= 0)) {
                if (!TextUtils.isEmpty(entry.numberFormatted)) {
                    contactNum = new SpannableStringBuilder(entry.numberFormatted);
                    // The same range checks as for the name apply here, measured against the
                    // formatted number rather than the raw one.
                    if (entry.startIndexInNumber >= 0 && entry.endIndexInNumber >= 0 && entry.endIndexInNumber >= entry.startIndexInNumber && entry.endIndexInNumber <= entry.numberFormatted.length()) {
                        // Add the search highlight to this view
                        contactNum.setSpan(searchResultColorSpan, entry.startIndexInNumber, entry.endIndexInNumber, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    holder.numberTextView.setText(contactNum);
                    holder.numberTextView.setVisibility(View.VISIBLE);
                } else {
                    holder.numberTextView.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(entry.numberTypeLabel)) {
                    holder.numberTypeTextView.setText(entry.numberTypeLabel);
                    holder.numberTypeTextView.setVisibility(View.VISIBLE);
                } else {
                    holder.numberTypeTextView.setVisibility(View.GONE);
                }

                holder.numberContainer.setVisibility(View.VISIBLE);
            // Contact selection without a number match hides the number fields
            } else if (contactSelectionType == ContactMainFragment.SELECTION_TYPE.CONTACT_SELECTION) {
                holder.numberContainer.setVisibility(View.GONE);
            }

            // deal with avatar images
            holder.avatarView.setVisibility(View.INVISIBLE);
            holder.initialsView.setVisibility(View.INVISIBLE);

            boolean needsCustomAvatar = entry.isCustomContactEntry;

            Bitmap portraitImage = AvatarCache.getInstance().getContactAvatar(entry.contactId, needsCustomAvatar);
            Drawable initialsBackground = AvatarCache.getInstance().getContactInitial(entry.displayName);

            //If nothing was found in the cache, let the controller set the avatar
            if (portraitImage == null && initialsBackground == null) {
                // On a cache miss the controller receives the views and fills them itself, so this
                // bind leaves them hidden.
                contactListController.setAvatar(entry, holder.avatarView, holder.initialsView);
            }
            else {
                //Avatar image was found, populate UI
                if (portraitImage != null) {
                    // A portrait takes priority over initials when both are cached.
                    holder.initialsView.setVisibility(View.INVISIBLE);
                    holder.avatarView.setVisibility(View.VISIBLE);
                    holder.avatarView.setImageBitmap(portraitImage);
                }
                //Initials was found, populate UI
                else if (initialsBackground != null) {
                    holder.avatarView.setVisibility(View.INVISIBLE);

                    holder.initialsView.setVisibility(View.VISIBLE);
                    holder.initialsView.setBackground(initialsBackground);
                    // The initials text is derived from the display name, the same key used to
                    // look up the background.
                    holder.initialsView.setText(AvatarUtils.getContactInitialsFromDisplayName(entry.displayName));
                }
            }

            //Check if the contact entry is selected. If so, show the select checkmark
            holder.checkMark.setVisibility((contactListController.getContactListHandler() != null && contactListController.getContactListHandler().isContactSelected(entry) ? View.VISIBLE : View.GONE));

            //Fade in rows that have not been shown before
            setAnimation(holder.container, position);

            // now the click method
            holder.container.setOnClickListener(new OnItemClickListener( position, entry ));

        }
    }

    //item row click listener for viewholder
    private class OnItemClickListener implements View.OnClickListener {
        private final ContactListEntry contact;
        private final int position;

        OnItemClickListener( int position, ContactListEntry contact) {
            this.contact = contact;
            this.position = position;
        }

        @Override
        public void onClick( View v ) {
            Log.add(TAG, ": onItemClick");
            // Clicks are ignored while no handler is attached.
            if (contact != null && contactListController != null && contactListController.getContactListHandler() != null) {
                //Notify the handler that a contact, row, was clicked
                contactListController.getContactListHandler().onContactClicked(position, contact);
            }
        }
    }

    // Replaces the adapter's contacts with the given list and refreshes the view
    public void refreshList(List<ContactListEntry> list) {
        Log.add(TAG, ": refreshList");

        synchronized (listMutex) {
            // The list is cleared and refilled in place rather than replaced, so the adapter keeps
            // its own list. Later changes to the caller's list are not seen here, and list must
            // not be null.
            contactList.clear();
            contactList.addAll(list);
            // A full data-set change is reported because any row may have changed. The header ids
            // are recomputed from the new entries.
            notifyDataSetChanged();
        }
    }
}
