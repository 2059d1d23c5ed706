package com.meldevo.beam.controllers;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.models.VerizonLineCallerEntry;
import com.meldevo.beam.receivers.HeadsetPlugReceiver;
import com.meldevo.beam.task.banner.BitmapWorkerTask;
import com.meldevo.beam.utils.CallHelper;
import com.meldevo.beam.viewhelper.AnimatedDotsView;
import com.meldevo.beam.views.activity.VideoCallActivity;
import com.meldevo.beam.views.fragment.VideoCallEnhancedFragment;
import com.meldevo.beam.views.fragment.VoiceCallFragment;
import com.meldevo.ndk.sal.opensl.AudioRoute;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.ApplicationUtils;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallProperties;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.EndReason;
import oblafen.telephony.HandoverState;

/**
 * Video call Controller to handle any heavy lifting with video
 */
public class VideoCallEnhancedController {
	private static final String TAG = "VideoCallEnhancedController";
	/**
	 * For the non-local changes that may be indefinitely affected, such as automatic screen rotation, we still have to update rotation
	 */
	private boolean forceRefreshOnResume = false;

	private WeakReference<VideoCallEnhancedFragment> frag;
	private WeakReference<VideoCallActivity> activity;
	private Handler handler;

	private HeadsetPlugReceiver headsetPlugReceiver;

	// This is a fallback for the rare times we lose our session or binding somehow.
	// This is needed because Vdil get Session can be null while the call exists, since the binding may be null.
	// We get this from our action intent extra.
	private String currentVideoSessionId = null;

	/**
	 * We use a weak reference to be careful about memory leaks
	 */
	private WeakReference<View> callHandoverView;
	private WeakReference<AnimatedDotsView> animatedDotsView;

	/**
	 * Flag for when the bundle indicates we are resumed from a saved instance.
	 * In these cases we only have to update the UI and listeners.
	 */
	private boolean resumeOnSavedInstance;
	/**
	 * Flag for if the action is to create a session
	 */
	private boolean createSession;
	/**
	 * Flag for choosing to go to NoAnswer when the session ends
	 */
	private boolean goToNoAnswerOnSessionTerminated;

	/**
	 * Flag for if the action is to accept an incoming session
	 */
	private boolean acceptSession;
	/**
	 * Flag for if the action is to offer video
	 */
	private boolean offerVideo;
	/**
	 * Flag for if the action is to accept incoming video offer
	 */
	private boolean acceptVideoOffer;
	/**
	 * Flag for if the action is unhold session
	 */
	private boolean unholdSession;
	/**
	 * Flag for if the action is unhold video
	 */
	private boolean unholdVideo;
	/**
	 * Flag for FULL SCREEN vs Not
	 */
	private boolean isFullScreen;
	/**
	 * Flag for using FRONT camera vs Not
	 */
	private boolean isFrontCamera;

	public VideoCallEnhancedController() {
	}

	/*
	 		GETTERS
	 */

	/**
	 * Check if we have two camera.
	 * @return if you have two cameras or not
	 */
	public boolean hasTwoCamera() {
		return Camera.getNumberOfCameras() > 1;
	}

	/**
	 * The current session
	 */
	private MMtelSession voiceSession;

