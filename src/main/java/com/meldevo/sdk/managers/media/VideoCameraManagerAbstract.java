package com.meldevo.sdk.managers.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.meldevo.enhancedtextureview.view.EnhancedTextureView;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.DeviceOrientationUtils;
import com.meldevo.utils.Log;
import com.meldevo.videolibrary.SummitCamera;
import com.meldevo.videolibrary.listener.CameraFeatureStateListener;
import com.meldevo.videorenderlibrary.constant.FrameFittingStyle;

import oblafen.media.FrameReceiverHandle;
import oblafen.media.VideoCameraService;

/**
 * Used for the interaction with the Video Camera module.
 */
class VideoCameraManagerAbstract {
    private static final String TAG = "VideoCameraManager";

    private final Context context;
    private SummitCameraHandle cameraHandle;

    /*package*/ VideoCameraManagerAbstract(final Context context) {
        this.context = context;
    }

    /**
     * Manually adapt the aspect ratio of the local video to fit the device.
     *
     * @param videoLocalTextureView the video local texture view.
     */
    private void adaptVideoLocalSize(EnhancedTextureView videoLocalTextureView) {
        Log.add(TAG, ": adaptVideoLocalSize");

        final Size resolution = getVideoLocalCameraResolution();
        Log.add(TAG, ": adaptVideoLocalSize: resolution=", resolution.getWidth(), "x", resolution.getHeight());
        // Both dimensions must be positive; a zero or negative size would divide by zero or give a
        // useless ratio, so the view keeps its current aspect ratio instead.
        if (resolution.getWidth() > 0 && resolution.getHeight() > 0) {
            final boolean isLandscape = DeviceOrientationUtils.isLandscape(context);
            Log.add(TAG, ": adaptVideoLocalSize: isLandscape=", isLandscape);
            final int width;
            final int height;
            if (isLandscape) {
                height = resolution.getHeight();
                width = resolution.getWidth();
            } else {
                width = resolution.getHeight();
                height = resolution.getWidth();
            }
            // Float division; integer division would truncate 720/1280 to zero.
            final float aspectRatio = (float)width / height;
            Log.add(TAG, ": adaptVideoLocalSize: aspectRatio=", aspectRatio);
            videoLocalTextureView.setAspectRatio(aspectRatio);
        }
    }

    /**
     * Gets the ID of the camera currently selected to send video
     *
     * @return the ID of the camera currently selected to send video.
     */
    VideoCameraService.CAMERA_ID getCameraId() {
        Log.add(TAG, ": getCameraId");
        int cameraId = OblafenController.getInstance().getVideoCameraService().getCameraId();
        Log.add(TAG, ": getCameraId: cameraId=", cameraId);
        // Any value other than the FRONT ordinal, including an unknown or invalid id, is reported
        // as BACK.
        return cameraId == VideoCameraService.CAMERA_ID.FRONT.ordinal() ? VideoCameraService.CAMERA_ID.FRONT : VideoCameraService.CAMERA_ID.BACK;
    }

    /**
     * Gets the resolution set for the camera.
     *
     * @return the resolution set for the camera.
     */
    Size getVideoLocalCameraResolution() {
        Log.add(TAG, ": getVideoLocalCameraResolution");
        int width = OblafenController.getInstance().getVideoCameraService().getCameraResolutionWidth();
        int height = OblafenController.getInstance().getVideoCameraService().getCameraResolutionHeight();
        if (width > 0 && height > 0) {
            Log.add(TAG, ": getVideoLocalCameraResolution: width=", width, " height=", height);
            return new Size(width, height);
        }
        width = OblafenController.getInstance().getVideoCameraService().getPreferredCameraResolutionWidth();
        height = OblafenController.getInstance().getVideoCameraService().getPreferredCameraResolutionHeight();
        Log.add(TAG, ": getVideoLocalCameraResolution: preferredWidth=", width, " preferredHeight=", height);
        return new Size(width, height);
    }

    /**
     * Gets the resolution set for the remote.
     *
     * @return the resolution set for remote.
     */
    Size getVideoRemoteResolution() {
        Log.add(TAG, ": getVideoRemoteResolution");
        int width = OblafenController.getInstance().getVideoCameraService().getRemoteResolutionWidth();
        int height = OblafenController.getInstance().getVideoCameraService().getRemoteResolutionHeight();
        if (width > 0 && height > 0) {
            Log.add(TAG, ": getVideoRemoteResolution: width=", width, " height=", height);
            return new Size(width, height);
        }
        // Callers must handle null when no remote resolution with positive sides is known.
        return null;
    }

