/*
 * Starts and binds an Android service, then forwards the app's queries and commands to the remote
 * binder it receives and relays the service's events back to an app listener. bindToService first
 * starts the service, then binds it through one shared ServiceConnectionImpl. Android later calls
 * onServiceConnected, which turns the IBinder into the interface and passes it to onConnected;
 * that method stores the binder, marks the state connected, notifies the listener and registers
 * sdkListener with the remote side. Query methods fall back to a default (null, false, NOT_READY
 * or a fault value) when no binder is held or a RemoteException occurs, while command methods wrap
 * RemoteException in a RuntimeException. onDisconnected clears the cached remote references, and
 * unbind detaches sdkListener and releases the binding, with unbindFromService also stopping the
 * service.
 */
package android.aidl.oblafen;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.aidl.nexos.IOblafenManager;
import android.aidl.nexos.IOblafenManagerImpl;

import com.meldevo.utils.Log;

import oblafen.OblafenManager;
import oblafen.OblafenServiceListener;
import oblafen.ServiceFault;
import oblafen.ServiceState;
import oblafen.service.ProvisioningStatus;
import oblafen.service.RegistrationStatus;
import oblafen.service.StartupStatus;
import oblafen.utils.ClientVersion;

/** Implementation of the IOblafenService remote service binder. */
public class OblafenServiceBinder implements oblafen.IOblafenService {

    /**
     * Prefix for every log line written by this class.
     */
    private static final String TAG = "OblafenServiceBinder";

    /**
     * Used to start, bind, stop and unbind the service, so it must stay valid for as long as the
     * binding exists.
     */
    private Context context;

    /**
     * Raw class used as the explicit component of every intent this class builds.
     */
    private Class oblafenServiceClass;

    /**
     * App-facing listener; it may be null, and every use checks for that first.
     */
    protected OblafenServiceListener listener;

    /** Binder stub to the remote OblafenService. */
    protected IOblafenService oblafenServiceBinder;

    /** Binder stub to the remote OblafenManager. */
    protected IOblafenManagerImpl oblafenManager;

    /**
     * Initialize to the "disconnected" state.  Changing this value always requires synchronization
     * on the OblafenServiceBinder instance.
     */
    protected int internalState = OblafenServiceBinder.INTERNAL_STATE_DISCONNECTED;

    /** The internal state values of the OblafenServiceBinder. */
    protected static final int INTERNAL_STATE_DISCONNECTED = 0;

    /**
     * Only these two states exist; onConnected acts only when the state is disconnected, so a
     * second connect callback without a disconnect in between is logged and ignored.
     */
    protected static final int INTERNAL_STATE_CONNECTED    = 1;

    /** Utility to check the internal state of the service. Assumes external synchronization. */
    private boolean checkState(int checkState) {
        // Plain comparison with no locking of its own; both callers are synchronized methods.
        return checkState == this.internalState;
    }

    /**
     * Use this constructor to create an instance of the OblafenServiceBinder.
     * @param context The context.
     * @param listener The listener for events from the service.
     * @param oblafenServiceClass The class of the service to start and bind to.
     */
    public OblafenServiceBinder(Context context, OblafenServiceListener listener,
            Class oblafenServiceClass) {
        // The constructor only stores its arguments; nothing is bound until bindToService is
        // called.
        Log.addLog(TAG, ": <INIT>");
        this.context = context;
        this.oblafenServiceClass = oblafenServiceClass;
        this.listener = listener;
    }

    //
    // IOblafenService methods
    //

    protected ServiceConnection serviceConnection;

