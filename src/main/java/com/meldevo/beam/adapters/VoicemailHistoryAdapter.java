/*
 * Turns a list of voicemail entries into swipeable RecyclerView rows, grouped under sticky headers
 * by the day of each entry's timestamp. At most one row is expanded at a time to show playback
 * controls. Binding builds each row from its entry plus the controller singleton's multi-delete
 * and selection state. A row tap either toggles its deletion selection or runs the expand/collapse
 * logic, which records the expanded entry so rebinding a recycled row restores the right layout.
 * Expanding hands the row's seek bar and play/stop buttons to the controller. Expand and collapse
 * look rows up through the RecyclerView captured in onAttachedToRecyclerView, so the adapter must
 * be attached before either runs.
 */
package com.meldevo.beam.adapters;

import sticky.header.recycler.StickyHeaderAdapter;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.meldevo.beam.R;
import com.meldevo.beam.cache.AvatarCache;
import com.meldevo.beam.controllers.VoicemailHistoryController;
import com.meldevo.beam.task.message.history.BitmapWorkerTask;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.utils.AvatarUtils;
import com.meldevo.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.voicemail.VoicemailEntry;

import org.joda.time.DateTime;

/**
 * Also acts as the StickyHeaderAdapter, so the same list drives both the rows and their day
 * headers.
 */
public class VoicemailHistoryAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> implements StickyHeaderAdapter {

    private static final String TAG = "VoicemailHistoryAdapter";
    /**
     * Stored by reference, not copied, so changes the caller makes to this list show up after the
     * adapter is notified.
     */
    private final ArrayList<VoicemailEntry> vvmHistoryEntryList;
    private final Context context;
    private final VoiceMailItemClickListener voiceMailItemClickListener;
    /**
     * A single span instance is applied to every row's name to color the part that matched a
     * search.
     */
    private final ForegroundColorSpan searchResultColorSpan;
    /**
     * Length in milliseconds of the height animation used for both expanding and collapsing.
     */
    private final int EXPAND_COLLAPSE_ANIMATION_DURATION = 200;
    /**
     * Id of the expanded entry, or null when none is expanded; bindVvmHistoryViewHolder compares
     * each entry's id against it to pick the expanded or collapsed layout.
     */
    private String expandedItemID;
    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat durationFormatter;
    private VoicemailHistoryController controller;
    private RecyclerView recyclerView;

    /**
     * The expanded entry object itself, used to find its row again for collapsing and for the
     * delete button's position; it is always set and cleared together with expandedItemID.
     */
    private VoicemailEntry lastExpandedVoicemailEntry = null;

