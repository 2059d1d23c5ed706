/*
 * Tab strip that binds to a ViewPager through the standard setup, then puts one drawable resource
 * icon on each tab, matched by position, and requires exactly one icon per tab.
 */
package com.meldevo.ims.module.corecommon.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class CustomIconTabLayout extends TabLayout {

    public CustomIconTabLayout(Context context) {
        super(context);
    }

    public CustomIconTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomIconTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupWithIcons(ViewPager viewPager, List<Integer> resIcons) {
        super.setupWithViewPager(viewPager);

        // The count check runs after setup because the tabs come from the pager's adapter, so a
        // pager with three pages and a list of two icons throws.
        if (getTabCount() != resIcons.size()) {
            throw new IllegalArgumentException("Invalid resIcons size");
        }

        for (int i = 0; i < getTabCount(); i++) {
            TabLayout.Tab tab = getTabAt(i);
            tab.setIcon(resIcons.get(i));
        }
    }
}
