package com.pelvatix.messaging.vzmsgs;

import java.io.IOException;
import java.util.Date;

/**
 * Account calls of the message store service made over HTTP: subscription, push, auto reply and
 * gateway delivery. Each call answers the HTTP status or the service's result code.
 */
public interface VMAProvision {

    /**
     * Told of the outcome of a subscribe/unsubscribe/reconnect request.
     */
    public interface ProvisionStatusListener {
        void onProvisionStatus(int status);
    }

    public int isVMASubscriber(String mdn);

    public int deleteVMAAccount();

    public int registerPushTokenWithVMA(String token);

    public int enablePushNotification();

    public int disablePushNotification();

    public int enableAutoReply(String message, Date endDate);

    public int disableAutoReply();

    public int syncMessagingAssistantsSettings(boolean autoReply) throws IOException;

    public int cancelGatewayMsgDelivery(String from, String msgId, boolean isSms);
}
