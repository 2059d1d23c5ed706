/*
 * Java side of a call session whose data lives in native code: most getters forward straight to
 * native methods, while callbacks such as onVideoOffered and onVideoStateUpdated adjust a forced
 * offering state, call refreshSessionAndNotify, and then fire events on the telephony service.
 * getState asks the telephony service for the state of this session id and maps it to a CallState,
 * letting the forced offering state override the processing, active and hold states. A few values
 * are kept only in Java: forced remote URI and display name overrides, the typed DTMF digits, the
 * alternative response type and the history row id. finalize frees the native session through
 * nativeDelete.
 */
package com.meldevo.oblafen.mmtel;

import com.meldevo.utils.Log;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallState;
import oblafen.mmtel.DTMFKey;
import oblafen.telephony.ConferenceParticipant;
import oblafen.telephony.IndividualCallState;

public class MMtelSessionImpl extends MMtelSessionAbstract {
	private static final String TAG = "MMtelSessionImpl";
	private long peer;
	public static final int ALT_EMERGENCY = 1;
	/**
	 * Set by onMarkCallAlt; when positive it turns a 380 end status into a combined code in
	 * getResponseStatusCode.
	 */
	private int responseAltType = 0;
	/**
	 * Grows by one character for each non-null key passed to startDTMF, in order; nothing in this
	 * class clears it.
	 */
	private String dtmfString = "";
	/**
	 * Stored and returned unchanged; it stays 0 until setHistoryRowId is called.
	 */
	private long historyEntryRowId;
	private String forcedDisplayName;
	/**
	 * Only ever set to true, by setAcceptedAsCsCall; nothing here resets it.
	 */
	private boolean hasBeenAcceptedAsCsCall;
	/**
	 * When non-null, takes precedence over both forcedDisplayName and the native values in
	 * getRemoteDisplayName and getRemoteURI.
	 */
	private Uri forcedRemoteUri;

	public static native boolean nativeInit();

	private native void nativeDelete();

	private native void nativeEndDTMF();

	private native String nativeGetCodec(boolean isOutgoing, String mediaType);

	private native String nativeGetLocalURI();

	private native String nativeGetRemoteDisplayName();

	private native String nativeGetRemoteURI();

	private native String nativeGetSessionId();

	private native String nativeGetHistoryInfoDisplayName();

	private native String nativeGetHistoryInfoUri();

	private native String nativeGetDialCommand();

	private native boolean nativeIsPotentialSpam();

	private native String nativeGetCallSubject();

	private native String nativeGetDebugStats();

	private native boolean nativeGetMute();

	private native boolean nativeIsIncoming();

	private native long nativeGetTimeCreated();

	private native long nativeGetTimeEstablished();

	private native long nativeGetTimeEnded();

	private native void nativeResumeDialCommand();

	private native void nativeSetMute(boolean isEnabled);

	private native void nativeStartDTMF(int dtmfCode);

	private native void nativeStopDialCommand();

	private native String[] nativeGetOfferedCodecs(boolean isOutgoing, String mediaType);

	private native boolean nativeIsDialCommandWaiting();

	private native int nativeGetMediaDirection(String operation);

	private native int nativeGetCallDuration();

	private native int nativeGetCallPrivacy();

	/**
	 * The constructor is private, so no other Java class can create a session; instances come from
	 * this class itself or through JNI.
	 */
	private MMtelSessionImpl() {
		super();
		Log.add(TAG, ": <CREATOR>: from stack");
	}
	
	@Override
	protected void finalize() {
		Log.add(TAG, ": finalize");
		this.nativeDelete();
	}

	@Override
	public void onVideoOffered(int videoDirection) {
		Log.addLog(TAG + ": onVideoOffered: direction=" + videoDirection);
		setForcedOfferingState(CallState.STATE_ACTIVE_VIDEO_OFFER_RECEIVED);
		refreshSessionAndNotify();
		getTelephonyService().fireOnVideoOffered(getSessionId());
	}

