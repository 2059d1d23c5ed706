/*
 * Picks the sound URIs for incoming call ringtones and voicemail notifications. Each public getter
 * first reads the user's stored choice from preferences. If the choice is the localized "custom"
 * label and a custom URI string is saved, that string is parsed and returned. Otherwise it falls
 * back to the system default ringtone or notification sound from RingtoneManager. A custom choice
 * with no saved URI is reset to the default label, so later calls skip straight to the fallback.
 */
package com.meldevo.beam.configs;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.meldevo.nexosconfig.R;
import com.meldevo.utils.Log;

import oblafen.settings.PreferencesController;

public class SoundsConfig
{
    private static Uri getCustomRingtoneUriFromPreferences(final Context context)
    {
        final String ringToneKey =  PreferencesController.getPreference(context,
            "settings_ringtone", "");
        // The stored value is compared with the localized custom label, not a fixed key, so it
        // must be written with that same string resource.
        if ( ringToneKey.equals(context.getString(R.string.settings_custom)))
        {
            final String ringtoneUriStr =  PreferencesController.getPreference(context,
                "SETTINGS_CUSTOM_RINGTONE_URI", "");
            if (!TextUtils.isEmpty(ringtoneUriStr))
            {
                // Uri.parse does not check that the target exists or can be played.
                return Uri.parse(ringtoneUriStr);
            }
            else
            {
                // Returning null here makes getRingToneUri use the system default ringtone.
                PreferencesController.setPreference(context,
                    "settings_ringtone"
                    , context.getString(R.string.settings_default));
            }
        }

        return null;
    }

    private static Uri getCustomVoiceMailUriFromPreferences(final Context context)
    {
        final String ringToneKey =  PreferencesController.getPreference(context,
            "settings_voice_mail_notification_sound", "");
        if ( ringToneKey.equals(context.getString(R.string.settings_custom)))
        {
            String ringtoneUriStr =  PreferencesController.getPreference(context,
                "SETTINGS_CUSTOM_VOICEMAIL_NOTIFICATION_URI", "");
            // Because the preference default is "", this matches an unset value just as
            // TextUtils.isEmpty does in the ringtone method.
            if (!ringtoneUriStr.equals(""))
            {
                return Uri.parse(ringtoneUriStr);
            }
            else
            {
                PreferencesController.setPreference(context,
                    "settings_voice_mail_notification_sound"
                    , context.getString(R.string.settings_default));
            }
        }
        return null;

    }

    public static Uri getRingToneUri(final Context context)
    {
        Uri ringtoneUri = getCustomRingtoneUriFromPreferences(context);
        // Logs the custom lookup result, which is null when no custom sound applies.
        Log.addLog("SoundsConfig: getRingToneUri: ringtoneUri=", ringtoneUri );
        if (ringtoneUri == null)
        {
            // Falls back to the URI of the system default ringtone.
            ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            Log.addLog("SoundsConfig: getRingToneUri: default Uri=", ringtoneUri );
        }
        return ringtoneUri;
    }

    public static Uri getVoiceMailUri(final Context context)
    {
        Uri voiceMailUrl = getCustomVoiceMailUriFromPreferences(context);
        Log.addLog("SoundsConfig: getVoiceMailUri: voiceMailUrl=", voiceMailUrl );
        if(voiceMailUrl == null)
        {
            // Voicemail uses the system default notification sound, not the ringtone.
            voiceMailUrl = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Log.addLog("SoundsConfig: getVoiceMailUri: default Uri=", voiceMailUrl );
        }

        return voiceMailUrl;

    }
}
