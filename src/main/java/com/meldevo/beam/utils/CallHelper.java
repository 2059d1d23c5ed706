/*
 * Starts, resumes and displays voice and video calls from typed numbers, call-history rows,
 * contacts, the voicemail short code and shared lines. Every method first reads the
 * CALL_THROUGH_ENABLED preference. When it is set, the number goes to the Broadworks manager's
 * requestRoutingNumber, or the method simply returns, and no in-app call screen opens. Otherwise
 * the create methods build a ContactPhoneEntry, check canMakeCall and show a dialog on refusal,
 * then turn the entry into a fragment bundle. They pass that bundle to showVoiceCall or
 * showVideoCall, which close any open call activity and launch the new one once audio or video
 * permissions are granted, requesting them asynchronously if they are missing. All shared state
 * lives in the VerizonSDK and app singletons, which are read at call time.
 */
package com.meldevo.beam.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.meldevo.beam.R;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.fragmentsmanager.VoiceFragmentsController;
import com.meldevo.beam.models.DisplayRemoteCallerEntry;
import com.meldevo.beam.models.VerizonLine;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.activity.IncomingCallActivity;
import com.meldevo.beam.views.activity.VideoCallActivity;
import com.meldevo.beam.views.activity.VoiceCallActivity;
import com.meldevo.beam.views.fragment.VideoCallFragment;
import com.meldevo.beam.views.fragment.VoiceCallFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;
import com.meldevo.utils.VerizonFACHelper;
import com.meldevo.utils.permission.PermissionHelper;

import oblafen.callhistory.CallHistoryEntry;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;
import oblafen.settings.PreferencesController;
import oblafen.telephony.CanMakeCallResult;

/**
 * Holds no state besides the log tag. Every method is static and takes the Context it uses for
 * preferences, toasts, permission requests and launching activities.
 */
public class CallHelper {

    private static final String TAG = "CallHelper";

    /**
     * Checks call-through before canMakeCall and before the contact lookup, so the routing request
     * always carries the raw typed string. In-app calls look the number up in the contacts
     * database. If it matches, the stored contact entry is used; if not, a bare entry holding only
     * the typed string is used. The entry is then handed to showVideoCall.
     */
    public static void createNewVideoCall(Context context, String numberNotFormatted) {
        Log.add(TAG, ": createNewVideoCall: context=" + context + ", number=" + numberNotFormatted);

        boolean isCallThroughEnabled = PreferencesController.getBooleanPreference(context, "CALL_THROUGH_ENABLED", false);
        Log.add(TAG, ": createNewVideoCall: isCallThroughEnabled=" + isCallThroughEnabled);
        if (isCallThroughEnabled) {
            Log.add(TAG, ": createNewVideoCall: number=" + numberNotFormatted);
            boolean result = VerizonSDK.getInstance().getBroadworksManager().requestRoutingNumber(numberNotFormatted);
            Log.add(TAG, ": createNewVideoCall: requestRoutingNumber, result=" + result);
            return;
        }

        CanMakeCallResult canMakeCallResult = VerizonSDK.getInstance().getTelephonyManager().canMakeCall(numberNotFormatted);
        if (canMakeCallResult != CanMakeCallResult.OK) {
            Log.add(TAG, ": createNewVideoCall: error can't make Call");
            VerizonDialogFragmentManager.show(VerizonDialogFragment.getCantMakeCallBundle(canMakeCallResult));
            return;
        }

        // The database facade is built on the application context from the lifecycle manager
        // rather than on the passed context. This keeps the lookup independent of which screen
        // started the call.
        ContactsDBFacade contactsDBFacade = new ContactsDBFacade(VerizonSDK.getInstance().getLifecycleManager().getApplicationContext());
        DBContactPhoneEntry foundDBContactPhoneEntry = contactsDBFacade.getFirstContactFoundWithNumber(NumberUtils.normalizeNumber(numberNotFormatted));

        ContactPhoneEntry contactPhoneEntry;
        if (foundDBContactPhoneEntry != null) {
            contactPhoneEntry = foundDBContactPhoneEntry.toContactPhoneEntry();
        } else {
            contactPhoneEntry = new ContactPhoneEntry();
            contactPhoneEntry.numberNotFormatted = numberNotFormatted;
        }

        // showVideoCall reads the preference again and runs its own permission check, so this
        // method never asks for camera or microphone access itself.
        Bundle args = VideoCallFragment.getCreateBundle(contactPhoneEntry);

        showVideoCall(context, args);
    }

