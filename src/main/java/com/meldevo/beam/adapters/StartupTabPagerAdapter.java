/*
 * Supplies the startup pages to a fragment pager in a fixed order: welcome, startup permissions,
 * provisioning and OTP. Rather than constructing fragments itself, it asks the shared
 * StartupFragmentsController singleton for each page by the enum constant's name, passing null as
 * the second argument.
 */
package com.meldevo.beam.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.meldevo.beam.fragmentsmanager.StartupFragmentsController;
import com.meldevo.beam.utils.FragmentTag;

public class StartupTabPagerAdapter extends FragmentPagerAdapter {
    private final StartupFragmentsController fragmentController;

    /**
     * getItem maps exactly the positions 0 to 3, which is why the count is 4.
     */
    private static int NUM_ITEMS = 4;

    private final Context context;

    public StartupTabPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
        this.fragmentController = StartupFragmentsController.getInstance();
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @Override
    public Fragment getItem(int position) {
        FragmentTag.STARTUP_FRAGMENT_TAG tag;
        switch (position) {
            case 0:
                tag = FragmentTag.STARTUP_FRAGMENT_TAG.WELCOME;
                break;
            case 1:
                tag = FragmentTag.STARTUP_FRAGMENT_TAG.PERMISSION_STARTUP;
                break;
            case 2:
                tag = FragmentTag.STARTUP_FRAGMENT_TAG.PROVISIONING;
                break;
            case 3:
                tag = FragmentTag.STARTUP_FRAGMENT_TAG.OTP;
                break;
            // Any position outside 0 to 3 yields no fragment.
            default:
                return null;
        }
        // name() gives the enum constant's name, for example "OTP" for position 3, and that string
        // is the lookup key.
        return fragmentController.getFragmentFromTagOrCreateNew(tag.name(), null);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pages have no titles; an empty string is returned for every position.
        return "";
    }
}
