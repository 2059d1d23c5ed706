/*
 * Adapts a remote ITelephonyService binder to the local TelephonyService interface: most requests
 * go straight to iService, with enum arguments turned into their integer codes and integer or
 * IMMTelSession results turned back into enums or IMMTelSessionImpl wrappers. Events flow the
 * other way. The constructor registers six inner binder stubs, and each one copies its matching
 * listener list under the instance lock and then notifies the listeners outside it. The add,
 * remove, release and snapshot methods all synchronize on this object to guard the shared lists.
 * Most remote failures are logged and rethrown unchecked, while a few queries return a fixed
 * fallback instead.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.mmtel.ICallSessionListener;
import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSessionImpl;
import android.aidl.oblafen.mmtel.IVideoCallSessionListener;
import android.content.Intent;
import android.os.RemoteException;
import android.telecom.Call;

import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallProperties;
import oblafen.mmtel.CallSessionListener;
import oblafen.mmtel.DTMFKey;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.VideoCallSessionListener;
import oblafen.telephony.CallHandoverListener;
import oblafen.telephony.CallTransferResult;
import oblafen.telephony.CanMakeCallResult;
import oblafen.telephony.CodecSource;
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

public class ITelephonyServiceImpl implements TelephonyService {
	private static final String TAG = "ITelephonyServiceImpl";
	/**
	 * One list per listener kind, each read or changed only inside synchronized methods. Dispatch
	 * loops walk an array copy, so a listener that adds or removes itself during a callback does
	 * not disturb the loop in progress. The capacity of 3 is only the starting size.
	 */
	private final ArrayList<TelephonyServiceListener> telephonyServiceListeners = new ArrayList<>(3);
	private final ArrayList<TelephonyStateListener> telephonyStateListeners = new ArrayList<>(3);
	private final ArrayList<CallSessionListener> callSessionListeners = new ArrayList<>(3);
	private final ArrayList<VideoCallSessionListener> videoCallSessionListeners = new ArrayList<>(3);
	private final ArrayList<DialogInfoListener> dialogInfoListeners = new ArrayList<>(3);
	private final ArrayList<CallHandoverListener> callHandoverListeners = new ArrayList<>(3);
	/**
	 * The remote endpoint that the forwarding methods call. It is set once in the constructor and
	 * never replaced.
	 */
	private final ITelephonyService iService;

	/**
	 * Registers one binder per listener kind with the remote service before returning; a
	 * RemoteException from any registration escapes and no instance is produced. Field
	 * initializers run before this body, so the lists already exist if a callback arrives early,
	 * and such a callback finds them empty.
	 */
	public ITelephonyServiceImpl(ITelephonyService iService) throws RemoteException {
		Log.add(TAG, ": <INIT>: iService=" + iService);
		this.iService = iService;

		// Each binder is a non-static inner class, so it reads this instance's lists when an event
		// is dispatched rather than a copy taken here.
		this.iService.setTelephonyServiceListener(new ITelephonyServiceListenerBinder());
		this.iService.setTelephonyStateListener(new ITelephonyStateListenerBinder());
		this.iService.setCallHandoverListener(new ICallHandoverListenerBinder());
		this.iService.setDialogInfoListener(new IDialogInfoListenerBinder());
		this.iService.setCallSessionListener(new ICallSessionListenerBinder());
		this.iService.setVideoCallSessionListener(new IVideoCallSessionListenerBinder());
	}


	@Override
	public boolean acceptVideoOffer(String callId, CallMediaType callMediaType) {
		try {
			// The enum is sent as its integer code, so a null callMediaType throws
			// NullPointerException before any remote call is made.
			return this.iService.acceptVideoOffer(callId, callMediaType.code);
		} catch (RemoteException e) {
			// RemoteException is logged and wrapped in an unchecked RuntimeException so it can
			// leave a method that declares no checked exceptions. Callers therefore see a failed
			// remote call as an exception, not as a false result, and most methods below follow
			// this pattern.
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public synchronized void addCallHandoverListener(CallHandoverListener callHandoverListener) {
		// Removing first keeps each listener in the list at most once (by equals) and moves a
		// re-added listener to the end, so it is notified last. For example, adding A to [A, B]
		// gives [B, A]. The other add methods use the same two steps.
		this.callHandoverListeners.remove(callHandoverListener);
		this.callHandoverListeners.add(callHandoverListener);
	}

	@Override
	public synchronized void addCallSessionListener(CallSessionListener callSessionListener) {
		this.callSessionListeners.remove(callSessionListener);
		this.callSessionListeners.add(callSessionListener);
	}

	@Override
	public synchronized void addDialogInfoListener(DialogInfoListener dialogInfoListener) {
		this.dialogInfoListeners.remove(dialogInfoListener);
		this.dialogInfoListeners.add(dialogInfoListener);
	}

	@Override
	public void addOneXCall(Call call) {

	}

	@Override
	public synchronized void addTelephonyServiceListener(TelephonyServiceListener listener) {
		this.telephonyServiceListeners.remove(listener);
		this.telephonyServiceListeners.add(listener);
	}

	@Override
	public synchronized void addTelephonyStateListener(TelephonyStateListener telephonyStateListener) {
		this.telephonyStateListeners.remove(telephonyStateListener);
		this.telephonyStateListeners.add(telephonyStateListener);
	}

	@Override
	public synchronized void addVideoCallSessionListener(VideoCallSessionListener videoCallSessionListener) {
		this.videoCallSessionListeners.remove(videoCallSessionListener);
		this.videoCallSessionListeners.add(videoCallSessionListener);
	}

	@Override
	public void answerAsRegularCall() {
		try {
			this.iService.answerAsRegularCall();
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void answerCall(boolean terminateExisting, CallMediaType callMediaType) {
		try {
			// This overload passes the media type by code to answerCallWithVideoMode, while the
			// boolean overload below calls the remote answerCall with its flags unchanged.
			this.iService.answerCallWithVideoMode(terminateExisting, callMediaType.code);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void answerCall(boolean terminateExisting, boolean answerVideoOff) {
		try {
			this.iService.answerCall(terminateExisting, answerVideoOff);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public CanMakeCallResult canMakeCall(String uri) {
		try {
			// The remote answer is an integer, which is turned into a CanMakeCallResult by
			// valueOf.
			return CanMakeCallResult.valueOf(this.iService.canMakeCall(uri));
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean canMergeCall(String callId, String otherCallId) {
		try {
			return this.iService.canMergeCall(callId, otherCallId);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean canUnholdCall(String callId) {
		try {
			return this.iService.canUnholdCall(callId);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean cancelOutgoingOffer(String callId) {
		try {
			return this.iService.cancelOutgoingOffer(callId);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public MMtelSession createConfCall(String[] strings, CallMediaType callMediaType) {
		try {
			final IMMTelSession mmTelSession = this.iService.createConfCall(strings, callMediaType.code);

			// A null session from the remote side is returned as null instead of being wrapped;
			// createSession below applies the same rule.
			return mmTelSession != null ? new IMMTelSessionImpl(mmTelSession) : null;
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean dropConfParticipant(String callId, String participant) {
		try {
			return this.iService.dropConfParticipant(callId, participant);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void endDTMF(String callId) {
		try {
			this.iService.endDTMF(callId);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean forwardCall(String callId, String target, boolean isConsultative) {
		try {
			return this.iService.forwardCall(callId, target, isConsultative);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public String[] getAllIds() {
		try {
			return this.iService.getAllIds();
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public CallMediaType getAudioMediaType(String callId) {
		try {
			final int mediaType = this.iService.getAudioMediaType(callId);

			// -1 means no media type is available
			return mediaType != -1 ? CallMediaType.valueOf(mediaType) : null;
		} catch (Exception e) {
			// This catches Exception rather than only RemoteException, so anything thrown by the
			// remote call or by valueOf also ends in null. Null therefore covers both the -1 case
			// and any error.
			Log.printStackTrace(e);
			return null;
		}
	}

	@Override
	public MMtelSession getBackgroundCall() {
		try {
			return createSession(this.iService.getBackgroundCall());
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public PrivacyType getCallPrivacy() {
		try {
			return PrivacyType.valueOf(this.iService.getCallPrivacy());
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public TelephonyState getCallState() {
		try {
			// Uses the same TelephonyState.valueOf mapping as onTelephonyStateChanged, so a polled
			// state and a pushed state are converted alike.
			return TelephonyState.valueOf(this.iService.getCallState());
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public CodecSource getCodecSource(CodecType codecType) {
		try {
			return CodecSource.valueOf(this.iService.getCodecSource(codecType.code));
		} catch (RemoteException e) {
			Log.printStackTrace(e);
		}

		// Reached only when the remote call threw RemoteException; an exception from valueOf is
		// not caught here and still propagates.
		return CodecSource.CODEC_SOURCE_NOT_AVAILABLE;
	}

	@Override
	public int getConferenceMaxNbrOfParticipants(String callId) {
		try {
			return this.iService.getConferenceMaxNbrOfParticipants(callId);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public DialogInfo[] getDialogInfos() {
		try {
			// The array is returned as the remote call gave it; the same DialogInfo type is pushed
			// to dialog listeners by onDialogSubscribeEvent.
			return this.iService.getDialogInfos();
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public MMtelSession getForegroundCall() {
		try {
			// Like the background, ringing and by-id lookups, this goes through createSession, so
			// a missing call comes back as null rather than as a wrapper.
			return createSession(this.iService.getForegroundCall());
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public int getLocalCallCount() {
		try {
			return this.iService.getLocalCallCount();
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getName() {
		// A fixed name, with no remote call.
		return "telephony";
	}

	@Override
	public ConferenceParticipant[] getParticipants(String callId) {
		try {
			return this.iService.getParticipants(callId);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public MMtelSession getRingingCall() {
		try {
			return createSession(this.iService.getRingingCall());
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public MMtelSession getSessionWithId(String callId) {
		try {
			return createSession(this.iService.getSessionWithId(callId));
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public int getState() {
		return 4;
	}

	@Override
	public String getUriInHandover() {
		try {
			return this.iService.getUriInHandover();
		} catch (RemoteException e) {
			Log.printStackTrace(e);
		}

		// A failed remote call is reported as null, which callers cannot tell apart from a null
		// answer given by the remote side.
		return null;
	}

	@Override
	public CallMediaType getVideoMediaType(String callId) {

		try {
			// Mirrors getAudioMediaType, including the -1 check and the broad catch that turns any
			// failure into null.
			final int mediaType = this.iService.getVideoMediaType(callId);

			// -1 means no media type is available
			return mediaType != -1 ? CallMediaType.valueOf(mediaType) : null;
		} catch (Exception e) {
			Log.printStackTrace(e);
			return null;
		}

	}

	@Override
	public boolean giveCodecOwnershipToStack(CodecType codecType, String callId) {
		try {
			return this.iService.giveCodecOwnershipToStack(codecType.code, callId);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
		}

		// Returns false on RemoteException, the same value as a negative remote answer, so false
		// alone does not show whether the remote side replied.
		return false;
	}

	@Override
	public void hangUpCallWithId(String callId) {
		try {
			this.iService.hangUpCallWithId(callId);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean hasBackgroundCall() {
		try {
			return this.iService.hasBackgroundCall();
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean hasCallActive() {
		try {
			return this.iService.hasCallActive();
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean hasCallRinging() {
		try {
			return this.iService.hasCallRinging();
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean hasForegroundCall() {
		try {
			return this.iService.hasForegroundCall();
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean hasRingingCall() {
		try {
			return this.iService.hasRingingCall();
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean hasRtt(String callId) {
		try {
			return this.iService.hasRtt(callId);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean holdCallWithId(String callId) {
		try {
			return this.iService.holdCallWithId(callId);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean holdVideoWithId(String callId) {
		try {
			return this.iService.holdVideoWithId(callId);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean is1XMode() {
		return false;
	}

	@Override
	public boolean isCSCallActive() {
		try {
			return this.iService.isCSCallActive();
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isCallOnHold(String callId) {
		try {
			return this.iService.isCallOnHold(callId);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isConferenceCall(String callId) {
		try {
			return this.iService.isConferenceCall(callId);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isIdle() {
		try {
			return this.iService.isIdle();
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isInCallHandover() {
		try {
			return this.iService.isInCallHandover();
		} catch (RemoteException e) {
			Log.printStackTrace(e);
		}

		// Reports false when the remote call fails instead of throwing, unlike most boolean
		// queries here.
		return false;
	}

	@Override
	public boolean isRemoteCallOnHold(String callId) {
		try {
			return this.iService.isRemoteCallOnHold(callId);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isVideoHandover() {
		try {
			return this.iService.isVideoHandover();
		} catch (RemoteException e) {
			Log.printStackTrace(e);
		}

		// Same false fallback as isInCallHandover.
		return false;
	}

	@Override
	public boolean isVideoOnHold(String callId, boolean isRemote) {
		try {
			return this.iService.isVideoOnHold(callId, isRemote);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isVoiceToVideoUpgradePossible(String callId) {
		try {
			return this.iService.isVoiceToVideoUpgradePossible(callId);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public MMtelSession makeCall(String uri, String localSipUri, String subject, String dialingCommand) {
		try {
			final IMMTelSession mmTelSession = this.iService.makeCall(uri, localSipUri, subject, dialingCommand);

			// Null is returned both when the remote side gives no session and when the call throws
			// RemoteException. So makeCall, makeConsultantCall and makeVideoCall do not rethrow
			// remote failures, unlike mergeCall and pullCall.
			return mmTelSession != null ? new IMMTelSessionImpl(mmTelSession) : null;
		} catch (RemoteException e) {
			Log.printStackTrace(e);
		}

		return null;
	}

	@Override
	public MMtelSession makeConsultantCall(String uri, String localSipUri, String sessionIdRecipient) {
		try {
			final IMMTelSession mmTelSession = this.iService.makeConsultantCall(uri, localSipUri, sessionIdRecipient);

			// sessionIdRecipient is forwarded unchanged alongside the two URIs.
			return mmTelSession != null ? new IMMTelSessionImpl(mmTelSession) : null;
		} catch (RemoteException e) {
			Log.printStackTrace(e);
		}

		return null;
	}

	@Override
	public MMtelSession makeVideoCall(String uri, String localSipUri, String subject) {
		try {
			final IMMTelSession iMMTelSession = this.iService.makeVideoCall(uri, localSipUri, subject);

			return iMMTelSession != null ? new IMMTelSessionImpl(iMMTelSession) : null;
		} catch (RemoteException e) {
			Log.printStackTrace(e);
		}

		return null;
	}

	@Override
	public MMtelSession mergeCall(String callId, String otherCallId) {
		try {
			// Unlike the make methods, a RemoteException here is rethrown; a null merged session
			// still becomes null through createSession.
			return createSession(this.iService.mergeCall(callId, otherCallId));
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean offerVideo(String callId, CallMediaType callMediaType) {
		try {
			return this.iService.offerVideo(callId, callMediaType.code);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onClientStateChanged(ClientState clientState) {

	}

	@Override
	public void onInit(OblafenClient oblafenClient) {

	}

	@Override
	public void onProvisioned() {

	}

	@Override
	public void onSignIn() {

	}

	@Override
	public void onSignOut() {

	}

	@Override
	public MMtelSession pullCall(String uri) {
		try {
			// Rethrows on RemoteException, in contrast to the make methods, which return null.
			return createSession(this.iService.pullCall(uri));
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void rejectCall() {
		try {
			this.iService.rejectCall();
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void rejectCall(int reason) {
		try {
			// The reason integer is passed through unchanged to rejectCallWithReason; the
			// no-argument overload above calls the remote rejectCall instead.
			this.iService.rejectCallWithReason(reason);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean rejectVideoOffer(String callId) {
		try {
			return this.iService.rejectVideoOffer(callId);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public synchronized void release() {
		// Only the local lists are cleared. The binders registered in the constructor stay with
		// iService, so later remote events still run and find no listeners. Listeners added after
		// this are notified again.
		Log.add(TAG, ": release");
		this.telephonyServiceListeners.clear();
		this.telephonyStateListeners.clear();
		this.callSessionListeners.clear();
		this.videoCallSessionListeners.clear();
		this.dialogInfoListeners.clear();
		this.callHandoverListeners.clear();
	}

	@Override
	public synchronized void removeCallHandoverListener(CallHandoverListener callHandoverListener) {
		// Removes the matching entry by equals; removing a listener that is not present leaves the
		// list unchanged. The add methods keep at most one entry per listener, so one removal is
		// enough.
		this.callHandoverListeners.remove(callHandoverListener);
	}

	@Override
	public synchronized void removeCallSessionListener(CallSessionListener callSessionListener) {
		this.callSessionListeners.remove(callSessionListener);
	}

	@Override
	public synchronized void removeDialogInfoListener(DialogInfoListener dialogInfoListener) {
		this.dialogInfoListeners.remove(dialogInfoListener);
	}

	@Override
	public void removeOneXCall(Call call) {

	}

	@Override
	public synchronized void removeTelephonyServiceListener(TelephonyServiceListener listener) {
		this.telephonyServiceListeners.remove(listener);
	}

	@Override
	public synchronized void removeTelephonyStateListener(TelephonyStateListener telephonyStateListener) {
		this.telephonyStateListeners.remove(telephonyStateListener);
	}

	@Override
	public boolean removeVideo(String callId) {
		try {
			// The remote boolean result is returned as is; only a RemoteException changes the
			// outcome, into a RuntimeException.
			return this.iService.removeVideo(callId);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public synchronized void removeVideoCallSessionListener(VideoCallSessionListener videoCallSessionListener) {
		this.videoCallSessionListeners.remove(videoCallSessionListener);
	}

	@Override
	public boolean sendRttTyped(String callId, String text) {
		try {
			return this.iService.sendRttTyped(callId, text);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void setCallPrivacy(PrivacyType privacyType) {
		try {
			// The privacy enum is sent as its code, mirroring getCallPrivacy, which converts the
			// returned code back with PrivacyType.valueOf.
			this.iService.setCallPrivacy(privacyType.code);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void startDTMF(String callId, DTMFKey dtmfKey) {
		try {
			// A null key is sent as -1 instead of being dereferenced, so the remote side still
			// receives the call; a non-null key sends its code.
			this.iService.startDTMF(callId, dtmfKey != null ? dtmfKey.code : -1);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void takeMediaCall(Intent intent) {

	}

	@Override
	public boolean unholdCallWithId(String callId) {
		try {
			return this.iService.unholdCallWithId(callId);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean unholdVideoWithId(String callId) {
		try {
			return this.iService.unholdVideoWithId(callId);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	private MMtelSession createSession(IMMTelSession iMMTelSession) {
		// Each call builds a new wrapper, so two lookups of the same remote session give distinct
		// wrapper objects, and == between them is false.
		return iMMTelSession != null ? new IMMTelSessionImpl(iMMTelSession) : null;
	}

	private synchronized CallHandoverListener[] getCallHandoverListeners() {
		// Copies under the lock, which gives the dispatch loop an array that later add or remove
		// calls cannot change. With no listeners the array is empty and the loop does nothing; two
		// registered listeners yield an array of length two.
		return this.callHandoverListeners.toArray(new CallHandoverListener[0]);
	}

	private synchronized CallSessionListener[] getCallSessionListeners() {
		return this.callSessionListeners.toArray(new CallSessionListener[0]);
	}

	private synchronized DialogInfoListener[] getDialogInfoListeners() {
		return this.dialogInfoListeners.toArray(new DialogInfoListener[0]);
	}

	private synchronized TelephonyServiceListener[] getTelephonyServiceListeners() {
		return this.telephonyServiceListeners.toArray(new TelephonyServiceListener[0]);
	}

	private synchronized TelephonyStateListener[] getTelephonyStateListeners() {
		return this.telephonyStateListeners.toArray(new TelephonyStateListener[0]);
	}

	private synchronized VideoCallSessionListener[] getVideoCallSessionListeners() {
		return this.videoCallSessionListeners.toArray(new VideoCallSessionListener[0]);
	}

	private class ICallHandoverListenerBinder extends ICallHandoverListener.Stub {
		@Override
		public void onCallHandover(String sessionId, int handoverState) {
			// The set of listeners is fixed when the event arrives; a listener added during this
			// loop is notified from the next event on.
			for (CallHandoverListener callHandoverListener : getCallHandoverListeners()) {
				try {
					// valueOf runs inside the try for each listener, so a conversion failure is
					// logged per listener. No Throwable from a listener reaches the remote caller
					// or stops the remaining listeners.
					callHandoverListener.onCallHandover(sessionId, HandoverState.valueOf(handoverState));
				} catch (Throwable throwable) {
					Log.printStackTrace(throwable);
				}
			}
		}
	}

	private class ICallSessionListenerBinder extends ICallSessionListener.Stub {
		@Override
		public void onDialingCommandWaiting(String callID, String dialingNumbers) {
			for (CallSessionListener callSessionListener : getCallSessionListeners()) {
				// Unlike the binders wrapped in try/catch, these calls are unguarded, so an
				// exception from one listener skips the listeners after it and leaves this binder
				// method.
				callSessionListener.onDialingCommandWaiting(callID, dialingNumbers);
			}
		}

		@Override
		public void onSessionStateChanged(String sessionId, CallProperties oldCallProperties, CallProperties newCallProperties) {
			for (CallSessionListener callSessionListener : getCallSessionListeners()) {
				// The same two CallProperties objects, as received, go to each listener.
				callSessionListener.onSessionStateChanged(sessionId, oldCallProperties, newCallProperties);
			}
		}
	}

	private class IDialogInfoListenerBinder extends IDialogInfoListener.Stub {
		@Override
		public void onDialogSubscribeEvent(DialogInfo[] dialogInfos) {
			for (DialogInfoListener dialogInfoListener : getDialogInfoListeners()) {
				try {
					// The whole array is passed as received, so every listener sees the same
					// instance.
					dialogInfoListener.onDialogSubscribeEvent(dialogInfos);
				} catch (Throwable throwable) {
					Log.printStackTrace(throwable);
				}
			}
		}
	}

	private class ITelephonyServiceListenerBinder extends ITelephonyServiceListener.Stub {
		@Override
		public void onCallTransferResult(int callTransferResult, int statusCode, String reasonString, String toUri) {
			for (TelephonyServiceListener telephonyServiceListener : getTelephonyServiceListeners()) {
				try {
					// Only the transfer result is converted to an enum; statusCode, reasonString
					// and toUri are forwarded untouched.
					telephonyServiceListener.onCallTransferResult(CallTransferResult.valueOf(callTransferResult), statusCode, reasonString, toUri);
				} catch (Throwable throwable) {
					Log.printStackTrace(throwable);
				}
			}
		}

		@Override
		public void onConferenceCallTransition(int conferenceCallTransitionType) {
			for (TelephonyServiceListener telephonyServiceListener : getTelephonyServiceListeners()) {
				try {
					// The conversion to ConferenceCallTransitionType happens inside the try, once
					// per listener.
					telephonyServiceListener.onConferenceCallTransition(ConferenceCallTransitionType.valueOf(conferenceCallTransitionType));
				} catch (Throwable throwable) {
					Log.printStackTrace(throwable);
				}
			}
		}

		@Override
		public void onConferenceParticipantListUpdated(String callId, ConferenceParticipant participant) {
			for (TelephonyServiceListener telephonyServiceListener : getTelephonyServiceListeners()) {
				try {
					// The participant object is passed as received to each listener.
					telephonyServiceListener.onConferenceParticipantListUpdated(callId, participant);
				} catch (Throwable throwable) {
					Log.printStackTrace(throwable);
				}
			}
		}
	}

	private class ITelephonyStateListenerBinder extends ITelephonyStateListener.Stub {
		@Override
		public void onLocalCallCountChanged(int localCallCount) {
			for (TelephonyStateListener telephonyStateListener : getTelephonyStateListeners()) {
				try {
					// The count is forwarded as a raw integer, with no conversion.
					telephonyStateListener.onLocalCallCountChanged(localCallCount);
				} catch (Throwable throwable) {
					Log.printStackTrace(throwable);
				}
			}
		}

		@Override
		public void onTelephonyStateChanged(int newState) {

			final TelephonyStateListener[] telephonyStateListeners = getTelephonyStateListeners();
			// Converted once, before the loop and outside the try, so every listener gets the same
			// TelephonyState, and anything valueOf throws is not caught here and reaches no
			// listener.
			final TelephonyState telephonyState = TelephonyState.valueOf(newState);

			for (TelephonyStateListener telephonyStateListener : telephonyStateListeners) {
				try {
					telephonyStateListener.onTelephonyStateChanged(telephonyState);
				} catch (Throwable throwable) {
					Log.printStackTrace(throwable);
				}
			}
		}
	}

	private class IVideoCallSessionListenerBinder extends IVideoCallSessionListener.Stub {
		@Override
		public void onVideoAccepted(String callId) {
			for (VideoCallSessionListener videoCallSessionListener : getVideoCallSessionListeners()) {
				// Like the call session binder, the video binder has no try/catch, so a listener
				// that throws stops delivery to the listeners after it.
				videoCallSessionListener.onVideoAccepted(callId);
			}
		}

		@Override
		public void onVideoAdded(String callId) {
			for (VideoCallSessionListener videoCallSessionListener : getVideoCallSessionListeners()) {
				videoCallSessionListener.onVideoAdded(callId);
			}
		}

		@Override
		public void onVideoCallHealthChanged(String callId, int health) {
			for (VideoCallSessionListener videoCallSessionListener : getVideoCallSessionListeners()) {
				// health is forwarded as a raw integer; this class gives it no meaning.
				videoCallSessionListener.onVideoCallHealthChanged(callId, health);
			}
		}

		@Override
		public void onVideoOffered(String callId) {
			for (VideoCallSessionListener videoCallSessionListener : getVideoCallSessionListeners()) {
				videoCallSessionListener.onVideoOffered(callId);
			}
		}

		@Override
		public void onVideoRejected(String callId) {
			for (VideoCallSessionListener videoCallSessionListener : getVideoCallSessionListeners()) {
				videoCallSessionListener.onVideoRejected(callId);
			}
		}

		@Override
		public void onVideoRemoved(String callId) {
			for (VideoCallSessionListener videoCallSessionListener : getVideoCallSessionListeners()) {
				videoCallSessionListener.onVideoRemoved(callId);
			}
		}
	}
}
