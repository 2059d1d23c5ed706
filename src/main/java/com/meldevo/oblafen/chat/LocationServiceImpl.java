/*
 * Provides the location-sharing service under the name "location", and passes the manager and
 * client to ClientBaseService. The lifecycle callbacks and the listener methods return without
 * effect. retrySending returns false, and both share methods return null for any label and
 * coordinates.
 */
package com.meldevo.oblafen.chat;

import com.oblafen.service.ClientBaseService;
import com.meldevo.oblafen.OblafenClientImpl;

import oblafen.ClientState;
import oblafen.OblafenManager;
import oblafen.chat.LocationService;
import oblafen.messaging.MessagingListener;

public class LocationServiceImpl extends ClientBaseService implements LocationService {

	private static final String TAG = "LocationServiceImpl";
	
	public LocationServiceImpl(OblafenManager oblafenManager, OblafenClientImpl oblafenCLientImpl) {
		super(oblafenManager, oblafenCLientImpl);
		
	}

	@Override
	public void onClientStateChanged(ClientState clientState) {
		
	}

	@Override
	public void onProvisioned() {
		
	}

	@Override
	public void onSignIn() {
		
	}

	@Override
	public void onSignOut() {
		
	}

	@Override
	public String getName() {
		// The name separates this service from the chat, group chat, message store and chatbot
		// services in the same family.
		return "location";
	}

	@Override
	public void addMessagingListener(MessagingListener listener) {
		
	}

	@Override
	public void release() {
		
	}

	@Override
	public void removeMessagingListener(MessagingListener listener) {
		
	}

	@Override
	public boolean retrySending(String conversationId, String messageId) {
		return false;
	}

	@Override
	public String sendLocationShare(long conversationId, String label, double latitude, double longitude) {
		// For any latitude and longitude, one-to-one sharing yields null rather than a message id.
		return null;
	}

	@Override
	public String sendLocationShareToGroupChat(long conversationId, String label, String groupId, double latitude,
			double longitude) {
		// The group variant also takes a group id, and it returns null just like the one-to-one
		// form.
		return null;
	}

}
