/*
 * Listens app-wide for call sessions, telephony state, video offers and line-appearance changes
 * from the SDK's telephony manager, and is also the entry point the UI uses to place voice and
 * video calls and to transfer them. Outgoing calls go through createCall, which checks sign-in and
 * canMakeCall before createSession opens the session; when either check fails, it shows an error
 * dialog instead. Transfer target, source line and session id live in fields shared by
 * consultativeTransferInit, consultativeTransferAction and onSessionStateChanged. A call-quality
 * transfer dials the target, and when that new session turns active with a matching remote user,
 * the held call is forwarded. Successful transfers are written to call history.
 */
package com.meldevo.beam.controllers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.RequiresPermission;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.meldevo.beam.R;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.fragmentsmanager.VideoFragmentsController;
import com.meldevo.beam.fragmentsmanager.VoiceFragmentsController;
import com.meldevo.beam.fragmentsmanager.VoiceFragmentsViewsController;
import com.meldevo.beam.models.DisplayRemoteCallerEntry;
import com.meldevo.beam.models.VerizonLine;
import com.meldevo.beam.models.VerizonLineCallerEntry;
import com.meldevo.beam.utils.CallHelper;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.activity.VideoCallActivity;
import com.meldevo.beam.views.activity.VoiceCallActivity;
import com.meldevo.beam.views.fragment.BeamDialog;
import com.meldevo.beam.views.fragment.IncomingVideoCallOfferFragment;
import com.meldevo.beam.views.fragment.VoiceCallFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.sdk.managers.telephony.TelephonyManager;
import com.meldevo.sound.SoundEffectController;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneUtils;
import com.meldevo.utils.VerizonFACHelper;
import com.meldevo.utils.permission.PermissionHelper;

import oblafen.Uri;
import oblafen.callhistory.db.CallHistoryDBFacade;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.lines.LinesAppearanceListener;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallProperties;
import oblafen.mmtel.CallSessionListener;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.VideoCallSessionListener;
import oblafen.settings.PreferencesController;
import oblafen.telephony.CanMakeCallResult;
import oblafen.telephony.TelephonyState;
import oblafen.telephony.TelephonyStateListener;

/**
 * Registers itself with the SDK in its constructor, so no callbacks arrive until getInstance or
 * init has run once.
 */
public class VoiceCallHandler implements CallSessionListener, TelephonyStateListener, VideoCallSessionListener, LinesAppearanceListener {

    private static final String TAG = "VoiceCallHandler";
    private static VoiceCallHandler instance;
    /**
     * Sound ids passed to the sound effect controller for busy, ended and disconnected calls; the
     * disconnected sound is used only while its id is not -1.
     */
    private int soundCallBusy = 5;
    private int soundCallEnd = 8;
    private int soundCallDisconnected = 9;
    /**
     * Set and read only through the public setters and getters below; nothing in this class
     * changes them itself.
     */
    private boolean isDialingDirectTransfer;
    private boolean isDialingConsultativeTransfer;

    /**
     * Private so the only instance comes from getInstance; the four registrations route every
     * session, video, telephony and line callback to that one object.
     */
    private VoiceCallHandler() {
        VerizonSDK.getInstance().getTelephonyManager().addCallSessionListener(this);
        VerizonSDK.getInstance().getTelephonyManager().addVideoCallSessionListener(this);
        VerizonSDK.getInstance().getTelephonyManager().addTelephonyStateListener(this);
        VerizonSDK.getInstance().getLineAppearanceManager().addListener(this);
    }

    /**
     * Forces creation, and with it listener registration, without the caller needing the returned
     * instance.
     */
    public static void init() {
        getInstance();
    }

    /**
     * True for the two SDK reasons that mean media was lost rather than the call being hung up;
     * onSessionStateChanged uses it to choose the disconnected sound over the normal end sound.
     */
    public static boolean isResponseCodeDueToDisconnection(final int statusCode) {
        return statusCode == MMtelSession.REASON_ENDED_MEDIA_TIMEOUT || statusCode == MMtelSession.REASON_ENDED_MEDIA_TRANSPORT_NOT_AVAILABLE;
    }

