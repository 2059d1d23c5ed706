/*
 * Maps integer codes to typed enum constants and back, with one nested enum for each set of codes.
 * Every nested enum follows the same pattern. Each constant stores its number in the public field
 * code, which turns a constant into its number. A private static SparseArray, filled once during
 * class initialization, turns a number back into a constant through valueOf(int). An unknown
 * number comes back as null rather than as an exception, so callers must check the result. Every
 * set except EventResponseStatusCode numbers its constants 0, 1, 2 and so on in declaration order.
 */
package com.meldevo.ndk.broadworks.types;

import android.util.SparseArray;

/**
 * Holds only nested enums and no state of its own. Each enum is reached as
 * Constants.Name.CONSTANT, which keeps repeated constant names such as GROUP, DEFAULT, UNKNOWN or
 * PRIMARY apart.
 */
public class Constants {
	/**
	 * SYSTEM, SERVICE_PROVIDER and GROUP carry codes 0, 1 and 2. This layout repeats in every enum
	 * below: constants with their int code, a final field holding it, a lookup table built in a
	 * static block, a private constructor and a valueOf that takes an int.
	 */
	public enum AccessDeviceLevel {
		SYSTEM(0), SERVICE_PROVIDER(1), GROUP(2);

		/**
		 * Number for this constant, used to go from constant to code. It is public and final, so
		 * it is read directly and never changes after the constructor sets it.
		 */
		public final int code;
		/**
		 * Code-to-constant table. Java runs enum static initializers in textual order after the
		 * constants are created, so this field is initialized before the static block below fills
		 * it. Moving that block above this declaration would leave map null there and fail with a
		 * NullPointerException while the class loads.
		 */
		private static SparseArray<AccessDeviceLevel> map = new SparseArray<AccessDeviceLevel>();

		static {
			// values() returns every constant in declaration order, so after this loop each
			// constant has been registered under its code.
			for (AccessDeviceLevel v : AccessDeviceLevel.values()) {
				// SparseArray.put replaces an existing key. If two constants ever shared a code,
				// the later one would win and the earlier could not be looked up. SparseArray
				// keeps its keys sorted, so the order of the puts does not affect later lookups.
				map.put(v.code, v);
			}
		}

		/**
		 * Stores the code only. An enum constructor may not use a non-constant static field such
		 * as map, which is why registration happens in the static block instead.
		 */
		private AccessDeviceLevel(int code) {
			this.code = code;
		}

		/**
		 * Overloads the compiler-made valueOf(String), which looks up by constant name and throws
		 * for an unknown name. This version looks up by code and returns null on a miss:
		 * valueOf(1) gives SERVICE_PROVIDER and valueOf(3) gives null.
		 */
		public static AccessDeviceLevel valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * PRIORITY_BASED is 0 and SKILL_BASED is 1. Any other int passed to valueOf returns null, so
	 * code read from outside must handle that case.
	 */
	public enum ACDRouting {
		PRIORITY_BASED(0), SKILL_BASED(1);

		public final int code;
		private static SparseArray<ACDRouting> map = new SparseArray<ACDRouting>();

		static {
			for (ACDRouting v : ACDRouting.values()) {
				map.put(v.code, v);
			}
		}

		private ACDRouting(int code) {
			this.code = code;
		}

		public static ACDRouting valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * NORMAL is 0 and EMERGENCY is 1. The codes equal the ordinals here, but the lookup table is
	 * keyed on code, not on ordinal().
	 */
	public enum AgentEscalation {
		NORMAL(0), EMERGENCY(1);

		public final int code;
		private static SparseArray<AgentEscalation> map = new SparseArray<AgentEscalation>();

		static {
			for (AgentEscalation v : AgentEscalation.values()) {
				map.put(v.code, v);
			}
		}

		private AgentEscalation(int code) {
			this.code = code;
		}

		public static AgentEscalation valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * Five states coded 0 to 4 in the listed order, SIGN_IN through SIGN_OUT: valueOf(3) returns
	 * WRAP_UP and valueOf(5) returns null. Codes are written out explicitly, so a new constant
	 * needs a code no other constant here uses. A repeated code would leave the earlier constant
	 * unreachable through valueOf.
	 */
	public enum AgentState {
		SIGN_IN(0), AVAILABLE(1), UNAVAILABLE(2), WRAP_UP(3), SIGN_OUT(4);

		public final int code;
		private static SparseArray<AgentState> map = new SparseArray<AgentState>();

		static {
			for (AgentState v : AgentState.values()) {
				map.put(v.code, v);
			}
		}

		private AgentState(int code) {
			this.code = code;
		}

		public static AgentState valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * FAX maps to 0 and DNIS to 1. valueOf(-1) and any code above 1 give null.
	 */
	public enum AlternateAddressTypeEnum {
		FAX(0), DNIS(1);

		public final int code;
		private static SparseArray<AlternateAddressTypeEnum> map = new SparseArray<AlternateAddressTypeEnum>();

		static {
			for (AlternateAddressTypeEnum v : AlternateAddressTypeEnum.values()) {
				map.put(v.code, v);
			}
		}

		private AlternateAddressTypeEnum(int code) {
			this.code = code;
		}

