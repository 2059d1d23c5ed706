package com.meldevo.beam.controllers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.database.ProfileDBFacade;
import com.meldevo.beam.task.profile.BitmapWorkerTask;
import com.meldevo.beam.views.fragment.ProfileSetupFragment;
import com.meldevo.beam.views.fragment.ProfileSetupFragment.ProfileViewHolder;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.threads.ThreadManager;
import com.meldevo.viewhelper.RoundedImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import oblafen.EmergencyAddress;

/**
 * Drives the profile setup screen: form prefill, full name expand/collapse, picture loading,
 * saving to the DB and emergency address requests.
 */
public class ProfileSetupController implements BitmapWorkerTask.ProfileBitmapWorkerListener {

    private static final String TAG = "ProfileSetupController";

    private Context context;
    /**
     * Held weakly so this controller does not keep a closed fragment alive; every use checks get()
     * for null.
     */
    private WeakReference<ProfileSetupFragment> fragment;
    private EmergencyAddressController emergencyAddressController;
    private ProfileController profileController;

    /**
     * Spinner positions map one-to-one to this resource array, and fillOutFormEmergency relies on
     * that to pick the selection.
     */
    private String[] stateArray;

    /**
     * Indicates whether the next emergency address request is sent as a forced change
     */
    private boolean isRequestingForceChange = false;
    /** Indicates whether the Full Name data has been expanded or not */
    private boolean isFullNameExpanded;
    
    public ProfileSetupController(final Context context, final ProfileSetupFragment fragment, final EmergencyAddressController emergencyAddressController, final ProfileController profileController) {
        this.context = context;
        this.fragment = new WeakReference<>(fragment);
        this.emergencyAddressController = emergencyAddressController;
        this.profileController = profileController;
        this.stateArray = context.getResources().getStringArray(R.array.emergency_address_states);
    }

    /**
     * Adds Profile data to the Profile DB
     */
    private void addProfileToDatabase() {
        if (profileController.getProfile() != null) {
        	// Queued with a delay of 0 so the DB write and JPEG compression run on a worker thread
        	// instead of the caller's thread.
        	ThreadManager.queueTask(addToProfileDbTask, 0);
        }
    }

    /**
     * Stores the profile, saves the new picture and closes the fragment
     */
    private final Runnable addToProfileDbTask = new Runnable() {
        @Override
        public void run() {
            // The profile is written first, then the picture file, then the fragment is closed.
            new ProfileDBFacade(context).addToDB(profileController.getProfile());
            if (profileController.getNewPicture() != null) {
                saveBitmapToFile(profileController.getNewPicture());

                // Clear the pending new picture
                profileController.setNewPicture(null);
            }
            final ProfileSetupFragment currentFragment = fragment != null ? fragment.get() : null;
            final Activity activity = currentFragment != null ? currentFragment.getActivity() : null;
            if (activity != null) {
                // Run UI thread to close/pop the current Fragment
                activity.runOnUiThread(() -> {
                    if (fragment != null && fragment.get() != null) {
                        fragment.get().closeFragment();
                    }
                });
            }
        }
    };

