package oblafen.notification;

import android.content.Context;
import android.content.Intent;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.mmtel.MMtelSession;

/**
 * This helper class is for sdk user to pass PendingIntents to NotificationExtractor for
 * Incoming call notification.
 */
public abstract class IncomingCallNotificationIntentGenerator {
	public abstract Intent generateIncomingCallFullScreenIntent(Context context, MMtelSession session, boolean isVideoCall);

	/**
	 * Optional hook; the default returns null, so subclasses override it only when an accept
	 * action is wanted.
	 */
	public Intent generateAcceptVoiceCallIntent(Context context, ContactPhoneEntry contactPhoneEntry, boolean isVideoCall) {
		return null;
	}

	public Intent generateAcceptVideoCallIntent(Context context, ContactPhoneEntry contactPhoneEntry) {
		return null;
	}
}