	/**
	 * Clearing the forced state lets getState fall back to the state reported by the telephony
	 * service before listeners are refreshed.
	 */
	public void onVideoAccepted() {
		Log.addLog(TAG + ": onVideoAccepted");
		setForcedOfferingState(null);
		refreshSessionAndNotify();
		getTelephonyService().fireOnVideoAccepted(getSessionId());
	}

	public void onVideoRejected() {
		Log.addLog(TAG + ": onVideoRejected");
		setForcedOfferingState(null);
		refreshSessionAndNotify();
		getTelephonyService().fireOnVideoRejected(getSessionId());
	}

	/**
	 * Always clears the forced state and refreshes, but fires the removal event only when the
	 * removed direction was send-receive; other directions just refresh.
	 */
	public void onVideoRemoved(int videoDirection) {
		Log.addLog(TAG + ": onVideoRemoved: videoDirection=", videoDirection);
		setForcedOfferingState(null);
		refreshSessionAndNotify();
		if (videoDirection == CallMediaType.MEDIA_SEND_RECEIVE.code) {
			getTelephonyService().fireOnVideoRemoved(getSessionId());
		}
	}

	private void onSessionCanceled() {
		Log.addLog(TAG + ": onSessionCanceled");
		refreshSessionAndNotify();
	}

	/**
	 * Any Throwable from reading the session id or firing the event is logged rather than passed
	 * back to the caller.
	 */
	private void onDialCommandWait(String nextCommand) {
		try {
			Log.addLog(TAG + ": onDialCommandWait: nextCommand=", nextCommand);
			fireOnDialingCommandWaiting(getSessionId(), nextCommand);
		} catch (Throwable e) {
			Log.printStackTrace(e);
		}
	}

	private void onParticipantStateChanged(String participantUri,
			String displayName, int stateEvent) {
		try {
			Log.addLog(TAG + ": onParticipantStateChanged: uri=",
					participantUri, ", displayName=", displayName, ", event=",
					stateEvent);
		} catch (Throwable e) {
			Log.printStackTrace(e);
		}
	}

	private void onMediaTimeout(String mediaType) {
		Log.addLog(TAG + ": onMediaTimeout: mediaType=", mediaType);
	}

	/**
	 * The sum of quality and lossCount picks the health level: 0 gives 1 and any positive sum
	 * gives 3 (for example quality 1 and lossCount 2 give 3), while a negative sum leaves the
	 * health unchanged.
	 */
	private void onCallHealth(String callId, int quality, int lossCount,
			int burstCount) {
		try {
			int coefficient = quality + lossCount;
			if (coefficient == 0) {
				setVideoCallHealth(1);
			} else if (coefficient > 0) {
				setVideoCallHealth(3);
			}
		} catch (Throwable e) {
			Log.printStackTrace(e);
		}
	}

	private void onCallHealthRaw(String callId, int callHealth,
			float packetLossRate, int packetLossNumber,
			boolean isLastThreePacketsLost) {
	}

	private void onDTMFReceived(int dtmf, boolean isDtmfActive, int volume,
			float duration) {
		try {
			Log.addLog(TAG + ": onDTMFReceived: dtmf=", dtmf, ", duration=",
					duration);
		} catch (Throwable e) {
			Log.printStackTrace(e);
		}

	}

	/**
	 * Health is raised only when it is currently CALL_HEALTH_FINE; Math.max keeps whichever of the
	 * current and medium values is larger.
	 */
	private void onVideoPacketLoss() {
		try {
			if (getCallHealth() == CALL_HEALTH_FINE) {
				setVideoCallHealth(Math.max(getCallHealth(), CALL_HEALTH_MEDIUM));
			}

		} catch (Throwable e) {
			Log.printStackTrace(e);
		}
	}

	/**
	 * The isLocal argument is passed to native code as its isOutgoing flag, which is how the log
	 * labels it.
	 */
	private String getCodec(boolean isLocal, String mediaType) {
		String codec = nativeGetCodec(isLocal, mediaType);
		Log.addLog(TAG + ": " + "getCodec: type=", mediaType, ", isOutgoing=",
				isLocal, ", codec=", codec);
		return codec;
	}

