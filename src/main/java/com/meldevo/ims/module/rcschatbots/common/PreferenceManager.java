/*
 * Reads and writes the chatbot chat text size in the app's default shared preferences, where it is
 * stored as a string under a key taken from resources. Writing it also clears the card carousel
 * adapter's measurement cache, so text measured at the old size is not reused.
 */
package com.meldevo.ims.module.rcschatbots.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldevo.ims.module.rcschatbots.R;
import com.meldevo.ims.module.rcschatbots.adapter.GeneralPurposeCardCarouselAdapter;

/**
 * A class that provides methods to manage (set and retrieve) preferences
 * for Chatbot module.
 */
public class PreferenceManager {
    /**
     * Falls back to the resource default when nothing is stored. A stored value that is not a
     * number makes Float.parseFloat throw NumberFormatException.
     */
    public static float getChatTextSize(Context context){
        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        String defaultValue = context.getResources().getString(R.string.rcschatbots_preference_values_font_size_default_value);
        String prefString = prefs.getString(context.getResources().getString(R.string.rcschatbots_preference_keys_messaging_font_size), defaultValue);
        return Float.parseFloat(prefString);
    }

    /**
     * Stores String.valueOf(fontSize), so 16.0f becomes "16.0", which getChatTextSize parses back.
     * apply() commits in the background.
     */
    public static void setChatTextSize(Context context, Float fontSize){
        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(context.getResources().getString(R.string.rcschatbots_preference_keys_messaging_font_size), String.valueOf(fontSize)).apply();

        // Clear text measurements cache because the text size preference was changed
        GeneralPurposeCardCarouselAdapter.clearMeasurementCache();
    }
}
