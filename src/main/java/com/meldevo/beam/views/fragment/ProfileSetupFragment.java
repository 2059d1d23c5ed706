/*
 * Builds and drives a profile setup screen that collects a user's name fields, avatar picture,
 * device name and emergency street address, then hands them to controllers to save. onCreateView
 * binds the views, reads the expanded-name flag, and then initializes at once, except under
 * StartupActivity with no saved state, where initialization waits for an outside call to
 * initProfileSetupFragment. Initialization creates the controllers and fills content. In OTT app
 * mode the profile and picture load through tasks, and the emergency address comes from saved
 * state or a request; in other modes the emergency and device name fields are hidden. The
 * controllers report back through the public on... methods, which update the form and show
 * dialogs, and the loading view acts as a busy flag that blocks onFinishBtnClicked.
 */
package com.meldevo.beam.views.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.EmergencyAddressController;
import com.meldevo.beam.controllers.NativeKeyboardController;
import com.meldevo.beam.controllers.ProfileController;
import com.meldevo.beam.controllers.ProfileSetupController;
import com.meldevo.beam.customlistener.ContactEditFieldTextWatcher;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.models.ContactEditListItem;
import com.meldevo.beam.models.ContactEditRootSectionItem;
import com.meldevo.beam.task.profile.LoadProfilePictureTask;
import com.meldevo.beam.task.profile.LoadProfileTask;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.activity.StartupActivity;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;
import com.meldevo.viewhelper.RoundedImageView;

import java.io.File;

import oblafen.EmergencyAddress;
import oblafen.settings.AppMode;

/**
 * Profile set up screen.
 */

public class ProfileSetupFragment extends OblafenFragment implements View.OnClickListener {

  /**
   * Request codes matched in onActivityResult: camera results are accepted even when no Intent
   * comes back, while gallery results also require a non-null Intent.
   */
  public static final int CAMERA_REQUEST = 0x00000000;
  public static final int GALLERY_PICTURE = 0x00000001;
  /**
   * Bundle keys: the expanded-full-name flag, read from either the arguments or the saved state,
   * and the emergency address parcelable written in onSaveInstanceState.
   */
  private static final String IS_FULL_NAME_EXPANDED = "IS_FULL_NAME_EXPANDED";
  private static final String EXTRA_EMERGENCY_ADDRESS = "EXTRA_EMERGENCY_ADDRESS";
  private static final String TAG = "ProfileSetupFragment";
  private EditText phoneNumberEditText;
  private EditText deviceNameEditText;
  private ProfileSetupController profileSetupController;
  private ProfileController profileController;
  private EmergencyAddressController emergencyAddressController;
  private Typeface hintTypeface;
  private Typeface regularTypeface;
  private RoundedImageView avatarView;
  private ProgressBar progressBar;
  /**
   * Read by initBundle and used only once, in initContent, to re-expand the name fields; after
   * that the live state is held by profileSetupController.isFullNameExpanded().
   */
  private boolean isFullNameExpanded = false;
  //UI
  private RelativeLayout loadingView;
  /**
   * Hidden under StartupActivity together with the back button and the title.
   */
  private RelativeLayout loadingButtonArea;
  private Button finishBtn;
  private RelativeLayout formContainer;
  private View backBtn;
  private View titleView;
  private View finishBtnContainer;
  private View emergencyLayout;
  private View profileCameraImage;
  /**
   * Stays null until initControllers runs, which is why setFirstNameFieldText, updateProfileEntry
   * and onFinishBtnClicked check it first.
   */
  private ProfileViewHolder profileViewHolder;
  private View enterEmergencyAddressLayoutView;
  private EditText houseNumberEditText;
  private EditText roadEditText;
  private EditText cityEditText;
  private EditText apartmentEditText;
  private EditText zipCodeEditText;
  private AppCompatSpinner stateSpinner;
  private View profileEditLayoutView;

  public TextView avatarEditionText;

  /**
   * Returns an empty bundle, so initBundle falls back to false for the expanded-name flag on a
   * fresh start.
   */
  public static Bundle getBundle() {
    Log.add(TAG, ": getBundle");
    return new Bundle();
  }

  /**
   * Paired with showLoading: the progress overlay and the finish button are never shown together,
   * so hiding the overlay is also what makes the finish button usable again.
   */
  private void hideLoading() {
    Log.add(TAG, ": hideLoading");
    loadingView.setVisibility(View.GONE);
    finishBtn.setVisibility(View.VISIBLE);
  }