		public static AlternateAddressTypeEnum valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * Four ring patterns, with NORMAL as the last constant at code 3, not 0. valueOf(0) therefore
	 * returns LONG_LONG.
	 */
	public enum AlternateNumbersRingPatternEnum {
		LONG_LONG(0), SHORT_SHORT_LONG(1), SHORT_LONG_SHORT(2), NORMAL(3);

		public final int code;
		private static SparseArray<AlternateNumbersRingPatternEnum> map = new SparseArray<AlternateNumbersRingPatternEnum>();

		static {
			for (AlternateNumbersRingPatternEnum v : AlternateNumbersRingPatternEnum
					.values()) {
				map.put(v.code, v);
			}
		}

		private AlternateNumbersRingPatternEnum(int code) {
			this.code = code;
		}

		public static AlternateNumbersRingPatternEnum valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * DEFAULT is 0 and PERSONAL is 1. SparseArray.get finds a key by binary search over its sorted
	 * keys.
	 */
	public enum AnnouncementSelection {
		DEFAULT(0), PERSONAL(1);

		public final int code;
		private static SparseArray<AnnouncementSelection> map = new SparseArray<AnnouncementSelection>();

		static {
			for (AnnouncementSelection v : AnnouncementSelection.values()) {
				map.put(v.code, v);
			}
		}

		private AnnouncementSelection(int code) {
			this.code = code;
		}

		public static AnnouncementSelection valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * Seven codecs coded 0 to 6, with NONE at 0. valueOf(0) returns NONE, a real constant, while
	 * valueOf(7) returns null, so NONE and null are different outcomes.
	 */
	public enum AudioFileCodecEnum {
		NONE(0), G711(1), G729(2), G726(3), AMR(4), G722(5), AMRWB(6);

		public final int code;
		private static SparseArray<AudioFileCodecEnum> map = new SparseArray<AudioFileCodecEnum>();

		static {
			for (AudioFileCodecEnum v : AudioFileCodecEnum.values()) {
				map.put(v.code, v);
			}
		}

		private AudioFileCodecEnum(int code) {
			this.code = code;
		}

		public static AudioFileCodecEnum valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * Ten display fields numbered 0 to 9 in declaration order. valueOf(5) returns NAME, and
	 * valueOf(6) returns PHONE_NUMBER, whose code sits on the wrapped line.
	 */
	public enum AttendantConsoleDisplayFieldEnum {
		ACTION(0), DEPARTMENT(1), EMAIL(2), EXTENSION(3), MOBILE(4), NAME(5), PHONE_NUMBER(
				6), PAGER(7), STATUS(8), TITLE(9);

		public final int code;
		private static SparseArray<AttendantConsoleDisplayFieldEnum> map = new SparseArray<AttendantConsoleDisplayFieldEnum>();

		static {
			for (AttendantConsoleDisplayFieldEnum v : AttendantConsoleDisplayFieldEnum
					.values()) {
				map.put(v.code, v);
			}
		}

		private AttendantConsoleDisplayFieldEnum(int code) {
			this.code = code;
		}

		public static AttendantConsoleDisplayFieldEnum valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * NORMAL is 0 and FAST_BUSY is 1. Each enum keeps its own private table, so code 0 here and
	 * code 0 in AgentEscalation resolve independently; the enum the caller picks decides what an
	 * int means.
	 */
	public enum BusyPattern {
		NORMAL(0), FAST_BUSY(1);

		public final int code;
		private static SparseArray<BusyPattern> map = new SparseArray<BusyPattern>();

		static {
			for (BusyPattern v : BusyPattern.values()) {
				map.put(v.code, v);
			}
		}

		private BusyPattern(int code) {
			this.code = code;
		}

		public static BusyPattern valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * NONE is 0, ANY_KEY 1 and PASSCODE 2. As in AudioFileCodecEnum, NONE is a real constant and
	 * differs from the null returned for an unknown code.
	 */
	public enum CallMeNowAnswerConfirmation {
		NONE(0), ANY_KEY(1), PASSCODE(2);

		public final int code;
		private static SparseArray<CallMeNowAnswerConfirmation> map = new SparseArray<CallMeNowAnswerConfirmation>();

		static {
			for (CallMeNowAnswerConfirmation v : CallMeNowAnswerConfirmation
					.values()) {
				map.put(v.code, v);
			}
		}

		private CallMeNowAnswerConfirmation(int code) {
			this.code = code;
		}

		public static CallMeNowAnswerConfirmation valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * Nine call types coded 0 to 8, with UNKNOWN at 7 and ERROR at 8 as ordinary constants.
	 * valueOf(7) returns UNKNOWN, but valueOf(9) returns null, not UNKNOWN.
	 */
	public enum CallType {
		GROUP(0), ENTERPRISE(1), NETWORK(2), EMERGENCY(3), REPAIR(4), CITY_WIDE_CENTREX(
				5), PRIVATE_DIAL_PLAN(6), UNKNOWN(7), ERROR(8);

		public final int code;
		private static SparseArray<CallType> map = new SparseArray<CallType>();

		static {
			for (CallType v : CallType.values()) {
				map.put(v.code, v);
			}
		}

		private CallType(int code) {
			this.code = code;
		}

		public static CallType valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * Seven reasons coded 0 to 6, with UNKNOWN at 6. An out-of-range code still yields null rather
	 * than UNKNOWN, so the caller must map unexpected input to UNKNOWN itself.
	 */
	public enum CallUpdateReason {
		CALL_TRANSFERRED(0), CALL_PICKED_UP(1), CALL_BARGED_IN(2), CALL_MONITORED(
				3), CALL_FORWARDED(4), CALL_PARK_RETRIEVED(5), UNKNOWN(6);

