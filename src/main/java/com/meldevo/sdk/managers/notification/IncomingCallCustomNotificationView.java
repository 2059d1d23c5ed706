/*
 * Builds the custom content view for an incoming-call notification. createCustomNotification
 * inflates the notification_incoming_call layout, then bindData fills it from the caller's contact
 * entry, an optional "via" entry, the avatar bitmap and the call-type icon. Each optional row is
 * shown or hidden case by case.
 */
package com.meldevo.sdk.managers.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.meldevo.sdk.R;
import com.meldevo.utils.Log;
import com.meldevo.utils.StringUtils;

import oblafen.contacts.ContactPhoneEntry;

public class IncomingCallCustomNotificationView {

    private static final String TAG = "IncomingCallCustomNotificationView";

    /**
     * contactPhoneEntry must be non-null with a non-null display name, because equals is called on
     * getDisplayNameToShow() directly; contactPhoneEntryVia may be null, which hides the via row.
     */
    private static void bindData(Context context, RemoteViews remoteViews, ContactPhoneEntry contactPhoneEntry,
                                 ContactPhoneEntry contactPhoneEntryVia, Bitmap bitmap, int callTypeIcon, boolean isVideoCall) {
        Log.add(TAG, ": bindData: contactPhoneEntry.displayNameToShow=", contactPhoneEntry.getDisplayNameToShow());
        remoteViews.setTextViewText(R.id.display_name, StringUtils.getShortenName(contactPhoneEntry.getDisplayNameToShow()));
        // When the name to show is just the formatted number, for example an unknown caller, the
        // number row is hidden. INVISIBLE keeps the row's space in the layout, unlike GONE.
        if(!contactPhoneEntry.getDisplayNameToShow().equals(contactPhoneEntry.numberFormatted)) {
            remoteViews.setViewVisibility(R.id.number, View.VISIBLE);
            remoteViews.setTextViewText(R.id.number, contactPhoneEntry.numberFormatted);
        }
        else {
            remoteViews.setViewVisibility(R.id.number, View.INVISIBLE);
        }
        // Three cases for the via row. A name and a number that differ show as "via name number".
        // No number hides the row. Otherwise, a number with an empty name or a name equal to the
        // number, only the number is shown.
        if (null != contactPhoneEntryVia) {
            if (!TextUtils.isEmpty(contactPhoneEntryVia.getDisplayNameToShow()) && !TextUtils.isEmpty(contactPhoneEntryVia.getPhoneNumberToShow())
                    && !contactPhoneEntryVia.getDisplayNameToShow().equals(contactPhoneEntryVia.getPhoneNumberToShow())) {
                remoteViews.setViewVisibility(R.id.number_via, View.VISIBLE);
                remoteViews.setTextViewText(R.id.number_via,
                        context.getString(R.string.notification_incoming_call_via, contactPhoneEntryVia.getDisplayNameToShow() + " " + contactPhoneEntryVia.getPhoneNumberToShow()));
            } else if (TextUtils.isEmpty(contactPhoneEntryVia.getPhoneNumberToShow())) {
                remoteViews.setViewVisibility(R.id.number_via, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.number_via, View.VISIBLE);
                remoteViews.setTextViewText(R.id.number_via, context.getString(R.string.notification_incoming_call_via, contactPhoneEntryVia.getPhoneNumberToShow()));
            }
        } else {
            remoteViews.setViewVisibility(R.id.number_via, View.GONE);
        }
        // The number label, for example "(Mobile)", appears only for a saved contact (contactId
        // above 0) that has a non-empty label.
        if (contactPhoneEntry.contactId > 0 && !TextUtils.isEmpty(contactPhoneEntry.numberLabel)) {
            remoteViews.setViewVisibility(R.id.number_type, View.VISIBLE);
            remoteViews.setTextViewText(R.id.number_type, "(" + contactPhoneEntry.numberLabel + ")");
        } else {
            remoteViews.setViewVisibility(R.id.number_type, View.GONE);
        }

        remoteViews.setTextViewText(R.id.call_state, context.getString(R.string.notification_incoming));
        remoteViews.setTextColor(R.id.call_state, context.getResources().getColor(R.color.notification_custom_green));

        // showing avatar is supported only from Android api level 24
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            remoteViews.setViewVisibility(R.id.avatar_layout, View.VISIBLE);
            // The call-type icon sits beside the small avatar inside avatar_layout, so both depend
            // on the API level check above.
            remoteViews.setImageViewResource(R.id.call_type, callTypeIcon);
            remoteViews.setImageViewBitmap(R.id.avatar_small, bitmap);
        } else {
            remoteViews.setViewVisibility(R.id.avatar_layout, View.GONE);
        }
    }

    /**
     * A new RemoteViews is built on each call; nothing is cached between notifications.
     */
    public static RemoteViews createCustomNotification(Context context, ContactPhoneEntry contactPhoneEntry,
                                                ContactPhoneEntry contactPhoneEntryVia, Bitmap bitmap, int callTypeIcon, boolean isVideoCall) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_incoming_call);
        bindData(context, remoteViews, contactPhoneEntry, contactPhoneEntryVia, bitmap, callTypeIcon, isVideoCall);
        return remoteViews;
    }
}
