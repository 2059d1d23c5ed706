/*
 * Keeps a shared call appearance in step with both network notifications and local call sessions,
 * and reports changes to registered listeners. The appearance is a set of numbered lines, each
 * with a state, URI, display name and session id. Network updates arrive through onScaChanged,
 * which adopts the new appearance and fills in details from local calls. Local call changes arrive
 * through onSessionStateChanged, which either builds lines from local calls when no SCA
 * subscription is active or, when one is, only refreshes lines it already has. Both paths snapshot
 * the previous appearance under currentScaLock and notify listeners only when the comparison shows
 * a difference. The native layer maps session ids to line indexes, places barge or retrieve calls
 * and is told which indexes are in use.
 */
package com.meldevo.oblafen.telephony;

import android.text.TextUtils;

import com.meldevo.oblafen.OblafenClientAbstract;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.mmtel.MMtelSessionImpl;
import com.meldevo.sdk.listeners.ClientStateListener;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oblafen.ClientState;
import oblafen.OblafenManager;
import oblafen.Uri;
import oblafen.mmtel.CallProperties;
import oblafen.mmtel.CallSessionListener;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.BroadworksSca;
import oblafen.telephony.BroadworksScaListener;
import oblafen.telephony.IBroadworksScaLine;
import oblafen.telephony.ISharedCallAppearance;
import oblafen.telephony.TelephonyState;
import oblafen.telephony.TelephonyStateListener;

public class BroadworksScaImpl implements BroadworksSca, CallSessionListener, TelephonyStateListener, ClientStateListener {
    private static String TAG = "BroadworksScaImpl";
    /**
     * Line indexes run from 1 to this value; getFirstAvailableLine only hands out indexes in that
     * range, and getLineIndexArray sizes its result from it.
     */
    private static final int MAX_NUMBER_OF_LINES = 3;
    private long peer;
    /**
     * Guarded by the instance monitor in addListener and getListeners; fireOnScaChanged iterates a
     * copy, so callbacks can add or remove listeners.
     */
    private final ArrayList<BroadworksScaListener> scaListeners = new ArrayList<>();
    private OblafenClientImpl oblafenClient;
    private TelephonyServiceImpl telephonyService;
    /**
     * Snapshot taken at the start of each update so the result can be compared and listeners
     * notified only on a real change.
     */
    private ISharedCallAppearance previousSca;
    private ISharedCallAppearance currentSca;
    /**
     * True while an SCA subscription is active; onSessionStateChanged uses it to choose between
     * building lines from local calls and only refreshing lines supplied by notifications.
     * Subscribe failure or termination and any client state change set it back to false.
     */
    private boolean isScaNotifyEnabled;
    /**
     * Serialises every read-modify-write of currentSca and previousSca across the two update
     * paths, barge calls and the disconnect reset.
     */
    private Object currentScaLock = new Object();

    static {
        // Runs once when the class loads, before the constructor's nativeNew or any other native
        // call.
        nativeInit();
    }

    public BroadworksScaImpl(OblafenManager oblafenManager, OblafenClientImpl oblafenClient) {
        nativeNew(oblafenClient);
        Log.addLog(TAG, ": <init>");
        this.oblafenClient = oblafenClient;

        // Both appearances start with empty line arrays so update code can read lines.length,
        // clone and compare without a null check before the first notification.
        currentSca = new ISharedCallAppearance();
        currentSca.lines = new IBroadworksScaLine[0];

        previousSca = new ISharedCallAppearance();
        previousSca.lines = new IBroadworksScaLine[0];

        telephonyService = (TelephonyServiceImpl) oblafenManager.getTelephonyService();
        // Session and telephony listeners are registered only when the MMtel.SCA config value is
        // exactly "1"; otherwise local calls never reach onSessionStateChanged. Client state
        // changes are observed either way.
        if ("1".equals(oblafenManager.getConfig("MMtel.SCA"))) {
            telephonyService.addCallSessionListener(this);
            telephonyService.addTelephonyStateListener(this);
        }
        this.oblafenClient.addClientStateListener(this);
    }

