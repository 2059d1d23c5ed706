package com.meldevo.android.verizon.ims.api.service;

import android.content.Intent;
import android.media.AsyncPlayer;
import android.telecom.Call;
import android.text.TextUtils;
import android.view.Surface;

import com.meldevo.android.verizon.ims.api.ConfigurationEnhanced;
import com.meldevo.android.verizon.ims.api.OblafenClientAbstractEnhanced;
import com.meldevo.android.verizon.ims.api.OblafenClientEnhanced;
import com.meldevo.android.verizon.ims.api.controllers.CallData;
import com.meldevo.android.verizon.ims.api.controllers.SipMessage;
import com.meldevo.android.verizon.ims.api.listener.SipMediaCallListener;
import com.meldevo.android.verizon.ims.api.mmtel.BroadworksScaEnhanced;
import com.meldevo.android.verizon.ims.api.mmtel.MMtelSessionAbstractEnhanced;
import com.meldevo.android.verizon.ims.api.mmtel.MMtelSessionEnhanced;
import com.meldevo.android.verizon.ims.api.utils.ConferenceTransitionTracker;
import com.meldevo.android.verizon.ims.api.utils.EnhancedDialerUtils;
import com.meldevo.android.verizon.ims.api.utils.MethodUtils;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.VerizonFACHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.OblafenManager;
import oblafen.Uri;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallState;
import oblafen.mmtel.DTMFKey;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.CanMakeCallResult;
import oblafen.telephony.CodecSource;
import oblafen.telephony.CodecType;
import oblafen.telephony.ConferenceParticipant;
import oblafen.telephony.ConferenceStatus;
import oblafen.telephony.DialogInfo;
import oblafen.telephony.IBroadworksScaLine;
import oblafen.telephony.ISharedCallAppearance;
import oblafen.telephony.PrivacyType;
import oblafen.telephony.TelephonyState;
import oblafen.telephony.TelephonyStateListener;

import verizon.net.sip.SipManager;
import verizon.net.sip.SipMediaCall;
import verizon.net.sip.SipProfile;

/**
 * Service that holds the local call sessions, assigns them lines and reports changes to the
 * telephony listeners; the client used for SIP access is only available after addOblafenClient.
 */
public class TelephonyServiceEnhanced extends TelephonyServiceAbstractEnhanced {
    
    private static final String TAG = "TelephonyServiceEnhanced";
    /**
     * Supplies every timeout passed to the stack (call, video call, answer, hold, unhold, merge);
     * checked for null in the constructor.
     */
    private final ConfigurationEnhanced configurationEnhanced;
    /**
     * Order carries meaning: saveSession appends, reorderSessionList moves a held or resumed call
     * to the end, and getBackgroundCall scans from the end. Loops over it run inside synchronized
     * (sessionList), because a synchronized list only guards single calls and not iteration.
     * release sets it to null.
     */
    private List<MMtelSessionEnhanced> sessionList;
    /**
     * Only read and reset inside saveSession.
     */
    private boolean createNextCallOnSpeaker;
    
    /**
     * Returned by getState; the constructor sets 4 and release sets 0.
     */
    private int state;
    private OblafenClientEnhanced oblafenClientEnhanced;
    /**
     * Incoming INVITE intent waiting to be taken; takeMediaCall reads it and then resets it to
     * null.
     */
    private Intent currentIncomingCallIntent;
    
    private static final int TEL_SERVICE_STATE_IDLE = 0;
    private static final int TEL_SERVICE_STATE_INCALL = 1;
    private static final int TEL_SERVICE_STATE_RINGING = 2;
    /**
     * Last coarse state reported to listeners; only refreshTelephonyServiceState changes it, and
     * its value is passed to TelephonyState.valueOf.
     */
    private int telephonyServiceState = TEL_SERVICE_STATE_IDLE;
    
    /**
     * AsyncPlayer plays on its own thread, so play and stop return right away; the thread name
     * only labels it.
     */
    private final AsyncPlayer outgoingCallPlayer             = new AsyncPlayer("TelephonyService_outgoing_call");
    /**
     * Keeps startRingToneOutgoing from restarting the tone while it already plays;
     * stopRingToneOutgoing clears it.
     */
    private boolean isPlayingOutgoingTone;
    /**
     * One latch per session id, present only from addHoldMutex until HoldCallMutex.await removes
     * it. It is a plain HashMap, so every access goes through holdCallWithId,
     * notifyHoldCallCompleted and the mutex itself.
     */
    private HashMap<String, HoldCallMutex> holdCallMutexMap = new HashMap<String, HoldCallMutex>();
    /**
     * Built on the superclass's telephonyListeners; mergeCall starts it and tells it how many
     * participants are still expected to join.
     */
    private ConferenceTransitionTracker conferenceTransitionTracker;
    
    /**
     * Both arguments are required and are rejected with IllegalArgumentException when null.
     * oblafenClientEnhanced stays null here and is only set by addOblafenClient.
     */
    public TelephonyServiceEnhanced(OblafenManager oblafenManager, ConfigurationEnhanced configurationEnhanced) {
        super(oblafenManager);
        if (oblafenManager == null || configurationEnhanced == null) {
            throw new IllegalArgumentException("You must provide a OblafenClient and ConfigurationEnhanced");
        }
        state = 4;
        this.configurationEnhanced = configurationEnhanced;
        sessionList = Collections.synchronizedList(new ArrayList<MMtelSessionEnhanced>());
        // Shares the listener collection with the superclass, so listeners registered later are
        // also seen by the tracker.
        conferenceTransitionTracker = new ConferenceTransitionTracker(telephonyListeners);
    }
    
    /**
     * Creates the latch that holdCallWithId then waits on; HashMap.put replaces any latch already
     * stored under the same session id.
     */
    private void addHoldMutex(String sessionId) {
        Log.add(TAG, ": addHoldMutex: sessionId=" + sessionId);
        HoldCallMutex holdCallMutex = new HoldCallMutex(sessionId);
        // The entry stays until HoldCallMutex.await removes it, whether the hold completed or the
        // wait timed out.
        holdCallMutexMap.put(sessionId, holdCallMutex);
        Log.add(TAG, ": addHoldMutex: holdCallMutexMap.size=" + holdCallMutexMap.size());
    }
    
    /**
     * Answers the first session, in list order, whose media call is in state code 3, the same code
     * getRingingCall and hangUpCallWithId select on. Does nothing when no such session exists or
     * it has no media call.
     */
    private void answerCall(boolean answerAsAudioOnly) {
        Log.addLog("TelephonyServiceEnhanced: answerCall");
        // The list holds one value only, so the first matching session is the one answered even
        // when several match.
        MMtelSessionEnhanced mMtelSessionEnhanced = getSipSessionCallState(Arrays.asList(new Integer[]{3}));
        Log.add(TAG, ": answerCall: mMtelSessionEnhanced=", mMtelSessionEnhanced);
        if (mMtelSessionEnhanced != null) {
            SipMediaCall sipMediaCall = mMtelSessionEnhanced.getSipMediaCall();
            if (sipMediaCall != null) {
                // True answers audio-only and false answers normally; both use the answer-call
                // timeout from the configuration.
                if (answerAsAudioOnly) {
                    Log.add(TAG, ": answerCallAudioOnly: invoke answerCall()");
                    sipMediaCall.answerCallAudioOnly(configurationEnhanced.getTimeOutAnswerCall());
                } else {
                    Log.add(TAG, ": answerCall: invoke answerCall()");
                    sipMediaCall.answerCall(configurationEnhanced.getTimeOutAnswerCall());
                }
            }
        }
    }
    
    /**
     * Two limits apply: at most two local sessions, and fewer than three lines in use on the
     * current shared appearance. For example, one local session with three appearance lines
     * returns false, and one session with two lines returns true.
     */
    private boolean canReceiveCall() {
        Log.addLog("TelephonyServiceEnhanced: canReceiveCall");
        int nbOfCalls = sessionList.size();
        Log.addLog("TelephonyServiceEnhanced: canReceiveCall: numberOfLocalCalls = " + nbOfCalls);
        // Counts every local session, held or ringing alike, so a third local call is refused here
        // before the appearance is looked at.
        if (nbOfCalls >= 2) {
            // only 2 calls from dialer
            return false;
        }
        // A null appearance or a null line array is treated as zero lines in use, which passes
        // this check.
        ISharedCallAppearance sca = oblafenClientEnhanced.getBroadworksSca().getCurrentAppearance();
        IBroadworksScaLine[] scaLines = null;
        if (sca != null) {
            scaLines = sca.lines;
        }
        if (scaLines == null) {
            scaLines = new IBroadworksScaLine[0];
        }
        Log.addLog("TelephonyServiceEnhanced: canReceiveCall: scaLines.length = " + scaLines.length);
        // Three occupied lines reject the call even when all of them belong to other devices on
        // the shared appearance.
        if (scaLines.length >= 3) {
            // no more free lines left, reject
            return false;
        }
        return true;
    }
    
    /**
     * 
     * Get Available Line Index for the Incoming Call
     * 
     * Logic to determine the available line appearance when receiving a new call.
     * 
     * Available Scenarios: 1. Given line is available, use the given line. 2. Given line is already used,
     * reassign the call to first available line. 3. All the lines are already used.
     */
    private int getAvailableLineIndexForIncomingCall(int givenLineIndex) {
        // Result codes: -1 rejects, 0 keeps the index given in the INVITE, and 1 to 3 moves the
        // call to that line. Conference child indexes 4 to 6 coming from an INVITE are rejected
        // here.
        if (givenLineIndex > 3) {
            Log.addLog("TelephonyServiceEnhanced: getAvailableLineIndexForIncomingCall: reject call, line index is too high: ", givenLineIndex);
            return -1;
        }
        // Zero or negative indexes mean the INVITE gave no usable line, so the given value is
        // kept.
        if (givenLineIndex < 1) {
            Log.addLog("TelephonyServiceEnhanced: getAvailableLineIndexForIncomingCall: incoming line is unknown, keep current line: ", givenLineIndex);
            return 0;
        }
        boolean lineUse[] = {true, true, true};
        // The cast requires the client's shared-call-appearance service to be
        // BroadworksScaEnhanced, or a ClassCastException is thrown.
        BroadworksScaEnhanced scaService = (BroadworksScaEnhanced) oblafenClientEnhanced.getBroadworksSca();
        ISharedCallAppearance sca = scaService.getCurrentAppearance();
        // If the current sca is not defined, the default handling will keep current line
        if (sca == null || sca.lines == null) {
            // With no appearance data the given line is kept rather than rejected.
            Log.addLog("TelephonyServiceEnhanced: getAvailableLineIndexForIncomingCall: default handling, keep current line");
            return 0;
        }
        for (IBroadworksScaLine line : sca.lines) {
            Log.addLog("TelephonyServiceEnhanced: getAvailableLineIndexForIncomingCall: call exists on line ", line.lineIndex);
            // Indexes outside 1 to 6 are ignored. An entry equal to the given index does not count
            // as using it, but its child line does: given 1 with an entry on 4 still marks slot 0
            // as used.
            if ((line.lineIndex > 0) && (line.lineIndex < 7) && (line.lineIndex != givenLineIndex)) {
                lineUse[(line.lineIndex - 1) % 3] = false;  // line is used by another call
            }
        }
        // The given line's own slot wins when free, and otherwise the lowest free line is chosen.
        if (lineUse[(givenLineIndex - 1) % 3]) {
            return 0;  //If the given line is available returns 0 -> use the given line
        } else if (lineUse[0]) {
            return 1;  //If the first line is available returns 1
        } else if (lineUse[1]) {
            return 2;  //If the second line is available returns 2
        } else if (lineUse[2]) {
            return 3;  //If the third line is available returns 3
        } else {
            return -1;  // all the lines are used, reject call
        }
    }
    
    /**
     * 
     * get Available Line Index for the Outgoing Call
     * 
     * Logic for getting available line for new new outgoing call
     * 
     */
    private int getAvailableLineIndexForOutgoingCall() {
        BroadworksScaEnhanced scaService = (BroadworksScaEnhanced) oblafenClientEnhanced.getBroadworksSca();
        ISharedCallAppearance sca = scaService.getCurrentAppearance();
        Log.add(TAG, ": getAvailableLineIndexForOutgoingCall: currentSca=", sca);
        // -1 makes makeCallInternal abort before it holds anything or contacts the stack.
        int result = -1;
        if (sca != null) {
            IBroadworksScaLine[] lines = sca.lines;
            Log.add(TAG, ": getAvailableLineIndexForOutgoingCall: lines=", lines);
            if (lines != null) {
                Log.add(TAG, ": getAvailableLineIndexForOutgoingCall: lines.length=", lines.length);
                boolean lineUse[] = {true, true, true};
                for (IBroadworksScaLine line : lines) {
                    Log.addLog("TelephonyServiceEnhanced: getAvailableLineIndexForOutgoingCall: call exists on line ", line.lineIndex);
                    // Children 4 to 6 block their parent line, so a line whose conference is
                    // running is not reused.
                    if ((line.lineIndex > 0) && (line.lineIndex < 7)) {
                        lineUse[(line.lineIndex - 1) % 3] = false;
                    }
                }
                if (lineUse[0]) {
                    result = 1;  // If the first line is available returns 1
                } else if (lineUse[1]) {
                    result = 2;  // If the second line is available returns 2
                } else if (lineUse[2]) {
                    result = 3;  // If the third line is available returns 3
                }
            }
        }
        Log.addLog("TelephonyServiceEnhanced: getAvailableLineIndexForOutgoingCall: nextAvailableLine=", result);
        return result;
    }
    
    private String getCallInfoHeader(int lineIndex) {
        String verizonUri = "sip:" + oblafenClientEnhanced.getLocalUserUri();
        return "<" + verizonUri + ">;" + "appearance-index=" + lineIndex;
    }

    /**
     * Reads the raw SIP text from the intent's "sip_content" extra and asks the parsed message for
     * the network display name. Any parse failure is logged and turns into null, just like a
     * missing extra or a null intent.
     */
    private String getCallerNetworkDisplayName(Intent intentInvite) {
        if (intentInvite != null) {
            try {
                String sipContent = intentInvite.getStringExtra("sip_content");
                if (!TextUtils.isEmpty(sipContent)) {
                    SipMessage sip = SipMessage.parse(sipContent);
                    if (sip != null) {
                        return sip.getCallerNetworkDisplayName();
                    }
                }
            } catch (Exception ex) {
                Log.printStackTrace(ex);
            }
        }
        return null;
    }
    
    /**
     * Same path as getCallerNetworkDisplayName but returns the P-Asserted-Identity uri;
     * takeMediaCall stores this value as the session's remote uri, so null is possible there.
     */
    private String getCallerPaiUri(Intent intentInvite) {
        if (intentInvite != null) {
            try {
                String sipContent = intentInvite.getStringExtra("sip_content");
                if (!TextUtils.isEmpty(sipContent)) {
                    SipMessage sip = SipMessage.parse(sipContent);
                    if (sip != null) {
                        return sip.getCallerPaiUri();
                   }
                }
            } catch (Exception ex) {
                Log.printStackTrace(ex);
            }
        }
        return null;
    }
    