    /**
     * Collapses the Full Name fields
     * @param profileViewHolder The view holder from the Profile screen
     */
    private void collapseFullName(final ProfileViewHolder profileViewHolder) {

        // Company and position are faded with the name parts but stay visible; the end listener
        // hides only the five name containers.
        View[] fullNameViews = new View[]{
                profileViewHolder.namePrefixEditTextContainer,
                profileViewHolder.firstNameEditTextContainer,
                profileViewHolder.middleNameEditTextContainer,
                profileViewHolder.lastNameEditTextContainer,
                profileViewHolder.nameSuffixEditTextContainer,
                profileViewHolder.companyEditText,
                profileViewHolder.positionEditText
        };

        List<Animator> allAnimations = new ArrayList<>();

        for (final View view : fullNameViews) {
            ObjectAnimator animation = ObjectAnimator.ofFloat(view, "alpha", 0f);
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (view != profileViewHolder.companyEditText && view != profileViewHolder.positionEditText) {
                        view.setVisibility(View.GONE);
                    }
                }
            });
            allAnimations.add(animation);
        }

        // Rotating the expand button back to 0 reverses the -180 rotation applied in
        // expandFullName.
        allAnimations.add(ObjectAnimator.ofFloat(profileViewHolder.expandFullNameButton, "rotation", 0f));

        final AnimatorSet haveExplodedFieldsOut = new AnimatorSet();
        haveExplodedFieldsOut.playTogether(allAnimations);
        haveExplodedFieldsOut.setDuration(200L);

        final AnimatorSet haveExplodedFieldsIn = new AnimatorSet();
        haveExplodedFieldsIn.playTogether(
                ObjectAnimator.ofFloat(profileViewHolder.fullNameEditTextContainer, "alpha", 1f),
                ObjectAnimator.ofFloat(profileViewHolder.companyEditText, "alpha", 1f),
                ObjectAnimator.ofFloat(profileViewHolder.positionEditText, "alpha", 1f)
        );
        haveExplodedFieldsIn.setDuration(500L);
        haveExplodedFieldsIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                profileViewHolder.fullNameEditTextContainer.setVisibility(View.VISIBLE);

                final RelativeLayout.LayoutParams companyLayoutParams = (RelativeLayout.LayoutParams) profileViewHolder.companyEditTextLabel.getLayoutParams();
                // The company label is re-anchored below the full name container, because the
                // suffix container it was placed under is now GONE.
                companyLayoutParams.addRule(RelativeLayout.BELOW, R.id.contact_edit_full_name_container);
            }
        });

        final AnimatorSet fullAnimation = new AnimatorSet();
        fullAnimation.setInterpolator(new DecelerateInterpolator());
        // The name parts fade out over 200 ms, then the full name fades in over 500 ms, so the two
        // layouts never show at the same time.
        fullAnimation.playSequentially(haveExplodedFieldsOut, haveExplodedFieldsIn);
        fullAnimation.start();
    }

    /**
     * Expands the Full Name fields and the Profile Name
     * data
     * @param profileViewHolder The view holder from the Profile screen
     */
    private void expandFullName(final ProfileViewHolder profileViewHolder) {

        View[] fullNameViews = new View[]{
                profileViewHolder.namePrefixEditTextContainer,
                profileViewHolder.firstNameEditTextContainer,
                profileViewHolder.middleNameEditTextContainer,
                profileViewHolder.lastNameEditTextContainer,
                profileViewHolder.nameSuffixEditTextContainer,
                profileViewHolder.companyEditText,
                profileViewHolder.positionEditText
        };

        List<Animator> allAnimations = new ArrayList<>();


        for (final View view : fullNameViews) {
            final ObjectAnimator animation = ObjectAnimator.ofFloat(view, "alpha", 1f);
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(final Animator animation) {
                    if (view != profileViewHolder.companyEditText && view != profileViewHolder.positionEditText) {
                        view.setVisibility(View.VISIBLE);
                    }
                    // The company label is moved below the suffix container when the suffix
                    // animation starts, so the layout shifts before the fields fade in.
                    if (view == profileViewHolder.nameSuffixEditTextContainer) {
                        final RelativeLayout.LayoutParams companyLayoutParams = (RelativeLayout.LayoutParams) profileViewHolder.companyEditTextLabel.getLayoutParams();
                        companyLayoutParams.addRule(RelativeLayout.BELOW, R.id.contact_edit_name_suffix_container);
                    }
                }
            });

            allAnimations.add(animation);
        }

        final AnimatorSet haveExplodedFieldsIn = new AnimatorSet();
        haveExplodedFieldsIn.playTogether(allAnimations);
        haveExplodedFieldsIn.setDuration(500L);

        final AnimatorSet haveExplodedFieldsOut = new AnimatorSet();
        haveExplodedFieldsOut.playTogether(
                ObjectAnimator.ofFloat(profileViewHolder.fullNameEditTextContainer, "alpha", 0f),
                ObjectAnimator.ofFloat(profileViewHolder.companyEditText, "alpha", 0f),
                ObjectAnimator.ofFloat(profileViewHolder.positionEditText, "alpha", 0f),
                ObjectAnimator.ofFloat(profileViewHolder.expandFullNameButton, "rotation", -180f)
        );
        haveExplodedFieldsOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                // INVISIBLE, not GONE, keeps the full name container's space in the layout while
                // the name parts are shown.
                profileViewHolder.fullNameEditTextContainer.setVisibility(View.INVISIBLE);
            }
        });
        haveExplodedFieldsOut.setDuration(200L);

        final AnimatorSet fullAnimation = new AnimatorSet();
        fullAnimation.setInterpolator(new DecelerateInterpolator());
        // The full name, company and position fade out first; then the name parts, company and
        // position fade back in over 500 ms.
        fullAnimation.playSequentially(haveExplodedFieldsOut, haveExplodedFieldsIn);
        fullAnimation.start();
    }

    /**
     * Requests focus on the field matching the given identifier
     * @param currentField The identified used across both forms
     * @param firstName The First Name Text Field
     * @param middleName The Middle Name Text Field
     * @param lastName The Last Name Text Field
     * @param company The Company Text Field
     * @param position The Position Text Field
     */
    public static void focusOnEditText(final int currentField, final EditText firstName, final EditText middleName,
                                       final EditText lastName, final EditText company, final EditText position,
                                       final EditText autoTitle) {
        // Codes 1 to 5 match the values returned by isFormComplete. Code 6 has no match there, and
        // 0 or any other value focuses nothing.
        if (currentField == 1) {
            firstName.requestFocus();
        }
        if (currentField == 2) {
            middleName.requestFocus();
        }
        if (currentField == 3) {
            lastName.requestFocus();
        }
        if (currentField == 4) {
            company.requestFocus();
        }
        if (currentField == 5) {
            position.requestFocus();
        }
        if (currentField == 6) {
            autoTitle.requestFocus();
        }
    }

    /**
     * Checks whether the form section has all its required fields
     * appropriately filled out
     * @param first The First Name Text Field
     * @param middle The Middle Name Text Field
     * @param last The Last Name Text Field
     * @param company The Company Text Field
     * @param position The Position Text Field
     * @return An identifier value, indicating which field has not been filed out
     */
    public static int isFormComplete(final EditText first, final EditText middle, final EditText last, final EditText company, final EditText position) {
        // Fields are checked in a fixed order and the first empty one wins. For example, empty
        // middle and last fields give 2. A result of 0 means every field has text.
        if (first.getText() == null || first.getText().toString().equals("")) {
            return 1;
        }

        if (middle.getText() == null || middle.getText().toString().equals("")) {
            return 2;
        }

        if (last.getText() == null || last.getText().toString().equals("")) {
            return 3;
        }

        if (company.getText() == null || company.getText().toString().equals("")) {
            return 4;
        }

        if (position.getText() == null || position.getText().toString().equals("")) {
            return 5;
        }

        return 0;
    }

    /**
     * Saves Bitmap object to local file
     * @param bitmap Processed Bitmap file
     */
    private void saveBitmapToFile(final Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            long currentTimeMillis = System.currentTimeMillis();

            final File profilePictureFile = FileUtils.getProfilePictureFile(context);
            // The old file is deleted before writing, so a null bitmap leaves no picture file at
            // all.
            if (profilePictureFile.exists()) {
                // delete old file
                profilePictureFile.delete();
            }

            if (bitmap != null) {
                fos = new FileOutputStream(profilePictureFile);
                // JPEG quality 80 is used; any alpha channel in the bitmap is not kept in this
                // format.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            }

            currentTimeMillis = System.currentTimeMillis() - currentTimeMillis;
            // Logs how long deleting and compressing took, in milliseconds.
            Log.add(TAG,": saveBitmapToFile: compress PERF=", currentTimeMillis);
        } catch (Exception e) {
            Log.printStackTrace(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Sets the Full name field on the Contact Form
     * @param profileViewHolder The ProfileViewHolder for the Contact Form
     */
    private void setFullNameField(final ProfileViewHolder profileViewHolder) {
        if (profileController.getProfile() != null) {
            // The full name is rebuilt from its parts, so the parts take precedence over any full
            // name text typed earlier.
            profileController.getProfile().fullName = profileController.getProfile().getFullNameFromNameParts();
            profileViewHolder.fullNameEditText.setText(profileController.getProfile().fullName);
        }
    }

    /**
     * Sets the Name field(s) on the Contact form
     * @param profileViewHolder The ProfileViewHolder of the Contact Form
     */
    private void setNameFields(final ProfileViewHolder profileViewHolder) {
        if (profileController.getProfile() != null) {
            profileViewHolder.namePrefixEditText.setText(profileController.getProfile().namePrefix);
            profileViewHolder.firstNameEditText.setText(profileController.getProfile().firstName);
            profileViewHolder.middleNameEditText.setText(profileController.getProfile().middleName);
            profileViewHolder.lastNameEditText.setText(profileController.getProfile().lastName);
            profileViewHolder.nameSuffixEditText.setText(profileController.getProfile().nameSuffix);
        }
    }

    /**
     * Prefills the Contact form with the existing
     * not-null Emergency Address
     * @param entry The Emergency Address data object
     * @param houseNumberField UI DAP field
     * @param roadField UI DAP field
     * @param cityField UI DAP field
     * @param locationIdField UI DAP field
     * @param zipCodeField UI DAP field
     * @param stateSpinner UI AP state Spinner
     */
    public void fillOutFormEmergency(final EmergencyAddress entry, final EditText houseNumberField, final EditText roadField, final EditText cityField, final EditText locationIdField, final Spinner stateSpinner, final EditText zipCodeField) {
        Log.add(TAG,": fillOutFormEmergency: entry=", entry);
        if (entry != null) {
            Log.add(TAG,": fillOutFormEmergency: haveRealData=" + (!TextUtils.isEmpty(entry.houseNumber) ||
                    !TextUtils.isEmpty(entry.road) ||
                    !TextUtils.isEmpty(entry.city) ||
                    !TextUtils.isEmpty(entry.locationId) ||
                    !TextUtils.isEmpty(entry.zipCode)));
            houseNumberField.setText(entry.houseNumber);
            roadField.setText(entry.road);
            cityField.setText(entry.city);
            locationIdField.setText(entry.locationId);
            zipCodeField.setText(entry.zipCode);

            // If no state matches, the spinner selection is left unchanged; a repeated state in
            // the array ends on its last index.
            for (int i = 0; i < stateArray.length; i++) {
                if (TextUtils.equals(entry.state, stateArray[i])) {
                    stateSpinner.setSelection(i);
                }
            }
        }
    }

    /**
     * Prefills the Contact form with the existing
     * not-null Profile Entry data
     * @param profileViewHolder The ProfileViewHolder of the Contact Form
     * @param deviceNameEditText The parent's UI for the device name
     */
    public void fillOutFormProfile(final ProfileViewHolder profileViewHolder,
                                   final EditText deviceNameEditText, final RoundedImageView avatarImageView,
                                   final View emptyAvatarPlaceholderImage, final TextView takePhotoText) {
        Log.add(TAG,": fillOutFormProfile: profile=", this.profileController.getProfile());

        if (this.profileController.getProfile() != null) {
            // Pre-fill user profile form
            fillOutProfileNames(profileViewHolder);

            // Pre-fill user profile device name form
            if (deviceNameEditText != null) {
                deviceNameEditText.setText(VerizonSDK.getInstance().getClientManager().getDeviceName());
            }

            // Pre-fill user profile photo form
            ProfileController.recoverProfilePicture(this.context, this.profileController.getProfile());
            if (this.profileController.getProfile().profilePicture != null) {
                // The loaded picture becomes the pending new picture, so the next save writes it
                // back to the file.
                profileController.setNewPicture(this.profileController.getProfile().profilePicture);
                avatarImageView.setImageBitmap(this.profileController.getProfile().profilePicture);
                emptyAvatarPlaceholderImage.setVisibility(View.GONE);
            } else {
                // Clearing the pending picture also sets the removal flag, so saving without
                // choosing a photo deletes the file.
                profileController.setNewPicture(null);
                avatarImageView.setImageBitmap(null);
                emptyAvatarPlaceholderImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills out the fields in the view holder with entries stored in the profile
     * @param profileViewHolder
     */
    public void fillOutProfileNames(final ProfileViewHolder profileViewHolder) {
        if (profileController.getProfile() != null) {
            setFullNameField(profileViewHolder);
            profileViewHolder.firstNameEditText.setText(profileController.getProfile().firstName);
            profileViewHolder.lastNameEditText.setText(profileController.getProfile().lastName);
            profileViewHolder.middleNameEditText.setText(profileController.getProfile().middleName);
            profileViewHolder.namePrefixEditText.setText(profileController.getProfile().namePrefix);
            profileViewHolder.nameSuffixEditText.setText(profileController.getProfile().nameSuffix);
            profileViewHolder.companyEditText.setText(profileController.getProfile().company);
            profileViewHolder.positionEditText.setText(profileController.getProfile().position);
        }
    }
    
    /**
     * 
     * @return True if full name has been expanded, false otherwise.
     */
    public boolean isFullNameExpanded() {
        return this.isFullNameExpanded;
    }
    
    /**
     * 
     * @return True if the controller is requesting for a forced response, false otherwise.
     */
    public boolean isRequestingForceChange() {
        return this.isRequestingForceChange;
    }

    /**
     * Starts the animation procedure for either expanding
     * or collapsing the Full Name fields
     *
     * @param profileViewHolder The ProfileViewHolder from the
     *                          ProfileSetupFragment
     */
    public void onExpandFullNameClicked(final ProfileViewHolder profileViewHolder) {
        // The prefix container's visibility is used as the expanded/collapsed state; it is GONE
        // only while collapsed.
        if (profileViewHolder.namePrefixEditTextContainer.getVisibility() == View.GONE) {

            setNameFields(profileViewHolder);
            expandFullName(profileViewHolder);
            isFullNameExpanded = true;
        } else {
            // Marks the upcoming full name text change as programmatic so the full name watcher
            // can tell it apart from user typing.
            profileViewHolder.fullNameTextWatcher.setTextSetManually(true);
            setFullNameField(profileViewHolder);
            collapseFullName(profileViewHolder);
            isFullNameExpanded = false;
        }
    }

    @Override
    public void onImageLoaded(final Bitmap bitmap) {
        // A null bitmap here also counts as a removal request for the next save.
        profileController.setNewPicture(bitmap);
        
        if (fragment != null && fragment.get() != null) {
            // Change add photo label
            fragment.get().refreshAddEditPhotoText();
        }
    }

    /**
     * Persists newly inserted device name
     * @param deviceName The device name text
     */
    public void saveDeviceName(final String deviceName) {
        VerizonSDK.getInstance().getClientManager().setDeviceName(deviceName);
        // The token is renewed right after the device name changes, presumably so it reflects the
        // new name.
        VerizonSDK.getInstance().getClientManager().renewSPCToken();
    }

    /**
     * Starts the procedure for saving a Profile to the DB
     * @param profileViewHolder The ProfileViewHolder from the
     *                          ProfileSetupFragment
     */
    public void saveProfile(final ProfileViewHolder profileViewHolder) {
        Log.add(TAG,": saveProfile: profileViewHolder=" + profileViewHolder);
        // The name parts are pushed from the profile into the form before createProfile reads the
        // form back.
        setNameFields(profileViewHolder);
        profileController.createProfile(profileViewHolder);
        addProfileToDatabase();
    }

    /**
     * Starts the AsyncTask for creating and loading a
     * Bitmap from a Uri
     * @param useCameraImage If true, camera picture from file has to be used, else URI should be used
     * @param uri The Uri from which a Bitmap will be created
     * @param progressBar The View indicating an asynchronous loading
     *                    ProgressBar
     * @param avatarImageView ImageView to show loaded avatar
     * @param emptyAvatarPlaceholderImage Placeholder to show when avatar ImageView show be hidden
     */
    public void setAvatar(final boolean useCameraImage, final Uri uri, final ProgressBar progressBar,
                          final RoundedImageView avatarImageView, final View emptyAvatarPlaceholderImage) {
        final BitmapWorkerTask bitmapTask = new BitmapWorkerTask(context, this, useCameraImage, uri, progressBar, avatarImageView, emptyAvatarPlaceholderImage);
        // Loading runs asynchronously; the result comes back through onImageLoaded.
        bitmapTask.execute();
    }

    /**
     * Sets the isRequestingForceChange flag
     * @param value true to indicate a forced response should occur, false otherwise.
     */
    public void setRequestingForceChange(final boolean value) {
        isRequestingForceChange = value;
    }

    /**
     * Starts a procedure for saving a Profile to
     * the DB
     * @param profileViewHolder The ProfileViewHolder from the
     *                          ProfileSetupFragment
     */
    public void startFinishProceduresEnhanced(final ProfileViewHolder profileViewHolder) {
        Log.add(TAG,": startFinishProceduresEnhanced");

        saveProfile(profileViewHolder);
    }

    /**
     * Starts a procedure for sending the Emergency Address
     * change request
     *
     * @param profileViewHolder The ProfileViewHolder from the
     *                          ProfileSetupFragment
     * @param deviceNameEditText The EditText for the name of this device
     * @param houseNumberField The EditText for the House Number
     *                         portion of the Emergency Address
     * @param roadField The EditText for the Road portion of the
     *                  Emergency Address
     * @param cityField The EditText for the City portion of the
     *                  Emergency Address
     * @param locationField The EditText for the optional Location
     *                      portion of the Emergency Address
     * @param stateSpinner The Spinner view with the various State
     *                     options
     * @param zipCodeField The EditText for the ZIP Code portion of
     *                     the Emergency Address
     */
    public void startFinishProceduresOTT(final ProfileViewHolder profileViewHolder, final EditText deviceNameEditText, final EditText houseNumberField,
                                         final EditText roadField, final EditText cityField, final EditText locationField,
                                         final Spinner stateSpinner, final EditText zipCodeField) {
        Log.add(TAG,": startFinishProceduresOTT");

        // save emergency address
        EmergencyAddress emergencyAddress = new EmergencyAddress();
        emergencyAddress.houseNumber = houseNumberField.getText().toString();
        emergencyAddress.road = roadField.getText().toString();
        emergencyAddress.city = cityField.getText().toString();
        emergencyAddress.locationId = locationField.getText().toString();
        // getSelectedItem() returns null when the spinner has no items, which would make this line
        // throw.
        emergencyAddress.state = stateSpinner.getSelectedItem().toString();
        emergencyAddress.zipCode = zipCodeField.getText().toString();
        emergencyAddress.country = OneTalkApp.getInstance().getString(R.string.profile_screen_emergency_address_country_default);

        if (isRequestingForceChange) {
            emergencyAddressController.sendEmergencyAddressForceChangeRequest(emergencyAddress);
        } else {
            emergencyAddressController.sendEmergencyAddressChangeRequest(emergencyAddress);
            isRequestingForceChange = true;
        }
    }
}