		public final int code;
		private static SparseArray<CallUpdateReason> map = new SparseArray<CallUpdateReason>();

		static {
			for (CallUpdateReason v : CallUpdateReason.values()) {
				map.put(v.code, v);
			}
		}

		private CallUpdateReason(int code) {
			this.code = code;
		}

		public static CallUpdateReason valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * Six reasons coded 0 to 5, so valueOf(4) gives EXPIRED. UNKNOWN_CHANNEL is code 5 and is not
	 * returned for codes outside that range.
	 */
	public enum ChannelTerminatedReason {
		DUPLICATE_CHANNEL_SET(0), USER_DELETED(1), NON_RESPONSIVE_CHANNEL(2), EXPLICIT_DELETE(
				3), EXPIRED(4), UNKNOWN_CHANNEL(5);

		public final int code;
		private static SparseArray<ChannelTerminatedReason> map = new SparseArray<ChannelTerminatedReason>();

		static {
			for (ChannelTerminatedReason v : ChannelTerminatedReason.values()) {
				map.put(v.code, v);
			}
		}

		private ChannelTerminatedReason(int code) {
			this.code = code;
		}

		public static ChannelTerminatedReason valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * BELLCORE_DR2, BELLCORE_DR3 and BELLCORE_DR4 carry codes 0, 1 and 2, so the digit in the name
	 * is not the code: valueOf(2) returns BELLCORE_DR4.
	 */
	public enum DistinctiveRing {
		BELLCORE_DR2(0), BELLCORE_DR3(1), BELLCORE_DR4(2);

		public final int code;
		private static SparseArray<DistinctiveRing> map = new SparseArray<DistinctiveRing>();

		static {
			for (DistinctiveRing v : DistinctiveRing.values()) {
				map.put(v.code, v);
			}
		}

		private DistinctiveRing(int code) {
			this.code = code;
		}

		public static DistinctiveRing valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * Six endpoint types coded 0 to 5, starting with PRIMARY. valueOf(3) returns
	 * PUBLIC_SERVICE_IDENTITY.
	 */
	public enum EndpointType {
		PRIMARY(0), SHARED_CALL_APPEARANCE(1), VIDEO_ADD_ON(2), PUBLIC_SERVICE_IDENTITY(
				3), MUSIC_ON_HOLD_INTERNAL(4), FLEXIBLE_SEATING_GUEST(5);

		public final int code;
		private static SparseArray<EndpointType> map = new SparseArray<EndpointType>();

		static {
			for (EndpointType v : EndpointType.values()) {
				map.put(v.code, v);
			}
		}

		private EndpointType(int code) {
			this.code = code;
		}

		public static EndpointType valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * The largest set: 38 packages coded 0 to 37 in the listed order. The wrapped layout puts each
	 * code on the line after its name; for example, CALL_FORWARDING_ALWAYS pairs with 8 and
	 * VOICE_MESSAGING with 37. valueOf(38) returns null.
	 */
	public enum EventPackage {
		ADVANCED_CALL(0), BASIC_CALL(1), BROAD_WORKS_ANYWHERE(2), CALL_CENTER_AGENT(
				3), CALL_CENTER_AGENT_MONITORING(4), CALL_CENTER_CONFIGURATION(
				5), CALL_CENTER_MONITORING(6), CALL_CENTER_QUEUE(7), CALL_FORWARDING_ALWAYS(
				8), CALL_FORWARDING_ALWAYS_SECONDARY(9), CALL_FORWARDING_BUSY(
				10), CALL_FORWARDING_NO_ANSWER(11), CALL_PARK(12), CALL_RECORDING(
				13), CALL_TRANSFER(14), CALL_WAITING(15), COLLABORATE_ROOM(16), COMM_PILOT_EXPRESS(
				17), DO_NOT_DISTURB(18), FLEXIBLE_SEATING_GUEST(19), HOTELING_GUEST(
				20), LAST_NUMBER_REDIAL(21), MEET_ME_CONFERENCE(22), MUSIC_ON_HOLD(
				23), N_WAY_CALL(24), PERSONAL_ASSISTANT(25), PUSH_NOTIFICATION_REGISTRATION(
				26), REMOTE_OFFICE(27), ROUTE_POINT_QUEUE(28), SECURITY_CLASSIFICATION(
				29), SEQUENTIAL_RING(30), SILENT_ALERTING(31), SIMULTANEOUS_RING_PERSONAL(
				32), STANDARD_CALL(33), THIRD_PARTY_VOICE_MAIL_SUPPORT(34), THREE_WAY_CALL(
				35), VOICE_MAIL_MESSAGE_SUMMARY(36), VOICE_MESSAGING(37);

		public final int code;
		private static SparseArray<EventPackage> map = new SparseArray<EventPackage>();

		static {
			for (EventPackage v : EventPackage.values()) {
				map.put(v.code, v);
			}
		}

		private EventPackage(int code) {
			this.code = code;
		}

