package com.pelvatix.bvolte.vzmsgs.sync.sdk.api;

import com.pelvatix.messaging.vzmsgs.VMAProvision;

import java.util.Date;

/**
 * Client API to the sync engine and the broadcast action and extra names it uses; these strings
 * must match what senders and receivers expect.
 */
public interface ISyncClient {
    public String ACTION_VMA_SYNC = "vzm.sync.START";

    public String ACTION_SYNC_STATUS = "vzm.sync.STATUS";

    public String ACTION_SEND_XTYPE = "vzm.sync.XTYPE";

    public String ACTION_START_PROVISIONING = "vzm.provisioning.START";

    public String ACTION_XTYPE_RECEIVED = "vzm.sync.XTYPE.RECEIVED";

    public String ACTION_XTYPE_ABORT = "vzm.sync.XTYPE.CANCEL";

    // Listener register
    /**
     * Adds a status listener with syncclient. The client will receive updates on sync state on the
     * listener that is registered.
     *
     * @param listener
     *            - The implementation of ISyncListener from the client.
     *
     * @See ISyncListener
     *
     */
    void addStatusListener(ISyncListener listener);

    /**
     * Removes the registered listener.
     *
     * @param listener
     *            - registered instance of ISyncListener.
     */
    void removeStatusListener(ISyncListener listener);

    /**
     * Stops the sync initiated from the client without waiting for it's completion.
     */
    public void stop();

    /**
     * Extra keys are compared as exact strings, so the misspelled names and values must stay as
     * written.
     */
    public String EXTRA_ACTION = "x-action";

    /**
     * Extra that holds the xtype recipients when sent through sendbroadcast
     */
    public String EXTRA_XTYPE_RECEIPTIONS = "xtype_receiptions";

    /**
     * Extra that determines if typing event stopped.
     */
    public String EXTRA_XTYPING_OFF = "xtype_status";

    /**
     * Extra that holds XTYPE sender.
     */
    public String EXTRA_XTYPE_SENDER = "xtype_multiplereceiptions";

    /**
     * Extra that indicates the error code.
     */
    public String EXTRA_ERROR_CODE = "errorCode";

    /**
     * Client application ID that is assigned to the application when registered with GCM. This must
     * be updated with VMAService for receiving the push messages to any VMA device.
     */
    public static final String EXTRA_GCM_REGISTRATION_ID = "x-gcm-regId";

    /**
     * Code signifying that no wifi connection is present.
     */
    public static final int NO_WIFI_CONNECTION = 108;

    /**
     * Code signifying that no wifi or data connection is present.
     */
    public static final int NO_DATA_CONNECTION = 109;

    /**
     * The spelling "COMPELETED" is part of the public name; changing it breaks callers.
     */
    public static final int FULLSYNC_COMPELETED = 110;

    public static final int RESTORE_COMPELETED = 111;

    // Sync methods
    /**
     * Enables push notifications.
     */
    public void enablePushNotification();

    public boolean isConnectedToVMAService();

    /**
     * Used to pass the GCM Token to the messaging engine.
     */
    public void pushGCMToken();

    /**
     * Requests the messaging engine to begin a sync with the messaging network. On completion of
     * sync , success or failure of sync is notified through ISyncListener callbacks.
     *
     * @See addStatusListener
     */
    public void doSync();

    /**
     * Disables push notifications.
     */
    public void disablePushNotification();

    public void sendTypingEvent(TypingEvent event);

    public void reconnect(VMAProvision.ProvisionStatusListener handler);

    public void syncSettings();

    public boolean restoreOnline();

    /**
     * The returned int is a result code.
     */
    public int unsubscribe(VMAProvision.ProvisionStatusListener handler);

    public void subscribe(VMAProvision.ProvisionStatusListener handler);

    public int disconnect(VMAProvision.ProvisionStatusListener handler);

    public void onApplicationStatusChanged(boolean visible);

    public void sendSMS(long messageid);

    public void sendMMS(long messageid);

    public void fetchMMS(long messageid);

    public void enableAutoReply(String message, Date date);

    /**
     * lastTimeSeen is a timestamp, passed as a long.
     */
    public void disableAutoReply(final long lastTimeSeen);

    public void checkGiftingAvail();

    public void getStarbuckCode(long messageId);

    public void checkVolteUser();

}
