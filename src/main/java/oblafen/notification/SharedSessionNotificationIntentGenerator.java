package oblafen.notification;

import android.content.Context;
import android.content.Intent;

import com.meldevo.sharedsession.model.SessionInfo;

/**
 * This helper class is for sdk user to pass PendingIntents to NotificationExtractor for
 * Incoming shared session notification.
 */
public abstract class SharedSessionNotificationIntentGenerator {

	/**
	 * Both intents are required; there are no null defaults here.
	 */
	public abstract Intent generateAcceptIncomingSharedSessionIntent(Context context, SessionInfo sessionInfo);
	public abstract Intent generateClickIncomingSharedSessionFullScreenIntent(Context context, SessionInfo sessionInfo);

}
