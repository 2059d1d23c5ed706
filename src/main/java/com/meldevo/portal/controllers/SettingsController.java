/*
 * Keeps the app's settings behind one process-wide instance. init builds it around a Context and
 * fills a map of default values, and getInstance hands it out. Reads go through get, which asks
 * PreferencesController for the stored value and passes this map's entry for the key as the
 * fallback; getBoolean, getInteger and getLong then parse that string. Writes go through
 * setSetting, which stores plain strings through PreferencesController. The public constants are
 * the keys, allowed values and defaults used with these methods, and booleans are kept as the
 * strings "true" and "false".
 */
package com.meldevo.portal.controllers;

import android.content.Context;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

import oblafen.settings.PreferencesController;

public class SettingsController {

   
    /**
     * Default for SORT_CONTACTS_LAST_NAME; loadDefaultValues turns it into the string "false" with
     * String.valueOf.
     */
    public static final boolean DEFAULT_SORT_CONTACTS_LAST_NAME = false;

    /**
     * getBoolean(String) compares against this string ignoring case, so "TRUE" or "True" read as
     * true, while any other value, null included, reads as false.
     */
    public static final String SETTING_VALUE_TRUE = "true";    
    public static final String SETTING_VALUE_FALSE = "false";

    // Contact filter
    public static final String CONTACT_FILTER = "CONTACT_FILTER";
    /**
     * The stored key is this literal, which differs from the constant's own name.
     */
    public static final String CALL_HISTORY_FILTER = "SETTING_CALL_HISTORY_TAB"; 

    // Sorting contact names by last name
    public static final String SORT_CONTACTS_LAST_NAME = "SORT_CONTACTS_LAST_NAME";
    // Audio settings
    public static final String WAVEIN_AGC = "Wavein.agc";
    
    /**
     * Written into the default map under WAVEIN_AGC as "true".
     */
    public static final boolean WAVEIN_AGC_DEFAULT = true;
    /**
     * Its default is the current time in milliseconds taken when the controller is built, so every
     * init produces a different default.
     */
    public static final String LATEST_INCOMING_CHAT_MESSAGES_TIME_STAMP = "LATEST_INCOMING_CHAT_MESSAGES_TIME_STAMP";

    // User info setting
    public static final String USER_DISPLAY_NAME = "USER_DISPLAY_NAME";
    public static final String FACEBOOK_UID = "FACEBOOK_UID";
    // Settings
    public static final String IM_SOUND_SETTINGS = "IM_SOUND_SETTINGS";
    public static final String SETTINGS_MUTE_IM_MESSAGES = "SETTINGS_MUTE_IM_MESSAGES";
    /**
     * Used as a value, not a key: loadDefaultValues makes it the default of IM_SOUND_SETTINGS.
     */
    public static final String SETTINGS_SOUND_IM_MESSAGES = "SETTINGS_SOUND_IM_MESSAGES";
    // Settings for showing introduction message on the first launch of the app
    public static final String IS_INTRODUCTION_MESSAGE_DISPLAYED = "IS_INTRODUCTION_MESSAGE_DISPLAYED";
    // Settings for IMDN
    public static final String IMDN_SETTINGS = "IMDN_SETTINGS";

    public static final String IM_MESSAGE_STATUS = "IM_MESSAGE_STATUS";

    // Settings for ringtone
    public static final String RINGTONE_SELECTED_KEY = "RINGTONE_SELECTED_KEY";
    /**
     * Default value of RINGTONE_SELECTED_KEY in loadDefaultValues.
     */
    public static final String RINGTONE_SELECTED_DEFAULT = "RINGTONE_SELECTED_KEY_DEFAULT";
    public static final String RINGTONE_SELECTED_MUTE = "RINGTONE_SELECTED_KEY_MUTE";
    
    // Cloud settings
    public static final String OBLAFEN_AVATAR_REPOSITORY_URL = "oblafen_avatar_repository_url";
    public static final String OBLAFEN_VOICEMAIL_BASE_URL = "oblafen_voicemail";
    public static final String OBLAFEN_VIDEOCAST_BASE_URL = "oblafen_videocast";
    public static final String OBLAFEN_NAB_BASE_URL = "oblafen_nab_base_url";
    public static final String OBLAFEN_BEAM_BASE_URL = "oblafen_beam_base_url";
    public static final String OBLAFEN_SNAS_BASE_URL = "oblafen_snas_base_url";
    public static final String OBLAFEN_CORG_BREAKOUT_URI = "corg-breakout";
    public static final String OBLAFEN_VIDEOCALL_CODEC = "oblafen_videocall_codec";
    public static final String OBLAFEN_VIDEOMAIL_CODEC = "oblafen_videomail_codec";
    public static final String OBLAFEN_VIDEOMAIL_NATIVE_ENCODING = "oblafen_videomail_native_encoding";

