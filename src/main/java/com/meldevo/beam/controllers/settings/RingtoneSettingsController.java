/*
 * Handles taps on the ringtone list screen once the superclass has done its shared list handling.
 * A row whose id equals DEFAULT has its checkbox value and setting name passed to
 * PreferencesController, and the list is redrawn. A row whose id equals CUSTOM opens the system
 * audio picker through the fragment. It also leaves the row, list view and list id on the fragment
 * for when the result returns.
 */
package com.meldevo.beam.controllers.settings;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.meldevo.beam.adapters.SettingsAdapter;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.models.SettingsRowItem;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;

import java.util.Stack;

import oblafen.settings.PreferencesController;

public class RingtoneSettingsController extends SettingsListParentController {
    private static final String TAG = "RingtoneSettingsController";
    /**
     * Matched against SettingsRowItem.id in onItemClick: id 0 stores the row's preference, id 1
     * opens the picker. Both fields are public and non-final.
     */
    public static int DEFAULT = 0;
    public static int CUSTOM = 1;

    public RingtoneSettingsController(ProfileSettingsController profileSettingsController, Activity activity,
                                     ProfileSettingsFragment fsFragment, ViewGroup settingsViewContainer,
                                     Stack<ProfileSettingsFragment.ViewHolder> settingViewStack, RelativeLayout detailViewContainer) {
        super(profileSettingsController, activity, fsFragment, settingsViewContainer, settingViewStack, detailViewContainer);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Runs first, so the controller check below sees whichever controller is current after the
        // superclass has handled the tap.
        super.onItemClick(parent, view, position, id);

        // If the current settings view doesn't belong to RingtoneSettingsController, then we exit now
        if (!(this.profileSettingsController.getCurrentSettingsController() instanceof RingtoneSettingsController)) {
            return;
        }

        // The top of the shared view stack is taken as the list that was tapped, so position
        // indexes that list's adapter.
        ListView listView = this.settingViewStack.peek().listView;
        // Assumes the list's adapter is a SettingsAdapter; any other adapter type throws
        // ClassCastException here.
        SettingsAdapter adapter = (SettingsAdapter) listView.getAdapter();
        Object objectItem = adapter.getItem(position);

        // Rows that are not SettingsRowItem, and rows with ids other than 0 and 1, are ignored.
        if (objectItem instanceof SettingsRowItem) {
            SettingsRowItem item = (SettingsRowItem) objectItem;

            if (item.id == RingtoneSettingsController.DEFAULT) {
                // Save default ringtone settings
                PreferencesController.setPreference(activity, item.checkbox, item.settingName);
                // Redraws the rows so they reflect the value just saved.
                adapter.notifyDataSetChanged();
            } else if (item.id == RingtoneSettingsController.CUSTOM) {
                // Custom ringtone: start the system audio picker
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);

                // If no installed app can handle the pick intent, the tap does nothing and no
                // state is left on the fragment.
                if (UICommons.isIntentAvailable(activity, intent)) {
                    this.fragment.startActivityForResult(intent, ProfileSettingsFragment.REQUEST_CODE_PICK_RINGTONE);

                    // Row, list view and list id are stored on the fragment so that the
                    // REQUEST_CODE_PICK_RINGTONE result can be applied to this row and list.
                    fragment.setSettingsRowItemForResult(item);
                    fragment.setListViewForResult(listView);
                    fragment.setListViewForResultId(listView.getId());
                }
            }
        }
    }
}
