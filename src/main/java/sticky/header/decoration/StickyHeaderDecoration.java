/*
 * Draws a prepared header view onto a RecyclerView's canvas at a given offset, clipping it to the
 * list's padded area when the layout manager clips to padding. The clip rectangle comes from the
 * list's size and padding and a margin from the MarginProvider. That margin trims the right edge
 * for vertical lists and the bottom edge for horizontal ones.
 */
package sticky.header.decoration;

import sticky.header.orientation.OrientationProvider;
import sticky.header.recycler.margin.MarginProvider;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderDecoration {

    private final OrientationProvider orientationProvider;
    private final MarginProvider headerRectProvider;

    /**
     * Reused by every draw that clips, instead of allocating a rectangle per frame.
     */
    private final Rect clipRect = new Rect();

    public StickyHeaderDecoration(OrientationProvider orientationProvider) {
        this(orientationProvider, new MarginProvider());
    }

    /**
     * The public constructor passes a new default MarginProvider here.
     */
    private StickyHeaderDecoration(OrientationProvider orientationProvider, MarginProvider headerRectProvider) {
        this.orientationProvider = orientationProvider;
        this.headerRectProvider = headerRectProvider;
    }

    private void getHeaderBounds(Rect outRect, RecyclerView recyclerView, View header) {

        // getMargins fills outRect first; only its right value (vertical) or bottom value
        // (horizontal) is used below, and set then overwrites the rest.
        headerRectProvider.getMargins(outRect, header);

        if (orientationProvider.getOrientation(recyclerView) == LinearLayoutManager.VERTICAL) {
            final int leftMargin = recyclerView.getPaddingLeft();
            final int topMargin = recyclerView.getPaddingTop();
            // Example: width 1080, right padding 16 and right margin 8 give a right edge of 1080 -
            // 16 - 8 = 1056.
            final int rightMargin = recyclerView.getWidth() - recyclerView.getPaddingRight() - outRect.right;
            final int bottomMargin = recyclerView.getHeight() - recyclerView.getPaddingBottom();
            outRect.set(leftMargin, topMargin, rightMargin, bottomMargin);
        } else {
            final int leftMargin = recyclerView.getPaddingLeft();
            final int topMargin = recyclerView.getPaddingTop();
            final int rightMargin = recyclerView.getWidth() - recyclerView.getPaddingRight();
            final int bottomMargin = recyclerView.getHeight() - recyclerView.getPaddingBottom() - outRect.bottom;
            outRect.set(leftMargin, topMargin, rightMargin, bottomMargin);
        }
    }

    public void drawHeader(RecyclerView recyclerView, Canvas canvas, View header, Rect offset) {
        // The save/restore pair keeps the clip and translation from affecting later drawing on
        // this canvas.
        canvas.save();

        // When the list does not clip to padding, the header is drawn without a clip and may cover
        // the padding.
        final boolean clipToPadding = recyclerView.getLayoutManager().getClipToPadding();

        if (clipToPadding) {
            getHeaderBounds(clipRect, recyclerView, header);
            canvas.clipRect(clipRect);
        }

        // The clip is applied before the translation, so the clip stays in list coordinates while
        // the header, laid out at its own origin, is moved to the offset.
        canvas.translate(offset.left, offset.top);
        header.draw(canvas);
        canvas.restore();
    }
}
