/*
 * Callbacks for changes made through MessageStore, each carrying the token given to the call that
 * caused it. Several callbacks take a notify flag that matches a parameter of the store operation,
 * and their argument types mirror the store method's parameters or results.
 */
package com.pelvatix.bvolte.mms.db;

import android.content.ContentValues;
import android.net.Uri;

import java.util.Collection;

public interface MessageStoreListener {

    void onAddMessage(MessageData messageData, Object token);
	void onMarkThreadRead(long threadId, ThreadType type, long[] threadIds, boolean notify, Object token);
	void onMarkThreadSeen(long threadId, ThreadType type, boolean seen, Object token);
	void onMarkMessageRead(long messageId, MessageType type, boolean notify, Object token);
	void onUpdateMessage(long localId, int messageBox, ContentValues messageValues, ContentValues oldValues, Object token);
	void onUpdateThread(UpdateThreadResults results, Object token);
	void onUpdateMedia(long messageId, MessageType type, MessageContent messageContent, String contentType, Uri contentUri, Uri thumbnailUri, MessageMedia media, Object token);
	void onDeleteThreads(Collection<DeleteThreadResults> results, boolean notify, Object token);
	void onDeleteMessages(DeleteMessageResults messageResults, Object token);
	void onSetThreadMuted(long threadId, ThreadType type, boolean isMuted, boolean notify, Object token);
	/**
	 * Both the previous and the new state are passed, so a listener can react to a specific
	 * transition; isNew, recipient and sender come with the event.
	 */
	void onSetMessageStatus(long messageId, MessageType type, boolean isNew, MessageStatus oldStatus, MessageStatus newStatus, MessageAddress recipient, MessageAddress[] sender, Object token);
	void onChangeThreadRecipients(long threadId, ThreadType type, Collection<String> lastRecipients, boolean groupChanged, Object token);
	void onSetMessagesStatus(boolean changed, Object token);

}