    /**
     * Instantiates and sets onto the VideoCameraService the SummitCameraHandle feature
     * to be used by application to acquire the latest frame available.
     */
    public void initCameraHandle() {
        Log.add(TAG, ": initCameraHandle");
        VideoCameraService videoCameraService = OblafenController.getInstance().getVideoCameraService();
        // Without a camera service nothing is created or attached, and the handle stays as it was.
        if (videoCameraService != null) {
            FrameReceiverHandle frameReceiver = videoCameraService.getFrameReceiver();
            // The handle is created once and reused; later calls only rebind it to the service's
            // current frame receiver, so state held by the handle survives re-initialization.
            if (cameraHandle == null) {
                cameraHandle = new SummitCameraHandle(context, frameReceiver);
            }else{
                cameraHandle.attachFrameReceiver(frameReceiver);
            }
            // Registered on every call so the service always holds this manager's handle, even
            // after the service swaps its frame receiver.
            videoCameraService.setCameraHandle(cameraHandle);
        }
    }

    /**
     * Initializes the local video UI.
     *
     * @param surfaceId the video local surface id.
     * @param videoLocalTextureView the local video texture view.
     */
    void initVideoLocalTextureView(final String surfaceId, final EnhancedTextureView videoLocalTextureView) {
        Log.add(TAG, ": initVideoLocalTextureView: surfaceId=", surfaceId);
        // The local preview always starts in FIT_XY style, overriding any style set before
        // initialization.
        setVideoLocalFrameFitting(FrameFittingStyle.FIT_XY);
        videoLocalTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Log.add(TAG, ": initVideoLocalTextureView: onSurfaceTextureAvailable: surface=" + surface + ", width=" + width + ", height=" + height);
                // A new Surface wraps the texture each time; the service is given it under the
                // same surface id, replacing the previous one.
                final Surface videoLocalSurface = new Surface(surface);
                OblafenController.getInstance().getVideoCameraService().setVideoLocalSurface(surfaceId, videoLocalSurface);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                Log.add(TAG, ": initVideoLocalTextureView: onSurfaceTextureDestroyed: surface=" + surface);
                // Clearing the surface stops the service from rendering into a destroyed texture.
                OblafenController.getInstance().getVideoCameraService().setVideoLocalSurface(surfaceId, null);
                // Returning true lets the texture view release the SurfaceTexture once this
                // callback returns.
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                Log.add(TAG, ": initVideoLocalTextureView: onSurfaceTextureSizeChanged: surface=" + surface + ", width=" + width + ", height=" + height);
                // On resize a fresh Surface is passed so the service picks up the new dimensions.
                final Surface videoLocalSurface = new Surface(surface);
                OblafenController.getInstance().getVideoCameraService().setVideoLocalSurface(surfaceId, videoLocalSurface);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        videoLocalTextureView.setVisibility(View.VISIBLE);
        // The aspect ratio is applied after the view becomes visible, using the resolution known
        // at this moment; a later resolution change is not reflected unless this runs again.
        adaptVideoLocalSize(videoLocalTextureView);
    }

    /**
     * Initializes the remote video UI.
     *
     * @param surfaceId the video remote surface id.
     * @param videoRemoteTextureView the remote video texture view.
     */
    void initVideoRemoteTextureView(final String surfaceId, final TextureView videoRemoteTextureView) {
        Log.add(TAG, ": initVideoRemoteTextureView: surfaceId=", surfaceId);
        videoRemoteTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Log.add(TAG, ": initVideoRemoteTextureView: onSurfaceTextureAvailable: surface=" + surface + ", width=" + width + ", height=" + height);
                final Surface videoRemoteSurface = new Surface(surface);
                OblafenController.getInstance().getVideoCameraService().setVideoRemoteSurface(surfaceId, videoRemoteSurface);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                Log.add(TAG, ": initVideoRemoteTextureView: onSurfaceTextureDestroyed: surface=" + surface);
                // The remote surface is cleared so decoded frames are no longer drawn to a
                // destroyed texture.
                OblafenController.getInstance().getVideoCameraService().setVideoRemoteSurface(surfaceId, null);
                // As with the local view, true lets the texture view release the SurfaceTexture.
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                Log.add(TAG, ": initVideoRemoteTextureView: onSurfaceTextureSizeChanged: surface=" + surface + ", width=" + width + ", height=" + height);
                final Surface videoRemoteSurface = new Surface(surface);
                OblafenController.getInstance().getVideoCameraService().setVideoRemoteSurface(surfaceId, videoRemoteSurface);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        videoRemoteTextureView.setVisibility(View.VISIBLE);
    }

    /**
     * Informs the Camera Module of the activity orientation.
     *
     * @param activityOrientation the updated activity orientation.
     * @param sessionId the session id of the relevant session.
     */
    void setActivityOrientation(int activityOrientation, String sessionId) {
        Log.add(TAG, ": setActivityOrientation: activityOrientation=" + activityOrientation + ", sessionId=" + sessionId);
        OblafenController.getInstance().getVideoCameraService().setActivityOrientation(activityOrientation, sessionId);
    }

    /**
     * Setter for the camera feature state listener
     */
    void setCameraFeatureStateListener(CameraSwitchAvailabilityListener cameraSwitchAvailabilityListener) {
        Log.add(TAG, ": setCameraFeatureStateListener: listener=" + cameraSwitchAvailabilityListener);
        // Replaces any listener previously set on the camera; callbacks arrive on whatever thread
        // the camera library chooses.
        SummitCamera.setCameraFeatureStateListener(new CameraFeatureStateListenerImpl(cameraSwitchAvailabilityListener));
    }

