package com.meldevo.helper;

import android.content.Context;
import android.text.TextUtils;

import com.meldevo.android.verizon.ims.api.controllers.SipMessage;
import com.meldevo.android.verizon.ims.api.utils.EnhancedDialerUtils;
import com.meldevo.utils.ApplicationUtils;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.Uri;
import oblafen.settings.AppMode;
import oblafen.settings.PreferencesController;

import verizon.net.sip.SipManager;

/**
 * Class that allows to check and determine which build feature add has to be used based on provisioning.
 */
public class EnhancedDialerModeHelper {
    // Preference key for the user's past V4B status
    private static final String KEY_IS_V4B_USER = "IS_V4B_USER";
    private static final String KEY_V4B_APP_MODE = "V4B_APP_MODE";
    /**
     * Value for P-Associated-URI header display name part in case the user is V4B on this network
     */
    public static final String V4B_P_ASSOCIATED_URI_TAG = "V4B";
    private static String TAG = "EnhancedDialerModeHelper";
    private static AppMode selectedAppMode;
    private static List<String> consumerNumberList;

    /**
     * Validates if user is V4B or not.
     * In case the information is not yet available due to timing constraints, attempts to use the past user status.
     *
     * @param context
     * @return true in case user is V4B, otherwise false (not V4B, or unknown).
     */
    private static boolean checkIfUserIsV4B(Context context) {
        try {
            Log.add(TAG, ": checkIfUserIsV4B");
            // The list is rebuilt on every check, so isConsumerNumber only sees usernames from the
            // latest parsed response and sees an empty list when the check bails out early.
            consumerNumberList = new ArrayList<>();

            // Fetch the last REGISTER response
            SipManager sipMgr = SipManager.newInstance(context);

            if (sipMgr == null) {
                Log.add(TAG, ": checkIfUserIsV4B: false (sipmanager is null)");
                return false;
            }

            String registerResponse = sipMgr.getRegisterResponse();
            Log.add(TAG, ": checkIfUserIsV4B: registerResponse=", registerResponse);

            // With no REGISTER response yet, the stored status from an earlier check is returned
            // instead of guessing; it defaults to false when nothing was saved.
            if (TextUtils.isEmpty(registerResponse)) {
                Log.add(TAG, ": checkIfUserIsV4B: no register response, fallback to previous state");

                // Attempt to use the past state instead.
                return getPastV4BUserStatus(context);
            }

            // Parse the response
            SipMessage registerResponseMsg = SipMessage.parse(registerResponse);

            // Only a valid SIP response is evaluated
            if (registerResponseMsg != null && registerResponseMsg.isResponse) {
                int responseCode = registerResponseMsg.getResponseCode();
                String cseq = registerResponseMsg.getSingleInstanceHeaderValue("CSeq");

                // Only an OK response to a REGISTER is evaluated
                if (responseCode == 200 && cseq != null && cseq.contains("REGISTER")) {
                    // Make sure that P-Associated-URI header is included
                    String pAssosUri = registerResponseMsg.getSingleInstanceHeaderValue("P-Associated-URI");
                    Log.add(TAG, ": checkIfUserIsV4B: pAssosUri=", pAssosUri);
                    if (pAssosUri != null) {
                        // Split the P-Associated-URI header into it's sub-uris
                        List<String> uris = SipMessage.safeSplit(pAssosUri, ',');

                        for (String uriStr : uris) {
                            Uri uri = new Uri(uriStr);
                            String displayName = uri.displayName;
                            // Display names can carry trailing spaces before the URI part, which
                            // would break the exact match against the V4B tag below.
                            if (displayName != null && displayName.endsWith(" ")) {
                                displayName = displayName.trim();
                            }
                            Log.add(TAG, ": checkIfUserIsV4B: uri=", uriStr, ", displayName=", displayName);
                            // A single associated URI tagged V4B is enough; the loop stops here,
                            // so later URIs are not added to consumerNumberList.
                            if (V4B_P_ASSOCIATED_URI_TAG.equalsIgnoreCase(displayName)) {
                                // Definitely a V4B user!
                                Log.add(TAG, ": checkIfUserIsV4B: user is V4B");

                                // Save so we can remember for next time.
                                saveIsV4BUserStatus(context, true);

                                return true;
                            } else {
                                // Remember the username for isConsumerNumber
                                consumerNumberList.add(uri.getUsername());
                            }
                        }

                        // Apparently, not a V4B user now since display names evaluated for all associated URIs did not contain the required keyword.
                        Log.add(TAG, ": checkIfUserIsV4B: user is NOT V4B");

                        // Save the fact that user is not an enhanced mode user.
                        saveIsV4BUserStatus(context, false);

                        // Not V4B is only saved when every associated URI was checked; unparsable
                        // or non-200 responses save nothing.
                        return false;
                    }
                }
            }
        } catch (Throwable e) {
        }

        // Reached when the response is not a 200 to REGISTER, has no P-Associated-URI header, or
        // an exception was swallowed; the stored status is left unchanged.
        Log.add(TAG, ": checkIfUserIsV4B: user state is unknown");
        return false;
    }

