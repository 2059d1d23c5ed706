/*
 * Adapts a remote IOblafenManager binder to the local OblafenManager interface, forwarding most
 * calls and logging remote failures instead of throwing them. The constructor registers two
 * callback stubs with the remote side, through which it reaches the locally held technology
 * listeners and the APN network handler. Client wrappers are cached in a map by client id, and the
 * four service wrappers are created lazily under one shared lock. Each cached wrapper is linked to
 * its binder's death, so a dead remote object is dropped and fetched again on the next call.
 * Several methods return fixed values or do nothing, without contacting the remote side.
 */
package android.aidl.nexos;

import android.aidl.oblafen.audio.IAudioManagerService;
import android.aidl.oblafen.audio.IAudioManagerServiceImpl;
import android.aidl.nexos.connectivity.IMobileTechnologyChangeListener;
import android.aidl.oblafen.location.IGeoLocationService;
import android.aidl.oblafen.location.IGeoLocationServiceImpl;
import android.aidl.oblafen.media.IVideoCameraService;
import android.aidl.oblafen.media.IVideoCameraServiceImpl;
import android.aidl.oblafen.telephony.ITelephonyService;
import android.aidl.oblafen.telephony.ITelephonyServiceImpl;
import android.content.Context;
import android.net.Network;
import android.os.IBinder;
import android.os.RemoteException;
import android.telecom.ConnectionService;
import android.telecom.InCallService;
import android.aidl.oblafen.ServiceStubs;

import com.oblafen.service.mobile.MobileTechnologyListener;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import oblafen.ApplicationApnNetworkHandler;
import oblafen.OblafenClient;
import oblafen.OblafenManager;
import oblafen.audio.AudioManagerService;
import oblafen.listenermanager.ListenerManager;
import oblafen.location.GeoLocationService;
import oblafen.media.VideoCameraService;
import oblafen.telephony.TelephonyService;
import oblafen.utils.ClientLicensingAbstract;
import oblafen.utils.ClientVersion;

/**
 * Client-side OblafenManager that forwards each call over the IOblafenManager binder. Remote failures
 * are logged and turned into a fallback value (null, false, 0, -1, an empty array or a service
 * stub) rather than thrown, so callers must handle those values.
 */
public class IOblafenManagerImpl implements OblafenManager {

    private static final String TAG = "IOblafenManagerImpl";

    /**
     * Remote manager that every forwarding call goes through; set once by the constructor.
     */
    private IOblafenManager iOblafen;
    /**
     * Shared by all four lazy service getters, so only one fetch-and-wrap runs at a time across
     * them; their first null check runs outside it.
     */
    private final Object serviceBindLock = new Object();

    /**
     * Synchronized because app threads add and remove listeners while remote callbacks iterate the
     * list on binder threads.
     */
    private List<MobileTechnologyListener> mobileTechnologyChangeListeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * Read by IApplicationApnNetworkHandlerImpl at callback time; null before
     * setApplicationApnNetworkHandler and after release, and the callback then answers null.
     */
    private ApplicationApnNetworkHandler applicationApnNetworkHandler;
    /**
     * The service fields are null until first fetched and again after their binder dies; the
     * getters then return a ServiceStubs constant instead.
     */
    private TelephonyService telephonyService;
    private GeoLocationService geoLocationService;
    private VideoCameraService videoCameraService;
    private AudioManagerService audioManagerService;
    /**
     * Keyed by the id each wrapper reports; entries are added by the three client getters and
     * removed by removeOblafenClient and by binder death recipients.
     */
    private HashMap<String, OblafenClient> oblafenClients = new HashMap<>();

    /**
     * A RemoteException from either registration escapes the constructor, unlike the other
     * methods; if the first one fails, the second is never attempted.
     */
    public IOblafenManagerImpl(IOblafenManager iOblafen) throws RemoteException {
        this.iOblafen = iOblafen;
        this.iOblafen.setMobileTechnologyChangeListener(
                new IMobileTechnologyChangeListenerImpl());
        this.iOblafen.setApplicationApnNetworkHandler(
                new IApplicationApnNetworkHandlerImpl());
    }


