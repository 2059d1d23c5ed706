/*
 * Feeds a RecyclerView with call history entries, grouped under sticky day headers, with rows that
 * can be swiped. Each entry gets one of two row layouts: an expandable row for ordinary calls that
 * have a number to show, and a simple row for voicemail, conference, emergency, unknown-number and
 * legacy voicemail entries. Binding fills in the name with any search match highlighted, the
 * subtitle, the direction icon and the avatar, and asks the shared controller to mark new entries
 * as read. Expansion state is kept in a map keyed by row id, so a recycled holder opens or closes
 * to match its entry, and expanding one row first collapses all the others.
 */
package com.meldevo.beam.adapters;

import sticky.header.recycler.StickyHeaderAdapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.meldevo.beam.R;
import com.meldevo.beam.cache.AvatarCache;
import com.meldevo.beam.controllers.CallHistoryController;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.viewhelper.AnimationHelper;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.AvatarUtils;
import com.meldevo.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import oblafen.callhistory.CallHistoryEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.contacts.db.ContactsDBHelper;
import oblafen.uce.VideoCallingState;

import org.joda.time.DateTime;

/**
 * Serves both row types and the sticky headers through getHeaderId and the header holder methods.
 * As a touch listener on every row it records the last touch-down point, and long-click callbacks
 * pass that point on.
 */
public class CallHistoryAdapter extends RecyclerSwipeAdapter<ViewHolder> implements StickyHeaderAdapter, View.OnTouchListener
{
	/**
	 * View type values returned by getItemViewType and checked by onCreateViewHolder; any other
	 * value also gets the simple layout.
	 */
	public static final int            SIMPLE_VIEW_TYPE_CONTENT     = 1;
	public static final int            EXPANDABLE_VIEW_TYPE_CONTENT = 0;
	private static final String        TAG                          = "CallHistoryAdapter";
	private final        Context       context;
	/**
	 * The caller's list is used by reference. Adapter positions index straight into it, and
	 * binding writes back to its entries (numberLabel, date, millisStartOfDay, isNew).
	 */
	private final        ArrayList<CallHistoryEntry> callHistoryEntryList;
	/**
	 * Built once in the constructor and applied to whichever part of a name or number matched a
	 * search.
	 */
	private final        ForegroundColorSpan searchResultColorSpan;
	/**
	 * Maps an entry's rowId to the holder currently showing it expanded. Binding reads it to
	 * reopen or close recycled holders, and collapseExpandedViews empties it.
	 */
	private Map<Long, CallHistoryExpandableViewHolder> expandedRowIds;
	private CallItemClickListener              callItemClickListener;
	/**
	 * Used only for dates older than yesterday. It gives the full weekday name, then two-digit
	 * month, day and year, in the default locale.
	 */
	private SimpleDateFormat                   dateFormatter;
	/**
	 * Highest position that has faded in so far. It starts at -1 so that position 0 animates on
	 * its first bind.
	 */
	private int  lastPosition = -1;
	/**
	 * Coordinates of the last ACTION_DOWN, relative to the view that was touched. They are shared
	 * by all rows and handed to onLongClickItem.
	 */
	private float x, y;

	/**
	 * Constructor for the call history list view
	 *
	 * @param context
	 * @param callHistoryEntryList
	 * @param callItemClickListener
	 */
	public CallHistoryAdapter(final Context context, final ArrayList<CallHistoryEntry> callHistoryEntryList,
							  final CallItemClickListener callItemClickListener)
	{
		Log.add(TAG, ": CallHistoryAdapter creation");

		this.context = context;

		this.expandedRowIds = new HashMap<Long, CallHistoryExpandableViewHolder>();

		this.callHistoryEntryList = callHistoryEntryList;

		this.callItemClickListener = callItemClickListener;

		// Single mode in the swipe library keeps at most one row swiped open; opening one closes
		// the others.
		this.mItemManger.setMode(com.daimajia.swipe.util.Attributes.Mode.Single);

		this.dateFormatter = new SimpleDateFormat("EEEE, MM/dd/yy");

		// The highlight colour is resolved once here rather than on every bind.
		this.searchResultColorSpan = new ForegroundColorSpan(context.getResources()
				.getColor(R.color.contact_picker_selected_text_color));
	}

	/**
	 * Returns the date title for a call history entry.
	 *
	 * @param millisSinceEpoch
	 * @return
	 */
	private String getTitleForDateGroup(long millisSinceEpoch)
	{
		String title;
		// Picks the header text. The localized "today" and "yesterday" strings take priority, and
		// any other day is formatted through dateFormatter.
		if (UICommons.isToday(millisSinceEpoch))
		{
			title = context.getString(R.string.call_history_date_group_today);
		}
		else if (UICommons.isYesterday(millisSinceEpoch))
		{
			title = context.getString(R.string.call_history_date_group_yesterday);
		}
		else
		{
			Date date = new Date(millisSinceEpoch);
			title = dateFormatter.format(date);
		}
		return title;
	}

	/**
	 * Handles setting the status of the expanded view options for the contact represented by the
	 * specified CallHistoryEntry.
	 *
	 * @param callHistoryEntry
	 * @param viewHolder
	 */
	private void handleCallHistoryExpandedOptions(final CallHistoryEntry callHistoryEntry,
												  final CallHistoryExpandableViewHolder viewHolder)
	{
		// A new facade is created on each call. The first contact whose number matches the entry's
		// normalized number decides which actions are offered.
		final ContactsDBFacade dbFacade = new ContactsDBFacade(context);

		final DBContactPhoneEntry dbContactPhoneEntry = dbFacade.getFirstContactFoundWithNumber(
				callHistoryEntry.normalizedNumber);
		final boolean isContactInDatabase = (dbContactPhoneEntry != null);
		// True only when a contact was found and it is not yet starred, so add-to-favourites is
		// offered only for saved, unstarred contacts.
		final boolean isFavoriteContact   = (isContactInDatabase && !dbContactPhoneEntry.isStarred);

		viewHolder.viewContactButton.setVisibility(isContactInDatabase ? View.VISIBLE : View.GONE);

		viewHolder.shareContactButton.setVisibility(isContactInDatabase ? View.VISIBLE : View.GONE);

		if (isFavoriteContact)
		{
			viewHolder.addToFavoriteButton.setVisibility(View.VISIBLE);
			viewHolder.addToFavoriteButton.setClickable(true);
			// Height is set back to the full dimension because handleOnClickAddToFavorites shrinks
			// the button to 1 px; without this a recycled holder would keep the shrunken button.
			viewHolder.addToFavoriteButton.getLayoutParams().height = context.getResources()
					.getDimensionPixelSize(R.dimen.call_history_action_button_height);
		}
		else
		{
			viewHolder.addToFavoriteButton.setVisibility(View.GONE);
		}
		// Add-to-existing and create-contact appear only for numbers with no saved contact, the
		// reverse of the view and share buttons.
		viewHolder.addToExistingButton.setVisibility(!isContactInDatabase ? View.VISIBLE : View.GONE);

		viewHolder.createContactButton.setVisibility(!isContactInDatabase ? View.VISIBLE : View.GONE);

		final VideoCallingState vcServiceState = VerizonSDK.getInstance()
				.getContactManager()
				.getVideoCallingServiceState(callHistoryEntry.normalizedNumber);
		// Video calling is offered when the number's service state is at least VIDEO_CALL_CAPABLE.
		// INVISIBLE, unlike GONE, keeps the button's space so the other buttons stay in place.
		final boolean vcSupported = vcServiceState.isAtLeast(VideoCallingState.VIDEO_CALL_CAPABLE);

		if (vcSupported)
		{
			viewHolder.videoCallButton.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.videoCallButton.setVisibility(View.INVISIBLE);
		}
	}

