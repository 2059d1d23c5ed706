/*
 * Shows contact entries from the favorites tab in a RecyclerView with sticky section headers, and
 * colours the part of each name and number that matched the current search. refreshList refills
 * the backing list and forces a full rebind. onBindViewHolder then fills a row from its entry:
 * name, optional number block, an avatar image, initials or the controller's default, and a check
 * mark taken from the controller's handler. Header ids come from the first character of each
 * entry's headerSection, and header text is bound from the entry at the header's position. Row
 * clicks are sent to the controller's contact list handler with the bound position and entry.
 */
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

/**
 * The {@link ContactFavoriteAdapter} class
 *
 */

public class ContactFavoriteAdapter extends RecyclerView.Adapter<ContactFavoriteAdapter.ViewHolder> implements StickyHeaderAdapter {
	private static final String TAG = "ContactFavoriteAdapter";

	private final LayoutInflater inflater;
	private final Context context;
	/**
	 * Built once in the constructor from the contact_picker_selected_text_color resource and used
	 * for both name and number highlights.
	 */
	private final ForegroundColorSpan searchResultColorSpan;
	/**
	 * In PHONE_SELECTION the number block is shown for every row; in CONTACT_SELECTION it is
	 * hidden unless the entry carries a match inside its number.
	 */
	ContactMainFragment.SELECTION_TYPE contactSelectionType;
	private final ContactListController contactListController;
	/**
	 * Held only around refreshList's clear, addAll and notify; binding and header lookups read
	 * contactList without it.
	 */
	private final Object listMutex = new Object();
	/**
	 * refreshList refills this same instance in place, so every read goes through one list.
	 */
	private List<ContactListEntry> contactList;
	/**
	 * Highest position animated so far; starting at -1 lets position 0 fade in on its first bind.
	 */
	private int lastPosition;

	public ContactFavoriteAdapter(Context context, ContactListController contactListController,
								  ContactMainFragment.SELECTION_TYPE contactSelectionType) {
		this.contactList = new ArrayList<>();
		this.lastPosition = -1;

		this.context = context;
		this.contactListController = contactListController;
		this.contactSelectionType = contactSelectionType;

		// The one inflater is shared by the row and header view holder factories.
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.searchResultColorSpan = new ForegroundColorSpan(
				context.getResources().getColor(R.color.contact_picker_selected_text_color));
	}

	/**
	 * Fills every view of a recycled holder from the entry at position, which must be below
	 * getItemCount.
	 */
	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		String numberType;
		String numberFormatted;
		int startIndex;
		int endIndex;
		ContactListEntry contact = contactList.get(position);

