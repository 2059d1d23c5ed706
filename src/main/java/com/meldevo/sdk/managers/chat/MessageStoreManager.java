/*
 * Public facade over MessageStoreManagerAbstract: each override only calls its superclass, which
 * sends listener registration to the controller's listener manager and sync calls to the message
 * store service.
 */
package com.meldevo.sdk.managers.chat;

import android.content.Context;

import androidx.annotation.NonNull;

import oblafen.chat.MessageStoreListener;

public class MessageStoreManager extends MessageStoreManagerAbstract {

	public MessageStoreManager(final Context context){
		super(context);
	}

	@Override
	public void addListener(@NonNull final MessageStoreListener listener) {
		super.addListener(listener);
	}

	@Override
	public boolean isSyncing(){
		return super.isSyncing();
	}

	@Override
	public void removeListener(@NonNull final MessageStoreListener listener){
		super.removeListener(listener);
	}

	@Override
	public void startSync(){
		super.startSync();
	}
}
