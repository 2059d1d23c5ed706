/*
 * Drives the call features settings list. Switch rows for call-through, do not disturb and the
 * call bug are handled in onCheckedChanged. Tappable rows for forwarding, call quality, anonymous
 * call rejection and voicemail open the matching sub-controller's list. Switch changes are written
 * to preferences keyed by each row's switcher field, with side effects: the call-through wizard is
 * shown, the SDK broadworks manager is deactivated, or the floating bubble window manager is
 * started or stopped. Navigation is skipped while the fragment is animating, and also when the
 * target hierarchy item is already on top of the view stack. Each time the list opens, a stored
 * call bug setting is turned off if draw-over permission is missing.
 */
package com.meldevo.beam.controllers.settings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.meldevo.beam.adapters.SettingsAdapter;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.models.SettingsHierarchyItem;
import com.meldevo.beam.models.SettingsRowItem;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.fragment.CallThroughWizardFragment;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;
import com.meldevo.utils.permission.PermissionHelper;

import java.util.Stack;

import oblafen.settings.PreferencesController;

/**
 * General settings : notifications and call setting
 */

public class CallFeaturesSettingsController extends SettingsListParentController {

    //Tag
    private final static String TAG = "CallFeaturesController";

    //contants
    public static int CALL_THROUGH = 0;
    /**
     * Row ids compared with SettingsRowItem.id. CALL_THROUGH, DND and CALL_BUG are switch rows,
     * and the other ids open sub-settings.
     */
    public static int CALL_FORWARDING = 1;
    public static int CALL_QUALITY = 2;
    public static int DND = 3;
    public static int ANONYMOUS_CALL = 4;
    public static int VOICEMAIL = 5;
    public static int CALL_BUG = 6;

    /**
     * Request code attached to the draw-over permission request made when the call bug switch is
     * turned on.
     */
    public static final int REQUEST_CODE_DRAW_OVER_PERMISSIONS_FOR_CALL_BUG = 901;

