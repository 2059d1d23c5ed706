/*
 * Exposes a local capability discovery service over Binder. Query calls from a remote client go
 * straight to the wrapped service, and its results come back unchanged. Capability events flow the
 * other way: the constructor registers one inner listener with the service, and that listener
 * forwards each event to whichever remote listener is stored in the shared field at that moment. A
 * remote listener whose process has died is dropped on the next event it fails. Any other failure
 * is only logged, and the event is lost for that listener.
 */
package android.aidl.oblafen.uce;

import android.os.DeadObjectException;

import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.UriCaps;
import oblafen.uce.UCEListener;
import oblafen.uce.UCEService;

/**
 * Service-side adapter of the capability discovery service. It holds at most one remote listener;
 * each setListener call replaces it, and null clears it.
 */
public class IUCEServiceBinder extends IUCEService.Stub {

    private static final String TAG = "IUCEServiceBinder";

    /**
     * The wrapped service answers every query, so how null or unknown input is handled depends on
     * it, not on this adapter.
     */
    private final UCEService service;

    /**
     * Only setListener writes this field. While it is null, every capability event is silently
     * dropped.
     */
    private IUCEListener uceListener = null;

    public IUCEServiceBinder(UCEService service) {
        Log.add(TAG, ": <INIT> service=" + service);
        this.service = service;
        // Registers once with the service; events are relayed to whichever remote listener is set.
        this.service.addListener(new UCEListenerImpl());
    }

    @Override
    public UriCaps getMyselfUriCaps() {
        return service.getMyselfUriCaps();
    }

    @Override
    public String[] getUidsWithCaps(int typeMask) {
        return service.getUidsWithCaps(typeMask);
    }

    @Override
    public Uri[] getCapableUris(long capabilityMask) {
        return service.getCapableUris(capabilityMask);
    }

    @Override
    public UriCaps getCachedCapabilities(Uri uri) {
        return service.getCachedCapabilities(uri);
    }

    @Override
    public UriCaps[] getCachedCapabilitiesList(Uri[] uris) {
        return service.getCachedCapabilitiesList(uris);
    }

    @Override
    public void discoverServiceCaps(Uri uri, boolean presenceOnly) {
        service.discoverServiceCaps(uri, presenceOnly);
    }

    @Override
    public int getRemainingContactToPollDiscovery() {
        return service.getRemainingContactToPollDiscovery();
    }

    @Override
    public boolean isPollingDiscovery() {
        return service.isPollingDiscovery();
    }

    @Override
    public int getVideoCallingServiceState(Uri uri) {
        return service.getVideoCallingServiceState(uri);
    }

    @Override
    public int getState() {
        return service.getState();
    }

    @Override
    public synchronized void setListener(IUCEListener listener) {
        // The new listener replaces any earlier one outright. There is no list, so a second client
        // that sets its own listener stops events to the first.
        this.uceListener = listener;
    }

    private class UCEListenerImpl implements UCEListener {

        @Override
        public void onServiceCapsReceived(boolean result, UriCaps caps, long errors) {
            // The field is read once, so the null check and the call both use the same listener
            // even if setListener runs in between.
            IUCEListener listener = uceListener;
            if (listener == null) {
                return;
            }
            try {
                listener.onServiceCapsReceived(result, caps, errors);
            } catch (DeadObjectException doe) {
                // Unregister the listener on remote process death
                Log.printStackTrace(doe);
                // Clearing the field stops further calls to the dead binder until a client sets a
                // new listener.
                setListener(null);
            } catch (Throwable t) {
                Log.printStackTrace(t);
            }
        }

        @Override
        public void onServiceCapsChanged(boolean result, UriCaps uriCaps, long errors, long mask) {
            IUCEListener listener = uceListener;
            if (listener == null) {
                return;
            }
            try {
                listener.onServiceCapsChanged(result, uriCaps, errors, mask);
            } catch (DeadObjectException doe) {
                Log.printStackTrace(doe);
                // A dead remote listener is cleared here too, just as for received events.
                setListener(null);
            } catch (Throwable t) {
                Log.printStackTrace(t);
            }
        }
    }
}
