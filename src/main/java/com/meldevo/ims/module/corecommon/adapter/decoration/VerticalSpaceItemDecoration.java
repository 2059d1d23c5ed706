/*
 * Adds a fixed gap below each RecyclerView item except the one at the last adapter position. With
 * 5 items and a height of 12, positions 0 to 3 each get 12 pixels below them, and position 4 gets
 * none.
 */
package com.meldevo.ims.module.corecommon.adapter.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int height;

    public VerticalSpaceItemDecoration(int height) {
        this.height = height;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int adapterPosition = parent.getChildAdapterPosition(view);
        // only skip height for the last element
         if (adapterPosition != parent.getAdapter().getItemCount() - 1) {
             outRect.bottom = height;
         }
    }
}
