/*
 * Holds a fixed set of call settings: a multi-call flag, a conference participant limit and nine
 * timeout values. A caller makes a Builder with the flag, which fills every other value with a
 * default, overrides any of them through chained setters, and calls build() to copy them into a
 * new instance. Every field of the built object is final and has only a getter, so its values
 * cannot change after build().
 */
package com.meldevo.android.verizon.ims.api;

public class ConfigurationEnhanced {

	// class members
	private final boolean multiCallEnabled;

	/**
	 * Set once by the private constructor from a Builder; there is no other way to create an
	 * instance.
	 */
	private final int limitNbParticipantsConfCall;
	private final int timeOutAcceptChangeRequest;
	private final int timeOutAnswerCall;
	private final int timeOutCall;
	private final int timeOutHoldCall;
	private final int timeOutMergeCalls;
	private final int timeOutRejectCall;
	private final int timeOutUnHoldCall;
	private final int timeOutUnHoldVideoCall;
	private final int timeOutVideoCall;

	/**
	 * Builder for ConfigurationEnhanced
	 */
	public static class Builder {

		/**
		 * Default participant limit is 5; the builder constructor copies these defaults into its
		 * fields.
		 */
		private static final int DEFAULT_NB_PARTICIPANTS_CONF_CALL = 5;
		private static final int DEFAULT_VIDEO_CALL_TIMEOUT = 0;
		private static final int DEFAULT_CALL_TIMEOUT = 0;
		/**
		 * Hold, unhold and unhold-video timeouts default to 10 * 1000, which is 10000; every other
		 * timeout defaults to 0.
		 */
		private static final int DEFAULT_HOLD_CALL_TIMEOUT = 10 * 1000;
		private static final int DEFAULT_UNHOLD_CALL_TIMEOUT = 10 * 1000;
		private static final int DEFAULT_UNHOLD_VIDEO_CALL_TIMEOUT = 10 * 1000;
		private static final int DEFAULT_ANSWER_CALL_TIMEOUT = 0;
		private static final int DEFAULT_REJECT_CALL_TIMEOUT = 0;
		private static final int DEFAULT_MERGE_CALLS_TIMEOUT = 0;
		private static final int DEFAULT_CHANGE_REQUEST_TIMEOUT = 0;

		// class members
		private final boolean multiCallEnabled;
		/**
		 * These zero initialisers are overwritten by the constructor's defaults, so a new Builder
		 * never builds with them; for example, limitNbParticipantsConfCall becomes 5, not 0.
		 */
		private int limitNbParticipantsConfCall = 0;
		private int timeOutAcceptChangeRequest = 0;
		private int timeOutAnswerCall = 0;
		private int timeOutCall = 0;
		private int timeOutHoldCall = 0;
		private int timeOutMergeCalls = 0;
		private int timeOutRejectCall = 0;
		private int timeOutUnHoldCall = 0;
		private int timeOutUnHoldVideoCall = 0;
		private int timeOutVideoCall = 0;

		/**
		 * Class Constructor.
		 *
		 * @param multiCallEnabled the feature flag
		 */
		public Builder(boolean multiCallEnabled) {
			// The flag is final with no setter, so it can only be chosen when the builder is
			// created.
			this.multiCallEnabled = multiCallEnabled;

			// Default values.
			limitNbParticipantsConfCall = DEFAULT_NB_PARTICIPANTS_CONF_CALL;
			timeOutVideoCall = DEFAULT_VIDEO_CALL_TIMEOUT;
			timeOutCall = DEFAULT_CALL_TIMEOUT;
			timeOutHoldCall = DEFAULT_HOLD_CALL_TIMEOUT;
			timeOutUnHoldCall = DEFAULT_UNHOLD_CALL_TIMEOUT;
			timeOutUnHoldVideoCall = DEFAULT_UNHOLD_VIDEO_CALL_TIMEOUT;
			timeOutAnswerCall = DEFAULT_ANSWER_CALL_TIMEOUT;
			timeOutRejectCall = DEFAULT_REJECT_CALL_TIMEOUT;
			timeOutMergeCalls = DEFAULT_MERGE_CALLS_TIMEOUT;
			timeOutAcceptChangeRequest = DEFAULT_CHANGE_REQUEST_TIMEOUT;
		}

