package oblafen.notification;

import android.content.Context;
import android.content.Intent;

import com.meldevo.beam.models.VerizonLine;

/**
 * This helper class is for sdk user to pass intents to NotificationExtractor to eventually
 * set into PendingIntent for the line call state's notification.
 */
public abstract class VerizonLineNotificationIntentGenerator {

	/**
	 * Only the click intent is required; every call-control hook returns null unless a subclass
	 * overrides it.
	 */
	public abstract Intent generateClickVerizonLineIntent(Context context, VerizonLine vzl);
	public Intent generatePullCallIntent(Context context, VerizonLine vzl){ return null;};
	public Intent generateRetrieveCallIntent(Context context, VerizonLine vzl){return null;};
	public Intent generateResumeCallIntent(Context context, VerizonLine vzl){return null;};
	public Intent generateMergeCallIntent(Context context){return null;};
	public Intent generateRetrieveCallParkedIntent(Context context){return null;};
	public Intent generateBargeCallIntent(Context context, VerizonLine vzl) {return null;};
	public Intent generateTransferCallIntent(Context context, String vmPilot) {return null;};
}
