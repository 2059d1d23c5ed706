/*
 * Keeps the shared call appearance lines reported by SIP call-info NOTIFY messages and passes them
 * to registered listeners. The constructor registers this object for SIP registration and
 * subscription events. subscribeToCallInfo creates the call-info subscription. onNotify then turns
 * each Call-Info header into a line, finds the line's session id through the telephony service or
 * the call tracker, stores the result as the current appearance and fires it to the listeners.
 * Subscription state changes, and any registration state other than registered, are passed to the
 * client's SCA object through onNewCallInfoState, which also fetches the telephony service on
 * first use.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import android.text.TextUtils;

import com.meldevo.android.verizon.ims.api.OblafenClientEnhanced;
import com.meldevo.android.verizon.ims.api.mmtel.BroadworksScaEnhanced;
import com.meldevo.android.verizon.ims.api.mmtel.MMtelSessionAbstractEnhanced;
import com.meldevo.android.verizon.ims.api.mmtel.MMtelSessionEnhanced;
import com.meldevo.android.verizon.ims.api.service.TelephonyServiceEnhanced;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oblafen.Uri;
import oblafen.telephony.BroadworksScaListener;
import oblafen.telephony.IBroadworksScaLine;
import oblafen.telephony.ISharedCallAppearance;

public class SharedCallAppearanceController implements SipSubscriptionListener, SipManagerRegistrationStateListener {
    private static final String TAG = "SharedCallAppearanceController";
    /**
     * Upper bound for the line indexes that getFirstAvailableLine checks, which run from 1 to 3.
     */
    private static final int MAX_NUMBER_OF_LINES = 3;
    public static final String EVENT_CALL_INFO = "call-info";
    private final OblafenClientEnhanced oblafenClientEnhanced;
    private final SipManagerController sipManagerController;
    /**
     * Stays null until initTelephonyService runs from onNotify, getScaLineIndex or
     * onNewCallInfoState; getScaLineSessionId has no null check and relies on onNotify having set
     * it first.
     */
    private TelephonyServiceEnhanced telephonyService = null;
    /**
     * Replaced as a whole by each NOTIFY that carries Call-Info headers, or by
     * setCurrentAppearance; updateTempSessionId changes its line objects in place.
     */
    private ISharedCallAppearance currentSca;
    private final ArrayList<BroadworksScaListener> listeners = new ArrayList<>();
    /**
     * Cached copy of listeners; null means it is out of date and getListeners rebuilds it. A fire
     * loop keeps its own array reference, so an add or remove during a fire does not change the
     * loop in progress.
     */
    private BroadworksScaListener[] listenersArray;
    /**
     * Null means no call-info subscription: before subscribeToCallInfo, after stopSubscribe, or
     * after the registration state leaves registered.
     */
    private SipSubscription callInfoSubscription;

    /**
     * Registers with the SIP manager at construction, so callbacks can arrive before
     * subscribeToCallInfo is ever called.
     */
    SharedCallAppearanceController(OblafenClientEnhanced client, SipManagerController sipManagerController) {
        this.oblafenClientEnhanced = client;
        this.sipManagerController = sipManagerController;
        sipManagerController.addRegistrationListener(this);
        sipManagerController.getSipSubscriptionController().addListener(this);
    }

    /**
     * Matching is case-sensitive against lowercase names, so "Active" maps to APPEARANCE_NOT_SET,
     * as does any other unknown value; onNotify only calls this with a non-empty string.
     */
    private int getAppearanceValue(String appearanceState) {
        // IDLE, SEIZED, ALERTING, PROGRESSING, ACTIVE, HELD, HELD-PRIVATE, BRIDGE-ACTIVE, BRIDGE-HELD
        if (appearanceState.equals("idle"))
            return IBroadworksScaLine.APPEARANCE_IDLE;
        if (appearanceState.equals("seized"))
            return IBroadworksScaLine.APPEARANCE_SEIZED;
        if (appearanceState.equals("alerting"))
            return IBroadworksScaLine.APPEARANCE_ALERTING;
        if (appearanceState.equals("progressing"))
            return IBroadworksScaLine.APPEARANCE_PROGRESSING;
        if (appearanceState.equals("active"))
            return IBroadworksScaLine.APPEARANCE_ACTIVE;
        if (appearanceState.equals("held"))
            return IBroadworksScaLine.APPEARANCE_HELD;
        if (appearanceState.equals("held-private"))
            return IBroadworksScaLine.APPEARANCE_HELD_PRIVATE;
        if (appearanceState.equals("bridge-active"))
            return IBroadworksScaLine.APPEARANCE_BRIDGE_ACTIVE;
        if (appearanceState.equals("bridge-held"))
            return IBroadworksScaLine.APPEARANCE_BRIDGE_HELD;
        return IBroadworksScaLine.APPEARANCE_NOT_SET;
    }

    /**
     * Linear search over the current lines that returns the first line with the given index, or
     * null when there is no appearance or no line matches.
     */
    private IBroadworksScaLine getLineForIndex(int lineIndex) {
        if (currentSca != null && currentSca.lines != null) {
            for (IBroadworksScaLine line : currentSca.lines) {
                if (line.lineIndex == lineIndex) {
                    return line;
                }
            }
        }
        return null;
    }

    /**
     * Lines whose sessionId is null never match, and a null argument matches nothing because
     * equals(null) is false.
     */
    private IBroadworksScaLine getLineForSessionId(String sessionId) {
        if (currentSca != null && currentSca.lines != null) {
            for (IBroadworksScaLine line : currentSca.lines) {
                if (line.sessionId != null && line.sessionId.equals(sessionId)) {
                    return line;
                }
            }
        }
        return null;
    }

    /**
     * Builds the array only when the cache was cleared, so repeated fires reuse one snapshot.
     */
    private BroadworksScaListener[] getListeners() {
        if (listenersArray == null)
            listenersArray = listeners.toArray(new BroadworksScaListener[listeners.size()]);
        return listenersArray;
    }

    /**
     * Looks first for a session already bound to the line index. If there is none, it takes the
     * call tracker's CallData for that index and looks up the session by its SIP call id. Returns
     * null when neither path finds a session.
     */
    private String getScaLineSessionId(IBroadworksScaLine line) {
        MMtelSessionEnhanced session = (MMtelSessionEnhanced) telephonyService.getSessionWithLineIndex(line.lineIndex);
        Log.add(TAG, ": getScaLineSessionId: line.index=" + line.lineIndex + ", session=" + session);
        if (session != null) {
            return session.getSessionId();
        } else {
            // try to get sessionId from calltracker
            CallData callData = sipManagerController.getCallTracker().getCallDataWithLineIndex(line.lineIndex);
            Log.add(TAG, ": getScaLineSessionId: callData=" + callData);
            if (callData != null && callData.sessionId != null) {
                session = telephonyService.getSessionWithSipMediaCallId(callData.sessionId);
                if (session != null) {
                    // Binds the line index to the session, so the next lookup for this line
                    // succeeds in the first branch.
                    session.setLineIndex(line.lineIndex);
                    Log.add(TAG, ": getScaLineSessionId: found session: callId=" + callData.sessionId + ", sessionId=" + session.getSessionId());
                    return session.getSessionId();
                }
            }
            return null;
        }
    }

    private void initTelephonyService() {
        Log.add(TAG, ": telephonyService");
        telephonyService = (TelephonyServiceEnhanced) oblafenClientEnhanced.getOblafenManager().getTelephonyService();
    }

    /**
     * Wrapped in a try block so a failure while logging cannot stop onNotify before listeners are
     * fired.
     */
    private void logSca(ISharedCallAppearance sca) {
        try {
            Log.addLog(TAG, ": onNotify: logSca: sca=", sca);
            if (sca != null) {
                Log.addLog(TAG, ": onNotify: logSca: sca.lines=", sca.lines == null ? "null" : sca.lines.length);
                if (sca.lines != null) {
                    for (IBroadworksScaLine line : sca.lines) {
                        Log.addLog(TAG, ": onNotify: logSca: sca.line: index=", line.lineIndex, ", state=", line.appearanceState, ", uri=", line.uri, ", sessionId=", line.sessionId);
                    }
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Gets the telephony service ready for later session lookups, then forwards the subscription
     * state to the client's SCA object.
     */
    private void onNewCallInfoState(int state) {
        Log.add(TAG, ": onNewCallInfoState: state=" + state);
        if (telephonyService == null) {
            initTelephonyService();
        }
        BroadworksScaEnhanced sca = (BroadworksScaEnhanced) oblafenClientEnhanced.getBroadworksSca();
        sca.onCallInfoSubscribeStateChanged(state);
    }

    /**
     * Duplicates are ignored. A new listener clears and rebuilds the cached array at once, so the
     * next fire includes it.
     */
    public void addListener(BroadworksScaListener listener) {
        Log.add(TAG, ": addListener: l=", listener);
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
            listenersArray = null;
            getListeners();
        }
    }

    /**
     * Each listener call is wrapped in its own try block, so one throwing listener does not stop
     * the rest from being notified.
     */
    public void fireOnSharedCallAppearanceChanged(ISharedCallAppearance sca) {
        Log.addLog(TAG + ": fireOnSharedCallAppearanceChanged");
        for (BroadworksScaListener listener : getListeners()) {
            try {
                listener.onScaChanged(sca);
            } catch (Throwable t) {
                Log.printStackTrace(t);
            }
        }
    }

    public ISharedCallAppearance getCurrentAppearance() {
        return currentSca;
    }

    public int getFirstAvailableLine() {
        int lineIdx = 1;
        while (lineIdx <= MAX_NUMBER_OF_LINES && getLineForIndex(lineIdx) != null)
            lineIdx++;
        return lineIdx <= MAX_NUMBER_OF_LINES ? lineIdx : -1;
    }

    /**
     * Returns 0 when there is no session for the call id, when the session is a 1X call, or when
     * neither the session nor the call tracker has an index. An index of 0 or less on the session
     * triggers a second lookup in the call tracker by remote URI.
     */
    public int getScaLineIndex(String callId) {
        int scaLineidx = 0;
        if (telephonyService == null) {
            initTelephonyService();
        }
        MMtelSessionAbstractEnhanced session = (MMtelSessionAbstractEnhanced) telephonyService.getSessionWithId(callId);
        if (session != null && !session.is1XCall()) {
            scaLineidx = ((MMtelSessionEnhanced) session).getLineIndex();
            if ( scaLineidx <= 0) {
                String remoteUri = session.getRemoteURI();
                CallData callData = sipManagerController.getCallTracker().getCallDataByUri(remoteUri);
                if (callData != null) {
                    scaLineidx = callData.getScaLineIndex();
                }
                Log.add(TAG, ": getScaLineIndex: lookup in callTracker: remoteUri=" + remoteUri + ", lineIndex=" + scaLineidx + ", callData=" + callData);
            }
        }
        Log.add(TAG, ": getScaLineIndex: callId=" + callId + ", lineIndex=" + scaLineidx);
        return scaLineidx;
    }

    /**
     * -1 signals that no call-info subscription is held.
     */
    public int getSubscriptionState() {
        return callInfoSubscription != null ? callInfoSubscription.state : -1;
    }

    /**
     * Handles only notifications whose subscription has the same event as the stored one, and
     * stores the incoming subscription object in its place.
     */
    @Override
    public void onNotify(SipSubscription subscription, SipMessage notify, String notifyState, String terminationReason) {
        try {
            if (SipSubscription.isSameEvent(subscription, callInfoSubscription)) {
                if (telephonyService == null) {
                    initTelephonyService();
                }
                this.callInfoSubscription = subscription;
                // When no Call-Info headers are present, currentSca is kept and no listener is
                // fired.
                List<String> callInfoList = notify.getMultipleInstancesHeaderValues("Call-Info");
                Log.add(TAG, ": onNotify: callInfoList.size=" + (callInfoList != null ? callInfoList.size() : 0));
                if (callInfoList != null && callInfoList.size() > 0) {
                    ISharedCallAppearance sca = new ISharedCallAppearance();
                    ArrayList<IBroadworksScaLine> lines = new ArrayList<>();
                    for (String headerLine : callInfoList) {
                        Log.add(TAG, ": onNotify: headerLine: "  + headerLine);
                        // Uses the first attribute as the URI when the header has no named
                        // appearance-uri.
                        String uri = SipMessage.getAttributeByName(headerLine, "appearance-uri");
                        if (uri == null) {
                            uri = SipMessage.getAttributeByIndex(headerLine, 0);
                        }
                        String index = SipMessage.getAttributeByName(headerLine, "appearance-index");
                        String state = SipMessage.getAttributeByName(headerLine, "appearance-state");
                        Log.add(TAG, ": onNotify: uri=" + uri + ", index=" + index + ", state=" + state);
                        // Skips headers with no URI and entries whose index is the "*" wildcard; a
                        // missing index still produces a line.
                        if (uri != null && !"*".equals(index)) {
                            IBroadworksScaLine line = new IBroadworksScaLine();
                            // An empty URI leaves the line's uri and display name unset.
                            if (!TextUtils.isEmpty(uri)) {
                                Uri networkUri = new Uri(uri);
                                line.uri = networkUri.getValue();
                                line.networkDisplayName = Uri.extractDisplayName(uri);
                            }
                            // A missing index leaves the default lineIndex; an index that cannot
                            // be parsed sets it to -1, so that line matches no real index.
                            if (!TextUtils.isEmpty(index)) {
                                try {
                                    line.lineIndex = Integer.parseInt(index);
                                } catch (NumberFormatException e) {
                                    Log.printStackTrace(e);
                                    Log.add(TAG, ": onNotify: Exception parsing line index: " + index);
                                    line.lineIndex = -1;
                                }
                            }
                            if (!TextUtils.isEmpty(state)) {
                                try {
                                    line.appearanceState = getAppearanceValue(state);
                                } catch (NumberFormatException e) {
                                    Log.printStackTrace(e);
                                    Log.add(TAG, ": onNotify: Exception parsing line state: " + index);
                                    line.appearanceState = IBroadworksScaLine.APPEARANCE_NOT_SET;
                                }
                            }
                            line.oblafenClientId = oblafenClientEnhanced.getOblafenClientId();
                            lines.add(line);
                        }
                    }
                    // The array can be empty when every header was skipped; listeners are still
                    // fired with zero lines in that case.
                    sca.lines = lines.toArray(new IBroadworksScaLine[lines.size()]);
                    currentSca = sca;
                    for (int i = 0; i < currentSca.lines.length; i++) {
                        // A try block per line, so a failed session lookup on one line does not
                        // stop the lines after it.
                        try {
                            IBroadworksScaLine line = currentSca.lines[i];
                            line.sessionId = getScaLineSessionId(line);
                            // race case condition where notify comes a bit before invite (call tracker will update it later)
                            if (TextUtils.isEmpty(line.sessionId)) {
                                if (line.appearanceState == IBroadworksScaLine.APPEARANCE_ALERTING) {
                                    Log.add(TAG, ": onNotify: race case condition where notify comes a bit before invite(call traker will update it later)");
                                }
                            }
                            Log.add(TAG, ": onNotify: line #", i, " uri=", currentSca.lines[i].uri, " state=", currentSca.lines[i].appearanceState, " sessionId=", line.sessionId);
                        } catch (Exception e) {
                            Log.printStackTrace(e);
                        }
                    }
                    logSca(currentSca);
                    fireOnSharedCallAppearanceChanged(currentSca);
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Only clears the local field; unlike stopSubscribe, it sends no stop request to the
     * subscription controller.
     */
    @Override
    public void onRegistrationStateChanged(int state) {
        Log.add(TAG, ": onRegistrationStateChanged: state=" + state);
        // Any registration state other than registered drops the subscription and reports it
        // terminated to the SCA object, the same as stopSubscribe does.
        if (state != SipManagerController.REG_STATE_REGISTERED) {
            Log.add(TAG, ": onRegistrationStateChanged: removing callInfoSubscription");
            callInfoSubscription = null;
            onNewCallInfoState(SipSubscription.STATE_TERMINATED);
        }
    }

    @Override
    public void onSubscriptionStateChanged(SipSubscription subscription, int state) {
        // Matching is by event, so a new subscription object for call-info replaces the stored one
        // here too.
        if (SipSubscription.isSameEvent(subscription, callInfoSubscription)) {
            callInfoSubscription = subscription;
            Log.add(TAG, ": onSubscriptionStateChanged: state=" + state);
            // Any state other than active re-sends the last known appearance so listeners still
            // get a snapshot. The state is then forwarded in every case.
            if (state != SipSubscription.STATE_ACTIVE) {
                // notify listeners with the current appearance while the subscription is not active
                if (currentSca != null) {
                    fireOnSharedCallAppearanceChanged(currentSca);
                }
            }
            onNewCallInfoState(state);
        }
    }

    /**
     * Removing a listener that is not present still clears and rebuilds the cache, which is
     * harmless.
     */
    public void removeListener(BroadworksScaListener listener) {
        Log.addLog(TAG + ": removeListener: l=", listener);
        this.listeners.remove(listener);
        listenersArray = null;
        getListeners();
    }

    /**
     * Replaces the appearance without firing listeners; the next fire or NOTIFY decides what
     * listeners see.
     */
    public void setCurrentAppearance(ISharedCallAppearance sca) {
        currentSca = sca;
    }

    public void stopSubscribe() {
        if (callInfoSubscription == null) {
            Log.add(TAG, ": stopSubscribe: ignore, subscribe already stopped");
        } else {
            // The field is cleared before the stop request, so the request is attempted at most
            // once, and the SCA object is then told the subscription is terminated.
            callInfoSubscription = null;
            Log.add(TAG, ": stopSubscribe: result=", sipManagerController.getSipSubscriptionController().stopSubscription(EVENT_CALL_INFO));
            onNewCallInfoState(SipSubscription.STATE_TERMINATED);
        }
    }

    /**
     * Does nothing while a subscription is held, so repeated calls create only one subscription.
     * The parameter map is empty.
     */
    public void subscribeToCallInfo() {
        if (callInfoSubscription == null) {
            HashMap<String, String> callInfoParameters = new HashMap<>();
            callInfoSubscription = sipManagerController.getSipSubscriptionController().createSubscription(EVENT_CALL_INFO, callInfoParameters);
            Log.add(TAG, ": subscribeToCallInfo: callInfoSubscription=" + callInfoSubscription);
        } else {
            Log.add(TAG, ": subscribeToCallInfo: ignore, subscribe already set");
        }
    }

    /**
     * Finds the line holding the temporary session id and swaps in the final id, then fires the
     * whole current appearance. When no line matches, nothing changes and no listener is fired.
     */
    public void updateTempSessionId(String tmpSessionId, String sessionId) {
        Log.add(TAG, ": updateTempSessionId: oldSessionId=" + tmpSessionId + ", newSessionId=" + sessionId);
        IBroadworksScaLine line = getLineForSessionId(tmpSessionId);
        Log.add(TAG, ": updateTempSessionId: line=" + line);
        if (line != null) {
            line.sessionId = sessionId;
            fireOnSharedCallAppearanceChanged(getCurrentAppearance());
        }
    }
}
