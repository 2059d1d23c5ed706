/*
 * Worker thread that prepares the incoming-call notification away from the main thread. It takes
 * the ringing session from TelephonyManager and resolves the caller and any "via" party against
 * the contacts database. It then loads an avatar, builds the custom view and collects the action
 * intents, storing each result in a field. A runnable posted to the main looper then reads those
 * fields and asks NotificationManagerImpl to show the notification. When there is no ringing
 * session, no notification is shown.
 */
package com.meldevo.sdk.managers.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.meldevo.managers.InternalSDKManagers;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.R;
import com.meldevo.sdk.managers.telephony.TelephonyManager;
import com.meldevo.sdk.receivers.SdkReceiver;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import java.util.ArrayList;

import oblafen.Uri;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.MMtelSession;
import oblafen.notification.IncomingCallNotificationIntentGenerator;

public class IncomingCallNotificationTask extends Thread {
    private static final String TAG = "IncomingCallNotificationTask";

    private Context context;
    private NotificationManagerImpl notificationManager;
    private IncomingCallNotificationIntentGenerator incomingCallNotificationIntentGenerator;
    private ContactsDBFacade contactsDBFacade;
    private Intent incomingCallFullScreenIntent;
    private RemoteViews notificationView;
    private Bitmap bitmap;
    private int smallIconResId;
    private ArrayList<Intent> actionIntents;
    private int bitmapSize;
    private Handler handler;

    /**
     * Cleared only when no ringing session exists; the posted runnable checks it before showing
     * anything.
     */
    private boolean shouldNotify = true;

