/*
 * Connects the app's telephony interface to a native call stack. Most methods log their arguments,
 * call a native method and turn the result into an MMtelSession, an enum or a flag. Outgoing calls
 * go through makeCallInternal, which merges a one-shot privacy setting, the caller's SIP headers
 * and the configured number conversion table before the native call, then binds the new session to
 * its MDN client. The native side reports back through onTelephonyStateChanged and
 * onCallStateChanged, which apply the incoming-call rejection rules, start and stop the outgoing
 * ring tone, keep the inherited activeCalls list up to date and notify listeners. State shared
 * across calls includes the pending privacy mode, the conversion table, the per-client callback
 * map, the dialog info array and the set of sessions whose remote video output is already set;
 * nativeAttach in the constructor pairs with nativeDetach in release.
 */
package com.meldevo.oblafen.telephony;

import android.content.ComponentName;
import android.content.Context;
import android.media.AsyncPlayer;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.media.VideoOut;
import com.meldevo.oblafen.OblafenClientAbstract;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.OblafenManagerImpl;
import com.meldevo.oblafen.mmtel.MMtelSessionImpl;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;
import com.meldevo.utils.PhoneUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.OblafenManager;
import oblafen.Uri;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallState;
import oblafen.mmtel.DTMFKey;
import oblafen.mmtel.MMtelSession;
import oblafen.multimdn.MDNEntry;
import oblafen.multimdn.db.MultiMdnDBFacade;
import oblafen.service.controllers.OblafenController;
import oblafen.settings.PreferencesController;
import oblafen.telephony.CanMakeCallResult;
import oblafen.telephony.CodecSource;
import oblafen.telephony.CodecType;
import oblafen.telephony.ConferenceParticipant;
import oblafen.telephony.ConferenceStatus;
import oblafen.telephony.DialogInfo;
import oblafen.telephony.IndividualCallState;
import oblafen.telephony.PrivacyType;
import oblafen.telephony.TelephonyState;
import oblafen.telephony.TelephonyStateListener;
import oblafen.utils.EmergencyCallbackMode;

public class TelephonyServiceImpl extends TelephonyServiceAbstract {
    /**
     * Upper bound on SCA lines for one flavor in canMakeCall: when the current appearance already
     * holds 3 lines, a new call is refused with ERROR_TOO_MANY_LINES.
     */
    private static int MAX_NUMBER_OF_LINES_AVAILABLE = 3;
    /**
     * Filled by the native side through resetDialogInfo and then setDialogInfo; it is null until
     * the first reset, and getDialogInfos hands out this same array.
     */
    private DialogInfo[] dialogInfoList;

    /**
     * Maps a dialled user name to a phone number; initUriConversionTable rebuilds it and
     * convertRemoteUri reads it, treating a missing entry as "no conversion".
     */
    private HashMap<String, String> numberConversionTable;
    /**
     * One callback object per client, keyed by client id; a later add with the same id replaces
     * the earlier entry in the map. Every entry is released and the map cleared in release.
     */
    protected HashMap<String, TelephonyServiceCallbacks> telephonyServiceCallbacksList = new HashMap();
    private boolean isSignedIn;
    /**
     * Finds the MDN entry for a session so that its client UUID can be passed to initSession on
     * every path that creates a session.
     */
    private MultiMdnDBFacade multiMdnDBFacade;

    /**
     * A single player for the outgoing ring tone; start and stop both use it, so a new tone
     * replaces the one before it.
     */
    private final AsyncPlayer outgoingCallPlayer = new AsyncPlayer("TelephonyService_outgoing_call");

    private static final String TAG = "TelephonyServiceImpl";
    private long peer;
    private native static void nativeAttach(Object instance, Object telephonyManager);
    private native static void nativeDetach(Object instance);
    private native static boolean nativeInit();

    static {
        // Runs once, when the class loads, before any constructor can call nativeAttach.
        nativeInit();
    }

    /**
     * The native entry points return sessions, strings or integer codes, which the wrapper methods
     * below convert into enums and flags.
     */
    private native MMtelSession nativeGetSessionWithId(String id);
    private native MMtelSessionImpl nativeMakeCall(String uri, int mMTelCallType, Map<String, String> extraHeaders);
    private native MMtelSessionImpl nativeCreateConferenceCall(String[] uris, int mMTelCallType, Map extraHeaders);
    private native MMtelSession nativeMergeCall(String callIdOne, String callIdTwo, Map extraHeaders);
    private native Object[] nativeGetDialogs();
    private native MMtelSessionImpl nativePullCall(String pullIdentity);
    private native String[] nativeGetAllIds();
    private native String[] nativeGetConfParticipants(String sessionId);
    private native String nativeGetPulledCallIdentity(String sessionId);
    private native int nativeCanMakeCall(String uri);
    private native MMtelSession nativeGetRingingCall();
    private native MMtelSession nativeGetForegroundCall();
    private native MMtelSession nativeGetBackgroundCall();
    private native String[] nativeGetConfInfo(String confId);
    private native boolean nativeIsPulledCall(String sessionId);
    private native int nativeGetCallStateById(String id);
    private native boolean nativeRejectCall(int rejectCode);
    private native boolean nativeAnswerCall(boolean terminateExisting, int answerVideoMode);
    private native String[] nativeGetBackgroundCalls();
    private native boolean nativeCanMergeCall(String callIdOne, String callIdTwo);
    private native int nativeGetState();
    private native long nativeGetVolteServicePtr();
    private native void nativeSetAllowedServices(int services);
    private native String nativeGetStatsFile(String id);
    private native boolean nativeGiveCodecOwnershipToStack(int type, String path);
    private native int nativeGetCodecSource(int type);
    private native void nativeCancelOutgoingOffer(String id);
    private native boolean nativeAcceptVideo(String id, int dir);
    private native boolean nativeAcceptVideoById(String id, int dir);
    private native void nativeRejectUpgrade(String id);
    private native void nativeSetVideoOut(String id, Object instance, Class classType);
    private native boolean nativeRemoveVideo(String id);
    private native boolean nativeRemoveVideoById(String id);
    private native boolean nativeRemoteHasVideoCapability(String id);
    private native boolean nativeOfferVideoById(String id, int dir);
    private native int nativeGetVideoDirectionById(String id);
    private native boolean nativeCallRttTyped(String id, String symbol);
    private native boolean nativeCallHasRtt(String id);
    private native String nativeGetCallProp(String id, int prop);
    private native boolean nativeHangupCallByUser(String id, int sipCode, String reason);
    private native boolean nativeHangupCallById(String id);
    private native boolean nativeRejectCallById(String id);
    private native boolean nativeHoldCallById(String id);
    private native boolean nativeAnswerCallById(String id, boolean terminateExisting);
    private native boolean nativeCanUnholdCallById(String id);
    private native boolean nativeUnholdCallById(String id);
    private native boolean nativeHoldVideoCallById(String id);
    private native boolean nativeUnholdVideoCallById(String id);
    private native boolean nativeIsRemoteVideoOnHold(String id);
    private native boolean nativeIsLocalVideoOnHold(String id);
    private native boolean nativeDivert(String id, String ruri, boolean isConsultative);
    private native boolean nativeDivertToCs(String id);
    private native int nativeGetIndividualCallState(String callId);
    private native boolean nativeDropParticipant(String confSessionId, String participantUri);
    private native int nativeGetConfParticipantStatus(String confSessionId, String participantUri);
    private native int nativeGetConferenceMaxNbrOfParticipants(String confSessionId);
    private native boolean nativeIsConferenceCall(String sessionId);

    /**
     * One-shot privacy choice: setCallPrivacy stores it, and getPrivacyMode hands it to the next
     * outgoing call and resets it.
     */
    private PrivacyType privacyModeNextCall = PrivacyType.PRIVACY_DEFAULT;

    public TelephonyServiceImpl(OblafenManagerImpl oblafenManager) {
        super(oblafenManager);
        // Links this instance to the native stack; release undoes the link with nativeDetach.
        nativeAttach(this, oblafenManager);
        multiMdnDBFacade = new MultiMdnDBFacade(oblafenManager.getContext());
    }

    /**
     * Read-and-reset: after setCallPrivacy(PRIVACY_NONE), the first outgoing call gets "none" and
     * the next one gets "default" again unless setCallPrivacy is called again. getCallPrivacy
     * reads the field without resetting it.
     */
    private PrivacyType getPrivacyMode() {
        PrivacyType privacyType = privacyModeNextCall;
        privacyModeNextCall = PrivacyType.PRIVACY_DEFAULT;
        return privacyType;
    }