    // Settings for RCS
    public static final String RCS_SERVICE_ENABLED = "RCS_SERVICE_ENABLED";
    public static final String ALLOW_RCS_IN_ROAMING = "ALLOW_RCS_IN_ROAMING";
    public static final String ALLOW_RCS_IN_ROAMING_ALWAYS = "ALLOW_RCS_IN_ROAMING_ALWAYS";
    
    // Discovery settings
    public static final String DISCOVERY_CAPS_FOR_CALLS = "USE_DISCOVERY_FOR_CALLS";
    public static final String VALUE_DISCOVERY_RCS = "rcs";
    public static final String VALUE_DISCOVERY_OPTIONS = "options";
    
    // Notify about NA situation in chat
    public static final String SHOW_USER_NA_NOTIFICATION_IN_CHAT = "SHOW_USER_NA_NOTIFICATION_IN_CHAT";
    
    /**
     * Its default is RESOLUTION_720_480.
     */
    public static final String OBLAFEN_VIDEOMAIL_MAX_RESOLUTION = "oblafen_videomail_max_resolution";
	public static final String RESOLUTION_640_480 = "640x480";
	public static final String RESOLUTION_720_480 = "720x480";
	public static final String RESOLUTION_800_480 = "800x480";
	
	// Time stamp user updates check
	public static final String UPDATES_LAST_CHECK = "UPDATES_LAST_CHECK";
	
	// Send HD video resolution
	public static final String SEND_HD_VIDEO_REZ = "SEND_HD_VIDEO_REZ";

	public static final String IMS_USERNAME = "IMS_USERNAME";
	public static final String IMS_PASSWORD = "IMS_PASSWORD";
	public static final String OBLAFEN_DOMAIN = "oblafen_domain";
	public static final String OBLAFEN_DOMAIN_PORT = "oblafen_domain_port";
	public static final String OBLAFEN_PROXY = "oblafen_proxy";
	public static final String IMS_AUTH_USER = "IMS_AUTH_USER";
	public static final String OBLAFEN_NAB_PRIVACY = "OBLAFEN_NAB_PRIVACY";
    public static final String NAB_PRIVACY_FRIENDS = "friends";
    public static final String NAB_PRIVACY_PUBLIC = "public";
    public static final String NAB_PRIVACY_PRIVATE = "private";
    /**
     * Alias of NAB_PRIVACY_PUBLIC, so the default NAB privacy value is "public".
     */
    public static final String OBLAFEN_NAB_PRIVACY_DEFAULT_VALUE = NAB_PRIVACY_PUBLIC;
	public static final String OBLAFEN_USE_RLS = "oblafen_use_rls";
	public static final boolean OBLAFEN_USE_RLS_DEFAULT = true;
	public static final String OBLAFEN_USE_LOGS = "oblafen_use_logs";
	public static final boolean OBLAFEN_USE_LOGS_DEFAULT = true;
	public static final String OBLAFEN_RTMP = "oblafen_rtmp";
	public static final String OBLAFEN_RTMPT = "oblafen_rtmpt";
	public static final String OBLAFEN_XDMS = "oblafen_xdms";
	
	public static final String SETTINGS_VERSION = "SETTINGS_VERSION";
	
	public static final String SETTINGS_VERSION_VALUE = "2";
	
	public static final String CODEC_VP8 = "VP8";
	public static final String CODEC_H263 = "H263";
	public static final String CODEC_H264 = "H264";
	
	public static final String VIDEO_BITRATE = "Codec.H263.Bitrate";
	
	public static final String IS_FIRST_TIME_DIALER_DISPLAYED = "IS_FIRST_TIME_DIALER_DISPLAYED";

	/**
	 * These defaults are what loadDefaultValues puts into the map; changing one changes what get
	 * returns when nothing is stored for the key.
	 */
	public static final String OBLAFEN_VIDEOMAIL_CODEC_DEFAULT = CODEC_H263;
	
	public static final String OBLAFEN_VIDEOCALL_CODEC_DEFAULT = CODEC_H264;
	
	public static final String OBLAFEN_VIDEOMAIL_MAX_RESOLUTION_DEFAULT = RESOLUTION_720_480;
	
	public static final boolean OBLAFEN_VIDEOMAIL_NATIVE_ENCODING_DEFAULT = true;
	

    /**
     * Keys reported by getUserSettings, in this order; adding a key here adds an entry to that
     * list.
     */
    private static final String[] VISIBLE_SETTINGS = new String[] {
    	IMS_USERNAME,
    	IMS_PASSWORD,
    	OBLAFEN_DOMAIN,
    	OBLAFEN_DOMAIN_PORT,
    	OBLAFEN_PROXY,
    	OBLAFEN_AVATAR_REPOSITORY_URL,
    	OBLAFEN_SNAS_BASE_URL
    };



