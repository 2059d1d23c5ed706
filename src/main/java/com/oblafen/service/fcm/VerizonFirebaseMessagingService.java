/*
 * Receives Firebase Cloud Messaging callbacks and routes them into the app unless the
 * SETTING_DISABLE_PUSH_VERIZON preference is true. A message with a non-empty data map is turned
 * into a JSON string. If the map has a pushType key, only an action broadcast restricted to this
 * package is sent; otherwise the JSON goes first to OblafenController.handlePushNotification and
 * then out as an extra in a package-restricted broadcast. A new token is saved under
 * USER_PREF_FCM_TOKEN and handed to the controller as PushNotification.Token, or the stored token
 * is set to null while push is disabled.
 */
package com.oblafen.service.fcm;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import oblafen.settings.PreferencesController;

import org.json.JSONObject;

public class VerizonFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.add("VerizonFirebaseMessagingService", ": onMessageReceived: remoteMessage=" + remoteMessage);

        // The superclass is called before the disabled and null checks, so it sees every message,
        // including ones this service then drops.
        super.onMessageReceived(remoteMessage);
        boolean isVerizonPushDisabled = PreferencesController.getBooleanPreference(this, "SETTING_DISABLE_PUSH_VERIZON", false);
        Log.add("VerizonFirebaseMessagingService", ": onMessageReceived: isVerizonPushDisabled= " + isVerizonPushDisabled);
        if (isVerizonPushDisabled) {
            return ;
        }
        // A null message is rejected only here, after it has already been logged and passed to the
        // superclass.
        if (remoteMessage == null) {
            return;
        }

        Log.add("VerizonFirebaseMessagingService", ": onMessageReceived: remoteMessage.getData()=", remoteMessage.getData());

        // Check if message contains a data payload.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            Log.add("VerizonFirebaseMessagingService", ": onMessageReceived: From: " + remoteMessage.getFrom());
            // The data map becomes a JSON object of string values, e.g. {pushType=sync} gives
            // {"pushType":"sync"}; a message with an empty data map never gets this far.
            final JSONObject jsonObj = new JSONObject(remoteMessage.getData());
            final String messageJson = jsonObj.toString();
            Log.add("VerizonFirebaseMessagingService", ": onMessageReceived: Message json: " + messageJson);

            // Only the presence of the pushType key decides the branch; its value is never read.
            boolean isFromVmaServer = jsonObj.has("pushType");
            Log.add("VerizonFirebaseMessagingService", ": onMessageReceived: isFromVmaServer=" + isFromVmaServer );
            if (isFromVmaServer) {
                Log.add("VerizonFirebaseMessagingService", ": onMessageReceived: VMA push, sync");
                final Intent newIntent = new Intent();
                newIntent.setAction("com.meldevo.sdk.ACTION_PUSH_NOTIFICATION_VMA");
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                newIntent.setPackage(getPackageName());
                sendBroadcast(newIntent);

            } else {
                Log.add("VerizonFirebaseMessagingService", ": onMessageReceived: VoIP push");
                // The controller is called with the payload before the broadcast is sent.
                OblafenController.handlePushNotification(getApplicationContext(), messageJson);
                final Intent newIntent = new Intent();
                newIntent.setAction("com.meldevo.sdk.ACTION_PUSH_NOTIFICATION_VOIP");
                newIntent.putExtra("com.meldevo.sdk.PUSH_NOTIFICATION_VOIP_EXTRA", messageJson);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                newIntent.setPackage(getPackageName());
                sendBroadcast(newIntent);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
        Log.add("VerizonFirebaseMessagingService", ": onMessageSent: Message sent data payload: " + msgId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNewToken(String token) {
        boolean isVerizonPushDisabled = PreferencesController.getBooleanPreference(this, "SETTING_DISABLE_PUSH_VERIZON", false);
        Log.add("VerizonFirebaseMessagingService", ": onTokenRefresh: isVerizonPushDisabled= " + isVerizonPushDisabled);
        if (isVerizonPushDisabled) {
            PreferencesController.setPreference(this, "USER_PREF_FCM_TOKEN", null);
            super.onNewToken(token);
        } else {
            // With push enabled the token is both stored and set in the controller config; unlike
            // the disabled branch, super.onNewToken is not called here.
            PreferencesController.setPreference(this, "USER_PREF_FCM_TOKEN", token);
            Log.add("VerizonFirebaseMessagingService", ": onTokenRefresh: Refreshed token=" + token);
            // Set Oblafen Client Push Notification Token.
            OblafenController.getInstance().setConfig("PushNotification.Token", token);

        }
    }
}
