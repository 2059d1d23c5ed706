/*
 * Reserves space above each item that has a header and then paints the header view into that
 * space. getItemOffsets measures a header once for each view type and caches its height to push
 * the item down. onDrawOver measures and lays out the header again, then draws it right above the
 * item's top edge. Headers come from a HeaderDataSource and are never attached to the
 * RecyclerView, so they must be measured and laid out by hand here before they can be drawn.
 */
package com.meldevo.ims.module.corecommon.adapter.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.ims.mvplibrary.common.MvpHeaderDataSource;

import java.util.HashMap;
import java.util.Map;

public class GenericHeaderDecoration extends RecyclerView.ItemDecoration {
    private MvpHeaderDataSource.HeaderDataSource headerDataSource;
    /**
     * Header height cached per header view type. Every header of one type is taken to be as tall
     * as the first one measured.
     */
    private Map<Integer, Integer> heightByViewTypeMap;

    public GenericHeaderDecoration(MvpHeaderDataSource.HeaderDataSource headerDataSource) {
        this.headerDataSource = headerDataSource;
        heightByViewTypeMap = new HashMap<>();
    }

    /**
     * Measures the header view to make sure its size is greater than 0 and will be draw
     * updates its layout with new size.
     *
     * @param parent ViewGroup: RecyclerView in this case.
     * @param header View to set the dimensions to.
     */
    private int fixLayoutSize(final ViewGroup parent, final View header) {

        // Specs for parent (RecyclerView)
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // An UNSPECIFIED height lets the header take its natural height. The width is fixed at the
        // list's width.
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        // Specs for children (headers)
        final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
        // Subtracting the list's padding keeps the header inside the padded area, and this also
        // respects the header's own layout params.
        final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);

        header.measure(childWidthSpec, childHeightSpec);
        final int headerHeight = header.getMeasuredHeight();
        // A detached view keeps a zero size until it is laid out, so without this call draw would
        // paint nothing.
        header.layout(0, 0, header.getMeasuredWidth(), headerHeight);
        return headerHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // NO_POSITION (-1), for example for a view being removed, skips the header logic.
        int position = parent.getChildAdapterPosition( view );
        if( position >= 0 && headerDataSource.isHeaderVisible(position)){
            int viewType = headerDataSource.getHeaderViewType(position);
            // Measuring happens only the first time a view type is seen. After that the cached
            // height is reused, even if the header's content later changes.
            if(!heightByViewTypeMap.containsKey(viewType)){
                View header = headerDataSource.getHeaderView(position);
                int headerHeight = fixLayoutSize(parent, header);

                heightByViewTypeMap.put(viewType, headerHeight);
            }
            // Reserving header height as top offset leaves the gap that onDrawOver paints into.
            outRect.top = heightByViewTypeMap.get(viewType);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        final int left = parent.getPaddingLeft();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            int position = parent.getChildAdapterPosition( child );

            // A header is drawn for every visible child whose position reports one, not only the
            // first item on screen.
            if( position >= 0 && headerDataSource.isHeaderVisible(position) ){
                View header = headerDataSource.getHeaderView(position);

                if (header == null) {
                    throw new IllegalArgumentException("The header view cannot be null. If no header should be present, isHeaderVisible should return false.");
                }

                // Measuring again here gives the header a real size before header.getHeight() is
                // read below.
                fixLayoutSize(parent, header);

                // The header's bottom meets the child's top. For example, a child at top 120 with
                // a 40 pixel header draws the header from 80 down to 120.
                final int top = child.getTop() - header.getHeight();

                // Saving and restoring the canvas undoes the translate, so each header is placed
                // from the same origin.
                c.save();
                c.translate(left, top);
                header.draw(c);
                c.restore();
            }
        }
    }
}
