package oblafen.media;

import android.view.Surface;

import com.oblafen.service.OblafenClientListener;
import com.meldevo.media.VideoOut;
import com.meldevo.videorenderlibrary.constant.FrameFittingStyle;

import oblafen.ClientState;
import oblafen.OblafenClient;

/**
 * this service handles the video operations and state
 */
public interface VideoCameraService extends OblafenClientListener {

    /**
     * Key under which this service is registered.
     */
    String SERVICE_NAME = "videocamera";
    /**
     * Standard capture sizes in pixels: QCIF 176x144, QVGA 320x240, VGA 640x480, all 4:3 except
     * QCIF at 11:9.
     */
    int RESOLUTION_QCIF_WIDTH = 176;
    int RESOLUTION_QCIF_HEIGHT = 144;
    int RESOLUTION_QVGA_WIDTH = 320;
    int RESOLUTION_QVGA_HEIGHT = 240;
    int RESOLUTION_VGA_WIDTH = 640;
    int RESOLUTION_VGA_HEIGHT = 480;

    /**
     * Symbolic camera choice; setCameraId itself takes a plain int.
     */
    enum CAMERA_ID {
        FRONT,
        BACK
    }

    /**
     * The handle supplied here is the one the service drives for opening and streaming the camera.
     */
    void setCameraHandle(CameraHandle cameraHandle);

    void setCameraId(int cameraId);

    int getCameraId();

    FrameReceiverHandle getFrameReceiver();

    @Override
    String getName();

    int getState();

    @Override
    void release();

    @Override
    void onClientStateChanged(ClientState clientState);

    @Override
    void onInit(OblafenClient oblafenClient);

    @Override
    void onProvisioned();

    @Override
    void onSignIn();

    @Override
    void onSignOut();

    /**
     * Sets video remote surface :
     *
     * @param view the surface view that displays the remote video
     * @param activitySimpleName the name of the activity that holds the view
     */
    void setVideoRemoteSurface(Surface view, String activitySimpleName);

    /**
     * Sets video local surface.
     *
     * @param surface Surface view where the video is displayed
     * @param width Width of the view in full-screen mode
     * @param activitySimpleName the name of the activity that holds the view
     */
    void setVideoLocalSurface(Surface surface, int width, String activitySimpleName);

    /**
     * Resolution the camera currently delivers; may differ from the preferred values below.
     */
    int getCameraResolutionWidth();

    int getCameraResolutionHeight();

    int getPreferredCameraResolutionWidth();

    int getPreferredCameraResolutionHeight();

    /**
     * Resolution of the incoming remote video.
     */
    int getRemoteResolutionWidth();

    int getRemoteResolutionHeight();

    /**
     * Sets the animation type for surface view
     * @see FrameFittingStyle
     *
     * @param animationType type of the animation
     */
    void setLocalFrameFittingStyle(FrameFittingStyle animationType);

    /**
     * Sets the animation type for surface view
     * @see FrameFittingStyle
     *
     * @param animationType type of the animation
     */
    void setRemoteFrameFittingStyle(FrameFittingStyle animationType);

    /**
     * currently only local video is used.
     * @return out video
     */
    VideoOut getVideoRemote();

    /**
     * Sets the current activity orientation from latest Events.
     *
     * @param orientation the current orientation of the activity
                          Valid values: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                          ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE or
                          ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
     * @param activitySimpleName the name of the activity that is currently in view
     */
    void setActivityOrientation(int orientation, String activitySimpleName);

    /**
     * Sets the video local surface view's layout size to the best aspect ratio.
     *
     * @param activitySimpleName the name of the activity that is currently in view
     * @param localSurface Surface view where the local video is displayed
     */
    void setVideoLocalSurface(String activitySimpleName, Surface localSurface);

    /**
     * Sets the video remote surface view's layout size to the best aspect ratio.
     *
     * @param activitySimpleName the name of the activity that is currently in view
     * @param remoteSurface Surface view where the remote video is displayed
     */
    void setVideoRemoteSurface(String activitySimpleName, Surface remoteSurface);
}
