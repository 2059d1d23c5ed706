/*
 * Displays one licence text in a WebView, chosen by an integer view type. Type 0 loads an HTML
 * string resource, and type 1 reads a bundled raw resource on a background thread.
 * loadLicencesSettings stores the type, inflates the layout, sets the title and back button, then
 * pushes the view onto the settings stack and shows it. The content is loaded by initContent,
 * which is assigned as the show-animation listener instead of being called directly. webView is
 * only set in initLicencesView, so initContent depends on that step having run first.
 */
package com.meldevo.beam.controllers.settings;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.models.SettingsHierarchyItem;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.utils.Log;

import java.io.InputStream;
import java.util.Stack;

public class LicensesViewSettingsController extends SettingsListParentController {
    private static final String TAG = "LicensesViewSettingsController";
    /**
     * These values equal the row positions in the licences list, because that list's click
     * position is passed in as the type.
     */
    private static int VIEW_TYPE_GOOGLE = 0;
    private static int VIEW_TYPE_OTHER = 1;

    private WebView webView;
    private int viewType;

    public LicensesViewSettingsController(ProfileSettingsController profileSettingsController, Activity activity, ProfileSettingsFragment fragment, ViewGroup settingsViewContainer, Stack<ProfileSettingsFragment.ViewHolder> settingViewStack, RelativeLayout mainSettingsHolder) {
        super(profileSettingsController, activity, fragment, settingsViewContainer, settingViewStack, mainSettingsHolder);
    }

    /**
     * Loads licenses info into WebView
     */
    private void initContent() {
        // Any type other than 0 or 1 leaves the WebView empty.
        if (viewType == VIEW_TYPE_OTHER) {
            loadLicenseRawContent();
        } else if (viewType == VIEW_TYPE_GOOGLE) {
            String googleLicenseContent = subMenuView.getContext().getString(R.string.settings_load_google_license_info);
            webView.loadData(googleLicenseContent, "text/html", null);
        }
    }

    private void initLicencesView() {
        webView = subMenuView.findViewById(R.id.license_webview);
        View backButton = subMenuView.findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        subMenuView.findViewById(R.id.left_shadow).setVisibility(isMultiPaneMode ? View.VISIBLE : View.GONE);
        TextView titleTv = subMenuView.findViewById(R.id.sub_menu_title);
        if (viewType == VIEW_TYPE_OTHER) {
            titleTv.setText(R.string.settings_load_license);
        } else if (viewType == VIEW_TYPE_GOOGLE) {
            titleTv.setText(R.string.settings_load_google_license);
        }
    }

    private void loadLicenseRawContent() {
        // The raw resource is read off the UI thread, and only the final WebView call is posted
        // back.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                String licenseText = null;
                try (InputStream rawResource = subMenuView.getContext().getResources().openRawResource(R.raw.v4b_license_2020_05_05)) {
                    // The buffer is sized by available() and filled by a single read. The text is
                    // kept only when that read returns at least one byte, and it is decoded with
                    // the platform default charset.
                    byte[] b = new byte[rawResource.available()];
                    int resultConv = rawResource.read(b);
                    if (resultConv > 0)
                        licenseText = new String(b);
                } catch (Exception exc) {
                    Log.printStackTrace(exc);
                }
                try {
                    if (licenseText != null) {
                        String finalLicenseText = licenseText;
                        // WebView must be used on the UI thread, so the load is posted to the
                        // view's message queue. The copy into a final local is needed for the
                        // lambda to capture it.
                        subMenuView.post(() -> webView.loadData(finalLicenseText, "text/html", null));
                    }
                } catch (Exception exc) {
                    Log.printStackTrace(exc);
                }
            }
        };
        thread.start();
    }

    public void loadLicencesSettings(int viewType) {
        this.profileSettingsController.setCurrentSettingsController(this);
        this.viewType = viewType;
        subMenuView = LayoutInflater.from(this.activity).inflate(R.layout.aa_settings_licences_view, this.settingsViewContainer, false);
        if (subMenuView != null) {
            initLicencesView();
            // initContent does not run here; it runs when the parent fires this listener, so the
            // text arrives together with the shown view.
            showAnimationListener = () -> initContent();
            String sectionName;
            // Any type other than 0 falls back to the other-licence hierarchy entry. For example,
            // 1 and 5 both map to settings_load_license.
            if (viewType == VIEW_TYPE_GOOGLE) {
                sectionName = "settings_load_google_license";
            } else {
                sectionName = "settings_load_license";
            }
            SettingsHierarchyItem sh = profileSettingsController.getHierarchyItem(sectionName);
            pushSettingsViewToStack(subMenuView, sh, null);
            showSettingsView(subMenuView, null, true, false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    }
}
