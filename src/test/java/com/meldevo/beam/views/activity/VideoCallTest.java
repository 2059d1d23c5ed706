package com.meldevo.beam.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.meldevo.beam.R;
import com.meldevo.beam.views.fragment.ContactMainFragmentTest;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.videolibrary.SummitCamera;
import com.meldevo.videolibrary.constants.CameraState;

import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import host.AppStart;
import standin.engine.Subscribers;

/**
 * The video button of a call, once the camera permission is given, opens the video call
 * screen; the stand-in network accepts the video, the camera library opens the phone's front
 * camera, and the switch button the back one, then the front one again; ending the call closes
 * the screen and the camera.
 * The keypad's Video button calls a subscriber whose device registered video, and stays off for a
 * number the network doesn't serve.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest extends CallScreenSteps {

    @Test
    public void videoOnACallStartsTheCameraAndEnds() throws Exception {
        Activity voice = dial(AppStart.launchHome());
        answered();
        closeCallInformation(voice);
        MMtelSession session = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();

        click(voice, R.id.voice_call_video_layout);
        AppStart.answerPermissions(voice, true);
        AppStart.await(() -> shadowOf(voice).peekNextStartedActivity() != null);
        Activity video = AppStart.follow(shadowOf(voice).getNextStartedActivity());
        settleUntil(() -> SummitCamera.getCameraState() == CameraState.OPENED);
        assertTrue(AppStart.describe(video), video instanceof VideoCallActivity);
        assertEquals(CallMediaType.MEDIA_SEND_RECEIVE, session.getVideoMediaType());
        assertEquals(CameraState.OPENED, SummitCamera.getCameraState());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(AppStart.describe(video), AppStart.describe(video).contains("Camera is off"));

        // the phone's back camera takes over from the front one
        click(video, R.id.videofs_switch_cam_button);
        settleUntil(() -> ShadowCamera.getLastOpenedCameraId() == 1 && SummitCamera.getCameraState() == CameraState.OPENED);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(CameraState.OPENED, SummitCamera.getCameraState());
        // and the front one again, once the back one delivers its frames (the controls, once
        // hidden, come back with a tap on the video)
        settleUntil(() -> !video.findViewById(R.id.videofs_switch_cam_button).isShown());
        AppStart.tap(video.findViewById(R.id.video_remote_texture_view));
        click(video, R.id.videofs_switch_cam_button);
        settleUntil(() -> ShadowCamera.getLastOpenedCameraId() == 0 && SummitCamera.getCameraState() == CameraState.OPENED);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(CameraState.OPENED, SummitCamera.getCameraState());

        // the controls hide after a while; a tap on the video brings them back
        settleUntil(() -> !video.findViewById(R.id.dialer_end_call_button).isShown());
        AppStart.tap(video.findViewById(R.id.video_remote_texture_view));
        click(video, R.id.dialer_end_call_button);
        assertEquals(CallState.STATE_TERMINATED, session.getState());
        assertTrue(video.isFinishing());
        assertFalse(SummitCamera.getCameraState() == CameraState.OPENED);
    }

    @Test
    public void keypadVideoCallsASubscriberWhoseDeviceRegisteredVideo() throws Exception {
        Subscribers.register("+15550107788", true);
        HomeActivity home = AppStart.launchHome();
        ContactMainFragmentTest.phoneContact(home.getContentResolver(), "Dana Diaz", "555-010-7788");
        click(home, R.id.floating_button);
        // a number the network doesn't serve
        type(home, "8885550100");
        settle();
        View video = home.findViewById(R.id.keypad_video_call_button_area);
        assertFalse(video.isEnabled());

        shown(home.findViewById(R.id.keypad_erase_button)).performLongClick();
        type(home, "5550107788");
        settleUntil(video::isEnabled);
        assertTrue(video.isEnabled());
        click(home, R.id.keypad_video_call_button_area);
        // the system's permission screen: the user allows the camera
        AppStart.answerPermissions(home, true);
        Activity call = AppStart.follow(shadowOf(home).getNextStartedActivity());
        answered();
        assertTrue(AppStart.describe(call), call instanceof VideoCallActivity);
        assertEquals(CallMediaType.MEDIA_SEND_RECEIVE, VerizonSDK.getInstance().getTelephonyManager().getForegroundCall().getVideoMediaType());
    }
}
