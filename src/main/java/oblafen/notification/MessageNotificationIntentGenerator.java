package oblafen.notification;

import android.content.Context;
import android.content.Intent;

/**
 * This helper class is for sdk user to pass intents to NotificationExtractor to eventually
 * set into PendingIntent for the short text message's notification.
 */
public abstract class MessageNotificationIntentGenerator {

	/**
	 * Both abstract methods must be supplied; the other generators default to null, meaning that
	 * action is not offered.
	 */
	public abstract Intent generateOpenSingleConversationIntent(Context context, long conversationId);
	public abstract Intent generateCallIntent(Context context, String destPhone);

	public Intent generateOpenConversationHistoryIntent(Context context) {
		return null;
	}

	public Intent generateMarkAsReadIntent(Context context, long conversationId) {
		return null;
	}

	public Intent generateQuickReplyIntent(Context context, long conversationId) {
		return null;
	}
}
