/*
 * Base class for a telephony service that holds the listener registries, the call-handover flags,
 * a Wi-Fi performance lock and shared helpers for ending or rejecting calls, while concrete
 * subclasses supply call lookup, hang-up, ringtones and lifecycle callbacks. Listener add, remove
 * and snapshot methods all synchronize on the service instance. Each fire method walks an array
 * copy taken under that lock, so listeners run outside it and may add or remove listeners while
 * being notified. A listener that throws is logged and the remaining listeners are still called.
 * The Wi-Fi lock is created and acquired at most once per acquire/release cycle, and
 * releaseWiFiLock clears the reference so the next acquire builds a new lock.
 */
package com.meldevo.oblafen.telephony;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.telecom.Call;

import com.oblafen.service.ManagerBaseService;
import com.meldevo.oblafen.OblafenClientAbstract;
import com.meldevo.oblafen.mmtel.MMtelSessionImpl;
import com.meldevo.oblafen.utils.ConferenceTransitionTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.OblafenManager;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallProperties;
import oblafen.mmtel.CallSessionListener;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.VideoCallSessionListener;
import oblafen.telephony.CallHandoverListener;
import oblafen.telephony.DialogInfoListener;
import oblafen.telephony.IndividualCallState;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;
import oblafen.telephony.TelephonyStateListener;

public abstract class TelephonyServiceAbstract extends ManagerBaseService implements TelephonyService {

    // bit mask values for allowed call media
    protected static final int ALLOW_VIDEO_ONEWAY = 0x0004;
    /**
     * Flags meant to be OR-ed together, e.g. voice plus video gives 0x0001 | 0x0002 = 0x0003.
     */
    protected static final int ALLOW_VIDEO_MEDIA = 0x0002;
    protected static final int ALLOW_VOICE_MEDIA = 0x0001;

    /**
     * Sentinel meaning no specific response code was given.
     */
    public static final int RESPONSE_CODE_DEFAULT = -1;

    /**
     * Matches the standard 408 Request Timeout status code.
     */
    public static final int RESPONSE_CODE_REQUEST_TIME_OUT = 408;

    protected boolean isAutoRejectCallIfCsCallActive;

    /**
     * The initial capacity of 3 only sizes the backing array; this list and the listener lists
     * below still grow past it.
     */
    protected final ArrayList<String> activeCalls = new ArrayList<>(3);

    /**
     * Guarded by the instance lock like the other listener lists; the add methods keep each list
     * free of duplicates.
     */
    protected final ArrayList<CallSessionListener> callSessionListeners = new ArrayList<>(3);

    protected final ArrayList<VideoCallSessionListener> videoCallSessionListeners = new ArrayList<>(3);

    protected final ArrayList<TelephonyServiceListener> telephonyListeners = new ArrayList<>(3);

    protected final ArrayList<TelephonyStateListener> telephonyStateListeners = new ArrayList<>(3);

    protected final ArrayList<DialogInfoListener> dialogInfoListeners = new ArrayList<>(3);

    protected final ArrayList<CallHandoverListener> callHandoverListeners = new ArrayList<>(3);

    /**
     * Null whenever this service holds no lock of its own; acquireWiFiLock uses that to skip
     * creating a second one.
     */
    protected WifiManager.WifiLock wifiLock;

    protected static final int DIALOG_SUBSCRIBE_SUCCESSFUL = 1;

    protected static final int DIALOG_SUBSCRIBE_FAILED = 2;

    protected static final int DIALOG_SUBSCRIBE_TERMINATED = 3;

    protected static final int DIALOG_SUBSCRIBE_NOTIFY = 4;

    /**
     * These handover fields are plain, unsynchronized fields written only through their setters,
     * so readers on other threads get no visibility guarantee.
     */
    private boolean isInCallHandover = false;

    private boolean isVideoHandover = false;

    // uri of the call currently in handover
    private String uriInHandover = null;

    /**
     * A plain ArrayList that is not guarded by the instance lock.
     */
    protected List<String> videoOutSetSessionIds = new ArrayList<>();

    /**
     * The tracker is handed this during field initialisation, before any subclass constructor body
     * has run.
     */
    protected ConferenceTransitionTracker conferenceTransitionTracker = new ConferenceTransitionTracker(this);

    public TelephonyServiceAbstract(OblafenManager oblafenManager) {
        super(oblafenManager);
    }

    /**
     * Copies the list under the lock so the fire methods can iterate without holding it.
     */
    private synchronized CallSessionListener[] getSessionListeners() {
        return callSessionListeners.toArray(new CallSessionListener[0]);
    }

    private synchronized VideoCallSessionListener[] getVideoSessionListeners() {
        return videoCallSessionListeners.toArray(new VideoCallSessionListener[0]);
    }

