/*
 * Reads the orientation and reverse-layout flag from a RecyclerView's LinearLayoutManager, for use
 * by the header code. Any other layout manager, or none at all, makes either call throw
 * IllegalStateException.
 */
package sticky.header.orientation;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LinearOrientationProvider implements OrientationProvider {

    /**
     * A null layout manager also fails this instanceof test and throws.
     */
    private void checkLayoutManager(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            throw new IllegalStateException("StickyListHeadersDecoration can only be used with a LinearLayoutManager.");
        }
    }

    @Override
    public int getOrientation(RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        checkLayoutManager(layoutManager);
        return ((LinearLayoutManager) layoutManager).getOrientation();
    }

    @Override
    public boolean isReverseLayout(RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        checkLayoutManager(layoutManager);
        return ((LinearLayoutManager) layoutManager).getReverseLayout();
    }
}
