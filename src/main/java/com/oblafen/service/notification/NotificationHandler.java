/*
 * Declares, without implementing, the notification operations the service needs: refreshing call,
 * call-park, voicemail and line notifications; taking the generators that build their intents;
 * controlling status bar colour; tracking notification channel status through listeners; showing
 * and clearing per-thread message notifications; and starting or stopping a foreground service. A
 * concrete subclass decides how each operation is carried out.
 */
package com.oblafen.service.notification;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.ColorRes;

import oblafen.notification.IncomingCallNotificationIntentGenerator;
import oblafen.notification.MessageNotificationIntentGenerator;
import oblafen.notification.MissCallNotificationIntentGenerator;
import oblafen.notification.NotificationChannelStatusListener;
import oblafen.notification.SharedSessionNotificationIntentGenerator;
import oblafen.notification.VerizonLineNotificationIntentGenerator;
import oblafen.notification.VoicemailNotificationIntentGenerator;

public abstract class NotificationHandler
{
	// Refresh notifications
	public abstract void refreshMissedCallNotification(Context context);
	public abstract void refreshIncomingCallNotification(Context context);
	public abstract void refreshCallParkStatusNotification(Context context);
	/**
	 * The count and call id are passed straight to the subclass, which decides how they appear in
	 * the voicemail notification.
	 */
	public abstract void refreshVoicemailNotification(Context context, int numberOfNewMessages, int callId);
	public abstract void clearMissedCallNotification(Context context);
	public abstract void refreshVerizonLineNotifications(Context context);
	
	// Set notification intent generators
	public abstract void setMissCallNotificationIntentGenerator (MissCallNotificationIntentGenerator generator);
	public abstract void setIncomingCallNotificationIntentGenerator (IncomingCallNotificationIntentGenerator generator);
 	public abstract void setVoicemailNotificationIntentGenerator (VoicemailNotificationIntentGenerator generator);
 	public abstract void setVerizonLineNotificationIntentGenerator (VerizonLineNotificationIntentGenerator generator);
	// Set services and status bar colors
	public abstract void setEnableCallStatusBarColor(boolean isEnableCallStatusBarColor);
	/**
	 * Takes a colour resource id, as the annotation marks it, and not a packed colour value.
	 */
	public abstract void setDefaultStatusBarColor(@ColorRes int defaultStatusBarColor);
	public abstract void verifyNotificationChannelStatus();
	/**
	 * Listeners added here are meant to be taken off again with the matching remove method.
	 */
	public abstract void addNotificationChannelStatusListener(NotificationChannelStatusListener listener);
	public abstract void removeNotificationChannelStatusListener(NotificationChannelStatusListener listener);

	// Messages
	public abstract void showNewMessagesNotification(Context context, long msgThreadId, boolean doNotificationSound);
	public abstract void clearNewMessagesNotification(Context context, long msgThreadId);
	public abstract void setMessageNotificationIntentGenerator(MessageNotificationIntentGenerator generator);
	public abstract void setSharedSessionNotificationIntentGenerator(SharedSessionNotificationIntentGenerator generator);

	// Foreground service
	public abstract void startForegroundService(int foregroundId, Notification notification);
	public abstract void stopForegroundService(int foregroundId);
}
