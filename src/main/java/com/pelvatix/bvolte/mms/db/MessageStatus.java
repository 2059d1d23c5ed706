/*
 * Describes each message state with a display string resource, three flags and a sort order, and
 * converts between these states and Android's SMS and MMS box and status columns. Reading from the
 * provider, getSmsStatus first interprets the raw SMS status value after normalizeSmsStatus
 * unpacks it, and falls back to getSmsStatusFromBox when the status is unset or matches no branch.
 * Going the other way, getMmsBox, getSmsBox and getSmsStatusCode turn a state back into a provider
 * value. get(int) looks states up by their position, so the declaration order of the constants is
 * part of the stored format.
 */
package com.pelvatix.bvolte.mms.db;

import app.platform.common.util.logging.Log2;

import android.annotation.SuppressLint;
import android.provider.Telephony;
import android.provider.Telephony.Sms;

import com.pelvatix.messaging.vzmsgs.common.R;

/**
 * Constants are read back by position through get(int), so inserting or reordering them changes
 * which state every stored code maps to.
 */
public enum MessageStatus {

	NONE		(R.string.status_none, 			false, false, false, 0),
	DRAFT		(R.string.status_draft, 		false, false, false, 0),
	QUEUED		(R.string.status_sending, 		false, false, false, 1),
	SENDING		(R.string.status_sending, 		false, false, false, 1),
	SENT		(R.string.status_sent, 			true, true, false, 2),
	PENDING		(R.string.status_sent, 			false, true, false, 3),
	DELIVERED_TO_SOME(R.string.status_delivered_to_some, false, true, false, 4),
	DELIVERED	(R.string.status_delivered, 	true, true, false, 5),
	FAILED		(R.string.status_failed,		true, true, false, 9),
	/**
	 * order is separate from declaration order: UNREAD ranks 6 although declared after FAILED at
	 * 9, and READ and DELETED share 8.
	 */
	UNREAD		(R.string.status_delivered,		true, true, false, 6),
	READ_BY_SOME(R.string.status_read_by_some, 	true, true, false, 7),
	READ		(R.string.status_read, 			true, true, false, 8),
	DELETED		(R.string.status_deleted, 		true, true, false, 8),
	/**
	 * Inbound states restart the order count at 0, so order only ranks states within one
	 * direction.
	 */
	AVAILABLE	(R.string.status_received, 		true, false, true, 0),
	DOWNLOADING	(R.string.status_received, 		true, false, true, 0),
	FAILED_RECEIVE(R.string.status_failed, 		true, true, true, 1),
	RECEIVED	(R.string.status_received, 		true, true, true, 2),
	PROCESSING	(R.string.status_processing, 	false, false, false, 1);
	
	
	private final int stringId;
	private final boolean terminal;
	private final boolean processed;
	private final boolean inbound;
	private final int order;

	// SMS status values
	public static final int SMS_STATUS_PERM_ERROR_BIT		= 0x40;
	private static final int SMS_STATUS_NONE				= -1;
	private static final int SMS_STATUS_TEMP_ERROR_BIT		= 0x20;
	private static final int SMS_STATUS_PENDING				= 0x40;
	private static final int SMS_STATUS_MASK				= 0x7F;
	private static final int SMS_STATUS_DELIVERY_MAX		= 2;

	
	private MessageStatus(int stringId, boolean terminal, boolean processed, boolean inbound, int order) {
		this.stringId = stringId;
		this.terminal = terminal;
		this.processed = processed;
		this.inbound = inbound;
		this.order = order;
	}

	
	/**
	 * A negative or too-large code throws inside values()[code], which is caught and logged, so
	 * any unknown code becomes NONE.
	 */
	public static MessageStatus get(int code) {
		try {
			return values()[code];
		}
		catch(Exception e) {
			Log2.error(e);
			return NONE;
		}
	}

	@SuppressLint("InlinedApi")
	public static int getMmsBox(MessageStatus status) {
		int box = Telephony.Mms.MESSAGE_BOX_ALL;

		// Every inbound state lands in the inbox; among outbound ones, any state past sending,
		// including FAILED and READ, falls to the sent box by default.
		if (status.isInbound()) {
			box = Telephony.Mms.MESSAGE_BOX_INBOX;
		}
		else {
			switch(status) {
				case NONE:
					box = Telephony.Mms.MESSAGE_BOX_ALL;
					break;
				case DRAFT:
					box = Telephony.Mms.MESSAGE_BOX_DRAFTS;
					break;
				case QUEUED:
				case PROCESSING:
				case SENDING:
					box = Telephony.Mms.MESSAGE_BOX_OUTBOX;
					break;
				default:
					box = Telephony.Mms.MESSAGE_BOX_SENT;
					break;
			}
		}

		return box;
	}