    /**
     * Looks up the contact before the call-through check, unlike the typed-number variant. When
     * the history number matches a contact, the routing request therefore uses that contact's
     * normalizedNumber; otherwise it uses the one produced by toDefaultContactPhoneEntry.
     */
    public static void createNewVideoCall(Context context, CallHistoryEntry callHistoryEntry) {
        Log.add(TAG, ": createNewVideoCall: context=" + context + ", callHistoryEntry=" + callHistoryEntry);


        ContactsDBFacade contactsDBFacade = new ContactsDBFacade(VerizonSDK.getInstance().getLifecycleManager().getApplicationContext());
        DBContactPhoneEntry foundDBContactPhoneEntry = contactsDBFacade.getFirstContactFoundWithNumber(callHistoryEntry.normalizedNumber);

        ContactPhoneEntry contactPhoneEntry;
        if (foundDBContactPhoneEntry != null) {
            contactPhoneEntry = foundDBContactPhoneEntry.toContactPhoneEntry();
        } else {
            contactPhoneEntry = callHistoryEntry.toDefaultContactPhoneEntry();
        }

        boolean isCallThroughEnabled = PreferencesController.getBooleanPreference(context, "CALL_THROUGH_ENABLED", false);
        Log.add(TAG, ": createNewVideoCall: isCallThroughEnabled=" + isCallThroughEnabled);
        if (isCallThroughEnabled) {
            Log.add(TAG, ": createNewVideoCall: number=" + contactPhoneEntry.normalizedNumber);
            boolean result = VerizonSDK.getInstance().getBroadworksManager().requestRoutingNumber(contactPhoneEntry.normalizedNumber);
            Log.add(TAG, ": createNewVideoCall: requestRoutingNumber, result=" + result);
            return;
        }

        // The permission-to-call check uses the history row's raw number field, not the resolved
        // contact entry. A refusal therefore depends on how the number was recorded in history.
        CanMakeCallResult canMakeCallResult = VerizonSDK.getInstance().getTelephonyManager().canMakeCall(callHistoryEntry.number);
        if (canMakeCallResult != CanMakeCallResult.OK) {
            Log.add(TAG, ": createNewVideoCall: error can't make Call");
            VerizonDialogFragmentManager.show(VerizonDialogFragment.getCantMakeCallBundle(canMakeCallResult));
            return;
        }

        Bundle args = VideoCallFragment.getCreateBundle(contactPhoneEntry);

        showVideoCall(context, args);
    }

    /**
     * Uses the given entry as is, with no database lookup. The routing request takes its
     * normalizedNumber, while canMakeCall checks its numberNotFormatted, so both fields need to be
     * filled for both paths to behave.
     */
    public static void createNewVideoCall(Context context, ContactPhoneEntry contactPhoneEntry) {
        Log.add(TAG, ": createNewVideoCall: context=" + context + ", contactPhoneEntry=" + contactPhoneEntry);
        boolean isCallThroughEnabled = PreferencesController.getBooleanPreference(context, "CALL_THROUGH_ENABLED", false);
        Log.add(TAG, ": createNewVideoCall: isCallThroughEnabled=" + isCallThroughEnabled);
        if (isCallThroughEnabled) {
            Log.add(TAG, ": createNewVideoCall: number=" + contactPhoneEntry.normalizedNumber);
            boolean result = VerizonSDK.getInstance().getBroadworksManager().requestRoutingNumber(contactPhoneEntry.normalizedNumber);
            Log.add(TAG, ": createNewVideoCall: requestRoutingNumber, result=" + result);
            return;
        }

        CanMakeCallResult canMakeCallResult = VerizonSDK.getInstance().getTelephonyManager().canMakeCall(contactPhoneEntry.numberNotFormatted);
        if (canMakeCallResult != CanMakeCallResult.OK) {
            Log.add(TAG, ": createNewVideoCall: error can't make Call");
            VerizonDialogFragmentManager.show(VerizonDialogFragment.getCantMakeCallBundle(canMakeCallResult));
            return;
        }

        Bundle args = VideoCallFragment.getCreateBundle(contactPhoneEntry);
        showVideoCall(context, args);
    }

