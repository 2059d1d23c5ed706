/*
 * Builds header views from a StickyHeaderAdapter, measures and lays them out, and keeps them by
 * header id so that items sharing an id share one view. How a header is measured depends on the
 * list orientation from the OrientationProvider. invalidate empties the cache, and the next
 * request rebuilds.
 */
package sticky.header.provider;

import android.view.View;
import android.view.ViewGroup;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import sticky.header.recycler.StickyHeaderAdapter;
import sticky.header.orientation.OrientationProvider;

public class CachingHeaderProvider implements HeaderProvider {

    private final StickyHeaderAdapter adapter;
    private final OrientationProvider orientationProvider;

    private final LongSparseArray<View> cache = new LongSparseArray<>();

    public CachingHeaderProvider(final StickyHeaderAdapter adapter, OrientationProvider orientationProvider) {
        this.adapter = adapter;
        this.orientationProvider = orientationProvider;
    }

    @Override
    public View getHeader(RecyclerView parent, int itemPosition) {
        // The cache key is the header id, not the position: if positions 0 to 4 share id 7, all
        // five get the view that was bound for whichever of them was asked for first.
        final long headerId = adapter.getHeaderId(itemPosition);

        View header = cache.get(headerId);
        if (header == null) {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, itemPosition);

            header = holder.itemView;
            final ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
            // Headers without layout params get WRAP_CONTENT in both directions, so the measure
            // steps below always have a width and a height to read.
            if (layoutParams == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            int widthSpec, heightSpec;

            // The header fills the list across its scroll direction and is unbounded along it.
            if (orientationProvider.getOrientation(parent) == LinearLayoutManager.VERTICAL) {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            } else {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.UNSPECIFIED);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY);
            }

            // getChildMeasureSpec subtracts the padding: for width 1080 and padding 16 + 16 under
            // EXACTLY, MATCH_PARENT gives exactly 1048, and WRAP_CONTENT gives at most 1048.
            final int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(),
                    header.getLayoutParams().width);
            final int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(),
                    header.getLayoutParams().height);

            header.measure(childWidth, childHeight);
            // The header is laid out at its own origin; the drawing code places it on screen by
            // translating the canvas.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

            // A cached view is not rebound on later hits, so changes to header content show only
            // after invalidate.
            cache.put(headerId, header);
        }

        return header;
    }

    @Override
    public void invalidate() {
        cache.clear();
    }
}
