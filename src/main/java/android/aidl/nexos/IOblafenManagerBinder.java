/*
 * Serves IOblafenManager over binder on top of an OblafenManager, passing most calls and their
 * results straight through. Client and service getters instead hand out wrapper binders that they
 * keep in fields or a map; a wrapper is created when none is kept, and each is linked to a death
 * recipient that drops it again. The constructor gives the manager two inner adapters, so
 * mobile-technology changes and APN network requests flow back out to whatever remote listener and
 * handler a caller set later. Those remote objects stay null until set, and the adapters then do
 * nothing or answer null.
 */
package android.aidl.nexos;

import android.aidl.oblafen.audio.IAudioManagerService;
import android.aidl.oblafen.audio.IAudioManagerServiceBinder;
import android.aidl.nexos.connectivity.IMobileTechnologyChangeListener;
import android.aidl.oblafen.location.IGeoLocationService;
import android.aidl.oblafen.location.IGeoLocationServiceBinder;
import android.aidl.oblafen.media.IVideoCameraService;
import android.aidl.oblafen.media.IVideoCameraServiceBinder;
import android.aidl.oblafen.telephony.ITelephonyService;
import android.aidl.oblafen.telephony.ITelephonyServiceBinder;
import android.content.Context;
import android.net.Network;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import com.oblafen.service.mobile.MobileTechnologyListener;
import com.meldevo.utils.Log;

import java.util.HashMap;
import java.util.List;

import oblafen.ApplicationApnNetworkHandler;
import oblafen.OblafenClient;
import oblafen.OblafenManager;
import oblafen.utils.ClientVersion;

/**
 * Binder front for OblafenManager. Most calls forward directly. Client and service wrappers are
 * cached and rebuilt once their binder no longer answers a ping.
 */
public class IOblafenManagerBinder extends IOblafenManager.Stub {

    private static final String TAG = "IOblafenManagerBinder";

    private final OblafenManager manager;
    private final Context context;

    /**
     * Guards creation of the four service wrappers so that racing callers build one wrapper per
     * service.
     */
    private final Object serviceBindLock = new Object();

    /**
     * Wrapper binders for the manager's services; each is null until first requested and is set
     * back to null by its death recipient.
     */
    private IAudioManagerServiceBinder iAudioManagerService;
    private ITelephonyServiceBinder iTelephonyService;
    private IVideoCameraServiceBinder iVideoCameraService;
    private IGeoLocationServiceBinder iGeoLocationService;
    /**
     * Remote listener told about mobile-technology changes; null when none is set or after its
     * process was found dead.
     */
    private IMobileTechnologyChangeListener mobileTechnologyChangeListener = null;
    /**
     * Remote source of the APN network for the manager; null makes
     * ApplicationApnNetworkHandlerImpl answer null.
     */
    private IApplicationApnNetworkHandler applicationApnNetworkHandler;


    /**
     * Client wrappers kept between calls, stored under the id the client reports and removed by
     * removeOblafenClient or the death recipients.
     */
    private HashMap<String, IOblafenClientBinder> iOblafenClients = new HashMap<String, IOblafenClientBinder>();

    /**
     * Registering the inner adapters here means the manager calls back through this object from
     * the start, even before any remote listener or handler is set.
     */
    public IOblafenManagerBinder(OblafenManager manager, Context context) {
        this.manager = manager;
        this.context = context;

        this.manager.addMobileTechnologyChangeListener(new MobileTechnologyChangeListenerImpl());
        this.manager.setApplicationApnNetworkHandler(new ApplicationApnNetworkHandlerImpl());
    }

    @Override
    public void removeOblafenClient(String oblafenClientId) {
        // The manager drops the client first, then the wrapper kept under the same id is
        // discarded.
        manager.removeOblafenClient(oblafenClientId);
        iOblafenClients.remove(oblafenClientId);
    }

