/*
 * Copies a view's layout-param margins into a caller's Rect, so that one Rect can be reused for
 * every header.
 */
package sticky.header.recycler.margin;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Gives the margins a header view's layout params ask for, or none when they hold no margins.
 */
public class MarginProvider {

    /**
     * The Rect passed in is overwritten in place and nothing is returned.
     */
    public void getMargins(Rect margins, View view) {
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            margins.set(marginLayoutParams.leftMargin, marginLayoutParams.topMargin,
                    marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
        } else {
            // Null or margin-less layout params give zeros, so no values from the previous header
            // remain.
            margins.set(0, 0, 0, 0);
        }
    }
}
