/*
 * Provides the shared loader for settings screens that are plain lists. It inflates the common
 * menu layout and looks up the hierarchy item for the given resource. It builds the list through
 * getListView with the given rows, hides stacked views when the new screen's level is already
 * occupied, then pushes and shows the new view.
 */
package com.meldevo.beam.controllers.settings;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.models.SettingsHierarchyItem;
import com.meldevo.beam.models.SettingsRowItem;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;

import java.util.ArrayList;
import java.util.Stack;

public abstract class SettingsListParentController extends SettingsParentController {

    public SettingsListParentController(ProfileSettingsController profileSettingsController, Activity activity,
            ProfileSettingsFragment fsFragment, ViewGroup settingsViewContainer,
            Stack<ProfileSettingsFragment.ViewHolder> settingViewStack, RelativeLayout detailViewContainer) {
        super(profileSettingsController, activity, fsFragment, settingsViewContainer, settingViewStack, detailViewContainer);
    }

    /**
     * needPush is passed unchanged to showSettingsView; restoreSettings calls this with false.
     */
    public void loadSettings(String resource, boolean needPush, ArrayList<SettingsRowItem> customMenuItem) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        // subMenuView is replaced before the item lookup, so an unknown resource still leaves the
        // inherited field pointing at this new, unshown view.
        subMenuView = inflater.inflate(R.layout.aa_settings_menu_view, this.settingsViewContainer, false);

        if (subMenuView != null) {
            SettingsHierarchyItem item = this.profileSettingsController.getHierarchyItem(resource);

            // A resource with no hierarchy item returns here without touching the stack.
            if (item != null) {
                ListView listView = getListView(subMenuView, item, customMenuItem);

                // Example: the stack holds 2 views, at levels 0 and 1. Loading a level 1 item
                // gives 2 > 1, so hideSettingsView(1) runs first. A level 2 item gives 2 > 2,
                // which is false, so it is simply stacked on top.
                if (this.settingViewStack.size() > item.level) {
                    this.hideSettingsView(item.level);

                    // Set only when a hide took place; this method never clears it.
                    this.isHidingSettingsView = true;
                }

                // The push comes before showSettingsView, so the new view is already on the shared
                // stack when it is shown.
                pushSettingsViewToStack(subMenuView, item, listView);
                showSettingsView(subMenuView, item, needPush, true);
            }
        }
    }
}
