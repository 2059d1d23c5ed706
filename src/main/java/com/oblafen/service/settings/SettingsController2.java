/*
 * Stores string settings in the app preferences through PreferencesController, and getSetting
 * passes the matching entry of an in-memory defaults table as the fallback. A single instance is
 * created by init and handed out by getInstance. Building the instance fills the defaults,
 * compares the application version against the one saved under SETTING_VERSION, logs any change
 * through onVersionChanged and saves the new version. Only values for the key IMS_PASSWORD, in any
 * letter case, are URL-encoded on write and decoded on read.
 */
package com.oblafen.service.settings;

import android.content.Context;
import android.text.TextUtils;

import com.meldevo.utils.ApplicationUtils;
import com.meldevo.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import oblafen.settings.PreferencesController;

public class SettingsController2 {
    /**
     * These are the fallbacks that getSetting passes to PreferencesController.getPreference; this
     * class only reads them and never stores them.
     */
    private final HashMap<String, String> defaults = new HashMap<String, String>(30);

    public static final String[] TRANSPORT_TYPES = {"TCP", "UDP", "SIPoTLS"};
    /**
     * Set only by init; getInstance returns null before the first init, and each later init
     * replaces it with a new instance.
     */
    private static SettingsController2 instance;
    private final Context context;

    private SettingsController2(final Context context) {
        this.context = context;

        loadDefaults();
        try {
            // if version changed call events
            String newVersion = PreferencesController.getPreference(this.context,
                    "USER_PREF_APPLICATION_VERSION",
                    ApplicationUtils.getVersionName(this.context));

            // defaults has no SETTING_VERSION entry, so on a first run the fallback passed is null
            // and the versions differ.
            String oldVersion = getSetting("SETTING_VERSION");
            if (!TextUtils.equals(newVersion, oldVersion))
                onVersionChanged(oldVersion, newVersion);
            setSetting("SETTING_VERSION", newVersion);
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * @param OPTION Option name for you want to find description.
     * @return String Description for option.
     */
    public static String getOptionDescription(String OPTION) {
        // Returns null for any option without a description, including unknown names.
        if ("IMS_USERNAME".equals(OPTION)) {
            return "The IMS username. Only enter the username section of the local user SIP URI (without sip:, without domain).";
        } else if ("IMS_AUTH_USER".equals(OPTION)) {
            return "Leave empty to use the default auth user (based on the local user SIP URI), or enter here the complete auth user including the domain.";
        } else if ("oblafen_options_enabled".equals(OPTION)) {
            return "Enable RCS-e service discovery";
        } else if ("SETTINGS_TRANSPORT_TYPE".equals(OPTION)) {
            return "SIP Transport";
        } else if ("MediaDialog.100rel".equals(OPTION)) {
            return "100Rel support";
        } else if ("Sip.SigComp".equals(OPTION)) {
            return "SIGComp";
        }
        return null;
    }


    public static SettingsController2 getInstance() {
        return instance;
    }

    public static void init(final Context context) {
        instance = new SettingsController2(context);
    }

    private void loadDefaults() {
        defaults.put("Wavein.agc", String.valueOf(true));
        defaults.put("oblafen_use_rls", String.valueOf(true));
        defaults.put("oblafen_use_logs", String.valueOf(true));
        defaults.put("oblafen_videocall_codec", "H264");
        defaults.put("oblafen_options_enabled", "true");
        defaults.put("SETTINGS_TRANSPORT_TYPE", TRANSPORT_TYPES[2]); // SIPoTLS
        defaults.put("RCS_SEND_FT_THUMBNAIL", "true");
        defaults.put("SHOW_SERVICE_NOTIFICATION_STATUS", "true");
        defaults.put("MediaDialog.100rel", "0");
        defaults.put("Sip.SigComp", "0");
        defaults.put("codec.h264.rc", "crf");
    }

    private void onVersionChanged(String oldVersion, String newVersion) {
        Log.addLog("SettingsController: onVersionChanged: oldVersion=", oldVersion, ", newVersion=", newVersion);
    }

    public String getSetting(String OPTION) {
        String value = PreferencesController.getPreference(context, OPTION, defaults.get(OPTION));
        // The name is matched ignoring case, so ims_password is decoded too; a decode failure is
        // logged and the stored text is returned as is.
        if (value != null && OPTION.equalsIgnoreCase("IMS_PASSWORD")) {
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.printStackTrace(e);
            }
        }
        return value;
    }

    public Context getContext() {
        return context;
    }

    public void setSetting(String OPTION, String value) {
        // A null value is turned into an empty string before it is checked and stored.
        if (value == null)
            value = "";

        if (OPTION.equalsIgnoreCase("IMS_PASSWORD")) {
            try {
                // Only the IMS password is URL-encoded, e.g. "a b&c" is stored as "a+b%26c";
                // getSetting decodes it.
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.printStackTrace(e);
            }
        }

        // The check runs after encoding, so a '|' in the IMS password becomes %7C and passes,
        // while a '|' in any other value or in the name throws and nothing is stored.
        if (value.indexOf('|') > -1 || OPTION.indexOf('|') > -1)
            throw new IllegalArgumentException("Inavlid character '|'");

        PreferencesController.setPreference(context, OPTION, value);
    }
}
