package com.pelvatix.bvolte.vzmsgs.sync.sdk.mapping;

import android.net.Uri;

import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;

import java.util.List;

/**
 * The Interface MessageMapperDao.
 */
public interface MessageMapperDao {

	/**
	 * Creates the mapping.
	 *
	 * @param mapping
	 *            the mapping
	 * @return the uri
	 */
	Uri createMapping(VMAMapping mapping);

	/**
	 * Find mapping.
	 *
	 * @param whereClause
	 *            the where clause
	 * @return the vMA mapping
	 */
	VMAMapping findMapping(String whereClause);

	/**
	 * Find mapping.
	 *
	 * @param whereClause
	 *            the where clause
	 * @param args
	 *            the args
	 * @param orderBy
	 *            the order by
	 * @return the vMA mapping
	 */
	VMAMapping findMapping(String whereClause, String[] args, String orderBy);

	/**
	 * Return the MMS mapping object for given messageId.
	 *
	 * @param messageId
	 *            the message id
	 * @param isOut
	 *            true selects message box 1, false message box 2
	 * @return the vMA mapping
	 */
	public VMAMapping findMmsMapping(String messageId, boolean isOut);

	/**
	 * Find mapping by luid.
	 *
	 * @param localId
	 *            the local id
	 * @return the vMA mapping
	 */
	VMAMapping findMappingByLuid(long localId);

	/**
	 * Find mapping by messageId and type.
	 *
	 * @param messageId
	 *            the message id
	 * @param type
	 *            the type
	 * @return the vMA mapping
	 */
	VMAMapping findMappingByMessageId(String messageId, int type);

	/**
	 * Find mapping by messageId, type and box type.
	 *
	 * @param messageId
	 *            the message id
	 * @param type
	 *            the type
	 * @param boxType
	 *            the box type
	 * @return the vMA mapping
	 */
	VMAMapping findMappingByMsgIdAndBoxType(String messageId, int type, int boxType);

	/**
	 * Find mapping by thread id.
	 *
	 * @param threadId
	 *            the thread id
	 * @return the list
	 */
	List<VMAMapping> findMappingByThreadId(long threadId);

	/**
	 * Find mapping by uid.
	 *
	 * @param uid
	 *            the uid
	 * @return the vMA mapping
	 */
	VMAMapping findMappingByUid(long uid);

	/**
	 * Find mapping by uid and messageId
	 *
	 * @param uid
	 *            the uid
	 * @param msgId
	 *            the message id
	 * @return the vMA mapping
	 */
	VMAMapping findMappingByUidAndMsgId(long uid, String msgId);

	/**
	 * Always returns null.
	 *
	 * @param type
	 *            the type
	 * @param mask
	 *            the mask
	 * @param checksum
	 *            the checksum
	 * @return null
	 */
	VMAMapping findMappingByChecksum(int type, long mask, long checksum);

	/**
	 * Find SMS mappings by checksum.
	 *
	 * @param smsCheckSum
	 *            the sms check sum
	 * @param box
	 *            the box
	 * @param checkpoint
	 *            only mappings without a uid
	 * @param tryAgain
	 *            only mappings without a luid
	 * @return the list
	 */
	List<VMAMapping> findMappingsByChecksum(long smsCheckSum, long box,
			boolean checkpoint, boolean tryAgain);

	/**
	 * Runs the given selection and arguments as they stand and returns every matching mapping in
	 * provider order; the name does not limit the query to checksum columns.
	 */
	List<VMAMapping> findMappingsByChecksum(String where, String[] selectionArgs);

	/**
	 * Find sms mapping.
	 *
	 * @param threadId
	 *            the thread id
	 * @param smsCheckSum
	 *            the sms check sum
	 * @param boxType
	 *            the box type
	 * @return the list
	 */
	List<VMAMapping> findSmsMapping(long threadId, long smsCheckSum, int boxType);

	/**
	 * Returns the max UID for the given thread.
	 *
	 * @param threadId
	 *            the thread id
	 * @return the long
	 */
	long findMaxUidMapping(long threadId);

	/**
	 * Delete mapping.
	 *
	 * @param id
	 *            the id
	 * @return the int
	 */
	int deleteMapping(long id);

	/**
	 * Updates the message id and transport type of mappedId.
	 *
	 * @param mappedId
	 *            the mapped id
	 * @param messageId
	 *            the message id
	 * @param transportType
	 *            the transport type
	 * @return the int
	 */
	int updateSentMessage(long mappedId, String messageId, int transportType);

	/**
	 * Add Message Id for mappedId.
	 *
	 * @param mappedId
	 *            the mapped id
	 * @param messageId
	 *            the message id
	 * @return the int
	 */
	int updateFields(long mappedId, String messageId);

	/**
	 * Add Message Id and UID with mappedId.
	 *
	 * @param mappedId
	 *            the mapped id
	 * @param uid
	 *            the uid
	 * @param messageId
	 *            the message id
	 * @return the int
	 */
	int updateFields(long mappedId, long uid, String messageId);

	/**
	 * Update the uid of a mapping.
	 *
	 * @param mappedId
	 *            the mapping id
	 * @param uid
	 *            the uid
	 * @return the int
	 */
	int updateUID(long mappedId, long uid);

	/**
	 * Updates LUID, thread id and time of message of mappedId.
	 *
	 * @param mappedId
	 *            the mapped id
	 * @param luid
	 *            the luid
	 * @param threadId
	 *            the thread id
	 * @param timeOfMessage
	 *            the time of message
	 * @return the int
	 */
	int updateFields(long mappedId, long luid, long threadId, long timeOfMessage);

	/**
	 * Writes timeofMessage into whatever column is named, for the row whose _id matches; the
	 * column name is not checked.
	 */
	int updateFields(String columnName, long timeofMessage, long _id);

	/**
	 * Sets the luid and thread id of the mapping and stamps time_updated with the current time.
	 */
	int updateMappingWithLuid(long mappedId, long luid, long threadId);

	/**
	 * Finds the mapping by uid, falling back to the message id.
	 */
	VMAMapping findMappingByUidOrMsgId(long uid, String messageId, int boxType);

	/**
	 * Returns MessageId for given luid
	 *
	 * @param luid
	 */

	String getMessageId(long luid);

	/**
	 * Adds READ to pending events
	 *
	 * @param _id
	 */
	int addPendingUiReadEvent(long _id, int pendingEvents);

	/**
	 * Sets the pending delete event code and the luids
	 *
	 * @param _id
	 */
	int addPendingUiDeleteEventCode(long _id, long luid, long oldluid,
			int pendingEvents);

	/**
	 * Returns the pending events
	 *
	 * @param _id
	 */
	int getPendingEvents(long _id);

	/**
	 * Counts the message mappings for the given thread id
	 */
	int getVMAMappingCount(long threadID);

	/**
	 * Checks if the given selection exists in the mapping table
	 */
	boolean hasMapping(String selection);

	/**
	 * Inserts all mappings in one provider batch and returns how many results came back, or -1
	 * when the batch fails.
	 */
	int addInBatch(List<VMAMapping> mappings);

	/**
	 * Replaces the message id and overwrites vmaflags with the given value, rather than combining
	 * it with the stored flags.
	 */
	int updateMessageIdAndFlags(long mappedId, String messageId, int mOutboxFlagForDelete);

	/**
	 * Sets luid, thread id and time of message like updateFields, and also forces the transport
	 * type to 1.
	 */
	int updateFallBackMMS(long id, long luid, long threadId,
			long timeOfMessage);

}