    private void fireOnScaChanged(ISharedCallAppearance sca) {
        Log.add(TAG, ": fireOnScaChanged: sca=" + sca);
        for (BroadworksScaListener l : getListeners()) {
            Log.addLog(TAG, ": fireOnScaChanged: l=", l);
            // Each listener is isolated: a throw from one is logged and the rest still receive the
            // update.
            try {
                l.onScaChanged(sca);
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * @return Returns first available line or -1 if no line available
     */
    private int getFirstAvailableLine() {
        for (int i = 1; i < BroadworksScaImpl.MAX_NUMBER_OF_LINES + 1; i++) {
            if (getLineForIndex(i) == null) {
                return i;
            }
        }
        return -1;
    }

    private int getLineApperanceState(MMtelSession session) {
        Log.add(TAG, ": getLineApperanceState: session.state=", session.getState());
        int appearanceState = IBroadworksScaLine.APPEARANCE_IDLE;
        // Hold takes precedence over the session state, so a held call reports HELD even if its
        // state is ACTIVE.
        if (telephonyService.isCallOnHold(session.getSessionId())) {
            appearanceState = IBroadworksScaLine.APPEARANCE_HELD;
        } else {
            switch (session.getState()) {
                case STATE_TERMINATED:
                    appearanceState = IBroadworksScaLine.APPEARANCE_IDLE;
                    break;
                case STATE_EARLY_MEDIA:
                case STATE_INITIALIZING:
                    // Before the call is answered the direction decides the state: incoming shows
                    // ALERTING, outgoing shows PROGRESSING.
                    if (session.isIncoming()) {
                        appearanceState = IBroadworksScaLine.APPEARANCE_ALERTING;
                    } else {
                        appearanceState = IBroadworksScaLine.APPEARANCE_PROGRESSING;
                    }
                    break;
                case STATE_RINGING:
                    appearanceState = IBroadworksScaLine.APPEARANCE_ALERTING;
                    break;
                case STATE_DIALING:
                    appearanceState = IBroadworksScaLine.APPEARANCE_PROGRESSING;
                    break;
                case STATE_ACTIVE:
                case STATE_PROCESSING:
                case STATE_ACTIVE_VIDEO_OFFER_RECEIVED:
                case STATE_ACTIVE_VIDEO_OFFER_SENT:
                    appearanceState = IBroadworksScaLine.APPEARANCE_ACTIVE;
                    break;
                // Unlisted states keep the IDLE default.
                default:
                    Log.add(TAG, ": getLineApperanceState: unknown state");
                    break;
            }
        }
        return appearanceState;
    }

    /**
     * Linear search of currentSca lines; returns null when none matches, so callers treat an
     * unassigned index the same as a free one.
     */
    private IBroadworksScaLine getLineForIndex(int lineIndex) {
        if ((currentSca != null) && (currentSca.lines != null)) {
            for (IBroadworksScaLine line : currentSca.lines) {
                if (line.lineIndex == lineIndex) {
                    return line;
                }
            }
        }
        return null;
    }

    private int[] getLineIndexArray() {
        // Holds at least MAX_NUMBER_OF_LINES entries, and more when currentSca has more lines.
        int lineCount = ((currentSca != null) && (currentSca.lines != null)) ? currentSca.lines.length : 0;
        int[] lineIndexes = new int[Math.max(BroadworksScaImpl.MAX_NUMBER_OF_LINES, lineCount)];
        if ((currentSca != null) && (currentSca.lines != null)) {
            // Slots past the last line stay 0; with one line at index 2 the result is {2, 0, 0}.
            for (int i = 0; i < currentSca.lines.length; i++) {
                lineIndexes[i] = currentSca.lines[i].lineIndex;
            }
        }
        return lineIndexes;
    }

    /**
     * A line whose sessionId is null simply does not match.
     */
    private IBroadworksScaLine getLineWithSessionId(String sessionId) {
        if ((currentSca != null) && (currentSca.lines != null)) {
            for (IBroadworksScaLine line : currentSca.lines) {
                if (sessionId.equals(line.sessionId)) {
                    return line;
                }
            }
        }
        return null;
    }

    /**
     * Returns a copy taken under the instance monitor, so iteration outside the lock sees a stable
     * list.
     */
    private synchronized BroadworksScaListener[] getListeners() {
        return scaListeners.toArray(new BroadworksScaListener[scaListeners.size()]);
    }

    private String getScaLineCallId(int lineIndex) {
        // Asks the native layer for the line index of every known call id and returns the first
        // call on the requested line, or null if no call is on it.
        for (String callId : telephonyService.getAllIds()) {
            if (getScaLineIndex(callId) == lineIndex) {
                return callId;
            }
        }
        return null;
    }

    private native MMtelSessionImpl nativeBargeOrRetrieveCall(String remoteUri, int lineIndex, Map<String, String> extraHeaders);

    private native void nativeDelete();

    private native int nativeGetScaLineIndex(String sessionId);

    private static native boolean nativeInit();

    private native void nativeNew(Object oblafenClient);

    private native void nativeSetCurrentUsedLineIndex(int[] lineIndexArray);

    /**
     * Adopts a full appearance as the new current state, then fills each line from the local call
     * on that line before comparing with the previous state.
     */
    private void onScaChanged(ISharedCallAppearance sca) {
        Log.addLog(TAG, ": onScaChanged");
        synchronized (currentScaLock) {
            Log.addLog(TAG, ": onScaChanged: SCA processing");
            previousSca = currentSca.clone(); //keep a copy of previous state

            // The received object itself becomes currentSca, so the in-place edits below are what
            // getCurrentAppearance returns.
            currentSca = sca;
            for (int i = 0; i < sca.lines.length; i++) {
                // Each line is handled separately so a failure on one line is logged and the
                // remaining lines are still processed.
                try {
                    IBroadworksScaLine scaLine = sca.lines[i];
                    scaLine.sessionId = getScaLineCallId(scaLine.lineIndex); //pre-fill sessionId field
                    scaLine.oblafenClientId = oblafenClient.getOblafenClientId(); //pre-fill oblafenClientId field

                    // Prefer the remote URI and display name of the local session on this line
                    if (scaLine.sessionId != null) {
                        MMtelSession session = telephonyService.getSessionWithId(scaLine.sessionId);
                        if (session != null) {
                            Log.addLog(TAG, ": onScaChanged: line #", scaLine.lineIndex, " session.sessionId=", session.getSessionId());
                            Log.addLog(TAG, ": onScaChanged: line #", scaLine.lineIndex, " session.getRemoteURI()=", session.getRemoteURI());
                            Log.addLog(TAG, ": onScaChanged: line #", scaLine.lineIndex, " session.getRemoteDisplayName()=", session.getRemoteDisplayName());

                            if (!TextUtils.isEmpty(session.getRemoteURI())) {
                                Log.addLog(TAG, ": onScaChanged: line #", scaLine.lineIndex, " replacing scaUri=", scaLine.uri, " by sessionUri");
                                scaLine.uri = session.getRemoteURI();
                            }
                            // The network display name is replaced only when the local one is
                            // non-empty and not already part of the line URI; this runs after the
                            // URI replacement above, so it checks the session URI when one was
                            // set.
                            if (!TextUtils.isEmpty(session.getRemoteDisplayName()) && !scaLine.uri.contains(session.getRemoteDisplayName())) {
                                Log.addLog(TAG, ": onScaChanged: line #", scaLine.lineIndex, " replacing scaDisplayName=", scaLine.networkDisplayName, " by sessionDisplayName");
                                scaLine.networkDisplayName = session.getRemoteDisplayName();
                            }
                        }
                    }
                    Log.addLog(TAG, ": onScaChanged: line #", sca.lines[i].lineIndex, " uri=", sca.lines[i].uri, " networkDisplayName=", sca.lines[i].networkDisplayName, " appearanceState=", sca.lines[i].appearanceState, " sessionId=", sca.lines[i].sessionId);
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }
            if (currentSca.compareTo(previousSca) != 0) {
                fireOnScaChanged(currentSca);
            }
            Log.addLog(TAG, ": onScaChanged: SCA processing done");
        }
    }

    /**
     * The three subscribe callbacks only toggle isScaNotifyEnabled: success switches
     * onSessionStateChanged to refreshing notified lines, while failure or termination switch it
     * back to building lines from local calls.
     */
    private void onScaSubscribeFailed() {
        Log.addLog(TAG, ": onScaSubscribeFailed: done");
        isScaNotifyEnabled = false;
    }

    private void onScaSubscribeSuccessful() {
        Log.addLog(TAG, ": onScaSubscribeSuccessful: done");
        isScaNotifyEnabled = true;
    }

    private void onScaSubscribeTerminated() {
        Log.addLog(TAG, ": onScaSubscribeTerminated: done");
        isScaNotifyEnabled = false;
    }

    @Override
    public synchronized void addListener(BroadworksScaListener l) {
        Log.add(TAG, ": addScaListener: listener=", l);
        if (!scaListeners.contains(l)) {
            scaListeners.add(l);
            Log.add(TAG, ": addScaListener: scaListeners.size=", scaListeners.size());
        }
    }

    @Override
    public MMtelSessionImpl bargeOrRetrieveCall(String remoteUri, int lineIndex) {
        Log.add(TAG, ": bargeOrRetrieveCall: localUri=", remoteUri, " lineIndex=", lineIndex);
        Map<String, String> extraHeaders = new HashMap<>();
        // The transcoding header is sent on every barge or retrieve request.
        extraHeaders.put("p-com.enabletranscoding", "true");
        String scaLineForceRemoteUri = null;
        // The line is read under the lock so its URI and state come from a single appearance
        // snapshot.
        synchronized (currentScaLock) {
            IBroadworksScaLine scaLine = getLineForIndex(lineIndex);
            if (scaLine != null) {
                scaLineForceRemoteUri =  scaLine.uri;
                // A line in ACTIVE state turns the request into a barge-in through an extra
                // header; any other state, or no line, sends it without that header.
                if (scaLine.appearanceState == IBroadworksScaLine.APPEARANCE_ACTIVE) {
                    Log.add(TAG, ": bargeOrRetrieveCall: barge in scenario: Adding header");
                    extraHeaders.put("p-com.midcall", "SCABarge-In");
                }
            }
            MMtelSessionImpl session = nativeBargeOrRetrieveCall(remoteUri, lineIndex, extraHeaders);
            if (session == null) {
                Log.add(TAG, ": bargeOrRetrieveCall: ERROR: session is null");
                return null;
            }
            // The session is bound to this client and the telephony service before it is returned,
            // and its remote URI is forced to the line URI captured above when that line existed.
            session.initSession(oblafenClient.getOblafenClientId(), telephonyService);
            if (scaLineForceRemoteUri != null) {
                session.setForcedRemoteUri(new Uri(scaLineForceRemoteUri));
            }
            return session;
        }
    }

    @Override
    public ISharedCallAppearance getCurrentAppearance() {
        // Returns the current object itself, which the update paths edit in place or replace.
        return currentSca;
    }

    @Override
    public int getScaLineIndex(String sessionId) {
        // The native layer owns the mapping from session id to line index; onSessionStateChanged
        // treats values below 1 as no line.
        int lineIndex = nativeGetScaLineIndex(sessionId);
        Log.addLog(TAG, ": getScaLineIndex: callId=", sessionId, " lineIndex=", lineIndex);
        return lineIndex;
    }

    @Override
    public boolean isScaNotifyEnabled() {
        Log.add(TAG, ": isScaNotifyEnabled: ", isScaNotifyEnabled);
        return isScaNotifyEnabled; //returns true as long as there is a SCA SUBSCRIBE which has not expired or not terminated
    }

    @Override
    public void onClientStateChanged(String oblafenClientId, ClientState clientState) {
        Log.addLog(TAG + ": onClientStateChanged: oblafenClientId=", oblafenClientId, " clientState=", clientState);
        // Any client state change clears the flag, so lines are built from local calls again until
        // a new subscribe succeeds.
        isScaNotifyEnabled = false;
        Log.addLog(TAG + ": onClientStateChanged: set isScaNotifyEnabled=false");
        // The appearance is wiped only on a full disconnect, not while connected, reconnecting or
        // during call handover, so lines survive those transitions.
        if (!clientState.isConnected() && !clientState.isReconnecting() && !telephonyService.isInCallHandover()) {
            Log.addLog(TAG + ": onClientStateChanged: not connected");
            synchronized (currentScaLock) {
                currentSca = new ISharedCallAppearance();
                currentSca.lines = new IBroadworksScaLine[0];
            }
        }
    }

    @Override
    public void onDialingCommandWaiting(String callId, String nextDialingCommand) {
        Log.add(TAG, ": onDialingCommandWaiting: sessionId=" + callId + ", nextCommand=" + nextDialingCommand);
    }

    @Override
    public void onLocalCallCountChanged(int newCount) {
        Log.addLog(TAG, ": onLocalCallCountChanged: newCount=", newCount);
    }

    @Override
    public void onSessionStateChanged(String sessionId, CallProperties newCallProperties, CallProperties oldCallProperties) {
        Log.add(TAG, ": onSessionStateChanged: newCallProperties=" + newCallProperties + ", oldCallProperties=" + oldCallProperties);
        // Applies one local session change to the appearance. It returns early without notifying
        // when the session is unknown or no line can be found or assigned.
        synchronized (currentScaLock) {
            Log.addLog(TAG, ": onSessionStateChanged: LOCAL LINE processing, sessionId=", sessionId);
            previousSca = currentSca.clone(); //keep a copy of previous state

            Log.addLog(TAG, ": onSessionStateChanged: isScaNotifyEnabled=", isScaNotifyEnabled);
            MMtelSession session = telephonyService.getSessionWithId(sessionId);
            if (session == null) {
                Log.add(TAG, ": onSessionStateChanged: no session, ignore");
                return;
            }

            // Look for existing index, based on the sessionId of the call
            int lineIndex = getScaLineIndex(sessionId);
            IBroadworksScaLine scaLine = getLineForIndex(lineIndex);

            // Fall back to the line that already carries this session
            if (scaLine == null) {
                scaLine = getLineWithSessionId(sessionId);
                if (scaLine != null) {
                    lineIndex = scaLine.lineIndex;
                }
            }
            Log.add(TAG, ": onSessionStateChanged: lineIndex=", lineIndex, ", line=", scaLine);
            if ((lineIndex < 1) &&
                    ((newCallProperties.callState == CallState.STATE_INITIALIZING) ||
                            (newCallProperties.callState == CallState.STATE_DIALING) ||
                            (newCallProperties.callState == CallState.STATE_RINGING))) {
                if ((currentSca != null) && (currentSca.lines != null)) {
                    Log.add(TAG, ": onSessionStateChanged: no line index yet (intermediate state)");
                    lineIndex = getFirstAvailableLine();
                    Log.add(TAG, ": onSessionStateChanged: firstAvailableLine=", lineIndex);
                }
            }

            if (lineIndex < 1) {
                Log.add(TAG, ": onSessionStateChanged: unknown line, ignore");
                return;
            }

            if (!isScaNotifyEnabled) {
                // WORK-AROUND: when there is no SCA notification, mimic SCA infos from local calls
                if (scaLine != null) {
                    if (newCallProperties.callState == CallState.STATE_TERMINATED) {
                        Log.add(TAG, ": onSessionStateChanged: removing line");
                        if (currentSca.lines.length > 0) {
                            ArrayList<IBroadworksScaLine> updatedLines = new ArrayList<>(currentSca.lines.length - 1);
                            for (IBroadworksScaLine line : currentSca.lines) {
                                // Lines are matched by reference, so only the exact object found
                                // above is dropped.
                                if (line != scaLine) {
                                    updatedLines.add(line);
                                }
                            }
                            currentSca.lines = updatedLines.toArray(new IBroadworksScaLine[updatedLines.size()]);
                        }
                    } else {
                        // A non-terminated change on a known line only updates its appearance
                        // state.
                        scaLine.appearanceState = getLineApperanceState(session);
                    }
                } else {
                    // Add a new line in SCA if it is not an ended call
                    if (newCallProperties.callState != CallState.STATE_TERMINATED) {
                        Log.add(TAG, ": onSessionStateChanged: adding new line");
                        scaLine = new IBroadworksScaLine();
                        scaLine.uri = session.getRemoteURI();
                        scaLine.networkDisplayName = session.getRemoteDisplayName();
                        scaLine.sessionId = sessionId;
                        scaLine.oblafenClientId = oblafenClient.getOblafenClientId();
                        // Uses the native or newly assigned index, so the line appears under that
                        // number.
                        scaLine.lineIndex = lineIndex;
                        scaLine.appearanceState = getLineApperanceState(session);
                        int lineLength = currentSca.lines.length;
                        IBroadworksScaLine[] updatedLines = new IBroadworksScaLine[lineLength + 1];
                        System.arraycopy(currentSca.lines, 0, updatedLines, 0, lineLength);
                        updatedLines[lineLength] = scaLine; // add new line at the end of the array
                        currentSca.lines = updatedLines;
                    }
                }
            } else {
                // With notifications active, line existence and state come from the network; a
                // local change only refreshes the caller details on a line already present.
                if (scaLine != null) {
                    Log.add(TAG, ": onSessionStateChanged: modifying line");
                    scaLine.uri = session.getRemoteURI();
                    scaLine.networkDisplayName = session.getRemoteDisplayName();
                    scaLine.sessionId = sessionId;
                    scaLine.oblafenClientId = oblafenClient.getOblafenClientId();
                }
            }
            for (int i = 0; i < currentSca.lines.length; i++) {
                Log.addLog(TAG, ": onSessionStateChanged: line #", currentSca.lines[i].lineIndex, " uri=",
                        currentSca.lines[i].uri,
                        " networkDisplayName=", currentSca.lines[i].networkDisplayName,
                        " appearanceState=", currentSca.lines[i].appearanceState,
                        " sessionId=", currentSca.lines[i].sessionId);
            }

            // Tell the native layer which line indexes are in use
            nativeSetCurrentUsedLineIndex(getLineIndexArray());

            // Listeners are notified only when the appearance differs from the snapshot taken at
            // the start.
            if (currentSca.compareTo(previousSca) != 0) {
                fireOnScaChanged(currentSca);
            }
            Log.addLog(TAG, ": onSessionStateChanged: LOCAL LINE processing done");
        }
    }

    @Override
    public void onTelephonyStateChanged(TelephonyState state) {
        Log.addLog(TAG, ": onTelephonyStateChanged: newState=", state);
    }

    public void release() {
        Log.add(TAG, ": release");
        // Listeners are dropped and all registrations removed before the native counterpart is
        // deleted as the last step.
        scaListeners.clear();

        if (telephonyService != null) {
            telephonyService.removeCallSessionListener(this);
            telephonyService.removeTelephonyStateListener(this);
        }

        if (oblafenClient != null) {
            oblafenClient.removeClientStateListener(this);
        }

        nativeDelete();
    }

    @Override
    public void removeListener(BroadworksScaListener l) {
        Log.add(TAG, ": removeListener: listener=", l);
        scaListeners.remove(l);
        Log.add(TAG, ": removeListener: scaListeners.size=", scaListeners.size());
    }
}
