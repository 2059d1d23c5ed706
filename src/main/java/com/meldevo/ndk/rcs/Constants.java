/*
 * Every enum except Capability pairs each constant with a fixed int code and builds a SparseArray
 * from code back to constant once, in a static block. Its valueOf(int) reads that map and
 * overloads the built-in valueOf(String). The code field, not the ordinal, is the number each
 * constant stands for, so reordering constants changes nothing but changing a number does. Several
 * enums reuse the same numbers with different meanings, so a code decodes correctly only through
 * its own enum. Capability instead holds single bits in a long, since one contact's caps combine
 * several, and has no reverse map.
 */
package com.meldevo.ndk.rcs;

import android.util.SparseArray;

/** Collection of RCS related constants; each code matches the native side. */
public class Constants
{
	/** Flags of a capability query: how the remote's capabilities are fetched. */
	public enum CapQueryFlags
	{
		CAP_QUERY_DEFAULT(0),
		CAP_QUERY_OPTIONS(1),
		CAP_QUERY_ANON_SUBSCRIBE(2),
		CAP_QUERY_DIALER(3),
		CAP_QUERY_MESSAGING(4),
		CAP_QUERY_VIDEO_CALL(5);

		/**
		 * Public and final, so callers read the number directly when passing a constant on.
		 */
		public final int code;
		/**
		 * Declared above the static block, which must run after this field has been initialised.
		 */
		final private static SparseArray<CapQueryFlags> map = new SparseArray<CapQueryFlags>();
		static
		{
			// Enum constructors may not touch this static map, so it is filled here once every
			// constant exists; SparseArray.put replaces an existing key, so a repeated code would
			// map to the later constant.
			for (CapQueryFlags e : values()) map.put(e.code, e);
		}
		/**
		 * Each constant's code comes only from its declaration, and nothing assigns it later.
		 */
		CapQueryFlags(int c) {code = c;}
		/** Returns null for a code with no constant. */
		public static CapQueryFlags valueOf(int c) {return map.get(c);}
	}

	/** State of a cached capability entry. */
	public enum CapsResult
	{
		/**
		 * valueOf(4) gives CAPS_NOT_RCS, and valueOf(5) gives null.
		 */
		CAPS_NONE(0),
		CAPS_PENDING(1),
		CAPS_VALID(2),
		CAPS_FAILED(3),
		CAPS_NOT_RCS(4);

		/**
		 * CapsResult follows the same code, map and lookup pattern, so the same null and duplicate
		 * rules apply.
		 */
		public final int code;
		final private static SparseArray<CapsResult> map = new SparseArray<CapsResult>();
		static
		{
			for (CapsResult e : values()) map.put(e.code, e);
		}
		CapsResult(int c) {code = c;}
		/** Returns null for a code with no constant. */
		public static CapsResult valueOf(int c) {return map.get(c);}
	}

	/** Result of starting a capability query. */
	public enum QueryResult
	{
		/**
		 * valueOf(2) gives QUERY_PENDING, and valueOf(-1) gives null.
		 */
		QUERY_OK(0),
		QUERY_CACHED(1),
		QUERY_PENDING(2),
		QUERY_FAILED(3);

		public final int code;
		final private static SparseArray<QueryResult> map = new SparseArray<QueryResult>();
		static
		{
			for (QueryResult e : values()) map.put(e.code, e);
		}
		QueryResult(int c) {code = c;}
		/** Returns null for a code with no constant. */
		public static QueryResult valueOf(int c) {return map.get(c);}
	}

	/** Connectivity of a chat session or of one of its participants. */
	public enum ChatConnectivityState
	{
		/**
		 * Codes run 0 to 3, and valueOf(1) gives CONNECTING.
		 */
		DISCONNECTED(0),
		CONNECTING(1),
		CONNECTED(2),
		DISCONNECTING(3);

		public final int code;
		final private static SparseArray<ChatConnectivityState> map = new SparseArray<ChatConnectivityState>();
		static
		{
			for (ChatConnectivityState e : values()) map.put(e.code, e);
		}
		ChatConnectivityState(int c) {code = c;}
		/** Returns null for a code with no constant. */
		public static ChatConnectivityState valueOf(int c) {return map.get(c);}
	}

	/** State of a chat message sent. */
	public enum ChatMessageState
	{
		/**
		 * Codes run 0 to 5, and 2 here is CHAT_MESSAGE_STATE_SENT.
		 */
		CHAT_MESSAGE_STATE_NONE(0),
		CHAT_MESSAGE_STATE_QUEUED(1),
		CHAT_MESSAGE_STATE_SENT(2),
		CHAT_MESSAGE_STATE_DELIVERED(3),
		CHAT_MESSAGE_STATE_DISPLAYED(4),
		CHAT_MESSAGE_STATE_FAILED(5);

