package host;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/**
 * The phone's front and back cameras as android.hardware.Camera previews from them: from
 * startPreview() until stopPreview() or release(), a frame every 1/rate s of the clock (the preview
 * frame rate set), in the preview size and format set (NV21 unless set), a black picture, handed to
 * the one-shot preview callback waiting, on the looper of the thread that opened the camera (the
 * main looper if that thread has none), as Android hands a camera's callbacks.
 */
@Implements(Camera.class)
public class Cameras extends ShadowCamera {

    private Camera camera;
    private Handler callbacks;
    private Camera.PreviewCallback oneShot;

    @Implementation
    protected static Camera open(int cameraId) {
        Camera camera = ShadowCamera.open(cameraId);
        Cameras shadow = Shadow.extract(camera);
        shadow.camera = camera;
        shadow.callbacks = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        return camera;
    }

    @Override
    @Implementation
    protected void startPreview() {
        super.startPreview();
        callbacks.removeCallbacksAndMessages(null);
        callbacks.postDelayed(this::frame, 1000 / getParameters().getPreviewFrameRate());
    }

    @Override
    @Implementation
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        oneShot = callback;
    }

    /** A frame of the preview to the callback waiting; then the next one a frame later, while previewing. */
    private void frame() {
        if (!isPreviewing() || isReleased()) {
            return;
        }
        // Only the one-shot callback gets frames here. A callback set with setPreviewCallback or
        // setPreviewCallbackWithBuffer gets none from this loop, though a phone calls it on every
        // frame.
        Camera.PreviewCallback callback = oneShot;
        oneShot = null;
        if (callback != null) {
            callback.onPreviewFrame(picture(), camera);
        }
        callbacks.postDelayed(this::frame, 1000 / getParameters().getPreviewFrameRate());
    }

    /** A black picture in the preview's size and format: in the YUV formats each pixel's luma 16, then the chroma at 128. */
    private byte[] picture() {
        Camera.Parameters parameters = getParameters();
        Camera.Size size = parameters.getPreviewSize();
        byte[] picture = new byte[size.width * size.height * ImageFormat.getBitsPerPixel(parameters.getPreviewFormat()) / 8];
        Arrays.fill(picture, 0, size.width * size.height, (byte) 16);
        Arrays.fill(picture, size.width * size.height, picture.length, (byte) 128);
        return picture;
    }
}