    private int getConferenceLine(String callId1, String callId2) {
        if (isConferenceCall(callId1) || isConferenceCall(callId2)) {
            // one of the 2 calls is a conference call, keep the same line
            Log.add(TAG, ": getConferenceLine: one line is a conf");
            return 0;
        }
        // otherwise: give next free conf line to first user  
        // (line index 4,5 or 6 are child line indexes of conf line index 1,2 or 3)
        int lineIndex = oblafenClientEnhanced.getBroadworksSca().getScaLineIndex(callId2);
        // Only the second call's line is used; the first call's line does not affect the result.
        if ((lineIndex > 0) && (lineIndex < 4)) {
            lineIndex = lineIndex + 3;
            return lineIndex;
        } else {
            Log.add(TAG, ": getConferenceLine: default case");
            return 0;
        }
    }
    
    /**
     * Turns the INVITE held in an intent into a line decision. A numeric appearance-index goes
     * through getAvailableLineIndexForIncomingCall. A missing one gets the first free line, 1 by
     * default, flagged as changed and as missing from the INVITE. A null intent, empty content or
     * any exception yields the auto-reject form.
     */
    private IncomingCallLineIndex getIncomingCallLineIndex(Intent intentInvite) {
        if (intentInvite != null) {
            try {
                // The raw SIP message text travels as the "sip_content" string extra.
                String sipContent = intentInvite.getStringExtra("sip_content");
                if (!TextUtils.isEmpty(sipContent)) {
                    SipMessage sip = SipMessage.parse(sipContent);
                    
                    String strAppearance = null;
                    
                    // Reads the appearance-index attribute of the single Call-Info header; if the
                    // parser returns null instead of a message, the exception that follows is
                    // caught below and ends in the reject result.
                    strAppearance = sip.getSingleInstanceHeaderAttribute("Call-Info", "appearance-index");
                    Log.addLog("TelephonyServiceEnhanced: getIncomingCallLineIndex: appearance=", strAppearance);
                    if(strAppearance != null) {
                        // A non-numeric value throws NumberFormatException, which is caught below
                        // and rejects the call.
                        int lineIndexFromInvite = Integer.parseInt(strAppearance);
                        int lineIndex = getAvailableLineIndexForIncomingCall(lineIndexFromInvite);
                        Log.addLog("TelephonyServiceEnhanced: getIncomingCallLineIndex: availableLineIndex=", lineIndex);
                        // -1 comes from an index above 3 or from all three lines being occupied by
                        // other calls.
                        if (lineIndex == -1) {
                            // reject incoming invite, all lines are used
                            return new IncomingCallLineIndex(true);
                        }
                        // 0 keeps the INVITE's own index, which may be 0 or negative, and marks
                        // nothing as changed. Any other value records both the new line and the
                        // INVITE's original, so the Call-Info rewrite can replace one with the
                        // other.
                        if (lineIndex == 0) {
                            return new IncomingCallLineIndex(lineIndexFromInvite, false, sip);
                        } else {
                            return new IncomingCallLineIndex(lineIndex, true, sip, lineIndexFromInvite);
                        }
                    } else {
                        // on incoming call, always set a default line
                        int line = 1;
                        if (oblafenClientEnhanced.getBroadworksSca() != null) {
                            line = ((BroadworksScaEnhanced) oblafenClientEnhanced.getBroadworksSca()).getFirstAvailableLine();
                        }
                        Log.addLog("TelephonyServiceEnhanced: getIncomingCallLineIndex: availableLineIndex=", line);
                        IncomingCallLineIndex incomingCallLineIndex = new IncomingCallLineIndex(line, true, sip);
                        // Set after construction because no constructor takes this flag.
                        incomingCallLineIndex.isCallInfoMissingFromInvite = true;
                        return incomingCallLineIndex;
                    }
                }
            } catch (Exception ex) {
                // Reached for parse errors and bad numbers as well as for null results from the
                // parser; all of them fall through to rejection.
                Log.printStackTrace(ex);
            }
        }
        // reject incoming invite, wrong information
        return new IncomingCallLineIndex(true);
    }
    
    /**
     * Extracts appearance-index from a Call-Info value such as <sip:u@d>;appearance-index=3 and
     * returns 3. Returns -1 when the attribute is missing or not a number, so callers test for a
     * value above 0.
     */
    private int getLineIndex(String header) {
        int lineIndex = -1;
        try {
            String line =  SipMessage.getAttributeByName(header, "appearance-index");
            lineIndex = Integer.parseInt(line);
        } catch (Exception ex ) {
            Log.printStackTrace(ex);
        }
        return lineIndex;
    }
    
    /**
     * Return Call-Info header, update with valid line index, Return null if Call-Info header is not changed
     * 
     */
    private String getNewCallInfoHeaderForIncomingCall(IncomingCallLineIndex mIncomingCallLineIndex) {
        // Only a changed line produces a header; otherwise the result is null. When Call-Info
        // exists, the old appearance-index pair is replaced textually. When it is missing, a new
        // value is built from the From header's bracketed uri with uri parameters dropped. Any
        // exception yields null.
        if (mIncomingCallLineIndex != null && mIncomingCallLineIndex.hasBeenChanged) {
            try {
                SipMessage sip = mIncomingCallLineIndex.sip;
                // The attribute's presence decides between rewriting the existing header and
                // building a new one from From.
                String strAppearance = sip.getSingleInstanceHeaderAttribute("Call-Info", "appearance-index");
                Log.addLog("TelephonyServiceEnhanced: getNewCallInfoHeaderForIncomingCall: appearance=", strAppearance);
                if(strAppearance != null) {
                    String callInfo = sip.getSingleInstanceHeaderValue("Call-Info");
                    // inviteMessageLineIndex is only filled by the four-argument constructor; the
                    // missing-header path, which uses the three-argument form, goes to the other
                    // branch instead.
                    callInfo = callInfo.replace("appearance-index" + "=" + mIncomingCallLineIndex.inviteMessageLineIndex, 
                                                "appearance-index" + "=" + mIncomingCallLineIndex.lineIndex);
                    return callInfo;
                } else {
                    String fromHeader = sip.getSingleInstanceHeaderValue("From");
                    String callInfoHeader = null;
                    // extract IMPU (sip:username@domain) uri from From header, if existing
                    int start = fromHeader.indexOf("<");
                    // end is one past the closing bracket, or 0 when there is none; a From value
                    // without "<" makes substring throw, which the catch turns into null.
                    int end = fromHeader.indexOf(">") + 1;
                    // Requires at least one character after the closing bracket, such as
                    // ";tag=..."; a From value that ends exactly at ">" returns null.
                    if (fromHeader.length() > end) {
                        callInfoHeader = fromHeader.substring(start, end);
                        // Cuts the uri at its first ";" and closes the bracket again, so uri
                        // parameters are not copied into Call-Info.
                        if (callInfoHeader.contains(";")) {
                            callInfoHeader = callInfoHeader.substring(0, callInfoHeader.indexOf(";")) + ">";
                        }
                        // The appended index is the newly chosen line, not the index that was
                        // missing from the INVITE.
                        callInfoHeader = callInfoHeader + ";" + "appearance-index" + "=" + mIncomingCallLineIndex.lineIndex;
                        Log.addLog("TelephonyServiceEnhanced: getNewCallInfoHeaderForIncomingCall: callInfoHeaderValue=", callInfoHeader);
                        return callInfoHeader;
                    }
                    Log.addLog("TelephonyServiceEnhanced: getNewCallInfoHeaderForIncomingCall: return null");
                    return null;
                }
            } catch (Exception ex ) {
                // Parser or string errors never escape; the caller just receives null.
                Log.printStackTrace(ex);
                return null;
            }
        }
        return null;
    }
    
    /**
     * Resolves a session id to its stack call; null when the id is unknown or the session's media
     * call has been cleared.
     */
    private SipMediaCall getSipMediaCall(String sessionId) {
        Log.addLog("TelephonyServiceEnhanced: getSipMediaCall: sessionId = " + sessionId);
        SipMediaCall result = null;
        MMtelSessionEnhanced mMtelSessionEnhanced = (MMtelSessionEnhanced) getSessionWithId(sessionId);
        if (mMtelSessionEnhanced != null) {
            result = mMtelSessionEnhanced.getSipMediaCall();
        }
        return result;
    }
    
