package com.pelvatix.bvolte.vzmsgs.saverestore;

/**
 * Hears how a backup or restore goes. The restore status codes are those of
 * {@link BackupManagerImpl}.
 */
public interface BackUpStatusListener {

    /**
     * The task ended with this status code (also on success: the code then says done).
     */
    void onError(int errorCode);

    /**
     * @param threadID thread of the message last done
     * @param percentageCompletion 0 to 100
     */
    void progressUpdate(int threadID, int percentageCompletion);

    void taskCancelled();
}