    @Override
    public MMtelSession makeCall(String uri, String localSipUri, String callContext, String eccEistId) {
        Log.add(TAG, ": makeCall: uri=" + uri + ", localUri=" + localSipUri
                + ", subject=" + callContext + ", dialingCommand=" + eccEistId);

        // Identity is always put, even when localSipUri is null, since HashMap accepts null
        // values; Subject and DialCommand are added only when non-empty.
        Map<String, String> headers = new HashMap<>();
        headers.put("Identity", localSipUri);
        if (!TextUtils.isEmpty(callContext)) {
            headers.put("Subject", callContext);
        }

        if (!TextUtils.isEmpty(eccEistId)) {
            headers.put("DialCommand", eccEistId);
        }

        // MEDIA_NONE as the video direction makes this an audio call; makeVideoCall passes
        // MEDIA_SEND_RECEIVE instead.
        MMtelSession session = makeCallInternal(uri, headers, CallMediaType.MEDIA_NONE.code);
        Log.addLog(TAG, ": makeCall: session=", session);
        return session;
    }

    @Override
    public MMtelSession makeVideoCall(String uri, String localSipUri, String subject) {
        Log.addLog(TAG,
                ": makeVideoCall: uri=", uri,
                " localUri =", localSipUri,
                ", subject=", subject);

        Map<String,String> headers = new HashMap<>();
        headers.put("Identity", localSipUri);
        if (!TextUtils.isEmpty(subject)) {
            headers.put("Subject", subject);
        }
        return makeCallInternal(uri, headers, CallMediaType.MEDIA_SEND_RECEIVE.code);
    }

    /**
     * Shared path for audio, video and consultant calls: it builds the header map, rewrites the
     * target through the conversion table, asks the native stack for a session and binds that
     * session to its MDN client. Returns null when the stack creates no session.
     */
    private MMtelSession makeCallInternal(String uri, Map<String, String> extraHeaders, int videoDirection) {
        Log.add(TAG, ": makeCallInternal: remoteUri=" + uri
                + ", extraHeaders=" + extraHeaders + ", videoDirection=" + videoDirection);

        // Consumes the one-shot privacy mode, so the mode is reset even when the native call below
        // fails.
        PrivacyType privacyMode = getPrivacyMode();
        Log.addLog(TAG, ": makeCallInternal: privacyMode=", privacyMode);

        Map<String,String> dict = new HashMap<String, String>();
        // A PrivacyType not listed in these cases leaves no Privacy entry in the map.
        switch (privacyMode) {
            case PRIVACY_DEFAULT:
                dict.put("Privacy", "default");
                break;
            case PRIVACY_ID:
                dict.put("Privacy", "header");
                break;
            case PRIVACY_NONE:
                dict.put("Privacy", "none");
                break;
        }

        // Copied after the Privacy entry, so a caller header named "Privacy" overrides it; when
        // keys are equal, the caller's value wins.
        if (extraHeaders != null) {
            for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                Log.addLog(TAG, ": makeCallInternal: entry=", entry);
                String key = entry.getKey();
                String value = entry.getValue();
                Log.addLog(TAG, ": makeCallInternal: key=", key, " value=", value);
                dict.put(key, value);
            }
        }

        // Example: with the table {"12"="3456"}, dialling a URI whose user name is 12 resolves to
        // the URI built from 3456 for the current client. The stack dials that value, and the
        // session keeps the converted Uri as its forced remote URI.
        Uri convertedUri = convertRemoteUri(uri);
        if (convertedUri != null) {
            Log.addLog(TAG, ": makeCallInternal: converted URI: from=", uri, ", to=", convertedUri);
            uri = convertedUri.getValue();
        }

        for (String key : dict.keySet()) {
            Log.addLog(TAG, ": makeCallInternal: dict: ", key, "=", dict.get(key));
        }

        MMtelSessionImpl session = nativeMakeCall(uri, videoDirection, dict);

        // The forced URI is set only when a session was created and a conversion happened.
        if (session != null) {
            if (convertedUri != null) {
                session.setForcedRemoteUri(convertedUri);
            }
        }

        Log.addLog(TAG, ": makeCallInternal: returned session = ", session);
        Log.addLog(TAG, ": makeCallInternal: ringing session = ", getRingingCall());
        Log.addLog(TAG, ": makeCallInternal: foreground session = ", getForegroundCall());
        Log.addLog(TAG, ": makeCallInternal: background session = ", getBackgroundCall());
        // Each new outgoing call updates emergency callback mode: an emergency call starts it and
        // any other call removes it.
        if (session != null) {
            if (session.isEmergencyCall()) {
                EmergencyCallbackMode.startEmergencyCallbackMode(oblafenManager.getContext());
            } else {
                EmergencyCallbackMode.removeEmergencyCallbackMode(oblafenManager.getContext());
            }

            MDNEntry mdnEntry = multiMdnDBFacade.getMdnEntryBySession(session);
            // A session with no MDN entry is initialised with a null client UUID.
            session.initSession(mdnEntry != null ? mdnEntry.getOblafenClientUUID() : null, this);
        }

