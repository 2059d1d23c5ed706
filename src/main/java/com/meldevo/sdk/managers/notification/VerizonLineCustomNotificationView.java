/*
 * Builds the collapsed call notification layout as RemoteViews for one VerizonLine.
 * createCustomNotification inflates the layout and hands it to bindData, which fills it in a fixed
 * order: title and secondary line from the kind of call, then a number label, then a state text
 * and colour, then the avatar block. For remote lines, and for local lines under the two flavours
 * checked in FlavorConfig, the state comes from the line's Broadworks appearance state. Other
 * local lines take their state from the live MMtelSession, queried through the telephony manager.
 * No state is kept between calls; the shared controllers are fetched from the OblafenController
 * singleton each time.
 */
package com.meldevo.sdk.managers.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.oblafen.service.telephony.CallHandoverController;
import com.oblafen.service.telephony.CallParkController;
import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.beam.models.VerizonLine;
import com.meldevo.managers.InternalSDKManagers;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.R;
import com.meldevo.sdk.managers.telephony.TelephonyManager;
import com.meldevo.utils.Log;
import com.meldevo.utils.StringUtils;

import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.IBroadworksScaLine;

public class VerizonLineCustomNotificationView {

    private static final String TAG = "VerizonLineCustomNotificationView";

    /**
     * Looks up the manager from the internal SDK managers on every call; the cast assumes the
     * TELEPHONY entry is this TelephonyManager type.
     */
    private static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.TELEPHONY);
    }

    /**
     * Fills every dynamic view of the layout. The title branch takes the first match of
     * conference, park, group park, voicemail, emergency, and otherwise ordinary caller, so a line
     * flagged as both conference and voicemail gets the conference title. largeIcon and
     * smallIconId are only used on API 24 and above.
     */
    private static void bindData(Context context, RemoteViews notificationView, VerizonLine verizonLine, Bitmap largeIcon, int smallIconId) {
        // hide some elements first
        notificationView.setViewVisibility(R.id.consultative_text, View.GONE);
        // Both views start gone so they appear only when a later branch turns them on:
        // remote_state for remote lines outside handover, consultative_text for consultant or
        // recipient calls.
        notificationView.setViewVisibility(R.id.remote_state, View.GONE);

        Log.add(TAG, ": bindData: line.verizonLineIndex=", verizonLine.getVerizonLineIndex());

        // With no display name, the formatted number is written into the caller entry itself. The
        // ordinary-caller title below then shows the number, and the entry keeps that name for any
        // later reader of the same object.
        if (TextUtils.isEmpty(verizonLine.getVerizonLineCallerEntry().displayName)) {
            verizonLine.getVerizonLineCallerEntry().displayName = verizonLine.getVerizonLineCallerEntry().numberFormatted;
        }

        // set title
        if (verizonLine.isConferenceCall()) { // isConference
            Log.add(TAG, ": bindData: line.isConferenceCall");
            notificationView.setTextViewText(R.id.display_name, context.getText(R.string.line_conference));

            // put the number of participants
            MMtelSession session = getTelephonyManager().getSessionWithId(verizonLine.getCallId());
            // The participant line is set only when a session exists for the call id; otherwise
            // the number view keeps the layout's own visibility and text.
            if (session != null) {
                notificationView.setViewVisibility(R.id.number, View.VISIBLE);
                int participants = session.getParticipants().length;
                String conferenceParticipant = context.getResources().getString(R.string.notification_conference_participants);
                int max = getTelephonyManager().getMaximumNumberOfConferenceParticipants(verizonLine.getCallId());
                // The localized format receives two string arguments, current participants then
                // the call's maximum; for example, 3 of 5 fills the format with "3" and "5".
                String title = String.format(conferenceParticipant, String.valueOf(participants), String.valueOf(max));
                notificationView.setTextViewText(R.id.number, title);
            }
        } else if (verizonLine.isCallParkCall()) { // isParkLine
            Log.add(TAG, ": bindData: line.isCallParkCall");
            notificationView.setTextViewText(R.id.display_name, context.getText(R.string.line_park_call));

            // show the name of the line to park
            notificationView.setViewVisibility(R.id.number, View.VISIBLE);
            CallParkController callParkController = (CallParkController) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.CALL_PARK);
            // The number slot shows the line the park controller holds as the one to park, not
            // this line's caller. If there is none, or it has no caller entry, the slot is visible
            // but its text is left unset.
            VerizonLine verizonLineToPark = callParkController.getVerizonLineToPark();
            if (verizonLineToPark != null && verizonLineToPark.getVerizonLineCallerEntry() != null) {
                String number = verizonLineToPark.getVerizonLineCallerEntry().getDisplayNameToShow();
                notificationView.setTextViewText(R.id.number, number);
            }
        } else if (verizonLine.isGroupCallParkCall()) {
            Log.add(TAG, ": bindData: line.isGroupCallParkCall");
            notificationView.setTextViewText(R.id.display_name, context.getText(R.string.line_group_park_call));

            // show the name of the line to park
            notificationView.setViewVisibility(R.id.number, View.VISIBLE);
            CallParkController callParkController = (CallParkController) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.CALL_PARK);
            // Same lookup as the plain park branch, since both park kinds show the pending line to
            // park.
            VerizonLine verizonLineToPark = callParkController.getVerizonLineToPark();
            if (verizonLineToPark != null && verizonLineToPark.getVerizonLineCallerEntry() != null) {
                String number = verizonLineToPark.getVerizonLineCallerEntry().getDisplayNameToShow();
                notificationView.setTextViewText(R.id.number, number);
            }
        } else if (verizonLine.isVoicemailCall()) { // isVoicemail
            Log.add(TAG, ": bindData: line.isVoicemailCall");
            notificationView.setTextViewText(R.id.display_name, context.getText(R.string.line_voicemail));
            // show number where the call comes from
            notificationView.setViewVisibility(R.id.number, View.VISIBLE);
            // Voicemail and emergency titles are fixed strings, so the caller's formatted number
            // is the only identifying text.
            notificationView.setTextViewText(R.id.number, verizonLine.getVerizonLineCallerEntry().numberFormatted);
        } else if (verizonLine.isEmergencyCall()) {
            Log.add(TAG, ": bindData: line.isEmergencyCall");
            notificationView.setTextViewText(R.id.display_name, context.getText(R.string.line_emergency));
            // show number where the call comes from
            notificationView.setViewVisibility(R.id.number, View.VISIBLE);
            notificationView.setTextViewText(R.id.number, verizonLine.getVerizonLineCallerEntry().numberFormatted);
        } else {
            notificationView.setTextViewText(R.id.display_name, StringUtils.getShortenName(verizonLine.getVerizonLineCallerEntry().displayName));
            // show phone number if there is available name (contact name, name or group name)
            if (!verizonLine.getVerizonLineCallerEntry().getDisplayNameToShow().equals(verizonLine.getVerizonLineCallerEntry().numberFormatted)) {
                notificationView.setViewVisibility(R.id.number, View.VISIBLE);
                notificationView.setTextViewText(R.id.number, verizonLine.getVerizonLineCallerEntry().numberFormatted);
            } else {
                // make invisible instead of gone, so it doesn't change its height
                notificationView.setViewVisibility(R.id.number, View.INVISIBLE);
            }
        }

        // set number type if the entry is a contact with a number label
        if (verizonLine.getVerizonLineCallerEntry().contactId > 0 && !TextUtils.isEmpty(verizonLine.getVerizonLineCallerEntry().numberLabel)) {
            notificationView.setViewVisibility(R.id.number_type, View.VISIBLE);
            notificationView.setTextViewText(R.id.number_type, "(" + verizonLine.getVerizonLineCallerEntry().numberLabel + ")");
        } else {
            notificationView.setViewVisibility(R.id.number_type, View.GONE);
        }

        // show state
        boolean isInCallHandover = ((CallHandoverController) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.CALL_HANDOVER)).isInCallHandoverOrReconnecting();
        Log.add(TAG, ": bindData: line.isRemoteLine=", verizonLine.isRemoteLine(), ", isInCallHandover=", isInCallHandover);
        // A remote line has no local session to time, so the chronometer is hidden and the state
        // rests entirely on the Broadworks appearance state.
        if (verizonLine.isRemoteLine()) {
            notificationView.setViewVisibility(R.id.chronometer, View.GONE);
            if (!isInCallHandover) {
                // During handover remote_state stays gone from the reset at the top; only the
                // call_state text changes.
                notificationView.setViewVisibility(R.id.remote_state, View.VISIBLE);
            }
            // broadworks states: 6 held, 3 incoming, 4 outgoing
            boolean isLineOnHold = verizonLine.getBroadworksState() == IBroadworksScaLine.APPEARANCE_HELD;
            boolean isLineIncoming = verizonLine.getBroadworksState() == IBroadworksScaLine.APPEARANCE_ALERTING;
            boolean isLineOutgoing = verizonLine.getBroadworksState() == IBroadworksScaLine.APPEARANCE_PROGRESSING;
            Log.add(TAG, ": bindData: isLineOnHold=", isLineOnHold, " isLineIncoming=", isLineIncoming, " isLineOutgoing=", isLineOutgoing);
            // Priority is handover, then held (both red), then incoming, outgoing, and otherwise
            // active (green). Any appearance state other than held, alerting or progressing falls
            // through to active.
            if (isInCallHandover) {
                notificationView.setTextViewText(R.id.call_state, context.getString(R.string.notification_handover));
                notificationView.setTextColor(R.id.call_state, context.getResources().getColor(R.color.notification_custom_red));
            } else if (isLineOnHold) {
                notificationView.setTextViewText(R.id.call_state, context.getString(R.string.notification_on_hold));
                notificationView.setTextColor(R.id.call_state, context.getResources().getColor(R.color.notification_custom_red));
            } else if (isLineIncoming) {
                notificationView.setTextViewText(R.id.call_state, context.getString(R.string.notification_incoming));
                notificationView.setTextColor(R.id.call_state, context.getResources().getColor(R.color.notification_custom_green));
            } else if (isLineOutgoing) {
                notificationView.setTextViewText(R.id.call_state, context.getString(R.string.notification_outgoing));
                notificationView.setTextColor(R.id.call_state, context.getResources().getColor(R.color.notification_custom_green));
            } else {
                notificationView.setTextViewText(R.id.call_state, context.getString(R.string.notification_active));
                notificationView.setTextColor(R.id.call_state, context.getResources().getColor(R.color.notification_custom_green));
            }
        } else {
            MMtelSession mMtelSession = getTelephonyManager().getSessionWithId(verizonLine.getCallId());
            Log.add(TAG, ": bindData: session=", mMtelSession);
            // A timestamp of 0 or less means the session has not become active, so no timer is
            // shown.
            if (mMtelSession != null && mMtelSession.getActiveTimestamp() > 0) {
                // show and update
                long timeDifference = System.currentTimeMillis() - mMtelSession.getActiveTimestamp();
                long baseTime = SystemClock.elapsedRealtime() - timeDifference;
                notificationView.setViewVisibility(R.id.chronometer, View.VISIBLE);
                notificationView.setChronometer(R.id.chronometer, baseTime, null, true);
            } else {
                // hide
                notificationView.setViewVisibility(R.id.chronometer, View.GONE);
            }

            boolean isLineOnHold;
            boolean isLineIncoming;
            boolean isLineOutgoing;

            // Under these two flavours, local lines also use the appearance state. Elsewhere: held
            // is asked of the telephony manager, incoming means the ringing call has this session
            // id, and outgoing means the session is still in STATE_INITIALIZING. All three are
            // false when there is no session.
            if (FlavorConfig.isVerizonBD || FlavorConfig.isVerizonOneTalk) {
                isLineOnHold = verizonLine.getBroadworksState() == IBroadworksScaLine.APPEARANCE_HELD;
                isLineIncoming = verizonLine.getBroadworksState() == IBroadworksScaLine.APPEARANCE_ALERTING;
                isLineOutgoing = verizonLine.getBroadworksState() == IBroadworksScaLine.APPEARANCE_PROGRESSING;
            } else {
                isLineOnHold = (mMtelSession != null) && getTelephonyManager().isCallOnHold(mMtelSession.getSessionId());
                isLineIncoming = (mMtelSession != null) && (getTelephonyManager().hasRingingCall()) && (TextUtils.equals(mMtelSession.getSessionId(), getTelephonyManager().getRingingCall().getSessionId()));
                isLineOutgoing = (mMtelSession != null) && (mMtelSession.getState() == CallState.STATE_INITIALIZING);
            }
            Log.add(TAG, ": bindData: isLineOnHold=", isLineOnHold, " isLineIncoming=", isLineIncoming);
            // Same priority and colours as the remote branch, so local and remote lines read
            // alike.
            if (isInCallHandover) {
                notificationView.setTextViewText(R.id.call_state, context.getString(R.string.notification_handover));
                notificationView.setTextColor(R.id.call_state, context.getResources().getColor(R.color.notification_custom_red));
            } else if (isLineOnHold) {
                notificationView.setTextViewText(R.id.call_state, context.getString(R.string.notification_on_hold));
                notificationView.setTextColor(R.id.call_state, context.getResources().getColor(R.color.notification_custom_red));
            } else if (isLineIncoming) {
                notificationView.setTextViewText(R.id.call_state, context.getString(R.string.notification_incoming));
                notificationView.setTextColor(R.id.call_state, context.getResources().getColor(R.color.notification_custom_green));
            } else if (isLineOutgoing) {
                notificationView.setTextViewText(R.id.call_state, context.getString(R.string.notification_outgoing));
                notificationView.setTextColor(R.id.call_state, context.getResources().getColor(R.color.notification_custom_green));
            } else {
                notificationView.setTextViewText(R.id.call_state, context.getString(R.string.notification_active));
                notificationView.setTextColor(R.id.call_state, context.getResources().getColor(R.color.notification_custom_green));
            }

            // Consultant wins over recipient; if neither holds, consultative_text stays gone from
            // the reset at the top.
            if (verizonLine.isConsultantCall()) {
                Log.add(TAG, ": bindData: isConsultantCall");
                notificationView.setViewVisibility(R.id.consultative_text, View.VISIBLE);
                // show text
                notificationView.setViewVisibility(R.id.consultative_text, View.VISIBLE);
                notificationView.setTextViewText(R.id.consultative_text, context.getString(R.string.notification_consultant));
            } else if (verizonLine.isRecipientCall()) {
                Log.add(TAG, ": bindData: isRecipientCall");
                notificationView.setViewVisibility(R.id.consultative_text, View.VISIBLE);
                // show text
                notificationView.setViewVisibility(R.id.consultative_text, View.VISIBLE);
                notificationView.setTextViewText(R.id.consultative_text, context.getString(R.string.notification_recipient));
            }
        }

        // set avatar and call type, only on Android 7.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationView.setViewVisibility(R.id.avatar_layout, View.VISIBLE);
            notificationView.setImageViewResource(R.id.call_type, smallIconId);
            notificationView.setImageViewBitmap(R.id.avatar_small, largeIcon);
        } else {
            notificationView.setViewVisibility(R.id.avatar_layout, View.GONE);
        }
    }

    public static RemoteViews createCustomNotification(Context context, VerizonLine verizonLine, Bitmap largeIcon, int smallIconId) {
        RemoteViews notificationView; // collapsed Notification

        // Each call inflates a new RemoteViews from the notification_call layout in the app's own
        // package, so callers get an independent instance every time.
        notificationView = new RemoteViews(context.getPackageName(), R.layout.notification_call);
        bindData(context, notificationView, verizonLine, largeIcon, smallIconId);

        return notificationView;
    }
}
