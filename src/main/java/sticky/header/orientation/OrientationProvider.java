/*
 * Supplies the scroll orientation and reverse-layout flag of a RecyclerView.
 */
package sticky.header.orientation;

import androidx.recyclerview.widget.RecyclerView;

public interface OrientationProvider {
    int getOrientation(RecyclerView recyclerView);

    boolean isReverseLayout(RecyclerView recyclerView);
}
