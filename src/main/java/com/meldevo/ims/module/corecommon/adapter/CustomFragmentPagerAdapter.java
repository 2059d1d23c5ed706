/*
 * Adapts a DataSource of fragments to a FragmentStatePagerAdapter, so the pager reads its page
 * count and fragments straight from the data source. Each page is found again by identity, which
 * lets the pager drop pages whose fragment has left the data source.
 */
package com.meldevo.ims.module.corecommon.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.meldevo.ims.mvplibrary.common.DataSource;

/**
 * An implementation of {@link FragmentStatePagerAdapter} that is not tightly coupled to
 * any specific data representation.
 * @param <T> a {@link Fragment} data type
 */
public class CustomFragmentPagerAdapter<T extends Fragment> extends FragmentStatePagerAdapter {

    private final DataSource<T> dataSource;

    public CustomFragmentPagerAdapter(final FragmentManager fm, final DataSource<T> dataSource) {
        super(fm);
        this.dataSource = dataSource;
    }

    @Override
    public int getCount() {
        return dataSource.getCount();
    }

    @Override
    public T getItem(int position) {
        return dataSource.getItem(position);
    }

    /**
     * Scans the data source from index 0 and returns the first index holding this exact instance,
     * compared by reference and not by equals. If no index holds it, POSITION_NONE tells the pager
     * that the page is gone, so it can be removed after notifyDataSetChanged. Each call costs one
     * getItem per page.
     */
    @Override
    public int getItemPosition(@NonNull final Object object) {
        for (int i = 0; i < getCount(); i ++) {
            if (dataSource.getItem(i) == object) {
                return i;
            }
        }
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
