/*
 * Drives a two-stage sign-up screen: one stage asks for a phone number and device name beside a
 * terms notice with two tappable links, and the other asks for username, password and device name.
 * onCreateView finds the views, builds the controller, fills in saved values and prepares the
 * fade-ins. onStart registers the controller with the SDK's provisioning manager and asks it to
 * refresh the step, and onStop unregisters it. The public mode and progress methods rerun their
 * view changes through runOnUiThread, so they can be called from any thread. Every edit and every
 * resume asks the controller whether submitting is allowed, and a tap hands all four field texts
 * to the controller.
 */
package com.meldevo.beam.views.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.ProvisioningController;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;
import com.meldevo.utils.PhoneNumberTextWatcher;

import java.lang.ref.WeakReference;

import oblafen.provisioning.ProvisioningStep;
import oblafen.settings.PreferencesController;

public class ProvisioningFragment extends OblafenFragment implements View.OnClickListener {

    private final String TAG                        = "ProvisioningFragment";
    /**
     * Five one-shot fades from fully transparent to opaque. initAnimations gives each one a
     * duration, a linear rate and a listener that makes its view visible when the fade starts, so
     * a view can wait as INVISIBLE until its turn.
     */
    final AlphaAnimation fadeInPhoneNumberAnimation = new AlphaAnimation(0.0f, 1.0f);
    final AlphaAnimation fadeInDeviceNameAnimation  = new AlphaAnimation(0.0f, 1.0f);
    final AlphaAnimation fadeInUserNameAnimation    = new AlphaAnimation(0.0f, 1.0f);
    final AlphaAnimation fadeInPasswordAnimation    = new AlphaAnimation(0.0f, 1.0f);
    final AlphaAnimation fadeInHeaderAnimation      = new AlphaAnimation(0.0f, 1.0f);
    /**
     * Fade length in milliseconds, and also the base for the stagger delays. With 400, integer
     * division gives 133 and 266 ms for the credential fields, and 200 ms for the device name in
     * the phone stage.
     */
    private int fadeEditTextsDuration               = 400;
    private ProvPhoneTextWatcher provPhoneTextWatcher;
    private TextView provHeaderText;
    private EditText provPhoneEdit;
    private EditText provUsernameEdit;
    private EditText provPasswordEdit;
    private EditText provDeviceNameEdit;
    private TextView termsAndConditionsTextView;
    private Button provSubmitBtn;
    private ProvisioningController provisioningController;
    private View inProgressArea;
    /**
     * Character offsets into the terms text from the layout, with the start inclusive and the end
     * exclusive for setSpan. They must lie within that text's length, or setSpan throws an
     * IndexOutOfBoundsException, so they have to follow any change in the wording.
     */
    public static final int TERMS_AND_CONDITIONS_START = 61;
    public static final int TERMS_AND_CONDITIONS_END = 79;
    public static final int PRIVACY_POLICY_START = 84;
    public static final int PRIVACY_POLICY_END = 98;

    /**
     * Returns an empty bundle, the shape of arguments newInstance takes; nothing in this class
     * reads them back.
     */
    public static Bundle getBundle() {
        return new Bundle();
    }

