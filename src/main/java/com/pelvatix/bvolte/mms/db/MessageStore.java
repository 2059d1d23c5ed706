/*
 * Declares the operations of a message store kept in a SQLCipher database: lifecycle, address
 * lookup, thread and message changes, MMS parts, pending retries, load state and reads. Mutating
 * methods take a MessageStoreListener and an opaque token, and their parameters and results mirror
 * the MessageStoreListener callbacks that carry that same token. start is the one method that
 * receives the database handle. Load progress goes to separately registered
 * MessageStoreLoadListener instances, and areAllThreadsLoaded, isThreadLoaded and
 * areAllMessagesLoaded expose the same state to direct queries.
 */
package com.pelvatix.bvolte.mms.db;

import android.content.ContentValues;
import android.net.Uri;

import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public interface MessageStore {

	/**
	 * Interface fields are implicitly public static final, so every implementation and caller sees
	 * this same 1000.
	 */
	int INITIAL_LOAD_THRESHOLD = 1000;

	// lifecycle
	void start(SQLiteDatabase db);
	void clearDatabase();
	void resyncDatabase();
	
	// addresses
	String normalizeAddress(String address);
	String getCurrentUserIdString();
	List<Long> getAddressIds(Collection<String> addresses);	
	/**
	 * The result collection and notify flag match the arguments of
	 * MessageStoreListener.onDeleteThreads.
	 */
	Collection<DeleteThreadResults> deleteThreads(Long[] threadIds, boolean notify, MessageStoreListener listener, Object token);
	void addListener(MessageStoreListener listener);
	void removeListener(MessageStoreListener listener);
	void addLoadListener(MessageStoreLoadListener listener);
	void removeLoadListener(MessageStoreLoadListener listener);
	void addContentManager(ContentManager mgr);
	void removeContentManager(ContentManager mgr);

	// general queries
	boolean exists(GenericPdu pdu);
	MessageItem getMessage(long id);
	/**
	 * Returns MessageData, the same type MessageStoreListener.onAddMessage receives.
	 */
	MessageData addMessage(MessageType type, ContentValues values, boolean deleteAllowed, Collection<MessageAddress> addresses, MessageStatus updateThreadStatus, PduBody newBody, boolean requiresDeliveryTimestamp, MessageStoreListener listener, Object token);
	long getMaxId(MessageType msgType);

	// SMS/MMS thread management
	long getThreadId(long messageId);
	/**
	 * The create flag decides whether a thread may be made when none matches the type, name and
	 * addresses.
	 */
	long getThreadId(ThreadType type, String name, Collection<String> addresses, boolean create);
	boolean isThreadMuted(long threadId);
	boolean setThreadMuted(long threadId, boolean isMuted, MessageStoreListener listener, Object token);
	boolean addThreadRecipients(long threadId, Collection<String> addresses, Object token);
	boolean removeThreadRecipients(long threadId, Collection<String> addresses, Object token);
	boolean setThreadRecipients(long threadId, Collection<String> addresses, Object token);
	boolean updateThread(long threadId, long date, String subject, String snippet, String headers, String cc, MessageStoreListener listener, Object token);
	boolean markThreadRead(long threadId, boolean supportReadReq, MessageStoreListener listener, Object token);
	boolean markThreadSeen(long threadId, MessageStoreListener listener, Object token);

	// SMS/MMS message management
    boolean markMessageRead(long messageId, MessageStoreListener listener, Object token);
	boolean isMessageRead(long messageId);
	DeleteMessageResults deleteMessages(Long[] messageIds, boolean supportReadReq, MessageStoreListener listener, Object token);
	/**
	 * Three overloads select messages by id array, by thread with type and status, or by phone
	 * number with status; all return the DeleteMessageResults that onDeleteMessages receives.
	 */
	DeleteMessageResults deleteMessages(long threadId, MessageType msgType, MessageStatus status, boolean supportReadReq, MessageStoreListener listener, Object token);
	DeleteMessageResults deleteMessages(String phoneNumber, MessageStatus messageStatus, MessageStoreListener listener, Object token);
	boolean setMessageLocked(long messageId, boolean locked, MessageStoreListener listener, Object token);
	/**
	 * Takes both a numeric local id and a string message id; the matching callback,
	 * onSetMessageStatus, reports the old and new states.
	 */
	boolean setMessageStatus(long localId, MessageType msgType, String messageId, MessageStatus status, boolean updateThread, int errorCode, int smsStatus, String address, boolean supportReadReq, boolean forceUpdate, MessageStoreListener listener, Object token);
	/**
	 * The pending-message methods below form a create, read, update and delete set keyed by
	 * message id, with the update recording error, try count and next retry time.
	 */
	long addPendingMessage(long transactionMessageId);
	List<PendingData> getPendingMessages(long messageId, long dueTime);
	boolean updatePendingMessage(long messageId, int error, int tries, long retryTime);
	boolean deletePendingMessage(long messageId);
	/**
	 * Paired with isTempMessageId, which tells an id from this method apart from a stored one.
	 */
	long getTempMessageId();
	boolean isTempMessageId(long messageId);
    /**
     * Bulk change from one state to another; the matching callback, onSetMessagesStatus, reports
     * only whether anything changed.
     */
    boolean setMessagesStatus(MessageStatus fromStatus, MessageStatus toStatus, MessageType msgType, boolean inbound, MessageStoreListener listener, Object token);

	// MMS message management
	Uri getMessageStoreUri(long messageId);
	boolean isMessageStoreUri(Uri messageStoreUri);
	boolean updateMedia(long messageId, Collection<PduPart> parts, boolean addMedia, Object token);
	boolean partBelongsToMessage(long messageId, long partId);
	MmsData getMmsData(long messageId);
	int updateMessageExtraInfo(long messageId, String extraInfo);
	long getPartsMessageId(long partId);

	boolean areAllThreadsLoaded();
	boolean isThreadLoaded(long threadId);
	boolean areAllMessagesLoaded();
	/**
	 * The flag is passed through unchanged; its effect depends on the implementation.
	 */
	MessageStatusData getMessageStatusData(MessageStatus messageStatus, boolean deleteMoreThanMessages);

	// Data access
	MessageItem getMessage(long localId, MessageType msgType);
	List<MessageItem> getMessages(long threadId, MessageType msgType, MessageStatus messageStatus, long localIdStart, long localIdEnd, int limit);

	/**
	 * Looks a message up by its string id rather than its local numeric id.
	 */
	MessageItem getMessage(String messageId, boolean isInbox, boolean supportReadReq);

	int updateMessage(long messageId, MessageType messageSource, long date, String sender, String recipients, long deliveryDate, String messageContent, Collection<MessageAddress> messageAddresses, PduBody messageBody, boolean forceMqtt, MessageStoreListener listener, Object token);
}
