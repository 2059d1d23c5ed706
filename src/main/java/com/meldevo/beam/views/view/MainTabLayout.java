/*
 * A TabLayout whose tabs each get the custom view aa_main_tab_layout_tab when linked to a
 * ViewPager, plus helpers that set a tab's badge, icon and title inside that custom view by id.
 * The helpers only work on tabs that received the custom view, so setupWithViewPager must have run
 * first.
 */
package com.meldevo.beam.views.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.meldevo.beam.R;

public class MainTabLayout extends TabLayout {

    //region Constructor
    public MainTabLayout(final Context context) {
        this(context, null);
    }

    public MainTabLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTabLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //endregion Constructor

    //region Instance methods
    @SuppressWarnings("WeakerAccess")
    public void setTabBadgeNumber(final int tabIndex, final int value) {

        // Ignores negative indexes, missing tabs and tabs without a custom view; the icon and text
        // setters have no such checks.
        if (tabIndex >= 0 && getTabAt(tabIndex) != null && getTabAt(tabIndex).getCustomView() != null) {

            final TextView textView = (TextView) getTabAt(tabIndex).getCustomView().findViewById(R.id.badge);

            // Zero or negative values hide the badge, though its text is still updated.
            textView.setVisibility(value > 0 ? View.VISIBLE : View.GONE);

            final String stringValue;
            // Caps the shown count at two characters: 12 shows as "9+", 9 as "9".
            stringValue = value > 9 ? "9+" : String.valueOf(value);


            textView.setText(stringValue);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void setTabIcon(final int tabIndex, @DrawableRes final int iconRes) {
        final TabLayout.Tab tab = getTabAt(tabIndex);
        ImageView iv = (ImageView) tab.getCustomView().findViewById(R.id.icon);
        iv.setImageResource(iconRes);
    }

    @SuppressWarnings("WeakerAccess")
    public void setTabText(final int tabIndex, final String tabText) {
        final TabLayout.Tab tab = getTabAt(tabIndex);
        TextView title = (TextView) tab.getCustomView().findViewById(R.id.text1);
        title.setText(tabText);
    }
    //endregion Instance methods

    //region TabLayout
    @Override
    public void setupWithViewPager(final ViewPager viewPager) {
        super.setupWithViewPager(viewPager);

        final int tabLength = getTabCount();
        for (int i = 0; i < tabLength; i++) {
            // Applied only to the tabs present right after the base call returns.
            getTabAt(i).setCustomView(R.layout.aa_main_tab_layout_tab);
        }
    }
    //endregion TabLayout
}
