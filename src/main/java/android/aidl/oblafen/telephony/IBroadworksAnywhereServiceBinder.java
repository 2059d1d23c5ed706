/*
 * Exposes an in-process service to remote callers by extending the Stub, so each incoming
 * transaction ends up as a direct call on the wrapped service. Enum results are reduced to their
 * int codes before they are sent back. The constructor registers an inner listener with the
 * service, and that listener relays each state change or failure to the one remote listener
 * currently set. A remote listener whose process has died is dropped.
 */
package android.aidl.oblafen.telephony;

import android.os.DeadObjectException;

import com.meldevo.utils.Log;

import oblafen.telephony.BroadworksAnywhereListener;
import oblafen.telephony.BroadworksAnywhereService;
import oblafen.telephony.BroadworksAnywhereState;
import oblafen.telephony.ErrorInfo;
import oblafen.telephony.XsiErrorCode;

/**
 * Service-side adapter of the Broadworks Anywhere service. Enums cross as their int codes. It holds
 * at most one remote listener; each setListener call replaces it, and null clears it.
 */
public class IBroadworksAnywhereServiceBinder extends IBroadworksAnywhereService.Stub {

    private static final String TAG = "IBroadworksAnywhereServiceBinder";

    /**
     * The wrapped service that receives every call; it is fixed at construction and is never
     * null-checked.
     */
    private final BroadworksAnywhereService service;

    /**
     * Written only through the synchronized setListener and read once per event by the inner
     * listener; null means events are dropped.
     */
    private IBroadworksAnywhereListener anywhereListener = null;

    public IBroadworksAnywhereServiceBinder(BroadworksAnywhereService service) {
        Log.add(TAG, ": <INIT> service=" + service);
        this.service = service;
        // The service receives the listener during construction and will send events to it for as
        // long as it keeps it; before any remote setListener call, those events find no target and
        // are dropped.
        this.service.addListener(new BroadworksAnywhereListenerImpl());
    }

    @Override
    public boolean enable(String number) {
        return service.enable(number);
    }

    @Override
    public boolean delete() {
        return service.delete();
    }

    @Override
    public boolean activate() {
        return service.activate();
    }

    @Override
    public boolean deactivate() {
        return service.deactivate();
    }

    @Override
    public boolean sync() {
        return service.sync();
    }

    @Override
    public int getBroadworksAnywhereState() {
        BroadworksAnywhereState state = service.getBroadworksAnywhereState();
        // A null state is sent as -1; any other state is sent as its code field.
        return state == null ? -1 : state.code;
    }

    @Override
    public String getNumber() {
        return service.getNumber();
    }

    @Override
    public int getState() {
        return service.getState();
    }

    @Override
    public synchronized void setListener(IBroadworksAnywhereListener listener) {
        this.anywhereListener = listener;
    }

    private class BroadworksAnywhereListenerImpl implements BroadworksAnywhereListener {

        @Override
        public void onBroadworksAnywhereStateChanged(String number, BroadworksAnywhereState state) {
            // Reads the field once into a local, so the null check and the call use the same
            // listener even if setListener runs in between.
            IBroadworksAnywhereListener listener = anywhereListener;
            if (listener == null) {
                return;
            }
            try {
                // Blocks until the remote listener returns; a null state is sent as -1, as in
                // getBroadworksAnywhereState.
                listener.onBroadworksAnywhereStateChanged(number, state == null ? -1 : state.code);
            } catch (DeadObjectException doe) {
                // Unregister the listener on remote process death
                Log.printStackTrace(doe);
                setListener(null);
            } catch (Throwable t) {
                // Any other error is logged and swallowed, so it never reaches the service that
                // fired the event, and the listener stays registered.
                Log.printStackTrace(t);
            }
        }

        @Override
        public void onBroadworksAnywhereFailure(String number, BroadworksAnywhereState state, XsiErrorCode code, ErrorInfo info) {
            IBroadworksAnywhereListener listener = anywhereListener;
            if (listener == null) {
                return;
            }
            try {
                // The state goes as the action and the XSI error as the endpoint code.
                listener.onBroadworksAnywhereFailure(number, state == null ? -1 : state.code, code == null ? -1 : code.code, info);
            } catch (DeadObjectException doe) {
                Log.printStackTrace(doe);
                setListener(null);
            } catch (Throwable t) {
                Log.printStackTrace(t);
            }
        }
    }
}
