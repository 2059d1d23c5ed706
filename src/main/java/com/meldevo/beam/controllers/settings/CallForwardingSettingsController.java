/*
 * Handles taps in the call forwarding list. The forward-to row shows a dialog built with the
 * current forwarding number and hands the list to the fragment. The always, busy and no-answer
 * rows each toggle one forwarding type through the profile settings controller. A listener is set
 * just before each toggle, and it redraws the list when the forwarding config has loaded.
 */
package com.meldevo.beam.controllers.settings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.meldevo.beam.adapters.SettingsCallForwardingAdapter;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.models.SettingsRowItem;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.utils.Log;

import java.util.Stack;

/**
 * call forwarding settings
 */

public class CallForwardingSettingsController extends SettingsListParentController {

    //Tag
    private final static String TAG = "CallForwardingSettingsController";

    //constants
    public static int FORWARD_TO = 0;
    /**
     * Row ids: 0 is the forward-to number row, and 1 to 3 are the forwarding conditions.
     */
    public static int ALWAYS = 1;
    public static int BUSY = 2;
    public static int NO_ANSWER = 3;


    /**
     * @param profileSettingsController instance to ProfileSettingsController object
     * @param activity                  instance to Activity object
     * @param fragment                  instance to ProfileSettingsFragment object
     * @param rootView                  instance to ViewGroup object - root view
     * @param settingViewStack          the ViewStack hierarchy containing all settings views and respective controllers
     * @param rootInfoView              instance to RelativeLayout object - view info be hind view
     */
    public CallForwardingSettingsController(ProfileSettingsController profileSettingsController, Activity activity,
                                            ProfileSettingsFragment fragment,
                                            ViewGroup rootView, Stack<ProfileSettingsFragment.ViewHolder> settingViewStack,
                                            RelativeLayout rootInfoView) {
        super(profileSettingsController, activity, fragment, rootView, settingViewStack, rootInfoView);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        super.onItemClick(parent, view, position, id);

        // Only handled while this controller is current, so the row ids match this list.
        if(profileSettingsController.getCurrentSettingsController() instanceof CallForwardingSettingsController) {
            final ListView listView = settingViewStack.peek().listView;
            SettingsCallForwardingAdapter adapter = (SettingsCallForwardingAdapter) listView.getAdapter();

            if (adapter.getItem(position) instanceof SettingsRowItem) {
                int rowId = ((SettingsRowItem) adapter.getItem(position)).id;
                if (rowId == FORWARD_TO) {

                    // The dialog bundle is built from the number returned by
                    // getCallForwardingNumber.
                    VerizonDialogFragmentManager.show(VerizonDialogFragment.getCallForwardingBundle(profileSettingsController.getCallForwardingNumber()));

                    // The list and its view id are passed to the fragment's for-result setters,
                    // linking this list to what the dialog produces.
                    fragment.setListViewForResult(listView);
                    fragment.setListViewForResultId(listView.getId());

                } else if (rowId == ALWAYS) {
                    // Each row passes a fixed type string to toggleForwardCalls: always maps to
                    // forwardImmediate, busy to forwardBusy and no answer to forwardNoAns.
                    toggleCallForwardingType("forwardImmediate");
                } else if (rowId == BUSY) {
                    toggleCallForwardingType("forwardBusy");
                } else if (rowId == NO_ANSWER) {
                    toggleCallForwardingType("forwardNoAns");
                }
            }
        }
    }

    /**
     * toggles the given call forwarding type and refreshes the list once the config is loaded
     */
    private void toggleCallForwardingType(String type) {
        Log.add(TAG, ": toggleCallForwardingType: type=" + type);
        // The listener is set before the toggle call, so it is in place whenever the config load
        // finishes. It refreshes the list with a delay of 0.
        profileSettingsController.setOnLoadCallForwardConfigListener(() -> notifyDataSetChangedWithDelay(0));

        profileSettingsController.toggleForwardCalls(type);
    }
}