    /**
     * Starts a voice call to a typed number; canMakeCall runs after the native-app check, so an
     * emergency or non-VoLTE number reaches the native phone app even when canMakeCall would refuse
     * it, as on the history and contact paths.
     */
    public static void createNewVoiceCall(Context context, String numberNotFormatted) {
        Log.add(TAG, ": createNewVoiceCall: context=" + context + ", number=" + numberNotFormatted);

        boolean isCallThroughEnabled = PreferencesController.getBooleanPreference(context, "CALL_THROUGH_ENABLED", false);
        Log.add(TAG, ": createNewVoiceCall: isCallThroughEnabled=" + isCallThroughEnabled);
        if (isCallThroughEnabled) {
            boolean result = VerizonSDK.getInstance().getBroadworksManager().requestRoutingNumber(numberNotFormatted);
            Log.add(TAG, ": createNewVoiceCall: requestRoutingNumber, result=" + result);
            return;
        }

        // The lookup runs only for in-app calls, after the call-through branch has had its chance
        // to return.
        ContactsDBFacade contactsDBFacade = new ContactsDBFacade(VerizonSDK.getInstance().getLifecycleManager().getApplicationContext());
        DBContactPhoneEntry foundDBContactPhoneEntry = contactsDBFacade.getFirstContactFoundWithNumber(NumberUtils.normalizeNumber(numberNotFormatted));

        ContactPhoneEntry contactPhoneEntry;
        if (foundDBContactPhoneEntry != null) {
            contactPhoneEntry = foundDBContactPhoneEntry.toContactPhoneEntry();
        } else {
            // Unlike the video fallback, this fills the formatted and normalized forms as well.
            // VoiceCallFragment.getCreateBundle can then work from a complete entry even for
            // numbers that are not in the contacts database.
            contactPhoneEntry = new ContactPhoneEntry();
            contactPhoneEntry.numberNotFormatted = numberNotFormatted;
            contactPhoneEntry.numberFormatted = NumberUtils.getFormattedPhoneNumberForCalls(numberNotFormatted);
            contactPhoneEntry.normalizedNumber = NumberUtils.normalizeNumber(numberNotFormatted);
        }

        // The bundle is built before any call check, because the flags that getCreateBundle writes
        // into it decide whether the call leaves the app at all.
        Bundle args = VoiceCallFragment.getCreateBundle(contactPhoneEntry);

        // Both flags default to false when absent, so a bundle without them always continues to
        // the in-app path.
        if (args.getBoolean("VOICECALL_EXTRA_EMERGENCY_NUMBER_NATIVE", false) ||
                args.getBoolean("VOICECALL_EXTRA_ENHANCED_CANNOT_MAKE_VOLTE_CALL", false)
        ) {
            // The native phone app receives the exact string the user typed, not the normalized or
            // formatted form.
            VerizonSDK.getInstance().getTelephonyManager().startCallWithNativePhoneApp(context, numberNotFormatted);
            return;
        }

        CanMakeCallResult canMakeCallResult = VerizonSDK.getInstance().getTelephonyManager().canMakeCall(numberNotFormatted);
        Log.add(TAG, ": createNewVoiceCall: canMakeCallResult=", canMakeCallResult);
        if (canMakeCallResult != CanMakeCallResult.OK) {
            Log.add(TAG, ": createNewVoiceCall: error can't make Call");
            VerizonDialogFragmentManager.show(VerizonDialogFragment.getCantMakeCallBundle(canMakeCallResult));
            return;
        }

        showVoiceCall(context, args);

    }

    /**
     * Follows the same order as the history video variant: contact lookup first, then
     * call-through, then the native-app flags, then canMakeCall.
     */
    public static void createNewVoiceCall(Context context, CallHistoryEntry callHistoryEntry) {
        Log.add(TAG, ": createNewVoiceCall: context=" + context + ", callHistoryEntry=" + callHistoryEntry);


        ContactsDBFacade contactsDBFacade = new ContactsDBFacade(VerizonSDK.getInstance().getLifecycleManager().getApplicationContext());
        DBContactPhoneEntry foundDBContactPhoneEntry = contactsDBFacade.getFirstContactFoundWithNumber(callHistoryEntry.normalizedNumber);

        ContactPhoneEntry contactPhoneEntry;
        if (foundDBContactPhoneEntry != null) {
            contactPhoneEntry = foundDBContactPhoneEntry.toContactPhoneEntry();
        } else {
            contactPhoneEntry = callHistoryEntry.toDefaultContactPhoneEntry();
        }

        boolean isCallThroughEnabled = PreferencesController.getBooleanPreference(context, "CALL_THROUGH_ENABLED", false);
        Log.add(TAG, ": createNewVoiceCall: isCallThroughEnabled=" + isCallThroughEnabled);
        if (isCallThroughEnabled) {
            Log.add(TAG, ": createNewVoiceCall: number=" + contactPhoneEntry.normalizedNumber);
            boolean result = VerizonSDK.getInstance().getBroadworksManager().requestRoutingNumber(contactPhoneEntry.normalizedNumber);
            Log.add(TAG, ": createNewVoiceCall: requestRoutingNumber, result=" + result);
            return;
        }

        Bundle args = VoiceCallFragment.getCreateBundle(contactPhoneEntry);

        if (args.getBoolean("VOICECALL_EXTRA_EMERGENCY_NUMBER_NATIVE", false) ||
                args.getBoolean("VOICECALL_EXTRA_ENHANCED_CANNOT_MAKE_VOLTE_CALL", false)
        ) {
            // For a matched contact this is the contact's stored number rather than the history
            // row's number. The native dialer therefore dials whatever form the contacts database
            // holds.
            String numberNotFormatted = contactPhoneEntry.numberNotFormatted;
            VerizonSDK.getInstance().getTelephonyManager().startCallWithNativePhoneApp(context, numberNotFormatted);
            return;
        }

        // As in the video variant, the check uses the raw number from the history row even when a
        // contact entry was found.
        CanMakeCallResult canMakeCallResult = VerizonSDK.getInstance().getTelephonyManager().canMakeCall(callHistoryEntry.number);
        if (canMakeCallResult != CanMakeCallResult.OK) {
            Log.add(TAG, ": createNewVoiceCall: error can't make Call");
            VerizonDialogFragmentManager.show(VerizonDialogFragment.getCantMakeCallBundle(canMakeCallResult));
            return;
        }

        showVoiceCall(context, args);

    }

