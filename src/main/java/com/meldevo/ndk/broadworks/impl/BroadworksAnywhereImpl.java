/*
 * Bridges a native call-through service to Java listeners. The constructor binds to the native
 * object through nativeNew, and commands and state queries are native methods. Native code reports
 * results through private int-based callbacks, which convert the codes to enums and forward them
 * to the public listener methods. Those methods post to the shared Handler, so every listener runs
 * on that handler's thread rather than the native caller's. quit releases the native side.
 */
package com.meldevo.ndk.broadworks.impl;

import android.os.Handler;

import com.meldevo.ndk.Log;
import com.meldevo.ndk.broadworks.BroadworksAnywhere;
import com.meldevo.ndk.broadworks.BroadworksAnywhereListener;
import com.meldevo.ndk.broadworks.Constants;
import com.meldevo.ndk.broadworks.types.ErrorInfo;
import com.meldevo.ndk.sip.SipUri;

import java.util.ArrayList;
import java.util.List;

class BroadworksAnywhereImpl implements BroadworksAnywhere, BroadworksAnywhereListener {
    private static final String TAG = "BroadworksAnywhereImpl: ";

    private List<BroadworksAnywhereListener> m_listeners = new ArrayList<>();
    private Handler m_handler;
    private long peer;

    static {
        // Runs once when the class loads, before any instance can reach its native methods.
        nativeInit();
    }

    BroadworksAnywhereImpl(long nativeAnywhereService, Handler handler) {
        Log.I(TAG, "BroadworksAnywhereImpl(nativeAnywhereService=", nativeAnywhereService, ", handler=", handler, ")");
        // Assigned before nativeNew because every callback posts through m_handler.
        m_handler = handler;
        nativeNew(nativeAnywhereService);
    }

    private BroadworksAnywhereListener[] getListeners() {
        // Returns a snapshot, so dispatch can remove a throwing listener without disturbing the
        // loop; with no listeners the result is an empty array.
        BroadworksAnywhereListener[] array = new BroadworksAnywhereListener[m_listeners.size()];
        return m_listeners.toArray(array);
    }

    private native void nativeDelete();

    private native int nativeGetCurrentState();

    private static native boolean nativeInit();

    private native void nativeNew(long nativeService);

    /**
     * Called from NDK
     */
    @SuppressWarnings("unused")
    private void onCallThroughFailed(SipUri number, int state, int errorCode, ErrorInfo errorInfo) {
        // Unknown state or error codes map to null and are passed on to listeners as null.
        onCallThroughFailed(number, Constants.CallThroughState.valueOf(state), Constants.XsiErrorCode.valueOf(errorCode), errorInfo);
    }

    /**
     * Called from NDK
     */
    @SuppressWarnings("unused")
    private void onCallThroughUpdated(SipUri number, int state) {
        onCallThroughUpdated(number, Constants.CallThroughState.valueOf(state));
    }

    @Override
    public native boolean activate();

    @Override
    public void addListener(BroadworksAnywhereListener listener) {
        // Ignores null and any listener already registered (compared with equals), so each one is
        // notified at most once per event.
        if (listener != null && !m_listeners.contains(listener))
            m_listeners.add(listener);
    }

    @Override
    public native boolean deactivate();

    @Override
    public native boolean disable();

    @Override
    public native boolean enable(SipUri callThroughNumber);

    @Override
    protected void finalize() throws Throwable {
        Log.I(TAG, "finalize()");
        super.finalize();
    }

    @Override
    public Constants.CallThroughState getCurrentState() {
        // Null if the native state code is not 0, 1 or 2.
        return Constants.CallThroughState.valueOf(nativeGetCurrentState());
    }

    @Override
    public native SipUri getMsisdn();

    @Override
    public void onCallThroughFailed(final SipUri currentCallThroughNumber, final Constants.CallThroughState currentState, final Constants.XsiErrorCode errorCode, final ErrorInfo errorInfo) {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                Log.I(TAG, "onCallThroughFailed(", currentCallThroughNumber, ",", currentState, ",", errorCode, ",", errorInfo, ")");
                BroadworksAnywhereListener[] listeners = getListeners();
                for (final BroadworksAnywhereListener listener : listeners) {
                    // A listener that throws is logged and unregistered, and the remaining
                    // listeners still receive this event.
                    try {
                        listener.onCallThroughFailed(currentCallThroughNumber, currentState, errorCode, errorInfo);
                    } catch (Exception e) {
                        Log.printStackTrace(e);
                        removeListener(listener);
                    }
                }
            }
        });
    }

    @Override
    public void onCallThroughUpdated(final SipUri callThroughNumber, final Constants.CallThroughState callThroughState) {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                Log.I(TAG, "onCallThroughUpdated(", callThroughNumber, ",", callThroughState, ")");
                BroadworksAnywhereListener[] listeners = getListeners();
                for (final BroadworksAnywhereListener listener : listeners) {
                    try {
                        listener.onCallThroughUpdated(callThroughNumber, callThroughState);
                    } catch (Exception e) {
                        Log.printStackTrace(e);
                        removeListener(listener);
                    }
                }
            }
        });
    }

    void quit() {
        Log.I(TAG, "quit()");
        // Releases the native peer bound by nativeNew in the constructor.
        nativeDelete();
    }

    @Override
    public void removeListener(BroadworksAnywhereListener listener) {
        m_listeners.remove(listener);
    }

    @Override
    public native boolean sync();
}
