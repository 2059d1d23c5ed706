/*
 * Handles taps in the About settings list. A tap on the licences row hands control to the licences
 * sub-controller, and the terms and privacy rows each launch a view intent for a fixed web
 * address. The adapter is read from the list on top of the shared settings view stack, and the
 * row's id, not its position, picks the action. The tapped view is remembered so that the next tap
 * can first restore its background selector. Any exception during a tap is logged and dropped, so
 * the list stays usable.
 */
package com.meldevo.beam.controllers.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.SettingsAdapter;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.models.SettingsRowItem;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.utils.Log;

import java.util.Stack;

/**
 * about App
 */

public class AboutSettingsController extends SettingsListParentController implements View.OnClickListener {

    //Tag
    private final static String TAG = "AboutSettingsController";

    //contants
    public static int LICENCES = 2;
    /**
     * Row ids compared against SettingsRowItem.id in onItemClick: terms is 0, privacy is 1 and
     * licences is 2. They must match the ids carried by the rows of the About list.
     */
    public static int TERMS_CONDITIONS = 0;
    public static int PRIVACY_POLICY = 1;
    public static final String TERMS_AND_CONDITIONS_URL = "https://www.carrier.example/support/business-legal/";
    public static final String PRIVACY_POLICY_URL = "http://www.carrier.example/about/privacy/privacy-policy-summary";

    /**
     * Row view from the last recognised tap. It is null until the first such tap, and the next tap
     * resets it to the white selector drawable.
     */
    private View previousSelectedItem;


    /**
     *
     * @param profileSettingsController instance to ProfileSettingsController object
     * @param activity instance to Activity object
     * @param fragment instance to ProfileSettingsFragment object
     * @param rootView instance to ViewGroup object - root view
     * @param settingViewStack the ViewStack hierarchy containing all settings views and respective controllers
     * @param rootInfoView instance to RelativeLayout object - view info be hind view
     */
    public AboutSettingsController(ProfileSettingsController profileSettingsController,
                                   Activity activity,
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
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        String url;
        try {
            if (previousSelectedItem != null) // first reset the previous selected value
            {
                previousSelectedItem.setBackground(activity.getResources().getDrawable(R.drawable.aa_menu_list_white_selector, null));
            }
            // The list on top of the stack is assumed to be the About list. An empty stack or a
            // different adapter type throws, and the catch below absorbs it.
            SettingsAdapter adapter = (SettingsAdapter) settingViewStack.peek().listView.getAdapter();
            // Items that are not SettingsRowItem are ignored, and previousSelectedItem then keeps
            // its old value.
            if (adapter.getItem(position) instanceof SettingsRowItem) {
                SettingsRowItem rowItem = (SettingsRowItem) adapter.getItem(position);
                if (rowItem.id == LICENCES) {
                    // The licences controller sits at a fixed index in subControllerList, given by
                    // SettingsHelper. If another type is stored there, the cast throws into the
                    // catch.
                    LicensesSettingsController licensesSettingsController = ((LicensesSettingsController) subControllerList.get(SettingsHelper.LICENCES_CONTROLLER_SUB_POS));
                    licensesSettingsController.loadLicencesSettings();
                } else if (rowItem.id == TERMS_CONDITIONS) {
                    url = TERMS_AND_CONDITIONS_URL;
                    openWebUrl(url);
                } else if (rowItem.id == PRIVACY_POLICY) {
                    url = PRIVACY_POLICY_URL;
                    openWebUrl(url);
                }

                // Recorded for every SettingsRowItem tap, including ids that match no branch, so
                // that row's background is reset on the next tap.
                previousSelectedItem = view;

            }
        } catch (Exception e) {
            // Errors are only logged, and the user sees no message.
            Log.printStackTrace(e);
        }

    }

    //==============================================================================================
    //                                      Private interface
    //==============================================================================================

    private void openWebUrl(String url) {
        // An ACTION_VIEW intent with the parsed address as its data lets any installed app that
        // can view web pages open it.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // startActivity throws ActivityNotFoundException when no activity matches, so availability
        // is checked first. When nothing matches, a long toast reports that no browser was found.
        if (UICommons.isIntentAvailable(activity, intent)) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, activity.getString(R.string.no_browser_found), Toast.LENGTH_LONG).show();
        }

    }
}
