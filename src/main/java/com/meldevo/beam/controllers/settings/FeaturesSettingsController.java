/*
 * Routes clicks on the features settings list to the page or action each row stands for. Each
 * row's id is matched against the constants below: four ids open a sub-list through a child
 * controller's loadSettings, two open dedicated settings pages, one shows the contact picker with
 * the import contacts bundle and one sends a visual voicemail message. Child controllers are taken
 * by fixed position from subControllerList, and the clicked row view is remembered so its
 * background can be reset on the next click.
 */
package com.meldevo.beam.controllers.settings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.SettingsAdapter;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.models.SettingsHierarchyItem;
import com.meldevo.beam.models.SettingsRowItem;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.fragment.ContactMainFragment;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import java.util.Stack;

public class FeaturesSettingsController extends SettingsListParentController {

    private static final String TAG = "FeaturesSettingsController";

    /**
     * Row ids compared with SettingsRowItem.id in onItemClick; each value must equal the id given
     * to the row that should trigger it.
     */
    public static int DEBUG = 0;
    public static int CALL_FEATURES = 1;
    public static int CALL_SETTINGS = 2;
    public static int MESSAGING = 3;
    public static int EMERGENCY_ADDRESS = 4;
    public static int DEACTIVATE_DEVICES = 5;
    public static int IMPORT_CONTACTS = 6;
    public static int VOICEMAIL_TEST = 7;

    /**
     * Row clicked last; its background is reset to the default selector when the next click is
     * handled.
     */
    private View previousSelectedItem;

    public FeaturesSettingsController(ProfileSettingsController profileSettingsController, Activity activity, ProfileSettingsFragment profileSettingsFragment, ViewGroup settingsViewContainer,
                                      Stack<ProfileSettingsFragment.ViewHolder> stackContainer, RelativeLayout rootViewLayout) {
        super(profileSettingsController, activity, profileSettingsFragment, settingsViewContainer, stackContainer, rootViewLayout);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);

        try {
            // Does nothing unless this controller is the current one, so a click handled while
            // another settings controller is current triggers none of the actions below.
            if (!(profileSettingsController.getCurrentSettingsController() instanceof FeaturesSettingsController))
                return;

            // Reset the background of the previously selected item
            if (previousSelectedItem != null) {
                previousSelectedItem.setBackground(activity.getResources().getDrawable(R.drawable.aa_menu_list_white_selector, null));
            }
            // The adapter of the list on top of the view stack supplies the clicked item; items
            // that are not SettingsRowItem are ignored.
            SettingsAdapter adapter = (SettingsAdapter) settingViewStack.peek().listView.getAdapter();
            if ((adapter.getItem(position)) instanceof SettingsRowItem) {
                SettingsRowItem settingItem = (SettingsRowItem) (adapter.getItem(position));
                String subSettingsTag = settingItem.subSettings;

                int specialSubSettingID = settingItem.id;
                // Each sub-list branch opens a page only if the row names a sub-settings tag, no
                // transition is animating, the tag resolves to a hierarchy item, and that item is
                // not already the page on top, which stops a repeated click from stacking the same
                // page twice.
                if (specialSubSettingID == DEBUG) {
                    if (subSettingsTag != null) {
                        SettingsHierarchyItem item = profileSettingsController.getHierarchyItem(subSettingsTag);
                        if (!fragment.isAnimating() && item != null && !item.equals(settingViewStack.peek().settingsHierarchyItem)) {
                            DebugSettingsController childController = (DebugSettingsController) subControllerList.get(SettingsHelper.DEBUG_CONTROLLER_SUB_POS);
                            childController.loadSettings(subSettingsTag, true, null);
                        }
                    }
                } else if (specialSubSettingID == CALL_FEATURES) {
                    if (subSettingsTag != null) {
                        SettingsHierarchyItem hierarchyItem = profileSettingsController.getHierarchyItem(subSettingsTag);
                        if (!fragment.isAnimating() && hierarchyItem != null && !hierarchyItem.equals(settingViewStack.peek().settingsHierarchyItem)) {
                            CallFeaturesSettingsController controller = (CallFeaturesSettingsController) subControllerList.get(SettingsHelper.CALL_FEATURES_CONTROLLER_SUB_POS);
                            controller.loadSettings(subSettingsTag, true, null);
                        }
                    }
                } else if (specialSubSettingID == CALL_SETTINGS) {
                    if (subSettingsTag != null) {
                        SettingsHierarchyItem hierarchyItem = profileSettingsController.getHierarchyItem(subSettingsTag);
                        if (!fragment.isAnimating() && hierarchyItem != null && !hierarchyItem.equals(settingViewStack.peek().settingsHierarchyItem)) {
                            CallSettingsController controller = (CallSettingsController) subControllerList.get(SettingsHelper.CALL_SETTING_CONTROLLER_SUB_POS);
                            controller.loadSettings(subSettingsTag, true, null);
                        }
                    }
                } else if (specialSubSettingID == MESSAGING) {
                    if (subSettingsTag != null) {
                        SettingsHierarchyItem hierarchyItem = profileSettingsController.getHierarchyItem(subSettingsTag);
                        if (!fragment.isAnimating() && hierarchyItem != null && !hierarchyItem.equals(settingViewStack.peek().settingsHierarchyItem)) {
                            MessagingSettingsController controller = (MessagingSettingsController) subControllerList.get(SettingsHelper.MESSAGING_CONTROLLER_SUB_POS);
                            controller.loadSettings(subSettingsTag, true, null);
                        }
                    }
                } else if (specialSubSettingID == EMERGENCY_ADDRESS) {
                    // A null bundle makes the emergency page query the address afresh instead of
                    // restoring one.
                    EmergencyAddressSettingsController controller = (EmergencyAddressSettingsController) subControllerList.get(SettingsHelper.EMERGENCY_CONTROLLER_SUB_POS);
                    controller.loadEmergencyAddressSettings(null);
                } else if (specialSubSettingID == DEACTIVATE_DEVICES) {
                    DeactivateDevicesSettingsController controller = (DeactivateDevicesSettingsController) subControllerList.get(SettingsHelper.DEACTIVATE_CONTROLLER_SUB_POS);
                    controller.loadDeactivateDevicesSettings();
                } else if (specialSubSettingID == IMPORT_CONTACTS) {
                    HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_PICKER.name(), ContactMainFragment.getImportContactsBundle(), true);
                } else if (specialSubSettingID == VOICEMAIL_TEST) {
                    VerizonSDK.getInstance().getVoicemailManager().sendVisualVoicemailMessage();
                }

                // Stored for every handled row click, even when the id matches no branch.
                previousSelectedItem = view;
            }
        }catch (Exception e){
            Log.printStackTrace(e);
        }

    }
}
