/*
 * Bridges a TelephonyService to a binder stub. Each incoming method forwards to the service. On
 * the way in, int arguments become enums through valueOf, and on the way out, enum results go back
 * as their code field. Returned MMtelSession objects are wrapped in a new IMMTelSessionBinder, and
 * a null result stays null. In the other direction, the constructor registers six inner listener
 * objects on the service. Each one relays events to the remote listener last stored by the
 * matching setter, and drops them while that field is null. A remote listener whose process has
 * died is cleared, while other delivery failures are only logged.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.mmtel.ICallSessionListener;
import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSessionBinder;
import android.aidl.oblafen.mmtel.IVideoCallSessionListener;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.meldevo.utils.Log;

import oblafen.OblafenException;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallProperties;
import oblafen.mmtel.CallSessionListener;
import oblafen.mmtel.DTMFKey;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.VideoCallSessionListener;
import oblafen.telephony.CallHandoverListener;
import oblafen.telephony.CallTransferResult;
import oblafen.telephony.CodecType;
import oblafen.telephony.ConferenceCallTransitionType;
import oblafen.telephony.ConferenceParticipant;
import oblafen.telephony.DialogInfo;
import oblafen.telephony.DialogInfoListener;
import oblafen.telephony.HandoverState;
import oblafen.telephony.PrivacyType;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;
import oblafen.telephony.TelephonyState;
import oblafen.telephony.TelephonyStateListener;

/**
 * Binder Implementation.
 */
public class ITelephonyServiceBinder extends ITelephonyService.Stub {

	private static final String TAG = "ITelephonyServiceBinder";
	/**
	 * The single service that every stub method delegates to and on which the constructor
	 * registers the relay listeners.
	 */
	private final TelephonyService	service;
	/**
	 * Remote callbacks, one per event group, all null until a setter runs. Each is written by its
	 * setter and read by the matching inner class. Only setTelephonyServiceListener and
	 * setCallSessionListener are synchronized, and the reads in the inner classes take no lock.
	 */
	private ITelephonyServiceListener telephonyServiceListener = null;
	private ITelephonyStateListener telephonyStateListener = null;
	private IDialogInfoListener dialogInfoListener = null;
	private ICallSessionListener callSessionListener = null;
	private IVideoCallSessionListener videoCallSessionListener = null;
	private ICallHandoverListener callHandoverListener = null;
	
	/**
	 * Registers the six relays once, before any remote listener exists, so events that arrive
	 * before the setters are called are dropped by the null checks. The relay objects are not
	 * kept, and this class never removes them from the service.
	 */
	public ITelephonyServiceBinder(TelephonyService service) {
		Log.add(TAG, ": <INIT> service=" + service);
		this.service = service;
		service.addTelephonyServiceListener(new TelephonyServiceListenerImpl());
		service.addCallHandoverListener(new CallHandoverListenerImpl());
		service.addTelephonyStateListener(new TelephonyStateListenerImpl());
		service.addDialogInfoListener(new DialogInfoListenerImpl());
		service.addCallSessionListener(new CallSessionListenerImpl());
		service.addVideoCallSessionListener(new VideoCallSessionListenerImpl());
	}

	@Override
	public boolean acceptVideoOffer(String callId, int mediaType) {
		// The caller passes the CallMediaType code, and valueOf maps it back to the enum.
		// offerVideo, answerCallWithVideoMode and createConfCall follow the same pattern.
		return service.acceptVideoOffer(callId, CallMediaType.valueOf(mediaType));
	}
	
	@Override
	public void answerAsRegularCall() {
		service.answerAsRegularCall();
	}
	
	@Override
	public void answerCall(boolean terminateExisting, boolean answerVideoOff) {
		service.answerCall(terminateExisting, answerVideoOff);
	}
	