		public final int code;
		final private static SparseArray<ChatMessageState> map = new SparseArray<ChatMessageState>();
		static
		{
			for (ChatMessageState e : values()) map.put(e.code, e);
		}
		ChatMessageState(int c) {code = c;}
		/** Returns null for a code with no constant. */
		public static ChatMessageState valueOf(int c) {return map.get(c);}
	}

	/** Result of handing a chat message to the stack. */
	public enum SendChatMessageResult
	{
		/**
		 * The same 2 means CHAT_MESSAGE_FAILED here, so a send result must not be decoded as a
		 * ChatMessageState.
		 */
		CHAT_MESSAGE_OK(0),
		CHAT_MESSAGE_QUEUED(1),
		CHAT_MESSAGE_FAILED(2),
		CHAT_MESSAGE_NOT_RCS(3);

		public final int code;
		final private static SparseArray<SendChatMessageResult> map = new SparseArray<SendChatMessageResult>();
		static
		{
			for (SendChatMessageResult e : values()) map.put(e.code, e);
		}
		SendChatMessageResult(int c) {code = c;}
		/** Returns null for a code with no constant. */
		public static SendChatMessageResult valueOf(int c) {return map.get(c);}
	}

	/** IMDN disposition of a received message. */
	public enum Disposition
	{
		/**
		 * 3 is FAILED here but CHAT_MESSAGE_STATE_DELIVERED in ChatMessageState.
		 */
		NONE(0),
		DELIVERED(1),
		DISPLAYED(2),
		FAILED(3),
		PROCESSED(4);

		public final int code;
		final private static SparseArray<Disposition> map = new SparseArray<Disposition>();
		static
		{
			for (Disposition e : values()) map.put(e.code, e);
		}
		Disposition(int c) {code = c;}
		/** Returns null for a code with no constant. */
		public static Disposition valueOf(int c) {return map.get(c);}
	}

	/** Direction of a simple message. */
	public enum MessageDirection
	{
		/**
		 * Only 0 and 1 exist, so any other code makes valueOf return null.
		 */
		RECEIVED(0),
		SENT(1);

		public final int code;
		final private static SparseArray<MessageDirection> map = new SparseArray<MessageDirection>();
		static
		{
			for (MessageDirection e : values()) map.put(e.code, e);
		}
		MessageDirection(int c) {code = c;}
		/** Returns null for a code with no constant. */
		public static MessageDirection valueOf(int c) {return map.get(c);}
	}

	/** Kind of file transfer. */
	public enum FileTransferType
	{
		/**
		 * Codes run 0 to 2, and valueOf(2) gives FT_STORE_AND_FORWARD.
		 */
		FT_MSRP(0),
		FT_HTTP(1),
		FT_STORE_AND_FORWARD(2);

		public final int code;
		final private static SparseArray<FileTransferType> map = new SparseArray<FileTransferType>();
		static
		{
			for (FileTransferType e : values()) map.put(e.code, e);
		}
		FileTransferType(int c) {code = c;}
		/** Returns null for a code with no constant. */
		public static FileTransferType valueOf(int c) {return map.get(c);}
	}

	/** State of one file transfer. */
	public enum FileTransferState
	{
		/**
		 * FT_STATE_COMPLETED is 4 while FT_EVENT_COMPLETED is 5, so a state code read as an event
		 * names a different step.
		 */
		FT_STATE_IDLE(0),
		FT_STATE_PENDING(1),
		FT_STATE_STARTED(2),
		FT_STATE_PAUSED(3),
		FT_STATE_COMPLETED(4),
		FT_STATE_CANCELLED(5),
		FT_STATE_FAILED(6),
		FT_STATE_REJECTED(7);

		public final int code;
		final private static SparseArray<FileTransferState> map = new SparseArray<FileTransferState>();
		static
		{
			for (FileTransferState e : values()) map.put(e.code, e);
		}
		FileTransferState(int c) {code = c;}
		/** Returns null for a code with no constant. */
		public static FileTransferState valueOf(int c) {return map.get(c);}
	}

	/** Events reported for a file transfer. */
	public enum FileTransferEvent
	{
		/**
		 * Ten codes, 0 to 9; the largest, 9, is FT_EVENT_DISPLAYED.
		 */
		FT_EVENT_INCOMING(0),
		FT_EVENT_STARTED(1),
		FT_EVENT_PROGRESS(2),
		FT_EVENT_PAUSED(3),
		FT_EVENT_RESUMED(4),
		FT_EVENT_COMPLETED(5),
		FT_EVENT_CANCELLED(6),
		FT_EVENT_FAILED(7),
		FT_EVENT_DELIVERED(8),
		FT_EVENT_DISPLAYED(9);

		public final int code;
		final private static SparseArray<FileTransferEvent> map = new SparseArray<FileTransferEvent>();
		static
		{
			for (FileTransferEvent e : values()) map.put(e.code, e);
		}
		FileTransferEvent(int c) {code = c;}
		/** Returns null for a code with no constant. */
		public static FileTransferEvent valueOf(int c) {return map.get(c);}
	}

