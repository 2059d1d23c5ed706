/*
 * Builds a vertical column of fixed-height text rows, one per filter of the given tab, with a
 * delete row always appended last. Each row keeps its filter in its view tag and forwards clicks
 * to whatever Listener is current at click time, so setListener may be called before or after
 * construction. setSelected walks the rows and bolds the one whose tag equals the given filter.
 * The "all calls" row is tagged null. The delete row is tagged with this view, so it can never
 * match.
 */
package com.meldevo.beam.viewhelper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.HomeActivityController;

import oblafen.callhistory.CallHistoryEntry;
import oblafen.messaging.model.MessageHistoryEntry;

/**
 * The options menu of a history tab: the tab's filters (calls: all, missed, received, placed;
 * messages: all, unread, groups), the one in force in bold, then the multi-delete entry (the only
 * entry of the voicemail tab).
 */
public class FilterMenuView extends LinearLayout {

    /**
     * Told what the user picked; each method does nothing unless overridden.
     */
    public static class Listener {

        public void onCallTypeSelected(CallHistoryEntry.CALL_TYPE type) {
        }

        public void onMessageTypeSelected(MessageHistoryEntry.FILTER_TYPE type) {
        }

        public void onDeleteClick() {
        }
    }

    private static final int ITEM_HEIGHT_DP = 48;
    private static final int ITEM_PADDING_DP = 16;

    /**
     * Starts as the no-op base Listener, so a click before setListener never meets a null
     * listener.
     */
    private Listener listener = new Listener();

    public FilterMenuView(Context context, HomeActivityController.UI_NAVIGATION_TAB navigationTab) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        // Any other tab gets no filter rows, only the delete row added below.
        if (navigationTab == HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY) {
            // The tag is null so that setSelected(null) on the call tab matches this row.
            addItem(R.string.home_screen_calls_all_calls, null, () -> listener.onCallTypeSelected(null));
            addItem(R.string.home_screen_calls_missed, CallHistoryEntry.CALL_TYPE.MISSED,
                    () -> listener.onCallTypeSelected(CallHistoryEntry.CALL_TYPE.MISSED));
            addItem(R.string.home_screen_calls_received, CallHistoryEntry.CALL_TYPE.RECEIVED,
                    () -> listener.onCallTypeSelected(CallHistoryEntry.CALL_TYPE.RECEIVED));
            addItem(R.string.home_screen_calls_placed, CallHistoryEntry.CALL_TYPE.CALLED,
                    () -> listener.onCallTypeSelected(CallHistoryEntry.CALL_TYPE.CALLED));
        } else if (navigationTab == HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY) {
            addItem(R.string.home_screen_messages_all_messages, MessageHistoryEntry.FILTER_TYPE.ALL,
                    () -> listener.onMessageTypeSelected(MessageHistoryEntry.FILTER_TYPE.ALL));
            addItem(R.string.home_screen_messages_unread, MessageHistoryEntry.FILTER_TYPE.UNREAD,
                    () -> listener.onMessageTypeSelected(MessageHistoryEntry.FILTER_TYPE.UNREAD));
            addItem(R.string.home_screen_messages_groups, MessageHistoryEntry.FILTER_TYPE.GROUPS,
                    () -> listener.onMessageTypeSelected(MessageHistoryEntry.FILTER_TYPE.GROUPS));
        }
        // Tagged with this view itself, a value no filter can equal, so markSelected always leaves
        // this row unbolded.
        addItem(R.string.call_history_menu_delete, this, () -> listener.onDeleteClick());
    }

    public void setListener(Listener listener) {
        // Keeps the rule that listener is never null: passing null restores the no-op listener.
        this.listener = listener != null ? listener : new Listener();
    }

    /**
     * Shows the filter in force in bold (null is "all calls").
     */
    public void setSelected(CallHistoryEntry.CALL_TYPE type) {
        markSelected(type);
    }

    public void setSelected(MessageHistoryEntry.FILTER_TYPE type) {
        // Null is mapped to ALL because the "all messages" row is tagged ALL, not null. Without
        // this mapping, setSelected with a null message filter would bold no row.
        markSelected(type != null ? type : MessageHistoryEntry.FILTER_TYPE.ALL);
    }

    private void markSelected(Object filter) {
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds because addItem is the only place that adds children, and it always
            // adds TextViews.
            TextView item = (TextView) getChildAt(i);
            Object itemFilter = item.getTag();
            // Null-aware equality: a null tag matches only a null filter. For example, MISSED
            // matches only the MISSED row. A call type never equals a message filter, so a filter
            // of the wrong kind for the tab bolds nothing.
            boolean selected = itemFilter != this && (itemFilter == null ? filter == null : itemFilter.equals(filter));
            item.setSelected(selected);
            item.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    private void addItem(int textResId, Object filter, Runnable onClick) {
        TextView item = new TextView(getContext());
        item.setText(textResId);
        item.setTag(filter);
        item.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(ITEM_PADDING_DP);
        item.setPadding(padding, 0, padding, 0);
        // The Runnable reads the listener field when it runs, not when the row is built.
        item.setOnClickListener(view -> onClick.run());
        addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, dp(ITEM_HEIGHT_DP)));
    }

    private int dp(int value) {
        // Rounds the dp-to-pixel conversion. For example, 48 dp at density 1.5 gives 72 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