	@Override
	public void answerCallWithVideoMode(boolean terminateExisting, int mediaType) {
		// Uses the service's answerCall overload that takes a CallMediaType, not the boolean
		// answerVideoOff form used by answerCall above.
		service.answerCall(terminateExisting, CallMediaType.valueOf(mediaType));
	}
	
	@Override
	public int canMakeCall(String callTarget) {
		// Returns the code field of the service's result, which is read without a null check.
		return service.canMakeCall(callTarget).code;
	}
	
	@Override
	public boolean canMergeCall(String primaryCallId, String secondaryCallId) {
		return service.canMergeCall(primaryCallId, secondaryCallId);
	}
	
	@Override
	public boolean canUnholdCall(String callId) {
		return service.canUnholdCall(callId);
	}
	
	@Override
	public boolean cancelOutgoingOffer(String callId) {
		return service.cancelOutgoingOffer(callId);
	}
	
	@Override
	public IMMTelSession createConfCall(String[] listURI, int audioType) {
		// Any Exception, whether from valueOf or from the service, is logged and turned into null.
		// That is the same return as when the service yields no session, so the caller cannot tell
		// the two cases apart.
		try {
			MMtelSession callSession = service.createConfCall(listURI, CallMediaType.valueOf(audioType));
			if (callSession != null) {
				return new IMMTelSessionBinder(callSession);
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}				
		return null;
	}
	
	@Override
	public boolean dropConfParticipant(String confCallId, String uriToDrop) {
		return service.dropConfParticipant(confCallId, uriToDrop);
	}
	
	@Override
	public void endDTMF(String callId) {
		// A OblafenException is logged and not passed on, so the caller gets no sign that stopping
		// the tone failed.
		try {
			service.endDTMF(callId);
		} catch (OblafenException e) {
			Log.printStackTrace(e);
		}
	}
	
	@Override
	public boolean forwardCall(String callId, String callTarget, boolean isConsultative) {
		return service.forwardCall(callId, callTarget, isConsultative);
	}
	
	@Override
	public String[] getAllIds() {
		return service.getAllIds();
	}
	
	@Override
	public int getAudioMediaType(String callId) {
		// Returns -1 when the service has no audio media type for callId. Otherwise it returns
		// that enum's code. getVideoMediaType uses the same -1 convention.
		CallMediaType mediaType = service.getAudioMediaType(callId);
		if (mediaType != null) {
			return mediaType.code;
		}
		return -1;
	}
	
	@Override	
	public IMMTelSession getBackgroundCall() {
		// Each call wraps the session in a new IMMTelSessionBinder, so two calls for the same
		// background session hand out two distinct binder objects. The same holds for the other
		// session getters.
		MMtelSession session = service.getBackgroundCall();
		if (session == null) {
			return null;
		}
		return new IMMTelSessionBinder(session);
	}
	
	@Override
	public int getCallPrivacy() {
		// The service result is dereferenced directly, so a null privacy type or call state would
		// throw here instead of being mapped to a code.
		return service.getCallPrivacy().code;
	}
	
	@Override
	public int getCallState() {
		return service.getCallState().code;
	}
	
	@Override
	public int getCodecSource(int codecType) {
		// Converts the CodecType code in and returns the code of the resulting source. Two
		// conversions happen in one call.
		return service.getCodecSource(CodecType.valueOf(codecType)).code;
	}
	
	@Override
	public int getConferenceMaxNbrOfParticipants(String callId) {
		return service.getConferenceMaxNbrOfParticipants(callId);
	}
	
	@Override	
	public DialogInfo[] getDialogInfos() {
		return service.getDialogInfos();
	}
	
	@Override
	public IMMTelSession getForegroundCall() {
		MMtelSession session = service.getForegroundCall();
		if (session == null) {
			return null;
		}
		return new IMMTelSessionBinder(session);
	}
	
	@Override
	public int getLocalCallCount() {
		return service.getLocalCallCount();
	}
	
	@Override
	public ConferenceParticipant[] getParticipants(String callId) {
		return service.getParticipants(callId);
	}
	
	@Override
	public IMMTelSession getRingingCall() {
		MMtelSession session = service.getRingingCall();
		if (session == null) {
			return null;
		}
		return new IMMTelSessionBinder(session);
	}
	
	@Override
	public IMMTelSession getSessionWithId(String callId) {
		MMtelSession session = service.getSessionWithId(callId);
		if (session == null) {
			return null;
		}
		return new IMMTelSessionBinder(session);
	}
	
	@Override
	public String getUriInHandover() {
		return service.getUriInHandover();
	}
	
	@Override
	public int getVideoMediaType(String callId) {
		CallMediaType mediaType = service.getVideoMediaType(callId);
		if (mediaType != null) {
			return mediaType.code;
		}
		return -1;
	}
	
	@Override
	public boolean giveCodecOwnershipToStack(int codecType, String uri) {
		// The codec type arrives as its CodecType code. The uri and the boolean result pass
		// through unchanged.
		return service.giveCodecOwnershipToStack(CodecType.valueOf(codecType), uri);
	}
	
	@Override
	public void hangUpCallWithId(String callId) {
		service.hangUpCallWithId(callId);
	}
	
	@Override
	public boolean hasBackgroundCall() {
		return service.hasBackgroundCall();
	}
	
	@Override
	public boolean hasCallActive() {
		return service.hasCallActive();
	}
	
	@Override
	public boolean hasCallRinging() {
		return service.hasCallRinging();
	}
	
	@Override
	public boolean hasForegroundCall() {
		return service.hasForegroundCall();
	}
	
	@Override
	public boolean hasRingingCall() {
		// hasRingingCall and hasCallRinging delegate to two separate service methods. Neither is
		// an alias of the other here.
		return service.hasRingingCall();
	}
	
	@Override
	public boolean hasRtt(String callId) {
		return service.hasRtt(callId);
	}
	
	@Override
	public boolean holdCallWithId(String callId) {
		return service.holdCallWithId(callId);
	}
	
	@Override
	public boolean holdVideoWithId(String callId) {
		return service.holdVideoWithId(callId);
	}
	
	@Override
	public boolean isCallOnHold(String callId) {
		return service.isCallOnHold(callId);
	}
	
	@Override
	public boolean isCSCallActive() {
		return service.isCSCallActive();
	}
	
	@Override
	public boolean isConferenceCall(String callId) {
		return service.isConferenceCall(callId);
	}
	
	@Override
	public boolean isIdle() {
		return service.isIdle();
	}
	
	@Override
	public boolean isInCallHandover() {
		return service.isInCallHandover();
	}
	
	@Override
	public boolean isRemoteCallOnHold(String callId) {
		return service.isRemoteCallOnHold(callId);
	}
	
	@Override
	public boolean isVideoHandover() {
		return service.isVideoHandover();
	}
	
	@Override
	public boolean isVideoOnHold(String callId, boolean isRemote) {
		return service.isVideoOnHold(callId, isRemote);
	}
	
	@Override
	public boolean isVoiceToVideoUpgradePossible(String callId) {
		return service.isVoiceToVideoUpgradePossible(callId);
	}
	
	@Override
	public IMMTelSession makeCall(String callTarget, String callerId, String extHeader, String dialingCommand) {
		// makeCall has no try/catch, unlike createConfCall and mergeCall, so an exception thrown
		// by the service leaves this method instead of becoming null.
		MMtelSession session = service.makeCall(callTarget, callerId, extHeader, dialingCommand);
		if (session != null) {
			return new IMMTelSessionBinder(session);
		}
		return null;
	}
	
	@Override
	public IMMTelSession makeConsultantCall(String callTarget, String callerId, String sessionIdRecipient) {
		// sessionIdRecipient is forwarded as-is. A null session from the service is returned as
		// null, not wrapped.
		MMtelSession session = service.makeConsultantCall(callTarget, callerId, sessionIdRecipient);
		if (session != null) {
			return new IMMTelSessionBinder(session);
		}
		return null;
	}
	
	@Override
	public IMMTelSession makeVideoCall(String callTarget, String callerId, String extHeader) {
		MMtelSession session = service.makeVideoCall(callTarget, callerId, extHeader);
		if (session != null) {
			return new IMMTelSessionBinder(session);
		}
		return null;
	}
	
	@Override
	public IMMTelSession mergeCall(String primaryCallId, String secondaryCallId) {
		// Handled like createConfCall: any Exception from the service is logged and null is
		// returned, just as for a null merge result.
		try {
			MMtelSession session = service.mergeCall(primaryCallId, secondaryCallId);
			if (session != null) {
				return new IMMTelSessionBinder(session);
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return null;
	}
	
	@Override
	public boolean offerVideo(String callId, int mediaType) {
		return service.offerVideo(callId, CallMediaType.valueOf(mediaType));
	}
	
	@Override
	public IMMTelSession pullCall(String callTarget) {
		// Pulls by target URI rather than by call id. A null session maps to a null return.
		MMtelSession session = service.pullCall(callTarget);
		if (session == null) {
			return null;
		}
		return new IMMTelSessionBinder(session);
		
	}
	
	@Override
	public void rejectCall() {
		service.rejectCall();
	}
	
	@Override
	public void rejectCallWithReason(int statusCode) {
		// The statusCode is passed unchanged to the service's rejectCall overload that takes an
		// int, while rejectCall uses the no-argument form.
		service.rejectCall(statusCode);
	}
	
	@Override
	public boolean rejectVideoOffer(String callId) {
		return service.rejectVideoOffer(callId);
	}
	
	@Override
	public boolean removeVideo(String callId) {
		return service.removeVideo(callId);
	}
	
	@Override
	public boolean sendRttTyped(String callId, String message) {
		return service.sendRttTyped(callId, message);
	}
	
	@Override
	public void setCallHandoverListener(ICallHandoverListener listener) {
		// Replaces any earlier listener. Passing null stops relaying handover events.
		// CallHandoverListenerImpl also calls this with null when the remote process has died.
		this.callHandoverListener = listener;
	}
	
	@Override
	public void setCallPrivacy(int privacyType) {
		// The privacy type arrives as its PrivacyType code and is converted before reaching the
		// service.
		service.setCallPrivacy(PrivacyType.valueOf(privacyType));
	}
	
	@Override
	synchronized public void setCallSessionListener(ICallSessionListener listener) {
		this.callSessionListener = listener;
	}
	
	@Override
	public void setDialogInfoListener(IDialogInfoListener listener) {
		// Not synchronized. It is called both by remote clients and by DialogInfoListenerImpl when
		// clearing a dead listener.
		this.dialogInfoListener = listener;
	}
	
	@Override
	synchronized public void setTelephonyServiceListener(ITelephonyServiceListener listener) {
		this.telephonyServiceListener = listener;
	}
	
	@Override
	public void setTelephonyStateListener(ITelephonyStateListener listener) {
		this.telephonyStateListener = listener;
	}
	
	@Override
	public void setVideoCallSessionListener(IVideoCallSessionListener listener) {
		this.videoCallSessionListener = listener;
	}
	
	@Override
	public void startDTMF(String callId, int code) {
		try {
			// -1 is the marker for no key and reaches the service as a null key. Any other code
			// goes through DTMFKey.valueOf. A OblafenException is logged and not passed on.
			service.startDTMF(callId, code==-1 ? null : DTMFKey.valueOf(code));
		} catch (OblafenException e) {
			Log.printStackTrace(e);
		}
	}
	
	@Override
	public boolean unholdCallWithId(String callId) {
		return service.unholdCallWithId(callId);
	}
	
	@Override
	public boolean unholdVideoWithId(String callId) {
		return service.unholdVideoWithId(callId);
	}


	
	/**
	 * Relays the three service-level events to telephonyServiceListener. Each transfer result and
	 * transition enum is sent as its code, and conference participants are sent as objects.
	 */
	private class TelephonyServiceListenerImpl implements TelephonyServiceListener {

		@Override
		public void onCallTransferResult(CallTransferResult result, int cause, String ringingCallId, String referToTargetUri) {
			// DeadObjectException is a subclass of RemoteException, so it must be caught first. A
			// dead listener is cleared, while any other RemoteException is logged and the listener
			// is kept for later events.
			if (telephonyServiceListener != null) {
				try {					
					telephonyServiceListener.onCallTransferResult(result.code, cause, ringingCallId, referToTargetUri);
				} catch (DeadObjectException e) {
					setTelephonyServiceListener(null);
				} catch (RemoteException e) {
					Log.printStackTrace(e);
				}
			}
		}

		@Override
		public void onConferenceCallTransition(ConferenceCallTransitionType transition) {
			if (telephonyServiceListener != null) {
				try {					
					// Only the transition's code is sent, so the remote side must map it back
					// itself.
					telephonyServiceListener.onConferenceCallTransition(transition.code);
					
				} catch (DeadObjectException e) {
					setTelephonyServiceListener(null);
				} catch (RemoteException e) {
					Log.printStackTrace(e);
				}
			}
		}

		@Override
		public void onConferenceParticipantListUpdated(String callId, ConferenceParticipant updatedParticipant) {
			if (telephonyServiceListener != null) {
				try {					
					// Sends the single updated participant, not the whole list, despite the event
					// being about the list.
					telephonyServiceListener.onConferenceParticipantListUpdated(callId, updatedParticipant);					
				} catch (DeadObjectException e) {
					setTelephonyServiceListener(null);
				} catch (RemoteException e) {
					Log.printStackTrace(e);
				}
			}
		}

	}
	
	/**
	 * Relays call-count and state changes to telephonyStateListener. The count is sent as a raw
	 * int and the state as its code.
	 */
	private class TelephonyStateListenerImpl implements TelephonyStateListener {

		@Override
		public void onLocalCallCountChanged(int callCount) {
			if (telephonyStateListener != null) {
				try {
					telephonyStateListener.onLocalCallCountChanged(callCount);
				} catch (DeadObjectException e) {
					setTelephonyStateListener(null);
				} catch (RemoteException e) {
					Log.printStackTrace(e);
				}
			}
		}

		@Override
		public void onTelephonyStateChanged(TelephonyState state) {
			if (telephonyStateListener != null) {
				try {
					// state is dereferenced for its code, so a null state from the service would
					// throw a NullPointerException. That exception is not caught by either
					// handler.
					telephonyStateListener.onTelephonyStateChanged(state.code);
				} catch (DeadObjectException e) {
					setTelephonyStateListener(null);
				} catch (RemoteException e) {
					Log.printStackTrace(e);
				}
			}
		}

	}

	/**
	 * Forwards the whole DialogInfo array from a subscribe event unchanged to dialogInfoListener.
	 */
	private class DialogInfoListenerImpl implements DialogInfoListener {

		@Override
		public void onDialogSubscribeEvent(DialogInfo[] info) {
			if (dialogInfoListener != null) {
				try {
					dialogInfoListener.onDialogSubscribeEvent(info);
				} catch (DeadObjectException e) {
					setDialogInfoListener(null);
				} catch (RemoteException e) {
					Log.printStackTrace(e);
				}
			}
		}
	}

	/**
	 * Unlike the telephony relays, these handlers catch Exception rather than RemoteException. A
	 * runtime failure in delivery is therefore also logged and swallowed, and the listener stays
	 * set.
	 */
	private class CallSessionListenerImpl implements CallSessionListener {

		@Override
		public void onDialingCommandWaiting(String callId, String dialingCommand) {
			if (callSessionListener != null) {
				try {
					callSessionListener.onDialingCommandWaiting(callId, dialingCommand);
				} catch (DeadObjectException e) {
					setCallSessionListener(null);
				} catch (Exception e) {
					Log.printStackTrace(e);
				}
			}
		}

		@Override
		public void onSessionStateChanged(String callId, CallProperties prevSessionInfo, CallProperties callProperties) {
			if (callSessionListener != null) {
				try {
					// Sends both the previous and the current CallProperties, so the remote side
					// can compare them for the state transition.
					callSessionListener.onSessionStateChanged(callId, prevSessionInfo, callProperties);
				} catch (DeadObjectException e) {
					setCallSessionListener(null);
				} catch (Exception e) {
					Log.printStackTrace(e);
				}
			}
		}
		
	}

	/**
	 * Relays six video events to videoCallSessionListener. Each is keyed by callId, and all share
	 * the same dead-listener handling.
	 */
	private class VideoCallSessionListenerImpl implements VideoCallSessionListener {

		@Override
		public void onVideoAccepted(String callId) {
			if (videoCallSessionListener != null) {
				try {
					videoCallSessionListener.onVideoAccepted(callId);
				} catch (DeadObjectException e) {
					setVideoCallSessionListener(null);
				} catch (Exception e) {
					Log.printStackTrace(e);
				}
			}
		}

		@Override
		public void onVideoAdded(String callId) {
			if (videoCallSessionListener != null) {
				try {
					videoCallSessionListener.onVideoAdded(callId);
				} catch (DeadObjectException e) {
					setVideoCallSessionListener(null);
				} catch (Exception e) {
					Log.printStackTrace(e);
				}
			}			
		}

		@Override
		public void onVideoCallHealthChanged(String callId, int health) {
			if (videoCallSessionListener != null) {
				try {
					// health is forwarded as the raw int from the service, with no enum conversion
					// in either direction.
					videoCallSessionListener.onVideoCallHealthChanged(callId, health);
				} catch (DeadObjectException e) {
					setVideoCallSessionListener(null);
				} catch (Exception e) {
					Log.printStackTrace(e);
				}
			}		
		}

		@Override
		public void onVideoOffered(String callId) {
			if (videoCallSessionListener != null) {
				try {
					videoCallSessionListener.onVideoOffered(callId);
				} catch (DeadObjectException e) {
					setVideoCallSessionListener(null);
				} catch (Exception e) {
					Log.printStackTrace(e);
				}
			}			
		}

		@Override
		public void onVideoRejected(String callId) {
			if (videoCallSessionListener != null) {
				try {
					videoCallSessionListener.onVideoRejected(callId);
				} catch (DeadObjectException e) {
					setVideoCallSessionListener(null);
				} catch (Exception e) {
					Log.printStackTrace(e);
				}
			}			
		}

		@Override
		public void onVideoRemoved(String callId) {
			if (videoCallSessionListener != null) {
				try {
					videoCallSessionListener.onVideoRemoved(callId);
				} catch (DeadObjectException e) {
					setVideoCallSessionListener(null);
				} catch (Exception e) {
					Log.printStackTrace(e);
				}			
			}
		}

		
	}
	
	/**
	 * Sends the handover state as its code. Only RemoteException is caught here, so a null state
	 * would propagate back to the service as a NullPointerException.
	 */
	private class CallHandoverListenerImpl implements CallHandoverListener {

		@Override
		public void onCallHandover(String callId, HandoverState state) {
			if (callHandoverListener != null) {
				try {					
					callHandoverListener.onCallHandover(callId, state.code);
				} catch (DeadObjectException e) {
					setCallHandoverListener(null);
				} catch (RemoteException e) {
					Log.printStackTrace(e);
				}
			}			
		}

	}

}
