/*
 * Builds the custom content view for an incoming shared-session notification, reusing the
 * incoming-call layout. createCustomNotification inflates it and bindData fills the caller name,
 * number, label, avatar and icon. The via row shows the kind of session instead of a diverting
 * party.
 */
package com.meldevo.sdk.managers.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.meldevo.sdk.R;
import com.meldevo.sharedsession.model.SharedSessionType;
import com.meldevo.utils.Log;
import com.meldevo.utils.StringUtils;

import oblafen.contacts.ContactPhoneEntry;

public class IncomingSharedSessionCustomNotificationView {

    private static final String TAG = "IncomingSharedSessionCustomNotificationView";

    /**
     * contactPhoneEntry must be non-null with a non-null display name, because equals is called on
     * it directly.
     */
    private static void bindData(Context context, RemoteViews remoteViews, ContactPhoneEntry contactPhoneEntry,
                                 SharedSessionType sessionType, Bitmap bitmap, int callTypeIcon) {
        Log.add(TAG, ": bindData: contactPhoneEntry.displayNameToShow=", contactPhoneEntry.getDisplayNameToShow());
        remoteViews.setTextViewText(R.id.display_name, StringUtils.getShortenName(contactPhoneEntry.getDisplayNameToShow()));
        if(!contactPhoneEntry.getDisplayNameToShow().equals(contactPhoneEntry.numberFormatted)) {
            remoteViews.setViewVisibility(R.id.number, View.VISIBLE);
            remoteViews.setTextViewText(R.id.number, contactPhoneEntry.numberFormatted);
        }
        else {
            // Unlike the incoming-call view, the hidden number row uses GONE, so it frees its
            // space in the layout.
            remoteViews.setViewVisibility(R.id.number, View.GONE);
        }
        // This row is shown on every call. MAP selects the shared-map text, and any other type,
        // including null, selects the shared-sketch text.
        remoteViews.setViewVisibility(R.id.number_via, View.VISIBLE);
        remoteViews.setTextViewText(R.id.number_via,
                context.getString(sessionType == SharedSessionType.MAP ? R.string.notification_incoming_shared_map : R.string.notification_incoming_shared_sketch));


        // The label in parentheses is shown only for a saved contact (contactId above 0) that has
        // a non-empty label.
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
            // On API 24 and above the small avatar and the icon are shown together; below that the
            // whole avatar_layout is removed.
            remoteViews.setViewVisibility(R.id.avatar_layout, View.VISIBLE);
            remoteViews.setImageViewResource(R.id.call_type, callTypeIcon);
            remoteViews.setImageViewBitmap(R.id.avatar_small, bitmap);
        } else {
            remoteViews.setViewVisibility(R.id.avatar_layout, View.GONE);
        }
    }

    /**
     * A new RemoteViews is built on each call; the call-type icon passed in is the task's fixed
     * message icon.
     */
    public static RemoteViews createCustomNotification(Context context, ContactPhoneEntry contactPhoneEntry, SharedSessionType sessionType, Bitmap bitmap, int callTypeIcon) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_incoming_call);
        bindData(context, remoteViews, contactPhoneEntry, sessionType, bitmap, callTypeIcon);
        return remoteViews;
    }
}