    /**
     * The bundle is built before the call-through check. getCreateBundle therefore runs even when
     * call-through returns early and the bundle is discarded.
     */
    public static void createNewVoiceCall(Context context, ContactPhoneEntry contactPhoneEntry) {
        Log.add(TAG, ": createNewVoiceCall: context=" + context + ", contactPhoneEntry=" + contactPhoneEntry);

        Bundle args = VoiceCallFragment.getCreateBundle(contactPhoneEntry);

        boolean isCallThroughEnabled = PreferencesController.getBooleanPreference(context, "CALL_THROUGH_ENABLED", false);
        Log.add(TAG, ": createNewVoiceCall: isCallThroughEnabled=" + isCallThroughEnabled);
        if (isCallThroughEnabled) {
            Log.add(TAG, ": createNewVoiceCall: number=" + contactPhoneEntry.normalizedNumber);
            boolean result = VerizonSDK.getInstance().getBroadworksManager().requestRoutingNumber(contactPhoneEntry.normalizedNumber);
            Log.add(TAG, ": createNewVoiceCall: requestRoutingNumber, result=" + result);
            return;
        }

        if (args.getBoolean("VOICECALL_EXTRA_EMERGENCY_NUMBER_NATIVE", false) ||
                args.getBoolean("VOICECALL_EXTRA_ENHANCED_CANNOT_MAKE_VOLTE_CALL", false)
        ) {
            String numberNotFormatted = contactPhoneEntry.numberNotFormatted;
            VerizonSDK.getInstance().getTelephonyManager().startCallWithNativePhoneApp(context, numberNotFormatted);
            return;
        }

        // canMakeCall checks numberNotFormatted, while call-through routing above used
        // normalizedNumber.
        CanMakeCallResult canMakeCallResult = VerizonSDK.getInstance().getTelephonyManager().canMakeCall(contactPhoneEntry.numberNotFormatted);
        if (canMakeCallResult != CanMakeCallResult.OK) {
            Log.add(TAG, ": createNewVoiceCall: error can't make Call");
            VerizonDialogFragmentManager.show(VerizonDialogFragment.getCantMakeCallBundle(canMakeCallResult));
            return;
        }

        showVoiceCall(context, args);
    }

    /**
     * Dials the voicemail short code, fetched from VerizonFACHelper each time it is used. Here
     * canMakeCall runs before the bundle is built and its flags are read. A refusal therefore
     * shows the dialog even in cases where the flags would have sent the call to the native phone
     * app.
     */
    public static void createNewVoicemailCall(Context context) {
        Log.add(TAG, ": createNewVoicemailCall: context=" + context);

        boolean isCallThroughEnabled = PreferencesController.getBooleanPreference(context, "CALL_THROUGH_ENABLED", false);
        Log.add(TAG, ": createNewVoicemailCall: isCallThroughEnabled=" + isCallThroughEnabled);
        if (isCallThroughEnabled) {
            Log.add(TAG, ": createNewVoicemailCall: number=" + VerizonFACHelper.getVoiceMailShortCode());
            boolean result = VerizonSDK.getInstance().getBroadworksManager().requestRoutingNumber(VerizonFACHelper.getVoiceMailShortCode());
            Log.add(TAG, ": createNewVoicemailCall: requestRoutingNumber, result=" + result);
            return;
        }

        CanMakeCallResult canMakeCallResult = VerizonSDK.getInstance().getTelephonyManager().canMakeCall(VerizonFACHelper.getVoiceMailShortCode());
        if (canMakeCallResult != CanMakeCallResult.OK) {
            Log.add(TAG, ": createNewVoicemailCall: error can't make Call");
            VerizonDialogFragmentManager.show(VerizonDialogFragment.getCantMakeCallBundle(canMakeCallResult));
            return;
        }

        // getCreateVoicemailBundle takes the context instead of a contact entry; the flags below
        // are read from whatever that bundle carries.
        Bundle args = VoiceCallFragment.getCreateVoicemailBundle(context);

        if (args.getBoolean("VOICECALL_EXTRA_EMERGENCY_NUMBER_NATIVE", false) ||
                args.getBoolean("VOICECALL_EXTRA_ENHANCED_CANNOT_MAKE_VOLTE_CALL", false)
        ) {
            VerizonSDK.getInstance().getTelephonyManager().startCallWithNativePhoneApp(context, VerizonFACHelper.getVoiceMailShortCode());
            return;
        }

        showVoiceCall(context, args);
    }