    /**
     * Function to determine which app mode should be used.
     *
     * @param context
     */
    private static AppMode determineAppMode(Context context) {
        Log.add(TAG, ": determineAppMode");
        boolean isV4BUser = false;
        // Without the IMS API on the device the register response is never read, so the result is
        // always OTT.
        if (EnhancedDialerUtils.isVerizonImsApiAvailableOnThisDevice()) {
            isV4BUser = checkIfUserIsV4B(context);
        }

        Log.add(TAG, ": determineAppMode: isV4BUser=", isV4BUser);

        if (isV4BUser) {
            return AppMode.ENHANCED;
        }

        // All other cases are considered to be OTT
        return AppMode.OTT;
    }

    /**
     * The mode is worked out once and cached in a static field; later calls return it until
     * refreshAppMode is called again.
     */
    public static AppMode getAppMode(Context context) {
        Log.add(TAG, ": getAppMode");

        if (selectedAppMode == null) {
            refreshAppMode(context);
        }

        Log.add(TAG, ": getAppMode: selectedAppMode=", selectedAppMode);
        return selectedAppMode;
    }

    private static AppMode getPastAppModeDecision(Context context) {
        // Returns null for a missing or empty stored value so the caller can tell that no earlier
        // decision exists.
        String pastModeStr = PreferencesController.getPreference(context, KEY_V4B_APP_MODE, null);
        if (TextUtils.isEmpty(pastModeStr)) {
            return null;
        }

        Log.add("EnhancedDialerModeHelper: getPastAppModeDecision: past decision: ", pastModeStr);

        return AppMode.create(pastModeStr);
    }

    /**
     * Utility method to return the past decision on user V4B state.
     *
     * @param context
     * @return
     */
    private static boolean getPastV4BUserStatus(Context context) {
        boolean wasV4bUser = PreferencesController.getBooleanPreference(context, KEY_IS_V4B_USER, false);
        Log.add(TAG, ": getPastV4BUserStatus: wasV4bUser=", wasV4bUser);
        return wasV4bUser;
    }

    /**
     * Matches by suffix, so a number given as "5551234" matches a stored username "15555551234";
     * returns false until a check has filled the list.
     */
    public static boolean isConsumerNumber(String number) {
        Log.add("EnhancedDialerModeHelper: isConsumerNumber: number=", number);
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        if (consumerNumberList == null || consumerNumberList.size() == 0) {
            return false;
        }

        for (String userName : consumerNumberList) {
            Log.add("EnhancedDialerModeHelper: isConsumerNumber: userName=", userName);
            // Usernames come from URIs in the response; the shown code does not skip null entries.
            if (userName.endsWith(number)) {
                Log.add("EnhancedDialerModeHelper: isConsumerNumber: true");
                return true;
            }

        }

        Log.add("EnhancedDialerModeHelper: isConsumerNumber: false");
        return false;
    }

    /**
     * Does not trigger a refresh; it returns false until getAppMode or refreshAppMode has set the
     * mode.
     */
    public static boolean isEnhancedDialerMode() {
        return selectedAppMode == AppMode.ENHANCED;
    }

    public static void refreshAppMode(Context context) {
        Log.add(TAG, ": refreshAppMode");

        // The past mode is read before it is overwritten, so it can be compared afterwards for the
        // restart decision.
        AppMode pastMode = getPastAppModeDecision(context);
        Log.add(TAG, ": refreshAppMode: pastMode=", pastMode);

        // Determine which mode should be used.
        selectedAppMode = determineAppMode(context);

        // determineAppMode as written always returns a mode, so this fallback only matters if that
        // method is changed to return null.
        if (selectedAppMode == null) {
            // Unable to determine. Attempt to use the past decision.
            selectedAppMode = pastMode;
            if (selectedAppMode == null) {
                selectedAppMode = AppMode.OTT;
            }
        }

        Log.add(TAG, ": refreshAppMode: selectedAppMode=", selectedAppMode);

        // Save the decision to be able to use it in future if unable to determine the state again.
        saveAppModeDecision(context, selectedAppMode);

        // Only the OTT to ENHANCED switch restarts the app; going from ENHANCED to OTT, or
        // starting with no saved mode, does not.
        if (selectedAppMode == AppMode.ENHANCED && pastMode == AppMode.OTT) {
            // User was originally determined to be used for OTT and we should restart the app to start from a fresh page!
            ApplicationUtils.restartApplication(context);
        }
    }

    public static void saveAppModeDecision(Context context, AppMode appMode) {
        if (appMode == null) {
            return;
        }

        // Any mode other than OTT is stored as the enhanced string.
        String appModeStr = appMode == AppMode.OTT ? AppMode.STR_APP_MODE_OTT : AppMode.STR_APP_MODE_ENHANCED;
        Log.add("EnhancedDialerModeHelper: saveAppModeDecision: appMode=", appModeStr);
        PreferencesController.setPreference(context, KEY_V4B_APP_MODE, appModeStr);
    }

    public static void saveIsV4BUserStatus(Context context, boolean isV4BUser) {
        Log.add(TAG, ": saveIsV4BUserStatus: isV4B=", isV4BUser);
        PreferencesController.setPreference(context, KEY_IS_V4B_USER, isV4BUser);
    }
}
