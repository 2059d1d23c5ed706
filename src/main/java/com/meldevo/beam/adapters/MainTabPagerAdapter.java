/*
 * Supplies the home screen's tab pages: call history, messages, contacts and, as a fourth tab only
 * when visual voicemail is provisioned, voicemail. Positions 0 to 3 are hard-coded in the same
 * order in the tab/index conversions, getItem, getPageTitle and getPageIcon, so adding or moving a
 * tab means changing every one of them. getItem asks HomeFragmentsController for the fragment by
 * tag or creates it, while getFragment finds the fragment the pager already holds from the view
 * pager id and the tab's position. refreshVVMProvisioning rereads the provisioning flag and
 * notifies the pager so the tab count updates.
 */
package com.meldevo.beam.adapters;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.HomeActivityController;
import com.meldevo.beam.fragmentsmanager.BaseFragmentsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

public class MainTabPagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = "MainTabPagerAdapter";

    /**
     * Converts a pager position to its tab and returns null for any index outside 0 to 3.
     */
    public HomeActivityController.UI_NAVIGATION_TAB getUiNavigationTabByIndex(int index) {
        HomeActivityController.UI_NAVIGATION_TAB result = null;

        switch (index) {
            case 0:
                result = HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY;
                break;
            case 1:
                result = HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY;
                break;
            case 2:
                result = HomeActivityController.UI_NAVIGATION_TAB.TAB_CONTACT_LIST;
                break;
            case 3:
                result = HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY;
                break;
        }

        return result;
    }


    private Context context;
    private FragmentManager fragmentManager;
    /**
     * Cached provisioning flag that decides whether the voicemail tab exists; it changes only in
     * refreshVVMProvisioning.
     */
    private boolean isVVMProvisioned;
    /**
     * Combined with a position to look up a fragment that the pager has already added.
     */
    private int viewPagerId;

    public MainTabPagerAdapter(Context context, FragmentManager fragmentManager, int viewPagerId) {
        super(fragmentManager);
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.viewPagerId = viewPagerId;

        // Read once here so getCount is right before the pager first asks for pages.
        refreshVVMProvisioning();
    }

    @Override
    public int getCount() {
        // Voicemail sits at the last position, 3, so dropping it only shortens the count and
        // leaves the other tabs' positions unchanged.
        return isVVMProvisioned ? 4 : 3;
    }

    /**
     * A switch on a null enum throws NullPointerException, so callers must pass a tab. Each case
     * turns the tab into its position and asks BaseFragmentsController for the matching pager
     * fragment.
     */
    public Fragment getFragment(HomeActivityController.UI_NAVIGATION_TAB uiNavigationTab) {
        Fragment result = null;
        switch (uiNavigationTab) {
            case TAB_CALL_HISTORY:
                result = BaseFragmentsController.getFragmentFromViewPager(
                        fragmentManager, viewPagerId, getUiNavigationTabPosition(
                                HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY));
                break;
            case TAB_MESSAGE_HISTORY:
                result = BaseFragmentsController.getFragmentFromViewPager(
                        fragmentManager, viewPagerId, getUiNavigationTabPosition(
                                HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY));
                break;
            case TAB_CONTACT_LIST:
                result = BaseFragmentsController.getFragmentFromViewPager(
                        fragmentManager, viewPagerId, getUiNavigationTabPosition(
                                HomeActivityController.UI_NAVIGATION_TAB.TAB_CONTACT_LIST));
                break;
            case TAB_VOICE_MAIL_HISTORY:
                result = BaseFragmentsController.getFragmentFromViewPager(
                        fragmentManager, viewPagerId, getUiNavigationTabPosition(
                                HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY));
                break;
        }
        return result;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Log.add(TAG, ": getItem: position=" + position);
        Fragment f = null;
        // Any position other than 0 to 2 falls to the voicemail fragment, which matches position 3
        // when the count is 4.
        if (position == 0) {
            f = HomeFragmentsController.getInstance().getFragmentFromTagOrCreateNew(
                    FragmentTag.MAIN_FRAGMENT_TAG.CALL_HISTORY.name(), null);
        } else if (position == 1) {
            f = HomeFragmentsController.getInstance().getFragmentFromTagOrCreateNew(
                    FragmentTag.MAIN_FRAGMENT_TAG.MESSAGE_HISTORY.name(), null);
        } else if (position == 2) {
            f = HomeFragmentsController.getInstance().getFragmentFromTagOrCreateNew(
                    FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_MAIN.name(), null);
        } else {
            f = HomeFragmentsController.getInstance().getFragmentFromTagOrCreateNew(
                    FragmentTag.MAIN_FRAGMENT_TAG.VOICEMAIL_HISTORY.name(), null);
        }
        return f;
    }

    @Nullable
    @Override
    public String getPageTitle(int position) {
        // Positions outside 0 to 3 return a null title.
        String strTitle = null;
        switch (position) {
            case 0:
                strTitle = context.getString(R.string.home_screen_tab_calls);
                break;
            case 1:
                strTitle = context.getString(R.string.home_screen_tab_messages);
                break;
            case 2:
                strTitle = context.getString(R.string.home_screen_tab_contacts);
                break;
            case 3:
                strTitle = context.getString(R.string.home_screen_tab_voicemails);
                break;
        }

        return strTitle;
    }

    @DrawableRes
    public int getPageIcon(int position) {
        // Positions outside 0 to 3 return 0, which is not a valid drawable id.
        int drawableId = 0;
        switch (position) {
            case 0:
                drawableId = R.drawable.aa_icon_call_action_voice;
                break;
            case 1:
                drawableId = R.drawable.aa_message_icon_white;
                break;
            case 2:
                drawableId = R.drawable.aa_home_icon_contacts;
                break;
            case 3:
                drawableId = R.drawable.aa_voicemail_big_icon;
                break;
        }
        return drawableId;
    }

    public int getUiNavigationTabPosition(HomeActivityController.UI_NAVIGATION_TAB uiNavigationTab) {
        // Inverse of getUiNavigationTabByIndex; any tab without a case returns -1.
        int result = -1;
        switch (uiNavigationTab) {
            case TAB_CALL_HISTORY:
                result = 0;
                break;
            case TAB_MESSAGE_HISTORY:
                result = 1;
                break;
            case TAB_CONTACT_LIST:
                result = 2;
                break;
            case TAB_VOICE_MAIL_HISTORY:
                result = 3;
                break;
        }

        return result;
    }

    public void refreshVVMProvisioning() {
        // The previous value is kept only for the log line.
        boolean oldValue = isVVMProvisioned;
        this.isVVMProvisioned = VerizonSDK.getInstance().getVoicemailManager().isVisualVoicemailProvisioned();

        Log.add(TAG, ": refreshVVMProvisioning: oldValue=" + oldValue, ", isVVMProvisioned=",
                isVVMProvisioned);
        // Notifying makes the pager call getCount again, so the voicemail tab is added or removed
        // when provisioning changes.
        notifyDataSetChanged();
    }
}
