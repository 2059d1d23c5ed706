/*
 * Worker thread that prepares the incoming shared-session notification away from the main thread.
 * It takes the incoming session from SharedSessionManager, resolves the sender against the
 * contacts database and loads an avatar. It then builds the custom view and the accept and reject
 * intents, storing each in a field. A runnable posted to the main looper reads those fields and
 * asks NotificationManagerImpl to show the notification. When there is no incoming session,
 * nothing is shown.
 */
package com.meldevo.sdk.managers.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import com.meldevo.managers.InternalSDKManagers;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.R;
import com.meldevo.sdk.managers.sharedsession.SharedSessionManager;
import com.meldevo.sdk.receivers.SdkReceiver;
import com.meldevo.sharedsession.model.SessionInfo;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.Uri;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.notification.SharedSessionNotificationIntentGenerator;

public class IncomingSharedSessionNotificationTask extends Thread {
    private static final String TAG = "IncomingSharedSessionNotificationTask";

    private Context context;
    private NotificationManagerImpl notificationManager;
    private SharedSessionNotificationIntentGenerator sharedSessionNotificationIntentGenerator;
    private ContactsDBFacade contactsDBFacade;
    private Intent incomingSharedSessionIntent;
    private RemoteViews notificationView;
    private Bitmap bitmap;
    private int smallIconResId;
    private ArrayList<Intent> actionIntents;
    private int bitmapSize;
    private Handler handler;

    /**
     * Cleared only when there is no incoming session; the posted runnable checks it before showing
     * anything.
     */
    private boolean shouldNotify = true;

    public IncomingSharedSessionNotificationTask(Context context, NotificationManagerImpl notificationManager,
                                 SharedSessionNotificationIntentGenerator sharedSessionNotificationIntentGenerator) {
        this.context = context;
        this.notificationManager = notificationManager;
        this.sharedSessionNotificationIntentGenerator = sharedSessionNotificationIntentGenerator;
        this.contactsDBFacade = new ContactsDBFacade(context);
        this.bitmapSize = (int) context.getResources().getDimension(R.dimen.notification_avatar_size);
        // The final show step runs on the main thread through this handler, while run itself
        // executes on the worker thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        super.run();
        Log.add(TAG, ": run");

        SessionInfo incomingSession = OblafenController.getInstance().getInternalSDKManagers().<SharedSessionManager>getManager(InternalSDKManagers.Manager.SHARED_SESSION).getIncomingSession();
        Log.add(TAG, ": run: incomingSession=", incomingSession);
        if (null == incomingSession) {
            Log.add(TAG, ": run: incomingSession is null, invalid case");
            shouldNotify = false;
        } else {
            // Every shared session uses the same new-message icon, whatever its type.
            smallIconResId = R.drawable.aa_notif_new_message;

            // Only the remote URI is available here; no display name is passed, unlike the call
            // task.
            Uri remoteUri = new Uri(incomingSession.remoteUri);

            Log.add(TAG, ": run: remoteUri=", remoteUri);

            ContactPhoneEntry contactPhoneEntry;
            // A contact found in the database is used when one matches; otherwise a default entry
            // is built from the URI.
            DBContactPhoneEntry dbContactPhoneEntry = contactsDBFacade.getContactFromRemoteUri(remoteUri);
            if(null == dbContactPhoneEntry) {
                contactPhoneEntry = ContactPhoneEntry.toDefaultContactPhoneEntry(remoteUri);
            }
            else {
                contactPhoneEntry = dbContactPhoneEntry.toContactPhoneEntry();
            }
            // Asks for the contact's avatar at bitmapSize and falls back to an initials bitmap
            // when none is returned.
            bitmap = notificationManager.getNotificationAvatarFromContactPhoneEntry(contactsDBFacade, contactPhoneEntry, true, bitmapSize);
            if (null == bitmap) {
                bitmap = notificationManager.getSimpleNotificationInitialBitmap(context, contactPhoneEntry);
            }

            // adding notification content
            notificationView = IncomingSharedSessionCustomNotificationView.createCustomNotification(context, contactPhoneEntry, incomingSession.type, bitmap, smallIconResId);

            // The list holds accept then reject, two entries with an intent generator and only
            // reject without one. The accept slot is left out rather than set to null.
            actionIntents = new ArrayList<>();

            // adding answer action
            if(null != sharedSessionNotificationIntentGenerator) {
                Intent answerIntent = sharedSessionNotificationIntentGenerator.generateAcceptIncomingSharedSessionIntent(
                    context, incomingSession);
                // The accept intent gets the same label and session-id extras as the reject intent
                // below, for the shared-session accept action.
                answerIntent.putExtra("EXTRA_ACTION_NAME", context.getResources().getString(R.string.actions_accept_shared_session));
                answerIntent.putExtra("EXTRA_SESSION_ID", incomingSession.sessionId);
                actionIntents.add(answerIntent);
            }

            // adding reject action
            Intent rejectIntent = new Intent(context, SdkReceiver.class);
            rejectIntent.putExtra("EXTRA_ACTION_NAME", context.getResources().getString(R.string.actions_reject_shared_session));
            // Sends the rejection to SdkReceiver with this session's id.
            rejectIntent.setAction("com.oblafen.sdk.ACTION_REJECT_SHARED_SESSION");
            rejectIntent.putExtra("EXTRA_SESSION_ID", incomingSession.sessionId);
            actionIntents.add(rejectIntent);

            // adding full screen intent
            incomingSharedSessionIntent = null != sharedSessionNotificationIntentGenerator ? sharedSessionNotificationIntentGenerator
                    .generateClickIncomingSharedSessionFullScreenIntent(context, incomingSession) : null;

        }

        // Posted even when shouldNotify is false, in which case the runnable does nothing; the
        // fields are fully set before posting.
        handler.post(() -> {
            if (shouldNotify) {
                notificationManager.showIncomingSharedSessionNotificationFromTask(context, notificationView, smallIconResId, bitmap, incomingSharedSessionIntent, actionIntents);
            }
        });
    }
}
