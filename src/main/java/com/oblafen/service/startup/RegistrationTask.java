/*
 * Drives the sign-in step of startup for one client id. run pauses the service thread pool and,
 * unless aborted, registers as a client-state listener and asks the client to sign in, then
 * resumes the pool. A later STATE_REGISTERED change for the same id reports success to the
 * callback. STATE_UNREGISTERED, or an exception from signIn, reports failure after the client's
 * reason is mapped to a service fault and a localized message. Each outcome detaches the listener
 * before the callback runs.
 */
package com.oblafen.service.startup;

import android.content.Context;

import com.meldevo.nexosapi.R;
import com.meldevo.sdk.listeners.ClientStateListener;
import com.meldevo.utils.Log;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.RegistrationFault;
import oblafen.ServiceFault;
import oblafen.service.controllers.OblafenController;

public class RegistrationTask extends StartupParentTask implements ClientStateListener {
	private static String TAG = "RegistrationTask";

	public static interface RegistrationCallback {
		public void onFailed(String oblafenClientId, ServiceFault fault, String faultInfo);
		public void onSucceeded(String oblafenClientId);
	}

	private ServiceFault serviceFault;
	public RegistrationFault registrationFault;
	/**
	 * Keep their defaults, 0 and null, unless the client can be found when registration fails.
	 */
	public int sipStatusCode;
	public String sipWarningHeader;

	private final Context context;
	private final RegistrationCallback callback;

	/**
	 * Set by abort and checked only in processSteps, so an abort after signIn has started only
	 * detaches the listener.
	 */
	private boolean aborted;
	private String faultInfo;
	private String oblafenClientId;

	public RegistrationTask(Context context, String oblafenClientId, RegistrationCallback callback) {
		super(TaskType.REGISTRATION);

		this.serviceFault = ServiceFault.FAULT_NONE;

		this.context = context;
		this.oblafenClientId = oblafenClientId;
		this.callback = callback;
	}

	private void handleRegistrationFailed(String oblafenClientId) {
		Log.add(TAG, ": onRegistrationFailed: oblafenClientId=" + oblafenClientId);

		OblafenController.getInstance().getListenerManager().removeListener(this);

		OblafenClient oblafenClient = OblafenController.getOblafenClientById(oblafenClientId);
		RegistrationFault fault = RegistrationFault.REASON_REGISTER_UNKNOWN;
		// These defaults remain when the client lookup returns null; otherwise the client's reason
		// code is resolved to a RegistrationFault constant by name through valueOf.
		faultInfo = context.getString(R.string.registration_fault_info_default);

		if (oblafenClient != null) {
			fault = RegistrationFault.valueOf(oblafenClient.getRegistrationFailReasonCode());
			faultInfo = oblafenClient.getRegistrationFailReasonInfo();
			sipStatusCode = oblafenClient.getRegFailedSipStatusCode();
			sipWarningHeader = oblafenClient.getRegFailedSipWarningHeader();
		}

		Log.add(TAG,  ": onRegistrationFailed: registrationFault=" + fault, " registrationFaultInfo=", faultInfo);
		Log.add(TAG,  ": onRegistrationFailed: signInSipErrorCode=" + sipStatusCode, " signInWarningHeader=", sipWarningHeader);

		int stringId;

		// FORBIDDEN and UNAUTHORIZED share the invalid-credentials text but yield different
		// service faults; any unlisted reason becomes FAULT_FAILED_TO_SIGN_IN.
		if (fault == RegistrationFault.REASON_REGISTER_FORBIDDEN) {
			serviceFault = ServiceFault.FAULT_INVALID_CREDENTIALS_FORBIDDEN;
			stringId = R.string.registration_fault_invalid_creds;

		} else if (fault == RegistrationFault.REASON_REGISTER_UNAUTHORIZED) {
			serviceFault = ServiceFault.FAULT_INVALID_CREDENTIALS;
			stringId = R.string.registration_fault_invalid_creds;

		} else if (fault == RegistrationFault.REASON_REGISTER_NEED_PROVISIONING) {
			serviceFault = ServiceFault.FAULT_VZW_PROVISIONING_REQUIRED;
			stringId = R.string.provisioning_provision_needed;

		} else if (fault == RegistrationFault.REASON_REGISTER_APP_VERSION_TOO_LOW) {
			serviceFault = ServiceFault.FAULT_VERSION_TOO_LOW;
			stringId = R.string.registration_fault_low_version;

		} else {
			serviceFault = ServiceFault.FAULT_FAILED_TO_SIGN_IN;
			stringId = R.string.registration_failed;
		}

		// This replaces any reason info read from the client, which therefore appears only in the
		// log, never in the callback.
		faultInfo = context.getString(stringId);

		callback.onFailed(oblafenClientId, serviceFault, faultInfo);
	}

	private void handleRegistrationSucceeded(String oblafenClientId) {
		Log.add(TAG, ": onRegistrationSucceeded: oblafenClientId=" + oblafenClientId);

		OblafenController.getInstance().getListenerManager().removeListener(this);

		callback.onSucceeded(oblafenClientId);
	}

	private void processSteps() {
		Log.add(TAG, ": processSteps");

		if (!aborted) {
			signIn();
		}
	}

	private void signIn() {
		Log.add(TAG, ": signIn");
		// Added before signIn so that a state change fired during the call is delivered to this
		// task.
		OblafenController.getInstance().getListenerManager().addListener(this);

		OblafenClient oblafenClient = OblafenController.getOblafenClientById(oblafenClientId);

		try {
			oblafenClient.signIn();
		} catch (Exception e) {
			Log.printStackTrace(e);

			handleRegistrationFailed(oblafenClientId);
		}
	}

	public void abort() {
		Log.add(TAG, ": abort");

		aborted = true;
		OblafenController.getInstance().getListenerManager().removeListener(this);
	}

	// ClientStateListener

	@Override
	public void onClientStateChanged(String oblafenClientId, ClientState state) {
		Log.add(TAG, ": onClientStateChanged: oblafenClientId=", oblafenClientId);

		OblafenClient oblafenClient = OblafenController.getOblafenClientById(oblafenClientId);

		// Events for other ids, or for a client that can no longer be found, are ignored, as are
		// all states other than registered and unregistered.
		if (oblafenClient != null && this.oblafenClientId != null && this.oblafenClientId.equals(oblafenClientId)) {

			if (state == ClientState.STATE_REGISTERED) {
				handleRegistrationSucceeded(oblafenClientId);

			} else if (state == ClientState.STATE_UNREGISTERED) {
				handleRegistrationFailed(oblafenClientId);
			}
		}
	}

	// Runnable

	@Override
	public void run() {
		Log.add(TAG, ": run");
		start2();

		processSteps();

		// Resumes the pool once signIn has been issued; the registration outcome is reported
		// separately through onClientStateChanged.
		finish2();
	}
}
