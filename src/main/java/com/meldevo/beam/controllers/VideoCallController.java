/*
 * Drives a video call screen: it holds the call session being shown and turns launch-bundle flags
 * into one telephony SDK action such as placing, accepting, offering, un-holding or resuming
 * video. initBundle sets the flags and performAction then runs the first one that is set, so
 * setVideoCallFragment, setActivity and initHandler must be called before either. Session
 * callbacks from the fragment come in through onSessionStateChanged and handleOnCallHandover,
 * which move the screen to another live call, to the voice UI, or to the terminated screen. The
 * fragment, activity and views are held through weak references, so each get() may return null
 * once they are gone.
 */
package com.meldevo.beam.controllers;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldevo.beam.R;
import com.meldevo.beam.models.VerizonLineCallerEntry;
import com.meldevo.beam.receivers.HeadsetPlugReceiver;
import com.meldevo.beam.task.banner.BitmapWorkerTask;
import com.meldevo.beam.utils.CallHelper;
import com.meldevo.beam.viewhelper.AnimatedDotsView;
import com.meldevo.beam.views.activity.VideoCallActivity;
import com.meldevo.beam.views.fragment.VideoCallFragment;
import com.meldevo.beam.views.fragment.VoiceCallFragment;
import com.meldevo.enhancedtextureview.view.EnhancedTextureView;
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

public class VideoCallController {

    private static final String TAG = "VideoCallController";
    /**
     * Only stored and read back through its getter and setter; nothing in this class acts on it.
     */
    private boolean forceRefreshOnResume = false;
    /**
     * isFrontCamera and isFullScreen are plain state kept for the fragment through their setters;
     * this class never changes them itself.
     */
    private boolean isFrontCamera;
    private boolean isFullScreen;

    /**
     * The session the screen tracks. The action methods fill it by lookup, and
     * onSessionStateChanged and handleOnCallHandover replace it when the shown call changes.
     */
    private MMtelSession voiceSession;
    /**
     * Fallback id used by getVideoType, isCalling, isOfferingVideo and isRinging to query the SDK
     * while voiceSession is still null; restored from the bundle by initBundle.
     */
    private String currentVideoSessionId = null;
    /**
     * One-shot action flags from the launch bundle. performAction runs only the first set flag in
     * its priority order, and each action method clears its own flag before doing anything.
     */
    private boolean unholdVideo;
    private boolean createSession;
    private boolean acceptSession;
    private boolean offerVideo;
    private boolean acceptVideoOffer;
    private boolean resumeOnSavedInstance;
    private boolean unholdSession;

    /**
     * Set once an outgoing session is created and cleared when the call reaches STATE_ACTIVE, so a
     * call that ends before it is ever answered shows the no-answer text, shown after a 500 ms
     * delay.
     */
    private boolean goToNoAnswerOnSessionTerminated;
    private Handler handler;
    /**
     * Weak so the controller does not keep the fragment alive; several methods dereference it
     * without a null check and need the fragment to still be attached.
     */
    private WeakReference<VideoCallFragment> frag;
    private WeakReference<VideoCallActivity> activity;
    private HeadsetPlugReceiver headsetPlugReceiver;

    private WeakReference<AnimatedDotsView> animatedDotsView;
    private WeakReference<View> callHandoverView;
    /**
     * Only stored by setVideoLocalView; nothing in this class reads it.
     */
    private WeakReference<EnhancedTextureView> videoLocalView;

    @SuppressLint("MissingPermission")
    private void acceptSession() {
        // Answers the incoming call by accepting its video offer with send-and-receive media. The
        // session comes from the ringing call, not from the display caller entry.
        Log.add(TAG, ": acceptSession");
        acceptSession = false;
        voiceSession = VerizonSDK.getInstance().getTelephonyManager().getRingingCall();
        Log.add(TAG, ": acceptSession: voiceSession=", voiceSession);
        // With no ringing call there is nothing to answer, so the screen is closed.
        if (voiceSession == null) {
            Log.add(TAG, ": acceptSession: no session found!");
            if (frag.get() != null) {
                frag.get().finish();
            }
            return;
        }
        Log.add(TAG, ": acceptSession: currentSessionId=", voiceSession.getSessionId());
        Log.add(TAG, ": acceptSession: videoType=", getVideoType());
        VerizonSDK.getInstance().getTelephonyManager().acceptVideoOffer(voiceSession.getSessionId(), CallMediaType.MEDIA_SEND_RECEIVE);
        Log.add(TAG, ": acceptSession: done");
    }

