package com.pelvatix.bvolte.vzmsgs.sync.sdk.model;

import android.net.Uri;

import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.AbstractIMAPConnection;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;

import java.util.ArrayList;

/**
 * The Interface IMAPConnectionListener.
 */
public interface IMAPConnectionListener {
	
	/** The action msg delete. */
	public int ACTION_MSG_DELETE = 0;
	
	/** The action msg new unread. */
	public int ACTION_MSG_NEW_UNREAD = 1;
	
	/** The action msg new read. */
	public int ACTION_MSG_NEW_READ = 2;
	
	/** The action msg read. */
	public int ACTION_MSG_READ = 3;
	
	/** The action msg delivered. */
	public int ACTION_MSG_DELIVERED = 4;
	
	/** The action update unread count. */
	public int ACTION_UPDATE_UNREAD_COUNT = 6;
	
	/** The connection uid dump completed. */
	public int CONNECTION_UID_DUMP_COMPLETED = 7;
	
	/** The state imap disconnected. */
	public int STATE_IMAP_DISCONNECTED = 14;
	
	/** The state imap enforce upgrade. */
	public int STATE_IMAP_ENFORCE_UPGRADE = 15;
	
	/** The state show spinner. */
	public int STATE_SHOW_SPINNER = 16;
	
	/** The state hide spinner. */
	public int STATE_HIDE_SPINNER = 17;
	
	/** The state imap connected. */
	public int STATE_IMAP_CONNECTED = 20;
	
	/** The start fetch connection. */
	public int START_FETCH_CONNECTION = 21;
	
	/** The start fetch attachment connection. */
	public int START_FETCH_ATTACHMENT_CONNECTION = 22;
	
	/**
	 * Sync progress.
	 *
	 * @param type the type
	 * @param current the current count
	 * @param total the total count
	 */
	void syncing(int type, int current, int total);
	
	/**
	 * On message send error.
	 *
	 * @param item the item
	 * @param error_response_code the error_response_code
	 */
	void onMessageSendError(SyncItem item, int error_response_code);
	
	/**
	 * On account error.
	 *
	 * @param errorcode the errorcode
	 */
	void onAccountError(int errorcode);
	
	/**
	 * Request user confirmation.
	 *
	 * @param code the code
	 */
	void requestUserConfirmation(int code);
	
	/**
	 * On typing.
	 *
	 * @param from the from
	 * @param to the to
	 * @param isTyping the is typing
	 */
	void onTyping(String from, ArrayList<String> to, boolean isTyping);
	
	/**
	 * On connection status changed.
	 *
	 * @param type the connection type
	 * @param argBundle the connection state
	 */
	void onConnectionStatusChanged(AbstractIMAPConnection.IMAPConnectionType type, int argBundle);
	
	/**
	 * On attachement download.
	 *
	 * @param url the url
	 */
	void onAttachementDownload(Uri url);

}
