/*
 * A RecyclerView decoration for the call history list that adds extra space below the last item in
 * single-pane mode and draws its own divider only between neighbouring entries of the same day.
 * The constructor reads the margins, the divider drawable and the pane mode once, so later
 * configuration changes are not picked up by an existing instance. getItemOffsets keeps the base
 * class spacing and overrides only the last item's bottom; onDraw replaces the base drawing and
 * compares each visible entry with the next one through the adapter.
 */
package com.meldevo.beam.views.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.CallHistoryAdapter;
import com.meldevo.beam.utils.UICommons;

import oblafen.callhistory.CallHistoryEntry;

public class CallHistoryItemDivider extends DividerItemDecoration {

    private Context context;
    private CallHistoryAdapter adapter;
    private Drawable divider;
    private int sideMargin;
    private int marginBottom;
    /**
     * Read once at construction; in multi-pane mode the last item gets no extra bottom space.
     */
    private boolean isMultiPane;

    public CallHistoryItemDivider(Context aContext, int orientation, CallHistoryAdapter adapter) {

        super(aContext, orientation);

        this.context = aContext;
        this.adapter = adapter;
        this.isMultiPane = UICommons.isMultiPaneMode(aContext);

        marginBottom = aContext.getResources().getDimensionPixelSize(R.dimen.recycler_bottom_margin);

        sideMargin = aContext.getResources().getDimensionPixelSize(R.dimen.call_history_item_margin_side);

        divider = aContext.getDrawable(R.drawable.history_divider_decoration);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        //  call parent
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);

        //  extra bottom space after the last item in single-pane mode
        if (position == (adapter.getItemCount()-1) && !isMultiPane) {
            outRect.bottom = marginBottom;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        CallHistoryEntry currentEntry, nextEntry;

        int total = parent.getChildCount();

        //  draw separators between entries of the same day
        for (int i = 0; i <= total-1; i++) {

            final View child = parent.getChildAt(i);

            int position = parent.getChildAdapterPosition(child);

            //  don't draw one after a last element
            if (position < 0 || position >= adapter.getItemCount()-1) {
                continue;
            }

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();

            currentEntry = adapter.getCallHistoryEntry(position);
            nextEntry = adapter.getCallHistoryEntry(position+1);

            if (currentEntry != null && nextEntry != null) {
                // Dividers separate entries within one day; where the day changes, nothing is
                // drawn.
                if (currentEntry.millisStartOfDay == nextEntry.millisStartOfDay) {

                    //  draw the seperator
                    int leftMargin = sideMargin;
                    // The divider is inset by the side margin on both edges of the list.
                    int rightMargin = parent.getWidth() - sideMargin;

                    // Placed just below the child's bottom margin, as tall as the drawable's
                    // intrinsic height.
                    int top = child.getBottom() + params.bottomMargin;
                    int bottom = top + divider.getIntrinsicHeight();

                    divider.setBounds(leftMargin, top, rightMargin, bottom);
                    divider.draw(canvas);
                }
            }
        }
    }
}
