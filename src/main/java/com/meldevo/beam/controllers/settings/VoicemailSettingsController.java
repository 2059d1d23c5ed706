/*
 * Handles the voicemail settings list. A switch change on the vibrate row flips its stored
 * preference. A row click opens the notification sound or greeting child panel, or the system
 * notification channel screen. Child controllers are looked up in subControllerList by position
 * constants from SettingsHelper, so they must already be added at those indexes before rows are
 * clicked.
 */
package com.meldevo.beam.controllers.settings;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.meldevo.beam.adapters.SettingsAdapter;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.models.SettingsHierarchyItem;
import com.meldevo.beam.models.SettingsRowItem;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.sdk.VerizonSDK;

import com.meldevo.sdk.managers.notification.channels.NotificationChannelIds;

import java.util.Stack;

import oblafen.settings.PreferencesController;

/**
 *  Settings controller for the voicemail settings list.
 */
public class VoicemailSettingsController extends SettingsListParentController {

    private final static String TAG = "VoicemailSettingsController";

    /**
     * Matched against SettingsRowItem.id in both handlers; only the vibrate id is acted on by
     * onCheckedChanged.
     */
    public static int VIBRATE = 1;
    public static int NOTIFICATION = 0;
    public static int GREETING = 2;

    public VoicemailSettingsController(ProfileSettingsController profileSettingsController,
                                       Activity hostActivity,
                                       ProfileSettingsFragment fragment,
                                       ViewGroup settingsViewContainer,
                                       Stack<ProfileSettingsFragment.ViewHolder> settingViewHolderStack,
                                       RelativeLayout mainMenu) {
        super(profileSettingsController, hostActivity, fragment, settingsViewContainer, settingViewHolderStack, mainMenu);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // Reads the top panel, so the stack must hold at least one panel when a switch fires.
        ListView listView = settingViewStack.peek().listView;
        if (listView != null) {
            // The switch's tag must hold its row position as an Integer, which is used to look up
            // the row in the adapter.
            Object item = ((SettingsAdapter) listView.getAdapter()).getItem((Integer) compoundButton.getTag());
            if (item instanceof SettingsRowItem) {
                SettingsRowItem settingsRowItem = (SettingsRowItem) item;

                if(settingsRowItem.id == VIBRATE) {
                    // The new value flips the stored one rather than using isChecked: a stored
                    // false, or no stored value (default false), becomes true. The key is the
                    // row's switcher field.
                    boolean value = PreferencesController.getBooleanPreference(this.activity, settingsRowItem.switcher, false);
                    value = !value; // toggle
                    PreferencesController.setPreference(activity, settingsRowItem.switcher, value);
                }
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Records the clicked row first, through the base class.
        super.onItemClick(parent, view, pos, id);

        //if not current settings controller, they should be ignored.
        if (!(profileSettingsController.getCurrentSettingsController() instanceof VoicemailSettingsController))
            return;

        ListView listView = settingViewStack.peek().listView;
        SettingsAdapter adapter = (SettingsAdapter) listView.getAdapter();
        Object item = adapter.getItem(pos);
        if (item instanceof SettingsRowItem) {
            SettingsRowItem settingsRowItem = (SettingsRowItem) item;

            String subSettingsTag = settingsRowItem.subSettings;
            int row = settingsRowItem.id;
            if (row == NOTIFICATION) {
                // Opens the child only when no slide is running, the key matches a hierarchy item,
                // and that item is not already the top panel, so repeated taps do not open a
                // second copy.
                if (subSettingsTag != null) {
                    SettingsHierarchyItem settingsHierarchyItem = this.profileSettingsController.getHierarchyItem(subSettingsTag);
                    if (!fragment.isAnimating() && settingsHierarchyItem != null && !settingsHierarchyItem.equals(settingViewStack.peek().settingsHierarchyItem))
                        ((NotificationSoundSettingsController) subControllerList.get(SettingsHelper.NOTIFICATION_SOUND_CONTROLLER_SUB_POS)).loadSettings(subSettingsTag, true, null);
                }
            } else if (row == GREETING){
                // The greeting panel also requires visual voicemail to be provisioned; otherwise
                // the tap does nothing.
                if (subSettingsTag != null && VerizonSDK.getInstance().getVoicemailManager().isVisualVoicemailProvisioned()) {
                    SettingsHierarchyItem settingsHierarchyItem = this.profileSettingsController.getHierarchyItem(subSettingsTag);
                    if (!fragment.isAnimating() && settingsHierarchyItem != null && !settingsHierarchyItem.equals(settingViewStack.peek().settingsHierarchyItem))
                        ((GreetingSettingController) subControllerList.get(SettingsHelper.GREETING_CONTROLLER_SUB_POS)).loadGreetingSettings();
                }
            } else if (row == VIBRATE) {
                // Vibrate taps open the system settings page for the voicemail notification
                // channel, where Android keeps vibration per channel.
                if (activity != null) {
                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName())
                            .putExtra(Settings.EXTRA_CHANNEL_ID, NotificationChannelIds.VOICEMAIL_CHANNEL_ID);
                    activity.startActivity(intent);
                }
            }
        }
    }
}
