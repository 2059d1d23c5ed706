/*
 * Reads and writes call forwarding settings through the feature controller held by the client's
 * SIP manager. init must run before the other methods, because both of them use the controller it
 * stores. A read looks up the stored forwarding event for a forwarding type and turns one of its
 * properties into a string. A write passes the new settings to the controller and returns its
 * result.
 */
package com.meldevo.android.verizon.ims.api.mmtel;

import com.meldevo.android.verizon.ims.api.OblafenClientEnhanced;
import com.meldevo.android.verizon.ims.api.controllers.BroadworksAsFeatureController;
import com.meldevo.android.verizon.ims.api.controllers.BroadworksForwardingEvent;
import com.meldevo.utils.Log;

import oblafen.telephony.BroadworksFeatures;

public class BroadworksFeaturesEnhanced implements BroadworksFeatures {
	private static String TAG = BroadworksFeaturesEnhanced.class.getSimpleName();

	private OblafenClientEnhanced oblafenClientEnhanced;
	private BroadworksAsFeatureController mBroadworksAsFeatureController;

	public String getCallForwardProperty(String forwardingType, String propertyName) {
		String returnValue = null;

		// A null event means nothing is stored for this forwarding type, and the method then
		// returns null. It also returns null for any property name other than the two handled
		// below.
		BroadworksForwardingEvent event = mBroadworksAsFeatureController.getForwardEvent(forwardingType);
		if (event != null) {
			if ("forwardStatus".equals(propertyName)) {
				// The boolean is returned as text: true gives "1" and false gives "0".
				returnValue = (event.forwardStatus ? "1" : "0");
			} else if ("forwardTo".equals(propertyName)) {
				returnValue = event.forwardTo;
			}
		}
		Log.addLog(TAG,
				": getCallForwardProperty: " +
						"forwardingType=", forwardingType,
				" propertyName=", propertyName,
				", returnValue=", returnValue);
		return returnValue;
	}

	public void init(OblafenClientEnhanced oblafenClientEnhanced) {
		Log.addLog(TAG,
				": init: " +
						"oblafenClientEnhanced=", oblafenClientEnhanced);

		this.oblafenClientEnhanced = oblafenClientEnhanced;
		mBroadworksAsFeatureController = oblafenClientEnhanced.getSipManagerController().getmBroadworksAsFeatureController();
	}

	public boolean setCallForward(String forwardingType, boolean forwardToStatus, String forwardTo) {
		boolean result = false;

		try {
			result = mBroadworksAsFeatureController.setForwardEvent(forwardingType, forwardToStatus, forwardTo, null);
			Log.addLog(TAG,
					": setCallForward: " +
							"forwardingType=", forwardingType,
					" status=", forwardToStatus,
					" forwardTo=", forwardTo,
					", result=", result);
		} catch (Exception e) {
			// Any exception is logged and the method returns false, the same value as a false
			// result from the controller.
			Log.printStackTrace(e);
		}
		return result;
	}
}