	/** Why a file transfer failed. */
	public enum FileTransferReason
	{
		/**
		 * FT_REASON_REJECTED is 2 while FT_STATE_REJECTED is 7, so the rejection reason and the
		 * rejection state do not share a number.
		 */
		FT_REASON_NONE(0),
		FT_REASON_NETWORK(1),
		FT_REASON_REJECTED(2),
		FT_REASON_TIMEOUT(3),
		FT_REASON_FILE_ERROR(4),
		FT_REASON_TOO_LARGE(5),
		FT_REASON_UNKNOWN(6);

		public final int code;
		final private static SparseArray<FileTransferReason> map = new SparseArray<FileTransferReason>();
		static
		{
			for (FileTransferReason e : values()) map.put(e.code, e);
		}
		FileTransferReason(int c) {code = c;}
		/** Returns null for a code with no constant. */
		public static FileTransferReason valueOf(int c) {return map.get(c);}
	}

	/** How a group chat reached the client. */
	public enum GroupChatOrigin
	{
		/**
		 * Codes run 0 to 3, and valueOf(3) gives GROUP_CHAT_REJOINED.
		 */
		GROUP_CHAT_INVITED(0),
		GROUP_CHAT_CREATED(1),
		GROUP_CHAT_RESTARTED(2),
		GROUP_CHAT_REJOINED(3);

		public final int code;
		final private static SparseArray<GroupChatOrigin> map = new SparseArray<GroupChatOrigin>();
		static
		{
			for (GroupChatOrigin e : values()) map.put(e.code, e);
		}
		GroupChatOrigin(int c) {code = c;}
		/** Returns null for a code with no constant. */
		public static GroupChatOrigin valueOf(int c) {return map.get(c);}
	}

	/** Change of a group chat participant. */
	public enum ParticipantChangeType
	{
		/**
		 * valueOf(3) gives PARTICIPANT_LEFT, whereas 3 in GroupChatOrigin is GROUP_CHAT_REJOINED.
		 */
		PARTICIPANT_ADDED(0),
		PARTICIPANT_REMOVED(1),
		PARTICIPANT_UPDATED(2),
		PARTICIPANT_LEFT(3);

		public final int code;
		final private static SparseArray<ParticipantChangeType> map = new SparseArray<ParticipantChangeType>();
		static
		{
			for (ParticipantChangeType e : values()) map.put(e.code, e);
		}
		ParticipantChangeType(int c) {code = c;}
		/** Returns null for a code with no constant. */
		public static ParticipantChangeType valueOf(int c) {return map.get(c);}
	}

	/** Events reported for a location share. */
	public enum RcsLocationShareEvent
	{
		/**
		 * Codes run 0 to 4, and valueOf(4) gives LOCATION_SHARE_FAILED.
		 */
		LOCATION_SHARE_INCOMING(0),
		LOCATION_SHARE_SENT(1),
		LOCATION_SHARE_DELIVERED(2),
		LOCATION_SHARE_DISPLAYED(3),
		LOCATION_SHARE_FAILED(4);

		public final int code;
		final private static SparseArray<RcsLocationShareEvent> map = new SparseArray<RcsLocationShareEvent>();
		static
		{
			for (RcsLocationShareEvent e : values()) map.put(e.code, e);
		}
		RcsLocationShareEvent(int c) {code = c;}
		/** Returns null for a code with no constant. */
		public static RcsLocationShareEvent valueOf(int c) {return map.get(c);}
	}

	/** Capability bits of a contact; a contact's caps is the OR of its bits. */
	public enum Capability
	{
		/**
		 * Bits 0 to 9 give values 1 to 512. A contact with ACTION_CHAT and
		 * CAP_VOLTE_VOICE_CAPABILITY has caps 1 | 32 = 33, and a single bit is tested with (caps &
		 * code) != 0.
		 */
		ACTION_CHAT(1L << 0),
		CAP_RCS_FILE_TRANSFER(1L << 1),
		CAP_FT_STANDFW_HTTP(1L << 2),
		CAP_FILE_TRANSFER_STANDFW(1L << 3),
		CAP_GEO_PUSH(1L << 4),
		CAP_VOLTE_VOICE_CAPABILITY(1L << 5),
		CAP_VOLTE_VOICE_AVAILABILITY(1L << 6),
		CAP_VOLTE_VIDEO_CAPABILITY(1L << 7),
		CAP_VOLTE_VIDEO_AVAILABILITY(1L << 8),
		CAP_ON_HOOK_PRESENCE_STATE(1L << 9);

		/**
		 * There is no map back from code, because a caps value like 33 names two constants, so
		 * bits are tested one at a time.
		 */
		public final long code;
		Capability(long c) {code = c;}
	}
}