    /**
     * The remote side calls this to obtain the app's APN network. Reading the field on each call
     * means a handler set after construction is still seen, and any exception from the handler is
     * logged and answered with null.
     */
    private class IApplicationApnNetworkHandlerImpl extends IApplicationApnNetworkHandler.Stub {
        @Override
        public Network getApplicationApnNetwork() {
            Network net = null;
            try {
                if (applicationApnNetworkHandler != null) {
                    net = applicationApnNetworkHandler.getApplicationApnNetwork();
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
            return net;
        }
    }

    /**
     * Delivers a technology change to every registered listener. Iterating an array snapshot lets
     * listeners add or remove themselves during delivery without disturbing the loop, and one
     * listener that throws does not stop the rest.
     */
    private class IMobileTechnologyChangeListenerImpl
            extends IMobileTechnologyChangeListener.Stub {
        @Override
        public void onMobileTechnologyChanged(int i) {
            for (MobileTechnologyListener listener : mobileTechnologyChangeListeners
                    .toArray(new MobileTechnologyListener[0])) {
                try {
                    listener.onMobileTechnologyChanged(i);
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }
        }
    }

    @Override
    public void addMobileTechnologyChangeListener(MobileTechnologyListener listener) {
        // Removing first keeps one entry per listener, so adding it twice still yields a single
        // call per change; a re-added listener moves to the end of the delivery order.
        mobileTechnologyChangeListeners.remove(listener);
        mobileTechnologyChangeListeners.add(listener);
    }

    @Override
    public OblafenClient addOblafenClient(final String oblafenClientId, String callId) {
        OblafenClient ret = null;
        try {
            if (oblafenClients.containsKey(oblafenClientId)) {
                return oblafenClients.get(oblafenClientId);
            }
            
            IOblafenClient inexosClient = this.iOblafen.addOblafenClient(oblafenClientId, callId);
            if (inexosClient != null) {
                OblafenClient client = new IOblafenClientImpl(inexosClient);
                // The map key comes from the wrapper's own id, but the death callback removes by
                // oblafenClientId. If the two differ, the entry stays in the map after the binder
                // dies.
                oblafenClients.put(client.getOblafenClientId(), client);
                // Ties the cache entry to the client binder's life; the recipient unlinks itself
                // after removing the entry.
                final IBinder iBinder = inexosClient.asBinder();
                IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        Log.add(TAG, ": addOblafenClient: binderDied");
                        oblafenClients.remove(oblafenClientId);
                        iBinder.unlinkToDeath(this, 0);
                    }
                };
                iBinder.linkToDeath(deathRecipient, 0);

                ret = client;
            }
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
        return ret;
    }

    /**
     * Falls back to the unformatted phoneNumber when the remote call fails.
     */
    @Override
    public String formatUriFromPhoneNumber(String oblafenClientId, String phoneNumber) {
        String ret = phoneNumber;
        try {
            ret = this.iOblafen.formatUriFromPhoneNumber(oblafenClientId, phoneNumber);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
        return ret;
    }

    @Override
    public AudioManagerService getAudioManagerService() {
        try {
            if (audioManagerService == null) {
                synchronized (serviceBindLock) {
                    final IAudioManagerService iService = iOblafen.getAudioManagerService();
                    if (audioManagerService == null && iService != null) {
                        audioManagerService = new IAudioManagerServiceImpl(iService);
                        final IBinder iBinder = iService.asBinder();
                        IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
                            @Override
                            public void binderDied() {
                                Log.add(TAG, ": getAudioManagerService: binderDied");
                                // Clearing the field makes the next call fetch and wrap a fresh
                                // service.
                                audioManagerService = null;
                                iBinder.unlinkToDeath(this, 0);
                            }
                        };
                        iBinder.linkToDeath(deathRecipient, 0);
                    }
                }
            }

            // Still null when the remote returned no service or the binder died after creation;
            // both cases, like a RemoteException, end at the stub.
            if(audioManagerService != null) {
                return audioManagerService;
            }
            
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
        
        return ServiceStubs.AUDIOMANAGER_SERVICE;
    }

    @Override
    public ClientLicensingAbstract getClientLicensing() {
        // Not forwarded; always null.
        return null;
    }

    @Override
    public String getClientLogsFilepath() {
        // Null when the remote call fails.
        String clientLogsFilepath = null;
        try{
            clientLogsFilepath = iOblafen.getClientLogsFilepath();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
        return clientLogsFilepath;
    }

    @Override
    public ClientVersion getClientVersion() {
        ClientVersion clientVersion = null;
        try {
            clientVersion = this.iOblafen.getClientVersion();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
        return clientVersion;
    }

    @Override
    public String getConfig(String key) {
        // Null on failure, which callers cannot tell apart from a key the remote has no value for.
        String ret = null;
        try {
            ret = this.iOblafen.getConfig(key);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
        return ret;
    }

    @Override
    public Context getContext() {
        // Not forwarded: context and the current telecom services always read as null here, and
        // their setters below ignore their arguments.
        return null;
    }

    @Override
    public ConnectionService getCurrentConnectionService() {
        return null;
    }

    @Override
    public InCallService getCurrentInCallService() {
        return null;
    }

    @Override
    public OblafenClient getCurrentOblafenClient() {
        OblafenClient ret = null;
        try {
            final String oblafenClientId = this.iOblafen.getCurrentOblafenClientId();
            if (oblafenClients.containsKey(oblafenClientId)) {
                return oblafenClients.get(oblafenClientId);
            }
            IOblafenClient inexosClient = this.iOblafen.getCurrentOblafenClient();
            if (inexosClient != null) {
                final OblafenClient client = new IOblafenClientImpl(inexosClient);
                oblafenClients.put(client.getOblafenClientId(), client);

                final IBinder iBinder = inexosClient.asBinder();
                IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        Log.add(TAG, ": getCurrentOblafenClient: binderDied");
                        oblafenClients.remove(oblafenClientId);
                        iBinder.unlinkToDeath(this, 0);
                    }
                };
                iBinder.linkToDeath(deathRecipient, 0);

                ret = client;
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return ret;
    }

    @Override
    public String getCurrentOblafenClientId() {
        String ret = null;
        try{
            ret = this.iOblafen.getCurrentOblafenClientId();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return ret;
    }

    @Override
    public int getCurrentStackMobileTechnology() {
        // 0 on failure.
        int ret = 0;
        try{
            ret = this.iOblafen.getCurrentStackMobileTechnology();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
        return ret;    }

    @Override
    public GeoLocationService getGeoLocationService() {
        try {
            if (geoLocationService == null) {
                synchronized (serviceBindLock) {
                    final IGeoLocationService iService = iOblafen.getGeoLocationService();
                    if (geoLocationService == null && iService != null) {
                        geoLocationService = new IGeoLocationServiceImpl(iService);
                        final IBinder iBinder = iService.asBinder();
                        IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
                            @Override
                            public void binderDied() {
                                Log.add(TAG, ": getGeoLocationService: binderDied");
                                geoLocationService = null;
                                iBinder.unlinkToDeath(this, 0);
                            }
                        };
                        iBinder.linkToDeath(deathRecipient, 0);
                    }
                }
            }

            if (geoLocationService != null) {
                return geoLocationService;
            }
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
        return ServiceStubs.GEOLOCATION_SERVICE;
    }

    @Override
    public int getIntConfig(String key, int defaultValue) {
        // Failure returns -1, not defaultValue: getIntConfig("k", 5) with a failing remote yields
        // -1, while a working remote receives defaultValue and applies it itself.
        int ret = -1;
        try{
            ret = this.iOblafen.getIntConfig(key, defaultValue);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
        return ret;    }

    @Override
    public String[] getLocalUserUris(String oblafenClientId) {
        // Null on failure.
        String[] ret = null;
        try {
            ret = this.iOblafen.getLocalUserUris(oblafenClientId);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
        return ret;
    }

    @Override
    public List<String> getMdns() {
        // Null on failure; otherwise whatever list the remote returned.
        List<String> ret = null;
        try {
            ret = this.iOblafen.getMdns();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
        return ret;
    }

    /**
     * Reuses the cached wrapper for oblafenClientId when there is one, otherwise fetches it and
     * caches it until its binder dies.
     */
    @Override
    public OblafenClient getOblafenClientById(final String oblafenClientId) {
        OblafenClient ret = null;
        try {
            if (oblafenClients.containsKey(oblafenClientId)) {
                return oblafenClients.get(oblafenClientId);
            }
            // Reached only when no wrapper is cached under this id; a null from the remote leaves
            // the cache untouched and returns null.
            IOblafenClient inexosClient = this.iOblafen.getOblafenClientById(oblafenClientId);
            if (inexosClient != null) {
                final OblafenClient client = new IOblafenClientImpl(inexosClient);
                oblafenClients.put(client.getOblafenClientId(), client);
                final IBinder iBinder = inexosClient.asBinder();
                IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        Log.add(TAG, ": getOblafenClientById: binderDied");
                        oblafenClients.remove(oblafenClientId);
                        iBinder.unlinkToDeath(this, 0);
                    }
                };
                iBinder.linkToDeath(deathRecipient, 0);

                ret = client;
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return ret;
    }

    @Override
    public String[] getOblafenClientIds() {
        // Starts as an empty array, so a failure yields an empty array; a null answer from the
        // remote is still passed through as null.
        String[] ret = new String[0];
        try{
            ret = this.iOblafen.getOblafenClientIds();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return ret;
    }

    @Override
    public int getOblafenClientListSize() {
        // -1 on failure, which keeps it apart from an empty list of 0.
        int ret = -1;
        try{
            ret = this.iOblafen.getOblafenClientListSize();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return ret;    }

    @Override
    public long getPointer() {
        return 0;
    }

    @Override
    public String getSDKVersion() {
        // Null on failure.
        String ret = null;
        try {
            ret = this.iOblafen.getSDKVersion();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
        return ret;
    }

    @Override
    public String getSettings(String key) {
        String ret = null;
        try {
            ret = this.iOblafen.getSettings(key);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
        return ret;
    }

    @Override
    public TelephonyService getTelephonyService() {
        try {
            if (telephonyService == null) {
                synchronized (serviceBindLock) {
                    final ITelephonyService iService = iOblafen.getTelephonyService();
                    if (telephonyService == null && iService != null) {
                        telephonyService = new ITelephonyServiceImpl(iService);
                        final IBinder iBinder = iService.asBinder();
                        IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
                            @Override
                            public void binderDied() {
                                Log.add(TAG, ": getTelephonyService: binderDied");
                                telephonyService = null;
                                iBinder.unlinkToDeath(this, 0);
                            }
                        };
                        iBinder.linkToDeath(deathRecipient, 0);
                    }
                }
            }

            if (telephonyService != null) {
                return telephonyService;
            }
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
        return ServiceStubs.TELEPHONY_SERVICE;
    }

    @Override
    public String getTraceLogsFilepath() {
        // Any Exception is logged and yields null.
        String ret = null;
        try {
            ret = this.iOblafen.getTraceLogsFilepath();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return ret;
    }

    @Override
    public VideoCameraService getVideoCameraService() {
        try {
            if (videoCameraService == null) {
                synchronized (serviceBindLock) {
                    final IVideoCameraService iService = iOblafen.getVideoCameraService();
                    if (videoCameraService == null && iService != null) {
                        videoCameraService = new IVideoCameraServiceImpl(iService);
                        final IBinder iBinder = iService.asBinder();
                        IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
                            @Override
                            public void binderDied() {
                                Log.add(TAG, ": getVideoCameraService: binderDied");
                                videoCameraService = null;
                                iBinder.unlinkToDeath(this, 0);
                            }
                        };
                        iBinder.linkToDeath(deathRecipient, 0);
                    }
                }
            }

            if (videoCameraService != null) {
                return videoCameraService;
            }
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
        return ServiceStubs.VIDEO_CAMERA_SERVICE;
    }

    @Override
    public boolean isLocalUserUri(String uri) {
        // False on failure, the same as a remote "not local" answer.
        boolean ret = false;
        try{
            ret = this.iOblafen.isLocalUserUri(uri);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
        return ret;
    }

    @Override
    public boolean isSignedIn() {
        // Not forwarded; always false.
        return false;
    }

    @Override
    public void onPushNotificationReceived(String pushMessage) {
    }

    @Override
    public void refreshNetworkConnectionState(int type) {
        try {
            this.iOblafen.refreshNetworkConnectionState(type);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void release() {
        Log.add(TAG, ": release");
        mobileTechnologyChangeListeners.clear();

        applicationApnNetworkHandler = null;
    }

    @Override
    public void removeMobileTechnologyChangeListener(MobileTechnologyListener listener) {
        // A listener that is not registered is ignored.
        mobileTechnologyChangeListeners.remove(listener);
    }

    /**
     * The remote side is told, and the local cache entry for this id is dropped.
     */
    @Override
    public void removeOblafenClient(String oblafenClientId) {
        try {
            this.iOblafen.removeOblafenClient(oblafenClientId);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
        // Done after the remote call whatever its outcome, so the local entry is dropped even when
        // the remote removal failed.
        oblafenClients.remove(oblafenClientId);
    }

    @Override
    public void setApplicationApnNetworkHandler(
            ApplicationApnNetworkHandler applicationApnNetworkHandler) {

        // Takes effect for the next callback, because the stub reads this field each time it is
        // called.
        this.applicationApnNetworkHandler = applicationApnNetworkHandler;
    }

    @Override
    public void setConfig(String key, String value) {
        try {
            iOblafen.setConfig(key, value);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void setCurrentConnectionService(ConnectionService connectionService) {
    }

    @Override
    public void setCurrentInCallService(InCallService inCallService) {
    }

    @Override
    public boolean setCurrentOblafenClient(String oblafenClientId) {
        // False on failure, the same as a remote refusal.
        boolean ret = false;
        try{
            ret = this.iOblafen.setCurrentOblafenClient(oblafenClientId);
        } catch (RemoteException e) {
             Log.printStackTrace(e);
        }
        return ret;    }

    @Override
    public void setListenerManager(ListenerManager listenerManager) {
    }

    @Override
    public void startCapture(boolean capVoice) {
        try {
            iOblafen.startCapture(capVoice);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void startPcapTrace(boolean ipv4Only) {
        try {
            iOblafen.startPcapTrace(ipv4Only);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void stopCapture() {
        try {
            iOblafen.stopCapture();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void stopPcapTrace() {
        try {
            iOblafen.stopPcapTrace();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }
}
