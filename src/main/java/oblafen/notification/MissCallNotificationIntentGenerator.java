package oblafen.notification;

import android.content.Context;
import android.content.Intent;

/**
 * This helper class is for sdk user to pass intents to NotificationExtractor to eventually
 * set into PendingIntent for the missed call's notification.
 */
public abstract class MissCallNotificationIntentGenerator {
	/**
	 * Both intents are required from every subclass, because neither has a default.
	 */
	public abstract Intent generateCallBackIntent(Context context, String destPhone);
	public abstract Intent generateOpenCallHistoryIntent(Context context);
}
