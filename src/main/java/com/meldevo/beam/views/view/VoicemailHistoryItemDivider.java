package com.meldevo.beam.views.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.VoicemailHistoryAdapter;

import oblafen.voicemail.VoicemailEntry;

/**
 * Draws a thin divider between voicemail rows that share a header; the row before a header change
 * gets none.
 */
public class VoicemailHistoryItemDivider extends DividerItemDecoration {

    private VoicemailHistoryAdapter adapter;
    private Drawable divider;   // Resource drawable for divider
    private int sideMargin;     // Margin on sides of divider


    public VoicemailHistoryItemDivider(Context context, int i, VoicemailHistoryAdapter voicemailHistoryAdapter) {
        super(context, i);
        this.adapter = voicemailHistoryAdapter;
        this.sideMargin = context.getResources().getDimensionPixelSize(R.dimen.call_history_item_margin_side);
        this.divider = context.getDrawable(R.drawable.history_divider_decoration);
    }

    // Draws the divider drawable below items that share a header with the next item
    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        int childCount = recyclerView.getChildCount(); //number of views

        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            int adapterPosition = recyclerView.getChildAdapterPosition(child);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (adapterPosition >= 0 && adapterPosition < (adapter.getItemCount()-1)) {  // avoid -1 and last item (size-1) to draw divider

                VoicemailEntry voicemailEntryToday = adapter.getItem(adapterPosition);
                VoicemailEntry voicemailEntryTomorrow = adapter.getItem(adapterPosition+1);

                // Only draw a divider between entries that fall under the same header.
                if (voicemailEntryToday != null && voicemailEntryTomorrow != null &&
                    VoicemailHistoryAdapter.getHeaderIdFromTimestamp(voicemailEntryToday.getInitialTimeMillis()) == VoicemailHistoryAdapter.getHeaderIdFromTimestamp(voicemailEntryTomorrow.getInitialTimeMillis())) {

                    // The divider is placed under the row's own margin; a bottom of 300 and margin
                    // 4 puts it from 304 down by the drawable height.
                    int top = child.getBottom() + params.bottomMargin; // adds bottom margin of the item itself
                    int bottom = top + divider.getIntrinsicHeight();

                    // Side margins inset the divider from both edges, matching the call-history
                    // rows.
                    divider.setBounds(sideMargin, top, recyclerView.getWidth() - sideMargin, bottom);

                    divider.draw(canvas);
                }
            }
        }
    }
}
