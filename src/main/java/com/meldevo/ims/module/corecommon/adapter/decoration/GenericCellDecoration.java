/*
 * Gives every RecyclerView item the same fixed pixel offsets on each side, whatever its position.
 * Neighbouring items therefore add their margins together: with a single margin of 8, two stacked
 * items end up 16 pixels apart, and the outer edges get only 8.
 */
package com.meldevo.ims.module.corecommon.adapter.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.recyclerview.widget.RecyclerView;

public class GenericCellDecoration extends RecyclerView.ItemDecoration {
    private int marginLeft;
    private int marginRight;
    private int marginTop;
    private int marginBottom;

    public GenericCellDecoration(@IntRange(from = 0) int margin) {
        marginLeft = margin;
        marginRight = margin;
        marginTop = margin;
        marginBottom = margin;
    }

    /**
     * Each side can be set on its own. The annotations ask for values of zero or more.
     */
    public GenericCellDecoration(@IntRange(from = 0) int marginLeft, @IntRange(from = 0) int marginRight, @IntRange(from = 0) int marginTop, @IntRange(from = 0) int marginBottom) {
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        outRect.right = marginRight;
        outRect.bottom = marginBottom;
        outRect.top = marginTop;
        outRect.left = marginLeft;
    }
}