	/**
	 * getState consults the telephony service, and a session that is initializing or terminated is
	 * refused with OblafenException code 5 before anything reaches native code.
	 */
	public void endDTMF() throws OblafenException {
		CallState state = getState();
		if (state == CallState.STATE_INITIALIZING
				|| state == CallState.STATE_TERMINATED) {
			throw new OblafenException(5);
		}
		Log.addLog(TAG + ": endDTMF");
		this.nativeEndDTMF();
	}

	@Override
	public long getActiveTimestamp() {
		return nativeGetTimeEstablished();
	}

	@Override
	public String getLocalURIAbstract() {
		return nativeGetLocalURI();
	}

	@Override
	public String[] getOfferedCodecs(boolean isLocal, String mediaType) {
		return nativeGetOfferedCodecs(isLocal, mediaType);
	}

	@Override
	public ConferenceParticipant[] getParticipants() {
		return getTelephonyService().getParticipants(getSessionId());
	}

	@Override
	public String getAudioCodec(boolean isOutGoing) {
		return getCodec(isOutGoing, "audio");
	}

	@Override
	public String getVideoCodec(boolean isOutGoing) {
		return getCodec(isOutGoing, "video");
	}

	@Override
	public String getDialingCommand() {
		return nativeGetDialCommand();
	}

	@Override
	public int getResponseStatusCode() {
		// Example: an end status of 380 with responseAltType ALT_EMERGENCY (1) gives 380 + 1000 *
		// 1 = 1380; any other status, or an alt type of 0, is returned unchanged.
		if (endStatusCode == 380 && responseAltType > 0)
			return endStatusCode + 1000 * responseAltType;
		return endStatusCode;
	}

	@Override
	public String getRemoteDisplayName() {
		if (forcedRemoteUri != null) {
			Log.addLog(TAG + ": " + "getRemoteDisplayName: forcedRemoteUri.displayName=",
					forcedRemoteUri.displayName);
			return forcedRemoteUri.displayName;
		}
		if (forcedDisplayName != null) {
			Log.addLog(TAG + ": " + "getRemoteDisplayName: forcedDisplayName=",
					forcedDisplayName);
			return forcedDisplayName;
		}
		return nativeGetRemoteDisplayName();
	}

	@Override
	public String getRemoteDisplayNameHistoryInfo() {
		Log.addLog(TAG + ": " + "getRemoteDisplayNameHistoryInfo");
		String displayName = nativeGetHistoryInfoDisplayName();
		Log.addLog(TAG + ": " + "getRemoteDisplayNameHistoryInfo: historyInfoDisplayName=",
				displayName);
		return displayName;
	}

	@Override
	public String getRemoteURI() {
		if (forcedRemoteUri != null) {
			Log.addLog(TAG + ": " + "getRemoteURI: forcedRemoteUri=", forcedRemoteUri);
			return forcedRemoteUri.getValue();
		}
		return nativeGetRemoteURI();
	}

	@Override
	public String getRemoteUriHistoryInfo() {
		Log.addLog(TAG + ": " + "getRemoteUriHistoryInfo");
		String uri = nativeGetHistoryInfoUri();
		Log.addLog(TAG + ": " + "getRemoteUriHistoryInfo: historyInfoUri=", uri);
		return uri;
	}

	@Override
	public String getSessionId() {
		return nativeGetSessionId();
	}

	@Override
	public boolean isConsultantCall() {
		return isConsultantCall;
	}

	@Override
	public boolean isRecipientCall() {
		return isRecipientCall;
	}

	@Override
	public boolean isInitiatedAsVideoCall() {
		return isInitiatedAsVideoCall;
	}

	@Override
	public boolean isIncoming() {
		return nativeIsIncoming();
	}

	@Override
	public boolean isMergeableCall() {
		boolean isMergeable = true;

		if (getRemoteURI() != null && localUri != null) {
			Uri remote = new Uri(getRemoteURI());
			if (getSessionId() != null) {
				if (remote.getUsername().startsWith("*")) {
					isMergeable = false;
				} else {
					if (localUri.contains(remote.getUsername())) {
						isMergeable = false;
					}
				}
			} else {
				isMergeable = false;
			}
		} else {
			isMergeable = false;
		}
		return isMergeable;
	}

