/*
 * Drives the emergency address settings page: it inflates and stacks the page, loads the current
 * address, lets the user edit it and submits changes through EmergencyAddressController, whose
 * results come back through the on... callbacks. loadEmergencyAddressSettings must run first,
 * because it binds the widgets and the state list that every other method reads. A submit sends a
 * normal change request and then arms isRequestingForceChange, so a later submit or a failure is
 * treated as a forced change; the failure and explicit force-change paths clear that flag again.
 * The progress bar doubles as a busy flag: it is shown while a request is pending and blocks
 * further submits until a callback hides it.
 */
package com.meldevo.beam.controllers.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.EmergencyAddressController;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.models.SettingsHierarchyItem;
import com.meldevo.beam.viewhelper.FocusableEditText;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.activity.StartupActivity;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import java.util.Arrays;
import java.util.Stack;

import oblafen.EmergencyAddress;
import oblafen.settings.AppMode;

public class EmergencyAddressSettingsController extends SettingsParentController implements View.OnClickListener {

    private static final String TAG = "EmergencyAddressSettingsController";

    /**
     * Bundle key under which onSaveInstanceState stores the current address entry, so
     * initController can restore it instead of querying again.
     */
    private static final String EXTRA_EMERGENCY_ADDRESS = "EXTRA_EMERGENCY_ADDRESS";

    /**
     * Created anew in initController on each load; holds the current address entry and sends the
     * query and change requests.
     */
    private EmergencyAddressController emergencyAddressController;
    /**
     * State names from resources, loaded in initContent; a spinner position is an index into this
     * array.
     */
    private String[] stateArray;
    /**
     * When true, the next submit sends a force change request and a failure shows the invalid
     * address dialog instead of the generic error. Set after each normal change request, cleared
     * on each load, on failure and before an explicit force change.
     */
    private boolean isRequestingForceChange = false;

    // START UI
    private FocusableEditText addressOneFocusableEditText;
    private FocusableEditText addressTwoFocusableEditText;
    private FocusableEditText cityFocusableEditText;
    private FocusableEditText addressAppartementFocusableEditText;
    private FocusableEditText zipCodeFocusableEditText;

    private Spinner stateSpinner;
    private View emergencyAddressUpdateButton;
    private View progressBarView;
    // END UI

    public EmergencyAddressSettingsController(ProfileSettingsController profileSettingsController, Activity activity, ProfileSettingsFragment profileSettingsFragment, ViewGroup settingsViewContainer,
                                              Stack<ProfileSettingsFragment.ViewHolder> stackContainer, RelativeLayout rootViewLayout) {
        super(profileSettingsController, activity, profileSettingsFragment, settingsViewContainer, stackContainer, rootViewLayout);
    }

    /**
     * Must run after initEmergencyView, which binds progressBarView, and before initController,
     * whose restore path fills the form using stateArray.
     */
    private void initContent() {
        Log.add(TAG, ": initContent");

        // States (ARRAY)
        stateArray = activity.getResources().getStringArray(R.array.emergency_address_states);

        // Stays visible until the address query answers; while it is visible, onClick ignores the
        // update button.
        progressBarView.setVisibility(View.VISIBLE);
    }