    public IncomingCallNotificationTask(Context context, NotificationManagerImpl notificationManager,
                                 IncomingCallNotificationIntentGenerator incomingCallNotificationIntentGenerator) {
        this.context = context;
        this.notificationManager = notificationManager;
        this.incomingCallNotificationIntentGenerator = incomingCallNotificationIntentGenerator;
        this.contactsDBFacade = new ContactsDBFacade(context);
        // getDimension returns the size in pixels as a float; the cast truncates it, for example
        // 48.75 becomes 48.
        this.bitmapSize = (int) context.getResources().getDimension(R.dimen.notification_avatar_size);
        // Bound to the main looper, so the final show step runs on the UI thread even though run
        // executes on this worker thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        // Thread.run only calls a Runnable passed to the constructor, and none is passed here, so
        // this call adds no work.
        super.run();
        Log.add(TAG, ": run");

        MMtelSession ringingSession = OblafenController.getInstance().getInternalSDKManagers().<TelephonyManager>getManager(InternalSDKManagers.Manager.TELEPHONY).getRingingCall();
        Log.add(TAG, ": run: ringingSession=", ringingSession);
        if (null == ringingSession) {
            Log.add(TAG, ": run: ringingSession is null, invalid case");
            shouldNotify = false;
        } else {
            // Any video media type other than MEDIA_NONE counts as a video call, which selects the
            // video status bar icon.
            boolean isVideoCall = (ringingSession.getVideoMediaType() != CallMediaType.MEDIA_NONE);
            smallIconResId = isVideoCall ? R.drawable.aa_status_bar_in_call_video : R.drawable.aa_status_bar_in_call;

            Log.add(TAG, ": run: isVideoCall=", isVideoCall);
            Uri remoteUri = new Uri(ringingSession.getRemoteURI(), ringingSession.getRemoteDisplayName());
            // The via party comes from the session's history-info URI and display name.
            Uri remoteViaUri = new Uri(ringingSession.getRemoteUriHistoryInfo(), ringingSession.getRemoteDisplayNameHistoryInfo());

            Log.add(TAG, ": run: remoteUri=", remoteUri, ", remoteViaUri=", remoteViaUri);

            ContactPhoneEntry contactPhoneEntry;
            // A contact found in the database is used when one matches; otherwise a default entry
            // is built from the remote URI.
            DBContactPhoneEntry dbContactPhoneEntry = contactsDBFacade.getContactFromRemoteUri(remoteUri);
            if(null == dbContactPhoneEntry) {
                contactPhoneEntry = ContactPhoneEntry.toDefaultContactPhoneEntry(remoteUri);
            }
            else {
                contactPhoneEntry = dbContactPhoneEntry.toContactPhoneEntry();
            }

            ContactPhoneEntry contactPhoneEntryVia = null;
            String displayNameVia = remoteViaUri.displayName;
            // The via number is the formatted username of the via URI. When it is empty,
            // contactPhoneEntryVia stays null and the custom view hides the via row.
            String numberVia = NumberUtils.getFormattedPhoneNumberForUx(remoteViaUri.getUsername());
            if(!TextUtils.isEmpty(numberVia)) {
                DBContactPhoneEntry dbContactPhoneEntryVia = contactsDBFacade.getFirstContactFoundWithNumber(numberVia);
                if(null != dbContactPhoneEntryVia) {
                    contactPhoneEntryVia = dbContactPhoneEntryVia.toContactPhoneEntry();
                }
                else {
                    // Unknown via number: the entry is filled by hand. It is normalized from the
                    // number, formatted again for display, and given the display name from the
                    // session.
                    contactPhoneEntryVia = new ContactPhoneEntry();
                    contactPhoneEntryVia.numberNotFormatted = numberVia;
                    contactPhoneEntryVia.normalizedNumber = NumberUtils.normalizeNumber(contactPhoneEntryVia.numberNotFormatted);
                    contactPhoneEntryVia.numberFormatted = NumberUtils.getFormattedPhoneNumberForUx(contactPhoneEntryVia.normalizedNumber);
                    contactPhoneEntryVia.displayName = displayNameVia;
                }
            }

            // Asks for the contact's avatar at bitmapSize and falls back to an initials bitmap
            // when none is returned.
            bitmap = notificationManager.getNotificationAvatarFromContactPhoneEntry(contactsDBFacade, contactPhoneEntry, true, bitmapSize);
            if (null == bitmap) {
                bitmap = notificationManager.getSimpleNotificationInitialBitmap(context, contactPhoneEntry);
            }

            // adding notification content
            notificationView = IncomingCallCustomNotificationView.createCustomNotification(context, contactPhoneEntry, contactPhoneEntryVia, bitmap, smallIconResId, isVideoCall);

            // Actions are added in a fixed order: accept as video (video calls only), accept as
            // voice, then reject. A video call therefore gives three entries and a voice call two.
            // Without an intent generator the accept slots hold null, but their positions are
            // kept.
            actionIntents = new ArrayList<>();

            // adding answer video action
            if (isVideoCall) {
                actionIntents.add(null != incomingCallNotificationIntentGenerator ? incomingCallNotificationIntentGenerator.generateAcceptVideoCallIntent(
                        context, contactPhoneEntry) : null);
            }

            // adding answer voice action
            actionIntents.add(null != incomingCallNotificationIntentGenerator ? incomingCallNotificationIntentGenerator.generateAcceptVoiceCallIntent(
                    context, contactPhoneEntry, isVideoCall) : null);

            // adding reject action
            Intent rejectIntent = new Intent(context, SdkReceiver.class);
            // EXTRA_ACTION_NAME carries the button label. The action string and the session id let
            // SdkReceiver reject this specific session.
            rejectIntent.putExtra("EXTRA_ACTION_NAME", context.getResources().getString(R.string.actions_reject));
            rejectIntent.setAction("com.oblafen.sdk.ACTION_REJECT_CALL");
            rejectIntent.putExtra("EXTRA_SESSION_ID", ringingSession.getSessionId());
            actionIntents.add(rejectIntent);

            // adding full screen intent
            incomingCallFullScreenIntent = null != incomingCallNotificationIntentGenerator ? incomingCallNotificationIntentGenerator
                    .generateIncomingCallFullScreenIntent(context, ringingSession, isVideoCall) : null;
        }

        // Posted even when shouldNotify is false, in which case the runnable does nothing. Posting
        // after every field is set means the main thread sees the completed values.
        handler.post(() -> {
            if (shouldNotify) {
                notificationManager.showIncomingCallNotificationFromTask(context, notificationView, smallIconResId, bitmap, incomingCallFullScreenIntent, actionIntents);
            }
        });
    }
}
