/*
 * Keeps one profile being edited, a pending replacement picture and a flag that tells whether the
 * stored picture file may be removed. Form data reaches the profile through createProfile, which
 * copies the fields once and then applies either the pending picture or the removal of the stored
 * file. setNewPicture must therefore run before createProfile for a picture change to take effect.
 * recoverProfile reloads the profile from the database and asks whichever setup fragment is
 * reachable to refresh itself. The static recoverProfilePicture decodes the stored picture file
 * into a given profile.
 */
package com.meldevo.beam.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.meldevo.beam.database.ProfileDBFacade;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.fragmentsmanager.StartupFragmentsController;
import com.meldevo.beam.models.ProfileEntry;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.activity.StartupActivity;
import com.meldevo.beam.views.fragment.ProfileSetupFragment;
import com.meldevo.beam.views.fragment.ProfileSetupFragment.ProfileViewHolder;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;

import java.io.File;

public class ProfileController {
	private static final String TAG = "ProfileController";

    private Context context;
    /**
     * Pending picture. When non-null, createProfile stores a mutable copy of it in the profile.
     */
    private Bitmap newPicture;
    private ProfileEntry profile;
    /**
     * Set to true by every setNewPicture call, even with null, and never reset in this class. A
     * later createProfile with no pending picture therefore deletes the stored picture file.
     */
    private boolean removeProfilePicture = false;

    public ProfileController(final Context context) {
    	this.context = context;
    }
    
    public static void recoverProfilePicture(final Context context, final ProfileEntry profile) {
        Log.add(TAG,": recoverProfilePicture");

        // A null context leaves the profile's picture untouched.
        if (context != null) {
            final File profilePictureFile = FileUtils.getProfilePictureFile(context);
            if (profilePictureFile.exists()) {
                try {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // Decoded as ARGB_8888. BitmapFactory.decodeFile returns null for an
                    // unreadable file, which then clears the profile's picture just as a missing
                    // file does.
                    final Bitmap avatarMap = BitmapFactory.decodeFile(profilePictureFile.getAbsolutePath(), options);
                    if (profile != null) {
                        profile.profilePicture = avatarMap;
                    }
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            } else {
                if (profile != null) {
                    profile.profilePicture = null;
                }
            }
        }
    }

    /**
     * Creates an empty Profile if none exists yet
     */
    public void createProfile() {
        Log.add(TAG,": createProfile");
        if (this.profile == null) {
            this.profile = new ProfileEntry();
        }
    }
    
    /**
     * Creates a Profile with the information generated after the Contact Form was saved
     * @param profileViewHolder The ProfileViewHolder from the Contact Form to get the data from
     */
    public void createProfile(final ProfileViewHolder profileViewHolder) {
        Log.add(TAG,": createProfile: profileViewHolder=" + profileViewHolder);
        // Form text is copied only when no profile exists yet. An existing profile keeps its
        // current name and company fields.
        if (this.profile == null) {
            this.profile = new ProfileEntry();
            this.profile.fullName = profileViewHolder.fullNameEditText.getText().toString();
            this.profile.firstName = profileViewHolder.firstNameEditText.getText().toString();
            this.profile.lastName = profileViewHolder.lastNameEditText.getText().toString();
            this.profile.middleName = profileViewHolder.middleNameEditText.getText().toString();
            this.profile.namePrefix = profileViewHolder.namePrefixEditText.getText().toString();
            this.profile.nameSuffix = profileViewHolder.nameSuffixEditText.getText().toString();
            this.profile.company = profileViewHolder.companyEditText.getText().toString();
            this.profile.position = profileViewHolder.positionEditText.getText().toString();
        }

        // A pending picture takes priority over removal. For example, setNewPicture(bitmap)
        // followed by createProfile stores a copy, while setNewPicture(null) followed by
        // createProfile clears the picture and deletes the file.
        if (newPicture != null) {
            // Passing not null picture to save to profile photo
            this.profile.profilePicture = newPicture.copy(newPicture.getConfig(), true);
        } else if (removeProfilePicture) {
            // Removing photo in UI and in file - set profile photo to null
            this.profile.profilePicture = null;
            // Delete file with user photo from internal storage
            final File profilePictureFile = FileUtils.getProfilePictureFile(context);
            if (profilePictureFile.exists()) {
                profilePictureFile.delete();
            }
        }
    }

    /**
     * @return new profile picture
     */
    public Bitmap getNewPicture() {
        return newPicture;
    }
    
    /**
     * 
     * @return The profile information
     */
    public ProfileEntry getProfile() {
        return profile;
    }
    
    /**
     * 
     * @return True if there is a new picture or a profile picture present, false otherwise.
     */
    public boolean isAvatarSet() {
        // False only when there is no pending picture and the profile is either missing or has no
        // picture.
        return !(this.newPicture == null && (this.profile == null || this.profile.profilePicture == null));
    }

    /**
     * Recover profile from DB
     */
    public void recoverProfile() {
        Log.add(TAG,": recoverProfile");

        // Replaces any profile built so far, including one from createProfile.
        this.profile = new ProfileDBFacade(this.context).getProfileEntry();
        // get current activity
        AppCompatActivity currentActivity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
        // On the startup screen the database result is discarded, so setup always starts from an
        // empty entry there. Elsewhere an empty entry is used only when the database has none.
        if (profile == null || currentActivity instanceof StartupActivity) {
            this.profile = new ProfileEntry();
        }

        // get profile setup fragment into StartupActivity or HomeActivity and setup data
        Fragment profileSetupFragment = null;
        // Each activity keeps its setup fragment under its own tag set, so the lookup depends on
        // which activity is current. Other activities find no fragment.
        if (currentActivity instanceof StartupActivity) {
            profileSetupFragment = StartupFragmentsController.getInstance().getFragmentFromTag(FragmentTag.STARTUP_FRAGMENT_TAG.PROFILE_SETUP.name());
        } else if (currentActivity instanceof HomeActivity) {
            profileSetupFragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETUP.name());
        }
        // The fragment refreshes only if it is registered. Otherwise the reload is just logged.
        if (profileSetupFragment != null) {
            ((ProfileSetupFragment) profileSetupFragment).updateProfileEntry();
        } else {
            Log.add(TAG,": recoverProfile: profileSetupFragment is not visible");
        }
    }

    /**
     * Save new photo
     * @param newPicture
     */
    public void setNewPicture(final Bitmap newPicture) {
        Log.add(TAG,": setNewPicture: newPicture=" + newPicture);
        this.newPicture = newPicture;
        removeProfilePicture = true;
    }
}