    /**
     * Setter for the camera feature state listener
     */
    void setCameraFeatureStateListener(CameraSwitchAvailabilityListener cameraSwitchAvailabilityListener, Handler handler) {
        Log.add(TAG, ": setCameraFeatureStateListener: listener=" + cameraSwitchAvailabilityListener + " handler=" + handler);
        // The handler decides the thread on which availability changes are delivered.
        SummitCamera.setCameraFeatureStateListener(new CameraFeatureStateListenerImpl(cameraSwitchAvailabilityListener), handler);
    }

    /**
     * Selects the camera used to send video.
     *
     * @param cameraId the ID of the camera.
     */
    void setCameraId(VideoCameraService.CAMERA_ID cameraId) {
        Log.add(TAG, ": setCameraId: cameraId=" + cameraId);
        // The enum ordinal is passed across, so the order of CAMERA_ID constants must match what
        // the service expects.
        OblafenController.getInstance().getVideoCameraService().setCameraId(cameraId.ordinal());
    }

    /**
     * Sets device default rotation
     * @param defaultDeviceRotation default device rotation constant
     */
    void setDeviceRotation(int defaultDeviceRotation) {
        Log.add(TAG, ": setDeviceRotation: rotation=" + defaultDeviceRotation);
        SummitCamera.setDeviceRotation(defaultDeviceRotation);
    }

    /**
     * Changes the fitting style for the local video UI.
     *
     * @param frameFittingStyle the frame fitting style.
     */
    void setVideoLocalFrameFitting(FrameFittingStyle frameFittingStyle) {
        Log.add(TAG, ": setVideoLocalFrameFitting");
        OblafenController.getInstance().getVideoCameraService().setLocalFrameFittingStyle(frameFittingStyle);
    }

    /**
     * Sets the local video surface.
     *
     * @param surface the video local surface.
     * @param rotation the value passed to the camera service with the surface.
     * @param sessionId the session id of the relevant session.
     */
    void setVideoLocalSurface(Surface surface, int rotation, String sessionId) {
        // The rotation value is logged with the label cameraId.
        Log.add(TAG, ": setVideoLocalSurface: surface=" + surface + ", cameraId=" + rotation + ", sessionId=" + sessionId);
        OblafenController.getInstance().getVideoCameraService().setVideoLocalSurface(surface, rotation, sessionId);
    }

    /**
     * Sets the local video surface.
     *
     * @param videoLocalSurfaceId the video local surface id.
     * @param videoLocalSurface the video local surface.
     */
    void setVideoLocalSurface(String videoLocalSurfaceId, Surface videoLocalSurface) {
        Log.add(TAG, ": setVideoLocalSurface: surfaceId=", videoLocalSurfaceId);
        OblafenController.getInstance().getVideoCameraService().setVideoLocalSurface(videoLocalSurfaceId, videoLocalSurface);
    }

    /**
     * Changes the fitting style for the remote video UI.
     *
     * @param frameFittingStyle the frame fitting style.
     */
    void setVideoRemoteFrameFitting(FrameFittingStyle frameFittingStyle) {
        Log.add(TAG, ": setVideoRemoteFrameFitting");
        OblafenController.getInstance().getVideoCameraService().setRemoteFrameFittingStyle(frameFittingStyle);
    }

    /**
     * Sets the remote video surface.
     *
     * @param surface the video remote surface.
     * @param sessionId the session id of the relevant session.
     */
    void setVideoRemoteSurface(Surface surface, String sessionId) {
        Log.add(TAG, ": setVideoRemoteSurface: surface=" + surface + ", sessionId=" + sessionId);
        OblafenController.getInstance().getVideoCameraService().setVideoRemoteSurface(surface, sessionId);
    }

    /**
     * Sets the remote video surface.
     *
     * @param videoLocalSurfaceId the video remote surface id.
     * @param videoLocalSurface the video remote surface.
     */
    void setVideoRemoteSurface(String videoLocalSurfaceId, Surface videoLocalSurface) {
        Log.add(TAG, ": setVideoRemoteSurface: surfaceId=", videoLocalSurfaceId);
        OblafenController.getInstance().getVideoCameraService().setVideoRemoteSurface(videoLocalSurfaceId, videoLocalSurface);
    }

    /**
     * Implementation for the camera feature state listener handling
     */
    private class CameraFeatureStateListenerImpl implements CameraFeatureStateListener {
        /**
         * May be null; callbacks are then dropped quietly.
         */
        private CameraSwitchAvailabilityListener listener;

        public CameraFeatureStateListenerImpl(CameraSwitchAvailabilityListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCameraSwitchAvailabilityChanged(boolean isCameraSwitchAvailable) {
            if (listener != null) {
                listener.onCameraSwitchAvailabilityChanged(isCameraSwitchAvailable);
            }
        }

    }

}
