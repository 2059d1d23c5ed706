/*
 * Runs a two-step wizard that takes the user's phone number, asks the controller to enable calling
 * through it, and then shows whether that worked. The screen depends on currentMode together with
 * the progress area's visibility, and refreshLayout reads both to set the main button and choose
 * the visible layout. In VALIDATE mode, a tap on the main button shows progress and starts
 * enableCallThrough. refreshWizardAfterValidation, which is called once the outcome is known,
 * moves to DONE, and after that the same button closes the wizard. The controller also receives
 * this fragment's pause and resume.
 */
package com.meldevo.beam.views.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.CallThroughWizardController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.view.CallThroughPhoneNumberView;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;
import com.meldevo.utils.PhoneUtils;

import oblafen.telephony.BroadworksAnywhereState;

public class CallThroughWizardFragment extends OblafenFragment implements View.OnClickListener {

    private final String TAG = "CallThroughWizardFragment";
    /**
     * Starts in VALIDATE. Only refreshWizardAfterValidation changes it, always to DONE, and
     * nothing sets it back.
     */
    private MODE currentMode = MODE.VALIDATE;
    private CallThroughWizardController callThroughWizardController;
    private CallThroughPhoneNumberView phoneNumberView;
    private View progressArea;
    private ImageView titleImage;
    private View positiveValidationLayout;
    private View negativeValidationLayout;
    private View numberLayout;
    private View resultLayout;
    private Button mainBtn;


    /**
     * The wizard takes no arguments, so the bundle is empty.
     */
    public static Bundle getBundle() {
        return new Bundle();
    }

    /**
     * Prefills the number field. The number saved by the SDK's manager comes first, and the SIM's
     * number is the fallback when that is empty.
     */
    private void initContent() {
        Log.add(TAG, ": initContent");

        // Set the phone number in case it is already known
        String number = VerizonSDK.getInstance().getBroadworksManager().getNumber();
        Log.add(TAG, ": initContent: savedNumber=", number);
        if (TextUtils.isEmpty(number)) {
            number = PhoneUtils.getMsisdn(getContext());
        }
        Log.add(TAG, ": initContent: simNumber=", number);
        if (!TextUtils.isEmpty(number)) {
            String simNumberNormalized = NumberUtils.normalizeNumber(number);
            Log.add(TAG, ": initContent: simNumberNormalized=", simNumberNormalized);
            // Strips the country prefix for display: for "+12125550123", removing "+1" leaves
            // "2125550123". replace acts on every occurrence, not only a leading one.
            String simNumberNormalizedForUi = simNumberNormalized.replace("+1", "").replace("+", "");
            Log.add(TAG, ": initContent: simNumberNormalizedForUi=", simNumberNormalizedForUi);
            // Only a ten-digit result is shown. A number such as "+442071234567" becomes
            // "442071234567", which has 12 digits, so the field stays blank.
            if (simNumberNormalizedForUi.length() == 10) {
                phoneNumberView.setPhoneNumber(simNumberNormalizedForUi);
            }
        }

        // Default status is VALIDATE so refresh UI
        refreshLayout();
    }

    private void initController() {
        Log.add(TAG, ": initController");

        callThroughWizardController = new CallThroughWizardController(this);
    }

    /**
     * Binds the views and click listeners, then shrinks the number view when it would not fit the
     * screen with padding to spare.
     */
    private void initViews(View rootView) {
        Log.add(TAG, ": initViews");

        numberLayout = rootView.findViewById(R.id.number_layout);
        resultLayout = rootView.findViewById(R.id.result_layout);

        titleImage = rootView.findViewById(R.id.title_image);

        positiveValidationLayout = rootView.findViewById(R.id.positive_validation_layout);
        negativeValidationLayout = rootView.findViewById(R.id.negative_validation_layout);

        mainBtn = rootView.findViewById(R.id.main_btn);
        phoneNumberView = rootView.findViewById(R.id.call_through_phone_number_edit_text);
        progressArea = rootView.findViewById(R.id.activate_progress_area);

        mainBtn.setOnClickListener(this);
        rootView.findViewById(R.id.how_it_works_btn).setOnClickListener(this);

        // Test for number and display to see if we need to adjust for screen width.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // getDimension already returns pixels, so both sides of the width test below are in
        // pixels.
        float phoneNumberViewWidthPix = getResources().getDimension(R.dimen.call_through_number_view_width);
        int screenWidthPix = displayMetrics.widthPixels;
        Log.add(TAG, ": initViews: phoneNumberViewWidthPix=", phoneNumberViewWidthPix);
        Log.add(TAG, ": initViews: screenWidthPix=", screenWidthPix);
        float scalePaddingDp = 30f;
        // Converts the 30dp margin to pixels. At density 2.0 that is 60px, so on a 720px-wide
        // screen a number view wider than 660px is scaled to 80%.
        float pixelPadding = scalePaddingDp * displayMetrics.density;
        Log.add(TAG, ": initViews: pixelPadding=", pixelPadding);
        if (phoneNumberViewWidthPix > screenWidthPix - pixelPadding) {
            Log.add(TAG, ": initViews: adjusting scale");
            phoneNumberView.setScaleX(0.8f);
            phoneNumberView.setScaleY(0.8f);
        }
    }

