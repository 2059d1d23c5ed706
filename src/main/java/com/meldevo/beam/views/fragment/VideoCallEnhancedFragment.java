/*
 * Runs the full-screen video call screen. It binds a per-screen controller to the current voice
 * session, hands the local and remote TextureView surfaces to the SDK camera manager, and turns
 * SDK callbacks (session state, video offer, rejection and removal, handover, audio route, signal
 * strength) into view updates that are posted to the UI thread. onCreateView sets up views, then
 * the controller, then both texture views, then the content from the arguments. onResume registers
 * the listeners and the chronometer tick, and onPause or onStop undo this through
 * onGoInBackGround. The controls overlay slides in and out through two animator sets that are
 * built at the first pre-draw, and it hides itself 3 s after a tap. State and screen-mode
 * refreshes can be debounced by 100 ms through two separate handlers.
 */
package com.meldevo.beam.views.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PictureInPictureParams;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Rational;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.meldevo.beam.R;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.controllers.NetworkSignalManager;
import com.meldevo.beam.controllers.VideoCallEnhancedController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.model.SignalStrength;
import com.meldevo.beam.models.DisplayRemoteCallerEntry;
import com.meldevo.beam.receivers.HeadsetPlugReceiver;
import com.meldevo.beam.utils.CallHelper;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.viewhelper.AnimatedDotsView;
import com.meldevo.beam.viewhelper.AnimationHelper;
import com.meldevo.beam.viewhelper.ChronometerView;
import com.meldevo.beam.views.activity.VideoCallActivity;
import com.meldevo.ndk.sal.opensl.AudioRoute;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.sdk.managers.media.VideoCameraManager;
import com.meldevo.utils.ApplicationUtils;
import com.meldevo.utils.DeviceOrientationUtils;
import com.meldevo.utils.DialogUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import oblafen.audio.AudioManagerListener;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.lines.LinesAppearanceListener;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallProperties;
import oblafen.mmtel.CallSessionListener;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.VideoCallSessionListener;
import oblafen.settings.PreferencesController;
import oblafen.telephony.CallHandoverListener;
import oblafen.telephony.HandoverState;

/**
 * Fragment showing the video call UI.<br/>
 * It also refreshes the states of the call.
 */
