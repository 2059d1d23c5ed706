package com.pelvatix.bvolte.mms.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

/**
 * The messaging preferences: the default shared preferences of the app.
 */
public class Prefs {

    private static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationSettings.getInstance().getContext());
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public static void setBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }
}
