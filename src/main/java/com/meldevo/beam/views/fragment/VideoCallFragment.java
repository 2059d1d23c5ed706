/*
 * Runs the full-screen video call screen. It inflates the layout and wires the views, then builds
 * a VideoCallController from the launch Bundle and lets the controller carry out the requested
 * action. It also registers the local and remote texture views with the SDK camera manager under
 * one random per-instance id. Callbacks from the SDK for session state, video offers, rejects and
 * removals, handover, audio routes, signal and camera switching are moved onto the UI thread
 * through runOnUiThread or handlers before they touch views. refreshCallState and
 * refreshScreenMode read the session state and video media direction and choose which views and
 * buttons to show, and the control bars hide on a shared 3-second timer. Listeners are added in
 * onResume and removed in onStop through onGoInBackGround, which may also put the video on hold.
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
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Rational;
import android.util.Size;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.meldevo.beam.R;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.controllers.NetworkSignalManager;
import com.meldevo.beam.controllers.VideoCallController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.model.SignalStrength;
import com.meldevo.beam.models.DisplayRemoteCallerEntry;
import com.meldevo.beam.utils.CallHelper;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.viewhelper.AnimatedDotsView;
import com.meldevo.beam.viewhelper.AnimationHelper;
import com.meldevo.beam.viewhelper.ChronometerView;
import com.meldevo.beam.views.activity.VideoCallActivity;
import com.meldevo.enhancedtextureview.view.EnhancedTextureView;
import com.meldevo.ndk.sal.opensl.AudioRoute;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.sdk.managers.media.CameraSwitchAvailabilityListener;
import com.meldevo.utils.ApplicationUtils;
import com.meldevo.utils.DeviceOrientationUtils;
import com.meldevo.utils.DialogUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.StringUtils;
import com.meldevo.videorenderlibrary.constant.FrameFittingStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import oblafen.UriFormat;
import oblafen.audio.AudioManagerListener;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.lines.LinesAppearanceListener;
import oblafen.media.VideoCameraService;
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
 * Acts as the listener for the chronometer, for view clicks and for several SDK managers at once.
 * onResume adds it to the managers and onGoInBackGround removes it, so callbacks reach it only
 * between those two points. Most callbacks change views, so they post to the UI thread before
 * doing so.
 */