		public static EventPackage valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * The codes here are the numbers in the names, not positions. CODE400 is declared last, so its
	 * ordinal is 4 while its code is 400. valueOf(400) returns CODE400, and valueOf(4) returns
	 * null. The table sorts its keys, so declaring 400 after 500 makes no difference to lookups.
	 */
	public enum EventResponseStatusCode {
		CODE200(200), CODE404(404), CODE481(481), CODE500(500), CODE400(400);

		/**
		 * Holds the status number itself, for example 481 for CODE481, so it can be used directly
		 * wherever that number is needed.
		 */
		public final int code;
		private static SparseArray<EventResponseStatusCode> map = new SparseArray<EventResponseStatusCode>();

		static {
			for (EventResponseStatusCode v : EventResponseStatusCode.values()) {
				map.put(v.code, v);
			}
		}

		private EventResponseStatusCode(int code) {
			this.code = code;
		}

		public static EventResponseStatusCode valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * FILE is 0, URL 1 and DEFAULT 2. FileSelectionType has the same names and codes, yet the two
	 * are separate types, and a value of one cannot be passed where the other is expected.
	 */
	public enum FileSectionType {
		FILE(0), URL(1), DEFAULT(2);

		public final int code;
		private static SparseArray<FileSectionType> map = new SparseArray<FileSectionType>();

		static {
			for (FileSectionType v : FileSectionType.values()) {
				map.put(v.code, v);
			}
		}

		private FileSectionType(int code) {
			this.code = code;
		}

		public static FileSectionType valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * OFF_HOOK is 0 and ON_HOOK is 1. Reading the code as a flag where 1 means off-hook would
	 * invert the state.
	 */
	public enum HookStatus {
		OFF_HOOK(0), ON_HOOK(1);

		public final int code;
		private static SparseArray<HookStatus> map = new SparseArray<HookStatus>();

		static {
			for (HookStatus v : HookStatus.values()) {
				map.put(v.code, v);
			}
		}

		private HookStatus(int code) {
			this.code = code;
		}

		public static HookStatus valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * ENTREPRISE is 0 and GROUP is 1. GROUP is 2 in AccessDeviceLevel and 0 in ScheduleLevel, so
	 * the same constant name carries different codes across enums.
	 */
	public enum HotelingHostAccessLevel {
		ENTREPRISE(0), GROUP(1);

		public final int code;
		private static SparseArray<HotelingHostAccessLevel> map = new SparseArray<HotelingHostAccessLevel>();

		static {
			for (HotelingHostAccessLevel v : HotelingHostAccessLevel.values()) {
				map.put(v.code, v);
			}
		}

		private HotelingHostAccessLevel(int code) {
			this.code = code;
		}

		public static HotelingHostAccessLevel valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * Five policies coded 0 to 4 in the listed order. valueOf(4) returns WEIGHTED.
	 */
	public enum HuntPolicy {
		CIRCULAR(0), REGULAR(1), SIMULTANEOUS(2), UNIFORM(3), WEIGHTED(4);

		public final int code;
		private static SparseArray<HuntPolicy> map = new SparseArray<HuntPolicy>();

		static {
			for (HuntPolicy v : HuntPolicy.values()) {
				map.put(v.code, v);
			}
		}

		private HuntPolicy(int code) {
			this.code = code;
		}

		public static HuntPolicy valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * INTERCEPT_ALL is 0, ALLOW_ALL 1 and ALLOW_SYSTEM_DNS 2. Codes above 2 return null.
	 */
	public enum InterceptInboundCall {
		INTERCEPT_ALL(0), ALLOW_ALL(1), ALLOW_SYSTEM_DNS(2);

		public final int code;
		private static SparseArray<InterceptInboundCall> map = new SparseArray<InterceptInboundCall>();

		static {
			for (InterceptInboundCall v : InterceptInboundCall.values()) {
				map.put(v.code, v);
			}
		}

		private InterceptInboundCall(int code) {
			this.code = code;
		}

		public static InterceptInboundCall valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * BLOCK_ALL is 0, ALLOW_OUTBOUND_LOCAL_CALLS is 1 and ALLOW_OUTBOUND_ENTERPRISE_CALLS is 2,
	 * its code being on the wrapped line. The codes are contiguous, so 3 and above give null.
	 */
	public enum InterceptOutboundCall {
		BLOCK_ALL(0), ALLOW_OUTBOUND_LOCAL_CALLS(1), ALLOW_OUTBOUND_ENTERPRISE_CALLS(
				2);

		public final int code;
		private static SparseArray<InterceptOutboundCall> map = new SparseArray<InterceptOutboundCall>();

		static {
			for (InterceptOutboundCall v : InterceptOutboundCall.values()) {
				map.put(v.code, v);
			}
		}

		private InterceptOutboundCall(int code) {
			this.code = code;
		}

		public static InterceptOutboundCall valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * Twelve causes coded 0 to 11. valueOf(9) returns REQUEST_TIMEOUT and valueOf(11) returns
	 * INSUFFICIENT_CREDITS.
	 */
	public enum InternalReleaseCause {
		BUSY(0), FORBIDDEN(1), ROUTING_FAILURE(2), GLOBAL_FAILURE(3), REQUEST_FAILURE(
				4), SERVER_FAILURE(5), TRANSLATION_FAILURE(6), TEMPORARILY_UNAVAILABLE(
				7), USER_NOT_FOUND(8), REQUEST_TIMEOUT(9), DIAL_TONE_TIMEOUT(
				10), INSUFFICIENT_CREDITS(11);

