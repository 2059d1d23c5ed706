package com.meldevo.videolibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.meldevo.videolibrary.constants.CameraAPI;
import com.meldevo.videolibrary.constants.CameraState;
import com.meldevo.videolibrary.listener.CameraStateListener;
import com.meldevo.videolibrary.util.FrameSize;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** C3 (library side): the camera library opens Robolectric's camera and reports its sizes. */
@RunWith(RobolectricTestRunner.class)
public class SummitCameraTest {

    @After
    public void tearDown() {
        if (SummitCamera.isStreamHandleInitialized()) {
            SummitCamera.release();
        }
        SummitCameraLib.deinit();
    }

    @Test
    public void legacyCameraOpensAndReportsSupportedSizes() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);

        SummitCameraLib.Params params = new SummitCameraLib.Params();
        params.setCameraAPI(CameraAPI.CAMERA_LEGACY);
        SummitCameraLib.init(params);

        Context context = RuntimeEnvironment.getApplication();
        SummitCamera.initCamera(context, ImageFormat.NV21, 0);

        CountDownLatch opened = new CountDownLatch(1);
        AtomicReference<FrameSize[]> sizes = new AtomicReference<>();
        SummitCamera.setCameraStateListener(new CameraStateListener() {
            @Override public void onCameraOpened(FrameSize[] supportedSizes) { sizes.set(supportedSizes); opened.countDown(); }
            @Override public void onCameraClosed() { }
            @Override public void onCameraDisconected() { }
            @Override public void onCameraReleased() { }
        });

        SummitCamera.open(true);

        assertTrue(opened.await(5, TimeUnit.SECONDS));
        assertTrue(sizes.get().length > 0);
        assertEquals(CameraState.OPENED, SummitCamera.getCameraState());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }
}