	@SuppressLint("InlinedApi")
	public static int getSmsBox(MessageStatus status) {
		int box = Sms.MESSAGE_TYPE_ALL;

		// Only the listed states have an SMS box; any other, such as READ, UNREAD or AVAILABLE, is
		// logged and left as MESSAGE_TYPE_ALL.
		switch(status) {
			case DRAFT:
				box = Sms.MESSAGE_TYPE_DRAFT;
				break;
			case FAILED:
				box = Sms.MESSAGE_TYPE_FAILED;
				break;
			case RECEIVED:
				box = Sms.MESSAGE_TYPE_INBOX;
				break;
			case PENDING:
			case SENT:
			case DELIVERED:
				box = Sms.MESSAGE_TYPE_SENT;
				break;
			case SENDING:
				box = Sms.MESSAGE_TYPE_OUTBOX;
				break;
			case QUEUED:
			case PROCESSING:
				box = Sms.MESSAGE_TYPE_QUEUED;
				break;
			default:
				Log2.error(MessageItem.class, "getSmsBox: invalid status " + status);
				break;
		}

		return box;
	}

	public static MessageStatus getSmsStatus(int messageBox, int smsStatus, boolean hasCSLTag) {

		// -1 means the row carries no status report, so only the box decides the state.
		if (smsStatus != SMS_STATUS_NONE) {
			// A pending status on a queued message means it is still being sent
			if (smsStatus == SMS_STATUS_PENDING && messageBox == Sms.MESSAGE_TYPE_QUEUED) {
				return SENDING;
			}

			// Normalizing first means the range and bit tests below see a value from 0 to 0x7F.
			smsStatus = normalizeSmsStatus(smsStatus);

			// Normalized values 0, 1 and 2 all count as delivered.
			if (smsStatus <= SMS_STATUS_DELIVERY_MAX) {
				return DELIVERED;
			}
			else if ((smsStatus & SMS_STATUS_PERM_ERROR_BIT) != 0) {
				return FAILED;
			}
			else if ((smsStatus & SMS_STATUS_TEMP_ERROR_BIT) != 0) {
				if (messageBox == Sms.MESSAGE_TYPE_QUEUED) {
					return QUEUED;
				}
				else if (messageBox != Sms.MESSAGE_TYPE_OUTBOX) {
					return PENDING;
				}
				else {
					return SENDING;
				}
			}
		}

		// Reached for status -1 and for normalized values 3 to 0x1F, which set neither error bit.
		return getSmsStatusFromBox(messageBox, hasCSLTag);
	}

	/**
	 * An unrecognised box value is logged and mapped to NONE.
	 */
	static MessageStatus getSmsStatusFromBox(int messageBox, boolean hasCSLTag) {
		MessageStatus status;
		switch (messageBox) {
			case Sms.MESSAGE_TYPE_DRAFT:
				status = DRAFT;
				break;
			case Sms.MESSAGE_TYPE_FAILED:
				status = FAILED;
				break;
			case Sms.MESSAGE_TYPE_INBOX:
				status = RECEIVED;
				break;
			case Sms.MESSAGE_TYPE_SENT:
				status = SENT;
				break;
			case Sms.MESSAGE_TYPE_QUEUED:
				status = QUEUED;
				break;
			case Sms.MESSAGE_TYPE_OUTBOX:
				status = SENDING;
				break;
			default:
				status = NONE;
				Log2.error(MessageItem.class, "getStatusFromBox: bad mbox " + messageBox);
				break;
		}

		return status;
	}

	/**
	 * The inverse mapping covers only two states: 0 reads back as DELIVERED, and 64 has the 0x40
	 * bit and reads back as FAILED unless the box is queued, where it reads back as SENDING.
	 */
	public static int getSmsStatusCode(MessageStatus status) {
		if (status == DELIVERED) {
			return 0;
		}
		else if (status == FAILED) {
			return 64;
		}
		else {
			return SMS_STATUS_NONE;
		}
	}

	/**
	 * A status may carry a value in bits 16 to 22; if those bits are non-zero they win, otherwise
	 * the low seven bits are used: 0x200000 gives 0x20, while 0x45 gives 0x45.
	 */
	public static int normalizeSmsStatus(int smsStatus) {
		int noTransled = ((smsStatus >> 16) & SMS_STATUS_MASK);
		if (noTransled == 0) {
			return smsStatus & SMS_STATUS_MASK;
		}
		else {
			return noTransled;
		}
	}
	
	public int getOrder() {
		return order;
	}
	
	public int getStringId() {
		return stringId;
	}
	
	/**
	 * Only RECEIVED counts; AVAILABLE, DOWNLOADING and FAILED_RECEIVE do not.
	 */
	public boolean isDownloaded() {
		return (this == RECEIVED);
	}
	
	public boolean isInbound() {
		return inbound;
	}
	
	/**
	 * The plain negation of inbound, so NONE, DRAFT and PROCESSING count as outbound.
	 */
	public boolean isOutbound() {
		return !inbound;
	}
	
	public boolean isProcessed() {
		return processed;
	}
	
	public boolean isTerminal() {
		return terminal;
	}
}