	private void handleOnClick(final View deleteCheckMarkImageView, final int position, Runnable runnable)
	{
		// getAdapterPosition can be negative or stale while a holder is detached or moving, so
		// taps outside the list range do nothing.
		if (callHistoryEntryList.size() > 0 && position >= 0 && position < callHistoryEntryList.size())
		{
			// In multi-delete mode a tap toggles selection and never runs the row's own action.
			if (CallHistoryController.getInstance().isMultiDeleteVisible())
			{
				// Legacy voicemail rows cannot be picked for deletion.
				if (!callHistoryEntryList.get(position).isLegacyVoicemailEntry)
				{
					// The check mark's current visibility is treated as the selection state here.
					// Binding restores it from the controller's isCallHistoryEntrySelected.
					final boolean itemSelected = (deleteCheckMarkImageView.getVisibility() == View.VISIBLE);
					if (itemSelected)
					{
						deleteCheckMarkImageView.setVisibility(View.GONE);
						callItemClickListener.onDeselectToDelete(position);
					}
					else
					{
						deleteCheckMarkImageView.setVisibility(View.VISIBLE);

						callItemClickListener.onSelectToDelete(position);
					}
				}
			}
			else
			{
				// Outside multi-delete mode the caller's action runs, such as opening the contact
				// or toggling expansion.
				if (runnable != null)
				{
					runnable.run();
				}
			}
		}
	}

