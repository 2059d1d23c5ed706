/*
 * Binds a list of message history entries into swipeable RecyclerView rows grouped under sticky
 * day headers. Rows have two view types, one-to-one and group, inflated from the same layout; the
 * type decides whether left swipe is enabled and whether a contact avatar or the group avatar is
 * shown. Row and avatar taps go through handleOnClick, which toggles a deletion check mark and
 * reports select or deselect while the controller's multi-delete mode is on, and otherwise runs
 * the normal click callback. The adapter is also the touch listener of every row, so the last
 * ACTION_DOWN coordinates are kept in x and y and handed to long-click callbacks. Header ids come
 * from each entry's millisStartOfDay, so entries with the same start-of-day value report the same
 * header id.
 */
package com.meldevo.beam.adapters;

import sticky.header.recycler.StickyHeaderAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.meldevo.beam.R;
import com.meldevo.beam.cache.AvatarCache;
import com.meldevo.beam.controllers.MessageHistoryController;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.utils.AvatarUtils;
import com.meldevo.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.messaging.model.MessageHistoryEntry;

/**
 * MessageHistoryAdapter used in RecyclerView which shows all Message History
 */
public class MessageHistoryAdapter extends RecyclerSwipeAdapter<MessageHistoryAdapter.MessageHistoryViewHolder> implements StickyHeaderAdapter, View.OnTouchListener {
    private static final String TAG = "MessageHistoryAdapter";

    /**
     * Values returned by getItemViewType and checked in onCreateViewHolder to choose the holder
     * type.
     */
    private static final int VIEW_TYPE_1_TO_1 = 0;
    private static final int VIEW_TYPE_GROUP = 1;

    private final Context context;
    private final ArrayList<MessageHistoryEntry> messageHistoryEntryList;
    private final MessageItemClickListener messageItemClickListener;
    /**
     * Two separate span instances are needed because attaching an already attached span object to
     * a Spannable again only moves it, so one shared span could colour just one of the two matched
     * ranges.
     */
    private final ForegroundColorSpan firstSearchResultColorSpan;
    private final ForegroundColorSpan secondSearchResultColorSpan;

    /**
     * Coordinates of the most recent ACTION_DOWN on any row, written by onTouch and read when a
     * long click fires; one pair is shared by all rows.
     */
    private float x;
    private float y;
    /**
     * Highest position already animated; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;

    /**
     * Formats header dates older than yesterday as the full weekday name followed by two-digit
     * month, day and year, in the device locale.
     */
    private SimpleDateFormat dateFormatter;

    /**
     * Callbacks receive the adapter position that was current when the row was bound;
     * onLongClickItem's return value is returned by the long-click listener.
     */
    public interface MessageItemClickListener {
        void onSelectToDelete(int messagePosition);

        void onClickPlaceCall(int messagePosition);

        void onDeselectToDelete(int messagePosition);

        void onClickMessageItem(int messagePosition);

        void onClickDelete(int messagePosition);

        boolean onLongClickItem(View itemView, int messagePosition, float touchPointX, float touchPointY);

        void onClickAvatar(int messagePosition);
    }

