/*
 * Shared base for a client: it keeps the context, the client-state and provisioning listener
 * lists, a map of services, and registration error state, and leaves URI formatting, provisioning
 * and local-URI checks to subclasses. When a subclass calls onProvisioningSucceeded, the local URI
 * is parsed into a normalised phone number, the client is made current in the manager, services
 * get onProvisioned once, and then the provisioning listeners are told. setClientState sends each
 * state change first to the services and then to the client-state listeners. Listener lists are
 * changed under this object's lock, and notifications work on array copies.
 */
package com.meldevo.android.verizon.ims.api;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.oblafen.service.OblafenClientListener;
import com.meldevo.sdk.listeners.ClientStateListener;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import oblafen.ClientState;
import oblafen.OblafenClientPrivate;
import oblafen.OblafenManager;
import oblafen.PridResponseListener;
import oblafen.ProvisioningFault;
import oblafen.Uri;
import oblafen.UriFormat;
import oblafen.provisioning.ProvisioningListener;

public abstract class OblafenClientAbstractEnhanced implements OblafenClientPrivate {

	// class constants
	public static final int ERROR_INTERNAL_403_FORBIDDEN = 0x00000001;
	/**
	 * internalErrorCode starts as none and setClientState resets it to none on STATE_REGISTERED.
	 */
	public static final int ERROR_INTERNAL_NONE = 0x00000000;
	protected static final boolean IS_DEBUG_FORMATTER_ENABLED = true;

	// protected member variables
	protected Context context;
	/**
	 * Both lists are changed only inside synchronized methods; notifiers iterate array copies made
	 * under the lock.
	 */
	protected final ArrayList<ClientStateListener> clientStateListeners = new ArrayList(3);
	protected final ArrayList<ProvisioningListener> provisioningListeners = new ArrayList(3);
	protected int internalErrorCode = ERROR_INTERNAL_NONE;
	protected String oblafenClientId;
	protected OblafenManager oblafenManager;
	protected int regErrorCode;
	protected String regErrorInfo;
	protected String phoneNumber;
	protected boolean isSigningIn = false;
	/**
	 * Read by fireOnProvisionedEvent and setClientState; Hashtable locks each single call, not a
	 * whole iteration.
	 */
	protected final Hashtable<String, OblafenClientListener> services = new Hashtable();
	/**
	 * Guards onProvisioned so services receive it at most once per instance; nothing here clears
	 * it.
	 */
	protected boolean isProvisionEventSent = false;

	/**
	 * Class constructor.
	 *
	 * @param context the context
	 */
	public OblafenClientAbstractEnhanced(Context context) {
		this.context = context;
	}

	/**
	 * Helper method.
	 */
	private void fireOnProvisionedEvent() {

		// sends onProvisioned only once
		if (!isProvisionEventSent) {
			// Set before the loop, so the event is not resent even if a service throws.
			isProvisionEventSent = true;
			Log.addLog("OblafenClientAbstractEnhanced: fireOnProvisionedEvent");

			for (OblafenClientListener service : services.values()) {
				// A failing service is logged and the remaining services are still notified.
				try {
					service.onProvisioned();
				} catch (Exception ex) {
					Log.printStackTrace(ex);
				}
			}
		}
	}

	/**
	 * Helper method.
	 */
	private void fireOnProvisioningSucceeded() {
		Log.addLog("OblafenClientAbstractEnhanced: fireOnProvisioningSucceeded");

		// notify listeners
		ProvisioningListener[] listeners = getProvisioningListeners();
		// Iterates a snapshot, so a listener that adds or removes listeners does not disturb this
		// loop.
		for (ProvisioningListener listener : listeners) {
			try {
				listener.onProvisioningSucceeded(this.oblafenClientId);
			} catch (Throwable exc) {
				Log.addLog(exc, "OblafenClientAbstract: exception in listener");
			}
		}
	}

