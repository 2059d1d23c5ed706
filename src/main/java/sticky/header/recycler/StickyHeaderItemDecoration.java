/*
 * Reserves room before every item that starts a section and draws the section headers on top of
 * the list, with the first visible item's header held at the leading edge. getItemOffsets and
 * onDrawOver both ask hasNewHeader whether an item starts a section, then get the header view from
 * the caching HeaderProvider. onDrawOver picks a position for each header through getHeaderOffset
 * and hands the drawing to StickyHeaderDecoration. The shared margins Rect is refilled by
 * MarginProvider before each read, so it only ever holds the margins of the header just fetched.
 * Orientation and reverse layout are read from the layout manager on every call.
 */
package sticky.header.recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import sticky.header.decoration.StickyHeaderDecoration;
import sticky.header.orientation.LinearOrientationProvider;
import sticky.header.orientation.OrientationProvider;
import sticky.header.provider.CachingHeaderProvider;
import sticky.header.provider.HeaderProvider;
import sticky.header.recycler.margin.MarginProvider;

/**
 * Makes room for a header before the first item of each section and draws the headers over the
 * list. The header of the first visible item sticks to the list's leading edge until the next
 * section's header pushes it away. Needs a LinearLayoutManager.
 */
public class StickyHeaderItemDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderAdapter adapter;
    private final OrientationProvider orientationProvider;
    private final HeaderProvider headerProvider;
    private final StickyHeaderDecoration renderer;
    private final MarginProvider marginProvider = new MarginProvider();

    /**
     * Scratch Rect reused by getItemOffsets and getHeaderOffset; its values are only valid right
     * after a getMargins call.
     */
    private final Rect margins = new Rect();

    public StickyHeaderItemDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
        this.orientationProvider = new LinearOrientationProvider();
        // The provider and the renderer share one orientation provider, so measuring and drawing
        // agree on the layout direction.
        this.headerProvider = new CachingHeaderProvider(adapter, orientationProvider);
        this.renderer = new StickyHeaderDecoration(orientationProvider);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A view that is being removed or is not yet bound has NO_POSITION and gets no extra room.
        final int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || !hasNewHeader(parent, position)) {
            return;
        }
        final View header = headerProvider.getHeader(parent, position);
        marginProvider.getMargins(margins, header);
        // The room always goes on the top or left edge, reversed layout or not. Example: a header
        // 48 tall with top margin 8 and bottom margin 4 gives outRect.top = 60.
        if (orientationProvider.getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            outRect.top = header.getHeight() + margins.top + margins.bottom;
        } else {
            outRect.left = header.getWidth() + margins.left + margins.right;
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        final int childCount = parent.getChildCount();
        // With no children, or with an empty or missing adapter, nothing is drawn.
        if (childCount <= 0 || itemCount(parent) <= 0) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            // Only child 0 in layout order can be sticky, and only if its item has a header; a
            // negative header id means no header.
            final boolean sticky = i == 0 && adapter.getHeaderId(position) >= 0;
            // Any other child draws a header only where its section begins, so items inside a
            // section draw none.
            if (sticky || hasNewHeader(parent, position)) {
                final View header = headerProvider.getHeader(parent, position);
                final Rect offset = getHeaderOffset(parent, child, header, position, sticky);
                renderer.drawHeader(parent, canvas, header, offset);
            }
        }
    }

    /**
     * Drops the cached header views, so that the next drawing builds them from the adapter again.
     */
    public void invalidateHeaders() {
        headerProvider.invalidate();
    }

    /**
     * True when the item at this position starts a section: it has a header, and the item before
     * it (in layout order) has another one or there is none.
     */
    private boolean hasNewHeader(RecyclerView parent, int position) {
        final long headerId = adapter.getHeaderId(position);
        if (headerId < 0) {
            return false;
        }
        // The item laid out just before this one is position - 1, or position + 1 when the layout
        // is reversed.
        final int previous = position + (orientationProvider.isReverseLayout(parent) ? 1 : -1);
        // The edge item of the list always starts a section. Example: position 0, not reversed,
        // gives previous -1 and so true.
        if (previous < 0 || previous >= itemCount(parent)) {
            return true;
        }
        return headerId != adapter.getHeaderId(previous);
    }

    private int itemCount(RecyclerView parent) {
        // A missing adapter counts as zero items.
        return parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
    }

    private Rect getHeaderOffset(RecyclerView parent, View child, View header, int position, boolean sticky) {
        marginProvider.getMargins(margins, header);
        final Rect offset = new Rect();
        if (orientationProvider.getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            // A header that is not sticky sits just above its item: for a child top of 100, a
            // header height of 40 and a bottom margin of 4, top is 56.
            int top = child.getTop() - header.getHeight() - margins.bottom;
            if (sticky) {
                // A sticky header never goes above the top padding plus its top margin. Example:
                // child top -30, header 40, no margins or padding gives -70, clamped to 0.
                top = Math.max(top, parent.getPaddingTop() + margins.top);
                final View next = findNextSectionStart(parent, position);
                if (next != null) {
                    final int nextHeaderTop = next.getTop()
                            - headerProvider.getHeader(parent, parent.getChildAdapterPosition(next)).getHeight()
                            - margins.bottom;
                    // The next section's header pushes the sticky one up. Example: next child top
                    // 50 with a next header 40 tall gives nextHeaderTop 10; a sticky header 40
                    // tall gets min(0, -30) = -30.
                    top = Math.min(top, nextHeaderTop - header.getHeight() - margins.bottom);
                }
            }
            // Only left and top are set; right and bottom stay 0.
            offset.set(child.getLeft() + margins.left, top, 0, 0);
        } else {
            // The horizontal branch mirrors the vertical one, using left, width and the right
            // margin.
            int left = child.getLeft() - header.getWidth() - margins.right;
            if (sticky) {
                left = Math.max(left, parent.getPaddingLeft() + margins.left);
                final View next = findNextSectionStart(parent, position);
                if (next != null) {
                    final int nextHeaderLeft = next.getLeft()
                            - headerProvider.getHeader(parent, parent.getChildAdapterPosition(next)).getWidth()
                            - margins.right;
                    left = Math.min(left, nextHeaderLeft - header.getWidth() - margins.right);
                }
            }
            offset.set(left, child.getTop() + margins.top, 0, 0);
        }
        return offset;
    }

    /**
     * The first child after the first one that starts a section other than the one at position.
     */
    private View findNextSectionStart(RecyclerView parent, int position) {
        final long headerId = adapter.getHeaderId(position);
        // The loop starts at 1 because child 0 is the sticky item itself.
        for (int i = 1; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            final int childPosition = parent.getChildAdapterPosition(child);
            // A match must have a different header id and also start its section. The first match
            // in layout order is returned, or null if no visible child qualifies.
            if (childPosition != RecyclerView.NO_POSITION && adapter.getHeaderId(childPosition) != headerId
                    && hasNewHeader(parent, childPosition)) {
                return child;
            }
        }
        return null;
    }
}
