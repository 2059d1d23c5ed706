/*
 * Dialer helpers built on the app mode: they combine enhanced mode with default-SMS-app status,
 * client connection and VoLTE availability, ask the user to make this app the default SMS app,
 * read the voicemail count through reflection, and play DTMF key tones. One ToneGenerator is
 * created in the constructor and shared by the start and stop methods; if creating it fails it
 * stays null and both methods do nothing. The constructor is package-private, so instances are
 * made inside this package, such as through EnhancedDialerManager.
 */
package com.meldevo.sdk.managers.verizon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.meldevo.helper.EnhancedDialerModeHelper;
import com.meldevo.managers.InternalSDKManagers.Manager;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.managers.client.ClientManager;
import com.meldevo.utils.Log;
import com.meldevo.utils.NetworkUtils;
import com.meldevo.utils.PhoneUtils;

import java.lang.reflect.Method;

import oblafen.mmtel.DTMFKey;
import oblafen.settings.AppMode;
import oblafen.settings.PreferencesController;

/**
 * Manager for Enhanced Dialer feature
 */
public class EnhancedDialerManagerAbstract {

    private static final String TAG = "EnhancedDialerManager";

    /**
     * Request code passed to startActivityForResult; the calling activity gets it back with the
     * result of the default-SMS prompt.
     */
    public static final int DEF_SMS_REQ = 1122;

    private final Context context;

    /**
     * Stays null when the constructor fails to create it.
     */
    private ToneGenerator toneGenerator = null;