	/**
	 * Helper method to read the text of a message
	 *
	 * @param contentType the content type
	 * @param textBytes   the bytes to read
	 */
	public static String readTextFromBytes(String contentType, byte[] textBytes) {

		// validate the bytes
		if (textBytes == null) {
			// A null array gives null; for any other input contentType must be non-null.
			return null;
		}

		// check for character set
		String charset = null;
		// Example: "text/plain;charset=ISO-8859-1;format=flowed" finds the next ';' after the name
		// and gives "ISO-8859-1"; without a later ';' the rest of the string is taken. The search
		// is case-sensitive and needs no space after ';', so "text/plain; charset=..." falls back
		// to UTF-8.
		int charsetIndex = contentType.indexOf(";charset=");
		if (charsetIndex != -1) {
			int endIndex = contentType.indexOf(';', charsetIndex + 1);
			charsetIndex += ";charset=".length();
			charset = (endIndex == -1 ? contentType.substring(charsetIndex) : contentType.substring(charsetIndex,
					endIndex));
		}
		// Covers both a missing parameter and an empty one such as ";charset=".
		if (TextUtils.isEmpty(charset)) {
			charset = "UTF-8";
		}

		// convert bytes to string
		String text = null;
		try {
			text = new String(textBytes, charset);
		} catch (Exception ex) {
			Log.printStackTrace(ex);
			// An unknown charset name falls back to the platform default charset.
			text = new String(textBytes);
		}
		return text;
	}

	@Override
	public synchronized void addClientStateListener(ClientStateListener listener) {
		// Null and already-registered listeners are ignored.
		if ((listener != null) && !clientStateListeners.contains(listener)) {
			clientStateListeners.add(listener);
		}
	}

	@Override
	public void addPridResponseListener(PridResponseListener listener) {
	}

	@Override
	public synchronized void addProvisioningListener(ProvisioningListener listener) {
		// A listener already present by equals is not added twice.
		if (!provisioningListeners.contains(listener)) {
			provisioningListeners.add(listener);
		}
	}

	@Override
	public void deprovisionACS() {
	}

	protected void fireOnProvisioningFailed(final ProvisioningFault fault, final String capabilityName, final String errorDescription) {
		// Only logs; provisioning listeners get no failure callback here.
		Log.addLog("OblafenClientAbstractEnhanced: fireOnProvisioningFailed");
	}

	@Override
	public String formatUriFromPhoneNumber(String phoneNumber) {
		// Uses the default URI format code.
		return formatUriFromPhoneNumber(phoneNumber, UriFormat.DEFAULT.code);
	}

	@Override
	public String formatUriFromPhoneNumber(String phoneNumber, int defaultFormat) {

		// Null or empty numbers skip the decoding and go straight to the subclass.
		if (phoneNumber != null && phoneNumber.length() > 0) {

			// replace character octets from dialler passed in phoneNumber
			phoneNumber = phoneNumber.replace("%23", "#").replace("%2a", "*");


			// "-2" is the code for anonymous dialling
			if ("-2".equals(phoneNumber)) {
				// A "-2" after decoding returns a fixed anonymous URI without calling the
				// subclass.
				return "sip:anonymous@anonymous.invalid";
			}
		}
		return formatUriFromPhoneNumberAbstract(phoneNumber, defaultFormat);
	}

	protected abstract String formatUriFromPhoneNumberAbstract(String phoneNumber, int defaultFormat);

	protected ClientStateListener[] getClientStateListeners() {
		// Returns a copy so callers can iterate without holding the lock.
		return clientStateListeners.toArray(new ClientStateListener[clientStateListeners.size()]);
	}

	@Override
	public ContentResolver getContentResolver() {
		return this.context.getContentResolver();
	}

	@Override
	public Context getContext() {
		return this.context;
	}

	public abstract String getFormattedUri(String sip);

	@Override
	public int getInternalErrorCode() {
		return this.internalErrorCode;
	}

	@Override
	public String getOblafenClientId() {
		return this.oblafenClientId;
	}

	@Override
	public OblafenManager getOblafenManager() {
		return this.oblafenManager;
	}