	@Override
	public boolean isPotentialSpam() {
		boolean isPotentialSpam = nativeIsPotentialSpam();
		Log.add("MMtelSessionImpl: isPotentialSpam=" + isPotentialSpam);
		return isPotentialSpam;
	}

	@Override
	public boolean is1XCall() {
		return false;
	}

	@Override
	public boolean isDialingCommandWaiting() {
		return nativeIsDialCommandWaiting();
	}

	@Override
	public boolean isMuteEnabled() {
		boolean isEnable = nativeGetMute();
		Log.addLog(TAG + ": " + "isMuteEnabled: ", isEnable);
		return isEnable;
	}

	@Override
	public long getStartCallTimestamp() {
		return nativeGetTimeCreated();
	}

	@Override
	public CallState getState() {
		IndividualCallState individualCallState = getTelephonyService()
				.getIndividualCallState(getSessionId());
		Log.addLog(TAG, ": getState: individualCallState="
				+ individualCallState);
		switch (individualCallState) {
		case NO_CALL:
			return CallState.STATE_TERMINATED;
		case INCOMING:
			return CallState.STATE_RINGING;
		case OUTGOING:
		case OUTGOING_RINGING:
			return CallState.STATE_DIALING;
		case EARLY_MEDIA:
		case PENDING:
			return CallState.STATE_EARLY_MEDIA;
		case PROCESSING_SDP:
			if (forcedOfferingState != null) {
				Log.addLog(TAG + ": " + "getState: returns forcedOfferingState="
						+ forcedOfferingState);
				return forcedOfferingState;
			}
			return CallState.STATE_PROCESSING;
		case ACTIVE:
		case HOLDING:
		case REMOTE_ON_HOLD:
		case ON_HOLD:
			if (forcedOfferingState != null) {
				Log.addLog(TAG + ": " + "getState: returns forcedOfferingState="
						+ forcedOfferingState);
				return forcedOfferingState;
			}
			return CallState.STATE_ACTIVE;
		default:
			return CallState.STATE_INITIALIZING;
		}
	}

	@Override
	public String getSubject() {
		String subject = nativeGetCallSubject();
		Log.addLog(TAG + ": " + "getSubject: subject=", subject);
		return subject;
	}

	@Override
	public String getDebugStats() {
		return nativeGetDebugStats();
	}

	@Override
	public void resumeDialingCommand() {
		Log.add(TAG, ": " + "resumeDialingCommand");
		nativeResumeDialCommand();
	}

	public void setHistoryRowId(long rowId) {
		historyEntryRowId = rowId;
	}

	@Override
	public void setMuteEnabled(boolean isEnabled) {
		Log.addLog(TAG + ": " + "setMuteEnabled: isEnabled=", isEnabled);
		nativeSetMute(isEnabled);
	}

	public void startDTMF(DTMFKey dtmf) throws OblafenException {
		// Same state guard as endDTMF; a null key passes the guard and is logged but neither sent
		// nor recorded, and for a non-null key the character is appended before the native code is
		// started.
		CallState state = getState();
		if (state == CallState.STATE_INITIALIZING
				|| state == CallState.STATE_TERMINATED) {
			throw new OblafenException(5);
		}
		Log.addLog(TAG + ": startDTMF: dtmf=", dtmf);
		if (dtmf != null) {
			dtmfString = dtmfString + dtmf.character;
			nativeStartDTMF(dtmf.code);
		}
	}

	@Override
	public String getDtmfString() {
		return dtmfString;
	}

	@Override
	public boolean isVideoActive() {
		return getVideoMediaType() != CallMediaType.MEDIA_NONE;
	}

	@Override
	public void stopDialingCommand() {
		Log.add(TAG, ": " + "stopDialingCommand");
		nativeStopDialCommand();
	}

	@Override
	public long getDuration() {
		long durationUpdate = nativeGetCallDuration();
		if (durationUpdate > 0) {
			Log.addLog(TAG + ": getDuration: duration=", durationUpdate);
			return durationUpdate;
		}
		Log.addLog(TAG + ": getDuration: duration=0");
		return 0;
	}

