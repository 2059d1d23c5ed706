/*
 * Exposes a local BroadworksCallPark over Binder. getCurrentAppearance passes straight through to
 * the wrapped object, and park events from it are forwarded to the one remote listener. The
 * constructor subscribes an inner listener to the service once, and nothing in this class removes
 * that subscription.
 */
package android.aidl.oblafen.telephony;

import android.os.DeadObjectException;

import com.meldevo.utils.Log;

import oblafen.telephony.BroadworksCallPark;
import oblafen.telephony.BroadworksCallParkListener;
import oblafen.telephony.ICallParkAppearance;

/**
 * Service-side adapter of the Broadworks call park. It holds at most one remote listener; each
 * setListener call replaces it, and null clears it.
 */
public class IBroadworksCallParkBinder extends IBroadworksCallPark.Stub {

    private static final String TAG = "IBroadworksCallParkBinder";

    private final BroadworksCallPark service;

    /**
     * Each relay copies this into a local once, so a concurrent setListener(null) cannot make it
     * null between the check and the call.
     */
    private IBroadworksCallParkListener callParkListener = null;

    public IBroadworksCallParkBinder(BroadworksCallPark callPark) {
        Log.add(TAG, ": <INIT> service=" + callPark);
        this.service = callPark;
        // Registers once with the service at construction. Events are then relayed to whichever
        // remote listener is currently set.
        this.service.addListener(new BroadworksCallParkListenerImpl());
    }

    @Override
    public ICallParkAppearance getCurrentAppearance() {
        // Returned as it is; the Stub then encodes it for the caller, sending null as a single 0
        // flag.
        return service.getCurrentAppearance();
    }

    @Override
    public synchronized void setListener(IBroadworksCallParkListener listener) {
        this.callParkListener = listener;
    }

    private class BroadworksCallParkListenerImpl implements BroadworksCallParkListener {

        @Override
        public void onCallParkNotify(ICallParkAppearance appearance) {
            IBroadworksCallParkListener listener = callParkListener;
            if (listener == null) {
                return;
            }
            try {
                // The call waits for the remote listener to return, so a slow client delays the
                // thread that raised the event.
                listener.onCallParkNotify(appearance);
            } catch (DeadObjectException doe) {
                // Unregister the listener on remote process death
                Log.printStackTrace(doe);
                setListener(null);
            } catch (Exception e) {
                // Any other failure of the remote call is logged, and the listener stays
                // registered.
                Log.printStackTrace(e);
            }
        }
    }
}
