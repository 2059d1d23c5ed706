/*
 * Records finished calls in the call-history database and announces each saved row and each missed
 * call through package-scoped broadcasts. Two paths feed it: the end of a local session arrives
 * through handleLocalCallEndedHistory, while shared-call-appearance snapshots arrive through
 * onScaChanged. onScaChanged keeps callList in step with the lines it reports and records every
 * tracked entry that drops out of a snapshot. onSessionStateChanged links a local session to a
 * tracked entry so that both paths can find it by session id. When SCA notify is enabled and a
 * local session matches a tracked entry, the local path returns early, so only the SCA path
 * records that call.
 */
package com.meldevo.oblafen.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.text.TextUtils;

import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.nexosmodel.R;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;
import com.meldevo.utils.VerizonFACHelper;

import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenClient;
import oblafen.OblafenManager;
import oblafen.Uri;
import oblafen.callhistory.CallHistoryRecord;
import oblafen.callhistory.ScaCallLog;
import oblafen.callhistory.db.CallHistoryDBFacade;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.mmtel.CallProperties;
import oblafen.mmtel.CallSessionListener;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;
import oblafen.service.controllers.OblafenController;
import oblafen.settings.AppMode;
import oblafen.settings.PreferencesController;
import oblafen.telephony.BroadworksSca;
import oblafen.telephony.BroadworksScaListener;
import oblafen.telephony.EnhancedCallLogManager;
import oblafen.telephony.IBroadworksScaLine;
import oblafen.telephony.ISharedCallAppearance;
import oblafen.telephony.TelephonyService;

/**
 * This class adds the Call History to the database when a call ends.
 * -It implements the Call SCA
 *
 */