    /**
     * Ignores a null session, and logs any failure, so that endAllCalls still tries the remaining
     * calls.
     */
    private void hangUpCall(MMtelSession session) {
        if (session != null) {
            try {
                hangUpCallWithId(session.getSessionId());
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    protected void acquireWiFiLock() {
        try {
            if (NetworkUtils.isConnectedToWiFi(oblafenManager.getContext())) {
                // Only creates and acquires a lock when none is stored, so repeated calls do not
                // stack acquisitions.
                if (wifiLock == null) {
                    // Goes through the application context to obtain WifiManager.
                    WifiManager wifiManager = (WifiManager) oblafenManager.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    // High-performance mode keeps the Wi-Fi radio from dropping into power saving;
                    // the runtime class name serves as the lock tag.
                    wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, this.getClass().getName());
                    wifiLock.acquire();
                    Log.addLog("TelephonyServiceAbstract: acquireWiFiLock: WIFI_MODE_FULL_HIGH_PERF acquired");
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public synchronized void addCallHandoverListener(CallHandoverListener listener) {
        // contains uses equals, so registering the same listener twice leaves a single entry.
        if (!callHandoverListeners.contains(listener)) {
            callHandoverListeners.add(listener);
        }
    }

    @Override
    public synchronized void addCallSessionListener(CallSessionListener listener) {
        if (!callSessionListeners.contains(listener)) {
            callSessionListeners.add(listener);
        }
    }

    @Override
    public synchronized void addDialogInfoListener(DialogInfoListener listener) {
        if (!dialogInfoListeners.contains(listener)) {
            dialogInfoListeners.add(listener);
        }
    }

    public abstract void addOblafenClient(OblafenClientAbstract oblafenClient);

    /**
     * No-op by default; subclasses that track such calls override it.
     */
    @Override
    public void addOneXCall(Call call) {
    }

    @Override
    public synchronized void addTelephonyServiceListener(TelephonyServiceListener l) {
        if (!telephonyListeners.contains(l)) {
            telephonyListeners.add(l);
        }
    }

    @Override
    public synchronized void addTelephonyStateListener(TelephonyStateListener l) {
        if (!telephonyStateListeners.contains(l)) {
            telephonyStateListeners.add(l);
        }
    }

    @Override
    public synchronized void addVideoCallSessionListener(VideoCallSessionListener l) {
        if (!videoCallSessionListeners.contains(l)) {
            videoCallSessionListeners.add(l);
        }
    }

    /**
     * Hangs up calls only when forceEndCall is true or the config value is exactly "1"; a null or
     * any other value leaves calls up. The ringing, background and foreground calls are each ended
     * in that order, and a null slot is skipped.
     */
    public void endAllCalls(boolean forceEndCall) {
        try {
            String endCallOnDisconnect = oblafenManager.getConfig("Telephony.EndCallsOnDisconnection");
            Log.addLog("TelephonyServiceAbstract: endAllCalls: endCallOnDisconnect=", endCallOnDisconnect, ", ignoreConfigs=", forceEndCall);

            // hang up all sessions
            if (forceEndCall || "1".equals(endCallOnDisconnect)) {
                hangUpCall(getRingingCall());
                hangUpCall(getBackgroundCall());
                hangUpCall(getForegroundCall());
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    public void fireOnDialingCommandWaiting(String sessionId, String dialingCommand) {
        // Catching Throwable, Errors included, keeps one faulty listener from stopping delivery to
        // the rest; this holds for every fire method below.
        for (CallSessionListener l : getSessionListeners()) {
            try {
                l.onDialingCommandWaiting(sessionId, dialingCommand);
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
        }
    }

    public void fireOnSessionStateChanged(String sessionId, CallProperties newState, CallProperties oldState) {
        for (CallSessionListener l : getSessionListeners()) {
            try {
                l.onSessionStateChanged(sessionId, newState, oldState);
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
        }
    }

    public void fireOnVideoAccepted(String sessionId) {
        for (VideoCallSessionListener l : getVideoSessionListeners()) {
            try {
                l.onVideoAccepted(sessionId);
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
        }
    }

    public void fireOnVideoAdded(String sessionId) {
        for (VideoCallSessionListener l : getVideoSessionListeners()) {
            try {
                l.onVideoAdded(sessionId);
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
        }
    }

    public void fireOnVideoOffered(String sessionId) {
        for (VideoCallSessionListener l : getVideoSessionListeners()) {
            try {
                l.onVideoOffered(sessionId);
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
        }
    }

    public void fireOnVideoRejected(String sessionId) {
        for (VideoCallSessionListener l : getVideoSessionListeners()) {
            try {
                l.onVideoRejected(sessionId);
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
        }
    }

    public void fireOnVideoRemoved(String sessionId) {
        for (VideoCallSessionListener l : getVideoSessionListeners()) {
            try {
                l.onVideoRemoved(sessionId);
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * newMetric is passed to each listener unchanged.
     */
    public void fireVideoOnCallHealthChanged(String sessionId, int newMetric) {
        for (VideoCallSessionListener l : getVideoSessionListeners()) {
            try {
                l.onVideoCallHealthChanged(sessionId, newMetric);
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
        }
    }

    protected AudioManager getAudioManager() {
        // Looked up from the manager's context on every call; nothing is cached.
        return (AudioManager) oblafenManager.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public synchronized CallHandoverListener[] getCallHandoverListeners() {
        return callHandoverListeners.toArray(new CallHandoverListener[0]);
    }

    public ConferenceTransitionTracker getConferenceTransitionTracker() {
        return conferenceTransitionTracker;
    }

    public abstract IndividualCallState getIndividualCallState(String sessionId);

    public synchronized DialogInfoListener[] getDialogInfoListeners() {
        return dialogInfoListeners.toArray(new DialogInfoListener[0]);
    }

    public synchronized TelephonyServiceListener[] getTelephonyServiceListeners() {
        return telephonyListeners.toArray(new TelephonyServiceListener[0]);
    }

    public synchronized TelephonyStateListener[] getTelephonyStateListeners() {
        return telephonyStateListeners.toArray(new TelephonyStateListener[0]);
    }

    @Override
    public String getUriInHandover() {
        return uriInHandover;
    }

    public int getVideoDirectionById(String sessionId) {
        // Always 0 here; subclasses return a real direction.
        return 0;
    }

    @Override
    public boolean is1XMode() {
        return false;
    }

    @Override
    public boolean isInCallHandover() {
        return isInCallHandover;
    }

    protected boolean isVideoCall(String sessionId) {
        try {
            // A session that is not an MMtelSessionImpl throws ClassCastException, which is caught
            // so the method returns false; a missing session also yields false.
            MMtelSessionImpl session = (MMtelSessionImpl) getSessionWithId(sessionId);
            if (session != null) {
                return session.isInitiatedAsVideoCall();
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return false;
    }

    @Override
    public boolean isVideoHandover() {
        return isVideoHandover;
    }

    @Override
    public abstract void onClientStateChanged(ClientState newState);

    @Override
    public abstract void onInit(OblafenClient oblafenClient);

    @Override
    public abstract void onProvisioned();

    @Override
    public abstract void onSignIn();

    @Override
    public abstract void onSignOut();

    /**
     * Returns true and calls rejectCall() only when the foreground call is STATE_ACTIVE and its
     * video media type is anything other than MEDIA_NONE. Which call rejectCall() acts on is
     * decided by its implementation, not by incomingSession.
     */
    protected boolean rejectIncomingIfVideoIsOngoing(MMtelSession incomingSession) {
        MMtelSession currentFgCall = getForegroundCall();

        if (currentFgCall != null && currentFgCall.getState() == CallState.STATE_ACTIVE && currentFgCall.getVideoMediaType() != CallMediaType.MEDIA_NONE) {
            Log.addLog("TelephonyServiceAbstract: ignore incoming call, video is currently ongoing");
            rejectCall();
            return true;
        }
        return false;
    }

    @Override
    public abstract void release();

    protected void releaseWiFiLock() {
        // If release throws, wifiLock stays set, so later acquires skip creating a new lock.
        if (wifiLock != null) {
            try {
                if (wifiLock.isHeld()) {
                    wifiLock.release();
                    Log.addLog("TelephonyServiceAbstract: releaseWiFiLock: WIFI_MODE_FULL_HIGH_PERF released");
                }
                // Cleared even when the lock was no longer held, so the next acquireWiFiLock
                // creates a fresh one.
                wifiLock = null;
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    @Override
    public synchronized void removeCallHandoverListener(CallHandoverListener listener) {
        // Removing an absent listener does nothing; since adds avoid duplicates, one remove fully
        // unregisters it. The same holds for the other remove methods.
        callHandoverListeners.remove(listener);
    }

    @Override
    public synchronized void removeCallSessionListener(CallSessionListener listener) {
        callSessionListeners.remove(listener);
    }

    @Override
    public synchronized void removeDialogInfoListener(DialogInfoListener listener) {
        dialogInfoListeners.remove(listener);
    }

    @Override
    public void removeOneXCall(Call call) {
    }

    @Override
    public synchronized void removeTelephonyServiceListener(TelephonyServiceListener l) {
        telephonyListeners.remove(l);
    }

    @Override
    public synchronized void removeTelephonyStateListener(TelephonyStateListener l) {
        telephonyStateListeners.remove(l);
    }

    @Override
    public synchronized void removeVideoCallSessionListener(VideoCallSessionListener l) {
        videoCallSessionListeners.remove(l);
    }

    /**
     * Removes only the first entry equal to sessionId, without taking the instance lock.
     */
    public void removeVideoOutSessionId(String sessionId) {
        Log.add("TelephonyServiceAbstract: removeVideoOutSessionId: sessionId=" + sessionId);
        videoOutSetSessionIds.remove(sessionId);
    }

    /**
     * Plain write, no locking; isInCallHandover returns whatever was last set here.
     */
    public void setInCallHandover(boolean inCallHandover) {
        this.isInCallHandover = inCallHandover;
    }

    /**
     * Stores the URI reported by getUriInHandover; null means no URI is recorded.
     */
    public void setUriInHandover(String uri) {
        uriInHandover = uri;
    }

    public void setVideoHandover(boolean videoHandover) {
        this.isVideoHandover = videoHandover;
    }

    public abstract void setVideoRemote(String sessionId);

    @Override
    public void takeMediaCall(Intent intent) {
    }

    protected abstract void startRingToneOutgoing();

    protected abstract void stopRingToneOutgoing();
}