  /**
   * Saved state takes priority over the arguments. With no saved state the arguments must be
   * non-null, which newInstance(getBundle()) ensures.
   */
  private void initBundle(Bundle savedInstanceState) {
    Log.add(TAG, ": initBundle: savedInstanceState=" + savedInstanceState);
    final Bundle args = getArguments();
    final Bundle bundle = savedInstanceState == null ? args : savedInstanceState;
    isFullNameExpanded = bundle.getBoolean(IS_FULL_NAME_EXPANDED, false);
    Log.add(TAG, ": initBundle: isFullNameExpanded=", isFullNameExpanded);
  }

  private void initContent(final Bundle savedInstanceState) {
    Log.add(TAG, ": initContent");

    // The start-up flow creates a profile first, so the fields filled below have a profile to work
    // with.
    if (getActivity() instanceof StartupActivity) {
      profileController.createProfile();
    }

    // The phone number field is filled in every app mode; only the OTT branch loads the rest of
    // the profile from tasks.
    phoneNumberEditText
      .setText(VerizonSDK.getInstance().getClientManager().getLocalFormattedPhoneNumberForUx());
    AppMode appMode = VerizonSDK.getInstance().getEnhancedDialerManager().getAppMode();
    Log.add(TAG, ": initContent: appMode=", appMode);

    if (appMode == AppMode.OTT) {
      //fill out profile information
      new LoadProfileTask(profileController,
        profileViewHolder.fullNameEditText,
        profileViewHolder.companyEditText,
        profileViewHolder.positionEditText,
        phoneNumberEditText, true)
        .execute();
      new LoadProfilePictureTask(getContext(), profileController, avatarView).execute();

      //fill out emergency information
      if (savedInstanceState != null
        && savedInstanceState.containsKey(EXTRA_EMERGENCY_ADDRESS)
        && savedInstanceState.getParcelable(EXTRA_EMERGENCY_ADDRESS) != null) {
        final EmergencyAddress emergencyAddress =
          savedInstanceState.getParcelable(EXTRA_EMERGENCY_ADDRESS);
        emergencyAddressController.setEmergencyAddressEntry(emergencyAddress);
        fillEmergencyForm(emergencyAddress);
      } else {
        //refresh data
        showLoading();
        emergencyAddressController.sendEmergencyAddressRequest();
      }
      final String deviceName = VerizonSDK.getInstance().getClientManager().getDeviceName();
      Log.add(TAG, ": initContent: deviceName=", deviceName);
      deviceNameEditText.setText(deviceName);
    } else {

      // Outside OTT mode the controller fills the profile fields directly, and the emergency
      // section and device name are hidden because they are not collected here.
      profileSetupController.fillOutFormProfile(profileViewHolder, null, avatarView,
        profileCameraImage,
        avatarEditionText);

      emergencyLayout.setVisibility(View.GONE);
      deviceNameEditText.setVisibility(View.GONE);
    }

    // Runs after the profile loaders have been started; it shows "edit" or "add" depending only on
    // whether profileController currently holds a new picture.
    refreshAddEditPhotoText();

    // Restores the expanded name layout after recreation, because only the flag was saved, not the
    // expansion itself.
    if (isFullNameExpanded) {
      profileSetupController.onExpandFullNameClicked(profileViewHolder);
    }
  }

  /**
   * Order matters here. The emergency controller is created first because profileSetupController
   * takes it. The view holder comes last because its constructor reads
   * profileController.getProfile(). initViews must already have run, since it sets
   * profileEditLayoutView and the two typefaces.
   */
  private void initControllers() {
    Log.add(TAG, ": initControllers");
    emergencyAddressController = new EmergencyAddressController(this);
    profileController = new ProfileController(getContext());
    profileSetupController = new ProfileSetupController(getContext(), this, emergencyAddressController,
      profileController);
    profileViewHolder = new ProfileViewHolder(profileEditLayoutView, regularTypeface, hintTypeface);
  }

