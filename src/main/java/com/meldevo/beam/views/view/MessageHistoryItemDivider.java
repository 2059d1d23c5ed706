/*
 * Decorates a message history list by drawing an inset divider under each visible row whose entry
 * shares its start-of-day value with the next entry, so dividers separate rows within a day but
 * never cross a day boundary. Resources are read once in the constructor. getItemOffsets and
 * onDraw both ask the adapter for its item count, and onDraw also reads entries by position.
 * Outside multi-pane mode, the last row gets extra bottom space.
 */
package com.meldevo.beam.views.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.MessageHistoryAdapter;
import com.meldevo.beam.utils.UICommons;

import oblafen.messaging.model.MessageHistoryEntry;

public class MessageHistoryItemDivider extends DividerItemDecoration {

    private MessageHistoryAdapter adapter;
    private Context context;
    private boolean isMultiPane;
    private int marginBottom;
    private int sideMargin;
    private Drawable divider;


    public MessageHistoryItemDivider(Context context, int i, MessageHistoryAdapter messageHistoryAdapter) {
        super(context, i);
        this.context = context;
        this.adapter = messageHistoryAdapter;
        // Multi-pane mode is sampled once here, so a later mode change does not affect this
        // decoration.
        this.isMultiPane = UICommons.isMultiPaneMode(this.context);
        this.marginBottom = context.getResources().getDimensionPixelSize(R.dimen.recycler_bottom_margin);
        this.sideMargin = context.getResources().getDimensionPixelSize(R.dimen.call_history_item_margin_side);
        this.divider = context.getDrawable(R.drawable.history_divider_decoration);
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        // The super call reserves the base decoration's offset. For the last item, the bottom
        // value is then overwritten rather than added to.
        super.getItemOffsets(rect, view, recyclerView, state);
        // With 10 items, only the view at adapter position 9 gets rect.bottom = marginBottom.
        if (recyclerView.getChildAdapterPosition(view) == this.adapter.getItemCount() - 1 && !this.isMultiPane) {
            rect.bottom = this.marginBottom;
        }
    }

    public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i <= childCount - 1; i++) {
            View child = recyclerView.getChildAt(i);
            int childAdapterPosition = recyclerView.getChildAdapterPosition(child);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Excludes NO_POSITION (-1) and the last item, which has no following entry to compare
            // against.
            if (childAdapterPosition >= 0 && childAdapterPosition < this.adapter.getItemCount() - 1) {
                MessageHistoryEntry messageHistoryEntry = this.adapter.getMessageHistoryEntry(childAdapterPosition);
                MessageHistoryEntry nextMessageHistoryEntry = this.adapter.getMessageHistoryEntry(childAdapterPosition + 1);
                if (!(messageHistoryEntry == null || nextMessageHistoryEntry == null || messageHistoryEntry.millisStartOfDay != nextMessageHistoryEntry.millisStartOfDay)) {
                    // The divider starts just below the child's bottom margin, is as tall as the
                    // drawable's intrinsic height, and is inset by sideMargin from both edges.
                    int dividerTop = layoutParams.bottomMargin + child.getBottom();
                    int dividerBottom = this.divider.getIntrinsicHeight() + dividerTop;
                    this.divider.setBounds(this.sideMargin, dividerTop, recyclerView.getWidth() - this.sideMargin, dividerBottom);
                    this.divider.draw(canvas);
                }
            }
        }
    }
}