    /**
     * The caller's list is used directly, and the controller passed in is kept for playback calls.
     * Selection and multi-delete state are read from VoicemailHistoryController.getInstance()
     * instead.
     */
    public VoicemailHistoryAdapter(Context context, ArrayList<VoicemailEntry> vvmHistoryEntryList,
                                   VoicemailHistoryController vvmController,
                                   VoiceMailItemClickListener voiceMailItemClickListener) {

        super();
        Log.add(TAG, ": <INIT>");
        this.context = context;
        this.vvmHistoryEntryList = vvmHistoryEntryList;
        this.voiceMailItemClickListener = voiceMailItemClickListener;
        dateFormatter = new SimpleDateFormat("EEEE, MM/dd/yy", Locale.getDefault());
        durationFormatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
        // Single mode lets the swipe manager keep only one row swiped open at a time.
        mItemManger.setMode(com.daimajia.swipe.util.Attributes.Mode.Single);
        controller = vvmController;
        searchResultColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.contact_picker_selected_text_color));
    }

    /**
     * Switches a row to its expanded look: right swipe off, full multi-line transcription, unseen
     * badge and duration hidden, reply and seek bar controls shown. Click handlers are re-set on
     * every call, so a recycled holder never keeps a previous entry's handlers.
     */
    private void bindExpandedVoicemailHolder(final VoicemailEntry vvmHistoryEntry, final VvmHistoryViewHolder vvmHistoryViewHolder) {
        vvmHistoryViewHolder.swipeLayout.setRightSwipeEnabled(false);

        if (!vvmHistoryEntry.getTranscriptionText().isEmpty()) {
            vvmHistoryViewHolder.transcriptionTextView.setSingleLine(false);
            vvmHistoryViewHolder.transcriptionTextView.setText(vvmHistoryEntry.getTranscriptionText());
            vvmHistoryViewHolder.transcriptionTextView.setVisibility(View.VISIBLE);
        } else {
            vvmHistoryViewHolder.transcriptionTextView.setVisibility(View.GONE);
        }

        vvmHistoryViewHolder.unseenBadge.setVisibility(View.INVISIBLE);
        vvmHistoryViewHolder.durationTextView.setVisibility(View.INVISIBLE);

        vvmHistoryViewHolder.replyButton.setVisibility(View.VISIBLE);
        // A red tint on the speaker button marks that the controller reports no earpiece;
        // otherwise the button is tinted black.
        if (!controller.isEarpieceAvailable()) {
            vvmHistoryViewHolder.speakerButton.setColorFilter(ContextCompat.getColor(context, R.color.draw_color_red), PorterDuff.Mode.SRC_IN);
        } else {
            vvmHistoryViewHolder.speakerButton.setColorFilter(ContextCompat.getColor(context, R.color.black));
        }
        vvmHistoryViewHolder.replyButton.setOnClickListener(v -> controller.onClickReply());
        vvmHistoryViewHolder.speakerButton.setOnClickListener(v -> controller.toggleSpeakerphone((ImageButton) v));
        // The share button is disabled for 1000 ms after a tap, so repeated taps within that
        // second start only one share.
        vvmHistoryViewHolder.shareButton.setOnClickListener(v -> {
            vvmHistoryViewHolder.shareButton.setEnabled(false);
            Handler handler = new Handler();
            handler.postDelayed(() -> vvmHistoryViewHolder.shareButton.setEnabled(true), 1000);
            controller.onShareButtonClicked();
        });
        vvmHistoryViewHolder.saveButton.setOnClickListener(v -> controller.onMenuSaveClick());
        vvmHistoryViewHolder.playButton.setOnClickListener(v -> controller.playVoiceMail());
        vvmHistoryViewHolder.stopButton.setOnClickListener(v -> controller.pauseVoiceMail());
        // Playback stops before the delete is reported. The position comes from
        // lastExpandedVoicemailEntry, not the bound entry, and is -1 when that entry is no longer
        // in the list.
        vvmHistoryViewHolder.deleteButton.setOnClickListener(v -> {
            controller.stopVoiceMail();
            voiceMailItemClickListener.onClickDelete(getItemPosition(lastExpandedVoicemailEntry));
        });

        vvmHistoryViewHolder.seekBarControls.setVisibility(View.VISIBLE);
    }

    /**
     * Fills a row for one entry: highlighted name, unseen badge, avatar, duration, timestamp,
     * swipe state, expanded or collapsed layout, delete checkmark and click handlers. Every view's
     * state is set on each call because holders are recycled between entries.
     */
    private void bindVvmHistoryViewHolder(@NonNull VvmHistoryViewHolder vvmHistoryViewHolder, VoicemailEntry vvmHistoryEntry, int position) {
        Log.add(TAG, ": bindVvmHistoryViewHolder: ");
        ContactPhoneEntry contactPhoneEntry = vvmHistoryEntry.getContactPhoneEntry();

        String displayName = vvmHistoryEntry.getDisplayNameToShow();
        SpannableStringBuilder stringBuilder = !TextUtils.isEmpty(displayName) ? new SpannableStringBuilder(displayName) : new SpannableStringBuilder("");

        // The span is applied only when the match indices form a range inside the name. For
        // example, with name "Alice", start 0 and end 3 color "Ali"; an end of 6 or a start above
        // the end skips highlighting.
        if (vvmHistoryEntry.startIndexInName >= 0 && vvmHistoryEntry.endIndexInName >= 0 && vvmHistoryEntry.endIndexInName >= vvmHistoryEntry.startIndexInName
                && vvmHistoryEntry.endIndexInName <= displayName.length()) {
            stringBuilder.setSpan(searchResultColorSpan, vvmHistoryEntry.startIndexInName, vvmHistoryEntry.endIndexInName, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        vvmHistoryViewHolder.nameTextView.setText(stringBuilder);
        vvmHistoryViewHolder.unseenBadge.setVisibility(vvmHistoryEntry.isUnseenFlag() ? View.VISIBLE : View.INVISIBLE);

        Bitmap bitmap = AvatarCache.getInstance().getMainTabsAvatar(contactPhoneEntry.contactId);
        Drawable initial = AvatarCache.getInstance().getMainTabsInitial(contactPhoneEntry.getDisplayNameToShow());

        // With nothing cached, BitmapWorkerTask fills the avatar and initials views later. A
        // cached bitmap takes precedence over a cached initials drawable.
        if (bitmap == null && initial == null) {
            BitmapWorkerTask task = new BitmapWorkerTask(context, contactPhoneEntry, vvmHistoryViewHolder.avatarImageView, vvmHistoryViewHolder.initialsTextView, false);
            task.execute();
        } else if (bitmap != null) {
            vvmHistoryViewHolder.initialsTextView.setVisibility(View.INVISIBLE);
            vvmHistoryViewHolder.avatarImageView.setVisibility(View.VISIBLE);
            vvmHistoryViewHolder.avatarImageView.setImageBitmap(bitmap);
        } else {
            vvmHistoryViewHolder.avatarImageView.setVisibility(View.INVISIBLE);
            vvmHistoryViewHolder.initialsTextView.setVisibility(View.VISIBLE);
            vvmHistoryViewHolder.initialsTextView.setBackground(initial);
            String initials = AvatarUtils.getContactInitialsFromDisplayName(contactPhoneEntry.displayName);
            vvmHistoryViewHolder.initialsTextView.setText(initials);
        }

        vvmHistoryViewHolder.durationTextView.setText(getFormattedDurationTime(vvmHistoryEntry.getDurationSecs()));
        vvmHistoryViewHolder.durationTextView.setVisibility(View.VISIBLE);
        vvmHistoryViewHolder.timestampTextView.setText(UICommons.getDateText(context, vvmHistoryEntry.getInitialTimeMillis()));

        // Swiping is turned off while multi-delete is shown. close(false) resets, without
        // animation, any swipe left open on this recycled holder.
        vvmHistoryViewHolder.swipeLayout.setSwipeEnabled(!VoicemailHistoryController.getInstance().isMultiDeleteVisible());
        vvmHistoryViewHolder.swipeLayout.close(false);

        // The expanded layout is chosen by id, so it follows the entry even after it moves to a
        // different position or holder.
        if (expandedItemID != null && expandedItemID.equals(vvmHistoryEntry.getId())) {

            vvmHistoryViewHolder.previewTimeContainer.setVisibility(View.INVISIBLE);
            vvmHistoryViewHolder.itemView.findViewById(R.id.vvm_action_reply).setVisibility(View.VISIBLE);
            vvmHistoryViewHolder.itemView.findViewById(R.id.vvm_detail_seek_bar_controls).setVisibility(View.VISIBLE);

            // fetchVoicemailEntry must run before bindExpandedVoicemailHolder so the controller is
            // bound to this holder's seek bar and buttons before their click handlers start
            // calling it.
            fetchVoicemailEntry(vvmHistoryEntry, vvmHistoryViewHolder);
            bindExpandedVoicemailHolder(vvmHistoryEntry, vvmHistoryViewHolder);

        } else {
            vvmHistoryViewHolder.previewTimeContainer.setVisibility(View.VISIBLE);
            vvmHistoryViewHolder.swipeLayout.setRightSwipeEnabled(true);

            vvmHistoryViewHolder.itemView.findViewById(R.id.vvm_action_reply).setVisibility(View.GONE);
            vvmHistoryViewHolder.itemView.findViewById(R.id.vvm_detail_seek_bar_controls).setVisibility(View.GONE);

            if (!vvmHistoryEntry.getTranscriptionText().isEmpty()) {
                vvmHistoryViewHolder.transcriptionTextView.setSingleLine(true);
                vvmHistoryViewHolder.transcriptionTextView.setVisibility(View.VISIBLE);
                vvmHistoryViewHolder.transcriptionTextView.setText(vvmHistoryEntry.getTranscriptionText());

            } else {
                vvmHistoryViewHolder.transcriptionTextView.setVisibility(View.GONE);
            }
        }

        // Height animations leave a fixed pixel height on the container, so it is reset here or a
        // recycled row would keep another row's animated height.
        vvmHistoryViewHolder.container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        boolean isCurrentlySelected = VoicemailHistoryController.getInstance().isVoicemailHistoryEntrySelected(vvmHistoryEntry.getId());
        boolean multiDeletionVisible = VoicemailHistoryController.getInstance().isMultiDeleteVisible();

        // The checkmark is shown only if the entry is selected and multi-delete is visible, so
        // selections left from an earlier delete mode stay hidden.
        if (isCurrentlySelected && multiDeletionVisible) {
            vvmHistoryViewHolder.deleteCheckMark.setVisibility(View.VISIBLE);
            vvmHistoryViewHolder.deleteCheckMark.bringToFront();
        } else {
            vvmHistoryViewHolder.deleteCheckMark.setVisibility(View.GONE);
        }

        vvmHistoryViewHolder.avatarInitialsContainer.setOnClickListener(view -> handleOnAvatarClick(vvmHistoryViewHolder, vvmHistoryEntry));
        // The position is read when the tap happens, not at bind time, so it stays correct after
        // items above it were inserted or removed.
        vvmHistoryViewHolder.quickRightActionArea.setOnClickListener(view -> voiceMailItemClickListener.onClickDelete(vvmHistoryViewHolder.getAdapterPosition()));
        vvmHistoryViewHolder.container.setOnClickListener(view -> handleOnClickExpandableArea(vvmHistoryViewHolder, vvmHistoryEntry));
    }

    /**
     * Turns the speaker off first, even when the row can't be found. View changes only happen if
     * the row is currently laid out. Otherwise the next bind shows it collapsed, provided
     * expandedItemID has been cleared.
     */
    private void collapse(VoicemailEntry vvmHistoryEntry) {
        controller.setSpeakerOn(false);

        if (vvmHistoryEntry != null) {
            VvmHistoryViewHolder holder = (VvmHistoryViewHolder) recyclerView.findViewHolderForAdapterPosition(getItemPosition(vvmHistoryEntry));

            if (holder != null) {
                if (!vvmHistoryEntry.getTranscriptionText().isEmpty()) {
                    holder.transcriptionTextView.setSingleLine(true);
                    holder.transcriptionTextView.setVisibility(View.VISIBLE);
                }
                holder.replyButton.setVisibility(View.INVISIBLE);
                holder.durationTextView.setVisibility(View.VISIBLE);
                holder.previewTimeContainer.setVisibility(View.VISIBLE);
                holder.seekBarControls.setVisibility(View.GONE);
                holder.swipeLayout.setRightSwipeEnabled(true);
                // The unseen badge is restored from the controller's current entry, not from the
                // entry being collapsed.
                if (controller.getCurrentEntry().isUnseenFlag()) {
                    holder.unseenBadge.setVisibility(View.VISIBLE);
                }
                // WRAP_CONTENT here only changes the next layout pass; updateHeightAnimation still
                // starts from the row's current expanded height and animates down to the newly
                // measured one.
                holder.container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                updateHeightAnimation(holder.container, EXPAND_COLLAPSE_ANIMATION_DURATION);
            }
        }
    }

    /**
     * Public way to collapse the expanded row. Both state fields are cleared afterwards so later
     * binds show every row collapsed.
     */
    public void collapseLastExpandedEntry() {
        Log.add(TAG, ": collapseLastExpandedEntry");
        collapse(lastExpandedVoicemailEntry);
        lastExpandedVoicemailEntry = null;
        expandedItemID = null;
    }

    /**
     * Changes only the visible row and doesn't set expandedItemID or lastExpandedVoicemailEntry,
     * so callers set them first. If the row isn't laid out nothing happens now, but the next bind
     * shows it expanded because the id is already recorded.
     */
    private void expand(VoicemailEntry vvmHistoryEntry) {
        if (vvmHistoryEntry != null) {
            VvmHistoryViewHolder holder = (VvmHistoryViewHolder) recyclerView.findViewHolderForAdapterPosition(getItemPosition(vvmHistoryEntry));
            if (holder != null) {
                fetchVoicemailEntry(vvmHistoryEntry, holder);
                bindExpandedVoicemailHolder(vvmHistoryEntry, holder);

                updateHeightAnimation(holder.container, EXPAND_COLLAPSE_ANIMATION_DURATION);
            }
        }
    }

    private void fetchVoicemailEntry(final VoicemailEntry vvmHistoryEntry, final VvmHistoryViewHolder vvmHistoryViewHolder) {
        // The controller's entry is set only when it changes, so rebinding the same entry keeps
        // its playback position. The seek bar and play/stop buttons are wired to this holder's views.
        if (controller.getVoiceMailEntry() != vvmHistoryEntry) {
            controller.setVoiceMailEntry(vvmHistoryEntry);
        }
        controller.setupSeekBarAndTimeLabels(vvmHistoryViewHolder.seekBar, vvmHistoryViewHolder.seekBarCurrentTime, vvmHistoryViewHolder.seekBarTotalTime);
        controller.setPlayAndStopControlButtons(vvmHistoryViewHolder.playButton, vvmHistoryViewHolder.stopButton);
    }

    private String getFormattedDurationTime(int durationInSeconds) {
        // The seconds become a Date in milliseconds, and only minutes and seconds are formatted:
        // 75 seconds gives 75000 ms and "01:15".
        return durationFormatter.format(new Date(1000 * durationInSeconds));
    }

    /**
     * Uses the start of the day in Joda's default time zone, so two entries on the same local day
     * get the same header id and share a header.
     */
    public static long getHeaderIdFromTimestamp(long timestamp) {
        return new DateTime(timestamp).withTimeAtStartOfDay().getMillis();
    }

    /**
     * Today and yesterday get fixed strings; any older timestamp is formatted with dateFormatter
     * as weekday plus numeric date.
     */
    private String getTitleForDate(long initialTimeMillis) {

        if (UICommons.isToday(initialTimeMillis)) {
            return context.getString(R.string.call_history_date_group_today);
        } else if (UICommons.isYesterday(initialTimeMillis)) {
            return context.getString(R.string.call_history_date_group_yesterday);
        } else {
            return dateFormatter.format(new Date(initialTimeMillis));
        }
    }

    /**
     * The visible checkmark stands for the current selection, so a tap flips both the checkmark
     * and the controller's selection. Outside multi-delete the tap goes to the listener with the
     * position at tap time.
     */
    private void handleOnAvatarClick(VvmHistoryViewHolder vvmHistoryViewHolder, VoicemailEntry callHistoryEntry) {
        /*
         * Check in to see if selection mode for deletion is enabled right now. if it is, then
         * make this element a part of the deletion list. */

        if (VoicemailHistoryController.getInstance().isMultiDeleteVisible()) {
            if (vvmHistoryViewHolder.deleteCheckMark.getVisibility() == View.VISIBLE) {
                vvmHistoryViewHolder.deleteCheckMark.setVisibility(View.GONE);
                VoicemailHistoryController.getInstance().deselectVoicemailHistory(callHistoryEntry.getId());
            } else {
                vvmHistoryViewHolder.deleteCheckMark.setVisibility(View.VISIBLE);
                vvmHistoryViewHolder.deleteCheckMark.bringToFront();
                VoicemailHistoryController.getInstance().selectVoicemailHistory(callHistoryEntry.getId());
            }
        } else {
            voiceMailItemClickListener.onClickAvatar(vvmHistoryViewHolder.getAdapterPosition());
        }
    }

    /**
     * Row taps go through here; in multi-delete mode they toggle selection exactly like avatar
     * taps.
     */
    private void handleOnClickExpandableArea(VvmHistoryViewHolder vvmHistoryViewHolder, VoicemailEntry vvmHistoryEntry) {

        if (VoicemailHistoryController.getInstance().isMultiDeleteVisible()) {
            // toggle the deletion selection on on click
            if (vvmHistoryViewHolder.deleteCheckMark.getVisibility() == View.VISIBLE) {
                vvmHistoryViewHolder.deleteCheckMark.setVisibility(View.GONE);
                VoicemailHistoryController.getInstance().deselectVoicemailHistory(vvmHistoryEntry.getId());
            } else {
                vvmHistoryViewHolder.deleteCheckMark.setVisibility(View.VISIBLE);
                vvmHistoryViewHolder.deleteCheckMark.bringToFront();
                VoicemailHistoryController.getInstance().selectVoicemailHistory(vvmHistoryEntry.getId());
            }

        } else {
            /*
             * Logic to programmatically expand and collapse the expandable area for
             * the selected Item.
             */

            VvmHistoryViewHolder expandedViewHolder;
            VvmHistoryViewHolder targetViewHolder;

            // The expand/collapse logic runs only when the swipe manager's isOpen(-1) is true. In
            // every case the tap ends with closeAllItems, which shuts any swiped-open row.
            if (isOpen(-1)) {
                // Playback stops before any layout change, so audio never keeps playing for a row
                // that is about to collapse or be replaced.
                controller.stopVoiceMail();
                if (lastExpandedVoicemailEntry != null) {
                    expandedViewHolder = (VvmHistoryViewHolder) recyclerView.findViewHolderForAdapterPosition(getItemPosition(lastExpandedVoicemailEntry));
                    if (expandedViewHolder != null) {
                        expandedViewHolder.swipeLayout.setRightSwipeEnabled(true);
                        collapse(lastExpandedVoicemailEntry);
                    }
                } else {
                    expandedViewHolder = null;
                }

                if (vvmHistoryEntry != null) {
                    targetViewHolder = (VvmHistoryViewHolder) recyclerView.findViewHolderForAdapterPosition(getItemPosition(vvmHistoryEntry));
                } else {
                    targetViewHolder = null;
                }

                // Tapping the already expanded row only collapses it. Example: A expanded, tap A
                // gives equal positions, so the state is cleared. Tap B instead: A collapses, then
                // B is recorded and expanded. If either row isn't laid out, the tapped entry is
                // expanded.
                if (lastExpandedVoicemailEntry == null || expandedViewHolder == null || targetViewHolder == null || targetViewHolder.getAdapterPosition() != expandedViewHolder.getAdapterPosition()) {
                    expandedItemID = vvmHistoryEntry.getId();
                    lastExpandedVoicemailEntry = vvmHistoryEntry;
                    expand(vvmHistoryEntry);
                } else {
                    lastExpandedVoicemailEntry = null;
                    expandedItemID = null;
                }

            }
            closeAllItems();
        }
    }

    /**
     * Measures the view at its current width with unbounded height to find the height its content
     * needs. It then sets the layout height on every frame from the current height to that value,
     * for example 72 to 200 px over 200 ms. The view ends with that fixed height.
     */
    private void updateHeightAnimation(final View targetView, int animDuration) {
        targetView.measure(View.MeasureSpec.makeMeasureSpec(targetView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(targetView.getHeight(), View.MeasureSpec.UNSPECIFIED));

        ValueAnimator valueAnimator = ValueAnimator.ofInt(targetView.getHeight(), targetView.getMeasuredHeight());
        valueAnimator.addUpdateListener(animation -> {
            int val = (int) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
            layoutParams.height = val;
            targetView.setLayoutParams(layoutParams);
        });
        valueAnimator.setDuration(animDuration);
        valueAnimator.start();
    }

    /**
     * Positions past the end of the list and null entries return 0 rather than throwing, since the
     * sticky header code can ask before the list is loaded.
     */
    @Override
    public long getHeaderId(int position) {

        // If the elements have not yet been loaded don't try to access them to get the header id
        if (position > vvmHistoryEntryList.size() - 1) {
            return 0;
        }
        VoicemailEntry vvmHistoryEntry = vvmHistoryEntryList.get(position);
        return vvmHistoryEntry != null ? getHeaderIdFromTimestamp(vvmHistoryEntry.getInitialTimeMillis()) : 0;
    }

    public VoicemailEntry getItem(int position) {
        return vvmHistoryEntryList.get(position);
    }

    @Override
    public int getItemCount() {
        return vvmHistoryEntryList.size();
    }

    /**
     * Finds an entry by id with a linear scan, using TextUtils.equals so null ids don't throw. It
     * returns the first match or -1 when the argument is null or no id matches.
     */
    public int getItemPosition(VoicemailEntry vvmHistoryEntry) {

        if (vvmHistoryEntry == null) {
            return -1;
        }

        for (VoicemailEntry currEntry : vvmHistoryEntryList) {
            if (TextUtils.equals(currEntry.getId(), vvmHistoryEntry.getId())) {
                return vvmHistoryEntryList.indexOf(currEntry);
            }
        }
        return -1;
    }

    /**
     * Every row uses the same SwipeLayout id; the swipe library uses it to find the swipe view
     * inside each row.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe_layout;
    }

    /**
     * Kept so expand, collapse and the tap handler can find a row's holder by adapter position.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * A bad position or holder type is logged and swallowed, leaving the header with its previous
     * title.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            VoicemailEntry callHistoryEntry = vvmHistoryEntryList.get(position);
            ((HeaderViewHolder) holder).title.setText(getTitleForDate(callHistoryEntry.getInitialTimeMillis()));
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * The swipe manager is given each bound row so it can track open state per position. Any
     * exception is logged, which can leave a row partly bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            VoicemailEntry vvmHistoryEntry = vvmHistoryEntryList.get(position);

            if (viewHolder instanceof VvmHistoryViewHolder) {
                VvmHistoryViewHolder vvmHistoryViewHolder = (VvmHistoryViewHolder) viewHolder;
                this.bindVvmHistoryViewHolder(vvmHistoryViewHolder, vvmHistoryEntry, position);
            }

            mItemManger.bindView(viewHolder.itemView, position);

        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_history_list_item_header, parent, false);
        return new HeaderViewHolder(view);
    }

    /**
     * The viewType is ignored; every row uses the same voicemail item layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_vvm_history_list_item, parent, false);
        return new VvmHistoryViewHolder(view);
    }

    /**
     * Receives row events as adapter positions, which can be -1 when the row is no longer bound or
     * its entry isn't found.
     */
    public interface VoiceMailItemClickListener {
        void onClickAvatar(int pos);

        void onClickDelete(int pos);
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public View line;

        HeaderViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.header_text);
            line = view.findViewById(R.id.header_line);
        }
    }

    /**
     * Holds each view of a voicemail row. Views without a public modifier are used only within
     * this file.
     */
    public class VvmHistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTextView;

        public ImageView unseenBadge;
        public TextView durationTextView;

        public TextView timestampTextView;

        public TextView transcriptionTextView;

        public View previewTimeContainer;
        public ImageView avatarImageView;

        public TextView initialsTextView;

        public View container;

        public View avatarInitialsContainer;

        public FrameLayout quickRightActionArea;
        public SwipeLayout swipeLayout;
        public View replyButton;
        public View seekBarControls;
        public SeekBar seekBar;
        TextView seekBarCurrentTime;
        TextView seekBarTotalTime;
        View playButton;
        View stopButton;
        ImageButton speakerButton;
        View shareButton;
        View deleteButton;
        View saveButton;
        View deleteCheckMark;

        @SuppressLint("ClickableViewAccessibility")
        VvmHistoryViewHolder(View view) {
            super(view);
            nameTextView = view.findViewById(R.id.name_text);
            unseenBadge = view.findViewById(R.id.unseen_badge);
            durationTextView = view.findViewById(R.id.duration_text);
            timestampTextView = view.findViewById(R.id.timestamp_text);
            transcriptionTextView = view.findViewById(R.id.transcription_text);
            previewTimeContainer = view.findViewById(R.id.item_preview_time_container);
            avatarImageView = view.findViewById(R.id.avatar_image);
            initialsTextView = view.findViewById(R.id.avatar_initials);
            container = view.findViewById(R.id.vvm_history_row_container);
            avatarImageView = view.findViewById(R.id.avatar_image);
            avatarInitialsContainer = view.findViewById(R.id.avatar_image_initials_container);
            quickRightActionArea = view.findViewById(R.id.quick_right_action_area);
            swipeLayout = view.findViewById(R.id.swipe_layout);
            // PullOut mode with a right drag edge makes a right swipe pull quickRightActionArea,
            // the delete area, into view beside the row.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            swipeLayout.addDrag(com.daimajia.swipe.SwipeLayout.DragEdge.Right, quickRightActionArea);
            replyButton = view.findViewById(R.id.vvm_action_reply);
            seekBarControls = view.findViewById(R.id.vvm_detail_seek_bar_controls);
            seekBar = view.findViewById(R.id.vvm_seekbar);
            seekBarCurrentTime = view.findViewById(R.id.vvm_seekbar_time_current);
            seekBarTotalTime = view.findViewById(R.id.vvm_seekbar_time_total);
            playButton = view.findViewById(R.id.vvm_control_play);
            stopButton = view.findViewById(R.id.vvm_control_stop);
            speakerButton = view.findViewById(R.id.vvm_action_speaker);
            shareButton = view.findViewById(R.id.vvm_action_share);
            deleteButton = view.findViewById(R.id.vvm_action_delete);
            saveButton = view.findViewById(R.id.vvm_action_save);
            deleteCheckMark = view.findViewById(R.id.avatar_check_mark);
        }
    }
}
