/*
 * Handles taps in the notification sound list the same way as the music-on-hold list, but uses the
 * voicemail notification request code. Row id 0 stores the row's name as the chosen sound, and row
 * id 1 opens the system audio picker from the fragment. When the picker launches, the tapped row,
 * its ListView and that view's id are left on the fragment for use when the activity result
 * arrives.
 */
package com.meldevo.beam.controllers.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.meldevo.beam.adapters.SettingsAdapter;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.models.SettingsRowItem;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;

import java.util.Stack;

import oblafen.settings.PreferencesController;

public class NotificationSoundSettingsController extends SettingsListParentController {
    private static final String TAG = "NotificationSoundSettingsController";
    /**
     * Compared with SettingsRowItem.id: the default row must carry 0 and the custom picker row 1.
     */
    public static int DEFAULT = 0;
    public static int CUSTOM = 1;

    public NotificationSoundSettingsController(ProfileSettingsController profileSettingsController, Activity activity, ProfileSettingsFragment fragment, ViewGroup settingsViewContainer, Stack<ProfileSettingsFragment.ViewHolder> settingViewStack, RelativeLayout mainSettingsHolder) {
        super(profileSettingsController, activity, fragment, settingsViewContainer, settingViewStack, mainSettingsHolder);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);

        // The inherited handler runs first. Taps made while another controller is current stop
        // here.
        if (!(profileSettingsController.getCurrentSettingsController() instanceof NotificationSoundSettingsController))
            return;

        ListAdapter listAdapter;
        ProfileSettingsFragment.ViewHolder vh = this.settingViewStack.peek();
        ListView listView = vh.listView;
        listAdapter = listView.getAdapter();

        SettingsAdapter musicHoldSettingsAdapter = (SettingsAdapter) listAdapter;
        Object obj = musicHoldSettingsAdapter.getItem(position);
        if (obj instanceof SettingsRowItem) {
            SettingsRowItem item = (SettingsRowItem) obj;

            id = item.id;
            if (id == DEFAULT) {
                // Choosing the default writes the row's settingName under the key held in
                // item.checkbox; for example, a row named Default stores Default. Notifying the
                // adapter lets the rows read the value again.
                PreferencesController.setPreference(this.activity, item.checkbox, item.settingName);
                musicHoldSettingsAdapter.notifyDataSetChanged();
            } else if (id == CUSTOM) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                try {
                    // If no app handles the pick intent, the method returns without recording any
                    // pending row.
                    fragment.startActivityForResult(intent, ProfileSettingsFragment.REQUEST_CODE_VOICEMAIL_NOTIFICATION_SOUND);
                } catch (ActivityNotFoundException e) {
                    // no audio picker on this phone
                    return;
                }
                // The row, the list and the list id are recorded after a successful launch, so the
                // result handler has them when the pick completes.
                fragment.setSettingsRowItemForResult(item);
                fragment.setListViewForResult(listView);
                fragment.setListViewForResultId(listView.getId());
            }
        }
    }
}