	@Override
	public CallMediaType getAudioMediaType() {
		return CallMediaType.valueOf(nativeGetMediaDirection("audio"));
	}

	@Override
	public CallMediaType getVideoMediaType() {
		return CallMediaType.valueOf(nativeGetMediaDirection("video"));
	}

	@Override
	public int getCallPrivacy() {
		return nativeGetCallPrivacy();
	}

	@Override
	public boolean hasBeenActive() {
		return getActiveTimestamp() > 0;
	}

	public void onSessionDialingState() {
		Log.add(TAG + ": onSessionDialingState");
		refreshSessionAndNotify();
	}

	public void onSessionRingingState() {
		Log.add(TAG + ": onSessionRingingState");
		refreshSessionAndNotify();
	}

	public void onSessionHasEarlyMedia() {
		Log.addLog(TAG + ": onSessionHasEarlyMedia");
		refreshSessionAndNotify();
	}

	public void onVideoStateUpdated() {
		// With a video offer sent and video previously none or inactive, the new direction settles
		// the offer: none or inactive means rejected, anything else means accepted, and those
		// handlers refresh and fire on their own, hence the early return. If video was already on,
		// the forced state is cleared and the session refreshed. A pending received offer only
		// refreshes, STATE_ACTIVE clears the forced state and refreshes, and any other state is
		// logged and skipped without a refresh.
		CallState callState = getState();
		Log.add(TAG + ": onVideoStateUpdated: state ", callState);
		if (callState == CallState.STATE_ACTIVE_VIDEO_OFFER_SENT) {
			CallMediaType newVideoMediaType = getVideoMediaType();
			Log.add(TAG + ": onVideoStateUpdated: oldVideoMediaType=",
					previousVideoMediaType, " newVideoMediaType=",
					newVideoMediaType);
			if ((previousVideoMediaType == CallMediaType.MEDIA_NONE)
					|| (previousVideoMediaType == CallMediaType.MEDIA_INACTIVE)) {
				if ((newVideoMediaType == CallMediaType.MEDIA_NONE)
						|| (newVideoMediaType == CallMediaType.MEDIA_INACTIVE)) {
					onVideoRejected();
				} else {
					onVideoAccepted();
				}
				return;
			} else {
				setForcedOfferingState(null);
			}
		} else if (callState == CallState.STATE_ACTIVE_VIDEO_OFFER_RECEIVED) {
			// offer still pending, only refresh
		} else if (callState == CallState.STATE_ACTIVE) {
			CallMediaType newVideoMediaType = getVideoMediaType();
			Log.add(TAG + ": onVideoStateUpdated: oldVideoMediaType=",
					previousVideoMediaType, " newVideoMediaType=",
					newVideoMediaType);
			setForcedOfferingState(null);
		} else {
			Log.add(TAG + ": onVideoDirectionUpdated: unexpected state ",
					callState);
			return;
		}
		refreshSessionAndNotify();
	}

	/**
	 * The value is not checked; getResponseStatusCode applies it only when it is positive and the
	 * end status is 380.
	 */
	public void onMarkCallAlt(int responseAltType) {
		this.responseAltType = responseAltType;
	}

	@Override
	public boolean isAcceptedAsCsCall() {
		return hasBeenAcceptedAsCsCall;
	}

	@Override
	public void setForcedRemoteUri(Uri uri) {
		Log.addLog(TAG + ": " + "setForcedRemoteUri: ", uri);
		forcedRemoteUri = uri;
	}

	public void setForcedDisplayName(String displayName) {
		Log.addLog(TAG + ": " + "forcedDisplayName: ", displayName);
		forcedDisplayName = displayName;
	}

	public void setAcceptedAsCsCall() {
		hasBeenAcceptedAsCsCall = true;
	}

	public long getHistoryRowId() {
		return historyEntryRowId;
	}

	public void setConsultantCall(boolean isConsultantCall) {
		this.isConsultantCall = isConsultantCall;
	}

	public void setRecipientCall(boolean isRecipientCall) {
		this.isRecipientCall = isRecipientCall;
	};
}
