/*
 * Coordinates the service lifecycle for one or more clients. A single startup task moves the
 * shared service state from not ready to initializing to ready; on success, provisioning tasks
 * start for each activated MDN entry or for one fallback client. A provisioning success can chain
 * into a registration task, and a registration failure that asks for provisioning loops back to
 * it; PRID observer tasks run on request. Task callbacks write per-client results into a shared
 * GlobalServiceStatus that the query methods read, and state changes and failures are pushed to
 * registered listeners. createInstance must be followed by initialize before any task runs, since
 * tasks are executed only once the thread pool exists.
 */
package com.oblafen.service;

import static oblafen.ServiceState.STATE_INITIALIZING;
import static oblafen.ServiceState.STATE_NOT_READY;
import static oblafen.ServiceState.STATE_READY;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;

import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.oblafen.service.settings.SettingsController2;
import com.oblafen.service.startup.ProvisioningTask;
import com.oblafen.service.startup.PridObserverTask;
import com.oblafen.service.startup.RegistrationTask;
import com.oblafen.service.startup.StartupTask;
import com.oblafen.service.threading.PausableThreadPoolExecutor;
import com.oblafen.service.threading.PriorityThreadFactory;

import oblafen.IOblafenService;
import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.OblafenManager;
import oblafen.ProvisioningFault;
import oblafen.ServiceFault;
import oblafen.ServiceState;
import oblafen.multimdn.MDNActivationState;
import oblafen.multimdn.MDNEntry;
import oblafen.multimdn.MDNState;
import oblafen.multimdn.db.MultiMdnDBFacade;
import oblafen.service.GlobalServiceStatus;
import oblafen.service.ProvisioningStatus;
import oblafen.service.RegistrationStatus;
import oblafen.service.ServiceStateListener;
import oblafen.service.StartupStatus;
import oblafen.service.controllers.OblafenController;
import oblafen.settings.NetworkConfig;
import oblafen.settings.PreferencesController;
import oblafen.utils.ClientVersion;

/**
 * Singleton coordinator for the startup, provisioning, registration and PRID-observer tasks, with
 * one task of each kind per client id. It also keeps the per-client status that the IOblafenService
 * getters report.
 */
