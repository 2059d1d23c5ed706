/*
 * Forwards the sync client's progress callbacks to registered VmaSyncListeners and triggers
 * message sync once the number is provisioned. init must run before doSync does anything, because
 * it fetches the SyncClient and registers this object for its callbacks. Each callback iterates a
 * snapshot of the listeners and drops any listener that throws. hasSyncError is set by a failure
 * and cleared at each start and completion; it decides whether a completed sync marks the first
 * sync as done in preferences.
 */
package com.meldevo.messaging.controller;

import android.content.Context;

import com.meldevo.utils.Log;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.sync.SyncClient;
import com.pelvatix.sync.SyncProgressListener;

import java.util.ArrayList;
import java.util.List;

import oblafen.settings.PreferencesController;
import oblafen.vma.VmaSyncListener;
import oblafen.vma.VmaSyncType;

public class VmaSyncController implements SyncProgressListener
{
    private static final String TAG = "VmaSyncController";
    private SyncClient syncClient;
    private boolean isInit;
    private boolean hasSyncError;

    /**
     * Listeners in registration order without duplicates; callbacks iterate a copy, so removal
     * during dispatch is allowed.
     */
    private List<VmaSyncListener> listeners;
    
    private Context context;
    private VmaProvisioningController vmaProvisioningController;

    public VmaSyncController(Context context, VmaProvisioningController vmaProvisioningController)
    {
        isInit = false;
        hasSyncError = false;
        this.context = context;
        this.vmaProvisioningController = vmaProvisioningController;
        listeners = new ArrayList<>();
    }

    /**
     * Returns a snapshot array so callbacks can remove a listener mid-loop without disturbing the
     * iteration.
     */
    private VmaSyncListener[] getListeners()
    {
        return listeners.toArray(new VmaSyncListener[0]);
    }

    public void addSyncListener(VmaSyncListener newListener)
    {
        Log.add(TAG, ": addSyncListener: listener=", newListener);
        if (!listeners.contains(newListener))
        {
            listeners.add(newListener);
        }
    }

    public void doSync()
    {
        Log.add(TAG, ": doSync");
        // Runs on a new thread and does nothing unless settings exist, the number is provisioned,
        // and init has supplied a sync client with a sync manager; any exception is logged and
        // dropped.
        new Thread(()->
        {
            try
            {
                ApplicationSettings settings = ApplicationSettings.getInstance(context);
                if (settings == null)
                {
                    Log.add(TAG, ": doSync: settings null");
                    return;
                }
                boolean isVMAProv = vmaProvisioningController.isVmaProvisioned();
                Log.add(TAG, ": doSync: isVMAProv=", isVMAProv, " syncClient=", syncClient);
                if (isVMAProv && syncClient != null && syncClient.getSyncManager() != null)
                {
                    Log.add(TAG, ": doSync: messaging sync activated");
                    syncClient.getSyncManager().doSync();
                }
            }
            catch (Exception e)
            {
                Log.printStackTrace(e);
            }
        }).start();
    }

    public void init()
    {
        Log.add(TAG, ": init");
        syncClient = SyncClient.getInstance(ApplicationSettings.getInstance(context));
        syncClient.setSyncProgressListener(this);
        isInit = true;
    }

    public boolean isFirstSyncCompleted()
    {
        // Defaults to true when the preference has never been written.
        boolean firstSyncCompleted = PreferencesController.getBooleanPreference(context, "USER_PREF_FIRST_VMA_SYNC_COMPLETED", true);
        Log.add(TAG, ": isFirstSyncCompleted=", firstSyncCompleted);
        return firstSyncCompleted;
    }

    public boolean isInit()
    {
        return isInit;
    }

    @Override
    public void onIMAPConnectionStatusChanged(boolean isConnected)
    {
        Log.add(TAG, ": onIMAPConnectionStatusChanged: isConnected=" + isConnected);
        // A lost IMAP connection triggers a fresh sync attempt.
        if (!isConnected)
        {
            doSync();
        }
    }

    @Override
    public void onSyncCompleted(int status)
    {
        Log.add(TAG, ": onSyncCompleted: responseCode=", status, "hasSyncError=", hasSyncError);
        VmaSyncType vmaSyncType = VmaSyncType.valueOf(status);
        for (VmaSyncListener listener : getListeners())
        {
            try
            {
                listener.onSyncCompleted(vmaSyncType);
            }
            catch (Exception e)
            {
                Log.printStackTrace(e);
                removeSyncListener(listener);
            }
        }

        // Only a run with no failure since its start marks the first sync as completed; the flag
        // is then reset for the next run.
        if (!hasSyncError) {
            PreferencesController.setPreference(context, "USER_PREF_FIRST_VMA_SYNC_COMPLETED", true);
        }
        hasSyncError = false;
    }

    @Override
    public void onSyncFailure(int errorCode)
    {
        Log.add(TAG, ": onSyncFailure: errorCode=" + errorCode);
        hasSyncError = true;
        VmaSyncListener[] listeners_ = getListeners();
        for (VmaSyncListener listener : listeners_)
        {
            try
            {
                listener.onSyncFailure(errorCode);
                
            }
            catch (Exception e)
            {
                Log.printStackTrace(e);
                removeSyncListener(listener);
            }
        }
    }

    @Override
    public void onSyncProgressUpdate(int total, int current, int imapState)
    {
        for (VmaSyncListener listener : getListeners())
        {
            try
            {
                listener.onSyncProgressUpdate(total, current, imapState);
            }
            catch (Exception e)
            {
                Log.printStackTrace(e);
                removeSyncListener(listener);
            }
        }
    }

    @Override
    public void onSyncStarted(int syncType)
    {
        Log.add(TAG, ": onSyncStarted: status=" + syncType);
        // Clears any error left from a previous run, so only failures in this run block the
        // first-sync mark.
        hasSyncError = false;
        VmaSyncType vmaSyncType = VmaSyncType.valueOf(syncType);
        VmaSyncListener[] listeners_ = getListeners();
        for (VmaSyncListener listener : listeners_)
        {
            try
            {
                listener.onSyncStarted(vmaSyncType);
            }
            catch (Exception e)
            {
                Log.printStackTrace(e);
                removeSyncListener(listener);
            }
        }
    }

    public void removeSyncListener(VmaSyncListener listener)
    {
        Log.add(TAG, ": removeSyncListener: listener=", listener);
        listeners.remove(listener);
    }
}
