/*
 * Shows the quick-response settings screen. loadQuickResponseSettings marks this controller as
 * current and inflates the quick-response layout. initQuickResponseView then wires the
 * RecyclerView, back button and left shadow. Finally the hierarchy item for
 * "aa_settings_quick_responses" is looked up and the view goes through the inherited stack and
 * display methods of SettingsParentController.
 */
package com.meldevo.beam.controllers.settings;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.QuickResponseSettingsAdapter;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.models.SettingsHierarchyItem;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;

import java.util.Stack;

public class QuickResponsesSettingsController extends SettingsParentController implements View.OnClickListener {
    private static final String TAG = "QuickResponsesSettingsController";

    public QuickResponsesSettingsController(ProfileSettingsController profileSettingsController, Activity activity,
            ProfileSettingsFragment fsFragment, ViewGroup settingsViewContainer,
            Stack<ProfileSettingsFragment.ViewHolder> settingViewStack, RelativeLayout detailViewContainer) {
        super(profileSettingsController, activity, fsFragment, settingsViewContainer, settingViewStack, detailViewContainer);
    }

    /**
     * Empty, so checkbox changes routed to this controller have no effect.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    private void initQuickResponseView(View resView) {
        RecyclerView recyclerView = (RecyclerView) resView.findViewById(R.id.quick_response_list);

        // Setup click listener for back button
        View backButton = resView.findViewById(R.id.back_button);
        // The controller itself is the back button's listener, which is why the class implements
        // View.OnClickListener.
        backButton.setOnClickListener(this);

        // Set layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));

        // The adapter receives only the activity, so this controller passes no rows of its own
        // into the list.
        RecyclerView.Adapter quickResponseAdapter = new QuickResponseSettingsAdapter(this.activity);

        // Set the adapter
        recyclerView.setAdapter(quickResponseAdapter);

        // Configure UI mode
        View leftShadow = resView.findViewById(R.id.left_shadow);
        // isMultiPaneMode is an inherited field read once here, so the shadow reflects the pane
        // mode at the time the view is set up.
        boolean isMultiPaneMode = this.isMultiPaneMode;

        // Show left shadow only if we're in multi-pane mode
        leftShadow.setVisibility(isMultiPaneMode ? View.VISIBLE : View.GONE);
    }

    public void loadQuickResponseSettings() {
        // Set before inflating, so this controller becomes current even if inflation yields null
        // and nothing is shown.
        this.profileSettingsController.setCurrentSettingsController(this);

        LayoutInflater inflater = LayoutInflater.from(this.activity);
        // attachToRoot is false, so the view is not added to settingsViewContainer here; the
        // container only supplies layout parameters.
        this.subMenuView = inflater.inflate(R.layout.aa_settings_quick_response_view, this.settingsViewContainer, false);

        if (this.subMenuView != null) {
            initQuickResponseView(this.subMenuView);

            // Same key that SettingsHelper.restoreSettings matches at level 2 to call this method
            // again on restore.
            String resource = "aa_settings_quick_responses";

            SettingsHierarchyItem item = this.profileSettingsController.getHierarchyItem(resource);

            // Pushed with a null list view because this screen uses a RecyclerView.
            // showSettingsView always gets true here, even when reached from restoreSettings,
            // whereas list screens are restored with false.
            pushSettingsViewToStack(this.subMenuView, item, null);
            showSettingsView(this.subMenuView, item, true, false);
        }
    }
}
