/*
 * Prepares a call notification for one VerizonLine off the main thread, then posts it.
 * doInBackground picks or loads an avatar bitmap and chooses a video or voice small icon. It then
 * builds the custom view through VerizonLineCustomNotificationView and collects action intents
 * plus a click intent, all into fields. onPostExecute, which AsyncTask runs on the main thread
 * after doInBackground returns, hands those fields to
 * NotificationManagerImpl.showVerizonLineNotificationFromTask.
 */
package com.meldevo.sdk.managers.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.oblafen.service.telephony.CallHandoverController;
import com.meldevo.beam.models.VerizonLine;
import com.meldevo.managers.InternalSDKManagers;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.R;
import com.meldevo.sdk.receivers.SdkReceiver;
import com.meldevo.utils.BitmapUtils;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.contacts.db.ContactsDBFacade;
import oblafen.notification.VerizonLineNotificationIntentGenerator;

public class VerizonLineNotificationTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "VerizonLineNotificationTask";

    /**
     * Avatar edge in pixels, from the notification_avatar_size dimension truncated to int; both
     * the cropped fixed avatars and the contact lookup use it.
     */
    private int bitmapSize;
    private Context context;
    private NotificationManagerImpl notificationManager;
    private VerizonLineNotificationIntentGenerator verizonLineNotificationIntentGenerator;
    private VerizonLine verizonLine;
    private Bitmap bitmap;
    private int smallIconResId;
    private RemoteViews notificationView;
    private ArrayList<Intent> actionIntents;
    private Intent clickIntent;
    private ContactsDBFacade contactsDBFacade;

    public VerizonLineNotificationTask(Context context, NotificationManagerImpl notificationManager, VerizonLineNotificationIntentGenerator verizonLineNotificationIntentGenerator, VerizonLine verizonLine) {
        this.context = context;
        this.notificationManager = notificationManager;
        this.verizonLineNotificationIntentGenerator = verizonLineNotificationIntentGenerator;
        this.verizonLine = verizonLine;
        // Created per task and used only for the contact avatar lookup in the background.
        contactsDBFacade = new ContactsDBFacade(context);

        bitmapSize = (int) context.getResources().getDimension(R.dimen.notification_avatar_size);
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.add(TAG, ": doInBackground: verizonLine.verizonLineIndex=", verizonLine.getVerizonLineIndex());
        // get avatar bitmap
        if (verizonLine.getVerizonLineCallerEntry() == null) {
            Log.add(TAG, ": doInBackground: verizonLineCallerEntry is null, invalid case");
        } else if (verizonLine.getVerizonLineCallerEntry().isConference(context)) {
            Log.add(TAG, ": doInBackground: isConference");
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.aa_conf_call_avatar_notif);
            bitmap = BitmapUtils.getCroppedRoundedBitmap(bitmap, null, bitmapSize);
        } else if (verizonLine.isCallParkCall() || verizonLine.isGroupCallParkCall()) {
            Log.add(TAG, ": doInBackground: isCallParkCall or isGroupCallParkCall");
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.aa_call_park_avatar_notif);
            bitmap = BitmapUtils.getCroppedRoundedBitmap(bitmap, null, bitmapSize);
        } else if (verizonLine.isVoicemailCall()) {
            Log.add(TAG, ": doInBackground: isVoicemailCall");
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.aa_avatar_voicemail);
            bitmap = BitmapUtils.getCroppedRoundedBitmap(bitmap, null, bitmapSize);
        } else if (verizonLine.isEmergencyCall()) {
            Log.add(TAG, ": doInBackground: isEmergencyCall");
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.aa_avatar_emergency);
            bitmap = BitmapUtils.getCroppedRoundedBitmap(bitmap, null, bitmapSize);
        } else {
            // Ordinary callers first get the contact's photo from the contacts database; when that
            // yields null, the manager's fallback bitmap for the entry is used.
            bitmap = notificationManager.getNotificationAvatarFromContactPhoneEntry(contactsDBFacade, verizonLine.getVerizonLineCallerEntry(), true, bitmapSize);
            if (bitmap == null) { // default avatar
                bitmap = notificationManager.getSimpleNotificationInitialBitmap(context, verizonLine.getVerizonLineCallerEntry());
            }
        }

        // get icon type
        smallIconResId = verizonLine.isVideoCall() ? R.drawable.aa_status_bar_in_call_video : R.drawable.aa_status_bar_in_call;

        // set custom notification view
        notificationView = VerizonLineCustomNotificationView.createCustomNotification(context, verizonLine, bitmap, smallIconResId);

        // set action intents
        actionIntents = new ArrayList<>();
        if (verizonLine != null) {
            // Ringing lines, and any line during handover or reconnecting, get no actions and no
            // click intent, leaving actionIntents empty and clickIntent null.
            if (verizonLine.isRinging()) {
                Log.add(TAG, ": doInBackground: verizonLine.isRinging, IGNORE");
            } else if ((((CallHandoverController) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.CALL_HANDOVER)).isInCallHandoverOrReconnecting())) {
                Log.add(TAG, ": doInBackground: isInCallHandoverOrReconnecting, IGNORE");
            } else {
                // Each capability adds at most one entry, in the order pull, transfer, merge,
                // resume, retrieve, barge, end. With no generator, a null entry stands in for each
                // generated intent, so the list size still matches the capabilities found.
                if (verizonLine.isPullableLine()) {
                    actionIntents.add((verizonLineNotificationIntentGenerator != null) ? verizonLineNotificationIntentGenerator.generatePullCallIntent(context, verizonLine) : null);
                }
                if (verizonLine.canTransferLine()) {
                    actionIntents.add((verizonLineNotificationIntentGenerator != null) ? verizonLineNotificationIntentGenerator.generateTransferCallIntent(context, verizonLine.getCallId()) : null);
                }
                // Merge is not offered on the line that is the current local one.
                if (verizonLine.isMergeable() && !verizonLine.isCurrentLocalLine()) {
                    actionIntents.add((verizonLineNotificationIntentGenerator != null) ? verizonLineNotificationIntentGenerator.generateMergeCallIntent(context) : null);
                }
                if (verizonLine.isResumable()) {
                    actionIntents.add((verizonLineNotificationIntentGenerator != null) ? verizonLineNotificationIntentGenerator.generateResumeCallIntent(context, verizonLine) : null);
                }
                if (verizonLine.canRetrieveLine()) {
                    actionIntents.add((verizonLineNotificationIntentGenerator != null) ? verizonLineNotificationIntentGenerator.generateRetrieveCallIntent(context, verizonLine) : null);
                }
                if (verizonLine.canBargeLine()) {
                    actionIntents.add((verizonLineNotificationIntentGenerator != null) ? verizonLineNotificationIntentGenerator.generateBargeCallIntent(context, verizonLine) : null);
                }
                // End is offered only for lines that have a call id and are not pullable. It is an
                // explicit Intent for SdkReceiver carrying the end-action label and the call id as
                // session id.
                if (verizonLine.hasCallId() && !verizonLine.isPullableLine()) {
                    Intent intent = new Intent(context, SdkReceiver.class);
                    intent.putExtra("EXTRA_ACTION_NAME", context.getResources().getString(R.string.actions_end));
                    intent.setAction("com.oblafen.sdk.ACTION_END_CALL");
                    intent.putExtra("EXTRA_SESSION_ID", verizonLine.getCallId());
                    actionIntents.add(intent);
                }
                clickIntent = (verizonLineNotificationIntentGenerator != null) ? verizonLineNotificationIntentGenerator.generateClickVerizonLineIntent(context, verizonLine) : null;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void nothing) {
        super.onPostExecute(nothing);

        // Skipped only when no line was given; otherwise the view, icon, bitmap and intents built
        // in the background are passed on together.
        if (verizonLine != null) {
            notificationManager.showVerizonLineNotificationFromTask(context, verizonLine, notificationView, smallIconResId, bitmap, clickIntent, actionIntents);
        }
    }
}
