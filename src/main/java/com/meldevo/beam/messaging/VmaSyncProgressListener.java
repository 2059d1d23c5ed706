/*
 * Keeps the message history controller's syncing flag in step with the sync service. The flag goes
 * true only when a full sync starts, and is cleared when a full sync completes or any sync fails.
 * Every completed sync of any type also reloads conversations.
 */
package com.meldevo.beam.messaging;

import com.meldevo.beam.controllers.MessageHistoryController;
import com.meldevo.utils.Log;

import oblafen.vma.VmaSyncListener;
import oblafen.vma.VmaSyncType;

public class VmaSyncProgressListener implements VmaSyncListener {

    private static final String TAG = "VerizonSyncProgressServiceListener";

    @Override
    public void onSyncStarted(VmaSyncType status) {
        Log.addLog(TAG, ": onSyncStarted: status= ", status);
        if(VmaSyncType.SYNC_CONNECTION_TYPE_FULLSYNC == status) {
            MessageHistoryController.getInstance().setMessageSyncing(true);
        }
    }

    @Override
    public void onSyncProgressUpdate(int status, int progress, int count) {
        Log.addLog(TAG, ": onSyncProgressUpdate: status:" + status + " progress:" + progress + " count:" + count);
    }

    @Override
    public void onSyncFailure(int errorCode) {
        Log.addLog(TAG, ": onSyncFailure: errorCode=" + errorCode);
        // Cleared regardless of sync type, since the failure callback carries only an error code.
        MessageHistoryController.getInstance().setMessageSyncing(false);
    }

    @Override
    public void onSyncCompleted(VmaSyncType status) {
        Log.addLog(TAG, ": onSyncCompleted: syncType=", status);
        if(VmaSyncType.SYNC_CONNECTION_TYPE_FULLSYNC == status) {
            MessageHistoryController.getInstance().setMessageSyncing(false);
        }

        MessageHistoryController.getInstance().reloadConversations(false);

    }
}
