/*
 * Collects a one-time PIN in an OtpView, lets OtpController decide whether the submit button is
 * enabled, and passes the entered text to the controller on submit. The controller is created in
 * onCreateView with this fragment and calls back into the public methods to clear the text, focus
 * the field, show or hide progress and toggle the incorrect-PIN warning. Most of those callbacks
 * post their work with runOnUiThread and do nothing while the fragment has no activity. The
 * incorrect-PIN flag is kept across recreation through the saved instance state.
 */
package com.meldevo.beam.views.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mukesh.OtpView;
import com.meldevo.beam.R;
import com.meldevo.beam.controllers.NativeKeyboardController;
import com.meldevo.beam.controllers.OtpController;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.utils.Log;
import com.meldevo.utils.permission.PermissionHelper;

import oblafen.settings.PreferencesController;

public class OtpFragment extends  OblafenFragment
        implements View.OnClickListener {

    public static final String EXTRA_INCORRECT_PIN_ENTERED = "EXTRA_INCORRECT_PIN_ENTERED";
    /**
     * Argument key that getBundle writes the provisioning flag under.
     */
    public static final String EXTRA_PIN_PROV = "EXTRA_PIN_PROV";
    private final String TAG = "OtpFragment";

    private OtpController otpController;
    private OtpView otpPinEdit;
    private TextView otpWarningTextView;
    private View inProgressArea;
    private Button otpSubmitBtn;
    /**
     * Restored in onCreateView, saved in onSaveInstanceState and set by
     * setIsIncorrectPinVisibility; onStart hides the warning view regardless of it.
     */
    private boolean isIncorrectPinEntered = false;

    public static Bundle getBundle(boolean isPinProv) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_PIN_PROV, isPinProv);
        return bundle;
    }

    /**
     * Uses otpController, so it must run after initController; an absent stored phone number is
     * passed on as an empty string.
     */
    private void initContent(){
        Log.add(TAG, ": initContent");
        String oldPhoneNumber = PreferencesController.getPreference(getActivity(),
                "DATA_PROV_DB_PHONE_NUMBER", "");
        otpController.setNormalizedOldPhoneNumber(oldPhoneNumber);

    }

    private void initController(){
        Log.add(TAG, ": initController");
        otpController = new OtpController(getActivity(), this);
    }

    /**
     * Writes CALL_BUG_ENABLED only when no value exists yet, seeding it from the draw-over
     * permission; later runs keep whatever value is stored.
     */
    private void initSettings() {

        Log.add(TAG, ": initSettings");

        if (!PreferencesController.hasPreference(getActivity(), "CALL_BUG_ENABLED")) {
            boolean callBugEnabled = PermissionHelper.hasDrawOverPermission(getActivity());
            PreferencesController.setPreference(getActivity(), "CALL_BUG_ENABLED", callBugEnabled);
        }
    }

    private void initViews(View view){
        Log.add(TAG, ": initViews");
        otpPinEdit = view.findViewById(R.id.otp_pin_edit);

        otpWarningTextView = view.findViewById(R.id.ot_pin_warning_text);
        otpSubmitBtn = view.findViewById(R.id.otp_submit_btn);
        otpSubmitBtn.setText(getResources().getString(R.string.provisioning_activate));
        inProgressArea = view.findViewById(R.id.otp_in_progress_area);

        // Hides the keyboard once the OtpView reports every digit entered.
        otpPinEdit.setOtpCompletionListener(otp -> NativeKeyboardController.getInstance().hideKeyboard(getContext(), otpPinEdit));

        otpPinEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit re-evaluates whether submit is enabled.
                refreshSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        otpSubmitBtn.setOnClickListener(this);
    }

    public static OtpFragment newInstance(Bundle bundle) {
        OtpFragment fragment = new OtpFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Hiding the progress also refreshes the button, so a cleared field leaves submit in the state
     * the controller gives for empty text.
     */
    public void clearOtpText() {
        if(getActivity() != null)
        getActivity().runOnUiThread(() -> {
            otpPinEdit.setText("");
            hideProgressBar();
        });
    }

    public void focusPinEditText() {
        if(getActivity() != null)
        getActivity().runOnUiThread(() -> {
            otpPinEdit.clearComposingText();
            otpPinEdit.setShowSoftInputOnFocus(true);
            otpPinEdit.requestFocus();
        });
    }

    /**
     * The refresh restores the button text and enabled state that showProgressBar blanked.
     */
    public void hideProgressBar() {
        if(getActivity() != null)
        getActivity().runOnUiThread(() -> {
            inProgressArea.setVisibility(View.GONE);
            refreshSubmitButton();
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.otp_submit_btn: {
                otpController.onSubmitClicked(otpPinEdit.getText().toString());
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.add(TAG, ": onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.add(TAG, ": onCreateView");

        View view = inflater.inflate(R.layout.aa_otp_verizon, container, false);

        initViews(view);
        // Views come before the controller, and the controller before initContent, which depends
        // on it.
        initController();

        if (savedInstanceState != null) {
            isIncorrectPinEntered = savedInstanceState.getBoolean(EXTRA_INCORRECT_PIN_ENTERED);
        }
        initContent();
        initSettings();

        return view;
    }

    @Override
    public void onResume() {
        Log.add(TAG, ": onResume");
        super.onResume();
        refreshSubmitButton();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.add(TAG, ": onSaveInstanceState");
        outState.putBoolean(EXTRA_INCORRECT_PIN_ENTERED, isIncorrectPinEntered);
    }

    @Override
    public void onStart() {
        Log.add(TAG, ": onStart");
        super.onStart();
        // The warning is hidden on every start before the controller refreshes the provisioning
        // step.
        otpWarningTextView.setVisibility(View.INVISIBLE);
        otpController.refreshProvisioningStep();
    }

    public void refreshProvisioningStep(){
        Log.add(TAG, ": refreshProvisioningStep");
        // Null check covers calls made before onCreateView has created the controller.
        if(otpController != null){
            otpController.refreshProvisioningStep();
        }
    }

    public void refreshSubmitButton() {
        if(getActivity() != null)
        getActivity().runOnUiThread(() -> {
            Log.add(TAG, ": refreshSubmitButton");

            boolean isSubmitButtonEnabled = otpController.isSubmitButtonEnabled(otpPinEdit.getText().toString());

            Log.add(TAG, ": refreshSubmitButton: isSubmitButtonEnabled=", isSubmitButtonEnabled);

            otpSubmitBtn.setEnabled(isSubmitButtonEnabled);
            // The label is reset here because showProgressBar sets it to an empty string.
            otpSubmitBtn.setText(getResources().getString((R.string.provisioning_activate)));
        });
    }

    /**
     * Changes only the view, on the caller's thread, and leaves isIncorrectPinEntered untouched;
     * setIsIncorrectPinVisibility below also stores the flag and posts to the UI thread.
     */
    public void setIncorrectPinVisibility(boolean isInvalidPinEntered) {
        if(isInvalidPinEntered)
            otpWarningTextView.setVisibility(View.VISIBLE);
        else
            otpWarningTextView.setVisibility(View.INVISIBLE);
    }

    public void setIsIncorrectPinVisibility(boolean isVisible) {
        if(getActivity() != null)
        getActivity().runOnUiThread(() -> {
            isIncorrectPinEntered = isVisible;
            if (isIncorrectPinEntered)
                otpWarningTextView.setVisibility(View.VISIBLE);
            else
                otpWarningTextView.setVisibility(View.INVISIBLE);
        });
    }

    public void showProgressBar() {
        if(getActivity() != null){
            // Only the visibility change is posted; the button is disabled and blanked directly on
            // the calling thread.
            getActivity().runOnUiThread(() -> inProgressArea.setVisibility(View.VISIBLE));
            otpSubmitBtn.setEnabled(false);
            otpSubmitBtn.setText("");
        }
    }
}