    /**
     * Returns true only when doBargeInOrRetrieve yields a session. Every refusal path returns
     * false after logging, and most also show a dialog or toast: call-through on, null input,
     * missing permissions, canMakeCall refusal, or a line flagged as not bargeable or retrievable.
     */
    @SuppressLint("MissingPermission")
    public static boolean bargeOrRetrieveCall(Context context, VerizonLine verizonLine) {
        Log.add(TAG, ": bargeOrRetrieveCall");

        boolean isCallThroughEnabled = PreferencesController.getBooleanPreference(context, "CALL_THROUGH_ENABLED", false);
        Log.add(TAG, ": bargeOrRetrieveCall: isCallThroughEnabled=" + isCallThroughEnabled);
        if (isCallThroughEnabled) {
            return false;
        }

        // The preference read above already uses the context, so this null check only guards the
        // steps that follow.
        if (context == null || verizonLine == null) {
            return false;
        }

        // The permission request completes asynchronously. On grant the callback reruns this whole
        // method, so every check repeats against the line's state at that moment. The caller of
        // this first invocation still receives false, even if the retry later succeeds.
        if (!PermissionHelper.hasAllAudioPermissions(context)) {
            PermissionHelper.requestAudioPermissions(context, (isGranted, grantedPermissions, deniedPermissions) -> {
                if (isGranted) {
                    CallHelper.bargeOrRetrieveCall(context, verizonLine);
                } else {
                    VerizonDialogFragmentManager.show(VerizonDialogFragment.getPermissionSettingsBundle(
                            UICommons.getDeniedRationalPermissions(VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity(), deniedPermissions)));
                }
            });

            return false;
        }

        // Uses the number-less canMakeCall overload, because barging or retrieving joins an
        // existing network line rather than dialing a number.
        CanMakeCallResult canMakeCallResult = VerizonSDK.getInstance().getTelephonyManager().canMakeCall();
        Log.add(TAG, ": bargeOrRetrieveCall: canMakeCallResult=", canMakeCallResult);
        if (canMakeCallResult != CanMakeCallResult.OK) {
            VerizonDialogFragmentManager.show(VerizonDialogFragment.getCantMakeCallBundle(canMakeCallResult));
            return false;
        }

        // Broadworks state 5: call can be barged, 6: call can be retrieved
        if (verizonLine.getBroadworksState() == 5 && !verizonLine.canBargeLine()) {
            Log.add(TAG, ": bargeOrRetrieveCall : error, can't barge call");
            Toast.makeText(context, context.getString(R.string.dialer_incall_cannot_barge), Toast.LENGTH_LONG).show();
            return false;
        }

        if (verizonLine.getBroadworksState() == 6 && !verizonLine.canRetrieveLine()) {
            Log.add(TAG, ": bargeOrRetrieveCall : error, can't retrieve call");
            Toast.makeText(context, context.getString(R.string.dialer_incall_cannot_retrieve), Toast.LENGTH_LONG).show();
            return false;
        }

        // The line is identified to the telephony manager by its client id together with its
        // network line index.
        var mMtelSession = VerizonSDK.getInstance().getTelephonyManager().doBargeInOrRetrieve(verizonLine.getOblafenClientId(), verizonLine.getNetworkLineIndex());
        if (mMtelSession != null) {
            Log.add(TAG, ": bargeOrRetrieveCall: barge or retrieve success");

            // The new session id is registered with the user feedback manager, so that barge or
            // retrieve sessions can be told apart from ordinary calls.
            OneTalkApp.getInstance().getUserFeedbackManager().addBargeRetrieveSessionId(mMtelSession.getSessionId());
            // With no caller entry the barge still counts as a success and returns true, but no
            // call screen is opened.
            if (verizonLine.getVerizonLineCallerEntry() != null) {
                CallHelper.showVoiceCall(context, VoiceCallFragment.getBundle(verizonLine.getVerizonLineCallerEntry()));
            }

            return true;
        }

        return false;
    }