public class EnhancedCallLogManagerImpl implements CallSessionListener,
        EnhancedCallLogManager,
        BroadworksScaListener
{
    private String TAG = "EnhancedCallLogManagerImpl";

    /**
     * Kept from the constructor but not read by any method here.
     */
    private OblafenManager oblafenManager;
    private OblafenClientImpl oblafenClient;
    private TelephonyService telService;
    private Context context;

    /**
     * Looks up the first contact for a stripped number, so each saved record can carry cached
     * contact data.
     */
    private ContactsDBFacade contactDBFacade ;

    /**
     * Calls currently reported by the SCA. createCall adds entries, onScaChanged removes them once
     * a snapshot no longer includes them, and every lookup helper scans this list in order and
     * returns the first match. The 3 is only an initial capacity, and the list grows past it.
     */
    private List<ScaCallLog> callList = new ArrayList<>(3);

    /**
     * Registers for session events in every case, but for SCA snapshots only when an SCA object
     * exists at construction time. Without it, onScaChanged is never wired up and callList stays
     * empty, so every local call is recorded by the local path.
     */
    public EnhancedCallLogManagerImpl(OblafenManager oblafenManager, OblafenClientImpl oblafenClient,
                                      TelephonyService telService)
    {

        Log.addLog(TAG + ": <INIT>");
        this.oblafenManager = oblafenManager;

        this.oblafenClient = oblafenClient;
        context = oblafenClient.getContext();

        contactDBFacade = new ContactsDBFacade(context);

        this.telService = telService;

        this.telService.addCallSessionListener(this);
        if(oblafenClient.getBroadworksSca() != null)
        {
            oblafenClient.getBroadworksSca().addListener(this);
        }

    }


    /**
     * Builds a tracked entry from a line seen for the first time and appends it to callList. An
     * alerting line becomes INCOMING, a progressing line becomes OUTGOING, and any other state
     * leaves direction null so updateCall can set it later. A line already active at creation is
     * stamped with its start time and marked as answered at once.
     */
    private ScaCallLog createCall(IBroadworksScaLine line)
    {
        ScaCallLog call = new ScaCallLog();
        call.networkDisplayName = line.networkDisplayName;
        call.uri = line.uri;
        call.lineIndex = line.lineIndex;
        call.createdTs = System.currentTimeMillis();

        call.appearanceState = line.appearanceState;
        call.sessionId = line.sessionId;
        if (line.appearanceState == IBroadworksScaLine.APPEARANCE_ACTIVE)
        {
            call.hasBeenActiveOnce = true;
            if (call.startTs <= 0) call.startTs = System.currentTimeMillis();
        }

        if (call.appearanceState == IBroadworksScaLine.APPEARANCE_ALERTING)
            call.direction = ScaCallLog.ScaCallDirection.INCOMING;
        else if (call.appearanceState == IBroadworksScaLine.APPEARANCE_PROGRESSING)
            call.direction = ScaCallLog.ScaCallDirection.OUTGOING;

        // phoneNumber is the user part of the line URI. Every later number lookup compares against
        // this value.
        call.phoneNumber = new Uri(call.uri).getUsername();

        callList.add(call);

        Log.add(TAG + ": createCall: callList.size=", callList.size());

        return call;
    }

    /**
     * Used as the fallback when no number matches. It returns the first entry whose line index
     * equals the given index, or null.
     */
    private ScaCallLog getCallByIndex(int index)
    {
        Log.add(TAG, ": getCallByIndex: lineIndex=", index);

        for(ScaCallLog call : callList)
        {
            Log.add(TAG, ": getCallByIndex: call.lineIndex=", call.lineIndex);

            if(call.lineIndex == index)
            {
                Log.add(TAG, ": getCallByIndex: return call");
                return call;
            }
        }

        Log.add(TAG, ": getCallByIndex: return null");
        return null;
    }

    /**
     * Matching depends on which side is shorter. A stored four-digit number matches when the query
     * contains it: stored "1234" matches the query "+15551231234". Any other stored number matches
     * when it contains the query: stored "5551231234" matches "1231234". An empty query therefore
     * matches the first stored number that is not four digits long.
     */
    private ScaCallLog getCallByPhoneNumber(String phoneNumber)
    {
        Log.add(TAG, ": getCallByPhoneNumber: phoneNumber=", phoneNumber);

        for(ScaCallLog call : callList)
        {
            Log.add(TAG, ": getCallByPhoneNumber: call.phoneNumber=", call.phoneNumber);

            if(call.phoneNumber.length() == 4)
            {
                Log.add(TAG, ": getCallByPhoneNumber: sca call is 4 digit");
                if(phoneNumber.contains(call.phoneNumber))
                {
                    Log.add(TAG, ": getCallByPhoneNumber: return call");
                    return call;
                }
            }
            else
            {
                if (call.phoneNumber.contains(phoneNumber))
                {
                    Log.add(TAG, ": getCallByPhoneNumber: return call");
                    return call;
                }
            }
        }

        Log.add(TAG, ": getCallByPhoneNumber: return null");
        return null;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null id matches the first entry that has no
     * session id yet.
     */
    private ScaCallLog getCallBySessionId(String sessionId)
    {
        Log.add(TAG, ": getCallBySessionId: sessionId=", sessionId);

        for(ScaCallLog call : callList)
        {
            Log.add(TAG, ": getCallBySessionId: call.sessionId=", call.sessionId);

            if(TextUtils.equals(sessionId, call.sessionId))
            {
                Log.add(TAG, ": getCallBySessionId: return call");
                return call;
            }
        }

        Log.add(TAG, ": getCallBySessionId: return null");
        return null;
    }

    /**
     * Records one SCA entry that has just left the snapshot. It does nothing when SCA notify is
     * off, when the URI fails isCallLogUriValid, or when the number is a filtered double-star
     * code. Otherwise it saves the record and broadcasts the result.
     */
    private void handleSCACallEndedHistory(ScaCallLog call)
    {
        Log.add(TAG, ": handleSCACallEndedHistory: call=", call.getDebug());

        boolean isScaEnabled = oblafenClient.getBroadworksSca().isScaNotifyEnabled();

        Log.add(TAG + ": handleSCACallEndedHistory: isScaEnabled=", isScaEnabled);

        if(!isScaEnabled)
        {
            return;
        }

        Log.add(TAG + ": handleSCACallEndedHistory: HANDLING REMOTE ONLY");

        // Rejects entries whose URI has no usable user part, so placeholder lines never reach the
        // call log.
        if(!isCallLogUriValid(call.uri))
        {
            Log.add(TAG, ": handleSCACallEndedHistory: ignore this call, the uri does not seem valid");
            return;
        }

        Log.add(TAG, ": handleSCACallEndedHistory: call.uri=", call.uri,
                " call.direction=", call.direction,
                " call.hasBeenActiveOnce=", call.hasBeenActiveOnce);

        CallHistoryRecord callHistoryRecord ;

        // status only feeds the log line written after the save. isMissedCall drives both the
        // record and the missed-call broadcasts.
        String status = null;
        boolean isMissedCall = false;

        // check if it's conference call
        boolean isConferenceCall = isConferenceCall(call);

        // An empty session id means no local session was ever linked to this entry, so the call
        // happened on another device sharing the line. Under both branches only an incoming entry
        // that never became active counts as missed. An outgoing call that was never answered is
        // still not missed.
        if (TextUtils.isEmpty(call.sessionId))
        {
            Log.add(TAG, ": handleSCACallEndedHistory: is not local call");

            if (call.direction == ScaCallLog.ScaCallDirection.INCOMING)
            {
                if (call.hasBeenActiveOnce)
                {
                    status = "incoming remote activated call";
                    isMissedCall = false;
                }
                else
                {
                    status = "incoming remote missed call";
                    isMissedCall = true;
                }
            }
            else
            {
                if (call.hasBeenActiveOnce)
                {
                    status = "outgoing remote activated call";
                    isMissedCall = false;
                }
                else
                {
                    status = "outgoing remote no answered call";
                    isMissedCall = false;
                }
            }
        }
        else
        {
            Log.add(TAG, ": handleSCACallEndedHistory: is local call, sessionId=", call.sessionId);

            if (call.direction == ScaCallLog.ScaCallDirection.INCOMING)
            {
                if (call.hasBeenActiveOnce)
                {
                    status = "incoming local activated call";
                    isMissedCall = false;
                }
                else
                {
                    status = "incoming local missed call";
                    isMissedCall = true;
                }
            }
            else
            {
                if (call.hasBeenActiveOnce)
                {
                    status = "outgoing local activated call";
                    isMissedCall = false;
                }
                else
                {
                    status = "outgoing local not answered call";
                    isMissedCall = false;
                }
            }
        }


        Log.add(TAG, ": handleSCACallEndedHistory: save using callHistoryRecord: isMissedCall=", isMissedCall,
                " isConferenceCall=", isConferenceCall);

        // The display name goes into the Uri along with the URI, and the user part is then
        // stripped by NumberUtils. The record and the contact lookup both use this stripped
        // number.
        String number = NumberUtils.getFormattedNumberStripped(new Uri(call.uri, call.networkDisplayName).getUsername());

        Log.add(TAG + ": handleSCACallEndedHistory: number=", number);

        // DO NOT add log if double star (except the anonymous call short code)
        if (number != null && number.startsWith("**")
                && !number.startsWith(VerizonFACHelper.getAnonymousCallShortCode(FlavorConfig.isVerizonBD || FlavorConfig.isVerizonOneTalk|| FlavorConfig.isVerizonV4BSdk)))
        {
            Log.addLog(TAG, ": handleSCACallEndedHistory: double star code ignore: number=", number);
            return;
        }

        boolean isEmergencyCall = NumberUtils.isEmergencyCall(number);
        Log.add(TAG + ": handleSCACallEndedHistory: isEmergencyCall=" + isEmergencyCall);

        // Looks up the contact and the own URI now, so CallHistoryRecord can fill its cached name
        // and number-type fields before the save.
        DBContactPhoneEntry contactEntry = contactDBFacade.getFirstContactFoundWithNumber(number);
        String myselfUri = OblafenController.getInstance().getMyselfUri(OblafenController.getCurrentOblafenClientId());
        Log.add(TAG + ": handleSCACallEndedHistory: myselfUri=", myselfUri);
        callHistoryRecord = new CallHistoryRecord(context, call, contactEntry, isMissedCall, isConferenceCall, isEmergencyCall, myselfUri);

        Log.addLog(TAG, ": handleSCACallEndedHistory: saveToDataBase");
        // Writes through the currently selected client rather than the oblafenClient field. The
        // returned row id decides whether the history-added broadcast goes out.
        long rowIdAdded = saveToDataBase(OblafenController.getCurrentOblafenClient(), callHistoryRecord);

        Log.add(TAG + ": handleSCACallEndedHistory: rowIdAdded=", rowIdAdded, " status=", status);
        // The same Intent is sent twice: first to the SDK action, then retargeted to the app
        // action. It keeps the package restriction set before the first send.
        if(isMissedCall)
        {
            // send broadcast to sdk
            Log.add(TAG, ": handleSCACallEndedHistory: isMissedCall, sending broadcast to sdk");
            Intent intent = new Intent();
            intent.setAction("com.oblafen.sdk.ACTION_NOTIFICATION_REFRESH_MISS_CALL");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);

            // send broadcast to OblaFen App
            Log.add(TAG, ": handleSCACallEndedHistory: isMissedCall, sending broadcast to app");
            intent.setAction("com.meldevo.beam.ACTION_NEW_MISS_CALL");
            context.sendBroadcast(intent);
        }

        // A negative row id means nothing was inserted, so listeners are only told about rows that
        // exist, with both the number and the row id attached.
        if (rowIdAdded >= 0)
        {
            Log.addLog(TAG, ": handleSCACallEndedHistory: Call history added, sending broadcast");
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.meldevo.sdk.ACTION_CALL_HISTORY_ADDED");
            broadcastIntent.putExtra("EXTRA_PHONE_NUMBER", callHistoryRecord.number);
            broadcastIntent.putExtra("EXTRA_ROW_ID", rowIdAdded);
            broadcastIntent.setPackage(context.getPackageName());
            context.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Returns true only for a non-empty URI that is not a bare "sip:" or "tel:" and whose user
     * part is non-empty and does not begin with "[". Any error while parsing counts as invalid.
     */
    private boolean isCallLogUriValid(String uri)
    {
        try
        {
            if (!TextUtils.isEmpty(uri))
            {
                if ("sip:".equalsIgnoreCase(uri) || "tel:".equalsIgnoreCase(uri))
                {
                    return false;
                }

                String username = new Uri(uri).getUsername();
                if (!TextUtils.isEmpty(username))
                {
                    return !username.startsWith("[");
                }
            }
        }
        catch (Throwable e)
        {
            Log.printStackTrace(e);
        }

        return false;
    }

    /**
     * Only entries linked to a local session can be conferences. A remote-only entry, or a failed
     * lookup, yields false.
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
        catch (Exception e)
        {
            Log.printStackTrace(e);
        }
        return isConferenceCall;
    }

    private void removeCall(ScaCallLog call)
    {
        callList.remove(call);

        Log.add(TAG + ": removeCall: callList.size=", callList.size());
    }

    /**
     * Builds the ContentValues for one history row and inserts it. The row-id fields come from
     * CallHistoryDBFacade for the given client id. Branch-specific keys are added next, then the
     * common keys. Returns the facade's row id, and callers treat any negative value as failure.
     */
    private long saveToDataBase(OblafenClient oblafenClient, CallHistoryRecord record)
    {
        Log.addLog(TAG, ": saveToDataBase: number=", record.number, " record.sessionId=", record.sessionId);

        CallHistoryDBFacade callHistoryDBFacade = new CallHistoryDBFacade(context);

        ContentValues values = new ContentValues();

        values = callHistoryDBFacade.getContentValuesForRowId(values, oblafenClient.getOblafenClientId());

        // conference calls keep this flag set
        boolean isVoicemailTypeNative = true;

        if (record.isConferenceCall)
        {
            Log.addLog(TAG, ": saveToDataBase: isConferenceCall");

            values.put("type", CallLog.Calls.OUTGOING_TYPE);
            values.put("name", context.getString(R.string.line_conference));
            values.put("numbertype", record.cacheNumberType);

            values.put("extra_content", "extra_conference_call");
            values.put("call_id", record.sessionId);
        }
        else
        {
            // The app mode comes from the "V4B_APP_MODE" preference and defaults to OTT when
            // unset.
            boolean isOTTMode = false;

            if (AppMode.create(PreferencesController.getPreference(context, "V4B_APP_MODE", AppMode.STR_APP_MODE_OTT)) == AppMode.OTT)
            {
                isOTTMode = true;
            }

            // The flag is true only for a voicemail-type record outside OTT mode. For example, a
            // VOICEMAIL_TYPE record in a non-OTT mode gets extra_content "voicemail", while the
            // same record in OTT mode does not.
            isVoicemailTypeNative = record.type == CallLog.Calls.VOICEMAIL_TYPE && !isOTTMode;
            if (isVoicemailTypeNative)
            {
                Log.addLog(TAG, ": saveToDataBase: isVoicemailTypeNative");
                values.put("extra_content", "voicemail");
            }

            // An empty cached name leaves "name" out, unlike the conference branch, which always
            // writes the conference label.
            if (!TextUtils.isEmpty(record.cachedName))
            {
                values.put("name", record.cachedName);
            }
            values.put("numbertype", record.cacheNumberType);

            values.put("call_id", record.sessionId);

            // Stores both a display-formatted copy and a normalized copy of the same number,
            // derived from record.number.
            values.put("formatted_number", NumberUtils.getFormattedPhoneNumberForUx(record.number));
            values.put("normalized_number", NumberUtils.normalizeNumber(record.number));
        }
        // Photo and lookup columns are written only when the isVerizonBD flavor flag is set.
        if (FlavorConfig.isVerizonBD)
        {
            values.put("photo_id", record.cachedPhotoId);
            values.put("lookup_uri", record.cachedLookupUri);
            values.put("photo_uri", record.cachedPhotoUri);
        }

        // Placed after both branches so that "emergency" replaces any "voicemail" or conference
        // marker in extra_content.
        if (record.isEmergencyCall)
        {
            values.put("extra_content", "emergency");
        }

        values.put("extra_is_custom_contact", record.cachedCustomContact);
        // Every inserted row starts flagged as new.
        values.put("new", true);

        values.put("number", record.number);
        values.put("duration", record.duration);
        values.put("type", record.type);
        values.put("date", record.date);

        values.put("lookup_uri", record.cachedLookupUri);

        Log.addLog(TAG, ": saveToDataBase: number=", record.number,
                " cachedName=", record.cachedName,
                " type=", record.type);

        return callHistoryDBFacade.addCallLogToDB(values, isVoicemailTypeNative);
    }

    /**
     * Merges a fresh snapshot line into an existing entry. The state and display name are always
     * replaced. The URI is replaced only while the stored one is null, a bare "sip:", or starts
     * with "sip:[", so the first usable URI is kept. A non-null line session id replaces the
     * stored one, while a null line session id leaves it unchanged.
     */
    private void updateCall(ScaCallLog call, IBroadworksScaLine line)
    {
        call.appearanceState = line.appearanceState;
        call.networkDisplayName = line.networkDisplayName;

        if(call.uri == null ||
                "sip:".equals(call.uri) ||
                call.uri.startsWith("sip:["))
        {
            call.uri = line.uri;
        }

        // Recomputed after a possible URI change, so number lookups follow the kept URI.
        call.phoneNumber = new Uri(call.uri).getUsername();

        if(line.sessionId != null)
        {
            call.sessionId = line.sessionId;
        }

        // hasBeenActiveOnce only ever goes from false to true; startTs is stamped the first time
        // the line is seen active.
        if(line.appearanceState == IBroadworksScaLine.APPEARANCE_ACTIVE)
        {
            call.hasBeenActiveOnce = true;
            if (call.startTs <= 0) call.startTs = System.currentTimeMillis();
        }

        // Direction is fixed the first time an alerting or progressing state is seen. Later
        // states, such as going from progressing to active, leave it unchanged.
        if(call.direction == null)
        {
            if (line.appearanceState == IBroadworksScaLine.APPEARANCE_ALERTING)
                call.direction = ScaCallLog.ScaCallDirection.INCOMING;
            else if (line.appearanceState == IBroadworksScaLine.APPEARANCE_PROGRESSING)
                call.direction = ScaCallLog.ScaCallDirection.OUTGOING;
        }

        Log.add(TAG + ": updateCall: callList.size=", callList.size());
    }

    /**
     * Called when a local session ends and synchronized on this instance. It defers to the SCA
     * path when SCA notify is on and the session matches a tracked entry. Otherwise it skips calls
     * accepted as CS calls and filtered double-star codes, and saves and broadcasts everything
     * else, mirroring handleSCACallEndedHistory.
     */
    @Override
    public synchronized void handleLocalCallEndedHistory(MMtelSession session, boolean isMissedCall)
    {
        Log.addLog(TAG + ": handleLocalCallEndedHistory: session=", session, ", isMissedCall=", isMissedCall);

        boolean isScaEnabled = false;
        BroadworksSca sca = oblafenClient.getBroadworksSca();
        if(sca != null)
        {
            isScaEnabled = sca.isScaNotifyEnabled();
        }

        Log.add(TAG + ": handleLocalCallEndedHistory: isScaEnabled=", isScaEnabled);


        boolean shouldBeHandledBySca = false;

        // Looks up by session id first, since onSessionStateChanged links that id. If that fails
        // it falls back to the remote number, using the same matching rules as
        // getCallByPhoneNumber.
        ScaCallLog call = getCallBySessionId(session.getSessionId());
        if(call == null)
        {
            String phoneNumber = new Uri(session.getRemoteURI(), session.getRemoteDisplayName()).getUsername();
            call = getCallByPhoneNumber(phoneNumber);
        }

        if(call != null)
        {
            shouldBeHandledBySca = true;
        }

        Log.add(TAG + ": handleLocalCallEndedHistory: shouldBeHandledBySca=", shouldBeHandledBySca);

        // Both conditions are needed. With SCA notify off the SCA path returns at once, so a local
        // call must still be recorded here even when it matches a tracked entry.
        if(isScaEnabled && shouldBeHandledBySca)
        {
            return;
        }

        Log.add(TAG + ": handleLocalCallEndedHistory: HANDLING LOCAL ONLY");

        boolean hasBeenActivated = session.hasBeenActive();
        boolean isIncoming = session.isIncoming();
        long activeTimeStamp = session.getActiveTimestamp();
        boolean isInitiatedAsVideoCall = session.isInitiatedAsVideoCall();
        String remoteUri = session.getRemoteURI();

        Log.add(TAG + ": handleLocalCallEndedHistory: hasBeenActivated=", hasBeenActivated,
                ", isIncoming=", isIncoming,
                ", activeTimeStamp=", activeTimeStamp,
                ", isInitiatedAsVideoCall=", isInitiatedAsVideoCall,
                ", remoteUri=", remoteUri);

        // A call accepted as a CS call is never written, and this check runs before any conference
        // lookup or contact query.
        if(session.isAcceptedAsCsCall())
        {
            Log.add(TAG +": handleLocalCallEndedHistory: this call has been accepted as CS, do not add it to the call log");
            return;
        }

        boolean isConferenceCall = false;
        try
        {
            // A remote URI containing "confserver", in any letter case, also counts as a
            // conference when the telephony service does not report one. An error during the check
            // leaves the value false.
            if (telService.isConferenceCall(session.getSessionId()) ||
                    (session.getRemoteURI() != null && session.getRemoteURI().toLowerCase().contains("confserver")))
            {
                isConferenceCall = true;
            }
        }
        catch (Throwable throwable)
        {
            Log.printStackTrace(throwable);
        }

        String status = null;

        CallHistoryRecord callHistoryRecord;


        // Only an incoming call that never became active can be labeled missed, and even then only
        // when the caller passes isMissedCall. The caller's flag is used unchanged for the record
        // and the broadcasts.
        if (isIncoming)
        {
            if (hasBeenActivated)
            {
                status = "incoming activated call";
            }
            else
            {
                if (isMissedCall) status = "incoming missed call";
                else status = "incoming not answered call";
            }
        }
        else
        {
            if (hasBeenActivated)
            {
                status = "outgoing activated call";

            }
            else
            {
                status = "outgoing not answered call";
            }
        }

        Log.add(TAG + ": handleLocalCallEndedHistory: isMissedCall=", isMissedCall, " isConferenceCall=", isConferenceCall);

        String number = NumberUtils.getFormattedNumberStripped(new Uri(session.getRemoteURI(), session.getRemoteDisplayName()).getUsername());

        Log.add(TAG + ": handleLocalCallEndedHistory: number=", number);

        // DO NOT add log if double star (except the anonymous call short code)
        if (number != null && number.startsWith("**")
                && !number.startsWith(VerizonFACHelper.getAnonymousCallShortCode(FlavorConfig.isVerizonBD || FlavorConfig.isVerizonOneTalk|| FlavorConfig.isVerizonV4BSdk)))
        {
            Log.addLog(TAG, ": handleLocalCallEndedHistory: double star code ignore: number=", number);
            return;
        }
        DBContactPhoneEntry contactEntry = contactDBFacade.getFirstContactFoundWithNumber(number);
        String myselfUri = OblafenController.getInstance().getMyselfUri(OblafenController.getCurrentOblafenClientId());
        Log.add(TAG + ": handleLocalCallEndedHistory: myselfUri=", myselfUri);
        // Unlike the SCA path, this constructor takes no emergency flag, so the record decides it
        // from the session itself.
        callHistoryRecord = new CallHistoryRecord(context, session, contactEntry, isMissedCall, isConferenceCall, myselfUri);

        Log.addLog(TAG, ": handleLocalCallEndedHistory: saveToDataBase");
        long rowIdAdded = saveToDataBase(OblafenController.getCurrentOblafenClient(), callHistoryRecord);

        Log.add(TAG + ": handleLocalCallEndedHistory: rowIdAdded=", rowIdAdded, " status=", status);
        // Sends the same two missed-call broadcasts as the SCA path, again reusing one Intent for
        // both actions.
        if(isMissedCall)
        {
            // send broadcast to sdk
            Log.add(TAG, ": handleLocalCallEndedHistory: isMissedCall: send broadcast to sdk");
            Intent intent = new Intent();
            intent.setAction("com.oblafen.sdk.ACTION_NOTIFICATION_REFRESH_MISS_CALL");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);

            // send broadcast to OblaFen App
            Log.add(TAG, ": handleLocalCallEndedHistory: isMissedCall: send broadcast to app");
            intent.setAction("com.meldevo.beam.ACTION_NEW_MISS_CALL");
            context.sendBroadcast(intent);
        }

        // Announces the new row only on a non-negative row id.
        if (rowIdAdded >= 0)
        {
            Log.addLog(TAG, ": handleLocalCallEndedHistory: sending broadcast");
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.meldevo.sdk.ACTION_CALL_HISTORY_ADDED");
            broadcastIntent.putExtra("EXTRA_PHONE_NUMBER", callHistoryRecord.number);
            broadcastIntent.putExtra("EXTRA_ROW_ID", rowIdAdded);
            broadcastIntent.setPackage(context.getPackageName());
            context.sendBroadcast(broadcastIntent);
        }
    }

    /************************************************************************************************************
     Listener implementations
     ************************************************************************************************************/

    @Override
    public void onDialingCommandWaiting(String sessionId, String nextCommand)
    {
        Log.add(TAG, ": onDialingCommandWaiting: sessionId=" + sessionId + ", nextCommand=" + nextCommand);
    }

    /**
     * Reconciles callList with one SCA snapshot in two passes. First every line that is neither
     * seized nor idle is matched by number, then by index, and is either created or updated and
     * collected. Then any tracked entry not collected in this pass is treated as ended: it is
     * stamped, recorded and removed.
     */
    @Override
    public void onScaChanged(ISharedCallAppearance sca)
    {
        Log.add(TAG, ": onScaChanged: sca=", sca);

        if(sca == null || sca.lines == null)
        {
            return;
        }

        try
        {
            Log.add(TAG, ": onScaChanged: sca.lines.size=", sca.lines.length);

            ScaCallLog call = null;
            List<ScaCallLog> copyList = new ArrayList<>(3);

            for (IBroadworksScaLine line : sca.lines)
            {
                // Seized and idle lines carry no call, so they are never collected, and the entry
                // tied to such a line ends in the second pass.
                if (line.appearanceState != IBroadworksScaLine.APPEARANCE_SEIZED &&
                        line.appearanceState != IBroadworksScaLine.APPEARANCE_IDLE)
                {
                    String phoneNumber = new Uri(line.uri).getUsername();

                    call = getCallByPhoneNumber(phoneNumber);
                    if (call == null)
                    {
                        call = getCallByIndex(line.lineIndex);
                    }

                    if (call == null)
                    {
                        Log.add(TAG, ": onScaChange: line=", line.lineIndex, ", appearance=", line.appearanceState);

                        call = createCall(line);
                        Log.add(TAG, ": onScaChange: call created: ", call.getDebug());
                    }
                    else
                    {
                        Log.add(TAG, ": onScaChange: line=", line.lineIndex, ", appearance=", line.appearanceState,
                                ", ", call.getDebug());
                        updateCall(call, line);
                        Log.add(TAG, ": onScaChange: call updated: ", call.getDebug());
                    }

                    // Entries created in this pass are collected as well, so the removal pass
                    // keeps them.
                    copyList.add(call);
                }
            }

            final int size = callList.size();

            Log.add(TAG, ": onScaChange: callList.size=", size);

            // calls no longer reported by the SCA have ended
            for (int i = size - 1; i > -1; i--)
            {
                call = callList.get(i);
                if (!copyList.contains(call))
                {
                    Log.add(TAG, ": onScaChange: Call not existing in Sca: ", call.getDebug());

                    // endTs must be set before handleSCACallEndedHistory builds the record from
                    // this entry.
                    call.endTs = System.currentTimeMillis();

                    handleSCACallEndedHistory(call);
                    removeCall(call);
                }
            }

            copyList.clear();
        }
        catch (Exception e)
        {
            Log.printStackTrace(e);
        }
    }

    /**
     * Links a local session to a tracked SCA entry, which is what lets handleLocalCallEndedHistory
     * later find it by session id and defer. The update only runs when an SCA object exists and
     * the session is known to the telephony service.
     */
    @Override
    public void onSessionStateChanged(String sessionId, CallProperties newCallProperties, CallProperties oldCallProperties)
    {
        Log.add(TAG, ": onSessionStateChanged: sessionId=", sessionId,
                " newCallProperties=", newCallProperties,
                " oldCallProperties=", oldCallProperties);

        BroadworksSca sca = oblafenClient.getBroadworksSca();
        if(sca != null)
        {
            // An unknown sessionId has no session, so nothing is updated for it.
            MMtelSession session = telService.getSessionWithId(sessionId);
            if(session == null)
            {
                return;
            }
            // The SCA line index serves only as a fallback when no entry matches the session's
            // remote number.
            int index = sca.getScaLineIndex(sessionId);

            ScaCallLog call = getCallByPhoneNumber(new Uri(session.getRemoteURI()).getUsername());
            if(call == null)
            {
                call = getCallByIndex(index);
            }

            if(call != null)
            {
                Log.add(TAG, ": onSessionStateChanged: scaCall found: ", call.getDebug());

                // An entry already linked to a different session is left untouched, so one entry
                // is never reassigned between sessions.
                if(call.sessionId == null || call.sessionId.equals(sessionId))
                {
                    call.sessionId = sessionId;

                    CallState sessionState = session.getState();
                    // A session counts as answered once it has ever been active or is active now.
                    // The flag is only ever set to true here, and that later makes the SCA path
                    // record the call as activated rather than missed.
                    if(session.hasBeenActive() || sessionState == CallState.STATE_ACTIVE)
                    {
                        call.hasBeenActiveOnce = true;
                    }
                    
                    // The session's URI and display name replace the line values, so later number
                    // lookups and the saved record use the session's view of the remote party.
                    call.uri = session.getRemoteURI();
                    call.networkDisplayName = session.getRemoteDisplayName();

                    Log.add(TAG, ": onSessionStateChanged: sessionState=", sessionState, ", call updated to: ",
                            call.getDebug());
                }
            }
        }
    }
}
