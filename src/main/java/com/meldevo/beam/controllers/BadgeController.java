/*
 * Sets the launcher badge through ShortcutBadger on a worker task, showing 1 when the SDK's
 * notification badge count is positive and 0 otherwise.
 */
package com.meldevo.beam.controllers;

import android.content.Context;

import com.meldevo.sdk.helper.NotificationBadgeCountHelper;
import com.meldevo.utils.Log;
import com.meldevo.utils.threads.ThreadManager;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * This controller helps to show whether there are system notifications
 * through the badge icon of the application.
 */
public class BadgeController {

	private static final String TAG = "BadgeController";
	private Context context;

	public BadgeController(Context context){
		this.context = context;
	}

	public void updateBadge() {
		// Queues the shared runnable with zero delay on ThreadManager, so the count is read off
		// the caller's thread; every call queues the same instance.
		ThreadManager.queueTask(updateRunnable,0);
	}

	private final Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				Log.add(TAG, ": updateBadge: context=", context);
				// Example: a total of 5 becomes a badge of 1, and a total of 0 or a negative value
				// clears it.
				int totalBadgeCount = NotificationBadgeCountHelper.getCurrentBadgeNotificationCount(context);
				Log.add(TAG, ": updateBadge: totalBadgeCount=", totalBadgeCount);
				// The badge only shows 1 when there is any notification, 0 otherwise
				int badgeCount = totalBadgeCount > 0 ? 1 : 0;
				// The inner catch logs a failure to apply the count separately from a failure to
				// read it.
				try {
					if (ShortcutBadger.isBadgeCounterSupported(context)) {
						Log.add(TAG, ": updateBadge: badge supported");
						boolean result = ShortcutBadger.applyCount(context, badgeCount);
						Log.add(TAG, ": updateBadge: update success = ", result);
					} else {
						Log.add(TAG, ": updateBadge: badge not supported");
					}
				} catch (Exception e) {
					Log.add(TAG, ": updateBadge: exception applying count");
				}
			} catch (Exception e) {
				Log.add(TAG, ": updateBadge: Error during update of the badge");
			}
		}
	};
}