    /**
     * Returns the first session, in list order, whose media call state is in the given codes;
     * sessions without a media call are skipped. Exceptions while scanning are logged and give
     * null.
     */
    private MMtelSessionEnhanced getSipSessionCallState(List<Integer> states) {
        Log.addLog("TelephonyServiceEnhanced: getSipSessionCallState: callStates = " + states);
        MMtelSessionEnhanced result = null;
        try {
            // Locks the list while iterating, since the synchronized wrapper does not guard
            // iteration.
            synchronized (sessionList) {
                if (sessionList != null) {
                    for (MMtelSessionEnhanced mMtelSessionEnhanced : sessionList) {
                        SipMediaCall sipMediaCall = mMtelSessionEnhanced.getSipMediaCall();
                        if (sipMediaCall != null) {
                            Log.addLog("TelephonyServiceEnhanced", ": getSipSessionCallState: sipMediaCall = ", sipMediaCall);
                            int sipMediaCallState = sipMediaCall.getState();
                            // The codes arrive boxed in a List<Integer>, and contains compares the
                            // autoboxed state against them.
                            if (states.contains(sipMediaCallState)) {
                                result = mMtelSessionEnhanced;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }
        Log.addLog("TelephonyServiceEnhanced: getSipSessionCallState: returns " + result);
        return result;
    }
    
    /**
     * True when another call already exists besides the ringing one. With a single session,
     * getForegroundCall returns it and getBackgroundCall finds nothing, so the result is false.
     */
    private boolean isSecondaryCall() {
        MMtelSession ringingCall = getRingingCall();
        MMtelSession bgCall = getBackgroundCall();
        MMtelSession fgCall = getForegroundCall();
        boolean result = false;
        // Any background call counts, whatever its state.
        if ( bgCall != null){
            // background call is an indicator that a call is already existing
            result = true;
        } else if ( ringingCall != null && fgCall != null &&
                 !ringingCall.getSessionId().equals(fgCall.getSessionId()) ) {
            // With no background call, a ringing call counts as secondary only when the foreground
            // is a different session.
            result = true;
        } else {
            result = false;
        }
        return result;
    }
    
    /**
     * Places an outgoing call and creates its session.
     * Returns null if no line is available or the call could not be placed.
     */
    private MMtelSessionEnhanced makeCallInternal(String uri, int callType, int timeout, HashMap<String, String> extraHeaders, String localUri, String subject) {
        // adjust the outgoing headers for multi lines
        if (extraHeaders == null) {
            // When the caller supplies a map it is changed in place: Call-Info and Subject are put
            // into the caller's own HashMap.
            extraHeaders = new HashMap<String, String>(1);
        }
        // A caller-supplied Call-Info skips line selection entirely, and its appearance-index is
        // read back later for the session's line.
        if (!extraHeaders.containsKey("Call-Info")) {
            int nextAvailableLine = getAvailableLineIndexForOutgoingCall();
            Log.addLog("TelephonyServiceEnhanced: makeCallInternal: nextAvailableLineIndex=", nextAvailableLine);
            // No free line means no hold of the current call and no stack request; the caller
            // simply gets null.
            if (nextAvailableLine == -1) {
                // no more free line, exit
                Log.addLog("TelephonyServiceEnhanced: makeCallInternal: error: no available line, abort and return null");
                return null;
            }
            extraHeaders.put("Call-Info", getCallInfoHeader(nextAvailableLine));
        }
        // An empty or null subject adds no header.
        if (!TextUtils.isEmpty(subject)) {
            extraHeaders.put("Subject", subject);
        }
        
        boolean isEmergency;
        boolean isPrivacyNumber;
        // sip: and tel: uris are reduced to their user part before dialing, so "tel:911" becomes
        // "911" and matches the emergency check below; other forms are dialed as given.
        if (uri != null && (uri.startsWith("sip:") || uri.startsWith("tel:"))) {
            uri = new Uri(uri).getUsername();
        } 
        // An exact match only; numbers with a prefix or suffix take the normal path.
        isEmergency = "911".equals(uri);
        // Only logged; nothing in this method acts on it.
        isPrivacyNumber = uri != null && uri.startsWith(VerizonFACHelper.getAnonymousCallShortCode(true));
        Log.addLog("TelephonyServiceEnhanced: makeCallInternal: uri = " + uri, 
                   ", callType = " + callType, ", timeOut = " + timeout,
                   ", isEmergency=", isEmergency, " isPrivacyNumber=", isPrivacyNumber);
        // Dump headers
        for (String headerKey : extraHeaders.keySet()) {
            Log.addLog("TelephonyServiceEnhanced: makeCallInternal: extraHeaders: " + headerKey + "=" + extraHeaders.get(headerKey));            
        }
        
        // Hold current call
        MMtelSessionEnhanced foregroundCall = (MMtelSessionEnhanced) getForegroundCall();
        // The current foreground call is held before the new call is placed. holdCallWithId blocks
        // this thread until the hold completes or three seconds pass, and it does nothing for
        // calls not in call.
        if (foregroundCall != null) {
            String currentFgSessionId = foregroundCall.getSessionId();
            String sessionIdToUse = currentFgSessionId;
            // A call already held locally is left alone, so it is not held a second time.
            if (!isCallOnHold(sessionIdToUse)) {
                // The result is only logged; the new call is placed even when the hold did not
                // start.
                boolean isHoldInProgress = holdCallWithId(currentFgSessionId);
                Log.addLog("TelephonyServiceEnhanced: makeCallInternal: holding foreground call: isHoldInProgress=", isHoldInProgress);
            }
        }
        
        Log.addLog("TelephonyServiceEnhanced: makeCallInternal: place call");
        SipManager sipManager = oblafenClientEnhanced.getSipManagerController().getSipManager();
        // The stack's call id is not known yet, so the session and its listener start under a
        // random "temp_" id.
        String tempSessionId = "temp_" + UUID.randomUUID().toString();
        // Created before the call so that stack callbacks arriving during the call have a
        // listener; the session is attached once saveSession returns.
        SipMediaCallListener sipMediaCallListener = new SipMediaCallListener(oblafenClientEnhanced, this, tempSessionId);
        SipMediaCall sipMediaCall = null;
        try {
            // Emergency calls ignore extraHeaders, callType and timeout and pass a null second
            // argument to the stack.
            if (isEmergency) {
                Log.addLog("TelephonyServiceEnhanced: makeCallInternal: place emergency call");
                sipMediaCall = sipManager.makeEmergencyCall(uri, null, sipMediaCallListener);
            } else if (extraHeaders.size() == 0) {
                Log.addLog("TelephonyServiceEnhanced: makeCallInternal: place call, no headers");
                sipMediaCall = sipManager.makeMediaCall(uri, sipMediaCallListener, callType, timeout);
            } else {
                Log.addLog("TelephonyServiceEnhanced: makeCallInternal: place call, extra headers");
                sipMediaCall = sipManager.makeMediaCall(uri, sipMediaCallListener, callType, timeout, extraHeaders);
            }
        } catch (Exception ex) {
            // Stack failures are logged and treated like a null call, so the caller gets null and
            // no session is created.
            Log.printStackTrace(ex);
            Log.addLog("TelephonyServiceEnhanced: makeCallInternal: sipMediaCall exception is the api. Try to handle the call with native phone");
            sipMediaCall = null;
        }
        Log.addLog("TelephonyServiceEnhanced: makeCallInternal: sipMediaCall=", sipMediaCall);
        // A session only exists for calls the stack actually returned.
        if (sipMediaCall != null) { 
            // A non-null localUri replaces the dialed uri as the session's remote uri; the public
            // makeCall and makeConsultantCall both pass null here.
            MMtelSessionEnhanced mMtelSessionEnhanced = saveSession(sipMediaCall, localUri != null ? localUri : uri, tempSessionId);
            // false marks an outgoing session; takeMediaCall passes true for incoming ones.
            mMtelSessionEnhanced.initSession(false, this, oblafenClientEnhanced);
            // set session in listener
            sipMediaCallListener.setSession(mMtelSessionEnhanced);
            // set current line from extraHeaders
            if (extraHeaders != null && extraHeaders.containsKey("Call-Info")) { 
                // Covers both a selected line and a caller-supplied header.
                String callInfo = extraHeaders.get("Call-Info");
                // -1 from an unparsable header leaves the session's line unset.
                int lineIndex = getLineIndex(callInfo);
                if (lineIndex > 0) {
                    mMtelSessionEnhanced.setLineIndex(lineIndex);
                }
            }
            // The session is returned to the caller while the hold and call setup may still be
            // running in the stack.
            return mMtelSessionEnhanced;
        }
        // Reached only when the stack returned no call or threw.
        return null;
    }
    
    /**
     * Detaches the stack call from the session, removes the session and notifies count listeners;
     * a null session only triggers the notification.
     */
    private void removeAndCloseSession(MMtelSessionEnhanced mMtelSessionEnhanced) {
        Log.addLog("TelephonyServiceEnhanced: removeAndCloseSession: ", mMtelSessionEnhanced);
        // Clearing and removal share one lock so no reader sees a removed session that still has a
        // media call.
        synchronized (sessionList) {
            if (mMtelSessionEnhanced != null) {
                Log.addLog("TelephonyServiceEnhanced: removeAndCloseSession: sessionId=", mMtelSessionEnhanced.getSessionId());
                // After this, getSipMediaCall for the session yields null, which most API methods
                // treat as unknown.
                mMtelSessionEnhanced.clearSipMediaCall();
                sessionList.remove(mMtelSessionEnhanced);
            }
        }
        Log.addLog("TelephonyServiceEnhanced: removeAndCloseSession: sessionList.size= ", sessionList.size());
        // Fired even when nothing was removed, with the current list size.
        triggerOnLocalCallCountChangedListeners();
    }
    
    /**
     * Moves a session to the end of the list, which getBackgroundCall scans first. Example: [A,
     * B], holding A gives [B, A], so with B in foreground A becomes the background call.
     */
    private void reorderSessionList(MMtelSessionEnhanced mMtelSessionEnhanced) {
        synchronized (sessionList) {
            // Removal and re-add happen under one lock, so other threads never see the session
            // missing.
            sessionList.remove(mMtelSessionEnhanced);
            // move the session to the end of the list
            sessionList.add(mMtelSessionEnhanced);
        }
    }
    
    /**
     * Creates a session for the given SIP media call and adds it to the session list.
     * @param sipMediaCall the SIP media call of the session.
     * @param uri the remote uri.
     * @param tempSessionId the temporary session id.
     */
    private MMtelSessionEnhanced saveSession(SipMediaCall sipMediaCall, String uri, String tempSessionId) {
        // Wraps a stack call in a new session under the given temporary id, appends it to the list
        // and notifies count listeners; callers still have to call initSession and attach the
        // session to its listener.
        String sipMediaCallId = sipMediaCall.getCallId();
        Log.addLog("TelephonyServiceEnhanced: saveSession: sipMediaCall = " + sipMediaCall, 
                   ", uri = " + uri + ", callId=" + sipMediaCallId + " tempSessionId=" + tempSessionId);
        // The session is built with the local user uri from the client and the remote uri passed
        // in, which may be a caller PAI uri, a dialed number or "tel:Conference".
        MMtelSessionEnhanced mMtelSessionEnhanced = new MMtelSessionEnhanced(
                oblafenClientEnhanced.getSipManagerController(), sipMediaCall, oblafenClientEnhanced.getLocalUserUri(), uri, tempSessionId);
        // sip stack sets sip media call to mute by default, unset immediately here
        if (sessionList.isEmpty()) {
            // The null check sits inside the branch, but getCallId above already requires a
            // non-null call.
            if (sipMediaCall != null && sipMediaCall.isMuted()) {
                Log.addLog("TelephonyServiceEnhanced: saveSession: sipMediaCall is muted by default, un mute it");
                sipMediaCall.toggleMute();
            }
        }
        // The flag is only logged and reset; nothing else about the call is changed here.
        if(createNextCallOnSpeaker) {
            Log.addLog("TelephonyServiceEnhanced: saveSession: set call on speaker");
            createNextCallOnSpeaker = false;
        }
        synchronized (sessionList) {
            // Appending puts the newest call last, which makes it the background candidate until
            // the list is reordered.
            sessionList.add(mMtelSessionEnhanced);
        }
        Log.addLog("TelephonyServiceEnhanced: saveSession: sessionList.size= ", sessionList.size());
        // Listeners receive the size after the add.
        triggerOnLocalCallCountChangedListeners();
        return mMtelSessionEnhanced;
    }
    
    /**
     * Swaps in a new stack call for an existing conference session when another call is merged
     * into it. callId must name an existing session, otherwise the first use of the lookup result
     * throws.
     */
    private void updateCurrentConference(SipMediaCall confCall, String callId) {
        Log.addLog("TelephonyServiceEnhanced: updateCurrentConference: confCall = " + confCall, ", sessionId = " + callId);
        MMtelSessionEnhanced mMtelSessionEnhanced = (MMtelSessionEnhanced) getSessionWithId(callId);
        // Replaces the session's media call, so later calls on this session act on the new
        // conference call.
        mMtelSessionEnhanced.setSipMediaCall(confCall);
        // update media call listener and the new media call will work with the latest conf object  
        SipMediaCallListener sipMediaCallListener = new SipMediaCallListener(oblafenClientEnhanced, this, callId);
        sipMediaCallListener.setSession(mMtelSessionEnhanced);
        // The second argument true is passed to the stack together with the listener; later events
        // of the new call go to this listener.
        confCall.setListener(sipMediaCallListener, true);
    }
    
    // -------------------------------------------------------------------------
    // TelephonyService API
    // -------------------------------------------------------------------------
    
    // *** OTHER API ***
    
    @Override
    public boolean acceptVideoOffer (String callId, CallMediaType proposedCallMediaType) {
        // Accepts the pending change request with the answer timeout. The result only says a media
        // call existed: failures from the stack are swallowed and still return true, and
        // proposedCallMediaType is not used.
        Log.addLog("TelephonyServiceEnhanced: acceptVideoOffer: sessionId = " + callId);
        SipMediaCall sipMediaCall = getSipMediaCall(callId);
        if (sipMediaCall != null) {
            try {
                sipMediaCall.acceptChangeRequest(configurationEnhanced.getTimeOutAnswerCall());
            } catch (Exception ex) {
                // ignored
            }
        } else {
            return false;
        }
        return true;
    }
    
    // *** CORE TELEPHONY API ***
    
    @Override
    public void addOblafenClient(OblafenClientAbstractEnhanced newOblafenClientAbstract) {
        // Must run before any method that reaches the client; the cast requires an
        // OblafenClientEnhanced instance.
        Log.addLog("TelephonyServiceEnhanced", ": addOblafenClient: Adding services for oblafenClient = ", newOblafenClientAbstract.getOblafenClientId()); 
        this.oblafenClientEnhanced = (OblafenClientEnhanced) newOblafenClientAbstract; 
    }
    
    /**
     * No-op; this service has no 1x calls.
     */
    @Override
    public void addOneXCall(Call call) {
        // No 1x API
    }
    
    /**
     * Delegates to the not-implemented helper after logging.
     */
    @Override
    public void answerAsRegularCall() {
        Log.addLog("TelephonyServiceEnhanced: answerAsRegularCall");
        MethodUtils.redirectToNotImplementedMethod(TAG, "answerAsRegularCall");
    }
    
    /**
     * Always answers normally: neither bTerminateExisting nor the media type changes what happens.
     */
    @Override
    public void answerCall(boolean bTerminateExisting, CallMediaType callMediaType) {
        Log.addLog("TelephonyServiceEnhanced: answerCall: terminateExisting = " + bTerminateExisting, ", videoMode = " + callMediaType);
        answerCall(false);
    }
    
    /**
     * videoMode is passed on as the audio-only flag, so true answers audio-only, as the log label
     * acceptAsVoiceOnly shows.
     */
    @Override
    public void answerCall(boolean bTerminateExisting, boolean videoMode) {
        Log.addLog("TelephonyServiceEnhanced: answerCall: terminateExisting = " + bTerminateExisting, ", acceptAsVoiceOnly = " + videoMode);
        answerCall(videoMode);
    }
    
    /**
     * Blocks the calling thread up to three seconds on the session's latch and returns at once
     * when there is none. HoldCallMutex.await removes the entry afterwards, so a second call for
     * the same id does not wait.
     */
    public void awaitMutex(String sessionId) {
        Log.add(TAG, ": awaitMutex: sessionId=", sessionId);
        // The map lookup is not synchronized; holdCallWithId adds the entry and waits on the same
        // thread.
        HoldCallMutex holdCallMutex = holdCallMutexMap.get(sessionId);
        Log.add(TAG, ": awaitMutex: mutex=", holdCallMutex);
        if (holdCallMutex != null) {
            holdCallMutex.await();
        }
    }
    
    /**
     * Runs every check in turn and does not stop at the first failure, so a later check overwrites
     * an earlier result. A pending video offer therefore reports ERROR_UNKNOWN even when the line
     * limits also failed. uri is not used.
     */
    @Override
    public CanMakeCallResult canMakeCall(String uri) {
        CanMakeCallResult result = CanMakeCallResult.OK;

        // Two local calls already reach the limit, matching canReceiveCall.
        int nbOfCalls = sessionList.size();
        Log.addLog("TelephonyServiceEnhanced: canMakeCall: numberOfLocalCalls = " + nbOfCalls);
        if (nbOfCalls >= 2) {
            // only 2 calls from dialer
            result = CanMakeCallResult.ERROR_TOO_MANY_LINES;
        }
        // Three lines in use on the shared appearance reject the call, counting lines held by
        // other devices too.
        ISharedCallAppearance sca = oblafenClientEnhanced.getBroadworksSca().getCurrentAppearance();
        IBroadworksScaLine[] scaLines = null;
        if (sca != null) {
            scaLines = sca.lines;
        }
        if (scaLines == null) {
            scaLines = new IBroadworksScaLine[0];
        }
        Log.addLog("TelephonyServiceEnhanced: canMakeCall: scaLines.length = " + scaLines.length);
        if (scaLines.length >= 3) {
            // no more free lines left, reject
            result = CanMakeCallResult.ERROR_TOO_MANY_LINES;
        }

        // No new call while a video offer is pending on any session
        for (MMtelSessionEnhanced  mMtelSessionEnhanced : sessionList) {
            // Both offer states block new calls; offerVideo forces the sent state and
            // rejectVideoOffer clears it.
            if (mMtelSessionEnhanced.getState() == CallState.STATE_ACTIVE_VIDEO_OFFER_RECEIVED) {
                Log.addLog("TelephonyServiceEnhanced: canMakeCall: session receiving video offer, cannot make call");
                result = CanMakeCallResult.ERROR_UNKNOWN;
            }
            if (mMtelSessionEnhanced.getState() == CallState.STATE_ACTIVE_VIDEO_OFFER_SENT) {
                Log.addLog("TelephonyServiceEnhanced: canMakeCall: session sending video offer, cannot make call");
                result = CanMakeCallResult.ERROR_UNKNOWN;
            }
        }
        Log.addLog("TelephonyServiceEnhanced: canMakeCall: returns " + result);
        return result;
    }
    
    /**
     * Rules, checked in order: both sessions exist, neither is 1x, both are mergeable, the two
     * participant counts sum to less than 6, and fewer than three shared-appearance lines are in
     * use. For example, 3 + 2 participants may merge, 3 + 3 may not.
     */
    @Override
    public boolean canMergeCall(String callIdOne, String callIdTwo) {
        Log.addLog("TelephonyServiceEnhanced: canMergeCall: callIdOne = " + callIdOne, ", callIdTwo = " + callIdTwo);

        // Unknown ids make the merge impossible; mergeCall itself only checks the media calls.
        MMtelSession session1 = getSessionWithId(callIdOne);
        MMtelSession session2 = getSessionWithId(callIdTwo);
        Log.addLog("TelephonyServiceEnhanced: canMergeCall: session1 = " + session1, ", session2 = " + session2);

        if (session1 == null || session2 == null) {
            return false;
        }

        // 1x sessions never merge.
        if (session1.is1XCall() || session2.is1XCall()) {
            Log.addLog("TelephonyServiceEnhanced: canMergeCall: one of the two session is 1x, return false");
            return false;
        }
        if (!session1.isMergeableCall() || !session2.isMergeableCall()){
            Log.addLog("TelephonyServiceEnhanced: canMergeCall: one of the two session is not mergeable, return false");
            return false;
        }
        
        ConferenceParticipant [] participants = null;
        // getParticipants returns an empty array for unknown sessions, so length is always
        // readable here.
        participants = getParticipants(callIdOne);
        int size = 0;
        int size2 = 0;
        size = participants.length;
        participants = getParticipants(callIdTwo);
        size2 = participants.length;
        Log.addLog("TelephonyServiceEnhanced: canMergeCall: participants1.length = " + size, ", participants2.length = " + size2);
        // 6 is the same figure getConferenceMaxNbrOfParticipants returns.
        if (size + size2 >= 6) {
            return false;
        }
        // The same three-line limit as canMakeCall and canReceiveCall applies to the conference
        // line.
        ISharedCallAppearance sca = oblafenClientEnhanced.getBroadworksSca().getCurrentAppearance();
        IBroadworksScaLine[] scaLines = null;
        if (sca != null) {
            scaLines = sca.lines;
        }
        if (scaLines == null) {
            scaLines = new IBroadworksScaLine[0];
        }
        Log.addLog("TelephonyServiceEnhanced: canMergeCall: scaLines.length = " + scaLines.length);
        if (scaLines.length >= 3) {
            // no more free lines left, reject
            return false;
        }
        return true;
    }
    
    /**
     * Same test as isCallOnHold: only a local hold can be undone, so a call held only by the
     * remote side returns false.
     */
    @Override
    public boolean canUnholdCall(String sessionId) {
        Log.addLog("TelephonyServiceEnhanced: canUnholdCall: sessionId = " + sessionId);
        boolean result = false;
        MMtelSessionAbstractEnhanced  mMtelSessionEnhanced = (MMtelSessionAbstractEnhanced) getSessionWithId(sessionId);
        if (mMtelSessionEnhanced != null) {
            // Casting to the abstract session type is enough, since isLocallyOnHold is declared
            // there.
            result = mMtelSessionEnhanced.isLocallyOnHold();
        }
        Log.addLog("TelephonyServiceEnhanced: canUnholdCall: returns " + result);
        return result;
    }
    
    /**
     * Withdraws a pending media change by calling changeCall(0) on the stack call; it reports only
     * that a media call existed, not whether the change was withdrawn.
     */
    @Override
    public boolean cancelOutgoingOffer (String callId) {
        Log.addLog("TelephonyServiceEnhanced: cancelOutgoingOffer: sessionId = " + callId);
        SipMediaCall sipMediaCall = getSipMediaCall(callId);
        if (sipMediaCall != null) {
            sipMediaCall.changeCall(0);
            return true;
        }
        return false;
    }
    
    /**
     * Always throws; conferences are created by mergeCall instead.
     */
    @Override
    public MMtelSession createConfCall(String[] callParticipantsUriList, CallMediaType callMediaTypeRequest) {
        // Not implemented, conferences are created with mergeCall
        Log.addLog("TelephonyServiceEnhanced: createConfCall: NOT IMPLEMENTED");
        throw new RuntimeException("Method not implememted: telephonyServiceVerizon.createConfCall()");
    }
    
    /**
     * Removes a participant through the SIP manager controller, using the call data the tracker
     * keeps for the conference session. Returns false for an unknown session or missing call data,
     * otherwise whatever the controller returns.
     */
    @Override
    public boolean dropConfParticipant(String callId, String participantUri) {
        Log.addLog("TelephonyServiceEnhanced: dropConfParticipant: callId = " + callId, ", uri = " + participantUri);
        // Stays false for every path that does not reach the controller.
        boolean success = false;
        MMtelSessionEnhanced  mMtelSessionEnhanced = (MMtelSessionEnhanced) getSessionWithId(callId);
        if (mMtelSessionEnhanced == null) {
            Log.addLog("TelephonyServiceEnhanced: dropConfParticipant: no conference call session found with id: ", callId);
        } else {
            // Find associated conf call data (to retrieve the from and to headers)
            CallData callDataConference = oblafenClientEnhanced.getSipManagerController().getCallTracker()
                    .getCallDataBySessionId(callId);
            Log.addLog("TelephonyServiceEnhanced: isDropParticipantDone: callDataConference=", callDataConference);
            if (callDataConference != null) {
                // The call data carries the dialog details the controller needs for the request,
                // which is why it must exist.
                success = oblafenClientEnhanced.getSipManagerController().dropConfParticipant(callDataConference, participantUri);
            } else {
                Log.addLog("TelephonyServiceEnhanced: dropConfParticipant: missing information, cannot send REFER");
            }
        }
        return success;
    }
    
    /**
     * Only looks up the session and discards the result; tones are handled entirely by startDTMF.
     */
    @Override
    public void endDTMF(String sessionId) {
        Log.add(TAG, ": endDTMF: callId=" + sessionId);
        getSessionWithId(sessionId);
        // Nothing to do here...
    }
    
    /**
     * replaceExistingCall true is a consultative transfer: the target's call data, looked up by
     * uri, is passed to the controller along with the call being transferred. false is a blind
     * transfer with no call to replace. Both return false when the session or its call data is
     * missing.
     */
    @Override
    public boolean forwardCall(String callIdToForward, 
                               String uriToForwardTo, 
                               boolean replaceExistingCall) {
        Log.addLog("TelephonyServiceEnhanced: forwardCall: sessionId=" + callIdToForward, ", forwardTo=" + uriToForwardTo, ", isConsultative=", replaceExistingCall);
        // Stays false when the session or its call data cannot be found.
        boolean result = false;
        if (replaceExistingCall) {
            MMtelSessionEnhanced sessionToTransfer = (MMtelSessionEnhanced) getSessionWithId(callIdToForward);
            if (sessionToTransfer == null) {
                Log.addLog("TelephonyServiceEnhanced: forwardCall: no session found with id: ", callIdToForward);
            } else {
                // The return value is not used.
                sessionToTransfer.getRemoteURI();
                // The session's own id, which equals callIdToForward once found, keys the tracker
                // lookup.
                String sessionIdToTransfer = sessionToTransfer.getSessionId();
                // Find associated call data (to find the call and remote targets)
                CallData callDataToForward = oblafenClientEnhanced.getSipManagerController().getCallTracker()
                        .getCallDataBySessionId(sessionIdToTransfer);
                // Same result as above but with Uri instead of sessionId
                CallData callDataToReplace = oblafenClientEnhanced.getSipManagerController().getCallTracker()
                        .getCallDataByUri(uriToForwardTo);
                Log.addLog("TelephonyServiceEnhanced: forwardCall: callDataToForward=", callDataToForward, ", callDataToReplace=", callDataToReplace);
                // The controller also receives callDataToReplace when it is null, that is when no
                // tracked call matches the target uri.
                if ((sessionToTransfer != null) && (callDataToForward != null)) {
                    // Consultative call transfer: transfer call to this following client
                    result = oblafenClientEnhanced.getSipManagerController()
                            .transferCall(new Uri(uriToForwardTo), callDataToForward, callDataToReplace);
                } else {
                    Log.addLog("TelephonyServiceEnhanced: forwardCall: missing information, cannot send REFER");
                }
            }
        } else {
            // Non- consultative call transfer: transfer call blind: just sent REFER
            MMtelSessionEnhanced sessionToTransfer = (MMtelSessionEnhanced) getSessionWithId(callIdToForward);
            Log.addLog("TelephonyServiceEnhanced: forwardCall: sessionToForward=", sessionToTransfer);
            // The blind path needs only the transferred call's data; the target is given by uri
            // alone.
            if (sessionToTransfer != null) {
                String sessionIdToTransfer = sessionToTransfer.getSessionId();
                // Find associated call datas (to find the call and remote targets)
                CallData callDataToForward = oblafenClientEnhanced.getSipManagerController().getCallTracker()
                        .getCallDataBySessionId(sessionIdToTransfer);
                Log.addLog("TelephonyServiceEnhanced: forwardCall: callDataToForward=", callDataToForward);
                if (callDataToForward != null) {
                    // null as the third argument means there is no call to replace.
                    result = oblafenClientEnhanced.getSipManagerController()
                            .transferCall(new Uri(uriToForwardTo), callDataToForward, null);
                }
            }
        }
        return result;
    }
    
    /**
     * Copies the current session ids in list order under the lock. If the list cannot be read, for
     * example after release has set it to null, the exception is logged and null is returned.
     */
    @Override
    public String[] getAllIds() {
        Log.addLog("TelephonyServiceEnhanced: getAllIds");
        String [] result = null;
        try {
            synchronized (sessionList) {
                // Size and contents are read under the same lock, so the array matches one state
                // of the list.
                result = new String[sessionList.size()];
                for (int i = 0; i < sessionList.size(); i++) {
                    MMtelSessionEnhanced mMtelSessionEnhanced = sessionList.get(i);
                    String callId = mMtelSessionEnhanced.getSessionId();
                    Log.addLog("TelephonyServiceEnhanced: getAllIds: session[=", i, "]=", callId);
                    result[i] = callId;
                }
            }
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }
        return result;
    }
    
    /**
     * Returns "AMR-WB/" when the tracked call's most recent body mentions AMR-WB, and "Unknown" in
     * every other case, including a null session, a missing media call or missing call data.
     */
    public String getAudioCodec(MMtelSessionEnhanced mMtelSessionEnhanced) {
        // Default for every path that cannot inspect the body.
        String result = "Unknown";
        if (mMtelSessionEnhanced != null) {
            SipMediaCall sipMediaCall = mMtelSessionEnhanced.getSipMediaCall();
            if (sipMediaCall != null) {
                String callId = sipMediaCall.getCallId();
                // The stack's call id is the key into the tracker's session-id lookup.
                CallData callData = oblafenClientEnhanced.getSipManagerController().getCallTracker()
                        .getCallDataBySessionId(callId);
                Log.addLog("TelephonyServiceEnhanced", ": getAudioCodec: callId=", callId, ", callData=", callData);
                if (callData != null) {
                    String body = callData.recentBody;
                    // A plain substring test on the body; no other codec is told apart.
                    if (body != null && body.contains("AMR-WB")) {
                        result = "AMR-WB/";
                    } else {
                        result = "Unknown";
                    }
                }
            }
        }
        Log.addLog("TelephonyServiceEnhanced", ": getAudioCodec: codec=", result);
        return result;
    }
    
    /**
     * Returns the session's audio media type, or null for an unknown id.
     */
    @Override
    public CallMediaType getAudioMediaType(String sessionId) {
        Log.add(TAG, ": getAudioMediaType: callId=" + sessionId);
        MMtelSession mMtelSession = getSessionWithId(sessionId);
        if (mMtelSession != null) {
            return mMtelSession.getAudioMediaType();
        } else {
            return null;
        }
    }
    
    /**
     * Returns the last session in the list that is not the foreground call. Example: [A, B, C]
     * with C in foreground gives B. The foreground is computed first and outside the list lock.
     */
    @Override
    public MMtelSession getBackgroundCall() {
        // background call is the last session on the list that is not the foreground call
        MMtelSession bgCall = null;
        // With a single session, that session is the foreground, so the background is null.
        MMtelSession fgCall = getForegroundCall();
        synchronized (sessionList) {
            if (sessionList != null && sessionList.size() > 0) {
                // Scans from the end, so the most recently added or reordered session wins.
                for (int i = sessionList.size() - 1; i >= 0; i--) {
                    MMtelSessionEnhanced mMtelSessionEnhanced = sessionList.get(i);
                    // Compared by reference, which works because both come from the same list.
                    if (mMtelSessionEnhanced != fgCall && mMtelSessionEnhanced != null) {
                        bgCall = mMtelSessionEnhanced;
                        break;
                    }
                }
            }
        }
        if (bgCall != null) {
            Log.addLog("TelephonyServiceEnhanced: getBackgroundCall: returns uri" + bgCall.getRemoteURI());
        } 
        Log.addLog("TelephonyServiceEnhanced: getBackgroundCall: returns " + bgCall);
        return bgCall;
    }
    
    /**
     * Always reports default privacy; setCallPrivacy stores nothing.
     */
    @Override
    public PrivacyType getCallPrivacy() {
        Log.addLog("TelephonyServiceEnhanced: getCallPrivacy");
        return PrivacyType.PRIVACY_DEFAULT;
    }

    /**
     * Always STATE_IDLE, whatever calls exist; refreshTelephonyServiceState reports the real
     * coarse state to listeners instead.
     */
    @Override
    public TelephonyState getCallState() {
        TelephonyState state = TelephonyState.STATE_IDLE;
        Log.addLog("TelephonyServiceEnhanced: getCallState: returns " + state);
        return state;
    }
    
    /**
     * Codec source is not available from this service.
     */
    @Override
    public CodecSource getCodecSource(CodecType codecType) {
        return null;
    }
    
    /**
     * A fixed limit for every call id; canMergeCall uses the same figure.
     */
    @Override
    public int getConferenceMaxNbrOfParticipants(String callId) {
        int maxNumbersOfParticipants = 6;
        return maxNumbersOfParticipants;
    }
    
    /**
     * Gives the SIP listeners the tracker that mergeCall arms.
     */
    public ConferenceTransitionTracker getConferenceTransitionTracker() {
        return conferenceTransitionTracker;
    }

    public ConfigurationEnhanced getConfigurationEnhanced() {
        Log.addLog("TelephonyServiceEnhanced: getConfigurationEnhanced");
        return configurationEnhanced;
    }
    
    /**
     * Always an empty array, never null.
     */
    @Override
    public DialogInfo[] getDialogInfos() {
        DialogInfo[] result = new DialogInfo[0];
        Log.addLog("TelephonyServiceEnhanced: getDialogInfos: returns " + result);
        return result;
    }

    /**
     * Picks the call the user is on, from state codes and hold flags. One session is returned
     * whatever its state. Otherwise: state 101 not in call and not held is skipped; in call, state
     * 8 and not held wins at once; later 5, 6 or 7, or 3 or 4, replace the candidate. Among
     * locally held calls the latest hold wins only when no 5, 6 or 7 call was seen.
     */
    @Override
    public MMtelSession getForegroundCall() {
        MMtelSessionEnhanced fgCall = null;
        // The size check runs before the lock is taken; the size is read again inside.
        if (sessionList != null && sessionList.size() > 0) {
            synchronized (sessionList) {
                Log.addLog("TelephonyServiceEnhanced: getForegroundCall: sessionList.size= " + sessionList.size());
                // The single session is returned without looking at its media call or its state.
                if (sessionList.size() == 1) { // shortcut
                    return sessionList.get(0);
                }
                // Timestamp of the best locally held candidate so far; -1 lets any held call with
                // a timestamp of 0 or more win the first comparison.
                long bestDate = -1;
                // Set only by states 5, 6 and 7; once set, held calls can no longer become the
                // candidate.
                boolean foundBestCall = false;
                for (MMtelSessionEnhanced mMtelSessionEnhanced : sessionList) {
                    SipMediaCall sipCall = mMtelSessionEnhanced.getSipMediaCall();
                    // Sessions whose media call was cleared never become foreground.
                    if (sipCall == null) {
                        // sip media call not set
                        continue;
                    }
                    int state = sipCall.getState();
                    boolean inCall = sipCall.isInCall();
                    // The hold state is derived from isOnHold on the media call, so it reflects
                    // the stack's view rather than the session's own flag.
                    EnhancedDialerUtils.SIP_MEDIA_CALL_HOLD_STATE holdState = EnhancedDialerUtils.getSipMediaHoldState(sipCall.isOnHold());
                    Log.addLog("TelephonyServiceEnhanced: getForegroundCall: sipMediaCall.state= " + state + ", uri=", mMtelSessionEnhanced.getRemoteURI());
                    Log.addLog("TelephonyServiceEnhanced: getForegroundCall: sipMediaCall: isInCall= " + inCall);
                    Log.addLog("TelephonyServiceEnhanced: getForegroundCall: sipMediaCall: holdState= " + holdState);
                    Log.addLog("TelephonyServiceEnhanced: getForegroundCall: sipMediaCall: isIncoming= " + mMtelSessionEnhanced.isIncoming());
                    
                    // Such a call is skipped entirely, so it never becomes a candidate under the
                    // rules below.
                    if (state == 101 && !inCall && holdState == EnhancedDialerUtils.SIP_MEDIA_CALL_HOLD_STATE.SIP_MEDIA_CALL_NOT_HOLD) {
                        // This call cannot be the one in foreground
                        Log.addLog("TelephonyServiceEnhanced: getForegroundCall: this sipMediaCall cannot be the one in foreground");
                        continue;
                    }
                    // The only rule that stops the loop, so a call in this state beats every other
                    // session whatever its position in the list.
                    if (sipCall.isInCall() && state == 8 && holdState == EnhancedDialerUtils.SIP_MEDIA_CALL_HOLD_STATE.SIP_MEDIA_CALL_NOT_HOLD) {
                        // In call and not on hold: this is the foreground call
                        fgCall = mMtelSessionEnhanced;
                        break;
                    }
                    // #2
                    if (state == 5 || state == 6 || state == 7) {
                        // Later sessions still replace this candidate: another state 5, 6 or 7, or
                        // any state 3 or 4, or an in-call state 8 session.
                        fgCall = mMtelSessionEnhanced;
                        foundBestCall = true;
                        continue; // Continue the iteration in case we find a better match like ongoing call
                    }
                    // #3
                    if (state == 3 || state == 4) {
                        // Does not set foundBestCall. Example: [B in state 5, C in state 3] ends
                        // with C, because C comes later in the list.
                        fgCall = mMtelSessionEnhanced;
                        continue; // Continue the iteration in case we find a better match like ongoing call
                    }
                    // #4
                    if (!foundBestCall && 
                        (holdState == EnhancedDialerUtils.SIP_MEDIA_CALL_HOLD_STATE.SIP_MEDIA_CALL_HOLD_LOCALLY ||
                         holdState == EnhancedDialerUtils.SIP_MEDIA_CALL_HOLD_STATE.SIP_MEDIA_CALL_HOLD_BOTH)) {
                        // Call is on hold locally, keep the one held most recently
                        if (mMtelSessionEnhanced.getOnHoldSinceTimestamp() > bestDate) {
                            // Worked example: [A held locally since 100, B held both ways since
                            // 250] ends with B, since 250 > 100. [A held since 100, B in state 5]
                            // ends with B, because B replaces A; in the order [B, A] the flag set
                            // by B makes A skip this rule.
                            bestDate = mMtelSessionEnhanced.getOnHoldSinceTimestamp();
                            fgCall = mMtelSessionEnhanced;
                            continue; // Continue the iteration in case we find a better match like ongoing call
                        }
                    }
                }
            }
        } else {
            Log.addLog("TelephonyServiceEnhanced: getForegroundCall: sessionList is empty");
        }
        // null means no session passed any rule, which happens when all calls are skipped or the
        // list is empty.
        if (fgCall != null) {
            Log.addLog("TelephonyServiceEnhanced: getForegroundCall: returns uri" + fgCall.getRemoteURI());
        } 
        Log.addLog("TelephonyServiceEnhanced: getForegroundCall: returns " + fgCall);
        return fgCall;
    }

    /**
     * Return the number of local calls
     */
    @Override
    public int getLocalCallCount() {
        // A null list after release throws NullPointerException here, which is caught so that 0 is
        // returned.
        try {
            return sessionList.size();
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }
        return 0;
    }
    
    /**
     * Fixed service name "telephony".
     */
    @Override
    public String getName() {
        return "telephony";
    }
    
    /**
     * Asks the session for its conference participants; an unknown id gives an empty array, never
     * null, which canMergeCall relies on.
     */
    @Override
    public ConferenceParticipant[] getParticipants(String callId) {
        Log.addLog("TelephonyServiceEnhanced: getParticipants: sessionId = " + callId);
        ConferenceParticipant[] result = new ConferenceParticipant[0];
        // The session is looked up twice, once to test and once to read.
        if (getSessionWithId(callId) != null) {
            Log.addLog("TelephonyServiceEnhanced: getParticipants: sipMediaCall is valid");
            result = getSessionWithId(callId).getParticipants();
        }
        Log.addLog("TelephonyServiceEnhanced: getParticipants: returnArray.size=" + result.length);
        return result;
    }
    
    /**
     * The ringing call is the first session in list order whose media call has state code 3; with
     * two such sessions only the first is returned.
     */
    @Override
    public MMtelSession getRingingCall() {
        MMtelSessionEnhanced ringingCall = getSipSessionCallState(Arrays.asList(new Integer[]{3}));
        Log.addLog("TelephonyServiceEnhanced: getRingingCall: returns " + ringingCall);
        return ringingCall;
    }

    /**
     * Finds a session by its current id, which starts as a "temp_" id. A null id or no match gives
     * null. Returning from inside the loop still releases the lock.
     */
    @Override
    public MMtelSession getSessionWithId(String callId) {
        // Locks before the null check.
        synchronized (sessionList) {
            if (sessionList != null && callId != null) {
                for (MMtelSessionEnhanced mMtelSessionEnhanced : sessionList) {
                    String currentSessionId = mMtelSessionEnhanced.getSessionId();
                    // callId is the receiver of equals, so a session with a null id is simply not
                    // matched.
                    if (callId.equals(currentSessionId)) {
                        Log.addLog("TelephonyServiceEnhanced: getSessionWithId: sessionId = " + callId, ", returns : " + mMtelSessionEnhanced);
                        return mMtelSessionEnhanced;
                    }
                }
            }
        }
        Log.addLog("TelephonyServiceEnhanced: getSessionWithId: sessionId = " + callId, ", returns null");
        return null;
    }
    
    /**
     * Returns the first session whose line index equals lineIndex, or null when none does.
     */
    public MMtelSession getSessionWithLineIndex(int lineIndex) {
        Log.addLog("TelephonyServiceEnhanced: getSessionWithLineIndex: lineIndex = " + lineIndex);
        synchronized (sessionList) {
            if (sessionList != null) {
                Log.addLog("TelephonyServiceEnhanced: getSessionWithLineIndex: sessionList.size=" + sessionList.size());
                for (MMtelSessionEnhanced mMtelSessionEnhanced : sessionList) {
                    Log.addLog("TelephonyServiceEnhanced: getSessionWithLineIndex: sessionVerizon.lineIndex=" + mMtelSessionEnhanced.getLineIndex());
                    // Sessions without an assigned line keep their default index, and a lookup for
                    // that value can match them.
                    if (lineIndex == mMtelSessionEnhanced.getLineIndex()) {
                        Log.addLog("TelephonyServiceEnhanced: getSessionWithLineIndex: lineIndex = " + lineIndex, ", returns : " + mMtelSessionEnhanced);
                        return mMtelSessionEnhanced;
                    }
                }
            }
        }
        Log.addLog("TelephonyServiceEnhanced: getSessionWithLineIndex: lineIndex = " + lineIndex, ", returns null");
        return null;
    }
    
    /**
     * Despite its parameter name, it matches against the session id, exactly like
     * getSessionWithId, except that an empty string also returns null.
     */
    public MMtelSessionEnhanced getSessionWithSipMediaCallId(String sipMediaCallId) {
        synchronized (sessionList) {
            // TextUtils.isEmpty treats both null and "" as empty.
            if (sessionList != null && !TextUtils.isEmpty(sipMediaCallId)) {
                for (MMtelSessionEnhanced mMtelSessionEnhanced : sessionList) {
                    String currentSessionId = mMtelSessionEnhanced.getSessionId();
                    if (sipMediaCallId.equals(currentSessionId)) {
                        Log.addLog("TelephonyServiceEnhanced: getSessionWithSipMediaCallId: callId=" + sipMediaCallId, ", session=", mMtelSessionEnhanced);
                        return mMtelSessionEnhanced;
                    }
                }
            }
        }
        Log.addLog("TelephonyServiceEnhanced: getSessionWithSipMediaCallId: callId=", sipMediaCallId); 
        return null;
    }
    
    /**
     * Returns 4 from construction and 0 after release.
     */
    @Override
    public int getState() {
        Log.addLog("TelephonyServiceEnhanced: getMMTelState: returns " + state);
        return state;
    }
    
    /**
     * Returns the session's video media type, or null for an unknown id.
     */
    @Override
    public CallMediaType getVideoMediaType(String sessionId) {
        Log.add(TAG, ": getVideoMediaType: callId=" + sessionId);
        MMtelSession mMtelSession = getSessionWithId(sessionId);
        if (mMtelSession != null) {
            return mMtelSession.getVideoMediaType();
        } else {
            return null;
        }
    }
    
    /**
     * Codec ownership is never handed to the stack.
     */
    @Override
    public boolean giveCodecOwnershipToStack (CodecType codecType, String sessionId) {
        return false;
    }
        
    /**
     * A call in state code 3, the code getRingingCall treats as ringing, is rejected with the
     * answer timeout and logged as rejected. Any other state ends the call. Unknown ids and
     * sessions without a media call do nothing. The session is not removed here.
     */
    @Override
    public void hangUpCallWithId(String sessionId) {
        MMtelSession mMtelSession = getSessionWithId(sessionId);
        Log.addLog("TelephonyServiceEnhanced: hangUpCallWithId: sessionId = " + sessionId, ", mMtelSession=", mMtelSession);
        if (mMtelSession != null) {
            SipMediaCall sipMediaCall = ((MMtelSessionEnhanced)mMtelSession).getSipMediaCall();
            if (sipMediaCall != null) {
                // State code 3 is the only one that goes through rejectCall.
                if (sipMediaCall.getState() == 3) {
                    int timeout = configurationEnhanced.getTimeOutAnswerCall();
                    Log.addLog("TelephonyServiceEnhanced: hangUpCallWithId: rejectCall(): timeout=", timeout);
                    sipMediaCall.rejectCall(timeout);
                    // Marks the call-log entry rejected under the caller's session id.
                    oblafenClientEnhanced.getEnhancedDialerCallLogManager().updateCallToRejected(sessionId);
                } else {
                    Log.addLog("TelephonyServiceEnhanced: hangUpCallWithId: endCall()");
                    // endCall takes no timeout, unlike reject.
                    sipMediaCall.endCall();
                }
            }
        }
    }
    
    /**
     * True exactly when getBackgroundCall finds a session, which needs at least two sessions.
     */
    @Override
    public boolean hasBackgroundCall() {
        MMtelSession bgCall = getBackgroundCall();
        boolean result = (bgCall != null);
        Log.addLog("TelephonyServiceEnhanced: hasBackgroundCall: returns " + result);
        return result;
    }
    
    /**
     * True when a foreground call exists and its session state is not terminated, none or ringing.
     * A single ringing session is the foreground but does not count, so isIdle returns true for
     * it.
     */
    @Override
    public boolean hasCallActive() {
        MMtelSession fgCall = getForegroundCall();
        CallState state = CallState.STATE_NONE;
        if (fgCall != null) {
            state = fgCall.getState();
        }
        // STATE_NONE also covers the case with no foreground call, since that is the starting
        // value.
        boolean isInCall = (fgCall != null && 
                state != CallState.STATE_TERMINATED && 
                state != CallState.STATE_NONE && 
                state != CallState.STATE_RINGING);
        Log.addLog("TelephonyServiceEnhanced: isCallInCall: isInCall=", isInCall, " fgCall=", fgCall, ", state=", state);
        return isInCall;
    }

    /**
     * Same test as hasRingingCall, only logged differently.
     */
    @Override
    public boolean hasCallRinging() {
        MMtelSession ringCall = getRingingCall();
        boolean result = (ringCall != null);
        Log.addLog("TelephonyServiceEnhanced: isCallRinging: returns " + result);
        return result;
    }

    /**
     * True when getForegroundCall returns a session, whatever that session's state.
     */
    @Override
    public boolean hasForegroundCall() {
        MMtelSession fgCall = getForegroundCall();
        boolean result = (fgCall != null);
        Log.addLog("TelephonyServiceEnhanced: hasForegroundCall: returns " + result);
        return result;
    }
    
    /**
     * Same test as hasCallRinging.
     */
    @Override
    public boolean hasRingingCall() {
        MMtelSession ringingCall = getRingingCall();
        boolean result = (ringingCall != null);
        Log.addLog("TelephonyServiceEnhanced: getRingingCall: returns " + result);
        return result;
    }
    
    /**
     * RTT is not supported, so this is always false.
     */
    @Override
    public boolean hasRtt(String sessionId) {
        Log.addLog("TelephonyServiceEnhanced: hasRtt: sessionId = " + sessionId, ", returns false");
        return false;
    }

    /**
     * Holds a call that is in call: it moves the session to the end of the list, asks it to hold
     * with the hold timeout, then blocks until notifyHoldCallCompleted arrives or three seconds
     * pass. It returns true once the hold was started, even after a timeout. Calls not in call,
     * unknown ids and missing media calls return false without waiting.
     */
    @Override
    public boolean holdCallWithId(String sessionId) {
        Log.addLog("TelephonyServiceEnhanced: holdCallWithId: sessionId = " + sessionId);
        boolean hasHoldCall = false;
        MMtelSession mMtelSession = getSessionWithId(sessionId);
        if (mMtelSession != null) {
            MMtelSessionEnhanced mMtelSessionEnhanced = (MMtelSessionEnhanced) mMtelSession;
            SipMediaCall sipMediaCall = mMtelSessionEnhanced.getSipMediaCall();
            Log.addLog("TelephonyServiceEnhanced: holdCallWithId: sipMediaCall= " + sipMediaCall);
            // Only calls the stack reports as in call can be held; ringing or dialing calls are
            // left alone.
            if (sipMediaCall != null && sipMediaCall.isInCall()) {
               Log.addLog("TelephonyServiceEnhanced: holdCallWithId: sipMediaCall.isInCall()=" + sipMediaCall.isInCall());
               int timeout = configurationEnhanced.getTimeOutHoldCall();
               Log.addLog("TelephonyServiceEnhanced: holdCallWithId: isInCall: holding sipMediaCall: timeout=", timeout);
               // Reordered before holding, so the held call becomes the preferred background call.
               reorderSessionList(mMtelSessionEnhanced);
               // The hold starts before the mutex exists; notifyHoldCallCompleted only releases a
               // mutex already in the map.
               mMtelSessionEnhanced.setOnHold(timeout);
               // Created on this thread and awaited right after, so the wait belongs to this
               // particular hold request.
               addHoldMutex(sessionId);
               Log.addLog("TelephonyServiceEnhanced: holdCallWithId: mutex added");
               // Blocks the calling thread for up to three seconds; makeCallInternal, mergeCall
               // and unholdCallWithId all pass through here.
               awaitMutex(sessionId);
               // The wait's own result is ignored, so a timeout still reports the hold as done.
               hasHoldCall = true;
            }
        }
        return hasHoldCall;
    }
    
    /**
     * Asks the stack call to hold its video; the result only says a media call existed.
     */
    @Override
    public boolean holdVideoWithId(String sessionId) {
        Log.addLog("TelephonyServiceEnhanced: holdVideoWithId: sessionId = " + sessionId);
        SipMediaCall sipMediaCall = getSipMediaCall(sessionId);
        if (sipMediaCall != null) {
            sipMediaCall.holdVideo();
            return true;
        }
        return false;
    }
    
    /**
     * This service never runs in 1x mode.
     */
    @Override
    public boolean is1XMode() {
        return false;
    }
    
    /**
     * Circuit-switched calls are never reported as active.
     */
    @Override
    public boolean isCSCallActive() {
        return false;
    }
    
    /**
     * Local hold only: a call held just by the remote side reports false.
     */
    @Override
    public boolean isCallOnHold(String callId) {
        Log.addLog("TelephonyServiceEnhanced: isCallOnHold: sessionId = " + callId);
        boolean result = false;
        MMtelSessionAbstractEnhanced  mMtelSessionEnhanced = (MMtelSessionAbstractEnhanced) getSessionWithId(callId);
        if (mMtelSessionEnhanced != null) {
            // isLocallyOnHold is declared on the abstract session, so the weaker cast is enough.
            result = mMtelSessionEnhanced.isLocallyOnHold();
        }
        Log.addLog("TelephonyServiceEnhanced: isCallOnHold: returns " + result);
        return result;
    }
    
    /**
     * False for unknown ids; otherwise the session's own conference flag, which mergeCall sets on
     * new conference sessions.
     */
    @Override
    public boolean isConferenceCall(String sessionId) {
        MMtelSessionEnhanced  mMtelSessionEnhanced = (MMtelSessionEnhanced) getSessionWithId(sessionId);
        // Evaluated with short-circuit &&, so an unknown id never reaches the flag.
        boolean result = (mMtelSessionEnhanced != null && mMtelSessionEnhanced.isConferenceCall());
        Log.addLog("TelephonyServiceEnhanced: isConferenceCall: sessionId = " + sessionId, ", returns " + result);
        return result;
    }
    
    /**
     * Simply the negation of hasCallActive, so a call that is only ringing still counts as idle.
     */
    @Override
    public boolean isIdle() {
        // Recomputes the foreground call rather than reading telephonyServiceState.
        boolean result = !hasCallActive();
        Log.addLog("TelephonyServiceEnhanced: isCallIdle: returns " + result);
        return result;
    }
    
    /**
     * Reads the session's remote-hold flag; an unknown id gives false.
     */
    @Override
    public boolean isRemoteCallOnHold(String sessionId) {
        MMtelSessionEnhanced mMtelSessionEnhanced = (MMtelSessionEnhanced) getSessionWithId(sessionId);
        boolean result = false;
        if (mMtelSessionEnhanced != null) {
            result = mMtelSessionEnhanced.isRemoteOnHold();
        }
        Log.addLog("TelephonyServiceEnhanced: isRemoteCallOnHold: returns " + result);
        return result;
    }

    /**
     * True for any hold (local, remote or both) of the stack call, whichever media is meant;
     * remoteMediaStatus is only logged.
     */
    @Override
    public boolean isVideoOnHold(String sessionId, boolean remoteMediaStatus) {
        SipMediaCall sipMediaCall = getSipMediaCall(sessionId);
        Log.addLog("TelephonyServiceEnhanced: isVideoOnHold: sipMediaCall = " + sipMediaCall);
        boolean isOnHold = false;
        if (sipMediaCall != null) {
            EnhancedDialerUtils.SIP_MEDIA_CALL_HOLD_STATE holdState = EnhancedDialerUtils.getSipMediaHoldState(sipMediaCall.isOnHold());
            Log.addLog("TelephonyServiceEnhanced: isVideoOnHold: holdState = " + holdState);
            // The three hold values are listed explicitly, so only the not-held state gives false.
            if (holdState == EnhancedDialerUtils.SIP_MEDIA_CALL_HOLD_STATE.SIP_MEDIA_CALL_HOLD_LOCALLY ||
                holdState == EnhancedDialerUtils.SIP_MEDIA_CALL_HOLD_STATE.SIP_MEDIA_CALL_HOLD_REMOTLY ||
                holdState == EnhancedDialerUtils.SIP_MEDIA_CALL_HOLD_STATE.SIP_MEDIA_CALL_HOLD_BOTH) {
                isOnHold = true;
            }
        }
        Log.addLog("TelephonyServiceEnhanced: isVideoOnHold: sessionId = " + sessionId, 
                ", remoteMedia = " + remoteMediaStatus, ", returns " + isOnHold);  
        return isOnHold;
    }
    
    /**
     * A call may be upgraded to video when the remote Contact recorded for it contains ";video".
     * Unknown ids, missing media calls and missing call data give false.
     */
    @Override
    public boolean isVoiceToVideoUpgradePossible(String callId) {
        Log.addLog("TelephonyServiceEnhanced: isVoiceToVideoUpgradePossible: sessionId=", callId);
        boolean supportVideo = false;
        MMtelSession mMtelSession = getSessionWithId(callId);
        if (mMtelSession != null) {
            SipMediaCall sipMediaCall = ((MMtelSessionEnhanced)mMtelSession).getSipMediaCall();
            if (sipMediaCall != null) {
                String sipMediaCallId = sipMediaCall.getCallId();
                // The tracker is keyed here by the stack's call id, not by the session id passed
                // in.
                CallData callData = oblafenClientEnhanced.getSipManagerController().getCallTracker()
                        .getCallDataBySessionId(sipMediaCallId);
                Log.addLog("TelephonyServiceEnhanced", ": isVoiceToVideoUpgradePossible: sessionId=", callId, ", callId=", sipMediaCallId, ", callData=", callData);
                if (callData != null) {
                    Log.addLog("TelephonyServiceEnhanced", ": isVoiceToVideoUpgradePossible: callData.remoteContact=", callData.remoteContact);
                    String remoteContact = callData.remoteContact;
                    // A plain substring test on the stored Contact header value.
                    if (remoteContact != null && remoteContact.contains(";video")) {
                        supportVideo = true;
                    }
                }
            }
        }
        Log.addLog("TelephonyServiceEnhanced", ": isVoiceToVideoUpgradePossible: sessionId=", callId, ", supportVideo=", supportVideo);
        return supportVideo;
    }
    
    /**
     * Places an audio call.
     *@param uri The uri to call.
     *@param localUri The local uri, only logged.
     *@param subject The subject of the call.
     *@param dialingCommand The dialing command, only logged.
     *@return MMtelSession of the new call, or null if the call could not be placed.
     */
    @Override
    public MMtelSession makeCall(String uri, String localUri, String subject, String dialingCommand) {
        Log.add(TAG, ": makeCall: uri=" + uri + ", localUri=" + localUri + ", subject=" + subject
                + ", dialingCommand=" + dialingCommand);
        // Audio call type 0 with the call timeout; localUri is not passed on, so the session keeps
        // the dialed uri reduced to its user part.
        MMtelSessionEnhanced mMtelSessionEnhanced = makeCallInternal(uri, 0, 
                configurationEnhanced.getTimeOutCall(), null, null /*localUri*/, subject);
        return mMtelSessionEnhanced;
    }    
    
    /**
     * Places an audio call with extra SIP headers.
     *@param uri The uri to call.
     *@param localUri The uri stored in the session instead of the called uri, if not null.
     *@param extraHeaders Extra SIP headers of the call.
     *@return MMtelSession of the new call, or null if the call could not be placed.
     */
    public MMtelSession makeCallWithHeaders(String uri, String localUri, HashMap<String, String> extraHeaders) {
        // Passes the caller's headers through, so the caller's map receives the chosen Call-Info;
        // a non-null localUri becomes the session's remote uri.
        Log.addLog("TelephonyServiceEnhanced: makeCall: uri = " + uri);
        // extra headers also adjusted for multi lines
        MMtelSessionEnhanced mMtelSessionEnhanced = makeCallInternal(uri, 0, 
                configurationEnhanced.getTimeOutCall(), extraHeaders,  localUri, null);
        return mMtelSessionEnhanced;
    }    
    
    /**
     * Makes a consultant call.
     *@param uriToCall URI of the recipient to call.
     *@param localUri The local uri, only logged.
     *@param sessionIdRecipient MMTel Session ID of the recipient call.
     *@return MMtelSession of the consultant call.
     */
    @Override
    public MMtelSession makeConsultantCall (String uriToCall, 
                                            String localUri, 
                                            String sessionIdRecipient) {
        // Places a new call tagged for third-party call control and marks it as the consultant
        // call, then marks the existing session as the recipient. The recipient is marked even
        // when the consultant call could not be placed.
        Log.add(TAG, ": makeConsultantCall: uri=" + uriToCall + ", localUri=" + localUri
                + ", sessionIdRecipient=" + sessionIdRecipient);
        // A fresh map each time, so the Call-Info added by makeCallInternal never leaks between
        // calls.
        HashMap<String, String> headers = new HashMap<String, String>();
        // The only extra header on this call; Call-Info is still picked by makeCallInternal.
        headers.put("P-com.Transcoding-For-3pcc", "true");
        // makeCallInternal holds the current foreground call first, which is usually the recipient
        // call.
        MMtelSessionEnhanced mMtelSessionEnhancedConsultant = makeCallInternal(uriToCall, 0, 
                configurationEnhanced.getTimeOutCall(), headers,  /*localUri*/ null, /*subject*/ null);
        if (mMtelSessionEnhancedConsultant != null) {
            mMtelSessionEnhancedConsultant.setIsConsultantCall(true);
        }
        Log.addLog("TelephonyServiceEnhanced: makeConsultantCall: mMtelSessionEnhancedConsultant = ", mMtelSessionEnhancedConsultant);
        
        // The recipient is looked up after the consultant call is placed, so its session has
        // already been held by then.
        MMtelSessionEnhanced mMtelSessionEnhancedRecipient = (MMtelSessionEnhanced) getSessionWithId(sessionIdRecipient);
        Log.addLog("TelephonyServiceEnhanced: makeConsultantCall: mMtelSessionEnhancedRecipient = ", mMtelSessionEnhancedRecipient);
        // Unknown recipient ids are ignored.
        if (mMtelSessionEnhancedRecipient != null) {
            mMtelSessionEnhancedRecipient.setIsRecipientCall(true);
        }
        return mMtelSessionEnhancedConsultant;
    }
    
    /**
     * Video call type 2 with its own video timeout; localUri is only logged.
     */
    @Override
    public MMtelSession makeVideoCall(String uri, String localUri, String subject) {
        Log.addLog("TelephonyServiceEnhanced: makeVideoCall: uri = " + uri, ", localUri = " + localUri, ", subject=", subject);
        // null headers mean makeCallInternal creates its own map with the chosen Call-Info.
        return makeCallInternal(uri, 2, configurationEnhanced.getTimeOutVideoCall(), null, null, subject);
    }
    
    /**
     * Merges two calls into a conference.
     *@param callId1 ID of the first call.
     *@param callId2 ID of the second call.
     *@return the new conference session, or null if an existing conference was updated or the merge failed.
     */
    @Override
    public MMtelSession mergeCall (String callId1, String callId2) {
        // Merges two calls through the stack. The foreground call is held unless it is a
        // conference. A line comes from getConferenceLine, and the merge result either replaces
        // the media call of an existing conference or becomes a new "tel:Conference" session. In
        // both cases the conference tracker is started. Only a newly created conference session is
        // returned.
        Log.addLog("TelephonyServiceEnhanced: mergeCall: sessionId1 = " + callId1, ", sessionId2 = " + callId2);
        // Both stack calls must exist; otherwise nothing is held, merged or tracked, and null is
        // returned.
        SipMediaCall sipMediaCallOne = getSipMediaCall(callId1);
        SipMediaCall sipMediaCallTwo = getSipMediaCall(callId2);
        Log.addLog("TelephonyServiceEnhanced: mergeCall: sipMediaCall1 = " + sipMediaCallOne, ", sipMediaCall2 = " + sipMediaCallTwo);
        MMtelSessionEnhanced createdMMTelSession = null;
        // canMergeCall's participant and line limits are not checked again here.
        if (sipMediaCallOne != null && sipMediaCallTwo != null) {
            
            // Hold current call
            MMtelSessionEnhanced foregroundCall = (MMtelSessionEnhanced) getForegroundCall();
            // A conference in foreground is not held, since it is the call being extended.
            if (foregroundCall != null && !foregroundCall.isConferenceCall()) {
                String currentFgSessionId = foregroundCall.getSessionId();
                String sessionIdToUse = currentFgSessionId;
                // holdCallWithId blocks this thread for up to three seconds before the merge is
                // requested.
                if (!isCallOnHold(sessionIdToUse)) {
                    Log.addLog("TelephonyServiceEnhanced: mergeCall: hold foregroundCall");
                    holdCallWithId(currentFgSessionId);
                }
            }

            int confCallLineIndex = getConferenceLine(callId1, callId2);
            int timeOutMergeCalls = configurationEnhanced.getTimeOutMergeCalls();
            Log.addLog("TelephonyServiceEnhanced: mergeCall: confCallLineIndex=", confCallLineIndex);
            SipManager sipManager = oblafenClientEnhanced.getSipManagerController().getSipManager();
            SipMediaCall confCall = null;
            // Only a positive line puts Call-Info on the merge; otherwise the stack merges without
            // it.
            if (confCallLineIndex > 0) {
                String callInfoHeader = getCallInfoHeader(confCallLineIndex);
                HashMap<String, String> extraHeaders = new HashMap<String, String>(2);
                extraHeaders.put("Call-Info", callInfoHeader);
                // The merge timeout from the configuration applies in both branches.
                confCall = sipManager.mergeMediaCalls(sipMediaCallOne, sipMediaCallTwo, timeOutMergeCalls, extraHeaders);
            } else {
                // no conference line chosen, merge without Call-Info header
                confCall = sipManager.mergeMediaCalls(sipMediaCallOne, sipMediaCallTwo, timeOutMergeCalls);
            }

            Log.addLog("TelephonyServiceEnhanced: mergeCall: confCall = " + confCall);
            // A null merge result leaves everything as is and returns null.
            if (confCall != null) {
                // -1 reaches the tracker when setting up a new conference fails before the
                // expected count is assigned.
                int numberOfParticipantLeftToJoin = -1;
                // callId1 is tested first, so when both calls are conferences the first one
                // receives the new media call.
                if (isConferenceCall(callId1)) {
                    Log.add(TAG, ": mergeCall: session 1 is a conference call already");
                    // first call is already a conf, just replace sipConferenceCall
                    updateCurrentConference(confCall, callId1);
                    // Extending a conference expects one newcomer, the non-conference call.
                    numberOfParticipantLeftToJoin = 1;
                } else if (isConferenceCall(callId2)) {
                    Log.add(TAG, ": mergeCall: session 2 is a conference call already");
                    // second call is already a conf, just replace sipConferenceCall
                    updateCurrentConference(confCall, callId2);
                    // Same handling as for the first id, applied to the second call's conference
                    // session.
                    numberOfParticipantLeftToJoin = 1;
                } else {
                    try {
                        // The stack's call id is not final yet, so the conference starts under a
                        // random temporary id like any new call.
                        String tempSessionId = "temp_" + UUID.randomUUID().toString();
                        // A fixed remote uri for conference sessions.
                        String uri = "tel:Conference";
                        Log.addLog("TelephonyServiceEnhanced: mergeCall: listener set, uri=", uri);
                        Log.addLog("TelephonyServiceEnhanced: mergeCall: saving new session for conf call");
                        // Saving appends the session and notifies count listeners before its
                        // flags, line and listener are set.
                        MMtelSessionEnhanced mMtelSession = saveSession(confCall, uri, tempSessionId);
                        createdMMTelSession = mMtelSession;
                        // This flag is what isConferenceCall and getConferenceLine read later.
                        mMtelSession.setIsConferenceCall(true);
                        
                        // Set current conf line index
                        if (confCallLineIndex > 0) {
                            // 0 leaves the session without a line index.
                            mMtelSession.setLineIndex(confCallLineIndex); 
                        }
                        // The listener shares the session's temporary id and gets the session
                        // directly, since the call already exists.
                        SipMediaCallListener listener = new SipMediaCallListener(oblafenClientEnhanced, this, tempSessionId);
                        listener.setSession(mMtelSession);
                        // Replaces whatever listener the stack gave the merged call.
                        confCall.setListener(listener, true);
                        Log.addLog("TelephonyServiceEnhanced: mergeCall: sipMediaCall listener set");
                        // Create conference session
                        mMtelSession.initSession(false, this, oblafenClientEnhanced);
                        Log.addLog("TelephonyServiceEnhanced: mergeCall: mMtelSession = " + mMtelSession);
                        // The local user is added as a joined participant only when the new
                        // session has no participants yet.
                        ConferenceParticipant participant = new ConferenceParticipant(oblafenClientEnhanced.getLocalUserUri(), ConferenceStatus.JOIN_SUCCESS);
                        // Guards against adding the local user twice if initSession already filled
                        // the list.
                        if(mMtelSession.getParticipants().length == 0) {
                            mMtelSession.addParticipant(participant);
                        }
                        
                        // both merged participants are expected to join the new conference
                        numberOfParticipantLeftToJoin = 2;
                    } catch (Throwable error) {
                        // Any error is swallowed; the session may already be saved and returned,
                        // while the expected count stays -1 if the failure came first.
                        Log.printStackTrace(error);
                    }
                }
                Log.addLog("TelephonyServiceEnhanced: mergeCall: conference start merge tracker: participantExpected=", numberOfParticipantLeftToJoin);
                // Started before the expected count is set; both calls run on this thread.
                conferenceTransitionTracker.startTracker();
                // 1 when an existing conference grows, 2 for a new one, or -1 after a failed
                // setup.
                conferenceTransitionTracker.setNumberOfParticipantLeftToJoin(numberOfParticipantLeftToJoin);
            }
        }
        // null also when an existing conference was updated; callers then keep using that
        // conference's id.
        return createdMMTelSession;
    }

    /**
     * Releases the thread waiting in holdCallWithId for this session; without a waiting mutex it
     * only logs. The mutex removes itself from the map when its wait ends, not here.
     */
    public void notifyHoldCallCompleted(String sessionId) {
        Log.add(TAG, ": notifyHoldCallCompleted: sessionId=" + sessionId);
        try {
            // Looks the mutex up twice; exceptions are logged and not thrown to the caller.
            if (holdCallMutexMap.get(sessionId) != null) {
                holdCallMutexMap.get(sessionId).notifyHoldCallCompleted(sessionId);
            } else {
                Log.add(TAG, ": notifyHoldCallCompleted: no mutex");
            }
        } catch (Exception ex ) {
            Log.printStackTrace(ex);
        }
    }
    
    
    /**
     * Starts a voice-to-video upgrade unless the stack call already has call type 3. The session
     * is first forced into the offer-sent state and listeners are told, then the stack is asked to
     * upgrade to type 2. The proposed media type is only logged.
     */
    @Override
    public boolean offerVideo(String callId, CallMediaType toProposedCallMediaType) {
        Log.add(TAG, ": offerVideo: sessionId=" + callId + ", callMediaType=" + toProposedCallMediaType);
        SipMediaCall sipMediaCall = getSipMediaCall(callId);
        if (sipMediaCall != null) {
            // Call type 3 turns this into a no-op returning false.
            int callType = sipMediaCall.getCallType();
            Log.addLog("TelephonyServiceEnhanced: offerVideo: callType=", callType);
            // Every call type other than 3 proceeds, including type 2.
            if(callType != 3) {
                // The forced state makes canMakeCall refuse new calls until rejectVideoOffer
                // clears it or the session changes it.
                MMtelSessionAbstractEnhanced sessionEnhanced = (MMtelSessionEnhanced) getSessionWithId(callId);
                if (sessionEnhanced != null) {
                    // Indicate video offer available in current session state
                    sessionEnhanced.setForcedOfferingState(CallState.STATE_ACTIVE_VIDEO_OFFER_SENT);
                    // fire
                    sessionEnhanced.refreshSessionAndNotify();
                }
                // The upgrade is requested after the state change is announced, and true is
                // returned without waiting for the answer.
                sipMediaCall.upgradeAudioCall(2);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Client state changes need no handling here.
     */
    @Override
    public void onClientStateChanged(ClientState clientState) {
    }
    
    /**
     * Nothing is set up at init; the client arrives through addOblafenClient.
     */
    @Override
    public void onInit(OblafenClient mainOblafenClient) {
    }
    
    /**
     * Provisioning, sign-in and sign-out below are only logged.
     */
    @Override
    public void onProvisioned() {
        Log.addLog("TelephonyServiceEnhanced: onProvisioned");
    }
    
    @Override
    public void onSignIn() {
        Log.addLog("TelephonyServiceEnhanced: onSignIn");
    }
    
    @Override
    public void onSignOut() {
        Log.addLog("TelephonyServiceEnhanced: onSignOut");
    }
    
    /**
     * Pulling a call is not supported, always returns null.
     *@param sessionId the sessionID of the call to pull.
     *@return null
     */
    @Override
    public MMtelSession pullCall (String sessionId) {
        // Only logs; pulling is not supported and null is returned.
        Log.addLog("TelephonyServiceEnhanced: pullCall: sessionId = " + sessionId);
        // Nothing to do here...
        return null;
    }
    
    /**
     * Recomputes the coarse state (idle 0, in call 1, ringing 2) and notifies listeners only when
     * it changed. Ringing wins over an active call: an active call plus a new ringing one gives 2.
     */
    public void refreshTelephonyServiceState() {
        boolean isCallActive = hasCallActive();
        boolean isRinging = hasCallRinging();
        // isIdle is computed only for the log line.
        boolean isIdle = isIdle();
        
        // Falls back to idle when nothing rings and no call is active.
        int newState = TEL_SERVICE_STATE_IDLE;
        
        // Checked first, so any ringing call sets the ringing state.
        if (isRinging) {
            newState = TEL_SERVICE_STATE_RINGING;
        } else if (isCallActive) {
            newState = TEL_SERVICE_STATE_INCALL;
        }
        
        Log.addLog(TAG, ": refreshTelephonyServiceState: isCallActive=", isCallActive,
                       ", isRinging=", isRinging,
                       ", isIdle=", isIdle);
        Log.addLog(TAG, ": refreshTelephonyServiceState: oldState=", telephonyServiceState,
                       ", newState=", newState);
        
        // The primary or secondary check is only logged; both cases produce the same state.
        if (newState == TEL_SERVICE_STATE_RINGING) {
            if (isSecondaryCall()) {
                Log.add(TAG, ": refreshTelephonyServiceState: isRinging: isSecondaryCall");
            } else {
                Log.add(TAG, ": refreshTelephonyServiceState: isRinging: isPrimaryCall");
            }
        }
        
        // Repeated refreshes with no change notify nobody.
        if(newState != telephonyServiceState) {
            // Indicate change only if it actually occurred
            telephonyServiceState = newState;
            // Trigger listeners
            triggerTelephonyServiceStateChangedListeners();
        }
    }
    
    /**
     * Rejects a telephony call.
     */
    @Override
    public void rejectCall() {
        // Rejects the first ringing session with the answer timeout and marks its call-log entry
        // rejected; without a ringing call or its media call it does nothing.
        Log.addLog("TelephonyServiceEnhanced: rejectCall");
        // getRingingCall picks the first session in list order with state code 3.
        MMtelSessionAbstractEnhanced ringingCall = (MMtelSessionAbstractEnhanced) getRingingCall();
        if (ringingCall != null) {
            SipMediaCall sipMediaCall = ((MMtelSessionEnhanced)ringingCall).getSipMediaCall();
            if (sipMediaCall != null) {
                int timeoutAnswerCall = configurationEnhanced.getTimeOutAnswerCall();
                Log.addLog("TelephonyServiceEnhanced: rejectCall: invoking rejectCall: timeout=", timeoutAnswerCall);
                // The session stays in the list; only the stack call is rejected here.
                sipMediaCall.rejectCall(timeoutAnswerCall);
                // Keyed by the session's current id, the same id hangUpCallWithId uses.
                oblafenClientEnhanced.getEnhancedDialerCallLogManager().updateCallToRejected(ringingCall.getSessionId());
            }
        }
    }
    
    /**
     * The reason code is ignored; this behaves exactly like rejectCall().
     */
    @Override
    public void rejectCall(int code) {
        // code unused
        rejectCall();
    }
    
    /**
     * Rejects a pending media change with the answer timeout, then clears the forced offering
     * state and notifies, even when there was no media call. The result only says whether a media
     * call existed.
     */
    @Override
    public boolean rejectVideoOffer (String callId) {
        Log.addLog("TelephonyServiceEnhanced: rejectVideoOffer: sessionId = " + callId);
        // Stays false for unknown ids and sessions without a media call.
        boolean result = false;
        SipMediaCall sipMediaCall = getSipMediaCall(callId);
        if (sipMediaCall != null) {
            // Set before the reject call, so the result does not depend on the stack's outcome.
            result = true;
            sipMediaCall.rejectChangeRequest(configurationEnhanced.getTimeOutAnswerCall());
        }
        // refresh session
        MMtelSessionAbstractEnhanced mMtelSessionAbstractEnhanced = (MMtelSessionEnhanced) getSessionWithId(callId);
        // Clearing the forced state lets canMakeCall accept new calls again.
        if (mMtelSessionAbstractEnhanced != null) {
            // No offer initiated
            mMtelSessionAbstractEnhanced.setForcedOfferingState(null);
            // fire
            mMtelSessionAbstractEnhanced.refreshSessionAndNotify();
        }
        return result;
    }
    
    /**
     * Detaches every media call, empties the list, then sets the list to null and state to 0.
     * Nothing shown recreates the list, so release ends this service.
     */
    @Override
    public void release() {
        Log.addLog("TelephonyServiceEnhanced: release");
        synchronized (sessionList) {
            if (sessionList != null) {
                // Media calls are cleared before removal so no session keeps a stack call.
                for (MMtelSessionEnhanced mMtelSessionEnhanced : sessionList) {
                    mMtelSessionEnhanced.clearSipMediaCall();
                }
            }
            // Emptied inside the lock, before the reference is dropped.
            sessionList.clear();
        }
        Log.addLog("TelephonyServiceEnhanced: release: sessionList.size= ", sessionList.size());
        // Methods that lock or size the list afterwards will fail on this null reference.
        sessionList = null;
        // getState then reports 0 instead of the 4 set at construction.
        state = 0;
    }
    
    /**
     * Looks up the session by id and removes it together with its media call; unknown ids are
     * ignored.
     */
    public void removeAndCloseSessionById(String sessionId) {
        MMtelSession mMtelSession = getSessionWithId(sessionId);
        Log.addLog("TelephonyServiceEnhanced: removeAndCloseSessionById: sessionId=" + sessionId, ", session=", mMtelSession);
        if (mMtelSession != null) {
            removeAndCloseSession((MMtelSessionEnhanced) mMtelSession);
        }
    }
    
    /**
     * No-op; this service has no 1x calls.
     */
    @Override
    public void removeOneXCall(Call call) {
        // No 1x api
    }
        
    /**
     * Removes video by detaching the camera. onVideoRemoved fires only when the session's video
     * type is already none or send-only, checked before the camera change. The result only says a
     * media call existed.
     */
    @Override
    public boolean removeVideo(String callId) {
        Log.addLog("TelephonyServiceEnhanced: removeVideo: sessionId = " + callId);
        MMtelSession mMtelSession = getSessionWithId(callId);
        //fire 
        if (mMtelSession != null) {
            // The media type is read before setCamera, so it reflects the state before this
            // removal.
            if ((mMtelSession.getVideoMediaType() == CallMediaType.MEDIA_NONE) ||
                (mMtelSession.getVideoMediaType() == CallMediaType.MEDIA_SEND_ONLY)) {
                // Fired with the caller's id, even when no stack call follows below.
                fireOnVideoRemoved(callId);
            }
        }
        SipMediaCall sipMediaCall = getSipMediaCall(callId);
        if (sipMediaCall != null) {
            // Camera -1 with a null Surface switches off local video capture for the call.
            sipMediaCall.setCamera(-1, (Surface) null);
            return true;
        }
        return false;
    }
    
    // *** RTT API ***
    
    @Override
    public boolean sendRttTyped(String sessionId, String text) {
        // RTT text is never sent; false is always returned.
        Log.addLog("TelephonyServiceEnhanced: sendRttTyped: sessionId = " + sessionId, ", text = " + text, ", returns false");
        return false;
    }
    
    // *** OTHER API ***
    
    @Override
    public void setCallPrivacy(PrivacyType callPrivacy) {
        // Only logged; getCallPrivacy keeps returning the default.
        Log.addLog("TelephonyServiceEnhanced: setCallPrivacy: callPrivacy = " + callPrivacy);
    }
    
    /**
     * Stores the INVITE intent that the next takeMediaCall will take; takeMediaCall clears it by
     * passing null.
     */
    public void setCurrentIncomingCallIntent(Intent intent) {
        Log.addLog("TelephonyServiceEnhanced: setPendingIncomingCallIntent: currentIncomingCallIntent=", intent);
        // Replaces any intent not yet taken.
        currentIncomingCallIntent = intent;
        Log.logIntent(intent);
    }
    
    /**
     * Starts a tone on the session. The id must name an existing session: the result is cast and
     * used without a null check.
     */
    @Override
    public void startDTMF(String sessionId, DTMFKey dtmf) {
        Log.add(TAG, ": startDTMF: callId=" + sessionId + ", dtmf=" + dtmf);
        // The cast means only enhanced sessions, the only kind this service creates, are
        // supported.
        MMtelSession mMtelSession = getSessionWithId(sessionId);
        Log.addLog("TelephonyServiceEnhanced: startDTMF: dtmf = " + dtmf);
        ((MMtelSessionEnhanced) mMtelSession).startDtmf(dtmf);
    }

    /**
     * Plays the outgoing ringback tone, looping, when at least one session is dialing and the tone
     * is not already playing. Errors are logged and not thrown.
     */
    @Override
    public void startRingToneOutgoing() {
        try {
            Log.addLog(TAG, ": startRingToneOutgoing");
            // Any single dialing session is enough.
            boolean shouldStartPlayingOutgoingTone = false;
            // Iterates the synchronized list without holding its lock.
            for (MMtelSessionEnhanced mMtelSessionEnhanced : sessionList) {
                Log.addLog(TAG, ": startRingToneOutgoing: sessionState=", mMtelSessionEnhanced.getState());
                if (mMtelSessionEnhanced.getState() == CallState.STATE_DIALING) {
                    shouldStartPlayingOutgoingTone = true;
                }
            }
            Log.addLog(TAG, ": startRingToneOutgoing: shouldStart=", shouldStartPlayingOutgoingTone);
            // isPlayingOutgoingTone keeps the tone from restarting on every state update.
            if (!isPlayingOutgoingTone && shouldStartPlayingOutgoingTone) {
                // Stopping first clears any sound the player still holds.
                outgoingCallPlayer.stop();
                
                // Sound id 4 is resolved to a uri through FileUtils; it loops, with stream type 0.
                outgoingCallPlayer.play(oblafenClientEnhanced.getContext(), FileUtils.getUriFromSummitSoundId(oblafenClientEnhanced.getContext(), 4),
                        true,
                        0);
                
                // Only set after play returned; if play throws, the next call tries again.
                isPlayingOutgoingTone = true;
            }
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }
    }

    /**
     * Stops the tone whether or not it plays and clears the flag so startRingToneOutgoing can play
     * it again.
     */
    @Override
    public void stopRingToneOutgoing() {
        try {
            Log.addLog(TAG, ": stopRingToneOutgoing");
            outgoingCallPlayer.stop();
            // Reset after stop so the next dialing call restarts the tone.
            isPlayingOutgoingTone = false;
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }
    }
    
    /**
     * Takes the pending INVITE from the stack: it chooses a line, checks capacity, takes the call
     * with a temporary-id listener, and auto-rejects it if needed. Otherwise it saves and
     * initializes an incoming session with display name, PAI uri and line index. The stored intent
     * is cleared at the end, but the early returns after taking the call leave it set.
     */
    public void takeMediaCall() {
        Log.addLog("TelephonyServiceEnhanced: takeMediaCall: currentIncomingCallIntent=", currentIncomingCallIntent);
        // Nothing to take without a stored intent.
        if (currentIncomingCallIntent == null) {
            Log.addLog("TelephonyServiceEnhanced: takeMediaCall: ignore, no currentIncomingCallIntent");
            return;
        }
        try {
            // Always returns an object; a broken INVITE gives the auto-reject form.
            IncomingCallLineIndex mIncomingCallLineIndex = getIncomingCallLineIndex(currentIncomingCallIntent);
            Log.addLog("TelephonyServiceEnhanced: takeMediaCall: incomingCallLineIndex=", mIncomingCallLineIndex);
            Log.addLog("TelephonyServiceEnhanced: takeMediaCall: incomingLineIndex.isCallInfoMissingFromInvite=", mIncomingCallLineIndex.isCallInfoMissingFromInvite);
            
            // Capacity overrides the line decision: a third local call or three used appearance
            // lines reject the call even when a line was found.
            if (!canReceiveCall()) {
                Log.addLog("TelephonyServiceEnhanced: takeMediaCall: can't receive call, reject it.");
                mIncomingCallLineIndex.autoReject = true;
            }
            
            // Same temporary-id pattern as outgoing calls.
            String tempSessionId = "temp_" + UUID.randomUUID().toString();
            SipMediaCallListener sipMediaCallListener = new SipMediaCallListener(oblafenClientEnhanced, this, tempSessionId);
            // The call is taken even when it will be rejected, because the reject goes through the
            // returned stack call.
            SipMediaCall sipMediaCall = oblafenClientEnhanced.getSipManagerController()
                    .getSipManager().takeMediaCall(currentIncomingCallIntent, sipMediaCallListener);
            
            Log.addLog("TelephonyServiceEnhanced: takeMediaCall: sipMediaCall=" + sipMediaCall);
            // A null stack call ends here, before the intent is cleared.
            if (sipMediaCall == null) {
                Log.addLog("TelephonyServiceEnhanced: takeMediaCall: sipMediaCall is null, abort");
                return;
            }
            
            // Rejected calls never get a session, so listeners see no count change.
            if (mIncomingCallLineIndex.autoReject) {
                // Uses the answer timeout like the other reject paths.
                sipMediaCall.rejectCall(configurationEnhanced.getTimeOutAnswerCall());
                Log.addLog("TelephonyServiceEnhanced: takeMediaCall: auto reject incoming call, line index is not available or out of range");
                return;
            }
            
            // Both values come from parsing the same INVITE text again; either may be null.
            String displayName = getCallerNetworkDisplayName(currentIncomingCallIntent);
            String callerPaiUri = getCallerPaiUri(currentIncomingCallIntent);
            Log.addLog("TelephonyServiceEnhanced: takeMediaCall: callerNetworkDisplayName=" + displayName, " callerPaiUri=", callerPaiUri);
            // Profile uris are only logged in this loop; the first one is checked below.
            SipProfile[] callProfiles = sipMediaCall.getPeerProfile();
            if (callProfiles != null) {
               int size = callProfiles.length;
               for (int i = 0; i < size; i++) {
                   String profileUri = callProfiles[i].getUriString();
                   Log.addLog("TelephonyServiceEnhanced: takeMediaCall: profileUri=" + profileUri);
               }
            }
            // Only the first peer profile decides whether the caller is anonymous.
            String sipUri = callProfiles[0].getUriString();
            // A restricted caller shows as "Anonymous", replacing any network display name.
            if ("sip:RESTRICTED@null".equals(sipUri)) {
                displayName = "Anonymous";
            }
            
            // The PAI uri, possibly null, becomes the remote uri, not the peer profile uri.
            MMtelSessionEnhanced mMtelSessionEnhanced = saveSession(sipMediaCall, callerPaiUri, tempSessionId);
            // true marks the session as incoming.
            mMtelSessionEnhanced.initSession(true, this, oblafenClientEnhanced);
            
            // An empty or missing name keeps whatever the session got from initSession.
            if (!TextUtils.isEmpty(displayName)) {
                mMtelSessionEnhanced.setRemoteDisplayName(displayName);
            }
            
            if (mIncomingCallLineIndex != null && mIncomingCallLineIndex.lineIndex > 0) {
                mMtelSessionEnhanced.setLineIndex(mIncomingCallLineIndex.lineIndex);
            }
            
            // update listener session to allow the notifications to the right session
            sipMediaCallListener.setSession(mMtelSessionEnhanced);

        } catch (Exception ex) {
            // Any failure is logged, and the intent is still cleared below.
            Log.printStackTrace(ex);
        }
        // If the call is accepted or rejected, reset the currentIncomingCallIntent
        setCurrentIncomingCallIntent(null);
    }
    
    /**
     * Tells each telephony listener the current number of local sessions; one failing listener
     * does not stop the others.
     */
    public void triggerOnLocalCallCountChangedListeners() {
        Log.addLog("TelephonyServiceEnhanced: triggerOnLocalCallCountChangedListeners: sessionList.size=", sessionList.size());
        // The superclass supplies the listener array.
        TelephonyStateListener[] array = getTelephonyStateListeners();
        for (TelephonyStateListener telephonyServiceListener : array) {
            // Size is read again for each listener, so a concurrent change can give different
            // listeners different counts.
            try {
                telephonyServiceListener.onLocalCallCountChanged(sessionList.size());
            } catch (Throwable t) {
                Log.printStackTrace(t);
            }
        }
    }
    
    /**
     * Sends telephonyServiceState to each listener, converted with TelephonyState.valueOf; each
     * listener is isolated by its own catch.
     */
    public void triggerTelephonyServiceStateChangedListeners() {
        Log.addLog("TelephonyServiceEnhanced: triggerTelephonyServiceListeners: telephonyServiceState=", telephonyServiceState);
        TelephonyStateListener[] array = getTelephonyStateListeners();
        for (TelephonyStateListener telephonyServiceListener : array) {
            try {
                // valueOf(int) maps the stored 0, 1 or 2 to the listener's state type; a
                // conversion failure is caught with the listener.
                telephonyServiceListener.onTelephonyStateChanged(TelephonyState.valueOf(telephonyServiceState));
            } catch (Throwable t) {
                Log.printStackTrace(t);
            }
        }
    }

    /**
     * This method allow to continue a previously held call.
     *@param callId the ID of the call to be continued.
     *@return boolean to know the call has been continued or not.
     */
    @Override
    public boolean unholdCallWithId(String callId) {
        // Resumes a held call. First it holds any other foreground call that is not locally held,
        // which can block up to three seconds. It resumes only when the stack reports a local or
        // two-way hold and the session recorded a hold time above 0. The result says the resume
        // was requested.
        Log.addLog("TelephonyServiceEnhanced: unholdCallWithId: sessionId = " + callId);
        // null or empty ids are refused before any other call is touched.
        if (TextUtils.isEmpty(callId)) {
            return false;
        }
        // If other calls in foreground and not on hold, put them on hold
        MMtelSession fgCall = getForegroundCall();
        // With a single session the foreground is that session itself, so nothing else is held.
        if (fgCall != null) {
            String currentFgSessionId = fgCall.getSessionId();
            // The call being resumed is never held here.
            if (!currentFgSessionId.equals(callId)) {
                // Only calls not already held locally are held.
                if (!isCallOnHold(currentFgSessionId)) {
                    Log.addLog("TelephonyServiceEnhanced: unholdCallWithId: hold foregroundCall");
                    holdCallWithId(currentFgSessionId);
                }
            }
        }
        
        // Stays false when the stack shows no local hold or the session has no recorded hold time.
        boolean isContinued = false;
        MMtelSessionEnhanced mMtelSessionEnhanced = (MMtelSessionEnhanced) getSessionWithId(callId);
        SipMediaCall sipMediaCall = null;
        sipMediaCall = getSipMediaCall(callId);
        
        EnhancedDialerUtils.SIP_MEDIA_CALL_HOLD_STATE holdState = null;
        // Without a media call the hold state stays null, which fails the test below.
        if (sipMediaCall != null) {
            holdState = EnhancedDialerUtils.getSipMediaHoldState(sipMediaCall.isOnHold());
        }
        Log.addLog("TelephonyServiceEnhanced: unholdCallWithId: holdState=" + holdState);
        
        // A call held only by the remote side cannot be resumed from here.
        if (sipMediaCall != null && 
            (holdState == EnhancedDialerUtils.SIP_MEDIA_CALL_HOLD_STATE.SIP_MEDIA_CALL_HOLD_LOCALLY || 
             holdState == EnhancedDialerUtils.SIP_MEDIA_CALL_HOLD_STATE.SIP_MEDIA_CALL_HOLD_BOTH)) {
            // A hold timestamp of 0 blocks the resume even when the stack reports a hold.
            if (mMtelSessionEnhanced != null && mMtelSessionEnhanced.getOnHoldSinceTimestamp() > 0) {
                int timeout = configurationEnhanced.getTimeOutUnHoldCall();
                Log.addLog("TelephonyServiceEnhanced: unholdCallWithId: invoke continueCall: timeout=", timeout);
                isContinued = true;
                // Moved to the end before resuming, so it stops being the background candidate
                // once it becomes foreground.
                reorderSessionList(mMtelSessionEnhanced);
                // The unhold timeout comes from the configuration; the call does not wait for
                // completion, unlike holding.
                mMtelSessionEnhanced.continueHold(timeout);
            }
        }
        return isContinued;
    }
    
    /* 
     * This method allow to continue a previously held video.
     * 
     * @param callId of the video.
     *@return boolean to know the video has been continued or not.
     */
    @Override
    public boolean unholdVideoWithId(String callId) {
        // Asks the stack call to resume video; the result only says a media call existed.
        Log.addLog("TelephonyServiceEnhanced: unholdVideoWithId: sessionId = " + callId);
        SipMediaCall sipMediaCall = getSipMediaCall(callId);
        Log.addLog("TelephonyServiceEnhanced: unholdVideoWithId: sipMediaCall = " + sipMediaCall);
        if (sipMediaCall != null) {
            // No wait and no hold-state check happen before resuming.
            sipMediaCall.continueVideo();
            return true;
        }
        return false;
    }
    
    /**
     * Result of the incoming line decision, passed from getIncomingCallLineIndex to takeMediaCall
     * and getNewCallInfoHeaderForIncomingCall. The boolean-only constructor is the reject form and
     * leaves every other field at its default.
     */
    private static class IncomingCallLineIndex {
        /**
         * Line to use: the INVITE's own index when kept, the chosen line when changed, 0 in the
         * reject form.
         */
        public int lineIndex;
        /**
         * INVITE's original index, filled only when a line was reassigned; the Call-Info rewrite
         * replaces this value.
         */
        public int inviteMessageLineIndex;
        /**
         * True when the line differs from the INVITE or the INVITE had none; only then is a new
         * Call-Info value built.
         */
        public boolean hasBeenChanged;
        /**
         * The parsed INVITE, kept so the header can be rewritten later; null in the reject form.
         */
        public SipMessage sip;
        /**
         * Set by the reject form or by takeMediaCall when capacity is exceeded.
         */
        public boolean autoReject;
        /**
         * Set when the INVITE had no appearance-index; getNewCallInfoHeaderForIncomingCall then
         * builds Call-Info from the From header.
         */
        public boolean isCallInfoMissingFromInvite;
        
        /**
         * Used for kept lines (hasBeenChanged false) and for a missing Call-Info (true).
         */
        public IncomingCallLineIndex(int lineIndex, boolean hasBeenChanged, SipMessage sip) {
            this.lineIndex = lineIndex;
            this.hasBeenChanged = hasBeenChanged;
            this.sip = sip;
        }
        
        /**
         * Used when a line was reassigned, so the original index is known for the header rewrite.
         */
        public IncomingCallLineIndex(int lineIndex, boolean hasBeenChanged, SipMessage sip, int inviteMessageLineIndex) {
            this.lineIndex = lineIndex;
            this.inviteMessageLineIndex = inviteMessageLineIndex;
            this.hasBeenChanged = hasBeenChanged;
            this.sip = sip;
        }
        
        /**
         * The reject form; lineIndex stays 0 and sip stays null.
         */
        public IncomingCallLineIndex(boolean autoReject) {
            this.autoReject = autoReject;
        }
    }

    /**
     * Single-use latch tying one hold request to its completion. It is an inner class so it can
     * remove itself from the outer holdCallMutexMap when its wait ends.
     */
    public class HoldCallMutex {
        private static final String TAG = "HoldCallMutex";
        /**
         * Count 1: the first matching notify releases the waiter, and later notifies have no
         * effect.
         */
        private final CountDownLatch countDownLatch = new CountDownLatch(1);
        private String sessionId;
        /**
         * Set only for the duration of await.
         */
        private boolean isAwaiting;

        /**
         * The id guards notifyHoldCallCompleted against releasing the wrong hold.
         */
        public HoldCallMutex(String sessionId) {
            this.sessionId = sessionId;
        }
        
        /**
         * Removes the map entry stored under this id.
         */
        private void removeHoldMutex(String sessionId) {
            Log.add(TAG, ": removeHoldMutex: sessionId=", sessionId);
            holdCallMutexMap.remove(sessionId);
            Log.add(TAG, ": removeHoldMutex: holdCallMutexMap.size=", holdCallMutexMap.size());
        }
        
        /**
         * Awaits for mutex release
         * @return true if the hold completed before the timeout
         */
        public boolean await() {
            // Stays false when the wait times out or is interrupted.
            boolean result = false;
            try {
                Log.addLog(TAG, ": await for sessionId=", sessionId);
                isAwaiting = true;
                // Three seconds is the longest hold wait, whatever the configured hold timeout is.
                result = countDownLatch.await(3, TimeUnit.SECONDS);
            } catch (Exception ex) {
                Log.printStackTrace(ex);
            }
            Log.addLog(TAG, ": released for sessionId=", sessionId);
            // Removal happens on both success and timeout, so the next hold creates a new latch.
            removeHoldMutex(sessionId);
            isAwaiting = false;
            return result;
        }
        
        public boolean isAwaiting() {
            return isAwaiting;
        }

        /**
         * Counts down only when the id matches this mutex's own id; other ids are ignored.
         */
        public void notifyHoldCallCompleted(String sessionId) {
            // A null stored id never matches, so such a mutex can only time out.
            if (this.sessionId != null && this.sessionId.equals(sessionId)) {
                Log.addLog(TAG, ": notifyHoldCallCompleted: countDown for sessionId=", this.sessionId);
                // Releases await at once; this mutex cannot be reused afterwards.
                countDownLatch.countDown();
            }
        }

    }
    
}
