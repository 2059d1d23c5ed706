/*
 * Exposes a local BroadworksCallsService over Binder. requestRoutingNumber and getState are passed
 * straight to the wrapped service, and its routing number outcomes are relayed to the single
 * remote listener. The constructor subscribes an inner listener once. The remote listener can be
 * swapped or cleared at any time through setListener, and each relay uses whichever one is current
 * when the event arrives.
 */
package android.aidl.oblafen.telephony;

import android.os.DeadObjectException;

import com.meldevo.utils.Log;

import oblafen.telephony.BroadworksCallsListener;
import oblafen.telephony.BroadworksCallsService;
import oblafen.telephony.ErrorInfo;
import oblafen.telephony.XsiErrorCode;

/**
 * Service-side adapter of the Broadworks calls service. It holds at most one remote listener; each
 * setListener call replaces it, and null clears it.
 */
public class IBroadworksCallsServiceBinder extends IBroadworksCallsService.Stub {

    private static final String TAG = "IBroadworksCallsServiceBinder";

    private final BroadworksCallsService service;

    /**
     * Each relay copies this into a local once, so a concurrent setListener(null) cannot make it
     * null between the null check and the call.
     */
    private IBroadworksCallsListener callsListener = null;

    public IBroadworksCallsServiceBinder(BroadworksCallsService service) {
        Log.add(TAG, ": <INIT> service=" + service);
        this.service = service;
        this.service.addListener(new BroadworksCallsListenerImpl());
    }

    @Override
    public boolean requestRoutingNumber(String number) {
        // For a remote caller this runs on a Binder thread of this process. The boolean goes back
        // as a 1/0 int.
        return service.requestRoutingNumber(number);
    }

    @Override
    public int getState() {
        return service.getState();
    }

    @Override
    public synchronized void setListener(IBroadworksCallsListener listener) {
        this.callsListener = listener;
    }

    private class BroadworksCallsListenerImpl implements BroadworksCallsListener {

        @Override
        public void onRoutingNumberAllocated(String number) {
            IBroadworksCallsListener listener = callsListener;
            if (listener == null) {
                return;
            }
            try {
                // The call waits until the remote listener returns, so a slow client delays the
                // thread delivering the event.
                listener.onRoutingNumberAllocated(number);
            } catch (DeadObjectException doe) {
                // Unregister the listener on remote process death
                Log.printStackTrace(doe);
                // Clears the listener, so later events skip the dead process until a client sets a
                // new one.
                setListener(null);
            } catch (Throwable t) {
                Log.printStackTrace(t);
            }
        }

        @Override
        public void onRoutingNumberFailed(XsiErrorCode reason, ErrorInfo info) {
            IBroadworksCallsListener listener = callsListener;
            if (listener == null) {
                return;
            }
            try {
                // The enum is flattened to its code for the wire, and a null reason becomes -1.
                // For example, a null reason with a null info sends -1 followed by a 0 flag.
                listener.onRoutingNumberFailed(reason == null ? -1 : reason.code, info);
            } catch (DeadObjectException doe) {
                Log.printStackTrace(doe);
                setListener(null);
            } catch (Throwable t) {
                // Any other failure is only logged, and the listener stays registered.
                Log.printStackTrace(t);
            }
        }
    }
}