		public final int code;
		private static SparseArray<InternalReleaseCause> map = new SparseArray<InternalReleaseCause>();

		static {
			for (InternalReleaseCause v : InternalReleaseCause.values()) {
				map.put(v.code, v);
			}
		}

		private InternalReleaseCause(int code) {
			this.code = code;
		}

		public static InternalReleaseCause valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * Six locations coded 0 to 5, with ALL as the final code 5. ALL is an ordinary entry in the
	 * table, and valueOf gives it no special handling.
	 */
	public enum ClickToDialLocationEnum {
		PRIMARY(0), BROAD_WORKS_ANYWHERE(1), SHARED_CALL_APPEARANCE(2), MOBILITY(
				3), FLEXIBLE_SEATING_GUEST(4), ALL(5);

		public final int code;
		private static SparseArray<ClickToDialLocationEnum> map = new SparseArray<ClickToDialLocationEnum>();

		static {
			for (ClickToDialLocationEnum v : ClickToDialLocationEnum.values()) {
				map.put(v.code, v);
			}
		}

		private ClickToDialLocationEnum(int code) {
			this.code = code;
		}

		public static ClickToDialLocationEnum valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * TYPE_WMA is 0, TYPE_WAV 1, TYPE_3GP 2 and TYPE_MOV 3. A Java identifier cannot begin with a
	 * digit, so 3GP could not stand alone as a constant name.
	 */
	public enum MediaFileType {
		TYPE_WMA(0), TYPE_WAV(1), TYPE_3GP(2), TYPE_MOV(3);

		public final int code;
		private static SparseArray<MediaFileType> map = new SparseArray<MediaFileType>();

		static {
			for (MediaFileType v : MediaFileType.values()) {
				map.put(v.code, v);
			}
		}

		private MediaFileType(int code) {
			this.code = code;
		}

		public static MediaFileType valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * AUTOMATIC_ON is 0, ALWAYS_ON 1 and OFF 2. OFF has the highest code, so zero does not mean
	 * off here.
	 */
	public enum GroupNightForwardingUserServiceActivationMode {
		AUTOMATIC_ON(0), ALWAYS_ON(1), OFF(2);

		public final int code;
		private static SparseArray<GroupNightForwardingUserServiceActivationMode> map = new SparseArray<GroupNightForwardingUserServiceActivationMode>();

		static {
			for (GroupNightForwardingUserServiceActivationMode v : GroupNightForwardingUserServiceActivationMode
					.values()) {
				map.put(v.code, v);
			}
		}

		private GroupNightForwardingUserServiceActivationMode(int code) {
			this.code = code;
		}

		public static GroupNightForwardingUserServiceActivationMode valueOf(
				int code) {
			return map.get(code);
		}
	}

	/**
	 * SIZE is 0 and TIME is 1. Any other code returns null.
	 */
	public enum OverflowReason {
		SIZE(0), TIME(1);

		public final int code;
		private static SparseArray<OverflowReason> map = new SparseArray<OverflowReason>();

		static {
			for (OverflowReason v : OverflowReason.values()) {
				map.put(v.code, v);
			}
		}

		private OverflowReason(int code) {
			this.code = code;
		}

		public static OverflowReason valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * ORIGINATOR is 0, TERMINATOR 1 and CLICKTO_DIAL 2. valueOf(2) returns CLICKTO_DIAL.
	 */
	public enum Personality {
		ORIGINATOR(0), TERMINATOR(1), CLICKTO_DIAL(2);

		public final int code;
		private static SparseArray<Personality> map = new SparseArray<Personality>();

		static {
			for (Personality v : Personality.values()) {
				map.put(v.code, v);
			}
		}

		private Personality(int code) {
			this.code = code;
		}

		public static Personality valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * Five recall types coded 0 to 4. valueOf(3) returns AUTOMATIC_HOLD_RETRIEVE_RECALL, whose
	 * code sits on the wrapped line.
	 */
	public enum RecallType {
		BUSY_CAMP_ON_CALLBACK(0), CALL_TRANSFER_RECALL(1), CALL_PARK_RECALL(2), AUTOMATIC_HOLD_RETRIEVE_RECALL(
				3), EXECUTIVE_ASSISTANT_CALL_PUSH_RECALL(4);

		public final int code;
		private static SparseArray<RecallType> map = new SparseArray<RecallType>();

		static {
			for (RecallType v : RecallType.values()) {
				map.put(v.code, v);
			}
		}

		private RecallType(int code) {
			this.code = code;
		}

		public static RecallType valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * Seven controls coded 0 to 6, with NONE at 0 and STOP at 6. Combined names such as PAUSE_STOP
	 * (3) and RESUME_STOP (5) are single codes of their own, not sums of the others.
	 */
	public enum RecordingControls {
		NONE(0), RECORD(1), PAUSE(2), PAUSE_STOP(3), RESUME(4), RESUME_STOP(5), STOP(
				6);

		public final int code;
		private static SparseArray<RecordingControls> map = new SparseArray<RecordingControls>();

		static {
			for (RecordingControls v : RecordingControls.values()) {
				map.put(v.code, v);
			}
		}

		private RecordingControls(int code) {
			this.code = code;
		}

