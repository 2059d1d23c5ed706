package oblafen.notification;

import android.content.Context;
import android.content.Intent;

/**
 * This helper class is for sdk user to pass PendingIntents to NotificationExtractor for
 * Incoming voicemail notification.
 */
public abstract class VoicemailNotificationIntentGenerator {

	/**
	 * The single required intent for tapping a voicemail notification.
	 */
	public abstract Intent generateClickVoicemailIntent(Context context);

}
