/*
 * Gives every MessageStoreListener callback an empty body, so a caller that wants no notifications
 * can pass the shared instance from getInstance. The class is not final, so a subclass can
 * override only the callbacks it needs and inherit no-ops for the rest. The implicit public
 * constructor also allows separate instances.
 */
package com.pelvatix.bvolte.mms.db;

import android.content.ContentValues;
import android.net.Uri;

import java.util.Collection;

public class MessageStoreListenerStub implements MessageStoreListener {

	/**
	 * Created when the class is initialised; it holds no fields, so one instance serves every
	 * caller.
	 */
	private static final MessageStoreListenerStub instance = new MessageStoreListenerStub();


	public static MessageStoreListenerStub getInstance() {
		return instance;
	}

	@Override
	public void onSetThreadMuted(long threadId, ThreadType type, boolean isMuted, boolean notify, Object token) {

	}

	@Override
	public void onAddMessage(MessageData messageData, Object token) {

	}

	@Override
	public void onMarkThreadRead(long threadId, ThreadType type, long[] threadIds, boolean notify, Object token) {

	}

	@Override
	public void onMarkThreadSeen(long threadId, ThreadType type, boolean seen, Object token) {

	}

	@Override
	public void onMarkMessageRead(long messageId, MessageType type, boolean notify, Object token) {

	}

	@Override
	public void onUpdateMessage(long localId, int messageBox, ContentValues messageValues, ContentValues oldValues, Object token) {

	}

	@Override
	public void onUpdateThread(UpdateThreadResults results, Object token) {

	}

	@Override
	public void onUpdateMedia(long messageId, MessageType type, MessageContent messageContent, String contentType, Uri contentUri, Uri thumbnailUri, MessageMedia media, Object token) {

	}

	@Override
	public void onDeleteThreads(Collection<DeleteThreadResults> results, boolean notify, Object token) {

	}

	@Override
	public void onDeleteMessages(DeleteMessageResults messageResults, Object token) {

	}

	@Override
	public void onSetMessageStatus(long messageId, MessageType type, boolean isNew, MessageStatus oldStatus, MessageStatus newStatus, MessageAddress recipient, MessageAddress[] sender, Object token) {

	}

	@Override
	public void onChangeThreadRecipients(long threadId, ThreadType type, Collection<String> lastRecipients, boolean groupChanged, Object token) {

	}

	@Override
	public void onSetMessagesStatus(boolean changed, Object token) {

	}
}