		/**
		 * Method to build ConfigurationEnhanced
		 */
		public ConfigurationEnhanced build() {
			// The values are copied into a new instance, so calling setters on the same builder
			// afterwards does not change objects it has already built.
			return new ConfigurationEnhanced(this);
		}

		/**
		 * Each setter stores the value without range checks, so zero and negative values are
		 * accepted, and it returns this so calls chain, e.g. new
		 * Builder(true).timeOutCall(30).build() gives timeOutCall 30 and all else default.
		 */
		public Builder limitNbParticipantsConfCall(int limitNbParticipantsConfCall) {
			this.limitNbParticipantsConfCall = limitNbParticipantsConfCall;
			return this;
		}

		public Builder timeOutAcceptChangeRequest(int timeOutAcceptChangeRequest) {
			this.timeOutAcceptChangeRequest = timeOutAcceptChangeRequest;
			return this;
		}

		public Builder timeOutAnswerCall(int timeOutAnswerCall) {
			this.timeOutAnswerCall = timeOutAnswerCall;
			return this;
		}

		public Builder timeOutCall(int timeOutCall) {
			this.timeOutCall = timeOutCall;
			return this;
		}

		public Builder timeOutHoldCall(int timeOutHoldCall) {
			this.timeOutHoldCall = timeOutHoldCall;
			return this;
		}

		public Builder timeOutMergeCalls(int timeOutMergeCalls) {
			this.timeOutMergeCalls = timeOutMergeCalls;
			return this;
		}

		public Builder timeOutRejectCall(int timeOutRejectCall) {
			this.timeOutRejectCall = timeOutRejectCall;
			return this;
		}

		public Builder timeOutUnHoldCall(int timeOutUnHoldCall) {
			this.timeOutUnHoldCall = timeOutUnHoldCall;
			return this;
		}

		public Builder timeOutUnHoldVideoCall(int timeOutUnHoldVideoCall) {
			this.timeOutUnHoldVideoCall = timeOutUnHoldVideoCall;
			return this;
		}

		public Builder timeOutVideoCall(int timeOutVideoCall) {
			this.timeOutVideoCall = timeOutVideoCall;
			return this;
		}
	}

	/**
	 * Class Constructor.
	 *
	 * @param builder the ConfigurationEnhanced.Builder
	 */
	private ConfigurationEnhanced(Builder builder) {
		// Copies every builder field one to one; a new field has to be added here as well as to
		// the builder.
		multiCallEnabled = builder.multiCallEnabled;
		limitNbParticipantsConfCall = builder.limitNbParticipantsConfCall;
		timeOutVideoCall = builder.timeOutVideoCall;
		timeOutCall = builder.timeOutCall;
		timeOutHoldCall = builder.timeOutHoldCall;
		timeOutUnHoldCall = builder.timeOutUnHoldCall;
		timeOutUnHoldVideoCall = builder.timeOutUnHoldVideoCall;
		timeOutAnswerCall = builder.timeOutAnswerCall;
		timeOutRejectCall = builder.timeOutRejectCall;
		timeOutMergeCalls = builder.timeOutMergeCalls;
		timeOutAcceptChangeRequest = builder.timeOutAcceptChangeRequest;
	}

	/**
	 * Getters
	 */
	public int getLimitNbParticipantsConfCall() {
		// Returns the value fixed at build time.
		return limitNbParticipantsConfCall;
	}

	public int getTimeOutAcceptChangeRequest() {
		return timeOutAcceptChangeRequest;
	}

	public int getTimeOutAnswerCall() {
		return timeOutAnswerCall;
	}

	public int getTimeOutCall() {
		return timeOutCall;
	}

	public int getTimeOutHoldCall() {
		return timeOutHoldCall;
	}

	public int getTimeOutMergeCalls() {
		return timeOutMergeCalls;
	}

	public int getTimeOutRejectCall() {
		return timeOutRejectCall;
	}

	public int getTimeOutUnHoldCall() {
		return timeOutUnHoldCall;
	}

	public int getTimeOutUnHoldVideoCall() {
		return timeOutUnHoldVideoCall;
	}

	public int getTimeOutVideoCall() {
		return timeOutVideoCall;
	}

	public boolean isMultiCallEnabled() {
		return multiCallEnabled;
	}
}