    /**
     * Null until init runs; each init call replaces it.
     */
    private static SettingsController instance;
	/**
	 * Context passed to every PreferencesController call made by the instance methods.
	 */
	private final Context appContext;
    
    private static final String USER_PREFERENCES = "portal_user_preferences";    
    /**
     * Replaced by a fresh map in loadDefaultValues, so the map created by this initializer is
     * never read.
     */
    private HashMap<String, String> defaultSettings = new HashMap<String, String>();
    
	public static final String IMS_AUTO_SIGNIN = "IMS_AUTO_SIGNIN";
	public static final boolean IMS_AUTO_SIGNIN_DEFAULT = false;
    
    /**
     * Mutable name/value pair returned by getUserSettings; its constructor is package-private, so
     * only code in this package creates one.
     */
    public static class Setting {
    	private String name;
    	private String value;

    	Setting(String name, String value) {
    		this.name = name;
    		this.value = value;
    	}
    	
    	public String getName() {
    		return name;
    	}
    	
    	public String getValue() {
    		return value;
    	}
    	
    	public void setName(String name) {
    		this.name = name;
    	}
    	
    	public void setValue(String value) {
    		this.value = value;
    	}
    }
    
    /**
     * Returns null until init has been called, so init must run before any caller uses the
     * controller.
     */
    public static SettingsController getInstance() {
		return instance;
	}

	public static void init(Context appContext) {
		// Each call builds a new controller with a fresh default map, so defaults added earlier
		// through addDefaultSettings are dropped.
		instance = new SettingsController(appContext);
	}

    private SettingsController(Context appContext) {
    	this.appContext = appContext;
        // Defaults are in place before the constructor returns, so get can use them as soon as the
        // instance is published.
        loadDefaultValues();
    }

    private void loadDefaultValues() {
    	defaultSettings = new HashMap<String, String>();
        // Contact filter
        defaultSettings.put(SettingsController.CONTACT_FILTER, "0");
        // Endpoint defaults for keys listed in VISIBLE_SETTINGS; they apply through get, not
        // through getUserSettings.
        defaultSettings.put(OBLAFEN_DOMAIN, "ims-core.provider.example");
        defaultSettings.put(OBLAFEN_DOMAIN_PORT, "0");
        defaultSettings.put(OBLAFEN_PROXY, "sip:203.0.113.10:6051");
        defaultSettings.put(OBLAFEN_AVATAR_REPOSITORY_URL, "http://203.0.113.11/avatars/");
        defaultSettings.put(OBLAFEN_SNAS_BASE_URL, "http://cgp.provider.example:8888/");
        
        // Booleans go in as "true" or "false" via String.valueOf so that getBoolean can read them
        // back.
        defaultSettings.put(IMS_AUTO_SIGNIN, String.valueOf(IMS_AUTO_SIGNIN_DEFAULT));
        // Audio settings
        defaultSettings.put(WAVEIN_AGC, String.valueOf(WAVEIN_AGC_DEFAULT));

        defaultSettings.put(OBLAFEN_USE_RLS, String.valueOf(OBLAFEN_USE_RLS_DEFAULT));
        defaultSettings.put(OBLAFEN_USE_LOGS, String.valueOf(OBLAFEN_USE_LOGS_DEFAULT));
        defaultSettings.put(OBLAFEN_VIDEOCALL_CODEC,  OBLAFEN_VIDEOCALL_CODEC_DEFAULT);
        defaultSettings.put(OBLAFEN_VIDEOMAIL_CODEC, OBLAFEN_VIDEOMAIL_CODEC_DEFAULT);
        defaultSettings.put(OBLAFEN_VIDEOMAIL_NATIVE_ENCODING, String.valueOf(OBLAFEN_VIDEOMAIL_NATIVE_ENCODING_DEFAULT));
        defaultSettings.put(OBLAFEN_VIDEOMAIL_MAX_RESOLUTION, OBLAFEN_VIDEOMAIL_MAX_RESOLUTION_DEFAULT);
        
        defaultSettings.put(OBLAFEN_NAB_PRIVACY, OBLAFEN_NAB_PRIVACY_DEFAULT_VALUE);
        // Evaluated once per construction; a later get for this key with nothing stored yields
        // that construction time.
        defaultSettings.put(LATEST_INCOMING_CHAT_MESSAGES_TIME_STAMP, String.valueOf(System.currentTimeMillis()));

        defaultSettings.put(SettingsController.SORT_CONTACTS_LAST_NAME,
                String.valueOf(DEFAULT_SORT_CONTACTS_LAST_NAME));

        // Settings
        defaultSettings.put(SettingsController.IM_SOUND_SETTINGS, SettingsController.SETTINGS_SOUND_IM_MESSAGES);

        // Settings for showing introduction message on the first
        // launch of the app
        defaultSettings.put(SettingsController.IS_INTRODUCTION_MESSAGE_DISPLAYED, SettingsController.SETTING_VALUE_FALSE);

        // Settings for IMDN
        defaultSettings.put(SettingsController.IMDN_SETTINGS, "ON");


        defaultSettings.put(SettingsController.IM_MESSAGE_STATUS, SettingsController.SETTING_VALUE_FALSE);
        
        // Settings for ringtone
        defaultSettings.put(SettingsController.RINGTONE_SELECTED_KEY, SettingsController.RINGTONE_SELECTED_DEFAULT);
        
        // This key has no constant, so callers must use the exact literal to receive the "true"
        // default.
        defaultSettings.put("RCS_SEND_FT_THUMBNAIL", "true");
        
        defaultSettings.put(SettingsController.SHOW_USER_NA_NOTIFICATION_IN_CHAT, SettingsController.SETTING_VALUE_FALSE);
        
        defaultSettings.put(SEND_HD_VIDEO_REZ, "true");

        defaultSettings.put(DISCOVERY_CAPS_FOR_CALLS, "true");
    }
  
