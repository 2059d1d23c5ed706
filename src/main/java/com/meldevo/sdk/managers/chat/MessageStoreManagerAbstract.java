package com.meldevo.sdk.managers.chat;

import android.content.Context;

import androidx.annotation.NonNull;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import oblafen.chat.MessageStoreListener;

public class MessageStoreManagerAbstract {

	private final static String TAG = "MessageStoreManager";

	/**
	 * Kept for construction only. No method here reads it.
	 */
	@SuppressWarnings("unused")
	private final Context context;

	MessageStoreManagerAbstract(final Context context) {
		this.context = context;
	}

	/**
	 * Subscribes to the {@link MessageStoreListener} events. To unsubscribe, call {@link #removeListener(MessageStoreListener)}.
	 * @param listener required: The listener to start receiving the {@link MessageStoreListener} events.
	 */
	void addListener(@NonNull final MessageStoreListener listener){
		Log.add(TAG, ": addListener: listener=" + listener);
		OblafenController.getInstance().getListenerManager().addListener(listener);
	}

	boolean isSyncing(){
		// Takes the message store service from the controller without a null check.
		return OblafenController.getInstance().getMessageStoreService().isSyncing();
	}

	/**
	 * Unsubscribes to the {@link MessageStoreListener} events.
	 * @param listener required: Listener that was previously subscribed with {@link #addListener(MessageStoreListener)}.
	 */
	void removeListener(@NonNull final MessageStoreListener listener){
		Log.add(TAG, ": removeListener: listener=" + listener);
		OblafenController.getInstance().getListenerManager().removeListener(listener);
	}

	/**
	 * Start the MessageStore Synchronization.
	 */
	void startSync(){
		Log.add(TAG, ": startSync");
		// Starts message store synchronization. Progress is reported through the listeners
		// registered with addListener.
		OblafenController.getInstance().getMessageStoreService().startSync();
	}
}