    /**
     * Dials a feature or short code directly through makeCall. It skips canMakeCall, the contact
     * lookup and the call screens used by the other create methods.
     */
    @SuppressLint("MissingPermission")
    public static void makeShortCode(Context context, String phoneNumber) {
        Log.add(TAG, ": makeShortCode: context=" + context + ", phoneNumber=" + phoneNumber);
        boolean isCallThroughEnabled = PreferencesController.getBooleanPreference(context, "CALL_THROUGH_ENABLED", false);
        Log.add(TAG, ": makeShortCode: isCallThroughEnabled=" + isCallThroughEnabled);
        if (isCallThroughEnabled) {
            Log.add(TAG, ": makeShortCode: number=" + phoneNumber);
            boolean result = VerizonSDK.getInstance().getBroadworksManager().requestRoutingNumber(phoneNumber);
            Log.add(TAG, ": makeShortCode: requestRoutingNumber, result=" + result);
            return;
        }

        // While the enhanced dialer reports 1x coverage, the code is not dialed and only a short
        // toast is shown.
        if (VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedIn1xCoverage()) {
            Log.addLog(TAG, ": makeShortCode: VoLTE calling is not available, or connected to 1x");
            Toast.makeText(context, context.getString(R.string.cannot_make_call), Toast.LENGTH_SHORT).show();
            return;
        }

        // Without audio permissions the method returns silently; it does not request them, unlike
        // showVoiceCall.
        if (PermissionHelper.hasAllAudioPermissions(context)) {
            VerizonSDK.getInstance().getTelephonyManager().makeCall(phoneNumber);
        }
    }

    /**
     * Reopens the screen for the call in progress. A ringing call takes priority and opens
     * IncomingCallActivity; otherwise the foreground call is shown. With neither, nothing happens.
     */
    public static void showActiveCall(Context context) {
        Log.add(TAG, ": showActiveCall");

        boolean isCallThroughEnabled = PreferencesController.getBooleanPreference(context, "CALL_THROUGH_ENABLED", false);
        Log.add(TAG, ": showActiveCall: isCallThroughEnabled=" + isCallThroughEnabled);
        if (isCallThroughEnabled) {
            return;
        }

        if (VerizonSDK.getInstance().getTelephonyManager().hasRingingCall()) {
            Log.add(TAG, ": showActiveCall: hasRingingCall");
            IncomingCallActivity.show(context);
        } else if (VerizonSDK.getInstance().getTelephonyManager().hasForegroundCall()) {
            Log.add(TAG, ": showActiveCall: hasForegroundCall");

            DisplayRemoteCallerEntry displayRemoteCallerEntry = VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry();
            // Both the displayed remote caller and the current local line must exist before a call
            // screen is rebuilt; otherwise the method returns without showing anything.
            if (displayRemoteCallerEntry == null
                    || VerizonSDK.getInstance().getLineAppearanceManager().getCurrentLocalLine() == null) {
                return;
            }

            MMtelSession foregroundMMtelSession = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
            // Whether video is currently active on the foreground session picks the screen. Active
            // video gets the unhold video bundle; anything else gets the plain voice bundle for
            // the same contact.
            boolean isVideoCall = foregroundMMtelSession.isVideoActive();
            var contactPhoneEntry = displayRemoteCallerEntry.contactPhoneEntry;

            if (isVideoCall) {
                CallHelper.showVideoCall(context, VideoCallFragment.getUnholdVideoBundle(contactPhoneEntry));
            } else {
                CallHelper.showVoiceCall(context, VoiceCallFragment.getBundle(contactPhoneEntry));
            }
        }
    }