    public static CallThroughWizardFragment newInstance(Bundle args) {
        CallThroughWizardFragment fragment = new CallThroughWizardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // In VALIDATE mode the main button submits the number; in DONE mode it closes the wizard.
        if (v.getId() == R.id.main_btn) {
            Log.add(TAG, ": onClick: main_btn, currentMode=", currentMode);

            if (currentMode == MODE.VALIDATE) {
                String phoneNumber = phoneNumberView.getNormalizedPhoneNumber();
                Log.add(TAG, ": onClick: main_btn, phoneNumber=", phoneNumber);
                // Only a normalized number of exactly 12 characters is sent. An empty value or any
                // other length just shows the invalid-number toast and stays in VALIDATE.
                if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 12) {
                    Toast.makeText(getContext(), getString(R.string.call_through_wizard_number_invalid_toast), Toast.LENGTH_LONG)
                            .show();
                } else {
                    // The progress area is shown before refreshLayout, so that refresh disables
                    // the button and clears its text while the request runs, which blocks a second
                    // tap.
                    showProgressArea();
                    refreshLayout();
                    callThroughWizardController.enableCallThrough(phoneNumber);
                }
            } else {
                HomeFragmentsViewsController.getInstance()
                        .hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.CT_WIZARD.name(), true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.add(TAG, ": onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.add(TAG, ": onCreateView");
        View root = inflater.inflate(R.layout.aa_call_through_wizard_fragment, container, false);

        // The views must be bound before initContent writes the number and refreshLayout reads the
        // progress area. The controller must exist before onPause or onResume forward to it.
        initViews(root);
        initController();
        initContent();

        return root;
    }

    @Override
    public void onDestroy() {
        Log.add(TAG, ": onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.add(TAG, ": onPause");
        super.onPause();

        // Forwards the pause to the controller created in onCreateView.
        callThroughWizardController.onPause();
    }

    @Override
    public void onResume() {
        Log.add(TAG, ": onResume");
        super.onResume();

        callThroughWizardController.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle stateToSave) {
        Log.add(TAG, ": onSaveInstanceState");
        super.onSaveInstanceState(stateToSave);
    }

    @Override
    public void onStart() {
        Log.add(TAG, ": onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.add(TAG, ": onStop");
        super.onStop();
    }

    public void hideProgressArea() {
        Log.add(TAG, ": hideProgressArea");
        progressArea.setVisibility(View.GONE);
    }

    public void showProgressArea() {
        Log.add(TAG, ": showProgressArea");
        progressArea.setVisibility(View.VISIBLE);
    }

    /**
     * A visible progress area takes priority over the mode: the button is disabled and blank
     * whatever currentMode holds.
     */
    public void refreshLayout() {
        Log.add(TAG, ": refreshLayout");
        if (progressArea.getVisibility() == View.VISIBLE) {
            mainBtn.setEnabled(false);
            mainBtn.setText("");
        } else {
            if (currentMode == MODE.VALIDATE) {
                mainBtn.setEnabled(true);
                mainBtn.setText(getResources().getString(R.string.call_through_wizard_button_validate));
                numberLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
            } else {
                mainBtn.setEnabled(true);
                mainBtn.setText(getResources().getString(R.string.call_through_wizard_button_done));
                numberLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Call when BroadworksAnywhereState has been determined after validation process completes.
     *
     * @param state The BroadworksAnywhereState
     */
    public void refreshWizardAfterValidation(BroadworksAnywhereState state) {
        // Sets DONE on the calling thread, then posts the view changes to the UI thread. If the
        // fragment is detached, only the mode changes and nothing is drawn.
        Log.add(TAG, ": refreshWizardAfterValidation: state=" + state);
        currentMode = MODE.DONE;
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // hide the progress layout
                hideProgressArea();

                // Runs after hideProgressArea, so this refresh takes the mode branch and shows the
                // result layout with the Done label.
                refreshLayout();

                // display success or failure
                if (state == BroadworksAnywhereState.ACTIVE) {
                    titleImage.setImageResource(R.drawable.ct_checkmark);
                    positiveValidationLayout.setVisibility(View.VISIBLE);
                    negativeValidationLayout.setVisibility(View.GONE);
                } else {
                    // Reached for any state other than ACTIVE, including null.
                    titleImage.setImageResource(R.drawable.ct_x);
                    positiveValidationLayout.setVisibility(View.GONE);
                    negativeValidationLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * The two wizard steps, held in currentMode.
     */
    private enum MODE {
        VALIDATE,
        DONE
    }
}
