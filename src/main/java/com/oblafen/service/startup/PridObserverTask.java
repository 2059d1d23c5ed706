/*
 * Runs as a startup task that asks one client for its PRID device list and reports the outcome to
 * a listener. run() looks up the client, registers this task as its response listener and sends
 * the request. Each callback removes the listener, reports success or failure and calls finish2().
 * abort() does the same cleanup without reporting, and its flag makes any later callback skip the
 * report.
 */
package com.oblafen.service.startup;

import android.content.Context;

import com.meldevo.beam.models.PridDevice;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import oblafen.PridResponseListener;
import oblafen.service.controllers.OblafenController;

public class PridObserverTask extends StartupParentTask
	implements PridResponseListener
{
	public interface Listener
	{
		public void onResult(String oblafenClientId, boolean resultOK);
	}

	private Context context;
	private String oblafenClientId;
	/**
	 * Set only by abort(), and checked by every callback so that no result is reported after an
	 * abort.
	 */
	private boolean aborted;
	private Listener listener;
	/**
	 * Stays null until run() looks the client up; the callbacks rely on it having been set there.
	 */
	private OblafenClientImpl client;

	public PridObserverTask(Context context, final String oblafenClientId, Listener listener)
	{
		super(TaskType.PRID_OBSERVER);
		this.context = context;
		this.oblafenClientId = oblafenClientId;
		this.listener = listener;
	}

	public void abort()
	{
		Log.add("PridObserverTask", ": abort: ");
		aborted = true;
		if (client != null)
		{
			client.removePridResponseListener(this);
		}
		finish2();
	}

	@Override
	public void onPridResponse(String oblafenClientId, PridDevice[] list)
	{
		Log.add("PridObserverTask", ": onPridResponse: oblafenClientId=" + oblafenClientId + ", deviceList="
			+ (list != null ? list.length : 0));
		if (aborted)
		{
			return;
		}
		// When the client says it handled the list itself, the task stays registered and neither
		// reports nor finishes, so a later callback has to complete it.
		if (client.handleOnPridResponseOnlyOneMdn(list))
		{
			return;
		}

		client.removePridResponseListener(this);
		if (listener != null)
		{
			listener.onResult(oblafenClientId, true);
		}
		finish2();
	}

	@Override
	public void onPridResponseFail(String oblafenClientId, int responseCode, int errorCode, String title, String message)
	{
		Log.add("PridObserverTask", ": "
			+ "onPridResponseFail: oblafenClientId=" + oblafenClientId
			+ ", responseCode=" + responseCode
			+ ", errorCode=" + errorCode
			+ ", title=" + title
			+ ", message=" + message);
		// Unlike onPridResponse, this callback unregisters before checking the abort flag, so the
		// listener is removed even after an abort.
		client.removePridResponseListener(this);
		if (aborted)
		{
			return;
		}

		if (listener != null)
		{
			listener.onResult(oblafenClientId, false);
		}
		finish2();
	}

	@Override
	public void onRemovePridResponse(String oblafenClientId, boolean isItMe)
	{
		Log.add("PridObserverTask", ": onRemovePridResponse: oblafenClientId=" + oblafenClientId + ", isItMe=" + isItMe);
		client.removePridResponseListener(this);
		if (aborted)
		{
			return;
		}

		if (listener != null)
		{
			listener.onResult(oblafenClientId, false);
		}
		finish2();
	}

	@Override
	public void run()
	{
		super.run();

		// start2() runs even if the client lookup then finds nothing; in that case no request is
		// sent and run() neither reports a result nor finishes.
		start2();
		client = (OblafenClientImpl) OblafenController.getOblafenClientById(oblafenClientId);
		if (client != null)
		{
			// Registering before the request is sent means a response that arrives quickly is not
			// lost.
			client.addPridResponseListener(this);
			client.sendGetPridsRequest();
		}
	}
}
