/*
 * Pages whose content is a View already made by a DataSource, with no inflation inside the
 * adapter. The view itself serves as the pager's key object, and page titles come from views that
 * choose to supply one. Registered listeners are told each time the pager sets a primary item,
 * after the base class has handled it.
 */
package com.meldevo.ims.module.corecommon.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.meldevo.ims.module.corecommon.common.CustomViewPagerAdapterViewable;
import com.meldevo.ims.mvplibrary.common.DataSource;

import java.util.ArrayList;
import java.util.List;

public class CustomViewPagerAdapter<T extends View> extends PagerAdapter {
    protected DataSource<T> dataSource;
    /**
     * Listeners are kept in the order they were added. The same listener may be added more than
     * once.
     */
    protected List<CustomViewPagerAdapterListener> listeners;

    public interface CustomViewPagerAdapterListener {
        void onSetPrimaryItem(ViewGroup container, int position, Object object);
    }

    public CustomViewPagerAdapter(final DataSource<T> dataSource) {
        this.dataSource = dataSource;
        listeners = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return dataSource.getCount();
    }

    /**
     * Reference equality is enough here, because instantiateItem returns the view itself as the
     * key object.
     */
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public T instantiateItem(@NonNull ViewGroup container, int position) {
        return dataSource.getItem(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

    }

    /**
     * Identity match against the current data, as in the fragment adapter. For example, with a
     * view at index 2 that is then removed from the data source, the lookup returns POSITION_NONE,
     * so the pager drops that page.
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

    /**
     * Only views that implement CustomViewPagerAdapterViewable give a title. Any other view falls
     * back to the PagerAdapter default.
     */
    @Nullable
    @Override
    public CharSequence getPageTitle(final int position) {
        if (dataSource.getItem(position) instanceof CustomViewPagerAdapterViewable) {
            return ((CustomViewPagerAdapterViewable)dataSource.getItem(position)).getPageTitle();
        } else {
            return super.getPageTitle(position);
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // Listeners are called by index in the order they were added, and each is called on every
        // primary-item update, not only when the position changes.
        for (int idx = 0; idx < listeners.size(); idx ++) {
            listeners.get(idx).onSetPrimaryItem(container, position, object);
        }
    }

    public void addCustomViewPagerAdapterListener(CustomViewPagerAdapterListener customViewPagerAdapterListener) {
        listeners.add(customViewPagerAdapterListener);
    }

    /**
     * List.remove drops only the first occurrence, so a listener added twice stays registered
     * once.
     */
    public void removeCustomViewPagerAdapterListener(CustomViewPagerAdapterListener customViewPagerAdapterListener) {
        listeners.remove(customViewPagerAdapterListener);
    }
}
