/*
 * Mirrors the call park appearance held by the SIP manager's call park appearance controller and
 * relays that controller's notifications to this object's own listeners. init must run first. It
 * takes the controller from the client, stores an appearance with zero lines when none exists, and
 * registers this object with the controller. Each onCallParkNotify then stores the new appearance
 * and passes it to every registered listener.
 */
package com.meldevo.android.verizon.ims.api.mmtel;

import com.meldevo.android.verizon.ims.api.OblafenClientEnhanced;
import com.meldevo.android.verizon.ims.api.controllers.SipManagerController;
import com.meldevo.utils.Log;

import java.util.Vector;

import oblafen.telephony.BroadworksCallPark;
import oblafen.telephony.BroadworksCallParkListener;
import oblafen.telephony.IBroadworksCallParkLine;
import oblafen.telephony.ICallParkAppearance;

public class BroadworksCallParkEnhanced implements BroadworksCallPark, BroadworksCallParkListener {
	private static String TAG = BroadworksCallParkEnhanced.class.getSimpleName();

	/**
	 * Registered listeners. addListener skips a listener already present, so each one is notified
	 * at most once per event.
	 */
	private final Vector<BroadworksCallParkListener> listeners = new Vector<BroadworksCallParkListener>(3);
	private OblafenClientEnhanced oblafenClientEnhanced;
	private SipManagerController sipManagerController;

	private void setCurrentApperance(ICallParkAppearance cpaNew) {
		sipManagerController.getCallParkAppearanceController().setCurrentAppearance(cpaNew);
	}

	public void addListener(BroadworksCallParkListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	public void fireOnCallParkAppearanceChanged(ICallParkAppearance cpaNew) {
		Log.addLog(TAG,
				": fireOnCallParkAppearanceChanged");

		// Copying into an array first lets a listener add or remove listeners during dispatch
		// without disturbing this loop.
		BroadworksCallParkListener arrayEntries[] = new BroadworksCallParkListener[listeners.size()];

		listeners.toArray(arrayEntries);
		for (BroadworksCallParkListener listener : arrayEntries)
		{
			// A listener that throws is only logged, so the remaining listeners still receive the
			// appearance.
			try
			{
				listener.onCallParkNotify(cpaNew);
			}
			catch (final Throwable t)
			{
				Log.printStackTrace(t);
			}
		}
	}

	public ICallParkAppearance getCurrentAppearance() {
		return sipManagerController.getCallParkAppearanceController().getCurrentCallParkAppearance();
	}


	public void init(OblafenClientEnhanced oblafenClientEnhanced) {
		Log.addLog(TAG,
				": init: " +
						"oblafenClientEnhanced=", oblafenClientEnhanced);
		this.sipManagerController = oblafenClientEnhanced.getSipManagerController();
		this.oblafenClientEnhanced = oblafenClientEnhanced;

		if (getCurrentAppearance() == null) {
			Log.addLog(TAG,
					": currentCpa init");
			ICallParkAppearance currentCpa = new ICallParkAppearance();
			currentCpa.lines = new IBroadworksCallParkLine[0];

			setCurrentApperance(currentCpa);
		}
		sipManagerController.getCallParkAppearanceController().addListener(this);
	}

	public void onCallParkNotify(ICallParkAppearance cpa) {
		Log.addLog(TAG,
				": onCallParkNotify: " +
						"callParkAppearance=", cpa);
		// The appearance is stored before firing, so a listener that calls getCurrentAppearance
		// sees the new value.
		setCurrentApperance(cpa);
		fireOnCallParkAppearanceChanged(cpa);
	}

	public void removeListener(BroadworksCallParkListener listener) {
		listeners.remove(listener);
	}
}