        return session;
    }

    @Override
    public ConferenceParticipant[] getParticipants(String sessionId) {
        // Returns null when the stack has no participant list for the session; otherwise it
        // returns the connected or held participants plus the local user, sorted.
        Log.addLog(TAG, ": getParticipants: sessionId= ", sessionId);
        String[] uris = nativeGetConfParticipants(sessionId);
        if (uris != null) {
            final List<ConferenceParticipant> participantList = new ArrayList<>();
            for (String uri: uris) {
                ConferenceStatus status = getParticipantStatus(sessionId, uri);
                // Participants in any other status are left out of the result.
                if (status == ConferenceStatus.JOIN_SUCCESS
                        || status == ConferenceStatus.ON_HOLD) {
                    participantList.add(new ConferenceParticipant(uri, status));
                }
            }

            // The local URI comes from the session looked up by sessionId, so that session has to
            // exist here.
            ConferenceParticipant localParticipant = new ConferenceParticipant(
                    getSessionWithId(sessionId).getLocalURI(),
                    ConferenceStatus.JOIN_SUCCESS);

            // Make sure the local participant is in the list
            if (!participantList.contains(localParticipant)) {
                participantList.add(localParticipant);
            }

            // The local participant sorts first, the others by user name
            String localParticipantName = new Uri(localParticipant.uri).getUsername();
            // Example: with local user "bob" and others "carol" and "alice", the order is bob,
            // alice, carol; String.compareTo makes the comparison case-sensitive.
            Collections.sort(participantList, (c1, c2) -> {
                String u1 = new Uri(c1.uri).getUsername();
                String u2 = new Uri(c2.uri).getUsername();
                if (u1.equals(localParticipantName)) return -1;
                else if (u2.equals(localParticipantName)) return 1;

                return u1.compareTo(u2);
            });

            Log.addLog(TAG, ": getParticipants: ", TextUtils.join(",", participantList));
            return participantList.toArray(new ConferenceParticipant[0]);
        }
        return null;
    }

    /**
     * Maps the stack's integer status through ConferenceStatus.valueOf; getParticipants calls this
     * once for each URI.
     */
    public ConferenceStatus getParticipantStatus(String confSessionId, String participantUri) {
        Log.addLog(TAG, ": getParticipantStatus: sessionId= ", confSessionId,
                ", uri=", participantUri);
        int res = nativeGetConfParticipantStatus(confSessionId, participantUri);
        Log.addLog(TAG, ": getParticipantStatus: status=", res);
        return ConferenceStatus.valueOf(res);
    }

    @Override
    public MMtelSession createConfCall(String[] uris, CallMediaType videoMedia) {
        // A null URI array returns null before anything is logged or sent.
        if (uris == null) return null;
        Log.add(TAG, ": createConfCall: videoMedia=", videoMedia, ",to=",
                TextUtils.join(",", uris));
        // Conference creation passes null as extra headers, while mergeCall passes an empty map.
        MMtelSessionImpl session = nativeCreateConferenceCall(uris, videoMedia.code, null);
        Log.add(TAG, ": createConfCall: session=", session);

        if (session != null) {
            MDNEntry mdnEntry = multiMdnDBFacade.getMdnEntryBySession(session);

            session.initSession(mdnEntry != null ? mdnEntry.getOblafenClientUUID() : null, this);
        }
        Log.add(TAG, ": createConfCall2: session=", session);
        return session;
    }

    @Override
    public MMtelSession mergeCall(String callIdOne, String callIdTwo) {
        // Puts an existing conference first, or for the two flavor flags the call on the lower SCA
        // line first. It then asks the stack to merge and starts the conference tracker with the
        // number of participants expected to join.
        Log.addLog(TAG, ": mergeCall: callIdOne= ", callIdOne, ", callIdTwo=", callIdTwo);

        int participantExpected;
        // Example: if callIdTwo is a conference and callIdOne is not, the IDs are swapped so the
        // conference goes first, and one new participant is expected.
        if (isConferenceCall(callIdOne)) {
            participantExpected = 1;
            Log.add(TAG, ": mergeCall: session 1 is a conference call already");
        } else if (isConferenceCall(callIdTwo)) {
            participantExpected = 1;
            Log.add(TAG, ": mergeCall: session 2 is a conference call already");
            String tmp = callIdTwo;
            callIdTwo = callIdOne;
            callIdOne = tmp;
        } else if (FlavorConfig.isVerizonOneTalk || FlavorConfig.isVerizonV4BSdk) {
            participantExpected = 2;
            Log.add(TAG, ": mergeCall: none of these sessions are a conference");
            // Order the calls by their SCA line index
            int networkIndexCallOne = oblafenManager.getCurrentOblafenClient().getBroadworksSca().getScaLineIndex(callIdOne);
            int networkIndexCallTwo = oblafenManager.getCurrentOblafenClient().getBroadworksSca().getScaLineIndex(callIdTwo);
            Log.addLog(TAG, ": mergeCall: networkIndexCallOne= ", networkIndexCallOne, ", networkIndexCallTwo=", networkIndexCallTwo);

            // Example: line indexes 2 and 1 are swapped so the line-1 call goes first; equal
            // indexes keep the given order.
            if (networkIndexCallTwo < networkIndexCallOne) {
                String tmp = callIdTwo;
                callIdTwo = callIdOne;
                callIdOne = tmp;
            }

        } else {
            // -1 goes to the tracker when neither call is a conference and neither flavor flag is
            // set.
            participantExpected = -1;
        }

        MMtelSessionImpl session = (MMtelSessionImpl) nativeMergeCall(callIdOne, callIdTwo, new HashMap<>());
        Log.addLog(TAG, ": mergeCall: returned session= ", session);
        if (session != null) {
            MDNEntry mdnEntry = multiMdnDBFacade.getMdnEntryBySession(session);
            session.initSession(mdnEntry != null ? mdnEntry.getOblafenClientUUID() : null, this);
        }
        Log.addLog(TAG + ": mergeCall: conference start merge tracker: participantExpected=", participantExpected);
        // The tracker starts even when the stack returned no session; while it reports a merge in
        // progress, canMergeCall refuses further merges.
        conferenceTransitionTracker.startTracker(participantExpected);
        return session;
    }

    @Override
    public MMtelSession pullCall(String pullIdentity) {
        // The pull identity is passed to the stack unchanged; a returned session is bound to its
        // MDN client like every other new session.
        Log.addLog(TAG, ": pullCall: sessionId=", pullIdentity);
        MMtelSessionImpl session = nativePullCall(pullIdentity);

        Log.addLog(TAG, ": pullCall: returned session=", session);

        if (session != null) {
            MDNEntry mdnEntry = multiMdnDBFacade.getMdnEntryBySession(session);
            session.initSession(mdnEntry != null ? mdnEntry.getOblafenClientUUID() : null, this);
        }

        return session;
    }

    @Override
    public void answerCall(boolean terminateExisting, boolean answerVideoOff) {
        // 1: answer with video, 0: answer without video
        int answerVideoMode = answerVideoOff ? 0 : 1;
        Log.addLog(TAG, ": answerCall: terminateExisting=", terminateExisting,
                ", answerVideoMode=", answerVideoMode);
        // The stack's answer is not returned; this overload sends only 1 or 0, while the
        // CallMediaType overload can also send 2 and 3.
        nativeAnswerCall(terminateExisting, answerVideoMode);
    }

    @Override
    public void answerCall(boolean terminateExisting, CallMediaType videoDirection) {
        Log.addLog(TAG, ": answerCall: terminateExisting=", terminateExisting,
                ", videoDirection=", videoDirection);
        // Example: MEDIA_SEND_RECEIVE gives 1, MEDIA_RECEIVE_ONLY gives 2, and any other value,
        // null included, gives 3.
        int answerVideoMode = videoDirection == CallMediaType.MEDIA_SEND_RECEIVE
                ? 1
                : (videoDirection == CallMediaType.MEDIA_RECEIVE_ONLY
                ? 2
                : 3);
        nativeAnswerCall(terminateExisting, answerVideoMode);
    }

    @Override
    public void answerAsRegularCall() {
        // Does nothing when no call is ringing; the session is flagged as accepted as a CS call
        // before the stack diverts it.
        Log.addLog(TAG, ": answerAsRegularCall");
        MMtelSessionImpl session = (MMtelSessionImpl)getRingingCall();
        if (session != null) {
            session.setAcceptedAsCsCall();
            String sessionId = session.getSessionId();
            Log.addLog(TAG, ": answerAsRegularCall: sessionId=", sessionId);
            nativeDivertToCs(sessionId);
        }
    }

    @Override
    public void rejectCall() {
        // 0 is sent unless do-not-disturb is on and Telephony.DNDRejectCode is configured.
        int dndRejectCode = 0;
        boolean doNotDisturbEnabled =
               PreferencesController.getBooleanPreference(oblafenManager.getContext(),
                                                          "DO_NOT_DISTURB_ENABLED",
                                                          false);

        Log.addLog(TAG, ": rejectCall: isDndEnabled=", doNotDisturbEnabled);

        if(doNotDisturbEnabled) {
            String rejectCodeStr = oblafenManager.getConfig("Telephony.DNDRejectCode");
            if (rejectCodeStr != null) {
                // The configured value must be a decimal integer; otherwise Integer.parseInt
                // throws NumberFormatException.
                dndRejectCode = Integer.parseInt(rejectCodeStr);
            }
        }
        rejectCall(dndRejectCode);
    }

    @Override
    public void rejectCall(int sipCode) {
        Log.addLog(TAG, ": rejectCall: rejectCode=", sipCode);
        // No session id is given, and the native return value is not used.
        nativeRejectCall(sipCode);
        Log.addLog(TAG, ": rejectCall: done");
    }

    @Override
    public void addOblafenClient(OblafenClientAbstract oblafenClient) {
        // Each call registers callbacks for the client, sends the allowed-services mask again and
        // rebuilds the number conversion table from the current config.
        Log.addLog(TAG, ": addOblafenClient: Adding services for oblafenClient = ", oblafenClient.getOblafenClientId());
        TelephonyServiceCallbacks telephonyServiceCallbacks = new TelephonyServiceCallbacks(
                oblafenManager, (OblafenClientImpl) oblafenClient, this);
        telephonyServiceCallbacksList.put(oblafenClient.getOblafenClientId(),
                telephonyServiceCallbacks);
        // Bit mask of the services the stack may use
        int allowedServices = 7;
        Log.add(TAG, ": allowed services=", allowedServices);
        nativeSetAllowedServices(allowedServices);

        // Rebuilt here as well as in onInit; the rebuild discards all earlier entries.
        initUriConversionTable();
    }

    @Override
    public boolean giveCodecOwnershipToStack(CodecType codecType, String path) {
        Log.add(TAG, ": giveCodecOwnershipToStack: codecType=" + codecType +
                ", pathToCodec=" + path);
        // The codec type crosses the native boundary as its integer code; getCodecSource maps the
        // reply back with CodecSource.valueOf.
        return nativeGiveCodecOwnershipToStack(codecType.code, path);
    }

    @Override
    public CodecSource getCodecSource(CodecType codecType) {
        Log.add(TAG, ": getCodecSource: codecType=" + codecType);
        return CodecSource.valueOf(nativeGetCodecSource(codecType.code));
    }

    @Override
    public boolean offerVideo(String sessionId, CallMediaType videoDirection) {
        // Returns false when no session has this id.
        Log.add(TAG, ": offerVideo: sessionId=" + sessionId);
        boolean result = false;
        MMtelSessionImpl mMtelSession = (MMtelSessionImpl) getSessionWithId(sessionId);
        Log.add(TAG, ": offerVideo: mMtelSession=" + mMtelSession);
        if (mMtelSession != null) {
            // The offering state is forced before the native request, so the refresh that follows
            // reports STATE_ACTIVE_VIDEO_OFFER_SENT even before the stack changes the session.
            mMtelSession.setForcedOfferingState(CallState.STATE_ACTIVE_VIDEO_OFFER_SENT);
            result = nativeOfferVideoById(sessionId, videoDirection.code);
            mMtelSession.refreshSessionAndNotify();
        }
        Log.add(TAG, ": offerVideo: result=" + result);
        return result;
    }

    @Override
    public boolean acceptVideoOffer(String sessionId, CallMediaType videoDirection) {
        // Clears any forced offering state and then acts on the state read before the clear: a
        // ringing or initializing call is answered with video, a mid-call offer is accepted
        // natively, and any other state gives false.
        Log.add(TAG, ": acceptVideoOffer: sessionId=" + sessionId + ", videoDirection=" + videoDirection);
        boolean result = false;

        MMtelSessionImpl mMtelSession = (MMtelSessionImpl) getSessionWithId(sessionId);
        Log.add(TAG, ": acceptVideoOffer: mMtelSession=" + mMtelSession);
        if (mMtelSession != null) {
            CallState state = mMtelSession.getState();
            mMtelSession.setForcedOfferingState(null);
            Log.addLog(TAG + ": acceptVideoOffer: state=", state);
            if (state == CallState.STATE_INITIALIZING
                    || state == CallState.STATE_RINGING) {
                answerCall(false, videoDirection);
                // True here means only that answerCall was invoked; answerCall returns no result.
                result = true;
            } else if (state == CallState.STATE_ACTIVE_VIDEO_OFFER_RECEIVED) {
                result = nativeAcceptVideoById(sessionId, videoDirection.code);
            } else {
                Log.addLog(TAG + ": acceptVideoOffer: Video can only be accepted "
                        + "when state is STATE_RINGING or STATE_ACTIVE_VIDEO_OFFER_RECEIVED");
            }
            mMtelSession.refreshSessionAndNotify();
        }
        Log.addLog(TAG + ": acceptVideoOffer: result=", result);
        return result;
    }

    @Override
    public boolean rejectVideoOffer(String sessionId) {
        // Returns true whenever the session exists, because the native reject gives no result.
        Log.add(TAG, ": rejectVideoOffer: sessionId=" + sessionId);
        boolean result = false;
        MMtelSessionImpl mMtelSession = (MMtelSessionImpl) getSessionWithId(sessionId);
        Log.add(TAG, ": rejectVideoOffer: mMtelSession=" + mMtelSession);
        if (mMtelSession != null) {
            mMtelSession.setForcedOfferingState(null);
            nativeRejectUpgrade(sessionId);
            result = true;
            mMtelSession.refreshSessionAndNotify();
        }
        Log.add(TAG, ": rejectVideoOffer: result=" + result);
        return result;
    }

    @Override
    public void setVideoRemote(String sessionId) {
        // Hands the remote video view to the stack once per session. The id stays in
        // videoOutSetSessionIds until onVideoRemoteRemoved or the idle state clears it, so
        // repeated calls do nothing.
        boolean isSet = videoOutSetSessionIds.contains(sessionId);
        Log.addLog(TAG, ": setVideoRemote: sessionId=" + sessionId + ", isSet=", isSet);
        if (!isSet) {
            videoOutSetSessionIds.add(sessionId);
            nativeSetVideoOut(sessionId, OblafenController.getInstance().getVideoCameraService().getVideoRemote(), VideoOut.class);
        }
    }

    @Override
    public boolean removeVideo(String sessionId) {
        // Chooses how to drop video from the session's state: a call with no audio is hung up
        // entirely, a received offer is rejected, a sent offer is cancelled, and otherwise the
        // stack removes the video stream. Returns false for an unknown session.
        Log.addLog(TAG, ": removeVideo");
        boolean result =  false;
        MMtelSessionImpl mMtelSession = (MMtelSessionImpl) getSessionWithId(sessionId);
        Log.add(TAG, ": removeVideo: mMtelSession=" + mMtelSession);
        if (mMtelSession != null) {
            mMtelSession.setForcedOfferingState(null);
            CallMediaType audioMedia = mMtelSession.getAudioMediaType();
            Log.addLog(TAG + ": removeVideo: audioMedia=", audioMedia, ", videoMedia=", mMtelSession.getVideoMediaType());
            if (audioMedia == CallMediaType.MEDIA_NONE) {
                // Let's hangup the call completely then
                hangUpCallWithId(sessionId);
                result = true;
            } else {
                CallState state = mMtelSession.getState();
                if (state == CallState.STATE_ACTIVE_VIDEO_OFFER_RECEIVED) {
                    result = rejectVideoOffer(sessionId);
                } else if (state == CallState.STATE_ACTIVE_VIDEO_OFFER_SENT) {
                    result = cancelOutgoingOffer(sessionId);
                } else {
                    result = nativeRemoveVideoById(sessionId);
                }
                mMtelSession.refreshSessionAndNotify();
            }
        }
        Log.addLog(TAG + ": removeVideo: result=", result);


        return result;
    }

    @Override
    public boolean cancelOutgoingOffer(String sessionId) {
        // Always returns true; the native cancel gives no result.
        Log.add(TAG, ": cancelOutgoingOffer: sessionId=" + sessionId);
        nativeCancelOutgoingOffer(sessionId);
        return true;
    }

    @Override
    public boolean dropConfParticipant(String confSessionId, String participantUri) {
        // Returns the stack's result directly; no participant list is updated here.
        return nativeDropParticipant(confSessionId, participantUri);
    }

    @Override
    public boolean sendRttTyped(String sessionId, String symbol) {
        // The typed symbol is passed to the stack unchanged and the result returned as is.
        boolean result = nativeCallRttTyped(sessionId, symbol);
        Log.addLog(TAG, ": sendRttTyped: success = ", result, " text = ",
                symbol, ", sessionId = ", sessionId);
        return result;
    }

    void onSessionReplaced(String replacedSessionId, String newSessionId) {
        // Only logs the replacement; no state in this class is updated.
        Log.addLog(TAG, ": onSessionReplaced: oldSessionId=", replacedSessionId,
                ", newSessionId=", newSessionId);
    }

    @Override
    public boolean hasRtt(String sessionId) {
        boolean result = nativeCallHasRtt(sessionId);
        Log.addLog(TAG, ": hasRtt: hasRtt = ", result, " sessionId = ",
                sessionId);
        return result;
    }

    @Override
    public TelephonyState getCallState() {
        // The stack's integer goes through TelephonyState.valueOf; isIdle and hasCallRinging both
        // build on this method.
        int state = nativeGetState();
        Log.addLog(TAG, ": getCallState: state=", state);
        return TelephonyState.valueOf(state);
    }

    @Override
    public boolean isVideoOnHold(String sessionId, boolean isRemote) {
        // isRemote chooses which side's video hold flag is read.
        boolean onHold = isRemote ?
                nativeIsRemoteVideoOnHold(sessionId)
                : nativeIsLocalVideoOnHold(sessionId);
        Log.addLog(TAG, ": isVideoOnHold: isVideoOnHold=",
                onHold,
                ", remoteMedia=", isRemote);
        return onHold;
    }

    @Override
    public void hangUpCallWithId(String id) {
        Log.addLog(TAG, ": hangUpCallWithId: sessionId=", id);
        // Hangs up with SIP code 0 and the reason "User Triggered"; the native result is not
        // returned.
        nativeHangupCallByUser(id, 0, "User Triggered");
        Log.addLog(TAG, ": hangUpCallWithId: done");
    }

    @Override
    public boolean holdCallWithId(String id) {
        Log.addLog(TAG, ": holdCallWithId: sessionId=", id);
        boolean result = nativeHoldCallById(id);
        Log.addLog(TAG, ": holdCallWithId: result=", result);
        return result;
    }

    @Override
    public boolean canUnholdCall(String id) {
        // A ringing or off-hook cellular call blocks unholding, because isCSCallActive treats any
        // non-idle phone state as active.
        if (isCSCallActive()) {
            Log.addLog(TAG, ": canUnholdCall: CS call ongoing, can't unhold");
            return false;
        }

        boolean result = nativeCanUnholdCallById(id);
        Log.addLog(TAG, ": canUnholdCall: canUnhold=", result);
        return result;
    }

    @Override
    public boolean unholdCallWithId(String id) {
        Log.addLog(TAG, ": unholdCallWithId: sessionId=", id);
        getSessionWithId(id);
        boolean result = nativeUnholdCallById(id);
        Log.addLog(TAG, ": unholdCallWithId: result=", result);
        return result;
    }

    @Override
    public void startDTMF(String sessionId, DTMFKey dtmfKey) throws OblafenException {
        // An unknown session id is ignored without error; the key is sent through the session
        // object, and endDTMF follows the same pattern.
        Log.add(TAG, ": startDTMF: callId=" + sessionId + ", dtmf=" + dtmfKey);

        MMtelSessionImpl mMtelSession = (MMtelSessionImpl) getSessionWithId(sessionId);
        if (mMtelSession != null) {
            mMtelSession.startDTMF(dtmfKey);
        }
    }

    @Override
    public boolean unholdVideoWithId(String id) {
        Log.addLog(TAG, ": unholdVideoWithId: sessionId=", id);
        boolean result = nativeUnholdVideoCallById(id);
        Log.addLog(TAG, ": unholdVideoWithId: result=", result);
        return result;
    }

    @Override
    public boolean holdVideoWithId(String id) {
        Log.addLog(TAG, ": holdVideoWithId: sessionId=", id);
        boolean result = nativeHoldVideoCallById(id);
        Log.addLog(TAG, ": holdVideoWithId: result=", result);
        return result;
    }

    @Override
    public void endDTMF(String sessionId) throws OblafenException {
        Log.add(TAG, ": endDTMF: callId=" + sessionId);

        MMtelSessionImpl mMtelSession = (MMtelSessionImpl) getSessionWithId(sessionId);
        if (mMtelSession != null) {
            mMtelSession.endDTMF();
        }
    }

    @Override
    public MMtelSession getSessionWithId(String id) {
        return nativeGetSessionWithId(id);
    }

    @Override
    public IndividualCallState getIndividualCallState(String callId) {
        // The stack returns -1 for no such call, which maps to NO_CALL; other values go through
        // IndividualCallState.valueOf.
        int state = nativeGetIndividualCallState(callId);
        if (state != -1) {
            return IndividualCallState.valueOf(state);
        }
        return IndividualCallState.NO_CALL;
    }

    @Override
    public int getVideoDirectionById(String sessionId) {
        int dir = nativeGetVideoDirectionById(sessionId);
        Log.addLog(TAG, ": getVideoDirectionById: dir= ", dir);
        return dir;
    }

    @Override
    public void release() {
        // Clears every listener list and releases every per-client callback object; nativeDetach
        // runs last, after the Java-side state is emptied.
        Log.addLog(TAG, ": release");

        callSessionListeners.clear();
        videoCallSessionListeners.clear();
        telephonyListeners.clear();
        telephonyStateListeners.clear();
        dialogInfoListeners.clear();
        callHandoverListeners.clear();

        Collection<TelephonyServiceCallbacks> coll = telephonyServiceCallbacksList.values();
        for (TelephonyServiceCallbacks coll_val: coll) {
            coll_val.release();
        }

        telephonyServiceCallbacksList.clear();

        nativeDetach(this);
    }

    @Override
    public MMtelSession getRingingCall() {
        return nativeGetRingingCall();
    }

    @Override
    public boolean hasRingingCall() {
        // Each has*Call method asks the stack again rather than caching a session.
        return nativeGetRingingCall() != null;
    }

    @Override
    public MMtelSession getForegroundCall() {
        return nativeGetForegroundCall();
    }

    @Override
    public boolean isRemoteCallOnHold(String sessionId) {
        // Compares the raw native state with REMOTE_ON_HOLD.code; isCallOnHold compares with
        // ON_HOLD.code, so a call held by the remote side is not reported by isCallOnHold.
        int sessionState = nativeGetCallStateById(sessionId);
        Log.addLog(TAG, ": isRemoteCallOnHold: nativeSessionState=", sessionState);
        return sessionState == IndividualCallState.REMOTE_ON_HOLD.code;
    }

    @Override
    public boolean hasForegroundCall() {
        return nativeGetForegroundCall() != null;
    }

    @Override
    public MMtelSession getBackgroundCall() {
        return nativeGetBackgroundCall();
    }

    @Override
    public boolean hasBackgroundCall() {
        return nativeGetBackgroundCall() != null;
    }

    @Override
    public boolean hasCallActive() {
        // Only the foreground call counts: a background or held call alone gives false, and so
        // does a foreground call still in STATE_RINGING.
        MMtelSession foregroundSession = getForegroundCall();
        boolean active = false;
        if (foregroundSession != null) {
            CallState state = foregroundSession.getState();
            if (state != CallState.STATE_NONE && state != CallState.STATE_TERMINATED
                    && state != CallState.STATE_RINGING) {
                active = true;
            }
        }
        return active;
    }

    @Override
    public boolean hasCallRinging() {
        // Reads the overall telephony state, not the state of a single call.
        return getCallState() == TelephonyState.STATE_RINGING;
    }

    @Override
    public CanMakeCallResult canMakeCall(String uri) {
        // Checks run in a fixed order (cellular call, ringing call, foreground emergency call,
        // then the flavor, connection and stack checks), and the first match decides the result.
        Log.add(TAG, ": canMakeCall: phoneNumber=" + uri);
        boolean isCsCall = isCSCallActive();
        Log.add(TAG, ": canMakeCall: isCsCallOngoing=" + isCsCall);

        boolean hasRingingCall = hasRingingCall();
        Log.add(TAG, ": canMakeCall: hasRingingCall=" + hasRingingCall);

        boolean hasForegroundCall = hasForegroundCall();
        Log.add(TAG, ": canMakeCall: hasForegroundCall=" + hasForegroundCall);

        boolean isForegroundCall911 = hasForegroundCall && getForegroundCall().isEmergencyCall();
        if (hasForegroundCall) {
            Log.add(TAG, ": canMakeCall: isForegroundCall911=" + isForegroundCall911);
        }

        CanMakeCallResult result = CanMakeCallResult.ERROR_UNKNOWN;

        if (isCsCall) {
            result = CanMakeCallResult.ERROR_ONGOING_CS_CALL;
        } else if (hasRingingCall) {
            result = CanMakeCallResult.ERROR_INCOMING_CALL_IN_PROGRESS;
        } else if (hasForegroundCall && isForegroundCall911) {
            result = CanMakeCallResult.ERROR_EMERGENCY_CALL_ONGOING;
        } else {
            try {
                // For either flavor flag, an emergency number is allowed whenever native calling
                // is available, before the connection and stack checks.
                if ((FlavorConfig.isVerizonOneTalk || FlavorConfig.isVerizonV4BSdk)
                        && NumberUtils.isEmergencyCall(uri)
                        && PhoneUtils.isNativeCallingAvailable(oblafenManager.getContext())) {
                    result = CanMakeCallResult.OK;
                } else if ((oblafenManager.getCurrentOblafenClient() != null
                        && !oblafenManager.getCurrentOblafenClient().getClientState().isConnected())) {
                    result = CanMakeCallResult.ERROR_NO_CONNECTION;
                } else {
                    // The stack answers 0 when the call is allowed
                    boolean canMakeCallStack = nativeCanMakeCall(null) == 0;

                    if (canMakeCallStack) {
                        result = CanMakeCallResult.OK;
                        if (FlavorConfig.isOnlyOneCallAvailable()) {
                            Log.addLog(TAG,
                                    ": canMakeCall: can't make call because flavor only handle" +
                                            " one line");
                            // Example: in a one-line flavor with a foreground call present, the
                            // result becomes ERROR_TOO_MANY_LINES even though the stack allowed
                            // the call.
                            result = !hasForegroundCall() ? CanMakeCallResult.OK
                                    : CanMakeCallResult.ERROR_TOO_MANY_LINES;
                        } else if (FlavorConfig.isVerizonOneTalk && oblafenManager.getCurrentOblafenClient().getBroadworksSca().getCurrentAppearance().lines != null) {
                            int calls = oblafenManager.getCurrentOblafenClient().getBroadworksSca().getCurrentAppearance().lines.length;
                            Log.addLog(TAG, ": canMakeCall: currentSca.lines.length = " + calls);
                            // Example: 3 lines in the current appearance gives 3 >= 3 and so
                            // ERROR_TOO_MANY_LINES; with 2 lines the result stays OK.
                            if (calls >= MAX_NUMBER_OF_LINES_AVAILABLE) {
                                result = CanMakeCallResult.ERROR_TOO_MANY_LINES;
                            }
                        }
                    } else {
                        Log.addLog(TAG, ": canMakeCall: can't make call because of stack decision");
                        result = CanMakeCallResult.ERROR_STACK;
                    }
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
                Log.addLog(TAG, ": canMakeCall: exception, probably service initializing");
                // Any exception thrown by the checks above yields ERROR_UNKNOWN.
                result = CanMakeCallResult.ERROR_UNKNOWN;
            }
        }
        Log.addLog(TAG, ": canMakeCall: canMakeCallResult=", result);
        return result;
    }

    @Override
    public boolean canMergeCall(String callId1, String callId2) {
        // Starts from the stack's answer and can only turn it to false: when 3 or more local calls
        // exist, when a merge is in progress, or when a conference is full.
        boolean canMerge = nativeCanMergeCall(callId1, callId2);

        if (canMerge) {
            // Check if we have too much line active
            if (getLocalCallCount() >= 3) {
                // Example: with 3 ids in activeCalls the merge is refused, whatever the stack
                // said.
                Log.add(TAG, ": canMergeCall: Cannot merge call when 3 line are active, getLocalCallCount=" + getLocalCallCount());
                return false;
            } else if (conferenceTransitionTracker.isCurrentlyMergingCalls()) {
                // Check if we currently are merging active call(s)
                Log.add(TAG, ": canMergeCall: calls are currently being merged right now");
                return false;
            } else if (callId1 != null && callId2 != null) {
                // If one of these call is already a conference, need to check if we can add
                // someone more

                String conferenceCallId = isConferenceCall(callId1) ? callId1 : (isConferenceCall(callId2) ? callId2 : null);
                if (conferenceCallId != null) {
                    ConferenceParticipant[] participantList = getParticipants(conferenceCallId);
                    if (participantList != null) {
                        Log.add(TAG, ": canMergeCall : participantList.size=" + participantList.length);
                        int maximumNumberOfParticipants = getConferenceMaxNbrOfParticipants(conferenceCallId);
                        Log.add(TAG, ": canMergeCall : maximumNumberOfParticipants=" + maximumNumberOfParticipants);
                        // Example: 6 participants including the local user against a maximum of 6
                        // gives 6 < 6, which is false, so the merge is refused; 5 would allow it.
                        // When getParticipants returns null, the stack's answer stands.
                        canMerge = participantList.length < maximumNumberOfParticipants;
                    }
                } else {
                    Log.add(TAG, ": canMergeCall : the call is not a conference, they are mergeable");
                }
            }
        }

        Log.addLog(TAG, ": canMergeCall: callIdOne= [", callId1, "], callIdTwo=[", callId2, "] result=", canMerge);
        return canMerge;
    }

    @Override
    public boolean isCallOnHold(String sessionId) {
        int sessionState = nativeGetCallStateById(sessionId);
        Log.addLog(TAG, ": isCallOnHold: nativeSessionState=", sessionState);
        return sessionState == IndividualCallState.ON_HOLD.code;
    }

    @Override
    public CallMediaType getAudioMediaType(String sessionId) {
        // Returns null for an unknown session; getVideoMediaType follows the same pattern.
        Log.add(TAG, ": getAudioMediaType: callId=" + sessionId);
        CallMediaType audioMedia = null;
        MMtelSession mMtelSession = getSessionWithId(sessionId);
        if (mMtelSession != null) {
            audioMedia = mMtelSession.getAudioMediaType();
        }
        return audioMedia;
    }

    @Override
    public CallMediaType getVideoMediaType(String sessionId) {
        Log.add(TAG, ": getVideoMediaType: callId=" + sessionId);
        CallMediaType videoMedia = null;
        MMtelSession mMtelSession = getSessionWithId(sessionId);
        if (mMtelSession != null) {
            videoMedia = mMtelSession.getVideoMediaType();
        }
        return videoMedia;
    }

    @Override
    public void setCallPrivacy(PrivacyType type) {
        // Applies only to the next outgoing call made through makeCallInternal, which consumes it
        // through getPrivacyMode.
        Log.addLog("MMtelServiceImpl: setCallPrivacy: callPrivacy=", type);
        privacyModeNextCall = type;
    }

    @Override
    public PrivacyType getCallPrivacy() {
        return privacyModeNextCall;
    }

    public long getVolteServicePointer() {
        return nativeGetVolteServicePtr();
    }

    @Override
    public MMtelSession makeConsultantCall(String uri, String localSipUri, String sessionIdRecipient) {
        // Places an audio call with the transcoding header and Identity and flags it as the
        // consultant call. It then flags the existing session as the recipient, and does so even
        // when no new session was created.
        Log.addLog(TAG, ": makeConsultantCall: uri = ", uri,
                " sessionIdRecipient=", sessionIdRecipient);
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("P-com.Transcoding-For-3pcc", "true");
        extraHeaders.put("Identity", localSipUri);

        MMtelSessionImpl mMtelSession = (MMtelSessionImpl) makeCallInternal(uri, extraHeaders, CallMediaType.MEDIA_NONE.code);
        if (mMtelSession != null) {
            mMtelSession.setConsultantCall(true);
        }
        MMtelSessionImpl mMtelSessionRecipient = (MMtelSessionImpl) getSessionWithId(sessionIdRecipient);
        Log.addLog(TAG, ": makeConsultantCall: mMtelSessionRecipient = ", mMtelSessionRecipient);
        if (mMtelSessionRecipient != null) {
            mMtelSessionRecipient.setRecipientCall(true);
        }
        return mMtelSession;
    }

    @Override
    public boolean forwardCall(String sessionForward, String forwardTo, boolean isConsultative) {
        // A consultative transfer formats the target as a SIP URI through the current client; a
        // blind forward passes forwardTo unchanged.
        String uri = forwardTo;
        if (isConsultative) {
            uri = ((OblafenClientImpl) oblafenManager.getCurrentOblafenClient()).formatAsSipUri(forwardTo);
        }
        Log.addLog(TAG, ": forwardCall: sessionId=", sessionForward, ", forwardTo=", forwardTo, ", uri=", uri, " isConsultative=", isConsultative);
        boolean isForwarding = nativeDivert(sessionForward, uri, isConsultative);
        Log.addLog(TAG, ": forwardCall: isForwarding=", isForwarding);
        return isForwarding;
    }

    @Override
    protected void startRingToneOutgoing() {
        // Stops any tone still playing before starting a looping one. From API 26 the player gets
        // AudioAttributes with voice-communication usage; earlier releases use the voice-call
        // stream. Exceptions are logged and not rethrown.
        try {
            Log.addLog(TAG, ": startRingToneOutgoing");
            outgoingCallPlayer.stop();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.add(TAG, ": startRingToneOutgoing: api >= 26");
                AudioAttributes aa = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                android.net.Uri uri = FileUtils.getUriFromSummitSoundId(oblafenManager.getContext(), 4);
                outgoingCallPlayer.play(oblafenManager.getContext(), uri, true, aa);
            } else {
                Log.add(TAG, ": startRingToneOutgoing: legacy");

                android.net.Uri uri = FileUtils.getUriFromSummitSoundId(oblafenManager.getContext(), 4);
                outgoingCallPlayer.play(oblafenManager.getContext(), uri, true, AudioManager.STREAM_VOICE_CALL);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    protected void stopRingToneOutgoing() {
        try {
            Log.addLog(TAG, ": stopRingToneOutgoing");
            // Stopping when nothing is playing is harmless here; any exception is logged.
            outgoingCallPlayer.stop();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public int getConferenceMaxNbrOfParticipants(String confSessionId) {
        // Fixed maximum; the stack is not queried
        int maxParticipants = 6;
        // canMergeCall compares the current participant count with this value.
        return maxParticipants;
    }

    /**
     * Called from the native part when the telephony state changes.
     *
     * @param newState the new telephony state
     */
    public void onTelephonyStateChanged(OblafenClient oblafenClient, TelephonyState newState) {
        // Everything is wrapped in a catch of Throwable, so no exception goes back to the native
        // caller.
        try {
            getAudioManager();

            try {
                // Idle forgets which sessions had remote video set and releases the Wi-Fi lock;
                // every other state takes the lock.
                if (newState == TelephonyState.STATE_IDLE) {
                    videoOutSetSessionIds.clear();
                    releaseWiFiLock();
                } else {
                    acquireWiFiLock();
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            }

            Log.addLog(TAG, ": onTelephonyStateChanged: newState=", newState,
                    ", oblafenClientId=", oblafenClient != null ? oblafenClient.getOblafenClientId() : null);

            // The ringing state runs rejection checks in order: ongoing emergency call,
            // do-not-disturb, single-line flavor with a foreground call, then a ringing or active
            // cellular call. Each rejection returns before the listeners below hear of the new
            // state.
            if (newState == TelephonyState.STATE_RINGING) {
                if (isSecondaryCall()) {
                    Log.add(TAG, ": onTelephonyStateChanged: isRinging: isSecondaryCall");
                } else {
                    Log.add(TAG, ": onTelephonyStateChanged: isRinging: isPrimaryCall");
                }

                if (hasForegroundCall() && getForegroundCall().isEmergencyCall()) {
                    Log.addLog(TAG, ": onTelephonyStateChanged: " +
                            "reject call because there is an ongoing emergency call");
                    // 486 is the SIP Busy Here code; it is sent without consulting the DND reject
                    // code.
                    nativeRejectCall(486);
                    return;
                }

                MMtelSessionImpl mMtelSession = (MMtelSessionImpl) getRingingCall();
                if (mMtelSession != null) {

                    MDNEntry mdnEntry = multiMdnDBFacade.getMdnEntryBySession(mMtelSession);

                    // The ringing session is bound to its MDN client before any later rejection
                    // check, so a call rejected below is still initialised.
                    mMtelSession.initSession(mdnEntry != null ? mdnEntry.getOblafenClientUUID() : null, this);
                    Log.addLog(TAG, ": onTelephonyStateChanged: incoming call from:" +
                                    " uri=", mMtelSession.getRemoteURI(),
                            ", displayName=", mMtelSession.getRemoteDisplayName());

                    // shouldRejectCallDnD never rejects an emergency call; a rejection goes
                    // through rejectCall() and so uses the configured DND reject code.
                    if (shouldRejectCallDnD(mMtelSession)) {
                        Log.addLog(TAG, ": onTelephonyStateChanged: " +
                                "reject call because we just called an emergency number");
                        rejectCall();
                        return;
                    }

                    if (FlavorConfig.isOnlyOneCallAvailable() && hasForegroundCall()) {
                        // Only one line is supported: reject with 486 while a call is active
                        Log.addLog(TAG, ": onTelephonyStateChanged: " +
                                "reject call because V4B SDK only handle one line");
                        nativeRejectCall(486);
                        return;
                    }

                    // Set in onInit from Client.AutoRejectIncomingCallIfCsActive.
                    if (isAutoRejectCallIfCsCallActive) {
                        // Decline the PS call with 486 while a cellular call is ringing or ongoing
                        if (isCSCallRinging()) {
                            Log.addLog(TAG, ": onTelephonyStateChanged: " +
                                    "reject PS call because of CS call is ringing");
                            nativeRejectCall(486);
                            return;
                        } else if (isCSCallActive()) {
                            Log.addLog(TAG, ": onTelephonyStateChanged: " +
                                    "reject PS call because of CS call is ongoing");
                            nativeRejectCall(486);
                            return;
                        }
                    }
                }
            }

            // Each listener runs in its own try block, so one failing listener does not stop the
            // rest.
            for (TelephonyStateListener listener : getTelephonyStateListeners()) {
                try {
                    listener.onTelephonyStateChanged(newState);
                } catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            }

            Log.addLog(TAG, ": onTelephonyStateChanged: done");
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
    }

    public void onCallStateChanged(OblafenClient oblafenClient, String from, String id, final int nsessionState) {
        try {
            // Converts the native integer, updates the local call count, switches the outgoing
            // tone and forwards early-media, incoming and dialling states to the session.
            IndividualCallState sessionState = IndividualCallState.valueOf(nsessionState);
            Log.addLog(TAG, ": onCallStateChanged: uri=",
                    from, ", callId=",
                    id, ", newState=",
                    sessionState, ", oblafenClientId=",
                    oblafenClient != null ? oblafenClient.getOblafenClientId() : null);

            if (!TextUtils.isEmpty(from)) {
                // Sessions without a from URI are not counted as local calls
                handleLocalCallCount(id, sessionState);
            }

            // Every state other than OUTGOING_RINGING stops the tone, so the first answered,
            // failed or ended state silences it.
            if (sessionState == IndividualCallState.OUTGOING_RINGING) {
                startRingToneOutgoing();
            } else {
                stopRingToneOutgoing();
            }

            // OUTGOING_RINGING triggers both the tone start above and onSessionDialingState below.
            if (sessionState == IndividualCallState.EARLY_MEDIA) {
                try {
                    MMtelSessionImpl mMtelSession = (MMtelSessionImpl) getSessionWithId(id);
                    if (mMtelSession != null) {
                        mMtelSession.onSessionHasEarlyMedia();
                    }
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            } else if (sessionState == IndividualCallState.INCOMING) {
                try {
                    MMtelSessionImpl mMtelSession = (MMtelSessionImpl) getSessionWithId(id);
                    if (mMtelSession != null) {
                        mMtelSession.onSessionRingingState();
                    }
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            } else if (sessionState == IndividualCallState.OUTGOING
                    || sessionState == IndividualCallState.OUTGOING_RINGING) {
                try {
                    MMtelSessionImpl mMtelSession = (MMtelSessionImpl) getSessionWithId(id);
                    if (mMtelSession != null) {
                        mMtelSession.onSessionDialingState();
                    }
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }

        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void onInit(OblafenManager oblafenManager) {
        // Rebuilds the conversion table and reads the auto-reject flag: a missing value or "1"
        // enables it, and any other value, such as "0", disables it.
        initUriConversionTable();
        String autoRejectCallIfCsCallActiveCfg =
                oblafenManager.getConfig("Client.AutoRejectIncomingCallIfCsActive");
        boolean autoRejectCallIfCsCallActive =
                autoRejectCallIfCsCallActiveCfg == null
                        || "1".equals(autoRejectCallIfCsCallActiveCfg);
        isAutoRejectCallIfCsCallActive = autoRejectCallIfCsCallActive;
        Log.addLog("TelephonyServiceImpl: onInit: isAutoRejectCallIfCsCallActive=",
                autoRejectCallIfCsCallActive);
    }

    @Override
    public void onInit(OblafenClient oblafenClient) {

    }

    @Override
    public void onProvisioned() {

    }

    @Override
    public void onSignIn() {

    }

    @Override
    public void onSignOut() {

    }

    public Object[] getNativeDialogInfos() {
        return nativeGetDialogs();
    }

    public void resetDialogInfo(int size) {
        // Replaces the array with size empty slots; setDialogInfo can then fill indexes 0 to
        // size-1.
        dialogInfoList = null;
        dialogInfoList = new DialogInfo[size];

    }

    public void setDialogInfo(int id, DialogInfo dialogInfo) {
        // Requires a prior resetDialogInfo; an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        dialogInfoList[id] = dialogInfo;
    }

    @Override
    public DialogInfo[] getDialogInfos() {
        Log.addLog(TAG, ": getDialogInfos: dialogInfoList.size=",
                dialogInfoList == null ? "null" : dialogInfoList.length);
        // Returns the internal array itself, which is null before the first reset.
        return dialogInfoList;
    }

    @Override
    public void onClientStateChanged(ClientState clientState) {
        Log.addLog(TAG, ": onClientStateChanged: clientState=", clientState);
    }

    @Override
    public boolean isIdle() {
        return getCallState() == TelephonyState.STATE_IDLE;
    }

    @Override
    public int getLocalCallCount() {
        // activeCalls is updated by handleLocalCallCount from call state callbacks.
        return activeCalls.size();
    }

    private boolean isSecondaryCall() {
        // True when a background call exists, or when a ringing call sits beside a foreground call
        // with a different session id; onTelephonyStateChanged uses it only for logging.
        MMtelSession ringingCall = getRingingCall();
        MMtelSession bgSession = getBackgroundCall();
        MMtelSession foregroundSession = getForegroundCall();

        return (
                bgSession != null
                        || (ringingCall != null && foregroundSession != null
                        && !ringingCall.getSessionId().equals(foregroundSession.getSessionId())));

    }

    @Override
    public String[] getAllIds() {
        Log.add(TAG, ": getAllIds: ");
        String[] allIds = nativeGetAllIds();
        Log.add(TAG, ": getAllIds: size =", allIds != null ? allIds.length : 0);
        return allIds;
    }

    @Override
    public boolean isConferenceCall(String sessionId) {
        boolean result = nativeIsConferenceCall(sessionId);
        Log.addLog(TAG, ": isConferenceCall: sessionId= [", sessionId, "] result=", result);
        return result;
    }

    @Override
    public boolean isVoiceToVideoUpgradePossible(String sessionId) {
        boolean result = nativeRemoteHasVideoCapability(sessionId);
        Log.addLog(TAG, ": isVoiceToVideoUpgradePossible: hasVideoCapability=", result,
                " sessionId=", sessionId);
        return result;
    }

    @Override
    public String getName() {
        return "telephony";
    }

    @Override
    public boolean isCSCallActive() {
        // Both ringing and off-hook count as active; any failure to read the phone state reports
        // false.
        try {
            TelephonyManager telephonyManager = (TelephonyManager)
                    getOblafenManager().getContext().getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }

        return false;
    }

    protected boolean isCSCallRinging() {
        try {
            // True only for CALL_STATE_RINGING; any failure reports false.
            TelephonyManager telephonyManager = (TelephonyManager)
                    oblafenManager.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING;
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }

        return false;
    }

    void onConferenceParticipantJoined(String confSessionId, String participantUri) {
        // Only logs the event; onConferenceParticipantLeft does the same.
        Log.addLog(TAG, ": onConferenceParticipantJoined: confSessionId=", confSessionId,
                ", participantUri=", participantUri);
    }

    void onConferenceParticipantLeft(String confSessionId, String participantUri) {
        Log.addLog(TAG, ": onConferenceParticipantLeft: confSessionId=", confSessionId,
                ", participantUri=", participantUri);
    }

    private void initUriConversionTable() {
        try {
            // Parses Telephony.NumberConversionTable as comma-separated name=number pairs into a
            // fresh map, so an absent or empty value leaves an empty table. Example:
            // "12=3456,ab,7=8=9" keeps only 12 mapped to 3456, because "ab" and "7=8=9" do not
            // split into exactly two parts; a repeated name keeps its last number.
            numberConversionTable = new HashMap<>(10);
            String table = oblafenManager.getConfig("Telephony.NumberConversionTable");
            if (table != null && table.length() > 0) {
                String[] pairs = table.split(",");
                if (pairs != null) {
                    for (String pair: pairs) {
                        String[] parts = pair.split("=");
                        if (parts != null && parts.length == 2) {
                            String ext = parts[0];
                            String phone = parts[1];
                            Log.addLog(TAG, ": initUriConversionTable: adding  ", ext, " -> ", phone);
                            numberConversionTable.put(ext, phone);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    private Uri convertRemoteUri(String uri) {

        // Looks up the URI's user name, then its URL-decoded form if the name holds a %, for
        // example "a%20b" decoded to "a b". Returns null when neither matches or anything throws.
        try {
            if (numberConversionTable != null) {
                Uri objUri = new Uri(uri);
                String ext = objUri.getUsername();
                String number = numberConversionTable.get(ext);
                if (number == null && ext.indexOf("%") > -1) {
                    // The user name may be URL encoded; retry the lookup with the decoded form
                    try {
                        ext = URLDecoder.decode(ext, "UTF-8");
                        number = numberConversionTable.get(ext);
                    } catch (Exception e) {
                        Log.printStackTrace(e);
                    }
                }

                if (number != null) {
                    // The new Uri is built from the number formatted for the current client, with
                    // the matched and possibly decoded user name as its second argument.
                    return new Uri(oblafenManager.formatUriFromPhoneNumber(
                            oblafenManager.getCurrentOblafenClient().getOblafenClientId(), number), ext);
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return null;
    }

    private String getConfigDef(String key, String def) {
        // Falls back to def only when the key is absent; an empty string is returned as is.
        String value = oblafenManager.getConfig(key);
        if (value == null) {
            value = def;
        }
        return value;
    }

    private OblafenManagerImpl getOblafenManager() {
        return (OblafenManagerImpl)oblafenManager;
    }

    private void handleLocalCallCount(String id, IndividualCallState sessionState) {
        // NO_CALL removes the id and any other state adds it once. Example: a call's first state
        // takes the size from 0 to 1 and listeners hear 1; later non-NO_CALL states change
        // nothing; NO_CALL takes it back to 0 and listeners hear 0.
        Log.add(TAG,": handleLocalCallCount: callId=" + id + ", newState=" + sessionState);
        int old = activeCalls.size();
        if (sessionState == IndividualCallState.NO_CALL) {
            activeCalls.remove(id);
        } else {
            if (!activeCalls.contains(id))
                activeCalls.add(id);
        }

        int now = activeCalls.size();

        // Listeners are told only when the size changed, so repeated states or the removal of an
        // unknown id send nothing.
        if (old != now) {
            for (TelephonyStateListener listener : getTelephonyStateListeners()) {
                try {
                    listener.onLocalCallCountChanged(now);
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }
        }
    }

    private boolean shouldRejectCallDnD(final MMtelSession session) {

        // An emergency call is never rejected. Without either flavor flag, the local
        // do-not-disturb preference decides; with one of them, an enabled emergency callback mode
        // also prevents rejection.
        final boolean isEmergencyCall = session.isEmergencyCall();
        Log.add(TAG, ": shouldRejectCallDnD: isEmergencyCall=" + isEmergencyCall);

        if(isEmergencyCall) {
            Log.add(TAG, ": shouldRejectCallDnD: we should never deny a 911 call");
            Log.add(TAG, ": shouldRejectCallDnD=false");
            return false;
        }

        boolean isLocalDndEnabled = PreferencesController.getBooleanPreference(
                oblafenManager.getContext(),
                "DO_NOT_DISTURB_ENABLED",
                false);
        Log.add(TAG, ": shouldRejectCallDnD: isLocalDndEnabled=" + isLocalDndEnabled);

        boolean is911RequirementApplicable =
                FlavorConfig.isVerizonOneTalk ||
                        FlavorConfig.isVerizonV4BSdk;
        Log.add(TAG, ": shouldRejectCallDnD: is911RequirementApplicable=" + is911RequirementApplicable);
        if (!is911RequirementApplicable) {
            Log.add(TAG, ": shouldRejectCallDnD=", isLocalDndEnabled);
            return isLocalDndEnabled;
        }

        boolean isEmergencyCallbackModeEnabled = EmergencyCallbackMode.isEmergencyCallbackModeEnabled(oblafenManager.getContext());
        Log.add(TAG, ": shouldRejectCallDnD: isEmergencyCallbackModeEnabled=" + isEmergencyCallbackModeEnabled);

        if(isEmergencyCallbackModeEnabled) {
            Log.add(TAG, ": shouldRejectCallDnD=false");
            return false;
        }
        Log.add(TAG, ": shouldRejectCallDnD=", isLocalDndEnabled);
        return isLocalDndEnabled;
    }

    private void onCallVideoRejected(String id, String sessionId) {
        try {
            Log.addLog(TAG, ": onCallVideoRejected");
            // Passes the rejection to the session found by sessionId; errors are logged.
            MMtelSessionImpl mMtelSession = (MMtelSessionImpl) getSessionWithId(sessionId);
            if (mMtelSession != null) {
                mMtelSession.onVideoRejected();
            }
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
    }

    private void onRttReceivedEvent(String sessionId, String data) {
        // Only logs the received text; onIdentityCallStateChanged likewise only logs.
        Log.addLog(TAG, ": onRttReceivedEvent: sessionId = ", sessionId, " text = ", data);
    }

    private void onIdentityCallStateChanged(String localUri, String remoteCallUri,
                                            String sessionId, int nstate) {
        Log.addLog(TAG, ": onIdentityCallStateChange: localUri=", localUri,
                ", remoteCallUri=", remoteCallUri, ", sessionId=", sessionId,
                ", state=", nstate);
    }

    private void onVideoRemoteRemoved(String sessionId) {
        Log.add(TAG, ": onVideoRemoteRemoved: sessionId=" + sessionId);
        // Lets the next setVideoRemote for this session hand the view to the stack again.
        videoOutSetSessionIds.remove(sessionId);
    }

    private void registerMediaControls() {
        try {
            // Registers RemoteControlReceiver for media button events through AudioManager;
            // unregisterMediaControls builds the same ComponentName and so removes this same
            // registration.
            Context context = oblafenManager.getContext();
            AudioManager mediaManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            ComponentName mediaButtonEventReceiver = new ComponentName(
                    context.getPackageName(), RemoteControlReceiver.class.getName());
            mediaManager.registerMediaButtonEventReceiver(mediaButtonEventReceiver);
            Log.addLog(TAG, ": registerMediaControls: done");
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    private void unregisterMediaControls() {
        try {
            Context context = oblafenManager.getContext();
            AudioManager mediaManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            ComponentName mediaButtonEventReceiver = new ComponentName(
                    context.getPackageName(), RemoteControlReceiver.class.getName());
            mediaManager.unregisterMediaButtonEventReceiver(mediaButtonEventReceiver);
            Log.addLog(TAG, ": unregisterMediaControls: done");
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

}