    /**
     * Must run after initViews, because each listener reaches its view field when its fade starts.
     * Setting VISIBLE at the start rather than the end lets the view show while its alpha rises,
     * instead of popping in fully opaque at the end.
     */
    private void initAnimations() {
        Log.add(TAG, ": initAnimations");

        fadeInPhoneNumberAnimation.setDuration(fadeEditTextsDuration);
        fadeInPhoneNumberAnimation.setInterpolator(new LinearInterpolator());
        fadeInPhoneNumberAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                provPhoneEdit.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        fadeInDeviceNameAnimation.setDuration(fadeEditTextsDuration);
        fadeInDeviceNameAnimation.setInterpolator(new LinearInterpolator());
        fadeInDeviceNameAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                provDeviceNameEdit.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        fadeInUserNameAnimation.setDuration(fadeEditTextsDuration);
        fadeInUserNameAnimation.setInterpolator(new LinearInterpolator());
        fadeInUserNameAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                provUsernameEdit.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        fadeInPasswordAnimation.setDuration(fadeEditTextsDuration);
        fadeInPasswordAnimation.setInterpolator(new LinearInterpolator());
        fadeInPasswordAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                provPasswordEdit.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        fadeInHeaderAnimation.setDuration(fadeEditTextsDuration);
        fadeInHeaderAnimation.setInterpolator(new LinearInterpolator());
        fadeInHeaderAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                provHeaderText.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    private void initContent() {
        Log.add(TAG, ": initContent");

        // Copies the layout's plain text so spans can be attached. Each link range gets a red
        // colour span plus a clickable span over the same offsets, and the exclusive ends keep
        // text inserted at the edges out of the link.
        SpannableStringBuilder termsAndConditionsSpannableBuilder = new SpannableStringBuilder(termsAndConditionsTextView.getText().toString());
        final ForegroundColorSpan fcsRed = new ForegroundColorSpan(
                 getResources().getColor(R.color.app_theme_red_color));
        termsAndConditionsSpannableBuilder.setSpan(fcsRed, TERMS_AND_CONDITIONS_START, TERMS_AND_CONDITIONS_END, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                provisioningController.openWebUrl("https://legal.example/support/business-legal/");
            }
        };
        termsAndConditionsSpannableBuilder.setSpan(clickableSpan1, TERMS_AND_CONDITIONS_START, TERMS_AND_CONDITIONS_END, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        final ForegroundColorSpan fcsRedPrivacy = new ForegroundColorSpan(
                 getResources().getColor(R.color.app_theme_red_color));
        termsAndConditionsSpannableBuilder.setSpan(fcsRedPrivacy, PRIVACY_POLICY_START, PRIVACY_POLICY_END, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                provisioningController.openWebUrl("http://legal.example/about/privacy/privacy-policy-summary");
            }
        };
        termsAndConditionsSpannableBuilder.setSpan(clickableSpan2, PRIVACY_POLICY_START, PRIVACY_POLICY_END, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        termsAndConditionsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        termsAndConditionsTextView.setText(termsAndConditionsSpannableBuilder);
        // Prefills from stored preferences. Phone and username both go through isEmpty, so a null
        // or empty stored value leaves the field untouched. Each setText fires that field's
        // watcher, which calls refreshSubmitButton and so needs the controller to exist already.
        String phone = PreferencesController.getPreference(getActivity(),"DATA_PROV_PHONE_NUMBER",null);
        if (!TextUtils.isEmpty(phone))
        {
            provPhoneEdit.setText(phone);
        }
        String userName = PreferencesController.getPreference(getActivity(),"DATA_PROV_USERNAME","");
        if (!TextUtils.isEmpty(userName))
        {
            provUsernameEdit.setText(userName);
        }
        // Set without a check; with no stored name, the empty default leaves the field blank.
        provDeviceNameEdit.setText(PreferencesController.getPreference(getActivity(),"DATA_PROV_DEVICENAME",""));

    }

    private void initController() {
        Log.add(TAG, ": initController");

        // Must be created before initContent runs, because its setText calls trigger the text
        // watchers, and through them refreshSubmitButton, which dereferences this controller.
        provisioningController = new ProvisioningController(getActivity(), this);
    }

    private void initViews(View viewMain) {
        Log.add(TAG, ": initViews");

        provHeaderText = viewMain.findViewById(R.id.provisioning_header_text);
        provPhoneEdit = viewMain.findViewById(R.id.provisioning_phone_number_edit);
        provDeviceNameEdit = viewMain.findViewById(R.id.provisioning_device_name_edit);
        provUsernameEdit = viewMain.findViewById(R.id.provisioning_username_edit);
        provPasswordEdit = viewMain.findViewById(R.id.provisioning_password_edit);
        termsAndConditionsTextView = viewMain.findViewById(R.id.provisioning_terms_and_conditions_text);
        inProgressArea = viewMain.findViewById(R.id.provisioning_in_progress_area);
        provSubmitBtn = viewMain.findViewById(R.id.provisioning_submit_btn);

        // The phone watcher holds only a weak reference to the field and passes it, with the
        // format constant, to the PhoneNumberTextWatcher base; the subclass below adds the cursor
        // and button updates.
        provPhoneTextWatcher = new ProvPhoneTextWatcher(new WeakReference<>(provPhoneEdit), NumberUtils.FORMAT.US_VERIZON);
        provPhoneEdit.addTextChangedListener(provPhoneTextWatcher);

        // The three plain watchers share one pattern: hide the cursor while the field is empty,
        // then ask the controller again whether submitting is allowed.
        provUsernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                provUsernameEdit.setCursorVisible(!editable.toString().isEmpty());
                refreshSubmitButton();
            }
        });
        provPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                provPasswordEdit.setCursorVisible(!editable.toString().isEmpty());
                refreshSubmitButton();
            }
        });
        provDeviceNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                provDeviceNameEdit.setCursorVisible(!editable.toString().isEmpty());
                refreshSubmitButton();
            }
        });
        // The fragment itself handles the tap, and onClick compares ids so only this button
        // triggers a submit.
        provSubmitBtn.setOnClickListener(this);
    }

    public static ProvisioningFragment newInstance(Bundle args) {

        ProvisioningFragment fragment = new ProvisioningFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves the decision to the controller, using the current text of all four fields, hidden
     * ones included, so the enable rule lives in one place. It is called after every edit, on
     * resume, and whenever a stage is shown or the progress area is hidden.
     */
    private void refreshSubmitButton() {
        Log.add(TAG, ": refreshSubmitButton: ");
        boolean isSubmitButtonEnabled = provisioningController.isSubmitButtonEnabled(
                provUsernameEdit.getText().toString(),
                provPasswordEdit.getText().toString(),
                provPhoneEdit.getText().toString(),
                provDeviceNameEdit.getText().toString());
        Log.add(TAG, ": refreshSubmitButton: isSubmitButtonEnabled=", isSubmitButtonEnabled);
        provSubmitBtn.setEnabled(isSubmitButtonEnabled);
    }

    /**
     * Replays the fade-in for whichever stage the controller reports. Any other step leaves the
     * screen unchanged, and so does a null controller (before onCreateView) or a fragment with no
     * activity. Unlike the mode methods, it restarts the fades even when the fields are already
     * visible, cancelling any running fades first.
     */
    public void animate() {
        Log.add(TAG, ": animate");
        if (this.provisioningController!=null) {
            Log.add(TAG, ": animate: provisioningStep=", this.provisioningController.getProvisioningStep());
            if (this.provisioningController.getProvisioningStep() == ProvisioningStep.STATE_PROMPT_CREDENTIALS) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(() -> {
                    fadeInUserNameAnimation.cancel();
                    fadeInPasswordAnimation.cancel();
                    fadeInDeviceNameAnimation.cancel();

                    refreshSubmitButton();
                    // This runnable is already on the UI thread, so the runOnUiThread inside
                    // hideProgressBar runs at once and blanks the button label. Setting the label
                    // must therefore come after this call, or the button would stay empty.
                    hideProgressBar();

                    provSubmitBtn.setText(getString(R.string.provisioning_signin));
                    provHeaderText.setVisibility(View.INVISIBLE);
                    provPhoneEdit.setVisibility(View.GONE);
                    provDeviceNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    termsAndConditionsTextView.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE keeps each field's space in the layout, so the
                    // staggered fades do not push the others around. The listeners switch each
                    // field to VISIBLE as its fade begins.
                    provUsernameEdit.setVisibility(View.INVISIBLE);
                    provPasswordEdit.setVisibility(View.INVISIBLE);
                    provDeviceNameEdit.setVisibility(View.INVISIBLE);

                    provUsernameEdit.startAnimation(fadeInUserNameAnimation);

                    // Staggers the fades. Username starts at once, password after 400/3 = 133 ms
                    // and device name after 2*400/3 = 266 ms. Each Handler binds to the looper of
                    // the current thread, here the UI thread.
                    new Handler().postDelayed(() -> provPasswordEdit.startAnimation(fadeInPasswordAnimation), fadeEditTextsDuration / 3);
                    new Handler().postDelayed(() -> provDeviceNameEdit.startAnimation(fadeInDeviceNameAnimation), 2 * fadeEditTextsDuration / 3);
                });


            } else if(this.provisioningController.getProvisioningStep() == ProvisioningStep.STATE_PROMPT_PHONE_NUMBER) {

                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(() -> {
                    fadeInHeaderAnimation.cancel();
                    fadeInPhoneNumberAnimation.cancel();
                    fadeInDeviceNameAnimation.cancel();

                    refreshSubmitButton();
                    hideProgressBar();

                    provSubmitBtn.setText(getString(R.string.provisioning_send_pin));
                    // The credential fields are GONE so they take no space in the phone stage; the
                    // terms text is shown only in this stage.
                    provUsernameEdit.setVisibility(View.GONE);
                    provPasswordEdit.setVisibility(View.GONE);
                    provHeaderText.setText(getResources().getString(R.string.enter_phone_text));
                    provDeviceNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    termsAndConditionsTextView.setVisibility(View.VISIBLE);
                    provHeaderText.setVisibility(View.INVISIBLE);
                    provPhoneEdit.setVisibility(View.INVISIBLE);
                    provDeviceNameEdit.setVisibility(View.INVISIBLE);

                    provHeaderText.startAnimation(fadeInHeaderAnimation);
                    provPhoneEdit.startAnimation(fadeInPhoneNumberAnimation);

                    // Header and phone field fade in together, and the device name follows after
                    // 400/2 = 200 ms.
                    new Handler().postDelayed(() -> provDeviceNameEdit.startAnimation(fadeInDeviceNameAnimation),fadeEditTextsDuration/2);
                });

            }
        }
    }

    /**
     * Shows the credential stage. If the username field is already visible, only the label, the
     * other visibilities and the IME action are reapplied and no fade restarts, so repeated calls
     * do not flicker.
     */
    public void credentialsRequestedMode() {
        Log.add(TAG, ": credentialsRequestedMode");
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() ->
        {
            refreshSubmitButton();
            hideProgressBar();

            provSubmitBtn.setText(getString(R.string.provisioning_signin));
            provHeaderText.setVisibility(View.INVISIBLE);
            provPhoneEdit.setVisibility(View.GONE);
            provDeviceNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            termsAndConditionsTextView.setVisibility(View.GONE);

            if (provUsernameEdit.getVisibility() != View.VISIBLE) {
                provUsernameEdit.setVisibility(View.INVISIBLE);
                provPasswordEdit.setVisibility(View.INVISIBLE);
                provDeviceNameEdit.setVisibility(View.INVISIBLE);

                provUsernameEdit.startAnimation(fadeInUserNameAnimation);

                new Handler().postDelayed(
                        () -> provPasswordEdit.startAnimation(fadeInPasswordAnimation), fadeEditTextsDuration / 3);

                new Handler().postDelayed(
                        () -> provDeviceNameEdit.startAnimation(fadeInDeviceNameAnimation), 2 * fadeEditTextsDuration / 3);
            }
        });
    }

    /**
     * Hides the progress area and blanks the label, so callers must set the stage's label
     * afterwards. The refresh re-enables the button when the controller allows it, undoing the
     * disable from showProgressBar.
     */
    public void hideProgressBar() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() ->
        {
            inProgressArea.setVisibility(View.GONE);
            provSubmitBtn.setText("");
            refreshSubmitButton();
        });
    }

    @Override
    public void onClick(View view) {
        // Shows progress first, which disables the button at once because this handler runs on the
        // UI thread, so a second tap cannot submit again while the request runs. The raw field
        // texts then go to the controller.
        if (view.getId() == provSubmitBtn.getId()) {
            showProgressBar();
            provisioningController.onSubmitClicked(
                    provUsernameEdit.getText().toString(),
                    provPasswordEdit.getText().toString(),
                    provPhoneEdit.getText().toString(),
                    provDeviceNameEdit.getText().toString());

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

        // Order matters: views first, then the controller that the watchers call, then prefilled
        // content that fires those watchers, then animations whose listeners touch the views.
        View viewMain = inflater.inflate(R.layout.aa_prov_verizon, container, false);

        initViews(viewMain);
        initController();
        initContent();
        initAnimations();

        return viewMain;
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
    }

    @Override
    public void onResume() {
        Log.add(TAG, ": onResume");

        super.onResume();
        // Re-evaluates the button so its enabled state matches the field texts when the fragment
        // comes back to the foreground.
        refreshSubmitButton();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.add(TAG, ": onSaveInstanceState");

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        Log.add(TAG, ": onStart");

        super.onStart();

        // Registration is paired with removal in onStop, so the controller is attached to the
        // provisioning manager only while the fragment is started; the refresh runs after
        // registration.
        VerizonSDK.getInstance().getProvisioningManager().addListener(provisioningController);
        provisioningController.refreshProvisioningStep();

    }

    @Override
    public void onStop() {
        Log.add(TAG, ": onStop");

        super.onStop();
        VerizonSDK.getInstance().getProvisioningManager().removeListener(provisioningController);
    }

    /**
     * Shows the phone stage. The fades run only when the phone field is not yet visible; otherwise
     * a repeated call just reapplies the label, the header text, the terms visibility and the IME
     * action.
     */
    public void phoneNumberRequestedMode() {
        Log.add(TAG, ": phoneNumberRequestedMode");
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() ->
        {
            refreshSubmitButton();
            hideProgressBar();

            provSubmitBtn.setText(getString(R.string.provisioning_send_pin));
            provUsernameEdit.setVisibility(View.GONE);
            provPasswordEdit.setVisibility(View.GONE);
            provHeaderText.setText(getResources().getString(R.string.enter_phone_text));
            provDeviceNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            termsAndConditionsTextView.setVisibility(View.VISIBLE);

            if (provPhoneEdit.getVisibility() != View.VISIBLE) {
                provHeaderText.setVisibility(View.INVISIBLE);
                provPhoneEdit.setVisibility(View.INVISIBLE);
                provDeviceNameEdit.setVisibility(View.INVISIBLE);

                provHeaderText.startAnimation(fadeInHeaderAnimation);
                provPhoneEdit.startAnimation(fadeInPhoneNumberAnimation);

                new Handler().postDelayed(
                        () -> provDeviceNameEdit.startAnimation(fadeInDeviceNameAnimation),fadeEditTextsDuration/2);
            }
        });
    }

    /**
     * Disables the button directly rather than through the controller, so it stays disabled until
     * the refresh inside hideProgressBar runs.
     */
    public void showProgressBar() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            inProgressArea.setVisibility(View.VISIBLE);
            provSubmitBtn.setEnabled(false);
            provSubmitBtn.setText("");
        });

    }

    /**
     * An inner, non-static class, so it can reach the fragment's phone field and
     * refreshSubmitButton. Calling super first lets the base watcher finish its work on the text
     * before the cursor and button are updated.
     */
    private class ProvPhoneTextWatcher extends PhoneNumberTextWatcher {

        public ProvPhoneTextWatcher(WeakReference<EditText> editTextReference, NumberUtils.FORMAT outputFormat) {
            super(editTextReference, outputFormat);
        }

        public void afterTextChanged(Editable editable) {
            super.afterTextChanged(editable);

            provPhoneEdit.setCursorVisible(!editable.toString().isEmpty());
            refreshSubmitButton();
        }

        /**
         * Plain pass-throughs to the base watcher, kept beside the override of afterTextChanged.
         */
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            super.beforeTextChanged(charSequence, start, count, after);
        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            super.onTextChanged(charSequence, start, before, count);
        }
    }
}
