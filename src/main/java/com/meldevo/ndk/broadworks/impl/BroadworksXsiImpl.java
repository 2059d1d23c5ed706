/*
 * Creates and owns the XSI session. It starts a dedicated handler thread and binds to native code.
 * When native code reports that the services are ready, it wraps the native Anywhere and Calls
 * objects in Java service objects that share this thread's Handler. As a result, listener
 * callbacks of all three classes run one at a time on that single thread. The service getters
 * return null until that report arrives and again after quit.
 */
package com.meldevo.ndk.broadworks.impl;

import android.os.Handler;
import android.os.HandlerThread;

import com.meldevo.ndk.Log;
import com.meldevo.ndk.broadworks.BroadworksAnywhere;
import com.meldevo.ndk.broadworks.BroadworksCalls;
import com.meldevo.ndk.broadworks.BroadworksXsi;
import com.meldevo.ndk.broadworks.BroadworksXsiListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Initial XSI Services
 */
class BroadworksXsiImpl implements BroadworksXsi, BroadworksXsiListener {
    private static final String TAG = "BroadworksXsiImpl: ";

    private List<BroadworksXsiListener> m_listeners = new ArrayList<>();
    private BroadworksAnywhere m_anywhereService;
    private BroadworksCalls m_callsService;
    private long peer;
    Handler m_handler;
    HandlerThread m_handlerThread;

    static {
        nativeInit();
    }

    BroadworksXsiImpl(long nativeSipClient, long nativeMMTelService) {
        Log.I(TAG, "BroadworksXsiImpl(nativeSipClient=", nativeSipClient, ", nativeMMTelService=", nativeMMTelService, ")");
        m_handlerThread = new HandlerThread("BroadworksXsiImpl-HandlerThread");
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive; getLooper then waits until the looper is ready.
        m_handlerThread.start();
        m_handler = new Handler(m_handlerThread.getLooper());
        // Called last, so the handler already exists if native code calls back.
        nativeNew(nativeSipClient, nativeMMTelService);
    }

    private BroadworksXsiListener[] getListeners() {
        BroadworksXsiListener[] array = new BroadworksXsiListener[m_listeners.size()];
        return m_listeners.toArray(array);
    }

    private native void nativeDelete();

    private static native boolean nativeInit();

    private native void nativeNew(long nativeSipClient, long nativeMMTelService);

    /**
     * Called from NDK
     */
    @SuppressWarnings("unused")
    private void onXsiServicesCreated(long nativeAnywhere, long nativeCalls) {
        Log.I(TAG, "onXsiServicesCreated(), anywhere=", nativeAnywhere, ", calls=", nativeCalls, ")");
        // Both wrappers are built on the calling thread before the post, so the getters already
        // return them when listeners hear onXsiServicesCreated.
        m_anywhereService = new BroadworksAnywhereImpl(nativeAnywhere, m_handler);
        m_callsService = new BroadworksCallsImpl(nativeCalls, m_handler);
        Log.I(TAG, "onXsiServicesCreated(), Anywhere=", m_anywhereService, ", Calls=", m_callsService);
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                Log.I(TAG, "onXsiServicesCreated()");
                // Iterates a snapshot; a listener that throws is logged and removed while the rest
                // are still notified.
                BroadworksXsiListener[] listeners = getListeners();
                for (final BroadworksXsiListener listener : listeners) {
                    try {
                        listener.onXsiServicesCreated();
                    } catch (Exception e) {
                        Log.printStackTrace(e);
                        removeListener(listener);
                    }
                }
            }
        });
    }

    @Override
    public void addListener(BroadworksXsiListener listener) {
        // Null and duplicate listeners (by equals) are ignored.
        if (listener != null && !m_listeners.contains(listener))
            m_listeners.add(listener);
    }

    @Override
    protected void finalize() throws Throwable {
        Log.I(TAG, "finalize()");
        super.finalize();
    }

    @Override
    public BroadworksAnywhere getAnywhereService() {
        // Null before onXsiServicesCreated(long, long) has run and after quit.
        return m_anywhereService;
    }

    @Override
    public BroadworksCalls getCallsService() {
        return m_callsService;
    }

    @Override
    public void onXsiAuthenticationFailed() {
        // Posted like the other events so listeners run on the handler thread, not the native
        // caller's.
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                Log.I(TAG, "onXsiAuthenticationFailed()");
                BroadworksXsiListener[] listeners = getListeners();
                for (final BroadworksXsiListener listener : listeners) {
                    try {
                        listener.onXsiAuthenticationFailed();
                    } catch (Exception e) {
                        Log.printStackTrace(e);
                        removeListener(listener);
                    }
                }
            }
        });
    }

    @Override
    public void onXsiServicesCreated() {

    }

    /**
     * Clears the service references before the native side is torn down, then stops the handler
     * thread.
     */
    @Override
    public void quit() {
        Log.I(TAG, "quit()");
        m_anywhereService = null;
        m_callsService = null;
        nativeDelete();
        // Once the looper quits, later posts to m_handler fail, so callbacks arriving afterwards
        // never reach listeners.
        m_handlerThread.quit();
    }

    @Override
    public void removeListener(BroadworksXsiListener listener) {
        m_listeners.remove(listener);
    }
}