		public static RecordingControls valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * PENDING is 0, STARTED 1, PAUSED 2 and FAILED 3. valueOf(4) returns null.
	 */
	public enum RecordingState {
		PENDING(0), STARTED(1), PAUSED(2), FAILED(3);

		public final int code;
		private static SparseArray<RecordingState> map = new SparseArray<RecordingState>();

		static {
			for (RecordingState v : RecordingState.values()) {
				map.put(v.code, v);
			}
		}

		private RecordingState(int code) {
			this.code = code;
		}

		public static RecordingState valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * USER_REQUESTED is 0 and FAILURE is 1.
	 */
	public enum RecordingStoppedReason {
		USER_REQUESTED(0), FAILURE(1);

		public final int code;
		private static SparseArray<RecordingStoppedReason> map = new SparseArray<RecordingStoppedReason>();

		static {
			for (RecordingStoppedReason v : RecordingStoppedReason.values()) {
				map.put(v.code, v);
			}
		}

		private RecordingStoppedReason(int code) {
			this.code = code;
		}

		public static RecordingStoppedReason valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * Sixteen reasons coded 0 to 15, with UNKNOWN last at 15. valueOf(11) returns VOICEMAIL, and
	 * valueOf(16) returns null rather than UNKNOWN.
	 */
	public enum RedirectReason {
		USER_BUSY(0), NO_ANSWER(1), UNAVAILABLE(2), UNCONDITIONAL(3), TIME_OF_DAY(
				4), DO_NOT_DISTURB(5), DEFLECTION(6), FOLLOW_ME(7), OUT_OF_SERVICE(
				8), AWAY(9), TRANSFER(10), VOICEMAIL(11), HUNT_GROUP(12), CALL_CENTER(
				13), ROUTE_POINT(14), UNKNOWN(15);

		public final int code;
		private static SparseArray<RedirectReason> map = new SparseArray<RedirectReason>();

		static {
			for (RedirectReason v : RedirectReason.values()) {
				map.put(v.code, v);
			}
		}

		private RedirectReason(int code) {
			this.code = code;
		}

		public static RedirectReason valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * LOCAL_RELEASE is 0 and REMOTE_RELEASE is 1. TreatmentCompletionReason also has a
	 * REMOTE_RELEASE with code 1, but in a separate type and table, so the two constants are not
	 * interchangeable.
	 */
	public enum ReleasingParty {
		LOCAL_RELEASE(0), REMOTE_RELEASE(1);

		public final int code;
		private static SparseArray<ReleasingParty> map = new SparseArray<ReleasingParty>();

		static {
			for (ReleasingParty v : ReleasingParty.values()) {
				map.put(v.code, v);
			}
		}

		private ReleasingParty(int code) {
			this.code = code;
		}

		public static ReleasingParty valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * GROUP is 0, USER 1 and ENTERPRISE 2. The order differs from EntityType, where USER is 0 and
	 * GROUP is 1, so a code must be decoded with the enum that produced it.
	 */
	public enum ScheduleLevel {
		GROUP(0), USER(1), ENTERPRISE(2);

		public final int code;
		private static SparseArray<ScheduleLevel> map = new SparseArray<ScheduleLevel>();

		static {
			for (ScheduleLevel v : ScheduleLevel.values()) {
				map.put(v.code, v);
			}
		}

		private ScheduleLevel(int code) {
			this.code = code;
		}

		public static ScheduleLevel valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * HOLIDAY is 0 and TIME is 1.
	 */
	public enum ScheduleType {
		HOLIDAY(0), TIME(1);

		public final int code;
		private static SparseArray<ScheduleType> map = new SparseArray<ScheduleType>();

		static {
			for (ScheduleType v : ScheduleType.values()) {
				map.put(v.code, v);
			}
		}

		private ScheduleType(int code) {
			this.code = code;
		}

		public static ScheduleType valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * EOF is 0 and REMOTE_RELEASE is 1. Code 2 and above return null.
	 */
	public enum TreatmentCompletionReason {
		EOF(0), REMOTE_RELEASE(1);

		public final int code;
		private static SparseArray<TreatmentCompletionReason> map = new SparseArray<TreatmentCompletionReason>();

		static {
			for (TreatmentCompletionReason v : TreatmentCompletionReason
					.values()) {
				map.put(v.code, v);
			}
		}

		private TreatmentCompletionReason(int code) {
			this.code = code;
		}

		public static TreatmentCompletionReason valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * DISCONNECT is 0 and FORWARD is 1.
	 */
	public enum VoiceMessagingDisableMessageDepositSelection {
		DISCONNECT(0), FORWARD(1);

		public final int code;
		private static SparseArray<VoiceMessagingDisableMessageDepositSelection> map = new SparseArray<VoiceMessagingDisableMessageDepositSelection>();

		static {
			for (VoiceMessagingDisableMessageDepositSelection v : VoiceMessagingDisableMessageDepositSelection
					.values()) {
				map.put(v.code, v);
			}
		}

		private VoiceMessagingDisableMessageDepositSelection(int code) {
			this.code = code;
		}

		public static VoiceMessagingDisableMessageDepositSelection valueOf(
				int code) {
			return map.get(code);
		}
	}

	/**
	 * POP3 is 0 and IMAP is 1.
	 */
	public enum VoiceMessagingMailServerProtocol {
		POP3(0), IMAP(1);

