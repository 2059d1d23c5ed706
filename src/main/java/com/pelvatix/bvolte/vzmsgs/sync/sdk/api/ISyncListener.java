package com.pelvatix.bvolte.vzmsgs.sync.sdk.api;

import com.pelvatix.sync.SyncProgressListener;

//This interface provides sync related events to the observers registered by registering a listener
public interface ISyncListener extends SyncProgressListener, XtypeListener {
    /**
     * Sync state values reported to listeners; 0 means the state is not known.
     */
    public static final int SYNC_STATE_UNKNOWN = 0;

    public static final int SYNC_STATE_START = 1;

    public static final int SYNC_STATE_STOP = 2;

}