	/**
	 * Sets the content and collapse/expand state of the specified viewholder for the
	 * specified CallHistoryEntry.
	 *
	 * @param viewHolder
	 * @param callHistoryEntry
	 * @param position
	 */
	private void onBindCallHistoryExpandableViewHolder(final CallHistoryExpandableViewHolder viewHolder,
													   final CallHistoryEntry callHistoryEntry,
													   final int position)
	{
		Bitmap  avatarBitmap;
		Drawable contactInitialsIcon;

		// Both avatar views are hidden first because the holder is recycled; only the one chosen
		// further down is made visible again.
		viewHolder.avatarImageView.setVisibility(View.INVISIBLE);
		viewHolder.initialsTextView.setVisibility(View.INVISIBLE);

		// Brings a recycled holder in line with expandedRowIds. A tracked row whose panel is
		// hidden is force-expanded without animation, and an untracked row whose panel is showing
		// is force-collapsed without animation.
		if (expandedRowIds.containsKey(callHistoryEntry.rowId) && viewHolder.expandedContainer.getVisibility() == View.GONE)
		{
			viewHolder.expandLayout(true);
		}
		else if (!expandedRowIds.containsKey(callHistoryEntry.rowId) && viewHolder.expandedContainer.getVisibility() == View.VISIBLE)
		{
			viewHolder.collapseLayout(true, false);
		}

		// The expand and collapse animations leave a fixed pixel height, so the height goes back
		// to WRAP_CONTENT on each bind.
		viewHolder.expandedContainer.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;

		final String displayName = callHistoryEntry.getDisplayNameToShow();
		SpannableStringBuilder boldName;
		if (!TextUtils.isEmpty(displayName))
		{
			boldName = new SpannableStringBuilder(displayName);
		}
		else
		{
			boldName = new SpannableStringBuilder("");
		}

		// Highlights only when the indices form a valid range inside the name. For example, start
		// 2 and end 5 on "Alexander" colours "exa", because the end index is exclusive.
		if (callHistoryEntry.startIndexInName >= 0 && callHistoryEntry.endIndexInName >= 0 && (callHistoryEntry
				.endIndexInName >= callHistoryEntry.startIndexInName) && callHistoryEntry.endIndexInName <= displayName
				.length())
		{
			boldName.setSpan(searchResultColorSpan, callHistoryEntry.startIndexInName, callHistoryEntry.endIndexInName,
					SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		viewHolder.nameTextView.setText(boldName);

		// The number line shows only when the entry's raw displayName field is non-empty, which is
		// a different check from the computed name shown above.
		if (TextUtils.isEmpty(callHistoryEntry.displayName))
		{
			viewHolder.phoneTextView.setVisibility(View.GONE);
		}
		else
		{
			SpannableStringBuilder boldNumber;
			if (!TextUtils.isEmpty(callHistoryEntry.formattedNumber))
			{
				boldNumber = new SpannableStringBuilder(callHistoryEntry.formattedNumber);
			}
			else
			{
				boldNumber = new SpannableStringBuilder("");
			}

			int filterColor;
			// Same range check on the formatted number. A match also tints the expand caret with
			// the highlight colour; otherwise the caret is tinted black.
			if (callHistoryEntry.startIndexInNumber >= 0 && callHistoryEntry.endIndexInNumber >= 0 && (callHistoryEntry
					.endIndexInNumber >= callHistoryEntry.startIndexInNumber) && callHistoryEntry.endIndexInNumber <=
					callHistoryEntry.formattedNumber.length())
			{
				boldNumber.setSpan(searchResultColorSpan, callHistoryEntry.startIndexInNumber,
						callHistoryEntry.endIndexInNumber, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
				filterColor = context.getResources().getColor(R.color.contact_picker_selected_text_color);
			}
			else
			{
				filterColor = context.getResources().getColor(R.color.black);
			}
			viewHolder.expandedLayoutIndicator.setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);

			viewHolder.phoneTextView.setText(boldNumber);
			viewHolder.phoneTextView.setVisibility(View.VISIBLE);
		}

		String timeText = UICommons.getCallHistoryDateText(context, callHistoryEntry);
		viewHolder.timeTextView.setText(timeText);

		int    callIconResource;
		String text = "";
		// For transfer entries, extraContent should hold two fields split by ";". For example,
		// "transfer;1234" gives the transfer icon and the text "<transfer_to string> 1234". Any
		// other first field leaves the icon at 0 and the text empty.
		if (callHistoryEntry.isTransferCall)
		{
			final String[] transferInfoArray = callHistoryEntry.extraContent.split(";");
			if (transferInfoArray.length == 2)
			{
				if (transferInfoArray[0].equals("transfer"))
				{
					callIconResource = R.drawable.aa_icon_log_call_transfered;
					text = context.getString(R.string.call_history_transfer_to) + " " + transferInfoArray[1];
				}
				else
				{
					callIconResource = 0;
				}

				// An entry that is already read gets the normal background. A new one gets the
				// highlighted background, and the controller is asked to mark it read with the
				// value 5000.
				if (!callHistoryEntry.isNew)
				{
					viewHolder.container.setBackground(context.getResources()
							.getDrawable(R.drawable.call_history_background_selector));
				}
				else
				{
					viewHolder.container.setBackground(context.getResources()
							.getDrawable(R.drawable.call_history_background_new_selector));
					CallHistoryController.getInstance()
							.readNewCallLog(context, callHistoryEntry.rowId, 5000);
				}
			}
			else
			{
				callIconResource = 0;
			}
		}
		else if (callHistoryEntry.isCallParkCall || callHistoryEntry.isCallParkRetrieveCall)
		{
			// Park entries use the same two-field extraContent layout. "callpark" and
			// "groupcallpark" pick the parked strings and "call_park_retrieve" picks the retrieved
			// string; any other feature sets the icon to 0 and keeps the text empty.
			final String[] featureInfoArray = callHistoryEntry.extraContent.split(";");
			if (featureInfoArray.length == 2)
			{
				callIconResource = R.drawable.aa_icon_call_action_park_call;

				final String feature = featureInfoArray[0];
				if ((feature.equals("callpark")) || (feature.equals("groupcallpark")))
				{
					text = feature.equals("callpark") ? context
							.getString(R.string.call_history_parked_call) : context.getString(R.string.call_history_parked_call_group);
				}
				else if (feature.equals("call_park_retrieve"))
				{
					text = context.getString(R.string.call_history_retrieved_parked_call);
				}
				else
				{
					callIconResource = 0;
				}

				if (callHistoryEntry.isNew)
				{
					viewHolder.container.setBackground(context.getResources()
							.getDrawable(R.drawable.call_history_background_new_selector));
					CallHistoryController.getInstance()
							.readNewCallLog(context, callHistoryEntry.rowId, 5000);
				}
				else
				{
					viewHolder.container.setBackground(context.getResources()
							.getDrawable(R.drawable.call_history_background_selector));
				}

				viewHolder.subtitleTexview.setTextColor(context.getResources()
						.getColor(R.color.call_history_subtitle_text_color));
			}
			else
			{
				callIconResource = 0;
			}
		}
		else
		{
			// The label is recomputed from numberType on each bind and stored back on the entry,
			// so the subtitle below always matches the current type.
			callHistoryEntry.numberLabel = ContactsDBHelper.getPhoneTypeStringFromInt(callHistoryEntry.numberType);
			// When a label exists the subtitle uses the label format, for example the called-to
			// string filled with the phone type. Types other than called, missed and received fall
			// back to the received text and incoming icon.
			if (callHistoryEntry.type == CallHistoryEntry.CALL_TYPE.CALLED)
			{
				text = !TextUtils.isEmpty(callHistoryEntry.numberLabel) ? context
						.getString(R.string.call_history_called_to, callHistoryEntry.numberLabel) : context
						.getString(R.string.call_history_called);
				callIconResource = R.drawable.aa_ic_call_log_outgoing;
			}
			else if (callHistoryEntry.type == CallHistoryEntry.CALL_TYPE.MISSED)
			{
				text = !TextUtils.isEmpty(callHistoryEntry.numberLabel) ? context
						.getString(R.string.call_history_missed_from, callHistoryEntry.numberLabel) : context
						.getString(R.string.call_history_missed);
				callIconResource = R.drawable.aa_ic_call_log_missed;
			}
			else if (callHistoryEntry.type == CallHistoryEntry.CALL_TYPE.RECEIVED)
			{
				text = !TextUtils.isEmpty(callHistoryEntry.numberLabel) ? context
						.getString(R.string.call_history_received_from, callHistoryEntry.numberLabel) : context
						.getString(R.string.call_history_received);
				callIconResource = R.drawable.aa_ic_call_log_incoming;
			}
			else
			{
				text = context.getString(R.string.call_history_received);
				callIconResource = R.drawable.aa_ic_call_log_incoming;
			}

			// Only a new missed call gets the special subtitle colour; every other case resets the
			// colour, since the holder may be recycled.
			if (callHistoryEntry.type == CallHistoryEntry.CALL_TYPE.MISSED && callHistoryEntry.isNew)
			{
				viewHolder.subtitleTexview.setTextColor(context.getResources()
						.getColor(R.color.call_history_subtitle_new_missed_text_color));
			}
			else
			{
				viewHolder.subtitleTexview.setTextColor(context.getResources()
						.getColor(R.color.call_history_subtitle_text_color));
			}

			// Ordinary calls always get the normal background. Their new state shows only through
			// the subtitle colour.
			viewHolder.container.setBackground(context.getResources()
					.getDrawable(R.drawable.call_history_background_selector));
			// New missed calls are marked read with the value 5000 and other new calls with 10, so
			// a missed call keeps its new styling for longer.
			if (callHistoryEntry.isNew)
			{
				if (callHistoryEntry.type == CallHistoryEntry.CALL_TYPE.MISSED)
				{
					CallHistoryController.getInstance()
							.readNewCallLog(context, callHistoryEntry.rowId, 5000);
				}
				else
				{
					CallHistoryController.getInstance()
							.readNewCallLog(context, callHistoryEntry.rowId, 10);
				}
			}
		}

		// The contact id from the lookup URI, narrowed to int, is the cache key. A cached bitmap
		// wins over the cached initials drawable, and when neither is cached the controller fills
		// the avatar views itself.
		final long avatarId  = ContactsDBHelper.getContactIdFromLookupUri(callHistoryEntry.lookupUri);

		avatarBitmap = AvatarCache.getInstance().getMainTabsAvatar((int) avatarId);

		contactInitialsIcon = AvatarCache.getInstance().getMainTabsInitial(displayName);

		if (avatarBitmap != null || contactInitialsIcon != null)
		{
			if (avatarBitmap != null)
			{
				viewHolder.avatarImageView.setVisibility(View.VISIBLE);
				// The previous drawable is cleared before the bitmap is set, so a recycled image
				// view starts empty.
				viewHolder.avatarImageView.setImageDrawable(null);
				viewHolder.avatarImageView.setImageBitmap(avatarBitmap);
			}
			else
			{
				viewHolder.initialsTextView.setVisibility(View.VISIBLE);
				viewHolder.initialsTextView.setBackground(contactInitialsIcon);
				viewHolder.initialsTextView.setText(AvatarUtils.getContactInitialsFromDisplayName(displayName));
			}
		}
		else
		{
			CallHistoryController.getInstance()
					.setAvatar(callHistoryEntry, viewHolder.avatarImageView, viewHolder.initialsTextView);
		}

		viewHolder.subtitleTexview.setText(text);

		viewHolder.callDirectionIcon.setImageDrawable(context.getDrawable(callIconResource));

		// Swiping is turned off while multi-delete is showing, so a swipe cannot compete with tap
		// selection.
		viewHolder.swipeLayout.setSwipeEnabled(!CallHistoryController.getInstance().isMultiDeleteVisible());

		setAnimation(viewHolder.container, position);

		// Expanded actions are refreshed only when the panel is visible; expandLayout refreshes
		// them when it opens the panel.
		if (viewHolder.expandedContainer.getVisibility() == View.VISIBLE)
		{
			handleCallHistoryExpandedOptions(callHistoryEntry, viewHolder);
		}

		// The check mark comes from the controller's selection set, so a recycled holder shows the
		// selection of its new entry.
		boolean callHistoryEntrySelected = CallHistoryController.getInstance()
				.isCallHistoryEntrySelected(callHistoryEntry.rowId);
		if (callHistoryEntrySelected)
		{
			viewHolder.deleteCheckMark.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.deleteCheckMark.setVisibility(View.GONE);
		}

		// The listener only records the touch-down point and returns false, so clicks and long
		// clicks on these views still fire.
		viewHolder.avatarContainer.setOnTouchListener(this);
		viewHolder.container.setOnTouchListener(this);
	}

	/**
	 * Sets the content of the specified viewholder for the
	 * specified CallHistoryEntry.
	 *
	 * @param viewHolder
	 * @param callHistoryEntry
	 * @param position
	 */
	private void onBindCallHistorySimpleViewHolder(final CallHistorySimpleViewHolder viewHolder,
												   final CallHistoryEntry callHistoryEntry,
												   final int position)
	{
		Bitmap  avatarBitmap;
		Drawable contactInitialsIcon;

		// Same multi-delete rule as for expandable rows: no swiping while selection is active.
		viewHolder.swipeLayout.setSwipeEnabled(!CallHistoryController.getInstance().isMultiDeleteVisible());

		final String displayName = callHistoryEntry.getDisplayNameToShow();
		SpannableStringBuilder boldName;
		if (!TextUtils.isEmpty(displayName))
		{
			boldName = new SpannableStringBuilder(displayName);
		}
		else
		{
			boldName = new SpannableStringBuilder("");
		}

		// Colours the matched range of the name, with the end index exclusive.
		if (callHistoryEntry.startIndexInName >= 0 && callHistoryEntry.endIndexInName >= 0 && (callHistoryEntry
				.endIndexInName <= displayName.length()))
		{
			boldName.setSpan(searchResultColorSpan, callHistoryEntry.startIndexInName, callHistoryEntry.endIndexInName,
					SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		viewHolder.nameTextView.setText(boldName);

		String timeText = UICommons.getCallHistoryDateText(context, callHistoryEntry);
		viewHolder.timeTextView.setText(timeText);

		int    directionResource;
		// Defaults to the incoming icon; the called, missed and voicemail branches replace it.
		int    callIconResource = R.drawable.aa_ic_call_log_incoming;
		String text;
		if (callHistoryEntry.type == CallHistoryEntry.CALL_TYPE.CALLED)
		{
			text = !TextUtils.isEmpty(callHistoryEntry.numberLabel) ? context
					.getString(R.string.call_history_called_to, callHistoryEntry.numberLabel) : context
					.getString(R.string.call_history_called);
			callIconResource = R.drawable.aa_ic_call_log_outgoing;
		}
		else if (callHistoryEntry.type == CallHistoryEntry.CALL_TYPE.MISSED)
		{
			text = !TextUtils.isEmpty(callHistoryEntry.numberLabel) ? context
					.getString(R.string.call_history_missed_from, callHistoryEntry.numberLabel) : context
					.getString(R.string.call_history_missed);
			callIconResource = R.drawable.aa_ic_call_log_missed;
		}
		else if (callHistoryEntry.type == CallHistoryEntry.CALL_TYPE.RECEIVED)
		{
			text = !TextUtils.isEmpty(callHistoryEntry.numberLabel) ? context
					.getString(R.string.call_history_received_from, callHistoryEntry.numberLabel) : context
					.getString(R.string.call_history_received);
		}
		else if (callHistoryEntry.type == CallHistoryEntry.CALL_TYPE.VOICEMAIL)
		{
			// A voicemail-type entry uses the called text and the outgoing icon.
			text = context.getString(R.string.call_history_called);
			callIconResource = R.drawable.aa_ic_call_log_outgoing;
		}
		else
		{
			text = context.getString(R.string.call_history_received);
		}

		// The simple layout is shared by voicemail, emergency, conference and plain rows, so every
		// optional view goes back to its default before the branch below shows the right one.
		viewHolder.avatarImageView.setVisibility(View.INVISIBLE);
		viewHolder.initialsTextView.setVisibility(View.INVISIBLE);
		viewHolder.voicemailLayout.setVisibility(View.GONE);
		viewHolder.confLayout.setVisibility(View.GONE);
		viewHolder.emergencyLayout.setVisibility(View.GONE);
		viewHolder.callDirectionIcon.setVisibility(View.VISIBLE);
		viewHolder.timeTextView.setVisibility(View.VISIBLE);

		// The first matching kind wins: voicemail type, then emergency, then legacy voicemail,
		// then conference, then a plain call. Each of the first four replaces the name with a
		// fixed title.
		if (callHistoryEntry.type == CallHistoryEntry.CALL_TYPE.VOICEMAIL)
		{
			viewHolder.voicemailLayout.setVisibility(View.VISIBLE);
			viewHolder.nameTextView.setText(context.getString(R.string.call_history_voice_mail));
			directionResource = callIconResource;
			// Only the right edge carries a drag area (the delete action in the holder), so right
			// swipe is on and left swipe is off.
			viewHolder.swipeLayout.setRightSwipeEnabled(true);
			viewHolder.swipeLayout.setLeftSwipeEnabled(false);
		}
		else if (callHistoryEntry.isEmergencyCall)
		{
			viewHolder.emergencyLayout.setVisibility(View.VISIBLE);
			viewHolder.nameTextView.setText(context.getString(R.string.line_emergency));
			directionResource = callIconResource;
			viewHolder.swipeLayout.setRightSwipeEnabled(true);
			viewHolder.swipeLayout.setLeftSwipeEnabled(false);
		}
		else if (callHistoryEntry.isLegacyVoicemailEntry)
		{
			// The date is set to the current time on each bind, and the start of day is recomputed
			// with Joda-Time to match. getHeaderId gives these entries -1 in any case.
			callHistoryEntry.date = System.currentTimeMillis();
			final DateTime dateTime = new DateTime(callHistoryEntry.date);
			callHistoryEntry.millisStartOfDay = dateTime.withTimeAtStartOfDay().getMillis();

			viewHolder.nameTextView.setText(context.getString(R.string.call_history_voice_mail));
			viewHolder.callDirectionIcon.setVisibility(View.GONE);
			viewHolder.timeTextView.setVisibility(View.INVISIBLE);
			viewHolder.voicemailLayout.setVisibility(View.VISIBLE);
			// Both swipe directions are off, so legacy voicemail rows have no swipe-to-delete.
			viewHolder.swipeLayout.setRightSwipeEnabled(false);
			viewHolder.swipeLayout.setLeftSwipeEnabled(false);
			String tempText = context.getString(R.string.call_history_voice_mail_subtitle);
			// Builds the subtitle from the count. For example, 3 gives "3 " + subtitle + "s", 1
			// gives "1 " + subtitle, and 0 gives "0 " + subtitle with no "s".
			if (callHistoryEntry.voicemailCount > 1)
			{
				tempText = callHistoryEntry.voicemailCount + " " + tempText + "s";
			}
			else
			{
				tempText = callHistoryEntry.voicemailCount + " " + tempText;
			}
			text = tempText;
			// Legacy voicemail shows its own sub-icon in place of a call direction icon.
			directionResource = R.drawable.aa_call_history_voicemail_sub_icon;
		}
		else if (callHistoryEntry.isConferenceCall)
		{
			viewHolder.nameTextView.setText(context.getString(R.string.call_history_conference_title));
			viewHolder.confLayout.setVisibility(View.VISIBLE);
			text = context.getString(R.string.call_history_called);
			directionResource = R.drawable.aa_ic_call_log_outgoing;
			viewHolder.swipeLayout.setRightSwipeEnabled(true);
			viewHolder.swipeLayout.setLeftSwipeEnabled(false);
		}
		else
		{
			// Plain rows use the same avatar lookup as expandable rows: cached bitmap, then cached
			// initials, otherwise the controller.
			final long avatarId = ContactsDBHelper.getContactIdFromLookupUri(callHistoryEntry.lookupUri);

			avatarBitmap = AvatarCache.getInstance().getMainTabsAvatar((int) avatarId);

			contactInitialsIcon = AvatarCache.getInstance().getMainTabsInitial(displayName);

			if (avatarBitmap != null || contactInitialsIcon != null)
			{
				if (avatarBitmap != null)
				{
					viewHolder.avatarImageView.setVisibility(View.VISIBLE);
					viewHolder.avatarImageView.setImageDrawable(null);
					viewHolder.avatarImageView.setImageBitmap(avatarBitmap);
				}
				else
				{
					viewHolder.initialsTextView.setVisibility(View.VISIBLE);
					viewHolder.initialsTextView.setBackground(contactInitialsIcon);
					viewHolder.initialsTextView.setText(AvatarUtils.getContactInitialsFromDisplayName(displayName));
				}
			}
			else
			{
				CallHistoryController.getInstance()
						.setAvatar(callHistoryEntry, viewHolder.avatarImageView, viewHolder.initialsTextView);
			}
			directionResource = callIconResource;
			// Right swipe is enabled here for unknown-number calls, or when there is a number to
			// show; otherwise this branch leaves the swipe flags as they are.
			if (callHistoryEntry.isUnknownNumberCall || !TextUtils.isEmpty(callHistoryEntry.getPhoneNumberToShow()))
			{
				viewHolder.swipeLayout.setRightSwipeEnabled(true);
				viewHolder.swipeLayout.setLeftSwipeEnabled(false);
			}
		}

		viewHolder.subtitleTexview.setText(text);

		viewHolder.callDirectionIcon.setImageDrawable(context.getDrawable(directionResource));

		boolean callHistoryEntrySelected = CallHistoryController.getInstance()
				.isCallHistoryEntrySelected(callHistoryEntry.rowId);
		if (callHistoryEntrySelected)
		{
			viewHolder.deleteCheckMark.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.deleteCheckMark.setVisibility(View.GONE);
		}

		viewHolder.avatarContainer.setOnTouchListener(this);
		viewHolder.container.setOnTouchListener(this);
		// The fade-in is applied last, after all content is set.
		setAnimation(viewHolder.container, position);
	}

	/**
	 * Here is the key method to apply the animation
	 */
	private void setAnimation(View viewToAnimate, int position)
	{
		// If the bound lastPosition < position Animate it.
		if (position > lastPosition)
		{
			// The platform fade_in animation is loaded on each call. Since lastPosition only grows
			// here, scrolling back to an earlier row does not fade it in again.
			Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
			viewToAnimate.startAnimation(animation);
			lastPosition = position;
		}
	}

	/**
	 * Removes references to all expanded ViewHolders.
	 */
	public void clearExpandedViews()
	{
		Log.add(TAG, ": clearExpandedViews");
		// Forgets the tracked rows without touching their views, unlike collapseExpandedViews,
		// which also closes each panel first.
		expandedRowIds.clear();
	}

	/**
	 * This method should be called on all expanded ViewHolders to ensure that recycling a ViewHolder
	 * doesn't cause another ViewHolder to show up in its expanded state.
	 */
	public void collapseExpandedViews()
	{
		Log.add(TAG, ": collapseExpandedViews: expandedRowIds=" + expandedRowIds.size());
		// Each tracked holder is force-collapsed with animation. Its own removal from the map
		// would run only when its animation ends, so the map is emptied here at once.
		for (final CallHistoryExpandableViewHolder viewHolder : expandedRowIds.values())
		{
			if (viewHolder != null)
			{
				viewHolder.collapseLayout(true, true);
			}
		}
		expandedRowIds.clear();
	}

	/**
	 * Get the call history entry for a given index.
	 *
	 * @param index
	 * @return
	 */
	public CallHistoryEntry getCallHistoryEntry(final int index)
	{
		// An index past the end gives null instead of throwing.
		if (index < callHistoryEntryList.size())
		{
			return callHistoryEntryList.get(index);
		}

		return null;
	}

	/**
	 * Returns the header ID (start of day) of the call history entry at the specified position.
	 *
	 * @param itemPosition
	 * @return
	 */
	@Override
	public long getHeaderId(final int itemPosition)
	{
		// Positions past the end and legacy voicemail entries get -1. Every other entry returns
		// its start-of-day millis, so two calls at different hours of the same day share a header.
		if (itemPosition > (callHistoryEntryList.size() - 1))
		{
			return -1;
		}

		final CallHistoryEntry rowId = callHistoryEntryList.get(itemPosition);
		if ((rowId != null) && !rowId.isLegacyVoicemailEntry)
		{
			return rowId.millisStartOfDay;
		}
		return -1;
	}

	/**
	 * Returns the total number of items in the callHistoryEntryList.
	 *
	 * @return
	 */
	@Override
	public int getItemCount()
	{
		return callHistoryEntryList.size();
	}

	/**
	 * Returns the view type for the ViewHolder at the given position. The view type needs to match
	 * the type returned by the populated viewholder.
	 *
	 * @param position
	 * @return
	 */
	@Override
	public int getItemViewType(final int position)
	{
		int type = SIMPLE_VIEW_TYPE_CONTENT;

		final CallHistoryEntry rowId = callHistoryEntryList.get(position);
		// The expandable layout is chosen only for a non-null entry that is not legacy voicemail,
		// conference, voicemail type, emergency or an unknown-number call, and that has a number
		// to show. For example, an emergency entry gets the simple layout even when it has a
		// number.
		if ((rowId != null) && !rowId.isLegacyVoicemailEntry && !rowId.isConferenceCall && rowId.type !=
				CallHistoryEntry.CALL_TYPE.VOICEMAIL && (!rowId.isEmergencyCall) && (!rowId.isUnknownNumberCall) && !TextUtils
				.isEmpty(rowId.getPhoneNumberToShow()))
		{
			type = EXPANDABLE_VIEW_TYPE_CONTENT;
		}

		return type;
	}

	/**
	 * The swipe library's item manager uses this id to find the SwipeLayout in each row; both row
	 * layouts use the same id.
	 */
	@Override
	public int getSwipeLayoutResourceId(int position)
	{
		return R.id.swipe_layout;
	}

	/**
	 * Notify the specified call history entry adapter has been read.
	 *
	 * @param rowId
	 */
	public void notifyReadCallHistoryEntry(final long rowId)
	{
		// Negative row ids and an empty list are ignored. Each entry with a matching rowId has
		// isNew cleared and its row refreshed, with the position found through indexOf.
		if (rowId >= 0 && !callHistoryEntryList.isEmpty())
		{
			for (CallHistoryEntry callHistoryEntry : callHistoryEntryList)
			{
				final int index = callHistoryEntryList.indexOf(callHistoryEntry);
				if (callHistoryEntry.rowId == rowId)
				{
					callHistoryEntry.isNew = false;
					notifyItemChanged(index);
				}
			}
		}
	}

	/**
	 * Binds the date header for the specified position.
	 *
	 * @param viewHolder
	 * @param position
	 */
	@Override
	public void onBindHeaderViewHolder(final ViewHolder viewHolder, final int position)
	{
		try
		{
			// The title comes from the entry's own date, so an entry that bound as legacy
			// voicemail shows the header for the current day. Any exception is logged and
			// swallowed so that one bad position cannot crash the list.
			final CallHistoryEntry callHistoryEntry = callHistoryEntryList.get(position);
			((HeaderViewHolder) viewHolder).title.setText(getTitleForDateGroup(callHistoryEntry.date));
			((HeaderViewHolder) viewHolder).title.setVisibility(View.VISIBLE);
			((HeaderViewHolder) viewHolder).line.setVisibility(View.VISIBLE);
		}
		catch (Exception e)
		{

			Log.printStackTrace(e);
		}
	}

	/**
	 * Binds the call history entry at the specified position to the view holder.
	 *
	 * @param viewHolder
	 * @param position
	 */
	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int position)
	{
		try
		{
			// The swipe library's item manager is given the view first, so it can restore or close
			// the row's swipe state for this position before the content changes.
			mItemManger.bindView(viewHolder.itemView, position);

			final CallHistoryEntry callHistoryEntry = callHistoryEntryList.get(position);

			// Dispatches on the holder's class, which onCreateViewHolder picked from
			// getItemViewType.
			if (viewHolder instanceof CallHistoryExpandableViewHolder)
			{
				onBindCallHistoryExpandableViewHolder((CallHistoryExpandableViewHolder) viewHolder, callHistoryEntry,
						position);
			}
			else if (viewHolder instanceof CallHistorySimpleViewHolder)
			{
				onBindCallHistorySimpleViewHolder((CallHistorySimpleViewHolder) viewHolder, callHistoryEntry, position);
			}
		}
		catch (Exception e)
		{

			Log.printStackTrace(e);
		}
	}

	/**
	 * Returns a header view holder object.
	 */
	@Override
	public ViewHolder onCreateHeaderViewHolder(final ViewGroup viewGroup)
	{
		final View view = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.aa_history_list_item_header, viewGroup, false);
		return new HeaderViewHolder(view);
	}

	/**
	 * Returns a CallHistoryViewHolder object.
	 *
	 * @param viewGroup
	 * @param viewType  The view type for the holder, which is returned by getItemViewType.
	 * @return
	 */
	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType)
	{
		View view;

		// Type 0 gets the expandable layout; type 1 and any unexpected type get the simple layout.
		if (viewType == EXPANDABLE_VIEW_TYPE_CONTENT)
		{
			view = LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.aa_call_history_expandable_list_item, viewGroup, false);
			return new CallHistoryExpandableViewHolder(view, viewType);
		}
		else if (viewType == SIMPLE_VIEW_TYPE_CONTENT)
		{
			view = LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.aa_call_history_simple_list_item, viewGroup, false);
			return new CallHistorySimpleViewHolder(view, viewType);
		}
		else
		{
			view = LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.aa_call_history_simple_list_item, viewGroup, false);
			return new CallHistorySimpleViewHolder(view, viewType);
		}
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event)
	{
		// Only the down event is recorded; returning false leaves the event to the normal click
		// and swipe handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			x = event.getX();
			y = event.getY();
		}
		return false;
	}

	/**
	 * Callbacks receive the holder's adapter position at the time of the click. onLongClickItem
	 * also receives an anchor view and the last touch-down point, and its return value tells the
	 * view whether the long click was consumed.
	 */
	public interface CallItemClickListener
	{

		public void onClickCreateNewContact(final int position);

		public void onClickAddToExistingContact(final int position);

		public void onClickAddToFavorites(final int position);

		public void onClickShareContact(final int position);

		public void onClickAvatar(final int position);

		public void onClickDelete(final int position);

		public void onClickPlaceCall(final int position);

		public void onClickPrePlaceCall(final int position);

		public void onClickPlaceVideoCall(final int position);

		public void onClickSendMessage(final int position);

		public void onDeselectToDelete(final int position);

		public void onSelectToDelete(final int position);

		public boolean onLongClickItem(View view, int pos, float x, float y);
	}

	/**
	 * Holds the header title and the divider line, both made visible on each header bind.
	 */
	public class HeaderViewHolder extends ViewHolder
	{
		public TextView title;
		public View     line;

		public HeaderViewHolder(final View itemView)
		{
			super(itemView);
			this.title = (TextView) itemView.findViewById(R.id.header_text);
			this.line = itemView.findViewById(R.id.header_line);
		}
	}

	/**
	 * View holder for call history entries with an expandable region for possible actions
	 * associated with the entry.
	 */
	public class CallHistoryExpandableViewHolder extends ViewHolder
	{
		public SwipeLayout      swipeLayout;
		public TextView         nameTextView;
		public TextView initialsTextView;
		public TextView timeTextView;
		public TextView subtitleTexview;
		public TextView phoneTextView;
		public FrameLayout      quickLeftActionArea;
		public ImageView        quickLeftActionImage;
		public TextView         quickLeftActionText;
		public FrameLayout      quickRightActionArea;
		public ImageView        quickRightActionImage;
		public TextView         quickRightActionText;
		public ImageView        avatarImageView;
		public ConstraintLayout container;
		public View             deleteCheckMark;
		public View             createContactButton;
		public View             addToExistingButton;
		public View             shareContactButton;
		public View             addToFavoriteButton;
		public View             viewContactButton;
		/**
		 * The panel of contact and call actions. Its height is animated between 0 or 1 and its
		 * measured height, and it is set back to WRAP_CONTENT when the panel is open.
		 */
		View expandedContainer;
		/**
		 * Non-null while an expand or collapse animation is running. Meanwhile expandLayout does
		 * nothing, and collapseLayout acts only when forced.
		 */
		ValueAnimator expandCollapseAnimator;
		private ImageView expandedLayoutIndicator;
		private View      expandedLayoutIndicatorContainer;
		private ImageView callDirectionIcon;
		private View      callButton;
		private View      messageButton;
		private View      videoCallButton;
		private View      avatarContainer;

		/**
		 * Listeners are attached once per holder. They read getAdapterPosition when clicked, so
		 * after recycling they act on whichever entry is bound.
		 */
		@SuppressLint("ClickableViewAccessibility")
		public CallHistoryExpandableViewHolder(final View view, final int viewType)
		{
			super(view);

			this.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);
			this.nameTextView = (TextView) view.findViewById(R.id.name_text);
			this.phoneTextView = (TextView) view.findViewById(R.id.remote_phone_number);
			this.timeTextView = (TextView) view.findViewById(R.id.time_text);
			this.subtitleTexview = (TextView) view.findViewById(R.id.subtitle_text);

			this.quickLeftActionArea = (FrameLayout) view.findViewById(R.id.quick_left_action_area);
			this.quickLeftActionImage = (ImageView) view.findViewById(R.id.quick_left_action_image);
			this.quickLeftActionText = (TextView) view.findViewById(R.id.quick_left_action_text);

			this.quickRightActionArea = (FrameLayout) view.findViewById(R.id.quick_right_action_area);
			this.quickRightActionImage = (ImageView) view.findViewById(R.id.quick_right_action_image);
			this.quickRightActionText = (TextView) view.findViewById(R.id.quick_right_action_text);

			this.avatarImageView = (ImageView) view.findViewById(R.id.avatar_image);
			this.initialsTextView = (TextView) view.findViewById(R.id.avatar_initials);
			this.container = (ConstraintLayout) view.findViewById(R.id.static_container);
			this.deleteCheckMark = view.findViewById(R.id.avatar_check_mark);

			this.createContactButton = view.findViewById(R.id.call_history_create_new_contact);
			this.addToExistingButton = view.findViewById(R.id.call_history_add_to_existing_contact);
			this.shareContactButton = view.findViewById(R.id.call_history_share_contact);
			this.addToFavoriteButton = view.findViewById(R.id.call_history_add_favorite);

			this.expandedContainer = view.findViewById(R.id.expanded_container);
			this.expandedLayoutIndicator = (ImageView) view.findViewById(R.id.call_history_caret_icon);
			this.expandedLayoutIndicatorContainer = view.findViewById(R.id.expand_container_btn);

			this.callDirectionIcon = (ImageView) view.findViewById(R.id.call_direction_icon);
			this.callButton = view.findViewById(R.id.call_history_call_button);
			this.messageButton = view.findViewById(R.id.call_history_message_button);
			this.videoCallButton = view.findViewById(R.id.call_history_video_button);

			this.avatarContainer = view.findViewById(R.id.avatar_container);
			this.viewContactButton = view.findViewById(R.id.call_history_view_contact);

			// A tap on the avatar opens the contact through onClickAvatar, or toggles selection in
			// multi-delete mode.
			this.avatarContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					handleOnClick(deleteCheckMark, getAdapterPosition(), () -> {
						callItemClickListener.onClickAvatar(getAdapterPosition());
					});
				}
			});

			// The view-contact button reuses the avatar callback, without the multi-delete check.
			this.viewContactButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					callItemClickListener.onClickAvatar(getAdapterPosition());
				}
			});

			this.createContactButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					callItemClickListener.onClickCreateNewContact(getAdapterPosition());
				}
			});

			this.addToExistingButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					callItemClickListener.onClickAddToExistingContact(getAdapterPosition());
				}
			});

			this.shareContactButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					callItemClickListener.onClickShareContact(getAdapterPosition());
				}
			});

			this.callButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					callItemClickListener.onClickPlaceCall(getAdapterPosition());
					// After the call is reported the panel is collapsed with animation; with force
					// false this is skipped if an animation is already running.
					collapseLayout(false, true/* mCollapseWithAnimation */);
				}
			});

			this.messageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					callItemClickListener.onClickSendMessage(getAdapterPosition());
					collapseLayout(false, true/* mCollapseWithAnimation */);
				}
			});

			this.videoCallButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					callItemClickListener.onClickPlaceVideoCall(getAdapterPosition());
					collapseLayout(false, true/* mCollapseWithAnimation */);
				}
			});

			// The left swipe area sends a message, and the right swipe area below deletes the row.
			this.quickLeftActionArea.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					callItemClickListener.onClickSendMessage(getAdapterPosition());
				}
			});

			this.addToFavoriteButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					handleOnClickAddToFavorites(getAdapterPosition());
				}
			});

			this.quickRightActionArea.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					callItemClickListener.onClickDelete(getAdapterPosition());
				}
			});

			// Taps on the caret and on the row itself toggle the panel, except in multi-delete
			// mode.
			this.expandedLayoutIndicatorContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					handleOnClick(deleteCheckMark, getAdapterPosition(), () -> {
						handleOnClickExpandableArea();
					});
				}
			});

			this.expandedLayoutIndicatorContainer.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(final View view)
				{
					return handleOnLongClick(getAdapterPosition());
				}
			});

			this.avatarContainer.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(final View view)
				{
					return handleOnLongClick(getAdapterPosition());
				}
			});

			this.container.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View view)
				{
					return handleOnLongClick(getAdapterPosition());
				}
			});

			this.container.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					handleOnClick(deleteCheckMark, getAdapterPosition(), () -> {
						handleOnClickExpandableArea();
					});
				}
			});

			// PullOut mode slides the action area in beside the row. The left edge shows the
			// message area and the right edge shows the delete area.
			this.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

			this.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, quickLeftActionArea);

			this.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, quickRightActionArea);

			// The view type is stored as the root view's tag.
			view.setTag(viewType);
		}

		private void collapseLayout(final boolean force, boolean animated)
		{
			final int position = getAdapterPosition();
			Log.add(TAG, ": collapseLayout: position=" + position + ", forceCollapse=" + force);

			// A position that is not in the list (for example, while the holder is detached) makes
			// this a no-op.
			if (position >= 0 && position < callHistoryEntryList.size())
			{
				final CallHistoryEntry callHistoryEntry = callHistoryEntryList.get(position);
				// Acts only on a visible panel. A forced call also cuts short a running animation;
				// an unforced one waits for it to finish.
				if (callHistoryEntry != null && expandedContainer.getVisibility() == View.VISIBLE && (expandCollapseAnimator == null || force))
				{
					if (expandCollapseAnimator != null)
					{
						// end() jumps the running animator to its final value and fires its end
						// listener before the new collapse starts.
						expandCollapseAnimator.end();
					}

					final View targetView = expandedContainer;
					// Without animation the panel is removed at once: height 0, caret back to 0
					// degrees, untracked and hidden in one step.
					if (!animated)
					{
						final ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
						layoutParams.height = 0;
						this.expandedContainer.setLayoutParams(layoutParams);
						expandedLayoutIndicator.setRotation(0);
						expandedRowIds.remove(Long.valueOf(callHistoryEntry.rowId));
						this.expandedContainer.setVisibility(View.GONE);
					}
					else
					{
						final int heightToCollapseFrom = targetView.getHeight();

						expandCollapseAnimator = ValueAnimator.ofInt(heightToCollapseFrom, 0);
						expandCollapseAnimator.setDuration(350L);
						expandCollapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
						{
							@Override
							public void onAnimationUpdate(final ValueAnimator animation)
							{
								final int animatedValue = (int) animation.getAnimatedValue();
								final ViewGroup.LayoutParams layoutParams = expandedContainer.getLayoutParams();
								layoutParams.height = animatedValue;
								expandedContainer.setLayoutParams(layoutParams);
								// The caret rotation follows the height. For example, collapsing
								// from 200 px, a height of 100 gives 0.5 × 180 = 90 degrees.
								float currentHeightFactor = (float) animatedValue / heightToCollapseFrom;
								expandedLayoutIndicator.setRotation(currentHeightFactor * 180);
							}
						});
						expandCollapseAnimator.addListener(new AnimationHelper.AnimatorListenerStub()
						{
							@Override
							public void onAnimationCancel(final Animator animation)
							{
								expandedContainer.setVisibility(View.GONE);
							}

							@Override
							public void onAnimationEnd(final Animator animation)
							{
								expandedContainer.setVisibility(View.GONE);
								expandCollapseAnimator = null;
								// An animated collapse stops tracking the row only when the
								// animation ends, so a rebind during the animation still treats
								// the row as expanded.
								expandedRowIds.remove(Long.valueOf(callHistoryEntry.rowId));
							}
						});
						expandCollapseAnimator.start();
					}
				}
			}
		}

		private void expandLayout(boolean force)
		{
			final int position = getAdapterPosition();
			Log.add(TAG, ": expandLayout: force=" + force + ", position=" + position);

			if (position >= 0 && position < callHistoryEntryList.size())
			{
				final CallHistoryEntry callHistoryEntry = callHistoryEntryList.get(position);
				// Expands only when the entry exists, no animation is running, and either the row
				// is not yet tracked or the call is forced, as binding does for recycled holders.
				if (callHistoryEntry != null && (force || !expandedRowIds.containsKey(callHistoryEntry.rowId)) && expandCollapseAnimator == null)
				{
					// Collapsing every tracked row first keeps at most one panel open; this row is
					// then registered as the expanded one.
					collapseExpandedViews();
					expandedRowIds.put(Long.valueOf(callHistoryEntry.rowId), this);

					Runnable expandRunnable = () -> {
						// The action buttons are refreshed before measuring, because their
						// visibility changes the panel's height.
						handleCallHistoryExpandedOptions(callHistoryEntry, CallHistoryExpandableViewHolder.this);

						final ViewGroup.LayoutParams layoutParams = expandedContainer.getLayoutParams();

						// The panel is measured with its width-parameter value as an exact width
						// and with an unbounded height, so its measured height is the full open
						// height to animate to.
						final int widthSpec = View.MeasureSpec
								.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY);
						final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
						expandedContainer.measure(widthSpec, heightSpec);

						final int targetHeight = expandedContainer.getMeasuredHeight();
						// A forced expand, used when rebinding, shows the panel at once at
						// WRAP_CONTENT with the caret turned to 180 degrees.
						if (force)
						{
							expandedContainer.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
							expandedLayoutIndicator.setRotation(180);
							expandedContainer.setVisibility(View.VISIBLE);
						}
						else
						{
							if (expandCollapseAnimator != null)
							{
								expandCollapseAnimator.cancel();
							}

							// Starts from 1 px rather than 0. onAnimationStart sets that height
							// and shows the panel before the first frame.
							expandCollapseAnimator = ValueAnimator.ofInt(1, targetHeight);
							expandCollapseAnimator.setDuration(350L);
							expandCollapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
							{
								@Override
								public void onAnimationUpdate(final ValueAnimator animation)
								{
									final ViewGroup.LayoutParams layoutParams = expandedContainer.getLayoutParams();
									final int                    animatedValue = (int) animation.getAnimatedValue();
									layoutParams.height = animatedValue;
									expandedContainer.setLayoutParams(layoutParams);

									// For example, with a target of 300 px, a height of 150 turns
									// the caret to 90 degrees.
									float currentHeightFactor = (float) animatedValue / (float) targetHeight;
									expandedLayoutIndicator.setRotation(currentHeightFactor * 180);
								}
							});
							expandCollapseAnimator.addListener(new AnimatorListenerAdapter()
							{
								@Override
								public void onAnimationEnd(final Animator animation)
								{
									super.onAnimationEnd(animation);
									// Back to WRAP_CONTENT once open, so later changes to the
									// content can resize the panel.
									expandedContainer.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
									expandCollapseAnimator = null;
								}

								@Override
								public void onAnimationStart(final Animator animation)
								{
									super.onAnimationStart(animation);
									expandedContainer.getLayoutParams().height = 1;
									expandedContainer.setLayoutParams(layoutParams);
									expandedContainer.setVisibility(View.VISIBLE);
								}
							});
							expandCollapseAnimator.start();
						}
					};
					// The runnable is built and then run straight away, on the calling thread.
					expandRunnable.run();
				}
			}
		}

		private void handleOnClickAddToFavorites(final int position)
		{
			// Clicks are disabled at once so repeated taps cannot start a second shrink.
			// handleCallHistoryExpandedOptions turns clicks back on the next time the button is
			// shown.
			addToFavoriteButton.setClickable(false);

			// Shrinks the button from its current height to 1 px over 350 ms, then hides it.
			ValueAnimator addFavoriteAnimator = ValueAnimator.ofInt(addToFavoriteButton.getHeight(), 1);
			addFavoriteAnimator.setDuration(350L);
			addFavoriteAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					final ViewGroup.LayoutParams layoutParams = addToFavoriteButton.getLayoutParams();
					final int                    animatedValue = (int) animation.getAnimatedValue();
					layoutParams.height = animatedValue;

					addToFavoriteButton.setLayoutParams(layoutParams);
				}
			});
			addFavoriteAnimator.addListener(new AnimationHelper.AnimatorListenerStub()
			{
				@Override
				public void onAnimationCancel(final Animator animation)
				{
					addToFavoriteButton.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationEnd(final Animator animation)
				{
					addToFavoriteButton.setVisibility(View.GONE);
					// The listener is told only when the animation ends normally; a cancelled
					// shrink just hides the button.
					callItemClickListener.onClickAddToFavorites(position);
				}
			});
			addFavoriteAnimator.start();
		}

		private void handleOnClickExpandableArea()
		{
			// The panel's visibility decides the direction: a visible panel collapses with
			// animation, and a hidden one expands with animation.
			if (expandedContainer.getVisibility() == View.VISIBLE)
			{
				collapseLayout(false, true);
			}
			else
			{
				expandLayout(false);
			}
		}

		private boolean handleOnLongClick(int position)
		{
			// The row container is always passed as the anchor, even when the long press was on
			// the avatar or the caret, together with the shared last touch-down point.
			return callItemClickListener.onLongClickItem(container, position, x, y);
		}
	}

	/**
	 * View holder for all call history entries that don't support expandable options in the ui.
	 */
	public class CallHistorySimpleViewHolder extends ViewHolder
	{
		/**
		 * These fields are looked up once per holder. The bind method sets which of the voicemail,
		 * emergency and conference avatar views is shown.
		 */
		public SwipeLayout      swipeLayout;
		public TextView         nameTextView;
		public TextView         phoneTextView;
		public TextView initialsTextView;
		public TextView timeTextView;
		public TextView subtitleTexview;
		public FrameLayout      quickRightActionArea;
		public ImageView        quickRightActionImage;
		public TextView         quickRightActionText;
		public ImageView        avatarImageView;
		public ConstraintLayout container;
		public View             deleteCheckMark;
		public  ImageView confLayout;
		public  RelativeLayout voicemailLayout;
		public  RelativeLayout emergencyLayout;
		private ImageView      callDirectionIcon;
		public  View           avatarContainer;

		public CallHistorySimpleViewHolder(final View view, final int viewType)
		{
			super(view);

			this.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);
			this.nameTextView = (TextView) view.findViewById(R.id.name_text);
			this.voicemailLayout = (RelativeLayout) view.findViewById(R.id.voicemail_avatar);
			this.emergencyLayout = (RelativeLayout) view.findViewById(R.id.emergency_avatar);
			this.confLayout = (ImageView) view.findViewById(R.id.conf_avatar);
			this.phoneTextView = (TextView) view.findViewById(R.id.remote_phone_number);
			this.timeTextView = (TextView) view.findViewById(R.id.time_text);
			this.subtitleTexview = (TextView) view.findViewById(R.id.subtitle_text);

			this.quickRightActionArea = (FrameLayout) view.findViewById(R.id.quick_right_action_area);
			this.quickRightActionImage = (ImageView) view.findViewById(R.id.quick_right_action_image);
			this.quickRightActionText = (TextView) view.findViewById(R.id.quick_right_action_text);

			this.avatarImageView = (ImageView) view.findViewById(R.id.avatar_image);
			this.initialsTextView = (TextView) view.findViewById(R.id.avatar_initials);
			this.container = (ConstraintLayout) view.findViewById(R.id.static_container);
			this.deleteCheckMark = view.findViewById(R.id.avatar_check_mark);

			this.callDirectionIcon = (ImageView) view.findViewById(R.id.call_direction_icon);
			this.avatarContainer = view.findViewById(R.id.avatar_container);

			// On a simple row, a tap on either the avatar or the row asks the listener to prepare
			// a call, unless multi-delete mode turns the tap into a selection toggle.
			this.avatarContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					handleOnClick(deleteCheckMark, getAdapterPosition(), () -> {
						callItemClickListener.onClickPrePlaceCall(getAdapterPosition());
					});
				}
			});

			this.container.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					handleOnClick(deleteCheckMark, getAdapterPosition(), () -> {
						callItemClickListener.onClickPrePlaceCall(getAdapterPosition());
					});
				}
			});

			this.quickRightActionArea.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					callItemClickListener.onClickDelete(getAdapterPosition());
				}
			});

			this.container.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(final View view)
				{
					// Unlike the expandable row, the anchor passed is the view that was
					// long-pressed.
					return callItemClickListener.onLongClickItem(view, getAdapterPosition(), x, y);
				}
			});

			this.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

			// Simple rows have only the right drag edge, which shows the delete area.
			this.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, quickRightActionArea);

			view.setTag(viewType);
		}
	}

}
