/*
 * Hands out header views for item positions and drops any it keeps when invalidated.
 */
package sticky.header.provider;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface HeaderProvider {
    View getHeader(RecyclerView parent, int position);

    void invalidate();
}