    /**
     * @param profileSettingsController instance to ProfileSettingsController object
     * @param activity                  instance to Activity object
     * @param fragment                  instance to ProfileSettingsFragment object
     * @param rootView                  instance to ViewGroup object - root view
     * @param settingViewStack          the ViewStack hierarchy containing all settings views and respective controllers
     * @param rootInfoView              instance to RelativeLayout object - view info be hind view
     */
    public CallFeaturesSettingsController(ProfileSettingsController profileSettingsController, Activity activity,
                                          ProfileSettingsFragment fragment,
                                          ViewGroup rootView, Stack<ProfileSettingsFragment.ViewHolder> settingViewStack,
                                          RelativeLayout rootInfoView) {
        super(profileSettingsController, activity, fragment, rootView, settingViewStack, rootInfoView);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //check if the current settings list view has been initialized
        if (settingViewStack.peek().listView == null) {
            return;
        }

        // isPressed is false for changes made by code, such as the setChecked revert below, so
        // only a user's touch reaches the preference writes.
        if (buttonView.isPressed()) {
            final ListView listView = settingViewStack.peek().listView;
            BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
            // The switch's tag must hold its Integer adapter position. A missing or non-Integer
            // tag makes the cast throw.
            Object itemAtPosition = adapter.getItem((int) buttonView.getTag());
            if (itemAtPosition instanceof SettingsRowItem) {
                SettingsRowItem rowItem = (SettingsRowItem) itemAtPosition;
                if (rowItem.id == CALL_THROUGH) {
                    Log.add(TAG, ": onCheckedChanged: CALL_THROUGH, isChecked=" + isChecked);
                    if (isChecked) {
                        HomeFragmentsViewsController fragmentsViewsController = HomeFragmentsViewsController.getInstance();
                        // Turning call-through on only opens the wizard fragment and refreshes the
                        // list. No preference is written here.
                        fragmentsViewsController.showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.CT_WIZARD.name(), CallThroughWizardFragment.getBundle(), true);
                        adapter.notifyDataSetChanged();
                    } else {
                        // Turning it off goes through the SDK's broadworks manager. The preference
                        // is cleared only when deactivate returns true.
                        boolean deactivateResult = VerizonSDK.getInstance().getBroadworksManager().deactivate();
                        Log.add(TAG, ": onCheckedChanged: CALL_THROUGH, deactivateResult=" + deactivateResult);
                        if (deactivateResult) {
                            PreferencesController.setPreference(activity, rowItem.switcher, false);
                        } else {
                            // On failure the switch is set back on. The listener is detached
                            // during the change so setChecked does not re-enter this method, then
                            // reattached.
                            buttonView.setOnCheckedChangeListener(null);
                            buttonView.setChecked(true);
                            buttonView.setOnCheckedChangeListener(this);
                        }
                    }
                } else if (rowItem.id == DND) {
                    // Do not disturb is stored at once, and the fragment redraws its related
                    // content.
                    PreferencesController.setPreference(activity, rowItem.switcher, isChecked);
                    fragment.refreshDndContent();
                } else if (rowItem.id == CALL_BUG) {
                    // The call bug preference is saved before the permission check, so it can be
                    // true while draw-over permission is still missing. refreshCallFeatureSettings
                    // clears it in that case the next time the list opens.
                    PreferencesController.setPreference(activity, rowItem.switcher, isChecked);
                    if (isChecked) {
                        if (!PermissionHelper.hasDrawOverPermission(activity)) {
                            // Without draw-over permission the bubble window is not started here.
                            // Only the permission request, with the request code above, is made.
                            PermissionHelper.requestDrawOverAppPermission(activity, fragment, REQUEST_CODE_DRAW_OVER_PERMISSIONS_FOR_CALL_BUG);
                        } else {
                            OneTalkApp.getInstance().getFloatingBubbleManager().initFloatingBubbleWindowManager();
                        }
                    } else {
                        OneTalkApp.getInstance().getFloatingBubbleManager().deinitFloatingBubbleWindowManager();
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);

        // Acted on only while this controller is current, so the ids are read against this list.
        if (profileSettingsController.getCurrentSettingsController() instanceof CallFeaturesSettingsController) {
            SettingsAdapter adapter = (SettingsAdapter) settingViewStack.peek().listView.getAdapter();

            if (adapter.getItem(position) instanceof SettingsRowItem) {
                SettingsRowItem rowItem = (SettingsRowItem) adapter.getItem(position);
                String subSettingsTag = rowItem.subSettings;

                if (rowItem.id == CALL_FORWARDING) {
                    // A row without a subSettings tag has no level to open, so the tap is ignored.
                    if (subSettingsTag == null) {
                        return;
                    }
                    SettingsHierarchyItem fwdSettings = profileSettingsController.getHierarchyItem(subSettingsTag);

                    // No navigation while the fragment's transition is running.
                    if(fragment.isAnimating()){
                        return;
                    }

                    // Loading is skipped if the hierarchy item is not found or is already on top
                    // of the view stack, so a repeat tap does not push the same level again.
                    if(fwdSettings != null && !fwdSettings.equals(settingViewStack.peek().settingsHierarchyItem)){
                        ((CallForwardingSettingsController) subControllerList.get(SettingsHelper.CALL_FORWARDING_CONTROLLER_SUB_POS)).loadSettings(subSettingsTag, true, null);
                    }
                } else if (rowItem.id == CALL_QUALITY) {
                    // Same checks as the forwarding branch, then the call quality sub-controller
                    // loads its level.
                    if (subSettingsTag == null) {
                        return;
                    }
                    SettingsHierarchyItem callSettings = profileSettingsController.getHierarchyItem(subSettingsTag);
                    if(fragment.isAnimating()){
                        return;
                    }
                    if(callSettings != null && !callSettings.equals(settingViewStack.peek().settingsHierarchyItem)){
                        ((CallQualitySettingsController) subControllerList.get(SettingsHelper.CALL_QUALITY_CONTROLLER_SUB_POS)).loadSettings(subSettingsTag, true, null);
                    }
                } else if (rowItem.id == ANONYMOUS_CALL) {
                    // Same checks again, then the anonymous call sub-controller loads its level.
                    if (subSettingsTag == null) {
                        return;
                    }
                    SettingsHierarchyItem anonSettings = profileSettingsController.getHierarchyItem(subSettingsTag);
                    if(fragment.isAnimating()){
                        return;
                    }
                    if(anonSettings != null && !anonSettings.equals(settingViewStack.peek().settingsHierarchyItem)){
                        ((AnonymousCallSettingsController) subControllerList.get(SettingsHelper.ANONYMOUS_CALL_CONTROLLER_SUB_POS)).loadSettings(subSettingsTag, true, null);
                    }
                } else if (rowItem.id == VOICEMAIL) {
                    // Same checks again, then the voicemail sub-controller loads its level.
                    if (subSettingsTag == null) {
                        return;
                    }
                    SettingsHierarchyItem vmSettings = profileSettingsController.getHierarchyItem(subSettingsTag);
                    if(fragment.isAnimating()){
                        return;
                    }
                    if(vmSettings != null && !vmSettings.equals(settingViewStack.peek().settingsHierarchyItem)){
                        ((VoicemailSettingsController) subControllerList.get(SettingsHelper.VOICEMAIL_CONTROLLER_SUB_POS)).loadSettings(subSettingsTag, true, null);
                    }
                }
            }
        }

    }

    /**
     * initialize row items values
     */
    @Override
    public void onSettingsOpened() {
        super.onSettingsOpened();
        // Runs after the parent's opening work, so the check sees the list now on top of the
        // stack.
        refreshCallFeatureSettings();
    }

    /**
     * Scans the list for a CALL_BUG row whose stored switch is on while draw-over permission is
     * missing. It resets that preference to false, redraws the list and returns. A CALL_BUG row
     * that needs no change does not stop the loop.
     */
    public void refreshCallFeatureSettings() {
        Log.add(TAG, ": refreshCallFeatureSettings");
        SettingsAdapter adapter = (SettingsAdapter) settingViewStack.peek().listView.getAdapter();
        //get call bug position
        for (int position = 0; position < adapter.getCount(); position++) {
            Object itemAtPosition = adapter.getItem(position);
            if (itemAtPosition instanceof SettingsRowItem) {
                SettingsRowItem rowItem = (SettingsRowItem) itemAtPosition;
                if (rowItem.id == CALL_BUG) {
                    final boolean isCallBugOn = PreferencesController.getBooleanPreference(activity, rowItem.switcher, false);
                    if (isCallBugOn && !PermissionHelper.hasDrawOverPermission(activity)) {
                        PreferencesController.setPreference(activity, rowItem.switcher, false);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }
}
