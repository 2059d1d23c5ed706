package com.pelvatix.bvolte.mms.util;

import app.platform.common.util.logging.Log2;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

/**
 * Download of incoming MMS: whether they are retrieved as soon as they are notified, and the
 * download state of a message in the message store.
 */
public class DownloadManager {

    /** Preference: retrieve MMS when they are notified. */
    public static final String AUTO_RETRIEVAL = "pref_key_mms_auto_retrieval";

    /** Download states (X-Mms-Retrieve-Status style values the retry scheduler hands in). */
    public static final int STATE_UNSTARTED = 128;
    public static final int STATE_DOWNLOADING = 129;
    public static final int STATE_TRANSIENT_FAILURE = 130;
    public static final int STATE_PERMANENT_FAILURE = 135;

    private static DownloadManager instance;

    private final Context context;

    private DownloadManager(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context.getApplicationContext());
        }
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DownloadManager not initialized");
        }
        return instance;
    }

    public boolean isAuto() {
        return Prefs.getBoolean(AUTO_RETRIEVAL, true);
    }

    /**
     * Sets the download state of the message of the (message store) uri; a failed download stays
     * available to be retrieved again unless the failure is permanent.
     */
    public void markState(Uri uri, int state, boolean updateThread) {
        MessageStatus status;
        switch (state) {
            case STATE_DOWNLOADING:
                status = MessageStatus.DOWNLOADING;
                break;
            case STATE_PERMANENT_FAILURE:
                status = MessageStatus.FAILED_RECEIVE;
                break;
            default:
                status = MessageStatus.AVAILABLE;
                break;
        }
        Log2.d(DownloadManager.class, "markState: " + uri + " state = " + state + " -> " + status);
        ApplicationSettings.getInstance(context).getMessageStore().setMessageStatus(ContentUris.parseId(uri),
                MessageType.MMS, null, status, updateThread, 0, 0, null, false, false, null, null);
    }
}