    private void initController(Bundle savedInstanceState) {
        Log.add(TAG, ": initController: savedInstanceState=" + savedInstanceState);

        emergencyAddressController = new EmergencyAddressController(fragment);

        // A saved entry is shown at once through onQueriedEmergencyAddress, as if the query had
        // answered; otherwise the query result arrives later through that same callback.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_EMERGENCY_ADDRESS)) {
            EmergencyAddress emergencyAddress = savedInstanceState.getParcelable(EXTRA_EMERGENCY_ADDRESS);
            emergencyAddressController.setEmergencyAddressEntry(emergencyAddress);
            onQueriedEmergencyAddress(emergencyAddress);
        } else {
            emergencyAddressController.sendEmergencyAddressRequest();
        }
    }

    /**
     * Binds every form widget and listener on the inflated page. It runs before the page is
     * pushed, so the view id is the stack size before the push plus 100: with two views already
     * stacked the page gets id 102.
     */
    private void initEmergencyView(View emergencyView) {
        // BACK BUTTON
        View backBtn = emergencyView.findViewById(R.id.back_button);

        // Give each stacked view a unique id
        emergencyView.setId(settingViewStack.size() + 100);
        backBtn.setOnClickListener(this);

        // The left shadow is shown only in multi-pane mode.
        emergencyView.findViewById(R.id.left_shadow).setVisibility(isMultiPaneMode ? View.VISIBLE : View.GONE);

        addressOneFocusableEditText = (FocusableEditText) emergencyView.findViewById(R.id.address_one);
        addressTwoFocusableEditText = (FocusableEditText) emergencyView.findViewById(R.id.address_two);
        cityFocusableEditText = (FocusableEditText) emergencyView.findViewById(R.id.city);
        addressAppartementFocusableEditText = (FocusableEditText) emergencyView.findViewById(R.id.address_appartment);
        stateSpinner = (Spinner) emergencyView.findViewById(R.id.state);
        zipCodeFocusableEditText = (FocusableEditText) emergencyView.findViewById(R.id.zip_code);
        emergencyAddressUpdateButton = emergencyView.findViewById(R.id.emergency_address_update_button);
        progressBarView = emergencyView.findViewById(R.id.progress_layout_emergency);

        emergencyAddressUpdateButton.setOnClickListener(this);

        // Any selection, whether made by the user or by setSelection in fillOutEmergencyForm,
        // moves focus on to the zip code field.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                zipCodeFocusableEditText.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                zipCodeFocusableEditText.requestFocus();
            }
        });
    }

    /**
     * Stores an entry whose fields are all empty strings as the controller's current address, so a
     * later state save keeps the blank entry, then shows it in the form.
     */
    public void clearEmergencyForm() {
        Log.add(TAG, ": clearEmergencyForm");

        EmergencyAddress emergencyAddress = new EmergencyAddress();
        emergencyAddress.houseNumber = "";
        emergencyAddress.road = "";
        emergencyAddress.city = "";
        emergencyAddress.locationId = "";//apartment
        emergencyAddress.state = "";
        emergencyAddress.zipCode = "";//postal

        emergencyAddressController.setEmergencyAddressEntry(emergencyAddress);

        fillOutEmergencyForm(emergencyAddress);
    }

    /**
     * Focuses the field matching a number from isFormComplete: 1 to 4 map to the four arguments in
     * order, and any other value, including 0 for a complete form, focuses nothing.
     */
    public static void focusOnEditText(int stepToJumpTo, EditText address1, EditText address2, EditText city, EditText state) {
        if (stepToJumpTo == 1) address1.requestFocus();
        if (stepToJumpTo == 2) address2.requestFocus();
        if (stepToJumpTo == 3) city.requestFocus();
        if (stepToJumpTo == 4) state.requestFocus();
    }

    /**
     * A null address leaves the form unchanged. Text fields are set directly; the spinner moves to
     * the index whose array entry equals the address state, compared null-safely by
     * TextUtils.equals, and stays where it was if none matches.
     */
    public void fillOutEmergencyForm(EmergencyAddress emergencyAddress) {
        Log.add(TAG, ": fillOutEmergencyForm: emergencyAddress=", emergencyAddress);

        if (emergencyAddress != null) {
            addressOneFocusableEditText.setText(emergencyAddress.houseNumber);
            addressTwoFocusableEditText.setText(emergencyAddress.road);
            cityFocusableEditText.setText(emergencyAddress.city);
            addressAppartementFocusableEditText.setText(emergencyAddress.locationId);
            zipCodeFocusableEditText.setText(emergencyAddress.zipCode);

            //noinspection ConstantConditions
            for (int stateItemIndex = 0, countStates = stateArray.length; stateItemIndex < countStates; stateItemIndex++) {
                if (TextUtils.equals(emergencyAddress.state, stateArray[stateItemIndex])) {
                    stateSpinner.setSelection(stateItemIndex);
                }
            }
        }
    }

    /**
     * Builds a new address from the current widget contents, so it includes unsaved edits; the
     * state is the spinner's selected item text and the country is always the default string
     * resource, not a form field. It seeds the dialogs shown after an ambiguous, invalid or failed
     * change.
     */
    public EmergencyAddress getEnteredEmergencyAddress() {
        EmergencyAddress emergencyAddress = new EmergencyAddress();
        emergencyAddress.houseNumber = addressOneFocusableEditText.getText().toString();
        emergencyAddress.road = addressTwoFocusableEditText.getText().toString();
        emergencyAddress.city = cityFocusableEditText.getText().toString();
        emergencyAddress.locationId = addressAppartementFocusableEditText.getText().toString();//apartment
        emergencyAddress.state = stateSpinner.getSelectedItem().toString();
        emergencyAddress.zipCode = zipCodeFocusableEditText.getText().toString();
        emergencyAddress.country = activity.getString(R.string.profile_screen_emergency_address_country_default);
        return emergencyAddress;
    }

    public void hideProgressBar() {
        progressBarView.setVisibility(View.GONE);
    }

    /**
     * Returns the position of the first empty field, checked in argument order, or 0 when all four
     * hold text; for example a filled first line with an empty second line returns 2 even if the
     * city is also empty. onClick passes the zip code field as the fourth argument.
     */
    public int isFormComplete(EditText address1, EditText address2, EditText city, EditText state) {
        if (address1.getText() == null || address1.getText().toString().equals("")) {
            return 1;
        }
        if (address2.getText() == null || address2.getText().toString().equals("")) {
            return 2;
        }
        if (city.getText() == null || city.getText().toString().equals("")) {
            return 3;
        }
        if (state.getText() == null || state.getText().toString().equals("")) {
            return 4;
        }
        return 0;
    }

    /**
     * Opens the page: clears the force flag, makes this the current settings controller, inflates
     * and binds the page, pushes and shows it, then loads the states and the address. Pass a
     * saved-state bundle to restore without a query, or null to query afresh.
     */
    public void loadEmergencyAddressSettings(Bundle savedInstanceState) {
        isRequestingForceChange = false;

        profileSettingsController.setCurrentSettingsController(this);

        subMenuView = LayoutInflater.from(activity).inflate(R.layout.aa_settings_emergency_address_view, settingsViewContainer, false);

        if (subMenuView != null) {
            initEmergencyView(subMenuView);

            SettingsHierarchyItem settingsHierarchyItem = profileSettingsController.getHierarchyItem("settings_911_address");

            pushSettingsViewToStack(subMenuView, settingsHierarchyItem, null);

            showSettingsView(subMenuView, settingsHierarchyItem, true, false);

            initContent();

            initController(savedInstanceState);
        }
    }

    /**
     * Called when the submitted address has alternative matches; ends the busy state and offers
     * the alternatives alongside the address as currently typed.
     */
    public void onAlternateEmergencyAddresses(EmergencyAddress[] emergencyAddresses) {
        Log.add(TAG, ": onAlternateEmergencyAddresses: emergencyAddress=", Arrays.toString(emergencyAddresses));

        progressBarView.setVisibility(View.GONE);

        VerizonDialogFragmentManager.show(VerizonDialogFragment.getEmergencyAlternateBundle(emergencyAddresses, getEnteredEmergencyAddress(), false));
    }

    /**
     * The force flag picks the dialog: after a normal submit it is set, so the user sees the
     * invalid address dialog, told whether the host is StartupActivity; otherwise the generic
     * error appears. The flag is then cleared, so the next submit starts again with a normal
     * change request.
     */
    public void onChangeEmergencyAddressFailed() {
        Log.add(TAG, ": onChangeEmergencyAddressFailed");

        progressBarView.setVisibility(View.GONE);

        VerizonDialogFragmentManager.show(isRequestingForceChange ? VerizonDialogFragment.getInvalidEmergencyAddressBundle(getEnteredEmergencyAddress(), activity instanceof StartupActivity) : VerizonDialogFragment.getSomethingWentWrongBundle(activity.getString(R.string.change_emergency_dialog_error_text)));

        isRequestingForceChange = false;
    }

    /**
     * Stores the answer as the current entry. A non-null but empty result counts as invalid, and
     * the dialog is seeded with what the user typed; anything else, null included, refills the
     * form (null leaves it unchanged) and leaves the page through handleBackKey.
     */
    public void onChangedEmergencyAddress(EmergencyAddress emergencyAddress) {
        Log.add(TAG, ": onChangedEmergencyAddress: emergencyAddress=" + emergencyAddress);

        emergencyAddressController.setEmergencyAddressEntry(emergencyAddress);

        progressBarView.setVisibility(View.GONE);

        if (emergencyAddress!=null && emergencyAddress.isEmpty()) {
            VerizonDialogFragmentManager.show(VerizonDialogFragment.getInvalidEmergencyAddressBundle(getEnteredEmergencyAddress(), false));
        } else {
            fillOutEmergencyForm(emergencyAddress);
            handleBackKey();
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * Submits only when no request is pending, shown by a hidden progress bar, and only in
     * AppMode.OTT; in other modes the button does nothing.
     */
    @Override
    public void onClick(View clickedView) {
        super.onClick(clickedView);

        int viewId = clickedView.getId();

        if (viewId == R.id.emergency_address_update_button) {
            if (progressBarView.getVisibility() != View.VISIBLE) {

                if (VerizonSDK.getInstance().getEnhancedDialerManager().getAppMode() == AppMode.OTT) {
                    int fieldEmpty = isFormComplete(addressOneFocusableEditText, addressTwoFocusableEditText, cityFocusableEditText, zipCodeFocusableEditText);

                    if (fieldEmpty == 0) {
                        // startFinishProceduresOTT returns false in every path, so after sending
                        // the request the progress bar is shown and the page stays open until a
                        // callback answers.
                        if (startFinishProceduresOTT(addressOneFocusableEditText, addressTwoFocusableEditText, cityFocusableEditText, addressAppartementFocusableEditText, stateSpinner, zipCodeFocusableEditText)) {
                            handleBackKey();
                        } else {
                            progressBarView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // On an incomplete form, shows a toast and focuses the first empty field.
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.profile_screen_form_error_toast), Toast.LENGTH_LONG).show();
                        focusOnEditText(fieldEmpty, addressOneFocusableEditText, addressTwoFocusableEditText, cityFocusableEditText, zipCodeFocusableEditText);
                    }
                }
            }
        }
    }

    /**
     * Handles both a query result and a restored entry: stores it, ends the busy state and fills
     * the form.
     */
    public void onQueriedEmergencyAddress(EmergencyAddress emergencyAddress) {
        Log.add(TAG, ": onQueriedEmergencyAddress: emergencyAddress=", emergencyAddress);

        emergencyAddressController.setEmergencyAddressEntry(emergencyAddress);

        progressBarView.setVisibility(View.GONE);

        fillOutEmergencyForm(emergencyAddress);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Skipped while no entry is held, for example before the query answers; a later restore
        // then queries again.
        if (emergencyAddressController != null && emergencyAddressController.getEmergencyAddressEntry() != null) {
            outState.putParcelable(EXTRA_EMERGENCY_ADDRESS, emergencyAddressController.getEmergencyAddressEntry());
        }
    }

    /**
     * Shows the given address in the form and sends it as a force change. The flag is cleared
     * first, so if this request fails onChangeEmergencyAddressFailed shows the generic error
     * rather than the invalid address dialog.
     */
    public void sendEmergencyAddressForceChangeRequest(EmergencyAddress emergencyAddress) {
        fillOutEmergencyForm(emergencyAddress);

        isRequestingForceChange = false;

        emergencyAddressController.sendEmergencyAddressForceChangeRequest(emergencyAddress);

        progressBarView.setVisibility(View.VISIBLE);
    }

    public void setRequestingForceChange(boolean isRequesting) {
        Log.add(TAG, ": setRequestingForceChange: requestingForceChange=" + isRequesting);

        isRequestingForceChange = isRequesting;
    }

    /**
     * Reads the six widgets into a new address with the default country, then sends a force change
     * if the flag is armed, otherwise a normal change followed by arming the flag.
     */
    public boolean startFinishProceduresOTT(EditText add1, EditText add2, EditText city, EditText apartment, Spinner state, EditText postal) {

        EmergencyAddress emergencyAddress = new EmergencyAddress();
        emergencyAddress.houseNumber = add1.getText().toString();
        emergencyAddress.road = add2.getText().toString();
        emergencyAddress.city = city.getText().toString();
        emergencyAddress.locationId = apartment.getText().toString();//apartment
        emergencyAddress.state = state.getSelectedItem().toString();
        emergencyAddress.country = activity.getString(R.string.profile_screen_emergency_address_country_default);
        emergencyAddress.zipCode = postal.getText().toString();

        if (isRequestingForceChange) {
            emergencyAddressController.sendEmergencyAddressForceChangeRequest(emergencyAddress);
        } else {
            emergencyAddressController.sendEmergencyAddressChangeRequest(emergencyAddress);
            isRequestingForceChange = true; // The next attempt sends a force change request
        }

        return false;
    }
}