		public final int code;
		private static SparseArray<VoiceMessagingMailServerProtocol> map = new SparseArray<VoiceMessagingMailServerProtocol>();

		static {
			for (VoiceMessagingMailServerProtocol v : VoiceMessagingMailServerProtocol
					.values()) {
				map.put(v.code, v);
			}
		}

		private VoiceMessagingMailServerProtocol(int code) {
			this.code = code;
		}

		public static VoiceMessagingMailServerProtocol valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * UNIFIED_VOICE_AND_EMAIL_MESSAGING is 0 and DELIVER_TO_EMAIL_ADDRESS_ONLY is 1.
	 */
	public enum VoiceMessagingMessageProcessing {
		UNIFIED_VOICE_AND_EMAIL_MESSAGING(0), DELIVER_TO_EMAIL_ADDRESS_ONLY(1);

		public final int code;
		private static SparseArray<VoiceMessagingMessageProcessing> map = new SparseArray<VoiceMessagingMessageProcessing>();

		static {
			for (VoiceMessagingMessageProcessing v : VoiceMessagingMessageProcessing
					.values()) {
				map.put(v.code, v);
			}
		}

		private VoiceMessagingMessageProcessing(int code) {
			this.code = code;
		}

		public static VoiceMessagingMessageProcessing valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * DEFAULT is 0 and PERSONAL is 1, then ALTERNATE01 to ALTERNATE03 take 2 to 4. An alternate's
	 * code is its suffix plus 1, so valueOf(3) returns ALTERNATE02.
	 */
	public enum VoiceMessagingNoAnswerGreetingSelection {
		DEFAULT(0), PERSONAL(1), ALTERNATE01(2), ALTERNATE02(3), ALTERNATE03(4);

		public final int code;
		private static SparseArray<VoiceMessagingNoAnswerGreetingSelection> map = new SparseArray<VoiceMessagingNoAnswerGreetingSelection>();

		static {
			for (VoiceMessagingNoAnswerGreetingSelection v : VoiceMessagingNoAnswerGreetingSelection
					.values()) {
				map.put(v.code, v);
			}
		}

		private VoiceMessagingNoAnswerGreetingSelection(int code) {
			this.code = code;
		}

		public static VoiceMessagingNoAnswerGreetingSelection valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * GROUP_MAIL_SERVER is 0 and PERSONAL_MAIL_SERVER is 1.
	 */
	public enum VoiceMessagingUserMailServerSelection {
		GROUP_MAIL_SERVER(0), PERSONAL_MAIL_SERVER(1);

		public final int code;
		private static SparseArray<VoiceMessagingUserMailServerSelection> map = new SparseArray<VoiceMessagingUserMailServerSelection>();

		static {
			for (VoiceMessagingUserMailServerSelection v : VoiceMessagingUserMailServerSelection
					.values()) {
				map.put(v.code, v);
			}
		}

		private VoiceMessagingUserMailServerSelection(int code) {
			this.code = code;
		}

		public static VoiceMessagingUserMailServerSelection valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * PRIMARY is 0, ALTERNATE 1 and MOBILITY 2. MOBILITY is 3 in ClickToDialLocationEnum, so codes
	 * do not carry over between enums even when the names match.
	 */
	public enum CallToNumberType {
		PRIMARY(0), ALTERNATE(1), MOBILITY(2);

		public final int code;
		private static SparseArray<CallToNumberType> map = new SparseArray<CallToNumberType>();

		static {
			for (CallToNumberType v : CallToNumberType.values()) {
				map.put(v.code, v);
			}
		}

		private CallToNumberType(int code) {
			this.code = code;
		}

		public static CallToNumberType valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * MY_ROOM is 0, INSTANT_ROOM 1 and PROJECT_ROOM 2. Code 3 and above return null.
	 */
	public enum CollaborateRoomType {
		MY_ROOM(0), INSTANT_ROOM(1), PROJECT_ROOM(2);

		public final int code;
		private static SparseArray<CollaborateRoomType> map = new SparseArray<CollaborateRoomType>();

		static {
			for (CollaborateRoomType v : CollaborateRoomType.values()) {
				map.put(v.code, v);
			}
		}

		private CollaborateRoomType(int code) {
			this.code = code;
		}

		public static CollaborateRoomType valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * Same names and codes as FileSectionType: FILE 0, URL 1, DEFAULT 2. A code resolves against
	 * whichever of the two the caller names.
	 */
	public enum FileSelectionType {
		FILE(0), URL(1), DEFAULT(2);

		public final int code;
		private static SparseArray<FileSelectionType> map = new SparseArray<FileSelectionType>();

		static {
			for (FileSelectionType v : FileSelectionType.values()) {
				map.put(v.code, v);
			}
		}

		private FileSelectionType(int code) {
			this.code = code;
		}

		public static FileSelectionType valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * ANY is 0 and SPECIFIED_ONLY is 1, the same codes as CriteriaDnSelection, but this is a
	 * distinct type with its own table.
	 */
	public enum CriteriaFromDnSelection {
		ANY(0), SPECIFIED_ONLY(1);

		public final int code;
		private static SparseArray<CriteriaFromDnSelection> map = new SparseArray<CriteriaFromDnSelection>();

		static {
			for (CriteriaFromDnSelection v : CriteriaFromDnSelection.values()) {
				map.put(v.code, v);
			}
		}