	@Override
	public long getPeer() {

		// always returns -1
		return -1;
	}

	@Override
	public String getPhoneNumber() {
		return this.phoneNumber;
	}

	protected ProvisioningListener[] getProvisioningListeners() {
		return provisioningListeners.toArray(new ProvisioningListener[] {});
	}

	@Override
	public int getRegistrationFailReasonCode() {
		return this.regErrorCode;
	}

	@Override
	public String getRegistrationFailReasonInfo() {
		return this.regErrorInfo;
	}

	@Override
	public long getSipClientPeer() {
		return -1;
	}

	@Override
	public abstract boolean isLocalUserUri(String sip);

	@Override
	public boolean isSigningIn() {
		return this.isSigningIn;
	}

	/**
	 * Helper method.
	 */
	protected synchronized void onProvisioningSucceeded() {
		Log.addLog("OblafenClientAbstractEnhanced: onProvisioningSucceeded");

		// parse the local user uri
		String localUri = getLocalUserUri();
		// The username part of the local URI becomes the phone number after NumberUtils
		// normalisation.
		Uri uri = new Uri(localUri);

		// normalize to standard
		this.phoneNumber = NumberUtils.normalizeNumber(uri.getUsername());

		Log.add("OblafenClientAbstractEnhanced : onProvisioningSucceeded : oblafenClientId=", this.oblafenClientId, " normalizedPhoneNumber=", this.phoneNumber);

		// set client for global access
		this.oblafenManager.setCurrentOblafenClient(this.oblafenClientId);

		// notify we get provisioned
		fireOnProvisionedEvent();

		// notify delegates of provisioning
		fireOnProvisioningSucceeded();
	}

	/**
	 * Helper method called when WiFi calling state changes.
	 *
	 * @param isActive the state
	 */
	protected synchronized void onWifiCallingStateChange(boolean isActive) {
		Log.addLog("OblafenClientAbstractEnhanced: onWifiCallingStateChange isActive=" + isActive);
	}

	@Override
	public void provisioning() {
		provisioningAbstract();
	}

	protected abstract void provisioningAbstract();

	@Override
	public void refreshAcsDocument() {
	}

	@Override
	public synchronized void removeClientStateListener(ClientStateListener listener) {
		clientStateListeners.remove(listener);
	}

	@Override
	public void removePridResponseListener(PridResponseListener listener) {
	}

	@Override
	public synchronized void removeProvisioningListener(ProvisioningListener listener) {
		provisioningListeners.remove(listener);
	}

	/**
	 * Only the copy is made under the lock, so callbacks below run without holding this object's
	 * monitor.
	 */
	protected void setClientState(ClientState clientState) {
		ClientStateListener[] listeners;
		synchronized (this) {
			// make copy for outside sync block
			listeners = getClientStateListeners();
		}

		// Reaching STATE_REGISTERED clears any earlier internal error.
		if (clientState == ClientState.STATE_REGISTERED) {
			// reset the error
			internalErrorCode = ERROR_INTERNAL_NONE;
		}

		// log the state
		Log.addLog("OblafenClientAbstractEnhanced: setClientState: clientState=", clientState);

		// notify each service
		Log.addLog("OblafenClientAbstractEnhanced: setClientState: services.size=", services.size());
		// Services are notified before client-state listeners; each failure is logged and the loop
		// goes on.
		for (OblafenClientListener service : services.values()) {
			try {
				service.onClientStateChanged(clientState);
			} catch (Throwable t) {
				Log.printStackTrace(t);
			}
		}

		// notify
		Log.addLog("OblafenClientAbstractEnhanced: setClientState: connectionListeners.length=", listeners.length);
		for (ClientStateListener listener : listeners) {
			try {
				listener.onClientStateChanged(this.oblafenClientId, clientState);
			} catch (Throwable exc) {
				Log.addLog(exc, "OblafenClientAbstractEnhanced: setClientState: exception in listener");
			}
		}

	}

}
