/*
 * Computes the app badge number from unread call-log entries in the call history database, unread
 * VMA messages, and two counts stored in preferences. It throws SDKException when called on the
 * main looper's thread. Each source that is missing falls back to zero instead of failing. The
 * result is the sum of call history, VMA, voicemail and call park counts.
 */
package com.meldevo.sdk.helper;

import android.content.Context;
import android.os.Looper;

import com.meldevo.managers.InternalSDKManagers;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.exceptions.SDKException;
import com.meldevo.sdk.managers.chat.ConversationManager;
import com.meldevo.utils.Log;

import oblafen.callhistory.db.CallHistoryDBFacade;
import oblafen.settings.PreferencesController;
import oblafen.vma.VmaMessagingManager;
import oblafen.vma.VmaMessagingManagerInternal;

public class NotificationBadgeCountHelper {
	private static String TAG = "NotificationBadgeCountHelper";

	public static int getCurrentBadgeNotificationCount(Context context) throws SDKException {
		// Only the main thread is rejected, because the check compares loopers; a worker thread
		// with no looper, or with its own looper, passes.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Log.add(TAG, ": getCurrentBadgeNotificationCount: called on the UI thread, " +
					"throw SDKException");
			throw new SDKException("Cannot get the badge count on the main process");
		}
		CallHistoryDBFacade callHistoryDBFacade = new CallHistoryDBFacade(context);
		int callHistoryCount = callHistoryDBFacade.getAllUnreadCallLogCount();
		int vmaMessageCount = 0;
		int voicemailCount = 0;
		int callParkCount = 0;
		int rcsMessageCount = 0;
		// A missing or uninitialized VMA manager leaves its count at 0.
		VmaMessagingManager vmaMessagingManager = (VmaMessagingManagerInternal) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.VMA);
		if (vmaMessagingManager != null && vmaMessagingManager.isInitialized()) {
			vmaMessageCount = vmaMessagingManager.getUnreadMessagesCount();
		}
		ConversationManager conversationManager = (ConversationManager) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.CONVERSATION);
		if (conversationManager != null) {
			rcsMessageCount = conversationManager.getUnreadCount();
		}
		// Both preference counts default to 0 when no value has been stored.
		voicemailCount = PreferencesController.getIntPreference(context,
				"V4B_VOICEMAIL_COUNT", 0);
		callParkCount = PreferencesController.getIntPreference(context,
				"V4B_CALLPARK_COUNT", 0);

		Log.add(TAG, ": getCurrentBadgeNotificationCount: callHistoryCount=",
				callHistoryCount, " rcsMessageCount=", rcsMessageCount, " vmaMessageCount=",
				vmaMessageCount, " voicemailCount=", voicemailCount, " callParkCount=",
				callParkCount);
		// For example, 2 unread calls, 3 VMA messages, 1 voicemail and 0 parked calls give a badge
		// of 6.
		int totalCount = callHistoryCount + vmaMessageCount + voicemailCount + callParkCount;

		Log.add(TAG, ": getCurrentBadgeNotificationCount: totalCount=", totalCount);
		return totalCount;
	}
}