    /**
     * Hides the contact card and messaging panes, and the keypad as well in single-pane mode. It
     * then closes any open voice or video call activity and opens VideoCallActivity. When video
     * permissions are missing, the same steps run in the permission callback. If they are denied,
     * the matching session's pending video upgrade is cancelled and the call continues as voice.
     */
    @SuppressLint("MissingPermission")
    public static void showVideoCall(Context context, Bundle args) {
        Log.add(TAG, ": showVideoCall: context=" + context + ", bundle=" + args);

        boolean isCallThroughEnabled = PreferencesController.getBooleanPreference(context, "CALL_THROUGH_ENABLED", false);
        Log.add(TAG, ": showVideoCall: isCallThroughEnabled=" + isCallThroughEnabled);
        if (isCallThroughEnabled) {
            return;
        }

        HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_CARD.name(), false);
        HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name(), false);
        // Captured before the permission request, so the callback acts on the activity that was on
        // top when this method was called, even if another activity has come forward since.
        Activity currentActivity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
        if (!UICommons.isMultiPaneMode(context)) {
            HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.KEYPAD.name(), false);
        }

        if (PermissionHelper.hasAllVideoPermissions(context)) {
            if (currentActivity instanceof VideoCallActivity) {
                // getBoolean returns false when the key is missing. The flag is set before
                // finishAndRemoveTask so that the closing activity has it when it stops.
                boolean isAcceptingCall = args.getBoolean("EXTRA_ACCEPT_SESSION");
                Log.add(TAG, ": showVideoCall: isAcceptingCall=", isAcceptingCall);
                ((VideoCallActivity) currentActivity).setIgnoreHoldVideoOnStop(isAcceptingCall);
                currentActivity.finishAndRemoveTask();
            }

            // A voice call activity is closed too, so only the new video screen remains for the
            // call.
            if (currentActivity instanceof VoiceCallActivity) {
                currentActivity.finishAndRemoveTask();
            }

            VideoCallActivity.show(context, FragmentTag.VIDEO_FRAGMENT_TAG.VIDEO_CALL, args);
        } else {
            PermissionHelper.requestVideoPermissions(context, (isGranted, grantedPermissions, deniedPermissions) -> {
                if (isGranted) {
                    if (currentActivity instanceof VideoCallActivity) {
                        boolean isAcceptingCall = args.getBoolean("EXTRA_ACCEPT_SESSION");
                        Log.add(TAG, ": showVideoCall: isAcceptingCall=", isAcceptingCall);
                        ((VideoCallActivity) currentActivity).setIgnoreHoldVideoOnStop(isAcceptingCall);
                        currentActivity.finishAndRemoveTask();
                    }

                    if (currentActivity instanceof VoiceCallActivity) {
                        currentActivity.finishAndRemoveTask();
                    }

                    VideoCallActivity.show(context, FragmentTag.VIDEO_FRAGMENT_TAG.VIDEO_CALL, args);
                } else {
                    // The contact entry is read under the video bundle's key. Its normalizedNumber
                    // is used to find the live session for this number.
                    String bundleNumber = null;
                    if (args != null) {
                        var contactPhoneEntry = (ContactPhoneEntry) args.getSerializable("dialerIncallContactEntryKey");
                        bundleNumber = contactPhoneEntry.normalizedNumber;
                    }
                    Log.add(TAG, ": showVideoCall: refused video permissions: bundleNumber=" + bundleNumber);
                    MMtelSession mMtelSession = VerizonSDK.getInstance().getTelephonyManager().getSessionWithNormalizedNumber(bundleNumber);
                    if (mMtelSession != null) {
                        Log.add(TAG, ": showVideoCall: found matching session");
                        // Only a pending upgrade is undone: a received offer is rejected and a
                        // sent offer is cancelled. Sessions in any other state are left untouched.
                        if (mMtelSession.getState() == CallState.STATE_ACTIVE_VIDEO_OFFER_RECEIVED) {
                            Log.add(TAG, ": showVideoCall: rejecting incoming video upgrade");
                            VerizonSDK.getInstance().getTelephonyManager().rejectVideoOffer(mMtelSession.getSessionId());
                        } else if (mMtelSession.getState() == CallState.STATE_ACTIVE_VIDEO_OFFER_SENT) {
                            Log.add(TAG, ": showVideoCall: rejecting outgoing video upgrade");
                            VerizonSDK.getInstance().getTelephonyManager().cancelOutgoingOffer(mMtelSession.getSessionId());
                        }

                        if (currentActivity instanceof VideoCallActivity) {
                            boolean isAcceptingCall = args.getBoolean("EXTRA_ACCEPT_SESSION");
                            Log.add(TAG, ": showVideoCall: isAcceptingCall=", isAcceptingCall);
                            ((VideoCallActivity) currentActivity).setIgnoreHoldVideoOnStop(isAcceptingCall);
                            currentActivity.finishAndRemoveTask();
                        }

                        // If a voice call screen already exists, it shows the denied-permission
                        // rationale itself. Otherwise the call is carried on as voice through an
                        // accept-session bundle that carries the denied permissions.
                        Fragment voiceCallFragment = VoiceFragmentsController.getInstance().getFragmentFromTag(FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL.name());
                        if (voiceCallFragment instanceof VoiceCallFragment) {
                            ((VoiceCallFragment) voiceCallFragment).showDeniedRationalPermissionsDialogIfNeeded(deniedPermissions);
                        } else {
                            // No voice call screen yet: continue the call as voice and show the denied permissions there
                            ContactsDBFacade contactsDBFacade = new ContactsDBFacade(VerizonSDK.getInstance().getLifecycleManager().getApplicationContext());
                            // The number is normalized again before the lookup. The fallback entry
                            // holds only that number when no contact matches.
                            DBContactPhoneEntry foundDBContactPhoneEntry = contactsDBFacade.getFirstContactFoundWithNumber(NumberUtils.normalizeNumber(bundleNumber));
                            ContactPhoneEntry contactPhoneEntry;
                            if (foundDBContactPhoneEntry != null) {
                                contactPhoneEntry = foundDBContactPhoneEntry.toContactPhoneEntry();
                            } else {
                                contactPhoneEntry = new ContactPhoneEntry();
                                contactPhoneEntry.numberNotFormatted = bundleNumber;
                            }
                            showVoiceCall(context, VoiceCallFragment.getAcceptSessionBundleWithDeniedRationalPermissions(contactPhoneEntry, deniedPermissions));
                        }
                    } else if (currentActivity != null) {
                        VerizonDialogFragmentManager.show(
                                VerizonDialogFragment.getPermissionSettingsBundle(
                                        UICommons.getDeniedRationalPermissions(currentActivity, deniedPermissions)), currentActivity);
                    }
                }
            });
        }
    }

    /**
     * Unlike showVideoCall, this closes any open call activity before checking permissions. If
     * audio access is then denied, the previous call screen is already gone and only a dialog or
     * the home screen follows.
     */
    @SuppressLint("MissingPermission")
    public static void showVoiceCall(Context context, Bundle args) {
        Log.add(TAG, ": showVoiceCall: bundle=", args);

        boolean isCallThroughEnabled = PreferencesController.getBooleanPreference(context, "CALL_THROUGH_ENABLED", false);
        Log.add(TAG, ": showVoiceCall: isCallThroughEnabled=" + isCallThroughEnabled);
        if (isCallThroughEnabled) {
            return;
        }

        HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_CARD.name(), false);
        HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name(), false);
        if (!UICommons.isMultiPaneMode(context)) {
            HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.KEYPAD.name(), false);
        }

        Activity currentActivity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
        if (currentActivity instanceof VideoCallActivity) {
            // Action 3 means an incoming call is being accepted
            boolean isAcceptingCall = args.getInt("VOICECALL_EXTRA_ACTION") == VoiceCallFragment.ACTION_ACCEPT_SESSION;
            Log.add(TAG, ": showVoiceCall: isAcceptingCall=", isAcceptingCall);
            ((VideoCallActivity) currentActivity).setIgnoreHoldVideoOnStop(isAcceptingCall);
            currentActivity.finishAndRemoveTask();
        }

        if (currentActivity instanceof VoiceCallActivity) {
            currentActivity.finishAndRemoveTask();
        }

        // With permissions already granted the activity opens at once. Otherwise it opens only
        // from the grant callback.
        if (PermissionHelper.hasAllAudioPermissions(context)) {
            VoiceCallActivity.show(context, FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL, args);
        } else {
            PermissionHelper.requestAudioPermissions(context, (isGranted, grantedPermissions, deniedPermissions) -> {
                if (isGranted) {
                    VoiceCallActivity.show(context, FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL, args);
                } else {
                    String bundleNumber = null;
                    if (args != null) {
                        // Voice bundles keep the contact entry under a different key from video
                        // bundles. The number read here is used only for the log line.
                        var contactPhoneEntry = (ContactPhoneEntry) args.getSerializable("VOICECALL_CONTACT_ENTRY_KEY");
                        bundleNumber = contactPhoneEntry.normalizedNumber;
                    }
                    Log.add(TAG, ": showVoiceCall: refused voice permissions: bundleNumber=" + bundleNumber);
                    // The dialog needs an activity to attach to. Without one, HomeActivity is
                    // launched with the denied permissions so it can present them instead.
                    if (currentActivity != null) {
                        VerizonDialogFragmentManager.show(
                                VerizonDialogFragment.getPermissionSettingsBundle(
                                        UICommons.getDeniedRationalPermissions(currentActivity, deniedPermissions)));
                    } else {
                        HomeActivity.showWithDeniedRationalPermissions(context, deniedPermissions);
                    }
                }
            });
        }
    }
}