		SpannableStringBuilder nameSpannableString;
		// Name
		if (!TextUtils.isEmpty(contact.displayName)) {
			nameSpannableString = new SpannableStringBuilder(contact.displayName);
		} else {
			nameSpannableString = new SpannableStringBuilder("");
		}
		// A name highlight needs an active search and a valid range: both indices at least 0, end
		// not before start, and end within displayName's length. For example, "Anna Berg" with
		// indices 0 and 4 colours "Anna".
		if (!TextUtils.isEmpty(contactListController.getCurrentSearch())
				&& contact.startIndexInName >= 0 && contact.endIndexInName >= 0
				&& contact.endIndexInName >= contact.startIndexInName
				&& contact.endIndexInName <= contact.displayName.length()) {
			// SPAN_INCLUSIVE_EXCLUSIVE makes the range half open, so end is the first character
			// left uncoloured.
			nameSpannableString.setSpan(searchResultColorSpan,
					contact.startIndexInName, contact.endIndexInName,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		holder.nameTextView.setText(nameSpannableString);

		// Number
		if (contactSelectionType == ContactMainFragment.SELECTION_TYPE.PHONE_SELECTION ||
				(contact.startIndexInNumber >= 0 && contact.endIndexInNumber >= 0)) {
			// Reached for every row in phone selection, and otherwise only when both number match
			// indices are at least 0.
			numberFormatted = contact.numberFormatted;
			startIndex = contact.startIndexInNumber;
			endIndex = contact.endIndexInNumber;

			SpannableStringBuilder numberSpannableString;
			// Number
			if (!TextUtils.isEmpty(numberFormatted)) {
				numberSpannableString = new SpannableStringBuilder(numberFormatted);
				// Uses the same bounds rule as the name. For example, "555-0123" with start 4 and
				// end 8 colours "0123".
				if (startIndex >= 0 && endIndex >= 0
						&& endIndex >= startIndex
						&& endIndex <= numberFormatted.length()) {
					numberSpannableString.setSpan(searchResultColorSpan,
							contact.startIndexInNumber, contact.endIndexInNumber,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				holder.numberTextView.setText(numberSpannableString);
				holder.numberTextView.setVisibility(View.VISIBLE);
			} else {
				// An empty number hides only the number text; the type label and the container are
				// still handled below.
				holder.numberTextView.setVisibility(View.GONE);
			}
			// Number type
			numberType = contact.numberTypeLabel;
			if (!TextUtils.isEmpty(numberType)) {
				holder.numberTypeTextView.setText(numberType);
				holder.numberTypeTextView.setVisibility(View.VISIBLE);
			} else {
				holder.numberTypeTextView.setVisibility(View.GONE);
			}
			// The container is shown whenever this branch runs, even when both the number and its
			// label are hidden.
			holder.numberContainer.setVisibility(View.VISIBLE);
		} else if (contactSelectionType == ContactMainFragment.SELECTION_TYPE.CONTACT_SELECTION) {
			// Hides the whole number block for contact selection rows that had no match in their
			// number.
			holder.numberContainer.setVisibility(View.GONE);
		}

		//Avatar
		holder.avatarView.setVisibility(View.INVISIBLE);
		// Both avatar views start hidden so a recycled holder shows nothing from its last entry
		// until one branch below picks one.
		holder.initialsView.setVisibility(View.INVISIBLE);
		// The photo is looked up by contact id plus the custom entry flag, and the initials
		// drawable by display name.
		Bitmap avatar = AvatarCache.getInstance().getContactAvatar(contact.contactId, contact.isCustomContactEntry);
		Drawable initial = AvatarCache.getInstance().getContactInitial(contact.displayName);
		// A cached photo wins over cached initials; when neither is cached, the controller sets
		// both views itself.
		if (avatar == null && initial == null) {
			// Set default contact avatar
			contactListController.setAvatar(contact, holder.avatarView, holder.initialsView);
		} else if(avatar != null) {// Set contact
			holder.initialsView.setVisibility(View.INVISIBLE);
			holder.avatarView.setVisibility(View.VISIBLE);
			holder.avatarView.setImageBitmap(avatar);
		} else if(initial != null) {// Set initial
			// Initial
			holder.avatarView.setVisibility(View.INVISIBLE);
			holder.initialsView.setVisibility(View.VISIBLE);
			holder.initialsView.setBackground(initial);
			// The drawable is only the background; the letters come from AvatarUtils applied to
			// the display name.
			holder.initialsView.setText(
					AvatarUtils.getContactInitialsFromDisplayName(contact.displayName));
		}

		// Checked mark
		holder.checkMark.setVisibility(
				(contactListController.getContactListHandler() != null
						&& contactListController.getContactListHandler().isContactSelected(
								contact)) ? View.VISIBLE : View.GONE);

		// Runs after all views are filled. A new click listener capturing this position and entry
		// then replaces the one left from the holder's last bind.
		setAnimation(holder.container, position);

		// Set click handler
		holder.container.setOnClickListener(new OnItemClickListener(position, contact));
	}

	/**
	 * Header rows use the favorite header layout. Their text is set separately by
	 * onBindHeaderViewHolder.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		return new HeaderViewHolder(inflater.inflate(R.layout.aa_contact_list_favorite_header, parent, false));
	}

	/**
	 * position is a row position, so the header shows the headerSection of that row's entry.
	 */
	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
		((HeaderViewHolder) holder).headerTextView.setText(contactList.get(position).headerSection);
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(inflater.inflate(R.layout.aa_contact_list_item, parent, false));
	}

	@Override
	public int getItemCount() {
		return contactList.size();
	}

	/**
	 * Fades in an item the first time its position is bound
	 *
	 * @param viewToAnimate view of the item to animate
	 * @param position position of the item
	 */
	private void setAnimation(View viewToAnimate, int position) {
		// If the bound view wasn't previously displayed on screen, it's animated
		if (position > lastPosition) {
			Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
			viewToAnimate.startAnimation(animation);
			// Raising lastPosition means scrolling back never replays the fade. For example, after
			// rows 0 to 7 are seen, row 8 fades in but row 3 does not. refreshList does not reset
			// the value, so a refilled list fades only rows beyond the old maximum.
			lastPosition = position;
		}
	}

	/**
	 * The id is the char code of the first character, so "A..." gives 65 and every entry whose
	 * section starts with A shares one header. Each headerSection must hold at least one
	 * character, because charAt(0) is read.
	 */
	@Override
	public long getHeaderId(int position) {
		return contactList.get(position).headerSection.charAt(0);
	}

	/**
	 * This class defines a listener for when an item on the contacts main
	 * list is clicked. It provides the behavior of the click action
	 *
	 */
	private class OnItemClickListener implements View.OnClickListener {
		private final ContactListEntry contact;
		/**
		 * Captured at bind time and sent as is with the click; it is only refreshed when the row
		 * is bound again.
		 */
		private final int position;

		OnItemClickListener(int position, ContactListEntry contact) {
			this.contact = contact;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Log.add(TAG, ": onItemClick");
			// A click is dropped when there is no entry, no controller or no handler to receive
			// it.
			if (contact != null && contactListController != null
					&& contactListController.getContactListHandler() != null) {
				contactListController.getContactListHandler().onContactClicked(position, contact);
			}
		}
	}

	/**
	 * View holder
	 *
	 */
	class ViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Child views are looked up once, when the holder is created from aa_contact_list_item,
		 * and reused on every bind.
		 */
		View container;
		ImageView checkMark;
		ImageView avatarView;
		TextView initialsView;
		TextView nameTextView;
		View numberContainer;
		TextView numberTextView;
		TextView numberTypeTextView;

		public ViewHolder(@NonNull View containerView) {
			super(containerView);
			container = containerView;
			checkMark = container.findViewById(R.id.avatar_contact_check_mark);
			avatarView = container.findViewById(R.id.avatar_contact_image);
			initialsView = container.findViewById(R.id.avatar_contact_initials);
			nameTextView = container.findViewById(R.id.contact_name);
			numberContainer = container.findViewById(R.id.contact_number_container);
			numberTextView = container.findViewById(R.id.contact_number);
			numberTypeTextView = container.findViewById(R.id.contact_number_type);
		}
	}

	/**
	 * Header view holder
	 *
	 */
	class HeaderViewHolder extends RecyclerView.ViewHolder {
		TextView headerTextView;
		HeaderViewHolder(@NonNull View view) {
			super(view);
			headerTextView = view.findViewById(R.id.contact_list_header_title);
		}
	}

	/**
	 * Call this method to refresh the whole list
	 *
	 */
	public void refreshList(List<ContactListEntry> list) {
		Log.add(TAG, ": refreshList");
		// RecyclerView expects notifyDataSetChanged on the main thread, so callers should call
		// refreshList from there.
		synchronized (listMutex) {
			// addAll copies the entry references, so later changes to the caller's list do not
			// reach the adapter until the next refresh.
			contactList.clear();
			contactList.addAll(list);
			notifyDataSetChanged();
		}
	}
}