@SuppressWarnings("unused")
public class VideoCallFragment extends OblafenFragment implements ChronometerView.OnChronometerTickListener, View.OnClickListener, LinesAppearanceListener,
                                                                VideoCallSessionListener, CallHandoverListener, AudioManagerListener,
                                                                CallSessionListener,
                                                                NetworkSignalManager.NetworkSignalListener,
                                                                CameraSwitchAvailabilityListener {

    public static final String TAG = "VideoCallFragment";
    /**
     * Key for the Serializable ContactPhoneEntry in the argument Bundle. getBundle writes it, and
     * both initControllers and initContent read it back.
     */
    public static final String VIDEO_CALL_CONTACT_ENTRY_KEY = "dialerIncallContactEntryKey";
    public static final int AUTO_CLOSE_DELAY = 2500;
    public static final long AUTO_CLOSE_NO_ANSWER_DELAY = 2500;

    /**
     * When true in the Bundle, initContent hides the hosting VideoCallActivity with hide(false)
     * right after setup.
     */
    public static final String EXTRA_IS_TERMINATED = "EXTRA_IS_TERMINATED";

    /**
     * The static factories below set these action flags. The whole Bundle is then passed to
     * VideoCallController.initBundle before performAction runs.
     */
    public static final String EXTRA_ACCEPT_SESSION = "EXTRA_ACCEPT_SESSION";
    public static final String EXTRA_CREATE_SESSION = "EXTRA_CREATE_SESSION";

    public static final String EXTRA_UNHOLD_SESSION = "EXTRA_UNHOLD_SESSION";
    public static final String EXTRA_UNHOLD_VIDEO = "EXTRA_UNHOLD_VIDEO";
    public static final String EXTRA_ACCEPT_VIDEO_OFFER = "EXTRA_ACCEPT_VIDEO_OFFER";
    public static final String EXTRA_OFFER_VIDEO = "EXTRA_OFFER_VIDEO";

    /**
     * Holds the current local line's session id, read from the SDK's line appearance manager at
     * the moment the Bundle is built, not when the fragment starts.
     */
    public static final String EXTRA_CURRENT_VIDEO_SESSION_ID = "EXTRA_CURRENT_VIDEO_SESSION_ID";

    public static final String EXTRA_SAVED_INSTANCE_BUNDLE = "EXTRA_SAVED_INSTANCE_BUNDLE";

    /**
     * Chooses how setVideoLocalMode lays out the local preview: small overlaid on the remote
     * video, or filling the screen.
     */
    public enum LOCAL_VIDEO_MODE {
        SMALL_SIZE_MODE,
        FULL_SIZE_MODE
    }

    /**
     * Generated once per fragment instance. The same id goes with both the local and the remote
     * texture view when they are registered with the camera manager.
     */
    private final String SURFACE_UNIQUE_ID = UUID.randomUUID().toString();

    private TextView destinationNumber;
    private ImageView networkQualityImageView;
    private ChronometerView chronometer;

    private TextView callerNetworkNumber;
    private TextView mainTextHeader;
    private TextView statusTextView;
    private EnhancedTextureView videoLocalView;
    private TextureView videoRemoteView;
    private TextView hdIndicator;

    private TextView destinationPhoneType;

    /**
     * Made visible by refreshCallState while the remote side holds the call or pauses its video,
     * and hidden again when remote video resumes or the call ends.
     */
    private View fadeBackground;
    /**
     * Owned by the controller after initControllers passes it in through setCallHandoverViews,
     * together with animatedDotsView.
     */
    private View callHandoverOverlayLayout;

    /**
     * Shown only when the CALL_DEBUG_STATS_ENABLED preference is true. While it is visible, each
     * chronometer tick replaces the text with the session's debug stats.
     */
    private View debugStatsLayout;
    private TextView debugStatsTextView;

    private AnimatedDotsView animatedDotsView;
    private TextView callDurationView;
    /**
     * Its bottom margin moves between two dimension values together with the control bars, so the
     * text stays just above the bar whether or not the bar is shown.
     */
    private TextView bottomVideoCallStateText;
    /**
     * Its visibility is the signal toggleVideoControlsVisibility checks: an animated show starts
     * only when it is GONE, and an animated hide only when it is VISIBLE.
     */
    private View bottomBarLayoutContainer;
    private View bottomBarLayout;
    private View topInfoContainer;
    private View topGradient;
    private View bottomGradient;
    /**
     * Alternative bottom bars. toggleBottomBarModes shows exactly one of them: the active bar once
     * connected, the calling bar while dialing or offering video.
     */
    private View bottomBarActive;
    private View bottomBarCalling;

    /**
     * Each bar has its own end-call button and image. setActionEndCallBtnEnabled tints and fades
     * the image of whichever bar is visible.
     */
    private View endCallButtonCalling;
    private ImageView endCallButtonCallingImage;
    private View endCallButton;
    private ImageView endCallButtonImage;
    private View muteButton;
    private View removeVideoButton;
    private View switchCameraButton;
    private View bluetoothButton;
    private View muteButtonCalling;
    private View switchCameraButtonCalling;

    /**
     * The four dots pulse while a video offer is pending. The list holds their running animators
     * so they can be cancelled before a restart and in onDestroy.
     */
    private View requestingVideoLayout;
    private View[] requestingVideoDots;
    private final List<ValueAnimator> requestingVideoDotAnimators = new ArrayList<>();

    private VideoCallController videoCallController;

    /**
     * handler is bound to the main looper in initViews and serves UI delays and the hide timer.
     * The two refresh handlers are recreated by each initControllers call and are used only to
     * debounce the scheduled refreshes.
     */
    private Handler handler;
    private Handler handlerRefreshState;
    private Handler handlerRefreshScreen;

    /**
     * Set only when showVideoTerminatedUI schedules an auto finish. While it is non-null, later
     * calls to showVideoTerminatedUI do nothing, and onDestroy removes it from the controller's
     * handler.
     */
    private VideoCallController.AutoFinishTask autoFinishTask;

    private AlertDialog incomingVideoOfferDialog;
    private AlertDialog removeVideoDialog;
    /**
     * Set by onVideoRejected when local video was sending or absent. onVideoRemoved then opens the
     * voice screen with the rejected-offer Bundle instead of the plain one.
     */
    private boolean onVideoOfferRejected = false;
    /**
     * Becomes true the first time refreshCallState sees STATE_ACTIVE. showVideoTerminatedUI uses
     * it to decide whether an ended reason is worth showing.
     */
    private boolean isInVideoCall;
    /**
     * Set by showVideoTerminatedUI. After that, endButtonClicked closes the screen instead of
     * asking the controller to end the call again.
     */
    private boolean isCallTerminated = false;

    private boolean isControlsAreaVisible = true;

    /**
     * A separate flag from isCallTerminated. It changes only through setTerminated and is read
     * through isTerminated().
     */
    private boolean isTerminated = false;

    /**
     * Built once by initAnimations after the first layout pass and reused for every animated
     * toggle. isAnimatingInfoContainer blocks a new animated toggle until an end listener clears
     * it.
     */
    private AnimatorSet showButtonsAnimator;
    private AnimatorSet hideButtonsAnimator;
    private boolean isAnimatingInfoContainer = false;

    /**
     * Hides the preview while the texture is moved to the bottom-end corner, then shows it again
     * 250 ms later on the main handler. The null check covers onDestroy clearing the field within
     * that delay.
     */
    private void animateVideoLocalViewToBottom() {
        Log.add(TAG, ": animateVideoLocalViewToBottom");
        videoLocalView.setVisibility(View.GONE);

        videoLocalView.moveTextureView(Gravity.BOTTOM | Gravity.END, false);
        handler.postDelayed(() -> {
            if (videoLocalView != null) {
                videoLocalView.setVisibility(View.VISIBLE);
            }
        }, 250);
    }

    /**
     * Before termination a press asks the controller to end the call. After showVideoTerminatedUI
     * has run, the same press only closes the screen, because the call is already over.
     */
    private void endButtonClicked() {
        Log.add(TAG, ": endButtonClicked: isCallTerminated=", isCallTerminated);
        if (isCallTerminated) {
            finish();
        } else {
            videoCallController.endCall(true);
        }
    }

    /**
     * Builds a Bundle that tells the controller to accept an incoming session for the given
     * contact.
     */
    public static Bundle getAcceptSessionBundle(ContactPhoneEntry contactPhoneEntry) {
        Bundle bundle = getBundle(contactPhoneEntry);
        bundle.putBoolean(EXTRA_ACCEPT_SESSION, true);

        Log.add(TAG, ": getAcceptSessionBundle: bundle=", bundle);
        return bundle;
    }

    /**
     * Marks the Bundle to accept a pending video offer and records the current local line's
     * session id at the moment of the call.
     */
    public static Bundle getAcceptVideoOfferBundle(ContactPhoneEntry contactPhoneEntry) {
        Bundle bundle = getBundle(contactPhoneEntry);
        bundle.putBoolean(EXTRA_ACCEPT_VIDEO_OFFER, true);
        bundle.putString(EXTRA_CURRENT_VIDEO_SESSION_ID, VerizonSDK.getInstance().getLineAppearanceManager().getCurrentLocalLineSessionId());

        Log.add(TAG, ": getAcceptVideoOfferBundle: bundle=", bundle);
        return bundle;
    }

    /**
     * Shared base for the factories. It returns null for a null entry. If the entry has no
     * remoteUri, one is formatted from its shown phone number in call format and written back into
     * the caller's entry object. The entry is stored whole as a Serializable.
     */
    private static Bundle getBundle(ContactPhoneEntry contactPhoneEntry) {
        Log.add(TAG, ": getBundle: contactPhoneEntry=", contactPhoneEntry);
        if (contactPhoneEntry == null) {
            Log.add(TAG, ": getBundle: empty values, no bundle returned");
            return null;
        }

        if (contactPhoneEntry.remoteUri == null) {
            contactPhoneEntry.remoteUri = VerizonSDK.getInstance().getContactManager().formatUriFromPhoneNumber(contactPhoneEntry.getPhoneNumberToShow(), UriFormat.CALL);
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable(VIDEO_CALL_CONTACT_ENTRY_KEY, contactPhoneEntry);
        return bundle;
    }

    /**
     * Builds a Bundle that tells the controller to create a new outgoing video session.
     */
    public static Bundle getCreateBundle(ContactPhoneEntry contactPhoneEntry) {
        Bundle bundle = getBundle(contactPhoneEntry);
        bundle.putBoolean(EXTRA_CREATE_SESSION, true);

        Log.add(TAG, ": getCreateBundle: bundle=", bundle);
        return bundle;
    }

    /**
     * Marks the Bundle to offer video on the existing call and records the current local line's
     * session id.
     */
    public static Bundle getOfferVideoBundle(ContactPhoneEntry contactPhoneEntry) {
        Bundle bundle = getBundle(contactPhoneEntry);
        bundle.putBoolean(EXTRA_OFFER_VIDEO, true);
        bundle.putString(EXTRA_CURRENT_VIDEO_SESSION_ID, VerizonSDK.getInstance().getLineAppearanceManager().getCurrentLocalLineSessionId());

        Log.add(TAG, ": getOfferVideoBundle: bundle=", bundle);
        return bundle;
    }

    /**
     * Marks the Bundle to take the current session off hold, keyed by the current local line's
     * session id.
     */
    public static Bundle getUnholdSessionBundle(ContactPhoneEntry contactPhoneEntry) {
        Bundle bundle = getBundle(contactPhoneEntry);
        bundle.putBoolean(EXTRA_UNHOLD_SESSION, true);
        bundle.putString(EXTRA_CURRENT_VIDEO_SESSION_ID, VerizonSDK.getInstance().getLineAppearanceManager().getCurrentLocalLineSessionId());

        Log.add(TAG, ": getUnholdSessionBundle: bundle=", bundle);
        return bundle;
    }

    /**
     * Marks the Bundle to resume held video on the current session, keyed by the current local
     * line's session id.
     */
    public static Bundle getUnholdVideoBundle(ContactPhoneEntry contactPhoneEntry) {
        Bundle bundle = getBundle(contactPhoneEntry);
        bundle.putBoolean(EXTRA_UNHOLD_VIDEO, true);
        bundle.putString(EXTRA_CURRENT_VIDEO_SESSION_ID, VerizonSDK.getInstance().getLineAppearanceManager().getCurrentLocalLineSessionId());

        Log.add(TAG, ": getUnholdVideoBundle: bundle=", bundle);
        return bundle;
    }

    /**
     * Clearing the reference after dismissing makes repeated calls harmless; onStop,
     * refreshCallState and showVideoTerminatedUI all call this.
     */
    private void hideIncomingVideoOfferDialog() {
        if (incomingVideoOfferDialog != null) {
            incomingVideoOfferDialog.dismiss();
            incomingVideoOfferDialog = null;
        }
    }

    private void hideRemoveVideoDialog() {
        if (removeVideoDialog != null) {
            removeVideoDialog.dismiss();
            removeVideoDialog = null;
        }
    }

    /**
     * Reads measured heights, so it can only run after layout; onCreateView calls it from a
     * one-shot pre-draw listener. Each bar slides off screen by its own height. For example, a 200
     * px bottom bar shows by animating translationY from 200 to 0 over 350 ms and hides by going
     * back from 0 to 200. The show animators make views VISIBLE when they start, the hide
     * animators make them GONE when they end, and each position animator clears
     * isAnimatingInfoContainer when it finishes.
     */
    private void initAnimations() {
        int bottomBarLayoutHeight = bottomBarLayoutContainer.getMeasuredHeight();
        int topInfoContainerHeight = topInfoContainer.getMeasuredHeight();

        Log.add(TAG, ": initAnimations:"
                     + " bottomHeight=" + bottomBarLayoutHeight
                     + ", topHeight=" + topInfoContainerHeight);

        ObjectAnimator bottomBarContainerShow = ObjectAnimator.ofFloat(bottomBarLayoutContainer,
                                                                       "translationY", bottomBarLayoutHeight, 0);
        bottomBarContainerShow.setDuration(350);
        bottomBarContainerShow.setInterpolator(new DecelerateInterpolator());
        bottomBarContainerShow.addListener(new AnimationHelper.AnimatorListenerStub() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view must become VISIBLE as the show starts, because the hide animation left
                // it GONE and a GONE view would not draw while it slides in.
                bottomBarLayoutContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimatingInfoContainer = false;
            }
        });

        ObjectAnimator bottomBarContainerHide = ObjectAnimator.ofFloat(bottomBarLayoutContainer,
                                                                       "translationY", 0, bottomBarLayoutHeight);
        bottomBarContainerHide.setDuration(350);
        bottomBarContainerHide.setInterpolator(new DecelerateInterpolator());
        bottomBarContainerHide.addListener(new AnimationHelper.AnimatorListenerStub() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimatingInfoContainer = false;
                // Leaving the container GONE is what lets the next animated show pass the GONE
                // check in toggleVideoControlsVisibility.
                bottomBarLayoutContainer.setVisibility(View.GONE);
            }
        });

        // The top container moves up by its own height, hence the negative start value, so it
        // slides in from above the screen edge.
        ObjectAnimator topInfoContainerShow = ObjectAnimator.ofFloat(topInfoContainer,
                                                                     "translationY", -1.0f * topInfoContainerHeight, 0);
        topInfoContainerShow.setDuration(350);
        topInfoContainerShow.setInterpolator(new DecelerateInterpolator());
        topInfoContainerShow.addListener(new AnimationHelper.AnimatorListenerStub() {
            @Override
            public void onAnimationStart(Animator animation) {
                topInfoContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimatingInfoContainer = false;
            }
        });

        ObjectAnimator topInfoContainerHide = ObjectAnimator.ofFloat(topInfoContainer,
                                                                     "translationY", 0, -1.0f * topInfoContainerHeight);
        topInfoContainerHide.setDuration(350);
        topInfoContainerHide.setInterpolator(new DecelerateInterpolator());
        topInfoContainerHide.addListener(new AnimationHelper.AnimatorListenerStub() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimatingInfoContainer = false;
                topInfoContainer.setVisibility(View.GONE);
            }
        });

        // The gradients behind the bars fade in alongside them and become VISIBLE as the fade
        // starts.
        ObjectAnimator topGradientShow = ObjectAnimator.ofFloat(topGradient, "alpha", 0, 1);
        topGradientShow.setDuration(350);
        topGradientShow.setInterpolator(new DecelerateInterpolator());
        topGradientShow.addListener(new AnimationHelper.AnimatorListenerStub() {
            @Override
            public void onAnimationStart(Animator animation) {
                topGradient.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator bottomGradientShow = ObjectAnimator.ofFloat(bottomGradient, "alpha", 0, 1);
        bottomGradientShow.setDuration(350);
        bottomGradientShow.setInterpolator(new DecelerateInterpolator());
        bottomGradientShow.addListener(new AnimationHelper.AnimatorListenerStub() {
            @Override
            public void onAnimationStart(Animator animation) {
                bottomGradient.setVisibility(View.VISIBLE);
            }
        });

        // The gradient fade-outs end by setting their views GONE, so hidden gradients take no
        // layout space.
        ObjectAnimator topGradientHide = ObjectAnimator.ofFloat(topGradient, "alpha", 1, -1);
        topGradientHide.setDuration(350);
        topGradientHide.setInterpolator(new DecelerateInterpolator());
        topGradientHide.addListener(new AnimationHelper.AnimatorListenerStub() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                topGradient.setVisibility(View.GONE);
            }
        });

        ObjectAnimator bottomGradientHide = ObjectAnimator.ofFloat(bottomGradient, "alpha", 1, -1);
        bottomGradientHide.setDuration(350);
        bottomGradientHide.setInterpolator(new DecelerateInterpolator());
        bottomGradientHide.addListener(new AnimationHelper.AnimatorListenerStub() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bottomGradient.setVisibility(View.GONE);
            }
        });

        // Animates the state text's bottom margin from the margin_bottom dimension to the margin
        // dimension as the bar appears. Each frame writes the new margin and requests a layout,
        // because changing LayoutParams alone does not redraw.
        ValueAnimator valueAnimatorShow = ValueAnimator.ofInt(getResources().getDimensionPixelSize(R.dimen.video_call_bottom_bar_state_text_margin_bottom), getResources().getDimensionPixelSize(R.dimen.video_call_bottom_bar_state_text_margin));
        valueAnimatorShow.setDuration(350);
        valueAnimatorShow.setInterpolator(new DecelerateInterpolator());
        valueAnimatorShow.addUpdateListener(animation -> {
            ((RelativeLayout.LayoutParams) bottomVideoCallStateText.getLayoutParams()).setMargins(0, 0, 0, (Integer) animation.getAnimatedValue());
            bottomVideoCallStateText.requestLayout();
        });

        // The reverse margin animation runs with the hide set, taking the state text back down as
        // the bar leaves.
        ValueAnimator valueAnimatorHide = ValueAnimator.ofInt(getResources().getDimensionPixelSize(R.dimen.video_call_bottom_bar_state_text_margin), getResources().getDimensionPixelSize(R.dimen.video_call_bottom_bar_state_text_margin_bottom));
        valueAnimatorHide.setDuration(350);
        valueAnimatorHide.setInterpolator(new DecelerateInterpolator());
        valueAnimatorHide.addUpdateListener(animation -> {
            ((RelativeLayout.LayoutParams) bottomVideoCallStateText.getLayoutParams()).setMargins(0, 0, 0, (Integer) animation.getAnimatedValue());
            bottomVideoCallStateText.requestLayout();
        });

        // All parts of each set play together over the same 350 ms, so the bars, gradients and
        // state text move as one.
        showButtonsAnimator = new AnimatorSet();
        showButtonsAnimator.playTogether(valueAnimatorShow, topInfoContainerShow, bottomBarContainerShow, bottomGradientShow, topGradientShow);

        hideButtonsAnimator = new AnimatorSet();
        hideButtonsAnimator.playTogether(bottomBarContainerHide, valueAnimatorHide, topInfoContainerHide, bottomGradientHide, topGradientHide);
    }

    /**
     * Fills in the visible call details from the Bundle. It shows the contact's name and pushes
     * the contact's remote URI, or an empty string when there is no entry, into the SDK's display
     * caller entry. It starts the offer dots if the controller is already offering video and
     * applies the debug-stats preference. Any exception, including one from a null Bundle, is
     * logged and skips the rest of the setup.
     */
    private void initContent(Bundle bundle) {
        Log.add(TAG, ": initContent: bundle=" + bundle);

        try {
            String remoteUri = "";

            if (bundle.getSerializable(VIDEO_CALL_CONTACT_ENTRY_KEY) != null) {
                ContactPhoneEntry contactPhoneEntry = (ContactPhoneEntry) bundle.getSerializable(VIDEO_CALL_CONTACT_ENTRY_KEY);
                refreshDisplayName(contactPhoneEntry);
                remoteUri = contactPhoneEntry.remoteUri;

            } else {
                destinationNumber.setText("Error");
            }

            // Works on the display caller entry that initControllers stored just before, so this
            // method has to run after initControllers.
            VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().setRemoteSipUri(remoteUri);

            if (videoCallController.isOfferingVideo()) {
                startRequestingVideoDotsAnimation();
            }

            if (PreferencesController.getBooleanPreference(getContext(), "CALL_DEBUG_STATS_ENABLED", false)) {
                debugStatsLayout.setVisibility(View.VISIBLE);
            }

            // A Bundle flagged as already terminated hides the activity straight away with
            // hide(false).
            if (bundle.getBoolean(EXTRA_IS_TERMINATED) && getActivity() instanceof VideoCallActivity) {
                ((VideoCallActivity) getActivity()).hide(false);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Creates a new controller on each call, so onNewIntent replaces the old one, and it also
     * creates fresh refresh handlers. It hands the controller the activity, views and handover
     * overlay, starts with the front camera and registers receivers. Then it stores the contact as
     * the SDK's display caller entry, which is null when the Bundle has none. The host activity
     * must be a VideoCallActivity or the cast throws.
     */
    private void initControllers(Bundle bundle) {
        Log.add(TAG, ": initControllers: bundle=" + bundle);

        // A Handler built with no arguments binds to the looper of the calling thread.
        handlerRefreshState = new Handler();
        handlerRefreshScreen = new Handler();

        videoCallController = new VideoCallController();
        videoCallController.setActivity((VideoCallActivity) getActivity());

        videoCallController.setVideoLocalView(videoLocalView);
        videoCallController.initHandler();
        videoCallController.setVideoCallFragment(this);
        videoCallController.setCallHandoverViews(callHandoverOverlayLayout, animatedDotsView);
        videoCallController.setFrontCamera(true);

        videoCallController.initReceivers();

        ContactPhoneEntry incallContactPhoneEntry = null;

        if (bundle != null) {
            if (bundle.getSerializable(VIDEO_CALL_CONTACT_ENTRY_KEY) != null) {
                incallContactPhoneEntry = (ContactPhoneEntry) bundle.getSerializable(VIDEO_CALL_CONTACT_ENTRY_KEY);
            }
        }

        // Stores the contact before performAction runs, and initContent later reads the same entry
        // back to set its SIP URI.
        VerizonSDK.getInstance().getLineAppearanceManager().setDisplayRemoteCallerEntry(getContext(), incallContactPhoneEntry);

        // The controller must read the Bundle's action flags before performAction acts on them.
        videoCallController.initBundle(bundle);
        videoCallController.performAction();
    }

    /**
     * Registers the local preview texture with the camera manager under this instance's surface
     * id.
     */
    private void initVideoLocalSurfaceView() {
        Log.add(TAG, ": initVideoLocalSurfaceView: surfaceUniqueId=", SURFACE_UNIQUE_ID);
        VerizonSDK.getInstance().getVideoCameraManager().initVideoLocalTextureView(SURFACE_UNIQUE_ID, videoLocalView);
    }

    /**
     * Registers the remote video texture with the camera manager under the same surface id as the
     * local one.
     */
    private void initVideoRemoteSurfaceView() {
        Log.add(TAG, ": initVideoRemoteSurfaceView: surfaceUniqueId=", SURFACE_UNIQUE_ID);
        VerizonSDK.getInstance().getVideoCameraManager().initVideoRemoteTextureView(SURFACE_UNIQUE_ID, videoRemoteView);
    }

    /**
     * Looks up every view and sets up the click targets. The main-looper handler is created first
     * because later code posts delayed work to it. The bottom-bar buttons are searched for inside
     * bottomBarLayout, and the offer dots inside their own container. Every clickable view uses
     * this fragment as its listener, so every click is routed through onClick.
     */
    private void initViews(View rootView) {
        Log.add(TAG, ": initViews");

        handler = new Handler(Looper.getMainLooper());
        destinationNumber = rootView.findViewById(R.id.destination_number);
        callerNetworkNumber = rootView.findViewById(R.id.call_network_caller_id_number);
        destinationPhoneType = rootView.findViewById(R.id.phone_type);
        networkQualityImageView = rootView.findViewById(R.id.network_quality_icon);

        mainTextHeader = rootView.findViewById(R.id.video_main_text);
        statusTextView = rootView.findViewById(R.id.video_status_text);
        videoLocalView = rootView.findViewById(R.id.video_local_texture_view);
        videoRemoteView = rootView.findViewById(R.id.video_remote_texture_view);
        callDurationView = rootView.findViewById(R.id.dialer_call_duration);
        hdIndicator = rootView.findViewById(R.id.call_quality_type);

        fadeBackground = rootView.findViewById(R.id.video_call_fade_background);

        callHandoverOverlayLayout = rootView.findViewById(R.id.call_handover_overlay);
        animatedDotsView = rootView.findViewById(R.id.handover_animated_dots);

        debugStatsLayout = rootView.findViewById(R.id.debug_stats_layout);
        debugStatsTextView = rootView.findViewById(R.id.debug_stats_textview);
        bottomVideoCallStateText = rootView.findViewById(R.id.video_call_state_text);

        bottomBarLayoutContainer = rootView.findViewById(R.id.bottom_bar_wrapper);
        bottomBarLayout = rootView.findViewById(R.id.bottom_bar);
        topInfoContainer = rootView.findViewById(R.id.video_call_info_container);
        topGradient = rootView.findViewById(R.id.video_call_top_gradient);
        bottomGradient = rootView.findViewById(R.id.video_call_bottom_gradient);

        bottomBarActive = bottomBarLayout.findViewById(R.id.bottom_bar_active);
        bottomBarCalling = bottomBarLayout.findViewById(R.id.bottom_bar_calling);

        endCallButtonCalling = bottomBarLayout.findViewById(R.id.dialer_end_call_button_calling);
        endCallButtonCallingImage = bottomBarLayout.findViewById(R.id.video_call_end_call_image_calling);
        endCallButton = bottomBarLayout.findViewById(R.id.dialer_end_call_button);
        endCallButtonImage = bottomBarLayout.findViewById(R.id.video_call_end_call_image);
        muteButton = bottomBarLayout.findViewById(R.id.mute_button);
        removeVideoButton = bottomBarLayout.findViewById(R.id.videofs_share_button);
        switchCameraButton = bottomBarLayout.findViewById(R.id.videofs_switch_cam_button);
        bluetoothButton = bottomBarLayout.findViewById(R.id.bluetooth_btn_container);

        muteButtonCalling = bottomBarLayout.findViewById(R.id.mute_button_calling);
        switchCameraButtonCalling = bottomBarLayout.findViewById(R.id.videofs_switch_cam_button_calling);

        requestingVideoLayout = rootView.findViewById(R.id.requesting_video_layout);
        View requestingVideoDotsContainer = rootView.findViewById(R.id.requesting_video_dots);
        // The array holds exactly four dots, and startRequestingVideoDotsAnimation gives them
        // delays of 0, 200, 400 and 600 ms in this order.
        requestingVideoDots = new View[4];

        requestingVideoDots[0] = requestingVideoDotsContainer.findViewById(R.id.dot_1);
        requestingVideoDots[1] = requestingVideoDotsContainer.findViewById(R.id.dot_2);
        requestingVideoDots[2] = requestingVideoDotsContainer.findViewById(R.id.dot_3);
        requestingVideoDots[3] = requestingVideoDotsContainer.findViewById(R.id.dot_4);

        removeVideoButton.setOnClickListener(this);
        videoRemoteView.setOnClickListener(this);
        videoLocalView.setOnClickListener(this);
        endCallButton.setOnClickListener(this);
        endCallButtonCalling.setOnClickListener(this);

        // Only the two end-call buttons get the touch scale effect, growing to 1.1 times their
        // size while pressed.
        UICommons.setTouchScaleSelector(endCallButton, 100, 1.1f);
        UICommons.setTouchScaleSelector(endCallButtonCalling, 100, 1.1f);

        switchCameraButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);

        muteButtonCalling.setOnClickListener(this);
        bluetoothButton.setOnClickListener(this);
        switchCameraButtonCalling.setOnClickListener(this);

        chronometer = rootView.findViewById(R.id.chronometer);
        // A base of -1 makes onChronometerTick show a duration of 0 until refreshCallState sets
        // the session's real active timestamp.
        chronometer.setBase(-1);
        chronometer.start();

        // Passes the current display rotation to the camera manager so the video frames match the
        // screen. onConfigurationChanged repeats this on every rotation.
        int activityOrientation = DeviceOrientationUtils.getDisplayRotation(getActivity());
        Log.add(TAG, ": initViews: activityOrientation=", activityOrientation);
        VerizonSDK.getInstance().getVideoCameraManager().setDeviceRotation(activityOrientation);
    }

    /**
     * The Bundle becomes the fragment arguments, which onCreateView reads back through
     * getArguments.
     */
    public static VideoCallFragment newInstance(Bundle bundle) {
        VideoCallFragment fragment = new VideoCallFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Works only while there is a foreground call and a Bluetooth route is available. From speaker
     * or headset/earpiece it asks for Bluetooth, and from Bluetooth it asks for speaker or wired;
     * any other route does nothing. The request result is only logged, and the button is updated
     * later when onAudioRouteChanged calls refreshBluetoothButton.
     */
    private void onBluetoothActionClicked() {
        AudioRoute audioRoute = videoCallController.getAudioRoute();

        Log.add(TAG, ": onBluetoothActionClicked: audioRoute=", audioRoute);

        if (VerizonSDK.getInstance().getTelephonyManager().hasForegroundCall()) {
            if (VerizonSDK.getInstance().getAudioManager().isAudioRouteAvailable(AudioRoute.BLUETOOTH)) {
                boolean isRequestSuccess = false;

                if (audioRoute == AudioRoute.SPEAKER || audioRoute == AudioRoute.HEADSET_EARPIECE) {
                    isRequestSuccess = videoCallController.requestBluetoothAudioRoute();

                } else if (audioRoute == AudioRoute.BLUETOOTH) {
                    isRequestSuccess = videoCallController.requestSpeakerOrWiredAudioRoute();

                }

                Log.add(TAG, ": onBluetoothActionClicked: isRequestSuccess=", isRequestSuccess);
            }
        }
    }

    /**
     * Undoes onResume's listener registration, then decides what happens to the call. If a video
     * offer is pending and this is not a configuration change, the call ends. A MEDIA_NONE video
     * type means the call went back to voice, so nothing is done. Otherwise a live call has its
     * video held unless the activity is rotating or asks to skip the hold, and the controller is
     * flagged so onResume refreshes the session. The chronometer listener is detached until
     * onResume adds it again.
     */
    private void onGoInBackGround() {
        Log.add(TAG, ": onGoInBackGround");

        try {
            if (OneTalkApp.isInitialized()) {
                VerizonSDK.getInstance().getLineAppearanceManager().removeListener(this);
                VerizonSDK.getInstance().getTelephonyManager().removeCallSessionListener(this);
                VerizonSDK.getInstance().getTelephonyManager().removeVideoCallSessionListener(this);
                VerizonSDK.getInstance().getCallHandoverManager().removeListener(this);
                VerizonSDK.getInstance().getAudioManager().removeListener(this);
                OneTalkApp.getInstance().getNetworkSignalManager().removeListener(this);
            }

            MMtelSession call = videoCallController.getVoiceSession();
            if (call != null) {
                CallMediaType videoType = videoCallController.getVideoType();

                // A configuration change such as rotation recreates the activity, so it must not
                // end the call or hold the video the way real backgrounding does.
                boolean isChangingConfiguration = getActivity().isChangingConfigurations();
                Log.add(TAG, ": onGoInBackGround: voiceSession.getState=", call.getState(), ", videoCallController.getVideoType()=", videoType, ", isChangingConfiguration=", isChangingConfiguration);

                if (videoCallController.isOfferingVideo() && !isChangingConfiguration) {
                    videoCallController.endCall(true);

                } else {
                    if (videoType == CallMediaType.MEDIA_NONE) {
                        // we are here because of downgrade video, nothing to done here
                        Log.add(TAG, ": onGoInBackGround: do nothing, this must be a downgrade back to voice");

                    } else {
                        if (call.getState() != CallState.STATE_TERMINATED) {
                            VideoCallActivity videoCallActivity = (VideoCallActivity) getActivity();
                            boolean isIgnoreHoldVideoOnStop = videoCallActivity.isIgnoreHoldVideoOnStop();
                            Log.add(TAG, ": onGoInBackGround: isIgnoreHoldVideoOnStop=", isIgnoreHoldVideoOnStop);

                            if (!isChangingConfiguration && !isIgnoreHoldVideoOnStop) {
                                // Holds only the video of this session; the audio side is not held
                                // here.
                                VerizonSDK.getInstance().getTelephonyManager().holdVideoWithId(call.getSessionId());

                                try {
                                    // A failure while clearing the back stack is caught on its
                                    // own, so the force-refresh flag below is still set.
                                    HomeFragmentsController.getInstance().clearBackStack();
                                } catch (Exception e) {
                                    Log.printStackTrace(e);
                                }
                            }

                            // Set for any live video call that goes to the background, held or
                            // not. onResume reads it and refreshes the video session once.
                            videoCallController.setForceRefreshOnResume(true);
                        }
                    }
                }
            }

            chronometer.setOnChronometerTickListener(null);

            Log.add(TAG, ": onGoInBackGround: videoType=", videoCallController.getVideoType());
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * A missing session is treated as terminated and hides the activity with hide(false). For an
     * active session it sets the chronometer base to the session's active timestamp. The hold
     * flags are read before posting, and the UI work runs on the UI thread. For example,
     * send-receive with no remote hold hides the state text, clears the fade and enables both the
     * remove-video and switch-camera buttons. Receive-only shows the camera-off text and disables
     * switch camera.
     */
    private void refreshCallState() {
        MMtelSession call = videoCallController.getVoiceSession();
        if (call == null) {
            Log.add(TAG, ": refreshCallState: voiceSession =", null);

            CallState callState = CallState.STATE_TERMINATED;
            Log.add(TAG, ": refreshCallState: state=", callState);

            if (getActivity() instanceof VideoCallActivity) {
                ((VideoCallActivity) getActivity()).hide(false);
            }

        } else {
            CallState callState = call.getState();
            Log.add(TAG, ": refreshCallState: state=", callState);

            if (callState.isActive()) {
                long startTime = call.getActiveTimestamp();
                chronometer.setBase(startTime);

                // Only the plain STATE_ACTIVE state counts as being in a video call. It also
                // dismisses any leftover incoming-offer dialog.
                if (callState == CallState.STATE_ACTIVE) {
                    hideIncomingVideoOfferDialog();
                    isInVideoCall = true;
                }

                if (getActivity() != null) {
                    CallMediaType mediaDirection = videoCallController.getVideoType();
                    boolean isRemoteAudioOnHold = VerizonSDK.getInstance().getTelephonyManager().isRemoteCallOnHold(call.getSessionId());
                    boolean isRemoteVideoOnHold = VerizonSDK.getInstance().getTelephonyManager().isVideoOnHold(call.getSessionId(), true);

                    getActivity().runOnUiThread(() -> {
                        Log.add(TAG, ": refreshCallState: isRemoteAudioOnHold=", isRemoteAudioOnHold, ", isRemoteVideoOnHold=", isRemoteVideoOnHold, ", mediaDirection=", mediaDirection);
                        mainTextHeader.setVisibility(View.GONE);

                        refreshMutedButtonState();
                        refreshBluetoothButton();

                        // Remote audio and video both held means a full remote hold. The screen
                        // fades, and removing video is blocked until the call resumes.
                        if (isRemoteAudioOnHold && isRemoteVideoOnHold) {
                            fadeBackground.setVisibility(View.VISIBLE);
                            showBottomBarStateText(getString(R.string.video_call_remote_hold));
                            UICommons.setEnabled(removeVideoButton, false, true);

                        } else if (!isRemoteVideoOnHold) {
                            if (!mediaDirection.isReceiving()) {
                                showBottomBarStateText(getString(R.string.video_call_remote_camera_off));

                            } else {
                                hideBottomBarStateText();
                            }

                            fadeBackground.setVisibility(View.GONE);
                            UICommons.setEnabled(removeVideoButton, true, true);

                            if (mediaDirection.isSending()) {
                                UICommons.setEnabled(switchCameraButton, true, true);
                                // Returns early so the switch-camera disable below is skipped.
                                // That is the only path that leaves the button enabled.
                                return;
                            }

                        } else {
                            showBottomBarStateText(getString(R.string.video_call_remote_video_paused));
                            fadeBackground.setVisibility(View.VISIBLE);
                            UICommons.setEnabled(removeVideoButton, false, true);
                        }

                        // Reached in every branch except sending video with remote video not held,
                        // so switching camera is offered only while the local camera sends.
                        UICommons.setEnabled(switchCameraButton, false, true);
                    });

                }
            }
        }
    }

    /**
     * Runs only on API 23 and up; on older versions it only logs. A null strength hides the icon,
     * and otherwise the icon shows the drawable that the current strength provides.
     */
    private void refreshNetworkQuality() {
        Log.add(TAG, ": refreshNetworkQuality");

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SignalStrength signalStrength = OneTalkApp.getInstance().getNetworkSignalManager().getCurrentStrength();

            if (signalStrength != null) {
                networkQualityImageView.setImageResource(signalStrength.drawableId);
                networkQualityImageView.setVisibility(View.VISIBLE);

            } else {
                networkQualityImageView.setVisibility(View.GONE);
            }

        } else {
            Log.add(TAG, ": refreshNetworkQuality: feature not supported on Android 5");
        }
    }

    /**
     * Hides the remote view at once, then asks the SDK to remove video only if this session's
     * video is still sending. Any Throwable from the SDK is logged and not passed on.
     */
    private void removeVideo() {
        videoRemoteView.setVisibility(View.GONE);

        MMtelSession voiceSession = videoCallController.getVoiceSession();
        Log.add(TAG, ": removeVideo: voiceSession=", voiceSession);

        if (voiceSession != null) {
            CallMediaType videoMediaDirection = voiceSession.getVideoMediaType();
            CallMediaType audioMediaDirection = voiceSession.getAudioMediaType();

            try {
                Log.add(TAG, ": removeVideo: videoMediaType=", videoMediaDirection, " audioMediaType=", audioMediaDirection);
                if (videoMediaDirection.isSending()) {
                    VerizonSDK.getInstance().getTelephonyManager().removeVideo(voiceSession.getSessionId());
                }
            } catch (Throwable e) {
                Log.add(e, TAG, ": removeVideo: failed to remove video");
            }
        }
    }

    /**
     * SMALL_SIZE_MODE turns off full size on the preview view and FULL_SIZE_MODE turns it on. The
     * camera manager's local frame fitting is set alongside.
     */
    private void setVideoLocalMode(LOCAL_VIDEO_MODE localVideoLocalMode) {
        Log.add(TAG, ": setVideoLocalMode: mode=", localVideoLocalMode);
        if (localVideoLocalMode == LOCAL_VIDEO_MODE.SMALL_SIZE_MODE) {
            videoLocalView.setFullSize(false);

            VerizonSDK.getInstance().getVideoCameraManager().setVideoLocalFrameFitting(FrameFittingStyle.FIT_XY);

        } else {
            VerizonSDK.getInstance().getVideoCameraManager().setVideoLocalFrameFitting(FrameFittingStyle.SCALE_TO_FIll);

            videoLocalView.setFullSize(true);
        }

        VerizonSDK.getInstance().getVideoCameraManager().setVideoLocalFrameFitting(FrameFittingStyle.SCALE_TO_FIll);
    }

    /**
     * Cancels any running dot animators first, so repeated calls do not pile up animators on the
     * same dots. Each dot's GradientDrawable background moves between the start and end colors
     * over 800 ms and repeats forever in reverse. The start delay grows by 200 ms per dot, so the
     * four dots pulse in a wave starting at 0, 200, 400 and 600 ms. Each dot's background must be
     * a GradientDrawable or the cast throws.
     */
    private void startRequestingVideoDotsAnimation() {
        Log.add(TAG, ": startRequestingVideoDotsAnimation");

        requestingVideoLayout.setVisibility(View.VISIBLE);
        cancelRequestingVideoDotAnimators();

        Integer colorFrom = getResources().getColor(R.color.dialer_incall_transfer_dot_start_color);
        Integer colorTo = getResources().getColor(R.color.dialer_incall_transfer_dot_end_color);

        int startDelay = 0;
        for (View requestingVideoDot : requestingVideoDots) {
            ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);

            GradientDrawable background = (GradientDrawable) requestingVideoDot.getBackground();

            valueAnimator.addUpdateListener(animation -> background.setColor((int) animation.getAnimatedValue()));
            valueAnimator.setStartDelay(startDelay);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
            valueAnimator.setDuration(800);

            startDelay += 200;

            requestingVideoDotAnimators.add(valueAnimator);
            valueAnimator.start();
        }
    }

    /**
     * Clearing the list after cancelling keeps it holding only the animators of the current run.
     */
    private void cancelRequestingVideoDotAnimators() {
        for (ValueAnimator animator : requestingVideoDotAnimators) {
            animator.cancel();
        }
        requestingVideoDotAnimators.clear();
    }

    /**
     * Switches the camera manager to the other camera: front goes to back, and any other id goes
     * to front. The controller's front-camera flag is flipped on its own rather than derived from
     * the id. Any Throwable ends the call and shows the camera-unavailable error.
     */
    private void switchCamera() {
        Log.add(TAG, ": switchCamera");

        try {
            VideoCameraService.CAMERA_ID cameraId = VerizonSDK.getInstance().getVideoCameraManager().getCameraId();
            Log.add(TAG, ": switchCamera: cameraId=", cameraId);

            if (cameraId == VideoCameraService.CAMERA_ID.FRONT) {
                VerizonSDK.getInstance().getVideoCameraManager().setCameraId(VideoCameraService.CAMERA_ID.BACK);
            } else {
                VerizonSDK.getInstance().getVideoCameraManager().setCameraId(VideoCameraService.CAMERA_ID.FRONT);
            }

            videoCallController.setFrontCamera(!videoCallController.isFrontCamera());

            Log.add(TAG, ": switchCamera: isFrontCamera=", videoCallController.isFrontCamera());

        } catch (Throwable e) {
            Log.printStackTrace(e);
            terminateCallAndShowError(R.string.video_call_fullscreen_camera_unavailable);
        }
    }

    /**
     * Ends the call with endCall(false), then shows the error text from the given string resource
     * in a simple alert.
     */
    private void terminateCallAndShowError(int errorMessageId) {
        videoCallController.endCall(false);
        DialogUtils.showSimpleAlert(getActivity(), getString(R.string.dialog_error), getString(errorMessageId), true);
    }

    /**
     * The voice session must not be null. When called from onClick, a null session throws inside
     * onClick's try block and is only logged. The selected state of the remove-video button means
     * the local camera is off, and onVideoOffered reads the same state.
     */
    @SuppressLint("MissingPermission")
    private void toggleLocalVideo() {
        MMtelSession voiceSession = videoCallController.getVoiceSession();

        CallMediaType videoMediaDirection = videoCallController.getVideoType();
        CallState callState = voiceSession.getState();

        boolean isRemoteOnHold = VerizonSDK.getInstance().getTelephonyManager().isRemoteCallOnHold(voiceSession.getSessionId());
        boolean isCallOnHold = VerizonSDK.getInstance().getTelephonyManager().isCallOnHold(voiceSession.getSessionId());

        Log.add(TAG, ": toggleLocalVideo: state=", callState,
                ", mediaDirection=", videoMediaDirection,
                ", isCallOnHold=", isCallOnHold,
                ", isRemoteOnHold=", isRemoteOnHold,
                ", videoType=", videoCallController.getVideoType());

        // The camera is turned on only from an active, receive-only, un-held call, by offering
        // send-receive. For example, send-receive goes to the other branch and offers
        // receive-only, which keeps the remote video but stops the camera.
        if (callState == CallState.STATE_ACTIVE && videoMediaDirection == CallMediaType.MEDIA_RECEIVE_ONLY && !isCallOnHold && !isRemoteOnHold) {
            removeVideoButton.setSelected(false);
            videoLocalView.setVisibility(View.VISIBLE);
            VerizonSDK.getInstance().getTelephonyManager().offerVideo(voiceSession.getSessionId(), CallMediaType.MEDIA_SEND_RECEIVE);

        } else {
            removeVideoButton.setSelected(true);
            videoLocalView.setVisibility(View.GONE);

            // With send-only there is no remote video to keep, so video is removed completely
            // instead of switching to receive-only.
            if (videoMediaDirection == CallMediaType.MEDIA_SEND_ONLY) {
                removeVideo();
            } else {
                VerizonSDK.getInstance().getTelephonyManager().offerVideo(voiceSession.getSessionId(), CallMediaType.MEDIA_RECEIVE_ONLY);
            }
        }
    }

    /**
     * Hides the hosting activity with hide(true). It does nothing when the fragment is detached or
     * hosted elsewhere.
     */
    public void finish() {
        Log.add(TAG, ": finish");
        if (getActivity() instanceof VideoCallActivity) {
            ((VideoCallActivity) getActivity()).hide(true);
        }
    }

    /**
     * Uses the remote video when it is being received or a video offer has arrived, and otherwise
     * uses the local camera. The aspect ratio is always the short side over the long side, so
     * 1280x720 and 720x1280 both give 720/1280. The source rect hint is the chosen view's bounds.
     * When the camera manager has no resolution yet, it returns null and the caller has to handle
     * that.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public PictureInPictureParams getPictureInPictureModeParams() {
        CallMediaType videoMediaType = videoCallController.getVideoType();
        CallState callState = videoCallController.getVoiceSession() != null ? videoCallController.getVoiceSession().getState() : CallState.STATE_NONE;

        boolean isFullScreenRemoteMode = (videoMediaType != null && videoMediaType.isReceiving()) || callState == CallState.STATE_ACTIVE_VIDEO_OFFER_RECEIVED;
        Log.add(TAG, ": getPictureInPictureModeParams: isReceiving=", isFullScreenRemoteMode);

        Rational rational;
        Rect rect;

        PictureInPictureParams.Builder builder;
        if (isFullScreenRemoteMode) {
            Size size = VerizonSDK.getInstance().getVideoCameraManager().getVideoRemoteResolution();
            Log.add(TAG, ": getPictureInPictureModeParams: size=" + size);

            if (size == null) {
                return null;
            }

            rational = size.getHeight() > size.getWidth() ? new Rational(size.getWidth(), size.getHeight()) : new Rational(size.getHeight(), size.getWidth());
            rect = new Rect(videoRemoteView.getLeft(), videoRemoteView.getTop(), videoRemoteView.getRight(), videoRemoteView.getBottom());
            Log.add(TAG, ": getPictureInPictureModeParams: rect=" + rect);

            builder = new PictureInPictureParams.Builder();

        } else {
            Size size = VerizonSDK.getInstance().getVideoCameraManager().getVideoLocalCameraResolution();
            Log.add(TAG, ": getPictureInPictureModeParams: size=" + size);

            if (size == null) {
                return null;
            }

            rational = size.getHeight() > size.getWidth() ? new Rational(size.getWidth(), size.getHeight()) : new Rational(size.getHeight(), size.getWidth());
            rect = new Rect(videoLocalView.getLeft(), videoLocalView.getTop(), videoLocalView.getRight(), videoLocalView.getBottom());
            Log.add(TAG, ": getPictureInPictureModeParams: rect=" + rect);

            builder = new PictureInPictureParams.Builder();
        }

        return builder.setAspectRatio(rational).setSourceRectHint(rect).build();
    }

    /**
     * The headset hook button acts like the end-call button: it shows the controls, then ends the
     * call, or closes the screen if the call already ended. The event is consumed.
     */
    @Override
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        Log.add(TAG, ": handleKeyUp: keyCode=", keyCode, ", event=", event);

        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            onVideoTapped();
            endButtonClicked();
            return true;
        } else {
            return super.handleKeyUp(keyCode, event);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the text's layout space, so the views around it do not
     * move.
     */
    public void hideBottomBarStateText() {
        Log.add(TAG, ": hideBottomBarStateText");

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                bottomVideoCallStateText.setText("");
                bottomVideoCallStateText.setVisibility(View.INVISIBLE);
            });
        }
    }

    public boolean isTerminated() {
        return isTerminated;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Any change in available audio routes can enable or disable the Bluetooth button.
     */
    @Override
    public void onAudioAvailabilityChanged(long audioRouteMask) {
        Log.add(TAG, ": onAudioAvailabilityChanged: availability=" + audioRouteMask);

        refreshBluetoothButton();
    }

    /**
     * Keeps the Bluetooth button's selected state matching the new route.
     */
    @Override
    public void onAudioRouteChanged(AudioRoute newRoute) {
        Log.add(TAG, ": onAudioRouteChanged: audioRoute=" + newRoute);
        refreshBluetoothButton();
    }

    @Override
    public void onBluetoothScoStateChanged(int previousState, int state) {
        Log.add(TAG, ": onBluetoothScoStateChanged: previousState=" + previousState + ", newState=" + state);
    }

    /**
     * The controller handles the handover state first and then redraws the connectivity overlay,
     * both on the UI thread.
     */
    @Override
    public void onCallHandover(String callId, HandoverState handoverState) {
        Log.add(TAG, ": onCallHandover: callId=", callId, " status=", handoverState);

        getActivity().runOnUiThread(() -> {
            Log.add(TAG, ": onCallHandover: isInCallHandoverOrReconnecting=", VerizonSDK.getInstance().getCallHandoverManager().isInCallHandoverOrReconnecting());

            videoCallController.handleOnCallHandover(handoverState);
            videoCallController.refreshConnectivityOverlay();
        });
    }

    /**
     * Enables or disables switch camera on the UI thread, because the camera manager may report
     * availability from elsewhere.
     */
    @Override
    public void onCameraSwitchAvailabilityChanged(boolean isAvailable) {
        Log.add(TAG, ": onCameraSwitchAvailabilityChanged, isAvailable=" + isAvailable);

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> UICommons.setEnabled(switchCameraButton, isAvailable, false));
        }
    }

    /**
     * Updates only while the session is STATE_ACTIVE or a video offer is pending. The duration is
     * the wall-clock time since the chronometer base, in seconds, or 0 while the base is not
     * positive. Below 3600 seconds the first 3 of the 8 buffer characters are skipped, so 125
     * seconds gives index 3 and five characters. Exceptions are logged so that a single bad tick
     * does not stop the chronometer.
     */
    @Override
    public void onChronometerTick(ChronometerView chronometer) {
        try {
            if (videoCallController != null) {
                if (videoCallController.getVoiceSession() != null && (videoCallController.getVoiceSession().getState() == CallState.STATE_ACTIVE || videoCallController.isOfferingVideo())) {
                    int callDurationInSeconds;

                    char[] bufferChar = new char[8];
                    int index = 0;

                    // duration
                    callDurationInSeconds = chronometer.getBase() > 0 ? (int) (System.currentTimeMillis() - chronometer.getBase()) / 1000 : 0;
                    StringUtils.createDurationText(callDurationInSeconds, bufferChar);

                    if (callDurationInSeconds < 3600) {
                        index = 3;
                    }

                    updateDurationText(bufferChar, index);

                    // Debug stats refresh on the same tick, but only while the layout is visible.
                    if (debugStatsLayout.getVisibility() == View.VISIBLE) {
                        debugStatsTextView.setText(videoCallController.getVoiceSession().getDebugStats());
                    }

                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Clicks act only when no handover is in progress. Then the end-call buttons always work,
     * while every other control also needs the client to be signed in. Each handled click first
     * calls onVideoTapped, which shows the controls and restarts the 3-second hide timer, and then
     * does its own action.
     */
    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();

            if (!VerizonSDK.getInstance().getCallHandoverManager().isInCallHandover()
                && (id == R.id.dialer_end_call_button_calling
                    || id == R.id.dialer_end_call_button
                    || VerizonSDK.getInstance().getClientManager().isSignedIn())) {
                if (id == R.id.dialer_end_call_button
                    || id == R.id.dialer_end_call_button_calling) {
                    onVideoTapped();
                    endButtonClicked();
                } else if (id == R.id.videofs_switch_cam_button || id == R.id.videofs_switch_cam_button_calling) {
                    onVideoTapped();
                    switchCamera();
                } else if (id == R.id.video_remote_texture_view || id == R.id.video_local_texture_view) {
                    onVideoTapped();
                } else if (id == R.id.videofs_share_button) {
                    onVideoTapped();
                    toggleLocalVideo();
                } else if (id == R.id.mute_button) {
                    onVideoTapped();
                    videoCallController.onMuteButtonClicked(muteButton);
                } else if (id == R.id.mute_button_calling) {
                    onVideoTapped();
                    videoCallController.onMuteButtonClicked(muteButtonCalling);
                } else if (id == R.id.bluetooth_btn_container) {
                    onVideoTapped();
                    onBluetoothActionClicked();
                }
            } else {
                Log.add(TAG, ": onClick: ignore all click on handover except for end call:");
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Rotation changes the display orientation, so the camera manager gets the new rotation to
     * keep frames upright.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.add(TAG, ": onConfigurationChanged: newConfig=" + newConfig);
        int activityOrientation = DeviceOrientationUtils.getDisplayRotation(getActivity());
        Log.add(TAG, ": onConfigurationChanged: activityOrientation=", activityOrientation);
        VerizonSDK.getInstance().getVideoCameraManager().setDeviceRotation(activityOrientation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters. initViews creates the fields and the handler that later steps use. The
     * pre-draw listener builds the animators once sizes are measured and then removes itself, so
     * it runs once. The controller must exist before the surfaces are registered and before
     * initContent reads controller and SDK state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.add(TAG, ": onCreateView");

        View rootView = inflater.inflate(R.layout.aa_video_call_fragment, container, false);
        Bundle bundle = getArguments();

        initViews(rootView);

        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                Log.add(TAG, ": onPreDraw");
                initAnimations();
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning false cancels this one draw pass. The next pass draws with the
                // animators already built.
                return false;
            }
        });

        initControllers(bundle);
        initVideoLocalSurfaceView();
        initVideoRemoteSurfaceView();
        initContent(bundle);

        return rootView;
    }

    /**
     * Cancels the dot animators and clears the texture view fields, which the delayed runnables
     * check for null. It also removes a pending auto-finish task from the controller's handler so
     * it cannot fire after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.add(TAG, ": onDestroy");

        cancelRequestingVideoDotAnimators();
        videoLocalView = null;
        videoRemoteView = null;

        if (autoFinishTask != null) {
            videoCallController.getHandler().removeCallbacks(autoFinishTask);
            autoFinishTask = null;
        }
    }

    @Override
    public void onDialingCommandWaiting(String sessionId, String nextCommand) {
        Log.add(TAG, ": onDialingCommandWaiting: sessionId=" + sessionId + ", nextCommand=" + nextCommand);
    }

    /**
     * A line appearance change only needs the connectivity overlay redrawn on the UI thread.
     */
    @Override
    public void onLinesAppearanceUpdated() {
        Log.add(TAG, ": onLinesAppearanceUpdated");

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> videoCallController.refreshConnectivityOverlay());
        }
    }

    /**
     * A new launch Bundle rebuilds the controller and the content. The views and the surface
     * registrations from onCreateView are kept.
     */
    @Override
    public void onNewIntent(Bundle bundle) {
        super.onNewIntent(bundle);
        initControllers(bundle);
        initContent(bundle);
    }

    /**
     * Unregisters the controller's receivers and clears the camera feature listener. onStop
     * unregisters the receivers again.
     */
    @Override
    public void onPause() {
        Log.add(TAG, ": onPause");
        super.onPause();
        videoCallController.unregisterReceivers();

        VerizonSDK.getInstance().getVideoCameraManager().setCameraFeatureStateListener(null);
    }

    /**
     * Mirrors onGoInBackGround. It registers receivers and, when the application is initialized,
     * this fragment with each SDK manager. The camera feature listener is delivered on the main
     * handler. A refresh flagged while in the background runs once and is cleared. Reattaching the
     * tick listener restarts the duration updates.
     */
    @Override
    public void onResume() {
        Log.add(TAG, ": onResume");

        super.onResume();
        try {
            videoCallController.registerReceivers();

            if (OneTalkApp.isInitialized()) {
                VerizonSDK.getInstance().getLineAppearanceManager().addListener(this);
                VerizonSDK.getInstance().getTelephonyManager().addCallSessionListener(this);
                VerizonSDK.getInstance().getTelephonyManager().addVideoCallSessionListener(this);
                VerizonSDK.getInstance().getCallHandoverManager().addListener(this);
                VerizonSDK.getInstance().getAudioManager().addListener(this);
                OneTalkApp.getInstance().getNetworkSignalManager().addListener(this);
            }

            VerizonSDK.getInstance().getVideoCameraManager().setCameraFeatureStateListener(this, handler);

            if (videoCallController.forceRefreshOnResume()) {
                videoCallController.refreshVideoSession();
                videoCallController.setForceRefreshOnResume(false);
            }

            Log.add(TAG, ": onResume: videoType=", videoCallController.getVideoType());
            chronometer.setOnChronometerTickListener(this);

            refreshNetworkQuality();

        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * State changes are ignored during a handover. Otherwise the controller handles them, and the
     * end-call button is enabled only while any call is active, with an animated change.
     */
    @Override
    public void onSessionStateChanged(String sessionId, CallProperties callProperties, CallProperties callProperties1) {
        if (VerizonSDK.getInstance().getCallHandoverManager().isInCallHandover()) {
            Log.add(TAG, ": onSessionStateChanged: ignore because in handover");
            return ;
        }

        videoCallController.onSessionStateChanged(sessionId, callProperties, callProperties1);

        boolean hasCallActive = VerizonSDK.getInstance().getTelephonyManager().hasCallActive();
        setActionEndCallBtnEnabled(hasCallActive, true);
    }

    /**
     * Signal changes only update the quality icon, on the UI thread.
     */
    @Override
    public void onSignalStrengthChanged(SignalStrength signalStrength) {
        Log.add(TAG, ": onSignalStrengthChanged: signalStrength=" + signalStrength);

        if (getActivity() != null) {
            getActivity().runOnUiThread(this::refreshNetworkQuality);
        }
    }

    @Override
    public void onStart() {
        Log.add(TAG, ": onStart");
        super.onStart();
    }

    /**
     * Order: unregister receivers, handle the background transition (which may end or hold the
     * call), then dismiss any incoming-offer dialog.
     */
    @Override
    public void onStop() {
        Log.add(TAG, ": onStop");
        super.onStop();
        videoCallController.unregisterReceivers();

        onGoInBackGround();

        hideIncomingVideoOfferDialog();
    }

    @Override
    public void onVideoAccepted(String sessionId) {
        Log.add(TAG, ": onVideoAccepted: sessionId=", sessionId);
    }

    @Override
    public void onVideoAdded(String sessionId) {
        Log.add(TAG, ": onVideoAdded: sessionId=", sessionId);
    }

    @Override
    public void onVideoCallHealthChanged(String sessionId, int videoCallHealth) {
        Log.add(TAG, ": onVideoCallHealthChanged: sessionId=", sessionId, " callHealth=", videoCallHealth);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onVideoOffered(String sessionId) {
        Log.add(TAG, ": onVideoOffered: sessionId=", sessionId);
        // The remote's video is taken; the local camera goes with it only while the user shares it
        // (the share button not selected), so an offer never turns it on.
        VerizonSDK.getInstance().getTelephonyManager().acceptVideoOffer(sessionId, removeVideoButton.isSelected() ? CallMediaType.MEDIA_RECEIVE_ONLY : CallMediaType.MEDIA_SEND_RECEIVE);
    }

    /**
     * Acts only on the current session. Rejection is recorded when local video was sending or
     * absent. The media type is captured before posting, and the controller's handler then stops
     * the offer dots and, for receive-only, refreshes the screen layout.
     */
    @Override
    public void onVideoRejected(String sessionId) {
        Log.add(TAG, ": onVideoRejected: sessionId=", sessionId);

        if (videoCallController.isCurrentSession(sessionId)) {
            MMtelSession voiceSession = VerizonSDK.getInstance().getTelephonyManager().getSessionWithId(sessionId);
            Log.add(TAG, ": onVideoRejected: session=", voiceSession);

            if (voiceSession != null) {
                CallMediaType videoMediaType = voiceSession.getVideoMediaType();
                Log.add(TAG, ": onVideoRejected: videoMediaType=", videoMediaType);

                if (videoMediaType.isSending() || videoMediaType.isNone()) {
                    onVideoOfferRejected = true;
                }

                videoCallController.getHandler().post(() -> {
                    stopRequestingVideoDotsAnimation();

                    if (videoMediaType == CallMediaType.MEDIA_RECEIVE_ONLY) {
                        refreshScreenMode();
                    }
                });
            }
        }
    }

    /**
     * Acts only on the current session. On the controller's handler it first closes the video
     * screen. If the session is still live with active audio and a display caller entry exists, it
     * opens the voice call screen for that contact. getContext can be null once detached, so the
     * application context is used in that case.
     */
    @Override
    public void onVideoRemoved(String sessionId) {
        Log.add(TAG, ": onVideoRemoved: sessionId=", sessionId);

        if (videoCallController.isCurrentSession(sessionId)) {
            videoCallController.getHandler().post(() -> {
                finish();

                MMtelSession voiceSession = videoCallController.getVoiceSession();
                Log.add(TAG, ": onVideoRemoved: voiceSession=", voiceSession);

                if (voiceSession != null && voiceSession.getState() != CallState.STATE_TERMINATED) {
                    CallMediaType videoMediaType = voiceSession.getVideoMediaType();
                    CallMediaType audioMediaType = voiceSession.getAudioMediaType();

                    Log.add(TAG, ": onVideoRemoved: videoMediaType=", videoMediaType, " audioMediaType=", audioMediaType);
                    if (audioMediaType.isActive()) {
                        DisplayRemoteCallerEntry displayRemoteCallerEntry = VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry();
                        Log.add(TAG, ": onVideoRemoved: displayRemoteEntry=", displayRemoteCallerEntry);

                        if (displayRemoteCallerEntry != null) {
                            Log.add(TAG, ": onVideoRemoved: isVideoCallRejected=", onVideoOfferRejected);
                            CallHelper.showVoiceCall(getContext() !=  null ? getContext() : OneTalkApp.getInstance().getApplicationContext(), onVideoOfferRejected ? VoiceCallFragment.getRejectedVideoOfferBundle(displayRemoteCallerEntry.contactPhoneEntry) : VoiceCallFragment.getBundle(displayRemoteCallerEntry.contactPhoneEntry));
                        }
                    }
                }
            });
        }
    }

    /**
     * Removing the pending runnable before posting makes each tap push the hide back to 3 seconds
     * from now, instead of stacking several hides.
     */
    public void onVideoTapped() {
        Log.add(TAG, ": onVideoTapped");

        toggleVideoControlsVisibility(true, true);

        handler.removeCallbacks(hideBottomBarRunnable);
        handler.postDelayed(hideBottomBarRunnable, 3000);
    }

    /**
     * The button is enabled only with a foreground call and an available Bluetooth route, and it
     * is selected only when the current route is Bluetooth. Otherwise it is deselected and
     * disabled. The route is read on the UI thread.
     */
    public void refreshBluetoothButton() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                AudioRoute route = videoCallController.getAudioRoute();
                Log.add(TAG, ": refreshBluetoothButton: route=", route);

                if (VerizonSDK.getInstance().getTelephonyManager().hasForegroundCall()
                    && VerizonSDK.getInstance().getAudioManager().isAudioRouteAvailable(AudioRoute.BLUETOOTH)) {
                    UICommons.setEnabled(bluetoothButton, true, true);

                    if (route == AudioRoute.BLUETOOTH) {
                        bluetoothButton.setSelected(true);
                    } else {
                        bluetoothButton.setSelected(false);
                    }
                } else {
                    bluetoothButton.setSelected(false);
                    UICommons.setEnabled(bluetoothButton, false, true);
                }
            });
        }
    }

    /**
     * Shows the contact's display name, or Error when there is no contact. A numberLabel fills the
     * phone-type view, and an empty label hides it.
     */
    public void refreshDisplayName(ContactPhoneEntry contactPhoneEntry) {
        Log.add(TAG, ": refreshDisplayName: contactPhoneEntry=" + contactPhoneEntry);

        getActivity().runOnUiThread(() -> {
            if (contactPhoneEntry != null) {
                destinationNumber.setText(contactPhoneEntry.getDisplayNameToShow());

                // We check if the callerName does not exist "contactId" to determine if we should show it
                // otherwise we do not show it.
                if (contactPhoneEntry.contactId <= 0 && !contactPhoneEntry.getDisplayNameToShow().equals(contactPhoneEntry.getPhoneNumberToShow())
                        && !contactPhoneEntry.isConference(getContext())
                        && !contactPhoneEntry.isVoiceMail(getContext(), VerizonSDK.getInstance().getClientManager().getLocalNormalizedPhoneNumber())
                        && !contactPhoneEntry.isCallPark() && !contactPhoneEntry.isGroupCallPark()) {
                    callerNetworkNumber.setVisibility(View.VISIBLE);
                    callerNetworkNumber.setText(contactPhoneEntry.getPhoneNumberToShow());

                } else {
                    callerNetworkNumber.setVisibility(View.GONE);

                }

                if (!TextUtils.isEmpty(contactPhoneEntry.numberLabel)) {
                    destinationPhoneType.setText(contactPhoneEntry.numberLabel);

                } else {
                    destinationPhoneType.setVisibility(View.GONE);
                }
            } else {
                destinationNumber.setText("Error");
            }
        });
    }

    /**
     * Both bars' mute buttons follow the controller's mute state, so switching bars keeps the
     * state shown the same.
     */
    public void refreshMutedButtonState() {
        Log.add(TAG, ": refreshMutedButtonState");

        muteButtonCalling.setSelected(videoCallController.isMuted());
        muteButton.setSelected(videoCallController.isMuted());
    }

    /**
     * Forces both refreshes, then adjusts the preview after 300 ms on the main handler. In
     * picture-in-picture with send-only video, the preview goes full size. Outside
     * picture-in-picture with send-receive video, the preview goes back to the bottom-end corner.
     * The null checks cover onDestroy running during the delay.
     */
    public void refreshPictureInPictureMode() {
        Log.add(TAG, ": refreshPictureInPictureMode");

        boolean inPictureInPictureMode = ApplicationUtils.isInPictureInPictureMode(getActivity());
        Log.add(TAG, ": refreshPictureInPictureMode: isInPictureInPictureMode=", inPictureInPictureMode);

        // force refresh call state
        refreshCallState();

        // force refresh screen mode
        refreshScreenMode();

        CallMediaType videoMediaType = videoCallController.getVideoType();
        if (videoMediaType != null) {
            if (inPictureInPictureMode) {
                if (!videoMediaType.isReceiving() && videoMediaType.isSending()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (videoLocalView != null) {
                                setVideoLocalMode(LOCAL_VIDEO_MODE.FULL_SIZE_MODE);
                            }
                        }
                    }, 300);

                }
            } else {
                if (videoMediaType.isReceiving() && videoMediaType.isSending()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (videoLocalView != null) {
                                videoLocalView.moveTextureView((Gravity.BOTTOM | Gravity.END), true);
                            }
                        }
                    }, 300);
                }
            }
        }
    }

    /**
     * Chooses which videos, header and controls are visible. A received video offer counts as both
     * sending and receiving. Calling or ringing is the pending mode. For example, an active
     * send-receive call outside picture-in-picture hides the header, shows the controls and HD
     * label, makes the preview small, shows the remote view and starts the hide timer. An outgoing
     * call in the calling state shows the header and a full-size preview, and leaves the remote
     * view invisible.
     */
    public void refreshScreenMode() {
        Log.add(TAG, ": refreshScreenMode");

        try {
            CallMediaType videoMediaType = videoCallController.getVideoType();
            CallState callState = videoCallController.getVoiceSession() != null ? videoCallController.getVoiceSession().getState() : CallState.STATE_NONE;

            boolean isCalling = videoCallController.isCalling();
            boolean isRinging = videoCallController.isRinging();
            boolean isIncoming = videoCallController.getVoiceSession() != null && videoCallController.getVoiceSession().isIncoming();
            boolean isShowingPendingMode = isCalling || isRinging;

            // STATE_ACTIVE_VIDEO_OFFER_RECEIVED sets both flags, so the screen is ready for
            // two-way video before the offer is accepted.
            boolean isSending = (videoMediaType != null && videoMediaType.isSending()) || callState == CallState.STATE_ACTIVE_VIDEO_OFFER_RECEIVED;
            boolean isReceiving = (videoMediaType != null && videoMediaType.isReceiving()) || callState == CallState.STATE_ACTIVE_VIDEO_OFFER_RECEIVED;
            boolean isInactive = videoCallController.getVideoType() == CallMediaType.MEDIA_INACTIVE;

            Log.add(TAG, ": refreshScreenMode: callState=", callState,
                    ", isSending=", isSending,
                    ", isReceiving=", isReceiving,
                    ", isInactive=", isInactive,
                    ", isShowingPending=", isShowingPendingMode,
                    ", isCalling=", isCalling,
                    ", isRinging=", isRinging,
                    ", isIncoming=", isIncoming,
                    ", callMediaType=", videoMediaType);

            boolean inPictureInPictureMode = ApplicationUtils.isInPictureInPictureMode(getActivity());
            Log.add(TAG, ": refreshScreenMode: isInPictureInPictureMode=", inPictureInPictureMode);

            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {

                    // Incoming calls show the connecting text and outgoing calls show the calling
                    // text. Whether the header is visible is decided below.
                    mainTextHeader.setText(isIncoming ? R.string.video_call_fullscreen_connecting1 : R.string.dialer_incall_calling_text);

                    // In picture-in-picture the controls hide without animation, and only the one
                    // most relevant video stays on screen.
                    if (inPictureInPictureMode) {
                        mainTextHeader.setVisibility(View.GONE);
                        toggleVideoControlsVisibility(false, false);

                        if (!isInactive) {
                            if (isReceiving && !isShowingPendingMode) {
                                videoRemoteView.setVisibility(View.VISIBLE);
                                setVideoLocalMode(LOCAL_VIDEO_MODE.SMALL_SIZE_MODE);

                            } else if (isSending || isShowingPendingMode) {
                                videoLocalView.setVisibility(View.VISIBLE);
                                setVideoLocalMode(LOCAL_VIDEO_MODE.FULL_SIZE_MODE);
                                videoRemoteView.setVisibility(View.GONE);
                                // With the local camera full size, nothing more needs to change in
                                // picture-in-picture, so the method returns before the preview is
                                // hidden.
                                return;
                            } else {
                                return;
                            }
                        } else {
                            videoRemoteView.setVisibility(View.VISIBLE);
                        }

                        // Reached only after showing the remote video, whether it is received or
                        // the media is inactive, so the preview is hidden in the small window.
                        videoLocalView.setVisibility(View.GONE);

                    } else {
                        // The header shows while pending, terminated or in early media, and the
                        // preview fills the screen behind it.
                        if (isShowingPendingMode || callState == CallState.STATE_TERMINATED || callState == CallState.STATE_EARLY_MEDIA) {
                            mainTextHeader.setVisibility(View.VISIBLE);
                            setVideoLocalMode(LOCAL_VIDEO_MODE.FULL_SIZE_MODE);
                        } else {
                            mainTextHeader.setVisibility(View.GONE);
                        }

                        if (!isShowingPendingMode) {
                            toggleVideoControlsVisibility(true, true);
                            hdIndicator.setVisibility(View.VISIBLE);
                        }

                        // Media other than inactive follows the send and receive flags. Inactive
                        // media shows only the remote view and starts the hide timer.
                        if (!isInactive) {
                            if (isSending || isShowingPendingMode) {
                                removeVideoButton.setSelected(false);

                                // The preview goes to the bottom corner only when it is not
                                // already visible, so it is not moved twice.
                                if (videoLocalView.getVisibility() != View.VISIBLE) {
                                    animateVideoLocalViewToBottom();
                                }
                            } else {
                                removeVideoButton.setSelected(true);
                                videoLocalView.setVisibility(View.GONE);
                            }

                            // The preview stays full size when only sending, or when sending while
                            // its own video offer is still waiting for an answer.
                            if (isSending && (!isReceiving || callState == CallState.STATE_ACTIVE_VIDEO_OFFER_SENT)) {
                                setVideoLocalMode(LOCAL_VIDEO_MODE.FULL_SIZE_MODE);
                            }

                            if (isReceiving && !isShowingPendingMode) {
                                // During an outgoing offer or early media the small mode is
                                // skipped, so the full-size preview set above stays.
                                if (callState != CallState.STATE_ACTIVE_VIDEO_OFFER_SENT && callState != CallState.STATE_EARLY_MEDIA) {
                                    setVideoLocalMode(LOCAL_VIDEO_MODE.SMALL_SIZE_MODE);
                                }

                                videoRemoteView.setVisibility(View.VISIBLE);

                                handler.removeCallbacks(hideBottomBarRunnable);
                                handler.postDelayed(hideBottomBarRunnable, 3000);

                            } else {
                                // INVISIBLE keeps the remote view's layout space while no remote
                                // video is shown.
                                videoRemoteView.setVisibility(View.INVISIBLE);
                            }

                            if (videoCallController.hasTwoCamera()) {
                                switchCameraButton.setVisibility(View.VISIBLE);
                            }

                        } else {
                            videoRemoteView.setVisibility(View.VISIBLE);

                            handler.removeCallbacks(hideBottomBarRunnable);
                            handler.postDelayed(hideBottomBarRunnable, 3000);
                        }

                        // Runs last so the correct bar is shown after the visibility changes
                        // above. It also shows the controls again.
                        toggleBottomBarModes();
                    }
                });
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Shared instance, so removeCallbacks can cancel a pending hide. The controls stay up while
     * calling or offering video and hide with animation otherwise.
     */
    private final Runnable hideBottomBarRunnable = new Runnable() {
        @Override
        public void run() {
            Log.add(TAG, ": run(hideBottomBarRunnable)");
            if (!videoCallController.isCalling() && !videoCallController.isOfferingVideo()) {
                toggleVideoControlsVisibility(false, true);
            }
        }
    };

    /**
     * Debounces by clearing everything pending and posting one refresh 100 ms later. For example,
     * calls at 0, 30 and 60 ms lead to a single refresh at about 160 ms.
     */
    public void scheduleRefreshScreenMode() {
        Log.add(TAG, ": scheduleRefreshScreenMode");

        handlerRefreshScreen.removeCallbacksAndMessages(null);
        handlerRefreshScreen.postDelayed(() -> refreshScreenMode(), 100);
    }

    /**
     * Debounces like scheduleRefreshScreenMode, so a burst of state events causes one
     * refreshCallState about 100 ms after the last one.
     */
    public void scheduleRefreshState() {
        Log.add(TAG, ": scheduleRefreshState");

        handlerRefreshState.removeCallbacksAndMessages(null);
        handlerRefreshState.postDelayed(() -> refreshCallState(), 100);
    }

    /**
     * Acts on the end-call image of whichever bar is visible, and does nothing if the image is
     * already in the requested state. Enabled means a red tint and full opacity, disabled a gray
     * tint and 0.4 alpha. With animate the alpha moves between these two values over 350 ms;
     * without it the alpha is set directly.
     */
    public void setActionEndCallBtnEnabled(final boolean enabled, boolean animate) {
        getActivity().runOnUiThread(() -> {
            if (getActivity() != null) {
                Log.add(TAG, ": setActionEndCallBtnEnabled: isEnabled=", enabled, " animate=", animate);

                // end call image of the bottom bar currently shown
                final View materialImageView = (bottomBarActive.getVisibility() == View.VISIBLE) ? endCallButtonImage : endCallButtonCallingImage;

                if (materialImageView.isEnabled() != enabled) {
                    materialImageView.setEnabled(enabled);
                    materialImageView.setBackgroundTintList(getResources().getColorStateList(enabled ? R.color.incoming_call_btn_container_red_color : R.color.gray_button_up_state));

                    if (!animate) {
                        materialImageView.setAlpha((enabled) ? 1.0f : 0.4f);

                    } else {
                        ObjectAnimator alphaAnim;
                        if (enabled) {
                            alphaAnim = ObjectAnimator.ofFloat(materialImageView, "alpha", 0.4f, 1);
                        } else {
                            alphaAnim = ObjectAnimator.ofFloat(materialImageView, "alpha", 1, 0.4f);
                        }
                        alphaAnim.setDuration(350);
                        alphaAnim.start();
                    }
                }
            }
        });
    }

    /**
     * Sets the header text directly, so it must be called on the UI thread.
     */
    public void setMainHeaderText(String text) {
        mainTextHeader.setText(text);
    }

    public void setTerminated(boolean isTerminated) {
        this.isTerminated = isTerminated;
    }

    /**
     * Sets and shows the bottom state text on the UI thread.
     */
    public void showBottomBarStateText(String text) {
        Log.add(TAG, ": showBottomBarStateText");

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                bottomVideoCallStateText.setText(text);
                bottomVideoCallStateText.setVisibility(View.VISIBLE);
            });
        }
    }

    /**
     * Switches the screen to its ended state. It disables every control, dismisses the dialogs,
     * shows the reason text in some cases, and schedules the screen to close. With autoFinish it
     * stores a controller AutoFinishTask and uses delayClose. Otherwise a plain runnable calls
     * hide(true) after 1000 ms, and autoFinishTask stays null, so a later call would run this
     * block again.
     */
    public void showVideoTerminatedUI(String reason, boolean autoFinish, long delayClose) {
        Log.addLog(TAG, ": showVideoTerminatedUI: autoFinish: ", autoFinish, ", delayClose=", delayClose);

        if (autoFinishTask == null) {
            // The status line shows only when the header is not already visible, so the two texts
            // do not both appear.
            if (mainTextHeader.getVisibility() != View.VISIBLE) {
                statusTextView.setVisibility(View.VISIBLE);
            }

            fadeBackground.setVisibility(View.GONE);

            endCallButton.setEnabled(false);
            endCallButtonCalling.setEnabled(false);

            if (videoLocalView.getVisibility() == View.VISIBLE) {
                videoLocalView.setVisibility(View.GONE);
            }

            // From here on, endButtonClicked only closes the screen.
            isCallTerminated = true;

            UICommons.setEnabled(muteButton, false, true);
            UICommons.setEnabled(switchCameraButton, false, true);
            UICommons.setEnabled(removeVideoButton, false, true);
            UICommons.setEnabled(bluetoothButton, false, true);

            // close share dialogs
            hideRemoveVideoDialog();
            hideIncomingVideoOfferDialog();

            // show error if any
            boolean showNoAnswerLayer = reason.equalsIgnoreCase(getString(R.string.video_call_fullscreen_no_answer));

            // When not in video call, the call ended text is shown as well
            if (!showNoAnswerLayer && !isInVideoCall) {
                showNoAnswerLayer = reason.equalsIgnoreCase(getString(R.string.video_call_fullscreen_ended));
            }

            // The reason goes into whichever text view is visible: the header when it is shown,
            // otherwise the status line.
            if (showNoAnswerLayer) {
                (mainTextHeader.getVisibility() != View.VISIBLE ? statusTextView : mainTextHeader).setText(reason);

                Log.add(TAG + " : showVideoTerminatedUI showNoAnswerLayer result=", false);
            }

            // The default 1000 ms applies only to the plain hide runnable. The auto-finish path
            // replaces it with the caller's delay.
            long closeDelay = 1000;
            Runnable finishTask;

            if (autoFinish) {
                autoFinishTask = new VideoCallController.AutoFinishTask(this);
                finishTask = autoFinishTask;
                closeDelay = delayClose;

            } else {
                finishTask = new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() instanceof VideoCallActivity) {
                            ((VideoCallActivity) getActivity()).hide(true);
                        }
                    }
                };
            }

            // Posted to the controller's handler, which is also the one onDestroy removes the
            // stored auto-finish task from.
            videoCallController.getHandler().postDelayed(finishTask, closeDelay);
        }
    }

    /**
     * Hides the dots and restarts the 3-second hide timer, because hideBottomBarRunnable does
     * nothing while a video offer is pending.
     */
    public void stopRequestingVideoDotsAnimation() {
        Log.add(TAG, ": stopRequestingVideoDotsAnimation");

        requestingVideoLayout.setVisibility(View.GONE);
        cancelRequestingVideoDotAnimators();

        handler.removeCallbacks(hideBottomBarRunnable);
        handler.postDelayed(hideBottomBarRunnable, 3000);
    }

    /**
     * Both branches show the controls. The active bar appears when neither calling nor offering
     * video, and the calling bar otherwise. The mute buttons are then synced, because the two bars
     * have separate ones.
     */
    public void toggleBottomBarModes() {
        Log.add(TAG, ": toggleBottomBarModes");

        if (!videoCallController.isCalling() && !videoCallController.isOfferingVideo()) {
            toggleVideoControlsVisibility(true, true);

            bottomBarActive.setVisibility(View.VISIBLE);
            bottomBarCalling.setVisibility(View.GONE);

        } else {
            toggleVideoControlsVisibility(true, true);

            bottomBarCalling.setVisibility(View.VISIBLE);
            bottomBarActive.setVisibility(View.GONE);
        }

        refreshMutedButtonState();
    }

    /**
     * A terminated session refuses any hide, so the ended UI stays on screen. The animated path is
     * skipped while an animation runs, and it starts only when the container's visibility differs
     * from the target, so repeated requests do nothing. isControlsAreaVisible is recorded even
     * when the method returns early. The instant path sets every view's visibility and the state
     * text's margin directly.
     */
    public void toggleVideoControlsVisibility(boolean isVisible, boolean withAnim) {
        Log.add(TAG, ": toggleVideoControlsVisibility: isVisible=" + isVisible + ", withAnim=" + withAnim);

        if (!isVisible && videoCallController.getVoiceSession() != null && videoCallController.getVoiceSession().getState() == CallState.STATE_TERMINATED) {
            Log.add(TAG, ": toggleVideoControlsVisibility: ignore since we need to keep visible when state terminated");
            return ;
        }

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (withAnim) {
                    if (!isAnimatingInfoContainer) {
                        isControlsAreaVisible = isVisible;

                        AnimatorSet animatorSet;
                        if (isVisible) {
                            if (bottomBarLayoutContainer.getVisibility() == View.GONE) {
                                isAnimatingInfoContainer = true;
                                animatorSet = showButtonsAnimator;

                            } else {
                                return;
                            }

                        } else {
                            if (bottomBarLayoutContainer.getVisibility() == View.VISIBLE) {
                                isAnimatingInfoContainer = true;
                                animatorSet = hideButtonsAnimator;

                            } else {
                                return;
                            }
                        }

                        animatorSet.start();
                    }
                } else {
                    isControlsAreaVisible = isVisible;

                    if (isVisible) {
                        bottomBarLayoutContainer.setVisibility(View.VISIBLE);
                        topGradient.setVisibility(View.VISIBLE);
                        bottomGradient.setVisibility(View.VISIBLE);
                        topInfoContainer.setVisibility(View.VISIBLE);
                        ((RelativeLayout.LayoutParams) bottomVideoCallStateText.getLayoutParams()).setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.video_call_bottom_bar_state_text_margin));

                    } else {
                        bottomBarLayoutContainer.setVisibility(View.GONE);
                        topGradient.setVisibility(View.GONE);
                        bottomGradient.setVisibility(View.GONE);
                        topInfoContainer.setVisibility(View.GONE);
                        ((RelativeLayout.LayoutParams) bottomVideoCallStateText.getLayoutParams()).setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.video_call_bottom_bar_state_text_margin_bottom));
                    }

                    bottomVideoCallStateText.requestLayout();
                }
            });
        }
    }

    /**
     * Shows the buffer from startPosition to its end, so startPosition 3 of an 8-character buffer
     * shows 5 characters. It does nothing once the voice session is gone or the fragment is
     * detached.
     */
    public void updateDurationText(char[] bufferChar, int startPosition) {
        MMtelSession voiceSession = videoCallController.getVoiceSession();
        if (voiceSession == null) {
            Log.add(TAG, ": updateDurationText: voice session null");
            return;
        }

        if (getActivity() != null) {
            int length = bufferChar.length - startPosition;
            callDurationView.setVisibility(View.VISIBLE);
            callDurationView.setText(bufferChar, startPosition, length);
        }
    }
}
