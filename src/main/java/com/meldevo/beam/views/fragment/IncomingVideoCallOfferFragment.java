/*
 * Shows an incoming request to add video to a call and lets the user accept or decline it. A
 * session id from the arguments, or from saved state after a restore, is used to build the
 * controller. The content is then filled from the controller's contact entry: caller name, an
 * optional number, label and avatar, plus four pulsing dots. The local camera preview goes to a
 * texture view in OTT mode and to a surface view otherwise. A chronometer started in initViews
 * drives onChronometerTick while the fragment is resumed, and each tick rewrites the elapsed time
 * since the session's active timestamp. Clicks and onStart/onStop are forwarded to the controller.
 */
package com.meldevo.beam.views.fragment;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.IncomingVideoCallOfferController;
import com.meldevo.beam.fragmentsmanager.VoiceFragmentsViewsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.viewhelper.ChronometerView;
import com.meldevo.enhancedtextureview.view.EnhancedTextureView;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;
import com.meldevo.utils.StringUtils;
import com.meldevo.videorenderlibrary.constant.FrameFittingStyle;

import oblafen.mmtel.MMtelSession;
import oblafen.settings.AppMode;

public class IncomingVideoCallOfferFragment extends OblafenFragment implements ChronometerView.OnChronometerTickListener, View.OnClickListener {

    /**
     * Besides log prefixes, this value is the key under which the texture-view path registers and
     * clears the local video surface with the camera manager.
     */
    private static final String TAG = "IncomingVideoCallOfferFragment";
    /**
     * Single key shared by getBundle, initControllers and onSaveInstanceState, so all three must
     * keep using the same constant.
     */
    private static final String SESSION_ID = "SESSION_ID";

    //bundle methods
    public static Bundle getBundle(MMtelSession session) {
        // Only the id is stored, not the session; the controller resolves the session again from
        // this id when the fragment is created or restored.
        Bundle bundle = new Bundle();
        bundle.putString(SESSION_ID, session.getSessionId());
        return bundle;
    }

    //Controller
    private IncomingVideoCallOfferController incomingVideoCallOfferController;
    //Activity views
    private EnhancedTextureView videoLocalTextureView;
    private SurfaceView videoLocalSurfaceView;
    private View acceptVideoOfferBtn;
    private View declineVideoOfferBtn;
    private ChronometerView chronometer;
    private TextView destinationNumber;
    private TextView callerNetworkNumber;
    private TextView destinationPhoneType;
    private TextView callDurationView;
    private TextView hdIndicator;
    private ImageView avatar;
    private TextView avatarInitial;
    /**
     * Holds the four dot views in layout order dot_1 to dot_4; that order sets the stagger order
     * of the pulse animation.
     */
    private View[] requestingVideoDots;

    /**
     * Initial the fragment content from the controller's contact entry and session.
     */
    private void initContent() {
        // Needs initViews and initControllers to have run first, because it reads both the view
        // fields and the controller.
        startRequestingVideoDotsAnimation();

        //set destination number
        destinationNumber.setText(incomingVideoCallOfferController.getContactPhoneEntry().getDisplayNameToShow());

        // The number line is hidden for a saved contact (contactId above 0), when the shown name
        // already equals the number, and for conference, voicemail and call-park entries. It is
        // shown only for other callers whose display name differs from the number, which avoids
        // printing the same text twice.
        if (incomingVideoCallOfferController.getContactPhoneEntry().contactId > 0 ||
                incomingVideoCallOfferController.getContactPhoneEntry().getDisplayNameToShow().equals(incomingVideoCallOfferController.getContactPhoneEntry().getPhoneNumberToShow()) ||
                incomingVideoCallOfferController.getContactPhoneEntry().isConference(getContext()) ||
                incomingVideoCallOfferController.getContactPhoneEntry().isVoiceMail(getContext(), VerizonSDK.getInstance().getClientManager().getLocalNormalizedPhoneNumber()) ||
                incomingVideoCallOfferController.getContactPhoneEntry().isCallPark() || incomingVideoCallOfferController.getContactPhoneEntry().isGroupCallPark()) {
            callerNetworkNumber.setVisibility(View.GONE);
        } else {
            callerNetworkNumber.setVisibility(View.VISIBLE);
            //set destination network number
            callerNetworkNumber.setText(incomingVideoCallOfferController.getContactPhoneEntry().getPhoneNumberToShow());
        }

        //set avatar
        incomingVideoCallOfferController.setAvatar(incomingVideoCallOfferController.getContactPhoneEntry(), avatar, avatarInitial);

        //set destination tag (mobile / office / home etc')
        if (!TextUtils.isEmpty(incomingVideoCallOfferController.getContactPhoneEntry().numberLabel)) {
            destinationPhoneType.setText(incomingVideoCallOfferController.getContactPhoneEntry().numberLabel);
        } else {
            // An empty or null label hides the view instead of leaving a blank line.
            destinationPhoneType.setVisibility(View.GONE);
        }

        // The HD indicator is made visible unconditionally; nothing here checks the call quality.
        initHDIndicator();

        //set chronometer
        chronometer.setBase(incomingVideoCallOfferController.getSession().getActiveTimestamp());
    }

