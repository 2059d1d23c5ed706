/*
 * Public entry point for the SDK's notification features that forwards each call to a
 * NotificationManagerImpl supplied at construction. It covers foreground-service control and the
 * setters for the intent generators of each notification kind (line, missed call, incoming call,
 * message, shared session, voicemail). It also covers clearing and showing missed-call and message
 * notifications, channel-status listeners and status-bar color options. It keeps no state beyond
 * that delegate, so any call-order rules come from NotificationManagerImpl.
 */
package com.meldevo.sdk.managers.notification;

import android.app.Notification;
import android.content.Context;

import oblafen.notification.IncomingCallNotificationIntentGenerator;
import oblafen.notification.MessageNotificationIntentGenerator;
import oblafen.notification.MissCallNotificationIntentGenerator;
import oblafen.notification.NotificationChannelStatusListener;
import oblafen.notification.SharedSessionNotificationIntentGenerator;
import oblafen.notification.VerizonLineNotificationIntentGenerator;
import oblafen.notification.VoicemailNotificationIntentGenerator;

/**
 * This class will abstract/simplify the notification system
 */
public class NotificationManager {

    /**
     * The single delegate; it is never reassigned here, and the constructor does not check it, so
     * a null managerImpl makes each later call throw NullPointerException.
     */
    private NotificationManagerImpl notificationManager;

    public NotificationManager(NotificationManagerImpl managerImpl) {
        this.notificationManager = managerImpl;
    }

    /**
     * Pure pass-through of the id and notification to the delegate, with no checks of its own.
     */
    public void startForegroundService(int notificationId, Notification notification) {
        notificationManager.startForegroundService(notificationId, notification);
    }

    public void stopForegroundService(int notificationId) {
        notificationManager.stopForegroundService(notificationId);
    }

    //Verizon Line Notification
    public void setVerizonLineNotificationIntentGenerator(VerizonLineNotificationIntentGenerator verizonLineIntentGenerator) {
        this.notificationManager.setVerizonLineNotificationIntentGenerator(verizonLineIntentGenerator);
    }

    //Missed Call Notification
    public void setMissCallNotificationIntentGenerator(MissCallNotificationIntentGenerator callNotificationIntentGenerator) {
        this.notificationManager.setMissCallNotificationIntentGenerator(callNotificationIntentGenerator);
    }

    public void clearMissedCallNotification(Context context) {
        this.notificationManager.clearMissedCallNotification(context);
    }

    //Incoming Call Notification
    public void setIncomingCallNotificationIntentGenerator(IncomingCallNotificationIntentGenerator callNotificationIntentGenerator) {
        this.notificationManager.setIncomingCallNotificationIntentGenerator(callNotificationIntentGenerator);
    }


    //Message
    public void setMessageNotificationIntentGenerator(MessageNotificationIntentGenerator messageIntentGenerator) {
        this.notificationManager.setMessageNotificationIntentGenerator(messageIntentGenerator);
    }

    /**
     * conversationId picks which conversation's notification to clear; it is forwarded as is.
     */
    public void clearNewMessagesNotification(Context context, final long conversationId) {
        this.notificationManager.clearNewMessagesNotification(context, conversationId);
    }

    /**
     * The push flag is forwarded unchanged; how it changes what is shown is up to the delegate.
     */
    public void showNewMessagesNotification(Context context, final long conversationId, boolean isPushNotificationReceived) {
        this.notificationManager.showNewMessagesNotification(context, conversationId, isPushNotificationReceived);
    }

    //ShareSession
    public void setSharedSessionNotificationIntentGenerator(SharedSessionNotificationIntentGenerator generator) {
        this.notificationManager.setSharedSessionNotificationIntentGenerator(generator);
    }

    //Voicemail
    public void setVoicemailNotificationIntentGenerator(VoicemailNotificationIntentGenerator intentGenerator) {
        this.notificationManager.setVoicemailNotificationIntentGenerator(intentGenerator);
    }

    public void removeNotificationChannelStatusListener(NotificationChannelStatusListener listener) {
        notificationManager.removeNotificationChannelStatusListener(listener);
    }

    public void verifyNotificationChannelStatus() {
        notificationManager.verifyNotificationChannelStatus();
    }

    public void addNotificationChannelStatusListener(NotificationChannelStatusListener notificationChannelStatusListener) {
        notificationManager.addNotificationChannelStatusListener(notificationChannelStatusListener);
    }

    public void setDefaultStatusBarColor(int color) {
        notificationManager.setDefaultStatusBarColor(color);
    }

    public void setEnableCallStatusBarColor(boolean value) {
        notificationManager.setEnableCallStatusBarColor(value);
    }

    /**
     * The only method whose name does not mirror the delegate's: it calls
     * refreshIncomingCallRingMode with the fixed arguments true and false.
     */
    public void silenceIncomingCallNotification() {
        notificationManager.refreshIncomingCallRingMode(true, false);
    }


}