public class OblafenServiceController implements IOblafenService, StartupTask.StartupListener, RegistrationTask.RegistrationCallback,
        PridObserverTask.Listener{
    /**
     * Replaced by each createInstance call and null before the first one and after release; while
     * it is null, getInstance returns null and isServiceStateAtLeast reports false.
     */
    private static OblafenServiceController instance;
    private static String LOG_TAG = "OblafenServiceController";

    private MultiMdnDBFacade mdnDatabase;
    private Context context;
    private OblafenService service;
    private PausableThreadPoolExecutor threadPool;
    private StartupTask startupTask;
    private NetworkConfig networkConfig;
    private ServiceEventBroadcaster startupSequence;
    /**
     * Changed through setServiceState, which notifies listeners, except in release and
     * restartProvisioningAfterDeprovision, which assign it directly and so notify no listener.
     */
    private ServiceState serviceState;
    /**
     * Holds the per-client provisioning and registration results plus the single startup result;
     * retryStartup and release clear it.
     */
    private GlobalServiceStatus status;
    /**
     * A key mapped to null means that client's task went through a cancel call. A key that still
     * maps to a task may hold one that has already completed, because provisioning tasks are not
     * cancelled on success.
     */
    private HashMap<String, ProvisioningTask> provisioningTasks;
    private HashMap<String, RegistrationTask> registrationTasks;
    private HashMap<String, PridObserverTask> pridObserverTasks;

    /**
     * Guarded by the instance monitor in addListener, removeListener and getListenerArray.
     */
    private final ArrayList<ServiceStateListener> listeners = new ArrayList(3);

    /**
     * Starts in STATE_NOT_READY with empty task maps; no thread pool exists until initialize runs.
     */
    private OblafenServiceController(Context appContext, OblafenService oblafenService){
      serviceState = STATE_NOT_READY;
      status = new GlobalServiceStatus();
      provisioningTasks = new HashMap<>();
      registrationTasks = new HashMap<>();
      pridObserverTasks = new HashMap<>();

      service = oblafenService;
      context = appContext;
      mdnDatabase = new MultiMdnDBFacade(appContext);

    }

    /**
     * Aborts the client's observer and keeps the key with a null value rather than removing it, so
     * later get calls see no task for the client; an absent or already null entry is left
     * untouched.
     */
    private void cancelPridObserverTask(String oblafenClientId) {
        if(pridObserverTasks != null && pridObserverTasks.get(oblafenClientId) != null) {
            pridObserverTasks.get(oblafenClientId).abort();
            pridObserverTasks.put(oblafenClientId, null);
        }
    }

    /**
     * Uses the same abort-and-null pattern; the provisioning result already stored in status is
     * not touched here.
     */
    private void cancelProvisioningTask(String oblafenClientId) {
        if(provisioningTasks != null && provisioningTasks.get(oblafenClientId) != null) {
            provisioningTasks.get(oblafenClientId).abort();
            provisioningTasks.put(oblafenClientId, null);
        }
    }

    /**
     * Callers must read the task's fault fields before calling this, since afterwards the map
     * returns null for the client.
     */
    private void cancelRegistrationTask(String oblafenClientId) {
        if(registrationTasks != null && registrationTasks.get(oblafenClientId) != null) {
            registrationTasks.get(oblafenClientId).abort();
            registrationTasks.put(oblafenClientId, null);
        }
    }

    /**
     * Releasing the old controller aborts its tasks and shuts down its pool before the new one is
     * built. The new controller is not initialized here, so initialize must still be called.
     */
    public static synchronized void createInstance(Context context, OblafenService service) {
        Log.add(LOG_TAG, ": createInstance: appContext=" + context + ", service=" + service);
        if(instance != null) {
            instance.release();
        }

        instance = new OblafenServiceController(context, service);
    }


    /**
     * Iterates a snapshot, so listeners may add or remove themselves during the callback; an
     * exception from one listener is logged and the remaining listeners are still called.
     */
    private void fireOnServiceFailed(ServiceFault serviceFault, String serviceFaultInfo) {
        for(ServiceStateListener listener : getListenerArray()) {
            try {
                listener.onServiceFailed(serviceFault, serviceFaultInfo);
            }
            catch(Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    public static OblafenServiceController getInstance() {
        return instance;
    }

    /**
     * Copies the list under the lock so the firing methods can iterate without holding it.
     */
    private synchronized ServiceStateListener[] getListenerArray() {
        return listeners.toArray(new ServiceStateListener[0]);
    }
    /**
     * Leaves the ordering of states to ServiceState.isAtLeast; with no instance it answers false
     * for every state.
     */
    public static boolean isServiceStateAtLeast(ServiceState serviceState) {
        return instance != null? instance.serviceState.isAtLeast(serviceState) : false;
    }

    /**
     * Copies the two Cap settings from the manager config into preferences. A null value leaves
     * the stored preference unchanged, and any exception is logged so it cannot propagate out of
     * onSucceeded.
     */
    private void saveCapConfig() {
        try {
            String baseUrl = getOblafenManager().getConfig("Cap.BaseUrl");
            String apiVersion = getOblafenManager().getConfig("Cap.ApiVersion");
            if (baseUrl != null){
                PreferencesController.setPreference(context, "Cap.BaseUrl", baseUrl);
            }

            if (apiVersion != null){
                PreferencesController.setPreference(context, "Cap.ApiVersion", apiVersion);
            }

        }catch (Exception e){
            Log.printStackTrace(e);
        }
    }

    /**
     * Compares codes and fires only on a real change: READY followed by READY notifies nobody,
     * while NOT_READY to INITIALIZING fires once.
     */
    private void setServiceState(ServiceState state) {
        Log.addLog(LOG_TAG, ": setServiceState: old serviceState=", serviceState, ", new serviceState=", state);
        if(state.code != serviceState.code) {
            serviceState = state;
            fireOnServiceStateChanged(state);
        }
    }
    /**
     * Each start method follows the same order. It drops the old task, then stores the new one
     * before executing it so callbacks from the pool can find it, and executes only if initialize
     * has built the pool; otherwise the task stays in the map without running.
     */
    private void startPridObserverTask(String oblafenClientId) {
        Log.add(LOG_TAG, ": startPridObserverTask: oblafenClientId=", oblafenClientId);
        cancelPridObserverTask(oblafenClientId);

        PridObserverTask task = new PridObserverTask(context, oblafenClientId, this);
        pridObserverTasks.put(oblafenClientId, task);
        if(threadPool != null) {
            threadPool.execute(task);
        }
    }

    /**
     * Removing the old result first makes getProvisioningStatus and isProvisioned report no result
     * until the new task calls back. A null credentials argument is passed through unchanged.
     */
    private void startProvisioningTask(String oblafenClientId, ProvisioningTask.Credentials credentials) {
        Log.addLog(LOG_TAG, ": startProvisioningTask: oblafenClientId=", oblafenClientId);
        status.provisioningStatusMap.remove(oblafenClientId);
        cancelProvisioningTask(oblafenClientId);

        ProvisioningTask task = new ProvisioningTask(context, oblafenClientId, networkConfig, credentials, this);
        provisioningTasks.put(oblafenClientId, task);
        if(threadPool != null) {
            threadPool.execute(task);
        }
    }

    /**
     * Unlike provisioning, this keeps the previous registration result until the new task reports.
     */
    private void startRegistrationTask(String oblafenClientId) {
            Log.add(LOG_TAG, ": startRegistrationTask: oblafenClientId=", oblafenClientId);
            cancelRegistrationTask(oblafenClientId);

            RegistrationTask task = new RegistrationTask(context, oblafenClientId, this);
            registrationTasks.put(oblafenClientId, task);
            if(threadPool != null) {
                threadPool.execute(task);
            }
        }
    /**
     * Saves the broadcaster that every later StartupTask receives, including those from
     * retryStartup; the start itself is ignored unless the state is STATE_NOT_READY.
     */
    synchronized void  startStartupSequence(ServiceEventBroadcaster sequence) {
        Log.add(LOG_TAG,  ": startStartupSequence: serviceState=", this.serviceState);

        startupSequence = sequence;
        startStartupTask();
    }
    /**
     * Returns true when at least one provisioning task was started. With an id, a stored complete
     * result blocks a rerun and returns false, while an incomplete or missing result starts a
     * task. With a null or empty id, each ACTIVATED MDN entry without a live task entry is
     * provisioned. For example, take two activated entries, one whose earlier task failed (its key
     * now null) and one that succeeded (its task still stored): only one task starts.
     */
    public synchronized boolean triggerProvisioning(String oblafenClientId, ProvisioningTask.Credentials credentials) {
        Log.add(LOG_TAG, ": triggerProvisioning: oblafenClientId=", oblafenClientId);
        if (!TextUtils.isEmpty(oblafenClientId)) {
            ProvisioningStatus provisioningStatus = status.provisioningStatusMap.get(oblafenClientId);
            Log.add(LOG_TAG, ": triggerProvisioning: provisioningStatus=", provisioningStatus);
            if (provisioningStatus != null) {
                if (provisioningStatus.isProvisioningComplete) {
                    Log.add(LOG_TAG, ": triggerProvisioning: provisioningStatus prov completed");
                    return false;
                } else {
                    Log.add(LOG_TAG, ": triggerProvisioning: provisioningStatus prov not completed");
                    startProvisioningTask(oblafenClientId, credentials);
                    return true;
                }
            } else {
                startProvisioningTask(oblafenClientId, credentials);
                return true;
            }
        } else {
            boolean result = false;
            ArrayList<MDNEntry> entries = mdnDatabase.getAllMDNEntry();
            for (MDNEntry entry : entries) {
                if(entry.getActivationState() == MDNActivationState.ACTIVATED && provisioningTasks.get(entry.getOblafenClientUUID()) == null) {
                    Log.add(LOG_TAG, ": triggerProvisioning: entry.oblafenClientUUID=", entry.getOblafenClientUUID());
                    startProvisioningTask(entry.getOblafenClientUUID(), credentials);
                    result = true;
                }
            }
            return result;
        }
    }

    /**
     * Synchronized with the start path so the abort and the reset to null happen together; does
     * nothing when no task exists.
     */
    private synchronized void stopStartupTask() {
        Log.add(LOG_TAG, ": stopStartupTask");
        if(startupTask != null) {
            startupTask.abort();
            startupTask = null;
        }
    }
    /**
     * Marks the service ready before choosing clients, so listeners see STATE_READY even if no
     * provisioning starts. There are three paths. An empty MDN database provisions the manager's
     * current client. A database with activated entries provisions each of them and returns. A
     * database with entries but none activated adds a new client under a random UUID, with an
     * empty second argument, and provisions it. If either client lookup returns null, the method
     * ends without provisioning.
     */
    @Override
    public synchronized void onStartupComplete() {
        Log.add(LOG_TAG, ": onStartupSequenceSucceeded");
        setServiceState(STATE_READY);

        status.startupStatus = new StartupStatus();
        status.startupStatus.isStartupComplete = true;
        status.startupStatus.serviceFault = ServiceFault.FAULT_NONE;
        status.startupStatus.serviceFaultInfo = null;

        String oblafenClientId = null;
        ArrayList<MDNEntry> entries = mdnDatabase.getAllMDNEntry();
        if (entries == null || entries.isEmpty()){
            Log.add(LOG_TAG, ": onStartupSequenceSucceeded: original flow");
            OblafenClient oblafenClient = OblafenController.getCurrentOblafenClient();
            if (oblafenClient == null) {
                Log.add(LOG_TAG, ": onStartupSequenceSucceeded: original flow client issue");
                return;
            }
            oblafenClientId = oblafenClient.getOblafenClientId();
        }else {
            Log.add(LOG_TAG, ": onStartupSequenceSucceeded: entries.size=", entries.size());
            boolean hasAtLeastOneAccountActivated = false;
            ArrayList<MDNEntry> activeList = mdnDatabase.getAllMDNEntry();
            for (MDNEntry entry : activeList) {
                if (entry.getActivationState() == MDNActivationState.ACTIVATED){
                    startProvisioningTask(entry.getOblafenClientUUID(), null);
                    hasAtLeastOneAccountActivated = true;
                }
            }

            if (!hasAtLeastOneAccountActivated){
                Log.add(LOG_TAG, ": onStartupSequenceSucceeded: hasAtLeastOneAccountActivated=", hasAtLeastOneAccountActivated);
                OblafenClient manegedClient = getOblafenManager().addOblafenClient(UUID.randomUUID().toString(), "");
                if (manegedClient == null) {
                    Log.add(LOG_TAG, ": onStartupSequenceSucceeded: original flow client issue");
                    return;
                }
                oblafenClientId = manegedClient.getOblafenClientId();
            } else {
                return;
            }
        }

        // Reached only by the empty-database path and the no-activated-entry path; the activated
        // path has already returned.
        startProvisioningTask(oblafenClientId, null);
    }

    /**
     * A fault that asks for provisioning sends the client back through provisioning instead of
     * recording a failure, so no listener hears about it. Any other fault is stored as an
     * incomplete registration and reported to listeners.
     */
    @Override
    public void onFailed(String oblafenClientId, ServiceFault faultId, String faultInfo) {
        Log.add(LOG_TAG, ": onRegistrationFailed: oblafenClientId=", oblafenClientId, " faultId=", faultId);

        if(faultId == ServiceFault.FAULT_VZW_PROVISIONING_REQUIRED) {
            Log.add(LOG_TAG, ": onRegistrationFailed: restart provisioning task");
            cancelRegistrationTask(oblafenClientId);

            startProvisioningTask(oblafenClientId, null);
        }
        else {
            RegistrationStatus registrationStatus = new RegistrationStatus();
            registrationStatus.isRegistrationComplete = false;
            registrationStatus.serviceFault = faultId;
            registrationStatus.serviceFaultInfo = faultInfo;
            // The task's registration fault and SIP warning are copied before
            // cancelRegistrationTask nulls the map entry; after that they can no longer be read.
            if(registrationTasks != null && registrationTasks.get(oblafenClientId) != null) {
                registrationStatus.registrationFault = registrationTasks.get(oblafenClientId).registrationFault;
                registrationStatus.registrationFailedWarning = registrationTasks.get(oblafenClientId).sipWarningHeader;
            }
            status.registrationStatusMap.put(oblafenClientId, registrationStatus);
            cancelRegistrationTask(oblafenClientId);
            fireOnServiceFailed(registrationStatus.serviceFault,registrationStatus.serviceFaultInfo);
        }
    }

    @Override
    public void bindToService() {

    }

    /**
     * Stores a complete result and cancels the finished task. This leaves a null entry, so a later
     * triggerRegistration starts this client again if its MDN entry qualifies.
     */
    @Override
    public void onSucceeded(String oblafenClientId) {
        Log.add(LOG_TAG, ": onRegistrationSucceeded: oblafenClientId=", oblafenClientId);
        RegistrationStatus registrationStatus = new RegistrationStatus();
        registrationStatus.isRegistrationComplete = true;
        registrationStatus.serviceFault = ServiceFault.FAULT_NONE;
        registrationStatus.serviceFaultInfo = null;
        status.registrationStatusMap.put(oblafenClientId, registrationStatus);
        cancelRegistrationTask(oblafenClientId);
        saveCapConfig();
    }

    /**
     * Returns the state to STATE_NOT_READY, the only state from which startStartupTask runs again,
     * so retryStartup can restart startup.
     */
    @Override
    public void onStartupFailed(ServiceFault serviceFault, String faultInfo) {
        Log.add(LOG_TAG, ": onStartupSequenceFailed: serviceFault=",serviceFault, ", faultInfo=", faultInfo);

        setServiceState(STATE_NOT_READY);
        status.startupStatus = new StartupStatus();
        status.startupStatus.isStartupComplete = false;
        status.startupStatus.serviceFault = serviceFault;
        status.startupStatus.serviceFaultInfo = faultInfo;

        stopStartupTask();
        fireOnServiceFailed(serviceFault, faultInfo);
    }

    /**
     * The first argument is used as a client id for the lookup. Success asks the client for an
     * emergency address; failure reports a too-many-MDNs provisioning fault. Both outcomes are
     * dropped when no client has that id, and the cast requires the manager to return
     * OblafenClientImpl instances.
     */
    @Override
    public void onResult(String primaryImsi, boolean isSucess) {
        Log.add(LOG_TAG, ": onPridObservingDone: oblafenClientId=" + primaryImsi + ", isSuccess=" + isSucess);
        if (isSucess){
            OblafenClient oblafenClient = getOblafenManager().getOblafenClientById(primaryImsi);
            if (oblafenClient !=null){
                ((OblafenClientImpl)oblafenClient).onEmergencyAddressNeeded(0, "");
            }
        } else {
            OblafenClient oblafenClient = getOblafenManager().getOblafenClientById(primaryImsi);
            if (oblafenClient !=null){
                ((OblafenClientImpl)oblafenClient).onProvisioningFailed(ProvisioningFault.PROV_TOO_MANY_MDN_PROVISIONED.code, "Deprovisioning", "One user is already provisioned to this MDN", 0);
            }
        }
    }

    /**
     * Ignores null and duplicates, so each listener is notified at most once per event.
     */
    public synchronized void addListener(ServiceStateListener l) {
        Log.addLog(LOG_TAG, ": addListener: l=" , l);
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
            Log.addLog(LOG_TAG, ": addListener: listeners.size=", listeners.size());
        }
    }
    @Override
    public ClientVersion getClientVersion () { return null; }

    @Override
    public OblafenManager getOblafenManager() {
        return OblafenController.getOblafenManager();
    }

    /**
     * Returns null for a client with no stored result, including right after a new provisioning
     * task has been started for it.
     */
    @Override
    public ProvisioningStatus getProvisioningStatus(String oblafenClientId) {
        return status.provisioningStatusMap.get(oblafenClientId);
    }
    @Override
    public RegistrationStatus getRegistrationStatus(String oblafenClientId) {
        return status.registrationStatusMap.get(oblafenClientId);
    }

    @Override
    public ServiceFault getServiceFault(String oblafenClientId) {
        Log.add(LOG_TAG, ": getServiceFault: oblafenClientId=", oblafenClientId);
        return status.getServiceFault(oblafenClientId);
    }

    @Override
    public String getServiceFaultInfo(String oblafenClientId) {
        Log.add(LOG_TAG, ": getServiceFaultInfo: oblafenClientId=", oblafenClientId);
        return status.getServiceFaultInfo(oblafenClientId);
    }

    @Override
    public ServiceState getServiceState() {
        Log.add(LOG_TAG, ": getServiceState: serviceState=", serviceState);
        return serviceState;
    }
    @Override
    public StartupStatus getStartupStatus() {
            return status.startupStatus;
        }
    /**
     * Public, so code outside the controller can rebroadcast a state; it uses the same snapshot
     * and per-listener exception handling as fireOnServiceFailed.
     */
    public void fireOnServiceStateChanged(ServiceState state) {
        Log.addLog(LOG_TAG, ": fireOnServiceStateChanged: serviceState=", state);
        ServiceStateListener[] array = getListenerArray();
        Log.addLog(LOG_TAG, ": fireOnServiceStateChanged: array.length=", array.length);

        for(ServiceStateListener listener : array) {
            try {
                listener.onServiceStateChanged(state);
            }
            catch(Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * Answers true if any stored provisioning result is complete. Failing that, it also answers
     * true when the MDN database has entries but none are activated: three deactivated entries and
     * an empty status map still give true. An empty database with no complete result gives false.
     */
    @Override
    public boolean isAnyClientProvisioned() {
        Log.add(LOG_TAG, ": isAnyClientProvisioned");
        for(Map.Entry<String, ProvisioningStatus> statusEntry : status.provisioningStatusMap.entrySet()) {
            ProvisioningStatus provisioningStatus = statusEntry.getValue();
            Log.add(LOG_TAG, ": isAnyClientProvisioned: provisioningStatus=", provisioningStatus);
            if(provisioningStatus.isProvisioningComplete) {
                Log.add(LOG_TAG, ": isAnyClientProvisioned: true");
                return true;
            }
        }

        if (mdnDatabase.getAllMDNEntry().size() > 0 && mdnDatabase.getActivatedMdns().size() == 0){
            Log.add(LOG_TAG, ": isAnyClientProvisioned: multimdn: all clients are deactivated: still go in app");
            return true;
        }

        Log.add(LOG_TAG, ": isAnyClientProvisioned: false");
        return false;
    }

    /**
     * Reads only stored results, so a client whose registration task is still running counts as
     * not registered.
     */
    @Override
    public boolean isAnyClientRegistered() {
        Log.add(LOG_TAG, ": isAnyClientRegistered");
        for(Map.Entry<String, RegistrationStatus> statusEntry : status.registrationStatusMap.entrySet()) {
            RegistrationStatus registrationStatus = statusEntry.getValue();
            Log.add(LOG_TAG, ": isAnyClientRegistered: registrationStatus=", registrationStatus);
            if(registrationStatus.isRegistrationComplete) {
                Log.add(LOG_TAG, ": isAnyClientRegistered: true");
                return true;
            }
        }

        Log.add(LOG_TAG, ": isAnyClientRegistered: false");
        return false;
    }

    /**
     * A missing result and a failed result both give false.
     */
    @Override
    public boolean isProvisioned(String oblafenClientId) {
        ProvisioningStatus provisioningStatus = status.provisioningStatusMap.get(oblafenClientId);
        if(provisioningStatus != null) {
            return provisioningStatus.isProvisioningComplete;
        }
        return false;
    }

    @Override
    public boolean isRegistered(String oblafenClientId) {
        RegistrationStatus registrationStatus = status.registrationStatusMap.get(oblafenClientId);
        if(registrationStatus != null) {
            return registrationStatus.isRegistrationComplete;
        }
        return false;
    }

    @Override
    public boolean isServiceBound() {
        Log.add(LOG_TAG, ": isServiceBound: TRUE");
        return true;
    }

    /**
     * Scans at most 50 running services for one whose class name matches this service's class. It
     * returns true only if that match has the foreground flag; a match running in the background
     * is skipped and the scan continues.
     */
    @Override
    public boolean isServiceForeground() {
        Log.add(LOG_TAG, ": isServiceForeground");
        ActivityManager manager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo serviceInfo : manager.getRunningServices(50)) {

            if (serviceInfo.service.getClassName().equals(service.getClass().getName())) {
                Log.add(LOG_TAG, ": isServiceForeground: OblafenService is running, isForeground=", serviceInfo.foreground);
                if(serviceInfo.foreground) {
                    Log.add(LOG_TAG, ": isServiceForeground: true");
                    return  true;
                }
            }
        }

        Log.add(LOG_TAG, ": isServiceForeground: false");
        return false;
    }

    /**
     * Requires both a service reference, which release clears, and STATE_READY; STATE_INITIALIZING
     * gives false.
     */
    @Override
    public boolean isServiceReady() {
        if (service != null && serviceState == STATE_READY) {
            Log.addLog(LOG_TAG, ": isOblafenServiceReady: oblafenService running and ready");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Must run after createInstance and before startStartupSequence, because the start methods
     * skip execute while the pool is null. Resetting to NOT_READY notifies listeners only if the
     * state differed. The pool is built with one core thread, a maximum of 100, a bounded queue of
     * 100 and a keep-alive of Long.MAX_VALUE nanoseconds.
     */
    public void initialize() {
        Log.addLog(LOG_TAG,": init");

        setServiceState(STATE_NOT_READY);

        SettingsController2.init(context);
        OblafenController.createInstance(context);



        PriorityThreadFactory threadFactory = new PriorityThreadFactory(Thread.MAX_PRIORITY);
        ArrayBlockingQueue workQueue = new ArrayBlockingQueue(100);
        threadPool = new PausableThreadPoolExecutor(1, 100, Long.MAX_VALUE, TimeUnit.NANOSECONDS, workQueue, threadFactory);
    }

    /**
     * Restarts the observer for the client and aborts any earlier one; the outcome arrives through
     * onResult.
     */
    public void onPridObserverRequired(String oblafenClientId) {
        Log.add(LOG_TAG, ": onPridObserverRequired: oblafenClientId=" +oblafenClientId);
        startPridObserverTask(oblafenClientId);
    }

    /**
     * Builds the stored failure from the running task's fields before cancelling it, because
     * cancelProvisioningTask nulls the entry. Without a task, the result carries only the
     * isProvisioningComplete false set here. The reason argument is only logged.
     */
    public void onProvisioningFailed(String oblafenClientId, ProvisioningFault reason) {
        Log.add(LOG_TAG, ": onProvisioningFailed: oblafenClientId=", oblafenClientId);

        ProvisioningStatus provisioningStatus = new ProvisioningStatus();
        provisioningStatus.isProvisioningComplete = false;
        ProvisioningTask task = provisioningTasks.get(oblafenClientId);
        if(provisioningTasks != null && task != null) {
            provisioningStatus.provisioningFault = task.provisioningFault;
            provisioningStatus.provisioningErrorTitle = task.errorTitle;
            provisioningStatus.provisioningErrorMsg = task.technicalErrorMessage;
            provisioningStatus.serviceFault = task.serviceFault;
            provisioningStatus.serviceFaultInfo = task.clientMessage;
        }

        status.provisioningStatusMap.put(oblafenClientId, provisioningStatus);
        Log.add(LOG_TAG, ": onProvisioningFailed: reason=", reason, ", provisioningFault=" , provisioningStatus.provisioningFault,
                ", serviceFault=", provisioningStatus.serviceFault,", provisioningErrorTitle=", provisioningStatus.provisioningErrorTitle,
                ", provisioningErrorMsg=", provisioningStatus.provisioningErrorMsg, ", provisioningFaultInfo=", provisioningStatus.serviceFaultInfo);
        cancelProvisioningTask(oblafenClientId);
        fireOnServiceFailed(provisioningStatus.serviceFault, provisioningStatus.serviceFaultInfo);
    }

    /**
     * Stores a complete result but leaves the task in the map, so an empty-id triggerProvisioning
     * skips this client. Registration starts only for a client with an ENABLED MDN entry; a client
     * with no database entry, as in the empty-database startup path, gets no registration from
     * here.
     */
    public void onProvisioningSucceeded(String oblafenClientId) {
        Log.add(LOG_TAG, ": onProvisioningSucceeded: oblafenClientId=", oblafenClientId);
        ProvisioningStatus provisioningStatus = new ProvisioningStatus();
        provisioningStatus.provisioningErrorTitle = null;
        provisioningStatus.provisioningErrorMsg = null;
        provisioningStatus.isProvisioningComplete = true;
        provisioningStatus.serviceFault = ServiceFault.FAULT_NONE;
        provisioningStatus.serviceFaultInfo = null;
        status.provisioningStatusMap.put(oblafenClientId, provisioningStatus);
        MDNEntry entry = mdnDatabase.getMdnEntryByOblafenClientId(oblafenClientId);
        if (entry != null && entry.getState() == MDNState.ENABLED){
            startRegistrationTask(oblafenClientId);
        }
    }

    /**
     * Read when each provisioning task is created, so a change affects only tasks started
     * afterwards.
     */
    public void setNetworkConfig(NetworkConfig networkConfig) {
        this.networkConfig = networkConfig;
    }

    /**
     * Does nothing before initialize or after release, when the pool is null.
     */
    public void pauseThreadPool() {
        Log.addLog(LOG_TAG, ": pauseThreadPool");
        if(threadPool != null) {
            threadPool.pause2();
        }
    }

    /**
     * Assigns STATE_READY directly, so no listener is told of the change. Removing both stored
     * results makes the client read as neither provisioned nor registered until the new
     * provisioning task reports.
     */
    @Override
    public void restartProvisioningAfterDeprovision(String oblafenClientId) {

        Log.add(LOG_TAG, ": restartProvisioningAfterDeprovision: oblafenClientId=" +oblafenClientId);
        serviceState = STATE_READY;

        boolean resultProv;
        resultProv = status.provisioningStatusMap.remove(oblafenClientId) != null;
        boolean resultReg = status.registrationStatusMap.remove(oblafenClientId) != null;
        Log.add(LOG_TAG, ": restartProvisioningAfterDeprovision: oblafenClientId=" +oblafenClientId + ", resultProv=", resultProv,
                 ", resultReg=", resultReg);
        startProvisioningTask(oblafenClientId, null);
    }

    /**
     * The boolean from triggerProvisioning is dropped, so an already provisioned client is left
     * alone without notice; a null or empty id retries all activated entries.
     */
    @Override
    public void retryProvisioning(String oblafenClientId) {
        Log.addLog(LOG_TAG, ": retryProvisioning: oblafenClientId=", oblafenClientId);
        triggerProvisioning(oblafenClientId, null);
    }

    @Override
    public void retryProvisioningWithCredentials(String oblafenClientId, String username, String pwd, String updatedAuthUser) {
        Log.addLog(LOG_TAG, ": retryProvisioningWithCredentials: oblafenClientId=", oblafenClientId);
        ProvisioningTask.Credentials credentials = new ProvisioningTask.Credentials();
        credentials.username = username;
        credentials.password = pwd;
        credentials.authUser = updatedAuthUser;
        triggerProvisioning(oblafenClientId, credentials);
    }

    /**
     * A failure while deleting the provisioning database is logged, and provisioning is still
     * triggered.
     */
    @Override
    public void retryProvisioningWithPinForgotten(String oblafenClientId) {
        try{
            OblafenController.deleteProvisioningDb(context);
        }catch (Exception e){
            Log.printStackTrace(e);
        }
        triggerProvisioning(oblafenClientId, null);
    }

    @Override
    public void retryRegistration() {
        Log.addLog(LOG_TAG, ": retryRegistration");
        retryRegistrationInternal();
    }

    /**
     * Clears stored results and forces STATE_NOT_READY first, because startStartupTask does
     * nothing in any other state; the new task reuses the broadcaster saved by
     * startStartupSequence.
     */
    @Override
    public void retryStartup() {
        Log.addLog(LOG_TAG, ": retryStartup");

        status.clear();

        setServiceState(STATE_NOT_READY);



        startStartupTask();
    }

    /**
     * Clears listeners first, so any later fire reaches nobody. It then stops the pool, aborts the
     * startup task and every per-client task, and empties the maps. Finally it resets the static
     * instance, so getInstance returns null until createInstance runs again.
     */
    public void release() {
        Log.addLog(LOG_TAG, ": release");

        listeners.clear();
        status.clear();

        serviceState = STATE_NOT_READY;

        if(threadPool != null) {
            threadPool.shutdownNow();
        }

        stopStartupTask();

        // Cancelling only sets values to null and does not change the key set, so it does not
        // disturb the iteration; clear then drops the keys.
        for(Map.Entry<String, ProvisioningTask> entry : provisioningTasks.entrySet()) {
            cancelProvisioningTask(entry.getKey());
        }
        provisioningTasks.clear();

        for(Map.Entry<String, RegistrationTask> entry : registrationTasks.entrySet()) {
            cancelRegistrationTask(entry.getKey());
        }
        registrationTasks.clear();

        for(Map.Entry<String, PridObserverTask> entry : pridObserverTasks.entrySet()) {
            cancelPridObserverTask(entry.getKey());
        }
        pridObserverTasks.clear();

        context = null;
        service = null;
        threadPool = null;
        instance = null;
    }

    public synchronized void removeListener(ServiceStateListener l) {
        listeners.remove(l);
    }

    @Override
    public void startAppForeground(int notificationId, Notification notification) {
        Log.add(LOG_TAG, ": startAppForeground: notificationId=", notificationId);

        service.startForeground(notificationId, notification);
    }

    /**
     * Guarded by STATE_NOT_READY, so calls while initializing or ready are ignored. Moving to
     * STATE_INITIALIZING before the task is created keeps a second call from starting a duplicate.
     */
    private void startStartupTask() {
        Log.add(LOG_TAG, ": startStartupTask: serviceState=", this.serviceState);
        if(this.serviceState == ServiceState.STATE_NOT_READY) {
            setServiceState(STATE_INITIALIZING);
            stopStartupTask();

            startupTask = new StartupTask(context, startupSequence, this);
            Log.add(LOG_TAG, ": startStartupTask: threadPool=", threadPool);
            if(threadPool != null) {
               threadPool.execute(startupTask);
            }
        }
    }

    @Override
    public void stopAppForeground() {
        Log.add(LOG_TAG, ": stopAppForeground");

        service.stopForeground(true);
    }

    @Override
    public void stopService() {

    }

    /**
     * Starts registration for each MDN entry that is both ACTIVATED and ENABLED and has no live
     * task entry; a null entry left by a cancelled or completed registration counts as free.
     * Returns true if any task started, so an empty database gives false.
     */
    @Override
    public synchronized boolean triggerRegistration() {
        Log.add(LOG_TAG, ": triggerRegistration");
        boolean result = false;
        ArrayList<MDNEntry> entries = mdnDatabase.getAllMDNEntry();
        for (MDNEntry entry : entries) {
            if(entry.getActivationState() == MDNActivationState.ACTIVATED
                    && entry.getState() == MDNState.ENABLED
                    && registrationTasks.get(entry.getOblafenClientUUID()) == null) {

                Log.add(LOG_TAG, ": triggerRegistration: entry.oblafenClientUUID=", entry.getOblafenClientUUID());
                startRegistrationTask(entry.getOblafenClientUUID());
                result = true;
            }
        }
        return result;
    }

    /**
     * Cancels all registration tasks, then signs out every client. Each sign-out is recorded
     * through onFailed() as unregistered by the user, which also notifies listeners. A
     * OblafenException ends the loop and returns false.
     */
    @Override
    public synchronized boolean triggerUnregistration() {
        Log.addLog(LOG_TAG, ": triggerUnregistration");
        for(Map.Entry<String, RegistrationTask> entry : registrationTasks.entrySet()) {
           cancelRegistrationTask(entry.getKey());
        }

        try {
            String[] registeredClients = OblafenController.getOblafenClientIds();
            for (String id : registeredClients){
                OblafenClient oblafenClient = OblafenController.getOblafenClientById(id);
                oblafenClient.signOut();
                // Here onFailed takes its non-provisioning branch. Because the tasks were
                // cancelled above, it finds no task, and the stored status carries no registration
                // fault or SIP warning.
                onFailed(id, ServiceFault.FAULT_UNREGISTER_BY_USER, null);
            }
            return true;
        } catch (OblafenException e) {
            Log.printStackTrace(e);
        }

        return false;
    }

    /**
     * Does nothing before initialize or after release, when the pool is null.
     */
    public void resumeThreadPool() {
        Log.addLog(LOG_TAG, ": resumeThreadPool");
        if(threadPool != null) {
            threadPool.resume2();
        }
    }

    @Override
    public void unbind() {

    }

    @Override
    public void unbindFromService() {

    }

    /**
     * Returns triggerRegistration's result, which retryRegistration discards.
     */
    public boolean retryRegistrationInternal() {
        Log.addLog(LOG_TAG, ": retryRegistrationInternal");
        return triggerRegistration();
    }

}
