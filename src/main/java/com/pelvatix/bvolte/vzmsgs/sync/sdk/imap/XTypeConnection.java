package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap;

import app.platform.common.util.logging.Log2;

import com.sun.mail.iap.ProtocolException;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncManager;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.IMAPConnectionListener;
import com.pelvatix.messaging.vzmsgs.AppSettings;

import java.io.IOException;

/**
 * The typing connection: sends the queued typing indications to the message store.
 */
public class XTypeConnection extends AbstractIMAPConnection {

    public XTypeConnection(AppSettings settings, SyncManager.IMAPConnectionManger connectionManger,
            IMAPConnectionListener listener) {
        super(IMAPConnectionType.XTYPE, settings, listener, false, connectionManger);
    }

    @Override
    public boolean hasPendingTask() {
        return !typingQueue.isEmpty();
    }

    @Override
    public int execute() throws IOException {
        try {
            sendXType();
        } catch (ProtocolException pe) {
            handelProtocolError(pe);
        }
        return 0;
    }

    @Override
    public boolean triggerSync() {
        return false;
    }

    /** A typing indication is only worth sending now: the ones not sent are dropped. */
    @Override
    protected void markPendingItemsAsFailed() {
        typingQueue.clear();
    }

    @Override
    protected void refreshConnection() {
        try {
            if (store != null && store.isConnected()) {
                store.capability();
            }
        } catch (ProtocolException pe) {
            handelProtocolError(pe);
        } catch (IOException e) {
            Log2.error(XTypeConnection.class, "refreshConnection", e);
        }
    }

    @Override
    protected void shutdown() {
        signout();
    }
}