	public MMtelSession getVoiceSession() {
		return voiceSession;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setAvatar(final ContactPhoneEntry entry, final ImageView avatar, final TextView initials) {
		new BitmapWorkerTask(activity.get(), entry, avatar, initials).execute();
	}

	public boolean isFrontCamera() {
		return isFrontCamera;
	}

	public void createSession() {
		Log.add(TAG, ": createSession");
		try {
			// Reset the flag
			createSession = false;

			if (VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().contactPhoneEntry != null) {
				String phoneNumber = VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().contactPhoneEntry.numberNotFormatted;
				Log.add(TAG, ": createSession: phoneNumber=", phoneNumber);

				voiceSession = VoiceCallHandler.getInstance().createVideoSession(phoneNumber);
				goToNoAnswerOnSessionTerminated = true;
			} else {
				Log.add(TAG, ": failed to create session, no contactPhoneEntry");
			}
		} catch (Exception e) {

			Log.add(TAG, ": failed to create session");
		}

		if (voiceSession != null) currentVideoSessionId = voiceSession.getSessionId();

		Log.add(TAG, ": createSession: done voiceSession = ", voiceSession);
	}

	/**
	 * Answers the ringing call as a video call.
	 */
	@SuppressLint("MissingPermission")
	private void acceptSession() {
		Log.add(TAG, ": acceptSession");
		// Reset the flag
		acceptSession = false;

		voiceSession = VerizonSDK.getInstance().getTelephonyManager().getRingingCall();
		Log.add(TAG, ": acceptSession: voiceSession=", voiceSession);

		if (voiceSession == null) {
			Log.add(TAG, ": acceptSession: no session found!");
			if (frag.get() != null) {
				frag.get().finish();
			}
			return;
		}

		Log.add(TAG, ": acceptSession: currentSessionId=", voiceSession.getSessionId());

		Log.add(TAG, ": acceptSession: videoType=", getVideoType());
		VerizonSDK.getInstance().getTelephonyManager().answerVideoCall();

		setVoiceSession(voiceSession);

		Log.add(TAG, ": acceptSession: session=" + getVoiceSession());

		Log.add(TAG, ": acceptSession: done");
	}

	/**
	 * Accepts a pending video offer on the current session.
	 */
	@SuppressLint("MissingPermission")
	private void acceptVideoOffer() {
		Log.add(TAG, ": acceptVideoOffer");
		// Reset the flag
		acceptVideoOffer = false;

		// Get the call with the remote Uri
		if (voiceSession == null) {
			voiceSession = VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().getRemoteUri() != null ?
					VerizonSDK.getInstance().getTelephonyManager().getSessionWithRemoteUri(
							VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().getRemoteUri()) :
					VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
		}

		Log.add(TAG, ": acceptVideoOffer: voiceSession=", voiceSession);

		if (voiceSession == null) {
			Log.add(TAG, ": acceptVideoOffer: no session found!");
			if (frag.get() != null) {
				frag.get().finish();
			}
			return;
		}

		Log.add(TAG, ": acceptVideoOffer: currentSessionId=", voiceSession.getSessionId());

		// Accept a pending video offer
		CallState state = voiceSession.getState();
		Log.add(TAG, ": acceptVideoOffer: state=", state);
		if (state == CallState.STATE_ACTIVE_VIDEO_OFFER_RECEIVED) {
			frag.get().setMainHeaderText(activity.get().getString(R.string.video_call_fullscreen_connecting));

			//noinspection ConstantConditions
			VerizonSDK.getInstance().getTelephonyManager().acceptVideoOffer(voiceSession.getSessionId(), CallMediaType.MEDIA_SEND_RECEIVE);

			Log.add(TAG, ": acceptVideoOffer: done ");

		}
	}

	/**
	 * Offers video on the current session.
	 */
	@SuppressLint("MissingPermission")
	private void offerVideo() {
		Log.add(TAG, ": offerVideo");
		// Reset the flag
		offerVideo = false;

		// Get the call with the remote Uri
		if (voiceSession == null) {
			voiceSession = VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().getRemoteUri() != null ?
					VerizonSDK.getInstance().getTelephonyManager().getSessionWithRemoteUri
							(VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().getRemoteUri()) :
					VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();

		}

		Log.add(TAG, ": offerVideo: voiceSession=", voiceSession);

		if (voiceSession == null) {
			Log.add(TAG, ": offerVideo: no session found!");
			if (frag.get() != null) {
				frag.get().finish();
			}
			return;
		}

		Log.add(TAG, ": offerVideo: currentSessionId=", voiceSession.getSessionId());

		//noinspection ConstantConditions
		VerizonSDK.getInstance().getTelephonyManager().offerVideo(voiceSession.getSessionId(), CallMediaType.MEDIA_SEND_RECEIVE);
		Log.add(TAG, ": offerVideo: done");
	}

	/**
	 * Show or hide the call handover UI
	 */
	private void refreshCallOverlayView() {
		boolean isCallHandoverUIVisible = isCallHandoverUIVisible();
		Log.add(TAG, ": refreshCallOverlayView: isCallHandoverUIVisible=", isCallHandoverUIVisible);
		if (isCallHandoverUIVisible) {
			if (callHandoverView.get().getVisibility() != View.VISIBLE) {
				callHandoverView.get().setAlpha(0.0f);
				callHandoverView.get().animate().alpha(0.0f).alphaBy(1.0f).withStartAction(new Runnable() {
					@Override
					public void run() {
						callHandoverView.get().setVisibility(View.VISIBLE);
					}
				}).setDuration(300).start();
				animatedDotsView.get().startAnimation();
			}
		} else {
			if (callHandoverView.get().getVisibility() != View.GONE) {
				callHandoverView.get().setAlpha(1);
				callHandoverView.get().animate().alpha(1).alphaBy(-1).withEndAction(new Runnable() {
					@Override
					public void run() {
						callHandoverView.get().setVisibility(View.GONE);
					}
				}).setDuration(300).start();
				animatedDotsView.get().stopAnimation();
			}
		}
	}

	public void refreshConnectivityOverlay() {
		Log.add(TAG, ": refreshConnectivityOverlay");
		if (activity.get() != null) {
			activity.get().runOnUiThread(this::refreshCallOverlayView);
		}
	}

	/**
	 * Unholds the call of the current session.
	 */
	private void unholdSession() {
		Log.add(TAG, ": unholdSession");
		// Reset the flag
		unholdSession = false;

		// Get the call with the remote Uri
		if (voiceSession == null) {
			voiceSession = VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().getRemoteUri() != null ?
					VerizonSDK.getInstance().getTelephonyManager().getSessionWithRemoteUri
							(VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().getRemoteUri()) :
					VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();

		}
		Log.add(TAG, ": unholdSession: voiceSession=", voiceSession);

		if (voiceSession == null) {
			Log.add(TAG, ": unholdSession: no session found!");
			if (frag.get() != null) {
				frag.get().finish();
			}
			return;
		}

		Log.add(TAG, ": unholdSession: currentSessionId=", voiceSession.getSessionId());
		Log.add(TAG, ": unholdSession: videoType=", getVideoType());

		VerizonSDK.getInstance().getTelephonyManager().unholdCallWithId(voiceSession.getSessionId());

		Log.add(TAG, ": unholdSession: done ");

	}

	/**
	 * Unholds the video of the current session.
	 */
	private void unholdVideo() {
		Log.add(TAG, ": unholdVideo");
		// Reset the flag
		unholdVideo = false;

		// Get the call with the remote Uri
		if (voiceSession == null) {
			voiceSession = VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().getRemoteUri() != null ?
					VerizonSDK.getInstance().getTelephonyManager().getSessionWithRemoteUri
							(VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().getRemoteUri()) :
					VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();

		}
		Log.add(TAG, ": unholdVideo: voiceSession=", voiceSession);

		if (voiceSession == null) {
			Log.add(TAG, ": unholdVideo: no session found!");
			if (frag.get() != null) {
				frag.get().finish();
			}
			return;
		}

		Log.add(TAG, ": unholdVideo: currentSessionId=", voiceSession.getSessionId());
		Log.add(TAG, ": unholdVideo: videoType=", getVideoType());

		VerizonSDK.getInstance().getTelephonyManager().unholdVideoWithId(voiceSession.getSessionId());

		Log.add(TAG, ": unholdVideo: done ");
	}

	/*
	 * Bluetooth
	 */
	public AudioRoute getAudioRoute() {
		return VerizonSDK.getInstance().getAudioManager().getAudioRoute();
	}

	public boolean activateBluetooth() {
		Log.add(TAG, ": activateBluetooth");
		boolean audioController = false;
		if (voiceSession != null) {
			if (VerizonSDK.getInstance().getAudioManager().getAudioRoute() != AudioRoute.BLUETOOTH) {
				audioController = VerizonSDK.getInstance().getAudioManager().requestAudioRoute(AudioRoute.BLUETOOTH);
			}
			if (audioController) {
				frag.get().refreshBluetoothButton();
			}
		}
		return audioController;
	}

	/*
	 * MUTE
	 */
	public boolean isMuted() {
		return voiceSession != null && VerizonSDK.getInstance().getAudioManager().isMuted(voiceSession.getSessionId());
	}

	public void onMuteButtonClicked(View v) {
		if (voiceSession != null) {
			VerizonSDK.getInstance().getAudioManager().toggleMute(voiceSession.getSessionId());
			v.setSelected(VerizonSDK.getInstance().getAudioManager().isMuted(voiceSession.getSessionId()));
		}
	}

	public boolean activateEarpiece() {
		Log.add(TAG, ": activateEarpiece");
		boolean audioController = false;
		if (voiceSession != null) {
			if (VerizonSDK.getInstance().getAudioManager().getAudioRoute() != AudioRoute.HEADSET_EARPIECE) {
				audioController = VerizonSDK.getInstance().getAudioManager().requestAudioRoute(AudioRoute.HEADSET_EARPIECE);
			}
			if (audioController) {
				frag.get().refreshBluetoothButton();
			}
		}
		return audioController;
	}

	public boolean activateSpeaker() {
		Log.add(TAG, ": activateSpeaker");
		boolean audioController = false;
		if (voiceSession != null) {
			if (VerizonSDK.getInstance().getAudioManager().getAudioRoute() != AudioRoute.SPEAKER) {
				audioController = VerizonSDK.getInstance().getAudioManager().requestAudioRoute(AudioRoute.SPEAKER);
			}
			if (audioController) {
				frag.get().refreshBluetoothButton();
			}
		}

		return audioController;
	}

	/**
	 * Switch the active call if we can dial in.
	 * In vzw we only want to be in a call from one device
	 */
	public void doSwitchCall() {
		Log.add(TAG, ": doSwitchCall");
		// Re populate call if null
		if (voiceSession == null) {
			voiceSession = VerizonSDK.getInstance().getTelephonyManager().getSessionWithRemoteUri(
					VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().getRemoteUri());
		}

		// we don't have a call to switch to, simply exit
		if (voiceSession == null) {
			return;
		}

		currentVideoSessionId = voiceSession.getSessionId();

		frag.get().scheduleRefreshScreenMode();


		// Adjust avatar and header based on available information
		if (VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().contactPhoneEntry != null && frag.get() != null) {
			ContactPhoneEntry contactPhoneEntry = VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().contactPhoneEntry;
			frag.get().refreshDisplayName(contactPhoneEntry);
		}

		// check if hold
		if (!voiceSession.isVideoActive() && !isOfferingVideo()) {
			// not enhanced video, so switch to the local line info for voice
			Log.add(TAG, ": doSwitchCall: currentLocalLine is not VideoCall");
			// switch to the dialer screen
			switchToDialerInCallFragment(VerizonSDK.getInstance().getLineAppearanceManager().getVerizonLineWithSessionId(voiceSession.getSessionId()).getVerizonLineCallerEntry()); // grab the contact entry on this phone screen
			return;
		}
		if (frag.get() != null) {
			frag.get().scheduleRefreshState();
		}
	}


	/**
	 * Determine the correct end action.
	 * If there is a background call only hang up the foreground call, otherwise also show the terminated UI.
	 *
	 * @param autoFinish whether the terminated UI finishes automatically
	 */
	public void endCall(boolean autoFinish) {
		refreshCallOverlayView();

		if (!VerizonSDK.getInstance().getTelephonyManager().hasCallActive()) {
			//noinspection ConstantConditions
			if (frag != null && frag.get() != null) {
				frag.get().finish();
			}
			return;
		}

		boolean hasBackgroundCall = VerizonSDK.getInstance().getTelephonyManager().hasBackgroundCall();
		Log.add(TAG, ": endCall: hasBackgroundCall=", hasBackgroundCall, ", autoFinish=", autoFinish);

		MMtelSession foregroundCall = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
		if (foregroundCall == null) {
			// The call ended since hasCallActive was read; there is nothing left to hang up
			return;
		}
		String foregroundId = foregroundCall.getSessionId();
		if (hasBackgroundCall) {
			//noinspection ConstantConditions
			VerizonSDK.getInstance().getTelephonyManager().hangUpCallWithId(foregroundId);
		} else {
			VerizonSDK.getInstance().getTelephonyManager().removeCallSessionListener(frag.get());
			//noinspection ConstantConditions
			VerizonSDK.getInstance().getTelephonyManager().hangUpCallWithId(foregroundId);

			frag.get().showVideoTerminatedUI(activity.get().getString(R.string.video_call_fullscreen_ended), autoFinish, 2500);
		}
	}

	/*
		 	ACTIONS
	 */

	public void performAction() {
		Log.add(TAG, ": performAction: resumeOnSavedInstance=", resumeOnSavedInstance);
		Log.add(TAG, ": performAction: createSession=", createSession, " acceptSession=", acceptSession,
				" unholdVideo=", unholdVideo, " unholdSession=", unholdSession,
				" offerVideo=", offerVideo, " acceptVideoOffer=", acceptVideoOffer);

		if (resumeOnSavedInstance) {
			// populate from current call. This is when we are coming back from the background and saved instance and the session changing
			voiceSession = getFirstAvailableCall();
		} else if (createSession) {
			createSession();
		} else if (acceptSession) {
			acceptSession();
		} else if (offerVideo) {
			offerVideo();
		} else if (acceptVideoOffer) {
			acceptVideoOffer();
		} else if (unholdVideo) {
			unholdVideo();
		} else if (unholdSession) {
			unholdSession();
		} else {
			// No action flag set, resume the current session.
			resumeSession();
		}
		if (frag.get() != null) {
			frag.get().scheduleRefreshState();
			frag.get().scheduleRefreshScreenMode();
		}
	}

	/**
	 * Current call is on hold we release resume with actions.
	 */
	public void resumeSession() {
		Log.add(TAG, ": resumeSession");
		String sessionId = VerizonSDK.getInstance().getLineAppearanceManager().getCurrentLocalLineSessionId();
		boolean isCallOnHold = VerizonSDK.getInstance().getTelephonyManager().isCallOnHold(sessionId);
		boolean isVideoOnHold = VerizonSDK.getInstance().getTelephonyManager().isVideoOnHold(sessionId, false);

		Log.add(TAG, ": resumeSession: sessionId=" + sessionId + ", isCallOnHold=" + isCallOnHold + ", isVideoOnHold=" + isVideoOnHold);

		if (isVideoOnHold && !isCallOnHold) {
			unholdVideo();
		} else {
			if (isCallOnHold) {
				unholdSession();
			} else {
				Log.add(TAG, ": resumeSession: error, bad state");
			}
		}
	}

	/*
	 		OTHERS
	 */

	/**
	 * Returns the foreground call, or else the background call, if signed in and not terminated.
	 */
	public MMtelSession getFirstAvailableCall() {
		// first check signed in
		if (!VerizonSDK.getInstance().getClientManager().isSignedIn()) {
			return null;
		}
		MMtelSession mmTelSession = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
		if (mmTelSession != null && mmTelSession.getState() != CallState.STATE_TERMINATED) {
			return mmTelSession;
		} else {
			mmTelSession = VerizonSDK.getInstance().getTelephonyManager().getBackgroundCall();
			if (mmTelSession != null && mmTelSession.getState() != CallState.STATE_TERMINATED) {
				return mmTelSession;
			}
		}
		return null;
	}

	/**
	 * Get session video type, vs receiving video type
	 *
	 * @return video media type of current session
	 */
	public CallMediaType getVideoType() {
		if (voiceSession != null) {
			return voiceSession.getVideoMediaType();
		} else if (currentVideoSessionId != null) {
			CallMediaType type = VerizonSDK.getInstance().getTelephonyManager().getVideoMediaType(currentVideoSessionId);
			Log.add(TAG, ": getVideoType: currentVideoSessionId=", currentVideoSessionId, ", videoType=", type);
			return type;
		}

		return null;
	}

	/**
	 * Check if the given session id belongs to the current session
	 */
	public boolean isCurrentSession(String sessionId) {
		boolean same = false;

		if (sessionId != null && voiceSession != null) {
			same = voiceSession.getSessionId().equals(sessionId);
		}
		Log.add(TAG, ": isCurrentSession: sessionId=" + sessionId + ", result=", same);
		return same;
	}

	/**
	 * Whether we are sending video or offering it.
	 */
	public boolean isSendingVideo() {
		if (voiceSession == null) {
			return false;
		}
		return (getVideoType() != null && getVideoType().isSending()) || voiceSession.getState() == CallState.STATE_ACTIVE_VIDEO_OFFER_SENT;
	}

	/**
	 * Be careful when using this method. Because of the session id changing can break it easily and force invisible screen forced
	 * So use sparingly
	 */
	public boolean isOfferingVideo() {
		boolean isOffering = this.offerVideo;
		if (!isOffering) {
			if (voiceSession != null) {
				isOffering = voiceSession.getState() == CallState.STATE_ACTIVE_VIDEO_OFFER_SENT;
			} else if (currentVideoSessionId != null) {
				// On rotate or first load we sometimes lose the vdil session but still have an id. If you know better method, feel free to replace
				MMtelSession session = VerizonSDK.getInstance().getTelephonyManager().getSessionWithId(currentVideoSessionId);
				isOffering = session != null && session.getState() == CallState.STATE_ACTIVE_VIDEO_OFFER_SENT;
			}
		}
		Log.add(TAG, ": isOfferingVideo: result=" + isOffering);
		return isOffering;
	}

	/**
	 * Be careful when using this method because of session it can easily break.
	 * So use it sparingly
	 */
	public boolean isCalling() {
		boolean isCalling = this.createSession;
		if (!isCalling) {
			if (voiceSession != null) {
				isCalling = voiceSession.getState() == CallState.STATE_DIALING;
			} else if (currentVideoSessionId != null) {
				// On rotate or first load we sometimes lose the voip session but still have an id. If you know better method, feel free to replace
				MMtelSession session = VerizonSDK.getInstance().getTelephonyManager().getSessionWithId(currentVideoSessionId);
				isCalling = session != null && session.getState() == CallState.STATE_DIALING;
			}
		}
		Log.add(TAG, ": isCalling: result=" + isCalling);
		return isCalling;
	}

	/**
	 * Be careful when using this method because of session it can easily break.
	 * So use it sparingly
	 */
	public boolean isRinging() {
		boolean isRinging = this.acceptSession;
		if (!isRinging) {
			if (voiceSession != null) {
				isRinging = voiceSession.getState() == CallState.STATE_RINGING;
			} else if (currentVideoSessionId != null) {
				//TODO: FIXME: check if we can use ringing call now
				// On rotate or first load we sometimes lose the voip session but still have an id. If you know better method, feel free to replace
				MMtelSession session = VerizonSDK.getInstance().getTelephonyManager().getSessionWithId(currentVideoSessionId);
				isRinging = session != null && session.getState() == CallState.STATE_RINGING;
			}
		}
		Log.add(TAG, ": isRinging: result=" + isRinging);
		return isRinging;
	}

	public void initBundle(Bundle bundle) {
		Log.add(TAG, ": initBundle: bundle=", bundle);

		// clear state
		resetActionFlags();

		// If resuming from background. This is important so extra flags are ignored.
		resumeOnSavedInstance = bundle.getBoolean("EXTRA_SAVED_INSTANCE_BUNDLE", false);

		if (!resumeOnSavedInstance) {
			acceptVideoOffer = bundle.getBoolean("EXTRA_ACCEPT_VIDEO_OFFER", false);
			offerVideo = bundle.getBoolean("EXTRA_OFFER_VIDEO", false);
			createSession = bundle.getBoolean("EXTRA_CREATE_SESSION", false);
			acceptSession = bundle.getBoolean("EXTRA_ACCEPT_SESSION", false);
			unholdVideo = bundle.getBoolean("EXTRA_UNHOLD_VIDEO", false);
			unholdSession = bundle.getBoolean("EXTRA_UNHOLD_SESSION", false);
		}

		Log.add(TAG, ": initBundle: resumeOnSavedInstance=", resumeOnSavedInstance);
		Log.add(TAG, ": initBundle: createSession=", createSession, " acceptSession=", acceptSession,
				" unholdVideo=", unholdVideo, " unholdSession=", unholdSession,
				" offerVideo=", offerVideo, " acceptVideoOffer=", acceptVideoOffer);

		// This is a failsafe backup current session id in the case we lose the current session inexplicably - do NOT EDIT.
		currentVideoSessionId = bundle.getString("EXTRA_CURRENT_VIDEO_SESSION_ID", null);
	}

	/**
	 * Set on create!!! - IMPORTANT
	 */
	public void setVideoCallFragment(VideoCallEnhancedFragment frag) {
		this.frag = new WeakReference<>(frag);
	}

	/**
	 * Set on create. - IMPORTANT
	 */
	public void setActivity(VideoCallActivity activity) {
		this.activity = new WeakReference<>(activity);
	}

	public void initHandler() {
		handler = new Handler();
	}

	public void initReceivers() {
		Log.add(TAG, ": initReceivers");
		headsetPlugReceiver = new HeadsetPlugReceiver();
	}

	public void registerReceivers() {
		Log.add(TAG, ": registerReceivers");
		if (headsetPlugReceiver != null) {
			headsetPlugReceiver.registerReceiver(frag.get().getActivity());
		}
	}

	public void unregisterReceivers() {
		Log.add(TAG, ": unregisterReceivers");
		if (headsetPlugReceiver != null) {
			headsetPlugReceiver.unregisterReceiver(frag.get().getActivity());
		}
	}

	public void handleOnCallHandover(HandoverState statusHandover) {
		Log.add(TAG, ": handleOnCallHandover: statusHandover=", statusHandover);
		if (statusHandover == HandoverState.STATE_SUCCESS) {
			// update with new session
			setVoiceSession(VerizonSDK.getInstance().getTelephonyManager().getForegroundCall());

			// update with new remote uri
			VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().setRemoteSipUri(voiceSession.getRemoteURI());

			handler.post(new Runnable() {
				@Override
				public void run() {
					// update the views
					frag.get().scheduleRefreshScreenMode();
				}
			});
		}
	}

	/**
	 * Check general state: visible while in call handover or reconnecting and the call has not ended.
	 */
	public boolean isCallHandoverUIVisible() {
		try {
			boolean isInCallHandoverOrReconnecting = VerizonSDK.getInstance().getCallHandoverManager().isInCallHandoverOrReconnecting();
			Log.add(TAG, ": isCallHandoverUIVisible: isInCallHandoverOrReconnecting=", isInCallHandoverOrReconnecting);


			boolean isCallEnded = voiceSession != null && voiceSession.getEndReason() != EndReason.Unknown;
			Log.add(TAG, ": isCallHandoverUIVisible: callEndedWithReason=", isCallEnded);


			boolean isInCallHandoverUiVisible = isInCallHandoverOrReconnecting && !isCallEnded;

			Log.add(TAG, ": isCallHandoverUIVisible: isInCallHandoverUiVisible=", isInCallHandoverUiVisible);

			return isInCallHandoverUiVisible;
		} catch (Exception e) {
			Log.printStackTrace(e);
			return false;
		}
	}

	/*
	 		SETTERS
	 */
	public void setFullScreen(boolean fullScreen) {
		isFullScreen = fullScreen;
	}

	/**
	 * Set the current session
	 *
	 * @param session
	 */
	public void setVoiceSession(MMtelSession session) {
		voiceSession = session;
	}

	/**
	 * Set the force refresh on resume
	 *
	 * @param refresh
	 */
	public void setForceRefreshOnResume(boolean refresh) {
		Log.add(TAG, ": setForceRefreshOnResume: forceRefreshOnResume=", refresh);
		forceRefreshOnResume = refresh;
	}

	/**
	 * Pass in the two views to update and call in on create
	 *
	 * @param callHandOverView
	 * @param animatedDotsView
	 */
	public void setCallHandoverViews(View callHandOverView, AnimatedDotsView animatedDotsView) {
		this.callHandoverView = new WeakReference<>(callHandOverView);
		this.animatedDotsView = new WeakReference<>(animatedDotsView);
	}

	/**
	 * Set the front camera
	 *
	 * @param frontCamera
	 */
	public void setFrontCamera(boolean frontCamera) {
		isFrontCamera = frontCamera;
	}

	public boolean forceRefreshOnResume() {
		return forceRefreshOnResume;
	}

	public boolean isFullScreen() {
		return isFullScreen;
	}

	public void switchToDialerInCallFragment(final VerizonLineCallerEntry verizonLineCallerEntry) {
		Log.add(TAG, ": switchToDialerInCallFragment: entry=" + verizonLineCallerEntry);
		if (activity != null && activity.get() != null) {
			activity.get().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// close out current activity first.
					activity.get().hide(false);
					CallHelper.showVoiceCall(activity.get(), VoiceCallFragment.getBundle(verizonLineCallerEntry));
				}
			});
		}
	}

	/**
	 * Listener for session state changes
	 *
	 * @param sessionId
	 * @param newProperties
	 * @param previousProperties
	 */
	public void onSessionStateChanged(String sessionId, CallProperties newProperties, CallProperties previousProperties) {
		Log.add(TAG, ": onSessionStateChanged: sessionId=", sessionId, ", newState=", newProperties.callState);

		if (isCurrentSession(sessionId)) {
			frag.get().scheduleRefreshState();

			CallState state = newProperties.callState;
			if (state == CallState.STATE_ACTIVE) {

				// We are good to go, turn off waiting for a response
				goToNoAnswerOnSessionTerminated = false;

				boolean isVideoActive = newProperties.videoMediaType != CallMediaType.MEDIA_NONE;

				Log.add(TAG, ": onSessionStateChanged: isVideoActive=", isVideoActive, ", videoMedia=", newProperties.videoMediaType);
				if (frag.get() != null && activity.get() != null) {
					activity.get().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							frag.get().stopRequestingVideoDotsAnimation();
						}
					});
				}

				frag.get().refreshScreenMode();

				// Update the remote video headers
				if (!newProperties.videoMediaType.isReceiving() && frag.get() != null) {
					frag.get().showBottomBarStateText(frag.get().getString(R.string.video_call_remote_camera_off));
				}
				if (newProperties.videoMediaType.isReceiving() && !(previousProperties.videoMediaType.isReceiving()) && frag.get() != null) {
					frag.get().hideBottomBarStateText();
				}

			} else if (state == CallState.STATE_TERMINATED) {
				final int responseCode = voiceSession.getResponseStatusCode();
				final MMtelSession availableCall = getFirstAvailableCall();
				Log.add(TAG, ": onSessionStateChanged: terminated, responseCode=", responseCode, ", availableCall=", availableCall);

				if (frag.get() != null && !ApplicationUtils.isInPictureInPictureMode(activity.get())) {
					frag.get().toggleVideoControlsVisibility(true, false);
				}

				if (availableCall != null) {

					currentVideoSessionId = availableCall.getSessionId();
					voiceSession = availableCall;
					// update with new remote uri
					VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().setRemoteSipUri(voiceSession.getRemoteURI());
					if (!voiceSession.isVideoActive()) {
						VerizonSDK.getInstance().getTelephonyManager().unholdCallWithId(voiceSession.getSessionId());
					}
					doSwitchCall();
				} else {
					if (goToNoAnswerOnSessionTerminated) {
						this.handler.postDelayed(new OnSessionTerminatedTask(responseCode, frag.get(), VideoCallEnhancedController.this), 500);
					} else {
						handler.post(new OnSessionTerminatedTask(responseCode, frag.get(), VideoCallEnhancedController.this));
					}
				}
			}
		}
	}

	@SuppressLint("MissingPermission")
	public void refreshVideoSession() {
		Log.add(TAG, ": refreshVideoSession");
		// For now when we are returning to the call screen,
		// We will check if we have a ringing call - if so, we will ACCEPT
		// If not, we will simply unhold video

		if (voiceSession == null) {
			Log.add(TAG, ": refreshVideoSession: voiceSession==null");
			return;
		}

		MMtelSession ringingVideoSession = VerizonSDK.getInstance().getTelephonyManager().getRingingCall();

		if (ringingVideoSession != null) {
			Log.add(TAG, ": refreshVideoSession: accept session");

			voiceSession = ringingVideoSession;

			VerizonSDK.getInstance().getTelephonyManager().answerVideoCall();

		} else {
			Log.add(TAG, ": refreshVideoSession: resume session");

			VerizonSDK.getInstance().getTelephonyManager().unholdVideoWithId(voiceSession.getSessionId());
		}

	}

	public void resetActionFlags() {
		Log.add(TAG, ": resetActionFlags");
		acceptVideoOffer = offerVideo = createSession = acceptSession = unholdSession = unholdVideo = false;
	}

	public int getDisplayRotation() {
		return activity.get().getWindowManager().getDefaultDisplay().getRotation();
	}

	public int getOrientation() {
		int degrees = getDisplayRotation();
		int orientation = 0;
		switch (degrees) {
			case Surface.ROTATION_0:
				orientation = 0;
				break;
			case Surface.ROTATION_90:
				orientation = 90;
				break;
			case Surface.ROTATION_180:
				orientation = 180;
				break;
			case Surface.ROTATION_270:
				orientation = 270;
				break;
		}
		Log.add(TAG, ": getOrientation: orientation=", orientation);
		return orientation;
	}


	/*
		 	GENERAL TASKS
	 */

	/**
	 * When VideoCallEnhanced fragment is killed for NoAnswer, this will run on UI.
	 */
	private static class OnSessionTerminatedTask implements Runnable {
		private final WeakReference<VideoCallEnhancedFragment> mVideoCallReference;
		private final WeakReference<VideoCallEnhancedController> mVideoCallControllerReference;
		private final int responseCode;

		OnSessionTerminatedTask(int responseCode, VideoCallEnhancedFragment frag, VideoCallEnhancedController controller) {
			this.responseCode = responseCode;
			mVideoCallReference = new WeakReference<>(frag);
			mVideoCallControllerReference = new WeakReference<>(controller);
		}

		@Override
		public void run() {
			Log.add(TAG, ": OnSessionTerminatedTask: response code :", responseCode);
			if (mVideoCallReference.get() != null && mVideoCallControllerReference.get() != null) {
				VideoCallEnhancedFragment videoCallEnhancedFragment = mVideoCallReference.get();
				VideoCallEnhancedController videoCallEnhancedController = mVideoCallControllerReference.get();

				if (videoCallEnhancedFragment != null && videoCallEnhancedFragment.getContext() != null && videoCallEnhancedController != null) {
					int stringResId;
					if (videoCallEnhancedController.goToNoAnswerOnSessionTerminated || (videoCallEnhancedController.createSession && responseCode > 0)) {
						Log.add(TAG, ": OnSessionTerminatedTask: log1");
						stringResId = R.string.video_call_fullscreen_no_answer;
					} else {
						Log.add(TAG, ": OnSessionTerminatedTask: log6");
						stringResId = R.string.video_call_fullscreen_ended;
					}

					videoCallEnhancedFragment.showVideoTerminatedUI(videoCallEnhancedFragment.getString(stringResId), true, 2500);
				}
			}
		}
	}

	/**
	 * Finishes the video call fragment if it is still around.
	 */
	public static class AutoFinishTask implements Runnable {
		private WeakReference<VideoCallEnhancedFragment> mVideoCallReference;

		public AutoFinishTask(VideoCallEnhancedFragment videoCallEnhancedFragment) {
			mVideoCallReference = new WeakReference<>(videoCallEnhancedFragment);
		}

		@Override
		public void run() {
			if (mVideoCallReference != null) {
				try {
					VideoCallEnhancedFragment videoCall = mVideoCallReference.get();
					if (videoCall != null) {
						videoCall.finish();
					}
				} finally {
					mVideoCallReference = null;
				}
			}
		}
	}
}