    /**
     * Constructor
     *
     * @param context App context
     */
    EnhancedDialerManagerAbstract(Context context) {
        this.context = context;

        try {
            // Plays on the DTMF audio stream at volume 50 on ToneGenerator's 0 to 100 scale; a
            // failure is caught so the manager can still be built.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 50);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Reads the stored mode string, defaulting to the OTT value, and is true only when it parses
     * to ENHANCED; being static, it needs no instance, unlike getAppMode.
     */
    public static boolean isEnhancedModePref(Context context) {
        return AppMode.create(PreferencesController.getPreference(context, "V4B_APP_MODE",
                AppMode.STR_APP_MODE_OTT)) == AppMode.ENHANCED;
    }

    /**
     * Start a tone
     *
     * @param tone Tone
     */
    private void startTone(int tone) {
        Log.addLog(TAG, ": startTone: tone=", tone);
        try {
            // Without a generator the call is a no-op; generator errors are logged rather than
            // thrown.
            if (toneGenerator != null) {
                toneGenerator.startTone(tone);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Get app mode, e.g. OTT or Enhanced
     */
    AppMode getAppMode() {
        // All enhanced checks below go through this single source of the mode.
        return EnhancedDialerModeHelper.getAppMode(context);
    }

    /**
     * There is no public API to get the voicemail message count, only a hidden API exists.
     */
    int getVoicemailMessageCountWithReflection() {
        Log.add(TAG, ": getVoicemailMessageCountWithReflection");

        int vmCount = 0;

        try {
            // The hidden getVoiceMessageCount method is looked up by name on the platform
            // TelephonyManager and invoked on the system service.
            Class<?> enclosingClass = Class.forName("android.telephony.TelephonyManager");

            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (enclosingClass != null) {
                Log.add(TAG, ": getVoicemailMessageCountWithReflection: enclosingClass!=null");

                Method m = enclosingClass.getDeclaredMethod("getVoiceMessageCount");
                try {
                    // A failed call, or a null result failing to unbox, is caught and leaves the
                    // count at 0.
                    vmCount = (Integer) m.invoke(telephonyManager);
                } catch (Exception e) {
                    Log.add(TAG, ": getVoicemailMessageCountWithReflection: exception");
                    Log.printStackTrace(e);
                }
            }

            Log.add(TAG, ": getVoicemailMessageCountWithReflection: count=", vmCount);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return vmCount;
    }

    /**
     * Is enhanced mode user and app is default messaging app
     */
    boolean isEnhancedDefaultMessagingApp() {
        Log.add(TAG, ": isEnhancedDefaultMessagingApp");

        AppMode appMode = getAppMode();
        Log.add(TAG, ": isEnhancedDefaultMessagingApp: appMode=", appMode);

        // True only when both hold: enhanced mode and this app is the default SMS app.
        if (appMode != AppMode.ENHANCED) {
            return false;
        }

        if (!PhoneUtils.isDefaultSMSApp(context)) {
            return false;
        }

        return true;
    }

    /**
     * Is enhanced mode user
     */
    boolean isEnhancedDialer() {
        return (getAppMode() == AppMode.ENHANCED);
    }


    /**
     * Is enhanced mode user and invoke from 1X coverage
     */
    boolean isEnhancedIn1xCoverage() {
        Log.add(TAG, ": isEnhancedIn1xCoverage");

        AppMode appMode = getAppMode();
        Log.add(TAG, ": isEnhancedIn1xCoverage: appMode=", appMode);

        if (appMode != AppMode.ENHANCED) {
            return false;
        }

        ClientManager clientManager = (ClientManager) OblafenController.getInstance()
                .getInternalSDKManagers().getManager(Manager.CLIENT);

        // A client that is not connected is never reported as in 1x coverage.
        boolean lineReady = clientManager.getClientState().isConnected();
        if (!lineReady) {
            Log.add(TAG, ": isEnhancedIn1xCoverage: not connected");
            return false;
        }

        // In enhanced mode and connected: in 1x coverage when VoLTE is not available
        boolean inVolteCoverage = NetworkUtils.isVolteCallAvailable(context);

        // Connected in enhanced mode without VoLTE availability counts as 1x coverage.
        return !inVolteCoverage;
    }

    /**
     * Is enhanced mode user and app is not default messaging app
     */
    boolean isEnhancedNotDefaultMessagingApp() {
        Log.add(TAG, ": isEnhancedDefaultMessagingApp");

        AppMode appMode = getAppMode();
        Log.add(TAG, ": isEnhancedDefaultMessagingApp: appMode=", appMode);

        // Mirror of isEnhancedDefaultMessagingApp with the SMS check inverted: enhanced mode and
        // this app is not the default SMS app.
        if (appMode != AppMode.ENHANCED) {
            return false;
        }

        if (PhoneUtils.isDefaultSMSApp(context)) {
            return false;
        }

        return true;
    }

    /**
     * Send a Intent to change default messaging app
     *
     * @param activity Current activity
     */
    void sendDefaultMessagingIntent(Activity activity) {
        // No prompt is shown when the app already is the default SMS app.
        if (PhoneUtils.isDefaultSMSApp(activity)) {
            Log.add(TAG, ": sendDefaultMessagingIntent: is already default");
            return;
        }
        // The system prompt to change the default SMS app names this package; its result reaches
        // the activity under DEF_SMS_REQ.
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, activity.getPackageName());

        activity.startActivityForResult(intent, DEF_SMS_REQ);
    }

    /**
     * Start tone for DTMF
     *
     * @param dtmfKey DTMF key
     */
    boolean startToneForDtmf(DTMFKey dtmfKey) {
        Log.add(TAG, ": playToneForDtmf: dtmfKey=" + dtmfKey);
        int tone = -1;

        // Keys 0 to 9, P and S each map to the matching ToneGenerator DTMF tone; any other key
        // plays nothing.
        if (dtmfKey == DTMFKey.DTMF_KEY0) {
            tone = ToneGenerator.TONE_DTMF_0;
            startTone(tone);

        } else if (dtmfKey == DTMFKey.DTMF_KEY1) {
            tone = ToneGenerator.TONE_DTMF_1;
            startTone(tone);

        } else if (dtmfKey == DTMFKey.DTMF_KEY2) {
            tone = ToneGenerator.TONE_DTMF_2;
            startTone(tone);

        } else if (dtmfKey == DTMFKey.DTMF_KEY3) {
            tone = ToneGenerator.TONE_DTMF_3;
            startTone(tone);

        } else if (dtmfKey == DTMFKey.DTMF_KEY4) {
            tone = ToneGenerator.TONE_DTMF_4;
            startTone(tone);

        } else if (dtmfKey == DTMFKey.DTMF_KEY5) {
            tone = ToneGenerator.TONE_DTMF_5;
            startTone(tone);

        } else if (dtmfKey == DTMFKey.DTMF_KEY6) {
            tone = ToneGenerator.TONE_DTMF_6;
            startTone(tone);

        } else if (dtmfKey == DTMFKey.DTMF_KEY7) {
            tone = ToneGenerator.TONE_DTMF_7;
            startTone(tone);

        } else if (dtmfKey == DTMFKey.DTMF_KEY8) {
            tone = ToneGenerator.TONE_DTMF_8;
            startTone(tone);

        } else if (dtmfKey == DTMFKey.DTMF_KEY9) {
            tone = ToneGenerator.TONE_DTMF_9;
            startTone(tone);

        } else if (dtmfKey == DTMFKey.DTMF_KEY_P) {
            tone = ToneGenerator.TONE_DTMF_P;
            startTone(tone);

        } else if (dtmfKey == DTMFKey.DTMF_KEY_S) {
            tone = ToneGenerator.TONE_DTMF_S;
            startTone(tone);

        } else {
            return false;
        }

        return false;
    }

    /**
     * Stop tone for DTMF
     */
    boolean stopToneForDtmf() {
        Log.add(TAG, ": stopToneForDtmf");

        if (toneGenerator != null) {
            // A tone started without a duration keeps playing until this call stops it.
            toneGenerator.stopTone();
        }
        return false;
    }
}
