/*
 * Turns shared-call-appearance line notifications into call history entries. onScaChanged matches
 * each busy line to a tracked ScaCallLog by remote username, or else by line index, and creates or
 * updates it. Any tracked call missing from a notification is treated as ended: it is classified,
 * written to the call history database, announced by broadcast and dropped from callList.
 * onSessionStateChanged binds a tracked call to a local session id and records whether it went
 * active and whether video was on, which later makes the call count as local. updateCallToRejected
 * flags a call so it is logged as rejected instead of missed.
 */
package com.meldevo.android.verizon.ims.api.telephony;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.text.TextUtils;

import com.meldevo.android.verizon.ims.api.OblafenClientEnhanced;
import com.meldevo.android.verizon.ims.api.controllers.SipManagerController;
import com.meldevo.nexosmodel.R;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;
import com.meldevo.utils.VerizonFACHelper;

import java.util.ArrayList;
import java.util.List;

import oblafen.Uri;
import oblafen.callhistory.ScaCallLog;
import oblafen.callhistory.db.CallHistoryDBFacade;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.mmtel.CallProperties;
import oblafen.mmtel.CallSessionListener;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;
import oblafen.settings.AppMode;
import oblafen.telephony.BroadworksSca;
import oblafen.telephony.IBroadworksScaLine;
import oblafen.telephony.ISharedCallAppearance;
import oblafen.telephony.TelephonyService;

/**
 * Keeps no state besides callList and the collaborators it takes from the client in the
 * constructor.
 */
public class EnhancedDialerCallLogManager implements CallSessionListener
{
    private String TAG = "BusinessDialerCallLogManager";
    private OblafenClientEnhanced oblafenClientEnhanced;
    private CallHistoryDBFacade callHistoryDBFacade;
    private TelephonyService telService;
    private SipManagerController sipManagerController;
    private ContactsDBFacade contactDBFacade;
    private Context context;
    /**
     * Holds the calls tracked across notifications. createCall is the only place that adds to it,
     * and onScaChanged removes a call right after writing its history entry, so each tracked call
     * is logged once, when it leaves. The 3 is only a starting capacity, not a limit.
     */
    private List<ScaCallLog> callList = new ArrayList<>(3);

    public EnhancedDialerCallLogManager(OblafenClientEnhanced oblafenClientEnhanced, TelephonyService telService)
    {
        // The context and SIP controller are read from the client once and reused by every later
        // call. Registering as a listener lets telService deliver session callbacks to this
        // instance.
        this.telService = telService;
        this.oblafenClientEnhanced = oblafenClientEnhanced;
        this.context = oblafenClientEnhanced.getContext();
        this.sipManagerController = oblafenClientEnhanced.getSipManagerController();
        telService.addCallSessionListener(this);
        callHistoryDBFacade = new CallHistoryDBFacade(context);
        contactDBFacade = new ContactsDBFacade(context);
    }

    /**
     * Builds a tracked call from a line seen for the first time and appends it to callList.
     * createdTs marks the moment of creation and later becomes the history entry's date. Direction
     * is set only for alerting (incoming) or progressing (outgoing). A line first seen in another
     * state leaves direction null until updateCall sees one of those two states.
     */
    private ScaCallLog createCall(IBroadworksScaLine sharedCallAppearanceLine)
    {
        ScaCallLog call = new ScaCallLog();
        call.networkDisplayName = sharedCallAppearanceLine.networkDisplayName;
        call.uri = sharedCallAppearanceLine.uri;
        call.lineIndex = sharedCallAppearanceLine.lineIndex;
        call.createdTs = System.currentTimeMillis();
        call.appearanceState = sharedCallAppearanceLine.appearanceState;
        call.sessionId = sharedCallAppearanceLine.sessionId;
        // A line first seen active is marked as answered at once, so it cannot later be logged
        // as missed.
        if (call.appearanceState == IBroadworksScaLine.APPEARANCE_ACTIVE)
        {
            call.hasBeenActiveOnce = true;
        }
        if (sharedCallAppearanceLine.appearanceState == IBroadworksScaLine.APPEARANCE_ALERTING)
        {
            call.direction = ScaCallLog.ScaCallDirection.INCOMING;
        }
        else if (sharedCallAppearanceLine.appearanceState == IBroadworksScaLine.APPEARANCE_PROGRESSING)
        {
            call.direction = ScaCallLog.ScaCallDirection.OUTGOING;
        }

        // phoneNumber is the username part of the line URI. It is the key getCallByPhoneNumber
        // matches on and the number written to history.
        call.phoneNumber = new Uri(call.uri).getUsername();

        // Add call in list
        callList.add(call);
        Log.add(TAG + ": createCall: callList.size=", callList.size());
        return call;
    }