    /**
     * Constructor
     *
     * @param context                Context
     * @param messageHistoryEntries  MessageHistoryEntry list
     * @param messageItemClickListener MessageItemClickListener object
     */
    public MessageHistoryAdapter(Context context, ArrayList<MessageHistoryEntry> messageHistoryEntries, MessageItemClickListener messageItemClickListener) {
        Log.add(TAG, ": MessageHistoryAdapter creation ");
        this.context = context;
        this.messageHistoryEntryList = messageHistoryEntries;
        this.messageItemClickListener = messageItemClickListener;
        // Single mode in the swipe library keeps at most one row's swipe layout open at a time.
        mItemManger.setMode(com.daimajia.swipe.util.Attributes.Mode.Single);
        firstSearchResultColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.contact_picker_selected_text_color));
        secondSearchResultColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.contact_picker_selected_text_color));
        // The formatter is created once here and reused by getTitleForDateGroup for every header
        // bind.
        dateFormatter = new SimpleDateFormat("EEEE, MM/dd/yy", Locale.getDefault());
    }

    /**
     * Fixed on each holder at creation from the int view type, so a holder never switches between
     * group and one-to-one layouts.
     */
    private enum MessageHistoryViewHolderType {
        _1TO1_, GROUP
    }

    /**
     * Group rows show only the group image inside the avatar container; the contact image and
     * initials views are hidden.
     */
    private void bindMessageHistoryGroupViewHolder(MessageHistoryViewHolder messageHistoryViewHolder) {
        messageHistoryViewHolder.avatarParent.setVisibility(View.VISIBLE);
        messageHistoryViewHolder.avatarImageView.setVisibility(View.INVISIBLE);
        messageHistoryViewHolder.initialsTextView.setVisibility(View.INVISIBLE);
        messageHistoryViewHolder.groupAvatarImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the localized "today" or "yesterday" string when UICommons matches, otherwise the
     * formatted date of the entry.
     */
    private String getTitleForDateGroup(long date) {
        if (UICommons.isToday(date))
            return context.getString(R.string.call_history_date_group_today);
        else if (UICommons.isYesterday(date))
            return context.getString(R.string.call_history_date_group_yesterday);
        else {
            return dateFormatter.format(new Date(date));
        }
    }

    /**
     * The check mark's visibility is the selection state: a visible mark is hidden and reported as
     * deselected, a hidden one is shown and reported as selected. Outside multi-delete mode the
     * fallback runnable runs instead; a null runnable makes the tap do nothing.
     */
    private void handleOnClick(View deletionCheckMark, int position, Runnable defaultOnItemClickRunnable) {
        if (MessageHistoryController.getInstance().isMultiDeleteVisible()) {
            if (deletionCheckMark.getVisibility() == View.VISIBLE) {
                deletionCheckMark.setVisibility(View.GONE);
                messageItemClickListener.onDeselectToDelete(position);
            }
            else {
                deletionCheckMark.setVisibility(View.VISIBLE);
                messageItemClickListener.onSelectToDelete(position);
            }
        }
        else {
            if (defaultOnItemClickRunnable != null) {
                defaultOnItemClickRunnable.run();
            }
        }
    }

    /**
     * lastPosition only grows here, so rows above it are not faded in again when the list is
     * scrolled back.
     */
    private void setAnimation(final View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            android.view.animation.Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Both avatar views are hidden first, then one is shown: a cached bitmap wins over cached
     * initials. When neither is cached, filling the views is left to
     * MessageHistoryController.setAvatar.
     */
    private void setAvatar(final ContactPhoneEntry contactPhoneEntry,
                           ImageView avatarImageView,
                           TextView initialsTextView) {

        avatarImageView.setVisibility(View.INVISIBLE);
        initialsTextView.setVisibility(View.INVISIBLE);

        // The bitmap cache is keyed by contact id, the initials drawable by the display name.
        Bitmap bitmap = AvatarCache.getInstance().getMainTabsAvatar(contactPhoneEntry.contactId);
        Drawable initials = AvatarCache.getInstance().getMainTabsInitial(contactPhoneEntry.getDisplayNameToShow());

        if (bitmap == null && initials == null) {
            initialsTextView.setTextColor(context.getResources().getColor(R.color.text_color_avatar_initials));
            MessageHistoryController.getInstance().setAvatar(contactPhoneEntry, avatarImageView, initialsTextView);
        } else {
            if (bitmap != null) {
                avatarImageView.setVisibility(View.VISIBLE);
                avatarImageView.setImageBitmap(bitmap);
            } else {
                initialsTextView.setVisibility(View.VISIBLE);
                // The cached initials drawable becomes the text view's background, and the letters
                // are drawn on it as text.
                initialsTextView.setBackground(initials);
                initialsTextView.setTextColor(context.getResources().getColor(R.color.text_color_avatar_initials));
                String name = contactPhoneEntry.getDisplayNameToShow();
                String nameInitials = AvatarUtils.getContactInitialsFromDisplayName(name);
                initialsTextView.setText(nameInitials);
            }
        }
    }

    @Override
    public long getHeaderId(int position) {
        // Positions past the end of the list get id 0, as do null entries.
        if (position > messageHistoryEntryList.size() - 1) {
            return 0;
        }

        MessageHistoryEntry messageHistoryEntry = messageHistoryEntryList.get(position);
        if (messageHistoryEntry != null) {
            return messageHistoryEntry.millisStartOfDay;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return messageHistoryEntryList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // No bounds check here; a null entry is treated as a one-to-one row.
        MessageHistoryEntry messageHistoryEntry = messageHistoryEntryList.get(position);

        if (messageHistoryEntry == null) {
            return VIEW_TYPE_1_TO_1;
        }

        if (messageHistoryEntry.isGroupConversation()) {
            return VIEW_TYPE_GROUP;
        }

        return VIEW_TYPE_1_TO_1;
    }

    /**
     * Get MessageHistoryEntry object for given position
     *
     * @param position Integer
     * @return MessageHistoryEntry
     */
    public MessageHistoryEntry getMessageHistoryEntry(int position) {
        return messageHistoryEntryList.get(position);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, matching the view looked up in the holder
        // constructor.
        return R.id.swipe_layout;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // Any exception, such as an out-of-range position, a null entry or a holder that is not a
        // HeaderViewHolder, is logged and the header is left as it was.
        try {
            MessageHistoryEntry messageHistoryEntry = messageHistoryEntryList.get(position);
            ((HeaderViewHolder) viewholder).title.setText(getTitleForDateGroup(messageHistoryEntry.date));
            ((HeaderViewHolder) viewholder).title.setVisibility(View.VISIBLE);
            ((HeaderViewHolder) viewholder).line.setVisibility(View.VISIBLE);
        }
        catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void onBindViewHolder(final MessageHistoryViewHolder messageHistoryViewHolder, int position) {

        // Lets the swipe item manager track open state for this position before the row's own
        // views are updated.
        mItemManger.bindView(messageHistoryViewHolder.itemView, position);

        MessageHistoryEntry messageHistoryEntry = messageHistoryEntryList.get(position);

        // hide swipe layout in case it keep open swipe
        messageHistoryViewHolder.swipeLayout.close(false);

        // assign name to text view by checking given contactName is null or empty
        Spannable spannable;
        // An empty or null name yields an empty builder, so any highlight range with an end above
        // 0 fails the length checks below.
        String name = messageHistoryEntry.getMessageHistoryDisplayName(context);

        if (!TextUtils.isEmpty(name)) {
            spannable = new SpannableStringBuilder(name);
        } else {
            spannable = new SpannableStringBuilder("");
        }

        int first = messageHistoryEntry.firstStartIndexInName;
        int firstEnd = messageHistoryEntry.firstEndIndexInName;
        int second = messageHistoryEntry.secondStartIndexInName;
        int secondEnd = messageHistoryEntry.secondEndIndexInName;

        // A range is applied only when both bounds are non-negative, end is at least start and end
        // is within the text; since start is at most end, start is also within the text. Example:
        // a 6-character name with start 2 and end 4 colours the characters at indexes 2 and 3,
        // while end 7 skips the highlight.
        if (first >= 0 && firstEnd >= 0 && firstEnd >= first && firstEnd <= spannable.length()) {
            spannable.setSpan(firstSearchResultColorSpan, messageHistoryEntry.firstStartIndexInName, messageHistoryEntry.firstEndIndexInName, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        if (second >= 0 && secondEnd >= 0 && secondEnd >= second && secondEnd <= spannable.length()) {
            spannable.setSpan(secondSearchResultColorSpan, messageHistoryEntry.secondStartIndexInName, messageHistoryEntry.secondEndIndexInName, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        messageHistoryViewHolder.nameTextView.setText(spannable);
        messageHistoryViewHolder.timeTextView.setText(UICommons.getMessageHistoryDateText(context, messageHistoryEntry));
        messageHistoryViewHolder.subtitleTextView.setText(messageHistoryEntry.lastMsg);

        // Counts above 9 collapse to "9+": 12 shows "9+", 3 shows "3".
        if (messageHistoryEntry.unreadCount == 0) {
            messageHistoryViewHolder.unreadBadge.setVisibility(View.GONE);
        } else {
            messageHistoryViewHolder.unreadBadge.setVisibility(View.VISIBLE);
            messageHistoryViewHolder.unreadBadge.setText(messageHistoryEntry.unreadCount > 9 ? "9+" : String.valueOf(messageHistoryEntry.unreadCount));
        }

        // These listeners capture the position passed to this bind call rather than reading it
        // again at click time.
        messageHistoryViewHolder.quickRightActionArea.setOnClickListener(view -> messageItemClickListener.onClickDelete(position));

        messageHistoryViewHolder.quickLeftActionArea.setOnClickListener(view -> messageItemClickListener.onClickPlaceCall(position));

        // While multi-delete mode is on, the row cannot be swiped at all.
        messageHistoryViewHolder.swipeLayout.setSwipeEnabled(!MessageHistoryController.getInstance().isMultiDeleteVisible());

        // Avatar and row taps share handleOnClick and differ only in the fallback callback.
        messageHistoryViewHolder.avatarParent.setOnClickListener(view -> handleOnClick(messageHistoryViewHolder.deleteCheckMark, position, () -> messageItemClickListener.onClickAvatar(position)));

        messageHistoryViewHolder.container.setOnClickListener(view -> handleOnClick(messageHistoryViewHolder.deleteCheckMark, position, () -> messageItemClickListener.onClickMessageItem(position)));

        // Both long-click paths pass the container view together with the last recorded touch-down
        // coordinates.
        messageHistoryViewHolder.container.setOnLongClickListener(view -> messageItemClickListener.onLongClickItem(messageHistoryViewHolder.container, position, x, y));

        messageHistoryViewHolder.avatarParent.setOnLongClickListener(view -> messageItemClickListener.onLongClickItem(messageHistoryViewHolder.container, position, x, y));

        setAnimation(messageHistoryViewHolder.container, position);

        // One-to-one rows take their avatar from the first contact of the entry; with no contacts
        // the avatar views keep whatever state they had.
        if (messageHistoryViewHolder.type == MessageHistoryViewHolderType.GROUP) {
            bindMessageHistoryGroupViewHolder(messageHistoryViewHolder);
        }
        else {
            //set avatar to an item
            if (messageHistoryEntry.getContactPhoneEntryToList().size() > 0) {
                messageHistoryViewHolder.groupAvatarImageView.setVisibility(View.INVISIBLE);
                ContactPhoneEntry contactPhoneEntry = messageHistoryEntry.getContactPhoneEntryToList().get(0);
                setAvatar(contactPhoneEntry, messageHistoryViewHolder.avatarImageView, messageHistoryViewHolder.initialsTextView);
            }
        }

        //show "check mark" only if the entry is selected for deletion while multi delete is visible
        if (MessageHistoryController.getInstance().isMessageHistoryEntrySelected(messageHistoryEntry) && MessageHistoryController.getInstance().isMultiDeleteVisible()) {
            messageHistoryViewHolder.deleteCheckMark.setVisibility(View.VISIBLE);
        } else {
            messageHistoryViewHolder.deleteCheckMark.setVisibility(View.GONE);
        }

        // Registered on both views so a touch-down on either one updates x and y before a long
        // click can fire.
        messageHistoryViewHolder.avatarParent.setOnTouchListener(this);

        messageHistoryViewHolder.container.setOnTouchListener(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_history_list_item_header, parent, false);

        return new HeaderViewHolder(view);
    }

    @Override
    public MessageHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate the same layout and differ only in the holder type passed on.
        if (viewType == VIEW_TYPE_GROUP) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_history_list_item, parent, false);
            return new MessageHistoryViewHolder(view, MessageHistoryViewHolderType.GROUP);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_history_list_item, parent, false);
            return new MessageHistoryViewHolder(view, MessageHistoryViewHolderType._1TO1_);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only ACTION_DOWN records coordinates; returning false leaves the event unconsumed, so
        // click and long-click listeners still receive it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x = event.getX();
            y = event.getY();
        }

        return false;
    }

    /**
     * View holder pattern class
     */
    public class MessageHistoryViewHolder extends RecyclerView.ViewHolder {

        public TextView unreadBadge;
        public SwipeLayout swipeLayout;
        public TextView nameTextView;
        public TextView timeTextView;
        public TextView subtitleTextView;
        public ImageView quickActionImage;
        public RelativeLayout container;
        public RelativeLayout avatarParent;
        public ImageView avatarImageView;
        public ImageView groupAvatarImageView;
        public TextView initialsTextView;
        public View deleteCheckMark;
        public FrameLayout quickLeftActionArea;
        public FrameLayout quickRightActionArea;
        /**
         * Set once in the constructor and read by onBindViewHolder to pick the group or one-to-one
         * avatar path.
         */
        public MessageHistoryViewHolderType type;

        /**
         * Constructor
         *
         * @param mainView MainView object
         */
        public MessageHistoryViewHolder(View mainView, MessageHistoryViewHolderType type) {
            super(mainView);
            this.type = type;
            unreadBadge = (TextView) mainView.findViewById(R.id.unread_badges);
            swipeLayout = (SwipeLayout) mainView.findViewById(R.id.swipe_layout);
            nameTextView = (TextView) mainView.findViewById(R.id.name_text);
            timeTextView = (TextView) mainView.findViewById(R.id.time_text);
            subtitleTextView = (TextView) mainView.findViewById(R.id.subtitle_text);
            quickActionImage = (ImageView) mainView.findViewById(R.id.quick_action_image);
            container = (RelativeLayout) mainView.findViewById(R.id.message_history_row_container);
            avatarParent = (RelativeLayout) mainView.findViewById(R.id.avatar_layout);
            avatarImageView = (ImageView) mainView.findViewById(R.id.avatar_image);
            groupAvatarImageView = (ImageView) mainView.findViewById(R.id.group_avatar_image);
            initialsTextView = (TextView) mainView.findViewById(R.id.avatar_initials);
            deleteCheckMark = mainView.findViewById(R.id.avatar_check_mark);
            quickLeftActionArea = (FrameLayout) mainView.findViewById(R.id.quick_left_action_area);
            quickRightActionArea = (FrameLayout) mainView.findViewById(R.id.quick_right_action_area);
            // The right edge reveals the delete area and the left edge the call area; left swipe
            // is enabled only for one-to-one rows, so group rows cannot reveal the call action.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, quickRightActionArea);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Left, quickLeftActionArea);
            swipeLayout.setLeftSwipeEnabled(type == MessageHistoryViewHolderType._1TO1_);
        }
    }

    /**
     * Holder for a sticky date header: the title text plus a divider line, both made visible on
     * bind.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View line;

        public HeaderViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.header_text);
            this.line = view.findViewById(R.id.header_line);
        }
    }
}