    @SuppressLint("MissingPermission")
    private void acceptVideoOffer() {
        Log.add(TAG, ": acceptVideoOffer");
        acceptVideoOffer = false;
        // Reuses an already known session. Otherwise, if the display caller entry has a remote
        // URI, the session is looked up by that URI, and if not, the foreground call is used.
        // offerVideo, unholdSession and unholdVideo use the same lookup.
        if (voiceSession == null) {
            voiceSession = VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().getRemoteUri() != null ?
                    VerizonSDK.getInstance().getTelephonyManager().getSessionWithRemoteUri(VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().getRemoteUri()) :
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
        final CallState state = voiceSession.getState();
        Log.add(TAG, ": acceptVideoOffer: state=", state);
        // The offer is accepted only while the remote side's video offer is still pending. In any
        // other state the call is left as it is and the header text is not changed.
        if (state == CallState.STATE_ACTIVE_VIDEO_OFFER_RECEIVED) {
            frag.get().setMainHeaderText(activity.get().getString(R.string.video_call_fullscreen_connecting));
            VerizonSDK.getInstance().getTelephonyManager().acceptVideoOffer(voiceSession.getSessionId(), CallMediaType.MEDIA_SEND_RECEIVE);
            Log.add(TAG, ": acceptVideoOffer: done ");
        }
    }

    @SuppressLint("MissingPermission")
    private void offerVideo() {
        Log.add(TAG, ": offerVideo");
        offerVideo = false;
        if (voiceSession == null) {
            voiceSession = VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().getRemoteUri() != null ?
                    VerizonSDK.getInstance().getTelephonyManager().getSessionWithRemoteUri(VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().getRemoteUri()) :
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
        // Asks the SDK to upgrade the existing voice call to send-and-receive video.
        VerizonSDK.getInstance().getTelephonyManager().offerVideo(voiceSession.getSessionId(), CallMediaType.MEDIA_SEND_RECEIVE);
        Log.add(TAG, ": offerVideo: done");
    }

    private void refreshCallOverlayView() {
        // Fades the handover overlay in or out. It must run on the UI thread, which is why
        // refreshConnectivityOverlay posts it through runOnUiThread.
        final boolean isCallHandoverUIVisible = isCallHandoverUIVisible();
        Log.add(TAG, ": refreshCallOverlayView: isCallHandoverUIVisible=", isCallHandoverUIVisible);
        if (isCallHandoverUIVisible) {
            // The visibility guard keeps repeated calls from restarting an animation that is
            // already showing or hiding the overlay. A fade-in starts at alpha 0 and adds 1 over
            // 300 ms, and the view becomes VISIBLE in the start action.
            if (callHandoverView.get().getVisibility() != View.VISIBLE) {
                callHandoverView.get().setAlpha(0f);
                callHandoverView.get().animate().alpha(0f).alphaBy(1f).withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        callHandoverView.get().setVisibility(View.VISIBLE);
                    }
                }).setDuration(300).start();
                animatedDotsView.get().startAnimation();
            }
        } else {
            // A fade-out runs from alpha 1 to 0 (alphaBy -1) over 300 ms. The view is set GONE
            // only in the end action, so it stays visible while it fades.
            if (callHandoverView.get().getVisibility() != View.GONE) {
                callHandoverView.get().setAlpha(1f);
                callHandoverView.get().animate().alpha(1f).alphaBy(-1f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        callHandoverView.get().setVisibility(View.GONE);
                    }
                }).setDuration(300).start();
                animatedDotsView.get().stopAnimation();
            }
        }
    }

    private void unholdSession() {
        Log.add(TAG, ": unholdSession");
        // Takes the whole call off hold, audio and video, using the same session lookup as
        // offerVideo.
        unholdSession = false;
        if (voiceSession == null) {
            voiceSession = VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().getRemoteUri() != null ?
                    VerizonSDK.getInstance().getTelephonyManager().getSessionWithRemoteUri(VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().getRemoteUri()) :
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

    private void unholdVideo() {
        Log.add(TAG, ": unholdVideo");
        // Resumes only the video stream of a call whose audio is not held; resumeSession picks
        // this path when just the video is on hold.
        unholdVideo = false;
        if (voiceSession == null) {
            voiceSession = VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().getRemoteUri() != null ?
                    VerizonSDK.getInstance().getTelephonyManager().getSessionWithRemoteUri(VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().getRemoteUri()) :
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

    public void createSession() {
        Log.add(TAG, ": createSession");
        try {
            // Cleared first, so isCalling stops reporting a pending dial once this method has run.
            createSession = false;

            // A call can only be placed when the display caller entry carries a contact phone
            // entry; its unformatted number is dialed as a video session.
            if (VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().contactPhoneEntry != null) {
                final String phoneNumber = VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().contactPhoneEntry.numberNotFormatted;
                Log.add(TAG, ": createSession: phoneNumber=", phoneNumber);

                voiceSession = VoiceCallHandler.getInstance().createVideoSession(phoneNumber);

                goToNoAnswerOnSessionTerminated = true;

            } else {
                Log.add(TAG, ": failed to create session, no contactPhoneEntry");
            }
        } catch (Exception e) {
            Log.add(TAG, ": failed to create session");
        }
        // Recording the id lets getVideoType and the state checks find the session through the SDK
        // even if voiceSession is later null.
        if (voiceSession != null) {
            currentVideoSessionId = voiceSession.getSessionId();
        }
        Log.add(TAG, ": createSession: done voiceSession = ", voiceSession);
    }

    public void doSwitchCall() {
        // Moves the screen onto the call that is now current. A video call, or one still offering
        // video, stays on this screen with a refreshed state; any other call is handed to the
        // voice call UI.
        Log.add(TAG, ": doSwitchCall");
        // With no tracked session, the call is looked up by the display caller entry's remote URI,
        // which onSessionStateChanged and handleOnCallHandover update before they land here.
        if (voiceSession == null) {
            voiceSession = VerizonSDK.getInstance().getTelephonyManager().getSessionWithRemoteUri(VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().getRemoteUri());
        }
        if (voiceSession != null) {
            currentVideoSessionId = voiceSession.getSessionId();
            frag.get().scheduleRefreshScreenMode();
            if (VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().contactPhoneEntry != null && frag.get() != null) {
                frag.get().refreshDisplayName(VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().contactPhoneEntry);
            }
            if (!voiceSession.isVideoActive() && !isOfferingVideo()) {
                Log.add(TAG, ": doSwitchCall: currentLocalLine is not VideoCall");
                // The voice UI receives the caller entry of the line that owns this session id.
                switchToVoiceCallFragment(VerizonSDK.getInstance().getLineAppearanceManager().getVerizonLineWithSessionId(voiceSession.getSessionId()).getVerizonLineCallerEntry());
            } else {
                if (frag.get() != null) {
                    frag.get().scheduleRefreshState();
                }
            }
        }
    }

    public void endCall(boolean autoFinish) {
        // Hangs up the foreground call. If no call is active it only closes the screen.
        refreshCallOverlayView();
        if (VerizonSDK.getInstance().getTelephonyManager().hasCallActive()) {
            final boolean hasBackgroundCall = VerizonSDK.getInstance().getTelephonyManager().hasBackgroundCall();
            Log.add(TAG, ": endCall: hasBackgroundCall=", hasBackgroundCall, ", autoFinish=", autoFinish);
            final MMtelSession foregroundSession = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
            // The call may have ended since hasCallActive was read; then there is nothing to hang up.
            if (foregroundSession == null)
                return;
            final String foregroundCall = foregroundSession.getSessionId();
            // The end-call button is disabled before the hang-up request is sent.
            this.frag.get().setActionEndCallBtnEnabled(false, true);
            // With a held call in the background, only the foreground call is hung up and the
            // fragment stays registered. Its termination callback then reaches
            // onSessionStateChanged, which switches the screen to the remaining call.
            if (hasBackgroundCall) {
                VerizonSDK.getInstance().getTelephonyManager().hangUpCallWithId(foregroundCall);
            } else {
                // When this is the last call, the fragment is removed as a session listener before
                // the hang-up, and the ended screen is shown here, kept for 2500 ms, with
                // autoFinish passed through.
                VerizonSDK.getInstance().getTelephonyManager().removeCallSessionListener(this.frag.get());
                VerizonSDK.getInstance().getTelephonyManager().hangUpCallWithId(foregroundCall);
                this.frag.get().showVideoTerminatedUI(activity.get().getString(R.string.video_call_fullscreen_ended), autoFinish, 2500);
            }
        } else {
            if (frag != null && frag.get() != null) {
                this.frag.get().finish();
            }
        }
    }

    public boolean forceRefreshOnResume() {
        return forceRefreshOnResume;
    }

    public AudioRoute getAudioRoute() {
        return VerizonSDK.getInstance().getAudioManager().getAudioRoute();
    }

    public int getDisplayRotation() {
        return activity.get().getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * Returns a call that is not terminated, preferring the foreground call over the background
     * one. It returns null when signed out or when neither call qualifies.
     */
    public MMtelSession getFirstAvailableCall() {
        if (VerizonSDK.getInstance().getClientManager().isSignedIn()) {
            MMtelSession availableCall = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
            if (availableCall != null && availableCall.getState() != CallState.STATE_TERMINATED) {
                return availableCall;
            } else {
                availableCall = VerizonSDK.getInstance().getTelephonyManager().getBackgroundCall();
                if (availableCall != null && availableCall.getState() != CallState.STATE_TERMINATED) {
                    return availableCall;
                }
            }
        }
        return null;
    }

    public Handler getHandler() {
        return handler;
    }

    public int getOrientation() {
        // Maps the display's Surface rotation constant to degrees, for example ROTATION_90 gives
        // 90. Any other value leaves the default 0.
        int degrees = 0;
        switch (getDisplayRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        Log.add(TAG, ": getOrientation: orientation=", degrees);
        return degrees;
    }

    public CallMediaType getVideoType() {
        // Prefers the live session's media type, then asks the SDK using the stored session id,
        // and returns null when neither is known. Callers must handle null.
        if (voiceSession != null) {
            return voiceSession.getVideoMediaType();
        } else if (currentVideoSessionId != null) {
            CallMediaType videoType = VerizonSDK.getInstance().getTelephonyManager().getVideoMediaType(currentVideoSessionId);
            Log.add(TAG, ": getVideoType: currentVideoSessionId=", currentVideoSessionId,
                    ", videoType=", videoType);
            return videoType;
        } else {
            return null;
        }
    }

    public MMtelSession getVoiceSession() {
        return voiceSession;
    }

    public boolean hasTwoCamera() {
        // True only when the device reports more than one camera.
        return Camera.getNumberOfCameras() > 1;
    }

    public void handleOnCallHandover(HandoverState statusHandover) {
        Log.add(TAG, ": handleOnCallHandover: statusHandover=", statusHandover);
        // Only a successful handover changes anything. The foreground call becomes the tracked
        // session and its remote URI is copied into the display caller entry, so later URI-based
        // lookups find the new session.
        if (statusHandover == HandoverState.STATE_SUCCESS) {
            setVoiceSession(VerizonSDK.getInstance().getTelephonyManager().getForegroundCall());
            VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().setRemoteSipUri(voiceSession.getRemoteURI());
            // Posted through the handler, so initHandler must have run before any handover
            // callback arrives.
            handler.post(() -> frag.get().scheduleRefreshScreenMode());
        }
    }

    public void initBundle(Bundle bundle) {
        Log.add(TAG, ": initBundle: bundle=", bundle);
        // Clears flags left by any earlier bundle, so a relaunch cannot repeat an old action.
        resetActionFlags();
        resumeOnSavedInstance = bundle.getBoolean("EXTRA_SAVED_INSTANCE_BUNDLE", false);
        // When restoring a saved instance, the action flags stay false so no call action runs a
        // second time. performAction then just reattaches to the first available call.
        if (!resumeOnSavedInstance) {
            acceptVideoOffer = bundle.getBoolean("EXTRA_ACCEPT_VIDEO_OFFER", false);
            offerVideo = bundle.getBoolean("EXTRA_OFFER_VIDEO", false);
            createSession = bundle.getBoolean("EXTRA_CREATE_SESSION", false);
            acceptSession = bundle.getBoolean("EXTRA_ACCEPT_SESSION", false);
            unholdVideo = bundle.getBoolean("EXTRA_UNHOLD_VIDEO", false);
            unholdSession = bundle.getBoolean("EXTRA_UNHOLD_SESSION", false);
        }
        // Read in both branches, so a restored screen can still query its session by id.
        currentVideoSessionId = bundle.getString("EXTRA_CURRENT_VIDEO_SESSION_ID", null);
    }

    public void initHandler() {
        handler = new Handler();
    }

    public void initReceivers() {
        Log.add(TAG, ": initReceivers");
        // Only creates the receiver. registerReceivers and unregisterReceivers attach it to the
        // fragment's activity and detach it.
        headsetPlugReceiver = new HeadsetPlugReceiver();
    }

    public boolean isCallHandoverUIVisible() {
        // The overlay shows while the SDK reports a handover or reconnect, unless the tracked
        // session has already ended with a known reason. Any exception leaves the result false.
        boolean isInCallHandoverUiVisible = false;
        try {
            final boolean isInCallHandoverOrReconnecting = VerizonSDK.getInstance().getCallHandoverManager().isInCallHandoverOrReconnecting();
            Log.add(TAG, ": isCallHandoverUIVisible: isInCallHandoverOrReconnecting=", isInCallHandoverOrReconnecting);
            final boolean callEndedWithReason = voiceSession != null && voiceSession.getEndReason() != EndReason.Unknown;
            Log.add(TAG, ": isCallHandoverUIVisible: callEndedWithReason=", callEndedWithReason);
            isInCallHandoverUiVisible = isInCallHandoverOrReconnecting && !callEndedWithReason;
            Log.add(TAG, ": isCallHandoverUIVisible: isInCallHandoverUiVisible=", isInCallHandoverUiVisible);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return isInCallHandoverUiVisible;
    }

    public boolean isCalling() {
        // A pending createSession flag counts as calling before the session exists. Otherwise the
        // call counts as calling only when the tracked session, or the session found by the stored
        // id, is in STATE_DIALING.
        boolean result;
        if (!createSession) {
            if (voiceSession != null) {
                result = voiceSession.getState() == CallState.STATE_DIALING;
            } else {
                if (currentVideoSessionId != null) {
                    MMtelSession session = VerizonSDK.getInstance().getTelephonyManager().getSessionWithId(currentVideoSessionId);
                    result = session != null && session.getState() == CallState.STATE_DIALING;
                } else {
                    result = false;
                }
            }
        } else {
            result = true;
        }
        Log.add(TAG, ": isCalling: result=" + result);
        return result;
    }

    public boolean isCurrentSession(String sessionId) {
        // False when either id is missing, so callbacks for other sessions, or callbacks that
        // arrive before a session is tracked, are ignored.
        boolean result = sessionId != null && voiceSession != null && voiceSession.getSessionId().equals(sessionId);
        Log.add(TAG, ": isCurrentSession: sessionId=" + sessionId + ", result=", result);
        return result;
    }

    public boolean isFrontCamera() {
        return isFrontCamera;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public boolean isMuted() {
        // Reports not muted when no session is tracked.
        boolean result = false;
        if (voiceSession != null) {
            result = VerizonSDK.getInstance().getAudioManager().isMuted(voiceSession.getSessionId());
        }
        return result;
    }

    public boolean isOfferingVideo() {
        // Same pattern as isCalling: a pending offerVideo flag counts as offering. Otherwise the
        // session must be in STATE_ACTIVE_VIDEO_OFFER_SENT.
        boolean result;
        if (!offerVideo) {
            if (voiceSession != null) {
                result = voiceSession.getState() == CallState.STATE_ACTIVE_VIDEO_OFFER_SENT;
            } else {
                if (currentVideoSessionId != null) {
                    MMtelSession session = VerizonSDK.getInstance().getTelephonyManager().getSessionWithId(currentVideoSessionId);
                    result = session != null && session.getState() == CallState.STATE_ACTIVE_VIDEO_OFFER_SENT;
                } else {
                    result = false;
                }
            }
        } else {
            result = true;
        }
        Log.add(TAG, ": isOfferingVideo: result=" + result);
        return result;
    }

    public boolean isRinging() {
        // Same pattern for an incoming call: a pending acceptSession flag counts as ringing.
        // Otherwise the session must be in STATE_RINGING.
        boolean result;
        if (!acceptSession) {
            if (voiceSession != null) {
                result = voiceSession.getState() == CallState.STATE_RINGING;
            } else {
                if (currentVideoSessionId != null) {
                    final MMtelSession session = VerizonSDK.getInstance().getTelephonyManager().getSessionWithId(currentVideoSessionId);
                    result = session != null && session.getState() == CallState.STATE_RINGING;
                } else {
                    result = false;
                }
            }
        } else {
            result = true;
        }
        Log.add(TAG, ": isRinging: result=" + result);
        return result;
    }

    public boolean isSendingVideo() {
        // Counts as sending once the media type has a sending direction, and also while our own
        // video offer is still waiting for an answer.
        return voiceSession != null && ((getVideoType() != null && getVideoType().isSending()) || voiceSession.getState() == CallState.STATE_ACTIVE_VIDEO_OFFER_SENT);
    }

    public void onMuteButtonClicked(View v) {
        if (voiceSession != null) {
            // The button's selected state is read back from the SDK after the toggle, so it shows
            // the real mute state and not an assumed flip.
            VerizonSDK.getInstance().getAudioManager().toggleMute(voiceSession.getSessionId());
            v.setSelected(VerizonSDK.getInstance().getAudioManager().isMuted(voiceSession.getSessionId()));
        }
    }

    public void onSessionStateChanged(final String sessionId, final CallProperties newProperties, final CallProperties oldProperties) {
        Log.add(TAG, ": onSessionStateChanged: sessionId=", sessionId,
                ", newState=", newProperties.callState);
        // Only changes to the tracked session matter; other sessions' callbacks are dropped.
        if (isCurrentSession(sessionId)) {
            frag.get().scheduleRefreshState();
            // The call was answered, so a later termination is shown as ended rather than no
            // answer.
            if (newProperties.callState == CallState.STATE_ACTIVE) {
                goToNoAnswerOnSessionTerminated = false;
                Log.add(TAG, ": onSessionStateChanged: isVideoActive=", newProperties.videoMediaType != CallMediaType.MEDIA_NONE,
                        ", videoMedia=", newProperties.videoMediaType);
                if (frag.get() != null && activity.get() != null) {
                    activity.get().runOnUiThread(() -> {
                        frag.get().stopRequestingVideoDotsAnimation();
                    });
                }
                frag.get().refreshScreenMode();
                // Shows the stop-sharing toast only when video drops to inactive or none from a
                // receive-only direction. For example, receive-only to none shows it, while
                // send-receive to none does not.
                if (newProperties.videoMediaType.isInactiveOrNone() && oldProperties.videoMediaType.isReceiving() && !oldProperties.videoMediaType.isSending()) {
                    handler.post(() -> Toast.makeText(activity.get(), R.string.video_call_stop_sharing, Toast.LENGTH_LONG).show());
                }
            } else if (newProperties.callState == CallState.STATE_TERMINATED) {
                if (frag.get() != null) {
                    frag.get().setTerminated(true);
                }
                // The response code is read before voiceSession may be replaced below, so it
                // belongs to the call that just ended.
                final int responseCode = voiceSession.getResponseStatusCode();
                final MMtelSession availableCall = getFirstAvailableCall();
                Log.add(TAG, ": onSessionStateChanged: terminated, responseCode=", responseCode,
                        ", availableCall=", availableCall);
                // Brings the controls back so the user sees the end state; in picture-in-picture
                // mode they stay hidden.
                if (frag.get() != null && !ApplicationUtils.isInPictureInPictureMode(activity.get())) {
                    frag.get().toggleVideoControlsVisibility(true, true);
                }
                // If another call is still live, the screen adopts it and updates the caller URI
                // so that doSwitchCall's lookup and display refresh match the new call.
                if (availableCall != null) {
                    voiceSession = availableCall;
                    currentVideoSessionId = voiceSession.getSessionId();
                    VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().setRemoteSipUri(voiceSession.getRemoteURI());
                    doSwitchCall();
                } else {
                    // A never-answered outgoing call shows its result after a 500 ms delay; any
                    // other end is posted at once.
                    if (goToNoAnswerOnSessionTerminated) {
                        handler.postDelayed(new OnSessionTerminatedTask(responseCode, this.frag.get(), this), 500);
                    } else {
                        handler.post(new OnSessionTerminatedTask(responseCode, this.frag.get(), this));
                    }
                }
            }
        }
    }

    public void performAction() {
        // Runs one startup action chosen by priority: saved-instance restore first, then create,
        // accept, offer, accept offer, unhold video, unhold session, and finally resumeSession
        // when no flag is set.
        Log.add(TAG, ": performAction");
        if (resumeOnSavedInstance) {
            setVoiceSession(getFirstAvailableCall());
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
            resumeSession();
        }
        // The fragment refreshes its state and screen mode after every path, including one that
        // failed to find a session.
        if (frag.get() != null) {
            frag.get().scheduleRefreshState();
            frag.get().scheduleRefreshScreenMode();
        }
    }

    public void refreshConnectivityOverlay() {
        Log.add(TAG, ": refreshConnectivityOverlay");
        if (activity.get() != null) {
            activity.get().runOnUiThread(() -> refreshCallOverlayView());
        }
    }

    @SuppressLint("MissingPermission")
    public void refreshVideoSession() {
        Log.add(TAG, ": refreshVideoSession");
        if (voiceSession == null) {
            Log.add(TAG, ": refreshVideoSession: voiceSession==null");
            return;
        }

        MMtelSession ringingSession = VerizonSDK.getInstance().getTelephonyManager().getRingingCall();
        if (ringingSession != null) {
            Log.add(TAG, ": refreshVideoSession: accept session");
            voiceSession = ringingSession;
            VerizonSDK.getInstance().getTelephonyManager().acceptVideoOffer(voiceSession.getSessionId(), CallMediaType.MEDIA_SEND_RECEIVE);
        } else {
            Log.add(TAG, ": refreshVideoSession: resume session");
            VerizonSDK.getInstance().getTelephonyManager().unholdVideoWithId(voiceSession.getSessionId());
        }
    }

    public void registerReceivers() {
        Log.add(TAG, ": registerReceivers");
        // Does nothing unless initReceivers ran first, and it needs the fragment to still be
        // attached to an activity.
        if (headsetPlugReceiver != null) {
            headsetPlugReceiver.registerReceiver(frag.get().getActivity());
        }
    }

    public boolean requestBluetoothAudioRoute() {
        Log.add(TAG, ": requestBluetoothAudioRoute");
        if (voiceSession != null) {
            // Returns false without asking the SDK when Bluetooth is already the route or no
            // session is tracked. The Bluetooth button is refreshed only when the switch was
            // granted.
            final boolean isBluetoothOn = VerizonSDK.getInstance().getAudioManager().getAudioRoute() == AudioRoute.BLUETOOTH;
            Log.add(TAG, ": requestBluetoothAudioRoute: isBluetoothOn=", isBluetoothOn);
            final boolean result = !isBluetoothOn && VerizonSDK.getInstance().getAudioManager().requestAudioRoute(AudioRoute.BLUETOOTH);
            Log.add(TAG, ": requestBluetoothAudioRoute: result=", result);
            if (result) {
                frag.get().refreshBluetoothButton();
            }
            return result;
        }
        return false;
    }

    public boolean requestSpeakerOrWiredAudioRoute() {
        Log.add(TAG, ": requestSpeakerOrWiredAudioRoute");
        if (voiceSession != null) {
            boolean result;
            // A plugged-in wired headset takes priority over the speaker. The result is the SDK's
            // answer to the route request.
            if (VerizonSDK.getInstance().getAudioManager().isWiredHeadsetOn()) {
                result = VerizonSDK.getInstance().getAudioManager().requestAudioRoute(AudioRoute.HEADSET_EARPIECE);
            } else {
                result = VerizonSDK.getInstance().getAudioManager().requestAudioRoute(AudioRoute.SPEAKER);
            }
            if (result) {
                frag.get().refreshBluetoothButton();
            }
            Log.add(TAG, ": requestSpeakerOrWiredAudioRoute: result=", result);
            return result;
        }
        return false;
    }

    public void resetActionFlags() {
        // Leaves resumeOnSavedInstance alone; only initBundle sets that flag.
        Log.add(TAG, ": resetActionFlags");
        unholdVideo = false;
        createSession = false;
        acceptSession = false;
        offerVideo = false;
        acceptVideoOffer = false;
        unholdSession = false;
    }

    public void resumeSession() {
        Log.add(TAG, ": resumeSession");
        // Resumes based on the hold state of the current local line. With only the video on hold
        // it resumes the video; if the call itself is held it unholds the whole call, whatever the
        // video state; otherwise it only logs.
        final String sessionId = VerizonSDK.getInstance().getLineAppearanceManager().getCurrentLocalLineSessionId();
        final boolean isCallOnHold = VerizonSDK.getInstance().getTelephonyManager().isCallOnHold(sessionId);
        final boolean isVideoOnHold = VerizonSDK.getInstance().getTelephonyManager().isVideoOnHold(sessionId, false);
        Log.add(TAG, ": resumeSession: sessionId=" + sessionId + ", isCallOnHold=" + isCallOnHold + ", isVideoOnHold=" + isVideoOnHold);
        if (isVideoOnHold && !isCallOnHold) {
            unholdVideo();
        } else if (isCallOnHold) {
            unholdSession();
        } else {
            Log.add(TAG, ": resumeSession: error, bad state");
        }
    }

    public void setActivity(VideoCallActivity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public void setAvatar(ContactPhoneEntry entry, ImageView imageAvatar, TextView txtInitials) {
        // Starts a BitmapWorkerTask with the activity, the contact entry and both views; the task
        // is left to fill in the avatar or initials.
        new BitmapWorkerTask(activity.get(), entry, imageAvatar, txtInitials).execute();
    }

    public void setCallHandoverViews(View callHandoverView, AnimatedDotsView dotsView) {
        this.callHandoverView = new WeakReference<>(callHandoverView);
        this.animatedDotsView = new WeakReference<>(dotsView);
    }

    public void setForceRefreshOnResume(boolean forceRefreshOnResume) {
        Log.add(TAG, ": setForceRefreshOnResume: forceRefreshOnResume=", forceRefreshOnResume);
        this.forceRefreshOnResume = forceRefreshOnResume;
    }

    public void setFrontCamera(boolean frontCamera) {
        isFrontCamera = frontCamera;
    }

    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    public void setVideoCallFragment(VideoCallFragment VideoCallFragment) {
        this.frag = new WeakReference<>(VideoCallFragment);
    }

    public void setVideoLocalView(com.meldevo.enhancedtextureview.view.EnhancedTextureView videoLocalView) {
        this.videoLocalView = new WeakReference<>(videoLocalView);
    }

    public void setVoiceSession(MMtelSession voiceSession) {
        this.voiceSession = voiceSession;
    }

    public void switchToVoiceCallFragment(VerizonLineCallerEntry verizonLineEntry) {
        Log.add(TAG, ": switchToVoiceCallFragment: entry=" + verizonLineEntry);
        // Runs on the UI thread. It hides this activity with hide(false) and opens the voice call
        // screen with a bundle built from the line's caller entry.
        if (activity != null && activity.get() != null) {
            activity.get().runOnUiThread(() -> {
                activity.get().hide(false);
                CallHelper.showVoiceCall(activity.get(), VoiceCallFragment.getBundle(verizonLineEntry));
            });
        }
    }

    public void unregisterReceivers() {
        Log.add(TAG, ": unregisterReceivers");
        // Mirrors registerReceivers and also needs the fragment to still be attached to an
        // activity.
        if (headsetPlugReceiver != null) {
            headsetPlugReceiver.unregisterReceiver(frag.get().getActivity());
        }
    }

    /**
     * Shows the terminated screen once the call has ended. Weak references let a delayed post run
     * safely after the fragment or controller is gone.
     */
    private static class OnSessionTerminatedTask implements Runnable {

        private final int responseCode;
        private final WeakReference<VideoCallFragment> mVideoCallReference;
        private final WeakReference<VideoCallController> mVideoCallControllerReference;

        OnSessionTerminatedTask(int responseCode, VideoCallFragment videoCallFragment, VideoCallController ctrl) {
            this.responseCode = responseCode;
            this.mVideoCallReference = new WeakReference<>(videoCallFragment);
            this.mVideoCallControllerReference = new WeakReference<>(ctrl);
        }

        @Override
        public void run() {
            Log.add(TAG, ": OnSessionTerminatedTask: response code :", responseCode);
            // Bails out if either reference is cleared. The second check also covers a fragment
            // that is no longer attached to a context, because getString needs one.
            if (mVideoCallReference.get() == null || mVideoCallControllerReference.get() == null) {
                return;
            }
            final VideoCallFragment fragment = this.mVideoCallReference.get();
            final VideoCallController controller = this.mVideoCallControllerReference.get();
            if (fragment == null || fragment.getContext() == null || controller == null) {
                return;
            }
            final int strResId;
            // No-answer text is used for a call never answered, or for a pending create with a
            // positive SIP response code. Otherwise the ended text is shown, for example when the
            // response code is 0 and the call had been answered. Either text stays for 2500 ms and
            // the screen then finishes.
            if (controller.goToNoAnswerOnSessionTerminated || (controller.createSession && responseCode > 0)) {
                Log.add(TAG, ": OnSessionTerminatedTask: log1");
                strResId = R.string.video_call_fullscreen_no_answer;
            } else {
                Log.add(TAG, ": OnSessionTerminatedTask: log6");
                strResId = R.string.video_call_fullscreen_ended;
            }
            fragment.showVideoTerminatedUI(fragment.getString(strResId), true, 2500);
        }
    }

    /**
     * Finishes the fragment when run, at most once.
     */
    public static class AutoFinishTask implements Runnable {

        private WeakReference<VideoCallFragment> mVideoCallReference;

        public AutoFinishTask(VideoCallFragment videoCallFragment) {
            this.mVideoCallReference = new WeakReference<>(videoCallFragment);
        }

        @Override
        public void run() {
            if (this.mVideoCallReference == null) {
                return;
            }
            try {
                final VideoCallFragment fragment = this.mVideoCallReference.get();
                if (fragment != null) {
                    fragment.finish();
                }
            } finally {
                // Clearing the reference in finally makes any later run return early, even if
                // finish() threw.
                this.mVideoCallReference = null;
            }
        }
    }
}
