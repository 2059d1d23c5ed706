/*
 * Shows the licences menu. It inflates a layout with a two-row list, a version label and a back
 * button, makes itself the current settings controller, and pushes the view onto the shared
 * settings view stack. A tap on a row goes to the licence-view sub-controller along with the row
 * position. That controller uses the position as its view type: 0 loads the Google licence text
 * and 1 loads the bundled licence file. loadLicencesSettings must run before any click arrives,
 * because it creates the subMenuView that the init code reads.
 */
package com.meldevo.beam.controllers.settings;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.SettingsAdapter;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.models.SettingsHierarchyItem;
import com.meldevo.beam.models.SettingsRowItem;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;

import java.util.ArrayList;
import java.util.Stack;

public class LicensesSettingsController extends SettingsListParentController {
    private static final String TAG = "LicensesSettingsController";
    private WebView webView;

    public LicensesSettingsController(ProfileSettingsController profileSettingsController, Activity activity, ProfileSettingsFragment fragment, ViewGroup settingsViewContainer, Stack<ProfileSettingsFragment.ViewHolder> settingViewStack, RelativeLayout mainSettingsHolder) {
        super(profileSettingsController, activity, fragment, settingsViewContainer, settingViewStack, mainSettingsHolder);
    }

    private void initLicencesView() {
        ListView licensesListView = subMenuView.findViewById(R.id.about_licenses_list);
        ArrayList<SettingsRowItem> rowItems = new ArrayList<>();
        SettingsRowItem googleLicense = new SettingsRowItem();
        googleLicense.settingName = subMenuView.getContext().getString(R.string.settings_load_google_license);
        SettingsRowItem otherLicense = new SettingsRowItem();
        otherLicense.settingName = subMenuView.getContext().getString(R.string.settings_load_license);

        // Insertion order sets the list positions: the Google row is 0 and the other row is 1.
        // These match the view-type values the licence-view controller checks.
        rowItems.add(googleLicense);
        rowItems.add(otherLicense);
        SettingsAdapter myAdapter = new SettingsAdapter(this.activity, rowItems, profileSettingsController);
        licensesListView.setAdapter(myAdapter);
        // Row clicks come back to this controller's onItemClick, and the back button goes to the
        // inherited onClick.
        licensesListView.setOnItemClickListener(this);
        TextView versionNameTv = subMenuView.findViewById(R.id.version_name);
        View backButton = subMenuView.findViewById(R.id.back_button);
        versionNameTv.setText("7.4.3");
        backButton.setOnClickListener(this);
        // The left shadow is only shown in multi-pane mode and is removed from layout otherwise.
        subMenuView.findViewById(R.id.left_shadow).setVisibility(isMultiPaneMode ? View.VISIBLE : View.GONE);
    }

    public void loadLicencesSettings() {
        // Setting this as the current controller first lets the onItemClick guard below pass for
        // taps on this list.
        this.profileSettingsController.setCurrentSettingsController(this);
        subMenuView = LayoutInflater.from(this.activity).inflate(R.layout.aa_settings_licences, this.settingsViewContainer, false);
        if (subMenuView != null) {
            initLicencesView();
            SettingsHierarchyItem sh = profileSettingsController.getHierarchyItem("settings_licenses");
            pushSettingsViewToStack(subMenuView, sh, null);
            showSettingsView(subMenuView, null, true, false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored unless this controller is the active one. Once the licence view loads,
        // the sub-controller makes itself current, so later taps here do nothing.
        if (profileSettingsController.getCurrentSettingsController() instanceof LicensesSettingsController) {
            super.onItemClick(parent, view, position, id);
            LicensesViewSettingsController controller = (LicensesViewSettingsController) subControllerList.get(SettingsHelper.LICENCES_VIEW_CONTROLLER_SUB_POS);
            // The row position becomes the view type directly. For example, tapping row 0 shows
            // the Google licence text.
            controller.loadLicencesSettings(position);
        }
    }
}
