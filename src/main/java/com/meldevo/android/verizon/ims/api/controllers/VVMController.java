/*
 * Turns SIP traffic into voicemail-count notifications. On construction the controller registers
 * with the SIP traffic controller, and each incoming MESSAGE request whose Content-Type contains
 * the 3GPP2 SMS type makes it read the device's voicemail count through reflection on
 * TelephonyManager. That count is pushed to every registered VVMControllerListener. Listeners live
 * in a Vector shared by the add, remove and notify paths.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import android.content.ContentResolver;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meldevo.utils.Log;

import java.lang.reflect.Method;
import java.util.Vector;

/**
 * VVMController is the Controller responsible for providing the Visual Voice Mail API.
 *
 */
public class VVMController implements SipTrafficListener {
	
	private static final String TAG = "VVMController";
	
	/** Header for Sms. */
	public static final String HEADER_CONTENT_TYPE = "application/vnd.3gpp2.sms";
	
	private static final String[] VOICEMAIL_NATIVE_PROJECTION = { "_id",
		"has_content", "number", "duration", "date", "source_package",
		"source_data", "is_read" };

	
	private ContentResolver contentResolver;

	private Context context;

	private final Vector<VVMControllerListener> listeners = new Vector<VVMControllerListener>(3);

	private final SipManagerController sipManagerController;
	
	public VVMController(SipManagerController sipManagerController) {
		this.context = sipManagerController.getContext();
		this.contentResolver = context.getContentResolver();
		
		this.sipManagerController = sipManagerController;
		// Registering here means each instance receives SIP requests and responses with no further
		// setup call.
		this.sipManagerController.getSipTrafficController().addListener(this);
	}
	
	private void fireVvmMessageCountChanged(int count) {
		// Iterating a snapshot array means listeners added or removed during a callback do not
		// disturb this pass. Catching Throwable keeps one failing listener from stopping the rest.
		for ( VVMControllerListener l : getListeners() ) {
			try {
				l.onSmsVoicemailMessage(count);
			} catch (Throwable e1) {
				Log.printStackTrace(e1);
			}
		}
	}

	private VVMControllerListener[] getListeners() {
		return listeners.toArray(new VVMControllerListener[listeners.size()]);
	}

	/**
	 * Reads the voicemail count from the TelephonyManager via reflection.
	 * 
	 * @param context
	 * @return the voicemail count, or 0 on failure
	 */
	public static int getMessageCountWithReflection(Context context) {
		Log.add(TAG, ": getMessageCountWithReflection");
		int voiceMessageCount = 0;
		try {
			Class<?> enclosingClass = Class.forName("android.telephony.TelephonyManager");
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (enclosingClass != null) {
				Log.add(TAG, ": getMessageCountWithReflection: enclosingClass!=null");
				// A missing method throws NoSuchMethodException, which reaches the outer catch, so
				// the method returns 0.
				Method getVoiceMessageCount = enclosingClass.getDeclaredMethod("getVoiceMessageCount");
				try {
					// The boxed Integer result is unboxed; any invoke failure, or a null result,
					// is caught below and yields 0.
					voiceMessageCount = (Integer) getVoiceMessageCount.invoke(tm);
				} catch (Exception exception) {
					Log.add(TAG, ": getMessageCountWithReflection: exception");
					Log.printStackTrace(exception);
					voiceMessageCount = 0;
				}
			}
			Log.add(TAG, ": sendMessageCountWithReflection: count=", voiceMessageCount);
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return voiceMessageCount;
	}

	private boolean parseVvmBody(String bodyStr) {
		Log.add(TAG, ": parseVvmBody: bodyStr=", bodyStr);
		try {
			if (!TextUtils.isEmpty(bodyStr)) {
				// For "x=1;c=5;y=2" the token "c=5" becomes "5", listeners get 5 and the method
				// returns true. Only the first token containing "c=" is used.
				String[] bodyVariables = bodyStr.split(";");
				for (String bodyVariable : bodyVariables) {
					if (bodyVariable.contains("c=")) {
						int count = Integer.parseInt(bodyVariable.replace(
								"c=", ""));
						Log.add(TAG, ": parseVvmBody: count=", count);

						fireVvmMessageCountChanged(count);
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return false;
	}

	/**
	 * @param vvmControllerListener
	 */
	public void addListener(VVMControllerListener vvmControllerListener) {
		// Duplicate registrations are ignored, so each listener is notified once per event.
		if (!this.listeners.contains(vvmControllerListener)) {
			this.listeners.add(vvmControllerListener);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.meldevo.android.verizon.ims.api.controllers.SipTrafficListener#onSipRequest
	 * (com.meldevo.android.verizon.ims.api.controllers.SipMessage)
	 */
	@Override
	public SipMessage onSipRequest(SipMessage sipRequest) {
		Log.add(TAG, ": onSipRequest: sipRequest=", sipRequest);

		// Non-MESSAGE requests skip straight to the null return.
		if ("MESSAGE".equals(sipRequest.method)) {
			Log.add(TAG, ": onSipRequest: sipRequest=METHOD_MESSAGE");

			boolean isContentVVM = false;
			String contentType = sipRequest
					.getSingleInstanceHeaderValue("Content-Type");

			Log.add(TAG, ": onSipRequest: contentType=", contentType);

			// A contains check also accepts the type followed by parameters, such as a charset.
			if (!TextUtils.isEmpty(contentType)) {
				if (contentType
						.contains(VVMController.HEADER_CONTENT_TYPE)) {
					isContentVVM = true;
				}
			}

			if (isContentVVM) {

				// The count comes from the telephony service, not from the message body.
				fireVvmMessageCountChanged(VVMController.getMessageCountWithReflection(this.context));
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.meldevo.android.verizon.ims.api.controllers.SipTrafficListener#onSipResponse
	 * (com.meldevo.android.verizon.ims.api.controllers.SipMessage)
	 */
	@Override
	public boolean onSipResponse(SipMessage sipResponse) {
		Log.add(TAG, ": onSipResponse: sipResponse=", sipResponse);
		// Responses are only logged.
		return false;
	}
	
	/**
	 * @param vvmControllerListener
	 */
	public void removeListener(VVMControllerListener vvmControllerListener) {
		// Removing a listener that was never added does nothing.
		this.listeners.remove(vvmControllerListener);
	}
}
