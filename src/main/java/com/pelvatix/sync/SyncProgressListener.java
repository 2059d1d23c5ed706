/*
 * Defines the callbacks that SyncClient forwards from the sync service: start, completion,
 * failure, progress and IMAP connection changes. The SYNC_CONNECTION_TYPE_ constants name values
 * for syncConnectionType. SyncClient never passes error code 9499 to onSyncFailure.
 */
package com.pelvatix.sync;

public interface SyncProgressListener {

    public static final int SYNC_CONNECTION_TYPE_FULLSYNC = 0x0;
    public static final int SYNC_CONNECTION_TYPE_FETCH = 0x1;
    public static final int SYNC_CONNECTION_TYPE_APPEND = 0x2;
    public static final int SYNC_CONNECTION_TYPE_FETCH_ATTACHMENT = 0x3;

    public void onSyncStarted(int syncConnectionType);

    public void onSyncCompleted(int syncConnectionType);

    public void onSyncFailure(int errorCode);

    public void onSyncProgressUpdate(int itemAction, int progress,
                                     int totalSteps);

    /**
     * @param isUp the boolean param gives the status of the IMAP Connection
     */
    public void onIMAPConnectionStatusChanged(boolean isUp);

}
