/*
 * Holds the application context and network settings that manager subclasses share, and answers
 * setting lookups from networkConfig.
 */
package com.meldevo.oblafen;

import android.content.Context;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;
import android.telecom.ConnectionService;
import android.telecom.InCallService;
import android.widget.Toast;

import com.meldevo.utils.Log;

import oblafen.OblafenManagerPrivate;
import oblafen.settings.NetworkConfig;
import oblafen.utils.ClientLicensingAbstract;

public abstract class OblafenManagerAbstract implements OblafenManagerPrivate, ClientLicensingAbstract.ClientLicensingListener {

    protected Context context;
    
    protected NetworkConfig networkConfig;
    
    protected OblafenManagerAbstract(Context appContext) {
    	this.context = appContext;
    }
    
    private boolean useSdump() {
        return "1".equals(getConfig("sdump"));
    }
    
    public abstract Network getApplicationApnNetwork();
    
	@Override
    public String getSettings(String key) {
        // Until networkConfig is set, every lookup logs a line and returns null.
        if (networkConfig == null) {
        	Log.addLog("OblafenManagerAbstract: getSettings: no settings available");
            return null;
        } else {
            return networkConfig.getSetting(key);
        }
    }

	/**
	 * Both service setters ignore their argument at this level.
	 */
	@Override
	public void setCurrentConnectionService(ConnectionService connectionService) {
	}

	@Override
	public void setCurrentInCallService(InCallService inCallService) {
	}

    protected void showToastAsync(final String message) {
    	// Posting to the main looper lets callers on any thread show the toast, since a Toast
    	// needs a thread with a Looper.
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
			}
		});
    }
}