    @Override
    public IOblafenClient addOblafenClient(String name, String password) throws RemoteException {

        // The map is read here with the name; a kept wrapper is reused only while its binder still
        // answers a ping.
        final IOblafenClientBinder oldIClient = iOblafenClients.get(name);

        if (oldIClient != null && oldIClient.asBinder().pingBinder()) {
            return oldIClient;
        }

        // A null client from the manager makes this call return null and leaves the map unchanged.
        final OblafenClient client = manager.addOblafenClient(name, password);

        if (client != null) {

            final IOblafenClientBinder iClient = new IOblafenClientBinder(client, context);
            // The new wrapper is stored under the id the client reports, which the later id-based
            // lookups use.
            iOblafenClients.put(client.getOblafenClientId(), iClient);

            final IBinder iBinder = iClient.asBinder();
            // When the wrapper's binder dies, the map entry under the requested name is removed
            // and the recipient unregisters itself so it runs once.
            iBinder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    Log.add(TAG, ": addOblafenClient: binderDied");
                    iOblafenClients.remove(name);
                    iBinder.unlinkToDeath(this, 0);
                }
            }, 0);

            return iClient;
        }

        return null;
    }

    @Override
    public void refreshNetworkConnectionState(int oblafenNetworkState) {
        manager.refreshNetworkConnectionState(oblafenNetworkState);
    }

    @Override
    public void setMobileTechnologyChangeListener(IMobileTechnologyChangeListener mobileTechnologyChangeListener) {
        // Replaces any earlier listener; passing null stops the relaying of changes.
        this.mobileTechnologyChangeListener = mobileTechnologyChangeListener;
    }

    @Override
    public int getCurrentStackMobileTechnology() {
        return manager.getCurrentStackMobileTechnology();
    }

    @Override
    public String getCurrentOblafenClientId() {
        return manager.getCurrentOblafenClientId();
    }

    @Override
    public ITelephonyService getTelephonyService() throws RemoteException {

        // Work happens only when no wrapper is kept or the kept one fails a ping, and only if the
        // manager has a service; otherwise the current field, possibly null, is returned.
        if (this.iTelephonyService == null || !this.iTelephonyService.asBinder().pingBinder()) {
            if (manager.getTelephonyService() != null) {
                synchronized (serviceBindLock) {
                    // Inside the lock a wrapper is built only while the field is still null, so a
                    // second racing caller reuses the first one's wrapper instead of making
                    // another.
                    if (this.iTelephonyService == null) {
                        this.iTelephonyService = new ITelephonyServiceBinder(manager.getTelephonyService());
                        final IBinder iBinder = iTelephonyService.asBinder();
                        // Clearing the field on death lets the next call build a fresh wrapper.
                        iBinder.linkToDeath(new IBinder.DeathRecipient() {
                            @Override
                            public void binderDied() {
                                Log.add(TAG, ": getTelephonyService: binderDied");
                                iTelephonyService = null;
                                iBinder.unlinkToDeath(this, 0);
                            }
                        }, 0);
                    }
                }
            }
        }
        return iTelephonyService;
    }

    @Override
    public IAudioManagerService getAudioManagerService() throws RemoteException {

        // Same lazy build-and-link steps as getTelephonyService, applied to the manager's audio
        // service.
        if (this.iAudioManagerService == null || !this.iAudioManagerService.asBinder().pingBinder()) {
            if (manager.getAudioManagerService() != null) {
                synchronized (serviceBindLock) {
                    if (this.iAudioManagerService == null) {
                        this.iAudioManagerService = new IAudioManagerServiceBinder(manager.getAudioManagerService());
                        final IBinder iBinder = iAudioManagerService.asBinder();
                        iBinder.linkToDeath(new IBinder.DeathRecipient() {
                            @Override
                            public void binderDied() {
                                Log.add(TAG, ": getAudioManagerService: binderDied");
                                iAudioManagerService = null;
                                iBinder.unlinkToDeath(this, 0);
                            }
                        }, 0);
                    }
                }
            }
        }
        return iAudioManagerService;
    }

    @Override
    public IGeoLocationService getGeoLocationService() throws RemoteException {
        // Same lazy build-and-link steps as getTelephonyService, applied to the manager's location
        // service.
        if (this.iGeoLocationService == null || !this.iGeoLocationService.asBinder().pingBinder()) {
            if (manager.getGeoLocationService() != null) {
                synchronized (serviceBindLock) {
                    if (this.iGeoLocationService == null) {
                        this.iGeoLocationService = new IGeoLocationServiceBinder(manager.getGeoLocationService());
                        final IBinder iBinder = iGeoLocationService.asBinder();
                        iBinder.linkToDeath(new IBinder.DeathRecipient() {
                            @Override
                            public void binderDied() {
                                Log.add(TAG, ": getGeoLocationService: binderDied");
                                iGeoLocationService = null;
                                iBinder.unlinkToDeath(this, 0);
                            }
                        }, 0);
                    }
                }
            }
        }
        return iGeoLocationService;
    }

    @Override
    public IVideoCameraService getVideoCameraService() throws RemoteException {

        // Same lazy build-and-link steps as getTelephonyService, applied to the manager's video
        // camera service.
        if (this.iVideoCameraService == null || !this.iVideoCameraService.asBinder().pingBinder()) {
            if (manager.getVideoCameraService() != null) {
                synchronized (serviceBindLock) {
                    if (this.iVideoCameraService == null) {
                        this.iVideoCameraService = new IVideoCameraServiceBinder(manager.getVideoCameraService());
                        final IBinder iBinder = iVideoCameraService.asBinder();
                        iBinder.linkToDeath(new IBinder.DeathRecipient() {
                            @Override
                            public void binderDied() {
                                Log.add(TAG, ": getVideoCameraService: binderDied");
                                iVideoCameraService = null;
                                iBinder.unlinkToDeath(this, 0);
                            }
                        }, 0);
                    }
                }
            }
        }
        return iVideoCameraService;
    }

    /**
     * From here through getOblafenClientIds, each call passes its arguments and result through to
     * the manager unchanged.
     */
    @Override
    public List<String> getMdns() {
        return manager.getMdns();
    }

    @Override
    public String getSDKVersion() {
        return manager.getSDKVersion();
    }

    @Override
    public ClientVersion getClientVersion() {
        return manager.getClientVersion();
    }

    @Override
    public void setConfig(String name, String value) {
        manager.setConfig(name, value);
    }

    @Override
    public String getConfig(String name) {
        return manager.getConfig(name);
    }

    @Override
    public int getIntConfig(String name, int defaultValue) {
        return manager.getIntConfig(name, defaultValue);
    }

    @Override
    public String getSettings(String name) {
        return manager.getSettings(name);
    }

    @Override
    public void startPcapTrace(boolean displayTrace) {
        manager.startPcapTrace(displayTrace);
    }

    @Override
    public void stopPcapTrace() {
        manager.stopPcapTrace();
    }

    @Override
    public void startCapture(boolean addRTPHeader) {
        manager.startCapture(addRTPHeader);
    }

    @Override
    public void stopCapture() {
        manager.stopCapture();
    }

    @Override
    public String getClientLogsFilepath() {
        return manager.getClientLogsFilepath();
    }

    @Override
    public String getTraceLogsFilepath() {
        return manager.getTraceLogsFilepath();
    }

    @Override
    public int getOblafenClientListSize() {
        return manager.getOblafenClientListSize();
    }

    @Override
    public String[] getOblafenClientIds() {
        return manager.getOblafenClientIds();
    }

    @Override
    public IOblafenClient getOblafenClientById(String oblafenClientId) throws RemoteException {

        // The lookup key here is the client id, and a kept wrapper is reused only while its binder
        // answers a ping.
        final IOblafenClientBinder iOblafenClientBinder = iOblafenClients.get(oblafenClientId);
        if (iOblafenClientBinder != null && iOblafenClientBinder.asBinder().pingBinder()) {
            return iOblafenClientBinder;
        }

        final OblafenClient client = manager.getOblafenClientById(oblafenClientId);

        if (client != null) {

            final IOblafenClientBinder iClient = new IOblafenClientBinder(client, context);
            iOblafenClients.put(client.getOblafenClientId(), iClient);

            final IBinder iBinder = iClient.asBinder();
            // On death, the entry under the requested id is removed.
            iBinder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    Log.add(TAG, ": getOblafenClientById: binderDied");
                    iOblafenClients.remove(oblafenClientId);
                    iBinder.unlinkToDeath(this, 0);
                }
            }, 0);

            return iClient;
        }

        return null;
    }

    @Override
    public IOblafenClient getCurrentOblafenClient() throws RemoteException {
        // The manager's current id is read before the lookup; the death recipient below removes
        // the entry under this same value.
        final String oblafenClientId = manager.getCurrentOblafenClientId();
        final IOblafenClientBinder iOblafenClientBinder = iOblafenClients.get(oblafenClientId);
        if (iOblafenClientBinder != null && iOblafenClientBinder.asBinder().pingBinder()) {
            return iOblafenClientBinder;
        }

        // On a cache miss the manager's current client is wrapped and stored under the id it
        // reports, in the same way as getOblafenClientById.
        final OblafenClient client = manager.getCurrentOblafenClient();
        if (client != null) {

            final IOblafenClientBinder iClient = new IOblafenClientBinder(client, context);
            iOblafenClients.put(client.getOblafenClientId(), iClient);

            final IBinder iBinder = iClient.asBinder();
            iBinder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    Log.add(TAG, ": getCurrentOblafenClient: binderDied");
                    iOblafenClients.remove(oblafenClientId);
                    iBinder.unlinkToDeath(this, 0);
                }
            }, 0);

            return iClient;
        }

        return null;
    }

    @Override
    public boolean setCurrentOblafenClient(String oblafenClientId) {
        return manager.setCurrentOblafenClient(oblafenClientId);
    }

    @Override
    public String formatUriFromPhoneNumber(String oblafenClientId, String phoneNumber) {
        return manager.formatUriFromPhoneNumber(oblafenClientId, phoneNumber);
    }

    @Override
    public boolean isLocalUserUri(String userUri) {
        return manager.isLocalUserUri(userUri);
    }

    @Override
    public String[] getLocalUserUris(String oblafenClientId) {
        return manager.getLocalUserUris(oblafenClientId);
    }


    /**
     * Relays the manager's technology changes to the remote listener. DeadObjectException extends
     * RemoteException, so it must be caught first: a dead listener is cleared so later changes
     * skip it, while other remote failures are only logged and the listener is kept.
     */
    private class MobileTechnologyChangeListenerImpl implements MobileTechnologyListener {

        @Override
        public void onMobileTechnologyChanged(int newMobileTechnology) {
            if (IOblafenManagerBinder.this.mobileTechnologyChangeListener != null) {
                try {
                    IOblafenManagerBinder.this.mobileTechnologyChangeListener.onMobileTechnologyChanged(newMobileTechnology);
                } catch (DeadObjectException e) {
                    setMobileTechnologyChangeListener(null);
                    Log.printStackTrace(e);
                } catch (RemoteException e) {
                    Log.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Replaces any earlier handler; null makes the manager receive a null network.
     */
    @Override
    public void setApplicationApnNetworkHandler(IApplicationApnNetworkHandler applicationApnNetworkHandler) {
        IOblafenManagerBinder.this.applicationApnNetworkHandler = applicationApnNetworkHandler;
    }

    /**
     * Answers the manager's request for the APN network from the remote handler. It returns null
     * when no handler is set or the call fails; a DeadObjectException also clears the handler so
     * later requests return null without a call.
     */
    private class ApplicationApnNetworkHandlerImpl implements ApplicationApnNetworkHandler {
        @Override
        public Network getApplicationApnNetwork() {
            try {
                return IOblafenManagerBinder.this.applicationApnNetworkHandler != null ? IOblafenManagerBinder.this
                    .applicationApnNetworkHandler.getApplicationApnNetwork() : null;
            } catch (DeadObjectException e) {
                IOblafenManagerBinder.this.applicationApnNetworkHandler = null;
                Log.printStackTrace(e);
            } catch (RemoteException e) {
                Log.printStackTrace(e);
            }
            return null;
        }
    }
}
