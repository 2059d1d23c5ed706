/*
 * Bridges the native routing-number service to Java listeners. allocateRoutingNumber is handled by
 * native code. The answer comes back either on onRoutingNumberAllocated or through the private
 * int-based failure callback, which turns the error code into an enum. Both outcomes are posted to
 * the shared Handler and delivered there to a snapshot of the listeners. quit frees the native
 * side.
 */
package com.meldevo.ndk.broadworks.impl;

import android.os.Handler;

import com.meldevo.ndk.Log;
import com.meldevo.ndk.broadworks.BroadworksCalls;
import com.meldevo.ndk.broadworks.BroadworksCallsListener;
import com.meldevo.ndk.broadworks.Constants;
import com.meldevo.ndk.broadworks.types.ErrorInfo;
import com.meldevo.ndk.sip.SipUri;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadworks Calls service
 */
class BroadworksCallsImpl implements BroadworksCalls, BroadworksCallsListener {
    private static final String TAG = "BroadworksCallsImpl: ";

    private List<BroadworksCallsListener> m_listeners = new ArrayList<>();
    private Handler m_handler;
    private long peer;

    static {
        // Native setup runs once at class load, ahead of any instance.
        nativeInit();
    }

    BroadworksCallsImpl(long nativeCallsService, Handler handler) {
        Log.I(TAG, "BroadworksCallsImpl(nativeCallsService=", nativeCallsService, ", handler=", handler, ")");
        // Set before nativeNew, since both result callbacks post through m_handler.
        m_handler = handler;
        nativeNew(nativeCallsService);
    }

    private BroadworksCallsListener[] getListeners() {
        // Snapshot copy, so removing a failing listener during dispatch does not disturb
        // iteration.
        BroadworksCallsListener[] array = new BroadworksCallsListener[m_listeners.size()];
        return m_listeners.toArray(array);
    }

    private native void nativeDelete();

    private static native boolean nativeInit();

    private native void nativeNew(long nativeService);

    /**
     * Called from NDK
     */
    @SuppressWarnings("unused")
    private void onRoutingNumberFailed(int errorCode, ErrorInfo errorInfo, SipUri target) {
        // An unrecognised code reaches listeners as a null XsiErrorCode.
        onRoutingNumberFailed(Constants.XsiErrorCode.valueOf(errorCode), errorInfo, target);
    }

    @Override
    public void addListener(BroadworksCallsListener listener) {
        // Null and already-registered listeners (by equals) are ignored, preventing duplicate
        // notifications.
        if (listener != null && !m_listeners.contains(listener))
            m_listeners.add(listener);
    }

    @Override
    public native boolean allocateRoutingNumber(SipUri msisdn);

    @Override
    protected void finalize() throws Throwable {
        // Only logs; native cleanup happens through quit.
        Log.I(TAG, "finalize()");
        super.finalize();
    }

    @Override
    public void onRoutingNumberAllocated(final SipUri msisdnToDial) {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                Log.I(TAG, "onRoutingNumberAllocated(", msisdnToDial, ")");
                BroadworksCallsListener[] listeners = getListeners();
                for (final BroadworksCallsListener listener : listeners) {
                    // A throwing listener is logged and dropped, and the others are still
                    // notified.
                    try {
                        listener.onRoutingNumberAllocated(msisdnToDial);
                    } catch (Exception e) {
                        Log.printStackTrace(e);
                        removeListener(listener);
                    }
                }
            }
        });
    }

    @Override
    public void onRoutingNumberFailed(final Constants.XsiErrorCode errorCode, final ErrorInfo errorInfo, final SipUri target) {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                Log.I(TAG, "onRoutingNumberFailed(", errorCode, ",", errorInfo, ")");
                BroadworksCallsListener[] listeners = getListeners();
                for (final BroadworksCallsListener listener : listeners) {
                    try {
                        listener.onRoutingNumberFailed(errorCode, errorInfo, target);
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
        // Frees the native peer bound in the constructor.
        nativeDelete();
    }

    @Override
    public void removeListener(BroadworksCallsListener listener) {
        m_listeners.remove(listener);
    }
}
