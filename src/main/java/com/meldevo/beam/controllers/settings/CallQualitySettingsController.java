/*
 * Shows and edits the call quality transfer phone number. Opening the list rewrites the label of
 * the phone prompt row to a localized prefix followed by the formatted number, then redraws the
 * list. Tapping that row opens a phone number dialog. Taps are acted on only while this controller
 * is the current settings controller.
 */
package com.meldevo.beam.controllers.settings;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.SettingsAdapter;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.controllers.VoiceCallHandler;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.models.SettingsRowItem;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import java.util.Stack;

/**
 * call quality settings
 */

public class CallQualitySettingsController extends SettingsListParentController {

    //Tag
    private final static String TAG = "CallQualitySettingsController";

    //constants
    public static int PHONE_PROMPT = 0;

    /**
     * @param profileSettingsController instance to ProfileSettingsController object
     * @param activity                  instance to Activity object
     * @param fragment                  instance to ProfileSettingsFragment object
     * @param rootView                  instance to ViewGroup object - root view
     * @param settingViewStack          the ViewStack hierarchy containing all settings views and respective controllers
     * @param rootInfoView              instance to RelativeLayout object - view info be hind view
     */
    public CallQualitySettingsController(ProfileSettingsController profileSettingsController, Activity activity,
                                         ProfileSettingsFragment fragment,
                                         ViewGroup rootView,
                                         Stack<ProfileSettingsFragment.ViewHolder> settingViewStack,
                                         RelativeLayout rootInfoView) {
        super(profileSettingsController, activity, fragment, rootView, settingViewStack, rootInfoView);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);

        // Clicks meant for another settings level are ignored, so the phone prompt id is read only
        // against this list.
        if(profileSettingsController.getCurrentSettingsController() instanceof CallQualitySettingsController) {
            final BaseAdapter adapter = (SettingsAdapter) settingViewStack.peek().listView.getAdapter();
            if (adapter.getItem(position) instanceof SettingsRowItem) {
                if (((SettingsRowItem) adapter.getItem(position)).id == PHONE_PROMPT) {
                    // The phone dialog bundle is built with false, and the dialog's bundle builder
                    // decides what that flag selects.
                    VerizonDialogFragmentManager.show(VerizonDialogFragment.getCallQualityPhoneBundle(false));
                }
            }
        }
    }

    @Override
    public void onSettingsOpened() {
        super.onSettingsOpened();
        // Runs after the parent's opening work, so the label shows the number stored at the moment
        // the list is shown.
        refreshCallQualityPhoneNumber();
    }

    /**
     * Only the first PHONE_PROMPT row is updated, and the method then returns. If there is no such
     * row, nothing changes and nothing is redrawn.
     */
    public void refreshCallQualityPhoneNumber(){
        Log.add(TAG, ": refreshCallQualityPhoneNumber");
        BaseAdapter adapter = (SettingsAdapter) settingViewStack.peek().listView.getAdapter();
        for(int position=0; position<adapter.getCount(); position++){
            Object itemAtPosition = adapter.getItem(position);
            if(itemAtPosition instanceof SettingsRowItem){
                SettingsRowItem rowItem = (SettingsRowItem) itemAtPosition;
                if(rowItem.id == PHONE_PROMPT){
                    // Get the call quality Transfer number
                    String phoneNumber = VoiceCallHandler.getInstance().getCallQualityTransferNumber(activity);
                    // TextUtils.isEmpty is true for both null and empty, so a missing number
                    // becomes an empty suffix instead of the text null.
                    phoneNumber = NumberUtils.getFormattedPhoneNumberForUx(phoneNumber);
                    if(TextUtils.isEmpty(phoneNumber)){
                        phoneNumber = "";
                    }
                    // The label is the prefix string, a space, then the number. With no number it
                    // becomes the prefix followed by a single trailing space.
                    rowItem.settingName = activity.getString(R.string.settings_call_quality_phone) + " " + phoneNumber;
                    // settingName is changed in place on the row object, so the adapter must be
                    // notified before the list shows the new label.
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }
}
