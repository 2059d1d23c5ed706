package com.pelvatix.provider;

import android.content.Context;

import java.util.HashMap;

/**
 * This class contains the settings APIs to provide access to the settings
 * that are controlled by the telephony services.
 */
public class Settings {

    /** Broadcast Action: settings have been changed.
     * 
     * Can be used to monitor changes for various reasons, such as certain settings has been removed
     * or the SIM has been swapped etc..
     * <ul>
     * In the broadcasted intent, the following extras are available:
     * </ul>
     * <ul>
     * {@link #EXTRA_PREVIOUS_VALUE} : 
     * Carries the previous the previous value of the setting
     * </ul>
     * <ul>
     * {@link #EXTRA_NEW_VALUE} : Carries the new value of the setting
     * </ul>
     * <ul>
     * {@link #EXTRA_CHANGED_SETTING} : 
     * Carries the key value of the setting that has been changed
     * </ul>
     */
    public static final String ACTION_SETTING_CHANGED = "com.pelvatix.provider.ACTION_SETTING_CHANGED";

    /** 
     * This permission can be used to protect the broadcast of events
     */
    public static final String PERMISSION = "com.pelvatix.settings.permission.RECEIVE_UPDATED_SETTING";

    /** 
     * String key for the previous value of the setting 
     */
    public static final String EXTRA_PREVIOUS_VALUE = "previous_value";

    /** 
     * String key for the new value of the setting 
     */
    public static final String EXTRA_NEW_VALUE = "new_value";

    /** 
     * String key for the key value of the setting that has been changed 
     */
    public static final String EXTRA_CHANGED_SETTING = "setting";


    /** 
     * The query was successful
     */
    public static final String REASON_OK = "ok";

    /** 
     * These settings are not supported on this Platform
     */
    public static final String REASON_UNSUPPORTED= "unsupported";

    /**
     *  Get the value for the given key.
     * @param context to get the ContentResolver
     * @param key to query key value
     * @return value of the key.
     */
    public static String getSetting(final Context context, final String key) {
        // Returns null for any key; callers should treat null as "no value" and may consult
        // getErrorReason.
        return null;
    }

    /**
     * Get the values of all the settings.
     * @param context to get the ContentResolver
     * @return the HashMap which contains the values of all stored settings.
     */
    public static HashMap<String, String> getAllSettings(final Context context) {
        // Returns null, not an empty map, so iterating the result without a check throws.
        return null;
    }

    /**
     * Returns the reason string when for some reason the query operation has not yielded
     * the expected result
     * @return The reason why the query operation has not yielded the expected result
     */

    public static String getErrorReason(){
        // Returns null rather than REASON_OK or REASON_UNSUPPORTED, so a caller comparing against
        // those constants never matches.
        return null;
    }

}
