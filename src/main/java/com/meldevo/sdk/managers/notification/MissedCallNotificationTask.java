/*
 * Builds the content of the missed-call notification on a background thread and hands it to
 * NotificationManagerImpl on the main thread. doInBackground reads missed-call history for the
 * current client and keeps only entries flagged new. It then reads the badge count and picks a
 * title, text and avatar based on how many unread calls there are and whether they share one
 * number. onPostExecute passes these fields, plus the entry list, to
 * showMissedCallNotificationFromTask. The fields are the only link between the two phases:
 * doInBackground fills them, and they are read after it returns.
 */
package com.meldevo.sdk.managers.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.CallLog;

import com.meldevo.managers.InternalSDKManagers;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.R;
import com.meldevo.sdk.exceptions.SDKException;
import com.meldevo.sdk.helper.NotificationBadgeCountHelper;
import com.meldevo.sdk.managers.client.ClientManager;
import com.meldevo.utils.BitmapUtils;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oblafen.Uri;
import oblafen.callhistory.DBCallHistoryEntry;
import oblafen.callhistory.db.CallHistoryDBFacade;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;

public class MissedCallNotificationTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "MissedCallNotificationTask";
    private Context context;
    private NotificationManagerImpl notificationManager;
    private ContactsDBFacade contactsDBFacade;
    /**
     * Result fields filled in doInBackground and read in onPostExecute; getAvatar also writes
     * avatar directly as it tries each image source.
     */
    private Bitmap avatar;
    private String contentText, title;
    private ArrayList<DBCallHistoryEntry> unreadMissedCallEntries;
    /**
     * Stays 0 when reading the current badge count throws SDKException.
     */
    private int badgeCount = 0;

    MissedCallNotificationTask(Context context, NotificationManagerImpl notificationManager) {
        this.context = context;
        this.contactsDBFacade = new ContactsDBFacade(context);
        this.notificationManager = notificationManager;
    }

    /**
     * Keeps only entries whose isNew flag equals 1; the list follows HashMap iteration order, so
     * index 0 is not guaranteed to be the earliest or latest call. An empty map yields an empty
     * list.
     */
    private ArrayList<DBCallHistoryEntry> filterOutReadMissedCalls(HashMap<Long, DBCallHistoryEntry> entryHashMap) {
        ArrayList<DBCallHistoryEntry> result = new ArrayList<>();
        for (Map.Entry<Long, DBCallHistoryEntry> entry : entryHashMap.entrySet()) {
            if (entry.getValue().isNew == 1) {
                result.add(entry.getValue());
            }
        }
        return result;
    }

    /**
     * Tries the contact's thumbnail, then its large avatar, and crops whichever was found to a
     * round bitmap sized by the notification_avatar_size dimension. When neither image exists it
     * falls back to an initials bitmap from NotificationManagerImpl.
     */
    private Bitmap getAvatar(ContactPhoneEntry contactPhoneEntry) {
        if (contactPhoneEntry != null) {
            avatar = contactsDBFacade.getThumbnailAvatarFromContactId(contactPhoneEntry.contactId, contactPhoneEntry.isCustomContactEntry);
            if (avatar == null) {
                avatar = contactsDBFacade.getLargeAvatarFromContactId(contactPhoneEntry.contactId, contactPhoneEntry.isCustomContactEntry);
            }

            if (avatar != null) {
                // If cropping throws, the uncropped image found above is kept rather than dropping
                // the avatar.
                try {
                    int avatarSize = (int) context.getResources().getDimension(R.dimen.notification_avatar_size);
                    avatar = BitmapUtils.getCroppedRoundedBitmap(avatar, null, avatarSize);
                } catch (Exception e) {
                    //Do nothing
                }
            }

            if (avatar == null) {
                avatar = notificationManager.getSimpleNotificationInitialBitmap(context, contactPhoneEntry);
            }
        }
        return avatar;
    }

    @Override
    protected Void doInBackground(Void... params) {
        long timestamp = System.currentTimeMillis() * 1000;

        String currentUserId = ((ClientManager) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.CLIENT)).getCurrentOblafenClientId();
        CallHistoryDBFacade callHistoryDBFacade = new CallHistoryDBFacade(context);
        // Asks only for MISSED_TYPE entries belonging to the current client id; the result is
        // keyed by a Long, one entry per key.
        HashMap<Long, DBCallHistoryEntry> missedCallHashMap = callHistoryDBFacade.getCallLogsHashTableWithFilter(currentUserId, 100, timestamp, CallLog.Calls.MISSED_TYPE);

        //show missed call notification
        unreadMissedCallEntries = filterOutReadMissedCalls(missedCallHashMap);
        int size = unreadMissedCallEntries.size();
        Log.add(TAG, ": doInBackground: count=", size);
        try {
            // A failure here is logged and leaves badgeCount at 0, so the notification is still
            // built.
            badgeCount = NotificationBadgeCountHelper.getCurrentBadgeNotificationCount(context);
        } catch (SDKException exception) {
            Log.printStackTrace(exception);
        }
        Log.add(TAG, ": doInBackground: badgeCount=", badgeCount);
        // Computed for every size but kept only when several calls come from different numbers;
        // every other branch replaces or clears it.
        contentText = context.getResources().getQuantityString(R.plurals.missed_call_notification_content, size, size);
        title = context.getString(R.string.notification_missed_call);
        // No unread calls: contentText and avatar are cleared, and onPostExecute still runs with
        // the empty list and the plain title.
        if (size == 0) {
            contentText = null;
            avatar = null;
        } else if (size == 1) {
            // Resolves the caller in the contacts database by normalized number; a number with no
            // stored contact gets a default entry built from the same Uri, so the avatar lookup
            // still has an entry to work from.
            DBCallHistoryEntry dbCallHistoryEntry = unreadMissedCallEntries.get(0);
            Uri uri = new Uri(dbCallHistoryEntry.normalizedNumber);
            DBContactPhoneEntry dbContactPhoneEntry = contactsDBFacade.getContactFromRemoteUri(uri);
            ContactPhoneEntry contactPhoneEntry;
            if (dbContactPhoneEntry == null) {
                contactPhoneEntry = ContactPhoneEntry.toDefaultContactPhoneEntry(uri);
            } else {
                contactPhoneEntry = dbContactPhoneEntry.toContactPhoneEntry();
            }
            avatar = getAvatar(contactPhoneEntry);
            if (avatar == null) {
                // Second initials fallback, built from the call-history entry instead of the
                // contact entry.
                avatar = notificationManager.getSimpleNotificationInitialBitmap(context, dbCallHistoryEntry.toCallHistoryEntry());
            }
            contentText = dbCallHistoryEntry.getDisplayNameToShow();
        } else {
            // multiple unread missed calls
            title = size + " " + context.getString(R.string.notification_missed_call_multiple);
            String firstNumber = null;
            boolean allFromSameCaller = true;
            // Compares each number with the first one and stops at the first mismatch; for numbers
            // A, A, B the flag turns false at B.
            for (DBCallHistoryEntry entry : unreadMissedCallEntries) {
                if (firstNumber == null) {
                    firstNumber = entry.normalizedNumber;
                } else {
                    if (!firstNumber.equals(entry.normalizedNumber)) {
                        allFromSameCaller = false;
                        break;
                    }
                }
            }
            // All calls from one number: same avatar and display name as the single-call case,
            // while the title keeps the count.
            if (allFromSameCaller) {
                DBCallHistoryEntry dbCallHistoryEntry = unreadMissedCallEntries.get(0);
                Uri uri = new Uri(dbCallHistoryEntry.normalizedNumber);
                DBContactPhoneEntry dbContactPhoneEntry = contactsDBFacade.getContactFromRemoteUri(uri);
                ContactPhoneEntry contactPhoneEntry;
                if (dbContactPhoneEntry == null) {
                    contactPhoneEntry = ContactPhoneEntry.toDefaultContactPhoneEntry(uri);
                } else {
                    contactPhoneEntry = dbContactPhoneEntry.toContactPhoneEntry();
                }
                avatar = getAvatar(contactPhoneEntry);
                if (avatar == null) {
                    avatar = notificationManager.getSimpleNotificationInitialBitmap(context, dbCallHistoryEntry.toCallHistoryEntry());
                }
                contentText = dbCallHistoryEntry.getDisplayNameToShow();
            } else {
                // Different callers: no avatar is set, and the counted title plus the plural text
                // built above are what get shown.
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the main thread after doInBackground, passing the full unread list along with
        // the chosen texts, avatar and badge count.
        notificationManager.showMissedCallNotificationFromTask(context, unreadMissedCallEntries, avatar, title, contentText, badgeCount);
    }

}