  private void initViews(final View view) {
    Log.add(TAG, ": initViews: view=" + view);
    //fill out fields with default information

    emergencyLayout = view.findViewById(R.id.emergency_layout);
    // Every field is looked up once here; the later methods assume these references are non-null
    // and have no guards.
    phoneNumberEditText = (EditText)view.findViewById(R.id.phone_number_edit_text);
    deviceNameEditText = (EditText)view.findViewById(R.id.device_name_edit_text);
    loadingView = (RelativeLayout)view.findViewById(R.id.progress_layout_emergency);

    profileEditLayoutView = view.findViewById(R.id.edit_profile_layout);
    avatarView = (RoundedImageView) profileEditLayoutView.findViewById(R.id.avatar_view);
    profileCameraImage = profileEditLayoutView.findViewById(R.id.avatar);
    progressBar = (ProgressBar) profileEditLayoutView.findViewById(R.id.progress_bar);
    avatarEditionText = (TextView) profileEditLayoutView.findViewById(R.id.contact_edit_avatar_text);

    finishBtn = (Button)view.findViewById(R.id.finish_button);
    finishBtnContainer = view.findViewById(R.id.bottom_bar);
    // The start-up activity hides the bottom bar with the finish button; there, onFinishBtnClicked
    // gives the same finish path without the button.
    if (getActivity() != null) {
      finishBtnContainer.setVisibility(getActivity() instanceof StartupActivity ? View.GONE : View.VISIBLE);
    }
    // These typefaces must exist before initControllers, which passes them to the view holder's
    // text watchers.
    regularTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
    hintTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
    titleView = view.findViewById(R.id.profile_edit_screen_title);

    //fill out fields with default information
    enterEmergencyAddressLayoutView = view.findViewById(R.id.enter_emergency_address_view);
    houseNumberEditText =
      (EditText)enterEmergencyAddressLayoutView.findViewById(R.id.address_1_edit_text);
    roadEditText = (EditText)enterEmergencyAddressLayoutView.findViewById(R.id.address_2_edit_text);
    cityEditText = (EditText)enterEmergencyAddressLayoutView.findViewById(R.id.city_edit_text);
    stateSpinner = (AppCompatSpinner)enterEmergencyAddressLayoutView.findViewById(R.id.state_view);
    zipCodeEditText = (EditText)enterEmergencyAddressLayoutView.findViewById(R.id.zip_code_edit_text);
    apartmentEditText =
      (EditText)enterEmergencyAddressLayoutView.findViewById(R.id.address_appartment_edit_text);

    // onClick has no case for this view's id, so clicks on the overlay do nothing. Because the
    // overlay is clickable, taps on it are not passed to the views underneath.
    loadingView.setOnClickListener(this);


    loadingButtonArea = (RelativeLayout)view.findViewById(R.id.loading_button_area);
    formContainer = (RelativeLayout)view.findViewById(R.id.edit_profile_form_container);

    avatarView.setOnClickListener(this);
    finishBtn.setOnClickListener(this);
    avatarEditionText.setOnClickListener(this);

    backBtn = view.findViewById(R.id.edit_profile_back_button);
    // The listener removes itself on the first tap, so a second tap cannot start a second hide of
    // this fragment.
    backBtn.setOnClickListener(v -> {
      backBtn.setOnClickListener(null);
      HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(
        FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETUP.name(), true);
    });

    if (getActivity() instanceof StartupActivity) {
      backBtn.setVisibility(View.GONE);
      titleView.setVisibility(View.GONE);
      loadingButtonArea.setVisibility(View.GONE);

      final View leftShadow = formContainer.findViewById(R.id.left_shadow);
      if (leftShadow != null) {
        // Posted so it runs after layout, when the widths are known. Example: the form is 1000 px
        // wide and the root 1080 px, so the width becomes 500 and the shift is (1080 - 500) / 2 =
        // 290 px, using integer division.
        view.post(() -> {
          leftShadow.setVisibility(View.GONE);
          final int parentWidth = formContainer.getWidth();
          final int containerWidth = parentWidth / 2;
          FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)formContainer.getLayoutParams();
          // Set MarginStart 0.
          params.setMarginStart(0);
          params.width = containerWidth;

          formContainer.setLayoutParams(params);
          View rootView = formContainer.getRootView();
          final int rootWidth = rootView.getWidth();
          // This will move the form to the middle.
          formContainer.setTranslationX((rootWidth - containerWidth) / 2);
        });
      }
    }
  }

  public static ProfileSetupFragment newInstance(Bundle args) {
    ProfileSetupFragment fragment = new ProfileSetupFragment();
    fragment.setArguments(args);
    return fragment;
  }

  private void showLoading() {
    Log.add(TAG, ": showLoading");
    loadingView.setVisibility(View.VISIBLE);
    finishBtn.setVisibility(View.GONE);
  }

  /**
   * The dialog bundle gets two inputs: whether the screen is in the start-up flow, and whether an
   * avatar is already set.
   */
  private void startDialog() {
    VerizonDialogFragmentManager.show(VerizonDialogFragment.getUploadPictureBundle(getActivity() instanceof StartupActivity,
      profileController.isAvatarSet()));
  }

  /**
   * Blanks the address fields but leaves country unset. Because it goes through fillEmergencyForm,
   * it also hides the loading overlay.
   */
  public void clearEmergencyForm() {
    Log.add(TAG, ": clearEmergencyForm");
    final EmergencyAddress address = new EmergencyAddress();
    address.houseNumber = "";
    address.road = "";
    address.city = "";
    address.locationId = "";
    address.state = "";
    address.zipCode = "";

    fillEmergencyForm(address);
  }

  /**
   * hideLoading always runs, but the rest only happens under HomeActivity: the profile settings
   * fragment, if it exists, refreshes its content, and then this fragment's view is hidden. Both
   * steps are posted to the UI thread, so callers may be on another thread.
   */
  public void closeFragment() {
    Log.add(TAG, ": closeFragment");
    hideLoading();
    if (getActivity() instanceof HomeActivity) {
      if (getActivity() != null && HomeFragmentsController.getInstance()
        .getFragmentFromTag(
          FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name()) != null) {
        getActivity().runOnUiThread(() -> {
          //refresh settings screen contents
          ((ProfileSettingsFragment)HomeFragmentsController.getInstance()
            .getFragmentFromTag(
              FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name()))
            .refreshFullContent(null);
        });

      }
      if (getActivity() != null) {
        getActivity().runOnUiThread(() -> {
          HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETUP.name(), true);
        });
      }
    }
  }

  /**
   * A null address changes nothing, and the loading overlay stays in whatever state it was.
   */
  public void fillEmergencyForm(EmergencyAddress emergencyAddress) {
    Log.add(TAG, ": fillEmergencyForm: emergencyAddress=" + emergencyAddress);
    if (emergencyAddress != null) {
      profileSetupController.fillOutFormEmergency(
        emergencyAddress,
        houseNumberEditText,
        roadEditText,
        cityEditText,
        apartmentEditText,
        stateSpinner,
        zipCodeEditText);
      hideLoading();
    }
  }

  /**
   * Builds a fresh address from what is shown now. The apartment field goes into locationId and
   * country always comes from the default string resource. The state spinner must have a selected
   * item, because its toString is called directly.
   */
  public EmergencyAddress getEnteredEmergencyAddress() {
    EmergencyAddress emergencyAddress = new EmergencyAddress();
    emergencyAddress.houseNumber = houseNumberEditText.getText().toString();
    emergencyAddress.road = roadEditText.getText().toString();
    emergencyAddress.city = cityEditText.getText().toString();
    emergencyAddress.locationId = apartmentEditText.getText().toString();
    emergencyAddress.state = stateSpinner.getSelectedItem().toString();
    emergencyAddress.zipCode = zipCodeEditText.getText().toString();
    emergencyAddress.country = getString(R.string.profile_screen_emergency_address_country_default);
    return emergencyAddress;
  }

  public void hideEmergencyProgressBar() {
    hideLoading();
  }

  /**
   * Public entry point, also used when onCreateView defers setup. The overlay is shown first and
   * stays up until an address arrives or fillEmergencyForm / hideLoading clears it.
   */
  public void initProfileSetupFragment(Bundle savedInstanceState) {
    Log.add(TAG, ": initProfileSetupFragment");
    showLoading();
    initControllers();
    initContent(savedInstanceState);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.add(TAG, ": onActivityResult: requestCode=" + requestCode + ", "
      + "resultCode=" + resultCode + ", data=" + data);
    super.onActivityResult(requestCode, resultCode, data);

    final Uri selectedImage;
    if (data != null) {
      Log.add(TAG, ": onActivityResult: data exists, getting the uri from data");
      selectedImage = data.getData();
    } else {
      Log.add(TAG, ": onActivityResult: data is null, generating the uri from the output file");

      //get the temp file directory
      final File tempDirFile = FileUtils.getDefaultTempFolder(getActivity());
      final File temporaryFile = new File(tempDirFile, "vrzProfileTemp.jpeg");
      selectedImage = Uri.fromFile(temporaryFile);
    }
    if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_REQUEST) {
      profileSetupController.setAvatar(true, selectedImage, progressBar, avatarView, profileCameraImage);

    } else if (resultCode == Activity.RESULT_OK && requestCode == GALLERY_PICTURE && data != null) {

      profileSetupController
        .setAvatar(false, selectedImage, progressBar, avatarView, profileCameraImage);
    } else {
      Toast.makeText(getActivity(), getString(R.string.profile_screen_gallery_error_toast),
        Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * The form's current values are captured as the selected entry, so the dialog can show them next
   * to the alternatives. Only StartupActivity and HomeActivity get a dialog, and the two differ
   * only in the boolean flag.
   */
  public void onAlternateEmergencyAddresses(EmergencyAddress[] emergencyAddressEntries) {
    Log.add(TAG, ": onAlternateEmergencyAddresses: entries=" + emergencyAddressEntries);
    AppCompatActivity currentActivity =
      VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
    hideEmergencyProgressBar();

    EmergencyAddress selectedEmergencyEntry = getEnteredEmergencyAddress();

    if (currentActivity instanceof StartupActivity) {
      VerizonDialogFragmentManager.show(VerizonDialogFragment.getEmergencyAlternateBundle(
        emergencyAddressEntries, selectedEmergencyEntry, true));
    } else if (currentActivity instanceof HomeActivity) {
      VerizonDialogFragmentManager.show(VerizonDialogFragment.getEmergencyAlternateBundle(
        emergencyAddressEntries, selectedEmergencyEntry, false));
    }
  }

  /**
   * Error code 0 only hides the overlay. Any other code shows the invalid-address dialog if a
   * force-change request is pending, or a generic error otherwise, and then clears the pending
   * flag. The current activity must be non-null here because its getString is used.
   */
  public void onChangeEmergencyAddressFailed(int errorCode) {
    Log.add(TAG, ": pushEmergencyAddressChangeFailed: errorCode=" + errorCode);
    hideLoading();
    if (errorCode == 0) {
      //we are good
    } else {
      Activity currentActivity =
        VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
      VerizonDialogFragmentManager.show(profileSetupController.isRequestingForceChange()
        ? VerizonDialogFragment.getInvalidEmergencyAddressBundle(getEnteredEmergencyAddress(), currentActivity instanceof StartupActivity)
        : VerizonDialogFragment.getSomethingWentWrongBundle(currentActivity.getString(R.string.change_emergency_dialog_error_text)));
      setRequestingForceChange(false);
    }
  }

  /**
   * The entry is stored first so onSaveInstanceState can save it. An empty entry opens the
   * invalid-address dialog built from the form. Any other entry, including null, goes on to save
   * the profile and device name on the UI thread.
   */
  public void onChangedEmergencyAddress(EmergencyAddress entry) {
    Log.add(TAG, ": onChangedEmergencyAddress: entry=" + entry);
    if (emergencyAddressController != null) {
      emergencyAddressController.setEmergencyAddressEntry(entry);
    }

    final Activity currentActivity =
      VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
    if (entry != null && entry.isEmpty()) {
      VerizonDialogFragmentManager
        .show(currentActivity instanceof StartupActivity ?
          VerizonDialogFragment.getInvalidEmergencyAddressBundle(getEnteredEmergencyAddress(), true) :
          VerizonDialogFragment.getInvalidEmergencyAddressBundle(getEnteredEmergencyAddress(), false));
    } else {
      currentActivity.runOnUiThread(() -> saveProfileDeviceNameCallBack());
    }
  }

  @Override
  public void onClick(View v) {
    switch(v.getId()) {

      case R.id.contact_edit_expand_full_name:
        profileSetupController.onExpandFullNameClicked(profileViewHolder);
        break;

      case R.id.avatar_view:
      case R.id.contact_edit_avatar_text:
        startDialog();
        break;
      case R.id.finish_button:
        // In enhanced dialer mode the local checks are skipped and the whole holder goes to the
        // controller.
        if (VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedDialer()) {
          profileSetupController.startFinishProceduresEnhanced(profileViewHolder);
        } else {
          if (!profileViewHolder.isValid()) {
            Toast.makeText(getActivity(), getString(R.string.profile_screen_form_error_full_name_toast), Toast.LENGTH_LONG).show();
            return;
          }

          // isFormComplete returns 0 when every required field is filled, and otherwise a code
          // that focusOnEditText uses to pick which field gets focus.
          int formComplete = ProfileSetupController.isFormComplete(
            deviceNameEditText,
            houseNumberEditText,
            roadEditText,
            cityEditText,
            zipCodeEditText);

          if (formComplete == 0) {
            //form is complete
            showLoading();
            NativeKeyboardController.getInstance().hideKeyboardIfVisible(getContext());
            profileSetupController.startFinishProceduresOTT(
              profileViewHolder,
              deviceNameEditText,
              houseNumberEditText,
              roadEditText,
              cityEditText,
              apartmentEditText,
              stateSpinner,
              zipCodeEditText);
          } else {
            //Invalid form
            Toast.makeText(getActivity(), getString(R.string.profile_screen_form_error_toast),
              Toast.LENGTH_LONG).show();
            ProfileSetupController.focusOnEditText(formComplete,
              profileViewHolder.fullNameEditText,
              deviceNameEditText, houseNumberEditText, roadEditText, cityEditText,
              zipCodeEditText);
          }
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
    // Views are bound before the bundle is read and before initialization. A fresh StartupActivity
    // instance defers initialization to an outside call, while a recreated one initializes at once
    // so the saved state can be applied.
    final View view = inflater.inflate(R.layout.aa_profile_edit_view, container, false);
    initViews(view);
    initBundle(savedInstanceState);
    if (!(getActivity() instanceof StartupActivity) || savedInstanceState != null) {
      initProfileSetupFragment(savedInstanceState);
    }
    return view;
  }

  @Override
  public void onDestroy() {
    Log.add(TAG, ": onStop");
    super.onDestroy();

  }

  /**
   * Mirrors the finish button's branch, but first checks that the overlay is hidden. On a complete
   * form it does not show the overlay or hide the keyboard; instead it asks StartupActivity to
   * show its own progress view.
   */
  public void onFinishBtnClicked() {
    Log.add(TAG, ": onFinishBtnClicked");
    if (loadingView.getVisibility() != View.VISIBLE) {
      if (VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedDialer()) {
        profileSetupController.startFinishProceduresEnhanced(profileViewHolder);
      } else {
        if (!profileViewHolder.isValid()) {
          Toast.makeText(getActivity(), getString(R.string.profile_screen_form_error_full_name_toast), Toast.LENGTH_LONG).show();
          return;
        }

        final int formComplete = ProfileSetupController.isFormComplete(
          deviceNameEditText,
          houseNumberEditText,
          roadEditText,
          cityEditText,
          zipCodeEditText);
        if (formComplete == 0) {
          //form is complete
          profileSetupController.startFinishProceduresOTT(
            profileViewHolder,
            deviceNameEditText,
            houseNumberEditText,
            roadEditText,
            cityEditText,
            apartmentEditText,
            stateSpinner,
            zipCodeEditText);
          if (getActivity() != null && getActivity() instanceof StartupActivity) {
            ((StartupActivity)getActivity()).setProfileSetupProgressView(true);
          }
        } else {
          //Invalid form
          Toast.makeText(getActivity(), getString(R.string.profile_screen_form_error_toast),
            Toast.LENGTH_LONG).show();
          if (profileViewHolder != null) {
            ProfileSetupController.focusOnEditText(formComplete,
              profileViewHolder.fullNameEditText,
              deviceNameEditText, houseNumberEditText, roadEditText, cityEditText,
              zipCodeEditText);
          }
        }
      }
    }
  }

  @Override
  public void onPause() {
    Log.add(TAG, ": onPause");
    super.onPause();

  }

  /**
   * Stores the queried address so it survives recreation, then fills the form; a null result is
   * stored but leaves the form and overlay unchanged.
   */
  public void onQueriedEmergencyAddress(EmergencyAddress data) {
    Log.add(TAG, ": onQueriedEmergencyAddress: entry=" + data);
    emergencyAddressController.setEmergencyAddressEntry(data);
    fillEmergencyForm(data);
  }

  @Override
  public void onResume() {
    Log.add(TAG, ": onResume");
    super.onResume();

  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    Log.add(TAG, ": onSaveInstanceState: outState=" + outState);
    if (profileSetupController != null) {
      boolean isNameExpanded = profileSetupController.isFullNameExpanded();
      outState.putBoolean(IS_FULL_NAME_EXPANDED, isNameExpanded);
      outState
        .putParcelable(EXTRA_EMERGENCY_ADDRESS, emergencyAddressController.getEmergencyAddressEntry());
    }
    super.onSaveInstanceState(outState);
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

  /**
   * Needs profileController, so it can only be called after initControllers.
   */
  public void refreshAddEditPhotoText() {
    if (profileController.getNewPicture() != null) {
      avatarEditionText.setText(getString(R.string.contact_edit_edit_photo));
    } else {
      avatarEditionText.setText(getString(R.string.contact_edit_add_photo));
    }
  }

  /**
   * Reached after the emergency address change is confirmed: it saves the profile fields from the
   * holder first, then the device name text.
   */
  public void saveProfileDeviceNameCallBack() {
    Log.add(TAG, ": saveProfileDeviceNameCallBack");
    profileSetupController.saveProfile(profileViewHolder);
    profileSetupController.saveDeviceName(deviceNameEditText.getText().toString());
  }

  /**
   * The chosen entry is written into the form before the request, so later failure dialogs built
   * from getEnteredEmergencyAddress show it. The pending flag is cleared before the request is
   * sent.
   */
  public void sendEmergencyAddressForceChangeRequest(EmergencyAddress entry) {
    Log.add(TAG, ": sendEmergencyAddressForceChangeRequest: entry=" + entry);
    fillEmergencyForm(entry);
    showLoading();
    if (getActivity() != null && getActivity() instanceof StartupActivity) {
      ((StartupActivity)getActivity()).setProfileSetupProgressView(true);
    }
    setRequestingForceChange(false);
    emergencyAddressController.sendEmergencyAddressForceChangeRequest(entry);
  }

  public void setAvatarBitmap(Bitmap bitmap) {
    avatarView.setImageBitmap(bitmap);
  }

  public void setCameraVisibility(int visibility) {
    profileCameraImage.setVisibility(visibility);
  }

  public void setFirstNameFieldText(String text) {
    if (profileViewHolder != null) {
      profileViewHolder.firstNameEditText.setText(text);
    }
  }

  public void setNewPicture(Bitmap newPicture) {
    Log.add(TAG, ": setNewPicture: newPicture=" + newPicture);
    profileController.setNewPicture(newPicture);
  }

  /**
   * This flag decides which dialog onChangeEmergencyAddressFailed shows, and that method clears it
   * again after any non-zero error.
   */
  public void setRequestingForceChange(boolean hasE911ChangedRequestOnce) {
    Log.add(TAG, ": setRequestingForceChange: hasE911ChangedRequestOnce=" + hasE911ChangedRequestOnce);
    profileSetupController.setRequestingForceChange(hasE911ChangedRequestOnce);
  }

  /**
   * Rebinds every text watcher to the controller's current profile item; it does nothing before
   * the holder exists.
   */
  public void updateProfileEntry() {
    Log.add(TAG, ": updateProfileEntry");
    if (profileViewHolder != null) {

      profileViewHolder.updateProfileEntry(profileController.getProfile());
    }
  }

  /**
   * An inner (non-static) class, because it reads the outer profileController and
   * profileSetupController; it has to be created after both exist.
   */
  public class ProfileViewHolder {

    public EditText fullNameEditText;
    public ContactEditFieldTextWatcher fullNameTextWatcher;
    public View fullNameEditTextContainer;

    public EditText companyEditText;
    public ContactEditFieldTextWatcher companyTextWatcher;
    public View companyEditTextLabel;

    public EditText positionEditText;
    public ContactEditFieldTextWatcher positionTextWatcher;

    public EditText namePrefixEditText;
    public ContactEditFieldTextWatcher namePrefixTextWatcher;
    public View namePrefixEditTextContainer;

    public EditText firstNameEditText;
    public ContactEditFieldTextWatcher firstNameTextWatcher;
    public View firstNameEditTextContainer;

    public EditText middleNameEditText;
    public ContactEditFieldTextWatcher middleNameTextWatcher;
    public View middleNameEditTextContainer;

    public EditText lastNameEditText;
    public ContactEditFieldTextWatcher lastNameTextWatcher;
    public View lastNameEditTextContainer;

    public EditText nameSuffixEditText;
    public ContactEditFieldTextWatcher nameSuffixTextWatcher;
    public View nameSuffixEditTextContainer;

    public View expandFullNameButton;

    public ProfileViewHolder(View view, Typeface regularTypeface, Typeface hintTypeface) {
      Log.add(TAG, ": ProfileViewHolder.ProfileViewHolder");
      fullNameEditTextContainer = view.findViewById(R.id.contact_edit_full_name_container);
      fullNameEditText =
        (EditText)view.findViewById(R.id.contact_edit_full_name);
      companyEditText = (EditText)view.findViewById(R.id.contact_edit_company);
      companyEditTextLabel = view.findViewById(R.id.contact_edit_company_text_label);
      positionEditText = (EditText)view.findViewById(R.id.contact_edit_position);

      namePrefixEditTextContainer = view.findViewById(R.id.contact_edit_name_prefix_container);
      namePrefixEditText =
        (EditText)view.findViewById(R.id.contact_edit_name_prefix);
      firstNameEditTextContainer = view.findViewById(R.id.contact_edit_first_name_container);
      firstNameEditText =
        (EditText)view.findViewById(R.id.contact_edit_first_name);
      middleNameEditTextContainer = view.findViewById(R.id.contact_edit_middle_name_container);
      middleNameEditText =
        (EditText)view.findViewById(R.id.contact_edit_middle_name);
      lastNameEditTextContainer = view.findViewById(R.id.contact_edit_last_name_container);
      lastNameEditText =
        (EditText)view.findViewById(R.id.contact_edit_last_name);
      nameSuffixEditTextContainer = view.findViewById(R.id.contact_edit_name_suffix_container);
      nameSuffixEditText =
        (EditText)view.findViewById(R.id.contact_edit_name_suffix);

      expandFullNameButton = view.findViewById(R.id.contact_edit_expand_full_name);

      // Each field gets its own watcher built with the two typefaces. The watchers are bound to
      // the profile item before they are added as listeners.
      fullNameTextWatcher =
        new ContactEditFieldTextWatcher(fullNameEditText, regularTypeface, hintTypeface);
      companyTextWatcher =
        new ContactEditFieldTextWatcher(companyEditText, regularTypeface, hintTypeface);
      positionTextWatcher =
        new ContactEditFieldTextWatcher(positionEditText, regularTypeface, hintTypeface);
      namePrefixTextWatcher =
        new ContactEditFieldTextWatcher(namePrefixEditText, regularTypeface, hintTypeface);
      firstNameTextWatcher =
        new ContactEditFieldTextWatcher(firstNameEditText, regularTypeface, hintTypeface);
      middleNameTextWatcher =
        new ContactEditFieldTextWatcher(middleNameEditText, regularTypeface, hintTypeface);
      lastNameTextWatcher =
        new ContactEditFieldTextWatcher(lastNameEditText, regularTypeface, hintTypeface);
      nameSuffixTextWatcher =
        new ContactEditFieldTextWatcher(nameSuffixEditText, regularTypeface, hintTypeface);

      updateProfileEntry(profileController.getProfile());
      fullNameEditText.addTextChangedListener(fullNameTextWatcher);
      companyEditText.addTextChangedListener(companyTextWatcher);
      positionEditText.addTextChangedListener(positionTextWatcher);

      namePrefixEditText.addTextChangedListener(namePrefixTextWatcher);
      firstNameEditText.addTextChangedListener(firstNameTextWatcher);
      middleNameEditText.addTextChangedListener(middleNameTextWatcher);
      lastNameEditText.addTextChangedListener(lastNameTextWatcher);
      nameSuffixEditText.addTextChangedListener(nameSuffixTextWatcher);

      fullNameTextWatcher.setTextSetManually(true);
      // Keeps the current left padding as the start padding, sets top and bottom to 0, and
      // reserves a fixed 100 px at the end.
      fullNameEditText.setPaddingRelative(fullNameEditText.getPaddingLeft(), 0, 100, 0);

      // Sends expand clicks to the outer onClick, whose expand case calls
      // profileSetupController.onExpandFullNameClicked.
      expandFullNameButton.setOnClickListener(ProfileSetupFragment.this);
    }

    /**
     * Which field is required depends on the expanded state. With the name expanded, a blank first
     * name fails even if the full name field has text; when collapsed, only the full name field is
     * checked.
     */
    public boolean isValid() {
      return profileSetupController.isFullNameExpanded()
        ? !TextUtils.isEmpty(firstNameEditText.getText())
        : !TextUtils.isEmpty(fullNameEditText.getText());
    }

    /**
     * A non-null item is tagged as a root section before it is shared; null is passed unchanged to
     * all eight watchers.
     */
    public void updateProfileEntry(ContactEditRootSectionItem image) {
      if (image != null) {
        image.rowType = ContactEditListItem.ROW_TYPE.ROOT_SECTION;
      }

      fullNameTextWatcher.setContactEditListItem(image);
      companyTextWatcher.setContactEditListItem(image);
      positionTextWatcher.setContactEditListItem(image);

      namePrefixTextWatcher.setContactEditListItem(image);
      firstNameTextWatcher.setContactEditListItem(image);
      middleNameTextWatcher.setContactEditListItem(image);
      lastNameTextWatcher.setContactEditListItem(image);
      nameSuffixTextWatcher.setContactEditListItem(image);
    }
  }

}
