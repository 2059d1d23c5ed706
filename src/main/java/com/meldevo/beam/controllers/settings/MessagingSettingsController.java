/*
 * Handles the messaging settings list. Switch toggles write boolean preferences, and the signature
 * and read-receipt rows also send the new value to the SDK's messaging manager. Row taps open the
 * quick responses sub-controller or the system notification channel settings. Rows are told apart
 * by their SettingsRowItem id, matched against the int constants here. Both handlers read the list
 * from the view holder on top of the shared settings stack. Turning on a signature takes two
 * steps: the toggle shows a signature dialog, and onMessageSignatureSaved finishes the job by
 * enabling the signature and storing its text.
 */
package com.meldevo.beam.controllers.settings;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.SettingsAdapter;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.models.SettingsRowItem;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import com.meldevo.sdk.managers.notification.channels.NotificationChannelIds;

import java.util.Stack;

import oblafen.settings.PreferencesController;
import oblafen.vma.VmaMessagingManager;

public class MessagingSettingsController extends SettingsListParentController {
    private static final String TAG = "MessagingSettingsController";

    /**
     * Row ids carried in SettingsRowItem.id. The handlers compare item.id against these, so each
     * row's id must match the constant for the action it should get.
     */
    public static int QUICK_RESPONSE = 0;
    public static int NOTIFICATION = 1;
    public static int VIBRATE = 2;
    public static int ENABLE_SIGNATURE = 3;
    public static int NOTIFICATION_CALL = 4;
    public static int SEND_READ_RECEIPTS = 5;
    public static int REQUEST_READ_RECEIPT = 6;
    public static int RESTORE_CONVERSATIONS = 7;

    public MessagingSettingsController(ProfileSettingsController profileSettingsController, Activity activity, ProfileSettingsFragment fragment, ViewGroup settingsViewContainer, Stack<ProfileSettingsFragment.ViewHolder> settingViewStack, RelativeLayout mainSettingsHolder) {
        super(profileSettingsController, activity, fragment, settingsViewContainer, settingViewStack, mainSettingsHolder);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The holder on top of the stack is taken as the visible messaging list. The switch's tag
        // must hold the Integer row position in that list's adapter.
        ProfileSettingsFragment.ViewHolder holder = this.settingViewStack.peek();
        ListView listV = holder.listView;
        if (listV != null) {
            SettingsAdapter adapter = (SettingsAdapter) listV.getAdapter();
            Object obj = adapter.getItem((Integer) compoundButton.getTag());
            if (obj instanceof SettingsRowItem) {
                SettingsRowItem item = (SettingsRowItem) obj;

                // here we process notification and notificationCall checkbox(because their default value is true)
                // with a single (instead of duplicated) code block
                int id = item.id;
                // The isChecked argument is ignored; each branch flips the stored preference
                // instead. These two rows default to true, so if no value is stored yet, the first
                // toggle writes false.
                if (id == NOTIFICATION || id == NOTIFICATION_CALL) {
                    boolean preferenceValue = PreferencesController.getBooleanPreference(this.activity, item.switcher, true);
                    PreferencesController.setPreference(this.activity, item.switcher, !preferenceValue);
                } else if (id == VIBRATE || id == RESTORE_CONVERSATIONS) {
                    // These rows default to false. Restore conversations only updates the
                    // preference and makes no SDK call.
                    boolean preferenceValue = PreferencesController.getBooleanPreference(this.activity, item.switcher, false);
                    PreferencesController.setPreference(this.activity, item.switcher, !preferenceValue);
                } else if (id == ENABLE_SIGNATURE) {
                    // Turning the signature on only records the preference and opens the dialog
                    // with the current signature text. The manager is enabled later, in
                    // onMessageSignatureSaved. Turning it off disables it on the manager at once.
                    boolean preferenceValue = !PreferencesController.getBooleanPreference(this.activity, item.switcher, false);
                    PreferencesController.setPreference(this.activity, item.switcher, preferenceValue);
                    VmaMessagingManager messagingManager = VerizonSDK.getInstance().getVmaMessagingManager();
                    if (preferenceValue) {
                        VerizonDialogFragmentManager.show(VerizonDialogFragment.getMessageSignatureBundle(messagingManager.getAutoSignatureText()));
                    } else {
                        messagingManager.setAutoSignatureEnabled(preferenceValue);
                    }
                } else if (id == REQUEST_READ_RECEIPT) {
                    // Both read-receipt rows send the new value to the messaging manager right
                    // after storing it.
                    boolean preferenceValue = !PreferencesController.getBooleanPreference(this.activity, item.switcher, false);
                    PreferencesController.setPreference(this.activity, item.switcher, preferenceValue);
                    VerizonSDK.getInstance().getVmaMessagingManager().setRequestReadReceipt(preferenceValue);
                } else if (id == SEND_READ_RECEIPTS) {
                    boolean preferenceValue = !PreferencesController.getBooleanPreference(this.activity, item.switcher, false);
                    PreferencesController.setPreference(this.activity, item.switcher, preferenceValue);
                    VerizonSDK.getInstance().getVmaMessagingManager().setSendReadReport(preferenceValue);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);

        // The inherited handler runs first. The rest only applies while this controller is active,
        // so taps handled for a sub-controller stop here.
        if (!(profileSettingsController.getCurrentSettingsController() instanceof MessagingSettingsController))
            return;

        ListAdapter listAdapter = this.settingViewStack.peek().listView.getAdapter();
        SettingsAdapter messagingSettingsAdapter = (SettingsAdapter) listAdapter;
        Object obj = messagingSettingsAdapter.getItem(position);
        if (obj instanceof SettingsRowItem) {
            SettingsRowItem item = (SettingsRowItem) obj;
            // The id parameter is overwritten with the row's own id, and that value drives the
            // choice below.
            id = item.id;
            if (id == QUICK_RESPONSE) {
                QuickResponsesSettingsController controller = (QuickResponsesSettingsController) subControllerList.get(SettingsHelper.QUICK_RESPONSE_CONTROLLER_SUB_POS);
                controller.loadQuickResponseSettings();
            } else if (id == VIBRATE) {
                if (this.activity != null) {
                    // A tap on the vibrate row opens the system settings screen for this app's
                    // messaging notification channel.
                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, this.activity.getPackageName())
                            .putExtra(Settings.EXTRA_CHANNEL_ID, NotificationChannelIds.MESSAGING_CHANNEL_ID);
                    this.activity.startActivity(intent);
                }
            }
        }
    }

    public void onMessageSignatureSaved(String text) {
        Log.add(TAG, ": onMessageSignatureSaved");

        // Returns early when no list is on top of the stack, so none of the signature state below
        // changes.
        if (this.settingViewStack == null ||
                this.settingViewStack.peek() == null ||
                this.settingViewStack.peek().listView == null) {
            return;
        }

        BaseAdapter messagingSettingsAdapter = (BaseAdapter) this.settingViewStack.peek().listView.getAdapter();
        // The list is refreshed so the signature row shows the new state. Then the manager is
        // enabled, the preference is forced on and the text is saved.
        messagingSettingsAdapter.notifyDataSetChanged();
        VerizonSDK.getInstance().getVmaMessagingManager().setAutoSignatureEnabled(true);
        // This writes the enable_signatures key by name, whereas the toggle path uses the row's
        // switcher key.
        PreferencesController.setPreference(activity, "enable_signatures", true);
        VerizonSDK.getInstance().getVmaMessagingManager().setAutoSignatureText(text);

        Toast.makeText(activity, activity.getString(R.string.message_signature_saved_toast), Toast.LENGTH_SHORT).show();
    }
}
