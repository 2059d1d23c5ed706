/*
 * An abstract telephony service base that holds six listener lists and delivers call and video
 * session events to them. Each add method is synchronized and ignores a listener that is already
 * present; each remove method is synchronized too. Every fire method takes a synchronized snapshot
 * array and then calls the listeners without holding the lock. A listener can therefore add or
 * remove listeners during delivery, and one that throws is logged without stopping the rest.
 * Subclasses provide session handling, lifecycle and outgoing ring tones. The handover and
 * video-direction queries here return fixed defaults.
 */
package com.meldevo.android.verizon.ims.api.service;

import android.content.Intent;

import com.oblafen.service.ManagerBaseService;
import com.meldevo.android.verizon.ims.api.OblafenClientAbstractEnhanced;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.OblafenManager;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallProperties;
import oblafen.mmtel.CallSessionListener;
import oblafen.mmtel.VideoCallSessionListener;
import oblafen.telephony.CallHandoverListener;
import oblafen.telephony.DialogInfoListener;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;
import oblafen.telephony.TelephonyStateListener;

/**
 * The Android TelephonyServiceAbstractEnhanced class.
 *
 */
public abstract class TelephonyServiceAbstractEnhanced extends ManagerBaseService 
																implements TelephonyService {

	/**
	 * Every method in this class that reads or changes these lists synchronizes on this instance.
	 * The initial capacity of 3 only presizes the list.
	 */
	protected final ArrayList<CallSessionListener> callSessionListeners = new ArrayList<CallSessionListener>(3);
	
	protected final ArrayList<VideoCallSessionListener> 
			videoCallSessionListeners = new ArrayList<VideoCallSessionListener>(3);

	protected final ArrayList<TelephonyServiceListener> telephonyListeners = new ArrayList<TelephonyServiceListener>(3);
	
	protected final ArrayList<TelephonyStateListener> telephonyStateListeners = new ArrayList<TelephonyStateListener>(3);
	
	protected final ArrayList<DialogInfoListener> dialogInfoListeners = new ArrayList<DialogInfoListener>(3);
	
	protected final ArrayList<CallHandoverListener> callHandoverListeners = new ArrayList<CallHandoverListener>(3);
	
	
	
	
	/**
	 * Instantiates a new telephony service implementation.
	 *
	 * @param oblafenManager The oblafen manager
	 */
	public TelephonyServiceAbstractEnhanced(OblafenManager oblafenManager) {
		super(oblafenManager);
	}
	
	public abstract void addOblafenClient(OblafenClientAbstractEnhanced oblafenClient);
	
	@Override
	public abstract boolean offerVideo(String sessionId, CallMediaType callMediaType);
	
	@Override
	public abstract void onInit(OblafenClient oblafenClient);
	
	@Override
	public abstract void onClientStateChanged(ClientState newState);
	
	@Override
	public abstract void onSignIn();
	
	@Override
	public abstract void onSignOut();
	
	@Override
	public abstract void onProvisioned();
	
	@Override
	public abstract void release();
	
	/**
	 * contains uses equals, so a second add of the same listener is ignored, and one remove drops
	 * it completely.
	 */
	@Override
	public synchronized void addCallSessionListener(CallSessionListener callSessionListener) {
		if (!callSessionListeners.contains(callSessionListener)) {
			callSessionListeners.add(callSessionListener);
		}
	}
	
	@Override
	public synchronized void addVideoCallSessionListener(
			VideoCallSessionListener videoCallSessionListener) {
		if (!videoCallSessionListeners.contains(videoCallSessionListener)) {
			videoCallSessionListeners.add(videoCallSessionListener);
		}
	}
	
	@Override
	public synchronized void addTelephonyServiceListener(TelephonyServiceListener telephonyServiceListener) {
		if (!telephonyListeners.contains(telephonyServiceListener)) {
			telephonyListeners.add(telephonyServiceListener);
		}
	}
	
	@Override
	public synchronized void addTelephonyStateListener(TelephonyStateListener telephonyStateListener) {
		if (!telephonyStateListeners.contains(telephonyStateListener)) {
			telephonyStateListeners.add(telephonyStateListener);
		}
	}
	
	/**
	 * Removing a listener that was never added leaves the list unchanged.
	 */
	@Override
	public synchronized void removeCallSessionListener(CallSessionListener callSessionListener) {
		callSessionListeners.remove(callSessionListener);
	}
	
	@Override
	public synchronized void removeVideoCallSessionListener(
			VideoCallSessionListener videoCallSessionListener) {
		videoCallSessionListeners.remove(videoCallSessionListener);
	}
	
	@Override
	public synchronized void removeTelephonyServiceListener(
			TelephonyServiceListener telephonyServiceListener) {
		telephonyListeners.remove(telephonyServiceListener);
	}
	
	@Override
	public synchronized void removeTelephonyStateListener(
			TelephonyStateListener telephonyStateListener) {
		telephonyStateListeners.remove(telephonyStateListener);
	}
	
	public synchronized TelephonyServiceListener[] getTelephonyServiceListeners() {
	    // toArray with an empty array allocates a new array of the right size, so callers can
	    // iterate it without holding the lock.
	    return telephonyListeners.toArray(new TelephonyServiceListener[0]);
	}
	
	public synchronized TelephonyStateListener[] getTelephonyStateListeners() {
	    return telephonyStateListeners.toArray(new TelephonyStateListener[0]);
	}
	
	@Override
	public synchronized void addDialogInfoListener(DialogInfoListener dialogInfoListener) {
		if (!dialogInfoListeners.contains(dialogInfoListener)) {
			dialogInfoListeners.add(dialogInfoListener);
		}
		
	}

	@Override
	public synchronized void removeDialogInfoListener(DialogInfoListener dialogInfoListener) {
		dialogInfoListeners.remove(dialogInfoListener);
	}
	
	/**
     * Gets all the registered dialog info listeners.
     * 
     * @return array of the registered dialog info listeners
     */
	public synchronized DialogInfoListener[] getDialogInfoListeners() {
	    // A snapshot array, so a listener that removes itself while the array is iterated does not
	    // disturb that iteration.
	    return dialogInfoListeners.toArray(new DialogInfoListener[0]);
	}
	
	/**
	 * Does nothing at this level.
	 */
	@Override
	public void takeMediaCall(Intent intent) {
	}

	 
	@Override
	public synchronized void addCallHandoverListener(CallHandoverListener callHandoverListener) {
		if (!callHandoverListeners.contains(callHandoverListener)) {
			callHandoverListeners.add(callHandoverListener);
		}
	}

	@Override
	public synchronized void removeCallHandoverListener(CallHandoverListener callHandoverListener) {
		callHandoverListeners.remove(callHandoverListener);
	}
	
	
	/**
	 * No handover is reported in progress: the URI is null and the flags below are false.
	 */
	@Override
	public String getUriInHandover() {
		return null;
	}

	@Override
	public boolean isInCallHandover() {
		return false;
	}
	
    /**
     * Returns 0 for any session id.
     */
    public int getVideoDirectionById( String sessionId ) {
    	int direction = 0;
    	
		return direction;
    }

    @Override
	public boolean isVideoHandover() {
    	return false;
    }
    
	/**
	 * Starts the outgoing ring tone.
	 */
	protected abstract void startRingToneOutgoing();

	/**
	 * Stops the outgoing ring tone.
	 */
	protected abstract void stopRingToneOutgoing();

	/**
	 * Gets all Call Session Listeners.
	 * 
	 * @return array of call session listeners
	 */
	private synchronized CallSessionListener[] getSessionListeners() {
		// A snapshot taken under the lock; the fire methods iterate it after the lock is released.
		return callSessionListeners.toArray(new CallSessionListener[callSessionListeners.size()]);
	}
	
	/**
	 * Gets all video call session listeners.
	 * 
	 * @return array of video call session listeners
	 */
	private synchronized VideoCallSessionListener[] getVideoSessionListeners() {
		return videoCallSessionListeners.toArray(
				new VideoCallSessionListener[videoCallSessionListeners.size()]);
	}
	
	/**
	 * Gets all Call Handover Listeners.
	 * 
	 * @return array of call Handover listeners
	 */
	public synchronized CallHandoverListener[] getCallHandoverListeners() {
		return callHandoverListeners.toArray(new CallHandoverListener[callHandoverListeners.size()]);
	}
	
	/**
	 * Throwable is caught, Errors included, so one failing listener does not keep the event from
	 * the listeners after it.
	 */
	public void fireOnSessionStateChanged(String sessionId, CallProperties oldCallProperties, CallProperties newCallProperties) {
		for (CallSessionListener callSessionListener : getSessionListeners()) {
			try {
				callSessionListener.onSessionStateChanged(sessionId, oldCallProperties, newCallProperties);
			} catch (Throwable e) {
				Log.printStackTrace(e);
			}
		}
	}
	
	public void fireOnVideoAccepted(String sessionId) {
		for (VideoCallSessionListener videoCallSessionListener : getVideoSessionListeners()) {
			try {
				videoCallSessionListener.onVideoAccepted(sessionId);
			} catch (Throwable e) {
				Log.printStackTrace(e);
			}
		}			
	}
	
	public void fireOnVideoAdded(String sessionId) {
		for (VideoCallSessionListener videoCallSessionListener : getVideoSessionListeners()) {
			try {
				videoCallSessionListener.onVideoAdded(sessionId);			
			} catch (Throwable e) {
				Log.printStackTrace(e);
			}
		}
	}

	/**
	 * newICMPs is passed unchanged to every video listener.
	 */
	public void fireOnVideoCallHealthChanged(String sessionId, int newICMPs) {
		for (VideoCallSessionListener videoCallSessionListener : getVideoSessionListeners()) {
			try {
				videoCallSessionListener.onVideoCallHealthChanged(sessionId, newICMPs);			
			} catch (Throwable e) {
				Log.printStackTrace(e);
			}
		}	
	}

	/**
	 * Delivered in the order the listeners were added; a listener added during delivery first
	 * hears the next event.
	 */
	public void fireOnVideoOffered(final String sessionId) {
		for (VideoCallSessionListener videoCallSessionListener : getVideoSessionListeners()) {
			try {
				videoCallSessionListener.onVideoOffered(sessionId);			
			} catch (Throwable e) {
				Log.printStackTrace(e);
			}
		}
	}

	public void fireOnVideoRejected(String sessionId) {
		for (VideoCallSessionListener videoCallSessionListener : getVideoSessionListeners()) {
			try {
				videoCallSessionListener.onVideoRejected(sessionId);			
			} catch (Throwable e) {
				Log.printStackTrace(e);
			}
		}
	}
	
	public void fireOnVideoRemoved(String sessionId) {
		for (VideoCallSessionListener videoCallSessionListener : getVideoSessionListeners()) {
			try {
				videoCallSessionListener.onVideoRemoved(sessionId);			
			} catch (Throwable e) {
				Log.printStackTrace(e);
			}
		}
	}
	
}
