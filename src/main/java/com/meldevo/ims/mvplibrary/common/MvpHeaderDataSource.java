/*
 * Groups the header contracts: a view that returns a header view by resource name, and a data
 * source with a header type, view and visibility per position.
 */
package com.meldevo.ims.mvplibrary.common;

import android.view.View;

public class MvpHeaderDataSource {
    public interface HeaderViewable extends Viewable {
        View getHeaderView(String res_name);
    }

    public interface HeaderDataSource<T> extends DataSource<T> {
        int getHeaderViewType(int position);
        View getHeaderView(int position);
        boolean isHeaderVisible(int position);
    }
}