    /**
     * Initial controllers necessary for main fragment
     *
     * @param savedInstanceState used to retrieve session id from bundle in case the activity restored
     */
    private void initControllers(Bundle savedInstanceState) {
        //get session id from arguments
        String sessionId = getArguments().getString(SESSION_ID);
        // After a restore, the saved id replaces the one in the arguments. getArguments() is read
        // first with no null check, so the fragment must come from newInstance with a bundle.
        if (savedInstanceState != null)
            sessionId = savedInstanceState.getString(SESSION_ID);

        // The controller gets this fragment, so it must be built before initContent and before any
        // lifecycle call that reaches incomingVideoCallOfferController.
        incomingVideoCallOfferController = new IncomingVideoCallOfferController(sessionId, this);
    }

    private void initHDIndicator() {
        // Always shows the view; initContent calls this once while building the content.
        hdIndicator.setVisibility(View.VISIBLE);
    }

    private void initVideoLocalView() {
        Log.add(TAG, ": initVideoLocalView");

        // The app mode picks which of the two preview views is wired and made visible; the other
        // view keeps whatever visibility the layout gives it.
        if (VerizonSDK.getInstance().getEnhancedDialerManager().getAppMode() == AppMode.OTT) {
            videoLocalTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    Log.add(TAG, ": initVideoLocalTextureView: onSurfaceTextureAvailable: surface=" + surface + ", width=" + width + ", height=" + height);

                    // Wraps the texture in a Surface, registers it under TAG and requests
                    // scale-to-fill framing before switching the view to full size.
                    Surface s = new Surface(surface);
                    VerizonSDK.getInstance().getVideoCameraManager().setVideoLocalSurface(TAG, s);
                    VerizonSDK.getInstance().getVideoCameraManager().setVideoLocalFrameFitting(FrameFittingStyle.SCALE_TO_FIll);
                    videoLocalTextureView.setFullSize(true);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    Log.add(TAG, ": initVideoLocalTextureView: onSurfaceTextureSizeChanged: surface=" + surface + ", width=" + width + ", height=" + height);

                    // A size change registers a newly wrapped Surface for the same texture, so the
                    // camera manager draws at the new size.
                    Surface s = new Surface(surface);
                    VerizonSDK.getInstance().getVideoCameraManager().setVideoLocalSurface(TAG, s);
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    Log.add(TAG, ": initVideoLocalTextureView: onSurfaceTextureDestroyed: surface=" + surface);

                    // The registration is cleared before the texture goes away, so the camera
                    // manager no longer holds the surface once the texture is released.
                    VerizonSDK.getInstance().getVideoCameraManager().setVideoLocalSurface(TAG, null);
                    // Returning true lets the TextureView release the SurfaceTexture.
                    return true;
                }

                // Per-frame updates need no handling; the callback is required by the interface.
                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
            videoLocalTextureView.setVisibility(View.VISIBLE);
        } else {
            videoLocalSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    Log.add(TAG, ": surfaceCreated: surfaceHolder=" + holder);

                    // This path binds the surface to the telephony manager's foreground call, not
                    // to the controller's session. With no foreground call the surface is not
                    // registered and stays that way until surfaceCreated fires again.
                    MMtelSession session = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
                    Log.add(TAG, ": surfaceCreated: session=" + session);

                    if (session != null) {
                        VerizonSDK.getInstance().getVideoCameraManager().setVideoLocalSurface(holder.getSurface(), 1, session.getSessionId());
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                }
            });
            videoLocalSurfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Initial fragment views instances and set all static info (no info related to the call-session-state).
     *
     * @param view the fragment view.
     */
    private void initViews(View view) {
        avatar = view.findViewById(R.id.video_offer_avatar_small);
        avatarInitial = view.findViewById(R.id.video_offer_avatar_initials);

        videoLocalTextureView = view.findViewById(R.id.video_local_texture_view);
        videoLocalSurfaceView = view.findViewById(R.id.video_local_surface_view);

        View requestingVideoDotsView = view.findViewById(R.id.video_offer_requesting_video_dots);
        // Looks up the four dots inside the dots container, not in the root view, so the ids only
        // need to be unique within that container.
        requestingVideoDots = new View[]{requestingVideoDotsView.findViewById(R.id.dot_1),
                requestingVideoDotsView.findViewById(R.id.dot_2),
                requestingVideoDotsView.findViewById(R.id.dot_3),
                requestingVideoDotsView.findViewById(R.id.dot_4)};

        callDurationView = view.findViewById(R.id.video_offer_duration);
        hdIndicator = view.findViewById(R.id.video_offer_quality_type);
        destinationNumber = view.findViewById(R.id.video_offer_display_name);
        callerNetworkNumber = view.findViewById(R.id.video_offer_number);
        destinationPhoneType = view.findViewById(R.id.video_offer_caller_type);

        acceptVideoOfferBtn = view.findViewById(R.id.video_offer_accept_button);
        declineVideoOfferBtn = view.findViewById(R.id.video_offer_decline_button);

        acceptVideoOfferBtn.setOnClickListener(this);
        declineVideoOfferBtn.setOnClickListener(this);

        UICommons.setTouchScaleSelector(acceptVideoOfferBtn, 100, 1.1f);
        UICommons.setTouchScaleSelector(declineVideoOfferBtn, 100, 1.1f);

        //initial call duration chronometer
        chronometer = view.findViewById(R.id.video_offer_chronometer);
        // Starts counting before initContent sets the base. Ticks only reach this fragment after
        // onResume registers it as the listener.
        chronometer.start();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment IncomingVideoCallOfferFragment.
     */
    public static IncomingVideoCallOfferFragment newInstance(Bundle bundle) {
        IncomingVideoCallOfferFragment fragment = new IncomingVideoCallOfferFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void startRequestingVideoDotsAnimation() {
        // The colors are boxed as Integer because ValueAnimator.ofObject takes Object values for
        // ArgbEvaluator.
        Integer startColor = getResources().getColor(R.color.dialer_incall_transfer_dot_start_color);
        Integer endColor = getResources().getColor(R.color.dialer_incall_transfer_dot_end_color);

        // Each dot runs an 800 ms color pass that reverses forever, and each one starts 200 ms
        // after the previous. With four dots the start delays are 0, 200, 400 and 600 ms, which
        // makes a travelling wave.
        int delay = 0;
        for (View requestingVideoDot : requestingVideoDots) {
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
            // Requires every dot background to be a GradientDrawable; the lambda changes that
            // drawable's color in place on each animation frame.
            GradientDrawable d = (GradientDrawable) requestingVideoDot.getBackground();

            colorAnimation.addUpdateListener(animator -> {
                int newColor = (int) animator.getAnimatedValue();
                d.setColor(newColor);
            });
            colorAnimation.setStartDelay(delay);
            colorAnimation.setRepeatCount(ValueAnimator.INFINITE);
            colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
            colorAnimation.setDuration(800);
            colorAnimation.start();
            delay += 200;
        }
    }

    //implementation of - ChronometerView.OnChronometerTickListener
    @Override
    public void onChronometerTick(ChronometerView chronometer) {
        try {
            // A null session means nothing is shown for this tick; the same check is repeated in
            // updateDurationText.
            if (incomingVideoCallOfferController.getSession() != null) {
                int durationInSeconds;
                // Eight-character buffer filled by StringUtils.createDurationText; the start index
                // chosen below decides how much of it is displayed.
                char[] text = new char[8];

                if (chronometer.getBase() != -1) {
                    // The millisecond difference is cast to int before dividing by 1000. For
                    // example, a base 125000 ms in the past gives 125 seconds. A base of -1 means
                    // no timestamp, and the duration shows as 0.
                    durationInSeconds = (int) (System.currentTimeMillis() - chronometer.getBase()) / 1000;
                } else {
                    durationInSeconds = 0;
                }

                StringUtils.createDurationText(durationInSeconds, text);
                //skip the hours part while the duration is under an hour
                int textIndex = durationInSeconds < 3600 ? 3 : 0;
                // With 125 seconds the index is 3, so only text[3] to text[7] are displayed; from
                // 3600 seconds on, all eight characters are shown.
                updateDurationText(text, textIndex);
            }
        } catch (Exception e) {
            // Any failure during a tick is logged and swallowed, so one bad tick does not break
            // the chronometer callbacks.
            Log.printStackTrace(e);
        }
    }

    //Implement View.OnClickListener
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The view id is matched against the two button ids set in initViews; clicks from any
        // other view are ignored.
        if (id == R.id.video_offer_accept_button) {
            incomingVideoCallOfferController.acceptVideoOffer();
        } else if (id == R.id.video_offer_decline_button) {
            incomingVideoCallOfferController.declineVideoOffer();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.add(TAG, ": onCreateView");

        View rootView = inflater.inflate(R.layout.aa_incoming_video_call_offer_fragment, container, false);

        // The order matters: views first, then the controller that initContent reads, then
        // content, then the video preview wiring.
        initViews(rootView);
        initControllers(savedInstanceState);
        initContent();
        initVideoLocalView();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Removing the listener stops ticks from reaching the fragment while it is paused;
            // onResume attaches it again.
            chronometer.setOnChronometerTickListener(null);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // If the offer was already declined while the fragment was in the background, it hides
            // itself on return instead of showing a stale offer.
            if (incomingVideoCallOfferController.isDeclined()) {
                VoiceFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.VOICE_FRAGMENT_TAG.INCOMING_VIDEO_CALL_OFFER.name(), false);
            }
            // Ticks resume only after the declined check, so the duration text keeps updating
            // while the fragment is in the foreground.
            chronometer.setOnChronometerTickListener(this);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.add(TAG, ": onSaveInstanceState");
        // When the controller has already lost the session, the id from the arguments is saved.
        MMtelSession session = incomingVideoCallOfferController.getSession();
        outState.putString(SESSION_ID, session != null ? session.getSessionId() : getArguments().getString(SESSION_ID));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The controller's lifecycle is driven from here, so it must exist before onStart, which
        // onCreateView guarantees.
        incomingVideoCallOfferController.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        incomingVideoCallOfferController.onStop();
    }

    /**
     * Update the call duration TextView
     *
     * @param text       char[] to convert to text
     * @param startIndex Index to start reading characters from text[]
     */
    public void updateDurationText(char text[], int startIndex) {
        // A missing session means the text is left as it is and only a log line is written.
        if (incomingVideoCallOfferController.getSession() == null) {
            Log.add(TAG, ": updateDurationText: voice session null");
        } else {
            // Skips the update once the fragment has no activity, for example when a tick arrives
            // after detaching.
            if (getActivity() != null) {
                // The length covers from startIndex to the end of the buffer: with 8 characters
                // and index 3 this gives 5 characters.
                int length = text.length - startIndex;
                callDurationView.setText(text, startIndex, length);
            }
        }
    }
}
