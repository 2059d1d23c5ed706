/*
 * Stores the user's profile details, name and image uri, plus two launch flags, in one private
 * preferences file through a process-wide instance. The SharedPreferences object is fetched from
 * the first context passed in and reused for every later call, whatever context those calls pass.
 * Every write builds an editor, puts its values and calls commit, which writes to disk
 * synchronously on the calling thread.
 */
package com.pelvatix.bvolte.mms.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    /**
     * Preference keys; saveDetails and saveLaunchProfileDetails both write PROFILE_NAME, so
     * whichever runs later wins.
     */
    private final String PROFILE_DETAILS = "profile_details";
    private final String PROFILE_NAME = "profile_name";
    private final String PROFILE_IMAGE_URI = "profile_image_uri";
    private final String IS_EDITED_IMAGE_IN_EDIT_PROFILE = "is_edited_image_in_editprofile";
    private final String IS_LAUNCH_PROFILE_DONE = "is_launch_profile_done";
    private final String IS_LAUNCH_THEME_DONE = "is_launch_default_theme_done";
    public SharedPreferencesUtils() {

    }

    private static final String SHARED_PREFS_FILE = "shared_preferences";
    private SharedPreferences sharedPreferences;
    private static SharedPreferencesUtils sharedPreferencesUtils;
    private SharedPreferences.Editor editor;

    /**
     * Lazily creates the shared instance; no context is needed until a getter or setter is called.
     */
    public static SharedPreferencesUtils getInstance() {
        if (sharedPreferencesUtils == null) {
            sharedPreferencesUtils = new SharedPreferencesUtils();
        }
        return sharedPreferencesUtils;
    }

    /**
     * get sharedpreference pool
     *
     * @param context
     * @return
     */
    private SharedPreferences getSharedPreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    public String getProfileDetails(Context context) {
        return getSharedPreferences(context).getString(PROFILE_DETAILS, null);
    }

    public String getProfileImage(Context context) {
        return getSharedPreferences(context).getString(PROFILE_IMAGE_URI, null);
    }

    public String getProfileName(Context context) {
        // When no name has been saved, the value from Contact.getMyName is returned instead of
        // null.
        return getSharedPreferences(context).getString(PROFILE_NAME, Contact.getMyName());
    }

    /* returns the value of the given key from SharedPreferences*/
    public String getValue(Context context,String key) {
        // Reads any string key from the same file; a missing key gives null.
        return getSharedPreferences(context).getString(key, null);
    }

    public boolean isDefaultThemeDone(Context context) {
        return getSharedPreferences(context)
                .getBoolean(IS_LAUNCH_THEME_DONE, false);
    }

    /**
     * Writes the flag that isImageEditedinEditProfile reads back; until it is first written, that
     * reader returns false.
     */
    public void isEditedImageInEditProfile(Context context, boolean isEdited) {
        editor = getSharedPreferences(context).edit();
        editor.putBoolean(IS_EDITED_IMAGE_IN_EDIT_PROFILE, isEdited);
        editor.commit();
    }

    public boolean isImageEditedinEditProfile(Context context) {
        return getSharedPreferences(context)
                .getBoolean(IS_EDITED_IMAGE_IN_EDIT_PROFILE, false);
    }

    public boolean isLaunchProfileDone(Context context) {
        return getSharedPreferences(context)
                .getBoolean(IS_LAUNCH_PROFILE_DONE, false);
    }

    /**
     * Stores the flag read by isDefaultThemeDone, which is false until this is first called with
     * true.
     */
    public void saveDefaultThemeDetails(Context context, boolean isLaunchThemeDone) {
        editor = getSharedPreferences(context).edit();
        editor.putBoolean(IS_LAUNCH_THEME_DONE, isLaunchThemeDone);
        editor.commit();
    }

    /**
     * Used to save profile details and profile name
     *
     * @param context
     * @param details
     * @param name
     */
    public void saveDetails(Context context, String details, String name) {
        editor = getSharedPreferences(context).edit();
        editor.putString(PROFILE_DETAILS, details);
        editor.putString(PROFILE_NAME, name);
        editor.commit();
    }

    /**
     * Used to save the profile name and the launch status of profile details page
     *
     * @param context
     * @param profileName
     */
    public void saveLaunchProfileDetails(Context context, String profileDetails, String profileName, boolean isProfileDetailsLaunded) {
        // Writes the profile name and the launch flag read by isLaunchProfileDone together in one
        // commit.
        editor = getSharedPreferences(context).edit();
        editor.putString(PROFILE_NAME, profileName);
        editor.putBoolean(IS_LAUNCH_PROFILE_DONE, isProfileDetailsLaunded);
        editor.commit();
    }


    /**
     * A null uri is stored as a removal, so getProfileImage then returns null.
     */
    public void saveProfileImageUri(Context context, String imageUri) {
        editor = getSharedPreferences(context).edit();
        editor.putString(PROFILE_IMAGE_URI, imageUri);
        editor.commit();
    }

}