public class VideoCallEnhancedFragment extends OblafenFragment implements CallSessionListener, ChronometerView.OnChronometerTickListener, View.OnClickListener,
		LinesAppearanceListener, VideoCallSessionListener, CallHandoverListener, AudioManagerListener, NetworkSignalManager.NetworkSignalListener {

	/**
	 * Prefix passed to most log calls in this class.
	 */
	public static final String TAG = "VideoCallEnhancedFragment";

	// Layout views
	private ChronometerView chronometer;
	private TextView callDurationView, debugStatsTextView;

	// Notification Layout
	private TextView bottomVideoCallStateText, mainTextHeader, statusTextView;
	private View debugStatsLayout;

	// Requesting video dots
	private View[] requestingVideoDots;
	/**
	 * Holds the running color animators of the four requesting-video dots. They can then be
	 * cancelled before a restart and in onDestroy. The list is cleared after each cancel, so it
	 * only ever holds live animators.
	 */
	private final List<ValueAnimator> requestingVideoDotAnimators = new ArrayList<>();
	private View rootView, requestingVideoLayout, fadeBackground;
	private View muteButton, endCallButton, switchCameraButton, removeVideoButton, bluetoothButton;
	private View callHandoverOverlayLayout;
	private AnimatedDotsView animatedDotsView;
	private TextureView videoLocalView, videoRemoteView;
	private TextView destinationNumber, hdIndicator, callerNetworkNumber, destinationPhoneType;
	private Handler handler;
	private View endCallButtonCalling, switchCameraButtonCalling, muteButtonCalling;
	private VideoCallEnhancedController videoCallEnhancedController;
	private AlertDialog incomingVideoOfferDialog, removeVideoDialog;
	/**
	 * Set by onVideoRejected when the session's video direction is sending or none. onVideoRemoved
	 * reads it to open the voice screen with the rejected-offer bundle instead of the normal
	 * bundle and toast.
	 */
	private boolean onVideoOfferRejected = false;
	/**
	 * Becomes true in showVideoTerminatedUI. From then on the end-call buttons only hide the
	 * activity and no longer ask the controller to end the call.
	 */
	private boolean isCallTerminated = false;
	/**
	 * Pending close task posted on the controller handler. While it is non-null,
	 * showVideoTerminatedUI does nothing. onDestroy removes it from the handler so it cannot run
	 * after the fragment is gone.
	 */
	private VideoCallEnhancedController.AutoFinishTask autoFinishTask;
	/**
	 * Set once refreshState sees STATE_ACTIVE. showVideoTerminatedUI uses it to show the "ended"
	 * reason only for calls that never reached active video.
	 */
	private boolean isInVideoCall;
	private View bottomBarLayout, bottomBarActive, bottomBarCalling;
	private View bottomBarLayoutContainer, topInfoContainer;
	private View topGradient, bottomGradient;
	/**
	 * Built by initAnimations from the measured heights, so they stay null until the first
	 * pre-draw pass. The animated branch of toggleVideoControlsVisibility starts them.
	 */
	private AnimatorSet showButtonsAnimator, hideButtonsAnimator;
	private ImageView networkQualityImageView;
	/**
	 * Separate handlers, so each debounce removes only its own pending refresh. They use the
	 * looper of the thread that runs initControllers, because they are created with new Handler().
	 */
	private Handler handlerRefreshState, handlerRefreshScreen;

	/**
	 * Indicates if overlay is visible
	 */
	private boolean isControlsAreaVisible = true;
	/**
	 * True while a show or hide set is running. Only the end listeners of the bottom bar and top
	 * info animators reset it. While it is true, animated toggle requests are dropped entirely.
	 */
	private boolean isAnimatingInfoContainer = false;

	/**
	 * Runnable that runs after a timeout and hides the bottom bar.
	 */
	private Runnable hideBottomBarRunnable = new Runnable() {
		// Posted on the main handler 3 s after taps and screen refreshes. Removing it first at
		// each post site keeps at most one pending.
		@Override public void run() {
			Log.add(TAG, ": run(hideBottomBarRunnable)");
			// Keeps the controls on screen while an outgoing call or video offer is pending,
			// because the calling bar holds the end and mute buttons.
			if (videoCallEnhancedController.isCalling() == false && videoCallEnhancedController.isOfferingVideo() == false) {
				toggleVideoControlsVisibility(false, true);
			}
		}
	};

	/**
	 * Shared by both end-call buttons. The first press ends the call through the controller. After
	 * showVideoTerminatedUI has set isCallTerminated, a press only hides the activity.
	 */
	private void endButtonClicked() {
		Log.add(TAG, ": endButtonClicked: isCallTerminated=", isCallTerminated);
		if (isCallTerminated) {
			// just finish the activity if the call was terminated on endButton clicked
			finish();
		} else {
			videoCallEnhancedController.endCall(true);

		}
	}

	/**
	 * Dismisses the dialog and drops the reference, so a second call, or a call with no dialog
	 * shown, is a no-op.
	 */
	private void hideIncomingVideoOfferDialog() {
		if (incomingVideoOfferDialog != null) {
			incomingVideoOfferDialog.dismiss();
			incomingVideoOfferDialog = null;
		}
	}

	/**
	 * Same pattern as the offer dialog: dismiss, then null, so repeated calls do nothing.
	 */
	private void hideRemoveVideoDialog() {
		if (removeVideoDialog != null) {
			removeVideoDialog.dismiss();
			removeVideoDialog = null;
		}
	}

	/**
	 * Must run after layout, which is why onCreateView calls it from a one-shot pre-draw listener;
	 * before measurement both heights read 0 and the translations would not move the views.
	 * Example: with a 200 px bottom bar, show slides translationY from 200 to 0 and hide from 0 to
	 * 200. The top container uses negative values, so it leaves through the top edge.
	 */
	private void initAnimations() {
		int bottomBarHeight = bottomBarLayoutContainer.getMeasuredHeight();
		int topInfoHeight = topInfoContainer.getMeasuredHeight();

		// Logs the measured heights used as translation distances.
		Log.add(TAG, ": initAnimations: bottomHeight=" + bottomBarHeight + ", topHeight=" + topInfoHeight);

		// Bottom bar wrapper
		ObjectAnimator bottomBarShow = ObjectAnimator.ofFloat(bottomBarLayoutContainer, "translationY", bottomBarHeight, 0);
		// All ten animators use the same 350 ms decelerating curve, so the parts of the overlay
		// move in step.
		bottomBarShow.setDuration(350);
		bottomBarShow.setInterpolator(new DecelerateInterpolator());
		// The view is made visible at the start, so it can be seen sliding in from GONE. The end
		// listener releases the animation lock.
		bottomBarShow.addListener(new AnimationHelper.AnimatorListenerStub() {
			@Override public void onAnimationStart(Animator animation) {
				bottomBarLayoutContainer.setVisibility(View.VISIBLE);
			}

			@Override public void onAnimationEnd(Animator animation) {
				isAnimatingInfoContainer = false;
			}
		});

		// Mirror of the show animation: the bar slides down by its own height.
		ObjectAnimator bottomBarHide = ObjectAnimator.ofFloat(bottomBarLayoutContainer, "translationY", 0, bottomBarHeight);
		bottomBarHide.setDuration(350);
		bottomBarHide.setInterpolator(new DecelerateInterpolator());
		bottomBarHide.addListener(new AnimationHelper.AnimatorListenerStub() {
			@Override public void onAnimationEnd(Animator animation) {
				isAnimatingInfoContainer = false;
				// Setting GONE at the end is what toggleVideoControlsVisibility checks to decide
				// whether the next show may start.
				bottomBarLayoutContainer.setVisibility(View.GONE);
			}
		});

		// Top info wrapper
		ObjectAnimator topInfoWrapperShow = ObjectAnimator.ofFloat(topInfoContainer, "translationY", -1f * topInfoHeight, 0);
		topInfoWrapperShow.setDuration(350);
		topInfoWrapperShow.setInterpolator(new DecelerateInterpolator());
		topInfoWrapperShow.addListener(new AnimationHelper.AnimatorListenerStub() {
			@Override public void onAnimationStart(Animator animation) {
				topInfoContainer.setVisibility(View.VISIBLE);
			}

			@Override public void onAnimationEnd(Animator animation) {
				isAnimatingInfoContainer = false;
			}
		});

		// Moves the top info from 0 up to minus its height, off the top edge.
		ObjectAnimator topInfoWrapperHide = ObjectAnimator.ofFloat(topInfoContainer, "translationY", 0, -1f * topInfoHeight);
		topInfoWrapperHide.setDuration(350);
		topInfoWrapperHide.setInterpolator(new DecelerateInterpolator());
		topInfoWrapperHide.addListener(new AnimationHelper.AnimatorListenerStub() {
			@Override public void onAnimationEnd(Animator animation) {
				isAnimatingInfoContainer = false;
				// Also releases the animation lock, so either container finishing unblocks the
				// next toggle.
				topInfoContainer.setVisibility(View.GONE);
			}
		});

		// Gradients
		ObjectAnimator topGradientShow = ObjectAnimator.ofFloat(topGradient, "alpha", 0f, 1f);
		topGradientShow.setDuration(350);
		topGradientShow.setInterpolator(new DecelerateInterpolator());
		topGradientShow.addListener(new AnimationHelper.AnimatorListenerStub() {
			@Override public void onAnimationStart(Animator animation) {
				topGradient.setVisibility(View.VISIBLE);
			}
		});

		ObjectAnimator bottomGradientShow = ObjectAnimator.ofFloat(bottomGradient, "alpha", 0f, 1f);
		bottomGradientShow.setDuration(350);
		bottomGradientShow.setInterpolator(new DecelerateInterpolator());
		bottomGradientShow.addListener(new AnimationHelper.AnimatorListenerStub() {
			@Override public void onAnimationStart(Animator animation) {
				bottomGradient.setVisibility(View.VISIBLE);
			}
		});

		// The top gradient is set to GONE only after the fade has finished.
		ObjectAnimator topGradientHide = ObjectAnimator.ofFloat(topGradient, "alpha", 1f, -1f);
		topGradientHide.setDuration(350);
		topGradientHide.setInterpolator(new DecelerateInterpolator());
		topGradientHide.addListener(new AnimationHelper.AnimatorListenerStub() {
			@Override public void onAnimationEnd(Animator animation) {
				topGradient.setVisibility(View.GONE);
			}
		});

		// Same fade-out for the bottom gradient.
		ObjectAnimator bottomGradientHide = ObjectAnimator.ofFloat(bottomGradient, "alpha", 1f, -1f);
		bottomGradientHide.setDuration(350);
		bottomGradientHide.setInterpolator(new DecelerateInterpolator());
		bottomGradientHide.addListener(new AnimationHelper.AnimatorListenerStub() {
			@Override public void onAnimationEnd(Animator animation) {
				// GONE at the end so the gradient takes no part in layout while the controls are
				// hidden.
				bottomGradient.setVisibility(View.GONE);
			}
		});

		// State text view
		ValueAnimator stateMarginShow = ValueAnimator.ofInt(
				getResources().getDimensionPixelSize(R.dimen.video_call_bottom_bar_state_text_margin_bottom),
				getResources().getDimensionPixelSize(R.dimen.video_call_bottom_bar_state_text_margin)
		);
		// Animates the state text's bottom margin from the value used when the bar is hidden to
		// the value used when it is shown.
		stateMarginShow.setDuration(350);
		stateMarginShow.setInterpolator(new DecelerateInterpolator());
		// On each frame the integer margin is written into the text's RelativeLayout params, and
		// requestLayout applies it, so the text rises along with the bar.
		stateMarginShow.addUpdateListener(animation -> {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomVideoCallStateText.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, (int) animation.getAnimatedValue());
			bottomVideoCallStateText.requestLayout();
		});

		// Reverse of stateMarginShow: moves the margin back to the value used when the bar is
		// hidden.
		ValueAnimator stateMarginHide = ValueAnimator.ofInt(
				getResources().getDimensionPixelSize(R.dimen.video_call_bottom_bar_state_text_margin),
				getResources().getDimensionPixelSize(R.dimen.video_call_bottom_bar_state_text_margin_bottom));
		stateMarginHide.setDuration(350);
		stateMarginHide.setInterpolator(new DecelerateInterpolator());
		// Same per-frame margin update as in the show animation.
		stateMarginHide.addUpdateListener(animation -> {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomVideoCallStateText.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, (int) animation.getAnimatedValue());
			bottomVideoCallStateText.requestLayout();
		});

		// The five show animators run in parallel. The lock is cleared by the first container end
		// listener to fire.
		showButtonsAnimator = new AnimatorSet();
		showButtonsAnimator.playTogether(
				stateMarginShow,
				topInfoWrapperShow,
				bottomBarShow,
				bottomGradientShow,
				topGradientShow
		);

		// Hide set with the same five parts in reverse; both containers end GONE, as do the
		// gradients.
		hideButtonsAnimator = new AnimatorSet();
		hideButtonsAnimator.playTogether(
				bottomBarHide,
				stateMarginHide,
				topInfoWrapperHide,
				bottomGradientHide,
				topGradientHide
		);
	}

	/**
	 * Fills the caller name, records the remote URI, starts the requesting dots while a video
	 * offer is pending and shows the debug panel when the preference is on. A null bundle throws
	 * at the first read, and the exception is logged and swallowed like any other, so the rest of
	 * the setup is skipped.
	 */
	private void initContent(final Bundle bundle) {
		Log.add(TAG, ": initContent: bundle=" + bundle);

		try {
			String sipUri = "";
			// The contact entry is read from the arguments under the same key that initControllers
			// uses.
			if (bundle.getSerializable("dialerIncallContactEntryKey") != null) {
				final ContactPhoneEntry contactPhoneEntry = (ContactPhoneEntry) bundle.getSerializable("dialerIncallContactEntryKey");

				refreshDisplayName(contactPhoneEntry);
				// The SIP URI comes from the entry's remote URI. Without an entry it stays the
				// empty string.
				sipUri = contactPhoneEntry.remoteUri;
			} else {
				destinationNumber.setText("Error");
			}
			// Written to the SDK's display entry even when the contact entry is missing.
			VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().setRemoteSipUri(sipUri);
			// If the call is still waiting for video acceptance, the waiting dots are started
			// right away.
			if (videoCallEnhancedController.isOfferingVideo()) {
				startRequestingVideoDotsAnimation();
			}

			// The debug stats panel is off by default. onChronometerTick fills it every tick once
			// it is visible.
			if (PreferencesController.getBooleanPreference(getContext(), "CALL_DEBUG_STATS_ENABLED", false)) {
				debugStatsLayout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}

	/**
	 * Wires the controller to this activity and fragment, along with the handover overlay views,
	 * which is why initViews must run first. Only then are receivers, the bundle and performAction
	 * set up. Finally it pushes the display rotation to the camera manager for the session.
	 */
	private void initControllers(Bundle bundle) {
		Log.add(TAG, ": initControllers: bundle=" + bundle);
		// Debounce handlers for scheduleRefreshState and scheduleRefreshScreenMode.
		handlerRefreshState = new Handler();
		handlerRefreshScreen = new Handler();
		videoCallEnhancedController = new VideoCallEnhancedController();
		videoCallEnhancedController.setActivity((VideoCallActivity) getActivity());
		videoCallEnhancedController.initHandler();
		videoCallEnhancedController.setVideoCallFragment(this);
		videoCallEnhancedController.setCallHandoverViews(callHandoverOverlayLayout, animatedDotsView);
		// The front camera is the starting camera; switchCamera flips this flag later.
		videoCallEnhancedController.setFrontCamera(true);

		videoCallEnhancedController.initReceivers();
		// Null when there are no arguments or the key is absent. The SDK display entry is then set
		// with null.
		ContactPhoneEntry voiceCallEntry = ((bundle != null) && (bundle.getSerializable("dialerIncallContactEntryKey") != null)) ? (ContactPhoneEntry) bundle
				.getSerializable("dialerIncallContactEntryKey")
				: null;
		VerizonSDK.getInstance().getLineAppearanceManager().setDisplayRemoteCallerEntry(getContext(), voiceCallEntry);
		videoCallEnhancedController.initBundle(bundle);
		// Runs the action described by the bundle. The line after relies on it having produced a
		// voice session, since getVoiceSession() is dereferenced without a check.
		videoCallEnhancedController.performAction();
		int activityOrientation = DeviceOrientationUtils.getDisplayRotation(getActivity());
		Log.add(TAG, ": initViews: activityOrientation=", activityOrientation);
		// Tells the camera manager the current display rotation, so it can orient the capture for
		// this session.
		VerizonSDK.getInstance().getVideoCameraManager().setActivityOrientation(activityOrientation, videoCallEnhancedController.getVoiceSession().getSessionId());
	}

	/**
	 * Installs a listener that wraps every available or resized texture in a new Surface and gives
	 * it to the camera manager. The camera index is 1 when the controller's front-camera flag is
	 * set and 0 otherwise. Nothing is bound while there is no voice session. It then shows the
	 * view and sizes it at once for the current rotation.
	 */
	private void initVideoLocalTextureView() {
		Log.add(TAG, ": initVideoLocalTextureView");
		videoLocalView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

			@Override public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
				Log.add(TAG, ": onSurfaceTextureAvailable(local): surface=" + surfaceTexture + ", width=" + width + ", height=" + height);
				// A new Surface is made from each texture the view reports, so the camera manager
				// always writes into the current one.
				Surface surface = new Surface(surfaceTexture);
				if (videoCallEnhancedController.getVoiceSession() != null) {
					VideoCameraManager videoCameraManager = VerizonSDK.getInstance().getVideoCameraManager();
					if (videoCallEnhancedController.isFrontCamera()) {
						videoCameraManager.setVideoLocalSurface(surface, 1, videoCallEnhancedController.getVoiceSession().getSessionId());
					} else {
						videoCameraManager.setVideoLocalSurface(surface, 0, videoCallEnhancedController.getVoiceSession().getSessionId());
					}
				}
			}

			@Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				Log.add(TAG, ": onSurfaceTextureDestroyed(local): surface=" + surface);
				// Returning false tells TextureView not to release the SurfaceTexture itself.
				return false;
			}

			@Override public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
				Log.add(TAG, ": onSurfaceTextureSizeChanged(local): surface=" + surfaceTexture + ", width=" + width + ", height=" + height);
				// On a resize the surface is rebound with the same camera index, so capture
				// follows the new buffer.
				Surface surface = new Surface(surfaceTexture);
				if (videoCallEnhancedController.getVoiceSession() != null) {
					VideoCameraManager videoCameraManager = VerizonSDK.getInstance().getVideoCameraManager();
					if (videoCallEnhancedController.isFrontCamera()) {
						videoCameraManager.setVideoLocalSurface(surface, 1, videoCallEnhancedController.getVoiceSession().getSessionId());
					} else {
						videoCameraManager.setVideoLocalSurface(surface, 0, videoCallEnhancedController.getVoiceSession().getSessionId());
					}
				}
			}

			@Override public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			}
		});
		videoLocalView.setVisibility(View.VISIBLE);
		// false marks this as the first sizing rather than a rotation; the flag is only logged.
		handleOnVideoLocalSurfaceCreated(false);
	}

	/**
	 * The same pattern for the remote view, except that no camera index is passed. When the
	 * texture is destroyed, the session's remote surface is cleared.
	 */
	private void initVideoRemoteTextureView() {
		Log.add(TAG, ": initVideoRemoteTextureView");
		videoRemoteView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

			@Override public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
				Log.add(TAG, ": onSurfaceTextureAvailable(remote): surface=" + surfaceTexture + ", width=" + width + ", height=" + height);
				Surface surface = new Surface(surfaceTexture);
				if (videoCallEnhancedController.getVoiceSession() != null) {
					// The decoded remote stream is drawn into this surface.
					VerizonSDK.getInstance().getVideoCameraManager().setVideoRemoteSurface(surface, videoCallEnhancedController.getVoiceSession().getSessionId());
				}
			}

			@Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				Log.add(TAG, ": onSurfaceTextureDestroyed(remote): surface=" + surface);
				if (videoCallEnhancedController.getVoiceSession() != null) {
					// Detaches the session's remote output before the texture goes away, so
					// nothing draws into a released buffer.
					VerizonSDK.getInstance().getVideoCameraManager().setVideoRemoteSurface(null, videoCallEnhancedController.getVoiceSession().getSessionId());
				}
				// Returning true lets TextureView release the SurfaceTexture.
				return true;
			}

			@Override public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
				Log.add(TAG, ": onSurfaceTextureSizeChanged(remote): surface=" + surfaceTexture + ", width=" + width + ", height=" + height);
				Surface surface = new Surface(surfaceTexture);
				if (videoCallEnhancedController.getVoiceSession() != null) {
					// Rebinds a fresh surface after a resize, as when the texture first becomes
					// available.
					VerizonSDK.getInstance().getVideoCameraManager().setVideoRemoteSurface(surface, videoCallEnhancedController.getVoiceSession().getSessionId());
				}
			}

			@Override public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			}
		});
		videoRemoteView.setVisibility(View.VISIBLE);
		// Sets the remote view size from the screen metrics before the first frame arrives.
		handleOnVideoRemoteSurfaceCreated(false);
	}

	/**
	 * Looks up every view and attaches this fragment as the click listener. It builds the array of
	 * four requesting dots and starts the chronometer with base -1. onChronometerTick reads any
	 * base of 0 or less as 0 seconds until refreshState stores the session's active timestamp.
	 */
	private void initViews(View view) {
		Log.add(TAG, ": initViews");
		// Handler on the main looper, used for the auto-hide runnable and for the toast in
		// onVideoRemoved.
		handler = new Handler(Looper.getMainLooper());

		rootView = view.findViewById(R.id.video_call_root_view);
		destinationNumber = (TextView) view.findViewById(R.id.destination_number);
		networkQualityImageView = (ImageView) view.findViewById(R.id.network_quality_icon);
		callerNetworkNumber = (TextView) view.findViewById(R.id.call_network_caller_id_number);
		destinationPhoneType = (TextView) view.findViewById(R.id.phone_type);
		mainTextHeader = (TextView) view.findViewById(R.id.video_main_text);
		statusTextView = (TextView) view.findViewById(R.id.video_status_text);
		videoLocalView = (TextureView) view.findViewById(R.id.video_local_texture_view);
		videoRemoteView = (TextureView) view.findViewById(R.id.video_remote_texture_view);
		callDurationView = (TextView) view.findViewById(R.id.dialer_call_duration);
		hdIndicator = (TextView) view.findViewById(R.id.call_quality_type);
		fadeBackground = view.findViewById(R.id.video_call_fade_background);
		callHandoverOverlayLayout = view.findViewById(R.id.call_handover_overlay);
		animatedDotsView = (AnimatedDotsView) view.findViewById(R.id.handover_animated_dots);
		debugStatsLayout = view.findViewById(R.id.debug_stats_layout);
		debugStatsTextView = view.findViewById(R.id.debug_stats_textview);
		bottomVideoCallStateText = view.findViewById(R.id.video_call_state_text);

		bottomBarLayoutContainer = view.findViewById(R.id.bottom_bar_wrapper);
		bottomBarLayout = view.findViewById(R.id.bottom_bar);
		topInfoContainer = view.findViewById(R.id.video_call_info_container);
		topGradient = view.findViewById(R.id.video_call_top_gradient);
		bottomGradient = view.findViewById(R.id.video_call_bottom_gradient);
		// Both bottom bar variants live inside bottomBarLayout. toggleBottomBarModes shows exactly
		// one of them.
		bottomBarActive = bottomBarLayout.findViewById(R.id.bottom_bar_active);
		bottomBarCalling = bottomBarLayout.findViewById(R.id.bottom_bar_calling);
		endCallButtonCalling = bottomBarLayout.findViewById(R.id.dialer_end_call_button_calling);
		endCallButton = bottomBarLayout.findViewById(R.id.dialer_end_call_button);
		muteButton = bottomBarLayout.findViewById(R.id.mute_button);
		removeVideoButton = bottomBarLayout.findViewById(R.id.videofs_share_button);
		switchCameraButton = bottomBarLayout.findViewById(R.id.videofs_switch_cam_button);
		bluetoothButton = bottomBarLayout.findViewById(R.id.bluetooth_btn_container);
		muteButtonCalling = bottomBarLayout.findViewById(R.id.mute_button_calling);
		switchCameraButtonCalling = bottomBarLayout.findViewById(R.id.videofs_switch_cam_button_calling);

		requestingVideoLayout = view.findViewById(R.id.requesting_video_layout);
		View dotsRequestingVideo = view.findViewById(R.id.requesting_video_dots);
		// Order matters: the index in this array sets each dot's start delay in the color wave.
		requestingVideoDots = new View[] {
				dotsRequestingVideo.findViewById(R.id.dot_1),
				dotsRequestingVideo.findViewById(R.id.dot_2),
				dotsRequestingVideo.findViewById(R.id.dot_3),
				dotsRequestingVideo.findViewById(R.id.dot_4)
		};

		removeVideoButton.setOnClickListener(this);
		videoRemoteView.setOnClickListener(this);
		videoLocalView.setOnClickListener(this);
		// Taps on the root view or on either video view all go to onVideoTapped, which shows the
		// controls.
		rootView.setOnClickListener(this);
		endCallButton.setOnClickListener(this);
		endCallButtonCalling.setOnClickListener(this);
		// The end-call buttons get a scale-on-touch effect at 1.1x.
		UICommons.setTouchScaleSelector(endCallButton, 100, 1.1F);
		UICommons.setTouchScaleSelector(endCallButtonCalling, 100, 1.1F);
		switchCameraButton.setOnClickListener(this);

		muteButton.setOnClickListener(this);
		muteButtonCalling.setOnClickListener(this);
		bluetoothButton.setOnClickListener(this);
		switchCameraButtonCalling.setOnClickListener(this);

		chronometer = (ChronometerView) view.findViewById(R.id.chronometer);
		// A base of -1 makes the tick handler report 0 seconds until a real active timestamp is
		// set.
		chronometer.setBase(-1);
		chronometer.start();
	}

	/**
	 * Creates a VideoCallEnhancedFragment with a given args
	 *
	 * @param args
	 *            the arguments to pass to the fragment
	 * @return the created fragment
	 */
	public static VideoCallEnhancedFragment newInstance(Bundle args) {
		VideoCallEnhancedFragment fragment = new VideoCallEnhancedFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Swaps audio between speaker and Bluetooth, but only while there is a foreground call and a
	 * Bluetooth route is available. Any other current route, such as the earpiece, is left as it
	 * is. The result is only logged; the button is redrawn later through onAudioRouteChanged.
	 */
	private void onBlueToothActionClicked() {
		AudioRoute route = videoCallEnhancedController.getAudioRoute();
		Log.add(TAG, ": onBlueToothActionClicked: audioRoute=", route);

		// The same availability check as refreshBluetoothButton, so clicks do nothing while the
		// button is shown as disabled.
		if (VerizonSDK.getInstance().getTelephonyManager().hasForegroundCall() && VerizonSDK.getInstance().getAudioManager().isAudioRouteAvailable(AudioRoute.BLUETOOTH)) {
			if (route == AudioRoute.SPEAKER) {
				boolean isBluetoothOn = videoCallEnhancedController.activateBluetooth();
				Log.add(TAG, ": onBlueToothActionClicked: isBluetoothOn=", isBluetoothOn);
			} else if (route == AudioRoute.BLUETOOTH) {
				boolean isSpeakerOn = videoCallEnhancedController.activateSpeaker();
				Log.add(TAG, ": onBlueToothActionClicked: isSpeakerOn=", isSpeakerOn);
			}
		}
	}

	/**
	 * Method called when we are switching to background: removes the listeners and holds the video
	 * of the current session when needed.
	 */
	private void onGoInBackGround() {
		Log.add(TAG, ": onGoInBackGround");
		try {
			// Mirrors the registrations in onResume. They are only removed when the application
			// object is initialized, the same condition under which they were added.
			if (OneTalkApp.isInitialized()) {
				VerizonSDK.getInstance().getLineAppearanceManager().removeListener(this);
				VerizonSDK.getInstance().getTelephonyManager().removeCallSessionListener(this);
				VerizonSDK.getInstance().getTelephonyManager().removeVideoCallSessionListener(this);
				VerizonSDK.getInstance().getCallHandoverManager().removeListener(this);
				VerizonSDK.getInstance().getAudioManager().removeListener(this);
				OneTalkApp.getInstance().getNetworkSignalManager().removeListener(this);
			}
			// The remaining steps depend on the video state of the current session.
			MMtelSession voiceSession = videoCallEnhancedController.getVoiceSession();
			if (voiceSession != null) {
				CallMediaType videoType = videoCallEnhancedController.getVideoType();
				Log.add(TAG, ": onGoInBackGround: voiceSession.getState=", voiceSession.getState());
				Log.add(TAG, ": onGoInBackGround: videoCallController.getVideoType()=", videoType);
				// A pending outgoing video offer is ended when the screen really leaves. It is
				// kept across a configuration change such as rotation.
				if (videoCallEnhancedController.isOfferingVideo() && !getActivity().isChangingConfigurations()) {
					videoCallEnhancedController.endCall(true);
				} else if (videoType == CallMediaType.MEDIA_NONE) {
					Log.add(TAG, ": onGoInBackGround: do nothing, this must be a downgrade back to voice");
				} else if (voiceSession.getState() != CallState.STATE_TERMINATED) {
					// Video is held, and fragments above this one are cleared, when the screen
					// really leaves or is in picture-in-picture. A plain configuration change
					// keeps video running.
					if (!getActivity().isChangingConfigurations() || ApplicationUtils.isInPictureInPictureMode(getActivity())) {
						VerizonSDK.getInstance().getTelephonyManager().holdVideoWithId(voiceSession.getSessionId());
						// Remove all fragment on top of the video fragment
						try {
							HomeFragmentsController.getInstance().clearBackStack();
						} catch (Exception e) {
							Log.printStackTrace(e);
						}
					}
					// Set for any session that is not terminated, so the next onResume calls
					// refreshVideoSession once.
					videoCallEnhancedController.setForceRefreshOnResume(true);
				}
			}
			// Stops the duration updates while in the background. onResume sets the listener
			// again. This method runs from onStop, and from onPause on devices without
			// picture-in-picture, so it can run twice in a row.
			chronometer.setOnChronometerTickListener(null);
			Log.add(TAG, ": onGoInBackGround: videoType=", videoCallEnhancedController.getVideoType());
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}

	/**
	 * The signal icon is only supported from API 23 (M). When the manager has no current strength,
	 * the icon is hidden instead of showing a stale one.
	 */
	private void refreshNetworkQuality() {
		Log.add(TAG, ": refreshNetworkQuality");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			SignalStrength currentStrength = OneTalkApp.getInstance().getNetworkSignalManager().getCurrentStrength();
			if (currentStrength != null) {
				networkQualityImageView.setImageResource(currentStrength.drawableId);
				networkQualityImageView.setVisibility(View.VISIBLE);
			} else {
				networkQualityImageView.setVisibility(View.GONE);
			}
		} else {
			Log.add(TAG, ": refreshNetworkQuality: feature not supported on Android 5");
		}
	}

	/**
	 * This Method refreshes the state of the videoScreen
	 */
	private void refreshState() {
		// A null session is treated as TERMINATED. TERMINATED is not active, so nothing is
		// updated.
		MMtelSession session = videoCallEnhancedController.getVoiceSession();
		Log.add(TAG, ": refreshState: voiceSession =", session);
		CallState state = (session == null) ? CallState.STATE_TERMINATED : session.getState();
		Log.add(TAG, ": refreshState: state=", state);
		// For an active state the chronometer is based on the session's active timestamp, which
		// onChronometerTick uses for the elapsed time.
		if (state.isActive()) {
			final long activeTimestamp = session.getActiveTimestamp();
			chronometer.setBase(activeTimestamp);

			// Only plain STATE_ACTIVE dismisses the offer dialog and marks the call as having
			// reached video.
			if (state == CallState.STATE_ACTIVE) {
				hideIncomingVideoOfferDialog();
				isInVideoCall = true;
			}

			if (getActivity() != null) {

				final CallMediaType mediaDirection = videoCallEnhancedController.getVideoType();
				// Both hold flags are read before posting, so the UI lambda works on a consistent
				// snapshot.
				final boolean isRemoteAudioOnHold = VerizonSDK.getInstance().getTelephonyManager().isRemoteCallOnHold(session.getSessionId());
				final boolean isRemoteVideoOnHold = VerizonSDK.getInstance().getTelephonyManager().isVideoOnHold(session.getSessionId(), true);

				getActivity().runOnUiThread(() -> {
					Log.add(TAG, ": refreshState: isRemoteAudioOnHold=", isRemoteAudioOnHold, ", isRemoteVideoOnHold=", isRemoteVideoOnHold, ", mediaDirection=", mediaDirection);
					mainTextHeader.setVisibility(View.GONE);
					refreshMutedButtonState();
					refreshBluetoothButton();

					// The remote side has held the whole call. The screen shows the remote-hold
					// text and the fade, and disables removing video.
					if (isRemoteAudioOnHold && isRemoteVideoOnHold) {
						fadeBackground.setVisibility(View.VISIBLE);
						showBottomBarStateText(getString(R.string.video_call_remote_hold));
						UICommons.setEnabled(removeVideoButton, false, true);
					} else if (!isRemoteVideoOnHold) {
						fadeBackground.setVisibility(View.GONE);
						UICommons.setEnabled(removeVideoButton, true, true);
						if (mediaDirection.isSending()) {
							UICommons.setEnabled(switchCameraButton, true, true);
							return;
						}
					} else {
						// Remote video is paused while audio is not held, so the paused text is
						// shown instead of the hold text.
						showBottomBarStateText(getString(R.string.video_call_remote_video_paused));
						fadeBackground.setVisibility(View.VISIBLE);
						UICommons.setEnabled(removeVideoButton, false, true);
					}
					// Reached in every case except active, unheld and sending. Example: the remote
					// side holds both audio and video, so the hold text appears and both buttons
					// are disabled.
					UICommons.setEnabled(switchCameraButton, false, true);
				});
			}
		}
	}

	/**
	 * Hides the local preview first. It then asks the SDK to remove video only when the session's
	 * video direction includes sending. Failures are logged and otherwise ignored.
	 */
	private void removeVideo() {
		Log.add(TAG, ": removeVideo");
		videoLocalView.setVisibility(View.GONE);

		final MMtelSession session = videoCallEnhancedController.getVoiceSession();
		Log.add(TAG, ": removeVideo: voiceSession=", session);
		if (session != null) {
			CallMediaType videoCallType = session.getVideoMediaType();
			CallMediaType callType = session.getAudioMediaType();
			try {
				Log.add(TAG, ": removeVideo: videoMediaType=", videoCallType, " audioMediaType=", callType);
				// Receive-only or inactive video is left alone, since there is no outgoing stream
				// to remove.
				if (videoCallType.isSending()) {
					VerizonSDK.getInstance().getTelephonyManager().removeVideo(session.getSessionId());
				}
			} catch (Throwable t) {
				Log.add(t, new String[] { TAG, ": removeVideo: failed to remove video" });
			}
		}
	}

	/**
	 * Shows the requesting-video layout and starts one repeating color animation per dot. Existing
	 * animators are cancelled first, so repeated calls do not stack animations on the same dots.
	 */
	private void startRequestingVideoDotsAnimation() {
		Log.add(TAG, ": startRequestingVideoDotsAnimation");
		requestingVideoLayout.setVisibility(View.VISIBLE);
		cancelRequestingVideoDotAnimators();
		Integer startColor = getResources().getColor(R.color.dialer_incall_transfer_dot_start_color);
		Integer endColor = getResources().getColor(R.color.dialer_incall_transfer_dot_end_color);

		int i = 0;
		for (final View dot: requestingVideoDots) {
			// ArgbEvaluator blends the color channels. Each frame writes the color into the dot's
			// background, which must be a GradientDrawable for the cast to succeed.
			ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
			final GradientDrawable gradientDrawable = (GradientDrawable) dot.getBackground();
			colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override public void onAnimationUpdate(ValueAnimator animator) {
					Integer color = (Integer) animator.getAnimatedValue();
					gradientDrawable.setColor(color);
				}
			});
			// Each dot starts 200 ms after the one before, so the color wave moves across the four
			// dots; with REVERSE each 800 ms pass fades back the other way, until stopped.
			colorAnimation.setStartDelay(i * 200);
			colorAnimation.setRepeatCount(ValueAnimator.INFINITE);
			colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
			colorAnimation.setDuration(400 * 2);
			// Kept so that cancelRequestingVideoDotAnimators can stop the infinite repeat.
			requestingVideoDotAnimators.add(colorAnimation);
			colorAnimation.start();
			i++;
		}
	}

	/**
	 * Cancelling is needed because the animators repeat forever. Clearing the list keeps it
	 * limited to animators that are still running.
	 */
	private void cancelRequestingVideoDotAnimators() {
		for (ValueAnimator animator : requestingVideoDotAnimators) {
			animator.cancel();
		}
		requestingVideoDotAnimators.clear();
	}

	/**
	 * Flips the front-camera flag, then rebinds the current local texture with the new camera
	 * index. Any failure, such as a missing texture or session, ends the call and shows the
	 * camera-unavailable error.
	 */
	private void switchCamera() {
		Log.add(TAG, ": switchCamera");
		try {
			Log.add(TAG, ": switchCamera: wasFrontCamera=", videoCallEnhancedController.isFrontCamera());
			videoCallEnhancedController.setFrontCamera(!videoCallEnhancedController.isFrontCamera());
			// Reuses the local view's existing texture, so the preview keeps its place while the
			// source camera changes.
			Surface surface = new Surface(videoLocalView.getSurfaceTexture());
			if (videoCallEnhancedController.isFrontCamera()) {
				VerizonSDK.getInstance().getVideoCameraManager().setVideoLocalSurface(surface, 1, videoCallEnhancedController.getVoiceSession().getSessionId());
			} else {
				VerizonSDK.getInstance().getVideoCameraManager().setVideoLocalSurface(surface, 0, videoCallEnhancedController.getVoiceSession().getSessionId());
			}
			Log.add(TAG, ": switchCamera: isFrontCamera=", videoCallEnhancedController.isFrontCamera());
		} catch (Throwable t) {
			Log.printStackTrace(t);
			terminateCallAndShowError(R.string.video_call_fullscreen_camera_unavailable);
		}
	}

	/**
	 * Ends the call through the controller and shows an alert with the given string resource as
	 * the message.
	 */
	private void terminateCallAndShowError(int resid) {
		videoCallEnhancedController.endCall(false);
		DialogUtils.showSimpleAlert(getActivity(), getString(R.string.dialog_error), getString(resid), true);
	}

	/**
	 * Resumes sending local video only when the call is active, video is receive-only and neither
	 * side holds the call. Every other case removes local video. The button's selected state means
	 * local video is off. Example: during send-receive the else branch runs and removeVideo stops
	 * the outgoing stream. A null session throws, and onClick catches it.
	 */
	@SuppressLint ("MissingPermission") private void toggleLocalVideo() {
		final MMtelSession voiceSession = videoCallEnhancedController.getVoiceSession();
		final CallMediaType mediaDirection = videoCallEnhancedController.getVideoType();
		final CallState state = voiceSession.getState();
		final boolean isRemoteOnHold = VerizonSDK.getInstance().getTelephonyManager().isRemoteCallOnHold(voiceSession.getSessionId());
		final boolean isCallOnHold = VerizonSDK.getInstance().getTelephonyManager().isCallOnHold(voiceSession.getSessionId());
		Log.add(TAG, ": toggleLocalVideo: state=", state, ", mediaDirection=", mediaDirection, ", isCallOnHold=", isCallOnHold, ", isRemoteOnHold=", isRemoteOnHold,
				", videoType=", videoCallEnhancedController.getVideoType());
		// Receive-only while active and unheld is the only case in which sending can be added
		// back.
		if ((state == CallState.STATE_ACTIVE) && (mediaDirection == CallMediaType.MEDIA_RECEIVE_ONLY) && !isCallOnHold && !isRemoteOnHold) {
			removeVideoButton.setSelected(false);
			videoLocalView.setVisibility(View.VISIBLE);
			Surface surface = new Surface(videoLocalView.getSurfaceTexture());
			if (videoCallEnhancedController.isFrontCamera()) {
				VerizonSDK.getInstance().getVideoCameraManager().setVideoLocalSurface(surface, 1, videoCallEnhancedController.getVoiceSession().getSessionId());
			} else {
				VerizonSDK.getInstance().getVideoCameraManager().setVideoLocalSurface(surface, 0, videoCallEnhancedController.getVoiceSession().getSessionId());
			}
		} else {
			removeVideoButton.setSelected(true);
			removeVideo();
		}
	}

	/**
	 * Hides the video call activity
	 */
	public void finish() {
		Log.add(TAG, ": finish");
		if (getActivity() instanceof VideoCallActivity) {
			((VideoCallActivity) getActivity()).hide(true);
		}
	}

	/**
	 * Builds picture-in-picture parameters from the stream on screen: the remote stream when
	 * receiving or when an offer has been received, otherwise the local camera. It returns null
	 * while that resolution is still unknown. The ratio is always short side over long side, so
	 * the window is portrait. Example: 640x480 gives 480/640, which is 3:4. The source hint is the
	 * chosen view's bounds.
	 */
	@RequiresApi(api = Build.VERSION_CODES.O) public PictureInPictureParams getPictureInPictureModeParams() {
		CallMediaType videoType = videoCallEnhancedController.getVideoType();
		CallState callState = videoCallEnhancedController.getVoiceSession() != null ? videoCallEnhancedController.getVoiceSession().getState() : CallState.STATE_NONE;
		// An offer that has been received counts as receiving, so the window follows the remote
		// view during that state.
		boolean isReceiving = (videoType != null && videoType.isReceiving()) || callState == CallState.STATE_ACTIVE_VIDEO_OFFER_RECEIVED;
		Log.add(TAG, ": getPictureInPictureModeParams: isReceiving=", isReceiving);

		Rational aspectRatio;
		Rect sourceRect;
		PictureInPictureParams.Builder pictureInPictureParams = new PictureInPictureParams.Builder();

		if (isReceiving) {
			// Use remote size
			Size size = VerizonSDK.getInstance().getVideoCameraManager().getVideoRemoteResolution();
			Log.add(TAG, ": getPictureInPictureModeParams: size=" + size);
			if (size == null) {
				return null;
			}
			// Square sizes take the else branch, which gives a 1:1 ratio.
			if (size.getHeight() > size.getWidth()) {
				aspectRatio = new Rational(size.getWidth(), size.getHeight());
			} else {
				// Rotate aspect ratio
				aspectRatio = new Rational(size.getHeight(), size.getWidth());
			}
			sourceRect = new Rect(videoRemoteView.getLeft(), videoRemoteView.getTop(), videoRemoteView.getRight(), videoRemoteView.getBottom());
			Log.add(TAG, ": getPictureInPictureModeParams: rect=" + sourceRect);
		} else {
			// Use local camera size
			Size size = VerizonSDK.getInstance().getVideoCameraManager().getVideoLocalCameraResolution();
			Log.add(TAG, ": getPictureInPictureModeParams: size=" + size);
			if (size == null) {
				return null;
			}
			if (size.getHeight() > size.getWidth()) {
				aspectRatio = new Rational(size.getWidth(), size.getHeight());
			} else {
				// Rotate aspect ratio
				aspectRatio = new Rational(size.getHeight(), size.getWidth());
			}
			sourceRect = new Rect(videoLocalView.getLeft(), videoLocalView.getTop(), videoLocalView.getRight(), videoLocalView.getBottom());
			Log.add(TAG, ": getPictureInPictureModeParams: rect=" + sourceRect);
		}

		// The builder setters return the builder, so the parameters are chained into one build
		// call.
		return pictureInPictureParams.setAspectRatio(aspectRatio).setSourceRectHint(sourceRect).build();
	}

	/**
	 * Sizes the local preview from a fixed 640x480 source so its long side equals the mini-view
	 * maximum. smallSide = 480 * maxSide / 640. Example: maxSide 400 gives 300, so the view is
	 * 300x400 in portrait and 400x300 in landscape. The argument is only logged.
	 */
	public void handleOnVideoLocalSurfaceCreated(boolean isOrientationChanged) {
		Log.add(TAG, ": handleOnVideoLocalSurfaceCreated: onOrientationChange=" + isOrientationChanged);

		// FIXME: remove static reference to demo video size
		int[] size = new int[] {
				640, 480
		};

		int maxSide = getResources().getDimensionPixelSize(R.dimen.video_portrait_mini_max_side);

		int activityOrientation = DeviceOrientationUtils.getDisplayRotation(getActivity());
		Log.add(TAG, ": handleOnVideoLocalSurfaceCreated: activityOrientation=", activityOrientation);

		int[] newSize = new int[2];
		// The multiplication happens before the division, so the integer result loses less
		// precision.
		int smallSide = (size[1] * maxSide) / size[0];
		// ROTATION_0 and ROTATION_180 are the portrait rotations; 90 and 270 take the landscape
		// branch.
		if ((activityOrientation == Surface.ROTATION_0) || (activityOrientation == Surface.ROTATION_180)) { // Portraits
			newSize[0] = smallSide;
			newSize[1] = maxSide;
		} else { // landscapes
			newSize[0] = maxSide;
			newSize[1] = smallSide;
		}

		ViewGroup.LayoutParams layoutParams = videoLocalView.getLayoutParams();
		layoutParams.width = newSize[0];
		layoutParams.height = newSize[1];
		videoLocalView.setLayoutParams(layoutParams);
	}

	/**
	 * Sizes the remote view from the screen metrics and a fixed 640x480 source. In portrait the
	 * height is width * 640 / 480; for example, width 1080 gives height 1440. In landscape the
	 * width becomes the screen height and the height becomes screenHeight * 480 / 640; for
	 * example, height 1080 gives 1080x810. The argument is only logged.
	 */
	public void handleOnVideoRemoteSurfaceCreated(boolean isOrientationChanged) {
		Log.add(TAG, ": handleOnVideoRemoteSurfaceCreated: onOrientationChange=" + isOrientationChanged);
		// FIXME Hardcoded remote resolution
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Activity activity = getActivity();
		// The metrics come from the activity's default display, so the sizes are real pixels for
		// the current rotation.
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int screenHeight = displayMetrics.heightPixels;
		int screenWidth = displayMetrics.widthPixels;
		Log.add(TAG, ": handleOnVideoRemoteSurfaceCreated: screenWidth=" + screenWidth, " screenHeight=", screenHeight);

		int activityOrientation = DeviceOrientationUtils.getDisplayRotation(getActivity());
		Log.add(TAG, ": handleOnVideoLocalSurfaceCreated: activityOrientation=", activityOrientation);

		int[] remoteVideoResolution = new int[] {
				640, 480
		};

		// Portrait cases
		if ((activityOrientation == Surface.ROTATION_0) || (activityOrientation == Surface.ROTATION_180)) {
			screenHeight = screenWidth * remoteVideoResolution[0] / remoteVideoResolution[1];
		} else { //landscape cases
			screenWidth = screenHeight;
			screenHeight = screenHeight * remoteVideoResolution[1] / remoteVideoResolution[0];
		}

		ViewGroup.LayoutParams layoutParams = videoRemoteView.getLayoutParams();
		layoutParams.width = screenWidth;
		layoutParams.height = screenHeight;
		videoRemoteView.setLayoutParams(layoutParams);
	}

	/**
	 * Empties the state text and makes it INVISIBLE, not GONE, so it keeps its layout space and
	 * margin.
	 */
	public void hideBottomBarStateText() {
		Log.add(TAG, ": hideBottomBarStateText");
		if (getActivity() != null) {
			getActivity().runOnUiThread(() -> {
				bottomVideoCallStateText.setText("");
				bottomVideoCallStateText.setVisibility(RelativeLayout.INVISIBLE);
			});
		}
	}

	// -------------------------------------------------------------------------
	// Fragment management
	// -------------------------------------------------------------------------

	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * refreshBluetoothButton also posts to the UI thread, so this outer post only adds one hop.
	 */
	@Override public void onAudioAvailabilityChanged(long availability) {
		Log.add(TAG, ": onAudioAvailabilityChanged: availability=" + availability);
		if (getActivity() != null) {
			getActivity().runOnUiThread(this::refreshBluetoothButton);
		}
	}

	@Override public void onAudioRouteChanged(AudioRoute audioRoute) {
		Log.add(TAG, ": onAudioRouteChanged: audioRoute=" + audioRoute);
		if (getActivity() != null) {
			getActivity().runOnUiThread(this::refreshBluetoothButton);
		}
	}

	/**
	 * SCO state changes are logged only; the button reacts to route and availability changes
	 * instead.
	 */
	@Override public void onBluetoothScoStateChanged(int previousState, int newState) {
		Log.add(TAG, ": onBluetoothScoStateChanged: previousState=" + previousState + ", newState=" + newState);
	}

	/**
	 * The controller updates its handover state first, then redraws the connectivity overlay, both
	 * on the UI thread.
	 */
	@Override public void onCallHandover(String callId, HandoverState status) {
		Log.add(TAG, ": onCallHandover: callId=", callId, " status=", status);
		getActivity().runOnUiThread(() -> {
			Log.add(TAG, ": onCallHandover: isInCallHandoverOrReconnecting=", VerizonSDK.getInstance().getCallHandoverManager().isInCallHandoverOrReconnecting());
			videoCallEnhancedController.handleOnCallHandover(status);
			videoCallEnhancedController.refreshConnectivityOverlay();
		});
	}

	/**
	 * Updates the duration only while the session is active or a video offer is pending, and it
	 * also refreshes the debug stats. Errors are logged so that one bad tick does not stop the
	 * chronometer.
	 */
	@Override public void onChronometerTick(ChronometerView chronometer) {
		try {
			if (videoCallEnhancedController != null) {
				if (videoCallEnhancedController.getVoiceSession() == null) {
					return;
				}
				if (videoCallEnhancedController.getVoiceSession().getState() == CallState.STATE_ACTIVE || videoCallEnhancedController.isOfferingVideo()) {
					char[] time = new char[8];
					// The elapsed time is (now - base) / 1000 seconds. A base of 0 or less, such
					// as the initial -1, counts as 0.
					int secondsPassed = (chronometer.getBase() > 0) ? ((int) (System.currentTimeMillis() - chronometer.getBase()) / 1000) : 0;

					StringUtils.createDurationText(secondsPassed, time);
					// For calls under 3600 s the first three characters of the 8-char buffer are
					// skipped. Example: 125 s gives offset 3, and updateDurationText shows the
					// last 5 characters.
					updateDurationText(time, (secondsPassed < 3600) ? 3 : 0);

					if (debugStatsLayout.getVisibility() == View.VISIBLE) {
						// Debug stats are pulled from the session on each tick, but only while
						// their panel is shown.
						debugStatsTextView.setText(videoCallEnhancedController.getVoiceSession().getDebugStats());
					}
				}
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}

	/**
	 * Routes every button and tap by view id. During a call handover, or while signed out, only
	 * the two end-call buttons react. Exceptions from any action are logged and swallowed.
	 */
	@Override public void onClick(View view) {
		try {
			int viewId = view.getId();
			if ((VerizonSDK.getInstance().getCallHandoverManager().isInCallHandover() || !VerizonSDK.getInstance().getClientManager().isSignedIn()) &&
					!(viewId == R.id.dialer_end_call_button_calling || viewId == R.id.dialer_end_call_button)) {
				Log.add(TAG, ": onClick: ignore all click on handover except for end call:");
				return;
			}
			if (viewId == R.id.dialer_end_call_button || viewId == R.id.dialer_end_call_button_calling) {
				endButtonClicked();
			} else if (viewId == R.id.video_call_root_view || viewId == R.id.video_remote_texture_view || viewId == R.id.video_local_texture_view) {
				onVideoTapped();
			} else if (viewId == R.id.videofs_share_button) {
				// in case of on HOLD, the button is going to be disabled, which wll prevent it from doing this action
				toggleLocalVideo();
			} else if (viewId == R.id.videofs_switch_cam_button || viewId == R.id.videofs_switch_cam_button_calling) {
				switchCamera();
			} else if (viewId == R.id.mute_button) {
				videoCallEnhancedController.onMuteButtonClicked(muteButton);
			} else if (viewId == R.id.mute_button_calling) {
				videoCallEnhancedController.onMuteButtonClicked(muteButtonCalling);
			} else if (viewId == R.id.bluetooth_btn_container) {
				onBlueToothActionClicked();
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}

	/**
	 * After rotation the camera manager gets the new display rotation, and both video views are
	 * resized with the rotation flag set.
	 */
	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.add(TAG, ": onConfigurationChanged: newConfig=" + newConfig);
		int activityOrientation = DeviceOrientationUtils.getDisplayRotation(getActivity());
		Log.add(TAG, ": onConfigurationChanged: activityOrientation=", activityOrientation);
		if (videoCallEnhancedController.getVoiceSession() != null) {
			VerizonSDK.getInstance().getVideoCameraManager().setActivityOrientation(activityOrientation, videoCallEnhancedController.getVoiceSession().getSessionId());
		}
		handleOnVideoLocalSurfaceCreated(true);
		handleOnVideoRemoteSurfaceCreated(true);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Order matters. initViews must come first because initControllers hands the handover views to
	 * the controller. The controller must exist before the texture views bind surfaces to its
	 * session. initContent comes last, since it reads the controller's offer state.
	 */
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.add(TAG, ": onCreateView");

		View view = inflater.inflate(R.layout.aa_video_call_enhanced_fragment, container, false);

		Bundle bundle = getArguments();
		initViews(view);
		// The pre-draw listener fires once after measurement, builds the animators from real
		// heights, then removes itself.
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override public boolean onPreDraw() {
				Log.add(TAG, ": onPreDraw");
				initAnimations();
				view.getViewTreeObserver().removeOnPreDrawListener(this);
				// Returning false cancels this one frame, so the first visible frame is drawn
				// after the animators exist.
				return false;
			}
		});
		initControllers(bundle);
		initVideoLocalTextureView();
		initVideoRemoteTextureView();
		initContent(bundle);

		return view;
	}

	/**
	 * Stops the infinite dot animations and releases the texture views. It also removes any
	 * pending auto-finish task, so it cannot touch the fragment after destruction.
	 */
	@Override public void onDestroy() {
		super.onDestroy();
		Log.add(TAG, ": onDestroy");
		cancelRequestingVideoDotAnimators();
		videoLocalView = null;
		videoRemoteView = null;
		if (autoFinishTask != null) {
			videoCallEnhancedController.getHandler().removeCallbacks(autoFinishTask);
			autoFinishTask = null;
		}
	}

	@Override public void onDialingCommandWaiting(String sipSessionID, String nextCommand) {
		Log.add(TAG, ": onDialingCommandWaiting: sessionId=" + sipSessionID + ", nextCommand=" + nextCommand);
	}

	// LinesAppearanceListener

	@Override public void onLinesAppearanceUpdated() {
		Log.add(TAG, ": onLinesAppearanceUpdated");
	}

	/**
	 * Receivers are always unregistered here. On devices that support picture-in-picture,
	 * listeners and video stay active so the small window keeps updating; onStop does the
	 * background handling for them instead.
	 */
	@Override public void onPause() {
		Log.add(TAG, ": onPause");
		super.onPause();
		videoCallEnhancedController.unregisterReceivers();
		boolean isPictureInPictureSupported = ApplicationUtils.hasPictureInPictureCapability(getContext());
		Log.add(TAG, ": onPause: hasPictureInPictureCapability=", isPictureInPictureSupported);
		if (!isPictureInPictureSupported) {
			onGoInBackGround();
		}
	}

	/**
	 * Registers receivers and SDK listeners, mirroring onGoInBackGround. It refreshes the video
	 * session once if leaving the screen set the flag, then restarts duration ticks and the signal
	 * icon.
	 */
	@Override public void onResume() {
		Log.add(TAG, ": onResume");
		super.onResume();

		try {
			videoCallEnhancedController.registerReceivers();
			if (OneTalkApp.isInitialized()) {
				VerizonSDK.getInstance().getLineAppearanceManager().addListener(this);
				VerizonSDK.getInstance().getTelephonyManager().addCallSessionListener(this);
				VerizonSDK.getInstance().getTelephonyManager().addVideoCallSessionListener(this);
				VerizonSDK.getInstance().getCallHandoverManager().addListener(this);
				VerizonSDK.getInstance().getAudioManager().addListener(this);
				OneTalkApp.getInstance().getNetworkSignalManager().addListener(this);
			}

			// The flag is cleared right after the refresh, so later resumes without a background
			// step do not refresh again.
			if (videoCallEnhancedController.forceRefreshOnResume()) {
				videoCallEnhancedController.refreshVideoSession();
				videoCallEnhancedController.setForceRefreshOnResume(false);
			}

			Log.add(TAG, ": onResume: videoType=", videoCallEnhancedController.getVideoType());

			chronometer.setOnChronometerTickListener(this);
			refreshNetworkQuality();
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}

	@Override public void onSessionStateChanged(String sipSessionId, CallProperties oldState, CallProperties newState) {
		// Session state handling lives in the controller, which calls back into the refresh
		// methods.
		videoCallEnhancedController.onSessionStateChanged(sipSessionId, oldState, newState);
	}

	@Override public void onSignalStrengthChanged(SignalStrength signalStrength) {
		Log.add(TAG, ": onSignalStrengthChanged: signalStrength=" + signalStrength);
		if (getActivity() != null) {
			// The listener may fire off the UI thread, so the icon update is posted to it.
			getActivity().runOnUiThread(() -> refreshNetworkQuality());
		}
	}

	/**
	 * Video calls default to the speaker unless Bluetooth is the route or a wired headset is
	 * plugged in; with a headset the earpiece route is chosen. With Bluetooth and no headset, the
	 * route is left unchanged.
	 */
	@Override public void onStart() {
		Log.add(TAG, ": onStart");
		super.onStart();
		if (videoCallEnhancedController.getAudioRoute() != AudioRoute.BLUETOOTH && !HeadsetPlugReceiver.isHeadsetPlugged()) {
			videoCallEnhancedController.activateSpeaker();
		} else if (HeadsetPlugReceiver.isHeadsetPlugged()) {
			videoCallEnhancedController.activateEarpiece();
		}
	}

	@Override public void onStop() {
		Log.add(TAG, ": onStop");
		// since onStart may activate the speaker, switch back to the earpiece on stop
		super.onStop();
		// A Bluetooth route is kept. Every other route goes back to the earpiece.
		if (videoCallEnhancedController.getAudioRoute() != AudioRoute.BLUETOOTH) {
			videoCallEnhancedController.activateEarpiece();
		}
		videoCallEnhancedController.unregisterReceivers();
		// Runs the background handling here even on devices that skipped it in onPause, then
		// dismisses any offer dialog.
		onGoInBackGround();
		hideIncomingVideoOfferDialog();
	}

	/**
	 * Callback called when the remote video was accepted
	 */
	@Override public void onVideoAccepted(String sessionId) {
		Log.add(TAG, ": onVideoAccepted: sessionId=", sessionId);

	}

	@Override public void onVideoAdded(String sessionId) {
		Log.add(TAG, ": onVideoAdded: sessionId=", sessionId);
	}

	/**
	 * Shows the controls with animation and restarts the 3 s auto-hide. Removing the pending
	 * runnable first means rapid taps push the hide back instead of stacking several hides.
	 */
	public void onVideoTapped() {
		Log.add(TAG, ": onVideoTapped");

		toggleVideoControlsVisibility(true, true);

		// Schedule auto-hide
		handler.removeCallbacks(hideBottomBarRunnable);
		handler.postDelayed(hideBottomBarRunnable, 3000);
	}

	@Override public void onVideoCallHealthChanged(String sessionId, int callHealth) {
		Log.add(TAG, ": onVideoCallHealthChanged: sessionId=", sessionId, " callHealth=", callHealth);
	}

	/**
	 * Every incoming video offer is accepted at once in both directions, without asking the user.
	 */
	@SuppressLint ("MissingPermission") @Override public void onVideoOffered(String sessionId) {
		Log.add(TAG, ": onVideoOffered: sessionId=", sessionId);
		VerizonSDK.getInstance().getTelephonyManager().acceptVideoOffer(sessionId, CallMediaType.MEDIA_SEND_RECEIVE);
	}

	/**
	 * Only rejections for the current session are handled. The rejected flag is set when the
	 * session still sends video or has none. Dot cleanup and the receive-only screen refresh run
	 * on the controller handler.
	 */
	@Override public void onVideoRejected(String sessionId) {
		Log.add(TAG, ": onVideoRejected: sessionId=", sessionId);
		if (videoCallEnhancedController.isCurrentSession(sessionId)) {
			MMtelSession session = VerizonSDK.getInstance().getTelephonyManager().getSessionWithId(sessionId);
			Log.add(TAG, ": onVideoRejected: session=", session);
			if (session != null) {
				CallMediaType videoMediaType = session.getVideoMediaType();
				Log.add(TAG, ": onVideoRejected: videoMediaType=", videoMediaType);
				// The media type is read before the post, and the lambda below uses that captured
				// value.
				if (videoMediaType.isSending() || videoMediaType.isNone()) {
					onVideoOfferRejected = true;
				}
				videoCallEnhancedController.getHandler().post(() -> {
					stopRequestingVideoDotsAnimation();
					if (videoMediaType == CallMediaType.MEDIA_RECEIVE_ONLY) {
						refreshScreenMode();
					}
				});
			}
		}
	}

	/**
	 * For the current session it first hides the video screen. If the call is still live with
	 * active audio and a display entry exists, it switches to the voice screen. The earpiece is
	 * used unless Bluetooth is the route, and the bundle depends on whether the video offer was
	 * rejected.
	 */
	@Override public void onVideoRemoved(String sessionId) {
		Log.add(TAG, ": onVideoRemoved: sessionId=", sessionId);
		if (videoCallEnhancedController.isCurrentSession(sessionId)) {
			videoCallEnhancedController.getHandler().post(() -> {
				finish();
				MMtelSession session = videoCallEnhancedController.getVoiceSession();
				Log.add(TAG, ": onVideoRemoved: voiceSession=", session);
				// A terminated session or null session stops here, so no voice screen is opened
				// for an ended call.
				if ((session != null) && (session.getState() != CallState.STATE_TERMINATED)) {
					CallMediaType videoMediaType = session.getVideoMediaType();
					CallMediaType audioMediaType = session.getAudioMediaType();
					Log.add(TAG, ": onVideoRemoved: videoMediaType=", videoMediaType, " audioMediaType=", audioMediaType);
					if (audioMediaType.isActive()) {
						DisplayRemoteCallerEntry displayRemoteCallerEntry = VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry();
						Log.add(TAG, ": onVideoRemoved: displayRemoteEntry=", displayRemoteCallerEntry);
						if (displayRemoteCallerEntry != null) {
							Log.add(TAG, ": onVideoRemoved: isVideoCallRejected=", onVideoOfferRejected);
							if (videoCallEnhancedController.getAudioRoute() != AudioRoute.BLUETOOTH) {
								videoCallEnhancedController.activateEarpiece();
							}
							Bundle bundle;
							if (onVideoOfferRejected) {
								bundle = VoiceCallFragment.getRejectedVideoOfferBundle(displayRemoteCallerEntry.contactPhoneEntry);
							} else {
								// The stop-sharing toast is posted on the main handler, so it can
								// be shown from whichever thread the controller handler uses.
								handler.post(() -> {
									Toast.makeText(getContext(), R.string.video_call_stop_sharing, Toast.LENGTH_LONG).show();
								});
								bundle = VoiceCallFragment.getBundle(displayRemoteCallerEntry.contactPhoneEntry);
							}
							// Opens the voice call UI with the chosen bundle, carrying the same
							// contact entry.
							CallHelper.showVoiceCall(getContext(), bundle);
						}
					}
				}
			});
		}
	}

	/**
	 * Refresh bluetooth button
	 */
	public void refreshBluetoothButton() {
		// Posts its work itself, so it can be called from any thread.
		getActivity().runOnUiThread(() -> {
			AudioRoute route = videoCallEnhancedController.getAudioRoute();
			Log.add(TAG, ": refreshAudioButtons: route=", route);
			// The button is enabled only with a foreground call and an available Bluetooth route.
			// Selected means audio is on Bluetooth, and unselected means speaker. Any other route
			// leaves the selection as it was.
			if (VerizonSDK.getInstance().getTelephonyManager().hasForegroundCall() && VerizonSDK.getInstance().getAudioManager().isAudioRouteAvailable(AudioRoute.BLUETOOTH)) {
				UICommons.setEnabled(bluetoothButton, true, true);
				if (route == AudioRoute.SPEAKER) {
					bluetoothButton.setSelected(false);
				} else if (route == AudioRoute.BLUETOOTH) {
					bluetoothButton.setSelected(true);
				}
			} else {
				// When Bluetooth cannot be used, the button is cleared and disabled, so a stale
				// selection is never shown.
				bluetoothButton.setSelected(false);
				UICommons.setEnabled(bluetoothButton, false, true);
			}
		});
	}

	/**
	 * Refresh display name
	 *
	 * @param contactEntry
	 *            the entry of the caller
	 */
	public void refreshDisplayName(final ContactPhoneEntry contactEntry) {
		Log.add(TAG, ": refreshDisplayName: contactPhoneEntry=" + contactEntry);
		// Posted to the UI thread because initContent and controller callbacks may call it from
		// elsewhere.
		getActivity().runOnUiThread(() -> {
			if (null != contactEntry) {
				destinationNumber.setText(contactEntry.getDisplayNameToShow());

				// The network number is shown only for callers that are not in the contacts
				// (contactId 0 or less), whose shown name differs from the shown number, and that
				// are not a conference, voicemail, call park or group call park.
				if ((contactEntry.contactId <= 0) && !contactEntry.getDisplayNameToShow().equals(contactEntry.getPhoneNumberToShow())
						&& !contactEntry.isConference(getContext())
						&& !contactEntry.isVoiceMail(getContext(), VerizonSDK.getInstance().getClientManager().getLocalNormalizedPhoneNumber())
						&& !contactEntry.isCallPark() && !contactEntry.isGroupCallPark()) {
					callerNetworkNumber.setVisibility(View.VISIBLE);
					callerNetworkNumber.setText(contactEntry.getPhoneNumberToShow());
				} else {
					callerNetworkNumber.setVisibility(View.GONE);
				}
				// An empty number label falls back to the unknown string.
				if (!TextUtils.isEmpty(contactEntry.numberLabel)) {
					destinationPhoneType.setText(contactEntry.numberLabel);
				} else {
					destinationPhoneType.setText(getActivity().getString(R.string.unknown_str));
				}
			} else {
				destinationNumber.setText("Error");
			}
		});
	}

	/**
	 * Both mute buttons, in the calling bar and in the active bar, show the controller's current
	 * mute state.
	 */
	public void refreshMutedButtonState() {
		Log.add(TAG, ": refreshMutedButtonState");
		muteButtonCalling.setSelected(videoCallEnhancedController.isMuted());
		muteButton.setSelected(videoCallEnhancedController.isMuted());
	}

	/**
	 * The picture-in-picture flag is only logged here. refreshScreenMode reads it again itself.
	 */
	public void refreshPictureInPictureMode() {
		Log.add(TAG, ": refreshPictureInPictureMode");
		boolean isInPictureInPictureMode = ApplicationUtils.isInPictureInPictureMode(getActivity());
		Log.add(TAG, ": refreshPictureInPictureMode: isInPictureInPictureMode=", isInPictureInPictureMode);
		refreshState();
		refreshScreenMode();
	}

	/**
	 * Derives the call flags, then lays out the screen on the UI thread. "Pending" means calling
	 * or ringing, and a received offer counts as both sending and receiving. In picture-in-picture
	 * it hides the header and controls without animation and shows a single video. Otherwise it
	 * sets the header, controls, both videos and the bar mode. Exceptions are logged.
	 */
	public void refreshScreenMode() {
		Log.add(TAG, ": refreshScreenMode");

		try {
			CallMediaType videoType = videoCallEnhancedController.getVideoType();
			CallState callState = videoCallEnhancedController.getVoiceSession() != null ? videoCallEnhancedController.getVoiceSession().getState() : CallState.STATE_NONE;
			boolean isCalling = videoCallEnhancedController.isCalling();
			boolean isRinging = videoCallEnhancedController.isRinging();
			boolean isIncoming = (videoCallEnhancedController.getVoiceSession() != null && videoCallEnhancedController.getVoiceSession().isIncoming());
			boolean isShowingPendingView = isCalling || isRinging;
			// A null video type counts as neither sending nor receiving, unless an offer has been
			// received.
			boolean isSending = (videoType != null && videoType.isSending()) || callState == CallState.STATE_ACTIVE_VIDEO_OFFER_RECEIVED;
			boolean isReceiving = (videoType != null && videoType.isReceiving()) || callState == CallState.STATE_ACTIVE_VIDEO_OFFER_RECEIVED;
			boolean isInactive = (videoCallEnhancedController.getVideoType() == CallMediaType.MEDIA_INACTIVE);
			Log.add(TAG, ": refreshScreenMode: callState=", callState, ", isSending=", isSending, ", isReceiving=", isReceiving, ", isInactive=", isInactive,
					", isShowingPending=", isShowingPendingView, ", isCalling=", isCalling, ", isRinging=", isRinging, ", isIncoming=", isIncoming, ", callMediaType=", videoType);

			final boolean inPictureInPictureMode = ApplicationUtils.isInPictureInPictureMode(getActivity());
			Log.add(TAG, ": refreshScreenMode: isInPictureInPictureMode=", inPictureInPictureMode);
			if (getActivity() != null) {
				getActivity().runOnUiThread(() -> {
					// Incoming calls show the connecting text and outgoing calls show the calling
					// text. The header's visibility is decided below.
					mainTextHeader.setText((isIncoming ? R.string.video_call_fullscreen_connecting1 : R.string.dialer_incall_calling_text));

					if (inPictureInPictureMode) {
						mainTextHeader.setVisibility(View.GONE);
						toggleVideoControlsVisibility(false, false);

						// Only one video fits in the small window: remote when video is inactive
						// or received with no call pending, otherwise local while sending or
						// pending.
						if (isInactive || (isReceiving && !isShowingPendingView)) { // receiving only
							videoRemoteView.setVisibility(View.VISIBLE);
							videoLocalView.setVisibility(View.GONE);
						} else if (isSending || isShowingPendingView) { // send only or pending
							videoRemoteView.setVisibility(View.GONE);
							videoLocalView.setVisibility(View.VISIBLE);
						}
					} else {
						// Main text header visibility
						if (isShowingPendingView || callState == CallState.STATE_TERMINATED || callState == CallState.STATE_EARLY_MEDIA) {
							mainTextHeader.setVisibility(View.VISIBLE);
						} else {
							mainTextHeader.setVisibility(View.GONE);
						}

						// Once nothing is pending, the controls, both separators and the HD
						// indicator are shown.
						if (!isShowingPendingView) {
							toggleVideoControlsVisibility(true, true);
							if (getView() != null) {
								getView().findViewById(R.id.dialer_call_duration_sep).setVisibility(View.VISIBLE);
								getView().findViewById(R.id.call_quality_type_sep).setVisibility(View.VISIBLE);
							}
							hdIndicator.setVisibility(View.VISIBLE);
						}

						if (!isInactive) {
							// The local preview follows the sending state. The selected
							// remove-video button marks local video as off.
							if (isSending || isShowingPendingView) {
								removeVideoButton.setSelected(false);
								videoLocalView.setVisibility(View.VISIBLE);
							} else {
								removeVideoButton.setSelected(true);
								videoLocalView.setVisibility(View.GONE);
							}

							// Remote video appears only when it is received and nothing is
							// pending. Showing it also re-arms the 3 s auto-hide.
							if (isReceiving && !isShowingPendingView) {
								videoRemoteView.setVisibility(View.VISIBLE);
								handler.removeCallbacks(hideBottomBarRunnable);
								handler.postDelayed(hideBottomBarRunnable, 3000);
							} else {
								// INVISIBLE rather than GONE keeps the remote view's layout space.
								videoRemoteView.setVisibility(View.INVISIBLE);
							}
							// The switch-camera button is only made visible here. It is not hidden
							// when the device has one camera.
							if (videoCallEnhancedController.hasTwoCamera()) {
								switchCameraButton.setVisibility(View.VISIBLE);
							}
						} else {
							// Inactive media still shows the remote view and re-arms the
							// auto-hide.
							videoRemoteView.setVisibility(View.VISIBLE);
                            handler.removeCallbacks(hideBottomBarRunnable);
                            handler.postDelayed(hideBottomBarRunnable, 3000);
						}
						// Picks the calling or active bottom bar for the current controller state.
						toggleBottomBarModes();
					}
				});
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}

	/**
	 * Refresh screen mode with a 100 ms delay to filter mode changes
	 */
	public void scheduleRefreshScreenMode() {
		Log.add(TAG, ": scheduleRefreshScreenMode");
		// Dropping any pending refresh first means a burst of calls within 100 ms causes a single
		// refresh.
		handlerRefreshScreen.removeCallbacksAndMessages(null);
		handlerRefreshScreen.postDelayed(() -> refreshScreenMode(), 100);
	}

	/**
	 * Refresh state with a 100 ms delay to filter state changes
	 */
	public void scheduleRefreshState() {
		Log.add(TAG, ": scheduleRefreshState");
		// The same debounce as the screen mode refresh, on its own handler, so the two do not
		// cancel each other.
		handlerRefreshState.removeCallbacksAndMessages(null);
		handlerRefreshState.postDelayed(() -> refreshState(), 100);
	}

	/**
	 * Not posted to the UI thread, so callers must already be on it.
	 */
	public void setMainHeaderText(String text) {
		mainTextHeader.setText(text);
	}

	/**
	 * Posted to the UI thread, the counterpart of hideBottomBarStateText.
	 */
	public void showBottomBarStateText(String text) {
		Log.add(TAG, ": showBottomBarStateText");
		if (getActivity() != null) {
			getActivity().runOnUiThread(() -> {
				bottomVideoCallStateText.setText(text);
				bottomVideoCallStateText.setVisibility(RelativeLayout.VISIBLE);
			});
		}
	}

	/**
	 * Freezes the screen for an ended call. It disables the controls, closes both dialogs and may
	 * show the reason, then closes the screen after a delay. The one-shot guard only holds after
	 * an auto-finish call, because autoFinishTask is set only when autoFinish is true.
	 */
	public void showVideoTerminatedUI(final String reason, boolean autoFinish, final long delayClose) {
		Log.addLog(TAG, ": showVideoTerminatedUI: autoFinish: ", autoFinish, ", delayClose=", delayClose);
		if (autoFinishTask == null) {
			// show the status text only if the main header is hidden
			if (mainTextHeader.getVisibility() != View.VISIBLE) {
				statusTextView.setVisibility(View.VISIBLE);
			}
			// Fade is removed and the end buttons are disabled, so the final state is shown
			// without overlays.
			fadeBackground.setVisibility(View.GONE);
			endCallButton.setEnabled(false);
			endCallButtonCalling.setEnabled(false);

			if (videoLocalView.getVisibility() == View.VISIBLE) {
				videoLocalView.setVisibility(View.GONE);
			}

			// from now on the end button only closes the screen
			isCallTerminated = true;
			UICommons.setEnabled(muteButton, false, true);
			UICommons.setEnabled(switchCameraButton, false, true);
			UICommons.setEnabled(removeVideoButton, false, true);
			hideRemoveVideoDialog();
			hideIncomingVideoOfferDialog();

			// && binds tighter than ||, so the reason is shown for "no answer" in any case, or for
			// "ended" only if active video was never reached. Example: a call hung up while still
			// ringing shows "ended".
			if (reason.equalsIgnoreCase(getString(R.string.video_call_fullscreen_no_answer)) || !isInVideoCall && reason.equalsIgnoreCase(getString(R.string.video_call_fullscreen_ended))) {
				// show the reason in whichever text view is visible
				if (mainTextHeader.getVisibility() != View.VISIBLE) {
					statusTextView.setText(reason);
				} else {
					mainTextHeader.setText(reason);
				}
				Log.add("VideoCallFragment : showVideoTerminatedUI showNoAnswerLayer result=", false);
			}

			// With autoFinish set, the controller's AutoFinishTask runs after delayClose ms.
			// Otherwise the activity is hidden after a fixed 1000 ms.
			if (autoFinish) {
				autoFinishTask = new VideoCallEnhancedController.AutoFinishTask(this);
				videoCallEnhancedController.getHandler().postDelayed(autoFinishTask, delayClose);
			} else {
				videoCallEnhancedController.getHandler().postDelayed(new Runnable() {
					@Override public void run() {
						if (getActivity() instanceof VideoCallActivity) {
							((VideoCallActivity) getActivity()).hide(true);
						}
					}
				}, 1000);
			}
		}
	}

	/**
	 * Hides the waiting dots and stops their infinite animators. It then re-arms the 3 s
	 * auto-hide, which was blocked while the offer was pending.
	 */
	public void stopRequestingVideoDotsAnimation() {
		Log.add(TAG, ": stopRequestingVideoDotsAnimation");
		requestingVideoLayout.setVisibility(View.GONE);
		cancelRequestingVideoDotAnimators();

		// Schedule auto-hide
		handler.removeCallbacks(hideBottomBarRunnable);
		handler.postDelayed(hideBottomBarRunnable, 3000);
	}

	/**
	 * Both branches show the controls. The calling bar appears while calling or offering video,
	 * and the active bar otherwise. The mute buttons are then synced, since the newly shown bar
	 * has its own.
	 */
	public void toggleBottomBarModes() {
		Log.add(TAG, ": toggleBottomBarModes");
		if (videoCallEnhancedController.isCalling() || videoCallEnhancedController.isOfferingVideo()) {
			toggleVideoControlsVisibility(true, true);
			bottomBarCalling.setVisibility(View.VISIBLE);
			bottomBarActive.setVisibility(View.GONE);
		} else {
			toggleVideoControlsVisibility(true, true);
			bottomBarActive.setVisibility(View.VISIBLE);
			bottomBarCalling.setVisibility(View.GONE);
		}

		refreshMutedButtonState();
	}

	/**
	 * Toggle controls visibility and animate the behavior
	 *
	 * @param isVisible true to show controls, false to hide them
	 */
	public void toggleVideoControlsVisibility(final boolean isVisible, final boolean animate) {
		Log.add(TAG, ": toggleVideoControlsVisibility: isVisible=" + isVisible + ", withAnim=" + animate);
		// Hiding is refused once the session is terminated, so the end button stays reachable.
		if (!isVisible && videoCallEnhancedController.getVoiceSession() != null && videoCallEnhancedController.getVoiceSession().getState() == CallState.STATE_TERMINATED) {
			Log.add(TAG, ": toggleVideoControlsVisibility: ignore since we need to keep visible when state terminated");
			return;
		}

		if (getActivity() != null) {
			getActivity().runOnUiThread(() -> {
				if (animate) {
					// While an animation runs, the request is dropped, including the update of
					// isControlsAreaVisible.
					if (!isAnimatingInfoContainer) {
						isControlsAreaVisible = isVisible;
						if (isVisible) {
							// A show only starts from GONE and a hide only from VISIBLE, so
							// repeated requests in the same direction do nothing.
							if (bottomBarLayoutContainer.getVisibility() == View.GONE) {
								isAnimatingInfoContainer = true;
								showButtonsAnimator.start();
							}
						} else {
							if (bottomBarLayoutContainer.getVisibility() == View.VISIBLE) {
								isAnimatingInfoContainer = true;
								hideButtonsAnimator.start();
							}
						}
					}
				} else {
					// The immediate path is used in picture-in-picture. It sets visibility and the
					// state-text margin directly, to the end values of the animated path.
					isControlsAreaVisible = isVisible;

					RelativeLayout.LayoutParams layoutParams;
					if (isVisible) {
						bottomBarLayoutContainer.setVisibility(View.VISIBLE);
						topGradient.setVisibility(View.VISIBLE);
						bottomGradient.setVisibility(View.VISIBLE);
						topInfoContainer.setVisibility(View.VISIBLE);
						layoutParams = (RelativeLayout.LayoutParams) bottomVideoCallStateText.getLayoutParams();
						layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.video_call_bottom_bar_state_text_margin));
					} else {
						bottomBarLayoutContainer.setVisibility(View.GONE);
						topGradient.setVisibility(View.GONE);
						bottomGradient.setVisibility(View.GONE);
						topInfoContainer.setVisibility(View.GONE);
						layoutParams = (RelativeLayout.LayoutParams) bottomVideoCallStateText.getLayoutParams();
						layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.video_call_bottom_bar_state_text_margin_bottom));
					}
					bottomVideoCallStateText.requestLayout();
				}
			});
		}
	}

	/**
	 * Shows the characters of the time buffer from offset to the end. Example: offset 3 of an
	 * 8-char buffer shows 5 characters. Nothing is updated once the voice session is gone or the
	 * fragment is detached.
	 */
	public void updateDurationText(char[] time, int offset) {
		if (videoCallEnhancedController.getVoiceSession() == null) {
			Log.add(TAG, ": updateDurationText: voice session null");
			return;
		}

		if (getActivity() != null) {
			// show only the part of the buffer starting at offset
			int length = time.length - offset;
			// update shown value
			callDurationView.setVisibility(View.VISIBLE);
			callDurationView.setText(time, offset, length);
		}
	}
}
