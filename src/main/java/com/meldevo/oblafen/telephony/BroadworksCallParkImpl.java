/*
 * Java side of a native call-park object, which the constructor creates with nativeNew. The
 * private onCallPark* methods have no caller in this class, so they are reached from the native
 * side. Only the notify callback acts: it stores the newest appearance and passes it to every
 * registered listener. release clears the listeners and then deletes the native object.
 */
package com.meldevo.oblafen.telephony;

import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.OblafenClient;
import oblafen.telephony.BroadworksCallPark;
import oblafen.telephony.BroadworksCallParkListener;
import oblafen.telephony.IBroadworksCallParkLine;
import oblafen.telephony.ICallParkAppearance;

public class BroadworksCallParkImpl implements BroadworksCallPark {
    private static String TAG = "BroadworksCallParkImpl";
    private final ArrayList<BroadworksCallParkListener> callParkListeners = new ArrayList<BroadworksCallParkListener>();
    private ICallParkAppearance currentCpa;
    private long peer;

    public BroadworksCallParkImpl(OblafenClient client) {
        currentCpa = new ICallParkAppearance();
        // With an empty lines array, getCurrentAppearance returns a usable appearance before the
        // first notify arrives.
        currentCpa.lines = new IBroadworksCallParkLine[0];

        nativeNew(client);
    }

    private static native boolean nativeInit();
    private native void nativeNew(Object client);
    private native void nativeDelete();

    static {
        // Runs once when the class loads, before any constructor can call nativeNew.
        nativeInit();
    }

    private void onCallParkSubscribeSuccessful() {
        Log.addLog(TAG, ": onCallParkSubscribeSuccessful: done");
    }

    private void onCallParkSubscribeFailed() {
        Log.addLog(TAG, ": onCallParkSubscribeFailed: done");
    }

    private void onCallParkSubscribeTerminated() {
        Log.addLog(TAG, ": onCallParkSubscribeTerminated: done");
    }

    private void onCallParkNotify(ICallParkAppearance cpa) {
        Log.addLog(TAG, ": onCallParkNotify: callParkAppearance=", cpa);
        // The stored appearance is replaced before listeners run, so a listener that calls
        // getCurrentAppearance sees the new one.
        currentCpa = cpa;
        fireOnCallParkNotify(cpa);
        Log.addLog(TAG, ": onCallParkNotify: done");
    }

    /**
     * The copy is taken under the lock, and callbacks then run outside it.
     */
    private synchronized BroadworksCallParkListener[] getListeners() {
        return callParkListeners.toArray(new BroadworksCallParkListener[0]);
    }

    private void fireOnCallParkNotify(ICallParkAppearance cpa) {
        BroadworksCallParkListener[] allListeners = getListeners();
        for (BroadworksCallParkListener l : allListeners) {
            Log.addLog(TAG, ": fireOnCallParkNotify: l=", l);
            try {
                l.onCallParkNotify(cpa);
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
        }
    }

    @Override
    public synchronized void addListener(BroadworksCallParkListener l) {
        // The contains check keeps each listener registered once, in the order it was first added.
        if (!callParkListeners.contains(l)) {
            callParkListeners.add(l);
        }
    }

    @Override
    public ICallParkAppearance getCurrentAppearance() {
        return currentCpa;
    }

    public void release() {
        Log.add(TAG, ": release");
        callParkListeners.clear();
        nativeDelete();
    }

    @Override
    public void removeListener(BroadworksCallParkListener l) {
        callParkListeners.remove(l);
    }
}