		private CriteriaFromDnSelection(int code) {
			this.code = code;
		}

		public static CriteriaFromDnSelection valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * ANY is 0 and SPECIFIED_ONLY is 1. valueOf(1) returns this enum's SPECIFIED_ONLY, never the
	 * one in CriteriaFromDnSelection.
	 */
	public enum CriteriaDnSelection {
		ANY(0), SPECIFIED_ONLY(1);

		public final int code;
		private static SparseArray<CriteriaDnSelection> map = new SparseArray<CriteriaDnSelection>();

		static {
			for (CriteriaDnSelection v : CriteriaDnSelection.values()) {
				map.put(v.code, v);
			}
		}

		private CriteriaDnSelection(int code) {
			this.code = code;
		}

		public static CriteriaDnSelection valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * Seven states coded 0 to 6, from ALERTING to IDLE, so valueOf(4) returns DETACHED. HELD is 2
	 * here but 1 in ConferenceState.
	 */
	public enum CallState {
		ALERTING(0), ACTIVE(1), HELD(2), REMOTE_HELD(3), DETACHED(4), RELEASED(
				5), IDLE(6);

		public final int code;
		private static SparseArray<CallState> map = new SparseArray<CallState>();

		static {
			for (CallState v : CallState.values()) {
				map.put(v.code, v);
			}
		}

		private CallState(int code) {
			this.code = code;
		}

		public static CallState valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * ACTIVE is 0, HELD 1 and RELEASED 2. The same names in CallState carry 1, 2 and 5, so an int
	 * from one enum cannot be decoded with the other.
	 */
	public enum ConferenceState {
		ACTIVE(0), HELD(1), RELEASED(2);

		public final int code;
		private static SparseArray<ConferenceState> map = new SparseArray<ConferenceState>();

		static {
			for (ConferenceState v : ConferenceState.values()) {
				map.put(v.code, v);
			}
		}

		private ConferenceState(int code) {
			this.code = code;
		}

		public static ConferenceState valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * BARGE_IN is 0 and SILENTLY_MONITORED is 1.
	 */
	public enum ConferenceType {
		BARGE_IN(0), SILENTLY_MONITORED(1);

		public final int code;
		private static SparseArray<ConferenceType> map = new SparseArray<ConferenceType>();

		static {
			for (ConferenceType v : ConferenceType.values()) {
				map.put(v.code, v);
			}
		}

		private ConferenceType(int code) {
			this.code = code;
		}

		public static ConferenceType valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * The week starts at SUNDAY 0 and ends at SATURDAY 6. Code 7 returns null rather than
	 * SATURDAY, so a day numbered from 1 would need shifting down by one first.
	 */
	public enum DayOfWeek {
		SUNDAY(0), MONDAY(1), TUESDAY(2), WEDNESDAY(3), THURSDAY(4), FRIDAY(5), SATURDAY(
				6);

		public final int code;
		private static SparseArray<DayOfWeek> map = new SparseArray<DayOfWeek>();

		static {
			for (DayOfWeek v : DayOfWeek.values()) {
				map.put(v.code, v);
			}
		}

		private DayOfWeek(int code) {
			this.code = code;
		}

		public static DayOfWeek valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * FIRST is 0 through FOURTH at 3, then LAST at 4. There is no FIFTH, so valueOf(4) returns
	 * LAST.
	 */
	public enum DayOfWeekInMonth {
		FIRST(0), SECOND(1), THIRD(2), FOURTH(3), LAST(4);

		public final int code;
		private static SparseArray<DayOfWeekInMonth> map = new SparseArray<DayOfWeekInMonth>();

		static {
			for (DayOfWeekInMonth v : DayOfWeekInMonth.values()) {
				map.put(v.code, v);
			}
		}

		private DayOfWeekInMonth(int code) {
			this.code = code;
		}

		public static DayOfWeekInMonth valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * Zero-based: JANUARY is 0 and DECEMBER is 11, so valueOf(12) returns null. A month numbered 1
	 * to 12 passed unchanged lands one month late; for example, 1 gives FEBRUARY.
	 */
	public enum Month {
		JANUARY(0), FEBRUARY(1), MARCH(2), APRIL(3), MAY(4), JUNE(5), JULY(6), AUGUST(
				7), SEPTEMBER(8), OCTOBER(9), NOVEMBER(10), DECEMBER(11);

		public final int code;
		private static SparseArray<Month> map = new SparseArray<Month>();

		static {
			for (Month v : Month.values()) {
				map.put(v.code, v);
			}
		}

		private Month(int code) {
			this.code = code;
		}

		public static Month valueOf(int code) {
			return map.get(code);
		}
	}

	/**
	 * USER is 0, GROUP 1, SERVICE_PROVIDER 2 and SYSTEM 3. This is the reverse of
	 * AccessDeviceLevel, where SYSTEM is 0 and GROUP is 2.
	 */
	public enum EntityType {
		USER(0), GROUP(1), SERVICE_PROVIDER(2), SYSTEM(3);

		public final int code;
		private static SparseArray<EntityType> map = new SparseArray<EntityType>();

		static {
			for (EntityType v : EntityType.values()) {
				map.put(v.code, v);
			}
		}

		private EntityType(int code) {
			this.code = code;
		}

		public static EntityType valueOf(int code) {
			return map.get(code);
		}
	}

}