    /**
     * Returns the first tracked call on the given line index, or null. It serves only as the
     * fallback after a username match fails, so a call whose number changed can still be found
     * through its line.
     */
    private ScaCallLog getCallByIndex(int lineIndex)
    {
        Log.add(TAG, ": getCallByIndex: lineIndex=", lineIndex);
        for (ScaCallLog call : callList)
        {
            Log.add(TAG, ": getCallByIndex: call.lineIndex=", call.lineIndex);
            if (call.lineIndex == lineIndex)
            {
                Log.add(TAG, ": getCallByIndex: return call");
                return call;
            }
        }
        Log.add(TAG, ": getCallByIndex: return null");
        return null;
    }

    private ScaCallLog getCallByPhoneNumber(String phoneNumber)
    {
        Log.add(TAG, ": getCallByPhoneNumber: phoneNumber=", phoneNumber);
        for (ScaCallLog call : callList)
        {
            Log.add(TAG, ": getCallByPhoneNumber: call.phoneNumber=", call.phoneNumber);
            // This is an exact match. An empty or null phoneNumber matches no call, so the caller
            // falls back to the line index.
            if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.equals(call.phoneNumber))
            {
                Log.add(TAG, ": getCallByPhoneNumber: return call");
                return call;
            }
        }

        Log.add(TAG, ": getCallByPhoneNumber: return null");
        return null;
    }

    /**
     * Writes one history entry for a call that has left the line list. It drops calls with
     * unusable URIs, classifies the call as local or remote and as incoming, outgoing, missed or
     * rejected, and picks the Android call log type. It then computes the duration, fills the
     * name, number and feature columns, inserts the row and sends broadcasts.
     */
    private void handleSCACallEndedHistory(ScaCallLog call)
    {
        Log.add(TAG, ": handleSCACallEndedHistory: ", call.getDebug());

        boolean isScaEnabled = oblafenClientEnhanced.getBroadworksSca().isScaNotifyEnabled();
        Log.add(TAG + ": handleSCACallEndedHistory: isScaEnabled=", isScaEnabled);

        AppMode currentAppMode = sipManagerController.getCurrentAppMode();
        Log.add(TAG + ": handleSCACallEndedHistory: currentAppMode=", currentAppMode);

        // An invalid URI ends the method with no entry and no broadcast. The caller still removes
        // the call from callList, so such a call is never logged.
        if (!isCallLogUriValid(call.uri))
        {
            Log.add(TAG, ": handleSCACallEndedHistory: ignore this call, the uri does not seem valid");
            return;
        }

        boolean isConferenceCall = isConferenceCall(call);
        boolean isCallPark = isCallPark(call);
        boolean isGroupCallPark = isGroupCallPark(call);
        boolean isCallParkRetrieve = isCallParkRetrieve(call);
        boolean isVoicemailCall = isVoicemailCall(call);

        boolean isRemoteAnswered = false;
        boolean isRejected = false;
        boolean isMissedCall = false;
        boolean isIncoming = true;

        String status = "";
        Log.add(TAG, ": handleSCACallEndedHistory: call.uri=", call.uri, " call.direction=", call.direction, " call.hasBeenActiveOnce=", call.hasBeenActiveOnce);
        // An empty sessionId means onSessionStateChanged never bound a local session, so the call
        // was handled on another device sharing the line. Only the remote incoming case sets
        // isRemoteAnswered. Example: an alerting line answered elsewhere has hasBeenActiveOnce
        // true and no session, so it is logged as answered externally. The same call answered here
        // is logged as plain incoming.
        if (TextUtils.isEmpty(call.sessionId))
        {
            Log.add(TAG, ": handleSCACallEndedHistory: is not local call");
            if (call.direction == ScaCallLog.ScaCallDirection.INCOMING)
            {
                if (call.hasBeenActiveOnce)
                {
                    isRemoteAnswered = true;
                    isIncoming = true;
                    status = "incoming remote activated call";
                }
                else if (call.rejected)
                {
                    isRejected = true;
                    isIncoming = true;
                    status = "incoming remote rejected call";
                }
                else
                {
                    isIncoming = true;
                    isMissedCall = true;
                    status = "incoming remote missed call";
                }
            }
            else
            {
                // Any call whose direction is not INCOMING lands here, a null direction included.
                // Outgoing calls get OUTGOING_TYPE whether they were answered or not; the status
                // only changes the log text.
                isIncoming = false;
                if (call.hasBeenActiveOnce)
                {
                    status = "outgoing remote activated call";
                }
                else
                {
                    status = "outgoing remote no answered call";
                }
            }
        }
        else
        {
            Log.add(TAG, ": handleSCACallEndedHistory: is local call, sessionId=", call.sessionId);
            if (call.direction == ScaCallLog.ScaCallDirection.INCOMING)
            {
                isIncoming = true;
                if (call.hasBeenActiveOnce)
                {
                    status = "incoming local activated call";
                }
                else if (call.rejected)
                {
                    isRejected = true;
                    status = "incoming local rejected call";
                }
                else
                {
                    isMissedCall = true;
                    status = "incoming local missed call";
                }
            }
            else
            {
                isIncoming = false;
                if (call.hasBeenActiveOnce)
                {
                    status = "outgoing local activated call";
                }
                else
                {
                    status = "outgoing local not answered call";
                }
            }
        }
        Log.add(TAG, ": handleSCACallEndedHistory: status=", status);
        Log.add(TAG, ": handleSCACallEndedHistory: isIncoming=", isIncoming,
                " isMissedCall=", isMissedCall,
                " isRemoteAnswered=", isRemoteAnswered,
                " isRejected=", isRejected,
                " isConferenceCall=", isConferenceCall,
                " isCallPark=", isCallPark,
                " isGroupCallPark=", isGroupCallPark,
                " isVoicemailCall=", isVoicemailCall);

        String myselfPhoneNumber = NumberUtils.normalizeNumber(sipManagerController.getLocalUri().getUsername());
        Log.add(TAG, ": handleSCACallEndedHistory: myselfPhoneNumber=", myselfPhoneNumber);

        // Every path below assigns a type, because the last two branches cover isIncoming true and
        // false. The initial 0 therefore never reaches the database.
        int callLogType = 0;
        // The order of the checks decides the type. Conference and park calls are always logged
        // as outgoing, even when they were also missed or rejected. Rejected wins over missed, and
        // incoming calls answered on another device are logged as answered externally rather than
        // as incoming.
        if (isConferenceCall || isCallPark || isGroupCallPark)
        {
            callLogType = CallLog.Calls.OUTGOING_TYPE;
        }
        else if (isRejected)
        {
            callLogType = CallLog.Calls.REJECTED_TYPE;
        }
        else if (isMissedCall)
        {
            callLogType = CallLog.Calls.MISSED_TYPE;
        }
        else if (isIncoming)
        {
            // isIncoming is always true inside this branch, so only isRemoteAnswered decides
            // between answered externally and incoming.
            if (isRemoteAnswered && isIncoming)
            {
                callLogType = CallLog.Calls.ANSWERED_EXTERNALLY_TYPE;
            }
            else
            {
                callLogType = CallLog.Calls.INCOMING_TYPE;
            }
        }
        else if (!isIncoming)
        {
            callLogType = CallLog.Calls.OUTGOING_TYPE;
        }

        Log.add(TAG, ": handleSCACallEndedHistory: callLogType=", callLogType);

        // startTs is set in updateCall the first time the line is seen active. startTime holds
        // endTime minus startTs, the milliseconds since the call first went active, and stays 0
        // when startTs was never set.
        long createdTime = call.createdTs;
        long endTime = System.currentTimeMillis();
        long startTime = 0L;
        if (call.startTs > 0)
        {
            startTime = endTime - call.startTs;
        }

        Log.add(TAG, ": handleSCACallEndedHistory: createdTime=", createdTime, " endTime=", endTime, " startTime=", call.startTs, " duration=", startTime, " sessionId=", call.sessionId);

        // Example: a call active for 65,400 ms gives 65400 / 1000 = 65 seconds, with the fraction
        // dropped. A quotient too large for an int makes Integer.valueOf throw, and the catch
        // leaves callDuration at 0.
        int callDuration = 0;
        try
        {
            String duration = "0";
            if (startTime > 0)
            {
                duration = String.valueOf(startTime / 1000);
            }
            callDuration = Integer.valueOf(duration);
        }
        catch (Exception ex)
        {
            Log.printStackTrace(ex);
        }

        Log.add(TAG, ": handleSCACallEndedHistory: callDuration=", callDuration);

        // The content values start from whatever the facade returns for this client id, and the
        // columns below are added on top of them.
        ContentValues cv = new ContentValues();
        cv = callHistoryDBFacade.getContentValuesForRowId(cv, oblafenClientEnhanced.getOblafenClientId());

        // Feature bits: 1 = video, 4 = HD call, 8 = Wi-Fi call
        int featuresMask = CallLog.Calls.FEATURES_HD_CALL;

        // Placeholder entries for conferences and parking store a resource label in both name and
        // number and clear every feature bit. Because of that, the HD default and video never
        // apply to them. The Wi-Fi bit can still be added later.
        if (isConferenceCall)
        {
            cv.put("name", context.getString(R.string.line_conference));
            cv.put("number", context.getString(R.string.line_conference));
            cv.put("numbertype", 0);
            featuresMask = 0;
        }
        else if (isCallPark)
        {
            cv.put("name", context.getString(R.string.line_parked_call));
            cv.put("number", context.getString(R.string.line_parked_call));
            cv.put("numbertype", 0);
            featuresMask = 0;
        }
        else if (isGroupCallPark)
        {
            cv.put("name", context.getString(R.string.line_group_parked_call));
            cv.put("number", context.getString(R.string.line_group_parked_call));
            cv.put("numbertype", 0);
            featuresMask = 0;
        }
        else if (isCallParkRetrieve)
        {
            cv.put("name", context.getString(R.string.line_retrieved_parked_call));
            cv.put("number", context.getString(R.string.line_retrieved_parked_call));
            cv.put("numbertype", 0);
            featuresMask = 0;
        }
        else
        {
            // These are the defaults for a number with no matching contact: no name, type -1,
            // photo id -1, and null lookup and photo URIs. They are written to the row as they
            // stand.
            String remoteName = null;
            int remoteType = -1;
            String remoteLookupUri = null;
            int remotePhotoId = -1;
            String remotePhotoUri = null;

            // Update call name/type with DB values
            DBContactPhoneEntry contact = contactDBFacade.getFirstContactFoundWithNumber(call.phoneNumber);
            // A contact without a display name borrows the network display name, even when that
            // name is itself a number. With no contact at all, the network name is used only when
            // it does not look like a phone number, so a bare number is not stored as a name.
            if (contact != null)
            {
                if (TextUtils.isEmpty(contact.displayName) && !TextUtils.isEmpty(call.networkDisplayName))
                {
                    contact.displayName = call.networkDisplayName;
                }
                remoteName = contact.displayName;
                remoteType = contact.type;
                remoteLookupUri = contact.lookupUri;
                remotePhotoId = contact.photoId;
                remotePhotoUri = contact.photoUri;
            }
            else
            {
                if (!TextUtils.isEmpty(call.networkDisplayName) && !NumberUtils.isPhoneNumber(call.networkDisplayName))
                {
                    remoteName = call.networkDisplayName;
                }
            }

            // The name column stays unset when no name was found.
            if (!TextUtils.isEmpty(remoteName))
            {
                cv.put("name", remoteName);
            }
            cv.put("number", call.phoneNumber);
            cv.put("formatted_number", NumberUtils.getFormattedPhoneNumberForUx(call.phoneNumber));
            cv.put("normalized_number", NumberUtils.normalizeNumber(call.phoneNumber));
            cv.put("numbertype", remoteType);
            cv.put("photo_id", remotePhotoId);
            cv.put("photo_uri", remotePhotoUri);
            cv.put("lookup_uri", remoteLookupUri);

            // Example: a video call gives 1 | 4 = 5, and the Wi-Fi bit added below would raise it
            // to 13.
            if (call.isVideoActive)
            {
                // Video plus HD, following the feature bits listed above.
                featuresMask = CallLog.Calls.FEATURES_VIDEO | CallLog.Calls.FEATURES_HD_CALL;
            }
        }

        // New call
        cv.put("new", Boolean.TRUE);
        // Call duration
        cv.put("duration", callDuration);
        // Call type
        cv.put("type", callLogType);
        // Call created DateTime
        cv.put("date", call.createdTs);

        // The Wi-Fi bit is applied after all branches, so it also reaches conference and park
        // entries whose mask was cleared. A plain voice call over Wi-Fi becomes 4 | 8 = 12.
        if (call.isVoWifiCall)
        {
            featuresMask = featuresMask | CallLog.Calls.FEATURES_WIFI;
        }

        Log.add(TAG, ": handleSCACallEndedHistory: featuresMask=", featuresMask);
        cv.put("features", featuresMask);

        Log.add(TAG, ": handleSCACallEndedHistory: adding call log to DB");
        // The second argument is true only in OTT app mode. Only a non-negative result, used as
        // the row id, triggers the history-added broadcast.
        long result = callHistoryDBFacade.addCallLogToDB(cv, (currentAppMode == AppMode.OTT));
        Log.add(TAG, ": handleSCACallEndedHistory: result=", result);

        // Signal the app that the call history was added, so its Calls tab lists it
        if (result >= 0)
        {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.meldevo.sdk.ACTION_CALL_HISTORY_ADDED");
            broadcastIntent.putExtra("EXTRA_PHONE_NUMBER", call.phoneNumber);
            broadcastIntent.putExtra("EXTRA_ROW_ID", result);
            broadcastIntent.setPackage(context.getPackageName());
            context.sendBroadcast(broadcastIntent);
        }

        // Signal notification for missed call
        if (isMissedCall)
        {
            // This refresh is sent for every missed call, whatever result the insert gave.
            Intent intent = new Intent();
            intent.setAction("com.oblafen.sdk.ACTION_NOTIFICATION_REFRESH_MISS_CALL");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    /**
     * Returns true only when the URI is non-empty, is more than a bare "sip:" or "tel:" in any
     * letter case, and parses to a non-empty username that does not start with "[". Any Throwable
     * from parsing is logged and gives false.
     */
    private boolean isCallLogUriValid(String uri)
    {
        boolean result = false;
        try
        {
            if (!TextUtils.isEmpty(uri))
            {
                if ("sip:".equalsIgnoreCase(uri) || "tel:".equalsIgnoreCase(uri))
                {
                    result = false;
                }
                else
                {
                    String username = new Uri(uri).getUsername();
                    if (!TextUtils.isEmpty(username))
                    {
                        if (!username.startsWith("["))
                        {
                            result = true;
                        }
                        else
                        {
                            result = false;
                        }
                    }
                }
            }
        }
        catch (Throwable ex)
        {
            Log.printStackTrace(ex);
        }
        return result;
    }

    /**
     * True when the number contains the park short code anywhere, not only as a prefix. An empty
     * number or an exception gives false. isCallParkRetrieve and isGroupCallPark follow the same
     * pattern with their own codes.
     */
    private boolean isCallPark(ScaCallLog call)
    {
        boolean isCallPark = false;
        try
        {
            if (!TextUtils.isEmpty(call.phoneNumber))
            {
                isCallPark = call.phoneNumber.contains(VerizonFACHelper.getCallParkShortCode());
            }
        }
        catch (Exception ex)
        {
            Log.printStackTrace(ex);
        }
        return isCallPark;
    }

    /**
     * The same substring test with the retrieve code. Retrieval is not among the types forced to
     * outgoing, so its log type follows the direction rules while its entry still gets a
     * placeholder label.
     */
    private boolean isCallParkRetrieve(ScaCallLog call)
    {
        boolean isCallParkRetrieve = false;
        try
        {
            if (!TextUtils.isEmpty(call.phoneNumber))
            {
                isCallParkRetrieve = call.phoneNumber.contains(VerizonFACHelper.getRetrieveCallParkShortCode());
            }
        }
        catch (Exception ex)
        {
            Log.printStackTrace(ex);
        }
        return isCallParkRetrieve;
    }

    /**
     * The telephony service decides this from the bound session id, so only calls that
     * onSessionStateChanged bound to a local session can count as conferences.
     */
    private boolean isConferenceCall(ScaCallLog call)
    {
        boolean isConferenceCall = false;
        try
        {
            if (!TextUtils.isEmpty(call.sessionId))
            {
                isConferenceCall = telService.isConferenceCall(call.sessionId);
            }
        }
        catch (Exception ex)
        {
            Log.printStackTrace(ex);
        }
        return isConferenceCall;
    }

    /**
     * The same substring test with the group park code. Because isCallPark is checked first in the
     * labelling branches, a number containing both codes gets the plain park label.
     */
    private boolean isGroupCallPark(ScaCallLog call)
    {
        boolean isGroupCallPark = false;
        try
        {
            if (!TextUtils.isEmpty(call.phoneNumber))
            {
                isGroupCallPark = call.phoneNumber.contains(VerizonFACHelper.getCallGroupParkShortCode());
            }
        }
        catch (Exception ex)
        {
            Log.printStackTrace(ex);
        }
        return isGroupCallPark;
    }

    /**
     * True when the number equals the voicemail short code or the local user's own username. A
     * null phoneNumber throws inside the try and is caught, giving false.
     */
    private boolean isVoicemailCall(ScaCallLog call)
    {
        boolean isVoicemailCall = false;
        try
        {
            Uri uri = new Uri(oblafenClientEnhanced.getLocalUserUri());
            if (call.phoneNumber.equals(VerizonFACHelper.getVoiceMailShortCode()) || uri.getUsername().equals(call.phoneNumber))
            {
                isVoicemailCall = true;
            }
        }
        catch (Exception ex)
        {
            Log.printStackTrace(ex);
        }
        return isVoicemailCall;
    }

    /**
     * This runs right after the history entry is written, so a later notification with the same
     * line or number starts a new call.
     */
    private void removeCall(ScaCallLog call)
    {
        callList.remove(call);
        Log.add(TAG + ": removeCall: callList.size=", callList.size());
    }

    /**
     * Refreshes a matched call from a new report of its line. The state and display name always
     * follow the line.
     */
    private void updateCall(ScaCallLog call, IBroadworksScaLine sharedCallAppearanceLine)
    {
        call.appearanceState = sharedCallAppearanceLine.appearanceState;
        call.networkDisplayName = sharedCallAppearanceLine.networkDisplayName;
        // A stored URI is replaced only while it is missing, a bare "sip:", or one starting with
        // "sip:[". Once a usable URI is stored, later lines with other URIs leave it unchanged,
        // and phoneNumber is recomputed from whichever URI is kept.
        if (call.uri == null || "sip:".equals(call.uri) || call.uri.startsWith("sip:["))
        {
            call.uri = sharedCallAppearanceLine.uri;
        }
        call.phoneNumber = new Uri(call.uri).getUsername();
        // sessionId always follows the line's value, null or empty included. An empty value makes
        // handleSCACallEndedHistory treat the call as remote unless onSessionStateChanged binds a
        // session again.
        call.sessionId = sharedCallAppearanceLine.sessionId;
        if (sharedCallAppearanceLine.appearanceState == IBroadworksScaLine.APPEARANCE_ACTIVE)
        {
            call.hasBeenActiveOnce = true;
            // startTs is only set the first time the call is seen active, so repeated active
            // updates do not reset the measured duration. createCall never sets startTs. A call
            // created directly in the active state keeps startTs at 0 and is logged with duration 0.
            if (call.startTs <= 0)
            {
                call.startTs = System.currentTimeMillis();
            }
        }
        // The direction is fixed by the first state that reveals it (alerting incoming,
        // progressing outgoing) and
        // is never overwritten afterwards. If the call never passes through either state,
        // direction stays null and the history logic treats it as outgoing.
        if (call.direction == null)
        {
            if (sharedCallAppearanceLine.appearanceState == IBroadworksScaLine.APPEARANCE_ALERTING)
            {
                call.direction = ScaCallLog.ScaCallDirection.INCOMING;
            }
            else if (sharedCallAppearanceLine.appearanceState == IBroadworksScaLine.APPEARANCE_PROGRESSING)
            {
                call.direction = ScaCallLog.ScaCallDirection.OUTGOING;
            }
        }
        Log.add(TAG + ": updateCall: callList.size=", callList.size());
    }

    // -------------------------------------------------------- CallSessionListener section: ---------------------------------------------------------------------

    @Override
    public void onDialingCommandWaiting(String sessionId, String digits)
    {
        // Nothing to do
    }

    /**
     * Reconciles callList with a full list of lines. Each line that is not idle or seized is
     * matched or created and collected, then every tracked call that was not collected is ended
     * and logged. A null notification or null lines change nothing.
     */
    public void onScaChanged(ISharedCallAppearance shareCallAppearance)
    {
        Log.add(TAG, ": onScaChanged=", shareCallAppearance);
        if (shareCallAppearance != null && shareCallAppearance.lines != null)
        {
            try
            {
                // Build currentCallList with remaining call in Sca call list
                List<ScaCallLog> currentCallList = new ArrayList<>(3);

                // Iterate all lines in sca service
                for (IBroadworksScaLine sharedCallAppearanceLine : shareCallAppearance.lines)
                {
                    // Idle and seized lines are not tracked
                    if (sharedCallAppearanceLine.appearanceState == IBroadworksScaLine.APPEARANCE_SEIZED || sharedCallAppearanceLine.appearanceState == IBroadworksScaLine.APPEARANCE_IDLE)
                    {
                        continue;
                    }

                    ScaCallLog call = null;

                    // Get the call with the same remote Uri username
                    String remoteUsername = new Uri(sharedCallAppearanceLine.uri).getUsername();
                    // Matching by remote username comes first and the line index is only the
                    // fallback. The same call can therefore move to another line and still keep
                    // its history flags. getCallByPhoneNumber uses equals, so only an identical
                    // stored number matches.
                    call = getCallByPhoneNumber(remoteUsername);

                    // Check if we know the call with the SCA phone number
                    if (call == null)
                    {
                        // We don't know this call, maybe we know this call with the line index
                        call = getCallByIndex(sharedCallAppearanceLine.lineIndex);
                    }
                    if (call == null)
                    {
                        Log.add(TAG, ": onScaChange: line=", sharedCallAppearanceLine.lineIndex, ", appearance=", sharedCallAppearanceLine.appearanceState);
                        // Create new Sca call
                        call = createCall(sharedCallAppearanceLine);
                        Log.add(TAG, ": onScaChange: call created: ", call.getDebug());
                    }
                    else
                    {
                        Log.add(TAG, ": onScaChange: line=", sharedCallAppearanceLine.lineIndex, ", appearance=", sharedCallAppearanceLine.appearanceState, ", ", call.getDebug());
                        // Update Sca call
                        updateCall(call, sharedCallAppearanceLine);
                        Log.add(TAG, ": onScaChange: call updated: ", call.getDebug());
                    }

                    // Add call to current active list
                    currentCallList.add(call);
                }

                // End all calls in CallList that are not active in the currentCallList
                int size = callList.size();
                Log.add(TAG, ": onScaChange: callList.size=", size);
                // Walking backward keeps the indexes still to be visited valid after removeCall
                // shifts the elements behind them.
                for (int i = size - 1; i > -1; i--)
                {
                    ScaCallLog call = callList.get(i);
                    // if Sca call not present in current sca current call list then handle call disconnection
                    if (!currentCallList.contains(call))
                    {
                        Log.add(TAG, ": onScaChange: Call not existing in Sca: ", call.getDebug());

                        // End call in callList
                        call.endTs = System.currentTimeMillis();
                        // Log Sca call ended in history list
                        handleSCACallEndedHistory(call);
                        // Remove call
                        removeCall(call);
                    }
                }

                // Only the local list is cleared; callList keeps the calls still present.
                currentCallList.clear();
            }
            catch (Exception ex)
            {
                // A failure stops the pass. Calls not yet examined stay in callList and are
                // checked again on the next notification.
                Log.printStackTrace(ex);
            }
        }
    }

    /**
     * Enriches a call already tracked from line notifications with data from its local session,
     * and never creates a call. A session id that telService cannot resolve is ignored.
     */
    @Override
    public void onSessionStateChanged(String sessionId, CallProperties oldSessionState, CallProperties newSessionState)
    {
        Log.add(TAG, ": onSessionStateChanged: sessionId=", sessionId);

        BroadworksSca sca = oblafenClientEnhanced.getBroadworksSca();
        Log.add(TAG, ": onSessionStateChanged: isScaNotifyEnabled=", sca.isScaNotifyEnabled());

        MMtelSession session = telService.getSessionWithId(sessionId);
        Log.add(TAG, ": onSessionStateChanged: session=", session);
        if (session == null)
        {
            return;
        }

        // The line index is used only as the fallback when no call matches the remote username.
        int lineIndex = sca.getScaLineIndex(sessionId);

        // Check if we know the call with the SCA phone number
        ScaCallLog sharedCall = null;
        String remoteUsername = new Uri(session.getRemoteURI()).getUsername();
        sharedCall = getCallByPhoneNumber(remoteUsername);
        if (sharedCall == null)
        {
            // We don't know this call, maybe we know this call with the line index
            sharedCall = getCallByIndex(lineIndex);
        }

        if (sharedCall != null)
        {
            Log.add(TAG, ": onSessionStateChanged: scaCall found: ", sharedCall.getDebug());
            // A call already bound to a different session is left alone, so a second session
            // reaching the same number or line cannot take it over. A null or equal sessionId
            // passes and gets bound.
            if (sharedCall.sessionId != null && !sharedCall.sessionId.equals(sessionId))
            {
                return;
            }
            sharedCall.sessionId = sessionId;

            CallState sessionState = session.getState();

            // The flag is only ever set and never cleared, so a later non-active state keeps the
            // call counted as answered.
            if (session.hasBeenActive() || sessionState == CallState.STATE_ACTIVE)
            {
                sharedCall.hasBeenActiveOnce = true;
            }
            // The session's URI and display name override those from the line. The next updateCall
            // resets the display name from the line but keeps this URI unless it is empty, a bare
            // "sip:" or starts with "sip:[".
            sharedCall.uri = session.getRemoteURI();
            sharedCall.networkDisplayName = session.getRemoteDisplayName();

            // isVideoActive is set only in this method. Video is therefore recorded only for
            // locally bound calls and reflects the last session callback.
            sharedCall.isVideoActive = session.isVideoActive();

            Log.add(TAG, ": onSessionStateChanged: sessionState=", sessionState, ", call updated to: ", sharedCall.getDebug());
        }
    }

    // ----------------------------------------------- End of CallSessionListener section: ----------------------------------------------------------------------

    public void updateCallToRejected(String phoneNumber)
    {
        // Marks as rejected the first tracked call whose sessionId equals the argument, at most
        // one call. A call that also went active is still logged as answered, since
        // hasBeenActiveOnce is checked first. A null argument throws NullPointerException.
        Log.add(TAG, ": updateCallToRejected: sessionId=", phoneNumber);
        for (ScaCallLog call : callList)
        {
            Log.add(TAG, ": updateCallToRejected: call.phoneNumber=", call.phoneNumber);
            if (phoneNumber.equals(call.sessionId))
            {
                Log.add(TAG, ": updateCallToRejected: updating call");
                call.rejected = true;
                break;
            }
        }
    }
}