	/**
	 * Static read that needs no instance and ignores defaultSettings; only the caller's
	 * defaultValue is passed as the fallback, so it can run before init.
	 */
	public static String readSettingFromPrefs(Context context, String setting, String defaultValue) {
		return PreferencesController.getPreference(context, setting, defaultValue);
	}

	/**
	 * Add new setting to the map of default settings supported by the application
	 * 
	 * @param name - setting name
	 * @param value - setting default value
	 */
	public void addDefaultSettings(String name, String value) {
		// Replaces any existing default for the same name; defaults live only in this instance's
		// map and are lost when init runs again.
		defaultSettings.put(name, value);
	}

    public String get(String setting) {
    	// For a key that was never put in the map, such as one with no default entry, the fallback
    	// passed on is null.
    	return PreferencesController.getPreference(appContext, setting, defaultSettings.get(setting));
	}
    
    Context getAppContext() {
    	return appContext;
    }
   
	public boolean getBoolean(String setting) {
		// Example: a stored "True" gives true; "yes", "1" or null give false.
		return SETTING_VALUE_TRUE.equalsIgnoreCase(get(setting));
	}

	/**
	 * Checks whether the setting's value equals the given value, ignoring case.
	 */
	public boolean getBoolean(String setting, String checkedValue) {
		// checkedValue is the receiver, so a null checkedValue throws NullPointerException, while
		// a null setting value gives false; with nothing stored, getBoolean(IMDN_SETTINGS, "on")
		// matches the default "ON" and returns true.
		return checkedValue.equalsIgnoreCase(get(setting));
	}

	/**
	 * Returns setting value as integer
	 */
	public int getInteger(String setting) {
		// Integer.parseInt throws NumberFormatException when the value is null or not numeric, for
		// example for a key with no default and nothing stored.
		return Integer.parseInt(get(setting));
	}

	/**
	 * Returns setting value as integer or defaultValue if the setting is
	 * broken.
	 */
	public int getInteger(String setting, int defaultValue) {
		String value = get(setting);
		if (value == null) {
			// A missing value returns the fallback without parsing or logging.
			return defaultValue;
		}
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			// A value like "12a" ends up here: the stack trace is logged and defaultValue is
			// returned.
			Log.printStackTrace(e);
		}
		return defaultValue;
	}
	
	public long getLong(String setting) {
		String value = get(setting);
		if (value == null) {
			// -1 marks a missing value; a non-numeric value still throws NumberFormatException
			// from Long.parseLong.
			return -1;
		}
		return Long.parseLong(value);	
	}
	
	public ArrayList<Setting> getUserSettings() {
		ArrayList<Setting> settings = new ArrayList<Setting>();
		for (String settingName : VISIBLE_SETTINGS) {
			// Passes null instead of the defaultSettings entry as the fallback, so these values do
			// not include the defaults from loadDefaultValues.
			settings.add(new Setting(settingName, PreferencesController.getPreference(appContext, settingName, null)));
		}
		return settings;
	}
	
	public void setSetting(String setting, String value) {
		if (value == null) {
			// A null value is stored as the empty string.
			value = "";
		}
		// A '|' in either the name or the value is rejected before anything is stored; a null
		// setting name throws NullPointerException here.
		if (value.indexOf('|') > -1 || setting.indexOf('|') > -1) {
			throw new IllegalArgumentException("Inavlid character '|'");
		}
		PreferencesController.setPreference(appContext, setting, value);
	}
}