    /**
     * Created lazily so bindToService and unbind use the same instance; it stays bound across
     * onDisconnected, as Android keeps the binding and reconnects it.
     */
    private ServiceConnection getServiceConnection() {
        // Has no lock of its own; its callers, bindToService and unbind, are synchronized, so the
        // instance is created only once.
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnectionImpl();
        }
        return serviceConnection;
    }

    /** See IOblafenService.bindToService. */
    public synchronized void bindToService() {
        Log.addLog(TAG, ": bindToService");
        try {
            // The service is started before it is bound, so it keeps running after an unbind until
            // stopService is called, which is why unbindFromService does both.
            Intent intent = new Intent(context, oblafenServiceClass);
            intent.setAction("com.oblafen.service.ACTION_START_SERVICE");
            context.startService(intent);

            intent = new Intent(context,
                        oblafenServiceClass);
            intent.setAction("com.oblafen.service.ACTION_BIND_APP_OBLAFEN_SERVICE");
            // The connection callback arrives later on the main thread, so oblafenServiceBinder
            // stays null until onConnected runs.
            context.bindService(intent, getServiceConnection(), Context.BIND_AUTO_CREATE);
            Log.addLog(TAG, ": bindToService: done");
        } catch (Throwable t) {
            // Any failure, such as the service class not being resolvable, is only logged; the
            // caller gets no signal, and the binder stays null, so queries keep returning their
            // defaults.
            Log.addLog(TAG, ": bindToService: exception");
            Log.printStackTrace(t);
        }
    }

    /** See IOblafenService.getClientVersion. */
    public ClientVersion getClientVersion() {
        try {
            // Reads the field without locking; while no binder is held the result is null rather
            // than an error.
            return (oblafenServiceBinder == null) ?
                    null : oblafenServiceBinder.getClientVersion();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            return null;
        }
    }

    /** See IOblafenService.getOblafenManager. */
    public synchronized OblafenManager getOblafenManager() {
        try {
            // The manager is fetched once per connection and cached; later calls reuse the wrapper
            // until the remote manager dies or onDisconnected clears the cache.
            if ((oblafenServiceBinder != null) && (oblafenManager == null)) {
                IOblafenManager manager = oblafenServiceBinder.getOblafenManager();
                if (manager != null) {
                    oblafenManager = new IOblafenManagerImpl(manager);

                    // Upon DeathRecipient, we simply set our internal binder to null
                    // so it is recreated again the first time IOblafenService's
                    // getOblafenManager() is called.
                    final IBinder iBinder = manager.asBinder();
                    // Runs on a binder thread, outside the lock on this instance; clearing
                    // oblafenManager makes the next getOblafenManager() fetch and wrap a new remote
                    // manager.
                    iBinder.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            Log.add(TAG, ": getOblafenManager: binderDied");
                            oblafenManager = null;
                            iBinder.unlinkToDeath(this, 0);
                        }
                    }, 0);

                }
            }

            // Never returns null: with no binder, or no manager from the service, callers get the
            // shared stub from ServiceStubs.
            return ((oblafenManager != null) ? oblafenManager : ServiceStubs.OBLAFEN_MANAGER);

        } catch (RemoteException e) {
            Log.addLog(TAG, ": getOblafenManager: RemoteException, return STUB");
            Log.printStackTrace(e);
            return ServiceStubs.OBLAFEN_MANAGER;
        }
    }

    /** See IOblafenService.getProvisioningStatus. */
    public ProvisioningStatus getProvisioningStatus(String clientletId) {
        try {
            return (oblafenServiceBinder == null) ?
                    null : oblafenServiceBinder.getProvisioningStatus(clientletId);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            return null;
        }
    }

    /** See IOblafenService.getRegistrationStatus. */
    public RegistrationStatus getRegistrationStatus(String clientletId) {
        try {
            return (oblafenServiceBinder == null) ?
                    null : oblafenServiceBinder.getRegistrationStatus(clientletId);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            return null;
        }
    }

    /** See IOblafenService.getServiceFault. */
    public ServiceFault getServiceFault(String clientletId) {
        try {
            // The remote side returns an int code that is mapped with ServiceFault.valueOf. No
            // binder gives FAULT_NONE, while a RemoteException gives FAULT_SERVICE_NOT_BOUND.
            return (oblafenServiceBinder == null) ?
                    ServiceFault.FAULT_NONE
                    : ServiceFault.valueOf(oblafenServiceBinder.getServiceFault(clientletId));
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            return ServiceFault.FAULT_SERVICE_NOT_BOUND;
        }
    }

    /** See IOblafenService.getServiceFaultInfo. */
    public String getServiceFaultInfo(String clientletId) {
        try {
            // No binder gives null, but a RemoteException gives a fixed text, so callers can tell
            // the two cases apart.
            return (oblafenServiceBinder == null) ?
                    null : oblafenServiceBinder.getServiceFaultInfo(clientletId);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            return "Service not bound";
        }
    }

    /** See IOblafenService.getServiceState. */
    public ServiceState getServiceState() {
        Log.addLog(TAG, ": getServiceState: oblafenServiceBinder=", oblafenServiceBinder);

        ServiceState serviceState;
        try {
            // The remote side returns an int code that is mapped with ServiceState.valueOf; no
            // binder and a failed call both give STATE_NOT_READY.
            serviceState = (oblafenServiceBinder == null) ?
                                   ServiceState.STATE_NOT_READY
                                   : ServiceState.valueOf(oblafenServiceBinder.getServiceState());

        } catch (RemoteException e) {
            Log.addLog(TAG, ": getServiceState: RemoteException, return NOT_READY");
            serviceState = ServiceState.STATE_NOT_READY;
        }

        Log.addLog(TAG, ": getServiceState: serviceState=", serviceState);

        return serviceState;
    }

    /** See IOblafenService.getStartupStatus. */
    public StartupStatus getStartupStatus() {
        try {
            return (oblafenServiceBinder == null) ?
                    null : oblafenServiceBinder.getStartupStatus();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            return null;
        }
    }

    /** See IOblafenService.isAnyClientProvisioned. */
    public boolean isAnyClientProvisioned() {
        try {
            return (oblafenServiceBinder == null) ? false : oblafenServiceBinder.isAnyClientProvisioned();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            return false;
        }
    }

    /** See IOblafenService.isAnyClientRegistered. */
    public boolean isAnyClientRegistered() {
        try {
            return (oblafenServiceBinder == null) ? false : oblafenServiceBinder.isAnyClientRegistered();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            return false;
        }
    }

    /** See IOblafenService.isProvisioned. */
    public boolean isProvisioned(String clientletId) {
        try {
            return (oblafenServiceBinder == null) ? false : oblafenServiceBinder.isProvisioned(clientletId);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            return false;
        }
    }

    /** See IOblafenService.isRegistered. */
    public boolean isRegistered(String clientletId) {
        try {
            return (oblafenServiceBinder == null) ? false : oblafenServiceBinder.isRegistered(clientletId);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            return false;
        }
    }

    /** See IOblafenService.isServiceBound. */
    public synchronized boolean isServiceBound() {
        Log.addLog(TAG, ": isServiceBound: oblafenServiceBinder=", oblafenServiceBinder);
        try {
            // The remote service is asked directly, so a held binder whose service reports itself
            // unbound still yields false.
            return (oblafenServiceBinder == null) ? false : oblafenServiceBinder.isServiceBound();
        } catch (RemoteException e) {
            Log.addLog(TAG, ": isServiceBound: RemoteException, so false (should rebind)");
            return false;
        }
    }

    /** See IOblafenService.isServiceForeground. */
    public boolean isServiceForeground() {
        try {
            return (oblafenServiceBinder == null) ? false : oblafenServiceBinder.isServiceForeground();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            return false;
        }
    }


    /** See IOblafenService.isServiceReady. */
    public boolean isServiceReady() {
        try {
            return (oblafenServiceBinder == null) ? false : oblafenServiceBinder.isServiceReady();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            return false;
        }
    }

    /** Called when the remote service has been connected. */
    public synchronized void onConnected(IOblafenService service) {
        try {
            Log.addLog(TAG, ": onConnected: internalState=", internalState);
            // Guards against a repeated connect callback; only the disconnected-to-connected
            // transition stores the binder and notifies.
            if (checkState(INTERNAL_STATE_DISCONNECTED)) {
                internalState = INTERNAL_STATE_CONNECTED;
                Log.addLog(TAG, ": onConnected: oblafenServiceBinder=", service);
                // The binder is stored before the listener is notified, so the listener can call
                // queries from inside onServiceConnected.
                this.oblafenServiceBinder = service;
                // Immediately notify the users that they are connected.
                if (listener != null) {
                    try {
                        listener.onServiceConnected();
                    } catch (Throwable thr) {
                        Log.printStackTrace(thr);
                    }
                }

                try {
                    // getStartupStatus goes through the binder stored above, so each call is a
                    // separate remote call. For example, when the service reports NOT_READY and
                    // the startup fault is not FAULT_NONE, the listener gets onServiceFailed
                    // before any state change.
                    if ((service.getServiceState() == ServiceState.STATE_NOT_READY.code)
                        && (getStartupStatus() != null)
                        && (getStartupStatus().serviceFault != ServiceFault.FAULT_NONE)) {
                        Log.add(TAG,
                                ": onServiceConnected Service: service in startup failed " +
                                        "state and back to NOT_READY");
                        ServiceFault serviceFault = getStartupStatus().serviceFault;
                        String serviceFaultInfo   = getStartupStatus().serviceFaultInfo;
                        if (listener != null) {
                            listener.onServiceFailed(serviceFault, serviceFaultInfo);
                        }
                    }

                    // The service state may already be valid, so report the current state now.

                    Log.addLog(TAG, ": onConnected: setListener");
                    // Registering sdkListener routes later remote events to the app listener, and
                    // the state is then pushed once by hand because it may have changed before
                    // registration.
                    service.setListener(sdkListener);
                    sdkListener.onServiceStateChanged(service.getServiceState());
                } catch (Exception ex) {
                    // A failure here is only logged; internalState stays connected and the binder
                    // stays stored.
                    Log.printStackTrace(ex);
                }
            } else {
                Log.addLog(TAG, ": onConnected: invalid state!");
            }
        } catch (Throwable thr) {
            Log.printStackTrace(thr);
        }
    }

    /** @hide See IOblafenService.restartProvisioningAfterDeprovision. */
    public void restartProvisioningAfterDeprovision(String clientletId) {
        try {
            // Unlike the queries, commands surface a RemoteException to the caller as an unchecked
            // RuntimeException.
            oblafenServiceBinder.restartProvisioningAfterDeprovision(clientletId);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    /** See IOblafenService.retryProvisioning. */
    public void retryProvisioning(String clientletId) {
        try {
            oblafenServiceBinder.retryProvisioning(clientletId);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    /** See IOblafenService.retryProvisioningWithCredentials. */
    public void retryProvisioningWithCredentials(String clientletId, String userId,
                                                 String password, String pin) {
        try {
            oblafenServiceBinder.retryProvisioningWithCredentials(clientletId, userId, password, pin);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    /** @hide See IOblafenService.retryProvisioningWithPinForgotten. */
    public void retryProvisioningWithPinForgotten(String clientletId)
    {
        try {
            oblafenServiceBinder.retryProvisioningWithPinForgotten(clientletId);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    /** See IOblafenService.retryRegistration. */
    public void retryRegistration() {
        try {
            oblafenServiceBinder.retryRegistration();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    /** See IOblafenService.retryStartup. */
    public void retryStartup() {
        try {
            oblafenServiceBinder.retryStartup();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    /** @hide See IOblafenService.startAppForeground. */
    public void startAppForeground(int notificationId, Notification notification) {
        try {
            oblafenServiceBinder.startAppForeground(notificationId, notification);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    /** @hide See IOblafenService.stopAppForeground. */
    public void stopAppForeground() {
        try {
            oblafenServiceBinder.stopAppForeground();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    /** See IOblafenService.stopService. */
    public synchronized void stopService() {
        Log.addLog(TAG, ": stopService");
        // setPackage limits the stop intent to this app's own package.
        Intent intent = new Intent(context,
                                          oblafenServiceClass);
        intent.setPackage(context.getPackageName());

        context.stopService(intent);
    }

    /** @hide See IOblafenService.triggerRegistration. */
    public boolean triggerRegistration() {
        try {
            return oblafenServiceBinder.triggerRegistration();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    /** @hide See IOblafenService.triggerUnregistration. */
    public boolean triggerUnregistration() {
        try {
            return oblafenServiceBinder.triggerUnregistration();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Clears every cached remote reference; the ServiceConnection is kept, as its binding stays
     * until unbind.
     */
    private synchronized void onDisconnected() {
        Log.addLog(TAG, ": onServiceDisconnected");

        // Both cached references are cleared, so after a reconnect getOblafenManager fetches and
        // wraps a new remote manager.
        oblafenServiceBinder = null;
        oblafenManager = null;

        // Immediately notify the users that they are disconnected.
        if (this.listener != null && !checkState(INTERNAL_STATE_DISCONNECTED)) {
            this.listener.onServiceDisconnected();
        }
        internalState = INTERNAL_STATE_DISCONNECTED;
    }

    /** See IOblafenService.unbind. */
    public synchronized void unbind() {
        Log.addLog(TAG, ": unbind");
        if (oblafenServiceBinder != null) {
            try {
                // Detaching sdkListener stops the remote service from calling back into this
                // process; a dead object here only means the service is already gone.
                oblafenServiceBinder.setListener(null);
            } catch (DeadObjectException dObj) {
                Log.addLog(TAG, ": unbind: DeadObjectException");
            } catch (RemoteException remote) {
                Log.addLog(TAG, ": unbind: RemoteException");
            }
        }
        // Clears the state without calling listener.onServiceDisconnected, unlike onDisconnected.
        oblafenServiceBinder = null;
        internalState = INTERNAL_STATE_DISCONNECTED;
        // Android matches a binding by its ServiceConnection, so this must be the same instance
        // that was passed to bindService.
        context.unbindService(getServiceConnection());
    }

    public void unbindFromService() {
        Log.addLog(TAG, ": unbindFromService");
        // Android stops a started service only once stopService has been called and no clients
        // remain bound, so unbinding first and then stopping lets the service shut down.
        unbind();
        stopService();
    }

    /**
     * Android delivers these callbacks on the main thread; each one only forwards to the outer
     * instance's synchronized handlers.
     */
    public class ServiceConnectionImpl implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.addLog(TAG, ": onServiceConnected Service");

            // asInterface wraps the raw IBinder in the generated interface, which lets onConnected
            // make typed remote calls.
            OblafenServiceBinder.this.onConnected(IOblafenService.Stub.asInterface(service));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.addLog(TAG, ": onServiceDisconnected Service");

            // Android calls this when the service process dies but keeps the binding, so a later
            // onServiceConnected can reach onConnected again because the state is now
            // disconnected.
            OblafenServiceBinder.this.onDisconnected();
        }
    }

    /**
     * Single instance that onConnected registers with the remote service and unbind removes again.
     */
    protected final OblafenServiceListenerInternalImpl sdkListener =
            new OblafenServiceListenerInternalImpl();

    /**
     * Remote callbacks arrive on binder threads and go through no lock on the outer instance
     * before they reach the app listener.
     */
    private class OblafenServiceListenerInternalImpl extends IOblafenServiceListener.Stub {

        @Override
        public void onServiceFailed(int serviceFaultId, String serviceFaultInfo) {
            Log.add(TAG, ": onServiceFailed: faultId=" + serviceFaultId
                    + ", faultInfo=" + serviceFaultInfo);
            // listener is read once into a local, so the null check and the call use the same
            // reference even if the field changes meanwhile.
            OblafenServiceListener serviceListener = listener;
            if (serviceListener != null) {
                // The int fault code from the remote side is mapped with ServiceFault.valueOf
                // before the app listener sees it.
                serviceListener.onServiceFailed(ServiceFault.valueOf(serviceFaultId),
                        serviceFaultInfo);
            }
        }

        @Override
        public void onServiceStateChanged(int serviceState) {
            Log.add(TAG, ": onServiceStateChanged: serviceState=" + serviceState);
            OblafenServiceListener serviceListener = listener;
            if (serviceListener != null) {
                // The int state code is mapped with ServiceState.valueOf, the same mapping
                // getServiceState uses.
                serviceListener.onServiceStateChanged(ServiceState.valueOf(serviceState));
            }
        }
    }

}