    /**
     * Vibrates for 500 ms, then takes one of two paths. If a voice call activity is in front, it
     * shows the offer screen there. Otherwise, if the device is not locked, it reopens the voice
     * call screen for the line holding this session. A vibration failure is caught and logged so
     * the offer still proceeds.
     */
    private static void showVideoOffer(final MMtelSession videoSession) {
        AppCompatActivity activity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();

        Log.add(TAG, ": showVideoOffer: activity=", activity);

        try {
            final Vibrator v = (Vibrator) OneTalkApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(500);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        if (activity instanceof VoiceCallActivity) {
            // Fragment changes run on the UI thread; only send-and-receive offers get the offer
            // screen, and other media types are ignored.
            activity.runOnUiThread(() -> {

                CallMediaType mediaType = videoSession.getVideoMediaType();
                if (mediaType == CallMediaType.MEDIA_SEND_RECEIVE) {
                    Bundle bundle = IncomingVideoCallOfferFragment.getBundle(videoSession);
                    VoiceFragmentsViewsController.getInstance().showFragmentView(FragmentTag.VOICE_FRAGMENT_TAG.INCOMING_VIDEO_CALL_OFFER.name(), bundle, true);
                }
            });
        } else {
            if (OneTalkApp.getInstance() != null) {

                KeyguardManager keyguardManager = (KeyguardManager) OneTalkApp.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
                // On the lock screen nothing is opened and the offer is only logged.
                if (!keyguardManager.inKeyguardRestrictedInputMode()) {
                    Log.add("UICommons: showVideoOfferDialog: force open app");

                    String videoCallSessionId = videoSession.getSessionId();
                    // The line is found by session id; if no line carries this session, no screen
                    // is opened.
                    VerizonLine verizonLine = VerizonSDK.getInstance().getLineAppearanceManager().getVerizonLineWithSessionId(videoCallSessionId);
                    if (verizonLine != null) {
                        VerizonLineCallerEntry verizonLineCallerEntry = verizonLine.getVerizonLineCallerEntry();
                        Bundle bundle = VoiceCallFragment.getBundle(verizonLineCallerEntry);
                        CallHelper.showVoiceCall(OneTalkApp.getInstance(), bundle);
                    }
                } else {
                    Log.add("UICommons: showVideoOfferDialog: lock screen");
                }
            } else {
                Log.add("UICommons: showVideoOfferDialog: context is null, do nothing");
            }
        }
    }

    /**
     * Consultative transfer state, set by consultativeTransferInit and cleared by
     * resetTransferParam: the target number, the held line's caller entry and its call id.
     * callQualitySessionID holds the new call placed for a call-quality transfer and is cleared
     * when that session terminates.
     */
    private String consultativeForwardTo;
    private VerizonLineCallerEntry consultativeForwardFrom;
    private String consultativeSessionID;
    private String callQualitySessionID;
    private DisplayRemoteCallerEntry remoteTransferCallerEntry;
    private ContactPhoneEntry remoteTransferToCallerEntry;

    /**
     * Creates the instance on the first call; every later call returns the same object.
     */
    public static VoiceCallHandler getInstance() {
        if (instance == null) {
            instance = new VoiceCallHandler();
        }
        return instance;
    }

    /**
     * Forwards the held session to the stored target with the consultative flag set to true, and
     * does nothing unless consultativeTransferInit stored a session id. On success, it adds a
     * transfer row to call history, using the first contact matching the target number and the
     * current client id. consultativeForwardFrom is dereferenced here, so it must have been stored
     * together with the session id.
     */
    public void consultativeTransferAction(Context context) {
        Log.add(TAG, ": consultativeTransferAction: consultativeSessionID=", consultativeSessionID);

        if (consultativeSessionID != null) {
            boolean result = getTelephonyManager().forwardCall(consultativeSessionID, consultativeForwardTo, true);
            Log.add(TAG, ": consultativeTransferAction: result=" + result);
            if (result) {
                CallHistoryDBFacade callHistoryDBFacade = new CallHistoryDBFacade(context);
                DBContactPhoneEntry contactPhoneEntry = new ContactsDBFacade(context).getFirstContactFoundWithNumber(consultativeForwardTo);
                String currentOblafenClientId = VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId();
                callHistoryDBFacade.addCallLogToDB(callHistoryDBFacade.getContentValuesForRowId(consultativeForwardFrom.toTransferContentValues(context, contactPhoneEntry, consultativeForwardTo, currentOblafenClientId), currentOblafenClientId), false);
            }
        }
    }

    /**
     * Needs a current local line; without one it returns false and leaves state untouched. It
     * clears any earlier transfer, records the target, the held line's caller entry and call id
     * and both display entries, then places the consultative call. If that call returns false or
     * throws, the stored state is cleared again, so consultativeTransferAction finds no session to
     * forward. For example, when no client is signed in, createCall returns false and every
     * transfer field ends null.
     */
    public boolean consultativeTransferInit(ContactPhoneEntry callerEntry, boolean isCallQualityTransfer) {
        VerizonLine currentVerizonLine = VerizonSDK.getInstance().getLineAppearanceManager().getCurrentLocalLine();
        Log.add(TAG, ": consultativeTransferInit : currentVerizonLine=" + currentVerizonLine, " isCallQualityTransfer=", isCallQualityTransfer);

        boolean retValue = false;
        if (currentVerizonLine != null) {
            resetTransferParam();

            Log.add(TAG, ": consultativeTransferInit : forwardTo = " + callerEntry.normalizedNumber);
            consultativeForwardTo = callerEntry.normalizedNumber;
            consultativeForwardFrom = VerizonSDK.getInstance().getLineAppearanceManager().getCurrentLocalLine().getVerizonLineCallerEntry();
            consultativeSessionID = VerizonSDK.getInstance().getLineAppearanceManager().getCurrentLocalLine().getCallId();

            remoteTransferCallerEntry = VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry();
            remoteTransferToCallerEntry = callerEntry;

            logTransferInfo();

            try {
                retValue = createCall(consultativeForwardTo, true, consultativeSessionID, isCallQualityTransfer);
            } catch (Exception e) {
                Log.printStackTrace(e);
            }

            if (!retValue) {
                resetTransferParam();
            }
        }

        // Analytics event for call quality transfers
        if (retValue) {
            if (isCallQualityTransfer) {
                OneTalkApp.getInstance().writeAnalyticsEvent("Transfer Call Quality");
            }
        }

        return retValue;
    }

    @RequiresPermission(Manifest.permission.RECORD_AUDIO)
    public boolean createCall(String phoneNumber) {
        return createCall(phoneNumber, false, null, false);
    }

    /**
     * Returns true as soon as canMakeCall reports OK, even if createSession then yields null
     * because audio permissions are missing. Every false result shows a dialog: a disconnected
     * message when not signed in, otherwise the can't-make-call message for that result, with a
     * retrieve-specific text when the number contains the retrieve-call-park short code.
     */
    private boolean createCall(String phoneNumber, boolean isConsultativeCall, String consultativeSessionId, final boolean isCallQualityTransfer) {
        Log.add(TAG, ": createCall: phoneNumber=", phoneNumber);

        Bundle dialogDismissInfoBundle = null;
        Context context = OneTalkApp.getInstance();
        boolean result = false;

        if (!VerizonSDK.getInstance().getClientManager().isSignedIn()) {
            String message = context.getString(R.string.dialer_incall_disconnected);
            dialogDismissInfoBundle = VerizonDialogFragment.getDialogDismissInfoBundle(message, R.drawable.aa_alert_orange_icon);
        } else {
            CanMakeCallResult canMakeCallResult = getTelephonyManager().canMakeCall(phoneNumber);
            Log.add(TAG, ": createCall: canMakeCall=", canMakeCallResult);

            if (canMakeCallResult == CanMakeCallResult.OK) {
                Log.add(TAG, ": createCall: phoneNumber=", phoneNumber);
                MMtelSession voiceSession = createSession(phoneNumber, isConsultativeCall, consultativeSessionId);
                Log.add(TAG, ": createCall: voiceSession=", voiceSession);
                result = true;

                // Storing the new session's id lets onSessionStateChanged recognise when this call
                // becomes active and complete the transfer.
                if (isCallQualityTransfer && voiceSession != null) {
                    callQualitySessionID = voiceSession.getSessionId();
                }
                // Marks an open voice call screen to show the no-answer state when the session
                // ends; a missing fragment is skipped and a lookup or cast failure is only logged.
                try {
                    String figureName = FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL.name();
                    VoiceCallFragment voiceCallFragment = (VoiceCallFragment) VoiceFragmentsController.getInstance().getFragmentFromTag(figureName);
                    if (voiceCallFragment != null) {
                        voiceCallFragment.showNoAnswerOnSessionTerminated = true;
                    }
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            } else {
                Log.add(TAG, ": createCall: canMakeCall=false");
                // Show error dialog
                String message = null;

                // Special case for number containing the retrieve call park shortcode
                if (phoneNumber.contains(VerizonFACHelper.getRetrieveCallParkShortCode())) {
                    message = context.getString(R.string.dialer_incall_no_more_line_retrieve);
                }
                dialogDismissInfoBundle = VerizonDialogFragment.getCantMakeCallBundle(canMakeCallResult, message);
            }
        }

        // Each path that leaves result false has set dialogDismissInfoBundle first.
        if (!result) {
            VerizonDialogFragmentManager.show(dialogDismissInfoBundle);
        }
        return result;
    }

    @SuppressLint("MissingPermission")
    private MMtelSession createSession(String phone, boolean isConsultativeCall, String consultativeSessionId) {
        Log.add(TAG, ": createSession: phoneNumber=", phone, ", isConsultative=", isConsultativeCall, ", consultativeSessionId=", consultativeSessionId);
        MMtelSession mMtelSession = null;
        boolean hasPermissions = PermissionHelper.hasAllAudioPermissions(OneTalkApp.getInstance());
        if (hasPermissions) {
            if (isConsultativeCall) {
                mMtelSession = getTelephonyManager().makeConsultantCall(phone, consultativeSessionId);
            } else {
                mMtelSession = getTelephonyManager().makeCall(phone);
            }
        }

        return mMtelSession;
    }

    @SuppressLint("MissingPermission")
    public MMtelSession createVideoSession(final String phone) {
        MMtelSession videoSession = null;
        Log.add(TAG, ": createVideoSession: phoneNumber=", phone);
        boolean hasPermissions = PermissionHelper.hasAllVideoPermissions(OneTalkApp.getInstance());
        if (hasPermissions) {
            videoSession = getTelephonyManager().makeVideoCall(phone);
        }
        return videoSession;
    }


    /**
     * Blind transfer of the current line's call. It first clears stored transfer state, then
     * requires a current line with a caller entry and a non-empty call id, and silently returns
     * otherwise. Conference calls are refused with a toast. Otherwise both display entries are
     * kept, the call is forwarded with the consultative flag set to false, and a successful
     * forward is logged to call history as in consultativeTransferAction.
     */
    public void directTransfer(Context context, String forwardToString, ContactPhoneEntry callerEntry) {
        Log.add(TAG, ": directTransfer : forwardTo = " + forwardToString);
        resetTransferParam();

        if (VerizonSDK.getInstance().getLineAppearanceManager().getCurrentLocalLine() != null) {
            VerizonLineCallerEntry verizonLineCallerEntry = VerizonSDK.getInstance().getLineAppearanceManager().getCurrentLocalLine().getVerizonLineCallerEntry();

            if (verizonLineCallerEntry != null) {
                Log.add(TAG, ": directTransfer : getCurrentLocalLine = " + VerizonSDK.getInstance().getLineAppearanceManager().getCurrentLocalLine());
                String sessionId = VerizonSDK.getInstance().getLineAppearanceManager().getCurrentLocalLine().getCallId();

                if (sessionId != null && !sessionId.equals("")) {
                    Log.add(TAG, ": directTransfer : sessionId = " + sessionId);

                    VerizonLine curVerizonLine = VerizonSDK.getInstance().getLineAppearanceManager().getCurrentLocalLine();
                    boolean bIsConferenceCall = curVerizonLine.isConferenceCall();
                    if (!bIsConferenceCall) {
                        remoteTransferToCallerEntry = callerEntry;
                        remoteTransferCallerEntry = VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry();
                        boolean result = getTelephonyManager().forwardCall(sessionId, forwardToString, false);
                        Log.add(TAG, ": directTransfer : result = " + result);

                        if (result) {
                            CallHistoryDBFacade callHistoryDBFacade = new CallHistoryDBFacade(context);

                            DBContactPhoneEntry contactPhoneEntry = new ContactsDBFacade(context).getFirstContactFoundWithNumber(forwardToString);
                            String currentOblafenClientId = VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId();
                            callHistoryDBFacade.addCallLogToDB(callHistoryDBFacade.getContentValuesForRowId(verizonLineCallerEntry.toTransferContentValues(context, contactPhoneEntry, forwardToString, currentOblafenClientId), currentOblafenClientId), false);
                        }
                    } else {
                        String message = context.getString(R.string.dialer_incall_transfer_toast);
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    public String getCallQualitySessionId() {
        return callQualitySessionID;
    }

    /**
     * Uses the saved preference when it is non-empty; for a null or empty preference it falls back
     * to the MSISDN from PhoneUtils.
     */
    public String getCallQualityTransferNumber(Context context) {
        Log.add(TAG, ": getCallQualityTransferNumber: context=" + context);
        String phoneNumber = PreferencesController.getPreference(context, "CALL_QUALITY_TRANSFER_NUMBER", null);
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = PhoneUtils.getMsisdn(context);
        }
        Log.add(TAG, ": getCallQualityTransferNumber: phoneNumber=" + phoneNumber);
        return phoneNumber;
    }

    public static TelephonyManager getTelephonyManager() {
        return VerizonSDK.getInstance().getTelephonyManager();
    }

    public DisplayRemoteCallerEntry getRemoteTransferCallerEntry() {
        return remoteTransferCallerEntry;
    }

    public ContactPhoneEntry getRemoteTransferToPhoneEntry() {
        return remoteTransferToCallerEntry;
    }

    public boolean hasCallActive() {
        return getTelephonyManager().hasCallActive();
    }

    public boolean isDialingConsultativeTransfer() {
        return isDialingConsultativeTransfer;
    }

    public boolean isDialingDirectTransfer() {
        return isDialingDirectTransfer;
    }

    public void logTransferInfo() {
        Log.add(TAG, ": logConsultativeTransferInfo : consultativeForwardTo = " + consultativeForwardTo + " consultativeForwardFrom = " + consultativeForwardFrom + " consultativeSessionID = " + consultativeSessionID +
                " remoteTransferCallerEntry=" + remoteTransferCallerEntry, " remoteTransferToCallerEntry=", remoteTransferToCallerEntry);
    }

    @Override
    public void onDialingCommandWaiting(String callId, String nextCommand) {
        Log.add(TAG, ": onDialingCommandWaiting: sessionId=" + callId + ", nextCommand=" + nextCommand);
        VerizonDialogFragmentManager.show(VerizonDialogFragment.getDialingCommandWaitingBundle(nextCommand, callId));
    }

    @Override
    public void onLinesAppearanceUpdated() {
        // Any change in line appearance refreshes the in-app call status.
        Log.add(TAG, ": onLinesAppearanceUpdated");
        VerizonCallStatusController.getInstance().refreshCallStatusInApp(0);
    }

    @Override
    public void onLocalCallCountChanged(int newCount) {
        // Only logged; the new count is not used.
        Log.add(TAG, ": onLocalCallCountChanged: newCount=" + newCount);
    }

    @Override
    public void onSessionStateChanged(String sessionId, CallProperties newProperties, CallProperties previousProperties) {
        try {
            VerizonCallStatusController.getInstance().refreshCallStatusInApp(0);
            boolean isInCallHandover = VerizonSDK.getInstance().getCallHandoverManager().isInCallHandover();
            Log.add(TAG, ": onSessionStateChanged: isInCallHandover=", isInCallHandover);

            if (!isInCallHandover) {
                // stop media sounds
                SoundEffectController.getInstance().stopSoundInLoop(-100);
            }

            if (newProperties.callState == CallState.STATE_TERMINATED) {
                // If call quality session has ended, clear session id
                if (sessionId.equals(callQualitySessionID)) {
                    callQualitySessionID = null;
                }

                MMtelSession session = getTelephonyManager().getSessionWithId(sessionId);

                if (session != null) {

                    Log.add(TAG, ": onSessionStateChanged: newState=", newProperties.callState, ", statusCode=", session.getResponseStatusCode(), ", isIncoming=", session.isIncoming());

                    // play the end-of-call sound
                    if (session.hasBeenActive()) {
                        int statusCode = session.getResponseStatusCode();
                        int soundId = soundCallEnd;
                        // Example: a media-timeout ending selects soundCallDisconnected (9)
                        // instead of soundCallEnd (8).
                        if (isResponseCodeDueToDisconnection(statusCode) && soundCallDisconnected != -1) {
                            soundId = soundCallDisconnected;
                        }
                        SoundEffectController.getInstance().playCallSound(soundId);
                    }

                    int statusCode = session.getResponseStatusCode();

                    if (!session.isIncoming()) {
                        if (statusCode == 415) {
                            // UI work is posted to the application handler rather than run inside
                            // this callback.
                            OneTalkApp.getInstance().getApplicationHandler().post(() -> {
                                BeamDialog.showVideoCallErrorToast(OneTalkApp.getInstance(), statusCode);
                            });
                        } else if (statusCode == MMtelSession.REASON_ENDED_LINE_BUSY || statusCode == 603) {
                            SoundEffectController.getInstance().playCallSound(soundCallBusy);
                        } else if (statusCode == 403) {
                            OneTalkApp.getInstance().getApplicationHandler().post(() -> {

                                String errorString = session.getResponseReason();
                                if (errorString != null && !errorString.isEmpty()) {
                                    BeamDialog.showCallFailReason(OneTalkApp.getInstance(), statusCode, errorString);
                                }
                            });
                        }
                    }
                }
            }
            // If call quality session is active then do the transfer
            else if (newProperties.callState == CallState.STATE_ACTIVE && sessionId.equals(callQualitySessionID)) {

                Log.add(TAG, ": onSessionStateChanged: isCallQualityTransfer");

                MMtelSession session = getTelephonyManager().getSessionWithId(sessionId);
                if (session != null) {

                    Uri remoteUriSession = new Uri(session.getRemoteURI());
                    Uri remoteUriConsultative = new Uri(consultativeForwardTo);

                    Log.add(TAG, ": onSessionStateChanged: isCallQualityTransfer, remoteUriSession=", remoteUriSession.getUsername(), " remoteUriConsultative=", remoteUriConsultative.getUsername());

                    // Ensure sessionId is associated with consultative call and not the original held call
                    if (remoteUriSession.getUsername().equals(remoteUriConsultative.getUsername())) {
                        // Do the transfer
                        consultativeTransferAction(OneTalkApp.getInstance().getApplicationContext());
                    }
                }
            }
        } catch (Throwable throwable) {
            Log.printStackTrace(throwable);
        }
    }

    @Override
    public void onTelephonyStateChanged(TelephonyState telephonyState) {
        Log.add(TAG, ": onTelephonyStateChanged: state=", telephonyState);

        if (getTelephonyManager().isIdle()) {
            VerizonCallStatusController.getInstance().refreshCallStatusInApp(0);
            boolean isInCallHandover = VerizonSDK.getInstance().getCallHandoverManager().isInCallHandover();

            if (!isInCallHandover) {
                // stop media sounds
                SoundEffectController.getInstance().stopSoundInLoop(-100);
            }
        }
    }

    @Override
    public void onVideoOffered(String sessionId) {
        AppCompatActivity activity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
        Fragment fragmentFromTag = VideoFragmentsController.getInstance().getFragmentFromTag(FragmentTag.VIDEO_FRAGMENT_TAG.VIDEO_CALL.name());
        boolean inVideoCallActivity = ((activity instanceof VideoCallActivity) && (fragmentFromTag != null) && fragmentFromTag.isAdded() && fragmentFromTag.isVisible());
        Log.add(TAG, ": onVideoOffered: isVideoCallScreenVisible=", inVideoCallActivity);
        if (!inVideoCallActivity) {
            MMtelSession session = getTelephonyManager().getSessionWithId(sessionId);
            showVideoOffer(session);
        }
    }

    /**
     * These video lifecycle callbacks are required by the listener interface but need no handling
     * here.
     */
    @Override
    public void onVideoAdded(String videoCallSessionId) {

    }

    @Override
    public void onVideoAccepted(String videoCallSessionId) {

    }

    @Override
    public void onVideoRejected(String videoCallSessionId) {

    }

    @Override
    public void onVideoRemoved(String videoCallSessionId) {

    }

    @Override
    public void onVideoCallHealthChanged(String videoCallSessionId, int videoCallHealth) {

    }

    /**
     * Clears the target, source, session id and both display entries; callQualitySessionID and the
     * two dialing flags are left as they are.
     */
    public void resetTransferParam() {
        Log.add(TAG, ": resetTransferParam");
        consultativeSessionID = null;
        consultativeForwardTo = null;
        consultativeForwardFrom = null;

        remoteTransferCallerEntry = null;
        remoteTransferToCallerEntry = null;
    }

    public void setDialingConsultativeTransfer(boolean value) {
        isDialingConsultativeTransfer = value;
    }

    public void setDialingDirectTransfer(boolean value) {
        isDialingDirectTransfer = value;
    }
}
